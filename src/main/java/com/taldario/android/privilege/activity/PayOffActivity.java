/*
 * Runs the checkout screen for a voucher, a scheduled order or a dish order: it reads the order's
 * prices and ids from the launching intent, shows quantity and gold-coin discount controls, lets
 * the user pick a payment channel, then creates the order on the server and hands off to a payment
 * screen, a web payment page or a success screen. onCreate fills the fields, calls initViews, and
 * then starts up to three loads: gold info for a new order, order detail for an existing one, and
 * the payment promotion for both. Those callbacks reset the limits and totals. The quantity and
 * gold listeners change curr_coupon_count and curr_gold_count and then call changeTextInfo, which
 * recomputes pay_need_total, the amount that submit sends. Once ordersn is set, the controls are
 * locked and submit goes straight to payment. All price arithmetic goes through getFloatValue.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.alipay.DdpayAct;
import com.taldario.android.alipay.MobileSecurePayHelper;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.android.ylpay.YlpayAct;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.sql.SqlQueryHelper;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 统一的用户结算界面
 */
public class PayOffActivity extends PageListActivity {
    private TextView coupon_count_display_tv;
    private TextView gold_count_display_tv;
    private TextView coupon_name, privilege_name;
    private TextView price_text, singe_price, yunding_info;
    private RelativeLayout singe_price_rl;
    private RelativeLayout coupon_count;
    private TextView coupon_count_text;
    private ImageView coupon_count_reduce, coupon_count_add;
    private TextView limit_msg_tv;
    private ImageView reviews_line, reviews_line_n, reviews_line4;
    private RelativeLayout jinbi;
    private TextView jinbi_dikou_tip, jinbi_dikou_jine;
    private TextView jinbi_text;
    private ImageView jinbi_reduce, jinbi_add;
    private TextView need_pay;
    /**
     * Loaded in initViews and played on the submit view each time it is tapped, whether or not the
     * checks that follow pass.
     */
    Animation butanimation;
    private TextView submit_pay;
    private Button zhifubao_pay_btn;
    private Button union_pay_btn;
    private Button zhifubao_pay_web_btn;

    /**
     * These values are held in curr_paytype; goPayPager switches on them to choose the client
     * payment screen, the YlpayAct screen or the web trade page.
     */
    private static final int ALIPAY_TYPE = 0;
    private static final int UNIONPAY_TYPE = 1;
    private static final int ALIPAY_TYPE_WEB = 2;
    private static final String DIALOG_CANCLE_INFO = "dialog_dismiss";

    /**
     * Every branch tests this against null. saveOrderAndPay assigns it the server's order number
     * after a successful save, so a later submit skips order creation and pays directly.
     */
    String ordersn;//已有的订单号，为空时需要新建订单
    private String gold_rate;//金币抵扣比例
    /**
     * Parsed from gold_rate in onCreate. It stays 1 when gold_rate is absent, and is reset to 1
     * when parsing fails. The discount is coins × this value: a rate of "0.1" with 25 coins gives
     * 2.5.
     */
    private float real_money = 1;//每个金币可以抵扣的钱数
    private int gold_coin_count = 0;//用户金币总数
    /**
     * Starts from the intent extra "curr_coupon_count", defaulting to 1. getGoldInfo sets it to 0
     * when the server allows no purchase, and the screen then closes.
     */
    private int curr_coupon_count = 1;//当前购买数量
    private int MIN_COUPON_COUNT = 1;//用户最小购买数量
    /**
     * Replaced by the server's user_buy value in getGoldInfo. Both quantity listeners compare
     * against it, so a lower server limit caps the add button.
     */
    private int MAX_COUPON_COUNT = 10;//用户最大购买数量

    /**
     * Always the smallest of max_gold_can_use, goldlimit and gold_coin_count, as produced by
     * getMaxGoldUse; it is refreshed on every changeTextInfo call.
     */
    private int max_gold_use = 0;//本单最多可使用的金币数量，动态计算得到
    private int curr_gold_count = 0;//当前使用的金币数量
    /**
     * Comes from the gold-info response. Until that response arrives it stays 0, and the
     * curr_gold_count > goldlimit - 1 test in showJinbiLayout then keeps the add-coin button
     * disabled.
     */
    private int goldlimit;

    /**
     * Set from the server's actually_amount after a save, or from pay_need_total when an existing
     * order is paid. It is sent as the price extra and as totalFee in the web trade URL.
     */
    private float order_total_money;//订单总金额
    private String order_number;//订单保存成功后的订单号
    /**
     * Filled from the intent's quondam_total. For dish orders, generateOrderCoupon recomputes it
     * as the sum of quondam_price × quantity.
     */
    private float original_price;//原价
    /**
     * Starts as the intent's preferential_total. For dish orders generateOrderCoupon overwrites it
     * with the whole order's discounted total, which is why that method then calls changeTextInfo
     * with a count of 1.
     */
    private float discnt_price;//折后价
    private String coupon_name_t = "";//优惠券名称
    private String coupon_info = "";//优惠券副标题
    private String cid = "";//分店id
    /**
     * Drives most branches. 1 sends a scheduled order with course_ids, 2 and 5 send a voucher
     * order with a ticket count, and 4 sends a dish order built from course_id|number pairs. Type
     * 3 adds no order parameters.
     */
    private int coupon_type;//优惠券类别
    String dis_city;//优惠券所在城市
    private String callbackurl;//支付宝成功回调界面
    private String notifyurl;//支付宝成功返回的通知界面

    //下面是展示的时候需要的数据
    private String save_money = "(省¥0.0)";//默认省的钱
    /**
     * Scratch operands that getFloatValue overwrites on every call; no other method reads them.
     */
    private BigDecimal firstDecimal, secondDecimal;
    private String org_tip = "";
    /**
     * Read from the intent's max_used_gold, and set to 0 if that value does not parse. A rejected
     * save replaces it with the server's goldlimit.
     */
    private int max_gold_can_use = 0;//实际可以用的最大金币数量
    private String max_cold_use_temp;
    /**
     * When positive, initViews shows the quantity and gold amounts as fixed labels and hides both
     * +/- rows.
     */
    private int notPayFlag = 0;//是否为免支付订单：大于0为是
    private float pay_original_price;//用户支付的原价
    private float pay_discnt_price;//用户支付的折后价
    /**
     * The amount submitted as actually_amount and, for an existing order, the amount paid. It is
     * derived in initViews, changeTextInfo, changeTextInfo2 and the quantity-reduce branch; a
     * negative value makes checkInfo refuse the submit.
     */
    private float pay_need_total;//需要支付的总额
    private String pay_remind;
    /**
     * Initialized to an empty string, and checkInfo refuses the submit unless it is exactly that.
     * When it is not empty, the submit listener shows it as a tip.
     */
    private String error_msg = "";
    private Resources resources;
    private RelativeLayout pay_alipay_rel; //支付宝客户端支付选项

    private TextView alipay_tv;
    private ImageView alipay_union_line;
    private TextView alipay_tv_web; // 网页支付宝
    private TextView unionpay_tv;
    private ImageView pay_alipay_ic;
    private TextView pay_alipay_activity_tv; //支付宝地推活动TextView
    private ImageView pay_alipay_suggest_ic; //支付宝地推的ic
    /**
     * setAlipayClient, setAlipayWeb and the union branch of PayTypeClick are the only writers. The
     * highlighted option on screen follows it because each writer also restyles the three options.
     */
    private int curr_paytype = ALIPAY_TYPE;//当前值 0支付宝 1中国银联 2支付宝网页版

    //支付宝地推活动
    private String act_pay_type, recommend_reason;
    private String redirect_type, wap_url;

    /**
     * Null when the intent carried no dishList. getGoldInfo uses that null to pick the plain gold
     * URL, and generateOrderCoupon with flag 0 looks up each dish's quantity here.
     */
    private ArrayList<PointMenuActivity.Dish> dishs;
    private String order_detail;
    private Handler myHandler;

    String detailurl;
    /**
     * Comma-joined ids. For example, dishes 12 (×2, regular) and 15 (×1, exchange) give course_ids
     * "12" and exchange_course_ids "15".
     */
    private String course_ids, exchange_course_ids;
    /**
     * Comma-joined "id|number" pairs, such as "12|2,15|1". These are what the dish-order URL sends
     * as course_id_num and exchange_course_id_num.
     */
    private String course_id_num, exchange_course_id_num;
    /**
     * The threshold that total_price_expert_special must reach before exchange dishes are counted
     * in, shown and sent with a new order.
     */
    float exchange_limit_num_f;
    /**
     * Grows by each listed dish's quantity in generateOrderCoupon. goPayPager and the free-order
     * path copy it into DDService for types 2 and 4.
     */
    private int course_number = 0;
    private String member_desc;
    /**
     * Never null after onCreate: a missing extra becomes an empty map. It is added to every order
     * and trade URL and forwarded to the next screens.
     */
    HashMap<String, String> tjmap;
    /**
     * Handed to every getBin call so that a network-error retry runs net_error_reload.
     */
    View.OnClickListener reload_listener;
    /**
     * 用户可购买数量
     */
    private int user_buy;
    private String limit_msg;
    /**
     * 所选菜品数量
     */
    private int courseids_num = 0;
    /**
     * 优惠菜品总价
     */
    float total_price_expert_special = 0;
    /**
     * Binds every view and applies the fields to them. Branches on coupon_type decide which price
     * line, quantity row and gold row are visible; new orders then get their totals from
     * changeTextInfo, and existing orders from changeTextInfo2 with their buttons locked. It runs
     * from onCreate and again from resetJinbiLayout, creating fresh listeners each time.
     */
    @SuppressWarnings("unchecked")
    private void initViews() {
        needshownodata = false;

        coupon_name = (TextView) findViewById(R.id.coupon_name);
        privilege_name = (TextView) findViewById(R.id.privilege_name);
        coupon_name.setText(coupon_name_t);
        if (coupon_info != null) {
            // This keeps the text after the first ']'. Without a ']', indexOf returns -1 and +1
            // makes it 0, so the whole string stays: "[tag]Lunch" shows "Lunch", and "Lunch" shows
            // "Lunch".
            String temp = coupon_info.substring(coupon_info.indexOf(']') + 1);
            privilege_name.setText(temp);
        } else {
            privilege_name.setText("");
        }
        price_text = (TextView) findViewById(R.id.price_text);
        singe_price = (TextView) findViewById(R.id.singe_price);
        yunding_info = (TextView) findViewById(R.id.yunding_info);
        singe_price_rl = (RelativeLayout) findViewById(R.id.singe_price_rl);
        if (2 == coupon_type || 5 == coupon_type) {
            price_text.setVisibility(View.VISIBLE);
            singe_price.setVisibility(View.VISIBLE);
            yunding_info.setVisibility(View.GONE);
            // When the discounted price plus the gold value already taken is zero, there is
            // nothing to pay, so the payment-channel layout is hidden.
            if (discnt_price + curr_gold_count * real_money == 0) {
                aq.id(R.id.pay_layout).gone();
            }
            // The unit price shown is the pre-gold total divided by the quantity. For example,
            // discnt_price 18 with 2 coins at rate 1 and 2 tickets gives (18 + 2) ÷ 2 = 10.
            singe_price.setText("¥"
                    + getFloatValue(
                    discnt_price + curr_gold_count
                            * real_money, curr_coupon_count, 4));
        } else if (1 == coupon_type) {
            price_text.setVisibility(View.GONE);
            singe_price.setVisibility(View.GONE);
            yunding_info.setVisibility(View.VISIBLE);
            // For scheduled orders a summary line replaces the unit price, and its final figure is
            // discnt_price minus the gold value (flag 3 multiplies, and flag 1 then adds that
            // product).
            String temp = "你选择了" + courseids_num + "个菜品,原价" + original_price + "元,折后只需"
                    + getFloatValue(discnt_price,
                    getFloatValue(curr_gold_count, real_money, 3), 1)
                    + "元。";
            yunding_info.setText(temp);
        }

        coupon_count_display_tv = (TextView) findViewById(R.id.coupon_count_display_tv);
        gold_count_display_tv = (TextView) findViewById(R.id.gold_count_display_tv);

        // For free orders the chosen amounts cannot change: they are shown as plain labels, and
        // the +/- containers are removed.
        if (notPayFlag > 0) {//免支付订单只显示数量

            coupon_count_display_tv.setVisibility(View.VISIBLE);
            coupon_count_display_tv.setText("X " + curr_coupon_count);
            if (curr_gold_count > 0) {
                gold_count_display_tv.setVisibility(View.VISIBLE);
                gold_count_display_tv.setText(curr_gold_count + " 个");
            }
            aq.id(R.id.count_right_rl2).gone();
            aq.id(R.id.jinbi_right_rl2).gone();
        }

        //判断是不是显示购买券的数量
        coupon_count = (RelativeLayout) findViewById(R.id.coupon_count);
        reviews_line4 = (ImageView) findViewById(R.id.reviews_line4);
        // Only voucher types 2 and 5 let the user pick a quantity. Every other type hides the row
        // and its divider.
        if (2 == coupon_type) {
            coupon_count.setVisibility(View.VISIBLE);
            aq.id(R.id.reviews_line3).visible();
        } else if (1 == coupon_type || 4 == coupon_type) {
            coupon_count.setVisibility(View.GONE);
            aq.id(R.id.reviews_line3).gone();
        } else if (5 == coupon_type) {
            coupon_count.setVisibility(View.VISIBLE);
            aq.id(R.id.reviews_line3).visible();
        } else {
            coupon_count.setVisibility(View.GONE);
            aq.id(R.id.reviews_line3).gone();
        }

        coupon_count_text = (TextView) findViewById(R.id.coupon_count_text);
        coupon_count_reduce = (ImageView) findViewById(R.id.coupon_count_reduce);
        coupon_count_add = (ImageView) findViewById(R.id.coupon_count_add);
        coupon_count_reduce.setOnClickListener(new CouponCountChangeListener());
        coupon_count_add.setOnClickListener(new CouponCountChangeListener());
        coupon_count_text.setText(curr_coupon_count + "张");
        limit_msg_tv = (TextView) findViewById(R.id.limit_msg_tv);
        reviews_line = (ImageView) findViewById(R.id.reviews_line);
        reviews_line_n = (ImageView) findViewById(R.id.reviews_line_n);

        jinbi = (RelativeLayout) findViewById(R.id.jinbi);
        jinbi_dikou_tip = (TextView) findViewById(R.id.jinbi_dikou_tip);
        jinbi_dikou_jine = (TextView) findViewById(R.id.jinbi_dikou_jine);
        // The gold row appears only if coins may be used or some are already applied. For type 4
        // with no gold, the two extra divider lines are hidden too.
        if (max_gold_can_use <= 0 && curr_gold_count == 0) {
            jinbi.setVisibility(View.GONE);//金币信息
            reviews_line4.setVisibility(View.GONE);
            jinbi_dikou_tip.setVisibility(View.GONE);//抵扣信息
            jinbi_dikou_jine.setVisibility(View.GONE);
            if (4 == coupon_type) {
                reviews_line.setVisibility(View.GONE);//横线的显示与隐藏
                reviews_line_n.setVisibility(View.GONE);//横线的显示与隐藏
            }
        } else {
            jinbi.setVisibility(View.VISIBLE);//金币信息
            reviews_line4.setVisibility(View.VISIBLE);
            jinbi_dikou_tip.setVisibility(View.VISIBLE);//抵扣信息
            jinbi_dikou_jine.setVisibility(View.VISIBLE);
        }

        jinbi_text = (TextView) findViewById(R.id.jinbi_text);
        jinbi_reduce = (ImageView) findViewById(R.id.jinbi_reduce);
        jinbi_add = (ImageView) findViewById(R.id.jinbi_add);
        jinbi_reduce.setOnClickListener(new JinBiChangeListener());
        jinbi_add.setOnClickListener(new JinBiChangeListener());

        need_pay = (TextView) findViewById(R.id.need_pay);
        submit_pay = (TextView) findViewById(R.id.submit_pay);
        submit_pay.setOnClickListener(new MySubmintListener());

        pay_original_price = original_price;
        pay_discnt_price = discnt_price;
        // Flag 2 subtracts, so this first value is original minus discounted. For a new order,
        // changeTextInfo overwrites it just below, and changeTextInfo2 does so for an existing
        // one.
        pay_need_total = getFloatValue(pay_original_price, pay_discnt_price, 2);
        // For a new order, if the preset gold value exceeds the discounted total, the gold count
        // is zeroed and the totals recomputed. For example, discount 10 with 12 coins at rate 1
        // gives -2, so the count goes to 0.
        if (ordersn == null) {
            changeTextInfo(curr_coupon_count, curr_gold_count);
            if (pay_need_total < 0) {
                curr_gold_count = 0;
                changeTextInfo(curr_coupon_count, curr_gold_count);
                if (coupon_type != 4) {
                    jinbi_reduce.setImageResource(R.drawable.coupon_count_reduce_gray);
                    showJinbiLayout(0);
                }
            }
        } else {//已有订单时变换一些信息
            changeTextInfo2();
        }

        butanimation = AnimationUtils.loadAnimation(mthis,
                R.anim.changealpha_but);
        // An existing order keeps the quantity and gold it was created with, so all four +/-
        // buttons stop responding and the remark line under submit is hidden.
        if (ordersn != null) {
            coupon_count_reduce.setClickable(false);
            coupon_count_reduce.setImageResource(R.drawable.coupon_count_reduce);
            coupon_count_add.setClickable(false);
            coupon_count_add.setImageResource(R.drawable.coupon_count_add);

            jinbi_reduce.setClickable(false);
            jinbi_reduce
                    .setImageResource(R.drawable.coupon_count_reduce);
            jinbi_add.setClickable(false);
            jinbi_add.setImageResource(R.drawable.coupon_count_add);
            aq.id(R.id.line_below_submit).gone();
        }
        //添加银联相关
        resources = getResources();
        pay_alipay_ic = (ImageView) findViewById(R.id.pay_alipay_ic);
        pay_alipay_rel = (RelativeLayout) findViewById(R.id.pay_alipay_rel);
        pay_alipay_suggest_ic = (ImageView) findViewById(R.id.pay_alipay_suggest_ic);
        pay_alipay_activity_tv = (TextView) findViewById(R.id.pay_alipay_activity_tv);

        alipay_tv = (TextView) findViewById(R.id.pay_alipay);
        alipay_tv_web = (TextView) findViewById(R.id.pay_alipay_web);
        unionpay_tv = (TextView) findViewById(R.id.pay_union);

        // A non-null result from isAppInstalled is taken to mean the wallet app is installed, and
        // the label shows the installed or not-installed wording. checkInfo and onResume repeat
        // the same test.
        if (DdUtil.isAppInstalled(PayOffActivity.this,
                "com.eg.android.AlipayGphone") != null) {
            alipay_tv.setText("支付宝钱包(已安装)");
        } else {
            alipay_tv.setText("支付宝钱包(未安装)");
        }
        pay_alipay_rel.setOnClickListener(new PayTypeClick());
        alipay_tv_web.setOnClickListener(new PayTypeClick());
        unionpay_tv.setOnClickListener(new PayTypeClick());
        alipay_union_line = (ImageView) findViewById(R.id.alipay_union_line);
        boolean isShowAct = true;
        // If the account type is 5 or NetUtil.sp is "alipay", only the wallet-app option is kept:
        // the union option, the web option and their dividers are hidden.
        if (DdUtil.getAccType(mthis) == 5
                || (NetUtil.sp != null && NetUtil.sp.equals("alipay"))) {
            isShowAct = false;
        }

        if (!isShowAct) {//只保留支付宝客户端支付
            alipay_union_line.setVisibility(View.GONE);
            unionpay_tv.setVisibility(View.GONE);
            aq.id(R.id.pay_alipay_web_line).gone();
            aq.id(R.id.pay_alipay_web).gone();
        }

    }
    /**
     * 判断是否安装了支付宝
     */
    private void installAlipayClient() {
        // If the helper later calls back through OnLogin, the label switches to installed and the
        // wallet-app option is selected. When detectMobile_sp returns true, the same update
        // happens at once.
        MobileSecurePayHelper mHelper = new MobileSecurePayHelper(mthis, new ILoginCallBack() {
            @Override
            public void OnLogin() {
                alipay_tv.setText("支付宝钱包(已安装)");
                setAlipayClient();

            }
        });
        if (mHelper.detectMobile_sp()) {
            alipay_tv.setText("支付宝钱包(已安装)");
            setAlipayClient();
        }

    }

    /**
     * 当前值是 ALIPAY_TYPE
     */
    private void setAlipayClient() {
        // Marks the wallet-app option as chosen: red text and its check icon, the other two
        // options reset to black with no drawables, and curr_paytype set to match.
        alipay_tv.setTextColor(resources.getColor(R.color.red));
        pay_alipay_ic.setVisibility(View.VISIBLE);
        unionpay_tv.setTextColor(resources.getColor(R.color.black));
        unionpay_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        alipay_tv_web.setTextColor(resources.getColor(R.color.black));
        alipay_tv_web.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        curr_paytype = ALIPAY_TYPE;//当前值
    }
    /**
     * 当前值为 ALIPAY_TYPE_WEB
     */
    private void setAlipayWeb() {
        // Marks the web option as chosen with red text and the city_ch drawable on its right,
        // hides the wallet icon and resets the union option.
        alipay_tv_web.setTextColor(resources.getColor(R.color.red));
        alipay_tv_web.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.city_ch, 0);
        pay_alipay_ic.setVisibility(View.INVISIBLE);
        alipay_tv.setTextColor(resources.getColor(R.color.black));
        alipay_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        unionpay_tv.setTextColor(resources.getColor(R.color.black));
        unionpay_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        curr_paytype = ALIPAY_TYPE_WEB;//当前值
    }
    /**
     * 根据类型改变文字信息
     */
    private void changeTextInfo(int curr_coupon_count, int curr_gold_count) {
        // Computes the amount due as discnt_price × count − coins × rate. For example, 20 × 2 − 5
        // × 1 = 35. For non-dish types the saving shown is original × count − due, so with an
        // original price of 30 that is 60 − 35 = 25. Type 4 instead appends save_money, which
        // generateOrderCoupon prepares. The parameters shadow the fields of the same name, and
        // callers pass those fields.
        pay_original_price = original_price;
        pay_discnt_price = discnt_price;
        float tempdiscnt_price = getFloatValue(discnt_price, curr_coupon_count, 3);
        float tempdikou_price = getFloatValue(curr_gold_count, real_money, 3);
        jinbi_dikou_jine.setText("抵扣¥ " + tempdikou_price);
        pay_need_total = getFloatValue(tempdiscnt_price, tempdikou_price, 2);
        if (coupon_type == 4) {
            if (pay_need_total == 0) {
                need_pay.setText("¥" + "0.0" + save_money);
            } else {
                need_pay.setText("¥" + pay_need_total + save_money);
            }

        } else {
            total_save_money = pay_original_price * curr_coupon_count - pay_need_total;
            // This pattern groups digits by thousands and keeps at most two decimals, so 1234.5
            // becomes "1,234.5" and 25.0 becomes "25".
            DecimalFormat format = new DecimalFormat("###,###,###.##");
            String strtempsave = format.format(total_save_money);
            need_pay.setText("¥" + pay_need_total + "(省¥" + strtempsave + ")");

        }
        // The gold cap is recomputed on every change, so the add button state below follows the
        // current count and total. The tip text is rebuilt and shown only for a new order. An
        // existing order keeps the tip already shown.
        max_gold_use = getMaxGoldUse(gold_coin_count, max_gold_can_use, goldlimit);
        showJinbiLayout(0);
        jinbi_text.setText(curr_gold_count + "");
        if (ordersn == null) {
            org_tip = "你有" + gold_coin_count + "金币,本单最多抵扣"
                    + max_gold_use + "个金币";
            jinbi_dikou_tip.setText(org_tip);
        }
    }

    /**
     * 根据类型改变文字信息2 针对已有订单
     */
    private void changeTextInfo2() {
        // For an existing order, pay_discnt_price is the discount plus the gold value, and
        // pay_need_total subtracts that value again, so the amount due equals discnt_price. For
        // example, 18 + 2 × 1 = 20, then 20 − 2 = 18. The tip shows the amount already deducted
        // instead of a cap.
        pay_original_price = original_price;
        pay_discnt_price = getFloatValue(discnt_price,
                getFloatValue(curr_gold_count, real_money, 3), 1);
        jinbi_text.setText(curr_gold_count + "");
        jinbi_dikou_tip.setText("本次已抵扣"
                + getFloatValue(curr_gold_count, real_money, 3) + "元");
        jinbi_dikou_jine.setText("");
        singe_price.setText("¥"
                + getFloatValue(discnt_price
                        + curr_gold_count * real_money, curr_coupon_count, 4));
        pay_need_total = getFloatValue(pay_discnt_price, getFloatValue(
                curr_gold_count, real_money, 3), 2);
        need_pay.setText("¥" + pay_need_total);
    }

    /**
     * @return 用户最大可使用金币
     */
    private int getMaxGoldUse(int gold_coin_count, int max_gold_can_use, int goldlimit) {
        // 不超过 goldlimit
        max_gold_can_use = max_gold_can_use >= goldlimit ? goldlimit
                : max_gold_can_use;
        // 也不超过用户的金币数
        max_gold_can_use = max_gold_can_use < gold_coin_count ? max_gold_can_use
                : gold_coin_count;
        // The result is the smallest of the three arguments. For example, a cap of 50, a goldlimit
        // of 30 and 20 coins give 20. Only the parameter is reassigned, so the field
        // max_gold_can_use keeps its value.
        return max_gold_can_use;
    }

    /**
     * 显示隐藏金币相关的控件
     */
    private void showJinbiLayout(int type) {
        // Type 0 sets whether the add-coin button works for a new order. Type 1, used after
        // generateOrderCoupon renders an existing order, either locks both buttons and shows the
        // deducted amount or hides the gold section when no coins were used.
        if (type == 0) {
            // The add button is disabled if any of these holds: there are no coins; one more coin
            // would exceed the discounted total; the cap is 0 or already reached; the current
            // value exceeds the total minus one coin; or the count has reached goldlimit. For
            // example, with total 10, rate 1 and 10 coins, 11 > 10 disables it.
            if (gold_coin_count == 0
                    || getFloatValue(curr_gold_count + 1, real_money, 3) > getFloatValue(discnt_price,
                    curr_coupon_count, 3)
                    || max_gold_use == 0
                    || curr_gold_count >= max_gold_use
                    || getFloatValue(curr_gold_count, real_money, 3) > getFloatValue(
                    getFloatValue(discnt_price, curr_coupon_count, 3), real_money, 2)
                    || curr_gold_count > (goldlimit - 1)) {
                jinbi_add.setImageResource(R.drawable.coupon_count_add_gray);
                jinbi_add.setClickable(false);
            } else {
                jinbi_add.setImageResource(R.drawable.coupon_count_add);
                jinbi_add.setClickable(true);
                // Only the enabling branch also unlocks the reduce button, so a row locked by type
                // 1 becomes active again only when this branch runs.
                jinbi_reduce.setClickable(true);
            }
        } else if (type == 1) {
            if (curr_gold_count > 0) {
                jinbi.setVisibility(View.VISIBLE);
                jinbi_dikou_tip.setVisibility(View.VISIBLE);
                jinbi_dikou_jine.setVisibility(View.VISIBLE);
                jinbi_add.setImageResource(R.drawable.coupon_count_add);
                jinbi_add.setClickable(false);
                jinbi_reduce.setClickable(false);
                jinbi_reduce
                        .setImageResource(R.drawable.coupon_count_reduce);
                jinbi_text.setText(curr_gold_count + "");
                jinbi_dikou_tip.setText("已抵扣"
                        + getFloatValue(curr_gold_count, real_money, 3) + "元");
            } else {
                jinbi.setVisibility(View.GONE);
                jinbi_dikou_tip.setVisibility(View.GONE);
                jinbi_dikou_jine.setVisibility(View.GONE);
                reviews_line.setVisibility(View.GONE);
                reviews_line_n.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 重置金币选择
     */
    private void resetJinbiLayout() {
        // Puts gold use back to zero, recomputes the cap, and then runs initViews again, which
        // rebinds every view and listener from the fields. For a new order the tip is rebuilt from
        // the fresh cap; an existing order keeps the tip it already had.
        curr_gold_count = 0;
        max_gold_use = getMaxGoldUse(gold_coin_count, max_gold_can_use, goldlimit);
        jinbi_reduce.setImageResource(R.drawable.coupon_count_reduce_gray);
        showJinbiLayout(0);
        initViews();
        jinbi_text.setText(curr_gold_count + "");
        if (ordersn == null) {
            org_tip = "你有" + gold_coin_count + "金币,本单最多抵扣"
                    + max_gold_use + "个金币";
        }
        jinbi_dikou_tip.setText(org_tip);
    }

    /**
     * 精确运算 1加法 2减法 3乘法 4除法
     */
    private float getFloatValue(float first, float second, int flag) {
        // Each operand goes through Float.toString into BigDecimal, so 0.1f enters as exactly 0.1
        // rather than its binary expansion. The result is rounded back to float. A flag outside
        // 1–4, or any thrown exception, makes the method return 0.
        float toRe = 0;
        try {
            firstDecimal = new BigDecimal(Float.toString(first));
            secondDecimal = new BigDecimal(Float.toString(second));
            switch (flag) {
                case 1:// 加法
                    toRe = firstDecimal.add(secondDecimal).floatValue();
                    break;
                case 2:// 减法
                    toRe = firstDecimal.subtract(secondDecimal).floatValue();
                    break;
                case 3:// 乘法
                    toRe = firstDecimal.multiply(secondDecimal).floatValue();
                    break;
                case 4:// 除法
                    // Division rounds to float precision, so 10 ÷ 3 gives about 3.3333333. A
                    // divisor of 0 throws, and the catch below then makes the method return 0.
                    toRe = firstDecimal.divide(secondDecimal, MathContext.DECIMAL32).floatValue();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toRe;
    }

    /**
     * 优惠券数量改变的监听器
     */
    private class CouponCountChangeListener implements android.view.View.OnClickListener {

        /**
         * Changes the ticket count by one within MIN_COUPON_COUNT..MAX_COUPON_COUNT and grays the
         * button that reaches its end. For example, going from 2 to 1 grays the reduce button, and
         * going from 9 to 10 grays the add button when the maximum is 10.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.coupon_count_reduce:
                    if (curr_coupon_count > MIN_COUPON_COUNT) {
                        if (curr_coupon_count == (MIN_COUPON_COUNT + 1)) {
                            changeCouponCountBg(coupon_count_reduce,
                                    R.drawable.coupon_count_reduce_gray,
                                    coupon_count_add, R.drawable.coupon_count_add);
                        } else {
                            changeCouponCountBg(coupon_count_reduce,
                                    R.drawable.coupon_count_reduce,
                                    coupon_count_add, R.drawable.coupon_count_add);
                        }
                        curr_coupon_count--;
                        coupon_count_text.setText(curr_coupon_count + "张");

                        float tempdiscnt_price = getFloatValue(discnt_price,
                                curr_coupon_count, 3);
                        pay_need_total = getFloatValue(tempdiscnt_price,
                                getFloatValue(curr_gold_count, real_money, 3), 2);
                        // Fewer tickets can leave the chosen gold worth more than the new total.
                        // For example, 3 → 2 tickets at 10 each with 25 coins gives 20 − 25 = −5,
                        // so the gold is cleared and its reduce button grayed.
                        if (pay_need_total < 0) {
                            curr_gold_count = 0;
                            jinbi_text.setText(curr_gold_count + "");
                            changeCouponCountBg(jinbi_reduce,
                                    R.drawable.coupon_count_reduce_gray,
                                    jinbi_add, R.drawable.coupon_count_add);
                            changeTextInfo(curr_coupon_count, curr_gold_count);
                        }
                    } else {
                        changeCouponCountBg(coupon_count_reduce,
                                R.drawable.coupon_count_reduce_gray, null, 0);
                    }

                    break;
                case R.id.coupon_count_add:
                    if (curr_coupon_count < MAX_COUPON_COUNT) {
                        if (curr_coupon_count == (MAX_COUPON_COUNT - 1)) {
                            changeCouponCountBg(coupon_count_reduce,
                                    R.drawable.coupon_count_reduce,
                                    coupon_count_add,
                                    R.drawable.coupon_count_add_gray);
                        } else {
                            changeCouponCountBg(coupon_count_reduce,
                                    R.drawable.coupon_count_reduce,
                                    coupon_count_add, R.drawable.coupon_count_add);
                        }
                        curr_coupon_count++;
                        coupon_count_text.setText(curr_coupon_count + "张");
                    } else {
                        changeCouponCountBg(null, 0, coupon_count_add,
                                R.drawable.coupon_count_add_gray);
                    }
                    break;
            }
            // This runs even when the click was refused at a limit, so the totals, the cap and the
            // add-coin state are recalculated after every tap.
            changeTextInfo(curr_coupon_count, curr_gold_count);

        }

    }

    /**
     * 参数组合异常
     */
    private boolean checkInfo() {
        // Allows a submit only if error_msg is empty and the amount due is not negative. For the
        // wallet-app channel the app must also be installed; if it is not, the install helper
        // starts and the submit is refused this time.
        boolean res = false;

        if (!"".equals(error_msg) || pay_need_total < 0) {
            res = false;
        } else {
            if (curr_paytype == ALIPAY_TYPE) {
                //检查支付宝安全支付服务是否存在
                if (DdUtil.isAppInstalled(PayOffActivity.this,
                        "com.eg.android.AlipayGphone") == null) {
                    res = false;
                    installAlipayClient();
                } else {
                    res = true;
                }
            } else {
                if (pay_need_total < 0) {
                    res = false;
                } else {
                    res = true;
                }
            }
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a network connection the activity finishes straight away. Otherwise the layout
        // is set and every intent extra is read into fields before super.onCreate runs, and
        // initViews comes after it.
        if (!DdUtil.CheckNetwork(mthis, true)) {
            super.onCreate(savedInstanceState);
            finish();
        } else {
            setContentView(R.layout.payoff_table);
            myHandler = new Handler();
            Intent intent = getIntent();
            tjmap = (HashMap<String, String>) intent.getSerializableExtra("tjmap");
            if (tjmap == null) {
                tjmap = new HashMap<String, String>();
            }
            cid = intent.getStringExtra("cid");
            if (cid == null) {
                cid = intent.getStringExtra("disid");
            }
            coupon_type = intent.getIntExtra("coupon_type", 0);
            notPayFlag = intent.getIntExtra("notPayFlag", 0);
            coupon_name_t = intent.getStringExtra("coupon_name");
            coupon_info = intent.getStringExtra("coupon_info");
            // Both sides of the ternary read the same extra with a default of 0, so the result is
            // simply quondam_total or 0.
            original_price = intent.getFloatExtra("quondam_total", 0) == 0 ? 0
                    : intent.getFloatExtra("quondam_total", 0);
            exchange_limit_num_f = intent.getFloatExtra("exchange_limit_num", 0);
            discnt_price = intent.getFloatExtra("preferential_total", 0);
            course_ids = intent.getStringExtra("course_ids");
            detailurl = intent.getStringExtra("detailurl");
            if (course_ids == null) {
                course_ids = intent.getStringExtra("courseids");
            }


            gold_rate = intent.getStringExtra("gold_rate");
            try {
                // A missing or empty gold_rate keeps the rate at 1. A value that does not parse
                // also falls back to 1 through the catch.
                if (gold_rate != null && !gold_rate.equals("")) {
                    real_money = Float.valueOf(gold_rate);
                }
            } catch (Exception e) {
                real_money = 1f;
                e.printStackTrace();
            }

            ArrayList<PointMenuActivity.Dish> mdish = intent.getParcelableArrayListExtra("dishList");
            StringBuilder mBuilder = null, mBuilderNo = null, exChageBuilder = null, exChageBuilderNo = null;
            if (mdish != null) {
                // Dishes with a quantity of 0 or less are dropped. The i-- makes the loop recheck
                // the same index after a removal: in [a(0), b(0), c(2)], removing a brings b to
                // index 0, and b is tested next.
                for (int i = 0; i < mdish.size(); i++) {
                    if (mdish.get(i).number <= 0) {
                        mdish.remove(i);
                        i--;
                    }

                }
                dishs = mdish;
                mBuilder = new StringBuilder();
                mBuilderNo = new StringBuilder();
                exChageBuilder = new StringBuilder();
                exChageBuilderNo = new StringBuilder();
                for (int i = 0; i < dishs.size(); i++) {
                    PointMenuActivity.Dish dish = dishs.get(i);
                    // Dishes whose is_exchange is "1" go into the exchange strings; all others go
                    // into the regular strings. Each string is built with a trailing comma.
                    if (!TextUtils.isEmpty(dish.is_exchange) && dish.is_exchange.equals("1")) {
                        exChageBuilder.append(dish.course_id).append(",");
                        exChageBuilderNo.append(dish.course_id).append("|").append(dish.number).append(",");
                    } else {
                        mBuilder.append(dish.course_id).append(",");
                        mBuilderNo.append(dish.course_id).append("|").append(dish.number).append(",");
                    }
                }

                // These checks strip the trailing comma. If a builder stayed empty, course_ids
                // keeps whatever the intent supplied, and the other three stay null.
                if (mBuilder.toString().contains(",")) {
                    course_ids = mBuilder.toString().substring(0,
                            mBuilder.toString().lastIndexOf(","));
                }

                if(mBuilderNo.toString().contains(",")){
                    course_id_num = mBuilderNo.substring(0,
                            mBuilderNo.toString().lastIndexOf(","));
                }

                if (exChageBuilder.toString().contains(",")) {
                    exchange_course_ids = exChageBuilder.toString().substring(0,
                            exChageBuilder.toString().lastIndexOf(","));
                }

                if (exChageBuilderNo.toString().contains(",")) {
                    exchange_course_id_num = exChageBuilderNo.substring(0,
                            exChageBuilderNo.toString().lastIndexOf(","));
                }
            }
            // The intent's dis_city is used when non-empty; otherwise the current city id from
            // DdUtil.
            if (intent.getStringExtra("dis_city") != null
                    && intent.getStringExtra("dis_city").length() > 0) {
                dis_city = intent.getStringExtra("dis_city");
            } else {
                dis_city = DdUtil.getCurrentCityId(mthis);
            }
            ordersn = intent.getStringExtra("ordersn");
            callbackurl = intent.getStringExtra("callbackurl");
            notifyurl = intent.getStringExtra("notifyurl");
            curr_coupon_count = intent.getIntExtra("curr_coupon_count", 1);
            curr_gold_count = intent.getIntExtra("curr_gold_count", 0);
            max_cold_use_temp = intent.getStringExtra("max_used_gold");
            // courseids_num is the number of comma-separated ids, and a single id without a comma
            // counts as 1. If max_used_gold does not parse as an integer, the cap becomes 0.
            try {
                if (course_ids != null && !course_ids.equals("")) {
                    if (course_ids.contains(",")) {
                        String[] temp = course_ids.split(",");
                        courseids_num = temp.length;
                    } else {
                        courseids_num = 1;
                    }
                }
                if (max_cold_use_temp != null && !max_cold_use_temp.equals("")) {
                    max_gold_can_use = Integer.valueOf(max_cold_use_temp);
                }

            } catch (Exception e) {
                e.printStackTrace();
                max_gold_can_use = 0;
            }

            DDService.setTitle(mthis, "结算");
            order_detail = intent.getStringExtra("order_detail");
            super.onCreate(savedInstanceState);

            initViews();
            reload_listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    net_error_reload();
                }
            };
            // Gold info loads only for a new order. Order detail loads only when both a detail
            // path and an order number exist. The payment promotion always loads.
            if (ordersn == null) {
                getGoldInfo();
            }

            if (order_detail != null && ordersn != null) {
                getOrderDetail();
            }
            getAlipayAct();
        }
    }

    /**
     * 生成一个从屏幕底部显示的支付方式选择窗口
     */
    @Deprecated
    private void generateDialog() {
        // Builds a cancelable dialog pinned to the bottom with the three payment buttons, each
        // wired to a PayListener. Canceling it closes the screen only when no order exists yet.
        LinearLayout payOffLayout = (LinearLayout) LayoutInflater.from(mthis).inflate(
                R.layout.submit_pay, null);
        final Dialog myAlertDialog = new Dialog(mthis, R.style.dialog);
        myAlertDialog.setCanceledOnTouchOutside(true);
        myAlertDialog.setCancelable(true);
        myAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (ordersn == null) {
                    mthis.finish();
                }
            }
        });
        // 设置Dialog从屏幕底部显示
        Window window = myAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = -1000; // 新位置Y坐标
        lp.gravity = Gravity.BOTTOM;
        lp.horizontalMargin = 0; // 水平边距
        payOffLayout.setMinimumWidth(10000);
        zhifubao_pay_btn = (Button) payOffLayout.findViewById(R.id.zhifubao_pay_btn);
        zhifubao_pay_web_btn = (Button) payOffLayout.findViewById(R.id.zhifubao_pay_web_btn);
        union_pay_btn = (Button) payOffLayout.findViewById(R.id.union_pay_btn);
        zhifubao_pay_btn.setOnClickListener(new PayListener(myAlertDialog));
        union_pay_btn.setOnClickListener(new PayListener(myAlertDialog));
        zhifubao_pay_web_btn.setOnClickListener(new PayListener(myAlertDialog));
        myAlertDialog.setContentView(payOffLayout);
        myAlertDialog.show();
    }
    /**
     * 支付宝支付|银联支付窗口的按钮监听
     */
    @Deprecated
    private class PayListener implements android.view.View.OnClickListener {
        private Dialog dialog;

        /**
         * Holds the dialog so it can be dismissed after the chosen payment screen has been
         * started.
         */
        public PayListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zhifubao_pay_btn:
                    to_pay_act(DdpayAct.class);
                    break;
                case R.id.union_pay_btn:
                    to_pay_act(YlpayAct.class);
                    break;
                case R.id.zhifubao_pay_web_btn:
                    // The web branch builds the trade URL from the order number and the total
                    // saved after the order was created. The subject is encoded with the
                    // single-argument URLEncoder.encode, which uses the platform's default
                    // charset.
                    String url = DdUtil.getUrl(mthis, R.string.trade) + "?subject="
                            + java.net.URLEncoder.encode(String.valueOf(coupon_name_t)) + "&orderSn=" + order_number
                            + "&totalFee=" + order_total_money + "&dynamic_pwd="
                            + DdUtil.getDynamicid(mthis) + "&user_id="
                            + DdUtil.getUserId(mthis) + "&platform=A";
                    url = DDService.addTj(url, tjmap);
                    DdUtil.log("网页端支付url==" + DdUtil.getUrl(mthis, R.string.trade));
                    Intent intent = new Intent(mthis, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("isneedparm", false);
                    intent.putExtra("isneedpg", true);
                    intent.putExtra("notifyurl", notifyurl);
                    startActivity(intent);
                    mthis.finish();
                    break;

            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * 检查完后按支付方式跳转
     */
    private void goPayPager() {
        // For types 2 and 4, the coupon type, the dish count and the total are written into
        // DDService static fields before this screen is left.
        if (coupon_type == 4 || coupon_type == 2) {
            DDService.couponType = coupon_type;
            DDService.courseNumber = course_number;
            DDService.needPay = order_total_money;
        }
        switch (curr_paytype) {
            case ALIPAY_TYPE://支付宝
                to_pay_act(DdpayAct.class);
                break;
            case UNIONPAY_TYPE://支付银联
                to_pay_act(YlpayAct.class);
                break;
            case ALIPAY_TYPE_WEB://支付宝网页版
                String subject;
                if (coupon_info == null) {
                    coupon_info = coupon_name_t;
                    subject = coupon_name_t;
                } else {
                    try {
                        // The subject drops everything up to the first ']' only when that bracket
                        // is past index 0. "[a]Set" gives "Set", but "]Set" stays "]Set". A null
                        // coupon_info is replaced by the coupon name here and stays replaced.
                        if (coupon_info.indexOf(']') > 0) {
                            subject = coupon_info.substring(coupon_info.indexOf(']') + 1);
                        } else {
                            subject = coupon_info;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        subject = coupon_info;
                    }
                }
                String url = DdUtil.getUrl(mthis, R.string.trade) + "?subject="
                        + java.net.URLEncoder.encode(String.valueOf(subject)) + "&orderSn=" + order_number
                        + "&totalFee=" + order_total_money + "&dynamic_pwd="
                        + DdUtil.getDynamicid(mthis) + "&user_id="
                        + DdUtil.getUserId(mthis) + "&platform=A";
                url = DDService.addTj(url, tjmap);
                DdUtil.log("网页端支付url==" + DdUtil.getUrl(mthis, R.string.trade));
                Intent intent = new Intent(mthis, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("isneedparm", false);
                intent.putExtra("isneedpg", true);
                intent.putExtra("notifyurl", notifyurl);
                startActivity(intent);
                mthis.finish();
                break;

        }
    }
    @Override
    public void onDestroy() {
        // Clearing the handler makes getAlipayAct's error callback return early if it arrives
        // after the screen is gone.
        myHandler = null;
        super.onDestroy();
    }


    /**
     * 提交订单
     */
    private class MySubmintListener implements android.view.View.OnClickListener {
        /**
         * If the checks pass, an existing order is paid with the current amount due. A new order
         * is saved first, with DdUtil.userLogin run beforehand when DdUtil.canBuy is false, so
         * that saving happens inside the login callback.
         */
        @Override
        public void onClick(View v) {
            v.startAnimation(butanimation);
            if (checkInfo()) {
                if (ordersn != null) {//订单号存在时说明此前已经生成过订单，直接支付
                    order_number = ordersn;
                    order_total_money = pay_need_total;
                    goPayPager();
                } else {
                    if (DdUtil.canBuy(mthis)) {
                        saveOrderAndPay();
                    } else {
                        //先登入再下单
                        DdUtil.userLogin(mthis, new ILoginCallBack() {
                            @Override
                            public void OnLogin() {
                                saveOrderAndPay();
                            }
                        });
                    }
                }
            } else {
                if (!"".equals(error_msg)) {
                    DdUtil.showTip(mthis, error_msg);
                }
            }
        }
    }

    /**
     * 保存订单并支付
     */
    private void saveOrderAndPay() {
        // The URL is built when the user taps, from the current count, gold and totals. On success
        // the server's order number becomes ordersn, so a repeated tap pays the same order instead
        // of creating another.
        String url = getUrlByCouponType(coupon_type);

        DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, true, false,
                new OnGetBinListener() {
                    @Override
                    public void onGetFinish(CommonProtoBufResult.rs proto,
                                            byte[] sessionid) {
                        if (proto != null) {
                            try {
                                if ("1".equals(proto.getInfoMap().get(
                                        "flag"))) {

                                    CommonProtoBufResult.Map infoMap = proto.getInfoMap();
                                    order_number = infoMap.get("ordernumber");
                                    ordersn = order_number;
                                    // If actually_amount is missing or not a number, Float.valueOf
                                    // throws and the outer catch swallows it. The screen then
                                    // stays open with order_number and ordersn already set.
                                    order_total_money = Float.valueOf(infoMap.get("actually_amount"));
                                    callbackurl = infoMap.get("callbackurl");
                                    notifyurl = infoMap.get("notifyurl");

                                    String needalipay = infoMap.get("needalipay");//是否需要在线支付
                                    // A dish order clears the saved cart for this shop id and
                                    // closes the menu and cart screens, whether payment follows or
                                    // not.
                                    if (coupon_type == 4) {
                                        DBService.getinstance(mthis).clearShoppingCart(cid);
                                        PointMenuActivity.finishSelf();
                                        ShoppingCartAct.finishSelf();
                                    }

                                    // A needalipay of "1" goes on to payment. Any other value
                                    // shows the server's reason and opens the success screen with
                                    // the order id, quantity and subject.
                                    if ("1".equals(needalipay)) {
                                        goPayPager();
                                    } else {
                                        //免支付的，直接进入下单成功界面
                                        DdUtil.showTip(mthis, proto.getInfoMap().get("reason"));

                                        if (coupon_type == 4 || coupon_type == 2) {
                                            DDService.couponType = coupon_type;
                                            DDService.courseNumber = course_number;
                                            DDService.needPay = order_total_money;
                                        }
                                        Intent intent = new Intent(mthis, SuccesOrderAct.class);
                                        String subject;
                                        if (coupon_info == null) {
                                            coupon_info = coupon_name_t;
                                            subject = coupon_name_t;
                                        } else {
                                            try {
                                                if (coupon_info.indexOf(']') > 0) {
                                                    subject = coupon_info.substring(coupon_info
                                                            .indexOf(']') + 1);
                                                } else {
                                                    subject = coupon_info;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                subject = coupon_info;
                                            }
                                        }
                                        intent.putExtra("body", subject);
                                        intent.putExtra("coupon_count", String.valueOf(curr_coupon_count));
                                        intent.putExtra("cid", cid);
                                        intent.putExtra("coupon_flag", coupon_type);
                                        intent.putExtra("orderid", order_number);
                                        startActivity(intent);
                                        mthis.finish();
                                    }
                                    // Called after both outcomes of a successful save, once the
                                    // payment or success screen has been started.
                                    DDService.getMessageNumber(mthis, null);
                                } else {
                                    CommonProtoBufResult.Map infoMap = proto.getInfoMap();
                                    // On a rejected save the dialog path is taken when
                                    // price_changed or goldlimit_changed is "1", or when the
                                    // returned goldlimit differs from max_gold_can_use. For
                                    // example, a cap of 20 and a returned "15" count as a gold
                                    // change, and the cap becomes 15.
                                    boolean price_changed = false;
                                    boolean goldChanged = false;
                                    if (proto.getInfoMap().get("price_changed") != null) {
                                        if ("1".equals(proto.getInfoMap().get(
                                                "price_changed"))) {
                                            price_changed = true;
                                        }
                                    }
                                    if (proto.getInfoMap().get("goldlimit_changed") != null) {
                                        if ("1".equals(proto.getInfoMap().get(
                                                "goldlimit_changed"))) {
                                            goldChanged = true;
                                        }
                                    }
                                    try {
                                        boolean goldMaxNumChange = false;
                                        if (goldChanged == false) {
                                            if (proto.getInfoMap().get("goldlimit") != null) {
                                                if (Integer.valueOf(proto.getInfoMap().get("goldlimit")) != max_gold_can_use) {
                                                    goldMaxNumChange = true;
                                                }
                                            }
                                        }
                                        if (goldMaxNumChange)
                                            goldChanged = true;
                                        // A goldlimit that is not numeric throws inside this try,
                                        // leaving the cap unchanged and both flags as already set.
                                        max_gold_can_use = proto.getInfoMap().get("goldlimit") != null ? Integer
                                                .valueOf(proto.getInfoMap()
                                                        .get("goldlimit")) : max_gold_can_use;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // When nothing the user could re-choose has changed, the
                                    // server's reason is only shown as a tip and the order can be
                                    // resubmitted as it is.
                                    if (price_changed == false && goldChanged == false) {

                                        String reason = proto.getInfoMap().get("reason");
                                        DdUtil.showTip(mthis, reason);
                                    } else {
                                        updateNewPrice(proto, infoMap, goldChanged);

                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            DdUtil.showTip(mthis, "订单保存失败");

                        }
                    }

                    @Override
                    public void onGetBinError(String errmsg) {
                        DdUtil.showTip(mthis, errmsg);

                    }

                    @Override
                    public void onGet(int length) {

                    }
                });
    }

    /**
     * Rewritten by each getUrlByCouponType call. For type 3 or any unlisted type, the switch
     * leaves realUrl as it was, and only the switch_state parameter is appended to it.
     */
    String baseUrl = "", realUrl = "";
    /**
     * Set by changeTextInfo for every type except 4. It is the figure formatted into the saving
     * text.
     */
    float total_save_money = 0;

    /**
     * 根据不同的优惠券类别选择不同的下单接口
     */
    @SuppressWarnings("deprecation")
    private String getUrlByCouponType(int coupon_type2) {
        // Builds the create-order URL for the current type from the shop id, the user id, the
        // totals, the gold used and the dynamic id. Type 1 adds course_ids, types 2 and 5 add
        // ticket_number, and type 4 adds the dish pairs. Values are concatenated without URL
        // encoding.
        switch (coupon_type2) {
            case 1:
                baseUrl = DdUtil.getUrl(mthis, R.string.create_scheduled_order);
                realUrl = baseUrl + "?disid=" + cid + "&user_id="
                        + DdUtil.getUserId(mthis) + "&total_amount="
                        + pay_original_price + "&actually_amount="
                        + pay_need_total + "&g_mapid=" + dis_city
                        + "&shipping_amount=" + pay_discnt_price
                        + "&deliver_gold=" + curr_gold_count + "&course_ids="
                        + course_ids + "&dynamic_pwd="
                        + DdUtil.getDynamicid(mthis);
                realUrl = DDService.addTj(realUrl, tjmap);
                break;
            case 2:
            case 5:
                baseUrl = DdUtil.getUrl(mthis, R.string.create_vouchers_order);
                realUrl = baseUrl + "?disid=" + cid + "&user_id="
                        + DdUtil.getUserId(mthis) + "&total_amount="
                        + pay_original_price + "&actually_amount="
                        + pay_need_total + "&g_mapid=" + dis_city
                        + "&shipping_amount=" + pay_discnt_price
                        + "&deliver_gold=" + curr_gold_count + "&dynamic_pwd="
                        + DdUtil.getDynamicid(mthis) + "&ticket_number="
                        + curr_coupon_count;
                realUrl = DDService.addTj(realUrl, tjmap);
                break;

            case 4:
                baseUrl = DdUtil.getUrl(mthis, R.string.create_course_order);
                if (TextUtils.isEmpty(exchange_course_id_num)) {
                    realUrl = baseUrl
                            + "?disid=" + cid
                            + "&user_id=" + DdUtil.getUserId(mthis)
                            + "&total_amount=" + pay_original_price
                            + "&actually_amount=" + pay_need_total
                            + "&deliver_gold=" + curr_gold_count
                            + "&dynamic_pwd=" + DdUtil.getDynamicid(mthis)
                            + "&course_id_num=" + course_id_num;
                } else {
                    // Exchange pairs are left out of a new dish order whose regular total is below
                    // the threshold. For example, a threshold of 100 with regular dishes worth 80
                    // sends only course_id_num, while 120 adds exchange_course_id_num.
                    if (!TextUtils.isEmpty(exchange_course_ids) && ordersn == null && total_price_expert_special < exchange_limit_num_f) {
                        realUrl = baseUrl
                                + "?disid=" + cid
                                + "&user_id=" + DdUtil.getUserId(mthis)
                                + "&total_amount=" + pay_original_price
                                + "&actually_amount=" + pay_need_total
                                + "&deliver_gold=" + curr_gold_count
                                + "&dynamic_pwd=" + DdUtil.getDynamicid(mthis)
                                + "&course_id_num=" + course_id_num;
                    } else {
                        realUrl = baseUrl
                                + "?disid=" + cid
                                + "&user_id=" + DdUtil.getUserId(mthis)
                                + "&total_amount=" + pay_original_price
                                + "&actually_amount=" + pay_need_total
                                + "&deliver_gold=" + curr_gold_count
                                + "&dynamic_pwd=" + DdUtil.getDynamicid(mthis)
                                + "&course_id_num=" + course_id_num
                                + "&exchange_course_id_num=" + exchange_course_id_num;
                    }

                }
                realUrl = DDService.addTj(realUrl, tjmap);
                break;
            case 3:
                break;

        }
        // Every URL ends with the sync state taken from DDService.getSynchroTozhifubaoState.
        int synState = DDService.getSynchroTozhifubaoState(mthis);
        realUrl += "&switch_state=" + synState;
        return realUrl;
    }

    /**
     * 获取用户当前的金币数量
     */

    private void getGoldInfo() {
        // Shows a looping loading animation, then requests the coin balance for this shop. The
        // request adds the regular dish ids when dishes exist, and the exchange ids when there are
        // any.
        aq.id(R.id.loading_net).visible();
        animLoading = AnimationUtils.loadAnimation(mthis, R.anim.loading_anim);
        animLoading.setRepeatCount(Animation.INFINITE);
        loading_pbview.startAnimation(animLoading);
        String url;
        if (dishs == null) {
            url = DdUtil.getUrl(mthis, R.string.get_user_gold) + "?userid="
                    + DdUtil.getUserId(mthis) + "&dynamic_pwd="
                    + DdUtil.getDynamicid(mthis) + "&disid=" + cid;
        } else if (!TextUtils.isEmpty(exchange_course_ids)) {
            url = DdUtil.getUrl(mthis, R.string.get_user_gold) + "?userid="
                    + DdUtil.getUserId(mthis) + "&dynamic_pwd="
                    + DdUtil.getDynamicid(mthis) + "&disid=" + cid
                    + "&course_ids=" + course_ids
                    + "&exchange_course_ids=" + exchange_course_ids;
        } else {
            url = DdUtil.getUrl(mthis, R.string.get_user_gold) + "?userid="
                    + DdUtil.getUserId(mthis) + "&dynamic_pwd="
                    + DdUtil.getDynamicid(mthis) + "&disid=" + cid
                    + "&course_ids=" + course_ids;
        }

        DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING,
                new OnGetBinListener() {

                    @Override
                    public void onGetFinish(CommonProtoBufResult.rs proto, byte[] sessionid) {
                        if (proto != null) {
                            aq.id(R.id.error_net).gone();
                            aq.id(R.id.loading_net).gone();
                            CommonProtoBufResult.Map infoMap = proto.getInfoMap();
                            // With flag "1" this reads the coin count and goldlimit, derives the
                            // cap and the tip, and shows pay_remind under submit. For a dish order
                            // it renders the dish list; for every type it applies the purchase
                            // limit. If gold or goldlimit is missing or not numeric,
                            // Integer.valueOf throws and nothing after it runs.
                            if ("1".equals(infoMap.get("flag"))) {
                                String gold = infoMap.get("gold");
                                try {
                                    gold_coin_count = Integer.valueOf(gold);
                                    goldlimit = Integer.valueOf(infoMap.get("goldlimit"));
                                    max_gold_use = getMaxGoldUse(gold_coin_count,
                                            max_gold_can_use, goldlimit);
                                    org_tip = "你有" + gold_coin_count
                                            + "金币,本单最多抵扣" + max_gold_use + "个金币";
                                    jinbi_dikou_tip.setText(org_tip);
                                    jinbi_dikou_jine.setText("抵扣¥ 0.0");
                                    pay_remind = infoMap.get("pay_remind");
                                    aq.id(R.id.line_below_submit)
                                            .text(pay_remind);
                                    if (coupon_type != 4)
                                        showJinbiLayout(0);
                                    //点菜订单显示菜品列表
                                    if (coupon_type == 4) {
                                        member_desc = infoMap.get("member_desc");
                                        if (privilege_name != null && member_desc != null && member_desc.length() > 0) {
                                            String temp = member_desc.substring(member_desc
                                                    .indexOf(']') + 1);
                                            privilege_name.setText(temp);
                                        } else {
                                            privilege_name.setVisibility(View.GONE);
                                        }
                                        List<CommonProtoBufResult.Map> resultListList = proto
                                                .getResultListList();

                                        // The fresh price list is stored in a static field on
                                        // ShoppingCartAct, where it stays available after this
                                        // response has been handled.
                                        ShoppingCartAct.the_newest_dish_price_list = resultListList;
                                        List<CommonProtoBufResult.Map> extTwoRsListList = proto.getExtTwoRsListList();
                                        if (resultListList != null && resultListList.size() > 0) {
                                            singe_price_rl.addView(generateOrderCoupon(
                                                    resultListList, extTwoRsListList, 0));
                                        }
                                    }

                                    limit_msg = infoMap.get("limit_msg");
                                    String user_buy_temp = infoMap
                                            .get("user_buy");
                                    try {
                                        if (limit_msg != null
                                                && !limit_msg.equals("")) {
                                            limit_msg_tv
                                                    .setVisibility(View.VISIBLE);
                                            limit_msg_tv.setText(limit_msg);
                                        }
                                        if (user_buy_temp != null
                                                && !user_buy_temp.equals("")) {
                                            user_buy = Integer
                                                    .valueOf(user_buy_temp);
                                            // The server's user_buy replaces the local maximum.
                                            // For example, a value of "3" lets the add button
                                            // count up to 3 tickets.
                                            MAX_COUPON_COUNT = user_buy;
                                        }

                                        // A limit of 0 sets the count to 0, shows limit_msg or a
                                        // default "cannot buy again today" tip, and closes the
                                        // screen.
                                        if (MAX_COUPON_COUNT == 0) {
                                            coupon_count_add
                                                    .setImageResource(R.drawable.coupon_count_add_gray);
                                            coupon_count_text.setText("0张");
                                            curr_coupon_count = MAX_COUPON_COUNT;
                                            changeTextInfo(curr_coupon_count,
                                                    curr_gold_count);
                                            if (limit_msg == null || limit_msg
                                                    .equals("")) {
                                                DdUtil.showTip(mthis,
                                                        "您今日不能再购买该券了！");
                                            } else {
                                                DdUtil.showTip(mthis, limit_msg);
                                            }
                                            mthis.finish();
                                        }
                                        if (MAX_COUPON_COUNT == 1) {
                                            coupon_count_add
                                                    .setImageResource(R.drawable.coupon_count_add_gray);
                                        }

                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {// 网络错误

                            aq.id(R.id.error_net).visible();
                        }

                    }

                    @Override
                    public void onGetBinError(String errmes) {
                        aq.id(R.id.error_net).visible();

                    }

                    @Override
                    public void onGet(int length) {

                    }
                }, reload_listener);
    }

    /**
     * 生成点菜的View
     */
    private View generateOrderCoupon(List<CommonProtoBufResult.Map> mlist, List<CommonProtoBufResult.Map> exChangeList, int flag) {
        // Rebuilds the dish list and recomputes discnt_price, original_price and the saving from
        // the server's prices, starting both totals from 0. With flag 0 (new order) quantities
        // come from dishs; with flag 1 (order detail) they come from course_num. Each row counts
        // at member_price when both member_price and quondam_price are present, otherwise at
        // preferential_price.
        reviews_line4.setVisibility(View.GONE);
        LinearLayout view = new LinearLayout(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setOrientation(LinearLayout.VERTICAL);
        discnt_price = 0;
        original_price = 0;
        float store_total = 0;

        for (int i = 0; i < mlist.size(); i++) {
            CommonProtoBufResult.Map map = mlist.get(i);
            String member_price = map.get("member_price");
            String quondam_price = map.get("quondam_price");
            Integer foodNumber = 0;
            if (flag == 0) {//下单时 通过dishs获取份数
                // A quantity is taken from the first non-exchange dish with the same course_id. If
                // none matches, the quantity stays 0 and the row adds nothing to the totals.
                for (int j = 0; j < dishs.size(); j++) {
                    if (dishs.get(j).course_id.equals(map.get("course_id"))) {
                        if (!dishs.get(j).isExchange()) {
                            foodNumber = dishs.get(j).number;
                            break;
                        }
                    }

                }

            } else {//查看订单详情时 通过返回信息获取份数
                foodNumber = Integer.valueOf(map.get("course_num"));
            }
            course_number += foodNumber;
            // An example of the accumulation: a dish at member price 8, original price 10,
            // quantity 2, plus a dish at preferential price 5, original 6, quantity 1, gives
            // discnt 21, original 26 and a saving of 5.
            if (member_price == null || "".equals(member_price.trim())
                    || quondam_price == null || quondam_price.trim().equals("")) {
                member_price = map.get("preferential_price");
                if (member_price != null && !member_price.trim().equals("")
                        && quondam_price != null
                        && !quondam_price.trim().equals("")) {
                    member_price = "¥ " + member_price;
                    //统计这个原始价格  整个界面总价相加
                    discnt_price = getFloatValue(
                            discnt_price,
                            getFloatValue(Float.valueOf(map
                                            .get("preferential_price")), foodNumber, 3), 1);
                    original_price = getFloatValue(
                            original_price,
                            getFloatValue(Float.valueOf(map
                                            .get("quondam_price")), foodNumber, 3), 1);
                    store_total = getFloatValue(
                            store_total,
                            getFloatValue(
                                    getFloatValue(Float.valueOf(map
                                                    .get("quondam_price")), Float.valueOf(map
                                                    .get("preferential_price")), 2),
                                    foodNumber, 3), 1);
                    total_price_expert_special = getFloatValue(total_price_expert_special,
                            getFloatValue(Float.valueOf(map.get("preferential_price")),
                                    foodNumber, 3), 1);

                }
            } else {
                member_price = "会员价¥ " + member_price;
                //统计这个原始价格  整个界面总价相加
                discnt_price = getFloatValue(discnt_price, getFloatValue(
                                Float.valueOf(map.get("member_price")), foodNumber, 3), 1);
                original_price = getFloatValue(original_price, getFloatValue(
                                Float.valueOf(map.get("quondam_price")), foodNumber, 3), 1);
                store_total = getFloatValue(
                        store_total,
                        getFloatValue(
                                getFloatValue(Float.valueOf(map
                                                .get("quondam_price")), Float.valueOf(map
                                                .get("member_price")), 2),
                                foodNumber, 3), 1);
                total_price_expert_special = getFloatValue(total_price_expert_special,
                        getFloatValue(Float.valueOf(map.get("member_price")),
                                foodNumber, 3), 1);
            }
            view.addView(getItem(map.get("course_name"), member_price,
                    foodNumber));
        }
        // 换购菜品：下单时总价达到换购金额才计入，查看订单详情时直接计入
        if (exChangeList != null && (!TextUtils.isEmpty(exchange_course_ids) && flag == 0 && total_price_expert_special >= exchange_limit_num_f || flag == 1)) {
            for (int i = 0; i < exChangeList.size(); i++) {
                CommonProtoBufResult.Map map = exChangeList.get(i);
                String preferential_price;
                String quondam_price;
                Integer foodNumber = 0;
                if (flag == 0) {//下单时 通过dishs获取份数
                    // During checkout, exchange rows are priced from the discnt_price and
                    // ariginal_price keys. In order detail they use preferential_price and
                    // quondam_price, and preferential_price is also the fallback when the first
                    // pair is missing.
                    preferential_price = map.get("discnt_price");
                    quondam_price = map.get("ariginal_price");
                    for (int j = 0; j < dishs.size(); j++) {
                        if (dishs.get(j).course_id.equals(map.get("course_id"))) {
                            if (dishs.get(j).isExchange()) {
                                foodNumber = dishs.get(j).number;
                                break;
                            }
                        }

                    }

                } else {//查看订单详情时 通过返回信息获取份数
                    preferential_price = map.get("preferential_price");
                    quondam_price = map.get("quondam_price");
                    foodNumber = Integer.valueOf(map.get("course_num"));
                }
                course_number += foodNumber;
                if (preferential_price == null
                        || "".equals(preferential_price.trim())
                        || quondam_price == null
                        || quondam_price.trim().equals("")) {
                    preferential_price = map.get("preferential_price");
                    if (preferential_price != null && !preferential_price.trim().equals("")
                            && quondam_price != null
                            && !quondam_price.trim().equals("")) {
                        //统计这个原始价格  整个界面总价相加
                        discnt_price = getFloatValue(
                                discnt_price,
                                getFloatValue(Float.valueOf(preferential_price), foodNumber, 3), 1);
                        original_price = getFloatValue(
                                original_price,
                                getFloatValue(Float.valueOf(quondam_price), foodNumber, 3), 1);
                        store_total = getFloatValue(
                                store_total,
                                getFloatValue(
                                        getFloatValue(Float.valueOf(quondam_price),
                                                Float.valueOf(preferential_price), 2),
                                        foodNumber, 3), 1);
                        preferential_price = "¥ " + preferential_price;
                    }
                } else {
                    //统计这个原始价格  整个界面总价相加
                    discnt_price = getFloatValue(discnt_price, getFloatValue(
                                    Float.valueOf(preferential_price), foodNumber, 3), 1);
                    original_price = getFloatValue(original_price, getFloatValue(
                                    Float.valueOf(quondam_price), foodNumber, 3), 1);
                    store_total = getFloatValue(
                            store_total,
                            getFloatValue(
                                    getFloatValue(Float.valueOf(quondam_price),
                                            Float.valueOf(preferential_price), 2),
                                    foodNumber, 3), 1);
                    preferential_price = "¥ " + preferential_price;
                }
                view.addView(getItem(map.get("course_name"), preferential_price,
                        foodNumber));
            }
        } else if (exChangeList != null && exChangeList.size() > 0 && !TextUtils.isEmpty(exchange_course_ids) && flag == 0 && total_price_expert_special < exchange_limit_num_f) {
            Toast toast = Toast.makeText(mthis, "你是该商户的会员，享受会员价。总价未达到" + exchange_limit_num_f + "元，还不能进行换购。", 2000);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // Flag 0 refreshes the add-coin button, and flag 1 locks or hides the gold row for the
        // order-detail view.
        showJinbiLayout(flag);

        if (store_total > 0) {
            all_temp_save = store_total;
            save_money = "(省¥" + store_total + ")";
        } else {
            save_money = "(省¥0.0)";
        }
        // A count of 1 is passed because discnt_price now holds the whole order's total, and
        // multiplying by the ticket count would scale it twice.
        changeTextInfo(1, curr_gold_count);
        return view;
    }

    private float all_temp_save = 0;

    /**
     * 添加点菜子项
     */
    private View getItem(String course_name, String course_price,
                         int foodNumber) {
        // Inflates one dish row showing the name, the price text already prepared by the caller,
        // and "x" followed by the quantity.
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.ordercoupon_item, null);
        TextView foodname = (TextView) view.findViewById(R.id.foodname);
        TextView foodprice = (TextView) view.findViewById(R.id.foodprice);
        TextView foodnumber = (TextView) view.findViewById(R.id.foodnumber);
        foodname.setText(course_name);
        foodprice.setText(course_price);
        foodnumber.setText("x" + foodNumber);

        return view;
    }

    /**
     * 生成分割线
     */
    private ImageView getLine() {
        // Creates a full-width divider 2 pixels high drawn with pay_cut_line.
        ImageView line = new ImageView(this);
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        line.setImageResource(R.drawable.pay_cut_line);
        return line;
    }

    /**
     * 金币加减按钮事件监听
     */
    private class JinBiChangeListener implements View.OnClickListener {

        /**
         * Steps the gold count by one. Going from 1 to 0 grays the reduce button. An add is
         * allowed only if the count is below the cap, the current value is at most the total minus
         * one coin, and the count is below goldlimit. For example, with total 10, rate 1 and 9
         * coins, 9 ≤ 9 allows a tenth coin, after which 11 > 10 grays the add button.
         */
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.jinbi_reduce:
                    if (curr_gold_count > 0) {
                        if (curr_gold_count == 1) {
                            changeCouponCountBg(jinbi_reduce,
                                    R.drawable.coupon_count_reduce_gray,
                                    jinbi_add, R.drawable.coupon_count_add);
                        } else {
                            changeCouponCountBg(jinbi_reduce,
                                    R.drawable.coupon_count_reduce, jinbi_add,
                                    R.drawable.coupon_count_add);
                        }

                        curr_gold_count--;
                        jinbi_text.setText(curr_gold_count + "");
                    } else {
                        changeCouponCountBg(jinbi_reduce,
                                R.drawable.coupon_count_reduce_gray, null, 0);
                    }

                    break;
                case R.id.jinbi_add:
                    if (!(curr_gold_count < max_gold_use
                            && getFloatValue(curr_gold_count, real_money, 3) <= getFloatValue(getFloatValue(
                            discnt_price, curr_coupon_count, 3), real_money, 2)
                            && curr_gold_count <= (goldlimit - 1))) {

                        changeCouponCountBg(null, 0, jinbi_add,
                                R.drawable.coupon_count_add_gray);
                    } else {
                        curr_gold_count++;
                        if (curr_gold_count == max_gold_use
                                || getFloatValue(curr_gold_count + 1,
                                real_money, 3) > getFloatValue(
                                discnt_price, curr_coupon_count, 3)) {
                            changeCouponCountBg(jinbi_reduce,
                                    R.drawable.coupon_count_reduce, jinbi_add,
                                    R.drawable.coupon_count_add_gray);
                        } else {
                            changeCouponCountBg(jinbi_reduce,
                                    R.drawable.coupon_count_reduce, jinbi_add,
                                    R.drawable.coupon_count_add);
                        }

                        jinbi_text.setText(curr_gold_count + "");

                    }

                    break;
            }
            // Runs after refused taps too, so the amount due, the cap and the add-button state are
            // always redrawn from the current counts.
            changeTextInfo(curr_coupon_count, curr_gold_count);

        }

    }

    /**
     * Either image may be null, so a caller can restyle only one of the two buttons.
     */
    private void changeCouponCountBg(ImageView reduce_img, int reduce_bg,
                                     ImageView add_img, int add_bg) {
        if (reduce_img != null) {
            reduce_img.setImageResource(reduce_bg);
        }
        if (add_img != null) {
            add_img.setImageResource(add_bg);
        }
    }

    @Override
    protected void onResume() {
        // A stored "isInstall" of "1" means an install was started earlier. If the wallet app is
        // now present, that option is selected and the flag is written back to "0", so the check
        // runs once per install.
        String isInstallString = "0";// 1 支付宝 0不变
        isInstallString = DdUtil.readPreferences(mthis, "isInstall", "0");
        if ("1".equals(isInstallString)) {
            if (DdUtil.isAppInstalled(PayOffActivity.this,
                    "com.eg.android.AlipayGphone") != null) {
                alipay_tv.setText("支付宝钱包(已安装)");
                setAlipayClient();
                DdUtil.writePreferences(mthis, "isInstall", "0");
            }
        }
        super.onResume();
    }

    /**
     * Repeats the loads that onCreate started, with the same conditions, but reloads the promotion
     * only if it has not loaded successfully yet.
     */
    public void net_error_reload() {
        aq.id(R.id.error_net).gone();
        if (ordersn == null) {
            getGoldInfo();
        }
        if (order_detail != null && ordersn != null) {
            getOrderDetail();
        }
        if (!bActivityLoaded) {
            getAlipayAct();
        }
    }

    @SuppressWarnings("unchecked")
    private void getOrderDetail() {
        // order_detail is appended to the detail URL as it stands. On flag "1" the used gold is
        // parsed as a float and truncated, so "12.0" gives 12 and "2.7" gives 2. It is applied
        // before generateOrderCoupon, which reads it.
        findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
        String url = DdUtil.getUrl(mthis, R.string.my_order_detail)
                + order_detail;
        System.out.println("订单详情url==" + url);
        DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING, true, false,
                new OnGetBinListener() {
                    @Override
                    public void onGetFinish(CommonProtoBufResult.rs proto,
                                            byte[] sessionid) {
                        try {
                            if (proto != null) {
                                findViewById(R.id.loading_net).setVisibility(
                                        View.GONE);
                                CommonProtoBufResult.Map infoMap = proto.getInfoMap();
                                if ("1".equals(infoMap.get("flag"))) {
                                    String used_gold = infoMap.get("usedgold");
                                    float usedgold_temp = Float
                                            .valueOf(used_gold);
                                    if (usedgold_temp != 0) {
                                        curr_gold_count = (int) usedgold_temp;
                                    } else {
                                        curr_gold_count = 0;
                                    }
                                    infoMap.get("diPlace");
                                    String diTitle = infoMap.get("diTitle");
                                    coupon_name.setText(coupon_name_t);
                                    if (diTitle != null) {
                                        String temp = diTitle.substring(diTitle
                                                .indexOf(']') + 1);
                                        privilege_name.setText(temp);
                                    } else {
                                        privilege_name.setVisibility(View.GONE);
                                    }

                                    List<CommonProtoBufResult.Map> mlist = proto.getResultListList();
                                    List<CommonProtoBufResult.Map> exChangeList = proto.getExtTwoRsListList();
                                    if (mlist != null && mlist.size() > 0) {
                                        singe_price_rl
                                                .addView(generateOrderCoupon(
                                                        mlist, exChangeList, 1));
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onGetBinError(String errmsg) {

                    }

                    @Override
                    public void onGet(int length) {

                    }
                }, reload_listener);
    }

    /**
     * Set true once a promotion response with flag "1" arrives, and false on a load error.
     * net_error_reload reads it to decide whether to reload the promotion.
     */
    boolean bActivityLoaded = false;

    /**
     * 获取支付宝地推活动
     */
    private void getAlipayAct() {
        // Requests the payment promotion for this city, coupon type and shop, with business_type
        // fixed at 2. It loads without an indicator because the checkout works without it.
        String url = DdUtil.getUrl(mthis, R.string.get_activity_coupon_info);
        url += "?city_id=" + dis_city + "&business_type=2&coupon_type=" +
                coupon_type + "&dis_id=" + cid;
        DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, true, false,
                new OnGetBinListener() {
                    @Override
                    public void onGetFinish(CommonProtoBufResult.rs resultMessage, byte[] sessionid) {
                        try {
                            if (resultMessage != null) {
                                CommonProtoBufResult.Map infoMap = resultMessage.getInfoMap();
                                if ("1".equals(infoMap.get("flag"))) {
                                    bActivityLoaded = true;
                                    act_pay_type = infoMap.get("pay_type");
                                    recommend_reason = infoMap.get("recommend_reason");
                                    redirect_type = infoMap.get("redirect_type");
                                    wap_url = infoMap.get("wap_url");
                                    // is_use_alipay 缺省时按 "0" 处理
                                    String is_use_alipay = "0";
                                    // A missing is_use_alipay counts as "0". A value other than
                                    // "0" or "1" leaves the payment options as they are.
                                    if (infoMap.get("is_use_alipay") != null) {
                                        is_use_alipay = infoMap.get("is_use_alipay");
                                    }
                                    if ("0".equals(is_use_alipay)) {//显示所有支付类型
                                        reshowAllPayType();
                                    } else if ("1".equals(is_use_alipay)) {//只显示支付宝
                                        showAlipayClientOnly();
                                    }
                                    // A non-empty recommend_reason shows the promotion text and
                                    // its icon next to the wallet option; otherwise both are
                                    // hidden.
                                    if (!TextUtils.isEmpty(recommend_reason)) {
                                        pay_alipay_activity_tv.setVisibility(View.VISIBLE);
                                        pay_alipay_suggest_ic.setVisibility(View.VISIBLE);
                                        pay_alipay_activity_tv.setText(recommend_reason);

                                    } else {
                                        pay_alipay_activity_tv.setVisibility(View.GONE);
                                        pay_alipay_suggest_ic.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onGetBinError(String errmsg) {
                        bActivityLoaded = false;
                        if (myHandler == null) {
                            return;
                        }
                        // The hide is posted through the handler and skipped if onDestroy has
                        // already cleared it.
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pay_alipay_activity_tv.setVisibility(View.GONE);
                                pay_alipay_suggest_ic.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onGet(int length) {

                    }
                }, reload_listener);
    }

    /**
     * 显示支付宝安全支付服务、银联、支付宝网页版支付选项
     */
    private void reshowAllPayType() {
        // Only type 5 reacts: the web and union options and their dividers are made visible again.
        if (coupon_type == 5) {
            alipay_tv_web.setVisibility(View.VISIBLE);
            unionpay_tv.setVisibility(View.VISIBLE);
            aq.id(R.id.alipay_union_line).visible();
            aq.id(R.id.pay_alipay_web_line).visible();
        }
    }

    /**
     * 只显示支付宝安全支付服务选项
     * is_use_alipay
     * 0-不用
     * 1-使用(只使用支付宝)
     */
    private void showAlipayClientOnly() {
        // Only type 5 reacts, leaving the wallet-app option as the only visible choice.
        if (coupon_type == 5) {
            alipay_tv_web.setVisibility(View.GONE);
            unionpay_tv.setVisibility(View.GONE);
            aq.id(R.id.alipay_union_line).gone();
            aq.id(R.id.pay_alipay_web_line).gone();
        }
    }

    /**
     * 替换支付方式
     */
    private class PayTypeClick implements View.OnClickListener {

        /**
         * Switches the selected channel. Choosing the wallet app selects it at once and posts the
         * installed check, so the check runs after this click handler has returned. The union case
         * restyles all three options inline.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pay_alipay_rel://支付宝
                    setAlipayClient();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (DdUtil.isAppInstalled(PayOffActivity.this,
                                    "com.eg.android.AlipayGphone") == null) {
                                installAlipayClient();
                            }
                        }
                    });
                    break;
                case R.id.pay_alipay_web://支付宝网页版
                    setAlipayWeb();
                    break;
                case R.id.pay_union://银联快捷支付
                    pay_alipay_ic.setVisibility(View.INVISIBLE);
                    unionpay_tv.setTextColor(resources.getColor(R.color.red));
                    unionpay_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.city_ch, 0);
                    alipay_tv.setTextColor(resources.getColor(R.color.black));
                    alipay_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                            0);
                    alipay_tv_web.setTextColor(resources.getColor(R.color.black));
                    alipay_tv_web.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                            0);
                    curr_paytype = UNIONPAY_TYPE;
                    break;
            }
        }
    }

    /**
     * 跳转到支付界面
     */
    private void to_pay_act(Class<?> to_act) {
        // Starts the chosen payment screen with the order id, the coupon name as subject, the body
        // text, the callback URLs, the shop id, the quantity, tjmap and the type, and then closes
        // this screen.
        Intent intent = new Intent(mthis, to_act);
        intent.putExtra("orderid", order_number);
        intent.putExtra("subject", coupon_name_t);

        String temp;
        if (coupon_info == null) {
            coupon_info = coupon_name_t;
            temp = coupon_name_t;
        } else {
            try {
                if (coupon_info.indexOf(']') > 0) {
                    temp = coupon_info.substring(coupon_info.indexOf(']') + 1);
                } else {
                    temp = coupon_info;
                }
            } catch (Exception e) {
                e.printStackTrace();
                temp = coupon_info;
            }
        }
        intent.putExtra("body", temp);
        intent.putExtra("callbackurl", callbackurl);
        intent.putExtra("notifyurl", notifyurl);

        // The total is sent as its float string, so 35 becomes "35.0".
        intent.putExtra("price", (order_total_money + ""));
        intent.putExtra("cid", "" + cid);
        intent.putExtra("coupon_count", String.valueOf(curr_coupon_count));
        intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
        intent.putExtra("coupon_type", String.valueOf(coupon_type));
        startActivity(intent);
        mthis.finish();
    }


    private void updateNewPrice(CommonProtoBufResult.rs proto, CommonProtoBufResult.Map infoMap, boolean
            goldChanged) {
        proto.getResultListList();
        // Shows the server's reason. Confirming deletes the cached entry for detailurl from
        // DDService's bin cache table, clears the cached DetailAct, reopens DetailAct for this
        // shop, and closes this screen along with the menu and cart screens.
        String reason = proto.getInfoMap().get("reason");
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(
                mthis)
                .setTitle("提示").setMessage(
                        reason);
        builder.setNegativeButton("我知道啦", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                String sqlString = "delete from " + DDService.TNameCache_bin + " where key='" +
                        DBService.filterKey(detailurl) + "' ";
                SqlQueryHelper.getinstance(
                        mthis).execute(sqlString);
                DDService.cleanAct("DetailAct");
                Intent intent = new Intent(mthis, DetailAct.class);
                intent.putExtra("id", cid);
                intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                startActivity(intent);
                finish();
                PointMenuActivity.finishSelf();
                ShoppingCartAct.finishSelf();
            }

        }).create();

        builder.show();
    }

}
