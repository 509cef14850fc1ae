/*
 * Shows a merchant's photos as tiles in a flow layout, loaded from a server list, with a trailing
 * add tile that opens a camera or album picker and uploads through the inherited camera flow. When
 * needadd is true the screen manages photos: a title button enters delete mode, where tapping
 * tiles toggles a check tag (0 or 1), and the delete button sends the checked picture ids to the
 * server. When needadd is false, tapping a photo returns its tag to the caller with result code
 * 99. init() is the one reload path and runs again after each successful upload or delete; in
 * manage mode finish() reports the photo count with result code 7.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.publish.PublishActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.view.FlowLayout;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Description :商家照片管理
 */
public class ShopPhotoActivity extends CameraActivity
{
	
	@ViewInject(id = R.id.fl_main)
	FlowLayout fl_main;
	
	private Button camera_get;
	private Button album_get;
	private Button btn_cc;
	/**
	 * True, the default when the extra is missing, gives manage mode with an add tile and delete
	 * controls; false makes the screen a picker that returns the tapped photo.
	 */
	boolean needadd = true;
	/**
	 * Child count cached by getImgNum only while no load is running, so a count taken while init()
	 * has the layout cleared returns the last settled value.
	 */
	int picnum;
	@ViewInject(id = R.id.btn_delall, click = "btn_delall_click")
	Button btn_delall;
	/**
	 * Overwritten in onCreate by the merchant_id extra.
	 */
	String merchant_id = "2".toString();
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		 setContentView(R.layout.shopphoto);
	     super.onCreate(savedInstanceState);
	     merchant_id = getIntent().getStringExtra("merchant_id");
	     needadd = getIntent().getBooleanExtra("needadd", true);
	     // Only manage mode gets the delete title button; picker mode shows a plain title and
	     // hides txt_1.
	     if(needadd) setRightBtn();
	     else {
	    	 DDService.setTitle(mthis, "商家照片");
	    	 aq.id(R.id.txt_1).gone();
	     }
	     init();
	     fl_main.isfilladjust = true;
	     fl_main.vertical_spacing = 10;
    }
	
	/**
	 * The delete icon enters delete mode unless there are no photos; the title then becomes a
	 * cancel text that leaves the mode and reinstalls this handler, so the two title states
	 * alternate.
	 */
	private void setRightBtn(){
		DDService.setTitle(mthis, "商家照片",R.drawable.delete_icon, new View.OnClickListener() {
			public void onClick(View v) {
				// getImgNum leaves out the add tile outside delete mode, so 3 photos plus the add
				// tile (4 children) give 3, and the add tile alone gives 0, which only shows a
				// tip.
				if(getImgNum()==0){
					DdUtil.showTip(mthis,"你还没有上传图片哦,无法进行删除操作");
				}else if(getImgNum()>=0){		
					isdelmode = true;
					setDelBtn(View.VISIBLE);
					DDService.setTitle(mthis, "商家照片","取消", new View.OnClickListener() {
						public void onClick(View v) {
							isdelmode = false;
							setDelBtn(View.GONE);
							setRightBtn();
						}
					});
				}
			}
		});
		
	}
	/**
	 * After confirmation, collects the picture id of every tile whose check tag is 1 and sends
	 * them with merchant_id to the delete endpoint.
	 */
	public void btn_delall_click(View v){
		DdUtil.showDialog(mthis, "确定要删除选中的照片吗?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				StringBuffer sb = new StringBuffer();
				String str="";			
				int num = fl_main.getChildCount();			
				for(int i=0;i<num;i++){
					View v = fl_main.getChildAt(i);
					if(v.getTag()!=null){
						ImageView img = (ImageView)v.findViewById(R.id.img_check);
						if(img.getTag()!=null && ((Integer)img.getTag()==1)){
							// Photo tile tags have the form "originalUrl|picid", so the text after
							// the first '|' is the id; tags ending "|12" and "|15" build ",12,15".
							sb.append(","+v.getTag().toString().substring(v.getTag().toString().indexOf("|")+1));
						}
					}
				}
				if(sb.length()>0){
					// Drops the leading comma, turning ",12,15" into "12,15"; with nothing checked
					// str stays empty.
					str = sb.substring(1);
				}
				DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.del_mbmerchant_pics)
						+"?merchant_id="+merchant_id
						+"&pic_ids="+str, DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {
					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						String flag = bin.getInfoMap().get("flag");
						// Only a flag of "1" counts as success; the list is reloaded and the
						// delete button is set again from the new tiles.
						if(flag!=null&&"1".equals(flag)){
							DdUtil.showTip(mthis, "删除成功!");
							init();
							updateDelbtn();
						}else{
							DdUtil.showTip(mthis, "删除失败!");						
						}
					}
					@Override
					public void onGetBinError(String msg) {
					}
					@Override
					public void onGet(int percent) {
					}
				});
			}
		});
	}
	
	/**
	 * Swaps header views, shows or hides the delete-all button, and removes or re-adds the add
	 * tile, which this code takes to be the last child. Every photo tile then gets check tag 0 and
	 * a hidden mark, so no selection survives a mode change.
	 */
	private void setDelBtn(int vis){
		if(vis==View.VISIBLE){
			findViewById(R.id.g_head_top_img).setVisibility(View.GONE);
			findViewById(R.id.g_head_top_but).setVisibility(View.VISIBLE);
			aq.id(btn_delall).visible();
			btn_delall.setBackgroundResource(R.drawable.button_change);
			// Stays disabled until a tile is checked, through the tile click handler or
			// updateDelbtn.
			btn_delall.setEnabled(false);
			//删除添加按钮
			fl_main.removeViewAt(fl_main.getChildCount()-1);
		}else{
			findViewById(R.id.g_head_top_img).setVisibility(View.VISIBLE);
			findViewById(R.id.g_head_top_but).setVisibility(View.GONE);
			aq.id(btn_delall).gone();
			//重新添加添加按钮
			addImg(2,null,null);
		}
		int num = fl_main.getChildCount();
		for(int i=0;i<num;i++){
			View v = fl_main.getChildAt(i);
			// Only photo tiles carry a view tag; the add tile has none and is skipped.
			if(v.getTag()!=null){
				ImageView img = (ImageView)v.findViewById(R.id.img_check);
				img.setTag(0);
				img.setVisibility(View.GONE);
			}		
		}		
	}
	/**
	 * Disables the button, then enables it again if any photo tile still has check tag 1;
	 * unchecking one of two checked tiles leaves it enabled.
	 */
	private void updateDelbtn(){
		btn_delall.setBackgroundResource(R.drawable.button_change);
		btn_delall.setEnabled(false);
		int num = fl_main.getChildCount();
		for(int i=0;i<num;i++){
			View v = fl_main.getChildAt(i);
			if(v.getTag()!=null){
				ImageView img = (ImageView)v.findViewById(R.id.img_check);
				if(img.getTag()!=null && ((Integer)img.getTag()==1)){
					btn_delall.setBackgroundResource(R.drawable.button_r);
					btn_delall.setEnabled(true);			
				}
			}		
		}		
	}
	/**
	 * isloading is true from the start of init() until its request finishes or fails; getImgNum
	 * relies on it.
	 */
	boolean isdelmode,isloading;
	/**
	 * Comma-separated original-size URLs of the loaded photos, passed to the big image viewer.
	 */
	String urls;
	private void init(){
		isloading = true;
		// Removes every tile, the add tile included, before the request; the callback rebuilds
		// them.
		fl_main.removeAllViews();
		//取数据
		float ctime = 0;
		DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.get_mbmerchant_pics)+"?merchant_id="+merchant_id, 
				DdUtil.LoadingType.PAGELOADING, ctime ,new OnGetBinListener() {
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
				StringBuffer urls_ = new StringBuffer();
				List<com.taldario.framework.entity.CommonProtoBufResult.Map> list = bin.getResultListList();
				for(com.taldario.framework.entity.CommonProtoBufResult.Map map : list){
					String imagename = map.get("imagename");
					// Only names that are not already full URLs are added to urls, the
					// original-size list handed to BigImgActivity.
					if(imagename.indexOf("http:") < 0 && imagename.indexOf("https:") < 0)
						urls_.append(","+getString(R.string.merchant_photo_original)+imagename);
					addImg(1,imagename,map.get("picid"));
				}
				if(urls_.length()>0) urls = urls_.substring(1);
				// If delete mode emptied the list, the mode is left entirely; setDelBtn(GONE) adds
				// the add tile itself, so the else branch must not add another.
				if(isdelmode && list.size()==0){ // 最后一张删除之后
					//删除全部
					isdelmode = false;
					setDelBtn(View.GONE);
					setRightBtn();
				}else if(needadd&&!isdelmode){
					//重新添加添加按钮
					addImg(2,null,null);
				}
				isloading = false;
			}
			@Override
			public void onGetBinError(String msg) {
				isloading = false;
			}

			@Override
			public void onGet(int percent) {
			}
		});
	}
    /**
	 * 生成dialog
	 */
	private void generateDialog()
	{
		// 生成dialog_view
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(mthis).inflate(R.layout.upload_head_pic, null);
		// Dialog anchored to the bottom with camera, album and cancel buttons; all three share one
		// listener.
		final Dialog dialog = new Dialog(mthis, R.style.dialog);
		// 设置点击消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// 设置窗口属性
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
		localLayoutParams.x = 0;
		localLayoutParams.y = -1000;
		localLayoutParams.gravity = Gravity.BOTTOM;
		localLayoutParams.horizontalMargin = 0;
		// 最小宽度
		contentView.setMinimumWidth(10000);
		dialog.setContentView(contentView);

		album_get = (Button) contentView.findViewById(R.id.albumget_btn);
		camera_get = (Button) contentView.findViewById(R.id.cameraget_btn);
		btn_cc = (Button) contentView.findViewById(R.id.btn_cc);

		btn_cc.setVisibility(View.VISIBLE);

		// 点击事件
		View.OnClickListener ol = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each button sets the upload URL (img_type=1, this merchant) and turns off
				// cropping and head-picture upload; cancel matches no case, so it only dismisses.
				String upload_url = DdUtil.getUrl(mthis, R.string.update_merchant_imgs)+ "?img_type=1&merchant_id="+merchant_id;
			    setUploadUrl(upload_url);
			    isNeedCut = false;
			    is_upload_headpic = false; 
				switch (v.getId())
				{
				case R.id.cameraget_btn: // 相机获取
					cameraGet();
					break;
				case R.id.albumget_btn: // 相册获取
					albumGet();
					break;
				}

				if (dialog != null)
				{
					dialog.dismiss();
				}
			}
		};

		album_get.setOnClickListener(ol);
		camera_get.setOnClickListener(ol);
		btn_cc.setOnClickListener(ol);
		dialog.show();

	}
	/**
	 * Type 1 builds a photo tile and type 2 the add tile; every tile is appended at the end of
	 * fl_main, so the add tile stays last only if it is added after the photos.
	 */
	private void addImg(int type,String imagename,String picid){
		View v = View.inflate(this, R.layout.shopphoto_imgadd, null);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		if(type==1){
			img.setImageResource(R.drawable.photo_icon);
			if(needadd){
				// Bare names get the compressed-image prefix; the tag swaps "/compress/" for
				// "/original/" and appends "|picid", so with a prefix containing "/compress/",
				// name "a.jpg" and picid 7 give ".../original/a.jpg|7".
				if(imagename.indexOf("http:") < 0 && imagename.indexOf("https:") < 0) imagename = getString(R.string.merchant_photo_compress)+imagename;
				v.setTag(imagename.replace("/compress/", "/original/")+"|"+picid);
				aq.id(img).image(imagename);
			}else{
				// Picker-mode tags hold only the raw image name, which the click handler hands
				// back to the caller.
				v.setTag(imagename);
				aq.id(img).image(imagename.indexOf("http:") < 0 && imagename.indexOf("https:") < 0 ? getString(R.string.merchant_photo_compress)+imagename : imagename);
			}
			// Tiles loaded while already in delete mode start unchecked.
			if(isdelmode){
				ImageView img_check = (ImageView)v.findViewById(R.id.img_check);
				img_check.setTag(0);
				img_check.setVisibility(View.GONE);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tag = v.getTag().toString();
					if(needadd){
						if(isdelmode){
							ImageView img =(ImageView)v.findViewById(R.id.img_check);
							if(img.getTag()!=null){
								// Check tag 0 to 1 shows the mark and enables the delete button at
								// once; 1 to 0 hides it and leaves updateDelbtn to decide whether
								// any checks remain.
								if((Integer)img.getTag()==0){
									img.setVisibility(View.VISIBLE);
									img.setImageResource(R.drawable.checkbox);
									img.setTag(1);
									btn_delall.setBackgroundResource(R.drawable.button_r);
									btn_delall.setEnabled(true);	
								}else{
									img.setVisibility(View.GONE);
									img.setTag(0);
									updateDelbtn();
								}
							}
						}else{
							Intent it = new Intent(mthis,com.taldario.framework.image.BigImgActivity.class);
							it.putExtra("urls", urls);
							// Opens the viewer at this tile's original URL, the tag text before
							// '|'.
							it.putExtra("url", tag.substring(0,tag.indexOf("|")));
							startActivity(it);
							
						}
					}else{
						Intent it = new Intent(mthis,PublishActivity.class);
						it.putExtra("imgurl", tag);
						// Returns the tag as imgurl with result 99; the overridden finish() does
						// not replace it because needadd is false here.
						setResult(99,it);
						finish();
					}
				}
			});
		}else if(type==2){
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					generateDialog();
				}
			});
		}
		fl_main.addView(v);
	}
	@Override
	public void selPicCallback() {
	}
	
	@Override
	public void submitFinishCallback(CommonProtoBufResult.rs pbrs) {
		// A flag of "1" reloads the list so the uploaded photo appears; any other or missing flag
		// shows the failure tip.
		if (pbrs.getInfoMap().get("flag") != null)
		{
			if ("1".equals(pbrs.getInfoMap().get("flag")))
			{
				String imgsrc = pbrs.getInfoMap().get("imgsrc");
				DdUtil.showTip(mthis, "上传成功!");
				init();
			}else{
				DdUtil.showTip(mthis, "上传失败!");
			}
		}else{
			DdUtil.showTip(mthis, "上传失败!");
		}
	}
	
	/**
	 * Takes the child count when no load is running, then subtracts one outside delete mode for
	 * the add tile; in delete mode that tile was removed, so every child counts.
	 */
	private int getImgNum(){
		if(!isloading) picnum = fl_main.getChildCount();
		int num = picnum;
		if(!isdelmode) num = num-1;
		return num;
	}
	@Override
	public void finish() {
		if(needadd){
		int num = getImgNum();
		// An empty layout outside delete mode would give -1, so the count is clamped to 0.
		if(num<0) num=0;
		Intent intent = new Intent();
		intent.putExtra("photonum", num);
		setResult(7, intent);
		}
		super.finish();
	}
}
