/*
 * Holds a single static linked list of activities, shared across the whole process.
 */
package app.config.xml;

import android.app.Activity;

import java.util.LinkedList;

public final class ActivityStack {
    public static final LinkedList<Activity> activities = new LinkedList<>();
}
