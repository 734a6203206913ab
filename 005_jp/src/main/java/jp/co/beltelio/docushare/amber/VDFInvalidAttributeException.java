/*
 * A parse error about one attribute of one element, keyed by incomplete, unknown or
 * illegal_format. The attribute and element names go into the parameter map as given, null
 * included, for the InvalidAttributeError page.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;
import java.util.Map;

public class VDFInvalidAttributeException extends VDFParseException {
	private static final String ERROR_PAGE_NAME = "InvalidAttributeError";

	public static final String incomplete = "incomplete";
    public static final String unknown = "unknown";
    public static final String illegal_format = "illegal_format";
    
    private String attributeName;
    private String elementName;
    
	/**
	 * key is passed to VDFParseException unchanged; note that element comes before attribute in
	 * the argument order.
	 */
	public VDFInvalidAttributeException(String key, String element, String attribute) {
		super(key);
		attributeName = attribute;
		elementName = element;
	}

    public Map getParameterMap(Locale locale) {
        Map params = super.getParameterMap(locale);
        params.put("attribute_name", attributeName);
		params.put("element_name", elementName);
        return params;
    }

	public String getErrorPageName() {
		return ERROR_PAGE_NAME;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getElementName() {
		return elementName;
    }

}
