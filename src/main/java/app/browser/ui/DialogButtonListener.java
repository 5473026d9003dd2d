/*
 * Reacts to the buttons in LinksFragment's link dialogs. Kind 0 serves the Edit/Delete chooser:
 * index 0 reopens the edit dialog for the item, and any other index asks for delete confirmation,
 * with a kind 1 listener on the confirm button. Kind 1 runs a UrlActionTask for the item's URL on
 * the file store's executor and routes completion through a CompletionConsumer into a
 * StorageHelper bound to the view model. The view model's pendingRefresh flag lets only one such
 * job start at a time.
 */
package app.browser.ui;

import com.pelbenor.app.R;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.pelbenor.MultiTypeAdapter;
import app.auth.CompletionConsumer;
import app.auth.FlagCanceller;
import app.data.AccountItem;
import app.history2.CommonFileStore;
import app.history2.UrlActionTask;
import app.search.TodayViewModel;
import app.storage.StorageHelper;
import app.ui.support.MultiHandler;

import kotlin.jvm.internal.Intrinsics;

import validation.AppUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DialogButtonListener
        implements DialogInterface.OnClickListener {

    public final LinksFragment owner;
    public final AccountItem item;

    public DialogButtonListener(LinksFragment owner, AccountItem item, int kind) {
        this.kind = kind;

        this.owner = owner;
        this.item = item;
    }

    /**
     * 0 handles the chooser; any other value runs the confirmed action.
     */
    public final int kind;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                LinksFragment owner =
                        this.owner;
                AccountItem
                        inputItem =
                        this.item;

                if (which == 0) {
                    owner.showEditDialog(inputItem);
                } else {
                    AlertDialog.Builder dialogBuilder =
                            new AlertDialog.Builder(owner.requireContext());

                    dialogBuilder.setTitle(R.string.link_delete_title);


                    DialogButtonListener
                            di2 = new app.browser.ui.DialogButtonListener(owner, inputItem, 1);


                    dialogBuilder.setNegativeButton(R.string.common_cancel_button, null);
                    // The action runs only from the positive button, which gets the kind 1
                    // listener. The negative button gets none.
                    dialogBuilder.setPositiveButton(R.string.link_delete, di2);


                    // Stored on the fragment so that onDestroyView() dismisses it.
                    owner.dialog =
                            dialogBuilder.show();


                }
                return;
            }

            default: {
                LinksFragment owner =
                        this.owner;



                TodayViewModel viewModel = owner.viewModel;
                MultiHandler
                        handler =
                        new MultiHandler(11, owner);

                // While a job is pending, a second request goes straight to the handler's failure
                // path and no new task starts.
                if (viewModel.pendingRefresh) {
                    handler.onFailure();
                } else {
                    // Set before the task starts, so a quick second tap already sees it true.
                    viewModel.pendingRefresh = true;
                    MultiTypeAdapter adapter2 = viewModel.api;
                    String url = this.item.url;


                    StorageHelper localCallback =
                            new StorageHelper(viewModel, handler, 11, false);


                    // The cast requires the view model's api to wrap a CommonFileStore.
                    CommonFileStore target = (CommonFileStore)adapter2.target;

                    target.getClass();
                    Intrinsics.checkNotNullParameter(url, "url");
                    CompletableFuture future = AppUtils.supplyAsync(target.executor, new UrlActionTask(target, url));


                    // The same flag object goes into both the completion consumer and the
                    // FlagCanceller stored as pendingJob, so the two share one cancelled state.
                    AtomicBoolean cancelled = new AtomicBoolean();
                    CompletionConsumer wrappedCallback = new CompletionConsumer(
                            cancelled,
                            localCallback,
                            0);
                    FlagCanceller newTask = new FlagCanceller(
                            3,
                            cancelled);

                    // whenComplete fires on normal and exceptional completion alike.
                    future.whenComplete(wrappedCallback);
                    viewModel.pendingJob =newTask;
                }
            }
        }
    }
}
