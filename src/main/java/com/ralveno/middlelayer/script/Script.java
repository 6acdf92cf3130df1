package com.ralveno.middlelayer.script;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;

/**
 * One step of a script: it builds the representation of its filter from the script's values, and
 * a blank filter that takes that representation.
 */
public interface Script {

	FilterRepresentation getFilterRepresentation(Context context);

	ImageFilter getImageFilterBlankObject();
}
