/*
 * Builds one combined representation from a list of child steps. Each child is kept as raw JSON,
 * re-read as the class its level code names, and asked for its own representation. The resulting
 * list, in script order, goes into a FilterRepresentationFx, and the blank filter paired with it
 * is an ImageFilterFx.
 */
package com.ralveno.middlelayer.script;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.ImageFilterFx;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationFx;
import com.ralveno.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An effect made of child steps run in order. Each child in scriptObjects is read as the script
 * type its levelCode2 names; a child with an unknown code is left out.
 */
public class FxScriptObject extends ScriptObject implements Script {

	/**
	 * Kept as raw JSON because a child's class is only known once its levelCode2 has been read.
	 */
	private List<JsonObject> scriptObjects;

	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		List<FilterRepresentation> filterReps = new ArrayList<FilterRepresentation>();
		Gson gson = new Gson();
		if (scriptObjects != null) {
			for (JsonObject child : scriptObjects) {
				// A child without levelCode2 gets code 0. getScriptClass has no entry for 0, so
				// that child is logged and skipped, not run.
				int code = child.has("levelCode2") ? child.get("levelCode2").getAsInt() : 0;
				Class<? extends ScriptObject> type = getScriptClass(code);
				if (type == null) {
					Log.e("FxScriptObject", "No script type for level code " + code);
					continue;
				}
				// Every call parses the children again, so each call returns fresh child
				// representations with the script's starting slider values.
				filterReps.add(((Script) gson.fromJson(child, type)).getFilterRepresentation(context));
			}
		}
		// The Mat flags and image names come from this Fx object's own fields, not from any child.
		FilterRepresentationFx filterRep = new FilterRepresentationFx("Fx", filterReps);
		filterRep.inputIsMat = isInputIsMat();
		filterRep.outputIsMat = isOutputIsMat();
		// The name is appended to the cache dir only when present. A null name leaves the image
		// unset.
		if (getInputImageName() != null)
			filterRep.setInputImage(FileUtils.GetCacheDir(context) + getInputImageName());
		if (getOutputImageName() != null)
			filterRep.setOutputImage(FileUtils.GetCacheDir(context) + getOutputImageName());
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterFx();
	}
}
