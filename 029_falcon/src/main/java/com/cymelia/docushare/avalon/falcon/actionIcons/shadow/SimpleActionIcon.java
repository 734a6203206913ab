package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.application.dependency.DependencyConstants;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.plugins.ActionConstants;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.routing.Template;

@Documentation("documentation.xml")
public class SimpleActionIcon extends BaseConfigManager implements FalconActionIcon {
    private final Provider<ShadowAccess> shadowAccessProvider;
    private final Provider<Paths> pathsProvider;
    private final Provider<MessageFileUtil> messageFileUtil;

    @Inject
    public SimpleActionIcon(Provider<ShadowAccess> shadowAccessProvider, Provider<Paths> pathsProvider,
            Provider<MessageFileUtil> messageFileUtil) {
        this.shadowAccessProvider = shadowAccessProvider;
        this.pathsProvider = pathsProvider;
        this.messageFileUtil = messageFileUtil;
    }

    /**
     * Get an em-tree XML describing the non-instance specific information for this action icon
     * return an Element object containing an em-tree XML <action>
     */
    @Override
    public Element describe(String socket, boolean validate) {
        if (socket != null)
            if (!isValidSocket(socket))
                return null;

        if (validate) {
            // Both handles are null here, so a configured validation template gets a null handle
            // parameter; this checks whether the action is enabled without a specific object.
            boolean isEnabled = validate((String) null, (String) null);

            // Disabled actions are hidden only when alwaysShow is configured false. The default is
            // true, so a disabled action is still returned with enabled="false".
            if (!isEnabled && !alwaysShow())
                return null;

            return fromConfig(socket).setAttribute(ActionConstants.ENABLED, Boolean.toString(isEnabled));
        } else
            return fromConfig(socket).setAttribute(ActionConstants.ENABLED, "false");
    }

    @Override
    public Element describe() {
        return fromConfig().setAttribute(ActionConstants.ENABLED, "false");
    }

    /**
     * Get an element containing an instance-specific em-tree XML describing an action icon.
     * @param handle A string giving the handle of the object
     * @return an Element object containing an em-tree XML <action>
     */
    @Override
    public Element create(String handle, String socket) {
        return toElement(handle, null, socket);
    }

    /**
     * Get an element containing an instance-specific em-tree XML describing an action icon.
     * @param handle A string giving the handle of the object
     * @param parentHandle A string giving the handle of the parent
     * @return an Element object containing an em-tree XML <action>
     */
    @Override
    public Element create(String handle, String parentHandle, String socket) {
        return toElement(handle, parentHandle, socket);
    }

    /**
     * Get an element containing an instance-specific em-tree XML describing an action icon.
     * @param handle A string giving the handle of the object
     * @param parentHandle A string giving the handle of the parent
     * @param group A string giving the actionIconGroup name
     * @param exclude A boolean set to false to include only this grouping, or set to true to exclude this grouping
     * @return an Element object containing an em-tree XML <action> if included in this actionIconGroup
     */
    @Override
    public Element create(String handle, String parentHandle, String socket, String group, boolean exclude) {

        if (socket != null)
            if (!isValidSocket(socket))
                return null;

        // Looking up the group costs a remote object lookup for the handle; the socket is checked
        // first so invalid sockets skip that call.
        String thisGroup = getGroupName(handle);

        // With exclude false, only icons whose group equals the requested group are returned; with
        // exclude true, every other group is returned. The group must be non-null or equals
        // throws. A null group name for this icon never matches a non-null group.
        if (!exclude)
            if (group.equals(thisGroup))
                return toElementValidSocket(handle, parentHandle, socket);
            else
                return null;
        else if (!group.equals(thisGroup))
            return toElementValidSocket(handle, parentHandle, socket);
        else
            return null;
    }

    @Override
    public String getGroupName(String handle) {
        String objClass = getObjectClass(handle);
        return getClassOverride(objClass, ActionConstants.GROUP_PRIORITY, null);
    }

    @Override
    public int getPriority(String handle) {
        String objClass = getObjectClass(handle);
        // Falls back to "1" when no class-specific or default priority is configured. A configured
        // value that is not an integer throws NumberFormatException.
        return Integer.parseInt(getClassOverride(objClass, ActionConstants.SORT_PRIORITY_XPATH, "1"));
    }

    /**
     * Dependencies may be declared under either the markup or the icon element; the union selects
     * both.
     */
    private static final String DEPENDENCY_XPATH = ActionConstants.MARKUP + "/" + DependencyConstants.DEPENDENCY + " | "
            + ActionConstants.ICON + "/" + DependencyConstants.DEPENDENCY;
    private static final String OBJECT_CANDO_RESOURCE = "/elf/search?query=/object/%s/falcon/allowable/query";
    private static final String CLASS_XPATH = "/found/objects[1]/object/@class";

    /**
     * Return a list of dependency elements if available.
     */
    @Override
    public List<Element> getDependencies() {
        List<Element> dependencies = JDOMUtil.selectElements(getElement(), DEPENDENCY_XPATH);

        if (null == dependencies)
            dependencies = Collections.emptyList();

        return dependencies;
    }

    /**
     * Creates a map of a cssClass containing icon URL to a path.
     * @param themeBase the theme base URI
     * @return map of cssClass to URI containing an icon with the cssClass
     */
    public Map<String, String> getIcon(String themeBase) {
        Element icon = getElement().getChild(ActionConstants.ICON);

        if (null != icon) {
            String cssClass = getCSSClass();
            Paths paths = pathsProvider.get();

            // Without a theme base, or without an href on the icon's theme element, no mapping is
            // produced and the map is empty.
            if (null != themeBase) {
                String href = JDOMUtil.ref(icon, String.format("%s/@%s", ActionConstants.THEME, ActionConstants.HREF),
                        null);

                if (null != href) {
                    return Collections.singletonMap(cssClass, paths.protocolToThemeBase(href, themeBase));
                }
            }
        }

        return Collections.emptyMap();
    }

    public boolean isValidSocket(String name) {
        return null != JDOMUtil.selectElement(getElement(), String.format(ActionConstants.SOCKET_XPATH_MATCH, name));
    }

    /**
     * Get an em-tree XML describing the non-instance specific information for this action icon
     * @return an Element object containing an em-tree XML <action>
     */
    @Override
    public Element describeIcon() {
        Element e = new Element(ActionConstants.ACTION);

        e.setAttribute(ActionConstants.NAME, getName());
        e.setAttribute("id", getId());
        e.addContent("\n");
        // get the icon information if there is any
        Element icon = getIconElement();
        if (icon != null) {
            e.addContent(icon);
        }
        return e;
    }

    protected Element toElement(String handle, String parentHandle, String socket) {

        if (socket != null)
            if (!isValidSocket(socket))
                return null;

        return toElementValidSocket(handle, parentHandle, socket);
    }

    /**
     * Assumes the socket has already been checked. It validates first, so a hidden disabled action
     * never builds its description.
     */
    private Element toElementValidSocket(String handle, String parentHandle, String socket) {

        boolean isEnabled = validate(handle, parentHandle);

        if (!isEnabled && !alwaysShow())
            return null;

        Element e = fromConfig(socket);

        e.setAttribute(ActionConstants.ENABLED, Boolean.toString(isEnabled));

        return e;
    }

    /**
     * With no validation resource configured, or one with blank text, the action is always enabled
     * and no remote call is made.
     */
    protected boolean validate(String handle, String parentHandle) {
        // do the validation
        Element validation = JDOMUtil.selectElement(getElement(), ActionConstants.VALIDATION_RESOURCE_XPATH);

        if (validation == null)
            return true;

        String resource = validation.getTextTrim();

        if (null == resource || resource.isEmpty())
            return true;

        Map<String, String> handleParams = new HashMap<String, String>();

        handleParams.put("handle", handle);

        if (null != parentHandle && !parentHandle.isEmpty())
            handleParams.put("parent", parentHandle);

        // Fills the resource template with the handle and, when present, the parent, and fetches
        // it. A missing (null) response means the action is disabled, not an error.
        Document allowable = shadowAccessProvider.get().get(new Template(resource).format(handleParams));

        if (null == allowable)
            return false;

        Element permit = JDOMUtil.selectElement(allowable, "/allowable/permit");

        // A response without /allowable/permit is treated as malformed and fails the whole request
        // instead of defaulting to enabled or disabled.
        if (permit == null)
            throw new WebSystemException(String.format("The response data from the allowable resource %s is invalid",
                    resource));

        String permitValue = permit.getTextTrim();

        // An empty permit counts as allowed; any value other than YES denies.
        return permitValue.isEmpty() || permitValue.equals(ActionConstants.YES);
    }

    protected Element fromConfig() {
        return fromConfig(null);
    }

    protected Element fromConfig(String socket) {
        Element e = new Element(ActionConstants.ACTION);

        e.setAttribute(ActionConstants.NAME, getName());
        e.setAttribute("id", getId());
        e.addContent("\n");

        String messageFileName = getMessageFileName();
        String label = getLabel(messageFileName, socket);

        // Each optional part is added only when present. A text node follows each one so the
        // output XML stays one element per line.
        if (label != null)
            e.addContent(new Element(ActionConstants.LABEL).addContent(label)).addContent("\n");

        String help = lookupSocketedMessage(messageFileName, ActionConstants.HELP, socket);

        if (help != null)
            e.addContent(new Element(ActionConstants.HELP).addContent(help)).addContent("\n");

        String hint = getHint(messageFileName, socket);

        if (hint != null)
            e.addContent(new Element(ActionConstants.HINT).addContent(hint)).addContent("\n");
        else if (label != null)
            e.addContent(new Element(ActionConstants.HINT).addContent(label)).addContent("\n");

        Element icon = getIconElement();

        if (icon != null)
            e.addContent(icon);

        // Only the first of markup, resource or link is included, in that order of preference. It
        // is cloned so the configuration element is not moved into the output tree.
        Element confirmation = getMarkupOrResourceOrLink();

        if (confirmation != null)
            e.addContent(confirmation);

        String completion = getCompletion(socket);

        if (completion != null)
            e.addContent(new Element(ActionConstants.COMPLETION).addContent(completion));

        return e;
    }

    protected boolean alwaysShow() {
        return Boolean.parseBoolean(JDOMUtil.ref(getElement(), ActionConstants.ALWAYS_SHOW_XPATH, "true"));
    }

    protected String getLabel(String messageFileName, String socket) {
        return lookupSocketedMessage(messageFileName, ActionConstants.LABEL, socket);
    }

    protected String getHint(String messageFileName, String socket) {
        return lookupSocketedMessage(messageFileName, ActionConstants.HINT, socket);
    }

    protected Element getIconElement() {
        Element newIcon = null;
        // get the icon information if there is any
        Element icon = getElement().getChild(ActionConstants.ICON);

        if (null != icon) {
            newIcon = new Element(ActionConstants.ICON).setAttribute(ActionConstants.CSS_CLASS, getCSSClass())
                    .addContent("\n");

            // The icon type defaults to image. Only image icons get a resolution on each theme,
            // defaulting to "1x".
            String iconType = JDOMUtil.ref(icon, "@" + ActionConstants.TYPE, ActionConstants.IMAGE);

            newIcon.setAttribute(ActionConstants.TYPE, iconType);

            Paths paths = pathsProvider.get();
            // translate themeBase to commandBase for all theme elements
            List<Element> themes = JDOMUtil.getElementChildren(icon, ActionConstants.THEME);

            for (Element t : themes) {
                // Each theme href is rewritten from its protocol form to a command-base URL, and
                // the result is a new element rather than the configured one.
                Element currTheme = new Element(ActionConstants.THEME).setAttribute(
                        ActionConstants.HREF,
                        paths.protocolToCommandBase(t
                                .getAttributeValue(ActionConstants.HREF)));

                if (ActionConstants.IMAGE.equals(iconType))
                    currTheme.setAttribute(ActionConstants.RESOLUTION,
                            JDOMUtil.ref(t, "@" + ActionConstants.RESOLUTION, "1x"));

                newIcon.addContent(currTheme.addContent("\n"));
            }
        }
        return newIcon;
    }

    protected String getCompletion(String socket) {
        // A socket-specific completion wins; otherwise the general one is used. When there is no
        // socket, the socket-specific lookup is skipped.
        String completion = (socket == null ? null : JDOMUtil.ref(getElement(),
                String.format(ActionConstants.SOCKET_COMPLETION_FORMAT_XPATH, socket), null));

        if (completion == null)
            completion = JDOMUtil.ref(getElement(),
                    String.format(ActionConstants.COMPLETION_FORMAT_XPATH, socket), null);

        return completion;
    }

    protected String getMessageFileName() {
        return JDOMUtil.ref(getElement(), ActionConstants.MESSAGE_FILE_XPATH, null);
    }

    protected String lookupSocketedMessage(String messageFileName, String elementName, String socket) {
        // The key lookup works the same way as completion: the socket-specific key first, then the
        // general key. With no key, no message lookup is made and null is returned.
        String key = (socket == null ? null : JDOMUtil.ref(getElement(),
                String.format(ActionConstants.SOCKET_KEY_FORMAT_XPATH, elementName, socket), null));

        if (key == null)
            key = JDOMUtil.ref(getElement(), String.format(ActionConstants.KEY_FORMAT_XPATH, elementName), null);

        return key == null ? null : messageFileUtil.get().getXMLMessage(getPath(), messageFileName, key);
    }

    /*
     * To expand upon the child override mechanism, it is necessary to add the ability
     * to set element values according to the object class. This function will look
     * for a class specific element with the proper elementName underneath the current
     * actionIcon node. If none is found it looks for the default element
     */
    protected String getClassOverride(String objClass, String elementName, String defaultValue) {
        String value = JDOMUtil.ref(getElement(),
                String.format(ActionConstants.PRIORITY_FORMAT_XPATH, elementName, objClass), null);

        if (value == null)
            value = JDOMUtil.ref(getElement(), elementName, defaultValue);

        return value;
    }

    protected String lookupMessage(String messageFileName, String keyXPath) {
        String key = JDOMUtil.ref(getElement(), keyXPath, null);

        return key == null ? null : messageFileUtil.get().getXMLMessage(getPath(), messageFileName, key);
    }

    protected boolean isEnabled(String canDoValue) {
        if (ActionConstants.YES.equals(canDoValue))
            return true;

        if (ActionConstants.NEVER.equals(canDoValue))
            return false;

        if (ActionConstants.NO.equals(canDoValue))
            return false;

        // Any value other than YES, NEVER or NO, including null, is a configuration error.
        throw new IllegalStateException("BaseActionIcon unknown canDoValue=" + canDoValue);
    }

    protected String getCSSClass() {
        // Example: id "doc_edit" gives CSS class "act_doc_edit".
        return "act_" + getId();
    }

    protected String getId() {
        // Without an id attribute the name is used with dots replaced, e.g. "doc.edit" becomes
        // "doc_edit".
        return JDOMUtil.ref(getElement(), "@" + ActionConstants.ID, getName().replace('.', '_'));
    }

    protected Element getMarkupOrResourceOrLink() {
        Paths paths = pathsProvider.get();

        Element confirmation = JDOMUtil.selectElement(getElement(), ActionConstants.MARKUP);

        if (confirmation != null)
            return (Element) confirmation.clone();

        confirmation = JDOMUtil.selectElement(getElement(), ActionConstants.RESOURCE);

        if (confirmation != null) {
            return (Element) confirmation.clone();
        }

        confirmation = JDOMUtil.selectElement(getElement(), ActionConstants.LINK);

        if (confirmation != null) {
            return (Element) confirmation.clone();
        }

        return null;
    }

    protected String getObjectClass(String handle) {
        Document obj = shadowAccessProvider.get().get(String.format(OBJECT_CANDO_RESOURCE, handle));

        // An empty class string is returned when the lookup finds no object, so only the default
        // overrides apply.
        return JDOMUtil.ref(obj, CLASS_XPATH, "");
    }
}
