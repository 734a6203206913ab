/*
 * Element, attribute and XPath strings shared by the plugin managers; the formats are filled with
 * String.format, and every value passes through the identity helper k unchanged.
 */
package com.cymelia.docushare.spyglass.plugins;

public abstract class PluginConstants {
	private static String k(String x) { return x; }

	public static final String PLUGINS = k("plugins");
	public static final String PLUGIN = k("plugin");
	public static final String LABEL = k("label");
	public static final String HINT = k("hint");
	public static final String HELP = k("help");
	public static final String LINK = k("link");
	public static final String DEPENDENCY = k("dependency");
	public static final String SORT_PRIORITY = k("sortPriority");
	public static final String MESSAGE_FILE = k("messageFile");
	public static final String VALIDATION = k("validation");
	public static final String RESOURCE = k("resource");
	public static final String YES = k("yes");
	public static final String SOCKETS = k("sockets");
	public static final String SOCKET = k("socket");
	public static final String SRC = k("src");
	public static final String HREF = k("href");
	public static final String NAME = k("name");
	public static final String TYPE = k("type");
	public static final String REL = k("rel");
	public static final String ENABLED = k("enabled");

	public static final String SOCKET_FORMAT = k("%s[contains(@sockets, '%s')]/@" + HREF);
	public static final String ELEMENT_FORMAT = k("%s/@" + HREF);

	public static final String HELP_SRC_XPATH = k(HELP + "/@" + SRC);
	/**
	 * Takes only the socket, selecting the src of a help element tagged for it.
	 */
	public static final String HELP_SOCKET_FORMAT = k(HELP + "[contains(@sockets, '%s')]/@" + SRC);

	public static final String LINK_XPATH = k(LINK);
	public static final String SORT_PRIORITY_XPATH = k(SORT_PRIORITY);
	public static final String MESSAGE_FILE_XPATH = k(MESSAGE_FILE);
	public static final String DEPENDENCY_XPATH = k(DEPENDENCY);
	public static final String VALIDATION_XPATH = k(VALIDATION);
	public static final String VALIDATION_RESOURCE_XPATH = k(VALIDATION + "/" + RESOURCE);

	public static final String NAME_XPATH = k(NAME);

	/**
	 * Selects the first child element of the root labels element in a loaded label document.
	 */
	public static final String LABEL_XPATH = k("/labels/*[1]");

	/**
	 * Exact text match against each socket child: with "main" it becomes sockets/socket[.='main'].
	 */
	public static final String SOCKET_XPATH_MATCH =
		k(SOCKETS + "/" + SOCKET + "[.='%s']");

}
