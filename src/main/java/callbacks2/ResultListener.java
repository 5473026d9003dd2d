/*
 * Listener pair: onResult receives an untyped Object, and onFailure carries no details.
 */
package callbacks2;

public interface ResultListener {
    void onResult(Object result);

    void onFailure();
}
