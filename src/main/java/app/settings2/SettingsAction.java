/*
 * Runs one settings-page action chosen by an integer id; it is the click target for every
 * quick-bar item and setting row that SettingsFragment.bindAccount builds. Each branch casts the
 * fragment's activity to NativeMainActivity and then either navigates (history, sites, saved
 * sites, the discover tab, downloads, feedback, named screens) or opens a single-choice or confirm
 * dialog. Several branches first check that the activity is interactive or resumed, so a late
 * click does nothing. The theme and language dialogs preselect the current value, and the language
 * list starts with "system" followed by the tags of AppLanguage.ENTRIES.
 */
package app.settings2;

import androidx.appcompat.app.AlertDialog;

import app.pelbenor.AppComponents;
import app.pelbenor.DialogClickHandler;
import app.pelbenor.PermissionResultHandler;
import app.pelbenor.ThemeChoiceListener;

import app.di.AppLog;

import download.ui.DownloadListFragment;

import app.feedback.FeedbackFragment;

import config.AppConfigStore;

import locale.AppLanguage;
import locale.LocaleHelper;

import app.sites.SavedSitesFragment;

import app.ui.support.MultiHandler;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SettingsAction implements Runnable {
   /**
    * Ids 0–3 come from the quick bar and 4–12 from setting rows in bindAccount; any id outside
    * 0–11 falls through to the about screen.
    */
   public final int actionId;
   public final SettingsFragment owner;

   public SettingsAction(SettingsFragment fragment, int id) {
      this.actionId = id;
      this.owner = fragment;
   }

   @Override
   public final void run() {
      SettingsFragment fragment = this.owner;
      switch(this.actionId) {
      case 0:
         ((NativeMainActivity)fragment.requireActivity()).showHistory();
         return;
      case 1:
         ((NativeMainActivity)fragment.requireActivity()).showSites(false);
         return;
      case 2: {
         NativeMainActivity activity = (NativeMainActivity)fragment.requireActivity();
         // Saved sites open only while the activity is resumed and teen mode is not active.
         if (activity.resumed && !activity.appContainer.teenMode.isActive()) {
            activity.showPage(new SavedSitesFragment(), activity.getString(R.string.saved_sites));
         }
         return;
      }
      case 3: {
         NativeMainActivity activity = (NativeMainActivity)fragment.requireActivity();
         if (activity.isInteractive()) {
            // Records discover as the selected tab and syncs the bottom bar before showing it.
            activity.selectedTabId = R.id.tab_discover;
            activity.tabBar.setSelectedItemId(R.id.tab_discover);
            activity.showSelectedTab();
         }
         return;
      }
      case 4: {
         NativeMainActivity activity = (NativeMainActivity)fragment.requireActivity();
         if (activity.isInteractive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.theme_title);
            String[] items = new String[]{activity.getString(R.string.theme_dark), activity.getString(R.string.theme_light)};
            // Index 0 for a stored "dark" theme and 1 for anything else, matching the order of
            // items.
            int checkedItem = !activity.appContainer.prefsStore.getTheme().equals("dark") ? 1 : 0;
            ThemeChoiceListener listener = new ThemeChoiceListener(activity, 0);
            builder.setSingleChoiceItems(items, checkedItem, listener);
            builder.setNegativeButton(R.string.common_cancel_button, null);
            builder.show();
         }
         return;
      }
      case 5: {
         NativeMainActivity activity = (NativeMainActivity)fragment.requireActivity();
         if (activity.isInteractive()) {
            String selected = "system";
            String[] head = new String[]{"system"};
            List entries = AppLanguage.ENTRIES;
            // The capacity hint is the list size, or 10 if the size is not known.
            ArrayList<String> tags = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
            Iterator iterator = entries.iterator();
            while(iterator.hasNext()) {
               tags.add(((AppLanguage)iterator.next()).tag);
            }

            // "system" first, then every supported language tag
            String[] tail = tags.toArray(new String[0]);
            int length = tail.length;
            // With two entries, options becomes ["system", tag1, tag2] with length 3, and labels
            // holds their display names at the same indices.
            String[] options = Arrays.copyOf(head, 1 + length);
            System.arraycopy(tail, 0, options, 1, length);
            String[] labels = new String[options.length];
            for(int index = 0; index < options.length; ++index) {
               labels[index] = LocaleHelper.displayName(activity, options[index]);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.language_title);
            List<String> optionList = Arrays.asList(options);
            AppConfigStore store = (AppConfigStore) activity.appContainer.prefsStore.diContainer.appConfigStoreLazy.getValue();
            // saved language tag, or "system" when missing or invalid
            read: {
               String saved;
               try {
                  // A value stored under another type throws ClassCastException; both that and a
                  // tag outside SUPPORTED_TAGS leave selected as "system" after logging a warning.
                  saved = store.preferences.getString("languagePref", null);
                  if (saved == null) {
                     break read;
                  }
               } catch (ClassCastException e) {
                  AppLog.warn("locale", "mirror.read", "INVALID_TYPE");
                  break read;
               }

               if (LocaleHelper.SUPPORTED_TAGS.contains(saved)) {
                  selected = saved;
               } else {
                  AppLog.warn("locale", "mirror.read", "INVALID_VALUE");
               }
            }

            // indexOf gives -1 when selected is not among options, so no row is pre-checked.
            int checkedItem = optionList.indexOf(selected);
            // The handler gets the tag array, not the labels, so a clicked index maps back to a
            // language tag.
            DialogClickHandler listener = new DialogClickHandler(activity, 0, options);
            builder.setSingleChoiceItems(labels, checkedItem, listener);
            builder.setNegativeButton(R.string.common_cancel_button, null);
            builder.show();
         }
         return;
      }
      case 6:
         ((NativeMainActivity)fragment.requireActivity()).showScreen("privacy");
         return;
      case 7: {
         NativeMainActivity activity = (NativeMainActivity)fragment.requireActivity();
         activity.showPage(new DownloadListFragment(), activity.getString(R.string.downloads));
         return;
      }
      case 8: {
         NativeMainActivity activity = (NativeMainActivity)fragment.requireActivity();
         if (activity.isInteractive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.clear_cache_title);
            builder.setMessage(R.string.clear_cache_message);
            builder.setNegativeButton(R.string.common_cancel_button, null);
            // The confirm button reuses ThemeChoiceListener with mode 1; the dialog itself only
            // asks.
            builder.setPositiveButton(R.string.clear_cache_title, new ThemeChoiceListener(activity, 1));
            builder.show();
         }
         return;
      }
      case 9: {
         NativeMainActivity activity = (NativeMainActivity)fragment.requireActivity();
         activity.showPage(new FeedbackFragment(), activity.getString(R.string.feedback));
         return;
      }
      case 10: {
         NativeMainActivity activity = (NativeMainActivity)fragment.requireActivity();
         // Runs only while resumed; the result goes to a PermissionResultHandler bound to the
         // activity.
         if (activity.resumed) {
            AppComponents services = activity.appContainer;
            MultiHandler clockStore = services.clockStore;
            clockStore.normalizeUrlAsync("https://policy.example/privacy/", false, new PermissionResultHandler(activity, 3));
         }
         return;
      }
      case 11:
         ((NativeMainActivity)fragment.requireActivity()).showScreen("teen");
         return;
      // Reached by id 12 from the about row.
      default:
         ((NativeMainActivity)fragment.requireActivity()).showScreen("about");
      }

   }
}
