package com.cymelia.docushare;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class represents data describing an event payload.  Sufficient
 * information is given to render the payload in a human readable format.
 * 
 */

public class DSApplicationEventDataDescription implements Serializable {
	/**
	 * The application eventType.
	 */
	private String eventType  			= null;
	/**
	 * Every map is created in the constructor and is never null afterwards.
	 */
	private String applicationName 		= null;
	/**
	 * Maps Locale to label.
	 */
	private Map eventTypeLabels	= null;
	private Map appNameLabels	= null;
	/**
	 * Maps Locale to a nested map from property name to label.
	 */
	private Map props 			= null;	
	
	/**
	 * Construct the DSApplicationEventDataDescription instance.
	 */
  public DSApplicationEventDataDescription(String eventType, String applicationName) {
  	this.eventType = eventType;
  	eventTypeLabels = new HashMap();
  	this.applicationName = applicationName;
  	appNameLabels = new HashMap();
  	props = new HashMap();
  }

  public String getEventType()	{  	
  	return eventType;
  }
  
  public String getEventTypeLabel(Locale loc)	{
  	return (String) eventTypeLabels.get(loc);
  }
  
  public void setEventTypeLabel(String label, Locale locale)	{
  	eventTypeLabels.put(locale, label);
  }  
  
  /**
   * Throws NullPointerException when no property was set for this locale.
   */
  public String[] getPropertyNames(Locale loc)	{
  	Map propsForThisLocale = (HashMap) props.get(loc);
	return (String[]) propsForThisLocale.keySet().toArray(new String[propsForThisLocale.size()]);
  }
  
  public Locale[] getLocales()	{  	
	// Returns only locales that have at least one property label.
	return (Locale[]) props.keySet().toArray(new Locale[props.size()]);
  }

  public String getPropertyLabel(String propName, Locale loc)	{
  	// Also throws NullPointerException when the locale has no property labels.
  	return (String) ((HashMap) props.get(loc)).get(propName);
  }
  
  /**
  * Sets the label of a property for the given locale.
  */
  public void setProperty(String propName, String label, Locale locale)	{
  	// Looks up this locale's map first so labels added earlier are kept.
  	Map propsForThisLocale = (HashMap) props.get(locale);
  	if (propsForThisLocale == null)	{
  		propsForThisLocale = new HashMap();
  	}
  	propsForThisLocale.put(propName, label);
  	
	// Ensure this is set back after we potentially created it above
  	props.put(locale, propsForThisLocale);
  }

  public String getApplicationName()	{
  	return applicationName;
  }

  public String getApplicationLabel(Locale loc)	{
  	return (String) appNameLabels.get(loc);
  }
  
  public void setApplicationLabel(String label, Locale locale)	{
  	appNameLabels.put(locale, label);
  }
}
