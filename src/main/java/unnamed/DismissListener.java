/*
 * Clears the activity's dialog state when a dialog closes, then calls scheduleAutoAdvance so
 * automatic play can go on.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velvoria.app.ClassicActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final ClassicActivity activity;
    public final AlertDialog dialog;

    public DismissListener(ClassicActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Acts only if the closed dialog is still the active one; if a newer dialog has taken its
        // place, that dialog's state is left alone.
        if (activity.activeDialog == this.dialog) {
            activity.dialogShowing = false;
            activity.activeDialog = null;
            activity.scheduleAutoAdvance();
        }
    }
}
