/*
 * Runs LDAP searches through the directory service in two forms. GET builds a searchLdapServer
 * LDAPCommand from query parameters, including an optional filter property and value. POST builds
 * the same command from a Data element carrying only the server, search value and user flag. Both
 * check permission through ShadowLdapUtil first and return the service's reply as XML.
 */
package com.cymelia.docushare.avalon.falcon.ldap.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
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

/**
 * REST method to search an LDAP server
 * 
 * GET: search with query parameters
 * POST: search with an XML request
 * 
 * URL: /shadow/falcon/ldap/BrowseServer
 * 
 * INPUT: ServerName, SearchValue, IsUser
 * 
 * OUTPUT: XML representation of status
 * 
 * AUTHENTICATION: default
 * 
 */
@BaseRoute("/shadow")
@Path("/falcon/ldap/BrowseServer")
@Documentation("ShadowLdapBrowseServerDocumentation.xml")
public class ShadowLdapBrowseServer extends ShadowResource
{
    
    private final KVServiceProcessor kvServiceProcessor;
    private ShadowLdapUtil shadowLdapUtil;
    private final String LDAP_SERVICE = "com.cymelia.falcon.directory.service.KVServiceImpl";

    @Inject
    public ShadowLdapBrowseServer(final KVServiceProcessor kvServiceProcessor, ShadowLdapUtil shadowLdapUtil)
    {        
        this.kvServiceProcessor = kvServiceProcessor;
        this.shadowLdapUtil=shadowLdapUtil;
    }

    /**
     * 
     * Search the LDAP server
     * 
     * @return A representation of the search result (XML)
     * @throws ResourceException
     */
    @Get("xml")
    public Representation represent() throws ResourceException
    {
        if (!shadowLdapUtil.checkPermission()){
            throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);   
        }
        Document doc = null;
        // Each missing query parameter becomes an empty string, so the command always carries all
        // five elements. For example, a request with only ServerName=A sends empty SearchValue,
        // IsUser, searchProp and filter.
        String serverName = getQueryParameter("ServerName")!=null? getQueryParameter("ServerName"):"";
        String searchValue = getQueryParameter("SearchValue")!=null?getQueryParameter("SearchValue"):"";
        String sisUser = getQueryParameter("IsUser")!=null?getQueryParameter("IsUser"):"";
        // FilterProperty and FilterValue are sent under the element names searchProp and filter,
        // which differ from the query parameter names.
        String SearchProperty = getQueryParameter("FilterProperty")!=null? getQueryParameter("FilterProperty"):"";
        String filterValue = getQueryParameter("FilterValue")!=null?getQueryParameter("FilterValue"):"";
        
        
        Element eLDAPCommand = new Element("LDAPCommand");
        eLDAPCommand.setAttribute("name", "searchLdapServer");
        
        eLDAPCommand.addContent(new Element("ServerName").addContent(serverName));
        eLDAPCommand.addContent(new Element("SearchValue").addContent(searchValue));        
        eLDAPCommand.addContent(new Element("IsUser").addContent(sisUser)); 
        eLDAPCommand.addContent(new Element("searchProp").addContent(SearchProperty)); 
        eLDAPCommand.addContent(new Element("filter").addContent(filterValue));         

        // The service reply is returned as-is; its status is not inspected here.
        doc = kvServiceProcessor.runCommand(LDAP_SERVICE, new Document(eLDAPCommand));
        
        return createJDOMRepresentation(MediaType.APPLICATION_XML, doc);
    }
    
    /**
     * 
     * Search the LDAP server
     * 
     * @return A representation of the search result (XML)
     * @throws ResourceException
     */
    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException
    {
        if (!shadowLdapUtil.checkPermission()){
            // POST reports a failed permission check by wrapping a WebSystemException, while GET
            // sets a 401 status directly.
            throw new ResourceException( new WebSystemException("UNAUTHORIZED"));
        }
        Document document = getValidatedEntityAsDocument(entity);        
        
        return createJDOMRepresentation(MediaType.APPLICATION_XML, doPost(document));
    }

    private Document doPost(Document document)
    {

        // ServerName and IsUser are passed on untrimmed and are null when absent. SearchValue is
        // trimmed, so that child must be present.
        Element searchData = JDOMUtil.selectElement(document, "Data");               
        String curServer= searchData.getChildText("ServerName"); 
        String searchValue= searchData.getChildText("SearchValue").trim();              
        String isUser= searchData.getChildText("IsUser");
        
        // Unlike the GET command, this one carries no searchProp or filter elements.
        Element eLDAPCommand = new Element("LDAPCommand");
        eLDAPCommand.setAttribute("name", "searchLdapServer");
        
        eLDAPCommand.addContent(new Element("ServerName").addContent(curServer));
        eLDAPCommand.addContent(new Element("SearchValue").addContent(searchValue));        
        eLDAPCommand.addContent(new Element("IsUser").addContent(isUser));     

        return kvServiceProcessor.runCommand(LDAP_SERVICE, new Document(eLDAPCommand));
    }
}
