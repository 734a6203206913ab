/*
 * Holds one application's preferences inside an XML document of preferences elements, keyed by an
 * application attribute, under a preferenceses root. The constructor parses the given XML, or a
 * one-application skeleton when the input is blank or fails to parse, and finds this application's
 * element. getPref, setContent and removeContent then read or write child text under that element
 * through XmlUtil. toExternalForm serializes the whole document, including any elements that
 * belong to other applications.
 */
package jp.co.beltelio.docushare.amber.object;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.portlet.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;

public class PreferencesImpl implements Preferences {

    private Element preference = null;
    private Document root = null;
    private String applicationName = null;

    /**
     * Parsed input is discarded on any exception and replaced by the skeleton, so malformed stored
     * preferences come back empty rather than failing. If the document parses but has no element
     * for this application, one is appended to the root.
     */
    public PreferencesImpl(String applicationName, String preferences)
                           throws DSWebException {

        this.applicationName = applicationName;
        XmlUtil util = new XmlUtil();
        if (preferences == null || preferences.trim().length() == 0) {
            preferences = initPreferencesXml(applicationName);
        }

        String path = applicationPreferencesPath(applicationName);
        try {
            Document xmlDoc = util.parseXML(preferences);
            root = xmlDoc;
            preference = util.selectSingleNode(xmlDoc, path);
        } catch (Exception e) {
            // ignore. assume xml is badly formed. reinitialize
            preferences = initPreferencesXml(applicationName);
            Document xmlDoc = util.parseXML(preferences);
            root = xmlDoc;
            preference = util.selectSingleNode(xmlDoc, path);
        }
        if (preference == null) {
            preference = createApplicationElement(applicationName);
        }
    }

    @Override
    public String getPref(String field) throws DSWebException {
        XmlUtil util = new XmlUtil();
        if (field == null)
            throw new VDFInvalidArgumentException("field", "null");

        // The element is recreated here if it is absent. If that still gives null, the read
        // returns an empty string.
        if (preference == null) {
            preference = createApplicationElement(applicationName);
            if (preference == null) return "";
        }

        return util.getTextContent(preference, field);
    }

    @Override
    public Integer getIntegerPref(String field) throws DSWebException {
        // Blank or missing text gives null. Non-numeric text such as 'abc' makes the Integer
        // constructor throw NumberFormatException.
        String stringPref = getPref(field);
        if (stringPref != null && stringPref.trim().length() > 0) {
            return new Integer(stringPref);
        } else {
            return null;
        }
    }

    /**
     * Invoke the setContent operation.
     */
    @Override
    public void setContent(String field, String value)
        throws DSWebException
    {
        XmlUtil util = new XmlUtil();
        if (field == null)
            throw new VDFInvalidArgumentException("field", "null");

        if (preference == null) {
            preference = createApplicationElement(applicationName);
            if (preference == null) return;
        }

        util.setTextContent(preference, field, value);
    }

    /**
     * Invoke the removeContent operation
     */
    @Override
    public void removeContent(String field)
        throws DSWebException
    {
        XmlUtil util = new XmlUtil();
        if (field == null)
            throw new VDFInvalidArgumentException("field", "null");

        util.removeContent(preference, field);
    }

    /**
     * Serializes root, not just this application's element.
     */
    @Override
    public String  toExternalForm() throws DSWebException {
        XmlUtil util = new XmlUtil();
        return util.toString(root);
    }

    /**
     * These names are shared by the skeleton builder and createApplicationElement. The path built
     * in applicationPreferencesPath spells the same names out as literals, so a change here must
     * be matched there.
     */
    private static String ATTRIBUTE_NAME = "application";
    private static String PREFERENCE_NODE_NAME = "preferences";

    private Element createApplicationElement(String applicationName)
                    throws DSWebException {
        XmlUtil util = new XmlUtil();
        Element element = util.addElementWithAttribute(root.getRootElement(),
                                                       PREFERENCE_NODE_NAME,
                                                       ATTRIBUTE_NAME,
                                                       applicationName);

        return element;
    }

    private String initPreferencesXml(String applicationName) {
        return "<?xml version='1.0' encoding='UTF-8'?>" +
               "<preferenceses>" +
               "<preferences " + ATTRIBUTE_NAME + "='" +
               applicationName + "'>" +
               "</preferences>" +
               "</preferenceses>";
    }

    private String applicationPreferencesPath(String applicationName) {
        return "/preferenceses/preferences[@application='" +
               applicationName + "']";
    }
}
