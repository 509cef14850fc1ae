/*
 * Runs once per service start and is driven by the ten-minute repeating alarm from
 * DDReootBroadcast through DDCheckServiceReceiver. On a start that matches the schedule, it may
 * first post a single "come back" reminder. On every twelfth start it fetches push items from the
 * server and sets one exact AlarmManager alarm per item, each of which later fires ActReceiver.
 * The counter, the highest seen id and the list of scheduled marks live in instance fields, so
 * they carry over between starts only while the same service instance lives.
 */
package com.taldario.framework.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.NotificationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class ActivityService extends Service {

	/**
	 * Static context used by startListening and by getAlarmManager; it is assigned in onCreate and
	 * onStart before startListening runs.
	 */
	public static Service mthis;
	/**
	 * Guards startAlarmListening so it is called once per service instance.
	 */
	private boolean isListening;
	/**
	 * Counts starts: the fetch runs only when this is 0, and the counter is reset after reaching
	 * 12, so with ten-minute alarms a fetch happens about every two hours.
	 */
	private int counttime;
	/**
	 * Marks of already scheduled items: pushtime plus displaytext for timed items, id plus
	 * displaytext for immediate ones.
	 */
	ArrayList<String> actlist = new ArrayList<String>();
	static AlarmManager am;
	/**
	 * Largest item id from the last sorted result; it is sent as the maxid query parameter on the
	 * next fetch.
	 */
	String maxid = "0";
	ArrayList<HashMap<String, String>> list;
	String tipword="亲，你好久没来了，我们已经更新了很多优惠券，进来看看吧。每日打开还能获得金币哦！";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mthis = ActivityService.this;
		super.onCreate();
		DdUtil.log("----- ActivityService -----: onCreate "+
				(new Date()).toLocaleString());
		startListening();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		mthis = ActivityService.this;
		DdUtil.log("----- ActivityService -----: onStart "+
				(new Date()).toLocaleString());
		startListening();
	}

	/**
	 * Called on both onCreate and onStart, so a fresh service runs it twice back to back, which
	 * advances counttime by 2.
	 */
	private void startListening() {
		
		try {
			if (DdUtil.actset == null || DdUtil.actset.size() == 0) {
				// tipcount caps the reminder at four postings in total.
				int count = DdUtil.readPreferencesInt(mthis, "tipcount", 0);
				if (count < 4) {
					// getDay() == 0 is Sunday and getHours() == 15 is the local 15:00 hour, so the
					// reminder can only appear when a start falls within that hour.
					if (new Date().getDay() == 0) {
						if (new Date().getHours() == 15) {
							//读到上次打开时间
							Long timepass = new Date().getTime()
									- DdUtil.readPreferencesLong(mthis,
											"laststarttime");
							DdUtil.log("距离上次打开时间:" + timepass);
							DdUtil.log("距离上次打开时间count:" + count);
							// day30 is scaled by 1000 to compare it with the millisecond
							// difference from laststarttime.
							if (timepass >= DBService.day30*1000.0F) {
								Intent it = new Intent(mthis, LogoActivity.class);
								it.putExtra("isdelNotification", true);
								NotificationUtil.newNotification(mthis, it, 
										"特价速递", tipword,99998);
								count++;
								DdUtil.writePreferencesInt(mthis, "tipcount", count);
								// Resetting laststarttime means the next reminder needs another
								// full span to pass.
								DdUtil.writePreferencesLong(mthis, "laststarttime",
										new Date().getTime());
							}

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean ispush = DdUtil.readPreferencesBoolean(mthis, "ispush", true);
		if (ispush) {
			DdUtil.log("counttime:" + counttime+" "+
					(new Date()).toLocaleString());
			if (counttime == 0) {
				if (!isListening) {
					DdUtil.log("ActivityService开启监听");
					DDReootBroadcast.startAlarmListening(mthis);
					isListening = true;
				}

				try {
					// In debug builds the server URL resource is taken from preferences, with the
					// test server URL as the default.
					if (AndroidUtil.isDebug())
						DdUtil.urlresid = DdUtil.readPreferencesInt(mthis,
								Preferences.dataSoureUrl,
								R.string.server_url_test);

					String url = DdUtil.getUrl(mthis,
							R.string.get_push_info_new);
					String fullurl = url + "?deviceid="
							+ AndroidUtil.getPrimaryKey(mthis) + "&maxid="
							+ maxid + "&user_id="
							+ DdUtil.getUserId(mthis) + "&g_mapid="
							+ DdUtil.getLocationCityId(mthis);
					DdUtil.getBin(mthis, fullurl, DdUtil.LoadingType.NOLOADING,
							new OnGetBinListener() {

								@Override
								public void onGetFinish(CommonProtoBufResult.rs result,
										byte[] bin) {
									if (result != null) {
										DdUtil.log(result+" "+
												(new Date()).toLocaleString());
										list = DdUtil
												.getResultListFromBin(result);
										if (list != null && list.size() > 0) {
											// Sorts ascending by numeric id so the last element
											// holds the largest id; pairs where either id is
											// missing compare as equal.
											Collections.sort(list,
													new Comparator() {

														public int compare(
																Object arg0,
																Object arg1) {

															HashMap<String, String> hashmap1 = (HashMap<String, String>) arg0;
															HashMap<String, String> hashmap2 = (HashMap<String, String>) arg1;
															if (hashmap1
																	.get("id") != null
																	&& hashmap2
																			.get("id") != null) {
																return Integer
																		.parseInt(hashmap1
																				.get(
																						"id")
																				.toString())
																		- Integer
																				.parseInt(hashmap2
																						.get(
																								"id")
																						.toString());
															} else
																return 0;

														}

													});
											if (list.get(list.size() - 1).get("id") != null)
												maxid = list.get(list.size() - 1)
														.get("id").toString();
											int index = 0;
											for (HashMap<String, String> item : list) {
												// A non-empty pushtime is read as epoch milliseconds
												// and scheduled at that time if it is still in the
												// future. Items without a pushtime go to the
												// immediate branch below.
												if(item.get("pushtime")!=null&&item.get("pushtime").length()>0)
											    {
												Date date = new Date(Long.parseLong(item.get("pushtime").toString()));
												if (new Date().getTime() < date.getTime()) {
													String mark = item
															.get("pushtime")
															+ item.get(
																	"displaytext")
																	.toString();
													// Skips a timed item whose pushtime and text were
													// already scheduled during this instance's lifetime.
													if (!actlist
															.contains(mark)) {
														DdUtil.log("定时执行时间为:"+date.toLocaleString());
														// aid becomes the PendingIntent request code. With
														// flags 0, a second item with the same aid gets back
														// the existing PendingIntent, extras unchanged, and
														// set() replaces that earlier alarm.
														int aid = actlist
																.size();
														if (item.get("id") != null) {
															aid=Integer.parseInt(item
																	.get("id")
																	.toString());
														}
														Intent intent = new Intent(
																mthis,
																ActReceiver.class);

														intent.putExtra("aid",
																aid);
														intent
																.putExtras(TaldaRio
																		.getBundle(
																				"item",
																				item));
														PendingIntent mAlarmSender = PendingIntent
																.getBroadcast(
																		mthis,
																		aid,
																		intent,
																		0);
														DdUtil
																.log("-------------------"
																		+ aid);
														// RTC_WAKEUP takes wall-clock milliseconds, matching
														// pushtime.
														getAlarmManager()
																.set(
																		AlarmManager.RTC_WAKEUP,
																		date
																				.getTime(),
																		mAlarmSender);
														actlist.add(mark);
														// b only feeds the log line.
														int b = actlist.size();
														if (item.get("id") != null) {
															b=Integer.parseInt(item
																	.get("id")
																	.toString());
														}
														DdUtil
																.log("添加活动 活动id:"
																		+ b+" "+
																		date.toLocaleString());
													}else{
														DdUtil.log("已存在该活动 "+
																(new Date()).toLocaleString());
													}
												}else{
													DdUtil.log("现在时间:"+(new Date()).toLocaleString());
													DdUtil.log("(已过期)定时执行时间为:"+date.toLocaleString());
												}
												}else{
													// Immediate items are set for one second from now,
													// and actlist is not consulted first, so each fetch
													// that returns such an item schedules it again.
													String mark=item.get("id")+ 
															item.get("displaytext")
															.toString();
													Date date =new Date();
													DdUtil.log("立刻执行任务:"+date.toLocaleString());
													int aid = actlist.size();
													if (item.get("id") != null) {
														aid=Integer.parseInt(item
																.get("id")
																.toString());
													}
													Intent intent = new Intent(
															mthis,
															ActReceiver.class);

													intent.putExtra("aid",
															aid);
													intent
															.putExtras(TaldaRio
																	.getBundle(
																			"item",
																			item));
													PendingIntent mAlarmSender = PendingIntent
															.getBroadcast(
																	mthis,
																	aid,
																	intent,
																	0);
													
													getAlarmManager()
													.set(
															AlarmManager.RTC_WAKEUP,
															date
																	.getTime()+1000L,
															mAlarmSender);
													actlist.add(mark);
													
												}
												index++;
											}
										}
									} else {
										DdUtil.log("返回json为null "+
												(new Date()).toLocaleString());
									}

								}

								@Override
								public void onGetBinError(String errMsg) {

								}

								@Override
								public void onGet(int percent) {
								}

							});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Advances on every start while push is enabled, whether or not a fetch ran.
			counttime++;
			DdUtil.log("----- counttime -----:" + counttime);
			// Clears NetUtil.sp and httpcount only while the app is not in the foreground.
			if (!DdUtil.isAppOnForeground(mthis)) {
				NetUtil.sp = "";
				NetUtil.httpcount = 0;
			}
			// After the twelfth counted start the counter returns to 0, so the next start fetches
			// again, and a package-named .txt file at the external storage root is deleted.
			if (counttime >= 12) {
				counttime = 0;
				try {
					String LOG_FILE_NAME = Environment
					.getExternalStorageDirectory()
					+ "/" + DdUtil.getPackageName(mthis) + ".txt";
					DdUtil.deleteFile(LOG_FILE_NAME);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Lazily caches the system AlarmManager in a static field, so mthis must be set before the
	 * first call.
	 */
	public static AlarmManager getAlarmManager() {
		if (am == null) {
			am = (AlarmManager) mthis.getSystemService(Service.ALARM_SERVICE);
		}

		return am;

	}
}
