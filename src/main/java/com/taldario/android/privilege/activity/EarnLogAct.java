package com.taldario.android.privilege.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of the current user's income records. Each row shows the income text, the coin amount
 * and the date.
 */
public class EarnLogAct extends PageListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.spendlog);
		needshownodata = true;
		nodataMsg = "您还没有收入哦，去赚点丁币吧";
		// The user id goes into the query string, so the list always belongs to whoever is logged
		// in when the screen opens.
		url = DdUtil.getUrl(mthis, R.string.get_incomeinfo) + "?userid=" + DdUtil.getUserId(mthis);
		listView = (ListView) this.findViewById(R.id.list1);
		// The adapter wraps the same list object that OnGetBin appends to. It maps incomeInfo,
		// coinNum and incomeDate to the title, amount and description views.
		adapter = new ListAdapter(this, list, R.layout.earnlog_item, new String[] { "incomeInfo", "coinNum", "incomeDate" }, new int[] { R.id.txt_tit, R.id.txt_jinnum, R.id.txt_des });
		// Called last, after url, listView and adapter are assigned.
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings({ "unused", "unchecked" })
	@Override
	public void OnGetBin() {
		// An empty page adds no rows, but super.OnGetBin still runs below.
		if (rs_2.getResultListCount() > 0) {
			List<CommonProtoBufResult.Map> list2 = rs_2.getResultListList();
			for (CommonProtoBufResult.Map obj : list2) {
				HashMap<String, String> map = DdUtil.getMapFromBin(obj);
				// Marks every amount as a gain, e.g. "15" is shown as "+15".
				map.put("coinNum", "+" + map.get("coinNum"));
				list.add(map);
			}
		}
		// Called after this page's rows are appended to list.
		super.OnGetBin();
	}

	@SuppressWarnings("rawtypes")
	public class ListAdapter extends SimpleAdapter {

		/** Remember our context so we can use it when constructing views. */
		Context context;

		@Override
		public int getCount() {
			// Counts the outer list rather than the data given to the constructor. Here both are
			// the same object.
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
		// Here we colour the coin amount and set the coin icon.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Let the adapter provide a 'normal'(default) view first
			View v = super.getView(position, convertView, parent);

			// coinCate is not bound through from/to. It only picks the amount colour and the coin
			// icon.
			String coinCate = (String) ((Map) list.get(position)).get("coinCate");
			// Grab a reference to our image view
			ImageView coin_kind = (ImageView) v.findViewById(R.id.coin_kind);
			TextView txt_jinnum = (TextView) v.findViewById(R.id.txt_jinnum);
			txt_jinnum.setTextColor(DDService.getCoinColorByType(mthis, coinCate));
			// Set the right icon on our ImageView
			coin_kind.setImageResource(DDService.getCoinImgByType(coinCate));

			return v;
		}
	}

}
