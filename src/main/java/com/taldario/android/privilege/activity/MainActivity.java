/*
 * Runs the home screen: a list view whose header holds a looping image banner, up to four rows of
 * shortcut entries and a title over a recommended-coupon list, plus a looping brand pager.
 * onCreate measures the screen, wires the city and settings buttons and calls initListView, which
 * first draws cached protobuf results, then fetches the unified-entrance and guess-favorite feeds
 * and calls layoutAllViews as each answer lands. Shared validity flags record which header
 * sections have data and decide their visibility, while two ready flags make layoutAllViews wait
 * until both feeds have reported. Each pager carries one padding page at each end, and its page
 * listener jumps from a padding page to the real page it copies once scrolling stops. onResume
 * starts a repeating auto-advance runnable for the banner and onPause removes it, and a location
 * callback can refetch the list and offer a one-time city switch.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.locationa.OnGetCityNoListener;
import com.taldario.android.preferences.DDApplication;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntDetail;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.more.MoreActivity;
import com.taldario.android.privilege.activity.search.SearchActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.INetCallBack;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.adapter.CouponListAdapter;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.view.FixedSpeedScroller;
import com.taldario.framework.view.ListViewExtend;
import com.taldario.framework.widget.PullToRefreshGridView;
import com.google.protobuf.InvalidProtocolBufferException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MainActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, INetCallBack {

	View index_second_layout;
	public static ViewPager mViewPager;
	double abs_height;
	private RelativeLayout home_recommend_banner_rl;
	private ViewPager home_recommend_banner_vp;
	private ImageView home_recommend_banner_single_image;
	private LinearLayout home_recommend_dot_ll;
	private RecommendPagerAdapter mBannerPagerAdapter;
	private ViewPager home_brand_banner_vp;
	private LinearLayout home_brand_dot_ll;
	private RelativeLayout home_brand_title_rl;
	private Handler myHandler;
	private static final int TIME_OUT_DISPLAY = 300;
	LinearLayout pagefooter;
	public static int imagepoisiton = 0;
	public static ImageView firstView;
	public static LinearLayout head;
	View first_tips_ll;
	View second_tips_ll;
	View third_tips_ll;
	View fouth_tips_ll;
	View second_first_tips_ll;
	View second_second_tips_ll;
	View second_third_tips_ll;
	View second_fouth_tips_ll;
	View forth_first_tips_ll;
	View forth_second_tips_ll;
	View hot_coupon_li;
	View quan_li;
	View second_quan_li;
	View third_quan_li;
	View forth_quan_li;
	View third_first_tips_ll;
	View third_second_tips_ll;
	/**
	 * Read from the mFirst intent extra in onCreate, defaulting to true; onResume passes false
	 * when it restarts the screen after DDService.refreshMain is set.
	 */
	boolean mFirst = true;
	boolean isLoadBroadcast = true;
	/**
	 * Rows for HomeListAdapter and the item-click lookup in refreshData. It is reset to a new
	 * empty list whenever no guess-favorite cache exists, and replaced wholesale by
	 * initGuessFavoriteCoupon.
	 */
	private List<CommonProtoBufResult.Map> listDataMap;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate; banner images show home_banner_default while loading, for an empty URI
	 * and on failure.
	 */
	DisplayImageOptions options;
	int posinit = 0;
	private ImageView close_new_bee_imageview;
	private ImageView new_bee_imageview;
	private View new_function_tip_view;
	/**
	 * Set once the city-switch prompt has been shown, so the location callback in checkLocation
	 * prompts at most once per activity instance.
	 */
	private boolean istipchangecity = false;
	/**
	 * Shared statistics map attached to outgoing intents. Most click paths clear it before filling
	 * it, while addportaltj and brandItemOnClick replace its contents, so an intent normally
	 * carries only the statistics of the click that built it.
	 */
	private HashMap<String, String> tjmap = new HashMap<String, String>();
	/**
	 * Posts recommendRunable on the main thread; onResume and a touch on the banner repost it
	 * after 5000 ms, and onPause cancels it.
	 */
	private Handler recommendHandler = new Handler();
	/**
	 * Advances the recommend banner one page with animation, then reschedules itself 2600 ms
	 * later, but only after a successful advance; so the chain stops while the pager sits on the
	 * last padding page or has fewer than two child views.
	 */
	private Runnable recommendRunable = new Runnable() {
		@Override
		public void run() {
			// getChildCount counts the pages the pager has instantiated, so with fewer than two
			// there is nothing to scroll to.
			if (home_recommend_banner_vp != null
					&& home_recommend_banner_vp.getChildCount() >= 2) {
				int nextItem = MainActivity.this.home_recommend_banner_vp
						.getCurrentItem();
				// The pager holds recommendBeanList.size() + 2 pages, so the largest index is size
				// + 1. With 3 banners the runnable moves on from pages 0 to 3 but not from page 4;
				// landing on 4 makes the page listener jump back to page 1 once scrolling settles,
				// which lets the next tick continue the loop.
				if (nextItem < MainActivity.this.recommendBeanList.size() + 2 - 1) {
					nextItem++;
					MainActivity.this.home_recommend_banner_vp.setCurrentItem(
							nextItem, true);
					// Rescheduling happens only inside this branch, so when no advance is made the
					// chain ends until onResume or a touch on the banner posts it again.
					recommendHandler.postDelayed(recommendRunable, 2600);
				}
			}
		}
	};

	private TextView guess_coupon_title_tv;
	private View guess_coupon_title_view;
	/**
	 * Holds mListHeaderView as its header and mHomeListAdapter as its adapter; layoutAllViews
	 * hides the whole list when no section has content.
	 */
	private ListViewExtend mHomelistview;
	private View mListFooterView;
	/**
	 * Inflated once in initListView; every header section is looked up inside it, so any method
	 * that uses it must run after initListView.
	 */
	public View mListHeaderView;
	/**
	 * Receives the guess-favorite rows through setListDataMap, from layoutAllViews and
	 * initGuessFavoriteCoupon.
	 */
	private CouponListAdapter mHomeListAdapter;
	private FinalBitmap mFinalBitmap;
	private FinalBitmap fb;
	/**
	 * Set in onCreate before initListView inflates the header and before HomeListAdapter inflates
	 * rows.
	 */
	private LayoutInflater mInflater;
	private PullToRefreshGridView pull_refresh_gridview;
	private TextView more_kind_tv;
	BaseAdapter baseAdapter;

	/**
	 * Adapter over the activity's listDataMap field rather than a copy of its own, so setList
	 * swaps the shared list and redraws. Each row inflates home_disent_cell_layout once and keeps
	 * its child views in a ViewHolder stored as the row's tag.
	 */
	private class HomeListAdapter extends BaseAdapter {
		public void setList(List<CommonProtoBufResult.Map> newData) {
			listDataMap = newData;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reads listDataMap directly, so that field must be non-null whenever this adapter is
			// attached to a list.
			return listDataMap.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row data; callers fetch the row map from
			// listDataMap by that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CommonProtoBufResult.Map map = listDataMap.get(position);
			ViewHolder holder;
			// A null convertView means no recycled row is available, so the row is inflated and
			// its views looked up once; recycled rows reuse the holder kept in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.home_disent_cell_layout, null);
				holder = new ViewHolder();
				holder.leftimg = (ImageView) convertView
						.findViewById(R.id.leftimg);
				holder.new_coupon_tag_image = (ImageView) convertView
						.findViewById(R.id.new_coupon_tag_image);
				holder.cell_child_one = convertView
						.findViewById(R.id.cell_child_one);
				holder.poiname = (TextView) convertView
						.findViewById(R.id.poiname);
				holder.poiintroduce_3 = (TextView) convertView
						.findViewById(R.id.poiintroduce_3);
				holder.src_price_tag_tv = (TextView) convertView
						.findViewById(R.id.src_price_tag_tv);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.cell_right_tag_ll = convertView
						.findViewById(R.id.cell_right_tag_ll);
				holder.cell_right_tag_tv = (TextView) convertView
						.findViewById(R.id.cell_right_tag_tv);
				holder.coupon_subtile = (TextView) convertView
						.findViewById(R.id.coupon_subtile);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The small image path is built by appending the row's image_small value to a fixed
			// base path, and loaded through aq.
			aq
					.id(holder.leftimg)
					.image("http://img.example/city/images/small/"
							+ map.get("image_small"));
			// The title is split at its last ']': for "[Cafe]Two for one", slipFlag is 5, so the
			// name becomes substring(1, 5) = "Cafe" and the subtitle "Two for one". The first
			// character is always dropped as the opening bracket, and a title without any ']'
			// makes substring throw.
			String title = map.get("title");
			int slipFlag = title.lastIndexOf("]");
			holder.poiname.setText(title.substring(1, slipFlag));
			holder.coupon_subtile.setText(title.substring(slipFlag + 1, title
					.length()));

			holder.address.setText(map.get("geographic_info"));
			holder.cell_right_tag_tv.setText(map.get("tag"));
			return convertView;
		}

		/**
		 * Caches a row's child views so a recycled row skips findViewById.
		 */
		private class ViewHolder {
			TextView main_title_tv;
			TextView poiname;
			TextView poiintroduce_3;
			TextView sub_title_tv;
			TextView src_price_tag_tv;
			TextView address;
			TextView cell_right_tag_tv;
			TextView coupon_subtile;
			ImageView leftimg;
			ImageView new_coupon_tag_image;
			ImageView cell_right_tag_image;
			View cell_child_one;
			View cell_child_two;
			View cell_right_tag_ll;
		}

	}

	/**
	 * Progress dialog shown by startActivityCity and dismissed just before the screen restarts for
	 * the new city.
	 */
	ProgressDialog pd;

	@Override
	public void getCallBackImage(Bitmap bitmap, ImageView imageView) {
		mthis.runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});

	}

	@Override
	public void loadingEnd() {
	}

	/**
	 * Cached screen density; zero means not yet measured, which makes getDensity query the
	 * display.
	 */
	private static float density;
	/**
	 * Screen width in pixels, set by getDensity and onCreate; banner and brand sizes are derived
	 * from it.
	 */
	public static int screen_width;
	ArrayList<HashMap<String, String>> hotkind;
	private static final int OFFSET = 2;
	private static String path;
	private int bmpW;

	/**
	 * Copies the stream one byte at a time until read returns -1 and returns the collected bytes.
	 * The input stream is not closed here, so the caller keeps that duty, and an IOException from
	 * read propagates unchanged.
	 */
	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	ArrayList<HashMap> imageList;
	ImageView aboveGuessSplitImageView;
	LayoutInflater layoutInflater;
	TextView forth_tips_main_title_tv;
	TextView forth_tips_sub_title_tv;
	TextView forth_tips_main_title_2_tv;
	TextView forth_tips_sub_title_2_tv;
	TextView third_tips_main_title_tv;
	TextView third_tips_sub_title_tv;
	TextView third_tips_main_title_2_tv;
	TextView third_tips_sub_title_2_tv;
	LinearLayout ll1;
	Animation butanimation;
	Animation settingBtnAnimation;
	Animation changeCityBtnAnimation;
	ImageView iknow;
	Dialog dialog;
	String cityName;
	String imageUrl = "";
	ProgressBar pagefooter_pb;
	TextView pagefooter_tv;
	private TextView hot_coupon_title_tv;
	AnimationDrawable anim;
	private boolean needDownloadLogoB = false;
	/**
	 * Together with main_help_img, decides whether the back key closes the help image or exits the
	 * app.
	 */
	private boolean isTipShow = false;
	public static ProgressBar progress_main;
	public static TextView show_mian_rush;
	int m;
	int m2;
	int m3;
	int n;
	int n2;
	int n3;

	/**
	 * Static gate for the shortcut-entry click animation, shared by every MainActivity instance;
	 * homeTopCricleClickListener clears it when the animation starts and restores it 1000 ms after
	 * the animation ends.
	 */
	static boolean canClick = true;

	/**
	 * Measures the default display only while the cached density is zero, storing both density and
	 * screen_width; later calls return the cached value without touching the given Activity.
	 */
	public static float getDensity(Activity mthis) {
		if (density == 0) {
			DisplayMetrics metric = new DisplayMetrics();
			mthis.getWindowManager().getDefaultDisplay().getMetrics(metric);
			screen_width = metric.widthPixels; // 屏幕宽度（像素）
			density = metric.density; // 屏幕密度
		}
		return density;
	}

	/**
	 * Item read by itemOnClicked; imgdata holds a comma-separated "type,id-or-url" pair, or the
	 * word "list" for the hot list.
	 */
	private class FocusBean {
		String title;
		String img;
		String imgdata;
		String csid;
		String cdate;
		String csorder;
		String isSharing;
		String recommend_flag;
	}

	int toPage;
	int menu_position;

	/**
	 * Only when DdUtil.getXy reports a zero coordinate does it install a city-number listener. The
	 * first city number that arrives refetches the guess list, and if that city is open, has a
	 * usable name and differs from the current city, a one-time dialog offers to switch to it.
	 */
	private void checkLocation() {
		String[] location = DdUtil.getXy(mthis);
		// Either coordinate being the string "0" counts as no position yet.
		boolean needShowDialog = "0".equals(location[0])
				|| "0".equals(location[1]);

		if (needShowDialog) {
			needLoactioninit();
			handler.setOnGetCityNoListener(new OnGetCityNoListener() {
				@Override
				public void onGetCityNo(final int city) {
					// 若已经刷新了定位信息
					// 则不再刷新
					if (hasLocationRefreshed) {
						// hasLocationRefreshed is set by refreshGuessData, so this early return
						// lets only the first callback refetch and prompt.
						return;
					}
					// The refetch runs before the city comparison, so the list is refreshed with
					// the new coordinates even when no dialog follows.
					refreshGuessData();
					String mapid = String.valueOf(city);
					cityName = DdUtil.getLocationCityName(mthis);
					// isCityOpen gates the prompt, and istipchangecity limits it to one showing
					// per instance.
					if (DDService.isCityOpen(mthis, mapid)
							&& !istipchangecity) {
						if (mapid != null
								&& !mapid.equals(DdUtil
										.getCurrentCityId(mthis))) {
							// The literal string "null" is treated the same as an absent name.
							if (cityName != null
									&& !cityName.equals("null")) {
								// Set before the dialog opens, so a second callback while it is
								// visible cannot open another.
								istipchangecity = true;
								DdUtil.systemDialog(mthis,
										"示例应用觉得您在" + cityName + "，需要切换到"
												+ cityName + "吗？",
										new DdUtil.IsystemDialog() {
											@Override
											public void systemDialoga() {
												// Confirming switches to the located city and
												// restarts the screen through startActivityCity;
												// cancelling leaves everything as it is.
												startActivityCity();
											}
										}, new DdUtil.IsystemDialogCancel() {
											@Override
											public void systemDialoga() {
											}
										});
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	// 轮播页首尾各多出一页用于循环，这里换算成数据下标
	private int getCorrectPos(int givenPos) {
		// With 3 banners the pager has 5 pages: page 0 gives index 2, page 4 gives index 0 and
		// page 2 gives index 1. The end test uses recommendViewList while the start case uses
		// recommendBeanList, so both lists must be built from the same feed before this is called.
		int pos = 0;
		if (givenPos == 0) {
			pos = recommendBeanList.size() - 1;
		} else if (givenPos == recommendViewList.size() - 1) {
			pos = 0;
		} else {
			pos = givenPos - 1;
		}
		return pos;
	}

	/**
	 * Same page-to-bean mapping as getCorrectPos for the brand pager, applied only when
	 * brandViewList has at least two pages; with a single page the index passes through unchanged,
	 * matching initBrandBanner starting that pager at page 0.
	 */
	private int getCorrectBrandPos(int givenPos) {
		int pos = givenPos;
		if (brandViewList.size() >= 2) {
			if (givenPos == 0) {
				pos = brandBeanList.size() - 1;
			} else if (givenPos == brandViewList.size() - 1) {
				pos = 0;
			} else {
				pos = givenPos - 1;
			}
		}
		return pos;
	}

	/**
	 * Marks exactly the dot at index as focused and every other dot unfocused; an index outside
	 * the bean list is ignored and the dots keep their state. Every bean's dot_image must already
	 * exist, which initRecommendBeanList ensures.
	 */
	private void setDotFocus(int index) {
		if (index >= 0 && index < recommendBeanList.size()) {
			for (int i = 0; i < recommendBeanList.size(); i++) {
				if (i == index) {
					recommendBeanList.get(i).setDotFocus(true);
				} else {
					recommendBeanList.get(i).setDotFocus(false);
				}
			}
		}
	}

	/**
	 * Brand-pager counterpart of setDotFocus with the same range check; every BrandBean must have
	 * its dot_image set.
	 */
	private void setBrandDotFocus(int index) {
		if (index >= 0 && index < brandBeanList.size()) {
			for (int i = 0; i < brandBeanList.size(); i++) {
				if (i == index) {
					brandBeanList.get(i).setDotFocus(true);
				} else {
					brandBeanList.get(i).setDotFocus(false);
				}
			}
		}
	}

	/**
	 * Resizes the up-to-four image slots on every brand page without loading images. Slots holding
	 * a brand get the computed size, and when a page has one to three brands the trailing slots
	 * get the same size and are made INVISIBLE, so they keep their space and the visible images
	 * stay in their positions.
	 */
	private void setBrandImage() {
		for (int j = 0; j < brandViewList.size(); j++) {
			View view = brandViewList.get(j);
			// Page j uses bean getCorrectBrandPos(j), so a padding page shows the same brands as
			// the real page it copies.
			BrandBean breadBean = brandBeanList.get(getCorrectBrandPos(j));
			for (int i = 0; i < breadBean.brandList.size(); i++) {
				Brand brand = breadBean.brandList.get(i);
				// Only indexes 0 to 3 have a slot; a fifth or later brand falls into default and
				// is not shown.
				switch (i) {
				case 0: {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.brand_child_image1);
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					// The update is skipped when the height already matches its target:
					// brandImageHeight when that fits under brandVpHeight, or brandVpHeight when
					// the image is taller. Otherwise the width becomes brandImageWidth and the
					// height the smaller of the two; with 720 px at density 2 that is 160 by 122,
					// under the 144 px pager. With equal heights neither test matches and the same
					// values are written again.
					if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
							|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

					} else {
						lParams.width = brandImageWidth;
						lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
								: brandImageHeight;
						imageView.setLayoutParams(lParams);
					}
				}
					break;
				case 1: {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.brand_child_image2);
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
							|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

					} else {
						lParams.width = brandImageWidth;
						lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
								: brandImageHeight;
						imageView.setLayoutParams(lParams);
					}
				}
					break;
				case 2: {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.brand_child_image3);
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
							|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

					} else {
						lParams.width = brandImageWidth;
						lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
								: brandImageHeight;
						imageView.setLayoutParams(lParams);
					}
				}
					break;
				case 3: {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.brand_child_image4);
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
							|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

					} else {
						lParams.width = brandImageWidth;
						lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
								: brandImageHeight;
						imageView.setLayoutParams(lParams);
					}
				}
					break;
				default:
					break;
				}
			}
			// Each page must hold at least one brand, since get(0) throws on an empty list.
			Brand brand = breadBean.brandList.get(0);
			// 不足四个品牌时，隐藏多余的位置
			switch (breadBean.brandList.size()) {
			// One brand hides slots 2 to 4, two brands hide slots 3 and 4, three hide slot 4; four
			// or more change no visibility.
			case 1: {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.brand_child_image2);
				LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
						|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

				} else {
					lParams.width = brandImageWidth;
					lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
							: brandImageHeight;
					imageView.setLayoutParams(lParams);
				}
				imageView.setVisibility(View.INVISIBLE);

				imageView = (ImageView) view
						.findViewById(R.id.brand_child_image3);
				lParams = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
						|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

				} else {
					lParams.width = brandImageWidth;
					lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
							: brandImageHeight;
					imageView.setLayoutParams(lParams);
				}
				imageView.setVisibility(View.INVISIBLE);

				imageView = (ImageView) view
						.findViewById(R.id.brand_child_image4);
				lParams = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
						|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

				} else {
					lParams.width = brandImageWidth;
					lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
							: brandImageHeight;
					imageView.setLayoutParams(lParams);
				}
				imageView.setVisibility(View.INVISIBLE);
			}
				break;
			case 2: {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.brand_child_image3);
				LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
						|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

				} else {
					lParams.width = brandImageWidth;
					lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
							: brandImageHeight;
					imageView.setLayoutParams(lParams);
				}
				imageView.setVisibility(View.INVISIBLE);

				imageView = (ImageView) view
						.findViewById(R.id.brand_child_image4);
				lParams = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
						|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

				} else {
					lParams.width = brandImageWidth;
					lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
							: brandImageHeight;
					imageView.setLayoutParams(lParams);
				}
				imageView.setVisibility(View.INVISIBLE);
			}
				break;
			case 3: {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.brand_child_image4);
				LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
						|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

				} else {
					lParams.width = brandImageWidth;
					lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
							: brandImageHeight;
					imageView.setLayoutParams(lParams);
				}
				imageView.setVisibility(View.INVISIBLE);
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Attaches BrandPagerAdapter and a page listener that loads each page's brand images when it
	 * is selected and performs the same padding-page jump as the recommend banner. brandBeanList
	 * and brandViewList must be filled before this runs, since both the adapter and the listener
	 * index into them.
	 */
	private void initBrandBanner() {
		home_brand_banner_vp.setAdapter(new BrandPagerAdapter());
		home_brand_banner_vp
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// Pending jump recorded in onPageSelected and carried out in
					// onPageScrollStateChanged once the pager is idle.
					boolean needSet = false;
					int setIndex = 0;

					@Override
					public void onPageSelected(int position) {
						// A single page never changes selection, so images for that case are
						// loaded by BrandPagerAdapter.instantiateItem instead.
						if (brandViewList.size() == 1) {
							return;
						}
						View view = brandViewList.get(position);
						BrandBean breadBean = brandBeanList
								.get(getCorrectBrandPos(position));
						for (int i = 0; i < breadBean.brandList.size(); i++) {
							Brand brand = breadBean.brandList.get(i);
							switch (i) {
							case 0: {
								ImageView imageView = (ImageView) view
										.findViewById(R.id.brand_child_image1);
								LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
										.getLayoutParams();
								// The slot shows default_brand_back until the brand image arrives;
								// images are requested again each time the page is selected.
								aq.id(imageView).image(brand.brandimage,
										R.drawable.default_brand_back);
								if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
										|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

								} else {
									lParams.width = brandImageWidth;
									lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
											: brandImageHeight;
									imageView.setLayoutParams(lParams);
								}
							}
								break;
							case 1: {
								ImageView imageView = (ImageView) view
										.findViewById(R.id.brand_child_image2);
								LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
										.getLayoutParams();
								aq.id(imageView).image(brand.brandimage,
										R.drawable.default_brand_back);
								if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
										|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

								} else {
									lParams.width = brandImageWidth;
									lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
											: brandImageHeight;
									imageView.setLayoutParams(lParams);
								}
							}
								break;
							case 2: {
								ImageView imageView = (ImageView) view
										.findViewById(R.id.brand_child_image3);
								LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
										.getLayoutParams();
								aq.id(imageView).image(brand.brandimage,
										R.drawable.default_brand_back);
								if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
										|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

								} else {
									lParams.width = brandImageWidth;
									lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
											: brandImageHeight;
									imageView.setLayoutParams(lParams);
								}
							}
								break;
							case 3: {
								ImageView imageView = (ImageView) view
										.findViewById(R.id.brand_child_image4);
								LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
										.getLayoutParams();
								aq.id(imageView).image(brand.brandimage,
										R.drawable.default_brand_back);
								if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
										|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

								} else {
									lParams.width = brandImageWidth;
									lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
											: brandImageHeight;
									imageView.setLayoutParams(lParams);
								}
							}
								break;
							default:
								break;
							}
						}
						// Hidden slots are also given the first brand's image before being sized
						// and made INVISIBLE.
						Brand brand = breadBean.brandList.get(0);
						switch (breadBean.brandList.size()) {
						case 1: {
							ImageView imageView = (ImageView) view
									.findViewById(R.id.brand_child_image2);
							aq.id(imageView).image(brand.brandimage,
									R.drawable.default_brand_back);
							LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
									.getLayoutParams();
							if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
									|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

							} else {
								lParams.width = brandImageWidth;
								lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
										: brandImageHeight;
								imageView.setLayoutParams(lParams);
							}
							imageView.setVisibility(View.INVISIBLE);

							imageView = (ImageView) view
									.findViewById(R.id.brand_child_image3);
							aq.id(imageView).image(brand.brandimage,
									R.drawable.default_brand_back);
							lParams = (LinearLayout.LayoutParams) imageView
									.getLayoutParams();
							if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
									|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

							} else {
								lParams.width = brandImageWidth;
								lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
										: brandImageHeight;
								imageView.setLayoutParams(lParams);
							}
							imageView.setVisibility(View.INVISIBLE);

							imageView = (ImageView) view
									.findViewById(R.id.brand_child_image4);
							aq.id(imageView).image(brand.brandimage,
									R.drawable.default_brand_back);
							lParams = (LinearLayout.LayoutParams) imageView
									.getLayoutParams();
							if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
									|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

							} else {
								lParams.width = brandImageWidth;
								lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
										: brandImageHeight;
								imageView.setLayoutParams(lParams);
							}
							imageView.setVisibility(View.INVISIBLE);
						}
							break;
						case 2: {
							ImageView imageView = (ImageView) view
									.findViewById(R.id.brand_child_image3);
							aq.id(imageView).image(brand.brandimage,
									R.drawable.default_brand_back);
							LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
									.getLayoutParams();
							if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
									|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

							} else {
								lParams.width = brandImageWidth;
								lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
										: brandImageHeight;
								imageView.setLayoutParams(lParams);
							}
							imageView.setVisibility(View.INVISIBLE);

							imageView = (ImageView) view
									.findViewById(R.id.brand_child_image4);
							aq.id(imageView).image(brand.brandimage,
									R.drawable.default_brand_back);
							lParams = (LinearLayout.LayoutParams) imageView
									.getLayoutParams();
							if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
									|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

							} else {
								lParams.width = brandImageWidth;
								lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
										: brandImageHeight;
								imageView.setLayoutParams(lParams);
							}
							imageView.setVisibility(View.INVISIBLE);
						}
							break;
						case 3: {
							ImageView imageView = (ImageView) view
									.findViewById(R.id.brand_child_image4);
							aq.id(imageView).image(brand.brandimage,
									R.drawable.default_brand_back);
							LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
									.getLayoutParams();
							if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
									|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

							} else {
								lParams.width = brandImageWidth;
								lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
										: brandImageHeight;
								imageView.setLayoutParams(lParams);
							}
							imageView.setVisibility(View.INVISIBLE);
						}
							break;
						default:
							break;
						}

						// 滑到首尾的循环页时，记下要跳转的真实页
						int pageIndex = position;
						// With 3 brand pages (5 views), selecting view 0 targets page 3 and
						// focuses dot 2, and selecting view 4 targets page 1 and focuses dot 0.
						// The jump itself waits for the idle state, so the slide onto the padding
						// page finishes first.
						if (position == 0) {
							pageIndex = brandBeanList.size();
							setBrandDotFocus(pageIndex - 1);
						} else if (position == brandBeanList.size() + 1) {
							pageIndex = 1;
							setBrandDotFocus(0);
						}
						// A real page needs no jump: its dot is position − 1, and clearing needSet
						// drops any jump left over from an earlier padding page.
						if (position != pageIndex) {
							needSet = true;
							setIndex = pageIndex;
						} else {
							needSet = false;
							setBrandDotFocus(position - 1);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						// Moving without smooth scroll lands on the twin page instantly; the
						// onPageSelected that follows sees a real page and leaves needSet false.
						if (arg0 == ViewPager.SCROLL_STATE_IDLE && needSet) {
							home_brand_banner_vp.setCurrentItem(setIndex, false);
							needSet = false;
						}
					}
				});
		// Starts on the first real page when padding pages exist; a single-page pager starts at 0.
		if (brandViewList.size() >= 2) {
			home_brand_banner_vp.setCurrentItem(1);
		} else {
			home_brand_banner_vp.setCurrentItem(0);
		}
	}

	/**
	 * Serves the prebuilt ImageViews in recommendViewList by position; instantiateItem adds the
	 * view to the container and returns the view itself as the page key, which isViewFromObject
	 * compares by identity.
	 */
	private class RecommendPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(recommendViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(recommendViewList.get(position));
			return recommendViewList.get(position);
		}

		@Override
		public int getCount() {
			return recommendViewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	// 轮播图数据
	private class RecommendBean {
		/**
		 * Fields are copied from the banner feed by the same key names, except image_url, which
		 * comes from "imgurl"; pagetype chooses the click target and pagedata carries its id, URL
		 * or query string.
		 */
		String cssId;
		String image_url;
		String pagetype;
		String pagedata;
		String mapid;
		String startdate;
		String enddate;
		String coupontype;
		String isSharing;
		String isSeckill;
		String css_order;
		String isOnline;
		String isVaild;
		String modifyDate;
		String title;
		String condition;
		String topics_group_id;
		String had_search_input;

		/**
		 * Set by initRecommendBeanList; setDotFocus swaps its background between the focus and
		 * unfocus dot drawables.
		 */
		ImageView dot_image;

		public void setDotFocus(boolean focus) {
			if (!focus) {
				dot_image
						.setBackgroundResource(R.drawable.home_slide_unfocus_dot);
			} else {
				dot_image
						.setBackgroundResource(R.drawable.home_slide_focus_dot);
			}
		}
	}

	/**
	 * Serves brandViewList views by position like RecommendPagerAdapter. When there is exactly one
	 * brand page it also sizes the slots and loads images here, because the brand page listener
	 * returns early for a single-page pager.
	 */
	private class BrandPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(brandViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(brandViewList.get(position));
			if (brandViewList.size() == 1) {
				View view = brandViewList.get(position);
				BrandBean breadBean = brandBeanList
						.get(getCorrectBrandPos(position));
				for (int i = 0; i < breadBean.brandList.size(); i++) {
					Brand brand = breadBean.brandList.get(i);
					switch (i) {
					case 0: {
						ImageView imageView = (ImageView) view
								.findViewById(R.id.brand_child_image1);
						LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
								.getLayoutParams();
						if ((lParams.height == brandImageHeight
								&& brandImageHeight < brandVpHeight)
								|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

						} else {
							lParams.width = brandImageWidth;
							lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
									: brandImageHeight;
							imageView.setLayoutParams(lParams);
						}
						aq.id(imageView).image(brand.brandimage,
								R.drawable.default_brand_back);
					}
						break;
					case 1: {
						ImageView imageView = (ImageView) view
								.findViewById(R.id.brand_child_image2);
						LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
								.getLayoutParams();
						if ((lParams.height == brandImageHeight
								&& brandImageHeight < brandVpHeight)
								|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

						} else {
							lParams.width = brandImageWidth;
							lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
									: brandImageHeight;
							imageView.setLayoutParams(lParams);
						}
						aq.id(imageView).image(brand.brandimage,
								R.drawable.default_brand_back);
					}
						break;
					case 2: {
						ImageView imageView = (ImageView) view
								.findViewById(R.id.brand_child_image3);
						LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
								.getLayoutParams();
						if ((lParams.height == brandImageHeight
								&& brandImageHeight < brandVpHeight)
								|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

						} else {
							lParams.width = brandImageWidth;
							lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
									: brandImageHeight;
							imageView.setLayoutParams(lParams);
						}
						aq.id(imageView).image(brand.brandimage,
								R.drawable.default_brand_back);
					}
						break;
					case 3: {
						ImageView imageView = (ImageView) view
								.findViewById(R.id.brand_child_image4);
						LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
								.getLayoutParams();
						if ((lParams.height == brandImageHeight
								&& brandImageHeight < brandVpHeight)
								|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

						} else {
							lParams.width = brandImageWidth;
							lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
									: brandImageHeight;
							imageView.setLayoutParams(lParams);
						}
						aq.id(imageView).image(brand.brandimage,
								R.drawable.default_brand_back);
					}
						break;

					default:
						break;
					}
				}
				// Same hiding rule as setBrandImage: slots past the brand count are sized, given
				// the first brand's image and made INVISIBLE.
				Brand brand = breadBean.brandList.get(0);
				switch (breadBean.brandList.size()) {
				case 1: {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.brand_child_image2);
					aq.id(imageView).image(brand.brandimage,
							R.drawable.default_brand_back);
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
							|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

					} else {
						lParams.width = brandImageWidth;
						lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
								: brandImageHeight;
						imageView.setLayoutParams(lParams);
					}
					imageView.setVisibility(View.INVISIBLE);

					imageView = (ImageView) view
							.findViewById(R.id.brand_child_image3);
					aq.id(imageView).image(brand.brandimage,
							R.drawable.default_brand_back);
					lParams = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
							|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

					} else {
						lParams.width = brandImageWidth;
						lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
								: brandImageHeight;
						imageView.setLayoutParams(lParams);
					}
					imageView.setVisibility(View.INVISIBLE);

					imageView = (ImageView) view
							.findViewById(R.id.brand_child_image4);
					aq.id(imageView).image(brand.brandimage,
							R.drawable.default_brand_back);
					lParams = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
							|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

					} else {
						lParams.width = brandImageWidth;
						lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
								: brandImageHeight;
						imageView.setLayoutParams(lParams);
					}
					imageView.setVisibility(View.INVISIBLE);
				}
					break;
				case 2: {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.brand_child_image3);
					aq.id(imageView).image(brand.brandimage,
							R.drawable.default_brand_back);
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
							|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

					} else {
						lParams.width = brandImageWidth;
						lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
								: brandImageHeight;
						imageView.setLayoutParams(lParams);
					}
					imageView.setVisibility(View.INVISIBLE);

					imageView = (ImageView) view
							.findViewById(R.id.brand_child_image4);
					aq.id(imageView).image(brand.brandimage,
							R.drawable.default_brand_back);
					lParams = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
							|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

					} else {
						lParams.width = brandImageWidth;
						lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
								: brandImageHeight;
						imageView.setLayoutParams(lParams);
					}
					imageView.setVisibility(View.INVISIBLE);

				}
					break;
				case 3: {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.brand_child_image4);
					aq.id(imageView).image(brand.brandimage,
							R.drawable.default_brand_back);
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					if ((lParams.height == brandImageHeight && brandImageHeight < brandVpHeight)
							|| (lParams.height == brandVpHeight && brandImageHeight > brandVpHeight)) {

					} else {
						lParams.width = brandImageWidth;
						lParams.height = brandImageHeight > brandVpHeight ? brandVpHeight
								: brandImageHeight;
						imageView.setLayoutParams(lParams);
					}
					imageView.setVisibility(View.INVISIBLE);
				}
					break;
				default:
					break;
				}

			}
			return brandViewList.get(position);
		}

		@Override
		public int getCount() {
			return brandViewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Click gates for the settings and city buttons: each is cleared when its button's animation
	 * starts and restored 1000 ms after the animation ends, so taps in that window are ignored.
	 */
	boolean settingBtnCanClick = true;
	boolean changeCityBtnCanClick = true;
	private Button changeCityBtn;
	private ImageView main_help_img;
	private Button runtext;
	private Button settingBtn;
	private int offset;
	private int showingIndex = -1;
	private int toShowIndex = 0;
	private ImageView cursor;
	public boolean showb = true;

	/**
	 * One brand page: up to four brands shown in the page's image slots, plus the dot that marks
	 * the page in the brand indicator row.
	 */
	private class BrandBean {
		ArrayList<Brand> brandList = new ArrayList<Brand>();
		ImageView dot_image;

		public void setDotFocus(boolean focus) {
			if (!focus) {
				dot_image
						.setBackgroundResource(R.drawable.home_brand__unfocus_dot);
			} else {
				dot_image
						.setBackgroundResource(R.drawable.home_brand__focus_dot);
			}
		}
	}

	private class Brand {
		/**
		 * Image URL loaded into a slot, with default_brand_back shown until it arrives.
		 */
		String brandimage;
		String brandid;
		String brandname;
		ImageView brandImageView;
	}

	/**
	 * Set by refreshGuessData; tells the location callback the guess list was already refetched,
	 * and reset in onDestroy.
	 */
	boolean hasLocationRefreshed = false;

	/**
	 * One bean per banner in the feed; recommendViewList holds two more views, the padding copies
	 * at both ends, so view index i shows bean i − 1 between them.
	 */
	private ArrayList<RecommendBean> recommendBeanList = new ArrayList<RecommendBean>();
	private ArrayList<View> recommendViewList = new ArrayList<View>();

	/**
	 * Brand pages and their views follow the same padding scheme as the banner once there are at
	 * least two pages.
	 */
	private ArrayList<BrandBean> brandBeanList = new ArrayList<BrandBean>();

	private ArrayList<View> brandViewList = new ArrayList<View>();
	private ArrayList<FocusBean> focueBeanList;

	int focuscount = 0;
	/**
	 * Slot and pager sizes in pixels, computed in onCreate from screen width and density; zero
	 * until then.
	 */
	private int brandImageHeight = 0;
	private int brandImageWidth = 0;
	private int brandVpHeight = 0;
	/**
	 * Banner height in pixels, screen_width * 224 / 640, for example 252 on a 720-pixel screen.
	 */
	int recommndBannerHeight = 0;

	/**
	 * Section validity flags. initListView sets them all to false, and every later update ORs into
	 * them, so once a section has had data in that pass it stays marked valid and visible.
	 */
	boolean viewPagerValid = false;
	boolean businessFirstValid = false;
	boolean businessSecondValid = false;
	boolean businessThirdValid = false;
	boolean businessForthValid = false;
	boolean hotListValid = false;
	/**
	 * Latest parsed results of the two feeds, from cache or network; layoutAllViews renders
	 * whatever these hold.
	 */
	CommonProtoBufResult.rs homeUnifiedEntranceBin = null;
	CommonProtoBufResult.rs guessFavoriteBin = null;
	private List<CommonProtoBufResult.Map> dataMaps;
	/**
	 * Whether a non-empty cached copy existed for each feed at the last load; this decides whether
	 * a page-level loading indicator is shown.
	 */
	boolean unified_entrance_bt_exist;
	boolean guess_favorite_bt_exist;
	/**
	 * Set when each network request finishes or fails; layoutAllViews(true) does nothing until
	 * both are true.
	 */
	boolean isHomeUnifiedReady = false;
	boolean isGuessFavoriteReady = false;
	boolean isHomeUnifiedSeted = false;
	boolean isGuessFavoriteSeted = false;

	boolean hasNext = false;
	boolean fist = true;
	private int visibleLastIndex = 0;

	private boolean loadingMoreComplete = true;

	/**
	 * Sets up the screen in a fixed order: optional DefaultlogoActivity launch, layout and image
	 * options, base-class setup, size metrics, button wiring, city configuration, push service and
	 * finally initListView, which needs mInflater, the metrics and the layout already in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// DefaultlogoActivity is launched unless DDService.isfromlogo is already set, as onResume
		// does, or the intent carries a cityname extra, as the restarts from startActivityCity and
		// onResume do.
		if (!DDService.isfromlogo && getIntent().getStringExtra("cityname") == null) {
			Intent it = new Intent(mthis, DefaultlogoActivity.class);
			startActivity(it);
			// Passing 0, 0 removes the transition animation for that launch.
			overridePendingTransition(0, 0);
		}
		setContentView(R.layout.mainact);
		changebut(1);
		mInflater = LayoutInflater.from(this);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.home_banner_default)
				.showImageForEmptyUri(R.drawable.home_banner_default)
				.showImageOnFail(R.drawable.home_banner_default)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ALPHA_8).build();
		super.onCreate(savedInstanceState);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screen_width = metric.widthPixels; // 屏幕宽度（像素）
		density = metric.density; // 屏幕密度

		// Four brand slots share the width left after 40 dp of margins: on a 720-pixel screen at
		// density 2 that is (720 − 80) / 4 = 160 px, and the height 160 * 98 / 128 = 122 px keeps
		// a 128:98 ratio after integer truncation.
		brandImageWidth = (int) ((screen_width - 40 * getDensity(mthis)) / 4);
		brandImageHeight = brandImageWidth * 98 / 128;
		// The brand pager is 72 dp tall, 144 px at density 2, which caps the slot height in the
		// resize checks.
		brandVpHeight = (int) (72 * getDensity(mthis));

		// Three separate instances of the same animation, so each button carries its own listener;
		// butanimation's listener is replaced by every shortcut click.
		butanimation = AnimationUtils.loadAnimation(mthis,
				R.anim.changealpha_but);
		settingBtnAnimation = AnimationUtils.loadAnimation(mthis,
				R.anim.changealpha_but);
		changeCityBtnAnimation = AnimationUtils.loadAnimation(mthis,
				R.anim.changealpha_but);

		// The extra key is read as spelled, "needDownlaodLogoB", and defaults to false.
		needDownloadLogoB = getIntent().getBooleanExtra("needDownlaodLogoB",
				false);
		// Cleared on creation so that onResume does not immediately restart a freshly created
		// screen.
		DDService.refreshMain = false;
		// Per-city cache path built from the current city id.
		path = "/appcache/cache/coupon/images/"
				+ DdUtil.getCurrentCityId(mthis) + "/main/";
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		// 首页搜索框点击事件
		View com_search = findViewById(R.id.home_search_rl);

		// Opens SearchActivity with a fresh statistics map marking the search box as the source;
		// the shared tjmap is left untouched.
		com_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> tjmap = new HashMap<String, String>();
				tjmap.put("fromhomesearch", "1");
				Intent it = new Intent(mthis, SearchActivity.class);
				it.putExtra("stype", "SEARCH_INDEX");
				it.putExtra("fromtype", "index");
				it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
				startActivity(it);
			}
		});

		settingBtn = (Button) mthis.findViewById(R.id.ewmid);

		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the gate is closed the tap is ignored; the animation's end handler opens
				// MoreActivity.
				if (settingBtnCanClick) {
					settingBtn.startAnimation(settingBtnAnimation);
				}
			}
		});

		settingBtnAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				settingBtnCanClick = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent(mthis, MoreActivity.class);
				needAnim = true;
				mthis.startActivity(intent);
				// Re-enabling after 1000 ms blocks a second launch from taps that land while the
				// new screen opens.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						settingBtnCanClick = true;
					}
				}, 1000);
			}
		});

		changeCityBtnAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				changeCityBtnCanClick = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				Intent it = new Intent(mthis, ChangeCityActivty.class);
				it.putExtra("frommain", "true");
				// Request code 100 identifies the city picker's result.
				MainActivity.this.startActivityForResult(it, 100);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						changeCityBtnCanClick = true;
					}
				}, 1000);
			}
		});

		String content = DdUtil.getCurrentCityName(mthis);
		// An absent city name or the literal string "null" falls back to a fixed label on the city
		// button.
		if (DdUtil.getCurrentCityName(mthis) == null
				|| DdUtil.getCurrentCityName(mthis).equals("null")) {
			content = "示例应用";
		}
		runtext = (Button) findViewById(R.id.runtext);
		runtext.setText(content);

		runtext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (changeCityBtnCanClick) {
					runtext.startAnimation(changeCityBtnAnimation);
				}
			}
		});

		mFirst = getIntent().getBooleanExtra("mFirst", true);
		cityName = DdUtil.getCurrentCityName(mthis);
		layoutInflater = (LayoutInflater) mthis
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// 获得城市配置信息
		DateConfigure.getCityConfig(mthis,
				DdUtil.getCurrentCityId(mthis), false, new ILoginCallBack() {
					@Override
					public void OnLogin() {
						DDService.checkAppUpdate(mthis, false, false);
					}
				});
		
		// When DDService.isnewversion_main is set, a second config request is made and its
		// callback shows the update badges through showupdate.
		if (DDService.isnewversion_main) {

			DateConfigure.getCityConfig(mthis,
					DdUtil.getCurrentCityId(mthis), false, new ILoginCallBack() {

						@Override
						public void OnLogin() {
							showupdate();
						}
					});
		}

		// The push service starts unless the "ispush" preference has been stored as false; it
		// defaults to true.
		if (DdUtil.readPreferencesBoolean(mthis, "ispush", true)) {
			DDService.StartPushService(mthis);
		}

		// initListView loads cached and fresh feeds and ends with checkLocation; DDService.mid is
		// then set to the current city id.
		initListView();
		DDService.mid = DdUtil.getCurrentCityId(mthis);
	}

	/**
	 * Builds the slideshow URL from the string resource and the current city id, then lets
	 * DDService.addTj append the shared tjmap statistics.
	 */
	private String getSlideListUrl() {

		String root = DdUtil.getUrl(mthis, R.string.get_slideshow_list);
		StringBuffer url = new StringBuffer();
		url.append(root);
		url.append("?g_mapid=").append(DdUtil.getCurrentCityId(mthis));

		return DDService.addTj(url.toString(), tjmap);
	}

	/**
	 * Opens DiscntInfoList in brand mode with a brand search URL for the current city, such as
	 * "...?g_mapid=<city>&brandid=<id>", and replaces tjmap with a new map recording the brand,
	 * its index and its id.
	 */
	private void brandItemOnClick(String brandId, String brandName, int pos) {
		Intent it = new Intent();
		it.setClass(mthis, DiscntInfoList.class);
		it.putExtra("needSearchBtn", false);
		it.putExtra("tit", brandName);
		it.putExtra("isbrand", true);
		it.putExtra("fromtype", "index");
		tjmap = new HashMap<String, String>();
		tjmap.put("hotbrand", "1");
		tjmap.put("hotbrandindex", String.valueOf(pos));
		tjmap.put("hotbrandid", brandId);
		it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
		it.putExtra("url", DdUtil.getUrl(mthis,
				R.string.search_coupon_by_brand_bin)
				+ "?g_mapid="
				+ DdUtil.getCurrentCityId(mthis)
				+ "&brandid="
				+ brandId);
		mthis.startActivity(it);
	}

	/**
	 * Adds frombanner "10" to tjmap without clearing it, relying on the banner click handler
	 * having cleared it, and passes the map both as a bundle and as a plain extra.
	 */
	private void switchToRecommend(String id) {
		Intent intent = new Intent(mthis, CommendationActivity.class);
		tjmap.put("frombanner", "10");

		intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
		intent.putExtra("srid", id);
		intent.putExtra("tjmap", tjmap);
		this.startActivity(intent);
	}

	/**
	 * Rebuilds the recommend banner from a feed result: finds the header views, sizes the banner,
	 * copies each result into a RecommendBean, adds dots, then creates size + 2 ImageViews for the
	 * looping pager and wires clicks and page changes. One banner shows a static image instead of
	 * the pager. It runs each time layoutAllViews sees a valid unified feed, so the dot row is
	 * emptied first and the bean and view lists are cleared whenever the result has entries.
	 */
	private void initRecommendBanner(CommonProtoBufResult.rs bin) {
		home_recommend_banner_rl = (RelativeLayout) mListHeaderView
				.findViewById(R.id.home_recommend_banner_rl);
		home_recommend_banner_vp = (ViewPager) mListHeaderView
				.findViewById(R.id.home_recommend_banner_vp);
		home_recommend_dot_ll = (LinearLayout) mListHeaderView
				.findViewById(R.id.home_recommend_dot_ll);
		home_recommend_banner_single_image = (ImageView) mListHeaderView
				.findViewById(R.id.home_recommend_banner_single_image);
		// The height keeps a 640:224 ratio with the screen width, for example 720 * 224 / 640 =
		// 252 px.
		recommndBannerHeight = screen_width * 224 / 640;
		home_recommend_dot_ll.removeAllViews();
		LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) home_recommend_banner_rl
				.getLayoutParams();
		bannerParams.height = recommndBannerHeight;
		home_recommend_banner_rl.setLayoutParams(bannerParams);
		home_recommend_banner_vp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 手动滑动后重新开始自动轮播计时
				recommendHandler.removeCallbacks(recommendRunable);
				// Returning false lets the pager still handle the touch as a swipe while the
				// auto-advance restarts 5000 ms later.
				recommendHandler.postDelayed(recommendRunable, 5000);
				return false;
			}
		});
		List<CommonProtoBufResult.Map> resultList = bin.getResultListList();
		if (resultList != null && resultList.size() > 0) {
			// A non-empty result marks the banner valid; layoutAllViews reads the flag to show it.
			viewPagerValid |= true;
			home_recommend_banner_rl.setVisibility(View.VISIBLE);
			recommendBeanList.clear();
			recommendViewList.clear();
			for (CommonProtoBufResult.Map item : resultList) {
				// Each result is converted to a HashMap; a key absent from the feed leaves the
				// matching bean field null.
				HashMap<String, String> map = DdUtil.getMapFromBin(item);
				RecommendBean rb = new RecommendBean();
				rb.cssId = map.get("cssId");
				rb.image_url = map.get("imgurl");
				rb.pagetype = map.get("pagetype");
				rb.pagedata = map.get("pagedata");
				rb.mapid = map.get("mapid");
				rb.startdate = map.get("startdate");
				rb.enddate = map.get("enddate");
				rb.coupontype = map.get("coupontype");
				rb.isSharing = map.get("isSharing");
				rb.isSeckill = map.get("isSeckill");
				rb.css_order = map.get("css_order");
				rb.isOnline = map.get("isOnline");
				rb.isVaild = map.get("isVaild");
				rb.modifyDate = map.get("modifyDate");
				rb.title = map.get("title");
				rb.condition = map.get("condition");
				rb.topics_group_id = map.get("topics_group_id");
				rb.had_search_input = map.get("had_search_input");
				recommendBeanList.add(rb);
			}
			// Dots are created before the views and page listener, because onPageSelected calls
			// setDotFocus, which needs every dot_image.
			initRecommendBeanList();
			// 首尾各多一页，用于循环滑动
			int length = recommendBeanList.size() + 2;
			// A single banner hides the pager and dots and shows a static image; getCorrectPos(0)
			// returns size − 1, which is 0 here. The padded pager views are still built below.
			if (recommendBeanList.size() == 1) {
				home_recommend_banner_vp.setVisibility(View.GONE);
				home_recommend_banner_single_image.setVisibility(View.VISIBLE);
				home_recommend_dot_ll.setVisibility(View.GONE);
				imageLoader.displayImage(
						recommendBeanList.get(getCorrectPos(0)).image_url,
						home_recommend_banner_single_image, options);
				home_recommend_banner_single_image
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The static image always stands for the first and only banner.
								RecommendBean rb = recommendBeanList.get(0);
								String pageTypeStr = rb.pagetype;
								// pagetype picks the target screen; a null or non-numeric value
								// makes Integer.valueOf throw, the catch logs it and the tap opens
								// nothing. Values outside 1 to 15 also open nothing.
								try {
									int pageTypeInteger = Integer
											.valueOf(pageTypeStr);
									// Cleared first so entries from an earlier click never reach
									// this one's intent.
									tjmap.clear();
									switch (pageTypeInteger) {
									case 1: {
										Intent it = new Intent(mthis,
												DetailAct.class);
										tjmap.put("frombanner", "1");
										it.putExtra("id", rb.pagedata);
										it.putExtra("fromtype", "index");
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										mthis.startActivity(it);
									}
										break;
									case 2: {
										Intent it = new Intent(mthis,
												DiscntDetail.class);
										tjmap.put("frombanner", "2");
										it.putExtra("id", rb.pagedata);
										it.putExtra("fromtype", "index");
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										mthis.startActivity(it);
									}
										break;
									case 3: {
										Intent it = new Intent(mthis,
												WebViewActivity.class);
										tjmap.put("frombanner", "3");
										// Without a title, tit is not set and the share text falls
										// back to a fixed string.
										if (rb.title != null) {
											it.putExtra("tit", rb.title);
											it.putExtra("shareContent", rb.title);
										} else {
											it.putExtra("shareContent", "示例应用");
										}
										it.putExtra("url", rb.pagedata);
										String isSharing = rb.isSharing;
										// Sharing is offered only when isSharing is exactly "1".
										if (isSharing != null
												&& "1".equals(isSharing)) {
											it.putExtra("needShare", true);
										}
										it.putExtra("fromtype", "index");
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										mthis.startActivity(it);
									}
										break;
									case 4: {
										Intent it = new Intent(mthis,
												DiscntInfoList.class);
										tjmap.put("frombanner", "4");
										if ("1".equals(rb.had_search_input)) {
											it.putExtra("filter", true);
										} else {
											it.putExtra("filter", false);
										}
										it.putExtra("needSearchBtn", false);
										it.putExtra("Navigation", false);
										// pagedata is appended as a ready query string, so
										// "key=value" yields
										// "...?key=value&need_match_category=1".
										it.putExtra("url", DdUtil.getUrl(mthis,
												R.string.search_by_keyname)
												+ "?" + rb.pagedata
												+ "&need_match_category=1");
										if (rb.title != null) {
											it.putExtra("tit", rb.title);
										} else {
											it.putExtra("tit", "热门");
										}
										it.putExtra("fromtype", "index");
										it.putExtra("isneedtit", true);
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										mthis.startActivity(it);
									}
										break;
									case 5: {
										Intent it = new Intent(mthis,
												AlbumListActivity.class);
										tjmap.put("frombanner", "5");
										// topicsid is first taken from condition and then
										// overwritten by pagedata when pagedata is non-empty.
										String topids_id = rb.condition;
										it.putExtra("topicsid", topids_id);
										if ("1".equals(rb.had_search_input)) {
											it.putExtra("filter", true);
										} else {
											it.putExtra("filter", false);
										}
										if (!TextUtils.isEmpty(rb.pagedata)) {
											it.putExtra("topicsid", rb.pagedata);
										}
										if (!TextUtils.isEmpty(rb.title)) {
											it.putExtra("title", rb.title);
										} else {
											it.putExtra("title", "专辑");
										}
										it.putExtra("show_old_topic", true);
										it.putExtra("fromtype", "index");
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										mthis.startActivity(it);
									}
										break;
									case 6: {
										Intent it = new Intent(mthis,
												AlbumActivity.class);
										if ("1".equals(rb.had_search_input)) {
											it.putExtra("filter", true);
										} else {
											it.putExtra("filter", false);
										}
										tjmap.put("frombanner", "6");
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										// addportaltj clears tjmap and attaches portal statistics
										// with index "0", so the frombanner entry put above is
										// gone from the map afterwards.
										addportaltj(it, "0", "6");
										it.putExtra("title", rb.title);
										startActivity(it);
									}
										break;
									case 7: {
										DateConfigure.getDefaultJson(
												DdUtil.getCurrentCityId(mthis),
												mthis);
										Intent it = new Intent(mthis,
												DiscntInfoList.class);
										if ("1".equals(rb.had_search_input)) {
											it.putExtra("filter", true);
										} else {
											it.putExtra("filter", false);
										}
										it.putExtra("Navigation", false);
										tjmap.put("frombanner", "7");
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										it.putExtra("needSearchBtn", false);
										it.putExtra("titleStr", rb.title);
										it.putExtra("tit", rb.title);
										it.putExtra("listtype", 123124);
										it.putExtra("coupon_type",
												"&coupon_type=2");
										it.putExtra("fromtype", "index");
										it.putExtra("itype", "hotBuy");
										it.putExtra("title", rb.title);
										// The list URL asks for coupon_type=2, ten items per page,
										// for the current city.
										it.putExtra("url", DdUtil.getUrl(mthis,
												R.string.search_by_category)
												+ "?pagesize=10"
												+ "&g_mapid="
												+ DdUtil.getCurrentCityId(mthis)
												+ "&coupon_type=2&need_match_category=1");
										addportaltj(it, "0", "7");
										startActivity(it);
									}
										break;
									case 8: {
										DateConfigure.getDefaultJson(
												DdUtil.getCurrentCityId(mthis),
												mthis);
										String tit = rb.title;
										Intent it = new Intent(mthis,
												DiscntInfoList.class);
										if ("1".equals(rb.had_search_input)) {
											it.putExtra("filter", true);
										} else {
											it.putExtra("filter", false);
										}
										it.putExtra("Navigation", false);
										tjmap.put("frombanner", "8");
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										it.putExtra("needSearchBtn", false);
										it.putExtra("listtype", 123124);
										it.putExtra("coupon_type",
												"&coupon_type=4");
										it.putExtra("titleStr", tit);
										it.putExtra("tit", tit);
										it.putExtra("title", tit);
										it.putExtra("itype", "phoneorder");
										it.putExtra("fromtype", "index");
										it.putExtra("url", DdUtil.getUrl(mthis,
												R.string.search_by_category)
												+ "?pagesize=10"
												+ "&g_mapid="
												+ DdUtil.getCurrentCityId(mthis)
												+ "&coupon_type=4&need_match_category=1");
										addportaltj(it, "0", "8");
										startActivity(it);
									}
										break;
									case 9: {
										Intent it = new Intent(mthis,
												HotActiveActivity.class);
										tjmap.put("frombanner", "9");
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										it.putExtra("title", rb.title);
										addportaltj(it, "0", "9");
										startActivity(it);
									}
										break;
									case 10:
										switchToRecommend(rb.pagedata);
										break;
									case 11: {
										Intent it = new Intent(mthis,
												PrinterestAct.class);
										it.putExtra("title", rb.title);
										tjmap.clear();
										tjmap.put("frombanner", "11");
										tjmap.put("recommend", "1");
										tjmap.put("recommendindex", "0");
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										mthis.startActivity(it);
									}
										break;
									case 12: {
										Intent it = new Intent(mthis,
												BrandActivity.class);
										tjmap.clear();
										tjmap.put("frombanner", "12");
										tjmap.put("recommend", "1");
										tjmap.put("recommendindex", "0");
										if (!TextUtils.isEmpty(rb.pagedata)) {
											it.putExtra("condition", rb.pagedata);
										}
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										mthis.startActivity(it);
									}
										break;
									case 13: {
										Intent it = new Intent(mthis,
												AlbumActivity.class);
										// The bundle is attached before tjmap is cleared and
										// refilled with the portal entries below.
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										tjmap.clear();
										tjmap.put("frombanner", "13");
										tjmap.put("portal", "1");
										tjmap.put("portalindex", "0");
										tjmap.put("portalid", "6");
										String tit = rb.title;
										it.putExtra("new_album_list_flag", "1");
										String topics_group_id = rb.pagedata;
										if (!TextUtils.isEmpty(topics_group_id)) {
											it.putExtra("topics_group_id",
													topics_group_id);
										} else {
											it.putExtra("topics_group_id", "0");
										}
										if (!TextUtils.isEmpty(tit)) {
											it.putExtra("title", tit);
										} else {
											it.putExtra("title", "专辑组");
										}
										mthis.startActivity(it);
									}
										break;
									case 14: {
										Intent it = new Intent(mthis,
												BrandTabActivity.class);
										// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
										// BrandTabActivity forward instead of stacking a new one;
										// the "brand_tag_name=" prefix is stripped, so
										// "brand_tag_name=shoes" passes "shoes".
										it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										if (rb.pagedata != null) {
											it.putExtra("brand_tag_name",
													rb.pagedata.replace(
															"brand_tag_name=",
															""));
										}
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										mthis.startActivity(it);
									}
										break;
									case 15: {
										Intent it = new Intent(mthis,
												NewsActivity.class);
										it.putExtra("couponId", rb.pagedata);
										it.putExtra("id", rb.pagedata);
										it.putExtras(TaldaRio.getBundle("tjmap",
												tjmap));
										mthis.startActivity(it);
									}
										break;
									default:
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				// Two or more banners show the pager and its dots and hide the static image.
				home_recommend_banner_vp.setVisibility(View.VISIBLE);
				home_recommend_banner_single_image.setVisibility(View.GONE);
				home_recommend_dot_ll.setVisibility(View.VISIBLE);
			}
			// Builds length = size + 2 placeholder views; each click listener captures its own
			// page index and maps it through getCorrectPos, so tapping a padding page opens the
			// banner it copies.
			for (int i = 0; i < length; i++) {
				final int curIndex = i;
				ImageView mViewPagerImageView = new ImageView(mthis);
				mViewPagerImageView
						.setImageResource(R.drawable.home_banner_default);
				ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mViewPagerImageView.setLayoutParams(viewPagerImageViewParams);
				mViewPagerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mViewPagerImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With 3 banners, tapping view 4 opens banner 0, the same as tapping view
						// 1.
						RecommendBean rb = recommendBeanList
								.get(getCorrectPos(curIndex));
						String pageTypeStr = rb.pagetype;
						try {
							int pageTypeInteger = Integer.valueOf(pageTypeStr);
							// Cleared on every tap so each launch carries only this click's
							// statistics.
							tjmap.clear();
							switch (pageTypeInteger) {
							case 1: {
								Intent it = new Intent(mthis, DetailAct.class);
								tjmap.put("frombanner", "1");
								it.putExtra("id", rb.pagedata);
								it.putExtra("fromtype", "index");
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								mthis.startActivity(it);
							}
								break;
							case 2: {
								Intent it = new Intent(mthis, DiscntDetail.class);
								tjmap.put("frombanner", "2");
								it.putExtra("id", rb.pagedata);
								it.putExtra("fromtype", "index");
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								mthis.startActivity(it);
							}
								break;
							case 3: {
								Intent it = new Intent(mthis,
										WebViewActivity.class);
								tjmap.put("frombanner", "3");
								if (rb.title != null) {
									it.putExtra("tit", rb.title);
									it.putExtra("shareContent", rb.title);
								} else {
									it.putExtra("shareContent", "示例应用");
								}
								it.putExtra("url", rb.pagedata);
								String isSharing = rb.isSharing;
								if (isSharing != null && "1".equals(isSharing)) {
									it.putExtra("needShare", true);
								}
								it.putExtra("fromtype", "index");
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								mthis.startActivity(it);
							}
								break;
							case 4: {
								Intent it = new Intent(mthis,
										DiscntInfoList.class);
								tjmap.put("frombanner", "4");
								if ("1".equals(rb.had_search_input)) {
									it.putExtra("filter", true);
								} else {
									it.putExtra("filter", false);
								}
								it.putExtra("Navigation", false);
								it.putExtra("needSearchBtn", false);
								it.putExtra("url", DdUtil.getUrl(mthis,
										R.string.search_by_keyname)
										+ "?"
										+ rb.pagedata
										+ "&need_match_category=1");
								if (rb.title != null) {
									it.putExtra("tit", rb.title);
								} else {
									it.putExtra("tit", "热门");
								}
								it.putExtra("fromtype", "index");
								it.putExtra("isneedtit", true);
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								mthis.startActivity(it);
							}
								break;
							case 5: {
								Intent it = new Intent(mthis,
										AlbumListActivity.class);
								tjmap.put("frombanner", "5");
								if ("1".equals(rb.had_search_input)) {
									it.putExtra("filter", true);
								} else {
									it.putExtra("filter", false);
								}
								if (!TextUtils.isEmpty(rb.pagedata)) {
									it.putExtra("topicsid", rb.pagedata);
								}
								if (!TextUtils.isEmpty(rb.title)) {
									it.putExtra("title", rb.title);
								} else {
									it.putExtra("title", "专辑");
								}
								it.putExtra("show_old_topic", true);
								it.putExtra("fromtype", "index");
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								mthis.startActivity(it);
							}
								break;
							case 6: {
								Intent it = new Intent(mthis, AlbumActivity.class);
								if ("1".equals(rb.had_search_input)) {
									it.putExtra("filter", true);
								} else {
									it.putExtra("filter", false);
								}
								tjmap.put("frombanner", "6");
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								// The portal index passed is the raw page index, padding pages
								// included, so the first real banner reports 1.
								addportaltj(it, String.valueOf(curIndex), "6");
								it.putExtra("title", rb.title);
								startActivity(it);
							}
								break;
							case 7: {
								DateConfigure.getDefaultJson(
										DdUtil.getCurrentCityId(mthis), mthis);
								Intent it = new Intent(mthis,
										DiscntInfoList.class);
								if ("1".equals(rb.had_search_input)) {
									it.putExtra("filter", true);
								} else {
									it.putExtra("filter", false);
								}
								it.putExtra("Navigation", false);
								tjmap.put("frombanner", "7");
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								it.putExtra("needSearchBtn", false);
								it.putExtra("titleStr", rb.title);
								it.putExtra("tit", rb.title);
								it.putExtra("listtype", 123124);
								it.putExtra("coupon_type", "&coupon_type=2");
								it.putExtra("fromtype", "index");
								it.putExtra("itype", "hotBuy");
								it.putExtra("title", rb.title);
								it.putExtra("url", DdUtil.getUrl(mthis,
										R.string.search_by_category)
										+ "?pagesize=10"
										+ "&g_mapid="
										+ DdUtil.getCurrentCityId(mthis)
										+ "&coupon_type=2&need_match_category=1");
								addportaltj(it, String.valueOf(curIndex), "7");
								startActivity(it);
							}
								break;
							case 8: {
								DateConfigure.getDefaultJson(
										DdUtil.getCurrentCityId(mthis), mthis);
								String tit = rb.title;
								Intent it = new Intent(mthis,
										DiscntInfoList.class);
								if ("1".equals(rb.had_search_input)) {
									it.putExtra("filter", true);
								} else {
									it.putExtra("filter", false);
								}
								it.putExtra("Navigation", false);
								tjmap.put("frombanner", "8");
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								it.putExtra("needSearchBtn", false);
								it.putExtra("listtype", 123124);
								it.putExtra("coupon_type", "&coupon_type=4");
								it.putExtra("titleStr", tit);
								it.putExtra("tit", tit);
								it.putExtra("title", tit);
								it.putExtra("itype", "phoneorder");
								it.putExtra("fromtype", "index");
								it.putExtra("url", DdUtil.getUrl(mthis,
										R.string.search_by_category)
										+ "?pagesize=10"
										+ "&g_mapid="
										+ DdUtil.getCurrentCityId(mthis)
										+ "&coupon_type=4&need_match_category=1");
								addportaltj(it, String.valueOf(curIndex), "8");
								startActivity(it);
							}
								break;
							case 9: {
								Intent it = new Intent(mthis,
										HotActiveActivity.class);
								tjmap.put("frombanner", "9");
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								it.putExtra("title", rb.title);
								addportaltj(it, String.valueOf(curIndex), "9");
								startActivity(it);
							}
								break;
							case 10:
								switchToRecommend(rb.pagedata);
								break;
							case 11: {
								Intent it = new Intent(mthis,
										PrinterestAct.class);
								it.putExtra("title", rb.title);
								tjmap.clear();
								tjmap.put("frombanner", "11");
								tjmap.put("recommend", "1");
								tjmap.put("recommendindex", "0");
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								mthis.startActivity(it);
							}
								break;
							case 12: {
								Intent it = new Intent(mthis, BrandActivity.class);
								tjmap.clear();
								tjmap.put("frombanner", "12");
								tjmap.put("recommend", "1");
								tjmap.put("recommendindex", "0");
								if (!TextUtils.isEmpty(rb.pagedata)) {
									it.putExtra("condition", rb.pagedata);
								}
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								mthis.startActivity(it);
							}
								break;
							case 13: {
								Intent it = new Intent(mthis, AlbumActivity.class);
								// The bundle is attached before tjmap is cleared and refilled with
								// the portal entries below.
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								tjmap.clear();
								tjmap.put("frombanner", "13");
								tjmap.put("portal", "1");
								tjmap.put("portalindex", "0");
								tjmap.put("portalid", "6");
								String tit = rb.title;
								it.putExtra("new_album_list_flag", "1");
								String topics_group_id = rb.pagedata;
								if (!TextUtils.isEmpty(topics_group_id)) {
									it.putExtra("topics_group_id",
											topics_group_id);
								} else {
									it.putExtra("topics_group_id", "0");
								}
								if (!TextUtils.isEmpty(tit)) {
									it.putExtra("title", tit);
								} else {
									it.putExtra("title", "专辑组");
								}
								mthis.startActivity(it);
							}
								break;
							case 14: {
								Intent it = new Intent(mthis,
										BrandTabActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								if (rb.pagedata != null) {
									it.putExtra("brand_tag_name", rb.pagedata
											.replace("brand_tag_name=", ""));
								}
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								mthis.startActivity(it);
							}
								break;
							case 15: {
								Intent it = new Intent(mthis, NewsActivity.class);
								it.putExtra("couponId", rb.pagedata);
								it.putExtra("id", rb.pagedata);
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								mthis.startActivity(it);
							}
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				recommendViewList.add(mViewPagerImageView);
			}
			// The adapter is created only after all views exist, since getCount reads
			// recommendViewList.
			mBannerPagerAdapter = new RecommendPagerAdapter();
			home_recommend_banner_vp.setAdapter(mBannerPagerAdapter);
			home_recommend_banner_vp
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						boolean needSet = false;
						int setIndex = 0;

						@Override
						public void onPageSelected(int position) {
							ImageView imageView = (ImageView) recommendViewList
									.get(position);
							// Images load when a page is selected, so pages never visited keep the
							// default placeholder.
							imageLoader.displayImage(
									recommendBeanList
											.get(getCorrectPos(position)).image_url,
									imageView, options);
							// 滑到首尾的循环页时，记下要跳转的真实页
							int pageIndex = position;
							// With 3 banners, selecting page 0 targets page 3 and focuses dot 2,
							// and selecting page 4 targets page 1 and focuses dot 0.
							if (position == 0) {
								pageIndex = recommendBeanList.size();
								setDotFocus(pageIndex - 1);
							} else if (position == recommendBeanList.size() + 1) {
								pageIndex = 1;
								setDotFocus(0);
							}
							// A real page needs no jump; its dot is position − 1, and needSet is
							// cleared so no earlier jump fires.
							if (position != pageIndex) {
								needSet = true;
								setIndex = pageIndex;
							} else {
								needSet = false;
								setDotFocus(position - 1);
							}
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
							// The jump waits for the idle state so the slide onto the padding page
							// completes before the instant move to its twin.
							if (arg0 == ViewPager.SCROLL_STATE_IDLE && needSet) {
								home_recommend_banner_vp.setCurrentItem(
										setIndex, false);
								needSet = false;
							}
						}
					});
			// Setting the current item after the listener is attached fires onPageSelected(1),
			// which loads the first banner image and focuses dot 0.
			home_recommend_banner_vp.setCurrentItem(1);
			// 替换 ViewPager 的 Scroller 以控制切换速度
			try {
				// mScroller is a private ViewPager field reached by reflection and replaced with a
				// FixedSpeedScroller using an accelerate-decelerate curve; if the field or access
				// fails, the exception is swallowed and the default scroller stays.
				Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
				Field mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				FixedSpeedScroller scroller = new FixedSpeedScroller(
						home_recommend_banner_vp.getContext(), sInterpolator);
				mScroller.set(home_recommend_banner_vp, scroller);
			} catch (NoSuchFieldException | IllegalArgumentException
					| IllegalAccessException e1) {
			}
		} else {
			viewPagerValid |= false;
		}
	}

	/**
	 * Opens MoreBrandActivity with tjmap cleared down to the fromhomebrandmore marker.
	 */
	private void switchToMoreBrandKind() {
		Intent it = new Intent(this, MoreBrandActivity.class);
		tjmap.clear();
		tjmap.put("fromhomebrandmore", "1");
		it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
		it.putExtra("fromtype", "index");
		startActivity(it);
	}

	@Override
	protected void onDestroy() {
		hasLocationRefreshed = false;
		super.onDestroy();
	}

	/**
	 * Creates one dot ImageView per bean, adds it to the dot row with 8-pixel margins in raw
	 * pixels rather than dp, and stores it in the bean, starting unfocused; the first focus comes
	 * from onPageSelected.
	 */
	private void initRecommendBeanList() {
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER;
		lparams.setMargins(8, 8, 8, 8);
		for (RecommendBean rb : recommendBeanList) {
			ImageView dotImageBean = new ImageView(this);
			rb.dot_image = dotImageBean;
			home_recommend_dot_ll.addView(dotImageBean, lparams);
			rb.setDotFocus(false);
		}
	}

	/**
	 * Shows the settings badge and stores newSettingFlag "1" so onResume keeps that badge visible;
	 * each header view is looked up and null-checked before use.
	 */
	private void showupdate() {
		aq.id(R.id.setting_new_image).visible();
		DdUtil.setPreferStr(mthis, "newSettingFlag", "1");
		if (mListHeaderView.findViewById(R.id.txt_version) != null)
			mListHeaderView.findViewById(R.id.txt_version).setVisibility(
					View.VISIBLE);
		if (mListHeaderView.findViewById(R.id.xx) != null)
			mListHeaderView.findViewById(R.id.xx).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Closing the bar clears DDService.isnewversion_main and writes true
							// under a key made of "version_first" and the app version string.
							mListHeaderView.findViewById(R.id.txt_version_rel)
									.setVisibility(View.GONE);
							DDService.isnewversion_main = false;
							DdUtil.writePreferences(mthis, "version_first"
									+ DdUtil.appversionStr, true);
						}
					});

		if (mListHeaderView.findViewById(R.id.txt_version_rel) != null) {
			mListHeaderView.findViewById(R.id.txt_version_rel).setVisibility(
					View.VISIBLE);
			mListHeaderView.findViewById(R.id.txt_version_rel)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the bar itself asks DDService to check for an update.
							DDService.checkAppUpdate(mthis, true, true);

						}
					});
		}
	}

	/**
	 * Re-reads the guess-favorite cache and refetches that feed with the current coordinates,
	 * setting hasLocationRefreshed first so the location callback runs it only once. Both caches
	 * are probed, and the guess request runs without a page loading indicator either way.
	 */
	private void refreshGuessData() {
		hasLocationRefreshed = true;
		String get_home_unified_entrance_url = getHomeUnifiedEntranceUrl();
		String guess_favorite_coupon_in_home_url = guessFavoriteCouponInHomeUrl();

		byte[] unified_entrance_bt = DBService.getinstance(mthis)
				.getBinCache(mthis, get_home_unified_entrance_url, false, null);
		byte[] guess_favorite_coupon_bt = DBService.getinstance(mthis)
				.getBinCache(mthis, guess_favorite_coupon_in_home_url, false,
						null);

		unified_entrance_bt_exist = false;
		guess_favorite_bt_exist = false;

		if (unified_entrance_bt != null && unified_entrance_bt.length > 0) {
			unified_entrance_bt_exist = true;
		}

		if (guess_favorite_coupon_bt != null
				&& guess_favorite_coupon_bt.length > 0) {
			CommonProtoBufResult.rs result = null;
			try {
				result = CommonProtoBufResult.rs
						.parseFrom(guess_favorite_coupon_bt);
				// A parsable cache replaces guessFavoriteBin at once; a corrupt one is logged,
				// guessFavoriteBin keeps its previous value and the cache still counts as present.
				guessFavoriteBin = result;

				hotListValid |= true;
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			guess_favorite_bt_exist = true;
		} else {
			// With no cached bytes the rows reset to a new empty list.
			listDataMap = new ArrayList<CommonProtoBufResult.Map>();
			hotListValid |= false;
		}

		DdUtil.LoadingType unifiedLoadingType;
		DdUtil.LoadingType guessLoadingType;

		if (guess_favorite_bt_exist || unified_entrance_bt_exist) {
			unifiedLoadingType = DdUtil.LoadingType.NOLOADING;
			guessLoadingType = DdUtil.LoadingType.NOLOADING;
		} else {
			unifiedLoadingType = DdUtil.LoadingType.PAGELOADING;
			guessLoadingType = DdUtil.LoadingType.NOLOADING;
		}

		// On success the result becomes guessFavoriteBin and the feed is marked ready; only a flag
		// of "1" with rows caches the bytes for day30 * 1000.0F and marks the list valid. Either
		// way layoutAllViews(true) redraws once the unified feed is also ready.
		DdUtil.getBin(mthis, 0, guess_favorite_coupon_in_home_url,
				guessLoadingType, new OnGetBinListener() {
					@Override
					public void onGet(int percent) {
					}

					@Override
					public void onGetFinish(
							CommonProtoBufResult.rs bin, byte[] bt) {
						guessFavoriteBin = bin;
						isGuessFavoriteReady = true;

						CommonProtoBufResult.Map infoMap = bin.getInfoMap();
						List<CommonProtoBufResult.Map> listData = bin
								.getResultListList();

						if (!(infoMap.get("flag"))
								.equals("1")
								|| listData == null || listData.size() <= 0) {

							hotListValid |= false;
						} else {

							try {
								// A failing cache write is logged and does not block the redraw
								// below.
								DBService.getinstance(mthis).saveBinCache(
										"ddhomegetbin",
										guess_favorite_coupon_in_home_url, bt,
										DBService.day30 * 1000.0F);
							} catch (Exception e) {
								e.printStackTrace();
							}
							hotListValid |= true;
						}

						layoutAllViews(true);

					}

					@Override
					public void onGetBinError(String error) {
						hotListValid |= false;
						isGuessFavoriteReady = true;
						layoutAllViews(true);
					}

				}, new View.OnClickListener() {
					// The retry click listener handed to getBin calls refreshData, which refetches
					// both feeds.
					@Override
					public void onClick(View v) {
						refreshData();
					}
				});
	}

	/**
	 * Unified-entrance URL: the resource URL plus g_mapid for the current city, without
	 * coordinates, so its cache entry changes only with the city.
	 */
	private String getHomeUnifiedEntranceUrl() {
		StringBuffer homeUnifiedEntranceUrl = new StringBuffer();
		homeUnifiedEntranceUrl.append(DdUtil.getUrl(mthis,
				R.string.get_home_unified_entrance));

		homeUnifiedEntranceUrl.append("?g_mapid=").append(
				DdUtil.getCurrentCityId(mthis));

		return homeUnifiedEntranceUrl.toString();
	}

	/**
	 * The guess-favorite URL adds x and y from DdUtil.getXy, as in
	 * "...?g_mapid=<city>&x=<x>&y=<y>"; the same string is used to read and to save the cache, so
	 * a new position means a different cache entry.
	 */
	private String guessFavoriteCouponInHomeUrl() {
		String[] location = DdUtil.getXy(mthis);

		StringBuffer guessFavoriteCouponInHomeUrl = new StringBuffer();
		guessFavoriteCouponInHomeUrl.append(DdUtil.getUrl(mthis,
				R.string.guess_favorite_coupon_in_home));

		guessFavoriteCouponInHomeUrl.append("?g_mapid=").append(
				DdUtil.getCurrentCityId(mthis));

		guessFavoriteCouponInHomeUrl.append("&x=").append(location[0])
				.append("&y=").append(location[1]);

		return guessFavoriteCouponInHomeUrl.toString();
	}

	/**
	 * Builds the header and list and starts both feed loads: it resets the section flags, inflates
	 * the header and finds its views, draws whatever the two caches hold, then requests the
	 * unified-entrance and guess-favorite feeds and finally calls checkLocation.
	 */
	private void initListView() {
		// All section flags start false here; elsewhere they are only ORed, so this is the one
		// place they can drop back to false.
		viewPagerValid = false;
		businessFirstValid = false;
		businessSecondValid = false;
		businessThirdValid = false;
		businessForthValid = false;
		hotListValid = false;

		mListHeaderView = mInflater.inflate(
				R.layout.home_listview_headerview_layout, null);
		first_tips_ll = mListHeaderView.findViewById(R.id.first_tips_ll);
		second_tips_ll = mListHeaderView.findViewById(R.id.second_tips_ll);
		third_tips_ll = mListHeaderView.findViewById(R.id.third_tips_ll);
		fouth_tips_ll = mListHeaderView.findViewById(R.id.fouth_tips_ll);
		aboveGuessSplitImageView = (ImageView) mListHeaderView
				.findViewById(R.id.above_guess_split_imageview);
		home_recommend_banner_rl = (RelativeLayout) mListHeaderView
				.findViewById(R.id.home_recommend_banner_rl);
		hot_coupon_li = mListHeaderView.findViewById(R.id.hot_coupon_li);
		second_first_tips_ll = mListHeaderView
				.findViewById(R.id.second_first_tips_ll);
		second_second_tips_ll = mListHeaderView
				.findViewById(R.id.second_second_tips_ll);
		second_third_tips_ll = mListHeaderView
				.findViewById(R.id.second_third_tips_ll);
		second_fouth_tips_ll = mListHeaderView
				.findViewById(R.id.second_fouth_tips_ll);

		second_quan_li = mListHeaderView.findViewById(R.id.second_quan_li);
		quan_li = mListHeaderView.findViewById(R.id.quan_li);
		third_quan_li = mListHeaderView.findViewById(R.id.third_quan_li);
		forth_quan_li = mListHeaderView.findViewById(R.id.forth_quan_li);

		hot_coupon_title_tv = (TextView) mListHeaderView
				.findViewById(R.id.guess_coupon_title_tv);
		guess_coupon_title_view = mListHeaderView
				.findViewById(R.id.guess_coupon_title_view);

		mHomelistview = (ListViewExtend) findViewById(R.id.home_listview);
		mHomeListAdapter = new CouponListAdapter(mthis, aq, tjmap, "",
				DdUtil.getCurrentCityId(mthis), false);
		String get_home_unified_entrance_url = getHomeUnifiedEntranceUrl();
		String guess_favorite_coupon_in_home_url = guessFavoriteCouponInHomeUrl();

		// Cached bytes are looked up with the same URL strings that successful responses are saved
		// under.
		byte[] unified_entrance_bt = DBService.getinstance(mthis)
				.getBinCache(mthis, get_home_unified_entrance_url, false, null);
		byte[] guess_favorite_coupon_bt = DBService.getinstance(mthis)
				.getBinCache(mthis, guess_favorite_coupon_in_home_url, false,
						null);

		unified_entrance_bt_exist = false;
		guess_favorite_bt_exist = false;

		if (unified_entrance_bt != null && unified_entrance_bt.length > 0) {

			try {
				// A corrupt cache is logged and leaves homeUnifiedEntranceBin as it was, while
				// still counting as present.
				CommonProtoBufResult.rs unified_entrance_bin = CommonProtoBufResult.rs
						.parseFrom(unified_entrance_bt);
				homeUnifiedEntranceBin = unified_entrance_bin;
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}

			unified_entrance_bt_exist = true;
		} else {
			viewPagerValid |= false;
			businessFirstValid |= false;
			businessSecondValid |= false;
			businessThirdValid |= false;
			businessForthValid |= false;
		}

		if (guess_favorite_coupon_bt != null
				&& guess_favorite_coupon_bt.length > 0) {
			CommonProtoBufResult.rs result = null;
			try {
				result = CommonProtoBufResult.rs
						.parseFrom(guess_favorite_coupon_bt);
				guessFavoriteBin = result;

				hotListValid |= true;
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			guess_favorite_bt_exist = true;
		} else {
			listDataMap = new ArrayList<CommonProtoBufResult.Map>();
			hotListValid |= false;
		}

		DdUtil.LoadingType unifiedLoadingType;
		DdUtil.LoadingType guessLoadingType;

		// Any cache means content can show at once, so both requests run quietly. With no cache
		// only the unified request shows page loading, and isGuessFavoriteReady is set early so
		// the first layout waits on the unified request alone.
		if (guess_favorite_bt_exist || unified_entrance_bt_exist) {
			unifiedLoadingType = DdUtil.LoadingType.NOLOADING;
			guessLoadingType = DdUtil.LoadingType.NOLOADING;
		} else {
			unifiedLoadingType = DdUtil.LoadingType.PAGELOADING;
			guessLoadingType = DdUtil.LoadingType.NOLOADING;
			isGuessFavoriteReady = true;
		}

		// First layout skips the ready check so cached content is drawn before any network answer.
		layoutAllViews(false);

		DdUtil.getBin(mthis, 0, get_home_unified_entrance_url,
				unifiedLoadingType, new OnGetBinListener() {
					@Override
					public void onGet(int percent) {
					}

					@Override
					public void onGetFinish(
							CommonProtoBufResult.rs bin, byte[] bt) {
						// Success stores the result and marks the feed ready; layoutAllViews(true)
						// then builds the banner and entry rows from homeUnifiedEntranceBin.
						homeUnifiedEntranceBin = bin;
						isHomeUnifiedReady = true;

						CommonProtoBufResult.Map infoMap = bin.getInfoMap();
						// listData is a new empty list here, so only the info flag decides whether
						// the response bytes are cached.
						List<CommonProtoBufResult.Map> listData = new ArrayList<CommonProtoBufResult.Map>();

						if (!(infoMap.get("flag"))
								.equals("1")
								|| listData == null || listData.size() < 0) {

							viewPagerValid |= false;
							businessFirstValid |= false;
							businessSecondValid |= false;
							businessThirdValid |= false;
							businessForthValid |= false;
						} else {
							try {
								DBService.getinstance(mthis).saveBinCache(
										"ddhomegetbin",
										get_home_unified_entrance_url, bt,
										DBService.day30 * 1000.0F);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						layoutAllViews(true);

					}

					@Override
					public void onGetBinError(String msg) {
						// A failed request still counts as ready so layoutAllViews can render the
						// cached or empty state.
						isHomeUnifiedReady = true;

						viewPagerValid |= false;
						businessFirstValid |= false;
						businessSecondValid |= false;
						businessThirdValid |= false;
						businessForthValid |= false;

						layoutAllViews(true);
					}

				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshData();
					}
				});

		// The header is added before setAdapter; on older platform versions ListView rejects
		// addHeaderView once an adapter is set.
		mHomelistview.addHeaderView(mListHeaderView);
		mHomelistview.setAdapter(mHomeListAdapter);

		DdUtil.getBin(mthis, 0, guess_favorite_coupon_in_home_url,
				guessLoadingType, new OnGetBinListener() {
					@Override
					public void onGet(int percent) {
					}

					// Success always marks the feed ready; only a flag of "1" with rows caches the
					// bytes and marks the list valid, and that cached copy is what the next launch
					// draws before the network answers.
					@Override
					public void onGetFinish(
							CommonProtoBufResult.rs bin, byte[] bt) {
						guessFavoriteBin = bin;
						isGuessFavoriteReady = true;

						CommonProtoBufResult.Map infoMap = bin.getInfoMap();
						List<CommonProtoBufResult.Map> listData = bin
								.getResultListList();

						if (!(infoMap.get("flag"))
								.equals("1")
								|| listData == null || listData.size() <= 0) {

							hotListValid |= false;
						} else {

							try {
								DBService.getinstance(mthis).saveBinCache(
										"ddhomegetbin",
										guess_favorite_coupon_in_home_url, bt,
										DBService.day30 * 1000.0F);
							} catch (Exception e) {
								e.printStackTrace();
							}
							hotListValid |= true;
						}
						layoutAllViews(true);

					}

					@Override
					public void onGetBinError(String msg) {
						hotListValid |= false;
						isGuessFavoriteReady = true;
						layoutAllViews(true);
					}

				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshData();
					}
				});

		// checkLocation runs after both requests are issued, so a position arriving later triggers
		// refreshGuessData on top of the initial load.
		checkLocation();

	}

	/**
	 * Renders both feed results into the header and list and sets every section's visibility from
	 * the flags. With needCheck false it always runs; with true it waits until both feeds have
	 * reported, so the first of two answers is not drawn alone. Sections are rebuilt from whatever
	 * bins are held, cached or fresh.
	 */
	private void layoutAllViews(boolean needCheck) {
		if (!needCheck || (isHomeUnifiedReady && isGuessFavoriteReady)) {
			if (homeUnifiedEntranceBin != null) {
				CommonProtoBufResult.Map infoMap = homeUnifiedEntranceBin
						.getInfoMap();
				List<CommonProtoBufResult.Map> listData = homeUnifiedEntranceBin
						.getResultListList();

				// A unified flag of "1" rebuilds the banner and the entry rows;
				// initRecommendBanner and initFirstUnifiedEntranceView set the flags their
				// sections need.
				if (!(infoMap.get("flag"))
						.equals("1") || listData == null || listData.size() < 0) {
					viewPagerValid |= false;
				} else {
					initRecommendBanner(homeUnifiedEntranceBin);
				}

				if (!(infoMap.get("flag"))
						.equals("1")) {
					businessFirstValid |= false;
					businessSecondValid |= false;
					businessThirdValid |= false;
					businessForthValid |= false;
				} else {
					initFirstUnifiedEntranceView(homeUnifiedEntranceBin);
				}

			}

			if (guessFavoriteBin != null) {
				CommonProtoBufResult.Map infoMap = guessFavoriteBin
						.getInfoMap();
				List<CommonProtoBufResult.Map> listData = guessFavoriteBin
						.getResultListList();

				// Rows go to the adapter only when the flag is "1" and the list has entries;
				// otherwise the adapter keeps its earlier rows.
				if ((infoMap.get("flag")).equals("1")
						&& listData != null && listData.size() > 0) {
					mHomeListAdapter.setListDataMap(listData);
					hotListValid |= true;
				} else {
					hotListValid |= false;
				}
			}

			if (viewPagerValid) {
				home_recommend_banner_rl.setVisibility(View.VISIBLE);
			} else {
				home_recommend_banner_rl.setVisibility(View.GONE);
			}
			if (businessFirstValid) {
				quan_li.setVisibility(View.VISIBLE);
			} else {
				quan_li.setVisibility(View.GONE);
			}

			if (businessSecondValid) {
				second_quan_li.setVisibility(View.VISIBLE);
			} else {
				second_quan_li.setVisibility(View.GONE);
			}

			// The third-row flag also shows or hides hot_coupon_li.
			if (businessThirdValid) {
				third_quan_li.setVisibility(View.VISIBLE);
				hot_coupon_li.setVisibility(View.VISIBLE);
			} else {
				third_quan_li.setVisibility(View.GONE);
				hot_coupon_li.setVisibility(View.GONE);
			}

			if (businessForthValid) {
				forth_quan_li.setVisibility(View.VISIBLE);
			} else {
				forth_quan_li.setVisibility(View.GONE);
			}

			// The divider above the guess list shows when any top section has content.
			if (viewPagerValid || businessFirstValid || businessSecondValid
					|| businessThirdValid || businessForthValid) {
				aboveGuessSplitImageView.setVisibility(View.VISIBLE);
			} else {
				aboveGuessSplitImageView.setVisibility(View.GONE);
			}

			if (hotListValid) {
				guess_coupon_title_view.setVisibility(View.VISIBLE);
			} else {
				guess_coupon_title_view.setVisibility(View.GONE);
			}

			// The list itself is hidden only when no section at all has content.
			if (viewPagerValid || businessFirstValid || businessSecondValid
					|| businessThirdValid || businessForthValid || hotListValid) {
				mHomelistview.setVisibility(View.VISIBLE);
			} else {
				mHomelistview.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Refetches both feeds from the network, and is reached from the retry click listeners; the
	 * unified request shows page loading, the guess request does not. Unlike initListView it does
	 * not reset the flags, so sections already valid stay visible.
	 */
	private void refreshData() {
		String get_home_unified_entrance_url = getHomeUnifiedEntranceUrl();
		String guess_favorite_coupon_in_home_url = guessFavoriteCouponInHomeUrl();

		DdUtil.getBin(mthis, 0, get_home_unified_entrance_url,
				DdUtil.LoadingType.PAGELOADING, new OnGetBinListener() {
					@Override
					public void onGet(int percent) {
					}

					@Override
					public void onGetFinish(
							CommonProtoBufResult.rs bin, byte[] bt) {
						homeUnifiedEntranceBin = bin;
						isHomeUnifiedReady = true;

						CommonProtoBufResult.Map infoMap = bin.getInfoMap();
						List<CommonProtoBufResult.Map> listData = new ArrayList<CommonProtoBufResult.Map>();
						listData = bin.getResultListList();

						// Here the flag and a non-empty list are both required before the bytes
						// are cached.
						if (!(infoMap.get("flag"))
								.equals("1")
								|| listData == null || listData.size() <= 0) {

							viewPagerValid |= false;
							businessFirstValid |= false;
							businessSecondValid |= false;
							businessThirdValid |= false;
							businessForthValid |= false;
						} else {
							try {
								DBService.getinstance(mthis).saveBinCache(
										"ddhomegetbin",
										get_home_unified_entrance_url, bt,
										DBService.day30 * 1000.0F);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						layoutAllViews(true);
					}

					@Override
					public void onGetBinError(String msg) {
						isHomeUnifiedReady = true;
						viewPagerValid |= false;
						businessFirstValid |= false;
						businessSecondValid |= false;
						businessThirdValid |= false;
						businessForthValid |= false;
						layoutAllViews(true);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshData();
					}
				});

		// Each refresh installs a new item-click listener; it looks up the row by id within
		// listDataMap's bounds, so the header, whose id is −1, and out-of-range ids are ignored.
		mHomelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {

				if (id != -1 && listDataMap != null && id >= 0
						&& id < listDataMap.size()) {
					CommonProtoBufResult.Map map = listDataMap.get((int) id);

				}
			}
		});

		DdUtil.getBin(mthis, 0, guess_favorite_coupon_in_home_url,
				DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
					@Override
					public void onGet(int percent) {
					}

					@Override
					public void onGetFinish(
							CommonProtoBufResult.rs bin, byte[] bt) {
						CommonProtoBufResult.Map infoMap = bin.getInfoMap();
						List<CommonProtoBufResult.Map> listData = bin
								.getResultListList();

						// Only a valid non-empty result replaces guessFavoriteBin and marks the
						// feed ready; any other result leaves isGuessFavoriteReady as it was
						// before this request.
						if ((infoMap.get("flag"))
								.equals("1")
								&& listData != null && listData.size() > 0) {
							guessFavoriteBin = bin;
							isGuessFavoriteReady = true;

							mHomelistview.setVisibility(View.VISIBLE);
							hot_coupon_title_tv.setVisibility(View.VISIBLE);
							guess_coupon_title_view.setVisibility(View.VISIBLE);
							try {
								DBService.getinstance(mthis).saveBinCache(
										"ddhomegetbin",
										guess_favorite_coupon_in_home_url, bt,
										DBService.day30 * 1000.0F);
							} catch (Exception e) {
								e.printStackTrace();
							}

							hotListValid |= true;
						} else {
							hotListValid |= false;
						}

						layoutAllViews(true);
					}

					@Override
					public void onGetBinError(String msg) {
						isGuessFavoriteReady = true;
						hotListValid |= false;

						layoutAllViews(true);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshData();
					}
				});

		// Hides the error_net view once both requests are issued.
		aq.id(R.id.error_net).gone();
	}

	/**
	 * 把ListView里面的数据显示完整
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter the list keeps its current height.
		if (listAdapter == null) {
			return;
		}
		// Sums each item's measured height plus the dividers between items: 3 items of 100 px with
		// a 2 px divider give 300 + 2 * 2 = 304 px. With no items the divider term is negative, so
		// a 2 px divider yields −2.
		int totalHeight = 0;
		View listItem = null;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			listItem = listAdapter.getView(i, listItem, listView);
			// Only the first item gets layout params; each later call passes the previous view
			// back as convertView, so an adapter that recycles measures the same view every time.
			if (i == 0) {
				listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// 计算子项View 的宽高
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			// 计算所有子项的高度和
			totalHeight += listItem.getMeasuredHeight();
		}
		// listView.getDividerHeight()获取子项间分隔符的高度
		// params.height设置ListView完全显示需要的高度

		totalHeight += (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
		listView.requestLayout();

	}

	/**
	 * Builds one row per portal entry from DateConfigure.getIndexKindx into list_main_id, only
	 * while that layout is empty, so repeated calls do not duplicate rows. Each handled row type
	 * plays butanimation on click and opens the screen its type names, with portal statistics from
	 * addportaltj.
	 */
	void addViewMain() {
		final ArrayList<HashMap<String, String>> viewM = DateConfigure
				.getIndexKindx(mthis, DdUtil.getCurrentCityId(mthis));
		ll1 = (LinearLayout) findViewById(R.id.list_main_id);
		if (ll1.getChildCount() == 0) {
			for (int i = 0; i < viewM.size(); i++) {
				final HashMap<String, String> vM = viewM.get(i);
				View addV = layoutInflater.inflate(R.layout.list_main_item,
						null);
				// The tag holds the row index, which the click handlers parse back; types "3" and
				// "4" replace it below with comma-joined data.
				addV.setTag(i);
				RelativeLayout layout = (RelativeLayout) addV
						.findViewById(R.id.change_view);

				ImageView home_bottom_devider_image = (ImageView) addV
						.findViewById(R.id.home_bottom_devider_image);

				// The last row hides its bottom divider.
				if (i == viewM.size() - 1) {
					home_bottom_devider_image.setVisibility(View.GONE);
				}

				TextView title = (TextView) addV.findViewById(R.id.title);
				title.setText(vM.get("title"));
				final String type = vM.get("type");
				TextView content = (TextView) addV.findViewById(R.id.lnl_c);

				content.setText(vM.get("recommend_title"));
				// Every entry must carry a type, since a null type throws on equals.
				if (type.equals("10")) {
					addV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
						}
					});

				} else if (type.equals("11")) { // 推荐跳转
					addV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							arg0.startAnimation(butanimation);
							Intent printing_intent = new Intent(mthis,
									PrinterestAct.class);
							printing_intent.putExtra("title", vM.get("title"));

							tjmap.clear();
							tjmap.put("recommend", "1");
							tjmap.put("recommendindex", "0");
							tjmap.put("recommendid",
									printing_intent.getStringExtra("id"));
							printing_intent.putExtras(TaldaRio.getBundle("tjmap",
									tjmap));

							startActivity(printing_intent);

						}
					});
				} else if (type.equals("6")) {
					addV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							arg0.startAnimation(butanimation);
							Intent it = new Intent(mthis, AlbumActivity.class);
							addportaltj(it, arg0.getTag().toString(), type);
							it.putExtra(
									"title",
									viewM.get(
											Integer.parseInt(arg0.getTag()
													.toString())).get("title"));
							startActivity(it);
						}
					});
				} else if (type.equals("7")) {
					addV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							arg0.startAnimation(butanimation);
							CommonProtoBufResult.rs rs1 = DateConfigure.getDefaultJson(
									DdUtil.getCurrentCityId(mthis), mthis);
							Intent it = new Intent(mthis, DiscntInfoList.class);
							it.putExtra("needSearchBtn", false);
							it.putExtra("titleStr", viewM.get(
									Integer.parseInt(arg0.getTag().toString()))
									.get("title"));
							it.putExtra("tit", viewM.get(
									Integer.parseInt(arg0.getTag().toString()))
									.get("title"));
							it.putExtra("listtype", 123124);
							it.putExtra("coupon_type", "&coupon_type=2");
							it.putExtra("fromtype", "index");
							it.putExtra("itype", "hotBuy");
							it.putExtra("title", viewM.get(
									Integer.parseInt(arg0.getTag().toString()))
									.get("title"));
							// filter is true only when the default config's info map has
							// isvoucherscreening exactly "true".
							it.putExtra(
									"filter",
									"true".equals(rs1.getInfoMap().get(
											"isvoucherscreening")));
							it.putExtra(
									"url",
									DdUtil.getUrl(mthis,
											R.string.search_by_category)
											+ "?pagesize=10"
											+ "&g_mapid="
											+ DdUtil.getCurrentCityId(mthis)
											+ "&coupon_type=2"
											+ "&need_match_category=1");

							addportaltj(it, arg0.getTag().toString(), type);
							startActivity(it);

						}
					});
				} else if (type.equals("8")) {
					addV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							arg0.startAnimation(butanimation);

							CommonProtoBufResult.rs rs1 = DateConfigure.getDefaultJson(
									DdUtil.getCurrentCityId(mthis), mthis);
							String tit = viewM
									.get(Integer.parseInt(arg0.getTag()
											.toString())).get("title");
							Intent it = new Intent(mthis, DiscntInfoList.class);
							it.putExtra("needSearchBtn", false);
							it.putExtra("listtype", 123124);
							it.putExtra("coupon_type", "&coupon_type=4");
							it.putExtra("titleStr", tit);
							it.putExtra("tit", tit);
							it.putExtra("title", tit);
							it.putExtra("itype", "phoneorder");
							it.putExtra("fromtype", "index");
							// filter is true only when the default config's info map has
							// iscoursescreening exactly "true".
							it.putExtra(
									"filter",
									"true".equals(rs1.getInfoMap().get(
											"iscoursescreening")));
							it.putExtra(
									"url",
									DdUtil.getUrl(mthis,
											R.string.search_by_category)
											+ "?pagesize=10"
											+ "&g_mapid="
											+ DdUtil.getCurrentCityId(mthis)
											+ "&coupon_type=4"
											+ "&need_match_category=1");
							addportaltj(it, arg0.getTag().toString(), type);
							startActivity(it);
						}
					});

				} else if (type.equals("9")) {
					addV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							arg0.startAnimation(butanimation);
							Intent it = new Intent(mthis, HotActiveActivity.class);
							it.putExtra(
									"title",
									viewM.get(
											Integer.parseInt(arg0.getTag()
													.toString())).get("title"));
							addportaltj(it, arg0.getTag().toString(), type);
							startActivity(it);
						}
					});
				} else if (type.equals("3")) {
					// The tag becomes "url,index"; the URL must contain no comma, since the
					// handler takes part 0 as the URL and part 1 as the statistics index.
					addV.setTag(vM.get("url") + "," + i);
					addV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							arg0.startAnimation(butanimation);
							String tag[] = arg0.getTag().toString().split(",");
							Intent it = new Intent(mthis, WebViewActivity.class);
							it.putExtra("url", tag[0]);
							addportaltj(it, tag[1], type);
							startActivity(it);
						}
					});
				} else if (type.equals("4")) {
					// The tag is "condition,title,index": part 0 serves as the title and the query
					// string, part 1 as titleStr and part 2 as the statistics index, so none of
					// them may contain a comma.
					addV.setTag(vM.get("search_condition") + ","
							+ vM.get("title") + "," + i);
					addV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							arg0.startAnimation(butanimation);
							DateConfigure.getDefaultJson(
									DdUtil.getCurrentCityId(mthis), mthis);
							String tag[] = arg0.getTag().toString().split(",");
							String tit = tag[0];
							Intent it = new Intent(mthis, DiscntInfoList.class);
							it.putExtra("needSearchBtn", false);
							it.putExtra("listtype", 123125);
							it.putExtra("titleStr", tag[1]);
							it.putExtra("tit", tit);
							it.putExtra("title", tit);
							it.putExtra("fromtype", "index");
							it.putExtra("itype", "selfdefine");
							it.putExtra("filter", true);
							it.putExtra(
									"url",
									DdUtil.getUrl(mthis,
											R.string.search_by_keyname) + "?"
											+ tag[0] + "&need_match_category=1");
							addportaltj(it, tag[2], type);
							startActivity(it);
						}
					});
				}
				ll1.addView(addV);
			}
		}
	}

	/**
	 * Replaces tjmap's contents with portal, portalindex and portalid, then attaches the map to
	 * the intent; any entries put before the call are removed.
	 */
	private void addportaltj(Intent it, String index, String portalid) {
		tjmap.clear();
		tjmap.put("portal", "1");
		tjmap.put("portalindex", index);
		tjmap.put("portalid", portalid);
		it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Fills both shortcut rows from the home-top configuration for the current city; a row with
	 * fewer than four entries is hidden.
	 */
	void cricle() {

		ArrayList<HashMap<String, String>> hs = DateConfigure
				.getHomeTop(mthis, DdUtil.getCurrentCityId(mthis));
		initFirstLineCircle(hs);
		initSecondLineCircle(hs);
	}

	/**
	 * Splits the getExtTwoRsListFromBin list into rows of four and the getExtThrRsListFromBin list
	 * into rows of two: entries 0–3 fill row one and 4–7 row two, while entries 0–1 of the second
	 * list fill row three and 2–3 row four. With 6 entries in the first list only row one shows;
	 * with 3 in the second only row three shows. Each filled row ORs its validity flag true.
	 */
	private void initFirstUnifiedEntranceView(
			CommonProtoBufResult.rs homeUnifiedEntranceBin) {
		ArrayList<HashMap<String, String>> hs = DdUtil
				.getExtTwoRsListFromBin(homeUnifiedEntranceBin);
		if (hs.size() >= 4) {
			ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
			tmp.add(hs.get(0));
			tmp.add(hs.get(1));
			tmp.add(hs.get(2));
			tmp.add(hs.get(3));
			initFirstLineCircle(tmp);

			mListHeaderView.findViewById(R.id.quan_li).setVisibility(
					View.VISIBLE);
			aq.id(R.id.first_tips_divider_image).visible();

			businessFirstValid |= true;
		} else {
			mListHeaderView.findViewById(R.id.quan_li)
					.setVisibility(View.GONE);
			aq.id(R.id.first_tips_divider_image).gone();

			businessFirstValid |= false;
		}
		if (hs.size() >= 8) {
			ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
			tmp.add(hs.get(4));
			tmp.add(hs.get(5));
			tmp.add(hs.get(6));
			tmp.add(hs.get(7));
			initSecondLineCircle(tmp);
			mListHeaderView.findViewById(R.id.second_quan_li).setVisibility(
					View.VISIBLE);
			aq.id(R.id.second_tips_divider_image).visible();

			businessSecondValid |= true;
		} else {
			mListHeaderView.findViewById(R.id.second_quan_li).setVisibility(
					View.GONE);
			aq.id(R.id.second_tips_divider_image).gone();

			businessSecondValid |= false;
		}

		// The first list is cleared before hs is rebound to the second list.
		hs.clear();
		hs = DdUtil.getExtThrRsListFromBin(
				homeUnifiedEntranceBin);

		// A single entry is not enough for a row, so one entry hides hot_coupon_li just as none
		// does.
		if (hs == null || hs.size() <= 1) {
			aq.id(R.id.hot_coupon_li).gone();

			businessThirdValid |= false;
			businessForthValid |= false;
		} else {
			if (hs.size() >= 2) {
				aq.id(R.id.hot_coupon_li).visible();

				ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
				tmp.add(hs.get(0));
				tmp.add(hs.get(1));
				initThirdLineCircle(tmp);
				businessThirdValid |= true;
			}
		}

		// The fourth row is checked on its own and also shows hot_coupon_li.
		if (hs.size() >= 4) {
			aq.id(R.id.hot_coupon_li).visible();
			ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
			tmp.add(hs.get(2));
			tmp.add(hs.get(3));
			initForthLineCricle(tmp);

			businessForthValid |= true;
		}

	}

	/**
	 * Binds the third row's two cells to entries 0 and 1 and shows the row only when exactly two
	 * entries are given; clicks pass isNavigation false, so they are counted as homehotcoupon.
	 */
	private void initThirdLineCircle(final ArrayList<HashMap<String, String>> hs) {
		third_tips_main_title_tv = (TextView) mListHeaderView
				.findViewById(R.id.third_tips_main_title_tv);
		third_tips_sub_title_tv = (TextView) mListHeaderView
				.findViewById(R.id.third_tips_sub_title_tv);

		third_tips_main_title_2_tv = (TextView) mListHeaderView
				.findViewById(R.id.third_tips_main_title_2_tv);
		third_tips_sub_title_2_tv = (TextView) mListHeaderView
				.findViewById(R.id.third_tips_sub_title_2_tv);

		third_first_tips_ll = mListHeaderView
				.findViewById(R.id.third_first_tips_ll);
		third_second_tips_ll = mListHeaderView
				.findViewById(R.id.third_second_tips_ll);

		third_first_tips_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listeners are bound before the size check and read hs only at click time.
				homeTopCricleClickListener(hs.get(0), view, false);
			}
		});
		third_second_tips_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				homeTopCricleClickListener(hs.get(1), view, false);
			}
		});

		if (hs != null && hs.size() == 2) {
			third_quan_li.setVisibility(View.VISIBLE);
			for (int i = 0; i < 2; i++) {
				HashMap<String, String> map = hs.get(i);

				if (i == 0) {
					third_tips_main_title_tv.setText(map
							.get("title"));
					third_tips_sub_title_tv.setText(map
							.get("recommend_title"));
				} else {
					third_tips_main_title_2_tv.setText(map
							.get("title"));
					third_tips_sub_title_2_tv.setText(map
							.get("recommend_title"));
				}

			}
		} else {
			third_quan_li.setVisibility(View.GONE);
		}

	}

	/**
	 * Same as initThirdLineCircle for the fourth row's cells, also counted as homehotcoupon.
	 */
	private void initForthLineCricle(final ArrayList<HashMap<String, String>> hs) {

		forth_tips_main_title_tv = (TextView) mListHeaderView
				.findViewById(R.id.forth_tips_main_title_tv);
		forth_tips_sub_title_tv = (TextView) mListHeaderView
				.findViewById(R.id.forth_tips_sub_title_tv);

		forth_tips_main_title_2_tv = (TextView) mListHeaderView
				.findViewById(R.id.forth_tips_main_title_2_tv);
		forth_tips_sub_title_2_tv = (TextView) mListHeaderView
				.findViewById(R.id.forth_tips_sub_title_2_tv);

		forth_first_tips_ll = mListHeaderView
				.findViewById(R.id.forth_first_tips_ll);
		forth_second_tips_ll = mListHeaderView
				.findViewById(R.id.forth_second_tips_ll);

		forth_first_tips_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				homeTopCricleClickListener(hs.get(0), view, false);
			}
		});

		forth_second_tips_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				homeTopCricleClickListener(hs.get(1), view, false);
			}
		});

		if (hs != null && hs.size() == 2) {
			forth_quan_li.setVisibility(View.VISIBLE);
			for (int i = 0; i < 2; i++) {
				HashMap<String, String> map = hs.get(i);

				if (i == 0) {
					forth_tips_main_title_tv.setText(map
							.get("title"));
					forth_tips_sub_title_tv.setText(map
							.get("recommend_title"));
				} else {
					forth_tips_main_title_2_tv.setText(map
							.get("title"));
					forth_tips_sub_title_2_tv.setText(map
							.get("recommend_title"));
				}

			}
		} else {
			forth_quan_li.setVisibility(View.GONE);
		}

	}

	/**
	 * Replaces listDataMap with the feed's rows and hands the same list to the list adapter.
	 */
	private void initGuessFavoriteCoupon(
			CommonProtoBufResult.rs guessFavoriteCouponInHomeBin) {
		listDataMap = guessFavoriteCouponInHomeBin.getResultListList();
		mHomeListAdapter.setListDataMap(listDataMap);
	}

	/**
	 * Fills the first shortcut row's four cells by position with each entry's title and
	 * showcase_pic image, and binds each cell's click to its entry with isNavigation true; fewer
	 * than four entries hide the row instead.
	 */
	private void initFirstLineCircle(
			final ArrayList<HashMap<String, String>> hs) {
		if (hs.size() >= 4) {

			// ic numbers the cells 1 to 4; entries after the fourth reach no case and are not
			// shown.
			int ic = 1;
			for (HashMap<String, String> h : hs) {
				String img = h.get("showcase_pic");
				String name = h.get("title");
				String s = h.get("type");

				switch (ic) {
				case 1:
					((TextView) mListHeaderView.findViewById(R.id.cricle_1))
							.setText(name);
					aq.id(mListHeaderView.findViewById(R.id.cricle_quan_1))
							.imageaq(img, R.drawable.home_default_phone_ic,
									new BitmapAjaxCallback() {
										@Override
										protected void callback(String url,
												ImageView iv, Bitmap bm,
												AjaxStatus status) {
											// Clears the background before the loaded bitmap is
											// applied, once the image request completes.
											iv.setBackgroundDrawable(null);
											super.callback(url, iv, bm, status);
										}
									});

					break;
				case 2:
					((TextView) mListHeaderView.findViewById(R.id.cricle_2))
							.setText(name);

					aq.id(mListHeaderView.findViewById(R.id.cricle_2_quan))
							.imageaq(img, R.drawable.home_default_phone_ic,
									new BitmapAjaxCallback() {
										@Override
										protected void callback(String url,
												ImageView iv, Bitmap bm,
												AjaxStatus status) {
											iv.setBackgroundDrawable(null);
											super.callback(url, iv, bm, status);
										}
									});
					break;
				case 3:
					((TextView) mListHeaderView.findViewById(R.id.cricle_3))
							.setText(name);
					aq.id(mListHeaderView.findViewById(R.id.cricle_3_quan))
							.imageaq(img, R.drawable.home_default_phone_ic,
									new BitmapAjaxCallback() {
										@Override
										protected void callback(String url,
												ImageView iv, Bitmap bm,
												AjaxStatus status) {
											iv.setBackgroundDrawable(null);
											super.callback(url, iv, bm, status);
										}
									});
					break;
				case 4:
					((TextView) mListHeaderView.findViewById(R.id.cricle_4))
							.setText(name);
					aq.id(mListHeaderView.findViewById(R.id.cricle_4_quan))
							.imageaq(img, R.drawable.home_default_phone_ic,
									new BitmapAjaxCallback() {
										@Override
										protected void callback(String url,
												ImageView iv, Bitmap bm,
												AjaxStatus status) {
											iv.setBackgroundDrawable(null);
											super.callback(url, iv, bm, status);
										}
									});
				}
				ic++;
			}

			first_tips_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					homeTopCricleClickListener(hs.get(0), view, true);
				}
			});
			second_tips_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					homeTopCricleClickListener(hs.get(1), view, true);
				}
			});
			third_tips_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					homeTopCricleClickListener(hs.get(2), view, true);
				}
			});
			fouth_tips_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					homeTopCricleClickListener(hs.get(3), view, true);
				}
			});
		} else {
			mListHeaderView.findViewById(R.id.quan_li).setVisibility(View.GONE);
		}

	}

	/**
	 * Same as initFirstLineCircle for the second row's cells and views.
	 */
	private void initSecondLineCircle(
			final ArrayList<HashMap<String, String>> hs) {
		if (hs.size() >= 4) {

			int ic = 1;
			for (HashMap<String, String> h : hs) {
				String img = h.get("showcase_pic");
				String name = h.get("title");
				String s = h.get("type");

				switch (ic) {
				case 1:
					((TextView) mListHeaderView
							.findViewById(R.id.second_cricle_1))
							.setText(name);
					aq.id(mListHeaderView.findViewById(R.id.second_cricle_quan_1))
							.imageaq(img, R.drawable.home_default_phone_ic,
									new BitmapAjaxCallback() {
										@Override
										protected void callback(String url,
												ImageView iv, Bitmap bm,
												AjaxStatus status) {
											iv.setBackgroundDrawable(null);
											super.callback(url, iv, bm, status);
										}
									});
					break;
				case 2:
					((TextView) mListHeaderView
							.findViewById(R.id.second_cricle_2))
							.setText(name);

					aq.id(mListHeaderView.findViewById(R.id.second_cricle_2_quan)).imageaq(
							img, R.drawable.home_default_phone_ic,
							new BitmapAjaxCallback() {
												@Override
												protected void callback(
														String url,
														ImageView iv,
														Bitmap bm,
														AjaxStatus status) {
													iv.setBackgroundDrawable(null);
													super.callback(url, iv,
															bm, status);
												}
											});
					break;
				case 3:
					((TextView) mListHeaderView
							.findViewById(R.id.second_cricle_3))
							.setText(name);
					aq.id(mListHeaderView.findViewById(R.id.second_cricle_3_quan)).imageaq(
							img, R.drawable.home_default_phone_ic,
							new BitmapAjaxCallback() {
												@Override
												protected void callback(
														String url,
														ImageView iv,
														Bitmap bm,
														AjaxStatus status) {
													iv.setBackgroundDrawable(null);
													super.callback(url, iv,
															bm, status);
												}
											});
					break;
				case 4:
					((TextView) mListHeaderView
							.findViewById(R.id.second_cricle_4))
							.setText(name);
					aq.id(mListHeaderView.findViewById(R.id.second_cricle_4_quan))
							.imageaq(img, R.drawable.home_default_phone_ic,
									new BitmapAjaxCallback() {
										@Override
										protected void callback(String url,
												ImageView iv, Bitmap bm,
												AjaxStatus status) {
											iv.setBackgroundDrawable(null);
											super.callback(url, iv, bm, status);
										}
									});
				}
				ic++;
			}

			second_first_tips_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					homeTopCricleClickListener(hs.get(0), view, true);
				}
			});
			second_second_tips_ll
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							homeTopCricleClickListener(hs.get(1), view, true);
						}
					});
			second_third_tips_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					homeTopCricleClickListener(hs.get(2), view, true);
				}
			});
			second_fouth_tips_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					homeTopCricleClickListener(hs.get(3), view, true);
				}
			});
		} else {
			mListHeaderView.findViewById(R.id.second_quan_li).setVisibility(
					View.GONE);
		}

	}

	private interface ClickAnimCallback {
		void clickAnimCallback();
	}

	/**
	 * Runs a shortcut click after butanimation finishes on the tapped view, gated by the static
	 * canClick. Each call installs a fresh listener on the shared butanimation, replacing the
	 * previous one; when the animation ends it records the source in tjmap, hands the entry to
	 * DdUtil.dealAllSwitchEvent and reopens the gate after 1000 ms.
	 */
	private void homeTopCricleClickListener(final HashMap<String, String> data,
			View view, final boolean isNavigation) {
		if (canClick) {
			butanimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					canClick = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						// 判断是否需要填入条件
						boolean needNavigation = false;

						String had_search_input = data
								.get("had_search_input");

						// had_search_input "1" asks the target screen for search conditions; any
						// other value, or none, does not.
						if ("1".equals(had_search_input)) {
							needNavigation = true;
						}

						tjmap.clear();

						// isNavigation is true for the first two rows and false for the third and
						// fourth.
						if (isNavigation) {
							tjmap.put("homenavigate", "1");
						} else {
							tjmap.put("homehotcoupon", "1");
						}

						DdUtil.dealAllSwitchEvent(mthis, data, tjmap,
								needNavigation);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// The gate reopens even when the switch throws, since this follows the catch.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							canClick = true;
						}
					}, 1000);
				}
			});
			view.startAnimation(butanimation);
		}
	}

	/**
	 * Switches to the located city: shows a progress dialog, updates DateConfigure, the stored
	 * city id and name and DdUtil.currentCityId, sets result 1001, then restarts MainActivity with
	 * a cityname extra and finishes this one.
	 */
	void startActivityCity() {

		pd = new ProgressDialog(mthis);
		pd.setMessage("正在切换城市,请稍候");
		pd.show();
		final String _id = DdUtil.getLocationCityId(mthis);
		final String _name = DdUtil.getLocationCityName(mthis);
		DateConfigure.changeCity(mthis, _id);
		SharedPreferences preferences = DdUtil.getPreferences(mthis);
		SharedPreferences.Editor editor = preferences.edit();

		// The located city id must be numeric; parseInt throws otherwise, before the preferences
		// are committed.
		editor.putInt("currentcityid", Integer.parseInt(_id));
		editor.putString("isfirstlogin", "1");
		editor.putString("currentcityname", _name);

		editor.commit();

		DdUtil.currentCityId = _id;
		setResult(1001);

		// The worker thread only posts back to the UI thread, so the restart runs after this
		// method returns and the dialog has been shown.
		new Thread() {
			public void run() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Intent intent = new Intent(mthis, MainActivity.class);
						// The cityname extra makes the new instance skip the DefaultlogoActivity
						// launch in onCreate.
						intent.putExtra("cityname", _name);
						startActivity(intent);
						finish();
					}

				});
				super.run();
			}
		}.start();
	}

	/**
	 * Back without key repeat first closes the help image when it is showing, otherwise calls
	 * DdUtil.exitApp; every key returns false, reporting the event as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (isTipShow && main_help_img != null) {
				main_help_img.setVisibility(View.GONE);
				isTipShow = false;
			} else {
				DdUtil.exitApp(mthis);
			}

		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void getCallBackImage() {
		getCallBackImage(null, null);

	}

	/**
	 * Marks the activity visible, updates badges from preferences, records new_bee_flag, restarts
	 * the banner auto-advance and sets DDService.isfromlogo. If DDService.refreshMain is set, it
	 * clears it and restarts MainActivity for the current city with mFirst false, finishing this
	 * instance.
	 */
	@Override
	protected void onResume() {
		DDApplication.setMainActivityVisible(true);

		String new_bee_flag = DdUtil.getPreferStr(mthis, "new_bee_flag");
		String publishCoupouGuideAct = DdUtil.getPreferStr(mthis,
				"publishCoupouGuideAct");

		if (!TextUtils.isEmpty(publishCoupouGuideAct)) {
			aq.id(R.id.home_new_tag_image).gone();
		} else {
			aq.id(R.id.home_new_tag_image).gone();
		}

		String newSettingFlag = DdUtil.getPreferStr(mthis, "newSettingFlag");
		new_function_tip_view = findViewById(R.id.new_function_tip_view);

		// newSettingFlag is written by showupdate; any non-empty value shows the settings badge.
		if (TextUtils.isEmpty(newSettingFlag)) {
			aq.id(R.id.setting_new_image).gone();
		} else {
			aq.id(R.id.setting_new_image).visible();
		}

		if (!TextUtils.isEmpty(new_bee_flag)) {
			new_function_tip_view.setVisibility(View.GONE);
		} else {
			new_function_tip_view.setVisibility(View.GONE);
			close_new_bee_imageview = (ImageView) findViewById(R.id.close_new_bee_imageview);
			close_new_bee_imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new_function_tip_view.setVisibility(View.GONE);
				}
			});
		}
		// Written on every resume, so new_bee_flag is non-empty from the second resume on.
		DdUtil.setPreferStr(mthis, "new_bee_flag", "1");

		// Removing first keeps a single pending advance however often onResume runs.
		recommendHandler.removeCallbacks(recommendRunable);
		recommendHandler.postDelayed(recommendRunable, 5000);

		DdUtil.displayWidth(mthis);

		// Later MainActivity instances created in this process then skip the DefaultlogoActivity
		// launch in onCreate.
		DDService.isfromlogo = true;

		DDService.getCouponNumber(mthis);
		intiMenu(1);
		if (DDService.refreshMain) {// 刷新首页代码
			DDService.refreshMain = false;
			Intent it = new Intent(mthis, MainActivity.class);
			it.putExtra("cityname", DdUtil.getCurrentCityName(mthis));
			it.putExtra("mFirst", false);
			startActivity(it);
			finish();
		}
		super.onResume();
	}

	/**
	 * Builds a paged index URL: 20 items from startindex toPage for the current city, plus the
	 * stored deleted and added coupon ids. Each stored list has its first character dropped, so
	 * ",12,34" becomes "12,34"; an empty value is sent empty.
	 */
	private String getUrl() {
		String root = DdUtil.getUrl(mthis, R.string.discnt_index);
		StringBuffer url = new StringBuffer();
		url.append(root);
		url.append("?g_mapid=").append(DdUtil.getCurrentCityId(mthis));
		url.append("&startindex=").append(toPage);
		url.append("&pagesize=20");
		String delCouponid = DdUtil.readPreferences(mthis, "delcouponid");
		if (delCouponid.length() > 0) {
			delCouponid = delCouponid.substring(1);
		}
		String addCouponid = DdUtil.readPreferences(mthis, "addcouponid");
		if (addCouponid.length() > 0) {
			addCouponid = addCouponid.substring(1);
		}

		url.append("&delcoupons=").append(delCouponid).append("&addcoupons=")
				.append(addCouponid);
		return url.toString();
	}

	/**
	 * Opens the target for the FocusBean at a position; negative positions are ignored. imgdata
	 * "2,88" opens DiscntDetail with id 88, and an unknown or non-numeric type keeps the hot
	 * DiscntInfoList intent built first. imgdata "list", or position 0 while DdUtil.isdel is set,
	 * opens the hot list by type 1 or 2 instead.
	 */
	private void itemOnClicked(final int poisiton) {
		if (poisiton >= 0) {

			HashMap<String, String> tjmap = new HashMap<String, String>();
			int tongji = poisiton;
			tjmap.put("fromhomeindex", String.valueOf(tongji));

			FocusBean fb = focueBeanList.get(poisiton);
			if (fb != null && fb.imgdata != null) {
				if (!fb.imgdata.equals("list")
						&& !(DdUtil.isdel && poisiton == 0)) {
					String imgdata = fb.imgdata;
					String dot = null;
					try {
						int index = imgdata.indexOf("word=");
						dot = imgdata.substring(index + 5);
						if (dot != null) {
							dot = imgdata.substring(index + 5);
						}
					} catch (Exception e) {
					}

					if (fb.recommend_flag != null
							&& "1".equals(fb.recommend_flag)) {
						tjmap.put("fromhomeflowrecommend", "1");
					}
					// Full-width commas become ASCII commas first, so "2，88" also splits into "2"
					// and "88"; imgdata must contain a comma, or reading part 1 throws.
					imgdata = imgdata.replaceAll("，", ",");

					String type = imgdata.split(",")[0].toString();
					String idorurl = imgdata.split(",")[1].toString();

					Intent it = new Intent(mthis, DiscntInfoList.class);
					it.putExtra("privilegeType", "hot");
					it.putExtra("tit", "热门");

					// A type that fails to parse stays 0 and falls to default, keeping the
					// hot-list intent.
					int typei = 0;
					try {
						typei = Integer.parseInt(type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					switch (typei) {
					case 1:
						it = new Intent(mthis, DetailAct.class);
						tjmap.put("from", "1");
						it.putExtra("id", idorurl);

						break;
					case 2:
						it = new Intent(mthis, DiscntDetail.class);
						tjmap.put("from", "2");
						it.putExtra("id", idorurl);
						break;
					case 3:
						it = new Intent(mthis, WebViewActivity.class);
						tjmap.put("from", "3");
						if (fb.title != null) {
							it.putExtra("tit", fb.title);
							it.putExtra("shareContent", fb.title);
						} else {
							it.putExtra("shareContent", "示例应用");
						}

						it.putExtra("url", idorurl);
						String isSharing = fb.isSharing;
						if (isSharing != null && "1".equals(isSharing)) {
							it.putExtra("needShare", true);
						}
						break;
					case 4:
						it = new Intent(mthis, DiscntInfoList.class);
						tjmap.put("from", "4");
						it.putExtra("needSearchBtn", false);

						it.putExtra(
								"url",
								DdUtil.getUrl(mthis, R.string.search_by_keyname)
										+ "?" + idorurl
										+ "&need_match_category=1");

						if (fb.title != null) {
							it.putExtra("tit", fb.title);
						} else {
							it.putExtra("tit", "热门");
						}

						break;
					case 5:
						it = new Intent(mthis, AlbumActivityOld.class);
						tjmap.put("from", "5");
						it.putExtra("topicId", idorurl);
						if (fb.title != null) {
							it.putExtra("title", fb.title);
						} else {
							it.putExtra("title", "专题");
						}
						it.putExtra("show_old_topic", true);
						break;
					default:
						break;
					}
					it.putExtra("fromtype", "index");
					it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
					mthis.startActivity(it);
				} else {
					// The delete marker is consumed here, so the next tap on position 0 follows
					// imgdata again.
					DdUtil.isdel = false;
					String imgdata;
					if (focueBeanList.size() <= 0) {
						imgdata = "d,2";
					} else {
						imgdata = fb.imgdata;
					}
					// Type "1" requests type=1 results and any other type requests type=2.
					if (imgdata.split(",")[0].toString().equals("1")) {
						Intent it = new Intent(mthis, DiscntInfoList.class);
						it.putExtra("privilegeType", "hot");
						it.putExtra("fromtype", "index");
						it.putExtra("tit", "热门");
						it.putExtra("url", DdUtil.getUrl(mthis,
								R.string.search_by_keyname)
								+ "?type=1" + "&g_mapid="
								+ DdUtil.getCurrentCityId(mthis)
								+ "&need_match_category=1");

						it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
						mthis.startActivity(it);
					} else {
						Intent it = new Intent(mthis, DiscntInfoList.class);
						it.putExtra("privilegeType", "hot");
						it.putExtra("tit", "热门");
						it.putExtra("fromtype", "index");
						it.putExtra("url", DdUtil.getUrl(mthis,
								R.string.search_by_keyname)
								+ "?type=2" + "&g_mapid="
								+ DdUtil.getCurrentCityId(mthis)+ "&need_match_category=1");
						it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
						mthis.startActivity(it);
					}
				}
			}
		}
	}

	/**
	 * Marks the activity hidden and cancels the pending banner advance so the pager does not
	 * scroll while the screen is away; onResume schedules it again.
	 */
	@Override
	protected void onPause() {

		DDApplication.setMainActivityVisible(false);
		recommendHandler.removeCallbacks(recommendRunable);

		super.onPause();
	}

}
