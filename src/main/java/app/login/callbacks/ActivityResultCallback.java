/*
 * Callback that receives an activity result code and the returned Intent.
 */
package app.login.callbacks;

public interface ActivityResultCallback {
	void onResult(int resultCode, android.content.Intent data);
}
