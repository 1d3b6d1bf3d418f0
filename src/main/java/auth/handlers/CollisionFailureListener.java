/*
 * Handles a failed sign-in attempt for ProviderSignInHandler by sorting the exception into one of
 * three outcomes. An invalid or disabled user becomes a UI failure carrying FirebaseUiException
 * code 12. An account collision with a non-null email starts a provider lookup whose result goes
 * to ProvidersSuccessListener, and a collision without one is reported as it is. Exceptions of any
 * other type produce no result at all.
 */
package auth.handlers;

import authutil.CredentialUtils;

import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.util.FirebaseAuthError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import result.UiState;

public final class CollisionFailureListener implements OnFailureListener {
  public final ProviderSignInHandler handler;

  public final IdpResponse response;

  public final AuthCredential credential;

  public CollisionFailureListener(ProviderSignInHandler handler, IdpResponse response, AuthCredential credential) {
    this.handler = handler;
    this.response = response;
    this.credential = credential;
  }

  @Override
  public final void onFailure(Exception e) {
    // The && binds tighter than ||, so the cast runs only when e is a FirebaseAuthException; an
    // invalid-user exception matches without its error code being checked.
    if (e instanceof FirebaseAuthInvalidUserException || e instanceof FirebaseAuthException && FirebaseAuthError.fromException((FirebaseAuthException) e) == FirebaseAuthError.ERROR_USER_DISABLED) {
      this.handler.setResult(UiState.failure(new FirebaseUiException(12)));
    } else if (e instanceof FirebaseAuthUserCollisionException) {
      String email = this.response.c();
      if (email == null) {
        this.handler.setResult(UiState.failure(e));
      } else {
        CredentialUtils.fetchProviders(this.handler.auth, this.handler.flowParameters, email).addOnSuccessListener(new ProvidersSuccessListener(this.handler, this.response, this.credential)).addOnFailureListener(new FailureDispatcher(this.handler, 0));
      }
    }
  }
}
