/*
 * Pairs a user id with its session token. OkHttpClientUtil sends them as the userid, sessionid and
 * JSESSIONID headers, but only when both are non-empty.
 */
package com.selmero.model;

/**
 * The logged-in user's session token (the server's sessionid).
 */
public class UserToken {

	private String userId;
	private String token;

	public UserToken() {
	}

	public UserToken(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
