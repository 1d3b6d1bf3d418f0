/*
 * Builds a failure UiState from the exception, but the returned state is neither stored nor passed
 * on.
 */
package auth.handlers;

import com.google.android.gms.tasks.OnFailureListener;

import result.UiState;

public final class FailureLogger implements OnFailureListener {

    @Override
    public final void onFailure(Exception e) {
        UiState.failure(e);
    }

}
