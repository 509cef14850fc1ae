/*
 * Shows a merchant's profile summary: it fetches the record with DdUtil.getBin, turns the reply
 * into a MerchantInfo and fills the name, contact, store-count, photo-count and logo rows. Each
 * row opens a sub-screen with startActivityForResult, and the numeric request code decides how
 * onActivityResult treats the reply: 1–3 are the detail screens, 4 is the camera, 5 is logo
 * editing, 6 is the gallery and 7 is the photo list. A logo picked from the camera or gallery is
 * shrunk, saved as a JPEG and passed to ShopLogoEditActivity. The static hasChange flag lets the
 * page fetch the profile again when it returns to the foreground.
 */
package com.taldario.android.privilege.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.MerchantInfo;
import com.taldario.android.privilege.entity.MerchantUpLoadInfo;
import com.taldario.android.privilege.entity.PoiInfo;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusinessInfoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout shop_name_linear, contect_linear, shop_info_linear, shop_photo_linear, trademark_linear;
	private TextView shop_name, contect_text, contect_name, shop_info, shop_photo_num;
	private ImageView shop_brand_photo;
	/**
	 * Filled from merchantInfo in init. isFirstPublish and reason hold values from the latest
	 * server reply.
	 */
	private String merchantname, contactname, mobilenumber, logopicdir, flag, reason, isFirstPublish;
	private List<PoiInfo> poiinfo;
	private List<MerchantUpLoadInfo> upLoadInfo;
	private MerchantInfo merchantInfo;
	private Dialog dialog;
	private String localTempImgDir = "TALDARIO";
	private String localTempImgFileName = "shop_info_logo";
	/**
	 * Scratch JPEG that each picked or captured logo is re-encoded into. inti deletes it, and
	 * imgpathcut, before every new pick.
	 */
	protected String imgpath = DdUtil.IMGFILEPATH_CAMERA + "upload.jpg";
	protected String imgpathcut = DdUtil.IMGFILEPATH_CAMERA + "uploadcut.jpg";
	/**
	 * Target file handed to the camera, kept so that saveFile can read the capture after the
	 * camera returns.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Static, so any code can set it. onResume clears it and reloads the profile, which is how
	 * edits from the detail screens reach this page.
	 */
	public static boolean hasChange = false;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.business_info);
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "商家资料");
		DdUtil.keyboardOff(mthis);
		shop_name_linear = (LinearLayout) findViewById(R.id.shop_name_linear);
		contect_linear = (LinearLayout) findViewById(R.id.contect_linear);
		shop_info_linear = (LinearLayout) findViewById(R.id.shop_info_linear);
		shop_photo_linear = (LinearLayout) findViewById(R.id.shop_photo_linear);
		trademark_linear = (LinearLayout) findViewById(R.id.trademark_linear);
		shop_name = (TextView) findViewById(R.id.shop_name);
		contect_text = (TextView) findViewById(R.id.contect_text);
		contect_name = (TextView) findViewById(R.id.contect_name);
		shop_info = (TextView) findViewById(R.id.shop_info);
		shop_photo_num = (TextView) findViewById(R.id.shop_photo_num);
		shop_brand_photo = (ImageView) findViewById(R.id.shop_brand_photo);
		// Views are only looked up here; listeners and text are set later by init, once the server
		// reply has been parsed.
		getmerchantname();

	}

	/**
	 * Runs only from the fetch callback. Until it has run, no row has a click listener, so the
	 * page is inert while loading or when the reply isn't a republish.
	 */
	private void init() {
		shop_name_linear.setOnClickListener(this);
		contect_linear.setOnClickListener(this);
		shop_info_linear.setOnClickListener(this);
		shop_photo_linear.setOnClickListener(this);
		trademark_linear.setOnClickListener(this);
		if (merchantInfo != null) {
			merchantname = merchantInfo.getMerchantname();
			contactname = merchantInfo.getContactname();
			mobilenumber = merchantInfo.getContactphone();
			poiinfo = merchantInfo.getPoiList();
			logopicdir = merchantInfo.getLogopicdir();
			upLoadInfo = merchantInfo.getMerchantUpLoadList();
		}
		if (!StrUtil.isNullOrEmpty(merchantname)) {
			shop_name.setText(merchantname);
		}
		if (!StrUtil.isNullOrEmpty(contactname)) {
			// contect_name must be non-empty here, which only happens once merchantInfo has been
			// assigned.
			contect_name.setText(contactname + getmail(merchantInfo.getContactsex()));
		}
		if (!StrUtil.isNullOrEmpty(mobilenumber)) {
			aq.id(contect_text).visible();
			contect_text.setText(mobilenumber);
		}
		// A null or empty store list shows zero in red; otherwise the count is shown in black,
		// e.g. three stores show 3 followed by the count suffix.
		if (poiinfo != null && poiinfo.size() > 0) {
			shop_info.setTextColor(Color.BLACK);
			shop_info.setText(poiinfo.size() + "家");
		} else {
			shop_info.setTextColor(Color.RED);
			shop_info.setText("0家");
		}
		if (upLoadInfo != null && upLoadInfo.size() > 0) {
			shop_photo_num.setTextColor(Color.BLACK);
			shop_photo_num.setText(upLoadInfo.size() + "张");
		} else {
			shop_photo_num.setTextColor(Color.RED);
			shop_photo_num.setText("0张");
		}
		String imageurl = "http://img.example/mobile/publishcoupon/logo/compress/";
		if (!StrUtil.isNullOrEmpty(logopicdir)) {
			// Any value containing an http: or https: scheme is used as the full URL. Anything
			// else is taken as a relative name and appended to the fixed base path. The drawable
			// is the placeholder while loading or on failure.
			if (logopicdir.indexOf("http:") >= 0 || logopicdir.indexOf("https:") >= 0) {
				aq.id(R.id.shop_brand_photo).image(logopicdir, R.drawable.shop_brand_photo);
				Log.e("logopicdir", logopicdir);
			} else {
				aq.id(R.id.shop_brand_photo).image(imageurl + logopicdir, R.drawable.shop_brand_photo);
				Log.e("logopicdir", logopicdir);
			}

		}
	}

	/**
	 * Guard run before each logo pick. It removes both scratch images so a previous pick can't be
	 * reused, and returns false after a warning dialog when there is no SD card, which cancels the
	 * pick.
	 */
	private Boolean inti() {

		if (DdUtil.hasSdCard()) {
			DdUtil.deleteFile(imgpath);
			DdUtil.deleteFile(imgpathcut);
			return true;
		} else {
			DdUtil.systemDialog(mthis, "请先插入sd卡");
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// The first five ids are rows on this page; the last three are buttons in the picker
		// dialog built by generateDialog, which uses this same listener.
		switch (v.getId()) {
		case R.id.shop_name_linear:// 门店名称
			if (merchantInfo != null) {
				turnIntent(1, ShopNameSubActivity.class);
			}
			break;
		case R.id.contect_linear:// 联系人信息
			if (merchantInfo != null) {
				turnIntent(2, ShopContectSubActivity.class);
			}
			break;
		case R.id.shop_info_linear:// 门店信息
			if (merchantInfo != null) {
				turnIntent(3, ShopInfoActivity.class);
			}
			break;
		case R.id.shop_photo_linear:// 门店照片
			if (merchantInfo != null) {
				Intent photos = new Intent(mthis, ShopPhotoActivity.class);
				photos.putExtra("merchant_id", merchantInfo.getMerchantid());
				// Request code 7; the photo screen is expected to return a "photonum" extra, which
				// onActivityResult shows as the new count.
				startActivityForResult(photos, 7);
			}

			break;
		case R.id.trademark_linear:// 商标
			generateDialog();
			break;
		case R.id.cameraget_btn:

			if (dialog != null) {
				dialog.dismiss();
			}
			if (inti()) {
				// Makes sure the parent folder and then the Camera folder exist before the capture
				// file is named inside it.
				String path = "mnt/sdcard/DCIM/Camera/";
				File mDirectory = new File("mnt/sdcard/DCIM/");
				if (!mDirectory.exists()) {
					mDirectory.mkdirs();
				}
				File mDirectory1 = new File(path);
				if (!mDirectory1.exists()) {
					mDirectory1.mkdirs();
				}
				Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The name is based on the time in seconds, so two captures within one second
				// would share a file.
				mCurrentPhotoFile = new File(path, getPhotoFileName());
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent1, 4);
			}

			break;
		case R.id.albumget_btn:
			if (inti()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Intent intent4 = new Intent(Intent.ACTION_GET_CONTENT);
				intent4.setType("image/*");
				startActivityForResult(intent4, 6);
			}
			break;
		case R.id.info_btn:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With EXTRA_OUTPUT the image is read from mCurrentPhotoFile rather than from data, so
		// only the file reference is checked.
		if (requestCode == 4 && resultCode == RESULT_OK && mCurrentPhotoFile != null) {
			saveFile(data);
		} else if (requestCode == 5 && resultCode == 5) {
			String imgsrc = data.getStringExtra("imgsrc");
			if (imgsrc != null) {
				aq.id(shop_brand_photo).image(getString(R.string.merchant_logo_clip) + imgsrc);
			}
		} else if (requestCode == 6 && data != null) {
			Uri originalUri = data.getData();// 获得图片的uri
			String path = getpath(originalUri);
			if (path != null && merchantInfo != null) {
				Intent edit = new Intent(mthis, ShopLogoEditActivity.class);
				edit.putExtra("uri", path);
				edit.putExtra("merchant_id", merchantInfo.getMerchantid());
				startActivityForResult(edit, 5);
			}
		} else if (requestCode == 7 && data != null) {
			int photonum = data.getIntExtra("photonum", 0);
			// A missing extra counts as 0, which shows in red like an empty list in init.
			shop_photo_num.setText(photonum+"张");
			if(photonum==0){
				shop_photo_num.setTextColor(Color.RED);
			}else{
				shop_photo_num.setTextColor(Color.BLACK);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResume() {
		// Reset before fetching, so a later return triggers a reload only if something sets the
		// flag again.
		if (hasChange) {
			hasChange = false;
			getmerchantname();
		}
		super.onResume();
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * The tag becomes the request code. Codes 1–3 have no branch in onActivityResult, so these
	 * screens update this page only by setting hasChange. The merchant travels as a Serializable
	 * inside a nested Bundle under the "bundle" extra.
	 */
	public void turnIntent(int tag, @SuppressWarnings("rawtypes") Class cls) {
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		it.setClass(mthis, cls);
		bundle.putSerializable("merchantInfo", merchantInfo);
		it.putExtra("bundle", bundle);
		startActivityForResult(it, tag);
	}

	private void generateDialog() {
		@SuppressLint("InflateParams")
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(mthis).inflate(R.layout.upload_head_pic, null);
		dialog = new Dialog(mthis, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		android.view.WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
		localLayoutParams.x = 0;
		localLayoutParams.y = -1000;
		// 80 is Gravity.BOTTOM, so the picker sits at the bottom of the screen; the large minimum
		// width stretches the content to the full dialog width.
		localLayoutParams.gravity = 80;
		localLayoutParams.horizontalMargin = 0.0F;
		contentView.setMinimumWidth(10000);
		dialog.setContentView(contentView);
		Button album_get = (Button) contentView.findViewById(R.id.albumget_btn);
		Button camera_get = (Button) contentView.findViewById(R.id.cameraget_btn);
		Button info_btn = (Button) contentView.findViewById(R.id.info_btn);
		info_btn.setVisibility(View.VISIBLE);
		info_btn.setText("取消");
		album_get.setText("从手机相册选择");
		camera_get.setText("拍照");
		album_get.setOnClickListener(this);
		camera_get.setOnClickListener(this);
		info_btn.setOnClickListener(this);
		dialog.show();
	}

	// 把uri转为bitmap image
	protected Bitmap decodeUriAsBitmap(Uri uri, boolean isCompress) {
		// inSampleSize 4 decodes every fourth pixel per side, e.g. a 4000×3000 image comes out as
		// 1000×750, one sixteenth of the pixels. Returns null when the stream can't be opened or
		// the data can't be decoded.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (isCompress) {
				options.inSampleSize = 4;
			} else {
				options.inSampleSize = 1;
			}
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	// bitmap image 存文件
	public String SaveStream(Bitmap b, String fileName) {
		// Always uses the compressed encoding (JPEG quality 50).
		return SaveStream(toStream(b, true), fileName);

	}

	/**
	 * Creates the parent folders before writing. A null array writes nothing. Returns imgpath when
	 * no exception occurs and null after any exception.
	 */
	public String SaveStream(byte[] by, String fileName) {
		try {
			if (by != null) {
				new File(fileName).getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(fileName);
				try {
					fout.write(by);
				} finally {
					fout.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return imgpath;
	}

	// 1是把bitmap变为 stream形式
	public byte[] toStream(Bitmap b, boolean isCompress) {
		byte[] bs;
		// Compressed output uses JPEG quality 50; otherwise Bitmap2Bytes encodes at quality 100.
		// Both produce JPEG bytes.
		if (isCompress) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			bs = baos.toByteArray();
		} else {
			bs = Bitmap2Bytes(b);
		}
		return bs;

	}

	// 2是把bitmap变为 stream形式
	protected byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	// 处理拍照得到的图片
	public void saveFile(Intent data) {
		// The capture is decoded at a quarter of its size per side and a quality-50 copy is
		// written to imgpath. The editor is still given the original capture path.
		mCurrentPhotoFile.getAbsolutePath();
		Bitmap bmp = decodeUriAsBitmap(Uri.fromFile(mCurrentPhotoFile), true);
		if (bmp != null) {

			SaveStream(toStream(bmp, true), imgpath);
		}
		// A failed decode, or a profile that hasn't loaded yet, ends with a failure tip instead of
		// opening the editor.
		if (bmp != null && merchantInfo != null) {
			Intent edit = new Intent(mthis, ShopLogoEditActivity.class);
			edit.putExtra("uri", Uri.fromFile(mCurrentPhotoFile).getPath());
			edit.putExtra("merchant_id", merchantInfo.getMerchantid());
			startActivityForResult(edit, 5);
		} else {
			DdUtil.showTip(mthis, "图片获取失败");
		}
	}

	public String getpath(Uri originalUri) {
		getContentResolver();
		try {

			// Looks up the file path through the MediaStore DATA column; items with no such column
			// or value are read as a stream from their provider instead.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = column_index < 0 ? null : cursor.getString(column_index);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decoded at half size per side before the size check.
				options.inSampleSize = 2;
				// An item without a file path is read through its provider.
				InputStream in = path == null ? getContentResolver().openInputStream(originalUri) : new FileInputStream(path);
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				// Both sides must exceed 80 pixels after halving, so the source needs more than
				// about 160 per side; e.g. 300×150 becomes 150×75 and is rejected with a toast.
				// Accepted images are re-saved to imgpath, and that path is what the caller passes
				// to the editor.
				if (bitmap.getHeight() > 80 && bitmap.getWidth() > 80) {
					return SaveStream(toStream(bitmap, true), imgpath);
				} else {
					Toast.makeText(mthis, "图片尺寸过小，请重新选择", Toast.LENGTH_LONG).show();
					return null;
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null bitmap from an undecodable stream, ends here and
			// returns null.
			return null;
		}
	}

	public String getmail(String num) {
		// 1: 先生，其他: 女士
		String mail;
		// Null and every value other than "1" give the second title, since the literal is compared
		// against the argument.
		if ("1".equals(num)) {
			mail = "先生";
		} else {
			mail = "女士";
		}
		return mail;

	}

	public void getmerchantname() {
		// Errors and progress are ignored, so a failed request leaves the page as it is.
		DdUtil.getBin(mthis, getUrl(), DdUtil.LoadingType.PAGELOADING, new OnGetBinListener() {
			@Override
			public void onGet(int sumsize) {
			}

			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
				// Only a reply with flag "1" and isfirstrelease "0" builds merchantInfo and runs
				// init. Any other reply leaves the rows unset and without listeners. This local
				// flag shadows the field, which stays unset.
				String flag = bin.getInfoMap().get("flag");
				reason = bin.getInfoMap().get("reason");
				String poi_id = bin.getInfoMap().get("poi_id");
				CommonProtoBufResult.Map map = bin.getInfoMap();
				if ("1".equals(flag)) {
					isFirstPublish = map.get("isfirstrelease");
					if (!StrUtil.isNullOrEmpty(isFirstPublish) && "0".equals(isFirstPublish)) {
						// 第二次发布情况
						merchantInfo = parsePublishAgainFromBin(bin);
						init();
					}
				}
			}

			@Override
			public void onGetBinError(String msg) {

			}
		});
	}

	/**
	 * Builds the endpoint URL with the current user's id and is_all=1 to request the full record.
	 */
	private String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(DdUtil.getUrl(mthis, R.string.onekeypublishcoupou));
		sb.append("?user_id=").append(DdUtil.getUserId(mthis));
		sb.append("&is_all=").append("1");// 全返回
		return sb.toString();
	}

	/**
	 * 解析二次发布数据
	 */
	private MerchantInfo parsePublishAgainFromBin(CommonProtoBufResult.rs bin) {
		CommonProtoBufResult.Map map = bin.getInfoMap();
		List<CommonProtoBufResult.Map> resultListList = bin.getResultListList();
		List<CommonProtoBufResult.Map> extTwoRsListList = bin.getExtTwoRsListList();

		MerchantInfo merchantInfo = new MerchantInfo();
		merchantInfo.setMerchantid(map.get("merchantid"));
		merchantInfo.setMerchantname(map.get("merchantname"));
		merchantInfo.setAddress(map.get("address"));

		String userId = map.get("userid");
		// With no userid in the reply, the locally stored user name is used instead.
		if (StrUtil.isNullOrEmpty(userId)) {
			userId = DdUtil.getUserName(mthis);
		}
		merchantInfo.setUserid(userId);
		merchantInfo.setMobilenumber(map.get("mobilenumber"));
		merchantInfo.setLogopicdir(map.get("logopicdir"));
		merchantInfo.setBunesslicensepicbasedir(map.get("bunesslicensepicbasedir"));
		merchantInfo.setBrandname(map.get("brandname"));
		merchantInfo.setCityno(map.get("cityno"));
		merchantInfo.setTypecode(map.get("typecode"));
		merchantInfo.setTypename(map.get("typename"));
		merchantInfo.setContactname(map.get("contactname"));
		merchantInfo.setContacttel(map.get("contacttel"));
		merchantInfo.setContactphone(map.get("contactphone"));
		merchantInfo.setContactsex(map.get("contactsex"));
		merchantInfo.setDescription(map.get("description"));

		merchantInfo.setBunesslicensenum(map.get("bunesslicensenum"));

		merchantInfo.setIsfirstrelease(map.get("isfirstrelease"));

		merchantInfo.setIsreceiveagreement(map.get("isreceiveagreement"));

		int i;
		// Lists are only set when the reply has entries; otherwise MerchantInfo keeps its own
		// default, and init shows a null or empty list as zero.
		if (resultListList != null && resultListList.size() > 0) {
			List<PoiInfo> pList = new ArrayList<PoiInfo>();
			for (i = 0; i < resultListList.size(); i++) {
				CommonProtoBufResult.Map resultMap = resultListList.get(i);
				PoiInfo poiInfo = new PoiInfo();
				poiInfo.setPoiid(resultMap.get("poiid"));
				poiInfo.setPoiname(resultMap.get("poiname"));
				poiInfo.setPoiaddress(resultMap.get("poiaddress"));
				poiInfo.setPoitel(resultMap.get("poitel"));
				poiInfo.setStarthour(resultMap.get("starthour"));
				poiInfo.setStartmin(resultMap.get("startmin"));
				poiInfo.setEndhour(resultMap.get("endhour"));
				poiInfo.setEndmin(resultMap.get("endmin"));
				poiInfo.setTrafficdesc(resultMap.get("trafficdesc"));
				poiInfo.setPx(resultMap.get("px"));
				poiInfo.setPy(resultMap.get("py"));
				poiInfo.setGpslatitude(resultMap.get("gpslatitude"));
				poiInfo.setGpslongitude(resultMap.get("gpslongitude"));
				poiInfo.setIsvalid(resultMap.get("isvalid"));
				poiInfo.setCreatetime(resultMap.get("createtime"));
				pList.add(poiInfo);
			}
			merchantInfo.setPoiList(pList);
		}
		if (extTwoRsListList != null && extTwoRsListList.size() > 0) {
			List<MerchantUpLoadInfo> merUpLoadInfos = new ArrayList<MerchantUpLoadInfo>();
			// The index variable is shared with the store loop; it is reset to 0 here, so the two
			// loops don't interfere.
			for (i = 0; i < extTwoRsListList.size(); i++) {
				CommonProtoBufResult.Map extwoListMap = extTwoRsListList.get(i);
				MerchantUpLoadInfo merchantUpLoadInfo = new MerchantUpLoadInfo();
				merchantUpLoadInfo.setPicid(extwoListMap.get("picid"));
				merchantUpLoadInfo.setMerchantid(extwoListMap.get("merchantid"));
				merchantUpLoadInfo.setImagename(extwoListMap.get("imagename"));
				merUpLoadInfos.add(merchantUpLoadInfo);
			}
			merchantInfo.setMerchantUpLoadList(merUpLoadInfos);
		}

		return merchantInfo;
	}

}
