/*
 * Robolectric tests of scanning a QR code from the home screen. When the camera isn't granted, a
 * permission overlay comes first; then the scanner activity is started for a result, and its text
 * is opened, searched or put into the search screen. The helpers find the scan button by its
 * content description and answer the permission request by calling onRequestPermissionsResult
 * directly. They hand the scanner's answer back through receiveResult, matched to the intent that
 * was started.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.search.SearchFragment;

public class QrScanTest extends AppTest {
    static View findDescribed(View root, String description) {
        // String.valueOf turns a missing description into the text null, so a view without a
        // description never matches an ordinary label.
        if (description.contentEquals(String.valueOf(root.getContentDescription()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The search is depth-first, and the first matching view in child order wins.
                View found = findDescribed(((ViewGroup) root).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the home scan button and lets the overlay draw. */
    static void tapScan(Activity activity) {
        View root = activity.getWindow().getDecorView();
        findDescribed(root, "Scan QR code").performClick();
        idle();
        // Runs the pre-draw listeners by hand, so work that waits for one happens now.
        root.getViewTreeObserver().dispatchOnPreDraw();
        idle();
    }

    /** Answers the app's pending camera permission request. */
    static void answerPermission(Activity activity, boolean grant) {
        // The last request the activity made; it is null if the app never asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission request", request);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        if (grant) {
            // The grant is also applied to the application, so a later permission check by the app
            // agrees with the result delivered below.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // Calls the activity's callback directly, with one result for the single requested
        // permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    /** Hands the scanner's answer back to the activity. */
    static void scanned(Activity activity, Intent scan, String contents) {
        Intent data = new Intent();
        data.putExtra("SCAN_RESULT", contents);
        // Robolectric matches the given intent to the request code it was started with and
        // delivers RESULT_OK with the SCAN_RESULT extra.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void overlayAsksThenScannerOpensAScannedUrl() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        View root = activity.getWindow().getDecorView();
        tapScan(activity);
        assertNotNull(findText(root, "Camera access"));
        assertNotNull(findText(root, "The camera is used only to scan QR codes."));
        answerPermission(activity, true);
        // Granting removes the overlay before the scanner starts.
        assertNull(findText(root, "Camera access"));
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is limited to QR codes and shows this prompt text.
        assertEquals("QR_CODE", scan.getStringExtra("SCAN_FORMATS"));
        assertEquals("Point the camera at a QR code", scan.getStringExtra("PROMPT_MESSAGE"));
        scanned(activity, scan, "https://qr.example.com/page");
        assertEquals("https://qr.example.com/page", SearchTest.waitForBrowser());
    }

    @Test
    public void cancelOrDenialGivesUpTheScan() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        View root = activity.getWindow().getDecorView();
        findDescribed(root, "Scan QR code").performClick();
        // Cancel is clicked on the overlay at once, and no permission request may follow.
        clickText(root, "Cancel");
        root.getViewTreeObserver().dispatchOnPreDraw();
        idle();
        assertNull(findText(root, "Camera access"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        tapScan(activity);
        answerPermission(activity, false);
        // A denial shows this toast and removes the overlay.
        assertEquals("Camera permission is needed to scan QR codes", ShadowToast.getTextOfLatestToast());
        assertNull(findText(activity.getWindow().getDecorView(), "Camera access"));
        ShadowActivity.IntentForResult next;
        // Drains every intent started for a result; none may name a component, so the scanner
        // activity was never started.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            assertTrue(next.intent.getComponent() == null);
        }
    }

    @Test
    public void scannedTextSearchesOrOpensTheSearchScreen() {
        giveConsent();
        // With the permission granted before start, the scan goes straight to the scanner without
        // the overlay.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = startMain(null).get();
        tapScan(activity);
        assertNull("no overlay once granted", findText(activity.getWindow().getDecorView(), "Camera access"));
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        scanned(activity, scan, "hello world");
        // Plain text that is not a URL becomes a web search, with its space encoded as %20.
        assertEquals("https://www.baidu.com/s?wd=hello%20world", SearchTest.waitForBrowser());

        tapScan(activity);
        // A canceled result flagged with MISSING_CAMERA_PERMISSION shows its own toast.
        Intent missing = new Intent().putExtra("MISSING_CAMERA_PERMISSION", true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, missing);
        idle();
        assertEquals("Camera permission is required", ShadowToast.getTextOfLatestToast());

        tapScan(activity);
        scanned(activity, shadowOf(activity).getNextStartedActivityForResult().intent, "mailto:someone@example.com");
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(2131296590);
        // A mailto address lands in the search screen's input exactly as it was scanned.
        assertEquals("mailto:someone@example.com", search.searchInput.getText().toString());
    }
}
