/*
 * Starts a sync of one LDAP server by posting a syncServer LDAPCommand to the directory service's
 * KV command processor; only POST is handled. After the permission check, the server name is taken
 * from the trimmed text of data/name in the request body, and the processor's reply document is
 * returned as XML.
 */
package com.cymelia.docushare.avalon.falcon.ldap.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/ldap/SyncServer")
@Documentation("ShadowLdapSyncServerDocumentation.xml")
public class ShadowLdapSyncServer extends ShadowResource {
    private final KVServiceProcessor kvServiceProcessor;
    /**
     * The service that runCommand routes the command to.
     */
    private final String LDAP_SERVICE = "com.cymelia.falcon.directory.service.KVServiceImpl";
    
    @Inject
    public ShadowLdapSyncServer(KVServiceProcessor kvServiceProcessor) {
        this.kvServiceProcessor = kvServiceProcessor;
    }

    
    @Inject
    private ShadowLdapUtil shadowLdapUtil;
   
    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
    	if(shadowLdapUtil.checkPermission()==false)throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
        Document document = getValidatedEntityAsDocument(entity);
        return createJDOMRepresentation(MediaType.APPLICATION_XML, doPost(document));
    }


    private Document doPost(Document document) {
    	Element eBasicConfig = JDOMUtil.selectElement(document, "data");        
    	// JDOM's getChild returns null when no name child exists, so the body must contain
    	// data/name.
    	String serverName =  eBasicConfig.getChild("name").getText().trim();
        
		Element eLDAPCommand = new Element("LDAPCommand");
		// The command has the same shape as stopSyncing's and differs only in its name attribute.
		eLDAPCommand.setAttribute("name", "syncServer");
		eLDAPCommand.addContent(new Element("ServerName").addContent(serverName));
		return kvServiceProcessor.runCommand(LDAP_SERVICE, new Document(eLDAPCommand));

    }
}
