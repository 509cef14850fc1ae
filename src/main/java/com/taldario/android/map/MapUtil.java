package com.taldario.android.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;

public class MapUtil {

	public static int TYPE_ONLY_GOOGLE = 1;
	
	public static int TYPE_GOOGLE_TALDARIO = 2;
	
	public static int TYPE_GOOGLE_POI = 3;
	
	public static void goToMap(Context context, String x, String y, String addr) {

		// Any channel except "INTL" opens the in-app map, passing caller x (longitude) as "y" and
		// y (latitude) as "x". A non-numeric value throws here, but in the geo: branch it only
		// shows the tip.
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
	
}
