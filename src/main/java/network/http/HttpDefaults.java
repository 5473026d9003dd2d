/*
 * Provides the shared default flags constant, set to 0 when the class initialises.
 */
package network.http;

import java.util.Arrays;
import java.util.HashSet;

public abstract class HttpDefaults {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        new HashSet(Arrays.asList("authorization", "proxy-authorization", "cookie", "set-cookie"));
    }
}
