/*
 * Builds a discount post from up to nine photos in a grid, a description, a merchant or consumer
 * type, a contact phone and an optional location. The grid holds filled photo slots plus one empty
 * trailing slot while fewer than nine photos are set; setImg fills the last slot and appends a new
 * one, and the delete dialog removes slots. On submit, checkAndGetUrl validates the form, then
 * doPublish writes the values to preferences, starts the upload through the application object,
 * and leaves the page after 500 ms. Leaving with unsent content goes through showTip, which asks
 * about the draft first. changebut wires the bottom tab bar.
 */
package com.taldario.android.privilege.activity.publish;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.preferences.DDApplication;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BrandTabActivity;
import com.taldario.android.privilege.activity.CameraActivity;
import com.taldario.framework.image.BigImgActivity;
import com.taldario.android.privilege.activity.KindAct;
import com.taldario.android.privilege.activity.MainActivity;
import com.taldario.android.privilege.activity.MySpaceActivity;
import com.taldario.android.privilege.activity.NearListAct;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.entity.LocationItem;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DDAlert;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.GridLayout;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.widget.MultiAlbum.SelectPicsActivity;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 发布优惠页面
 */
public class PublishActivity extends CameraActivity {
	
	/**
	 * Rebuilt from empty on every getImageAddr call, so it holds only the most recent comma-joined
	 * image list.
	 */
	private String imgurlall;
	
	@ViewInject(id=R.id.pic_flow)
	GridLayout mGridLayout;
	@ViewInject(id=R.id.tip)
	View mTipView;
	@ViewInject(id=R.id.take_picture)
	View mTakePictureView;
	@ViewInject(id=R.id.radio_group)
	RadioGroup mGroup;
	@ViewInject(id=R.id.phone)
	TextView mPhoneText;
	@ViewInject(id=R.id.description)
	TextView mDescriptionText;
	@ViewInject(id=R.id.location,click="onLocation")
	TextView mLocationText;
	/**
	 * Location icon, created on the first location result and reused after that, so
	 * setDrawableLeft runs only once.
	 */
	private Drawable mDrawable;
	@ViewInject(id=R.id.assestant,click="toAssesstant")
	TextView mAssestantText;
	@ViewInject(id=R.id.g_head_top_but,click="onSubmit")
	TextView mSubmitText;
	
	/**
	 * Caps the grid's child count, which covers filled slots plus the empty "add" slot.
	 */
	private final int MAX_IMAGE_NUMBER = 9;
	/**
	 * 是否第一次onResume
	 */
	boolean isfirst = true;
	/**
	 * Stays null until the location picker returns, so both the poi_info value and the draft check
	 * depend on the user having picked a place.
	 */
	private LocationItem mLocationItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before changebut, because changebut looks up the tab-bar views
		// with findViewById.
		setContentView(R.layout.privilege_publish);
		changebut(4);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onResume() {
		mTakePictureView.setFocusable(true);
		mTakePictureView.requestFocus();
		mTakePictureView.setFocusableInTouchMode(true);
		if(DdUtil.isUserLogin(mthis)){
			// The first resume passes false and later resumes pass true; the phone is loaded only
			// for a logged-in user.
			loadPhone(isfirst ? false : true);
			isfirst = false;
		}
		super.onResume();
		intiMenu(4);
	}
	
	private void init(){
		DdUtil.setTitle(mthis, "发优惠");
		mAssestantText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		mSubmitText.setText("提交");
		mSubmitText.setVisibility(View.VISIBLE);
		addImage();
		// The grid starts with one empty slot and stays hidden, so only the large take-picture
		// view shows until the first photo arrives.
		showGridLayout(false);
		mTakePictureView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A consumer post hides the phone field, and a merchant post shows it and refills
				// it.
				mPhoneText.setVisibility(checkedId == R.id.consumer ? View.GONE : View.VISIBLE);
				loadPhone(true);
			}
		});
	}
	
	private void loadPhone() {
		loadPhone(false);
	}

	/**
	 * A phone number stored for the user takes priority; only when it is null or empty is the
	 * merchant's last-used phone fetched from the server.
	 */
	private void loadPhone(boolean isNoNeedCheck) {
		if (StrUtil.isNullOrEmpty(DdUtil.getUserPhone(mthis))) {
			getMerchantPhone(isNoNeedCheck);
		} else {
			mPhoneText.setText(DdUtil.getUserPhone(mthis));
		}
	}
	
	private void getMerchantPhone(boolean isNoNeedCheck) { //是否需要检测用户是否登录
		String url = DdUtil.getUrl(mthis, R.string.get_merchant_last_publish_phone)
			+ "?userid=" + DdUtil.getUserId(mthis);
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING,
				new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						// The reply fills the field only when flag is "1" and last_phone is
						// non-empty; errors and other flags leave the field unchanged.
						if (bin != null && bin.getInfoMap() != null) {
							String flag = bin.getInfoMap().get("flag");
							String phone = bin.getInfoMap().get("last_phone");
							if ("1".equals(flag) && !StrUtil.isNullOrEmpty(phone)) {
								mPhoneText.setText(phone);
							}
						}
					}

					@Override
					public void onGetBinError(String errorinfo) {

					}

					@Override
					public void onGet(int count) {

					}

				});
	}
	
	public void toAssesstant(View view){
		DdUtil.toWap(this, "发布小助手", "http://mobile.app.example/couponwap/more_coupon_detail/172.jsp");
	}
			
	/**
	 * checkAndGetUrl is called once here to validate, and each publish path calls it again, so a
	 * field edited while the dialog is open is checked again at publish time.
	 */
	public void onSubmit(final View view){
		playAnimal(view);
		final StringBuffer sb = checkAndGetUrl();
		if(sb!=null){
			// A guest can publish straight away or log in first; after login, focus goes back to
			// the take-picture view before publishing.
			if(!DdUtil.isUserLogin(mthis)){ //游客登录
				DdUtil.showDialog(mthis, "你还未登录,若以游客身份发布,将无法获得丁币奖励,也不能查看到发布记录,建议你登录发布哦", "游客身份发布","登录并发布", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doPublish(checkAndGetUrl());
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DdUtil.userLogin(mthis, new ILoginCallBack() {
							public void OnLogin() {
								mTakePictureView.setFocusable(true);
								mTakePictureView.requestFocus();
								mTakePictureView.setFocusableInTouchMode(true);
								doPublish(checkAndGetUrl());
							}
						});
					}
				});
			}else{
				doPublish(checkAndGetUrl());
			}
			
		}
	}
	
	private void doPublish(StringBuffer sb){
		if(!DdUtil.CheckNetwork(mthis, false)){
			DdUtil.showTipNew(mthis,  "现在暂时没有网络,请稍后再试");
		}else {
			// A positive sumStep counts as an upload still running, so a new publish is refused
			// with a tip.
			if(DDApplication.getInstance().sumStep<=0){
				String dis_images = "";
				View cv;
				// Only filled slots carry a tag, the original-size URL, so the empty add slot is
				// skipped. Two photos give ",a,b", and the leading comma is cut off next.
				for(int i=0;i<mGridLayout.getChildCount();i++){
					cv  = mGridLayout.getChildAt(i);
					if(cv.getTag()!=null){
						dis_images+=","+cv.getTag(); //这里的tag为图片url
					}
				}
				if (dis_images.length() > 0) {
					dis_images = dis_images.substring(1);
				}
				DdUtil.writePreferences(mthis, "dis_desc", mDescriptionText.length()>0?mDescriptionText.getText().toString():"");
				DdUtil.writePreferences(mthis, "publish_type", mGroup.getCheckedRadioButtonId()==R.id.merchant ? "1" : "0");
				DdUtil.writePreferences(mthis, "concact_tel", mPhoneText.length()>0?mPhoneText.getText().toString():"");
				String locationInfo = "";
				if (mLocationItem == null) {
					locationInfo = "";
				} else {
					locationInfo = mLocationItem.toString();
				}
				// With a title, poi_info becomes "title/" followed by the item's toString, for
				// example "Cafe/<toString>"; without one it is only the toString, or empty when no
				// location is set.
				String poiInfo = (mLocationItem != null 
						&& !TextUtils.isEmpty(mLocationItem.getTitle())) ? mLocationItem.getTitle()
						+ "/" + locationInfo : locationInfo;
				DdUtil.writePreferences(mthis, "poi_info", poiInfo); //更新用户填写信息
				DdUtil.writePreferences(mthis, "dis_images", dis_images);
				// The upload reads its inputs from the preferences written above, so every
				// writePreferences call must run before this line.
				DDApplication.getInstance().uploadCoupon(); //开始上传
				DdUtil.showTipNew(mthis,  "已提交,谢谢分享\n发送进度可查看底部进度条");
				// The 500 ms delay lets the tip show before leaving. A logged-in user goes to
				// MySpaceActivity with result 100; a guest goes to MainActivity.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (DdUtil.isUserLogin(mthis)) {
							Intent intent = new Intent(mthis,
									MySpaceActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							setResult(100);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(mthis, MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							finish();
						}
					}
				}, 500);
			}else{
				DdUtil.showTipNew(mthis,  "正在发布优惠中,请稍候再发");
			}
		}
	}

	private StringBuffer checkAndGetUrl() {
		// 取需要上传的图片URL; 如有自行输入的优惠文字,也在这里;发布类型1商家,0顾客;手机号只有在发布类型为1的时候检测
		StringBuffer sb = null;
		// Fewer than two children means only the empty add slot exists, so a post needs at least
		// one photo or a description that is not blank after trimming.
		if(mGridLayout.getChildCount()<2&&(mDescriptionText.length()<=0||mDescriptionText.getText().toString().trim().length()==0)){
			DdUtil.showTip(mthis,  "请上传优惠信息图片或直接输入优惠信息内容");
		}else{
			sb = new StringBuffer(DdUtil.getUrl(mthis, R.string.publish_coupou));
			sb.append("?city_no=").append(DdUtil.getCurrentCityId(mthis));
			if(!"-1".equals(DdUtil.getUserId(mthis))){
				sb.append("&userid=").append(DdUtil.getUserId(mthis));
			}
			sb.append("&dis_images=").append(getImageAddr());
			sb.append(mDescriptionText.length()>0?"&dis_desc=" + mDescriptionText.getText().toString():"");
			sb.append("&publish_type=").append(mGroup.getCheckedRadioButtonId()==R.id.merchant ? "1" : "0");
			// The phone is required and added only for merchant posts; when it is missing, the
			// method shows a tip and returns null, dropping the URL built so far.
			if(mGroup.getCheckedRadioButtonId()==R.id.merchant){
				if(mPhoneText.length()<=0){
					DdUtil.showTip(mthis,  "请输入商家电话号码");
					return null;
				}else {
					sb.append("&concact_tel=").append(mPhoneText.getText().toString());
				}
			}
			if(mLocationItem != null) { // 优惠位置
				sb.append("&poi_info=").append(mLocationItem.toString());
			}
		}
		return sb;
	}
	/**
	 * 拼接各图片TAG中"|"之后的地址
	 * 
	 * @return 图片地址集合,以","分开 图片数与实际图片对应
	 * */
	private String getImageAddr() {
		imgurlall = "";
		for (int i = 0,num=mGridLayout.getChildCount(); i < num; i++) {
			ImageView img = (ImageView) mGridLayout.getChildAt(i).findViewById(R.id.img);
			if(img.getTag() != null) {
				imgurlall += "," + img.getTag().toString().substring(img.getTag().toString().indexOf("|") + 1) + "|_|_";
			}
		}
		if (imgurlall.length() > 0) {
			imgurlall = imgurlall.substring(1);
		}
		return imgurlall;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 99 carries a camera image URL in the "imgurl" extra and is shown as a remote
		// image.
		if (resultCode == 99) { //拍照后返回
			setImg(data.getStringExtra("imgurl"));
		} 
		if(resultCode == 88){ //多图取本地
			if(DDApplication.getInstance().toUploadimgs!=null){
				for(String imgpath:DDApplication.getInstance().toUploadimgs){
					setImg("file://"+imgpath, true);
				}
			}
		} else if (resultCode == 9529) { //位置回调
			// Result code 9529 carries the chosen location. The label shows "title/addr", or only
			// addr when the title is null or empty.
			mLocationItem = (LocationItem) data.getSerializableExtra("locationItem");
			String title = mLocationItem.getTitle();
			mLocationText.setText("优惠在："+ (StrUtil.isNullOrEmpty(title) ? "" : title + "/") + mLocationItem.getAddr());
			if (mDrawable == null) setDrawableLeft();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setDrawableLeft() {
		mDrawable = getResources().getDrawable(R.drawable.ic_location_finished);
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
		mLocationText.setCompoundDrawables(mDrawable, null, null, null);
	}
	
	private void addImage(){
		View imgView = View.inflate(this, R.layout.item_photo,null);
		ImageView img = (ImageView)imgView.findViewById(R.id.img);
		// The add icon is set only when the first slot already holds a photo, so the first empty
		// slot keeps its layout's default image.
		if(mGridLayout.getChildCount() > 0 && mGridLayout.getChildAt(0).findViewById(R.id.img).getTag() != null) {
			img.setImageResource(R.drawable.add_icon);
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		mGridLayout.addView(imgView);
	}
	
	private void showDeletePictureDialog(final View v) {
		DDAlert.showAlert(mthis, "", null, "删除照片", new DDAlert.OnAlertSelectId() {
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					mGridLayout.removeView(v);
					// A count of one means only the empty slot is left, so the grid hides and the
					// take-picture view shows again.
					if (mGridLayout.getChildCount() == 1) {
						showGridLayout(false);
					}
					// Deleting from a full grid of nine filled slots leaves eight children, all
					// filled. When the eighth slot has a tag, no add slot exists, so one is
					// appended.
					if (mGridLayout.getChildCount() == 8){  //最后一张增加图标
						View view = mGridLayout.getChildAt(7).findViewById(R.id.img);
						if(view != null && view.getTag() != null){
							addImage();
						}
					}
					break;
				case 1:
					break;
				}
			}
		});
	}
	
	private void takePicture() {
		isNeedCut = false;
		is_upload_headpic = false;
		DDAlert.showAlert(mthis, "", new String[] { "拍照", "从手机相册选择" }, "",
				new DDAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							cameraGet();
							break;
						case 1:
							Intent it = new Intent();
							it.setClass(mthis, SelectPicsActivity.class);
							// The picker may return at most 9 minus the filled slots. With one
							// empty slot the limit is 9; with eight filled plus one empty it is 1.
							it.putExtra("maxnum", MAX_IMAGE_NUMBER - (mGridLayout.getChildCount() - 1));
							mthis.startActivityForResult(it, 88);
						}
					}
				});
	}

	@Override
	public void selPicCallback() {
		// 处理回调,从相机的回调
		File mDirectory = new File(
				DdUtil.IMGFILEPATH_UPIMGS);
		if (!mDirectory.exists()) {
			mDirectory.mkdirs();
		}
		// 复制图片
		String dpath = DdUtil.IMGFILEPATH_UPIMGS + new Date().getTime() + ".jpg";
		DdUtil.copyFile(imgpath, dpath);
		setImg("file://" + dpath, true);
		// The local copy's path is also stored under tpimg in preferences.
		DdUtil.writePreferences(mthis, "tpimg", "file://" + dpath);
	}

	@Override
	public void submitFinishCallback(CommonProtoBufResult.rs pbrs) {
		// 取回上传后的图片地址,并且显示到ImageView中去并把地址放到img的TAG中
		if (pbrs.getInfoMap().get("flag") != null) {
			// Only flag "1" with an imgsrc adds a photo; a missing or different flag shows an
			// upload-failed tip.
			if ("1".equals(pbrs.getInfoMap().get("flag"))) {
				String imgsrc = pbrs.getInfoMap().get("imgsrc");
				setImg(imgsrc);
			} else {
				DdUtil.showTip(mthis, "上传失败!");
			}
		} else {
			DdUtil.showTip(mthis, "上传失败!");
		}
	}
	
	private void showGridLayout(boolean isShow) {
		mGridLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mTipView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mTakePictureView.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}
	
	private void setImg(String imgurl) {
		setImg(imgurl,false);
	}
	private void setImg(String imgurl,boolean islocal) {
		showGridLayout(true);
		// The new image always goes into the last child, which is the empty trailing slot.
		final View imgView = mGridLayout.getChildAt(mGridLayout.getChildCount() - 1);
		final ImageView img = (ImageView) imgView.findViewById(R.id.img);
		if(!islocal){
			// For a remote image only the part before the first "|" is kept. A bare file name such
			// as "a.jpg" is prefixed with the compress base URL, and its original-size twin is
			// made by swapping "/compress/" for "/original/".
			if(imgurl!=null&&imgurl.indexOf("|")>0){ //只取"|"之前的部分
				imgurl=imgurl.split("[|]")[0];
			}
			String imgurlNew = imgurl;
			if(imgurlNew.indexOf("http:") < 0 && imgurlNew.indexOf("https:") < 0){
				imgurlNew = "http://timg1.app.example/mobile/publishcoupon/coupon/compress/"+imgurl;
			}
			String imgurl_o = imgurlNew.replace("/compress/", "/original/");
			if (imgurl_o != null && !"null".equals(imgurl_o)) {
				// The outer slot tag holds the large image, which getUrls and doPublish collect;
				// the inner tag "large|raw" feeds getImageAddr and the click handler.
				imgView.setTag(imgurl_o); // 大图放在TAG中
			}
			img.setTag(imgurl_o+"|"+imgurl);
			aq.id(img).image(imgurlNew);
		}else{
			// Local files use the same path for both halves of the tag.
			imgView.setTag(imgurl); // 大图放在TAG中
			img.setTag(imgurl+"|"+imgurl);
			aq.id(img).image(imgurl);
		}
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tag = v.getTag().toString();
				Intent it = new Intent(mthis, BigImgActivity.class);
				it.putExtra("urls", getUrls());
				// The viewer gets every large URL plus the one before "|" in this tag, which
				// matches this slot's outer tag.
				it.putExtra("url", tag.substring(0, tag.indexOf("|")));
				startActivity(it);
			}
		});
		img.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				v.performHapticFeedback(
						HapticFeedbackConstants.LONG_PRESS);
				showDeletePictureDialog(imgView);
				return true;
			}
		});
		// A new empty slot is added until nine children exist, so the ninth photo fills the grid
		// with no add slot.
		if(mGridLayout.getChildCount()<MAX_IMAGE_NUMBER) addImage();
	}
	
	private String getUrls(){
		StringBuffer sb = new StringBuffer();
		View view;
		for(int i=0;i<mGridLayout.getChildCount();i++){
			view = mGridLayout.getChildAt(i);
			if(view.getTag() != null){
				sb.append("," + view.getTag());
			}
		}
		// Returns the comma-joined outer tags of the filled slots, or an empty string when there
		// are none.
		return sb.length() > 0 ? sb.substring(1):"";
	}
	
	public void onLocation(View view) {
		// The current location, if set, is passed as "addr" so the picker can show it; the reply
		// is handled through result code 9529.
		Intent it = new Intent(mthis, AmapLocationActivity.class);
		if (mLocationItem != null) {
			String title = mLocationItem.getTitle();
			it.putExtra("addr", (StrUtil.isNullOrEmpty(title) ? "" : title + "/")
					+ mLocationItem.getAddr());
		}
		startActivityForResult(it, 0);
	}

	@Override
	public void onBackPressed() {
		// Back goes to MainActivity, and when the form has content the draft dialog comes first.
		showTip(new ILoginCallBack() {
			@Override
			public void OnLogin() {
				startActivity(new Intent(mthis,MainActivity.class));
			}
		});
	}
	
	@Override
	public void changebut(int tab) {
		istabAct = true;
		isShowMine = true;
		currenttab = tab;
		butIndex = (RelativeLayout) findViewById(R.id.home);
		img_home = (ImageView) findViewById(R.id.img_home);
		nearBut = (RelativeLayout) findViewById(R.id.near_but);
		img_near_but = (ImageView) findViewById(R.id.img_near_but);
		catorgeBut = (RelativeLayout) findViewById(R.id.catorge_but);
		img_catorge_but = (ImageView) findViewById(R.id.img_catorge_but);
		butpickBut = (RelativeLayout) findViewById(R.id.but_pick);
		img_but_pick = (ImageView) findViewById(R.id.img_but_pick);
		moreBut = (RelativeLayout) findViewById(R.id.more_but);
		img_more_but = (ImageView) findViewById(R.id.img_more_but);
		hideMyMenu();
		intiMenu(tab);
		View.OnClickListener hidemenuol = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intiMenu(currenttab);
			}
		};
		// The home button only refreshes the menu when tab is 1 and this activity is not a
		// DiscntInfoList; otherwise it opens MainActivity and resets KindAct.tjmap.
		if (tab == 1 && (!(mthis instanceof DiscntInfoList))) {
			butIndex.setOnClickListener(hidemenuol);
		} else {
			butIndex.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTip(new ILoginCallBack() {
						@Override
						public void OnLogin() {
							if (!(mthis instanceof MainActivity)) {
								Intent intent = new Intent(mthis,
										MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								intent.putExtra("isactive", true);
								needAnim = true;

								mthis.startActivityForResult(intent, 100);

								DdUtil.isLoadIndex = false;
								hideMyMenu();
								KindAct.tjmap = new HashMap<>();
							}
						}
					});
				}
			});

		}
		if (tab == 3) {
			nearBut.setOnClickListener(hidemenuol);
		} else {
			nearBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTip(new ILoginCallBack() {
						@Override
						public void OnLogin() {
							if (!(mthis instanceof NearListAct)) {
								Intent intent = new Intent(mthis,
										NearListAct.class);
								intent.putExtra("isactive", true);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								mthis.startActivityForResult(intent, 100);
								needAnim = true;
								hideMyMenu();
								KindAct.tjmap = new HashMap<>();
							}
						}
					});
				}
			});
		}
		if (tab == 2) {
			catorgeBut.setOnClickListener(hidemenuol);
		} else {
			catorgeBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTip(new ILoginCallBack() {
						@Override
						public void OnLogin() {
							DDService.getMessageNumber(mthis, null);
							Intent intent = new Intent(mthis,
									BrandTabActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("isactive", true);
							needAnim = true;
							mthis.startActivityForResult(intent, 100);

							setResult(100);
							DdUtil.isLoadIndex = false;
							hideMyMenu();
						}
					});
				}
			});

		}
		if (tab == 5) {
			butpickBut.setOnClickListener(hidemenuol);
		} else {
			butpickBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTip(new ILoginCallBack() {
						@Override
						public void OnLogin() {
							currenttab = 5;
							Intent intent = new Intent(mthis,
									MySpaceActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							needAnim = true;
							intent.putExtra("isactive", true);
							mthis.startActivityForResult(intent, 100);

							setResult(100);
							DdUtil.isLoadIndex = false;
						}
					});
				}
			});
		}
		if (tab == 4) {
			moreBut.setOnClickListener(hidemenuol);
		} else {
			moreBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTip(new ILoginCallBack() {
						@Override
						public void OnLogin() {
							currenttab = 4;
							DDService.getMessageNumber(mthis, null);
							Intent intent = new Intent();
							// While first_publish is still true in preferences, the guide screen
							// opens instead of this page.
							if (!DdUtil.readPreferencesBoolean(mthis,
									"first_publish", true)) {
								intent.setClass(mthis, PublishActivity.class);
							} else {
								intent.setClass(mthis,
										PublishCoupouGuideAct.class);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							needAnim = true;
							startActivityForResult(intent, 100);
							KindAct.tjmap = new HashMap<>();
						}
					});
				}
			});
		}

	}
	
	/**
	 * With content on the page, "丢弃草稿" (index 0) finishes this page and then runs the callback.
	 * "保存草稿" (index 1) runs the callback but leaves this activity in place, and "留在此页" does
	 * nothing. With no content the callback runs directly, so it must not be null.
	 */
	private void showTip(final ILoginCallBack callBack) {
		if (checkInfo()) {
			DDAlert.showAlert(mthis, "你还未提交,离开此页前需要保留信息吗?",
					new String[]{"丢弃草稿", "保存草稿"}, "留在此页", true, new DDAlert.OnAlertSelectId() {
						
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								if (callBack != null) {
									finish();
									callBack.OnLogin();
								}
								break;
							case 1:
								if (callBack != null) callBack.OnLogin();
								break;
							default:
								break;
							}
							
						}
					});
		} else {
			callBack.OnLogin();
		}
	}
	
	private boolean checkInfo() {
		// && binds tighter than ||, so content means at least one photo slot, a non-empty
		// description, or a chosen location.
		return mGridLayout.getChildCount() > 1 || mDescriptionText.getText() != null
				&& mDescriptionText.getText().length() > 0
				|| mLocationItem != null;
	}

}
