/*
 * Shows the dishes saved in the local cart database for one dish_disid, grouped by course type,
 * and lets the user check, uncheck, add or remove them before paying or sharing. initView reads
 * the launching Intent's extras and calls initShoppingCart to load rows into cart_dish_list.
 * sortDishList then wraps them in GroupDish rows for GroupDishAdapter, and
 * refreshGroupShoppingCart recomputes the count, total and savings in the bottom bar. Each
 * quantity change in the adapter follows one order: change the Dish and its group header count,
 * regroup, recount, redraw, then post the database write. Exchange dishes (is_exchange "1") are
 * left out of the count and the threshold total, and they are zeroed when the other dishes' total
 * falls below exchange_limit_num.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.UserLoginActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.weibo.ShareFriendsDinner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 类名：ShoppingCartAct
 * 功能：购物车页面，展示已点菜品
 */
public class ShoppingCartAct extends BaseActivity {
	public static final String TAG="ShoppingCartAct";
	//cart_dish_list获取的是数据库的数据
	ArrayList<PointMenuActivity.Dish> cart_dish_list;
	//购物车分组后的数据
	private ArrayList<GroupDish> cart_group_dish_arrayList;
	
	private GroupDishAdapter cart_dish_adapter;
	//购物车浮框
	private TextView cart_total_price_tv;
	private TextView cart_save_money_tv;
	private Button switch_to_payoff_btn;//去结算
	private TextView special_offer_tips_tv;//优惠提示
	
	//找ListView
	private ListView cart_dish_listView;
	
	private String gold_limit;
	private String gold_rate;
	private String coupon_name;
	private String is_takeout;
	private String shipping_fee;
	private String takeout_least_money;
	private String delivery_time_scope;
	private String isExchangebuy;//是否开启换购
	private String exchange_limit_num;//换购的触发金额
	private String floatingtitle;//换购的提示语
	private String cart_total_price_s;//从点餐页传过来的购物车总价（显示用）
	private String cart_save_money_s;//省的总钱数
	private String dish_disid;
	
	private boolean bShowImage;
	/**
	 * Snapshots of DdUtil.canBuy taken in onCreate and onResume. A change from false to true makes
	 * onResume reprice the cart from the_newest_dish_price_list.
	 */
	private boolean canBuyBefore=false;
	private boolean canBuyAfter=false;
	private int total_dish_number_except_exchange;
	/**
	 * Total of the non-exchange dishes only. canExchange compares it with exchange_limit_num_f.
	 */
	private float cart_total_price_except_exchange_f;
	private float cart_total_price_f;
	private float cart_save_money_f;
	/**
	 * Stays 0 when the exchange_limit_num extra is not a number. In that case canExchange holds
	 * for any non-negative total.
	 */
	private float exchange_limit_num_f;
	
	/**
	 * Instance that finishSelf closes. It is set in onCreate only when empty, and cleared in
	 * onDestroy only when it still points at this instance.
	 */
	private static ShoppingCartAct sca;
	public static final int SWITCH_TO_SPECIAL_PRICE_REQUEST_CODE=74893;
	/**最新的菜品价格信息**/
	public static  List<CommonProtoBufResult.Map> the_newest_dish_price_list;
	/**
	 * Scratch values of getFloatValue, overwritten on every call.
	 */
	private BigDecimal preDecimal;
	private BigDecimal nextDecimal;
	/**
	 * Map read from the "tjmap" extra, or an empty map when the extra is absent. It is forwarded
	 * unchanged to PayOffActivity.
	 */
	HashMap<String, String> tjmap;
	
	/**
	 * Static so code outside this instance can close the cart. It also drops the shared price list
	 * so a later instance does not apply it again, and does nothing when no instance is
	 * registered.
	 */
	public static void finishSelf(){
		if(sca!=null){
			sca.finish();
			sca=null;
			the_newest_dish_price_list=null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		// The layout is set before initView runs, because initView looks up every view by id.
		setContentView(R.layout.shopping_cart_act_layout);
		super.onCreate(savedInstanceState);	
		initView();
		// Remembers whether the user could buy when the screen opened, so onResume can detect a
		// later change.
		canBuyBefore=DdUtil.canBuy(mthis);
				aq.id(R.id.g_head_top_tv2).visible().text("一起点").clicked(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {	
						getShareDinnerFromBin();
					}
				});	
		aq.id(R.id.img_leftline2).visible();
		if(sca==null)sca=this;
	}@Override
	protected void onResume() {
		// Repricing runs only on a false-to-true change of canBuy. Each price entry updates the
		// matching cart Dish, and the database row is rewritten only when the string form of a
		// price changed. An empty member_price becomes -1 in memory and "" in the database.
		// Example: old member price 12.5 and new entry empty gives "12.5" against "-1.0", so the
		// row is rewritten.
		canBuyAfter=DdUtil.canBuy(mthis);
		if(canBuyBefore==false&&canBuyAfter){
			if(the_newest_dish_price_list!=null){
				for(CommonProtoBufResult.Map new_dish:the_newest_dish_price_list){
				        	String course_id=new_dish.get("course_id");
							String member_price=new_dish.get("member_price");
							PointMenuActivity.Dish dish=getDishByCourseId(course_id);
							if(dish!=null){
								String pro_quondam_price=dish.quondam_price+"";
								String pro_preferential_price=dish.preferential_price+"";
								String pro_member_price=dish.member_price+"";
								dish.quondam_price=Float.valueOf(new_dish.get("quondam_price"));
								dish.preferential_price=Float.valueOf(new_dish.get("preferential_price"));
								if(TextUtils.isEmpty(member_price)){
									dish.member_price=-1f;
									if(!pro_quondam_price.equalsIgnoreCase(dish.quondam_price+"")
											||!pro_preferential_price.equalsIgnoreCase(dish.preferential_price+"")
											||!pro_member_price.equalsIgnoreCase("-1.0")){
										DBService.getinstance(mthis).updateShoppingCartAllPrice(dish_disid, dish.course_id, dish.quondam_price+"",dish.preferential_price+"", "", "1");
									}
								}else{
									dish.member_price=Float.valueOf(member_price);
									if(!pro_quondam_price.equalsIgnoreCase(dish.quondam_price+"")
											||!pro_preferential_price.equalsIgnoreCase(dish.preferential_price+"")
											||!pro_member_price.equalsIgnoreCase(dish.member_price+"")){
										DBService.getinstance(mthis).updateShoppingCartAllPrice(dish_disid, dish.course_id, dish.quondam_price+"",dish.preferential_price+"", dish.member_price+"", "1");
									}
								}
							}
				}
				// The totals are recomputed on the existing rows, which hold the same Dish objects
				// with the new prices, and only then are the groups rebuilt.
				refreshGroupShoppingCart();
				sortDishList(false);
				cart_dish_adapter.notifyDataSetChanged();
			}
			// Updated only inside this branch, so once buying is allowed the repricing does not
			// run again.
			canBuyBefore=canBuyAfter;
		}
		
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		DBService.getinstance(mthis).clearZeroNumberDishFromCart();		
		// Clears the static reference only when it is this instance, so another registered
		// instance is never cleared.
		if(sca==this)sca=null;
		super.onDestroy();
	}
	/**
	 * Linear search by course_id that returns the first match, or null when the dish is not in the
	 * cart. onResume skips price entries for absent dishes.
	 */
	private PointMenuActivity.Dish getDishByCourseId(String course_id){
		PointMenuActivity.Dish result=null;
		 for(PointMenuActivity.Dish d:cart_dish_list){
			 if(d.course_id.equals(course_id)){
				 result=d;
				 break;
			 }
		 }
		 return result;
	}
	
	/**
	 * Builds course_ids from the non-exchange dishes with a positive number, as "id::number"
	 * pairs, and sends the request with the user id and dish_disid. Example: dishes 101 ×2 and 205
	 * ×1 give "101::2,205::1" once the trailing comma is removed. With no qualifying dish, "0" is
	 * sent.
	 */
	private void getShareDinnerFromBin(){
			final ProgressDialog progressDialog = new ProgressDialog(mthis);
			progressDialog.setMessage("载入中....");
			progressDialog.show();
			progressDialog.setCancelable(false);		  
			StringBuffer menu_url = new StringBuffer();
			String userId=DdUtil.getUserId(mthis);
             String coupouId=dish_disid;			
			StringBuffer courseIdsSb=new StringBuffer();
			String defaultCourse_ids="0";//默认传递值
			for(PointMenuActivity.Dish dish:cart_dish_list){
    			if(!dish.isExchange()&&dish.number>0){
    				courseIdsSb.append(dish.course_id).append("::").append(dish.number).append(",");
    			}
    		}
			// A non-empty builder is enough to guarantee at least one pair. deleteCharAt removes
			// the comma appended after the last pair.
			if(cart_dish_list.size()>0&&courseIdsSb.length()>0){
				menu_url.append(DdUtil.getUrl(mthis, R.string.sharing_corse))
				.append("?course_ids=").append(courseIdsSb.deleteCharAt(courseIdsSb.lastIndexOf(",")).toString())
				.append("&userid=").append(userId).append("&cid=").append(coupouId);
			}else{
    			menu_url.append(DdUtil.getUrl(mthis, R.string.sharing_corse))
    			.append("?course_ids=").append(defaultCourse_ids)
    			.append("&userid=").append(userId).append("&cid=").append(coupouId);
    		}
			DdUtil.getBin(mthis, menu_url.toString(), DdUtil.LoadingType.NOLOADING,new OnGetBinListener() {						
				@Override
				public void onGetFinish(CommonProtoBufResult.rs bin,byte[] byteArray) {
					// The progress dialog is dismissed on success and on error, but only while the
					// activity is not finishing.
					if(!mthis.isFinishing()){
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
					// Flag "1" opens the share dialog with the returned content. Any other flag
					// shows the returned reason. A null result only dismisses the progress dialog.
					if (bin != null) {
						String flag = bin.getInfoMap().get("flag");// 状态码
						if ("1".equals(flag)) {
							String content = bin.getInfoMap().get("content");
							shareMenuToFriends(mthis,"",content);
						} else {
							DdUtil.showTip(mthis, bin.getInfoMap().get("reason"));// 返回信息
						}
					}
				}						
				@Override
				public void onGetBinError(String error) {
					if(!mthis.isFinishing()){
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				}						
				@Override
				public void onGet(int percent) {					
				}
			});
	}
	/**
	 * Shows a centered dialog with cancel and two share targets. The parameter mthis shadows the
	 * field of the same name. Both targets need non-empty content: r_wx shows a tip and closes on
	 * empty content, while r_dx does nothing.
	 */
	private void shareMenuToFriends( final BaseActivity mthis,
			final String url,final String content) {
		final Dialog dialog = new Dialog(mthis,
				R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(mthis).inflate(
				R.layout.share_dinner_menu, null);
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow()
				.getAttributes();
		localLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		// 触发localLayoutParams的改变
		dialog.onWindowAttributesChanged(localLayoutParams);
		dialog.setContentView(view);
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!mthis.isFinishing()) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}

					}
				});
		view.findViewById(R.id.r_wx).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (content == null||"".equals(content)) {
							DdUtil.showTip(mthis, "分享内容不能为空");
							if (!mthis.isFinishing()) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						} else {
							// Hands the content to ShareFriendsDinner, which sends it
							// asynchronously, then closes the dialog.
							ShareFriendsDinner shareDinnerMenu = new ShareFriendsDinner(
									mthis,content);
							shareDinnerMenu.sendTextToWeiXinUseAsyncTask(content);
							if (!mthis.isFinishing()) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}

					}
				});
		view.findViewById(R.id.r_dx).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (content == null||"".equals(content)) {
							return;
						} else {
							DdUtil.sendSMS(mthis, content);
							if (!mthis.isFinishing()) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}

					}
				});

		// Skips showing the dialog when the activity is finishing, since there would be no window
		// to attach it to.
		if (!mthis.isFinishing()) {
			dialog.show();
		}

	}
	
	
	       @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any data returned from ShopCartSpecialPriceAct triggers a reload from the database,
		// because that screen may have changed cart rows. refreshGroupShoppingCart must follow
		// sortDishList, since it totals the adapter's rows; called first, it would total the rows
		// from before the reload.
		if(requestCode==SWITCH_TO_SPECIAL_PRICE_REQUEST_CODE&&data!=null){
			initShoppingCart(dish_disid);
			sortDishList(false);
			cart_dish_adapter.notifyDataSetChanged();
			refreshGroupShoppingCart();//必须放在后面
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Finds the views and reads the extras. It first shows the price strings passed in, then loads
	 * and groups the cart, which overwrites them with computed values. The checkout button logs in
	 * before opening PayOffActivity.
	 */
	private void initView(){
    	DdUtil.setTitle(mthis, "购物车");
    	        Intent intent=getIntent();
				cart_dish_adapter=new GroupDishAdapter(mthis);
				cart_dish_listView=(ListView)findViewById(R.id.cart_dish_listView);
    	        // The adapter gets the current group list reference before sortDishList creates or
    	        // fills it.
    	        cart_dish_adapter.setGroupDishList(cart_group_dish_arrayList);
    	        cart_total_price_tv=(TextView)findViewById(R.id.cart_total_price_tv);
    	        cart_save_money_tv=(TextView)findViewById(R.id.cart_save_money_tv);
    	        special_offer_tips_tv=(TextView)findViewById(R.id.special_offer_tips_tv);
    	        switch_to_payoff_btn=(Button)findViewById(R.id.switch_to_payoff_btn);	
    	        
    	      if(intent!=null){
    	    	  
    	    	  gold_limit=intent.getStringExtra("gold_limit");
    	  		gold_rate = intent.getStringExtra("gold_rate");
    	  		coupon_name=intent.getStringExtra("coupon_name");
    			is_takeout=intent.getStringExtra("is_takeout");
    			shipping_fee=intent.getStringExtra("shipping_fee");
    			takeout_least_money=intent.getStringExtra("takeout_least_money");
    			delivery_time_scope= intent.getStringExtra("delivery_time_scope");
    			
    			tjmap = (HashMap<String, String>) getIntent().getSerializableExtra(
    					"tjmap");
    			if (tjmap == null) {
    				tjmap = new HashMap<String, String>();
    			}
    			
    			cart_total_price_s = intent.getStringExtra("cart_total_price");
					cart_save_money_s = intent.getStringExtra("cart_save_money");
    			cart_total_price_tv.setText("¥"+cart_total_price_s);
    			cart_save_money_tv.setText("(省¥"+ cart_save_money_s+ ")");
    			dish_disid=intent.getStringExtra("dish_disid");
    			// Images are shown unless the caller explicitly passes false.
    			bShowImage=intent.getBooleanExtra("bShowImage", true);
    			initShoppingCart(dish_disid); 
    			sortDishList(false);
           		 // This first refresh runs while exchange_limit_num_f is still 0, so every
           		 // exchange dish counts as allowed and is kept.
           		 refreshGroupShoppingCart();
           		cart_dish_listView.setAdapter(cart_dish_adapter);
    
    					exchange_limit_num = intent
    							.getStringExtra("exchange_limit_num");
    					isExchangebuy = intent.getStringExtra("isExchangebuy");
    					floatingtitle = intent.getStringExtra("floatingtitle");
    					checkExchange();
    					// A NumberFormatException leaves the threshold at 0.
    					try {
    						exchange_limit_num_f = Float
    								.valueOf(exchange_limit_num);
    					} catch (NumberFormatException e) {
    						e.printStackTrace();
    					}
    					// The second refresh uses the real threshold. Exchange dishes that no
    					// longer qualify are zeroed here and written to the database.
    					refreshGroupShoppingCart();
    					cart_dish_adapter.notifyDataSetChanged();
    	      }
    		special_offer_tips_tv.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				switchToSpecialPriceAct();
    			}
    		});
    		switch_to_payoff_btn=(Button)findViewById(R.id.switch_to_payoff_btn);
    		switch_to_payoff_btn.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// The count comes from the group header counts of non-exchange groups. Zero
    				// shows a toast and does not start login.
    				int dish_number=getDishCount();
    	    		if(dish_number<=0){
    					Toast.makeText(mthis, "您还没有选择菜品", Toast.LENGTH_SHORT).show();
    				}else{
    					DdUtil.userLogin(mthis, true, new ILoginCallBack() {
    						@Override
    						public void OnLogin() {
    							// With buying allowed, PayOffActivity gets the checkout extras
    							// plus a flat list of every row's Dish, including rows whose
    							// number is 0. coupon_type is always 4 and max_used_gold defaults
    							// to "0".
    							if(DdUtil.canBuy(mthis)){
    								Intent intent = new Intent(mthis, PayOffActivity.class);
    								intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
    					    		intent.putExtra("coupon_name", coupon_name!=null?coupon_name:"");//用来判断是否有优惠
    					    		intent.putExtra("is_takeout",is_takeout);//用于判断是否支持外卖。
    					    		intent.putExtra("shipping_fee", shipping_fee);
    					    		intent.putExtra("takeout_least_money", takeout_least_money);
    					    		intent.putExtra("delivery_time_scope", delivery_time_scope);
    					    		intent.putExtra("coupon_type", 4);
    					    		intent.putExtra("exchange_limit_num", exchange_limit_num_f);
    					    		intent.putExtra("max_used_gold", gold_limit!=null?gold_limit:"0");
    					    		intent.putExtra("disid", dish_disid);
    					    		intent.putExtra("gold_rate", gold_rate);
    					    		ArrayList<GroupDish> gdList=cart_dish_adapter.getGroup_dish_list();
    					    		ArrayList<PointMenuActivity.Dish> dishList=new ArrayList<PointMenuActivity.Dish>();
    					    		for(GroupDish gd:gdList){
    					    			dishList.add(gd.dish);
    					    		}
    					    		intent.putParcelableArrayListExtra("dishList", dishList);//将直接存进Intent
    					    		startActivity(intent);
    							}else{
    								// When buying is not allowed after login, the same
    								// PayOffActivity launch is kept in DdUtil.iLoginCallBack. It
    								// runs only when that static callback is invoked later.
    								ILoginCallBack ol=new ILoginCallBack() {
    									@Override
    									public void OnLogin() {
    										Intent	intent = new Intent(mthis, PayOffActivity.class);
    										intent.putExtras(TaldaRio.getBundle(
    												"tjmap", tjmap));
    										intent.putExtra("coupon_name",
    												coupon_name != null ? coupon_name
    														: "");// 用来判断是否有优惠
    										intent.putExtra("is_takeout", is_takeout);// 用于判断是否支持外卖。
    										intent.putExtra("shipping_fee",
    												shipping_fee);
    										intent.putExtra("takeout_least_money",
    												takeout_least_money);
    										intent.putExtra("delivery_time_scope",
    												delivery_time_scope);
    										intent.putExtra("coupon_type", 4);
    										intent.putExtra("exchange_limit_num",
    												exchange_limit_num_f);
    										intent.putExtra("max_used_gold",
    												gold_limit != null ? gold_limit
    														: "0");
    										intent.putExtra("disid", dish_disid);
    										intent.putExtra("gold_rate", gold_rate);
    										ArrayList<GroupDish> gdList = cart_dish_adapter
    												.getGroup_dish_list();
    										ArrayList<PointMenuActivity.Dish> dishList = new ArrayList<PointMenuActivity.Dish>();
    										for (GroupDish gd : gdList) {
    											dishList.add(gd.dish);
    										}
    										intent.putParcelableArrayListExtra(
    												"dishList", dishList);// 将直接存进Intent
    									    startActivity(intent);
    									}
    								};
    								// The dialog button opens UserLoginActivity with the saved
    								// phone and third-party login hidden, then quits the current
    								// user.
    								DialogInterface.OnClickListener	locl=new DialogInterface.OnClickListener() {									
    									@Override
    									public void onClick(DialogInterface dialog, int which) {
    										Intent intent = new Intent(
    												mthis, UserLoginActivity.class);
    										intent.putExtra(
    												"hideThirdLoginExtra", true);
    										String phone = DdUtil.readPreferences(
    												mthis, "userphone");
    										intent.putExtra("current_phone",
    												phone);
    										mthis.startActivity(intent);
    										UserManager.getInstance().userQuit(mthis);
    										
									}
									};
									DdUtil.systemDialog(mthis, "您为第三方账号，需要使用星橙账户，才能进行购买", locl);
    								DdUtil.iLoginCallBack=ol;
    							}
    						}
    					},true,false);
    				}
    			}
    		});
	}
	
	/**
	 * Removes rows whose number is 0 or less. After each removal i steps back so the row that
	 * shifted into slot i is still checked.
	 */
	private void clearGroupDishList(){
		if(cart_group_dish_arrayList!=null){
			if(cart_group_dish_arrayList.size()<0)return;//提前退出
			for(int i=0;i<cart_group_dish_arrayList.size();i++){
				if(cart_group_dish_arrayList.get(i).dish.number<=0){
					cart_group_dish_arrayList.remove(i);
					i--;
				}
			}
			cart_dish_adapter.setGroupDishList(cart_group_dish_arrayList);
		}
	}
	private void checkExchange(){
		// The tip is shown only when floatingtitle is non-empty and isExchangebuy is non-empty and
		// neither "0" nor "-1". For example, "1" with a title shows it.
		if(TextUtils.isEmpty(floatingtitle)||TextUtils.isEmpty(isExchangebuy)||isExchangebuy.equals("0")||isExchangebuy.equals("-1")){
			special_offer_tips_tv.setVisibility(View.GONE);			
		}else{
			special_offer_tips_tv.setText(floatingtitle);	
			special_offer_tips_tv.setVisibility(View.VISIBLE);			
		}
	}
	
	private boolean  canExchange(){
		// Example: threshold 50 and a non-exchange total of 48.5 returns false, so exchange dishes
		// are hidden and zeroed.
		return cart_total_price_except_exchange_f>=exchange_limit_num_f;
	}
	/**
	 * 重新统计购物车的数量、总价和节省金额并刷新显示
	 */
	private void  refreshGroupShoppingCart(){
		// The bottom bar is hidden when no non-exchange dish is counted.
		total_dish_number_except_exchange=getDishCount();
		if(total_dish_number_except_exchange<=0){
			aq.id(R.id.shop_cart_bottom_rl).gone();
		}else{
			aq.id(R.id.shop_cart_bottom_rl).visible();
		}
		
		
		// The threshold total is computed first because getGroupCartTotalPrice calls canExchange,
		// which reads it.
		cart_total_price_except_exchange_f=getTotalPriceExceptExchange();
		cart_total_price_f=getGroupCartTotalPrice();
		cart_save_money_f=getGroupCartSavePrice();
		
		//截短浮点数转成字符串后过长的小数部分
		String totalPrice=String.valueOf(cart_total_price_f);
		String savePrice=String.valueOf(cart_save_money_f);
		// Only 8-character strings with the dot at index 6 or 5 are cut. "123456.7" becomes
		// "123456" and "12345.67" becomes "12345.6"; "12.5" is left as is.
		int dot_pos=totalPrice.indexOf(".");
		if(dot_pos>0&&totalPrice.length()==8){
			if(dot_pos==6){
				totalPrice=totalPrice.substring(0, 6);
			}else if(dot_pos==5){
				totalPrice=totalPrice.substring(0, 7);
			}
		}
		dot_pos=savePrice.indexOf(".");
		if(dot_pos>0&&savePrice.length()==8){
			if(dot_pos==6){
				savePrice=savePrice.substring(0, 6);
			}else if(dot_pos==5){
				savePrice=savePrice.substring(0, 7);
			}
		}
		cart_total_price_s=(totalPrice).trim();
		cart_save_money_s=(savePrice).trim();
		cart_total_price_tv.setText("¥"+cart_total_price_s);
		cart_save_money_tv.setText("(省¥"+cart_save_money_s+")");
	}
	/**
	 * 排序后把同一分类的菜品归类到各自的群体中
	 */
	private void sortDishList(boolean needClear ) {
		if(cart_group_dish_arrayList==null){
			cart_group_dish_arrayList=new ArrayList<GroupDish>();
		}else{
			cart_group_dish_arrayList.clear();
		}
		Set<String> ss=new HashSet<String>();
		GroupDish temp_gd=null;//顶部菜品
		int temp_size=0;       //顶部菜品的顶部数量  因为是排序过的，所以遇到下一个顶部才统计完成
		Collections.sort(cart_dish_list);//排序
		PointMenuActivity.Dish lastDish=new PointMenuActivity.Dish();
		// Falls back to a fresh Dish when the list is empty, so the equals checks below have an
		// object to compare against.
		if(cart_dish_list!=null&&cart_dish_list.size()>0){
			lastDish=cart_dish_list.get(cart_dish_list.size()-1);
		}
		for(PointMenuActivity.Dish dish:cart_dish_list){
			GroupDish gd=new GroupDish();
			if(dish.number<1&&needClear==true){//数量<1排除
				continue;
			}
			if(ss.contains(dish.course_type_id)){//不是顶部菜品
				gd.dish=dish;
				gd.isTop=false;
				gd.course_type_name=getCourseTypeName(dish.course_type_id);
				cart_group_dish_arrayList.add(gd);
				//统计顶部菜品的数量
				temp_size+=dish.number;
				// For the last dish, the open group's count is closed here, since no later top row
				// will do it.
				if(lastDish.equals(dish)){
					temp_gd.count=temp_size;
					gd.topDish=temp_gd;//互相引用
					temp_gd=gd;
					temp_size=dish.number;					
				}else{
					gd.topDish=temp_gd;
				}
			}else{//分类第一次出现，为顶部菜品
				ss.add(dish.course_type_id);
				gd.dish=dish;
				gd.isTop=true;
				gd.course_type_name=getCourseTypeName(dish.course_type_id);
				cart_group_dish_arrayList.add(gd);
				// The previous group's count is final only when a new type appears, which depends
				// on the sorted order.
				if(temp_gd==null){
					temp_gd=gd;
					temp_size=dish.number;
				}else{
					temp_gd.count=temp_size;
					temp_gd=gd;
					temp_size=dish.number;
				}
				if(lastDish.equals(dish)){
					temp_gd.count=temp_size;
					temp_gd=gd;
					temp_size=dish.number;
				}
			}
		}
		
		cart_dish_adapter.setGroupDishList(cart_group_dish_arrayList);
	}
	
	/**
	 * Reuses the existing list object when there is one. A null result from the database leaves
	 * the list empty. Stored prices are strings parsed with Float.valueOf, and an empty member
	 * price becomes -1, meaning no member price.
	 */
	private void initShoppingCart(String disid) {
		if(cart_dish_list!=null){
			cart_dish_list.clear();
		}else{
			cart_dish_list=new ArrayList<PointMenuActivity.Dish>();
		}
		  ArrayList<HashMap> cart_cache=DBService.getinstance(mthis).getShoppingCartData(disid);
		  if(cart_cache!=null){
		  for(HashMap map:cart_cache){
			  PointMenuActivity.Dish dish=new PointMenuActivity.Dish();						
			  dish.disid=(String)map.get("disid");
			  dish.url=(String)map.get("url");
			  dish.name=(String)map.get("name");
			  dish.saveTime=(Double)map.get("savetime");
			  dish.number=(Integer)map.get("number");
			  dish.course_id=(String)map.get("course_id");
			  dish.course_type_id=(String)map.get("course_type_id");
			  dish.islimit=(String)map.get("islimit");
			  dish.limitcount=(String)map.get("limitcount");
			  dish.isSpecialPrice=(String)map.get("isSpecialPrice");
			  dish.sold_count=(String)map.get("sold_count");
			        dish.is_exchange=(String)map.get("is_exchange");		  
			  String quondam_price=(String)map.get("quondam_price");
			  String preferential_price=(String)map.get("preferential_price");
			  String member_price=(String)map.get("member_price");
			  dish.is_exchange=(String)map.get("is_exchange");		  	 
				if(TextUtils.isEmpty(member_price)){
					dish.member_price=-1;
				}else{
					dish.member_price=Float.valueOf(member_price);
				}
			  dish.quondam_price=Float.valueOf(quondam_price);
			  dish.preferential_price=Float.valueOf(preferential_price);
			  cart_dish_list.add(dish);
		  }
		  }
	}
	/**
	 * Linear search in DBService's dish_kind_list. Returns "" when no kind matches, and getView
	 * uses that with is_exchange "1" to label the exchange group.
	 */
	public String getCourseTypeName(String course_type_id) {
		String course_type_name = "";
		for (PointMenuActivity.DishKind dk : DBService.getinstance(mthis).dish_kind_list) {
			if (dk.course_type_id.equals(course_type_id)) {
				course_type_name = dk.course_type_name;
				break;
			}
		}
		return course_type_name;
	}
	
	/**
	 * Views of one row, built once and kept in the row's tag so recycled rows skip the lookups.
	 */
	static class GdViewHolder
	{
		TextView group_dish_top_tv;//菜名的头部标示
		CheckBox dish_checkbox;
		ImageView group_dish_thumb_image;
		ImageView dish_num_add_image;
		TextView  dish_num_display_tv;
		ImageView dish_num_sub_image;
		TextView  dish_name_tv;
		TextView  dish_original_price_tv;
		TextView  dish_privilege_price_tv;
		TextView dish_sell_num_tv;//销售数量
		TextView buy_limit_tv;
		LinearLayout dish_add_sub_btn_ll;//+-1的范围
		ImageView devider_iamge;      //分割线
		
	}	
	/**获取过滤掉换购后的购物车总价**/
	private float getTotalPriceExceptExchange(){
		ArrayList<GroupDish> group_dish_list=cart_dish_adapter.getGroup_dish_list();
		float total=0f;
		for(GroupDish gd:group_dish_list){
			if(!TextUtils.isEmpty(gd.dish.is_exchange)&&gd.dish.is_exchange.equals("1")){
				continue;
			}
			float temp;
			if(gd.dish.member_price>0){
				temp=getFloatValue( gd.dish.number, gd.dish.member_price, 3);
				total=getFloatValue( total, temp, 1);	
			}else{
				temp=getFloatValue( gd.dish.number, gd.dish.preferential_price, 3);
				total=getFloatValue( total, temp, 1);
			}
		}
		return total;
	}
	
	/**
	 * Reads the header counts, not per-dish numbers, so every handler that changes a number must
	 * also update its header count.
	 */
	private int  getDishCount(){
		ArrayList<GroupDish> group_dish_list=cart_dish_adapter.getGroup_dish_list();
		int dish_count=0;
		for(GroupDish gd:group_dish_list){
			if(gd.isTop&&!gd.dish.isExchange()){
				dish_count+=gd.count;
			}
		}
		return dish_count;
	}
	
	/**
	 * Has side effects. When the threshold is not met, each exchange row's number is taken off its
	 * header count, set to 0, saved to the database and left out of the total. The other rows add
	 * number × price, using member price when positive. Example: one exchange dish ×1 under an
	 * unmet threshold drops its header count by 1 and adds nothing.
	 */
	private float getGroupCartTotalPrice(){
		ArrayList<GroupDish> group_dish_list=cart_dish_adapter.getGroup_dish_list();
		float total=0f;
		for(GroupDish gd:group_dish_list){
			if(!canExchange()//若达不到换购的金额，于是自动删除
					&&!TextUtils.isEmpty(gd.dish.is_exchange)&&gd.dish.is_exchange.equals("1")){
				if(gd.isTop){
					gd.count-=gd.dish.number;
				}else{
					gd.topDish.count-=gd.dish.number;//非顶部菜品时顶部记录也要变
				}
				gd.dish.number=0;
					 DBService.getinstance(mthis).updateShoppingCartData(dish_disid, gd.dish.name, gd.dish.number, 
							    gd.dish.url, gd.dish.course_id,gd.dish.course_type_id,String.valueOf(gd.dish.quondam_price),
						        String.valueOf(gd.dish.preferential_price), gd.dish.member_price>0?(String.valueOf(gd.dish.member_price)):"",1, true,
						        gd.dish.isSpecialPrice,gd.dish.islimit,gd.dish.limitcount,gd.dish.sold_count,"1",false);
				continue;
			}
			float temp;
			if(gd.dish.member_price>0){
				temp=getFloatValue( gd.dish.number, gd.dish.member_price, 3);
				total=getFloatValue( total, temp, 1);	
			}else{
				temp=getFloatValue( gd.dish.number, gd.dish.preferential_price, 3);
				total=getFloatValue( total, temp, 1);
			}
		}
		return total;
	}
	/**
	 * Sums (quondam price − paid price) × number over rows with number ≥ 0, where the paid price
	 * is member_price when positive, else preferential_price. Example: quondam 20, preferential
	 * 15, number 2 adds 10.
	 */
	private float getGroupCartSavePrice(){
		ArrayList<GroupDish> group_dish_list=cart_dish_adapter.getGroup_dish_list();
		float total=0f;
		for(GroupDish gd:group_dish_list){
			if( gd.dish.number>=0){
				float temp1;
				float temp2;
				if(gd.dish.member_price>0){
					temp1=getFloatValue( gd.dish.quondam_price , gd.dish.member_price, 2);
					temp2=getFloatValue( temp1, gd.dish.number, 3);
					total=getFloatValue( total, temp2, 1);
				}else{
					temp1=getFloatValue( gd.dish.quondam_price , gd.dish.preferential_price, 2);
					temp2=getFloatValue( temp1, gd.dish.number, 3);
					total=getFloatValue( total, temp2, 1);
				}
				
			}
		}
		return total;
	}
	/**
	 * Converts each float through Float.toString into BigDecimal, so 0.1f is taken as 0.1 rather
	 * than its binary expansion. Type 1 adds, 2 subtracts, 3 multiplies and 4 divides. An unknown
	 * type or an exception returns 0. Example: 0.1 + 0.2 gives 0.3.
	 */
	private float getFloatValue( float pre,float next, int type) {
		float result = 0;
		try {
			preDecimal = new BigDecimal(Float.toString(pre));
			nextDecimal= new BigDecimal(Float.toString(next));
			switch (type) {
				case 1:
					result = preDecimal.add(nextDecimal).floatValue();
					break;
				case 2:
					result = preDecimal.subtract(nextDecimal).floatValue();
					break;
				case 3:
					result = preDecimal.multiply(nextDecimal).floatValue();
					break;
				case 4:
					result = preDecimal.divide(nextDecimal).floatValue();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Passes the exchange settings and the current display strings. onActivityResult handles the
	 * return through SWITCH_TO_SPECIAL_PRICE_REQUEST_CODE.
	 */
	private void switchToSpecialPriceAct(){
		Intent intent=new Intent(mthis,ShopCartSpecialPriceAct.class);
		intent.putExtra("exchange_limit_num", exchange_limit_num);
		intent.putExtra("isExchangebuy", isExchangebuy);
		intent.putExtra("floatingtitle", floatingtitle);
		intent.putExtra("dish_disid", dish_disid);
		intent.putExtra("cart_total_price_s", cart_total_price_s);
		intent.putExtra("cart_save_money_s", cart_save_money_s);
		startActivityForResult(intent, SWITCH_TO_SPECIAL_PRICE_REQUEST_CODE);
	}
	
	/**
	 * One list row. count is kept only on top rows, and non-top rows reach their header through
	 * topDish.
	 */
	public class GroupDish implements Comparable<GroupDish>{
		 	boolean isTop;
			PointMenuActivity.Dish dish;
			int count;
			String course_type_name;
			GroupDish topDish;

			@Override
			public int compareTo(GroupDish another) {
				// Compares course_type_id values as longs, and the difference is cast to int; "3"
				// against "10" gives -7. When either id is empty, 1 is returned.
				int sub=0;
				Long l1=0l,l2=0l;
				if(!TextUtils.isEmpty(this.dish.course_type_id)&&!TextUtils.isEmpty(another.dish.course_type_id)){
					try{
						l1=Long.valueOf(this.dish.course_type_id);
						l2=Long.valueOf(another.dish.course_type_id);
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
					sub=(int)(l1-l2);
				}else{
					sub=1;
				}
				return  sub;
			}
		}
	/**
	 * Holds the same list reference that sortDishList fills. The activity's counting methods read
	 * it back through getGroup_dish_list.
	 */
	private class GroupDishAdapter extends BaseAdapter{
		ArrayList<GroupDish> group_dish_list =new ArrayList<GroupDish>();
		LayoutInflater  minflater;
		Context  context;
		private String smallimg;
		public  GroupDishAdapter(Context context){
			this.context=context;
			minflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public ArrayList<GroupDish> getGroup_dish_list() {
			return group_dish_list;
		}
		public void setGroupDishList(ArrayList<GroupDish> group_dish_list) {
			this.group_dish_list = group_dish_list;
			this.notifyDataSetChanged();
		}
		@Override
		 public int getCount() {
			return group_dish_list.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row; rows are read directly from
			// group_dish_list.
			return position;
		}



		@Override
		public long getItemId(int position) {
			return position;
		}



		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GdViewHolder holder;
			if(convertView==null){
				convertView=minflater.inflate(R.layout.group_dish_list_itme2, null);
				holder=new GdViewHolder();
				holder.group_dish_top_tv=(TextView)convertView.findViewById(R.id.group_dish_top_tv);
				holder.dish_checkbox=(CheckBox)convertView.findViewById(R.id.dish_checkbox);
				holder.group_dish_thumb_image=(ImageView)convertView.findViewById(R.id.group_dish_thumb_image);
				holder.dish_num_add_image=(ImageView)convertView.findViewById(R.id.dish_num_add_image);
				holder.dish_num_display_tv=(TextView)convertView.findViewById(R.id.dish_num_display_tv);
				holder.dish_num_sub_image=(ImageView)convertView.findViewById(R.id.dish_num_sub_image);
				holder.dish_name_tv=(TextView)convertView.findViewById(R.id.dish_name_tv);
				holder.dish_original_price_tv=(TextView)convertView.findViewById(R.id.dish_original_price_tv);
				holder.dish_privilege_price_tv=(TextView)convertView.findViewById(R.id.dish_privilege_price_tv);
				holder.buy_limit_tv=(TextView)convertView.findViewById(R.id.buy_limit_tv);
				holder.dish_sell_num_tv=(TextView)convertView.findViewById(R.id.dish_sell_num_tv);
				holder.dish_add_sub_btn_ll=(LinearLayout)convertView.findViewById(R.id.dish_add_sub_btn_ll);
				holder.devider_iamge=(ImageView)convertView.findViewById(R.id.devider_iamge);
				convertView.setTag(holder);
			}else{
				holder=(GdViewHolder)convertView.getTag();
			}
			final GdViewHolder clickHolder=holder;//供内部类使用
			final GroupDish gd=group_dish_list.get(position);
			String imgpath=gd.dish.url;
			
			if(bShowImage){
				// Empty, "null" and "-1" paths show the placeholder image. A path containing
				// "http:" or "https:" is used as is; any other path gets a fixed prefix.
				if(imgpath != null && imgpath.length() > 0 && !"null".equals(imgpath)&&!"-1".equals(imgpath)) {
					String smallimg;
					if(imgpath.indexOf("http:") >= 0 || imgpath.indexOf("https:") >= 0){
						smallimg=imgpath;			  
					}else{
						smallimg="http://images.cdn.example/city/images/small/"+imgpath;
					}
					aq.id(holder.group_dish_thumb_image).image(smallimg);
				}else{
					holder.group_dish_thumb_image.setImageResource(R.drawable.none);
				}
			}else{
				aq.id(holder.group_dish_thumb_image).gone();
			}
			final String quondam_price=String.valueOf(gd.dish.quondam_price);
			final String member_price=String.valueOf(gd.dish.member_price);
			final String preferential_price=String.valueOf(gd.dish.preferential_price);
			final String isSpecialPrice=gd.dish.isSpecialPrice;
			final String islimit=gd.dish.islimit;
			final String limitcount=gd.dish.limitcount;
			final String is_exchange=gd.dish.is_exchange;
			// The limit label needs islimit "1" and a non-empty limitcount.
			if(!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)){
				clickHolder.buy_limit_tv.setVisibility(View.VISIBLE);
				clickHolder.buy_limit_tv.setText("每单限点"+limitcount+"份");
			}else{
				clickHolder.buy_limit_tv.setVisibility(View.GONE);
			}
			// The member price is shown only when it is positive and the user can buy; otherwise
			// the preferential price is shown.
			if(gd.dish.member_price<=0||!DdUtil.canBuy(mthis)){
				clickHolder.dish_privilege_price_tv.setText("¥"+preferential_price);
			}else{
			 clickHolder.dish_privilege_price_tv.setText("¥"+member_price);
			}
			clickHolder.dish_original_price_tv.setText("¥"+quondam_price);
			if(gd.isTop){
				clickHolder.group_dish_top_tv.setVisibility(View.VISIBLE);
				// A top row with no matching type name and is_exchange "1" is labeled as the
				// exchange group.
				if(TextUtils.isEmpty(gd.course_type_name)&&gd.dish.is_exchange.equals("1")){
					clickHolder.group_dish_top_tv.setText("超值换购"+"("+gd.count+")");
				}else{
				clickHolder.group_dish_top_tv.setText(gd.course_type_name+"("+gd.count+")");
				}
			}else{
				clickHolder.group_dish_top_tv.setVisibility(View.GONE);
			}
			
			if(gd.dish!=null&&gd.dish.number>0){
				clickHolder.dish_num_display_tv.setVisibility(View.VISIBLE);
				clickHolder.dish_num_sub_image.setVisibility(View.VISIBLE);
				clickHolder.dish_num_display_tv.setText(gd.dish.number+"");
				// The add button is disabled once the number reaches the limit. Example:
				// limitcount 3 with number 3.
				if(!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)
						&&Integer.valueOf(limitcount)<=gd.dish.number){
					clickHolder.dish_num_add_image.setEnabled(false);
					clickHolder.dish_num_add_image.setBackgroundResource(R.drawable.title_r_1);
					clickHolder.dish_add_sub_btn_ll.setBackgroundResource(R.drawable.point_menu_bg_unable_add);
				}else{
					clickHolder.dish_num_add_image.setEnabled(true);
					clickHolder.dish_num_add_image.setBackgroundResource(R.drawable.title_r_1);
					clickHolder.dish_add_sub_btn_ll.setBackgroundResource(R.drawable.point_menu_bg_add);
				}
				
			}else{
				clickHolder.dish_num_display_tv.setVisibility(View.INVISIBLE);
				clickHolder.dish_num_sub_image.setVisibility(View.INVISIBLE);
				clickHolder.dish_num_add_image.setBackgroundResource(R.drawable.point_menu_add_btn_enable_bg);
				clickHolder.dish_add_sub_btn_ll.setBackgroundResource(R.drawable.title_r_1);
				clickHolder.dish_num_add_image.setEnabled(true);
			}
			TextView dish_sell_num_tv=clickHolder.dish_sell_num_tv;
			if(TextUtils.isEmpty(gd.dish.sold_count)){
				dish_sell_num_tv.setVisibility(View.GONE);
			}else{
				dish_sell_num_tv.setVisibility(View.VISIBLE);
				// When sold_count contains "已", its first character is dropped before display.
				if(gd.dish.sold_count.contains("已")){
					dish_sell_num_tv.setText(gd.dish.sold_count.substring(1));
				}else{
					dish_sell_num_tv.setText(gd.dish.sold_count);
				}
			}
			// The checkbox and quantity controls are hidden only for exchange dishes while the
			// threshold is unmet.
			if(canExchange()||(TextUtils.isEmpty(gd.dish.is_exchange)||!gd.dish.is_exchange.equals("1"))){
				clickHolder.dish_checkbox.setVisibility(View.VISIBLE);
			}else{//不满足换购条件时，隐藏勾选框和数量控件
				clickHolder.dish_checkbox.setVisibility(View.INVISIBLE);
				clickHolder.dish_num_display_tv.setVisibility(View.GONE);
				clickHolder.dish_num_sub_image.setVisibility(View.GONE);
				clickHolder.dish_num_add_image.setVisibility(View.GONE);
			}
			  // Checking sets the number to 1 and raises the header count by one. Unchecking takes
			  // the current number off the header and sets it to 0. The database write is posted
			  // to a Handler so it runs after this click's regrouping and redraw.
			  clickHolder.dish_checkbox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isChecked=clickHolder.dish_checkbox.isChecked();
					PointMenuActivity.Dish dish =gd.dish; 
				    if(isChecked){
				    	clickHolder.dish_checkbox.setChecked(true);
				    	gd.dish.number=1;
				    	if(gd.isTop){
				    		gd.count++;
				    		 clickHolder.group_dish_top_tv.setText(gd.course_type_name+"("+gd.count+")");
						    	}else{
						    		gd.topDish.count++;
						    	}
				    	clickHolder.dish_num_display_tv.setText(gd.dish.number+"");
				    	sortDishList(false);//一定要在更新数据库前重建数据
				    	refreshGroupShoppingCart();//同时重建购物车显示框架
				    	GroupDishAdapter.this.notifyDataSetChanged();
		    	 new Handler().post(new Runnable() {				
	    					@Override
	    					public void run() {
	    					    	DBService.getinstance(mthis).updateShoppingCartData(dish_disid, gd.dish.name, gd.dish.number, 
					    	    gd.dish.url, gd.dish.course_id,gd.dish.course_type_id,String.valueOf(gd.dish.quondam_price),
				        String.valueOf(gd.dish.preferential_price), gd.dish.member_price>0?(String.valueOf(gd.dish.member_price)):"",0, false,
				        isSpecialPrice,islimit,limitcount,gd.dish.sold_count,is_exchange,false);
	    			}
	    		});
			    }else{
			    	clickHolder.dish_checkbox.setChecked(false);
			    	clickHolder.dish_num_display_tv.setVisibility(View.GONE);
			    	clickHolder.dish_num_sub_image.setVisibility(View.GONE);
			    	clickHolder.dish_num_add_image.setVisibility(View.GONE);

			    	if(gd.isTop){
			    		gd.count-=gd.dish.number;
			    		 clickHolder.group_dish_top_tv.setText(gd.course_type_name+"("+gd.count+")");
					    	}else{
					    		gd.topDish.count-=gd.dish.number;
					    	}
			    	gd.dish.number=0;
			    	 sortDishList(false);//一定要在更新数据库前重建数据
			    	 refreshGroupShoppingCart();//同时重建购物车显示框架
			    	 GroupDishAdapter.this.notifyDataSetChanged();
		    	 new Handler().post(new Runnable() {				
	    					@Override
	    					public void run() {
			    	   DBService.getinstance(mthis).updateShoppingCartData(dish_disid, gd.dish.name, gd.dish.number, 
					    gd.dish.url, gd.dish.course_id,gd.dish.course_type_id,String.valueOf(gd.dish.quondam_price),
				        String.valueOf(gd.dish.preferential_price), gd.dish.member_price>0?(String.valueOf(gd.dish.member_price)):"",0, true,
				        isSpecialPrice,islimit,limitcount,gd.dish.sold_count,is_exchange,false);
	    					}
	    				});
			    }
				}
			});
			  // The checked state is restored from the number, because a recycled view may still
			  // show another row's state.
			  if(gd.dish.number<1){
					clickHolder.dish_checkbox.setChecked(false);
			    }else{				
					clickHolder.dish_checkbox.setChecked(true);
			    }
			clickHolder.dish_name_tv.setText(gd.dish.name);
			// Unchecked rows hide the quantity controls; only checked rows get the add and
			// subtract handlers.
			if(!clickHolder.dish_checkbox.isChecked()){
				clickHolder.dish_num_display_tv.setVisibility(View.GONE);
				clickHolder.dish_num_sub_image.setVisibility(View.GONE);
				clickHolder.dish_num_add_image.setVisibility(View.GONE);		
				
			}else{
				clickHolder.dish_num_display_tv.setVisibility(View.VISIBLE);	
				clickHolder.dish_num_add_image.setVisibility(View.VISIBLE);	
				clickHolder.dish_num_sub_image.setVisibility(View.VISIBLE);
				clickHolder.dish_num_display_tv.setText(gd.dish.number+"");
		
				holder.dish_num_display_tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				// Subtracting from a number above 1 decrements it. At 1 it becomes 0 and the
				// controls are hidden. Either way the header count drops by one.
				holder.dish_num_sub_image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						synchronized (mthis) {
						PointMenuActivity.Dish dish =gd.dish;
						if(dish.number>1){
							dish.number--;
							clickHolder.dish_num_display_tv.setText(dish.number+"");
						}else{
							dish.number=0;
							clickHolder.dish_num_display_tv.setVisibility(View.GONE);
							clickHolder.dish_num_sub_image.setVisibility(View.GONE);
							clickHolder.dish_num_add_image.setVisibility(View.GONE);	
						}
						if(gd.isTop){
				    		gd.count--;
				    		 clickHolder.group_dish_top_tv.setText(gd.course_type_name+"("+gd.count+")");
						    	}else{
						    		gd.topDish.count--;
						    	}
						
				    	 sortDishList(false);//一定要在更新数据库前重建数据
				    	 refreshGroupShoppingCart();//同时重建购物车显示框架
				    	 GroupDishAdapter.this.notifyDataSetChanged();
			    	 new Handler().post(new Runnable() {				
		    					@Override
		    					public void run() {
				    	   DBService.getinstance(mthis).updateShoppingCartData(dish_disid, gd.dish.name, gd.dish.number, 
						    gd.dish.url, gd.dish.course_id,gd.dish.course_type_id,String.valueOf(gd.dish.quondam_price),
					        String.valueOf(gd.dish.preferential_price), gd.dish.member_price>0?(String.valueOf(gd.dish.member_price)):"",0, true,
					        isSpecialPrice,islimit,limitcount,gd.dish.sold_count,is_exchange,false);
		    					}
		    				});
						}
					}
				});
				// Normally adds one. For a limited dish, a number equal to the limit returns
				// unchanged. A number above the limit gives a negative step that pulls it back to
				// the limit; for example, limit 2 and number 4 give a step of -2, ending at 2.
				holder.dish_num_add_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						synchronized (mthis) {
						int add_flag=1;
						if(!TextUtils.isEmpty(islimit)&&islimit.equals("1")
								&&!TextUtils.isEmpty(limitcount)&&Integer.valueOf(limitcount)<gd.dish.number){
							add_flag=Integer.valueOf(limitcount)-gd.dish.number;
						}else if(!TextUtils.isEmpty(islimit)&&islimit.equals("1")
								&&!TextUtils.isEmpty(limitcount)&&Integer.valueOf(limitcount)==gd.dish.number) {
							//数量已达限点上限
							return;
						}
						gd.dish.number+=add_flag;
						if(gd.isTop){
				    		gd.count+=add_flag;
				    		 clickHolder.group_dish_top_tv.setText(gd.course_type_name+"("+gd.count+")");
						    	}else{
						    		gd.topDish.count+=add_flag;
						    	}
						clickHolder.dish_num_display_tv.setText(gd.dish.number+"");
						 sortDishList(false);//一定要在更新数据库前重建数据
						 refreshGroupShoppingCart();//同时重建购物车显示框架
			    	     GroupDishAdapter.this.notifyDataSetChanged();	
			    	 new Handler().post(new Runnable() {				
		    					@Override
		    					public void run() {
				    	   DBService.getinstance(mthis).updateShoppingCartData(dish_disid, gd.dish.name, gd.dish.number, 
						    gd.dish.url, gd.dish.course_id,gd.dish.course_type_id,String.valueOf(gd.dish.quondam_price),
					        String.valueOf(gd.dish.preferential_price), gd.dish.member_price>0?(String.valueOf(gd.dish.member_price)):"",0, false,
					        isSpecialPrice,islimit,limitcount,gd.dish.sold_count,is_exchange,false);
			      						}
			      					});
			     
								}				
							}							
						});   
					}					
 
			return convertView;
		}

	}
}
