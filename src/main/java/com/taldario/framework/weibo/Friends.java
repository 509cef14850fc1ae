package com.taldario.framework.weibo;

/**
 * A friend of a social account: id (any id type, kept as text), nickname and user name.
 */
public class Friends {
	private final String id;
	private final String nickname;
	private final String username;

	public Friends(Object id, String nickname, String username) {
		this.id = String.valueOf(id);
		this.nickname = nickname;
		this.username = username;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUsername() {
		return username;
	}
}
