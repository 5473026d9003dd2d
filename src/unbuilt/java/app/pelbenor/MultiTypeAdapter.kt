/*
 * Implements many single-method callback interfaces on one class; overrides mostly cast target to
 * the type their role needs, so an instance answers only the methods matching how it was built.
 * The constructors set kind and target together. An EditText gives kind 18 with a wrapper, and a
 * URI with a description gives kind 9. A platform ContentInfo gives kind 7, read by c, l, n, s and
 * toString, and kind 27 holds an access-ordered LinkedHashMap. Other methods look up a credential
 * provider, route menu and popup events, measure child edges, report profile-installer results,
 * send a binder request and attach a dialog's content view.
 */
package app.pelbenor

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.SystemClock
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
import bridge.InputContentHolder
import callbacks2.ResultListener
import config.Config
import holder.Wrapper
import i.F_2
import j.J0_2
import j.a0_2
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList
import k0.J_2
import k0.i0_2
import app.model.v_2
import service.Service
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

    constructor(config: Config, service: Service, kind: Int) {
        this.kind = kind
        this.target = service
    }

    constructor(text: EditText) {
        kind = 18
        target = Wrapper(text)
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // The argument true makes iteration follow access order, least recently accessed
            // first; any other kind gets a helper built around this adapter, chosen by API level.
            27 -> target = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            else -> target = if (Build.VERSION.SDK_INT >= 26) K.j_2(this) else K.i_2(this)
        }
    }

    constructor(uri: Uri, description: ClipDescription, linkUri: Uri?) {
        kind = 9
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

    /**
     * Always false, so no activity result is reported as handled.
     */
    fun handleActivityResult(requestCode: Int, x: Int, data: Bundle?): Boolean {
        return false
    }

    /** Loads the single active OEM credential provider declared in the manifest; more than one yields null. */
    @Throws(PackageManager.NameNotFoundException::class)
    fun findCredentialProvider(): N.e? {
        // target must be an Activity; its package info is read with service metadata so each
        // declared service's provider key can be collected.
        val activity: Context = target as Activity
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
        // With no class names derived from the keys, no provider is tried.
        if (classNames.isEmpty()) return null

        var active: N.e? = null
        @Suppress("UNCHECKED_CAST")
        for (className in classNames as List<String>) {
            try {
                // Each class needs a public constructor taking a Context; any failure to load,
                // build or query it is skipped like an unavailable provider.
                val clazz = Class.forName(className)
                val provider = clazz
                    .getConstructor(Context::class.java)
                    .newInstance(activity) as N.e
                if (!provider.isAvailableOnDevice()) {
                    continue
                }
                // The first available provider is kept, and a second one logs and falls through to
                // return null. For example, with A unavailable, B available and C available, B is
                // kept, then C triggers the log and null.
                if (active == null) {
                    active = provider
                    continue
                }
                Log.i("CredProviderFactory", "Only one active OEM CredentialProvider allowed")
            } catch (_: Throwable) {
                continue
            }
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
                // Kind 28 builds the binder call by hand: interface token, listener binder, a 1
                // before the request, then the request itself. Flags 0 make transact synchronous,
                // and readException rethrows a remote failure. Both parcels are recycled in
                // finally, even if transact throws.
                val data = Parcel.obtain()
                data.writeInterfaceToken(service.b)
                data.writeStrongBinder(listener)
                data.writeInt(1)
                request.writeToParcel(data, 0)
                val reply = Parcel.obtain()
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

    override fun c(): ClipData {
        return (target as ContentInfo).clip
    }

    override fun d(menu: i.m_2, item: i.o_2) {
        val popup = target as i.g_2
        val handler = popup.l
        // All pending popup callbacks are cleared first; then the entry whose menu is this menu is
        // found, and if none matches, nothing is posted.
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
        if (index == -1) {
            return
        }
        // The task gets the entry after the match, or null when the match is last: with entries
        // [a, b], matching a passes b and matching b passes null. It runs 200 ms later, tokened by
        // menu so g can cancel it.
        index++
        val next = if (index < entries.size) entries[index] as i.f else null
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
        // The edge is the child's left minus its params' b.left inset and left margin; left 40,
        // inset 8 and margin 4 give 28.
        return view.left - (view.layoutParams as J_2).b.left - lp.leftMargin
    }

    override fun j(menu: i.m_2) {
        val toolbar = target as Toolbar
        val presenter = toolbar.g.z
        // When the presenter's f() is true, the providers are skipped. The CopyOnWriteArrayList is
        // iterated over a snapshot, so changes to it during the loop don't affect this pass.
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
        // The presenter's own menu i yields false; other menus go to callback k, or yield false
        // when k is null.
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
        // Codes 6, 7 and 8 log as errors with data as the Throwable, which may be null; all other
        // codes log as debug, unknown ones with an empty message. The code then becomes the
        // receiver's result.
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

    override fun toString(): String {
        return when (kind) {
            // Only kind 7 prints the wrapped ContentInfo; other kinds use the inherited toString.
            7 -> "ContentInfoCompat{" + (target as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    override fun u(view: View): Int {
        val lp = view.layoutParams as J_2
        // Mirror of i: right plus inset and margin, so right 200, inset 8 and margin 4 give 212.
        return view.right + (view.layoutParams as J_2).b.right + lp.rightMargin
    }

    override fun onChanged(value: Any?) {
        val owner = value as androidx.lifecycle.r_2?
        val dialogFragment = target as DialogFragment
        // The content view is set only when an owner arrives and h0 is true. The view from S()
        // must have no parent or IllegalStateException is thrown, and a null l0 leaves things
        // unchanged.
        if (owner != null && dialogFragment.h0) {
            val view = dialogFragment.S()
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

    fun findFocus(focus: Int): K.h_2? {
        return null
    }

}
