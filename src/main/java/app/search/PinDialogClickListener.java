/*
 * Handles three kinds of click, chosen by type, with flag choosing the variant. Type 0 handles the
 * home trailing tile and opens either the sites list or an add-site page. Type 1 submits the
 * search text with a website or web scope. Any other type handles the PIN dialog, which either
 * saves a new PIN or checks one against the saved JSON record. The record is reached through the
 * StorageHelper behind appContainer.teenMode, with that object's lock held. The resulting code
 * then either closes the dialog and returns to the home tab, or shows an error on the PIN field.
 */
package app.search;

import app.pelbenor.MultiTypeAdapter;
import app.browser.ui.LinksFragment;
import app.storage.StorageHelper;
import app.teen.PinDialogFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import org.json.JSONObject;

public final class PinDialogClickListener implements android.view.View.OnClickListener {
   public final int type;
   /**
    * Cast by type to TodayFragment for 0, SearchFragment for 1 and PinDialogFragment otherwise; a
    * mismatched pairing throws ClassCastException.
    */
   public final Fragment desc;
   public final boolean flag;

   public PinDialogClickListener(Fragment desc, boolean flag, int type) {
      this.type = type;
      this.desc = desc;
      this.flag = flag;
   }

   @Override
   public final void onClick(View view) {
      switch(this.type) {
      case 0: {
         TodayFragment today = (TodayFragment)this.desc;
         if(this.flag) {
            ((NativeMainActivity)today.requireActivity()).showSites(false);
            return;
         }

         NativeMainActivity activity = (NativeMainActivity)today.requireActivity();
         Fragment page = new LinksFragment();
         Bundle bundle = new Bundle();
         bundle.putBoolean("today", false);
         page.setArguments(bundle);
         // Puts startAdd into the same bundle after setArguments, so the page receives both
         // today=false and startAdd=true.
         page.requireArguments().putBoolean("startAdd", true);
         activity.showPage(page, activity.getString(R.string.quick_sites));
         return;
      }
      case 1: {
         SearchFragment search = (SearchFragment)this.desc;
         // flag true searches within the site ("website"); false searches the open web ("web").
         String scope = this.flag ? "website" : "web";
         NativeMainActivity host = (NativeMainActivity)search.requireActivity();
         String input = search.searchInput.getText().toString();
         host.submitInput(input, scope);
         return;
      }
      default: {
         PinDialogFragment dialog = (PinDialogFragment)this.desc;
         boolean verify = this.flag;
         NativeMainActivity host = (NativeMainActivity)dialog.requireActivity();
         // Result codes: 1 success, 2 invalid format, 3 confirmation mismatch,
         // 4 wrong PIN, 5 locked out, 6 storage error
         int result;
         if(!verify) {
            // Store a new six-digit PIN unless one is already saved
            MultiTypeAdapter store = host.appContainer.teenMode;
            String pin = dialog.pinField.getText().toString();
            String confirm = dialog.confirmField.getText().toString();
            // Holding the store's lock keeps the read-then-write of the record from interleaving
            // with other code that locks the same object.
            synchronized(store) {
               if(pin == null || !pin.matches("[0-9]{6}")) {
                  result = 2;
               } else if(!pin.equals(confirm)) {
                  result = 3;
               } else {
                  // Starts at 6, so an exception, or a record that is already saved, ends as the
                  // storage error.
                  result = 6;
                  try {
                     if(((StorageHelper)store.target).readEncryptedSession() == null) {
                        ((StorageHelper)store.target).writeEncryptedSession(new JSONObject().put("version", 1).put("pin", pin)
                              .put("failures", 0).put("lockedUntil", 0).toString());
                        result = 1;
                     }
                  } catch(Exception e) {
                  }
               }
            }
         } else {
            // Verify the entered PIN; five failures lock input for 30 seconds
            MultiTypeAdapter store = host.appContainer.teenMode;
            String pin = dialog.pinField.getText().toString();
            synchronized(store) {
               try {
                  String saved = ((StorageHelper)store.target).readEncryptedSession();
                  if(saved == null) {
                     // With no saved record, verification passes.
                     result = 1;
                  } else {
                     JSONObject object = new JSONObject(saved);
                     String stored = object.getString("pin");
                     int failures = object.getInt("failures");
                     long lockedUntil = object.getLong("lockedUntil");
                     // A record with any field outside its allowed range gives 6 and is not
                     // compared. failures must stay within 0..4 because the fifth miss resets it.
                     if(object.getInt("version") != 1 || !stored.matches("[0-9]{6}") || failures < 0 || failures > 4
                           || lockedUntil < 0L) {
                        result = 6;
                     } else if(System.currentTimeMillis() < lockedUntil) {
                        result = 5;
                     } else if(stored.equals(pin)) {
                        ((StorageHelper)store.target).clearSession();
                        result = 1;
                     } else {
                        // For example, failures 4 plus a wrong PIN gives attempts 5: the count
                        // resets to 0, lockedUntil becomes now + 30000 ms, and the result is 5.
                        // failures 2 stores 3 and gives 4.
                        int attempts = failures + 1;
                        boolean locked = attempts >= 5;
                        object.put("failures", locked ? 0 : attempts)
                              .put("lockedUntil", locked ? System.currentTimeMillis() + 30000L : 0L);
                        ((StorageHelper)store.target).writeEncryptedSession(object.toString());
                        result = locked ? 5 : 4;
                     }
                  }
               } catch(Exception e) {
                  // Any JSON or storage exception, including a missing key, reports 6.
                  result = 6;
               }
            }
         }

         // On success both fields are emptied, the dialog closes, pendingScan is dropped and the
         // home tab is selected and shown.
         if(result == 1) {
            dialog.pinField.setText("");
            TextView confirmField = dialog.confirmField;
            // confirmField may be null, so it is cleared only when present.
            if(confirmField != null) {
               confirmField.setText("");
            }

            dialog.dismiss();
            NativeMainActivity activity = host;
            activity.pendingScan = null;
            activity.selectedTabId = R.id.tab_home;
            activity.tabBar.setSelectedItemId(R.id.tab_home);
            activity.showSelectedTab();
         } else {
            // Codes 2 to 5 map to their own messages. 6, and any other value, falls to the common
            // error.
            int message = result == 2 ? R.string.teen_pin_invalid
                  : result == 3 ? R.string.teen_pin_mismatch : result == 4 ? R.string.teen_pin_wrong : result == 5 ? R.string.teen_pin_locked : R.string.common_error;
            dialog.pinField.setText("");
            TextView confirmField = dialog.confirmField;
            if(confirmField != null) {
               confirmField.setText("");
            }

            // Shows the message as the PIN field's error after the input has been cleared.
            dialog.pinField.setError(dialog.getString(message));
         }
         return;
      }
      }
   }
}
