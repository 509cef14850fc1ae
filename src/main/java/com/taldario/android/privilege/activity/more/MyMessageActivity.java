/*
 * Shows the signed-in user's message box as a paged list with two tabs: system messages (chose 0)
 * and gift or award notices (chose 1). Views are built only inside the login callback, which picks
 * the first tab, sets the tab's list URL and wires the tab buttons, delete bar and row taps. Each
 * loaded page arrives in OnGetBin, which appends rows to the inherited list and reports the tab's
 * unread count to the host MessageAct. Delete mode is driven by the del flag, with ischeck and
 * selId keyed by list position. The unread counters in DDService are shared statics that opening a
 * tab subtracts and zeroes.
 */
package com.taldario.android.privilege.activity.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.privilege.activity.MessageAct;
import com.taldario.android.privilege.activity.SpendMoneyAct;
import com.taldario.android.privilege.activity.discnt.DiscntDetail;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 展示消息列表(通用)
 * 
 */
public class MyMessageActivity extends PageListActivity {
	/**
	 * Unread count for the current tab, taken from the server's "unreadcount" and lowered by one
	 * each time an unread row is tapped.
	 */
	private int unreadMsgCount;
	/**
	 * Holds the response's "howtoget" value when the server sends one; otherwise it keeps its
	 * previous value.
	 */
	String messageurl;
	ImageView sysMessageBut;
	ImageView getMessageBut;
	StringBuffer delId;
	String delIdS ="";
	/**
	 * Current tab: 0 means system messages, 1 means gift notices; the adapter and OnGetBin branch
	 * on it.
	 */
	int chose = 0;
	/**
	 * Refreshed in onCreate and onResume; inti() also reads it inside the login callback to decide
	 * whether to start the list itself.
	 */
	boolean islogin = true;
	/**
	 * True while the delete bar is shown, false once it is hidden again.
	 */
	public boolean opened = false;
	/**
	 * Set when the screen opens on the system tab; the next field is set when it opens on the gift
	 * tab.
	 */
	public static MyMessageActivity MyMessageActivityThis1 = null ;
	public static MyMessageActivity MyMessageActivityThis2 = null ;
	/**
	 * Which tab inti() opens first; defaults to the system tab.
	 */
	boolean showsys= true ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// inti() runs before super.onCreate, so the layout and listeners exist when the superclass
		// starts up; a signed-out user gets them only from onResume.
		islogin = DdUtil.isUserLogin(mthis);
		if (islogin) this.inti();
		// Opening this screen hides the unread badge on the host's title bar.
		MessageAct.messageActThis.findViewById(R.id.sys_msg_num).setVisibility(View.INVISIBLE);//隐藏右上角的消息提示
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Goes through DdUtil.userLogin and does all view setup in OnLogin, so nothing below runs
	 * until a login has completed.
	 */
	private void inti(){
		DdUtil.userLogin(mthis, new ILoginCallBack() {
			
			@Override
			public void OnLogin() {
				delId = new StringBuffer();
				ischeck = new HashMap<Integer, Boolean>();
				selId = new HashMap<Integer, Integer>();
				setContentView(R.layout.my_message);
				sysMessageBut = (ImageView) findViewById(R.id.sys_message_but);
				getMessageBut = (ImageView) findViewById(R.id.get_message_but);
				mthis.findViewById(R.id.head_top_rl).setVisibility(View.GONE);

				needshownodata = false;
				String showSysStr = getIntent().getStringExtra("showSys");
				// With no "showSys" extra the system tab opens, unless gift notices are pending.
				// Example: GIFT_NOTICE_MESSAGE_NUM = 2 gives showsys false and the gift tab.
				if(showSysStr==null){//默认为显示系统消息
					if(DDService.GIFT_NOTICE_MESSAGE_NUM>0){
						showsys = false ;
					}
				}else{
					// parseBoolean yields true only for "true" in any letter case; any other
					// string opens the gift tab.
					showsys = Boolean.parseBoolean(showSysStr);
				}
				if (showsys) {
					MyMessageActivityThis1 = MyMessageActivity.this ;
					MessageAct.myMessageActivityThis=MyMessageActivity.this;
					classNameReal = "MyMessageActivity_sys";
					// Removes this tab's unread messages from the overall total before clearing
					// the tab count. Example: MESSAGE_NUM 5 and SYS_MESSAGE_NUM 2 leave 3.
					DDService.MESSAGE_NUM = DDService.MESSAGE_NUM-DDService.SYS_MESSAGE_NUM;
					DDService.SYS_MESSAGE_NUM = 0 ;
					url = DdUtil.getUrl(mthis, R.string.get_message_list) + "?deviceid=" + Preferences.PRIMARYKEY + "&g_mapid=" + DdUtil.getCurrentCityId(mthis) + "&userid=" + DdUtil.getUserId(mthis);
					chose = 0;
					sysMessageBut.setBackgroundResource(R.drawable.sys_but_s);
					getMessageBut.setBackgroundResource(R.drawable.get_but);

				} else {
					// The host's reference now points at this gift-tab instance instead of a
					// system-tab one.
					MyMessageActivityThis2  = MyMessageActivity.this ;
					MessageAct.myMessageActivityThis = MyMessageActivityThis2;
					classNameReal = "MyMessageActivity_store";
					DDService.MESSAGE_NUM = DDService.MESSAGE_NUM-DDService.USER_MESSAGE_NUM;
					DDService.USER_MESSAGE_NUM = 0;
					chose = 1;
					url = DdUtil.getUrl(mthis, R.string.get_gift_message_list) + "?deviceid=" + Preferences.PRIMARYKEY + "&g_mapid=" + DdUtil.getCurrentCityId(mthis) + "&userid=" + DdUtil.getUserId(mthis);
					sysMessageBut.setBackgroundResource(R.drawable.sys_but);
					getMessageBut.setBackgroundResource(R.drawable.get_but_s);
				}

				sysMessageBut.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						changeButChose(0);
					}
				});
				
				getMessageBut.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changeButChose(1);
						
					}
				});
				listView = (ListView) findViewById(R.id.listviewmessage);
				ImageButton del_sure = (ImageButton) findViewById(R.id.del_sure);
				del_sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Joins the selected message ids as ",a,b" and cuts the leading comma.
						// Example: ids 12 and 40 give "12,40", in HashMap iteration order.
						delIdS = "";
						for(Integer i:selId.keySet()){
							delIdS = delIdS+","+selId.get(i);
						}
						// With no box ticked the string stays empty, and a tip is shown instead of
						// the dialog.
						if(delIdS!=null&&!"".equals(delIdS)){
							delIdS = delIdS.substring(1);
							DdUtil.systemDialog(mthis, "确定要删除吗?", new DdUtil.IsystemDialog() {
								@Override
								public void systemDialoga() {
									// Fresh maps are made before the request so no row shows as
									// ticked while it runs; the ids already sit in delIdS.
									ischeck = new HashMap<Integer, Boolean>();
									selId = new HashMap<Integer, Integer>();
									String url = DdUtil.getUrl(mthis, R.string.del_message) + "?mesid="+ delIdS+"&userid="
											+ DdUtil.getUserId(mthis) + "&deviceid="+ Preferences.PRIMARYKEY;
									DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING,
											new OnGetBinListener() {
												@Override
												public void onGetFinish(CommonProtoBufResult.rs rs,byte[] b) {
													DdUtil.showTip(mthis,rs.getInfoMap().get("reason").toString());
													// The server's "reason" is shown whatever the
													// outcome. Only flag "1" clears the selection, hides
													// the delete bar, reloads and returns to browse
													// mode; errors are ignored.
													if ("1".equals(rs.getInfoMap().get("flag"))) {
														delIdS = "";
														selId.clear();
														opened = false;
														findViewById(R.id.del_relative).setVisibility(View.GONE);
														reloadandInti();
														del = true;
														adapter.notifyDataSetChanged();
													}
												}
												@Override
												public void onGetBinError(String error) {
												}
												@Override
												public void onGet(int i) {
												}
												
											});
								}
							});
						}else{
							DdUtil.showTip(mthis, "请选择需要删除的通知");
						}

					}
				});
				adapter = new ListAdapter(mthis, list,
						R.layout.my_message_item, new String[] { "title" },
						new int[] { R.id.texv1 });
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						try {
							
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Rows are shared with the adapter, so writing "readed" here also
							// changes how the row is drawn next time.
							map = (HashMap<String, Object>) list.get(position);
							// The unread dot is cleared in either mode. The count drops only when
							// the row was still "n", so a second tap does not lower it again.
							if (null != v.findViewById(R.id.notread)) {
								v.findViewById(R.id.notread).setVisibility(View.GONE);

								if (null != map.get("readed")&& "n".equals(map.get("readed"))) {
									unreadMsgCount -= 1;
									MessageAct.messageActThis.unreadMsgChanged(chose,unreadMsgCount);
								}
								map.put("readed", "y");

							}
							// A missing "type" stays 0 and takes the default branch, so the tap
							// opens nothing.
							Integer type = 0;
							if (null != map.get("type")) {
								type = Integer.parseInt(map.get("type")
										.toString());
							}
							// "content" and "id" are read before the null checks; if either is
							// missing, the exception reaches the catch below and the tap is
							// dropped.
							String id_3 = map.get("content").toString();
							String id_3_0 = map.get("id").toString();
							// In browse mode a tap routes by type; in delete mode the else branch
							// toggles the row's checkbox instead.
							if (del == true) {
								if (null != type && null != map.get("id")
										&& null != map.get("content")) {
									// Clears the shared intent so an earlier tap's intent cannot
									// be launched again.
									it = null;
									boolean donext = true;
									switch (type) {
									case 1:
										it = new Intent(MyMessageActivity.this,DetailAct.class);
										it.putExtra("id", id_3);
										break;
									case 2:
										it = new Intent(MyMessageActivity.this,DiscntDetail.class);
										it.putExtra("id", id_3);
										break;
									case 3:
										it = new Intent(MyMessageActivity.this,WebViewActivity.class);
										it.putExtra("url", id_3);
										it.putExtra("frommessage", true);
										break;
									case 4:
										// "content" holds a query string for type 4. It is
										// appended after '?' to the category search URL, with the
										// title, or the content when there is no title, as the
										// heading.
										id_3 = DdUtil.getUrl(mthis,R.string.search_by_category)+ "?" + id_3;
										it = new Intent(MyMessageActivity.this,DiscntInfoList.class);
										if (null == map.get("title")) {
											it.putExtra("tit", map.get("content").toString());
										} else {
											it.putExtra("tit", map.get("title").toString());
										}
										it.putExtra("filter", false);
										it.putExtra("Navigation", false);
										it.putExtra("url", id_3);
										break;
									case 5:
										// An unclaimed and unexpired award opens the claim screen;
										// any other pair of flags opens the result screen. Without
										// "hasgot" no intent is made.
										if (null != map.get("hasgot")) {
											if ("n".equals(map.get("hasgot").toString())&& ("n".equals(map.get("hasexpired").toString()))) {
												it = new Intent(MyMessageActivity.this,MyMessageAwardNotActivity.class);
												if (null == map.get("title")) {
													it.putExtra("title", map.get("content").toString());
												} else {
													it.putExtra("title", map.get("title").toString());
												}
												it.putExtra("receivetype", map.get("receivetype").toString());
												it.putExtra("mid", map.get("id").toString());
											} else {
												it = new Intent(MyMessageActivity.this,MyMessageAwardFailAcitivty.class);
												
												if (null == map.get("title")) {
													it.putExtra("title", map.get("content").toString());
												} else {
													it.putExtra("title", map.get("title").toString());
												}
												it.putExtra("time",DdUtil.getStrNotNull(map.get("time")));
												//兑换码是否过期
												it.putExtra("hasexpired",DdUtil.getStrNotNull(map.get("hasexpired")));
												it.putExtra("mid",DdUtil.getStrNotNull(map.get("id")));
											}
										}
										
										break;
									// Type 6 never navigates, and the adapter hides its arrow to
									// match.
									case 6:
										donext = false;
										break;
									default:
										break;
									}
									// Skips launching when type 6 was chosen or no branch built an
									// intent.
									if (donext && it != null)
										mthis.startActivity(it);
								}
							} else {
								// Mirrors the tap on the row's checkbox in ischeck and selId, with
								// the row's parsed "id" as the value.
								if (((CheckBox) v.findViewById(R.id.del_ck)).isChecked()) {
									((CheckBox) v.findViewById(R.id.del_ck)).setChecked(false);
									ischeck.put(position, false);
									selId.remove(position);
								} else {
									((CheckBox) v.findViewById(R.id.del_ck)).setChecked(true);
									ischeck.put(position, true);
									selId.put(position, Integer.parseInt(id_3_0));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				if(!islogin){
					initList();
				}
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		// A signed-out user is sent through the login flow again on every resume.
		islogin = DdUtil.isUserLogin(mthis);
		if(!islogin){
			inti();
		}
		super.onResume();
		// The host's top button and divider show only while the list has rows.
		if(list.size()>0){
			((Button) MessageAct.messageActThis.findViewById(R.id.g_head_top_but)).setVisibility(View.VISIBLE);
			MessageAct.messageActThis.findViewById(R.id.img_leftline).setVisibility(View.VISIBLE);
		}else{
			((Button) MessageAct.messageActThis.findViewById(R.id.g_head_top_but)).setVisibility(View.GONE);
			MessageAct.messageActThis.findViewById(R.id.img_leftline).setVisibility(View.GONE);
			MessageAct.messageActThis.findViewById(R.id.img_leftline2).setVisibility(View.GONE);
		}
	}

	@Override
	public void OnGetBin() {
		// Any arrival of a page clears DDService.tip_msg, even when the page is empty.
		DDService.tip_msg = 0;
		if (rs_2.getResultListCount() > 0) {
			CommonProtoBufResult.Map map_2 = rs_2.getInfoMap();
			try {
				// If "unreadcount" is missing or not a number, the previous count is kept and
				// reported.
				unreadMsgCount = Integer.valueOf(map_2.get("unreadcount"));
			} catch (Exception e) {
			}
			MessageAct.messageActThis.unreadMsgChanged(chose, unreadMsgCount);
			List<CommonProtoBufResult.Map> mlist = rs_2.getResultListList();

			for (final CommonProtoBufResult.Map map_3 : mlist) {
				HashMap<String, String> map = DdUtil.getMapFromBin(map_3);
					// A row without "title" gets its content as title, so the adapter's "title"
					// binding always has text.
					if (map.get("title") == null) {
						map.put("title", map.get("content"));
					}
					list.add(map);
			}
			((Button) MessageAct.messageActThis.findViewById(R.id.g_head_top_but)).setVisibility(View.VISIBLE);
			MessageAct.messageActThis.findViewById(R.id.img_leftline).setVisibility(View.VISIBLE);
			
			
		}else{
			// An empty page on the gift tab hides the host's header controls and shows the gift
			// empty panel. The system tab shows the generic no-data tip. Both report zero unread.
			if(chose == 1){
				((Button) MessageAct.messageActThis.findViewById(R.id.g_head_top_but)).setVisibility(View.GONE);
				MessageAct.messageActThis.findViewById(R.id.img_leftline).setVisibility(View.GONE);
				MessageAct.messageActThis.findViewById(R.id.img_leftline2).setVisibility(View.GONE);
				findViewById(R.id.no_sys_message_rel2).setVisibility(View.VISIBLE); 
			}else{
				findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txt_nodata)).setText("亲,你的消息盒子没有消息呢~~");
			}
			MessageAct.messageActThis.unreadMsgChanged(chose, 0);
		}
		super.OnGetBin();
		// Runs after super.OnGetBin, so the superclass has already handled the page when
		// "howtoget" is read.
		if (rs_2.getInfoMap().get("howtoget") != null) {
			messageurl = rs_2.getInfoMap().get("howtoget").toString();
		}
		// With no records at all, delete mode is left and the tab's own empty panel is shown. On
		// the gift tab its link opens SpendMoneyAct with "showtit" set.
		if (totalRecords == 0) {
			findViewById(R.id.line_buttom).setVisibility(View.GONE);
			findViewById(R.id.del_relative).setVisibility(View.GONE);
			del=true;
			adapter.notifyDataSetChanged();
			opened = false;
			if (chose == 0) {
				findViewById(R.id.no_sys_message_rel1).setVisibility(View.VISIBLE);
			} else if (chose == 1) {
				findViewById(R.id.no_sys_message_rel2).setVisibility(View.VISIBLE);
				findViewById(R.id.no_sys_message_tv4).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mthis,SpendMoneyAct.class);
								intent.putExtra("showtit", true);
								startActivity(intent);
							}
						});
			}
		}
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In browse mode the first back press finishes the screen and repeats are ignored. In
		// delete mode back only closes the delete bar. Either way the key also goes on to
		// super.onKeyDown.
		if (del) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				finish();

			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				findViewById(R.id.del_relative).setVisibility(View.GONE);
				opened = false;
				del=true;
				adapter.notifyDataSetChanged();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * true is browse mode with arrows; false is delete mode, where rows show checkboxes and taps
	 * select them.
	 */
	boolean del = true;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The "删除" item, id 0, is added only while browsing.
		if (del) {
			super.onCreateOptionsMenu(menu);
			menu.add(0, 0, 0, "删除");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item 0 enters delete mode: the adapter redraws rows with checkboxes and the delete bar
		// appears.
		case 0:
			del=false;
			adapter.notifyDataSetChanged();
			opened = true;
			findViewById(R.id.del_relative).setVisibility(View.VISIBLE);
			break;
		}
		return true;
	}

	/**
	 * Position in list mapped to the parsed message id of each ticked row; deletion reads its
	 * values.
	 */
	HashMap<Integer, Integer> selId;

	/**
	 * Extends SimpleAdapter but binds every field by hand in getView from the activity's list,
	 * ischeck and selId.
	 */
	public class ListAdapter extends SimpleAdapter {
		private LayoutInflater mInflater;
		Context context;
		List<? extends Map<String, ?>> data;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView, so checked state
			// and listeners are always rebuilt from ischeck.
			convertView = mInflater.inflate(R.layout.my_message_item, null);// 根据布局文件实例化view
			ViewHolder holder = new ViewHolder();

			holder.textView1 = (TextView) convertView.findViewById(R.id.texv1);
			holder.textView2 = (TextView) convertView.findViewById(R.id.textcontent);
			holder.textView3 = (TextView) convertView.findViewById(R.id.textcontent2);
			holder.not_change = (TextView) convertView.findViewById(R.id.not_change);
			holder.ck = (CheckBox) convertView.findViewById(R.id.del_ck);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			holder.notread = (ImageView) convertView.findViewById(R.id.notread);
			// System rows: checkbox state comes from ischeck, and the checkbox's own clicks update
			// ischeck and selId the same way a row tap does.
			if (chose == 0) {
				final HashMap<String, Object> map = (HashMap<String, Object>) list
						.get(position);
				
				Integer type = 0;
				if (null != map.get("type")) {
					type = Integer.parseInt(map.get("type").toString());
				}
				holder.not_change.setTextColor(Color.GRAY);
				if (null != ischeck.get(position) && ischeck.get(position)) {
					holder.ck.setChecked(true);
				} else {
					holder.ck.setChecked(false);
				}
				holder.ck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (((CheckBox) arg0).isChecked()) {
							ischeck.put(position, true);
							selId.put(position, Integer.parseInt(map.get("id")
									.toString()));
						} else {
							ischeck.put(position, false);
							selId.remove(position);
						}

					}
				});

				if (del == false) {
					holder.ck.setVisibility(View.VISIBLE);
					holder.arrow.setVisibility(View.GONE);
				} else {
					holder.ck.setVisibility(View.GONE);
					holder.arrow.setVisibility(View.VISIBLE);
				}
				// Type 6 rows never navigate, so the arrow is hidden even in browse mode.
				if (type == 6) {
					holder.arrow.setVisibility(View.GONE);
				}
					if (null != map.get("title")) {
						holder.textView1.setText(map.get("title").toString());
					} else {
						holder.textView1.setText(map.get("content").toString());
					}
					// With "createtime" the date fills not_change and the second line is hidden.
					// Otherwise the second line shows, filled with content and time only for
					// notice rows ("isnotice" = "y").
					if(null != map.get("createtime")){
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						holder.not_change.setText((CharSequence) map.get("createtime"));
						holder.textView3.setVisibility(View.GONE);
					}else{
		 					holder.textView3.setVisibility(View.VISIBLE);
		 					if(null!=map.get("isnotice") && "y".equals(map.get("isnotice").toString())){
		 						if(null != map.get("content") ){
		 							holder.not_change.setText(map.get("content").toString());
		 						}
								if(null != map.get("time") ){
									holder.textView3.setText(map.get("time").toString());
								}
		 					}
					}

				// The unread dot follows "readed": "y" hides it, and any other value shows it.
				if (null != map.get("readed")) {
					if ("y".equals(map.get("readed"))) {
						holder.notread.setVisibility(View.GONE);
					} else {
						holder.notread.setVisibility(View.VISIBLE);
					}
				}
				
			} else if (chose == 1) {
				// Gift rows start with the dot hidden; it shows only when "readed" is present and
				// not "y".
				holder.notread.setVisibility(View.GONE);
				final Map map = (Map) list.get(position);

				if (null != ischeck.get(position) && ischeck.get(position)) {
					holder.ck.setChecked(true);
				} else {
					holder.ck.setChecked(false);
				}
				holder.ck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (((CheckBox) arg0).isChecked()) {
							ischeck.put(position, true);
							selId.put(position, Integer.parseInt(map.get("id")
									.toString()));
						} else {
							ischeck.put(position, false);
							selId.remove(position);
						}

					}
				});
 					holder.textView3.setVisibility(View.GONE);

				if (del == false) {
					holder.ck.setVisibility(View.VISIBLE);
					holder.arrow.setVisibility(View.GONE);
				} else {
					holder.ck.setVisibility(View.GONE);
					holder.arrow.setVisibility(View.VISIBLE);
				}
				
					if (null != map.get("title")) {
						holder.textView1.setText(map.get("title").toString());
					} else {
						holder.textView1.setText(map.get("content").toString());
					}
					
					holder.textView3.setVisibility(View.GONE);
					// An unclaimed award with a time shows its content when expired and its time
					// when not. A claimed award hides the middle text and shows "msgdate" in
					// black.
					if (null != map.get("hasgot")) {
						if ("n".equals(map.get("hasgot").toString())) {
							if (null != map.get("time")) {
								if (map.get("hasexpired").equals("y")) {
									holder.textView2.setText(map.get("content").toString());
									holder.not_change.setVisibility(View.INVISIBLE);
								} else {
									holder.textView2.setText(map.get("time").toString());
									holder.not_change.setVisibility(View.VISIBLE);
								}
							}
						} else {
							holder.textView2.setVisibility(View.INVISIBLE);
							holder.not_change.setText(map.get("msgdate").toString());
							holder.not_change.setTextColor(Color.BLACK);
						}
					}
					
					// Rows with receivetype "2" never show not_change.
					if(null!=map.get("receivetype")&&"2".equals(map.get("receivetype"))){
						holder.not_change.setVisibility(View.GONE);
					}
					
					if (null != map.get("readed")) {
						if ("y".equals(map.get("readed"))) {
							holder.notread.setVisibility(View.GONE);
						} else {
							holder.notread.setVisibility(View.VISIBLE);
						}
					}
			}
			// The holder is attached as the row's tag.
			convertView.setTag(holder);// 为view设置标签
			return convertView;
		}

		private class ViewHolder {
			TextView textView1;
			TextView textView2;
			TextView textView3;
			TextView not_change;
			ImageView arrow;
			ImageView notread;
			CheckBox ck;
		}
	}

	/**
	 * Leaves delete mode with the same steps as the back key: flag reset, rows redrawn, bar
	 * hidden.
	 */
	public void dismissDel() {
		opened = false;
		del = true;
		adapter.notifyDataSetChanged();
		findViewById(R.id.del_relative).setVisibility(View.GONE);
	}

	/**
	 * A tab tap never forces a reload, so tapping the current tab only hides the empty panels.
	 */
	public void changeButChose(int i){
		changeButChose(i,false);
	}
	
	public void changeButChose(int i,boolean needReload) {
		findViewById(R.id.no_sys_message_rel1).setVisibility(View.GONE);
		findViewById(R.id.no_sys_message_rel2).setVisibility(View.GONE);
		// This branch runs for a switch to the system tab, or whenever needReload is true,
		// whatever i is.
		if ((i == 0 && chose!=0 )|| needReload) {// 选择了系统消息

			// Clears the system unread count and its badge. Analytics gets the class name with
			// "_sys" added, which the gift branch leaves off.
			DDService.MESSAGE_NUM = DDService.MESSAGE_NUM-DDService.SYS_MESSAGE_NUM;
			DDService.SYS_MESSAGE_NUM = 0 ;
 			((ImageView)findViewById(R.id.sys_message_num)).setVisibility(View.GONE);
			needaddClassNameToIntent=false;
			ClassIndex.getIndex(DdUtil.getClassName(mthis)+"_sys");
			reload();
			url = DdUtil.getUrl(mthis, R.string.get_message_list) + "?deviceid=" + Preferences.PRIMARYKEY + "&g_mapid=" + DdUtil.getCurrentCityId(MyMessageActivity.this) + "&userid=" + DdUtil.getUserId(mthis);
			getBin(url, true);
			sysMessageBut.setBackgroundResource(R.drawable.sys_but_s);
			getMessageBut.setBackgroundResource(R.drawable.get_but);
			findViewById(R.id.del_relative).setVisibility(View.GONE);
			del=true;
			adapter.notifyDataSetChanged();
			opened = false;
		} else if (i==1 && chose!=1) {
			((ImageView)findViewById(R.id.get_message_num)).setVisibility(View.GONE);
			DDService.MESSAGE_NUM = DDService.MESSAGE_NUM-DDService.USER_MESSAGE_NUM;
			DDService.USER_MESSAGE_NUM = 0 ;
			needaddClassNameToIntent=false;
			ClassIndex.getIndex(DdUtil.getClassName(mthis));
			reload();
			url = DdUtil.getUrl(mthis, R.string.get_gift_message_list) + "?deviceid=" + Preferences.PRIMARYKEY + "&g_mapid=" + DdUtil.getCurrentCityId(MyMessageActivity.this) + "&userid=" + DdUtil.getUserId(mthis);
			getBin(url, true);
			sysMessageBut.setBackgroundResource(R.drawable.sys_but);
			getMessageBut.setBackgroundResource(R.drawable.get_but_s);
			findViewById(R.id.del_relative).setVisibility(View.GONE);
			opened = false;
			del=true;
			adapter.notifyDataSetChanged();
		}  
		// chose is set only after the branch checks, which compare i against the previous tab.
		chose = i;
	}

	/**
	 * Enters delete mode like the menu item does; any exception is printed and swallowed.
	 */
	public void showDel() {
		try {
			opened = true;
			del=false;
			adapter.notifyDataSetChanged();
			findViewById(R.id.del_relative).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position in list mapped to whether that row's checkbox is ticked; getView restores checkbox
	 * state from it.
	 */
	HashMap<Integer, Boolean> ischeck;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On result code 55 this screen sets the same code with action "finish" and closes. A
		// screen that started this one for a result receives that code in turn.
		if (resultCode == 55) {

			Intent it = new Intent();
			it.putExtra("action", "finish");
			setResult(resultCode, it);
			ClassIndex.getIndex(DdUtil.getClassName(mthis));
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Intent built by the latest row tap; it stays null when that tap has no target.
	 */
	Intent it;

	
}
