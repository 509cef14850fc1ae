/* Stand-in for the old Sina Weibo Java SDK (weibo4android): the exception a failed call throws. */
package weibo4android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
