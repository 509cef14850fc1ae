package com.taldario.framework.weibo;

public class GetSinaErrorMsg {

	public static String GetMsg(String s) {
		String msg;
		int i = s.lastIndexOf("\"error\":\"");
		if (i != -1) {
			// 13 is the length of the "error_code": prefix, so j points at the five-character code
			// that follows.
			int j = s.indexOf("\"error_code\":") + 13;
			s = s.substring(j, j + 5);
			if (s.equals("40012"))
				msg = "内容为空";
			else if (s.equals("40013"))
				msg = "微博内容太长，请确认不超过140个字符";
			else if (s.equals("40025"))
				msg = "抱歉，短时间内容请不要发送相同内容的微博";
			else
				msg = "发送失败,新浪返回：【" + s + "】 错误";
		} else {
			msg = "发送失败 ";
		}

		return msg;
	}
}
