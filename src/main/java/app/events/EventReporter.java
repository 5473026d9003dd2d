/*
 * Builds JSON batches from named events and posts them to the report endpoint. reportEvent stamps
 * each event, adds it to the shared pendingEvents queue and calls startReportLoop. startReportLoop
 * throttles runs to one per REPORT_DELAY_MS and lets only one caller at a time start a run through
 * reportRunning. A run sometimes hands the cached files to a background dispatcher, then submits a
 * task to the single-thread executor. reportBatch turns a list of ReportEvent into a payload with
 * buildPayload and sends it with sendToServer. A failed send is kept as a JSON file named by
 * cacheKey under getCacheDir, and that file is deleted after a later success under the same key.
 */
package app.events;

import app.pelbenor.MultiTypeAdapter;
import app.login.TaskDispatcher;
import app.util.DeviceIdentifiers;
import app.util.HttpException;
import app.util.ThreadUtils;
import prefs2.LaunchPrefs;

import tasks.BackgroundTask;

import jaltabex.JaltaBex;

import sdk.helper.SdkUtils;

import validation.AppUtils;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventReporter {
   /**
    * reportEvent offers every new ReportEvent here; this class only adds to the queue and never
    * takes from it.
    */
   public static final ConcurrentLinkedQueue pendingEvents = new ConcurrentLinkedQueue();
   /**
    * startReportLoop sets this with compareAndSet, so of several concurrent callers only one goes
    * on to scan and submit; while it is true, later calls do neither.
    */
   public static final AtomicBoolean reportRunning = new AtomicBoolean(false);
   /**
    * Guards the cache-file scan the same way, so no second scan is dispatched while this flag is
    * set.
    */
   public static final AtomicBoolean cacheRunning = new AtomicBoolean(false);
   /**
    * Has one worker thread, so the report tasks submitted by startReportLoop run one after another
    * in submission order.
    */
   public static final ExecutorService reportExecutor = Executors.newSingleThreadExecutor();
   /**
    * Merged into every event's event_param in buildPayload, where event-specific params override
    * equal keys; as a ConcurrentHashMap it rejects null keys and values.
    */
   public static final ConcurrentHashMap commonParams = new ConcurrentHashMap();
   public static boolean hostNotified = false;
   public static final int REPORT_DELAY_MS = 5000;
   /**
    * Time in ms when startReportLoop last passed its throttle and won reportRunning; the initial 0
    * lets the first call through.
    */
   public static long lastReportTime = 0L;
   public static final int CACHE_INTERVAL_MS = 120000;
   /**
    * Time of the last cache scan that was actually dispatched; the initial 0 makes the first
    * eligible run scan.
    */
   public static long lastCacheScanTime = 0L;
   public static final BackgroundTask flushTask = new BackgroundTask(3);

   /**
    * Builds one payload for events, sends it, and uses cacheKey as the name of the on-disk copy: a
    * failed send writes the file and a successful one deletes it. Any exception, such as a
    * JSONException from buildPayload, is only logged, and then nothing is cached.
    */
   public static void reportBatch(ArrayList events, String cacheKey) {
      StringBuilder message = new StringBuilder();
      message.append("reportEvent batch size=");
      message.append(events.size());
      AppUtils.log(2, "SReporter", message.toString());

      try {
         JSONObject payload = buildPayload(events);
         if (!sendToServer(payload)) {
            // Keep the payload on disk for a later retry
            cacheEvents(cacheKey, payload);
            int count = events.size();
            message = new StringBuilder();
            message.append("report event fail, cached:");
            message.append(count);
            AppUtils.log(2, "SReporter", message.toString());
            return;
         }

         // A success also removes any payload cached earlier under the same key, so a retried
         // batch does not stay on disk.
         clearLocalCache(cacheKey);
         message = new StringBuilder("report event success, processed:");
         message.append(events.size());
         AppUtils.log(2, "SReporter", message.toString());
      } catch (Exception e) {
         message = new StringBuilder("report to server failed errorClass=");
         message.append(e.getClass().getSimpleName());
         AppUtils.log(2, "SReporter", message.toString());
      }
   }

   /**
    * Writes payload as text to getCacheDir() + cacheKey + ".json". An empty JSON object is
    * skipped, and an existing file for that key is left untouched, so the first cached payload for
    * a key is the one kept. Errors are logged, not thrown.
    */
   public static void cacheEvents(String cacheKey, JSONObject payload) {
      if (payload.length() > 0) {
         AppUtils.log(2, "SReporter", "caching report payload");

         try {
            StringBuilder path = new StringBuilder();
            path.append(getCacheDir());
            path.append(cacheKey);
            path.append(".json");
            File file = new File(path.toString());
            // Creates the events directory on first use; the parent here is the directory returned
            // by getCacheDir.
            file.getParentFile().mkdirs();
            if (!file.exists()) {
               String content = payload.toString();
               AppUtils.writeFile(file, content);
            }

         } catch (Exception e) {
            AppUtils.logError("SReporter", "cacheEventsToLocal failed", e);
         }
      }
   }

   /**
    * Deletes the cached file for cacheKey if it exists; the result of delete is not checked.
    */
   public static void clearLocalCache(String cacheKey) {
      StringBuilder path = new StringBuilder();
      path.append(getCacheDir());
      path.append(cacheKey);
      path.append(".json");
      File file = new File(path.toString());
      if (file.exists()) {
         AppUtils.log(2, "SReporter", "clearEventLocalCache");
         file.delete();
      }

   }

   /**
    * Returns true when the request returns normally or throws an HttpException with a 2xx status.
    * Any other status, an I/O failure or any other exception gives false, so callers only need the
    * boolean. For example, 204 gives true, and 503 gives false and is logged at level 4.
    */
   public static boolean sendToServer(JSONObject payload) {
      StringBuilder message;
      try {
         message = new StringBuilder();
         message.append("report event start size=");
         message.append(payload.length());
         AppUtils.log(2, "SReporter", message.toString());
         SdkUtils.requestWithFallback("/superapi/v2/reportEvent", 30000, 3, payload);
         AppUtils.log(2, "SReporter", "report event success");
         return true;
      } catch (HttpException e) {
         int status = e.statusCode;
         boolean accepted;
         // Any 2xx status still counts as delivered
         if (status >= 200 && status < 300) {
            message = new StringBuilder("report event accepted (2xx=");
            message.append(status);
            message.append(")");
            AppUtils.log(2, "SReporter", message.toString());
            accepted = true;
         } else {
            message = new StringBuilder("report event http error status=");
            message.append(status);
            AppUtils.log(4, "SReporter", message.toString());
            accepted = false;
         }

         return accepted;
      } catch (IOException e) {
         AppUtils.logError("SReporter", "report event network error", e);
         return false;
      } catch (Exception e) {
         AppUtils.logError("SReporter", "report event error", e);
         return false;
      }
   }

   /**
    * The result always ends in a slash, so callers append key and extension directly: an SDK dir
    * of /data/sdk and key k give /data/sdk/events/k.json.
    */
   public static String getCacheDir() {
      StringBuilder path = new StringBuilder();
      path.append(JaltaBex.getSdkDir().getAbsolutePath());
      path.append("/events/");
      return path.toString();
   }

   /**
    * Produces {basic_data, events}. basic_data holds device and app fields once per payload.
    * events holds one object per ReportEvent with event_name, event_param, client_ts_ms and lang.
    * Every element must be a ReportEvent or the cast throws ClassCastException, and a
    * JSONException reaches the caller.
    */
   public static JSONObject buildPayload(ArrayList events) throws JSONException {
      JSONObject payload = new JSONObject();
      JSONObject basicData = new JSONObject();
      String deviceId = DeviceIdentifiers.getOrCreateDeviceId();
      basicData.put("app_id", JaltaBex.appContext.getPackageName());
      basicData.put("device_id", deviceId);
      basicData.put("os_type", "android");
      basicData.put("platform_id", "native");
      basicData.put("host_spid", JaltaBex.hostSpid);
      basicData.put("env", JaltaBex.projectEnv);
      basicData.put("channel", JaltaBex.getAppChannel());
      basicData.put("app_channel", JaltaBex.getAppChannel());
      basicData.put("device_model", Build.MODEL);
      basicData.put("device_brand", Build.BRAND);
      basicData.put("diversion_tag", "");
      basicData.put("ea_version", "1.0");
      basicData.put("user_agent", JaltaBex.getUserAgent());
      basicData.put("continent", "");
      basicData.put("country", Locale.getDefault().getCountry());
      basicData.put("latitude", "");
      basicData.put("longitude", "");
      payload.put("basic_data", basicData);
      JSONArray eventArray = new JSONArray();
      Iterator eventIterator = events.iterator();

      while(eventIterator.hasNext()) {
         ReportEvent event = (ReportEvent)eventIterator.next();
         JSONObject eventJson = new JSONObject();
         eventJson.put("event_name", event.eventName);
         JSONObject paramJson = new JSONObject();
         HashMap eventParams = new HashMap();
         HashMap baseParams = new HashMap();
         baseParams.put("app_version_code", JaltaBex.getAppVersionCode());
         baseParams.put("app_channel", JaltaBex.getAppChannel());
         baseParams.put("device_id", DeviceIdentifiers.getOrCreateDeviceId());
         baseParams.put("app_session_id", ReportEvent.sessionId);
         baseParams.put("evt_unique_id", event.uniqueId);
         String referrer;
         // Install referrer, cached after the first successful read from preferences
         if (SdkUtils.debugMode && SdkUtils.sessionToken != null) {
            referrer = SdkUtils.sessionToken;
         } else {
            MultiTypeAdapter prefsHolder = LaunchPrefs.launchPrefs;
            if (((SharedPreferences)prefsHolder.target).getBoolean("ss_referrer_fetched", false)) {
               SdkUtils.sessionToken = ((SharedPreferences)prefsHolder.target).getString("ss_install_referrer", "");
               SdkUtils.debugMode = true;
               referrer = SdkUtils.sessionToken;
            } else {
               referrer = "";
            }
         }

         // A null or empty referrer is left out of the params instead of being sent as an empty
         // string.
         if (referrer != null && !referrer.isEmpty()) {
            baseParams.put("install_referer", referrer);
         }

         baseParams.put("foreground", 0);
         baseParams.put("os", "Android");
         baseParams.put("platform", "app");
         baseParams.put("user_agent", JaltaBex.getUserAgent());
         baseParams.put("app_version", JaltaBex.getAppVersionName());
         baseParams.put("model", Build.MODEL);
         baseParams.put("brand", Build.BRAND);
         baseParams.put("os_version", Build.VERSION.RELEASE);
         baseParams.put("sdk_int", Build.VERSION.SDK_INT);
         baseParams.put("host_spid", JaltaBex.hostSpid);
         baseParams.put("client_time", event.clientTime);
         baseParams.put("install_time", DeviceIdentifiers.getOrCreateInstallTime());
         // Milliseconds since the stored install time; the install time is read again below for
         // the same-day check.
         baseParams.put("install_duration", System.currentTimeMillis() - DeviceIdentifiers.getOrCreateInstallTime());
         long installTime = DeviceIdentifiers.getOrCreateInstallTime();
         long now = System.currentTimeMillis();
         TimeZone timeZone = DeviceIdentifiers.timeZone;
         Calendar installCalendar = Calendar.getInstance(timeZone);
         installCalendar.setTimeInMillis(installTime);
         Calendar nowCalendar = Calendar.getInstance(timeZone);
         nowCalendar.setTimeInMillis(now);
         // 1 when installed on the same calendar day (year and day of year)
         int installedToday;
         // Calendar field 1 is YEAR and 6 is DAY_OF_YEAR, both taken in the same time zone. An
         // install at 23:50 and an event at 00:10 the next day give 0, though only 20 minutes
         // passed.
         if (installCalendar.get(1) == nowCalendar.get(1) && installCalendar.get(6) == nowCalendar.get(6)) {
            installedToday = 1;
         } else {
            installedToday = 0;
         }

         baseParams.put("new_user_today_utc8", installedToday);
         // The merge order sets precedence: built-in fields, then commonParams, then event.params,
         // each overwriting equal keys. If commonParams has foreground=1 it replaces the 0 above,
         // and an event param foreground=2 replaces both.
         baseParams.putAll(commonParams);
         baseParams.putAll(new HashMap());
         baseParams.putAll(event.params);
         eventParams.putAll(baseParams);
         eventParams.putAll(event.params);
         Iterator entryIterator = eventParams.entrySet().iterator();

         // Copies each entry into the JSON object; every key must be a String or the cast fails.
         while(entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIterator.next();
            paramJson.put((String)entry.getKey(), entry.getValue());
         }

         eventJson.put("event_param", paramJson);
         eventJson.put("client_ts_ms", event.clientTime);
         eventJson.put("lang", Locale.getDefault().toLanguageTag());
         eventArray.put(eventJson);
      }

      payload.put("events", eventArray);
      return payload;
   }

   /**
    * Stamps the event with the current time, queues it, and then tries to start the report loop.
    */
   public static void reportEvent(String eventName, Map params) {
      long now = System.currentTimeMillis();
      ReportEvent event = new ReportEvent(eventName, now, params);
      pendingEvents.offer(event);

      try {
         if (!hostNotified) {
            hostNotified = true;
         }
      } catch (Exception e) {
         StringBuilder message = new StringBuilder("notifyHostEventService failed errorClass=");
         message.append(e.getClass().getSimpleName());
         AppUtils.log(4, "SReporter", message.toString());
      }

      startReportLoop();
   }

   /**
    * Removing any pending flushTask first keeps at most one of them queued on the main handler,
    * however often reportEvent calls in.
    */
   public static void startReportLoop() {
      Handler handler = ThreadUtils.mainHandler;
      BackgroundTask task = flushTask;
      handler.removeCallbacks(task);
      long now = System.currentTimeMillis();
      // Throttle: retry shortly after the delay if the last run was too recent
      if (now - lastReportTime < REPORT_DELAY_MS) {
         // With lastReportTime 10000 and a call at 12000, the gap of 2000 is under 5000, so
         // flushTask is posted 5001 ms later, just past the delay.
         handler.postDelayed(task, 5001L);
      } else {
         // Only the caller that flips reportRunning from false to true goes on; any other caller
         // returns having done nothing.
         if (reportRunning.compareAndSet(false, true)) {
            lastReportTime = System.currentTimeMillis();
            AppUtils.log(2, "SReporter", "start report loop");
            now = System.currentTimeMillis();
            // Periodically resend payloads cached on disk
            if (now - lastCacheScanTime >= CACHE_INTERVAL_MS) {
               File[] cachedFiles = (new File(getCacheDir())).listFiles();
               // The scan is dispatched only if the directory lists at least one file and no scan
               // is running. listFiles gives null for a missing directory. lastCacheScanTime is
               // updated only on dispatch, so an empty or missing directory is checked again on
               // the next run.
               if (cachedFiles != null && cachedFiles.length != 0 && cacheRunning.compareAndSet(false, true)) {
                  lastCacheScanTime = System.currentTimeMillis();
                  ThreadUtils.executeAsync(new TaskDispatcher(4, cachedFiles));
               }
            }

            // The report work runs on reportExecutor, off the calling thread.
            BackgroundTask reportTask = new BackgroundTask(4);
            ExecutorService executor = reportExecutor;
            executor.submit(reportTask);

         }
      }
   }
}
