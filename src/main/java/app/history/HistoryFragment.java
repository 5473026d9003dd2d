package app.history;

import app.pelbenor.AppComponents;
import app.pelbenor.DialogClickHandler;
import app.pelbenor.SecondaryModelFactory;

import app.auth.AppContainer;

import app.host.ActivityHost;

import app.list.ListObserver;

import app.menu.ListenerEntry;
import app.menu.MenuListenerRegistration;

import app.data.LinkResolver;
import app.data.SiteEntry;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.N_2;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.t_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.HashMap;

/**
 * Site list whose layout depends on the "mode" argument. Mode 0 hides the header text, adds the
 * toolbar action and enables per-entry removal. Mode 1 shows the extra button.
 */
public final class HistoryFragment extends Fragment {

    public SitesViewModel viewModel;

    public HistoryFragment() {
        W = 2131492913;
    }

    @Override
    public final void I() {
        I = true;
        // Reload each time this callback runs so the list is current.
        reload();
    }

    @Override
    public final void M(View view) {

        AppComponents fetch = ((NativeMainActivity) ((ActivityHost) P())).appContainer;

        fetch.getClass();

        SecondaryModelFactory factory = new SecondaryModelFactory(fetch, 3);

        AppContainer appContainer = new AppContainer(this, factory);

        final Class<SitesViewModel> viewModelClass = SitesViewModel.class;

        viewModel = (SitesViewModel) appContainer.get(viewModelClass);
        TextView textView = (TextView) view.findViewById(2131296602);

        int resourceId = 2131886433;

        // Modes 2 and 1 pick their own header text, and any other mode keeps the default.
        if (getMode() == 2) {

            resourceId = 2131886516;

        } else if (getMode() == 1) {

            resourceId = 2131886485;
        }
        textView.setText(resourceId);

        // Hidden (GONE) in mode 0 and visible in every other mode.
        view.findViewById(2131296602).setVisibility(getMode() == 0 ? 8 : 0);
        View findViewById = view.findViewById(2131296592);
        // The button is shown only in mode 1, but its listener is set in every mode.
        findViewById.setVisibility(getMode() == 1 ? 0 : 8);
        findViewById.setOnClickListener(new ActionClickListener(this, 0));
        if (getMode() == 0) {
            Toolbar toolbar = (Toolbar) P().findViewById(2131296608);
            ClearMenuProvider clearMenuProvider = new ClearMenuProvider(this);
            N_2 lifecycleOwner = r();

            AppContainer manager = toolbar.M;

            manager.getClass();

            t_2 lifecycle = lifecycleOwner.h();

            HashMap menu = (HashMap) manager.providerEntries;

            // The map is keyed by the provider instance. A matching earlier entry is taken out
            // before the new one is stored.
            ListenerEntry menuListenerEntry = (ListenerEntry) menu.remove(clearMenuProvider);

            // Detach the observer of a provider registered before
            if (menuListenerEntry != null) {
                menuListenerEntry.lifecycle.f(menuListenerEntry.observer);
                menuListenerEntry.observer = null;
            }
            MenuListenerRegistration webViewMenuProvider = new MenuListenerRegistration(manager, clearMenuProvider);

            // The stored entry pairs the registration with the lifecycle from h(), so its observer
            // can be detached later.
            menu.put(clearMenuProvider, new ListenerEntry(lifecycle, webViewMenuProvider));
        }
        SiteAdapter siteAdapter = new SiteAdapter(new ItemConsumer(this, 0));
        // Only mode 0 gets a remove listener. In other modes removeListener stays null.
        if (getMode() == 0) siteAdapter.removeListener = new ItemConsumer(this, 1);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(2131296609);
        R();
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        recyclerView.setAdapter(siteAdapter);
        // This button reloads the list.
        view.findViewById(2131296595).setOnClickListener(new ActionClickListener(this, 1));
        MutableLiveData liveData = viewModel.state;

        N_2 owner = r();
        ListObserver observer = new ListObserver(this, siteAdapter, view, 1);

        liveData.e(owner, observer);
    }

    /**
     * A null entry and a real entry pick different title, message and confirm labels. Does nothing
     * while the activity is not interactive.
     */
    public final void confirmRemove(SiteEntry siteEntry) {
        if (!((NativeMainActivity) ((ActivityHost) P())).isInteractive()) return;
        LinkResolver materialAlertDialogBuilder = new LinkResolver(R());
        Integer titleRes;
        if (siteEntry == null) titleRes = Integer.valueOf(2131886434);
        else titleRes = Integer.valueOf(2131886436);
        materialAlertDialogBuilder.setTitle(titleRes.intValue());
        Integer messageRes;
        if (siteEntry == null) messageRes = Integer.valueOf(2131886435);
        else messageRes = Integer.valueOf(2131886437);
        materialAlertDialogBuilder.setMessage(messageRes.intValue());

        materialAlertDialogBuilder.setNeutralButton(2131886357);

        // The confirm action is the negative button. Its handler gets the same entry, which may be
        // null.
        materialAlertDialogBuilder.setNegativeButton(siteEntry == null ? 2131886434 : 2131886436, new DialogClickHandler(this, 3, siteEntry));
        materialAlertDialogBuilder.show();
    }

    public final int getMode() {
        return Q().getInt("mode");
    }

    public final void reload() {
        // Skipped until viewModel exists and while the activity is not interactive.
        if (viewModel != null && ((NativeMainActivity) ((ActivityHost) P())).isInteractive())
            viewModel.load();
    }
}
