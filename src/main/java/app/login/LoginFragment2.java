/*
 * Builds a login screen entirely in code and keeps its input in a LoginViewModel, so the input
 * outlives the views. The screen has an identifier field whose hint and keyboard follow the auth
 * channel, a six-digit code field with a send button, a continue button, a terms toggle with
 * linked names, an error label and a provider section. onCreateView fills the fields from the
 * current uiState, and saveState copies them back and publishes. Clicks go to LoginClickListener
 * instances told apart by an index, both fields share one text watcher, and uiState is observed
 * for the view's lifetime. Lifecycle order matters: onPause saves before onDestroyView clears the
 * fields, and onResume triggers handlePendingAi at most once per fragment instance.
 */
package app.login;

import app.pelbenor.AppComponents;
import app.pelbenor.MultiCallback;
import app.pelbenor.SecondaryModelFactory;

import sdk.helper.SdkUtils;

import validation.AppUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.ArrayList;

public final class LoginFragment2 extends Fragment {

    public LoginViewModel viewModel;

    public EditText phoneInput, codeInput;
    public TextView errorText, sendCodeButton, continueButton;
    public android.widget.FrameLayout agreeCheckbox;
    public ImageView checkIcon;
    public LinearLayout providerList;
    /**
     * agreed starts true but is replaced by state.enabled at the end of onCreateView. navigated
     * guards the one-time handlePendingAi call in onResume.
     */
    public boolean agreed = true, navigated;
    public String pendingCode = "";
    public String lastToast = "";

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskDispatcher saveTask = new TaskDispatcher(0, this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = requireContext();
        // The host activity must be a NativeMainActivity, or this cast throws ClassCastException;
        // its appContainer feeds the view model factory.
        AppComponents container2 = ((NativeMainActivity) requireActivity()).appContainer;
        SecondaryModelFactory factory = new SecondaryModelFactory(container2, 1);
        // The provider is scoped to this fragment, so a recreated view gets the same
        // LoginViewModel and the values saved into it.
        viewModel = new ViewModelProvider(this, factory).get(LoginViewModel.class);

        ScrollView scroll = new ScrollView(ctx);
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(ctx.getColor(R.color.background));
        LinearLayout root = AppUtils.createVerticalLayout(ctx);
        int pad = AppUtils.dp(ctx, 24);
        root.setPadding(pad, AppUtils.dp(ctx, 8), pad, pad);
        scroll.addView(root);

        // Phone / email field
        phoneInput = createInputField(viewModel.auth.channel.equals("sms") ? R.string.login_phone_hint : R.string.login_email_hint,
            viewModel.auth.channel.equals("sms") ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The field above gets the phone hint and keyboard only when loginMethod is exactly "sms".
        // Any other value gets the email variant.
        root.addView(phoneInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp(ctx, 52)));
        SdkUtils.addDivider(root, 12);

        // Code row + send button
        LinearLayout codeRow = new LinearLayout(ctx);
        codeRow.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(codeRow);

        codeInput = createInputField(R.string.login_code_hint, InputType.TYPE_CLASS_NUMBER);
        // LengthFilter caps the code at 6 characters, and it also truncates pasted text.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Framework state saving is off for this field, so its text comes only from state.code,
        // applied at the end of onCreateView.
        codeInput.setSaveEnabled(false);
        // Zero width with weight 1 lets the code field take whatever width the wrap-content send
        // button leaves.
        codeRow.addView(codeInput, new LinearLayout.LayoutParams(0, AppUtils.dp(ctx, 52), 1f));

        sendCodeButton = createButton(getString(R.string.login_send_code), false);
        LinearLayout.LayoutParams sendBtnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dp(ctx, 52));
        sendBtnParams.leftMargin = AppUtils.dp(ctx, 8);
        codeRow.addView(sendCodeButton, sendBtnParams);
        // One LoginClickListener class serves three views: index 0 for the send button, 1 for
        // continue and 2 for the agreement box.
        sendCodeButton.setOnClickListener(new LoginClickListener(this, 0));
        SdkUtils.addDivider(root, 16);

        // Continue button
        continueButton = createButton(getString(R.string.login_continue), true);
        root.addView(continueButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp(ctx, 48)));
        continueButton.setOnClickListener(new LoginClickListener(this, 1));
        SdkUtils.addDivider(root, 14);

        // Terms checkbox row
        Context ctx2 = requireContext();
        LinearLayout termsLayout = new LinearLayout(ctx2);
        termsLayout.setGravity(Gravity.CENTER_VERTICAL);
        agreeCheckbox = new android.widget.FrameLayout(ctx2);
        agreeCheckbox.setOnClickListener(new LoginClickListener(this, 2));
        checkIcon = new ImageView(ctx2);
        checkIcon.setImageResource(R.drawable.ic_check);
        int checkSize = AppUtils.dp(ctx2, 18);
        int innerSize = AppUtils.dp(ctx2, 12);
        android.widget.FrameLayout.LayoutParams iconParams = new android.widget.FrameLayout.LayoutParams(innerSize, innerSize, Gravity.CENTER);
        agreeCheckbox.addView(checkIcon, iconParams);
        termsLayout.addView(agreeCheckbox, new LinearLayout.LayoutParams(checkSize, checkSize));

        Context ctx3 = requireContext();
        Object[] termsArgs = new Object[2];
        String termsOfService = getString(R.string.terms_of_service);
        termsArgs[0] = termsOfService;
        String privacyPolicy = getString(R.string.privacy_policy);
        termsArgs[1] = privacyPolicy;
        // The format string receives both document names as arguments. linkText later searches the
        // formatted result for those same strings to place the links.
        String termsText = getResources().getString(R.string.login_agree_request, termsArgs);
        android.text.SpannableString spannable = new android.text.SpannableString(termsText);
        linkText(spannable, termsText, termsOfService, new LegalLinkRunnable(this, 0));
        linkText(spannable, termsText, privacyPolicy, new LegalLinkRunnable(this, 1));
        TextView termsTextView = new TextView(ctx3);
        termsTextView.setText(spannable);
        termsTextView.setTextSize(13);
        termsTextView.setTextColor(ctx3.getColor(R.color.text_secondary));
        // Without LinkMovementMethod the ClickableSpans set by linkText would not receive taps.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight color of 0 is transparent, so tapping a link does not paint a colored press
        // background.
        termsTextView.setHighlightColor(0);
        LinearLayout.LayoutParams termsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        termsParams.leftMargin = AppUtils.dp(ctx2, 8);
        termsLayout.addView(termsTextView, termsParams);
        // The box is a bare FrameLayout with no text, so this description is what accessibility
        // services read for it.
        agreeCheckbox.setContentDescription(getString(R.string.login_agree_and_continue));
        root.addView(termsLayout);

        SdkUtils.addDivider(root, 8);

        // Error text
        errorText = AppUtils.createLabel(ctx, "", 13, R.color.text_secondary, false);
        // GONE means the empty label takes no space until it is made visible.
        errorText.setVisibility(View.GONE);
        root.addView(errorText);

        // Third-party login; the enabled list is never filled, so this section stays hidden
        String loginMethod = viewModel.auth.channel;
        ArrayList<String> enabled = new ArrayList<>();
        ArrayList<String> candidates = new ArrayList<>();
        candidates.add("sms".equals(loginMethod) ? "wechat" : "google");
        for (String p : candidates) {
            if ("wechat".equals(p)) {
                continue;
            }
            "google".equals(p);
        }
        if (!enabled.isEmpty()) {
            SdkUtils.addDivider(root, 14);
            Context ctx4 = requireContext();
            LinearLayout orRow = new LinearLayout(ctx4);
            orRow.setGravity(Gravity.CENTER_VERTICAL);
            Context ctx5 = requireContext();
            View leftLine = new View(ctx5);
            leftLine.setBackgroundColor(requireContext().getColor(R.color.line));
            // Math.max keeps the divider at least one pixel tall even if the dp conversion yields
            // 0.
            int lineH = Math.max(1, AppUtils.dp(ctx4, 1));
            orRow.addView(leftLine, new LinearLayout.LayoutParams(0, lineH, 1f));
            TextView orLabel = AppUtils.createLabel(ctx4, getString(R.string.or_divider), 13, R.color.text_secondary, false);
            orLabel.setPadding(AppUtils.dp(ctx4, 12), 0, AppUtils.dp(ctx4, 12), 0);
            orRow.addView(orLabel);
            Context ctx6 = requireContext();
            View rightLine = new View(ctx6);
            rightLine.setBackgroundColor(requireContext().getColor(R.color.line));
            int lineH2 = Math.max(1, AppUtils.dp(ctx4, 1));
            orRow.addView(rightLine, new LinearLayout.LayoutParams(0, lineH2, 1f));
            root.addView(orRow);

            providerList = new LinearLayout(ctx);
            providerList.setOrientation(LinearLayout.VERTICAL);
            root.addView(providerList);

            for (String provider : enabled) {
                Context ctx7 = requireContext();
                LinearLayout row = new LinearLayout(ctx7);
                row.setGravity(Gravity.CENTER);
                row.setTag(provider);
                GradientDrawable providerBg = AppUtils.roundedBackground(ctx7, R.color.surface2, 12);
                providerBg.setStroke(AppUtils.dp(ctx7, 1), ctx7.getColor(R.color.line));
                row.setBackground(providerBg);

                ImageView icon = new ImageView(ctx7);
                // wechat and google get their own icons; any other provider name falls through to
                // the alipay icon. The label and content description below use the same three-way
                // choice.
                icon.setImageResource("wechat".equals(provider) ? R.drawable.ic_provider_wechat : "google".equals(provider) ? R.drawable.ic_provider_google : R.drawable.ic_provider_alipay);
                int iconSize = AppUtils.dp(ctx7, 20);
                int iconH = AppUtils.dp(ctx7, 20);
                row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconH));

                TextView text = AppUtils.createLabel(ctx7,
                    getString("wechat".equals(provider) ? R.string.login_wechat : "google".equals(provider) ? R.string.login_google : R.string.login_alipay),
                    16, R.color.text_primary, true);
                text.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.leftMargin = AppUtils.dp(ctx7, 8);
                row.addView(text, textParams);

                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp(ctx7, 48));
                // The child count is read before the row is added, so the first row gets a 14dp
                // top margin and each later row gets 10dp.
                rowParams.topMargin = AppUtils.dp(ctx7, providerList.getChildCount() == 0 ? 14 : 10);
                providerList.addView(row, rowParams);
                // Each row's listener carries the provider string, which is also stored as the
                // row's tag.
                row.setOnClickListener(new LoginActionClickListener(this, 0, provider));
                int providerLabel = "wechat".equals(provider) ? R.string.login_wechat :
                    "google".equals(provider) ? R.string.login_google : R.string.login_alipay;
                row.setContentDescription(getString(providerLabel));
            }
        }

        // uiState must already hold a value here because it is read without a null check.
        // Restoring runs after every view exists, so updateCheckbox can draw the restored flag.
        LoginState state = viewModel.uiState.getValue();
        phoneInput.setText(state.identifier);
        codeInput.setText(state.code);
        agreed = state.enabled;
        updateCheckbox();

        return scroll;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // One watcher instance serves both fields.
        final MultiTextWatcher textWatcher = new MultiTextWatcher(0, this);
        phoneInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);
        // The observer is bound to the view lifecycle, so it stops receiving updates once
        // onDestroyView runs and is re-registered with each new view.
        viewModel.uiState.observe(getViewLifecycleOwner(), new MultiCallback(2, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // saveTask is posted rather than run, so it executes after the resume completes on the
        // main looper.
        handler.post(saveTask);
        if (viewModel.uiState.getValue().navigate && !navigated) {
            // The flag is set before the call, so a later resume with navigate still true does not
            // call handlePendingAi again.
            navigated = true;
            ((NativeMainActivity) requireActivity()).handlePendingAi();
        }
    }

    @Override
    public final void onPause() {
        // Saves while the fields still exist, before onDestroyView nulls them. Removing the callback
        // afterwards keeps a queued saveTask from running late.
        saveState();
        handler.removeCallbacks(saveTask);
        super.onPause();
    }

    @Override
    public final void onDestroyView() {
        // This removal is repeated here because the handler outlives the view. It must happen
        // before the fields are nulled.
        handler.removeCallbacks(saveTask);
        // Once these are null, saveState returns without touching the view model.
        phoneInput = null;
        codeInput = null;
        super.onDestroyView();
    }

    /**
     * Copies both fields and the agreed flag into the view model, then calls publishState. It does
     * nothing once phoneInput is null. It reads codeInput unchecked, which works because both
     * fields are set together in view creation and cleared together in onDestroyView.
     */
    public final void saveState() {
        EditText phoneInput = this.phoneInput;
        if (phoneInput != null) {
            LoginViewModel viewModel = this.viewModel;
            String identifier = phoneInput.getText().toString();
            String code = codeInput.getText().toString();
            boolean agreed = this.agreed;
            viewModel.identifier = identifier;
            viewModel.code = code;
            // The view model's canSubmit receives the agreement flag, not a computed validity of
            // the inputs.
            viewModel.canSubmit = agreed;
            viewModel.publishState();
        }
    }

    /**
     * Redraws the agreement box from agreed. It returns early before the box is built, which lets
     * it be called at any time.
     */
    public final void updateCheckbox() {
        if (agreeCheckbox == null) {
            return;
        }
        Context ctx = agreeCheckbox.getContext();
        int bgColor = agreed ? R.color.accent_fill : R.color.surface2;
        GradientDrawable bg = AppUtils.roundedBackground(ctx, bgColor, 4);
        if (!agreed) {
            // Only the unchecked state draws a border. The filled accent background alone marks
            // the checked state.
            bg.setStroke(Math.max(1, AppUtils.dp(ctx, 1)), ctx.getColor(R.color.line));
        }
        agreeCheckbox.setBackground(bg);
        // INVISIBLE rather than GONE keeps the icon's space, so the box does not change size when
        // toggled.
        checkIcon.setVisibility(agreed ? View.VISIBLE : View.INVISIBLE);
        // The selected state mirrors agreed, so selector-based styling and accessibility see the
        // same value as the drawing.
        agreeCheckbox.setSelected(agreed);
    }

    public final void showToast(String message) {
        // A message is dropped if it is null, empty, equal to the last one shown, or if isAdded() is
        // false. Only this method updates lastToast, so a repeated message stays hidden until a
        // different one appears.
        if (message == null || message.isEmpty() || message.equals(lastToast) || !isAdded()) {
            return;
        }
        lastToast = message;
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * filled=true gives the full-width primary style: larger text, accent fill, radius 12 and no
     * side padding, since width comes from MATCH_PARENT. filled=false gives the compact style:
     * accent text on surface2, radius 14 and 14dp side padding, so the wrap-content send button
     * fits its label.
     */
    public final TextView createButton(String label, boolean filled) {
        Context ctx = requireContext();
        TextView btn = new TextView(ctx);
        btn.setText(label);
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(filled ? 16 : 14);
        btn.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        btn.setTextColor(ctx.getColor(filled ? R.color.button_text : R.color.accent));
        int bgColor = filled ? R.color.accent_fill : R.color.surface2;
        int radius = filled ? 12 : 14;
        btn.setBackground(AppUtils.roundedBackground(ctx, bgColor, radius));
        int h = AppUtils.dp(ctx, filled ? 0 : 14);
        btn.setPadding(h, 0, AppUtils.dp(ctx, filled ? 0 : 14), 0);
        // Both minimum heights are cleared so the height comes only from the layout params
        // supplied by the caller, such as 48dp or 52dp.
        btn.setMinHeight(0);
        btn.setMinimumHeight(0);
        // A TextView is not clickable by default. Setting it explicitly makes it behave as a
        // button alongside the click listener.
        btn.setClickable(true);
        btn.setAccessibilityDelegate(new ButtonAccessibilityDelegate());
        return btn;
    }

    public final EditText createInputField(int hint, int inputType) {
        Context ctx = requireContext();
        EditText input = new EditText(ctx);
        input.setHint(hint);
        input.setSingleLine();
        input.setInputType(inputType);
        input.setTextSize(16);
        input.setTextColor(ctx.getColor(R.color.text_primary));
        Context ctx2 = requireContext();
        // The mask and compare test the night bits of uiMode. In night mode the hint uses the
        // theme's secondary text color; otherwise it uses a fixed ARGB value.
        boolean darkMode = (ctx2.getResources().getConfiguration().uiMode & 48) == 32;
        int hintColor = darkMode ? ctx2.getColor(R.color.text_secondary) : -6643285;
        input.setHintTextColor(hintColor);
        input.setBackground(AppUtils.roundedBackground(ctx, R.color.surface2, 14));
        // Clearing the tint list keeps the theme's EditText tint from recoloring the rounded
        // background.
        input.setBackgroundTintList(null);
        int pad = AppUtils.dp(ctx, 16);
        // There is no vertical padding; center-vertical gravity places the single line in the
        // middle of the fixed-height field.
        input.setPadding(pad, 0, pad, 0);
        input.setGravity(Gravity.CENTER_VERTICAL);
        input.setMinHeight(0);
        input.setMinimumHeight(0);
        return input;
    }

    public final void linkText(android.text.SpannableString spannable, String fullText, String keyword, Runnable action) {
        // Only the first occurrence of keyword is linked, and a missing keyword leaves the text
        // plain.
        int start = fullText.indexOf(keyword);
        if (start < 0) {
            return;
        }
        int color = requireContext().getColor(R.color.accent);
        // Text inserted at either edge does not join
        // the link.
        spannable.setSpan(new ActionClickableSpan(this, action, color), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
