/*
 * Scrolls a ScrollView to a fixed vertical offset, always with x at 0, each time the Runnable is
 * run.
 */
package unnamed;

import android.widget.ScrollView;

public final class ScrollRunnable implements Runnable {
    public final ScrollView scrollView;
    public final int scrollY;

    public ScrollRunnable(ScrollView scrollView, int scrollY) {
        this.scrollView = scrollView;
        this.scrollY = scrollY;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, scrollY);
    }
}
