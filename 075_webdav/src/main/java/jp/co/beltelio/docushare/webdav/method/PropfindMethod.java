package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.util.DOMUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.query.HttpXmlPagedDSQuery;
import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.PropertyQualifier;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Extended Propfind class to add a depth of infinity and
 * to use a PropertyQualifier to qualify properties for all
 * objects involved in the request.
 */
public class PropfindMethod extends AbstractWebdavMethod
{
    /**
     * When this is true, doPropfindZero leaves out any resource whose _RestrictionPropName value
     * matches none of the wildcard literals.
     */
    protected boolean _UseRestriction = false;
    protected String  _RestrictionPropName = "";
    protected ArrayList<String> _RestrictionLiterals = new ArrayList<String>();
    
    /**
     * Type of the PROPFIND request.
     */
    protected String requestType;
    
    /**
     * List of property names to find when the request type is "prop".
     * Set to null when the request type is something else.
     */
    protected List requestPropNames;

    /**
     * Requested property attributes, keyed by property name.
     */
    protected Map requestPropAttributes = null;

    /**
     * Resource that is being requrested via PROPFIND.
     */
    protected WebdavResource resource;
    
    /**
     * Controls whether or not depth zero should be skipped during an Infinity
     * search.  Defaults to FALSE.
     */
    protected boolean skipDepthZero = false;
    
    /**
     * If non-null, this RequestParser is parsing a paged results propfind
     * request.   
     */
    protected HttpXmlPagedDSQuery pagedDSPropfind = null;

    /**
     * A value of -1 or 0 means unbounded; it is set from infinityMax in WebDAV.properties. The
     * value is static and shared by all requests.
     */
    protected static int maxDepth = -1;

    protected static Properties webDavProps;
    
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance ( "jp.co.beltelio.docushare.webdav" );
    private static final String LOG_CLASS_NAME = "PropfindMethod.";
    
    /**
     * Constructor.
     *
     * @param manager Method manager.
     */
    public PropfindMethod( WebdavMethodManager manager )
    {
        super( manager );
        // 207 Multi-Status
        setStatus( 207 );
    }

    /**
     * Append Propstat element.
     * <PRE>
     * <!ELEMENT propstat (prop, status, responsedescription?) >
     * </PRE>
     *
     * @param response      Response element.
     * @param propertyElements Property element having appended elements.
     * @param statusString  Response status string.
     * @param description   Description for the response if
     *                      necessary.  If this argument is set to null,
     *                      no description is set.  If not, set the
     *                      specified description. 
     *
     * @return appended Propstat element.
     */
    protected Element appendPropstatElement( Element response,
                                             List propertyElements,
                                             String statusString,
                                             String description )
    {
        // Returns null and appends nothing when the list is empty, so callers can pass all three
        // status groups without checking them first.
        if ( propertyElements == null || propertyElements.size() == 0 ) {
            return null;
        }
        Document domDoc = response.getOwnerDocument();
        Element propstat = domDoc.createElement( "propstat" );
        response.appendChild( propstat );

        Element prop = domDoc.createElement( "prop" );
        propstat.appendChild( prop );

        Iterator it = propertyElements.iterator();
        while ( it.hasNext() ) {
            prop.appendChild( (Element)it.next() );
        }

        if ( statusString != null && statusString.length() > 0 ) {
            Element status = domDoc.createElement( "status" );
            propstat.appendChild( status );
            status.appendChild( domDoc.createTextNode( statusString ) );
        }

        if ( description != null && description.length() > 0 ) {
            Element responsedescription =
                domDoc.createElement( "responsedescription" );
            propstat.appendChild( responsedescription );
            responsedescription.appendChild(
                domDoc.createTextNode( description ) );
        }

        return propstat;
    }
    
    /**
     * Append Response element.
     * <PRE>
     * <!ELEMENT response (href, ((href*, status)|propstat+)),
     *                    responsedescription?>
     * </PRE>
     *
     * @param multistatus   Multistatus element.
     * @param target        Target resource making response.
     * @param responseDescription Response description string.
     *
     * @return appended Response element.
     */
    protected Element appendResponseElementOn( Element multistatus,
                                               WebdavResource target,
                                               String responseDescription )
    {
        String LOG_HEADER = LOG_CLASS_NAME + "appendResponseElementOn: ";
        if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug(LOG_HEADER
                + "Appending response element on multistatus element,"
                + " HREF: " + target.getUrl() );
        }
        Document domDoc = multistatus.getOwnerDocument();
        Element response = domDoc.createElement( "response" );

        // The description goes in before the href. This does not match the order in the DTD above;
        // clients may depend on it, so it is left as is.
        if ( responseDescription != null ) {
            Element description = domDoc.createElement( "responsedescription" );
            description.appendChild(
                WebdavUtils.createEncodedElement( domDoc,
                                                  null,
                                                  responseDescription ) );
            response.appendChild( description );
        }

        multistatus.appendChild( response );

        Element href = domDoc.createElement( "href" );
        href.appendChild( domDoc.createTextNode( target.getUrl() ) );
        response.appendChild( href );

        return response;
    }

    /**
     * Do PROPFIND with classScope.
     * For faster property access, retrieve properties in a target object
     * being classScope property qualification.
     *
     * @param multistatusElement Multistatus element.
     * @param depth              Depth for propfind. When there is no Depth
     *                           header, "infinity" is set to this argument.
     * @param type               PROPFIND type.
     * @param classScope         Class names.
     *
     * @throws IllegalArgumentException When required arguments are null.
     * @throws DSException When the property value cannot be got.
     * @throws DSWebdavException When the property value cannot be got.
     *
     * @return appended Multistatus element.
     */
    protected Element doPropfind( Element multistatusElement,
                                  String depth,
                                  String type,
                                  String[] classScope )
             throws IllegalArgumentException, DSException,
                    DSWebdavException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "doPropfind(classScope): ";
        boolean doClassScope = false;
        if (classScope != null && classScope.length > 0) {
            doClassScope = true;
        }
        if (_dscLog.isTraceEnabled()) {
            String objName = (resource.getInnerObject()!= null) ?
                resource.getInnerObject().getHandle().toString():
                resource.getBaseClassname();
            _dscLog.trace(LOG_HEADER + "Doing PROPFIND. Object: " + objName
                + ", depth: " + depth + ", type: " + type + ", classScope: "
                + doClassScope);
        }
        if ( multistatusElement == null ) {
            throw new IllegalArgumentException();
        }
        // A missing Depth header is treated as infinity, and a missing request type as allprop.
        // Any depth other than "0", "1" or "infinity" is rejected further down.
        if ( depth == null ) {
            depth = "infinity";
        }
        if ( type == null ) {
            type = "allprop";
        }
        
        long startTime = 0;
        
        if ( depth.equals( "0" ) ) {
            if ( _dscLog.isDebugEnabled() ) {
                _dscLog.debug(LOG_HEADER + "Depth is 0. Processing resource properties only");
            }
            doPropfindZero( multistatusElement,
                            resource,
                            type );
        }
        else if ( depth.equals( "1" ) ) {
            startTime = System.currentTimeMillis();
            if ( _dscLog.isDebugEnabled() ) {
                _dscLog.debug(LOG_HEADER + "Depth is 1. Processing resource properties and its immediate children");
            }
            
			PropertyQualifier propQualifier = null;
			// When skipDepthZero is set, the request target gets no response of its own and only
			// its children are reported. The qualifier is then built later, and only for prop
			// requests.
			if ( ! skipDepthZero) {
                /*
                 *  Do propfindZero on the target object of this request.
                 *  The object resource iterator does not include the base
                 *  object.
                 */
                propQualifier = getPropertyQualifier(null, null, resource.getInnerObject());

                // Retrieve the properties of top level object
                doPropfindZero( multistatusElement, resource, type, propQualifier);   
                
                if ( _dscLog.isTraceEnabled() ) {
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    if (elapsedTime > 0) {
                        _dscLog.trace(LOG_HEADER + "Total time to PROCESS TOP LEVEL object is " + elapsedTime);
                    }
                }
            }
            else if ( _dscLog.isDebugEnabled() ) {
                _dscLog.debug(LOG_HEADER + "Skipping zero depth for resource: " + resource.getBaseClassname());
            }
            
            try { //To ensure iterator will be close before exit            	

                startTime = System.currentTimeMillis();
                ObjectResourceIterator children = null;  
                
                if ( type.equals( "prop" ) ) {
                    // The qualifier is needed here only for prop requests. For allprop the
                    // children are listed with no qualifier, but one is still built below from the
                    // children's handles.
                    if(propQualifier == null){
                        propQualifier = getPropertyQualifier(null, null, resource.getInnerObject());
                    }
                    if ( _dscLog.isDebugEnabled() ) {
                        if (propQualifier != null)
                            _dscLog.debug(LOG_HEADER + "Providing a property qualifier to process the request list.");
                        else
                            _dscLog.debug(LOG_HEADER + "Not providing a property qualifier to process the request list.");
                    }
                    if(doClassScope) {
                        if ( _dscLog.isDebugEnabled() ) {
                            _dscLog.debug(LOG_HEADER
                                + "Getting children with a specified prop list, filtered by classScope");
                        }
                        // Paging by offset and page size applies only to prop requests that also
                        // have a class scope. All other paths list every child.
                        if (pagedDSPropfind != null) {
                            children = resource.
                                children( resource.
                                    processRequestList( requestPropNames, true, propQualifier ),
                                    classScope,pagedDSPropfind.getPageOffset(),pagedDSPropfind.getPageResults() );
                        }
                        else {
                            children = resource.
                                children( resource.
                                    processRequestList( requestPropNames, true, propQualifier ), classScope);
                        }
                    }
                    else {
                        if ( _dscLog.isDebugEnabled() ) {
                            _dscLog.debug(LOG_HEADER + "Getting children with a specified prop list");
                        }
                        children = resource.
                            children( resource.
                                processRequestList( requestPropNames, true, propQualifier ) );
                    }
                }
                else {
                    if(doClassScope) {
                        if ( _dscLog.isDebugEnabled() ) {
                            _dscLog.debug(LOG_HEADER + "Getting children with ALL properties, filtered by classScope");
                        }
                        children =
                            resource.children( resource.
                                processRequestList( null, false, null ), classScope);
                    }
                    else {
                        if ( _dscLog.isDebugEnabled() ) {
                            _dscLog.debug(LOG_HEADER + "Getting children with ALL properties");
                        }
                        children =
                            resource.children( resource.
                                processRequestList( null, false, null ) );
                    }
                }
        //  log the class scope
                if (_dscLog.isDebugEnabled() && doClassScope) {
                    for (int index = 0; index < classScope.length; index++) {
                        _dscLog.debug(LOG_HEADER + "Class in scope: " + classScope[index]);
                    }
                }
                if ( _dscLog.isTraceEnabled() ) {
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    if (elapsedTime > 0) {
                        _dscLog.trace(LOG_HEADER + "Total time to RETRIEVE all children is " + elapsedTime);
                    }
                }
        /*
         * Now process the resources contained in the children
         * iterator returned above.
         */
           
                if ( children != null ) {
                	long childrenStartTime = System.currentTimeMillis();
                    
                    /*
                     * Re-get an updated property qualifier from the set of children
                     */
                    propQualifier = getPropertyQualifier(propQualifier, children, null);
                    
                    
                    int previous_size = 0;
                    int childCount = 0;
                    try {
            			// The iterator does not contain the request target, which was handled
            			// above, so nothing is reported twice.
            			while ( children.hasNext() ) {		//The root object was processed separately
            				long childStartTime = System.currentTimeMillis();
            				WebdavResource child = children.nextResource();
            				
            				/*
            				 * Do actual propfind on this target object
            				 */
            				doPropfindZero( multistatusElement,
            								child,
                                                         type,
                                                         propQualifier
            				);
            				
            				childCount = childCount + 1;
            				
            				/*
            				 * Investigation of technique to optimize performance
            				 * by passing back larger "bulk" propery value bundles
            				 * up to the bulk data for the iterator is laying above.
            				 */
            
            				/*
            				 * Do we have some new/updatedbulk data?
            				 * (Either from "parts()" call above or from server manager runtime call,
            				 * or other resource functionality, we don't care as this point.)
            				 * For efficiency we only reset the bulk data into the iterator if the
            				 * bulk data has grown bigger then what it was previously.
            				 */
            				int current_size = child.getBulkData().size();
            				if (current_size > previous_size) {		
                                    if ( _dscLog.isDebugEnabled() ) {
                            			_dscLog.debug(LOG_HEADER + "Setting NEW bulkdata into iterator, size: " + child.getBulkData().size());
                            		}
                                    children.setBulkData(child.getBulkData());
                                previous_size = current_size;
            				}        
            				
            				if ( _dscLog.isTraceEnabled() ) {
                                long elapsedTime = System.currentTimeMillis() - childStartTime;
                                if (elapsedTime > 0) {
                                    _dscLog.trace(LOG_HEADER + "Total time to PROCESS child #" + childCount + " is " + elapsedTime);
                                }
                            }        
                        }
                    } finally {
        			children.close();
                    }
                    if ( _dscLog.isTraceEnabled() ) {
                        long elapsedTime = System.currentTimeMillis() - childrenStartTime;
                        if (elapsedTime > 0) {
                            _dscLog.trace(LOG_HEADER + "Total time to PROCESS [" + childCount +"] children " + "is " + elapsedTime);
                        }
                    }                
                } 
            }
            catch (DSException ex) {
                // DS errors while listing or processing children surface as HTTP 500. This is
                // unlike the 404 that execute returns when the resource cannot be found.
                throw new DSWebdavException(500 , ex.getMessage());
            }            
        }
        else if ( depth.equals( "infinity" ) ) {
            if ( _dscLog.isDebugEnabled() ) {
                _dscLog.debug(LOG_HEADER + "Depth is infinity. Processing resource properties and all its progeny");
            }

            // WebDAV.properties is read once per class, the first time an infinity request
            // arrives, and webDavProps is set before the load starts. A failed read or a
            // non-numeric infinityMax is therefore never retried, and maxDepth keeps its earlier
            // value (-1, unbounded) until the class is reloaded.
            if (webDavProps == null ) {
                String filename = DSUtil.getConfigLocation( "WebDAV.properties" );
                webDavProps = new Properties();
                try
                {
                    webDavProps.load( new FileInputStream( filename ) );
                    String propValue = webDavProps.getProperty( "infinityMax" );
                    if ( propValue != null && ! propValue.isEmpty() ) {
                        maxDepth = Integer.parseInt( webDavProps.getProperty( "infinityMax" ) );
                        _dscLog.debug( LOG_HEADER + "Setting max depth value to [" + maxDepth + "]");
                    }
                    else {
                        _dscLog.debug( LOG_HEADER + "No max depth set. use infinity as is");
                    }
                }
                catch (Exception e) {
                    _dscLog.error( LOG_HEADER + "Setting max depth failed. continue with original value");
                }
            }
            
            /*
               We want to record each object we process. This is done because the 
               children of a collection can be children of more than one collection.
               This is a specific characteristic of "virtual" collections.  If we did
               not track the processed objects, the progeny of these objects would
               be re-processed and re-returned.  Moreover, depending on the specific
               structures traversed, this could lead to an infinite-loop effect.
            */
            HashSet processedObjects = new HashSet();
            doPropfindInfinity( multistatusElement, resource, type, processedObjects, classScope, true, skipDepthZero, null, 0);
            if ( _dscLog.isDebugEnabled() ) {
                _dscLog.debug(LOG_HEADER + "Processed " + processedObjects.size() + " objects.");
            }

        }
        else {
            throw new IllegalArgumentException( "depth: " + depth );
        }
        return multistatusElement;
    }

    /**
     * Do PROPFIND with infinity depth.
     *
     * @param multistatusElement Multistatus element.
     * @param target             Target resource whose property to make response.
     * @param type               PROPFIND type.
     * @param processedObjects   Set of DSHandles of previously processed objects.
     * @param classScope         Array of class names.
     * @param isDepthZero        Indicates if a depth zero call should be made
     *                            for .target.
     * @param skipDepthZero      Indicates whether processing for the zero-depth
     *                            should be skipped.
     * @param propertyQualifier Request property qualifier.
     * @param depth              Current depth of the traversal.
     *
     * @throws IllegalArgumentException When required arguments are null.
     * @throws DSException When the property value cannot be got.
     * @throws DSWebdavException When the property value cannot be got.
     *
     * @return appended Multistatus element.
     */
    protected Element doPropfindInfinity( Element multistatusElement,
                                          WebdavResource target,
                                          String type,
                                          HashSet processedObjects,
                                          String[] classScope,
                                          boolean isDepthZero,
                                          boolean skipDepthZero,
                                          PropertyQualifier propertyQualifier,
                                          int depth)
             throws IllegalArgumentException, DSException,
                    DSWebdavException
    {
        String LOG_HEADER = "PropfindMethod.doPropfindInfinity: ";
        if ( target == null ) {
            _dscLog.debug(LOG_HEADER + "Invalid target: returning unaltered multistatus element");
            return multistatusElement;
        }
        // Children need an inner object, because their handle is recorded in processedObjects and
        // their DS class is checked against classScope. The request target may lack one and is
        // still walked.
        if ( ! isDepthZero && (target.getInnerObject() == null) ) {
            _dscLog.debug(LOG_HEADER + "Invalid dsobject: returning unaltered multistatus element");
            return multistatusElement;
        }
        // Only child calls increase the depth; the top call passes isDepthZero=true, so the
        // request target stays at depth 0 whatever depth value it is given.
        if ( ! isDepthZero ) {
            depth++;
        }
        // The depth cap applies only when infinityMax parsed to a positive value; with maxDepth
        // left at -1 or set to 0 the traversal is unbounded apart from the processed-handle set.
        // With infinityMax=3, the request target sits at depth 0, its children at 1, grandchildren
        // at 2, and anything reached at depth 3 is dropped together with its whole subtree.
        if ( maxDepth > 0 && depth >= maxDepth ) {
            _dscLog.debug(LOG_HEADER + "configured max depth reached: returning unaltered multistatus element");
            return multistatusElement;
        }

        if (target != null && (target.getInnerObject() != null)) {
            DSHandle targetHandle = target.getInnerObject().getHandle();
            // A handle that has already been seen ends this branch before any response or child
            // listing is produced. Objects reachable through several collections are reported
            // once, and cycles between collections cannot recurse forever.
            if (processedObjects.contains(targetHandle)) {
                if ( _dscLog.isDebugEnabled() ) {
                    _dscLog.debug(LOG_HEADER + "Already processed this object [" + targetHandle + "], returning unaltered multistatus element");
                }
                return multistatusElement;
            }
            else {
                if ( _dscLog.isDebugEnabled() ) {
                    _dscLog.debug(LOG_HEADER + "Processing this object [" + targetHandle + "] at depth: " + depth);
                }
                // The handle is recorded before the children are visited, so a child that leads
                // back to this object is caught by the check above.
                processedObjects.add(targetHandle);
            }
        }
        else if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug(LOG_HEADER + "No innerObject. Skipping the processed object handler.");
        }


        PropertyQualifier propQualifier = null;

        /*  Get the property qualifier for this object */
        if (propertyQualifier == null) {
             // The fallback qualifier is built from the request's base resource, not from target.
             // In practice only the top call arrives here, because every recursive call passes the
             // qualifier it was given.
             propQualifier = getPropertyQualifier(null, null, resource.getInnerObject());
        }
        else
            propQualifier = propertyQualifier;

 
        /*  Do the depth-zero call to get the preoperties of the child "Level 1" objects
             Only do the depth zero call if the object's class is in the userclass list */
        if (classScope != null && !isDepthZero) { 
            DSObject object = target.getInnerObject();
            String objectClass = object.getDSClass().getName();
            for (int cntr = 0; cntr < classScope.length; cntr++) {
                if (classScope[cntr].equals(objectClass)) {
                    doPropfindZero(multistatusElement, target, type, propQualifier);
                    break; 
                }
            }                         
        }
        else if (!skipDepthZero) {
            doPropfindZero( multistatusElement, target, type, propQualifier);
            }
        else if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug(LOG_HEADER + "Skipping zero depth" );
         }
        
        try {
            long startTime = System.currentTimeMillis();
            ObjectResourceIterator children = null;
            if ( type.equals( "prop" ) ) {
                if ( _dscLog.isDebugEnabled() ) {
                    _dscLog.debug(LOG_HEADER + "getting children with a specified prop list");
                }
                children =
                    target.children( target.
                        processRequestList( requestPropNames, true, propQualifier) );
            }
            else {
                if ( _dscLog.isDebugEnabled() ) {
                    _dscLog.debug(LOG_HEADER + "getting children with ALL properties");
                }
                children =
                    target.children( target.
                        processRequestList( null, false, propQualifier  ) );
            }
            if ( _dscLog.isTraceEnabled() ) {
                long elapsedTime = System.currentTimeMillis() - startTime;
                if (elapsedTime > 0) {
                    if (target.getInnerObject() != null)
                        _dscLog.trace(LOG_HEADER +
                            "Total time to RETRIEVE all children for " + target.getInnerObject().getHandle() +
                             " is " + elapsedTime);
                    else
                        _dscLog.trace(LOG_HEADER +
                            "Total time to RETRIEVE all children for " + target.getBaseClassname() +
                             " is " + elapsedTime);
                }
            }    

            if ( children != null )
            {
                startTime = System.currentTimeMillis();
                int previous_size = 0;
                
                /*
                 * Re-qualify the property request by all objects of the children.
                 */
                propQualifier = getPropertyQualifier(propQualifier, children, null);
                
                try {
                    while ( children.hasNext() ) {
                        
                        /*
                         * Do the Propfind on this target child resource
                         */
                        WebdavResource child = children.nextResource();
                        // isDepthZero=false makes the child add one to the depth and pass the
                        // inner-object and class-scope checks. The shared processedObjects set
                        // carries across the whole traversal.
                        doPropfindInfinity(
                                        multistatusElement, child, type, processedObjects, 
                                        classScope, false,
                                        false, propQualifier, depth);
                        
                        /*
                         * Investigation of technique to optimize performance
                         * by passing back larger "bulk" propery value bundles
                         * up to the bulk data for the iterator is laying above.
                         */
        
                        /* Do we have some new/updatedbulk data?
                         * (Either from "parts()" call above or from server manager runtime call,
                         * or other resource functionality, we don't care as this point.)
                         * For efficiency we only reset the bulk data into the iterator if the
                         * bulk data has grown bigger then what it was previously.
                         */
                        int current_size = child.getBulkData().size();
                        if (current_size > previous_size) {     
                            if ( _dscLog.isDebugEnabled() ) {
                                _dscLog.debug(LOG_HEADER + "Setting NEW bulkdata into iterator, size: " + child.getBulkData().size());
                            }
                            children.setBulkData(child.getBulkData());
                            previous_size = current_size;
                        }                
                    }
                } finally {
                    // The iterator is closed even when a child's propfind throws, so the listing
                    // is not left open.
                    children.close();
                }
                if ( _dscLog.isTraceEnabled() ) {
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    if (elapsedTime > 0) {
                        if (target.getInnerObject() != null)
                            _dscLog.trace(LOG_HEADER +
                                "Total time to PROCESS all children for " + target.getInnerObject().getHandle() +
                                     " is " + elapsedTime);
                        else
                            _dscLog.trace(LOG_HEADER +
                                "Total time to PROCESS all children for " + target.getBaseClassname() +
                                 " is " + elapsedTime);
                    }
                   _dscLog.trace(LOG_HEADER +
                       "Depth: " + depth + ", Objects processed: " + processedObjects.size()); 
                }
            }
            return multistatusElement;
        }
        catch (DSException ex) {
            // A DS failure during traversal becomes a 500 and keeps only the message; responses
            // already appended to the multistatus element stay there.
            throw new DSWebdavException(500 , ex.getMessage());
        }
    }

    /**
     * Do PROPFIND with propname type.
     *
     * @param multistatusElement Multistatus element.
     * @param target             Target resource whose property to make response.
     *
     * @throws IllegalArgumentException When required arguments are null.
     * @throws DSException When the property value cannot be got.
     *
     * @return appended Response element.
     */
    protected Element doPropfindPropname( Element multistatusElement,
                                          WebdavResource target )
             throws IllegalArgumentException, DSException
    {
        String LOG_HEADER = "PropfindMethod.doPropfindPropname: ";
        if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug(LOG_HEADER + "Doing Propnames only..." );
        }
        Document domDoc = multistatusElement.getOwnerDocument();
        List okPropertyElements = new ArrayList();
        Element responseElement =
            appendResponseElementOn( multistatusElement, target, null );

        String[] prop = target.getPropNames( false );
        for( int i=0; i<prop.length; i++ ) {
            okPropertyElements.add( domDoc.createElement( prop[i] ) );
        }
        appendPropstatElement( responseElement,
                               okPropertyElements,
                               "HTTP/1.1 200 OK",
                               null );
        return responseElement;
    }

    /**
     * Do PROPFIND with depth 0.
     *
     * @param multistatusElement Multistatus element.
     * @param target             Target resource whose property to make response.
     * @param type               PROPFIND type.
     *
     * @throws IllegalArgumentException When required arguments are null.
     * @throws DSException When the property value cannot be got.
     *
     * @return appended Response element.
     */
    protected Element doPropfindZero( Element multistatusElement,
                                      WebdavResource target,
                                      String type)
             throws IllegalArgumentException, DSException
    {
        return doPropfindZero(multistatusElement, target, type, null);
    }
    
    /**
     * Do PROPFIND, with depth 0 and an optional PropertyQualifier.
     *
     * @param multistatusElement Multistatus element.
     * @param target             Target resource whose property to make response.
     * @param type               PROPFIND type.
     * @param propQualifier      Request property qualifier.
     *
     * @throws IllegalArgumentException When required arguments are null.
     * @throws DSException When the property value cannot be got.
     *
     * @return appended Response element, or null when the target is
     *         excluded by the restriction.
     */
    protected Element doPropfindZero( Element multistatusElement,
                                      WebdavResource target,
                                      String type,
                                      PropertyQualifier propQualifier)
             throws IllegalArgumentException, DSException
    {
        String LOG_HEADER = "PropfindMethod.doPropfindZero: ";


        DSObject dsobject = target.getInnerObject();

        if ( _dscLog.isDebugEnabled() ) {
            if (dsobject != null)
                _dscLog.debug(LOG_HEADER + "Doing PROPFIND on " + dsobject.getHandle() );
            else
                _dscLog.debug(LOG_HEADER + "Target has no dsobject. Doing PROPFIND on " + target.getBaseClassname() );
        }
        if ( type.equals( "propname" ) ) {
            return doPropfindPropname( multistatusElement, target );
        }
        Document domDoc = multistatusElement.getOwnerDocument();

        // The restriction filter works at the resource level: when the property is present and its
        // text matches no literal, the resource gets no response element at all and null is
        // returned. A resource that lacks the property is kept. With an empty literal list, every
        // resource that has the property is dropped.
        if(_UseRestriction)
        {
            _dscLog.debug(LOG_HEADER + "_UseRestriction " + _RestrictionPropName);
            Element propertyElement =
                target.get( _RestrictionPropName, domDoc );
            if ( propertyElement != null )
            {
                // See if the value of the restriction property matches
                // one of the restriction literals
                String value = propertyElement.getTextContent();
                boolean foundMatch = false;
                for (String pattern : _RestrictionLiterals)
                {
                    if (wildcardMatch(pattern, value))
                    {
                        foundMatch = true;
                        break;
                    }
                }
                // If we found no match then do not include this
                // resource in the PROPFIND results.
                if (!foundMatch)
                {
                    return null;
                }
            }
            else
            {
                // Restriction property not found, log it and
                // and act as if there is no restriction.
                _dscLog.debug(LOG_HEADER + "Restriction property not found, no restriction applied.");
            }
        }
        
        
        List okPropertyElements = new ArrayList();
        List notFoundPropertyElements = new ArrayList();
        List forbiddenPropertyElements = new ArrayList();
        List notFoundPropertyNames = new ArrayList();

        // The response element is appended before the property checks, so a prop request with an
        // empty name list still produces an href-only response.
        Element responseElement =
            appendResponseElementOn( multistatusElement, target, null );

        String tagName = null;
        List propNames = null;
        target.setClientVersion( _clientVersion );
        if ( requestPropAttributes != null ) {
            target.setPropertyAttributes( requestPropAttributes );
        }

        if ( "allprop".equals( type ) )
        {
            propNames = Arrays.asList( target.getPropNames( false ) );
        }
        else
        {
            // An empty or missing prop list returns a response that has no propstat at all.
            if (  requestPropNames == null || requestPropNames.isEmpty() ) {
                return responseElement;
            }
            else
            {
                long startQualify = System.currentTimeMillis();
                List includeProps = null;
                if(propQualifier != null){
                    if ( _dscLog.isDebugEnabled() ) {
                        _dscLog.debug(LOG_HEADER + "Doing property qualification...");
                    }

                    includeProps = new ArrayList();
                    for(int i=0; i< requestPropNames.size(); i++){
                        String propname = (String)requestPropNames.get(i);
                        // Qualification uses the converted event name, but the original request
                        // name is kept for the output element and for the later lookup.
                        if(propQualifier.isQualified(target,
                                            WebdavUtils.convertEventPropName(propname) )){
                            includeProps.add(propname);
                        }
                        else{
                            if( _dscLog.isDebugEnabled() ){
                                _dscLog.debug(LOG_HEADER + "Property not qualified. Adding to not found list.");
                            }
                            notFoundPropertyNames.add(propname);
                        }
                    }
                    if ( _dscLog.isDebugEnabled() ) {
                        _dscLog.debug(LOG_HEADER + "Properties are now qualified.");
                    }
                }
                else{
                    if ( _dscLog.isDebugEnabled() ) {
                        _dscLog.debug(LOG_HEADER + "No property qualifier provided. Looking up all properties for this object");
                    }
                    // This shares requestPropNames by reference with propNames, and nothing below
                    // modifies the list.
                    includeProps = requestPropNames;
                }

                long postProcessTime = System.currentTimeMillis();
                if(notFoundPropertyNames.size() > 0){
                    if ( _dscLog.isDebugEnabled() ) {
                        _dscLog.debug(LOG_HEADER + "Processing unqualified properties in request list...");
                    }
                    for ( int i = 0; i < notFoundPropertyNames.size(); i++ )
                    {
                        if ( _dscLog.isDebugEnabled() ) {
                            _dscLog.debug(LOG_HEADER
                                    + notFoundPropertyNames.get(i) + " not found for current object.");
                        }
                        notFoundPropertyElements.add(
                        domDoc.createElement((String)notFoundPropertyNames.get( i )));
                    }
                }
                if ( _dscLog.isTraceEnabled() ) {
                    long elapsedTime = System.currentTimeMillis() - postProcessTime;
                    if (elapsedTime > 0) {
                        _dscLog.trace(LOG_HEADER
                            + "Time (ms) to PROCESS unqualified properties for the current object is " + elapsedTime);
                    }
                }
                propNames = includeProps;
                if ( _dscLog.isTraceEnabled() ) {
                    long elapsedTime = System.currentTimeMillis() - startQualify;
                    if (elapsedTime > 0) {
                        _dscLog.trace(LOG_HEADER + "Time (ms) to QUALIFY all properties for the current object is " + elapsedTime);
                    }
                }
            }
        }
        // Prop descriptors are set on the target for every request type that has a qualifier, so
        // target.get can work out values even when the request carries no property attributes (see
        // the 3141 case).
        if(propQualifier != null){
            DSPropDesc []propdescs = propQualifier.getPropDescs(dsobject);
            target.setPropDescs(propdescs);
            if ( _dscLog.isDebugEnabled() ) {
                if (propdescs != null)
                    _dscLog.debug(LOG_HEADER + "Setting propdescs on target: " + propdescs.length);
                else {
                    if (dsobject != null)
                        _dscLog.debug(LOG_HEADER + "No propDescs for " + dsobject.getHandle() + " available from property qualifier");
                    else
                        _dscLog.debug(LOG_HEADER + "No dsobject. Unable to get propdescs.");
                }
            }
        }

        Iterator i = propNames.iterator();
        while ( i.hasNext() )
        {
            long propStartTime = System.currentTimeMillis();
            Element propertyElement = null;
            tagName = (String)i.next();
            // The password is read only when the login principal passes isAdmin(4). Without an
            // inner object there is no session to check, so the property is reported as 403 and
            // never fetched.
            if ( "password".equals( tagName ) ) {
                if ( dsobject == null ) {
                    if ( _dscLog.isDebugEnabled() ) {
                        _dscLog.debug(LOG_HEADER + "No DSObject found. Unable to test for admin." +
                            " Putting user password into the forbidden elements");
                    }
                    forbiddenPropertyElements.add(
                        domDoc.createElement( tagName ) );
                    continue;
                }
                else {
                    // Only administrator have read privilege
                    // for user password.
                    DSSession s = dsobject.getSession();
                    DSUser principal = (DSUser)s.makeEmptyObject(
                    s.getLoginPrincipalHandle() );
                    if ( ! principal.isAdmin( 4 ) ) {
                        if ( _dscLog.isDebugEnabled() ) {
                            _dscLog.debug(LOG_HEADER + "Not the Account Admin, " +
                                "putting user password into the forbidden elements");
                        }
                        forbiddenPropertyElements.add(
                            domDoc.createElement( tagName ) );
                        continue;
                    }
                }
            }
            try
            {
                long startGet = System.currentTimeMillis();
                propertyElement = target.get( tagName, domDoc );
                if ( _dscLog.isTraceEnabled() ) {
                    long elapsedTime = System.currentTimeMillis() - startGet;
                    if (elapsedTime > 0) {
                        _dscLog.trace(LOG_HEADER + "Total time to GET this property [" + tagName +
                             "] is " + elapsedTime);
                    }
                }

                if ( propertyElement == null )
                {
                    _dscLog.debug(LOG_HEADER + "Property not found " +
                                  "AFTER the database lookup!" );
                    notFoundPropertyElements.add(
                        domDoc.createElement( tagName ) );
                }
                else {
                    okPropertyElements.add( propertyElement );
                }
            }
            catch (DSAuthorizationException ex)
            {
                if(!"allprop".equals(type))
                    forbiddenPropertyElements.add(domDoc.createElement( tagName ));
                else if (_dscLog.isDebugEnabled() ){
                    _dscLog.debug(LOG_HEADER
                        + "DSAuthorizationException in allprop mode, skip property: "
                        + tagName);
                }
            }
            catch (DSException e)
            {
                int errorCode = e.getErrorCode();
                switch ( errorCode )
                {
                // records management role errors
                case 1139:
                case 1140:
                case 1141:
                case 3161:
                    if(!"allprop".equals(type)) {
                        if (_dscLog.isDebugEnabled() ) {
                            _dscLog.debug(LOG_HEADER
                                + "Need RM Role to access property: "
                                + tagName);
                        }
                        forbiddenPropertyElements.add(domDoc.createElement( tagName ));
                    }
                    else if (_dscLog.isDebugEnabled() ){
                        _dscLog.debug(LOG_HEADER
                            + "RM role violation in allprop mode, skip property: "
                            + tagName);
                    }
                    break;
                case 3141:
                    /* A property element doesn't have return property attributes.
                        Because this method get property value with full
                        DAV:prop, DSPropDesc will be set on the object even for
                        request other than "allprop". See also PropertyQualifier.*/
                case 3142:
                    if(!"allprop".equals(type)) {
                        throw e;
                    }
                    else if (_dscLog.isDebugEnabled() ){
                        //allprop means that the client doesn't have obligation
                        //of calculating property value by DSPropDesc.
                        _dscLog.debug(LOG_HEADER
                            + "Insufficient attributes or set only prop"
                            + " in allprop mode, skip property: "
                            + tagName);
                    }
                    break;
                default:
                    throw e;
                }
            }
            if ( _dscLog.isTraceEnabled() ) {
                long elapsedTime = System.currentTimeMillis() - propStartTime;
                if (elapsedTime > 0) {
                    _dscLog.trace(LOG_HEADER + "Total time to PROCESS this property [" + tagName +
                         "] is " + elapsedTime);
                }
            }
        }

        // isroot and isassociatedcollection are added as empty marker elements to the 200 group,
        // outside the requested list, for any type other than propname.
        if ( dsobject != null )
        {
            long isRootStart = System.currentTimeMillis();
            if ( dsobject.getIsRoot() )
            {
                okPropertyElements.add(
                domDoc.createElement( "isroot" ) );
            }
            if ( _dscLog.isTraceEnabled() ) {
                long elapsedTime = System.currentTimeMillis() - isRootStart;
                if (elapsedTime > 0) {
                    _dscLog.trace(LOG_HEADER + "Time (ms) to DETERMINE isRoot: " + elapsedTime);
                }
            }

            if ( dsobject.isTypeOf( "Collection" ) ) {
                long associatedCollectionStart = System.currentTimeMillis();
                int sourceCount =
                    dsobject.getSourceCount( "associatedCollection", false );
                if ( sourceCount > 0 )
                {
                    okPropertyElements.add(
                    domDoc.createElement( "isassociatedcollection" ) );
                }
                if ( _dscLog.isTraceEnabled() ) {
                    long elapsedTime = System.currentTimeMillis() - associatedCollectionStart;
                    if (elapsedTime > 0) {
                        _dscLog.trace(LOG_HEADER + "Time (ms) to DETERMINE associated collection: " + elapsedTime);
                    }
                }
            }
        }

        // appendPropstatElement skips an empty list, so only the non-empty 200, 404 and 403 groups
        // appear, in that order.
        appendPropstatElement( responseElement, okPropertyElements,
                               "HTTP/1.1 200 OK", null );
        appendPropstatElement( responseElement, notFoundPropertyElements,
                               "HTTP/1.1 404 Not Found", null );
        appendPropstatElement( responseElement, forbiddenPropertyElements,
                               "HTTP/1.1 403 Forbidden", null );
        return responseElement;
    }

    /**
     * Convert the wildcard pattern string to REGEX expression
     *
     * @param wildcard   Wildcard string.
     *
     * @return String
     *         The regular expression equivalent to the wildcard.
     */
    private String wildcardToRegex(String wildcard){
        // The result is anchored at both ends so the whole value has to match. For example,
        // "a*.txt" becomes ^a.*\.txt$. The characters + and * that are not wildcards are not
        // escaped, so a literal + still acts as a regex quantifier.
        StringBuffer s = new StringBuffer(wildcard.length());
        s.append('^');
        for (int i = 0, is = wildcard.length(); i < is; i++) {
            char c = wildcard.charAt(i);
            switch(c) {
                case '*':
                    s.append(".*");
                    break;
                case '?':
                    s.append(".");
                    break;
                // escape special regexp-characters
                case '(': case ')': case '[': case ']': case '$':
                case '^': case '.': case '{': case '}': case '|':
                case '\\':
                    s.append("\\");
                    s.append(c);
                    break;
                default:
                    s.append(c);
                    break;
            }
        }
        s.append('$');
        return(s.toString());
    }
    
    /**
     * Apply wildcard pattern to the given value string.  Return true if
     * it matches, false if not.
     *
     * @param pattern   Wildcard pattern.
     * @param value   Value to match against.
     *
     * @return boolean
     */
    private boolean wildcardMatch(String pattern, String value){
        boolean retVal = false;
        String LOG_HEADER = "PropfindMethod.wildcardMatch: ";
        pattern = wildcardToRegex(pattern);
        // Make everything case insensitive
        pattern = pattern.toLowerCase();
        value = value.toLowerCase();
        if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug(LOG_HEADER + "Pattern [" + pattern + "]");
            _dscLog.debug(LOG_HEADER + "Value   [" + value + "]");
        }
        if (value.matches(pattern))
        {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Execute a method associated with each request.
     *
     * @return result of execution of a method associated with each request.
     * @exception DSAuthorizationException
     * @exception DSWebdavException
     */
    @Override
    public Document execute() throws DSAuthorizationException,
                                     DSWebdavException, DSException {
        
        String LOG_HEADER = LOG_CLASS_NAME + "execute: ";
        if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug(LOG_HEADER + "Executing Propfind Method");
        }

        try {
            String pathInfo = WebdavUtils.getPathInfo( request );
            if ( _dscLog.isDebugEnabled() ) {
                _dscLog.debug(LOG_HEADER + "Resolving pathInfo: " + pathInfo);
            }
            
            // Every failure to resolve the path, of whatever exception type, is reported as 404
            // "Resource not found". The original cause goes only to the log.
            resource = resourceManager.getResource(session, pathInfo, resourceManager.getURL( request ));
            
            if ( _dscLog.isDebugEnabled() ) {
                _dscLog.debug(LOG_HEADER + "Got resource");
            }
        }
        catch ( DSException e ) {
            if (_dscLog.isEnabledFor( DSLevel.ERROR ) ) {
                _dscLog.error(LOG_HEADER
                      + "DSException while trying to get resource, Reason: "
                      + e.getMessage() );
            }
            throw new DSWebdavException( 404,
                                         "Resource not found" );
        }
        catch ( Exception e ) {
            if (_dscLog.isEnabledFor( DSLevel.ERROR ) ) {
                _dscLog.error(LOG_HEADER
                                + "General Exception while trying to get resource, Reason: "
                                + e.getMessage() );
            }
            
            throw new DSWebdavException( 404,
                                         "Resource not found" );
        }


        if ( resource == null ) {
            if (_dscLog.isEnabledFor( DSLevel.ERROR ) ) {
                _dscLog.error(LOG_HEADER + "Resource is null");
            }
            throw new DSWebdavException( 404,
                                         "Resource not found" );
        }

        if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug(LOG_HEADER + "Obtained resource, processing element");
        }

        Document domDoc = DOMUtil.newDocument();
        Element multistatus = domDoc.createElement( "multistatus" );
        // The DAV: namespace is declared as a plain attribute, and only when the resource manager
        // supports namespaces. The child elements are created without a namespace.
        if ( resourceManager.isSupportedNamespace() ) {
            multistatus.setAttribute( "xmlns", "DAV:" );
        }

        domDoc.appendChild( multistatus );

        String depth = request.getHeader( "depth" );
        if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug(LOG_HEADER + "Processed element, doing propfind");
        }
        // No class scope is passed, so requests through execute never page or filter children by
        // class.
        doPropfind( multistatus, depth, requestType, null );
        return domDoc;
    }

    /**
     * Parse a 'prop' child element of a 'propfind' element.
     *
     * <pre>
     * <!ELEMENT prop ANY >
     * ANY can be a sequence of appropriately namespace qualified
     * elements representing the requested properties without values;
     * By prepending an 'attributes' element and qualifying an
     * arbitrary array of 'attribute' elements with the namespace,
     * passing attribute values can be accomplished.
     * </pre>
     * @param propElement The 'prop' Element to parse.
     */
    protected void parseProp( Element propElement )
    {
        String LOG_HEADER = "PropfindMethod.parseProp: ";
        requestPropNames = new ArrayList();

        NodeList children = propElement.getChildNodes();
        int length = children.getLength();
        for ( int i = 0; i < length; i++ )
        {
            Node node = children.item( i );
            if ( node.getNodeType() == Node.ELEMENT_NODE )
            {

                Element element = (Element) node;

                String propertyName = XmlUtils.getElementName( element );
                //hack that converts "homepage" to "home_page"
                if ("homepage".equals(propertyName)) {
                    propertyName = "home_page";
                }
                //add the property name to list
                requestPropNames.add( propertyName );

                //hack for parsing corresponding attributes.
                Element attributesElement =
                    XmlUtils.getElement( element, "attributes" );
                if (attributesElement != null)
                {
                    NodeList attributes = attributesElement.getChildNodes();
                    int nodeCount = attributes.getLength();
                    if ( _dscLog.isDebugEnabled() ) {
                        _dscLog.debug(LOG_HEADER+
                            "Attibutes element has " + nodeCount + " nodes.");
                    }
                    Map attrMap = null;
                    for ( int j = 0; j < nodeCount; j++ )
                    {
                        Node attrNode = attributes.item( j );
                        if ( attrNode.getNodeType() == Node.ELEMENT_NODE )
                        {
                            Element attrElement = (Element) attrNode;
                            String attrName =
                                XmlUtils.getElementName( attrElement );
                            String[] attrValues = null;
                            if ( attrName != null &&  attrName.length() > 0 )
                            {
                                //Handle element value.
                                if ( attrElement.hasChildNodes() )
                                {
                                    //ListType
                                    boolean hasList =  false;
                                    NodeList attrList = attrElement.getChildNodes();
                                    for(int k=0;k<attrList.getLength();k++)
                                    {
                                        if (attrList.item(k).getNodeType()== Node.ELEMENT_NODE)
                                        {
                                              hasList = true;
                                        }
                                    }
                                    if (hasList)
                                    {
                                        //it is a list
                                        ArrayList temp = new ArrayList();
                                        for(int k=0;k<attrList.getLength();k++)
                                        {
                                            Node attrItem = attrList.item(k);
                                            if (attrItem.getNodeType() == Node.ELEMENT_NODE)
                                            {
                                                Element e = (Element) attrItem;
                                                temp.add(XmlUtils.getElementValue(e).getData());
                                            }
                                            else {

                                                _dscLog.warn(LOG_HEADER+
                                                   "Attribute element list contains a non-Element element!");
                                            }
                                        }
                                        attrValues = new String[temp.size()];
                                        for(int k=0;k<attrValues.length;k++)
                                        {
                                            attrValues[k] = (String)temp.get(k);
                                        }
                                    }
                                    else {
                                        //String/Dateetc
                                        attrValues = new String[]{XmlUtils.getElementValue(attrElement).getData()};
                                    }
                                    //end isList
                                }
                                else {
                                    //if isBoolean
                                    attrValues = new String[]{"true"};
                                }

                                if (attrMap == null)
                                {
                                    attrMap = new HashMap();
                                }

                                if ( _dscLog.isDebugEnabled() ) {
                                    _dscLog.debug(LOG_HEADER + "Property: "
                                            + propertyName + "; Attribute Name: " + attrName + "; " );
                                    for(int k=0;k<attrValues.length;k++)
                                    {
                                        _dscLog.debug(LOG_HEADER + "Value: "
                                            +  attrValues[k]);
                                    }
                                }

                                // When an attribute name repeats inside one property, the last
                                // occurrence wins.
                                attrMap.put( attrName, attrValues );
                            }
                        }
                        else {
                            if ( _dscLog.isDebugEnabled() ) {
                                if ( attrNode.getNodeType() == Node.TEXT_NODE ) {
                                    _dscLog.debug(LOG_HEADER+
                                        "Attributes element has Text node. Value: "
                                         + ((Text)attrNode).getData() + " ...skipping" );
                                }
                                else{
                                    _dscLog.debug(LOG_HEADER+
                                        "Attributes element has a non-Element node: "
                                         + attrNode.getNodeType() + "...skipping" );
                                }
                            }
                        }
                    }

                    if (attrMap != null && attrMap.size()>0)
                    {
                        if ( _dscLog.isDebugEnabled() ) {
                            _dscLog.debug(LOG_HEADER+
                                "Attributes added to global request props attribute map" );
                        }
                        if ( requestPropAttributes == null ) {
                            requestPropAttributes = new HashMap();
                        }
                        // Attributes are stored by property name, so a property requested twice
                        // keeps only its last attributes block.
                        requestPropAttributes.put( propertyName, attrMap );
                    }
                }
            }
        }
    }

    /**
     * Parse directly a 'propfind' child element of a 'propfind' element.
     * The element can either be the 'allprop' or 'prop' element, as defined
     * by the DTD:
     *
     * <pre>
     * <!ELEMENT propfind (allprop | propname | prop) >
     * <!ELEMENT allprop EMPTY >
     * <!ELEMENT propname EMPTY >
     * <!ELEMENT prop ANY >
     * </pre>
     * @param propfindElement The 'propfind' Element to parse.
     */
    protected void parsePropfindElement( Element propfindElement )
    {
        NodeList children = propfindElement.getChildNodes();
        int length = children.getLength();
        for ( int i = 0; i < length; i++ )
        {
            Node node = children.item( i );
            if ( node.getNodeType() == Node.ELEMENT_NODE )
            {
                Element element = (Element) node;
                // Only the first child element decides the type (allprop, propname, prop). Any
                // later siblings are ignored, and an unknown name is kept as given.
                requestType = XmlUtils.getElementName( element );
                if ( requestType.equals( "prop" ) )
                {
                    parseProp( element );
                }
                break;
            }
        }
    }

    /**
     * Parse the request.
     *
     * @exception DSWebdavException
     */
    @Override
    protected void parseRequest() throws DSWebdavException
    {
        String LOG_HEADER = "PropfindMethod.parseRequest: ";
        String contentType = request.getContentType();
        // getContentLength returns -1 when the length is unknown, which counts as having a body.
        // Only an explicit length of 0, or a missing content type, leads to allprop.
        String contentLength = String.valueOf(request.getContentLength());
        // A request without a body is handled as allprop, as the WebDAV rules for PROPFIND
        // require.
        if ( contentType != null && contentLength != null && ! contentLength.equals("0") ) {
            if ( contentType.indexOf( "text/xml" ) < 0 &&
                 contentType.indexOf( "application/xml" ) < 0 )
            {
                if (_dscLog.isDebugEnabled() ) {
            _dscLog.debug(LOG_HEADER + "ContentType(" + contentType
                + ") is not text/xml nor application/xml." );
                }
                throw new DSWebdavException(
                    400,
                    "ContentType(" + contentType +
                    ") is not text/xml nor application/xml.");
            }

            Document doc = null;
            try {
                InputStream in = createInputStream();
                doc = DOMUtil.domParse( createInputSource( in ) );
            }
            catch ( IOException e ) {
                throw new DSWebdavException(
                    500,
                    "IO failure: Failed to parse PROPFIND request", e );
            }
            catch ( SAXException e ) {
                throw new DSWebdavException(
                    400,
                    "SAX Parser failure: Failed to parse PROPFIND request", e );
            }

            Element rootElement = doc.getDocumentElement();
            if ( XmlUtils.getElementName( rootElement ).equals( "propfind" ) )
            {
                parsePropfindElement( rootElement );
            }
            else
            {
                throw new DSWebdavException(
                400,
                "Root element must be propfind for a PROPFIND request");
            }
        }
        else {
            if ( _dscLog.isDebugEnabled() ) {
                _dscLog.debug(LOG_HEADER + "No ContentType, request type is allprop" );
            }
            //request without body. Treat request as allprop.
            requestType = "allprop";
        }

    }

    /**
     * Create a PropertyQualifier for the given objects, or refresh an
     * existing one with the handles of the children.
     *
     * @param propQualifier Existing PropertyQualifier to reuse, or null.
     * @param children      Child resources to qualify, or null.
     * @param dummyObject   Object used to look up property names, or null.
     *
     * @return the PropertyQualifier.
     */
    protected PropertyQualifier getPropertyQualifier(PropertyQualifier propQualifier,
                                                ObjectResourceIterator children,
                                                DSObject dummyObject)
                                                    throws DSException
    {
        String LOG_HEADER = "PropfindMethod.getPropertyQualifier: ";
        if(dummyObject == null){
            if ( _dscLog.isDebugEnabled() ) {
                _dscLog.debug(LOG_HEADER + "No dummy object provided. Attempting to get one from base resource.");
            }
            dummyObject = resource.getInnerObject();
        }
        if(dummyObject == null && children == null){
            _dscLog.warn(LOG_HEADER + "Base resource: " + resource.getBaseClassname() +
                " has no dsobject and no children. Unable to return qualifier.");
            return propQualifier;
        }
        if(dummyObject == null){
            if ( _dscLog.isDebugEnabled() ) {
                _dscLog.debug(LOG_HEADER + "Base resource: " + resource.getBaseClassname() +
                    " has no dsobject.  Attempting to get dummy object from child objects.");
            }
            // When the base resource has no inner object, property names are looked up by class
            // through a dummy object taken from the children.
            dummyObject = children.getDummyObject();
        }
        if(dummyObject != null){
            DSHandle [] handles = null;
            // With no children, only the dummy object's own handle is qualified. Otherwise the
            // handles of all the children are used.
            if(children == null){
                handles = new DSHandle[1];
                handles[0] = (DSHandle)dummyObject.getHandle();
            }
            else{
                handles = (DSHandle[])children.getHandles();
            }
    
            if( propQualifier == null ){
                if (_dscLog.isDebugEnabled() ) {
                    _dscLog.debug(LOG_HEADER+ "Creating new Property Qualifier.");
                }
                Map propnames = resourceManager.getPropnamesByClass(dummyObject, resource.getUrl() );
                // The Server base resource adds its own property names under the key "Server",
                // because it has no class entry of its own.
                if(resource.getBaseClassname().equals("Server")){
                    propnames.put("Server", resource.getPropNames(true));
                }
                propQualifier = new PropertyQualifier(requestPropNames, handles, propnames);
            }
            else{
                if (_dscLog.isDebugEnabled() ) {
                    _dscLog.debug(LOG_HEADER+ "Reusing existing Property Qualifier.");
                }
                // Reuse keeps the earlier qualifier's settings and only swaps in the new set of
                // handles.
                propQualifier = new PropertyQualifier(propQualifier, handles);
            }
        
            if ( _dscLog.isDebugEnabled() ) {
                if (requestPropNames != null){
                    if (handles != null && handles.length > 0){
                        _dscLog.debug(LOG_HEADER+ "Instantiated PropertyQualifier with "
                                + requestPropNames.size() + " properties and for " + handles.length + " objects");
                    }
                    else{
                        _dscLog.debug(LOG_HEADER+ "Instantiated PropertyQualifier with "
                                + requestPropNames.size() + " properties and for no objects");
                    }
                }
                else{
                    _dscLog.debug(LOG_HEADER+ "null exception - requestPropNames");
                }
            }
        }
        else {
            _dscLog.error(LOG_HEADER+ "No dummy object available to qualify properties. Not qualifying properties.");
        }
        return propQualifier;
    }
    
    
    }
