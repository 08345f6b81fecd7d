// Stand-in for the SweetAlert library's dialog: a framework Dialog with a title, a content text and a
// confirm button that calls the confirm listener (or just closes the dialog when none is set).
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog dialog);
    }

    private final TextView title;
    private final TextView content;
    private final Button confirm;
    private OnSweetClickListener confirmListener;

    /** The alert type (warning, success, ...) only picks the icon in the real library; it is not drawn here. */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextSize(19);
        content = new TextView(context);
        content.setTextIsSelectable(true);
        confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        root.addView(title);
        root.addView(content);
        root.addView(confirm);
        setContentView(root);
    }

    /** Title text. */
    public SweetAlertDialog a(String text) {
        title.setText(text);
        return this;
    }

    /** Content text. */
    public SweetAlertDialog b(String text) {
        content.setText(text);
        return this;
    }

    /** Confirm button text. */
    public SweetAlertDialog d(String text) {
        confirm.setText(text);
        return this;
    }

    /** Confirm button listener. */
    public SweetAlertDialog a(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    /** Closes the dialog. */
    public void a() {
        dismiss();
    }
}
