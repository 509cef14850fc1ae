/*
 * Routes route search results, which arrive as Messages, to callbacks on a.b. The what value picks
 * the kind: 10 for bus, 11 for drive, 12 for walk. obj holds the result and the "errorCode" entry
 * of the data Bundle holds the code.
 */
package com.amap.api.services.route;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class r_2 extends Handler {
	final RouteSearch a;

	r_2(RouteSearch routesearch) {
		super();
		a = routesearch;
	}

	@Override
    public void handleMessage(Message message) {
		// If a.b is null, every message is dropped.
		if (a.b == null) {
			return;
		}
		if (message.what == 10) {
			Bundle bundle = message.getData();
			// A message with no data Bundle gets no callback at all.
			if (bundle != null) {
				int i = bundle.getInt("errorCode");
				a.b.onBusRouteSearched((BusRouteResult) message.obj,
						i);
			}
		} else if (message.what == 11) {
			Bundle bundle1 = message.getData();
			if (bundle1 != null) {
				int j = bundle1.getInt("errorCode");
				a.b.onDriveRouteSearched((DriveRouteResult) message.obj,
						j);
			}
		} else if (message.what == 12) {
			Bundle bundle2 = message.getData();
			if (bundle2 != null) {
				int k = bundle2.getInt("errorCode");
				a.b.onWalkRouteSearched((WalkRouteResult) message.obj, k);
			}
		}
	}
}
