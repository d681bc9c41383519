/*
 * Holds one user's profile as plain fields with getters and setters, and is Serializable so it can
 * travel in an Intent or Bundle. BindPhoneActivity builds one from the bind reply with
 * JsonObjectConvertUtil.parserUserJson, stores it as the session user and takes its userId to
 * build the UserToken. The three counters start at 0L rather than null, so their getters give 0
 * until a setter replaces them. sex and isAdmin keep the Java defaults, 0 and false, until set.
 */
package com.selmero.model;

import java.io.Serializable;

/**
 * A user: the logged-in one (SessionUtil) or one shown in a list.
 */
public class UserDO implements Serializable {

	/**
	 * The version is fixed at 1. A serialized copy stays readable only while the class's
	 * serialized form does not change in an incompatible way.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String nick;
	private String avatarUrl;
	private String userType;
	private String usinAbstract;
	private String refreshDate;
	private String phone;
	private String deviceId;
	private String regTime;
	private String loginCount;
	private String loginTime;
	private String userAddress;
	/**
	 * These are boxed Longs. They start at 0L, but a setter given null makes the getter return
	 * null, and unboxing that value would throw.
	 */
	private Long funsCount = 0L;
	private Long productCount = 0L;
	private Long contentCount = 0L;
	/**
	 * This is 0 unless set. The meaning of each value is decided by whoever fills it.
	 */
	private int sex;
	private boolean isAdmin;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUsinAbstract() {
		return usinAbstract;
	}

	public void setUsinAbstract(String usinAbstract) {
		this.usinAbstract = usinAbstract;
	}

	public String getRefreshDate() {
		return refreshDate;
	}

	public void setRefreshDate(String refreshDate) {
		this.refreshDate = refreshDate;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public void setLoginCount(String loginCount) {
		this.loginCount = loginCount;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public Long getFunsCount() {
		return funsCount;
	}

	public void setFunsCount(Long funsCount) {
		this.funsCount = funsCount;
	}

	public Long getProductCount() {
		return productCount;
	}

	public void setProductCount(Long productCount) {
		this.productCount = productCount;
	}

	public Long getContentCount() {
		return contentCount;
	}

	public void setContentCount(Long contentCount) {
		this.contentCount = contentCount;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * This getter returns the primitive, so it is false whenever nothing has been set.
	 */
	public boolean getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
}
