package com.elvomex.l30band.model;

/**
 * One stored step or sleep record: the user it belongs to, its time (the row's key) and the
 * record as JSON text, ready to upload.
 */
public class Databean {
	private String user_id;
	private String time;
	private String data;

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
