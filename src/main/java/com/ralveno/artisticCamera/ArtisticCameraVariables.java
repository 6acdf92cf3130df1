package com.ralveno.artisticCamera;

/**
 * Settings kept per camera while the screen lives: the flash mode (null until the default is
 * chosen) and the exposure compensation (0 when none was set).
 */
public class ArtisticCameraVariables {

	String currentFlashMode = null;
	int currentExposure = 0;

	public String getCurrentFlashMode() {
		return currentFlashMode;
	}

	public void setCurrentFlashMode(String currentFlashMode) {
		this.currentFlashMode = currentFlashMode;
	}

	public int getCurrentExposure() {
		return currentExposure;
	}

	public void setCurrentExposure(int currentExposure) {
		this.currentExposure = currentExposure;
	}
}
