/*
 * Defines the contract each converter meets. A converter reports a name and its source and
 * destination rendition types, says through canAccept whether it applies to a property set, and
 * convert returns the paths of its output files.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.conversion.shadow;

import java.util.ArrayList;
import java.util.Properties;

public interface Conversion
{
	/**
	 * @return the converterName
	 */
	public String getConverterName();

	/**
	 * @return srcRenditionTypes 
	 */

	public ArrayList<String> getSrcRenditionTypes() throws Exception;
	
	/**
	 * @return dstRenditionTypes
	 */

	public ArrayList<String> getDstRenditionTypes() throws Exception;

	/**
	 * @return canAccept 
	 */

	public boolean canAccept(Properties prop);

	/**
	 * @return outputs 
	 */

	public ArrayList<String> convert(String src, String srcRendition, String dstRendition, String tempDirectory, Properties prop) throws Exception;


}
