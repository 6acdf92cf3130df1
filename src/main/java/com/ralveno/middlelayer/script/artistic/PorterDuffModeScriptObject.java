package com.ralveno.middlelayer.script.artistic;

import android.graphics.PorterDuff;

/**
 * A PorterDuff mode named in a script, e.g. {"mode":"MULTIPLY"} (any letter case).
 */
public class PorterDuffModeScriptObject {

	private String mode;

	public PorterDuff.Mode getPorterDuffMode() {
		return PorterDuff.Mode.valueOf(mode.toUpperCase());
	}
}
