package com.ralveno.middlelayer.script;

import com.ralveno.middlelayer.script.edit.AWBScriptObject;
import com.ralveno.middlelayer.script.edit.BinScriptObject;
import com.ralveno.middlelayer.script.edit.ChannelBlendScriptObject;
import com.ralveno.middlelayer.script.edit.ClaheScriptObject;
import com.ralveno.middlelayer.script.edit.ColorOverlayScriptObject;
import com.ralveno.middlelayer.script.edit.CombineLayersScriptObject;
import com.ralveno.middlelayer.script.edit.ExposureScriptObject;
import com.ralveno.middlelayer.script.edit.FrameScriptObject;
import com.ralveno.middlelayer.script.edit.GaussianBlurScriptObject;
import com.ralveno.middlelayer.script.edit.GrayScriptObject;
import com.ralveno.middlelayer.script.edit.HighPassScriptObject;
import com.ralveno.middlelayer.script.edit.HueSaturationScriptObject;
import com.ralveno.middlelayer.script.edit.LutScriptObject;
import com.ralveno.middlelayer.script.edit.MagicScriptObject;
import com.ralveno.middlelayer.script.edit.MagicWrapperScriptObject;
import com.ralveno.middlelayer.script.edit.MapScriptObject;
import com.ralveno.middlelayer.script.edit.MaskScriptObject;
import com.ralveno.middlelayer.script.edit.MedianBlurScriptObject;
import com.ralveno.middlelayer.script.edit.PercentageLevelAdjustScriptObject;
import com.ralveno.middlelayer.script.edit.SharpnessScriptObject;
import com.ralveno.middlelayer.script.edit.TempreatureScriptObject;
import com.ralveno.middlelayer.script.edit.VibranceScriptObject;
import com.ralveno.middlelayer.script.edit.VignetteScriptObject;

/**
 * The values every script step shares, read from the script's JSON by Gson. levelCode2 tells the
 * type of the step; getScriptClass maps it to the class that reads the step's own values.
 */
public class ScriptObject {

	private int levelCode2;
	// A null name leaves the image unset; otherwise the step's class joins it to the cache dir.
	private String inputImageName;
	private String outputImageName;
	// Whether the step takes and gives Mats (true) or Bitmaps (false) on the live path.
	private boolean inputIsMat;
	private boolean outputIsMat;

	/**
	 * The one table of level codes, shared by Master and FxScriptObject. Returns null for a code
	 * with no script type.
	 */
	public static Class<? extends ScriptObject> getScriptClass(int levelCode2) {
		switch (levelCode2) {
		case 1003: return SharpnessScriptObject.class;
		case 1005: return VibranceScriptObject.class;
		case 1006: return ExposureScriptObject.class;
		case 1007: return TempreatureScriptObject.class;
		case 1009: return AWBScriptObject.class;
		case 1011: return GaussianBlurScriptObject.class;
		case 1012: return MedianBlurScriptObject.class;
		case 1022: return ClaheScriptObject.class;
		case 1024: return HighPassScriptObject.class;
		case 1025: return ChannelBlendScriptObject.class;
		case 2001: return GrayScriptObject.class;
		case 2002: return BinScriptObject.class;
		case 2003: return LutScriptObject.class;
		case 2004: return MapScriptObject.class;
		case 2005: return MaskScriptObject.class;
		case 2006: return FrameScriptObject.class;
		case 2007: return VignetteScriptObject.class;
		case 2008: return ColorOverlayScriptObject.class;
		case 2009: return CombineLayersScriptObject.class;
		case 2010: return PercentageLevelAdjustScriptObject.class;
		case 2011: return HueSaturationScriptObject.class;
		case 2012: return MagicScriptObject.class;
		case 2013: return MagicWrapperScriptObject.class;
		case 3001: return FxScriptObject.class;
		default: return null;
		}
	}

	public int getLevelCode2() {
		return levelCode2;
	}

	public String getInputImageName() {
		return inputImageName;
	}

	public String getOutputImageName() {
		return outputImageName;
	}

	public boolean isInputIsMat() {
		return inputIsMat;
	}

	public boolean isOutputIsMat() {
		return outputIsMat;
	}
}
