/*
 * Accepts a link only if it parses as a URI with the https scheme and a host equal to one of the
 * given names.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/** Vets links before they leave the app: https only, and only to the listed hosts. */
public abstract class UrlChecker {
    /** The guide website, and the partner site that the leaving dialog opens. */
    public static final String[] TIPS_HOSTS = {"cardguide.example", "gamesite.example"};
    /** Every host that openExternalLink may open. */
    public static final String[] SITE_HOSTS = TIPS_HOSTS;
    public static final String[] APKPURE_HOSTS = {"apkpure.com"};

    public static boolean isTrustedHttpsUrl(String url, String[] hosts) {
        if (url == null) return false;
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException malformed) {
            return false;
        }
        // The scheme check ignores case, and a URI with no host part, such as https:foo, fails
        // here.
        if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) return false;
        String host = uri.getHost().toLowerCase(Locale.ROOT);
        for (String trusted : hosts) {
            // Matching is exact after lower-casing, so CardGuide.Example passes but a host that
            // merely begins with a listed name, like cardguide.example.other.test, fails.
            if (trusted.equals(host)) return true;
        }
        return false;
    }
}
