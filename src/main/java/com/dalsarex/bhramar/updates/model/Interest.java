package com.dalsarex.bhramar.updates.model;

import java.io.Serializable;

/**
 * A keyword the user follows, kept in interestTable. id is the local primary key, iidOnServer the
 * requirement id on the server, uid the owning user.
 */
public class Interest implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int iidOnServer;
	private int uid;
	private String keyword;
	private String location;

	public Interest() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIidOnServer(int iidOnServer) {
		this.iidOnServer = iidOnServer;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
