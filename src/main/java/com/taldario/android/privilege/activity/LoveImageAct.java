/*
 * Shows a two-column, pull-to-refresh grid of feed images fetched twenty at a time from a server
 * endpoint, and opens a different screen for each tapped image according to its imgdata field.
 * accessGridData loads the first page when the activity is created, pullDownRefresh reloads from
 * index zero, and pullUpRefresh appends the next page when the grid comes to rest at its bottom.
 * All three callbacks turn result maps into FocusBean objects in the shared focueBeanList, which
 * backs GridAdapter. They also set the shared hasNext flag, which later decides whether scrolling
 * to the bottom may request another page. The toPage start index is built into every request URL
 * by getUrl and must be set before getUrl is called.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.ImageOptions;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntDetail;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.search.SearchActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.widget.PullToRefreshBase;
import com.taldario.framework.widget.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LoveImageAct extends BaseActivity {

	/**
	 * Set to true only when the first load fails, and to false when it succeeds; refreshes and
	 * page loads do not touch it.
	 */
	boolean isneterror;

	/**
	 * Kept static and filled from the display metrics in onCreate; onWindowFocusChanged uses it to
	 * size the grid cells.
	 */
	private static int screen_width = 0;
	private static float density;

	private GridAdapter gridAdapter;
	/**
	 * Backing list for GridAdapter; it is created in initPullToRefreshGridView, cleared by a full
	 * load or refresh, and appended to by page loads, so positions in the grid are indexes into
	 * it.
	 */
	private ArrayList<FocusBean> focueBeanList;
	private static final int OFFSET = 2;
	double abs_height;
	/**
	 * Copied from the hasNextPage entry of the last response; scrolling to the bottom only
	 * requests another page while it is true.
	 */
	boolean hasNext = false;
	/**
	 * Start index sent as startindex: 0 for the first page, then raised by 20 for each later page,
	 * e.g. 0, 20, 40.
	 */
	int toPage;

	/**
	 * Result maps of the most recent response only; the accumulated rows live in focueBeanList.
	 */
	private List<CommonProtoBufResult.Map> dataMaps;
	private PullToRefreshGridView pull_refresh_gridview;
	DisplayImageOptions options;
	LinearLayout pagefooter;
	TextView pagefooter_tv;
	ProgressBar pagefooter_pb;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private HashMap<String, String> tjmap = new HashMap<String, String>();
	int focuscount = 0;

	private class FocusBean {
		String img;
		String title;
		String imgdata;
		String cdate;
		String csid;
		String csorder;
		String isSharing;// 1显示分享按钮, 其它为不显示
		String recommend_flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.love_iamge_layout);
		super.onCreate(savedInstanceState);

		needAnim = true;

		// Every image uses the same drawable while loading, for an empty URI and on failure, and
		// is cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pbl_big_log)
				.showImageForEmptyUri(R.drawable.pbl_big_log)
				.showImageOnFail(R.drawable.pbl_big_log).cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ALPHA_8)
				.build();

		// The width and density read here feed the cell size worked out in onWindowFocusChanged.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screen_width = metric.widthPixels;
		density = metric.density;
		int densityDpi = metric.densityDpi;

		// The grid, its adapter and focueBeanList must exist before accessGridData, whose callback
		// clears that list and notifies that adapter.
		initPullToRefreshGridView();
		accessGridData();
		aq.id(R.id.g_head_top_tv).text("爱看图");
		aq.id(R.id.g_head_top_shop_cart_btn).visible()
				.background(R.drawable.home_search_white_bg);

		// The header button opens the search screen; the tjmap bundle marks the search as started
		// from this screen.
		aq.id(R.id.g_head_top_shop_cart_btn).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						HashMap<String, String> tjmap = new HashMap<String, String>();
						tjmap.put("frompicsearch", "1");
						Intent it = new Intent(mthis, SearchActivity.class);
						it.putExtra("stype", "SEARCH_INDEX");
						it.putExtra("fromtype", "index");
						it.putExtras(TaldaRio.getBundle("tjmap", tjmap));// 埋点
						startActivity(it);

					}
				});
	}

	/**
	 * Resets the start index to 0 and uses the page-loading indicator, unlike pullDownRefresh,
	 * which shows none.
	 */
	private void accessGridData() {
		toPage = 0;
		String url = getUrl();

		DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING, DBService.hour1,
				new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {

						isneterror = false;

						// Clearing before filling makes a full load replace any rows already in
						// the grid instead of adding to them.
						focueBeanList.clear();
						// Any value other than the exact string "true" counts as no further page.
						if (bin.getInfoMap().get("hasNextPage").equals("true"))
							hasNext = true;
						else
							hasNext = false;

						dataMaps = bin.getResultListList();
						for (CommonProtoBufResult.Map data : dataMaps) {
							FocusBean fb = new FocusBean();
							fb.img = data.get("img");

							// The title is the text after "word=" in imgdata when present, e.g.
							// "4,key=x&word=shoes" gives "shoes"; otherwise the title field, and
							// if that is empty too, a fixed default title.
							String imgdata = data.get("imgdata");
							if (!TextUtils.isEmpty(imgdata)) {
								int index = imgdata.indexOf("word=");
								if (index != -1) {
									fb.title = imgdata.substring(index + 5);
								} else {
									String title = data.get("title");
									if (!TextUtils.isEmpty(title)) {
										fb.title = title;
									} else {
										fb.title = "丁丁优惠";
									}
								}

							} else {
								fb.title = "丁丁优惠";
							}

							fb.cdate = data.get("cdate");
							fb.csid = data.get("csid");
							fb.csorder = data.get("csorder");
							fb.imgdata = data.get("imgdata");
							fb.isSharing = data.get("isSharing");
							fb.recommend_flag = data.get("recommend_flag");
							focueBeanList.add(fb);
						}
						// Redraws the grid from the rebuilt list.
						gridAdapter.notifyDataSetChanged();
					}

					@Override
					public void onGetBinError(String msg) {
						isneterror = true;
					}

					@Override
					public void onGet(int percent) {
					}
				});

	}

	/**
	 * Guards against starting a second page load while one is in flight; set false when
	 * pullUpRefresh starts and back to true in either of its callbacks.
	 */
	private boolean loadingMoreComplete = true;

	private void initPullToRefreshGridView() {
		pagefooter = (LinearLayout) findViewById(R.id.pagefooter);
		gridAdapter = new GridAdapter();
		focueBeanList = new ArrayList<FocusBean>();

		pull_refresh_gridview = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// PauseOnScrollListener pauses image loading while the grid is dragged or flung, and
		// passes scroll events on to customScrollListener, which triggers page loads.
		pull_refresh_gridview.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true, customScrollListener));

		// Lets the user keep scrolling the grid while a pull-down refresh is in progress.
		pull_refresh_gridview.setScrollingWhileRefreshingEnabled(true);
		pull_refresh_gridview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						String label = "最后更新时间:"
								+ DdUtil.getDateTimeFormat(new Date());
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						pullDownRefresh();
					}
				});
		// Picks a target screen from the tapped item's imgdata and starts it with a tjmap bundle
		// that records the tapped position.
		pull_refresh_gridview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int poisiton, long arg3) {

						// A negative position has no matching row in focueBeanList, so the tap is
						// ignored.
						if (poisiton < 0)
							return;

						HashMap<String, String> tjmap = new HashMap<String, String>();
						int tongji = poisiton;
						tjmap.put("fromhomeindex", String.valueOf(tongji));// 埋点
						FocusBean fb = focueBeanList.get(poisiton);

						if (fb == null)
							return;
						if (fb.imgdata == null) {
							return;
						}
						// An imgdata of "list", or a tap on the first cell while DdUtil.isdel is
						// set, opens a hot-offers search list instead of parsing imgdata as a
						// type; the flag is cleared so only one tap consumes it.
						if (fb.imgdata.equals("list")
								|| (DdUtil.isdel && poisiton == 0)) {
							DdUtil.isdel = false;
							String list;
							// The list already holds the tapped item here, so the list value comes
							// from its imgdata.
							if (focueBeanList.size() <= 0) {
								list = "d,2";
							} else {
								list = fb.imgdata;
							}
							// The search type is 1 only when the first comma field of imgdata is
							// exactly "1"; "list" and every other value give type 2.
							if (list.split(",")[0].toString().equals("1"))
							{
								Intent it = new Intent(mthis,
										DiscntInfoList.class);
								it.putExtra("privilegeType", "hot");
								it.putExtra("fromtype", "index");
								it.putExtra("tit", "热门");
								it.putExtra(
										"url",
										DdUtil.getUrl(mthis,
												R.string.search_by_keyname)
												+ "?type="
												+ 1
												+ "&g_mapid="
												+ DdUtil.getCurrentCityId(mthis)
												+ "&need_match_category=1");
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								mthis.startActivity(it);
							} else {
								Intent it = new Intent(mthis,
										DiscntInfoList.class);
								it.putExtra("privilegeType", "hot");
								it.putExtra("tit", "热门");
								it.putExtra("fromtype", "index");
								it.putExtra(
										"url",
										DdUtil.getUrl(mthis,
												R.string.search_by_keyname)
												+ "?type="
												+ 2
												+ "&g_mapid="
												+ DdUtil.getCurrentCityId(mthis)
												+ "&need_match_category=1");
								it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
								mthis.startActivity(it);
							}
						} else {
							// From here imgdata has the form "type,value", e.g. "2,123" opens
							// DiscntDetail with id "123".
							String data = fb.imgdata;
							String word = "";
							try {
								int index = data.indexOf("word=");
								word = data.substring(index + 5);
								if (word != null) {
									word = data.substring(index + 5);
								}
							} catch (Exception e) {
							}

							if (fb.recommend_flag != null
									&& "1".equals(fb.recommend_flag)) {
								tjmap.put("fromhomeflowrecommend", "1");// 埋点
							}

							// Full-width commas are turned into ASCII commas first, so "2，123"
							// splits the same way as "2,123".
							data = data.replaceAll("，", ",");
							String type = data.split(",")[0].toString();
							// The second field, empty when imgdata has no comma, is an item id, a
							// URL or a query string, depending on the type.
							String[] parts = data.split(",");
							String idorurl = parts.length > 1 ? parts[1].toString() : "";
							Intent it = new Intent(mthis, DiscntInfoList.class);
							it.putExtra("privilegeType", "hot");
							it.putExtra("tit", "热门");
							// A type that is not a number stays 0, which falls to the default
							// case.
							int typei = 0;
							try {
								typei = Integer.parseInt(type);
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							// Each case replaces the default DiscntInfoList intent with the screen
							// for its type and records the type in tjmap under "from".
							switch (typei) {
							case 1:
								it = new Intent(mthis, DetailAct.class);
								tjmap.put("from", "1"); // 埋点
								it.putExtra("id", idorurl);
								break;
							case 2:
								it = new Intent(mthis, DiscntDetail.class);
								tjmap.put("from", "2"); // 埋点
								it.putExtra("id",
										idorurl);
								break;
							// Type 3 opens the second field as a web page, titled and shared with
							// the item's title, with a share button only when isSharing is "1".
							case 3: {
								it = new Intent(mthis, WebViewActivity.class);
								tjmap.put("from", "3"); // 埋点

								if (fb.title != null) {
									it.putExtra("tit",
											fb.title);
									it.putExtra(
											"shareContent",
											fb.title);
								} else {
									it.putExtra("shareContent", "丁丁优惠");
								}
								it.putExtra("url", idorurl);
								String isSharing = fb.isSharing;
								if (isSharing != null
										&& "1".equals(fb.isSharing)) {
									it.putExtra("needShare",
											true);
								}
							}
								break;
							// Type 4 treats the second field as the query string of the keyword
							// search URL, e.g. "4,keyword=shoes" gives
							// "...?keyword=shoes&need_match_category=1".
							case 4:// 搜索列表
								it = new Intent(mthis, DiscntInfoList.class);
								tjmap.put("from", "4"); // 埋点
								it.putExtra(
										"needSearchBtn",
										false);// 不显示搜索按钮
								it.putExtra(
										"url",
										DdUtil.getUrl(mthis,
												R.string.search_by_keyname)
												+ "?" + idorurl
												+ "&need_match_category=1");

								if (fb.title != null) {
									it.putExtra("tit", fb.title);
								} else {
									it.putExtra("tit", "热门");
								}
								break;
							case 5:// "5, 专题相册Id"
								it = new Intent(mthis, AlbumActivityOld.class);
								tjmap.put("from", "5"); // 埋点
								it.putExtra("topicId", idorurl);
								if (null != fb.title) {
									it.putExtra("title", fb.title);
								} else {
									it.putExtra("title",
											"专题");
								}
								it.putExtra("show_old_topic", true);// 显示旧的专题
								break;
							// Types other than 1 to 5 keep the intent built before the switch: a
							// DiscntInfoList with no URL extra.
							default:
								break;
							}
							// Applied to whichever intent the switch left in place, so every type
							// carries the same fromtype and tjmap extras.
							it.putExtra("fromtype", "index");
							it.putExtras(TaldaRio.getBundle("tjmap", tjmap));// 埋点
							mthis.startActivity(it);

						}
					}
				});
		pagefooter.setVisibility(View.INVISIBLE);

		pull_refresh_gridview.getRefreshableView().setAdapter(gridAdapter);
	}

	/**
	 * Fills each grid cell from focueBeanList, reusing cell views through a ViewHolder kept in the
	 * view's tag.
	 */
	private class GridAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(mthis);
		ImageOptions io = new ImageOptions();

		/**
		 * Target width passed to the image options; cell images themselves are loaded by the
		 * universal image loader with the activity's options.
		 */
		public GridAdapter() {
			io.targetWidth = 100;
		}

		@Override
		public int getCount() {
			return focueBeanList == null ? 0 : focueBeanList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		private class ViewHolder {
			public ImageView foucs_imageView;
			public ImageView pb_imageView;
		}

		// 判断是否已经滑到底部了
		private boolean isLastItemVisible() {
			// An empty grid counts as scrolled to the bottom.
			if (this == null || this.isEmpty()) {
				return true;
			}
			// 考虑gridView，直接取得是最后一项的位置
			int lastItemPosition = focueBeanList.size() - 1;
			final int lastVisiblePosition = pull_refresh_gridview
					.getRefreshableView().getLastVisiblePosition();
			// The last row only counts as visible when its view's bottom edge lies within the
			// grid's bottom edge, so a partly shown last row does not trigger a page load.
			if (lastVisiblePosition >= lastItemPosition) {
				final int childIndex = lastVisiblePosition
						- pull_refresh_gridview.getRefreshableView()
								.getFirstVisiblePosition();
				final View lastVisibleChild = pull_refresh_gridview
						.getRefreshableView().getChildAt(childIndex);
				// getChildAt is indexed from the first visible child, hence the subtraction of the
				// first visible position above.
				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= pull_refresh_gridview
							.getRefreshableView().getBottom();
				}
			}

			return false;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {

			ViewHolder holder;
			// The cell height is fixed from abs_height only when a view is first inflated;
			// recycled views keep the height they were given.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.home_foucs_image_layout, null);
				holder = new ViewHolder();
				holder.foucs_imageView = (ImageView) convertView
						.findViewById(R.id.home_foucs_image);
				convertView.setTag(holder);

				holder.foucs_imageView
						.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT, (int) abs_height));

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageView foucs_imageView = holder.foucs_imageView;
			// Display is by position in focueBeanList; the loader handles loading, caching and the
			// placeholder images.
			String url_1 = (focueBeanList.get(arg0)).img;

			imageLoader.displayImage(url_1, foucs_imageView, options);
			return convertView;
		}
	}

	/**
	 * Works out the cell size each time the window gains or loses focus, before calling the
	 * superclass.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Half the screen width less 11 dp of spacing, with a 480:380 height to width ratio; e.g.
		// width 1080 and density 3 give 540 - 33 = 507, and 507 * 480 / 380 gives 640 in integer
		// arithmetic.
		int abs_width = (int) ((screen_width / 2) - 11 * density);
		abs_height = abs_width * 480 / 380;
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Receives scroll events through PauseOnScrollListener and requests the next page when
	 * scrolling stops at the bottom.
	 */
	private AbsListView.OnScrollListener customScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int itemsLastIndex = gridAdapter.getCount() + 1;

			// All three must hold: the grid has stopped, the last row is fully shown, and no page
			// load is running.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& gridAdapter.isLastItemVisible() && loadingMoreComplete) {

				// With another page pending it starts a load and blocks further ones until a
				// callback runs; otherwise it shows a last-page notice.
				if (hasNext) {
					pullUpRefresh();
					loadingMoreComplete = false;
				} else
					Toast.makeText(mthis, "已经是最后一页了", Toast.LENGTH_SHORT)
							.show();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {// 滚动时执行
			// Tracks the index of the visible item OFFSET positions before the end of the visible
			// range.
			visibleLastIndex = firstVisibleItem + visibleItemCount - OFFSET; // 获得最后一项的索引
		}

	};

	private int visibleLastIndex = 0;

	/**
	 * Reloads the first page after a pull-down; on success the list is replaced and the refresh
	 * header is closed, and on failure the header is closed and a retry tip is shown.
	 */
	private void pullDownRefresh() {
		toPage = 0;
		String url = getUrl();

		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING,
				new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						// Refresh replaces the list, so rows from earlier pages are dropped and
						// paging starts again at index 0.
						focueBeanList.clear();

						if (bin.getInfoMap().get("hasNextPage").equals("true"))
							hasNext = true;
						else
							hasNext = false;

						dataMaps = bin.getResultListList();
						for (CommonProtoBufResult.Map data : dataMaps) {
							FocusBean fb = new FocusBean();
							fb.img = data.get("img");

							String imgdata = data.get("imgdata");
							if (!TextUtils.isEmpty(imgdata)) {
								int index = imgdata.indexOf("word=");
								if (index != -1) {
									fb.title = imgdata.substring(index + 5);
								} else {
									String title = data.get("title");
									if (!TextUtils.isEmpty(title)) {
										fb.title = title;
									} else {
										fb.title = "丁丁优惠";
									}
								}

							} else {
								fb.title = "丁丁优惠";
							}

							fb.cdate = data.get("cdate");
							fb.csid = data.get("csid");
							fb.csorder = data.get("csorder");
							fb.imgdata = data.get("imgdata");
							fb.isSharing = data.get("isSharing");
							fb.recommend_flag = data.get("recommend_flag");
							focueBeanList.add(fb);
						}
						gridAdapter.notifyDataSetChanged();
						// Closes the pull-down header only after the new data is in the adapter.
						pull_refresh_gridview.onRefreshComplete();
					}

					@Override
					public void onGetBinError(String msg) {
						pull_refresh_gridview.onRefreshComplete();
						DdUtil.showTip(mthis, "刷新失败，请重试.");
					}

					@Override
					public void onGet(int percent) {
					}
				});

	}

	/**
	 * Loads the next 20 rows and appends them; the footer stays visible until either callback
	 * hides it.
	 */
	private void pullUpRefresh() {
		// The start index must move on before getUrl builds the request.
		toPage += 20;
		String url = getUrl();
		pagefooter.setVisibility(View.VISIBLE);

		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING,
				new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {

						// The last page reports something other than "true", which stops later
						// loads at the bottom.
						if (bin.getInfoMap().get("hasNextPage").equals("true"))
							hasNext = true;
						else
							hasNext = false;

						dataMaps = bin.getResultListList();
						for (CommonProtoBufResult.Map data : dataMaps) {
							FocusBean fb = new FocusBean();
							fb.img = data.get("img");

							String imgdata = data.get("imgdata");
							if (!TextUtils.isEmpty(imgdata)) {
								int index = imgdata.indexOf("word=");
								if (index != -1) {
									fb.title = imgdata.substring(index + 5);
								} else {
									String title = data.get("title");
									if (!TextUtils.isEmpty(title)) {
										fb.title = title;
									} else {
										fb.title = "丁丁优惠";
									}
								}

							} else {
								fb.title = "丁丁优惠";
							}

							fb.cdate = data.get("cdate");
							fb.csid = data.get("csid");
							fb.csorder = data.get("csorder");
							fb.imgdata = data.get("imgdata");
							fb.isSharing = data.get("isSharing");
							fb.recommend_flag = data.get("recommend_flag");
							focueBeanList.add(fb);
						}
						gridAdapter.notifyDataSetChanged();
						pull_refresh_gridview.onRefreshComplete();

						pagefooter.setVisibility(View.INVISIBLE);
						// Allows the next page load once this one has finished.
						loadingMoreComplete = true;
					}

					@Override
					public void onGetBinError(String msg) {
						// Undoes the increment so the same page is requested again next time, e.g.
						// a failed request for index 40 leaves toPage at 20.
						toPage -= 20;
						pagefooter.setVisibility(View.INVISIBLE);
						pull_refresh_gridview.onRefreshComplete();
						DdUtil.showTip(mthis, "加载失败，请重试.");
						loadingMoreComplete = true;
					}

					@Override
					public void onGet(int percent) {
					}
				});

	}

	/**
	 * Builds the feed request from the current city, toPage, a page size of 20 and the deleted and
	 * added coupon ids kept in preferences.
	 */
	private String getUrl() {
		String root = DdUtil.getUrl(mthis, R.string.discnt_index);

		StringBuffer url = new StringBuffer();
		url.append(root);
		url.append("?g_mapid=").append(DdUtil.getCurrentCityId(mthis));
		url.append("&startindex=").append(toPage);
		url.append("&pagesize=20");
		// The first character of each stored id string is removed, e.g. ",12,34" becomes "12,34";
		// an empty value stays empty.
		String delCouponid= DdUtil.readPreferences(mthis, "delcouponid"); 
		if(delCouponid.length()>0)delCouponid=delCouponid.substring(1);
		String addCouponid=DdUtil.readPreferences(mthis, "addcouponid"); 
		if(addCouponid.length()>0)addCouponid=addCouponid.substring(1);
		// Both parameters are sent even when empty, e.g. "&delcoupons=&addcoupons=".
		url.append("&delcoupons=").append(delCouponid);
		url.append("&addcoupons=").append(addCouponid);

		return url.toString();
	}

}
