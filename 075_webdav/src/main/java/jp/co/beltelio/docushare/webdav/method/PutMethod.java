package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.util.DOMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * PUT handler. The request body is spooled into a temp file, which then either creates a document
 * in the parent folder or adds a version to the existing one. The temp file is removed after
 * execute in every case.
 */
public class PutMethod extends AbstractWebdavMethod {

    //member variables
    protected FileContentElement fileContentElement;
    protected String[] args;
    protected String _sPathInfo;
    protected String fileName;
    protected String fileType;
    protected File tempFile;    //the temp file
    protected DSObject resultObject; //the "result object" - the new version of the doc.
    
    //Logging
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "PutMethod.";
   
    //Miscellaneous Constant Values 
    private static final String WEBDAV_LOCKTOKEN_UUID = "webdav_locktoken_uuid";   
   
    //Constructor
    public PutMethod(WebdavMethodManager methodManager) {
        super(methodManager);
    }
    
    /**
     * Any failure while spooling the body or parsing the path is reported as 500. fileName, the
     * last element of args, becomes the title of a new document and the name of the content
     * element.
     */
    protected void parseRequest() throws DSWebdavException {
        String LOG_HEADER = LOG_CLASS_NAME + "parseRequest: ";
        
        try {
            _sPathInfo = WebdavUtils.getPathInfo(request);
            tempFile = createTempFile(request);
            args = WebdavUtils.parsePathInfo(_sPathInfo);
            fileName = args[args.length - 1];
           
            fileContentElement = new FileContentElement(tempFile.getPath(), fileName, false);                
            if (fileContentElement == null) {
                _dscLog.debug(
                    LOG_HEADER + "ERROR: failed to create new file content element");
            }
        } catch (Exception ex) {
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }   
 
    
    public Document execute() throws DSAuthorizationException, DSWebdavException, DSException
    {
        try {
            // cleanUp in finally runs on success, early returns and exceptions alike.
            return executeImpl();
        } finally {
            cleanUp();
            
        }
    }
    
    public Document executeImpl() throws DSAuthorizationException, DSWebdavException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "executeImpl: ";
        
        /** Based on the request, get the inner object of the resource in the URL (ignoring parameters).*/
        WebdavResource target = null;
        // A lookup that throws DSWebdavException is treated the same as no resource, so the
        // request creates a new document.
        try {
            target = resourceManager.getResource(
                session, WebdavUtils.getPathInfo(request),
                resourceManager.getURL(request));
        } catch(DSWebdavException ex) {
        }
           
        /** If no target, then there is no resource in the URL, so create the document.*/
        if(target == null){
                return createDocument();
        }
        
        /** Otherwise, the resource exists, so ensure it is a Document and a create a new version of it. */
        else
        {
            /** Get the inner object as a DSDocument. */
            DSDocument dsdoc = (DSDocument)target.getInnerObject();
            // The owner is fetched before isLocked is checked and is only compared when the
            // document is locked.
            DSObject lockOwner = dsdoc.getLockedBy( DSSelectSet.NO_PROPERTIES );
            
           /*  Before creating a version, we check if the document is locked.  If so, and the locker is 
            * NOT the current user, we respond with the 423 locked status. */
            if ( dsdoc.isLocked() && !lockOwner.getHandle().equals(session.getLoginPrincipalHandle()) ) {
                // The lock holder may write; anyone else gets 423 with a lock discovery body and
                // no version is added.
                return responseForLocked(target);
            }
                
            /** Check If header */
            if(!checkIfHeaders( dsdoc, request)) {
                 // checkIfHeaders has already set 412.
                 return null;
            }
                
            return createVersion();
        }
    }

   /** A method to get the If header and determine if the pre-condition is satisfied.
     * @method checkIfHeaders
     * @param DSDocument document
     * @param HttpServletRequest request
     * @return boolean Whether the precondition is satisfied
     **/
    protected boolean checkIfHeaders(DSDocument doc, HttpServletRequest request) throws DSException {
        // Parenthesized lists in the header are ORed: one satisfied list is enough. A header with
        // no parenthesized list fails with 412, while a missing header always passes.
        String headerValue = request.getHeader("If");
		if (headerValue == null) {
		    return true;
		}
		
        //---Use this to keep track if at least one pre-condition is satisfied -- the matches
		boolean preConditionsPass = false;
		
		//---Use regular expressions to process production if (1*no-tag-list 1*resource-tagged-list)
		Pattern pattern = Pattern.compile("\\([^)]*\\)");
		Matcher matcher = pattern.matcher(headerValue);
		while (matcher.find()) {
			//---The If header contains IF semantics.  However, WebDAV additionally
			// provides information regarding the state of lock tokens...
			//
			// For preconditions with state-tokens, they will be in group 0
			// when the pattern matches.  For example ...
			//
			// preconditions: (<a>) <b> or ([y]) <c> or ([z] [x])
			// match 1: "(<a>)" by group 0
			// match 2: "([y])" by group 0
			// match 3: "([z] [x])" by group 0
			//
			// If an expression "matches," then it means that the precondition is satisfied
			if (isPreConditionSatisfied(doc, matcher.group(0))) {
				preConditionsPass = true;
				break;
			}
		}
		if (!preConditionsPass) {
            setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
			return false;
		}
		
        return true;
	}
    
    /** Create new version for updating content in existing document*/
    protected Document createVersion() throws DSAuthorizationException, DSWebdavException, DSException {
        
        String LOG_HEADER = LOG_CLASS_NAME + "createVersion: ";
        
        // The resource is resolved again here rather than reusing the target found in executeImpl.
        WebdavResource resource = resourceManager.getResource(
            session, WebdavUtils.getPathInfo(request),
            resourceManager.getURL(request));

        DSObject obj = resource.getInnerObject();
 
        //--If this resource target is not a DocuShare document,
        //--then a 409 Error is sent to the WebDAV client.
        if(!obj.isTypeOf("Document"))
            throw new DSWebdavException(HttpServletResponse.SC_CONFLICT);
        
        //--If not permission to write the target,
        //--an authorization exception is raised.
        if(!obj.canWriteLinked())
            throw new DSAuthorizationException("");
            
        //--Add a new version to this document using the content
        //--provided in the WebDAV PUT request.
        DSDocument dsdoc = (DSDocument)obj;
        DSClass verclass = session.getDSClass("Version");
        DSClass renclass = session.getDSClass("Rendition");
        DSProperties verprops = verclass.createPrototype();
        //Set the version's title to the document's title.
        verprops.setPropValue("title", dsdoc.getTitle());
        DSProperties renprops = renclass.createPrototype();
        //Set the rendition's title to the document's title.
        renprops.setPropValue("title", dsdoc.getTitle());
        // The whole request body becomes the single content element of the new version.
        DSContentElement[] contents = {fileContentElement};
        
       /** If draft, then we add a draft version, otherwise we add a regular version. */
        try {
            if(dsdoc.isDraft()){
                if(_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER +"Add draft version to document");
                
                dsdoc.addDraftVersion(verprops,renprops,contents,null);
                
            } else {
                if (_dscLog.isDebugEnabled())          
                    _dscLog.debug(LOG_HEADER + "Add version to document");
                
                dsdoc.addVersion(verprops, renprops, contents);
            } 
        } catch (DSException e) {
            // Error code 1157 is reported as status 430 with the quota message; every other
            // DSException propagates unchanged.
            if (e.errorCode == 1157) {
                throw new DSWebdavException(430,
                    "Usage quota exceeded." +
                    " You cannot add any more content because you have exceeded your usage quota.");
            }
            throw e;
        }
        
        // resultObject is only set once the version was added.
        resultObject = obj;
        //204 - no content
        setStatus(HttpServletResponse.SC_NO_CONTENT);
        return null;
    }
    
    
    
    protected Document createDocument() throws DSAuthorizationException, DSWebdavException, DSException {
        String LOG_HEADER = LOG_CLASS_NAME + "createDocument: ";
        
        File tempFile = null;

        try {
                
        //Select the parent object for the document, which is just the name removed from the pathInfo.
        String[] location = new String[args.length-1];
            // The parent path is every element but the last; args {"a","b","x.txt"} gives location
            // {"a","b"}.
            System.arraycopy(args, 0, location, 0, args.length-1);
        DSObject parent = methodManager.getResolver().resolve(session, location);

        
        //--If no permission to write the DocuShare folder,
        //--then an authorization exception is raised.
        if(!parent.canWriteLinked())
            throw new DSAuthorizationException("");
        
        // Get the DS classes required for generating the new document.
        DSClass ds_doc_class = session.getDSClass("Document");
        DSClass ds_ver_class = session.getDSClass("Version");
        DSClass ds_ren_class = session.getDSClass("Rendition");

        //Create standard prototypes
        DSProperties doc_props = ds_doc_class.createPrototype();
        DSProperties ver_props = ds_ver_class.createPrototype();
        DSProperties ren_props = ds_ren_class.createPrototype();

        //Set the title within the prototype. Other prototype values will be set during creation.
        doc_props.setPropValue("title", fileName);
        ver_props.setPropValue("title", fileName);
        ren_props.setPropValue("title", fileName);

        //Content from the request body
            DSContentElement[] contents = {fileContentElement};

        String linkType = WebdavUtils.getLinkType(parent, ds_doc_class, null);
        
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Document prototype content type [" +((String)doc_props.getPropValue("content_type")) + "]");
            _dscLog.debug(LOG_HEADER + "Rendition prototype rendition type [" + ((String)ren_props.getPropValue("rendition_type")) + "]");
            _dscLog.debug(LOG_HEADER + "Number of content elements [" + contents.length + "]");
            _dscLog.debug(LOG_HEADER + "LinkType [" + linkType + "]");
        }

        /**Here.. we generate the document. */
            DSHandle handle = null;
        
        //Quick check that the local content file is accessible
        String localFileName = contents[0].getLocalFileName();
        if(localFileName != null) {
            File f = new File(localFileName);
            System.out.println("It's me, PutMethod.createDocument, and the file, whose name is " + localFileName + " with a length of " + f.length());
        } else {
            System.out.println("It's me, PutMethod.createDocument, and my localFileName is null");
        }
            
        try {
            // The new document, version and rendition all carry fileName as title and share the
            // request content.
            handle = session.createDocument(
                    doc_props,
                    ver_props,
                    ren_props,
                    contents,
                    null,
                    linkType,
                    parent,
                    null,null);
        } catch (DSException e) {
            // Same quota mapping as in createVersion.
            if (e.errorCode == 1157) {
                throw new DSWebdavException(430,
                    "Usage quota exceeded." +
                    " You cannot add any more content because you have exceeded your usage quota.");
            }

            throw e;            
        }

            // If we need to put this in the response or check if it is succesfully created, we can get it
            // from the session and get it's properties.
            DSDocument doc = (DSDocument)session.getObject(handle, new DSSelectSet());

            //201 - successfully created
            setStatus(HttpServletResponse.SC_CREATED); //201
            
        } finally {
            //Delete the temp file
            if (tempFile != null) {
                tempFile.delete();
            }
        }

        
        return null;
    }
    
    
    
    protected File createTempFile(HttpServletRequest req) throws DSException {
        String LOG_HEADER = LOG_CLASS_NAME + "createTempFile: ";

        InputStream istream = null;
        FileOutputStream fstream = null;
        File tempFile = null;
        
        try {
            String tempDirectory = methodManager.config.getTempDir();
            // The file lands in the configured temp directory with prefix WebDAV and, since the
            // suffix is null, the default .tmp suffix.
            tempFile = File.createTempFile( "WebDAV", null, new File(tempDirectory) );
            fstream = new FileOutputStream(tempFile);

            // getContentLength returns -1 when the length is unknown; then any amount read is
            // accepted.
            int contentLength = req.getContentLength();

            istream = req.getInputStream();
            byte[] buffer = new byte[2048];
            int len = buffer.length;
            long total = 0;
            //A read failure ends the upload with an error
            while( (len = istream.read(buffer)) != -1 ) {
                fstream.write(buffer, 0, len);
                total += len;
            }
            // A short body fails: Content-Length 5000 with 3000 bytes read raises IOException and
            // the partial file is deleted. A body longer than the header is kept in full.
            if (contentLength >= 0 && total < contentLength) {
                throw new IOException("Request body is incomplete");
            }
        } catch (IOException ex) {
            // the partial upload is not kept
            try {
                // The stream is closed before delete because an open file may not be deletable on
                // some platforms; closing it again in finally has no effect.
                if (fstream != null)  fstream.close();
            } catch (IOException e) {}
            if (tempFile != null)  tempFile.delete();
            throw new DSException( ex );
        } catch (Exception ex) {
            throw new DSException( ex );
        } finally {
            try {
                if (istream != null)  istream.close();
                if (fstream != null)  fstream.close();
            } catch (IOException ex) {}        
        }
        return tempFile;
    }

    
    /**
     * Runs after every execute; the result of delete is not checked.
     */
    protected void cleanUp() {
        if(tempFile != null)
            tempFile.delete();       
    }
    

   /** Populate the response with a property for response where the target is locked.
    * @method responseForLocked
    * @param WedavResource resource
    * @return Document Whose root element is a multi-status element with with a lock discovery element. 
    * A DSWebdavException (500) is thrown if the lock discovery element could not be generated. **/
    protected org.w3c.dom.Document responseForLocked(WebdavResource lockedResource) throws DSException, DSWebdavException {
        
    	/** Set the status to 423 - locked. */
        setStatus(423); 
    
        Document doc = DOMUtil.newDocument();
        Element multistatus = doc.createElement("multistatus");
        // The DAV: namespace is declared only when the resource manager supports namespaces.
        if (resourceManager.isSupportedNamespace()) {
            multistatus.setAttribute("xmlns", "DAV:");
        }
        doc.appendChild(multistatus);   
        
        /** We need to get the lock information for the locked resource. */
        Element lockDiscovery = lockedResource.get( "lockdiscovery", doc );
        
        //---If no output, fail with 500
        if (lockDiscovery == null) {
             // Without lock discovery data there is no body to return, so the request fails with
             // 500 instead of 423.
             throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        //---Append the lock discovery node to the document
        multistatus.appendChild(lockDiscovery); 
        return doc;
    }

     /** For now we only explicitly verify e-tags (entity tags). */
    private boolean isPreConditionSatisfied(DSDocument dsdoc, String preCondition) {
      	final String LOG_HEADER = LOG_CLASS_NAME + "isPreConditionSatisfied: ";
        //---Get the indexes of the sections of the pre-condition
    	// Format: "(<opaquetag:uuid>) [etag]"
		if (_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "preCondition = " + preCondition);
		// For "(<x> [e1])" there is no ':', so uuidStartIndex is 0 and uuid stays null. The
		// delimiter is at 4, so the etag spans 6 to 8 and is "e1".
		int uuidStartIndex = preCondition.indexOf(":") + 1;
		int uuidEndIndex = preCondition.length() - 1; // excludes the last char
		int eTagStartIndex = -1;
		int eTagEndIndex = -1;
		
		int delimiter = preCondition.indexOf(" [");
		if (delimiter != -1) {
			uuidEndIndex = delimiter;				// uuid is terminated with the delimiter
			eTagStartIndex = delimiter + 2;		// etag starts where the delimiter ends
			// The search starts after the delimiter; with no closing bracket the etag check is
			// skipped.
			eTagEndIndex = preCondition.indexOf("]", eTagStartIndex);		// and ends at the closing "]" character
			if (eTagEndIndex == -1) {
				eTagStartIndex = -1;				// no match means disable this etag
			}
		}

		//---If there is a ':' then there is an opaque lock token uuid
		// Note: the uuid is parsed but not verified
		String uuid = (uuidStartIndex == 0)
							? null
							: preCondition.substring(uuidStartIndex, uuidEndIndex);
		if (_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "uuid = " + (uuid == null ? "[null]" : uuid));
							
		//---If there is a bracketed section, then there is an etag
		// Note: only equal etags are supported
		String eTag = (eTagStartIndex == -1)
							? null
							: preCondition.substring(eTagStartIndex, eTagEndIndex);
		if (_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "eTag = " + (eTag == null ? "[null]" : eTag));
							
		// A list without a bracketed etag passes; only the etag is compared, never the uuid.
		if (eTag != null && !verifyETag(dsdoc, eTag)) {
			if (_dscLog.isDebugEnabled())
				_dscLog.debug(LOG_HEADER + "eTag pre-condition failed");
			return false;
		}
			
		if (_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "preCondition satisfied");			
		return true;
	}
 
    /** Returns whether the document's content e-tag is equal to the e-value parameter
     * @method verifyETag 
      * @param DSDocument doc
     * @param String which is the entity tag to test for equality
     * @return true if the documents entity tag is equivalent to the entity tag parameter **/
    private boolean verifyETag(DSDocument dsdoc, String eTag) {
		final String LOG_HEADER = LOG_CLASS_NAME + "verifyETag: ";
			
		String currentETag = null;              
         try {
            currentETag = WebdavUtils.getContentETag(dsdoc);               
         } catch(DSException ex) {
         }
  
		if (_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "comparing " + eTag + " to current " + (currentETag == null ? "[null]" : currentETag));
			
		// If the current etag could not be read it is null, and any supplied etag then fails.
		return eTag.equals(currentETag);
	}
    
    /** Returns whether the document's webdav_locktoken_uuid matches the uuid provided.*/
    private boolean verifyLockTokenUUID(DSDocument dsdoc , String eTag)
    {
        String currentUUID = null;
        try {
            currentUUID = (String) dsdoc.get(WEBDAV_LOCKTOKEN_UUID);
         } catch(DSException ex) {
         }
        return eTag.equals(currentUUID);
    }
}
