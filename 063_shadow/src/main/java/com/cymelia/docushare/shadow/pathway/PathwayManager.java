/*
 * Declares what a pathway offers the server: its URI patterns and allowed methods, pipeline
 * selection by method and media types, a documentation URL, and per-method access and transaction
 * flags.
 */
package com.cymelia.docushare.shadow.pathway;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import java.net.URL;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Preference;

/**
 * A Pathway selects the pipeline that handles a request for its URI patterns.
 */
public interface PathwayManager extends ConfigManager {
	
	List<String> getURIPatterns();
	Set<Method> getAllowedMethods();
	/**
	 * In AbstractPathwayResourceManager both overloads return null when no pipeline fits; the
	 * second also narrows by the request entity's media type.
	 */
	Element getPipeline(String method, List<Preference<MediaType>> acceptPref);
	Element getPipeline(String method, MediaType requestEntityType, List<Preference<MediaType>> acceptPref);
	
	URL getPathwayDocumentationURL();
	
	boolean allowPreloginAccess(Method method);
	boolean useTransaction(String method);
 }
