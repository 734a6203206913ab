/*
 * Contract for a search back end that initialises, turns a query string into a JDOM document,
 * highlights a key in text and maps a Vector of handles to summaries, each call taking an opaque
 * handle object.
 */
package com.cymelia.docushare.elf.search;

import java.util.Map;
import java.util.Vector;

import org.jdom.Document;

public interface SearchServer
{

	public abstract Document search(String queryString, Object handle) throws Exception;

	public abstract void init(Object handle) throws Exception;

	public abstract String getHighlightedSnippet(String text, String key, Object handle) throws Exception;

	public Map getSummary(Vector handles, Object handle) throws Exception;
	
}
