/*
 * Routes view clicks to one of several screens, with kind choosing the action and target cast to
 * the matching type. Most kinds call one method on the target, such as going back, opening the
 * account page, reloading a list, running a task or closing the privacy screen. Kind 7 handles
 * feedback sending: it checks the form, publishes a sending state, builds an SDK request and
 * stores a canceller in the view model.
 */
package app.pelbenor;

import app.api.ResponseForwarder;
import app.feedback.FeedbackForm;
import app.auth.FlagCanceller;
import app.data.Token;
import download.ui.DownloadListFragment;
import explore.ExploreFragment;
import app.feedback.FeedbackFragment;
import app.feedback.FeedbackResultConsumer;
import app.feedback.FeedbackState;
import app.feedback.FeedbackViewModel;
import app.login.LoginFragment;
import app.settings2.SettingsFragment;
import app.sites.SavedSitesFragment;
import app.startpage.SiteListFragment;
import app.storage.StorageHelper;
import app.tasks.TaskRunnable;
import app.ui.support.MultiHandler;
import sdk.feedback.FeedbackRequest;
import sdk.helper.SdkUtils;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;
import com.pelbenor.app.privacy.PrivacyPolicyActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

// View click handler shared by several screens; kind selects the action.
public final class ViewClickDispatcher implements View.OnClickListener {
    /**
     * Values run from 0 to 10; the switch has no default, so any other value does nothing.
     */
    public final int kind;
    public final Object target;

    public ViewClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onClick(View view) {
        int currentKind = kind;
        Object currentTarget = target;
        switch (currentKind) {
            case 0: {
                NativeMainActivity activity = (NativeMainActivity) currentTarget;
                // Goes through the dispatcher, so registered back callbacks get the press before
                // the default handling.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            case 1:
                ((NativeMainActivity) ((LoginFragment) currentTarget).requireActivity())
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
                // During a retry wait the click goes back instead of submitting.
                if (((FeedbackState) fragment.viewModel.stateLiveData.getValue()).retryAfter > 0L) {
                    fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    return;
                }

                fragment.submitFeedback();
                FeedbackViewModel viewModel = fragment.viewModel;
                MutableLiveData liveData = viewModel.stateLiveData;
                FeedbackState state = (FeedbackState) liveData.getValue();
                // Sends only when no send is in flight and no retry wait is active.
                if (!state.sending && state.retryAfter <= 0L) {
                    FeedbackForm currentForm = state.form;
                    // A non-empty result is a validation error message to show instead of sending.
                    String contact = currentForm.validationError();
                    if (!contact.isEmpty()) {
                        liveData.setValue(new FeedbackState(currentForm, false, 0L, contact));
                        return;
                    }

                    // Pre-increment: a counter of 3 becomes 4, and 4 is the id given to the result
                    // consumer.
                    int requestId = ++viewModel.requestCounter;
                    // A state with sending true makes further clicks fail the check above until
                    // that state changes.
                    liveData.setValue(new FeedbackState(currentForm, true, 0L, ""));
                    StorageHelper repository = viewModel.repository;
                    FeedbackForm container = currentForm.normalized();
                    FeedbackResultConsumer onResult = new FeedbackResultConsumer(viewModel, requestId, state);
                    repository.getClass();
                    AtomicBoolean cancelled = new AtomicBoolean();
                    // The forwarder and the canceller stored below share one cancelled flag.
                    ResponseForwarder forwarder = new ResponseForwarder(repository, cancelled, onResult);
                    String contactValue = container.validationError();
                    FlagCanceller canceller;
                    // If the normalized form still has an error, that message goes straight to the
                    // forwarder as a token with 0, and the SDK is not called.
                    if (!contactValue.isEmpty()) {
                        forwarder.accept(new Token(0L, contactValue));
                        canceller = new FlagCanceller(12, cancelled);
                    } else {
                        FeedbackForm feedbackForm = container.normalized();
                        String feedbackContact = (String) feedbackForm.contact;
                        try {
                            FeedbackRequest params = new FeedbackRequest("app_feedback",
                                    (String) feedbackForm.title,
                                    (String) feedbackForm.content);
                            params.subScene = "me";
                            // The user id is taken from the session supplier and is set only when
                            // it is non-null and non-empty.
                            String userId = (String) ((SessionSupplier) repository.primary).get();
                            if (userId != null && !userId.isEmpty()) {
                                params.userId = userId;
                            }

                            if (!feedbackContact.isEmpty()) {
                                params.extra = new JSONObject()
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

                    // Both paths store a canceller tied to the shared flag.
                    viewModel.pendingRequest = canceller;
                    return;
                }
                return;
            }
            case 8: {
                Fragment fragment = (SettingsFragment) currentTarget;
                ((NativeMainActivity) fragment.requireActivity())
                        .showAccountPage();
                return;
            }
            case 9:
                ((NativeMainActivity) currentTarget).showTeenPassword(true);
                return;
            case 10: {
                PrivacyPolicyActivity activity = (PrivacyPolicyActivity) currentTarget;
                int i = PrivacyPolicyActivity.classInitMarker;
                activity.finish();
                return;
            }
        }
    }
}
