package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.more.UserLoginActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.inte.IInti;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class DetailAct extends BaseActivity implements IInti {
    
    CommonProtoBufResult.Map info;
    private HashMap <String, String> nearinfo;
    String cid;
    String title;
    String contents;
    /**显示左时间 人数的*/
    TextView left_time_txt;
    Button buy;
    
    private boolean frompocket;
    HashMap<String, String> tjmap;

    private float quondam_total; // 原价
    private float preferential_total; // 返利
    private String gold_rate;// 返点
    private String dis_islimit;// 是否用码现金折扣券
    private String max_used_gold;
    private String user_can_claim_poinum;
    
    private String buy_use_desc;
    private String buy_use_desc_new;
  
    private String dis_limit_type;
    
    private String dis_usenotes;
    private String poi_limit_notes;//使用地点
    public static String coupon_flag;
    private String course_ids = "";
    private String dis_limit_remainder;//用户剩余商品数量
    @ViewInject(click = "showPocketGrid", id = R.id.store)
    View mStoreView;
	private String checkcode;
	private String cityno;

    private void setCustom_text() {
        String txt = info.get("custom_text");
        ((MyQuery) aq.id(R.id.zhekou)).visible();
        ((MyQuery) aq.id(R.id.zhekou_2)).visible();
        // Only a marker after position 0 splits the text; a text starting with "[#####]" or
        // lacking it is shown whole. Example: "8折[#####]20元" shows "8折" and a struck-through
        // "20元"; the +7 skips the marker's seven characters. custom_text must be non-null here.
        if (txt.indexOf("[#####]") > 0) {
            String[] strs = new String[] { txt.substring(0, txt.indexOf("[#####]")),
                    txt.substring(txt.indexOf("[#####]") + 7) };
            ((MyQuery) aq.id(R.id.zhekou)).text(strs[0]);
            ((MyQuery) aq.id(R.id.zhekou_g)).text(strs[1]);
            aq.id(R.id.zhekou_g).getTextView().setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            aq.id(R.id.zhekou_g).getTextView().getPaint().setAntiAlias(true);
            // 白色条
            ((MyQuery) aq.id(R.id.zhekou_2)).text(strs[0]);
            ((MyQuery) aq.id(R.id.zhekou_g2)).text(strs[1]);
            aq.id(R.id.zhekou_g2).getTextView().setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            aq.id(R.id.zhekou_g2).getTextView().getPaint().setAntiAlias(true);
        } else {
            ((MyQuery) aq.id(R.id.zhekou)).text(txt);
            ((MyQuery) aq.id(R.id.zhekou_2)).text(txt);
        }
    }


    /**
     * 显示提示条信息
     */
    private void showTipBar() {
        ((MyQuery) aq.id(R.id.zhekou)).gone();
        ((MyQuery) aq.id(R.id.zhekou_2)).gone();
        ((MyQuery) aq.id(R.id.common_logo)).visible();
        ((MyQuery) aq.id(R.id.img_line_free)).visible();
        ((MyQuery) aq.id(R.id.txt_custom_text)).text(info.get("custom_text"));
    }

    /**
     * 获取验证码
     */
    protected void get_lottery_yards() {
         // LotterySuccAct opens only after the user is logged in and gets the coupon id as
         // "dis_id".
         DdUtil.userLogin(mthis, new ILoginCallBack(){
			@Override
			public void OnLogin() {
				Intent it = new Intent(mthis, LotterySuccAct.class);
				it.putExtra("dis_id", cid);
				startActivity(it);
			}
        	 
        });
       
    }

    protected void ctype8fun() {
        Intent it = new Intent(mthis, WebViewActivity.class);
        it.putExtra("url", info.get("custom_url"));
        it.putExtra("tit", main_title);
        startActivity(it);
    }

    @Override
    public void finish() {
        // DDService.couponType is static, so it is reset to -1 whenever this screen closes,
        // including through toLogin.
        DDService.couponType = -1;
        super.finish();
    }



    /**
     * 去到登录页面
     */
    private void toLogin() {
        Intent it = new Intent(mthis, UserLoginActivity.class);
        it.putExtra("hideThirdLoginExtra", true);
        // The stored phone is read and passed on before userQuit is called.
        String phone = DdUtil.readPreferences(mthis, "userphone");
        it.putExtra("current_phone", phone);
        mthis.startActivity(it);
        UserManager.getInstance().userQuit(mthis);
        // The login screen is started before this one finishes, so the user lands on it.
        if (mthis instanceof Activity) {
            ((Activity) mthis).finish();
        }
    }

    /***
     * 现金券购买
     */
    private void cashToPay() {
        Intent it;
        // Flag "6" goes to MakSureMsg; any other flag, including null, goes to PayOffActivity.
        if (!"6".equals(coupon_flag)) {
            it = new Intent(mthis, PayOffActivity.class);
        } else {
            it = new Intent(mthis, MakSureMsg.class);
        }
        // tjmap is changed in place, so "detailbuy" and "frompocket" stay in the map for any later
        // use of it, such as DDService.addTj in nearUrl.
        tjmap.put("detailbuy", "1");
        if (frompocket) {
            tjmap.put("frompocket", "1");
        }
        it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
        it.putExtra("coupon_name", title);
        it.putExtra("coupon_info", contents);
        it.putExtra("quondam_total", quondam_total);
        it.putExtra("max_used_gold", max_used_gold);
        it.putExtra("preferential_total", preferential_total);
        // coupon_flag is a static field shared by every instance and must hold an integer string,
        // or parseInt throws.
        it.putExtra("coupon_type", Integer.parseInt(coupon_flag));
        it.putExtra("cid", cid);
        it.putExtra("gold_rate", gold_rate);
        it.putExtra("detailurl", baseUrl);
        it.putExtra("dis_islimit", dis_islimit);

        it.putExtra("dis_poi_limit_notes", poi_limit_notes);
        it.putExtra("user_can_claim_poinum", user_can_claim_poinum);
        it.putExtra("diTitle", contents);
        
        startActivity(it);

    }

    /**
     * 预约券购买
     */
    private void reserveToPay() {
        Intent it = new Intent(mthis, PayOffActivity.class);
        tjmap.put("detailbuy", "1");
        if (frompocket) {
            tjmap.put("frompocket", "1");
        }
        it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
        it.putExtra("coupon_name", title);
        it.putExtra("coupon_info", contents);
        it.putExtra("max_used_gold", max_used_gold);
        it.putExtra("quondam_total", quondam_total);
        it.putExtra("preferential_total", preferential_total);

        it.putExtra("cid", cid);
        // course_ids must be non-empty here: the last character is cut off, and on "" substring(0,
        // -1) throws.
        it.putExtra("course_ids", course_ids.substring(0, course_ids.length() - 1));
        it.putExtra("coupon_type", 1);
        it.putExtra("gold_rate", gold_rate);
        it.putExtra("detailurl", baseUrl);
        it.putExtra("dis_islimit", dis_islimit);
        startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.zoomin);
    }

    /**
     * 书写点评
     */
    private void publishDp() {
    	DdUtil.userLogin(mthis, new ILoginCallBack() {
			
			@Override
			public void OnLogin() {
				Intent it = new Intent(mthis, DianpingPrivilegeActivity.class);
				it.putExtras(TaldaRio.getBundle("itemmap", itemmap));
				it.putExtra("diTitle", diTitle_o);
				it.putExtra("cid", cid);
				it.putExtra("img", diShowpic);
				it.putExtra("cityno", cityno);
				it.putExtra("url",
					    "http://coupon.shop.example/" + cid + "_" + checkcode + ".htm");
				it.putExtra("coupon_flag",coupon_flag);
				// The result comes back to onActivityResult with request code 100.
				mthis.startActivityForResult(it, 100);
			}
		});
    }
    
    /**设置附近url*/
    void nearUrl(){
    	// A city of "-1" is replaced by the located city before it is sent as g_mapid.
    	if ("-1".equals(cityno)) {
    		cityno = DdUtil.getLocationCityId(mthis);
		}
    	String url = DdUtil.getUrl(mthis, R.string.near_poi_bin) + "?couponid=" + cid + "&deviceid="
                + Preferences.PRIMARYKEY + "&userid=" + DdUtil.getUserId(mthis)
                + "&g_mapid=" + cityno + "&x=" + DdUtil.getXy(mthis)[0] + "&y=" + DdUtil.getXy(mthis)[1];
    	// The tracking parameters from tjmap are added before "homecat", so "&homecat=1" always
    	// comes last.
    	url = DDService.addTj(url, tjmap);
    	 if (getIntent().getStringExtra("homecat") != null) {
             url += "&homecat=1";
         }
    	 // No loading indicator; the store and share views are shown only when this request
    	 // succeeds, and an error leaves them as they were.
    	 DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
				// nearLimit reads nearinfo without a null check, so it can only run after this
				// callback has set it.
				nearinfo = DdUtil.getMapFromBin(bin.getInfoMap());
				getNearPoi(bin);
				mStoreView.setVisibility(View.VISIBLE);
				mShareView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onGetBinError(String errorMsg) {
				
			}

			@Override
			public void onGet(int progress) {
				
			}
    	 });
    }
    
    @ViewInject(id = R.id.share)
    View mShareView;
    private String diShowpic;
    private String diTitle_o;
    private HashMap<String, String> itemmap;
	private String main_title;
    
    void nearLimit(){
    	dis_limit_remainder = nearinfo.get("dis_limit_remainder");
    	dis_limit_type= DdUtil.getStrNotNull(info.get("dis_limit_type")); //限量优惠显示 控制购买按钮
        if (null == dis_usenotes || "".equals(dis_usenotes)) {
        	((MyQuery)aq.id(R.id.use_need)).gone();
        }else {
        	((MyQuery)aq.id(R.id.near_all)).visible();
        }
        // 是否显示购买
        if (DdUtil.readPreferencesBoolean(mthis, "detail_but", true)) {
            if (isNotBuy()) {
                DdUtil.writePreferences(mthis, "detail_but", false);
            }
        }
        if (dis_limit_type != null && dis_limit_type.equals("2")) { // 显示限量
        	// dis_limit_remainder must be a numeric string when the limit type is "2"; null or
        	// other text throws here.
        	Integer d = Integer.parseInt(dis_limit_remainder);
            if (d<=0) { // 判断是否售完，如果售完，当日限量按钮不可用
                buy.setBackgroundResource(R.drawable.button_g);
                Button buy2 = aq.id(R.id.buy_2).getButton();
                buy2.setBackgroundResource(R.drawable.button_g);
                ((MyQuery)aq.id(R.id.buy)).text("今日售完");
                ((MyQuery)aq.id(R.id.buy_2)).text("今日售完");
                // Flag "6" coupons are claimed rather than bought, so their sold-out label says 领完
                // instead of 售完.
                if (coupon_flag.equals("6")) {
                    ((MyQuery)aq.id(R.id.buy)).text("今日领完");
                    ((MyQuery)aq.id(R.id.buy_2)).text("今日领完");
                }
                // Empty listeners replace the buy handlers, so the sold-out buttons stay visible
                // but do nothing.
                aq.id(R.id.buy).clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                aq.id(R.id.buy_2).clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        if (nearinfo.get("sold_count")!=null) {
        	Integer.parseInt(nearinfo.get("sold_count"));
		}
        
        // The type "1" check matches only the exact string "0", unlike the numeric d <= 0 test
        // used for type "2".
        if (dis_limit_type != null && dis_limit_type.equals("1") && dis_limit_remainder.equals("0")) {
            buy.setBackgroundResource(R.drawable.button_g);
            Button buy2 = aq.id(R.id.buy_2).getButton();
            buy2.setBackgroundResource(R.drawable.button_g);
            ((MyQuery)aq.id(R.id.buy)).text("售完");
            ((MyQuery)aq.id(R.id.buy_2)).text("售完");
            if (coupon_flag.equals("6")) {
                ((MyQuery)aq.id(R.id.buy)).text("领完");
                ((MyQuery)aq.id(R.id.buy_2)).text("领完");
            }
            aq.id(R.id.buy).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            aq.id(R.id.buy_2).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        // 有两组控件。
    	buy_use_desc = DdUtil.getStrNotNull(nearinfo.get("buy_use_desc")); //优惠券剩余数量描述
        
        buy_use_desc_new = buy_use_desc;
        // status_rel is shown for any non-empty limit type, even when nothing is sold out.
        if (!dis_limit_type.equals("")) {
            ((MyQuery)aq.id(R.id.status_rel)).visible();
        }
        showBuyNum();
    }
    
    /**展示购买人数*/
    void showBuyNum(){
        if (buy_use_desc_new != null && buy_use_desc_new.length() > 0) {
           showLeft();
        } else {
            ((MyQuery)aq.id(R.id.status_rel)).visible();
            ((MyQuery)aq.id(R.id.browse)).gone();    
            ((MyQuery)aq.id(left_time_txt)).gone();
        }
    }
    
    

	
	/**显示左*/
	private void showLeft() {
			((MyQuery)aq.id(R.id.status_rel)).visible();
			
			 left_time_txt.setText(buy_use_desc_new);
			// From showBuyNum this holds already, so the else branch only matters if showLeft is
			// called on its own.
			if (buy_use_desc_new != null && buy_use_desc_new.length() > 0) {
				((MyQuery)aq.id(R.id.browse)).visible();
				 ((MyQuery)aq.id(R.id.left_time_txt)).visible();
			} else {
				((MyQuery)aq.id(R.id.browse)).gone();
				((MyQuery)aq.id(R.id.left_time_txt)).gone();
			}
	}
	

}
