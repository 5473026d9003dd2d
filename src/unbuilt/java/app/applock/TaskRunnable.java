/*
 * Runs one of several short deferred jobs from a single Runnable: the int kind picks a branch in
 * run() and target holds the object that branch casts and works on, so the two must agree before
 * the task is posted or run. Branches restart camera focus, settle a side sheet, report a failed
 * credential selector launch, refresh text field popups, move the process lifecycle to pause and
 * stop, load the emoji font and recreate an activity. Any kind without a case of its own releases
 * a barcode scanner view.
 */
package app.applock;
// Library kinds and members of the merged app.applock.TaskRunnable (zxing-embedded, Material, credentials, androidx.activity, emoji2, lifecycle, ActivityRecreator); the real libraries supply them.
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import androidx.emoji2.text.p_2;
import androidx.emoji2.text.r_2;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import app.pelbenor.ActionChip;
import app.pelbenor.CredentialResultCallback;
import app.credentials.CredentialFailureException;
import app.credentials.CredentialHost;
import app.credentials.CredentialSource;
import app.viewmodel.SelectorViewModel;
import camera.AutoFocusListener;
import camera.CameraFacade;
import capture.ScannerHolder;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.journeyapps.barcodescanner.BarcodeView;
import drag.DragHelper;
import fonts.FontInfo;
import recreate.ActivityRecreator;
import recreate.LifecycleCheckCallbacks;
import scanner.ScannerUtils;
import sheet.SheetController;
import tasks.EventBatch;
import textfield.InputFieldController;
import textfield.TextInputHolder;
import typeface.TypefaceCompat;
import validation.AppUtils;
import web.BaseWebView;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
public final class TaskRunnable implements Runnable {
    /**
     * Picks the branch of run(); a value with no case of its own falls to the default branch.
     */
    public int kind;
    /**
     * Each branch casts this to its own type, so a target that does not match kind fails with a
     * ClassCastException when the task runs.
     */
    public Object target;
    /**
     * Sets kind 13 and keeps the given Runnable as target.
     */
    public TaskRunnable(BaseWebView baseWebView, Runnable runnable) {
        this.kind = 13;
        this.target = runnable;
    }
    @Override // java.lang.Runnable
    public final void run() {
        // Every branch returns or throws, so one run performs exactly one action.
        switch (this.kind) {
            case 1: {
                AutoFocusListener autoFocusListener = (AutoFocusListener) this.target;
                CameraFacade cameraFacade = autoFocusListener.facade;
                // The flag is cleared before focusLater is called, so the facade shows no focus in
                // progress when the next one is scheduled.
                cameraFacade.focusing = false;
                cameraFacade.focusLater();
                return;
            }
            case 5:
                ((CarouselLayoutManager) this.target).l0();
                return;
            case 12: {
                SelectorViewModel viewModel = (SelectorViewModel) this.target;
                CredentialSource selector = viewModel.getSelector();
                // The failure carries code 2 and the Activity context hint; the selector is cast
                // to CredentialResultCallback, so it must implement that interface or the report
                // itself throws.
                CredentialFailureException failure = new CredentialFailureException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.", 2);
                ((CredentialResultCallback) selector).onSignInResult(failure);
                return;
            }
            case 13:
                throw null;
            case 14: {
                SheetController sheetController = (SheetController) this.target;
                // Clearing pending marks that the posted settle step has now run.
                sheetController.pending = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) sheetController.sheet;
                DragHelper dragHelper = sideSheetBehavior.i;
                // While the drag helper is still settling, applyState is called with the saved
                // state; with no helper or a finished one, r gets that state only when h equals 2,
                // and any other h leaves the sheet alone.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    sheetController.applyState(sheetController.savedState);
                } else if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.r(sheetController.savedState);
                }
                return;
            }
            case 15: {
                // Same report as kind 12, but the selector comes from a CredentialHost.
                CredentialHost credentialHost = (CredentialHost) this.target;
                CredentialSource selector = credentialHost.getSelector();
                CredentialFailureException failure = new CredentialFailureException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.", 2);
                ((CredentialResultCallback) selector).onSignInResult(failure);
                return;
            }
            case 16:
                ((InputFieldController) this.target).updatePopup(true);
                return;
            case 17: {
                TextInputHolder textInputHolder = (TextInputHolder) this.target;
                // The popup state is read once and used both for the update and for
                // lastPopupShowing, so the two always agree.
                boolean popupShowing = textInputHolder.dropdown.isPopupShowing();
                textInputHolder.updatePopup(popupShowing);
                textInputHolder.lastPopupShowing = popupShowing;
                return;
            }
            case 18:
                ((TextInputLayout) this.target).j_3.requestLayout();
                return;
            case 19:
                ((FragmentActivity) this.target).invalidateOptionsMenu();
                return;
            case 20: {
                androidx.activity.i_2 executor = (androidx.activity.i_2) this.target;
                // The stored runnable runs at most once: h is cleared after it runs, so a second
                // run of this task finds null and does nothing, while a runnable that throws
                // leaves h set.
                Runnable runnable = executor.h;
                if (runnable != null) {
                    runnable.run();
                    executor.h = null;
                }
                return;
            }
            case 21:
                androidx.activity.k_2.b((androidx.activity.k_2) this.target);
                return;
            case 22: {
                // Loads the emoji font and reports the metadata or the failure to the loader's callback.
                p_2 loader = (p_2) this.target;
                // When n is already null under lock j, the font is never loaded and a() is not
                // called.
                synchronized (loader.j) {
                    if (loader.n == null) {
                        return;
                    }
                }
                Throwable failure;
                // The labelled block lets a throw from b() skip the success path and go straight
                // to the shared failure report after it.
                load: {
                    FontInfo fontInfo;
                    int resultCode;
                    try {
                        // Only result code 0 goes on to build the typeface; any other code becomes
                        // a RuntimeException naming it, so code 1 reports "fetchFonts result is
                        // not OK. (1)".
                        fontInfo = loader.b();
                        resultCode = fontInfo.resultCode;
                        if (resultCode == 2) {
                            synchronized (loader.j) {
                            }
                        }
                    } catch (Throwable th) {
                        failure = th;
                        break load;
                    }
                    if (resultCode == 0) {
                        try {
                            ActionChip metadataRepo;
                            try {
                                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                                Context context = loader.g;
                                FontInfo[] fonts = {fontInfo};
                                r_2.c("TypefaceCompat.createFromFontInfo");
                                Typeface typeface;
                                try {
                                    typeface = TypefaceCompat.impl.createFromFontInfo(context, fonts, 0);
                                } finally {
                                    Trace.endSection();
                                }
                                // The font file is mapped by its URI; a null buffer or a null
                                // typeface both end in "Unable to open file.", which the enclosing
                                // catch turns into the reported failure.
                                MappedByteBuffer buffer = AppUtils.mapFile(loader.g, fontInfo.uri);
                                if (buffer == null || typeface == null) {
                                    throw new RuntimeException("Unable to open file.");
                                }
                                try {
                                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                    metadataRepo = new ActionChip(typeface, r_2.B(buffer));
                                } catch (Throwable th) {
                                    Trace.endSection();
                                    throw th;
                                }
                                Trace.endSection();
                            } catch (Throwable th) {
                                Trace.endSection();
                                throw th;
                            }
                            Trace.endSection();
                            // n is read again under lock j, so a callback cleared during the load
                            // is skipped instead of given the metadata.
                            synchronized (loader.j) {
                                androidx.emoji2.text.k_2 callback = loader.n;
                                if (callback != null) {
                                    callback.F(metadataRepo);
                                }
                            }
                            // Returning here keeps a successful load from also reaching the
                            // failure report below; a() runs on both paths.
                            loader.a();
                            return;
                        } catch (Throwable th) {
                            failure = th;
                        }
                    } else {
                        try {
                            throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                        } catch (Throwable th) {
                            failure = th;
                        }
                    }
                }
                // Failures from b(), from building the typeface or metadata, from the success
                // callback itself, or from a bad result code all end here and go to E if a
                // callback is still set.
                synchronized (loader.j) {
                    androidx.emoji2.text.k_2 callback = loader.n;
                    if (callback != null) {
                        callback.E(failure);
                    }
                }
                loader.a();
                return;
            }
            case 23: {
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) this.target;
                LifecycleRegistry registry = processLifecycleOwner.l;
                // ON_PAUSE is sent only when h is 0, which also sets i; ON_STOP follows only when
                // g is 0 and i is set. With h and g both 0 a single run sends both events, while h
                // 0 and g 1 sends just ON_PAUSE.
                if (processLifecycleOwner.h == 0) {
                    processLifecycleOwner.i = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (processLifecycleOwner.g == 0 && processLifecycleOwner.i) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    processLifecycleOwner.j = true;
                }
                return;
            }
            case 24:
                ((com.google.android.material.timepicker.e) this.target).e();
                return;
            case 25: {
                Activity activity = (Activity) this.target;
                if (activity.isFinishing()) {
                    return;
                }
                Handler handler = ActivityRecreator.mainHandler;
                Method relaunchMethod = ActivityRecreator.requestRelaunchActivityMethod;
                int sdk = Build.VERSION.SDK_INT;
                // From SDK 28 on, the platform recreate() is used and no reflection is attempted.
                if (sdk >= 28) {
                    activity.recreate();
                    return;
                }
                // The reflective path needs a reflected stop method, and on SDK 26 and 27 also the
                // relaunch method; SDK 27 without the relaunch method, for example, goes straight
                // to the plain recreate at the end.
                if (((sdk != 26 && sdk != 27) || relaunchMethod != null)
                        && (ActivityRecreator.performStopActivity2ParamsMethod != null || ActivityRecreator.performStopActivity3ParamsMethod != null)) {
                    try {
                        // A null token or main thread also falls through to the plain recreate.
                        Object token = ActivityRecreator.tokenField.get(activity);
                        if (token != null) {
                            Object activityThread = ActivityRecreator.mainThreadField.get(activity);
                            if (activityThread != null) {
                                Application application = activity.getApplication();
                                // The callbacks are registered and a code 10 batch with the token
                                // is posted before the relaunch; the code 11 batch is posted in
                                // finally, so it is posted even when the relaunch throws.
                                LifecycleCheckCallbacks callbacks = new LifecycleCheckCallbacks(activity);
                                application.registerActivityLifecycleCallbacks(callbacks);
                                handler.post(new EventBatch(callbacks, 10, token));
                                try {
                                    if (sdk == 26 || sdk == 27) {
                                        // On SDK 26 and 27 the relaunch goes through the reflected
                                        // method with the token and fixed null, false and 0
                                        // arguments; older SDKs call recreate() here instead.
                                        relaunchMethod.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } finally {
                                    handler.post(new EventBatch(application, 11, callbacks));
                                }
                                // Returning here keeps the activity from being recreated a second
                                // time below.
                                return;
                            }
                        }
                    } catch (Throwable th) {
                        // Any failure falls back to a plain recreate below.
                    }
                }
                activity.recreate();
                return;
            }
            default:
                // Kinds such as 0, 2 to 4 and 6 to 11 land here; the holder's scanner must be a
                // BarcodeView.
                ScannerUtils.release((BarcodeView) ((ScannerHolder) this.target).scanner);
                return;
        }
    }
}
