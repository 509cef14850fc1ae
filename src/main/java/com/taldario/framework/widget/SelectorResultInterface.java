/*
 * Callback that receives a chosen selection as a key, a value and a unit.
 */
package com.taldario.framework.widget;

public interface SelectorResultInterface
{
	public void successed(String key, String value, String unit);
}
