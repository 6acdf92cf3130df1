/*
 * Holds one pack entry read from XML by the Simple framework, with each private field bound to a
 * child element of the same name. Every element is optional, so a partial entry still parses;
 * absent strings stay null and absent numbers stay 0. The getters and setters only read and write
 * those fields, and onclick holds a further nested OnClick element.
 */
package com.ralveno.xmlParser;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Marks Pack as a type Simple can read or write as an XML element; the annotated fields below
 * define which child elements it maps.
 */
@Root
public class Pack {

    @Element(required = false)
    private String icon_name;

    @Element(required = false)
    private String icon_name_default;

    @Element(required = false)
    private String my_address;

    @Element(required = false)
    private String icon_path;

    @Element(required = false)
    private String script_path;

    /**
     * Mapped as a nested element whose content is parsed into an OnClick object rather than read
     * as text.
     */
    @Element(required = false)
    private OnClick onclick;

    @Element(required = false)
    private String my_place;

    @Element(required = false)
    private String folder_address;

    /**
     * As primitives, my_level, num_items and sort_order cannot be null; a missing element leaves
     * 0, which cannot be told apart from an explicit 0.
     */
    @Element(required = false)
    private int my_level;

    @Element(required = false)
    private String pack_type;

    @Element(required = false)
    private String pack_id;

    @Element(required = false)
    private String pack_title;

    @Element(required = false)
    private int num_items;

    @Element(required = false)
    private int sort_order;

    /**
     * Simple needs this no-argument constructor to create the object before filling its fields
     * from the XML.
     */
    public Pack() {}

    /**
     * Sets only the first eight fields declared; my_place, pack_type, pack_id, pack_title,
     * num_items and sort_order keep their defaults of null or 0 until their setters are called.
     */
    public Pack(String icon_name, String icon_name_default, String my_address, String icon_path, String script_path,
            OnClick onclick, String folder_address, int my_level) {
        this.icon_name = icon_name;
        this.icon_name_default = icon_name_default;
        this.my_address = my_address;
        this.icon_path = icon_path;
        this.script_path = script_path;
        this.onclick = onclick;
        this.folder_address = folder_address;
        this.my_level = my_level;
    }

    public String getFolder_address() {
        return folder_address;
    }

    public void setFolder_address(String folder_address) {
        this.folder_address = folder_address;
    }

    public String getIcon_name() {
        return icon_name;
    }

    public void setIcon_name(String icon_name) {
        this.icon_name = icon_name;
    }

    public String getIcon_name_default() {
        return icon_name_default;
    }

    public void setIcon_name_default(String icon_name_default) {
        this.icon_name_default = icon_name_default;
    }

    public String getMy_address() {
        return my_address;
    }

    public void setMy_address(String my_address) {
        this.my_address = my_address;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public String getScript_path() {
        return script_path;
    }

    public void setScript_path(String script_path) {
        this.script_path = script_path;
    }

    public OnClick getOnclick() {
        return onclick;
    }

    public void setOnclick(OnClick onclick) {
        this.onclick = onclick;
    }

    public String getMy_place() {
        return my_place;
    }

    public void setMy_place(String my_place) {
        this.my_place = my_place;
    }

    public int getMy_level() {
        return my_level;
    }

    public void setMy_level(int my_level) {
        this.my_level = my_level;
    }

    public String getPack_type() {
        return pack_type;
    }

    public void setPack_type(String pack_type) {
        this.pack_type = pack_type;
    }

    public String getPack_id() {
        return pack_id;
    }

    public void setPack_id(String pack_id) {
        this.pack_id = pack_id;
    }

    public String getPack_title() {
        return pack_title;
    }

    public void setPack_title(String pack_title) {
        this.pack_title = pack_title;
    }

    public int getNum_items() {
        return num_items;
    }

    public void setNum_items(int num_items) {
        this.num_items = num_items;
    }

    public int getSort_order() {
        return sort_order;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

}
