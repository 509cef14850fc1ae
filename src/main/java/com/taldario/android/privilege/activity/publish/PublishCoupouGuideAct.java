/*
 * Guide screen shown before publishing a coupon: onCreate sets the layout and title and stores "1"
 * under a preference key. Tapping publish stores false under KEY_FIRST_PUBLISH and plays an
 * animation. When the animation ends, PublishActivity opens and this screen finishes.
 */
package com.taldario.android.privilege.activity.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.util.DdUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class PublishCoupouGuideAct extends BaseActivity {

	public static final String KEY_FIRST_PUBLISH = "first_publish";
	@ViewInject(click="onPublish", id=R.id.publish)
	View mPublishView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privilege_publish_guide);
		changebut(4);
		DdUtil.setTitle(mthis, "发优惠");
		DdUtil.setPreferStr(mthis, "publishCoupouGuideAct", "1");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		intiMenu(4);
	}
	
	public void onPublish(View v){
		DdUtil.writePreferences(mthis, KEY_FIRST_PUBLISH, Boolean.valueOf(false));
		playAnimal(v);
	}

	@Override
	protected void onAnimaltionEnd(View view) {
		Intent it = new Intent(mthis, PublishActivity.class);
		startActivity(it);
		finish();
	}
}
