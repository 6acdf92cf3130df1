package com.ralveno.artisticCamera;

/**
 * Settings of the back camera.
 */
public class ArtisticBackCameraVariables extends ArtisticCameraVariables {

	public ArtisticBackCameraVariables() {
		super();
	}
}
