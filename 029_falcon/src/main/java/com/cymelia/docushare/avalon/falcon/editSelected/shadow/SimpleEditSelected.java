/*
 * Builds the XML description of an edit-selected menu action from its configuration element
 * (returned by getElement) and decides whether the action is permitted. Label, help and hint text
 * are looked up in a message file named by the configuration, icon theme hrefs are rewritten
 * through Paths, and a confirmation element is copied from the configuration. Both validate
 * methods fetch an allowable document through ShadowAccess and grant permission when its
 * /allowable/permit text is empty or equals ActionConstants.YES. The per-handle form does one such
 * lookup for each handle, filling a URI template with that handle.
 */
package com.cymelia.docushare.avalon.falcon.editSelected.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.plugins.ActionConstants;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.routing.Template;

/**
 * The simplest possible implementation of a FalconEditSelected.
 */
public class SimpleEditSelected extends BaseConfigManager implements
        FalconEditSelected {

    /**
     * Each provider is resolved with get() at the point of use rather than once in the
     * constructor.
     */
    private final Provider <ShadowAccess> shadowAccessProvider;
    private final Provider <MessageFileUtil> messageFileUtil;
    private final Provider <Paths> pathsProvider;    

    @Inject
    SimpleEditSelected(Provider <MessageFileUtil> messageFileUtil,
    		Provider <Paths> pathsProvider, Provider <ShadowAccess> shadowAccessProvider) {
        this.messageFileUtil = messageFileUtil;
        this.pathsProvider = pathsProvider;
        this.shadowAccessProvider = shadowAccessProvider;
    }

    @Override
    public String getLabel() {
        // The label key defaults to "menuKey" when the configuration names none, so a label lookup
        // is always made; help and hint instead become null when their key is absent.
        String key = getLabelKey();
        return messageFileUtil.get().getXMLMessage(getPath(),
                getMessageFileName(), key);
    }

    @Override
    public Element toElement(final String socket) {
        // Children are added in a fixed order: label, optional help, hint, optional icon, optional
        // confirmation, with newline text nodes after the text elements.
        Element e = new Element("action");
        e.setAttribute("name", this.getName());
        e.setAttribute("id", this.getId());
        e.addContent("\n");
        String label = this.getLabel();
        e.addContent(new Element("label").addContent(label)).addContent("\n");
        String help = this.getHelp();
        if (help != null) {
            e.addContent(new Element("help").addContent(help)).addContent("\n");
        }
        // When no hint key is configured the label text is reused, so the output always carries a
        // hint element.
        String hint = this.getHint();
        if (hint != null) {
            e.addContent(new Element("hint").addContent(hint)).addContent("\n");
        } else {
            e.addContent(new Element("hint").addContent(label)).addContent("\n");
        }
        Element icon = this.getIconElement();
        if (icon != null) {
            e.addContent(icon);
        }
        Element confirmation = this.getMarkupOrResource();
        if (confirmation != null) {
            e.addContent(confirmation);
        }
        return e;
    }

    public String getCSSClass() {
        // For an id of "edit_selected" this yields "menu_edit_selected"; getIconElement uses the
        // same class, which ties the map key from getIcon to the icon element.
        return "menu_" + this.getId();
    }

    public Map<String, String> getIcon(final String themeBase) {
        // Returns an empty map when there is no icon element, when themeBase is null, or when no
        // theme href is found; otherwise it returns one entry mapping the CSS class to the href
        // rebased with protocolToThemeBase.
        Element icon = this.getElement().getChild(EditSelectedConstants.ICON);
        if (icon == null) {
            return Collections.emptyMap();
        }

        Paths paths = pathsProvider.get();
        String cssClass = this.getCSSClass();
        String href;
        if (themeBase != null) {
            href = JDOMUtil.ref(icon, String.format("%s/@%s",
                            EditSelectedConstants.THEME, EditSelectedConstants.HREF), null);
            if (href != null) {
                return Collections.singletonMap(cssClass, paths.protocolToThemeBase(href, themeBase));
            }
        }
        
        return Collections.emptyMap();
    }

    public boolean isValidSocket(final String name) {
        // True when the socket XPath pattern, filled with the given name, selects at least one
        // element of the configuration.
        return JDOMUtil.selectElement(this.getElement(), String.format(
                ActionConstants.SOCKET_XPATH_MATCH, name)) != null;
    }

    @Override
    public Element describeIcon() {
        Element e = new Element("action");
        e.setAttribute(EditSelectedConstants.NAME, this.getName());
        e.setAttribute("id", this.getId());
        e.addContent("\n");
        Element icon = this.getIconElement();
        if (icon != null) {
            e.addContent(icon);
        }
        return e;
    }

    @Override
    public String getGroupPriorityName() {
        // Actions whose configuration has no group priority name fall into the "other" group.
        return JDOMUtil.ref(getElement(), EditSelectedConstants.GROUP_PRIORITY_NAME_XPATH, "other");
    }

    @Override
    public Set<String> getSocketName() {
        // Collects the trimmed text of every socket element; duplicates collapse and order is not
        // kept.
        return elementsTextValueSet(JDOMUtil.selectElements(getElement(), EditSelectedConstants.SOCKET_XPATH));
    }
    
    private Set <String> elementsTextValueSet(final List <Element> elements) {
        Set <String> values = new HashSet <String>();
        for (Element element:elements) {
            values.add(element.getTextTrim());
        }
        return values;
    }

    @Override
    public int getSortPriority() {
        // Defaults to 1 when no sort priority is configured; text that is not an integer makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(JDOMUtil.ref(getElement(),
                EditSelectedConstants.SORT_PRIORITY_XPATH, "1"));
    }

    @Override
    public boolean validate() {
        // No validation resource, or a blank one, means the action is always allowed.
        Element validation = JDOMUtil.selectElement(getElement(),
                EditSelectedConstants.MENU_VALIDATION_RESOURCE_XPATH);
        if (validation == null) {
            return true;
        }
        String resource = validation.getTextTrim();
        if (resource == null || resource.isEmpty()) {
            return true;
        }
        // A missing allowable document denies the action, while a document lacking a permit
        // element is treated as an error below.
        Document allowable = shadowAccessProvider.get().get(resource);
        if (allowable == null) {
            return false;
        }
        Element permit = JDOMUtil.selectElement(allowable, "/allowable/permit");
        if (permit == null) {
            throw new WebSystemException(String.format(
                    "The response data from the allowable resource %s is invalid", resource));
        }
        String permitValue = permit.getTextTrim();
        return permitValue.isEmpty() || permitValue.equals(ActionConstants.YES);
    }

    @Override
    public Set <String> validate(final Set <String> handles,
            final String parentHandle) {
        // An empty set returns at once, before any resource lookup.
        if (handles.isEmpty()) {
            return Collections.emptySet();
        }
        Element validation = JDOMUtil.selectElement(getElement(),
                EditSelectedConstants.OBJECT_VALIDATION_RESOURCE_XPATH);
        if (validation == null) {
            // Without a validation resource the caller's own set object comes back unchanged, not
            // a copy.
            return handles;
        }
        String resource = validation.getTextTrim();
        if (resource == null || resource.isEmpty()) {
            return handles;
        }
        Set <String> handlesThatCan = new HashSet <String>();
        for (String curr:handles) {
            // A fresh parameter map per handle; "parent" is supplied only when the parent handle
            // is non-empty.
            Map <String,String> handleParams = new HashMap <String,String>();
            handleParams.put("handle", curr);
            if (parentHandle != null && !parentHandle.isEmpty()) {
                handleParams.put("parent", parentHandle);
            }
            // The resource is a URI template, so with a resource of "/check/{handle}" and a handle
            // of "File-12" the lookup goes to "/check/File-12".
            Document allowable = shadowAccessProvider.get().get(
                    new Template(resource).format(handleParams));
            if (allowable == null) {
                // A handle whose lookup returns no document is left out of the result instead of
                // failing the whole call.
                continue;
            }
            Element permit = JDOMUtil.selectElement(allowable, "/allowable/permit");
            if (permit == null) {
                throw new WebSystemException(String.format(
                        "The response data from the allowable resource %s is invalid", resource));
            }
            String permitValue = permit.getTextTrim();
            if (permitValue.isEmpty() || permitValue.equals(ActionConstants.YES)) {
                handlesThatCan.add(curr);
            }
        }
        return handlesThatCan;
    }    

    /**
     * Returns the value from the menu configuration file associated with the
     * help key, or null if there is no such key.
     */
    protected String getHelp() {
        String key = getHelpKey();
        return key == null ? null : messageFileUtil.get().getXMLMessage(
                getPath(), getMessageFileName(), key);
    }

    protected String getHint() {
        String key = getHintKey();
        return key == null ? null : messageFileUtil.get().getXMLMessage(
                getPath(), getMessageFileName(), key);
    }

    protected String getId() {
        // Without an id attribute the name is used with dots turned into underscores, so
        // "edit.selected" becomes "edit_selected".
        return JDOMUtil.ref(getElement(), "@"+ActionConstants.ID, 
                this.getName().replace('.', '_'));
    }

    protected Element getMarkupOrResource() {
        Paths paths = this.pathsProvider.get();
        Element confirmation =JDOMUtil.selectElement(getElement(), EditSelectedConstants.MARKUP);
        if (confirmation != null) {
            // The match is cloned because a JDOM element can have only one parent; adding the
            // configuration's own element to the output would throw unless it were first detached
            // from the configuration. Markup wins over resource, and resource over load.
            return Element.class.cast(confirmation.clone());
        }
        confirmation = JDOMUtil.selectElement(getElement(), EditSelectedConstants.RESOURCE);
        if (confirmation != null) {
            return Element.class.cast(confirmation.clone());
        }
        confirmation = JDOMUtil.selectElement(getElement(), EditSelectedConstants.LOAD);
        if (confirmation != null) {
            return Element.class.cast(confirmation.clone());
        }
        return null;
    }

    protected Element getIconElement() {
        Element newIcon = null;
        Element icon = this.getElement().getChild(EditSelectedConstants.ICON);
        if (icon != null) {
            Paths paths = this.pathsProvider.get();
            // A new icon element is built rather than copying the configured one, so the output
            // gets the CSS class and a normalised type attribute.
            newIcon = new Element(EditSelectedConstants.ICON).setAttribute(EditSelectedConstants.CSS_CLASS,
                    this.getCSSClass()).addContent("\n");
            String iconType = JDOMUtil.ref(icon, "@"+EditSelectedConstants.TYPE, EditSelectedConstants.IMAGE);
            newIcon.setAttribute(EditSelectedConstants.TYPE, iconType);
            List <Element> themes = JDOMUtil
                    .getElementChildren(icon, EditSelectedConstants.THEME);
            for (Element t:themes) {
                // Theme hrefs here go through protocolToCommandBase, whereas getIcon rebases them
                // with protocolToThemeBase.
                Element currTheme = new Element(EditSelectedConstants.THEME).setAttribute(EditSelectedConstants.HREF,
                        paths.protocolToCommandBase(t.getAttributeValue(EditSelectedConstants.HREF)));
                if (EditSelectedConstants.IMAGE.equals(iconType)) {
                    // Only image icons get a resolution attribute, which defaults to "1x".
                    currTheme.setAttribute(EditSelectedConstants.RESOLUTION, JDOMUtil
                            .ref(t, "@"+EditSelectedConstants.RESOLUTION, "1x"));
                }
                newIcon.addContent(currTheme.addContent("\n"));
            }
        }
        return newIcon;
    }

    protected String getLabelKey() {
        return JDOMUtil.ref(getElement(),
                EditSelectedConstants.LABEL_KEY_XPATH, "menuKey");
    }

    protected String getHelpKey() {
        return JDOMUtil.ref(getElement(),
                EditSelectedConstants.HELP_KEY_XPATH, null);
    }

    protected String getHintKey() {
        return JDOMUtil.ref(getElement(),
                EditSelectedConstants.HINT_KEY_XPATH, null);
    }

    protected String getMessageFileName() {
        // Null when no message file is configured; that null is passed straight to getXMLMessage.
        return JDOMUtil.ref(getElement(),
                EditSelectedConstants.MESSAGE_FILE_XPATH, null);
    }

}
