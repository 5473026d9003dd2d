package com.pelbenor.app.nativeapp.app;

import app.pelbenor.ActivityIndex;
import app.pelbenor.ActivityReadySupplier;
import app.pelbenor.AppComponents;
import app.main.DialogButtonListener;
import app.pelbenor.FirstDrawListener;
import app.pelbenor.PermissionResultHandler;
import app.pelbenor.SelectedIndexListener;
import app.pelbenor.TaskSupplier;
import app.pelbenor.ViewClickDispatcher;

import app.auth.StateRefreshTask;
import app.auth.VerificationClient;

import app.analytics.AnalyticsTracker;

import app.data.Challenge;
import app.data.LinkResolver;
import app.data.SiteEntry;

import app.login.AccountFragment;
import app.login.LoginFragment;

import J.l0_2;
import J.m0_2;
import J.o0_2;
import J.p0_2;

import app.search.SearchFragment;
import app.search.TodayFragment;

import app.settings3.AboutFragment;
import app.settings3.SettingsFragment;

import app.teen.PinDialogFragment;
import app.teen.TeenHomeFragment;
import app.teen.TeenSettingsFragment;

import app.host.ActivityHost;

import app.api.CameraPermissionHelper;
import app.api.AnalyticsEvents;

import app.privacy.PrivacyLinkSpan;
import app.privacy.PrivacyPrefs;

import app.ui.support.MultiHandler;

import app.applock.TaskRunnable;

import app.history.HistoryFragment;

import explore.ExploreFragment;

import app.browser.PageEventHandler;

import app.browser.ui.DialogShowListener;
import app.browser.ui.LinksFragment;

import app.panel.PanelFragment;

import app.startpage.SiteListFragment;

import app.feedback.FeedbackFragment;

import download.ui.DownloadListFragment;

import d.i_2;
import d.n_2;
import d.z;

import j.c0_2;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.result.c_2;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.C_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.M_2;
import androidx.lifecycle.Lifecycle;

import com.pelbenor.app.PelbeNorApplication;
import com.pelbenor.app.nativeapp.ui.NativeTabBar;
import com.google.android.material.appbar.MaterialToolbar;

public class NativeMainActivity extends i_2 implements ActivityHost {

    public static final int DEFAULT_STATE = 0;

    public final CameraPermissionHelper cameraPermissionHelper;
    public final c_2 permissionLauncher = k(new PermissionResultHandler(this, 6), new C_2(4));
    public d.f pendingDialog;
    public boolean resumed;
    public boolean startupTimed;
    public String pendingScan;
    public String pendingExternal;
    public String pendingAi;
    /**
     * Starts on the tab that shows TodayFragment.
     */
    public int selectedTabId = 2131296605;

    public View contentView;
    public MaterialToolbar toolbar;
    public NativeTabBar tabBar;
    public AppComponents appContainer;

    public NativeMainActivity() {
        this.cameraPermissionHelper = new CameraPermissionHelper(this, new ActivityReadySupplier(this), new TaskRunnable(2, this));
    }

    /**
     * "teen" opens teen settings. Other names open SettingsFragment with that screen, and unknown
     * names get the default title.
     */
    public final void showScreen(String screen) {
        int title;
        if ("teen".equals(screen)) {
            showPage(new TeenSettingsFragment(), getString(2131886526));
            return;
        }
        if (screen.equals("privacy")) {
            title = 2131886479;
        } else {
            if (!screen.equals("lock")) {
                title = screen.equals("debug") ? 2131886383 : 2131886321;
            } else {
                title = 2131886331;
            }
        }
        Fragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString("screen", screen);
        fragment.U(args);
        showPage(fragment, getString(title));
    }

    public final void showSites(boolean today) {
        int title;
        Fragment fragment = new LinksFragment();
        Bundle args = new Bundle();
        args.putBoolean("today", today);
        fragment.U(args);
        if (today) {
            title = 2131886533;
        } else {
            title = 2131886367;
        }
        showPage(fragment, getString(title));
    }

    public final void showSelectedTab() {
        FragmentManager fragmentManager = l();
        fragmentManager.R(-1, 1);
        // Teen mode overrides the selected tab and always shows the teen home.
        boolean isTeenMode = this.appContainer.teenMode.isActive();
        Fragment current = null;
        for (Fragment v : (List<Fragment>) l().c.j()) {
            if (v instanceof TodayFragment && v.u()) {
                current = (TodayFragment) v;
            }
        }

        Fragment target;
        if (isTeenMode) {
            target = new TeenHomeFragment();
        } else {
            int selected = this.selectedTabId;
            if (selected == 2131296605) {
                // The home tab reuses a visible TodayFragment when one exists instead of creating
                // another.
                target = current == null ? new TodayFragment() : current;
            } else if (selected == 2131296606) {
                target = new app.settings2.SettingsFragment();
            } else {
                target = new ExploreFragment();
            }
        }

        FragmentManager fm = l();
        BackStackRecord tx = new BackStackRecord(fm);
        for (Fragment f : (List<Fragment>) l().c.j()) {
            // Only visible fragments in the content container other than the target are touched.
            // Outside teen mode the reused TodayFragment is paired with STARTED instead of going
            // the same way as the rest, so a later switch back can reuse it.
            if (f.u() && f.B_3 == 2131296590 && f != target) {
                if (!isTeenMode && f == current) {
                    tx.h(f);
                    tx.j(f, Lifecycle.State.STARTED);
                } else {
                    tx.i(f);
                }
            }
        }

        if (target.u()) {
            FragmentManager tfm = target.x;
            // A fragment owned by another FragmentManager cannot be shown by this transaction.
            if (tfm != null && tfm != tx.q) {
                throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment " + target.toString() + " is already attached to a FragmentManager.");
            }
            tx.b(new M_2(5, target));
            tx.j(target, Lifecycle.State.RESUMED);
        } else {
            tx.f(2131296590, target, null, 1);
        }
        // Commit immediately without a back stack entry
        if (tx.g) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        tx.h = false;
        tx.q.A(tx, false);
        updateToolbar();
    }

    public final void showTeenPassword(boolean forExit) {
        // The dialog is shown only when the teen state fits the request. Exiting needs teen mode
        // active and entering needs it inactive. No dialog may already be tagged "teen.password",
        // so repeated calls never stack dialogs.
        if (this.resumed && this.appContainer.teenMode.isActive() == forExit && !l().N() && l().D("teen.password") == null) {
            PinDialogFragment fragment = new PinDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("exit", forExit);
            fragment.U(args);
            fragment.n0 = false;
            fragment.o0 = true;
            FragmentManager fm = l();
            BackStackRecord tx = new BackStackRecord(fm);
            tx.p = true;
            tx.f(0, fragment, "teen.password", 1);
            tx.e(false);
        }
    }

    public final void submitInput(String query, String sourceType) {
        if (!isInteractive() || l().N()) {
            return;
        }
        LinkResolver linkResolver = LinkResolver.parse(query);
        boolean isUrl = "website".equals(sourceType);
        boolean isAi = "ai".equals(sourceType);
        int source = 0;
        if ("web".equals(sourceType) || "suggestion".equals(sourceType)) {
            source = 1;
        }
        String trimmed = query.trim();
        // Rejected input: website text that does not resolve to mode 2, an unknown sourceType,
        // text that is blank after trimming, or text over 8192 characters.
        if ((isUrl && linkResolver.mode != 2) || ((!isUrl && !isAi && source == 0) || trimmed.isEmpty() || trimmed.length() > 8192)) {
            Toast.makeText(this, 2131886444, 0).show();
            return;
        }
        // An AI question without a signed-in user is parked in pendingAi and the account page
        // opens. handlePendingAi submits it again after login.
        if (isAi && this.appContainer.getApiClient().state.user == null) {
            this.pendingAi = trimmed;
            Toast.makeText(this, 2131886327, 0).show();
            showAccountPage();
            return;
        }
        String target = isUrl ? (String) linkResolver.target : isAi ? LinkResolver.metasoSearchUrl(query) : LinkResolver.baiduSearchUrl(query);
        // Web and URL input go to search history; AI questions never do.
        boolean saveSearchHistory = !isAi;
        AnalyticsEvents analytics = this.appContainer.settings;
        String source2 = isUrl ? "url" : isAi ? "question" : "suggestion".equals(sourceType) ? "suggestion" : "web";
        AnalyticsEvents.logInputSource(source2);
        if (isUrl) {
            AnalyticsEvents.recordAccess(target, "");
        }
        l().Q();
        MultiHandler multiHandler = this.appContainer.clockStore;
        multiHandler.open(target, saveSearchHistory, new PermissionResultHandler(this, 1));
    }

    public final void updateToolbar() {
        if (this.toolbar == null) {
            return;
        }
        if (this.appContainer.teenMode.isActive()) {
            this.toolbar.setVisibility(8);
            this.tabBar.setVisibility(8);
            return;
        }
        int stackCount = 0;
        ArrayList arrayList = l().d;
        if (arrayList != null) {
            stackCount = arrayList.size();
        }
        boolean hasBack = stackCount > 0;
        Fragment current = l().C(2131296590);
        MaterialToolbar materialToolbar = this.toolbar;
        int vis = 8;
        // The toolbar is hidden on the search screen and on the root of the two tabs at 2131296605
        // and 2131296606. It is shown on the other root tab and on every pushed page.
        if (current instanceof SearchFragment) {
            vis = 8;
        } else if (!hasBack) {
            int i = this.selectedTabId;
            vis = (i == 2131296605 || i == 2131296606) ? 8 : 0;
        } else {
            vis = 0;
        }
        materialToolbar.setVisibility(vis);

        int title = hasBack ? 2131886433 : (this.selectedTabId == 2131296606 ? 2131886462 : (this.selectedTabId == 2131296604 ? 2131886389 : 2131886439));

        this.toolbar.setTitle(title);
        // Pushed pages take their title from the "native.title" entry set by showPage, falling
        // back to the generic back-stack title.
        if (hasBack && current != null) {
            BaseBundle arguments = current.l;
            if (arguments != null && arguments.containsKey("native.title")) {
                this.toolbar.setTitle(current.l.getString("native.title"));
            }
        }
        boolean isLogin = current instanceof LoginFragment;
        // The login page gets its own title appearance and navigation tint; every other page
        // shares one style.
        int titleAppearance = isLogin ? 2131952020 : 2131952021;
        this.toolbar.r = titleAppearance;
        c0_2 titleView = this.toolbar.h;
        if (titleView != null) {
            titleView.setTextAppearance(this, titleAppearance);
        }

        MaterialToolbar materialToolbar2 = this.toolbar;
        materialToolbar2.setNavigationIcon(hasBack ? androidx.emoji2.text.r_2.k(this, 2131230975) : null);
        this.toolbar.setNavigationIconTint(getColor(isLogin ? 2131100429 : 2131100426));
        this.toolbar.setNavigationContentDescription(2131886343);

        // The tab bar only shows at the root, when the back stack is empty.
        this.tabBar.setVisibility(hasBack ? 8 : 0);

        // Routes are tracked only while resumed, and only when the route changes.
        if (this.resumed && current != null) {
            BaseBundle arguments2 = current.l;
            String screen = arguments2 == null ? null : arguments2.getString("native.screen");
            AnalyticsEvents analytics = this.appContainer.settings;
            String route = "unknown";
            if (screen == null) {
                route = current instanceof TodayFragment ? "home" :
                        (current instanceof app.settings2.SettingsFragment ? "me" :
                                (current instanceof ExploreFragment ? "discover" :
                                        (current instanceof HistoryFragment ? "history" : "unknown")));
            } else {
                route = screen;
            }
            if (!analytics.currentRoute.equals(route)) {
                // currentRoute keeps the unfiltered route while the event gets "unknown" when the
                // route fails VALUE_PATTERN. Repeating the same odd route therefore logs nothing
                // new.
                analytics.currentRoute = route;
                h3.h_2 valuePattern = AnalyticsTracker.VALUE_PATTERN;
                String fallback = "unknown";
                if (!((Pattern) valuePattern.h).matcher(route).matches()) {
                    route = fallback;
                }
                AnalyticsTracker.track("native_route", Y2.s_2.v0(new X2.b("page", route)));
            }
        }
    }

    @Override
    public final void attachBaseContext(Context context) {
        int mode = 2;
        // The stored theme defaults to "dark". Only "light" selects mode 1; any other value gives
        // mode 2.
        if ("light".equals(context.getSharedPreferences("aib_native_preferences", 0).getString("theme", "dark"))) {
            mode = 1;
        }
        n_2 zNight = n();
        z zVar = (z) zNight;
        // The mode is only reapplied when it differs, so an unchanged theme does no extra work.
        if (zVar.Y != mode) {
            zVar.Y = mode;
            if (zVar.U) {
                zVar.n(true, true);
            }
        }
        super.attachBaseContext(androidx.emoji2.text.r_2.J(context));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        this.appContainer = AppComponents.getInstance(((PelbeNorApplication) getApplication()).getRuntime(), getApplication());
        boolean isTeen = this.appContainer.teenMode.isActive();
        // In teen mode the saved state is never passed to super, so no restored fragment can
        // reappear; showSelectedTab below then builds the teen home from scratch.
        super.onCreate(isTeen ? null : bundle);
        k1.a_2.h0(getWindow(), false);
        setContentView(2131492894);
        this.contentView = findViewById(2131296596);
        this.toolbar = findViewById(2131296608);
        this.tabBar = findViewById(2131296607);

        View cv = this.contentView;
        PageEventHandler pageEventHandler = new PageEventHandler(1);
        WeakHashMap weakHashMap = J.K_2.a;
        J.C_2.l(cv, pageEventHandler);

        boolean isLight = this.appContainer.prefsStore.getTheme().equals("light");
        Window window = getWindow();
        View view = this.contentView;
        U1.e keyboardController = new U1.e(view);
        k1.a_2 insetsController;
        int sdkInt = Build.VERSION.SDK_INT;
        // One insets controller per API range (35+, 30+, 26+, older). Each controller gets the
        // same light flag for both bars.
        if (sdkInt >= 35) {
            insetsController = new p0_2(window, keyboardController);
        } else if (sdkInt >= 30) {
            insetsController = new o0_2(window, keyboardController);
        } else if (sdkInt >= 26) {
            insetsController = new m0_2(window, keyboardController);
        } else {
            insetsController = new l0_2(window, keyboardController);
        }
        insetsController.g0(isLight);
        insetsController.f0(isLight);

        // A launch link is taken only on a fresh start. On recreation the saved pendingExternal is
        // used instead, so a link that was already handled is not opened again.
        if (getIntent().getDataString() != null && bundle == null) {
            this.pendingExternal = getIntent().getDataString();
        }
        if (bundle != null) {
            this.selectedTabId = bundle.getInt("native.tab", 2131296605);
            this.pendingScan = bundle.getString("native.pendingScan");
            this.pendingExternal = bundle.getString("native.pendingExternal");
            this.pendingAi = bundle.getString("native.pendingAi");
        }
        // Teen mode always opens on the home tab and drops any pending scan; pending external and
        // AI input are kept.
        if (isTeen) {
            this.selectedTabId = 2131296605;
            this.pendingScan = null;
        }
        this.tabBar.setSelectedItemId(this.selectedTabId);
        this.tabBar.setOnItemSelectedListener(new SelectedIndexListener(this));
        this.toolbar.setNavigationOnClickListener(new ViewClickDispatcher(0, this));

        // Back stack change listeners
        FragmentManager fm = l();
        // Two listeners are added to the same list, which is created on first use.
        ActivityIndex firstListener = new ActivityIndex(this, 0);
        if (fm.l == null) {
            fm.l = new ArrayList<>();
        }
        fm.l.add(firstListener);
        FragmentManager fm1 = l();
        ActivityIndex secondListener = new ActivityIndex(this, 1);
        if (fm1.l == null) {
            fm1.l = new ArrayList<>();
        }
        fm1.l.add(secondListener);

        // On a fresh start, or in teen mode where state was dropped, the tab content is built
        // here. Otherwise the restored fragments stay and only the toolbar is synced.
        if (bundle == null || isTeen) {
            showSelectedTab();
        } else {
            updateToolbar();
        }
        CameraPermissionHelper helper = this.cameraPermissionHelper;
        if (bundle != null) {
            helper.overlayPending = bundle.getBoolean("native.cameraPermission.pending");
            helper.rationaleShown = bundle.getBoolean("native.cameraPermission.launched");
            helper.retryPending = bundle.getBoolean("native.cameraPermission.ready");
            // A camera permission request is restored only if its overlay was pending and the
            // request had already been launched.
            if (helper.overlayPending && helper.rationaleShown) {
                helper.restoreRequest();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // destroyed is set before the overlay is hidden. Any open dialog is dismissed so it does
        // not outlive the window.
        this.cameraPermissionHelper.destroyed = true;
        this.cameraPermissionHelper.hideOverlay();
        d.f dialog = this.pendingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The pending link is replaced even when the new intent has no data. If not resumed, it
        // waits for runStartupChecks on the next resume.
        this.pendingExternal = intent.getDataString();
        if (this.resumed) {
            handlePendingIntents();
        }
    }

    @Override
    public final void onPause() {
        CameraPermissionHelper helper = this.cameraPermissionHelper;
        // The overlay survives a pause only once the permission request has been launched. This
        // lets an in-flight request outlive the pause that the system dialog causes.
        if (!helper.rationaleShown) {
            helper.overlayPending = false;
            helper.hideOverlay();
        }
        this.resumed = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        runStartupChecks();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // These keys must match the ones read back in onCreate.
        bundle.putInt("native.tab", this.selectedTabId);
        bundle.putString("native.pendingScan", this.pendingScan);
        bundle.putString("native.pendingExternal", this.pendingExternal);
        bundle.putString("native.pendingAi", this.pendingAi);
        CameraPermissionHelper cph = this.cameraPermissionHelper;
        bundle.putBoolean("native.cameraPermission.pending", cph.overlayPending);
        bundle.putBoolean("native.cameraPermission.launched", cph.rationaleShown);
        bundle.putBoolean("native.cameraPermission.ready", cph.retryPending);
        super.onSaveInstanceState(bundle);
    }

    public final void runStartupChecks() {
        if (contentView == null || isFinishing()) {
            return;
        }
        PelbeNorApplication application = (PelbeNorApplication) getApplication();
        PrivacyPrefs prefs = (PrivacyPrefs) application.privacyPrefsHolder.get();
        if (!prefs.isAccepted()) {
            d.f dialog = this.pendingDialog;
            // The consent dialog is built only if none is showing, so repeated resumes do not
            // stack dialogs.
            if (dialog == null || !dialog.isShowing()) {
                TaskSupplier taskSupplier = new TaskSupplier(0, this);
                Context appContext = androidx.emoji2.text.r_2.J(this);

                // Agreement message with the privacy link part made clickable
                String linkText = appContext.getString(2131886549);
                String agreementPrefix = appContext.getString(2131886124);
                String fullMessage = appContext.getString(2131886546, agreementPrefix, linkText);

                SpannableString spannable = new SpannableString(fullMessage);
                int linkStart = m3.b.c0(fullMessage, linkText, 0, false);
                // If the link text is missing from the formatted message, the index is -1 and no
                // span is set. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                if (linkStart >= 0) {
                    PrivacyLinkSpan privSpan = new PrivacyLinkSpan(this);
                    spannable.setSpan(privSpan, linkStart, linkStart + linkText.length(), 33);
                }

                LinkResolver builder = new LinkResolver(this);
                d.b params = (d.b) builder.target;

                String title = appContext.getString(2131886548);
                params.d = title;
                params.f = spannable;
                params.m = false;

                String positive = appContext.getString(2131886545);
                DialogButtonListener clickListener = new DialogButtonListener(this, 2);
                params.i = positive;
                params.j = clickListener;

                String negative = appContext.getString(2131886544);
                params.g = negative;
                params.h = null;

                d.f dialog2 = builder.build();
                dialog2.setOnShowListener(new DialogShowListener(dialog2, this, taskSupplier, appContext, 1));
                dialog2.show();
                this.pendingDialog = dialog2;
            }
        } else {
            application.onConsentGranted();
            // While the app lock is shown, the rest of the startup work waits for a later resume.
            if (!application.getRuntime().appLock.showIfLocked(this)) {
                // resumed only becomes true here, after consent is given and the app lock is not
                // shown. Until then isInteractive, openInput, openLink and the pending handlers
                // all refuse to act.
                this.resumed = true;
                Fragment currentFragment = l().C(2131296590);
                // The content is rebuilt whenever teen mode and the shown fragment disagree, for
                // example after teen mode was switched off elsewhere.
                if (this.appContainer.teenMode.isActive() != currentFragment instanceof TeenHomeFragment) {
                    showSelectedTab();
                }
                VerificationClient apiClient = this.appContainer.getApiClient();
                // The loading flag lets only one refresh run at a time. Each refresh carries a
                // version one higher than the last, for example 4 then 5.
                if (!apiClient.loading) {
                    apiClient.loading = true;
                    long newVersion = apiClient.version + 1;
                    apiClient.version = newVersion;
                    apiClient.updateState(new Challenge(null, true, ""));
                    apiClient.executor.execute(new StateRefreshTask(apiClient, newVersion, 0));
                }
                AnalyticsEvents analytics = this.appContainer.settings;
                // app_launch is tracked once per AnalyticsEvents instance, not on every resume.
                if (!analytics.enabled) {
                    analytics.enabled = true;
                    h3.h_2 valuePattern = AnalyticsTracker.VALUE_PATTERN;
                    AnalyticsTracker.track("app_launch", Y2.q_2.g);
                }
                updateToolbar();
                // First-draw timing is measured once per activity instance.
                if (!this.startupTimed) {
                    this.startupTimed = true;
                    long startTime = SystemClock.elapsedRealtime();
                    this.contentView.getViewTreeObserver().addOnPreDrawListener(new FirstDrawListener(this, startTime));
                }
                // Only the fragment currently in the content container is refreshed.
                Fragment top = l().C(2131296590);
                if (top instanceof HistoryFragment && top.x()) {
                    ((HistoryFragment) top).refresh();
                }
                if (top instanceof TodayFragment && top.x()) {
                    ((TodayFragment) top).refresh();
                }
                if (top instanceof LinksFragment && top.x()) {
                    ((LinksFragment) top).refresh();
                }
                if (top instanceof PanelFragment && top.x()) {
                    ((PanelFragment) top).refresh();
                }
                if (top instanceof app.settings2.SettingsFragment && top.x()) {
                    ((app.settings2.SettingsFragment) top).refresh();
                }
                if (top instanceof SettingsFragment && top.x()) {
                    ((SettingsFragment) top).refresh();
                }
                if (top instanceof TeenSettingsFragment && top.x()) {
                    ((TeenSettingsFragment) top).refresh();
                }
                if (top instanceof ExploreFragment && top.x()) {
                    ((ExploreFragment) top).refresh();
                }
                if (top instanceof SiteListFragment && top.x()) {
                    ((SiteListFragment) top).refresh();
                }
                // Pending input is handled last, after resumed is set, because openInput and
                // showSearch return early while resumed is false.
                handlePendingIntents();
                this.cameraPermissionHelper.onHostResumed();
            }
        }
    }

    public final boolean isInteractive() {
        // Teen mode blocks every page opened through showPage, showHistory and showSearch.
        return this.resumed && !this.appContainer.teenMode.isActive();
    }

    public final void handlePendingIntents() {
        if (this.pendingScan != null) {
            // Each pending value is cleared before it is handled, so a re-entrant call cannot
            // process it twice.
            String scan = this.pendingScan;
            this.pendingScan = null;
            LinkResolver scanResolver = LinkResolver.parse(scan);
            // Scanned text: mode 2 opens as a URL, and mode 3 becomes a saved Baidu web search.
            // Anything else opens the search screen prefilled with the raw text.
            if (scanResolver.mode == 2) {
                openInput(scanResolver, false);
            } else if (scanResolver.mode == 3) {
                AnalyticsEvents analytics = this.appContainer.settings;
                String source = "web";
                AnalyticsEvents.logInputSource(source);
                MultiHandler multiHandler = this.appContainer.clockStore;
                String baiduUrl = LinkResolver.baiduSearchUrl((String) scanResolver.target);
                multiHandler.open(baiduUrl, true, new PermissionResultHandler(this, 7));
            } else {
                showSearch(scan);
            }
        }
        if (this.pendingExternal != null) {
            String external = this.pendingExternal;
            this.pendingExternal = null;
            LinkResolver externalResolver = LinkResolver.parse(external);
            // External links are accepted only when they resolve to a URL; anything else just
            // shows a toast.
            if (externalResolver.mode == 2) {
                openInput(externalResolver, true);
            } else {
                Toast.makeText(this, 2131886444, 0).show();
            }
        }
    }

    public final void handlePendingAi() {
        if (!l().N()) {
            Fragment top = l().C(2131296590);
            // A login or account page still on top is left before the parked question is sent.
            if (top instanceof LoginFragment || top instanceof AccountFragment) {
                l().Q();
            }
            String ai = this.pendingAi;
            this.pendingAi = null;
            // The parked question is dropped unless a user is now signed in.
            if (ai != null && this.appContainer.getApiClient().state.user != null) {
                submitInput(ai, "ai");
            }
        }
    }

    public final void openInput(LinkResolver resolver, boolean isExternal) {
        if (!this.resumed) return;
        int mode = resolver.mode;
        Object value = resolver.target;
        if (mode != 2 && mode != 3) return;

        boolean isUrl = mode == 2;
        // Mode 3 is an AI question and needs a signed-in user; it is parked just as in
        // submitInput.
        if (!isUrl && this.appContainer.getApiClient().state.user == null) {
            this.pendingAi = (String) value;
            Toast.makeText(this, 2131886327, 0).show();
            showAccountPage();
            return;
        }
        // External links are not logged as an input source, but URL visits are still recorded.
        // History is saved for URLs only.
        if (!isExternal) {
            AnalyticsEvents analytics = this.appContainer.settings;
            AnalyticsEvents.logInputSource(isUrl ? "url" : "question");
        }
        if (isUrl) {
            AnalyticsEvents.recordAccess((String) value, "");
        }
        String target = isUrl ? (String) value : LinkResolver.metasoSearchUrl((String) value);
        this.appContainer.clockStore.open(target, isUrl, new PermissionResultHandler(this, 0));
    }

    public final void openLink(SiteEntry entry) {
        if (!this.resumed) return;
        AnalyticsEvents analytics = this.appContainer.settings;
        AnalyticsEvents.recordAccess(entry.url, entry.title);
        MultiHandler multiHandler = this.appContainer.clockStore;
        PermissionResultHandler callback = new PermissionResultHandler(this, 2);
        String url = entry.url;
        multiHandler.open(url, true, callback);
    }

    /**
     * The current page is kept alongside STARTED rather than dropped, and the new one goes into
     * the same container. Callers name and commit the transaction.
     */
    public final BackStackRecord replaceContent(Fragment fragment) {
        FragmentManager fm = l();
        BackStackRecord tx = new BackStackRecord(fm);
        Fragment current = l().C(2131296590);
        if (current != null) {
            tx.h(current);
            tx.j(current, Lifecycle.State.STARTED);
        }
        tx.f(2131296590, fragment, null, 1);
        return tx;
    }

    public final void showPage(Fragment fragment, String title) {
        if (!isInteractive() || l().N()) {
            return;
        }
        Bundle args = fragment.l;
        if (args == null) {
            args = new Bundle();
        }

        // updateToolbar reads "native.title" and "native.screen" to pick the title and the
        // analytics route. Any existing arguments are kept.
        args.putString("native.title", title);
        String screenName = fragment instanceof LinksFragment ? "sites"
                : (fragment instanceof LoginFragment ? "login"
                : (fragment instanceof AccountFragment ? "account"
                : ((fragment instanceof SettingsFragment
                || fragment instanceof FeedbackFragment
                || fragment instanceof TeenSettingsFragment) ? "settings"
                : (fragment instanceof AboutFragment ? "terms"
                : (fragment instanceof SiteListFragment ? "collection"
                : (fragment instanceof DownloadListFragment ? "downloads" : "unknown"))))));
        args.putString("native.screen", screenName);
        fragment.U(args);

        BackStackRecord tx = replaceContent(fragment);
        tx.c("native.page");
        tx.e(false);
    }

    public final void showAccountPage() {
        Fragment fragment;
        if (this.appContainer.getApiClient().state.user == null) {
            fragment = new LoginFragment();
        } else {
            fragment = new AccountFragment();
        }
        // Signed-out users get the login page and its title; signed-in users get the account page.
        int title = this.appContainer.getApiClient().state.user == null ? 2131886512 : 2131886322;
        String titleStr = getString(title);
        showPage(fragment, titleStr);
    }

    public final void showHistory() {
        if (!isInteractive() || l().N()) {
            return;
        }
        ArrayList arrayList = l().d;
        int size = arrayList != null ? arrayList.size() : 0;
        // History opens only from the root, so it never stacks on another pushed page.
        if (size > 0) {
            return;
        }
        Fragment historyFrag = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt("mode", 0);
        historyFrag.U(args);

        BackStackRecord tx = replaceContent(historyFrag);
        tx.c("native.history");
        tx.e(false);
    }

    public final void showSearch(String query) {
        // A second search screen is never pushed on top of one already shown.
        if (!isInteractive() || l().N() || l().C(2131296590) instanceof SearchFragment) {
            return;
        }

        Fragment searchFrag = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("input", query);
        searchFrag.U(args);
        searchFrag.l.putString("native.screen", "search");

        BackStackRecord tx = replaceContent(searchFrag);
        tx.c("native.search");
        tx.e(false);
    }
}
