package com.ralveno.artisticCamera;

/**
 * Settings of the front camera.
 */
public class ArtisticFrontCameraVariables extends ArtisticCameraVariables {

	public ArtisticFrontCameraVariables() {
		super();
	}
}
