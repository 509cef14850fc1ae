/*
 * Holds the views of one album list row so they can be looked up once and reused; its fields are
 * package-private and it has no logic.
 */
package com.taldario.framework.pinnedlistview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AlbumViewHolder {
		View rootview;
		View cell_right_tag_ll;

		TextView coupon_subtile;

		TextView cell_right_tag_tv;

		View rl_main;
		View cell_child_one;
		View cell_child_two;
		ImageView img_tj;
		//左边
		ImageView leftimg;
		ImageView cell_right_tag_image;
		ImageView new_coupon_tag_image;

		 TextView poiintroduce_3;
		 TextView address;
		 TextView poiname;
		 TextView lable_title;
		 TextView main_title_tv;
		 TextView src_price_tag_tv;
		 TextView sub_title_tv;
}
