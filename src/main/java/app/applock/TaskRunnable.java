/*
 * Groups small actions from several screens into one Runnable type. The kind chosen at
 * construction fixes which branch run() takes and how the stored target is cast; run() keeps no
 * state of its own, so every state change lands on the target object.
 */
package app.applock;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResultLauncher;

import app.api.CameraPermissionHelper;
import app.history.SitesViewModel;
import app.login.LoginFragment;
import app.search.SearchFragment;
import app.storage.StorageHelper;
import app.teen.TeenSettingsFragment;
import app.ui.support.MultiHandler;
import com.pelbenor.app.R;
import com.pelbenor.app.lock.AppLockActivity;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;
import download.ui.DownloadListFragment;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Runs one of several unrelated actions chosen by kind. The target's runtime type must match the
 * kind, or the cast in run() throws ClassCastException. Any kind not listed, including negative
 * ones, does nothing.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }


    /**
     * Builds a kind 7 task on storageHelper alone.
     */
    public TaskRunnable(StorageHelper storageHelper, MultiHandler multiHandler) {
        this.kind = 7;
        this.target = storageHelper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                AppLockActivity appLockActivity = (AppLockActivity) this.target;
                appLockActivity.checkLockState();
                return;
            }
            case 2: {
                NativeMainActivity nativeMainActivity = (NativeMainActivity) this.target;
                ActivityResultLauncher scanLauncher = nativeMainActivity.permissionLauncher;
                // The scan is limited to QR codes, with the beep off and orientation not locked;
                // the prompt extra is added only when the string is non-null.
                ScanOptions scanOptions = new ScanOptions();
                scanOptions.setDesiredBarcodeFormats(Arrays.asList(new String[]{"QR_CODE"}));
                Boolean disabled = Boolean.FALSE;
                scanOptions.addExtra("BEEP_ENABLED", disabled);
                scanOptions.addExtra("SCAN_ORIENTATION_LOCKED", disabled);
                String string = nativeMainActivity.getString(R.string.scan_prompt);
                if (string != null) {
                    scanOptions.addExtra("PROMPT_MESSAGE", string);
                }
                scanLauncher.launch(scanOptions);
                return;
            }
            case 3: {
                LoginFragment loginFragment = (LoginFragment) this.target;
                ((NativeMainActivity) loginFragment.requireActivity()).appContainer.getApiClient().fetchProfile();
                return;
            }
            case 4:
                ((DownloadListFragment) this.target).reloadIfReady();
                return;
            case 6:
                ((MultiHandler) this.target).sendResult("INVALID_ARGUMENT", "payload build failed");
                return;
            case 7: {
                // The helper's secondary must hold a SitesViewModel or the cast throws; pending is
                // cleared before load() runs.
                SitesViewModel sitesViewModel = (SitesViewModel) ((StorageHelper) this.target).secondary;
                sitesViewModel.pending = false;
                sitesViewModel.load();
                return;
            }
            case 8: {
                SearchFragment searchFragment = (SearchFragment) this.target;
                // The keyboard is requested only while isResumed() is true, and requireContext() supplies the context
                // whose input method service is used.
                if (searchFragment.isResumed()) {
                    ((InputMethodManager) searchFragment.requireContext().getSystemService("input_method")).showSoftInput(searchFragment.searchInput, 1);
                }
                return;
            }
            case 9: {
                View view = (View) this.target;
                // Uses the view's own context to reach the input method service and asks for the
                // keyboard on that view.
                view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, 1);
                return;
            }
            case 10: {
                TeenSettingsFragment teenSettingsFragment = (TeenSettingsFragment) this.target;
                ((NativeMainActivity) teenSettingsFragment.requireActivity()).showTeenPassword(false);
                return;
            }
            case 11: {
                CameraPermissionHelper cameraPermissionHelper = (CameraPermissionHelper) this.target;
                // Three outcomes: a pending overlay on an active helper with no request made yet
                // gets the camera request once, since rationaleShown now blocks repeats;
                // otherwise, with no request made yet, the overlay is cleared and hidden; once a
                // request was made, nothing happens.
                if (cameraPermissionHelper.overlayPending && !cameraPermissionHelper.rationaleShown && cameraPermissionHelper.isActive()) {
                    cameraPermissionHelper.rationaleShown = true;
                    cameraPermissionHelper.permissionLauncher.launch("android.permission.CAMERA");
                } else if (!cameraPermissionHelper.rationaleShown) {
                    cameraPermissionHelper.overlayPending = false;
                    cameraPermissionHelper.hideOverlay();
                }
                return;
            }
        }
    }
}
