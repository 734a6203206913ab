/*
 * Shared base for plugin config managers that turns a plugin's config element into the common
 * parts of an output plugin element. addCommon adds the name, socket-aware label, help and hint,
 * then copies of the link and dependency children. Subclasses call it and may override getLinks to
 * change which links are copied.
 */
package com.cymelia.docushare.spyglass.plugins;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public abstract class BasePluginManager extends BaseConfigManager
	implements PluginManager {

	@Override
	public int getSortPriority() {
		// A missing sortPriority element gives "1", the default handed to JDOMUtil.ref;
		// non-numeric text makes parseInt throw NumberFormatException.
		return Integer.parseInt(JDOMUtil.ref(getElement(), PluginConstants.SORT_PRIORITY_XPATH, "1"));
	}

	protected void addCommon(Element plugin, String socket) {
		plugin.setAttribute(PluginConstants.NAME, JDOMUtil.ref(getElement(), PluginConstants.NAME_XPATH, getName()));

		Element label = getSocketedContent(PluginConstants.LABEL, socket);
		if (label != null) {
			plugin.addContent(label)
				.addContent("\n");
		}

		String help = getHelp(socket);
		if (help != null) {
			plugin.addContent(new Element(PluginConstants.HELP).setAttribute(PluginConstants.SRC, help))
				.addContent("\n");
		}

		Element hint = getSocketedContent(PluginConstants.HINT, socket);
		if (hint != null) {
			plugin.addContent(hint)
				.addContent("\n");
		}

		plugin.addContent(getLinks());
		plugin.addContent(getDependencies());
	}

	protected String getHelp(String socket) {
		// A help element whose sockets attribute contains the socket wins, otherwise any help/@src
		// is used; null means no help element is added.
		String help = JDOMUtil.ref(getElement(), String.format(PluginConstants.HELP_SOCKET_FORMAT, socket), null);
		return help == null ? JDOMUtil.ref(getElement(), PluginConstants.HELP_SRC_XPATH, null) : help;
	}

	protected List<Element> getLinks() {
		List<Element> links = JDOMUtil.getElementChildren(getElement(), PluginConstants.LINK);
		List<Element> formattedLinks = new ArrayList<Element>();
		for (Element l:links) {
			// Cloned because a JDOM element can have only one parent, so config children can join
			// the output without being detached.
			Element curr = (Element)(l.clone());
			formattedLinks.add(curr);
		}
		return formattedLinks;
	}
	
	protected List<Element> getDependencies() {
		List<Element> links = new ArrayList<Element>();
		for(Element l:JDOMUtil.getElementChildren(getElement(), PluginConstants.DEPENDENCY))
			links.add(Element.class.cast(l.clone()));
		return links;
	}
	
	/**
	 * Looks up a socket-specific href first, then the plain one. The socket test is a substring
	 * match, so socket "bar" also matches sockets="toolbar". The loaded document's first /labels
	 * child is used: its first child element is cloned inside a new element named elementName,
	 * otherwise its trimmed text is.
	 */
	protected Element getSocketedContent(String elementName, String socket) {
		String href = JDOMUtil.ref(getElement(), String.format(PluginConstants.SOCKET_FORMAT, elementName, socket), null);
		if (href == null) {
			href = JDOMUtil.ref(getElement(), String.format(PluginConstants.ELEMENT_FORMAT, elementName), null);
		}
		if (href != null) {
			Document labelDoc = shadowAccessProvider.get().get(href);
			Element label = JDOMUtil.selectElement(labelDoc, PluginConstants.LABEL_XPATH);
			if (label == null) {
				return null;
			}
			List<Element> children = JDOMUtil.getElementChildren(label);
			if ((children != null) && !children.isEmpty()) {
				return new Element(elementName).addContent(
					Element.class.cast(children.get(0).clone()));
			}
			return new Element(elementName).addContent(label.getTextTrim());
		}
		return null;
	}
	
	@Inject
	private Provider<ShadowAccess> shadowAccessProvider;
}
