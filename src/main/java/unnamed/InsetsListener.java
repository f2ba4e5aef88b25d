/*
 * Pads the view it listens on by the size of the system bars on each side, replacing any earlier
 * padding, so its children lay out inside the bars.
 */
package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/** Pads the root layout clear of the system bars. */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    @SuppressWarnings("deprecation")
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // WindowInsets.Type exists only from API 30; older versions report the same bars as
        // system window insets.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        } else {
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        // The insets are passed on unconsumed, so the view's children still receive them.
        return insets;
    }
}
