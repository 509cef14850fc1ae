package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of ways to earn coins. Tapping a row opens that rule's detailUrl in WebViewActivity.
 */
public class EarnMoneyAct extends PageListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.spendlog);
		needcache = true;

		// A "tab" extra with any value other than -1 hides the header bar. Without it, or with -1,
		// the header shows and gets its own title.
		if (getIntent().getIntExtra("tab", -1) != -1) {
			this.findViewById(R.id.head_top_rl).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.head_top_rl).setVisibility(View.VISIBLE);
			DdUtil.setTitle(mthis, "如何赚金币");
		}
		url = DdUtil.getUrl(mthis, R.string.get_gold_rule) + "?userid=" + DdUtil.getUserId(mthis);
		listView = (ListView) this.findViewById(R.id.list1);
		// txt_des gets no column here; getView hides it for every row.
		adapter = new ListAdapter(this, list, R.layout.earnlog_item, new String[] { "ruleTitle", "encourageCionNum" }, new int[] { R.id.txt_tit, R.id.txt_jinnum });
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position indexes list directly, with no header offset.
				Map<String, String> map = (Map) list.get(position);
				Intent it = new Intent(mthis, WebViewActivity.class);
				it.putExtra("url", map.get("detailUrl"));
				mthis.startActivity(it);
			}
			
			
		});
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings({ "unused", "unchecked" })
	@Override
	public void OnGetBin() {
		if (rs_2.getResultListCount() > 0) {
			List<CommonProtoBufResult.Map> list2 = rs_2.getResultListList();
			for (CommonProtoBufResult.Map obj : list2) {
				HashMap<String, String> map = DdUtil.getMapFromBin(obj);
				// Replaces the raw amount with display text, e.g. "20" becomes "+20" followed by
				// the coin name, and "-1" becomes "得" followed by the coin name. encourageCionCate
				// stays raw because getView needs it for the colour and the icon.
				map.put("encourageCionNum", ("-1".equals(map.get("encourageCionNum")) ? "得" : "+" + map.get("encourageCionNum")) + DDService.getCoinNameByType(map.get("encourageCionCate")));
				list.add(map);
			}
		}
		super.OnGetBin();
	}

	@SuppressWarnings("rawtypes")
	public class ListAdapter extends SimpleAdapter {

		/** Remember our context so we can use it when constructing views. */
		Context context;

		@Override
		public int getCount() {
			// Counts the outer list, which is the same object passed as data.
			return list.size();
		}

		/**
		 * 
		 * @param context
		 *            The context where the View associated with this
		 *            SimpleAdapter is running
		 * @param data
		 *            A List of Maps. Each entry in the List corresponds to one
		 *            row in the list. The Maps contain the data for each row.
		 *            Should include all the entries specified in "from"
		 * @param resource
		 *            Resource identifier of a view layout that defines the
		 *            views for this list item. Should include at least those
		 *            named in "to"
		 * @param from
		 *            A list of column names that will be added to the Map
		 *            associated with each item.
		 * @param to
		 *            The views that should display column in the "from"
		 *            parameter.
		 */

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;

		}

		// This gets called each time a row is drawn.
		// Here we show the rule logo, the coin icon and colour the coin amount.
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Let the adapter provide a 'normal'(default) view first
			View v = super.getView(position, convertView, parent);

			// Reads the raw category and logo from the row map, since neither is bound through
			// from/to.
			Map<String, Object> map = (Map) list.get(position);
			String encourageCionCate = (String) map.get("encourageCionCate");
			String ruleLogo = (String) map.get("ruleLogo");
			// Grab a reference to our image view
			ImageView img_jp = (ImageView) v.findViewById(R.id.img_jp);
			// The row layout is shared with EarnLogAct. This list turns on img_jp and turns off
			// txt_des, and does both on every call because super.getView may return a recycled
			// row.
			img_jp.setVisibility(View.VISIBLE);
			// Loads the ruleLogo URL into img_jp through aq.
			aq.id(img_jp).image(ruleLogo);
			ImageView coin_kind = (ImageView) v.findViewById(R.id.coin_kind);
			// Set the right icon on our ImageView
			coin_kind.setImageResource(DDService.getCoinImgByType(encourageCionCate));
			v.findViewById(R.id.txt_des).setVisibility(View.GONE);
			TextView txt_jinnum = (TextView) v.findViewById(R.id.txt_jinnum);
			txt_jinnum.setTextColor(DDService.getCoinColorByType(mthis, encourageCionCate));
			return v;
		}
	}

}
