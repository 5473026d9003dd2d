/*
 * Builds the home today screen in code: a gateway status bar, two rows of site tiles each followed
 * by an action text, and a daily recommendations section with category chips above a bookmark
 * list. onCreateView creates the views and keeps in fields the ones updated later. onViewCreated
 * then gets TodayViewModel and SiteListViewModel, creates six RequestQueue loaders and registers
 * HomeDataObserver instances on view-lifecycle LiveData. onResume calls dispatchPending, which
 * starts loads not already running, re-renders the list and drains due loader queues, while
 * onPause cancels view-model work. renderItems rebuilds rows only when items, category or offline
 * mode changed, and onDestroyView cancels loaders and clears that cached render state.
 */
package app.search;

import app.auth.RemoveMatchPredicate;
import app.auth.ResponseHandler;
import app.browser.ui.RequestQueue;
import app.data.AccountItem;
import app.data.Category;
import app.data.Bookmark;
import app.login.LoginActionClickListener;
import app.startpage.SiteListState;
import app.startpage.SiteListViewModel;
import app.tasks.TaskRunnable;
import app.ui.tile.SiteTileView;
import app.pelbenor.PrimaryModelFactory;
import app.pelbenor.SecondaryModelFactory;
import sdk.helper.SdkUtils;
import validation.AppUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelbenor.app.nativeapp.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

/**
 * Horizontal scrollable category chip bar and vertical recommendation list.
 */
public final class TodayFragment extends Fragment {

    /**
     * Assigned in onViewCreated, so it is null before the first view exists; onPause and
     * onDestroyView check for that.
     */
    public SiteListViewModel sourceViewModel;
    /**
     * Supplies the recommendation items and the two offline flags; while it is null, renderItems
     * draws nothing.
     */
    public SiteListState sessionState;

    public LinearLayout primaryRow;
    public TextView primaryAction;
    public LinearLayout expandedContainer;
    public LinearLayout secondaryRow;
    public TextView secondaryAction;
    public LinearLayout contentSection;
    public HorizontalScrollView categoryScroll;
    public LinearLayout categoryRow;
    public LinearLayout itemContainer;

    public TodayViewModel viewModel;

    /**
     * Icon loaders for the two tile rows; addSiteTile picks one by comparing the target row with
     * secondaryRow.
     */
    public RequestQueue primaryIconLoader;
    public RequestQueue secondaryIconLoader;
    /**
     * tileLoader3 and tileLoader4 are passed to every recommendation row and cancelled on each
     * rebuild; tileLoader2 and tileLoader4 wrap HomeDataObserver instances instead of the icon
     * store.
     */
    public RequestQueue tileLoader1;
    public RequestQueue tileLoader2;
    public RequestQueue tileLoader3;
    public RequestQueue tileLoader4;
    public FeedState lastState;
    public ArrayList lastItems;
    /**
     * Items last drawn by renderItems; together with shownCategory and shownMode, it lets a call
     * with unchanged input return without touching any view.
     */
    public ArrayList shownItems;
    /**
     * The chosen category chip, where null means All; renderItems drops it when no current item
     * carries that category.
     */
    public Category selectedCategory;
    public Category shownCategory;
    /**
     * -1 matches none of the modes 0 to 2 that renderItems computes, so the first render after
     * creation or after onDestroyView always rebuilds.
     */
    public int shownMode = -1;
    /**
     * The whole screen is one ScrollView around a vertical root built without XML, and only views
     * that later code updates are stored in fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = requireContext();

        ScrollView scrollView = new ScrollView(ctx);
        // fillViewport stretches the root to at least the viewport height even when the content is
        // short.
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);

        LinearLayout root = AppUtils.verticalLayout(ctx);
        root.setPadding(getResources().getDimensionPixelSize(R.dimen.page_padding_horizontal), dp(10), getResources().getDimensionPixelSize(R.dimen.page_padding_horizontal), dp(28));
        scrollView.addView(root);

        LinearLayout gatewayBar = new LinearLayout(ctx);
        gatewayBar.setGravity(Gravity.CENTER_VERTICAL);
        android.graphics.drawable.GradientDrawable gwBg = AppUtils.roundedBackground(ctx, R.color.surface, 12f);
        gwBg.setStroke(dp(0.5f), ctx.getColor(R.color.outline));
        gatewayBar.setBackground(gwBg);
        root.addView(gatewayBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.home_status_bar_height)));

        View gwIcon = AppUtils.iconView(ctx, R.drawable.ic_shield, 24);
        LinearLayout.LayoutParams gwIconP = new LinearLayout.LayoutParams(dp(24), dp(24));
        gwIconP.setMargins(dp(12), 0, dp(12), 0);
        gatewayBar.addView(gwIcon, gwIconP);

        TextView gwText = AppUtils.textView(ctx, getString(R.string.gateway_wait_mode), 16, R.color.muted, false);
        gwText.setGravity(Gravity.CENTER_VERTICAL);
        gwText.setSingleLine();
        gwText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the text all the space between the icon and the 44dp button;
        // a single line with an end ellipsis keeps a long status from wrapping.
        gatewayBar.addView(gwText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        gwText.setOnClickListener(new ActionClickListener(this, 6));

        gwIcon.setOnClickListener(new ActionClickListener(this, 7));

        ImageButton cleanupBtn = new ImageButton(ctx);
        cleanupBtn.setImageResource(R.drawable.ic_more_vert);
        cleanupBtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        cleanupBtn.setContentDescription(getString(R.string.gateway_cleanup));
        cleanupBtn.setOnClickListener(new ActionClickListener(this, 0));
        gatewayBar.addView(cleanupBtn, new LinearLayout.LayoutParams(dp(44), ViewGroup.LayoutParams.MATCH_PARENT));

        addSpacer(root, 12);

        root.addView(AppUtils.sectionHeader(ctx, getString(R.string.home_primary_actions_title), getString(R.string.category_all), new ActivityRunnable(this, 0)));
        primaryRow = new LinearLayout(ctx);
        primaryRow.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(primaryRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(72)));

        primaryAction = createButtonText();
        root.addView(primaryAction);
        primaryAction.setOnClickListener(new ActionClickListener(this, 1));

        expandedContainer = new LinearLayout(ctx);
        expandedContainer.setVisibility(android.view.View.GONE);
        // Width -1 is MATCH_PARENT and the height is a fixed compact-row dimension, which takes
        // space only once the container stops being GONE.
        android.widget.LinearLayout.LayoutParams expandedParams = new android.widget.LinearLayout.LayoutParams(
                -1,
                getResources().getDimensionPixelSize(R.dimen.session_row_compact_height)
        );
        expandedParams.topMargin = dp(6);
        root.addView(expandedContainer, expandedParams);

        addSpacer(root, 14);
        root.addView(AppUtils.sectionHeader(ctx, getString(R.string.home_secondary_actions_title), getString(R.string.category_all), new ActivityRunnable(this, 1)));

        secondaryRow = new LinearLayout(ctx);
        root.addView(secondaryRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(72)));

        secondaryAction = createButtonText();
        secondaryAction.setOnClickListener(new ActionClickListener(this, 2));
        root.addView(secondaryAction);

        contentSection = AppUtils.verticalLayout(ctx);
        // Stays GONE until renderItems finds at least one item, and is hidden again whenever the
        // list becomes empty.
        contentSection.setVisibility(View.GONE);
        root.addView(contentSection, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addSpacer(contentSection, 12);
        contentSection.addView(AppUtils.sectionHeader(ctx, getString(R.string.home_daily_recommendations_title), null, null));

        categoryScroll = new HorizontalScrollView(ctx);
        categoryScroll.setHorizontalScrollBarEnabled(false);
        // renderItems shows the chip strip whenever it draws a non-empty list.
        categoryScroll.setVisibility(View.GONE);
        categoryRow = new LinearLayout(ctx);
        categoryScroll.addView(categoryRow);
        contentSection.addView(categoryScroll);

        addSpacer(contentSection, 10);
        itemContainer = AppUtils.verticalLayout(ctx);
        itemContainer.setBackground(AppUtils.roundedBackground(ctx, R.color.surface, 12f));
        // Clipping to the outline makes rows and dividers follow the rounded corners of the
        // background.
        itemContainer.setClipToOutline(true);
        contentSection.addView(itemContainer);

        return scrollView;
    }

    /**
     * Pending icon requests and site loads are cancelled, and the cached render state is cleared
     * because it describes rows of the view being destroyed.
     */
    @Override
    public void onDestroyView() {
        if (primaryIconLoader != null) {
            primaryIconLoader.cancelAll();
        }
        if (secondaryIconLoader != null) {
            secondaryIconLoader.cancelAll();
        }
        lastState = null;
        lastItems = null;
        shownItems = null;
        shownMode = -1;
        if (sourceViewModel != null) {
            sourceViewModel.cancelPending();
        }
        // The loaders are created in onViewCreated, so any of them is still null if it never ran.
        for (RequestQueue loader : new RequestQueue[]{tileLoader1, tileLoader2, tileLoader3, tileLoader4}) {
            if (loader != null) {
                loader.cancelAll();
            }
        }
        // Only the two tile rows are nulled here; the other view fields keep their old views until
        // the next onCreateView replaces them.
        primaryRow = null;
        secondaryRow = null;
        super.onDestroyView();
    }

    /**
     * Both models come from a ViewModelProvider keyed to the fragment rather than its view, so the
     * same instances return after the view is recreated; only the loaders and observers are new
     * each time.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PrimaryModelFactory factory = new PrimaryModelFactory(((NativeMainActivity) requireActivity()).appContainer, 3);
        viewModel = new ViewModelProvider(this, factory).get(TodayViewModel.class);
        primaryIconLoader = new RequestQueue(((NativeMainActivity) requireActivity()).appContainer.siteIconStore);
        secondaryIconLoader = new RequestQueue(((NativeMainActivity) requireActivity()).appContainer.siteIconStore);
        // Observing with the view lifecycle owner stops delivery when the view is destroyed, so a
        // recreated view registers fresh observers without duplicates.
        viewModel.stateLive.observe(getViewLifecycleOwner(), new HomeDataObserver(this, 0));
        tileLoader1 = new RequestQueue(((NativeMainActivity) requireActivity()).appContainer.siteIconStore);
        tileLoader2 = new RequestQueue(new HomeDataObserver(this, 1));
        tileLoader3 = new RequestQueue(((NativeMainActivity) requireActivity()).appContainer.siteIconStore);
        tileLoader4 = new RequestQueue(new HomeDataObserver(this, 2));

        SecondaryModelFactory factoryObj = new SecondaryModelFactory(((NativeMainActivity) requireActivity()).appContainer, 2);
        sourceViewModel = new ViewModelProvider(this, factoryObj).get(SiteListViewModel.class);
        sourceViewModel.stateLiveData.observe(getViewLifecycleOwner(), new HomeDataObserver(this, 3));
    }

    /**
     * cancelAll advances epoch and requestId, so results still arriving for the paused screen
     * carry outdated ids; deliverResults, for one, drops them.
     */
    @Override
    public void onPause() {
        if (viewModel != null) {
            viewModel.cancelAll();
        }
        if (sourceViewModel != null) {
            sourceViewModel.cancelPending();
        }
        super.onPause();
    }

    /**
     * onPause's cancelAll sets loading to false, so a resume while the activity is interactive
     * always starts a new refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        dispatchPending();
    }

    /**
     * Does nothing before onViewCreated, while viewModel is still null, or while the activity
     * reports that it is not interactive.
     */
    public void dispatchPending() {
        if (viewModel != null && ((NativeMainActivity) requireActivity()).isInteractive()) {
            // Each load starts only when not already in progress, so repeated resumes don't stack
            // requests.
            if (!viewModel.loading) {
                viewModel.refresh();
            }
            // sourceViewModel is assigned in onViewCreated together with viewModel, so the viewModel check
            // covers it.
            if (!sourceViewModel.loadingActive) {
                sourceViewModel.loadSites(false);
            }
            // renderItems compares against the cached shown state, so this call is cheap when
            // nothing changed.
            renderItems();
            // Run the queued tasks of every loader whose delay has passed.
            for (RequestQueue loader : new RequestQueue[]{primaryIconLoader, secondaryIconLoader, tileLoader1, tileLoader2, tileLoader3, tileLoader4}) {
                ArrayList pending = loader.queue;
                // retryAt is compared against elapsedRealtime, a clock that wall-clock changes do
                // not move.
                if (!pending.isEmpty() && SystemClock.elapsedRealtime() >= loader.retryAt) {
                    // The queue is copied and cleared before running, so a task that adds to it
                    // during the loop causes no ConcurrentModificationException, and its entry
                    // waits for a later pass.
                    ArrayList queued = new ArrayList(pending);
                    pending.clear();
                    for (Object task : queued) {
                        ((Runnable) task).run();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds chips and rows from sessionState's current items only when something visible
     * changed, cancelling icon loads for the old rows first.
     */
    public void renderItems() {
        if (sessionState == null) {
            return;
        }
        ArrayList items = sessionState.repository.filterByCategory(null, System.currentTimeMillis());
        // If no item satisfies the predicate, the selection is dropped before the change check
        // below.
        if (selectedCategory != null && items.stream().noneMatch(new RemoveMatchPredicate(1, this))) {
            selectedCategory = null;
        }
        // Mode 0 covers an empty list or both sources online. Otherwise sessionState.offline is
        // checked first and gives 2, and an offline repository alone gives 1. Example: three items
        // with sessionState.offline false and repository.offline true give mode 1.
        int mode = items.isEmpty() ? 0 : (sessionState.offline ? 2 : (sessionState.repository.offline ? 1 : 0));
        // List.equals compares elements in order, and categories compare by identity, which is
        // exact for enum constants.
        if (items.equals(shownItems) && selectedCategory == shownCategory && mode == shownMode) {
            return;
        }
        shownItems = new ArrayList(items);
        shownCategory = selectedCategory;
        shownMode = mode;
        // Icon requests for the old rows are cancelled before those rows are removed.
        tileLoader3.cancelAll();
        tileLoader4.cancelAll();
        itemContainer.removeAllViews();
        categoryRow.removeAllViews();
        contentSection.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);

        // shownItems already holds the empty list, so an empty list on the next call returns early
        // at the check above.
        if (items.isEmpty()) {
            selectedCategory = null;
            return;
        }

        // EnumSet works because Category is an enum; every item must be a Bookmark, or the cast
        // throws.
        Set<Category> available = EnumSet.noneOf(Category.class);
        for (Object item : items) {
            available.add(((Bookmark) item).category);
        }
        // A selection kept so far is still cleared when no item's category equals it, so the chips
        // and the filter below agree.
        if (selectedCategory != null && !available.contains(selectedCategory)) {
            selectedCategory = null;
        }

        categoryScroll.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        if (!items.isEmpty()) {
            // Fixed chip order: an All chip for null first, then the five categories, each only if
            // some item carries it. Example: items in NEWS and GAME give All, GAME, NEWS.
            Category[] cats = {null, Category.TOOL, Category.GAME, Category.NEWS, Category.DRAMA, Category.SHORT};
            for (Category cat : cats) {
                if (cat != null && !available.contains(cat)) {
                    continue;
                }
                // Comparing with == also marks the All chip as selected when selectedCategory is
                // null.
                boolean selected = cat == selectedCategory;
                String label = getString(cat == null ? R.string.category_all : SdkUtils.categoryLabel(cat));
                TextView chip = AppUtils.textView(requireContext(), label, 12, selected ? R.color.onPrimary : R.color.muted, false);
                chip.setGravity(Gravity.CENTER);
                chip.setSelected(selected);
                chip.setBackground(AppUtils.roundedBackground(requireContext(), selected ? R.color.primary : R.color.ghost, 10f));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(52), dp(36));
                // Only chips after the first get the 7dp left margin, so the strip starts flush.
                if (categoryRow.getChildCount() > 0) {
                    params.leftMargin = dp(7);
                }
                categoryRow.addView(chip, params);
                chip.setOnClickListener(new LoginActionClickListener(this, 9, cat));
            }
        }

        // With no selection every bookmark passes; otherwise only those whose category equals the
        // selection pass, in their original order.
        ArrayList filtered = new ArrayList();
        for (Object item : items) {
            Bookmark bookmark = (Bookmark) item;
            if (selectedCategory == null || bookmark.category == selectedCategory) {
                filtered.add(bookmark);
            }
        }

        // The status line goes above a non-empty list when either source is offline.
        // sessionState.offline takes precedence and picks the cached-offline text, matching mode
        // 2; otherwise the stale text is used, matching mode 1.
        if (!filtered.isEmpty() && (sessionState.offline || sessionState.repository.offline)) {
            TextView stateView = createButtonText();
            stateView.setPadding(dp(12), dp(8), dp(12), dp(8));
            stateView.setText(sessionState.offline ? R.string.home_cached_offline_summary : R.string.home_stale_summary);
            stateView.setOnClickListener(new ActionClickListener(this, 5));
            itemContainer.addView(stateView);
        }

        for (int i = 0; i < filtered.size(); i++) {
            Bookmark bookmark = (Bookmark) filtered.get(i);
            // Dividers sit only between rows, so n rows get n - 1 half-dp dividers.
            if (i > 0) {
                View divider = new View(requireContext());
                divider.setBackgroundColor(requireContext().getColor(R.color.outline));
                itemContainer.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(0.5f)));
            }
            // Each row receives tileLoader3 and tileLoader4, the same loaders that renderItems
            // cancels before every rebuild.
            itemContainer.addView(
                    SdkUtils.recommendationRow(requireContext(), bookmark.toHistoryItem().toSiteEntry(), bookmark, bookmark.category, tileLoader3, tileLoader4, new TaskRunnable(this, 7, bookmark), null));
        }
    }

    /**
     * Adds one weighted tile for an account item to the given row and queues its icon load under
     * the URL's host. For a pinned item, it also overlays a badge and extends the content
     * description.
     */
    public void addSiteTile(LinearLayout row, AccountItem item, boolean compactMode) {
        SiteTileView tile = new SiteTileView(requireContext(), item.getTitle(), compactMode);
        tile.setOnClickListener(new LoginActionClickListener(this, 8, item));

        RequestQueue loader = row == secondaryRow ? secondaryIconLoader : primaryIconLoader;
        // Uri.getHost returns null for a URL without an authority, and that null is then queued as
        // the key.
        loader.enqueue(android.net.Uri.parse(item.url).getHost(), new ResponseHandler(6, tile.icon));

        if (item.pinned) {
            String label = getString(R.string.dynamic_favorite);
            TextView badge = AppUtils.textView(tile.getContext(), label, 8, R.color.muted, false);
            badge.setPadding(2, 0, 2, 0);
            badge.setBackground(AppUtils.roundedBackground(tile.getContext(), R.color.surface, 2));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            tile.frame.addView(badge, lp);
            tile.setContentDescription(tile.getContentDescription() + ", " + label);
        }
        addWeightedView(row, tile);
    }

    /**
     * Width 0 with weight 1 gives every tile in a row an equal share of its width.
     */
    public static void addWeightedView(LinearLayout row, View tile) {
        row.addView(tile, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * Inserts a gap of the given dp height; only the height matters in the vertical layouts this
     * is used with.
     */
    public void addSpacer(LinearLayout root, int space) {
        root.addView(new View(requireContext()), new LinearLayout.LayoutParams(1, dp(space)));
    }

    /**
     * Empty, muted, size-12 text at least 36dp tall, used for both action texts and the offline
     * status line.
     */
    public TextView createButtonText() {
        TextView button = AppUtils.textView(requireContext(), "", 12, R.color.muted, false);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setMinHeight(dp(36));
        return button;
    }

    /**
     * requireContext throws if the fragment is detached, so this only works while the fragment is
     * attached.
     */
    public int dp(float dp) {
        return AppUtils.dpToPx(requireContext(), dp);
    }

}
