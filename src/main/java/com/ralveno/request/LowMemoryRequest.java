package com.ralveno.request;

/**
 * Tells the server that a device had no room to install the packs.
 */
public class LowMemoryRequest {

	private DeviceInfo deviceInfo;

	public LowMemoryRequest(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
}
