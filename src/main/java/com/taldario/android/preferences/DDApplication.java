/*
 * Holds the app-wide objects, created once in onCreate and reached through getInstance, and runs
 * the background publish of a coupon. uploadCoupon reads the saved draft from preferences and
 * uploads each picture on a worker thread. It then builds the publish URL and posts it to the main
 * thread, where publish sends it and clears the draft on success. Progress lives in nowStep and
 * sumStep; step() sets them and updatepg() draws them on the screen actnow points to.
 */
package com.taldario.android.preferences;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.AbsOnGetBinListener;
import com.taldario.framework.util.MyQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 应用入口:保存全局对象(图片加载、定位、地图)及发布优惠的后台上传进度
 */
public class DDApplication extends Application {
	private static DDApplication instance;
	private static boolean mainActivityVisible;
	public static MyQuery aq;

	public BMapManager mBMapMan;
	public LocationClient mLocationClient;
	/** 百度定位结果交给它处理,由LocationHandler在开始定位时设置 */
	public LocationHandler handler;

	/** 上传总步数(图片数+2),0表示没有上传在进行 */
	public int sumStep = 0;
	public int nowStep = 0;
	/** 当前显示的界面,用来更新上传进度条 */
	public Activity actnow;
	/** 从相册多选的待上传图片 */
	public ArrayList<String> toUploadimgs = new ArrayList<String>();

	/**
	 * Main-looper handler, so progress redraws and the publish request from the worker thread run
	 * on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static DDApplication getInstance() {
		return instance;
	}

	public static void setMainActivityVisible(boolean visible) {
		mainActivityVisible = visible;
	}

	public static boolean isActivityVisible() {
		return mainActivityVisible;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance answers from here on; before this it returns null, which
		// AddressAnalysticsManager checks for.
		instance = this;
		aq = new MyQuery(this);
		// aq加载图片时要读界面的资源(MyQuery的mthis):跟着正在创建和当前显示的界面
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			// Replaced on each created or resumed screen, so aq always wraps the latest such
			// activity.
			public void onActivityResumed(Activity activity) { aq = new MyQuery(activity); }
			public void onActivityCreated(Activity activity, Bundle state) { aq = new MyQuery(activity); }
			public void onActivityStarted(Activity activity) { }
			public void onActivityPaused(Activity activity) { }
			public void onActivityStopped(Activity activity) { }
			public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
			public void onActivityDestroyed(Activity activity) { }
		});
		// 列表与横幅图片用的ImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mBMapMan = new BMapManager(this);
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Fixes are dropped while no LocationHandler is set. Each one is passed on as a
				// MyLocation built from latitude, longitude and address string.
				if (location != null && handler != null) {
					handler.onLocationChanged(new MyLocation(location.getLatitude(),
							location.getLongitude(), location.getAddrStr()));
				}
			}
		});
	}

	/** 在当前界面的进度条上显示上传进度 */
	public void updatepg() {
		Activity act = actnow;
		if (act == null)
			return;
		View v = act.findViewById(R.id.pg_publishcoupon);
		if (v instanceof ProgressBar) {
			// sumStep above 0 also keeps the percent below from dividing by zero. For example,
			// nowStep 3 of sumStep 5 gives 3*100/5 = 60, with integer division rounding down.
			if (sumStep > 0) {
				v.setVisibility(View.VISIBLE);
				((ProgressBar) v).setProgress(nowStep * 100 / sumStep);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The fields change on the calling thread and the redraw is posted, so updatepg runs on the
	 * main thread with whatever values hold when it runs.
	 */
	private void step(int now, int sum) {
		nowStep = now;
		sumStep = sum;
		mainHandler.post(new Runnable() {
			public void run() {
				updatepg();
			}
		});
	}

	/**
	 * 后台上传PublishActivity存入配置的发布内容:先逐张上传图片,再提交发布;
	 * 成功后清除保存的内容,失败时保留(显示"上传失败",可继续上传)
	 */
	public void uploadCoupon() {
		// sumStep is non-zero from step(0, n) until a final step(0, 0), so a call during an upload
		// returns at once.
		if (sumStep != 0)
			return;
		final ArrayList<String> imgs = new ArrayList<String>();
		// dis_images is a comma list and empty parts are skipped, so an empty preference gives no
		// pictures and 2 steps.
		for (String s : DdUtil.readPreferences(this, "dis_images").split(",")) {
			if (s.length() > 0)
				imgs.add(s);
		}
		// One step per picture plus two. For example, 3 pictures give sumStep 5; progress reaches
		// 4 once the URL is built, then resets to 0 when publish answers.
		step(0, imgs.size() + 2);
		new Thread() {
			@Override
			public void run() {
				try {
					new File(DdUtil.IMGFILEPATH_TOUP).mkdirs();
					StringBuilder images = new StringBuilder();
					String uploadUrl = DdUtil.getUrl(DDApplication.this, R.string.upload_imgs) + "?img_type=1";
					for (int i = 0; i < imgs.size(); i++) {
						String img = imgs.get(i).replace("file://", "");
						String topath = DdUtil.IMGFILEPATH_TOUP + "upload" + i + ".jpg";
						ArrayList<String> xys = new ArrayList<String>();
						// Pictures already under IMGFILEPATH_UPIMGS are copied unchanged. Others
						// are decoded at half width and height (inSampleSize 2), passed through
						// adjuseBmp, which may add an entry to xys, and saved to topath.
						if (img.indexOf(DdUtil.IMGFILEPATH_UPIMGS) >= 0) {
							DdUtil.copyFile(img, topath);
						} else {
							BitmapFactory.Options o = new BitmapFactory.Options();
							o.inSampleSize = 2;
							Bitmap bitmap = DdUtil.adjuseBmp(BitmapFactory.decodeFile(img, o), img, xys);
							DdUtil.SaveStream(DdUtil.toStream(bitmap, true), topath);
							bitmap.recycle();
						}
						LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
						files.put("upload" + i + ".jpg", new File(topath));
						CommonProtoBufResult.rs pbrs = NetUtil.postMultiParamsPb(DDApplication.this, uploadUrl,
								new HashMap<String, String>(), files, "uploadfile");
						// Each picture adds "," plus imgsrc plus the first xys entry, or "|_|_"
						// when there is none. The leading comma is cut off when the list goes into
						// dis_images.
						images.append(',').append(pbrs.getInfoMap().get("imgsrc"))
								.append(xys.size() > 0 ? xys.get(0) : "|_|_");
						step(i + 1, sumStep);
					}
					StringBuilder sb = new StringBuilder(DdUtil.getUrl(DDApplication.this, R.string.publish_coupou));
					sb.append("?city_no=").append(DdUtil.getCurrentCityId(DDApplication.this));
					// A user id of "-1" is left out of the request.
					if (!"-1".equals(DdUtil.getUserId(DDApplication.this)))
						sb.append("&userid=").append(DdUtil.getUserId(DDApplication.this));
					if (images.length() > 0)
						sb.append("&dis_images=").append(images.substring(1));
					sb.append("&dis_desc=").append(Uri.encode(DdUtil.readPreferences(DDApplication.this, "dis_desc")));
					String type = DdUtil.readPreferences(DDApplication.this, "publish_type");
					sb.append("&publish_type=").append(type);
					if ("1".equals(type))
						sb.append("&concact_tel=").append(Uri.encode(DdUtil.readPreferences(DDApplication.this, "concact_tel")));
					String poi = DdUtil.readPreferences(DDApplication.this, "poi_info");
					if (poi.length() > 0)
						sb.append("&poi_info=").append(Uri.encode(poi));
					step(imgs.size() + 1, sumStep);
					final String url = sb.toString();
					// publish must run on the main thread; the draft stays saved until its answer
					// carries flag "1".
					mainHandler.post(new Runnable() {
						public void run() {
							publish(url);
						}
					});
				} catch (Exception e) {
					// A failure in copying, decoding, uploading or building the URL shows the tip
					// and resets progress. The draft preferences stay, so uploadCoupon can be run
					// again.
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						public void run() {
							DdUtil.showTipNew(DDApplication.this, "上传失败");
						}
					});
					step(0, 0);
				}
			}
		}.start();
	}

	private void publish(String url) {
		// Posted as a form: the picture addresses carry "|", which a GET request line cannot hold.
		DdUtil.getBin(this, url, DdUtil.LoadingType.NOLOADING, true, false, new AbsOnGetBinListener() {
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
				// Only flag "1" clears the draft keys and the picture folder. Any other answer
				// shows the server's reason and keeps the draft.
				if (bin != null && "1".equals(bin.getInfoMap().get("flag"))) {
					for (String key : new String[] { "dis_desc", "publish_type", "concact_tel", "poi_info", "dis_images" })
						DdUtil.writePreferences(DDApplication.this, key, "");
					DdUtil.delFolder(DDApplication.this, DdUtil.IMGFILEPATH_UPIMGS, null);
					DdUtil.showTipNew(DDApplication.this, "您发布的信息已进入审核\n感谢您的分享");
				} else if (bin != null) {
					DdUtil.showTipNew(DDApplication.this, bin.getInfoMap().get("reason"));
				}
				// Reset after every answer, so a new upload can start; the error path below does
				// the same.
				step(0, 0);
			}

			@Override
			public void onGetBinError(String msg) {
				DdUtil.showTipNew(DDApplication.this, msg);
				step(0, 0);
			}
		});
	}
}
