/*
 * Fills a gift detail screen from a protobuf result. Depending on receivetype, it builds either a
 * pick-up text with a picture and a random code, or a delivery text with no picture. It then sets
 * a closing note whose trailing phone number is styled blue. The picture loads through
 * GiftImageCallback; errors and progress are ignored.
 */
package com.taldario.android.privilege.service;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.preferences.DDApplication;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;

class GiftInfoListener implements OnGetBinListener {
    private final TextView content;
    private final ImageView giftPic;
    private final BaseActivity activity;
    private final String receiveType;

    GiftInfoListener(TextView content, ImageView giftPic, BaseActivity activity, String receiveType) {
        this.content = content;
        this.giftPic = giftPic;
        this.activity = activity;
        this.receiveType = receiveType;
    }

    public void onGetFinish(CommonProtoBufResult.rs rs, byte[] data) {
        // A null info map leaves every view as it was.
        if (rs.getInfoMap() != null) {
            CommonProtoBufResult.Map tmpMap = rs.getInfoMap();
            String imgUrl = tmpMap.get("giftpic");
            String phone = "";
            // phone stays empty unless servicephone is present and non-empty; the text then ends
            // with a bare newline after timelimit.
            if (tmpMap.get("servicephone") != null && tmpMap.get("servicephone").length() > 0) {
                phone = tmpMap.get("servicephone");
            }
            // Only the string "1" selects the pick-up layout. Any other value, including a missing
            // one, takes the delivery branch.
            if ("1".equals(tmpMap.get("receivetype"))) {
                String name = DdUtil.getStrNotNull(tmpMap.get("giftdesc")) + "\n";
                String memo = DdUtil.getStrNotNull(tmpMap.get("title")) + "\n" + name
                        + DdUtil.getStrNotNull(tmpMap.get("takenaddress")) + "\n"
                        + DdUtil.getStrNotNull(tmpMap.get("servicetime")) + "\n"
                        + DdUtil.getStrNotNull(tmpMap.get("timelimit")) + "\n"
                        + phone;

                if (memo != null) {
                    content.setText(memo);
                }
                // With a URL, the shared DDApplication.aq fetches the image and GiftImageCallback
                // shows or hides it; without a URL, the picture is hidden at once.
                if (imgUrl != null) {
                    DDApplication.aq.id(giftPic).image(imgUrl, new GiftImageCallback(this, activity));
                } else {
                    giftPic.setVisibility(View.GONE);
                }
                // Written only when randomcode is present. The view is looked up in the activity's
                // layout, not passed to this listener.
                if (tmpMap.get("randomcode") != null) {
                    TextView txt_randomcode = (TextView) activity.findViewById(R.id.txt_randomcode);
                    txt_randomcode.setText(DdUtil.displayFormatStr(tmpMap.get("randomcode"), 4));

                }
            } else {
                String memo = DdUtil.getStrNotNull(tmpMap.get("title")) + "\n\n"
                        + DdUtil.getStrNotNull(tmpMap.get("receivename")) + "\n"
                        + DdUtil.getStrNotNull(tmpMap.get("receivemobile")) + "\n"
                        + DdUtil.getStrNotNull(tmpMap.get("receiveaddress")) + "\n";
                giftPic.setVisibility(View.GONE);
                content.setText(memo);
            }
            // A missing txt_mark view or a styling failure is only logged.
            try {
                TextView txt_mark = (TextView) activity.findViewById(R.id.txt_mark);
                String test = "活动最终解释权归示例公司所有\n如有任何疑问,欢迎拨打:400-000-0000";
                // Unless the constructor's receiveType (not the map's receivetype) is "2", a
                // reminder line is prepended. Because it goes in front, the span from length-12 to
                // length still covers the number at the end.
                if (!"2".equals(receiveType))
                    test = "兑换前请务必保留此消息\n" + test;
                // highlights the trailing 12-character phone number
                txt_mark.setText(StrUtil.changeTextStyle(test, test.length() - 12, test.length(), Color.BLUE));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onGetBinError(String msg) {
    }

    public void onGet(int percent) {
    }
}
