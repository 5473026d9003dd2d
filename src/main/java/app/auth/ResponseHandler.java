/*
 * A single Consumer that does one of several jobs, chosen by the kind number fixed at
 * construction. The target object and each accepted value are cast to the types that kind expects,
 * so a mismatched pairing fails with a ClassCastException. Kind 0 turns a code-send API response
 * into LoginViewModel state. Kinds 1 to 4 add a pinned site to a list, rebuild the login screen,
 * flag the view model or bind a settings account. Kind 5 and every other kind put a loaded bitmap
 * into an image view.
 */
package app.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbenor.app.nativeapp.R;
import com.pelbenor.app.nativeapp.ui.SiteIconView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import app.pelbenor.ViewClickDispatcher;
import app.api.ApiResponse;
import app.applock.TaskRunnable;
import app.data.AccountItem;
import app.data.Challenge;
import app.data.ContactInfo;
import app.data.Status2;
import app.history2.PinnedSite;
import app.login.CodeSendResultConsumer;
import app.login.ConfirmDialogClickListener;
import app.login.LoginFragment;
import app.login.LoginViewModel;
import app.settings2.SettingsFragment;
import sdk.helper.SdkUtils;
import validation.AppUtils;

public final class ResponseHandler implements Consumer {

    /**
     * Selects the branch of accept; any value other than 0 to 5 falls to the default SiteIconView
     * branch.
     */
    public final int kind;

    /**
     * Object the chosen branch acts on; its runtime type must match what that kind casts it to.
     */
    public final Object target;

    public ResponseHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object objParam) {
        String failureCode;
        // Holds the raw cooldown and stays 0 when there is no payload, which happens for an error
        // reply without an "extra" object.
        int i = 0;
        switch (this.kind) {
            case 0:
                CodeSendResultConsumer consumer = (CodeSendResultConsumer) this.target;
                ApiResponse response = (ApiResponse) objParam;
                // An empty code means success; otherwise it is NETWORK, MALFORMED, SERVER or the
                // server's own code, and the body is still read for cooldown details.
                String errorCode = VerificationClient.errorCodeOf(response);
                try {
                    JSONObject root = new JSONObject(response.body);
                    // On success "data" is required and getJSONObject throws if it is absent; on
                    // error "extra" is optional and may be null.
                    JSONObject payload = errorCode.isEmpty() ? root.getJSONObject("data") : root.optJSONObject("extra");
                    // On success both cooldown fields must be present JSON numbers, with
                    // expiresInSec above zero and resendAfterSec not negative; a missing key also
                    // throws from get, so every such case ends in the catch as MALFORMED.
                    if (errorCode.isEmpty() && (!(payload.get("resendAfterSec") instanceof Number) || !(payload.get("expiresInSec") instanceof Number) || payload.getInt("expiresInSec") <= 0 || payload.getInt("resendAfterSec") < 0)) {
                        throw new JSONException("Invalid cooldown");
                    }
                    String identifier = errorCode.isEmpty() ? VerificationClient.requireString("identifier", payload) : "";
                    // A successful send reports its wait in resendAfterSec, while an error reply
                    // reports it in retryAfterSec.
                    String cooldownKey = errorCode.isEmpty() ? "resendAfterSec" : "retryAfterSec";
                    if (payload != null) {
                        i = payload.optInt(cooldownKey, 0);
                    }
                    // Clamps the wait to between 0 and 86400 seconds: 100000 becomes 86400, -5
                    // becomes 0, and a missing key stays 0.
                    int cooldownSec = Math.max(0, Math.min(i, 86400));
                    LoginViewModel loginViewModel = consumer.viewModel;
                    // Only a response whose request id matches the view model's current generation
                    // changes state, so a reply to an earlier send is ignored here.
                    if (consumer.requestId == loginViewModel.requestGeneration) {
                        loginViewModel.sending = false;
                        loginViewModel.errorCode = errorCode;
                        if (errorCode.isEmpty()) {
                            loginViewModel.identifierMessage = identifier;
                        }
                        // A zero cooldown leaves any earlier deadline in place; 30 seconds sets
                        // the deadline 30000 ms past the time from settings.getAsLong().
                        if (cooldownSec > 0) {
                            loginViewModel.retryDeadlineMillis = loginViewModel.settings.getAsLong() + (cooldownSec * 1000L);
                        }
                        loginViewModel.publishState();
                    }
                    break;
                } catch (JSONException e) {
                    // When the body cannot be parsed, an existing API error code is kept, for
                    // example NETWORK, and only an otherwise successful reply becomes MALFORMED.
                    if (!errorCode.isEmpty()) {
                        failureCode = errorCode;
                    } else {
                        failureCode = "MALFORMED";
                    }
                    consumer.accept(Status2.of(failureCode));
                    break;
                }
            case 1:
                ArrayList arrayList = (ArrayList) this.target;
                PinnedSite pinnedSite = (PinnedSite) objParam;
                // The id, url, title and pin time come from the pinned site, and the constants
                // true, "" and false fill the remaining arguments.
                arrayList.add(new AccountItem(pinnedSite.id, pinnedSite.url, pinnedSite.title, true, pinnedSite.pinnedAtMs, "", false));
                break;
            case 2:
                LoginFragment loginFragment = (LoginFragment) this.target;
                Challenge challenge = (Challenge) objParam;
                ViewGroup viewGroup = loginFragment.contentLayout;
                // Does nothing when the fragment has no content layout; otherwise all views are
                // removed first so a repeated challenge does not stack a second copy.
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                    Context context = loginFragment.requireContext();
                    ContactInfo contactInfo = challenge.info;
                    String challengeCode = challenge.token;
                    // Without contact info, only an error label and a back button are shown, and
                    // the button goes through ViewClickDispatcher kind 1.
                    if (contactInfo == null) {
                        loginFragment.contentLayout.addView(AppUtils.createLabel(context, loginFragment.getString(R.string.login_error_code), 16.0f, R.color.matrix_text, false));
                        Button button = new Button(context);
                        button.setText(R.string.btn_back);
                        loginFragment.contentLayout.addView(button);
                        button.setOnClickListener(new ViewClickDispatcher(1, loginFragment));
                        break;
                    } else {
                        LinearLayout section = SdkUtils.createSection(context);
                        loginFragment.contentLayout.addView(section);
                        String accountLabel = loginFragment.getString(R.string.profile_account);
                        String accountName = contactInfo.maskedAddress();
                        // The created row is filled from contactInfo.displayName, not from a
                        // separate date field.
                        String createdAt = contactInfo.displayName;
                        SdkUtils.addRow(section, 0, accountLabel, accountName, null);
                        // A type of "sms" picks the SMS label, and any other type picks the email
                        // label.
                        SdkUtils.addRow(section, 0, loginFragment.getString(contactInfo.type.equals("sms") ? R.string.profile_channel_sms : R.string.profile_channel_email), contactInfo.address, null);
                        // Shows only the first 10 characters; a value shorter than 10 shows a dash
                        // instead.
                        SdkUtils.addRow(section, 0, loginFragment.getString(R.string.profile_created), createdAt.length() >= 10 ? createdAt.substring(0, 10) : "—", null);
                        SdkUtils.addRow(section, 0, loginFragment.getString(R.string.profile_login_count), String.valueOf(contactInfo.retryCount), null);
                        // The state row has a value only when the challenge is verified, and it is
                        // given a TaskRunnable of kind 3 for the fragment.
                        SdkUtils.addRow(section, 0, loginFragment.getString(R.string.profile_state), challenge.verified ? loginFragment.getString(R.string.profile_verified) : null, new TaskRunnable(3, loginFragment));
                        // A non-empty token is mapped through errorMessageRes to a message shown
                        // below the rows.
                        if (!challengeCode.isEmpty()) {
                            loginFragment.contentLayout.addView(AppUtils.createLabel(context, loginFragment.getString(AppUtils.errorMessageRes(challengeCode)), 13.0f, R.color.matrix_text, false));
                        }
                        SdkUtils.addSpacer(loginFragment.contentLayout, 24);
                        Button logoutButton = new Button(context);
                        logoutButton.setText(R.string.btn_logout);
                        loginFragment.contentLayout.addView(logoutButton);
                        // Logout and cancel both use ConfirmDialogClickListener, told apart by
                        // modes 0 and 1.
                        logoutButton.setOnClickListener(new ConfirmDialogClickListener(loginFragment, context, 0));
                        Button cancelButton = new Button(context);
                        cancelButton.setText(R.string.btn_cancel);
                        loginFragment.contentLayout.addView(cancelButton);
                        cancelButton.setOnClickListener(new ConfirmDialogClickListener(loginFragment, context, 1));
                        break;
                    }
                }
                break;
            case 3:
                LoginViewModel stateViewModel = (LoginViewModel) this.target;
                Challenge loadedChallenge = (Challenge) objParam;
                stateViewModel.getClass();
                // Only a challenge carrying contact info sets identifierEmpty and republishes; one
                // without info leaves the view model unchanged.
                if (loadedChallenge.info != null) {
                    stateViewModel.identifierEmpty = true;
                    stateViewModel.publishState();
                    break;
                }
                break;
            case 4:
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                Challenge accountChallenge = (Challenge) objParam;
                ExecutorService executorService = SettingsFragment.executor;
                settingsFragment.bindAccount(accountChallenge);
                break;
            case 5:
                ImageView imageView = (ImageView) this.target;
                // The bitmap is set even when null, and a TextView stored as the image view's tag
                // has its text cleared.
                imageView.setImageBitmap((Bitmap) objParam);
                if (imageView.getTag() instanceof TextView) {
                    ((TextView) imageView.getTag()).setText("");
                    break;
                }
                break;
            default:
                SiteIconView siteIconView = (SiteIconView) this.target;
                Bitmap bitmap = (Bitmap) objParam;
                // A null bitmap leaves the icon as it was; otherwise the letter is cleared, the
                // image shown and updateState called to refresh the view.
                if (bitmap != null) {
                    siteIconView.letterView.setText("");
                    siteIconView.imageView.setImageBitmap(bitmap);
                    siteIconView.showImage = true;
                    siteIconView.updateState();
                    break;
                }
                break;
        }
    }
}
