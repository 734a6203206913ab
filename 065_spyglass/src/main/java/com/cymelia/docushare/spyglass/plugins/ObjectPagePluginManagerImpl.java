/*
 * Builds plugin elements for object pages, where links and the validation resource are URI
 * templates expanded with the object handle. create returns null unless allowable passes;
 * otherwise addCommon adds the shared content. Because getLinks() is overridden to return nothing,
 * only the handle-expanded links from getLinks(handle) are appended.
 */
package com.cymelia.docushare.spyglass.plugins;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.routing.Template;

public class ObjectPagePluginManagerImpl extends BasePluginManager
	implements ObjectPagePluginManager {

	@Override
	public Element create(String handle, String socket) {
		Element plugin = null;

		if (allowable(handle, socket)) {
			plugin = new Element(PluginConstants.PLUGIN);
			addCommon(plugin, socket);
			plugin.addContent(getLinks(handle));
		}

		return plugin;
	}

	/**
	 * Each link is rebuilt with only type, rel and href. href is treated as a Restlet template, so
	 * "/obj/{handle}/view" with handle "7" becomes "/obj/7/view".
	 */
	protected List<Element> getLinks(String handle) {
		List<Element> links = JDOMUtil.getElementChildren(getElement(), PluginConstants.LINK);
		List<Element> formattedLinks = new ArrayList<Element>();
		for (Element l : links) {
			Element curr = new Element(PluginConstants.LINK);

			String type = l.getAttributeValue(PluginConstants.TYPE);
			if (type != null) {
				curr.setAttribute(PluginConstants.TYPE, type);
			}

			String rel = l.getAttributeValue(PluginConstants.REL);
			if (rel != null) {
				curr.setAttribute(PluginConstants.REL, rel);
			}

			String href = l.getAttributeValue(PluginConstants.HREF);
			if (href != null) {
				curr.setAttribute(
					PluginConstants.HREF, new Template(href).format(Collections.singletonMap("handle", handle)));
			}

			formattedLinks.add(curr);
		}
		return formattedLinks;
	}

	@Override
	protected List<Element> getLinks() {
		return Collections.emptyList();
	}

	/**
	 * The socket must appear exactly as the text of a sockets/socket child, otherwise the plugin
	 * is refused before validation is read.
	 */
	protected boolean allowable(String handle, String socket) {
		Element socketElement =
			JDOMUtil.selectElement(getElement(), String.format(PluginConstants.SOCKET_XPATH_MATCH, socket));

		if (socketElement == null) {
			return false;
		}

		Element validation = JDOMUtil.selectElement(getElement(), PluginConstants.VALIDATION_RESOURCE_XPATH);
		if (validation == null) {
			// Plugins without a validation element are automatically allowed
			return true;
		}

		String resource = validation.getTextTrim();

		if ((resource == null) || resource.isEmpty()) {
			// Plugin with an empty resource is automatically allowed
			return true;
		}

		// The resource is template-expanded with the handle before fetching; a null document
		// denies the plugin.
		Document allowable = shadowAccessProvider.get()
			.get(new Template(resource).format(Collections.singletonMap("handle", handle)));

		if (allowable == null) {
			return false;
		}

		// A document without /allowable/permit is an error rather than a denial. An empty permit
		// or "yes" allows, so "no" or "Yes" denies.
		Element permit = JDOMUtil.selectElement(allowable, "/allowable/permit");
		if (permit == null) {
			throw new WebSystemException(String.format(
				"The response data from the allowable resource %s is invalid", resource));
		}
		String permitValue = permit.getTextTrim();
		return (permitValue.isEmpty() || permitValue.equals(PluginConstants.YES));
	}

	@Inject
	ObjectPagePluginManagerImpl(Provider<ShadowAccess> shadowAccessProvider) {
		this.shadowAccessProvider = shadowAccessProvider;
	}

	private final Provider<ShadowAccess> shadowAccessProvider;
}
