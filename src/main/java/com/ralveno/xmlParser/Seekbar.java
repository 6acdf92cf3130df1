package com.ralveno.xmlParser;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One seekbar entry of an onclick element. A bar named "opacity" runs 0 to 255, any other 0 to
 * 100.
 */
@Root(name = "seekbar")
public class Seekbar {

    @Element(required = false)
    private String seekbar_name;

    @Element(required = false)
    private int default_value;

    public String getSeekbar_name() {
        return seekbar_name;
    }

    public int getDefault_value() {
        return default_value;
    }
}
