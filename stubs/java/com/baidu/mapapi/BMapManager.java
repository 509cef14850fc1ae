/*
 * Stand-in for the Baidu map SDK's map engine manager (no registry serves that SDK). The engine
 * is a renderer and is not rebuilt: start and stop do nothing and report success.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }
}
