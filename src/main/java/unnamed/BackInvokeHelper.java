/*
 * Registers a BackCallback with an OnBackInvokedDispatcher at default priority so that it receives
 * back events.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public abstract class BackInvokeHelper {
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
