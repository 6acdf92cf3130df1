package com.ralveno.request;

/**
 * Tells the server that a device had no room to install the packs.
 */
public class LowMemoryRequest {

	private DeviceInfo deviceInfo;

	public LowMemoryRequest() {
	}

	public LowMemoryRequest(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
}
