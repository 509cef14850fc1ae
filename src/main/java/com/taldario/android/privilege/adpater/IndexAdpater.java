package com.taldario.android.privilege.adpater;

import android.widget.BaseAdapter;

import com.taldario.framework.json.CommonBeanResult;

import java.util.HashMap;

/**
 * Base of the home gallery adapters: each one loads the coupon list into taldarioCouponList, which
 * the gallery's click handler reads through this type.
 */
public abstract class IndexAdpater extends BaseAdapter {
	public CommonBeanResult<HashMap> taldarioCouponList;

	/** Drops what a subclass keeps cached; the base keeps nothing. */
	public void clearCache() {
	}
}
