/*
 * Names the elements and attributes in service plugin configuration and composes the relative
 * XPath expressions BaseService reads. Examples are "label/@key" for a label's message key and
 * "icon/@href" for the icon. Each value goes through the identity method k, so composed constants
 * must stay below the names they use.
 */
package com.cymelia.docushare.shadow.plugins;

import com.cymelia.docushare.shadow.application.config.ConfigConstants;

public abstract class ServiceConstants {

    public static final String SERVICES = k("services");
    public static final String SERVICE = k("service");
    public static final String LABEL = k("label");
    public static final String HINT = k("hint");
    public static final String HELP = k("help");
    public static final String ICON = k("icon");
    public static final String LINK = k("link");
    public static final String MARKUP = k("markup");
    public static final String DEPENDENCY = k("dependency");
    public static final String GROUP_PRIORITY_NAME = k("groupPriorityName");
    public static final String SORT_PRIORITY = k("sortPriority");
    public static final String MESSAGE_FILE = k("messageFile");
    
    public static final String PATH = k("path");
    public static final String APPLICATION = k("application");
    
    public static final String KEY = k("key");
    public static final String SRC = k("src");
    public static final String HREF = k("href");
    public static final String NAME = k("name");
    
    public static final String VALIDATION = k("validation");
    public static final String FEATURE_CODE = k("featureCode");
    public static final String RESOURCE = k("resource");
    public static final String YES = k("yes");
    
    public static final String LABEL_KEY_XPATH = k(LABEL + "/@" + KEY);
    public static final String HINT_KEY_XPATH = k(HINT + "/@" + KEY);
    /**
     * Help reads the src attribute, not key, so BaseService.getHelp returns the attribute value
     * directly instead of resolving it through a message file.
     */
    public static final String HELP_SRC_XPATH = k(HELP + "/@" + SRC);
    public static final String LINK_XPATH = k(LINK);
    public static final String ICON_HREF_XPATH = k(ICON + "/@" + HREF);
    public static final String GROUP_PRIORITY_NAME_XPATH = k(GROUP_PRIORITY_NAME);
    public static final String SORT_PRIORITY_XPATH = k(SORT_PRIORITY);
    public static final String MESSAGE_FILE_XPATH = k(MESSAGE_FILE);
    /**
     * Evaluates to just "path", the child element read by BaseService.getServicePath.
     */
    public static final String SERVICE_PATH_XPATH = k(PATH);
    public static final String MARKUP_XPATH = k(MARKUP);
    
    public static final String VALIDATION_RESOURCE_XPATH = k(VALIDATION + "/" + RESOURCE);
    /**
     * An absolute expression from the document root through the element named by
     * ConfigConstants.CONFIG, ending at validation/featureCode, so the context node does not
     * affect it.
     */
    public static final String FEATURE_CODE_XPATH = k("/"
            + ConfigConstants.CONFIG + "/" + VALIDATION
            + "/" + FEATURE_CODE);
    
    private static String k(String x) { return x; }
}
