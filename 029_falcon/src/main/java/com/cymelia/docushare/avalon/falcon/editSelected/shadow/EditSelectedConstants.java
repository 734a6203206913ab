/*
 * Names the XML tags and attributes the edit-selected resources use, plus relative XPath
 * expressions built from them. Each value equals its literal, since k returns its argument
 * unchanged; EDIT_SELECTED and PLUGIN hold the same tag text. The XPaths are built by
 * concatenation, so renaming a tag constant changes every path built from it.
 */
package com.cymelia.docushare.avalon.falcon.editSelected.shadow;

/**
 * <p>
 * Commonly used tag field values. Generally, these are all lower-case camel for xml correctness.
 * </p>
 */
public abstract class EditSelectedConstants {

    // Tags and attributes
    public static final String EDIT_SELECTED = k("editSelected");
    public static final String SOCKETS = k("sockets");
    public static final String SOCKET = k("socket");
    public static final String PLUGIN = k("editSelected");
    public static final String NAME = k("name");
    public static final String MESSAGE_FILE = k("messageFile");
    public static final String SORT_PRIORITY = k("sortPriority");
    public static final String GROUP_PRIORITY = k("groupPriorityName");
    public static final String LABEL = k("label");
    public static final String HINT = k("hint");
    public static final String HELP = k("help");
    public static final String ICON = k("icon");
    public static final String RESOURCE = k("resource");
    public static final String MARKUP = k("markup");
    public static final String KEY = k("key");
    public static final String HREF = k("href");
    public static final String LOAD = k("load");
    public static final String VALIDATION = k("validation");
    public static final String TYPE = k("type");
    public static final String MENU = k("menu");
    public static final String CONFIRMATION = k("confirmation");
    public static final String DEFAULT = k("default");
    public static final String THEME = k("theme");
    public static final String CSS_CLASS = k("cssClass");
    public static final String SVG = k("svg");
    public static final String IMAGE = k("image");
    public static final String RESOLUTION = k("resolution");

    // XPaths
    public static final String SOCKET_XPATH = k(SOCKETS + "/" + SOCKET);
    public static final String NAME_XPATH = k(NAME);
    public static final String MESSAGE_FILE_XPATH = k(MESSAGE_FILE);
    public static final String LABEL_KEY_XPATH = k(LABEL + "/@" + KEY);
    public static final String HELP_KEY_XPATH = k(HELP + "/@" + KEY);
    public static final String HINT_KEY_XPATH = k(HINT + "/@" + KEY);
    public static final String GROUP_PRIORITY_NAME_XPATH = k(GROUP_PRIORITY);
    public static final String SORT_PRIORITY_XPATH = k(SORT_PRIORITY);
    public static final String OBJECT_VALIDATION_RESOURCE_XPATH =
            k(VALIDATION + "[@" + TYPE + "='" + CONFIRMATION + "']/" + RESOURCE);
    public static final String MENU_VALIDATION_RESOURCE_XPATH =
            k(VALIDATION + "[@" + TYPE + "='" + MENU + "']/" + RESOURCE);

    /**
     * Because each field is set from a method result rather than a literal, none is a compile-time
     * constant, so other classes read the value at run time instead of inlining it.
     */
    private static String k(String s) {
        return s;
    }

}
