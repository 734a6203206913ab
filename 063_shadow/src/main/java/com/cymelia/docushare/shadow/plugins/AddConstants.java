/*
 * Holds element names and relative XPath expressions for add-menu plugin configuration. The three
 * XPath constants evaluate to the same strings as the label, help and hint key paths in
 * ActionConstants, for example "label/@key".
 */
package com.cymelia.docushare.shadow.plugins;

public abstract class AddConstants {

    public static final String ADD_PLUGIN = k("addPlugin");
    public static final String MENU_ITEM = k("menuItem");
    public static final String ADD_MENU = k("addMenu");
    public static final String PRIMARY = k("primaryKey");
    public static final String SECONDARY = k("secondaryKey");
    public static final String LABEL_XPATH = k(ActionConstants.LABEL
            + "/@" + ActionConstants.KEY);
    public static final String HELP_XPATH = k(ActionConstants.HELP
            + "/@" + ActionConstants.KEY);
    public static final String HINT_XPATH = k(ActionConstants.HINT
            + "/@" + ActionConstants.KEY);
    
    private static String k(String x) { return x; }
}
