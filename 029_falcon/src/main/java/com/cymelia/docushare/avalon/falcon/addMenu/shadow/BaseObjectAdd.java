/*
 * Abstract base for add managers, driven by the manager's own configuration element. Subclasses
 * supply the menu elements, groups, priorities and icon descriptions. This class supplies shared
 * helpers: icon lookup per child class, ids and CSS classes built from the manager name, and
 * selection of the markup, resource or link to show. It also checks against the class schema
 * whether a new child class may be placed under a parent and whether the current user may write
 * there. The mixin and property for that check come from static maps keyed by the parent's class.
 */
package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.features.elf.ElfObject;
import com.cymelia.docushare.shadow.plugins.ActionConstants;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A base object add manager.
 * The data derived from the xml will be used to provide information for menu items.
 *
 */
public abstract class BaseObjectAdd extends BaseConfigManager implements FalconAddManager {

    /**
     * A Provider defers the lookup to each get() call instead of fixing one instance at injection
     * time.
     */
    @Inject
    private Provider<ShadowAccess> shadowAccessProvider;

    @Inject
    private Provider<Paths> pathsProvider;

    @Inject
    private Provider<ElfObject> elfObjectProvider;

    /* Mixin and property through which a child references a parent of the given class,
     * used to build the schema paths for the legal target and permission checks.
     */
    private static Map<String, String> mixinForChildren = new HashMap<String, String>();
    /**
     * Both maps are keyed by the parent's class as reported by ElfObject; for a parent class not
     * listed, the lookups give null.
     */
    private static Map<String, String> propertyForChildren = new HashMap<String, String>();

    static {
        mixinForChildren.put("com.cymelia.xcm.falcon.Folder", "com.cymelia.xcm.falcon.Containable");
        mixinForChildren.put("com.cymelia.xcm.falcon.Document", "com.cymelia.xcm.falcon.Containable");
        propertyForChildren.put("com.cymelia.xcm.falcon.Folder", "parent");
        propertyForChildren.put("com.cymelia.xcm.falcon.Document", "parent");
    }

    private static final String CLASSES_XPATH = ShadowConstants.CLASSES + "/" + ShadowConstants.CLASS;

    @Override
    public abstract Set<Element> toElement(String handle, String location);

    @Override
    public abstract Set<Element> toElement(String handle);

    @Override
    public abstract Set<Element> describeIcon();
    
    @Override
	public abstract Map<String, String> getGroups();
    
    @Override
	public abstract Map<String, Integer> getPriorities();

    /**
     * Maps each child class's CSS class to its small icon path. Classes with no icon entry are
     * left out. For example, a manager named "a.b" with child class "x.Y" gives the key
     * "add_a_b_x_Y".
     */
    public Map<String, String> getIcon(String location) {
        Map<String, String> icons = new HashMap<String, String>();

        // The icon document is fetched once and reused for every child class instead of once per
        // class.
        Document classIcons = shadowAccessProvider.get().get("/falcon/icons/class");

        Set<String> possibleChildren = getChildren();
        for (String currChildClass : possibleChildren) {
            String classIcon = getClassIcon(currChildClass, classIcons);
            if (classIcon != null) {
                icons.put(getCSSClass(currChildClass), classIcon);
            }
        }
        return icons;
    }

    public boolean isValidSocket(String name) {
        // A socket is valid when the config element has a node matching SOCKET_XPATH_MATCH filled
        // in with the socket name.
        return JDOMUtil.selectElement(getElement(), String.format(ActionConstants.SOCKET_XPATH_MATCH, name)) != null;
    }

    protected String getClassIcon(String currClass) {
        Document classIcons = shadowAccessProvider.get().get("/falcon/icons/class");
        return getClassIcon(currClass, classIcons);
    }

    protected String getClassIcon(String currClass, Document classIcons) {
        // Returns null when the document lists no small icon for the class.
        return JDOMUtil.ref(classIcons, String.format("/icons/icon[@class = '%s']/small", currClass), null);
    }

    protected String getCSSClass(String currClass) {
        return "add_" + getId(currClass);
    }

    /**
     * Checks in a fixed order (markup, then resource, then link) and returns a clone of the first
     * one found, or null if none. A JDOM element has one parent, so the clone can be attached to a
     * response without detaching the original from the config.
     */
    protected Element getMarkupOrResourceOrLink() {
        Paths paths = pathsProvider.get();

        // 1. What kind of file are we trying to add?
        Element confirmation = JDOMUtil.selectElement(getElement(), ActionConstants.MARKUP);
        if (confirmation != null) {
            return Element.class.cast(confirmation.clone());
        }
        confirmation = JDOMUtil.selectElement(getElement(), ActionConstants.RESOURCE);
        if (confirmation != null) {
            return Element.class.cast(confirmation.clone());
        }
        confirmation = JDOMUtil.selectElement(getElement(), ActionConstants.LINK);
        if (confirmation != null) {
            return Element.class.cast(confirmation.clone());
        }
        return null;
    }

    /**
     * The set drops duplicate class names and keeps no order.
     */
    protected Set<String> getChildren() {
        List<Element> allClasses = JDOMUtil.selectElements(getElement(), CLASSES_XPATH);
        Set<String> classes = new HashSet<String>();

        for (Element currClass : allClasses) {
            classes.add(currClass.getAttributeValue("name"));
        }

        return classes;
    }

    /**
     * The dots in the manager name and child class become underscores. With name "my.add", an
     * empty child gives "my_add", and child "a.B" gives "my_add_a_B".
     */
    protected String getId(String currChildClass) {
        return (currChildClass.isEmpty())
            ? getName().replace('.', '_')
            : getName().replace('.', '_') + '_' + currChildClass.replace('.', '_');
    }

    protected String getMixinForChild(String parentHandle) {
        return mixinForChildren.get(elfObjectProvider.get().getClass(parentHandle));
    }

    protected String getPropertyForChild(String parentHandle) {
        return propertyForChildren.get(elfObjectProvider.get().getClass(parentHandle));
    }

    protected Document getSchema() {
        return shadowAccessProvider.get().get("/falcon/schema/classes");
    }

    /**
     * A null mixin counts as satisfied, so a parent whose class maps to no mixin places no mixin
     * requirement on the child.
     */
    protected boolean hasMixin(String neededMixin, String currChildClass, Document schema) {
    	if (neededMixin == null) {
    		return true;
    	}
        return JDOMUtil.selectElement(schema, String.format("/classes/class[@name = '%s']/mixin[@name='%s']", currChildClass, neededMixin)) != null;
    }

    /**
     * Looks in the schema under the new class, then the child mixin and property for this parent,
     * for a legalTarget named after the parent's class.
     */
    protected boolean isLegalTarget(String parentHandle, String newClass) {
        Document schema = getSchema();
        String parentClass = elfObjectProvider.get().getClass(parentHandle);
        String legalTarget = JDOMUtil.ref(schema,
            String.format("/classes/class[@name='%s']/mixin[@name='%s']/property[@name='%s']/legalTargetClassOrMixin/legalTarget[@name='%s']/@name", newClass, getMixinForChild(parentHandle), getPropertyForChild(parentHandle), parentClass), null);
        // Only the legal target named after the parent's class is selected, so a parent class that
        // is not listed (or an empty name) rejects.
        if (legalTarget == null || legalTarget.isEmpty()) {
            return false;
        }

        return legalTarget.equals(parentClass);
    }

    /**
     * Resolves which permission guards adding newClass under the parent, then reads the user's
     * effective ACL on the parent for that permission.
     */
    protected boolean hasPermission(String parentHandle, String newClass) {
        Document schema = getSchema();
        String parentClass = elfObjectProvider.get().getClass(parentHandle);
        // the onReferenceTarget restriction is left off for the class specific lookup
        String permissionName = JDOMUtil.ref(schema,
            String.format(
                "/classes/class[@name='%s']/mixin[@name='%s']/property[@name='%s']/legalTargetClassOrMixin/legalTarget[@name='%s']/writeRestrictions/permission",
                newClass, getMixinForChild(parentHandle), getPropertyForChild(parentHandle), parentClass
            ), null);

        // When no class-specific permission is set, this falls back to the mixin-level permission
        // marked onReferenceTarget='true'.
        if (permissionName == null || permissionName.isEmpty()) {
            permissionName = JDOMUtil.ref(schema,
                String.format("/classes/mixin[@name='%s']/property[@name='%s']/writeRestrictions/permission[@onReferenceTarget='true']", getMixinForChild(parentHandle), getPropertyForChild(parentHandle)), null);
        }

        Document effectiveAcl = shadowAccessProvider.get().get(String.format("/object/%s/elf/ACL/permissions/%s", parentHandle, permissionName));
        String permission = JDOMUtil.ref(effectiveAcl, String.format("/effectiveACL/%s", permissionName), null);
        // parseBoolean gives true only for the text "true" in any case; a missing value or any
        // other text gives false.
        return Boolean.parseBoolean(permission);
    }
    
    protected List<Element> getLinks() {
    	// Only direct children of the config element are returned, not deeper matches.
    	return JDOMUtil.getElementChildren(getElement(), ActionConstants.LINK);
    }

}
