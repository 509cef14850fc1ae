/*
 * Callback receiving a CommonProtoBufResult.rs result together with a raw byte array.
 */
package com.taldario.framework.listener;

import com.taldario.framework.entity.CommonProtoBufResult;

/**
 * 网络数据接收接口
 * 
 * @Title: OnDataListener
 */
public interface OnDataListener {
    public void onGetFinish(CommonProtoBufResult.rs bin, final byte[] b);
}
