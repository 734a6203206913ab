/*
 * Holds the values of one property in plain fields, each starting null and set and read through
 * its own accessor, with no checks or conversion between them.
 */
package com.cymelia.docushare.cli.trans;

import java.util.ArrayList;

/**
 * One metadata property of a DS2.2 class as Convert22Schema collects it
 * (type, name, value range, menu entries, labels and help) before writing it
 * as a DS3.1 schema_prop.
 */
public class DSItem {

    private String type = null;
    private String name = null;
    /**
     * Raw list whose element types are not checked here; the setter keeps the list it is passed
     * rather than a copy.
     */
    private ArrayList itemList = null;
    private String defaultValue = null;
    /**
     * The bounds and the default are kept as text exactly as set; nothing here parses them or
     * checks min against max.
     */
    private String minValue = null;
    private String maxValue = null;
    /**
     * A string, not a boolean, so whatever text is set is returned unchanged.
     */
    private String multiValued = null;
    private String trueLabel = null;
    private String falseLabel = null;
    private ArrayList menuList = null;
    private String helpText = null;
    private String helpLabel = null;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setItemList(ArrayList itemList) { this.itemList = itemList; }

    public String getDefaultValue() { return defaultValue; }
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }

    public String getMinValue() { return minValue; }
    public void setMinValue(String minValue) { this.minValue = minValue; }

    public String getMaxValue() { return maxValue; }
    public void setMaxValue(String maxValue) { this.maxValue = maxValue; }

    public String getMultiValued() { return multiValued; }
    public void setMultiValued(String multiValued) { this.multiValued = multiValued; }

    /**
     * The two labels are independent; setting one leaves the other null until it is set too.
     */
    public String getTrueLabel() { return trueLabel; }
    public void setTrueLabel(String trueLabel) { this.trueLabel = trueLabel; }

    public String getFalseLabel() { return falseLabel; }
    public void setFalseLabel(String falseLabel) { this.falseLabel = falseLabel; }

    /**
     * Returns the stored list itself, so changes made by the caller show here.
     */
    public ArrayList getMenuList() { return menuList; }
    public void setMenuList(ArrayList menuList) { this.menuList = menuList; }

    public String getHelpText() { return helpText; }
    public void setHelpText(String helpText) { this.helpText = helpText; }

    public String getHelpLabel() { return helpLabel; }
    public void setHelpLabel(String helpLabel) { this.helpLabel = helpLabel; }
}
