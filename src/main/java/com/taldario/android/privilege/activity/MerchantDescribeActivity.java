/*
 * Shows the merchant description passed in the intent extra "text", and shows a no-data tip when
 * that text is empty.
 */
package com.taldario.android.privilege.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;

public class MerchantDescribeActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_describe_layout);
		DDService.setTitle(mthis, "商户简介");
		String text=getIntent().getStringExtra("text");
		TextView mTextView=(TextView)findViewById(R.id.text);
		// Only an exactly empty string shows the tip; a null extra does not match "".
		if("".equals(text)){
			findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
		}
		mTextView.setText(text);
	}

}
