package com.ralnoro.iwawahome2.ui;

import android.os.Bundle;

/**
 * The HOME entry (CATEGORY_HOME, enabled by setHomeActivityEnabled while the kid's home is locked).
 * A press of HOME opens the screen of the saved home area, as ServiceToActivity does.
 */
public class HomePageActivity extends ServiceToActivity {

    // Cleared by the welcome screen before HOME is enabled; set once HOME has been answered.
    public static boolean homeLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeLoaded = true;
    }
}
