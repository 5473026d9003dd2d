package sdk.suenc;

import java.util.HashMap;
import java.util.Map;

/**
 * The X-Su-Enc codecs the client can decode: codec name to its 64-character alphabet. The build
 * registers none, so a response that names a codec is rejected as UNSUPPORTED_SUENC_CODEC and the
 * client never asks for encoded responses.
 */
public final class SuEncCodecs {
    public static final Map<String, String> CODECS = new HashMap<>();

    private SuEncCodecs() {
    }
}
