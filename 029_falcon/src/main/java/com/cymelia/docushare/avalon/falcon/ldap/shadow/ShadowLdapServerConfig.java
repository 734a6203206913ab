/*
 * Serves one LDAP server's settings as XML and saves edits back into the whole directory service
 * configuration. A GET reads the full configuration, picks the server whose ServerName matches the
 * query parameter, ignoring case, or else the first server, and converts its sync start date and
 * time from GMT into the user's timezone. A POST replaces the stored server that has the same name
 * with the submitted DirConfigLDAP, after converting its schedule to GMT and dropping property
 * mappings that have no LDAP attribute, and then posts the whole configuration back. After a
 * confirmed save it updates the sync timer event, the user schema and, when relevant settings
 * changed, the Apache LDAP config. Failures in those later steps are collected in errorMsg as
 * localized messages and reported together as one user error.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.naming.directory.DirContext;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/ldap/ServerConfig")
@Documentation("ShadowLdapServerConfigDocumentation.xml")
public class ShadowLdapServerConfig extends ShadowResource {
	

    protected DirContext ctx = null;
    

    private final ShadowAccess shadowAccess;
    /**
     * GET on this URL returns the full DirectoryServiceConfig, and doPost posts the whole edited
     * configuration back to it, expecting a reply whose status element reads true.
     */
    private final String LDAP_CONFIG_URL = "/elf/service/com.cymelia.falcon.directory.service.KVServiceImpl/config";
    private final String PROP_URL = "/object/%s/falcon/properties"; 
	/**
	 * Selects user and group mapping rows whose LDAPAttribute is empty; removeEmptyPropMapping
	 * deletes them before a save.
	 */
	private final String XPATH_EMPTY_USER_PROPERTY = "Config/GlobalPropertyMapUsers/GlobalPropertyMap/GlobalPropertyMapRow[LDAPAttribute='']";
	private final String XPATH_EMPTY_GROUP_PROPERTY = "Config/GlobalPropertyMapGroups/GlobalPropertyMap/GlobalPropertyMapRow[LDAPAttribute='']";

	
	private final String MESSAGE_URL = "/l10n/messages/falcon.Ldap.Configuration/messages.xml";
    /**
     * Collects localized failure messages from doPost's later steps, each followed by ';'; a
     * non-empty value at the end of doPost becomes a WebUserException.
     */
    private String errorMsg = "";

	
    /**
     * Loaded lazily by the first getMsg call and reused after that.
     */
    private Document msgDoc = null;
    
    @Inject
    public  ShadowLdapServerConfig(ShadowAccess shadowAccess) {
         this.shadowAccess = shadowAccess;
    }
    
    @Inject
    private ShadowLdapUtil shadowLdapUtil;
    
    @Get("xml")
    public Representation represent() throws ResourceException {
    	if(shadowLdapUtil.checkPermission()==false)
    		throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
    	// A missing parameter becomes "", so unless a server's name is empty the loop finds no
    	// match and the first server is returned.
    	String serverName = getQueryParameter("ServerName") != null ? getQueryParameter("ServerName") : "";

        Document originalConfig = shadowAccess.get(LDAP_CONFIG_URL);
        // Works on a JDOM deep clone, so detaching a server element below leaves originalConfig
        // unchanged.
        Element eDirectoryServiceConfig = (Element) JDOMUtil.selectElement(originalConfig, "DirectoryServiceConfig").clone(); 
        
        List<Element> servers = eDirectoryServiceConfig.getChild("DirConfigLDAPServers").getChildren();
        for(Element server: servers){
        	// Returning straight after detach matters because detach removes the element from the
        	// list being iterated. Passing true converts the stored GMT schedule into the user's
        	// timezone.
        	if(JDOMUtil.selectElement(server, "Config/BasicConfig/ServerName").getText().equalsIgnoreCase(serverName))
				return createJDOMRepresentation(MediaType.APPLICATION_XML, 
						updateDateWithTimezoneWithoutException((Element) server.detach(),true));
        }
        // The fallback server gets the same timezone conversion as a matched server.
        return createJDOMRepresentation(MediaType.APPLICATION_XML, 
        		updateDateWithTimezoneWithoutException((Element) servers.get(0).detach(),true));
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
    	if(shadowLdapUtil.checkPermission()==false)throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
        // The permission check runs before the body is parsed, so unauthorized callers get 401
        // even with a malformed body.
        Document document = getValidatedEntityAsDocument(entity);
        return createJDOMRepresentation(MediaType.APPLICATION_XML, doPost(document));
    }
    
  
    /**
     * Swaps the submitted server entry in for the stored one with the same name, saves, then runs
     * the follow-up steps; each step catches its own failure so one failure does not stop the
     * rest.
     */
    private Element doPost(Document document) throws ResourceException {
        Document originalConfig = shadowAccess.get(LDAP_CONFIG_URL);
        Element eDirectoryServiceConfig = (Element) JDOMUtil.selectElement(originalConfig, "DirectoryServiceConfig").clone(); 
        Element eDirConfigLDAP = (Element) JDOMUtil.selectElement(document, "DirConfigLDAP").clone(); 
       
        List<Element> servers = eDirectoryServiceConfig.getChild("DirConfigLDAPServers").getChildren();
        Element tmp = null;
        
        for(Element server: servers){
        	// The name match ignores case, and if several stored servers match, the last one wins.
        	if(JDOMUtil.selectElement(server, "Config/BasicConfig/ServerName").getText().equalsIgnoreCase(JDOMUtil.selectElement(eDirConfigLDAP, "Config/BasicConfig/ServerName").getText()))
				tmp = server;
        }
        // An unknown server name saves nothing: the submitted element is echoed back without
        // timezone conversion or any follow-up step.
        if(tmp==null)
        	return (Element) eDirConfigLDAP.detach();
        // tmp still holds the old entry after removal, and compareModification later compares it
        // with the new one.
        eDirectoryServiceConfig.getChild("DirConfigLDAPServers").removeContent(tmp);
        

        try {
			// With false the schedule goes from the user's timezone to GMT. If conversion throws,
			// eDirConfigLDAP keeps the submitted element, which is still saved, and only a message
			// is recorded.
			eDirConfigLDAP = preSaveProcess(eDirConfigLDAP,false);
		} catch (Exception e) {
			errorMsg += getMsg("failedToUpdateTimeZone")+";";
		}
        
        eDirectoryServiceConfig.getChild("DirConfigLDAPServers").addContent(eDirConfigLDAP);
        
        XMLOutputter outputter = new XMLOutputter();
        
        // The whole configuration, with the replaced server appended at the end of
        // DirConfigLDAPServers, is sent as a single XML string.
        String sContent = outputter.outputString(eDirectoryServiceConfig);
       
        Document doc = null;
        try {
       	 doc = shadowAccess.post(LDAP_CONFIG_URL, sContent);
        } catch (ResourceException e) {
       	 System.out.println(e);
       	 // The original exception is printed and replaced by a plain 500.
       	 throw new ResourceException(Status.SERVER_ERROR_INTERNAL);
        }        
        Element eStatus = JDOMUtil.selectElement(doc, "//status");
        // Without a status of true, ignoring case, the request fails with 500 and none of the
        // follow-up steps run.
        if(!eStatus.getText().equalsIgnoreCase("true")){
        	throw new ResourceException(Status.SERVER_ERROR_INTERNAL);
        }
        String returnMsg = getMsg("saveSucceeded");
        
        try {
        	checkSyncMode(eDirConfigLDAP);
		} catch (Exception e) {
			errorMsg += getMsg("failedToUpdateSyncMode")+";";
		}

        try {
        	updateUserSchema(eDirectoryServiceConfig);
		} catch (Exception e) {
			errorMsg += getMsg("failedToUpdatePropertySchema")+";";

		}
		boolean updateApache = false;
        try {
			// The Apache config is rewritten only when ApacheLDAPConfigFilePath is non-blank and
			// compareModification finds a change between the old entry tmp and the saved one. On
			// success the restart notice is appended to returnMsg after a '*' separator.
			updateApache = eDirectoryServiceConfig.getChildTextTrim("ApacheLDAPConfigFilePath").length()>0?compareModification(tmp, eDirConfigLDAP):false;
			if(updateApache){
				updateApacheWebServerLdapConf(eDirectoryServiceConfig);
				returnMsg+="*"+getMsg("restartWebServer");
			}
		} catch (Exception e) {
			errorMsg += getMsg("failedToUpdateApacheConf")+";";
		}
		// These messages are thrown even though the configuration itself was already saved.
		if(errorMsg.length()>0)
			throw new WebUserException(errorMsg);
        // Success reply: data containing result true and returnmsg with the save message and any
        // restart notice.
        return new Element("data").addContent(new Element("result").addContent("true"))
		.addContent(new Element("returnmsg").addContent(returnMsg));
    }

    /**
     * Reads the text of /labels/<msgKey> from the messages document; any failure, including a
     * missing label, logs and returns msgKey itself so callers still have text to show.
     */
    protected String getMsg(String msgKey){
		try{
			if(msgDoc==null)
				msgDoc = shadowAccess.get(MESSAGE_URL);
			return JDOMUtil.selectElement(msgDoc, "/labels/"+msgKey).getText();
		}catch(Exception e){
			System.err.println("ShadowLdapServerConfig.getMsg met Exception "+e.getMessage());
			return msgKey;
		}
	}
    
   
 	 protected void updateApacheWebServerLdapConf(Element eDirectoryServiceConfig) throws Exception{
 		shadowLdapUtil.updateApacheWebServerLdapConf(eDirectoryServiceConfig);
     }
    

	/**
	 * Returns true when a setting the Apache LDAP config depends on differs; values are compared
	 * trimmed and, except the agent password, ignoring case, and any lookup failure also counts as changed.
	 */
	private boolean compareModification(Element oldConfig, Element newConfig) {
		try{

			if(!JDOMUtil.selectElement(oldConfig, "Config/BasicConfig/AgentPassword").getTextTrim()
					.equals(JDOMUtil.selectElement(newConfig, "Config/BasicConfig/AgentPassword")
					.getTextTrim())) 
				return true;

			if(!JDOMUtil.selectElement(oldConfig, "Config/BasicConfig/AgentDN").getTextTrim()
					.equalsIgnoreCase(JDOMUtil.selectElement(newConfig, "Config/BasicConfig/AgentDN")
					.getTextTrim())) 
				return true;
			
			if(!JDOMUtil.selectElement(oldConfig, "Config/BasicConfig/NamespaceRoot").getTextTrim()
					.equalsIgnoreCase(JDOMUtil.selectElement(newConfig, "Config/BasicConfig/NamespaceRoot")
					.getTextTrim())) 
				return true;
			
			if(!JDOMUtil.selectElement(oldConfig, "Config/BasicConfig/EnableSSL").getTextTrim()
					.equalsIgnoreCase(JDOMUtil.selectElement(newConfig, "Config/BasicConfig/EnableSSL")
					.getTextTrim())) 
				return true;

			if(!JDOMUtil.selectElement(oldConfig, "Config/BasicConfig/Hosts").getTextTrim()
					.equalsIgnoreCase(JDOMUtil.selectElement(newConfig, "Config/BasicConfig/Hosts")
					.getTextTrim())) 
				return true;

			if(!JDOMUtil.selectElement(oldConfig, "Config/BasicConfig/Port").getTextTrim()
					.equalsIgnoreCase(JDOMUtil.selectElement(newConfig, "Config/BasicConfig/Port")
					.getTextTrim())) 
				return true;
			
			// Unlike the checks above, equal username mappings end the method with false, and only
			// a difference falls through to true; a missing mapping row throws and the catch
			// reports true as well.
			if(JDOMUtil.selectElement(oldConfig, "Config/GlobalPropertyMapUsers/GlobalPropertyMap/GlobalPropertyMapRow[DSProperty='com.cymelia.xcm.elf.User/username']/LDAPAttribute").getTextTrim()
					.equalsIgnoreCase(JDOMUtil.selectElement(newConfig, "Config/GlobalPropertyMapUsers/GlobalPropertyMap/GlobalPropertyMapRow[DSProperty='com.cymelia.xcm.elf.User/username']/LDAPAttribute")
					.getTextTrim())) 
				return false;
			
			return true;
			
		}catch(Exception e){
			System.err.println("ShadowLdapServerConfig.compareModification met Exception "+e.getMessage());
			return true;
		}
	}
 	
 	
   /**
    * Timezone conversion runs first and its exceptions propagate; removal of empty mappings then
    * logs and swallows its own errors. bGET chooses the conversion direction as in
    * updateDateWithTimezone.
    */
   protected Element preSaveProcess(Element eReturn, boolean bGET) throws Exception{
	   Element eAfterUpdatingTimezone = updateDateWithTimezone(eReturn,bGET);
	   Element eAfterRemovingEmptyProp = removeEmptyPropMapping(eAfterUpdatingTimezone);
	   return eAfterRemovingEmptyProp;
   }
   
   /**
    * Edits the given element in place and returns it. Each matched row is removed from the first
    * GlobalPropertyMap under the users or groups section.
    */
   private Element removeEmptyPropMapping(Element eReturn){
		try {
			List<Element> lsEmptyUserProps = JDOMUtil.selectElements(eReturn, XPATH_EMPTY_USER_PROPERTY);
			if(lsEmptyUserProps!=null&&lsEmptyUserProps.size()>0){
				Element eGlobalPropertyMap = JDOMUtil.selectElement(eReturn, "Config/GlobalPropertyMapUsers/GlobalPropertyMap");
				for(Element eEmptyUserProp:lsEmptyUserProps)
					eGlobalPropertyMap.removeContent(eEmptyUserProp);
			}
			List<Element> lsEmptyGroupProps = JDOMUtil.selectElements(eReturn, XPATH_EMPTY_GROUP_PROPERTY);
			if(lsEmptyGroupProps!=null&&lsEmptyGroupProps.size()>0){
				Element eGlobalPropertyMap = JDOMUtil.selectElement(eReturn, "Config/GlobalPropertyMapGroups/GlobalPropertyMap");
				for(Element eEmptyGroupProp:lsEmptyGroupProps)
					eGlobalPropertyMap.removeContent(eEmptyGroupProp);
			}
		} catch (Exception e) {
			System.err.println("ShadowLdapServerConfig.removeEmptyPropMapping met Exception "+e.getMessage());
		}
		return eReturn;
   }
   
   /**
    * Used by GET so that a missing or unparsable schedule still returns the server, just
    * unconverted.
    */
   private Element updateDateWithTimezoneWithoutException(Element eReturn, boolean bGET){
	   try {
		   return updateDateWithTimezone(eReturn,bGET);
	   } catch (Exception e){
		   e.printStackTrace();
		   return eReturn;
	   }
   }
   
   /**
    * bGET true parses in GMT and formats in the user's timezone; false does the reverse. For a
    * user zone five hours behind GMT, a stored SyncTime of 03:30:00 with bGET true becomes
    * 22:30:00 and SyncStartDate moves back one day. Both elements are changed in place.
    */
   private  Element updateDateWithTimezone(Element eReturn, boolean bGET) throws Exception{
		try{
			Element eDate = JDOMUtil.selectElement(eReturn, "Config/SyncSchedule/SyncStartDate");
			Element eTime = JDOMUtil.selectElement(eReturn, "Config/SyncSchedule/SyncTime");
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// TimeZone.getTimeZone falls back to GMT for an ID it does not recognize.
			sdf.setTimeZone(TimeZone.getTimeZone((bGET)?"GMT":shadowLdapUtil.getUserTimezone()));
			String syncDateString = eDate.getText()+" "+eTime.getText();
			Date d = sdf.parse(syncDateString);
			sdf.setTimeZone(TimeZone.getTimeZone((bGET)?shadowLdapUtil.getUserTimezone():"GMT"));
			String newDateString = sdf.format(d);
			// The pattern puts one space between date and time, so the split gives the date part
			// and the time part; the else branch only logs.
			int index = newDateString.indexOf(" ");
			if(index>-1){
				eDate.setText(newDateString.substring(0, index));
    			eTime.setText(newDateString.substring(index+1, newDateString.length()));
			} else {
				System.out.println("Warning: ShadowLdapServerConfig.updateDateWithTimezone space index is -1: "+newDateString);
			}
			return eReturn;
		} catch(ParseException pe) {
			System.err.println("ShadowLdapServerConfig.updateDateWithTimezone met ParseException "+pe.getMessage());
			throw pe;
		} catch(Exception e){
			System.err.println("ShadowLdapServerConfig.updateDateWithTimezone met Exception "+e.getMessage());
			throw e;
		}
   }
   
   protected void updateUserSchema(Element eDirectoryServiceConfig) throws Exception{
	   shadowLdapUtil.updateUserSchema(eDirectoryServiceConfig);
	   
    }
   
   
    /**
     * Pull mode, a scheduled timer event, applies only when EnableListener is "false" and
     * SyncScheduleMode is non-zero; any other combination, such as mode 0, disables the server's
     * timer event instead. A non-numeric mode throws NumberFormatException, which doPost records
     * as a sync-mode failure.
     */
    protected boolean checkSyncMode(Element eDirConfigLDAP) throws Exception{
    	
    	String listener =  JDOMUtil.selectElement(eDirConfigLDAP, "Config/SyncSchedule/EnableListener").getText();
    	int syncMode = Integer.valueOf(JDOMUtil.selectElement(eDirConfigLDAP, "Config/SyncSchedule/SyncScheduleMode").getText());
    	
    	if( listener.equalsIgnoreCase("false") && syncMode!=0){
    		return processPULLMode(eDirConfigLDAP);
    	} else {
    		return processPUSHMode(JDOMUtil.selectElement(eDirConfigLDAP, "Config/BasicConfig/ServerName").getText());
    	}
      
    }
    
    /**
     * Creates the timer event when the server has none. When the first existing event is enabled
     * and its TimerEvent XML equals the new one, ignoring case, nothing changes; otherwise that
     * event is updated through its handle.
     */
    private boolean processPULLMode(Element eDirConfigLDAP) throws Exception{
    	
    	try{
    		
			String serverName = JDOMUtil.selectElement(eDirConfigLDAP, 
			"Config/BasicConfig/ServerName").getText();
			
			Document instanceDoc = shadowLdapUtil.getEventInstance(serverName);
			Element eObject =  JDOMUtil.selectElement(instanceDoc, "/found/objects/object[1]");
			// updateDateWithTimezone with true edits eDirConfigLDAP in place, so after this step
			// the element, which doPost also placed in its configuration tree, holds the schedule
			// in the user's timezone again; the string already posted keeps GMT.
			if(eObject==null){
				return shadowLdapUtil.createSyncEvent(updateDateWithTimezone(eDirConfigLDAP,true));
			} else {
				Element eTimerEvent = shadowLdapUtil.generateTimeEventElement(updateDateWithTimezone(eDirConfigLDAP,true));
				Element eOTE = JDOMUtil.selectElement(eObject, "TimerEvent");
				if( JDOMUtil.selectElement(eObject, "EventFilter/enabled").getText().equalsIgnoreCase("true") &&
						JDOMUtil.jdomToString(eOTE).equalsIgnoreCase(JDOMUtil.jdomToString(eTimerEvent))) 
					return true;
				
				String handle = eObject.getAttribute("handle").getValue();
				return shadowLdapUtil.UpdateSyncEvent(handle, eTimerEvent);
			}	
				
		}catch(Exception e){
			System.err.println("ShadowLdapServerConfig.processPULLMode met Exception e: " + e.getMessage());
			throw e;
		}
    }
    
    
    /**
     * No event, or one whose enabled flag is already "false", needs no action; otherwise the first
     * found event is disabled through its handle.
     */
    protected boolean processPUSHMode(String serverName) throws Exception{

		try{
			
			Document instanceDoc = shadowLdapUtil.getEventInstance(serverName);
			Element eObject =  JDOMUtil.selectElement(instanceDoc, "/found/objects/object[1]");
			if(eObject==null){
				return true;
			} else {				
				Element eEnable =  JDOMUtil.selectElement(eObject, "EventFilter/enabled");
				if( eEnable.getText().equalsIgnoreCase("false")) 
					return true;
				
				String handle = eObject.getAttribute("handle").getValue();
				return shadowLdapUtil.disableSyncEvent(handle);
			}			
		}catch(Exception e){
			System.err.println("ShadowLdapServerConfig.processPUSHMode met Exception e: " + e.getMessage());
			throw e;
		}
	}
    
 
    
}
