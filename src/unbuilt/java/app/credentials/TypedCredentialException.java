/*
 * Abstract base that stores a required type string along with the message; getType() returns it,
 * and subclasses may override it.
 */
package app.credentials;

import checks.NullChecks;

/**
 * Base for credential exceptions that carry a type string.
 */
public abstract class TypedCredentialException extends Exception {

    public final String type;

    public TypedCredentialException(String type, CharSequence message) {
        // A null message stays null, and any other CharSequence becomes a String; the type check
        // can only follow, because the super call must come first.
        super(message == null ? null : message.toString());
        NullChecks.checkNotNullParameter(type, "type");

        this.type = type;
    }

    public String getType() {
        return type;
    }
}
