/*
 * Holds a serializable description of an application event: a fixed event type and application
 * name, locale-keyed labels for each, and per-locale maps from property name to label. The
 * constructor creates all three top-level maps empty, so they are never null. Labels are added
 * later through the setters and looked up by exact Locale key.
 */
package com.cymelia.docushare;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DSApplicationEventDataDescription implements Serializable
{
	private String eventType = null;
	private String applicationName = null;
	private Map eventTypeLabels = null;
	private Map appNameLabels = null;
	private Map props = null;
	
	public DSApplicationEventDataDescription( String eventType, String applicationName ) 
	{
		this.eventType = eventType;
		this.eventTypeLabels = new HashMap();
		this.applicationName = applicationName;
		this.appNameLabels = new HashMap();
		this.props = new HashMap();
	}
	
	public String getEventType()
	{
		return eventType;
	}
	
	public String getEventTypeLabel(Locale locale)
	{
		return ( String )eventTypeLabels.get( locale );
	}
	
	public void setEventTypeLabel(String label, Locale locale)
	{
		eventTypeLabels.put( locale, label );
	}
	
	public String[] getPropertyNames(Locale locale)
	{
		// A locale with no properties set yields an empty array rather than null.
		Map propsForThisLocale =( HashMap ) props.get(locale);
		if(propsForThisLocale == null) { // ensure no NPE
			return new String[0];
		}
		return ( String[] )propsForThisLocale.keySet().toArray( new String[propsForThisLocale.size()] );
	}
	
	public Locale[] getLocales()
	{
		return ( Locale[] ) props.keySet().toArray( new Locale[props.size()] );
	}
	
	public String getPropertyLabel(String propertyName, Locale locale)
	{
		return ( String ) ((HashMap)props.get(locale)).get(propertyName);
	}
	
	public void setProperty(String propertyName, String label, Locale locale)
	{
		// The inner map is created on the first property for a locale. Putting it back each time
		// changes nothing for an existing map and stores a new one.
		Map propsForThisLocale =( HashMap ) props.get(locale);
		if(propsForThisLocale == null) {
			propsForThisLocale = new HashMap();
		}
		
		propsForThisLocale.put(propertyName,label);
		props.put(locale,propsForThisLocale);
	}
	
	public String getApplicationName()
	{
		return applicationName;
	}
	
	public String getApplicationLabel(Locale locale)
	{
		return ( String )appNameLabels.get( locale );
	}
	
	public void setApplicationLabel(String label, Locale locale)
	{
		appNameLabels.put( locale, label );
	}
}
