/*
 * Base activity for a ListView that pages through JSON fetched from url. onCreate adds a footer
 * spinner and requests the first page, and onScroll requests the next page when that footer comes
 * into view. OnGetJson then reads pageinfo from rs to advance topage, decide whether more pages
 * exist and attach the adapter. The base OnGetJsonMessage does nothing and nothing here parses
 * json, so rs and list must be filled by overriding code. Fetches run on an AsyncTask, and
 * OnGetJsonError swaps in the error_net layout with a retry button.
 */
package com.taldario.android.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.PriviliegeNearbyMain;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 分页加载类
 * 加载网络数据的Layout的ID为 loading_net
 * 网络错误的Layout的ID为 error_net　需要自定义             
 * 按钮的ＩＤ为 error_net_but
 */
public class PageingListViewActivity extends BaseActivity implements OnScrollListener {

    private static final String TAG = PageingListViewActivity.class.getSimpleName();
    /**
     * Lets the inner task and its Runnable reach this activity's fields and methods.
     */
    public final PageingListViewActivity mthis = this;

    protected ListView listView;
    public BaseAdapter adapter;
    /**
     * This class only clears the list; it never adds rows to it.
     */
    public List list;
    public int totalRecords;
    protected LinearLayout loadingLayout;
    protected String url;
    protected String type;
    public DdAsyncTask_PageingListViewActivity dtAsyncTask;
    private DdAsyncTask_PageingListViewActivity pageTask;
    protected int lastItem = 0;
    protected int topage = 1; //需要读取的数据页
    protected int nextPage = -1; //是否有下一页，若有返回nextpage id
    protected ProgressBar progressBar;
    /**
     * Once true, onScroll returns at once. Only reload and reloadandInti reset it.
     */
    protected boolean isEnd = false;
    /**
     * setAdapter runs on the first handled response; later responses only notify the adapter.
     */
    protected boolean isSetAdapter = false;
    private boolean needshowbuttom = false;
    /**
     * When false, no footer is added, no first fetch starts and onScroll does nothing; it must be
     * set before onCreate runs.
     */
    protected boolean needurl = true;
    private boolean needsearch = false;
    boolean isReload = false;
    protected CommonBeanResult rs;
    public String json;
    /**
     * Last flag passed to two-argument getJson; OnGetJson uses it to choose the empty-result tip.
     * The task keeps its own separate copy.
     */
    boolean showLoading = true;
    LocationHandler handler = null;
    private SearchRecentSuggestions suggestions;

    /**
     * cancel(true) keeps AsyncTask from calling onPostExecute, so a late response cannot touch the
     * views of a destroyed activity.
     */
    protected void onDestroy() {
        if (pageTask != null) {
            pageTask.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = LocationHandler.instance(this);
        list = new ArrayList();
        // loadingLayout must exist before it can be added as the footer.
        buildLoading();
        if (listView == null) {

        }

        // The footer goes in here, before OnGetJson first calls setAdapter, because older Android
        // ListViews reject footers added after the adapter is set.
        if (needurl && listView != null) {
            listView.addFooterView(loadingLayout);
        }
        // listView must already be assigned at this point, since this call is unconditional.
        listView.setOnScrollListener(this);
        // The first page uses url as given; later pages append "&topage=N".
        if (needurl)
            getJson(url, true);
    }


    /**
     * Shows the full-screen loading_net view if the layout has one, then builds a new footer: a
     * centred row with a spinner and a loading label. Each call replaces loadingLayout and
     * progressBar, so the old footer has to be removed from listView first, as both reload methods
     * do.
     */
    protected void buildLoading() {
        if (needurl && findViewById(R.id.loading_net) != null) {
            findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        layout.addView(progressBar, DdUtil.mLayoutParams);
        TextView textView = new TextView(this);
        textView.setText("加载中...");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(textView, DdUtil.FFlayoutParams);

        layout.setGravity(Gravity.CENTER);
        loadingLayout = new LinearLayout(this);
        loadingLayout.addView(layout, DdUtil.mLayoutParams);//添加进度条到loading_layout中
        loadingLayout.setGravity(Gravity.CENTER);
    }

    /**
     * Resets paging to page 1 and installs a fresh, hidden footer, but starts no fetch, unlike
     * reloadandInti. Exceptions from removeFooterView are swallowed so that a missing footer does
     * not stop the reset.
     */
    protected void reload() {
        isReload = true;
        isEnd = false;
        topage = 1;
        nextPage = -1;
        list.clear();
        rs = null;
        listView.removeAllViewsInLayout();
        try {
            listView.removeFooterView(loadingLayout);
        } catch (Exception e) {

        }
        buildLoading();
        listView.addFooterView(loadingLayout);
        // Hidden, so onScroll treats no request as in flight.
        loadingLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isEnd || !needurl) {
            return;
        }
        //减掉页脚
        lastItem = firstVisibleItem + visibleItemCount - 1;

        // totalItemCount includes the footer. With 20 rows plus the footer the total is 21; with
        // first 12 and 9 visible, lastItem is 20, and 21 minus 20 is 1, so the footer is showing.
        if (totalItemCount > 1 && (totalItemCount - lastItem) == 1) {
            System.out.println("nextPage:" + nextPage);
            if (nextPage != -1) {
                // Footer visibility doubles as an in-flight flag. It stays VISIBLE until OnGetJson
                // or OnGetJsonError hides it, so repeated scroll callbacks start no duplicate
                // requests. topage already holds the page to fetch.
                if (loadingLayout.getVisibility() != View.VISIBLE) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    getJson(url + "&topage=" + topage, false);
                }
            } else {
                // No next page: the footer is dropped, and the tip appears only if more than one
                // page was loaded.
                if (listView.getFooterViewsCount() > 0) {
                    loadingLayout.setVisibility(View.GONE);
                    listView.removeFooterView(loadingLayout);
                    adapter.notifyDataSetChanged();
                }
                if (topage > 1)
                    DdUtil.showTip(mthis, "没有更多数据了");
                isEnd = true;
            }
        }
    }

    /**
     * Performs the same reset as reload, attaches the adapter again on each call, and then
     * requests the first page with the loading flag on.
     */
    public void reloadandInti() {
        isReload = true;
        isEnd = false;
        topage = 1;
        nextPage = -1;
        list.clear();
        rs = null;
        listView.removeAllViewsInLayout();
        isSetAdapter = false;
        if (!isSetAdapter) {
            listView.setAdapter(adapter);
            isSetAdapter = true;
        } else {
            adapter.notifyDataSetChanged();
        }
        try {
            listView.removeFooterView(loadingLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        buildLoading();
        listView.addFooterView(loadingLayout);
        loadingLayout.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getJson(url, true);
    }

    public void onScrollStateChanged(AbsListView v, int state) {

    }


    /**
     * Hook that runs on the UI thread right after OnGetJson for a successful fetch. Any exception
     * it throws is routed to OnGetJsonError.
     */
    public void OnGetJsonMessage() {
    }

    /**
     * The error screen replaces the list only when page 1 fails and the layout has error_net. A
     * failure on a later page just hides the footer, so the next scroll to the bottom retries. The
     * retry button hides the error view and calls reloadandInti.
     */
    public void OnGetJsonError() {
        if (findViewById(R.id.error_net) != null && topage == 1 && needurl) {

            listView.setVisibility(View.GONE);
            findViewById(R.id.error_net).setVisibility(View.VISIBLE);
            findViewById(R.id.error_net).setFocusable(true);
            findViewById(R.id.error_net_but).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    findViewById(R.id.error_net).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    reloadandInti();
                }
            });
        }
        if (findViewById(R.id.loading_net) != null) {
            findViewById(R.id.loading_net).setVisibility(View.GONE);
        }

        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Downloads one URL on a background thread and reports an integer status; doInBackground
     * returns only 1 for success or 4 for an exception.
     */
    public class DdAsyncTask_PageingListViewActivity extends AsyncTask<String, Void, Integer> {

        AlertDialog.Builder mBuilder;
        String url;
        boolean showLoading;

        public DdAsyncTask_PageingListViewActivity(String u, boolean showloadDialog) {
            showLoading = showloadDialog;
            url = u;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                Log.v("url", url);
                // The body goes into the activity's json field rather than the task, so the
                // handlers read it from there.
                mthis.json = NetUtil.getSourceByGET(url);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Exceptiopn", e.toString());
                return 4;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer i) {

            switch (i) {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable
                // immediately.
                case 1:
                    if (mthis.json != null) {
                        System.out.println(mthis.json);
                    }
                    // OnGetJson runs before OnGetJsonMessage, so it sees rs as it was before this
                    // call. Exceptions from both are handled as an error.
                    mthis.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                OnGetJson();
                                OnGetJsonMessage();
                            } catch (Exception e) {
                                e.printStackTrace();
                                OnGetJsonError();
                            }
                        }
                    });
                    break;
                case 2:
                    mBuilder.setMessage("网络连接失败").create().show();
                    OnGetJsonError();
                    break;
                case 3:
                    mBuilder.setMessage("参数不正确").create().show();
                    OnGetJsonError();
                    break;
                // Exceptions from the download land here, with no message shown.
                case 4:
                    OnGetJsonError();
                    break;
                default:
                    DdUtil.showTip(mthis, "没有信息");
                    OnGetJson();
            }

        }
    }

    /**
     * Hides both loading indicators, then updates paging from the pageinfo map in rs. nextPage and
     * totalRecords are taken when present, topage advances only while a next page exists, and the
     * adapter is attached on the first response. If rs or its info map is null, nothing further
     * happens and the adapter stays unattached.
     */
    public void OnGetJson() {
        if (findViewById(R.id.loading_net) != null) {
            findViewById(R.id.loading_net).setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (rs != null && rs.getInfoMap() != null) {

            HashMap hashMap = (HashMap) rs.getInfoMap().get("pageinfo");
            if (hashMap != null) {
                if (hashMap.get("nextPage") != null) {
                    // These casts expect Integer values; any other type throws ClassCastException,
                    // which the Runnable in onPostExecute turns into OnGetJsonError.
                    nextPage = (Integer) hashMap.get("nextPage");
                    System.out.println(nextPage);
                }
                if (hashMap.get("totalRecords") != null) {
                    totalRecords = (Integer) hashMap.get("totalRecords");
                }
                // Example: a first response with nextPage 2 moves topage from 1 to 2, so the next
                // scroll fetches url plus "&topage=2".
                if (nextPage != -1) {
                    topage++;
                }
                if (!isSetAdapter) {
                    listView.setAdapter(adapter);
                    isSetAdapter = true;
                } else {
                    adapter.notifyDataSetChanged();
                }
                // A first page with no next page: the footer is removed and paging ends at once.
                if (topage == 1 && nextPage == -1) {
                    loadingLayout.setVisibility(View.GONE);
                    try {
                        listView.removeFooterView(loadingLayout);
                    } catch (Exception e) {

                    }
                    adapter.notifyDataSetChanged();
                    isEnd = true;
                }
                if (totalRecords == 0) {
                    // The nearby wording is used only when the last two-argument getJson asked for
                    // the loading dialog.
                    if (mthis instanceof PriviliegeNearbyMain && showLoading) {
                        DdUtil.showTip(mthis, "对不起,您附近没有优惠券");
                    } else {
                        DdUtil.showTip(mthis, "对不起,暂无数据");
                    }
                }
            } else {
                // Without pageinfo the response is treated as the only page.
                if (!isSetAdapter) {
                    listView.setAdapter(adapter);
                    isSetAdapter = true;
                } else {
                    adapter.notifyDataSetChanged();
                }
                loadingLayout.setVisibility(View.GONE);
                try {
                    listView.removeFooterView(loadingLayout);
                } catch (Exception e) {

                }
                isEnd = true;
            }
        }

    }

    boolean other = true;

    /**
     * Records showLoadDialog for OnGetJson's empty-result tip, then starts a task that is kept in
     * pageTask.
     */
    public void getJson(String url, boolean showLoadDialog) {
        showLoading = showLoadDialog;
        // This task is not stored in dtAsyncTask, so onPause does not cancel it; onDestroy
        // does. The three-argument form is cancelled in onPause.
        DdAsyncTask_PageingListViewActivity ddAsyncTask = new DdAsyncTask_PageingListViewActivity(url, showLoading);
        pageTask = ddAsyncTask;
        ddAsyncTask.execute();
    }

    /**
     * Kept in dtAsyncTask so that onPause can cancel it. It leaves the activity's showLoading
     * unchanged.
     */
    public void getJson(String url, boolean showLoadDialog, boolean other) {
        this.other = other;
        dtAsyncTask = new DdAsyncTask_PageingListViewActivity(url, showLoadDialog);
        dtAsyncTask.execute();
    }

    /**
     * Must be called before onResume creates suggestions; handleIntent uses that object to save
     * each query.
     */
    protected void needsearch() {
        needsearch = true;
    }

    protected void doMySearch(String query) {

    }

    protected void onResume() {
        super.onResume();
        if (needsearch) {
            suggestions = new SearchRecentSuggestions(this,
                    "com.taldario.android.privilege.activity.search.CommonRecentSuggestionsProvider", 1);
        }
    }

    /**
     * cancel(true) stops the three-argument task's onPostExecute from running after the activity
     * pauses.
     */
    protected void onPause() {
        super.onPause();
        if (dtAsyncTask != null) {
            dtAsyncTask.cancel(true);
        }
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }

    }


    ProgressDialog mProgressDialog;

    /**
     * setIntent comes first, so later getIntent calls return the search intent rather than the
     * launching one.
     */
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * For ACTION_SEARCH, saves the query to recent suggestions and then passes it to doMySearch,
     * whose base version does nothing.
     */
    public void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            suggestions.saveRecentQuery(query, null);

            doMySearch(query);
        }
    }

}
