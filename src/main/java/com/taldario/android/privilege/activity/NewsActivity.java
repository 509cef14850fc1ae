/*
 * Shows one news-style coupon: its title, votes, validity dates, linked merchants, photos, top
 * comment and two related-coupon lists. onCreate waits for a location fix when the stored x
 * coordinate is "0", then calls loadContent. loadContent fetches the detail and, on success,
 * drives setCouponInfo, loadLists and loadComment in that order, each filling its own part of the
 * screen. Support and oppose votes are tracked through cached responses keyed by the vote URLs:
 * isClicked reads that cache, and setCouponInfo and setSupportAndOpposeIcon use it to pick counts,
 * icons and clickability. Merchant rows are paged in memory through pageData, currentPage and
 * totalPage.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldario.android.locationa.OnGetCityNoListener;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.Drainage;
import com.taldario.android.privilege.entity.NewsCoupon;
import com.taldario.android.privilege.entity.OverallComment;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.ViewHolder;
import com.taldario.android.widget.GridLayout;
import com.taldario.android.widget.QuickActionGrid;
import com.taldario.framework.adapter.CouponListAdapter;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.weibo.ShareToWeiboUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Activity for a single news coupon; the coupon id arrives in the launching intent under
 * KEY_COUPON_ID and is used in every request URL built here.
 */
public class NewsActivity extends BaseActivity {
	/**
	 * 优惠券编号
	 */
	public final static String KEY_COUPON_ID = "couponId";
	/**
	 * 是否需要重新加载评论
	 */
	public static boolean needRefreshComment = false;

	@ViewInject(id = R.id.g_head_top_tv)
	TextView mViewTitle;

	@ViewInject(id = R.id.list1)
	ListView mListView1;
	@ViewInject(id = R.id.list2)
	ListView mListView2;
	@ViewInject(id = R.id.title)
	TextView mTitleText;
	@ViewInject(id = R.id.news_from)
	TextView mFromText;
	@ViewInject(id = R.id.count_scan)
	TextView mScanText;
	@ViewInject(id = R.id.description)
	TextView mDescriptionText;
	@ViewInject(id = R.id.expire_date)
	TextView mExpiredDate;
	@ViewInject(id = R.id.photos)
	GridLayout mGridLayout;
	@ViewInject(id = R.id.singleImages)
	ImageView mSingleImages;
	@ViewInject(id = R.id.scrollView)
	ScrollView mScrollView;
	@ViewInject(id = R.id.dragian_rootview)
	LinearLayout mDraginRootView;
	@ViewInject(id = R.id.dragian_rootview2)
	LinearLayout mDraginRootView2;

	/**
	 * Page sizes for the inline merchant list: the first page holds up to 10 rows and each "more"
	 * click adds up to 20.
	 */
	static int firstPageCount = 10;
	static int elsePageCount = 20;
	@ViewInject(id = R.id.merchant_title)
	TextView merchant_title;
	@ViewInject(id = R.id.stub_merchant)
	ViewStub mMerchantSub;
	@ViewInject(id = R.id.stub_comment)
	ViewStub mCommentStub;
	@ViewInject(id = R.id.comment_layout)
	View mCommentLayout;
	LinearLayout merchant_detail_root;
	private RelativeLayout rl;
	private TextView left;
	private TextView merchant_detail;
	private TextView merchant_num;
	private ImageView cell_arrow_image;
	private View id_line;
	private TextView click_more;
	private CustomListAdapter mAdapter1;
	private CouponListAdapter mAdapter2;
	@ViewInject(click = "onComment", id = R.id.comment)
	View mCommentView;
	@ViewInject(click = "onShare", id = R.id.share)
	View mShareView;
	@ViewInject(click = "onOppose", id = R.id.oppose)
	TextView mOpposeText;
	@ViewInject(click = "onSupport", id = R.id.support)
	TextView mSupportText;

	@ViewInject(id = R.id.pic_content_detail_divider)
	View pic_content_detail_divider;

	@ViewInject(click = "onPicImageDetailClick", id = R.id.pic_content_detail)
	TextView mPicContentDetailText;

	@ViewInject(id = R.id.list2_layout)
	View mList2Layout;
	@ViewInject(id = R.id.list1_layout)
	View mList1Layout;

	@ViewInject(id = R.id.list1_top_wide_divider)
	View list1_top_wide_divider;
	@ViewInject(id = R.id.album)
	View mAlbumView;
	/**
	 * 评论的浮动窗口
	 */
	private Dialog mCommentDialog;
	private Animation mAnimation;
	private NewsCoupon mCoupon;
	private String mCouponId;
	/**
	 * Guards mCommentStub, since a ViewStub can be inflated only once and loadCommentView may run
	 * again after onResume reloads comments.
	 */
	boolean hasCommentStubInfalted = false;
	private String merchant_id;
	int num = 0;// 商户数量
	/**
	 * Vote URLs built lazily from the coupon id; they serve both as request URLs and as the cache
	 * keys that isClicked checks.
	 */
	private String mSupportUrl;
	private String mOpposeUrl;
	private QuickActionGrid mGrid;
	/**
	 * Tracking parameters taken from the intent, never null after loadIntentData; they are
	 * appended to the detail URL and passed on every list click.
	 */
	private HashMap<String, String> tjmap;
	/**
	 * Merchant rows split into pages by dealMerchantInfo; currentPage counts pages already shown
	 * (starting at 1), so pageData.get(currentPage) is the next page to add.
	 */
	List<List<CommonProtoBufResult.Map>> pageData = null;
	int currentPage = 1;
	int totalPage;
	/**
	 * Shared layout params for merchant rows: full width, wrapped height, margins 5 top and bottom
	 * and 12 on the right.
	 */
	LinearLayout.LayoutParams llp;
	private String dis_imgdetail_url;
	private String url;
	private List<CommonProtoBufResult.Map> merchant_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared here so that onResume does not reload comments before the first load has
		// happened.
		needRefreshComment = false;
		// The layout is set before super.onCreate, so the base class's onCreate runs with this
		// content view already in place.
		setContentView(R.layout.privilege_detail_news);
		super.onCreate(savedInstanceState);
		loadIntentData(getIntent());

		// An x coordinate of "0" means no location yet; the content load is then deferred until a
		// city number arrives from the location request.
		if (("0").equals(DdUtil.getXy(mthis)[0])) {
			needLoactioninit();
			handler.setOnGetCityNoListener(new OnGetCityNoListener() {
				@Override
				public void onGetCityNo(int city) {
					loadContent();
				}
			});
		} else {
			loadContent();
		}

		// Share and comment controls stay hidden until setCouponInfo learns whether the coupon has
		// expired.
		mShareView.setVisibility(View.GONE);
		mCommentLayout.setVisibility(View.GONE);

		// load draging list
		mAdapter1 = new CustomListAdapter(mthis);
		mListView1.setAdapter(mAdapter1);
		// set listeners
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Turns the clicked drainage entry into the generic map DDService.dealListClickFun
				// expects, with sort_type "1" and its redirect type as coupon_sourcetype.
				Drainage drainage = mAdapter1.getItem(arg2);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("sort_type", "1");
				map.put("coupon_sourcetype",
						drainage.getRedirectType() + "");
				map.put("id", drainage.getCouponId());
				map.put("wap_url", drainage.getWapUrl());
				map.put("title", drainage.getTitle());
				DDService.dealListClickFun(mthis, map, tjmap,
						drainage.getLocation());
			}
		});

		// load recommand list
		mAdapter2 = new CouponListAdapter(mthis, aq, tjmap,
				new ArrayList<CommonProtoBufResult.Map>(), DdUtil.getCurrentCityId(mthis));
		mListView2.setAdapter(mAdapter2);

		// set support&oppose icon
		setSupportAndOpposeIcon();
	}

	@Override
	protected void onResume() {
		// When the static needRefreshComment flag has been set, the comment block is fetched again
		// once and the flag is cleared so later resumes skip it.
		if (needRefreshComment) {
			loadComment();
			needRefreshComment = false;
		}
		super.onResume();
	}

	/*
	 * 加载内部数据
	 */
	private void loadIntentData(Intent intent) {
		if (intent != null) {
			mCouponId = intent.getStringExtra(KEY_COUPON_ID);
			merchant_id = intent.getStringExtra("merchant_id");
			// A missing tjmap extra is replaced by an empty map so later calls can always pass it
			// on.
			tjmap = (HashMap<String, String>) intent
					.getSerializableExtra("tjmap");
			if (tjmap == null) {
				tjmap = new HashMap<String, String>();
			}
		}
	}

	/**
	 * 点击评论
	 */
	public void onCommentItemClick(View view) {
		// Opens the full comment list for this coupon; is_info_coupon "1" and coupon_type 3 mark
		// it as a news item, and isnobtn is added only for an expired coupon.
		Intent it = new Intent(mthis, DianpingListAct.class);
		it.putExtra("id", mCouponId);
		it.putExtra("is_info_coupon", "1");// 资讯是1
		it.putExtra("cityno", DdUtil.getCurrentCityId(mthis));

		it.putExtra("diTitle", mCoupon.getTitle());
		it.putExtra("coupon_type", 3);
		if ("1".equals(mCoupon.getIs_expire()))
			it.putExtra("isnobtn", true);
		startActivity(it);
	}

	/**
	 * Both buttons become unclickable as soon as either vote is cached, which allows one vote per
	 * coupon; with neither cached both stay clickable. The selected icons are set but never reset
	 * here.
	 */
	public void setSupportAndOpposeIcon() {

		if (TextUtils.isEmpty(mSupportUrl)) {
			// comment_type 1 is the support vote and 2 the oppose vote; both use source_type=3 and
			// the coupon id.
			StringBuffer sb = new StringBuffer(DdUtil.getUrl(mthis,
					R.string.infomation_comment));
			sb.append("?source_type=3");
			sb.append("&id=" + mCouponId);
			sb.append("&comment_type=1");
			mSupportUrl = sb.toString();
		}
		if (TextUtils.isEmpty(mOpposeUrl)) {
			StringBuffer sb = new StringBuffer(DdUtil.getUrl(mthis,
					R.string.infomation_comment));
			sb.append("?source_type=3");
			sb.append("&id=" + mCouponId);
			sb.append("&comment_type=2");
			mOpposeUrl = sb.toString();
		}

		boolean hasSupported = isClicked(mSupportUrl);
		boolean hasOpposeed = isClicked(mOpposeUrl);

		if (hasSupported)
			mSupportText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_support_selected, 0, 0, 0);

		if (hasOpposeed)
			mOpposeText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_oppose_selected, 0, 0, 0);

		if (hasSupported || hasOpposeed) {
			mSupportText.setClickable(false);
			mOpposeText.setClickable(false);
		} else {
			mSupportText.setClickable(true);
			mOpposeText.setClickable(true);
		}
	}

	/**
	 * 赞
	 */
	public void onSupport(View view) {
		// Builds the URL the same way as setSupportAndOpposeIcon in case it has not run yet, then
		// sends the vote only when no cached response exists for it.
		if (TextUtils.isEmpty(mSupportUrl)) {
			StringBuffer sb = new StringBuffer(DdUtil.getUrl(mthis,
					R.string.infomation_comment));
			sb.append("?source_type=3");
			sb.append("&id=" + mCouponId);
			sb.append("&comment_type=1");
			mSupportUrl = sb.toString();
		}

		if (!isClicked(mSupportUrl))
			interact(mSupportUrl, view);
	}

	private boolean isClicked(String url) {
		// A vote counts as cast when the database holds any cached response for its URL; the
		// result does not depend on what that response contains.
		return DBService.getinstance(mthis).getBinCache(mthis, url, false, null) != null;
	}

	/**
	 * 踩
	 */
	public void onOppose(View view) {

		if (TextUtils.isEmpty(mOpposeUrl)) {
			StringBuffer sb = new StringBuffer(DdUtil.getUrl(mthis,
					R.string.infomation_comment));
			sb.append("?source_type=3");
			sb.append("&id=" + mCouponId);
			sb.append("&comment_type=2");
			mOpposeUrl = sb.toString();
		}

		if (!isClicked(mOpposeUrl))
			interact(mOpposeUrl, view);
	}

	/**
	 * 点击点评商家
	 */
	public void onComment(View view) {
		// Login is required first; the comment screen opens only from the login callback and
		// receives the coupon title and id with isNews set.
		DdUtil.userLogin(mthis, new ILoginCallBack() {

			@Override
			public void OnLogin() {
				Intent it = new Intent(mthis, DianpingPrivilegeActivity.class);
				it.putExtra("diTitle", mCoupon.getTitle());
				it.putExtra("cid", mCouponId);
				it.putExtra("isNews", true);
				mthis.startActivity(it);
			}
		});

	}

	/**
	 * 点击分享
	 * 
	 * @param view
	 */
	public void onShare(View view) {
		// The share grid is built on the first tap and reused afterwards, so its text reflects the
		// coupon as it was at that time.
		if (mGrid == null) {

			StringBuilder sinaContent = new StringBuilder();
			sinaContent.append(mCoupon.getTitle() + "，有人一起么？");
			sinaContent.append("来自#省钱宝#的手机优惠券。");
			String link = "http://wap.coupons.example/coupon_info.jsp?id="
					+ mCouponId;
			sinaContent.append(link);

			String smsInfo = "我有" + mCoupon.getTitle() + "优惠券，"
					+ mCoupon.getDescription() + "，要组队吗？" + link;

			// The image field combines the small image URL and the description, joined by the
			// "[####]" separator.
			mGrid = ShareToWeiboUtil.share(mthis, mCoupon.getImage_small()
					+ "[####]" + mCoupon.getDescription(), mCouponId, "3",
					smsInfo, false, null, 2,
					mCoupon.getTitle());
		}

		mGrid.show(view);
	}

	/**
	 * 加载评论
	 * 
	 * @param com
	 */
	private void loadCommentView(final OverallComment com) {
		// A null comment leaves the comment area untouched.
		if (com != null) {

			if (!hasCommentStubInfalted) {
				hasCommentStubInfalted = true;
				View v = mCommentStub.inflate();
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onCommentItemClick(v);
					}
				});
			}

			TextView detailText = (TextView) findViewById(R.id.comment_detail);
			detailText.setText(com.getContent());
			View picView = findViewById(R.id.album);

			// With at least one thumbnail the album view shows the first one; otherwise the album
			// is hidden and main_content is given a fixed height of 80dp and a 20dp right margin,
			// so at density 2 it becomes 160px tall with a 40px margin.
			if (com.getThumbUrls() != null && com.getThumbUrls().length >= 1) {
				picView.setVisibility(View.VISIBLE);
				aq.id(R.id.news_coment_image).displayImage(
						com.getThumbUrls()[0], R.drawable.none);
			} else {
				picView.setVisibility(View.GONE);
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				float density = metric.density;

				View main_content = findViewById(R.id.main_content);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (80f * density));
				lp.setMargins(0, 0, (int) (20f * density), 0);
				main_content.setLayoutParams(lp);
			}

			// The album click opens the full gallery dialog with every image in the comment.
			picView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onAlbumClick(com);
				}
			});
		}
	}

	/**
	 * 加载列表
	 */
	protected void loadLists() {
		// The two lists load independently; a failure in one does not affect the other.
		loadList1();
		loadList2();
	}

	/**
	 * Sums each child's measured height, then adds the dividers between children and the top
	 * padding. For 3 items of 50px, a 2px divider and 4px top padding the height becomes 150 + 4 +
	 * 4 = 158. An adapter with no items gives a negative divider term.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + listView.getDividerHeight()
					* (listAdapter.getCount() - 1) + listView.getPaddingTop();
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 加载优惠券信息
	 * 
	 * @param coupon
	 */
	protected void setCouponInfo(NewsCoupon coupon) {
		// A cached vote is not yet part of the server counts, so one is added to the voted side:
		// likeCount 7 with a cached support shows 8.
		boolean hasSupported = isClicked(mSupportUrl);
		boolean hasOpposeed = isClicked(mOpposeUrl);
		if (hasSupported) {
			mSupportText.setText(""
					+ (coupon.getLikeCount() + 1));
			mOpposeText.setText("" + coupon.getUnlikeCount());
		} else if (hasOpposeed) {
			mSupportText.setText("" + coupon.getLikeCount());
			mOpposeText.setText(""
					+ (coupon.getUnlikeCount() + 1));
		} else {
			mSupportText.setText("" + coupon.getLikeCount());
			mOpposeText.setText("" + coupon.getUnlikeCount());
		}

		// Expired coupons (is_expire "1") hide share and comment and replace the source text with
		// an expiry notice in gray.
		if ("1".equals(coupon.getIs_expire())) {// 是否过期
			mShareView.setVisibility(View.GONE);
			mFromText.setText("此券已过期");
			mFromText.setTextColor(mthis.getResources().getColor(R.color.gray));
			mCommentLayout.setVisibility(View.GONE);

		} else {
			mShareView.setVisibility(View.VISIBLE);
			mFromText.setText(coupon.getFrom());
			mCommentLayout.setVisibility(View.VISIBLE);

		}

		loadScanInfo(coupon);

		// Titles of the form "[Shop]Deal" or "【Shop】Deal" are split at the closing bracket: "Shop"
		// goes to the page and merchant titles and "Deal" to the body title. Without text after
		// the bracket the shop part fills all three and the merchant title is hidden.
		String title = coupon.getTitle();
		if (!TextUtils.isEmpty(title) && title.contains("[")) {
			String[] contents = title.split("]");

			if (contents != null) {
				if (contents.length > 1) {
					mViewTitle.setText(contents[0].substring(1));
					merchant_title.setText(contents[0].substring(1));
					mTitleText.setText(contents[1]);
				} else {
					mTitleText.setText(contents[0].substring(1));
					merchant_title.setText(contents[0].substring(1));
					merchant_title.setVisibility(View.GONE);
					mViewTitle.setText(contents[0].substring(1));
				}
			}

		} else if (!TextUtils.isEmpty(title) && title.contains("【")) {
			String[] contents = title.split("】");

			if (contents != null) {
				if (contents.length > 1) {
					mViewTitle.setText(contents[0].substring(1));
					merchant_title.setText(contents[0].substring(1));

					mTitleText.setText(contents[1]);
				} else {
					mTitleText.setText(contents[0].substring(1));
					merchant_title.setText(contents[0].substring(1));
					merchant_title.setVisibility(View.GONE);
					mViewTitle.setText(contents[0].substring(1));
				}
			}
		} else {
			mTitleText.setText(coupon.getTitle());
			merchant_title.setText(coupon.getTitle());
			merchant_title.setVisibility(View.GONE);
			mViewTitle.setText(coupon.getTitle());

		}

		String description = coupon.getDescription();
		if (!TextUtils.isEmpty(description)) {
			mDescriptionText.setText(description);
			mDescriptionText.setVisibility(View.VISIBLE);
		} else
			mDescriptionText.setVisibility(View.GONE);

		// time_flag "1" shows a start and end range, only an end, or only a start, depending on
		// which dates are present; time_flag "2" shows the publish date with a note that the
		// merchant decides the end. Other flags leave the view as it is.
		if (coupon.isDateValid()) {
			if ("1".equals(coupon.getTime_flag())) {
				if (TextUtils.isEmpty(coupon.getStartDate()))
					mExpiredDate.setText("有效期：截止至 " + coupon.getExpiredDate());
				else {
					if (TextUtils.isEmpty(coupon.getExpiredDate()))
						mExpiredDate.setText("有效期："
								+ coupon.getStartDate() + " 开始");
					else
						mExpiredDate.setText("有效期："
								+ coupon.getStartDate() + " 至 "
								+ coupon.getExpiredDate());
				}
				mExpiredDate.setVisibility(View.VISIBLE);
			} else if ("2".equals(coupon.getTime_flag())) {
				if (!TextUtils.isEmpty(coupon.getStartDate())) {
					mExpiredDate.setText("有效期："
							+ coupon.getStartDate() + "发布，截止日期以商户活动时间为准");
					mExpiredDate.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mExpiredDate.setVisibility(View.GONE);
		}

		loadMerchantInfo(coupon);

		setPhotos(coupon);
		// Records this coupon id; loadList2 later sends the DETAIL_ID preference as filterids.
		DdUtil.pushsavedetailId(mthis, mCouponId);

	}

	private void loadScanInfo(NewsCoupon coupon) {
		// View counts below 20 are hidden instead of shown.
		if (coupon.getScanCount() >= 20) {
			mScanText.setText(coupon.getScanCount() + "人浏览");
		} else {
			mScanText.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits merchants into pages: up to 10 rows first, then pages of up to 20 starting at index
	 * 10. With 35 merchants the pages hold 10, 20 and 5 rows and totalPage becomes 3; an empty
	 * list still gives one empty page.
	 */
	private List<List<CommonProtoBufResult.Map>> dealMerchantInfo(
			List<CommonProtoBufResult.Map> data) {

		List<List<CommonProtoBufResult.Map>> result = new ArrayList<List<CommonProtoBufResult.Map>>();
		List<CommonProtoBufResult.Map> firstPage = new ArrayList<CommonProtoBufResult.Map>();
		for (int i = 0, size = data.size(); i < size && i < firstPageCount; i++) {
			firstPage.add(data.get(i));
		}

		result.add(firstPage);

		if (data.size() > firstPageCount) {
			int size = data.size();
			int i = 10;
			while (i < size) {
				List<CommonProtoBufResult.Map> itemPage = new ArrayList<CommonProtoBufResult.Map>();
				for (int j = 0; j < elsePageCount && i < size; j++, i++) {
					itemPage.add(data.get(i));
				}
				result.add(itemPage);
			}

		}

		totalPage = result.size();

		// The row layout params are created here, so initMerchantInfo must run after this method.
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, 5, 12, 5);
		return result;
	}

	private void initMerchantInfo(
			List<List<CommonProtoBufResult.Map>> pageData) {

		// Adds only the first page; later pages are added by onLoadMoreClick, and the "more" link
		// is shown only when there is more than one page.
		List<CommonProtoBufResult.Map> firstPage = pageData.get(0);
		for (CommonProtoBufResult.Map map : firstPage) {
			TextView childTv = getChildTextView(map);
			merchant_detail_root.addView(childTv, llp);
		}
		id_line.setVisibility(View.VISIBLE);

		if (totalPage == 1) {
			click_more.setVisibility(View.GONE);
		} else {

			click_more.setVisibility(View.VISIBLE);

			click_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onLoadMoreClick();
				}
			});
		}
	}

	private TextView getChildTextView(CommonProtoBufResult.Map map) {
		String title;
		// The store name, when present and non-empty, is put before the merchant info with a space
		// between them.
		if (!("").equals(map.get("ccname_or_cdname"))
				&& map.get("ccname_or_cdname") != null) {
			title = map.get("ccname_or_cdname") + " "
					+ map.get("merchant_info");
		} else {
			title = map.get("merchant_info");
		}

		map.get("name");
		TextView childTv = new TextView(mthis);
		childTv.setText(title);
		childTv.setTextSize(16);
		childTv.setTextColor(getResources().getColor(R.color.gray));
		childTv.setSingleLine();
		childTv.setSingleLine(false);
		return childTv;
	}

	/**
	 * Each click adds the next page and advances currentPage. With totalPage 3 the first click
	 * adds page index 1, the second adds index 2 and hides the link because currentPage then
	 * equals totalPage.
	 */
	private void onLoadMoreClick() {
		if (currentPage < totalPage) {
			click_more.setVisibility(View.VISIBLE);
			List<CommonProtoBufResult.Map> nextPage = pageData.get(currentPage);
			for (CommonProtoBufResult.Map map : nextPage) {
				TextView childTv = getChildTextView(map);
				merchant_detail_root.addView(childTv, llp);
			}

			currentPage++;
			if (currentPage == totalPage) {
				click_more.setVisibility(View.GONE);
			}
		} else {
			return;
		}
	}

	private void loadMerchantInfo(final NewsCoupon coupon) {
		// A ViewStub can be inflated only once, so this method expects one call per activity; the
		// lookups below find the views the stub adds.
		mMerchantSub.inflate();
		// 关联商家的子布局
		rl = (RelativeLayout) findViewById(R.id.rl);
		// 包裹merchant_detail的垂直布局
		merchant_detail_root = (LinearLayout) findViewById(R.id.merchant_detail_root);
		// 距离我
		left = (TextView) findViewById(R.id.left);
		// 商户详情
		merchant_detail = (TextView) findViewById(R.id.merchant_detail);
		// 门店
		merchant_num = (TextView) findViewById(R.id.merchant_num);
		// 展开的符号
		cell_arrow_image = (ImageView) findViewById(R.id.cell_arrow_image);
		// rl下的线
		id_line = findViewById(R.id.id_line);
		// 点击更多
		click_more = (TextView) findViewById(R.id.click_more);
		click_more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// getMerchants must be non-null here, since its size is read without a check.
		num = coupon.getMerchants().size();
		// When is_bind_poi is "1" a single summary row shows the first merchant and its distance,
		// and a tap opens the full merchant list; otherwise every merchant is listed inline in
		// pages. With more than one merchant the summary adds the store count and a "nearest"
		// prefix.
		if (coupon.getIs_bind_poi().equals("1")) {
			if (num == 0) {// 不关联商家的资讯
				id_line.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				cell_arrow_image.setVisibility(View.GONE);
			} else if (num == 1) {
				id_line.setVisibility(View.VISIBLE);
				rl.setVisibility(View.VISIBLE);
				click_more.setVisibility(View.GONE);
				merchant_detail.setVisibility(View.VISIBLE);
				cell_arrow_image.setVisibility(View.VISIBLE);
				left.setVisibility(View.VISIBLE);
				merchant_num.setVisibility(View.GONE);
				if (coupon.getMerchants().get(0).get("ccname_or_cdname") != null
						&& !"".equals(coupon.getMerchants().get(0)
								.get("ccname_or_cdname"))) {
					merchant_detail.setText(coupon.getMerchants().get(0)
							.get("ccname_or_cdname")
							+ " "
							+ coupon.getMerchants().get(0).get("merchant_info"));
				} else {
					merchant_detail.setText(coupon.getMerchants().get(0).get(
							"merchant_info"));
				}
				left.setText(StrUtil.getDistance(coupon.getMerchants().get(0)
						.get("distance")));
			} else {
				id_line.setVisibility(View.VISIBLE);
				rl.setVisibility(View.VISIBLE);
				click_more.setVisibility(View.GONE);
				merchant_detail.setVisibility(View.VISIBLE);
				cell_arrow_image.setVisibility(View.VISIBLE);
				merchant_num.setVisibility(View.VISIBLE);
				left.setVisibility(View.VISIBLE);
				merchant_num.setText(num + "家门店");
				if (coupon.getMerchants().get(0).get("ccname_or_cdname") != null
						&& !"".equals(coupon.getMerchants().get(0)
								.get("ccname_or_cdname"))) {
					merchant_detail.setText("离你最近:"
							+ coupon.getMerchants().get(0)
									.get("ccname_or_cdname")
							+ " "
							+ coupon.getMerchants().get(0).get("merchant_info"));
				} else {
					merchant_detail.setText("离你最近:"
							+ coupon.getMerchants().get(0).get("merchant_info"));
				}
				left.setText(StrUtil.getDistance(coupon.getMerchants().get(0)
						.get("distance")));
			}
			// Opens the merchant list with request code 100, passing the merchant count and the
			// coupon id with type "5".
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mthis, PrivilegeDesc.class);
					intent.putExtra("num", num);
					intent.putExtra("mCouponId", mCouponId);
					intent.putExtra("type", "5");
					startActivityForResult(intent, 100);
				}
			});
		} else {
			cell_arrow_image.setVisibility(View.GONE);
			if (num == 0) {
				id_line.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
			} else {
				pageData = dealMerchantInfo(coupon.getMerchants());
				initMerchantInfo(pageData);
			}
		}
	}

	/**
	 * 互动请求
	 * 
	 * @param url
	 * @param view
	 */
	private void interact(String url, View view) {
		// The view must be a TextView whose text is the current count, since the count shown is
		// read back from it.
		final TextView textView = (TextView) view;
		// The vote request is made with the DBService.hour_half duration.
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, DBService.hour_half,
				new OnGetBinListener() {

					@Override
					public void onGetBinError(String result) {

					}

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] data) {
						// Only flag "1" counts as success; the shown number is then raised by one,
						// and text that does not parse counts as 0 and becomes 1. The icons and
						// clickability are then refreshed from the cache.
						if (bin != null && bin.getInfoMap() != null
								&& "1".equals(bin.getInfoMap().get("flag"))) {
							int count = 0;
							try {
								count = Integer.valueOf(textView.getText()
										.toString());
							} catch (Exception e) {
							}

							textView.setText(String.valueOf(count + 1));
							setSupportAndOpposeIcon();
						}
					}

					@Override
					public void onGet(int data) {

					}
				});
	}

	/**
	 * One image shows in the single view and several fill the grid; with none, both are hidden.
	 */
	private void setPhotos(NewsCoupon coupon) {
		if (coupon.getImageCount() == 1) {
			mSingleImages.setVisibility(View.VISIBLE);
			mGridLayout.setVisibility(View.GONE);
			String singleImageUrl = coupon.getImageUrls()[0];
			String singleLargeImageUrl = coupon.getImageLargeUrls()[0];
			aq.id(mSingleImages).displayImage(singleImageUrl,
					R.drawable.none);
			// The tag holds "thumbnail|large"; on click the part before the first "|" goes out as
			// url and the rest as urls.
			mSingleImages.setTag(singleImageUrl + "|" + singleLargeImageUrl);
			mSingleImages.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String tag = v.getTag().toString();
					Intent it = new Intent(mthis, com.taldario.framework.image.BigImgActivity.class);
					it.putExtra("urls", tag.substring(tag.indexOf("|") + 1));
					it.putExtra("url", tag.substring(0, tag.indexOf("|")));
					startActivity(it);
				}
			});

		} else if (coupon.getImageCount() > 1) {
			mSingleImages.setVisibility(View.GONE);
			mGridLayout.setVisibility(View.VISIBLE);
			mGridLayout.removeAllViews();
			String[] imgs = coupon.getImageUrls();
			String[] largeImgs = coupon.getImageLargeUrls();
			StringBuffer sb = new StringBuffer();
			String imgsfl = "";
			// Joins every large image URL with commas, after dropping the leading comma, so that
			// each cell can pass the whole set to the viewer.
			for (int i = 0; i < imgs.length; i++) {
				String s = largeImgs[i];
				sb.append("," + largeImgs[i]);
			}
			if (sb.length() > 0) imgsfl = sb.substring(1);
			for (int i = 0; i < imgs.length; i++) {
				View imgView = View.inflate(mthis,
						R.layout.news_detail_images_layout, null);
				ImageView img = (ImageView) imgView.findViewById(R.id.img);
				img.setImageResource(R.drawable.photo_icon);
				// Each cell's tag is "its large URL|all large URLs"; with images L1 and L2 the
				// second cell carries "L2|L1,L2". largeImgs must be at least as long as imgs.
				imgView.setTag(largeImgs[i] + "|" + imgsfl);
				aq.id(img).displayImage(imgs[i], R.drawable.none);
				imgView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String tag = v.getTag().toString();

						Intent it = new Intent(mthis, com.taldario.framework.image.BigImgActivity.class);
						it.putExtra("urls",
								tag.substring(tag.indexOf("|") + 1));
						it.putExtra("url", tag.substring(0, tag.indexOf("|")));
						startActivity(it);
					}
				});

				mGridLayout.addView(imgView);
			}
		} else {
			mSingleImages.setVisibility(View.GONE);
			mGridLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests personalised recommendations using the coupon id, the x and y location, the city id
	 * and the saved DETAIL_ID list as filterids.
	 */
	private void loadList2() {

		StringBuffer sb = new StringBuffer(DdUtil.getUrl(mthis,
				R.string.ersonality_recommended_coupon));
		String[] xy = DdUtil.getXy(mthis);
		sb.append("?disid=").append(mCouponId);
		sb.append("&x=").append(xy[0]).append("&y=").append(xy[1]);
		sb.append("&g_mapid=").append(DdUtil.getCurrentCityId(mthis));
		sb.append("&filterids=").append(DdUtil.readPreferences(mthis, "DETAIL_ID"));

		DdUtil.getBin(mthis, sb.toString(), DdUtil.LoadingType.NOLOADING,
				new OnGetBinListener() {

					@Override
					public void onGetBinError(String result) {
						// A failed request hides the whole recommendation block.
						mList2Layout.setVisibility(View.GONE);
					}

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] data) {
						if (bin != null && bin.getResultListList() != null
								&& bin.getResultListList().size() > 0) {
							mList2Layout.setVisibility(View.VISIBLE);
							mDraginRootView2.removeAllViews();
							int i = 0;

							List<CommonProtoBufResult.Map> reusltList = bin
									.getResultListList();
							for (CommonProtoBufResult.Map map : reusltList) {
								View cell = getUserWatchCell(map);
								mDraginRootView2.addView(cell);

								// A 1px separator is added between cells but not after the last
								// one, so 3 results give 3 cells and 2 separators.
								if (i < reusltList.size() - 1) {
									ImageView splitLine = new ImageView(mthis);
									splitLine
											.setLayoutParams(new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.MATCH_PARENT,
													1));
									mDraginRootView2.addView(splitLine);
								}
								i++;
							}
						}
					}

					@Override
					public void onGet(int data) {

					}
				});
	}

	/**
	 * Builds a new cell for every row with no view reuse, stores the holder as the view's tag, and
	 * fills it through setView.
	 */
	private View getUserWatchCell(CommonProtoBufResult.Map data) {
		View convertView = LayoutInflater.from(mthis).inflate(
				R.layout.detail_user_watch_cell_layout, null);
		VHolder holder = new VHolder();
		holder.rl_main = convertView.findViewById(R.id.rl_main);
		holder.img_tj = (ImageView) convertView.findViewById(R.id.img_tj);
		holder.img_ad = (ImageView) convertView.findViewById(R.id.img_ad);
		holder.leftimg = (ImageView) convertView.findViewById(R.id.leftimg);
		holder.new_coupon_tag_image = (ImageView) convertView
				.findViewById(R.id.new_coupon_tag_image);
		holder.cell_child_one = convertView.findViewById(R.id.cell_child_one);
		holder.poiname = (TextView) convertView.findViewById(R.id.poiname);
		holder.poiintroduce_3 = (TextView) convertView
				.findViewById(R.id.poiintroduce_3);
		holder.src_price_tag_tv = (TextView) convertView
				.findViewById(R.id.src_price_tag_tv);
		holder.address = (TextView) convertView.findViewById(R.id.address);
		holder.cell_right_tag_ll = convertView.findViewById(R.id.cell_right_tag_ll);
		holder.cell_right_tag_tv = (TextView) convertView.findViewById(R.id.cell_right_tag_tv);
		holder.coupon_subtile = (TextView) convertView.findViewById(R.id.coupon_subtile);
		holder.rootview = convertView.findViewById(R.id.rootview);
		convertView.setTag(holder);
		setView(holder, data);
		return convertView;
	}

	/**
	 * Holds the views of one recommendation cell; cell_child_two, main_title_tv, sub_title_tv and
	 * cell_right_tag_image are never assigned here.
	 */
	private class VHolder {
		View rl_main;
		ImageView img_tj;
		ImageView img_ad;
		ImageView leftimg;
		ImageView new_coupon_tag_image;
		View cell_child_one;
		TextView poiname;
		TextView poiintroduce_3;
		TextView src_price_tag_tv;
		TextView address;

		View cell_child_two;
		TextView main_title_tv;
		TextView sub_title_tv;
		View cell_right_tag_ll;
		TextView cell_right_tag_tv;
		ImageView cell_right_tag_image;
		View rootview;
		TextView coupon_subtile;
	}

	private void setView(VHolder holder,
			final CommonProtoBufResult.Map map) {
		// Resets the badge, main area and ad image before the row data is applied.
		holder.img_tj.setVisibility(View.GONE);
		holder.rl_main.setVisibility(View.VISIBLE);
		holder.img_ad.setVisibility(View.GONE);

		String imageUrl = map.get("image_small");
		if (!TextUtils.isEmpty(imageUrl)) {
			// Relative image names are resolved against the small-image base path; values that
			// already contain "http:" or "https:" are used as they are.
			if (!imageUrl.contains("http:") && !imageUrl.contains("https:"))
				imageUrl = "http://timg.coupons.example/city/images/small/"
						+ imageUrl;
			aq.id(holder.leftimg).displayImage(imageUrl,
					R.drawable.none);
		} else {
			aq.id(holder.leftimg).image("");
		}

		String title = map.get("title");
		String img_tag = map.get("img_tag");

		// "new" rows get the new badge; otherwise an empty or "0" is_top_banner gets the
		// recommended badge and any other value, including a missing one, hides it.
		if ("new".equals(img_tag)) {
			aq.id(holder.img_tj).image(R.drawable.jb_new);
			holder.img_tj.setVisibility(View.VISIBLE);
		} else {
			String is_top_banner = map.get("is_top_banner");
			if ("".equals(is_top_banner) || "0".equals(is_top_banner)) {
				aq.id(holder.img_tj)
						.image(R.drawable.img_tj);
				holder.img_tj.setVisibility(View.VISIBLE);
			} else {
				holder.img_tj.setVisibility(View.GONE);
			}
		}

		// Splits at the last closing bracket of either style: "[Shop]Deal" gives poiname "Shop"
		// and subtitle "Deal". The bracket must sit after index 0; otherwise both fields show the
		// whole title.
		int slipFlag = title.lastIndexOf("]");
		if (slipFlag < 0) {
			slipFlag = title.lastIndexOf("】");
		}
		if (slipFlag > 0) {
			holder.poiname.setText(title.substring(1, slipFlag));
			holder.coupon_subtile.setText(title.substring(slipFlag + 1,
					title.length()));
		} else {
			holder.poiname.setText(title);
			holder.coupon_subtile.setText(title);
		}

		// A non-empty distance is formatted and shown; otherwise the geographic text is used.
		if (map.get("distance") != null && map.get("distance").length() > 0) {
			holder.address.setText(StrUtil.getDistance(map.get("distance")));
		} else {
			holder.address.setText(map.get("geographic_info"));
		}
		holder.cell_right_tag_tv.setText(map.get("tag"));

		String coupon_sourcetype = map.get("coupon_sourcetype");
		String discount_desc = map.get("discount_desc");
		map.get("distance");
		String coupon_flag = map.get("coupon_flag");
		map.get("id");

		// For coupon_sourcetype "1" with coupon_flag "1" or "2", discount_desc holds the price and
		// the original price separated by "[#####]": "19.9[#####]39" shows 19.9 with 39 struck
		// through. The -1 limit keeps empty parts, and a missing second part leaves the struck
		// price empty.
		if ("1".equals(coupon_sourcetype)
				&& ("1".equals(coupon_flag) || "2".equals(coupon_flag))) {
			holder.src_price_tag_tv.setVisibility(View.VISIBLE);
			String[] prices = (discount_desc == null ? "" : discount_desc)
					.split("\\[#####]", -1);
			holder.poiintroduce_3.setText(prices[0]);
			holder.poiintroduce_3.setVisibility(View.VISIBLE);
			holder.src_price_tag_tv.setVisibility(View.VISIBLE);
			holder.src_price_tag_tv.setText(prices.length > 1 ? prices[1] : "");
		} else if (!TextUtils.isEmpty(discount_desc)) {
			holder.poiintroduce_3.setText(discount_desc);
			holder.poiintroduce_3.setVisibility(View.VISIBLE);
			holder.src_price_tag_tv.setVisibility(View.INVISIBLE);
		} else {
			holder.poiintroduce_3.setVisibility(View.INVISIBLE);
			holder.src_price_tag_tv.setVisibility(View.INVISIBLE);
		}

		// The right tag's text, background and color come from coupon_sourcetype: "1" is a coupon,
		// "2" an activity and "3" news; other values keep the server's tag text.
		if ("1".equals(coupon_sourcetype)) {
			holder.cell_right_tag_tv.setText("券");
			holder.cell_right_tag_tv
					.setBackgroundResource(R.drawable.ticket_tag_bg_ic);
			holder.cell_right_tag_tv
					.setTextColor(mthis.getResources().getColor(R.color.homeorangetag));
		} else if ("2".equals(coupon_sourcetype)) {
			holder.cell_right_tag_tv.setText("活动");
			holder.cell_right_tag_tv
					.setBackgroundResource(R.drawable.activity_tag_bg_ic);
			holder.cell_right_tag_tv
					.setTextColor(mthis.getResources().getColor(R.color.homegreentag));
		} else if ("3".equals(coupon_sourcetype)) {
			holder.cell_right_tag_tv.setText("资讯");
			holder.cell_right_tag_tv.setBackgroundResource(R.drawable.new_tag_bg_ic);
			holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(
					R.color.homebluetag));
		}

		// Applied to every cell, whether or not the price tag is visible.
		holder.src_price_tag_tv.getPaint().setStrikeThruText(true);

		// Clicks pass the row map and tjmap to the shared list handler with empty location
		// strings.
		holder.rootview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DDService.dealListClickFun(mthis, map, tjmap, "",
						"");
			}
		});

	}

	/**
	 * Requests the drainage entries linked to this coupon, using coupon_source=2, and builds their
	 * rows straight into mDraginRootView instead of through mAdapter1.
	 */
	private void loadList1() {
		String url = DdUtil.getUrl(mthis, R.string.get_coupon_drainage_list)
				+ "?dis_id=" + mCouponId + "&coupon_source=2";

		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING,
				new OnGetBinListener() {

					@Override
					public void onGetBinError(String result) {
					}

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] data) {
						if (bin != null) {
							loadList(bin.getExtTwoRsListList());
						}
					}

					private void loadList(
							List<CommonProtoBufResult.Map> mapList) {
						if (mapList != null) {
							ArrayList<Drainage> draginages = new ArrayList<Drainage>();
							for (CommonProtoBufResult.Map map : mapList) {
								draginages.add(Drainage.parse(map));
							}

							// The wide divider above the list is shown only when at least one
							// entry came back.
							if (draginages.size() > 0) {
								list1_top_wide_divider.setVisibility(View.VISIBLE);
							} else {
								list1_top_wide_divider.setVisibility(View.GONE);
							}

							mDraginRootView.removeAllViews();
							for (Drainage dra : draginages) {

								View childView = LayoutInflater.from(mthis).inflate(
										R.layout.item_news_drainage, null);
								TextView textView = (TextView) childView
										.findViewById(R.id.text);
								ImageView imageView = (ImageView) childView
										.findViewById(R.id.image);
								textView.setText(dra.getTitle());

								String imageUrl = dra.getLogoUrl();
								// A logo is shown only for a URL longer than one character that is
								// not the literal text "null"; otherwise the image is hidden.
								if (imageUrl != null && imageUrl.length() > 1
										&& !imageUrl.equals("null")) {
									aq.id(imageView).displayImage(
											imageUrl, R.drawable.none);
									aq.id(imageView)
											.visible();
								} else {
									aq.id(imageView)
											.gone();
								}
								mDraginRootView.addView(childView);

								// The entry is kept in the tag so that the shared click listener
								// can rebuild its map when tapped.
								childView.setTag(dra);
								childView
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Drainage drainage = (Drainage) v
														.getTag();
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("sort_type", "1");
												map.put(
														"coupon_sourcetype",
														drainage.getRedirectType()
																+ "");
												// Unless the redirect type is "4", the id field is
												// filled with the wap URL.
												if (!"4".equals(drainage
														.getRedirectType())) {
													map.put("id",
															drainage.getWapUrl());
												}

												map.put("wap_url",
														drainage.getWapUrl());
												map.put("title",
														drainage.getTitle());
												DDService.dealListClickFun(
														mthis,
														map,
														tjmap,
														drainage.getLocation());
											}
										});
							}
						}
					}

					@Override
					public void onGet(int data) {

					}
				});
	}

	private void loadContent() {
		// Hides any earlier network error view before retrying; the last listener passed to getBin
		// calls loadContent again.
		aq.id(R.id.error_net).gone();
		String url = DDService.addTj(DdUtil.getUrl(mthis, R.string.info_detail)
				+ "?disid=" + mCouponId, tjmap);
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING,
				new OnGetBinListener() {

					@Override
					public void onGetBinError(String result) {

					}

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] data) {
						if (bin != null && bin.getInfoMap() != null) {
							CommonProtoBufResult.Map map = bin.getInfoMap();
							// Only flag "1" counts as success. Anything else shows the server's
							// reason, or a generic load-error tip, and closes the activity.
							if ("1".equals(map.get("flag"))) {
								mCoupon = NewsCoupon.parse(map);
								merchant_info = bin.getResultListList();
								// Merchants come from the result list, not the info map, and must
								// be attached before setCouponInfo reads them.
								mCoupon.setMerchants(merchant_info);
								if (StrUtil.isNullOrEmpty(map
										.get("dis_imgdetail_url"))) {
									mPicContentDetailText.setVisibility(View.GONE);
									pic_content_detail_divider.setVisibility(View.GONE);
								} else {
									mPicContentDetailText.setVisibility(View.VISIBLE);
									pic_content_detail_divider.setVisibility(View.VISIBLE);
								}

								// Order matters: setCouponInfo fills the static content and
								// inflates the merchant stub before the lists and the comment
								// start loading.
								if (mCoupon != null) {
									setCouponInfo(mCoupon);
									loadLists();
									loadComment();
								}
								// 收藏
								try {
									// Saves the coupon to the watch list as a news item
									// (coupon_sourcetype "3"); any exception there is ignored so
									// it cannot undo the display.
									HashMap<String, String> wathcMap = new HashMap<String, String>();
									wathcMap.put("id", mCouponId);
									wathcMap.put("coupon_sourcetype", "3");
									wathcMap.put("title", map.get("diTitle"));
									wathcMap.put("image_small", map.get("image_small"));
									DDService.saveWatch(mthis, wathcMap);
								} catch (Exception e) {
								}
							} else {
								if (map.get("reason") != null) {
									DdUtil.showTipNew(mthis,
											map.get("reason"));
								} else {
									DdUtil.showTipNew(mthis,
											"加载信息出错");
								}
								finish();
								return;
							}
						}
					}

					@Override
					public void onGet(int data) {

					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadContent();
					}
				});
	}

	/**
	 * 主评
	 */
	protected void loadComment() {
		// Fetches the overall comment for this news coupon (is_info_coupon=1); failures and flags
		// other than "1" leave the comment area as it is.
		StringBuffer sb = new StringBuffer(DdUtil.getUrl(mthis,
				R.string.overall_new));
		sb.append("?disid=").append(mCouponId);
		sb.append("&is_info_coupon=1");
		DdUtil.getBin(mthis, sb.toString(), DdUtil.LoadingType.NOLOADING,
				new OnGetBinListener() {

					@Override
					public void onGetBinError(String result) {

					}

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] data) {
						if (bin != null && bin.getInfoMap() != null) {
							CommonProtoBufResult.Map map = bin.getInfoMap();
							if ("1".equals(map.get("flag"))) {
								OverallComment com = OverallComment.parse(map);
								if (com != null) {
									loadCommentView(com);
								}
							}
						}
					}

					@Override
					public void onGet(int date) {

					}
				});
	}

	/**
	 * Shows every comment image in a gallery dialog that closes on an outside touch and opens with
	 * the zoomout animation. Each entry is "$"-separated: the first part is the image URL and the
	 * second and third form the caption, so "u$a$b" shows image u with the caption "a  b". Entries
	 * with fewer than three parts would fail at getView.
	 */
	public void onAlbumClick(final OverallComment comment) {

		final View detail_gallery = LayoutInflater.from(mthis).inflate(
				R.layout.detail_grelly, null);
		// A new dialog is created on each call and replaces the one stored before.
		mCommentDialog = new Dialog(mthis, R.style.dialog_detail);
		mCommentDialog.setCanceledOnTouchOutside(true);
		Gallery g = (Gallery) detail_gallery.findViewById(R.id.gallery);
		g.setVerticalFadingEdgeEnabled(false);
		g.setHorizontalFadingEdgeEnabled(false);
		g.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View detail_gallery = LayoutInflater.from(mthis).inflate(
						R.layout.detail_grelly_item, null);
				ImageView view = (ImageView) detail_gallery
						.findViewById(R.id.gallery_image);
				if (comment.getImageUrls() != null
						&& comment.getImageUrls().length >= 1) {
					aq.id(view).displayImage(
							comment.getImageUrls()[position].split("\\$")[0],
							R.drawable.none);
				}
				TextView stextView = (TextView) detail_gallery
						.findViewById(R.id.show_user);

				String text = getItem(position).split("\\$")[1] + "  "
						+ getItem(position).split("\\$")[2];
				stextView.setText(text);
				return detail_gallery;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public String getItem(int position) {
				return comment.getImageUrls()[position];
			}

			@Override
			public int getCount() {
				return comment.getImageUrls().length;
			}
		});
		mCommentDialog.setContentView(detail_gallery);
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomout);
		mCommentDialog.show();
		detail_gallery.setVisibility(View.VISIBLE);
		detail_gallery.startAnimation(mAnimation);
	}

	public void onPicImageDetailClick(View view) {
		// Opens the coupon's detail image URL in the web viewer; mCoupon must already be loaded.
		DdUtil.toWeb(mthis, mCoupon.getDetailImageUrl());

	}

	/**
	 * Adapter behind mListView1 that turns drainage entries into rows, loading logos through
	 * FinalBitmap; with no data set it reports zero rows.
	 */
	private class CustomListAdapter extends BaseAdapter {
		private List<Drainage> mData;
		private Context mContext;
		private FinalBitmap mFinalBitmap;

		public CustomListAdapter(Context context) {
			mContext = context;
			mFinalBitmap = FinalBitmap.create(context);
		}

		/**
		 * A null list leaves the adapter empty, and an empty list is stored without notifying, so
		 * views already on screen are not refreshed.
		 */
		public void setData(List<Drainage> data) {
			mData = data;
			if (mData == null)
				return;
			if (!mData.isEmpty())
				notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Drainage getItem(int position) {
			return mData == null ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_news_drainage, null);
			}

			// ViewHolder.get looks up the child views by id within the reused row view.
			TextView textView = ViewHolder.get(convertView, R.id.text);
			ImageView imageView = ViewHolder.get(convertView, R.id.image);

			Drainage drainage = getItem(position);

			textView.setText(drainage.getTitle());
			mFinalBitmap.display(imageView, drainage.getLogoUrl());
			return convertView;
		}
	}
}
