package com.taldario.android.privilege.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.entity.CommonProtoBufResult.Map;
import com.taldario.framework.inte.IInti;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;
import java.util.HashMap;
import java.util.List;

/**
 * Coupon detail screen. It builds the QR code panel, the random-code text and reward icons, and
 * the "others also viewed" list. cid is the coupon id sent with every request here.
 */
public class DetailAct extends BaseActivity implements IInti{

	/**优惠券ID*/
	String cid;
	private String diCity;
	TextView show_coin_txt;
	Animation disclaimer_down;
	ImageView ewm;
	
	LinearLayout viewWatch = null;
	/**购买提交订单按钮*/
	Button buy;
	String flower_num;
	String gold_num;
	String has_act;
	LayoutInflater mInflater;
	Dialog dialog = null;
	TextView ewm_code_text;
	HashMap<String, String> tjmap;
	// 圖片緩存
		boolean fileCache;
	/**
	 * 二维码
	 * 
	 * @param type
	 * @param order_coupon_id
	 */
	void createTowCode(final int type, final String order_coupon_id)
	{
		// Tapping the open code panel plays disclaimer_down on it.
		aq.id(R.id.show_coin_layout).clicked(new OnClickListener() {
			public void onClick(View v) 
			{
				aq.id(R.id.show_coin_layout).animate(disclaimer_down);
			}
		});
		// Login state is captured once, when the buttons are wired. The login callback below
		// compares against this value, not the state at click time.
		final boolean isuserlogin = DdUtil.isUserLogin(mthis);
		// One listener is shared by buy and buy_2. Each click re-registers the zoom handlers,
		// downloads the code image again and fetches the random code again.
		OnClickListener ol = new OnClickListener() {
			public void onClick(View v) 
			{
				aq.id(R.id.show_coin_layout).visible();
				aq.id(R.id.show_coin_layout).animate(R.anim.sing_up);
			
				// order_coupon_id is final, so a local copy is used. A null becomes "" so the
				// query never carries the text "null".
				String oci = order_coupon_id;
				if(DdUtil.CheckNetwork(mthis, false))
				{
					// The enlarge handlers are only attached when the network is up. Without a
					// network the zoom button is hidden just below.
					aq.id(R.id.ibtn_zoom_in).clicked(new OnClickListener() {
						public void onClick(View v)
						{
							// The image view stays empty until the download finishes, so a tap
							// before that does nothing.
							if(ewm.getDrawable() != null){
								popTwoCode(ewm.getWidth()
										+ 50, ewm.getHeight() + 50,
										((BitmapDrawable) ewm.getDrawable()).getBitmap());
							}
						}
					});
					aq.id(R.id.ewm).clicked(new OnClickListener() {
						public void onClick(View v)
						{
							if(ewm.getDrawable() != null){
								popTwoCode(ewm.getWidth()
										+ 50, ewm.getHeight() + 50,
										((BitmapDrawable) ewm.getDrawable()).getBitmap());
							}
						}
					});
				}
					// 如果網絡不可以，則不需要點擊彈出大圖
				if (!DdUtil.CheckNetwork(mthis, false))
					aq.id(R.id.ibtn_zoom_in).gone();
				if (oci == null)
					oci = "";
				String urlcode = DdUtil.getUrl(mthis,
						R.string.use_2dcode_coupon_bin)
						+ "?couponid=" + cid + "&codetype=" + type + "&order_coupon_id=" + oci;
				// userid is always appended here, even when logged out. The post-login branch
				// below adds it only when a login is present.
				urlcode += "&userid=" + DdUtil.getUserId(mthis)
						+ "&deviceid=" + AndroidUtil.getPrimaryKey(mthis);
				// 有吧二维码随机码放到一个服务里
				DDService.download2DImg(mthis, ewm, urlcode, findViewById(R.id.tow_code_loading), fileCache);
				randNum(order_coupon_id, type + "", cid);
				if (!DdUtil.isUserLogin(mthis))
				{
					// 初始化跟随的控件
					TextView login_yanzheng = aq.id(R.id.login_yanzheng)
							.getTextView();
					login_yanzheng.setVisibility(View.VISIBLE);
					aq.id(R.id.login_yanzheng_rel).visible();
					// 跟随登陆控件点击事件
					aq.id(R.id.login_yanzheng_rel).clicked(
							new View.OnClickListener() {
								public void onClick(View v) {
									DdUtil.userLogin(mthis, false,
											new ILoginCallBack() {
												public void OnLogin() {
													aq.id(
															R.id.login_yanzheng_rel)
															.gone();
													aq.id(
															R.id.show_coin_layout)
															.visible();
													aq
															.id(R.id.show_coin_layout)
															.animate(
																	R.anim.sing_up);

													// The URL is rebuilt after login so the new user id
													// is sent and a fresh code image and random code are
													// fetched.
													String oci = order_coupon_id;
													if (oci == null)
														oci = "";
													String urlcode = DdUtil.getUrl(
															mthis, R.string.use_2dcode_coupon_bin)
															+ "?couponid="
															+ cid
															+ "&codetype="
															+ type
															+ "&order_coupon_id="
															+ oci
															+ "&deviceid="
															+ AndroidUtil
																	.getPrimaryKey(mthis);
													if (DdUtil
															.isUserLogin(mthis))
														urlcode += "&userid="
																+ DdUtil.getUserId(mthis);
													// 用户未登录，不需要传用户id
													// 有吧二维码随机码放到一个服务里
													DDService.download2DImg(
															mthis,
															ewm,
															urlcode,
															findViewById(R.id.tow_code_loading),
															fileCache);
													randNum(
															order_coupon_id,
															type + "", cid);
													// nearUrl runs only if the user was logged out when
													// the buttons were wired. Someone already logged in
													// at setup never triggers it from here.
													if(!isuserlogin){
														nearUrl();
													}
												}
											});
								}
							});
				} else
					aq.id(R.id.login_yanzheng_rel).gone();
			}
		};
		aq.id(R.id.buy).clicked(ol);
		aq.id(R.id.buy_2).clicked(ol);
	}

	/**
	 * 查看大图二维码
	 */
	public void popTwoCode(int width,int height,Bitmap qbitmap)
	{
		// Shows the code bitmap enlarged in a dialog. Tapping the image, tapping outside it or
		// pressing back closes it.
		final Dialog twoCodedialog = new Dialog(mthis,R.style.dialog);
		// 点击遮罩层可以取消
		twoCodedialog.setCanceledOnTouchOutside(true);
		// 监听返回键,可以取消
		twoCodedialog.setCancelable(true);
		// 获取布局view
		View view = LayoutInflater.from(mthis).inflate(R.layout.popimage, null);
		// 获得window窗口的属性
		android.view.WindowManager.LayoutParams lp = twoCodedialog.getWindow().getAttributes();
		// 设置窗口的相对位置
		lp.gravity = Gravity.CENTER_VERTICAL;
		twoCodedialog.onWindowAttributesChanged(lp);
		// 设置dialog的布局,并显示
		twoCodedialog.setContentView(view);
		Bitmap bitmap = qbitmap;
		ImageView imageView = (ImageView) view.findViewById(R.id.twocode_img);
		imageView.setFocusable(true);
		imageView.setImageBitmap(bitmap);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Callers already add 50, so the view ends up 80 px larger than the source view. For
		// example, a 200 px code is shown at 280 px.
		params.height = height+30;
		params.width = width+30;
		imageView.invalidate();
		imageView.setLayoutParams(params);
		// 单张图片
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if(!mthis.isFinishing()){
					if(twoCodedialog.isShowing()){
						twoCodedialog.dismiss();
					}
				}
			}
		});
		// Showing or dismissing a dialog on a finishing activity is skipped, so no window is
		// attached to a closing screen.
		if(!mthis.isFinishing()){
			twoCodedialog.show();
		}
		twoCodedialog.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(!mthis.isFinishing()){
						if(twoCodedialog.isShowing()){
							twoCodedialog.dismiss();
						}
					}
				}
				// Returning false leaves the back key to the dialog's default handling, which also
				// cancels it because it is cancelable.
				return false;
			}
		});
	}
	
	/**
	 * 看了也勾我的优惠券
	 */
	@SuppressLint("InflateParams")
	void userwatch()
	{
		// getXy must return at least two entries: x is read from index 0 and y from index 1.
		String[] xy = DdUtil.getXy(mthis);
		DdUtil.getBin(
				mthis,DdUtil.getUrl(mthis,
						R.string.ersonality_recommended_coupon)
						+ "?disid="
						+ cid+"&x="+xy[0]+"&y="+xy[1]+"&filterids="+DdUtil.readPreferences(mthis, "DETAIL_ID")+"&g_mapid="+diCity,
				DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						List<Map> list = bin.getResultListList();
						// An empty or missing result hides both the list container and its
						// heading.
						if(list==null || list.size()==0)
						{
							viewWatch.setVisibility(View.GONE);
							aq.id(R.id.wathch_other).gone();
							return;
						}
						aq.id(R.id.wathch_other).visible();
						viewWatch.setVisibility(View.VISIBLE);
						for (int i = 0; i < list.size(); i++) {
							Map hs =  list.get(i);
							View cell = getUserWatchCell(hs);
							viewWatch.addView(cell);
							
							// 加线
							if(i < list.size()-1){
								ImageView splitLine = new ImageView(mthis);
								splitLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));// 设置宽高
								viewWatch.addView(splitLine);
							}
						}
					}
					public void onGetBinError(String msg)
					{
						viewWatch.setVisibility(View.GONE);
					}
					public void onGet(int percent){
					}
				});
	}
	
	/**
	 * 有效券
	 */
	void passDate()
	{
		buy.setBackgroundResource(R.drawable.mssy);
		findViewById(R.id.yuding_quan).setVisibility(View.GONE);
		findViewById(R.id.chang_menu).setVisibility(View.GONE);
	}
	
	/**
	 * 随机码
	 */
	void randNum(String order_coupon_id, final String codetype,final String couponid)
	{
		// oci 是预订的时候知道的大订单编号
		String oci = order_coupon_id;
		if (oci == null)
			oci = "";
		DdUtil.getBin(
				mthis,DDService.addTj(DdUtil.getUrl(mthis,
						R.string.use_as_qrcode_info)
						+ "?userid=" + DdUtil.getUserId(mthis) + "&couponid="
						+ couponid + "&codetype=" + codetype
						+ "&order_coupon_id=" + oci + "&deviceid="
						+ AndroidUtil.getPrimaryKey(mthis),tjmap),
				DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
					private String flow_image;
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						String randomcode = bin.getInfoMap().get("randomcode");
						// A code containing any digit goes through displayFormatStr with group
						// size 4. A code with no digits is shown unchanged.
						if(randomcode.contains("0")||randomcode.contains("1")||randomcode.contains("2")
								||randomcode.contains("3")||randomcode.contains("4")||randomcode.contains("5")
								||randomcode.contains("6")||randomcode.contains("7")||randomcode.contains("8")||randomcode.contains("9")){
							ewm_code_text.setText(DdUtil.displayFormatStr(randomcode, 4));
						}else{
							ewm_code_text.setText(randomcode);
						}
						// has_act "1" picks the flower icon and "2" the golden flower icon. Any
						// other value leaves flow_image null, so the flower row stays hidden.
						if (has_act.equals("1"))
							flow_image = DdUtil.getStrNotNull( bin.getInfoMap().get("flower_ico"));
						if (has_act.equals("2"))
							flow_image = DdUtil.getStrNotNull(bin.getInfoMap().get("golden_flower_ico"));

						flower_num = bin.getInfoMap().get("flower_num");
						// Each reward block below writes the same hint. The logged-out wording
						// invites login, and the logged-in wording says the reward also applies.
						if (bin.getInfoMap().get("has_card")!=null && bin.getInfoMap().get("has_card").equals("1")) {
							aq.id(R.id.vip_rel).visible();
							aq.id(R.id.vip_image).visible();
							aq.id(R.id.vip_image_text_x).visible();
							if(!DdUtil.isUserLogin(mthis)){
								aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,登录可享");
							}else{
								aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,还可享");
							}
						}
						
						if(!StrUtil.isNullOrEmpty(flow_image)){
							aq.id(R.id.vip_rel).visible();
							aq.id(R.id.flow_image).visible();
							aq.id(R.id.flow_image).image(flow_image,true,true);
							aq.id(R.id.flow_image_text_x).visible();
							aq.id(R.id.flow_image_text_x).text("+"+flower_num);
							if(!DdUtil.isUserLogin(mthis)){
								aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,登录可享");
							}else{
								aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,还可享");
							}
						}
						// gold_num must hold a number whenever it is non-null, because parseFloat
						// throws otherwise.
						if (gold_num != null && Float.parseFloat(gold_num) > 0) {
							aq.id(R.id.coin_image).visible();
							aq.id(R.id.coin_image_text_x).visible();
							aq.id(R.id.coin_image_text_x).text("+"+gold_num);
							if(!DdUtil.isUserLogin(mthis)){
								aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,登录可享");
							}else{
								aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,还可享");
							}
						}
					}
					public void onGetBinError(String msg)
					{
					}
					public void onGet(int percent)
					{
					}
				});
	}

	/**
	 * View references for one "others also viewed" cell. Each cell keeps its holder as the view's
	 * tag.
	 */
	private class VHolder{
		/**
		 * 整条
		 */
		View rl_main;
		/**推荐*/
		ImageView img_tj;
		ImageView img_ad;
		/**
		 * 左边图片
		 */
		ImageView leftimg;
		/**
		 * 新券标签
		 */
		ImageView new_coupon_tag_image;

		/**
		 * 第一个子条目布局
		 */
		View cell_child_one;
		/**
		 * 大标题
		 */
		TextView poiname;
		/**
		 * 摘要
		 */
		TextView poiintroduce_3;
		/**
		 * 指示价格变化的标签文字
		 */
		TextView src_price_tag_tv;
		
		/**
		 * <br>
		 * 地址
		 */
		TextView address;
		/**
		 * <br>
		 * 右侧标签布局
		 */
		View cell_right_tag_ll;
		
		/**
		 * 右侧标签文本
		 */
		TextView cell_right_tag_tv;
		
		/**右侧标签图标*/
		ImageView cell_right_tag_image;
		
		View cell_child_two;
		
		/**
		 * 标题精简
		 */
		TextView coupon_subtile;
		
		/**
		 * 推荐语
		 */
		TextView main_title_tv;
		
		/**
		 * 推荐语
		 */
		TextView sub_title_tv;
		/**
		 * 
		 * 根视图
		 */
		View rootview;
		
	}
	
	/**
	 * Inflates a fresh cell for every item. Nothing is recycled, since the cells are added
	 * straight into viewWatch.
	 */
	private View getUserWatchCell(Map data) {
		View convertView = mInflater.inflate(R.layout.detail_user_watch_cell_layout, null);
		VHolder holder = new VHolder();
		holder.rl_main = convertView.findViewById(R.id.rl_main);
		holder.img_tj = (ImageView) convertView.findViewById(R.id.img_tj);
		holder.img_ad = (ImageView) convertView.findViewById(R.id.img_ad);
		holder.leftimg = (ImageView) convertView.findViewById(R.id.leftimg);
		holder.new_coupon_tag_image = (ImageView) convertView.findViewById(R.id.new_coupon_tag_image);
		holder.cell_child_one = convertView.findViewById(R.id.cell_child_one);
		holder.poiname = (TextView) convertView.findViewById(R.id.poiname);
		holder.poiintroduce_3 = (TextView) convertView.findViewById(R.id.poiintroduce_3);
		holder.src_price_tag_tv = (TextView) convertView.findViewById(R.id.src_price_tag_tv);
		holder.address = (TextView) convertView.findViewById(R.id.address);
		holder.cell_right_tag_ll = convertView.findViewById(R.id.cell_right_tag_ll);
		holder.cell_right_tag_tv = (TextView) convertView.findViewById(R.id.cell_right_tag_tv);
		holder.coupon_subtile = (TextView) convertView.findViewById(R.id.coupon_subtile);
		holder.rootview = convertView.findViewById(R.id.rootview);
		convertView.setTag(holder);
		setView(holder, data);
		return convertView;
	}
	
	private void setView(VHolder holder,final Map map) {
		holder.img_tj.setVisibility(View.GONE);
		holder.rl_main.setVisibility(View.VISIBLE);
		holder.img_ad.setVisibility(View.GONE);
		
		String imageUrl = map.get("image_small");
		if (TextUtils.isEmpty(imageUrl)) {
			aq.id(holder.leftimg).image("");
		} else {
			// Bare file names get the CDN path prefix. Values already containing "http:" are used
			// as given.
			if (!imageUrl.contains("http:"))
				imageUrl = "http://img.cdn.example/city/images/small/" + imageUrl;
			aq.id(holder.leftimg).image(imageUrl);
		}
		
		String title = map.get("title");
		String img_tag = map.get("img_tag");
		//new为最新，0为无，name代表名字
		if ("new".equals(img_tag)) {
			aq.id(holder.img_tj).image(R.drawable.jb_new);
			holder.img_tj.setVisibility(View.VISIBLE);
		} else {
			// A missing is_top_banner also hides the badge, because neither comparison matches
			// null. Only "" or "0" shows the recommended badge.
			if (!"".equals(map.get("is_top_banner")) && !"0".equals(map.get("is_top_banner"))) {
				holder.img_tj.setVisibility(View.GONE);
			} else {
				aq.id(holder.img_tj).image(R.drawable.img_tj);
				holder.img_tj.setVisibility(View.VISIBLE);
			}
		}
		
		// The last closing bracket splits shop name from subtitle, with ']' tried before '】'. For
		// example, "[Shop]Half price" gives "Shop" and "Half price". The first character is
		// assumed to be the opening bracket.
		int slipFlag = title.lastIndexOf("]");
		if (slipFlag < 0) {
			slipFlag = title.lastIndexOf("】");
		}
		// 有截取符号则截取显示，一可避免在其他地方的出现问题，二直接显示
		if (slipFlag > 0) {

			holder.poiname.setText(title.substring(1, slipFlag));
			holder.coupon_subtile.setText(title.substring(slipFlag + 1, title.length()));
		} else {
			holder.poiname.setText(title);
			holder.coupon_subtile.setText(title);
		}
		
		//地址
		if (map.get("distance") != null && map.get("distance").length() > 0) {
			holder.address.setText(StrUtil.getDistance(map.get("distance")));
		} else {
			holder.address.setText(map.get("geographic_info"));
		}
		
		// For source types 1 to 3 this text is overwritten just below. Only other types keep the
		// server's tag.
		holder.cell_right_tag_tv.setText(map.get("tag"));
		
		String coupon_sourcetype = map.get("coupon_sourcetype");//1 优惠券2活动3快报
		String discount_desc = map.get("discount_desc"); // 摘要
		String distance = map.get("distance"); //距离
		String coupon_flag = map.get("coupon_flag");// 1红标签，2黑色，3预定
		String id = map.get("id");
		
		if ("1".equals(coupon_sourcetype)&&("1".equals(coupon_flag)||"2".equals(coupon_flag))) {
			//红色标签或者黑色标签
			holder.src_price_tag_tv.setVisibility(View.VISIBLE);
			// The literal "[#####]" separates the current text from the original price. For
			// example, "30元[#####]50元" gives "30元" and a struck-through "50元". Both parts must be
			// present, or prices[1] fails.
			String[] prices = discount_desc.split("\\[#####]");
			holder.poiintroduce_3.setText(prices[0]);
			holder.poiintroduce_3.setVisibility(View.VISIBLE);
			holder.src_price_tag_tv.setVisibility(View.VISIBLE);
			holder.src_price_tag_tv.setText(prices[1]);
		} else {
			if (!TextUtils.isEmpty(discount_desc)) {
				holder.poiintroduce_3.setText(discount_desc);
				holder.poiintroduce_3.setVisibility(View.VISIBLE);
				holder.src_price_tag_tv.setVisibility(View.INVISIBLE);
			} else {
				holder.poiintroduce_3.setVisibility(View.INVISIBLE);
				holder.src_price_tag_tv.setVisibility(View.INVISIBLE);
			}
		}
		
		if ("1".equals(coupon_sourcetype)) {//优惠券
			holder.cell_right_tag_tv.setText("券");
			holder.cell_right_tag_tv.setBackgroundResource(R.drawable.ticket_tag_bg_ic);
			holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(R.color.homeorangetag));
		} else if ("2".equals(coupon_sourcetype)) {//活动
			holder.cell_right_tag_tv.setText("活动");
			holder.cell_right_tag_tv.setBackgroundResource(R.drawable.activity_tag_bg_ic);
			holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(R.color.homegreentag));
		} else if ("3".equals(coupon_sourcetype)) {//快报
			holder.cell_right_tag_tv.setText("资讯");
			holder.cell_right_tag_tv.setBackgroundResource(R.drawable.new_tag_bg_ic);
			holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(R.color.homebluetag));
		}
		
		// setFlags replaces all paint flags with the strike-through flag alone.
		holder.src_price_tag_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //中划线 

		holder.rootview.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				DDService.dealListClickFun(mthis, map, tjmap, "", "");
			}
		});
	}


}
