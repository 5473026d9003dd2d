/*
 * Serves several unrelated callback roles from one class, with the constructor fixing the role.
 * Google credential results become status strings for a SiteActionHandler, and a suggestion
 * response becomes a short list for a ResultListener. In kind 0, results and failures instead post
 * a toast on a NativeMainActivity. Other constructors wrap SharedPreferences, an AtomicFile or a
 * StorageHelper. Only onResult and onFailure branch on kind; every other method casts target to
 * the type it needs, so calling it on an adapter built for another role throws ClassCastException.
 * The companion fetches or creates an AES-GCM key in the Android keystore.
 */
package app.pelbenor

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import jaltabex.JaltaBex
import app.auth.SiteActionHandler
import callbacks2.ResultListener
import com.pelbenor.app.nativeapp.app.NativeMainActivity
import app.storage.StorageHelper
import app.ui.support.MultiHandler
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import org.json.JSONObject

/**
 * One adapter serving several callback roles; [kind] selects the behaviour where a single
 * method is shared by more than one role, and [target] is the object it works on.
 */
open class MultiTypeAdapter :
    ResultListener {

    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Fixes kind 3 and keeps the StorageHelper as target, which isActive reads.
     */
    constructor(wrapper: StorageHelper, owner: ClockSource) {
        kind = 3
        target = wrapper
    }

    constructor(name: String?) {
        kind = 12
        // Mode 0 opens the preferences file as private; putString later writes to this object.
        target = JaltaBex.appContext.getSharedPreferences(name, 0)
    }

    constructor(context: Context) {
        kind = 13
        // The file lives in the no-backup directory, so it is left out of automatic backups.
        target = AtomicFile(File(context.noBackupFilesDir, "private-bookmarks.v1"))
    }

    fun onSignInResult(result: Any?) {
        val failure = result as GetCredentialException
        val callback = target as SiteActionHandler
        // A cancellation is reported separately as CANCELLED, and no details are attached.
        if (failure is GetCredentialCancellationException) {
            callback.runOnUi("CANCELLED", "User cancelled Google Sign-In", null)
            return
        }
        // For example, a failure whose type is T and whose message is m yields "type=T
        // class=<simple class name> msg=m".
        val details = "type=" + failure.type + " class=" + failure.javaClass.simpleName + " msg=" + failure.message
        callback.runOnUi("ERROR", "Google Sign-In failed: $details", null)
    }

    fun onCredentialResponse(result: Any?) {
        val response = result as GetCredentialResponse
        val callback = target as SiteActionHandler
        try {
            // Any exception here, including a bundle that is not a Google ID token, falls through
            // to the ERROR report below.
            val identity = GoogleIdTokenCredential.createFrom(response.credential.data as Bundle)
            val account = StorageHelper(3, false)
            // The account carries the ID token in primary and the picture URI in secondary;
            // secondary is null when there is no picture.
            account.primary = identity.idToken
            val photoUri = identity.profilePictureUri
            account.secondary = photoUri?.toString()
            callback.runOnUi("0", "success", account)
        } catch (e: Exception) {
            callback.runOnUi("ERROR", "Failed to parse Google credential: " + e.javaClass.simpleName + ": " + e.message, null)
        }
    }

    fun putString(key: String?, value: String?) {
        (target as SharedPreferences).edit().putString(key, value).apply()
    }

    override fun onFailure() {
        when (kind) {
            // Kind 0 ignores the failure details and posts ToastRunnable with 1 to the activity's
            // UI thread; onResult posts it with 0.
            0 -> ((target as MultiHandler).target as NativeMainActivity).runOnUiThread(ToastRunnable(this, 1))
            else -> (target as ResultListener).onFailure()
        }
    }

    override fun onResult(value: Any?) {
        when (kind) {
            0 -> ((target as MultiHandler).target as NativeMainActivity).runOnUiThread(ToastRunnable(this, 0))
            else -> {
                val b = value as ByteArray?
                val callback = target as ResultListener
                try {
                    // A missing or oversized payload (more than 16384 bytes) is rejected. Every
                    // error here ends in onFailure, so the callback gets exactly one of onResult
                    // or onFailure.
                    if (b == null || b.size > 16384) throw IllegalArgumentException()
                    val root = JSONObject(String(b, StandardCharsets.UTF_8))
                    if ("SUCCESS" != root.optString("code")) {
                        throw IllegalArgumentException()
                    }
                    val items = root.getJSONObject("data").getJSONArray("items")
                    val result = ArrayList<String>()
                    // At most five distinct, non-blank suggestions are kept.
                    val limit = minOf(items.length(), 5)
                    var i = 0
                    // The cap counts entries examined, not entries kept. For example, ["a"," a
                    // ","","b","c","d"] examines the first five entries and yields [a, b, c].
                    while (i < limit) {
                        val normalized = items.optString(i, "").trim()
                        if (normalized.isNotEmpty() && !result.contains(normalized)) {
                            result.add(normalized)
                        }
                        i += 1
                    }
                    callback.onResult(result)
                } catch (e: Exception) {
                    callback.onFailure()
                }
            }
        }
    }

    /** Reports whether the wrapped value can be loaded; a failing load also counts as present. */
    @Synchronized
    fun isActive(): Boolean {
        // Any exception from the read also returns true, so only a successful null result reports
        // inactive. Synchronized on this adapter.
        return try {
            (target as StorageHelper).readEncryptedSession() != null
        } catch (e: Exception) {
            true
        }
    }

    companion object {
        @JvmStatic
        @Throws(
            IOException::class,
            InvalidAlgorithmParameterException::class,
            KeyStoreException::class,
            NoSuchAlgorithmException::class,
            NoSuchProviderException::class,
            UnrecoverableKeyException::class,
            CertificateException::class
        )
        fun obtainBookmarkKey(create: Boolean): SecretKey? {
            // The keystore must be loaded before it can be queried.
            val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            if (store.containsAlias("aib.private-bookmarks.aes.v1")) {
                // An existing key is returned whatever create is.
                return store.getKey("aib.private-bookmarks.aes.v1", null) as SecretKey?
            }
            // IllegalStateException is unchecked, so it is not in the declared throws list.
            if (!create) throw IllegalStateException("Bookmark key unavailable")
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                .apply {
                    // Randomized encryption makes the keystore pick the GCM IV on each encryption,
                    // so callers cannot supply their own IV.
                    init(
                        KeyGenParameterSpec.Builder("aib.private-bookmarks.aes.v1", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setRandomizedEncryptionRequired(true)
                            .build()
                    )
                }
                .generateKey()
        }
    }
}
