/*
 * Classifies address-bar text and delivers search-suggestion replies to SearchFragment. A reply or
 * failure applies only while mode still equals the fragment's requestSeq and the fragment is
 * added, so replies to older requests are dropped; a failure shows an empty list. The static
 * helpers build metaso.cn and baidu.com query URLs from the trimmed, URL-encoded text.
 */
package app.data;

import app.search.SearchFragment;

import callbacks2.ResultListener;

import java.io.Serializable;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import sdk.helper.SdkUtils;

/**
 * target and mode are either a search-suggestion callback (the fragment and its request sequence)
 * or a parse result (the mode and the URL or text).
 */
public final class LinkResolver implements ResultListener {
    public final Object target;
    public final int mode;

    public LinkResolver(int kind, Object target) {
        this.target = target;
        this.mode = kind;
    }

    public LinkResolver(int kind, Serializable target) {
        this.mode = kind;
        this.target = target;
    }

    @Override
    public void onFailure() {
        SearchFragment frag = (SearchFragment)target;
        int seq = frag.requestSeq;
        if (mode == seq && frag.isAdded()) {
            SearchFragment.showSuggestions(frag, Collections.EMPTY_LIST);
        }
    }

    public static String metasoSearchUrl(String query) {
        return "https://metaso.cn/?q=" + SdkUtils.urlEncode(query.trim());
    }

    @Override
    public void onResult(Object result) {
        List suggestions = (List)result;
        SearchFragment frag = (SearchFragment)target;
        int seq = frag.requestSeq;
        if (mode == seq && frag.isAdded()) {
            SearchFragment.showSuggestions(frag, suggestions);
        }
    }

    // Result modes: 1 empty, 2 web URL, 3 search query, 4 not navigable
    public static LinkResolver parse(String input) {
        String text = input.trim();
        if (text.isEmpty()) {
            return new LinkResolver(1, "");
        }
        // Text longer than 8192 characters is not navigable.
        if (text.length() > 8192) {
            return new LinkResolver(4, text);
        }
        boolean explicitWeb = text.matches("(?i)^https?://.*");
        // Other scheme-like text, such as "mailto:x", is not navigable unless it has a
        // host.tld:port form: "example.com:8080" goes on, while "localhost:8080" has no dot and
        // gets mode 4.
        if (!explicitWeb && text.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") && !text.matches("^[^/:]+\\.[^/:]+:[0-9]+.*")) {
            return new LinkResolver(4, text);
        }
        // The host and port part ends at the first /, ? or #.
        String hostPort = text.split("[/?#]", 2)[0];
        // Requires a dotted host whose last label has two or more letters, with an optional port
        // of up to five digits; "hello world" fails this and becomes a search query.
        boolean bareHost = hostPort.matches("(?i)^[a-z0-9][-a-z0-9]*(\\.[a-z0-9][-a-z0-9]*)*\\.[a-z]{2,}(:[0-9]{1,5})?$");
        if (!explicitWeb && !bareHost) {
            return new LinkResolver(3, text);
        }
        String url = explicitWeb ? text : "https://".concat(text);
        try {
            URI uri = URI.create(url);
            // Whitespace, user info, a missing host or a port such as 99999 ends in mode 4, the
            // same result as a URI syntax error.
            if (text.matches("(?s).*\\s.*") || uri.getRawAuthority() == null || uri.getRawAuthority().contains("@") || uri.getHost() == null || uri.getPort() > 65535) {
                throw new IllegalArgumentException();
            }
            return new LinkResolver(2, url);
        } catch (IllegalArgumentException ignored) {
            return new LinkResolver(4, text);
        }
    }

    public static String baiduSearchUrl(String query) {
        return "https://www.baidu.com/s?wd=" + SdkUtils.urlEncode(query.trim());
    }
}
