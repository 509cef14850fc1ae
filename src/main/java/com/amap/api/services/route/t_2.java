/*
 * Adds only a constructor that passes a T value and a Proxy upward.
 */
package com.amap.api.services.route;

import java.net.Proxy;

public abstract class t_2<T, V> extends
		com.amap.api.services.core.h_2<T, V> {
	public t_2(T t, Proxy proxy) {
		super(t, proxy);
	}
}
