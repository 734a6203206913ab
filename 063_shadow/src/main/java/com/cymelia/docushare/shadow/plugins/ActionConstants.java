/*
 * Names the XML elements and attributes used in action plugin configuration, and builds relative
 * XPath expressions and String.format templates from those names for reading the documents. Every
 * value goes through k, which returns its argument unchanged, so each constant is exactly the
 * literal or concatenation shown. Later constants are built from earlier ones, and static fields
 * initialize top to bottom, so the order of declaration matters.
 */
package com.cymelia.docushare.shadow.plugins;

import com.cymelia.docushare.shadow.application.config.ConfigConstants;

public abstract class ActionConstants {
    public static final String ACTION_ICON = k("actionIcon");
    public static final String NAME = k("name");
    public static final String ID = k("id");
    public static final String MESSAGE_FILE = k("messageFile");
    public static final String SORT_PRIORITY = k("sortPriority");
    public static final String GROUP_PRIORITY = k("groupPriorityName");
    public static final String OBJECT_CLASS = k("objectClass");
    public static final String LABEL = k("label");
    public static final String HINT = k("hint");
    public static final String HELP = k("help");
    public static final String ICON = k("icon");
    public static final String KEY = k("key");
    public static final String LINK = k("link");
    public static final String HREF = k("href");
    public static final String REL = k("rel");
    public static final String TYPE = k("type");
    public static final String COMPLETION = k("completion");
    public static final String VALIDATION = k("validation");
    public static final String FEATURE_CODE = k("featureCode");
    public static final String RESOURCE = k("resource");
    public static final String MARKUP = k("markup");
    public static final String YES = k("yes");
    public static final String NO = k("no");
    public static final String NEVER = k("never");
    public static final String DEFAULT = k("default");
    public static final String THEME = k("theme");
    public static final String CSS_CLASS = k("cssClass");
    public static final String SVG = k("svg");
    public static final String IMAGE = k("image");
    public static final String RESOLUTION = k("resolution");
    public static final String SOCKETS = k("sockets");
    public static final String SOCKET = k("socket");

    /**
     * Resolves to "sockets/socket". Because k is a method call, these fields are not compile-time
     * constants. Moving this line above SOCKETS or SOCKET would concatenate null instead of the
     * names.
     */
    public static final String SOCKET_XPATH = k(SOCKETS + '/' + SOCKET);
    /**
     * A String.format template. Formatting it with "edit" gives "sockets/socket[.='edit']", which
     * matches a socket whose text equals the argument. An argument containing a single quote would
     * end the string literal early.
     */
    public static final String SOCKET_XPATH_MATCH = k(SOCKETS + '/' + SOCKET
            + "[.='%s']");
    public static final String NAME_XPATH = k(NAME);
    public static final String MESSAGE_FILE_XPATH = k(MESSAGE_FILE);
    public static final String LABEL_KEY_XPATH = k(LABEL + "/@" + KEY);
    public static final String HELP_KEY_XPATH = k(HELP + "/@" + KEY);
    public static final String HINT_KEY_XPATH = k(HINT + "/@" + KEY);
    public static final String SOCKET_KEY_FORMAT_XPATH = k("%s[@" + SOCKET
            + "='%s']/@" + KEY);
    public static final String KEY_FORMAT_XPATH = k("%s/@" + KEY);
    public static final String GROUP_PRIORITY_NAME_XPATH = k(GROUP_PRIORITY);
    public static final String ICON_XPATH = k(ICON);
    public static final String SORT_PRIORITY_XPATH = k(SORT_PRIORITY);
    public static final String PRIORITY_FORMAT_XPATH = k("%s[@" + OBJECT_CLASS
            + "='%s']");
    public static final String LINK_XPATH = k(LINK);
    public static final String VALIDATION_RESOURCE_XPATH = k(VALIDATION
            + "/" + RESOURCE);
    /**
     * Selects the action attribute of a completion whose socket attribute equals the argument. The
     * next constant selects only completions that have no socket attribute at all.
     */
    public static final String SOCKET_COMPLETION_FORMAT_XPATH = k(COMPLETION
            + "[@socket='%s']/@action");
    public static final String COMPLETION_FORMAT_XPATH = k(COMPLETION
            + "[not(@socket)]/@action");
    public static final String ALWAYS_SHOW_XPATH = k("@alwaysShow");
    /**
     * This expression is absolute, starting at the document root and the element named by
     * ConfigConstants.CONFIG, so the context node does not change its result.
     */
    public static final String FEATURE_CODE_XPATH = k("/"
            + ConfigConstants.CONFIG + "/" + VALIDATION
            + "/" + FEATURE_CODE);

    public static final String ACTIONS = k("actions");
    public static final String ACTION = k("action");
    public static final String ENABLED = k("enabled");
    
    /**
     * Identity function: it changes only how the constants are initialized, never their values.
     */
    private static String k(String x) { return x; }
}
