/*
 * Handles a click in one of two ways chosen by mode, casting the untyped constructor values to the
 * types that mode expects. With mode 0 it checks a URL and title from two EditTexts, disables the
 * positive button and saves the link asynchronously on the store's executor. The view model's
 * pendingRefresh flag blocks a second save, and a cancel handle is kept as pendingJob. Any other
 * mode writes an "accepted" privacy flag. Only if that write commits does it dismiss the dialog
 * and run the supplied task.
 */
package app.browser.ui

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Toast

import app.data.LinkResolver
import app.auth.CompletionConsumer
import app.auth.FlagCanceller
import app.data.AccountItem
import app.history2.PinItemOperation
import app.history2.StateUpdateTask
import app.history2.CommonFileStore
import androidx.appcompat.app.AlertDialog
import app.pelbenor.TaskSupplier
import app.privacy.PrivacyPrefs
import app.storage.StorageHelper
import validation.AppUtils
import com.pelbenor.app.PelbeNorApplication
import com.pelbenor.app.R
import com.pelbenor.app.nativeapp.app.NativeMainActivity

import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each mode casts owner, view, payload and context to different types, so passing values that do
 * not match mode throws ClassCastException on click.
 */
class DialogClickListener(
    val owner: Any,
    val view: KeyEvent.Callback,
    val payload: Any,
    val context: Any?,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val fragment = owner as LinksFragment
                val urlEdit = this.view as EditText
                val titleEdit = payload as EditText
                val item = context as AccountItem?

                val parse = LinkResolver.parse(urlEdit.text.toString())
                // status 2 marks a successfully parsed URL
                if (parse.mode != 2) {
                    urlEdit.error = fragment.getString(R.string.invalid_url)
                    return
                }

                val parsed2 = parse.target as String
                // A title of exactly 512 characters is still accepted; only longer ones get the
                // error.
                if (titleEdit.length() > 512) {
                    titleEdit.error = fragment.getString(R.string.the_title_is_too_large)
                    return
                }

                val dialog = fragment.dialog
                // The button is disabled before any further check and is not re-enabled in this
                // method.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false)

                val vm = fragment.viewModel
                // A null item or an unsaved one gives a null folder id, which picks the
                // StateUpdateTask path below instead of PinItemOperation.
                val folderId = item?.let { if (it.isSaved) it.id else null }
                val title = titleEdit.text.toString().trim()
                val callback = LinkSaveCallback(fragment, dialog, urlEdit)

                // While an earlier save is still marked pending, the callback is told of failure
                // at once and nothing is submitted.
                if (vm.pendingRefresh) {
                    callback.onFailure()
                    return
                }

                // The flag is set before the future is built, so a click during submission already
                // sees it.
                vm.pendingRefresh = true
                val runner = StorageHelper(vm, callback, 11, false)
                val store = vm.api.target as CommonFileStore
                val future: CompletableFuture<*>
                if (folderId == null) {
                    future = AppUtils.supplyAsync(store.executor, StateUpdateTask(store, title, parsed2, 0))
                } else {
                    future = AppUtils.supplyAsync(store.executor, PinItemOperation(folderId, parsed2, title, store))
                }
                // The same flag instance is shared by the completion consumer and the
                // FlagCanceller stored as pendingJob.
                val completed = AtomicBoolean()
                future.whenComplete(CompletionConsumer(completed, runner, 0))
                vm.pendingJob = FlagCanceller(3, completed)
            }
            else -> {
                val activity = owner as NativeMainActivity
                val dialog = this.view as AlertDialog
                val appUtils = payload as TaskSupplier
                val ctx = context as Context

                val app = activity.application as PelbeNorApplication
                val prefs = app.privacyPrefs.value as PrivacyPrefs
                // commit() writes synchronously and returns whether the write succeeded, and any
                // thrown error also counts as not accepted.
                val accepted = try {
                    (prefs.`store$delegate`.value as SharedPreferences)
                        .edit().putBoolean("accepted", true).commit()
                } catch (t: Throwable) {
                    false
                }

                // The dialog stays open and the TaskSupplier is not invoked unless acceptance was
                // persisted.
                if (!accepted) {
                    Toast.makeText(ctx, R.string.format_error, Toast.LENGTH_SHORT).show()
                    return
                }

                // Dismissal comes before the task runs, so the task starts with the dialog already
                // closed.
                dialog.dismiss()
                appUtils.invoke()
            }
        }
    }
}
