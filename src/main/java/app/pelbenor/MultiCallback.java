/*
 * Adapts one stored object to several callback interfaces, with a kind code picked at construction
 * deciding which type the object is cast to and how a call is handled. The insets and run methods
 * ignore the kind: insets always go to an address bar controller, and run always reads bookmarks
 * from a storage helper. Observer updates redraw a login, explore, feedback or links screen from a
 * state snapshot, and function calls complete a permission request. A wrong pairing of kind and
 * target fails with ClassCastException at the first call.
 */
package app.pelbenor;

import app.feedback.FeedbackForm;
import app.auth.ThrowingTask;
import app.browser.AddressBarController;
import app.browser.ui.LinksFragment;
import app.feedback.FeedbackFragment;
import app.feedback.FeedbackState;
import app.login.LoginFragment2;
import app.login.LoginState;
import app.search.FeedState;
import app.ui.support.MultiHandler;



import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import app.storage.StorageHelper;

import explore.ExploreFragment;
import explore.ExploreState;



import validation.AppUtils;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public final class MultiCallback implements ThrowingTask, Observer, Function1, OnApplyWindowInsetsListener {
  public final int kind;
  public final Object target;

  public MultiCallback(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * Only kind 11 handles this call, and a value that is not a Boolean throws ClassCastException.
   * Every other kind returns null rather than Unit.
   */
  @Override public Object invoke(Object next) {
    switch (kind) {
      case 11:
        ((PermissionResultHandler) target).complete((Boolean) next);
        return Unit.INSTANCE;
      default:
        return null;
    }
  }

  @Override public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
    AddressBarController view2 = (AddressBarController) target;
    // system bars together with the display cutout
    Insets pair = insets.getInsets(135);
    // keyboard
    int second = insets.getInsets(8).bottom;
    // Horizontal insets become the toolbar's side padding. Top padding stays zero because the top
    // spacer takes the vertical inset instead.
    view2.toolbarView.setPadding(pair.left, 0, pair.right, 0);
    int top = pair.top;
    View bottom = view2.activity.findViewById(R.id.browser_top_spacer);
    // Layout params are set again only when the height differs, because setLayoutParams requests a
    // new layout and insets can arrive repeatedly with equal values.
    if (bottom.getLayoutParams().height != top) {
      ViewGroup.LayoutParams params = bottom.getLayoutParams();
      params.height = top;
      bottom.setLayoutParams(params);
    }
    // The bottom spacer uses the larger of the bars' bottom inset and the keyboard height. For
    // example, a 48 px bar with a 700 px keyboard gives 700, and it gives 48 once the keyboard
    // reports 0.
    int paddingBottom = Math.max(pair.bottom, second);
    View scrim = view2.activity.findViewById(R.id.browser_bottom_spacer);
    if (scrim.getLayoutParams().height != paddingBottom) {
      ViewGroup.LayoutParams params = scrim.getLayoutParams();
      params.height = paddingBottom;
      scrim.setLayoutParams(params);
    }
    // Insets are returned unconsumed, so child views still receive them.
    return insets;
  }

  /**
   * Ignores the kind, and every exception from readBookmarks, the checked crypto and JSON errors
   * included, passes straight to the caller.
   */
  @Override public Object run() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
    return ((StorageHelper) target).readBookmarks();
  }

  @Override public void onChanged(Object state) {
    switch (kind) {
      case 2:
        LoginFragment2 fragment = (LoginFragment2) target;
        LoginState next = (LoginState) state;
        // The enabled states read the view model directly, while the labels and the list below use
        // the observed snapshot.
        fragment.sendCodeButton.setEnabled(!fragment.viewModel.sending && fragment.viewModel.getRemainingSeconds() == 0 && fragment.viewModel.isIdentifierValid() && fragment.viewModel.canSubmit);
        // Label example: when not sending and 42 seconds remain, the button reads "42", a space,
        // then the seconds unit text.
        fragment.sendCodeButton.setText(next.sending ? fragment.getString(R.string.common_sending) : fragment.viewModel.getRemainingSeconds() > 0 ? fragment.viewModel.getRemainingSeconds() + " " + fragment.getString(R.string.login_seconds_unit) : fragment.getString(R.string.login_send_code_label));
        // Continue also needs the entered code to be exactly six ASCII digits. Because matches
        // tests the whole string, "12345" or "1234567" keeps it disabled.
        fragment.continueButton.setEnabled(!fragment.viewModel.verifying && fragment.viewModel.isIdentifierValid() && fragment.viewModel.canSubmit && fragment.viewModel.code.matches("[0-9]{6}"));
        fragment.continueButton.setText(next.verifying ? fragment.getString(R.string.common_sending) : fragment.getString(R.string.login_continue_button));
        // An empty error code yields no message and skips the lookup; otherwise AppUtils maps the
        // code to a string resource.
        String safeText = next.errorCode.isEmpty() ? "" : fragment.getString(AppUtils.messageResource(next.errorCode));
        String safeText2 = next.hint.isEmpty() ? "" : fragment.getString(R.string.login_hint_prefix) + " " + next.hint;
        // When an error message exists, the inline text is cleared and the message goes to a toast
        // instead, so the hint shows inline only when there is no error. Visibility follows the
        // text just set, so empty text hides the view.
        fragment.errorText.setText(!safeText.isEmpty() ? "" : safeText2);
        fragment.errorText.setVisibility(fragment.errorText.getText().length() != 0 ? View.VISIBLE : View.GONE);
        if (!safeText.isEmpty()) {
          fragment.showToast(safeText);
        } else {
          fragment.lastToast = "";
        }
        // Every provider child is enabled only while the state is enabled and neither sending nor
        // verifying is running.
        if (fragment.providerList != null) {
          for (int i = 0; i < fragment.providerList.getChildCount(); i++) {
            View child = fragment.providerList.getChildAt(i);
            child.setEnabled(next.enabled && !next.sending && !next.verifying);
          }
        }
        // The code input is cleared only on the transition into CODE_EXPIRED or
        // CODE_TOO_MANY_ATTEMPTS. Because pendingCode holds the previous error code, later states
        // with the same code leave newly typed digits alone.
        boolean expired = !fragment.pendingCode.equals(next.errorCode) && (next.errorCode.equals("CODE_EXPIRED") || next.errorCode.equals("CODE_TOO_MANY_ATTEMPTS"));
        fragment.pendingCode = next.errorCode;
        if (expired) {
          fragment.codeInput.setText("");
        }
        // The navigated flag makes handlePendingAi run at most once per fragment instance, even
        // while later states keep navigate true. The isAdded check guards getActivity, which
        // returns null once the fragment is detached.
        if (next.navigate && fragment.isAdded() && !fragment.navigated) {
          fragment.navigated = true;
          ((NativeMainActivity) fragment.getActivity()).handlePendingAi();
        }
        return;
      case 3:
        ((ExploreFragment) target).render((ExploreState) state);
        return;
      case 4:
        FeedbackFragment fragment2 = (FeedbackFragment) target;
        FeedbackState feedbackState = (FeedbackState) state;
        // All view updates are skipped while titleField is null.
        if (fragment2.titleField == null) {
          return;
        }
        // A positive retryAfter locks the form: the fields are hidden and disabled, the button
        // offers back navigation, the status shows the sent text, and the inputs are cleared.
        boolean locked = feedbackState.retryAfter > 0L;
        String responded = feedbackState.errorMessage;
        boolean success = feedbackState.sending;
        fragment2.fieldContainer.setVisibility(locked ? View.GONE : View.VISIBLE);
        EditText[] fields = {fragment2.titleField, fragment2.contentField, fragment2.contactField};
        for (EditText input : fields) {
          input.setEnabled(!success && !locked);
        }
        String content = FeedbackForm.normalize(feedbackState.form.content);
        // Counts code points of the normalized content against the 5000 limit, so a surrogate-pair
        // emoji counts once. For example, "a" plus one such emoji has length 3 but a count of 2.
        fragment2.headerLabel.setText(fragment2.requireContext().getString(R.string.feedback_count, content.codePointCount(0, content.length()), 5000));
        fragment2.submitButton.setEnabled(!success);
        fragment2.submitButton.setAlpha(success ? 0.5F : 1.0F);
        // If the form is both locked and sending, the locked label wins.
        fragment2.submitButton.setText(locked ? R.string.nav_back : success ? R.string.feedback_sending : R.string.feedback_submit);
        // Known error codes map to specific messages, any other non-empty code falls to the
        // generic failure text, and an empty code shows nothing.
        String statusText = locked ? fragment2.getString(R.string.feedback_sent) : responded.isEmpty() ? "" : fragment2.getString(switch (responded) {
            case "INVALID_ARGUMENT", "INVALID_REQUEST" -> R.string.feedback_invalid;
            case "TITLE_REQUIRED" -> R.string.feedback_title_required;
            case "TITLE_LONG" -> R.string.feedback_title_long;
            case "CONTENT_REQUIRED" -> R.string.feedback_content_required;
            case "CONTENT_LONG" -> R.string.feedback_content_long;
            case "CONTACT_INVALID" -> R.string.feedback_contact_invalid;
            case "RATE_LIMITED" -> R.string.feedback_rate_limited;
            default -> R.string.feedback_failed;
        });
        fragment2.statusText.setText(statusText);
        // This runs on every update while locked, so each one clears the fields and hides the
        // keyboard again.
        if (locked) {
          fragment2.titleField.setText("");
          fragment2.contentField.setText("");
          fragment2.contactField.setText("");
          ((InputMethodManager) fragment2.requireActivity().getSystemService("input_method")).hideSoftInputFromWindow(fragment2.submitButton.getWindowToken(), 0);
        }
        return;
      default:
        LinksFragment fragment3 = (LinksFragment) target;
        FeedState feedState = (FeedState) state;
        // While adding, the list shows the filtered items and uses sourceKind as its phase;
        // otherwise it uses the primary items and phase. The adapter list is replaced and fully
        // redrawn on every update.
        List items = fragment3.isAdding ? feedState.filteredItems : feedState.primaryItems;
        fragment3.adapter.items = items;
        fragment3.adapter.notifyDataSetChanged();
        int activePhase = fragment3.isAdding ? feedState.sourceKind : feedState.phase;
        // Trace: phase 3 shows home_retry even with items. An empty list with phase 1 shows
        // home_refresh. An empty list with any other phase shows home_load_again while adding,
        // else home_more. With items and a phase other than 3, the text is hidden.
        fragment3.emptyTextView.setVisibility(activePhase == 3 || items.isEmpty() ? View.VISIBLE : View.GONE);
        fragment3.emptyTextView.setText(activePhase == 3 ? R.string.home_retry : activePhase == 1 ? R.string.home_refresh : fragment3.isAdding ? R.string.home_load_again : R.string.home_more);
    }
  }
}
