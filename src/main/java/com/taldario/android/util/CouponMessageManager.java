/*
 * Fetches coupon broadcast messages for the user's current location city from a web endpoint and
 * turns the JSON into a CommonBeanResult of TaldarioBroadcast. One lazily created instance serves
 * all callers.
 */
package com.taldario.android.util;

import android.content.Context;
import android.content.res.Resources;

import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.privilege.entity.TaldarioBroadcast;

import java.net.ConnectException;

import org.codehaus.jackson.type.TypeReference;

public class CouponMessageManager {

	private static CouponMessageManager instance;
	
	private CouponMessageManager(){
		
	}
	
	public static CouponMessageManager getInstance(){
		if(null == instance){
			instance = new CouponMessageManager();
		}
		
		return instance;
	}
	
	/**
	 * The URL is the couponmessage string resource plus a query carrying the location city id.
	 * Every exception is caught and printed, so a null return means the request or the parsing
	 * failed. The anonymous TypeReference subclass keeps the full generic type, so Jackson builds
	 * TaldarioBroadcast elements rather than plain maps.
	 */
	@SuppressWarnings("unchecked")
	public CommonBeanResult getConpunMessage(Context context){
		
		CommonBeanResult dd = null;
		try {
			String jsonObject = NetUtil.getSourceByGET(context.getResources().getString(R.string.couponmessage)
					+ "?con=btype=2&g_mapid="+DdUtil.getLocationCityId(context));
			
			JsonHelper<CommonBeanResult<TaldarioBroadcast>> jsonHelper = new JsonHelper<CommonBeanResult<TaldarioBroadcast>>();
			TypeReference<CommonBeanResult<TaldarioBroadcast>> tr = new TypeReference<CommonBeanResult<TaldarioBroadcast>>() {};
			dd = jsonHelper.fromJsonByJskonType(jsonObject, tr);
			
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return dd;
	}
}
