/*
 * Lets a subclass screen take a photo or pick one from the gallery, optionally crop it to a
 * square, save it to fixed files on the SD card and, when an upload URL is set, post it in a
 * background task. cameraGet or albumGet first calls inti, which clears the previous files, then
 * starts a system activity; onActivityResult routes each result by request code, possibly through
 * the crop activity, into getBmpFromSD. getBmpFromSD decodes and saves the image, calls
 * selPicCallback, and starts UploadPic or UploadHeadPic, which report back through
 * submitFinishCallback. The files at imgpath and imgpathcut are the shared state: uploads prefer
 * the cut file when it exists. mCurrentPhotoFile is kept in the instance state so a recreated
 * activity can still find the photo it asked the camera to write.
 */
package com.taldario.android.privilege.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.framework.entity.CommonProtoBufResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 照相界面
 *
 */
public abstract class CameraActivity extends BaseActivity   {
	/**启动摄像机的请求码*/
	public final int TAKE_PICTURE = 6;
	/**启动系统相册的请求码*/
	public final int ALBUM_PICTURE = 7;
	/**启动系统裁剪的请求码*/
	public final int CUT_PICTURE = 8;
	/**
	 * Last decoded image; onDestroy recycles it.
	 */
	private Bitmap cameraBitmap;
	String uploadUrl;
	private String imageUrl;
	ProgressDialog progressDialog;
	/**
	 * Random per instance, so each activity object gets a different boundary string.
	 */
	String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
	String PREFIX = "--";
	String LINEND = "\r\n";
	
	/**
	 * multipart表单数据的内容类型
	 */
	String MULTIPART_FROM_DATA = "multipart/form-data";
	String CHARSET = "UTF-8";
	public File mCurrentPhotoFile;// 照相机拍照得到的图片
	Bitmap bmp;
	/**存放图片使用的路径**/
	protected String imgpath = DdUtil.IMGFILEPATH_CAMERA + "upload.jpg";
	/**存放裁剪图片使用的路径**/
	protected String imgpathcut = DdUtil.IMGFILEPATH_CAMERA + "uploadcut.jpg";
	/**真实图片路径 若裁剪图片存在为裁剪图片路径，反之为没裁剪图片路径*/
	protected String real_upload_path;
	/**
	 * Result of the latest upload; a non-null value is what the upload tasks count as success.
	 */
	protected CommonProtoBufResult.rs pbrs;
	/**
	 * Extra form fields passed to NetUtil.postMultiParamsPb with every upload.
	 */
	protected Map<String, String> values;
	protected boolean isNeedCut;//是否需要裁剪图片
	protected boolean is_upload_headpic;//是否是上传头像
	protected ImageView head_icon;//头像控件
	protected UploadHeadPic uploadHeadPic;
 	/**
 	 * Set after a head upload starts and cleared in its onPostExecute; the progress dialog's
 	 * cancel listener only cancels while this is true.
 	 */
 	protected boolean uploadhead_run;//上传头像队列是否正在运行中
	/**
	 * Only a value above 1 switches UploadPic to the numbered upload1.jpg, upload2.jpg, … files.
	 */
	private int picnum=1;//图片数量
	
	public CameraActivity(){
		values = new HashMap<String, String>();
		isNeedCut=false;
		is_upload_headpic=false;
		uploadhead_run=false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With cropping on, the photo goes to the crop activity, 350x350 normally or 150x150 for a
		// head picture; if starting the crop throws, the photo is decoded at full sample size
		// instead. With cropping off, it is decoded at half size, from the intent alone when no
		// target file was recorded.
		if (requestCode == TAKE_PICTURE) {// 拍照
			if(isNeedCut&&mCurrentPhotoFile!=null){//是否裁剪图片
				if (mCurrentPhotoFile.exists()) {
					Uri uri = Uri.fromFile(mCurrentPhotoFile);
					try {
						if(!is_upload_headpic){
							Log.d("System.out", "cropimageuri");
							cropImageUri(uri, 350, 350); // 剪切图片
						}
						else
						{
							cropImageUri(uri, 150, 150); // 剪切图片
						}
					} catch (Exception e) {
						e.printStackTrace();
						getBmpFromSD(data,uri,false);
						DdUtil.showTip(mthis, "获取照片出错了,请检查系统配置");
					}
				}
			}
			else
			{
				if (mCurrentPhotoFile!=null) {
					Uri uri = Uri.fromFile(mCurrentPhotoFile);
					getBmpFromSD(data,uri,true);
				}
				else
				{
					DdUtil.log("!!!!!!!!!!!!mCurrentPhotoFile=null");
					getBmpFromSD(data,null,true);
				}
			}
		}else if (requestCode == ALBUM_PICTURE) {// 相册
			// Without cropping, the gallery item is decoded at half size (a 4000x3000 image
			// becomes 2000x1500) and saved to imgpath. With cropping, the picker was asked in
			// albumGet to write imgpath itself, so either way imgpath is decoded next.
			if(!isNeedCut){//是否裁剪图片
				
			
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					// An item without a file path is read through its provider below.
					String path = column_index < 0 ? null : cursor.getString(column_index);
					InputStream bitmap=null;
	
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 2; // width，hight设为原来的二分一
					bitmap = path == null ? getContentResolver().openInputStream(selectedImage) : new FileInputStream(new File(path));
					Bitmap bmp = BitmapFactory.decodeStream(bitmap, null, options);
					bitmap.close();
	
					InputStream is = DdUtil.toStream(bmp, true);
					DdUtil.SaveStream(is, imgpath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Uri imgpathri =Uri.fromFile(new File(imgpath));
			getBmpFromSD(data,imgpathri,false);
		} else if (requestCode == CUT_PICTURE) {//裁剪图片
			// A cancelled crop returns here without any callback or upload.
			if (resultCode != RESULT_OK)
				return;
			// If the crop activity wrote no file, the original photo is copied under the cut name
			// and decoded at half size so the upload still has a cut file to send.
			if(!new File(imgpathcut).exists()){
				DdUtil.copyFile(mCurrentPhotoFile, new File(DdUtil.IMGFILEPATH_CAMERA), "uploadcut.jpg");
				getBmpFromSD(data,Uri.fromFile(new File(imgpathcut)),true);
			}
			else
				getBmpFromSD(data,Uri.fromFile(new File(imgpathcut)),false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored before super.onCreate so that a result delivered to a recreated activity still
		// knows which file the camera was told to write.
		if(savedInstanceState != null && savedInstanceState.get("mCurrentPhotoFile") != null) {
			mCurrentPhotoFile = (File)savedInstanceState.get("mCurrentPhotoFile");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null && savedInstanceState.get("mCurrentPhotoFile") != null) {
			mCurrentPhotoFile = (File)savedInstanceState.get("mCurrentPhotoFile");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 获取磁盘上的图片，成功后回调并在设置了上传地址时上传
	 * 
	 * @param imageReturnIntent 返回数据
	 * @param mImageCaptureUri 图片地址
	 * @param isCompress true时压缩false不压缩
	 */
	private void getBmpFromSD(Intent imageReturnIntent, Uri mImageCaptureUri,boolean isCompress) {
		// Tries the bitmap carried in the result's "data" extra first (crop with return-data),
		// scaled to 350x350 and saved as the cut file; otherwise it decodes the URI and saves to
		// imgpath. With no intent and no URI it only shows a tip. Only a decoded image leads to
		// the callback and the upload.
		boolean isok=false;
		if (imageReturnIntent != null) {
			if (imageReturnIntent.getExtras() != null && imageReturnIntent.getExtras().get("data") != null) {
				//直接返回了bitmap
				bmp = (Bitmap) imageReturnIntent.getExtras().get("data");
				if (bmp != null) {
					bmp = scaleBitmap(bmp, 350, 350);
					InputStream is = DdUtil.toStream(bmp, true);
					DdUtil.SaveStream(is, imgpathcut);
					isok=true;
				} else {
					bmp = decodeUriAsBitmap(mImageCaptureUri, isCompress);
					if (bmp != null) {// 获取成功了
						isok=true;
						InputStream is = DdUtil.toStream(bmp, true);
						DdUtil.SaveStream(is, imgpath);
					} else {
						isok=false;
					}
				}
			}
			else
			{
				bmp = decodeUriAsBitmap(mImageCaptureUri, isCompress);
				if (bmp != null) {// 获取成功了
					isok=true;
					InputStream is = DdUtil.toStream(bmp, true);
					DdUtil.SaveStream(is, imgpath);
				} else {
					isok=false;
				}
			}

		} else if(mImageCaptureUri != null){
			bmp = decodeUriAsBitmap(mImageCaptureUri, isCompress);
			if (bmp != null) { // 获取成功了
				isok=true;
				InputStream is = DdUtil.toStream(bmp, true);
				DdUtil.SaveStream(is, imgpath);
			} else {
				isok=false;
			}
		}
		else
			DdUtil.showTipNew(mthis,"内存不足获取图片失败\n请关闭重新打开示例应用再试");
		if(isok){
			selPicCallback();//抽象方法当点击确定时当前图片状态等回调到其它类中
			if(uploadUrl!=null){
				progressDialog = new ProgressDialog(mthis);
				progressDialog.setProgress(0);
				progressDialog.setTitle("请稍候");
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(uploadhead_run&&uploadHeadPic!=null&&uploadHeadPic.getStatus()==AsyncTask.Status.RUNNING){
							uploadHeadPic.cancel(true);
							DdUtil.showTip(mthis,"您已经取消上传头像");
						}
					}
				});
				progressDialog.show();
				// The head-picture flag is cleared once its upload starts, so a subclass must set
				// it again before each head-picture pick.
				if(!is_upload_headpic)
				{
					progressDialog.setMessage("正在上传中...");
					new UploadPic().execute(null, null, null);
				}
				else
				{
					progressDialog.setMessage("上传头像中...");
					uploadHeadPic=new UploadHeadPic();
					// uploadhead_run is set after execute, but onPostExecute runs later on this
					// same UI thread, so the flag is still cleared when the upload finishes.
					uploadHeadPic.execute();
					uploadhead_run=true;	//记录 为 上传 头像 状态
					is_upload_headpic=false;
				}	
				
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(bmp!=null){
			bmp.recycle();
			System.gc();
		}
		super.onDestroy();
	}

	public void setHead_icon(ImageView head_icon) {
		this.head_icon = head_icon;
	}
	
	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY) {
		// Asks for a 1:1 crop at the given size, written to imgpathcut and also returned as a
		// bitmap, which getBmpFromSD prefers.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("output", Uri.fromFile(new File(imgpathcut)));
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CUT_PICTURE);
	}

	/**
	 * 解析图片并调整方向
	 * **/
	protected Bitmap decodeUriAsBitmap(Uri uri,boolean isCompress) {
		// Returns null on any exception, including a URI that cannot be opened, and getBmpFromSD
		// treats null as failure.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (isCompress)
				options.inSampleSize = 2;
			else
				options.inSampleSize = 1;
			InputStream in = this.getContentResolver().openInputStream(uri);
			Bitmap decoded;
			try {
				// Closed in finally so the stream is released even when decoding throws.
				decoded = BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			// Rotation is based on the URI's path, so it expects a file URI whose path names the
			// image on disk.
			decoded = DdUtil.adjuseBmp(decoded, uri.getPath());//旋转图片方向
			if(isNeedCut){
				// Cropped images are forced to 350x350 even when the crop itself asked for
				// 150x150.
				decoded = scaleBitmap(decoded, 350, 350);
			}
			bitmap = decoded;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	/**
	 * Scales each axis on its own, so aspect ratio is not kept: 700x350 gives sx 0.5 and sy 1.0,
	 * ending at 350x350.
	 */
	public Bitmap scaleBitmap(Bitmap b, float x, float y) {
		int w = b.getWidth();
		int h = b.getHeight();
		float sx = x / w;
		float sy = y / h;
		// create a matrix object
		Matrix matrix = new Matrix();
		// setup scaling factor
		matrix.postScale(sx, sy);
		Bitmap resizeBmp = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
		return resizeBmp;
	}

	/**
	 * 照相事件
	 */
	public void cameraGet() {
		if (inti()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A fresh timestamped file each time, so the camera writes a new photo rather than
			// overwriting the last one.
			mCurrentPhotoFile = new File(getPhotoFileName());
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, TAKE_PICTURE);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * 照片保存的路径
	 */
	private String getPhotoFileName() {
		// Both folder levels are created if missing so the camera has a place to write.
		String ctimgdir = "mnt/sdcard/DCIM/";
		String ctimgname = "";
		// 创建DCIM文件夹，放置相机图片
		File mDirectory = new File(ctimgdir);
		if (!mDirectory.exists()) {
			mDirectory.mkdirs();
		}
		ctimgdir = ctimgdir + "Camera/";
		File tempfile = new File(ctimgdir);
		if (!tempfile.exists()) {
			tempfile.mkdirs();
		}
		Date date = new Date(System.currentTimeMillis());
		// Quoted IMG is literal; the name has second resolution, so two photos within the same
		// second get the same file name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		ctimgname = ctimgdir + dateFormat.format(date) + ".jpg";
		return ctimgname;
	}

	/**
	 * 相册获取照片
	 */
	public void albumGet() {
		if (inti()) {
			Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
			albumIntent.setType("image/*");
			
			//需要裁剪
			if(isNeedCut){
				albumIntent.putExtra("crop", "true");
				albumIntent.putExtra("aspectX", 1);
				albumIntent.putExtra("aspectY", 1);
				if(!is_upload_headpic){//普通值
					albumIntent.putExtra("outputX",350);
					albumIntent.putExtra("outputY", 350);
				}
				else//上传头像值
				{
					albumIntent.putExtra("outputX",150);
					albumIntent.putExtra("outputY", 150);
				}
				albumIntent.putExtra("scale", true);
				
				albumIntent.putExtra("return-data", true);
				
				// Cropped gallery output goes to imgpath, not imgpathcut, and onActivityResult
				// reads it from there.
				albumIntent.putExtra("output", Uri.fromFile(new File(imgpath)));
				albumIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				albumIntent.putExtra("noFaceDetection", true); // no face detection
			}
			
			startActivityForResult(albumIntent, ALBUM_PICTURE);
		}
	}

	/**
	 * 开始操作前的初始化
	 */
	private Boolean inti() {
		Boolean b = false;
		if (DdUtil.hasSdCard()) {
			// The cut path is derived again from imgpath, so a subclass that changes imgpath gets
			// a matching cut name. Deleting both files stops a stale image from an earlier pick
			// being found by the upload tasks, which check the cut file first.
			imgpathcut = imgpath.replace(".jpg", "cut.jpg");
			DdUtil.deleteFile(imgpath);
			DdUtil.deleteFile(imgpathcut);
			
			b = true;
		} else {
			DdUtil.systemDialog(mthis, "请先插入sd卡");
		}
		return b;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public class UploadPic extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			if(uploadUrl!=null){
				Map<String,File> files=null;
				try {
					//如果上传多张图片
					if(picnum>1){
						// Numbered files are searched in imgpath's folder, and the LinkedHashMap
						// keeps upload1, upload2, … in order; missing numbers are skipped.
						String path=imgpath.substring(0, imgpath.lastIndexOf("/")+1);
						files=new LinkedHashMap<String,File>();
						for (int i = 0; i < picnum; i++) {
							File file = new File(path+"upload"+(i+1)+".jpg");
							if (file.exists()) {
								files.put("upload"+(i+1)+".jpg", file);
							}
						}
					}
					else
					{
						// The cut file wins when it exists; otherwise the plain file is used. The
						// map key keeps the leading slash, for example "/uploadcut.jpg". If
						// neither file exists, files stays null.
						String path=imgpathcut;
						File file = new File(imgpathcut);
						if (!file.exists()) {
							file = new File(imgpath);
							path=imgpath;
						}
						if (file.exists()) {
							files = new HashMap<String, File>();
							files.put(path.substring(path.lastIndexOf("/")), file);
						}
					}
					
					pbrs=NetUtil.postMultiParamsPb(mthis, uploadUrl, values, files, "uploadfile");
				} catch (Exception e) {
					e.printStackTrace();
					return "-1";
				}
			}
			// Also reached when uploadUrl is null, in which case pbrs still holds any earlier
			// result.
			return pbrs==null?"-1":"1";
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			if (result != null&&result.equals("1")) {
				//上传成功
				submitFinishCallback(pbrs);
			} else {
				// Any "-1" result, whether from an exception or a null response, shows the same
				// network message.
				Toast.makeText(CameraActivity.this, "上传失败，请检查网络是否通畅", 2).show();
			}
			super.onPostExecute(result);
		}

	}
	private class UploadHeadPic extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			if (uploadUrl != null) {
				Map<String, File> files = null;
				try {
					String path = imgpathcut;
					File file = new File(imgpathcut);
					if (!file.exists()) {
						file = new File(imgpath);
						path=imgpath;
					}
					if (file.exists()) {
						files = new HashMap<String, File>();
						// 根据路径图片名称
						files.put(path.substring(path.lastIndexOf("/")), file);
					}
					// Records which of the two files was actually sent, so the subclass can tell
					// whether the cut image was used.
					real_upload_path=path;
					pbrs=NetUtil.postMultiParamsPb(mthis, uploadUrl, values, files, "uploadfile");

				} catch (Exception e) {
					e.printStackTrace();
					return "-1";
				}
			}
			return pbrs==null?"-1":"1";
		}
		@Override
		protected void onPostExecute(String result){
			if (progressDialog != null)
				progressDialog.dismiss();
			if (result != null&&result.equals("1")) {
				//上传成功
				submitFinishCallback(pbrs);
			} else {
				//提示出错
				Toast.makeText(CameraActivity.this, "上传失败，请检查网络是否通畅", 2).show();
			}
			// Cleared after either outcome, so the cancel listener stops targeting this task.
			uploadhead_run=false;//已经上传完头像了 拍或选图片队列变为不在运行中了
			super.onPostExecute(result);
		}
	}
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 该抽象方法当选择点击确定并且获取图片成功后会调用使用者应该实现该方法
	 * 注意区分头像选图完成事件以免冲突
	 */
	public abstract void selPicCallback();
	
	/**
	 * 该抽象方法当上传结束时会调用使用者应该实现该方法
	 * 注意区分头像上传完成事件以免冲突
	 */
    public abstract void submitFinishCallback(CommonProtoBufResult.rs prs);
    
    /*
	 * Bitmap to bytes
	 */
	protected byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 gives the largest JPEG the format allows for this bitmap.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
