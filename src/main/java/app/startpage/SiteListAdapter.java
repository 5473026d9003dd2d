/*
 * Backs two RecyclerViews with one class, chosen by mode: mode 0 lists the SiteListFragment's
 * sites, and any other mode lists ExploreFragment's items. getItemCount() reads the size of the
 * list that fragment owns. onCreateViewHolder() returns an empty FrameLayout holder.
 * onBindViewHolder() clears that holder and builds a new row view in it on every bind, so row
 * views are never reused between positions. Site rows come from SdkUtils with open and details
 * actions, while explore rows are built here with an icon, title, URL and a click listener.
 */
package app.startpage;

import app.auth.ResponseHandler;
import app.browser.ui.RequestQueue;
import app.data.AccountItem;
import app.data.Bookmark;
import app.data.Category;
import app.data.SiteEntry;
import app.login.LoginActionClickListener;

import explore.ExploreFragment;
import explore.FilterHolder;

import sdk.helper.SdkUtils;

import validation.AppUtils;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.ui.SiteIconView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SiteListAdapter extends RecyclerView.Adapter {
    /**
     * Decides which fragment type the casts in every method expect; the fragment passed in must
     * match it, or those casts throw ClassCastException.
     */
    public final int mode;
    public final Fragment fragment;

    public SiteListAdapter(int mode, Fragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        switch (this.mode) {
            case 0:
                // The count is read straight from the fragment's list, so the fragment must call
                // notifyDataSetChanged() after changing it, as SiteListFragment.bindState() does.
                return ((SiteListFragment) this.fragment).sites.size();
            default:
                return ((ExploreFragment) this.fragment).items.size();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Category category;
        switch (this.mode) {
            case 0:
                ContainerViewHolder containerViewHolder = (ContainerViewHolder) viewHolder;
                SiteListFragment siteListFragment = (SiteListFragment) this.fragment;
                SiteEntry siteEntry = (SiteEntry) siteListFragment.sites.get(i);
                ViewGroup viewGroup = containerViewHolder.container;
                // Clearing first stops a recycled holder from showing the previous position's row
                // next to the new one.
                viewGroup.removeAllViews();
                Context context = siteListFragment.requireContext();
                Bookmark findByUrl = siteListFragment.state.repository.findByUrl(siteEntry.url);
                Bookmark findByUrl2 = siteListFragment.state.repository.findByUrl(siteEntry.url);
                // An entry whose URL has no bookmark is treated as the WEB category, the same
                // default SiteListState.filterSites() uses.
                if (findByUrl2 == null) {
                    category = Category.WEB;
                } else {
                    category = findByUrl2.category;
                }
                // The two SiteActionRunnable instances carry the open action (mode 0) and the
                // details-dialog action (mode 1) into the row that SdkUtils builds.
                viewGroup.addView(SdkUtils.createSiteRow(context, siteEntry, findByUrl, category, siteListFragment.topSiteLoader, siteListFragment.iconLoader, new SiteActionRunnable(this, siteEntry, 0), new SiteActionRunnable(this, siteEntry, 1)));
                return;
            default:
                FilterHolder filterHolder = (FilterHolder) viewHolder;
                ExploreFragment exploreFragment = (ExploreFragment) this.fragment;
                AccountItem accountItem = (AccountItem) exploreFragment.items.get(i);
                ViewGroup viewGroup2 = filterHolder.container;
                viewGroup2.removeAllViews();
                Context context2 = exploreFragment.requireContext();
                LinearLayout linearLayout = new LinearLayout(context2);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout.setPadding(exploreFragment.dp(12.0f), exploreFragment.dp(10.0f), exploreFragment.dp(12.0f), exploreFragment.dp(10.0f));
                linearLayout.setMinimumHeight(exploreFragment.dp(72.0f));
                linearLayout.setBackground(AppUtils.roundedBackground(context2, R.color.card_background, 0.0f));
                SiteIconView siteIconView = new SiteIconView(context2, null);
                siteIconView.setTitle(accountItem.title);
                // The icon is hidden from accessibility services because the row's content
                // description, set below, already names the site.
                siteIconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                // The icon size resource is read in dp and converted to pixels for a square layout
                // slot.
                int dp = exploreFragment.dp(AppUtils.dimensionDp(context2, R.dimen.list_icon_size));
                linearLayout.addView(siteIconView, new LinearLayout.LayoutParams(dp, dp));
                RequestQueue requestQueue = exploreFragment.chipController;
                String str3 = accountItem.url;
                requestQueue.getClass();
                // The icon is requested through the explore fragment's queue, keyed by the item
                // URL, with a ResponseHandler bound to this icon view.
                requestQueue.enqueue(str3, new ResponseHandler(6, siteIconView));
                ViewGroup column = AppUtils.verticalLayout(context2);
                // Zero width with weight 1 gives the text column all the width left between the
                // icon and the trailing link icon.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                layoutParams.leftMargin = exploreFragment.dp(14.0f);
                layoutParams.rightMargin = exploreFragment.dp(12.0f);
                linearLayout.addView(column, layoutParams);
                String str4 = accountItem.title;
                TextView titleView = AppUtils.createTextView(context2, str4, 16.0f, R.color.text_title, true);
                // Title and URL are each held to one line and cut with an ellipsis at the end, so
                // long values do not make the row taller.
                titleView.setSingleLine();
                TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
                titleView.setEllipsize(truncateAt);
                column.addView(titleView);
                String str5 = accountItem.url;
                TextView urlView = AppUtils.createTextView(context2, str5, 12.0f, R.color.text_muted, false);
                urlView.setSingleLine();
                urlView.setEllipsize(truncateAt);
                column.addView(urlView);
                linearLayout.addView(AppUtils.createIcon(context2, R.drawable.ic_site_link, 18));
                // Screen readers announce the whole row as "title, url", e.g. "News, news.com".
                linearLayout.setContentDescription(str4 + ", " + str5);
                // A tap anywhere on the row goes to LoginActionClickListener with mode 6 and this
                // item.
                linearLayout.setOnClickListener(new LoginActionClickListener(this, 6, accountItem));
                viewGroup2.addView(linearLayout);
                return;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The holder type must match the mode, because onBindViewHolder() casts to it.
        switch (this.mode) {
            case 0:
                // viewType is ignored because each adapter mode has only one kind of row.
                return new ContainerViewHolder(new FrameLayout(viewGroup.getContext()));
            default:
                return new FilterHolder(new FrameLayout(viewGroup.getContext()));
        }
    }
}
