/*
 * Gives classes outside injection static access to XML messages. The injected constructor stores
 * the instance in a static field, and each static getMessage gets a fresh MessageFileUtil from the
 * stored provider. The overloads without a path use shadow/error.
 */
package com.cymelia.docushare.shadow.error;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.amber.base.LazySingleton;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;

import java.util.Map;

/**
 * This exists to inject messages into non-dependency injection classes.
 * This is a singleton so it can be injected into ordinary classes.
 */
@LazySingleton
class Messages
{
	private static Messages messages;
	private static final String messagePath = "shadow/error";
	private final Provider<MessageFileUtil> messageProvider;
	
	@Inject
	Messages(Provider<MessageFileUtil> messageProvider)
	{
		this.messageProvider = messageProvider;
		// Until an instance is constructed, messages is null and any getMessage call throws
		// NullPointerException. A later construction replaces the stored instance.
		messages = this;
	}
	
	static String getMessage(String file, String key, String ... args) {
		return messages.messageProvider.get().getXMLMessage(messagePath, file, key, args);
	}
	
	static String getMessage(String file, String key) {
		return messages.messageProvider.get().getXMLMessage(messagePath, file, key);
	}
	
	static String getMessage(String path, String file, String key, String ... args) {
		return messages.messageProvider.get().getXMLMessage(path, file, key, args);
	}
	
	static String getMessage(String path, String file, String key) {
		return messages.messageProvider.get().getXMLMessage(path, file, key);
	}
	
	static String getMessage(String path, String file, String key, Map<String, String> args) {
		return messages.messageProvider.get().getXMLMessage(path, file, key, args);
	}
}
