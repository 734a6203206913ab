/*
 * Page manager, configured from pathway XML, that decides whether a page visit goes into click
 * history and builds the ClickHistoryItem for it. init must run first, because it stores the
 * includeInHistory and pathway elements that the other methods read. The history label is looked
 * up from a message file key through MessageFileUtil, and configured resources are made absolute
 * against the spyglass command base from Paths.
 */
package com.cymelia.docushare.spyglass.page;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.pathway.AbstractPathwayResourceManager;
import com.cymelia.docushare.spyglass.ftl.FTLManager;
import com.cymelia.docushare.spyglass.platform.ApplicationName;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URL;
import java.util.Collections;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.routing.Template;

@Documentation("SpyglassPageImplDocumentation.xml")
public class SpyglassPageImpl extends AbstractPathwayResourceManager implements
		PageWithHistory, FTLManager {

	/**
	 * Default resource for a service page: command base + "Services/" + handle.
	 */
	private static final String SERVICES = "Services/";

	private final Provider<Paths> pathsProvider;
	private final Provider<MessageFileUtil> messageFileUtil;
	private final Provider<ApplicationName> applicationNameProvider;

	private Element historyElement = null;
	private Element pathwayElement = null;

	@Inject
	SpyglassPageImpl(final Provider<Paths> pathsProvider,
			final Provider<MessageFileUtil> messageFileUtil,
			final Provider<ApplicationName> applicationNameProvider) {
		super();
		this.pathsProvider = pathsProvider;
		this.messageFileUtil = messageFileUtil;
		this.applicationNameProvider = applicationNameProvider;
	}

	public void init(final String name, final URL baseDir, final String path,
			final Document config, final Element pathwayElement) {

		super.init(name, baseDir, path, config, pathwayElement);

		// This is null when the config root has no includeInHistory child, which turns history off
		// for this page.
		historyElement = config.getRootElement().getChild(
				PageConstants.INCLUDE_IN_HISTORY);
		
		this.pathwayElement = pathwayElement;
	}
	
	@Override
	public String getApplicationName() {
		// An empty attribute counts as missing, so callers only need to check for null.
		final String applicationName = pathwayElement.getAttributeValue(PageConstants.APPLICATION);
		return (applicationName == null || applicationName.isEmpty()) ? null : applicationName;
	}


	public boolean includeInHistory() {
		if (historyElement == null) {
			return false;
		}
		// When a resource is configured, the page is included only if that exact string is one of
		// this page's URI patterns.
		String resource = JDOMUtil.ref(historyElement,
				PageConstants.HISTORY_RESOURCE, null);
		// Without a resource the page is always included
		return resource == null || resource.isEmpty() ? true : getURIPatterns()
				.contains(resource);
	}

	public ClickHistoryItem getHistoryData(final String handle,
			final String resourcePath) {

		if (!includeInHistory())
			return null;

		// The resource is relative to the spyglass command base.
		String resource = null;
		resource = JDOMUtil.ref(historyElement, PageConstants.HISTORY_RESOURCE,
				null);
		if (resource != null && resource.length() > 0) {
			if (handle != null) {
				/**
				 * If the page has a service handle, the resource may contain
				 * {handle}, which is filled in before it is added to history.
				 */
				resource = new Template(resource).format(Collections
						.singletonMap("handle", handle));
			}
			// For example, "/docs/{handle}" with handle "h1" becomes "docs/h1" and is then
			// prefixed with the command base.
			if (resource.startsWith("/")) {
				resource = resource.substring(1);
			}
			resource = pathsProvider.get().getSpyglassCommandBase() + resource;
		}
		// A label is looked up only when a message key is configured, and a failed lookup surfaces
		// as WebSystemException.
		String description = getMenuLabel();
		String property = null;
		// A labelled item has no handle, so equality compares the label and the resource. The
		// configured resource takes priority over the caller's resourcePath.
		if (description != null) {
			if (resource != null && resource.length() > 0) {
				return new ClickHistoryItem(null, description, resource, null,
						applicationNameProvider.get().get());
			} else if (resourcePath != null) {
				return new ClickHistoryItem(null, description, resourcePath,
						null, applicationNameProvider.get().get());
			}
		} else if (handle != null) {
			// Without a label, a handle is required. The property is the configured description,
			// or "title" by default.
			property = JDOMUtil.ref(historyElement,
					PageConstants.HISTORY_DESCRIPTION, "title");
			if (resource == null) {
				resource = pathsProvider.get().getSpyglassCommandBase()
						+ SERVICES + handle;
			}
			return new ClickHistoryItem(handle, description, resource, property,
					applicationNameProvider.get().get());
		}
		// Null means there is nothing to record: either there is a label but no resource, or there
		// is neither a label nor a handle.
		return null;
	}

	private String getMenuLabel() {
		final String key = getLabelKey();
		if (key == null) {
			return null;
		}
		return getMenuLabel(key, getMessageFileName());
	}

	private String getMessageFileName() {
		return JDOMUtil.ref(historyElement,
				PageConstants.HISTORY_PROPERTYFILE_XPATH, null);
	}

	private String getLabelKey() {
		return JDOMUtil.ref(historyElement,
				PageConstants.HISTORY_PROPERTYFILE_KEY_XPATH, null);
	}

	private String getMenuLabel(String key, String filename) {
		try {
			return messageFileUtil.get().getXMLMessage(getPath(), filename, key);
		} catch (IllegalArgumentException e) {
			throw new WebSystemException(e);
		}
	}

}
