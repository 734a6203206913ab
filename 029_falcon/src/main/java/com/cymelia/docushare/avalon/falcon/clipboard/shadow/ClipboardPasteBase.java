/*
 * Shared menu-item builder for the clipboard paste actions. Subclasses supply validate; toElement
 * with a parent offers one menu item only when validate accepts that parent, while toElement with
 * only a socket returns the item without any check for the "all" socket. Each item is built from
 * the action's config element: a localized label and hint from its message file, an icon with a
 * CSS class and theme href, and an optional markup, resource or link section. Group and sort
 * priority under the "clipboard" key also come from config, with defaults.
 */
package com.cymelia.docushare.avalon.falcon.clipboard.shadow;

import com.google.inject.Provider;
import com.cymelia.docushare.avalon.falcon.addMenu.shadow.BaseObjectAdd;
import com.cymelia.docushare.avalon.falcon.addMenu.shadow.FalconAddManager;
import com.cymelia.docushare.avalon.falcon.features.ClipboardFeature;
import com.cymelia.docushare.shadow.features.elf.ElfObject;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.plugins.ActionConstants;
import com.cymelia.docushare.shadow.plugins.AddConstants;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class ClipboardPasteBase extends BaseObjectAdd implements FalconAddManager {

    // XPATH for menu item labels
    public static final String LABEL_KEY_XPATH = k(ActionConstants.LABEL+"/@"+ActionConstants.KEY);
    /**
     * These XPaths are relative and are resolved against the action's config element from
     * getElement.
     */
    public static final String HINT_KEY_XPATH = k(ActionConstants.HINT+"/@"+ActionConstants.KEY);
    public static final String ICON_THEME_HREF_XPATH =
        k(ActionConstants.ICON+"/"+ActionConstants.THEME+"/@"+ActionConstants.HREF);
    
    /**
     * Returns its argument unchanged, so each constant equals the plain concatenation.
     */
    private static String k(String x) {
        return x;
    }
    
    /**
     * Instances are fetched from these providers at each use rather than kept, so the bindings'
     * scopes decide which instance a call sees.
     */
    private final Provider<ClipboardFeature> clipboardFeatureProvider;
    private final Provider<MessageFileUtil> messagePropertiesFileUtil;
    private final Provider<ElfObject> elfObjectProvider;
    

    public ClipboardPasteBase(
        Provider<ClipboardFeature> clipboardFeatureProvider,
        Provider<ElfObject> elfObjectProvider,
        Provider<MessageFileUtil> messagePropertiesFileUtil) {
        this.clipboardFeatureProvider = clipboardFeatureProvider;
        this.elfObjectProvider = elfObjectProvider;
        this.messagePropertiesFileUtil = messagePropertiesFileUtil;
    }
    
    protected abstract boolean validate(String parent);

    public ClipboardFeature getFeature() {
        return clipboardFeatureProvider.get();
    }
    
    public ElfObject getObject() {
        return elfObjectProvider.get();
    }

    @Override
    public Set<Element> toElement(String parentHandle, String socket) {
        // A rejected parent yields an empty set, never null; the socket argument plays no part
        // here.
        if (!validate(parentHandle)) {
            return Collections.emptySet();
        }
    
        Set<Element> addMenuItems = new HashSet<Element>();
        Element e = getMenuElement(parentHandle);
        if (e != null) {
            addMenuItems.add(e);
        }
        return addMenuItems;
    }
    
    public Set<Element> describeIcon() {
        Set<Element> allIcons = new HashSet<Element>();
        // Unlike the menu item, this entry carries only the id and the icon, with no label, hint
        // or markup.
        Element item = new Element(AddConstants.MENU_ITEM).setAttribute(ActionConstants.ID, makeID());
        addIcon(item);
        allIcons.add(item);
        return allIcons;
    }
    
    /**
     * For example, a name "a.b.c" gives the id "a_b_c".
     */
    private String makeID() {
        return getName().replace('.', '_'); // would be css-unfriendly otherwise
    }

    private Element getMenuElement(String parentHandle) {
        Element config = getElement();
        String id = makeID();
        Element item = new Element(AddConstants.MENU_ITEM).setAttribute(ActionConstants.ID, id);

        // Proceed to extract elements from xml config
        
        // Get the values in the currently active language.
        String label = getMessageText(JDOMUtil.ref(config, LABEL_KEY_XPATH, null));
        // A missing key in config gives null here, and getMessageText then returns whatever the
        // lookup yields, or null if it throws.
        String hint = getMessageText(JDOMUtil.ref(config, HINT_KEY_XPATH, null));
        
        // Each child is followed by a newline text node only to keep the output XML readable.
        item.addContent(new Element(ActionConstants.LABEL).addContent(label)).addContent("\n");
        item.addContent(new Element(ActionConstants.HINT).addContent(hint)).addContent("\n");
        addIcon(item);

        // Run through markup, resource, link sections of the config
        Element markup = getMarkupOrResourceOrLink();
        // The markup, resource or link section is optional; without one the item has just label,
        // hint and icon.
        if (markup != null) {
            item.addContent(markup).addContent("\n");
        }

        return item;
    }

    private String getMessageText(String key) {
        // The message file name is read from config on every call, and any exception from the
        // lookup is swallowed and turned into null.
        String messageFile = JDOMUtil.ref(getElement(), ActionConstants.MESSAGE_FILE, null);
        String s = null;
        try {
            s = messagePropertiesFileUtil.get().getXMLMessage(getPath(), messageFile, key);
        } catch (Exception e) { 
            s = null;
        }
        return s;
    }

    // adds an icon to the given element, as specified by the configuration
    private void addIcon(Element e) {
        // The icon's class is "act_" plus the name with dots as underscores, and it holds one
        // theme child whose href comes from config, or null if absent.
        Element icon =
            new Element(ActionConstants.ICON).setAttribute(ActionConstants.CSS_CLASS, getCSSClass()).addContent("\n");
        icon.addContent(new Element(ActionConstants.THEME)
            .setAttribute(ActionConstants.HREF, JDOMUtil.ref(getElement(), ICON_THEME_HREF_XPATH, null))).addContent("\n");
        e.addContent(icon);
    }
    
    public Set<Element> toElement(String socket) {
        // The "all" socket lists the item with no parent and without running validate; any other
        // socket yields an empty set.
        if ("all".equals(socket)) {
            return Collections.singleton(getMenuElement(null));
        }
        return Collections.emptySet();
    }


    @Override
    public Map<String, String> getGroups() {
        Map<String,String> groups = new HashMap<String, String>();
        // Without a configured group, "clipboard" is used as the group name.
        String groupName = JDOMUtil.ref(getElement(), ActionConstants.GROUP_PRIORITY, "clipboard");
        groups.put("clipboard", groupName);
        return groups;
    }

    @Override
    public Map<String, Integer> getPriorities() {
        Map<String,Integer> priorities = new HashMap<String, Integer>();
        // Without a configured value the priority is 2; a configured value that is not an integer
        // makes parseInt throw NumberFormatException.
        Integer priority = Integer.parseInt(JDOMUtil.ref(getElement(), ActionConstants.SORT_PRIORITY, "2"));
        priorities.put("clipboard", priority);
        return priorities;
    }

    private String getCSSClass() {
        // For example, a name "a.b" gives the class "act_a_b".
        return "act_" + getName().replace('.', '_');
    }
}
