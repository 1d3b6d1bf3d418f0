/*
 * Completes a provider sign-in for the view model and, when a credential is pending, links it to
 * the resulting account. A response failing its f() check, or a set pendingEmail differing from
 * the response's c() value, is reported as a failure. Otherwise the state becomes loading and one
 * of three paths runs: linking to the current non-anonymous user, a sign-in on the scratch auth
 * during anonymous upgrade, or a normal sign-in continued by DispatchAdapter type 0, which links
 * pendingCredential if set.
 */
package auth.handlers;

import listeners.CompletionHandler;
import listeners.CredentialSuccessHandler;
import listeners.FailureHandler;
import listeners.SuccessHandler;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import authutil.AuthOperations;
import authutil.CredentialUtils;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FlowParameters;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;

import result.UiState;
import signin.AuthViewModel;

/**
账号相关的操作
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class CredentialLinkHandler extends AuthViewModel {
  /**
   * When non-null, must equal the response's c() value or the flow fails with code 6; null skips
   * that check.
   */
  public String pendingEmail;
  public AuthCredential pendingCredential;

  public CredentialLinkHandler(Application application) {super(application);}

  public final void handleIdpResponse(@NonNull IdpResponse response) {
    if (!response.f()) {
      setResult(UiState.failure(response.f));
      return;
    }

    String provider = response.e();
    // Password and phone providers throw instead of producing a UI failure, so they must not be
    // passed to this handler.
    if (TextUtils.equals(provider, "password") || TextUtils.equals(provider, "phone")) {
      throw new IllegalStateException(
          "This handler cannot be used to link email or phone providers.");
    }

    if (pendingEmail != null && !pendingEmail.equals(response.c())) {
      setResult(UiState.failure(new FirebaseUiException(6)));
      return;
    }

    setResult(UiState.loading());
    // Direct linking needs all four conditions; no pending credential, or a null or anonymous
    // current user, sends the flow to the sign-in branch below.
    if (AuthUI.d.contains(provider)
        && this.pendingCredential != null
        && this.auth.getCurrentUser() != null
        && !this.auth.getCurrentUser().isAnonymous()) {
      this.auth
          .getCurrentUser()
          .linkWithCredential(this.pendingCredential)
          .addOnSuccessListener(new SuccessHandler(2, this, response))
          .addOnFailureListener(new FailureLogger())
          .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
              setResult(UiState.failure(e));
            }
          });
    } else {
      AuthOperations handle = AuthOperations.getInstance();
      AuthCredential credential = CredentialUtils.toCredential(response);
      FirebaseAuth firebaseAuth = this.auth;
      FlowParameters flowParameters = this.flowParameters;
      // When the anonymous user may be upgraded, this.auth is not signed in here: with no pending
      // credential the new credential goes straight to handleMergeFailure, otherwise the sign-in
      // runs on the scratch auth instance.
      if (AuthOperations.canUpgradeAnonymous(firebaseAuth, flowParameters)) {
        if (this.pendingCredential == null) {
          this.handleMergeFailure(credential);
        } else {
          handle.getScratchAuth(flowParameters).signInWithCredential(credential)
              .continueWithTask(new com.google.firebase.firestore.auth.b(this.pendingCredential, 7))
              .addOnSuccessListener(new CredentialSuccessHandler(this, credential, 1))
              .addOnFailureListener(new FailureHandler(this, 1));
        }

        return;
      }

      this.auth.signInWithCredential(credential)
          .continueWithTask(new DispatchAdapter(this, 0))
          .addOnCompleteListener(new CompletionHandler(1, this, response));
    }
  }
}
