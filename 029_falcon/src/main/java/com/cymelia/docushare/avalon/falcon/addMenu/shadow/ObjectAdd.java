/*
 * Builds Add-menu XML for the classes returned by getChildren: menuItem elements carrying class,
 * id, label, icon and markup, plus icon-only descriptions and per-item group and sort-priority
 * maps. Both toElement variants first check the socket and then call getMenuElement for each
 * child. The parent-aware variant also filters children by the mixin the parent requires and by
 * permission. The schema from getSchema is read once per call and passed down for label lookups,
 * and addIcon is shared by menu building and describeIcon.
 */
package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.plugins.ActionConstants;
import com.cymelia.docushare.shadow.plugins.AddConstants;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * UI plug-in for Add menu
 */
@Documentation("ObjectAdd.xml")
public class ObjectAdd extends BaseObjectAdd implements FalconAddManager {

    /**
     * No-argument constructor marked for Guice injection; it holds no state of its own.
     */
    @Inject
    public ObjectAdd() {
    }

    @Override
    public Set<Element> toElement(String parentHandle, String socket) {
        // Unless the socket is the literal "all" or passes isValidSocket, no menu is produced. For
        // example, a socket "toolbar" that fails isValidSocket yields an empty, immutable set.
        if ("all".equals(socket) == false && isValidSocket(socket) == false) {
            return Collections.emptySet();
        }

        Set<String> possibleChildren = getChildren();
        Set<Element> elements = new HashSet<Element>();
        Document schema = getSchema();
        // With no parent the mixin stays null and is handed to hasMixin as such. A parent for
        // which getMixinForChild returns null aborts the whole call with IllegalArgumentException
        // instead of returning an empty set.
        String neededMixin = (parentHandle == null ? null : this.getMixinForChild(parentHandle));
        if (parentHandle != null && neededMixin == null) {
            throw new IllegalArgumentException("Unable to add child to " + parentHandle);
        }
        for (String currChildClass : possibleChildren) {
            if (!hasMixin(neededMixin, currChildClass, schema)) {
                continue;
            }
            // Permission is checked only when there is a parent; with a null parent every child
            // passing the mixin test gets an item.
            if (parentHandle == null || hasPermission(parentHandle, currChildClass)) {
                Element childElement = getMenuElement(parentHandle, currChildClass, schema);
                if (childElement != null) {
                    elements.add(childElement);
                }
            }
        }
        // Returned as a HashSet, so the order of the items is unspecified.
        return elements;
    }

    @Override
    public Set<Element> toElement(String socket) {
        if ("all".equals(socket) == false && isValidSocket(socket) == false) {
            return Collections.emptySet();
        }

        // Unlike the two-argument form, there is no mixin or permission filtering: every child
        // class yields an item built with a null parent.
        Set<String> possibleChildren = getChildren();
        Set<Element> elements = new HashSet<Element>();
        Document schema = getSchema();
        for (String currChildClass : possibleChildren) {
            Element childElement = getMenuElement(null, currChildClass, schema);
            if (childElement != null) {
                elements.add(childElement);
            }
        }
        return elements;
    }

    /** Describe Icons to return to client
     * 
     */
    @Override
    public Set<Element> describeIcon() {
        Set<Element> allIcons = new HashSet<Element>();
        Document schema = this.getSchema();

        Set<String> possibleChildren = getChildren();
        for (String addClassName : possibleChildren) {
            // Icon descriptions carry only class and id, without label or markup; the icon child
            // is added only when getClassIcon returns a value.
            Element item =
                new Element(AddConstants.MENU_ITEM).setAttribute(ShadowConstants.CLASS, addClassName)
                    .setAttribute(ActionConstants.ID, getId(addClassName));
            addIcon(item, addClassName);
            allIcons.add(item);

        }
        return allIcons;
    }

    @Override
    public Map<String, String> getGroups() {
        Set<String> possibleChildren = getChildren();

        Map<String, String> groups = new HashMap<String, String>();
        // One group name, read from this plug-in's own element, is shared by all children; if the
        // lookup yields null, each id maps to null.
        String groupName =
            JDOMUtil.ref(getElement(), ActionConstants.GROUP_PRIORITY, null);
        for (String currChildClass : possibleChildren) {
            groups.put(getId(currChildClass), groupName);
        }

        return groups;
    }

    @Override
    public Map<String, Integer> getPriorities() {
        Set<String> possibleChildren = getChildren();
        Map<String, Integer> priorities = new HashMap<String, Integer>();

        // A single priority applies to every child, with "1" given to ref as the fallback. A
        // non-integer value makes parseInt throw NumberFormatException, which fails the whole
        // call.
        Integer priority =
            Integer.parseInt(JDOMUtil.ref(getElement(), ActionConstants.SORT_PRIORITY, "1"));
        for (String currChildClass : possibleChildren) {
            priorities.put(getId(currChildClass), priority);
        }

        return priorities;
    }

    /**
     * Appends an icon element holding a theme child with the icon href, and adds nothing when the
     * class has no icon. The newline text nodes separate children in the serialized XML.
     */
    private void addIcon(Element e, String currChildClass)
    {
        String classIcon = getClassIcon(currChildClass);
        if (classIcon != null)
        {
            Element icon =
                new Element(ActionConstants.ICON).setAttribute(ActionConstants.CSS_CLASS,
                    getCSSClass(currChildClass)).addContent("\n");
            icon.addContent(new Element(ActionConstants.THEME).setAttribute(ActionConstants.HREF, classIcon)
                .addContent("\n"));

            e.addContent(icon);
        }

    }

    /**
     * Construct and retrieve the Element for the menu
     */
    private Element getMenuElement(String parentHandle, String currChildClass, Document schema) {

        // Children are appended in the order label, icon, markup, with newline text after the
        // label and the markup. The method always returns a non-null element.
        Element item =
            new Element(AddConstants.MENU_ITEM).setAttribute(ShadowConstants.CLASS, currChildClass)
                .setAttribute(ActionConstants.ID, getId(currChildClass));
        String label = getClassLabel(currChildClass, schema);
        if (label != null) {
            item.addContent(new Element(ActionConstants.LABEL).addContent(label)).addContent("\n");
        }
        addIcon(item, currChildClass);

        Element markup = getMarkupOrResourceOrLink();
        if (markup != null) {
            item.addContent(markup).addContent("\n");
        }

        return item;
    }

    private String getClassLabel(String className, Document schema) {
        // For className "Foo" the path is /classes/class[@name = 'Foo']/label. A missing label
        // falls back to the raw class name, so the result is never null.
        String label = JDOMUtil.ref(schema, String.format("/classes/class[@name = '%s']/label", className), null);
        return (label == null) ? className : label;
    }

}
