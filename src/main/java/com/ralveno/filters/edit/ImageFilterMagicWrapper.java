/*
 * Adapts a FilterRepresentationMagicWrapper to ImageFilterMagic. It copies saturation, clarity,
 * vibrance, clip limit and tile size into a new FilterRepresentationMagic, and points that
 * representation's two temporary CLAHE image paths into the cache directory. applyFilter and save
 * are forwarded to the wrapped filter. The four-argument constructor and init build the same state
 * and delete any existing temp files, so images left by an earlier run are gone before the first
 * apply. release forwards to the wrapped filter and deletes the temp files again. The no-argument
 * constructor leaves filterMagic null, so init must run before applying or releasing.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.adapter.edit.ImageFilterMagic;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationMagic;
import com.ralveno.filters.representation.edit.FilterRepresentationMagicWrapper;
import com.ralveno.utils.FileUtils;

import java.io.File;

import org.opencv.core.Mat;

public class ImageFilterMagicWrapper implements ImageFilter {

    String mName = "Magic";
    int mWidth;
    int mHeight;
    FilterRepresentationMagicWrapper filterRep;
    ImageFilterMagic filterMagic;
    Context context;
    FilterRepresentationMagic filterRepMagic;


    public ImageFilterMagicWrapper() {

    }

    public ImageFilterMagicWrapper(int width, int height, FilterRepresentationMagicWrapper filterRep, Context context) {

        mWidth = width;
        mHeight = height;
        this.filterRep = filterRep;
        this.context = context;

        filterRepMagic = new FilterRepresentationMagic("magic",
                filterRep.getSaturation(), filterRep.getClarity(), filterRep.getVibrance());
        filterRepMagic.setClipLimit(filterRep.getClipLimit());
        filterRepMagic.setTileSize(filterRep.getTileSize());

        // The file names are fixed strings, so instances sharing a cache directory also share
        // these two paths.
        filterRepMagic.setTempClahe1Address(FileUtils.GetCacheDir(context) + "temp_clahe_1.png");
        filterRepMagic.setTempClahe2Address(FileUtils.GetCacheDir(context) + "temp_clahe_2.png");

        filterMagic = new ImageFilterMagic(width, height, filterRepMagic);

        // The temp files are deleted after ImageFilterMagic is constructed. Deletion failures are
        // ignored, since File.delete's result is discarded.
        if (new File(FileUtils.GetCacheDir(context) + "temp_clahe_1.png").exists()) {
            new File(FileUtils.GetCacheDir(context) + "temp_clahe_1.png").delete();
        }

        if (new File(FileUtils.GetCacheDir(context) + "temp_clahe_2.png").exists()) {
            new File(FileUtils.GetCacheDir(context) + "temp_clahe_2.png").delete();
        }

        Log.i("ImageFilterMagicWrap", "mageFilterMagicWrapper initialized");
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException {
        Log.i("ImageFilterMagicWrap", "mageFilterMagicWrapper apply called");
        // The result is whatever ImageFilterMagic returns; this wrapper adds only logging.
        return filterMagic.applyFilter(bitmap);
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        return null;
    }

    @Override
    public Mat save(Mat input) throws HDException {
        return filterMagic.save(input);
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filterRep, Context context) {

        // init repeats the constructor's setup so instances made with the no-argument constructor
        // end up in the same state, with a freshly built filterMagic.
        mName = "Magic";

        mWidth = width;
        mHeight = height;

        this.filterRep = (FilterRepresentationMagicWrapper) filterRep;
        this.context = context;

        this.filterRepMagic = new FilterRepresentationMagic("magic",
                this.filterRep.getSaturation(), this.filterRep.getClarity(), this.filterRep.getVibrance());
        this.filterRepMagic.setClipLimit(this.filterRep.getClipLimit());
        this.filterRepMagic.setTileSize(this.filterRep.getTileSize());

        this.filterRepMagic.setTempClahe1Address(FileUtils.GetCacheDir(context) + "temp_clahe_1.png");
        this.filterRepMagic.setTempClahe2Address(FileUtils.GetCacheDir(context) + "temp_clahe_2.png");

        filterMagic = new ImageFilterMagic(width, height, this.filterRepMagic);

        if (new File(FileUtils.GetCacheDir(context) + "temp_clahe_1.png").exists()) {
            new File(FileUtils.GetCacheDir(context) + "temp_clahe_1.png").delete();
        }

        if (new File(FileUtils.GetCacheDir(context) + "temp_clahe_2.png").exists()) {
            new File(FileUtils.GetCacheDir(context) + "temp_clahe_2.png").delete();
        }

        Log.i("ImageFilterMagicWrap", "mageFilterMagicWrapper initialized");

        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filterRep, Context context) {
        return false;
    }

    @Override
    public boolean release() {
        // The wrapped filter is released first, then the temp files it may have written are
        // removed; this needs context, so init or the full constructor must have run.
        filterMagic.release();
        if (new File(FileUtils.GetCacheDir(context) + "temp_clahe_1.png").exists()) {
            new File(FileUtils.GetCacheDir(context) + "temp_clahe_1.png").delete();
        }

        if (new File(FileUtils.GetCacheDir(context) + "temp_clahe_2.png").exists()) {
            new File(FileUtils.GetCacheDir(context) + "temp_clahe_2.png").delete();
        }

        return true;
    }

    @Override
    public boolean releaseLive() {
        return false;
    }

}
