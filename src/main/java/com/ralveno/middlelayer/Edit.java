/*
 * Routes one image edit request to the adapter for its operation and returns the edited bitmap.
 * execute first parses the script string as JSON only to read its level code, then picks the
 * matching operation. For most codes it builds that operation's adapter once, after releasing the
 * filters of earlier adapters, and on later calls it hands the same adapter the seekbar value and
 * color key before editing again. The adapters live in fields, so one instance carries state
 * between calls. The first call for a code sets up the adapter, and later calls only adjust it.
 * Transform requests are parsed as XML and rebuilt on every call.
 */
package com.ralveno.middlelayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralveno.adapter.edit.AWBAdapter;
import com.ralveno.adapter.edit.BrightnessAdapter;
import com.ralveno.adapter.edit.ChannelBlendAdapter;
import com.ralveno.adapter.edit.ChannelMixerAdapter;
import com.ralveno.adapter.edit.ClaheAdapter;
import com.ralveno.adapter.edit.ColorBalanceAdapter;
import com.ralveno.adapter.edit.ContrastAdapter;
import com.ralveno.adapter.edit.ExposureAdapter;
import com.ralveno.adapter.edit.GaussianBlurAdapter;
import com.ralveno.adapter.edit.HighPassAdapter;
import com.ralveno.adapter.edit.LinearBlurAdapter;
import com.ralveno.adapter.edit.MedianBlurAdapter;
import com.ralveno.adapter.edit.RadialBlurAdapter;
import com.ralveno.adapter.edit.SharpnessAdapter;
import com.ralveno.adapter.edit.TempreatureAdapter;
import com.ralveno.adapter.edit.TransformAdapter;
import com.ralveno.adapter.edit.VibranceAdapter;
import com.ralveno.adapter.edit.ZoomBlurAdapter;
import com.ralveno.exceptions.HDException;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.edit.AWBScriptObject;
import com.ralveno.middlelayer.script.edit.BrightnessScriptObject;
import com.ralveno.middlelayer.script.edit.ChannelBlendScriptObject;
import com.ralveno.middlelayer.script.edit.ChannelMixerScriptObject;
import com.ralveno.middlelayer.script.edit.ClaheScriptObject;
import com.ralveno.middlelayer.script.edit.ColorBalanceScriptObject;
import com.ralveno.middlelayer.script.edit.ContrastScriptObject;
import com.ralveno.middlelayer.script.edit.ExposureScriptObject;
import com.ralveno.middlelayer.script.edit.GaussianBlurScriptObject;
import com.ralveno.middlelayer.script.edit.HighPassScriptObject;
import com.ralveno.middlelayer.script.edit.LinearBlurScriptObject;
import com.ralveno.middlelayer.script.edit.MedianBlurScriptObject;
import com.ralveno.middlelayer.script.edit.RadialBlurScriptObject;
import com.ralveno.middlelayer.script.edit.SharpnessScriptObject;
import com.ralveno.middlelayer.script.edit.TempreatureScriptObject;
import com.ralveno.middlelayer.script.edit.TransformScriptObject;
import com.ralveno.middlelayer.script.edit.VibranceScriptObject;
import com.ralveno.middlelayer.script.edit.ZoomBlurScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.middlelayer.xml.XmlParser;

/**
 * Holds one adapter per edit operation and keeps them across calls, so callers should reuse one
 * instance for a run of edits. A fresh instance rebuilds every adapter from the script on its
 * first use.
 */
public class Edit {

    /**
     * Each adapter field is null until execute first sees its level code. Once set, it is reused
     * on every later call with that code, and the width, height and script settings it was built
     * with stay fixed for its life. The fields are package-private and are only assigned inside
     * execute.
     */
    BrightnessAdapter brightnessAdapter;
    ContrastAdapter contrastAdapter;
    ColorBalanceAdapter colorBalanceAdapter;
    AWBAdapter awbAdapter;
    ExposureAdapter exposureAdapter;
    TempreatureAdapter tempreatureAdapter;
    MedianBlurAdapter medianBlurAdapter;
    GaussianBlurAdapter gaussianBlurAdapter;
    TransformAdapter transformAdapter;
    SharpnessAdapter sharpnessAdapter;
    VibranceAdapter vibranceAdapter;
    RadialBlurAdapter radialBlurAdapter;
    ZoomBlurAdapter zoomBlurAdapter;
    LinearBlurAdapter linearBlurAdapter;
    ClaheAdapter claheAdapter;
    ChannelMixerAdapter channelMixerAdapter;
    HighPassAdapter highPassAdapter;
    ChannelBlendAdapter channelBlendAdapter;

    /**
     * Returns the bitmap produced by the chosen adapter's edit, or null when the level code
     * matches no case. Each case returns or throws, so no case falls through to the next.
     */
    public Bitmap execute(String jsonFilter,int seekbarValue,String colorKey,String scriptObject,Bitmap image,Context context) throws HDException{
        JsonParser<ScriptObject> jsonParser = new JsonParser<>();
        // This parse only serves to read the level code. The typed script object for an operation
        // is parsed from the same string later, and only when its adapter is created. On reuse,
        // only seekbarValue and colorKey reach the adapter; the rest of scriptObject is not read
        // again.
        ScriptObject baseScriptObject = jsonParser.DeSerialize(scriptObject,ScriptObject.class);

        // level code 2 selects the edit operation
        switch (baseScriptObject.getLevelCode2())
        {
            // The first time code 1001 arrives, the brightness adapter is built from the full
            // script. After that, each call only pushes the seekbar value and color key into it.
            // For example, an initial call on a 1920x1080 image creates the adapter with those
            // dimensions. A following call with seekbarValue 40 then goes straight to
            // setSeekbarParams and edit on that same adapter.
            case 1001:
                // A null field is what marks this as the operation's first request in this
                // instance. This holds whether the request comes from a new instance or after
                // another operation was used.
                if(brightnessAdapter == null){
                    // The filters held by earlier adapters are released before a new adapter is
                    // created. This runs only on the creation path, so seekbar updates to an
                    // existing adapter release nothing.
                    releaseImageFilters();
                    JsonParser<BrightnessScriptObject> jp = new JsonParser<>();
                    BrightnessScriptObject brightnessScriptObject = jp.DeSerialize(scriptObject,BrightnessScriptObject.class);
                    // The adapter is sized from the image passed on this first call. Later calls
                    // reuse those dimensions whatever bitmap they pass.
                    brightnessAdapter = new BrightnessAdapter(brightnessScriptObject,image.getWidth(),image.getHeight(),context);

                    return brightnessAdapter.edit(image);
                }else{
                    if(brightnessAdapter!=null) {
                        // A repeat request carries only the new slider position and color key. The
                        // adapter applies them and then edits the supplied image.
                        brightnessAdapter.setSeekbarParams(seekbarValue, colorKey);
                        return brightnessAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("brightnessAdapter is null.To use seekbar, initialize brightnessAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            // Contrast follows the same create-once, then update-by-seekbar pattern as brightness.
            case 1002:
                if(contrastAdapter == null){
                    releaseImageFilters();
                    JsonParser<ContrastScriptObject> jp = new JsonParser<>();
                    ContrastScriptObject contrastScriptObject = jp.DeSerialize(scriptObject,ContrastScriptObject.class);
                    contrastAdapter = new ContrastAdapter(contrastScriptObject,image.getWidth(),image.getHeight(),context);

                    return contrastAdapter.edit(image);
                }else{
                    if(contrastAdapter!=null) {
                        contrastAdapter.setSeekbarParams(seekbarValue, colorKey);
                        return contrastAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("contrastAdapter is null.To use seekbar, initialize contrastAdapter first");
                        e.setCode(1000);
                        throw e;
                    }
                }
            // Sharpness uses the same create-once, then update-by-seekbar pattern. Code 1004 has
            // no case and ends in the default branch.
            case 1003:
                if(sharpnessAdapter == null){
                    releaseImageFilters();
                    JsonParser<SharpnessScriptObject> jp = new JsonParser<>();
                    SharpnessScriptObject sharpnessScriptObject = jp.DeSerialize(scriptObject,SharpnessScriptObject.class);
                    sharpnessAdapter = new SharpnessAdapter(sharpnessScriptObject,image.getWidth(),image.getHeight(),context);

                    return sharpnessAdapter.edit(image);
                }else{
                    if(sharpnessAdapter!=null) {
                        sharpnessAdapter.setSeekbarParams(seekbarValue, colorKey);
                        return sharpnessAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("sharpnessAdapter is null.To use seekbar, initialize contrastAdapter first");
                        e.setCode(1000);
                        throw e;
                    }
                }
            // Vibrance follows the same lifecycle as the operations above it, keyed on its own
            // adapter field.
            case 1005:
                if(vibranceAdapter == null){
                    releaseImageFilters();
                    JsonParser<VibranceScriptObject> jp = new JsonParser<>();
                    VibranceScriptObject vibranceScriptObject = jp.DeSerialize(scriptObject,VibranceScriptObject.class);
                    vibranceAdapter = new VibranceAdapter(vibranceScriptObject,image.getWidth(),image.getHeight(),context);

                    return vibranceAdapter.edit(image);
                }else{
                    if(vibranceAdapter!=null) {
                        vibranceAdapter.setSeekbarParams(seekbarValue, colorKey);
                        return vibranceAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("vibranceAdapter is null.To use seekbar, initialize exposureAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            // Exposure follows the same lifecycle. The extra braces only scope the case body.
            case 1006:
            {
                if(exposureAdapter == null){
                    releaseImageFilters();
                    JsonParser<ExposureScriptObject> jp = new JsonParser<>();
                    ExposureScriptObject exposureScriptObject = jp.DeSerialize(scriptObject,ExposureScriptObject.class);
                    exposureAdapter = new ExposureAdapter(exposureScriptObject,image.getWidth(),image.getHeight(),context);

                    return exposureAdapter.edit(image);
                }else{
                    if(exposureAdapter!=null) {
                        exposureAdapter.setSeekbarParams(seekbarValue, colorKey);
                        return exposureAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("exposureAdapter is null.To use seekbar, initialize exposureAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            }

            // Temperature follows the same lifecycle. Code 1008 is not handled and returns null
            // through default.
            case 1007:
                if(tempreatureAdapter == null){
                    releaseImageFilters();
                    JsonParser<TempreatureScriptObject> jp = new JsonParser<>();
                    TempreatureScriptObject tempreatureScriptObject = jp.DeSerialize(scriptObject,TempreatureScriptObject.class);
                    tempreatureAdapter = new TempreatureAdapter(tempreatureScriptObject,image.getWidth(),image.getHeight(),context);

                    return tempreatureAdapter.edit(image);
                }else{
                    if(tempreatureAdapter!=null) {
                        tempreatureAdapter.setSeekbarParams(seekbarValue, colorKey);
                        return tempreatureAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("tempreatureAdapter is null.To use seekbar, initialize tempreatureAdapter first");
                        e.setCode(1000);
                        throw e;
                    }
                }
            // Auto white balance follows the same lifecycle, keyed on the AWB adapter field.
            case 1009:
                if(awbAdapter == null){
                    releaseImageFilters();
                    JsonParser<AWBScriptObject> jp = new JsonParser<>();
                    AWBScriptObject awbScriptObject = jp.DeSerialize(scriptObject,AWBScriptObject.class);
                    awbAdapter = new AWBAdapter(awbScriptObject,image.getWidth(),image.getHeight(),context);

                    return awbAdapter.edit(image);
                }else{
                    if(awbAdapter!=null) {
                        awbAdapter.setSeekbarParams(seekbarValue, colorKey);
                        return awbAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("awbAdapter is null.To use seekbar, initialize awbAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            // Color balance builds its adapter the same way, but its update path has an extra step
            // after the seekbar parameters are set.
            case 1010:
            {
                if(colorBalanceAdapter == null){
                    releaseImageFilters();
                    JsonParser<ColorBalanceScriptObject> jp = new JsonParser<>();
                    ColorBalanceScriptObject colorBalanceScriptObject = jp.DeSerialize(scriptObject,ColorBalanceScriptObject.class);
                    colorBalanceAdapter = new ColorBalanceAdapter(colorBalanceScriptObject,image.getWidth(),image.getHeight(),context);

                    return colorBalanceAdapter.edit(image);
                }else{
                    if(colorBalanceAdapter!=null) {
                        colorBalanceAdapter.setSeekbarParams(seekbarValue, colorKey);
                        // A seekbarValue of -1 marks a channel selection rather than a slider
                        // move. In that case colorKey is also passed to setChannelValue, after
                        // setSeekbarParams has already received the same pair. The adapter then
                        // edits with both updates applied.
                        if(seekbarValue == -1) {
                            colorBalanceAdapter.setChannelValue(colorKey);
                        }
                        return colorBalanceAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("ColorBalanceAdapter is null.To use seekbar, initialize colorBalanceAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            }
            // Gaussian blur follows the same create-once, then update-by-seekbar lifecycle.
            case 1011: {
                if(gaussianBlurAdapter == null){
                    releaseImageFilters();
                    JsonParser<GaussianBlurScriptObject> jp = new JsonParser<>();
                    GaussianBlurScriptObject gaussianScriptObject = jp.DeSerialize(scriptObject,GaussianBlurScriptObject.class);
                    gaussianBlurAdapter = new GaussianBlurAdapter(gaussianScriptObject,image.getWidth(),image.getHeight(),context);

                    return gaussianBlurAdapter.edit(image);
                }else{
                    if(gaussianBlurAdapter!=null) {
                        gaussianBlurAdapter.setSeekbarParams(seekbarValue, colorKey);
                        return gaussianBlurAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("GaussianBlurAdapter is null.To use seekbar, initialize blurAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            }
            // Median blur follows the same lifecycle, keyed on its own adapter field.
            case 1012: {
                if(medianBlurAdapter == null){
                    releaseImageFilters();
                    JsonParser<MedianBlurScriptObject> jp = new JsonParser<>();
                    MedianBlurScriptObject medianScriptObject = jp.DeSerialize(scriptObject,MedianBlurScriptObject.class);
                    medianBlurAdapter = new MedianBlurAdapter(medianScriptObject,image.getWidth(),image.getHeight(),context);

                    return medianBlurAdapter.edit(image);
                }else{
                    if(medianBlurAdapter!=null) {
                        medianBlurAdapter.setSeekbarParams(seekbarValue, colorKey);
                        return medianBlurAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("MedianBlurAdapter is null.To use seekbar, initialize MedianBlurAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            }
            // Transform has no reuse path. Every call releases the filters, re-parses the script
            // and replaces the transform adapter, so seekbarValue and colorKey are ignored for
            // this code.
            case 1013:
            {
                // The transform adapter is among those whose filters are released here. A previous
                // transform's filter is therefore released before its replacement is created.
                releaseImageFilters();
                // For this code the same scriptObject string is read as XML, unlike the JSON used
                // for every other operation and for the level code above. The string must
                // therefore parse under both formats.
                XmlParser<TransformScriptObject> xmlParser = new XmlParser<>();
                TransformScriptObject transformScriptObject = xmlParser.DeSerialize(scriptObject, TransformScriptObject.class);
                 transformAdapter = new TransformAdapter(transformScriptObject,image.getWidth(),image.getHeight(),context);

                return transformAdapter.edit(image);
            }
            // Radial blur follows the create-once, then update-by-seekbar lifecycle. Codes 1014 to
            // 1018 have no case and return null.
            case 1019: {
                if(radialBlurAdapter == null){
                    releaseImageFilters();
                    JsonParser<RadialBlurScriptObject> jp = new JsonParser<>();
                    RadialBlurScriptObject radialBlurScriptObject = jp.DeSerialize(scriptObject,RadialBlurScriptObject.class);
                    radialBlurAdapter = new RadialBlurAdapter(radialBlurScriptObject,image.getWidth(),image.getHeight(),context);

                    return radialBlurAdapter.edit(image);
                }else{
                    if(radialBlurAdapter!=null) {
                        radialBlurAdapter.setSeekbarParams(seekbarValue, colorKey);
                        return radialBlurAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("RadialBlurAdapter is null.To use seekbar, initialize RadialBlurAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            }
            // Zoom blur follows the same lifecycle as radial blur.
            case 1020: {
                if(zoomBlurAdapter == null){
                    releaseImageFilters();
                    JsonParser<ZoomBlurScriptObject> jp = new JsonParser<>();
                    ZoomBlurScriptObject zoomBlurScriptObject = jp.DeSerialize(scriptObject,ZoomBlurScriptObject.class);
                    zoomBlurAdapter = new ZoomBlurAdapter(zoomBlurScriptObject,image.getWidth(),image.getHeight(),context);

                    return zoomBlurAdapter.edit(image);
                }else{
                    if(zoomBlurAdapter!=null) {
                        zoomBlurAdapter.setSeekbarParams(seekbarValue, colorKey);
                        return zoomBlurAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("ZoomBlurAdapter is null.To use seekbar, initialize ZoomBlurAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            }
            // Linear blur follows the same lifecycle, keyed on its own adapter field.
            case 1021: {
                if(linearBlurAdapter == null){
                    releaseImageFilters();
                    JsonParser<LinearBlurScriptObject> jp = new JsonParser<>();
                    LinearBlurScriptObject linearBlurScriptObject = jp.DeSerialize(scriptObject,LinearBlurScriptObject.class);
                    linearBlurAdapter = new LinearBlurAdapter(linearBlurScriptObject,image.getWidth(),image.getHeight(),context);

                    return linearBlurAdapter.edit(image);
                }else{
                    if(linearBlurAdapter!=null) {
                        linearBlurAdapter.setSeekbarParams(seekbarValue, colorKey);
                        return linearBlurAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("LinearBlurAdapter is null.To use seekbar, initialize LinearBlurAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            }
            // CLAHE is created from the script on the first request. Later requests do not call
            // setSeekbarParams, so seekbarValue and colorKey have no effect on this operation.
            case 1022: {
                if(claheAdapter == null){
                    releaseImageFilters();
                    JsonParser<ClaheScriptObject> jp = new JsonParser<>();
                    ClaheScriptObject claheScriptObject = jp.DeSerialize(scriptObject,ClaheScriptObject.class);
                    claheAdapter = new ClaheAdapter(claheScriptObject,image.getWidth(),image.getHeight(),context);

                    return claheAdapter.edit(image);
                }else{
                    if(claheAdapter!=null) {
                        // A repeat request simply re-runs the existing adapter on the new image
                        // with the settings it was built with.
                        return claheAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("ClaheAdapter is null.To use seekbar, initialize LinearBlurAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            }

            // The channel mixer, like CLAHE, takes all its settings from the script at creation.
            // Repeat calls only edit again.
            case 1023: {
                if(channelMixerAdapter == null){
                    releaseImageFilters();
                    JsonParser<ChannelMixerScriptObject> jp = new JsonParser<>();
                    ChannelMixerScriptObject channelMixerScriptObject = jp.DeSerialize(scriptObject,ChannelMixerScriptObject.class);
                    channelMixerAdapter = new ChannelMixerAdapter(channelMixerScriptObject,image.getWidth(),image.getHeight(),context);

                    return channelMixerAdapter.edit(image);
                }else{
                    if(channelMixerAdapter!=null) {
                        return channelMixerAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("ClaheAdapter is null.To use seekbar, initialize LinearBlurAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            }

            // High pass is configured only at creation. Repeat calls re-run edit without any new
            // parameters.
            case 1024: {
                if(highPassAdapter == null){
                    releaseImageFilters();
                    JsonParser<HighPassScriptObject> jp = new JsonParser<>();
                    HighPassScriptObject highPassScriptObject = jp.DeSerialize(scriptObject,HighPassScriptObject.class);
                    highPassAdapter = new HighPassAdapter(highPassScriptObject,image.getWidth(),image.getHeight(),context);

                    return highPassAdapter.edit(image);
                }else{
                    if(highPassAdapter!=null) {
                        return highPassAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("HighPassAdapter is null.To use seekbar, initialize LinearBlurAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }
            }
            // Channel blend is configured only at creation. Repeat calls re-run edit on the new
            // image.
            case 1025: {
                if(channelBlendAdapter == null){
                    releaseImageFilters();
                    JsonParser<ChannelBlendScriptObject> jp = new JsonParser<>();
                    ChannelBlendScriptObject channelBlendScriptObject = jp.DeSerialize(scriptObject,ChannelBlendScriptObject.class);
                    channelBlendAdapter = new ChannelBlendAdapter(channelBlendScriptObject,image.getWidth(),image.getHeight(),context);

                    return channelBlendAdapter.edit(image);
                }else{
                    if(channelBlendAdapter!=null) {
                        return channelBlendAdapter.edit(image);
                    }else{
                        HDException e = new HDException();
                        e.setMessage("ChannelBlendAdapter is null.To use seekbar, initialize LinearBlurAdapter first");
                        e.setCode(1000);
                        throw e;
                    }

                }

            }


            // An unrecognised level code, including gaps such as 1004 or 1008, yields null rather
            // than an exception. Callers must handle a null bitmap.
            default:
                return null;

        }

    }


    /**
     * Calls release on the filter of each non-null adapter among awb, brightness, contrast, color
     * balance, exposure, temperature, Gaussian blur, median blur and transform. Null fields are
     * skipped, so the first call in a new instance releases nothing. The adapter fields are left
     * as they are.
     */
    private void releaseImageFilters(){
        if(awbAdapter!=null)
            awbAdapter.getFilter().release();
        if(brightnessAdapter!=null)
            brightnessAdapter.getFilter().release();
        if(contrastAdapter!=null)
            contrastAdapter.getFilter().release();
        if(colorBalanceAdapter!=null)
            colorBalanceAdapter.getFilter().release();
        if(exposureAdapter!=null)
            exposureAdapter.getFilter().release();
        if(tempreatureAdapter!=null)
            tempreatureAdapter.getFilter().release();
        if(gaussianBlurAdapter!=null)
            gaussianBlurAdapter.getFilter().release();
        if(medianBlurAdapter!=null)
            medianBlurAdapter.getFilter().release();
        // Because the transform adapter is replaced on every 1013 call, this releases the filter
        // of the most recent transform only.
        if(transformAdapter != null)
            transformAdapter.getFilter().release();
    }
}
