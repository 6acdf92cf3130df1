package com.ralveno.filters.representation;

/**
 * The value of one slider of a filter, within its minimum and maximum.
 */
public class SeekBarRepresentation {

	private String name;
	private int value, minimum, maximum;

	public SeekBarRepresentation(String name, int value, int minimum, int maximum) {
		this.name = name;
		this.value = value;
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getMinimum() {
		return minimum;
	}

	public int getMaximum() {
		return maximum;
	}

	/** Sets the value from a seekbar position of 0..100. */
	public void setValueFromSeekBar(int progress) {
		value = minimum + (maximum - minimum) * progress / 100;
	}
}
