package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.androidquery.callback.ImageOptions;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.inte.IInti;
import com.taldario.framework.util.MyQuery;

/**
 * Shows dish details in a dialog; the member price appears only for a logged-in user whose
 * has_card is exactly "1" and whose member_price is non-empty, otherwise the preferential price is
 * shown.
 */
public class DetailAct extends BaseActivity implements IInti {
	/**
	 * Null or any value other than "1" counts as having no card.
	 */
	String has_card;
	boolean fileCache;

	/**
	 * 菜品详情
	 */
	void showDishDetailDialog(String dish_name, String quondam_price, String preferential_price, String course_desc, String urlStr, String scale_count,
			String member_price) {
		// 对话框属性
		final Dialog dialog = new Dialog(mthis, R.style.dialog_detail);
		// 点击外部可以消失
		dialog.setCanceledOnTouchOutside(true);
		// 加载布局资源
		View v = aq.inflate(null, R.layout.dish_detail_layout, null);
		// 获取按钮
		View cancel = v.findViewById(R.id.cancel);
		// 取消按钮点击事件
		aq.id(cancel).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 让对话框消失
				dialog.dismiss();
				aq.dismiss(dialog);
			}
		});
		// 取消按钮触摸事件的处理
		cancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				dialog.dismiss();
				aq.dismiss(dialog);
				// Returning false leaves the touch unconsumed, so the click listener above still
				// receives it.
				return false;
			}
		});
		// 设置控件的显示状态
		((MyQuery) aq.id(v.findViewById(R.id.dish_detail_image))).visible();
		((MyQuery) aq.id(v.findViewById(R.id.dish_detail_name_tv1))).visible();
		((MyQuery) aq.id(v.findViewById(R.id.dish_detail_name_tv2))).gone();
		// 设置文本框等值
		((MyQuery) aq.id(v.findViewById(R.id.dish_detail_name_tv1))).text(dish_name);

		// The image is cached in memory and on disk with corner radius 7, and the preset bitmap
		// fills the view until the download finishes.
		final ImageOptions options = new ImageOptions();
		options.fileCache = true;
		options.memCache = true;
		options.round = 7; // 圆角

		options.preset = BitmapFactory.decodeResource(mthis.getResources(), R.drawable.no_img_detail);
		// 加载图片
		aq.id(v.findViewById(R.id.dish_detail_image)).image(urlStr, options);
		((MyQuery) aq.id(v.findViewById(R.id.dish_detail_course_desc))).text(course_desc);
		((MyQuery) aq.id(v.findViewById(R.id.dish_detail_quondam_price))).text("原价:￥" + quondam_price);
		// 判断是否是会员
		if (DdUtil.isUserLogin(mthis) && has_card != null && has_card.equals("1")) {
			// 判断会员价是否为空,是空则显示优惠价
			if (!TextUtils.isEmpty(member_price))
				((MyQuery) aq.id(v.findViewById(R.id.dish_detail_member_price))).text("会员价:￥" + member_price);
			else
				((MyQuery) aq.id(v.findViewById(R.id.dish_detail_member_price))).text("优惠价:￥" + preferential_price);
		} else {
			// 不是会员显示优惠价
			((MyQuery) aq.id(v.findViewById(R.id.dish_detail_member_price))).text("优惠价:￥" + preferential_price);
		}
		((MyQuery) aq.id(v.findViewById(R.id.dish_detail_scale_count))).text(scale_count);
		((MyQuery) aq.id(v.findViewById(R.id.dish_detail_push_cart))).invisible();
		TextView quondam_price_tv = (TextView) v.findViewById(R.id.dish_detail_quondam_price);
		// The original price is struck through because the member or preferential price shown with
		// it replaces it.
		quondam_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		dialog.setContentView(v);
		aq.show(dialog);
	}

}
