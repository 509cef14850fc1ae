/*
 * Converts between dp and pixels using the screen density, and limits the width of title TextViews
 * so they leave room for a row of icons. The constructor writes density and scale into static
 * fields, so all instances share the values from the latest construction, and conversions rely on
 * a constructor having run. Both width methods measure the title, convert it to dp, subtract fixed
 * margins from the screen width in dp, and cap the view only when the title is wider than the
 * remaining room.
 */
package com.taldario.android.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.privilege.activity.BaseActivity;

public class DensityUtil {

	private static float dmDensityDpi = 0.0f;
	private static DisplayMetrics dm;
	private static float scale = 0.0f;
	private int screen_width_dp;

	public DensityUtil(Context context) {
		dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		setDmDensityDpi(dm.densityDpi);
		// Scale is dpi over the 160-dpi baseline: 480 dpi gives 3.0.
		scale = getDmDensityDpi() / 160;
	}

	public float getDmDensityDpi() {
		return dmDensityDpi;
	}

	public void setDmDensityDpi(float dmDensityDpi) {
		this.dmDensityDpi = dmDensityDpi;
	}

	public int dip2px(float dipValue) {

		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 7 dp at scale
		// 1.5 gives 10.5 + 0.5, which is 11 px.
		return (int) (dipValue * scale + 0.5f);

	}

	public int px2dip(float pxValue) {
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public String toString() {
		return " dmDensityDpi:" + dmDensityDpi;
	}

	/**
	 * 计算分类页面的宽度，以及适配是否有ic栏显示
	 * 
	 * @param mthis
	 * @param ic_count
	 * @param textView
	 * @param title
	 * @param isAds
	 *            若为广告 则图片肯定显示
	 */
	public void setTextViewWidth(BaseActivity mthis, int ic_count,
			TextView textView, String title, boolean isAds) {
		try {
			TextPaint paint = textView.getPaint();
			float len = paint.measureText(title);

			// measureText returns pixels, which are converted to dp so they can be compared with
			// the dp widths below.
			int text_width_dp = px2dip(len);// 文字宽度 计算出来可能为0
			// 计算空间宽度
			int margin_left = 20;// container margin left
			int margin_right = 20;// container margin right
			int img_width = 66;// img_width=width
			int add = 20;// add 防止缩动

			DisplayMetrics metrics = mthis.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int width_dp = px2dip(width);// 屏幕宽度
			// 可用宽度
			int nonimg_width = width_dp - margin_left - img_width
					- margin_right;// 前台无商户照片情况下
			int max_width = nonimg_width;
			if (DdUtil.showPic(mthis) || isAds) {
				max_width = nonimg_width - 75;
			}

			// Screens too narrow for the formula fall back to 140 dp with pictures or 220 dp
			// without.
			if (max_width <= 0 && (DdUtil.showPic(mthis) || isAds)) {
				max_width = 140;
			} else if (max_width <= 0) {

				max_width = 220;

			}
			// More icons leave less room: one icon allows max + 40, two allow max + 20 and three
			// allow max. A wider title gets that fixed width in pixels; otherwise the view is
			// reset to wrap_content. With max 179 and one icon, a 230 dp title exceeds 219 and is
			// fixed at dip2px(219). Other counts leave the layout unchanged.
			switch (ic_count) {
			case 0:// 无IC
				// 设置宽度满
				setDefault(textView);
				break;
			case 1:// 有一个IC
				if (text_width_dp > max_width + 40) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							dip2px(max_width + 40),
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					textView.setLayoutParams(lp);
				} else {
					setDefault(textView);
				}

				break;
			case 2:// 有两个IC
				if (text_width_dp > max_width + add) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							dip2px(max_width + add),
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					textView.setLayoutParams(lp);
				} else {
					setDefault(textView);
				}
				break;
			case 3:// 有三个IC
				if (text_width_dp > max_width) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							dip2px(max_width), RelativeLayout.LayoutParams.WRAP_CONTENT);
					textView.setLayoutParams(lp);
				} else {
					setDefault(textView);
				}
				break;

			default:
				break;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 适配详情页面的style
	 * 
	 * @param mthis
	 * @param ic_count
	 * @param textView
	 * @param title
	 * @param isAds
	 */
	public void setTextViewWidthDetail(Activity mthis, int ic_count,
			TextView textView, String title, boolean isAds) {
		try {
			TextPaint paint = textView.getPaint();
			float len = paint.measureText(title);

			int text_width_dp = px2dip(len);// 文字宽度 计算出来可能为0
			// 计算空间宽度
			int margin_left = 45;// container margin left
			int margin_right = 10;// container margin right
			int ic_width = 44;// ic 宽度
			int right_seta = 10;
			int add = 20;// add 防止缩动

			DisplayMetrics metrics = mthis.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int width_dp = px2dip(width);// 屏幕宽度
			// 可用宽度
			int max_width = width_dp - margin_left - right_seta - ic_width
					- margin_right - add;

			// With no icon, or a short title and one icon, the max width is the full screen width
			// in pixels. Counts of three or more change no width.
			switch (ic_count) {
			case 0:// 无IC
					// 设置宽度满
				textView.setMaxWidth(width);
				break;
			case 1:// 有一个IC
				if (text_width_dp > max_width + add) {
					textView.setMaxWidth(dip2px(max_width + add));
				} else {
					textView.setMaxWidth(width);
				}
				break;
			case 2:// 有两个IC
				if (text_width_dp > max_width) {
					textView.setMaxWidth((dip2px(max_width)));
				} else {
					setDefault(textView);
				}
				break;
			}
			// Runs for every icon count, after the switch. When case 2 called setDefault, these
			// are the new params, so the 25 dp left margin is still applied. The cast assumes the
			// view sits in a RelativeLayout; otherwise the exception is caught and printed.
			RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) textView
					.getLayoutParams();
			margin.leftMargin = dip2px(25f);
			textView.setLayoutParams(margin);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Screen width in dp, computed once and cached. Zero means it has not been computed yet.
	 */
	private int getWidth(Context mthis) {

		if (0 != screen_width_dp) {
			return screen_width_dp;
		}

		int screen_width = mthis.getResources().getDisplayMetrics().widthPixels;

		this.screen_width_dp = px2dip(screen_width);

		return screen_width_dp;
	}

	/**
	 * Replaces the params with fresh wrap_content params, which drops any margins or layout rules
	 * the view had before.
	 */
	private void setDefault(TextView textView) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(lp);
	}
}
