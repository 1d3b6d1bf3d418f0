/*
 * Routes a task failure to the receiver chosen by the type code, each case casting object to the
 * class it expects. Case 0 and the default set a failure UiState on a view model, and case 1 sends
 * collisions to merge handling. Case 2 reports to a credential callback, while cases 3 and 4 hand
 * the error to activities.
 */
package auth.handlers;

import androidx.credentials.playservices.HiddenActivity;

import app.viewmodel.AppViewModel;

import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.KickoffActivity;
import com.firebase.ui.auth.ui.InvisibleActivityBase;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import credentials.CredentialHelper;
import kickoff.StartViewModel;
import result.UiState;
import signin.ResultViewModel;

public final class FailureDispatcher implements OnFailureListener {
  public final int type;

  public final Object object;

  public FailureDispatcher(Object object, int type) {
    this.type = type;
    this.object = object;
  }


  @Override
  public final void onFailure(Exception e) {
    switch (type) {
      case 0: {
        ResultViewModel viewModel = (ProviderSignInHandler)this.object;
        viewModel.setResult(UiState.failure(e));
        break;
      }

      case 1: {
        AppViewModel viewModel = (AppViewModel)object;
        // A collision carries an updated credential, which goes to merge handling instead of being
        // shown as an error; any other exception becomes a plain failure state.
        if (e instanceof FirebaseAuthUserCollisionException) {
          viewModel.handleMergeFailure(((FirebaseAuthUserCollisionException)e).getUpdatedCredential());
        } else {
          viewModel.setResult(UiState.failure(e));
        }
        break;
      }

      case 2: {
        ((CredentialHelper.Callback)object).onError(e);
        break;
      }

      case 3: {
        HiddenActivity.g((HiddenActivity)this.object, e);
        break;
      }

      case 4: {
        InvisibleActivityBase base = (KickoffActivity)this.object;
        base.O(0, IdpResponse.d(new FirebaseUiException(2, e)));
        break;
      }

      default: {
        ResultViewModel viewModel = (StartViewModel)object;
        viewModel.setResult(UiState.failure(e));
      }
    }

  }
}
