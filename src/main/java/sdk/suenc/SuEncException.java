package sdk.suenc;

import java.io.IOException;

/** A response body that could not be decoded from its X-Su-Enc encoding; code names the failure. */
public final class SuEncException extends IOException {
    public final String code;

    public SuEncException(String code, String message) {
        super(code + ": " + message);
        this.code = code;
    }
}
