/*
 * Resolves the current user's time zone and caches it for the session. The user handle is
 * formatted into a SPARQL query read from the timezone.rq resource, and the query is run through
 * SparqlSearch. The timezone text under the first found User object is then turned into a
 * TimeZone. A missing handle or missing value falls back to the JVM default.
 */
package com.cymelia.docushare.avalon.elfbase.site.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.SparqlSearch;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.TimeZone;

import org.jdom.Document;

/**
 * The timezone provider knows how to retrieve the timezone for this session.
 */
@ShadowSessionScoped
public class TimeZoneProvider implements Provider<TimeZone> {

	private final SparqlSearch sparqlSearch;
	private final UserHandleProvider userHandleProvider;
  private TimeZone timeZone = null;
  private static final String TZ_XPATH = "/found/objects[1]/object/com.cymelia.xcm.elf.User/timezone";
	
  @Inject
	TimeZoneProvider(SparqlSearch sparqlSearch, UserHandleProvider userHandleProvider) {
		this.sparqlSearch = sparqlSearch;
		this.userHandleProvider = userHandleProvider;
	}

  @Override
	public TimeZone get() {

    if (timeZone != null) {
        return timeZone;
    }

		String userHandle = userHandleProvider.get();

		// This return leaves the timeZone field unset, so a later call in the same session, once a
		// handle exists, still runs the query.
		if (userHandle == null || userHandle.isEmpty()) {
			return TimeZone.getDefault();
		}
		
		String query = String.format(getResourceAsString("timezone.rq"), userHandle);
			
		try (InputStream queryIS = new ByteArrayInputStream(query.getBytes("UTF-8"))) {
	
			Document tzDoc = sparqlSearch.doSearch(queryIS, false);
			String timezone = JDOMUtil.ref(tzDoc, TZ_XPATH, null);
	
			if (timezone == null || timezone.isEmpty()) {
				timeZone = TimeZone.getDefault();
			} else {
				// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown
				// stored value yields GMT rather than the JVM default.
				timeZone = TimeZone.getTimeZone(timezone);
			}
	
    return timeZone;
				
		} catch (IOException e) {
			throw new WebSystemException(e);
		}
	}

	private String getResourceAsString(String name) {
		// The \A delimiter makes next() return the whole stream as a single token.
		return new Scanner(getClass().getResourceAsStream(name), "UTF-8").useDelimiter("\\A").next();
	}
}
