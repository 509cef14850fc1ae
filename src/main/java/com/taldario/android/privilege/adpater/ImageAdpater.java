/*
 * Loads a list of coupon images in the background and shows one image per row. The constructor
 * starts ImageAsyncTask at once. Its background step reads JSON from a cached preference on the
 * first login, or from the network otherwise, and parses it. onPostExecute then stores the result
 * in taldarioCouponList, sets isend, shows a tip when the list is empty or the load failed, and
 * refreshes the adapter. Before the list arrives, getCount reports one row; afterwards getView
 * downloads each row's "img" URL into imageview2.
 */
package com.taldario.android.privilege.adpater;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.ImageDownloader;
import com.taldario.android.util.JsonHelper;
import com.taldario.android.util.NetUtil;
import com.taldario.android.util.SettingManager;

import java.net.ConnectException;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * Loads the index coupon list in the background as soon as the adapter is built, and hands it to
 * taldarioCouponList on the UI thread.
 */
public class ImageAdpater extends IndexAdpater {

	/**
	 * Set here and never read in this class.
	 */
	boolean mFirst;
	/**
	 * Becomes true once the task has finished, whether or not it succeeded; getView uses it to
	 * tell "still loading" apart from "finished with nothing".
	 */
	boolean isend;
	private BaseActivity mActivity;

	private LayoutInflater mInflater;
	LayoutInflater layoutInflater;
	ImageAsyncTask imageAsyncTask;
	ImageDownloader imageDownloader;
	Animation animation;
	SharedPreferences preferences;
	/**
	 * Overwritten with the last row index that getView handled; nothing here reads it.
	 */
	int count;
	AnimationDrawable anim;

	public ImageAdpater(BaseActivity context) {
		mActivity = context;
		isend = false;
		mFirst = true;
		imageDownloader = new ImageDownloader();
		animation = AnimationUtils.loadAnimation(mActivity,
				R.anim.changealpha2);

		layoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader
				.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);

		preferences = context.getSharedPreferences("taldario",
				0);

		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageAsyncTask = new ImageAsyncTask();
		// Loading starts from the constructor, so every new adapter makes its own fetch.
		imageAsyncTask.execute();
	}

	@SuppressWarnings("unchecked")
	private class ImageAsyncTask extends AsyncTask<Integer, Void, Integer> {
		private CommonBeanResult<HashMap> loadedList;

		protected void onPostExecute(Integer result) {
			if (loadedList != null) {
				// A failed or empty parse leaves loadedList null, so any list already present is
				// kept.
				taldarioCouponList = loadedList;
			}
			isend = true;
			// The tip depends on the task result: 2 reports a network error, and anything else
			// reports that there are no coupons.
			if (taldarioCouponList == null || taldarioCouponList.getResultList() == null
					|| taldarioCouponList.getResultList().size() <= 0) {

				mActivity.loadingEnd();

				if (result.intValue() == 2) {
					DdUtil.showTip(mActivity,"对不起,数据网络连接异常!"
							);
				} else {

					DdUtil.showTip(mActivity,"当前没有优惠券信息!");
				}
			}
			notifyDataSetChanged();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				String json;
				// The cached "index_json" is used only on the first run after login; clearing the
				// flag first sends every later load to the network.
				if (DdUtil.isFirstLogin) {
					DdUtil.isFirstLogin = false;
					json = preferences
							.getString("index_json", "");
					// An empty or missing cache falls back to the network.
					if (json == null || json.equals("")) {
						json = getJson();
					}
				} else {
					json = getJson();
				}
				Log.v("this bradcast is-------------------", json);
				JsonHelper<HashMap> jsonWebHelper = new JsonHelper<HashMap>();
				loadedList = DdUtil.fromJson(json,new TypeReference<CommonBeanResult<HashMap>>(){});

			} catch (ConnectException ce) {
				// 处理连接错误异常
				return 2;
			} catch (Exception e) {
				// Every failure, not only a connection failure, is reported as 2, and loadedList
				// stays null.
				return 2;
			}
			return 1;
		}
	}

	public int getCount() {
		// One placeholder row is reported until a list with results exists; an empty result list
		// reports zero rows.
		if(taldarioCouponList==null)
			return 1;
		if(taldarioCouponList.getResultList()==null)
			return 1;
		return  taldarioCouponList.getResultList().size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the row data.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int i, View view, ViewGroup viewGroup) {

		// A view is inflated only when none is recycled; every view is then set up for its row.
		if (view == null) {
			view = mInflater.inflate(R.layout.imageadpater, null);
		}
			ImageView imageviewbc = (ImageView) view
					.findViewById(R.id.image_bc);
			ImageView imageview1 = (ImageView) view
					.findViewById(R.id.imageview1);
			ImageView imageviewbc2 = (ImageView) view
					.findViewById(R.id.image_bc2);
			ImageView imageview2 = (ImageView) view
					.findViewById(R.id.imageview2);
			int width, height;
			width = imageviewbc.getWidth();
			height = imageviewbc.getHeight();

			// Once a list exists, only imageview2 stays visible and receives the downloaded image.
			if (taldarioCouponList != null) {
				imageview1.setBackgroundDrawable(null);
				imageview1.setVisibility(View.GONE);
				imageviewbc2.setVisibility(View.GONE);
				imageview2.setVisibility(View.VISIBLE);

				ImageView[] count_view = new ImageView[2];

				count_view[0] = imageview1;
				count_view[1] = imageviewbc2;
				count = i;
				try {
					// Rows without an "img" value, or with an index out of range, throw here and
					// are skipped, leaving imageview2 showing whatever it held before.
					imageDownloader.download(taldarioCouponList.getResultList()
							.get(i).get("img").toString(), imageview2,
							animation, taldarioCouponList.getResultList()
									.size(), mActivity, i);
				} catch (Exception e) {

				}

			} else if (isend) {
				// Reached only after loading finished with no list at all; it ends the loading
				// indicator and hides imageview1 while keeping its space.
				mActivity.loadingEnd();

				if (taldarioCouponList != null && taldarioCouponList.getResultList() != null) {
					if (i == taldarioCouponList.getResultList().size() - 1) {
						
						DdUtil.showTip(mActivity,"没有更多数据");
					}
				}
				imageview1.setBackgroundDrawable(null);
				imageview1.setVisibility(View.INVISIBLE);
			} else {
				return view;
			}

		return view;
	}

	// 访问getjson从网络获得数据
	private String getJson() throws ConnectException {

		// For example, with city id 3 the request URL is the discnt_index string followed by
		// "?mapid=3".
		String main_url = mActivity.getResources().getString(
				R.string.discnt_index);
		StringBuffer url = new StringBuffer();
		url.append(main_url);
		url.append("?mapid=").append(SettingManager.getCityId((mActivity)));

		if (Preferences.DEBUG) {
			Log.d("CouponAdapterAsyncTask", url.toString());
		}
		String json = NetUtil.getSourceByGET(url.toString());
		
		return json;

	}
}
