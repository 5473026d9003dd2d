/*
 * Credential exception whose type string is kept in type2 as well as in the base class, and
 * getType() returns type2 for every variant. The second constructor builds the type by appending
 * the DomErrorType's type to a fixed prefix after a slash, and sets variant to 1.
 */
package app.credentials;

import errors.DomErrorType;

public final class CredentialTypeException extends TypedCredentialException {

    public static final int FLAG_NONE;
    public static final int DEFAULT_VARIANT = 0;

    static {
        FLAG_NONE = 0;
    }

    public final String type2;
    public int variant;

    public CredentialTypeException(String type, CharSequence message, int variant) {
        super(type, message);

        this.variant = variant;
        this.type2 = type;
        // The empty check runs only after the fields are set, so an empty type throws
        // IllegalArgumentException and the partly built object is discarded.
        if (type.length() <= 0) {
            throw new IllegalArgumentException("type must not be empty");
        }
    }

    public CredentialTypeException(DomErrorType option, String message) {

        this("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/"
                        .concat(option.type),
                message,
                1);
    }

    @Override
    public final String getType() {
        switch (this.variant) {
            case 0:
                return this.type2;
            default:
                return this.type2;
        }
    }

}
