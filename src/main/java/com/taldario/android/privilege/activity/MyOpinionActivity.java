/*
 * Feedback screen where the user types a suggestion and optional contact text. The submit button
 * sends both as query parameters through the inherited getJson request. When the response arrives,
 * OnGetJson shows the server's "result" message as a tip and closes the screen. A second button
 * opens the phone dialer with a fixed number.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.Tools;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class MyOpinionActivity extends TaldarioActivity{
	private ImageButton setPoint = null;  
	private Button call;
	private Button suggestion_btn;
	private EditText suggestion;
	private EditText communication_text;
	@Override
	public void OnGetJson() {
		// The response is parsed into a map-backed result, and the "result" entry of its info map
		// is shown. The activity finishes right after, so it ends once any response has been
		// handled.
		CommonBeanResult<HashMap> commentList = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
		DdUtil.showTip(mthis, commentList.getInfoMap().get("result").toString());
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.woyouyijian);	
		DDService.setTitle(mthis, "意见反馈", null, null);
		Tools.keyboardOff(mthis);
		suggestion=(EditText) findViewById(R.id.suggestion);
		call=(Button) findViewById(R.id.call);
		suggestion_btn=(Button) findViewById(R.id.suggestion_btn);
		communication_text=(EditText) findViewById(R.id.communication_text);
		suggestion_btn.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				// Input made only of whitespace counts as empty, so "   " shows a prompt and sends
				// nothing.
				if(suggestion.getText().toString()!=null&&suggestion.getText().toString().trim().length()==0){
					DdUtil.showTip(mthis, "请输入内容");
				}else{
				// Both fields go through Uri.encode, so spaces, ampersands and non-ASCII text
				// cannot break the query string. The contact field is sent even when blank.
				getJson(getResources().getString(R.string.giveusmessage)+"?content="+Uri.encode(suggestion.getText().toString())+"&contact="+Uri.encode(communication_text.getText().toString()),true);//提交数据
				}

			}
		});
		call.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:4000000000");
				// ACTION_DIAL only fills in the dialer and the user still has to press call, so no
				// call permission is needed here.
				Intent it = new Intent(Intent.ACTION_DIAL, uri); 
				startActivity(it);
				
			}
		});
		
	}
}
