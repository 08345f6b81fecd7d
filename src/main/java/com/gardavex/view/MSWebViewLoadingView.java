/*
 * A loading overlay for a web page, switched among hidden, loading, error, network-error and
 * full-error states through showStatus. The constructor inflates its layout directly into this
 * view and caches the child views. It then starts in the loading state and forwards close and
 * retry clicks to one listener set by setOnLoadingViewClickListener. Every state change is gated
 * by the application config: with no config showStatus changes nothing, and loading view mode 1
 * hides the view whatever status is asked for.
 */
package com.gardavex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardavex.MainApplication;
import com.gardavex.model.LoadingStatus;
import com.gwaqw.qhqhw.R;

public class MSWebViewLoadingView extends LinearLayout {

    private TextView loadingText;
    private ProgressBar progressBar;
    private ImageView closeButton;
    private Button retryButton;
    private ImageView tipImage;

    OnLoadingViewClickListener listener;

    public MSWebViewLoadingView(Context context) {
        this(context, null);
    }

    public MSWebViewLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSWebViewLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the returned view is this layout itself, so the lookups below
        // search the inflated children.
        View mainView = inflater.inflate(R.layout.web_browser_loading_view, this, true);

        progressBar = mainView.findViewById(R.id.loading_progressbar);
        loadingText = mainView.findViewById(R.id.loading_text_view);
        closeButton = mainView.findViewById(R.id.web_browse_close_button);
        retryButton = mainView.findViewById(R.id.web_view_retry_button);
        tipImage = mainView.findViewById(R.id.tip_image_view);

        // If the application config is null at this point, the call changes nothing and the XML
        // visibilities stay.
        showStatus(LoadingStatus.STATUS_LOADING);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before a listener is set are dropped.
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    /**
     * msg must be non-null because msg.toString() is called in the loading, error and full-error
     * cases; an empty msg there falls back to a default string, while network error ignores msg.
     */
    public void showStatus(LoadingStatus status, CharSequence msg) {
        if (MainApplication.getConfig() != null) {
            // mode 1 keeps the loading view hidden
            if (MainApplication.getConfig().getLoadingViewMode() == 1) {
                // INVISIBLE rather than GONE, so the view still takes up its space in the parent
                // layout.
                setVisibility(View.INVISIBLE);
                return;
            }

            // Reset for every state, so only the network-error case below ends with the tip image
            // shown.
            tipImage.setVisibility(View.GONE);

            switch (status) {
                case STATUS_GONE:
                    setVisibility(View.GONE);
                    break;
                case STATUS_LOADING:
                    setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);

                    if (TextUtils.isEmpty(msg.toString())) {
                        loadingText.setText(R.string.web_browser_loading);
                    } else {
                        loadingText.setText(msg);
                    }

                    break;
                case STATUS_ERROR:
                    setVisibility(View.VISIBLE);
                    // This text is replaced just below, by the refresh string when msg is empty or
                    // by msg otherwise.
                    loadingText.setText(R.string.web_browser_loading_fail);
                    closeButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                    retryButton.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(msg.toString())) {
                        loadingText.setText(R.string.web_browser_refresh);
                    } else {
                        loadingText.setText(msg);
                    }

                    break;
                case STATUS_NETWORK_ERROR:
                    setVisibility(View.VISIBLE);
                    loadingText.setText(R.string.web_browser_loading_fail_no_network);
                    closeButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    tipImage.setVisibility(View.VISIBLE);
                    break;
                case STATUS_FULL_ERROR:
                    setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    // The retry label is set only in this case and not restored by the others, so
                    // after a full error it keeps this text.
                    retryButton.setText(R.string.web_browser_refresh);
                    retryButton.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(msg.toString())) {
                        loadingText.setText(R.string.web_browser_loading_fail);
                    } else {
                        loadingText.setText(msg);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    public void showStatus(LoadingStatus status) {
        // The empty string selects each state's default text, e.g. showStatus(STATUS_LOADING)
        // shows the web_browser_loading string.
        showStatus(status, "");
    }

    public interface OnLoadingViewClickListener {
        void onRetry();

        void onClose();
    }

    public void setOnLoadingViewClickListener(OnLoadingViewClickListener listener) {
        this.listener = listener;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
