/*
 * A Runnable whose taskType chooses between two jobs. Type 0 loads the stored analytics user id
 * through UserIdStore. Any other type fetches this app's monitoring_config with a Graph request
 * made on the calling thread, then copies each sample rate it finds into
 * SampleRateStore.sampleRates.
 */
package app.analytics;

import android.os.Bundle;

import app.monitoring.SampleRateStore;
import app.sdk.SdkValidator;
import app.util.TextUtil;

import com.facebook.GraphRequest;
import com.facebook.LoggingBehavior;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppEventsSettingsTask implements Runnable {

    public final int taskType;

    public AppEventsSettingsTask(final int taskType) {
        this.taskType = taskType;
    }

    @Override
    public final void run() {
        if (this.taskType == 0) {
            UserIdStore.loadUserId();
        } else {
            // Only the monitoring_config field is requested; the parsing below reads it as an
            // object holding a sample_rates array of {key, value} entries.
            Bundle parameters = TextUtil.bundleOf("fields", "monitoring_config");
            HashSet<LoggingBehavior> loggingBehaviors = com.facebook.h_2.a;
            SdkValidator.ensureInitialized();
            String applicationId = com.facebook.h_2.c;
            GraphRequest sampleRatesRequest = new GraphRequest(
                    null, applicationId, null, null, null);
            sampleRatesRequest.h = true;
            sampleRatesRequest.e_3 = parameters;
            JSONObject result = sampleRatesRequest.d().b;
            // A null JSON result leaves the stored sample rates untouched.
            if (result != null) {
                try {
                    // A JSONException from a missing field or a wrong type ends parsing at that
                    // entry; rates already put before it are kept.
                    JSONArray sampleRates = result.getJSONObject(
                            "monitoring_config"
                    ).getJSONArray("sample_rates");
                    for (int i = 0; i < sampleRates.length(); i++) {
                        JSONObject entry = sampleRates.getJSONObject(i);
                        String key = entry.getString("key");
                        int rate = entry.getInt("value");
                        // The entry keyed "default" is skipped. Every other entry overwrites any
                        // rate stored under the same key, so {key:"a", value:5} stores a→5.
                        if (!"default".equals(key)) {
                            SampleRateStore.sampleRates.put(key, rate);
                        }
                    }
                } catch (JSONException unused) {
                }
            }
        }
    }
}
