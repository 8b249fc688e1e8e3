/*
 * Registers empty Robolectric shadows for TabHost and its TabSpec so that the framework's own tab
 * code runs in tests.
 */
package com.nordelor.changreader;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow adds each indicator to the TabHost instead of its TabWidget;
 * these empty shadows let the framework's TabHost code run (robolectric.properties names them).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
