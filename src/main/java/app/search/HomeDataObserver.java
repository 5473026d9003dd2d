/*
 * Turns observed updates into home-screen views and writes the result straight into
 * TodayFragment's rows, icon loaders and cached states. The FeedState branch compares the new
 * state with fragment.lastState and rebuilds the primary and secondary rows only when their lists
 * differ. It then refreshes the action labels and visibility on every update and stores the state
 * last. The SiteListState branch builds a flat snapshot of categories, entries and bookmarks and
 * rebuilds the category cards only when that snapshot differs from lastItems. Both of its paths
 * end with renderItems. Pending icon requests are cancelled before the views they target are
 * removed.
 */
package app.search;

import app.pelbenor.ViewClickDispatcher;
import app.auth.ResponseHandler;
import app.browser.ui.RequestQueue;
import app.data.AccountItem;
import app.data.Bookmark;
import app.data.BookmarkStore;
import app.data.Category;
import app.data.ContentLoader;
import app.data.SiteEntry;
import app.startpage.SiteListState;
import app.tasks.TaskRunnable;
import callbacks2.Cancellable;
import camera.ResultCallback;

import validation.AppUtils;
import sdk.helper.SdkUtils;
import app.ui.tile.SiteTileView;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.Observer;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;
import com.pelbenor.app.nativeapp.ui.SiteIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * TodayFragment uses this class for two jobs. Type 0 renders a FeedState into the primary and
 * secondary rows; other types render a SiteListState into category cards. load ignores type, since
 * both branches call the same contentStore.
 */
public final class HomeDataObserver implements Observer, ContentLoader {
   /**
    * Picks the branch in onChanged; load returns the same call for every value.
    */
   public final int type;
   /**
    * Views, loaders and cached state written here live on this fragment. requireContext and
    * requireActivity throw if a callback arrives after it is detached.
    */
   public final TodayFragment fragment;

   public HomeDataObserver(TodayFragment fragment, int type) {
      this.type = type;
      this.fragment = fragment;
   }

   @Override
   public Cancellable load(String key, ResultCallback callback) {
      switch(this.type) {
      case 1:
         // Hands the key and callback to the activity's contentStore and returns its Cancellable,
         // so the caller can abort the fetch.
         return ((NativeMainActivity)this.fragment.requireActivity()).appContainer.contentStore.fetchAsync(key, callback);
      default:
         return ((NativeMainActivity)this.fragment.requireActivity()).appContainer.contentStore.fetchAsync(key, callback);
      }
   }

   @Override
   public void onChanged(Object value) {
      switch(this.type) {
      case 0: {
         FeedState state = (FeedState)value;
         TodayFragment today = this.fragment;
         FeedState last = today.lastState;
         // The primary row is rebuilt on the first update, or when primaryItems or pendingItems
         // differ by equals. Otherwise the existing tiles and their icon requests are kept.
         if(last == null || !last.primaryItems.equals(state.primaryItems) || !today.lastState.pendingItems.equals(state.pendingItems)) {
            // Pending icon requests are cancelled first, so late responses do not land on icon
            // views that are about to be removed.
            today.primaryIconLoader.cancelAll();
            today.primaryRow.removeAllViews();
            // The history tile is always the first child of the primary row; its click uses
            // ActionClickListener code 3.
            SiteTileView historyTile = new SiteTileView(today.requireContext(), today.getString(R.string.home_history), true);
            historyTile.setId(R.id.history_action);
            historyTile.setOnClickListener(new ActionClickListener(today, 3));
            TodayFragment.addWeightedView(today.primaryRow, historyTile);
            List pending = state.pendingItems;
            List primary = state.primaryItems;
            List shown = AppUtils.take(4, pending);
            int size = shown.size();
            String[] titles = new String[size];

            for(int i = 0; i < size; ++i) {
               titles[i] = AccountItem.fromEntry((SiteEntry)shown.get(i)).displayTitle();
            }

            // count caps the preview grid at four icons, and views gets one slot per shown icon.
            int count = Math.min(4, size);
            SiteIconView icon = historyTile.icon;
            SiteIconView[] views;
            // With no pending entries, the tile shows the plain history drawable instead of a
            // grid, and views is empty.
            if(count == 0) {
               icon.letterView.setText("");
               icon.imageView.setImageResource(R.drawable.ic_history);
               icon.showImage = true;
               icon.updateState();
               views = new SiteIconView[0];
            } else {
               // Clears the tile's own letter, so only the nested grid is visible.
               icon.setTitle("");
               int iconSize = historyTile.getResources().getDimensionPixelSize(R.dimen.home_icon_size);
               int gap = historyTile.getResources().getDimensionPixelSize(R.dimen.home_tile_gap);
               // The grid square fits two icons and one gap per side; for example, a 40px icon and
               // an 8px gap give an 88px square.
               int gridSize = iconSize * 2 + gap;
               ViewGroup grid = new FrameLayout(historyTile.getContext());
               icon.addView(grid, new FrameLayout.LayoutParams(gridSize, gridSize, Gravity.CENTER));
               views = new SiteIconView[count];

               // Lay the icons out as a 2x2 grid
               for(int i = 0; i < count; ++i) {
                  views[i] = new SiteIconView(historyTile.getContext(), null);
                  views[i].setRound(true);
                  views[i].setNeutral(R.color.card_background);
                  views[i].setTitle(titles[i]);
                  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
                  // Index i maps to column i % 2 and row i / 2, each offset by iconSize + gap.
                  // With 40 and 8, i = 3 sits at left 48, top 48.
                  int column = i % 2;
                  int step = iconSize + gap;
                  params.leftMargin = column * step;
                  params.topMargin = i / 2 * step;
                  grid.addView(views[i], params);
               }
            }

            for(int i = 0; i < shown.size(); ++i) {
               RequestQueue loader = today.primaryIconLoader;
               SiteIconView iconView = views[i];
               String domain = ((SiteEntry)shown.get(i)).host;
               // Each preview icon is queued by its entry's host on the primary loader, so the
               // cancelAll above drops it on the next rebuild.
               loader.enqueue(domain, new ResponseHandler(6, iconView));
            }

            // At most three primary sites follow the history tile, which leaves the fifth slot for
            // the trailing tile.
            for(int i = 0; i < Math.min(Math.max(0, primary.size()), 3); ++i) {
               today.addSiteTile(today.primaryRow, (AccountItem)primary.get(i), true);
            }

            // full is true once there are four or more primary items (4 + 1 >= 5). The trailing
            // tile then gets the all-sites label and icon, and PinDialogClickListener opens the
            // sites list. Below that, the tile offers to add a site.
            boolean full = primary.size() + 1 >= 5;
            SiteTileView moreTile = new SiteTileView(today.requireContext(), today.getString(full ? R.string.home_all_sites : R.string.add_site), true);
            int imageRes = full ? R.drawable.ic_more_sites : R.drawable.ic_add_site;
            SiteIconView moreIcon = moreTile.icon;
            moreIcon.letterView.setText("");
            moreIcon.imageView.setImageResource(imageRes);
            moreIcon.showImage = true;
            moreIcon.updateState();
            moreTile.setOnClickListener(new PinDialogClickListener(today, full, 0));
            TodayFragment.addWeightedView(today.primaryRow, moreTile);

            // Blank views pad the row to five children. For example, the history tile, two sites
            // and the trailing tile make four children, so one spacer is added.
            while(today.primaryRow.getChildCount() < 5) {
               TodayFragment.addWeightedView(today.primaryRow, new View(today.requireContext()));
            }
         }

         TextView primaryAction = today.primaryAction;
         int phase = state.phase;
         int sourceKind = state.sourceKind;
         List filtered = state.filteredItems;
         // The action label and visibility run on every update, even when the rows were not
         // rebuilt, because phase can change while the lists stay equal.
         primaryAction.setText(phase == 3 ? R.string.home_retry_loading : R.string.home_more);
         // The primary action is shown while phase is 3 or when there are no primary items, and is
         // hidden otherwise.
         today.primaryAction.setVisibility(state.phase != 3 && !state.primaryItems.isEmpty() ? View.GONE : View.VISIBLE);
         FeedState previous = today.lastState;
         // The secondary row has its own check, on filteredItems only. lastState still holds the
         // previous state here, because it is overwritten only at the end.
         if(previous == null || !previous.filteredItems.equals(filtered)) {
            today.secondaryIconLoader.cancelAll();
            today.secondaryRow.removeAllViews();

            // Shows up to four sites; the fifth slot becomes either the all-sites tile or a
            // spacer.
            for(int i = 0; i < Math.min(4, filtered.size()); ++i) {
               today.addSiteTile(today.secondaryRow, (AccountItem)filtered.get(i), false);
            }

            // Five or more filtered items put an all-sites tile (ActionClickListener code 4) in
            // the fifth slot. With exactly four, a spacer fills that slot.
            if(filtered.size() >= 5) {
               SiteTileView moreTile = new SiteTileView(today.requireContext(), today.getString(R.string.home_all_sites), false);
               SiteIconView moreIcon = moreTile.icon;
               moreIcon.letterView.setText("");
               moreIcon.imageView.setImageResource(R.drawable.ic_more_sites);
               moreIcon.showImage = true;
               moreIcon.updateState();
               moreTile.setOnClickListener(new ActionClickListener(today, 4));
               TodayFragment.addWeightedView(today.secondaryRow, moreTile);
            }

            while(today.secondaryRow.getChildCount() < 5) {
               TodayFragment.addWeightedView(today.secondaryRow, new View(today.requireContext()));
            }
         }

         // The row hides when nothing passed the filter, but its children are kept, so an equal
         // empty list later skips the rebuild.
         today.secondaryRow.setVisibility(filtered.isEmpty() ? View.GONE : View.VISIBLE);
         // The secondary action shows when the list is empty or sourceKind is 3. Its label is
         // retry for 3, refresh for 1 and load-again for anything else.
         today.secondaryAction.setVisibility(!filtered.isEmpty() && sourceKind != 3 ? View.GONE : View.VISIBLE);
         today.secondaryAction.setText(sourceKind == 3 ? R.string.home_retry : sourceKind == 1 ? R.string.home_refresh : R.string.home_load_again);
         // Stored last, so every comparison above reads the previous state.
         today.lastState = state;
         return;
      }
      default: {
         SiteListState state = (SiteListState)value;
         TodayFragment today = this.fragment;
         SiteListState previous = today.sessionState;
         // The state counts as unchanged only with the same repository instance (a reference
         // check), equal sites and the same offline flag. In that case only renderItems runs.
         boolean unchanged = previous != null && previous.repository == state.repository && previous.sites.equals(state.sites)
               && today.sessionState.offline == state.offline;
         // Stored before any rendering, so renderItems and the next comparison see the new state.
         today.sessionState = state;
         if(unchanged) {
            today.renderItems();
         } else {
            // Snapshot of what the cards show, used to skip rebuilding when nothing changed
            ArrayList items = new ArrayList<>();
            // Cards follow the fixed order GAME, DRAMA, NEWS; no other category gets a card.
            Category[] categories = new Category[]{Category.GAME, Category.DRAMA, Category.NEWS};

            for(int i = 0; i < 3; ++i) {
               Category category = categories[i];
               // Categories whose filter returns nothing add nothing to the snapshot.
               ArrayList entries = state.filterSites(category);
               if(!entries.isEmpty()) {
                  items.add(category);
                  for(SiteEntry entry : (List<SiteEntry>)entries.subList(0,
                        Math.min(category == Category.GAME ? 3 : category == Category.DRAMA ? 2 : 1, entries.size()))) {
                     items.add(entry);
                     items.add(state.repository.findByUrl(entry.url));
                  }
               }
            }

            // Cards are rebuilt only when this snapshot differs from lastItems. Pending icon
            // requests are cancelled along with the removed cards.
            if(!items.equals(today.lastItems)) {
               today.lastItems = items;
               // Both loaders are handed to every card's icon views, so both are cleared before
               // the old cards go.
               today.tileLoader1.cancelAll();
               today.tileLoader2.cancelAll();
               today.expandedContainer.removeAllViews();
               Category[] cardCategories = new Category[]{Category.GAME, Category.DRAMA, Category.NEWS};

               for(int i = 0; i < 3; ++i) {
                  Category category = cardCategories[i];
                  // A card is built only for a category with at least one site, and filterSites is
                  // queried again rather than reusing the snapshot's sublists.
                  if(!state.filterSites(category).isEmpty()) {
                     Context context = today.requireContext();
                     RequestQueue tileLoader1 = today.tileLoader1;
                     RequestQueue tileLoader2 = today.tileLoader2;
                     TaskRunnable task = new TaskRunnable(today, 6, category);
                     ArrayList entries = state.filterSites(category);
                     BookmarkStore repository = state.repository;
                     // The first entry's bookmark, if one is found, supplies the label. For NEWS
                     // it also supplies the source and summary lines.
                     Bookmark bookmark = entries.isEmpty() ? null : repository.findByUrl(((SiteEntry)entries.get(0)).url);
                     LinearLayout card = AppUtils.verticalLayout(context);
                     card.setPadding(AppUtils.dpToPx(context, 10.0F), AppUtils.dpToPx(context, 8.0F),
                           AppUtils.dpToPx(context, 8.0F), AppUtils.dpToPx(context, 8.0F));
                     card.setBackground(AppUtils.roundedBackground(context, R.color.card_background, 9.0F));
                     LinearLayout header = new LinearLayout(context);
                     header.setGravity(Gravity.CENTER_VERTICAL);
                     card.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 24.0F)));
                     String label;
                     // The label is the category name when there are no entries. Otherwise it is
                     // the first entry's bookmark title, or that entry's display title when no
                     // bookmark is found.
                     if(entries.isEmpty()) {
                        label = context.getString(SdkUtils.getTypeLabelRes(category));
                     } else {
                        if(bookmark == null) {
                           label = AccountItem.fromEntry((SiteEntry)entries.get(0)).displayTitle();
                        } else {
                           label = bookmark.title;
                        }

                        // Shorten long labels to four characters
                        if(label.codePointCount(0, label.length()) > 4) {
                           label = label.substring(0, label.offsetByCodePoints(0, 4)) + "...";
                        }
                     }

                     TextView title = AppUtils.textView(context, label, 14.0F, R.color.text_title, true);
                     title.setSingleLine();
                     // Auto-size shrinks the single-line title from 14sp down to 10sp in 1sp steps
                     // (unit 2 is SP), and the end ellipsis applies after that.
                     TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(title, 10, 14, 1, 2);

                     TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
                     title.setEllipsize(truncateAt);
                     header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
                     int iconRes;
                     // The icon is picked by the category's ordinal, so it follows the declaration
                     // order of Category rather than the named constants.
                     switch(category.ordinal()) {
                     case 0:
                        iconRes = R.drawable.ic_home_stale;
                        break;
                     case 1:
                     case 3:
                        iconRes = R.drawable.ic_home_offline;
                        break;
                     case 2:
                        iconRes = R.drawable.ic_home_error;
                        break;
                     default:
                        iconRes = R.drawable.ic_language;
                     }

                     // The category icon is followed by a fixed link icon at the header's right
                     // end.
                     header.addView(AppUtils.imageView(context, iconRes, 17));
                     header.addView(AppUtils.imageView(context, R.drawable.ic_site_link, 14));
                     if(entries.isEmpty()) {
                        TextView emptyText = AppUtils.textView(context, context.getString(R.string.home_no_recommendations), 10.0F, R.color.text_muted, false);
                        emptyText.setGravity(Gravity.CENTER_VERTICAL);
                        card.addView(emptyText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
                     } else if(category == Category.GAME) {
                        // Overlapping icons, drawn from last to first
                        ViewGroup stack = new FrameLayout(context);
                        card.addView(stack, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));

                        // With 36dp icons, offsets of j * 21dp overlap by 15dp. Adding them in
                        // reverse leaves the first entry on top, for example icons at 42, 21 and
                        // 0dp.
                        for(int j = Math.min(3, entries.size()) - 1; j >= 0; --j) {
                           SiteEntry entry = (SiteEntry)entries.get(j);
                           // Icons here get the looked-up bookmark; the NEWS row below passes null
                           // instead.
                           FrameLayout iconView = SdkUtils.createAppIconView(context, entry, repository.findByUrl(entry.url), category,
                                 36, 36, true, tileLoader1, tileLoader2);
                           FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtils.dpToPx(context, 36.0F),
                                 AppUtils.dpToPx(context, 36.0F), Gravity.CENTER_VERTICAL);
                           params.leftMargin = AppUtils.dpToPx(context, j * 21);
                           stack.addView(iconView, params);
                        }
                     } else if(category == Category.DRAMA) {
                        LinearLayout row = new LinearLayout(context);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        card.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));

                        // Shows up to two 29 by 38dp icons side by side, with a 5dp margin before
                        // every icon after the first.
                        for(int j = 0; j < Math.min(2, entries.size()); ++j) {
                           SiteEntry entry = (SiteEntry)entries.get(j);
                           FrameLayout iconView = SdkUtils.createAppIconView(context, entry, repository.findByUrl(entry.url), category,
                                 29, 38, false, tileLoader1, tileLoader2);
                           LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 29.0F),
                                 AppUtils.dpToPx(context, 38.0F));
                           if(j > 0) {
                              params.leftMargin = AppUtils.dpToPx(context, 5.0F);
                           }

                           row.addView(iconView, params);
                        }
                     } else {
                        ViewGroup column = AppUtils.verticalLayout(context);
                        card.addView(column, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
                        LinearLayout row = new LinearLayout(context);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        SiteEntry first = (SiteEntry)entries.get(0);
                        row.addView(SdkUtils.createAppIconView(context, first, null, category, 16, 16, false, tileLoader1, tileLoader2));
                        String source;
                        // The source line falls back to the entry's host when there is no bookmark
                        // or its folder is empty.
                        if(bookmark == null || (source = bookmark.folder).isEmpty()) {
                           source = ((SiteEntry)entries.get(0)).host;
                        }

                        TextView sourceText = AppUtils.textView(context, source, 10.0F, R.color.text_muted, false);
                        sourceText.setSingleLine();
                        sourceText.setEllipsize(truncateAt);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, AppUtils.dpToPx(context, 22.0F), 1.0F);
                        params.leftMargin = AppUtils.dpToPx(context, 4.0F);
                        row.addView(sourceText, params);
                        column.addView(row);
                        String summary;
                        // The summary falls back to the entry's title when there is no bookmark or
                        // its tag is empty.
                        if(bookmark == null || (summary = bookmark.tag).isEmpty()) {
                           summary = ((SiteEntry)entries.get(0)).title;
                        }

                        TextView summaryText = AppUtils.textView(context, summary, 10.0F, R.color.text_muted, false);
                        summaryText.setSingleLine();
                        summaryText.setEllipsize(truncateAt);
                        column.addView(summaryText);
                     }

                     // The card's click goes through ViewClickDispatcher to a TaskRunnable built
                     // with this card's category.
                     card.setOnClickListener(new ViewClickDispatcher(4, task));
                     // Spoken description joins the category name and the possibly shortened
                     // label, separated by a comma.
                     card.setContentDescription(context.getString(SdkUtils.getTypeLabelRes(category)) + ", " + label);
                     LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
                     // Only cards after the first get an 8dp left margin, which puts gaps between
                     // cards but none at the edge.
                     if(today.expandedContainer.getChildCount() > 0) {
                        cardParams.leftMargin = today.dp(8.0F);
                     }

                     today.expandedContainer.addView(card, cardParams);
                  }
               }

               LinearLayout container = today.expandedContainer;
               // The container hides when no category produced a card.
               container.setVisibility(container.getChildCount() == 0 ? View.GONE : View.VISIBLE);
            }

            // renderItems runs on both paths, after the cards are current.
            today.renderItems();
         }
         return;
      }
      }
   }
}
