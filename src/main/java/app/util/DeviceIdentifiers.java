/*
 * Supplies a per-install device id and install time, each loaded once from the launch preferences
 * and then held in a static field so later calls skip storage. The device id path accepts a stored
 * value when it is marked as host-supplied and non-blank, or otherwise when it is a 16-hex-digit
 * id or a canonical UUID. When the stored id is absent or fails those checks, a fresh random UUID
 * replaces it and is written back. The install time is likewise read from storage, or set to the
 * current time on first use and saved.
 */
package app.util;

import app.pelbenor.MultiTypeAdapter;

import prefs2.LaunchPrefs;

import validation.AppUtils;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public abstract class DeviceIdentifiers {
   public static final TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
   /**
    * Empty means not loaded yet, which sends the next call to preferences; volatile so a value set
    * on one thread is visible to others.
    */
   public static volatile String cachedDeviceId = "";
   /**
    * Checked against the lower-cased id, so upper-case spellings of a listed value are rejected as
    * well.
    */
   public static final HashSet invalidDeviceIds;
   public static final Pattern uuidPattern;
   public static String installId = "";
   public static long cachedInstallTime = 0L;


   static {
      invalidDeviceIds = new HashSet(Arrays.asList(new String[]{"9774d56d682e549c"}));
      uuidPattern = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
   }

   /**
    * Returns the cached id when set. Otherwise it loads and validates the stored one. On failure
    * it logs the stored length and host flag, then creates, caches and stores a random UUID.
    */
   public static String getOrCreateDeviceId() {
      if(!cachedDeviceId.isEmpty()) {
         return cachedDeviceId;
      } else {
         MultiTypeAdapter prefs = LaunchPrefs.launchPrefs;
         String storedId = ((SharedPreferences)prefs.target).getString("__local_device_id", (String)null);
         // A missing key is treated like an empty string, which skips validation and goes straight
         // to generating a new id.
         if(storedId == null) {
            storedId = "";
         }

         if(!storedId.isEmpty()) {
            // Only the exact string "1" marks the id as host-supplied; such ids need only be
            // non-blank, with no format check.
            boolean fromHost = "1".equals(((SharedPreferences)prefs.target).getString("__local_device_id_from_host", (String)null));
            boolean valid;
            if(fromHost) {
               if(!storedId.trim().isEmpty()) {
                  valid = true;
               } else {
                  valid = false;
               }
            } else {
               boolean invalid;
               if(!storedId.trim().isEmpty()) {
                  String trimmed = storedId.trim();
                  // A usable hardware-style id is 16 hex characters, not a known bogus value and not one repeated character
                  boolean hardwareStyle = false;
                  // Example: "0123456789abcdef" passes, while "aaaaaaaaaaaaaaaa" fails because
                  // every character is the same; any length other than 16 skips straight to the
                  // UUID check.
                  if(trimmed.length() == 16 && !invalidDeviceIds.contains(trimmed.toLowerCase())) {
                     boolean allHex = true;
                     boolean allSame = true;
                     char first = trimmed.charAt(0);

                     for(int index = 0; index < trimmed.length(); ++index) {
                        char current = trimmed.charAt(index);
                        // The ranges 48-57, 97-102 and 65-70 are '0'-'9', 'a'-'f' and 'A'-'F'; the
                        // first other character ends the scan.
                        if((current < 48 || current > 57) && (current < 97 || current > 102) && (current < 65 || current > 70)) {
                           allHex = false;
                           break;
                        }

                        if(current != first) {
                           allSame = false;
                        }
                     }

                     hardwareStyle = allHex && !allSame;
                  }

                  invalid = false;
                  // An id that is not hardware-style can still pass as an 8-4-4-4-12 hex UUID, the
                  // same shape this method generates.
                  if(!hardwareStyle && !uuidPattern.matcher(storedId.trim()).matches()) {
                     invalid = true;
                  }
               } else {
                  invalid = true;
               }

               valid = !invalid;
            }

            if(valid) {
               // The untrimmed stored value is what gets cached and returned, even though the
               // checks ran on its trimmed form.
               cachedDeviceId = storedId;
               return cachedDeviceId;
            }

            StringBuilder message = new StringBuilder("getOrCreateDeviceId error: cached deviceId degenerate (len=");
            message.append(storedId.length());
            message.append(", fromHost=");
            message.append(fromHost);
            message.append("), regenerating");
            AppUtils.log(4, "SDevice", message.toString());
         }

         int counter = IdGenerator.initialCounter;
         cachedDeviceId = UUID.randomUUID().toString();
         String newId = cachedDeviceId;
         prefs = LaunchPrefs.launchPrefs;
         prefs.putString("__local_device_id", newId);
         // An empty host flag marks the new id as locally generated, so the next load applies the
         // strict format checks to it.
         prefs.putString("__local_device_id_from_host", "");
         return cachedDeviceId;
      }
   }

   /**
    * Stored values of zero or below count as absent, so the first call records the current epoch
    * milliseconds as the install time.
    */
   public static long getOrCreateInstallTime() {
      if(cachedInstallTime > 0L) {
         return cachedInstallTime;
      } else {
         MultiTypeAdapter prefs = LaunchPrefs.launchPrefs;
         long installTime = ((SharedPreferences)prefs.target).getLong("__local_install_time", 0L);
         if(installTime > 0L) {
            cachedInstallTime = installTime;
            return installTime;
         } else {
            installTime = System.currentTimeMillis();
            cachedInstallTime = installTime;
            SharedPreferences.Editor editor = ((SharedPreferences)prefs.target).edit();
            editor.putLong("__local_install_time", installTime);
            // apply() writes asynchronously, but the cached field already holds the value, so this
            // process sees it at once.
            editor.apply();
            installTime = cachedInstallTime;
            return installTime;
         }
      }
   }
}
