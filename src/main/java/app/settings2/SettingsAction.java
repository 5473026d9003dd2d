package app.settings2;

import account.DialogBuilder;

import collections.CollectionUtils;
import collections.EntryIterator;

import core.BrowserServices;
import app.pelbenor.DialogClickHandler;
import app.pelbenor.PermissionResultHandler;
import app.pelbenor.ThemeChoiceListener;

import di.AppContainer;
import app.di.AppLog;

import dialog.DialogParams;

import download.ui.DownloadListFragment;

import enums.EntryList;

import app.feedback.FeedbackFragment;

import host.ActivityHost;

import locale.AppConfigStore;
import locale.AppLanguage;
import locale.LocaleHelper;

import pages.RestrictedPageFragment;

import app.ui.support.MultiHandler;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One action per settings entry, chosen by actionId. Ids 0 to 11 have their own case. Every other
 * id, including the 12 that SettingsFragment gives its last row, opens the "about" screen.
 */
public final class SettingsAction implements Runnable {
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
         ((NativeMainActivity)(ActivityHost)fragment.P()).showHistory();
         return;
      case 1:
         ((NativeMainActivity)(ActivityHost)fragment.P()).showSites(false);
         return;
      case 2: {
         NativeMainActivity activity = (NativeMainActivity)(ActivityHost)fragment.P();
         // Opens only while the activity is resumed and teen mode is off; otherwise the tap does
         // nothing.
         if (activity.resumed && !activity.appContainer.teenMode.isEnabled()) {
            activity.openPage(new RestrictedPageFragment(), activity.getString(2131886481));
         }
         return;
      }
      case 3: {
         NativeMainActivity activity = (NativeMainActivity)(ActivityHost)fragment.P();
         if (activity.isInteractive()) {
            // selectedTabId and the tab bar are given the same id before showSelectedTab runs, so
            // both point at the same tab.
            activity.selectedTabId = 2131296604;
            activity.tabBar.setSelectedItemId(2131296604);
            activity.showSelectedTab();
         }
         return;
      }
      case 4: {
         NativeMainActivity activity = (NativeMainActivity)(ActivityHost)fragment.P();
         if (activity.isInteractive()) {
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setTitle(2131886332);
            String[] items = new String[]{activity.getString(2131886382), activity.getString(2131886448)};
            // Index 0 is the label the settings row shows for "dark". Any other stored theme value
            // checks the second entry.
            int checkedItem = !activity.appContainer.prefsStore.getTheme().equals("dark") ? 1 : 0;
            ThemeChoiceListener listener = new ThemeChoiceListener(activity, 0);
            DialogParams params = (DialogParams)builder.params;
            params.items = items;
            params.itemListener = listener;
            params.checkedItem = checkedItem;
            params.singleChoice = true;
            builder.setNegativeButton(2131886357);
            builder.show();
         }
         return;
      }
      case 5: {
         NativeMainActivity activity = (NativeMainActivity)(ActivityHost)fragment.P();
         if (activity.isInteractive()) {
            String selected = "system";
            String[] head = new String[]{"system"};
            EntryList entries = AppLanguage.ENTRIES;
            ArrayList<String> tags = new ArrayList<>(CollectionUtils.capacityOf(entries));
            EntryIterator iterator = new EntryIterator(entries);
            while(iterator.hasNext()) {
               tags.add(((AppLanguage)iterator.next()).tag);
            }

            // "system" first, then every supported language tag
            String[] tail = tags.toArray(new String[0]);
            // options holds "system" followed by every tag in ENTRIES order, and labels is filled
            // index for index. The listener gets options, so a tapped label maps back to its tag.
            // With two languages, both arrays have 3 entries.
            int length = tail.length;
            String[] options = Arrays.copyOf(head, 1 + length);
            System.arraycopy(tail, 0, options, 1, length);
            String[] labels = new String[options.length];
            for(int index = 0; index < options.length; ++index) {
               labels[index] = LocaleHelper.displayName(activity, options[index]);
            }

            DialogBuilder builder = new DialogBuilder(activity);
            builder.setTitle(2131886445);
            List<String> optionList = Arrays.asList(options);
            AppConfigStore store = (AppConfigStore)((AppContainer)activity.appContainer.prefsStore.container).store.get();
            // saved language tag, or "system" when missing or invalid
            read: {
               String saved;
               // A stored value of another type raises ClassCastException and counts as missing;
               // either way "system" stays selected. This matches the read in
               // SettingsFragment.bindAccount, so the row and the dialog show the same choice.
               try {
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

            // This is -1, so no row is checked, when the tag is in SUPPORTED_TAGS but not in
            // ENTRIES.
            int checkedItem = optionList.indexOf(selected);
            DialogClickHandler listener = new DialogClickHandler(activity, 0, options);
            DialogParams params = (DialogParams)builder.params;
            params.items = labels;
            params.itemListener = listener;
            params.checkedItem = checkedItem;
            params.singleChoice = true;
            builder.setNegativeButton(2131886357);
            builder.show();
         }
         return;
      }
      case 6:
         ((NativeMainActivity)(ActivityHost)fragment.P()).showScreen("privacy");
         return;
      case 7: {
         NativeMainActivity activity = (NativeMainActivity)(ActivityHost)fragment.P();
         activity.openPage(new DownloadListFragment(), activity.getString(2131886391));
         return;
      }
      case 8: {
         NativeMainActivity activity = (NativeMainActivity)(ActivityHost)fragment.P();
         if (activity.isInteractive()) {
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setTitle(2131886362);
            builder.setMessage(2131886363);
            builder.setNegativeButton(2131886357);
            // Opening the dialog changes nothing; only the positive button runs
            // ThemeChoiceListener in mode 1.
            builder.setPositiveButton(2131886362, new ThemeChoiceListener(activity, 1));
            builder.show();
         }
         return;
      }
      case 9: {
         NativeMainActivity activity = (NativeMainActivity)(ActivityHost)fragment.P();
         activity.openPage(new FeedbackFragment(), activity.getString(2131886411));
         return;
      }
      case 10: {
         NativeMainActivity activity = (NativeMainActivity)(ActivityHost)fragment.P();
         // Runs only while resumed, and the result goes to PermissionResultHandler in mode 3.
         if (activity.resumed) {
            BrowserServices services = activity.appContainer;
            MultiHandler clockStore = services.clockStore;
            clockStore.normalizeUrlAsync("https://policy.example/privacy/", false, new PermissionResultHandler(activity, 3));
         }
         return;
      }
      case 11:
         ((NativeMainActivity)(ActivityHost)fragment.P()).showScreen("teen");
         return;
      default:
         ((NativeMainActivity)(ActivityHost)fragment.P()).showScreen("about");
      }

   }
}
