/*
 * Stand-in for the Baidu map SDK's MapActivity (no registry serves that SDK): a plain Activity
 * that keeps the map manager it is given.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    private BMapManager manager;

    public boolean initMapActivity(BMapManager manager) {
        this.manager = manager;
        return manager != null;
    }

    public BMapManager getMapManager() {
        return manager;
    }

    protected abstract boolean isRouteDisplayed();
}
