/*
 * Callback receiving an int result code and a message string.
 */
package com.taldario.framework.listener;

/**
 * 商家版账户绑定返回
 */
public interface IAccountBindingCallBack {
    public void onBinded(int result, String message);
}
