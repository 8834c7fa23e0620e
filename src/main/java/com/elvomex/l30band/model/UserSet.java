/*
 * Holds seven settings as ints that are stored exactly as a setter receives them. The class keeps
 * no ranges and no meanings for the values.
 */
package com.elvomex.l30band.model;

/**
 * A user's stored band settings, all as the band's numbers.
 */
public class UserSet {
	/**
	 * Every field defaults to 0, so a fresh UserSet reads 0 for each setting, and that cannot be
	 * told apart from a stored 0.
	 */
	private int brightness;
	private int ring_mode;
	private int anti_lost;
	private int sms;
	private int missed_call;
	private int time_format;
	private int date_format;

	public int getBrightness() {
		return brightness;
	}
	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}
	public int getRing_mode() {
		return ring_mode;
	}
	public void setRing_mode(int ring_mode) {
		this.ring_mode = ring_mode;
	}
	public int getAnti_lost() {
		return anti_lost;
	}
	public void setAnti_lost(int anti_lost) {
		this.anti_lost = anti_lost;
	}
	public int getSms() {
		return sms;
	}
	public void setSms(int sms) {
		this.sms = sms;
	}
	public int getMissed_call() {
		return missed_call;
	}
	public void setMissed_call(int missed_call) {
		this.missed_call = missed_call;
	}
	public int getTime_format() {
		return time_format;
	}
	public void setTime_format(int time_format) {
		this.time_format = time_format;
	}
	public int getDate_format() {
		return date_format;
	}
	public void setDate_format(int date_format) {
		this.date_format = date_format;
	}
}
