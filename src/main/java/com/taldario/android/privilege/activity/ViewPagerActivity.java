/*
 * Shows a three-page pager built in code, with one full-screen TextView per entry of TEXTS on the
 * matching COLORS background. Only the last page reacts to a tap.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Guide pager. A tap on the last page closes it; when started from the logo screen
 * (extra isfromlogo) the home screen follows.
 */
public class ViewPagerActivity extends Activity {

	private static final String[] TEXTS = { "身边优惠 一手掌握", "领取优惠券 到店使用", "开始使用" };
	/**
	 * Must have as many entries as TEXTS, since instantiateItem indexes both with the same
	 * position.
	 */
	private static final int[] COLORS = { 0xFFE8553D, 0xFF3D8BE8, 0xFF4CAF50 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return TEXTS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own key, because instantiateItem returns the view it adds.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(ViewPagerActivity.this);
				page.setText(TEXTS[position]);
				page.setTextColor(Color.WHITE);
				page.setTextSize(24);
				page.setGravity(Gravity.CENTER);
				page.setBackgroundColor(COLORS[position]);
				// TEXTS.length - 1 is 2, the "开始使用" page; this holds because getCount is
				// TEXTS.length.
				if (position == TEXTS.length - 1) {
					page.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getIntent().getBooleanExtra("isfromlogo", false)) {
								startActivity(new Intent(ViewPagerActivity.this, MainActivity.class));
							}
							finish();
						}
					});
				}
				// Added here and removed in destroyItem, so the container holds only the pages the
				// pager keeps alive.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
	}
}
