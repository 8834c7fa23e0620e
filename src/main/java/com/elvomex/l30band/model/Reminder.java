/*
 * Holds one reminder as six strings and is both serialisable and cloneable, so a copy can be
 * edited while the original stays unchanged.
 */
package com.elvomex.l30band.model;

import java.io.Serializable;

/**
 * One reminder: id = the server's id, type "1".."5" or "128" (user defined), time "HH:mm",
 * week = "0" plus seven day flags ("0"/"1"), note, state "1" on / "0" off.
 */
public class Reminder implements Serializable, Cloneable {
	private String id;
	private String type;
	private String time;
	private String week;
	private String note;
	private String state;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen while the class implements Cloneable, and the error makes any
			// such failure loud instead of returning null.
			throw new AssertionError(e);
		}
	}
}
