/*
 * Stand-in for the Baidu map SDK's MapActivity (no registry serves that SDK): a plain Activity;
 * initMapActivity only reports whether it was given a map manager.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    public boolean initMapActivity(BMapManager manager) {
        return manager != null;
    }

    protected abstract boolean isRouteDisplayed();
}
