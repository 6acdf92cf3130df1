package com.ralveno;

import org.acra.ACRA;

import android.app.Application;

/**
 * The application: starts crash reporting, whose preferences RegisterActivity uses.
 */
public class CameraApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
	}
}
