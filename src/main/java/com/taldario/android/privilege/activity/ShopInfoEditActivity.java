/*
 * Shows one store of a merchant, picked from the "bundle" extra's MerchantInfo by the index in the
 * "poition" extra, and lets the user edit or delete it. The title-bar button opens a bottom action
 * sheet. "Modify" hands the merchant and index to ShopInfoAddActivity and closes this screen.
 * "Delete" asks for confirmation and then calls the delete endpoint. The network callback stores
 * flag and reason in fields and posts message 10 (success) or 11 (failure) to mhandler, which
 * closes the screen with result 1 or shows a tip.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.MerchantInfo;
import com.taldario.android.privilege.entity.PoiInfo;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;

/**
 * 编辑门店信息
 */
public class ShopInfoEditActivity extends BaseActivity implements View.OnClickListener {

	private TextView shop_name_ed;
	private TextView shop_addr_ed;
	private TextView shop_tel_ed;
	private TextView shop_bus_ed;
	private TextView shop_time_ed;
	private LinearLayout work_time_li1;
	private String shopname;
	private String shopaddr;
	private String shoptel;
	private String shopbus;
	private MerchantInfo merchantInfo;
	private PoiInfo poiInfo;
	private String from;
	private String starttime;
	private String overtime;
	/**
	 * Index into merchantInfo.getPoiList(), read from the "poition" extra with default 0 and
	 * passed on to the editor under the key "poision".
	 */
	private int poision;
	/**
	 * Holds the most recent action sheet so onClick can dismiss it; stays null until the title
	 * button is first pressed.
	 */
	private Dialog dialog;
	/**
	 * flag and reason are written by the delete callback and read later by mhandler.
	 */
	private String flag;
	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_info_edit);
		super.onCreate(savedInstanceState);
		DdUtil.keyboardOff(this.mthis);
		DDService.setTitle(mthis, "门店信息", "编辑", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				generateDialog();
			}
		});
		shop_name_ed = (TextView) findViewById(R.id.shop_name_ed);
		shop_addr_ed = (TextView) findViewById(R.id.shop_addr_ed);
		shop_tel_ed = (TextView) findViewById(R.id.shop_tel_ed);
		shop_bus_ed = (TextView) findViewById(R.id.shop_bus_ed);
		shop_time_ed = (TextView) findViewById(R.id.shop_time_ed);
		work_time_li1 = (LinearLayout) findViewById(R.id.work_time_li1);
		Intent intent = this.getIntent();
		// The launching intent must carry a "bundle" extra, because getBundleExtra returns null
		// without it and the chained getSerializable call would then fail.
		merchantInfo = (MerchantInfo) intent.getBundleExtra("bundle")
				.getSerializable("merchantInfo");
		if (merchantInfo != null) {
			poision = intent.getIntExtra("poition", 0);
			// The index must be within the store list's range, otherwise get throws.
			poiInfo = merchantInfo.getPoiList().get(poision);
			if (poiInfo != null) {
				// Each field is set only when the value is non-empty, so blank values keep
				// whatever text the layout defines.
				if (poiInfo.getPoiname() != null
						&& poiInfo.getPoiname().length() > 0)
					shop_name_ed.setText(poiInfo.getPoiname());
				if (poiInfo.getPoiaddress() != null
						&& poiInfo.getPoiaddress().length() > 0)
					shop_addr_ed.setText(poiInfo.getPoiaddress());
				if (poiInfo.getPoitel() != null
						&& poiInfo.getPoitel().length() > 0)
					shop_tel_ed.setText(poiInfo.getPoitel());
				if (poiInfo.getTrafficdesc() != null
						&& poiInfo.getTrafficdesc().length() > 0)
					shop_bus_ed.setText(poiInfo.getTrafficdesc());
				// Only starthour is checked; the other three parts are appended as they are, e.g.
				// 9, 30, 18, 0 gives "9点30分-18点0分".
				if (poiInfo.getStarthour() != null
						&& poiInfo.getStarthour().length() > 0)
					shop_time_ed.setText(new StringBuilder(String
							.valueOf(poiInfo.getStarthour())).append("点")
							.append(poiInfo.getStartmin()).append("分")
							.append("-").append(poiInfo.getEndhour())
							.append("点").append(poiInfo.getEndmin())
							.append("分").toString());

			}
		}
	}

	/**
	 * Reuses the upload_head_pic layout as a bottom sheet and relabels its three buttons, so
	 * onClick still switches on the layout's original button ids.
	 */
	private void generateDialog() {
		LinearLayout head_pic_ll = (LinearLayout) LayoutInflater.from(mthis)
				.inflate(R.layout.upload_head_pic, null);
		dialog = new Dialog(mthis, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		WindowManager.LayoutParams lph = dialog.getWindow().getAttributes();
		lph.x = 0;
		lph.y = -1000;
		lph.gravity = Gravity.BOTTOM;
		lph.horizontalMargin = 0;
		// An oversized minimum width makes the sheet stretch to the full width the dialog allows.
		head_pic_ll.setMinimumWidth(10000);
		dialog.setContentView(head_pic_ll);
		Button album_get = (Button) head_pic_ll.findViewById(R.id.albumget_btn);
		Button camera_get = (Button) head_pic_ll
				.findViewById(R.id.cameraget_btn);
		Button info_btn = (Button) head_pic_ll.findViewById(R.id.info_btn);
		info_btn.setVisibility(View.VISIBLE);
		info_btn.setText("取消");
		album_get.setText("删除该店");
		camera_get.setText("修改门店信息");
		album_get.setOnClickListener(this);
		camera_get.setOnClickListener(this);
		info_btn.setOnClickListener(this);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cameraget_btn:
			if (dialog != null)
				dialog.dismiss();
			Intent intent = new Intent(mthis, ShopInfoAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("merchantInfo", merchantInfo);
			intent.putExtra("bundle", bundle);
			intent.putExtra("from", "change");
			intent.putExtra("poision", poision);
			startActivity(intent);
			// This screen closes after starting the editor, so it is not on the back stack behind
			// it.
			finish();
			break;
		case R.id.albumget_btn:
			if (dialog != null)
				dialog.dismiss();
			// The cancel button's listener is empty and only closes the prompt; submit_del runs
			// only from "确认删除".
			DdUtil.showDialog(mthis, "您确定要删除此门店吗？", "取消", "确认删除",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							submit_del();
						}
					});
			break;
		case R.id.info_btn:
			if (dialog != null)
				dialog.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Sends a GET with the current store's poi_id and the user id; poiInfo must be set, which
	 * onCreate only does when a merchant and store were found.
	 */
	public void submit_del() {
		String url = DdUtil.getUrl(mthis, R.string.delete_poi_info)
				+ "?&poi_id=" + poiInfo.getPoiid() + "&user_id="
				+ DdUtil.getUserId(mthis);
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING,
				new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs resultMessage,
							byte[] content) {
						flag = resultMessage.getInfoMap().get("flag");
						reason = resultMessage.getInfoMap().get("reason");
						if ("1".equals(flag)) {
							// Static flag telling ShopInfoActivity to reload its list.
							ShopInfoActivity.isneedrefresh = true;
							// UI updates are routed through mhandler rather than done in the
							// callback.
							mhandler.sendEmptyMessage(10);
						} else {
							mhandler.sendEmptyMessage(11);
						}
					}

					// Network errors post no message, so no tip is shown and the screen stays
					// open.
					@Override
					public void onGetBinError(String ex) {

					}

					@Override
					public void onGet(int readBytes) {

					}
				});
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the main
	 * looper.
	 */
	private Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 10:

				Intent intent = new Intent();
				
				intent.putExtra("reason", reason);

				// Result code 1 with the server's reason tells the caller the store was deleted.
				setResult(1, intent);

				finish();
				break;

			case 11:
				// Falls back to a generic failure tip when the server sends no reason.
				if (!StrUtil.isNullOrEmpty(reason))
					DdUtil.showTip(mthis, reason);
				else
					DdUtil.showTip(mthis, "提交失败");
				break;
			default:
				break;
			}
		}
	};
}
