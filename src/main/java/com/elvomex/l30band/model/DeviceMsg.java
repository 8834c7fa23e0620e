package com.elvomex.l30band.model;

/**
 * The band bound to the current user: its id, type and Bluetooth address.
 */
public class DeviceMsg {
	private String deviceId;
	private String deviceType;
	private String deviceMac;

	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}
}
