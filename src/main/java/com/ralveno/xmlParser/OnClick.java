package com.ralveno.xmlParser;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The onclick element of a pack XML: what a tap on the pack's icon does and which sliders it
 * shows. Element names are the field names, as in Pack.
 */
@Root
public class OnClick {

    /**
     * 1 applies the script, 2 opens the folder, 3 does both, 4 does nothing here.
     */
    @Element(required = false)
    private int what_to_do;

    @Element(required = false)
    private String my_child_place;

    @Element(required = false)
    private boolean is_locked;

    @Element(required = false)
    private int number_of_seekbars;

    @Element(required = false)
    private int seekbar_type;

    @ElementList(required = false)
    private List<Seekbar> list_of_seekbars;

    public int getWhat_to_do() {
        return what_to_do;
    }

    public String getMy_child_place() {
        return my_child_place;
    }

    public boolean isIs_locked() {
        return is_locked;
    }

    public int getNumber_of_seekbars() {
        return number_of_seekbars;
    }

    public int getSeekbar_type() {
        return seekbar_type;
    }

    public List<Seekbar> getList_of_seekbars() {
        return list_of_seekbars;
    }
}
