/*
 * Sends a stopSyncing LDAPCommand naming one server to the directory service's KV command
 * processor and returns the processor's reply as XML. GET takes the server name from the
 * ServerName query parameter, and POST takes it from the trimmed text of data/name in the body.
 * Both check permission first and build the same command.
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
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/ldap/stopSyncing")
@Documentation("ShadowLdapStopSyncingDocumentation.xml")
public class ShadowLdapStopSyncing extends ShadowResource {
    private final KVServiceProcessor kvServiceProcessor;
    /**
     * The service that runCommand routes the LDAP command to.
     */
    private final String LDAP_SERVICE = "com.cymelia.falcon.directory.service.KVServiceImpl";
    
    @Inject
    public ShadowLdapStopSyncing(KVServiceProcessor kvServiceProcessor) {
        this.kvServiceProcessor = kvServiceProcessor;
    }

    
    @Inject
    private ShadowLdapUtil shadowLdapUtil;
    
    @Get("xml")
    public Representation represent() throws ResourceException {
    	if(shadowLdapUtil.checkPermission()==false)
    		throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
    	Document doc = null;
    	// A missing parameter sends an empty ServerName rather than failing here.
    	String serverName = getQueryParameter("ServerName") != null ? getQueryParameter("ServerName") : "";
 
		Element eLDAPCommand = new Element("LDAPCommand");
		eLDAPCommand.setAttribute("name", "stopSyncing");
		eLDAPCommand.addContent(new Element("ServerName").addContent(serverName));
		// The command has the form LDAPCommand name="stopSyncing" with a ServerName child, and the
		// reply document is returned unchanged.
		doc = kvServiceProcessor.runCommand(LDAP_SERVICE, new Document(eLDAPCommand));

	    return createJDOMRepresentation(MediaType.APPLICATION_XML, doc);
 
        
    }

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
		eLDAPCommand.setAttribute("name", "stopSyncing");
		eLDAPCommand.addContent(new Element("ServerName").addContent(serverName));
		return kvServiceProcessor.runCommand(LDAP_SERVICE, new Document(eLDAPCommand));

    }
}
