/*
 * Callback with a single OnLogin method that takes no arguments.
 */
package com.taldario.framework.listener;

public interface ILoginCallBack {
    public void OnLogin();
}
