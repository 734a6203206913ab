/*
 * Handles a POST that appends a new LDAP server entry to the directory service configuration.
 * acceptRepresentation checks permission and parses the body. doPost then reads the current
 * DirectoryServiceConfig through ShadowAccess, rejects a duplicate server name, runs the time-zone
 * pre-save step and posts the whole modified config back. After that it runs sync-mode,
 * user-schema and optional Apache updates. Failures in those later steps do not stop the save:
 * their messages are gathered in errorMsg and reported together as a WebUserException after the
 * config is already written.
 */
package com.cymelia.docushare.avalon.falcon.ldap.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import javax.naming.directory.DirContext;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * REST method to create a new LDAP Server
 * 
 * POST: To add a new LDAP server configuration
 * 
 * URL: /shadow/falcon/ldap/addLDAPServer
 * 
 * INPUT: XML representation of DirConfigLDAP object
 * 
 * OUTPUT: XML representation of status
 * 
 * AUTHENTICATION: default
 * 
 */
@BaseRoute("/shadow")
@Path("/falcon/ldap/addLDAPServer")
@Documentation("ShadowLdapAddServerDocumentation.xml")
public class ShadowLdapAddServer extends ShadowResource
{
    protected DirContext ctx;
    
    private final ShadowAccess shadowAccess;
    private  ShadowLdapServerConfig shadowLdapServerConfig;
    private ShadowLdapUtil shadowLdapUtil;
    /**
     * Collects semicolon-terminated messages from the steps that may fail; if it is non-empty at
     * the end of doPost, a WebUserException is thrown instead of returning the result.
     */
    private String errorMsg="";
    
    @Inject
    public ShadowLdapAddServer(final ShadowAccess shadowAccess, ShadowLdapServerConfig shadowLdapServerConfig, ShadowLdapUtil shadowLdapUtil )
    {
        this.shadowAccess = shadowAccess;
        this.shadowLdapServerConfig=shadowLdapServerConfig;
        this.shadowLdapUtil=shadowLdapUtil;
    }
    
    /**
     * 
     * add new LDAP setting to config
     * 
     * @param entity
     * @return A representation of the result of adding the server. (XML)
     * @throws ResourceException
     */
    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException
    {
        // Permission is checked before the body is read, so an unauthorized caller gets a 401
        // without the entity being parsed.
        if (!shadowLdapUtil.checkPermission()){
            throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
        }
        Document document = getValidatedEntityAsDocument(entity);        
        
        return createJDOMRepresentation(MediaType.APPLICATION_XML, doPost(document));
    }

    /**
     * Synchronized on this instance, so calls sharing it cannot interleave their read, duplicate
     * check and write of the config.
     */
    private synchronized Element doPost(Document document) throws ResourceException
    {
       
        // Get Directory Service Settings
        String url = "/elf/service/com.cymelia.falcon.directory.service.KVServiceImpl/config";
        Document originalConfig= shadowAccess.get(url);
    
        // Cloned so the copy can be edited and serialized without changing originalConfig.
        Element eDirectoryServiceConfig = (Element) JDOMUtil.selectElement(originalConfig,
                "DirectoryServiceConfig").clone();
        
        Element eDirConfigLDAP = (Element) JDOMUtil.selectElement(document, "DirConfigLDAP").clone(); 
        // The name is trimmed and written back, so the stored entry and the duplicate check both
        // use the trimmed form; for example "  Corp " becomes "Corp".
        String serverName= JDOMUtil.selectElement(eDirConfigLDAP, "Config/BasicConfig/ServerName").getText().trim();
        JDOMUtil.selectElement(eDirConfigLDAP, "Config/BasicConfig/ServerName").setText(serverName);
        
        // Make sure server name has not been used
        List<Element> servers = eDirectoryServiceConfig.getChild("DirConfigLDAPServers").getChildren();
        for (Element server : servers)
        {
            // Comparison ignores case: an existing "corp" makes a new "CORP" fail with 400 before
            // anything is saved.
            if (JDOMUtil.selectElement(server, "Config/BasicConfig/ServerName")
                    .getText().equalsIgnoreCase(serverName)){
                throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "Server Name already exists.");
            }
        }
        
        try{
            //convert time to gmt in all policy
            eDirConfigLDAP=shadowLdapServerConfig.preSaveProcess(eDirConfigLDAP,false);
        }catch (Exception e){
            // If pre-processing fails, the unprocessed eDirConfigLDAP is kept and the add
            // continues; only the message is recorded.
            errorMsg+=shadowLdapServerConfig.getMsg("failedToUpdateTimeZone")+";";
        }
        
        // Add the new server to the LDAP server list
        eDirectoryServiceConfig.getChild("DirConfigLDAPServers").addContent(eDirConfigLDAP);
        
        XMLOutputter outputter = new XMLOutputter();
        // The full config with the new server appended is serialized and sent to the same url it
        // was read from.
        String sContent=outputter.outputString(eDirectoryServiceConfig);
        System.out.println("ADDSERVER LOG: get eDirectoryServiceConfig");
        
        Document doc = null;
          try{
              doc = shadowAccess
                      .post( url, sContent);
          }catch (ResourceException e){
            System.out.println(e);
            throw e;
          }
          
          // The save counts only if the reply's status text reads true (case ignored); anything
          // else gives a 500 before any follow-up step runs.
          Element eStatus = JDOMUtil.selectElement(doc, "//status");
          if (!eStatus.getText().equalsIgnoreCase("true")){
              throw new ResourceException(Status.SERVER_ERROR_INTERNAL, "failed to add LDAP server");
          }
          
          try{
              // These follow-ups run only after a successful save, so an error here leaves the new
              // server saved while still reporting failure to the caller.
              shadowLdapServerConfig.checkSyncMode(eDirConfigLDAP);
          }catch (Exception e){
              errorMsg+=shadowLdapServerConfig.getMsg("failedToUpdateSyncMode")+";";
          }
          
          //Update Schema if needed
          try{
              shadowLdapServerConfig.updateUserSchema(eDirectoryServiceConfig);
          }catch (Exception e){
              errorMsg+=shadowLdapServerConfig.getMsg("failedToUpdatePropertySchema")+";";
          }
          
          //Update Apache Config if needed
         boolean updateApache=false;
         try{
             // Apache config is updated only when ApacheLDAPConfigFilePath has non-blank text. A
             // missing element makes getChildTextTrim return null, and the resulting exception is
             // caught and recorded like a failed update.
             updateApache = (eDirectoryServiceConfig.getChildTextTrim(
                     "ApacheLDAPConfigFilePath").length()>0);
            if (updateApache){
               shadowLdapServerConfig.updateApacheWebServerLdapConf(eDirectoryServiceConfig);   
            }
        }catch (Exception e){
            errorMsg+=shadowLdapServerConfig.getMsg("failedToUpdateApacheConf")+";";
        }      
        if(errorMsg.length()>0){
            throw new WebUserException(errorMsg);
        }
        // Reached only when every step succeeded; the caller gets
        // <data><result>true</result></data>.
        return new Element("data").addContent(new Element("result").addContent("true"));
    }
}
