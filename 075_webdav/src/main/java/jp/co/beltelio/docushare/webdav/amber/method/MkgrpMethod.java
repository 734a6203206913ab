package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.property.DSProperties;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.method.PropertyUpdateMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates a Group. The domain and members come from the set node; all other properties go to the
 * usual update list.
 */
public class MkgrpMethod extends HttpXmlMkresMethod {

    private String domain;
    private String[] members = null;
    
    private static DSLogger _dscLog        = DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "MkgrpMethod.";
    
    public MkgrpMethod(final WebdavMethodManager manager) {
        super(manager);
    }

    /**
     * Creates the group and sets the resource to it.
     */
    @Override
    public Document execute() 
    throws DSAuthorizationException, DSWebdavException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";
        
        DSProperties prototype;
        
        // The class is always Group, whatever the request path names.
        DSClass dsclass = session.getDSClass("Group");
        _dscLog.debug(LOG_HEADER + "Creating prototype");
        prototype = createPrototype(dsclass);
        
        DSHandle principalHandle = session.getLoginPrincipalHandle();
        DSObject obj = null;
        try {
            _dscLog.debug(LOG_HEADER + "Creating Group owned by " + principalHandle);
            // No parent, link type, principal or ACL entries are passed. The group is created from
            // the prototype alone.
            obj = createObject(session, prototype, null, null, null, null);
        } catch (DSInvalidLicenseException e) {
            // A license failure is reported as 507.
            throw new DSWebdavException(507); // insufficient storage
        }
        
        if (obj != null) {
            _dscLog.debug(LOG_HEADER + "Group " + obj.getTitle() + " created, getting resource");
        } else {
            _dscLog.debug(LOG_HEADER + "ERROR: Failed to create group");
        }
        
        // The object may be null if creation failed. The resource is still looked up, and no
        // response body is returned.
        resource = resourceManager.getResource(obj, resourceManager.getURL(request));
        return null;
    }

    /**
     * Create the group object.
     * The real work is done here.
     * @param session DocuShare session
     * @param proto prototype with properties of destination object
     * @param linkType link type
     * @param parent folder for the new obj
     * @param loginPrincipal 
     * @param entries 
     * @return DSGroup object, or null if the group could not be created
     * @throws DSException if a DocuShare error occurs 
     * @throws DSInvalidLicenseException if the license is invalid
     */
    @Override
    protected DSObject createObject(DSSession session, DSProperties proto, String linkType, DSObject parent, DSLoginPrincipal loginPrincipal, DSAclEntry[] entries) throws
            DSAuthorizationException, DSException, DSInvalidLicenseException {
        
        final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";
        _dscLog.debug(LOG_HEADER + "making group with domain: " + domain);        
        // The domain is already checked or defaulted by parseSetNode before this method runs.
        proto.setPropValue("domain", domain);        
        
        DSHandle groupHandle = null;       
        try {
            // DocuShare errors are passed on; any other failure is logged and turns into a null result.
            groupHandle = session.createGroup(proto, loginPrincipal);
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            _dscLog.debug(LOG_HEADER + "ERROR: Exception thrown while creating group, reason: " + e.getMessage());
            return null;
        }
        
        _dscLog.debug(LOG_HEADER + "Created group: " + groupHandle);
        DSGroup groupObj = (DSGroup) session.getObject(groupHandle, new DSSelectSet());
                
        if ( members != null ){
            DSPrincipal principal;
            DSHandle handle;
            for (int i = 0; i < members.length; i++) {
                handle = new DSHandle(members[i]);
                // Only handles of class User or Group are added as members. Any other handle is
                // skipped without an error.
                if ( handle.getClassName().equals("User") || handle.getClassName().equals("Group") ) {
                    principal = (DSPrincipal) session.getObject(handle);
                    _dscLog.debug(LOG_HEADER + "Adding member: " + handle);
                    groupObj.addMember(principal);
                }
            }
        }
        
        return groupObj;
    }
    
    /**
     * Parses the set node: reads the domain and members, and collects the other properties.
     */
    @Override
    @SuppressWarnings("unchecked")
    final protected void parseSetNode(final Node setNode) throws IOException {
        final String LOG_HEADER = LOG_CLASS_NAME + "parseSetNode: ";
        // Loop through the Elements (prop) and add to the update list
        if (this.updateElements == null) {
            this.updateElements = new ArrayList<>();
        }
       
        String propertyName;
        Node currentNode;        
        NodeList childList = setNode.getChildNodes();
        for (int i = 0; i < childList.getLength(); i++) {
            
            currentNode = childList.item(i);
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    propertyName = XmlUtils.getElementName((Element) currentNode);
                    if ("domain".equals(propertyName) ) {
                        try {
                            // If the element has no usable value, the domain stays unset and falls
                            // back to the default below.
                            domain = XmlUtils.getElementValue((Element) currentNode).getData();
                        } catch(IllegalArgumentException iae) {
                            break;
                        }
                    } else if ("children".equals(propertyName) ){                            
                        // The children element supplies the member handle list instead of being
                        // queued as a property.
                        members = WebdavUtils.parseDSRefList(currentNode);
                    } else {                        
                        PropertyUpdateMethod.UpdateProperty propertyToSet = getProperty((Element) currentNode, "set");
                        this.updateElements.add(propertyToSet);
                    }
    
                    break;
                }
            }
        }

        // Check to see if the domain is valid by looping over the available domains
        DSServer dssServer = session.getServer();
        String[] domains = dssServer.getDomainNames(true);
        // If no domain was specified, set a default domain
        if(domain == null || domain.length() == 0) {
            // With no domain given, the first name the server returns becomes the default.
            domain = domains[0];
        }else {
            boolean domainFound = false;
            for (int i = 0; i < domains.length; i++) {
                if (domain.equals(domains[i])) {                  
                    domainFound = true;
                }
            }
            if(!domainFound) {
                // A domain that does not match any server domain exactly gives 400.
                throw new DSWebdavException(400);
            }
        }
    }
    
    @Override
    protected String getClassName(DSSession session, String name) throws DSException {
       // The class name is fixed, so the name argument is ignored.
       return "Group";
    }

}
