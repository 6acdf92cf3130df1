/*
 * Recolours an image through an Android ColorMatrix. The matrix holds a saturation scale taken
 * from the representation's saturation amount and, when a hue amount is present, a hue rotation
 * concatenated after it. applyFilter draws the bitmap onto a canvas over itself with that matrix.
 * save turns an OpenCV BGR Mat into an RGBA bitmap, draws it the same way and converts the result
 * back. The representation must be set by the constructor, setFilterRep or init before either path
 * runs, because both read it directly.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationHueSaturation;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ImageFilterHueSaturation implements ImageFilter {

    private FilterRepresentationHueSaturation filterRep;
    private String mName = "saturation";

    public ImageFilterHueSaturation() {

    }

    public ImageFilterHueSaturation(FilterRepresentationHueSaturation filterRep) {
        setFilterRep(filterRep);
    }

    @Override
	public Bitmap applyFilter(Bitmap bitmap) throws HDException {

        // The canvas wraps the same bitmap it draws, so the result overwrites the input pixels and
        // the returned object is the one passed in; Canvas requires that bitmap to be mutable.
        Canvas canvasResult = new Canvas(bitmap);
		Paint paint = new Paint();

		ColorMatrix colorMatrix = new ColorMatrix();


        // setSaturation replaces the whole matrix, so it must come before the hue rotation is
        // concatenated; reversing the order would discard the hue.
        colorMatrix.setSaturation(adjustSaturation(filterRep.getSaturationAmount().getValue()));

        if(filterRep.getHueAmount()!= null){
            adjustHue(colorMatrix, filterRep.getHueAmount().getValue());
        }

		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
				colorMatrix);

		paint.setColorFilter(colorFilter);
		canvasResult.drawBitmap(bitmap, 0, 0, paint);
		return bitmap;

	}

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        return null;
    }

    @Override
    public Mat save(Mat input) throws HDException {

        Bitmap inputBitmap = Bitmap.createBitmap(input.cols(),
                input.rows(), Bitmap.Config.ARGB_8888);
        // cvtColor writes back into input, so the caller's Mat becomes 4-channel RGBA before its
        // pixels are copied into the bitmap.
        Imgproc.cvtColor(input, input, Imgproc.COLOR_BGR2RGBA);

        Utils.matToBitmap(input, inputBitmap);

        // The pixels now live in the bitmap; bitmapToMat later refills this same Mat object, so
        // the returned Mat is the caller's object with new contents.
        input.release();

        Canvas canvasResult = new Canvas(inputBitmap);
        Paint paint = new Paint();

        ColorMatrix colorMatrix = new ColorMatrix();


        colorMatrix.setSaturation(adjustSaturation(filterRep
                .getSaturationAmount().getValue()));

        if (filterRep.getHueAmount() != null) {
            adjustHue(colorMatrix, filterRep.getHueAmount().getValue());
        }

        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
                colorMatrix);

        paint.setColorFilter(colorFilter);
        canvasResult.drawBitmap(inputBitmap, 0, 0, paint);
        Utils.bitmapToMat(inputBitmap, input);
        // Converting to BGR drops alpha, so the output has the same 3-channel layout that save
        // received.
        Imgproc.cvtColor(input, input,
                Imgproc.COLOR_RGBA2BGR);
        inputBitmap.recycle();

        return input;
    }

    @Override
    public boolean release() {
        return false;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filter, Context context) {
        this.filterRep = (FilterRepresentationHueSaturation) filter;
        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filter, Context context) {
        return false;
    }

    @Override
    public boolean releaseLive() {
        return false;
    }

    public FilterRepresentationHueSaturation getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationHueSaturation filterRep) {
        this.filterRep = filterRep;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    /**
     * Maps a slider value to a ColorMatrix saturation factor. Negative values scale toward 0 (-100
     * gives 0.0, -50 gives 0.5), positive values toward 2 (50 gives 1.5, 100 gives 2.0), and zero
     * keeps 1.0. Nothing is clamped, so -150 would give -0.5.
     */
    public float adjustSaturation(int value) {

		float sat = 1.0f;
		if (value < 0) {
			sat = (value + 100) / 100.f;
		}
		if (value > 0) {
			sat = value * (1) / 100.0f + 1;
		}
		return sat;
	}

    /**
     * value is in degrees. It is clamped to [-180, 180] and converted to radians, so 90 becomes
     * π/2, giving cos 0 and sin 1. The rotation turns colours about the luminance axis (weights
     * 0.213/0.715/0.072) and is post-concatenated, so it acts after whatever cm already holds. An
     * angle of zero skips the concatenation.
     */
    void adjustHue(ColorMatrix cm, float value) {
        value = cleanValue(value, 180f) / 180f * (float) Math.PI;
        if (value != 0) {
            float cosVal = (float) Math.cos(value);
            float sinVal = (float) Math.sin(value);
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;
            // ColorMatrix reads only the first 20 entries as 4 rows of 5, so the fifth row here
            // has no effect. The fourth row passes alpha through, and the fifth column adds no
            // offset.
            float[] mat = new float[] {
                    lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                    lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                    lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                    0f, 0f, 0f, 1f, 0f,
                    0f, 0f, 0f, 0f, 1f };
            cm.postConcat(new ColorMatrix(mat));
        }

    }

    /**
     * Clamps symmetrically: cleanValue(250, 180) gives 180, cleanValue(-30, 180) stays -30.
     */
    float cleanValue(float p_val, float p_limit) {
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }

}
