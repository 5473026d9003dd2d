/*
 * Static helpers for HTTP calls to the API, feedback submission, strict JSON field reads and
 * Android view building. requestWithFallback picks an order of base URLs and calls httpGet or
 * httpPost for each one; these send headers through applyHeaders, read bodies with readStream and
 * pass them through decodeBody, and logAttempt records every failed try. submitFeedback checks
 * each field with validateField, builds the body with buildFeedbackJson and putTrimmed, then hands
 * it to a background task, and parseFeedbackResponse turns the server reply into a FeedbackResult.
 * getLong and requireString report bad fields through throwDataCorrupted. The view builders nest:
 * createSiteRow uses createAppIconView and getTypeLabelRes, and the alias methods near the end
 * forward to these builders unchanged.
 */
package sdk.helper;

import com.pelbenor.app.R;

import sdk.text.StringUtils;

import app.auth.ResponseHandler;

import app.data.Bookmark;
import app.data.Category;
import app.data.AccountItem;
import app.data.Credentials;
import app.data.SiteEntry;

import app.login.LoginActionClickListener;

import app.startpage.RunnableClickListener;
import app.startpage.RunnableLongClickListener;
import app.startpage.SiteActionRunnable;

import app.util.DeviceIdentifiers;
import app.util.HttpException;
import app.util.ThreadUtils;

import network.http.HttpClient;

import app.browser.ui.RequestQueue;

import app.history2.HistoryErrorCode;
import app.history2.HistoryException;

import app.ui.support.MultiHandler;

import sdk.suenc.SuEncCodecs;
import sdk.suenc.SuEncException;

import sdk.feedback.FeedbackRequest;
import sdk.feedback.FeedbackResult;

import sdk.store.SdkStorage;

import jaltabex.JaltaBex;

import validation.AppUtils;

import app.tasks.TaskRunnable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkUtils {
  /**
   * Volatile, so a write on one thread is seen by reads on any other thread without locking.
   */
  public static volatile boolean debugMode;

  public static volatile String sessionToken;

  public static volatile boolean ready;

  public SdkUtils() {
    new ConcurrentHashMap<>();
  }

  public SdkUtils(int i) {
  }

  // Decodes a body encoded with the codec named by the X-Su-Enc header; rejects unencoded
  // responses to requests that asked for encoding (suenc=1).
  public static String decodeBody(String url, HttpURLConnection conn, String body) throws SuEncException {
    String header = conn.getHeaderField("X-Su-Enc");
    if (header != null && !header.trim().isEmpty()) {
      String codec = header.trim();
      if (!codec.isEmpty()) {
        String alphabet = SuEncCodecs.CODECS.get(codec);
        if (alphabet == null) {
          throw AppUtils.suEncError(codec, "UNSUPPORTED_SUENC_CODEC", "not registered");
        }
        if (body == null) {
          throw AppUtils.suEncError(codec, "SUENC_DECODE_FAILED", "null body");
        }
        // Spaces, tabs, CR and LF are removed first so line-wrapped payloads decode; every other
        // character is kept and checked below.
        char[] buffer = new char[body.length()];
        int length = 0;
        for (int idx = 0; idx < body.length(); idx++) {
          char ch = body.charAt(idx);
          if (ch != ' ' && ch != '\t' && ch != '\n' && ch != '\r') {
            buffer[length] = ch;
            length++;
          }
        }
        char[] chars = new char[length];
        System.arraycopy(buffer, 0, chars, 0, length);
        // Reverse table from character to its 6-bit index in the codec's alphabet; characters
        // outside it stay -1, so the scan below can reject them.
        int[] lookup = new int[128];
        for (int idx = 0; idx < 128; idx++) {
          lookup[idx] = -1;
        }
        for (int idx = 0; idx < alphabet.length(); idx++) {
          lookup[alphabet.charAt(idx)] = idx;
        }
        for (int idx = 0; idx < length; idx++) {
          char ch = chars[idx];
          // '=' passes this check wherever it appears; its position is checked after the length
          // check.
          if (ch != '=' && (ch >= '\u0080' || lookup[ch] < 0)) {
            throw AppUtils.suEncError(codec, "SUENC_DECODE_FAILED", "alphabet violation");
          }
        }
        // After whitespace is removed the text must form whole groups of four, so 10 characters
        // are rejected even if each one is valid.
        if (length % 4 != 0) {
          throw AppUtils.suEncError(codec, "SUENC_DECODE_FAILED", "length not multiple of 4");
        }
        int padding;
        // Counts trailing '=' from the end; the bound on length keeps an input made only of '='
        // from indexing below zero.
        for (padding = 0; padding < length && chars[length - 1 - padding] == '='; padding++) {
        }
        // A four-character group can carry at most two pad characters, so a body ending in '==='
        // is rejected.
        if (padding > 2) {
          throw AppUtils.suEncError(codec, "SUENC_DECODE_FAILED", "padding overflow");
        }
        for (int idx = 0; idx < length - padding; idx++) {
          if (chars[idx] == '=') {
            throw AppUtils.suEncError(codec, "SUENC_DECODE_FAILED", "padding not at end");
          }
        }
        // Each group of four 6-bit values gives 24 bits, or three bytes, and each pad character
        // removes one byte; for example 8 characters ending in '==' give 2 groups and 2*3-2 = 4
        // bytes.
        int groups = length / 4;
        int outLength = groups * 3 - padding;
        byte[] out = new byte[outLength];
        int pos = 0;
        for (int group = 0; group < groups; group++) {
          int start = group * 4;
          int bits = 0;
          for (int k = 0; k < 4; k++) {
            char ch = chars[start + k];
            // Shifts in six bits per character and counts a pad character as zero, so four
            // characters fill the low 24 bits of bits.
            bits = bits << 6 | (ch == '=' ? 0 : lookup[ch]);
          }
          // remaining trims the last group; in the 4-byte example the second group starts at pos 3
          // with remaining 1, so only its high byte is written.
          int remaining = outLength - pos;
          if (remaining > 0) {
            out[pos] = (byte) (bits >>> 16 & 0xff);
            pos++;
          }
          if (remaining > 1) {
            out[pos] = (byte) (bits >>> 8 & 0xff);
            pos++;
          }
          if (remaining > 2) {
            out[pos] = (byte) (bits & 0xff);
            pos++;
          }
        }
        // REPORT makes invalid UTF-8 raise CharacterCodingException instead of being replaced, and
        // that exception becomes SUENC_INVALID_UTF8.
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
          return decoder.decode(ByteBuffer.wrap(out)).toString();
        } catch (CharacterCodingException e) {
          throw AppUtils.suEncError(codec, "SUENC_INVALID_UTF8", "malformed utf-8");
        }
      }
    } else if (url != null) {
      // With no header, the query (fragment cut off) is scanned for a parameter named exactly
      // suenc with value exactly 1; '?a=2&suenc=1#top' throws SUENC_DOWNGRADE, while 'suenc=true'
      // or a bare 'suenc' lets the body through.
      int queryStart = url.indexOf('?');
      if (queryStart >= 0) {
        String query = url.substring(queryStart + 1);
        int fragmentStart = query.indexOf('#');
        for (String param : (fragmentStart >= 0 ? query.substring(0, fragmentStart) : query).split("&")) {
          int eq = param.indexOf('=');
          if (eq >= 0 && "suenc".equals(param.substring(0, eq))) {
            if ("1".equals(param.substring(eq + 1))) {
              throw new SuEncException("SUENC_DOWNGRADE", "response missing X-Su-Enc");
            }
          }
        }
      }
    }
    // Reached when there is no header and no suenc=1 request, so the body is returned as given,
    // null included.
    return body;
  }

  /**
   * Turns URLEncoder's form encoding into percent-encoding: a space becomes %20 instead of '+',
   * '*' is escaped and '~' stays literal, so 'a b*~' becomes 'a%20b%2A~'. UTF-8 is always
   * supported in Java, so the AssertionError is not expected.
   */
  public static String urlEncode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }

  // Tries each base URL in turn, starting with the last one that succeeded.
  public static String requestWithFallback(String endpoint, int timeoutMs, int requestType, JSONObject jsonBody) throws IOException {
    try {
      // LinkedHashSet keeps insertion order and drops duplicates; when it is empty the built-in
      // default base URL is added.
      AbstractCollection<String> baseUrls = new LinkedHashSet<>();
      if (baseUrls.isEmpty()) {
        baseUrls.add("https://api.sdk-backend.example/superapi");
      }
      ArrayList<String> candidates = new ArrayList<>(baseUrls);
      String lastSuccess = "";
      try {
        // A failure to read the remembered base URL is logged at level 3, and ordering continues
        // with no preferred base.
        lastSuccess = SdkStorage.instance.prefs.getString("__sdk_api_last_success_base_url", "");
      } catch (Throwable e) {
        AppUtils.logMessage(3, "ApiHelper", "read last successful base URL failed: " + e.getMessage());
      }
      Random random = new Random();
      ArrayList<String> ordered = new ArrayList<>();
      // Candidates are normalised, de-duplicated and emptied entries dropped, so two spellings of
      // the same base are tried only once.
      for (int idx = 0; idx < candidates.size(); idx++) {
        String normalized = AppUtils.normalizeBaseUrl(candidates.get(idx));
        if (!normalized.isEmpty() && !ordered.contains(normalized)) {
          ordered.add(normalized);
        }
      }
      String preferred = AppUtils.normalizeBaseUrl(lastSuccess);
      // remove returns true only when the remembered base is still a candidate; it is then put
      // first with the rest shuffled behind it, and otherwise every candidate is shuffled.
      if (!preferred.isEmpty() && ordered.remove(preferred)) {
        Collections.shuffle(ordered, random);
        ordered.add(0, preferred);
      } else {
        Collections.shuffle(ordered, random);
      }
      IOException lastError = null;
      for (int attempt = 0; attempt < ordered.size(); attempt++) {
        String baseUrl = ordered.get(attempt);
        String normalizedBase = AppUtils.normalizeBaseUrl(baseUrl);
        String relative = "/";
        String path;
        // For example, a base ending in '/superapi' with endpoint 'superapi/v1/list' gives path
        // '/superapi/v1/list', which substring(9) cuts to '/v1/list'; an endpoint of just
        // 'superapi' cuts to empty, and relative stays '/'.
        if (endpoint.startsWith("/")) {
          path = endpoint;
        } else {
          path = "/".concat(endpoint);
        }
        // Avoid doubling the "/superapi" prefix when the base URL already ends with it.
        if (!normalizedBase.endsWith("/superapi") || !path.startsWith("/superapi")
                || !(path = path.substring(9)).isEmpty()) {
          relative = path;
        }
        String url = StringUtils.concat(normalizedBase, relative);
        HashMap headers = HttpClient.buildHeaders();
        try {
          // requestType 1 is GET, 3 is a JSON POST and 2 throws NotImplementedError, an Error no
          // handler here catches, so it leaves the loop at once; any other value throws an
          // IOException that counts as a failed attempt.
          int typeIndex = requestType - 1;
          String response;
          if (typeIndex != 0) {
            if (typeIndex == 1) {
              throw new kotlin.NotImplementedError("POST form requests are not implemented");
            }
            if (typeIndex != 2) {
              throw new IOException("unsupported request type");
            }
            response = httpPost(url, jsonBody, timeoutMs, headers);
          } else {
            response = httpGet(url, timeoutMs, headers);
          }
          // Called only after a response arrives without an exception, so a failing base is never
          // passed to it.
          AppUtils.rememberSuccessfulBaseUrl(baseUrl);
          return response;
        } catch (HttpException e) {
          lastError = e;
          int lastIndex = ordered.size() - 1;
          int status = e.statusCode;
          // On the last candidate the failure is logged at level 4 and rethrown; earlier failures
          // log at level 3 and move on to the next base.
          if (attempt >= lastIndex) {
            logAttempt(requestType, attempt, ordered.size(), url, StringUtils.concatWithInt(status, "http_status="), true);
            throw lastError;
          }
          logAttempt(requestType, attempt, ordered.size(), url, StringUtils.concatWithInt(status, "http_status="), false);
        } catch (IOException e) {
          lastError = e;
          if (attempt == ordered.size() - 1) {
            logAttempt(requestType, attempt, ordered.size(), url, "category=network_failure", true);
            throw lastError;
          }
          logAttempt(requestType, attempt, ordered.size(), url, "category=network_failure", false);
        }
      }
      // Every failure on the last candidate rethrows inside the loop, so this line runs only when
      // ordered is empty and lastError is still null.
      throw lastError == null ? new IOException("No API base URL configured") : lastError;
    } catch (IOException e) {
      // This rethrows the IOException without wrapping it, so callers still receive the original
      // exception type.
      throw sneakyThrow(e);
    }
  }

  /**
   * Adds an empty view 1 pixel wide and i dp tall, so the next child sits i dp lower in a vertical
   * layout.
   */
  public static void addDivider(LinearLayout linearLayout, int i) {
    linearLayout.addView(new View(linearLayout.getContext()),
            new LinearLayout.LayoutParams(1, AppUtils.dpToPx(linearLayout.getContext(), i)));
  }

  /**
   * Synchronous GET with a fixed 30 s connect timeout and a caller-chosen read timeout. Bodies of
   * 2xx and of error responses both go through decodeBody, so an encoded error body is decoded and
   * the downgrade check covers errors too; a non-2xx code ends in HttpException carrying the
   * decoded text.
   */
  public static String httpGet(String urlStr, int timeoutMs, HashMap<String, String> headers) throws IOException {
    HttpURLConnection conn = null;
    try {
      URL url = new URL(urlStr);
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      conn.setConnectTimeout(30000);
      conn.setReadTimeout(timeoutMs);
      conn.setInstanceFollowRedirects(true);
      applyHeaders(conn, headers);
      int code = conn.getResponseCode();
      if (code >= 200 && code < 300) {
        String body = readStream(conn.getInputStream());
        return decodeBody(urlStr, conn, body);
      } else {
        String errorBody = "";
        // If the error stream cannot be read, the failure is logged and the body stays empty, so
        // the HttpException with the status code is still thrown.
        try {
          errorBody = readStream(conn.getErrorStream());
        } catch (Exception e) {
          AppUtils.logMessage(4, "SHttpUtil", "getSync error: " + e.getMessage());
        }
        errorBody = decodeBody(urlStr, conn, errorBody);
        throw new HttpException(code, errorBody);
      }
    } finally {
      // disconnect runs on every path, exceptions included.
      if (conn != null) conn.disconnect();
    }
  }

  public static TextView createLabelView(Context context, String str) {
    TextView textView = AppUtils.createTextView(context, str, 14.0f, R.color.text_muted, false);
    textView.setGravity(Gravity.CENTER_VERTICAL);
    textView.setPadding(0, AppUtils.dpToPx(context, 5.0f), 0, 0);
    textView.setLayoutParams(
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 32.0f)));
    return textView;
  }

  /**
   * Maps the Category ordinal to a label: 0 game, 1 drama, 2 news, 3 short, 4 tool, and any higher
   * ordinal web. Reordering the enum constants changes which label each category gets.
   */
  public static int getTypeLabelRes(Category category) {
    int ordinal = category.ordinal();
    if (ordinal != 0) {
      return ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? R.string.category_web : R.string.category_tool
              : R.string.category_short : R.string.category_news : R.string.category_drama;
    }
    return R.string.category_game;
  }

  /**
   * Builds one log line such as 'request=get attempt=2/3 route=host/path' followed by the outcome
   * text; the attempt count is shown from 1. Only the host and path of the URL are logged, so the
   * scheme, query and fragment stay out.
   */
  public static void logAttempt(int i, int i2, int i3, String str, String str2, boolean z) {
    String substring;
    String str3 = "request=";
    // Maps requestType 1, 2 and 3 to GET, POST and POST_JSON, the same numbering
    // requestWithFallback uses.
    String str4 = i != 1 ? i != 2 ? i != 3 ? null : "POST_JSON" : "POST" : "GET";
    StringBuilder append = new StringBuilder(str3).append(str4.toLowerCase(Locale.ROOT)).append(" attempt=").append(i2 + 1).append("/").append(i3).append(" route=");
    try {
      URL url = new URL(str);
      String path = url.getPath();
      substring = url.getHost() + ((path == null || path.isEmpty()) ? "/" : path);
    } catch (Exception e) {
      substring = "<invalid-route>";
    }

    String str5 = append.append(substring).append(" ").append(str2).toString();
    // z marks the final failing attempt, which is logged at level 4 instead of 3.
    if (z) {
      AppUtils.logMessage(4, "APIRequester", str5);
    } else {
      AppUtils.logMessage(3, "APIRequester", str5);
    }
  }

  /**
   * Accepts only Integer or Long; a missing key, a fractional number or a numeric string all end
   * in DATA_CORRUPTED. throwDataCorrupted never returns, so the throw null after it is never
   * reached and only lets the method end without a return value.
   */
  public static final long getLong(String str, JSONObject jSONObject) {
    Object obj = jSONObject.opt(str);
    if (obj instanceof Integer) {
      return ((Integer) obj).longValue();
    }
    if (obj instanceof Long) {
      return ((Long) obj).longValue();
    }

    throwDataCorrupted();
    throw null;
  }

  /**
   * Returns the value only when it is a String; an absent key, JSON null or a number raise
   * DATA_CORRUPTED, while an empty string is accepted.
   */
  public static final String requireString(String str, JSONObject jSONObject) {
    Object obj = jSONObject.opt(str);
    if (!(obj instanceof String)) {
      obj = null;
    }
    if (obj == null) {
      throwDataCorrupted();
      throw null;
    }
    return (String) obj;
  }

  /**
   * A null or empty map leaves the connection unchanged; setRequestProperty replaces an existing
   * value, so a header given here overrides one set earlier, such as httpPost's Content-Type.
   */
  public static void applyHeaders(HttpURLConnection conn, Map<String, String> headers) {
    if (headers == null || headers.isEmpty()) return;
    for (Map.Entry<String, String> header : headers.entrySet()) {
      conn.setRequestProperty(header.getKey(), header.getValue());
    }
  }

  /**
   * SUCCESS counts only with a positive data.feedback_id; a zero or missing id gives
   * PROTOCOL_MISMATCH 'missing feedback_id'. Any other non-empty code becomes the error code, and
   * its message comes from 'message', then 'msg', then the code itself.
   */
  public static FeedbackResult parseFeedbackResponse(String responseBody) {
    if (responseBody == null || responseBody.trim().isEmpty()) {
      return FeedbackResult.error("PROTOCOL_MISMATCH", "empty response");
    }

    try {
      JSONObject root = new JSONObject(responseBody);
      String code = root.optString("code", "");
      if ("SUCCESS".equals(code)) {
        JSONObject data = root.optJSONObject("data");
        long feedbackId = data == null ? -1L : data.optLong("feedback_id", -1L);
        if (feedbackId > 0L) {
          return new FeedbackResult(feedbackId, null, "");
        }
        return FeedbackResult.error("PROTOCOL_MISMATCH", "missing feedback_id");
      }

      if (!code.isEmpty()) {
        String message = root.optString("message", "");
        if (message.isEmpty()) {
          message = root.optString("msg", code);
        }
        return FeedbackResult.error(code, message);
      }

      return FeedbackResult.error("PROTOCOL_MISMATCH", "missing code");
    } catch (Exception e) {
      StringUtils.logWithMessage(e, new StringBuilder("parseResponse error: "), 4, "SFeedback");
      return FeedbackResult.error("PROTOCOL_MISMATCH", "invalid response");
    }
  }

  public static FrameLayout createAppIconView(Context context, SiteEntry siteEntry, Bookmark bookmark, Category category, int i, int i2, boolean z, RequestQueue requestQueue, RequestQueue iconQueue) {
    FrameLayout icon = new FrameLayout(context);
    icon.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(context, i), AppUtils.dpToPx(context, i2)));
    // Corner radius is half the width for a round icon (z), 5 for DRAMA, and a quarter of the
    // width otherwise; width 40 gives 20 when round and 10 when not.
    float f = z ? i / 2.0f : category == Category.DRAMA ? 5.0f : i * 0.25f;
    icon.setBackground(AppUtils.createRoundedBackground(context, R.color.chip_background, f));
    icon.setClipToOutline(true);
    // Only round icons get the 1 dp border in the card colour; the cast depends on
    // createRoundedBackground returning a GradientDrawable.
    if (z) {
      ((GradientDrawable) icon.getBackground()).setStroke(AppUtils.dpToPx(context, 1.0f), context.getColor(R.color.card_background));
    }
    // Fallback text shown beneath the image: DRAMA gets none, a title of one to four digits is
    // kept whole ('42' stays '42'), and any other title is cut to its first code point ('Zebra'
    // gives 'Z'); offsetByCodePoints keeps a surrogate pair together.
    String label = (category == Category.DRAMA) ? "" : AccountItem.fromEntry(siteEntry).getTitle();
    TextView textView = AppUtils.createTextView(
            context,
            label.matches("[0-9]{1,4}") ? label
                    : label.isEmpty() ? ""
                    : label.substring(0, label.offsetByCodePoints(0, 1)),
            (i < 20) ? 9.0f : 12.0f,
            R.color.accent_text,
            true);
    textView.setGravity(Gravity.CENTER);
    icon.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    ImageView img = new ImageView(context);
    img.setScaleType(category == Category.DRAMA ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    // The tag links the image to its text label, so code holding only the ImageView can reach the
    // fallback text.
    img.setTag(textView);
    icon.addView(img, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    if (category == Category.DRAMA) {
      img.setImageResource(R.drawable.ic_home_offline);
      img.setScaleType(ImageView.ScaleType.CENTER);
    }
    // A bookmark favicon is loaded through iconQueue, keyed by the bookmark id; without one,
    // non-DRAMA sites are fetched by site URL through requestQueue, and DRAMA keeps its
    // placeholder.
    String iconUrl = (bookmark != null) ? bookmark.favicon : "";
    if (!iconUrl.isEmpty()) {
      // The scale type is set again because the DRAMA branch above switched it to CENTER for the
      // placeholder.
      img.setScaleType(category == Category.DRAMA ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
      img.setPadding(0, 0, 0, 0);
      iconQueue.enqueue(bookmark.id, new ResponseHandler(5, img));
    } else if (category != Category.DRAMA) {
      requestQueue.enqueue(siteEntry.url, new ResponseHandler(5, img));
    }
    return icon;
  }

  /**
   * Same flow as httpGet, except that the JSON body is sent before the response code is read.
   */
  public static String httpPost(String urlStr, JSONObject jsonBody, int timeoutMs, HashMap<String, String> headers) throws IOException {
    HttpURLConnection conn = null;
    String bodyStr = jsonBody.toString();
    try {
      URL url = new URL(urlStr);
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setConnectTimeout(30000);
      conn.setReadTimeout(timeoutMs);
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      applyHeaders(conn, headers);
      byte[] bytes = bodyStr.getBytes(StandardCharsets.UTF_8);
      // The body is encoded once so that its byte length, not its char count, sets the
      // fixed-length mode; 'é' is one char but two bytes, and writing a different number of bytes
      // than declared fails.
      conn.setFixedLengthStreamingMode(bytes.length);
      // try-with-resources closes the output stream before the response is read.
      try (OutputStream out = conn.getOutputStream()) {
        out.write(bytes);
      }
      int code = conn.getResponseCode();
      if (code >= 200 && code < 300) {
        String body = readStream(conn.getInputStream());
        return decodeBody(urlStr, conn, body);
      } else {
        String errorBody = "";
        try {
          errorBody = readStream(conn.getErrorStream());
        } catch (Exception e) {
          AppUtils.logMessage(4, "SHttpUtil", "postSync error: " + e.getMessage());
        }
        errorBody = decodeBody(urlStr, conn, errorBody);
        throw new HttpException(code, errorBody);
      }
    } finally {
      if (conn != null) conn.disconnect();
    }
  }

  /**
   * Null, empty or blank values leave the key absent instead of storing an empty string; other
   * values are trimmed, so '  v1 ' is stored as 'v1'.
   */
  public static void putTrimmed(JSONObject jsonObject, String key, String value) throws JSONException {
    String trimmed = value == null ? "" : value.trim();
    if (!trimmed.isEmpty()) {
      jsonObject.put(key, trimmed);
    }
  }

  /**
   * Buffers the whole stream, decodes it as UTF-8 and reads one top-level array. Each element
   * needs the five string fields id, url, zh, en and glyph, passed in that order, or getString
   * throws JSONException and no list is returned. The stream is read to its end but not closed
   * here, and the returned list cannot be modified.
   */
  public static List<Credentials> parseBrowserList(InputStream stream) throws IOException, JSONException {
    ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int bytesRead;
    while ((bytesRead = stream.read(buffer)) != -1) {
      responseBuffer.write(buffer, 0, bytesRead);
    }
    JSONObject jsonResponse = new JSONObject(responseBuffer.toString("UTF-8"));
    JSONArray supportArray = jsonResponse.getJSONArray("pelbenor");
    List<Credentials> items = new ArrayList<>();
    for (int i = 0; i < supportArray.length(); i++) {
      JSONObject supportItem = supportArray.getJSONObject(i);
      items.add(new Credentials(
              supportItem.getString("id"),
              supportItem.getString("url"),
              supportItem.getString("zh"),
              supportItem.getString("en"),
              supportItem.getString("glyph")
      ));
    }
    return Collections.unmodifiableList(items);
  }

  /**
   * scene, title and content are trimmed directly, so they must not be null; submitFeedback's
   * required checks ensure that. The other text fields go through putTrimmed and are left out when
   * blank. extra is copied through its string form, so later changes to request.extra do not touch
   * the built object.
   */
  public static JSONObject buildFeedbackJson(FeedbackRequest request) throws JSONException {
    JSONObject object = new JSONObject();
    putTrimmed(object, "spid", JaltaBex.hostSpid);
    putTrimmed(object, "env", JaltaBex.projectEnv);
    object.put("scene", request.scene.trim());
    putTrimmed(object, "sub_scene", request.subScene);
    object.put("title", request.title.trim());
    object.put("content", request.content.trim());
    putTrimmed(object, "user_id", request.userId);
    putTrimmed(object, "device_id", DeviceIdentifiers.getOrCreateDeviceId());
    object.put("platform", "android");
    putTrimmed(object, "app_version", JaltaBex.getAppVersionName());
    putTrimmed(object, "sdk_version", JaltaBex.getSdkVersion());
    putTrimmed(object, "os_version", Build.VERSION.RELEASE);
    putTrimmed(object, "device_model", Build.MODEL);
    JSONObject extra = request.extra;
    if (extra != null && extra.length() > 0) {
      object.put("extra", new JSONObject(extra.toString()));
    }

    return object;
  }

  /**
   * A null stream gives an empty string. readLine strips line terminators and the lines are joined
   * without them, so 'a\nb' comes back as 'ab'. The stream is closed when reading ends.
   */
  public static String readStream(InputStream in) throws IOException {
    if (in == null) return "";
    StringBuilder sb = new StringBuilder();
    try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      String line;
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
    }
    return sb.toString();
  }

  /**
   * Builds one list row: an icon, a column with title and subtitle, and a trailing button. DRAMA
   * icons are 52 tall instead of 40.
   */
  public static LinearLayout createSiteRow(Context context, SiteEntry siteEntry, Bookmark bookmark, Category category, RequestQueue requestQueue, RequestQueue iconQueue, final Runnable accountClickTask, final SiteActionRunnable editAction) {
    LinearLayout container = new LinearLayout(context);
    container.setGravity(Gravity.CENTER_VERTICAL);
    container.setPadding(AppUtils.dpToPx(context, 12.0f), AppUtils.dpToPx(context, 10.0f), AppUtils.dpToPx(context, 4.0f), AppUtils.dpToPx(context, 10.0f));
    container.setMinimumHeight(AppUtils.dpToPx(context, 72.0f));
    container.setBackground(AppUtils.createRoundedBackground(context, R.color.card_background, 0.0f));
    container.addView(createAppIconView(context, siteEntry, bookmark, category, 40, category == Category.DRAMA ? 52 : 40, false, requestQueue, iconQueue));
    LinearLayout textColumn = AppUtils.createVerticalLayout(context);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    textParams.leftMargin = AppUtils.dpToPx(context, 14.0f);
    container.addView(textColumn, textParams);
    // A bookmark's title takes precedence over the entry's own title.
    String title = (bookmark == null) ? AccountItem.fromEntry(siteEntry).getTitle() : bookmark.title;
    TextView titleView = AppUtils.createTextView(context, title, 16.0f, R.color.text_title, true);
    titleView.setSingleLine();
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    textColumn.addView(titleView);
    String typeLabel = context.getString(getTypeLabelRes(category));
    // Subtitle precedence: a tag replaces the folder or URL part, and pinned bookmarks get a
    // prefix; for type 'News' and tag 'daily' a pinned row reads 'Pinned · News · daily'.
    String subtitle = typeLabel + " · ";
    String folder = (bookmark != null) ? bookmark.folder : "";
    subtitle += folder.isEmpty() ? siteEntry.url : folder;
    String tag = (bookmark != null) ? bookmark.tag : "";
    if (!tag.isEmpty()) {
      subtitle = typeLabel + " · " + tag;
    }
    if (bookmark != null && bookmark.pinned) {
      subtitle = context.getString(R.string.site_pinned_label) + " · " + subtitle;
    }
    TextView subtitleView = AppUtils.createTextView(context, subtitle, 12.0f, R.color.text_muted, false);
    subtitleView.setSingleLine();
    subtitleView.setEllipsize(TextUtils.TruncateAt.END);
    textColumn.addView(subtitleView);
    ImageButton moreButton = new ImageButton(context);
    // Without editAction the button shows the link icon instead of the more icon. A tap on the row
    // runs accountClickTask, and the long-press listener is added only when editAction exists.
    moreButton.setImageResource(editAction == null ? R.drawable.ic_site_link : R.drawable.ic_more_sites);
    moreButton.setBackgroundColor(0);
    moreButton.setContentDescription(context.getString(R.string.common_more));
    moreButton.setOnClickListener(new LoginActionClickListener(editAction, 3, accountClickTask));
    container.addView(moreButton, new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 44.0f), AppUtils.dpToPx(context, 44.0f)));
    container.setOnClickListener(new RunnableClickListener(accountClickTask, 0));
    if (editAction != null) {
      container.setOnLongClickListener(new RunnableLongClickListener(editAction));
    }
    return container;
  }

  /**
   * Appends one settings row: an icon only when i is non-zero, a single-line title, an optional
   * value on the right capped at 145 dp, and a chevron with a click handler only when runnable is
   * set.
   */
  public static void addSettingRow(LinearLayout linearLayout, int i, String str, String str2, final Runnable runnable) {
    Context context = linearLayout.getContext();
    int i2 = R.color.text_muted;
    // A divider goes before every row except the first, and it is at least 1 pixel high even where
    // 0.5 dp rounds down to zero.
    if (linearLayout.getChildCount() > 0) {
      View view = new View(context);
      view.setBackgroundColor(context.getColor(R.color.divider));
      linearLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, AppUtils.dpToPx(context, 0.5f))));
    }

    LinearLayout row = new LinearLayout(context);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setPadding(AppUtils.dpToPx(context, 16.0f), 0, AppUtils.dpToPx(context, 14.0f), 0);
    linearLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.setting_row_height)));
    if (i != 0) {
      ImageView iconView = AppUtils.createIconView(context, i, 22);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 22.0f), AppUtils.dpToPx(context, 22.0f));
      lp.rightMargin = AppUtils.dpToPx(context, 16.0f);
      row.addView(iconView, lp);
    }

    TextView primaryText = AppUtils.createTextView(context, str, 16.0f, R.color.text_title, false);
    primaryText.setSingleLine();
    primaryText.setEllipsize(TextUtils.TruncateAt.END);
    row.addView(primaryText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
    if (str2 != null) {
      TextView secondaryText = AppUtils.createTextView(context, str2, 14.0f, i2, false);
      secondaryText.setSingleLine();
      secondaryText.setMaxWidth(AppUtils.dpToPx(context, 145.0f));
      secondaryText.setEllipsize(TextUtils.TruncateAt.END);
      row.addView(secondaryText);
    }

    if (runnable != null) {
      ImageView chevron = AppUtils.createIconView(context, R.drawable.ic_site_link, 18);
      LinearLayout.LayoutParams chevronLp = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 18.0f), AppUtils.dpToPx(context, 18.0f));
      chevronLp.leftMargin = AppUtils.dpToPx(context, 8.0f);
      row.addView(chevron, chevronLp);
      row.setOnClickListener(new RunnableClickListener(runnable, 3));
      row.setFocusable(true);
    }

    // The row is read as a single accessibility item; its description joins title and value, as in
    // 'Language, English', and each child is hidden from accessibility so the text is not read
    // twice.
    String description = str;
    if (str2 != null) {
      description = description + ", " + str2;
    }
    row.setContentDescription(description);
    row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    int i3 = 0;
    while (i3 < row.getChildCount()) {
      row.getChildAt(i3).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      i3++;
    }
  }

  /**
   * clipToOutline makes the children follow the card's rounded corners of radius 14.
   */
  public static LinearLayout createCard(Context context) {
    LinearLayout card = AppUtils.createVerticalLayout(context);
    card.setBackground(AppUtils.createRoundedBackground(context, R.color.card_background, 14.0f));
    card.setClipToOutline(true);
    return card;
  }

  /**
   * Returns null when no handler is given. Otherwise p must be an interface, as Proxy requires,
   * that is visible from SdkUtils's class loader, and every call on the result goes to
   * handler.invoke.
   */
  public static Object createProxy(Class<?> p, InvocationHandler handler) {
    if (handler == null) return null;
    return p.cast(
            Proxy.newProxyInstance(
                    SdkUtils.class.getClassLoader(),
                    new Class<?>[]{p},
                    handler));
  }

  /**
   * Checks run in order and the first failure wins. Limits in code points are 64 for scene and
   * subScene, 200 for title, 5000 for content and 128 for userId; extra is limited to 4096 UTF-8
   * bytes of its JSON text.
   */
  public static void submitFeedback(FeedbackRequest request, MultiHandler handler) {
    String validationError = validateField(request.scene, "scene", 64, true);
    if (validationError == null) {
      validationError = validateField(request.subScene, "subScene", 64, false);
    }
    if (validationError == null) {
      validationError = validateField(request.title, "title", 200, true);
    }
    if (validationError == null) {
      validationError = validateField(request.content, "content", 5000, true);
    }
    if (validationError == null) {
      validationError = validateField(request.userId, "userId", 128, false);
    }
    if (validationError == null) {
      JSONObject extra = request.extra;
      if (extra != null && extra.length() > 0
              && request.extra.toString().getBytes(StandardCharsets.UTF_8).length > 4096) {
        validationError = "extra exceeds 4096 bytes";
      }
    }

    if (validationError != null) {
      String message = validationError;
      // Validation errors are delivered on the main thread and the request is not sent.
      ThreadUtils.runOnMainThread(new TaskRunnable(handler, 2, message));
      return;
    }

    JSONObject body;
    try {
      body = buildFeedbackJson(request);
    } catch (Exception e) {
      AppUtils.logMessage(4, "SFeedback", "submit error: " + e.getMessage());
      // A failure while building the body is logged and also reported on the main thread.
      ThreadUtils.runOnMainThread(new app.applock.TaskRunnable(6, handler));
      return;
    }

    JSONObject feedbackBody = body;
    // Only a valid, fully built body is handed to the background task.
    ThreadUtils.executeAsync(new TaskRunnable(feedbackBody, 3, handler));
  }

  /**
   * Returns null when valid and an error message otherwise. Length counts code points of the
   * trimmed value, so an emoji counts once: '  ab😀 ' has 3 and passes a limit of 3. Null and blank
   * count as empty, which is an error only when required is set.
   */
  public static String validateField(String value, String field, int maxChars, boolean required) {
    String trimmed = value == null ? "" : value.trim();
    if (!trimmed.isEmpty()) {
      int codePoints = trimmed.codePointCount(0, trimmed.length());
      if (codePoints > maxChars) {
        return field + " exceeds " + maxChars + " characters";
      }
    } else if (required) {
      return field.concat(" is required");
    }

    return null;
  }

  /**
   * Always throws; getLong and requireString use it to report a missing or wrongly typed field.
   */
  public static final void throwDataCorrupted() {
    throw new HistoryException(HistoryErrorCode.DATA_CORRUPTED);
  }

  // The view builders under the other names their callers use.
  public static LinearLayout recommendationRow(Context context, SiteEntry siteEntry, Bookmark bookmark, Category category, RequestQueue requestQueue, RequestQueue iconQueue, Runnable accountClickTask, SiteActionRunnable editAction) {
    return createSiteRow(context, siteEntry, bookmark, category, requestQueue, iconQueue, accountClickTask, editAction);
  }

  public static LinearLayout createSection(Context context) {
    return createCard(context);
  }

  public static void addRow(LinearLayout linearLayout, int i, String str, String str2, Runnable runnable) {
    addSettingRow(linearLayout, i, str, str2, runnable);
  }

  public static void addSpacer(LinearLayout linearLayout, int i) {
    addDivider(linearLayout, i);
  }

  public static int categoryLabel(Category category) {
    return getTypeLabelRes(category);
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to the type variable is unchecked and does nothing at runtime, so the original
    // throwable leaves unchanged; the RuntimeException return type only lets callers write 'throw
    // sneakyThrow(e)'.
    throw (T) thrown;
  }
}
