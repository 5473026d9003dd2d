/*
 * Builds a feedback form entirely in code and keeps what the user types in a FeedbackViewModel's
 * LiveData rather than in the views. onCreateView assembles the scroll view, the input fields, the
 * status text and the submit button, then fills the fields from the current state. onViewCreated
 * attaches one shared text watcher and a state observer tied to the view lifecycle. submitFeedback
 * reads the three fields and writes a new state only when the current one is neither sending nor
 * waiting out a retry delay.
 */
package app.feedback;

import app.pelbenor.AppComponents;
import app.pelbenor.MultiCallback;
import app.pelbenor.PrimaryModelFactory;
import app.pelbenor.ViewClickDispatcher;

import app.login.MultiTextWatcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import sdk.helper.SdkUtils;
import text.PlatformCompat;
import validation.AppUtils;

/**
 * Feedback form screen. View references live only between onCreateView and onDestroyView(), which nulls them
 * all.
 */
public final class FeedbackFragment extends Fragment {
    /**
     * The view model is fetched again in each onCreateView. Its state LiveData outlives the views,
     * which is how field text comes back after the view is rebuilt.
     */
    public FeedbackViewModel viewModel;
    public TextView headerLabel;
    public EditText titleField;
    public EditText contentField;
    public EditText contactField;
    public TextView statusText;
    public Button submitButton;
    public LinearLayout fieldContainer;

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = requireContext();
        AppComponents provider = ((NativeMainActivity) requireActivity()).appContainer;
        // The view model is scoped to this fragment, so a rebuilt view gets the same view model
        // and state. The factory receives the activity's shared components.
        this.viewModel = new ViewModelProvider(this, new PrimaryModelFactory(provider, 1)).get(FeedbackViewModel.class);
        ScrollView scrollView = new ScrollView(ctx);
        LinearLayout layout = AppUtils.createColumn(ctx);
        int padding = AppUtils.dp(ctx, 24.0f);
        layout.setPadding(padding, padding, padding, padding);
        scrollView.addView(layout);
        LinearLayout createColumn = AppUtils.createColumn(ctx);
        // This must be assigned before the createField calls below, because createField appends to
        // this container and would fail on null.
        this.fieldContainer = createColumn;
        layout.addView(createColumn);
        this.titleField = createField(R.string.feedback_title, R.string.feedback_title_hint, "feedback.title", false);
        this.contentField = createField(R.string.feedback_content, R.string.feedback_content_hint, "feedback.content", true);
        // This empty, end-aligned label sits under the content field, because it is added after
        // that field and before the contact field.
        TextView textView = AppUtils.createLabel(ctx, "", 12.0f, R.color.text_muted, false);
        this.headerLabel = textView;
        textView.setGravity(Gravity.END);
        this.fieldContainer.addView(this.headerLabel);
        EditText createField = createField(R.string.feedback_contact, R.string.feedback_contact_hint, "feedback.contact", false);
        this.contactField = createField;
        // This replaces the text type that createField set, making the contact field an
        // email-address field.
        createField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        TextView noteLabel = AppUtils.createLabel(ctx, getString(R.string.feedback_note), 13.0f, R.color.text_muted, false);
        this.fieldContainer.addView(noteLabel);
        SdkUtils.addDivider(layout, 20);
        TextView createLabel = AppUtils.createLabel(ctx, "", 15.0f, R.color.text_title, false);
        this.statusText = createLabel;
        createLabel.setTag("feedback.message");
        // Live region 1 is the polite mode, so screen readers announce changes to the status text
        // without interrupting.
        this.statusText.setAccessibilityLiveRegion(1);
        layout.addView(this.statusText);
        SdkUtils.addDivider(layout, 16);
        Button button = new Button(ctx);
        this.submitButton = button;
        button.setAllCaps(false);
        this.submitButton.setTag("feedback.submit");
        this.submitButton.setTextColor(ctx.getColor(R.color.on_accent));
        this.submitButton.setBackgroundTintList(ColorStateList.valueOf(ctx.getColor(R.color.accent_button)));
        // The button is full width and 52dp tall.
        layout.addView(this.submitButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp(ctx, 52.0f)));
        // The LiveData starts with a non-null state, and every write in this code passes one. The
        // text is set before onViewCreated adds the watcher, so restoring it here does not fire
        // the watcher.
        FeedbackState state = (FeedbackState) this.viewModel.stateLiveData.getValue();
        this.titleField.setText(state.form.title);
        this.contentField.setText(state.form.content);
        this.contactField.setText(state.form.contact);
        this.submitButton.setOnClickListener(new ViewClickDispatcher(7, this));
        return scrollView;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        this.titleField = null;
        this.contentField = null;
        this.contactField = null;
        this.fieldContainer = null;
        this.headerLabel = null;
        this.statusText = null;
        this.submitButton = null;
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // One watcher instance serves all three fields. This runs after onCreateView has returned,
        // so the fields are already set.
        MultiTextWatcher watcher = new MultiTextWatcher(1, this);
        this.titleField.addTextChangedListener(watcher);
        this.contentField.addTextChangedListener(watcher);
        this.contactField.addTextChangedListener(watcher);
        // The observer is bound to the view lifecycle, so updates stop once the views are gone.
        this.viewModel.stateLiveData.observe(getViewLifecycleOwner(), new MultiCallback(4, this));
    }

    /**
     * Appends a 16dp gap, a label, an 8dp gap and the input to fieldContainer, in that order, and
     * returns the input. The caller sets the input's text later from the state.
     */
    public final EditText createField(int labelRes, int hintRes, String tag, boolean multiline) {
        Context ctx = requireContext();
        SdkUtils.addDivider(this.fieldContainer, 16);
        this.fieldContainer.addView(AppUtils.createLabel(ctx, getString(labelRes), 15.0f, R.color.text_title, true));
        SdkUtils.addDivider(this.fieldContainer, 8);
        EditText input = new EditText(ctx);
        input.setHint(hintRes);
        input.setTag(tag);
        input.setTextSize(16.0f);
        input.setTextColor(ctx.getColor(R.color.text_title));
        input.setHintTextColor(ctx.getColor(R.color.text_muted));
        input.setPadding(AppUtils.dp(ctx, 12.0f), AppUtils.dp(ctx, 12.0f), AppUtils.dp(ctx, 12.0f),
                AppUtils.dp(ctx, 12.0f));
        input.setBackground(AppUtils.createRoundedBackground(ctx, R.color.chip_background, 12.0f));
        // Both use TYPE_CLASS_TEXT (1). Multiline adds TYPE_TEXT_FLAG_MULTI_LINE (131072), and
        // single-line adds TYPE_TEXT_FLAG_CAP_SENTENCES (16384).
        input.setInputType(multiline ? 131072 | 1 : 16384 | 1);
        input.setSingleLine(!multiline);
        input.setGravity(Gravity.TOP | Gravity.START);
        // Turning off the view's own state saving means text is restored only from the view model
        // state in onCreateView.
        input.setSaveEnabled(false);
        // The autofill framework exists from API 26, so the helper is called only there.
        if (Build.VERSION.SDK_INT >= 26) {
            PlatformCompat.disableAutofill(input);
        }
        this.fieldContainer.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp(ctx, multiline ? 180.0f : 52.0f)));
        return input;
    }

    public final void submitFeedback() {
        // The field is null once the views are destroyed, so a late click does nothing.
        if (this.titleField != null) {
            FeedbackViewModel vm = this.viewModel;
            String title = this.titleField.getText().toString();
            String content = this.contentField.getText().toString();
            String contact = this.contactField.getText().toString();
            MutableLiveData liveData = vm.stateLiveData;
            FeedbackState cur = (FeedbackState) liveData.getValue();
            // Example: while sending, or with retryAfter 30, a click changes nothing. With sending
            // false and retryAfter 0, the state is replaced with the typed form, sending false and
            // an empty message.
            if (!cur.sending && cur.retryAfter <= 0) {
                liveData.setValue(new FeedbackState(new FeedbackForm(title, content, contact), false, 0, ""));
            }
        }
    }
}
