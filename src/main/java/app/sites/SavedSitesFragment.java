/*
 * Builds the saved-sites screen in code and redraws it from the ListState model's uiState.
 * onViewCreated obtains the model and observes it; onResume then calls reload, which asks the
 * model to read the sites again. Each published state clears the rows, rebuilds one row per item
 * and then chooses the status line's text. onDestroyView drops the view fields, and onChanged does
 * nothing while they are null.
 */
package app.sites;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.data.SavedSite;
import app.login.LoginActionClickListener;
import app.pelbenor.DialogClickHandler;
import app.pelbenor.PrimaryModelFactory;
import app.pelbenor.ViewClickDispatcher;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import validation.AppUtils;

/**
 * Saved sites (the private bookmarks saved by the browser's star), opened from the Me tab: one row
 * per site; a tap opens it in the browser (LoginActionClickListener kind 1), a long press asks and
 * removes it (DialogClickHandler kind 1), and the status line reloads the list when tapped
 * (ViewClickDispatcher kind 2).
 */
public final class SavedSitesFragment extends Fragment implements Observer {
    public ListState viewModel;
    public LinearLayout list;
    public TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        ScrollView scrollView = new ScrollView(context);
        // fillViewport stretches the column to the screen height, so the status line and the few
        // rows it may hold fill the page even when the list is short.
        scrollView.setFillViewport(true);
        LinearLayout root = AppUtils.verticalLayout(context);
        int padding = AppUtils.dpToPx(context, 16);
        root.setPadding(padding, AppUtils.dpToPx(context, 8), padding, AppUtils.dpToPx(context, 24));
        scrollView.addView(root);
        // Starts empty and is hidden or filled by onChanged; the same view doubles as the tap
        // target for reloading.
        statusText = AppUtils.textView(context, "", 14, R.color.text_secondary, false);
        statusText.setGravity(Gravity.CENTER);
        statusText.setMinHeight(AppUtils.dpToPx(context, 48));
        statusText.setOnClickListener(new ViewClickDispatcher(2, this));
        root.addView(statusText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list = AppUtils.verticalLayout(context);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing this fragment as the owner keeps one ListState across view recreation, so a
        // rebuilt view gets the current state at once.
        PrimaryModelFactory factory = new PrimaryModelFactory(((NativeMainActivity) requireActivity()).appContainer, 0);
        viewModel = new ViewModelProvider(this, factory).get(ListState.class);
        // Observing with the view's lifecycle ties updates to the view, which is why onChanged can
        // rely on list being set in most calls.
        viewModel.uiState.observe(getViewLifecycleOwner(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reads the list again.
        reload();
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment keeps no old views; onChanged checks list for null before
        // drawing.
        list = null;
        statusText = null;
        super.onDestroyView();
    }

    /** Reads the saved sites again, keeping the rows on screen meanwhile. */
    public void reload() {
        // Does nothing before onViewCreated has set the model or while the activity is not
        // interactive.
        if (viewModel != null && ((NativeMainActivity) requireActivity()).isInteractive()) {
            download.ui.ListState state = (download.ui.ListState) viewModel.uiState.getValue();
            // With three rows shown this is load(true): loading false, refreshing true, rows kept.
            // With none it is load(false) and loading is true. Both show the loading text; load
            // itself returns early while a removal runs.
            viewModel.load(!state.items.isEmpty());
        }
    }

    @Override
    public void onChanged(Object value) {
        // A state delivered after the view is gone draws nothing.
        if (list == null) {
            return;
        }
        download.ui.ListState state = (download.ui.ListState) value;
        Context context = requireContext();
        // Every change rebuilds all rows from state.items, so the work grows with the number of
        // saved sites.
        list.removeAllViews();
        for (Object item : state.items) {
            SavedSite site = (SavedSite) item;
            LinearLayout row = AppUtils.verticalLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(AppUtils.dpToPx(context, 56));
            int padding = AppUtils.dpToPx(context, 12);
            row.setPadding(padding, AppUtils.dpToPx(context, 6), padding, AppUtils.dpToPx(context, 6));
            // A null or blank title falls back to the URL, e.g. a title of "  " shows the URL
            // twice; the remove dialog uses the same rule.
            String title = site.title == null || site.title.trim().isEmpty() ? site.url : site.title;
            TextView titleView = AppUtils.textView(context, title, 15, R.color.text_primary, false);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(titleView);
            TextView urlView = AppUtils.textView(context, site.url, 12, R.color.text_secondary, false);
            urlView.setSingleLine(true);
            // Ellipsizing in the middle keeps both the start and the end of a long URL visible.
            urlView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            row.addView(urlView);
            row.setContentDescription(title);
            // The tap handler gets this fragment and the state these rows were built from.
            row.setOnClickListener(new LoginActionClickListener(new app.state.ViewModel(this, state), 1, site));
            row.setOnLongClickListener(new RemoveRequest(this, site));
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The status line shows only when there is something to say; tapping it reloads.
        int message = state.loading || state.refreshing ? R.string.saved_sites_loading
                : state.removing ? 0
                : state.failed ? R.string.saved_sites_failed
                : state.items.isEmpty() ? R.string.saved_sites_empty : 0;
        // Example: failed with two old rows still kept gives saved_sites_failed, so the line shows
        // above them; while removing, message is 0 and the line hides even if the list is empty.
        statusText.setVisibility(message == 0 ? View.GONE : View.VISIBLE);
        if (message != 0) {
            statusText.setText(message);
        }
    }

    /** A long press on a row: asks, and removes the site on the positive button. */
    public static final class RemoveRequest implements View.OnLongClickListener {
        public final SavedSitesFragment fragment;
        public final SavedSite site;

        public RemoveRequest(SavedSitesFragment fragment, SavedSite site) {
            this.fragment = fragment;
            this.site = site;
        }

        @Override
        public boolean onLongClick(View view) {
            download.ui.ListState state = (download.ui.ListState) fragment.viewModel.uiState.getValue();
            // Returning true consumes the long press even when it is ignored, so no dialog opens
            // during a removal or a first load.
            if (state.removing || state.loading) {
                return true;
            }
            // Cancel only dismisses; the positive button hands the site to DialogClickHandler kind
            // 1, which removes it and reloads the list.
            new AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.saved_sites_remove_title)
                    .setMessage(fragment.getString(R.string.saved_sites_remove_message,
                            site.title == null || site.title.trim().isEmpty() ? site.url : site.title))
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.saved_sites_remove, new DialogClickHandler(fragment, 1, site))
                    .show();
            return true;
        }
    }
}
