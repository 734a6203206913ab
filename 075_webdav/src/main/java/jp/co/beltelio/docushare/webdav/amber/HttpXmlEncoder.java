package jp.co.beltelio.docushare.webdav.amber;

import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.docushare.webdav.util.Encoder;

/** This class is used for encoding the body content of DSObjectResource that are being rendered
 *  as amber. Only specific elements are encoded (using the map of element/tagnames below).
 */

public class HttpXmlEncoder implements Encoder
{ 
	/**
	 * The instance is obtained once per encoder, from the HttpXmlEncoderImpl singleton accessor.
	 */
	private HttpXmlEncoderImpl impl = HttpXmlEncoderImpl.getInstance();
	/**
	 * Shared by all instances and filled only in the static block below. Only the keys are looked
	 * up.
	 */
	private static Map map = new HashMap();
	
	// populate map of elements to encode
	static
	{
		map.put("displayname", "displayname");
		map.put("comment", "comment");
		map.put("label", "label");
		map.put("help", "help");
	}
	
	/**
	  * Encodes string.
	  * @param name The name of the tag.
	  * @param value The text content of the tag.
	  * @return The encoded string, the unchanged value for tags not in the map,
	  *         or null if name or value is null.
	  */
	public final String encode(String name, String value)
	{
		String returnValue;
	
		if ((name == null) || (value == null))
		{
			returnValue = null;
		}
		else
		{
			// Tag matching is case-sensitive. "DisplayName" is passed through unencoded.
			if (map.containsKey(name))
			{
				returnValue = impl.encode(value);
			}
			else
			{
				returnValue = value;
			}
		}
		
		return returnValue;
	}		
}
