// Stand-in for the Android support library's ViewPager: only holds its page listener interface (shrunk name e).
package android.support.v4.view;

public final class ViewPager {

    private ViewPager() {
    }

    /** Page change listener. */
    public interface e {
        /** Page scrolled: position, offset fraction, offset pixels. */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** Page selected. */
        void b(int position);

        /** Scroll state changed. */
        void a(int state);
    }
}
