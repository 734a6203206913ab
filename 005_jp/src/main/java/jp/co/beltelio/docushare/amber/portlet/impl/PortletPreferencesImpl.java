/*
 * Keeps per-application preferences as XML in the user's "layoutDefaults" field: a "preferenceses"
 * root holds one "preferences" element per application, keyed by its application attribute, with
 * one child element per field. initPreferences reads and parses that field, or a default when it
 * is empty or cannot be parsed, and stores the whole document in root and this application's
 * element in preference. getPref and setContent load it lazily, while setPrefs reloads it, merges
 * changed values and writes root back to the user. toExternalForm serializes root, so it needs
 * initPreferences to have run first.
 */
package jp.co.beltelio.docushare.amber.portlet.impl;

import com.cymelia.docushare.object.DSUser;

import java.util.Iterator;
import java.util.List;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.portlet.PortletPreferences;
import jp.co.beltelio.docushare.amber.portlet.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;

public class PortletPreferencesImpl
        implements PortletPreferences {

    /**
     * This application's "preferences" element inside root; it is null until the first load.
     */
    private Element preference = null;
    /**
     * The whole parsed document; createApplicationElement and toExternalForm both read it.
     */
    private Document root = null;
    private String applicationName = null;
    private DSUser user = null;

    
    public PortletPreferencesImpl(String applicationName, DSUser user) throws DSWebException {
        super();
        this.applicationName   = applicationName;
        this.user       = user;
    }
    
    /**
     * field is an XPath relative to the application element; getTextContent returns "" for no
     * match, so null comes only from the guard below.
     */
    public String getPref(String field) throws DSWebException {
        XmlUtil util = new XmlUtil();
        if (field == null) {
            throw new VDFInvalidArgumentException("field","null");
        }

        if (preference == null) {
            preference = initPreferences();
        }
        if (preference == null) return null; // shouldn't ever be null
        return util.getTextContent(preference, field);
    }
    
    public Integer getIntegerPref(String field) throws DSWebException {
        final String stringPref = getPref(field);
        // Empty or whitespace-only text yields null; other text goes to the Integer constructor,
        // which throws NumberFormatException when it is not numeric.
        if (stringPref==null || stringPref.trim().length() <= 0) return null;
        return new Integer(stringPref);
    }

    /**
     * Changes stay in memory in root; nothing is stored on the user until setPrefs writes it.
     */
    public void setContent(String field, String value) throws DSWebException {
        XmlUtil util = new XmlUtil();
        if (field == null) {
            throw new VDFInvalidArgumentException("field","null");
        }
        // initPreferences loads the stored preferences and sets root before the element is used.
        if (preference == null) {
            preference = initPreferences();
            if (preference == null) return;  // shouldn't ever be null
        }
        // When field matches nothing, setTextContent appends a new child named after the last path
        // segment.
        util.setTextContent(preference, field, value);
    }

    public Document setPrefs(Document updatedDocument) throws DSWebException {
        String name;
        String updatedValue;
        String oldValue;
        // The stored data is re-read on each call, which replaces root and drops any in-memory
        // setContent changes.
        this.preference = initPreferences();      
        final XmlUtil util = new XmlUtil();
        // The updated document needs a root named "preferences", like the one
        // PortletConfigImpl.initialValues builds.
        final Element updatedElement = util.selectSingleNode(updatedDocument, "/preferences");
        final List nodes = updatedElement.getChildren();
        for (Iterator i=nodes.iterator(); i.hasNext();) {
            Object next = i.next();
            if (next instanceof Element) {
                Element e = (Element)next;
                name = e.getName();
                updatedValue = e.getText();
                oldValue = util.getTextContent(this.preference, name);
                // A missing field reads as "", so an empty updated value creates no element; for
                // example, old "5" and new "10" sets "10".
                if (updatedValue.equals(oldValue)== false) { // only set the preference if it changed
                    util.setTextContent(this.preference, name, updatedValue);
                }
            }
        }
        
        // write changes to user object layoutDefaults field
        try {
            // Make sure we have current preference data
            String preferencesString = null;
            try {
                preferencesString = toExternalForm();
                System.out.println("+++ After setPrefs: "+preferencesString+".");
            } catch (Exception e) {
                // Used only when serialization fails; it stores a default with pageSize 5 instead.
                preferencesString = "<?xml version='1.0' encoding='UTF-8'?>"
                    + "<preferenceses>"
                        + "<preferences application='"+applicationName+"'>"
                            + "<pageSize>5</pageSize>"
                        + "</preferences>"
                    + "</preferenceses>";
            }
            
            // Failures here are only printed, and updatedDocument is still returned unchanged.
            user.set("layoutDefaults", preferencesString);
            user.save();
        } catch (Exception e) {
            // TODO should log this
            System.out.println("setPrefs error = "+ e.getMessage());
        }
        return updatedDocument;
    }

    public String toExternalForm() throws DSWebException {
        final XmlUtil util = new XmlUtil();
        return util.toString(root);
    }


    private static String ATTRIBUTE_NAME = "application"; 
    private static String PREFERENCE_NODE_NAME = "preferences"; 
    
    /**
     * Get the user's XML string, parse it into a tree, and return
     * the Element corresponding to the current application.
     */
    private Element initPreferences() throws DSWebException {

        String userPrefs = null;
        final XmlUtil util = new XmlUtil();
        
        // get preferences from user object layoutDefaults field
        try {
            // Any failure reading the field leaves userPrefs null, which the next check turns into
            // the default XML.
            userPrefs = (String)user.get("layoutDefaults");
        } catch (Exception e) {
            // ignore missing value
        }
        
        if (userPrefs == null || userPrefs.trim().length()==0) {
        	// missing user preferences. create default preferences xml and store in memory (save to user object will happen later)
            userPrefs = initUserPreferencesXml(applicationName);
        } 
        
        // For example, the application "news" gives
        // /preferenceses/preferences[@application='news'].
        final String path = applicationPreferencesPath(applicationName);
        try {
            // parse the preferences into a tree
            final Document xmlDoc = util.parseXML(userPrefs);
            root = xmlDoc;
            preference = util.selectSingleNode(xmlDoc, path);
        } catch (Exception e) {
            // Preferences are corrupt, revert to default
            userPrefs = initUserPreferencesXml(applicationName);
            final Document xmlDoc = util.parseXML(userPrefs);
            root = xmlDoc;
            preference = util.selectSingleNode(xmlDoc, path);
        }
        
        // The stored XML parsed but has no entry for this application; the new element is appended
        // under the existing root, so other applications' entries are kept.
        if (preference == null) {
            preference = createApplicationElement(applicationName);
        }
        return preference;
    }
    
    private Element createApplicationElement(String applicationName) throws DSWebException {
        final XmlUtil util = new XmlUtil();
        Element element = util.addElementWithAttribute(root.getRootElement(), PREFERENCE_NODE_NAME, ATTRIBUTE_NAME, applicationName);
        return element;
    }
    
    /**
     * Default document holding one empty element for this application, so the path lookup finds
     * it.
     */
    private String initUserPreferencesXml(String applicationName) {
        return "<?xml version='1.0' encoding='UTF-8'?>" 
            + "<preferenceses>" 
            + "<preferences application='"+applicationName+"'>" 
            + "</preferences>" 
            + "</preferenceses>";
    }

    private String applicationPreferencesPath(String applicationName) {
        return "/preferenceses/preferences[@application='"+applicationName +"']";
    }

}
