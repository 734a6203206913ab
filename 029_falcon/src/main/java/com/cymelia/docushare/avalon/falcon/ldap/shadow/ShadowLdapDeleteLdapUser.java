/*
 * Handles a POST that deletes an LDAP user. It applies the same permission check and body
 * validation as the create resource. doPost then builds an LDAPCommand named deleteLdapUser from
 * the username path segment and the serverName element of the body's request element. It runs that
 * command through the injected KVServiceProcessor against the fixed service name and returns the
 * reply as application/xml.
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
 * REST method to delete an LDAP user
 * 
 * POST: Delete the LDAP user named in the URL
 * 
 * URL: /shadow/falcon/ldap/delete/{username}
 * 
 * INPUT:  serverName
 * 
 * OUTPUT: XML representation of status
 * 
 * AUTHENTICATION: default
 * 
 */

@BaseRoute("/shadow")
@Path("/falcon/ldap/delete/{username}")
@Documentation("ShadowLdapDeleteLdapUserDocumentation.xml")
public class ShadowLdapDeleteLdapUser extends ShadowResource
{
    private final KVServiceProcessor kvServiceProcessor;
    private final ShadowLdapUtil shadowLdapUtil;
    /**
     * Same target service name as the create resource, so both commands reach one service.
     */
    private final String LDAP_SERVICE = "com.cymelia.falcon.directory.service.KVServiceImpl";
        
    @Inject
    public ShadowLdapDeleteLdapUser(final KVServiceProcessor kvServiceProcessor, ShadowLdapUtil shadowLdapUtil)
    {

        this.kvServiceProcessor = kvServiceProcessor;
        this.shadowLdapUtil = shadowLdapUtil;
    }
    
    
    /**
     * 
     * Delete an LDAP user
     * 
     * @return A representation of the command result (XML)
     * @throws ResourceException
     */
    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException
    {
        // Checked before the body is parsed, so a refused caller gets 401 without any parsing.
        if (!shadowLdapUtil.checkPermission()){
            throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
        }
        Document document = getValidatedEntityAsDocument(entity);        
        
        return createJDOMRepresentation(MediaType.APPLICATION_XML, doPost(document));
    }

    private Document doPost(Document document)
    {

        // Taken from the {username} segment of the matched route rather than from the body, and
        // added without trimming, unlike serverName.
        String userName= (String) getRequest().getAttributes().get("username");        
        Element eRequest = JDOMUtil.selectElement(document, "request");        
        
        Element eLDAPCommand = new Element("LDAPCommand");
        eLDAPCommand.setAttribute("name", "deleteLdapUser");
        
        eLDAPCommand.addContent(new Element("userName").addContent(userName));
        // serverName must be present in the request element; if it is absent, getChild returns
        // null and getText throws. Its value is trimmed before use.
        eLDAPCommand.addContent(new Element("serverName").addContent
                (eRequest.getChild("serverName").getText().trim()));      

        // The command element becomes the root of a new Document, and the processor's reply
        // Document is returned unchanged.
        return kvServiceProcessor.runCommand(LDAP_SERVICE, new Document(eLDAPCommand));
    }
}
