/*
 * Shows a two-pane browser: a left list of categories, and a right list of tag groups for the
 * selected category, both filled from a protobuf result fetched in accessData. onCreate reads a
 * tracking map and a category name to highlight from the launching Intent, records screen width
 * and density, builds the views in initView and then loads data. onResume reloads everything when
 * DDService.refreshType is set. Each LeftCategory owns its own list of RightBody groups, and
 * selecting one points mRightBodyList at that list, rebuilds the header with initHeaderView and
 * notifies both adapters. A first group with colorFlag set is drawn as colored tags in the list
 * header and skipped by the right adapter, while a tapped tag goes through hotClick to open
 * DiscntInfoList.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.search.SearchActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.annotation.view.ViewInject;

public class BrandTabActivity extends BaseActivity{

	/**
	 * Fields annotated with ViewInject are assigned from the layout by the view ids given in the
	 * annotation.
	 */
	@ViewInject( id = R.id.left_category_list)
	ListView mLeftCategoryListView;
	
	@ViewInject( id = R.id.right_body_list)
	ListView mRightBodyListView;
	
	@ViewInject( id = R.id.list_divider_view)
	View mListDividerView;
	
	/**
	 * Made visible by setListViewVisibility when the server flag is not "1" or no categories come
	 * back; hidden on success and also on a load error.
	 */
	@ViewInject( id = R.id.tip_nodata)
	View tip_nodata;
	
	@ViewInject(id=R.id.search_ll)
	View mSearchLL;
	
	/**
	 * Left-pane categories in server order, cleared and refilled by accessData; each item owns the
	 * groups shown when it is selected.
	 */
	private ArrayList<LeftCategory> mListCategoryList = new  ArrayList<LeftCategory>();
	
	/**
	 * After loading, this field is reassigned to the selected category's rightBodyList rather than
	 * copied, so clearing it also empties that category's groups.
	 */
	private ArrayList<RightBody> mRightBodyList = new ArrayList<RightBody>();
	
	private LeftCategoryAdapter leftCategoryAdapter;
	
	private RightBodyAdapter rightBodyAdapter;
	
	private LayoutInflater mInflater;
	
	/**
	 * Header of the right list, added once in initView; initHeaderView keeps its first two
	 * children and removes every later child before adding new tag rows.
	 */
	private LinearLayout listHeaderView;
	
	/**
	 * title_tv shows the colored group's name; meature_tv and meature_tv2 are only read for their
	 * Paint, to measure tag text widths in initHeaderView and addItemsToGroup.
	 */
	private TextView title_tv, meature_tv, meature_tv2;
	
	/**
	 * Selected category, compared through LeftCategory.equals (text and image url); it is null
	 * after a refresh until the next load completes.
	 */
	private LeftCategory curSelectCategory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		setContentView(R.layout.brand_tab_layout);
		super.onCreate(savedInstanceState);
		Intent openIntent = getIntent();
		if(openIntent != null){
			// The extra is cast unchecked to HashMap<String, String>; when it is absent, the field
			// keeps its initial empty map.
			Serializable tjObject = openIntent.getSerializableExtra("tjmap");
			if(tjObject != null){
				tjmap = (HashMap<String, String>)tjObject;
			}
			if(tjmap == null)
				tjmap = new HashMap<String, String>();
			// Category name to select once data arrives; it is applied at the end of onGetFinish,
			// after the default first selection.
			highLightCondition = openIntent.getStringExtra("brand_tag_name");
		}
		// screen_width and density are static and feed the row width limit used by both tag
		// layouts.
		DisplayMetrics dm = new DisplayMetrics(); //获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		density = dm.density;
		initView();
		accessData();		
	}
	
	@Override
	protected void onResume() {
		aq.id(R.id.home_new_tag_image).gone();
		intiMenu(2);
		// A set refreshType drops the selection and all groups, hides the divider and header, and
		// starts a new accessData; the flag is cleared here, so one setting causes exactly one
		// reload.
		if(DDService.refreshType == true){
			curSelectCategory = null;
			mRightBodyList.clear();
			mListCategoryList.clear();
			mListDividerView.setVisibility(View.GONE);
			rightBodyAdapter.notifyDataSetChanged();
			leftCategoryAdapter.notifyDataSetChanged();
			accessData();
			DDService.refreshType = false;
			listHeaderView.setVisibility(View.GONE);
		}
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null){
			// A new Intent for an existing instance only re-highlights a category in the already
			// loaded list; no data is fetched again.
			String condition = intent.getStringExtra("brand_tag_name");
			highLightCategory(condition);
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * Selects the first category whose text equals condition and scrolls the left list to it. An
	 * empty condition, an empty list, no match or an already selected category changes nothing.
	 */
	private void highLightCategory(String condition){
		if(!TextUtils.isEmpty(condition) && mListCategoryList != null && !mListCategoryList.isEmpty()){
			int index = -1;
			for(int i = 0; i < mListCategoryList.size(); i++){
				LeftCategory lc = mListCategoryList.get(i);
				if(condition.equals(lc.text)){
					index = i;
					break;
				}
			}
			if(index >= 0){
				if(!mListCategoryList.get(index).equals(curSelectCategory)){
					mLeftCategoryListView.setSelectionFromTop(index, 0);
					curSelectCategory = mListCategoryList.get(index);
					mRightBodyList = curSelectCategory.rightBodyList;
					initHeaderView();
					leftCategoryAdapter.notifyDataSetChanged();
					rightBodyAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	//获取全部分类
	private void accessData(){
		String loadUrl = getLoadingUrl();
		// onGetFinish parses the result into the two-level model; onGetBinError only hides the
		// lists.
		DdUtil.getBin(mthis, loadUrl, DdUtil.LoadingType.PAGELOADING, DBService.hour_half, new OnGetBinListener() {
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin,byte[] bt) {
				mListCategoryList.clear();
				mRightBodyList.clear();
				// Each OptMap becomes one LeftCategory, and each Map in its value list becomes one
				// RightBody group of that category.
				List<CommonProtoBufResult.OptMap> optResultList = bin.getOptResultListList();
				CommonProtoBufResult.Map infoMap = bin.getInfoMap();
				// A flag other than "1" in the info map shows the no-data tip and leaves both
				// lists empty.
				if(!"1".equals(infoMap.get("flag"))){
					setListViewVisibility(View.GONE, true);
					return;
				}
				
				if(optResultList == null || optResultList.size() <= 0){
					setListViewVisibility(View.GONE, true);
					return;
				}else{
					setListViewVisibility(View.VISIBLE, false);
				}
				for(CommonProtoBufResult.OptMap optMap : optResultList) {
					String optKey = optMap.getKey();
					// Key "Food|icon.png|1" gives text Food, imageUrl icon.png and optType "1". A
					// key with one or two parts keeps only the text, with an empty imageUrl, and
					// optType stays "0".
					String[] keys = optKey.split("\\|");
					LeftCategory lc = new LeftCategory();
					String optType = "0";
					if(keys!=null && (keys.length>=3)){
						//有三个字段(1、显示文字；2、显示的图片；3、如果是“1”则显示“热门商圈” 板块，如果是“0”则 不显示）
						lc.text = keys[0];
						lc.imageUrl = keys[1];
						optType = keys[2];
					}else if(keys!=null && (keys.length>=1)){
						//只有一个字段（显示文字）
						lc.text = keys[0];
						lc.imageUrl = "";
					}
					mListCategoryList.add(lc);
					
					//子表层
					List<CommonProtoBufResult.Map> rightMapList = optMap.getValueList();
					ArrayList<RightBody> rightBodyList = new ArrayList<BrandTabActivity.RightBody>();
					CommonProtoBufResult.Map map;
					//---------------------------------
					for(int i=0; i<rightMapList.size(); i++){
						map = rightMapList.get(i);
						// Only the first KeyValue of each map is read; its key holds "name|flag"
						// and its value holds the children.
						CommonProtoBufResult.KeyValue kv = map.getItems(0);
						String value = kv.getValue();
						String key = kv.getKey();
						RightBody rb = new RightBody();
						String[] kys = key.split("\\|");
						// Flag "1" makes a COLORFUL_FLAG group named by the text before the first
						// '|'; any other flag gives a plain LIST group named by the first part.
						if(kys[1].equals("1")){
							rb.colorFlag = true;
							rb.switchType = SWITCHTYPE.COLORFUL_FLAG;
							rb.text = key.substring(0, key.indexOf('|'));
						}
						else{
							rb.text = kys[0];
							rb.switchType = SWITCHTYPE.LIST;
						}
						// The value is a '|'-separated list of "text#type#keyName" entries, so
						// "Cafe#2#kw=cafe|Mall#1#center=M" yields two children; each child
						// inherits the group's switchType.
						String[] values = value.split("\\|");
						for(String va : values){
							String[] vas = va.split("\\#");
							RightBody cb = new RightBody();
							cb.text = vas[0];
							cb.type = vas[1];
							cb.switchType = rb.switchType;
							cb.keyName = vas[2];
							// A type "1" entry carries an '&' query in keyName from which center=,
							// centertype= and order= are taken; "center=X&centertype=3&order=1"
							// gives keyName "X", centertype "3", order "1". Other parts are
							// ignored.
							if("1".equals(cb.type)){
								if(!TextUtils.isEmpty(cb.keyName)){
									String[] vass = cb.keyName.split("\\&");
									for(String str : vass){
										if(str.contains("center=")){
											cb.keyName = str.substring(str.indexOf("center=")+"center=".length());
										}
										if(str.contains("centertype=")){
											cb.centertype = str.substring(str.indexOf("centertype=") + "centertype=".length());
										}
										if(str.contains("order=")){
											cb.order = str.substring(str.indexOf("order=") + "order=".length());
										}
									}
									// These parent names build getTjStr; for a type "1" entry they
									// are set only when keyName is non-empty.
									cb.leftParentName = lc.text;
									cb.parentName = rb.text;
								}
							}else{
								cb.leftParentName = lc.text;
								cb.parentName = rb.text;
							}
							rb.addChild(cb);
						}
						rightBodyList.add(rb);
					}
					//---------------------------------
					lc.rightBodyList = rightBodyList;
					
					// optType "1" appends one AREA_LIST group per district of the current city
					// from DateConfigure, skipping the 热门商场 entry; every area child gets type "1",
					// so hotClick treats it as a center search.
					if("1".equals(optType)){
						ArrayList<String> district = null;
						try {
							district = DateConfigure.getDistrict(DdUtil.getCurrentCityId(mthis),mthis);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(district != null && district.size()>0){
							RightBody rb2;
							ArrayList<HashMap<String,String>> keyword;
							for(int i=0;i<district.size();i++){
								if("热门商场".equals(district.get(i))){
									continue;									
								}
								rb2 = new RightBody();
								rb2.text =  district.get(i);
								keyword = DateConfigure.getArea(DdUtil.getCurrentCityId(mthis),district.get(i),mthis);
								for(int j=0;j<keyword.size();j++){
									HashMap<String, String> item = keyword.get(j);
									RightBody cb = new RightBody();
									cb.text = item.get("showName");
									cb.switchType = SWITCHTYPE.AREA_LIST;
									// centertype defaults to "2" when the area has no centerType,
									// and keyName falls back to the trimmed showName.
									if(keyword.get(j).get("centerType") != null){
										cb.centertype = keyword.get(j).get("centerType").toString();
									}else{
										cb.centertype = "2";
									}
									if(keyword.get(j).get("keyName") != null){
										cb.keyName = keyword.get(j).get("keyName").trim();
									}else{
										cb.keyName = keyword.get(j).get("showName").trim();
									}
									cb.parentName = district.get(i).trim();
									cb.leftParentName = lc.text;
									cb.type = "1";
									rb2.addChild(cb);
								}
								rightBodyList.add(rb2);
							}
						}
					}
				}
				// Selects the first category by default, builds its header before the right
				// adapter is notified so the header and item count agree, then applies any
				// highlight from the Intent.
				curSelectCategory = mListCategoryList.get(0);
				leftCategoryAdapter.notifyDataSetChanged();
				mRightBodyList = curSelectCategory.rightBodyList;
				initHeaderView();
				rightBodyAdapter.notifyDataSetChanged();
				highLightCategory(highLightCondition);
			}

			@Override
			public void onGetBinError(
					String msg) {
				// On error the lists are hidden but the no-data tip stays hidden as well.
				setListViewVisibility(View.GONE, false);
			}

			@Override
			public void onGet(int percent) {	
			}
		});
	}
	
	/**
	 * Applies one visibility to both lists and the divider; showNoData controls the tip
	 * separately.
	 */
	private void setListViewVisibility(int visibility, boolean showNoData){
		mLeftCategoryListView.setVisibility(visibility);
		mRightBodyListView.setVisibility(visibility);
		mListDividerView.setVisibility(visibility);
		if(!showNoData)
			tip_nodata.setVisibility(View.GONE);
		else
			tip_nodata.setVisibility(View.VISIBLE);
	}
	
	private String getLoadingUrl(){
		// The request URL carries the current city id as g_mapid and is passed to DDService.addTj
		// together with tjmap before loading.
		String result = DdUtil.getUrl(mthis, R.string.get_recommend_category_list) + "?g_mapid=" + DdUtil.getCurrentCityId(mthis);
		DDService.addTj(result,tjmap);
		return result;
	}
	
	//读取数据
	private void readDataFromCategory(){
		mListCategoryList.clear();
		mRightBodyList.clear();
		ArrayList<HashMap<String,String>> couponDateTitle = DateConfigure.getCouponIndex(mthis, DdUtil.getCurrentCityId(mthis));
		for(int i=0;i<couponDateTitle.size();i++){
			HashMap<String, String> item = couponDateTitle.get(i);
			LeftCategory lc = new LeftCategory();
			lc.text = item.get("name");
			lc.imageUrl = item.get("img");
			mListCategoryList.add(lc);
		}
		curSelectCategory = mListCategoryList.get(0);
		
		//热门商圈(商场)
		ArrayList<String> district = null;
		try {
			district = DateConfigure.getDistrict(DdUtil.getCurrentCityId(mthis),mthis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(district != null && district.size()>0){
			RightBody rb;
			for(int i=0;i<district.size();i++){
				if("热门商场".equals(district.get(i))){
					continue;									
				}
				rb = new RightBody();
				rb.text =  district.get(i);
				ArrayList<HashMap<String,String>> keyword = DateConfigure.getArea(DdUtil.getCurrentCityId(mthis),district.get(i),mthis);
				RightBody cb;
				for(int j=0;j<keyword.size();j++){
					HashMap<String, String> item = keyword.get(j);
					cb = new RightBody();
					cb.text = item.get("showName");
					rb.addChild(cb);
				}
				mRightBodyList.add(rb);
			}
		}
	}
	
	
	/**
	 * Tracking values from the launching Intent; hotClick adds a fromrdbrand entry to this shared
	 * map before each navigation.
	 */
	private HashMap<String, String> tjmap = new HashMap<String, String>();
	private String highLightCondition;

	//初始化视图
	private void initView(){
		changebut(2);
		mInflater = LayoutInflater.from(mthis);
		listHeaderView = (LinearLayout)mInflater.inflate(R.layout.brand_right_list_head_item_layout, null);
		title_tv = (TextView) listHeaderView.findViewById(R.id.title_tv);
		meature_tv = (TextView) listHeaderView.findViewById(R.id.meature_tv);
		meature_tv2 = (TextView) listHeaderView.findViewById(R.id.meature_tv2);
		leftCategoryAdapter = new LeftCategoryAdapter();
		rightBodyAdapter = new RightBodyAdapter();
		// The header is added before any adapter is set, since ListView on older Android versions
		// rejects addHeaderView after setAdapter.
		mRightBodyListView.addHeaderView(listHeaderView);
		mLeftCategoryListView.setAdapter(leftCategoryAdapter);
		mRightBodyListView.setAdapter(rightBodyAdapter);
		mSearchLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh map with fromcategorysearch=1 is merged with tjmap through addtjmap, so
				// searching leaves the activity's own tjmap unchanged.
				HashMap<String, String> tjmap = new HashMap<String, String>();
				tjmap.put("fromcategorysearch", "1");
				Intent it = new Intent(mthis,SearchActivity.class);
				it.putExtra("stype", "SEARCH_INDEX");
				it.putExtras(TaldaRio.getBundle("tjmap", addtjmap(tjmap)));
				startActivity(it);		
			}
		});
	}
	/**
	 * Copies every tjmap entry into tjmap1, replacing values for keys that already exist, and
	 * returns tjmap1.
	 */
	private HashMap<String, String> addtjmap(HashMap<String, String> tjmap1){
		for(String key : tjmap.keySet()){
			tjmap1.put(key, tjmap.get(key));
		}
		return tjmap1;		
	}
	
	/**
	 * Lays the first group's children out as wrapping tag rows when that group is colored;
	 * otherwise the header is hidden. Rows fill greedily: a tag that would push the row past
	 * listWidth starts a new row.
	 */
	private void initHeaderView(){
		if(listHeaderView.getChildCount() > 2){
			listHeaderView.removeViews(2, listHeaderView.getChildCount() - 2);
		}
		if(mRightBodyList != null && mRightBodyList.size() > 0){
			RightBody rightBody = mRightBodyList.get(0);
			if(!rightBody.colorFlag){
				title_tv.setVisibility(View.GONE);
				listHeaderView.setVisibility(View.GONE);
			}else{
				ArrayList<RightBody> childBodyList = rightBody.childList;
				if(childBodyList != null && childBodyList.size() > 0){
					listHeaderView.setVisibility(View.VISIBLE);
					title_tv.setVisibility(View.VISIBLE);
					title_tv.setText(rightBody.text);
					title_tv.setTextColor(Color.parseColor("#ff0000"));
					int count = childBodyList.size();
					
					// Each row is 62dp high with 8px side margins; each tag inside it is 55dp
					// high.
					LinearLayout.LayoutParams parent_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (62 * density));
					parent_lp.leftMargin = 8;
					parent_lp.rightMargin = 8;
					
					Paint mPaint = meature_tv.getPaint();
					LinearLayout second_ll = new LinearLayout(this);
					// Example: a 1080px-wide screen at density 3 gives 1080*4/5 - 16 - 24 = 824px
					// per row.
					int listWidth = screen_width * 4 / 5 - 16 - (int) (8 * density);
					int totalWidth = 0;
					int totalLine = 0;
					int sixDpi = (int)(6 * density);
					
					for(int i = 0; i < count; i++){
						LinearLayout.LayoutParams child_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (55 * density));
						child_lp.leftMargin = 0;
						child_lp.rightMargin = sixDpi;
						child_lp.gravity = Gravity.CENTER_HORIZONTAL;
						RightBody rb = childBodyList.get(i);
						
						/**计算Item宽度*/
						int textWidth = (int) mPaint.measureText(rb.text);
						// A tag's width is its measured text plus sixDpi plus 50. Text of 100px at
						// density 3 gives 100 + 18 + 50 = 168px, so four such tags fit in 824px,
						// since a fifth would reach 840.
						textWidth = textWidth + sixDpi + 50;
						
						TextView tv = new TextView(this);
						tv.setText(rb.text);
						tv.setGravity(Gravity.CENTER);
						tv.setTextColor(Color.parseColor("#777777"));
						tv.setSingleLine();
						tv.setTextSize(16f);
						tv.setPadding(25, 5, 25, 5);
						tv.setTag(rb);
						tv.setOnClickListener(hotClick);
						
						//单行未满
						if(totalWidth + textWidth <= listWidth){
							// Tags on the first three rows (totalLine 0 to 2) get a random pastel
							// color; later rows get a flat #F8F8F8.
							if(totalLine < 3){
								tv.setBackgroundColor(getTagRandomColor());
							}else{
								tv.setBackgroundColor(Color.parseColor("#F8F8F8"));
							}
							// The right margin is kept only if the next tag would still fit on
							// this row, so the last tag of each row has no trailing gap.
							if(i < count - 1){
								int nextTw = (int) mPaint.measureText(childBodyList.get(i + 1).text);
								nextTw = nextTw + sixDpi + 50;
								if(totalWidth + textWidth + nextTw <= listWidth){
									child_lp.rightMargin = sixDpi;
								}else{
									child_lp.rightMargin = 0;
								}
							}else{
								child_lp.rightMargin = 0;
							}
							second_ll.addView(tv,child_lp);
							totalWidth += textWidth;
						}
						//单行已满，进入下一行
						else{
							// Flushes the full row into the header and starts a new row with this
							// tag; totalWidth is reset first, so the next-tag check measures from
							// the start of the new row.
							listHeaderView.addView(second_ll, parent_lp);
							totalLine++;
							totalWidth = 0;
							second_ll = new LinearLayout(this);
							
							if(totalLine < 3){
								tv.setBackgroundColor(getTagRandomColor());
							}else{
								tv.setBackgroundColor(Color.parseColor("#F8F8F8"));
							}
							if(i < count - 1){
								int nextTw = (int) mPaint.measureText(childBodyList.get(i + 1).text);
								nextTw = nextTw + sixDpi + 50;
								if(totalWidth + textWidth + nextTw <= listWidth){
									child_lp.rightMargin = sixDpi;
								}else{
									child_lp.rightMargin = 0;
								}
							}else{
								child_lp.rightMargin = 0;
							}
							second_ll.addView(tv,child_lp);
							totalWidth += textWidth;
						}
					}
					// Adds the last, partly filled row that holds the remaining tags.
					if(second_ll != null){
						listHeaderView.addView(second_ll, parent_lp);
						totalLine++;
					}
				}else{
					title_tv.setVisibility(View.GONE);
					listHeaderView.setVisibility(View.GONE);
				}
			}
		}else{
			title_tv.setVisibility(View.GONE);
			listHeaderView.setVisibility(View.GONE);
		}
	}
	
	//每行三个标签的头部布局
	private void initHeaderView2(){
		if(listHeaderView.getChildCount() > 1){
			listHeaderView.removeViews(1, listHeaderView.getChildCount() - 1);
		}
		if(mRightBodyList != null && mRightBodyList.size() > 0){
			RightBody rightBody = mRightBodyList.get(0);
			if(!rightBody.colorFlag){
				title_tv.setVisibility(View.GONE);
				listHeaderView.setVisibility(View.GONE);
			}else{
				ArrayList<RightBody> childBodyList = rightBody.childList;
				if(childBodyList != null && childBodyList.size() > 0){
					listHeaderView.setVisibility(View.VISIBLE);
					title_tv.setVisibility(View.VISIBLE);
					title_tv.setText(rightBody.text);
					title_tv.setTextColor(Color.parseColor("#ff0000"));
					int count = childBodyList.size();
					int div = count/3;
					int mod = count%3;
					for(int i=0;i<div;i++){
						int index = i * 3;
						View itemView = mInflater.inflate(R.layout.brand_head_child_item_layout, null);
						TextView tv1 = (TextView)itemView.findViewById(R.id.tv1);
						RightBody rb = childBodyList.get(index);
						tv1.setText(rb.text);
						// Only the first three full rows get random colors.
						if(i < 3){
							tv1.setBackgroundColor(getTagRandomColor());
						}
						tv1.setTag(rb);
						tv1.setOnClickListener(hotClick);
						TextView tv2 = (TextView)itemView.findViewById(R.id.tv2);
						RightBody rb1 = childBodyList.get(index+1);
						tv2.setText(rb1.text);
						if(i < 3){
							tv2.setBackgroundColor(getTagRandomColor());
						}
						tv2.setVisibility(View.VISIBLE);
						tv2.setTag(rb1);
						tv2.setOnClickListener(hotClick);
						TextView tv3 = (TextView)itemView.findViewById(R.id.tv3);
						RightBody rb2 = childBodyList.get(index+2);
						tv3.setText(rb2.text);
						if(i < 3){
							tv3.setBackgroundColor(getTagRandomColor());
						}
						tv3.setVisibility(View.VISIBLE);
						tv3.setTag(rb2);
						tv3.setOnClickListener(hotClick);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(55 * density));
						listHeaderView.addView(itemView, lp);
					}
					if(mod == 1){
						int index = div*3;
						View itemView = mInflater.inflate(R.layout.brand_head_child_item_layout, null);
						TextView tv1 = (TextView)itemView.findViewById(R.id.tv1);
						RightBody rb = childBodyList.get(index);
						tv1.setText(rb.text);
						// div - 1 < 3 holds for div up to 3, so the partial row is colored only
						// when at most three full rows precede it.
						if(div - 1 < 3){
							tv1.setBackgroundColor(getTagRandomColor());
						}
						tv1.setTag(rb);
						tv1.setOnClickListener(hotClick);
						itemView.findViewById(R.id.tv2).setVisibility(View.GONE);
						itemView.findViewById(R.id.tv3).setVisibility(View.INVISIBLE);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(55 * density));
						listHeaderView.addView(itemView, lp);
					}else if(mod == 2){
						int index = div*3;
						View itemView = mInflater.inflate(R.layout.brand_head_child_item_layout, null);
						TextView tv1 = (TextView)itemView.findViewById(R.id.tv1);
						RightBody rb = childBodyList.get(index);
						tv1.setText(rb.text);
						if(div - 1 < 3){
							tv1.setBackgroundColor(getTagRandomColor());
						}
						tv1.setTag(rb);
						tv1.setOnClickListener(hotClick);
						TextView tv2 = (TextView)itemView.findViewById(R.id.tv2);
						RightBody rb1 = childBodyList.get(index+1);
						tv2.setText(rb1.text);
						if(div - 1 < 3){
							tv2.setBackgroundColor(getTagRandomColor());
						}
						tv2.setVisibility(View.VISIBLE);
						itemView.findViewById(R.id.tv3).setVisibility(View.GONE);
						tv2.setTag(rb1);
						tv2.setOnClickListener(hotClick);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(55 * density));
						listHeaderView.addView(itemView, lp);
					}
				}else{
					title_tv.setVisibility(View.GONE);
					listHeaderView.setVisibility(View.GONE);
				}
			}
		}else{
			title_tv.setVisibility(View.GONE);
			listHeaderView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 头部选项卡监听
	 */
	View.OnClickListener hotClick = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if(tag != null && tag instanceof RightBody){
				RightBody rb = (RightBody)tag;
				String switchType = rb.type;
				if("1".equals(switchType)){
					Intent it;
					it = new Intent(mthis,DiscntInfoList.class);
					it.putExtra("btype",3);
					it.putExtra("filter",true);
					it.putExtra("fromtype","newkind");
					it.putExtra("parent_name", rb.parentName);
					it.putExtra("area_name", rb.keyName);
					it.putExtra("centertype", rb.centertype); 
					it.putExtra("tagName", rb.keyName);
					it.putExtra("order", rb.order);
					// The center search URL is built from the city id, keyName and centertype with
					// a page size of 10; the screen is started for a result with request code 100.
					it.putExtra("url", DdUtil.getUrl(mthis,R.string.search_by_category)+"?g_mapid="+DdUtil.getCurrentCityId(mthis)+"&center="+rb.keyName+"&centertype="+rb.centertype+"&pagesize="+10);
					// Stores the tag's "leftParentName_parentName" string, such as "Food_Hot", in
					// the shared tjmap, where it remains after this navigation.
					tjmap.put("fromrdbrand", rb.getTjStr());
					it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
					startActivityForResult(it, 100);
					return;
				}
				if("2".equals(switchType) || "0".equals(switchType)){// 关键字查询
					Intent intent = new Intent(mthis,DiscntInfoList.class);
					intent.putExtra("needSearchBtn", true);
					intent.putExtra("filter",true);
					intent.putExtra("fromtype","newkind");
					intent.putExtra("Navigation", true);
					// For keyword tags, keyName is already a query string; it is appended after
					// '?' together with need_match_category=1.
					String pagedata = rb.keyName;
					String title = rb.text;
					intent.putExtra("tagName", title);
					intent.putExtra("url", DdUtil.getUrl(mthis,R.string.search_by_keyname)+"?"+pagedata+"&need_match_category=1");
					intent.putExtra("tit", "优惠列表");
					intent.putExtra("isneedtit", true);

					tjmap.put("fromrdbrand", rb.getTjStr());
					intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
					mthis.startActivity(intent);
				}
			}
		}
		
	};
	
	/**
	 * Equality uses text and image url. getImageUrl prefixes "", so a null imageUrl compares as
	 * the string "null".
	 */
	private class LeftCategory{
		int id;
		String text;
		String imageUrl;
		ArrayList<RightBody> rightBodyList;
		public String getImageUrl() {
			return "" + imageUrl;
		}
		@Override
		public boolean equals(Object o) {
			if(o == null)
				return false;
			LeftCategory other = (LeftCategory)o;
			if(other.text.equals(text) && other.getImageUrl().equals(getImageUrl()))
				return true;
			return false;
		}
	}
	
	/**
	 * Serves both as a group (text plus childList) and as a clickable child (type, keyName,
	 * centertype, order and parent names).
	 */
	private class RightBody{
		int id;
		String text;
		ArrayList<RightBody> childList;
		boolean colorFlag = false;
		String type;
		String parentName;
		String keyName;
		String centertype;
		SWITCHTYPE switchType;
		String order;
		String leftParentName;
		/**
		 * childList is created on the first add, so a group that never receives a child keeps a
		 * null list.
		 */
		public void addChild(RightBody rb){
			if(childList == null){
				childList = new ArrayList<BrandTabActivity.RightBody>();
			}
			childList.add(rb);
		}
		
		/**
		 * Joins the two parent names with '_'; a name that was never set appears as "null".
		 */
		public String getTjStr() {
			return leftParentName + "_" + parentName;
		}
		/**
		 * DIV gives 3*i + j, column j of full row i. MOD gives column j of the partial row after
		 * the full rows; with 8 children, j=1 gives 2*3 + 1 = 7.
		 */
		public int getIndex(int i, int j, ARGUMENTTYPE arType) {
			int result = 0;
			switch(arType){
			case DIV:
				result = 3 * i + j;
				break;
			case MOD:
				result = (childList.size() / 3) * 3 + j;
				break;
			default:
				break;
			}
			return result;
		}
	}
	
	/**
	 * Item and id are just the position; getView marks the selected category and installs the
	 * selection click.
	 */
	private class LeftCategoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListCategoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.brand_tab_left_list_item_layout, null);
				vHolder = new ViewHolder();
				vHolder.image = (ImageView)convertView.findViewById(R.id.image);
				vHolder.text = (TextView)convertView.findViewById(R.id.text);
				vHolder.redTag = (Button)convertView.findViewById(R.id.selected_tag);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder)convertView.getTag();
			}
			final LeftCategory leftCategory = mListCategoryList.get(position);
			if(leftCategory.equals(curSelectCategory)){
				vHolder.redTag.setVisibility(View.VISIBLE);
			}else{
				vHolder.redTag.setVisibility(View.GONE);
			}
			aq.id(vHolder.image).displayImage(leftCategory.imageUrl,R.drawable.none);
			vHolder.text.setText(leftCategory.text);
			// The listener is set again on each bind, so a recycled row always acts on the
			// category now at this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Selecting a different category points mRightBodyList at its groups, rebuilds
					// the header before notifying the right adapter, and scrolls the right list
					// back to the top.
					if(!leftCategory.equals(curSelectCategory)){
						curSelectCategory = leftCategory;
						notifyDataSetChanged();
						mRightBodyList = curSelectCategory.rightBodyList;
						initHeaderView();
						rightBodyAdapter.notifyDataSetChanged();
						mRightBodyListView.setSelectionFromTop(0, 0);
					}
				}
			});
			return convertView;
		}
	
	}
	
	/**
	 * Shared by both adapters: the left rows use image, text and redTag, and the right rows use
	 * text and itemLL.
	 */
	private static class ViewHolder{
		ImageView image;
		TextView text;
		Button redTag;
		LinearLayout itemLL;
	}

	/**
	 * Static, so the rule of never repeating the previous color holds across calls and across
	 * activity instances.
	 */
	static int lastRandomIndex = -1; 
	public static final int SHOW_COLORFUL_TAG_NO = 3;
	
	/**
	 * Builds one row per group, skipping a colored first group because the header already shows
	 * it.
	 */
	private class RightBodyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return getRightBodyListCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.brand_right_list_item_layout, null);
				vHolder = new ViewHolder();
				vHolder.text = (TextView)convertView.findViewById(R.id.title_tv);
				vHolder.itemLL = (LinearLayout)convertView.findViewById(R.id.child_parent_ll);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder)convertView.getTag();
			}
			// With groups [colored, A, B], the count is 2 and position 0 maps to index 1, which is
			// A.
			RightBody rb = mRightBodyList.get(getRightBodyListIndex(position));
			vHolder.text.setText(rb.text);
			// Recycled rows keep their old tag rows; addItemsToGroup reuses and hides those rows
			// instead of clearing the group.
			addItemsToGroup(rb, vHolder.itemLL);
			return convertView;
		}
	
	}
	
	enum ARGUMENTTYPE{
		DIV, MOD;
	};
	
	/**
	 * Set on groups and children while parsing; hotClick branches on the type string, not on this
	 * value.
	 */
	enum SWITCHTYPE{
		AREA_LIST, LIST, COUPON_DETAIL, COLORFUL_FLAG;
	}
	String[] tagColors = new String[]{"#F2F2FF","#FFF0F0","#E9FFF1","#FBEDFF","#E6F9F6","#FFF5E6","#FFF6EE","#EBF6FF","#FCFFE8"};
	/**随机获取一种颜色**/
	private int getTagRandomColor(){
		int ranInt = 0;
		Random ran = new Random(System.currentTimeMillis());
		do{
			ranInt = ran.nextInt(tagColors.length);
		}while(ranInt == lastRandomIndex);
		lastRandomIndex = ranInt;
		return Color.parseColor(tagColors[ranInt]);
	}

	/**
	 * Number of right-list rows: one fewer than the group count when the first group is colored,
	 * and 0 when there are no groups.
	 */
	private int getRightBodyListCount(){
		int result;
		if(mRightBodyList != null && mRightBodyList.size() > 0){
			RightBody firstBody = mRightBodyList.get(0);
			if(firstBody.colorFlag){ //第一项已处理
				result = mRightBodyList.size() - 1;
			}else{
				result = mRightBodyList.size();
			}
		}else{
			result = 0;
		}
		return result;
	}
	
	/**
	 * Maps an adapter position to a group index, adding 1 past a colored first group; it returns 0
	 * when there are no groups.
	 */
	private int getRightBodyListIndex(int position){
		int result;
		if(mRightBodyList != null && mRightBodyList.size() > 0){
			RightBody firstBody = mRightBodyList.get(0);
			if(firstBody.colorFlag){
				result = position + 1;
			}else{
				result = position;
			}
		}else{
			result = 0;
		}
		return result;
	}
	
	private static float density;
	private static int screen_width;
	/**
	 * Lays rBody's children into rows of brand_child_item_layout2 (slots tv1 to tv10), reusing
	 * existing row views before inflating new ones. Each tag is its text width plus 2*sixDpi,
	 * which here is 10dp; a row takes tags while they fit listWidth and fewer than four are
	 * placed.
	 */
	private void addItemsToGroup(RightBody rBody, LinearLayout group){
		Paint mPaint = meature_tv2.getPaint();
		
		int childCount = group.getChildCount();
		int listWidth = screen_width * 4 / 5 - 16 - (int) (8 * density);
		int totalWidth = 0;
		int totalLine = 0;
		int curRowIndex = 0;
		int sixDpi =  (int) (10 * density);
		
		ArrayList<RightBody> childList = rBody.childList;
		int count = childList.size();
		for(int i = 0; i < count; i++){
			LinearLayout.LayoutParams child_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * density));
			RightBody rb = childList.get(i);
			
			/**计算Item宽度*/
			int textWidth = (int) mPaint.measureText(rb.text);
			textWidth = textWidth + sixDpi * 2;
			
			
			View childLL;
			//单行未满
			if(totalWidth + textWidth <= listWidth && curRowIndex < 4){
				// Reuses row totalLine from an earlier bind: slots from curRowIndex onward are
				// hidden and the next slot is filled. This repeats for each tag, so the slots not
				// yet used always end up hidden.
				if(totalLine < childCount){
					childLL = group.getChildAt(totalLine);
					//complete list
					for(int j = curRowIndex; j < 10; j++){
						View secChild = childLL.findViewById(getIdByIndex(j));
						secChild.setVisibility(View.GONE);
					}
					childLL.setVisibility(View.VISIBLE);
					TextView childTv = (TextView)childLL.findViewById(getIdByIndex(curRowIndex++));
					childTv.setVisibility(View.VISIBLE);
					childTv.setTextColor(Color.parseColor("#777777"));
					childTv.setTag(rb);
					childTv.setText(rb.text);
					childTv.setOnClickListener(hotClick);
				}
				else{
					childLL = mInflater.inflate(R.layout.brand_child_item_layout2, null);
					group.addView(childLL,child_lp);
					childCount++;
					TextView childTv = (TextView)childLL.findViewById(getIdByIndex(curRowIndex++));
					childTv.setVisibility(View.VISIBLE);
					childTv.setTextColor(Color.parseColor("#777777"));
					childTv.setTag(rb);
					childTv.setText(rb.text);
					childTv.setOnClickListener(hotClick);
				}
				totalWidth += textWidth;
			}
			//单行已满，进入下一行
			else{
				// The row is full: leftover slots of the finished row are hidden, then the next
				// row is reused with all slots hidden or is freshly inflated. Its first slot takes
				// this tag.
				totalLine++;
				totalWidth = 0;
				if(totalLine < childCount){
					childLL = group.getChildAt(totalLine-1);
					//complete list
					for(int j = curRowIndex; j < 10; j++){
						View secChild = childLL.findViewById(getIdByIndex(j));
						secChild.setVisibility(View.GONE);
					}
					curRowIndex = 0;
					childLL = group.getChildAt(totalLine);
					hideAllChildView((LinearLayout)childLL);
					childLL.setVisibility(View.VISIBLE);
					TextView childTv = (TextView)childLL.findViewById(getIdByIndex(curRowIndex++));
					childTv.setVisibility(View.VISIBLE);
					childTv.setTag(rb);
					childTv.setTextColor(Color.parseColor("#777777"));
					childTv.setText(rb.text);
					childTv.setOnClickListener(hotClick);
				}else{
					//complete list
					childLL = group.getChildAt(totalLine-1);
					for(int j = curRowIndex; j < 10; j++){
						View secChild = childLL.findViewById(getIdByIndex(j));
						secChild.setVisibility(View.GONE);
					}
					curRowIndex = 0;
					childLL = mInflater.inflate(R.layout.brand_child_item_layout2, null);
					group.addView(childLL,child_lp);
					childCount++;
					TextView childTv = (TextView)childLL.findViewById(getIdByIndex(curRowIndex++));
					childTv.setVisibility(View.VISIBLE);
					childTv.setTag(rb);
					childTv.setTextColor(Color.parseColor("#777777"));
					childTv.setText(rb.text);
					childTv.setOnClickListener(hotClick);
				}
				totalWidth += textWidth;
			}
		}
		
		//隐藏多余行
		for(int i = ++totalLine; i < childCount; i++){
			View childLL = group.getChildAt(i);
			childLL.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides slot views by index for as many slots as the row has direct children; getIdByIndex
	 * maps any index past 9 to tv1.
	 */
	private void hideAllChildView(LinearLayout parentView){
		int childCount = parentView.getChildCount();
		for(int i = 0; i < childCount; i++){
			View secChild = parentView.findViewById(getIdByIndex(i));
			secChild.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps 0 to 9 onto tv1 to tv10; any other index returns tv1.
	 */
	private int getIdByIndex(int rowIndex){
		int result;
		switch(rowIndex + 1){
		case 1:
			result = R.id.tv1;
			break;
		case 2:
			result = R.id.tv2;
			break;
		case 3:
			result = R.id.tv3;
			break;
		case 4:
			result = R.id.tv4;
			break;
		case 5:
			result = R.id.tv5;
			break;
		case 6:
			result = R.id.tv6;
			break;
		case 7:
			result = R.id.tv7;
			break;
		case 8:
			result = R.id.tv8;
			break;
		case 9:
			result = R.id.tv9;
			break;
		case 10:
			result = R.id.tv10;
			break;
		default:
			result = R.id.tv1;
			break;
		}
		return result;
	}
	
	/**
	 * Fills rows of brand_child_item_layout three children each, reusing existing rows and
	 * inflating new ones. Example: 7 children in a group with 4 rows gives div 2 and mod 1, so
	 * rows 0 and 1 are full, row 2 shows only tv1, and row 3 is hidden.
	 */
	private void addItemsToGroup2(RightBody rb, LinearLayout group){
		int childCount = group.getChildCount();
		int mod = rb.childList.size()%3;
		int div = rb.childList.size()/3;
		int i;
		View childLL;
		for(i=0;i<div;i++){
			if(i < childCount){
				childLL = group.getChildAt(i);
				childLL.setVisibility(View.VISIBLE);
				TextView tv1 = (TextView)childLL.findViewById(R.id.tv1);
				int index = rb.getIndex(i, 0, ARGUMENTTYPE.DIV);
				tv1.setText(rb.childList.get(index).text);
				tv1.setTag(rb.childList.get(index));
				tv1.setOnClickListener(hotClick);
				TextView tv2 = (TextView)childLL.findViewById(R.id.tv2);
				index = rb.getIndex(i, 1, ARGUMENTTYPE.DIV);
				tv2.setText(rb.childList.get(index).text);
				tv2.setVisibility(View.VISIBLE);
				tv2.setTag(rb.childList.get(index));
				tv2.setOnClickListener(hotClick);
				TextView tv3 = (TextView)childLL.findViewById(R.id.tv3);
				index = rb.getIndex(i, 2, ARGUMENTTYPE.DIV);
				tv3.setText(rb.childList.get(index).text);
				tv3.setVisibility(View.VISIBLE);
				tv3.setTag(rb.childList.get(index));
				tv3.setOnClickListener(hotClick);
			}else{
				childLL = mInflater.inflate(R.layout.brand_child_item_layout, null);
				TextView tv1 = (TextView)childLL.findViewById(R.id.tv1);
				int index = rb.getIndex(i, 0, ARGUMENTTYPE.DIV);
				tv1.setText(rb.childList.get(index).text);
				tv1.setTag(rb.childList.get(index));
				tv1.setOnClickListener(hotClick);
				TextView tv2 = (TextView)childLL.findViewById(R.id.tv2);
				index = rb.getIndex(i, 1, ARGUMENTTYPE.DIV);
				tv2.setText(rb.childList.get(index).text);
				tv2.setVisibility(View.VISIBLE);
				tv2.setTag(rb.childList.get(index));
				tv2.setOnClickListener(hotClick);
				TextView tv3 = (TextView)childLL.findViewById(R.id.tv3);
				index = rb.getIndex(i, 2, ARGUMENTTYPE.DIV);
				tv3.setText(rb.childList.get(index).text);
				tv3.setVisibility(View.VISIBLE);
				tv3.setTag(rb.childList.get(index));
				tv3.setOnClickListener(hotClick);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(60 * density));
				group.addView(childLL, lp);
			}
		}
		
		//余数
		if(mod > 0){
			// The partial row reuses row div when it exists. Its unused slots are set INVISIBLE,
			// which keeps their space in the row, unlike GONE.
			if(childCount > div){
				childLL = group.getChildAt(div);
				childLL.setVisibility(View.VISIBLE);
				for(i=0; i<mod; i++){
					switch(i){
					case 0:
					{
						TextView tv1 = (TextView)childLL.findViewById(R.id.tv1);
						int index = rb.getIndex(i, i, ARGUMENTTYPE.MOD);
						tv1.setText(rb.childList.get(index).text);
						tv1.setVisibility(View.VISIBLE);
						tv1.setTag(rb.childList.get(index));
						tv1.setOnClickListener(hotClick);
						childLL.findViewById(R.id.tv2).setVisibility(View.INVISIBLE);
						childLL.findViewById(R.id.tv3).setVisibility(View.INVISIBLE);
						break;
					}
					case 1:
					{
						TextView tv2 = (TextView)childLL.findViewById(R.id.tv2);
						int index = rb.getIndex(i, i, ARGUMENTTYPE.MOD);
						tv2.setText(rb.childList.get(index).text);
						tv2.setVisibility(View.VISIBLE);
						tv2.setTag(rb.childList.get(index));
						tv2.setOnClickListener(hotClick);
						childLL.findViewById(R.id.tv3).setVisibility(View.INVISIBLE);
						break;
					}
					default:
						break;
					}
				}
			}else{
				childLL = mInflater.inflate(R.layout.brand_child_item_layout, null);
				for(i=0; i<mod; i++){
					switch(i){
					case 0:
					{
						TextView tv1 = (TextView)childLL.findViewById(R.id.tv1);
						int index = rb.getIndex(i, i, ARGUMENTTYPE.MOD);
						tv1.setText(rb.childList.get(index).text);
						tv1.setVisibility(View.VISIBLE);
						tv1.setTag(rb.childList.get(index));
						tv1.setOnClickListener(hotClick);
						childLL.findViewById(R.id.tv2).setVisibility(View.INVISIBLE);
						childLL.findViewById(R.id.tv3).setVisibility(View.INVISIBLE);
						break;
					}
					case 1:
					{
						TextView tv2 = (TextView)childLL.findViewById(R.id.tv2);
						int index = rb.getIndex(i, i, ARGUMENTTYPE.MOD);
						tv2.setText(rb.childList.get(index).text);
						tv2.setVisibility(View.VISIBLE);
						tv2.setTag(rb.childList.get(index));
						tv2.setOnClickListener(hotClick);
						childLL.findViewById(R.id.tv3).setVisibility(View.INVISIBLE);
						break;
					}
					default:
						break;
					}
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(60 * density));
				group.addView(childLL, lp);
			}
		}
		
		int total;
		
		// Counts the rows left over after the full rows and the partial row, and hides them; when
		// there are fewer rows than needed, total is not positive and nothing is hidden.
		if(mod > 0)
			total = childCount - div - 1;
		else
			total = childCount - div;
		for(i = 0; i < total; i++){
			group.getChildAt((mod > 0 ? div + 1 : div) + i).setVisibility(View.GONE);
		}
		
	}
	
	private class HeadMode{
		String text;
		String id;
		String content;
	}
	
}
