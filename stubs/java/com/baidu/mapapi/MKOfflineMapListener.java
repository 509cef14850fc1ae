/*
 * Stand-in for the Baidu map SDK's offline-map listener (no registry serves that SDK); the
 * stand-in never downloads offline maps, so it never calls it.
 */
package com.baidu.mapapi;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
