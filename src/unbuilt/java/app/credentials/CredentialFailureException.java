/*
 * Maps a numeric error type to a credential type string: 1, 2 and 3 each pick their own string,
 * and any other value, including 0 or a negative one, gets the interrupted type.
 */
package app.credentials;

public final class CredentialFailureException extends TypedCredentialException {

    public CredentialFailureException(CharSequence message, int errorType) {
        super(switch (errorType) {
                    case 1 ->
                            "androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION";
                    case 2 -> "android.credentials.GetCredentialException.TYPE_UNKNOWN";
                    case 3 -> "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL";
                    default -> "android.credentials.GetCredentialException.TYPE_INTERRUPTED";
                },
                message);
    }
}
