/*
 * Checks that AppCatalog rejects a catalogue that breaks any of its rules and that the activity
 * stops when the catalogue is refused. Each case reads the shipped app-catalog.json afresh,
 * changes one thing and expects the constructor to throw IllegalArgumentException; the last test
 * swaps AppCatalog.load for a shadow returning a broken catalogue and follows the activity to its
 * error dialog and finish.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.velvoria.app.ClassicActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppCatalogTest {
    static JSONObject shipped() throws Exception {
        // Read anew on every call, so one case's edits never reach the next.
        try (InputStream input = RuntimeEnvironment.getApplication().getAssets().open("app-catalog.json")) {
            return new JSONObject(new String(input.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static void assertRefused(Consumer<JSONObject> change) throws Exception {
        JSONObject root = shipped();
        change.accept(root);
        assertThrows(IllegalArgumentException.class, () -> new AppCatalog(root));
    }

    static JSONObject app(JSONObject root) {
        // The first entry of apps, the one the per-app cases edit.
        return root.optJSONArray("apps").optJSONObject(0);
    }

    static void put(JSONObject object, String key, Object value) {
        // Wraps the checked JSONException so put can be used inside a Consumer lambda.
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void catalogueBreakingARuleIsRefused() throws Exception {
        // The unchanged file must load, so each refusal below comes from the one change made.
        assertEquals("https://cardguide.example/", new AppCatalog(shipped()).homeUrl);
        assertRefused(root -> put(root, "schemaVersion", 2));
        assertRefused(root -> put(root.optJSONObject("website"), "privacyUrl", "http://cardguide.example/privacy"));
        // Appending the same app object again gives the list a duplicate entry.
        assertRefused(root -> root.optJSONArray("apps").put(app(root)));
        assertRefused(root -> put(app(root), "id", "another"));
        assertRefused(root -> put(app(root).optJSONObject("distribution"), "directApkUrl",
            "https://cardguide.example/dl/game.zip"));
        assertRefused(root -> put(app(root).optJSONObject("distribution"), "apkpureUrl",
            "https://cardguide.example/game"));
    }

    /** Hands the app a catalogue that breaks a rule, through AppCatalog's own checks. */
    @Implements(AppCatalog.class)
    public static class RefusedCatalog {
        @Implementation
        public static AppCatalog load(ClassicActivity activity) throws Exception {
            JSONObject root = shipped();
            // One bad field makes the real constructor throw, so the activity meets the same
            // refusal a broken shipped file would cause.
            root.put("primaryChannel", "elsewhere");
            return new AppCatalog(root);
        }
    }

    @Test
    @Config(shadows = RefusedCatalog.class)
    public void refusedCatalogueStopsTheStart() {
        ClassicActivity activity = Robolectric.buildActivity(ClassicActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // setup completes even though loading failed, and the error dialog is left showing.
        assertEquals("Game content could not be loaded.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button click posted before the finish check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
