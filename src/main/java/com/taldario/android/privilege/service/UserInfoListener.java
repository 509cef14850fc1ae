/*
 * Stores a user-info response in DDService's static state. It keeps the whole result in msgrs,
 * then updates counters and flags for activities, messages, cards, savings, wallet, orders,
 * coupons and lotteries. It refreshes the coupon count and updates the activity's tip badge when
 * the tip sum is positive. Last, it runs the caller's IgetUser callback on the UI thread.
 */
package com.taldario.android.privilege.service;

import android.app.Activity;

import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

class UserInfoListener implements OnGetBinListener {
    private final Activity activity;
    private final DDService.IgetUser userCallback;

    UserInfoListener(Activity activity, DDService.IgetUser userCallback) {
        this.activity = activity;
        this.userCallback = userCallback;
    }

    @Override
    public void onGetFinish(CommonProtoBufResult.rs rs, byte[] data) {
        // msgrs is replaced first, before any parsing below can throw.
        DDService.msgrs = rs;

        DDService.getCouponNumber(activity);
        if (rs.getInfoMap().get("is_new_act") != null) {
            // Flags are only raised: "1" or "true" sets the tip to 1, and any other value leaves
            // the earlier value in place.
            if ("1".equals(rs.getInfoMap().get("is_new_act"))) {
                DDService.tip_activities = 1;
            }
        }
        if (rs.getInfoMap().get("is_new_message") != null) {
            if ("true".equals(rs
                    .getInfoMap().get("is_new_message"))) {
                DDService.tip_msg = 1;
            }
        }
        if (rs.getInfoMap().get("flower_new") != null) {
            // Requires a numeric value; a NumberFormatException stops the rest of the method,
            // including the callback.
            DDService.tip_flowercard_num = Integer.parseInt(rs.getInfoMap().get("flower_new").toString());
        }

        if (rs.getInfoMap().get("card_new") != null) {
            DDService.tip_membercard_num = Integer.parseInt(rs.getInfoMap().get("card_new").toString());
        }
        // save_monery is kept as text, not parsed.
        if (rs.getInfoMap().get("save_monery") != null) {
            DDService.tip_save_monery = rs.getInfoMap()
                    .get("save_monery").toString();
        }
        if (rs.getInfoMap().get("is_new_gold") != null) {
            if ("true".equals(rs.getInfoMap().get("is_new_gold"))) {
                DDService.tip_wallet = 1;
            }
        }
        if (rs.getInfoMap().get("is_new_order") != null) {
            if ("true".equals(rs.getInfoMap().get("is_new_order"))) {
                DDService.tip_order = 1;
            }
        }
        if (rs.getInfoMap().get("is_new_coupon") != null) {
            DDService.tip_is_new_coupon = Integer.parseInt(rs.getInfoMap().get("is_new_coupon"));
        }
        if (rs.getInfoMap().get("is_new_lottery") != null) {
            DDService.tip_is_new_lottery = Integer.parseInt(rs.getInfoMap().get("is_new_lottery"));
        }
        // is_new_act feeds two fields: tip_activities becomes 1 only on "1", while this one takes
        // the parsed number.
        if (rs.getInfoMap().get("is_new_act") != null) {
            DDService.tip_is_is_new_act = Integer.parseInt(rs.getInfoMap().get("is_new_act"));
        }
        // A zero tip sum, or an activity that is not a BaseActivity, leaves the badge as it was.
        if (DDService.getTipSum(activity) > 0) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setTipNum();
            }
        }
        // A null callback is allowed. When one is given, runOnUiThread runs it on the UI thread
        // whatever thread delivered this result.
        if (userCallback != null) {
            activity.runOnUiThread(new UserCallbackRunnable(this, userCallback));
        }
    }

    @Override
    public void onGetBinError(String msg) {
    }

    @Override
    public void onGet(int percent) {
    }
}
