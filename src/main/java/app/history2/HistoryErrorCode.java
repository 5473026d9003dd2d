/*
 * Lists the failure kinds a HistoryException can carry as its code.
 */
package app.history2;

public enum HistoryErrorCode {
    INVALID_ARGUMENT,
    UNSUPPORTED_SCHEME,
    NOT_FOUND,
    DATA_CORRUPTED,
    STORAGE_ERROR
}
