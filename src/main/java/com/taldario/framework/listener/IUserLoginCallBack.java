package com.taldario.framework.listener;

/**
 * 用户账号密码登录返回
 */
public interface IUserLoginCallBack {
    /**
     * 
     * @param result
     * @param message
     */
    public void OnLogin(int result, String message);
}
