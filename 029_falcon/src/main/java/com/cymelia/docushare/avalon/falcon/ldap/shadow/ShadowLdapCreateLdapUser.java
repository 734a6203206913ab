/*
 * Handles a POST that creates an LDAP user. acceptRepresentation checks permission, validates the
 * XML body into a Document and passes it to doPost. doPost copies seven fields from the body's
 * request element into an LDAPCommand element named createLdapUser. That command goes through the
 * injected KVServiceProcessor to the fixed service name, and the Document it returns is sent back
 * as application/xml.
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

/**
 * REST method to create an LDAP user
 * 
 * POST: Create a new LDAP user
 * 
 * URL: /shadow/falcon/ldap/createLdapUser
 * 
 * INPUT:  serverName, userName, givenName, lastName, email, password, UserLevelGroupAssigned
 * 
 * OUTPUT: XML representation of status
 * 
 * AUTHENTICATION: default
 * 
 */

@BaseRoute("/shadow")
@Path("/falcon/ldap/createLdapUser")
@Documentation("ShadowLdapCreateLdapUserDocumentation.xml")
public class ShadowLdapCreateLdapUser extends ShadowResource
{
    private final KVServiceProcessor kvServiceProcessor;
    private final ShadowLdapUtil shadowLdapUtil;
    /**
     * Target service name given to runCommand on every request; the delete resource uses the same
     * string.
     */
    private final String LDAP_SERVICE = "com.cymelia.falcon.directory.service.KVServiceImpl";
        
    @Inject
    public ShadowLdapCreateLdapUser(final KVServiceProcessor kvServiceProcessor, ShadowLdapUtil shadowLdapUtil)
    {

        this.kvServiceProcessor = kvServiceProcessor;
        this.shadowLdapUtil = shadowLdapUtil;
    }
    
    
    /**
     * 
     * Create an LDAP user
     * 
     * @return A representation of the command result (XML)
     * @throws ResourceException
     */
    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException
    {
        // Permission is checked before the body is read, so a refused caller gets 401 without any
        // parsing of the entity.
        if (!shadowLdapUtil.checkPermission()){
            throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
        }
        Document document = getValidatedEntityAsDocument(entity);        
        
        return createJDOMRepresentation(MediaType.APPLICATION_XML, doPost(document));
    }

    private Document doPost(Document document)
    {

        Element eRequest = JDOMUtil.selectElement(document, "request");

        // The array order fixes the order of the child elements inside the command.
        String[] propNameList={ "serverName", "userName", "givenName", "lastName", "email", 
                "password", "UserLevelGroupAssigned"};
        
        Element eLDAPCommand = new Element("LDAPCommand");
        eLDAPCommand.setAttribute("name", "createLdapUser");
        for (String propName: propNameList){
            // Each listed field must be present in the request element: if one is absent, getChild
            // returns null and the getText call throws. Values are trimmed, so " bob " is sent as
            // "bob", and the password is trimmed the same way.
            eLDAPCommand.addContent(new Element(propName).addContent(eRequest.getChild(propName).getText().trim()));
        }           

        // The command element becomes the root of a new Document, and the processor's reply
        // Document is returned unchanged.
        return kvServiceProcessor.runCommand(LDAP_SERVICE, new Document(eLDAPCommand));
    }
}
