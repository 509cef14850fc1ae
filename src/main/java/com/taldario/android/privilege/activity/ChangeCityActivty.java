/*
 * Lists the open cities grouped under index words so the user can pick one, with the device's
 * located city in a header row above the list. onCreate reads the saved current city and the
 * located city, loads the grouped list on a background thread, and then installs the adapter, side
 * bar and floating index label on the UI thread. A tap on a city goes to startAtivity. Unless the
 * ID is 0 or -1 or the city is not open, it either hands the choice back to the caller (picker
 * mode, set by the chooseCity and chooseCityNo extras) or saves it as the current city and opens
 * or returns to MainActivity. While scrolling, the index letter shows in a window overlay that a
 * delayed runnable hides 3 seconds after the last scroll, and the lifecycle methods add and hide
 * that overlay.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.locationa.OnGetCityNoListener;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.CityConstant;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.CitySiderBar;
import com.taldario.framework.entity.City;
import com.taldario.framework.entity.CityWord;

import java.util.ArrayList;
import java.util.List;

public class ChangeCityActivty extends BaseActivity implements OnScrollListener {

    ListView                lv_city;
    TextView                tv_currentCity;
    String                  tv_currentCityStr;

    ProgressDialog   m_progress;
    private SharedPreferences preferences;
    String chooseCityNo;
    Animation butanimation;
    private String cityName = "";
    /**
     * Static, so it is shared by every instance; autoIn starts its countdown thread only while
     * this is true and clears it after one start.
     */
    static boolean fistauto = false;
    private CitySiderBar mBar;
    private WindowManager mWindowManager;
    private TextView mDialogText;
    private TextView head_text;
    private View headerView;
    ArrayList<CityWord> m_CityWord;
    
    /**
     * A single instance is kept so onScroll can cancel the pending hide with removeCallbacks
     * before posting a new one.
     */
    private RemoveWindow mRemoveWindow = new RemoveWindow();
    private Handler oshandler = new Handler();
    /**
     * Gates onScroll: the index label is only updated while this is true.
     */
    private boolean mReady;
    /**
     * Set in onResume and cleared in onPause; the list-load callback adds the overlay only when
     * this is true.
     */
    private boolean isScreenResumed;
    /**
     * False in picker mode, which changes how IndexAdapter marks cities.
     */
    boolean isFromMain = true;
    /**
     * Saved current city ID from preferences, 0 when none has been saved; CityWordAdapter uses it
     * to mark the selected city.
     */
    private int curCityID;
    /**
     * Located city ID; -1 or 0 means no location yet, and the location listener overwrites it.
     */
    private int locCityID;
    TextView privilegeTitle;
    @Override
    protected void onNewIntent(Intent intent) {
        // Only the stored intent is replaced; the extras read in onCreate are not read again, but
        // startAtivity's later getIntent call sees the new intent.
        this.setIntent(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needLoactioninit();//开启定位
        super.onCreate(savedInstanceState);
        DateConfigure.getCityListConfig(mthis);
        preferences = DdUtil.getPreferences(mthis);
        setContentView(R.layout.firstchangecity);
        footer = (TextView)findViewById(R.id.footer);
        privilegeTitle = (TextView)findViewById(R.id.g_head_top_tv);
        LayoutInflater inflater = LayoutInflater.from(this);  
        headerView = inflater.inflate(R.layout.cityhead, null);
        tv_currentCity = (TextView) headerView.findViewById(R.id.nowcity);

        // Integer.parseInt throws NumberFormatException if the stored location ID is not numeric.
        locCityID = Integer.parseInt(DdUtil.getLocationCityId(mthis));
        curCityID = preferences.getInt("currentcityid", 0);
        frommain = getIntent().getStringExtra("frommain");
        fromChooseCityString = getIntent().getStringExtra("chooseCity");
        chooseCityNo = getIntent().getStringExtra("chooseCityNo");
        // Picker mode needs both extras to be non-empty; if either is missing the screen behaves
        // as the normal city switcher.
        if(!TextUtils.isEmpty(fromChooseCityString)&&!TextUtils.isEmpty(chooseCityNo)){
            privilegeTitle.setText("选择城市-"+DdUtil.getCurrentCityName(mthis));
            isFromMain = false;
        }else{
            isFromMain = true;
            if(!"-1".equals(DdUtil.getCurrentCityId(mthis))){
                privilegeTitle.setText("选择城市-"+DdUtil.getCurrentCityName(mthis));
            }else{
                privilegeTitle.setText("选择城市");
            }
            
        }
        
        // -1 means no city has been located yet, so cityNull shows the waiting text and tries the
        // last known location.
        if(locCityID == -1){
            tv_currentCity.setText("定位中");
            
            cityNull();
        }else{
            cityNotNull();
        }
        // The existing handler is reused if one is set; otherwise the shared LocationHandler
        // instance is taken.
        if(handler==null)
            handler = LocationHandler.instance(ChangeCityActivty.this);
        handler.setOnGetCityNoListener(new OnGetCityNoListener(){

            @Override
            public void onGetCityNo(int cityNo) {
               // The field is updated before cityNotNull runs, so the header click handlers it
               // installs send the new ID.
               locCityID = cityNo;
               if(locCityID == 0||locCityID==-1){
                   tv_currentCity.setText("定位中");
               }else{
                   cityNotNull();
               }
            }
        
        });
        
        lv_city = (ListView) findViewById(R.id.citylist_listview);
        lv_city.setDivider(null);
        // The header is added before setAdapter, which older ListView versions require.
        lv_city.addHeaderView(headerView);
        try {
            m_progress = new ProgressDialog(ChangeCityActivty.this);
            m_progress
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            m_progress.setTitle("请稍等");
            m_progress.setMessage("加载城市列表中...");
            if (!m_progress.isShowing()) {

                m_progress.show();
            }
            // Loads the grouped cities off the UI thread after a 100 ms wait; setting the adapter,
            // the footer count and dismissing the dialog are posted back to the UI thread because
            // views may only be touched there.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    m_CityWord = DateConfigure.getAllCity(mthis);
                    // onCreate is still running on the UI thread when this is posted, so the
                    // runnable runs after onCreate returns, by which time mBar, mDialogText and
                    // mWindowManager have been assigned.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IndexAdapter adapter = new IndexAdapter(mthis, m_CityWord);
                        lv_city.setAdapter(adapter);
                        footer.setText("目前已开通"+DateConfigure.citynum+"个城市，更多城市正在开通中");
                        m_progress.dismiss();
                            mBar.setVisibility(View.VISIBLE);
                            mReady = true;
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                                    WindowManager.LayoutParams.WRAP_CONTENT,
                                    WindowManager.LayoutParams.WRAP_CONTENT,
                                    WindowManager.LayoutParams.TYPE_APPLICATION,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                    PixelFormat.TRANSLUCENT);
                            // If the screen is not resumed yet, onResume adds the overlay instead
                            // once it sees the adapter set.
                            if (isScreenResumed)
                                mWindowManager.addView(mDialogText, lp);

                        }
                    });
                    super.run();
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv_city.setOnScrollListener(this);

        // 初始化Dialog
        mDialogText = (TextView) getLayoutInflater().inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mBar = (CitySiderBar) findViewById(R.id.sidebar);
        mBar.setListView(lv_city);
        mBar.setVisibility(View.GONE);
        butanimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);
    }
    /**
     * Runs once a located city is known: it shows its name, marks a city that is not open, and
     * makes both the header row and its text view select the located city.
     */
    private void cityNotNull() {//定位城市已经获取到
        String locCityName = DdUtil.getLocationCityName(mthis);
        if(!DDService.isCityOpen(mthis, DdUtil.getLocationCityId(mthis))){
            // For a city that is not open, names longer than 5 characters are cut to their first 4
            // plus an ellipsis before the not-open suffix; a 7-character name shows 4 characters,
            // "..." and the suffix.
            tv_currentCity.setText(locCityName.length()>5?(locCityName.substring(0, 4)+"...(暂未开通)"):(locCityName+"(暂未开通)"));
        }else{
        tv_currentCity.setText(locCityName);
        }
        autoIn();
        tv_currentCity.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startAtivity(String.valueOf(locCityID), DdUtil.getLocationCityName(mthis));
            }
        });
        headerView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startAtivity(String.valueOf(locCityID), DdUtil.getLocationCityName(mthis));
            }
        });
    }
    @Override
    protected void onPause() {
        try {
        // removeView throws when the overlay was never attached, for example if the list had not
        // finished loading, and the catch absorbs that case.
        if(mDialogText!=null)
            mWindowManager.removeView(mDialogText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isScreenResumed = false;
        super.onPause();
    }
    
    public void autoIn() {
        // "-1" means no city has ever been chosen; startAtivity writes "1" when one is saved.
        String cityflag = preferences.getString("isfirstlogin","-1");
        
        if (cityflag.equals("-1")){
           
            tv_currentCityStr = tv_currentCity.getText().toString();

            
            if(fistauto){
            
            new Thread() {
                public void run() {
                  
                      
                      // Counts the shared field i down from 4 while it is at least 2: three
                      // one-second passes (i = 4, 3, 2), leaving i at 1, so a second thread would
                      // not loop.
                      while (i>=2)
                      {
                
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            

                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run() {
                                }
                            });
                            
                            i--;
                      }
                      
                    super.run();
                }
            }.start();            
     
            fistauto=false;
            }
    }
}
    int i=4;
    String[] cityNames;
    String[] cityNos;

    /**
     * Used while the location ID is still -1: it shows the waiting text, or the last known
     * location's city name if one exists. The click handlers it installs pass locCityID, which
     * stays -1 until the listener updates it, so startAtivity ignores taps until then.
     */
    private void cityNull() {
       tv_currentCity.setText("定位中");
       MyLocation ml = LocationHandler.lastLocation;
       if(ml!=null){//开启定位服务后并且定位到城市
           cityName = ml.getCity();
           if(cityName!=null&&!cityName.equals("-1")){
               // Names of one character or less are not shown and keep the waiting text, but
               // autoIn still runs.
               if(cityName.length()>1)
                   tv_currentCity.setText(cityName);
               autoIn();
           }
       }else{
           tv_currentCity.setText("定位中");
       }
        tv_currentCity.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startAtivity(String.valueOf(locCityID), DdUtil.getLocationCityName(mthis));
            }
        });
        headerView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startAtivity(String.valueOf(locCityID), DdUtil.getLocationCityName(mthis));
            }
        });
    }

    String frommain;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    String name;

    /**
     * Applies a chosen city. It ignores the ID values 0 and -1, refuses cities that are not open,
     * returns the choice to the caller in picker mode, and otherwise persists it and hands control
     * to MainActivity before finishing.
     */
    public void startAtivity(String _id, String _name) {

        
        // 0 and -1 are the location values for "not located yet", which header taps pass before a
        // location arrives.
        if("0".equals(_id)||"-1".equals(_id)){
            DdUtil.log("0.equals(_id) || -1.equals(_id)");
            return;
        }
              if (!DDService.isCityOpen(mthis,_id))
              {
                DdUtil.systemDialog(mthis, "对不起,该城市还未开通!");
                  return ;
              }
              // Picker mode returns cityName and cityNo with RESULT_OK and finishes without
              // changing the saved current city.
              if(!TextUtils.isEmpty(fromChooseCityString)&&fromChooseCityString.equals("true")){
                    Intent it = new Intent();
                    it.putExtra("cityName", _name);
                    it.putExtra("cityNo", _id);
                    setResult(Activity.RESULT_OK,it);
                    mthis.finish();
                    return;
                }
                DateConfigure.changeCity(mthis,_id);             
                Editor editor = preferences.edit();
                // The ID is parsed to an int for the "currentcityid" key, which this class reads
                // back with getInt and readPreferencesInt.
                editor.putInt("currentcityid",Integer.parseInt(_id));            
                editor.putString("isfirstlogin", "1");
                editor.putString("currentcityname", _name);
                name=_name;
                // commit writes synchronously, so MainActivity sees the new city as soon as it
                // starts.
                editor.commit();
                DdUtil.currentCityId = _id;
                // setResult is called several times and only the last call before finish is
                // delivered: result code 10 with the MainActivity intent when frommain is "true",
                // otherwise RESULT_OK with this activity's own intent.
                setResult(1001); 
                DdUtil.isLoadIndex = true;
                mthis.setResult(RESULT_OK, getIntent());
                Intent intent=new Intent(mthis,MainActivity.class);
                intent.putExtra("cityname", name);
                intent.putExtra("needAnim", false);
                // When launched from MainActivity, it returns there through the result with the
                // city name extra; otherwise it starts a new MainActivity.
                if(frommain!=null&&frommain.equals("true")){
                    setResult(10,intent);
                }else{
                    mthis.startActivity(intent);
                }
                mthis.finish();
    }
    
    TextView footer;
    
  //定义快速改变城市的从哪里跳转过来的？
    String fromChooseCityString;
    
    //切换城市的点击事件
    class ChooseCityOnClick implements OnClickListener {
        String _id;
        String _name;

        public ChooseCityOnClick(String id, String name) {
            _id = id;
            _name = name;
        }
        @Override
        public void onClick(View v) {
            // Plays the tap animation on the pressed view and then applies the city with the same
            // rules as every other tap.
            v.startAnimation(butanimation);
            startAtivity(_id, _name);
        }
    }
    /**
     * Builds one row per index word with its cities laid out three to a table row; each city cell
     * is followed by an image marker that is shown for the current city.
     */
    class CityWordAdapter extends BaseAdapter
    {
        Context _context;
        ArrayList<CityWord> _data;
        
        public CityWordAdapter(Context context, ArrayList<CityWord> data) {
            _context = context;
            _data=data;            
        }
        
       
        @Override
        public int getCount() {
            return _data.size();
        }

        @Override
        public Object getItem(int position) {
            return _data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            CityWord cityWord=_data.get(position);
         
            // A recycled view is returned as it is only when its ID equals the list view's ID;
            // otherwise a new row layout is inflated every time.
            if (convertView != null && convertView.getId() == R.id.citylist_listview)
                return convertView;
            
            View retView = LayoutInflater.from(_context).inflate(R.layout.simple_list_row_1, null);
            TextView word=(TextView) retView.findViewById(R.id.hotcityword);
            word.setText(cityWord.word);
            TableRow row =null;
            
            TableLayout cityTable=(TableLayout)retView.findViewById(R.id.citytable);
            for(int i=0; i<cityWord.city.size(); i++)
            {
                TextView v;
                
                // A new table row starts at every third city; 7 cities start rows at indexes 0, 3
                // and 6, giving 3 rows with 1 city in the last.
                if(i%3==0)  //一行3个,超过则新加一行
                {
                    row =(TableRow) LayoutInflater.from(_context).inflate(R.layout.cityrow, null);
                    cityTable.addView(row);
                }
                
                
                // 每个城市名后面跟着一个选中标记,所以列下标为0、2、4
                int mod=i%3;
                
                
                // Maps the column 0, 1, 2 to child index 0, 2, 4, leaving index mod+1 for the
                // marker image next to each name.
                if(mod==1)
                    mod=2;
                else if(mod==2)
                    mod=4;
                
                v=(TextView)row.getChildAt(mod);
                
                // Compares the city ID string with curCityID, so the marker shows only on the city
                // saved as current when the screen was created.
                if(cityWord.city.get(i).id.equals(String.valueOf(curCityID))){
                    ImageView vTmp=(ImageView)row.getChildAt(mod+1);
                    vTmp.setVisibility(View.VISIBLE);
                }
                v.setText(cityWord.city.get(i).name);
                v.setOnClickListener(new ChooseCityOnClick(cityWord.city.get(i).id,
                        cityWord.city.get(i).name));
            }
            
            return retView;
        }
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Before the list is ready or after a city is picked, scrolling leaves the index label
        // untouched.
        if (mReady) {
        String key;
        // After a side-bar tap, the letter chosen there is shown instead of the one derived from
        // the scroll position.
        if(CityConstant.clicked){
            key =  CityConstant.index_letter.get(CityConstant.letter);
        } else{
            // Position 0 is the header view, so list position p maps to index entry p-1; at the
            // top, entry 0 is used directly.
            if(firstVisibleItem>0)
                key =  CityConstant.index_letter.get(firstVisibleItem-1);
            else
                key =  CityConstant.index_letter.get(firstVisibleItem);
        } 

        if (null != key && !key.equals("")) {
            mDialogText.setText(key);
            mDialogText.setVisibility(View.VISIBLE);
        } else {
            mDialogText.setVisibility(View.INVISIBLE);
        }

        // Each scroll restarts the 3-second timer, so the label hides 3 seconds after the last
        // scroll.
        oshandler.removeCallbacks(mRemoveWindow);
        oshandler.postDelayed(mRemoveWindow, 3000);
       
        } 

    }

    /**
     * Adds the index label as a window overlay that cannot be touched or focused, so touches pass
     * through to the list beneath.
     */
    private class AddDialog implements Runnable {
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
    }


  
    @Override
    protected void onDestroy() {
        // m_progress is created at the start of onCreate's try block, before anything there can
        // throw.
        m_progress.cancel();
        m_progress.dismiss();
        // removeWindow only hides the label; the overlay is detached from the window manager in
        // onPause.
        removeWindow();
        mReady = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
            mReady = true;
        isScreenResumed = true;
        // A set adapter means the background load has finished, so the overlay is attached here;
        // before that, the load callback attaches it.
        if (lv_city.getAdapter() != null)
            new AddDialog().run();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the label and clearing mReady stops onScroll updates while the screen is not
        // visible.
        removeWindow();
        mReady = false;
    }

    private class RemoveWindow implements Runnable {
        public void run() {
        removeWindow();
        }
    }

    /**
     * Only hides the label; it stays attached until onPause removes it.
     */
    private void removeWindow() {
        mDialogText.setVisibility(View.INVISIBLE);
    }

    /**
     * Backs the visible list: one item per index word with its heading and a table that holds one
     * row per city, with a divider row between cities.
     */
    public class IndexAdapter extends BaseAdapter {
        private List<CityWord> datas;
        private LayoutInflater inflater;
        private ViewHolderTabLayout holderTabLayout;
    
        public IndexAdapter(Activity context, List<CityWord> datas) {
            this.datas = datas;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        /**
         * The table's tag holds the position it was last built for. A recycled view whose tag
         * equals the requested position is returned unchanged; otherwise the table is cleared and
         * rebuilt.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.change_city_item1, null);
            holderTabLayout = new ViewHolderTabLayout();
            holderTabLayout.mTableLayout = (TableLayout) convertView
                    .findViewById(R.id.city_table);
            holderTabLayout.keyword = (TextView) convertView
                    .findViewById(R.id.city_keyword);
            convertView.setTag(holderTabLayout);
        } else {
            holderTabLayout = (ViewHolderTabLayout) convertView.getTag();
            // 复用的视图已经显示该位置时直接返回
            if (((Integer) holderTabLayout.mTableLayout.getTag())
                            .intValue() == position)
                return convertView;
        }
        CityWord single_word = datas.get(position);
        String keyword = single_word.word;
        holderTabLayout.keyword.setText(keyword);

        ArrayList<City> citys = single_word.city;
        // Clears the cities of whatever position this recycled view showed before.
        holderTabLayout.mTableLayout.removeAllViewsInLayout();

        // Marks the table as not matching any position while it is rebuilt; the real position is
        // stored only after every row has been added.
        holderTabLayout.mTableLayout.setTag(Integer.valueOf(-1));
        for (int i = 0; i < citys.size(); i++) {
            TableRow row = (TableRow) inflater.inflate(R.layout.single_city, null);
            TextView city_name = (TextView) row.findViewById(R.id.city_name);
                                
            TableRow row2 = (TableRow) inflater.inflate(R.layout.single_firend_bg, null);
            // The divider row is hidden after the last city, so a word with 3 cities shows 2
            // dividers.
            if (i==citys.size()-1)row2.setVisibility(View.GONE);
            else
                row2.setVisibility(View.VISIBLE);
            
            if(isFromMain){//是否是从主页面跳过来的
                
                // The saved ID defaults to -1 when none exists, so then no city gets the check
                // drawable; the string ID is parsed before the compare.
                if(DdUtil.readPreferencesInt(mthis, "currentcityid", -1)!=Integer.valueOf(citys.get(i).id)){
                    city_name.setText(citys.get(i).name);
                }else{
                    city_name.setText(citys.get(i).name);
                    city_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.city_ch, 0, 0, 0);
                    city_name.setCompoundDrawablePadding(15);
                }
                
            }else{
                // In picker mode every city gets the check drawable, whatever the saved city is.
                city_name.setText(citys.get(i).name);
                city_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.city_ch, 0, 0, 0);
                city_name.setCompoundDrawablePadding(15);
            }
           
            holderTabLayout.mTableLayout.addView(row);
            holderTabLayout.mTableLayout.addView(row2);
            row.setOnClickListener(new MyClickListener(
                    citys.get(i).id, citys.get(i).name));
        }
        holderTabLayout.mTableLayout.setTag(Integer.valueOf(position));
        return convertView;
    }

    private class ViewHolderTabLayout {
        TableLayout mTableLayout;
        TextView keyword;
        }

    private class MyClickListener implements OnClickListener {

        String _id;
        String _name;

        public MyClickListener(String id, String name) {
            _id = id;
            _name = name;
        }

            @Override
            public void onClick(View v) {
                startAtivity(_id, _name);
                // Clearing mReady stops further index label updates once a city has been tapped.
                mReady = false;
            }

        }
    }
}
