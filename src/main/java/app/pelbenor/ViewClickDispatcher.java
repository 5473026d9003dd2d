package app.pelbenor;

import app.api.ResponseForwarder;
import app.auth.AppContainer;
import app.auth.FlagCanceller;
import app.data.Token;
import download.ui.DownloadListFragment;
import explore.ExploreFragment;
import app.feedback.FeedbackFragment;
import app.feedback.FeedbackResultConsumer;
import app.feedback.FeedbackState;
import app.feedback.FeedbackViewModel;
import app.host.ActivityHost;
import app.login.LoginFragment;
import app.reports.ReportRequest;
import app.settings2.SettingsFragment;
import app.sites.SavedSitesFragment;
import app.startpage.SiteListFragment;
import app.storage.StorageHelper;
import app.tasks.TaskRunnable;
import app.textinput.ClearTextHolder;
import app.textinput.PasswordToggleHolder;
import app.textinput.TextInputHolder;
import app.ui.support.MultiHandler;
import sdk.helper.SdkUtils;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.x_2;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;
import com.pelbenor.app.privacy.PrivacyPolicyActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

// View click handler shared by several screens; kind selects the action.
public final class ViewClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * target is cast according to kind. A mismatched pair throws ClassCastException.
     */
    public final void onClick(View view) {
        int currentKind = kind;
        Object currentTarget = target;
        switch (currentKind) {
            case 0: {
                androidx.activity.j_2 activity = (NativeMainActivity) currentTarget;
                int i = NativeMainActivity.classInitMarker;
                activity.i().b();
                return;
            }
            case 1:
                ((NativeMainActivity) (ActivityHost) ((LoginFragment) currentTarget).P())
                        .showAccountPage();
                return;
            case 2:
                ((SavedSitesFragment) currentTarget).reload();
                return;
            case 3:
                ((SiteListFragment) currentTarget).refresh();
                return;
            case 4:
                ((TaskRunnable) currentTarget).run();
                return;
            case 5:
                ((DownloadListFragment) currentTarget).reloadIfReady();
                return;
            case 6:
                ((ExploreFragment) currentTarget).loadData();
                return;
            case 7: {
                FeedbackFragment fragment = (FeedbackFragment) currentTarget;
                // During a retry wait the click calls i().b() instead of submitting.
                if (((FeedbackState) fragment.viewModel.stateLiveData.d()).retryAfter > 0L) {
                    fragment.P().i().b();
                    return;
                }

                fragment.submitFeedback();
                FeedbackViewModel viewModel = fragment.viewModel;
                x_2 liveData = viewModel.stateLiveData;
                FeedbackState state = (FeedbackState) liveData.d();
                // Nothing is sent while a send is in flight or a retry wait is active.
                if (!state.sending && state.retryAfter <= 0L) {
                    AppContainer currentForm = state.form;
                    // A non-empty result is a validation error message to show instead of sending.
                    String contact = currentForm.validationError();
                    // The message is published with the sending flag cleared, and no request is
                    // made.
                    if (!contact.isEmpty()) {
                        liveData.j(new FeedbackState(currentForm, false, 0L, contact));
                        return;
                    }

                    // Each send gets a new id, which goes to FeedbackResultConsumer along with the
                    // state before sending.
                    int requestId = ++viewModel.requestCounter;
                    liveData.j(new FeedbackState(currentForm, true, 0L, ""));
                    StorageHelper repository = viewModel.repository;
                    AppContainer container = currentForm.normalized();
                    FeedbackResultConsumer onResult = new FeedbackResultConsumer(viewModel, requestId, state);
                    repository.getClass();
                    AtomicBoolean cancelled = new AtomicBoolean();
                    ResponseForwarder forwarder = new ResponseForwarder(repository, cancelled, onResult);
                    // The normalized form is validated again. An error is delivered through the
                    // forwarder as a Token without any network call.
                    String contactValue = container.validationError();
                    FlagCanceller canceller;
                    if (!contactValue.isEmpty()) {
                        forwarder.accept(new Token(0L, contactValue));
                        canceller = new FlagCanceller(12, cancelled);
                    } else {
                        AppContainer feedbackForm = container.normalized();
                        String feedbackContact = (String) feedbackForm.third;
                        try {
                            ReportRequest params = new ReportRequest("app_feedback",
                                    (String) feedbackForm.first,
                                    (String) feedbackForm.second);
                            params.owner = "me";
                            String userId = (String) ((SessionSupplier) repository.primary).get();
                            // userId is attached only when present and non-empty.
                            if (userId != null && !userId.isEmpty()) {
                                params.userId = userId;
                            }

                            if (!feedbackContact.isEmpty()) {
                                params.extras = new JSONObject()
                                        .put("contact", feedbackContact)
                                        .put("contact_type", feedbackContact.isEmpty() ? ""
                                                : feedbackContact.contains("@") ? "email" : "phone");
                            }

                            SdkUtils.submitFeedback(params, new MultiHandler(14, forwarder));
                        } catch (Exception e) {
                            forwarder.accept(new Token(0L, "UNAVAILABLE"));
                        }

                        canceller = new FlagCanceller(13, cancelled);
                    }

                    // Either path leaves a canceller here, sharing the flag the forwarder checks.
                    viewModel.pendingRequest = canceller;
                    return;
                }
                return;
            }
            case 8: {
                androidx.fragment.app.q_2 fragment = (SettingsFragment) currentTarget;
                ExecutorService executor = SettingsFragment.executor;
                ((NativeMainActivity) (ActivityHost) fragment.P())
                        .showAccountPage();
                return;
            }
            case 9:
                ((NativeMainActivity) (ActivityHost) currentTarget).showTeenPassword(true);
                return;
            case 10: {
                PrivacyPolicyActivity activity = (PrivacyPolicyActivity) currentTarget;
                int i = PrivacyPolicyActivity.classInitMarker;
                activity.finish();
                return;
            }
            case 11: {
                ClearTextHolder holder = (ClearTextHolder) currentTarget;
                EditText editText = holder.editText;
                // Without an attached field the click does nothing, not even updateState().
                if (editText != null) {
                    Editable editable = editText.getText();
                    if (editable != null) {
                        editable.clear();
                    }
                    holder.updateState();
                    return;
                }
                return;
            }
            case 12:
                ((TextInputHolder) currentTarget).performAction();
                return;
            case 13: {
                PasswordToggleHolder holder = (PasswordToggleHolder) currentTarget;
                TextView textView = holder.textField;
                if (textView != null) {
                    // The cursor end is captured before switching masking so it can be restored
                    // afterwards.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView currentView = holder.textField;
                    // Masked text becomes visible, and visible or unmasked text becomes masked.
                    if (currentView == null
                            || !(currentView.getTransformationMethod()
                            instanceof PasswordTransformationMethod)) {
                        holder.textField.setTransformationMethod(
                                PasswordTransformationMethod.getInstance());
                    } else {
                        holder.textField.setTransformationMethod(null);
                    }

                    // getSelectionEnd() is -1 when there is no selection, so nothing is restored
                    // then.
                    if (selectionEnd >= 0) {
                        holder.textField.setSelection(selectionEnd);
                    }

                    holder.updateState();
                    return;
                }
                return;
            }
            default:
                ((com.google.android.material.datepicker.l_2) currentTarget).X();
                throw null;
        }
    }
}
