/*
 * Builds a coupon publishing screen. The user attaches up to nine pictures in a grid, writes a
 * description, picks consumer or merchant (a merchant also gives a phone), may add a location, and
 * then submits. On creation it also scrapes link addresses from a listing page into arr and loads
 * the first linked page into the description. Every successful publish removes that link and loads
 * the next one. doPublish stores the form in preferences, and uploadCoupon reads them back on a
 * worker thread, uploads each image and sends the publish request, while nowStep and sumStep track
 * progress and block overlapping runs.
 */
package com.taldario.android.privilege.activity.publish;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.CameraActivity;
import com.taldario.framework.image.BigImgActivity;
import com.taldario.android.privilege.activity.MainActivity;
import com.taldario.android.privilege.entity.LocationItem;
import com.taldario.android.util.DDAlert;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.android.widget.GridLayout;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.widget.MultiAlbum.SelectPicsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/** 
 * 发优惠页面
 */

public class PublishActivity_test extends CameraActivity {
	/**
	 * Every child is an item_photo cell. setImg fills the last child and then appends a fresh
	 * empty cell while fewer than MAX_IMAGE_NUMBER children exist, so a child whose tag is null is
	 * the empty add slot.
	 */
	@ViewInject(id = R.id.pic_flow)
	GridLayout mGridLayout;
	@ViewInject(id = R.id.description)
	TextView mDescriptionText;
	@ViewInject(id = R.id.phone)
	TextView mPhoneText;
	@ViewInject(id = R.id.radio_group)
	RadioGroup mGroup;
	@ViewInject(id = R.id.take_picture)
	View mTakePictureView;
	@ViewInject(id = R.id.tip)
	View mTipView;
	@ViewInject(id = R.id.location, click = "onLocation")
	TextView mLocationText;
	@ViewInject(id = R.id.assestant, click = "toAssesstant")
	TextView mAssestantText;
	@ViewInject(id = R.id.g_head_top_but, click = "onSubmit")
	TextView mSubmitText;
	/**
	 * nowStep counts finished upload steps. sumStep is set to image count plus two when an upload
	 * starts and is reset to zero on any server answer or error. doPublish only proceeds while
	 * sumStep is zero or below.
	 */
	public int nowStep;
	public int sumStep;
	private final int MAX_IMAGE_NUMBER = 9;
	private LocationItem mLocationItem;
	private Drawable mDrawable;
	
	
	
	/**
	 * Reusable callback that parses one scraped detail page into the description and publishes it.
	 * It is re-aimed at arr.get(0) each time through url() before aq.ajax runs it.
	 */
	AjaxCallback<String> cb ;
	

	public Activity actnow;

	

	/**
	 * The first onResume passes false to loadPhone, and every later one passes true.
	 */
	boolean isfirst = true;

	/**
	 * Queue of scraped link addresses. The head is the page currently being published, and it is
	 * removed after a successful publish.
	 */
	ArrayList<String> arr = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.privilege_publish);
		this.changebut(4);
		super.onCreate(savedInstanceState);
		init();
		// 自动获取优惠
		arr = new ArrayList<String>();
		 cb = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String html, AjaxStatus status) {
				// A null body means the request gave nothing to parse, so the page is skipped.
				if (html == null) {
					return;
				}
				try {
				// The title is the text between the first h2 open and close tags.
				String tit = html.substring(html.indexOf("<h2>") + 4, html
						.indexOf("</h2>"));
				// The time is cut from the last small tag up to the last closing bold/span pair,
				// then the tag fragments and newlines are stripped out.
				String time = html.substring(
						html.lastIndexOf("<small>") + 7,
						html.lastIndexOf(" </b></span>")).replace(
						"</small><span><b>", "").replace(" </b></span>", "")
						.replace("\n", "").replace("<small>", "").trim();
			
				// If the content label is absent, indexOf gives -1 and substring throws an
				// IndexOutOfBoundsException subtype, which the catch below handles by skipping
				// this page.
				String s = html.substring(html.indexOf("内容："));

				String content = s.substring(s.indexOf("内容：") + 3, s
						.indexOf("</p>")).replace("<div>", "")
						.replace("</div>", "").replace("&ldquo;", "").replace(
								"&rdquo;", "").replace("\n", "");

				// Joined as "title,content time". For example, title "A", content "B" and time "C"
				// give "A,B C".
				tit += "," + content + " " + time;
				// Every '=' in the text is swapped for a different character before it reaches the
				// description field.
				tit = tit.replace("=", "ニ");
				mDescriptionText.setText(tit);
				// Publishes straight away with the filled description, taking the same
				// preference-based path as a manual submit.
				doPublish(checkAndGetUrl());
				super.callback(url, s, status);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		};

		aq.ajax("http://www.shhbm.com/card/list_515_4.html",
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String html,
							AjaxStatus status) {

						// Each pass cuts html at the next link marker. It takes the text from one
						// character after the marker (skipping the opening quote) up to two
						// characters before target="_blank" (dropping the closing quote and
						// space), then moves past target. For example, ·<a href="/a/1.html"
						// target="_blank" yields /a/1.html.
						while (html != null && html.indexOf("·<a href=") >= 0) {
							html = html.substring(html.indexOf("·<a href="));
							String str = html.substring(html.indexOf("·<a href=")
									+ "·<a href=".length() + 1, html
									.indexOf("target=\"_blank\"") - 2);
							System.out.println(str);
							arr.add(str);
							html = html.substring(html
									.indexOf("target=\"_blank\""));
						}
						// Only the first link is loaded here. Later ones are loaded one at a time
						// from the publish success handler.
						if (arr.size() > 0) {
							cb.url(arr.get(0)).type(String.class);
							aq.ajax(cb);
						}
						super.callback(url, html, status);
					}

				});
	}

	@Override
	protected void onResume() {
		// Moves focus onto the picture button each time the screen returns.
		mTakePictureView.setFocusable(true);
		mTakePictureView.requestFocus();
		mTakePictureView.setFocusableInTouchMode(true);
		// The phone field is only prefilled for a logged-in user.
		if (DdUtil.isUserLogin(mthis)) {
			loadPhone(isfirst ? false : true);
			isfirst = false;
		}
		super.onResume();
		intiMenu(4);
	}

	/**
	 * Adds the first empty cell and hides the grid, so only the large take-picture button shows
	 * until an image is set.
	 */
	private void init() {
		DdUtil.setTitle(mthis, "发优惠");
		mAssestantText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mSubmitText.setText("提交");
		mSubmitText.setVisibility(View.VISIBLE);
		addImage();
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
				// Choosing consumer hides the phone field. Any change reloads the phone.
				mPhoneText.setVisibility(checkedId == R.id.consumer ? View.GONE : View.VISIBLE);
				loadPhone(true);
			}
			
		});
	}
	
	private void loadPhone() {
		loadPhone(false);
	}
	
	/**
	 * Uses the stored user phone when present. Otherwise it asks the server for the merchant's
	 * last published phone.
	 */
	private void loadPhone(boolean isNoNeedCheck) {
		if (StrUtil.isNullOrEmpty(DdUtil.getUserPhone(mthis))) {
			getMerchantPhone(isNoNeedCheck);
		} else {
			mPhoneText.setText(DdUtil.getUserPhone(mthis));
		}
	}
	
	private void getMerchantPhone(boolean isNoNeedCheck) {
		String url = DdUtil.getUrl(mthis, R.string.get_merchant_last_publish_phone) + "?userid=" + DdUtil.getUserId(mthis);
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {

			@Override
			public void onGet(int percent) {
				
			}

			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
				// The phone is filled only when flag is "1" and a non-empty last_phone comes back.
				// The empty error handler leaves the field unchanged.
				if (bin != null && bin.getInfoMap() != null) {
					String flag = bin.getInfoMap().get("flag");
					String phone = bin.getInfoMap().get("last_phone");
					if ("1".equals(flag) && !StrUtil.isNullOrEmpty(phone)) {
						mPhoneText.setText(phone);
					}
				}
			}

			@Override
			public void onGetBinError(String msg) {
				
			}

		});
		
	}

	public void toAssesstant(View view) {
		DdUtil.toWap(this, "发布小助手", "http://mobile.deals.example/couponwap/more_coupon_detail/172.jsp");
	}

	
	public void onSubmit(View view) {
		
		// checkAndGetUrl shows its own tip and returns null when the form is incomplete, so null
		// simply stops the submit.
		playAnimal(view);
		StringBuffer sb = checkAndGetUrl();
		if (sb != null) {
			if (!DdUtil.isUserLogin(mthis)) {
				// A guest gets a choice: publish as a guest, or log in first and publish from the
				// login callback.
				DdUtil.showDialog(mthis, "你还未登录,若以游客身份发布,将无法获得丁币奖励,也不能查看到发布记录,建议你登录发布哦",
						"游客身份发布", "登录并发布", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doPublish(checkAndGetUrl());
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DdUtil.userLogin(mthis, new ILoginCallBack() {

									@Override
									public void OnLogin() {
										
										// Refocuses the picture button after login, as onResume
										// does, before publishing.
										mTakePictureView.setFocusable(true);
										mTakePictureView.requestFocus();
										mTakePictureView.setFocusableInTouchMode(true);
										doPublish(checkAndGetUrl());
										
									}

								});
							}
						});
			} else {
				doPublish(checkAndGetUrl());
			}
		}
	}
	
	private void doPublish(StringBuffer sb) {

		// Without a network only a tip is shown and nothing is stored.
		if (!DdUtil
				.CheckNetwork(mthis, false)) {
			DdUtil.showTipNew(mthis, "现在暂时没有网络,请稍后再试");
			
		} else {
			// Proceeds only when no upload is running (sumStep at zero or below), so a second tap
			// cannot start a parallel upload.
			if (sumStep <= 0 ) {
				String dis_images = "";
				// Joins each cell's tag with commas; the empty slot has no tag and is skipped. Two
				// pictures with tags a and b give ",a,b", trimmed below to "a,b".
				for(int i = 0; i < mGridLayout.getChildCount(); i++){
					View cv = mGridLayout.getChildAt(i);
					if (cv.getTag() != null) {
						dis_images += "," + cv.getTag();
					}
				}
				if (dis_images.length() > 0) {
					dis_images = dis_images.substring(1);
				}
				DdUtil.writePreferences(mthis, "dis_desc",
						mDescriptionText.length() > 0 ? mDescriptionText
								.getText().toString() : "");
				DdUtil
						.writePreferences(
								mthis,
								"publish_type",
								mGroup.getCheckedRadioButtonId() == R.id.merchant ? "1"
										: "0");
				DdUtil.writePreferences(mthis, "concact_tel",
						mPhoneText.length() > 0 ? mPhoneText.getText()
								.toString() : "");
				String str = "";
				// poi_info is the location's toString(), prefixed with "title/" when the title is
				// non-empty.
				if (mLocationItem != null) {
					str = mLocationItem.toString();
				}
				if (mLocationItem != null && !TextUtils.isEmpty(mLocationItem.getTitle())) {
					str = mLocationItem.getTitle() + "/" + str;
				}
				DdUtil.writePreferences(mthis, "poi_info", str);
				DdUtil.writePreferences(mthis,
						"dis_images", dis_images);
				// uploadCoupon reads back the preference values written just above.
				uploadCoupon();
			}
		}
	
	}

	/**
	 * Read in onActivityResult for result code 88, where each path becomes a local grid image.
	 */
	public ArrayList<String> toUploadimgs = new ArrayList<String>();
 
	public void uploadCoupon() {
		 // Clears the address list and progress from any earlier run. The body runs only when
		 // sumStep is exactly zero.
		 imgurlall="";
		nowStep = 0;
		if (sumStep == 0) {
			final ArrayList<String> uploadimgs = new ArrayList<String>();
			String[] str = DdUtil.readPreferences(mthis,
					"dis_images").split(",");
			for (int i = 0; i < str.length; i++) {
				if (str[i].length() > 0) {
					uploadimgs.add(str[i]);
				}
			}
			// One step is for preparation and one for each image, plus one more. For example,
			// three images give sumStep 5.
			sumStep = uploadimgs.size() + 2;   
			DdUtil.log("imgs:开始上传" + uploadimgs.size());
			// Empties the temporary upload folder, so no uploadN.jpg left from an earlier run is
			// sent.
			DdUtil.delFolder(this, DdUtil.IMGFILEPATH_TOUP, null);
			new Thread() {
				@Override
				public void run() {

					try {
						File mDirectory = new File(DdUtil.IMGFILEPATH_TOUP);
						if (!mDirectory.exists()) {
							mDirectory.mkdirs();
						}
						int i = 0;

						ArrayList<String> xys = new ArrayList<String>(); 
						for (String img : uploadimgs) {
							try {
								img = img.replace("file://", "");
								// Images already in the upload-images folder (camera captures from
								// selPicCallback) are copied unchanged. All others are decoded,
								// adjusted and re-saved. Either way the file is named
								// upload<i>.jpg, with i matching the upload loop index j below.
								if (img.indexOf(DdUtil.IMGFILEPATH_UPIMGS) >= 0) {
									DdUtil.copyFile(
											img,
											DdUtil.IMGFILEPATH_TOUP
													+ "upload" + i + ".jpg");

								} else {

									// The parsed memory value is only logged. A non-numeric value
									// throws, and the catch below handles it.
									float mem = Float.parseFloat(DdUtil
											.getAvailMemory(mthis));
									DdUtil.log("getAvailMemory:"
											+ mem);

									final InputStream is = new FileInputStream(
											new File(img));
									BitmapFactory.Options o2 = new BitmapFactory.Options();
									o2.inJustDecodeBounds = false;// 使用inSampleSize之前这个必须要为false
									// A sample size of 2 halves width and height, so the decoded
									// bitmap has a quarter of the pixels.
									o2.inSampleSize = 2;
									Bitmap bitmap = BitmapFactory
											.decodeStream(is, null, o2);
									is.close();
									// adjuseBmp may append an entry to xys, which the upload loop
									// later attaches to the matching image address.
									bitmap = DdUtil.adjuseBmp(bitmap, img, xys);

									DdUtil.SaveStream(DdUtil.toStream(
											bitmap, true),
											DdUtil.IMGFILEPATH_TOUP
													+ "upload" + i + ".jpg");
									bitmap.recycle();
									System.gc();
								}
							} catch (Exception e) {
								// Any single failure clears the whole list and stops, so no images
								// are uploaded, but the publish request below still goes out.
								uploadimgs.clear();
								e.printStackTrace();
								break;
							}
							i++;
						}
						  
						// Prepares a Looper on this worker thread before the network helpers run
						// on it.
						Looper.prepare();
						nowStep++;
						final String upload_url = DdUtil
								.getUrl(mthis, R.string.upload_imgs);
						final String publisher_url = upload_url + "?img_type=1";
						Map<String, String> pvalues = new HashMap<String, String>();
						// 循环上传
						for (int j = 0; j < uploadimgs.size(); j++) {
							LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

							File fl = new File(DdUtil.IMGFILEPATH_TOUP
									+ "upload" + j + ".jpg");
							files.put("upload" + j + ".jpg", fl);
							CommonProtoBufResult.rs pbrs = NetUtil.postMultiParamsPb(mthis,
									publisher_url, pvalues, files, "uploadfile");

							if (xys.size() > j) {
								imgurlall += "," + pbrs.getInfoMap().get("imgsrc")
										+ xys.get(j);
							} else {
								imgurlall += "," + pbrs.getInfoMap().get("imgsrc")
										+ "|_|_";
							}
							DdUtil.log("imgs: http://timg1.deals.example/mobile/publishcoupon/coupon/original/"
											+ pbrs);
							nowStep++;
						}
						if (imgurlall.length() > 0) {
							imgurlall = imgurlall.substring(1);
						}
						DdUtil.log("imgs:结束上传");

						// The publish address is rebuilt from the stored preferences, with text
						// values URL-encoded as UTF-8. userid is left out for "-1", and
						// concact_tel is only sent for merchant type "1".
						final StringBuffer sb = new StringBuffer(DdUtil.getUrl(
								mthis, R.string.publish_coupou));
						sb.append("?city_no=").append(
								DdUtil.getCurrentCityId(mthis));
						
						if (!"-1".equals(DdUtil.getUserId(mthis))) {
							sb.append("&userid=")
									.append(DdUtil.getUserId(mthis));
						}
						
						if (imgurlall.length() > 0) {
							sb.append("&dis_images=").append(URLEncoder.encode(imgurlall, "UTF-8"));
						}

						sb.append("&dis_desc="
								+ URLEncoder.encode(DdUtil.readPreferences(mthis,
										"dis_desc"), "UTF-8"));
						sb
								.append("&publish_type=")
								.append(
										DdUtil.readPreferences(mthis,
												"publish_type"));

						if ("1".equals(DdUtil.readPreferences(mthis,
								"publish_type"))) {
							sb.append("&concact_tel=")
									.append(
											URLEncoder.encode(DdUtil.readPreferences(mthis,
													"concact_tel"), "UTF-8"));
						}
						if (DdUtil.readPreferences(mthis,
								"poi_info").length() > 0) {
							sb
									.append("&poi_info=")
									.append(
											URLEncoder.encode(DdUtil.readPreferences(mthis,
													"poi_info"), "UTF-8"));
						}
						DdUtil.getBin(mthis, sb.toString(),
								DdUtil.LoadingType.PAGELOADING,
								new OnGetBinListener() {

									@Override
									public void onGet(int percent) {

									}

									@Override
									public void onGetFinish(
											CommonProtoBufResult.rs bin,
											byte[] bt) {
										// Any answer from the server resets progress, so another
										// publish can start.
										nowStep = 0;
										sumStep = 0;
										if (bin != null
												&& bin.getInfoMap() != null) {
											String flag = bin
													.getInfoMap().get(
															"flag");

											if (!StrUtil
													.isNullOrEmpty(flag) && "1".equals(flag)) {

												DdUtil
														.showTipNew(
																mthis,
																"您发布的信息已进入审核\n感谢您的分享");

												nowStep = 0;
												sumStep = 0;
												// On success the stored form and the camera image
												// folder are cleared, so the next run starts empty.
												DdUtil
														.writePreferences(
																mthis,
																"dis_desc",
																"");
												DdUtil
														.writePreferences(
																mthis,
																"publish_type",
																"");
												DdUtil
														.writePreferences(
																mthis,
																"concact_tel",
																"");
												DdUtil
														.writePreferences(
																mthis,
																"poi_info",
																"");
												DdUtil
														.writePreferences(
																mthis,
																"dis_images",
																"");

												DdUtil
														.delFolder(
																mthis,
																DdUtil.IMGFILEPATH_UPIMGS,
																null);

												mDescriptionText
														.setText("");
												// Drops the published link and loads the next one,
												// which continues the automatic chain until arr is
												// empty.
												if (arr.size() > 0) {
													arr.remove(0);
												}
												 
												if (arr.size() > 0) {
													cb.url(arr.get(0))
															.type(String.class);
													aq.ajax(cb);
												}
											} else {
												// A non-"1" flag shows the server's reason text.
												DdUtil
														.showTipNew(
																mthis,
																bin
																		.getInfoMap()
																		.get(
																				"reason"));
											}
										}
									}

									@Override
									public void onGetBinError(
											String msg) {
										nowStep = 0;
										sumStep = 0;
										DdUtil.showTipNew(mthis, msg);

									}

								});
					} catch (Exception e) {  
						// Any exception while building or sending resets the counters, so a later
						// publish is not blocked.
						DdUtil.log("imgs:上传出错了" + e);
						nowStep = 0;
						sumStep = 0;
						e.printStackTrace();
					}
					super.run();
				}

			}.start();
		}
	}

	/**
	 * Needs at least one picture or a non-blank description, and a phone for the merchant type.
	 * Otherwise it shows a tip and returns null. Values are appended without URL encoding.
	 */
	private StringBuffer checkAndGetUrl() {
		// The add slot counts as a child, so two or more children means at least one picture. A
		// grid with only the slot and a description of spaces fails here.
		if (mGridLayout.getChildCount() < 2
				&& (mDescriptionText.length() <= 0 || mDescriptionText.getText().toString().trim().length() == 0)) {
			DdUtil.showTip(mthis, "请上传优惠信息图片或直接输入优惠信息内容");
			return null;
		}
		
		StringBuffer sb = new StringBuffer(DdUtil.getUrl(mthis,
				R.string.publish_coupou));
		sb.append("?city_no=").append(DdUtil.getCurrentCityId(mthis));
		if (!"-1".equals(DdUtil.getUserId(mthis))) {
			sb.append("&userid=").append(DdUtil.getUserId(mthis));
		}
		sb.append("&dis_images=").append(getImageAddr());
		sb.append(mDescriptionText.length() > 0 ? "&dis_desc=" + mDescriptionText.getText().toString() : "");
		sb.append("&publish_type=").append(mGroup.getCheckedRadioButtonId() == R.id.merchant ? "1" : "0");
		if (mGroup.getCheckedRadioButtonId() == R.id.merchant) {
			if (mPhoneText.length() <= 0) {
				DdUtil.showTip(mthis, "请输入商家电话号码");
				return null;
			}
			sb.append("&concact_tel=").append(mPhoneText.getText().toString());
		}
		if (mLocationItem != null) {
			sb.append("&poi_info=").append(mLocationItem.toString());
		}
		
		return sb;
	}

	/**
	 * Holds the uploaded image addresses built on the upload thread. getImageAddr uses a local of
	 * the same name instead.
	 */
	String imgurlall = "";

	/**
	 * Each cell image tag has the form "original|given". The part after the first '|' is kept and
	 * "|_|_" is appended. A tag "ORIG|a.jpg" becomes "a.jpg|_|_", and several cells are
	 * comma-joined.
	 */
	private String getImageAddr() {
		String imgurlall = "";
		int num = mGridLayout.getChildCount();
		View view = null;
		ImageView img = null;
		for(int i = 0; i < num; i++){
			view = mGridLayout.getChildAt(i);
			img = (ImageView) view.findViewById(R.id.img);
			if (img.getTag() != null) {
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
		// Result 99 carries one remote image address. Result 88 is the multi-picture selection,
		// added as local files. Result 9529 carries a location item.
		if (resultCode == 99) {
			setImg(data.getStringExtra("imgurl"));
		}
		 
		if (resultCode == 88) {
			if (toUploadimgs != null) {
				for (String imgpath : toUploadimgs) {
					setImg("file://" + imgpath, true);
				}
			}
		} else if (resultCode == 9529) {
			mLocationItem = (LocationItem) data.getSerializableExtra("locationItem");
			String title = mLocationItem.getTitle();
			mLocationText.setText("优惠在：" + (StrUtil.isNullOrEmpty(title) ? "" : title + "/") 
					+ mLocationItem.getAddr());
			// The location icon is created once and then reused.
			if (mDrawable == null) {
				setDrawableLeft();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setDrawableLeft() {
		mDrawable = getResources().getDrawable(R.drawable.ic_location_finished);
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
		// set to its minimum size first.
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
		mLocationText.setCompoundDrawables(mDrawable, null, null, null);
	}

	/**
	 * Appends an empty cell. The add icon is set only when the first cell already holds an image;
	 * otherwise the layout's default image shows. A tap opens the picture chooser.
	 */
	private void addImage() {
		View imgView = View.inflate(this, R.layout.item_photo, null);
		ImageView img = (ImageView) imgView.findViewById(R.id.img);
		if (mGridLayout.getChildCount() > 0 && mGridLayout.getChildAt(0).findViewById(R.id.img).getTag() != null) {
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
		DDAlert.showAlert(mthis, "", null, "删除照片",
				new DDAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Button 0 removes the cell. When only the add slot remains (one child),
						// the grid is hidden again.
						if (whichButton == 0) {
							mGridLayout.removeView(v);
							if (mGridLayout.getChildCount() == 1) {
								showGridLayout(false);
							}
							// When nine full cells drop to eight, the last one (index 7) is still
							// tagged, so there is no empty slot and one is added back.
							if (mGridLayout.getChildCount() == MAX_IMAGE_NUMBER - 1) {
								View view = mGridLayout.getChildAt(MAX_IMAGE_NUMBER - 2).findViewById(R.id.img);
								if (view != null && view.getTag() != null) {
									addImage();
								}
							}
						}
					}
				});
	}

	private void takePicture() {
		// Both inherited capture flags are cleared before every picture pick.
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
							// Requests only the free places. Three pictures plus the slot make
							// four children, so 9 - 3 = 6.
							it.putExtra("maxnum", MAX_IMAGE_NUMBER
									- (mGridLayout.getChildCount() - 1));
							mthis.startActivityForResult(it, 88);
							break;
						}
					}
				});

	}
	@Override
	public void selPicCallback() {
		// Copies the captured image into the upload-images folder under a timestamp name and adds
		// it as a local cell. Such files are copied unchanged by uploadCoupon and deleted after a
		// successful publish.
		File mDirectory = new File(DdUtil.IMGFILEPATH_UPIMGS);
		if (!mDirectory.exists()) {
			// 按照指定的路径创建文件夹
			mDirectory.mkdirs();
		}
		String dpath = DdUtil.IMGFILEPATH_UPIMGS + (new Date().getTime() )
		+ ".jpg";
		DdUtil.copyFile(imgpath, dpath);
		setImg("file://" + dpath, true);
		DdUtil.writePreferences(mthis, "tpimg",
				"file://" + dpath);
	}
	
	@Override
	public void submitFinishCallback(CommonProtoBufResult.rs pbrs) {
		// Only a flag of "1" adds the returned imgsrc as a remote image. A missing or other flag
		// shows a failure tip.
		if (pbrs.getInfoMap().get("flag") != null) {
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
		// The grid and tip show together; the large take-picture button shows only while the grid
		// is hidden.
		mGridLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mTipView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mTakePictureView.setVisibility(!isShow ? View.VISIBLE : View.GONE);
	}

	private void setImg(String imgurl) {
		setImg(imgurl, false);
	}
	
	/**
	 * Fills the last child, which is the empty slot. For a remote address it keeps the text before
	 * the first '|', adds the compress base address when there is no http or https scheme, and
	 * swaps /compress/ for /original/. The cell tag gets the original address, and the image tag
	 * gets "original|given". For example, "a.jpg|x" loads base/compress/a.jpg and is tagged
	 * base/original/a.jpg|a.jpg.
	 */
	private void setImg(String imgurl, boolean isLocal) {

		showGridLayout(true);
		final View imgView = mGridLayout.getChildAt(mGridLayout.getChildCount() - 1);
		ImageView img = (ImageView) imgView.findViewById(R.id.img);
		if (!isLocal) {
			if (imgurl != null && imgurl.indexOf("|") > 0) {
				imgurl = imgurl.split("[|]")[0];
			}
			String imgurlNew = imgurl;
			if(imgurlNew.indexOf("http:") < 0 && imgurlNew.indexOf("https:") < 0){
				imgurlNew = "http://timg1.deals.example/mobile/publishcoupon/coupon/compress/" + imgurl;
			}	
			String imgurl_o = imgurlNew.replace("/compress/", "/original/");
			// The cell tag is skipped when the derived address is the text "null".
			if (imgurl_o != null&& !"null".equals(imgurl_o)) {
				imgView.setTag(imgurl_o);
			}
			img.setTag(imgurl_o + "|" + imgurl);
			aq.id(img).image(imgurlNew);
		} else {
			imgView.setTag(imgurl);
			img.setTag(imgurl + "|" + imgurl);
			aq.id(img).image(imgurl);
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the viewer with all cell addresses and the tapped one, which is the part
				// of its tag before '|'.
				String tag = v.getTag().toString();
				Intent it = new Intent(mthis, BigImgActivity.class);
				it.putExtra("urls",
						getUrls());
				it.putExtra(
						"url",
						tag.substring(0, tag.indexOf("|")));

				startActivity(it);
			}
		});
		img.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				showDeletePictureDialog(imgView);
				return true;
			}
		});
		// Adds a new empty slot while fewer than nine children exist. After the ninth picture no
		// slot remains.
		if (mGridLayout.getChildCount() < MAX_IMAGE_NUMBER) {
			addImage();
		}

	}

	/**
	 * Comma-joins every cell tag; the untagged add slot is skipped. An empty grid gives "".
	 */
	private String getUrls() {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < mGridLayout.getChildCount(); i++){
			View view = mGridLayout.getChildAt(i);
			if (view.getTag() != null) {
				sb.append("," + view.getTag());
			}
		}
		 
		return sb.length() > 0 ? sb.substring(1) : "";
	}
	
	public void onLocation(View view) {
		// Passes the current "title/addr" text to the location picker. The chosen item comes back
		// in onActivityResult with result code 9529.
		Intent it = new Intent(mthis, AmapLocationActivity.class);
		if (mLocationItem != null) {
			String title = mLocationItem.getTitle();
			it.putExtra("addr", (StrUtil.isNullOrEmpty(title) ? "" : title + "/") 
					+ mLocationItem.getAddr());
		}
		startActivityForResult(it, 0);
	}
	
	/**
	 * True when there is any picture, any description text, or a chosen location.
	 */
	private boolean checkInfo() {
		return mGridLayout.getChildCount() > 1 
				|| (mDescriptionText.getText() != null && mDescriptionText.getText().length() > 0)
				|| mLocationItem != null;
	}

	/**
	 * super is never called. Leaving always goes to MainActivity through the callback, after the
	 * draft dialog when showTip shows it.
	 */
	@Override
	public void onBackPressed() {
		showTip(new ILoginCallBack() {

			@Override
			public void OnLogin() {
				startActivity(new Intent(mthis, MainActivity.class));
			}
		});
	}
	
	/**
	 * Discard finishes this screen and then runs the callback. Save only runs the callback and
	 * writes nothing here. Stay in page does nothing. With nothing entered, the callback runs at
	 * once.
	 */
	private void showTip(final ILoginCallBack icallBack1) {
		if (checkInfo()) {
			DDAlert.showAlert(mthis, "你还未提交,离开此页前需要保留信息吗?", new String[]{"丢弃草稿","保存草稿"}, 
					"留在此页", true, new DDAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0://丢弃草稿
						if (icallBack1 != null) {
							finish();
							icallBack1.OnLogin();
						}
						break;
					case 1://保存草稿
						if (icallBack1 != null) {
							icallBack1.OnLogin();
						}
						break;
					default:
						break;
					}
				}
			});
		} else {
			icallBack1.OnLogin();
		}
	}

 

}
