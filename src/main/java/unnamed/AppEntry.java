/*
 * Checks one app entry of the catalogue and keeps only its id; each other field is read just to
 * make sure it is present and well formed, and any bad field throws.
 */
package unnamed;

import android.graphics.Color;

import java.net.URI;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppEntry {
    public final String id;

    public AppEntry(JSONObject json) throws JSONException {
        id = json.getString("id");
        json.getString("name");
        json.getString("gameId");
        // Color.parseColor throws IllegalArgumentException for a colour string it can't parse, so
        // a bad accent rejects the entry.
        Color.parseColor(json.getString("accent"));
        JSONObject distribution = json.getJSONObject("distribution");
        distribution.getString("summary");
        String pageUrl = distribution.getString("pageUrl");
        distribution.getBoolean("pagePublished");
        String apkpureUrl = distribution.getString("apkpureUrl");
        String directApkUrl = distribution.getString("directApkUrl");
        if (!UrlChecker.isTrustedHttpsUrl(pageUrl, UrlChecker.TIPS_HOSTS)) {
            throw new IllegalArgumentException("Invalid app page URL");
        }
        // An empty URL is allowed; a missing or untrusted one is not.
        if (apkpureUrl == null || !apkpureUrl.isEmpty()
                && !UrlChecker.isTrustedHttpsUrl(apkpureUrl, UrlChecker.APKPURE_HOSTS)) {
            throw new IllegalArgumentException("Invalid APKPure URL");
        }
        // A non-empty direct URL must pass the TIPS_HOSTS check and have a path ending in .apk in
        // any case, so /files/Game.APK passes and /files/game.zip is rejected; the path test runs
        // only after the host check succeeds.
        if (directApkUrl == null || !directApkUrl.isEmpty()
                && (!UrlChecker.isTrustedHttpsUrl(directApkUrl, UrlChecker.TIPS_HOSTS)
                || !URI.create(directApkUrl).getPath().toLowerCase(Locale.ROOT).endsWith(".apk"))) {
            throw new IllegalArgumentException("Invalid direct APK URL");
        }
    }
}
