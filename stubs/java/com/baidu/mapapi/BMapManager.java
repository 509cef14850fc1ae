/*
 * Stand-in for the Baidu map SDK's map engine manager (no registry serves that SDK). The engine
 * is a renderer and is not rebuilt: start and stop only record whether it runs.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private boolean started;

    public BMapManager(Context context) {
    }

    public boolean start() {
        started = true;
        return true;
    }

    public boolean stop() {
        started = false;
        return true;
    }

    public boolean isStarted() {
        return started;
    }
}
