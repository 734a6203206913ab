package com.cymelia.docushare.shadow.features;

import java.io.InputStream;

import org.jdom.Document;

/**
 * Make a SPARQL search query based on the input given, return a list of results.
 */
public interface SparqlSearch
{
	/**
	 * Do a basic SPARQL query. The query must be a valid SPARQL string.
	 *
	 * @param query the SPARQL query string
	 * @return a Document containing the result of the query.
	 */
	public Document doSearch(String query);

	/**
	 * Do a basic SPARQL query. The query must be a valid SPARQL string.
	 *
	 * @param query the SPARQL query string
	 * @param removePrefixes indicates whether to remove prefixes
	 */
	public Document doSearch(String query, boolean removePrefixes);


	/**
	 * Do a basic SPARQL query. The query must be a valid SPARQL string.
	 *
	 * @param query the input stream containing a SPARQL query
	 */
	public Document doSearch(InputStream query);

	/**
	 * Do a basic SPARQL query. The query must be a valid SPARQL string.
	 *
	 * @param query the input stream containing a SPARQL query
	 * @param removePrefixes indicates whether to remove prefixes
	 */
	public Document doSearch(InputStream query, boolean removePrefixes);


}
