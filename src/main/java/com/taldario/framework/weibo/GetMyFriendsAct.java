/*
 * Lets the user pick friends from one social platform, chosen by the numeric "platform" extra, and
 * returns the picks to the caller. Friends load through a request-center callback for platform 3,
 * or through GetFriendsAsynctask for platforms 1, 2 and 4. Both paths feed getData, which groups
 * friends into one bucket per initial letter A–Z in datas; IndexAdapter draws that list. Each
 * checkbox click goes through MyClickListener to getAtFriends, which keeps Constant.checked_item,
 * the joined at_info_result and the per-platform semicolon strings in step. The title's confirm
 * button packs these into the result intent, and Back undoes the checked_item changes made on this
 * screen.
 */
package com.taldario.framework.weibo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.OAuth;
import com.kaixin.connect.Kaixin;
import com.kaixin.connect.Util;
import com.renren.mobile.rmsdk.core.RMConnectCenter;
import com.renren.mobile.rmsdk.core.async.ResponseListener;
import com.renren.mobile.rmsdk.core.exception.RRException;
import com.renren.mobile.rmsdk.friends.GetFriendsRequest;
import com.renren.mobile.rmsdk.friends.GetFriendsResponse;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Weibo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取微博好友
 */
public class GetMyFriendsAct extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Status values passed to getAtFriends and compared with equals; any other string leaves the
	 * map and platform buffers untouched but still rebuilds at_info_result.
	 */
	private static final String ADD = "add";
	private static final String REMOVE = "remove";
	private ListView listview;
	private EditText head_text;
	/**
	 * Floating letter popup; it has no parent layout and is attached to the window through
	 * mWindowManager once the friends list is ready.
	 */
	private TextView mDialogText;
	private IndexAdapter mAdapter;
	/**
	 * Gates the popup in onScroll: set true in onResume and when the popup is attached, and
	 * cleared in onStop and onDestroy.
	 */
	private boolean mReady;
	private WindowManager mWindowManager;
	private LayoutInflater inflater;
	private SideBar mBar;
	/**
	 * Arrives as a decimal string extra; Integer.valueOf in onCreate throws NumberFormatException
	 * if it is missing or not a number.
	 */
	private String platform = "0"; // 1:新浪；2:腾讯；3:人人；4:开心
	/**
	 * Initial text from the caller; it seeds at_info_result and is shown in head_text once friends
	 * load.
	 */
	private String org_at_f;

	GetFriendsAsynctask mAsynctask;

	private static final int RESULT_CODE = 2;
	private ProgressDialog mProgressDialog;
	/**
	 * Bucket order for getData; only these 26 upper-case letters can become list rows.
	 */
	String alphas = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * One single-entry map per letter row. The adapter holds this same list object, and getData
	 * appends to it and returns it, so the reassignments keep the adapter and the field pointing
	 * at one list.
	 */
	private List<HashMap<String, ArrayList<Friends>>> datas = new ArrayList<HashMap<String, ArrayList<Friends>>>();
	/**
	 * Reverse of Constant.letter_index: list row position to its letter, read by onScroll.
	 */
	private HashMap<Integer, String> index_letter = new HashMap<Integer, String>();
	private Handler handler = new Handler();
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	/**
	 * Semicolon-joined nicknames of every checked friend, rebuilt from Constant.checked_item on
	 * each click.
	 */
	private StringBuffer at_info_result = new StringBuffer();
	private HashMap<String, Integer> at_info = new HashMap<String, Integer>();

	private Kaixin kaixin;

	/**
	 * Filled off the UI thread; platform 1 replaces the list object, while the others add to it.
	 */
	private List<Friends> friends = new ArrayList<Friends>();

	// 新浪朋友拼装的结果
	private StringBuffer at_info_result_sina = new StringBuffer();
	// 腾讯朋友拼装的结果
	private StringBuffer at_info_result_tencent = new StringBuffer();
	// 人人朋友拼装的结果
	private StringBuffer at_info_result_renren = new StringBuffer();
	// 开心网拼装的结果
	private StringBuffer at_info_result_kaixin = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.get_my_friends);
		super.onCreate(savedInstanceState);
		platform = getIntent().getStringExtra("platform");

		// Only the buffer of the current platform takes its incoming extra, and the other three
		// stay empty. A missing extra makes StringBuffer.append write the text "null".
		switch (Integer.valueOf(platform)) {
		case 1:
			at_info_result_sina = at_info_result_sina.append(getIntent()
					.getStringExtra("at_info_result_sina"));
			break;
		case 2:
			at_info_result_tencent = at_info_result_tencent
					.append(getIntent()
							.getStringExtra("at_info_result_tencent"));
			break;
		case 3:
			at_info_result_renren = at_info_result_renren.append(getIntent()
					.getStringExtra("at_info_result_renren"));
			break;
		case 4:
			at_info_result_kaixin = at_info_result_kaixin.append(getIntent()
					.getStringExtra("at_info_result_kaixin"));
			break;
		default:
			break;
		}

		org_at_f = getIntent().getStringExtra("org_at_f");
		// As above, a missing org_at_f appends "null" here, while head_text.setText(null) later
		// shows an empty field.
		at_info_result.append(org_at_f);
		inflater = getLayoutInflater();
		listview = (ListView) findViewById(R.id.listview);
		mAdapter = new IndexAdapter(this, datas);
		head_text = (EditText) findViewById(R.id.head_text);
		listview.setAdapter(mAdapter);

		listview.setDivider(null);
		listview.setOnScrollListener(this);

		// Inflated without a parent; it stays invisible until onScroll shows it.
		mDialogText = (TextView) inflater.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mBar = (SideBar) findViewById(R.id.sidebar);
		mBar.setListView(listview);

		// The sidebar stays hidden until a non-empty friends list arrives.
		mBar.setVisibility(View.GONE);

		DDService.setTitle(mthis, "好  友", "确定 ", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 1:新浪；2:腾讯；3:人人；4:开心

				Intent data = new Intent();
				data.putExtra("platform", platform);
				// Whenever any ';' is present, the last character is dropped, since getAtFriends
				// leaves a trailing separator. For example, "Ann;Bob;" becomes "Ann;Bob". A string
				// with no ';' passes unchanged.
				data.putExtra("choose_friends", at_info_result.toString()
						.contains(";") ? at_info_result.substring(0,
						at_info_result.toString().length() - 1)
						: at_info_result.toString());
				// All four platform strings are returned, not only the current one, so the caller
				// gets back the untouched values for the other platforms.
				data.putExtra("at_info_result_sina",
						at_info_result_sina.toString());

				data.putExtra("at_info_result_tencent",
						at_info_result_tencent.toString());

				data.putExtra("at_info_result_renren",
						at_info_result_renren.toString());

				data.putExtra("at_info_result_kaixin",
						at_info_result_kaixin.toString());

				// The caller tells this result apart by code 2.
				setResult(RESULT_CODE, data);

				mthis.finish();
			}
		});

		// 如果是人人的，单独处理
		if (platform.equals("3")) {
			// Platform "3" goes through the request callback; every other value runs the AsyncTask
			// with the parsed number.
			getRenrenFriends();
		} else {
			mAsynctask = new GetFriendsAsynctask();
			mAsynctask.execute((Integer.valueOf(platform)));
		}
	}

	/**
	 * 获取人人所有好友
	 */
	void getRenrenFriends() {

		// Shows the progress dialog, then sends one GetFriendsRequest. The listener turns each
		// returned item into a Friends object and either shows the list or finishes with a tip.
		RMConnectCenter center = ShareToWeiboUtil.getRMCforRenren(mthis);

		GetFriendsRequest getFriendsRequest = new GetFriendsRequest();
		mProgressDialog = new ProgressDialog(mthis);
		mProgressDialog.setMessage("加载中.....");
		mProgressDialog.show();
		center.request(getFriendsRequest,
				new ResponseListener<GetFriendsResponse>() {

					@Override
					public void onComplete(final GetFriendsResponse response) {

						// A null or empty array sets no_friends, so the user sees the "no friends"
						// tip instead of the failure tip.
						GetFriendsResponse.FriendItem[] friends_t = response.getFriends();

						if (friends_t != null && friends_t.length > 0) {

							GetFriendsResponse.FriendItem single_f;// 单个好友

							for (int i = 0; i < friends_t.length; i++) {
								single_f = friends_t[i];
								friends.add(new Friends(Integer.valueOf(single_f.getUserId()),
										single_f.getUserName(), single_f
												.getUserName()));
							}

						} else {
							no_friends = true;
						}

						// An empty list shows a tip and finishes the activity. UI work inside the
						// callback is wrapped in runOnUiThread.
						if (friends != null && friends.isEmpty()) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (no_friends) {
										DdUtil.showTip(mthis, "您当前暂无好友");
									} else {
										DdUtil.showTip(mthis, "抱歉，获取好友信息失败");
									}
									no_friends = false;

									mthis.finish();
								}
							});
						} else {
							// getData appends the letter buckets to the list the adapter already
							// holds.
							datas = getData(friends);
							runOnUiThread(new Runnable() {
								public void run() {
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}
									mBar.setVisibility(View.VISIBLE);
									head_text.setVisibility(View.VISIBLE);

									head_text.setText(org_at_f);

									// Posted to run after this UI update. It marks the screen
									// ready and attaches the popup as a non-touchable,
									// non-focusable translucent overlay, so it never takes touches
									// or key focus from the list.
									handler.post(new Runnable() {
										public void run() {
											mReady = true;
											WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
													WindowManager.LayoutParams.WRAP_CONTENT,
													WindowManager.LayoutParams.WRAP_CONTENT,
													WindowManager.LayoutParams.TYPE_APPLICATION,
													WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
															| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
													PixelFormat.TRANSLUCENT);
											mWindowManager.addView(mDialogText,
													lp);
										}
									});
									mAdapter.notifyDataSetChanged();
									listview.invalidate();
								}
							});
						}
					}

					@Override
					public void onRRException(RRException exception) {
					}
				});
	}

	/**
	 * Loads friends for platforms 1, 2 and 4 in the background and builds the buckets there.
	 * onPostExecute then decides, from whether the returned list is empty, to show the list or to
	 * finish.
	 */
	private class GetFriendsAsynctask extends
			AsyncTask<Integer, Void, List<Friends>> {

		/**
		 * Built in onCreate, so the dialog is created on the UI thread before execute.
		 */
		public GetFriendsAsynctask() {
			mProgressDialog = new ProgressDialog(mthis);
			mProgressDialog.setMessage("加载中.....");
		}

		@Override
		protected List<Friends> doInBackground(Integer... params) {

			// params[0] is the platform number. Any unhandled value, 3 included, falls to default
			// and returns the still-empty list.
			switch (params[0]) {
			case 1:

				Weibo weibo = new Weibo();

				// 先获取accesstoken

				String url = new StringBuilder(Weibo.URL_OAUTH2_FRIENDS)
						.append("?")
						.append("access_token=")
						.append(DdUtil.readPreferences(mthis,
								"sina_accessToken", "")).append("&")
						.append("uid=")
						.append(DdUtil.readPreferences(mthis,
								Preferences.SINA_USERID, ""))
						.append("&count=200").toString();

				// This replaces the list object held in friends, unlike platforms 2 and 4, which
				// add to it.
				friends = weibo.getFriends(url);

				datas = getData(friends);
				break;

			case 2:

				OAuthV2 oAuthV2 = ShareToWeiboUtil.getTentenAuthV2(mthis);
				MyFriendsAPI fnd_api = new MyFriendsAPI("2.a");

				DdUtil.getXy(mthis);

				try {

					String friends_json = fnd_api.idollist_s(oAuthV2, "json",
							"200", "0", "0");

					// A null or empty body counts as "no friends", not as a failure.
					if (friends_json == null
							|| (friends_json != null && friends_json
									.equals(""))) {
						no_friends = true;
					} else {
						final JSONObject jobJson = new JSONObject(friends_json);

						// Expects data.info to be an array. A missing key throws JSONException,
						// which the catch below absorbs, keeping any friends added so far.
						final JSONArray jarrayData = ((JSONObject) jobJson
								.get("data")).getJSONArray("info");

						if (jarrayData.length() > 0) {
							JSONObject single_obj;

							for (int i = 0; i < jarrayData.length(); i++) {

								single_obj = (JSONObject) jarrayData.get(i);
								friends.add(new Friends(single_obj
										.get("openid"), single_obj
										.getString("nick"), single_obj
										.getString("name")));
							}

							System.out.println("friends_json==" + friends_json);
						} else {
							no_friends = true;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				datas = getData(friends);
				break;
			case 4:// 开心

				// Created lazily and kept in the field for later runs.
				if (kaixin == null) {
					kaixin = Kaixin.getInstance();
				}

				Bundle bundle = new Bundle();

				// The stored token is sent as the access_token parameter of a GET request; it
				// defaults to empty if not saved.
				bundle.putString("access_token",
						DdUtil.readPreferences(mthis, "kaixin_access_token",
								""));

				try {

					String friends_full = Util.openUrl(mthis,
							OAuth.KAIXIN_CONTENT_URL
									+ OAuth.KAIXIN_FRIENDS_INFO, "GET",
							bundle, null);

					System.out.println("friends==" + String.valueOf(friends));

					if (friends_full == null
							|| (friends_full != null && friends_full.equals(""))) {
						no_friends = true;
					} else {
						final JSONObject jobJson = new JSONObject(friends_full);

						// Expects a "users" array; each entry's "name" fills both name arguments
						// of Friends.
						final JSONArray jarrayData = jobJson
								.getJSONArray("users");

						if (jarrayData.length() > 0) {
							JSONObject single_obj;

							for (int i = 0; i < jarrayData.length(); i++) {

								single_obj = (JSONObject) jarrayData.get(i);
								friends.add(new Friends(single_obj
										.get("uid"), single_obj
										.getString("name"), single_obj
										.getString("name")));
							}

						} else {
							no_friends = true;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				datas = getData(friends);
				break;

			default:
				break;
			}

			// Returns the same list that getData grouped, so onPostExecute's emptiness check
			// matches what the adapter shows.
			return friends;

		}

		@Override
		protected void onPreExecute() {
			// Dismissing the dialog cancels the task. A task cancelled before it finishes skips
			// onPostExecute, so the list stays empty and the activity stays open.
			mProgressDialog.show();
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					GetFriendsAsynctask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(List<Friends> result) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// A non-empty list, and likewise a null one, takes the else branch and shows the
			// grouped rows. An empty list shows a tip and finishes.
			if (result != null && result.isEmpty()) {

				if (no_friends) {
					DdUtil.showTip(mthis, "您当前暂无好友");
				} else {
					DdUtil.showTip(mthis, "抱歉，获取好友信息失败");
				}
				no_friends = false;

				mthis.finish();
			} else {

				mBar.setVisibility(View.VISIBLE);
				head_text.setVisibility(View.VISIBLE);

				head_text.setText(org_at_f);

				// Same popup attachment as the callback path; it must run once per load, or
				// onScroll would show a view that is not in the window.
				handler.post(new Runnable() {
					public void run() {
						mReady = true;
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
								WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.TYPE_APPLICATION,
								WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
										| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
								PixelFormat.TRANSLUCENT);
						mWindowManager.addView(mDialogText, lp);
					}
				});
				mAdapter.notifyDataSetChanged();
				listview.invalidate();

			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Shared between the loading thread and the UI thread. It is set when the platform reports no
	 * friends and reset after the tip is shown.
	 */
	private boolean no_friends = false;

	private void getFrinds() {
		// 1:新浪；2:腾讯；3:人人；4:开心

		switch (Integer.valueOf(platform)) {
		case 1:

			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the popup after onStop cleared the flag.
		mReady = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only hides the popup; it stays attached to the window until onDestroy.
		removeWindow();
		mReady = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeWindow();
		// Removes the popup only if it was attached, because WindowManager.removeView throws for a
		// view that was never added.
		if (mDialogText.getParent() != null) {
			mWindowManager.removeView(mDialogText);
		}
		mReady = false;
		datas = null;
	}

	private void removeWindow() {
		mDialogText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Each list row is one letter bucket, so the row position looks up its letter in
		// index_letter. With buckets A, C and D, index_letter is {0:A, 1:C, 2:D}, and
		// firstVisibleItem 1 shows "C". When Constant.clicked is set, Constant.letter is used as
		// the position instead.
		if (mReady) {

			System.out.println("firstVisibleItem==" + firstVisibleItem);

			String keyword_letter;
			if (Constant.clicked) {
				keyword_letter = index_letter.get(Constant.letter);
			} else {
				keyword_letter = index_letter.get(firstVisibleItem);
			}
			mDialogText.setText(keyword_letter);
			mDialogText.setVisibility(View.VISIBLE);
			// Cancels the pending hide before posting a new one, so the popup disappears 3000 ms
			// after the last scroll event.
			handler.removeCallbacks(mRemoveWindow);
			handler.postDelayed(mRemoveWindow, 3000);
		}
	}

	private class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}

	/**
	 * For each letter A–Z, scans every friend, takes the first nickname character, converts it
	 * with PinYin.getPinYin and compares the first character of the result with the letter. This
	 * costs 26 passes over the list. An empty or null nickname, or an empty pinyin, skips that
	 * friend. Friends whose pinyin starts with no listed letter land in no bucket.
	 */
	@SuppressWarnings("unchecked")
	private List<HashMap<String, ArrayList<Friends>>> getData(
			List<Friends> results) {
		try {

			final List<Friends> tempData = results;

			HashMap<String, ArrayList<Friends>> map;
			char[] char_alphas = alphas.toCharArray();
			int flag = 0;
			for (Character mChar : char_alphas) {
				boolean find = false;
				ArrayList<Friends> arrayList = null;
				for (int i = 0; i < tempData.size(); i++) {
					Character mKeyWord;

					try {
						mKeyWord = tempData.get(i).getNickname().charAt(0);
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}

					String pingyin = PinYin.getPinYin(mKeyWord.toString());

					if (pingyin == null || pingyin.length() < 1) {
						continue;
					}

					map = new HashMap<String, ArrayList<Friends>>();

					// The first match creates the bucket list, and later matches in the same pass
					// are added to it.
					if (mChar.toString().equals(pingyin.substring(0, 1)) && !find) { // 用户名的首字符找到了
						arrayList = new ArrayList<Friends>();
						arrayList.add(tempData.get(i));
						find = true;
					} else if (mChar.toString().equals(pingyin.substring(0, 1)) && find) {
						// 继续寻找
						arrayList.add(tempData.get(i));
					}

				}
				// Only non-empty buckets get a row, and flag counts rows. For example, if two
				// friends map to 'A' and one to 'C', datas gets [{A:[2 friends]}, {C:[1 friend]}]
				// and letter_index gets A→0, C→1.
				if (arrayList != null) {
					map = new HashMap<String, ArrayList<Friends>>();
					map.put(mChar.toString(), arrayList);
					datas.add(map);
					Constant.letter_index.put(mChar.toString(), flag);
					index_letter.put(flag, mChar.toString());
					flag++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return datas;
	}

	/**
	 * Draws one row per letter bucket: a heading with the letter and a TableLayout holding a
	 * checkbox row and a separator row for each friend.
	 */
	private class IndexAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<HashMap<String, ArrayList<Friends>>> datas;

		private ViewHolderTabLayout holderTabLayout;
		private MyClickListener clickListener;

		@SuppressWarnings("unused")
		public IndexAdapter(Context context,
				List<HashMap<String, ArrayList<Friends>>> datas) {
			this.datas = datas;
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			clickListener = new MyClickListener();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.single_item_2, null);
				holderTabLayout = new ViewHolderTabLayout();
				holderTabLayout.mTableLayout = (TableLayout) convertView
						.findViewById(R.id.friendtable);
				holderTabLayout.keyword = (TextView) convertView
						.findViewById(R.id.friendkeyword);
				convertView.setTag(holderTabLayout);
			} else {
				// A recycled view whose table is already tagged with this position is returned
				// without rebuilding. The tag is set to -1 before rebuilding and to the position
				// afterwards, so only a fully built table can match.
				if (convertView != null
						&& (Integer) ((ViewHolderTabLayout) convertView.getTag()).mTableLayout.getTag() == position) {
					System.out.println("直接返回");
					return convertView;
				} else {
					holderTabLayout = (ViewHolderTabLayout) convertView.getTag();
				}
			}

			TableRow singleRow;

			HashMap<String, ArrayList<Friends>> map = datas.get(position);

			Collection<ArrayList<Friends>> c = map.values();

			Iterator<ArrayList<Friends>> it = c.iterator();

			System.out.println("position==" + position);
			Set<String> keys = map.keySet();

			// Each map holds exactly one key, the letter, and one value, its friend list.
			if (keys.iterator().hasNext()) {
				holderTabLayout.keyword.setText(keys.iterator().next());
			}

			if (it.hasNext()) {
				ArrayList<Friends> single_word = it.next();
				singleRow = null;
				// Clears the rows of the bucket this view showed before.
				holderTabLayout.mTableLayout.removeAllViewsInLayout();
				holderTabLayout.mTableLayout.setTag(-1);
				for (int i = 0; i < single_word.size(); i++) {
					singleRow = (TableRow) inflater.inflate(
							R.layout.single_firend, null);

					CheckBox checkBox = (CheckBox) singleRow
							.findViewById(R.id.friendname);

					TableRow rowBg;

					rowBg = (TableRow) inflater.inflate(
							R.layout.single_firend_bg, null);

					// The separator after the last friend is hidden, so a bucket with n friends
					// shows n-1 visible separators.
					if (i == (single_word.size() - 1)) {
						rowBg.setVisibility(View.GONE);
					} else {
						rowBg.setVisibility(View.VISIBLE);
					}

					checkBox.setText(single_word.get(i).getNickname());
					holderTabLayout.mTableLayout.addView(singleRow);
					holderTabLayout.mTableLayout.addView(rowBg);

					checkBox.setOnClickListener(clickListener);

					// A freshly inflated checkbox starts unchecked, so only friends whose id is in
					// Constant.checked_item need setChecked(true).
					if (Constant.checked_item
							.get(single_word.get(i).getId()) != null) {
						checkBox.setChecked(true);
					}
					// The tag carries the Friends object that MyClickListener reads back.
					checkBox.setTag(single_word.get(i));
				}
				holderTabLayout.mTableLayout.setTag(position);
				return convertView;
			}

			return convertView;
		}

		/**
		 * 保存选中的用户名及所对应的id，并拼装各平台的结果
		 * 
		 * @param single_friend
		 *            选中或取消的好友
		 * @param status
		 *            ADD 为添加，REMOVE 为移除
		 */
		private String getAtFriends(Friends single_friend, String status) {

			// This put or remove repeats what MyClickListener already did; both are idempotent for
			// the same id.
			if (ADD.equals(status)) {
				Constant.checked_item.put(single_friend.getId(),
						single_friend.getNickname());
			} else if (REMOVE.equals(status)) {
				Constant.checked_item.remove(single_friend.getId());
			}

			Collection<String> vaules = Constant.checked_item.values();
			Iterator<String> iterator = vaules.iterator();
			// Rebuilds the joined names from every checked value, in HashMap iteration order,
			// which is unspecified. Values Ann and Bob give "Ann;Bob;", and the returned str is
			// "Ann;Bob".
			at_info_result.delete(0, at_info_result.length());
			while (iterator.hasNext()) {
				at_info_result.append(iterator.next()).append(";");
			}

			String str = at_info_result.toString().contains(";") ? at_info_result
					.toString().substring(0,
							at_info_result.toString().length() - 1)
					: at_info_result.toString();

			// 1:新浪；2:腾讯；3:人人；4:开心

			if (platform.equals("1")) {
				if (ADD.equals(status)) {
					// Each platform buffer keeps entries wrapped in separators, such as
					// ";Ann;Bob;". The first add supplies the leading ';', so a later REMOVE can
					// replace ";Ann;" with ";" and leave ";Bob;". String.replace removes every
					// occurrence.
					if (!at_info_result_sina.toString().contains(";")) {
						at_info_result_sina.append(";")
								.append(single_friend.getNickname())
								.append(";");
					} else {
						at_info_result_sina.append(single_friend.getNickname())
								.append(";");
					}
				} else if (REMOVE.equals(status)) {
					String temp_org = at_info_result_sina.toString().replace(
							";" + single_friend.getNickname() + ";", ";");
					at_info_result_sina.delete(0, at_info_result_sina.length());
					at_info_result_sina.append(temp_org);
				}
			}

			if (platform.equals("2")) {// 腾讯
				if (ADD.equals(status)) {
					if (!at_info_result_tencent.toString().contains(";")) {
						at_info_result_tencent.append(";")
								.append(single_friend.getUsername())
								.append(";");
					} else {
						at_info_result_tencent.append(
								single_friend.getUsername()).append(";");
					}
				} else if (REMOVE.equals(status)) {

					String temp_org = at_info_result_tencent.toString()
							.replace(";" + single_friend.getUsername() + ";",
									";");
					at_info_result_tencent.delete(0,
							at_info_result_tencent.length());
					at_info_result_tencent.append(temp_org);
				}
			}

			if (platform.equals("3")) {// 人人

				if (ADD.equals(status)) {
					// Platform 3 entries carry the id in parentheses, for example ";Ann(12);".
					if (!at_info_result_renren.toString().contains(";")) {
						at_info_result_renren.append(";")
								.append(single_friend.getUsername()).append("(")
								.append(single_friend.getId()).append(")")
								.append(";");
					} else {
						at_info_result_renren
								.append(single_friend.getUsername())
								.append("(").append(single_friend.getId())
								.append(")").append(";");
					}
				} else if (REMOVE.equals(status)) {
					String temp_org = at_info_result_renren
							.toString().replace(
									";"
											+ single_friend.getNickname() + "("
											+ single_friend.getId() + ");", ";");
					at_info_result_renren.delete(0, at_info_result_renren.length());
					at_info_result_renren.append(temp_org);
				}

			}

			if (platform.equals("4")) {// 开心
				if (ADD.equals(status)) {
					// Platform 4 entries store the friend id, not a name.
					if (!at_info_result_kaixin.toString().contains(";")) {
						at_info_result_kaixin.append(";")
								.append(single_friend.getId()).append(";");
					} else {
						at_info_result_kaixin.append(single_friend.getId())
								.append(";");
					}
				} else if (REMOVE.equals(status)) {
					String regString = ";" + single_friend.getId() + ";";
					String temp_oran = at_info_result_kaixin.toString()
							.replace(regString, ";");
					at_info_result_kaixin.delete(0,
							at_info_result_kaixin.length());
					at_info_result_kaixin.append(temp_oran);
				}
			}

			return str;
		}

		/**
		 * Updates Constant.checked_item and the net-change maps, then refreshes head_text with
		 * getAtFriends' joined names. Re-checking a pre-selected friend that was unchecked here
		 * only cancels its c_unchoosed entry instead of adding it to c_choosed, and the same holds
		 * the other way round.
		 */
		private class MyClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				CheckBox c = (CheckBox) v;
				Friends temp = null;

				try {
					temp = (Friends) v.getTag();

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (c.isChecked()) {
					Constant.checked_item
							.put(temp.getId(), temp.getNickname());
					if (c_unchoosed.remove(temp.getId()) == null) {
						c_choosed.put(temp.getId(), temp.getNickname());
					}
					head_text.setText(getAtFriends(temp, ADD));
				} else {
					Constant.checked_item.remove(temp.getId());
					if (c_choosed.remove(temp.getId()) == null) {
						c_unchoosed.put(temp.getId(), temp);
					}
					head_text.setText(getAtFriends(temp, REMOVE));
				}
			}
		}
	}

	private class ViewHolderTabLayout {
		TableLayout mTableLayout;
		TextView keyword;
	}

	/**
	 * Ids checked on this screen that were not already selected before it opened; Back removes
	 * them from Constant.checked_item.
	 */
	private HashMap<Object, String> c_choosed = new HashMap<Object, String>();

	// Friends selected before this screen opened and unchecked here, restored on Back.
	private HashMap<Object, Friends> c_unchoosed = new HashMap<Object, Friends>();

	/**
	 * On Back, restores Constant.checked_item to its state before this screen by removing new
	 * picks and putting back unchecked pre-selections. No result is set here, and super still
	 * handles the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Iterator iterator = c_choosed.keySet().iterator();

			while (iterator.hasNext()) {

				Constant.checked_item.remove(iterator.next());
			}

			for (Friends f : c_unchoosed.values()) {
				Constant.checked_item.put(f.getId(), f.getNickname());
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
