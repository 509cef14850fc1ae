/*
 * Builds and caches identifiers for the app and the device, all kept in static fields so each one
 * is worked out once per process. getAppId joins a fixed layout of OS version, app version,
 * channel and device model. getAppidFirst keeps the first id in a file and reads it back, and
 * getPrimaryKey keeps a device key in preferences. getChannel reads the channel from meta-data,
 * and isDebug depends on it having run.
 */
package com.taldario.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.taldario.android.preferences.Preferences;
import com.taldario.framework.util.FileUtils;

import java.io.File;

public class AndroidUtil {
	private static String appId="";
	
	public static String getAppId(Context mthis) {
		try {
			// A non-empty cached id is returned at once; an empty one is built again.
			if(appId!=null&&!"".equals(appId))
				return appId;
			
			String appId_ = "";// APP版号
			try {
				appId_ = "A";

				// Dots are dropped and the result is kept to exactly four characters: "4.4.2"
				// becomes "442" and then "0442", while "10" becomes "0010".
				String sys_version = Build.VERSION.RELEASE.replaceAll("\\.",
						"");
				try {
					if (sys_version.length() > 4) {
						sys_version = sys_version.substring(sys_version
								.length() - 4);
					} else {
						int l = 4 - sys_version.length();
						for (int i = 0; i < l; i++) {
							sys_version = "0" + sys_version;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					sys_version = "0000";
				}
				appId_ += sys_version;
				String apptype = "CP";
				appId_ += apptype;
				if (DdUtil.appversion == 0 || DdUtil.appversion == -1) {
					DdUtil.appversionStr = DdUtil.getVersionName(mthis);
					DdUtil.appversion = DdUtil.getVersionNameInt(mthis);
					DdUtil.versionCode = DdUtil.getLocalVerCode(mthis);
				}
				// The char '0' joined with "" gives the string "0", so an appversion of 12 adds
				// "012".
				appId_ += '0' + "" + DdUtil.appversion;
				appId_ += getChannel(mthis);
				System.out.println(getChannel(mthis));
				System.out.println("~~~~~~~"
						+ DdUtil.getMetaDataValue(mthis, "CHANNEL"));
				String machineType = android.os.Build.MODEL;
				try {
					// The model is kept to 13 characters: "Nexus 5" gets six leading zeros,
					// "000000Nexus 5", and the space turns into "_" below. A null model throws at
					// length() and gives thirteen zeros.
					if (machineType != null && machineType.length() > 13) {
						machineType = machineType.substring(0, 13);
					} else {
						int ln = 13 - machineType.length();
						for (int i = 0; i < ln; i++) {
							machineType = "0" + machineType;
						}
					}
				} catch (Exception e) {
					machineType = "0000000000000";
				}
				appId_ += machineType;
				String preserver = "00";
				appId_ += preserver;
				appId_ = appId_.replaceAll(" ", "_");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If a step above threw, whatever part of the id was built so far is stored and
			// returned.
			appId = appId_;
			System.out.println("appId:" + appId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appId;
	}
	private static String AppIdFirst;
	public static String getAppidFirst(Context mthis){
		 if(AppIdFirst==null){
	 	try {
			   String fname="d.dp";
				String path=DdUtil.AppidFPATH;//路径
				File mDirectory =new File(path);
				// The fallback to APPPATH is based only on whether the first folder exists.
				if(!mDirectory.exists()){
					path=DdUtil.APPPATH;
				}
			    // When the file is missing it is seeded with the static appId as it stands now, so
			    // getAppId should already have run.
			    if(!FileUtils.isFileExist(path + fname)){
			        //创建文件
			        FileUtils.write2SDFromString(path, fname,appId);
			    }
			    AppIdFirst=FileUtils.ReadTxtFile(path+fname);
			    if(AppIdFirst!=null)
			    	AppIdFirst=AppIdFirst.trim();
			    else
			    	AppIdFirst="";
			} catch (Exception e) {
				// A failure leaves an empty value, which is not null, so later calls return ""
				// without trying again.
				AppIdFirst="";
			}
		 }
		 return AppIdFirst;
	}
	/**
	 * 生成客户端主键
	 */
	public static String getPrimaryKey(Context mthis) {
		String appId_ = "";
		try {
			TelephonyManager tm = null;

			String DEVICE_ID_key = "DEVICE_ID";
			String tmDevice = DdUtil.readPreferences(mthis, DEVICE_ID_key);
			// A stored key is used only if it has at least five characters and is not
			// "1000000000"; any other stored value leads to a new lookup.
			if (!(tmDevice == null || (tmDevice != null && tmDevice.equals("")) || (tmDevice != null && tmDevice
					.length() < 5))
					&& !"1000000000".equals(tmDevice)) {
				appId_ = tmDevice;
			} else {
				WifiManager wifiManager;
				tm = (TelephonyManager) mthis
						.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					// The lookup order is device id, then SIM serial if the id has two or fewer
					// characters, then the Wi-Fi MAC. Any exception here is ignored and leads to
					// the timestamp fallback.
					tmDevice = tm.getDeviceId();
					if (tmDevice == null || tmDevice.length() <= 2) {
						tmDevice = tm.getSimSerialNumber();
					}
					if (tmDevice == null || tmDevice.length() < 2) {
						wifiManager = (WifiManager) mthis
								.getSystemService(android.content.Context.WIFI_SERVICE);
						tmDevice = wifiManager.getConnectionInfo()
								.getMacAddress();
					}
				} catch (Exception e) {
				}
				if (tmDevice == null || tmDevice.length() < 2) {
					tmDevice = System.currentTimeMillis() + "";
				}
				// The key is written back to preferences, so later calls take the stored branch
				// above.
				DdUtil.writePreferences(mthis, DEVICE_ID_key, tmDevice);
				appId_ = tmDevice;
			}
			Preferences.PRIMARYKEY = appId_;
			System.out.println("appId_PRIMARYKEY:" + appId_);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appId_;
	}

	/** The same key as getPrimaryKey(Context); the preferences handed in are the app's, where it is kept. */
	public static String getPrimaryKey(Context mthis, SharedPreferences sp) {
		return getPrimaryKey(mthis);
	}

	private static String channel = null;
	/** The channel that getChannel found, for readers that hold no Context. */
	public static String channelkey;
	
	public static String getChannel(Context mthis) {
		if (channel == null) {
			try {
				// Only the part before the first comma is used: "abc,def" gives "abc".
				channel = DdUtil.getMetaDataValue(mthis, "CHANNEL").split(",")[0];
				if ("app_download_resource".equals(channel)) {
					channel = "TEST";
				}
			} catch (Exception e) {
				// Any exception while reading or splitting the value makes the channel DMAP.
				channel = "DMAP";//如果没设置就是DMAP;
				e.printStackTrace();
			}
			channelkey = channel;
		}
		return channel;
	}
	public static boolean isDebug() {
		// Before getChannel has run, channel is null, so this returns false.
		return "TEST".equals(channel);
	}
	
	
}
