/*
 * Opens a map for a point and turns addresses into coordinates. goToMap sends every channel except
 * "INTL" to the in-app AMap screen, and "INTL" to an external map app through a geo: URI.
 * getLatLng builds one query from its non-empty parts and asks the platform Geocoder for a single
 * match. An I/O failure and an empty result become the two declared exceptions.
 */
package com.taldario.android.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.taldario.android.exception.GeocoderException;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.util.List;

public class MapUtil {

	public static int TYPE_ONLY_GOOGLE = 1;
	
	public static int TYPE_GOOGLE_TALDARIO = 2;
	
	public static int TYPE_GOOGLE_POI = 3;
	
	public static void goToMap(Context context, String x, String y, String addr) {

		// Here x is longitude and y is latitude: the activity reads its "x" extra as latitude, so
		// the two are swapped when put into the intent. A value that doesn't parse throws
		// NumberFormatException out of this branch, while in the other branch the catch turns it
		// into the tip.
		if (!"INTL".equals(AndroidUtil.getChannel(context))) {
			Intent intent = new Intent(context, AmapMapActivity.class);
			intent.putExtra("y", Double.parseDouble(x));
			intent.putExtra("x", Double.parseDouble(y));
			intent.putExtra("address", addr);
			context.startActivity(intent);
		} else {
            try {  
                Uri mUri=Uri.parse("geo:" + Double.parseDouble(y) + "," + Double.parseDouble(x) + "?q="+addr);  
                Intent mIntent=new Intent(Intent.ACTION_VIEW,mUri);  
                context.startActivity(mIntent);  
            }catch (Exception e)  
            {  
            	DdUtil.showTip(context, "您未安装地图，不能查看！");
            }
		}
	}
	
	/**
	 * Looks up the position of an address (first part, then the city and any further hints that
	 * are given) with the platform Geocoder. Returns {longitude, latitude}.
	 */
	public static double[] getLatLng(Activity act, String... parts) throws ConnectException,
			GeocoderException {
		StringBuilder query = new StringBuilder();
		for (String part : parts) {
			if (part != null && part.length() > 0) {
				// Parts are joined with single spaces and null or empty ones are skipped; for
				// example ("中山路1号", null, "南京") gives "中山路1号 南京".
				query.append(query.length() > 0 ? " " : "").append(part);
			}
		}
		List<Address> found;
		try {
			found = new Geocoder(act).getFromLocationName(query.toString(), 1);
		} catch (IOException e) {
			// Geocoder reports a network or service failure as IOException, which is rethrown as
			// ConnectException with the same message.
			throw new ConnectException(e.getMessage());
		}
		if (found == null || found.isEmpty()) {
			throw new GeocoderException("no position for " + query);
		}
		// Longitude comes first in the returned pair: index 0 is longitude and index 1 is
		// latitude.
		return new double[] { found.get(0).getLongitude(), found.get(0).getLatitude() };
	}

	/** The same lookup for a point of interest named by the parts. */
	public static double[] getLatLngByPoi(Activity act, String... parts) throws ConnectException,
			GeocoderException {
		return getLatLng(act, parts);
	}
}
