/*
 * Shows one discount's details and lets the user have it sent by SMS to a phone number. onCreate
 * reads the discount id, poi name and city from the intent, falling back to the stored city id
 * when no city is given. It then wires the rating and download buttons and requests the detail
 * JSON with the id and city. The OnGetJson override fills the title, header and description from
 * the first result's discntInfo map, or closes the screen when there is no result. The download
 * dialog sends a GET to the SMS address on a background task and, on success, saves the phone
 * number and can post the title to Weibo through LoginSinaAsyncTask. The dialog widgets phonetext,
 * sina_radio, tencent_radio and dialogs are fields so the listeners and onActivityResult can share
 * them.
 */
package com.taldario.android.privilege.activity.code;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.TaldarioActivity;
import com.taldario.android.privilege.activity.LoginWeiboActivity;
import com.taldario.android.privilege.activity.PingfenActivity;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.ImageDownloader;
import com.taldario.android.util.NetUtil;
import com.taldario.android.util.SettingManager;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

import weibo4android.Weibo;
import weibo4android.WeiboException;

public class CodeDetail extends TaldarioActivity {
	/**
	 * id and cityno come from the intent, while diTitle and content are filled by OnGetJson;
	 * diTitle is later used as the Weibo post text.
	 */
	String id;
	String cityno;
	String diTitle;
	String content;
	TextView phonetext;
	String sinauserId;
	String sinapassword;
	/**
	 * The Tencent token pair starts as null and is reloaded from preferences on every download
	 * click.
	 */
	String tencenttoken = null;
	String tencenttokensecret = null;
	CheckBox sina_radio;
	CheckBox tencent_radio;
	/**
	 * Set to the phone dialog only when its confirm button is pressed, so the share checkboxes can
	 * dismiss it afterwards; it is null until then.
	 */
	DialogInterface dialogs;
	ImageDownloader imageDownloader;
	String poiname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_detail);
		
		imageDownloader = new ImageDownloader();
		imageDownloader.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);
		Intent it = getIntent();
		id = it.getStringExtra("id");
		
		poiname=it.getExtras().getString("poiname");
		cityno = it.getStringExtra("cityno");
		// An absent or empty cityno falls back to the SettingManager city id, so the detail
		// request always carries a city.
		if (cityno == null || cityno.length() == 0)
			cityno = String.valueOf(SettingManager.getCityId(mthis));	
		loadingEnd();
		Button setPoint = (Button) findViewById(R.id.pointBtn);

		setPoint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the rating screen for this discount, passing the discount id under the key
				// cid.
				Intent it = new Intent(mthis, PingfenActivity.class);
				it.putExtra("cid", id);
				mthis.startActivity(it);
			}
		});

		
		Button downBtn = (Button) findViewById(R.id.downloadBtn);
		downBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The last saved phone number takes priority; the device's line number is used
				// only when none is stored, and Android may return null for it.
				SharedPreferences settings = mthis.getSharedPreferences("taldario", Context.MODE_PRIVATE);
				String phoneId = settings.getString("phone", 
						((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number());
				
				// A fresh input layout is inflated on every click, so phonetext and the checkboxes
				// always refer to the newest dialog.
				RelativeLayout inputblock=(RelativeLayout)getLayoutInflater().inflate(R.layout.privilege_download_v1, null);
				phonetext=(TextView)inputblock.findViewById(R.id.phonetext);
				ImageView phonebook = (ImageView) inputblock.findViewById(R.id.phonebook);
				phonetext.setText(phoneId);
				//活动是否需要分享
				
				sina_radio = (CheckBox) inputblock.findViewById(R.id.sina_radio);
				
				sinauserId = settings.getString("sina_accessToken", null);
				sinapassword = settings.getString("sina_accessTokenSecret", null);
				
				tencent_radio = (CheckBox) inputblock.findViewById(R.id.tencent_radio);
				
				// Each share box starts checked only when both its token and its secret are
				// stored.
				if (sinauserId != null&& sinapassword != null)
					sina_radio.setChecked(true);
				else
					sina_radio.setChecked(false);
				tencenttoken = settings.getString("tencent_accessToken", null);
				tencenttokensecret = settings.getString("tencent_accessTokenSecret",null);
				
				if (tencenttoken != null&& tencenttokensecret != null)
					tencent_radio.setChecked(true);
				else
					tencent_radio.setChecked(false);


				sina_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(isChecked){	
                	// Checking Sina without stored credentials opens the Weibo login screen,
                	// unchecks the box and finishes this activity.
                	if(sinauserId == null || sinapassword == null){
                		Intent loginintent=new Intent(mthis,LoginWeiboActivity.class);
                		startActivity(loginintent);
                		sina_radio.setChecked(false);
                		finish();
                	}
                }
                // Any change to the box dismisses the dialog, but only once the dialog has been
                // confirmed, because dialogs is set only then.
                if(dialogs!=null){
                	dialogs.dismiss();
                }
            }
        });
				
				
				tencent_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(isChecked){	
                	// Checking Tencent while either part of the Tencent token pair is missing also
                	// opens the Weibo login screen and finishes this activity.
                	if(tencenttoken == null || tencenttokensecret == null){
                		Intent loginintent=new Intent(mthis,LoginWeiboActivity.class);
                		startActivity(loginintent);
                		sina_radio.setChecked(false);
                		finish();
                	}
                }
                if(dialogs!=null){
                	dialogs.dismiss();
                }
            }
        });

				phonebook.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (SettingManager.listItem == null
								|| SettingManager.listItem.size() == 0) {
							DdUtil.showTip(mthis, "对不起,你没有联系人");
						} else {
							new AlertDialog.Builder(mthis).setTitle("请选择联系人")
									.setItems(SettingManager.names,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										// listItem and names are parallel: the entry at index
										// which is looked up by the name at that same index to get
										// its number.
										String phone = SettingManager.listItem
												.get(which).get(
														SettingManager.names[which]).toString();

										if (phone != null)
											phonetext.setText(phone);
										else
											phonetext.setText("");
									}
								}).create().show();
						}
					}
				});

				// 手机号
				new AlertDialog.Builder(mthis)
				.setTitle("输入手机号").setView(inputblock)
				.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
					// Stored before validation so that later checkbox changes can dismiss this
					// dialog.
					dialogs=dialog;
					String urlstr = mthis.getResources().getString(R.string.smsurl);
					// Only an 11-character input is sent; an empty or wrong-length number shows a
					// toast and makes no request.
					if (phonetext.getText().toString().equals("")) {
						Toast.makeText(mthis, "请输入手机号码", Toast.LENGTH_SHORT)
								.show();
					}else if(phonetext.getText().toString().length()!=11){
						Toast.makeText(mthis, "您的手机号不正确", Toast.LENGTH_SHORT)
							.show();
					}
					else {

						// For example, id 42, phone 13800000000 and current city 1 give
						// smsurl?dis_id=42&mobileno=13800000000&g_mapid=1; the city comes from
						// DdUtil.getCurrentCityId, not from cityno.
						final StringBuilder sb = new StringBuilder();

						sb.append(urlstr);
						sb.append("?dis_id=")
								.append(id);
						sb.append("&mobileno=")
								.append(phonetext
										.getText()
										.toString())
										.append("&g_mapid="+DdUtil.getCurrentCityId(mthis));
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								mthis);
						// The GET runs off the UI thread, and onPostExecute runs on the UI thread,
						// so the preference edits and dialogs that follow happen after the
						// response arrives.
						new AsyncTask<Void, Void, String>() {
							protected String doInBackground(Void... v) {
								return NetUtil.getSourceByGET(sb.toString());
							}
							protected void onPostExecute(String result) {
						try {
							// Success is judged only by whether the response text contains the
							// success word checked here; a null result or any other body shows the
							// failure dialog.
							if (result != null&& result.indexOf("成功") != -1) {
								// The number is saved only after a successful send, so it
								// pre-fills the next dialog.
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putString(
										"phone",
										phonetext
												.getText()
												.toString());
								editor.commit();
								
								//分享到微博
								if(sina_radio.isChecked()){
									
				        			System.setProperty("weibo4j.oauth.consumerKey",Weibo.CONSUMER_KEY);
									System.setProperty("weibo4j.oauth.consumerSecret",Weibo.CONSUMER_SECRET);
				        			
									// The credentials are read again here, so the check uses the
									// values stored now rather than those loaded when the dialog
									// opened.
									sinauserId = settings.getString("sina_accessToken", null);
									sinapassword = settings.getString("sina_accessTokenSecret",null);
									if(sinauserId != null&&sinapassword != null){
										LoginSinaAsyncTask task = new LoginSinaAsyncTask();
									
										// The post is the title in square brackets followed by the
										// share page address built from the discount id.
										task.execute("["+diTitle+"]  http://share.example/" + id+"_.htm");
									}else{
				                		Intent loginintent=new Intent(mthis,LoginWeiboActivity.class);
				                		startActivity(loginintent);
				                		finish();
				                	}
								
								}
								
								builder.setTitle("短信发送")
										.setMessage("免费短信下载优惠券成功")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).create().show();

							} else {
								builder.setTitle("短信发送")
										.setMessage("短信发送失败")
										.setPositiveButton("确定", null)
										.create().show();
							}
						} catch (Exception e) {
							// Any exception while handling the result is printed and reported to
							// the user as a network failure.
							e.printStackTrace();
							builder.setTitle("短信发送")
									.setMessage("网络连接失败，稍候再试")
									.setPositiveButton("确定", null)
									.create().show();
						}
							}
						}.execute();

					}

				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {

				public void onClick(
						DialogInterface dialog,
						int which) {

				}
			}).show();
			}
		});
		
		
		
		super.getJson(getResources().getString(R.string.detail) + "?id=" + id+ "&g_mapid=" + cityno, true);

	}

	@Override
	public void OnGetJson() {
		// Parses super.json into a result wrapper of maps; the main view is shown only when at
		// least one result exists.
		CommonBeanResult<HashMap> rs = DdUtil.fromJson(super.json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});

		if (rs != null && rs.getResultList() != null
				&& rs.getResultList().size() > 0) {
			findViewById(R.id.main).setVisibility(android.view.View.VISIBLE);
			HashMap map = rs.getResultList().get(0);

			// The displayed fields live in the nested discntInfo map of the first result.
			map = (HashMap) map.get("discntInfo");
			TextView msgText;
			msgText = (TextView) findViewById(R.id.belowtitle);

			msgText.setText(" ");
			diTitle = (String) map.get("diTitle");
			
			String s = (String) map.get("diStartdate");
			String s1 = (String) map.get("diExpdate");
			content=(String) map.get("diDesc");
			String s2 = (String) map.get("tel");
	        TextView tv = (TextView) findViewById(R.id.priTitle);
	        
	        
	        TextView head_title = (TextView) findViewById(R.id.head_title);
	        // A title like "[Cafe]Half price" puts "Cafe" in the header and "Half price" in the
	        // title. Without both brackets in that order, the whole title goes to both places.
	        if(diTitle.indexOf("[")>=0&&diTitle.indexOf("]")>diTitle.indexOf("[")){
	        	tv.setText(diTitle.substring(diTitle.indexOf("]")+1));
	        	head_title.setText(diTitle.substring(diTitle.indexOf("[")+1, diTitle.indexOf("]")));
	        }else{
	        	tv.setText(diTitle);
	        	head_title.setText(diTitle);
	        }

			TextView contextText;



			contextText = (TextView) findViewById(R.id.priContent);

			contextText.setText(content);

			
			
		} else {
				// With no usable result, a tip is shown and the activity finishes instead of
				// showing an empty screen.
				DdUtil.showTip(mthis, "对不起,此条数据不存在!");
				mthis.finish();

		}
	}

	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// For request code 1 the returned contact URI is queried, and the number column of its
		// first row fills phonetext; other request codes do nothing beyond the super call.
		Cursor c = null;
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 1:
			try {

				if (intent != null) {
					Uri uri = intent.getData();
					c = this.getContentResolver().query(uri, null, null, null,null);
				}
				if (c != null) {
					c.moveToFirst();
					String phone = c.getString(c.getColumnIndex("number"));
					System.out.println(phone);
					if (phone != null) {
						phonetext.setText(phone);
					}

				}
				c.close();

			} catch (Exception e) {
				// Any failure while reading the contact is printed and ignored, so phonetext keeps
				// its previous text.
				e.printStackTrace();
			}
			break;
		}

	}
	/**
	 * Posts the text given to execute as a Sina Weibo status in the background, using the token
	 * pair stored in preferences after setting the consumer key and secret as system properties; a
	 * WeiboException is caught and the user is not told the outcome.
	 */
	class LoginSinaAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {	
			System.setProperty("weibo4j.oauth.consumerKey",Weibo.CONSUMER_KEY);
			System.setProperty("weibo4j.oauth.consumerSecret",Weibo.CONSUMER_SECRET);

			Weibo weibo =new Weibo();
			final SharedPreferences prefs = mthis.getSharedPreferences("taldario", Context.MODE_PRIVATE);

			String token = prefs.getString("sina_accessToken", null);
			String tokenSecret = prefs.getString("sina_accessTokenSecret", null);

			weibo.setToken(token, tokenSecret);
			try {
				weibo.updateStatus(params[0]);
			} catch (WeiboException e) {

			}

			return null;
		}
	}
	
	@Override
	public void OnGetJsonError() {
		// Closes the screen when the detail request reports an error.
		mthis.finish();
	}
}
