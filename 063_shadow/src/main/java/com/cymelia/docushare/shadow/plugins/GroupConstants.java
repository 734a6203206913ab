/*
 * Element names and XPath expressions for group configuration. LABEL_XPATH_FORMAT takes a group
 * name and selects that group's label href. LABEL_XPATH reads the first child of the labels root
 * in the localization document that the href names.
 */
package com.cymelia.docushare.shadow.plugins;

public abstract class GroupConstants {

    public static final String GROUPS = k("groups");
    public static final String GROUP = k("group");
    public static final String NAME = k("name");
    public static final String PRIORITY = k("priority");
    public static final String OTHER = k("other");
    
    public static final String LABEL_XPATH_FORMAT = k("group[name = '%s']/label/@href");    
    public static final String LABEL_XPATH = k("/labels/*[1]");
    
    private static String k(String x) { return x; }
}
