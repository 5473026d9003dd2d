/*
 * Bundles several storage and callback jobs in one class, where the int kind and the constructor
 * used decide what the untyped primary and secondary fields hold, and each method casts them back
 * to that. Session text is AES-GCM encrypted with a key kept in the Android Keystore and saved in
 * SharedPreferences. Bookmarks are validated JSON encrypted into an AtomicFile, history state
 * files are plain text read and written through an AtomicFile, and offline packages are scanned
 * from disk into a map. As a ResultListener it forwards task outcomes to a view model's executor,
 * so a method should only be called on an instance built for its matching kind.
 */
package app.storage;

import app.pelbenor.MultiTypeAdapter;
import app.pelbenor.SessionSupplier;

import app.auth.BackgroundTask2;
import app.auth.FlagCanceller;
import app.auth.ThrowingTask;

import app.data.ItemStatus;
import app.data.SavedSite;

import lists.ListUiUpdate;




import app.history2.HistoryErrorCode;
import app.history2.HistoryException;



import java.util.regex.Pattern;



import callbacks2.ResultListener;
import callbacks2.TaskExecutor;




import app.ui.support.MultiHandler;


import app.tasks.TaskRunnable;

import refresh.SitesRefreshTask;

import download.ui.DownloadViewModel;
import download.ui.ListState;
import download.ui.StateUpdateTask;

import app.startpage.ReloadRunnable;
import app.startpage.SiteListViewModel;

import app.history.SitesViewModel;

import app.search.RefreshTask;
import app.search.TodayViewModel;

import jaltabex.JaltaBex;

import validation.AppUtils;





import app.browser.PageEventHandler;



import app.di.AppLog;

import app.browser.UrlNormalizer;



import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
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

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.security.keystore.KeyGenParameterSpec;
import android.util.AtomicFile;
import android.util.Base64;

public final class StorageHelper implements ResultListener {

    /**
     * Set once by the constructor; onFailure and onResult switch on it, sending 5, 7, 8 and 10 to
     * their own view models and every other value to the default branch.
     */
    public final int kind;
    /**
     * Holds a SharedPreferences, an adapter, an AtomicFile, a package map or a callback target
     * depending on kind, and is cast without any check.
     */
    public Object primary;
    /**
     * Second per-kind value: the preference key that doubles as GCM associated data, an executor,
     * a log label, a lock object or the owning view model.
     */
    public Object secondary;
    public static StorageHelper instance;

    public StorageHelper(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Looks up each column by name, so column order in the cursor does not matter;
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the six columns is absent.
     */
    public static ItemStatus readDownload(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        long bytesSoFar = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"));
        long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
        long lastModified = cursor.getLong(cursor.getColumnIndexOrThrow("last_modified_timestamp"));
        // Maps the platform download status (1, 2, 4, 8, other) to 1..5.
        int state = 1;
        // Example: status 4 passes the first two tests, fails the third and gives state 3; status
        // 16 matches none of 1, 2, 4 or 8 and gives 5.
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
     * Returns the keystore key under the fixed alias, creating it on first use; load(null) is
     * needed before an AndroidKeyStore instance can be queried. Purpose 3 combines encrypt and
     * decrypt, and randomized encryption makes the cipher choose its own IV, which is why writers
     * read it back with getIV instead of supplying one.
     */
    public static SecretKey loadOrCreateAesKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyGenParameterSpec.Builder specBuilder;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias("aib.native.account.aes.v1")) {
            return (SecretKey) keyStore.getKey("aib.native.account.aes.v1", null);
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        specBuilder = new KeyGenParameterSpec.Builder("aib.native.account.aes.v1", 3);
        specBuilder.setBlockModes("GCM");
        specBuilder.setEncryptionPaddings("NoPadding");
        specBuilder.setRandomizedEncryptionRequired(true);
        keyGenerator.init(specBuilder.build());
        return keyGenerator.generateKey();
    }

    /**
     * Parses __super_meta.json in the package directory when it exists; a missing file returns
     * quietly and any read or JSON error is only logged, never thrown.
     */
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

    /**
     * Wakes every thread waiting on the secondary object's monitor; with the int-only constructor
     * that is the lock object created there.
     */
    public void onInitFinished() {
        synchronized (this.secondary) {
            ((Object) this.secondary).notifyAll();
        }
    }

    /**
     * Returns null when nothing is stored under the key. Decrypt mode 2 with a 128-bit tag
     * authenticates the data, and the key name is fed in as associated data, so an altered record
     * or one moved under another key fails with a BadPaddingException subclass instead of
     * returning text.
     */
    public synchronized String readEncryptedSession() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String record = ((SharedPreferences) this.primary).getString((String) this.secondary, null);
        if (record == null) {
            return null;
        }
        // Stored as "<base64 IV>:<base64 ciphertext>".
        String[] parts = record.split(":", -1);
        if (parts.length != 2) {
            throw new IllegalStateException("Invalid session record");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Base64 flag 2 decodes without line wraps, matching how writeEncryptedSession encoded
        // both halves.
        cipher.init(2, loadOrCreateAesKey(), new GCMParameterSpec(128, Base64.decode(parts[0], 2)));
        cipher.updateAAD(((String) this.secondary).getBytes(StandardCharsets.UTF_8));
        return new String(cipher.doFinal(Base64.decode(parts[1], 2)), StandardCharsets.UTF_8);
    }

    /**
     * Returns an empty list only when neither the file nor its backup exists. Every decryption,
     * parse or validation problem throws, so a partial list is never returned.
     */
    public ArrayList readBookmarks() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) this.primary;
        String json = null;
        synchronized (multiTypeAdapter) {
            byte[] data = null;
            try {
                data = ((AtomicFile) multiTypeAdapter.target).readFully();
            } catch (FileNotFoundException e) {
                // A missing file counts as no bookmarks only if neither the base file nor its .bak
                // backup exists; otherwise the FileNotFoundException is rethrown.
                if (((AtomicFile) multiTypeAdapter.target).getBaseFile().exists() || new File(((AtomicFile) multiTypeAdapter.target).getBaseFile().getPath() + ".bak").exists()) {
                    throw e;
                }
            }
            if (data != null) {
                // The minimum is 12 IV bytes plus a 16-byte GCM tag, 28 in all for empty
                // plaintext; the maximum is the 16777216-byte plaintext cap plus those 28, giving
                // 16777244.
                if (data.length < 28 || data.length > 16777244) {
                    throw new IllegalStateException("Invalid bookmark file");
                }
                // The first 12 bytes are the GCM IV, the rest is the ciphertext.
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // The associated data must match what writeBookmarks used or decryption fails.
                cipher.init(2, MultiTypeAdapter.obtainBookmarkKey(false), new GCMParameterSpec(128, Arrays.copyOfRange(data, 0, 12)));
                cipher.updateAAD("aib.private-bookmarks.aes.v1".getBytes(StandardCharsets.UTF_8));
                json = new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
            }
        }
        if (json == null) {
            return new ArrayList();
        }
        // Rechecks the 16777216-byte cap on the decoded text, the same limit writeBookmarks
        // enforces before encrypting.
        if (json.getBytes(StandardCharsets.UTF_8).length > 16777216) {
            throw new IllegalStateException("Oversized bookmarks");
        }
        JSONTokener tokener = new JSONTokener(json);
        Object nextValue = tokener.nextValue();
        // nextClean returns 0 only at end of input, so anything but whitespace after the top-level
        // object, such as a second object, is rejected.
        if (!(nextValue instanceof JSONObject) || tokener.nextClean() != 0) {
            throw new IllegalStateException("Invalid bookmarks");
        }
        JSONObject root = (JSONObject) nextValue;
        // getInt throws JSONException if version is missing or not numeric, and only 1 is
        // accepted.
        if (root.getInt("version") != 1) {
            throw new IllegalStateException("Unsupported bookmarks");
        }
        JSONArray items = root.getJSONArray("items");
        // Same 500-entry cap that writeBookmarks checks.
        if (items.length() > 500) {
            throw new IllegalStateException("Too many bookmarks");
        }
        HashSet seenIds = new HashSet();
        HashSet seenUrls = new HashSet();
        ArrayList bookmarks = new ArrayList();
        for (int i = 0; i < items.length(); i++) {
            // getString throws JSONException if any of the four fields is missing, so every entry
            // must carry all of them.
            JSONObject item = items.getJSONObject(i);
            String id = item.getString("id");
            String url = item.getString("url");
            String title = item.getString("title");
            String icon = item.getString("icon");
            // A bad entry rejects the whole file rather than being skipped. Ids must be non-empty
            // and unique, urls unique, and titles at most 512 chars. A url that UrlNormalizer.normalize would change
            // is refused. An icon is either empty or a PNG data URL of at most 131072 chars.
            if (id.isEmpty() || !seenIds.add(id) || !seenUrls.add(url) || title.length() > 512 || !UrlNormalizer.normalize(url).equals(url) || (!icon.isEmpty() && (!icon.startsWith("data:image/png;base64,") || icon.length() > 131072))) {
                throw new IllegalStateException("Invalid bookmark");
            }
            // Entries keep their file order.
            bookmarks.add(new SavedSite(id, url, title, icon));
        }
        return bookmarks;
    }

    /**
     * Reads the whole file as UTF-8 text and returns null when the base file is absent. Every
     * other failure, including a FileNotFoundException while the base file exists, is logged under
     * the name plus ".read" and rethrown as a HistoryException with STORAGE_ERROR.
     */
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
                text = kotlin.io.TextStreamsKt.readText(bufferedReader);
            } catch (Throwable th) {
                // closeFinally closes the reader and attaches any close failure to th as
                // suppressed, so the read error is the one rethrown and then wrapped by the outer
                // catch.
                kotlin.io.CloseableKt.closeFinally(bufferedReader, th);
                throw th;
            }
            // With null the reader closes normally; a failure while closing is also caught below
            // and wrapped.
            kotlin.io.CloseableKt.closeFinally(bufferedReader, null);
            return text;
        } catch (FileNotFoundException e) {
            if (atomicFile.getBaseFile().exists()) {
                Pattern sanitizer = AppLog.sanitizer;
                AppLog.logError("storage", name + ".read", "STORAGE_ERROR", e);
                throw new HistoryException(errorCode);
            }
            return null;
        } catch (Throwable th) {
            Pattern sanitizer = AppLog.sanitizer;
            AppLog.logError("storage", name + ".read", "STORAGE_ERROR", th);
            throw new HistoryException(errorCode);
        }
    }

    /**
     * Wraps the task in a BackgroundTask2 sharing the done flag and hands it to the executor in
     * secondary. If execute throws, as when an executor rejects work, the listener gets onFailure
     * only if compareAndSet finds the flag still false. The returned FlagCanceller holds the same
     * flag.
     */
    public FlagCanceller submitTask(ThrowingTask task, ResultListener listener) {
        AtomicBoolean done = new AtomicBoolean();
        BackgroundTask2 backgroundTask = new BackgroundTask2(task, done, listener, 11);
        try {
            ((Executor) this.secondary).execute(backgroundTask);
        } catch (RuntimeException e) {
            if (done.compareAndSet(false, true)) {
                listener.onFailure();
            }
        }
        return new FlagCanceller(11, done);
    }

    /**
     * Encrypt mode 1 without an IV makes the cipher generate a fresh random IV on each write; IV
     * and ciphertext are stored as unwrapped Base64 joined by a colon, the format
     * readEncryptedSession splits. commit writes synchronously and returns false on failure,
     * raised here as IllegalStateException.
     */
    public synchronized void writeEncryptedSession(String value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(1, loadOrCreateAesKey());
        cipher.updateAAD(((String) this.secondary).getBytes(StandardCharsets.UTF_8));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        if (!((SharedPreferences) this.primary).edit().putString((String) this.secondary, Base64.encodeToString(cipher.getIV(), 2) + ":" + Base64.encodeToString(encrypted, 2)).commit()) {
            throw new IllegalStateException("Session write failed");
        }
    }

    /**
     * Checks the 500-entry limit before serializing and the 16777216-byte limit on the JSON, the
     * same limits readBookmarks applies. Encryption and the write run under the adapter's lock,
     * the lock readBookmarks also takes.
     */
    public void writeBookmarks(ArrayList bookmarks) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (bookmarks.size() > 500) {
            throw new IllegalStateException("Too many bookmarks");
        }
        JSONArray items = new JSONArray();
        Iterator it = bookmarks.iterator();
        while (it.hasNext()) {
            SavedSite savedSite = (SavedSite) it.next();
            // Only the count and size are checked here; the per-entry rules are applied when
            // readBookmarks loads the file.
            items.put(new JSONObject().put("id", savedSite.id).put("url", savedSite.url).put("title", savedSite.title).put("icon", savedSite.icon));
        }
        String json = new JSONObject().put("version", 1).put("items", items).toString();
        if (json.getBytes(StandardCharsets.UTF_8).length > 16777216) {
            throw new IllegalStateException("Oversized bookmarks");
        }
        MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) this.primary;
        synchronized (multiTypeAdapter) {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(1, MultiTypeAdapter.obtainBookmarkKey(true));
            cipher.updateAAD("aib.private-bookmarks.aes.v1".getBytes(StandardCharsets.UTF_8));
            byte[] encrypted = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = ((AtomicFile) multiTypeAdapter.target).startWrite();
                // The IV goes first because readBookmarks takes the first 12 bytes as the IV.
                fileOutputStream.write(cipher.getIV());
                fileOutputStream.write(encrypted);
                ((AtomicFile) multiTypeAdapter.target).finishWrite(fileOutputStream);
            } catch (Exception e) {
                // failWrite discards the partly written new file so the previous contents stay in
                // place, and the exception is then rethrown.
                if (fileOutputStream != null) {
                    ((AtomicFile) multiTypeAdapter.target).failWrite(fileOutputStream);
                }
                throw e;
            }
        }
    }

    /**
     * Writes the bytes through the AtomicFile, creating its parent directory first. Every failure,
     * directory creation included, is logged under the name plus ".write" and turned into a
     * HistoryException with STORAGE_ERROR.
     */
    public void writeStateFile(byte[] data) {
        AtomicFile atomicFile = (AtomicFile) this.primary;
        String name = (String) this.secondary;
        try {
            File parentFile = atomicFile.getBaseFile().getParentFile();
            // A failed mkdirs is accepted if the directory exists afterwards, as when another
            // writer created it between the checks.
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs() && !parentFile.isDirectory()) {
                throw new IOException("Unable to create state directory");
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = atomicFile.startWrite();
                fileOutputStream.write(data);
                fileOutputStream.flush();
                // Flush and fsync put the bytes on disk before finishWrite lets the new file take
                // the old file's place.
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
            Pattern sanitizer = AppLog.sanitizer;
            AppLog.logError("storage", name + ".write", "STORAGE_ERROR", th);
            throw new HistoryException(HistoryErrorCode.STORAGE_ERROR);
        }
    }

    /**
     * Posts a failure update, marked by the last argument 0, to the executor of the view model in
     * secondary, carrying the target in primary; onResult posts the same classes with 1. Kind 10
     * differs: failure posts a TaskRunnable and success a SitesRefreshTask.
     */
    @Override
    public void onFailure() {
        switch (this.kind) {
            case 5: {
                TaskExecutor taskExecutor = ((app.sites.ListState) this.secondary).executor;
                ListState listUiState = (ListState) this.primary;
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
                TaskExecutor taskExecutor = ((DownloadViewModel) this.secondary).source;
                ListState listState = (ListState) this.primary;
                taskExecutor.execute(new StateUpdateTask(this, listState, 0));
                return;
            }
            case 10: {
                TaskExecutor taskExecutor = ((SitesViewModel) this.secondary).scheduler;
                MultiHandler multiHandler = (MultiHandler) this.primary;
                taskExecutor.execute(new TaskRunnable(this, 5, multiHandler));
                return;
            }
            // Every kind other than 5, 7, 8 and 10 lands here and must carry a TodayViewModel in
            // secondary and a ResultListener in primary, or the casts throw ClassCastException.
            default: {
                TaskExecutor taskExecutor = ((TodayViewModel) this.secondary).mainExecutor;
                ResultListener resultListener = (ResultListener) this.primary;
                taskExecutor.execute(new RefreshTask(this, resultListener, 0));
                return;
            }
        }
    }

    /**
     * Removes the session record synchronously and raises a false commit as IllegalStateException.
     * The same monitor as the read and write methods keeps a clear from interleaving with them.
     */
    public synchronized void clearSession() {
        if (!((SharedPreferences) this.primary).edit().remove((String) this.secondary).commit()) {
            throw new IllegalStateException("Session removal failed");
        }
    }

    /**
     * Mirrors onFailure kind by kind, posting the success variant of each update.
     */
    @Override
    public void onResult(Object result) {
        switch (this.kind) {
            case 5: {
                TaskExecutor taskExecutor = ((app.sites.ListState) this.secondary).executor;
                ListState listUiState = (ListState) this.primary;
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
                TaskExecutor taskExecutor = ((DownloadViewModel) this.secondary).source;
                ListState listState = (ListState) this.primary;
                taskExecutor.execute(new StateUpdateTask(this, listState, 1));
                return;
            }
            case 10: {
                TaskExecutor taskExecutor = ((SitesViewModel) this.secondary).scheduler;
                MultiHandler multiHandler = (MultiHandler) this.primary;
                taskExecutor.execute(new SitesRefreshTask(this, multiHandler));
                return;
            }
            default: {
                TaskExecutor taskExecutor = ((TodayViewModel) this.secondary).mainExecutor;
                ResultListener resultListener = (ResultListener) this.primary;
                taskExecutor.execute(new RefreshTask(this, resultListener, 1));
                return;
            }
        }
    }

    /**
     * Adds each subdirectory of offline_packages in the SDK directory to the map in primary, keyed
     * by directory name. A package counts only if __state.json parses, names a version and
     * index.html exists; anything else is logged and skipped, and a bad package never stops the
     * scan.
     */
    public void loadCachedPackages() {
        File sdkDir = JaltaBex.getSdkDir();
        File packagesDir = new File(sdkDir, "offline_packages");
        if (!packagesDir.exists()) {
            return;
        }
        File[] listFiles = packagesDir.listFiles();
        // listFiles returns null on an I/O error or when the path is not a directory.
        if (listFiles == null) {
            return;
        }
        for (File packageDir : listFiles) {
            if (packageDir.isDirectory()) {
                String name = packageDir.getName();
                OfflinePackage offlinePackage = new OfflinePackage(packageDir, name);
                File stateFile = new File(packageDir, "__state.json");
                boolean loaded = false;
                if (stateFile.exists()) {
                    try {
                        JSONObject state = new JSONObject(new String(AppUtils.readFile(stateFile)));
                        offlinePackage.version = state.optString("version", null);
                        offlinePackage.source = state.optString("source", "assets");
                        if (offlinePackage.version != null) {
                            if (!new File(packageDir, "index.html").exists()) {
                                AppUtils.log(4, "OfflinePackageManager", "loadState: index.html missing for " + name);
                                // State 3 marks the missing index, but the package is still
                                // skipped because loaded stays false.
                                offlinePackage.state = 3;
                            } else {
                                loadBuildTime(offlinePackage);
                                loaded = true;
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.log(4, "OfflinePackageManager", "loadState error for " + name + ": " + e.getMessage());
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

    /**
     * Stores both values unchecked; they must be the types that the methods for this kind cast to.
     */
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

    /**
     * Kind 13, the session store: key names the preference entry and is the GCM associated data,
     * inside a preference file opened with mode 0, which is private to the app.
     */
    public StorageHelper(Context context, String key) {
        this.kind = 13;
        this.secondary = key;
        this.primary = context.getSharedPreferences("aib_native_session", 0);
    }

    /**
     * Kind 14 pairs the session supplier with a new PageEventHandler.
     */
    public StorageHelper(SessionSupplier sessionSupplier) {
        this.kind = 14;
        PageEventHandler pageEventHandler = new PageEventHandler(5);
        this.primary = sessionSupplier;
        this.secondary = pageEventHandler;
    }

    /**
     * Kind 15 keeps the application context, which outlives any activity, plus the executor that
     * submitTask hands work to.
     */
    public StorageHelper(Context context, ExecutorService executorService) {
        this.kind = 15;
        this.primary = context.getApplicationContext();
        this.secondary = executorService;
    }

    /**
     * Kind 16 wraps the file for readStateText and writeStateFile and derives the log label from
     * its name: history-v1.json gives history, common-v1.json gives common, anything else unknown.
     */
    public StorageHelper(File file, Object tag) {
        this.kind = 16;
        this.primary = new AtomicFile(file);
        String name = file.getName();
        this.secondary = "history-v1.json".equals(name) ? "history" : "common-v1.json".equals(name) ? "common" : "unknown";
    }

    /**
     * Every kind takes the default branch: primary becomes the package map that loadCachedPackages
     * fills, secondary the lock onInitFinished notifies on.
     */
    public StorageHelper(int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                this.primary = new ConcurrentHashMap();
                this.secondary = new Object();
                new ConcurrentHashMap();
                return;
        }
    }
}
