/*
 * Receives the provider list found for a colliding account and picks the next step for
 * ProviderSignInHandler. It calls handleMergeFailure when the list contains the response's e()
 * value, sets a code-3 failure when the list is empty, and otherwise continues with the first
 * listed provider.
 */
package auth.handlers;

import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthCredential;

import java.util.List;

import result.UiState;

public final class ProvidersSuccessListener implements OnSuccessListener {
  public final ProviderSignInHandler handler;
  public final IdpResponse response;
  public final AuthCredential credential;

  public ProvidersSuccessListener(ProviderSignInHandler handler, IdpResponse response,AuthCredential credential) {
    this.handler = handler;
    this.response = response;
    this.credential = credential;
  }

  @Override
  public final void onSuccess(Object o) {
    List providers = (List)o;
    ProviderSignInHandler handler = this.handler;
    IdpResponse idpResponse = this.response;
    if (providers.contains(idpResponse.e())) {
      handler.handleMergeFailure(this.credential);
    } else if (providers.isEmpty()) {
      handler.setResult(UiState.failure(new FirebaseUiException(3, "No supported providers.")));
    } else {
      // Only the first entry is used; for a list [a, b] the flow continues with a.
      String provider = (String)providers.get(0);
      handler.continueWithProvider(provider, idpResponse);
    }

  }
}
