/*
 * Lets a user send written feedback with an optional photo. A photo is picked through the
 * inherited album or camera flow. After the upload, submitFinishCallback stores the public path in
 * img and shows the close icon, and the photo click handler reads that icon's visibility to tell
 * whether a photo is attached. Publishing sends the text, user id, device key and img in one
 * request, and OnGetJson shows the server's message and closes the screen once it is acknowledged.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.framework.entity.CommonProtoBufResult;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 商家反馈
 * */
public class CouponReport extends CameraActivity {
	ImageView crphoto;
	private ImageButton setPoint = null;
	/**
	 * Public path of the uploaded photo. It stays empty until submitFinishCallback sets it, and it is
	 * cleared when the user confirms replacing the picture.
	 */
	String img = "";
	/**
	 * Hides the json field inherited from TaldarioActivity, so the publish callback and OnGetJson
	 * here use this copy and not the one DdAsyncTask writes.
	 */
	String json;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.coupon_report);

		this.getIntent();

		this.setUploadUrl(mthis.getResources().getString(R.string.imageuploadv2)+"upload_report");
		
		RelativeLayout rleid=(RelativeLayout)findViewById(R.id.rleid);
		// Tapping this area toggles the soft keyboard, so the user can put it away after typing.
		rleid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputmgr = (InputMethodManager) mthis.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		crphoto=(ImageView)findViewById(R.id.crphoto);

		View.OnClickListener delp=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A hidden close icon means no photo is attached, so the menu to pick one is
				// shown. Otherwise the user is asked to confirm replacing the current photo.
				if(findViewById(R.id.crphotoclose).getVisibility()==View.GONE){
					String[] menu = new String[]{"从相册选择", "拍照上传"};
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mthis);
					builder.setTitle("请选择上传方式").setItems(menu, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// imgpath is set before albumGet or cameraGet, which gives each source
							// its own local file in the matching directory.
							if(which == 0) {
								imgpath = DdUtil.IMGPFILEPATH + "upload.jpg";
								albumGet();
							} else if (which == 1) {
								imgpath = DdUtil.IMGFILEPATH_CAMERA + "upload.jpg";
								cameraGet();
							}
						}
					});
					builder.create().show();
				}else{
					new AlertDialog.Builder(mthis)
					.setMessage("确定要更换图片吗？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
							// Confirming clears img, so a later publish sends an empty imgpath,
							// and it restores the placeholder picture.
							img="";
							findViewById(R.id.crphotoclose).setVisibility(View.GONE);
							crphoto.setImageResource(R.drawable.coupon_report_photo);
						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss() ;
						}
					}).create().show() ;
				}
			}
		};

		findViewById(R.id.crphotoclose).setOnClickListener(delp);
		crphoto.setOnClickListener(delp);

		Button publish=(Button)this.findViewById(R.id.publish);
		publish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content=((TextView)findViewById(R.id.content)).getText().toString();
				// Empty text sends nothing and shows a prompt instead.
				if(content!=null&&!"".equals(content)){
					String userId="";
					// Without a signed-in user, the userid parameter is sent empty.
					if(UserManager.getInstance().getUser(mthis)!=null){
						userId=UserManager.getInstance().getUser(mthis).getUserId();
					}
					// Sent as POST. NetUtil.getSourceByPOST splits this URL at the first '?' and posts the
					// query part, decoded, as form fields.
					DdUtil.userCommonAsyncTask(CouponReport.this.getResources().getString(R.string.coupon_report_create)+"?userid="+userId+"&deviceid="+Preferences.PRIMARYKEY+"&content="+Uri.encode(content)+"&imgpath="+img, true, new DdUtil().new CommonAsyCallBack() {
						public void OnGetJson(CommonBeanResult rs, String json) {
							CouponReport.this.json = json;
							CouponReport.this.OnGetJson();
						}
					}, mthis);
				}else{
					android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
					builder.setTitle("友情提示").setMessage("请输入点内容吧").setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show() ;
				}	
			}
		});
	}

	/**
	 * The publish callback calls this directly after it stores the response. If the response
	 * cannot be parsed or its info map has no result entry, the default network-failure message is
	 * shown. In either case the button closes the dialog and finishes the activity.
	 */
	public void OnGetJson() {
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(this.json,new TypeReference<CommonBeanResult<HashMap>>(){});

		String msg="网络连接失败";
		if(rs!=null && rs.getInfoMap()!=null && rs.getInfoMap().get("result")!=null){
			msg=rs.getInfoMap().get("result").toString();
		}

		new AlertDialog.Builder(mthis)
		.setTitle("友情提示")
		.setMessage(msg)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		}).show() ;
    }
	
	@Override
	public void selPicCallback() {}

	@Override
	public void submitFinishCallback(CommonProtoBufResult.rs prs) {
		// The server returns a relative path under imgsrc. Prefixing it with the coupon_report_img
		// string gives the value sent as imgpath when publishing.
		String result = prs.getInfoMap().get("imgsrc");
		img=getString(R.string.coupon_report_img)+result;
		System.out.println(img);
		// bmp is the inherited picture from the selection flow, shown in place of the placeholder.
		crphoto.setImageBitmap(bmp);
		findViewById(R.id.crphotoclose).setVisibility(View.VISIBLE);
	}
}
