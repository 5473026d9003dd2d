/*
 * Holds two untyped references whose meaning depends on the entry point. As a ThrowingTask they
 * are a StorageHelper and a set of site ids, and run removes those sites from the stored
 * bookmarks. As an ActivityResultCallback they are a camera permission helper and the activity.
 * runOnUi reads them as the activity and an adapter. Each method casts the fields without checks,
 * so the constructor pair must match the method that will be invoked.
 */
package app.auth;

import android.widget.Toast;

import app.pelbenor.MultiTypeAdapter;
import app.api.CameraPermissionHelper;
import app.data.SavedSite;
import app.storage.StorageHelper;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashSet;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public final class SiteActionHandler implements ThrowingTask, androidx.activity.result.ActivityResultCallback {
    public final Object owner;
    public final Object activity;

    public SiteActionHandler(Object owner, Object activity) {
        this.owner = owner;
        this.activity = activity;
    }

    public void runOnUi(String title, String text, StorageHelper storage) {
        NativeMainActivity activity = (NativeMainActivity) owner;
        MultiTypeAdapter adapter = (MultiTypeAdapter) this.activity;
        // Posting through runOnUiThread runs the LoginTask on the activity's UI thread whichever
        // thread calls this method.
        activity.runOnUiThread(new LoginTask(title, storage, adapter, text));
    }

    @Override
    public void onActivityResult(Object raw) {
        CameraPermissionHelper helper = (CameraPermissionHelper) owner;
        NativeMainActivity activity = (NativeMainActivity) this.activity;
        Boolean granted = (Boolean) raw;
        // If the helper is destroyed, the result is ignored completely and its flags are left
        // untouched.
        if (helper.destroyed) return;
        helper.overlayPending = false;
        helper.rationaleShown = false;
        helper.hideOverlay();
        // retryPending records whether permission was granted. A grant calls onResume directly,
        // and a denial shows a long toast instead.
        helper.retryPending = granted;
        if (granted) helper.onResume();
        else Toast.makeText(activity, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
    }

    @Override
    public Object run() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        StorageHelper storage = (StorageHelper) owner;
        HashSet<String> ids = (HashSet<String>) activity;
        ArrayList<SavedSite> sites = storage.readBookmarks();
        // Writes back only when removeIf removed at least one site, so an id set that matches
        // nothing leaves storage unwritten.
        if (sites.removeIf(new RemoveMatchPredicate(0, ids))) storage.writeBookmarks(sites);
        return null;
    }
}
