package com.ralveno.xmlParser;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One icon entry of an onclick element; the address is relative to the files folder.
 */
@Root(name = "icon")
public class Icon {

    @Element(required = false)
    private String icon_name;

    @Element(required = false)
    private String icon_address;
}
