/*
 * Holds the element names and XPath expressions shared by the event classes. The XPaths with %s
 * placeholders are completed with String.format. Each value passes through k, which returns its
 * argument unchanged.
 */
package com.cymelia.docushare.avalon.elfbase.events.shadow;

public abstract class EventsConstants {

    public static final String EVENTS = k("events");

    public static final String PRIORITY = k("priority");

    /*
     * Common XPaths
     */
    public static final String NAME_XPATH = k("name");

    public static final String LABEL_XPATH = k("label/@resource");

    public static final String LICENSE = k("license");

    public static final String LICENSE_NAME_XPATH = k("license/@name");

    public static final String LICENSE_TEST_XPATH = k("license/@test");

    public static final String PRIORITY_XPATH = k("priority");

    /*
     * Static internal Xpaths
     */
    public static final String PROPERTY_CHANGED = k("propertyChanged");

    /**
     * Name of the attribute on a propertyChanged element that carries the action: empty, add,
     * remove or another value.
     */
    public static final String PROPERTY_CHANGED_ACTION = k("action");

    public static final String ADD = k("add");

    public static final String REMOVE = k("remove");

    public static final String MIXIN_DISABLED = k("mixinDisabled");

    public static final String OBJECT_CREATED = k("objectCreated");

    public static final String ANCESTOR_PROPERTY = k("ancestorProperty");

    /*
     * Static event resource Xpaths
     */
    public static final String PROPERTY_CHANGED_XPATH = k("/events/event/propertyChanged");

    /**
     * Takes three arguments: class or mixin, class or mixin again, then property. Relative to an
     * object element, it matches a child whose local name equals the prefix name registered for
     * 'classOrMixin/' or the plain name, then that child's property element.
     */
    public static final String PROPERTY_PREFIXES_XPATH = k("./*[local-name()=/request/prefixes/prefix[. = '%s/']/@name or local-name()='%s']/%s");

    public static final String MIXIN_DISABLED_XPATH = k("/events/event/mixinDisabled");

    public static final String MIXIN_XPATH = k("/request/objects/object/%s[@enabled='false']");

    /**
     * Applies the same prefix-or-plain-name test, but absolutely from the request root and only to
     * elements with enabled='false'; both placeholders take the mixin name.
     */
    public static final String MIXIN_PREFIXES_XPATH = k("/request/objects/object/*[local-name()=/request/prefixes/prefix[. = '%s/']/@name or local-name()='%s'][@enabled='false']");

    public static final String OBJECT_CREATED_XPATH = k("/events/event/objectCreated");

    public static final String OBJECT_XPATH = k("/request/objects/object");

    public static final String ANCESTOR_XPATH = k("%s/%s");

    public static final String ANCESTOR_PREFIXES_XPATH = k("*[local-name()=/request/prefixes/prefix[. = '%s/']/@name or local-name()='%s']/%s");

    private static String k(String x) {
        return x;
    }
}
