/*
 * Lists recommended apps fetched from the recommended-app endpoint, with each row showing a name
 * and an optional icon; tapping a row downloads that app from its url into a cache folder.
 * onCreate sets the layout, the cache time, the title, the list view, the URL and the adapter
 * before the base onCreate runs. Each OnGetBin appends the response rows to list and then hands on
 * to the base class.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐应用
 */
public class RecommendAct extends PageListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.recommend_list);
		setCacheTime(DBService.hour1);
		DdUtil.setTitle(mthis, "推荐应用");
		listView = (ListView) findViewById(R.id.recommend_list);
		needurl = true;
		url = DdUtil.getUrl(mthis, R.string.get_recommended_app_list)
				+ "?apptype=a&app=coupon";
		adapter = new ListAdapter(mthis, list,
				R.layout.recommend_list_item, new String[] { "name" },
				new int[] { R.id.recommend_txt });
		super.onCreate(savedInstanceState);
	}

	@Override
	public void OnGetBin() {

		dealFun();
		super.OnGetBin();
	}

	/**
	 * Converts each result row to a map and appends it, so rows accumulate across responses. The
	 * click listener is replaced on each call.
	 */
	void dealFun() {
		List<CommonProtoBufResult.Map> list3 = rs_2.getResultListList();
		for (CommonProtoBufResult.Map o : list3) {
			list.add(DdUtil.getMapFromBin(o));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes list directly, which matches getCount.
				HashMap map = (HashMap) list.get(position);
				DDService.dowloadApp(mthis, DdUtil
						.getStrNotNull(map.get("url")),
						"/couponsite/cache/coupon/");
			}
		});

	}

	public class ListAdapter extends SimpleAdapter {

		@Override
		public int getCount() {
			// Reads the shared list field, so rows added by dealFun are counted without rebuilding
			// the adapter.
			return list.size();
		}

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			HashMap map = (HashMap) list.get(position);
			String smallpic = DdUtil
					.getStrNotNull(map
							.get("image"));
			ImageView image = (ImageView) v.findViewById(R.id.recommend_image);
			// The icon shows only for a value longer than two characters. A value containing http:
			// or https: anywhere is used as it is, and any other value is taken as a file name
			// under the small-image base. Otherwise the icon is hidden.
			if (smallpic != null && smallpic.length() > 2) {
				image.setVisibility(View.VISIBLE);
				if (smallpic.indexOf("http:") >= 0 || smallpic.indexOf("https:") >= 0) {
					aq.id(image).image(smallpic);
				} else {
					aq.id(image)
							.image(
									"http://timg.couponsite.example/city/images/small/"
											+ smallpic);
				}

			} else {
				image.setVisibility(View.GONE);
			}

			return v;
		}

	}
}
