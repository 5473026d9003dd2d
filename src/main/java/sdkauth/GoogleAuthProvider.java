package sdkauth;

import android.app.Activity;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;

import app.auth.SiteActionHandler;
import app.pelbenor.MultiTypeAdapter;

/**
 * Google sign-in through the Credential Manager: asks for a Google ID token for serverClientId and
 * hands the reply to the SiteActionHandler (through MultiTypeAdapter.onCredentialResponse /
 * onSignInResult, which report "0" with the token and photo, "CANCELLED" or "ERROR").
 */
public final class GoogleAuthProvider {
    public final String serverClientId;

    public GoogleAuthProvider(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public final void requestAuth(Activity activity, SiteActionHandler handler) {
        GetGoogleIdOption option = new GetGoogleIdOption.Builder()
                .setServerClientId(serverClientId)
                .setFilterByAuthorizedAccounts(false)
                .build();
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(option).build();
        final MultiTypeAdapter reply = new MultiTypeAdapter(5, handler);
        CredentialManager.create(activity).getCredentialAsync(activity, request, new CancellationSignal(),
                ContextCompat.getMainExecutor(activity),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        reply.onCredentialResponse(response);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        reply.onSignInResult(e);
                    }
                });
    }
}
