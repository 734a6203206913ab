/*
 * Runs one shadow-session operation chosen by the "command" entry of a caller-supplied map, and
 * reads that operation's arguments (uri, xml, doc, query) from the same map. The constructor takes
 * the token and the map through assisted injection, while the search and resource-access providers
 * are field-injected. body() sends the call to the session's shadow access, to a SPARQL search, or
 * to stuple post and delete calls. It returns a Document only for get and searchdb; every other
 * path returns null. Any exception is logged and rethrown unchanged.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.features.SparqlSearch;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.session.WithShadowSession;

import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;

public class ShadowSessionAccess extends WithShadowSession {
	private final String token;
	/**
	 * Raw map keyed by argument name; values are cast per command, so a value of the wrong type
	 * surfaces as a ClassCastException inside body().
	 */
	private final Map map; 
	/**
	 * Logs under the same category name as Status, so both classes write to one logger.
	 */
	private static final Logger logger = org.apache.log4j.Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");

	@Inject
	private Provider<SparqlSearch> sparqlSearchProvider;
	@Inject
	private Provider<ResourceAccess> resourceAccessProvider;

	@Inject
	public ShadowSessionAccess(@Assisted String token, @Assisted Map map) {
		this.token = token;
		this.map = map;
	}

	@Override
	public Object body() throws Exception{
		try {
			// A missing or empty command is rejected before dispatch; an unrecognised non-empty
			// command passes every branch and returns null.
			String command = (String) map.get("command");
			if(command == null || command.length() == 0) {
				String errorMessage =  "ShadowSessionAccess.body: Invalid parameter.";
				logger.error(errorMessage);
				throw new Exception(errorMessage);
			}
			if ( command.equals("get") ) {
				String uri = (String) map.get("uri");
				Document doc = getShadowAccess().get(uri);
				return doc;
			} else if (command.equals("post") ) {
				String uri = (String) map.get("uri");
				String xml = (String) map.get("xml");		
				getShadowAccess().post(uri, xml);
				return null;
			} else if ( command.equals("delete") ) {
				String uri = (String) map.get("uri");
				getShadowAccess().delete(uri);
				return null;
			} else if ( command.equals("postRepresentation") ) {
				String uri = (String) map.get("uri");
				Document doc = (Document) map.get("doc");

				getShadowAccess().postRepresentation(uri, doc);
				return null;
			} else if ( command.equals("searchdb") ) {
				InputStream spqlStream = (InputStream) map.get("query");
				// Without a query stream the search is skipped and null is returned.
				if( spqlStream != null ) {
					Document doc = sparqlSearchProvider.get().doSearch(spqlStream);
					return doc;
				}
				return null;
			} else if ( command.equals("postStuple") ) {
				String uri = (String) map.get("uri");
				Document doc = (Document) map.get("doc");

				Stuple stuple = resourceAccessProvider.get().postStuple(uri, doc);

				// Only 200 OK and 204 No Content count as success; any other status raises
				// IllegalArgumentException, which the generic catch below logs and rethrows.
				if(stuple.status != org.restlet.data.Status.SUCCESS_OK && stuple.status != org.restlet.data.Status.SUCCESS_NO_CONTENT) {
					throw new IllegalArgumentException("Error updating CIM Recovery (addCompletedCIMTask). Status is " + stuple.status);
				}
				return null;
			} else if ( command.equals("deleteStuple") ) {
				String uri = (String) map.get("uri");
				Stuple stuple = resourceAccessProvider.get().deleteStuple(uri);
				if(stuple.status != org.restlet.data.Status.SUCCESS_OK && stuple.status != org.restlet.data.Status.SUCCESS_NO_CONTENT) {
					throw new IllegalArgumentException("Error updating CIM Recovery to complete batch. Status is " + stuple.status);
				}
				return null;
			}
		} catch (WebUserException wue) {
			logger.error("ShadowSessionAccess.body: caught WebUserException", wue);
			throw wue;
		} catch (WebSystemException wse) {
			logger.error("ShadowSessionAccess.body: caught WebSystemException", wse);
			throw wse;
		} catch (Exception e) {
			logger.error("ShadowSessionAccess.body: caught exception", e);
			throw e;
		}

		return null;
	}
	
	public String getToken() {
		return token;
	}
}
