/*
 * Builds and runs the links screen: a vertical layout with an optional add-site row, a status text
 * and a RecyclerView fed by LinksAdapter. The "today" argument, read into isAdding, changes
 * behaviour across the helper classes: it hides the add row, makes row taps open links directly
 * and makes the status text call fetchFallback(). onViewCreated() obtains TodayViewModel and
 * observes its state for the view's lifetime, and each resume refreshes it. Dialogs shown by the
 * screen and its listeners are stored in dialog so that onDestroyView() can dismiss them.
 */
package app.browser.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.LinksAdapter;

import app.pelbenor.AppComponents;
import app.pelbenor.MultiCallback;
import app.pelbenor.PrimaryModelFactory;
import app.data.AccountItem;
import app.search.TodayViewModel;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import validation.AppUtils;

public final class LinksFragment
        extends Fragment {



    public LinksAdapter adapter;
    /**
     * Read from the "today" argument in onCreateView; when true, the add row is hidden and row
     * taps skip the Edit/Delete chooser.
     */
    public boolean isAdding;
    /**
     * Each newly shown dialog replaces the previous reference, so onDestroyView() dismisses the
     * most recent one.
     */
    public AlertDialog dialog;

    public TodayViewModel viewModel;
    public TextView emptyTextView;
    public LinearLayout linearLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // requireArguments() throws when no arguments bundle was set; a missing "today" key reads
        // as false.
        isAdding = requireArguments().getBoolean("today");

        Context
                context = requireContext();


        linearLayout = AppUtils.createLinearLayout(context);
        linearLayout.setPadding(dpToPx(20f), 0, dpToPx(20f), 0);

        if (!isAdding) {
                // A full-width plus sign and two spaces are placed before the localized label.
                String addLinkText = "\uff0b  " + this.getString(R.string.add_site);

                TextView button = AppUtils.createTextView(context, addLinkText, 16f, R.color.accent_text, true);
                button.setGravity(Gravity.CENTER_VERTICAL);

                // The row fills the width, and its height is fixed at 52 dp.
                LinearLayout.LayoutParams params2 =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(52f));
                linearLayout.addView(button, params2);


                button.setOnClickListener(new ClickHandler(this,0));

        }

        // Starts with no text; a tap on it reloads data through ClickHandler kind 1.
        emptyTextView =AppUtils.createTextView(context, "", 13f, R.color.text_muted, false);
        emptyTextView.setPadding(0, dpToPx(12f), 0, dpToPx(12f));
        linearLayout.addView(emptyTextView);

        emptyTextView.setOnClickListener(new ClickHandler(this, 1));

        RecyclerView recyclerView =
                new RecyclerView(context, null);

        recyclerView.setId(com.pelbenor.app.nativeapp.R.id.account_list);
        // Orientation 1 is vertical, and false keeps the layout unreversed.
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(context, 1, false);

        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new LinksAdapter(this);
        recyclerView.setAdapter(adapter);

        // Zero height with weight 1 lets the list take whatever height the rows above it leave.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);

        LinearLayout root = linearLayout;
        root.addView(recyclerView, params);

        return root;
    }

    @Override
    public final void onDestroyView() {
        AlertDialog dialog =
                this.dialog;
        // Dismissing here keeps the dialog from outliving the view that its fields and listeners
        // refer to.
        if (dialog != null) {
            dialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        checkPendingAdd();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        // The cast requires the fragment to be hosted by NativeMainActivity.
        AppComponents appContainer =
                ((NativeMainActivity) this.requireActivity()).appContainer;
        appContainer.getClass();

        PrimaryModelFactory factory =
                new PrimaryModelFactory(appContainer, 3);
        ViewModelProvider vmStore =
                new ViewModelProvider(this, factory);

        this.viewModel =
                vmStore.get(TodayViewModel.class);

        TodayViewModel tvm = this.viewModel;

        // Bound to the view lifecycle owner, so the observer stops at onDestroyView() and the next
        // view registers a new one.
        tvm.stateLive.observe(
                this.getViewLifecycleOwner(),
                new MultiCallback(6, this));


    }

    /**
     * Delegates to AppUtils.dpToPx with this fragment's context; requireContext() throws once the
     * fragment is detached.
     */
    public final int dpToPx(float dp) {
        return AppUtils.dpToPx(this.requireContext(), dp);
    }

    /**
     * A null item gives empty fields and the add-site title; otherwise the fields are filled from
     * the item's title and URL and the edit title is used.
     */
    public final void showEditDialog(AccountItem accountItem) {
        Context rn = this.requireContext();
        boolean isEdit = accountItem != null;

        LinearLayout layout =
                AppUtils.createLinearLayout(rn);
        layout.setPadding(this.dpToPx(24f), this.dpToPx(8f), this.dpToPx(24f), 0);


        TextView titleEditText =
                new EditText(rn);
        titleEditText.setSingleLine();
        titleEditText.setHint(R.string.link_title_hint);
        String dialogTitle = isEdit ? accountItem.getTitle() : "";

        titleEditText.setText(dialogTitle);
        layout.addView(titleEditText);


        TextView urlEditText =
                new EditText(rn);

        urlEditText.setSingleLine();
        urlEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        urlEditText.setHint("https://");

        String url = accountItem == null ? "" : accountItem.url;

        urlEditText.setText(url);
        layout.addView(urlEditText);

        var alertDialogBuilder =
                new AlertDialog.Builder(rn);

        final int titleStringId =  isEdit
                ? R.string.link_edit
                : R.string.add_site;
        alertDialogBuilder.setTitle(titleStringId);
        alertDialogBuilder.setView(layout);

        alertDialogBuilder.setNegativeButton(R.string.common_cancel_button, null);
        // Both buttons get null listeners here; the Save button's real listener is attached by
        // DialogShowListener once the dialog shows.
        alertDialogBuilder.setPositiveButton(R.string.common_save, null);

        AlertDialog dialog =
                alertDialogBuilder.create();

        // Must be assigned before show(), because DialogShowListener reads the positive button
        // through this field.
        this.dialog = dialog;
        dialog.setOnShowListener(new DialogShowListener(this, urlEditText, titleEditText,accountItem, 0));
        dialog.show();
    }

    /**
     * Does nothing until onViewCreated() has created the view model, and nothing while the activity is not
     * interactive.
     */
    public final void checkPendingAdd() {
        if (this.viewModel == null) return;


        NativeMainActivity mainActivity = (NativeMainActivity)
                this.requireActivity();
        if (mainActivity.isInteractive()) {

            // Runs on every call while the activity is interactive, not only the first.
            this.viewModel.refresh();

            if (this.requireArguments().getBoolean("startAdd")) {
                // Writing false back consumes the request, so later resumes do not open the add
                // dialog again.
                this.requireArguments().putBoolean("startAdd", false);
                this.showEditDialog((AccountItem) null);
            }

        }
    }
}
