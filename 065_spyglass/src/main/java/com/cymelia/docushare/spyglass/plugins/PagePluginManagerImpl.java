/*
 * Builds plugin elements for pages without an object handle, checking the socket and a fixed
 * validation resource. Unlike ObjectPagePluginManagerImpl, the inherited getLinks copies all link
 * elements verbatim.
 */
package com.cymelia.docushare.spyglass.plugins;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;

public class PagePluginManagerImpl extends BasePluginManager
	implements PagePluginManager {

	@Override
	public Element create(String socket) {
		// Shorthand that omits the enabled attribute and drops disallowed plugins.
		return create(socket, false);
	}

	@Override
	public Element create(String socket, boolean enabled) {
		Element plugin = null;

		if (checkSocket(socket)) {
			boolean allowed = allowable();
			if (enabled || allowed) {
				plugin = new Element(PluginConstants.PLUGIN);
				addCommon(plugin, socket);

				if (enabled) {
					plugin.setAttribute(PluginConstants.ENABLED, String.valueOf(allowed));
				}
			}
		}

		return plugin;
	}

	protected boolean checkSocket(String socket) {
		Element socketElement =
			JDOMUtil.selectElement(getElement(), String.format(PluginConstants.SOCKET_XPATH_MATCH, socket));
		return (socketElement != null);
	}

	protected boolean allowable() {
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

		// The resource text is fetched as is, with no template expansion. A null document denies,
		// a missing permit throws, and an empty permit or "yes" allows.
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
		return (permitValue.isEmpty() || permitValue.equals(PluginConstants.YES));
	}

	@Inject
	PagePluginManagerImpl(Provider<ShadowAccess> shadowAccessProvider) {
		this.shadowAccessProvider = shadowAccessProvider;
	}

	private final Provider<ShadowAccess> shadowAccessProvider;
}
