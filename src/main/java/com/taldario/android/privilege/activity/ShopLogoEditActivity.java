/*
 * Lets the user crop the photo at the "uri" extra to a fixed square and uploads it as a merchant
 * logo (img_type=2) for the "merchant_id" extra. The use button records the crop rectangle as form
 * fields in values, shows a blocking progress dialog and starts UploadPic. UploadPic posts the
 * file at photopath together with those fields on a background thread. The parsed response is kept
 * in pbrs and read on the UI thread. On success the activity returns the new "imgsrc" with result
 * code 5.
 */
package com.taldario.android.privilege.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑商家logo
 */
public class ShopLogoEditActivity extends BaseActivity {

	private TextView use_bt;
	private String photopath;
	private String merchant_id;
	private String uploadImgUrl;
	private String flag;
	private String reason;
	private CropImageView cropImageView;
	private ProgressDialog progressDialog;
	private UploadPic uploadPic;

	// 裁剪的长宽
	private int mAspectRatioX = 100;
	private int mAspectRatioY = 100;
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final int ON_TOUCH = 2;
	/** Rotate 90 degrees. */
	private static final int ROTATE_NINETY_DEGREES = 90;
	/** Instance of a bitmap. */
	Bitmap croppedImage;
	/**
	 * Form fields sent with the upload; each click overwrites the four crop keys.
	 */
	protected Map<String, String> values = new HashMap<String, String>();
	private static final String ASPECT_RATIO_X = "100";
	private static final String ASPECT_RATIO_Y = "100";
	/**
	 * Written on the background thread by uploadImg and read in onPostExecute; null means no
	 * response was parsed.
	 */
	private CommonProtoBufResult.rs pbrs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_logo_edit);
		Intent intent = this.getIntent();
		if (intent != null) {
			photopath = intent.getStringExtra("uri");
			merchant_id = intent.getStringExtra("merchant_id");
		}
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		cropImageView.setGuidelines(ON_TOUCH);
		cropImageView.setFixedAspectRatio(true);
		// Equal ratio values give a 1:1 crop box, and setFixedAspectRatio keeps it square while
		// the user resizes it.
		cropImageView.setAspectRatio(50, 50);
		if (photopath != null) {
			Drawable drawable = Drawable.createFromPath(photopath);
			if (drawable != null) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) {
					cropImageView.setImageBitmap(bitmap);
				}
			}

		}
		this.use_bt = (TextView) findViewById(R.id.use_bt);
		use_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RectF rectF = cropImageView.getActualCropRect();
				croppedImage = cropImageView.getCroppedImage();
				uploadImgUrl = DdUtil.getUrl(mthis,
						R.string.update_merchant_imgs)
						+ "?img_type=2&merchant_id=" + merchant_id;
				float top = rectF.top;
				float left = rectF.left;
				float width = rectF.right - rectF.left;
				float height = rectF.bottom - rectF.top;
				// Coordinates are truncated to ints, e.g. left 12.7, top 40.2, right 212.9, bottom
				// 240.4 gives left 12, top 40, width 200, height 200.
				values.put("left", new StringBuilder(String.valueOf((int) rectF.left)).toString());
				values.put("top", new StringBuilder(String.valueOf((int) rectF.top)).toString());
				values.put("width", new StringBuilder(String.valueOf((int) (rectF.right - rectF.left))).toString());
				values.put("height", new StringBuilder(String.valueOf((int) (rectF.bottom - rectF.top))).toString());
				// The progress dialog cannot be cancelled, so it closes only in onPostExecute or
				// onBackPressed.
				progressDialog = new ProgressDialog(ShopLogoEditActivity.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.setTitle("请稍候");
				progressDialog.setMessage("正在上传");
				progressDialog.show();
				UploadPic uploadPic = new UploadPic();
				uploadPic.execute();
			}
		});
	}

	/**
	 * Does nothing if the file is missing, which leaves pbrs unchanged. The part key is the name
	 * from the last "/" onward, so "/sdcard/a.jpg" becomes "/a.jpg".
	 */
	public void uploadImg(final String filePath, String url) {
		File file = new File(filePath);
		if (file.exists()) {
			Map<String, File> files = new HashMap<String, File>();
			files.put(filePath.substring(filePath.lastIndexOf("/")), file);
			pbrs = NetUtil.postMultiParamsPb(mthis, url, values, files,
					"uploadfile");
		}
	}

	/**
	 * doInBackground returns "1" when any response was parsed and "-1" otherwise; the server's
	 * flag is checked separately on the UI thread.
	 */
	public class UploadPic extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			uploadImg(photopath, uploadImgUrl);
			if (null == pbrs) {
				return "-1";
			} else {
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null && result.equals("1")) {
				// Even with a response, only flag "1" counts as success; a missing or other flag
				// shows the same failure tip.
				if (pbrs.getInfoMap().get("flag") != null) {
					if ("1".equals(pbrs.getInfoMap().get("flag"))) {
						DdUtil.showTip(mthis, "上传成功!");
						Intent intent = new Intent();
						intent.putExtra("imgsrc",
								pbrs.getInfoMap().get("imgsrc"));
						setResult(5, intent);
						finish();
					} else {
						DdUtil.showTip(mthis, "上传失败");
					}
				} else {
					DdUtil.showTip(mthis, "上传失败");
				}
			} else {
				// Shown when no response was parsed.
				Toast.makeText(mthis, "上传失败，请检查网络是否通畅", 2)
						.show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		// Closes a visible upload dialog before the activity goes back.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onBackPressed();
	}
}
