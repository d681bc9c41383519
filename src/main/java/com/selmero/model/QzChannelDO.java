/*
 * Serializable record of one circle: its id, name, description, picture and member count.
 */
package com.selmero.model;

import java.io.Serializable;

/**
 * A circle (channel) of posts.
 */
public class QzChannelDO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A boxed Long, so an unset id is null, while memberCount is an int that defaults to 0.
	 */
	private Long id;
	private int memberCount;
	private String pic;
	private String name;
	private String desc;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
