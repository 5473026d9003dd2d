/*
 * Shows explore sections as a row of filter chips above a message line and a vertical list, all
 * built in code. onViewCreated obtains ExploreViewModel and observes its state. loadData cancels
 * earlier work and starts two background requests whose results reach that state. render turns an
 * ExploreState into chips, the flat items list and a message. selectedFilter is shared by render,
 * addFilterChip and the saved instance state, and the empty string means every section.
 */
package explore;

import app.pelbenor.MultiCallback;
import app.pelbenor.PrimaryModelFactory;
import app.pelbenor.AppComponents;
import app.pelbenor.ViewClickDispatcher;

import app.auth.BackgroundTask2;
import app.auth.ExploreCache;
import app.auth.FlagCanceller;


import app.data.Section;

import app.login.LoginActionClickListener;

import app.startpage.SiteListAdapter;

import app.browser.ui.RequestQueue;

import validation.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ExploreFragment extends Fragment {
    public ExploreViewModel viewModel;
    public RecyclerView recyclerView;
    public HorizontalScrollView filterScroll;
    public LinearLayout filterRow;
    public TextView emptyView;
    public RequestQueue chipController;
    /**
     * Title of the one section to show. The empty string selects all sections, and render resets
     * it to empty when no section has that title.
     */
    public String selectedFilter = "";
    /**
     * Entries of the visible sections, refilled by each render before the list adapter is told the
     * data changed.
     */
    public final ArrayList items = new ArrayList();
    public ExploreState loadState;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The selected filter survives recreation through "explore.filter", which onSaveInstanceState writes.
        if (savedInstanceState != null) {
            this.selectedFilter = savedInstanceState.getString("explore.filter", "");
        }
        Context context = requireContext();
        LinearLayout layout = AppUtils.newLinearLayout(context);
        layout.setPadding(dp(16), dp(8), dp(16), 0);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        this.filterScroll = horizontalScrollView;
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout linearLayout = new LinearLayout(context);
        this.filterRow = linearLayout;
        this.filterScroll.addView(linearLayout);
        layout.addView(this.filterScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        TextView textView = AppUtils.newTextView(context, "", 13.0f, R.color.text_muted, false);
        this.emptyView = textView;
        textView.setPadding(0, dp(12), 0, dp(12));
        this.emptyView.setOnClickListener(new ViewClickDispatcher(6, this));
        layout.addView(this.emptyView);
        RecyclerView recyclerView = new RecyclerView(context, null);
        this.recyclerView = recyclerView;
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the layout is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        this.recyclerView.setAdapter(new SiteListAdapter(1, this));
        // Height 0 with weight 1 lets the list take whatever height the chip row and the message
        // leave.
        layout.addView(this.recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        return layout;
    }

    @Override
    public final void onDestroyView() {
        ExploreViewModel exploreViewModel = this.viewModel;
        // The view model and the chip controller stay null if onViewCreated never ran, hence the checks.
        if (exploreViewModel != null) {
            // cancelAll also bumps the view model's version, so FilterLoadTask drops results still
            // in flight instead of updating state.
            exploreViewModel.cancelAll();
        }
        RequestQueue requestQueue = this.chipController;
        if (requestQueue != null) {
            requestQueue.cancelAll();
        }
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads on every call. loadData returns early until onViewCreated has set the view model and the
        // activity is interactive.
        loadData();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putString("explore.filter", this.selectedFilter);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        AppComponents services = ((NativeMainActivity) requireActivity()).appContainer;
        // getClass throws NullPointerException if the activity has no container, so a missing one
        // fails here before the factory is built.
        services.getClass();
        // Scoped to this fragment, so the same view model, with its state and version counter,
        // outlives view recreation and configuration changes.
        this.viewModel = new ViewModelProvider(this, new PrimaryModelFactory(services, 2)).get(ExploreViewModel.class);
        this.chipController = new RequestQueue(((NativeMainActivity) requireActivity()).appContainer.siteIconStore);
        // The view lifecycle owner detaches the observer when the view is destroyed, and LiveData
        // hands the current state to the observer once the view starts.
        this.viewModel.state.observe(getViewLifecycleOwner(), new MultiCallback(3, this));
    }

    public final void render(ExploreState exploreState) {
        boolean filterFound;
        this.loadState = exploreState;
        this.chipController.cancelAll();
        this.items.clear();
        this.filterRow.removeAllViews();
        boolean showMessage = true;
        int visibility = 8;
        // With sections titled A and B, a filter of B keeps its value. A filter of C is no longer
        // among the titles, so it falls back to empty and every section shows.
        if (!this.selectedFilter.isEmpty()) {
            Iterator<Section> it = exploreState.data.items.iterator();
            filterFound = false;
            while (it.hasNext()) {
                if (it.next().title.equals(this.selectedFilter)) {
                    filterFound = true;
                }
            }
        } else {
            filterFound = true;
        }
        if (!filterFound) {
            this.selectedFilter = "";
        }
        List<Section> list = exploreState.data.items;
        // Chips appear only when there is at least one section. The All chip with the empty key
        // comes first, then one chip per section, keyed by title and labeled with its subtitle.
        if (!list.isEmpty()) {
            addFilterChip("", getString(R.string.explore_all));
            for (Section section : list) {
                addFilterChip(section.title, section.subtitle);
            }
        }
        // If section A holds 2 entries and B holds 3, an empty filter yields 5 items and filter B
        // yields 3, in section order.
        for (Section section2 : list) {
            if (this.selectedFilter.isEmpty() || this.selectedFilter.equals(section2.title)) {
                this.items.addAll(section2.entries);
            }
        }
        this.filterScroll.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        int messageRes = 0;
        // A message is chosen only for an empty list: loading while requests are pending, offline
        // when a refresh failed, and otherwise the plain empty text.
        if (this.items.isEmpty()) {
            if (exploreState.hasMore) {
                messageRes = R.string.list_loading;
            } else if (exploreState.isEmptyResult) {
                messageRes = R.string.list_offline;
            } else {
                messageRes = R.string.list_empty;
            }
        }
        TextView textView = this.emptyView;
        // Visibility starts at 8 (View.GONE) and becomes 0 (View.VISIBLE) only when a message was
        // picked. The old text stays in place while the view is hidden.
        if (messageRes == 0) {
            showMessage = false;
        }
        if (showMessage) {
            visibility = 0;
        }
        textView.setVisibility(visibility);
        if (messageRes != 0) {
            this.emptyView.setText(messageRes);
        }
        this.recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * A chip's color, background and selected flag depend on whether its key equals
     * selectedFilter, so the All chip (empty key) is highlighted while no filter is set. The click
     * listener gets the fragment and that key.
     */
    public final void addFilterChip(String key, String label) {
        boolean selected = this.selectedFilter.equals(key);
        TextView textView = AppUtils.newTextView(requireContext(), label, 13.0f, selected ? R.color.accent_text : R.color.text_muted, false);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(14), 0, dp(14), 0);
        textView.setSelected(this.selectedFilter.equals(key));
        textView.setBackground(AppUtils.newBackground(requireContext(), selected ? R.color.chip_selected : R.color.chip_background, 10.0f));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(36));
        layoutParams.rightMargin = dp(7);
        this.filterRow.addView(textView, layoutParams);
        textView.setOnClickListener(new LoginActionClickListener(this, 5, key));
    }

    public final void loadData() {
        if (this.viewModel == null || !((NativeMainActivity) requireActivity()).isInteractive()) {
            return;
        }
        ExploreViewModel exploreViewModel = this.viewModel;
        // cancelAll must come first: it drops the previous requests and bumps version, and both
        // callbacks carry the new value read next. With version 3 before the call, the new
        // requests carry 4, and a late result tagged 3 is ignored.
        exploreViewModel.cancelAll();
        long version = exploreViewModel.version;
        // pendingCount 2 matches the two requests below. Each FilterLoadTask lowers it, and the
        // state reports loading until it reaches 0.
        exploreViewModel.pendingCount = 2;
        // Clearing exhausted lets a kind 0 result replace the data again until a kind 1 result
        // lands.
        exploreViewModel.exhausted = false;
        MutableLiveData state = exploreViewModel.state;
        // Keeps the current payload on screen while marking it as loading and clearing the
        // failed-refresh flag.
        state.setValue(new ExploreState(((ExploreState) state.getValue()).data, true, false));
        ArrayList tasks = exploreViewModel.tasks;
        ExploreCache repository = exploreViewModel.repository;
        // two requests share the executor; each is tracked by a cancel flag
        ResultCallback loadCallback = new ResultCallback(exploreViewModel, version, 0);
        ExploreCache cache = repository;
        cache.getClass();
        AtomicBoolean loadCancelled = new AtomicBoolean();
        Executor executor = ExploreCache.executor;
        // The request with task code 9 reports through the kind 0 callback. Its flag is wrapped in
        // a FlagCanceller and stored in tasks, so the next cancelAll reaches it.
        executor.execute(new BackgroundTask2(cache, loadCancelled, loadCallback, 9));
        tasks.add(new FlagCanceller(9, loadCancelled));
        ResultCallback refreshCallback = new ResultCallback(exploreViewModel, version, 1);
        AtomicBoolean refreshCancelled = new AtomicBoolean();
        // The second request, code 8, reports through the kind 1 callback, whose results are
        // treated as a refresh.
        executor.execute(new BackgroundTask2(cache, refreshCancelled, refreshCallback, 8));
        tasks.add(new FlagCanceller(8, refreshCancelled));
    }

    public final int dp(float value) {
        return AppUtils.dpToPx(requireContext(), value);
    }
}
