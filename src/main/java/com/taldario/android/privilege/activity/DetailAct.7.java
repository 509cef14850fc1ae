package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.inte.IInti;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.Tools;
import com.taldario.framework.weibo.ShareToWeiboUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class DetailAct extends BaseActivity implements IInti {
    boolean zhankaiFlag = false;
    String[] poi_facilitys;
    private String gold_rate;
    TextView pinfen, yuanjia, allpoints;
    View activit_v;
    Button buy;
    private LinearLayout typeicons;
    private float preferential_total, quondam_total;
    String order_coupon_id, cid, contents, title, distance;
    private TextView shenjiaT;
    private String course_ids = "";
    private String use_state;
    String pay_type;
    private String max_used_gold;
    private String dis_islimit;
    HashMap<String, String> tjmap;
    private String cityno;

    private Gallery g;
    private LayoutInflater factory;
    String[] iamgePathsmall;
    String[] imagePath;
    View image_g;
    public static ArrayList<HashMap<String, String>> defaultMenu = null;

    LinearLayout default_menu;
    Animation picshow;
    LayoutInflater mInflater;
    int count;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            yinxiang();
            if (resultCode == 199) {
                // The totals and the id list are cleared first because the loop only adds to them.
                // Without this, a second result of 199 would double-count.
                quondam_total = 0;
                preferential_total = 0;
                course_ids = "";
                // defaultMenu is static and must be non-null with every entry holding these keys.
                // Otherwise the exception lands in the catch below, and the rest of this method is
                // skipped.
                for (HashMap<String, String> dm : defaultMenu) {
                    String quondam_price = dm.get("quondam_price").toString();
                    // Each price is added through BigDecimal built from Float.toString, so the
                    // running total follows the decimal text rather than binary float noise. For
                    // example, 0.1f plus "0.2" gives exactly 0.3 before the final floatValue().
                    BigDecimal b1 = new BigDecimal(Float.toString(quondam_total));
                    BigDecimal b2 = new BigDecimal(quondam_price);
                    quondam_total = b1.add(b2).floatValue();

                    String preferential_price = dm.get("preferential_price").toString();
                    BigDecimal b11 = new BigDecimal(Float.toString(preferential_total));
                    BigDecimal b21 = new BigDecimal(preferential_price);
                    preferential_total = b11.add(b21).floatValue();

                    String course_id = dm.get("course_id").toString();
                    // Every id is followed by a comma, so two dishes give "12,15,". The payment
                    // branch removes the last character before passing it on.
                    course_ids += course_id + ",";

                }


                TextView yuanjia = (TextView) findViewById(R.id.yuanjia);
                TextView xianjia = (TextView) findViewById(R.id.xianjia);


                yuanjia.setText("原价 ￥" + quondam_total);
                xianjia.setText("现价 ￥" + preferential_total);

                BigDecimal b1 = new BigDecimal(Float.toString(quondam_total));
                BigDecimal b2 = new BigDecimal(Float.toString(preferential_total));

                // The saving is the original price minus the current price, done in BigDecimal.
                // For example, 30.0 minus 25.5 shows "省 ￥4.5".
                float shen = b1.subtract(b2).floatValue();
                shenjiaT.setText("省 ￥" + shen);

                defalutInit();

            }
            if (requestCode == 1011 && resultCode == 10111) {
                Intent it = new Intent(mthis, PayOffActivity.class);
                tjmap.put("detailbuy", "1");
                it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                it.putExtra("coupon_name", title);
                it.putExtra("coupon_info", contents);
                it.putExtra("quondam_total", quondam_total);
                it.putExtra("preferential_total", preferential_total);
                it.putExtra("max_used_gold", max_used_gold);
                it.putExtra("gold_rate", gold_rate);
                it.putExtra("cid", cid);
                // The trailing comma is removed only when the string holds more than one
                // character. An empty list, or a lone ",", sends no course_ids at all.
                if (course_ids != null && course_ids.length() > 1)
                    it.putExtra("course_ids", course_ids.substring(0, course_ids.length() - 1));
                it.putExtra("coupon_type", 1);
                it.putExtra("dis_islimit", dis_islimit);
                it.putExtra("detailurl", baseUrl);
                startActivity(it);
            } else if (requestCode == 1011 && resultCode == 10112) {
                Intent it = new Intent(mthis, PayOffActivity.class);
                tjmap.put("detailbuy", "1");
                it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                it.putExtra("coupon_name", title);
                it.putExtra("coupon_info", contents);
                it.putExtra("quondam_total", quondam_total);
                it.putExtra("preferential_total", preferential_total);
                it.putExtra("max_used_gold", max_used_gold);
                // Coupon type 2 sends no course_ids. Only type 1 carries the selected dishes.
                it.putExtra("coupon_type", 2);
                it.putExtra("cid", cid);
                it.putExtra("gold_rate", gold_rate);
                it.putExtra("detailurl", baseUrl);
                it.putExtra("dis_islimit", dis_islimit);
                startActivity(it);
            } else if (requestCode == 1011 && resultCode == 10113) {
                createTowCode(1, order_coupon_id);
            } else if (requestCode == 1012 && activit_v != null) {
                Intent it = new Intent(mthis, WebViewActivity.class);
                // The tag must hold at least three comma-separated fields: the page URL, then the
                // bank activity id, then the bank type. Fewer fields throw and are caught below.
                it.putExtra("url", activit_v.getTag().toString().split(",")[0] + "?disid=" + cid + "&mapid=" + cityno + "&bankactid="
                        + activit_v.getTag().toString().split(",")[1]
                        + "&userid=" + DdUtil.getUserId(mthis)
                        + "&dynamic_pwd=" + DdUtil.getDynamicid(mthis)
                        + "&platform=a"
                        + "&banktype=" + activit_v.getTag().toString().split(",")[2]);
                it.putExtra("tit", "活动详情");
                startActivity(it);
            }
            // The Renren share handler receives every result, whatever the request code.
            ShareToWeiboUtil.getRMCforRenren(mthis).onActivityResult(requestCode, resultCode, data);
            if (DianpingPrivilegeActivity.needRefresh) {//刷新本页面的状态
                yinxiang();
                // needRefresh is static and shared with the other activity. It is cleared after
                // the reload so that one change triggers only one refresh.
                DianpingPrivilegeActivity.needRefresh = false;
                if (typeicons != null)
                    typeicons.removeAllViews();
            }
        } catch (Exception e) {

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    void yinxiang() {
        pinfen = (TextView) findViewById(R.id.pinfen);
        // Placeholder dashes are shown until the request returns. The taste column appears only
        // when is_food is "1".
        if (Preferences.is_food.equals("1"))
            pinfen.setText("服务 -  | 环境  - | 口味  -");
        else
            pinfen.setText("服务 -  | 环境  - ");
        DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.overall) + "?disid=" + cid, DdUtil.LoadingType.NOLOADING,
                new OnGetBinListener() {
                    @Override
                    public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                        CommonProtoBufResult.Map map = bin.getInfoMap();
                        String servicescore_avg = map.get("servicescore_avg");//服务平均分
                        String environmentscore_avg = map.get("environmentscore_avg");//环境平均分
                        String tastescore_avg = map.get("tastescore_avg");//口味平均分
                        String overall_avg = map.get("overall_avg");//总体平均分
                        String imgsrc = map.get("imgsrc");//图片路径
                        String imgsrcsmall = map.get("imgsrcsmall");//缩略图路径
                        findViewById(R.id.yingxiang_rel).setVisibility(View.VISIBLE);
                        aq.id(R.id.ll_all_p).visible();


                        if (servicescore_avg != null && !servicescore_avg.equals("")) {
                            // A score must be an integer string, because parseInt throws on
                            // anything else, including "null".
                            servicescore_avg = Tools.dealStar(Integer.parseInt(servicescore_avg)) + "星";
                            servicescore_avg = "服务 " + servicescore_avg;
                        } else
                            servicescore_avg = "服务 - ";
                        if (environmentscore_avg != null && !environmentscore_avg.equals("")) {
                            environmentscore_avg = Tools.dealStar(Integer.parseInt(environmentscore_avg)) + "星";
                            environmentscore_avg = " | 环境 " + environmentscore_avg;
                        } else
                            environmentscore_avg = " | 环境  -";
                        if (Preferences.is_food.equals("1")) {
                            if (tastescore_avg != null && !tastescore_avg.equals("")) {
                                tastescore_avg = Tools.dealStar(Integer.parseInt(tastescore_avg)) + "星";
                                tastescore_avg = " | 口味 " + tastescore_avg;
                            } else
                                tastescore_avg = " | 口味  -";
                        } else {
                            tastescore_avg = "";
                        }
                        pinfen.setText(servicescore_avg + environmentscore_avg + tastescore_avg);
                        allpoints = (TextView) DetailAct.this.findViewById(R.id.allpoints);
                        // The server may send the literal text "null", so it is treated the same
                        // as a missing value.
                        if (overall_avg != null && overall_avg != null && !overall_avg.equals("null") && overall_avg.length() > 0) {
                            allpoints.setText("网友点评");

                            Integer oag = Integer.parseInt(overall_avg);

                            int star = Tools.dealStar(oag);
                            // Stars 0 and 1 both light only the first star. Values outside 0..5
                            // leave every star unchanged.
                            switch (star) {
                                case 0:
                                    aq.id(R.id.star_1).image(R.drawable.star_ch_s);
                                    break;
                                case 1:
                                    aq.id(R.id.star_1).image(R.drawable.star_ch_s);
                                    break;
                                case 2:
                                    aq.id(R.id.star_1).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_2).image(R.drawable.star_ch_s);
                                    break;
                                case 3:
                                    aq.id(R.id.star_1).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_2).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_3).image(R.drawable.star_ch_s);
                                    break;
                                case 4:
                                    aq.id(R.id.star_1).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_2).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_3).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_4).image(R.drawable.star_ch_s);
                                    break;
                                case 5:
                                    aq.id(R.id.star_1).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_2).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_3).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_4).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_5).image(R.drawable.star_ch_s);
                                    break;
                            }

                        } else {
                            allpoints.setText("网友点评");
                            aq.id(R.id.pinfen_icon_arrow).gone();
                        }
                        // imgsrc is used only when imgsrcsmall is non-empty, so both are expected
                        // together.
                        if (imgsrcsmall == null || imgsrcsmall.equals("")) {
                            image_g.setVisibility(View.GONE);
                        } else {
                            aq.id(R.id.show_pic_c).visible();
                            aq.id(R.id.show_pic_rel).visible();
                            // Entries are separated by commas, and each entry is "url$user$text".
                            // The '$' is escaped because split takes a regex, and the cover image
                            // is the url part of the first entry.
                            imagePath = imgsrc.split(",");
                            aq.id(R.id.show_pic_c).image(imagePath[0].split("\\$")[0]);
                            iamgePathsmall = imgsrcsmall.split(",");
                            addTypeIcon(mthis);
                        }
                    }

                    @Override
                    public void onGetBinError(String msg) {
                    }

                    @Override
                    public void onGet(int percent) {
                    }
                });

    }

    void defalutInit() {
        // Old rows are removed first, so calling this again rebuilds the list rather than
        // appending to it.
        default_menu.removeAllViews();
        for (HashMap hs : defaultMenu) {
            String quondam_price = hs.get("quondam_price").toString();
            String preferential_price = hs.get("preferential_price").toString();
            String course_desc = hs.get("course_desc").toString();
            View view;
            // The layout used when zhankaiFlag is true has no price fields, so only the image and
            // name are filled.
            if (zhankaiFlag)
                view = mInflater.inflate(R.layout.default_menu, null);
            else {
                view = mInflater.inflate(R.layout.default_menu_two, null);
                TextView default_txt_1 = (TextView) view.findViewById(R.id.default_txt_1);
                default_txt_1.setText("原价￥" + quondam_price);
                default_txt_1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                TextView default_txt_2 = (TextView) view.findViewById(R.id.default_txt_2);
                default_txt_2.setText("现价￥" + preferential_price);


                TextView default_txt_3 = (TextView) view.findViewById(R.id.default_txt_3);
                // This is plain float subtraction of the two price strings, unlike the BigDecimal
                // totals above. Both strings must parse as floats.
                float youi = Float.parseFloat(quondam_price) - Float.parseFloat(preferential_price);
                default_txt_3.setText("省￥" + youi);


                TextView default_txt_4 = (TextView) view.findViewById(R.id.default_txt_4);
                default_txt_4.setText(course_desc);
            }
            ImageView pic = (ImageView) view.findViewById(R.id.default_menu_img);
            TextView default_txt = (TextView) view.findViewById(R.id.default_txt);

            // The image is loaded only when the entry has one, and the course name is always
            // required.
            if (hs.get("image") != null)
                aq.id(pic).image(hs.get("image").toString(), true, true);
            default_txt.setText(hs.get("course_name").toString());
            default_menu.addView(view);
        }
    }

    void initAnimText(Animation a) {
        a.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
    }


    /**
     * 两点的距离
     */
    public static float distance(MotionEvent event) {
        // The event must carry at least two pointers, or getX(1) throws. For example, pointers at
        // (0,0) and (3,4) give 5.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点
     */
    public static PointF mid(MotionEvent event) {
        // For example, pointers at (0,0) and (3,4) give the midpoint (1.5, 2).
        float x = (event.getX(1) + event.getX(0)) / 2;
        float y = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(x, y);
    }

    private void addTypeIcon(Activity mthis) {
        this.typeicons = (LinearLayout) this.findViewById(R.id.heads);
        ImageView img = aq.id(R.id.show_pic_c).getImageView();
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View detail_gallery = factory.inflate(R.layout.detail_grelly, null);
                final Dialog dlg = new Dialog(mthis, R.style.dialog_detail);
                dlg.setCanceledOnTouchOutside(true);
                g = (Gallery) detail_gallery.findViewById(R.id.gallery);
                g.setVerticalFadingEdgeEnabled(false);
                g.setHorizontalFadingEdgeEnabled(false);

                g.setAdapter(new BaseAdapter() {

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public int getCount() {
                        // The gallery shows every entry of imagePath. getItem and getItemId are
                        // not used and return placeholders.
                        return imagePath.length;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        View detail_gallery = factory.inflate(R.layout.detail_grelly_item, null);
                        ImageView view = (ImageView) detail_gallery.findViewById(R.id.gallery_image);
                        String imageUrl = imagePath[position].split("\\$")[0];
                        aq.id(view).image(imageUrl);

                        TextView stextView = (TextView) detail_gallery.findViewById(R.id.show_user);
                        // Each entry needs at least three '$' fields here, or indexing [2] throws.
                        String text = imagePath[position].split("\\$")[1] + "  " + imagePath[position].split("\\$")[2];
                        stextView.setText(text);

                        return detail_gallery;
                    }

                });
                dlg.setContentView(detail_gallery);

                dlg.show();
                detail_gallery.setVisibility(View.VISIBLE);
                // The interpolator is set on the shared picshow animation before each start.
                initAnimText(picshow);
                detail_gallery.startAnimation(picshow);

            }
        });


    }

    private void addTypeIconByCanuser(View view, Activity mthis, int position) {
        RelativeLayout il = (RelativeLayout) factory.inflate(R.layout.imageadpater_canuse, null);
        ImageView img = (ImageView) il.findViewById(R.id.gally_image);
        // position must be within poi_facilitys, and view must be a ViewGroup.
        aq.id(img).image(poi_facilitys[position], true, true);
        ((ViewGroup) view).addView(il);
    }

    // 每 10 秒查询一次，最多 15 次，直到 flag 变为 false
    void yanzhengquan() {
        // flag is not reset here. Once a poll has set it false, a later call ends without polling.
        count = 0;
        new Thread() {
            @Override
            public void run() {
                // There are at most 15 rounds 10 seconds apart, so polling lasts about 150
                // seconds. A response that sets flag to false ends it early.
                while (count < 15 && flag) {
                    DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.check_get_coin) + "?userid=" + DdUtil.getUserId(mthis) + "&cid=" + cid,
                            DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {

                                @Override
                                public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                                    flag = DdUtil.dealCoinDetal(mthis, bin);
                                    DdUtil.dealFun(mthis, bin);

                                }

                                @Override
                                public void onGetBinError(String msg) {


                                }

                                @Override
                                public void onGet(int percent) {


                                }
                            });
                    try {
                        sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                    // This is an anonymous Thread with no Runnable, so this call does nothing.
                    super.run();
                }
            }
        }.start();

    }

    boolean flag = true;

    boolean checkOrderStauts(String refound_state, String isexpire) {
        // The buy button is made visible whatever the result.
        findViewById(R.id.buy).setVisibility(View.VISIBLE);
        buy.setVisibility(View.VISIBLE);
        // Expiry is checked first, then refund states 1 and 2, then use state 1, then pay type 2.
        // Any of these gives false. isexpire and refound_state must be non-null.
        if (isexpire.equals("1")) {
            return false;
        } else if (refound_state.equals("1") || refound_state.equals("2")) {
            return false;
        } else if (use_state != null && use_state.equals("1")) {
            return false;
        } else if (pay_type != null && pay_type.equals("2")) {
            return false;
        } else
            return true;
    }


}
