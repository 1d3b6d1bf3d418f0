/*
 * Application subclass that adds only process-wide public static state: two booleans, a two-slot
 * boolean array and an untyped list.
 */
package app.config.xml;

import android.app.Application;

import java.util.ArrayList;

public final class ZalvovexHomeApplication extends Application {

	public static boolean parentMode = false;

	public static final boolean[] flags = { false, false };
	
	public static boolean sessionActive = false;

	public static ArrayList pendingItems = new ArrayList();
}
