package com.taldario.android.alipay;

/**
 * Checks the signature of a payment service answer
 * ("resultStatus={..};memo={..};result={..&amp;sign_type=\"RSA\"&amp;sign=\"..\"}").
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	/** The payment service's public key (Base64 X.509). */
	static final String RSA_PUBLIC = "YOUR_ALIPAY_PUBLIC_KEY";

	private final String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	/**
	 * RESULT_CHECK_SIGN_FAILED when the result carries a signature that does not verify,
	 * RESULT_CHECK_SIGN_SUCCEED when it verifies, RESULT_INVALID_PARAM when there is none.
	 */
	public int checkSign() {
		int start = content.indexOf("result={");
		int end = content.lastIndexOf("}");
		if (start < 0 || end < start + 8)
			return RESULT_INVALID_PARAM;
		String result = content.substring(start + 8, end);
		int signType = result.indexOf("&sign_type=");
		int sign = result.indexOf("&sign=\"");
		if (signType < 0 || sign < 0)
			return RESULT_INVALID_PARAM;
		int close = result.indexOf('"', sign + 7);
		if (close < 0)
			return RESULT_INVALID_PARAM;
		String signed = result.substring(0, signType);
		String signature = result.substring(sign + 7, close);
		return Rsa.doCheck(signed, signature, RSA_PUBLIC) ? RESULT_CHECK_SIGN_SUCCEED
				: RESULT_CHECK_SIGN_FAILED;
	}
}
