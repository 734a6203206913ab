/*
 * Declares a DocuShare object as a record through the records-management (RM) session.
 * parseRequest reads the XML DECLARE body into a ClassificationData and keeps it in an instance
 * field. execute then uses that field, so parseRequest must run first, or execute stops with 500.
 * Documents are declared with declareDocument, and every other type with declareObject. On success
 * execute returns an fpcitem XML document with the new record's id, label and path. It can also
 * remove the named classification data from the object afterwards.
 */
package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMSession;
import com.cymelia.docushare.util.DOMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.method.AbstractWebdavMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is used to declare a given resource.
 * <p>
 * @see jp.co.beltelio.docushare.webdav.method.AbstractWebdavMethod    
 */
public class DeclareMethod extends AbstractWebdavMethod {
      
    private static DSLogger _dscLog =  DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    
    private static final String LOG_CLASS_NAME = "DeclareMethod.";
    
    /**
     * Set only at the end of parseRequest; while it is null, execute refuses the request with 500.
     */
    private ClassificationData _classificationData = null;
    
    /**
     * @see jp.co.beltelio.docushare.webdav.method.AbstractWebdavMethod
     */
    public DeclareMethod(WebdavMethodManager methodManager) {
    	
        super(methodManager);
        
    }
  
    /**
     * @see jp.co.beltelio.docushare.webdav.method.AbstractWebdavMethod#execute
     */    
    public Document execute() throws DSAuthorizationException, DSWebdavException, DSException { 
        // Trace logging is guarded so the message string is built only when tracing is on.
        final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";	        
        if (_dscLog.isTraceEnabled()) {
        	_dscLog.trace(LOG_HEADER + "ENTRY");
        }
        /*
         * Get resource, make sure it is still in DocuShare and get
         * an instance of the object
         */
        WebdavResource resource =
            resourceManager.getResource(session, 
            							WebdavUtils.getPathInfo(request),
                                        resourceManager.getURL(request));
        
        /*
         * Get the type of object that we're declaring
         */
        final int DOCUMENT_TYPE = 0;
        final int MAIL_TYPE = 1;
        final int OTHER_TYPE = -1;
        // The wrapped object is needed both for its handle and for the type check; if it is null,
        // the declare stops with 404.
        DSObject baseObject = (DSObject)resource.getInnerObject();
        if ( baseObject == null ) {
            _dscLog.error( LOG_HEADER + "Declare Failed! Unable to find the base object" );
            throw new DSWebdavException( 404 , "No dsobject found");
        }
        
        // OTHER_TYPE is the default, so anything that is neither Document nor MailMessage only
        // gets a warning and then takes the same declareObject path as mail.
        int baseType = OTHER_TYPE;
        if ( baseObject.isTypeOf( "Document" ) ) {
            baseType = DOCUMENT_TYPE;
            if (_dscLog.isInfoEnabled()) {
            	_dscLog.info(LOG_HEADER + "Declaring document: " + baseObject.getHandle());
            }
        }
        else if ( baseObject.isTypeOf( "MailMessage" ) ) {
            baseType = MAIL_TYPE;
            if (_dscLog.isInfoEnabled()) {
            	_dscLog.info(LOG_HEADER + "Declaring Mail Message: " + baseObject.getHandle());
            }
        } 
        else {
        	_dscLog.warn(LOG_HEADER + "Attempting to declare OTHER object: " + baseObject.getHandle());
        } 
        
        /*
         * extract the component id and the classification data
         */
        //get the DSRM session to process the request
        DSRMSession rmsession = null;
        // The RM session is checked before the classification data, so a user without one gets the
        // session error even when the body was parsed.
        if ( (rmsession = session.getRMSession() ) == null ) {
            _dscLog.error( LOG_HEADER + "Declare failed! Unable to get a DSRM session for " + 
                           session.getLoginPrincipalHandle() );
            throw new DSWebdavException( 500 , " Unable to get a DSRM session." );
        } 
        if ( _classificationData == null) {
            _dscLog.error( LOG_HEADER + "Declare failed! Unable to find global classification data." );
            throw new DSWebdavException( 500 , " Unable to find classification data." );
        }
        // Created before the declare call so that the path where no record id is returned can send
        // it back empty.
        Document domDoc = DOMUtil.newDocument();
        String recordID = null;
       
        // Invoke the declare method
        try {
            // Documents pass the negation of retainallversions: a parsed value of true becomes
            // false in the call. Mail and other objects pass propagateRecord as it is.
            if ( baseType == DOCUMENT_TYPE ) {
                recordID = rmsession.declareDocument( baseObject.getHandle(), 
                                                      new DSRMComponentID( _classificationData.RMID ), 
                                                      new DSRMRecordType( _classificationData.recType ), 
                                                      _classificationData.props, 
                                                      !_classificationData.retainallversions );
            }
            else {
                recordID = rmsession.declareObject( baseObject.getHandle(), 
                                                    new DSRMComponentID( _classificationData.RMID ), 
                                                    new DSRMRecordType( _classificationData.recType ), 
                                                    _classificationData.props, 
                                                    _classificationData.propagateRecord );
            }
        }
        catch (DSException e) {
        	// Declare errors are not rethrown; the status is set on the method and null is
        	// returned. Error codes 3741 and 3749 map to 409 and all others to 500.
        	_dscLog.error(LOG_HEADER + "Error Code: " + e.getErrorCode() + ". Declare failed. Reason: " + e.getMessage());
            switch ( e.getErrorCode() ) {
                case 3741: 
                case 3749:
                    setStatus( 409 );
                    return null;
                default:
                    setStatus( 500 );   
                    return null;
            }
        }
        
        // The response has the form <fpcitem><rmid/><label/><fullpath/><isrecordfpc/></fpcitem>,
        // and each text value is wrapped by WebdavUtils.createEncodedElement.
        if ( recordID != null ) {
            //create the return response after the declare
            Element fpcitem, rmid, label, fullpath, isrecordfpc;
            fpcitem = domDoc.createElement( "fpcitem");
            rmid = domDoc.createElement( "rmid");
            rmid.appendChild( WebdavUtils.createEncodedElement(domDoc, null, recordID) );
            fpcitem.appendChild( rmid );
            label = domDoc.createElement( "label" );
            // The label and the path are both looked up on the new record id; if either comes back
            // null, its element is still appended but left empty.
            String l = rmsession.getComponentLabel( new DSRMComponentID( recordID ) );
            if ( l != null) {
                label.appendChild( WebdavUtils.createEncodedElement(domDoc, null, l) );
            }
            fpcitem.appendChild( label);
            fullpath = domDoc.createElement( "fullpath" );
            String fp = rmsession.getPathFromComponentID(new DSRMComponentID(recordID));
            if ( fp != null) {
                fullpath.appendChild( WebdavUtils.createEncodedElement(domDoc,null,fp) );
            }
            fpcitem.appendChild( fullpath);
            // isrecordfpc is always sent empty.
            isrecordfpc = domDoc.createElement( "isrecordfpc" );
            //todo: check the properties of the declared record to determine if it is a record.
            fpcitem.appendChild( isrecordfpc );
            domDoc.appendChild( fpcitem );
            
        }
        else {
        	// A null record id without an exception returns an empty document. The auto-removal
        	// step below is skipped.
        	_dscLog.error(LOG_HEADER + "Declaration of " + baseObject.getHandle().toString() + " FAILED!");
        	return domDoc;
        } 
        
        // Auto-removal runs only after a declare that returned a record id, and it needs a
        // non-empty classification data name.
        if ( _classificationData.autoRemoveCD ) {
            //make sure there is a name
            if ( _classificationData.name == null || _classificationData.name.length() == 0 ) {
            	_dscLog.error( LOG_HEADER + "Auto removal is set but no classification data name is available.  Not removed!" );
            } else {
                //verify that the object still contains the right classification data 
                DSClassificationHelper helper = rmsession.makeClassificationHelper( baseObject.getHandle() );
                if ( helper != null) {
                    // Names are matched exactly with equals. Only the first match is destroyed,
                    // then the loop stops. A null array counts as no match.
                    String[] cdnames = helper.getClassificationClassNames();
                    boolean cdfound = false;
                    if ( cdnames != null) {
                        for(int i=0; i < cdnames.length; i++ ) {
                            if ( cdnames[i].equals( _classificationData.name ) ) {
                                helper.destroyClassificationData( _classificationData.name );
                                if (_dscLog.isDebugEnabled()) {
                                    _dscLog.debug(LOG_HEADER + "Classification Data: " + _classificationData.name + " has been automatically removed");
                                }
                                cdfound = true;
                                break;
                            }
                        }
                    }
                    // The missing-name message is logged only at debug level, and in that case the
                    // declare still counts as a success.
                    if (_dscLog.isDebugEnabled()) {
                        if ( !cdfound ) {
                            _dscLog.debug(LOG_HEADER + "Classification Data: " + _classificationData.name + " does not exist on object: " + baseObject.getHandle().toString() + ". Nothing to remove.");                         
                        }                     
                    }
                    
                } else {
                	// Without a helper the removal is skipped, but the record document is still
                	// returned below.
                	_dscLog.error(LOG_HEADER + "Unable to get a classification helper for " + baseObject.getHandle() + ".  Not removed!");
                    //since we were unable to verify, we can assume the declare was successful and continue
                }
            } 
        }          
        // By this point the declare has succeeded, whatever happened during the optional removal.
        return domDoc;
               
    }
    
    /**
     * @see jp.co.beltelio.docushare.webdav.method.AbstractWebdavMethod#parseRequest
     */
    protected void parseRequest() throws DSWebdavException {
        // Collects the values into locals first and builds ClassificationData only at the end, so
        // a request that fails partway never sets the field.
        final String LOG_HEADER = LOG_CLASS_NAME + "parseRequest: ";
        
        //set the default values for the retain version and the propagate record
        String rmid, recType, name;
        rmid = recType = name = null;
        boolean autoremovecd = false;
        // The Boolean objects stay null unless their elements appear; null then tells
        // ClassificationData to keep its default.
        Boolean retainallversions = null ,
              	propagaterecord = null;
        
        //create the property holder
        Map propMap = new HashMap();
        Node declareNode = null;
        
        //check to make sure the request content type is correct
        String contentType = request.getContentType();
        // Matching is by substring, so "text/xml; charset=UTF-8" passes. A missing content type or
        // any other type is rejected with 400.
        if ( contentType == null || ( contentType.indexOf( "text/xml" ) < 0 && contentType.indexOf( "application/xml" ) < 0 ) ) {
            if (_dscLog.isDebugEnabled()) {
            	_dscLog.debug(LOG_HEADER + "ContentType(" + contentType + ") is not text/xml nor application/xml.");
            }
            throw new DSWebdavException( 400,
                                         "ContentType(" + contentType + ") is not "
                                         + "text/xml nor application/xml." );
        }
      
        //define the xml document
        Document doc = null;
        // An I/O failure while reading the body is reported as 500, while malformed XML is
        // reported as 400.
        try {
            InputStream in = createInputStream();        
            doc = DOMUtil.domParse(createInputSource(in));
        } catch (IOException e) {
            throw new DSWebdavException(500,
                                        "IO failure: Failed to parse DECLARE request");
        } catch (SAXException e) {
            throw new DSWebdavException(400,
                                        "SAX Parser failure: Failed to parse DECLARE request");
        }
        Element rootElement = doc.getDocumentElement();
        // The name is read through XmlUtils.getElementName, so the check is on the element name
        // that helper returns.
        if ( !"declare".equals(XmlUtils.getElementName(rootElement)) ) {
            throw new DSWebdavException(400,
                                        "Root element must be declare for a DECLARE request");        
        }  
        
                
        // Only element children of the root are read. Just classificationdata and autoremovecd are
        // acted on, and any other element or text is skipped.
        NodeList data = rootElement.getChildNodes();
        for ( int i=0; i < data.getLength(); i++ ) {
            Node node = data.item(i);
            if ( node.getNodeType() == Node.ELEMENT_NODE ) {
                Element element = (Element)node;
                String elementName = XmlUtils.getElementName(element);
                if ( "classificationdata".equals( elementName ) ) {
                    // If an element is repeated inside classificationdata, each occurrence
                    // overwrites the previous one, so the last one wins.
                    NodeList cData = element.getChildNodes();
                    for (int j=0; j < cData.getLength(); j++) {
                       Node cNode = cData.item(j);
                       if ( cNode.getNodeType() == Node.ELEMENT_NODE ) {
                            Element cElement = (Element)cNode;
                            String cElementName = XmlUtils.getElementName(cElement);
                            //read in the name
                            if ( "name".equals( cElementName ) ) {
                                name = XmlUtils.getFirstValue( cElement );
                                if (_dscLog.isDebugEnabled()) {
                                	_dscLog.debug(LOG_HEADER + "Classification Data Name: " + name);
                                }
                            }
                            //read in the location of the record
                            else if ( "fplocation".equals( cElementName ) ) {
                                // The id is read from fplocation/fpcitem/rmid; if either nested
                                // element is missing, rmid stays null.
                                Element fpcitemElement = XmlUtils.getElement( cElement, "fpcitem" );
                                if ( fpcitemElement != null) {
                                    Element rmidElement = XmlUtils.getElement( fpcitemElement, "rmid" );
                                    if ( rmidElement != null) {
                                        rmid = XmlUtils.getFirstValue(rmidElement);
                                    }
                                    if (_dscLog.isDebugEnabled()) {
                                        _dscLog.debug(LOG_HEADER + "FPC Location ID: " + XmlUtils.getFirstValue(rmidElement));
                                    }
                                }
                            }
                            //read in the type of the record
                            else if ( "recordtype".equals(cElementName) ) {
                                // The record type id comes from recordtype/rmdefid; without
                                // rmdefid, recType stays null.
                                Element e = XmlUtils.getElement(cElement, "rmdefid");
                                if ( e != null ) {
                                    recType = XmlUtils.getFirstValue(e);
                                }
                                if (_dscLog.isDebugEnabled()) {
                                    _dscLog.debug(LOG_HEADER + "Record Type ID: " + XmlUtils.getFirstValue(e));
                                }
                            }
                            //see if we need to retain all versions, if the flag is not there, assume we have to retain them all.
                            else if ( "retainallversions".equals(cElementName) ) {
                                // Only the presence of the element matters and its content is
                                // ignored. When it is absent, the value stays null, which
                                // ClassificationData also turns into true.
                                retainallversions = new Boolean( true );
                                if (_dscLog.isDebugEnabled()) {
                                	_dscLog.debug(LOG_HEADER + "Retain all version is set");
                                }
                            }
                            //see if we need to propagate the record, if the flag is not there, assume we do propagate the record.
                            else if ( "propagaterecord".equals( cElementName ) ) {
                                // Same presence-only rule as retainallversions: an absent element
                                // leaves null, and the field defaults to true.
                                propagaterecord = new Boolean( true );
                                if (_dscLog.isDebugEnabled()) {
                                	_dscLog.debug(LOG_HEADER + "Propagate Record is set");
                                }
                            }
                            //read in all the properties
                            else if ( "prop".equals( cElementName ) ) {
                                // Each element child becomes one map entry, keyed by its element
                                // name and holding its first value. A repeated name keeps the
                                // later value.
                                NodeList props = cElement.getChildNodes();
                                for (int k=0; k < props.getLength(); k++) {
                                    Node prop = props.item(k);
                                    if ( prop.getNodeType() == Node.ELEMENT_NODE ) {
                                        Element e = (Element)prop;
                                        String propname = XmlUtils.getElementName(e);
                                        String value = XmlUtils.getFirstValue(e);
                                        if (_dscLog.isDebugEnabled()) {
                                        	_dscLog.debug(LOG_HEADER + "Property Name: " + propname + "; Value: " + value);
                                        }
                                        propMap.put( propname , value );
                                    }
                                }
                                
                            } //if prop 
                       }
                    } //for iter on the classification data                 
                }
                //check if the classification data is to be auto removed.
                else if ( "autoremovecd".equals( elementName )) {
                    // autoremovecd is read as a sibling of classificationdata, not a child of it,
                    // and its presence alone turns removal on.
                    autoremovecd = true;
                    if (_dscLog.isDebugEnabled()) {
                    	_dscLog.debug(LOG_HEADER + "Auto removal of classification data is set");
                    }
                }
            } //if (node.getNodeType()==Node.ELEMENT_NODE) 
        } //for data
        
        //Menu property values may be sent as "key=label"; keep only the label
        DSPropDesc[] rmpropdescs = null;
        // If the property descriptors cannot be fetched, this is only logged. The values then go
        // through unchanged and parsing still succeeds.
        try {
            DSRMSession rms = session.getRMSession();
            if ( rms != null ) {
                rmpropdescs = rms.getPropDescs( new DSRMRecordType(recType) );
            }
        } catch (com.cymelia.docushare.DSException e) {
        	_dscLog.error(LOG_HEADER + "Exception while getting RM prop descs. Reason: " + e.getMessage());
        }
        if (rmpropdescs != null) {     
            // Putting a new value under a key that already exists is not a structural change to a
            // HashMap, so this iterator stays valid while values are replaced.
            Iterator iter = propMap.keySet().iterator();
            
            while(iter.hasNext()) {
                String propname = (String)iter.next();
                DSPropDesc rmpropdesc = null;
                // The descriptor is found by a linear scan on the exact property name; a name with
                // no descriptor is logged and its value is left as sent.
                for (int i=0; i<rmpropdescs.length; i++) {
                    if (rmpropdescs[i].getName().equals(propname)) {
                        rmpropdesc = rmpropdescs[i];
                        break;
                    }   
                }
                if (rmpropdesc != null) {
                    // MENU marks a menu property. Everything up to and including the first "="
                    // is dropped, so "3=High" becomes "High" and "a=b=c" becomes "b=c". A value
                    // without "=" is kept as sent.
                    if (rmpropdesc.getType() == DSPropTypes.MENU) {     
                        String value = (String) propMap.get(propname);
                        if (value != null) {
                            if (value.indexOf("=") != -1) {
                                value = value.substring(value.indexOf("=") + 1); //return only the label
                            }
                            propMap.put(propname, value);
                        }
                    }                         
                } else {
                	_dscLog.error(LOG_HEADER + "Unable to find RM propdesc for " +  propname + ". Unable to process menu values");
                }
            }
        } else {
        	_dscLog.error(LOG_HEADER + "Unable to get RM propdescs. Unable to process menu values");
        }
        
        //save the classification data in this object
        _classificationData = new ClassificationData( rmid, recType, name, autoremovecd, retainallversions, propagaterecord, propMap );
    }
     
    /**
     * Verify that the classification data has the correct information
     * to be used on the local DSRM server. Currently accepts all data.
     * @param data that holds the classification data
     * @return always true
     */
    private boolean isValidData( DSClassificationData data) {
        final String LOG_HEADER = LOG_CLASS_NAME + "isValidData: ";
        
        return true;
    }
    
    /**
     * This class holds all of the information used to declare 
     * a classification.
     */
     private class ClassificationData {
         /**
          * recType is the rmdefid text and RMID is the fplocation id; execute passes both into the
          * RM constructors.
          */
         private String RMID=null,
         					recType=null,
         					name= null;
         /**
          * The two true defaults apply whenever the parsed Boolean is null; autoRemoveCD is always
          * taken straight from the primitive argument.
          */
         boolean autoRemoveCD = false, 
         						retainallversions = true, 
         						propagateRecord = true;
         Map props = null;
         private ClassificationData( String RMID, String recType, String name, 
                                     boolean autoRemoveCD, Boolean retainallversions, 
                                     Boolean propagateRecord, Map props ) {
             this.RMID = RMID;
             this.recType=recType;
             this.name = name;
             this.autoRemoveCD = autoRemoveCD;
             // Only a non-null Boolean overrides the default. For example, null keeps true and
             // Boolean.FALSE would set false.
             if ( retainallversions != null ) {
                 this.retainallversions = retainallversions.booleanValue();
             }
             if ( propagateRecord != null ) {
                 this.propagateRecord = propagateRecord.booleanValue();
             }
             this.props = props;
         }
     }
     
}
