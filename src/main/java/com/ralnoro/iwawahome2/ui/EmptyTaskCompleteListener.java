/*
 * Completion listener for a Play services Task that ignores the outcome, dropping both success and
 * failure.
 */
package com.ralnoro.iwawahome2.ui;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class EmptyTaskCompleteListener implements OnCompleteListener<Void> {
    @Override
    public final void onComplete(@NonNull Task<Void> task) {
    }
}
