package com.elvomex.l30band.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One night for the sleep chart: bed time and wake time as shown ("23h5"), and the night's
 * segments in order.
 */
public class SleepStatus {
	private String startSleepTime;
	private String endSleepTime;
	private List<Segment> list = new ArrayList<Segment>();

	/** A segment: status "0" deep, "1" light, "2" awake; length in minutes. */
	public static class Segment {
		public String status;
		public int length;

		public Segment(String status, int length) {
			this.status = status;
			this.length = length;
		}
	}

	public String getStartSleepTime() {
		return startSleepTime;
	}
	public void setStartSleepTime(String startSleepTime) {
		this.startSleepTime = startSleepTime;
	}
	public String getEndSleepTime() {
		return endSleepTime;
	}
	public void setEndSleepTime(String endSleepTime) {
		this.endSleepTime = endSleepTime;
	}
	public List<Segment> getList() {
		return list;
	}
	public void setList(List<Segment> list) {
		this.list = list;
	}
}
