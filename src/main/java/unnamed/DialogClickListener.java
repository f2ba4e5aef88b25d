/*
 * Handles a dialog button press by kind: kind 0 opens the external site offered by ActivityAction
 * kind 13, kind 1 replaces the game with a new BragTable and starts its first hand on the table
 * page, and any other kind finishes the activity. The which argument is ignored, so any button
 * this listener is attached to has the same effect.
 */
package unnamed;

import android.content.DialogInterface;

import com.velvoria.app.ClassicActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ClassicActivity activity;

    public DialogClickListener(ClassicActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                activity.openExternalLink("https://gamesite.example/casino/");
            } break;
            case 1: {
                activity.game = new BragTable();
                activity.game.startHand();
                activity.page = "table";
                activity.refresh();
            } break;
            default: {
                activity.finish();
            } break;
        }
    }
}
