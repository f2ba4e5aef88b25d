/*
 * Handles view clicks by kind: kind 0 opens the responsible page, kind 1 builds and shows a
 * scrolling menu dialog, and any other kind runs target as a Runnable.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.velvoria.app.ClassicActivity;

public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.navigateTo("responsible");
            } break;
            case 1: {
                ClassicActivity activity = (ClassicActivity) target;
                ScrollView scroll = new ScrollView(activity);
                LinearLayout menu = Ui.verticalLayout(activity);
                scroll.addView(menu);
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Menu").setView(scroll)
                        .setNegativeButton("Close", null).create();
                // Each menu item gets an ActivityAction of kind 21 bound to this dialog; that kind
                // falls to ActivityAction's default case and dismisses the menu.
                activity.addSectionList(menu, false, new ActivityAction(dialog, 21));
                // activeDialog is set before showing, so this menu counts as the activity's
                // current dialog when DismissListener checks on dismiss.
                activity.activeDialog = dialog;
                activity.showDialog(dialog);
                // Window and button styling comes after showDialog because AlertDialog creates its
                // buttons when shown, and getButton returns null before then.
                dialog.getWindow().setBackgroundDrawable(Ui.roundedBackground(Ui.COLOR_DARK, 18, activity));
                // The width is the smaller of the screen width less Ui.dpToPx(activity, 32) and
                // Ui.dpToPx(activity, 420); the height wraps the content.
                dialog.getWindow().setLayout(Math.min(activity.getResources().getDisplayMetrics().widthPixels - Ui.dpToPx(activity, 32.0F), Ui.dpToPx(activity, 420.0F)), LinearLayout.LayoutParams.WRAP_CONTENT);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFFE6C47C);
            } break;
            default: {
                Runnable action = (Runnable) target;
                action.run();
            } break;
        }
    }
}
