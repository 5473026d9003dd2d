/*
 * Shows a list of visited sites backed by SitesViewModel, with its controls chosen by the integer
 * "mode" argument. onViewCreated gets the view model through the activity's components, wires the
 * adapter, buttons and menu, then observes the view model's state with a ListObserver. onResume
 * and the retry button both call reload. reload asks the view model to load only once the view
 * model exists and the activity is interactive. Clearing all and removing one entry both go
 * through confirmRemove. Its dialog hands the entry, or null for all, to a DialogClickHandler.
 */
package app.history;

import app.pelbenor.AppComponents;
import app.pelbenor.DialogClickHandler;
import app.pelbenor.SecondaryModelFactory;

import app.list.ListObserver;

import app.data.SiteEntry;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

public final class HistoryFragment extends Fragment {

    /**
     * Set in onViewCreated. reload skips loading while this is still null.
     */
    public SitesViewModel viewModel;

    public HistoryFragment() {
        // Fragment inflates this layout as the fragment's view, so onViewCreated can look up its
        // children by id.
        super(R.layout.fragment_history);
    }

    @Override
    public final void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        AppComponents fetch = ((NativeMainActivity) requireActivity()).appContainer;

        // If the activity's component container is null, getClass throws a NullPointerException
        // here, before the factory sees it.
        fetch.getClass();

        SecondaryModelFactory factory = new SecondaryModelFactory(fetch, 3);

        // Scoped to this fragment, so a recreated view gets the same view model and its last state
        // back.
        ViewModelProvider appContainer = new ViewModelProvider(this, factory);

        final Class<SitesViewModel> viewModelClass = SitesViewModel.class;

        viewModel = appContainer.get(viewModelClass);
        TextView textView = (TextView) view.findViewById(R.id.history_status);

        // With mode 1 the status reads history_empty, with mode 2 history_loading, and with any
        // other mode history.
        int resourceId = R.string.history;

        if (getMode() == 2) {

            resourceId = R.string.history_loading;

        } else if (getMode() == 1) {

            resourceId = R.string.history_empty;
        }
        textView.setText(resourceId);

        // The status line is hidden only in mode 0.
        view.findViewById(R.id.history_status).setVisibility(getMode() == 0 ? View.GONE : View.VISIBLE);
        View findViewById = view.findViewById(R.id.history_action);
        // The action button shows only in mode 1. Its kind-0 listener asks the activity to show
        // history.
        findViewById.setVisibility(getMode() == 1 ? View.VISIBLE : View.GONE);
        findViewById.setOnClickListener(new ActionClickListener(this, 0));
        // Only mode 0 gets the clear-all toolbar action.
        if (getMode() == 0) {
            Toolbar toolbar = (Toolbar) requireActivity().findViewById(R.id.native_toolbar);
            ClearMenuProvider clearMenuProvider = new ClearMenuProvider(this);
            LifecycleOwner lifecycleOwner = getViewLifecycleOwner();

            // The provider lives as long as the view, so the action leaves with the screen.
            toolbar.addMenuProvider(clearMenuProvider, lifecycleOwner);
        }
        SiteAdapter siteAdapter = new SiteAdapter(new ItemConsumer(this, 0));
        // A remove handler is set only in mode 0. In other modes removeListener stays null.
        if (getMode() == 0) siteAdapter.removeListener = new ItemConsumer(this, 1);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.history_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(siteAdapter);
        // Kind 1 makes the retry button call reload.
        view.findViewById(R.id.history_retry).setOnClickListener(new ActionClickListener(this, 1));
        MutableLiveData liveData = viewModel.state;

        LifecycleOwner owner = getViewLifecycleOwner();
        ListObserver observer = new ListObserver(this, siteAdapter, view, 1);

        // Tied to the view lifecycle, so updates stop when the view is destroyed even though the
        // fragment and view model live on.
        liveData.observe(owner, observer);
    }

    /**
     * A null entry means clear all, and the title, message and confirm label switch to the clear
     * strings. Otherwise the remove strings are used. Nothing is shown while the activity is not
     * interactive.
     */
    public final void confirmRemove(SiteEntry siteEntry) {
        if (!((NativeMainActivity) requireActivity()).isInteractive()) return;
        AlertDialog.Builder materialAlertDialogBuilder = new AlertDialog.Builder(requireContext());
        Integer titleRes;
        if (siteEntry == null) titleRes = Integer.valueOf(R.string.history_clear);
        else titleRes = Integer.valueOf(R.string.history_remove_title);
        materialAlertDialogBuilder.setTitle(titleRes.intValue());
        Integer messageRes;
        if (siteEntry == null) messageRes = Integer.valueOf(R.string.history_clear_message);
        else messageRes = Integer.valueOf(R.string.history_remove_message);
        materialAlertDialogBuilder.setMessage(messageRes.intValue());

        materialAlertDialogBuilder.setNegativeButton(R.string.common_cancel_button, null);

        // The confirm action is the positive button. Its handler gets the same entry, which may be
        // null.
        materialAlertDialogBuilder.setPositiveButton(siteEntry == null ? R.string.history_clear : R.string.history_remove_title, new DialogClickHandler(this, 3, siteEntry));
        materialAlertDialogBuilder.show();
    }

    public final int getMode() {
        // requireArguments throws IllegalStateException when no arguments were set. A missing
        // "mode" key reads as 0, the full list mode.
        return requireArguments().getInt("mode");
    }

    public final void reload() {
        // Skips loading before onViewCreated has set the view model and while the activity is not
        // interactive.
        if (viewModel != null && ((NativeMainActivity) requireActivity()).isInteractive())
            viewModel.load();
    }
}
