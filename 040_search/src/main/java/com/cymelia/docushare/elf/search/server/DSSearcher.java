/*
 * Repeats the SearchServer operations with the same signatures and adds lifecycle, execution and
 * configuration calls. Most methods take an opaque handle object. Configuration is read back as a
 * SearchServerConfig through getConfig and replaced from plain Properties through setConfig.
 * checkSearchEngineStatus and getThreadStatistics take no handle and report state directly, the
 * latter as a JDOM element.
 */
package com.cymelia.docushare.elf.search.server;

import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

public interface DSSearcher
{

	public abstract Document search(String queryString, Object handle) throws Exception;

	public abstract void init(Object handle) throws Exception;

	public abstract String getHighlightedSnippet(String text, String key, Object handle) throws Exception;

	public abstract void close(Object handle) throws Exception;

	public Map getSummary(Vector handles, Object handle) throws Exception;

	public abstract void execute(String dbname, Object params, Object handle) throws Exception;

	public abstract boolean updateConfig(Object handle) throws Exception;

	public abstract void refreshConfigData(Object handle) throws Exception;

	public abstract SearchServerConfig getConfig(Object handle) throws Exception;

	public abstract void setConfig(Properties config, Object handle) throws Exception;

	public abstract boolean checkSearchEngineStatus();

    public abstract Element getThreadStatistics();

}
