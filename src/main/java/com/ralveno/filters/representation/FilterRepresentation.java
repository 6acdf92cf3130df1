package com.ralveno.filters.representation;

import java.util.List;

public class FilterRepresentation {

	// Log tag
	private static final String LOGTAG = "FilterRep";
    private String mName;
    // Number of seekbars associated sequentially with the filter
    private int mNumSeekbars;
    // Number of bitmaps of the original required to apply the filters.
    public int requiredBitmapsApply;
    //Number of bitmaps of the original required to save the file
    public int requiredBitmapsSave;
	// Flag representing whether the filter requires inputImage,
	// outputImage or both as Mat objects
	// Both flags are set to false if none of them are required.
	public boolean inputIsMat;
	public boolean outputIsMat;
    private String inputImage;
    private String outputImage;

    /**
     * Only the name is set here; both bitmap counts stay 0 and both Mat flags stay false until a
     * subclass sets them.
     */
    public FilterRepresentation(String name) {
        this.setmName(name);
    }

    public List<SeekBarRepresentation> getSeekbarRepList() {
        // The base filter has no seekbars and returns null rather than an empty list, so callers
        // must check for null; subclasses with sliders override this.
        return null;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public int getmNumSeekbars() {
        return mNumSeekbars;
    }

    public void setmNumSeekbars(int mNumSeekbars) {
        this.mNumSeekbars = mNumSeekbars;
    }

	public String getInputImage() {
		return inputImage;
	}

	public void setInputImage(String inputImage) {
		this.inputImage = inputImage;
	}

	public String getOutputImage() {
		return outputImage;
	}

	public void setOutputImage(String outputImage) {
		this.outputImage = outputImage;
	}



}
