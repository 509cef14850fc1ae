/*
 * Records a trail of visited screens as comma-separated codes. A static map gives each known class
 * name a numeric string code. Each getIndex call with a known name appends the code to
 * current_last_index and the name to current_last_index_name. addIndex does the same for an
 * activity's class name. All state is static and only grows here, and every call returns the whole
 * trail so far.
 */
package com.taldario.framework.analytics;

import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.util.DdUtil;

import java.util.HashMap;

public class ClassIndex
{
	/**
	 * The code trail; e.g. after MainActivity, UserLoginActivity and UserCenterActivity it reads
	 * "1,7,20".
	 */
	public static StringBuffer current_last_index = new StringBuffer("");
	/**
	 * The names in the same order as the codes, e.g.
	 * "MainActivity,UserLoginActivity,UserCenterActivity".
	 */
	public static StringBuffer current_last_index_name = new StringBuffer("");

	/**
	 * Keys are matched exactly against the names passed to getIndex; the codes skip some numbers,
	 * such as 17 and 24.
	 */
	public static HashMap<String, String> ActIndexMap = new HashMap<String, String>();

	static
	{
		ActIndexMap.put("MainActivity", "1");
		ActIndexMap.put("KindAct", "2");
		ActIndexMap.put("NearListAct", "3");
		ActIndexMap.put("PocketPutInAct", "4");
		ActIndexMap.put("MoreActivity", "5");
		ActIndexMap.put("ChangeCityActivty", "6");
		ActIndexMap.put("UserLoginActivity", "7");
		ActIndexMap.put("UserRegisterActivity", "8");
		ActIndexMap.put("CodeTeach", "9");
		ActIndexMap.put("CaptureActivity", "10");
		ActIndexMap.put("BusinessCircleActivity", "11");
		ActIndexMap.put("DiscntInfoList_dis", "12");
		ActIndexMap.put("SearchActivity_dis", "13");
		ActIndexMap.put("DiscntDetail", "14");
		ActIndexMap.put("DiscntInfoList", "15");
		ActIndexMap.put("DiscntInfoList_brand", "16");
		ActIndexMap.put("NearListAct2", "18");
		ActIndexMap.put("CnxhActivity", "19");
		ActIndexMap.put("UserCenterActivity", "20");
		ActIndexMap.put("UserPasswordActivity", "21");
		ActIndexMap.put("MyWalletAct", "22");
		ActIndexMap.put("SpendMoneyAct", "23");
		ActIndexMap.put("MyMessageActivity_sys", "25");
		ActIndexMap.put("MyMessageActivity_store", "26");
		ActIndexMap.put("MyAttionActivity", "27");
		ActIndexMap.put("MoreSetActivity", "28");

		ActIndexMap.put("LoginWeiboActivity", "29");
		ActIndexMap.put("MerchantSubmitActivity", "30");
		ActIndexMap.put("ProposalActivity", "31");
		ActIndexMap.put("AboutUsActivity", "32");

		ActIndexMap.put("DetailAct", "33");
		ActIndexMap.put("DianpingListAct", "34");
		ActIndexMap.put("PrivilegeDesc", "36");
		ActIndexMap.put("SearchActivity", "39");
		ActIndexMap.put("SearchDetailActivity", "40");
		ActIndexMap.put("SearchSubmitActivity", "41");
		ActIndexMap.put("AlbumActivity", "42");
		ActIndexMap.put("CodePoiList3", "43");
		ActIndexMap.put("CodeDetailNew", "44");

		ActIndexMap.put("EarnMoneyAct", "45");// 我的钱包：赚糖页
		ActIndexMap.put("EarnLogAct", "46");// 我的钱包：赚糖日志
		ActIndexMap.put("SpendLogAct", "47");// 我的钱包：花糖日志
		ActIndexMap.put("SpendAct", "48");// 我的钱包：花糖页
		ActIndexMap.put("StoreChangeChooseAct", "49");// 我的钱包：花糖页-选择商家
		ActIndexMap.put("AlbumActivityOld", "50");// 商家须知
	}

	public static String getIndex(String clsname)
	{
		// An unknown name leaves both trails unchanged but still returns the current trail.
		if (ActIndexMap.containsKey(clsname))
		{
			// The first entry gets no leading comma and later entries are prefixed with one, so
			// the trail never starts or ends with a comma.
			if (current_last_index.length() == 0)
			{
				current_last_index.append(ActIndexMap.get(clsname));
				current_last_index_name.append(clsname);
			}
			else
			{
				current_last_index.append("," + ActIndexMap.get(clsname));
				current_last_index_name.append("," + clsname);
			}
		}
		return getCurrent_last_index().toString();
	}

	public static String addIndex(BaseActivity activity)
	{
		// The name from DdUtil.getClassName must match a map key exactly to be recorded.
		String clsname = DdUtil.getClassName(activity);

		// The return value is ignored and the trail is re-read below; both give the same string.
		getIndex(clsname);

		return getCurrent_last_index().toString();
	}

	public static String getCurrent_last_index()
	{
		return current_last_index.toString();
	}
}
