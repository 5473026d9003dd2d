package app.pelbenor

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.SystemClock
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.profileinstaller.ProfileInstallReceiver
import appctx.AppContext
import bridge.InputContentHolder
import bridge.ResultCallback
import callbacks2.ResultListener
import com.pelbenor.app.nativeapp.app.NativeMainActivity
import config.Config
import holder.Wrapper
import host.HostRef
import i.F_2
import j.J0_2
import j.a0_2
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
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import k0.J_2
import k0.i0_2
import org.json.JSONObject
import app.model.v_2
import service.Service
import suggest.SuggestionCallback
import u1.m0_2
import u1.n0_2

/**
 * One adapter serving several callback roles; [kind] selects the behaviour where a single
 * method is shared by more than one role, and [target] is the object it works on.
 */
open class MultiTypeAdapter : Q0.b, N.d_2, G1.a_2, J.e, Observer<Any?>, J0_2, i0.d_2, i.y_2, a0_2, i.k_2, i0_2,
    ResultListener {

    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(config: Config, service: Service, kind: Int) {
        this.kind = kind
        this.target = service
    }

    constructor(wrapper: Wrapper, owner: StoreOwner) {
        kind = 3
        target = wrapper
    }

    constructor(name: String?) {
        kind = 12
        // Mode 0 is MODE_PRIVATE.
        target = AppContext.context.getSharedPreferences(name, 0)
    }

    constructor(context: Context) {
        kind = 13
        // Kept under noBackupFilesDir, which Android excludes from automatic backup.
        target = AtomicFile(File(context.noBackupFilesDir, "private-bookmarks.v1"))
    }

    constructor(text: EditText) {
        kind = 18
        target = Wrapper(text)
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // The third argument turns on access order, so iteration runs from the least to the
            // most recently accessed entry.
            27 -> target = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            else -> target = if (Build.VERSION.SDK_INT >= 26) K.j_2(this) else K.i_2(this)
        }
    }

    constructor(uri: Uri, description: ClipDescription, linkUri: Uri?) {
        kind = 9
        // Below API 25 the same three values are held in InputContentHolder instead.
        target = if (Build.VERSION.SDK_INT >= 25) {
            L.f(uri, description, linkUri)
        } else {
            InputContentHolder(uri, description, linkUri, 4, false)
        }
    }

    constructor(info: ContentInfo) {
        kind = 7
        target = info
    }

    fun onSignInResult(result: Any?) {
        val failure = result as O.d_2
        val callback = target as ResultCallback
        // Cancellation is reported as CANCELLED with no detail; every other failure becomes ERROR
        // with its type, class and message.
        if (failure is O.b) {
            callback.reply("CANCELLED", "User cancelled Google Sign-In", null)
            return
        }
        val details = "type=" + failure.a() + " class=" + failure.javaClass.simpleName + " msg=" + failure.message
        callback.reply("ERROR", "Google Sign-In failed: $details", null)
    }

    fun onCredentialResponse(result: Any?) {
        val response = result as N.k_2
        val callback = target as ResultCallback
        try {
            val identity = z1.b.a(response.a.a as Bundle)
            val account = AccountRecord(3, false)
            account.idToken = identity.c
            account.accountId = identity.b
            account.displayName = identity.d
            val photoUri = identity.e
            account.photoUrl = photoUri?.toString()
            callback.reply("0", "success", Wrapper(account))
        } catch (e: Exception) {
            callback.reply("ERROR", "Failed to parse Google credential: " + e.javaClass.simpleName + ": " + e.message, null)
        }
    }

    fun handleActivityResult(requestCode: Int, x: Int, data: Bundle?): Boolean {
        return false
    }

    /**
     * apply() updates memory at once and writes to disk in the background, without reporting a
     * failure.
     */
    fun putString(key: String?, value: String?) {
        (target as SharedPreferences).edit().putString(key, value).apply()
    }

    /** Loads the single active OEM credential provider declared in the manifest; more than one yields null. */
    @Throws(PackageManager.NameNotFoundException::class)
    fun findCredentialProvider(): N.e? {
        val activity: Context = target as Activity
        // Without GET_META_DATA the services' metaData would be null and no provider key could be
        // read.
        val flags = (
            PackageManager.GET_META_DATA or
                PackageManager.GET_SERVICES
            )
        val info = activity.packageManager.getPackageInfo(activity.packageName, flags)
        val keys = ArrayList<String>()
        val services = info.services
        if (services != null) {
            for (service in services) {
                val metadata = service.metaData
                if (metadata != null) {
                    val key = metadata.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY")
                    if (key != null) keys.add(key)
                }
            }
        }
        val classNames = Y2.h_2.w0(keys)
        // No declared provider keys means there is nothing to try.
        if (classNames.isEmpty()) return null

        var active: N.e? = null
        @Suppress("UNCHECKED_CAST")
        for (className in classNames as List<String>) {
            try {
                val clazz = Class.forName(className)
                val provider = clazz
                    .getConstructor(Context::class.java)
                    .newInstance(activity) as N.e
                if (!provider.isAvailableOnDevice()) {
                    continue
                }
                if (active == null) {
                    active = provider
                    continue
                }
                Log.i("CredProviderFactory", "Only one active OEM CredentialProvider allowed")
            } catch (_: Throwable) {
                continue
            }
            // Reached only after a second available provider turns up; with more than one active,
            // the lookup yields null rather than picking one.
            return null
        }
        return active
    }

    override fun a(menu: i.m_2?, allMenusAreClosing: Boolean) {
        if (menu is F_2) {
            menu.z.k().c(false)
        }
        val callback = (target as j.j_2).k
        callback?.a(menu, allMenusAreClosing)
    }

    override fun accept(first: Any?, second: Any?) {
        when (kind) {
            28 -> {
                val client = first as m0_2
                val completion = second as y1.c_2
                val listener = p1.b(completion)
                val service = client.q() as n0_2
                val request = target as v_2
                // The interface token, listener, presence flag and request are written in this
                // order, and the receiving side must read them back in the same order.
                val data = Parcel.obtain()
                data.writeInterfaceToken(service.b)
                data.writeStrongBinder(listener)
                data.writeInt(1)
                request.writeToParcel(data, 0)
                val reply = Parcel.obtain()
                // readException rethrows any exception reported by the remote side; the finally
                // block returns both parcels to the pool even then.
                try {
                    service.a.transact(1, data, reply, 0)
                    reply.readException()
                } finally {
                    data.recycle()
                    reply.recycle()
                }
            }
            else -> {
                val client = first as r1.e
                val completion = second as y1.c_2
                val listener = r1.b(completion, 1)
                val service = client.q() as r1.n_2
                val request = target as X0.e
                val data = service.a()
                data.writeStrongBinder(listener)
                r1.i_2.c(data, request)
                service.c(data, 1)
            }
        }
    }

    override fun onFailure() {
        when (kind) {
            // Kind 0 runs the follow-up on the activity's UI thread rather than on the calling
            // thread.
            0 -> ((target as HostRef).target as NativeMainActivity).runOnUiThread(UiTask(this, 1))
            else -> (target as SuggestionCallback).onFailure()
        }
    }

    override fun c(): ClipData {
        return (target as ContentInfo).clip
    }

    override fun d(menu: i.m_2, item: i.o_2) {
        val popup = target as i.g_2
        val handler = popup.l
        // Clearing every pending callback first leaves at most one delayed task at a time.
        handler.removeCallbacksAndMessages(null)
        val entries = popup.n
        val size = entries.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (entries[index] as i.f).b) {
                break
            }
            index++
        }
        // A menu not found among the entries posts nothing.
        if (index == -1) {
            return
        }
        index++
        val next = if (index < entries.size) entries[index] as i.f else null
        // The menu is the token, so g() can cancel this task with
        // removeCallbacksAndMessages(menu); next is null when the matched entry is the last.
        handler.postAtTime(i.e(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }

    override fun e(state: Int) {
    }

    override fun f(): Int {
        val layout = target as k0.I_2
        return layout.n - layout.F()
    }

    override fun g(menu: i.m_2, item: MenuItem) {
        (target as i.g_2).l.removeCallbacksAndMessages(menu)
    }

    override fun h(menu: i.m_2, item: MenuItem): Boolean {
        return false
    }

    override fun i(view: View): Int {
        val lp = view.layoutParams as J_2
        // The left edge is extended by the inset in b and by the left margin: left 100, inset 8
        // and margin 4 give 88.
        return view.left - (view.layoutParams as J_2).b.left - lp.leftMargin
    }

    override fun j(menu: i.m_2) {
        val toolbar = target as Toolbar
        val presenter = toolbar.g.z
        if (presenter != null && presenter.f()) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        for (provider in toolbar.M.i as CopyOnWriteArrayList<J.l_2>) {
            provider.d(menu)
        }
    }

    override fun k(menu: i.m_2): Boolean {
        val presenter = target as j.j_2
        // The presenter's own menu i is never delegated.
        if (menu === presenter.i) {
            return false
        }
        val callback = presenter.k
        if (callback != null) {
            return callback.k(menu)
        }
        return false
    }

    override fun l(): Int {
        return (target as ContentInfo).flags
    }

    override fun m() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun n(): ContentInfo {
        return target as ContentInfo
    }

    override fun o(code: Int, data: Any?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6 to 8 are failures and are logged as errors with data as the cause; code 9 and
        // unknown codes log an empty message.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun p(index: Int): View? {
        return (target as k0.I_2).u(index)
    }

    override fun q(): Int {
        return (target as k0.I_2).E()
    }

    override fun r(state: Int) {
    }

    override fun s(): Int {
        return (target as ContentInfo).source
    }

    override fun onResult(value: Any?) {
        when (kind) {
            0 -> ((target as HostRef).target as NativeMainActivity).runOnUiThread(UiTask(this, 0))
            else -> {
                val b = value as ByteArray?
                val callback = target as SuggestionCallback
                try {
                    // Null payloads and those over 16384 bytes are rejected before parsing; this
                    // and every later parse error end in onFailure, never in a partial result.
                    if (b == null || b.size > 16384) throw IllegalArgumentException()
                    val root = JSONObject(String(b, StandardCharsets.UTF_8))
                    // A missing code reads as an empty string, so only an exact "SUCCESS" gets
                    // through.
                    if ("SUCCESS" != root.optString("code")) {
                        throw IllegalArgumentException()
                    }
                    val items = root.getJSONObject("data").getJSONArray("items")
                    val result = ArrayList<String>()
                    // At most five distinct, non-blank suggestions are kept.
                    val limit = minOf(items.length(), 5)
                    // Only the first five raw items are inspected, so blanks and repeats shrink
                    // the list: [a, " a ", "", " b", c, d] gives [a, b, c], and d is never read.
                    var i = 0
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

    override fun toString(): String {
        return when (kind) {
            // Kind 7 is the ContentInfo wrapper set up by the ContentInfo constructor; other kinds
            // keep the default text.
            7 -> "ContentInfoCompat{" + (target as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    override fun u(view: View): Int {
        val lp = view.layoutParams as J_2
        // This mirrors i(): right 200, inset 8 and margin 4 give 212.
        return view.right + (view.layoutParams as J_2).b.right + lp.rightMargin
    }

    override fun onChanged(value: Any?) {
        val owner = value as androidx.lifecycle.r_2?
        val dialogFragment = target as DialogFragment
        // Acts only when an owner is present and h0 is set; otherwise, and when l0 is null, the
        // view is left alone.
        if (owner != null && dialogFragment.h0) {
            val view = dialogFragment.S()
            // A view already inside a parent cannot also become a dialog's content view.
            if (view.parent != null) {
                throw IllegalStateException("DialogFragment can not be attached to a container view")
            }
            if (dialogFragment.l0 != null) {
                if (FragmentManager.isLoggingEnabled(3)) {
                    Log.d("FragmentManager", "DialogFragment " + this + " setting the content view on " + dialogFragment.l0)
                }
                dialogFragment.l0.setContentView(view)
                return
            }
        }
    }

    fun createNodeInfo(virtualViewId: Int): K.h_2? {
        return null
    }

    /** Reports whether the wrapped value can be loaded; a failing load also counts as present. */
    @Synchronized
    fun hasValue(): Boolean {
        return try {
            (target as Wrapper).load() != null
        } catch (e: Exception) {
            true
        }
    }

    fun findFocus(focus: Int): K.h_2? {
        return null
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
            // AndroidKeyStore must be loaded, with a null parameter, before any alias lookup.
            val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            // An existing key is returned even when create is false; only a missing key depends on
            // the flag.
            if (store.containsAlias("aib.private-bookmarks.aes.v1")) {
                return store.getKey("aib.private-bookmarks.aes.v1", null) as SecretKey?
            }
            // With create false, a missing key throws instead of returning null.
            if (!create) throw IllegalStateException("Bookmark key unavailable")
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                .apply {
                    // Randomized encryption means the keystore picks each GCM IV itself; callers
                    // must store that IV to decrypt and may not supply their own when encrypting.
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
