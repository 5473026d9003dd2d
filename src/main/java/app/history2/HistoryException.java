/*
 * Unchecked exception that stores a HistoryErrorCode in its public code field and builds its
 * message from that code. Callers can branch on the code instead of parsing the message text.
 */
package app.history2;

import kotlin.NoWhenBranchMatchedException;

public final class HistoryException extends RuntimeException {
    public final HistoryErrorCode code;

    public HistoryException(HistoryErrorCode historyErrorCode) {
        super(messageFor(historyErrorCode));
        this.code = historyErrorCode;
    }

    /**
     * Chooses the message by ordinal, so the enum's declaration order must match these branches.
     * Reordering the constants would attach the wrong messages.
     */
    private static String messageFor(HistoryErrorCode code) {
        int ordinal = code.ordinal();
        if (ordinal == 0) {
            return "The request is invalid.";
        }
        if (ordinal == 1) {
            return "The URL scheme is not supported.";
        }
        if (ordinal == 2) {
            return "The requested item was not found.";
        }
        if (ordinal == 3) {
            return "The stored data is corrupted.";
        }
        if (ordinal == 4) {
            return "The storage operation failed.";
        }
        throw new NoWhenBranchMatchedException();
    }
}
