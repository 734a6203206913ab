/*
 * Builds a JDOM document rooted at "preferences" with one child for each direct child of the
 * configuration element whose "preference" attribute reads as true. Each child's text is the
 * logged-in user's stored preference of the same name when that is non-empty, otherwise the
 * configuration element's normalized text. The user's preferences are loaded lazily through
 * PortletPreferencesImpl on first need and then kept for later calls. Subclasses can override
 * addNamespaceDeclarations to put extra namespace declarations on the root before it is filled.
 */
package jp.co.beltelio.docushare.amber.portlet.impl;

import com.cymelia.docushare.object.DSUser;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.portlet.PortletConfig;
import jp.co.beltelio.docushare.amber.portlet.PortletPreferences;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class PortletConfigImpl
        implements PortletConfig {

    /**
     * Nothing shown here changes it, so getDefaultLocale always returns ENGLISH.
     */
    private Locale defaultLocale = Locale.ENGLISH; 
    /**
     * May be null, in which case initialValues returns a root with no children.
     */
    private Element config = null;
    /**
     * Created on first use inside initialValues and then reused, so the user's stored XML is
     * parsed at most once per successful construction.
     */
    private PortletPreferences user_prefs = null;
    private String portletName = null; 

    private VDFSession session = null;

    /**
     * portletClassName also serves as the application name used to find this portlet's entry in
     * the user's stored preferences.
     */
    public PortletConfigImpl(VDFSession session, Element config, String portletClassName) {
        super();
        this.config = config;
        this.session = session;
        this.portletName = portletClassName;
    }

    public String getPortletName() {
        return portletName;
    }
    
    /**
     * All {@link #initialValues()} documents must declare required namespaces, such as
     * the XMLSchema-instance. This way this class doesn't force any particular
     * namespace to be declared. You can override this method to add your own namespaces.
     * @param root the XML root element that is passed to {@link #initialValues()}
     */
    protected void addNamespaceDeclarations(Element root) {
        root.addNamespaceDeclaration(Namespace.getNamespace("xsi",
                "http://www.w3.org/2001/XMLSchema-instance"));
    }

    public Document initialValues() throws DSWebException {

        // add the correct namespaces
        final Element root = new Element("preferences");
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        addNamespaceDeclarations(root);
        Document document = new Document(root);
        
        // Namespace declarations are added before this return, so even an empty result carries
        // them.
        if (config == null) return document;                

        Element nextElement;
        String name;
        String pref;
        String prefString;
        Element newElement;
        
        try {
            List c = config.getChildren();
            for (Iterator i=c.iterator(); i.hasNext();) {
                Object next = i.next();
                if ((next instanceof Element)==false) continue;
                nextElement = (Element)next;
                prefString = 
                    nextElement.getAttributeValue("preference");
                // Boolean.valueOf ignores case, so preference="TRUE" is included while "yes" or a
                // missing attribute is skipped.
                if ((prefString==null) ||
                                   Boolean.valueOf(prefString).equals(Boolean.TRUE)==false) continue;

                name = nextElement.getName();
                newElement = new Element(name);
                pref = null;
                try{
                    // If construction fails, the exception is swallowed and user_prefs stays null,
                    // so the next element tries again.
                    if (user_prefs == null) {
                        DSUser user = (DSUser)session.loginUser().dsObject();
                        user_prefs = 
                                new PortletPreferencesImpl(portletName, user);
                    }
                    pref = user_prefs.getPref(name);
                } catch (Exception e) {
                    // fall back to the default values in the configuration,
                    // so ignore errors
                }
                // For example, a stored value of "" falls back to the configuration text, so "  10
                // " becomes "10".
                if (pref!= null && pref.length() > 0) {
                    newElement.setText(pref);
                } else {
                    newElement.setText(nextElement.getTextNormalize());
                }		
                root.addContent(newElement);
            } // for
        } catch (Exception e) {
                // An error ends the loop, and the document is still returned with the elements
                // added before the failure.
                System.out.println(
                    "Portlet Config error in class: " +
                    e.getClass().getName() + 
                    " with this error: " + e.getMessage());
        }
        return document;
    }

    /**
     * Default is ENGLISH
     */
    public Locale getDefaultLocale() {
        return defaultLocale;
    }
}
