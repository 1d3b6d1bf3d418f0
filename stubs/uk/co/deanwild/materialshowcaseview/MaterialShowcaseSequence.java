// Stand-in for MaterialShowcaseView's sequence (the library is not served by the registries here): shows its
// showcases one after another, once per sequence id (remembered in the "material_showcaseview_prefs" file).
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.Queue;

public class MaterialShowcaseSequence {
    private static final String PREFS = "material_showcaseview_prefs";
    private final Activity activity;
    private final String sequenceId;
    private final Queue<MaterialShowcaseView> showcaseQueue = new LinkedList<>();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView showcaseView) {
        showcaseQueue.add(showcaseView);
        return this;
    }

    public void start() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("status_" + sequenceId, false)) {
            return;
        }
        showNext();
    }

    private void showNext() {
        MaterialShowcaseView next = showcaseQueue.poll();
        if (activity.isFinishing()) {
            return;
        }
        if (next == null) {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("status_" + sequenceId, true).apply();
            return;
        }
        next.setOnDismissed(this::showNext);
        next.show(activity);
    }
}
