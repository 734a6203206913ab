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
 * REST method to test the connection to an LDAP server with a custom account
 * 
 * POST: Test the connection with the given settings
 * 
 * URL: /shadow/falcon/ldap/TestConnwithCustAcc
 * 
 * INPUT: BasicConfig
 * 
 * OUTPUT: XML representation of status
 * 
 * AUTHENTICATION: default
 * 
 */
@BaseRoute("/shadow")
@Path("/falcon/ldap/TestConnwithCustAcc")
@Documentation("ShadowLdapConnTestwithCustAccDocumentation.xml")
public class ShadowLdapConnTestwithCustAcc extends ShadowResource
{
    
    private final KVServiceProcessor kvServiceProcessor;
    /**
     * Guice fills this field after the constructor runs, so it is null inside the constructor. It
     * is first used in acceptRepresentation.
     */
    @Inject private  ShadowLdapUtil shadowLdapUtil;
    private final String LDAP_SERVICE = "com.cymelia.falcon.directory.service.KVServiceImpl";        
    
    @Inject
    ShadowLdapConnTestwithCustAcc(final KVServiceProcessor kvServiceProcessor)
    {        
        this.kvServiceProcessor = kvServiceProcessor;
    }
    
    
    /**
     * 
     * Test the LDAP connection
     * 
     * @return A representation of the test result (XML)
     * @throws ResourceException
     */
    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException
    {
        if (!shadowLdapUtil.checkPermission()){
            throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
        }
        Document document = getValidatedEntityAsDocument(entity);        
        
        return createJDOMRepresentation(MediaType.APPLICATION_XML, doPost(document));
    }

    /**
     * This sends the same testConnection command as ShadowLdapConnTest, with BasicConfig moved out
     * of the request.
     */
    private Document doPost(Document document)
    {
        Element eBasicConfig = JDOMUtil.selectElement(document, "BasicConfig");        
        
        Element eLDAPCommand = new Element("LDAPCommand");
        eLDAPCommand.setAttribute("name", "testConnection");
        
        eLDAPCommand.addContent(eBasicConfig.detach());

        return kvServiceProcessor.runCommand(LDAP_SERVICE, new Document(eLDAPCommand));
    }
    

}
