/*
 * Shows one tab of the start page: a horizontal row of category filter chips, a status line and a
 * RecyclerView of sites backed by SiteListAdapter mode 0. onCreateView() builds the views.
 * onViewCreated() gets the SiteListViewModel, creates two request queues and observes the view
 * model's state, so every published SiteListState reaches bindState(), which rebuilds the site
 * list, the chips and the status text. The "content.key" argument picks the tab: "popular" lists
 * bookmarks filtered by the selected chip, and any other value is parsed as a category for
 * SiteListState.filterSites().
 */
package app.startpage;

import app.pelbenor.SecondaryModelFactory;
import app.pelbenor.ViewClickDispatcher;
import app.auth.DiskCache;
import app.browser.ui.RequestQueue;
import app.data.Bookmark;
import app.data.BookmarkStore;
import app.data.Category;
import app.login.LoginActionClickListener;

import sdk.helper.SdkUtils;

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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class SiteListFragment extends Fragment {
    /**
     * Null until onViewCreated() runs; refresh() checks for that, but onDestroyView() assumes it
     * is set.
     */
    public SiteListViewModel viewModel;
    /**
     * Request queue backed by the activity's site icon disk cache; the adapter passes it to each
     * row builder.
     */
    public RequestQueue topSiteLoader;
    /**
     * Request queue that loads through SiteBridge and therefore through the activity's content
     * store.
     */
    public RequestQueue iconLoader;
    public LinearLayout filterRow;
    public TextView emptyView;
    public RecyclerView recyclerView;
    public SiteListState state;
    public HorizontalScrollView filterScroll;
    /**
     * Key of the selected chip: a lowercase Category name, or empty for the "all" chip.
     */
    public String filter = "";
    /**
     * Entries currently shown; this fragment owns the list, SiteListAdapter reads it, and
     * bindState() replaces its contents.
     */
    public final ArrayList sites = new ArrayList();

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (bundle != null) {
            // Restores the chosen chip after recreation; the empty default selects the "all" chip.
            this.filter = bundle.getString("content.filter", "");
        }
        Context context = requireContext();
        LinearLayout root = AppUtils.verticalLayout(context);
        root.setPadding(dp(16.0f), dp(8.0f), dp(16.0f), 0);
        this.filterScroll = new HorizontalScrollView(context);
        this.filterScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout linearLayout = new LinearLayout(context);
        this.filterRow = linearLayout;
        this.filterScroll.addView(linearLayout);
        root.addView(this.filterScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44.0f)));
        TextView textView = AppUtils.createTextView(context, "", 13.0f, R.color.text_muted, false);
        this.emptyView = textView;
        textView.setPadding(0, dp(12.0f), 0, dp(12.0f));
        // Taps on the status line go to ViewClickDispatcher with mode 3.
        this.emptyView.setOnClickListener(new ViewClickDispatcher(3, this));
        root.addView(this.emptyView);
        this.recyclerView = new RecyclerView(context, null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView recyclerView2 = this.recyclerView;
        recyclerView2.setAdapter(new SiteListAdapter(0, this));
        // Height 0 with weight 1 gives the list all the vertical space left below the chips and
        // the status line.
        root.addView(this.recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        // Pending loads are cancelled, which also bumps the view model's version, and both request
        // queues are cleared before the views go away.
        this.viewModel.cancelPending();
        this.topSiteLoader.cancelAll();
        this.iconLoader.cancelAll();
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        // Reloads, with remote queries forced, every time onResume() runs.
        refresh();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onSaveInstanceState(Bundle bundle) {
        // Saved under the same key that onCreateView() reads back.
        bundle.putString("content.filter", this.filter);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Scoping the provider to this fragment keeps one SiteListViewModel per fragment across
        // configuration changes; the factory is given the activity's app container.
        ViewModelProvider appContainer = new ViewModelProvider(this, new SecondaryModelFactory(((NativeMainActivity) requireActivity()).appContainer, 2));
        this.viewModel = appContainer.get(SiteListViewModel.class);
        DiskCache siteIconStore = ((NativeMainActivity) requireActivity()).appContainer.siteIconStore;
        this.topSiteLoader = new RequestQueue(siteIconStore);
        SiteBridge siteBridge = new SiteBridge(this);
        this.iconLoader = new RequestQueue(siteBridge);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so
        // bindState() runs only while the views from onCreateView() exist.
        this.viewModel.stateLiveData.observe(getViewLifecycleOwner(), new SiteBridge(this));
    }

    public final void addFilterChip(String str, String str2) {
        // The chip whose key equals the current filter gets accent text and the selected
        // background; every other chip uses the muted colors.
        TextView textView = AppUtils.createTextView(requireContext(), str2, 13.0f, this.filter.equals(str) ? R.color.accent_text : R.color.text_muted, false);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(14.0f), 0, dp(14.0f), 0);
        textView.setBackground(AppUtils.roundedBackground(requireContext(), this.filter.equals(str) ? R.color.chip_selected : R.color.chip_background, 10.0f));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(36.0f));
        layoutParams.rightMargin = dp(7.0f);
        this.filterRow.addView(textView, layoutParams);
        // Clicks go to LoginActionClickListener with mode 2 and this chip's key.
        textView.setOnClickListener(new LoginActionClickListener(this, 2, str));
    }

    public final int dp(float f) {
        return AppUtils.dpToPx(requireContext(), f);
    }

    public final void refresh() {
        // Does nothing until onViewCreated() has created the view model, or while the activity is not
        // interactive.
        if (this.viewModel != null && ((NativeMainActivity) requireActivity()).isInteractive()) {
            this.viewModel.loadSites(true);
        }
    }

    public final void bindState(SiteListState siteListState) {
        this.state = siteListState;
        // Cancelling both queues drops icon requests for rows that are about to be rebuilt.
        this.topSiteLoader.cancelAll();
        this.iconLoader.cancelAll();
        ArrayList arrayList = this.sites;
        arrayList.clear();
        this.filterRow.removeAllViews();
        // Only the "popular" tab gets chips and bookmark-based rows; a missing key counts as
        // "web".
        boolean equals = requireArguments().getString("content.key", "web").equals("popular");
        BookmarkStore bookmarkStore = siteListState.repository;
        if (equals) {
            ArrayList arrayList2 = new ArrayList();
            // The empty key is the "all" chip, followed by one chip per Category keyed by
            // name().toLowerCase(Locale.ROOT), e.g. WEB becomes "web"; Locale.ROOT keeps keys
            // unaffected by the device's case rules.
            addFilterChip("", getString(R.string.explore_all));
            for (Category category : Category.values()) {
                addFilterChip(category.name().toLowerCase(Locale.ROOT), getString(SdkUtils.getTypeLabelRes(category)));
            }
            // An empty filter passes null as the category; otherwise the chip key is parsed back
            // into a Category, and the current time goes along with it.
            Iterator it = bookmarkStore.filterByCategory(this.filter.isEmpty() ? null : Category.parse(this.filter), System.currentTimeMillis()).iterator();
            while (it.hasNext()) {
                arrayList2.add(((Bookmark) it.next()).toHistoryItem().toSiteEntry());
            }
            arrayList.addAll(arrayList2);
        } else {
            arrayList.addAll(siteListState.filterSites(Category.parse(requireArguments().getString("content.key", "web"))));
        }
        // The chip row is hidden on tabs that added no chips.
        this.filterScroll.setVisibility(this.filterRow.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        // Status text shown above the list; 0 hides it.
        int i = R.string.list_loading;
        // Status priority is loading, failed, offline, stale store, then empty; e.g. a finished
        // load that failed shows list_failed even when sites are present.
        if (!siteListState.loading) {
            if (siteListState.failed) {
                i = R.string.list_failed;
            } else if (siteListState.offline) {
                i = R.string.list_offline;
            } else if (bookmarkStore.offline) {
                i = R.string.list_stale;
            } else if (arrayList.isEmpty()) {
                // An empty popular tab shows list_popular_off when the bookmark store's enabled
                // flag is off; every other empty case shows list_empty.
                if (!requireArguments().getString("content.key", "web").equals("popular") || bookmarkStore.enabled) {
                    i = R.string.list_empty;
                } else {
                    i = R.string.list_popular_off;
                }
            } else {
                i = 0;
            }
        }
        this.emptyView.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
        if (i != 0) {
            this.emptyView.setText(i);
        }
        // The adapter reads sites directly, so a full data-set change must be signalled after the
        // list is replaced.
        this.recyclerView.getAdapter().notifyDataSetChanged();
    }
}
