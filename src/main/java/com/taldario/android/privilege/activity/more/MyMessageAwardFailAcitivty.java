/*
 * Shows an award notice. The intent's title becomes the body text, and the heading is one of two
 * fixed strings, chosen by the hasexpired extra. A request keyed by the message id loads the gift
 * picture in the background and shows it when a picture address comes back.
 */
package com.taldario.android.privilege.activity.more;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;

public class MyMessageAwardFailAcitivty extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_award_not);
		DDService.setTitle(mthis, "领奖通知", null, null);
		TextView tv = (TextView) findViewById(R.id.award_not_title);
		TextView tvdescription = (TextView) findViewById(R.id.award_not_content);
		String title;
		// A missing title becomes "" so the body text is never set to null.
		if(getIntent().getStringExtra("title") == null){
			title = "";
		}else{
			title = getIntent().getStringExtra("title");
		}
		String mid = getIntent().getStringExtra("mid");
		final ImageView award_img = (ImageView)findViewById(R.id.award_img);
		ImageView view = (ImageView) mthis.findViewById(R.id.award_img);
		
		
		// The message id comes from the intent's mid extra.
		String url = DdUtil.getUrl(mthis, R.string.show_exchange_message)+"?userid="+DdUtil.getUserId(mthis)+"&mesid="+mid;
		DdUtil.getBin(mthis, url,DdUtil.LoadingType.NOLOADING,new OnGetBinListener() {
			@Override
			public void onGetFinish(CommonProtoBufResult.rs resultMessage, byte[] bt) {
				// The picture is loaded and made visible only when giftpic is present and
				// non-empty.
				if(resultMessage.getInfoMap().get("giftpic") != null ){
					String imgUrl =  resultMessage.getInfoMap().get("giftpic").toString();
					if(imgUrl != null && imgUrl.length() > 0){
						aq.id(award_img).image(imgUrl);
						aq.id(award_img).visible();
					}
				}
			}
			@Override
			public void onGetBinError(String msg) {}
			@Override
			public void onGet(int percent) {}
		});

		// Only the exact value "n" selects the first heading; any other value, or a missing extra,
		// selects the second.
		if("n".equals(getIntent().getStringExtra("hasexpired"))){
			tv.setText("您的奖品已领取");
		}else{
			tv.setText("您的奖品已过期");
		}
		tvdescription.setText(title);
	}

}
