/*
 * Stand-in for the Baidu location SDK's listener (no registry serves that SDK): it hears each fix
 * the LocationClient has.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
