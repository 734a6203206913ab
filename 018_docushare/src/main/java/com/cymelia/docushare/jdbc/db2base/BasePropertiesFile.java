/*
 * Reads one property from a named resource, loaded through UtilResource with this object's class
 * and the file name.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.util.Properties;

import com.cymelia.docushare.db2util.UtilResource;

public class BasePropertiesFile { 

	private static String footprint = "$Revision:   3.4.4.0  $";

	public BasePropertiesFile() { 
	}

	/**
	 * Returns null both when the property is absent and when loading fails, because every
	 * Throwable thrown here is caught and dropped.
	 */
	public String getProperty(String propertyFileName, String propertyName) { 
		UtilResource utilResource = null;
		Properties properties = null;
		String propertyValue = null;
		try {
			utilResource = new UtilResource(this.getClass(),propertyFileName);
			properties = utilResource.getAsProperties();
			propertyValue = properties.getProperty(propertyName);
		} catch (Throwable t) { 
		}
		return propertyValue;
	}

}
