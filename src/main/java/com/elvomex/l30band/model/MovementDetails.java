package com.elvomex.l30band.model;

/**
 * Steps, distance (metres) and calories (cal, /1000 gives kcal) of one day ("yyyyMMdd"),
 * or of one hour of that day when hour ("0".."23") is set. A step record for the upload
 * has the same fields.
 */
public class MovementDetails {
	private String day;
	private String hour;
	private String steps;
	private String dist;
	private String cal;

	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
	public String getSteps() {
		return steps;
	}
	public void setSteps(String steps) {
		this.steps = steps;
	}
	public String getDist() {
		return dist;
	}
	public void setDist(String dist) {
		this.dist = dist;
	}
	public String getCal() {
		return cal;
	}
	public void setCal(String cal) {
		this.cal = cal;
	}
}
