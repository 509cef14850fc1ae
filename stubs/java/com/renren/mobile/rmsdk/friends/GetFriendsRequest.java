/* Stand-in for the Renren mobile SDK: a request for the user's friends, answered with none. */
package com.renren.mobile.rmsdk.friends;

import com.renren.mobile.rmsdk.core.base.RequestBase;

public class GetFriendsRequest extends RequestBase<GetFriendsResponse> {
	@Override
	public GetFriendsResponse answer() {
		return new GetFriendsResponse(new GetFriendsResponse.FriendItem[0]);
	}
}
