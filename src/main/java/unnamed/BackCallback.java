/*
 * Forwards the platform's OnBackInvokedCallback to ClassicActivity.goBack, the same method
 * ActivityAction kind 16 calls.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import com.velvoria.app.ClassicActivity;

public final class BackCallback implements OnBackInvokedCallback {
    public final ClassicActivity activity;

    public BackCallback(ClassicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        activity.goBack();
    }
}
