/*
 * Handles a bulk upload whose multipart/mixed body holds one nested form per object, creating
 * either one mail message with its native message and attachments, or several documents, in the
 * collection named by the request path. parseRequest checks the path and content type, resolves
 * the target collection, sets mode from the last path segment and turns each top-level form entry
 * into an ObjectData appended to _objects. executeImpl depends on the mode, _sPathInfo and
 * _objects that parseRequest leaves behind: it creates the objects and builds the DOM reply. In
 * mail mode, each classification preset of the parent collection is then saved onto the new
 * message, its native message and its attachments.
 */
package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.util.DOMUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.HttpXmlUtil;
import jp.co.beltelio.docushare.webdav.amber.TempFileFactory;
import jp.co.beltelio.docushare.webdav.amber.formdata.FileFactory;
import jp.co.beltelio.docushare.webdav.amber.formdata.Form;
import jp.co.beltelio.docushare.webdav.amber.formdata.FormEntry;
import jp.co.beltelio.docushare.webdav.amber.resource.HttpXmlObjectResource;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.mime.MalformedMediaTypeException;
import jp.co.beltelio.mime.MediaType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles bulk uploads of a mail message (with native message and
 * attachments) or of multiple documents into a collection.
 */
public class ApplyUploadBulkMethod extends ApplyUploadMethod
{

    public ApplyUploadBulkMethod(WebdavMethodManager manager)
    {
        super(manager);
    }

    /**
     * Creates the objects for the requested bulk upload type.
     * @return the DOM describing the created objects, or null on failure.
     */
    public Document executeImpl() throws DSException, DSWebdavException
    {
        String LOG_HEADER = "executeImpl: ";
        Document domDoc = null;
        // Mode 2 comes from a "mailmessage" path segment and mode 5 from "multidocument", both set
        // in parseRequest.
        if (mode == 2)
        {
            DSMailMessage mailMessage =  createDSMailMessage(_objects);
            // The 201 status is set before the null check and is replaced by 420 when no message
            // comes back.
            setStatus(HttpServletResponse.SC_CREATED);
            if (mailMessage != null)
            {
                domDoc = createDomDSMailMessage(mailMessage);
            }
            else
            {
                // Mail message creation failed
                _dscLog.error(LOG_HEADER + "Failed to create mail message");
                // 420 is the status this class uses for a failed creation; domDoc stays null, so
                // the caller gets no DOM.
                setStatus(420);
            }
        }
        else if (mode == 5)
        {
            // Create the multi documents
            DSDocument documents[] = createMultiDocuments(_objects);
            // createMultiDocuments drops documents whose creation throws DSException, so an empty
            // array means not one document was created.
            if ((documents == null) || (documents.length <= 0)) {
                _dscLog.error(LOG_HEADER+ "Failed to create multi-documents");
                setStatus(420);
            }
            else
            {
                domDoc = createDomMultiDocuments(documents);
            }
        }
        else
        {
            // This shouldn't happen!
            _dscLog.error(LOG_HEADER + "Invalid bulk mode: " + mode);
            // An upload type other than the two known ones leaves mode at -1 in parseRequest, so
            // the request is only rejected here, after the whole form has been read.
            throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                                        "Invalid Bulk Upload Request");
        }
        return domDoc;
    }

    protected void parseRequest() throws DSWebdavException
    {
        String LOG_HEADER = "parseRequest: ";
        _sPathInfo = WebdavUtils.getPathInfo(request);
        // Exactly three segments are required, as in
        // ApplyUploadBulk/<collection-handle>/multidocument; index 1 is the collection handle and
        // index 2 the upload type.
        _saPathInfo = WebdavUtils.parsePathInfo(_sPathInfo);
        // Resetting to -1 first keeps an unrecognised upload type distinguishable from the two
        // valid modes.
        mode = -1;
        if ((_saPathInfo == null) || (_saPathInfo.length != 3))
        {
            _dscLog.error(LOG_HEADER+"Usage: ApplyUploadBulk/collection-handle/upload-type. URL: "
                         + _sPathInfo);
            throw new DSWebdavException(8, "Invalid URL: " + _sPathInfo);
        }
        String contentType = request.getContentType();
        // A prefix test is used so that parameters such as the boundary may follow the media type.
        if (contentType == null || !contentType.startsWith("multipart/mixed"))
        {
            _dscLog.error(LOG_HEADER+"Content Type must be multipart/mixed for ApplyUploadBulk");
            throw new DSWebdavException(7,
                                        "Content-Type must be multipart/mixed");
        }
        WebdavResource target = null;
        try
        {
            // The resource is looked up from the full path; an authorization failure becomes 403
            // and any other exception becomes 404.
            target = resourceManager.getResource(session,
                                                 _sPathInfo,
                                                 resourceManager.getURL(request));
        }
        catch (DSAuthorizationException ex)
        {
            _dscLog.error(LOG_HEADER+"No authorized to access collection: " + _saPathInfo[1]);
            throw new DSWebdavException(403, "Not authorized");
        }
        catch (Exception e)
        {
            _dscLog.error(LOG_HEADER+ "Unable to obtain collection resource. Reason: "
                         + e.getMessage());
            throw new DSWebdavException(404,
                                        "collection resource not found");
        }
        // Only an existing collection may receive bulk uploads; anything else is a 400.
        if ((target == null) || (!target.isCollection()))
        {
            _dscLog.error(LOG_HEADER+"Target does not exist or is not a collection");
            throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                                        "Target must be an existing collection");
        }
        String uploadType = _saPathInfo[2];
        if ("mailmessage".equalsIgnoreCase(uploadType))
        {
            mode = 2;
        }
        else if ("multidocument".equalsIgnoreCase(uploadType))
        {
            mode = 5;
        }
        MediaType mediaType = null;
        try
        {
            // The content type is parsed again as a MediaType so that its boundary parameter can
            // be read for splitting the body.
            mediaType = new MediaType(contentType);
        }
        catch (MalformedMediaTypeException e)
        {
            _dscLog.error(LOG_HEADER+"Unable to instantiate MediaType from " + contentType);
            throw new DSWebdavException(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE,
                                        "No media type for " + contentType);
        }
        String tempDirectory = methodManager.config.getTempDir();
        // File parts of the form are written through this factory into the configured temporary
        // directory.
        FileFactory factory = new TempFileFactory(new File(tempDirectory));
        Form form = null;
        try
        {
            // The boundary is taken from the media type parameters.
            form = new Form(request.getInputStream(),
                            (String) mediaType.getParameters().get("boundary"),
                            _clientEncoding,
                            factory);
        }
        catch (IOException e)
        {
            _dscLog.error(LOG_HEADER+"IO Exception while processing form");
            throw new DSWebdavException(
                    500,
                    "IO Exception while processing form", e);
        }
        // The entries of the parsed form are walked one by one; each must describe a single object
        // to create.
        Map formEntries = form.getFormEntries();
        // Each top level form entry must be an embedded form describing one object.
        Set ents = formEntries.entrySet();
        Iterator it = ents.iterator();
        while (it.hasNext())
        {
            Map.Entry ent = (Map.Entry) it.next();
            Object value = ent.getValue();
            // Plain parameters, which do not arrive as FormEntry values, are not accepted at the
            // top level and fail the request with 400.
            if (!(value instanceof FormEntry))
            {
                // This is an error scenario, the top level should only contain embedded forms
                _dscLog.error(LOG_HEADER+"Top level form entries must be instances of FormEntry");
                throw new
                    DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                                      "Multipart form must have form entries at the top level");
            }
            FormEntry formEntry = (FormEntry) value;
            String objectDescription = formEntry.getDescription();
            // The description is required because it carries the object type and class name that
            // getDescriptors extracts.
            if ((objectDescription == null) || (objectDescription.length() == 0))
            {
                _dscLog.error(LOG_HEADER+"Top level form entries must have a description");
                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                                            "Top level form entries " +
                                            "must have a description");
            }
            Map descriptors = getDescriptors(objectDescription);
            String objectType = (String)descriptors.get("object-type");
            String classname = (String)descriptors.get("classname");

            // Default class names: in mode 2 an object-type of "mailmessage" gives MailMessage and
            // any other type, e.g. "attachment-document", gives Document; in every other mode the
            // default is Document.
            if (classname == null)
            {
                // default to Document/MailMessage when no class name is given
                if (mode == 2)
                {
                    if ("mailmessage".equalsIgnoreCase(objectType))
                    {
                            classname = "MailMessage" ;
                    }
                    else // assume an attached document
                    {
                        classname = "Document" ;
                    }
                }
                else
                {
                    classname = "Document" ;
                }
            }
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER+"Processing Form, type: " + objectType + ", class: " + classname);
            }
            // Now the form entry should be a Form
            int type = formEntry.getType();
            Form objectForm = null;
            boolean gotForm = false;
            // Form entry type TYPE_FORM is the only one accepted here, and it must also carry a nested
            // form.
            if (type == FormEntry.TYPE_FORM)
            {
                objectForm = formEntry.getForm();
                if (objectForm != null)
                {
                    gotForm = true;
                }
            }
            if (!gotForm)
            {
                _dscLog.error(LOG_HEADER+ "Top Level forms entries must be a " +
                             "form. Type: " + type);
                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                                            "Top Level form entries must be a form.");
            }
            ObjectData objectData = null;
            // Only the "mailmessage" type, compared case-insensitively, is read as a mail message
            // form; every other type, including "nativemessage", the attachment types and a
            // missing type, is read as a document form.
            if ("mailmessage".equalsIgnoreCase(objectType))
            {
                objectData = processMailMessageForm(objectForm, objectType);
            }
            else // otherwise treat as a document
            {
                objectData = processDocumentForm(objectForm, objectType);
            }
            // The class name resolved above is stored on the object data alongside its parameters.
            objectData.setClassname(classname);
            // _objects accumulates one ObjectData per top-level entry, and the creation methods
            // read from it later.
            _objects.add(objectData);
        } // while processing forms...
    }

    private ObjectData processMailMessageForm(Form mailMessageForm, String mailMessageType)
            throws DSWebdavException
    {
        String LOG_HEADER = "processMailMessageForm: ";
        // k = String, v = String[]
        Map paramMap = new HashMap();
        // k = String, v = String (store user defined properties for adding da metadata)
        Map instancePropertyMap = new HashMap();
        Map formEntries = mailMessageForm.getFormEntries();
        Set ents = formEntries.entrySet();
        Iterator it = ents.iterator();
        while (it.hasNext())
        {
            Map.Entry ent = (Map.Entry) it.next();
            Object value = ent.getValue();
            // A List value holds several entries under one key, so all of that key's values are
            // fetched by name and stored as a single array.
            if (value instanceof List)
            {
                String key = (String) ent.getKey();
                if (_dscLog.isDebugEnabled())
                {
                    _dscLog.debug(LOG_HEADER+"putting " + key + " into paramMap");
                }
                paramMap.put(key,
                             mailMessageForm.getParameterValues(key));
                continue;
            }
            FormEntry fe = (FormEntry) value;
            int type = fe.getType();
            // Only form entry type TYPE_PARAMETER is allowed inside a mail message form; any other type fails
            // with 501.
            if (type != FormEntry.TYPE_PARAMETER)
            {
                _dscLog.error(LOG_HEADER+"Illegal Form entry type for MailMessage: " + type);
                throw new DSWebdavException(HttpServletResponse.SC_NOT_IMPLEMENTED,
                                            "Illegal Form entry type for MailMessage");
            }
            String key = (String) ent.getKey();
            // processParameter receives both maps, so it can store the parameter either as an
            // object parameter or as an instance property.
            processParameter(
                mailMessageForm,
                value,
                key,
                paramMap,
		instancePropertyMap);
        }
        // The instance property map is filled by processParameter and attached to the result
        // together with the parameter map.
        ObjectData objectData = new ObjectData(mailMessageType);
        objectData.setParamMap(paramMap);
        objectData.setInstancePropertyMap(instancePropertyMap);
        return objectData;
    }

    // Get the logger category for the Java class.
    private static DSLogger _dscLog =
        (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");

    /**
     * Creates the MailMessage and processes any stored native message or
     * attachments.
     */
    public DSMailMessage createDSMailMessage(ArrayList objects)
            throws DSAuthorizationException, DSWebdavException, DSException
    {
        String LOG_HEADER = "createMailMessage: ";
        DSMailMessage mailMessage = null;
        // The parent is resolved from the request path, so a recursive call for a nested mail
        // message also gets the collection as its parent.
        DSObject parent = methodManager.getResolver().resolve(session, _sPathInfo);
        if (parent == null)
        {
            _dscLog.error(LOG_HEADER+"Unable to resolve parent object");
            throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                                        "Unable to resolve parent object");
        }
        ObjectData messageObjectData = null;
        ObjectData nativeMessageObjectData = null;
        ArrayList attachmentsObjectData = new ArrayList();
        // Find the message document and any native message document
        for (int i = 0; i < objects.size(); i++)
        {
            ObjectData objectData = (ObjectData) objects.get(i);
            String objectType = objectData.getObjectType();
            if ("mailmessage".equalsIgnoreCase(objectType))
            {
                messageObjectData = objectData;
            }
            else if ("nativemessage".equalsIgnoreCase(objectType))
            {
                nativeMessageObjectData = objectData;
            }
            else if ("attachment-document".equalsIgnoreCase(objectType) ||
                    "attachment-mailmessage".equalsIgnoreCase(objectType))
            {
                attachmentsObjectData.add(objectData);
            }
        }
        // Without a "mailmessage" entry there is nothing to attach the native message or
        // attachments to, so the request fails with 400.
        if (messageObjectData == null)
        {
            _dscLog.error(LOG_HEADER+"No message object");
            throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                                        "Request must have a message object");
        }
        try
        {
            // The message is created first because the native message and the attachment documents
            // are created with it as their parent.
            mailMessage = createDSMailMessageObject(messageObjectData, parent);
            DSDocument nativeMessageDocument = null;
            if (nativeMessageObjectData != null)
            {
                nativeMessageDocument = createDSDocument(nativeMessageObjectData, mailMessage);
            }
            DSDocument attachmentDocument = null;
            for (int i = 0; i < attachmentsObjectData.size(); i++)
            {
                ObjectData attachmentObjectData = (ObjectData) attachmentsObjectData.get(i);
                String objectType = attachmentObjectData.getObjectType();
                if ("attachment-document".equalsIgnoreCase(objectType))
                {
                    // Each attachment document is created directly beneath the new mail message.
                    attachmentDocument = createDSDocument(attachmentObjectData, mailMessage);
                }
                else if ("attachment-mailmessage".equalsIgnoreCase(objectType))
                {
                    // A nested message is built by a recursive call from its own object list; it
                    // is created under the collection and only afterwards attached to the outer
                    // message.
                    DSMailMessage attachmentMailMessage =
                            createDSMailMessage(attachmentObjectData.getObjects());
                    mailMessage.addAttachment(attachmentMailMessage);
                }
            }
			// Collection presets are copied onto the new objects after everything has been
			// created, so the attachment list read below is complete.
			if (mailMessage != null)
			{
				if (_dscLog.isDebugEnabled())
				{
					_dscLog.debug(LOG_HEADER+"Checking for existing of a collection preset.");
				}
				DSClassificationHelper collectionHelper = null;
				// If no classification helper can be made for the collection, the failure is only
				// logged at debug level and no presets are applied.
				try {
					collectionHelper =
						session.getRMSession().makeClassificationHelper(parent.getHandle());
				
				} catch (DSException e) {
					if (_dscLog.isDebugEnabled())
					{
						_dscLog.debug(LOG_HEADER+"DSException while trying to get the classification helper for "
							+ parent.getHandle() 
							+ ". Reason: " + e.getMessage()
							);
					}			
				}
				
				if (collectionHelper != null) {
					// Every classification name on the collection is treated as a preset and
					// applied in turn to all the new objects.
					String[] classificationNames = collectionHelper.getClassificationNames();
					if ((classificationNames != null) && (classificationNames.length != 0)) {
						for (int cClassificationCount = 0; cClassificationCount < classificationNames.length; cClassificationCount++ ) {
							
							DSClassificationData classificationData = null;
							try {
								// A preset whose data cannot be loaded is logged and skipped, and
								// the loop moves on to the next name.
								classificationData = collectionHelper.getData(classificationNames[cClassificationCount]);
							} catch (DSException e) {
								if (_dscLog.isDebugEnabled())
								{
									_dscLog.debug(LOG_HEADER+"DSException while trying to get the classification data for "
										+ parent.getHandle().getClassName()+ " with name: "
										+ classificationNames[cClassificationCount]
										+ ". Reason: " + e.getMessage()
										);
								}			
							}
							// Presets that declare no property descriptors are skipped entirely.
							if ( (classificationData != null) && (classificationData.getPropDescs().length > 0) ) {
								// Do the preset!
								// Default the filing mode when the collection preset has no valid one saved.
								int filingMode = classificationData.getMailMessageFilingMode();
								// A filing mode outside 1 to 3, for example 0, is replaced with 1
								// before the preset is saved.
								if ( (filingMode < 1) || (filingMode > 3) ) {
									classificationData.setMailMessageFilingMode(1);
								}
								DSClassificationHelper mailMessageHelper =
										session.getRMSession().makeClassificationHelper(mailMessage.getHandle());
								// The mail message receives the data loaded in this loop;
								// doClassificationPreset changes that data object, so every later
								// object gets a newly loaded copy from getPresetData.
								doClassificationPreset(mailMessageHelper, classificationData, classificationNames[cClassificationCount], mailMessage);
								if (nativeMessageDocument != null) {
									DSClassificationHelper nativeMessageDocumentHelper =
											session.getRMSession().makeClassificationHelper(nativeMessageDocument.getHandle());
									doClassificationPreset(nativeMessageDocumentHelper, getPresetData(collectionHelper, classificationNames[cClassificationCount]), classificationNames[cClassificationCount], nativeMessageDocument);
								}
								
								// Process attachment properties.
                                DSObjectIterator attachments =
                                        mailMessage.getAttachments(new DSSelectSet("title"));
                                if (attachments != null) {
                                    while (attachments.hasNext()) {
                                        DSObject obj =
                                                (DSObject) attachments.nextObject();
                                        _dscLog.debug("@@@attached object"+obj.getHandle().toString());
                                        DSClassificationHelper attachedObjectHelper =
                                                session.getRMSession().makeClassificationHelper(obj.getHandle());
                                        doClassificationPreset(attachedObjectHelper, getPresetData(collectionHelper, classificationNames[cClassificationCount]), classificationNames[cClassificationCount], obj);
                                    }
                                }
							}
							
						} // for each classification name
					} else if (_dscLog.isDebugEnabled()){
						_dscLog.debug(LOG_HEADER+"The classification helper has no classification names for "
												+ parent.getHandle() 
												);
					}
				}

			}
            // resultObject ends as the outermost message, because the recursive calls for nested
            // messages set it first and are overwritten here.
            resultObject = mailMessage;
        }
        catch (DSAuthorizationException ex)
        {
            _dscLog.error(LOG_HEADER+"Not authorized to create objects");
            throw new DSWebdavException(403,
                                        "Not authorized");
        }
        catch (Exception e)
        {
            _dscLog.error(LOG_HEADER+"Unable to create objects. Reason: " + e.getMessage());
            throw new DSWebdavException(404,
                                        "Unable to create objects");
        }
        return mailMessage;
    }

	/**
	 * Loads the named preset data again and defaults its filing mode when it has no valid one.
	 */
	private DSClassificationData getPresetData(DSClassificationHelper collectionHelper, String name)
			throws DSException
	{
		// The data is loaded again by name so that each object gets an instance that no earlier
		// save has modified.
		DSClassificationData data = collectionHelper.getData(name);
		int filingMode = data.getMailMessageFilingMode();
		// This applies the same filing-mode default as the preset loop in createDSMailMessage.
		if ( (filingMode < 1) || (filingMode > 3) ) {
			data.setMailMessageFilingMode(1);
		}
		return data;
	}

	/**
	 * Save the classification data to the object we just created
	 */
	protected void doClassificationPreset(DSClassificationHelper helper, DSClassificationData classificationData, String collectionPresetName, DSObject object)
			throws DSException
	{
		Map derivedProperties = new HashMap();
		// The derived properties of the target object are gathered into a map keyed by property
		// name.
		WebdavUtils.addDSDerivedProperties(session.getRMSession(), object, derivedProperties);
		
		DSPropDesc[] existingProps = classificationData.getPropDescs();
		DSPropDesc[] propDescs = null;
		String propName;
		Iterator iter = derivedProperties.keySet().iterator();
		while (iter.hasNext()) {
			propName = (String) iter.next();
			
			boolean propFound = false;
			// A derived property that the preset already declares is left alone, so the preset's
			// own value is kept.
			for (int j = 0; j < existingProps.length; j++) {
				if (existingProps[j].getName().equals(propName)) {
					propFound = true;
					break;
				}
			}
			if (!propFound) {
				// The full list of declared property descriptors is fetched lazily, at most once
				// per call, and only when a derived property is missing from the preset.
				if (propDescs == null) {
			        propDescs =
						session.getRMSession().getPropDescsDeclare(
									classificationData.getComponentID(),
									classificationData.getRecordType(),
									false,
									false);
				}

                DSPropDesc pd = null;
				// A derived property with no matching declared descriptor for this component and
				// record type is dropped without error.
				for (int j = 0; j < propDescs.length; j++) {
					if (propDescs[j].getName().equals(propName)) {
						pd = propDescs[j];
						break;
					}
				}
				if (pd != null)
				{
					// The derived value is added with the matching descriptor, which extends the
					// preset data that is saved below.
					classificationData.addPropVal(pd, derivedProperties.get(propName));
					if (_dscLog.isDebugEnabled())
        			{
	               		_dscLog.info("Added derived property: " + propName + ", value: " + derivedProperties.get(propName));
			        }
				}
            }
		}
		// The data is marked ready for declaration and then saved under the preset name on the
		// target object's helper; the preset data itself is changed by this call, so each object
		// is given freshly loaded preset data (see getPresetData).
		classificationData.setReadyForDeclare(true);
		// The preset is saved under the same name it has on the collection.
		helper.saveClassificationData(
			classificationData,
			collectionPresetName,
			false);
		if (_dscLog.isDebugEnabled())
		{
			_dscLog.info("Classification data for " + collectionPresetName + " has been saved to " + object.getHandle());
		}
	}
        
    /**
     * Actually creates a mail message object based on the supplied object data.
     */
    public DSMailMessage createDSMailMessageObject(ObjectData objectData, DSObject parent)
            throws DSAuthorizationException, DSWebdavException, DSException
    {
        String LOG_HEADER = "createDSMailMessage: ";
        DSMailMessage mailMessage = null;
        String linkType = null;
        // The link type follows the parent: a Collection gives a containment link, a MailMessage
        // gives an attachment link, and any other parent is a 400.
        if (parent.isTypeOf("Collection"))
        {
            linkType = "containment";
        }
        else if (parent.isTypeOf("MailMessage"))
        {
            linkType = "attachment";
        }
        else
        {
            throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                                        "Invalid parent object.");
        }
        // The class is always MailMessage here, whatever class name the object data carries; the
        // prototype is built from the parsed parameter map.
        DSClass dsClass = session.getDSClass("MailMessage");
        DSProperties prototype = createPrototype(dsClass, objectData.getParamMap());
        DSObject dsObject = null;

        try
        {
            // The new object is read back with only its title so it can be returned and given its
            // instance properties.
            DSHandle handle = session.createObject(prototype, linkType, parent, null, null);
            dsObject = session.getObject(handle, new DSSelectSet(new String[]{"title"}));
        }
        catch (DSInvalidLicenseException e)
        {
            // A license failure during creation is reported as 403.
            throw new DSWebdavException(403, "Invalid license");
        }
        // Now deal with custom instance properties
        Map instanceProperties = objectData.getInstancePropertyMap();
        // Instance properties can only be added once the object exists, and nothing is done for a
        // missing or empty map.
        if ((instanceProperties != null) && (instanceProperties.size() > 0))
        {
            addInstanceProperties(dsObject, instanceProperties);
        }
        return (DSMailMessage)dsObject;
    }

	private Document createDomDSMailMessage(DSMailMessage mailMessage)
        throws DSException
    {
        String LOG_HEADER = "createDomMailMessage: ";
        // A null message yields no document rather than an empty one.
        if (mailMessage == null)
        {
            return null;
        }
        // The reply document has a single mailmessage root element.
        Document domDoc = DOMUtil.newDocument();
        Element mailMessageElement = createMailMessageElement(domDoc, mailMessage);
        domDoc.appendChild(mailMessageElement);
        return domDoc;
    }

    private Document createDomMultiDocuments(DSDocument[] documents) throws DSException
    {
        String LOG_HEADER = "createDomMultiDocuments: ";
        // An empty or null array yields no document.
        if ((documents == null) || (documents.length < 1))
        {
            return null;
        }
        Document domDoc = DOMUtil.newDocument();
        // Each created document becomes a child of one multidocument root element.
        Element multiDocumentElement = domDoc.createElement("multidocument");
        Element documentElement = null;
        for (int i = 0; i < documents.length; i++)
        {
            documentElement = createDomDocElement(domDoc, documents[i]);
            // Documents for which createDomDocElement returns null are left out of the reply.
            if (documentElement != null)
            {
                multiDocumentElement.appendChild(documentElement);
            }
        }
        domDoc.appendChild(multiDocumentElement);
        return domDoc;
    }

    private Element createMailMessageElement(Document domDoc, DSMailMessage mailMessage)
            throws DSException
    {
        String LOG_HEADER = "createMailMessageElement: ";
        // The element holds the message handle, an optional nativemessage element and an optional
        // attachments element.
        Element mailMessageElement = domDoc.createElement("mailmessage");
        HttpXmlObjectResource mailMessageResource =
            new HttpXmlObjectResource(mailMessage, mailMessage.getHandle().toExternalForm(),
                                      resourceManager);
        mailMessageElement.appendChild(
            HttpXmlUtil.createDSHandleElement(mailMessage, domDoc, mailMessageResource));
        DSDocument nativeMessage = mailMessage.getNativeMessage(new DSSelectSet(new String[]{"title"}));
        if (nativeMessage != null)
        {
            Element nativeMessageElement =
                    domDoc.createElement("nativemessage");
            HttpXmlObjectResource nativeMessageResource =
                    new HttpXmlObjectResource(nativeMessage,
                                              nativeMessage.getHandle().toExternalForm(),
                                              resourceManager);
            nativeMessageElement.appendChild(
                    HttpXmlUtil.createDSHandleElement(nativeMessage, domDoc, nativeMessageResource));
            mailMessageElement.appendChild(nativeMessageElement);
        }
        // The attachments element is only written when the message has at least one attachment.
        if (mailMessage.getAttachmentCount() > 0)
        {
            DSObjectIterator attachments = mailMessage.getAttachments(new DSSelectSet(new String[]{"title"}));
            Element attachmentsElement = domDoc.createElement("attachments");
            DSObject attachment;
            while (attachments.hasNext())
            {
                attachment = (DSObject)attachments.nextObject();
                Element attachmentElement = null;
                HttpXmlObjectResource attachmentResource =
                        new HttpXmlObjectResource(attachment,
                                                  attachment.getHandle().toExternalForm(),
                                                  resourceManager);
                // Any attachment that is not a Document is treated as a mail message and cast to
                // one.
                if (attachment.isTypeOf("Document"))
                {
                    attachmentElement = domDoc.createElement("attachment-document");
                    attachmentElement.appendChild(
                        HttpXmlUtil.createDSHandleElement(attachment, domDoc, attachmentResource));
                }
                else // must be  MailMessage
                {
                    attachmentElement = domDoc.createElement("attachment-mailmessage");
                    attachmentElement.appendChild(HttpXmlUtil
                        .createDSHandleElement(attachment, domDoc, attachmentResource));
                    // A nested message gets its handle plus a full mailmessage element built
                    // recursively, so attachments of any depth appear in the reply.
                    Element attachmentMailMessageElement = createMailMessageElement(domDoc,
                        (DSMailMessage)attachment);
                    attachmentElement.appendChild(attachmentMailMessageElement);
                }
                attachmentsElement.appendChild(attachmentElement);
            }
            mailMessageElement.appendChild(attachmentsElement);
        }
        return mailMessageElement;
    }

    private DSDocument[] createMultiDocuments(ArrayList objects)
            throws DSWebdavException, DSException
    {
        String LOG_HEADER = "createMultiDocuments: ";
        // The array is sized for every requested object and trimmed to the created documents at
        // the end.
        DSDocument[] documents = new DSDocument[objects.size()];
        int docIndex = 0;
        // The same path resolution as in parseRequest gives the collection that all documents are
        // created in.
        DSObject parent = methodManager.getResolver().resolve(session, _sPathInfo);
        if (parent == null)
        {
            _dscLog.error(LOG_HEADER+"Unable to resolve parent object");
            throw new DSWebdavException(
                HttpServletResponse.SC_BAD_REQUEST,
                "Unable to resolve parent object");
        }
        // Multi-document uploads only go into collections; any other container is a 400.
        if (!parent.isTypeOf("Collection"))
        {
            _dscLog.error(LOG_HEADER+"Parent must be a collection");
            throw new DSWebdavException(
                HttpServletResponse.SC_BAD_REQUEST,
                "Invalid container type; must be a collection");
        }
        for (int i = 0; i < objects.size(); i++)
        {
            ObjectData objectData = (ObjectData)objects.get(i);
            try
            {
                // docIndex only advances after a successful creation, so created documents stay
                // packed at the front; e.g. with 4 objects and the second failing, slots 0 to 2
                // hold documents and docIndex ends at 3.
                documents[docIndex] = createDSDocument(objectData, parent);
                docIndex++;
            }
            catch (DSAuthorizationException e)
            {
                _dscLog.error(LOG_HEADER+"Not allowed to add documents to that collection");
                throw new DSWebdavException(403,
                                            "Insufficient permission to add documents");
            }
            catch (DSException e)
            {
                _dscLog.error(LOG_HEADER+"DSException while creating a multi-document, skipping that document."
                    + " Reason: " + e.getMessage());
            }
        }
        // In the example above the 4-slot array is copied into a new array of length 3; when all
        // objects succeed the original array is returned.
        if (docIndex < documents.length)
        {
            DSDocument[] created = new DSDocument[docIndex];
            System.arraycopy(documents, 0, created, 0, docIndex);
            documents = created;
        }
        // In this mode resultObject is the parent collection, not any of the documents.
        resultObject = parent;
        return documents;
    }
}
