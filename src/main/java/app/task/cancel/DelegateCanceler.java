/*
 * Adapts a BackgroundJob to CancelAction, cancelling it by calling its cancel with null.
 */
package app.task.cancel;

import app.concurrent.BackgroundJob;
import app.function.CancelAction;

/**
 * Handle task cancel
 */

public final class DelegateCanceler implements CancelAction {

    public final BackgroundJob delegate;

    public DelegateCanceler(BackgroundJob delegate) {
        this.delegate = delegate;
    }

    @Override
    public void cancel() {
        delegate.cancel(null);
    }
}
