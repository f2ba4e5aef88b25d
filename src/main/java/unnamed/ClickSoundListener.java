/*
 * Handles a click once, with the activated state blocking repeats until it is cleared. A key sound
 * at volume 0.06 plays only when the ringer is normal, system volume is non-zero and the
 * sound-effects setting is on. The action is then posted through a TaskRunnable 140 ms later.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;

/** Marks the view activated, plays a quiet key sound when enabled and runs the action after a short delay. */
public final class ClickSoundListener implements View.OnClickListener {
    public final Context context;
    public final Runnable action;

    public ClickSoundListener(Context context, Runnable action) {
        this.context = context;
        this.action = action;
    }

    @Override public void onClick(View view) {
        if (view.isActivated()) return;
        view.setActivated(true);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
            && audio.getStreamVolume(AudioManager.STREAM_SYSTEM) != 0
            && Settings.System.getInt(context.getContentResolver(),
                Settings.System.SOUND_EFFECTS_ENABLED, 0) != 0) {
            audio.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.06f);
        }
        view.postDelayed(new TaskRunnable(view, action, 3), 140);
    }
}
