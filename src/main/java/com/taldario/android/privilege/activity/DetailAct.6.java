package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.DensityUtil;
import com.taldario.android.widget.MyScrollView;
import com.taldario.android.widget.QuickActionGrid;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.inte.IInti;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.weibo.ShareToWeiboUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class DetailAct extends BaseActivity implements IInti {

	String title;
	String smsinfo;
	private View rel_a;
	View rel_rl_but1;
	boolean isFirstPocket = true;
	private TextView help_txt;

	private String cityno;
	private SimpleDateFormat sdf;

	private MultiAdapter adapter;
	String cid;
	String contents;
	int count;
	private DensityUtil densityUtil;
	private String diId;
	private String diSm;
	Animation disclaimer_down;
	private Animation down_anim;
	View jiayi;
	LayoutInflater layoutInflater;
	private Integer like_count;
	private String like_flag;
	private TextView like_num;
	Animation likebut;
	private View list_layout;
	private ListView listview;
	private QuickActionGrid mGrid;
	@ViewInject(id = R.id.share)
	View mShareView;
	private String merchant_id;
	Animation mzsm_down;
	Animation mzsm_up;
	private String orderType;
	private String sendurl;
	public StringBuilder sinaContent;
	HashMap<String, String> tjmap;
	private List<CommonProtoBufResult.Map> extThrRsList = new ArrayList<>();

	boolean isCouponType = true;
	private void setTitleClick() {
		densityUtil = new DensityUtil(this);
		title_tv = (TextView) findViewById(R.id.g_head_top_tv);
		title_tv.setVisibility(View.VISIBLE);

		list_layout = findViewById(R.id.list_layout);
		list_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches to the list and its parents.
				return false;
			}
		});
		down_anim = AnimationUtils.loadAnimation(this, R.anim.detail_down);
		down_anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		listview.setVisibility(View.VISIBLE);
		adapter = new MultiAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Tapping the coupon already shown does nothing; another one replaces this screen.
				// tjmap is changed in place and must be non-null.
				if (!DdUtil.getStrNotNull(extThrRsList.get(position).get("coupon_id"))
						.equals(DdUtil.getStrNotNull(diId))) {
					try {
						Intent it = new Intent(mthis, DetailAct.class);
						tjmap.put("multicoupon", "1");
						it.putExtras(TaldaRio.getBundle("tjmap", tjmap));// 传值
						it.putExtra("id", String.valueOf(extThrRsList.get(position).get("coupon_id")));
						it.putExtra("merchant_id", merchant_id);
						startActivity(it);
						mthis.finish(); // 结束当前activity，以致它不会出现在后退栈里
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public static String coupon_flag;
	private String diTitle_o;
	private String diExpdate; // 优惠券使用的截至时间
	private TextView title_tv;
	String diExpdatestr;
	Bitmap relBit;

	private ImageView showPic;
	boolean flag = true;

	private LinearLayout indicator;
	public ViewPager mViewPager;
	private ArrayList<View> views;
	List<CommonProtoBufResult.Map> l;
	private int current_ads_num = 0;

	void watch_pic(CommonProtoBufResult.rs bin) {

		// coupon_flag is static and shared by every instance; "4" reads images from the result
		// list, anything else from the second extra list. It must be non-null here.
		if (coupon_flag.equals("4")) { // 点单
			l = bin.getResultListList();
		} else {
			l = bin.getExtTwoRsListList();
		}
		((MyQuery) aq.id(R.id.diandan_rel_r)).gone();
		if (l != null && l.size() > 0) {
			current_ads_num = l.size();
			// The outer layout is shown in both cases; only the right-hand part depends on
			// showPic.
			if (DdUtil.showPic(mthis) && current_ads_num > 0) {
				((MyQuery) aq.id(R.id.diandan_rel)).visible();
				((MyQuery) aq.id(R.id.diandan_rel_r)).visible();
			} else {
				((MyQuery) aq.id(R.id.diandan_rel)).visible();
				((MyQuery) aq.id(R.id.diandan_rel_r)).gone();
			}

			views = new ArrayList<View>();
			views.clear();
			for (int i = 0; i < l.size(); i++) {
				CommonProtoBufResult.Map hs = l.get(i);

				View va = layoutInflater.inflate(R.layout.detail_img, null);
				final ImageView imageView = (ImageView) va.findViewById(R.id.image_id);// 第i页搭载的大图
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				if (hs.get("image_large") != null && hs.get("image_large").length() > 0) {// 先加载大尺寸图片
					mthis.aq.id(imageView).image(hs.get("image_large").toString(), R.drawable.no_big);
				} else if (hs.get("showpic") != null && hs.get("showpic").length() > 0) {
					mthis.aq.id(imageView).image(hs.get("showpic").toString(), R.drawable.no_big);
				} else if (hs.get("image_small") != null && hs.get("image_small").length() > 0) {
					mthis.aq.id(imageView).image(hs.get("image_small").toString(), R.drawable.no_big);
				} else {
					((MyQuery) mthis.aq.id(imageView)).image(R.drawable.no_big);
				}

				if (coupon_flag.equals("4") ) {
					// The page index is kept as a string tag so the listener can find its item in
					// l.
					imageView.setTag(i + "");
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							CommonProtoBufResult.Map hs = l.get(Integer
									.parseInt(v.getTag().toString()));

							showDishDetailDialog(hs.get("course_name").toString(),
									hs.get("quondam_price"), hs.get("preferential_price"),
									hs.get("course_desc"), hs.get("image_large"),
									hs.get("sold_count"), hs.get("member_price"));
						}
					});
				}

				views.add(va);
			}

			// The pages are built up front and reused; instantiateItem returns the view itself,
			// which is why identity works in isViewFromObject.
			PagerAdapter mPagerAdapter = new PagerAdapter() {
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					return views.size();
				}

				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(views.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position) {

					((ViewPager) container).addView(views.get(position));
					return views.get(position);
				}
			};

			if (l != null && l.size() > 0) {
				CommonProtoBufResult.Map hs = l.get(0);
				((MyQuery) aq.id(R.id.show_diandan_name)).gone();
				// Only the first page's caption is hidden when empty; img_desc wins over
				// course_name because it is written second.
				if (hs.get("course_name") != null && !"".equals(hs.get("course_name"))) {
					((MyQuery) aq.id(R.id.show_diandan_name)).text(hs.get("course_name").toString());
					((MyQuery) aq.id(R.id.show_diandan_name)).visible();
				}
				if (hs.get("img_desc") != null && !"".equals(hs.get("img_desc"))) {
					((MyQuery) aq.id(R.id.show_diandan_name)).text(hs.get("img_desc").toString());
					((MyQuery) aq.id(R.id.show_diandan_name)).visible();
				}

			}
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int curr_page) {
					changeIndicator(curr_page);
					// Unlike the first page, empty values are written here, and a missing value
					// keeps the previous page's caption.
					CommonProtoBufResult.Map hs = l.get(curr_page);
					if (hs.get("course_name") != null) {
						((MyQuery) aq.id(R.id.show_diandan_name)).text(hs.get("course_name").toString());
					}
					if (hs.get("img_desc") != null) {
						((MyQuery) aq.id(R.id.show_diandan_name)).text(hs.get("img_desc").toString());
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			// The page indicator only appears with two or more images.
			if (l.size() > 1) {
				init_Point(indicator, l.size());
			}
		}
	}

	private boolean isShowRel2() {
		// coupon_flag "0", "9" or "" hides the second bar; a null value throws on length().
		if (("0").equals(coupon_flag) || ("9").equals(coupon_flag) || coupon_flag.length() == 0) {
			return false;
		}
		return true;
	}

	public void setScrl() {
		if (isShowRel2()) {
			// MyScrollView.m is static, so the last screen to call this owns the scroll callback.
			MyScrollView.m = new MyScrollView.Method() {
				@Override
				public void method() {
					if (!("0").equals(coupon_flag)) {
						int[] location = new int[2];
						rel_a.getLocationInWindow(location);// 获取在当前窗口内的绝对坐标

						// Once rel_a is within 120 px of the window top, rel_a_2 takes its place.
						// rel_a is made invisible, not gone, so it keeps its place and can still
						// be measured.
						if (location[1] <= 120) {
							((MyQuery) aq.id(R.id.rel_a_2)).visible();
							((MyQuery) aq.id(R.id.rel_a)).invisible();
						} else {
							((MyQuery) aq.id(R.id.rel_a)).visible();
							((MyQuery) aq.id(R.id.rel_a_2)).gone();
						}
					}
				}
			};
		}
	}

	void initbuttomClick() {
		// The offline hint is set only while isFirstPocket is true.
		if (isFirstPocket) {
			help_txt.setText("口袋里的优惠券\n无网络也能使用");
		}
		mShareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sinaContent = new StringBuilder();
				sinaContent.append(diTitle_o + "，有人一起么？");
				sinaContent.append("来自#掌上优惠#的手机优惠券。");
				String link = "http://wap.coupons.example/detail/?couponId=" + cid;
				sinaContent.append(link);
				smsinfo = "我有" + title + "优惠券，" + contents + "，要组队吗？" + link;
				// The share grid is built on the first tap only; later taps reuse its text.
				if (mGrid == null) {
					mGrid = ShareToWeiboUtil.share(mthis, sinaContent.toString(), cid, diSm, smsinfo, false, null,
							2, diTitle_o);
				}
				mGrid.show(mShareView);
			}
		});

	}

	@Override
	protected void getIntentData() {
		super.getIntent();
		Intent it = getIntent();
		cid = it.getStringExtra("id");
		if (cid == null && it.getData() != null) { // Uri
			String txt = it.getDataString();
			// Uri form "...[PID:code]" or "...[pid:code]": the 5 skipped characters are the tag
			// itself, so "x[PID:ab12]" gives "ab12" before analyzeCode. The first "]" in the whole
			// string must come after the tag, or substring throws.
			if (txt.indexOf("[PID:") >= 0 && txt.indexOf("]") > 0) {
				cid = txt.substring(txt.indexOf("[PID:") + 5, txt.indexOf("]"));
				cid = DdUtil.analyzeCode(cid);
			} else if (txt.indexOf("[pid:") >= 0 && txt.indexOf("]") > 0) {
				cid = txt.substring(txt.indexOf("[pid:") + 5, txt.indexOf("]"));
				cid = DdUtil.analyzeCode(cid);
			} else {
				cid = it.getData().getQueryParameter("id");
				final String type = it.getData().getQueryParameter("type");
				// 判断推送来源
				try {
					if (it.getData().getQueryParameter("isfrompush") != null) {
						tjmap.put("isfrompush", "1");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A Uri "type" other than "1" hands the id to the list click handler and finishes
				// this screen; a missing type keeps it here.
				if (type != null && !"1".equals(type)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", cid);
					map.put("sort_type", "1");
					map.put("coupon_sourcetype", type);
					DDService.dealListClickFun(mthis, map, tjmap, DdUtil.getCurrentCityId(mthis));
					finish();
					isCouponType = false;
				}
			}

		}
		cityno = DdUtil.getCityNo(mthis, it);
		sendurl = it.getStringExtra("sendurl");
		orderType = it.getStringExtra("order_type");
	}

	public void getDataByNet() {
		if (sendurl == null) {
			StringBuffer poidetail = new StringBuffer();
			poidetail.append(DdUtil.getUrl(mthis, R.string.view_coupon_detail));
			poidetail.append("?disid=");
			poidetail.append(cid);
			poidetail.append("&p_limit=1000&deviceid=");
			poidetail.append(Preferences.PRIMARYKEY);
			poidetail.append("&detail=1");
			poidetail.append("&userid=");
			poidetail.append(DdUtil.getUserId(mthis));
			poidetail.append("&g_mapid=");
			poidetail.append(cityno);
			poidetail.append("&merchant_id=");
			poidetail.append(DdUtil.getStrNotNull(getIntent().getStringExtra("merchant_id")));

			if (getIntent().getStringExtra("homecat") != null) {
				poidetail.append("&homecat=1");
			}
			if (getIntent().getStringExtra("avg_money") != null) {
				poidetail.append("&avgmoney=" + getIntent().getStringExtra("avg_money"));
			}
			if (getIntent().getStringExtra("couponType") != null) {
				// couponType is appended raw, so the extra has to include its own "&name=value".
				poidetail.append(getIntent().getStringExtra("couponType"));
			}
			baseUrl = poidetail.toString();
		} else {
			// A supplied sendurl must already carry a query string, since only "&detail=1" is
			// added to it.
			baseUrl = sendurl + "&detail=1";
		}
		baseUrl = DDService.addTj(baseUrl, tjmap);
	}

	void initAnim() {
		mzsm_up = AnimationUtils.loadAnimation(this, R.anim.disclaimer_up);
		mzsm_up.setAnimationListener(decdisplay);
		mzsm_down = AnimationUtils.loadAnimation(this, R.anim.disclaimer_down);
		mzsm_down.setAnimationListener(decshow);
		picshow = AnimationUtils.loadAnimation(this, R.anim.zoomout);
		likebut = AnimationUtils.loadAnimation(this, R.anim.changealpha2);
		likebut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The "+1" view is hidden once the like animation ends.
				jiayi.setVisibility(View.GONE);
			}
		});
	}

	Animation picshow;
	private Animation.AnimationListener decshow = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides the cover after the disclaimer slides down.
			cover_layout.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	void putinPocket() {
		// The snapshot is taken once and kept, even when the coupon turns out to be expired.
		if (relBit == null) {
			rel_rl_but1.setDrawingCacheEnabled(true);
			rel_rl_but1.buildDrawingCache(true);
			rel_rl_but1.buildDrawingCache();
			relBit = rel_rl_but1.getDrawingCache();
		}
		diExpdate = DdUtil.getStrNotNull(diExpdate);
		diExpdatestr = DdUtil.leftTime(diExpdate, sdf);
		// Expiry is detected by the text leftTime returns, not by a date comparison.
		if (diExpdatestr.equals("已过期")) { // 已过期
			DdUtil.systemDialog(mthis, "该优惠券已过期");
		} else {
			putinPock();
		}
	}

	/**
	 * Only refreshes diExpdate and diExpdatestr.
	 */
	void isGuoqi() {
		diExpdate = DdUtil.getStrNotNull(diExpdate);
		diExpdatestr = DdUtil.leftTime(diExpdate, sdf);
		diExpdatestr.equals("已过期");
	}

	void putinPock() {
		Long diExpdateD = DdUtil.leftTimeByNum(diExpdate, sdf);
		// 加入口袋
		DBService.getinstance(mthis).updateDetailtoPocket(mthis, baseUrl, diExpdateD,
				DdUtil.getLastUserId(mthis), cid, false);
		// The pick counter goes up on every local add, whatever the server answers.
		int num = DdUtil.readPreferencesInt(mthis, "picknum", 0);
		DdUtil.writePreferencesInt(mthis, "picknum", num + 1);
		String[] xy = DdUtil.getXy(mthis);
		DdUtil.getBin(
				mthis,
				new StringBuilder(String.valueOf(DdUtil.getUrl(mthis, R.string.add_del_couponpocket))).append("?user_id=")
						.append(DdUtil.getUserId(mthis)).append("&aliuserid=")
						.append(DdUtil.readPreferences(mthis, "aliuserid")).append("&g_mapid=")
						.append(DdUtil.getCurrentCityId(mthis)).append("&x=").append(xy[0]).append("&y=")
						.append(xy[1]).append("&deviceid=").append(Preferences.PRIMARYKEY)
						.append("&add_cids=").append(cid).append("&switch_state=")
						.append(DDService.getSynchroTozhifubaoState(mthis)).toString(),
				DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						// Unlike the like handler, bin is not null-checked here.
						if (bin.getInfoMap().get("add_alipass_success") != null
								&& "1".equals(bin.getInfoMap().get("add_alipass_success"))) {
							setAlipyPutIn();
						}
					}

					@Override
					public void onGetBinError(String msg) {
						DdUtil.log(msg);
					}

					@Override
					public void onGet(int percent) {
					}
				});

	}

	public void attionFun(final Activity mthis, boolean isFocus, String bid, String attentionType,
			String focusTargetId, TextView textView) {
		// A flag of "1" means the user already liked this coupon, so no request is sent.
		if (like_flag != null && like_flag.equals("1")) {
			DdUtil.showTip(mthis, "您已经喜欢过此优惠券");
		} else {
			if (focusTargetId != null && !focusTargetId.equals("")) {
			}

			// Liking requires login; the request is sent from the login callback.
			DdUtil.userLogin(mthis, new ILoginCallBack() {

				@Override
				public void OnLogin() {
					String url = DdUtil.getUrl(mthis, R.string.update_discnt_like) + "?userid="
							+ DdUtil.getUserId(mthis) + "&disid=" + cid;

					DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {

						@Override
						public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
							if (bin != null && bin.getInfoMap() != null) {
								final String result = DdUtil.getStrNotNull(bin.getInfoMap().get("reason"));
								final String flag = DdUtil.getStrNotNull(bin.getInfoMap().get("flag"));
								DdUtil.showTip(mthis, result);
								// The server flag is stored even when it is not "1", so a later
								// tap can try again.
								like_flag = flag;
								if ("1".equals(flag)) {
									jiayi.setVisibility(View.VISIBLE);
									// The help image is shown only on the user's first like.
									if (DdUtil.readPreferencesBoolean(mthis, "firstlike", true)) {
										jiayi.setBackgroundResource(R.drawable.help_like);
										DdUtil.writePreferences(mthis, "firstlike", false);
									}
									jiayi.startAnimation(likebut);
									if (like_num != null) {
										// like_count must be set, or unboxing throws. Counts above
										// 10000 show "1W", so 10000 still shows "10000" and 10001
										// shows "1W".
										int count = like_count + 1;
										if (count > 10000) {
											like_num.setText("1W");
										} else {
											like_num.setText("" + count);
										}
									}
								}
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
			});
		}
	}
}
