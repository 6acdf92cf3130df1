/*
 * Holds a pack tile's views and its pack data. The image and label views are supplied after
 * construction. setBitmap and setText store their value and apply it only when the view exists,
 * while setIconImage and setIconName apply whatever was stored earlier. Either order gives the
 * same tile. The other members are plain fields returned by getters.
 */
package com.ralveno.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.ralveno.xmlParser.Seekbar;

import java.util.List;

/**
 * One pack tile: the icon image above its label, plus the pack data read from the pack XML.
 * The bitmap and text may be given before the image and label views; they are applied when the
 * views are set.
 */
public class CustomLinearLayout extends LinearLayout {

    /**
     * Pack data from the pack XML; this class only stores and returns these values.
     */
    String address, TAG, script_path, folderAddress, packID, myChildsPlace, text;
    int sortOrder, what_to_do, no_of_Seekbars, seekbar_type, my_level;
    boolean locked;
    List<Seekbar> list_of_seekbars;
    /**
     * Remembered so that an image view set later still receives it.
     */
    Bitmap bitmap;
    CustomTextView iconName;
    CustomImageView iconImage;

    public CustomLinearLayout(Context context) {
        super(context);
        // Vertical, so children stack top to bottom in the order they are added; the image sits
        // above the label only if it is added first.
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // With no image view yet, the bitmap waits in the field for setIconImage.
        if (iconImage != null)
            iconImage.setImageBitmap(bitmap);
    }

    public void setText(String text) {
        this.text = text;
        if (iconName != null)
            iconName.setText(text);
    }

    public void setIconName(CustomTextView iconName) {
        this.iconName = iconName;
        // Applies text stored earlier; if none was set, the label shows empty.
        iconName.setText(text);
    }

    public CustomTextView getIconName() {
        return iconName;
    }

    public void setIconImage(CustomImageView iconImage) {
        this.iconImage = iconImage;
        // A null stored bitmap clears the image view.
        iconImage.setImageBitmap(bitmap);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getWhat_to_do() {
        return what_to_do;
    }

    public void setWhat_to_do(int what_to_do) {
        this.what_to_do = what_to_do;
    }

    public void setMyChildsPlace(String myChildsPlace) {
        this.myChildsPlace = myChildsPlace;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getNo_of_Seekbars() {
        return no_of_Seekbars;
    }

    /**
     * Stored apart from list_of_seekbars; this class does not keep the two in step.
     */
    public void setNo_of_Seekbars(int no_of_Seekbars) {
        this.no_of_Seekbars = no_of_Seekbars;
    }

    public List<Seekbar> getList_of_seekbars() {
        return list_of_seekbars;
    }

    public void setList_of_seekbars(List<Seekbar> list_of_seekbars) {
        // The list is kept as given, not copied, so changes made through the returned list reach
        // this tile.
        this.list_of_seekbars = list_of_seekbars;
    }

    public String getScript_path() {
        return script_path;
    }

    public void setScript_path(String script_path) {
        this.script_path = script_path;
    }

    public String getFolderAddress() {
        return folderAddress;
    }

    public void setFolderAddress(String folderAddress) {
        this.folderAddress = folderAddress;
    }

    public int getSeekbar_type() {
        return seekbar_type;
    }

    public void setSeekbar_type(int seekbar_type) {
        this.seekbar_type = seekbar_type;
    }

    public int getMy_level() {
        return my_level;
    }

    public void setMy_level(int my_level) {
        this.my_level = my_level;
    }

    public String getPackID() {
        return packID;
    }

    public void setPackID(String packID) {
        this.packID = packID;
    }
}
