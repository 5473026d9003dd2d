/*
 * Builds the settings page and rebuilds it each time account state is bound. onCreateView wraps a
 * vertical container in a ScrollView. onResume calls refresh, which on the first call subscribes
 * to the API client and keeps the returned handle in loadTask, and on later calls rebinds the
 * client's current state directly. bindAccount clears the container and lays out the account
 * header, a four-item quick bar and two cards of setting rows, each wired to a SettingsAction id.
 * It increments bindCount and passes the new value to an AvatarLoader queued on the shared
 * executor, and onDestroyView cancels the subscription and drops the container.
 */
package app.settings2;

import app.data.Challenge;
import app.data.ContactInfo;

import app.pelbenor.BrowserThreadFactory;
import app.pelbenor.ViewClickDispatcher;

import app.auth.CancelAction;
import app.auth.AppContainer;
import app.auth.ResponseHandler;

import app.di.AppLog;


import sdk.helper.SdkUtils;

import config.AppConfigStore;

import locale.LocaleHelper;

import app.startpage.RunnableClickListener;

import validation.AppUtils;


import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SettingsFragment extends Fragment {
   /**
    * One background thread shared by all instances, so avatar fetches run one after another in
    * submission order.
    */
   public static final ExecutorService executor;
   /**
    * Null while no view exists; refresh and bindAccount do nothing then.
    */
   public LinearLayout container;
   /**
    * Subscription handle from the API client; null means refresh must subscribe instead of
    * rebinding.
    */
   public CancelAction loadTask;
   /**
    * Bind version that AvatarLoader reads on the UI thread; only equality is compared, so wrapping
    * past Integer.MAX_VALUE still works.
    */
   public int bindCount;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      Context context = this.requireContext();
      ScrollView view = new ScrollView(context);
      this.container = AppUtils.verticalLayout(context);
      int padding = this.getResources().getDimensionPixelSize(R.dimen.page_padding);
      // Horizontal padding comes from the page_padding dimension, with 14dp on top and 28dp at the
      // bottom.
      this.container.setPadding(padding, this.dp(14.0F), padding, this.dp(28.0F));
      view.addView(this.container);
      return view;
   }

   @Override
   public final void onDestroyView() {
      CancelAction task = this.loadTask;
      if (task != null) {
         // Cancelled and set to null before the container, so the next resume with a new view
         // subscribes again.
         task.cancel();
      }

      this.loadTask = null;
      this.container = null;
      super.onDestroyView();
   }

   @Override
   public final void onResume() {
      super.onResume();
      this.refresh();
   }

   static {
      executor = Executors.newSingleThreadExecutor(new BrowserThreadFactory(2));
   }

   /**
    * Needs the fragment attached, because requireContext throws otherwise.
    */
   public final int dp(float value) {
      return AppUtils.dpToPx(this.requireContext(), value);
   }

   public final void refresh() {
      if (this.container != null) {
         // When the activity is not interactive, refresh neither subscribes nor rebinds.
         if (!((NativeMainActivity)this.requireActivity()).isInteractive()) {
            return;
         }

         if (this.loadTask == null) {
            this.loadTask = ((NativeMainActivity)this.requireActivity()).appContainer.getApiClient().subscribe(new ResponseHandler(4, this));
         } else {
            this.bindAccount(((NativeMainActivity)this.requireActivity()).appContainer.getApiClient().state);
         }
      }

   }

   public final void bindAccount(Challenge state) {
      ViewGroup root = this.container;
      if (root != null) {
         // Incremented first so loaders from earlier binds see a mismatch and drop their bitmap.
         int version = this.bindCount + 1;
         this.bindCount = version;
         // Rebuilds everything from scratch; each bind replaces all rows and listeners.
         root.removeAllViews();
         Context context = this.requireContext();
         AppContainer prefs = ((NativeMainActivity)this.requireActivity()).appContainer.prefsStore;
         LinearLayout header = new LinearLayout(context);
         header.setGravity(Gravity.CENTER_VERTICAL);
         this.container.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dp(64.0F)));
         FrameLayout avatarFrame = new FrameLayout(context);
         avatarFrame.setBackground(AppUtils.roundedBackground(context, R.color.chip_background, 24.0F));
         avatarFrame.setClipToOutline(true);
         avatarFrame.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
         header.addView(avatarFrame, new LinearLayout.LayoutParams(this.dp(48.0F), this.dp(48.0F)));
         ImageView placeholder = AppUtils.icon(context, R.drawable.ic_avatar, 26);
         avatarFrame.addView(placeholder, new FrameLayout.LayoutParams(this.dp(26.0F), this.dp(26.0F), Gravity.CENTER));
         ImageView avatar = new ImageView(context);
         avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
         avatar.setVisibility(View.GONE);
         // Inserted at index 0, so it is drawn beneath the placeholder and stays GONE until a
         // bitmap arrives.
         avatarFrame.addView(avatar, 0, new FrameLayout.LayoutParams(this.dp(48.0F), this.dp(48.0F)));
         ContactInfo info = state.info;
         String name;
         // No contact info means signed out, and the title invites the user to sign in.
         if (info == null) {
            name = this.getString(R.string.account_sign_in);
         } else {
            String address = info.address;
            // for e-mail accounts show the part before '@'
            if ("email".equals(info.type)) {
               int at = address.indexOf(64);
               // at > 0 requires text before '@': for "user1@host" the title is "user1", while an
               // address that starts with '@', has no '@', or has only spaces before it falls back
               // to maskedAddress().
               if (at > 0) {
                  name = address.substring(0, at).trim();
                  if (name.isEmpty()) {
                     name = info.maskedAddress();
                  }
               } else {
                  name = info.maskedAddress();
               }
            } else {
               name = info.maskedAddress();
            }
         }

         // Only signed-in accounts with a non-empty extra field start a fetch; otherwise the
         // placeholder icon stays.
         if (info != null && !info.extra.isEmpty()) {
            app.shape.AppUtils eventBus = ((NativeMainActivity)this.requireActivity()).appContainer.eventBus;
            AvatarLoader loader = new AvatarLoader(this, info.extra, eventBus, avatar, version, placeholder);
            executor.execute(loader);
         }

         ViewGroup texts = AppUtils.verticalLayout(context);
         LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
         textParams.leftMargin = this.dp(14.0F);
         header.addView(texts, textParams);
         TextView title = AppUtils.text(context, name, 20.0F, R.color.text_title, true);
         title.setSingleLine();
         title.setEllipsize(TextUtils.TruncateAt.END);
         texts.addView(title);
         if (info != null) {
            TextView subtitle = AppUtils.text(context, this.getString(R.string.account_view) + "  \u203a", 13.0F, R.color.text_muted, false);
            subtitle.setPadding(0, this.dp(5.0F), 0, 0);
            texts.addView(subtitle);
         } else {
            // When signed out, a link icon is appended after the text column in place of the
            // subtitle.
            header.addView(AppUtils.icon(context, R.drawable.ic_site_link, 20));
         }

         header.setOnClickListener(new ViewClickDispatcher(8, this));
         // The header is clickable only when the state is not verified.
         header.setEnabled(!state.verified);
         if (info != null) {
            // When signed in, the accessibility label gets the view-account text appended, for
            // example "user1, " followed by that string.
            name = name + ", " + this.getString(R.string.account_view);
         }

         header.setContentDescription(name);
         SdkUtils.addDivider(this.container, 12);
         LinearLayout quickBar = new LinearLayout(context);
         quickBar.setBaselineAligned(false);
         quickBar.setBackground(AppUtils.roundedBackground(context, R.color.card_background, 14.0F));
         this.container.addView(quickBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dp(96.0F)));
         // Row 0 holds label ids and row 1 icon ids; index i of both pairs with actions[i], which
         // are SettingsAction ids 0 to 3.
         int[][] ids = new int[][]{{R.string.history, R.string.quick_sites, R.string.saved_sites, R.string.quick_discover}, {R.drawable.ic_history, R.drawable.ic_my_sites, R.drawable.ic_saved_sites, R.drawable.ic_discover}};
         Runnable[] actions = new Runnable[]{new SettingsAction(this, 0), new SettingsAction(this, 1), new SettingsAction(this, 2), new SettingsAction(this, 3)};

         for(int index = 0; index < 4; ++index) {
            Runnable action = actions[index];
            LinearLayout item = AppUtils.verticalLayout(context);
            item.setGravity(Gravity.CENTER);
            // Equal weights split the 96dp bar into four equal columns.
            quickBar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
            item.addView(AppUtils.icon(context, ids[1][index], 22));
            SdkUtils.addDivider(item, 8);
            TextView label = AppUtils.text(context, this.getString(ids[0][index]), 13.0F, R.color.text_title, false);
            label.setGravity(Gravity.CENTER);
            // Two fixed lines keep all four labels the same height, and longer text is cut with an
            // ellipsis.
            label.setLines(2);
            label.setEllipsize(TextUtils.TruncateAt.END);
            item.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setOnClickListener(new RunnableClickListener(action, 1));
            item.setContentDescription(this.getString(ids[0][index]));
         }

         SdkUtils.addDivider(this.container, 24);
         this.container.addView(SdkUtils.createLabelView(context, this.getString(R.string.settings_general)));
         LinearLayout generalCard = SdkUtils.createCard(context);
         this.container.addView(generalCard);
         // The subtitle shows dark when the stored theme equals "dark" and light for any other
         // value.
         SdkUtils.addSettingRow(generalCard, R.drawable.ic_theme, this.getString(R.string.theme_title), this.getString(prefs.getTheme().equals("dark") ? R.string.theme_dark : R.string.theme_light), new SettingsAction(this, 4));
         Context appContext = this.requireContext();
         AppConfigStore store = (AppConfigStore) prefs.diContainer.appConfigStoreLazy.getValue();
         // Same read and fallback as the language dialog in SettingsAction, so the row's value and
         // the dialog's pre-check agree.
         String language = "system";
         // saved language tag, or "system" when missing or invalid
         read: {
            String saved;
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
               language = saved;
            } else {
               AppLog.warn("locale", "mirror.read", "INVALID_VALUE");
            }
         }

         String languageName = LocaleHelper.displayName(appContext, language);
         SdkUtils.addSettingRow(generalCard, R.drawable.ic_language, this.getString(R.string.language_title), languageName, new SettingsAction(this, 5));
         SdkUtils.addSettingRow(generalCard, R.drawable.ic_privacy, this.getString(R.string.settings_privacy), null, new SettingsAction(this, 6));
         SdkUtils.addDivider(this.container, 24);
         this.container.addView(SdkUtils.createLabelView(context, this.getString(R.string.settings_other)));
         LinearLayout otherCard = SdkUtils.createCard(context);
         this.container.addView(otherCard);
         SdkUtils.addSettingRow(otherCard, R.drawable.ic_downloads, this.getString(R.string.downloads), null, new SettingsAction(this, 7));
         SdkUtils.addSettingRow(otherCard, R.drawable.ic_clear_cache, this.getString(R.string.clear_cache_title), null, new SettingsAction(this, 8));
         SdkUtils.addSettingRow(otherCard, R.drawable.ic_feedback, this.getString(R.string.feedback), null, new SettingsAction(this, 9));
         SdkUtils.addSettingRow(otherCard, R.drawable.ic_policy, this.getString(R.string.me_privacy_policy), null, new SettingsAction(this, 10));
         SdkUtils.addSettingRow(otherCard, R.drawable.ic_privacy, this.getString(R.string.teen_title), null, new SettingsAction(this, 11));
         // Tags whatever is currently the last child of otherCard, so this must stay right after
         // the teen row is added and before the about row.
         otherCard.getChildAt(otherCard.getChildCount() - 1).setTag("teen.entry");
         // The product name is read through LocaleHelper.wrap on the prefs context, not this
         // fragment's resources; the row maps to id 12, the about screen.
         SdkUtils.addSettingRow(otherCard, R.drawable.ic_about, this.getString(R.string.about_prefix) + " " + LocaleHelper.wrap(prefs.context).getString(R.string.app_product_name), null, new SettingsAction(this, 12));
      }
   }
}
