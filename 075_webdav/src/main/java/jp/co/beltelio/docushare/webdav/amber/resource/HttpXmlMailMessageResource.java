package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.HttpXmlUtil;
import jp.co.beltelio.docushare.webdav.resource.ObjectResource;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Resource provider for the DocuShare MailMessage object using HTTP/XML Bridge
 *
 */
public class HttpXmlMailMessageResource extends HttpXmlObjectResource {

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlMailMessageResource.";
    
    private boolean doLocalPropnamesOnly = false;
    
    /**
     * Construct a new resource.
     *
     * @param object the DocuShare object to wrap
     * @param baseUrl the URL that this resource is mapped to
     * @param manager the resource manager
     */
    public HttpXmlMailMessageResource(DSMailMessage object, String baseUrl, 
    						ResourceManager manager) {
        super(object, baseUrl, manager);
    }

    /**
     * Constructor for creating types based on an empty handle
     * 
     * @param dummyObject			DSObject used to partially populate the handle portion of the object
     * @param baseUrl				URL of parent resource
     * @param manager				Resource manager which created the parent resource
     */
    public HttpXmlMailMessageResource(DSObject dummyObject, String baseUrl, 
    						ResourceManager manager) {
    	super(dummyObject, baseUrl, manager, true, true);
    	doLocalPropnamesOnly = true;
    }

    public HttpXmlMailMessageResource(WebdavResource dupeResource) {
		super(dupeResource);
	}

	public String getBaseClassname() {
        return "MailMessage";
    }

    
    public Element get(String name, Document doc) throws  DSAuthorizationException, DSException  {
    	final String LOG_HEADER = LOG_CLASS_NAME + "get: ";
        
    	if (_dscLog.isDebugEnabled()) {
        	_dscLog.debug(LOG_HEADER + "Getting DSMailMessage element [" + name + "]");
    	}
    	
        // The inner object is assumed to be a DSMailMessage; the cast is done for every property
        // name, not only the mail-specific ones.
        DSObject obj = ((ObjectResource)webdavResource).getInnerObject();
        DSMailMessage msg = (DSMailMessage) obj;
        Element prop = null;        
        
        if (name.equals("getattachmentcount")) {
            prop = doc.createElement(name);
            int count = msg.getAttachmentCount();
			prop.appendChild(createEncodedElement(doc, name, String.valueOf(count)));
            return prop;
		} else if ("getcontentlength".equals(name)) {
            prop = doc.createElement("getcontentlength");
            // The "size" attribute is cast to Integer, so any other stored type throws
            // ClassCastException.
            prop.appendChild(doc.createTextNode(((Integer) msg.get("size")).toString()));
            return prop;
		} else if ("mail_message_tree".equals(name)) {
            Element mmt = createMailMessageTree(doc);
			return mmt;
		} else if ("isClassified".equals(name)) {
			// Without a records management licence the property is treated as absent rather than
			// an error.
			if (!isRMLicensed()) {
				return null;
			}
			// Licensed but not in an RM role is an error (code 3161), not an absent property.
			if (!isRMUser()) {
	            throw new DSWebdavException(3161, "User must have an RM role to access this property");
			}
            prop = doc.createElement("isClassified");
			if (super.isClassified()) {
				prop.appendChild(doc.createTextNode("1"));
			} else {
				prop.appendChild(doc.createTextNode("0"));
			}
			return prop;
		}

        
        return super.get(name, doc);
    }

    
    /**
     * Make a set of the property names.
     *
     * @return the set
     */
    public Set makePropNames(boolean excludeInstanceProperties) {
    	Set propNames = null;
    	if (!doLocalPropnamesOnly) {
    		propNames = super.makePropNames(excludeInstanceProperties);
    	}
    	if (propNames == null) {
    		propNames = new HashSet();
    	}
        propNames.add("getattachmentcount");
        propNames.add("getcontentlength");
        propNames.add("mail_message_tree");
        // Dummy resources always list the RM properties, because there is no real session to check
        // the licence against.
        if (isRMLicensed() || doLocalPropnamesOnly) {
            propNames.add("isClassified");
            propNames.add("addemailattachmentstoset");
        }
        return propNames;
    }

    
    /**
     * Return true if the resource represents a mail message.
     *
     * @return true
     */
    public boolean isMailMessage() {
        return true;
    }
    
    
    /** 
     * @see jp.co.beltelio.docushare.webdav.resource.ObjectResource#set(org.w3c.dom.Element)
     */
    public boolean set(Element prop) throws DSAuthorizationException, IllegalArgumentException, DSException {
    	final String LOG_HEADER = LOG_CLASS_NAME + "set: ";
    	
    	// Names are matched without a namespace prefix, unlike the group resource, which uses
    	// XmlUtils.getElementName.
    	String name = prop.getLocalName();
    	
    	// getLocalName returns null if the element has no namespace;
    	// use the tag name in this case
    	if (name == null) {
    		name = prop.getTagName();
    	}
    	
    	if (_dscLog.isDebugEnabled()) {
    		_dscLog.debug(LOG_HEADER + "Attempting to set: " +name);
    	}

        if ("addemailattachmentstoset".equals(name)) {
			DSObject email = this.getInnerObject();
			String [] emailRMIDs = email.getRMInstanceHandle();
			
            // make sure the record is declared on the email
			if ((emailRMIDs != null) && (emailRMIDs.length > 0)) {
				
				// Collect the rmids/rmid values into a list of strings
				ArrayList rmidList = new ArrayList();
				Element rmids = XmlUtils.getElement(prop, "rmids");
				if (rmids != null) {
					NodeList relatedrmids = rmids.getChildNodes();
					for (int 		i = 0; i < relatedrmids.getLength(); i++) {
						Node dnode = relatedrmids.item(i);
						// Text and whitespace nodes between rmid elements are skipped.
						if (dnode.getNodeType() == Node.ELEMENT_NODE) {
							Element rmid = (Element) dnode;
							if ("rmid".equals(XmlUtils.getElementName(rmid))) {
								rmidList.add(XmlUtils.getFirstValue(rmid));
								if (_dscLog.isDebugEnabled()) {
									_dscLog.debug(LOG_HEADER + "Email Attachment RMID: "  + XmlUtils.getFirstValue(rmid));
								}
							}
						}
					}
				} else {
					_dscLog.error(LOG_HEADER + "No rmids element provided with request.");
				}		
				
				// If the list isn't empty then make sure that it contains
				// at least one of the RMIDs of the email
				if (rmidList.size() > 0) {
					int 	emailIDCount = 0;
					for (int i = 0; i < emailRMIDs.length; i++) {
						String 		emailRMID = emailRMIDs[i];
						for (int j = 0; j < rmidList.size(); j++) {
							if (emailRMID.equals(rmidList.get(j))) {
								emailIDCount++;
							}
						}
					}
					if (emailIDCount == 0) {
						_dscLog.error(LOG_HEADER + "The list does not contain any of the rmids on the email");
						// Requiring at least one email RMID in the list ties the related records
						// to this email.
						throw new DSException(DSException.INVALID_REQUEST, "RMID list must contain an ID from the email object.");
					} else if (emailIDCount > 1) {
						_dscLog.warn(LOG_HEADER + "Multiple email IDs exist in the RMID list.");
					}
					
					// The full list, including the email's own IDs, is passed as the related
					// record set.
					email.getSession().getRMSession().setRelatedRecords((String[]) rmidList.toArray(new String[rmidList.size()]));
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(LOG_HEADER + "Email attachments set.");
					}
					return true;
				}  else {
					_dscLog.error(LOG_HEADER + "No rmid elements with values provided with request.");
				}
			} else {
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug(LOG_HEADER + "No RMIDs exist on email object.  Email is not properly declared.  Not setting attachments.");
				}
			}
			// Every path that does not set related records returns false instead of falling
			// through to the superclass.
			return false;
		} 
        
		return super.set(prop);
    }

    
    /**
     * Create the mail_message_tree element: DSHandle elements for the mail message,
     * its native message and its attachments.
     * 
     * @param doc the document
     * @return the mail_message_tree element
     * @throws DSException
     * @throws DSAuthorizationException
     */
    private Element createMailMessageTree(Document doc) throws DSAuthorizationException, DSException {
    	// The log header says createDocumentTree; the method builds the mail message tree.
    	final String LOG_HEADER = LOG_CLASS_NAME + "createDocumentTree: ";
		
    	DSMailMessage mailMessage = (DSMailMessage) webdavResource.getInnerObject();
        Element mailMessageTreeElement = doc.createElement("mail_message_tree");
        // The message's own handle always comes first, followed by the optional native message and
        // then the attachments in iterator order.
        mailMessageTreeElement.appendChild(HttpXmlUtil.createDSHandleElement(mailMessage, doc, this));
        DSDocument nativeMessage = mailMessage.getNativeMessage(DSSelectSet.NO_PROPERTIES);
        if (nativeMessage != null) {
            Element nativeMessageElement = doc.createElement("nativemessage");
            nativeMessageElement.appendChild(HttpXmlUtil.createDSHandleElement(nativeMessage, doc, this));
            mailMessageTreeElement.appendChild(nativeMessageElement);
        }
		
        DSObjectIterator attachments = mailMessage.getAttachments(DSSelectSet.NO_PROPERTIES);
        if (attachments != null) {
            while (attachments.hasNext()) {
            	Element attachmentElement = null;
            	DSObject attachment = attachments.nextObject();
            	// Only Document and MailMessage attachments are reported; any other type is logged
            	// and left out of the tree.
            	if (attachment.isTypeOf("Document")) {
            		attachmentElement = doc.createElement("attachment-document");
            	} else if (attachment.isTypeOf("MailMessage")) {
            		attachmentElement = doc.createElement("attachment-mailmessage");
            	} else {
            		// Don't return data for unsupported types
            		_dscLog.error("Unsupported attachment type. Not returning its data");
            		continue;
            	}
            	attachmentElement.appendChild(HttpXmlUtil.createDSHandleElement(attachment, doc, this));
            	mailMessageTreeElement.appendChild(attachmentElement);
            }
        }
        return mailMessageTreeElement;
    }

}
