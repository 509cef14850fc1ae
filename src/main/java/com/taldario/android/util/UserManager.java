/*
 * Runs account operations against the server: login, registration and third-party binding build
 * query URLs and fetch protobuf answers through DdUtil.getBin. On success they write user fields
 * to shared preferences and cache the raw answer bytes in DBService; getUser and getUserMap read
 * these back, and userQuit clears them. Results arrive through callbacks. loginUser and
 * rigisterUser wrap those callbacks for background callers by posting the work to the UI thread
 * and blocking on a latch for up to 30 seconds. One lazily created instance, shared through
 * getInstance, holds the preferences handle and the last registration error.
 */
package com.taldario.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.PocketPutInAct;
import com.taldario.android.privilege.activity.more.UserPasswordActivity;
import com.taldario.android.privilege.entity.UserInfo;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.IAccountBindingCallBack;
import com.taldario.framework.listener.IUserLoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.google.protobuf.InvalidProtocolBufferException;

import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UserManager {

	private static UserManager instance;
	private String jsondataVersion;
	/**
	 * Reassigned by each method that reads or writes preferences.
	 */
	SharedPreferences preferences;
	CommonProtoBufResult.rs userInfoMap;
	/**
	 * Set by rigisterUser only; null after a call means no answer arrived.
	 */
	private String[] rigistError;

	private UserManager() {
	}

	public static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/**
	 * 用户登录
	 * 
	 * @param mthis
	 * @param userName
	 * @param password
	 * @param icb
	 */
	public void userLogin(final Activity mthis, final String userName,
			final String password, final IUserLoginCallBack icb) {

		try {
			// A blank name or password shows a dialog and returns without calling icb, so a
			// waiting loginUser ends only by timeout.
			if (userName == null || userName.toString().trim().length() == 0) {
				DdUtil.systemDialog(mthis, "用户名不能为空!");
				return;
			}
			if (password == null || password.toString().trim().length() == 0) {
				DdUtil.systemDialog(mthis, "密码不能为空");
				return;
			}
			// The name is appended as given, the password is URL-encoded as UTF-8, and the current
			// city id is added, plus a pending rewardid when DDService holds one.
			StringBuffer url = new StringBuffer(DdUtil.getUrl(mthis, R.string.login));
			url.append("?loginame=");
			url.append(userName);
			url.append("&password=");
			url.append(URLEncoder.encode(password, "UTF-8"));
			url.append("&g_mapid="+DdUtil.getCurrentCityId(mthis));
			if(DDService.rewardid !=null){
				url.append("&rewardid=");
				url.append(DDService.rewardid);
			}
			final String urlstr = url.toString();
			DdUtil.getBin(mthis, urlstr, DdUtil.LoadingType.SYSTEMLOADING,
					new OnGetBinListener() {
						public void onGetFinish(
								CommonProtoBufResult.rs userInfoMap, byte[] bt) {
							// A missing answer is reported as an unknown user with uid -1.
							if (userInfoMap == null) {
								icb.OnLogin(-1, "用户不存在");
							} else {
								 CommonProtoBufResult.Map userInfo = userInfoMap
										.getInfoMap();
								String flag = userInfo.get("flag");
								boolean isold = false;
				
								// An old_user_pwd_state of "false" marks an old account that must
								// change its password.
								if(userInfo.get("old_user_pwd_state")!=null&&"false".equals(userInfo.get("old_user_pwd_state"))){
									isold = true;
								}
								 // On flag "1", pending reward fields are cleared and the user is
								 // written under the keys getUser reads; platform_type "0" and
								 // thirdpartyuserid "-1" mark a local account.
								 if (flag != null && "1".equals(flag)) {

									//清除转发的标记
									DDService.rewardtype = null;
									DDService.rewardmsg = null;
									DDService.rewardnum = null;
									DDService.rewardid = null;
									preferences = DdUtil
											.getPreferences(mthis);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("dduserid",
											userInfo.get("userid"));
									editor.putString("userphone",
											userInfo.get("phone"));
									editor.putString("last_userid",
											userInfo.get("userid"));
									editor.putString("username",
											userInfo.get("username"));
									editor.putString("gold",
											userInfo.get("gold"));
									editor.putString("password", password);
									editor.putString("bbshead",
											userInfo.get("bbshead"));
									// 判断nickname是否存在，不存在则用用户名
									if (userInfo.get("nickname") != null
											&& userInfo.get("nickname")
													.toString().length() >= 1) {
										// Falls back to the username when the nickname is missing
										// or empty.
										editor.putString("nickname",
												userInfo.get("nickname"));
									} else {
										editor.putString("nickname",
												userInfo.get("username"));
									}
									editor.putString("dynamicid",
											userInfo.get("dynamicid"));
									editor.putString("platform_type", "0");
									editor.putString("thirdpartyuserid", "-1");
									editor.putString("userhead",
											userInfo.get("userhead"));
									editor.putString("useremail",
											userInfo.get("email"));
									editor.putString("is_old_user",
											userInfo.get("is_old_user"));
									editor.putString("aliuserid",
											userInfo.get("platformid"));
									editor.putString("alipay_is_buy",
											userInfo.get("is_buy"));
									editor.commit();

									// The raw answer is cached so getUserMap can parse it later; a
									// caching failure is only printed and does not fail the login.
									try {
										DBService.getinstance(mthis)
												.saveBinCache("userinfo",
														urlstr, bt,
														DBService.forever * 1000);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// An old user gets uid -1 and a change-password message
									// instead of the id.
									if(!isold){
										icb.OnLogin(Integer.parseInt(userInfo
											.get("userid")), "登录成功!");
									} else {
										icb.OnLogin(-1, "请修改密码");
									}
								} else {
									// On failure the server's reason, or a default text, is
									// reported with uid -1.
									if (userInfo.get("reason") != null) {
										icb.OnLogin(-1, userInfo.get("reason"));
									} else {
										icb.OnLogin(-1, "用户不存在");
									}
								}
								 // This runs whenever the old-password state was "false", whether
								 // or not flag was "1": it clears the stored user and opens
								 // UserPasswordActivity with the id and name, then finishes the
								 // current activity.
								 if(isold){//旧用户
										userQuit(mthis);
										Intent it = new Intent(mthis,UserPasswordActivity.class);
										it.putExtra("isneedtip", true);
										it.putExtra("userid", userInfo.get("userid"));
										it.putExtra("username", userInfo.get("username"));
										mthis.startActivity(it);
										mthis.finish();
								 }
							}
						}

						public void onGetBinError(String msg) {
							icb.OnLogin(-5, msg); // no answer: loginUser reports "5"
						}

						public void onGet(int percent) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户注册
	 * 
	 * @param isMobile
	 *            手机注册需要验证码，邮箱不用验证
	 * @param userName
	 * @param password
	 * @param nickname
	 * @param icb
	 */
	public void userReg(final Activity mthis, boolean isMobile,
			boolean bind, final String userName,
			final String thirdusername, final String password,
			final String yan, String nickname, String user_id,
			final IUserLoginCallBack icb) {
		// 判断用户名
		if (userName == null || userName.trim().length() == 0) {
			DdUtil.systemDialog(mthis, "用户名不能为空!");
			return;
		}
		// 判断密码
		if (password == null || password.trim().length() == 0) {
			DdUtil.systemDialog(mthis, "密码不能为空");
			return;
		}
		// A verification code is required only for phone registration.
		if ((yan == null || yan.trim().length() == 0) && isMobile)// 邮箱不用验证
		{
			DdUtil.systemDialog(mthis, "验证码不能为空");
			return;
		}

		if (nickname == null || nickname.trim().length() == 0) {
			DdUtil.systemDialog(mthis, "昵称不能为空");
			return;
		}
		StringBuffer url = new StringBuffer(DdUtil.getUrl(mthis, R.string.reg));
		// Phone sign-ups send phone, regtype 1, code and thirdusername, which must be non-null
		// because it is trimmed; email sign-ups send regtype 2 without a code.
		if (isMobile) {
			url.append("?phone=");
			url.append(userName.trim());
			url.append("&regtype=");
			url.append("1");
			url.append("&code=");
			url.append(yan);
			url.append("&thirdusername=");
			url.append(thirdusername.trim());
		} else {
			url.append("?email=");
			url.append(userName.trim());
			url.append("&regtype=");
			url.append("2");
		}
		url.append("&name=");
		url.append(userName.trim());
		url.append("&password=");
		url.append(Uri.encode(password.trim()));
		url.append("&nickname=");
		url.append(nickname.trim());
		// user_id is sent only when it is non-empty.
		if(null!=user_id&&!"".equals(user_id)){
			url.append("&user_id=");
			url.append(user_id);
		}
		final String urlstr = url.toString();
		try {
			DdUtil.getBin(mthis, urlstr, DdUtil.LoadingType.SYSTEMLOADING,
					new OnGetBinListener() {
						public void onGetFinish(
								CommonProtoBufResult.rs userInfoMap, byte[] bt) {
							if (userInfoMap == null) {
								icb.OnLogin(-1, "注册失败");
							} else {
								 final CommonProtoBufResult.Map userInfo = userInfoMap
										.getInfoMap();
								String flag = userInfo.get("flag");
								// On success the same name and password are logged in at once, and
								// the login callback reports the registration's userid with a
								// success text, whatever uid the login itself returned.
								if (flag != null && "1".equals(flag)) {
									userLogin(mthis, userName, password,
											new IUserLoginCallBack() {

												public void OnLogin(int uid,
														String msg) {
													icb.OnLogin(Integer
															.parseInt(userInfo
																	.get("userid")),
															"注册成功!");

												}
											});
									// The server's reason is shown as a tip straight away, before
									// the login answer arrives.
									DdUtil.showTip(mthis,
											userInfo.get("reason"));
								} else {
									if (userInfo.get("reason") != null) {
										DdUtil.showTip(mthis,
												userInfo.get("reason"));
										icb.OnLogin(-1, userInfo.get("reason"));
									} else {
										// Here the reason is null, so the tip gets null and the
										// default failure text goes to the callback.
										DdUtil.showTip(mthis,
												userInfo.get("reason"));
										icb.OnLogin(-1, "注册失败");
									}
								}

							}
						}

						public void onGetBinError(String msg) {
							// Transport errors are reported with uid -1 here, unlike the -5 that
							// userLogin uses.
							icb.OnLogin(-1, msg);
						}

						public void onGet(int percent) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Parses the user answer cached by login or binding; returns null when the cache is empty or
	 * cannot be parsed.
	 */
	public CommonProtoBufResult.Map getUserMap(Context mthis){
		byte[] bt = DBService.getinstance(mthis)
		.getUserBinCache(mthis);
		CommonProtoBufResult.rs bin = null;
		CommonProtoBufResult.Map userInfo = null;
		if (bt != null && bt.length > 0) {
			try {
				bin = CommonProtoBufResult.rs
						.parseFrom(bt);
				if (bin != null) {
					userInfo = bin.getInfoMap();
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}
	/**
	 * The signed-in user, read from the preferences that userLogin writes; null when no one is
	 * signed in.
	 */
	public UserInfo getUser(Context mthis) {
		preferences = DdUtil.getPreferences(mthis);
		String userid = preferences.getString("dduserid", null);
		// A stored "-1" id counts as signed out as well.
		if (userid == null || "-1".equals(userid)) {
			return null;
		}
		UserInfo user = new UserInfo(preferences.getString("username", ""),
				preferences.getString("password", null),
				preferences.getString("userphone", null),
				preferences.getString("useremail", null));
		user.setUserId(userid);
		user.setNickname(preferences.getString("nickname", null));
		user.setBbshead(preferences.getString("bbshead", null));
		user.setUserhead_url(preferences.getString("userhead", null));
		user.setDynamicid(preferences.getString("dynamicid", "-1"));
		user.setPlatform_type(preferences.getString("platform_type", "0"));
		user.setThirduserid(preferences.getString("thirdpartyuserid", "-1"));
		return user;
	}

	/**
	 * Signs in through userLogin for a caller on a background thread: waits for the answer and
	 * returns the user id, "-1" when the server refuses, or "5" when no answer comes.
	 */
	public String loginUser(final String userName, final String password, final Activity mthis) {
		// The default "5" is kept when the latch times out, including when userLogin returns early
		// on blank input without calling back.
		final String[] result = { "5" };
		final CountDownLatch done = new CountDownLatch(1);
		mthis.runOnUiThread(new Runnable() {
			public void run() {
				userLogin(mthis, userName, password, new IUserLoginCallBack() {
					public void OnLogin(int uid, String message) {
						// For example, an old user or a refused login gives -1, so "-1" is
						// returned; -5 from a transport error gives "5".
						result[0] = uid > 0 ? String.valueOf(uid) : uid == -5 ? "5" : "-1";
						done.countDown();
					}
				});
			}
		});
		await(done);
		return result[0];
	}

	/**
	 * Registers an account by name (regtype 2, no verification code) through userReg, which signs
	 * it in, for a caller on a background thread. The callers have checked the repeated password.
	 * Returns the new user, or null with the reason in rigistgetError().
	 */
	public UserInfo rigisterUser(final Activity mthis, final String userName,
			final String password, final String nickname, String passwordSure) {
		// The error is reset first so that reasons from an earlier call are not returned.
		final UserInfo[] user = { null };
		rigistError = null;
		final CountDownLatch done = new CountDownLatch(1);
		mthis.runOnUiThread(new Runnable() {
			public void run() {
				// Called with email-style registration, no binding, an empty third-party name and
				// code, and no user_id; an empty nickname falls back to the username.
				userReg(mthis, false, false, userName, "", password, "",
						nickname == null || nickname.length() == 0 ? userName : nickname, null,
						new IUserLoginCallBack() {
							public void OnLogin(int uid, String message) {
								if (uid > 0) {
									// Built only from the entered name and password, without phone
									// or email.
									user[0] = new UserInfo(userName, password, null, null);
									user[0].setUserId(String.valueOf(uid));
								} else {
									rigistError = new String[] { message };
								}
								done.countDown();
							}
						});
			}
		});
		await(done);
		return user[0];
	}

	/** The reasons of the last failed rigisterUser; null when no answer came. */
	public String[] rigistgetError() {
		return rigistError;
	}

	/**
	 * Waits at most 30 seconds and does not report a timeout, so callers see their default result;
	 * an interrupt restores the thread's flag and returns early.
	 */
	private static void await(CountDownLatch done) {
		try {
			done.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Deprecated
	public Boolean userQuit(Context mthis) {

		try {

			preferences = DdUtil.getPreferences(mthis);
			SharedPreferences.Editor editor = preferences.edit();
			// Putting null removes the key, so getUser returns null afterwards; last_userid, gold
			// and useremail are kept.
			editor.putString("dduserid", null);
			editor.putString("username", null); // 用户名
			editor.putString("password", null); // 密码
			editor.putString("bbshead", null);// 头像
			editor.putString("nickname", null);// 昵称
			editor.putString("userphone", null);// 电话
			editor.putBoolean("improve", false);
			editor.putString("platform_type", null);// 账户类型,0是本地，1新浪 2
			// 腾讯3人人4开心网
			editor.putString("thirdpartyuserid", null);// 第三方uid
			editor.putString("dynamicid", null);

			editor.putString("userhead", null);// 头像
			editor.putString("is_old_user", null);// 是否是旧用户
			editor.putString("alipay_is_buy", null);// 是否支付宝购买
			editor.putString("aliuserid", null);// 支付宝uid
			editor.commit();
			// Dropping the cached answer makes getUserMap return null as well.
			DBService.getinstance(mthis).delUserBinCache();

			

			DDService.refreshMySpace = true;// 注销后刷新用户空间
			DDService.clearAllTip(mthis);

			PocketPutInAct.delpocket(mthis);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns true even when a step above threw.
		return true;
	}

	/**
	 * 
	 * @param mthis
	 * @param userName
	 * @param platformtype
	 * @param thirduserid
	 * @param password
	 * @param iacb
	 */
	public void accountBinding(final Activity mthis, final Object userName,
			final Object platformtype, final Object thirduserid,
			final Object password, final IAccountBindingCallBack iacb) {

		try {
			if (userName == null || userName.toString().trim().length() == 0) {
				DdUtil.systemDialog(mthis, "用户名不能为空!");
				return;
			}
			if (password == null || password.toString().trim().length() == 0) {
				DdUtil.systemDialog(mthis, "密码不能为空");
				return;
			}
			// Each Object argument is added through its string form; only the password is
			// URL-encoded.
			StringBuffer url = new StringBuffer(DdUtil.getUrl(mthis,
					R.string.binding_phone));
			url.append("?loginname=");
			url.append(userName);
			url.append("&thirdpartytype=");
			url.append(platformtype);
			url.append("&thirduserid=");
			url.append(thirduserid);
			url.append("&password=");
			url.append(URLEncoder.encode(password.toString(), "UTF-8"));
			final String urlstr = url.toString();
			DdUtil.getBin(mthis, urlstr, DdUtil.LoadingType.SYSTEMLOADING,
					true, false, new OnGetBinListener() {
						public void onGetFinish(
								CommonProtoBufResult.rs userInfoMap, byte[] bt) {
							if (userInfoMap == null) {
								iacb.onBinded(-1, "用户不存在");
							} else {
								CommonProtoBufResult.Map userInfo = userInfoMap
										.getInfoMap();
								String flag = userInfo.get("flag");

								// On success this works like login, but the password comes from
								// the server's answer, and the third-party id and platform type
								// come from the arguments.
								if (flag != null && "1".equals(flag)) {
									
									// 清除转发的标记
									DDService.rewardtype = null;
									DDService.rewardmsg = null;
									DDService.rewardnum = null;
									DDService.rewardid = null;

									preferences = DdUtil
											.getPreferences(mthis);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("dduserid",
											userInfo.get("userid"));
									editor.putString("thirdpartyuserid", thirduserid + "");// 第三方uid
									editor.putString("userphone",
											userInfo.get("phone"));
									editor.putString("last_userid",
											userInfo.get("userid"));
									editor.putString("password",
											userInfo.get("password"));
									editor.putString("dynamicid",
											userInfo.get("dynamicid"));
									// Stored third-party names for the platform are preferred; an
									// empty result falls back to the server's username and
									// nickname.
									String currUsername = UserManager.this.getThirdUserName(mthis, platformtype);
									String currNickname = UserManager.this.getThirdNickName(mthis, platformtype);
									if("".equals(currUsername)){
										currUsername = userInfo.get("username");
									}
									if("".equals(currNickname)){
										currNickname = userInfo.get("nickname");
									}
									editor.putString("username",
										currUsername); // 用户名
									editor.putString("nickname",
											currNickname);// 昵称
									editor.putString("platform_type",
											String.valueOf(platformtype));// 账户类型,0是本地，1新浪
									// 2 腾讯3人人4开心网
									editor.commit();
									try {
										DBService.getinstance(mthis)
												.saveBinCache("userinfo",
														urlstr, bt,
														DBService.forever * 1000);
									} catch (Exception e) {
										e.printStackTrace();
									}
									iacb.onBinded(
											Integer.valueOf(userInfo
													.get("userid")), "绑定成功!");

								} else {
									if (userInfo.get("reason") != null) {
										iacb.onBinded(-1, userInfo.get("reason"));
									} else {
										iacb.onBinded(-1, "用户不存在");
									}
								}

							}
						}

						public void onGetBinError(String msg) {
							iacb.onBinded(-1, msg);
						}

						public void onGet(int percent) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps platformtype "1" to "4" to a per-platform preference key and returns "" for any other
	 * value or null; a non-String argument makes the cast throw.
	 */
	private String getThirdUserName(Activity mthis,Object platformtype) {
		return "1".equals((String) platformtype)?DdUtil.readPreferences(mthis, "current_third_username_sina", ""):("2".equals((String) platformtype)?DdUtil.readPreferences(mthis, "current_third_username_tencent", ""):("3".equals((String) platformtype)?DdUtil.readPreferences(mthis, "current_third_username_renren", ""):("4".equals((String) platformtype)?DdUtil.readPreferences(mthis, "current_third_username_kaixin", ""):"")));
	}

	/**
	 * Same mapping as getThirdUserName, but for the stored nickname keys.
	 */
	private String getThirdNickName(Activity mthis,Object platformtype) {
		return "1".equals((String) platformtype)?DdUtil.readPreferences(mthis, "current_third_nickname_sina", ""):("2".equals((String) platformtype)?DdUtil.readPreferences(mthis, "current_third_nickname_tencent", ""):("3".equals((String) platformtype)?DdUtil.readPreferences(mthis, "current_third_nickname_renren", ""):("4".equals((String) platformtype)?DdUtil.readPreferences(mthis, "current_third_nickname_kaixin", ""):"")));
	}

}
