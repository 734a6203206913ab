/*
 * Names the elements, attributes and namespace URIs used for control definitions: templates,
 * selectors, script and style resources, dependencies and XBL binding markup. The first nine
 * values go through k, which returns its argument unchanged, so they are not compile-time
 * constants. The rest are plain literals and therefore are.
 */
package com.cymelia.docushare.shadow.plugins;

public abstract class ControlConstants {

    public static final String TEMPLATE = k("template");
    public static final String SELECTOR = k("selector");
    public static final String HREF = k("href");
    public static final String SCRIPTS = k("scripts");
    public static final String SCRIPT = k("script");
    public static final String SRC = k("src");
    public static final String TYPE = k("type");
    public static final String STYLES = k("styles");
    public static final String STYLE = k("style");
    public static final String SCRIPT_TYPE = "script-type";
    public static final String STYLE_TYPE = "style-type";
    public static final String XBL = "xbl";
    public static final String XBL_URI = "http://www.w3.org/ns/xbl";
    public static final String DSXBL_URI = "http://vendor.example/2010/docushare/controls/xbl";
    public static final String BINDING = "binding";
    public static final String ELEMENT = "element";
    public static final String RESOURCES = "resources";
    public static final String DEPENDENCY = "dependency";
    
    private static String k(String x) { return x; }
    
}
