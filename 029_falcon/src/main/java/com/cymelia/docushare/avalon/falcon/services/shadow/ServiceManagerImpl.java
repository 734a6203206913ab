/*
 * Turns one configured service definition, read through getElement, into a <service> XML fragment
 * for a given object handle. create first asks validate, which may fetch an allowable resource for
 * that handle through ShadowAccess, and returns null when the service should be hidden. Otherwise
 * it assembles the name, label, help, hint, icon, path, dependencies and a copy of the markup.
 * getApplication lets callers filter services by application.
 */
package com.cymelia.docushare.avalon.falcon.services.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.plugins.BaseService;
import com.cymelia.docushare.shadow.plugins.ServiceConstants;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.routing.Template;

public class ServiceManagerImpl extends BaseService implements ServiceManager {
    /**
     * A provider rather than an instance, so a ShadowAccess is obtained each time validate needs
     * one.
     */
    private final Provider<ShadowAccess> shadowAccessProvider;

    @Inject
    ServiceManagerImpl(Provider<ShadowAccess> shadowAccessProvider) {
        this.shadowAccessProvider = shadowAccessProvider;
    }
    
    @Override
    public String getApplication() {
        String application = getElement().getAttributeValue(ServiceConstants.APPLICATION);
        // A missing attribute and an empty one both become null, so a caller's equals test against
        // a requested application never matches such a service.
        return ((application != null) && !application.isEmpty()) ? application : null;
    }

    @Override
    public Element create(String handle) {
        if (!validate(handle)) {
            // Null tells the caller to leave this service out for the handle.
            return null;
        }

        // create the Service element
        Element service = new Element(ServiceConstants.SERVICE);
        service.setAttribute(ServiceConstants.NAME, getName());
        // Each child added below is followed by a newline text node to keep the output readable.
        service.addContent("\n");

        // add the label
        String messageFileName = getMessageFileName();
        String label = getLabel(messageFileName);
        if (label != null) {
              service.addContent(new Element(ServiceConstants.LABEL).addContent(label)).addContent("\n");
        }

        // add the help
        String help = getHelp();
        if (help != null) {
              service.addContent(new Element(ServiceConstants.HELP).setAttribute(ServiceConstants.SRC, help)).addContent("\n");
        }

        // add the hint
        String hint = getHint(messageFileName);
        if (hint != null) {
              service.addContent(new Element(ServiceConstants.HINT).addContent(hint)).addContent("\n");
        } else {
              // If there is no hint, the label is copied into the <hint> element.
              if (label != null) {
                  service.addContent(new Element(ServiceConstants.HINT).addContent(label)).addContent("\n");
              }
        }

        // add the icon
        String icon = getIcon();
        if (icon != null) {
              service.addContent(new Element(ServiceConstants.ICON).setAttribute(ServiceConstants.HREF, icon)).addContent("\n");
        }

        // add the path
        String servicePath = getServicePath();
        if (servicePath != null) {
              service.addContent(new Element(ServiceConstants.PATH).addContent(servicePath)).addContent("\n");
        }

        // add the dependency elements
        service.addContent(getDependencies());

        // add the markup
        service.addContent((Element) getMarkup().clone());

        // return the Service element
        return service;
    }

    /**
     * Returns true when there is no <validate> element or it is empty. Otherwise its text is a URI
     * template; for example "/objects/{handle}/allowable" with handle "File-7" yields
     * "/objects/File-7/allowable". A null document from that URI means invalid, and a document
     * without /allowable/permit throws WebSystemException. A permit text that is empty or equals
     * ServiceConstants.YES means valid; any other text means invalid.
     */
    protected boolean validate(String handle) {
        Element validation = JDOMUtil.selectElement(getElement(), ServiceConstants.VALIDATION_RESOURCE_XPATH);
        if (validation == null) {
            // No <validate> element, assume valid
            return true;
        }

        String resource = validation.getTextTrim();
        if ((resource == null) || resource.isEmpty()) {
            // Empty <validate> element, assume valid
            return true;
        }

        // Read the allowable resource
        Template template = new Template(resource);
        // Only the variable named handle is supplied to the template.
        Map<String, String> variables = Collections.singletonMap("handle", handle);
        String uri = template.format(variables);
        Document allowable = shadowAccessProvider.get().get(uri);
        if (allowable == null) {
            // No allowable resource, assume invalid
            return false;
        }

        // Parse the allowable resource
        Element permit = JDOMUtil.selectElement(allowable, "/allowable/permit");
        if (permit == null) {
            throw new WebSystemException(String.format("The response data from the allowable resource %s is invalid", resource));
        }

        String permitValue = permit.getTextTrim();
        return (permitValue.isEmpty() || permitValue.equals(ServiceConstants.YES));
    }

    /**
     * Returns the live element from the configuration, which is why create adds a clone: a JDOM
     * element can have only one parent.
     */
    protected Element getMarkup() {
        return JDOMUtil.selectElement(getElement(), ServiceConstants.MARKUP_XPATH);
    }
}
