/*
 * Shows an award notice with an exchange code image. Title and mid come from the intent, and
 * DDService.updateMessageDetail receives the heading and body views with the message id and
 * receive type. Unless the receive type is "2", it shows a cached code image at once if one
 * exists, starts a download of the image and reveals the random-code view. Any activity result
 * repeats that download. Tapping the marked text opens the call prompt.
 */
package com.taldario.android.privilege.activity.more;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.preferences.DDApplication;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.util.StrUtil;

import java.io.File;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyMessageAwardNotActivity extends BaseActivity {
	private View login;
	private RelativeLayout rlImg;
	@ViewInject(id = R.id.txt_mark, click = "click")
	TextView mCallText;
	private int type = 2;
	private String mid;
	private String receivetype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it already exists when the superclass's
		// onCreate runs.
		setContentView(R.layout.my_message_award_not);
		super.onCreate(savedInstanceState);
		DDService.setTitle(mthis, "领取通知", null, null);
		

		String text = "活动最终解释权 归示例公司所有\n如有疑问,欢迎拨打:400-000-0000";
		// highlight the trailing phone number
		mCallText.setText(StrUtil.changeTextStyle(text, text.length() - 12, text.length(), Color.BLUE));
		String title = getIntent().getStringExtra("title");
		TextView tv = (TextView) findViewById(R.id.award_not_title);
		// The heading starts empty; updateMessageDetail receives this view below.
		tv.setText("");
		mid = getIntent().getStringExtra("mid");
		TextView tvdescription = (TextView) findViewById(R.id.award_not_content);
		tvdescription.setText(title);

		rlImg = (RelativeLayout) findViewById(R.id.use_imagedown_rl);
		login = findViewById(R.id.loading_text);
		// The spinner is animated only if the layout holds loading_pb, and it repeats without end.
		if (findViewById(R.id.loading_pb) != null) {
			ImageView iv_loading = (ImageView) findViewById(R.id.loading_pb_img);
			Animation operatingAnim = AnimationUtils.loadAnimation(mthis, R.anim.loading_anim);
			operatingAnim.setRepeatCount(Animation.INFINITE);
			iv_loading.startAnimation(operatingAnim);
		}
		receivetype = getIntent().getStringExtra("receivetype");

		DDService.updateMessageDetail(mthis, tv, tvdescription, mid, receivetype);
		// A null receivetype also enters this branch, since only the exact string "2" skips it.
		if (!"2".equals(receivetype)) {
			
			String url = DdUtil.getUrl(mthis, R.string.use_2dcode_exchange) + "?userid=" + DdUtil.getUserId(mthis) + "&mesid="+mid+"&deviceid="+AndroidUtil.getPrimaryKey(mthis)+"&imgname=" + "//exchange-"
					+ DdUtil.getUserId(mthis) + "-"+mid+".png";
			// If the code image is already cached, the loading text is hidden and the image view
			// shown; the download below is still started.
			File file = DDApplication.aq.getCachedFile(url);
			if (file != null) {
				login.setVisibility(View.GONE);
				((ImageView) mthis.findViewById(R.id.img2dcod)).setVisibility(View.VISIBLE);
			}
			DDService.download2DImg(mthis, mid, type, rlImg, login);
			findViewById(R.id.txt_randomcode).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Neither the request code nor the result is checked, so any returning result fetches the
	 * image again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		if (!"2".equals(receivetype)) {

			DDService.download2DImg(mthis, mid, type, rlImg, login);
		}
	}
	
	/**
	 * Bound through ViewInject to the txt_mark text view.
	 */
	public void click(View view){
		DdUtil.callAlert(mthis);
	}
}
