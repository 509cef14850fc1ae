/*
 * Shows the text passed in the diDesc intent extra in the odd_desc view, under the title 优惠详情.
 */
package com.taldario.android.privilege.activity;

import android.os.Bundle;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.util.MyQuery;

/**
 * 显示优惠详情描述文字的页面
 */
public class OrderDetailDescAct extends BaseActivity{
	String diDesc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		diDesc=this.getIntent().getStringExtra("diDesc");
		setContentView(R.layout.order_detail_desc);
		DdUtil.setTitle(mthis, "优惠详情");
		aq.id(R.id.odd_desc).text(diDesc);
	}
}
