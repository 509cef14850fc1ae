/*
 * Gathers the static helpers shared by the app's screens. At the centre is the protobuf fetch
 * path: every getBin overload funnels into fetch, which either answers from the DBService cache or
 * shows a loading UI, downloads through NetUtil on a pool thread, parses the bytes and calls the
 * OnGetBinListener on the main thread, optionally caching the bytes. Other helpers read and write
 * one private SharedPreferences file (login, city, local favourites, viewed ids), build dialogs
 * and toasts, route list and banner data to screens, and handle bitmaps and files. Shared static
 * state includes the running task list, the activity stack and the screen size.
 */
package com.taldario.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.AlbumActivity;
import com.taldario.android.privilege.activity.AlbumActivityOld;
import com.taldario.android.privilege.activity.AlbumListActivity;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.BrandActivity;
import com.taldario.android.privilege.activity.BrandTabActivity;
import com.taldario.android.privilege.activity.ChooseStoreActivity;
import com.taldario.android.privilege.activity.CommendationActivity;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.privilege.activity.DianpingPrivilegeActivity;
import com.taldario.android.privilege.activity.HotActiveActivity;
import com.taldario.android.privilege.activity.NewsActivity;
import com.taldario.android.privilege.activity.PrinterestAct;
import com.taldario.android.privilege.activity.PriviliegeDetailMain;
import com.taldario.android.privilege.activity.TaldarioActivity;
import com.taldario.android.privilege.activity.UserLoginActivity;
import com.taldario.android.privilege.activity.discnt.DiscntDetail;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.more.AddPhoneActivity;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.privilege.service.DBService;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.AbsOnGetBinListener;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.weibo.ShareToWeiboUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公共工具:网络取数(getBin)、配置读写、提示框、登录状态、设备信息、图片和文件处理
 */
public class DdUtil {
	/**
	 * Picks the progress UI that showLoading builds: none, a dialog the user can cancel, a dialog
	 * the user cannot dismiss, or the page's own loading_pb view.
	 */
	public enum LoadingType {
		NOLOADING, SYSTEMLOADING, SYSTEMLOADING_NO_CANCEL, PAGELOADING
	}

	public enum Shownum {
		ALL
	}

	public interface IsystemDialog {
		void systemDialoga();
	}

	public interface IsystemDialogCancel {
		void systemDialoga();
	}

	public interface Ipock {
		void dealAfter();
	}

	/** userCommonAsyncTask的结果回调 */
	public abstract class CommonAsyCallBack {
		public abstract void OnGetJson(CommonBeanResult rs, String json);
	}

	private static final String PREFS = "taldario";
	private static final String TAG = "DdUtil";
	/**
	 * Bound to the main looper, so cache hits in fetch reach the listener on the UI thread, just
	 * as network results from onPostExecute do.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 服务器地址所用的字符串id */
	public static int urlresid = R.string.server_url;
	/**
	 * Filled by initApp with the version name minus its dots as an int, for example 3.2.1 becomes
	 * 321, or 0 when it cannot be parsed.
	 */
	public static int appversion = 0;
	public static String appversionStr = "";
	public static String versionCode = "";
	public static String dataVersionStr = "";
	public static String currentCityId = "";
	/**
	 * These defaults hold until displayWidth runs; displayWidth, getDownImgWidthHeight and
	 * adjuseViewpager refresh both values from the display metrics.
	 */
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public static boolean isLoadIndex = false;
	public static boolean isdel = false;
	public static boolean finished = false;
	public static boolean isFirstLogin = false;
	/**
	 * Set by userLogin whenever it has to open the login or phone-binding screen; each such call
	 * overwrites it.
	 */
	public static ILoginCallBack iLoginCallBack;
	public static AsyncTask dtAsyncTask;
	/**
	 * Activities registered by addActivity, so cleanAct and exit can finish them; entries stay
	 * until one of those removes them.
	 */
	public static ArrayList<Activity> actset = new ArrayList<Activity>();
	/**
	 * Resolved once at class load from the external storage root; all the image and appid paths
	 * below build on it.
	 */
	public static final String APPPATH = Environment.getExternalStorageDirectory().getPath() + "/taldario/";
	public static final String IMGPFILEPATH = APPPATH + "cache/";
	public static final String IMGFILEPATH_CAMERA = APPPATH + "camera/";
	public static final String IMGFILEPATH_UPIMGS = APPPATH + "upimgs/";
	public static final String IMGFILEPATH_TOUP = APPPATH + "toup/";
	public static final String AppidFPATH = APPPATH + "appid";
	public static final ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	public static final ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	/**
	 * Network tasks started by fetch that have not finished yet. It is a synchronized wrapper, and
	 * CancelAsyc holds its lock while iterating, as such a list requires.
	 */
	private static final List<AsyncTask> tasks = Collections.synchronizedList(new ArrayList<AsyncTask>());

	/* ---------------- 网络 ---------------- */

	public static String getUrl(Context ctx, int resId) {
		// Resolves the path resource and appends it to the server base string.
		return getUrl(ctx, ctx.getString(resId));
	}

	public static String getUrl(Context ctx, String path) {
		// Plain concatenation: no slash is added between the base string from urlresid and the
		// path.
		return ctx.getString(urlresid) + path;
	}

	public static void getBin(Context ctx, String url, LoadingType lt, OnGetBinListener l) {
		// Like the other overloads, this only forwards to fetch, passing 0 for forstat and cache,
		// null for the form params, cache type and reload listener, and false for the flags.
		fetch(ctx, 0, url, lt, 0, null, false, null, false, false, l, null);
	}

	public static void getBin(Context ctx, String url, LoadingType lt, OnGetBinListener l, View.OnClickListener reload) {
		fetch(ctx, 0, url, lt, 0, null, false, null, false, false, l, reload);
	}

	public static void getBin(Context ctx, int forstat, String url, LoadingType lt, OnGetBinListener l,
			View.OnClickListener reload) {
		fetch(ctx, forstat, url, lt, 0, null, false, null, false, false, l, reload);
	}

	/** @param cache 缓存秒数(DBService.hour1等),不大于0时不读写缓存 */
	public static void getBin(Context ctx, String url, LoadingType lt, double cache, OnGetBinListener l) {
		// Seconds are turned into milliseconds in saveCache. The cache type stays null, which
		// saveCache maps to DBService.DDGETBIN.
		fetch(ctx, 0, url, lt, cache, null, false, null, false, false, l, null);
	}

	public static void getBin(Context ctx, String url, LoadingType lt, double cache, OnGetBinListener l,
			boolean isneedfeedback) {
		fetch(ctx, 0, url, lt, cache, null, isneedfeedback, null, false, false, l, null);
	}

	public static void getBin(Context ctx, String url, LoadingType lt, double cache, OnGetBinListener l,
			String cacheType) {
		fetch(ctx, 0, url, lt, cache, cacheType, false, null, false, false, l, null);
	}

	public static void getBin(Context ctx, String url, LoadingType lt, double cache, OnGetBinListener l,
			boolean isneedfeedback, String cacheType) {
		fetch(ctx, 0, url, lt, cache, cacheType, isneedfeedback, null, false, false, l, null);
	}

	/** 以params为表单POST */
	public static void getBin(Context ctx, String url, LoadingType lt, List<NameValuePair> params, boolean ispost,
			OnGetBinListener l) {
		// When params is non-null, fetch sends them through the params form of NetUtil.getData,
		// and ispost and isRetry are not passed on.
		fetch(ctx, 0, url, lt, 0, null, false, params, ispost, false, l, null);
	}

	/** @param ispost url中?后的参数以表单POST; @param isRetry 不改走https */
	public static void getBin(Context ctx, String url, LoadingType lt, boolean ispost, boolean isRetry,
			OnGetBinListener l) {
		fetch(ctx, 0, url, lt, 0, null, false, null, ispost, isRetry, l, null);
	}

	public static void getBin(Context ctx, String url, LoadingType lt, boolean ispost, boolean isRetry,
			OnGetBinListener l, View.OnClickListener reload) {
		fetch(ctx, 0, url, lt, 0, null, false, null, ispost, isRetry, l, reload);
	}

	/** 同步取数(不在主线程调用),先读缓存 */
	public static CommonProtoBufResult.rs getBinSync(Context ctx, String url, double cache) {
		// Runs on the caller's thread: the cache is looked up only when cache > 0, and the network
		// is used only on a miss.
		byte[] b = null;
		if (cache > 0)
			b = DBService.getinstance(ctx).getBinCache(ctx, url);
		boolean fromNet = b == null;
		if (fromNet)
			b = NetUtil.getData(ctx, url, LoadingType.NOLOADING, null, false);
		CommonProtoBufResult.rs rs = parse(b);
		// Only bytes that came from the network and parsed successfully are cached, so a corrupt
		// download or a cache hit is never written back.
		if (rs != null && fromNet && cache > 0)
			saveCache(ctx, DBService.DDGETBIN, url, b, cache);
		return rs;
	}

	private static CommonProtoBufResult.rs parse(byte[] b) {
		// Null, empty and unparsable bytes all give null, which callers treat as failure.
		if (b == null || b.length == 0)
			return null;
		try {
			return CommonProtoBufResult.rs.parseFrom(b);
		} catch (Exception e) {
			log(e.toString());
			return null;
		}
	}

	private static void saveCache(Context ctx, String type, String url, byte[] b, double cache) {
		try {
			// cache is in seconds and DBService receives milliseconds, so 3600 becomes 3,600,000.
			// Errors are printed and swallowed, so a cache failure never stops the result from
			// reaching the caller.
			DBService.getinstance(ctx).saveBinCache(type == null ? DBService.DDGETBIN : type, url, b, cache * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void fetch(final Context ctx, final int forstat, final String url, final LoadingType lt,
			final double cache, final String type, final boolean feedback, final List<NameValuePair> params,
			final boolean ispost, final boolean isRetry, final OnGetBinListener l, final View.OnClickListener reload) {
		// The cache is read synchronously on the calling thread. A hit ends the call with no
		// loading UI and no network task.
		if (cache > 0) {
			final byte[] cached = DBService.getinstance(ctx).getBinCache(ctx, url, feedback, type);
			final CommonProtoBufResult.rs rs = parse(cached);
			if (rs != null) {
				// Posting through mainHandler means even a cache hit reaches the listener later
				// and on the main thread, never inside the getBin call itself.
				mainHandler.post(new Runnable() {
					public void run() {
						if (l != null)
							l.onGetFinish(rs, cached);
					}
				});
				return;
			}
		}
		// The returned handle (a dialog, a view or null) is captured by the task, so the same
		// object is hidden in onPostExecute or onCancelled.
		final Object loading = showLoading(ctx, lt, l);
		AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(Void... v) {
				if (params != null)
					return NetUtil.getData(ctx, url, params, lt, l, forstat);
				return NetUtil.getData(ctx, url, lt, l, ispost, forstat, isRetry);
			}

			@Override
			protected void onPostExecute(byte[] b) {
				// Removing the task here keeps the list limited to running work. Cancelled tasks
				// skip this method, which is why CancelAsyc clears the list itself.
				tasks.remove(this);
				hideLoading(ctx, loading);
				// The loading UI is hidden first, so it disappears even when the result is dropped
				// because the listener is null or the user cancelled the dialog.
				if (l == null || (l instanceof AbsOnGetBinListener && ((AbsOnGetBinListener) l).isIscancle()))
					return;
				CommonProtoBufResult.rs rs = parse(b);
				// Null bytes from NetUtil and unparsable bytes both end up here. The page's reload
				// view is shown when a reload listener exists, and then the error callback gets a
				// fixed message.
				if (rs == null) {
					showReload(ctx, reload);
					l.onGetBinError("网络不给力,请稍后再试");
					return;
				}
				// The cache is written before the listener runs, so an exception in the listener
				// cannot prevent caching.
				if (cache > 0)
					saveCache(ctx, type, url, b, cache);
				l.onGetFinish(rs, b);
			}

			@Override
			protected void onCancelled() {
				// Runs instead of onPostExecute after cancel(true), so the loading UI is still
				// removed.
				hideLoading(ctx, loading);
			}
		};
		tasks.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // a caller may be waiting on the serial executor (UserManager.loginUser)
	}

	private static Object showLoading(Context ctx, LoadingType lt, final OnGetBinListener l) {
		// Dialogs and page views need a live Activity. Other contexts, or an Activity that is
		// finishing, get no loading UI and a null handle.
		if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing())
			return null;
		Activity act = (Activity) ctx;
		if (lt == LoadingType.SYSTEMLOADING || lt == LoadingType.SYSTEMLOADING_NO_CANCEL) {
			ProgressDialog pd = new ProgressDialog(act);
			pd.setMessage("正在加载,请稍候...");
			// Only SYSTEMLOADING lets the user cancel the dialog. Cancelling sets the flag on an
			// AbsOnGetBinListener, so onPostExecute drops the result, while the download itself
			// keeps running.
			pd.setCancelable(lt == LoadingType.SYSTEMLOADING);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (l instanceof AbsOnGetBinListener)
						((AbsOnGetBinListener) l).setIscancle(true);
				}
			});
			pd.show();
			return pd;
		}
		if (lt == LoadingType.PAGELOADING) {
			// PAGELOADING relies on the layout containing R.id.loading_pb; when it is absent,
			// nothing is shown and null is returned.
			View v = act.findViewById(R.id.loading_pb);
			if (v != null)
				v.setVisibility(View.VISIBLE);
			return v;
		}
		return null;
	}

	private static void hideLoading(Context ctx, Object loading) {
		// Catches errors such as dismissing a dialog whose window is already gone, so hiding the
		// loading UI never throws into onPostExecute.
		try {
			if (loading instanceof ProgressDialog) {
				if (((ProgressDialog) loading).isShowing())
					((ProgressDialog) loading).dismiss();
			} else if (loading instanceof View) {
				((View) loading).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void showReload(Context ctx, View.OnClickListener reload) {
		// The reload view appears only when a reload listener was given and the layout has
		// R.id.loading_net; tapping it runs that listener.
		if (reload != null && ctx instanceof Activity) {
			View v = ((Activity) ctx).findViewById(R.id.loading_net);
			if (v != null) {
				v.setVisibility(View.VISIBLE);
				v.setOnClickListener(reload);
			}
		}
	}

	/** 取消进行中的取数 */
	public static void CancelAsyc() {
		// The lock must be held while iterating a synchronized list. After cancel(true),
		// onPostExecute will not run and remove the tasks, so the list is cleared here.
		synchronized (tasks) {
			for (AsyncTask t : tasks)
				t.cancel(true);
			tasks.clear();
		}
	}

	/**
	 * Splits a query string into pairs and decodes only the values. For example, a=1&b=x%20y&&c
	 * gives (a,1), (b,x y) and (c,empty), with the empty piece skipped; null gives an empty list.
	 */
	public static List<NameValuePair> getNameValuePairList(String query) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (query == null)
			return list;
		for (String p : query.split("&")) {
			if (p.length() == 0)
				continue;
			int i = p.indexOf('=');
			// The split is at the first '=', so a value may itself contain '='; keys are not
			// URL-decoded.
			list.add(i < 0 ? new BasicNameValuePair(p, "") : new BasicNameValuePair(p.substring(0, i), Uri.decode(p.substring(i + 1))));
		}
		return list;
	}

	/** JSON接口:后台取文本并以CommonBeanResult回调 */
	public static void userCommonAsyncTask(final String url, final boolean ispost, final CommonAsyCallBack cb,
			final Activity act) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... v) {
				// POST is used only when it was requested and the url has a query to send;
				// otherwise the request is a GET.
				return ispost && url.contains("?") ? NetUtil.getSourceByPOST(act, url) : NetUtil.getSourceByGET(act, url);
			}

			@Override
			protected void onPostExecute(String json) {
				// Parsing happens on the main thread. On a network or parse failure the callback
				// still runs, with a null bean and the raw text.
				if (cb != null)
					cb.OnGetJson(parseToCommonBean(json), json);
			}
		}.execute();
	}

	public static CommonBeanResult parseToCommonBean(String json) {
		// Deserializes into a CommonBeanResult whose rows are HashMaps, returning null for empty
		// or invalid JSON.
		return fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
		});
	}

	public static <T> T fromJson(String json, TypeReference<T> type) {
		if (json == null || json.length() == 0)
			return null;
		try {
			// A new ObjectMapper is built for each call and set to ignore unknown fields, so extra
			// server fields do not fail parsing. Any error is logged and gives null.
			ObjectMapper om = new ObjectMapper();
			om.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			return om.readValue(json, type);
		} catch (Exception e) {
			log(e.toString());
			return null;
		}
	}

	public static boolean CheckNetwork(Context ctx) {
		return CheckNetwork(ctx, true);
	}

	/** @param showTip 无网络时提示 */
	public static boolean CheckNetwork(Context ctx, boolean showTip) {
		// Any exception while querying connectivity counts as no network.
		boolean ok = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
			ok = ni != null && ni.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The toast appears only when showTip is true; checkNetWork is the silent form.
		if (!ok && showTip)
			showTip(ctx, "网络不可用,请检查网络设置");
		return ok;
	}

	public static boolean checkNetWork(Context ctx) {
		return CheckNetwork(ctx, false);
	}

	public static String checkNetKind(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// Returns wifi for Wi-Fi, otherwise the platform's type name. It returns empty text
			// when there is no active network or an error occurs.
			if (ni != null)
				return ni.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : ni.getTypeName();
		} catch (Exception e) {
		}
		return "";
	}

	/* ---------------- protobuf结果 ---------------- */

	public static HashMap<String, String> getMapFromBin(CommonProtoBufResult.Map map) {
		HashMap<String, String> hm = new HashMap<String, String>();
		if (map != null) {
			// A null map gives an empty map; when a key repeats, the later value wins.
			for (CommonProtoBufResult.KeyValue kv : map.getItemsList())
				hm.put(kv.getKey(), kv.getValue());
		}
		return hm;
	}

	public static HashMap<String, String> getMapFromBinObject(Object map) {
		// The cast is unchecked, so an argument that is not a Map throws ClassCastException.
		return getMapFromBin((CommonProtoBufResult.Map) map);
	}

	private static ArrayList<HashMap<String, String>> maps(List<CommonProtoBufResult.Map> list) {
		ArrayList<HashMap<String, String>> out = new ArrayList<HashMap<String, String>>();
		for (CommonProtoBufResult.Map m : list)
			out.add(getMapFromBin(m));
		return out;
	}

	public static ArrayList<HashMap<String, String>> getResultListFromBin(CommonProtoBufResult.rs rs) {
		// Each of these list getters turns one repeated field of rs into a list of string maps,
		// and returns an empty list, never null, for a null rs.
		return rs == null ? new ArrayList<HashMap<String, String>>() : maps(rs.getResultListList());
	}

	public static ArrayList<HashMap<String, String>> getExtTwoRsListFromBin(CommonProtoBufResult.rs rs) {
		return rs == null ? new ArrayList<HashMap<String, String>>() : maps(rs.getExtTwoRsListList());
	}

	public static ArrayList<HashMap<String, String>> getExtThrRsListFromBin(CommonProtoBufResult.rs rs) {
		return rs == null ? new ArrayList<HashMap<String, String>>() : maps(rs.getExtThrRsListList());
	}

	public static ArrayList<HashMap<String, String>> getExtFiveRsListFromBin(CommonProtoBufResult.rs rs) {
		return rs == null ? new ArrayList<HashMap<String, String>>() : maps(rs.getExtFiveRsListList());
	}

	public static ArrayList<HashMap<String, String>> getExtSixRsListFromBin(CommonProtoBufResult.rs rs) {
		return rs == null ? new ArrayList<HashMap<String, String>>() : maps(rs.getExtSixRsListList());
	}

	public static ArrayList<HashMap<String, String>> getExtSevenRsListFromBin(CommonProtoBufResult.rs rs) {
		return rs == null ? new ArrayList<HashMap<String, String>>() : maps(rs.getExtSevenRsListList());
	}

	public static ArrayList<HashMap<String, String>> getExtEightRsListFromBin(CommonProtoBufResult.rs rs) {
		return rs == null ? new ArrayList<HashMap<String, String>>() : maps(rs.getExtEightRsListList());
	}

	/** 每个OptMap变为 key -> 其值列表 */
	public static ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> getOptResultListFromBin(
			CommonProtoBufResult.rs rs) {
		// Each OptMap becomes a single-entry map from its key to its converted value list, in the
		// order of the repeated field; a null rs gives an empty list.
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> out = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
		if (rs != null) {
			for (CommonProtoBufResult.OptMap o : rs.getOptResultListList()) {
				HashMap<String, ArrayList<HashMap<String, String>>> hm = new HashMap<String, ArrayList<HashMap<String, String>>>();
				hm.put(o.getKey(), maps(o.getValueList()));
				out.add(hm);
			}
		}
		return out;
	}

	/* ---------------- 配置 ---------------- */

	public static SharedPreferences getPreferences(Context ctx) {
		// Every setting helper below uses this one private preferences file.
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String readPreferences(Context ctx, String key) {
		return readPreferences(ctx, key, "");
	}

	public static String readPreferences(Context ctx, String key, String def) {
		return getPreferences(ctx).getString(key, def);
	}

	public static boolean readPreferencesBoolean(Context ctx, String key, boolean def) {
		return getPreferences(ctx).getBoolean(key, def);
	}

	public static int readPreferencesInt(Context ctx, String key, int def) {
		return getPreferences(ctx).getInt(key, def);
	}

	public static long readPreferencesLong(Context ctx, String key) {
		// A missing key reads as 0.
		return getPreferences(ctx).getLong(key, 0);
	}

	public static boolean writePreferences(Context ctx, String key, String value) {
		// commit writes synchronously and returns whether it succeeded; the void variants below
		// discard that result.
		return getPreferences(ctx).edit().putString(key, value).commit();
	}

	public static boolean writePreferences(Context ctx, String key, boolean value) {
		return getPreferences(ctx).edit().putBoolean(key, value).commit();
	}

	public static void writePreferencesBoolean(Context ctx, String key, boolean value) {
		getPreferences(ctx).edit().putBoolean(key, value).commit();
	}

	public static void writePreferencesInt(Context ctx, String key, int value) {
		getPreferences(ctx).edit().putInt(key, value).commit();
	}

	public static void writePreferencesLong(Context ctx, String key, long value) {
		getPreferences(ctx).edit().putLong(key, value).commit();
	}

	public static void writePreferencesLong(Context ctx, String key, Date value) {
		// Stores the date as epoch milliseconds; a null date throws.
		writePreferencesLong(ctx, key, value.getTime());
	}

	public static String getPreferStr(Context ctx, String key) {
		return readPreferences(ctx, key);
	}

	public static void setPreferStr(Context ctx, String key, String value) {
		writePreferences(ctx, key, value);
	}

	public static void delPrefer(SharedPreferences sp, String key) {
		// Takes the preferences object as a parameter, so it can remove keys from any preferences
		// file, not just the default one.
		sp.edit().remove(key).commit();
	}

	public static boolean showPic(Context ctx) {
		// Pictures are shown until this setting has been written as false.
		return readPreferencesBoolean(ctx, "showpic", true);
	}

	public static void setShowPic(Context ctx, boolean show) {
		writePreferencesBoolean(ctx, "showpic", show);
	}

	public static boolean showPicOrText(PriviliegeDetailMain ctx) {
		return readPreferencesBoolean(ctx, "showpicortext", true);
	}

	public static void setShowPicOrText(PriviliegeDetailMain ctx, boolean show) {
		writePreferencesBoolean(ctx, "showpicortext", show);
	}

	public static void writeLastOpen(BaseActivity ctx) {
		writePreferencesLong(ctx, "last_open_time", System.currentTimeMillis());
	}

	/* ---------------- 用户与城市 ---------------- */

	public static String getUserId(Context ctx) {
		// A missing user id is reported as -1, the marker that isUserLogin tests for.
		String id = readPreferences(ctx, "dduserid");
		return id.length() == 0 ? "-1" : id;
	}

	public static boolean isUserLogin(Context ctx) {
		return !"-1".equals(getUserId(ctx));
	}

	public static String getLastUserId(Context ctx) {
		return readPreferences(ctx, "last_userid");
	}

	public static String getUserName(Context ctx) {
		return readPreferences(ctx, "username");
	}

	public static String getUserNickName(Context ctx) {
		return readPreferences(ctx, "nickname");
	}

	public static void setUserNickName(Context ctx, String name) {
		writePreferences(ctx, "nickname", name);
	}

	public static String getUserPhone(Context ctx) {
		return readPreferences(ctx, "userphone");
	}

	public static String getDynamicid(Context ctx) {
		return readPreferences(ctx, "dynamicid");
	}

	public static String getThirdUserId(Context ctx) {
		return readPreferences(ctx, "thirdpartyuserid");
	}

	/** 登录平台类型(platform_type),未知时0 */
	public static int getAccType(Context ctx) {
		try {
			// An empty or non-numeric platform_type falls back to 0.
			return Integer.parseInt(readPreferences(ctx, "platform_type"));
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getDDUserType(Context ctx) {
		return String.valueOf(getAccType(ctx));
	}

	/** 已绑定手机号的用户才能购买 */
	public static boolean canBuy(Context ctx) {
		// Requires both a login and a stored phone number.
		return isUserLogin(ctx) && getUserPhone(ctx).length() > 0;
	}

	public static boolean userLogin(Context ctx, ILoginCallBack cb) {
		return userLogin(ctx, false, cb);
	}

	/**
	 * 已登录(needPhone时且已绑定手机)则立即回调并返回true;否则记下回调,打开登录(或绑定手机)界面,返回false
	 */
	public static boolean userLogin(Context ctx, boolean needPhone, ILoginCallBack cb) {
		// With needPhone, a logged-in user without a phone fails this test and is sent on to phone
		// binding below.
		if (isUserLogin(ctx) && (!needPhone || canBuy(ctx))) {
			if (cb != null)
				cb.OnLogin();
			return true;
		}
		iLoginCallBack = cb;
		// Reaching this line while logged in means the phone is missing, so the phone screen
		// opens; otherwise the login screen opens.
		Intent it = new Intent(ctx, isUserLogin(ctx) ? AddPhoneActivity.class : UserLoginActivity.class);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(ctx instanceof Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
		return false;
	}

	public static boolean userLogin(Context ctx, boolean needPhone, ILoginCallBack cb, boolean isTab,
			boolean fromCenter) {
		// isTab and fromCenter are not used, so this behaves exactly like the three-argument form.
		return userLogin(ctx, needPhone, cb);
	}

	public static String getCurrentCityId(Context ctx) {
		// The city id is stored as an int; a missing value becomes the string -1.
		return String.valueOf(readPreferencesInt(ctx, "currentcityid", -1));
	}

	public static String getCurrentCityName(Context ctx) {
		return readPreferences(ctx, "currentcityname");
	}

	public static String getLocationCityId(Context ctx) {
		return String.valueOf(readPreferencesInt(ctx, "localcityid", -1));
	}

	public static String getLocationCityName(Context ctx) {
		return com.taldario.android.locationa.CityManager.getCityName(ctx, getLocationCityId(ctx));
	}

	/** 从Intent取城市号(cityno),没有时为当前城市 */
	public static String getCityNo(Context ctx, Intent it) {
		String no = it == null ? null : it.getStringExtra("cityno");
		// A null intent, or a missing or empty cityno extra, falls back to the current city.
		return TextUtils.isEmpty(no) ? getCurrentCityId(ctx) : no;
	}

	/** 最近位置 {经度, 纬度},未定位时为"0"(调用处以"0"判断未定位) */
	public static String[] getXy(Context ctx) {
		// Reads the last location that LocationHandler holds statically; longitude comes first in
		// the returned array.
		MyLocation ml = LocationHandler.staticLastKnowLocation;
		if (ml == null)
			return new String[] { "0", "0" };
		return new String[] { String.valueOf(ml.getLongitude()), String.valueOf(ml.getLatitude()) };
	}

	/* ---------------- 提示与对话框 ---------------- */

	public static void log(Object msg) {
		// Logs only when Preferences.DEBUG is true.
		if (Preferences.DEBUG)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		if (Preferences.DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void showTip(Context ctx, String msg) {
		// A null context or an empty message shows nothing, so callers can pass a server reason
		// that may be missing.
		if (ctx != null && !TextUtils.isEmpty(msg))
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showTipNew(Context ctx, String msg) {
		if (ctx != null && !TextUtils.isEmpty(msg))
			Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static void popSuccessTip(String msg, Context ctx) {
		showTipNew(ctx, msg);
	}

	public static void systemDialog(Context ctx, String msg) {
		systemDialog(ctx, msg, (DialogInterface.OnClickListener) null);
	}

	public static void systemDialog(Context ctx, String msg, String title) {
		dialog(ctx, title, msg, "确定", null, null, null);
	}

	public static void systemDialog(Context ctx, String msg, DialogInterface.OnClickListener ok) {
		dialog(ctx, "提示", msg, "确定", ok, null, null);
	}

	public static void systemDialog(Context ctx, String msg, final View.OnClickListener ok) {
		systemDialog(ctx, msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// The view-based listener receives null as its view.
				ok.onClick(null);
			}
		});
	}

	public static void systemDialog(Context ctx, String msg, IsystemDialog ok) {
		systemDialog(ctx, msg, ok, null);
	}

	public static void systemDialog(Context ctx, String msg, final IsystemDialog ok, final IsystemDialogCancel cancel) {
		// Passing null as the cancel text makes dialog skip the negative button, so the listener
		// that calls cancel is never attached when cancel is null.
		dialog(ctx, "提示", msg, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				if (ok != null)
					ok.systemDialoga();
			}
		}, cancel == null ? null : "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				cancel.systemDialoga();
			}
		});
	}

	private static void dialog(Context ctx, String title, String msg, String okText,
			DialogInterface.OnClickListener ok, String cancelText, DialogInterface.OnClickListener cancel) {
		// A finishing Activity is skipped, because the dialog would have no live window to attach
		// to; other kinds of context are not checked.
		if (ctx instanceof Activity && ((Activity) ctx).isFinishing())
			return;
		AlertDialog.Builder b = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, ok);
		if (cancelText != null)
			b.setNegativeButton(cancelText, cancel);
		b.show();
	}

	public static void showDialog(Context ctx, String msg, DialogInterface.OnClickListener ok) {
		dialog(ctx, "提示", msg, "确定", ok, null, null);
	}

	public static void showDialog(Context ctx, String msg, String cancelText, String okText,
			DialogInterface.OnClickListener ok) {
		dialog(ctx, "提示", msg, okText, ok, cancelText, null);
	}

	public static void showDialog(Context ctx, String msg, String cancelText, String okText,
			DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener ok) {
		dialog(ctx, "提示", msg, okText, ok, cancelText, cancel);
	}

	public static void showSingleTipDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener ok) {
		dialog(ctx, title, msg, "确定", ok, null, null);
	}

	public static void showReasonDialog2(Context ctx, String title, String msg, DialogInterface.OnClickListener ok) {
		dialog(ctx, title, msg, "确定", ok, null, null);
	}

	public static void showReasonDialog3(Context ctx, String title, String msg, String cancelText, String okText,
			DialogInterface.OnClickListener ok) {
		dialog(ctx, title, msg, okText, ok, cancelText, null);
	}

	public static void showListDlg(Context ctx, String[] items, String title, DialogInterface.OnClickListener l) {
		// The listener receives the index of the tapped item.
		new AlertDialog.Builder(ctx).setTitle(title).setItems(items, l).show();
	}

	public static void callAlert(final Context ctx) {
		showDialog(ctx, "确定要拨打客服电话吗?", "取消", "拨打", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// Opens the dialer with the hot_line_phone number resource.
				phone(ctx, ctx.getString(R.string.hot_line_phone));
			}
		});
	}

	public static void setTitle(Context ctx, String title) {
		if (ctx instanceof Activity) {
			// Needs the shared header view g_head_top_tv in the layout; without it nothing
			// changes.
			View v = ((Activity) ctx).findViewById(R.id.g_head_top_tv);
			if (v instanceof TextView)
				((TextView) v).setText(title);
		}
	}

	public static void setButton(Context ctx, Button but, int res, int pressedRes, View.OnClickListener l) {
		but.setVisibility(View.VISIBLE);
		but.setBackgroundResource(res);
		but.setOnClickListener(l);
	}

	public static void keyboardOff(Context ctx) {
		hideInput(ctx);
	}

	public static void hideInput(Context ctx) {
		// Hiding the keyboard needs the window token of a focused view; with nothing focused, the
		// keyboard is left alone.
		if (ctx instanceof Activity && ((Activity) ctx).getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) ctx).getCurrentFocus().getWindowToken(), 0);
		}
	}

	/** 剩余可输入字数 */
	public static String checkWordNum(Context ctx, EditText et, Object changed, int max) {
		// Text longer than max is cut back to max with the cursor at its end. With max 10, twelve
		// typed characters leave 10 and return 0, while seven characters return 3.
		int left = max - et.getText().length();
		if (left < 0) {
			et.setText(et.getText().subSequence(0, max));
			et.setSelection(max);
			left = 0;
		}
		return String.valueOf(left);
	}

	/* ---------------- 界面跳转 ---------------- */

	public static void addActivity(Activity act) {
		// The contains check keeps the same Activity from being registered twice.
		if (!actset.contains(act))
			actset.add(act);
	}

	public static void cleanAct(String simpleName) {
		// Iterates over a copy so removing from actset inside the loop is allowed; every
		// registered instance with that simple class name is finished.
		for (Activity a : new ArrayList<Activity>(actset)) {
			if (a.getClass().getSimpleName().equals(simpleName)) {
				a.finish();
				actset.remove(a);
			}
		}
	}

	public static void exit() {
		// Finishes every registered Activity, then empties the list.
		for (Activity a : new ArrayList<Activity>(actset))
			a.finish();
		actset.clear();
	}

	public static void exit(Activity act) {
		exit();
		act.finish();
	}

	public static void exitApp(Context ctx) {
		exit();
		if (ctx instanceof Activity)
			((Activity) ctx).finish();
	}

	public static String getClassName(Context ctx) {
		return ctx.getClass().getSimpleName();
	}

	public static void phone(Context ctx, String number) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call; a
		// null number throws.
		Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
		ctx.startActivity(it);
	}

	public static void call(Context ctx, String number) {
		phone(ctx, number);
	}

	public static void sendSMS(Context ctx, String content) {
		// Opens an SMS composer with no recipient and the content filled in through sms_body.
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
		it.putExtra("sms_body", content);
		ctx.startActivity(it);
	}

	public static void openWeb(Context act, String url) {
		act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void toWeb(Context ctx, String url) {
		toWap(ctx, "", url);
	}

	public static void toWap(Context ctx, String title, String url) {
		// Opens the in-app WebViewActivity with title and url extras; toWeb passes an empty title.
		Intent it = new Intent(ctx, WebViewActivity.class);
		it.putExtra("title", title);
		it.putExtra("url", url);
		ctx.startActivity(it);
	}

	public static void setWebView(Context ctx, WebView wv, String url) {
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(url);
	}

	/** 已安装时返回包信息，否则null */
	public static PackageInfo isAppInstalled(Context ctx, String pkg) {
		// A missing package throws NameNotFoundException, which is turned into null.
		try {
			return ctx.getPackageManager().getPackageInfo(pkg, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isAppOnForeground(Service s) {
		ActivityManager am = (ActivityManager) s.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> ps = am.getRunningAppProcesses();
		if (ps != null) {
			for (ActivityManager.RunningAppProcessInfo p : ps) {
				// True only when the process named after this package is at foreground importance.
				if (p.processName.equals(s.getPackageName())
						&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					return true;
			}
		}
		return false;
	}

	public static String getPackageName(Service s) {
		return s.getPackageName();
	}

	/* ---------------- 设备与版本 ---------------- */

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getVersionNameInt(Context ctx) {
		try {
			// Dots are removed before parsing, so 3.2.1 gives 321; a name containing letters gives
			// 0.
			return Integer.parseInt(getVersionName(ctx).replace(".", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getLocalVerCode(Context ctx) {
		try {
			return String.valueOf(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			// Returns 0 as text when the package info cannot be read.
			return "0";
		}
	}

	public static String getAppversion() {
		return String.valueOf(appversion);
	}

	/** 启动时记下版本、屏幕等全局值 */
	public static void initApp(Context ctx) {
		// Fills the static version fields and the screen size that other code reads from DdUtil.
		appversionStr = getVersionName(ctx);
		appversion = getVersionNameInt(ctx);
		versionCode = getLocalVerCode(ctx);
		displayWidth(ctx);
	}

	public static int displayWidth(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Updates the shared static width and height as a side effect of returning the width.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		return screenWidth;
	}

	public static boolean isPhoneOrTablet(Context ctx) {
		// True means a smallest width under 600 dp, treated as a phone; 600 dp and above counts as
		// a tablet.
		return ctx.getResources().getConfiguration().smallestScreenWidthDp < 600;
	}

	public static String getDeviceID(Context ctx) {
		return AndroidUtil.getPrimaryKey(ctx);
	}

	public static String getMetaDataValue(Context ctx, String name) {
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			// String.valueOf lets integer or boolean meta-data values come back as text; a missing
			// name or any error gives empty text.
			if (ai.metaData != null && ai.metaData.get(name) != null)
				return String.valueOf(ai.metaData.get(name));
		} catch (Exception e) {
		}
		return "";
	}

	public static String getLocalMacAddress(Context ctx) {
		try {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Returns empty text when the Wi-Fi info or its MAC address is unavailable.
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> ad = en.nextElement().getInetAddresses(); ad.hasMoreElements();) {
					InetAddress a = ad.nextElement();
					// Returns the first non-loopback address of any interface, which may be IPv6;
					// the result is empty when there is none.
					if (!a.isLoopbackAddress())
						return a.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** 可用内存,如"512MB"(调用处去掉末两位单位再比较) */
	public static String getAvailMemory(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Whole megabytes with an MB suffix, so 536,870,912 bytes gives 512MB.
		return mi.availMem / 1024 / 1024 + "MB";
	}

	/** 列表图片下载的宽高 */
	public static int[] getDownImgWidthHeight(Context ctx) {
		// A quarter of the screen width at a 4:3 ratio, so a screen 720 px wide gives 180 by 135.
		int w = displayWidth(ctx) / 4;
		return new int[] { w, w * 3 / 4 };
	}

	public static PowerManager.WakeLock keepweak(Context ctx) {
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		// The lock is acquired without a timeout, so the caller must release the returned lock.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
		wl.acquire();
		return wl;
	}

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD卡剩余空间(MB) */
	public static long getFreeSpaceOnSd() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The block count is widened to long before multiplying so that large cards do not
		// overflow an int. For example, 2,000,000 blocks of 4096 bytes gives 7812 MB.
		return (long) sf.getAvailableBlocks() * sf.getBlockSize() / 1024 / 1024;
	}

	public static String getSysPath(Context act) {
		// Falls back to the app's internal files directory when external storage is not mounted.
		return hasSdCard() ? Environment.getExternalStorageDirectory().getPath() : act.getFilesDir().getPath();
	}

	public static String getSysDir(Activity act) {
		return getSysPath(act);
	}

	/* ---------------- 字符串 ---------------- */

	public static String getStrNotNull(Object s) {
		return s == null ? "" : s.toString();
	}

	public static String getStrNotNull(Object s, String def) {
		// Null or empty text yields def.
		return s == null || s.toString().length() == 0 ? def : s.toString();
	}

	public static boolean isStringNull(String s) {
		// Blank text and the literal string null both count as empty.
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	public static String getUrlParmValue(String url, String name) {
		if (url == null)
			return "";
		// Without a '?', the whole url is treated as the query. The first pair with a matching
		// name wins, and a missing name gives empty text.
		String q = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
		for (NameValuePair p : getNameValuePairList(q)) {
			if (p.getName().equals(name))
				return p.getValue();
		}
		return "";
	}

	/** 去掉url中的参数name */
	public static String subUrlParm(String url, String name) {
		// First removes name=value together with one following '&' while keeping the separator
		// before it, then drops a trailing '?' or '&'. Both a?x=1&y=2 and a?y=2&x=1 become a?y=2
		// when name is x.
		return url.replaceAll("([?&])" + Pattern.quote(name) + "=[^&]*&?", "$1").replaceAll("[?&]$", "");
	}

	public static String filterParm(String url, String name) {
		return subUrlParm(url, name);
	}

	public static ArrayList<String> getArrayListFromString(String s, String sep) {
		ArrayList<String> list = new ArrayList<String>();
		if (s != null) {
			// sep is quoted so it matches literally, and empty pieces are dropped, so a,,b, gives
			// [a, b].
			for (String p : s.split(Pattern.quote(sep))) {
				if (p.length() > 0)
					list.add(p);
			}
		}
		return list;
	}

	/** "显示名,值"(如"500米,500")拆为两段 */
	public static String[] splitString(String s) {
		// The limit of 2 splits only at the first comma, so a,b,c gives [a, b,c]; without a comma,
		// both halves are the whole text.
		String[] a = s.split(",", 2);
		return a.length == 2 ? a : new String[] { s, s };
	}

	public static String subMost(String s, int max) {
		// Keeps max characters and adds an ellipsis, so abcdef with max 3 gives abc...; null or
		// short text is returned as is.
		return s == null || s.length() <= max ? s : s.substring(0, max) + "...";
	}

	/** 每n个字符加一个空格 */
	public static String displayFormatStr(String s, int n) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// Inserts a space every n characters, so 12345678 with n 4 gives 1234 5678; n must be
			// positive.
			if (i > 0 && i % n == 0)
				sb.append(' ');
			sb.append(s.charAt(i));
		}
		return sb.toString();
	}

	/** 扫码或链接带来的编号:取最后一段数字 */
	public static String analyzeCode(String code) {
		if (code == null)
			return null;
		String c = code.trim();
		// Keeps the text after the last '/', cuts at the first '_', then strips a .htm suffix. So
		// a/b/123_4.htm gives 123, and a/b/456.htm gives 456.
		if (c.contains("/"))
			c = c.substring(c.lastIndexOf('/') + 1);
		if (c.contains("_"))
			c = c.substring(0, c.indexOf('_'));
		if (c.endsWith(".htm"))
			c = c.substring(0, c.length() - 4);
		return c;
	}

	/** 1:手机号 2:其他数字 3:非数字 */
	public static int isMobileNO(String s) {
		// Eleven digits starting with 1 give 1, other all-digit text gives 2, and null, empty or
		// any non-digit text gives 3.
		if (s != null && s.matches("^1\\d{10}$"))
			return 1;
		return s != null && s.matches("^\\d+$") ? 2 : 3;
	}

	public static boolean isPhoneNumberValid(String s) {
		// Accepts 7 to 20 characters made of digits, plus signs and minus signs.
		return s != null && s.matches("^[0-9+\\-]{7,20}$");
	}

	public static boolean isCodeRight(String s) {
		// Accepts 4 to 8 digits.
		return s != null && s.matches("^\\d{4,8}$");
	}

	public static String getFileName(String url) {
		// Returns the text after the last '/', or the whole url when there is none.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static String getNewsShareUrl() {
		return "http://coupon.example/";
	}

	public static String howMuchUse(String n) {
		return getStrNotNull(n) + "人使用";
	}

	public static String calcDistance(String meters) {
		try {
			double m = Double.parseDouble(meters);
			// 1530 gives 1.5km and 850.7 gives 850m; unparsable input comes back as text
			// unchanged.
			return m >= 1000 ? String.format("%.1fkm", m / 1000) : ((int) m) + "m";
		} catch (Exception e) {
			return getStrNotNull(meters);
		}
	}

	public static String getCoupon_title1(String name) {
		// Splits at the first '|', so A|B gives A here and B in getCoupon_title2. Without a bar,
		// title1 is the whole name and title2 is empty.
		return name == null || !name.contains("|") ? name : name.substring(0, name.indexOf('|'));
	}

	public static String getCoupon_title2(String name) {
		return name == null || !name.contains("|") ? "" : name.substring(name.indexOf('|') + 1);
	}

	public static String getDateTimeFormat(Date d) {
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	/** 距到期的毫秒数,无法解析时null */
	public static Long leftTimeByNum(String date, SimpleDateFormat sdf) {
		try {
			// Negative once the date has passed; a parse failure or null date gives null.
			return sdf.parse(date).getTime() - System.currentTimeMillis();
		} catch (Exception e) {
			return null;
		}
	}

	public static String leftTime(String date, SimpleDateFormat sdf) {
		Long left = leftTimeByNum(date, sdf);
		if (left == null)
			return getStrNotNull(date);
		if (left <= 0)
			return "已过期";
		// Shows whole days when at least one day is left, otherwise whole hours. So 90,000,000 ms
		// gives 1 day, and 7,200,000 ms gives 2 hours.
		long days = left / 86400000L;
		return days > 0 ? "剩余" + days + "天" : "剩余" + (left / 3600000L) + "小时";
	}

	/* ---------------- 图片与文件 ---------------- */

	public static Drawable bitmap2Drawable(Bitmap bm) {
		return new BitmapDrawable(bm);
	}

	public static Drawable bmpToDrawAble(Bitmap bm) {
		return bitmap2Drawable(bm);
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// Draws the rounded shape first; SRC_IN then keeps bitmap pixels only where that shape is
		// opaque, which gives transparent corners in a new ARGB_8888 bitmap.
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	public static Bitmap getRoundedBitmap(Activity act, Bitmap bm) {
		// A radius of half the shorter side turns a square image into a circle and rounds a
		// rectangle's short ends fully.
		return toRoundCorner(bm, Math.min(bm.getWidth(), bm.getHeight()) / 2);
	}

	public static Bitmap getRoundedBitmap(Activity act, Bitmap bm, boolean recycle) {
		Bitmap out = getRoundedBitmap(act, bm);
		// Recycles the source only when asked, after the rounded copy has been drawn.
		if (recycle)
			bm.recycle();
		return out;
	}

	public static Bitmap changeBmp(Bitmap bm, float sx, float sy) {
		Matrix m = new Matrix();
		m.postScale(sx, sy);
		// Filtering smooths the scaled result; factors below 1 shrink the image.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	/** 过大的图片按屏宽缩小 */
	public static Bitmap adjuseBmp(Bitmap bm, String path) {
		// Widths up to 1024 px pass through unchanged; wider images scale down to 1024 px wide
		// with proportions kept, so 2048 by 1536 becomes 1024 by 768.
		if (bm == null || bm.getWidth() <= 1024)
			return bm;
		float s = 1024f / bm.getWidth();
		return changeBmp(bm, s, s);
	}

	/** 同上,并为xys记下图片的宽高("|宽|高") */
	public static Bitmap adjuseBmp(Bitmap bm, String path, ArrayList<String> xys) {
		Bitmap out = adjuseBmp(bm, path);
		// Appends the final size as |width|height, for example |1024|768.
		if (out != null && xys != null)
			xys.add("|" + out.getWidth() + "|" + out.getHeight());
		return out;
	}

	public static Bitmap bmpFromLocal(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap localBitmap(String path) {
		return bmpFromLocal(path);
	}

	public static Bitmap downloadBitmap(String url, boolean useCache) {
		return ImageSDDownloader.GetNetBitmap(url);
	}

	public static InputStream toStream(Bitmap bm, boolean jpeg) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compresses the whole image into memory at quality 80 (PNG ignores the quality) and wraps
		// the bytes for SaveStream.
		bm.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 80, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	public static void SaveStream(InputStream is, String path) {
		OutputStream os = null;
		try {
			File f = new File(path);
			// Parent folders are created first, then the data is copied in 4 KB chunks.
			f.getParentFile().mkdirs();
			os = new FileOutputStream(f);
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				os.write(buf, 0, n);
			os.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed copy deletes the partial file, so no truncated file is left behind.
			if (path != null)
				new File(path).delete();
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	public static void saveBitmap(Activity act, String dir, String name, Bitmap bm) {
		// The bitmap is always saved as JPEG under dir/name.
		SaveStream(toStream(bm, true), dir + "/" + name);
	}

	public static boolean saveDrawable(Activity act, String dir, String name, Drawable d) {
		if (!(d instanceof BitmapDrawable))
			return false;
		saveBitmap(act, dir, name, ((BitmapDrawable) d).getBitmap());
		// Success is judged by whether the file exists afterwards, because SaveStream reports no
		// errors.
		return new File(dir + "/" + name).exists();
	}

	/** 压缩图片到拍照目录,返回压缩后的文件;没有图片时为null,分享时只发文字 */
	public static File ImgCompress(String path, int sample) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// An inSampleSize of 2 decodes at half the width and height, and 4 at a quarter; a null
		// path or an undecodable file gives null.
		o.inSampleSize = sample;
		Bitmap bm = path == null ? null : BitmapFactory.decodeFile(path, o);
		if (bm == null)
			return null;
		// The output goes to the camera folder as compress_ plus the source file name, replacing
		// any earlier output for a file with the same name.
		File out = new File(IMGFILEPATH_CAMERA + "compress_" + new File(path).getName());
		SaveStream(toStream(bm, true), out.getPath());
		return out.exists() ? out : null;
	}

	public static void copyFile(String from, String to) {
		try {
			// SaveStream closes the input stream; a missing source file is printed and ignored.
			SaveStream(new FileInputStream(from), to);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void copyFile(File from, File to, String name) {
		copyFile(from.getPath(), new File(to, name).getPath());
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static void recursionDeleteFile(File f) {
		// Children are deleted first, because File.delete can only remove an empty directory.
		if (f.isDirectory() && f.listFiles() != null) {
			for (File c : f.listFiles())
				recursionDeleteFile(c);
		}
		f.delete();
	}

	public static void delFolder(Context ctx, String path, ProgressBar pb) {
		recursionDeleteFile(new File(path));
	}

	public static void delAllFile(Activity act, String path, ProgressBar pb) {
		File dir = new File(path);
		// Empties the folder but keeps the folder itself, then hides the progress bar.
		if (dir.listFiles() != null) {
			for (File c : dir.listFiles())
				recursionDeleteFile(c);
		}
		if (pb != null)
			pb.setVisibility(View.GONE);
	}

	public static byte[] getByteFromAssetFile(Context act, String name) {
		try {
			// Reads the whole asset into memory; any error gives null.
			InputStream is = act.getAssets().open(name);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				baos.write(buf, 0, n);
			is.close();
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static ImageSDDownloader getImageDownloader(Activity act, String dir) {
		int[] wh = getDownImgWidthHeight(act);
		// The Activity is passed as the loading-end and network callbacks only when it implements
		// those interfaces.
		return new ImageSDDownloader(getSysPath(act) + dir, wh[0], wh[1], act, "sd",
				act instanceof IloadingEnd ? (IloadingEnd) act : null,
				act instanceof INetCallBack ? (INetCallBack) act : null);
	}

	/* ---------------- 页面元素 ---------------- */

	public static ArrayList<ImageView> init_Point(Activity act, LinearLayout indicator, int count) {
		ArrayList<ImageView> list = new ArrayList<ImageView>();
		indicator.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(act);
			// The first dot starts as active, and changeIndicator later moves the active dot.
			iv.setImageResource(i == 0 ? android.R.drawable.presence_online : android.R.drawable.presence_invisible);
			iv.setPadding(4, 0, 4, 0);
			indicator.addView(iv);
			list.add(iv);
		}
		return list;
	}

	public static void changeIndicator(ArrayList<ImageView> points, int current) {
		for (int i = 0; i < points.size(); i++)
			points.get(i).setImageResource(i == current ? android.R.drawable.presence_online : android.R.drawable.presence_invisible);
	}

	public static void adjuseViewpager(Activity act, ViewPager vp) {
		ViewGroup.LayoutParams lp = vp.getLayoutParams();
		// The height is 3/8 of the screen width, so a screen 720 px wide gives 270.
		lp.height = displayWidth(act) * 3 / 8;
		vp.setLayoutParams(lp);
	}

	/** 把以"|"分段的说明逐条加入容器,返回去掉空白的文字 */
	public static String dealDetaiWord(String word, LayoutInflater inflater, String tag, Context ctx,
			LinearLayout container) {
		String w = getStrNotNull(word).trim();
		if (container != null) {
			container.removeAllViews();
			// Each non-blank piece between '|' becomes a TextView tagged with tag, so a| b ||c
			// gives a, b and c.
			for (String line : w.split("\\|")) {
				if (line.trim().length() == 0)
					continue;
				TextView tv = new TextView(ctx);
				tv.setText(line.trim());
				tv.setTag(tag);
				container.addView(tv);
			}
		}
		return w;
	}

	/** 在底部按钮上显示新消息数 */
	public static void addNumBybut(BaseActivity act, int num, Shownum which) {
		View v = act.findViewById(R.id.mine_msg_num_txt);
		if (v instanceof TextView) {
			((TextView) v).setText(String.valueOf(num));
			// A zero or negative count hides the badge.
			v.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		}
	}

	public static String getGoldCount(BaseActivity act) {
		return readPreferences(act, "gold", "0");
	}

	/** 领币结果:成功时返回true并记下新的金币数 */
	public static boolean dealCoinDetal(Activity act, CommonProtoBufResult.rs bin) {
		// Success means a flag of 1 in the info map; a gold value, when present, replaces the
		// stored count.
		if (bin == null || !"1".equals(bin.getInfoMap().get("flag")))
			return false;
		if (bin.getInfoMap().get("gold") != null)
			writePreferences(act, "gold", bin.getInfoMap().get("gold"));
		return true;
	}

	/** 显示结果中的reason */
	public static void dealFun(Activity act, CommonProtoBufResult.rs bin) {
		if (bin != null)
			showTip(act, bin.getInfoMap().get("reason"));
	}

	public static void dealSubRs(Context ctx, CommonProtoBufResult.rs bin) {
		if (bin == null)
			return;
		// On success the reason is shown in a long toast and the Activity closes; otherwise it is
		// shown in a short toast.
		if ("1".equals(bin.getInfoMap().get("flag")) && ctx instanceof Activity) {
			showTipNew(ctx, bin.getInfoMap().get("reason"));
			((Activity) ctx).finish();
		} else {
			showTip(ctx, bin.getInfoMap().get("reason"));
		}
	}

	/* ---------------- 页面跳转 ---------------- */

	/**
	 * 按列表项的跳转数据打开页面。类型取type(没有时取jump_flag),编号与首页横幅相同;跳转参数取pagedata,
	 * 没有时依次取condition、url、search_condition、id。needNavigation时列表页显示筛选条件
	 */
	public static void dealAllSwitchEvent(BaseActivity act, HashMap<String, String> data,
			HashMap<String, String> tjmap, boolean needNavigation) {
		// type wins over jump_flag when it is non-empty, and value is the first non-empty entry
		// among the listed keys. So {jump_flag:4, condition:k=x} gives type 4 and value k=x.
		String type = TextUtils.isEmpty(data.get("type")) ? data.get("jump_flag") : data.get("type");
		String value = null;
		for (String key : new String[] { "pagedata", "condition", "url", "search_condition", "id" })
			if (TextUtils.isEmpty(value))
				value = data.get(key);
		String title = data.get("title");
		int t;
		try {
			// A missing or non-numeric type opens nothing.
			t = Integer.parseInt(type);
		} catch (Exception e) {
			return;
		}
		// Only types 1 to 3 get an intent here. The other cases build their own, and unknown types
		// return before startActivity.
		Intent it = detailOrWebIntent(act, t, value, title);
		switch (t) {
		case 1:
		case 2:
			break;
		case 3:
			if ("1".equals(data.get("isSharing")))
				it.putExtra("needShare", true);
			break;
		case 4:
			it = new Intent(act, DiscntInfoList.class);
			it.putExtra("filter", needNavigation);
			it.putExtra("needSearchBtn", false);
			it.putExtra("Navigation", false);
			// value is appended as the query, so k=x gives ?k=x&need_match_category=1 after the
			// search path.
			it.putExtra("url", getUrl(act, R.string.search_by_keyname) + "?" + value + "&need_match_category=1");
			it.putExtra("tit", title != null ? title : "热门");
			it.putExtra("isneedtit", true);
			break;
		case 5:
			it = new Intent(act, AlbumListActivity.class);
			it.putExtra("topicsid", value);
			it.putExtra("filter", needNavigation);
			it.putExtra("title", TextUtils.isEmpty(title) ? "专辑" : title);
			it.putExtra("show_old_topic", true);
			break;
		case 6:
			it = new Intent(act, AlbumActivity.class);
			it.putExtra("filter", needNavigation);
			it.putExtra("title", title);
			break;
		case 7:
		case 8:
			// 7:代金券列表(coupon_type=2),8:菜品列表(coupon_type=4)
			String couponType = t == 7 ? "2" : "4";
			DateConfigure.getDefaultJson(getCurrentCityId(act), act);
			it = new Intent(act, DiscntInfoList.class);
			it.putExtra("filter", needNavigation);
			it.putExtra("Navigation", false);
			it.putExtra("needSearchBtn", false);
			it.putExtra("listtype", 123124);
			it.putExtra("coupon_type", "&coupon_type=" + couponType);
			it.putExtra("titleStr", title);
			it.putExtra("tit", title);
			it.putExtra("title", title);
			it.putExtra("itype", t == 7 ? "hotBuy" : "phoneorder");
			// The list url filters by the current city and by the coupon type chosen above.
			it.putExtra("url", getUrl(act, R.string.search_by_category) + "?pagesize=10&g_mapid="
					+ getCurrentCityId(act) + "&coupon_type=" + couponType + "&need_match_category=1");
			break;
		case 9:
			it = new Intent(act, HotActiveActivity.class);
			it.putExtra("title", title);
			break;
		case 10:
			it = new Intent(act, CommendationActivity.class);
			it.putExtra("srid", value);
			it.putExtra("tjmap", tjmap);
			break;
		case 11:
			it = new Intent(act, PrinterestAct.class);
			it.putExtra("title", title);
			break;
		case 12:
			it = new Intent(act, BrandActivity.class);
			if (!TextUtils.isEmpty(value))
				it.putExtra("condition", value);
			break;
		case 13:
			it = new Intent(act, AlbumActivity.class);
			it.putExtra("new_album_list_flag", "1");
			// A missing value falls back to group 0.
			it.putExtra("topics_group_id", TextUtils.isEmpty(value) ? "0" : value);
			it.putExtra("title", TextUtils.isEmpty(title) ? "专辑组" : title);
			break;
		case 14:
			it = new Intent(act, BrandTabActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Strips a brand_tag_name= prefix, so both k and brand_tag_name=k give k.
			if (value != null)
				it.putExtra("brand_tag_name", value.replace("brand_tag_name=", ""));
			break;
		case 15:
			it = new Intent(act, NewsActivity.class);
			it.putExtra("couponId", value);
			it.putExtra("id", value);
			break;
		default:
			return;
		}
		// The tjmap extras are added to whichever intent was chosen.
		it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
		act.startActivity(it);
	}

	/** 跳转类型1(优惠详情)、2(折扣详情)、3(网页)共用的页面,其它类型为null */
	private static Intent detailOrWebIntent(Context ctx, int type, String value, String title) {
		Intent it = null;
		if (type == 1 || type == 2) {
			// Type 1 opens DetailAct and type 2 opens DiscntDetail, both with the id.
			it = new Intent(ctx, type == 1 ? DetailAct.class : DiscntDetail.class);
			it.putExtra("id", value);
		} else if (type == 3) {
			it = new Intent(ctx, WebViewActivity.class);
			if (title != null)
				it.putExtra("tit", title);
			it.putExtra("shareContent", title != null ? title : "示例应用");
			it.putExtra("url", value);
		}
		return it;
	}

	/**
	 * 首页图片和广播的数据"类型,编号或网址"打开对应页面(1优惠详情、2折扣详情、3网页、4关键字搜索、5专题),
	 * title为页面标题
	 */
	public static void dealInfo(BaseActivity act, String imgdata, String title) {
		// Full-width commas are turned into ASCII commas so either separator splits the data;
		// 4，k=x becomes type 4 with k=x.
		imgdata = getStrNotNull(imgdata).replaceAll("，", ",");
		String[] parts = imgdata.split(",");
		String idorurl = parts.length > 1 ? parts[1] : "";
		Intent it = new Intent(act, DiscntInfoList.class);
		it.putExtra("privilegeType", "hot");
		it.putExtra("tit", "热门");
		int type = 0;
		try {
			// A non-numeric type stays 0, which keeps the default hot list intent.
			type = Integer.parseInt(parts[0]);
		} catch (Exception e) {
		}
		switch (type) {
		case 1:
		case 2:
		case 3:
			it = detailOrWebIntent(act, type, idorurl, title);
			break;
		case 4:
			it.putExtra("needSearchBtn", false);
			it.putExtra("url", getUrl(act, R.string.search_by_keyname) + "?" + idorurl + "&need_match_category=1");
			it.putExtra("tit", title != null ? title : "热门");
			break;
		case 5:
			it = new Intent(act, AlbumActivityOld.class);
			it.putExtra("topicId", idorurl);
			it.putExtra("title", title != null ? title : "专题");
			it.putExtra("show_old_topic", true);
			break;
		default:
			break;
		}
		// Added to whichever intent was chosen, including the default list.
		it.putExtra("fromtype", "index");
		act.startActivity(it);
	}

	/** 打开选择门店页,选中的门店由onActivityResult(requestCode)带回 */
	public static void switchToChooseStoreAct(BaseActivity act, String cid, String coupon_flag,
			String user_can_claim_poinum, int requestCode) {
		Intent it = new Intent(act, ChooseStoreActivity.class);
		it.putExtra("cid", cid);
		it.putExtra("coupon_flag", coupon_flag);
		it.putExtra("user_can_claim_poinum", user_can_claim_poinum);
		act.startActivityForResult(it, requestCode);
	}

	/**
	 * 写点评:rs为优惠的门店列表,一家时直接点评,多家时先选门店。未登录时needLogin为true则打开登录页
	 * (requestCode 100,返回后调用方以false再调用),为false则不再点评
	 */
	public static void publishDp(CommonBeanResult rs, final BaseActivity act, final String id, String checkcode,
			final String img, final String diTitle, boolean needLogin) {
		if (!isUserLogin(act)) {
			if (needLogin)
				act.startActivityForResult(new Intent(act, UserLoginActivity.class), 100);
			return;
		}
		// Each row of rs is a map holding pid and pname.
		final List poiList = rs == null ? null : rs.getResultList();
		if (poiList == null || poiList.size() == 0) {
			showTip(act, "对不起。当前商户没有网点，无法评论。");
			return;
		}
		// Built once and passed to the review screen whichever store is chosen.
		final String url = "http://coupon.example/" + id + "_" + checkcode + ".htm";
		String[] items = new String[poiList.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = getStrNotNull(((Map) poiList.get(i)).get("pname"));
		DialogInterface.OnClickListener choose = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				Map poi = (Map) poiList.get(which);
				Intent it = new Intent(act, DianpingPrivilegeActivity.class);
				it.putExtra("pid", getStrNotNull(poi.get("pid")));
				it.putExtra("name", getStrNotNull(poi.get("pname")));
				it.putExtra("cid", id);
				it.putExtra("img", img);
				it.putExtra("diTitle", diTitle);
				it.putExtra("url", url);
				act.startActivity(it);
			}
		};
		// A single store skips the dialog. The listener ignores its dialog argument, so null is
		// passed.
		if (items.length == 1)
			choose.onClick(null, 0);
		else
			showListDlg(act, items, "选择网点", choose);
	}

	/** 新浪微博登录,授权结果存入配置(sina_accessToken) */
	public static void sinaLogin(TaldarioActivity act) {
		ShareToWeiboUtil.sinaLogin(act, null);
	}

	/* ---------------- 口袋(本机收藏) ---------------- */

	private static final String[] FAV_KEYS = { "myfavid", "myfavtitle", "myfavcatorger", "myfavcontent", "favcityno",
			"date", "detaicontent" };

	/**
	 * 本机口袋:各项以逗号连在配置myfavid、myfavtitle…里,详情json以"ddspilt"相连;图片地址放在最前
	 * (我的口袋倒序读取)。add为false时只查询:已在口袋返回0,否则返回1;add为true时放入口袋
	 */
	public static int addFav(BaseActivity act, String id, String title, String catorger, String content, boolean add,
			String cityno, String date, String imageurl, String detaicontent, String json) {
		// An id that is already stored returns 0 whether or not add is set.
		if (getArrayListFromString(readPreferences(act, "myfavid", ""), ",").contains(id))
			return 0;
		if (!add)
			return 1;
		String[] values = { id, title, catorger, content, cityno, date, detaicontent };
		SharedPreferences.Editor e = getPreferences(act).edit();
		// The first entry is written without a leading comma.
		boolean first = readPreferences(act, "myfavid", "").length() == 0;
		for (int i = 0; i < FAV_KEYS.length; i++) {
			String old = readPreferences(act, FAV_KEYS[i], "");
			// The reads still see the old committed values, because the editor commits only once
			// at the end, so all seven lists grow together.
			e.putString(FAV_KEYS[i], first ? values[i] : old + "," + values[i]);
		}
		String oldImg = readPreferences(act, "imageurl", "");
		// Images are prepended while the other lists are appended, which is why delmyfav counts
		// image positions from the end.
		e.putString("imageurl", first ? imageurl : imageurl + "," + oldImg);
		String oldJson = readPreferences(act, "poidetailjon", "");
		e.putString("poidetailjon", first ? json : oldJson + "ddspilt" + json);
		// picknum counts additions; delmyfav does not decrease it.
		e.putInt("picknum", readPreferencesInt(act, "picknum", 0) + 1);
		e.commit();
		return 1;
	}

	/** 从本机口袋删去编号为id的一项 */
	public static void delmyfav(BaseActivity act, String id) {
		String[] ids = readPreferences(act, "myfavid", "").split(",");
		// The position of id in the comma list picks the same slot in every parallel list; an
		// unknown id changes nothing.
		int index = Arrays.asList(ids).indexOf(id);
		if (index < 0)
			return;
		SharedPreferences.Editor e = getPreferences(act).edit();
		for (String key : FAV_KEYS)
			e.putString(key, removeAt(readPreferences(act, key, ""), ",", index, false));
		e.putString("imageurl", removeAt(readPreferences(act, "imageurl", ""), ",", index, true));
		e.putString("poidetailjon", removeAt(readPreferences(act, "poidetailjon", ""), "ddspilt", index, false));
		e.commit();
	}

	/** 去掉以sep相连的第index项(fromEnd时从末尾数) */
	private static String removeAt(String joined, String sep, int index, boolean fromEnd) {
		// A limit of -1 keeps empty pieces, so positions stay aligned with the id list.
		ArrayList<String> parts = new ArrayList<String>(Arrays.asList(joined.split(Pattern.quote(sep), -1)));
		// With fromEnd, index 0 of a,b,c removes c and index 1 removes b.
		int i = fromEnd ? parts.size() - 1 - index : index;
		if (i >= 0 && i < parts.size())
			parts.remove(i);
		return TextUtils.join(sep, parts);
	}

	/** 记下看过的优惠编号(配置DETAIL_ID,逗号相连,最近的在前,最多20个),推荐时作filterids过滤 */
	public static void pushsavedetailId(BaseActivity act, String id) {
		if (TextUtils.isEmpty(id))
			return;
		ArrayList<String> ids = getArrayListFromString(readPreferences(act, "DETAIL_ID", ""), ",");
		// An id that is already present moves to the front instead of being duplicated, and the
		// list is then trimmed to the 20 most recent.
		ids.remove(id);
		ids.add(0, id);
		while (ids.size() > 20)
			ids.remove(ids.size() - 1);
		writePreferences(act, "DETAIL_ID", TextUtils.join(",", ids));
	}

	/* ---------------- 其它 ---------------- */

	/** 分享成功后领取金币,type为分享渠道 */
	public static void shareGold(final Context ctx, String type) {
		if (!isUserLogin(ctx))
			return;
		// Nothing is sent when no user is logged in. The request shows no loading UI, and the
		// reason is shown only when ctx is an Activity and dealCoinDetal accepts the result.
		getBin(ctx, getUrl(ctx, R.string.get_user_gold) + "?userid=" + getUserId(ctx) + "&type=" + type
				+ "&dynamicid=" + getDynamicid(ctx), LoadingType.NOLOADING, new AbsOnGetBinListener() {
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] b) {
				if (ctx instanceof Activity && dealCoinDetal((Activity) ctx, bin))
					showTip(ctx, bin.getInfoMap().get("reason"));
			}
		});
	}

	/** 统计目录下缓存文件的大小(MB),记入配置cache_size */
	public static void getcount(Activity act, String path) {
		// Stored in whole megabytes, rounded down, so 5,500,000 bytes is stored as 5.
		writePreferences(act, "cache_size", String.valueOf(dirSize(new File(path)) / 1024 / 1024));
	}

	private static long dirSize(File f) {
		// A file counts its own length, and a directory sums its contents recursively.
		if (!f.isDirectory())
			return f.length();
		long n = 0;
		File[] fs = f.listFiles();
		if (fs != null)
			for (File c : fs)
				n += dirSize(c);
		return n;
	}

	/** 打开通讯录选择联系人 */
	public static void loadPhoneBook(Activity act) {
		// The result arrives in onActivityResult with request code 0.
		act.startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI), 0);
	}

	public static boolean deletePreImage(Activity act, String path) {
		// An empty path returns false without touching any file.
		return !TextUtils.isEmpty(path) && deleteFile(path);
	}
}
