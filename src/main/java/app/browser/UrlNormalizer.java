package app.browser;

import app.data.LinkResolver;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * The browser's URL rules. Only http and https URLs with a host are accepted; anything else throws
 * InvalidUrlException with its UrlErrorKind.
 */
public final class UrlNormalizer {

    private UrlNormalizer() {
    }

    /**
     * Canonical form of url: lower-case scheme and host, no default port, "/" for an empty path;
     * query and fragment are kept as they are.
     */
    public static String normalize(String url) {
        URI uri = parse(url);
        Authority authority = authority(uri);
        StringBuilder sb = new StringBuilder();
        sb.append(uri.getScheme().toLowerCase(Locale.ROOT)).append("://");
        sb.append(authority.isIpv6 ? "[" + authority.host + "]" : authority.host);
        if (authority.port != null) {
            sb.append(':').append(authority.port);
        }
        String path = uri.getRawPath();
        sb.append(path == null || path.isEmpty() ? "/" : path);
        if (uri.getRawQuery() != null) {
            sb.append('?').append(uri.getRawQuery());
        }
        if (uri.getRawFragment() != null) {
            sb.append('#').append(uri.getRawFragment());
        }
        return sb.toString();
    }

    /**
     * Comparison key of url: its canonical form without the fragment, so two URLs of the same
     * document give the same key.
     */
    public static String key(String url) {
        String canonical = normalize(url);
        int hash = canonical.indexOf('#');
        return hash < 0 ? canonical : canonical.substring(0, hash);
    }

    /**
     * Turns text typed in the address bar into a URL to open: a web address gives its canonical
     * URL, other text a search URL. Empty or not navigable text throws IllegalArgumentException.
     */
    public static String fromTypedText(String text) {
        LinkResolver parsed = LinkResolver.parse(text);
        switch (parsed.mode) {
            case 2:
                return normalize((String) parsed.target);
            case 3:
                return LinkResolver.baiduSearchUrl((String) parsed.target);
            default:
                throw new IllegalArgumentException("Not a URL or search text.");
        }
    }

    private static URI parse(String url) {
        if (url == null || url.trim().isEmpty() || !url.equals(url.trim())) {
            throw new InvalidUrlException(UrlErrorKind.INVALID_ARGUMENT);
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new InvalidUrlException(UrlErrorKind.INVALID_ARGUMENT);
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            throw new InvalidUrlException(UrlErrorKind.INVALID_ARGUMENT);
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            throw new InvalidUrlException(UrlErrorKind.UNSUPPORTED_SCHEME);
        }
        return uri;
    }

    private static Authority authority(URI uri) {
        String host = uri.getHost();
        // A URL without a host, or with user info, is refused.
        if (host == null || host.isEmpty() || uri.getRawUserInfo() != null) {
            throw new InvalidUrlException(UrlErrorKind.INVALID_ARGUMENT);
        }
        boolean ipv6 = host.startsWith("[") && host.endsWith("]");
        if (ipv6) {
            host = host.substring(1, host.length() - 1);
        }
        int port = uri.getPort();
        boolean defaultPort = port == -1
                || (port == 80 && uri.getScheme().equalsIgnoreCase("http"))
                || (port == 443 && uri.getScheme().equalsIgnoreCase("https"));
        return new Authority(host.toLowerCase(Locale.ROOT), defaultPort ? null : port, ipv6);
    }
}
