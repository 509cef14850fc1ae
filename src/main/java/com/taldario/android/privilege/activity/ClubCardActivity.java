/*
 * Shows the signed-in user's membership cards as a list and links to local merchants that offer
 * cards. Before super.onCreate, onCreate sets up the views, the listeners and a request url built
 * from the user id and city id. Each result page arrives in OnGetBin, which appends its rows to
 * the shared list or shows the empty-state tip. Tapping a row opens VipCardDetailAct with that
 * card's merchant and card ids. Coming back to a page that showed no cards requests the data
 * again.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.MyQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的会员卡
 * 
 */
public class ClubCardActivity extends PageListActivity implements
		View.OnClickListener {

	/**
	 * Set in onCreate and cleared by the first onResume, so only later resumes can trigger a
	 * reload.
	 */
	boolean bCreated = true;

	TextView goto_local_club_tv, local_hot_club_inc_tv, top_goto_local_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout, listView, adapter, listeners and url all exist before super.onCreate runs at
		// the end of this method.
		setContentView(R.layout.clubcardlog);
		bCreated = true;

		findViews();
		setEvent();
		accessData();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		if (bCreated) {
			bCreated = false;
		} else {
			// 无数据提示可见时重新请求
			if (findViewById(R.id.tip_noresult).getVisibility() == View.VISIBLE) {
				getBin(url, false, true, null);
			}
		}

		super.onResume();
	}

	// find view
	private void findViews() {
		DdUtil.setTitle(mthis, "会员卡");

		goto_local_club_tv = (TextView) findViewById(R.id.no_print_tv3);
		goto_local_club_tv.setText(Html
				.fromHtml("<u>看看有会员卡的商户＞</u>"));

		local_hot_club_inc_tv = (TextView) findViewById(R.id.local_hot_activity_inc_tv);
		local_hot_club_inc_tv.setText(Html
				.fromHtml("<u>本地会员卡商户推荐＞</u>"));

		listView = (ListView) findViewById(R.id.clubcard_list);

		// Only merchant_name is bound by SimpleAdapter; the card image is set by hand in getView.
		adapter = new ListAdapter(this, list, R.layout.clubcardlog_item,
				new String[] { "merchant_name" }, new int[] { R.id.giftname });

		findViewById(R.id.no_print_image)
				.setBackgroundResource(R.drawable.no_clubcard_tips_ic);
	}

	// 监听
	private void setEvent() {
		goto_local_club_tv.setOnClickListener(this);
		local_hot_club_inc_tv.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The row id, not the raw position, indexes list. A SimpleAdapter row's id equals
				// its data index, while rows outside the adapter's data, such as headers or
				// footers, report -1 and are ignored.
				if (id != -1) {
					position = (int) id;
					try {
						HashMap<String, String> map = (HashMap) list.get(position);
						Intent it = new Intent(mthis, VipCardDetailAct.class);
						it.putExtra("merchantid", map.get("merchantid"));
						it.putExtra("cardid", map.get("card_id"));
						startActivityForResult(it, 99);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/** 获取原始绑定数据并显示到页面后 */
	@Override
	public void OnGetBin() {
		// Rows accumulate in list across calls, and the ll_line separator appears once data
		// exists. An empty result shows the tip and retitles the page "提示" instead.
		if (rs_2.getResultListCount() > 0) {
			aq.id(R.id.ll_line).visible();
			findViewById(R.id.tip_noresult).setVisibility(View.GONE);
			List<CommonProtoBufResult.Map> list1 = rs_2.getResultListList();
			for (CommonProtoBufResult.Map cb : list1) {
				HashMap<String, String> map = DdUtil.getMapFromBin(cb);
				list.add(map);
			}
		} else {
			findViewById(R.id.tip_noresult).setVisibility(View.VISIBLE);
			DdUtil.setTitle(mthis, "提示");
		}
		super.OnGetBin();
	}

	@Override
	public void refresh() {
		// The separator stays hidden until OnGetBin receives rows again.
		aq.id(R.id.ll_line).gone();
		super.refresh();
	}

	// 数据请求
	private void accessData() {
		needshownodata = false;// 不显示加载报错 而显示一个有图的界面

		// For user 42 in city 7 the query becomes ?userid=42&g_mapid=7.
		url = DdUtil.getUrl(mthis, R.string.get_user_membercare_list) + "?userid="
				+ DdUtil.getUserId(mthis) + "&g_mapid="
				+ DdUtil.getCurrentCityId(mthis);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_print_tv3:// 看看有会员卡的商户
		// Both links fall through to the same merchant list.
		case R.id.local_hot_activity_inc_tv:
			//商户列表
			Intent gotoLocalIntent = new Intent(mthis, LocalClubCardAct.class);
			startActivity(gotoLocalIntent);
			break;

		}
	}

	// Listview 自定义适配器
	public class ListAdapter extends SimpleAdapter {
		Context context;

		@SuppressWarnings("unchecked")
		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, String> map = (HashMap) list.get(position);

			ImageView giftimg = ((ImageView) view.findViewById(R.id.giftimg));
			String imgpath = map.get("img");
			// With pictures turned off the image is hidden. Otherwise a rounded remote image loads
			// only when the path is non-empty and not the literal text "null"; any other path gets
			// the placeholder.
			if (!DdUtil.showPic(mthis)) {
				giftimg.setVisibility(View.GONE);
			} else {
				if (imgpath != null && imgpath.length() > 0
						&& !"null".equals(imgpath)) {

					aq.id(giftimg).imageRound(imgpath);
				} else {
					giftimg.setImageResource(R.drawable.none);
				}
			}

			return view;
		}

	}

}
