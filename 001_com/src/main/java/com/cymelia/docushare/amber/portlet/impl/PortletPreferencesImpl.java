/*
 * Keeps one user's preferences as an XML document in which a preferenceses root holds preferences
 * elements keyed by an application attribute. The constructor parses the stored XML, or a fresh
 * skeleton when the input is blank or unparseable, and finds this application's element, appending
 * one if it is absent. Reads and writes treat each field name as an XPath relative to that
 * element. toExternalForm serializes the whole document, including other applications' entries.
 */
package com.cymelia.docushare.amber.portlet.impl;

import com.cymelia.docushare.amber.portlet.PortletPreferences;
import com.cymelia.docushare.amber.portlet.XmlUtil;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

import org.jdom.Document;
import org.jdom.Element;

public class PortletPreferencesImpl implements PortletPreferences {
    /**
     * This application's element inside root; reads and writes act only below it.
     */
    private Element preference = null;
    /**
     * Kept so that serialization and any newly appended application element use the same tree.
     */
    private Document root = null;
    private String applicationName = null;

    public PortletPreferencesImpl( String applicationName, String userPrefs ) throws DSWebException {
        this.applicationName = applicationName;
        String path;
        XmlUtil  util = new XmlUtil();

        // Null or blank input starts from a skeleton that already holds this application's
        // element.
        if ( userPrefs == null || userPrefs.trim().length() == 0 )
            userPrefs = initUserPreferencesXml( applicationName );
        path = applicationPreferencesPath( applicationName );

        try {
            Document xmlDoc = util.parseXML( userPrefs );
            root = xmlDoc;
            preference = util.selectSingleNode( xmlDoc, path );
        } catch ( Exception e ) {
            userPrefs = initUserPreferencesXml( applicationName );
            Document xmlDoc = util.parseXML( userPrefs );
            root = xmlDoc;
            preference = util.selectSingleNode( xmlDoc, path );
        }

		// Valid XML with no entry for this application gets a new empty element on its root, and
		// the other entries are kept.
		if ( preference == null )
			preference = createApplicationElement( applicationName );
    }

    public String getPref ( String field ) throws DSWebException {

        XmlUtil	util = new XmlUtil();

        if ( field == null )
            throw new VDFInvalidArgumentException( "field", "null" );

        if ( preference == null ) {
            preference = createApplicationElement( applicationName );
            if ( preference == null )
                return null;
        }

        // A field with no matching node yields an empty string, not null.
        return util.getTextContent( preference, field );
    } // end public String getPref ( field )

    public Integer getIntegerPref ( String field ) throws DSWebException {

        String stringPref = getPref ( field );
        // Blank preferences give null; text that is not an integer makes the Integer constructor
        // throw NumberFormatException.
        if ( stringPref == null || stringPref.trim().length() == 0 )
            return null;
        else
            return new Integer( stringPref );
    }

    public void setContent (    String field,
                                String value
                                ) throws DSWebException {
        XmlUtil   util = new XmlUtil();

        if ( field == null )
            throw new VDFInvalidArgumentException( "field", "null" );

        if ( preference == null ) {
            preference = createApplicationElement( applicationName );
            if ( preference == null )
                return;
        }

        // With no match, a child named after the field's last path segment is appended, e.g.
        // "color" adds a color element holding the value.
        util.setTextContent( preference, field, value );
    } // end public void setContent (    String field, String value)

    public String toExternalForm ( ) throws DSWebException {
        XmlUtil    util = new XmlUtil();
        return util.toString( root );
    }

    private static String    ATTRIBUTE_NAME = "application";
    private static String    PREFERENCE_NODE_NAME = "preferences";
    /**
     * The skeleton and the lookup path both use these three names, so stored documents must use
     * them too for existing preferences to be found.
     */
    private static String    ROOT_NODE_NAME = "preferenceses";

    private Element createApplicationElement( String applicationName ) throws DSWebException {
        XmlUtil util = new XmlUtil();
        Element    element = util.addElementWithAttribute( root.getRootElement(), PREFERENCE_NODE_NAME, ATTRIBUTE_NAME, applicationName );
        return element;
    }

    private String initUserPreferencesXml( String applicationName ) {
        // E.g. application "news" gives a preferenceses root holding one empty preferences element
        // with application='news'.
        return "<?xml version='1.0' encoding='UTF-8'?><"
                                                         + ROOT_NODE_NAME
                                                         + '>'
                                                         + "<" + PREFERENCE_NODE_NAME + " " + ATTRIBUTE_NAME + "='" + applicationName + "'></"
                                                         + PREFERENCE_NODE_NAME
                                                         + ">"
                                                         + "</" + ROOT_NODE_NAME + '>';
    }

    private String applicationPreferencesPath( String applicationName ) {
        // E.g. /preferenceses/preferences[@application='news'] selects the element that
        // initUserPreferencesXml creates.
        return "/" + ROOT_NODE_NAME + "/" + PREFERENCE_NODE_NAME + "[@" + ATTRIBUTE_NAME + "='"
                                            + applicationName + "']";
    }

    private String initApplicationUserPreferencesXml( String applicationName ) {
        return "<" + PREFERENCE_NODE_NAME + " " + ATTRIBUTE_NAME + "='" + applicationName + "'></"
                                         + PREFERENCE_NODE_NAME + ">";
    }

}
