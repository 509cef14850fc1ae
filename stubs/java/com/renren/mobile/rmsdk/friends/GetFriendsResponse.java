/* Stand-in for the Renren mobile SDK: the answer to a friends request. */
package com.renren.mobile.rmsdk.friends;

public class GetFriendsResponse {
	private final FriendItem[] friends;

	public GetFriendsResponse(FriendItem[] friends) {
		this.friends = friends;
	}

	public FriendItem[] getFriends() {
		return friends;
	}

	public static class FriendItem {
		private final String userId;
		private final String userName;

		public FriendItem(String userId, String userName) {
			this.userId = userId;
			this.userName = userName;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}
	}
}
