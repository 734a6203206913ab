/*
 * Handles XML posts whose alias path segment picks add, edit or delete of an incoming mail server.
 * The site mail preferences document is fetched, its IncomingMailServers list is changed using the
 * posted IncomingMailServer document, and the whole document is put back. Edit also copies the
 * server's settings into each matching account entry of the email service config, and delete
 * removes those entries; both then post the config back. Servers and accounts are matched by
 * mailServerAlias, quoted through xpathLiteral. Any other alias changes nothing, and the response
 * body is always empty.
 */
package com.cymelia.docushare.avalon.falcon.email.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.resource.PipelineResourceAccess;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.service.BaseRunCommand;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * Adds, edits or deletes an incoming mail server in the mail admin preferences.
 */
@BaseRoute("/shadow")
@Path("/falcon/mailAdminPreferences/{alias}")
@Documentation("documentation.xml")
public class MailAdminPreferences extends BaseRunCommand {

    private final ShadowAccess shadowAccess;
    private final PipelineResourceAccess resourceAccess;

    public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");
  
    @Inject
    public MailAdminPreferences(final ShadowAccess shadowAccess, final PipelineResourceAccess resourceAccess) {
        this.shadowAccess = shadowAccess;
        this.resourceAccess = resourceAccess;
        
    }

    @Post("xml")
    public Representation acceptRepresentation(final Representation entity) throws ResourceException,
            IOException, WebUserException {
        String alias = (String)getRequest().getAttributes().get("alias");

        // Extract the Document from the posted entity.
        Document serverDoc = getValidatedEntityAsDocument(entity);
        JDOMUtil.jdomToString(serverDoc);
        
        Document mailPreferencesDoc = shadowAccess.get(
                                "/elf/preferences/falcon.admin.mail/adminEmail/site");
        JDOMUtil.jdomToString(mailPreferencesDoc);
        
        switch (alias) {
            case "add":
                insertServerToPreferences(mailPreferencesDoc, serverDoc);
                updatePreferences(mailPreferencesDoc);
                break;
            case "edit":
                // The alias is read here because insertServerToPreferences moves the root element
                // out of serverDoc, leaving nothing to read it from afterwards.
                String mailServerAlias = JDOMUtil.ref(serverDoc, "/IncomingMailServer/mailServerAlias", "");
                // Removal comes before insertion so that the alias lookup finds only the old entry
                // and not the newly added one.
                removeServerFromPreferences(mailPreferencesDoc, serverDoc);
                insertServerToPreferences(mailPreferencesDoc, serverDoc);
                updatePreferences(mailPreferencesDoc);
                // This runs after the preferences are saved because it reads the server settings
                // back from the updated preferences document.
                updateServerAccountsFromConfig(mailPreferencesDoc, mailServerAlias);
                break;
            case "delete":
                removeServerFromPreferences(mailPreferencesDoc, serverDoc);
                updatePreferences(mailPreferencesDoc);
                
                // The email service config is fetched only on delete; edit fetches its own copy
                // inside updateServerAccountsFromConfig.
                Document mailConfigDoc = shadowAccess.get("/falcon/email/config/get");
                removeFolderEmailAccountsFromConfig(mailConfigDoc, serverDoc);

                updateConfig(mailConfigDoc);
                
                break;
            default:
                break;
        }
        return new EmptyRepresentation();
    }

    // Quotes a value as an XPath string literal, using concat() when it holds both quote kinds.
    private static String xpathLiteral(String value) {
        if (value.indexOf('\'') < 0) {
            return "'" + value + "'";
        }
        if (value.indexOf('"') < 0) {
            return "\"" + value + "\"";
        }
        // "O'Brien" gives "O'Brien" in double quotes, while a'b"c, which holds both kinds, gives
        // concat('a', "'", 'b"c').
        return "concat('" + value.replace("'", "', \"'\", '") + "')";
    }
    
    private void removeFolderEmailAccountsFromConfig(Document mailConfigDoc, Document serverDoc) {
        String mailServerAlias = JDOMUtil.ref(serverDoc, "/IncomingMailServer/mailServerAlias", ""); 
        // For an alias of "main" this selects
        // /EmailServiceConfig/IncomingMailServer[mailServerAlias='main'], and every match is
        // detached from the config document.
        String accountXpath = String.format(
                "/EmailServiceConfig/IncomingMailServer[mailServerAlias=%s]", xpathLiteral(mailServerAlias));
        List<Element> accountEleList = JDOMUtil.selectElements(mailConfigDoc.getRootElement(),
                accountXpath);
        for (Element accountEle : accountEleList) {
          accountEle.detach();
        }
    }

    
    private void removeServerFromPreferences(Document mailPreferencesDoc, Document serverDoc) {
        String mailServerAlias = JDOMUtil.ref(serverDoc, "/IncomingMailServer/mailServerAlias", ""); 
        String prefsPathToServer = String.format(
                "/preferences/IncomingMailServers/IncomingMailServer[mailServerAlias=%s]",
                xpathLiteral(mailServerAlias));
        Element serverEleToEdit = JDOMUtil.selectElement(
                mailPreferencesDoc, prefsPathToServer);
        serverEleToEdit.detach(); // this removes serverEleToEdit from mailPreferencesDoc
    }
    
    private void insertServerToPreferences(Document mailPreferencesDoc, Document serverDoc) {
        Element serversEle = JDOMUtil.selectElement(mailPreferencesDoc, "/preferences/IncomingMailServers");
        // detachRootElement moves the posted server element into the preferences and leaves
        // serverDoc without a root, so any read from serverDoc has to come first.
        serversEle.addContent(serverDoc.detachRootElement());
    }
    
    private void updatePreferences(Document mailPreferencesDoc) {
        //put to preferences
        String putUrl = "/elf/preferences/falcon.admin.mail/adminEmail/site/public";
        // The whole modified preferences document is written back in one put.
        resourceAccess.putStuple(putUrl, mailPreferencesDoc);        
    }
    
    
    private void updateConfig(Document mailConfigDoc) {
        //post to config
        String postUrl = "/elf/service/com.cymelia.docushare.emailservicefalcon.KVServiceImpl/config";
        // The whole config document is posted back, not just the changed accounts.
        resourceAccess.postStuple(postUrl, mailConfigDoc);        
    }

    
    private void updateServerAccountsFromConfig(Document mailPreferencesDoc, String mailServerAlias) {
        JDOMUtil.jdomToString(mailPreferencesDoc);
        
        String prefsPathToServer = String.format(
                "/preferences/IncomingMailServers/IncomingMailServer[mailServerAlias=%s]",
                xpathLiteral(mailServerAlias));
       
        // get the server settings from the updated preferences
        String mailServerHost = JDOMUtil.ref(mailPreferencesDoc, prefsPathToServer + "/host", "");  
        String mailServerDescription = JDOMUtil.ref(mailPreferencesDoc, prefsPathToServer + "/mailServerDescription", "");  
        String port = JDOMUtil.ref(mailPreferencesDoc, prefsPathToServer + "/port", "");  
        String protocol = JDOMUtil.ref(mailPreferencesDoc, prefsPathToServer + "/protocol", "");  
        String enable = JDOMUtil.ref(mailPreferencesDoc, prefsPathToServer + "/enable", "");  
        
        Document mailConfigDoc = shadowAccess.get("/falcon/email/config/get");
        String accountXpath = String.format(
                "/EmailServiceConfig/IncomingMailServer[mailServerAlias=%s]", xpathLiteral(mailServerAlias));
        List<Element> accountEleList = JDOMUtil.selectElements(mailConfigDoc.getRootElement(),
                accountXpath);
        // Expects each matching account to already hold host, mailServerDescription, protocol,
        // port and enable children. Detaching each one and adding it again moves it to the end of
        // the account element, so after the loop these five follow the other children in that
        // order.
        for (Element accountEle : accountEleList) {
          Element mailServerHostEle = JDOMUtil.selectElement(accountEle, "host");
          mailServerHostEle.setText(mailServerHost);
          accountEle.addContent(mailServerHostEle.detach());
          
          Element mailServerDescriptionEle = JDOMUtil.selectElement(accountEle, "mailServerDescription");
          mailServerDescriptionEle.setText(mailServerDescription);
          accountEle.addContent(mailServerDescriptionEle.detach());

          Element protocolEle = JDOMUtil.selectElement(accountEle, "protocol");
          protocolEle.setText(protocol);
          accountEle.addContent(protocolEle.detach());
          
          Element portEle = JDOMUtil.selectElement(accountEle, "port");
          portEle.setText(port);
          accountEle.addContent(portEle.detach());
          
          Element enableEle = JDOMUtil.selectElement(accountEle, "enable");
          enableEle.setText(enable);
          accountEle.addContent(enableEle.detach());

        }
        
        JDOMUtil.jdomToString(mailConfigDoc);
        
        updateConfig(mailConfigDoc);
    }
       
}
