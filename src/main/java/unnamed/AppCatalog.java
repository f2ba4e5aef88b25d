/*
 * Builds a checked catalogue of the app's website links and app entries from the app-catalog.json
 * asset. load reads the whole asset as UTF-8 and passes the parsed JSONObject to the constructor,
 * which checks the schema, the website URLs and each app entry before returning. Any failed check
 * throws IllegalArgumentException or JSONException, so no AppCatalog is created for a catalogue
 * that breaks a rule.
 */
package unnamed;

import com.velvoria.app.ClassicActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppCatalog {
    public final String homeUrl;
    public final String privacyUrl;
    public final String disclaimerUrl;

    public AppCatalog(JSONObject root) throws JSONException {
        // Only schemaVersion 1 with primaryChannel "apkpure" is accepted; schemaVersion 2, for
        // example, is rejected before any other field is read.
        if (root.getInt("schemaVersion") != 1
                || !"apkpure".equals(root.getString("primaryChannel"))) {
            throw new IllegalArgumentException("Unsupported app catalogue configuration");
        }
        JSONObject website = root.getJSONObject("website");
        homeUrl = website.getString("homeUrl");
        String catalogUrl = website.getString("catalogUrl");
        privacyUrl = website.getString("privacyUrl");
        disclaimerUrl = website.getString("disclaimerUrl");
        // The value is unused; the call only makes a missing or non-boolean catalogPublished fail
        // with JSONException.
        website.getBoolean("catalogPublished");
        // catalogUrl is checked here along with the three kept URLs but isn't stored in a field.
        for (String url : new String[]{homeUrl, catalogUrl, privacyUrl, disclaimerUrl}) {
            if (!UrlChecker.isTrustedHttpsUrl(url, UrlChecker.TIPS_HOSTS)) {
                throw new IllegalArgumentException("Invalid website URL");
            }
        }

        ArrayList<AppEntry> loadedApps = new ArrayList<>();
        HashSet<String> ids = new HashSet<>();
        JSONArray apps = root.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            AppEntry entry = new AppEntry(apps.getJSONObject(i));
            // HashSet.add returns false for an id already seen, so a second entry with the same id
            // rejects the whole catalogue.
            if (!ids.add(entry.id)) throw new IllegalArgumentException("Duplicate app ID");
            loadedApps.add(entry);
        }
        // Even when every entry is valid, the catalogue is rejected unless one entry carries the
        // fixed id checked here.
        if (!ids.contains("classicteenpatti")) {
            throw new IllegalArgumentException("Current app is missing from catalogue");
        }
        Collections.unmodifiableList(loadedApps);
    }

    public static AppCatalog load(ClassicActivity activity) throws IOException, JSONException {
        // try-with-resources closes the asset stream even when reading or parsing throws.
        try (InputStream stream = activity.getAssets().open("app-catalog.json")) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The stream is copied in 4096-byte chunks until read returns -1, so the whole asset
            // is read before it is decoded.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) output.write(buffer, 0, read);
            return new AppCatalog(new JSONObject(new String(output.toByteArray(), StandardCharsets.UTF_8)));
        }
    }
}
