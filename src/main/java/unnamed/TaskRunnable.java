/*
 * Performs one deferred action chosen by kind: the first three kinds pass a URL to
 * ClassicActivity.openExternalLink, and any other kind runs an action for a view only if that view
 * is still attached and focused when run.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.velvoria.app.ClassicActivity;

/**
 * Kinds 0–2 open the URL held in data from a ClassicActivity. Other kinds treat target as a View
 * and data as a Runnable.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    /**
     * Typed as KeyEvent.Callback because both Activity and View implement it, so one field can
     * hold either target.
     */
    public final KeyEvent.Callback target;
    public final Object data;

    public TaskRunnable(KeyEvent.Callback target, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ClassicActivity activity = (ClassicActivity) target;
                String url = (String) data;
                activity.openExternalLink(url);
            } break;
            case 1: {
                ClassicActivity activity = (ClassicActivity) target;
                String url = (String) data;
                activity.openExternalLink(url);
            } break;
            case 2: {
                ClassicActivity activity = (ClassicActivity) target;
                String url = (String) data;
                activity.openExternalLink(url);
            } break;
            default: {
                View v = (View) target;
                Runnable action = (Runnable) data;
                // The attach and focus check is taken before the view is deactivated, and
                // setActivated(false) runs in every case, even when the action is skipped.
                boolean runNow = v.isAttachedToWindow() && v.hasWindowFocus();
                v.setActivated(false);
                if (runNow) action.run();
            } break;
        }
    }
}
