package app.storage;

import app.pelbenor.ActionChip;
import app.pelbenor.MultiTypeAdapter;
import app.pelbenor.SessionSupplier;

import app.auth.BackgroundTask2;
import app.auth.FlagCanceller;
import app.auth.ThrowingTask;

import app.data.ItemStatus;
import app.data.SavedSite;

import lists.ListModel;
import lists.ListUiState;
import lists.ListUiUpdate;

import fonts.CallbackExecutor;
import fonts.ExploreRunnable;
import fonts.FailureRunnable;

import views.InsetsImpl;
import views.InsetsListener;
import views.InsetsWrapper;
import views.MetadataTable;
import views.PropertyAnimator;
import views.ViewAttachHelper;
import views.ViewTags;

import widgets.PaddingSnapshot;
import widgets.ViewUtil;

import app.history2.HistoryErrorCode;
import app.history2.HistoryException;
import history.HistoryStateStore;

import compat.CompatDelegate;
import compat.FadeOutListener;

import modes.ActionModeWrapper;
import modes.BaseActionMode;

import sanitize.Sanitizer;

import menus.Subscription;
import menus.WrappedMenu;

import maps.SimpleMap;

import callbacks2.ResultListener;
import callbacks2.TaskExecutor;

import signals.CancelListener;

import events.CompletionListener;
import events.ResultSink;

import pending.PendingEvent;

import app.ui.support.MultiHandler;

import dispatch.TypefaceTask;

import tasks.TaskRunnable;

import refresh.SitesRefreshTask;

import download.ui.DownloadViewModel;
import downloads.ListState;
import download.ui.StateUpdateTask;

import app.startpage.ReloadRunnable;
import app.startpage.SiteListViewModel;

import app.history.SitesViewModel;

import app.search.RefreshTask;
import app.search.TodayViewModel;

import jaltabex.JaltaBex;

import util.AppUtils;

import config.Options;

import textinput.SpanEditableFactory;
import textinput.SpanTextWatcher;

import glyphs.DefaultProvider;

import graphics.EdgeInsets;
import graphics.ErrorLog;
import graphics.PaintHelper;

import app.browser.PageEventHandler;

import sheets.SheetInsetsState;

import results.RefreshCallback;

import app.di.AppLog;

import androidx.emoji2.text.d_2;
import androidx.emoji2.text.h_2;
import androidx.emoji2.text.k_2;
import androidx.emoji2.text.n_2;
import androidx.emoji2.text.r_2;
import androidx.emoji2.text.v_2;

import androidx.fragment.app.G_2;
import androidx.fragment.app.Q_2;
import androidx.fragment.app.q_2;
import androidx.fragment.app.t_2;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.security.keystore.KeyGenParameterSpec;
import android.text.Editable;
import android.text.Selection;
import android.util.AtomicFile;
import android.util.Base64;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;

/**
 * Each instance's role is fixed by kind, and primary and secondary hold different types per kind.
 * Every method casts them, so a method only works on an instance built by a constructor that set
 * them up for it.
 */
public final class StorageHelper implements ResultListener, InsetsListener, CancelListener, CompletionListener {

    public final int kind;
    public Object primary;
    public Object secondary;
    public static StorageHelper instance;

    /**
     * This constructor leaves primary and secondary null.
     */
    public StorageHelper(int kind, boolean flag) {
        this.kind = kind;
    }

    public static ItemStatus downloadFromCursor(Cursor cursor) {
        // Each lookup throws if the cursor lacks that column, so the query must include all six.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        long bytesSoFar = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"));
        long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
        long lastModified = cursor.getLong(cursor.getColumnIndexOrThrow("last_modified_timestamp"));
        // Maps the platform download status (1, 2, 4, 8, other) to 1..5.
        int state = 1;
        // Status 1 maps to 1, 2 to 2, 4 to 3 and 8 to 4. Every other value, including unknown
        // ones, becomes 5.
        if (status != 1) {
            state = 2;
            if (status != 2) {
                if (status != 4) {
                    state = status != 8 ? 5 : 4;
                } else {
                    state = 3;
                }
            }
        }
        return new ItemStatus(id, title, state, bytesSoFar, totalSize, lastModified);
    }

    /**
     * Deletes at most one span, and returns true only when it did.
     */
    public static boolean deleteSpanOnKey(Editable editable, KeyEvent keyEvent, boolean forwardDelete) {
        // Only an unmodified key with a collapsed cursor is handled; otherwise false is returned.
        if (!KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState())) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        v_2[] spans = (v_2[]) editable.getSpans(selectionStart, selectionEnd, v_2.class);
        if (spans != null && spans.length > 0) {
            for (v_2 span : spans) {
                int start = editable.getSpanStart(span);
                int end = editable.getSpanEnd(span);
                // The whole span goes when backspace is right at its end, forward delete is right
                // at its start, or the cursor is strictly inside it. For a span over 5..9,
                // backspace at 9 or either key at 7 deletes 5..9; backspace at 5 does not.
                if ((forwardDelete && start == selectionStart) || ((!forwardDelete && end == selectionStart) || (selectionStart > start && selectionStart < end))) {
                    editable.delete(start, end);
                    return true;
                }
            }
        }
        return false;
    }

    public static SecretKey loadOrCreateAesKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyGenParameterSpec.Builder specBuilder;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore has to be loaded, with a null parameter, before aliases can be
        // queried.
        keyStore.load(null);
        // The key lives in the Android keystore under this alias across runs. If it is gone, a new
        // key is generated, and every record written under the old one then fails its tag check.
        if (keyStore.containsAlias("aib.native.account.aes.v1")) {
            return (SecretKey) keyStore.getKey("aib.native.account.aes.v1", null);
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 is encrypt plus decrypt (1 | 2). GCM, no padding and required randomization
        // must agree with the cipher settings in the session read and write.
        specBuilder = new KeyGenParameterSpec.Builder("aib.native.account.aes.v1", 3);
        specBuilder.setBlockModes("GCM");
        specBuilder.setEncryptionPaddings("NoPadding");
        specBuilder.setRandomizedEncryptionRequired(true);
        keyGenerator.init(specBuilder.build());
        return keyGenerator.generateKey();
    }

    public static void loadBuildTime(OfflinePackage offlinePackage) {
        File file = new File(offlinePackage.directory, "__super_meta.json");
        if (!file.exists()) {
            return;
        }
        try {
            new JSONObject(new String(AppUtils.readFile(file))).optLong("build_time", 0L);
        } catch (Exception e) {
            AppUtils.log(4, "OfflinePackageManager", "loadBuildTime error for " + offlinePackage.name + ": " + e.getMessage());
        }
    }

    public void wakeWaiters() {
        // notifyAll needs the monitor of the same object, hence the lock. For the default kind
        // this is the plain Object made in the constructor.
        synchronized (this.secondary) {
            ((Object) this.secondary).notifyAll();
        }
    }

    public boolean prepareActionMode(BaseActionMode actionMode, Menu menu) {
        ViewGroup viewGroup = ((CompatDelegate) this.secondary).subDecor;
        WeakHashMap registry = ViewTags.registry;
        ViewAttachHelper.requestInsets(viewGroup);
        ActionChip actionChip = (ActionChip) this.primary;
        ActionMode.Callback callback = (ActionMode.Callback) actionChip.payload;
        ActionModeWrapper wrapper = actionChip.wrap(actionMode);
        SimpleMap menus = (SimpleMap) actionChip.cache;
        // Wrappers are cached per platform menu, so repeated prepare calls reuse the same wrapped
        // menu.
        Menu wrappedMenu = (Menu) menus.get(menu);
        if (wrappedMenu == null) {
            wrappedMenu = new WrappedMenu((Context) actionChip.context, (Subscription) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onPrepareActionMode(wrapper, wrappedMenu);
    }

    public void onTypefaceResult(ExploreRunnable fontResult) {
        CallbackExecutor executor;
        MultiHandler multiHandler = (MultiHandler) this.primary;
        executor = (CallbackExecutor) this.secondary;
        int status = fontResult.status;
        // Status 0 is success; any other status goes to FailureRunnable. Both paths run through
        // the executor, not inline.
        if (status == 0) {
            executor.execute(new TypefaceTask(multiHandler, 1, fontResult.typeface));
            return;
        }
        executor.execute(new FailureRunnable(multiHandler, status, 0));
    }

    /**
     * Returns null when no record is stored under the key.
     */
    public synchronized String readEncryptedSession() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String record = ((SharedPreferences) this.primary).getString((String) this.secondary, null);
        if (record == null) {
            return null;
        }
        // Stored as "<base64 IV>:<base64 ciphertext>".
        String[] parts = record.split(":", -1);
        // The -1 limit keeps trailing empty fields, so "iv:" still yields two parts, while "a:b:c"
        // yields three and is rejected.
        if (parts.length != 2) {
            throw new IllegalStateException("Invalid session record");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 2 is decrypt, and the IV is the record's first field. Base64 flag 2 (no wrap)
        // matches the encoding in writeEncryptedSession.
        cipher.init(2, loadOrCreateAesKey(), new GCMParameterSpec(128, Base64.decode(parts[0], 2)));
        // The preference key is the AAD, so a record moved under another key fails the tag check
        // instead of decrypting.
        cipher.updateAAD(((String) this.secondary).getBytes(StandardCharsets.UTF_8));
        return new String(cipher.doFinal(Base64.decode(parts[1], 2)), StandardCharsets.UTF_8);
    }

    /**
     * Returns an empty list only when the file has never been written. Every other problem throws.
     */
    public ArrayList readBookmarks() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) this.primary;
        String json = null;
        synchronized (multiTypeAdapter) {
            byte[] data = null;
            try {
                data = ((AtomicFile) multiTypeAdapter.file).readFully();
            } catch (FileNotFoundException e) {
                // A missing file counts as "no bookmarks yet" only when neither the base file nor
                // its ".bak" backup exists. If either is present, the read failure is rethrown
                // instead of returning an empty list.
                if (((AtomicFile) multiTypeAdapter.file).getBaseFile().exists() || new File(((AtomicFile) multiTypeAdapter.file).getBaseFile().getPath() + ".bak").exists()) {
                    throw e;
                }
            }
            if (data != null) {
                // A valid file holds at least a 12-byte IV plus the 16-byte (128-bit) GCM tag, so
                // 28 bytes is the floor. The ceiling 16777244 is the 16777216-byte plaintext limit
                // plus those same 28 bytes.
                if (data.length < 28 || data.length > 16777244) {
                    throw new IllegalStateException("Invalid bookmark file");
                }
                // The first 12 bytes are the GCM IV, the rest is the ciphertext.
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // The 128-bit tag and the AAD must match writeBookmarks exactly, or doFinal fails
                // the tag check. A file written with a different AAD or key never decrypts.
                cipher.init(2, MultiTypeAdapter.obtainBookmarkKey(false), new GCMParameterSpec(128, Arrays.copyOfRange(data, 0, 12)));
                cipher.updateAAD("aib.private-bookmarks.aes.v1".getBytes(StandardCharsets.UTF_8));
                json = new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
            }
        }
        if (json == null) {
            return new ArrayList();
        }
        if (json.getBytes(StandardCharsets.UTF_8).length > 16777216) {
            throw new IllegalStateException("Oversized bookmarks");
        }
        JSONTokener tokener = new JSONTokener(json);
        Object nextValue = tokener.nextValue();
        // nextClean() returns 0 only at end of input, so any text after the root object, such as a
        // second object, rejects the file.
        if (!(nextValue instanceof JSONObject) || tokener.nextClean() != 0) {
            throw new IllegalStateException("Invalid bookmarks");
        }
        JSONObject root = (JSONObject) nextValue;
        if (root.getInt("version") != 1) {
            throw new IllegalStateException("Unsupported bookmarks");
        }
        JSONArray items = root.getJSONArray("items");
        if (items.length() > 500) {
            throw new IllegalStateException("Too many bookmarks");
        }
        HashSet seenIds = new HashSet();
        HashSet seenUrls = new HashSet();
        ArrayList bookmarks = new ArrayList();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String id = item.getString("id");
            String url = item.getString("url");
            String title = item.getString("title");
            String icon = item.getString("icon");
            // A bad entry rejects the whole file rather than being skipped. Ids must be non-empty
            // and unique, urls unique, and titles at most 512 chars. A url that r_2.w would change
            // is refused. An icon is either empty or a PNG data URL of at most 131072 chars.
            if (id.isEmpty() || !seenIds.add(id) || !seenUrls.add(url) || title.length() > 512 || !r_2.w(url).equals(url) || (!icon.isEmpty() && (!icon.startsWith("data:image/png;base64,") || icon.length() > 131072))) {
                throw new IllegalStateException("Invalid bookmark");
            }
            bookmarks.add(new SavedSite(id, url, title, icon));
        }
        return bookmarks;
    }

    public String readStateText() {
        AtomicFile atomicFile = (AtomicFile) this.primary;
        String name = (String) this.secondary;
        HistoryErrorCode errorCode = HistoryErrorCode.STORAGE_ERROR;
        try {
            FileInputStream openRead = atomicFile.openRead();
            Charset charset = StandardCharsets.UTF_8;
            InputStreamReader inputStreamReader = new InputStreamReader(openRead, charset);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            String text;
            try {
                text = r_2.C(bufferedReader);
            } catch (Throwable th) {
                k_2.i(bufferedReader, th);
                throw th;
            }
            k_2.i(bufferedReader, null);
            return text;
        } catch (FileNotFoundException e) {
            if (atomicFile.getBaseFile().exists()) {
                Sanitizer sanitizer = AppLog.sanitizer;
                AppLog.logError("storage", name + ".read", "STORAGE_ERROR", e);
                throw new HistoryException(errorCode);
            }
            return null;
        } catch (Throwable th) {
            Sanitizer sanitizer = AppLog.sanitizer;
            AppLog.logError("storage", name + ".read", "STORAGE_ERROR", th);
            throw new HistoryException(errorCode);
        }
    }

    /**
     * The task and the returned canceller share one AtomicBoolean.
     */
    public FlagCanceller submitTask(ThrowingTask task, ResultListener listener) {
        AtomicBoolean done = new AtomicBoolean();
        BackgroundTask2 backgroundTask = new BackgroundTask2(task, done, listener, 11);
        // A RuntimeException from execute, such as a rejected submission, is reported as a
        // failure. compareAndSet ensures onFailure fires at most once, and not at all if the flag
        // is already set.
        try {
            ((Executor) this.secondary).execute(backgroundTask);
        } catch (RuntimeException e) {
            if (done.compareAndSet(false, true)) {
                listener.onFailure();
            }
        }
        return new FlagCanceller(11, done);
    }

    public synchronized void writeEncryptedSession(String value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed because the key requires randomized encryption. The provider picks a
        // fresh IV, and getIV() reads it back for storage.
        cipher.init(1, loadOrCreateAesKey());
        cipher.updateAAD(((String) this.secondary).getBytes(StandardCharsets.UTF_8));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // commit() writes synchronously and reports failure. That failure becomes an exception, so
        // a caller is never left assuming the session was saved.
        if (!((SharedPreferences) this.primary).edit().putString((String) this.secondary, Base64.encodeToString(cipher.getIV(), 2) + ":" + Base64.encodeToString(encrypted, 2)).commit()) {
            throw new IllegalStateException("Session write failed");
        }
    }

    /**
     * The 500-item and 16777216-byte JSON limits mirror those in readBookmarks.
     */
    public void writeBookmarks(ArrayList bookmarks) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (bookmarks.size() > 500) {
            throw new IllegalStateException("Too many bookmarks");
        }
        JSONArray items = new JSONArray();
        Iterator it = bookmarks.iterator();
        while (it.hasNext()) {
            SavedSite savedSite = (SavedSite) it.next();
            items.put(new JSONObject().put("id", savedSite.id).put("url", savedSite.url).put("title", savedSite.title).put("icon", savedSite.icon));
        }
        String json = new JSONObject().put("version", 1).put("items", items).toString();
        if (json.getBytes(StandardCharsets.UTF_8).length > 16777216) {
            throw new IllegalStateException("Oversized bookmarks");
        }
        MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) this.primary;
        // Encryption and the file write hold the same adapter lock as readBookmarks, so a read and
        // a write on one adapter never overlap.
        synchronized (multiTypeAdapter) {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(1, MultiTypeAdapter.obtainBookmarkKey(true));
            cipher.updateAAD("aib.private-bookmarks.aes.v1".getBytes(StandardCharsets.UTF_8));
            byte[] encrypted = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = ((AtomicFile) multiTypeAdapter.file).startWrite();
                // The IV goes first, then the ciphertext with its tag. readBookmarks splits the
                // file at byte 12, so this layout and a 12-byte IV must stay in step with it.
                fileOutputStream.write(cipher.getIV());
                fileOutputStream.write(encrypted);
                ((AtomicFile) multiTypeAdapter.file).finishWrite(fileOutputStream);
            } catch (Exception e) {
                if (fileOutputStream != null) {
                    ((AtomicFile) multiTypeAdapter.file).failWrite(fileOutputStream);
                }
                throw e;
            }
        }
    }

    public void writeStateFile(byte[] data) {
        AtomicFile atomicFile = (AtomicFile) this.primary;
        String name = (String) this.secondary;
        try {
            File parentFile = atomicFile.getBaseFile().getParentFile();
            // mkdirs() also returns false when the directory appeared meanwhile, so isDirectory()
            // is checked before giving up.
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs() && !parentFile.isDirectory()) {
                throw new IOException("Unable to create state directory");
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = atomicFile.startWrite();
                fileOutputStream.write(data);
                // flush and fsync put the bytes on storage before finishWrite commits the new
                // file.
                fileOutputStream.flush();
                fileOutputStream.getFD().sync();
                atomicFile.finishWrite(fileOutputStream);
                return;
            } catch (Throwable th) {
                if (fileOutputStream != null) {
                    try {
                        atomicFile.failWrite(fileOutputStream);
                    } catch (Throwable ignored) {
                        // The original failure is reported below.
                    }
                }
                throw th;
            }
        } catch (Throwable th) {
            Sanitizer sanitizer = AppLog.sanitizer;
            AppLog.logError("storage", name + ".write", "STORAGE_ERROR", th);
            throw new HistoryException(HistoryErrorCode.STORAGE_ERROR);
        }
    }

    public void flushPendingResults(boolean all, Status status) {
        HashMap pendingResults;
        // Both maps are copied under their own locks, and the callbacks run on the copies. A
        // callback that changes a map, as onEvent does, therefore neither deadlocks nor breaks
        // iteration. For the synchronizedMap instances of kind 26 the map itself is the lock,
        // which copying by iteration needs.
        synchronized ((Map) this.primary) {
            pendingResults = new HashMap((Map) this.primary);
        }
        HashMap sinks;
        synchronized ((Map) this.secondary) {
            sinks = new HashMap((Map) this.secondary);
        }
        for (Map.Entry entry : (Set<Map.Entry>) pendingResults.entrySet()) {
            // With all false, only entries whose value is true are flushed; the rest are left
            // alone.
            if (all || ((Boolean) entry.getValue()).booleanValue()) {
                ((BasePendingResult) entry.getKey()).W(status);
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) sinks.entrySet()) {
            if (all || ((Boolean) entry.getValue()).booleanValue()) {
                ((ResultSink) entry.getKey()).deliver(new RefreshCallback(status));
            }
        }
    }

    /**
     * Removes this helper's sink from the owning helper's sink map, so later flushes no longer
     * deliver to it.
     */
    @Override
    public void onEvent(PendingEvent event) {
        ((Map) ((StorageHelper) this.secondary).secondary).remove((ResultSink) this.primary);
    }

    @Override
    public void onFailure() {
        // Each kind posts onto its view model's executor. Kinds without a case fall into default,
        // which expects a TodayViewModel and a ResultListener and otherwise throws
        // ClassCastException.
        switch (this.kind) {
            case 5: {
                TaskExecutor taskExecutor = ((ListModel) this.secondary).executor;
                ListUiState listUiState = (ListUiState) this.primary;
                taskExecutor.execute(new ListUiUpdate(this, listUiState, 0));
                return;
            }
            case 7: {
                TaskExecutor taskExecutor = ((SiteListViewModel) this.secondary).executor;
                MultiHandler multiHandler = (MultiHandler) this.primary;
                taskExecutor.execute(new ReloadRunnable(this, multiHandler, 0));
                return;
            }
            case 8: {
                TaskExecutor taskExecutor = ((DownloadViewModel) this.secondary).executor;
                ListState listState = (ListState) this.primary;
                taskExecutor.execute(new StateUpdateTask(this, listState, 0));
                return;
            }
            case 10: {
                TaskExecutor taskExecutor = ((SitesViewModel) this.secondary).executor;
                MultiHandler multiHandler = (MultiHandler) this.primary;
                taskExecutor.execute(new TaskRunnable(this, 5, multiHandler));
                return;
            }
            default: {
                TaskExecutor taskExecutor = ((TodayViewModel) this.secondary).executor;
                ResultListener resultListener = (ResultListener) this.primary;
                taskExecutor.execute(new RefreshTask(this, resultListener, 0));
                return;
            }
        }
    }

    /**
     * Entries are stored preformatted as "key=value" in call order. Only the single-owner
     * constructor creates this list.
     */
    public void appendEntry(Object value, String key) {
        ((ArrayList) this.primary).add(key + "=" + value);
    }

    /**
     * Synchronized like the read and write, so a clear cannot interleave with an
     * encrypt-and-commit on the same instance.
     */
    public synchronized void clearSession() {
        if (!((SharedPreferences) this.primary).edit().remove((String) this.secondary).commit()) {
            throw new IllegalStateException("Session removal failed");
        }
    }

    @Override
    public InsetsWrapper onApplyWindowInsets(View view, InsetsWrapper insets) {
        SheetInsetsState sheetState = (SheetInsetsState) this.primary;
        PaddingSnapshot padding = (PaddingSnapshot) this.secondary;
        // start, end and bottom are the padding from before any insets were applied, not the
        // current padding, so repeated inset passes don't stack up. With a start padding of 16 and
        // a left bar of 24, the left padding comes out as 40 every time.
        int start = padding.start;
        int end = padding.end;
        int bottom = padding.bottom;
        InsetsImpl impl = insets.impl;
        EdgeInsets systemBars = impl.getInsets(7);
        EdgeInsets gestures = impl.getInsets(32);
        BottomSheetBehavior behavior = (BottomSheetBehavior) sheetState.behavior;
        behavior.w = systemBars.top;
        boolean rtl = ViewUtil.isLayoutRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (behavior.o) {
            behavior.v = insets.getBottomInset();
            paddingBottom = behavior.v + bottom;
        }
        if (behavior.p) {
            // In RTL the start padding belongs on the right, so start and end swap sides.
            paddingLeft = (rtl ? end : start) + systemBars.left;
        }
        if (behavior.q) {
            paddingRight = (rtl ? start : end) + systemBars.right;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean changed = false;
        // A margin is written only when it differs, and setLayoutParams runs only if something
        // changed, which avoids a layout request on every pass.
        if (behavior.s && marginLayoutParams.leftMargin != systemBars.left) {
            marginLayoutParams.leftMargin = systemBars.left;
            changed = true;
        }
        if (behavior.t && marginLayoutParams.rightMargin != systemBars.right) {
            marginLayoutParams.rightMargin = systemBars.right;
            changed = true;
        }
        if (behavior.u && marginLayoutParams.topMargin != systemBars.top) {
            marginLayoutParams.topMargin = systemBars.top;
            changed = true;
        }
        if (changed) {
            view.setLayoutParams(marginLayoutParams);
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        boolean gestureInsets = sheetState.gestureInsets;
        if (gestureInsets) {
            behavior.m = gestures.bottom;
        }
        if (behavior.o || gestureInsets) {
            behavior.I();
        }
        // The insets are returned as received.
        return insets;
    }

    public void forwardBackPreview(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackPreview(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackStarted(boolean onlyRecursive) {
        G_2 manager = (G_2) this.secondary;
        t_2 host = manager.u.u;
        q_2 parent = manager.w;
        if (parent != null) {
            parent.o().m.forwardBackStarted(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackProgress(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackProgress(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackCancelled(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackCancelled(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackCommit(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackCommit(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackExit(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackExit(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackReset(boolean onlyRecursive) {
        G_2 manager = (G_2) this.secondary;
        t_2 host = manager.u.u;
        q_2 parent = manager.w;
        if (parent != null) {
            parent.o().m.forwardBackReset(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackHide(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackHide(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackShow(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackShow(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    @Override
    public void onCancel() {
        ((Animator) this.primary).end();
        if (G_2.I(2)) {
            Log.v("FragmentManager", "Animator from operation " + ((Q_2) this.secondary) + " has been canceled.");
        }
    }

    public void forwardBackDismiss(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackDismiss(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackLoad(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackLoad(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackSave(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackSave(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackRestore(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackRestore(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    @Override
    public void onResult(Object result) {
        // Mirrors onFailure for the same kinds, passing 1 where onFailure passes 0. Kind 10 posts
        // a SitesRefreshTask instead.
        switch (this.kind) {
            case 5: {
                TaskExecutor taskExecutor = ((ListModel) this.secondary).executor;
                ListUiState listUiState = (ListUiState) this.primary;
                taskExecutor.execute(new ListUiUpdate(this, listUiState, 1));
                return;
            }
            case 7: {
                TaskExecutor taskExecutor = ((SiteListViewModel) this.secondary).executor;
                MultiHandler multiHandler = (MultiHandler) this.primary;
                taskExecutor.execute(new ReloadRunnable(this, multiHandler, 1));
                return;
            }
            case 8: {
                TaskExecutor taskExecutor = ((DownloadViewModel) this.secondary).executor;
                ListState listState = (ListState) this.primary;
                taskExecutor.execute(new StateUpdateTask(this, listState, 1));
                return;
            }
            case 10: {
                TaskExecutor taskExecutor = ((SitesViewModel) this.secondary).executor;
                MultiHandler multiHandler = (MultiHandler) this.primary;
                taskExecutor.execute(new SitesRefreshTask(this, multiHandler));
                return;
            }
            default: {
                TaskExecutor taskExecutor = ((TodayViewModel) this.secondary).executor;
                ResultListener resultListener = (ResultListener) this.primary;
                taskExecutor.execute(new RefreshTask(this, resultListener, 1));
                return;
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 9:
                return "Bounds{lower=" + ((EdgeInsets) this.primary) + " upper=" + ((EdgeInsets) this.secondary) + "}";
            // Prints the owner's simple class name and the appendEntry entries. For an owner class
            // Owner, appendEntry(3, "x") then appendEntry("y", "z") gives "Owner{x=3, z=y}".
            case 28:
                StringBuilder sb = new StringBuilder(100);
                sb.append(((Object) this.secondary).getClass().getSimpleName());
                sb.append('{');
                ArrayList entries = (ArrayList) this.primary;
                int size = entries.size();
                for (int i = 0; i < size; i++) {
                    sb.append((String) entries.get(i));
                    if (i < size - 1) {
                        sb.append(", ");
                    }
                }
                sb.append('}');
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public void forwardBackFinish(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackFinish(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public boolean hasGlyphCached(CharSequence text, int start, int end, n_2 metadata) {
        // 0 = unknown, 1 = no glyph, 2 = glyph available.
        if (metadata.c == 0) {
            // metadata.c caches the answer, so hasGlyph runs at most once per metadata entry.
            h_2 checker = (h_2) this.secondary;
            MetadataTable table = metadata.b();
            int offset = table.offset(8);
            if (offset != 0) {
                ((ByteBuffer) table.buffer).getShort(offset + table.position);
            }
            d_2 glyphChecker = (d_2) checker;
            ThreadLocal builders = d_2.b;
            // One StringBuilder is reused per thread. setLength(0) clears what the previous call
            // left, and only chars start..end-1 are checked.
            if (builders.get() == null) {
                builders.set(new StringBuilder());
            }
            StringBuilder sb = (StringBuilder) builders.get();
            sb.setLength(0);
            while (start < end) {
                sb.append(text.charAt(start));
                start++;
            }
            Paint paint = glyphChecker.a;
            int version = PaintHelper.version;
            metadata.c = paint.hasGlyph(sb.toString()) ? 2 : 1;
        }
        return metadata.c == 2;
    }

    public void loadCachedPackages() {
        File sdkDir = JaltaBex.getSdkDir();
        File packagesDir = new File(sdkDir, "offline_packages");
        if (!packagesDir.exists()) {
            return;
        }
        File[] listFiles = packagesDir.listFiles();
        // listFiles() returns null on an I/O error, which is treated like an empty directory.
        if (listFiles == null) {
            return;
        }
        for (File packageDir : listFiles) {
            if (packageDir.isDirectory()) {
                String name = packageDir.getName();
                OfflinePackage offlinePackage = new OfflinePackage(packageDir, name);
                File stateFile = new File(packageDir, "__state.json");
                boolean loaded = false;
                // A package is registered only when its state file parses, names a version and has
                // index.html; anything else is logged and skipped. source defaults to "assets".
                if (stateFile.exists()) {
                    try {
                        JSONObject state = new JSONObject(new String(AppUtils.readFile(stateFile)));
                        offlinePackage.version = state.optString("version", null);
                        offlinePackage.source = state.optString("source", "assets");
                        if (offlinePackage.version != null) {
                            if (!new File(packageDir, "index.html").exists()) {
                                AppUtils.log(4, "OfflinePackageManager", "loadState: index.html missing for " + name);
                                // The state is set on the package object, but loaded stays false,
                                // so the package is still not registered.
                                offlinePackage.state = 3;
                            } else {
                                loadBuildTime(offlinePackage);
                                loaded = true;
                            }
                        }
                    } catch (Exception e) {
                        ErrorLog.report(e, new StringBuilder("loadState error for ").append(name).append(": "), 4, "OfflinePackageManager");
                    }
                }
                if (loaded) {
                    ((ConcurrentHashMap) this.primary).put(name, offlinePackage);
                    AppUtils.log(2, "OfflinePackageManager", "loadCachedPackages: loaded " + name + " v" + offlinePackage.version);
                } else {
                    AppUtils.log(4, "OfflinePackageManager", "loadCachedPackages: invalid state for " + name + ", skipping");
                }
            }
        }
    }

    public void finishActionMode(BaseActionMode actionMode) {
        ActionChip actionChip = (ActionChip) this.primary;
        ActionMode.Callback callback = (ActionMode.Callback) actionChip.payload;
        callback.onDestroyActionMode(actionChip.wrap(actionMode));
        CompatDelegate delegate = (CompatDelegate) this.secondary;
        if (delegate.modePopup != null) {
            delegate.window.getDecorView().removeCallbacks(delegate.showPopup);
        }
        if (delegate.modeView != null) {
            PropertyAnimator previous = delegate.fadeAnimator;
            // A running fade is cancelled first, so only the new animator drives the view's alpha.
            if (previous != null) {
                previous.cancel();
            }
            PropertyAnimator animator = ViewTags.animate(delegate.modeView);
            animator.alpha(0.0f);
            delegate.fadeAnimator = animator;
            animator.setListener(new FadeOutListener(2, this));
        }
        // actionMode is cleared before insets are re-requested and the back callback updated, so
        // those calls run with no mode set.
        delegate.actionMode = null;
        ViewGroup viewGroup = delegate.subDecor;
        WeakHashMap registry = ViewTags.registry;
        ViewAttachHelper.requestInsets(viewGroup);
        delegate.updateBackCallback();
    }

    public StorageHelper(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    public StorageHelper(Object secondary, Object primary, int kind, boolean flag) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    public StorageHelper(Object owner) {
        this.kind = 28;
        this.secondary = owner;
        this.primary = new ArrayList();
    }

    public StorageHelper(String str, k_2 reader, Options options) {
        this.kind = 23;
        this.secondary = str;
        this.primary = reader;
    }

    public StorageHelper(Context context, String key) {
        this.kind = 13;
        this.secondary = key;
        // Mode 0 keeps the preferences private to the app. key names the one preference holding
        // the encrypted session.
        this.primary = context.getSharedPreferences("aib_native_session", 0);
    }

    public StorageHelper(ActionChip actionChip) {
        this.kind = 4;
        this.primary = (String) actionChip.payload;
        this.secondary = (String) actionChip.cache;
    }

    public StorageHelper(SessionSupplier sessionSupplier) {
        this.kind = 14;
        PageEventHandler pageEventHandler = new PageEventHandler(5);
        this.primary = sessionSupplier;
        this.secondary = pageEventHandler;
    }

    public StorageHelper(Context context, ExecutorService executorService) {
        this.kind = 15;
        // The application context is kept rather than the one passed in, so a shorter-lived
        // context is not retained.
        this.primary = context.getApplicationContext();
        this.secondary = executorService;
    }

    public StorageHelper(File file, HistoryStateStore historyStateStore) {
        this.kind = 16;
        this.primary = new AtomicFile(file);
        String name = file.getName();
        // The log name comes from the file name: "history-v1.json" gives "history",
        // "common-v1.json" gives "common", and any other file gives "unknown".
        this.secondary = "history-v1.json".equals(name) ? "history" : "common-v1.json".equals(name) ? "common" : "unknown";
    }

    public StorageHelper(G_2 manager) {
        this.kind = 21;
        this.primary = new CopyOnWriteArrayList();
        this.secondary = manager;
    }

    public StorageHelper(int kind) {
        this.kind = kind;
        switch (kind) {
            case 26:
                // Synchronized wrappers over WeakHashMap: entries drop out once their keys are
                // otherwise unreachable, and callers can lock on the maps themselves.
                this.primary = Collections.synchronizedMap(new WeakHashMap());
                this.secondary = Collections.synchronizedMap(new WeakHashMap());
                return;
            case 29:
                DefaultProvider provider = DefaultProvider.INSTANCE;
                this.primary = new SparseIntArray();
                this.secondary = provider;
                return;
            default:
                this.primary = new ConcurrentHashMap();
                this.secondary = new Object();
                new ConcurrentHashMap();
                return;
        }
    }

    public StorageHelper(ActionChip actionChip, Options options, d_2 glyphChecker) {
        this.kind = 18;
        this.primary = actionChip;
        this.secondary = glyphChecker;
    }

    public StorageHelper(Animation animation) {
        this.kind = 20;
        this.primary = animation;
        this.secondary = null;
    }

    public StorageHelper(Animator animator) {
        this.kind = 20;
        this.primary = null;
        this.secondary = animator;
    }

    public StorageHelper(ArrayList colors, ArrayList positions) {
        this.kind = 1;
        // positions needs at least as many entries as colors, or the loop throws; extra positions
        // are ignored.
        int size = colors.size();
        this.primary = new int[size];
        this.secondary = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.primary)[i] = ((Integer) colors.get(i)).intValue();
            ((float[]) this.secondary)[i] = ((Float) positions.get(i)).floatValue();
        }
    }

    public StorageHelper(int startColor, int endColor) {
        this.kind = 1;
        this.primary = new int[]{startColor, endColor};
        // Two colours sit at 0 and 1; the three-colour form uses 0, 0.5 and 1.
        this.secondary = new float[]{0.0f, 1.0f};
    }

    public StorageHelper(int startColor, int centerColor, int endColor) {
        this.kind = 1;
        this.primary = new int[]{startColor, centerColor, endColor};
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }

    public StorageHelper(EditText editText) {
        this.kind = 22;
        this.primary = editText;
        SpanTextWatcher watcher = new SpanTextWatcher(editText);
        this.secondary = watcher;
        editText.addTextChangedListener(watcher);
        // The shared factory is created once under LOCK, and every EditText then gets the same
        // instance.
        if (SpanEditableFactory.instance == null) {
            Object lock = SpanEditableFactory.LOCK;
            synchronized (lock) {
                if (SpanEditableFactory.instance == null) {
                    SpanEditableFactory factory = new SpanEditableFactory();
                    try {
                        // initialize is false, so the class is only looked up, not initialised. If
                        // the lookup fails, watcherClass keeps its previous value.
                        SpanEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, SpanEditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {
                        // The watcher class is optional.
                    }
                    SpanEditableFactory.instance = factory;
                }
            }
        }
        editText.setEditableFactory(SpanEditableFactory.instance);
    }
}
