/*
 * Runs one shadow-session operation picked by the command entry of a parameter map, inside the
 * session of the given token. Each command reads its arguments from fixed map keys: uri and xml,
 * doc, query, numberOfEvents or eventsDoc. Events are read from and committed to the single
 * directorySyncEvent queue. Exceptions are logged and then rethrown unchanged.
 */
package com.cymelia.falcon.directory.util;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.features.SparqlSearch;
import com.cymelia.docushare.shadow.features.elf.EventsImpl;
import com.cymelia.docushare.shadow.session.WithShadowSession;

import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;

public class LDAPShadowAccess extends WithShadowSession {

	protected static Logger cat = Logger
			.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");

	private final String token;
	private final Map map;
	private final String queueName = "com.cymelia.xcm.elf.directorySyncEvent";
	/**
	 * The providers are resolved on each call, so the search and events objects are fetched at the
	 * moment body needs them.
	 */
	@Inject
	private Provider<SparqlSearch> sparqlSearchProvider;

	@Inject
	private Provider<EventsImpl> eventsProvider;

	@Inject
	public LDAPShadowAccess(@Assisted String token, @Assisted Map map) {
		this.token = token;
		this.map = map;
	}

	/**
	 * A null or empty command throws. The method returns null for postRepresenation, for a missing
	 * query or events document, and for any command it does not recognise; otherwise it returns
	 * the command's result.
	 */
	public Object body() throws Exception {
		try {
			String command = (String) map.get("command");

			if (command == null || command.length() == 0) {
				cat.debug("ShadowSessionIndexUtil.body: Invalid parameter.");
				throw new Exception(
						"ShadowSessionIndexUtil.body: Invalid parameter.");
			}

			// Command names are matched exactly and case-sensitively, as written, for example
			// postRepresenation.
			if (command.equals("get")) {
				String uri = (String) map.get("uri");
				return getShadowAccess().get(uri);
			}

			if (command.equals("post")) {
				String uri = (String) map.get("uri");
				String xml = (String) map.get("xml");
				return getShadowAccess().post(uri, xml);
			}
			if (command.equals("postRepresenation")) {
				String uri = (String) map.get("uri");
				Document doc = (Document) map.get("doc");
				getShadowAccess().postRepresentation(uri, doc);
				return null;
			}

			if (command.equals("searchdb")) {
				InputStream spqlStream = (InputStream) map.get("query");
				if (spqlStream != null) {
					return sparqlSearchProvider.get().doSearch(
							spqlStream);
				}
				return null;
			}
			if (command.equals("getEvents")) {
				// When numberOfEvents is missing, the unboxing throws, and the generic handler
				// below logs and rethrows that exception.
				int count = (Integer) map.get("numberOfEvents");
				return eventsProvider.get().getEvents(queueName,
						count, -1);
			}

			if (command.equals("commitEvents")) {
				Document edoc = (Document) map.get("eventsDoc");
				if (edoc != null) {
					int committed = eventsProvider.get().commitEvents(
							queueName, edoc);
					// The committed count is boxed so it fits the Object return type.
					return new Integer(committed);
				}
				return null;

			}
		} catch (WebUserException wue) {
			// The separate catches differ only in their log message; each one rethrows the same
			// exception, so callers see the original type.
			cat.error("LDAPShadowAccess met a WebUserException", wue);
			throw wue;
		} catch (WebSystemException wse) {
			cat.error("LDAPShadowAccess met a WebSystemException", wse);
			throw wse;
		} catch (Exception e) {
			cat.error("LDAPShadowAccess met a Exception", e);
			throw e;
		}

		return null;
	}

	@Override
	public String getToken() {
		return token;
	}

}
