/*
 * Sends HTTP and HTTPS requests for the app and returns the reply as bytes, a String or a parsed
 * CommonProtoBufResult.rs, logging and swallowing most failures so callers see null or an empty
 * string. Before each request, intiParms refreshes a shared header map (device data, city, user,
 * location, page reference and call counter), and setHeader copies it onto the request. getData is
 * the main byte path: it moves listed paths to HTTPS through getFromHttps, or else sends GET or
 * POST with Apache DefaultHttpClient and streams the body through getByteDataByConn. That method
 * reports download percent to a listener on the UI thread and to the shared loading_tv view.
 * Multipart uploads build their body by hand over HttpURLConnection.
 */
package com.taldario.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil.LoadingType;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.AbsOnGetBinListener;
import com.taldario.framework.listener.OnGetBinListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Static helper with no instances; parms, loading_tv, httpcount and sp are shared by every call,
 * so one request's settings stay visible to the next.
 */
public class NetUtil {
	/**
	 * Set afresh by each getData call and read later inside UI-thread runnables, so it always
	 * points at the view found for the most recent request.
	 */
	static TextView loading_tv;

	/**
	 * Call counter sent as the apicallindex header; only requests whose URL matches no
	 * noAppIndexMap entry use and advance it.
	 */
	public static int httpcount = 0;
	/**
	 * Null until the first intiParms call; after that the same map is reused and partly
	 * overwritten for every request.
	 */
	static HashMap<String, String> parms = null;
	/**
	 * Sent as the source header when non-empty; because parms is reused, the last source value put
	 * stays in the map.
	 */
	public static String sp = "";
	/**
	 * URL fragments for which intiParms sends an empty pageref and no apicallindex, and leaves the
	 * counter and ClassIndex untouched.
	 */
	static ArrayList<String> noAppIndexMap = new ArrayList<String>();
	/**
	 * Paths that getData moves to HTTPS; getData matches them with indexOf > 0, so the path must
	 * come after the host.
	 */
	static ArrayList<String> httpsMap;
	static {
		noAppIndexMap.add("realxy.do");
		noAppIndexMap.add("adjustxy.do");
		noAppIndexMap.add("getddmapbroadcasts.do");
		noAppIndexMap.add("get_push_info.do");
		noAppIndexMap.add("get_city_configdata.do");
		noAppIndexMap.add("get_city_list.do");
		noAppIndexMap.add("get_nearest_poi.do");
		noAppIndexMap.add("get_message_num.do");
		noAppIndexMap.add("search.do");
		noAppIndexMap.add("check_appversion.do");
		noAppIndexMap.add("getcitybyxy.do");
		httpsMap = new ArrayList<String>();
		httpsMap.add("/reg.do");
		httpsMap.add("/login.do");
		httpsMap.add("/thirdparty_login.do");
		httpsMap.add("/add_phone.do");
		httpsMap.add("/update_user_password.do");
		httpsMap.add("/create_vouchers_order.do");
		httpsMap.add("/my_order_list.do");
		httpsMap.add("/delete_my_order.do");
		httpsMap.add("/my_order_detail.do");
		httpsMap.add("/create_scheduled_order.do");
		httpsMap.add("/get_user_gold.do");
		httpsMap.add("/use_as_qrcode_info.do");
		httpsMap.add("/trade.do");
		httpsMap.add("/get_orderinfo_xml.do");

	}

	/**
	 * Reads the stream one byte at a time into memory and returns all of it, or null when
	 * contentLength is 0 or reading throws. The listener is told only when the integer percent
	 * changes, so it gets about 100 calls at most, and only when context is an Activity.
	 */
	private static byte[] getByteDataByConn(final Context context,
			InputStream is, long contentLength,
			final OnGetBinListener listener, final LoadingType loadingType) {

		byte[] b = null;
		// A length of -1 (chunked, or no Content-Length) is read to the end without progress.
		if (contentLength != 0) {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int r = 0;
			int percent = 0;
			int ltemppercent = 0;

			try {
				while ((r = is.read()) != -1) {
					baos.write(r);

					// Example: contentLength 200 and 3 bytes read gives 300 / 200 = 1 percent; an
					// unknown length (-1) keeps percent at 0.
					percent = contentLength > 0 ? (int) (baos.size() * 100 / contentLength) : 0;
					// Skipping unchanged percents also skips the cancel check below, so a body of
					// unknown length cannot be cancelled here.
					if (ltemppercent == percent) {
						continue;
					}

					// Cancelling breaks out of the loop, and the bytes read so far are still
					// returned, not null.
					if (listener instanceof AbsOnGetBinListener
							&& ((AbsOnGetBinListener) listener).isIscancle())
						break;
					if (listener != null && context instanceof Activity) {
						// Copied into a final local so the runnable sees the percent of this step
						// even if it runs later.
						final int per = percent;
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only page loading writes the percent into the on-screen text
								// view; every type still calls onGet.
								if (loadingType == LoadingType.PAGELOADING) {
									if (loading_tv != null)
										loading_tv.setText(per + "%");
								}
								listener.onGet(per);
							}
						});
					}
					ltemppercent = percent;

				}

				b = baos.toByteArray();
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A declared length of zero is reported to the listener as an error, and null is
			// returned.
			if (listener != null)
				listener.onGetBinError("返回数据出错了::>_<::");
		}

		return b;
	}

	/**
	 * A new client each time, so no connections or settings are shared between requests; callers
	 * set their own timeouts.
	 */
	public static DefaultHttpClient getClient() {
		return new DefaultHttpClient();
	}

	/**
	 * Parses the bytes from getData as a protobuf rs message; an IOException while parsing is
	 * logged and null is returned.
	 */
	public static CommonProtoBufResult.rs getCommonJsonResult(
			Context con, String url, LoadingType loadingType, boolean ispost,
			OnGetBinListener listener) {

		CommonProtoBufResult.rs ngr = null;
		try {
			ngr = CommonProtoBufResult.rs.parseFrom(
					getCommonJsonResultByte(con, url, loadingType, ispost,
							listener));
			DdUtil.log(ngr);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ngr;
	}

	/**
	 * Same as the call above with no loading display.
	 */
	public static CommonProtoBufResult.rs getCommonJsonResult(
			Context con, String url, boolean ispost, OnGetBinListener listener) {
		return getCommonJsonResult(con, url, LoadingType.NOLOADING, ispost,
				listener);
	}

	/**
	 * Thin wrapper over getData that turns any exception into a null result.
	 */
	public static byte[] getCommonJsonResultByte(Context con, String url,
			LoadingType loadingType, boolean ispost, OnGetBinListener listener) {
		byte[] b = null;
		try {

			b = getData(con, url, loadingType, listener, ispost);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Always a POST of the given form pairs, with forstat 0.
	 */
	public static byte[] getCommonJsonResultByte(Context con, String url,
			List<NameValuePair> list, LoadingType loadingType,
			OnGetBinListener listener) {
		byte[] b = null;
		try {
			b = getData(con, url, list, loadingType, listener, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	public static byte[] getCommonJsonResultByte(Context con, String url,
			boolean ispost, OnGetBinListener listener) {
		return getCommonJsonResultByte(con, url, LoadingType.NOLOADING, ispost,
				listener);
	}

	/**
	 * First attempt: forstat 0 and isRetry false, so the HTTPS rewrite applies.
	 */
	public static byte[] getData(Context context, String url,
			LoadingType loadingType, OnGetBinListener listener, boolean ispost) {
		return getData(context, url, loadingType, listener, ispost, 0, false);
	}

	/**
	 * Returns the body of a 200 reply, or null on any other status or error. With isPOst, the
	 * query after the first '?' becomes the form body and the part before it the target; a URL
	 * without '?' makes substring throw, which the outer catch turns into null.
	 */
	public static byte[] getData(Context context, String url,
			LoadingType loadingType, OnGetBinListener listener,
			boolean isPOst, int forstat, boolean isRetry) {
		byte[] b = null;
		try {
			boolean ishttps = false;
			// A retry skips the rewrite and is sent as plain HTTP.
			if (!isRetry) {
				if (!url.contains("waptest")) { // 测试站，不走https
					for (String str : httpsMap) {
						if (url.indexOf(str) > 0) {
							url = url.replace("http://", "https://");
							ishttps = true;
							break;
						}
					}
				}
			}
			DdUtil.log(url + "&j");
			// Reset so a percent is never written into a view from an earlier request's screen.
			loading_tv = null;
			try {

				if (context instanceof Activity
						&& loadingType == LoadingType.PAGELOADING) {
					if (((Activity) context).findViewById(R.id.loading_tv) != null)
						loading_tv = (TextView) ((Activity) context)
								.findViewById(R.id.loading_tv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpEntity result = null;
			if (ishttps) {
				// Passing null parameters makes getFromHttps take them from the URL's query.
				b = NetUtil.getFromHttps(context, url, null, loadingType,
						listener);
				return b;
			} else {

				if (isPOst) {
					HttpPost post = new HttpPost(url
							.substring(0, url.indexOf("?")));
					// Headers are built from the full URL, so noAppIndexMap fragments in the query
					// also count.
					setHeader(context, url, post, forstat, true);

					try {

						DefaultHttpClient client = getClient();

						HttpParams httpParameters = new BasicHttpParams();
						// 10-second connect and read timeouts; a timeout is caught below and gives
						// null.
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, 10000);
						HttpConnectionParams.setSoTimeout(httpParameters,
								10 * 1000);
						HttpConnectionParams.setSocketBufferSize(
								httpParameters, 8192);

						client.setParams(httpParameters);
						post.setEntity(new UrlEncodedFormEntity(DdUtil
								.getNameValuePairList(url.substring(url
										.indexOf("?") + 1)), HTTP.UTF_8));
						HttpResponse res = client.execute(post);

						// Any status other than 200 leaves result null, so null is returned and
						// the listener's error callback is not called.
						if (res.getStatusLine().getStatusCode() == 200) {
							result = res.getEntity();
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {

						HttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, 10000);
						HttpConnectionParams.setSoTimeout(httpParameters,
								10 * 1000);
						HttpConnectionParams.setSocketBufferSize(
								httpParameters, 8192);

						HttpGet get = new HttpGet(url);
						setHeader(context, url, get, forstat, true);

						DefaultHttpClient client = getClient();
						client.setParams(httpParameters);
						HttpResponse res = client.execute(get);
						if (res.getStatusLine().getStatusCode() == 200) {
							result = res.getEntity();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only a 200 reply with an entity reaches the streaming read and progress
				// reporting.
				if (result != null) {
					b = getByteDataByConn(context, result.getContent(),
							result.getContentLength(), listener, loadingType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;

	}

	/**
	 * POSTs the given pairs and reads the reply with the same percent logic as getByteDataByConn,
	 * but inline and with no cancel check. loading_tv is looked up for any Activity, although only
	 * PAGELOADING writes to it.
	 */
	public static byte[] getData(Context context, String url,
			List<NameValuePair> list, LoadingType loadingType,
			OnGetBinListener listener, int forstat) {
		byte[] b = null;
		try {
			DdUtil.log(url + "&j");
			loading_tv = null;

			if (context instanceof Activity) {
				if (((Activity) context).findViewById(R.id.loading_tv) != null)
					loading_tv = (TextView) ((Activity) context)
							.findViewById(R.id.loading_tv);
			}
			HttpEntity result = null;
			HttpPost post = new HttpPost(url);
			setHeader(context, url, post, forstat, true);
			try {
				DefaultHttpClient client = getClient();

				HttpParams httpParameters = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				HttpConnectionParams
						.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
				HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

				client.setParams(httpParameters);

				// Pairs are URL-encoded as UTF-8 in the form body.
				post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
				HttpResponse res = client.execute(post);

				if (res.getStatusLine().getStatusCode() == 200) {
					result = res.getEntity();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null) {
				InputStream is = result.getContent();
				final long contentLength = result.getContentLength();
				// A zero length is reported as an error; -1 (unknown) is still read to the end,
				// with percent held at 0.
				if (contentLength != 0) {
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int r = 0;
					int percent = 0;
					int ltemppercent = 0;
					while ((r = is.read()) != -1) {
						baos.write(r);
						percent = contentLength > 0 ? (int) (baos.size() * 100 / contentLength) : 0;
						// The listener hears only about changes, as in getByteDataByConn.
						if (ltemppercent != percent) {
							if (listener != null && context instanceof Activity) {
								final int per = percent;
								((Activity) context)
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (loadingType == LoadingType.PAGELOADING) {
													if (loading_tv != null)
														loading_tv.setText(per
																+ "%");
												}
												listener.onGet(per);
											}
										});
							}
							ltemppercent = percent;
						}
					}

					b = baos.toByteArray();
					baos.close();

				} else {
					if (listener != null)
						listener.onGetBinError("返回数据出错了::>_<::");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;

	}

	/***
	 * 使用https请求，失败时返回null，不改用http重发
	 * 
	 * @param context
	 * @param url
	 *            :请求地址，可带参数
	 * @param parmsdata
	 *            :请求参数串 p1=a&p2=b，为null时从url中取
	 * @return
	 */
	public static byte[] getFromHttps(Context context, String url,
			String parmsdata, LoadingType loadingType, OnGetBinListener listener) {

		byte[] rsreturn = null;
		try {

			// When parmsdata is null and the URL has a query, the query becomes the body and surl
			// keeps only the part before '?'. With no '?' and null parmsdata, getBytes below
			// throws and null is returned.
			String surl = url;
			if (url.contains("?") && parmsdata == null) {
				surl = url.substring(0, url.indexOf("?"));
				// Strips the "base?" prefix, leaving only the parameter string.
				String sparms = url.replace(surl + "?", "");
				parmsdata = sparms;
			}

			URL urlx = new URL(surl);
			HttpURLConnection conn = null;
			String pro = urlx.getProtocol();// 如果是https
			// The HTTPS branch only casts; both branches use the same connection from here on.
			if (pro.toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) urlx
						.openConnection();

				conn = https;
			} else {
				conn = (HttpURLConnection) urlx.openConnection();
			}
			// Bytes use the platform default charset, and Content-Length is that byte count.
			byte[] mydata = parmsdata.getBytes();
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			conn.setRequestProperty("Content-Length",
					String.valueOf(mydata.length));

			// Headers are built from surl, which has no query, so noAppIndexMap matching sees only
			// the path here.
			intiParms(context, surl, 0, true);
			for (String key : parms.keySet()) {
				conn.setRequestProperty(key, parms.get(key));
			}

			// Turning on output makes HttpURLConnection send a POST with the body written below.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();

			OutputStream os = conn.getOutputStream();
			os.write(mydata);
			os.flush();
			os.close();

			InputStream is = conn.getInputStream();
			// A declared length of 0 closes the connection and returns null; -1 (unknown) falls
			// through to a read to the end.
			if (is == null || conn.getContentLength() == 0) {
				is.close();
				conn.disconnect();
			} else {
				rsreturn = getByteDataByConn(context, is,
						conn.getContentLength(), listener, loadingType);
				is.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rsreturn;
	}

	/**
	 * Sends a multipart/form-data POST: every text field first, then each file, then the closing
	 * boundary. Returns the raw reply bytes, or null on any exception, on OutOfMemoryError or on
	 * an empty reply. params must not be null, since its entries are read directly.
	 */
	@SuppressWarnings("resource")
	public static byte[] getPostMultiParamsInputStream(Context context,
			String requestURL,// 提交的服务器地址 默认...
			Map<String, String> params,// 要提交的参数
			Map<String, File> files,// 要提交的文件 支持多文件
			String picname // 文件的name
	) {
		try {

			/*
			 * 记录分割线的字符串
			 */
			String BOUNDARY = java.util.UUID.randomUUID().toString();
			String PREFIX = "--";// 前缀
			String LINE_END = "\r\n";// 换行

			URL uri = new URL(requestURL);
			DdUtil.log(requestURL);
			HttpURLConnection conn = null;
			conn = (HttpURLConnection) uri.openConnection();
			// Only a 20-second read timeout is set; the connect timeout stays at the connection
			// default.
			conn.setReadTimeout(20000);
			conn.setDoInput(true);// 允许获取输入流
			conn.setDoOutput(true);// 允许写入输出流
			conn.setUseCaches(false);// 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);

			// The same shared headers as the other requests, built with forstat 0.
			intiParms(context, requestURL, 0, true);
			for (String key : parms.keySet()) {
				conn.setRequestProperty(key, parms.get(key));
			}

			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				// 创建表单字段
				sb.append("Content-Disposition: form-data; name=\""
						+ param.getKey() + "\"" + LINE_END);
				sb.append("Content-Type: text/plain; charset=" + "UTF-8"
						+ LINE_END);
				sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
				sb.append(LINE_END);
				sb.append(param.getValue());
				sb.append(LINE_END);
			}

			DataOutputStream outStream = new DataOutputStream(
					conn.getOutputStream());
			// Field text is encoded with the platform default charset even though the parts
			// declare UTF-8.
			outStream.write(sb.toString().getBytes());

			if (files != null) {
				Iterator<Map.Entry<String, File>> iter = files.entrySet()
						.iterator();
				int fnum = 0;
				while (iter.hasNext()) {
					Map.Entry<String, File> file = iter
							.next();
					fnum++;
					StringBuilder split = new StringBuilder();
					split.append(PREFIX);
					split.append(BOUNDARY);
					split.append(LINE_END);

					// Example: picname "img" with two files gives part names "img1" and "img2" in
					// map order; a single file is named just "img". The map key is sent as the
					// filename.
					if (files.size() > 1) {

						split.append("Content-Disposition: form-data; name=\""
								+ picname + fnum + "\"; filename=\""
								+ file.getKey() + "\"" + LINE_END);
					} else {
						split.append("Content-Disposition: form-data; name=\""
								+ picname + "\"; filename=\"" + file.getKey()
								+ "\"" + LINE_END);
					}
					split.append("Content-Type: application/octet-stream; charset="
							+ "UTF-8" + LINE_END);
					split.append(LINE_END);
					outStream.write(split.toString().getBytes());

					// 发送文件数据
					InputStream is = new FileInputStream(file.getValue());

					byte[] buffer = new byte[1024];

					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					is.close();
					outStream.write(LINE_END.getBytes());

				}
			}
			// 输出结束标志
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
					.getBytes();// 数据结束标志

			outStream.write(end_data);
			outStream.flush();
			int res = 0;

			InputStream is = conn.getInputStream();
			byte[] buffer = new byte[1024];

			// The reply is read to its end, whatever the number of reads it takes.
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while ((res = is.read(buffer)) != -1) {
				reply.write(buffer, 0, res);
			}
			// An empty reply stays a failed upload.
			byte[] data = reply.size() > 0 ? reply.toByteArray() : null;

			is.close();
			outStream.close();
			conn.disconnect();

			return data;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Uses forstat 0; headers are sent because a context is passed.
	 */
	public static String getSourceByGET(Context context, String url) {
		return getSourceByGET(context, url, 0, true);

	}

	/**
	 * A null context makes the four-argument form skip all headers.
	 */
	public static String getSourceByGET(String url) {
		return getSourceByGET(null, url, 0, true);
	}

	/**
	 * The timeout is in seconds and applies to both connect and read. A non-200 reply returns
	 * null, while any exception calls back.NetCallBack() and returns "", so callers can tell the
	 * two apart. back must be non-null for the error path.
	 */
	public static String getSourceByGET(Context context, String url, int timeout,
			INetCallBack back) throws ConnectException {

		DdUtil.log(url);
		String str = null;
		try {

			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout
					* 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout * 1000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

			HttpGet get = new HttpGet(url);

			setHeader(context, url, get, 0, true);
			// In debug builds the URL is logged with the primary key.
			if (com.taldario.android.preferences.Preferences.DEBUG)
				Log.d("NetUtil", url + "-"
						     + com.taldario.android.preferences.Preferences.PRIMARYKEY);

			DefaultHttpClient client = getClient();

			client.setParams(httpParameters);

			HttpResponse res = client.execute(get);

			if (res.getStatusLine().getStatusCode() == 200) {
				str = EntityUtils.toString(res.getEntity());

			}
			
		} catch (Exception e) {
			back.NetCallBack();
			str = "";
		}

		return str;
	}

	/**
	 * Uses 20-second timeouts; returns the body of a 200 reply, or null on any other status or
	 * error. Headers are set only when context is non-null.
	 */
	public static String getSourceByGET(Context context, String url,
			int forstat, boolean nosp) {

		String str = null;
		if (com.taldario.android.preferences.Preferences.DEBUG)
			DdUtil.log(url);
		try {

			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

			HttpGet get = new HttpGet(url);

			if (context != null)
				setHeader(context, url, get, forstat, nosp);

			DefaultHttpClient client = getClient();

			client.setParams(httpParameters);

			HttpResponse res = client.execute(get);

			if (res.getStatusLine().getStatusCode() == 200) {
				str = EntityUtils.toString(res.getEntity());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (com.taldario.android.preferences.Preferences.DEBUG && str != null)
			DdUtil.log(str);
		return str;
	}

	/**
	 * Splits at the first '?': the part before it is the target and the rest becomes form pairs. A
	 * URL with no '?' makes substring throw, and nothing here catches it.
	 */
	public static String getSourceByPOST(Context context, String url) {
		String url1 = url.substring(0, url.indexOf("?"));

		String paramString = url.substring(url.indexOf("?") + 1);

		List<NameValuePair> params = DdUtil.getNameValuePairList(paramString);

		return getSourceByPOST(context, url1, params);

	}

	/**
	 * A null context means no custom headers are sent.
	 */
	public static String getSourceByPOST(String url) {
		return getSourceByPOST(null, url);
	}

	public static String getSourceByPOST(String url, List<NameValuePair> params) {
		return getSourceByPOST(null, url, params);
	}

	/**
	 * Returns the body of a 200 reply, "Error Response: " plus the status line for other statuses,
	 * and "" when an exception is caught. No timeouts are set, so the client's default parameters
	 * apply.
	 */
	public static String getSourceByPOST(Context context, String url,
			List<NameValuePair> params) {

		if (com.taldario.android.preferences.Preferences.DEBUG)
			System.out.println(url);
		HttpPost post = new HttpPost(url);
		if (context != null)
			setHeader(context, url, post, 0, true);

		if (com.taldario.android.preferences.Preferences.DEBUG)
			Log.d("NetUtil", url + "-"
					     + com.taldario.android.preferences.Preferences.PRIMARYKEY);

		try {

			DefaultHttpClient client = getClient();

			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse res = client.execute(post);

			if (res.getStatusLine().getStatusCode() == 200) {
				String str = EntityUtils.toString(res.getEntity());
				if (com.taldario.android.preferences.Preferences.DEBUG && str != null)
					System.out.println(str);
				return str;

			} else
				return "Error Response: " + res.getStatusLine().toString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Device fields are filled only when the map is first created. City, user, location, page
	 * reference and forstat are written on every call, for whichever request is being built.
	 */
	private static void intiParms(Context context, String url, int forstat,
			boolean nosp) {
		if (parms == null) {
			parms = new HashMap<String, String>();
			parms.put("RELEASE", Build.VERSION.RELEASE);
			parms.put("SDK", Build.VERSION.SDK);
			parms.put("Appid", AndroidUtil.getAppId(context));
			parms.put("version", DdUtil.appversionStr);
			parms.put("versionCode", DdUtil.versionCode);
			parms.put("primarykey",
					  String.valueOf(com.taldario.android.preferences.Preferences.PRIMARYKEY));
			parms.put("macaddr", DdUtil.getLocalMacAddress(context));
			parms.put("nettype", DdUtil.checkNetKind(context));
		}

		// An empty sp adds nothing, so a source value put by an earlier call stays in the map.
		if (sp.length() > 0)
			parms.put("source", sp);

		parms.put("mid", DdUtil.getCurrentCityId(context));
		String cityid = DdUtil.getLocationCityId(context);
		// A location city of "-1" is sent as an empty gps_mapid.
		if ("-1".equals(cityid)) {
			cityid = "";
		}
		parms.put("gps_mapid", cityid);
		parms.put("userid", DdUtil.getUserId(context));

		MyLocation ml = LocationHandler.staticLastKnowLocation;
		// Without a known location, Lon and Lat are left unchanged, so any earlier values are sent
		// again.
		if (ml != null) {
			parms.put("Lon", ml.getLongitude() + "");
			parms.put("Lat", ml.getLatitude() + "");
		}

		boolean nopageref = false;
		{
			for (String s : noAppIndexMap) {
				if (url.indexOf(s) > 0) {
					nopageref = true;
					break;
				}
			}
		}

		if (!nopageref) {

			// Takes the current page reference and then clears both ClassIndex buffers, so each
			// reference goes out with one request only.
			String ref = ClassIndex.getCurrent_last_index();
			parms.put("pageref", ref);

			ClassIndex.current_last_index
					.delete(0,
							ClassIndex.current_last_index.length());
			ClassIndex.current_last_index_name.delete(0,
					ClassIndex.current_last_index_name.length());

			// Example: with httpcount 0 the first tracked request sends apicallindex "0", and the
			// counter becomes 1 for the next.
			parms.put("apicallindex", httpcount + "");
			httpcount++;
		} else {

			parms.put("pageref", "");
			// Removed rather than blanked, so excluded requests carry no apicallindex header at
			// all.
			parms.remove("apicallindex");
		}

		parms.put("forstat", forstat + "");
	}

	/***
	 * post 上传多图片 获取字符串
	 * 
	 * @param context
	 * @param requestURL
	 * @param params
	 * @param files
	 * @param picname
	 * @return
	 */
	public static String postMultiParams(Context context, String requestURL,// 提交的服务器地址 默认...
			Map<String, String> params,// 要提交的参数
			Map<String, File> files,// 要提交的文件 支持多文件
			String picname) {
		// Decodes the upload reply with the platform default charset; a failed upload returns
		// null.
		byte[] bs = getPostMultiParamsInputStream(context, requestURL, params,
				files, picname);

		return bs == null ? null : new String(bs);
	}

	/**
	 * post 上传多图片 获取返回消息 rs
	 * 
	 * @param context
	 * @param requestURL
	 * @param params
	 * @param files
	 * @param picname
	 * @return
	 */
	public static CommonProtoBufResult.rs postMultiParamsPb(Context context, String requestURL,// 提交的服务器地址 默认...
			Map<String, String> params,// 要提交的参数
			Map<String, File> files,// 要提交的文件 支持多文件
			String picname) {

		// Parses the upload reply as a protobuf rs message. A null reply throws inside the try, so
		// null is returned.
		CommonProtoBufResult.rs rm = null;
		try {
			byte[] pbryb = getPostMultiParamsInputStream(context, requestURL,
					params, files, picname);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			System.out.println(new String(pbryb));
			baos.write(pbryb);
			rm = CommonProtoBufResult.rs.parseFrom(baos.toByteArray());
			DdUtil.log(rm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rm;
	}

	/**
	 * Gives an androidquery AjaxCallback the same shared header set as the Apache requests.
	 */
	private static void setHeader(Context context, String url,
			AjaxCallback<byte[]> post, int forstat, boolean nosp) {
		intiParms(context, url, forstat, nosp);

		for (String key : parms.keySet()) {
			post.header(key, parms.get(key));
		}

	}

	/**
	 * setHeader replaces any header of the same name already on the request.
	 */
	private static void setHeader(Context context, String url,
			HttpRequestBase post, int forstat, boolean nosp) {
		intiParms(context, url, forstat, nosp);

		for (String key : parms.keySet()) {
			post.setHeader(key, parms.get(key));
		}

		post.getAllHeaders();
	}

	// 使用系统默认的主机名校验
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}

	};

	/**
	 * Callback passed to the timed getSourceByGET; in this class only NetCallBack is called, and
	 * only when that request throws.
	 */
	public interface INetCallBack {
		void NetCallBack();

		boolean createReflectedImages(Bitmap reflectionImage, ImageView titleImageView);
	}
}
