package com.taldario.android.util;

/**
 * @Title: GetSinaErrorMsg.java
 * @Description: 获取微博返回的json数据--错误字段集合
 */
public class GetSinaErrorMsg {

	public static String GetMsg(String msg) {
		// 错误 -- {"error":"name and text can not be empty","error_code":40012,"request":"/2/t/reply.json
		String errorMsg = "发送失败 ";
		int index = msg.lastIndexOf("\"error\":\"");
		if (index != -1) { // 有错误
			// Skips the 13-character marker "error_code": and compares the next 5 characters; throws
			// StringIndexOutOfBoundsException if fewer remain.
			int codeIndex = msg.indexOf("\"error_code\":");
			String errorcode = msg.substring(codeIndex + 13, (codeIndex + 13 + 5));
			if (errorcode.equals("40012"))
				return "内容为空";
			else if (errorcode.equals("40013"))
				return "微博内容太长，请确认不超过140个字符";
			else if (errorcode.equals("40025"))
				return "抱歉，短时间内容请不要发送相同内容的微博";
			else
				return "发送失败,新浪返回：【" + errorcode + "】 错误";
		}
		// Reached only when the marker is absent.
		return errorMsg;
	}
}
