/*
 * Plain checked exception for credential errors, with constructors for a message, a cause or
 * neither.
 */
package app.credentials;

public final class CredentialException extends Exception {

    public CredentialException(String message) {
        super(message);
    }

    public CredentialException(Throwable cause) {
        super(cause);
    }

    public CredentialException() {
        super();
    }
}
