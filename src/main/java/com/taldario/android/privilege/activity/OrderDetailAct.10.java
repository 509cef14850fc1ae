package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;
import java.util.HashMap;
import java.util.List;

public class OrderDetailAct extends CameraActivity {
    
    private class OnGetBinListenerClazz implements OnGetBinListener {

        public void onGetBinError(String error) {
            ((MyQuery) aq.id(R.id.get_internal_activity_tow)).gone();
        }

        public void onGet(int p) {
            // The progress view may be absent from the current layout, so it is looked up before
            // being set.
            if (findViewById(R.id.txt1) != null) {
                ((TextView) findViewById(R.id.txt1)).setText(p + "%");
            }
        }

        /**
         * infoMap must be set before this runs.
         */
        public void parseLimitedinfo() {
            can_use_poi_name = infoMap.get("can_use_poi_name");//适用商户
            can_use_poi_id = infoMap.get("can_use_poi_id");//商户id
            can_use_poi_address = infoMap.get("can_use_poi_address");//商户地址
            can_use_cd_name = infoMap.get("can_use_cd_name");//所属商圈
            can_use_poi_tel = infoMap.get("can_use_poi_tel");//商户电话
        }
    }
    
    /**
     * 拨打电话
     */
    private class PhoneListener implements View.OnClickListener {

        private String pid;
        private String mCan_use_poi_tel;//有可能有多个号码
        private String mCan_poi_name;

        public PhoneListener(String id, String tel, String poi_name) {
            pid = id;
            mCan_use_poi_tel = tel;
            mCan_poi_name = poi_name;
        }

        public void onClick(View v) {
            String[] xy = DdUtil.getXy(mthis);
            String url = DdUtil.getUrl(mthis, R.string.get_point_poilist);
            url += "?cid=" + cid;
            url += "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
            // getXy is expected to return at least two values, x then y.
            url += "&x=" + xy[0] + "&y=" + xy[1];

            
            // When is_limited is "3", numbers come from the stored merchant phone field and no
            // request is made; any other value fetches the merchant list from the server.
            if(!StrUtil.isNullOrEmpty(is_limited) && "3".equals(is_limited)){//直接拨打
                if(StrUtil.isNullOrEmpty(mCan_use_poi_tel) || "无".equals(mCan_use_poi_tel)){
                    DdUtil.showTip(mthis, "该商户无电话号码");
                }else{
                    // Numbers are separated by single spaces, and each piece becomes one choice in
                    // the dialog.
                    String[]msg = can_use_poi_tel.split(" ");
                    showdialog(msg);
                }
            }
            else{
            DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, DBService.day7, new OnGetBinListener() {

                public void onGet(int p) {
                }

                public void onGetFinish(CommonProtoBufResult.rs rs1, byte[] b) {
                    // Reset on every response so repeated taps do not append to the previous list.
                    phone_all = "";
                    ap_all = "";
                    if (rs1 != null && rs1.getResultListList() != null && rs1.getResultListList().size() > 0) {
                        List<CommonProtoBufResult.Map> poiList = rs1.getResultListList();
                        if (poiList.size() > 0) {
                            for (int i = 0; i < poiList.size(); i++) {
                                HashMap map = DdUtil.getMapFromBin(poiList.get(i));
                                try {
                                    // Only the first number of each merchant is kept, with "@"
                                    // ending each entry, so the display list and the number list
                                    // line up by index.
                                    phone_all += map.get("tel").toString().split(" ")[0] + "@";
                                    ap_all += map.get("pname").toString() + "  " + map.get("tel").toString().split(" ")[0]
                                            + "@";
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (ap_all.split("@").length >= 1) {
                            final String[] ps = ap_all.split("@");
                            // -1 leaves no choice preselected.
                            AlertDialog ad = new AlertDialog.Builder(mthis).setSingleChoiceItems(ps, -1, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // which is the display index, and it picks the number at the
                                    // same position in phone_all.
                                    DdUtil.phone(mthis, phone_all.split("@")[which]);
                                }
                            }).create();
                            ad.show();
                        } else {
                            DdUtil.showTip(mthis, "该商户无电话号码");
                        }

                    }
                }

                public void onGetBinError(String error) {
                }
            });
        }
    }
    }
    Dialog dialog;
    private String cid;

    String phone_all = "";

    String ap_all = "";

    String pid;

    String url;

    private String is_limited;
    private String can_use_poi_name;
    private String can_use_poi_id;
    private String can_use_poi_address;
    private String can_use_cd_name;
    private String can_use_poi_tel;
    private CommonProtoBufResult.Map infoMap; 
}
