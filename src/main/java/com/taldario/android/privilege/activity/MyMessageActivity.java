/*
 * Shows a paged list of messages in two tabs, system notices (chose 0) and prize-claim notices
 * (chose 1), each fetched from its own service URL carrying device id, city id and user id.
 * onCreate picks the starting tab and wires the tab buttons to changeButChose, which refetches
 * only when the tab actually changes. The del flag switches item taps between opening a detail
 * screen by the row's type and toggling a delete checkbox. The item taps, the adapter's checkbox
 * listeners and the delete button share the ischeck and selId maps, which are keyed by list
 * position. OnGetJson appends parsed rows to list and shows an empty-state panel when totalRecords
 * is 0.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntDetail;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.android.widget.PageingListViewActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

@SuppressWarnings({"unchecked", "rawtypes"})
public class MyMessageActivity extends PageingListViewActivity {
	// Tab buttons; the selected tab gets the "_s" drawable and the other the plain one.
	ImageView sysMessageBut;
	ImageView getMessageBut;
	StringBuffer delId;
	// Checked state per list position; the adapter reads it to restore checkboxes, because it
	// rebuilds every row view.
	HashMap<Integer, Boolean> ischeck;
	// List position to message id for rows marked for deletion; the delete button joins its values
	// into delIdS.
	HashMap<Integer, Integer> selId;
	// Comma-separated message ids sent to the delete request.
	String delIdS = "";
	Intent it;
	int chose = 0;// 0 系统消息 1领奖兑换
	// True means browse mode; false means delete mode, with checkboxes and the del_relative panel
	// shown.
	boolean del = true;
	// "howtoget" value from the last response, opened by the prize tab's empty-state link.
	String messageurl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		delId = new StringBuffer();
		ischeck = new HashMap<Integer, Boolean>();
		selId = new HashMap<Integer, Integer>();
		setContentView(R.layout.my_message);
		sysMessageBut = (ImageView) findViewById(R.id.sys_message_but);
		getMessageBut = (ImageView) findViewById(R.id.get_message_but);
		DDService.setTitle(mthis, "消息", null, null);
		// Opens the system tab when GIFT_NOTICE_MESSAGE_NUM is 0, otherwise the prize tab. The
		// opened tab's unread count is taken off Preferences.MESSAGE_NUM and zeroed, e.g.
		// MESSAGE_NUM 5 with SYS_MESSAGE_NUM 3 leaves 2.
		if (DDService.GIFT_NOTICE_MESSAGE_NUM == 0) {
			Preferences.MESSAGE_NUM -= DDService.SYS_MESSAGE_NUM;
			DDService.SYS_MESSAGE_NUM = 0;
			url = DDService.getServiceUrl(mthis, R.string.my_message_list) + "?deviceid=" + Preferences.PRIMARYKEY + "&g_mapid="
					+ DdUtil.getCurrentCityId(this) + "&userid=" + DDService.getUserId(mthis);
			chose = 0;
			sysMessageBut.setBackgroundResource(R.drawable.sys_but_s);
			getMessageBut.setBackgroundResource(R.drawable.get_but);
		} else {
			Preferences.MESSAGE_NUM -= DDService.GIFT_MESSAGE_NUM;
			DDService.GIFT_MESSAGE_NUM = 0;
			chose = 1;
			url = DDService.getServiceUrl(mthis, R.string.get_gift_message_list) + "?deviceid=" + Preferences.PRIMARYKEY + "&g_mapid="
					+ DdUtil.getCurrentCityId(this) + "&userid=" + DDService.getUserId(mthis);
			sysMessageBut.setBackgroundResource(R.drawable.sys_but);
			getMessageBut.setBackgroundResource(R.drawable.get_but_s);
		}

		sysMessageBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeButChose(0);
			}
		});
		getMessageBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeButChose(1);
			}
		});

		// listView and url are both set before the paging base class runs its onCreate.
		listView = (ListView) findViewById(R.id.listviewmessage);
		super.onCreate(savedInstanceState);
		// Runs after the opened tab's counter was zeroed above, so that tab's badge gets 0.
		setnum(DDService.SYS_MESSAGE_NUM, (ImageView) findViewById(R.id.sys_message_num));
		setnum(DDService.GIFT_MESSAGE_NUM, (ImageView) findViewById(R.id.get_message_num));
		ImageButton del_sure = (ImageButton) findViewById(R.id.del_sure);
		del_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the selected ids with a leading comma and then drops the first character,
				// e.g. ids 12 and 40 give ",12,40" then "12,40". The order follows HashMap
				// iteration, not list order. An empty selection only shows a tip.
				delIdS = "";
				for (Integer key : selId.keySet()) {
					delIdS = delIdS + "," + selId.get(key);
				}
				if (delIdS != null && !"".equals(delIdS)) {
					delIdS = delIdS.substring(1);
				} else {
					DdUtil.showTip(mthis, "请选择需要删除的通知");
					return;
				}
				DdUtil.systemDialog(mthis, "删除通知", new DdUtil.IsystemDialog() {

					@Override
					public void systemDialoga() {
						// Both selection maps are replaced on confirm, before the request is sent,
						// so checkbox state is cleared even if deletion fails. delIdS still holds
						// the ids for the URL.
						ischeck = new HashMap<Integer, Boolean>();
						selId = new HashMap<Integer, Integer>();
						String urld = getResources().getString(R.string.delmessage) + "?mesid=" + delIdS + "&userid="
								+ UserManager.getInstance().getUser(mthis).getUserId() + "&deviceid=" + Preferences.PRIMARYKEY;
						Log.v("urld", urld);
						DdUtil.userCommonAsyncTask(urld, true, (new DdUtil()).new CommonAsyCallBack() {

							@Override
							public void OnGetJson(CommonBeanResult rs, String josn) {
								// Only a "result" value whose string form is "1" counts as
								// success. reloadandInti then refreshes the list.
								if (rs.getInfoMap().get("result") != null && rs.getInfoMap().get("result").toString().equals("1")) {
									DdUtil.showTip(mthis, "删除成功");
									delIdS = "";
									selId.clear();
									reloadandInti();
								} else {
									DdUtil.showTip(mthis, "删除失败");
								}
							}
						}, mthis);
					}
				});
			}
		});
		// The from/to mapping binds only "title", but ListAdapter.getView fills every row itself.
		adapter = new ListAdapter(this, list, R.layout.my_message_item, new String[]{"title"}, new int[]{R.id.texv1});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int poisiton, long arg3) {			
				HashMap<String, Object> map = (HashMap<String, Object>) list.get(poisiton);
				// A missing type becomes 0, which matches no case, so no screen opens.
				Integer type = map.get("type") == null ? 0 : Integer.parseInt(map.get("type").toString());
				String content = map.get("content") == null ? null : map.get("content").toString();
				String id = map.get("id").toString();
				// The browse path needs both id and content. Otherwise, and always in delete mode,
				// the tap falls through to the checkbox toggle below.
				if (del && type != null && map.get("id") != null && map.get("content") != null) {
					it = null;
					switch (type) {
						case 1:
							it = new Intent(MyMessageActivity.this, PriviliegeDetailMain.class);
							it.putExtra("id", content);
							break;
						case 2:
							it = new Intent(MyMessageActivity.this, DiscntDetail.class);
							it.putExtra("id", content);
							break;
						case 3:
							it = new Intent(MyMessageActivity.this, com.taldario.framework.activity.WebViewActivity.class);
							it.putExtra("url", content);
							break;
						case 4:
							// Type 4 opens a discount list whose URL is the typesearch1 resource
							// plus "?" plus the row's content, used as a query string.
							content = getResources().getString(R.string.typesearch1) + "?" + content;
							it = new Intent(MyMessageActivity.this, DiscntInfoList.class);
							it.putExtra("tit", map.get("title").toString());
							it.putExtra("filter", false);
							it.putExtra("url", content);
							break;
						case 5:
							// An unclaimed, unexpired prize opens the claim screen. Any other
							// state opens the claimed/expired screen. Without "hasgot", it stays
							// null and nothing starts.
							if (map.get("hasgot") != null) {
								if ("n".equals(map.get("hasgot").toString()) && "n".equals(map.get("hasexpired").toString())) {
									it = new Intent(MyMessageActivity.this, MyMessageAwardNotActivity.class);
									it.putExtra("title", map.get("title").toString());
									it.putExtra("mid", map.get("id").toString());
								} else {
									it = new Intent(MyMessageActivity.this, MyMessageAwardFailAcitivty.class);
									it.putExtra("title", map.get("title").toString());
									it.putExtra("content", map.get("content").toString());
									it.putExtra("time", map.get("time").toString());
									it.putExtra("hasexpired", map.get("hasexpired").toString());
									it.putExtra("mid", map.get("id").toString());
								}
							}
							break;
					}
					if (it != null)
						mthis.startActivity(it);
				} else {
					// Flips the row's checkbox and keeps ischeck and selId in step, keyed by
					// position and storing the parsed message id.
					if (((CheckBox) arg1.findViewById(R.id.del_ck)).isChecked()) {
						((CheckBox) arg1.findViewById(R.id.del_ck)).setChecked(false);
						ischeck.put(poisiton, false);
						selId.remove(poisiton);
					} else {
						((CheckBox) arg1.findViewById(R.id.del_ck)).setChecked(true);
						ischeck.put(poisiton, true);
						selId.put(poisiton, Integer.parseInt(id));
					}
				}
			}
		});
	}

	// Both empty-state panels are hidden on every call. The tab is refetched only when it differs
	// from chose: the unread count is cleared, reload() runs, url is rebuilt and fetched, and
	// delete mode and selection are reset. chose is assigned at the end either way.
	public void changeButChose(int tab) {
		findViewById(R.id.no_sys_message_rel1).setVisibility(View.GONE);
		findViewById(R.id.no_sys_message_rel2).setVisibility(View.GONE);
		if (tab == 0&&chose!=0) {
			Preferences.MESSAGE_NUM -= DDService.SYS_MESSAGE_NUM;
			DDService.SYS_MESSAGE_NUM = 0;
			((ImageView) findViewById(R.id.sys_message_num)).setVisibility(View.GONE);
			this.reload();

			url = DDService.getServiceUrl(mthis, R.string.my_message_list) + "?deviceid=" + Preferences.PRIMARYKEY + "&g_mapid="
					+ DdUtil.getCurrentCityId(this) + "&userid=" + DDService.getUserId(mthis);
			this.getJson(url, true);
			sysMessageBut.setBackgroundResource(R.drawable.sys_but_s);
			getMessageBut.setBackgroundResource(R.drawable.get_but);
			this.findViewById(R.id.del_relative).setVisibility(View.GONE);
			ischeck.clear();
			selId.clear();
			del = true;
			adapter.notifyDataSetChanged();
		} else if(tab==1&&chose!=1){
			((ImageView) findViewById(R.id.get_message_num)).setVisibility(View.GONE);
			Preferences.MESSAGE_NUM -= DDService.GIFT_MESSAGE_NUM;
			DDService.GIFT_MESSAGE_NUM = 0;
			this.reload();

			url = DDService.getServiceUrl(mthis, R.string.get_gift_message_list) + "?deviceid=" + Preferences.PRIMARYKEY + "&g_mapid="
					+ DdUtil.getCurrentCityId(this) + "&userid=" + DDService.getUserId(mthis);
			this.getJson(url, true);
			sysMessageBut.setBackgroundResource(R.drawable.sys_but);
			getMessageBut.setBackgroundResource(R.drawable.get_but_s);
			this.findViewById(R.id.del_relative).setVisibility(View.GONE);
			ischeck.clear();
			selId.clear();
			del = true;
			adapter.notifyDataSetChanged();
		}
		chose = tab;
	}

	// In browse mode, Back finishes the activity only on its first, non-repeated event. In delete
	// mode, Back just leaves delete mode. Both paths return false, so the key is never reported as
	// handled.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (del) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { // 防止按一次后台运行执行两次onKeyDown
				MyMessageActivity.this.finish();
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.findViewById(R.id.del_relative).setVisibility(View.GONE);
				del = true;
				adapter.notifyDataSetChanged();
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The "删除" item (id 0) is added only in browse mode.
		if (del) {
			super.onCreateOptionsMenu(menu);
			menu.add(0, 0, 0, "删除").setIcon(R.drawable.delete);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Enters delete mode; the redraw makes the adapter show checkboxes instead of arrows.
			case 0:
				del = false;
				adapter.notifyDataSetChanged();
				this.findViewById(R.id.del_relative).setVisibility(View.VISIBLE);
				break;
		}
		return true;
	}

	@Override
	public void OnGetJson() {
		// Parses the fetched json into a CommonBeanResult. Rows are appended to list only when the
		// json is non-empty and parsing succeeded, and then the base class handles the page.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
		});
		if (json != null && !json.equals("") && rs != null) {
			this.findViewById(R.id.line_buttom).setVisibility(View.VISIBLE);
			for (Object object : rs.getResultList()) {
				HashMap map = (HashMap) object;
				list.add(map);
			}
			super.OnGetJson();
			if (rs.getInfoMap().get("howtoget") != null) {
				messageurl = rs.getInfoMap().get("howtoget").toString();
			}
			// With no records, the bottom line and delete panel are hidden, delete mode is left,
			// and the current tab's empty panel is shown. The prize tab's panel links to the
			// messageurl explanation and to the exchange list.
			if (totalRecords == 0) {
				this.findViewById(R.id.line_buttom).setVisibility(View.GONE);
				this.findViewById(R.id.del_relative).setVisibility(View.GONE);
				del = true;
				adapter.notifyDataSetChanged();
				if (chose == 0) {
					this.findViewById(R.id.no_sys_message_rel1).setVisibility(View.VISIBLE);
				} else if (chose == 1) {
					this.findViewById(R.id.no_sys_message_rel2).setVisibility(View.VISIBLE);
					this.findViewById(R.id.no_sys_message_tv3).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DDService.startExchangeExplain(mthis, messageurl);
						}
					});
					this.findViewById(R.id.no_sys_message_tv4).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(mthis, MyExchangeListActivity.class);
							startActivity(it);
						}
					});
				}
			}
		}
	}

	// Inflates a fresh row on every getView call, ignoring convertView, and lays it out according
	// to chose and del. Each checkbox listener captures its row's position and updates the shared
	// ischeck and selId.
	public class ListAdapter extends SimpleAdapter {

		private LayoutInflater mInflater;
		List<? extends Map<String, ?>> data;
		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			this.mInflater = LayoutInflater.from(context);
		}

		private class ViewHolder {
			TextView textView1;
			TextView textView2;
			TextView textView3;
			TextView not_change;
			CheckBox ck;// 删除 复选框
			ImageView arrow;// 箭头
			ImageView notread;// 小红点
		}

		@Override
		public View getView(final int position, final View convertView, ViewGroup parent) {

			View view = mInflater.inflate(R.layout.my_message_item, null);
			ViewHolder holder = new ViewHolder();
			holder.textView1 = (TextView) view.findViewById(R.id.texv1);
			holder.textView2 = (TextView) view.findViewById(R.id.textcontent);
			holder.textView3 = (TextView) view.findViewById(R.id.textcontent2);
			holder.not_change = (TextView) view.findViewById(R.id.not_change);
			holder.ck = (CheckBox) view.findViewById(R.id.del_ck);
			holder.arrow = (ImageView) view.findViewById(R.id.arrow);
			holder.notread = (ImageView) view.findViewById(R.id.notread);

			// System tab: a "createtime" millisecond timestamp is shown as yyyy-MM-dd in
			// not_change. Without it, rows with isnotice "y" show their content and time instead.
			// A "readed" value of "y" hides the unread dot.
			if (chose == 0) {
				final Map itemData = (Map) list.get(position);
				holder.not_change.setTextColor(Color.GRAY);
				if (ischeck.get(position) != null && ischeck.get(position))
					holder.ck.setChecked(true);
				else
					holder.ck.setChecked(false);
				holder.ck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							ischeck.put(position, true);
							selId.put(position, Integer.parseInt(itemData.get("id").toString()));
						} else {
							ischeck.put(position, false);
							selId.remove(position);
						}
					}
				});
				if (!del) {
					holder.ck.setVisibility(View.VISIBLE);
					holder.arrow.setVisibility(View.GONE);
				} else {
					holder.ck.setVisibility(View.GONE);
					holder.arrow.setVisibility(View.VISIBLE);
				}

				if (itemData.get("title") != null)
					holder.textView1.setText(itemData.get("title").toString());// 第一个
				if (itemData.get("createtime") != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date date = new Date(Long.parseLong(itemData.get("createtime").toString()));
					holder.not_change.setText(sdf.format(date));
					holder.textView3.setVisibility(View.GONE);
				} else {
					holder.textView3.setVisibility(View.VISIBLE);
					if (itemData.get("isnotice") != null && "y".equals(itemData.get("isnotice").toString())) {
						if (itemData.get("content") != null)
							holder.not_change.setText(itemData.get("content").toString());
						if (itemData.get("time") != null)
							holder.textView3.setText(itemData.get("time").toString());
					}
				}

				if (itemData.get("readed") != null) {
					if ("y".equals(itemData.get("readed").toString())) {
						holder.notread.setVisibility(View.GONE);
					} else {
						holder.notread.setVisibility(View.VISIBLE);
					}
				}
			} else if (chose == 1) {
				// Prize tab rows never show the unread dot.
				holder.notread.setVisibility(View.GONE);
				final Map itemData = (Map) list.get(position);
				if (ischeck.get(position) != null && ischeck.get(position))
					holder.ck.setChecked(true);
				else
					holder.ck.setChecked(false);
				holder.ck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							ischeck.put(position, true);
							selId.put(position, Integer.parseInt(itemData.get("id").toString()));
						} else {
							ischeck.put(position, false);
							selId.remove(position);
						}
					}
				});
				holder.textView3.setVisibility(View.GONE);
				if (!del) {
					holder.ck.setVisibility(View.VISIBLE);
					holder.arrow.setVisibility(View.GONE);
				} else {
					holder.ck.setVisibility(View.GONE);
					holder.arrow.setVisibility(View.VISIBLE);
				}
				if (itemData.get("title") != null)
					holder.textView1.setText(itemData.get("title").toString());

				holder.textView3.setVisibility(View.GONE);
				// For an unclaimed prize with a time, an expired one ("y") shows content and hides
				// not_change while keeping its space; otherwise the time is shown. A claimed prize
				// hides textView2 and shows content in black in not_change.
				if (itemData.get("hasgot") != null) {
					if ("n".equals(itemData.get("hasgot").toString())) {
						if (itemData.get("time") != null) {
							if (itemData.get("hasexpired").equals("y")) {
								holder.textView2.setText(itemData.get("content").toString());
								holder.not_change.setVisibility(View.INVISIBLE);
							} else {
								holder.textView2.setText(itemData.get("time").toString());
								holder.not_change.setVisibility(View.VISIBLE);
							}
						}
					} else {
						holder.textView2.setVisibility(View.INVISIBLE);
						holder.not_change.setText(itemData.get("content").toString());
						holder.not_change.setTextColor(Color.BLACK);
					}
				}
			}
			view.setTag(holder);
			return view;
		}
	}
}
