/*
 * Loads a workflow application definition from an XML file, optionally rewritten for a locale
 * through a labels file and localize.xsl, or from template and transform properties held on a
 * subscription. It keeps the application's name, event mask, workflow template and creation
 * stylesheet. Callers use compareEvents to test an event list, then triggerWorkflow runs the
 * stylesheet over the template, imports the resulting XML as a workflow, logs access entries and
 * activates it. During that transform a nested URI resolver serves the event, extra data and
 * labels from memory. Localized copies are cached per three-letter language on the instance they
 * came from.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.util.DOMUtil;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.apache.xalan.processor.TransformerFactoryImpl;
import org.apache.xpath.XPathAPI;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Represents a workflow template file converted from docushare Workflow Application.
 */
public class WorkflowApplication {

    /**
     * Identity and pretty-print transforms use this shared factory; transforms that need a
     * myresolver build their own factory, because setting a resolver here would change it for
     * every user of the shared instance.
     */
    private static Logger _dscLog = SubscriptionSVC._dscLog;
    private static TransformerFactory sharedTransformerFactory = new TransformerFactoryImpl();

    /**
     * Parsed application XML that the XPath helpers read from; only the file constructors set it,
     * so it stays null for subscription-built instances.
     */
    Document base;
    File file = null;

    /**
     * Localized variants keyed by three-letter language code, created lazily by getLocalizedApp.
     */
    Hashtable<String, WorkflowApplication> localizedApps = null;

    Locale locale;

    String name;
    /**
     * template is the input document of the transform in triggerWorkflow; transform is the XSLT
     * stylesheet, or null when a subscription supplies none.
     */
    Source template, transform;
    /**
     * Comma-split EventMask entries; compareEvents matches against them case-sensitively.
     */
    String[] events; 
    DSSubscription subscription;

    static String BadWorkflowMessage = "Malformed Subscription";
    static long count = 0;

    /**
     * Serves three fixed hrefs from in-memory strings and passes all others to the factory's
     * previous resolver; each constructor fills only the fields its case needs: event and data for
     * triggerWorkflow, labels for localization.
     */
    class myresolver implements URIResolver {
        URIResolver orig = null;
        org.jdom.Document event = null;
	String data = null;
	String I18N =  null;

        myresolver(URIResolver orig,org.jdom.Document event,String data){
            this.orig = orig;
            this.event = event;
	    this.data = data;
        }

        myresolver(URIResolver orig,String I18N){
            this.I18N = I18N;
            this.orig = orig;
        }

        /**
         * href is compared whole, so document('data.xml') returns the data string, while a path
         * such as './data.xml' goes to orig instead.
         */
        public Source resolve(String href, String base) throws TransformerException {
            if (href.equals("data.xml")) {
		return new StreamSource(new StringReader(data));
            }else if(href.equals("event.xml")){
                // The event is serialized on each resolve, without an XML declaration, by
                // serializeXML.
                return new StreamSource(new StringReader(serializeXML(event)));
            }else if(href.equals("labels.xml")){
                return new StreamSource(new StringReader(I18N));
            }
	    return orig.resolve(href,base);
        }

    }


    /**
     * Returns the cached copy for the locale's three-letter language (Locale.FRANCE gives "fra"),
     * else builds one from the original's file and stores it; locales differing only in country
     * share one entry.
     */
    public static WorkflowApplication getLocalizedApp( WorkflowApplication app, Locale local ){
        if( app.localizedApps != null && app.localizedApps.containsKey(local.getISO3Language()) )
            return app.localizedApps.get(local.getISO3Language());
        else {
            WorkflowApplication lapp = new WorkflowApplication(app.file,local);
            if( app.localizedApps == null )
                app.localizedApps = new Hashtable<String,WorkflowApplication>();
            app.localizedApps.put(local.getISO3Language(),lapp);
            return lapp;
        }
    }

    /**
     * Creates a new Workflow Application from an existing DocuShare Subscription
     */
    WorkflowApplication(DSSubscription sub){
        subscription = sub;
       try{
            name = "_DSPropertyDefinedWorkflow";
            _dscLog.trace("Creating workflow from subscription");
            // The template property is required and its absence aborts construction, while a
            // missing transform property only leaves transform null, so triggerWorkflow then falls
            // back to an identity transform.
            String templateString = (String) sub.get("DSWorkflow_Template_");
           if (templateString == null )
               throw new RuntimeException(BadWorkflowMessage);
            template = new StreamSource(new StringReader(templateString));

           String transformString = (String) sub.get("DSWorkflow_Transform_");

           _dscLog.debug("transform = " + transformString);

           if (transformString != null)
                transform = new StreamSource(new StringReader(transformString));
           else
                transform = null;

            // This path leaves base, file and events at their defaults.
            locale = null;

       } catch (DSException dse) {
           throw new RuntimeException("Unexpected exception " + dse);
       }
    }


    /**
     * A null locale takes the plain parse branch of the two-argument constructor.
     */
    WorkflowApplication(File file) {
	this(file,null);
    }

    WorkflowApplication(File fileobj,Locale local) {
        locale = local;
        base = null;
        file = fileobj;

	if( local != null ){
		Document doc = null;
		FileInputStream fileIn = null;
		try{
                    doc = DOMUtil.newDocument();
                    fileIn = new FileInputStream(file);

                    Source input = new StreamSource(fileIn);
                    // The labels file sits in a language subfolder with "labels" prefixed to the
                    // name: /apps/review.xml with a French locale gives
                    // /apps/fra/labelsreview.xml.
                    File labels = new File( file.getParent() +
                                            File.separator +
                                            local.getISO3Language() +
                                            File.separator +
                                            "labels" +
                                            file.getName() ) ;

                    // With labels present, the application file is run through localize.xsl from
                    // the same folder, the labels text is reachable there as
                    // document('labels.xml'), and the output fills doc.
                    if( labels.exists() ){
                        InputStream i18nlabels = new FileInputStream(labels);
                        String i18ndata = StreamToString(i18nlabels);
                        TransformerFactory localTransformerFactory = new TransformerFactoryImpl();
                                URIResolver resolver = localTransformerFactory.getURIResolver();
                                localTransformerFactory.setURIResolver(new myresolver(resolver,i18ndata));

                        File i18ntranslationfile = new File( fileobj.getParent()+File.separator+"localize.xsl" );
                        Source transform = new StreamSource( new FileInputStream(i18ntranslationfile) );
                        Result output = new DOMResult(doc);
                        Transformer t = localTransformerFactory.newTransformer(transform);
                        t.transform(input,output);
                    } else {
                        _dscLog.trace("No translation file exists continuing " + file);
                        // Without labels the file is parsed unchanged.
                        doc = DOMUtil.domParse(new FileInputStream(file));
                    }

                    // Reads the first text child of the first Company element and fails
                    // construction with "Not licensed" when it differs from a fixed name; only the
                    // localized branch makes this check.
                    Node company = XPathAPI.selectSingleNode(doc,"//Company");
                    company.normalize();

                    String companyName = null;
                    if( company != null ){
                        company = company.getFirstChild();
                    }

                    company.normalize();
                    if( company != null ) {
                        companyName = company.getNodeValue();
                        if (! companyName.equals( "Xerox" )) {
                            companyName = companyName.toString();
                            throw new RuntimeException("Not licensed");
                        }
                    }

                    // base must be set before getTransformation and getTemplate, which cut their
                    // sections out of it.
                    base = doc;
                    this.transform = getTransformation();
                    template = getTemplate();
                }catch(IOException ioe){
                    _dscLog.info("localizing " + file,ioe);
                } catch(TransformerException te) {
                    _dscLog.info("localizing " + file,te);
                } catch(SAXException se) {
                    _dscLog.error("Reading application " + file, se);
	        }

        try{
            // Name and event mask come from the first text child of each element; an EventMask of
            // "create,update" gives events {"create","update"}.
            Node nameNode = XPathAPI.selectSingleNode(base,"//ApplicationName");
            nameNode.normalize();
            name = nameNode.getFirstChild().getNodeValue();

            Node eventMask = XPathAPI.selectSingleNode(base,"//EventMask");
            eventMask.normalize();
            eventMask = eventMask.getFirstChild();
            events = eventsList(eventMask.getNodeValue());

        }catch(TransformerException te) {
            throw new RuntimeException("I need to hurl this, but there is not standard mechanism " + te.getMessage());
        }
	} else {
            try {
                try {
                    // Unlocalized branch: parse the file directly, read name and mask, then
                    // extract the stylesheet and template, turning every checked failure into a
                    // RuntimeException that names the file.
                    Document doc = DOMUtil.domParse(new FileInputStream(file));
                    base = doc;

                    Node nameNode = XPathAPI.selectSingleNode(base,"//ApplicationName");
                    nameNode.normalize();
                    name = nameNode.getFirstChild().getNodeValue();

                    Node eventMask = XPathAPI.selectSingleNode(base,"//EventMask");
                    eventMask.normalize();

                    String maskStr = eventMask.getFirstChild().getNodeValue();
                    events = eventsList(maskStr);

                    transform = getTransformation();
                    template = getTemplate();

                } catch(TransformerException te) {
                    throw new RuntimeException("I need to hurl this, but there is not standard mechanism " + te.getMessage());
                } catch(IOException ioe) {
                    throw new RuntimeException("Reading application " + file + " " + ioe.getMessage(), ioe);
                } catch(SAXException se) {
                    throw new RuntimeException("Reading application " + file + " " + se.getMessage(), se);
                }
            } finally {
            }
        }
    }


    /**
     * String.split drops trailing empty entries: "a,b," gives {"a","b"}, while "" gives {""}.
     */
    String[] eventsList(String list){
        return list.split(",");
    }

    /**
     * Reads 2048-byte chunks until read reports -1, then decodes all bytes at once.
     */
    String StreamToString(InputStream stream){
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        boolean done = false;
        try{
            while(!done)
            {
                byte buf[] = new byte[2048];
                int cnt = stream.read(buf);
                if( cnt == -1 )
                    break;
                else
                    output.write(buf,0,cnt);
            }
            // ByteArrayOutputStream.toString() decodes with the platform default charset.
            return( output.toString() );
        } catch(IOException ioe) {
            throw new RuntimeException("Unexcepted IO Exception in processing internationalization of an Workflow Subscription " +
                                        ioe.getMessage() );
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Falls back to the application name when ApplicationDisplayName is missing or has no child.
     */
    public String getDisplayName() {
        try{
            // Uses the first text child of the first ApplicationDisplayName element.
            Node node = XPathAPI.selectSingleNode(base,"//ApplicationDisplayName");
            String displayName;
            if (node == null || node.getFirstChild() == null) {
                _dscLog.debug("Application " + name + " has no displayname");
                displayName = name;
            } else {
                displayName = node.getFirstChild().getNodeValue();
            }
            return displayName;
        } catch(TransformerException te) {
            throw new RuntimeException("Can't get application display name" + te.getMessage());
        }
    }

    /**
    * The Subscription document has three major sections.
    * 1)  The creation form.
    * 2)  The stylesheet the translates the event stream into a workflow
    * 3)  THe workflow template
    */

    public Document getSubscriptionForm() {
        // Returns a detached, re-parsed copy of the CreationForm element, so changes to it do not
        // touch base.
        Document doc = getNewDocumentFromXPath("//CreationForm");
        dump("Creation form = ",doc);
        return doc;
    }

    Source getTransformation() {
        // Takes the first element child of CreationTransformation, the stylesheet root; dump gets
        // its own extraction because the returned source reads from a StringReader that would be
        // used up once read.
        Source source = getNewDOMSourceFromXPath("//CreationTransformation/*");
        dump("XSLT = ",getNewDOMSourceFromXPath("//CreationTransformation/*"));
        return source;
    }

    Source getTemplate() {
        // The template is the workflow element under WorkflowTemplate, extracted twice for the
        // same reason as the stylesheet.
        Source source = getNewDOMSourceFromXPath("//WorkflowTemplate/workflow");
        dump("Template =",getNewDOMSourceFromXPath("//WorkflowTemplate/workflow"));
        return source;
    }

    /**
    * Return true if all of the events in the targetevents atomic events are also in the list
    * of events for this application.
    */

    public boolean compareEvents(String targetevents) {
        // "anychange" in any case matches everything; otherwise every target must equal some
        // application event exactly. With events {create,update}: "create" is true,
        // "create,delete" is false, and "delete,AnyChange" is false because delete fails before
        // anychange is reached.
        if(targetevents.equalsIgnoreCase("anychange")){
            return true;
        }
        String[] eventList = targetevents.split(",");
        int i,j;
        for(i=0;i<eventList.length;i++)
        {
            if(eventList[i].equalsIgnoreCase("anychange")){
                return true;
            }
            for(j=0;j<events.length;j++)
            {
                if( eventList[i].equals(events[j]) )
                    break;
            }
            // The inner loop ran to the end without a break, so this target has no match.
            if( j >= events.length )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the text of the first match, or null when nothing matches.
     */
    String xpathToStr(org.jdom.Document d,String s) throws org.jdom.JDOMException {
        Element e = (Element) XPath.selectSingleNode(d,s);
        if( e != null ){
            return e.getText();
        } else {
            return null;
        }
    }

    /**
     * Writes two type-502 access entries through the caller's session, one on the subscription and
     * one on the first targeted object, then the same two as type 503 through a session opened
     * with the emitter's credentials.
     */
    void logChangeHistory(DSSession ses,
                          DSSubscription sub,
                                    org.jdom.Document event,
                                    int wfid)
                                    throws org.jdom.JDOMException, DSException {

        String target = null;
        String emitter = null;

        // Record the triggering in the access log
        DSPropSet pset = new DSPropSet();
        // target is the handle of the first targeted object and emitter the handle of the event's
        // emitter, both read from the event document.
        target = xpathToStr(event,"/EventDoc/event/targeted_objects/*[1]/handle");
        emitter = xpathToStr(event,"/EventDoc/event/emitter/handle");
        pset.addPropVal("target",10,target,null,null);
        pset.addPropVal("emitter",10,emitter,null,null);
        pset.addPropVal("contentrule",10,sub.toString(), null,null);
        ses.addAccessEntry(502,sub.getHandle(),pset,null);
        DSHandle tarHandle = new DSHandle(target);
        ses.addAccessEntry(502,tarHandle,pset,null);

        DSCredential emitterCreds = null;
        DSSession emitterSession = null;


        // The admin session looks up the emitter's credential, so the entries written through
        // emitterSession run under the emitter's identity.
        emitterCreds = SubscriptionSVC.session.getAdminSession().getCredential(new DSHandle(emitter));
        emitterSession = SubscriptionSVC.session.getServer().createSession(emitterCreds,"Subscription");
        emitterSession.addAccessEntry(503,sub.getHandle(),pset,null);
        emitterSession.addAccessEntry(503,tarHandle,pset,null);

    }

    public void triggerWorkflow(org.jdom.Document event,String data,DSSession session){
    DSWorkflowID wid = null;
    DSWorkflowManager mgr = null;
    try {
        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace("event = " + serializeXML(event));
            if( data != null && data.length() != 0 )
                _dscLog.trace("data = " + data);
        }
        // The template is the transform's input and the stored stylesheet, when present, drives
        // it.
        Source input = template;

        // Output is encoded as UTF-8 into baos and decoded as UTF-8 below, so characters survive
        // the round trip.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStreamWriter osw = null;
        try {
            osw = new OutputStreamWriter(baos, "UTF-8");
        } catch(java.io.UnsupportedEncodingException usie) {
            throw new RuntimeException("This should not happen", usie);
        }

        Result output = new StreamResult(new BufferedWriter(osw));
        Transformer t;
        // Each call gets its own factory, so the resolver carrying this event and data applies
        // only to this transform.
        TransformerFactory localTransformerFactory = new TransformerFactoryImpl();
        URIResolver resolver = localTransformerFactory.getURIResolver();
        localTransformerFactory.setURIResolver(new myresolver(resolver,event,data));

        if (transform != null){
            t = localTransformerFactory.newTransformer(transform);
        }else{
            _dscLog.trace("Static template, no transform found");
            // With no stylesheet, the identity transformer copies the template unchanged.
            t = localTransformerFactory.newTransformer();
        }
        t.transform(input,output);

        try {
            // Flushing pushes bytes still held by the encoder into baos before it is read.
            osw.flush();
        } catch(IOException ioe) {
            throw new RuntimeException( "PinheadLosers ", ioe );
        }

        String xml = baos.toString("UTF-8");
        _dscLog.trace("Workflow  = " + xml);
        mgr = session.getDSWorkflowManager();
        // From here on wid is set, so a later DSException removes the imported workflow in the
        // catch below.
        wid = mgr.importXML(xml);
        DSWorkflow theWorkflow = mgr.getWorkflow(wid);

        // The event's history is a comma list of subscription handles, and this subscription's
        // handle is appended: "h1" becomes "h1,h2", and an empty history becomes "h2"; nothing is
        // set when the element is absent.
        Element bagElement = (Element) XPath.selectSingleNode( event, "/EventDoc/event/event_history" );
        if( bagElement != null) {
            String history = bagElement.getText();
            if (this.subscription != null) {
                if (history == null || history.trim().equals("")) {
                    history = this.subscription.getHandle().toString();
                    _dscLog.debug("history = " + history);
                } else {
                    history = history + "," + this.subscription.getHandle().toString();
                    _dscLog.debug("history = " + history);
                }
            }
            theWorkflow.setAttribute("ContentRuleHistory", history);
        }
        if (subscription != null)
            logChangeHistory(session,subscription,event,wid.getValue());
        // Activation is the last step, so the workflow only runs once history and logging have
        // succeeded.
        theWorkflow.setAttribute("DeleteOnDone","true");
        mgr.activateWorkflow(theWorkflow);
        return; // All was good!

    } catch (TransformerException te) {
        throw new RuntimeException("Transform of template failed " + te.getMessageAndLocation(), te);

    } catch (DSException dse) {

        // wid is non-null only once importXML has returned.
        if (wid != null)
          try {
              mgr.removeWorkflow(wid);
          } catch(DSException removeDse) {
              _dscLog.error("Error deleting workflow in error case", removeDse);
          }

            throw new RuntimeException("DSException, but I didn't expect it. ",dse);


    } catch (UnsupportedEncodingException usie) {
        throw new RuntimeException("This should not happen", usie);
    } catch (JDOMException jde) {
      throw new RuntimeException("JDOMException, getting Content rule history",jde);
    }
    // No alternate returns
    }


    /**
     * Raw format with "\n" line endings and no declaration; this text is what the stylesheet reads
     * as event.xml.
     */
    private String serializeXML(org.jdom.Document document) {

        XMLOutputter outputter = null;
        Format format = Format.getRawFormat();
        format.setLineSeparator("\n");
        format.setOmitDeclaration(true);
        outputter = new XMLOutputter(format);

        return outputter.outputString(document);
    }


    /**
     * Copies the first match into a new document, serializes it to a string and returns a
     * StreamSource over that text, detached from base.
     */
    Source getNewDOMSourceFromXPath(String expression) {
        try {
            Document doc = DOMUtil.newDocument();
            Node node = XPathAPI.selectSingleNode(base,expression);
            if( node == null ){
                if( !_dscLog.isDebugEnabled() ){
                    _dscLog.debug("Attempt to get " +expression+ " failed.");
                }
                dump("Attempt to get " +expression+ " failed.  Base =",base);
            }

            doc.appendChild(doc.importNode(node,true));

            StringWriter sos=new StringWriter();
            Result output = new StreamResult(sos);
            Transformer t = sharedTransformerFactory.newTransformer();
            t.transform(new DOMSource(doc),output);

            return new StreamSource(new StringReader(sos.toString()));

        } catch(TransformerException te) {
            throw new RuntimeException("Can't get transformation " + te.getMessage());
        }
    }

    /**
     * Same extraction as getNewDOMSourceFromXPath, but the text is parsed back into a DOM
     * document.
     */
    Document getNewDocumentFromXPath(String expression) {
        try {
            Document doc = DOMUtil.newDocument();
            Node node = XPathAPI.selectSingleNode(base,expression);

            doc.appendChild(doc.importNode(node,true));

            StringWriter sos=new StringWriter();
            Result output = new StreamResult(sos);

            Transformer t = sharedTransformerFactory.newTransformer();
            t.transform(new DOMSource(doc),output);

            doc = DOMUtil.domParse(new ByteArrayInputStream(sos.toString().getBytes("UTF-8")));

            return doc;

        } catch(TransformerException te) {
            throw new RuntimeException("Can't get transformation " + te.getMessage());
        } catch(SAXException se) {
            throw new RuntimeException("Losing transforming document " + se.getMessage());
        } catch(IOException ioe) {
            throw new RuntimeException("Losing transforming document " + ioe.getMessage());
        }
    }

    void dump(String name, Source source){
        // Does nothing unless debug logging is on; otherwise it pretty-prints through an indenting
        // identity stylesheet.
        if (!SubscriptionUtil.isDebugEnabled(_dscLog)) return;

        try {
            String pretty = ""
              + "<?xml version='1.0'?>"
              + "<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' xmlns:saxon='http://icl.com/saxon' version='1.0'>"
              + " <xsl:output method='xml' indent='yes' saxon:indent-spaces='4'/>"
              + " <xsl:template match=\"@*|node()\">"
              + "<xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template></xsl:stylesheet>"
              ;
            InputStream in=new StringBufferInputStream(pretty);

            StringWriter sos=new StringWriter();
            Result output = new StreamResult(sos);

            Transformer t = sharedTransformerFactory.newTransformer(new StreamSource(new StringBufferInputStream(pretty)));
            t.transform(source,output);

            _dscLog.debug(name + " \n" + sos.toString());
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    void dump(String name, Document doc){

        // Document variant of the dump above, with the same guard and indenting stylesheet.
        if (!SubscriptionUtil.isDebugEnabled(_dscLog)) return;

        try {
            String pretty = ""
              + "<?xml version='1.0'?>"
              + "<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' xmlns:saxon='http://icl.com/saxon' version='1.0'>"
              + " <xsl:output method='xml' indent='yes' saxon:indent-spaces='4'/>"
              + " <xsl:template match=\"@*|node()\">"
              + "<xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template></xsl:stylesheet>"
              ;
            InputStream in=new StringBufferInputStream(pretty);
            StringWriter sos=new StringWriter();
            Result output = new StreamResult(sos);
            Transformer t = sharedTransformerFactory.newTransformer(new StreamSource(new StringBufferInputStream(pretty)));

            t.transform(new DOMSource(doc),output);
            _dscLog.debug(name + " \n" + sos.toString());
        } catch(Exception e){
            e.printStackTrace();
        }

    }

}
