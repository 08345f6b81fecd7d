// Stand-in for the BGABanner library's helper (shrunk name b): makes a page ImageView from a drawable.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.widget.ImageView;

public final class b {

    private b() {
    }

    /** An ImageView showing the drawable resource, cropped to fill. */
    public static ImageView a(Context context, int drawableRes) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(drawableRes);
        return imageView;
    }
}
