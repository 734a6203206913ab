/*
 * Keeps per-language settings (version, enabled flag and date format) in a static map keyed by
 * language code and shared by every instance, plus a static cache of language lists sorted by
 * display name for each site locale. setLanguages fills the settings map from a comma-separated
 * list only while the map is empty, so later calls with other lists change nothing. The getters
 * and setters then look up one language's inner map and read or write a single key in it. The
 * sorted lists hold LanguageAttribute entries labelled with each LocaleDB locale's display name in
 * the site locale and ordered by that locale's Collator.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.common.impl.LocaleDB;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class LanguageBean  {

  /**
   * Maps a language code to its own map from a setting name to a string value; booleans are stored
   * as text too.
   */
  private static Map cache = Collections.synchronizedMap(new HashMap());
  /**
   * Maps a site Locale to its sorted list of LanguageAttribute; a list is built once per locale
   * and then reused.
   */
  private static Map mapOfSortedLanguageLabels = Collections.synchronizedMap(new HashMap());
  private static String version = "version";
  private static String enabled = "enabled";
  private static String dateFormat = "dateFormat";

  
  /**
   * Returns the list cached for English, or null if no English list has been built yet.
   */
  public List getSortedLanguages() {
	    return (List) mapOfSortedLanguageLabels.get(Locale.ENGLISH);
  }

	public List getSortedLanguages(Locale siteLocale, AmberSettingsBean bean) {
		List sortedList = (List) mapOfSortedLanguageLabels.get(siteLocale);
		// A list is built only on the first call for a locale; later calls return the cached list
		// even if the bean's installed languages have changed since then.
		if (sortedList == null) {
			sortedList = new ArrayList();
			String allLanguages = bean.getInstalledLanguages();
			StringTokenizer token = new StringTokenizer(allLanguages, ",");
			while (token.hasMoreTokens()) {
				String language = token.nextToken();
				Locale languageLocale = LocaleDB.getLocale(language);
				LanguageAttribute attr = new LanguageAttribute(languageLocale.getDisplayName(siteLocale), language);
				sortedList.add(attr);
			}
			Collections.sort(sortedList, new LanguageComparator(siteLocale));
			mapOfSortedLanguageLabels.put(siteLocale, sortedList);
		}
		return sortedList;
	}

	public Set getLanguages() {
	    return(cache.keySet());
	}	
		
	public void setLanguages(String allLanguages)
	{
		// Each token gets a fresh empty settings map. Tokens are not trimmed, so "en, fr" stores
		// the keys "en" and " fr".
		if (cache.size() == 0){
			StringTokenizer token = new StringTokenizer(allLanguages, ",");
	
	      while (token.hasMoreTokens()) {
	    		String language = token.nextToken();
	    		synchronized(cache) {
    				cache.put(language, new HashMap());
	    		}
	      }
		}
	}
	
	/**
	 * Does the same as the single-argument version and builds the sorted list for the site locale
	 * in the same pass, but only while the settings map is still empty.
	 */
	public void setLanguages(String allLanguages, Locale siteLocale) {
		if (cache.size() == 0) {
			StringTokenizer token = new StringTokenizer(allLanguages, ",");
			List sortedList = new ArrayList();
			while (token.hasMoreTokens()) {
				String language = token.nextToken();
				synchronized (cache) {
					cache.put(language, new HashMap());
				}
				Locale languageLocale = LocaleDB.getLocale(language);
				LanguageAttribute attr = new LanguageAttribute(languageLocale.getDisplayName(siteLocale), language);
				sortedList.add(attr);
			}
			Collections.sort(sortedList, new LanguageComparator(siteLocale));
			mapOfSortedLanguageLabels.put(siteLocale, sortedList);
		}
	}

	public String getVersionLanguage(String language)
	{
		Map map = (Map) cache.get(language);
	    return((String) map.get(version));
	}
	
	public void setVersionLanguage(String language, String thisVersion) 
	{
		// The language must already have been registered by setLanguages, because its inner map is
		// fetched before the value is written and then put back under the same key.
		Map map = (Map) cache.get(language);
		synchronized(cache) {
			map.put(version, thisVersion);
			cache.put(language, map);
		}
	}
 
	public boolean getEnableLanguage(String language)
	{
	    Map map = (Map) cache.get(language);
	    String s_enable = (String) map.get(enabled);
	    // A language without a stored flag counts as enabled; a stored value is true only if it
	    // reads "true" in any case.
	    if (s_enable != null) {
	    	return Boolean.valueOf(s_enable).booleanValue();
	    }
	    return true;
	}
	
	public void setEnableLanguage(String language, boolean isEnabled) 
	{
		Map map = (Map) cache.get(language);
		synchronized(cache) {
			map.put(enabled, Boolean.toString(isEnabled));
			cache.put(language, map);
		}
	}

	public String getDateFormatLocale(String language) 
	{
		Map map = (Map) cache.get(language);
        return((String) map.get(dateFormat));
	}
 
	public void setDateFormatLocale(String language, String dateFormatLocale)
	{
		Map map = (Map) cache.get(language);
		synchronized (cache) {
			map.put(dateFormat, dateFormatLocale);
			cache.put(language, map);
		}
	}
	
	/**
	 * A null map is ignored; every key in the map must be a registered language, since its
	 * settings map is looked up before the date format is written.
	 */
	public void setDateFormatLocaleMap(HashMap formatMap) {
		if (formatMap == null) {
			return;
		}
		Iterator iter = formatMap.keySet().iterator();
		while (iter.hasNext()) {
			String installedLocale = (String) iter.next();
			String dateFormatLocale = (String) formatMap.get(installedLocale);
			Map map = (Map) cache.get(installedLocale);
			synchronized (cache) {
				map.put(dateFormat, dateFormatLocale);
				cache.put(installedLocale, map);
			}
		}
	}
	
 	 /**
 	  * Orders LanguageAttribute entries by label using a Collator for the given locale, so the
 	  * order follows that locale's sorting rules; if reading a label throws, the two entries are
 	  * treated as equal.
 	  */
 	 public class LanguageComparator implements Comparator {
     private Comparator comparator;

     public LanguageComparator(Locale locale) {
         comparator = Collator.getInstance(locale);
     }

     /**
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.
     */
     @Override
     public int compare(Object o1, Object o2) {
	     LanguageAttribute obj1 = (LanguageAttribute)o1;
	     LanguageAttribute obj2 = (LanguageAttribute)o2;
	     try {
	    	 String label1 = obj1.getLabel();
	    	 String label2 = obj2.getLabel();
		     return comparator.compare(label1,label2);
	     } catch (Exception e) {
	    	 return 0;
	     }
      
     }
 }

}
