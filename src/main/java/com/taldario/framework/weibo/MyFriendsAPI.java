/*
 * Adds a call that fetches the list of users the caller follows, via the idollist_s endpoint. The
 * constructors only delegate to the parent; idollist_s packs its four string arguments as request
 * parameters and passes them, with the OAuth credentials, to the inherited request helper,
 * returning its string result.
 */
package com.taldario.framework.weibo;

import com.tencent.weibo.api.FriendsAPI;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.QArrayList;
import com.tencent.weibo.utils.QHttpClient;

import org.apache.http.message.BasicNameValuePair;

/**
 * 对象关系接口，调用收听列表API
 */

public class MyFriendsAPI extends FriendsAPI {
	
	/**
	 * Formed from the inherited base URL during field initialisation, so it uses whatever
	 * apiBaseUrl holds when the object is built.
	 */
	String friendsUserIdolListUrl_s = apiBaseUrl + "/friends/idollist_s";

	public MyFriendsAPI(String oauthVersion) {
		super(oauthVersion);
	}

	public MyFriendsAPI(String oauthVersion, QHttpClient mHttpClient) {
		super(oauthVersion, mHttpClient);
	}
	
	/**
	 * 获取自己收听的用户列表
	 * 
	 * @param oauth
	 * @param format
	 * @param reqnum
	 * @param startindex
	 * @param install
	 * @return
	 * @throws Exception
	 */
	public String idollist_s(OAuth oauth, String format, String reqnum,
			String startindex, String install) throws Exception {

		QArrayList list = new QArrayList();
		list.add(new BasicNameValuePair("format", format));
		list.add(new BasicNameValuePair("reqnum", reqnum));
		list.add(new BasicNameValuePair("startindex", startindex));
		list.add(new BasicNameValuePair("install", install));
		return requestAPI.getResource(friendsUserIdolListUrl_s, list, oauth);
	}
	
}
