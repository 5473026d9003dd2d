/*
 * A serializable class with no fields or methods, usable as an empty marker object.
 */
package app.login.callbacks;

import java.io.Serializable;

public final class EmptySerializable implements Serializable {
}
