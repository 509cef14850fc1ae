/*
 * Shows the signed-in user's coin balance and a list built from one network result, in which
 * coin-exchange gifts are followed by coin-deduction coupons. onCreate wires the header buttons
 * through setIntentAndView and then calls getData. The getData callback adds a header view,
 * converts each deduction coupon into the exchange row format, appends it to list1 and hands both
 * lists to DdGoldListAdapter. Rows below index list1.size() - list2.size() are exchange gifts and
 * the rest are coupons, and both the item click handler and the adapter rely on that split. Static
 * flags in DDService, some set by click handlers here, make onResume reload the list or redraw the
 * balance.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 最新兑换列表
 */
public class DdGoldActivity_NewAct extends BaseActivity {
	LayoutInflater inflater;
	private ListView listView;
	/**
	 * After getData, list1 holds the exchange gifts followed by one converted row per coupon,
	 * while list2 keeps the raw coupon maps, so list1.size() - list2.size() is the number of
	 * exchange gifts.
	 */
	private List<HashMap<String, String>> list1, list2;
	private String url;
	private String url_title;
	private String to_url_title;
	private String gold_num;
	/**
	 * Set when the ledger screen is opened, so that the next setIntentAndView shows the stored
	 * balance instead of the value passed in the gold_num extra.
	 */
	private boolean ISFROMZHANGBEN = false;// 是否是从<账本>中回来的
	private Button wap;
	private Button btn_login;
	private Button btn_nologin;
	private RelativeLayout layout_login;
	private String coin_num;
	private TextView zhangben;
	private View top_view;
	ImageView iv_title;
	private DdGoldListAdapter adapter;
	private String title_image;

	protected boolean showLoading = true;
	private CommonProtoBufResult.Map infoMap;
	
	int n=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ddgold_layout_new);
		DdUtil.setPreferStr(mthis,"gold_new_flag_string","1");// 采集标记
		// DdGoldListAdapter's constructor also reassigns this field, because the adapter declares
		// no inflater of its own.
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);		
		// Inflated without a parent so that getData can attach it later as a non-selectable list
		// header; its iv1 image shows the banner from the result's info map.
		top_view = inflater.inflate(R.layout.ddgold_list_top_new, null);
		iv_title = (ImageView) top_view.findViewById(R.id.iv1);
		// getData builds this URL again, reading the current user id and city each time it runs.
		url = DdUtil.getUrl(mthis, R.string.get_gold_gift_coupon);
		url = url + "?userid=" + DdUtil.getUserId(mthis) + "&g_mapid="
				+ DdUtil.getCurrentCityId(mthis);
		listView = (ListView) findViewById(R.id.ddgold_listview);

		/** 刷新列表 **/
		DDService.refreshDdGold = false;

		wap = (Button) findViewById(R.id.wap);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_nologin = (Button) findViewById(R.id.btn_nologin);
		layout_login = (RelativeLayout) findViewById(R.id.layout_login);
		zhangben = (TextView) findViewById(R.id.zhangben);

		setIntentAndView();

		super.onCreate(savedInstanceState);

		getData();

	}

	private void setIntentAndView() {
		/** 跳转点我赚币**/
		zhangben.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both flags take effect when this screen resumes: refreshDdHead makes onResume
				// call setIntentAndView, which sees ISFROMZHANGBEN and shows the stored balance.
				DDService.refreshDdHead = true;
				ISFROMZHANGBEN = true;
				Intent it = new Intent(mthis, WallLogAct.class);
				startActivity(it);
			}
		});

		/** 跳转WAP **/
		wap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent to_wap = new Intent(mthis, WebViewActivity.class);
				to_wap.putExtra("url", "http://wap.mapsite.example/whatdb.jsp");
				to_wap.putExtra("tit", "如何获得丁币");
				startActivity(to_wap);
			}
		});

		// 刷新累计丁币数：
		coin_num = DdUtil.getGoldCount(mthis);// 获取累计币数
		// A user id of "-1" is treated as signed out; only then is the sign-in button wired, and
		// the balance button is not touched in that case.
		if (!"-1".equals(DdUtil.getUserId(mthis))) {
			btn_login.setVisibility(View.VISIBLE);
			btn_nologin.setVisibility(View.GONE);
			if (ISFROMZHANGBEN) {// 从账本返回
				if ((coin_num != null) && (!"".equals(coin_num))) {
					btn_login.setText("我有" + coin_num + "个丁币");
				} else {
					btn_login.setText("我有" + "0.0" + "个丁币");
				}
				// Removing the extra makes the gold_num check below fall through to coin_num, so a
				// balance passed back from a spend is shown only until the ledger has been
				// visited.
				getIntent().removeExtra("gold_num");
				ISFROMZHANGBEN = false;
			}

			// A gold_num extra wins, then a non-empty stored count, then the literal "0.0"; for
			// example, a null extra and a stored "12" give a label showing 12.
			gold_num = getIntent().getStringExtra("gold_num");// 消费回来的消费得币
			if (gold_num != null) {
				btn_login.setText("我有" + gold_num + "个丁币");
			} else if ((coin_num != null) && (!"".equals(coin_num))) {
				btn_login.setText("我有" + coin_num + "个丁币");
			} else {
				btn_login.setText("我有" + "0.0" + "个丁币");
			}

		} else {// 未登录
			btn_nologin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DdUtil.userLogin(mthis,new ILoginCallBack(){
						@Override
						public void OnLogin() {
							// Only the flag is set here; when this screen returns to the
							// foreground, onResume sees it and redraws the balance button through
							// setIntentAndView.
							DDService.refreshDdHead = true;
						}
						
					});
				}
			});
		}
	}

	/**
	 * Because the URL is rebuilt from the current user id and city, a reload after sign-in uses
	 * the new id. The second listener passed to getBin calls getData again, which gives the
	 * loading view a retry action.
	 */
	private void getData() {
		url = DdUtil.getUrl(mthis, R.string.get_gold_gift_coupon);
		url = url + "?userid=" + DdUtil.getUserId(mthis) + "&g_mapid="
				+ DdUtil.getCurrentCityId(mthis);
		try {

			DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING,
					new OnGetBinListener() {

						@Override
						public void onGetFinish(CommonProtoBufResult.rs rs1, byte[] bt) {
							// 若header为空才增加
							View view = listView.getChildAt(1);
							// The header is added only when the list has none yet, so repeated
							// loads from onResume or a retry do not stack copies of top_view.
							if (view == null && listView.getHeaderViewsCount() == 0) {
								listView.addHeaderView(top_view, null, false);
							}

							infoMap = rs1.getInfoMap();
							title_image = infoMap.get("img");
							url_title = infoMap.get("url");
							to_url_title = infoMap.get("title");

							// An empty result list skips all list setup and shows the tip_noopen
							// view instead.
							if (rs1.getResultListCount() > 0) {
								list1 = DdUtil.getResultListFromBin(rs1);
								list2 = DdUtil.getExtTwoRsListFromBin(rs1);

								if (list1.size() == 0 && list2.size() == 0 && listView.getHeaderViewsCount() == 0) {
									listView.addHeaderView(top_view, null,
											false);
								}
							if (list2.size() > 0) {// 需要拼接list2

							// Each coupon is flattened into the keys the adapter reads for
							// exchange rows; couldgot is set to the empty string, which makes
							// getView draw the row in its coupon style.
							for (int i=0;i< list2.size();i++) {
							HashMap<String,String> tMap=new HashMap<String,String>();
									String name1=list2.get(i).get("title");
									// name1 and name2 start from the same title; getCoupon_title1
									// turns one into the brief text and getCoupon_title2 turns the
									// other into the row name.
									String name2=list2.get(i).get("title");
									name1= DdUtil.getCoupon_title1(name1);
									name2=DdUtil.getCoupon_title2(name2);
									String b = list2.get(i).get("discount_desc");
									String yuanjia="", xianjia="";
                                   // discount_desc is split at brackets: the text after the last
                                   // ']' becomes the original price and the text before the last
                                   // '[' becomes the current price, so "8[x]10" gives xianjia "8"
                                   // and yuanjia "10". Without ']' the whole string is kept as
                                   // yuanjia, and without '[' xianjia stays empty.
                                   if(!"".equals(b)&& b!= null){
                                	   //获得原价钱：    
                                	   int spliFlag=b.lastIndexOf("]");
                            		   yuanjia=b.substring(spliFlag+1,b.length());  //获取']'后面的字符串   
                                	   //获得现价
                            		   int spliFlag_1=b.lastIndexOf("[");
                            		   if (spliFlag_1 >= 0) xianjia= b.substring(0,spliFlag_1);  //获取'['前面的字符串  
                                   }

									
									String img=list2.get(i).get("image_small");
									String id=list2.get(i).get("id");
									tMap.put("giftimg",img);
									tMap.put("giftid",id);
									tMap.put("giftname",name2);
									tMap.put("giftbrief",name1);
									tMap.put("g_mapid","");
									// The cost is costgold and gold_rate_desc joined by '/', and
									// getView prefixes it with "X".
									tMap.put("costgold",list2.get(i).get("costgold")+"/"+ list2.get(i).get("gold_rate_desc"));
									// For coupons, giftremainder carries the original price, which
									// getView draws struck through.
									tMap.put("giftremainder",yuanjia);
									tMap.put("xianjia", xianjia);
									tMap.put("giftcate","");
									tMap.put("couldgot","");
									tMap.put("start_time","");
									list1.add(tMap);
								}
							}
								// An empty img value hides the banner image.
								if (StrUtil.isNullOrEmpty(title_image)) {
									iv_title.setVisibility(View.GONE);
								} else {
									iv_title.setVisibility(View.VISIBLE);
									aq
											.id(iv_title)
											.imageil(title_image,
													R.drawable.db_title);
								}
								// The banner opens the url and title from the result's info map in
								// the in-app web view.
								iv_title
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												Intent to_wap = new Intent(
														mthis,
														WebViewActivity.class);
												to_wap.putExtra("url",
														url_title);
												to_wap.putExtra("tit",
														to_url_title);
												startActivity(to_wap);

											}
										});

								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										try {
											// The header counts as position 0, so the list index
											// is position - 1. With 3 gifts and 2 coupons, list1
											// holds 5 rows: positions 1 to 3 map to gifts 0 to 2
											// and open SpendAct for a result, while positions 4
											// and 5 give pos 0 and 1 in list2.
											if (position <= (list1.size() - list2
													.size())) {// 消费兑换
												DDService.refreshDdHead = true;
												int pos = position - 1;
												HashMap<String, String> map = list1
														.get(pos);
												Intent it = new Intent(mthis,
														SpendAct.class);
												it.putExtra("giftid",
														map.get("giftid"));
												it.putExtra("giftcate",
														map.get("giftcate"));
												it.putExtra("costgold",
														map.get("costgold"));

												startActivityForResult(it, 99);
											} else {// 珍惠
												DDService.refreshDdHead = true;

												int n = list1.size()
														- list2.size();
												int pos = position - n - 1;
												HashMap<String, String> map = list2
														.get(pos);
                                                //调用统一处理方法
												map.put("sort_type","1");
												map.put("coupon_sourcetype","1");
												
												DDService.dealListClickFun(
														mthis, map, null, "",
														DdUtil.getLocationCityId(mthis), true);
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								// Each successful load creates a new adapter, which replaces the
								// previous one.
								adapter = new DdGoldListAdapter(list1, list2,
										mthis);

								listView.setAdapter(adapter);
							} else {
								// 无优惠
								findViewById(R.id.tip_noopen).setVisibility(
										View.VISIBLE);
							}
						}

						@Override
						public void onGetBinError(String msg) {
							// Network errors are only logged; the retry listener below is how the
							// user loads again.
							Log.e("DdGold", msg);
							System.out.println("网络错误哦");

						}

						@Override
						public void onGet(int percent) {
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getData();
						}
					});
		} catch (Exception e1) {
		}
	}

	/**
	 * Draws one row per entry of the merged list1; list2 is used only to find where the coupon
	 * rows begin.
	 */
	public class DdGoldListAdapter extends BaseAdapter {
		private List<HashMap<String, String>> list1, list2;

		private BaseActivity mthis;

		public DdGoldListAdapter(List<HashMap<String, String>> list1,
				List<HashMap<String, String>> list2, BaseActivity context) {
			// 在实例化的时候显示传递进列表对象
			this.list1 = list1;
			this.list2 = list2;
			// This assigns the enclosing activity's inflater field, which getView uses.
			inflater = LayoutInflater.from(context);
			mthis = context;
		}

		@Override
		public int getCount() {
			return list1.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			DBDHViewHolder viewHolder = null;
			// A new row's subviews are looked up once and kept in a DBDHViewHolder stored as the
			// view's tag, and recycled rows reuse that holder.
			if (convertView == null) {
				view = inflater.inflate(R.layout.ddgold_item, null);
				viewHolder = new DBDHViewHolder();
				viewHolder.image_left = (ImageView) view
						.findViewById(R.id.giftimg);
				viewHolder.db_title = (TextView) view
						.findViewById(R.id.giftname);
				viewHolder.description = (TextView) view
						.findViewById(R.id.txt_des);
				viewHolder.time = (TextView) view.findViewById(R.id.txt_num);
				viewHolder.costgold = (TextView) view
						.findViewById(R.id.costgold);
				viewHolder.yugao = (ImageView) view
						.findViewById(R.id.img_yugao);
				viewHolder.layout_title = (LinearLayout) view
						.findViewById(R.id.layout_2);
				viewHolder.itemTitle = (TextView) view
						.findViewById(R.id.itemTitle);
				viewHolder.src_price_tag_tv = (TextView) view.findViewById(R.id.src_price_tag_tv);
				viewHolder.tx1 = (TextView) view.findViewById(R.id.txt_num_1);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (DBDHViewHolder) view.getTag();
			}

			// The first row carries the exchange section heading and the row at index list1.size()
			// - list2.size() carries the deduction heading; every other row hides layout_title so
			// that a recycled row does not keep a heading.
			if (position == 0 && list1.size() != 0) {
				viewHolder.layout_title.setVisibility(View.VISIBLE);
				viewHolder.itemTitle.setText("丁币兑换");
			} else if (position == list1.size() - list2.size()
					&& list2.size() != 0) {

				viewHolder.layout_title.setVisibility(View.VISIBLE);
				viewHolder.itemTitle.setText("丁币抵扣（支付时抵扣一定金额）");

			} else {
				viewHolder.layout_title.setVisibility(View.GONE);
			}

			HashMap<String, String> map = list1.get(position);
			String imageUrl = map.get("giftimg");
			if (!DdUtil.isStringNull(imageUrl)) {
				// Names that do not contain "http:" or "https:" are treated as file names under the
				// small-image path.
				if (imageUrl.contains("http:") || imageUrl.contains("https:")) {
					aq.id(viewHolder.image_left).imageil(imageUrl);
				} else {
					imageUrl = "http://timg.mapsite.example/city/images/small/"
							+ imageUrl;
					aq.id(viewHolder.image_left).imageil(imageUrl);
				}
			} else {
				aq.id(viewHolder.image_left).imageil(R.drawable.none);
			}

			viewHolder.db_title.setText(map.get("giftname"));
			viewHolder.description.setText(map.get("giftbrief"));
			viewHolder.costgold.setText("X" + map.get("costgold"));
			// yugao is hidden first and shown again only in the upcoming-item branch below, so
			// recycled rows do not keep it.
			viewHolder.yugao.setVisibility(View.GONE);

			// A non-empty couldgot marks an exchange gift; converted coupons have it set to the
			// empty string and take the last branch.
			if (!"".equals(map.get("couldgot")) && map.get("couldgot") != null) {
				viewHolder.src_price_tag_tv.setVisibility(View.GONE);
				
				// Traced: couldgot "y" shows the remaining count, and so does couldgot "n" with
				// giftremainder "0". Any other couldgot, or "n" with a non-zero remainder, shows
				// the start time with the preview icon.
				if (!"y".equals(map.get("couldgot"))
						&& (!"0".equals(map.get("giftremainder")) || !"n".equals(map
								.get("couldgot")))) {

					viewHolder.time.setVisibility(View.VISIBLE);
					viewHolder.tx1.setVisibility(View.GONE);
					viewHolder.yugao.setVisibility(View.VISIBLE);

					viewHolder.time.setText("上架时间："
							+ map.get("start_time"));
					viewHolder.time.setTextSize(14);
				} else {
					viewHolder.time.setVisibility(View.VISIBLE);
					viewHolder.tx1.setVisibility(View.GONE);
					viewHolder.time.setText("剩余："
							+ map.get("giftremainder"));
				}
			} else { // 珍惠币
				// Coupon rows show the current price and the original price, with strike-through
				// set on the paint of tx1; tx1 is hidden in the other branches, so the lasting
				// paint flag is not seen there.
				viewHolder.tx1.setVisibility(View.VISIBLE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.src_price_tag_tv.setVisibility(View.VISIBLE);
				viewHolder.src_price_tag_tv.setText(map.get("xianjia"));
				viewHolder.tx1.setText( map.get("giftremainder"));
				viewHolder.tx1.getPaint().setStrikeThruText(true);
			}

			return view;
		}
	}

	/**
	 * Holds the subviews of one ddgold_item row so that getView does not search the layout again
	 * when a row is recycled.
	 */
	public class DBDHViewHolder {
		ImageView image_left;
		ImageView new_coupon_vi;
		ImageView imageleft;
		TextView costgold;
		TextView db_title;
		TextView poiname;
		TextView poiintroduce_3;
		TextView src_price_tag_tv;
		TextView description;
		TextView time;
		TextView coupon_subtile;
		TextView tx1;
		TextView num;
		ImageView yugao;
		LinearLayout layout_title;
		TextView itemTitle;
	}

	/**
	 * 每entry一次就会调用一次 所以此处增加判断标记，是否刷新列表
	 */
	@Override
	protected void onResume() {
		// Each flag is cleared before its action, so each reload or redraw runs once per request.
		if (DDService.refreshDdGold) {
			DDService.refreshDdGold = false;
			getData();
		}

		// 更新累计币数
		if (DDService.refreshDdHead) {
			DDService.refreshDdHead = false;
			setIntentAndView();
		}

		super.onResume();
	}

}
