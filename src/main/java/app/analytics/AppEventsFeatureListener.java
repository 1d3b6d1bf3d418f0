/*
 * Implements the FeatureManager callback. Only when it is passed true does it submit a new
 * FeatureTask(0) through execute on the object h_2.a() returns; any exception from that call is
 * caught and dropped.
 */
package app.analytics;

import app.tasks.FeatureTask;

import com.facebook.LoggingBehavior;
import com.facebook.internal.FeatureManager;

import java.util.HashSet;

public final class AppEventsFeatureListener implements FeatureManager.b {

    @Override
    public final void a(boolean enabled) {
        if (enabled) {
            try {
                com.facebook.h_2.a().execute(new FeatureTask(0));
            } catch (Exception unused) {
                HashSet<LoggingBehavior> loggingBehaviors = com.facebook.h_2.a;
            }
        }
    }
}
