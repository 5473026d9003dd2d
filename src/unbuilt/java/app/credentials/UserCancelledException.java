/*
 * Credential exception with one fixed user-cancelled type string and a message supplied by the
 * caller.
 */
package app.credentials;

public final class UserCancelledException extends TypedCredentialException {

    public UserCancelledException(CharSequence message) {
        super("android.credentials.GetCredentialException.TYPE_USER_CANCELED", message);
    }
}
