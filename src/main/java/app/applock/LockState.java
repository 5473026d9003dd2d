/*
 * Lists four lock outcomes: unlocked, wrong password, not required and storage error.
 */
package app.applock;

public enum LockState {
    UNLOCKED,
    WRONG_PASSWORD,
    NOT_REQUIRED,
    STORAGE_ERROR
}
