package com.taldario.android.locationa;

/**
 * Callback that delivers one city number as an int, so any zero-padded string form is lost.
 */
public interface OnGetCityNoListener {
    /**
     * 返回城市编码
     * 
     * @param cityNo 城市编码
     */
	public void onGetCityNo(int cityNo);
}
