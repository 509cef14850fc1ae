/*
 * Contract for one positioning source, named by getDeviceName, with enabled, locating and
 * continuous-update flags, plus a start call and a teardown call.
 */
package com.taldario.android.locationa;

public interface LocationDevice {

	public abstract void doLocation();

	public abstract String getDeviceName();

	public abstract boolean isEnable();

	public abstract void setEnable(boolean pEnable);

	public abstract boolean isLocating();

	public abstract void setLocating(boolean pLocating);
	
	public abstract boolean isKeepUpdateLocation();
	
	public abstract void keepUpdateLocation(boolean keep);
	
	public abstract void destory();
	
}
