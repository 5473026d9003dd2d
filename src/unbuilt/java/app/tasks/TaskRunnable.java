/*
 * Runs one of many small jobs chosen by taskId, with payload and context as that job's two
 * operands; their types depend on the branch. Most branches pass a sign-in outcome, exception or
 * error sink to a target cast to MultiTypeAdapter. That target comes straight from payload, or
 * through a ResultViewModel or ResultHolder. Other branches run an action behind a guard, or a
 * runnable under a lock. The default branch turns a barcode scan event into a result Intent, sets
 * it on the capture activity and finishes the scan state. taskId, payload and context must agree
 * before run is called, since every branch casts them and a mismatch throws ClassCastException.
 */
package app.tasks;

import app.action.PendingAction;
import app.barcode.ResultMetadataType;
import app.barcode.ScanResult;
import app.credentials.CredentialException;
import app.credentials.CredentialFailureException;
import app.credentials.UnsupportedCredentialException;
import app.guard.TaskGuard;
import app.holder.ResultHolder;
import app.image.ImagePlane;
import app.lock.ScopedLock;
import app.owner.Owner;
import app.result.ErrorSink;
import app.result.ResultSink;
import app.scan.PreviewFrame;
import app.scan.ScanEvent;
import app.scan.ScanState;
import app.session.ScanSession;
import app.viewmodel.ResultViewModel;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.util.Log;
import com.journeyapps.barcodescanner.CaptureActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Map;

// Library members cut unchanged from src/main/java/app/tasks/TaskRunnable.java (not built).
class TaskRunnable {
    /**
     * Selects the branch in run. Any value without a case, such as 1 or 20, falls through to the
     * scan-result default branch.
     */
    public int taskId;
    /**
     * First operand: the receiver or container that the branch casts and calls into.
     */
    public Object payload;
    /**
     * Second operand: the value, exception or action handed to the receiver.
     */
    public Object context;
    public TaskRunnable(Owner owner, boolean[] flags, PendingAction action) {
        this.taskId = 19;
        this.payload = flags;
        this.context = action;
    }

    public final void run() {
        switch (taskId) {
            // Delivers a loaded Typeface to the callback held in payload.
            case 0:
                ((Callback) payload).onTypeface((Typeface) context);
                break;
            case 9:
                // Branches 9, 17 and 22 unwrap Outcome.value before delivery, while branch 14
                // passes context through unchanged.
                Serializable outcomeValue = ((Outcome) context).value;
                ((MultiTypeAdapter) ((ResultSink) payload)).onSignInResult(outcomeValue);
                break;
            case 10:
                // Only the message is carried over, so the original exception type and stack trace
                // do not reach the sink. A null message gives a CredentialException with a null
                // message.
                CredentialException credentialException =
                        new CredentialException(((Exception) context).getMessage());
                ((MultiTypeAdapter) ((ResultSink) payload)).onSignInResult(credentialException);
                break;
            case 14:
                ((MultiTypeAdapter) ((ResultSink) payload)).onSignInResult(context);
                break;
            case 15:
                TaskGuard taskGuard = (TaskGuard) payload;
                PendingAction pendingAction = (PendingAction) context;
                // The action runs only while the guard is inactive; otherwise it is dropped, not
                // deferred.
                if (!taskGuard.active) {
                    pendingAction.run();
                }
                break;
            case 16:
                // Branches 16 to 18 reach the sink through ResultViewModel.getTarget, and branches
                // 21 to 24 through ResultHolder.getTarget; apart from that they deliver the same
                // kinds of values.
                ResultViewModel resultViewModel = (ResultViewModel) payload;
                ErrorSink errorSink = (ErrorSink) context;
                ((MultiTypeAdapter) resultViewModel.getTarget()).onCredentialResponse(errorSink);
                break;
            case 17:
                ResultSink resultSink = ((ResultViewModel) payload).getTarget();
                Serializable outcomeValue2 = ((Outcome) context).value;
                ((MultiTypeAdapter) resultSink).onSignInResult(outcomeValue2);
                break;
            case 18:
                CredentialFailureException credentialFailureException =
                        (CredentialFailureException) context;
                ((MultiTypeAdapter) ((ResultViewModel) payload).getTarget())
                        .onSignInResult(credentialFailureException);
                break;
            case 19:
                // Always throws NullPointerException.
                throw null;
            case 21:
                ResultHolder resultHolder = (ResultHolder) payload;
                ErrorSink errorSink2 = (ErrorSink) context;
                ((MultiTypeAdapter) resultHolder.getTarget()).onCredentialResponse(errorSink2);
                break;
            case 22:
                ResultSink resultSink2 = ((ResultHolder) payload).getTarget();
                Serializable outcomeValue3 = ((Outcome) context).value;
                ((MultiTypeAdapter) resultSink2).onSignInResult(outcomeValue3);
                break;
            case 23:
                CredentialFailureException credentialFailureException2 =
                        (CredentialFailureException) context;
                ((MultiTypeAdapter) ((ResultHolder) payload).getTarget())
                        .onSignInResult(credentialFailureException2);
                break;
            case 24:
                UnsupportedCredentialException unsupportedCredentialException =
                        (UnsupportedCredentialException) context;
                ((MultiTypeAdapter) ((ResultHolder) payload).getTarget())
                        .onSignInResult(unsupportedCredentialException);
                break;
            case 25:
                // The lock must already be held by the caller, because this branch only releases
                // it.
                ScopedLock scopedLock = (ScopedLock) payload;
                Runnable runnable = (Runnable) context;
                // The break still runs the finally block, so the lock is released both on normal
                // exit and when the runnable throws.
                try {
                    runnable.run();
                    break;
                } finally {
                    scopedLock.release();
                }
            default:
                // Default branch: payload is the scan session and context the event carrying the
                // decoded result and its preview frame.
                ScanSession scanSession = (ScanSession) payload;
                ScanEvent scanEvent = (ScanEvent) context;
                ScanResult scanResult4 = scanEvent.result;
                ScanState scanState = (ScanState) scanSession.state;
                CaptureActivity activity = scanState.activity;
                String str2 = null;
                // Any failure while saving the image only drops the image path; the scan result is
                // still returned.
                if (scanState.saveImage) {
                    PreviewFrame previewFrame = scanEvent.preview;
                    ImagePlane imagePlane = previewFrame.plane;
                    // Rotation in degrees, passed to Matrix.postRotate below.
                    int i = previewFrame.rotation;
                    // The rectangle spans the whole frame, so the JPEG is not cropped.
                    Rect rect = new Rect(0, 0, imagePlane.width, imagePlane.height);
                    YuvImage yuvImage =
                            new YuvImage(
                                    imagePlane.data,
                                    previewFrame.format,
                                    imagePlane.width,
                                    imagePlane.height,
                                    null);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // This quality-90 JPEG exists only so BitmapFactory can decode the YUV data.
                    // The saved file is encoded again, at quality 100, from the decoded bitmap.
                    yuvImage.compressToJpeg(rect, 90, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoding at inSampleSize 2 halves each dimension, e.g. a 1920x1080 frame
                    // becomes 960x540, which cuts memory by four.
                    options.inSampleSize = 2;
                    Bitmap decodeByteArray =
                            BitmapFactory.decodeByteArray(
                                    byteArray, 0, byteArray.length, options);
                    // Rotating only when needed avoids copying the bitmap for upright frames.
                    if (i != 0) {
                        Matrix matrix = new Matrix();
                        // createBitmap sizes its output from the rotated bounds. A 90-degree turn
                        // swaps the dimensions, so 960x540 becomes 540x960. Passing false turns
                        // off filtering.
                        matrix.postRotate(i);
                        decodeByteArray =
                                Bitmap.createBitmap(
                                        decodeByteArray,
                                        0,
                                        0,
                                        decodeByteArray.getWidth(),
                                        decodeByteArray.getHeight(),
                                        matrix,
                                        false);
                    }
                    try {
                        // The file goes to the activity cache directory and gets a unique name, so
                        // repeated scans don't overwrite each other.
                        File createTempFile =
                                File.createTempFile(
                                        "barcodeimage", ".jpg", activity.getCacheDir());
                        // The stream is closed only on the success path, after compress has
                        // written the bitmap.
                        FileOutputStream fileOutputStream = new FileOutputStream(createTempFile);
                        decodeByteArray.compress(
                                Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        // The path is recorded only after the write and close succeed, so a failed
                        // write sends no image extra.
                        str2 = createTempFile.getAbsolutePath();
                    } catch (IOException e2) {
                        Log.w("i", "Unable to create temporary file and store bitmap! " + e2);
                    }
                }
                // The action and extra names follow the ZXing scan-intent convention that callers
                // read the result from.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(524288);
                intent.putExtra("SCAN_RESULT", scanResult4.text);
                // The format is sent as its enum string, and the text as is.
                intent.putExtra("SCAN_RESULT_FORMAT", scanResult4.format.toString());
                byte[] bArr = scanResult4.rawBytes;
                // Empty raw bytes are treated like null and left out of the extras.
                if (bArr != null && bArr.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", bArr);
                }
                // With null metadata, every metadata extra is left out and the core result is
                // still sent.
                Map map = scanResult4.metadata;
                if (map != null) {
                    ResultMetadataType resultMetadataType = ResultMetadataType.UPC_EAN_EXTENSION;
                    // The extension value is sent in its string form, whatever type the map holds.
                    if (map.containsKey(resultMetadataType)) {
                        intent.putExtra(
                                "SCAN_RESULT_UPC_EAN_EXTENSION",
                                map.get(resultMetadataType).toString());
                    }
                    // Read as a Number and sent as an int, so any numeric boxed type works.
                    Number number = (Number) map.get(ResultMetadataType.ORIENTATION);
                    if (number != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", number.intValue());
                    }
                    // Cast straight to String, so a non-string value here throws
                    // ClassCastException.
                    String str3 = (String) map.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (str3 != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", str3);
                    }
                    Iterable iterable = (Iterable) map.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (iterable != null) {
                        int i2 = 0;
                        // Segments become numbered extras from 0 in iteration order:
                        // SCAN_RESULT_BYTE_SEGMENTS_0, _1 and so on.
                        for (byte[] bArr2 : (Iterable<byte[]>) iterable) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i2, bArr2);
                            i2++;
                        }
                    }
                }
                // The image path is attached only when saving was requested and succeeded.
                if (str2 != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", str2);
                }
                // -1 is Activity.RESULT_OK. The result must be set before finish so the caller
                // receives it.
                activity.setResult(-1, intent);
                // Finishing comes after setResult, so the activity returns the Intent built above.
                scanState.finish();
                break;
        }
    }
}
