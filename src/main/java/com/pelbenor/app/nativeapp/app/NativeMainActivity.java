/*
 * Hosts the app's native shell: a tab bar, a toolbar and one fragment container
 * (R.id.native_container) that holds a root tab fragment with pushed pages stacked above it. Root
 * tabs are rebuilt by showSelectedTab, and pages are pushed through replaceContent, which hides
 * the page below instead of removing it. Text input, scanned text and incoming intent data are
 * turned into a URL and handed to clockStore.normalizeUrlAsync. Each resume first needs privacy
 * consent and then passes a lock check before resumed is set, and most entry points do nothing
 * until then. Tab, pending inputs and camera-permission flags are kept across recreation through
 * the saved-state bundle.
 */
package com.pelbenor.app.nativeapp.app;

import app.pelbenor.ActivityIndex;
import app.pelbenor.ActivityReadySupplier;
import app.pelbenor.AppComponents;
import app.pelbenor.FirstDrawListener;
import app.pelbenor.PermissionResultHandler;
import app.pelbenor.SelectedIndexListener;
import app.pelbenor.TaskSupplier;
import app.pelbenor.ThemeChoiceListener;
import app.pelbenor.ViewClickDispatcher;

import app.auth.StateRefreshTask;
import app.auth.VerificationClient;

import app.analytics.Analytics;

import app.data.Challenge;
import app.data.LinkResolver;
import app.data.SiteEntry;

import app.login.LoginFragment;
import app.login.LoginFragment2;

import app.search.SearchFragment;
import app.search.TodayFragment;

import app.settings3.AboutFragment;
import app.settings3.SettingsFragment;

import app.teen.PinDialogFragment;
import app.teen.TeenHomeFragment;
import app.teen.TeenSettingsFragment;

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

import app.sites.SavedSitesFragment;

import app.startpage.SiteListFragment;

import app.feedback.FeedbackFragment;

import download.ui.DownloadListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.pelbenor.app.R;
import com.pelbenor.app.PelbeNorApplication;
import com.pelbenor.app.nativeapp.ui.NativeTabBar;
import com.google.android.material.appbar.MaterialToolbar;
import com.journeyapps.barcodescanner.ScanContract;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Pending inputs (scan, external link, AI question) are held in fields until the activity is
 * resumed, then consumed by handlePendingIntents or handlePendingAi.
 */
public class NativeMainActivity extends AppCompatActivity {

    public static final int STATIC_MARKER = 0;

    /**
     * Its overlayPending, rationaleShown and retryPending flags are written to the saved-state
     * bundle and read back in onCreate, so the overlay can reappear after recreation.
     */
    public final CameraPermissionHelper cameraPermissionHelper;
    /**
     * Registered as a field initializer so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires. It launches a ScanContract, and results go to
     * PermissionResultHandler with selector 6.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new ScanContract(), new PermissionResultHandler(this, 6));
    /**
     * Holds the consent dialog from runStartupChecks, so a second copy is not stacked on top while
     * one is showing. onDestroy dismisses it.
     */
    public AlertDialog pendingDialog;
    /**
     * Set true only in runStartupChecks, after consent is accepted and no lock screen is shown.
     * onPause clears it. isInteractive, openInput, openLink, showTeenPassword and onNewIntent all
     * check it.
     */
    public boolean resumed;
    /**
     * Guards the first-draw timing so the FirstDrawListener is attached once per activity
     * instance.
     */
    public boolean startupTimed;
    /**
     * Consumed and cleared at the start of handlePendingIntents. It is dropped in onCreate when
     * teen mode is active.
     */
    public String pendingScan;
    /**
     * Set from the launch intent on a fresh start or from onNewIntent, and consumed after the scan
     * in handlePendingIntents.
     */
    public String pendingExternal;
    /**
     * Holds a trimmed AI question until an account is signed in. handlePendingAi resubmits it.
     */
    public String pendingAi;
    /**
     * One of the tab ids. updateToolbar treats any id other than tab_home, tab_me and tab_discover
     * as the home title, and showSelectedTab shows ExploreFragment for any id other than home and
     * me.
     */
    public int selectedTabId = R.id.tab_home;

    public View contentView;
    public MaterialToolbar toolbar;
    public NativeTabBar tabBar;
    /**
     * Assigned first in onCreate. Nearly every method dereferences it, so none of them may run
     * before onCreate.
     */
    public AppComponents appContainer;

    /**
     * The helper receives this activity, an ActivityReadySupplier and a TaskRunnable with selector
     * 2.
     */
    public NativeMainActivity() {
        this.cameraPermissionHelper = new CameraPermissionHelper(this, new ActivityReadySupplier(this), new TaskRunnable(2, this));
    }

    /**
     * "teen" opens TeenSettingsFragment. Any other value opens SettingsFragment with the value
     * under "screen", and the title is chosen as: privacy gives settings_privacy, lock gives
     * privacy_app_lock, debug gives settings_debug, and anything else, such as "about", gives
     * about_prefix. Only the "teen" check is null-tolerant, so screen must be non-null. Like every
     * page, this goes through showPage and is ignored when the activity is not interactive.
     */
    public final void showScreen(String screen) {
        int title;
        if ("teen".equals(screen)) {
            showPage(new TeenSettingsFragment(), getString(R.string.teen_title));
            return;
        }
        if (screen.equals("privacy")) {
            title = R.string.settings_privacy;
        } else {
            if (!screen.equals("lock")) {
                title = screen.equals("debug") ? R.string.settings_debug : R.string.about_prefix;
            } else {
                title = R.string.privacy_app_lock;
            }
        }
        Fragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString("screen", screen);
        fragment.setArguments(args);
        showPage(fragment, getString(title));
    }

    /**
     * Both variants use LinksFragment and differ only in the boolean "today" argument and the
     * title (today_sites or quick_sites).
     */
    public final void showSites(boolean today) {
        int title;
        Fragment fragment = new LinksFragment();
        Bundle args = new Bundle();
        args.putBoolean("today", today);
        fragment.setArguments(args);
        if (today) {
            title = R.string.today_sites;
        } else {
            title = R.string.quick_sites;
        }
        showPage(fragment, getString(title));
    }

    /**
     * Rebuilds the root of the container for the current mode and tab. Outside teen mode an
     * existing TodayFragment is reused, so its state survives tab switches. Me gets
     * app.settings2.SettingsFragment, and any other id gets a new ExploreFragment. Teen mode
     * always gets a fresh TeenHomeFragment. Every other fragment in the container is removed,
     * except the reused TodayFragment, which is only hidden. The commit is synchronous, so this
     * must not run after state is saved.
     */
    public final void showSelectedTab() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with the inclusive flag pops every entry synchronously, so the fragment list
        // scanned below holds only root fragments.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        boolean isTeenMode = this.appContainer.teenMode.isActive();
        Fragment current = null;
        // If more than one added TodayFragment exists, the last one in the list is the one kept.
        for (Fragment v : getSupportFragmentManager().getFragments()) {
            if (v instanceof TodayFragment && v.isAdded()) {
                current = (TodayFragment) v;
            }
        }

        Fragment target;
        if (isTeenMode) {
            target = new TeenHomeFragment();
        } else {
            int selected = this.selectedTabId;
            if (selected == R.id.tab_home) {
                target = current == null ? new TodayFragment() : current;
            } else if (selected == R.id.tab_me) {
                target = new app.settings2.SettingsFragment();
            } else {
                target = new ExploreFragment();
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            // Only fragments in native_container are touched. A dialog shown with show(), such as
            // the PIN dialog, has no container id and stays.
            if (f.isAdded() && f.getId() == R.id.native_container && f != target) {
                // In teen mode even the TodayFragment is removed rather than kept hidden.
                if (!isTeenMode && f == current) {
                    tx.hide(f);
                    tx.setMaxLifecycle(f, Lifecycle.State.STARTED);
                } else {
                    tx.remove(f);
                }
            }
        }

        // Only the reused TodayFragment can already be added. Showing it and lifting its cap back
        // to RESUMED undoes the hide and STARTED cap applied when another tab took over.
        if (target.isAdded()) {
            tx.show(target);
            tx.setMaxLifecycle(target, Lifecycle.State.RESUMED);
        } else {
            tx.add(R.id.native_container, target);
        }
        // Commit immediately without a back stack entry
        tx.commitNow();
        // Runs after commitNow so findFragmentById in updateToolbar already sees the new root.
        updateToolbar();
    }

    /**
     * Entering needs teen mode off (forExit false), and exiting needs it on (forExit true). The
     * "teen.password" tag lookup makes repeated calls a no-op while the dialog is up. State-saved
     * and not-resumed cases are skipped silently.
     */
    public final void showTeenPassword(boolean forExit) {
        if (this.resumed && this.appContainer.teenMode.isActive() == forExit && !getSupportFragmentManager().isStateSaved() && getSupportFragmentManager().findFragmentByTag("teen.password") == null) {
            PinDialogFragment fragment = new PinDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("exit", forExit);
            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager(), "teen.password");
        }
    }

    /**
     * sourceType selects the handling: "website" expects a URL, "ai" a question, "web" and
     * "suggestion" a web search, and any other value is rejected. An AI question while signed out
     * is parked in pendingAi and the account page opens, so handlePendingAi can resubmit it after
     * sign-in. Only non-AI input is saved to search history. Ignored when not interactive or after
     * state is saved.
     */
    public final void submitInput(String query, String sourceType) {
        if (!isInteractive() || getSupportFragmentManager().isStateSaved()) {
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
        // Examples of rejected input: "website" whose resolver mode is 3, an unknown type such as
        // "voice", "web" with only spaces (trimmed to empty), or any text over 8192 characters
        // after trimming.
        if ((isUrl && linkResolver.mode != 2) || ((!isUrl && !isAi && source == 0) || trimmed.isEmpty() || trimmed.length() > 8192)) {
            Toast.makeText(this, R.string.search_invalid_input, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isAi && this.appContainer.getApiClient().state.info == null) {
            this.pendingAi = trimmed;
            Toast.makeText(this, R.string.ai_login_required, Toast.LENGTH_SHORT).show();
            showAccountPage();
            return;
        }
        // The search URL builders receive the untrimmed query, while pendingAi above stores the
        // trimmed text.
        String target = isUrl ? (String) linkResolver.target : isAi ? LinkResolver.metasoSearchUrl(query) : LinkResolver.baiduSearchUrl(query);
        boolean saveSearchHistory = !isAi;
        AnalyticsEvents analytics = this.appContainer.settings;
        // The logged label maps website to "url", ai to "question", suggestion to "suggestion",
        // and web to "web".
        String source2 = isUrl ? "url" : isAi ? "question" : "suggestion".equals(sourceType) ? "suggestion" : "web";
        AnalyticsEvents.logInputSource(source2);
        if (isUrl) {
            AnalyticsEvents.recordAccess(target, "");
        }
        // Removes the top page, for example the search screen, before the asynchronous
        // normalization and its PermissionResultHandler callback with selector 1.
        getSupportFragmentManager().popBackStack();
        MultiHandler multiHandler = this.appContainer.clockStore;
        multiHandler.normalizeUrlAsync(target, saveSearchHistory, new PermissionResultHandler(this, 1));
    }

    /**
     * Derives the toolbar, tab bar and route analytics from the back stack size and the fragment
     * in the container. Returns at once before onCreate has bound the toolbar. Any pushed page
     * hides the tab bar and adds a back icon. In teen mode both bars are hidden and nothing else
     * runs, including the route tracking.
     */
    public final void updateToolbar() {
        if (this.toolbar == null) {
            return;
        }
        if (this.appContainer.teenMode.isActive()) {
            this.toolbar.setVisibility(View.GONE);
            this.tabBar.setVisibility(View.GONE);
            return;
        }
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        boolean hasBack = stackCount > 0;
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.native_container);
        MaterialToolbar materialToolbar = this.toolbar;
        int vis = View.GONE;
        // The toolbar is hidden on the search screen and on the root of the Home and Me
        // tabs. It is shown on the other root tab and on every pushed page.
        if (current instanceof SearchFragment) {
            vis = View.GONE;
        } else if (!hasBack) {
            int i = this.selectedTabId;
            vis = (i == R.id.tab_home || i == R.id.tab_me) ? View.GONE : View.VISIBLE;
        } else {
            vis = View.VISIBLE;
        }
        materialToolbar.setVisibility(vis);

        // Example: with an empty stack and tab_discover selected the title is tab_discover. With
        // any pushed page it starts as history and is replaced by a "native.title" argument when
        // one exists. showPage sets that argument, while showHistory and showSearch do not.
        int title = hasBack ? R.string.history : (this.selectedTabId == R.id.tab_me ? R.string.tab_me : (this.selectedTabId == R.id.tab_discover ? R.string.tab_discover : R.string.tab_home));

        this.toolbar.setTitle(title);
        if (hasBack && current != null) {
            BaseBundle arguments = current.getArguments();
            if (arguments != null && arguments.containsKey("native.title")) {
                this.toolbar.setTitle(current.getArguments().getString("native.title"));
            }
        }
        boolean isLogin = current instanceof LoginFragment2;
        // The login page gets its own title style, and below it also gets a text_title back-icon
        // tint instead of text_muted.
        int titleAppearance = isLogin ? R.style.TextAppearance_PelbeNor_ToolbarTitle_Login : R.style.TextAppearance_PelbeNor_ToolbarTitle;
        this.toolbar.setTitleTextAppearance(this, titleAppearance);

        MaterialToolbar materialToolbar2 = this.toolbar;
        materialToolbar2.setNavigationIcon(hasBack ? AppCompatResources.getDrawable(this, R.drawable.ic_nav_back) : null);
        this.toolbar.setNavigationIconTint(getColor(isLogin ? R.color.text_title : R.color.text_muted));
        this.toolbar.setNavigationContentDescription(R.string.nav_back);

        this.tabBar.setVisibility(hasBack ? View.GONE : View.VISIBLE);

        // Route tracking only runs once resumed, so nothing is sent during onCreate.
        if (this.resumed && current != null) {
            BaseBundle arguments2 = current.getArguments();
            String screen = arguments2 == null ? null : arguments2.getString("native.screen");
            AnalyticsEvents analytics = this.appContainer.settings;
            String route = "unknown";
            // A "native.screen" argument wins. Otherwise root fragments map by type: TodayFragment
            // to home, app.settings2.SettingsFragment to me, ExploreFragment to discover,
            // HistoryFragment to history, and anything else to unknown.
            if (screen == null) {
                route = current instanceof TodayFragment ? "home" :
                        (current instanceof app.settings2.SettingsFragment ? "me" :
                                (current instanceof ExploreFragment ? "discover" :
                                        (current instanceof HistoryFragment ? "history" : "unknown")));
            } else {
                route = screen;
            }
            // An event is sent only when the route changes, so repeated calls on the same page
            // send nothing. currentRoute must be non-null here.
            if (!analytics.currentRoute.equals(route)) {
                analytics.currentRoute = route;
                Pattern valuePattern = Analytics.VALUE_PATTERN;
                String fallback = "unknown";
                // currentRoute keeps the unfiltered route. Only the value sent is replaced with
                // "unknown" when it fails VALUE_PATTERN.
                if (!valuePattern.matcher(route).matches()) {
                    route = fallback;
                }
                Analytics.track("native_route", MapsKt.mapOf(new Pair("page", route)));
            }
        }
    }

    /**
     * Must run before super.attachBaseContext so the night mode is in place when the delegate sets
     * up. Only a stored "light" gives mode 1 (MODE_NIGHT_NO). A missing value defaults to "dark",
     * and that or any other value gives mode 2 (MODE_NIGHT_YES). The context is also wrapped by
     * LocaleHelper.wrap.
     */
    @Override
    public final void attachBaseContext(Context context) {
        int mode = 2;
        if ("light".equals(context.getSharedPreferences("aib_native_preferences", 0).getString("theme", "dark"))) {
            mode = 1;
        }
        getDelegate().setLocalNightMode(mode);
        super.attachBaseContext(locale.LocaleHelper.wrap(context));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The container is fetched before super.onCreate because the teen-mode check decides which
        // bundle super receives.
        this.appContainer = AppComponents.getInstance(((PelbeNorApplication) getApplication()).getRuntime(), getApplication());
        boolean isTeen = this.appContainer.teenMode.isActive();
        // In teen mode a null bundle keeps saved fragments from being restored, and
        // showSelectedTab below builds the teen root from scratch.
        super.onCreate(isTeen ? null : bundle);
        // Draws behind the system bars. The PageEventHandler listener on the root view receives
        // the insets.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_native_main);
        this.contentView = findViewById(R.id.native_root);
        this.toolbar = findViewById(R.id.native_toolbar);
        this.tabBar = findViewById(R.id.native_tab_bar);

        View cv = this.contentView;
        PageEventHandler pageEventHandler = new PageEventHandler(1);
        ViewCompat.setOnApplyWindowInsetsListener(cv, pageEventHandler);

        boolean isLight = this.appContainer.prefsStore.getTheme().equals("light");
        Window window = getWindow();
        View view = this.contentView;
        // The controller gets the same light flag for both bars.
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, view);
        insetsController.setAppearanceLightStatusBars(isLight);
        insetsController.setAppearanceLightNavigationBars(isLight);

        // Intent data is only taken on a fresh start. After recreation the saved pendingExternal
        // is used instead, so the same link is not queued twice.
        if (getIntent().getDataString() != null && bundle == null) {
            this.pendingExternal = getIntent().getDataString();
        }
        if (bundle != null) {
            this.selectedTabId = bundle.getInt("native.tab", R.id.tab_home);
            this.pendingScan = bundle.getString("native.pendingScan");
            this.pendingExternal = bundle.getString("native.pendingExternal");
            this.pendingAi = bundle.getString("native.pendingAi");
        }
        // Teen mode forces the home tab and drops any queued scan. pendingExternal and pendingAi
        // are left as restored.
        if (isTeen) {
            this.selectedTabId = R.id.tab_home;
            this.pendingScan = null;
        }
        this.tabBar.setSelectedItemId(this.selectedTabId);
        this.tabBar.setOnItemSelectedListener(new SelectedIndexListener(this));
        this.toolbar.setNavigationOnClickListener(new ViewClickDispatcher(0, this));

        // Back stack change listeners
        FragmentManager fm = getSupportFragmentManager();
        // Two listeners are added to the same list.
        ActivityIndex firstListener = new ActivityIndex(this, 0);
        // Both listeners are ActivityIndex instances, told apart only by selector 0 and 1.
        fm.addOnBackStackChangedListener(firstListener);
        ActivityIndex secondListener = new ActivityIndex(this, 1);
        fm.addOnBackStackChangedListener(secondListener);

        // Restored fragments already fill the container after a normal recreation, so only the
        // toolbar needs refreshing. A fresh start or teen mode builds the root.
        if (bundle == null || isTeen) {
            showSelectedTab();
        } else {
            updateToolbar();
        }
        CameraPermissionHelper helper = this.cameraPermissionHelper;
        // The saved "launched" key feeds rationaleShown and "ready" feeds retryPending. The
        // overlay reappears only when both pending and launched were saved as true.
        if (bundle != null) {
            helper.overlayPending = bundle.getBoolean("native.cameraPermission.pending");
            helper.rationaleShown = bundle.getBoolean("native.cameraPermission.launched");
            helper.retryPending = bundle.getBoolean("native.cameraPermission.ready");
            if (helper.overlayPending && helper.rationaleShown) {
                helper.showOverlay();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The helper is marked destroyed before its overlay is hidden. The consent dialog is
        // dismissed so its window does not outlive the activity.
        this.cameraPermissionHelper.destroyed = true;
        this.cameraPermissionHelper.hideOverlay();
        AlertDialog dialog = this.pendingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent. pendingExternal is overwritten and becomes
        // null when the intent carries no data. When not resumed, the next runStartupChecks
        // handles it.
        setIntent(intent);
        this.pendingExternal = intent.getDataString();
        if (this.resumed) {
            handlePendingIntents();
        }
    }

    @Override
    public final void onPause() {
        CameraPermissionHelper helper = this.cameraPermissionHelper;
        // The overlay state is cleared on pause only when rationaleShown is false. Otherwise both
        // flags are kept for the return.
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
        // Every resume repeats the consent and lock checks, so resumed can only become true
        // through runStartupChecks.
        runStartupChecks();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // These keys must match the ones read in onCreate.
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

    /**
     * Gates the session on privacy consent. Until PrivacyPrefs reports acceptance, only a
     * non-cancelable consent dialog is shown, at most one at a time. After acceptance the app is
     * initialized. If showLockIfNeeded returns true, resumed stays false and nothing else runs.
     * Otherwise the root is checked against teen mode, the account state is refreshed, the launch
     * is logged once, the top fragment is refreshed, pending inputs are handled, and the camera
     * helper resumes.
     */
    public final void runStartupChecks() {
        if (contentView == null || isFinishing()) {
            return;
        }
        PelbeNorApplication application = (PelbeNorApplication) getApplication();
        PrivacyPrefs prefs = (PrivacyPrefs) application.privacyPrefs.getValue();
        if (!prefs.isAccepted()) {
            AlertDialog dialog = this.pendingDialog;
            if (dialog == null || !dialog.isShowing()) {
                TaskSupplier taskSupplier = new TaskSupplier(0, this);
                Context appContext = this;

                // Agreement message with the privacy link part made clickable
                String linkText = appContext.getString(R.string.consent_link);
                String agreementPrefix = appContext.getString(R.string.app_product_name);
                String fullMessage = appContext.getString(R.string.consent_message, agreementPrefix, linkText);

                SpannableString spannable = new SpannableString(fullMessage);
                // indexOf finds the first occurrence, so if the product name contains the link
                // text, the span lands on that earlier match.
                int linkStart = fullMessage.indexOf(linkText);
                // If the link text is missing from the formatted message, the index is -1 and no
                // span is set.
                if (linkStart >= 0) {
                    PrivacyLinkSpan privSpan = new PrivacyLinkSpan(this);
                    spannable.setSpan(privSpan, linkStart, linkStart + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                String title = appContext.getString(R.string.consent_title);
                builder.setTitle(title);
                builder.setMessage(spannable);
                builder.setCancelable(false);

                // The decline button (negative) finishes the app; the agree button (positive)
                // gets its listener from DialogShowListener once the dialog is shown.
                String positive = appContext.getString(R.string.consent_decline);
                ThemeChoiceListener clickListener = new ThemeChoiceListener(this, 2);
                builder.setNegativeButton(positive, clickListener);

                String negative = appContext.getString(R.string.consent_agree);
                builder.setPositiveButton(negative, null);

                AlertDialog dialog2 = builder.create();
                // The listener receives the dialog, this activity, a TaskSupplier with selector 0
                // and the context, with selector 1.
                dialog2.setOnShowListener(new DialogShowListener(dialog2, this, taskSupplier, appContext, 1));
                dialog2.show();
                this.pendingDialog = dialog2;
            }
        } else {
            application.ensureInitialized();
            if (!application.getRuntime().activityTracker.showLockIfNeeded(this)) {
                this.resumed = true;
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.native_container);
                // Example: teen mode is active while the container holds a TodayFragment, so true
                // differs from false and the root is rebuilt. An empty container also counts as
                // not teen.
                if (this.appContainer.teenMode.isActive() != currentFragment instanceof TeenHomeFragment) {
                    showSelectedTab();
                }
                VerificationClient apiClient = this.appContainer.getApiClient();
                // The loading flag prevents a second refresh from starting while one is running.
                // Each refresh bumps version and passes the new number to its StateRefreshTask,
                // after updateState receives a Challenge built from null, true and an empty
                // string.
                if (!apiClient.loading) {
                    apiClient.loading = true;
                    long newVersion = apiClient.version + 1;
                    apiClient.version = newVersion;
                    apiClient.updateState(new Challenge(null, true, ""));
                    apiClient.executor.execute(new StateRefreshTask(apiClient, newVersion, 0));
                }
                AnalyticsEvents analytics = this.appContainer.settings;
                // app_launch is sent only while enabled is false, and setting it stops later
                // resumes from sending it again.
                if (!analytics.enabled) {
                    analytics.enabled = true;
                    Pattern valuePattern = Analytics.VALUE_PATTERN;
                    Analytics.track("app_launch", MapsKt.emptyMap());
                }
                updateToolbar();
                if (!this.startupTimed) {
                    this.startupTimed = true;
                    // The timestamp is taken at the first resume that passes the gates, and
                    // FirstDrawListener receives it for the first pre-draw of the root.
                    long startTime = SystemClock.elapsedRealtime();
                    this.contentView.getViewTreeObserver().addOnPreDrawListener(new FirstDrawListener(this, startTime));
                }
                // Read after showSelectedTab and updateToolbar, so a root committed above is the
                // one checked. Each refresh runs only if that fragment is already resumed.
                Fragment top = getSupportFragmentManager().findFragmentById(R.id.native_container);
                if (top instanceof HistoryFragment && top.isResumed()) {
                    ((HistoryFragment) top).reload();
                }
                if (top instanceof TodayFragment && top.isResumed()) {
                    ((TodayFragment) top).dispatchPending();
                }
                if (top instanceof LinksFragment && top.isResumed()) {
                    ((LinksFragment) top).checkPendingAdd();
                }
                if (top instanceof SavedSitesFragment && top.isResumed()) {
                    ((SavedSitesFragment) top).reload();
                }
                if (top instanceof app.settings2.SettingsFragment && top.isResumed()) {
                    ((app.settings2.SettingsFragment) top).refresh();
                }
                if (top instanceof SettingsFragment && top.isResumed()) {
                    ((SettingsFragment) top).refreshContent();
                }
                if (top instanceof TeenSettingsFragment && top.isResumed()) {
                    ((TeenSettingsFragment) top).rebuildContent();
                }
                if (top instanceof ExploreFragment && top.isResumed()) {
                    ((ExploreFragment) top).loadData();
                }
                if (top instanceof SiteListFragment && top.isResumed()) {
                    ((SiteListFragment) top).refresh();
                }
                // Pending inputs run after the container has settled for the current mode.
                handlePendingIntents();
                this.cameraPermissionHelper.onResume();
            }
        }
    }

    public final boolean isInteractive() {
        // Teen mode blocks page navigation and input even while resumed.
        return this.resumed && !this.appContainer.teenMode.isActive();
    }

    /**
     * Handles the queued scan first, then the external link. Each field is cleared before
     * handling, so a nested call cannot process the same value twice.
     */
    public final void handlePendingIntents() {
        if (this.pendingScan != null) {
            String scan = this.pendingScan;
            this.pendingScan = null;
            LinkResolver scanResolver = LinkResolver.parse(scan);
            // Scanned text is handled by its resolver mode: mode 2 opens as a URL, mode 3 runs a
            // web search of its target with history saved, and any other mode opens the search
            // screen prefilled with the raw text.
            if (scanResolver.mode == 2) {
                openInput(scanResolver, false);
            } else if (scanResolver.mode == 3) {
                AnalyticsEvents analytics = this.appContainer.settings;
                String source = "web";
                AnalyticsEvents.logInputSource(source);
                MultiHandler multiHandler = this.appContainer.clockStore;
                String baiduUrl = LinkResolver.baiduSearchUrl((String) scanResolver.target);
                multiHandler.normalizeUrlAsync(baiduUrl, true, new PermissionResultHandler(this, 7));
            } else {
                showSearch(scan);
            }
        }
        if (this.pendingExternal != null) {
            String external = this.pendingExternal;
            this.pendingExternal = null;
            LinkResolver externalResolver = LinkResolver.parse(external);
            // External data is accepted only as a URL (mode 2). Anything else only shows the
            // invalid-input toast.
            if (externalResolver.mode == 2) {
                openInput(externalResolver, true);
            } else {
                Toast.makeText(this, R.string.search_invalid_input, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * After state is saved it does nothing and pendingAi is kept for a later call. Otherwise it
     * closes a login or account page on top, then clears the question and resubmits it as "ai"
     * only if an account is now present.
     */
    public final void handlePendingAi() {
        if (!getSupportFragmentManager().isStateSaved()) {
            Fragment top = getSupportFragmentManager().findFragmentById(R.id.native_container);
            if (top instanceof LoginFragment2 || top instanceof LoginFragment) {
                getSupportFragmentManager().popBackStack();
            }
            String ai = this.pendingAi;
            this.pendingAi = null;
            if (ai != null && this.appContainer.getApiClient().state.info != null) {
                submitInput(ai, "ai");
            }
        }
    }

    /**
     * Mode 2 is treated as a URL and mode 3 as an AI question. Other modes are ignored. isExternal
     * skips the input-source log but not the URL access record. History is saved for URLs only,
     * because isUrl is passed as the history flag.
     */
    public final void openInput(LinkResolver resolver, boolean isExternal) {
        if (!this.resumed) return;
        int mode = resolver.mode;
        Object value = resolver.target;
        if (mode != 2 && mode != 3) return;

        boolean isUrl = mode == 2;
        // A question while signed out takes the same parking path as in submitInput.
        if (!isUrl && this.appContainer.getApiClient().state.info == null) {
            this.pendingAi = (String) value;
            Toast.makeText(this, R.string.ai_login_required, Toast.LENGTH_SHORT).show();
            showAccountPage();
            return;
        }
        if (!isExternal) {
            AnalyticsEvents analytics = this.appContainer.settings;
            AnalyticsEvents.logInputSource(isUrl ? "url" : "question");
        }
        if (isUrl) {
            AnalyticsEvents.recordAccess((String) value, "");
        }
        String target = isUrl ? (String) value : LinkResolver.metasoSearchUrl((String) value);
        this.appContainer.clockStore.normalizeUrlAsync(target, isUrl, new PermissionResultHandler(this, 0));
    }

    /**
     * Records the entry's URL with its title, then normalizes with history saved and a
     * PermissionResultHandler with selector 2. Ignored until resumed.
     */
    public final void openLink(SiteEntry entry) {
        if (!this.resumed) return;
        AnalyticsEvents analytics = this.appContainer.settings;
        AnalyticsEvents.recordAccess(entry.url, entry.title);
        MultiHandler multiHandler = this.appContainer.clockStore;
        PermissionResultHandler callback = new PermissionResultHandler(this, 2);
        String url = entry.url;
        multiHandler.normalizeUrlAsync(url, true, callback);
    }

    /**
     * Stacks the new page over the current one instead of replacing it. The old page is hidden and
     * capped at STARTED, so it keeps its view and state. Callers add the transaction to the back
     * stack, and popping it reverses both steps. The transaction is returned uncommitted.
     */
    public final FragmentTransaction replaceContent(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.native_container);
        if (current != null) {
            tx.hide(current);
            tx.setMaxLifecycle(current, Lifecycle.State.STARTED);
        }
        tx.add(R.id.native_container, fragment);
        return tx;
    }

    /**
     * Existing arguments are kept and extended. "native.title" is read by updateToolbar for the
     * title, and "native.screen" is used as the analytics route. Example: a FeedbackFragment is
     * tagged "settings". Commit is asynchronous, so the toolbar updates through the back-stack
     * listeners.
     */
    public final void showPage(Fragment fragment, String title) {
        if (!isInteractive() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }

        args.putString("native.title", title);
        String screenName = fragment instanceof LinksFragment ? "sites"
                : (fragment instanceof LoginFragment2 ? "login"
                : (fragment instanceof LoginFragment ? "account"
                : ((fragment instanceof SettingsFragment
                || fragment instanceof FeedbackFragment
                || fragment instanceof TeenSettingsFragment) ? "settings"
                : (fragment instanceof AboutFragment ? "terms"
                : (fragment instanceof SiteListFragment ? "collection"
                : (fragment instanceof DownloadListFragment ? "downloads" : "unknown"))))));
        args.putString("native.screen", screenName);
        fragment.setArguments(args);

        FragmentTransaction tx = replaceContent(fragment);
        tx.addToBackStack("native.page");
        tx.commit();
    }

    public final void showAccountPage() {
        Fragment fragment;
        // Signed out, the page is LoginFragment2 titled account_sign_in. Signed in, it is
        // LoginFragment titled account_view.
        if (this.appContainer.getApiClient().state.info == null) {
            fragment = new LoginFragment2();
        } else {
            fragment = new LoginFragment();
        }
        int title = this.appContainer.getApiClient().state.info == null ? R.string.account_sign_in : R.string.account_view;
        String titleStr = getString(title);
        showPage(fragment, titleStr);
    }

    /**
     * Opens only from a root tab: any pushed page makes this a no-op. With no "native.title" set,
     * the toolbar shows R.string.history.
     */
    public final void showHistory() {
        if (!isInteractive() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        int size = getSupportFragmentManager().getBackStackEntryCount();
        if (size > 0) {
            return;
        }
        Fragment historyFrag = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt("mode", 0);
        historyFrag.setArguments(args);

        FragmentTransaction tx = replaceContent(historyFrag);
        tx.addToBackStack("native.history");
        tx.commit();
    }

    public final void showSearch(String query) {
        // A search screen already on top blocks a second one, so repeated taps do not stack
        // copies.
        if (!isInteractive() || getSupportFragmentManager().isStateSaved() || getSupportFragmentManager().findFragmentById(R.id.native_container) instanceof SearchFragment) {
            return;
        }

        Fragment searchFrag = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("input", query);
        searchFrag.setArguments(args);
        // Only the route is set. No title is needed because updateToolbar hides the toolbar for
        // SearchFragment.
        searchFrag.getArguments().putString("native.screen", "search");

        FragmentTransaction tx = replaceContent(searchFrag);
        tx.addToBackStack("native.search");
        tx.commit();
    }
}
