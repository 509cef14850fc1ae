/*
 * Implements OnGetBinListener with empty callbacks, so a subclass overrides only the ones it
 * needs, and adds an iscancle flag with a getter and setter.
 */
package com.taldario.framework.listener;

import com.taldario.framework.entity.CommonProtoBufResult;

public class AbsOnGetBinListener implements OnGetBinListener {

    /**
     * Starts false; this class only stores and returns it, so any effect comes from code that
     * calls isIscancle.
     */
    boolean             iscancle = false;

    /**
     * @return the iscancle
     */
    public boolean isIscancle() {
        return iscancle;
    }

    /**
     * @param iscancle the iscancle to set
     */
    public void setIscancle(boolean iscancle) {
        this.iscancle = iscancle;
    }

    /**
     * @see com.taldario.framework.listener.OnGetBinListener#onGet(int)
     */
    @Override
    public void onGet(int percent) {
    }

    /**
     * @see com.taldario.framework.listener.OnGetBinListener#onGetBinError(java.lang.String)
     */
    @Override
    public void onGetBinError(String msg) {
    }

    /**
     * @see com.taldario.framework.listener.OnGetBinListener#onGetFinish(com.taldario.framework.entity.CommonProtoBufResult.rs,
     *      byte[])
     */
    @Override
    public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
    }

}
