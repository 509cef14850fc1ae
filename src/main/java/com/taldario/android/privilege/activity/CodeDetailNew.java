/*
 * Shows one coupon's QR-code details: a title, serial number and time from intent extras, plus a
 * QR image downloaded into an ImageView. Any failure during setup leaves the page open and shows a
 * short "加载失败" toast.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.json.CommonBeanResult;

import java.util.HashMap;

/**
 * 二维码详情页面
 * 
 */
public class CodeDetailNew extends BaseActivity {
	String json;
	TextView usertitle, sid, timer, tow_code_show;
	ImageView tow_code;
	private CommonBeanResult<HashMap> rs_1;
	String usertitleStr, sidStr, timerStr, tow_codeStr, img, tow_code_showStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.code_detai_new);
		// The json extra only decides, in init, whether the other extras are read; when it is
		// present the text fields keep their unset values.
		json = getIntent().getStringExtra("json");
		try {
			// Any exception from init is shown to the user as a short message, and the page stays
			// open with whatever was set before it.
			init();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 将数据封装到控件上
	@SuppressWarnings("unchecked")
	public void init() {
		usertitle = (TextView) findViewById(R.id.usertitle);
		timer = (TextView) findViewById(R.id.timer);
		tow_code_show = (TextView) findViewById(R.id.tow_code_show);
		tow_code = (ImageView) findViewById(R.id.tow_code);
		sid = (TextView) findViewById(R.id.sid);
		Intent it = getIntent();
		if (json == null) {
			// The extras map as img to img, qrcode to tow_codeStr, usertitleStr to the title,
			// timer to the time and sid to the serial number.
			img = it.getStringExtra("img");
			tow_codeStr = it.getStringExtra("qrcode");
			usertitleStr = it.getStringExtra("usertitleStr");// 标题
			timerStr = it.getStringExtra("timer");// 时间
			sidStr = it.getStringExtra("sid");// 编号
		}
		// 设置字体大小
		sid.setTextSize(22);
		sid.setText(sidStr);
		timer.setText(timerStr);
		// 设置标题
		DDService.setTitle(mthis, usertitleStr, null, null);
		usertitle.setText(usertitleStr);

		tow_code_showStr = it.getStringExtra("tow_code_showStr");
		// The qrcode value goes through DdUtil.getUrl before download2DImg loads it into tow_code.
		tow_codeStr = DdUtil.getUrl(mthis, tow_codeStr);
		DDService.download2DImg(mthis, tow_code, tow_codeStr, null, true);
	}
}
