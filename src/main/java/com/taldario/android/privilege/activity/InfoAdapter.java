package com.taldario.android.privilege.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.PoiInfo;

import java.util.ArrayList;

/**
 * The shop rows of ShopInfoActivity: one row a PoiInfo, showing its name. The list is the
 * screen's own, so a refill followed by notifyDataSetChanged shows the new shops.
 */
public class InfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<PoiInfo> list;

	public InfoAdapter(Context context, ArrayList<PoiInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PoiInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_info_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.shop_info_name)).setText(list.get(position).getPoiname());
		return convertView;
	}
}
