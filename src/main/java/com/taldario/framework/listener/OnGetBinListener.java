package com.taldario.framework.listener;

import com.taldario.framework.entity.CommonProtoBufResult;

/**网络数据接收接口
 * @Title: OnGetBinListener
 */
public interface OnGetBinListener {
    /**百分比接收当前进度接口
     * @param pergress
     * @Return: void
     */
    public void onGet(final int pergress);
    
    /**得到数据信息
     * @param bin
     * @Return: void
     */
    public void onGetFinish(CommonProtoBufResult.rs bin, byte[] b);
    
    /**数据读取异常
     * @Return: void
     */
    public void onGetBinError(String error);
}
