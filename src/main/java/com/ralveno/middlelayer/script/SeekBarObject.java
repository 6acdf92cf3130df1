package com.ralveno.middlelayer.script;

import com.ralveno.filters.representation.SeekBarRepresentation;

/**
 * A slider's values as a script gives them, e.g. {"name":"Intensity","value":50,"minimum":0,
 * "maximum":100}. The name is the one pack.xml gives the slider.
 */
public class SeekBarObject {

	private String name;
	private int value;
	private int minimum;
	private int maximum;

	/**
	 * A new representation on every call, so each built filter starts from the script's values.
	 */
	public SeekBarRepresentation getSeekBarRepresentation() {
		return new SeekBarRepresentation(name, value, minimum, maximum);
	}
}
