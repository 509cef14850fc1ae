/*
 * Screen where the user enters request text and an optional phone number, then submits them with
 * one button. A non-blank trimmed request is URL-encoded into a query string, together with the
 * phone and the current city id, appended to the iwant endpoint, and sent through DdUtil.getBin
 * with the system loading indicator. The reply's reason is always shown as a tip, and the screen
 * closes only when the reply flag equals "1".
 */
package com.taldario.android.privilege.activity.search;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

public class SearchSubmitActivity extends BaseActivity {
	/**
	 * Request text; it must be non-blank after trimming before anything is sent.
	 */
	EditText content;
	/**
	 * Phone field; it may be left empty, and is then sent as an empty phone parameter.
	 */
	EditText phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_submit);
		DDService.setTitle(mthis, "我想要的优惠券", null, null);
		content = (EditText) findViewById(R.id.search_submit_edit1);
		phone = (EditText) findViewById(R.id.search_submit_edit2);
		Button but = (Button) findViewById(R.id.search_submit_but);
		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input made only of whitespace counts as empty, so the prompt tip is shown
				// instead of sending.
				if(content.getText().toString().trim().length()>0){
					String message = content.getText().toString().trim();
					String phoneNum = phone.getText().toString().trim();
					// Uri.encode stops characters such as & or = in the text from splitting the
					// query; for example "a&b" is sent as "a%26b".
					DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.iwant)+"?content="+Uri.encode(message)+"&phone="+Uri.encode(phoneNum)+"&g_mapid="+DdUtil.getCurrentCityId(mthis),
				    		DdUtil.LoadingType.SYSTEMLOADING,new OnGetBinListener() {
				    			@Override
				    			public void onGet(int percent) {
				    				
				    			}

				    			@Override
				    			public void onGetFinish(CommonProtoBufResult.rs result, byte[] image) {
				    				DdUtil.showTip(mthis, result.getInfoMap().get("reason"));
				    				// Putting the literal first avoids a null check when the flag
				    				// key is absent. Any other value keeps the screen open so the
				    				// user can edit and resend.
				    				if("1".equals(result.getInfoMap().get("flag"))){
				    					finish();
				    				}
				    			}

				    			@Override
				    			public void onGetBinError(String reason) {
				    				
				    			}
				    		});
				}else{
					DdUtil.showTip(mthis, "请输入要提交的内容");
				}
			}
		});
		
	}
}
