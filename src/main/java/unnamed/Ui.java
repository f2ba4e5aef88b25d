/*
 * Gathers static helpers that build plain views, layouts and rounded backgrounds around one shared
 * colour palette; every dp argument goes through dpToPx, so sizes scale with the display density.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** View helpers shared by the screens. Sizes are given in dp and text sizes in sp. */
public abstract class Ui {
    public static final int COLOR_DARK = 0xFF0B211E;
    public static final int COLOR_CREAM = 0xFFFFF5DF;
    public static final int COLOR_PANEL = 0xFF14312B;
    public static final int COLOR_BORDER = 0xFF315046;

    public static LinearLayout verticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    public static LinearLayout horizontalRow(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest whole pixel: 2 dp at density 1.5 gives 3 px, and 0.5 dp at density
        // 1 gives 1, since Math.round rounds halves up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setPaddingDp(View view, int horizontalDp, int verticalDp) {
        Context context = view.getContext();
        int horizontal = dpToPx(context, horizontalDp);
        int vertical = dpToPx(context, verticalDp);
        // The same value goes on both horizontal sides and on both vertical sides, replacing any
        // padding the view had.
        view.setPadding(horizontal, vertical, horizontal, vertical);
    }

    public static TextView createText(Context context, String text, float sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        // A plain float here is taken in sp, so the text also follows the user's font scale.
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        return view;
    }

    public static void addSpacer(LinearLayout parent, int dp) {
        // An empty view as wide as the parent and dp tall gives a fixed gap in a vertical layout.
        parent.addView(new View(parent.getContext()),
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(parent.getContext(), dp)));
    }

    public static void addFullWidth(LinearLayout parent, View view) {
        parent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public static GradientDrawable roundedBackground(int color, int radiusDp, Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dpToPx(context, radiusDp));
        return drawable;
    }
}
