/*
 * Rating screen with three rating bars for service, environment and quality. All three share one
 * listener that keeps their latest values in fields. The submit button sends those values, the
 * user id and the cid from the launching intent to the markCreate address. The response's result
 * message, or a fallback when it is missing, appears in a dialog whose button closes the screen;
 * the cancel image closes it directly.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class PingfenActivity extends TaldarioActivity  implements RatingBar.OnRatingBarChangeListener {
	private ImageButton setPoint = null;
	/**
	 * Each score starts at 3 and is sent as that value if its bar is never touched. Java prints
	 * floats with a decimal, so the default goes out as 3.0.
	 */
	float ser=3;
	float env=3;
	float qua=3;
	String cid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingfen);
		cid = getIntent().getStringExtra("cid");
		 ((RatingBar) this.findViewById(R.id.fuwupingfen)).setOnRatingBarChangeListener(this);
		 ((RatingBar) this.findViewById(R.id.huanjingpingfen)).setOnRatingBarChangeListener(this);
		 ((RatingBar) this.findViewById(R.id.zhiliangpingfen)).setOnRatingBarChangeListener(this);
		 
		 Button btn = (Button) this.findViewById(R.id.grade_btn);
		 btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String s = "";
					// With no logged-in user, the userid parameter is sent empty.
					if(UserManager.getInstance().getUser(mthis)==null){
						
					}else{
						s =(UserManager.getInstance().getUser(mthis)).getUserId();
					}
					
					// For example, service 4.5, environment untouched and quality 2 give
					// ser=4.5&env=3.0&qua=2.0, followed by userid and cid.
					getJson(getResources().getString(R.string.markCreate)+"?ser="+ser+"&env="+env+"&qua="+qua+"&userid="+s+"&cid="+cid,true);
					
				}
			});
		 ImageView cancel_btn =(ImageView) this.findViewById(R.id.grade_cancel_btn);
		 cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
		// The bar's view id selects which score to update, and the ids of any other bars are
		// ignored.
		switch (ratingBar.getId()) {
		case R.id.fuwupingfen:
			ser = ratingBar.getRating();
			break;
		case R.id.huanjingpingfen:
			env = ratingBar.getRating();
			break;
		case R.id.zhiliangpingfen:
			qua = ratingBar.getRating();
			break;		
		default:
			break;
		}

	}
	@Override
	public void OnGetJson() {
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
		// A failed parse and a missing info map both give null, which selects the fallback
		// message.
		Object result = (rs == null || rs.getInfoMap() == null) ? null : rs.getInfoMap().get("result");
		new AlertDialog.Builder(mthis).setTitle("友情提示")
		.setMessage(result == null ? "提交失败，请稍后重试" : result.toString())
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Because finish runs inside the button handler, the screen closes only once the
				// user confirms the dialog.
				dialog.cancel();
				finish();
			}
		}).show();
	}
}
