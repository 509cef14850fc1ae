/*
 * Shows one discount's details. onCreate works out the discount id from the launching intent,
 * builds a request URL and loads it through DdUtil.getBin, and the finish callback hands the
 * result to dealFun, which fills the views and wires the phone and address taps. The id, city
 * number and tjmap are read from the intent before the URL is built, so they must be set first.
 */
package com.taldario.android.privilege.activity.discnt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taldario.android.map.MapUtil;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;

import java.util.HashMap;

public class DiscntDetail extends BaseActivity {
	String id;
	String cityno;
	String istopic = "-1";
	String checkcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discnt_detail);
		Intent it = getIntent();

		id = it.getStringExtra("id");
		istopic = it.getStringExtra("istopic");
		// The id extra wins; the intent's data string is parsed only when that extra is absent.
		if (id == null && it.getData() != null) {
			String txt = it.getDataString();
			// For data such as "x[PID:ab12]" the text between the five-character marker and the
			// first "]" ("ab12") goes through DdUtil.analyzeCode. The lower-case marker is handled
			// the same way, and without either marker the "id" query parameter is used.
			if (txt.indexOf("[PID:") >= 0 && txt.indexOf("]") > 0) {
				id = txt.substring(txt.indexOf("[PID:") + 5, txt.indexOf("]"));
				id = DdUtil.analyzeCode(id);
			} else if (txt.indexOf("[pid:") >= 0 && txt.indexOf("]") > 0) {
				id = txt.substring(txt.indexOf("[pid:") + 5, txt.indexOf("]"));
				id = DdUtil.analyzeCode(id);
			} else {
				id = it.getData().getQueryParameter("id");
			}
		}

		cityno = DdUtil.getCityNo(mthis, it);
		tjmap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"tjmap");
		String url = DdUtil.getUrl(mthis, R.string.discnt_detail);
		// Values are appended as they are, so a missing istopic extra is sent as the text "null".
		url += "?disid=" + id + "&g_mapid=" + cityno + "&deviceid="
				+ Preferences.PRIMARYKEY + "&istopic=" + istopic;
		url = DDService.addTj(url, tjmap);

		DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING,
				DBService.hour1, new OnGetBinListener() {
					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						// A flag of "0" in the info map shows an error tip instead of the detail
						// view; any other flag, or no flag, goes to dealFun.
						if (bin.getInfoMap().get("flag") != null
								&& "0".equals(bin.getInfoMap().get("flag"))) {
							// 数据错误
							DdUtil.showTip(mthis, "数据错误");
						} else {
							dealFun(bin);
						}
					}

					public void onGetBinError(String msg) {

					}

					@Override
					public void onGet(int percent) {

					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private String sinauserId;
	private String sinapassword;
	private String qquserId;
	private String qqpassword;
	private HashMap<String, String> tjmap = new HashMap<String, String>();

	public void dealFun(CommonProtoBufResult.rs result) {
		// A null result or info map closes the screen after a tip, so nothing below runs on
		// missing data.
		if (null == result || null == result.getInfoMap()) {
			DdUtil.showTip(mthis, "对不起,此条数据不存在!");
			mthis.finish();
			return;
		}
		// Both containers become visible only once data has arrived.
		findViewById(R.id.priBody).setVisibility(View.VISIBLE);
		findViewById(R.id.main).setVisibility(View.VISIBLE);
		final HashMap<String, String> item = DdUtil.getMapFromBin(result
				.getInfoMap());
		// 标题栏
		TextView belowTitle = (TextView) findViewById(R.id.belowtitle);
		belowTitle.setText(" ");
		String diTitle = item.get("disTitle");
		String startDate = item.get("disStartdate");
		String endDate = item.get("disExpdate");
		String content = item.get("disDesc");
		String tel = item.get("disTel");
		checkcode = item.get("checkcode");
		TextView tv = (TextView) findViewById(R.id.priTitle);
		tv.setText(diTitle);
		TextView dateText = (TextView) findViewById(R.id.priDate);
		dateText.setText(startDate + "-" + endDate);
		TextView contextText = (TextView) findViewById(R.id.priContent);
		contextText.setText(content);

		TextView phoneText = (TextView) findViewById(R.id.phoneText);
		String realTel = "";
		if (null != tel) {
			// Only the first space-separated token is dialled, e.g. "010-1234 ext 5" gives
			// "010-1234".
			realTel = tel.split(" ")[0];
		}

		ImageButton phoneIcon = (ImageButton) findViewById(R.id.phoneicon);
		// A null, blank or literal "null" phone shows a placeholder text and hides the dial icon.
		// Otherwise the icon opens the dialer with the number filled in, but it does not place the
		// call.
		if (tel == null || tel.trim().length() == 0 || "null".equals(tel)) {
			tel = "暂无电话";
			phoneIcon.setVisibility(View.GONE);// 设置不可见
		} else {
			final String realTelPhone = realTel;
			phoneIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null == realTelPhone || "".equals(realTelPhone)) {
						DdUtil.showTip(DiscntDetail.this, "对不起，没有号码");
					} else {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + realTelPhone));
						startActivity(intent);
					}
				}
			});
		}
		phoneText.setText(tel);
		TextView middle2 = (TextView) findViewById(R.id.poiaddress);

		// The title bar uses the place name when it is present and non-empty, and a fixed fallback
		// title otherwise.
		if (item.get("disPlace") != null
				&& item.get("disPlace").toString().length() > 0) {
			DDService.setTitle(mthis, item.get("disPlace").toString(), null,
					null);
		} else {
			DDService.setTitle(mthis, "折扣详细", null, null);
		}
		String addr = "";
		if (item.get("disAddr") != null) {
			addr = item.get("disAddr").toString();
		}
		addr = StrUtil.bqChange(addr);
		middle2.setText(addr);
		View.OnClickListener ol = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A coordinate of exactly "0.0" counts as unknown. A missing coordinate or
					// address makes toString throw, and the catch below only logs it, so the tap
					// then does nothing.
					if ("0.0".equals(item.get("disx"))
							|| "0.0".equals(item.get("disy"))) {
						DdUtil.showTip(mthis, "地图数据不正确");
					} else {
						MapUtil.goToMap(mthis, item.get("disx").toString(),
								item.get("disy").toString(), item
										.get("disAddr").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		middle2.setOnClickListener(ol);
		mthis.getSharedPreferences("taldario", Context.MODE_PRIVATE);
	}
}
