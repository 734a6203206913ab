/*
 * Reads a service plugin's settings from its configuration element: group and sort priorities with
 * defaults, localized label and hint, help source, path, icon, dependency elements, and links.
 * Label and hint resolve a key through MessageFileUtil against this manager's path and a given
 * message file. Icon hrefs are passed through Paths.protocolToCommandBase. The returned element
 * lists hold clones, so callers can change them without altering the configuration.
 */
package com.cymelia.docushare.shadow.plugins;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.restlet.routing.Template;

public abstract class BaseService extends BaseConfigManager implements
        BaseServiceManager {

    @Inject
    private MessageFileUtil messageFileUtil;
    
    @Inject
    private Provider<Paths> pathsProvider;
    
    @Override
    public String getGroupPriorityName() {
        // Defaults to "other", the same text as GroupConstants.OTHER, when no groupPriorityName
        // element is configured.
        String groupPriorityName = JDOMUtil.ref(getElement(), 
                ServiceConstants.GROUP_PRIORITY_NAME_XPATH, "other");

        return groupPriorityName;
    }

    @Override
    public int getSortPriority() {
        String sortPriority = JDOMUtil.ref(getElement(), 
                ServiceConstants.SORT_PRIORITY_XPATH, "1");

        // Defaults to 1 when the element is missing. Non-numeric text lets parseInt's
        // NumberFormatException reach the caller unwrapped.
        return Integer.parseInt(sortPriority);
    }

    
    protected String getLabel(String messageFileName) {
        String key = JDOMUtil.ref(getElement(), 
                ServiceConstants.LABEL_KEY_XPATH, null);

        // Returns null when no label key is configured. Otherwise the key is looked up in
        // messageFileName relative to getPath().
        return (key == null) ? null :
            messageFileUtil.getXMLMessage(getPath(), messageFileName, key);
    }

    
    protected String getHint(String messageFileName) {
        String key = JDOMUtil.ref(getElement(), 
                ServiceConstants.HINT_KEY_XPATH, null);

        return (key == null) ? null :
            messageFileUtil.getXMLMessage(getPath(), messageFileName, key);
    }

    
    /**
     * Returns the raw src value; unlike getIcon, it is not passed through getAssetResource.
     */
    protected String getHelp() {
        return JDOMUtil.ref(getElement(), 
                ServiceConstants.HELP_SRC_XPATH, null);
    }

    
    
    protected String getServicePath() {
        return JDOMUtil.ref(getElement(), 
                ServiceConstants.SERVICE_PATH_XPATH, null);
    }

    
    protected String getIcon() {
        return getAssetResource(JDOMUtil.ref(getElement(), 
                ServiceConstants.ICON_HREF_XPATH, null));
    }
    
    
    protected List<Element> getLinks(String handle) {
        List<Element> links = JDOMUtil.getElementChildren(getElement(), 
                ServiceConstants.LINK);
        List<Element> formattedLinks = new ArrayList<Element>();
        
        // Do replacement.
        Map<String, String> variables = new HashMap<String, String>();
        // Only the handle variable is supplied. For an href of "/items/{handle}/view" and a handle
        // of "42", Template.format gives "/items/42/view".
        variables.put("handle", handle);

        for (Element l : links) {
            // Works on a clone, so rewriting href leaves the shared configuration element
            // untouched.
            Element curr = Element.class.cast(l.clone());
            curr.setAttribute(ServiceConstants.HREF, 
                    new Template(curr.getAttributeValue(ServiceConstants.HREF)).format(variables));
            
            formattedLinks.add(curr);
        }
        
        return formattedLinks;
    }

    
    protected List<Element> getDependencies() {
        List<Element> dependencies = JDOMUtil.getElementChildren(getElement(), 
                ServiceConstants.DEPENDENCY);
        List<Element> detached = new ArrayList<Element>();
        // Cloned for the same reason as the links: callers get detached copies and cannot modify
        // the configuration.
        for (Element e : dependencies)
            detached.add(Element.class.cast(e.clone()));
        return detached;
    }

    
    
    protected String getMessageFileName() {
        return JDOMUtil.ref(getElement(), 
                ServiceConstants.MESSAGE_FILE_XPATH, null);
    }

    
    protected String getAssetResource(String asset) {
        // A null or empty asset yields null, so getIcon returns null whenever no icon href is
        // configured.
        return (asset == null || asset.isEmpty()) ?
                null : pathsProvider.get().protocolToCommandBase(asset);
    }
}
