package com.ralnoro.iwawahome2;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's tabs work as a device's (robolectric.properties): Robolectric's own TabHost shadow stacks the tab labels
 * and shows every tab's content at once; this one lets the framework's TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class ShadowDeviceTabHost extends ShadowViewGroup {
    /** The framework's TabSpec runs as on a device. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowDeviceTabSpec {
    }
}
