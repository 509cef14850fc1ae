/*
 * Builds a share screen that shows content passed in the launching Intent, lets the user add text
 * by typing or by speech recognition, and posts the combined text with an image to Sina or Tencent
 * microblog. Each post button reads stored OAuth token and secret from the "taldario" preferences.
 * With both present, it checks the text, appends a tag and the url, and runs a posting AsyncTask;
 * without them it starts a login flow. The posting tasks show a progress dialog, compress the
 * image and upload off the main thread, then report success or a mapped error in a dialog whose
 * button finishes the activity. The shared builder field is replaced by each new posting task and
 * cleared in onDestroy.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.Token;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.GetSinaErrorMsg;
import com.taldario.android.util.OAuth;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import weibo4android.WeiboException;

/**
 * 发布到微博输入界面
 */
public class PostWeiboActivity extends TaldarioActivity {
	EditText mEditText;
	TextView mText1;
	ImageView mBtn2;
	ImageView mBtn3;
	ImageView mVoiceBtn;

	/**
	 * Value of the "img" extra, handed to DdUtil.ImgCompress by both posting tasks; stays null
	 * when the extra is absent.
	 */
	String img;
	/**
	 * Appended to the end of every post; forced to "" when missing.
	 */
	String url;
	/**
	 * Shared by both posting tasks: each task's constructor replaces it, and the error branches
	 * skip their dialog when it is null.
	 */
	AlertDialog.Builder builder;

	Activity mActivity;
	SharedPreferences preferences;
	View view;

	/**
	 * Matched in onActivityResult so only speech results from this screen are used.
	 */
	static final int VOICE_RECOGNITION_REQUEST_CODE = 1000;

	@Override
	protected void onDestroy() {
		// Clearing the builder lets a posting task that finishes after destruction skip its error
		// dialog.
		builder = null;
		super.onDestroy();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postsina);
		DDService.setTitle(mthis, "微博分享", null, null);
		getView();
	}

	/**
	 * Must run after setContentView, because every lookup here uses findViewById on the inflated
	 * layout.
	 */
	public void getView() {
		mActivity = this;
		view = findViewById(R.id.rleid);

		// 获取传过来的参数
		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		img = intent.getStringExtra("img");
		// StringBuilder.append of a null String writes "null", so a missing url would otherwise
		// end every post with that word.
		if (url == null) {
			url = "";
		}

		mBtn2 = (ImageView) findViewById(R.id.btn2);
		mBtn3 = (ImageView) findViewById(R.id.btn3);
		mVoiceBtn = (ImageView) findViewById(R.id.voicebtn);
		mText1 = (TextView) findViewById(R.id.text1);
		mEditText = (EditText) findViewById(R.id.edit1);
		preferences = getSharedPreferences("taldario", MODE_PRIVATE);

		mEditText.setFocusable(true);
		mEditText.requestFocus();
		mEditText.setFocusableInTouchMode(true);

		mText1.setText(content);

		// Tapping the background container toggles the soft keyboard, showing it if hidden and
		// hiding it if shown.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mthis
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		mBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both the token and its secret must be stored; if either is missing,
				// DdUtil.sinaLogin is called instead of posting.
				String token = preferences
						.getString("sina_accessToken", null);
				String tokenSecret = preferences.getString(
						"sina_accessTokenSecret", null);
				if (token != null && tokenSecret != null) {
					// Builds the post as the passed-in content, then "。" and the typed text only
					// if something was typed; for example content "A" and typed "B" give "A。B".
					StringBuilder sinaContent = new StringBuilder();
					sinaContent.append(mText1.getText());
					if (mEditText.getText().length() != 0) {
						sinaContent.append("。").append(mEditText.getText());
					}
					// trim() rejects text made only of whitespace; the toast is shown and nothing
					// is posted.
					if (sinaContent.toString().trim().length() == 0) {
						Toast.makeText(PostWeiboActivity.this, "输入内容部能为空",
								2).show();
						return;
					} else {
						// The limit is checked before the tag and url are appended, so a 280-char
						// text becomes 280 plus the 8-char tag plus the url length when sent.
						if (sinaContent.toString().length() > 280) {
							Toast.makeText(PostWeiboActivity.this,
									"请不要输入大于140字", 2).show();
							return;
						}
					}
					sinaContent.append(" #丁丁优惠# ");
					sinaContent.append(url);
					// 向新浪微博分享
					PostSinaAsyncTask task = new PostSinaAsyncTask(sinaContent
							.toString());
					task.execute();
				} else {
					// login
					DdUtil.sinaLogin(mthis);
				}
			}
		});
		// Same build and checks as the Sina button, but with no Tencent tokens it runs
		// LoginSinaAsyncTask for the TENCENT provider rather than DdUtil.sinaLogin.
		mBtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String token_tc = preferences.getString("tencent_accessToken",
						null);
				String tokenSecret_tc = preferences.getString(
						"tencent_accessTokenSecret", null);
				if (token_tc != null && tokenSecret_tc != null) {
					StringBuilder sinaContent = new StringBuilder();
					sinaContent.append(mText1.getText());
					if (mEditText.getText().length() != 0) {
						sinaContent.append("。").append(mEditText.getText());
					}
					if (sinaContent.toString().trim().length() == 0) {
						Toast.makeText(PostWeiboActivity.this, "输入内容部能为空",
								2).show();
						return;
					} else {
						if (sinaContent.toString().length() > 280) {
							Toast.makeText(PostWeiboActivity.this,
									"请不要输入大于140字", 2).show();
							return;
						}
					}
					sinaContent.append(" #丁丁优惠# ");
					sinaContent.append(url);
					// 向腾讯微博分享
					PostTencentAsyncTask task = new PostTencentAsyncTask(
							sinaContent.toString());
					task.execute();
				} else {
					LoginSinaAsyncTask task = new LoginSinaAsyncTask();
					task.execute(OAuth.WeiboProvider.TENCENT);
				}
			}
		});

		/* 语音识别模块 */
		// Check to see if a recognition activity is present
		PackageManager pm = getPackageManager();
		// An empty list means no activity can handle the speech intent; starting it would throw
		// ActivityNotFoundException, so the button is hidden instead.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			mVoiceBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					startVoiceRecognitionActivity(VOICE_RECOGNITION_REQUEST_CODE);
				}
			});
		} else {
			mVoiceBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores other request codes and cancelled recognitions.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null && matches.size() != 0) {
				// Takes the first match, strips its spaces, and replaces whatever text was already
				// typed.
				String resultStr = matches.get(0).replaceAll(" ", "");
				mEditText.setText(resultStr);
			}
		}
	}

	/**
	 * Starts the speech recognition activity with the given request code
	 */
	private void startVoiceRecognitionActivity(int REQUEST_CODE) {
		// Free-form model with a prompt; the recognizer's answer comes back through
		// onActivityResult with the given code.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// 设置语音识别模式，默认为自由模式
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// 设置提示字符串
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "丁丁语音识别");
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Constructed on the UI thread, so the dialog and builder are created there. The result is
	 * null on success and the thrown exception on failure.
	 */
	public class PostSinaAsyncTask extends AsyncTask<Void, Void, Object> {
		boolean isneedfalie;
		String mContent;
		ProgressDialog mProgressDialog;

		public PostSinaAsyncTask(String content) {
			mContent = content;
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在发布....");
			builder = new AlertDialog.Builder(mActivity);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			mProgressDialog.dismiss();
			DialogInterface.OnClickListener oclk = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					mActivity.finish();
				}
			};
			if (result == null) {
				builder.setMessage("已成功分享到新浪微博").setPositiveButton("确定",
						oclk).create().show();
			} else {
				// A failure that is not a WeiboException fails the cast and is caught here, so
				// only the progress dialog is dismissed and nothing else is shown.
				try {
					WeiboException weiboException = (WeiboException) result;
					String errorMsgString = GetSinaErrorMsg
							.GetMsg(weiboException.getMessage());
					if (builder != null) {
						builder.setMessage(errorMsgString).setPositiveButton("确定",
								oclk).create().show();
					}
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Tokens are read from preferences again at run time. Any exception is returned rather
		 * than thrown so onPostExecute can report it on the UI thread.
		 */
		@Override
		protected Object doInBackground(Void... params) {
			try {
				File file = DdUtil.ImgCompress(img, 2);
				OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.SINA,
						getSharedPreferences("taldario", MODE_PRIVATE).getString(
								"sina_accessToken", null),
						getSharedPreferences("taldario", MODE_PRIVATE).getString(
								"sina_accessTokenSecret", null), mContent, file);
			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}
			return null;
		}
	}

	/**
	 * Same flow as the Sina task, but posts with the Tencent tokens and provider and shows the
	 * Tencent success message.
	 */
	public class PostTencentAsyncTask extends AsyncTask<Void, Void, Object> {
		boolean isneedfalie;
		String mContent;
		ProgressDialog mProgressDialog;

		public PostTencentAsyncTask(String content) {
			mContent = content;
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在发布....");
			builder = new AlertDialog.Builder(mActivity);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			mProgressDialog.dismiss();
			DialogInterface.OnClickListener oclk = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					mActivity.finish();
				}
			};
			if (result == null) {
				builder.setMessage("已成功分享到腾讯微博").setPositiveButton("确定",
						oclk).create().show();
			} else {
				// Unlike the Sina task, this cast and message lookup are not inside a try block.
				WeiboException weiboException = (WeiboException) result;
				String errorMsgString = GetSinaErrorMsg
						.GetMsg(weiboException.getMessage());
				if (builder != null) {
					builder.setMessage(errorMsgString).setPositiveButton("确定",
							oclk).create().show();
				}
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				File file = DdUtil.ImgCompress(img, 2);
				String accessToken = getSharedPreferences("taldario",
						MODE_PRIVATE).getString("tencent_accessToken", null);
				String accessTokenSecret = getSharedPreferences("taldario",
						MODE_PRIVATE).getString("tencent_accessTokenSecret",
						null);
				OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.TENCENT,
						accessToken, accessTokenSecret, mContent, file);
			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}
			return null;
		}
	}

	/**
	 * Fetches an OAuth request token for the given provider, then opens the authorize page in
	 * WebViewActivity with the token and its secret.
	 */
	public class LoginSinaAsyncTask extends
			AsyncTask<OAuth.WeiboProvider, Void, Token> {
		/**
		 * provider is written in doInBackground and read in onPostExecute; AsyncTask makes the
		 * background write visible to the UI-thread callback.
		 */
		Token requestToken;
		OAuth.WeiboProvider provider;
		ProgressDialog mProgressDialog;

		public LoginSinaAsyncTask() {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在登录....");
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Token result) {
			mProgressDialog.dismiss();
			// A null token, returned when the request-token call throws, only dismisses the
			// progress dialog.
			if (result != null) {
				mProgressDialog.dismiss();
				if (result != null) {
					String url;
					Token token = result;
					// Sina's authorize URL also carries a URL-encoded callback; Tencent's carries
					// only the token. Both pass the token and secret along to WeiboViewActivity
					// with the page URL.
					if (OAuth.WeiboProvider.SINA == provider) {
						url = "https://api.t.sina.com.cn/oauth/authorize?oauth_token="
								+ token.token
								+ "&"
								+ "oauth_callback="
								+ URLEncoder.encode("http://sinasuccess");
						Intent intent = new Intent(mthis, com.taldario.framework.activity.WebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("Token", token.token);
						intent.putExtra("TokenSecret", token.tokenSecret);
						startActivity(intent);
					} else if (OAuth.WeiboProvider.TENCENT == provider) {
						url = "https://open.t.qq.com/cgi-bin/authorize?oauth_token="
								+ token.token;
						Intent intent = new Intent(mthis, com.taldario.framework.activity.WebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("Token", token.token);
						intent.putExtra("TokenSecret", token.tokenSecret);
						startActivity(intent);
					}
				} else {
					new AlertDialog.Builder(mActivity).setMessage("网络错误")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mActivity.finish();
										}
									}).create().show();
				}
			}
		}

		@Override
		protected Token doInBackground(OAuth.WeiboProvider... params) {
			try {
				// Only the first provider argument is used.
				provider = params[0];
				requestToken = OAuth.getRequestToken(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return requestToken;
		}
	}

}
