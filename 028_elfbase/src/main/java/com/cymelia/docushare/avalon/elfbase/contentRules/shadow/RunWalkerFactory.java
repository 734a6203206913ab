/*
 * Guice assisted-inject factory: its four arguments fill RunWalker's @Assisted constructor
 * parameters, and the injector supplies the rest.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.assistedinject.Assisted;

import org.jdom.Document;
import org.jdom.Element;

public interface RunWalkerFactory {
	RunWalker create(@Assisted("token") String token, int walkerChunkSize, Element event, Document contentRule);
}
