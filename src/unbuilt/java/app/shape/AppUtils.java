/*
 * Gathers static helpers for widget styling, credential errors, emoji-aware deletion through an
 * input connection, stream reading and result-receiver replies, plus instance members that act as
 * a view-model factory and a package-signature lookup. The helpers share no state; each works only
 * on its arguments. deleteEmojiSpans is the most involved: it turns a delete-around-cursor request
 * into a character range, widens that range to whole emoji spans and deletes them in one batch
 * edit.
 */
package app.shape;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import androidx.emoji2.text.EmojiSpan;
import androidx.fragment.app.FragmentManagerViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import attrs.StyleableIds;
import app.credentials.CredentialFailureException;
import app.credentials.GetCredentialException;
import app.credentials.UserCancelledException;
import sdk.helper.SdkUtils;
import textinput.BatchEditConnection;
import viewcompat.ViewControllerApi30;
import java.io.ByteArrayOutputStream;

// Library members cut unchanged from src/main/java/app/shape/AppUtils.java (not built).
class AppUtils implements ViewModelProvider.Factory {
    /**
     * Picks the path by platform level: on API 30 and above the view goes to ViewControllerApi30,
     * and below that to the Object-taking constructor.
     */
    public AppUtils(View view) {
        if (Build.VERSION.SDK_INT >= 30) {
            new ViewControllerApi30(view);
            return;
        }
        new AppUtils((Object) view);
    }

    /**
     * A zero style id fails the require check before any attribute is read. The rect takes its
     * left, top, right and bottom from attribute indices 0, 2, 1 and 3, so index order differs
     * from field order. The typed array is recycled before the rect's sides are checked to be
     * non-negative.
     */
    public static AppUtils fromAttributes(Context context, int styleResId) {
        validation.AppUtils.require("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0);
        TypedArray attributes = context.obtainStyledAttributes(styleResId, StyleableIds.ANIMATION_ATTRS);
        Rect rect = new Rect(attributes.getDimensionPixelOffset(0, 0), attributes.getDimensionPixelOffset(2, 0), attributes.getDimensionPixelOffset(1, 0), attributes.getDimensionPixelOffset(3, 0));
        SdkUtils.getColorStateListAttr(context, attributes, 4);
        SdkUtils.getColorStateListAttr(context, attributes, 9);
        SdkUtils.getColorStateListAttr(context, attributes, 7);
        attributes.getDimensionPixelSize(8, 0);
        ShapeModel.fromStyle(context, attributes.getResourceId(5, 0), attributes.getResourceId(6, 0), new Builder(0)).build();
        attributes.recycle();
        AppUtils appUtils = new AppUtils();
        validation.AppUtils.checkNonNegative(rect.left);
        validation.AppUtils.checkNonNegative(rect.top);
        validation.AppUtils.checkNonNegative(rect.right);
        validation.AppUtils.checkNonNegative(rect.bottom);
        return appUtils;
    }

    /**
     * Maps an error type string to an exception: "GET_CANCELED_TAG" gives UserCancelledException,
     * "GET_INTERRUPTED" gives code 0, "GET_NO_CREDENTIALS" gives code 3, and null or any other
     * type gives code 2. The hash only narrows the candidate and equals confirms it, so a
     * different string with an equal hash still falls to code 2.
     */
    public static GetCredentialException mapCredentialError(String type, String message) {
        if (type == null) {
            return new CredentialFailureException(message, 2);
        }
        int hashCode = type.hashCode();
        return hashCode != -1567968963 ? hashCode != -154594663 ? (hashCode == 1996705159 && type.equals("GET_NO_CREDENTIALS")) ? new CredentialFailureException(message, 3) : new CredentialFailureException(message, 2) : type.equals("GET_INTERRUPTED") ? new CredentialFailureException(message, 0) : new CredentialFailureException(message, 2) : type.equals("GET_CANCELED_TAG") ? new UserCancelledException(message) : new CredentialFailureException(message, 2);
    }

    /**
     * Returns false and deletes nothing when editable is null, either length is negative, there is
     * no selection or the selection is not a collapsed cursor. Otherwise it turns the lengths into
     * a range, counting code points or chars, finds the EmojiSpan objects in that range and widens
     * the range to cover each of them in full. It deletes only when at least one span is found.
     */
    public static boolean deleteEmojiSpans(BatchEditConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        if (editable == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        int end;
        if (inCodePoints) {
            // Step back over the requested number of code points; an unpaired surrogate gives -1.
            int remainingBefore = Math.max(beforeLength, 0);
            int textLength = editable.length();
            findStart:
            {
                // Walks backward one char at a time: a low surrogate sets awaitingHigh, and only
                // the high surrogate before it completes the code point. Example: in "a😀b" with
                // the cursor at 3 and beforeLength 1, the walk reads the low surrogate at 2, then
                // the high one at 1, and stops with the start at 1, covering the whole emoji.
                if (selectionStart >= 0 && textLength >= selectionStart && remainingBefore >= 0) {
                    boolean awaitingHigh = false;
                    while (true) {
                        if (remainingBefore == 0) {
                            break findStart;
                        }
                        // Running off the front with code points still owed clamps the start to 0,
                        // but if a low surrogate is still waiting for its high half the range is
                        // rejected.
                        if (--selectionStart < 0) {
                            if (awaitingHigh) {
                                break;
                            }
                            selectionStart = 0;
                            break findStart;
                        }
                        char ch = editable.charAt(selectionStart);
                        if (awaitingHigh) {
                            if (!Character.isHighSurrogate(ch)) {
                                break;
                            }
                            remainingBefore--;
                            awaitingHigh = false;
                            continue;
                        }
                        if (!Character.isSurrogate(ch)) {
                            remainingBefore--;
                            continue;
                        }
                        // A high surrogate reached without a low one just after it is unpaired, so
                        // the walk gives up.
                        if (Character.isHighSurrogate(ch)) {
                            break;
                        }
                        awaitingHigh = true;
                    }
                }
                // Reached by each unlabeled break above and when the bounds check fails; a start
                // of -1 makes the method return false below.
                selectionStart = -1;
            }
            // Step forward over the requested number of code points in the same way.
            int remainingAfter = Math.max(afterLength, 0);
            end = editable.length();
            findEnd:
            {
                // Walks forward the same way: a high surrogate sets awaitingLow, and the pair
                // counts once its low half is read. Reaching the end of the text with code points
                // still owed leaves end at the text length, unless a pair is left half read, which
                // gives -1.
                if (selectionEnd >= 0 && end >= selectionEnd && remainingAfter >= 0) {
                    boolean awaitingLow = false;
                    while (true) {
                        if (remainingAfter == 0) {
                            // From here end holds the walk's stopping offset; before this it held
                            // the text length as the loop bound.
                            end = selectionEnd;
                            break findEnd;
                        }
                        if (selectionEnd >= end) {
                            if (awaitingLow) {
                                break;
                            }
                            break findEnd;
                        }
                        char ch = editable.charAt(selectionEnd);
                        if (awaitingLow) {
                            if (!Character.isLowSurrogate(ch)) {
                                break;
                            }
                            remainingAfter--;
                            selectionEnd++;
                            awaitingLow = false;
                            continue;
                        }
                        if (!Character.isSurrogate(ch)) {
                            remainingAfter--;
                            selectionEnd++;
                            continue;
                        }
                        if (Character.isLowSurrogate(ch)) {
                            break;
                        }
                        selectionEnd++;
                        awaitingLow = true;
                    }
                }
                end = -1;
            }
            if (selectionStart == -1 || end == -1) {
                return false;
            }
        } else {
            // Char counts are only clamped to the text: cursor 2 with beforeLength 5 gives start
            // 0, and an afterLength past the end stops at editable.length().
            selectionStart = Math.max(selectionStart - beforeLength, 0);
            end = Math.min(selectionEnd + afterLength, editable.length());
        }
        EmojiSpan[] spans = editable.getSpans(selectionStart, end, EmojiSpan.class);
        if (spans == null || spans.length <= 0) {
            return false;
        }
        // Widens the range so that no emoji is cut: a span covering 4 to 6 with a range of 5 to 5
        // gives 4 to 6.
        for (EmojiSpan span : spans) {
            selectionStart = Math.min(editable.getSpanStart(span), selectionStart);
            end = Math.max(editable.getSpanEnd(span), end);
        }
        // Clamped again so the delete stays inside the text after widening.
        int deleteStart = Math.max(selectionStart, 0);
        int deleteEnd = Math.min(end, editable.length());
        // Wrapping the delete in a batch edit lets the input connection treat it as one change.
        inputConnection.beginBatchEdit();
        editable.delete(deleteStart, deleteEnd);
        inputConnection.endBatchEdit();
        return true;
    }

    /**
     * Copies the stream into memory 4096 bytes at a time until read returns -1. The output buffer
     * is closed in finally on both paths. Any Throwable, checked or not, is passed to sneakyThrow,
     * and what that returns is thrown from this call.
     */
    public static byte[] readAllBytes(InputStream inputStream) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        return outputStream.toByteArray();
                    }
                    outputStream.write(buffer, 0, read);
                }
            } finally {
                outputStream.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Failure replies use result code Integer.MAX_VALUE and carry the exception type and message.
     * sendResult uses the caller's own result code, so the FAILURE_RESPONSE flag, not the code,
     * tells the two kinds of reply apart.
     */
    public static void sendFailure(ResultReceiver resultReceiver, String exceptionType, String errMsg) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("FAILURE_RESPONSE", true);
        bundle.putString("EXCEPTION_TYPE", exceptionType);
        bundle.putString("EXCEPTION_MESSAGE", errMsg);
        resultReceiver.send(Integer.MAX_VALUE, bundle);
    }

    public static void sendResult(ResultReceiver resultReceiver, int requestCode, int resultCode, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("FAILURE_RESPONSE", false);
        bundle.putInt("ACTIVITY_REQUEST_CODE", requestCode);
        bundle.putParcelable("RESULT_DATA", intent);
        resultReceiver.send(resultCode, bundle);
    }

    /**
     * Ignores the requested class and builds a new FragmentManagerViewModel with true on every
     * call, so this factory only fits requests for that type.
     */
    @Override
    public ViewModel create(Class modelClass) {
        return new FragmentManagerViewModel(true);
    }
    /**
     * An unknown package name makes getPackageInfo throw NameNotFoundException, which passes
     * straight to the caller.
     */
    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    public boolean acceptsSequence(CharSequence charSequence) {
        return false;
    }

}
