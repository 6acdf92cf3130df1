/*
 * Draws a layer picture from file over an image at a set opacity and PorterDuff mode. All three
 * entry points funnel into combine, which keeps one scaled copy of the layer. That copy is
 * reloaded only when the target size changes. init must run first, because combine uses the stored
 * context to resolve relative layer paths. release frees the cached layer, and releaseLive also
 * frees the bitmap reused across live frames.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationCombineLayers;
import com.ralveno.utils.FileUtils;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Draws a layer image over the picture, stretched to its size, at opacity alpha (percent), with
 * the PorterDuff mode whose index is mode; mode 0 is a plain alpha blend.
 */
public class ImageFilterCombineLayers implements ImageFilter {

    private FilterRepresentationCombineLayers filterRep;
    private Context context;
    private int mWidth, mHeight;
    private Mat mInput = new Mat();
    /**
     * Scaled to the size of the last target; shared by applyFilter, save and the live path.
     */
    private Bitmap layer = null;
    private Bitmap mInputBitmap = null;

    public ImageFilterCombineLayers() {
    }

    /** Draws the layer over a mutable bitmap, loading and scaling it on first use. */
    private void combine(Bitmap target) throws HDException {
        // Reloads only on first use or a size change, so a run of live frames decodes the file
        // once.
        if (layer == null || layer.getWidth() != target.getWidth() || layer.getHeight() != target.getHeight()) {
            String address = filterRep.getsBitmap();
            // Relative paths are resolved against the resource directory, which needs the context
            // from init.
            if (!address.startsWith("/")) {
                address = FileUtils.GetResourceDir(context) + address;
            }
            Bitmap source = BitmapFactory.decodeFile(address);
            // decodeFile returns null for an unreadable file; throwing before the recycle keeps
            // the previous layer usable.
            if (source == null) {
                throw new HDException("Cannot read layer " + address);
            }
            if (layer != null) {
                layer.recycle();
            }
            // The true flag asks for filtered (smoothed) scaling.
            layer = Bitmap.createScaledBitmap(source, target.getWidth(), target.getHeight(), true);
        }
        Paint paint = new Paint();
        // Percent to 0..255 with integer division: 50 gives 127, and 120 gives 306, clamped to
        // 255.
        paint.setAlpha(Math.max(0, Math.min(255, filterRep.getAlpha().getValue() * 255 / 100)));
        // The mode indexes PorterDuff.Mode in declaration order; 0 keeps the paint's default
        // source-over drawing.
        if (filterRep.getMode() > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.values()[filterRep.getMode()]));
        }
        new Canvas(target).drawBitmap(layer, 0, 0, paint);
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException {
        Bitmap target = bitmap;
        if (filterRep.getInputImage() != null) {
            // Decoded bitmaps are immutable, so a mutable ARGB_8888 copy is drawn on instead.
            target = BitmapFactory.decodeFile(filterRep.getInputImage()).copy(Bitmap.Config.ARGB_8888, true);
        }
        combine(target);
        if (filterRep.getOutputImage() != null) {
            Utils.bitmapToMat(target, mInput);
            // Swaps RGBA to BGR so imwrite saves the colours the right way round.
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
        }
        return bitmap;
    }

    @Override
    public Mat save(Mat input) throws HDException {
        // BGR in and out, through a bitmap of the Mat's size.
        Bitmap target = Bitmap.createBitmap(input.cols(), input.rows(), Bitmap.Config.ARGB_8888);
        // matToBitmap expects RGBA, while save receives BGR.
        Imgproc.cvtColor(input, mInput, Imgproc.COLOR_BGR2RGBA);
        Utils.matToBitmap(mInput, target);
        combine(target);
        Utils.bitmapToMat(target, mInput);
        Imgproc.cvtColor(mInput, input, Imgproc.COLOR_RGBA2BGR);
        mInput.release();
        target.recycle();
        return input;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        if (mInputBitmap == null) {
            // Allocated once at the init size; Mat frames must match it for matToBitmap.
            mInputBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        if (input instanceof Bitmap) {
            new Canvas(mInputBitmap).drawBitmap((Bitmap) input, 0, 0, null);
        } else {
            Utils.matToBitmap((Mat) input, mInputBitmap);
        }
        combine(mInputBitmap);
        if (filterRep.outputIsMat) {
            Utils.bitmapToMat(mInputBitmap, mInput);
            // Three-channel result in mInput, reused and overwritten by the next frame.
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2RGB);
            return mInput;
        }
        return mInputBitmap;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filter, Context context) {
        mWidth = width;
        mHeight = height;
        filterRep = (FilterRepresentationCombineLayers) filter;
        this.context = context;
        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filter, Context context) {
        return init(width, height, filter, context);
    }

    @Override
    public boolean release() {
        mInput.release();
        if (layer != null) {
            layer.recycle();
            layer = null;
        }
        return true;
    }

    @Override
    public boolean releaseLive() {
        // Also drops the cached layer, so the next use reloads it from file.
        release();
        if (mInputBitmap != null) {
            mInputBitmap.recycle();
            mInputBitmap = null;
        }
        return true;
    }
}
