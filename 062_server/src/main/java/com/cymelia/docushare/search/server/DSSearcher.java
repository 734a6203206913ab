/*
 * Declares what a search back end must provide to the server. It is initialised, answers a query
 * for a locale with an optional result limit and search type, and returns a highlighted copy of a
 * target content stream. It builds summaries for a vector of handles, exposes and accepts its
 * settings as Properties, reloads configuration and is closed. Six of the nine methods take an
 * untyped context object that the implementation interprets.
 */
package com.cymelia.docushare.search.server;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.search.SearchResults;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public interface DSSearcher {
  public void init(Object a_dsideInfo) throws DSException;
  public SearchResults search(DSQuery a_query, Locale a_locale, Object a_dsideInfo) throws DSException;
  public SearchResults search(DSQuery a_query, int a_searchLimit, int a_searchType, Locale a_locale, Object a_dsideInfo) throws DSException;
  public DSContentElement getHighlightedStream(DSQuery   a_query,
					       DSHandle  a_targetStreamHandle,
					       Object    a_dsideInfo
					       ) throws DSException;
  public void close(Object a_dsideInfo) throws DSException;
  public Map getSummary(Vector a_handleVector, Object a_dsideInfo) throws DSException;
  public Properties getProperties() throws DSException;
  public void setProperties(Properties props) throws DSException;
  public void updateConfigData() throws DSException;
} //end interface
