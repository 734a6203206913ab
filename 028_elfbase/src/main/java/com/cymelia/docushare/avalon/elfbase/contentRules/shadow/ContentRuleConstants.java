package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

/**
 * Element names and XPaths shared by the content rule action managers, the action resources and
 * the action executions.
 */
public abstract class ContentRuleConstants {

    /** Namespace of the cr:substitution markers in an action's settings. */
    public static final String CONTENT_RULE_NAMESPACE_URI = "http://www.cymelia.com/docushare/contentRules";

    /** Commit type and event queue of the content rule events. */
    public static final String CONTENT_RULE_QUEUE = "com.cymelia.xcm.elf.ContentRule";

    /*
     * Elements of an action listed by the actions resources
     */
    public static final String CONTENT_RULE_ACTION = "contentRuleAction";

    public static final String NAME = "name";

    public static final String LABEL = "label";

    public static final String ACTION = "action";

    public static final String WALKER_ACTION = "walkerAction";

    public static final String EXCLUDE = "exclude";

    /*
     * XPaths into a manager's configuration element
     */
    public static final String NAME_XPATH = "name";

    /**
     * Selects an attribute that names a labels resource. getLabel resolves it.
     */
    public static final String LABEL_XPATH = "label/@resource";

    public static final String ACTION_XPATH = "action";

    /**
     * The element's text is the resource. A blank or missing element means no validation.
     */
    public static final String VALIDATION_RESOURCE_XPATH = "validation";

    public static final String WALKER_ACTION_XPATH = "properties/walkerAction";

    public static final String EXCLUDE_XPATH = "properties/exclude";

    /**
     * Picks the resource of the named action out of an actions document; %s is the action name.
     */
    public static final String ACTION_NAME_FORMAT_XPATH = "/actions/contentRuleAction[name='%s']/action";
}
