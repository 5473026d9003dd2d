/*
 * Callback that receives a single boolean value through onChanged.
 */
package app.login.callbacks;

public interface BooleanCallback {
	void onChanged(boolean value);
}
