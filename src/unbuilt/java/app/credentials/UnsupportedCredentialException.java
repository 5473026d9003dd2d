/*
 * Credential exception with one fixed unsupported-credential type string and a message supplied by
 * the caller.
 */
package app.credentials;

public final class UnsupportedCredentialException extends TypedCredentialException {

    public UnsupportedCredentialException(CharSequence message) {
        super("androidx.credentials.TYPE_GET_CREDENTIAL_UNSUPPORTED_EXCEPTION",
                message);
    }
}
