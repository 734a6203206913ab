/*
 * Builds Add-menu entries like ObjectAdd, but splits each child class into one entry per classType
 * the schema lists for it, so one class can appear several times, each with its own id and label.
 * Per-parent enable preferences, fetched through the ShadowAccess provider, hide individual
 * subtypes. Site preferences under PREFERENCES_RESOURCE supply subtype icons, group names and sort
 * priorities. Classes with no classType fall back to a single plain entry that uses the class
 * label and icon. getId(class, subtype) forms the item id used by toElement and describeIcon and
 * by the subtype keys of the group and priority maps.
 */
package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.plugins.ActionConstants;
import com.cymelia.docushare.shadow.plugins.AddConstants;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * A Manager for Add Menus which have Subtypes
 */
@Documentation("SubTypeAdd.xml")
public class SubTypeAdd extends BaseObjectAdd implements FalconAddManager {

    /**
     * Held as a Provider, so get() is called at each preference fetch.
     */
    private final Provider<ShadowAccess> shadowAccessProvider;
    /**
     * Site preference document read by getGroups, getPriorities and, for subtype icons, addIcon.
     */
    private static final String PREFERENCES_RESOURCE = "/elf/preferences/falcon.addMenu/view/site";
    /**
     * Formatted with the parent handle; for example, "h-1" gives
     * /object/h-1/elf/preferences/falcon.addMenu/enable.
     */
    private static final String ENABLED_PREFERENCES_RESOURCE = "/object/%s/elf/preferences/falcon.addMenu/enable";
    private static final String CLASSES_XPATH = ShadowConstants.CLASSES + "/" + ShadowConstants.CLASS + "/@name";
    /**
     * Formatted as (class, subtype, class). It matches an enabled entry naming both the class and
     * this subtype, or one naming the class with no classType attribute, so a class-wide entry
     * covers every subtype.
     */
    private static final String ENABLED_XPATH =
        "/preferences/enabled[(@class='%s' and @classType='%s') or (@class='%s' and not(@classType))]";
    private static final String SUBTYPE_XPATH = "/classes/class[@name='%s']/classType";

    @Inject
    public SubTypeAdd(Provider<ShadowAccess> shadowAccessProvider) {
        this.shadowAccessProvider = shadowAccessProvider;
    }

    @Override
    public Set<Element> toElement(String parentHandle, String socket) {
        if ("all".equals(socket) == false && isValidSocket(socket) == false) {
            return Collections.emptySet();
        }

        // we're going to store the add menu items
        Set<Element> addMenuItems = new HashSet<Element>();

        // we'll need these later
        Document schema = getSchema();
        // Fetched once per call and only when there is a parent. It stays null otherwise, and
        // isEnabled never passes it to ref because it returns early on a null parent.
        Document enabledPreferences =
            parentHandle == null ? null : shadowAccessProvider.get().get(
                String.format(ENABLED_PREFERENCES_RESOURCE, parentHandle));

        Set<String> possibleChildren = getChildren();

        for (String addClassName : possibleChildren) {
            // Unlike ObjectAdd, a null mixin from getMixinForChild raises no exception here; it is
            // passed straight to hasMixin.
            if (parentHandle != null) {
                // Ensure that we have permission to add this object type

                // find the mixin that must exist on the parent
                String neededMixin = this.getMixinForChild(parentHandle);

                // see if the class has that mixin
                if (!hasMixin(neededMixin, addClassName, schema)) {
                    // Like ObjectAdd, a child lacking the parent's mixin is skipped.
                    continue;
                }

                if (!hasPermission(parentHandle, addClassName)) {
                    // we don't have permission, continue
                    continue;
                }

            }

            // We do have permission to add this object type

            // build an Xml path for the classType(s)
            String subtypeXPath = String.format("/classes/class[@name = '%s']/classType/@name", addClassName);
            // see if any are specified in the schema
            List<Attribute> types = JDOMUtil.selectAttributes(schema, subtypeXPath);
            // With no classType in the schema, one item is built with an empty subtype, which
            // selects the class label and class icon. Enable preferences are not consulted for
            // such classes.
            if (types == null || types.isEmpty()) {
                // no types, no subtypes
                Element e = getMenuElement(parentHandle, addClassName, "", schema);
                if (e != null) {
                    // we created a menu element, add it to the list
                    addMenuItems.add(e);
                }
            } else {
                // we found the types, loop

                for (Attribute currType : types) {
                    // Each classType is filtered separately; for example, a class with types a and
                    // b where only b is disabled yields a single item for a.
                    if (isEnabled(enabledPreferences, parentHandle, addClassName, currType.getValue())) {
                        Element e = getMenuElement(parentHandle, addClassName, currType.getValue(), schema);
                        if (e != null) {
                            // we created a menu element, add it to the list
                            addMenuItems.add(e);
                        }
                    }
                }
            }
        }
        return addMenuItems;
    }

    @Override
    public Set<Element> toElement(String socket) {
        // A null parent skips the mixin and permission checks and makes isEnabled return true, so
        // every class and every subtype gets an item.
        return toElement(null, socket);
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
            // build an Xml path for the classType(s)
            String subtypeXPath = String.format("/classes/class[@name = '%s']/classType/@name", addClassName);
            // see if any are specified in the schema
            List<Attribute> types = JDOMUtil.selectAttributes(schema, subtypeXPath);
            // Uses the same split as toElement but with no filtering. A class gets a plain item
            // with id getId(class, ""), or one item per classType, each carrying a classType
            // attribute.
            if (types == null || types.isEmpty()) {
                // No Subtypes. backup to describing the class and having no subtype icon.
                Element item =
                    new Element(AddConstants.MENU_ITEM).setAttribute(ShadowConstants.CLASS, addClassName);
                item.setAttribute(ActionConstants.ID, getId(addClassName, ""));
                addIcon(item, addClassName, "");
                allIcons.add(item);
            } else {
                // we found the types, loop
                for (Attribute currType : types) {
                    Element item =
                        new Element(AddConstants.MENU_ITEM).setAttribute(ShadowConstants.CLASS, addClassName);
                    String subtype = currType.getValue();
                    item.setAttribute(ActionConstants.ID, getId(addClassName, subtype));
                    item.setAttribute("classType", subtype);
                    addIcon(item, addClassName, subtype);
                    allIcons.add(item);
                }

            }

        }
        return allIcons;
    }

    private String getClassLabel(String className, String subtype, Document schema) {
        String label;
        // An empty subtype gives the class's own label, with className passed as ref's third
        // argument. Otherwise the label comes from the BaseClassType mixin's classType menu item
        // whose value equals the subtype, with the subtype passed as the third argument. subtype
        // must not be null; callers pass "" when there is none.
        if (subtype.isEmpty())
            label =
                JDOMUtil.ref(schema, String.format("/classes/class[@name = '%s']/label", className), className);

        else {
            label =
                JDOMUtil
                    .ref(
                        schema,
                        String
                            .format(
                                "/classes/mixin[@name = 'com.cymelia.xcm.elf.BaseClassType']/property[@name='classType']/type/menuItems/item[value='%s']/label",
                                subtype), subtype);
        }

        return label;

    }

    protected String getId(String currChildClass, String subtype) {
        // Joins the dot-free name, class and subtype with underscores: name a.b, class x.Y and
        // subtype memo give a_b_x_Y_memo. An empty subtype leaves a trailing underscore, as in
        // a_b_x_Y_, and only an empty class yields the bare name.
        return (currChildClass.isEmpty()) ? getName().replace('.', '_') : (getName().replace('.', '_') + '_'
            + currChildClass.replace('.', '_') + "_" + subtype.replace('.', '_'));
    }

    /**
     * Construct and retrieve the Element for the menu
     */
    protected Element getMenuElement(String parentHandle, String currChildClass, String subtype,
        Document schema) {
        // if we don't have a subtype, just use the class name
        String idBase = subtype.isEmpty() ? currChildClass : subtype;

        // Children are appended as label, markup, then icon. The classType attribute is set only
        // for a non-empty subtype, and the method always returns a non-null element.
        Element item =
            new Element(AddConstants.MENU_ITEM).setAttribute(ShadowConstants.CLASS, currChildClass)
                .setAttribute(ActionConstants.ID, getId(currChildClass, subtype));

        if (!subtype.isEmpty()) {
            item.setAttribute("classType", subtype);
        }

        String label = getClassLabel(currChildClass, subtype, schema);
        if (label != null) {
            item.addContent(new Element(ActionConstants.LABEL).addContent(label)).addContent("\n");
        }

        
        Element markup = getMarkupOrResourceOrLink();
        if (markup != null) {
            item.addContent(markup).addContent("\n");
        }

        addIcon(item, currChildClass, subtype);
        return item;
    }

    /**
     * Associate Groups with items (by items's ID)
     */
    @Override
    public Map<String, String> getGroups() {
        Set<String> possibleChildren = getChildren();
        // Site preferences are fetched once for the whole map.
        Document prefs = shadowAccessProvider.get().get(PREFERENCES_RESOURCE);
        Map<String, String> groupNames = new HashMap<String, String>();
        for (String currClass : possibleChildren) {
            // For a subtype, the exact class-and-classType group is used first, then a class entry
            // without classType; with neither, that subtype gets no map entry.
            if (hasSubTypes(currClass)) {
                List<Element> subtypes = getSubTypes(currClass);
                for (Element e : subtypes) {

                    String currType = JDOMUtil.ref(e, "@name", null);
                    String groupEntry = JDOMUtil.ref(prefs,
                        String.format("/preferences/addMenu[@class='%s' and @classType='%s']/group/@name", currClass,currType),null);
                    if (groupEntry != null) {
                        groupNames.put(getId(currClass,currType), groupEntry);                        
                    }
                    else {
                        groupEntry = JDOMUtil.ref(prefs,
                            String.format("/preferences/addMenu[@class='%s' and not(@classType)]/group/@name", currClass),null);
                        if (groupEntry != null) {
                            groupNames.put(getId(currClass,currType), groupEntry);                        
                        }
                    }
                        

                };
            } else {
                // For classes without subtypes the path does not constrain classType, and the
                // entry is keyed by the one-argument getId.
                String groupEntry = JDOMUtil.ref(prefs,
                    String.format("/preferences/addMenu[@class='%s']/group/@name", currClass),null);
                if (groupEntry != null) {
                    groupNames.put(getId(currClass), groupEntry);
                }
            }
        }
        
        return groupNames;
    }

    @Override
    public Map<String, Integer> getPriorities() {
        Set<String> possibleChildren = getChildren();
        Document docTypes = shadowAccessProvider.get().get(PREFERENCES_RESOURCE);
        Map<String, Integer> priorities = new HashMap<String, Integer>();
        for (String currClass : possibleChildren) {
            // Follows the same lookup order as getGroups. An entry without sortPriority leaves the
            // id out of the map, and a non-integer value makes parseInt throw
            // NumberFormatException.
            List<Element> subTypes = getSubTypes(currClass);
            if (subTypes == null || subTypes.isEmpty()) {
                String sortPriority =
                    JDOMUtil.ref(docTypes, String
                        .format("/preferences/addMenu[@class='%s']/group/@sortPriority", currClass), null);
                if (sortPriority != null) {
                    priorities.put(getId(currClass), Integer.parseInt(sortPriority));
                }
            } else {
                for (Element e : subTypes) {                    
                                      
                    String thisSubType = JDOMUtil.ref(e, "@name", "");                   
                    String sortPriority = JDOMUtil.ref(docTypes,
                        String.format("/preferences/addMenu[@class='%s' and @classType='%s']/group/@sortPriority", currClass,thisSubType),null);
                    if (sortPriority != null) {
                        priorities.put(getId(currClass,thisSubType), Integer.parseInt(sortPriority));                       
                    }
                    else {
                        sortPriority = JDOMUtil.ref(docTypes,
                            String.format("/preferences/addMenu[@class='%s' and not(@classType)]/group/@sortPriority", currClass),null);
                        if (sortPriority != null) {
                            priorities.put(getId(currClass,thisSubType), Integer.parseInt(sortPriority));                        
                        }
                    }
                        

                };                
            }                        
            
        }                
       
        return priorities;
    }


    /**
     * Queries the schema on every call, so getGroups reads it twice for each subtyped class, once
     * through hasSubTypes and once directly.
     */
    private List<Element> getSubTypes(String currClass) {
        Document schema = getSchema();
        return JDOMUtil.selectElements(schema, String.format(SUBTYPE_XPATH, currClass));
    }

    private boolean hasSubTypes(String currClass) {
        List<Element> subTypes = getSubTypes(currClass);
        return !(subTypes == null || subTypes.isEmpty());
    }

    /**
     * With an empty subtype, an icon is added only if the class has one, using the CSS class from
     * getCSSClassNoSubType. Otherwise the subType entry in site preferences supplies the href,
     * falling back to the class icon, and the CSS class is derived from the subtype. With no href
     * from either source, no icon is added.
     */
    private void addIcon(Element e, String currChildClass, String subtype) {
        if (subtype.isEmpty()) {
            // We have no subtypes, fallthrough with class icons
            String classIcon = getClassIcon(currChildClass);
            if (classIcon != null) {
                Element icon =
                    new Element(ActionConstants.ICON).setAttribute(ActionConstants.CSS_CLASS,
                        getCSSClassNoSubType(currChildClass)).addContent("\n");
                icon.addContent(new Element(ActionConstants.THEME).setAttribute(ActionConstants.HREF,
                    classIcon).addContent("\n"));
                e.addContent(icon);
            }

        } else { // we have subtypes, getting icon from Preferences
            // Fetched on each call that has a subtype, so once per subtyped item.
            Document subTypes = shadowAccessProvider.get().get(PREFERENCES_RESOURCE);
            String iconHref = JDOMUtil.ref(subTypes, String.format(
                "/preferences/subType[@name = '%s']/icon/@src", subtype), null);
            if (iconHref == null) {
                iconHref = getClassIcon(currChildClass);
            }
            if (iconHref != null) {
                Element icon =
                    new Element(ActionConstants.ICON).setAttribute(ActionConstants.CSS_CLASS,
                        getCSSClass(subtype)).addContent("\n");
                icon.addContent(new Element(ActionConstants.THEME).setAttribute(ActionConstants.HREF,
                    iconHref).addContent("\n"));
                e.addContent(icon);
            }
        }
    }

    private boolean isEnabled(Document prefs, String parentHandle, String currClass, String subtype) {
        if (parentHandle == null) {
            // no parent, assume enabled
            return true;
        }

        // parseBoolean yields true only for "true" in any letter case. "true" is passed as the
        // third argument, and any other stored text, such as "no", disables the subtype.
        return Boolean
            .parseBoolean(JDOMUtil.ref(prefs, String.format(ENABLED_XPATH, currClass, subtype, currClass),
                "true"));
    }

    // CSS class built from the plain class id, without any subtype
    protected String getCSSClassNoSubType(String currClass) {
        return "add_" + super.getId(currClass);
    }
}
