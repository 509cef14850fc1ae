/*
 * Gives screens a background JSON request with overridable result hooks, plus helpers for tappable
 * list rows, a confirm dialog that can start an action, search intents and a location footer.
 * getJson starts a DdAsyncTask. The task fetches by GET or POST on a worker thread and writes the
 * outer json field, and rsd too when asked. Then, on the main thread, it calls OnGetJson and
 * OnGetJsonMessage when json is set, or OnGetJsonError when json is null. Search handling needs
 * needsearch to have run first, because handleIntent uses suggestions.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.provider.SearchRecentSuggestions;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class TaldarioActivity extends BaseActivity {
	/**
	 * Final reference to this, used as the Context inside inner classes and by subclasses.
	 */
	public final TaldarioActivity mthis = this;
	private boolean needdefalutmenu = false; // 默认不需要点菜单
	private boolean needshowbuttom = false; // 默认底部不需要出现定位条
	
	private boolean needsearch = false;
	private SearchRecentSuggestions suggestions; // Suggestions
	/**
	 * Parsed response, written by DdAsyncTask only when isSetRs is true; otherwise it keeps its
	 * previous value.
	 */
	CommonBeanResult<HashMap> rsd;
	/**
	 * Raw response text, written on the worker thread and set to null when the request fails.
	 */
	public String json;
	
	/**
	 * GET request with isPost and isSetRs left false. The result comes through the hooks, not a
	 * return value.
	 */
	public void getJson(String url, boolean showLoading) {
		DdAsyncTask dtAsyncTask = new DdAsyncTask(url, showLoading);
		dtAsyncTask.execute();
	}
	
	public void getJson(String url, boolean showLoading, boolean isPost) {
		DdAsyncTask dtAsyncTask = new DdAsyncTask(url, showLoading, isPost);
		dtAsyncTask.execute();
	}
	
	public void getJson(String url, boolean showLoading, boolean isPost, boolean isSetRs) {
		DdAsyncTask dtAsyncTask = new DdAsyncTask(url, showLoading, isPost,isSetRs);
		dtAsyncTask.execute();
	}
	
	/**
	 * Hooks called from DdAsyncTask.onPostExecute on the main thread. They are empty here, so a
	 * subclass overrides only the ones it needs.
	 */
	public void OnGetJson(){
		
	}
	public void OnGetJsonError(){

	}
	public void OnGetJsonMessage(){
	}

	public class DdAsyncTask extends AsyncTask<String, Void, Integer> {
		ProgressDialog mProgressDialog;
		AlertDialog.Builder mBuilder;
		boolean showLoading;

		String url;

		boolean isPost;
		boolean isSetRs;

		/**
		 * When showLoading is false, no dialog or builder is created, so mProgressDialog and
		 * mBuilder stay null.
		 */
		public DdAsyncTask(String url, boolean showLoading) {
			this.showLoading = showLoading;
			this.url = url;
			if (showLoading) {
				mProgressDialog = new ProgressDialog(mthis);
				mProgressDialog.setMessage("载入中....");
				mBuilder = new AlertDialog.Builder(mthis).setPositiveButton("确定", null);
			}
		}

		public DdAsyncTask(String url, boolean showLoading, boolean isPost) {
			this.showLoading = showLoading;
			this.url = url;
			this.isPost = isPost;
			if (showLoading) {
				mProgressDialog = new ProgressDialog(mthis);
				mProgressDialog.setMessage("加载中.....");
				mBuilder = new AlertDialog.Builder(mthis).setPositiveButton("确定", null);
			}

		}

		public DdAsyncTask(String url, boolean showLoading, boolean isPost,
				boolean isSetRs) {
			this.showLoading = showLoading;
			this.url = url;
			this.isPost = isPost;
			this.isSetRs = isSetRs;
			if (showLoading) {
				mProgressDialog = new ProgressDialog(mthis);
				mProgressDialog.setMessage("加载中.....");
				mBuilder = new AlertDialog.Builder(mthis).setPositiveButton("确定", null);
			}

		}

		@Override
		protected void onPreExecute() {
			// Dismissing the loading dialog cancels the task with interruption, and a cancelled
			// AsyncTask skips onPostExecute, so none of the hooks run.
			if (showLoading) {
				mProgressDialog.show();
				mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				if (isPost) {
					System.out.println("post");
					if (Preferences.DEBUG) {
						Log.v("url", url);
					}
					// For example, "a/b?x=1&y=2" posts to "a/b" with fields x=1 and y=2. A URL
					// without '?' throws here. The catch below swallows it and clears json.
					json = NetUtil.getSourceByPOST(url.substring(0, url.indexOf("?")),
							DdUtil.getNameValuePairList(url.substring(url.indexOf("?")+1)));
				} else {
					json = NetUtil.getSourceByGET(url);
				}
				// Parsing here on the worker thread means rsd is ready before OnGetJson runs.
				if (isSetRs) {
					rsd = DdUtil.fromJson(json,new TypeReference<CommonBeanResult<HashMap>>() {});
				}
			} catch (Exception e) {
				// Any failure, in the network call or in parsing, leaves json null, which
				// onPostExecute turns into an OnGetJsonError call.
				e.printStackTrace();
				json = null;
			}
			// The only value returned is 1, even after an exception, so success is judged from
			// json alone.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (showLoading) {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
			switch (result) {
			// 网络状态正常
			case 1:
				// onPostExecute already runs on the main thread, so runOnUiThread runs OnGetJson
				// at once, and it finishes before OnGetJsonMessage.
				if(mthis.json!=null) {
					System.out.println(json);
					try {
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								OnGetJson();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					OnGetJsonMessage();
				}else{
					OnGetJsonError();		
				}
				break;
			// 网络异常
			case 2:
				mBuilder.setMessage("网络连接失败").create().show();
				OnGetJsonError();
				break;
			// 参数异常
			case 3:
				mBuilder.setMessage("参数不正确").create().show();
				OnGetJsonError();
				break;
			// 状态异常
			case 4:
				OnGetJsonError();
				break;
			// 异常
			default:
				OnGetJsonError();
				break;
			}
		}
	}
	
	/**
	 * 点击ListItem事件
	 * */
	public void OnClickListItem(int listId,String txt,String data){
	}
	public void createListItem(Activity act,int listId,String txt,String data){
		createListItem(act,listId,txt,data,18,true);
	}
	/**
	 * Builds one tappable row and appends it to the view with id listId in act, which must be a
	 * LinearLayout. The shown text is cut by DdUtil.subMost to 40 and rendered as HTML in a dark
	 * colour, but the click hook receives the full txt. data is also kept in a hidden TextView in
	 * the row.
	 */
	public void createListItem(final Activity act,final int listId,final String txt,
			final String data,int fontsize,boolean showLine){
		RelativeLayout l = new RelativeLayout(act);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		l.setLayoutParams(p);
		
		//有长度限制
		TextView tv = new TextView(act);
		String newText=DdUtil.subMost(txt,40);
		String source="<font color='#1E1D1C'>"+newText+"</font>";
		
		tv.setLayoutParams(p);
		tv.setText(Html.fromHtml(source));
		tv.setTextSize(fontsize);
		tv.setPadding(15, 25,15, 25);
		l.addView(tv);
		
		ImageView img = new ImageView(act);
		img.setImageResource(R.drawable.arrow);
		img.setPadding(15, 25,15, 25);
		RelativeLayout.LayoutParams pi = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the arrow to the right edge of the full-width row.
		pi.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		img.setLayoutParams(pi);
		l.addView(img);
		
		TextView txt_data = new TextView(act);
		txt_data.setText(data);
		txt_data.setVisibility(View.GONE);
		l.addView(txt_data);
		
		if(showLine){
			ImageView txt_line = new ImageView(act);
			RelativeLayout.LayoutParams pline = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			txt_line.setBackgroundColor(R.color.white);
			txt_line.setBackgroundResource(R.drawable.listline);
			txt_line.setLayoutParams(pline);
			l.addView(txt_line);
		}

		l.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				OnClickListItem(listId, txt, data);
			}
		});
		((LinearLayout) act.findViewById(listId)).addView(l, p);
	}
    
    //仅供子类重载
	protected void onPrepareOptionsMenuDD(MenuInflater mi,Menu menu){ };
    protected void onOptionsItemSelectedDD(int menuId){ };
    
    protected void onResumeDD(){ };
    protected void onPauseDD(){ };
    /**
     * 隐藏软键盘
     * */
	public void inti(){
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private boolean needjump;
	public void systemDialog(final Activity activity,String msg,final String action){
		systemDialog(activity,msg,action,Boolean.valueOf(true));
	}
	/**
	 * needjump is kept in a field and read when OK is tapped, so a later call changes what an
	 * earlier dialog that is still open does. A null needjump throws NullPointerException when
	 * unboxed. OK starts an activity for action with request code 0. The other button calls
	 * systemDialogCancel and then closes the dialog.
	 */
	public void systemDialog(final Activity activity,String msg,final String action,Boolean needjump){
		this.needjump=needjump;
		AlertDialog.Builder b=new AlertDialog.Builder(activity).setTitle("提示：").setMessage(msg);
		b.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(TaldarioActivity.this.needjump){
				Intent intent = new Intent(action);
				TaldarioActivity.this.startActivityForResult(intent,0);
				}
			}
		}).setNeutralButton("取消",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton){
				systemDialogCancel();
				dialog.cancel();
			}
		}).create();
		 b.show();
	}
	protected void systemDialogCancel(){
		
	}
	protected void needDefalutMenu(){
		needdefalutmenu=true;
	}
	protected void needshowbuttom(){
		needshowbuttom=true;
	}
	
	/**
	 * Must run before an ACTION_SEARCH intent reaches handleIntent, which saves the query into
	 * suggestions.
	 */
	protected void needsearch(){
		needsearch=true;
		suggestions = new SearchRecentSuggestions(this,
                "com.taldario.android.privilege.activity.search.CommonRecentSuggestionsProvider", 1);
	}
	
	@Override
	public void onLocationChanged(Location location){
		super.onLocationChanged(location);
		onLocationChangedDD();
	}
	protected void onLocationChangedDD(){
		
	}
	
	@Override
	public void resultLocationName(String LcationName) {
		// If the layout has no footerbartxt, or the name is null, the footer is left unchanged.
		TextView tv=((TextView)findViewById(R.id.footerbartxt));
		if(LcationName!=null&&tv!=null){
			tv.setText(LcationName);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent runs first, so later getIntent calls return this intent and not the one that
		// launched the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * 搜索跳转入口，在子类中进行实现数据查找和跳转逻辑
	 * */
	public void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			suggestions.saveRecentQuery(query, null);
			doMySearch(query);
		}
	}

	/**
	 * 执行搜索逻辑
	 * */
	protected void doMySearch(String query) {
	}	
}
