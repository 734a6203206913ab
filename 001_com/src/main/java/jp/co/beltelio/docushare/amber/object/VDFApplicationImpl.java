/*
 * Adapts a forms application to the web layer: each call reads its arguments from a map, asks the
 * wrapped FormsApplication for an XML document and wraps the result in a
 * VDFXMLDocumentProxyObjectImpl. The get and post paths also pass the document through an XSLT
 * stylesheet built per call. The stylesheet points the form's done submission and cancel load at
 * command URLs, builds help links and fills in a subscription source count. Instances submitted to
 * create and post arrive as XML text and are parsed with external entities and DTD loading turned
 * off. The DSObject made from the handle is shared state: the constructor creates it, and create
 * and post replace it before calling the forms application.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.ApplicationMessageDB;
import com.cymelia.docushare.common.ApplicationException;
import com.cymelia.docushare.common.FormsApplication;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.XSLTransformException;
import org.jdom.transform.XSLTransformer;

public class VDFApplicationImpl extends VDFBaseProxyObject implements VDFApplication {
    private static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
    private DSSession dsSession;
    /**
     * Null when the application is not bound to an object; doTransform then leaves the handle
     * segment off the done URL.
     */
    private DSHandle handle = null;
    /**
     * Its class name is the application name used in URLs, submission and load ids, and message
     * lookups.
     */
    private FormsApplication forms = null;
    /**
     * Stays null when handle is null, so get and getInstance then pass a null object to the forms
     * application.
     */
    private DSObject dsObject = null;
    
    public VDFApplicationImpl (VDFSession session, DSHandle handle, FormsApplication forms) 
                                                                    throws DSWebException, DSException {
        super(session);
        dsSession = session.getDSSession();
        this.handle = handle;
        if (handle != null ) {
            // Only this object is passed to get and getInstance; create and post build their own
            // from the same handle.
            dsObject = dsSession.makeEmptyObject(handle);
        }
        this.forms = forms;
    }
    
    public VDFProxyObject get(java.util.Map argmap) throws ApplicationException, DSException {
        String vdfName = (String) argmap.get("vdfName");
        Document document = forms.get(session.getHttpRequest(), dsSession, dsObject, session.getLocale());
        // The count stays "0" unless the object is a Subscription, so forms with no object or
        // other object types always show zero.
        String crSourceNum = "0";
        if (dsObject != null && dsObject.isInstanceOf("Subscription")) {
            crSourceNum = String.valueOf(dsObject.getSourceCount("subscription", false));
        }
        // The forms class name serves as applName, which must match the "<applName>.done" and
        // "<applName>.cancel" ids in the form for those elements to be rewritten.
        document = doTransform(document, forms.getClass().getName(), vdfName, crSourceNum);
        return new VDFXMLDocumentProxyObjectImpl(document);
    }
    
    /**
     * Unlike get and post, this result is returned without the URL-rewriting transform.
     */
    public VDFProxyObject getInstance(java.util.Map argmap) throws ApplicationException {
        String instanceId = (String) argmap.get("instanceId");
        String args = (String) argmap.get("args");
        Document document = forms.getInstance(dsSession, dsObject, instanceId, args, session.getLocale());
        return new VDFXMLDocumentProxyObjectImpl(document);
    }
    
    public VDFProxyObject create(java.util.Map argmap) throws ApplicationException, DSException {
        Document document = null;
        // The "instance" argument is the submitted XForms instance as XML text; a parse failure is
        // rethrown as ApplicationException.
        String instance = (String) argmap.get("instance");
        StringReader reader = null;
        try{
            reader = new StringReader(instance);
            SAXBuilder builder = new SAXBuilder(); 
            disableExternalEntities(builder);
            document = builder.build(reader);
        } catch (JDOMException je) {
            throw new ApplicationException(je);
        } catch (IOException ioe) {
            throw new ApplicationException(ioe);
        } finally {
            reader.close();
        }
        // Replaces the shared field, so later get and getInstance calls on this instance also use
        // the newly made object.
        if (handle != null ) {
            dsObject = dsSession.makeEmptyObject(handle);
        }
        document = forms.create(dsSession, dsObject, document, session.getLocale());
        return new VDFXMLDocumentProxyObjectImpl(document);
    }

    public VDFProxyObject post(java.util.Map argmap) throws ApplicationException, DSException {
        String vdfName = (String) argmap.get("vdfName");
        Document document = null;
        String instance = (String) argmap.get("instance");
        StringReader reader = null;
        try{
            reader = new StringReader(instance);
            SAXBuilder builder = new SAXBuilder(); 
            disableExternalEntities(builder);
            document = builder.build(reader);
        } catch (JDOMException je) {
            throw new ApplicationException(je);
        } catch (IOException ioe) {
            throw new ApplicationException(ioe);
        } finally {
            reader.close();
        }
        if (handle != null ) {
            dsObject = dsSession.makeEmptyObject(handle);
        }
        // The source count is read after forms.post runs, so the transformed page reflects any
        // change the post made to the subscription.
        document = forms.post(dsSession, dsObject, document, session.getLocale());
        String crSourceNum = "0";
        if (dsObject != null && dsObject.isInstanceOf("Subscription")) {
            crSourceNum = String.valueOf(dsObject.getSourceCount("subscription", false));
        }
        document = doTransform(document, forms.getClass().getName(), vdfName, crSourceNum);
        return new VDFXMLDocumentProxyObjectImpl(document);
    }
    
    /**
     * Keeps the parser from resolving external entities and DTDs in submitted instances.
     */
    private static void disableExternalEntities(SAXBuilder builder) {
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    
    /**
     * Looks the key up under the forms class name and session locale; JDOM and I/O failures in the
     * message store become ApplicationException.
     */
    public String getMessage(java.util.Map argmap) throws ApplicationException {
        try{
            String key = (String)argmap.get("key");
            String message = ApplicationMessageDB.getInstance().getMessage(forms.getClass().getName(), session.getLocale(), key);
            return message;
        } catch (JDOMException je) {
            throw new ApplicationException(je);
        } catch (IOException ioe) {
            throw new ApplicationException(ioe);
        }
    }
    
    public String getHelpMessage(java.util.Map argmap) throws ApplicationException {
        try{
            String key = (String)argmap.get("key");
            // Help texts live under the key with "_help" appended, so key "title" reads entry
            // "title_help".
            String message = ApplicationMessageDB.getInstance().getMessage(forms.getClass().getName(), session.getLocale(), key + "_help");
            return message;
        } catch (JDOMException je) {
            throw new ApplicationException(je);
        } catch (IOException ioe) {
            throw new ApplicationException(ioe);
        }
    }
    
    private void debugPrintDocument(Document d) throws IOException{
        Format format = Format.getRawFormat();
        format.setLineSeparator("\n");
        XMLOutputter outputter = new XMLOutputter(format);      
        outputter.output(d, System.out);
    }
    
    /**
     * Fixed name under which this proxy is exposed, independent of the application or handle.
     */
    public String toExternalForm() {
        return "Application";
    }
    
    /**
     * Builds an identity stylesheet with targeted overrides and applies it to sourceDocument,
     * returning a new transformed document.
     */
    private Document doTransform(Document sourceDocument, String applName, String vdfName, String sourceNum) throws ApplicationException {
        String base = session.getCommandBase();
        // With base "/dsweb/", vdfName "Edit", applName "a.B" and a handle whose toString is
        // "H-1", action becomes "/dsweb/Edit/a.B/H-1".
        String action = base + vdfName + "/" + applName;
        if (handle != null ) {
            action = action + "/" + handle.toString();
        }
        
        String cancel = getCancelURLString();
        
        // Templates with a predicate outrank the plain node() template under XSLT default
        // priorities, so the matching elements are rewritten while everything else is copied
        // through with its attributes. The done submission gets resource set to action, keeping
        // its other attributes except action and copying its children as they are. The cancel load
        // gets resource set to the cancel URL. Each help element tagged with ds:propName or
        // ds:applicationKey gets an href of the form base + "PropHelp/" + name or base +
        // "ApplicationHelp/" + applName + "/" + key. The sourceNum element in the crmgr instance
        // receives the count as its text.
        String tString = new StringBuilder()
            .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
            .append("<xsl:stylesheet version=\"1.0\" ")
            .append("xmlns:xhtml=\"http://www.w3.org/1999/xhtml\" ")
            .append("xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" ")
            .append("xmlns:xforms=\"http://www.w3.org/2002/xforms\" ")
            .append("xmlns:ds=\"http://www.cymelia.com/2006/dsbu/docushare\" ")
            .append("xmlns:xlink=\"http://www.w3.org/1999/xlink\">")
            .append("<xsl:template match=\"xforms:submission[@id=")
            .append("'").append(applName).append(".done']\">")
            .append("<xsl:copy>")
            .append("<xsl:attribute name=\"resource\">")
            .append("<xsl:text>").append(escapeXml(action)).append("</xsl:text>")
            .append("</xsl:attribute>")
            .append("<xsl:copy-of select=\"@*[not(name()='action')]")
            .append(" | child::node()\" />")
            .append("</xsl:copy>")
            .append("</xsl:template>")
            .append("<xsl:template match=\"xforms:load[@id=")
            .append("'").append(applName).append(".cancel']\">")
            .append("<xsl:copy>")
            .append("<xsl:attribute name=\"resource\">")
            .append("<xsl:text>").append(escapeXml(cancel)).append("</xsl:text>")
            .append("</xsl:attribute>")
            .append("<xsl:copy-of select=\"@*[not(name()='resource')]")
            .append(" | child::node()\" />")
            .append("</xsl:copy>")
            .append("</xsl:template>")
            .append("<xsl:template match=\"xforms:help")
            .append("[@ds:propName]\">")
            .append("<xsl:copy>")
            .append("<xsl:attribute name=\"href\">")
            .append("<xsl:value-of select=\"concat(")
            .append("'").append(base).append("'")
            .append(", 'PropHelp/', @ds:propName)\" />")
            .append("</xsl:attribute>")
            .append("<xsl:copy-of select=\"@*[local-name() != 'propName'")
            .append(" or ")
            .append("namespace-uri() != 'http://www.cymelia.com/2006/dsbu/docushare']\" />")
            .append("</xsl:copy>")
            .append("</xsl:template>")
            .append("<xsl:template match=\"xforms:help")
            .append("[@ds:applicationKey]\">")
            .append("<xsl:copy>")
            .append("<xsl:attribute name=\"href\">")
            .append("<xsl:value-of select=\"concat(")
            .append("'").append(base).append("',")
            .append(" 'ApplicationHelp/',")
            .append(" '").append(applName).append("/',")
            .append(" @ds:applicationKey)\" />")
            .append("</xsl:attribute>")
            .append("<xsl:copy-of select=\"@*[local-name() != 'applicationKey'")
            .append(" and ")
            .append("namespace-uri() != 'http://www.cymelia.com/2006/dsbu/docushare']\" />")
            .append("</xsl:copy>")
            .append("</xsl:template>")
            .append("<xsl:template match=\"node()\">")
            .append("<xsl:copy>")
            .append("<xsl:copy-of select=\"@*\" />")
            .append("<xsl:apply-templates />")
            .append("</xsl:copy>")
            .append("</xsl:template>")
            .append("<xsl:template match=")
            .append("\"xforms:instance[@id='crmgr']/data/sourceNum\">")
            .append("<xsl:copy>")
            .append("<xsl:value-of select=\"'").append(sourceNum).append("'\" />")
            .append("</xsl:copy>")
            .append("</xsl:template>")
            .append("</xsl:stylesheet>")
            .toString();
        
        StringReader transformReader = null;
        try {
            transformReader = new StringReader(tString);
            // The stylesheet is compiled from the string on every call because action, cancel and
            // the count differ per request.
            XSLTransformer t = new XSLTransformer(transformReader);
            return t.transform(sourceDocument);
        } catch (XSLTransformException te) {
            throw new ApplicationException(te);
        } finally {
            if (transformReader != null) {
                // Guarded because the reader stays null if the StringReader could not be created.
                transformReader.close();
            }
        }
    }
    
    /**
     * Escapes the characters that have a meaning in XML text content.
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // "&" is replaced first so the entities added afterwards are not escaped a second time.
        // Example: "a&b<c" becomes "a&amp;b&lt;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
  
    /**
     * Returns the first line of the most recent history entry, or the command base when the
     * session has no history queue or the queue is empty.
     */
    private String getCancelURLString(){
        String url = null;
        HttpSession httpSession = session.getHttpSession();
        Queue historyQueue = (Queue)httpSession.getAttribute("docushare.historyCircularQueue");
        if (historyQueue != null) {
            ArrayList handleArrayList = historyQueue.getQueueMostRecentFirst();
            if (handleArrayList!=null && handleArrayList.isEmpty()==false) {
                String selectedString = (String)handleArrayList.get(0);
                // History entries can hold several newline-separated lines; only the first is used
                // as the URL, so an entry "U\ntitle" yields "U".
                String[] lines = selectedString.split("\n");
                url = lines[0];
            }else{
                url = session.getCommandBase();
            }
        }else{
            url = session.getCommandBase();
        }
        return url;
    }

}
