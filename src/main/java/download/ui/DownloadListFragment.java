/*
 * Shows the download list page and ties it to DownloadViewModel. onCreateView builds a column in
 * code with a muted status text, a retry button and a RecyclerView that fills the rest.
 * onViewCreated gets the view model from a factory fed by the host NativeMainActivity's
 * appContainer, then attaches a DownloadListAdapter and wires the button. It then observes the
 * model's state with a TitleSaveAction that receives the adapter, the text and the button. Each
 * resume asks the model to load when the activity is interactive. Each pause drops pending runs of
 * refreshTask from the main-thread handler. Every activity cast assumes the host is a
 * NativeMainActivity.
 */
package download.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.applock.TaskRunnable;
import app.auth.TitleSaveAction;
import app.pelbenor.SecondaryModelFactory;
import app.pelbenor.ViewClickDispatcher;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import lists.DownloadListAdapter;
import validation.AppUtils;

public final class DownloadListFragment extends Fragment {
    /**
     * Runs refreshTask on the main thread; onPause removes any pending run.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This is one shared instance, so removeCallbacks in onPause matches it by identity.
     */
    public final TaskRunnable refreshTask = new TaskRunnable(4, this);
    /**
     * This is null until onViewCreated runs, and reloadIfReady checks for that.
     */
    public DownloadViewModel viewModel;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Context context = requireContext();
        LinearLayout verticalLayout = AppUtils.verticalLayout(context);
        verticalLayout.setPadding(dp(20), 0, dp(20), dp(12));
        // Child 0; onViewCreated finds it by that index.
        TextView textView = AppUtils.textView(context, "", 14.0f, R.color.text_muted, false);
        textView.setPadding(0, dp(16), 0, dp(16));
        verticalLayout.addView(textView);
        Button button = new Button(context);
        button.setText(R.string.common_retry);
        // Child 1; onViewCreated finds it by that index.
        verticalLayout.addView(button);
        RecyclerView recyclerView = new RecyclerView(context, null);
        // onViewCreated looks up the list by this id.
        recyclerView.setId(R.id.downloads_list);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        // With no item animator, row changes are drawn at once without change animations.
        recyclerView.setItemAnimator(null);
        // Height 0 with weight 1 gives the list the space left after the text and the button.
        verticalLayout.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        return verticalLayout;
    }

    @Override
    public final void onPause() {
        // Cancelling first means a pending refresh does not fire once the page leaves the resumed
        // state.
        this.handler.removeCallbacks(this.refreshTask);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        reloadIfReady();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.viewModel = new ViewModelProvider(this, new SecondaryModelFactory(((NativeMainActivity) requireActivity()).appContainer, 0)).get(DownloadViewModel.class);
        LinearLayout linearLayout = (LinearLayout) view;
        // These indices depend on the order in which onCreateView adds the views.
        TextView textView = (TextView) linearLayout.getChildAt(0);
        Button childAt = (Button) linearLayout.getChildAt(1);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.downloads_list);
        DownloadListAdapter downloadListAdapter = new DownloadListAdapter(1, this);
        recyclerView.setAdapter(downloadListAdapter);
        childAt.setOnClickListener(new ViewClickDispatcher(5, this));
        // The view lifecycle owner detaches the observer when the view is destroyed, so an old
        // view's widgets are not updated after the view is recreated.
        this.viewModel.state.observe(getViewLifecycleOwner(), new TitleSaveAction(this, downloadListAdapter, textView, childAt));
    }

    public final int dp(int value) {
        return AppUtils.dpToPx(requireContext(), value);
    }

    /**
     * The periodic refresh is posted only while this page is resumed and the activity interactive.
     */
    public final boolean canRefresh() {
        return isResumed() && ((NativeMainActivity) requireActivity()).isInteractive();
    }

    public final void reloadIfReady() {
        DownloadViewModel downloadViewModel = this.viewModel;
        if (downloadViewModel != null && ((NativeMainActivity) requireActivity()).isInteractive()) {
            downloadViewModel.load();
        }
    }
}
