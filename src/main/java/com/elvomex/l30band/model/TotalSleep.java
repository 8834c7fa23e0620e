package com.elvomex.l30band.model;

import java.util.ArrayList;

/**
 * Sleep of one day (days = "yyyyMMdd", the day the night ends), durations in hours:
 * sleepDuration is the time before falling asleep, awakeDuration the time awake after it.
 * A sleep record (sleep/record) also carries its start and end ("yyyy-MM-dd HH:mm:ss")
 * and its segments; startTime and details are what a record for the upload holds.
 */
public class TotalSleep {
	private String days;
	private String lightDuration;
	private String deepDuration;
	private String sleepDuration;
	private String awakeDuration;
	private String awakeCount;
	private String startTime;
	private String endTime;
	private ArrayList<SleepStatus.Segment> details = new ArrayList<SleepStatus.Segment>();

	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public String getLightDuration() {
		return lightDuration;
	}
	public void setLightDuration(String lightDuration) {
		this.lightDuration = lightDuration;
	}
	public String getDeepDuration() {
		return deepDuration;
	}
	public void setDeepDuration(String deepDuration) {
		this.deepDuration = deepDuration;
	}
	public String getSleepDuration() {
		return sleepDuration;
	}
	public void setSleepDuration(String sleepDuration) {
		this.sleepDuration = sleepDuration;
	}
	public String getAwakeDuration() {
		return awakeDuration;
	}
	public void setAwakeDuration(String awakeDuration) {
		this.awakeDuration = awakeDuration;
	}
	public String getAwakeCount() {
		return awakeCount;
	}
	public void setAwakeCount(String awakeCount) {
		this.awakeCount = awakeCount;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public ArrayList<SleepStatus.Segment> getDetails() {
		return details;
	}
	public void setDetails(ArrayList<SleepStatus.Segment> details) {
		this.details = details;
	}
}
