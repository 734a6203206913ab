/*
 * Supports LDAP directory configuration by talking to the shadow resource layer and a SPARQL
 * search. It checks whether the current user belongs to the administrators group, reads the user's
 * timezone, and sets the generated capability of User schema properties that LDAP maps. It also
 * creates, updates or disables the scheduled directorySyncEvent object for each LDAP server, and
 * rewrites an Apache LDAP config file from the same configuration element. Each remote call goes
 * through the injected ShadowAccess using the URL constants, and the user handle is fetched from
 * UserHandleProvider on every call. createSyncEvent builds its timer data with
 * generateTimeEventElement and needs two posts in order, because the event filter refers to the
 * handle returned by the first post.
 */
package com.cymelia.docushare.avalon.falcon.ldap.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.features.SparqlSearch;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.resource.ResourceException;

public class ShadowLdapUtil {   
    
    private final ShadowAccess shadowAccess;
    private final UserHandleProvider userHandleProvider;
    
    /**
     * Field-injected provider; get() is called once per search rather than holding one
     * SparqlSearch instance.
     */
    @Inject private Provider<SparqlSearch> sparqlSearchProvider;
    
    private final String XPATH_GROUP_HANDLE = "found/objects/object[1]/@handle";
    /**
     * The %s is filled with the administrators group handle, so the XPath matches a memberOf entry
     * whose text equals that handle exactly.
     */
    private final String XPATH_MEMBER_OF = "found/objects/object[1]/Principals/memberOf[text()='%s']";
    /**
     * The %s takes an object handle; it serves both the current user's properties and the
     * properties of a sync event object.
     */
    private final String URL_PROPERTIES = "/object/%s/falcon/properties";
    private final String XPATH_TIMEZONE= "found/objects/object[1]/User/timezone";
    /**
     * The %s takes a property name in the form class/property; the XPath counts mapping rows,
     * across every configured LDAP server, whose DSProperty equals it.
     */
    private final String XPATH_MAPPED_USER_PROPERTY = "DirConfigLDAPServers/DirConfigLDAP/Config/GlobalPropertyMapUsers/GlobalPropertyMap/GlobalPropertyMapRow/DSProperty[text()='%s']";
    
    private final String USER_PROPERTY_URL ="/falcon/search/propertyFilter/properties/filter?mode=selected;classes=com.cymelia.xcm.elf.User;ignoreAppName=falcon.Ldap.Configuration;ignorePrefName=ignoreProperites;trueCapabilities=;excluded=";
    private final String USER_SCHEMA_URL ="/falcon/schema/class/com.cymelia.xcm.elf.User";
    private final String ELF_OBJECTS_URL ="/elf/objects";
    private final String ELF_PROPERTIES_URL ="/elf/properties";
    private final String SCHEMA_URL ="/falcon/schema/classes";
    private final String SYNC_EVENT_ACLID_PREF_URL ="/elf/preferences/falcon.Ldap.Configuration/directorySyncEventACLID/site";
    
    public final String DATE_FORMAT ="yyyy-MM-dd HH:mm:ss";
    public final String DATE_FORMAT_START_RECURRENCE = "yyyy-MM-dd";
    /**
     * Returned by getUserTimezone when the user's properties carry no timezone element.
     */
    public final String DEFAULT_TIMEZONE ="GMT";
    public final String SPACE =" ";
    public final String ELEMENT_APACHE_FILE = "ApacheLDAPConfigFilePath";
    
    private final String contextBase;
    
    @Inject
    public ShadowLdapUtil(ShadowAccess shadowAccess, UserHandleProvider userHandleProvider, 
            @Named(value = "com.cymelia.docushare.contextBase")String contextBase) {
        this.shadowAccess = shadowAccess;
        this.userHandleProvider = userHandleProvider;
        this.contextBase = contextBase;
    }
    
    /**
     * Returns true only when the current user's properties list the administrators group handle
     * directly in Principals/memberOf; any other outcome logs the XPath that was tried and returns
     * false.
     */
    protected boolean checkPermission() {
        Document doc = getUserProperties();
        
        Element em = JDOMUtil.selectElement(doc, String.format(XPATH_MEMBER_OF,getAdminGroupHandle()));
        if( em != null) {
            return true;
        } else {
            System.out.println("ShadowLdapUtil.checkPermission: " + String.format(XPATH_MEMBER_OF,getAdminGroupHandle()));
            return false;
        }
    }

    /**
     * Runs a SPARQL query for Group objects whose roleName is "administrators" and reads the
     * handle attribute of the first object in the result. Any exception, including a result with
     * no objects, is logged and turns into a null return.
     */
    private String getAdminGroupHandle() {
        try {
            String sSPARQL = "BASE <http://localhost:8080/schema/>\n"
                            + "\n"
                            + "PREFIX Principals: <com.cymelia.xcm.elf.Principals/>\n"
                            + "PREFIX Governance: <com.cymelia.xcm.elf.Governance/>\n"
                            + "\n"
                            + "SELECT ";
            sSPARQL += " ?roleName    WHERE {\n";

            sSPARQL += "\n"
                            + "    ?principal      Governance:roleName       ?roleName .\n"
                            + "    ?principal      a                        ?className .\n"
                            + "\n";
            
            sSPARQL +=  "    FILTER(?className = \"com.cymelia.xcm.elf.Group\""
                            + " && ?roleName =\"administrators\" )";    
            
            sSPARQL += "\n"
                            + "}";
           
            // The query text is encoded as UTF-8 bytes because doSearch reads it from a stream.
            Document doc = sparqlSearchProvider.get().doSearch(new ByteArrayInputStream(sSPARQL.getBytes("UTF-8")));
            
            return JDOMUtil.selectAttribute(doc, XPATH_GROUP_HANDLE).getValue();
        } catch( Exception e) {
            System.err.println("ShadowLdapUtil.getAdminGroupHandle() met exception:" + e);
        }
        return null;
    }
    
    
    /**
     * Fetches the falcon properties document of the current user, whose handle is read from
     * userHandleProvider at call time.
     */
    private Document getUserProperties() {
        String userID = userHandleProvider.get();
        return shadowAccess.get(String.format(URL_PROPERTIES, userID ));        
    }

    /**
     * Reads User/timezone from the current user's properties and trims it; a missing element
     * yields DEFAULT_TIMEZONE, while failures of the fetch itself are logged and rethrown to the
     * caller.
     */
    protected String getUserTimezone() throws Exception {
        try {
            String userID = userHandleProvider.get();
            Document userProperties = shadowAccess.get(String.format(URL_PROPERTIES, userID));
            Element eTimezone = JDOMUtil.selectElement(userProperties, XPATH_TIMEZONE);
            if( eTimezone != null) {
                return eTimezone.getText().trim();
            } else {
                System.out.println("Warning: ShadowLdapUtil.getUserTimezone cannot find timezone using xpath " + XPATH_TIMEZONE);
                return DEFAULT_TIMEZONE;
            }
        } catch( Exception e) {
            System.err.println("ShadowLdapUtil.getUserTimezone met exception: " + e.getMessage());
            throw e;
        }
    }
    
    
    
    /**
     * Makes the generated capability of each User property that the property filter lists agree
     * with the LDAP mapping. A property gets "true" when at least one GlobalPropertyMapRow in any
     * server maps it, and "false" otherwise. One batch of replace changes is posted, and only when
     * something differs.
     */
    protected void updateUserSchema(Element eDirectoryServiceConfig) throws Exception {
        
        Document docProperties = shadowAccess.get(USER_PROPERTY_URL);
        
        Element eProperties = JDOMUtil.selectElement(docProperties, "data/properties");

        int numDirConfigLDAP = JDOMUtil.selectElements(eDirectoryServiceConfig, "DirConfigLDAPServers/DirConfigLDAP").size();
        // property name -> whether it is mapped from an LDAP attribute
        HashMap<String, String> hmPropGenerated = new HashMap<String,String>();
        // Each child of data/properties must carry a name attribute, or getAttribute returns null
        // and getValue fails.
        for( Element eProperty : (List<Element>) eProperties.getChildren()) {
            String name = eProperty.getAttribute("name").getValue();
            // A count of zero or less marks the property as not generated; one mapping row in any
            // of the servers is enough for "true".
            int mappedNum = JDOMUtil.selectElements(eDirectoryServiceConfig, String.format(XPATH_MAPPED_USER_PROPERTY, name)).size();
            if( mappedNum <= 0) {
                hmPropGenerated.put(name, "false");                
            } else {
                hmPropGenerated.put(name, "true");
            }
        }
        
        Document docUserSchema = shadowAccess.get(USER_SCHEMA_URL);
        
        Element eSchemaChanges = null;
        // Names must contain "/": for "com.cymelia.xcm.elf.User/email" the class part is
        // "com.cymelia.xcm.elf.User" and the property part is "email". A name without "/" makes
        // indexOf return -1 and substring throw.
        for( String name : hmPropGenerated.keySet() ) {
            Element eProperty = JDOMUtil.selectElement(docUserSchema, "classes/*[@name='" + name.substring(0, name.indexOf("/")) + "']/property[@name='" + name.substring(name.indexOf("/") + 1, name.length()) + "']");
            Element eGenerated = JDOMUtil.selectElement(eProperty, "capabilities/generated");
            
            // The comparison ignores case, so a stored "TRUE" already counts as matching "true"
            // and produces no change.
            if( ! eGenerated.getText().equalsIgnoreCase(hmPropGenerated.get(name))) {
                eGenerated.setText(hmPropGenerated.get(name));
                if( eSchemaChanges == null ) {
                    eSchemaChanges = new Element("schemaChanges");
                }
                Element eSchemaChange = new Element("schemaChange");
                eSchemaChange.setAttribute("change", "replace");
                // The select path uses the actual element name of the class node in the fetched
                // schema, because the lookup above matched any child of classes by its name
                // attribute.
                eSchemaChange.setAttribute("select", "/classes/" + eProperty.getParentElement().getName() + "[@name='" + name.substring(0, name.indexOf("/")) + "']/property[@name='" + name.substring(name.indexOf("/") + 1, name.length())  + "']/capabilities/generated");
                // detach is required because JDOM refuses to add an element that still has a
                // parent; it moves the updated generated element out of the fetched schema into
                // the change.
                eSchemaChange.addContent(eGenerated.detach());
                eSchemaChanges.addContent(eSchemaChange);
            }
        }
        
        if( eSchemaChanges != null ) {
            try {
                shadowAccess.postRepresentation(SCHEMA_URL, new Document(eSchemaChanges));
            } catch (Exception e) {
                System.out.println(e);
                throw e;
            }
        }
    }
    
    /**
     * Queries the directorySyncEvent whose serverName equals the given name, returning its
     * schedule fields and enabled flag as the raw search document. Exceptions are logged and
     * rethrown.
     */
    protected Document getEventInstance(String serverName) throws Exception {
       
        try {
            // escape the server name so it stays inside the SPARQL string literal
            String escapedServerName = serverName == null ? null : serverName.replace("\\", "\\\\").replace("\"", "\\\"");
            StringBuilder sb = new StringBuilder();
            sb.append("BASE <http://localhost:8080/schema/> \n\n");
            sb.append("PREFIX directorySyncEvent: <com.cymelia.xcm.elf.directorySyncEvent/> \n");
            sb.append("PREFIX TimerEvent: <com.cymelia.xcm.elf.TimerEvent/> \n");
            sb.append("PREFIX EventFilter: <com.cymelia.xcm.elf.EventFilter/> \n\n");
            sb.append("SELECT ");
            sb.append("?serverName  ?hourToFire ?weekOfMonth  ?dayOfMonth ?day ?monthInYear ?skipCycle ?period ?enabled  WHERE {\n ");
            sb.append("?principal      directorySyncEvent:serverName       ?serverName .\n");
            sb.append("?principal      TimerEvent:hourToFire        ?hourToFire .\n");
            sb.append("?principal      TimerEvent:weekOfMonth       ?weekOfMonth .\n");
            sb.append("?principal      TimerEvent:dayOfMonth        ?dayOfMonth .\n");
            sb.append("?principal      TimerEvent:day               ?day .\n");
            sb.append("?principal      TimerEvent:monthInYear       ?monthInYear .\n");
            sb.append("?principal      TimerEvent:skipCycle         ?skipCycle .\n");
            sb.append("?principal      TimerEvent:period            ?period .\n");
            sb.append("?principal      EventFilter:enabled          ?enabled .\n");
            sb.append("?principal      a                            ?className .\n");
            sb.append("FILTER(?className = \"com.cymelia.xcm.elf.directorySyncEvent\"" + " && ?serverName =\"" + escapedServerName + "\" )");
            sb.append("\n}");
            
            System.out.println("ShadowLdapUtil.getEventInstance() sparql:" + sb.toString());
            
            Document doc = sparqlSearchProvider.get().doSearch(new ByteArrayInputStream(sb.toString().getBytes("UTF-8")));
            System.out.println("ShadowLdapUtil.getEventInstance() doc:" + JDOMUtil.jdomToString(doc));
            return doc;
        } catch( Exception e) {
            System.err.println("ShadowLdapUtil.getAdminGroupHandle() met exception:" + e);
            throw e;
        }
    }

    /**
     * Builds a TimerEvent element from the SyncSchedule settings of one LDAP server.
     * SyncScheduleMode and SyncInterval must be integer text, or Integer.valueOf throws
     * NumberFormatException. SyncStartDate is copied verbatim as startOfRecurrence.
     */
    protected Element generateTimeEventElement(Element eDirConfigLDAP) throws ParseException {

        int syncMode = Integer.valueOf(JDOMUtil.selectElement(eDirConfigLDAP, "Config/SyncSchedule/SyncScheduleMode").getText());
        int syncInterval = Integer.valueOf(JDOMUtil.selectElement(eDirConfigLDAP, "Config/SyncSchedule/SyncInterval").getText());
        Element eDate = JDOMUtil.selectElement(eDirConfigLDAP, "Config/SyncSchedule/SyncStartDate");
        Element eTime = JDOMUtil.selectElement(eDirConfigLDAP, "Config/SyncSchedule/SyncTime");

        // Keeps only the hour part: a SyncTime of "14:30" gives hourToFire "14".
        String hourToFire = eTime.getText().split(":")[0];
        String startOfRecurrence = eDate.getText();

        String period = "";
        // Mode 1, 2 and 3 map to hourly, daily and weekly; every other value, such as 0, is
        // scheduled as oneTime.
        switch (syncMode) {
            case 1:
                period = "hourly";
                break;
            case 2:
                period = "daily";
                break;
            case 3:
                period = "weekly";
                break;
            default:
                period = "oneTime";
                break;
        }

        Element eTimerEvent = new Element("com.cymelia.xcm.elf.TimerEvent");
        Element eHourToFire = new Element("hourToFire").addContent(hourToFire);
        Element eStartOfRecurrence = new Element("startOfRecurrence").addContent(startOfRecurrence);
        // The interval is carried as skipCycle; a SyncInterval of 2 with weekly mode gives
        // skipCycle "2".
        Element eSkipCycle = new Element("skipCycle").addContent(String.valueOf(syncInterval));
        Element ePeriod = new Element("period").addContent(period);

        eTimerEvent.addContent(eHourToFire);
        eTimerEvent.addContent(eStartOfRecurrence);
        eTimerEvent.addContent(eSkipCycle);
        eTimerEvent.addContent(ePeriod);

        // Only weekly schedules list days: SyncWeekDate is split on whitespace, so "Mon Wed" adds
        // two day elements.
        if (syncMode == 3) {
            String SyncWeekDate = JDOMUtil.selectElement(eDirConfigLDAP, "Config/SyncSchedule/SyncWeekDate").getText();
            StringTokenizer st = new StringTokenizer(SyncWeekDate);
            while (st.hasMoreTokens()) {
                eTimerEvent.addContent(new Element("day").addContent(st.nextToken()));
            }
        }

        System.out.println("ShadowLdapUtil.generateTimeEventElement() eTimerEvent:" + JDOMUtil.jdomToString(eTimerEvent));

        return eTimerEvent;
    }
    
    /**
     * Posts the new timer settings to the properties of the event with the given handle and sets
     * enabled to true. eTimerEvent must not already have a parent, since JDOM rejects adding an
     * element that has one. Only ResourceException is caught, logged and rethrown; the method
     * returns true whenever the post does not throw.
     */
    protected boolean  UpdateSyncEvent(String handle, Element eTimerEvent) throws Exception {
        
        Element eRequest = new Element("request");
        Element eobject = new Element("object");
        eobject.setAttribute("class", "com.cymelia.xcm.elf.directorySyncEvent" );
        
        Element eEventFilter = new Element("com.cymelia.xcm.elf.EventFilter");
        Element eEnabled = new Element("enabled").addContent("true");
        eEventFilter.addContent(eEnabled);
        
        eobject.addContent(eEventFilter);
        eobject.addContent(eTimerEvent);
        

        eRequest.addContent(eobject);
        
        try {
            System.out.println("ShadowLdapUtil.UpdateSyncEvent() eRequest:" + JDOMUtil.jdomToString(eRequest));
            shadowAccess.postRepresentation(String.format(URL_PROPERTIES, handle), new Document(eRequest));
        } catch( ResourceException e) {
            System.out.println("ShadowLdapUtil.UpdateSyncEvent met Exception: " + e.getMessage());
            throw e;
        }
        return true;
    }
    
    /**
     * Creates the sync event for one server in two posts. The first creates the object with its
     * server name, listener, trigger type, timer and ACL. The second sets its event filter so that
     * it fires only on the object itself.
     */
    protected boolean createSyncEvent(Element eDirConfigLDAP) throws Exception {
        
        /*
         * create event
         * set enable to true
         * add in acls
         */
        
        String serverName = JDOMUtil.selectElement(eDirConfigLDAP, "Config/BasicConfig/ServerName").getText();
        
        Element eRequest = new Element("request");
        Element eObjects = new Element("objects");
        
        Element eobject = new Element("object");
        eobject.setAttribute("class", "com.cymelia.xcm.elf.directorySyncEvent" );
        
        Element eDirectorySyncEvent = new Element("com.cymelia.xcm.elf.directorySyncEvent");
        Element eServerName = new Element("serverName").addContent(serverName);
        
        Element eEventFilter = new Element("com.cymelia.xcm.elf.EventFilter");
        Element eEnabled = new Element("enabled").addContent("true");
        Element eEventListenerName = new Element("eventListenerName").addContent("com.cymelia.xcm.elf.directorySyncEvent");
        Element eTriggerEventTypes = new Element("triggerEventTypes").addContent("com.cymelia.dsbu.events.elf.TimerEvent");
        
        Element eAccessControlled = new Element("com.cymelia.xcm.elf.AccessControlled");
        // The ACL id is looked up before the request is built, so the preference is fetched on
        // every create.
        Element eAclID = new Element("aclId").addContent( getSyncEventAclID() );
        
        eDirectorySyncEvent.addContent(eServerName);
        
        eAccessControlled.addContent(eAclID);
        
        eEventFilter.addContent(eEnabled);
        eEventFilter.addContent(eEventListenerName);
        eEventFilter.addContent(eTriggerEventTypes);
        
        eobject.addContent(eDirectorySyncEvent);
        eobject.addContent(eEventFilter);
        eobject.addContent(generateTimeEventElement(eDirConfigLDAP));
        eobject.addContent(eAccessControlled);

        eObjects.addContent(eobject);
        
        eRequest.addContent(eObjects);
        
        try {
            //do create
            System.out.println("ShadowLdapUtil.createSyncEvent() eRequest:" + JDOMUtil.jdomToString(eRequest));
            //get handle
            Document doc =  shadowAccess.post(ELF_OBJECTS_URL, new Document(eRequest));

            System.out.println("The returned doc for sync event create: " + JDOMUtil.jdomToString(doc, true));
            // The handle returned by the create is needed by the filter update below; filterOn
            // points the event at its own handle, combined with triggerOnObjectOnly.
            String handle = JDOMUtil.ref(doc, "/objects/object/@handle", "");
            
            /*
             * add filter
             */
            Element request = new Element("request");
            Element objects = new Element("objects");
            Element object = new Element("object");
            object.setAttribute("handle", handle);
            object.setAttribute("class", "com.cymelia.xcm.elf.directorySyncEvent");
            
            Element eventFilter = new Element("com.cymelia.xcm.elf.EventFilter");
            
            Element filterOn =new Element("filterOn").addContent(handle);
            Element hierarchySetting = new Element("hierarchySetting").addContent("triggerOnObjectOnly");
            // ContentRule and ContentRuleAction objects are listed as excluded classes in the
            // filter.
            Element excludedClassesOrMixins1 = new Element("excludedClassesOrMixins").addContent("com.cymelia.xcm.elf.ContentRule");
            Element excludedClassesOrMixins2 = new Element("excludedClassesOrMixins").addContent("com.cymelia.xcm.elf.ContentRuleAction");
            eventFilter.addContent(filterOn);
            
            eventFilter.addContent(hierarchySetting);
            eventFilter.addContent(excludedClassesOrMixins1);
            eventFilter.addContent(excludedClassesOrMixins2);
            
            object.addContent(eventFilter);
            
            objects.addContent(object);
            request.addContent(objects);
            
            System.out.println("The update doc for sync event create: " + JDOMUtil.jdomToString(request, true));
            shadowAccess.postRepresentation(ELF_PROPERTIES_URL, new Document(request));
           
        } catch( ResourceException e) {
            System.out.println("ShadowLdapUtil.createSyncEvent met Exception: " + e.getMessage());
            throw e;
        }
        return true;
    }
    
    /**
     * Reads the site preference holding the ACL id for sync events; the string literal passed to
     * ref with the path is what createSyncEvent uses when ref does not return a preference value.
     */
    private String getSyncEventAclID(){
        Document  prefDoc = shadowAccess.get(SYNC_EVENT_ACLID_PREF_URL);
        
        return JDOMUtil.ref(prefDoc, "/preferences/aclID", "33");
    }
    
    /**
     * Mirrors UpdateSyncEvent but sends only enabled set to false, leaving the event's schedule as
     * it is.
     */
    protected boolean disableSyncEvent(String handle) throws Exception {
        
        Element eRequest = new Element("request");
        Element eobject = new Element("object");
        eobject.setAttribute("class", "com.cymelia.xcm.elf.directorySyncEvent" );
        
        Element eEventFilter = new Element("com.cymelia.xcm.elf.EventFilter");
        Element eEnabled = new Element("enabled").addContent("false");
        eEventFilter.addContent(eEnabled);
        
        eobject.addContent(eEventFilter);

        eRequest.addContent(eobject);
        
        try {
            System.out.println("ShadowLdapUtil.DisableSyncEvent() eRequest:" + JDOMUtil.jdomToString(eRequest));
            shadowAccess.postRepresentation(String.format(URL_PROPERTIES, handle), new Document(eRequest));
        } catch( ResourceException e) {
            System.out.println("ShadowLdapUtil.DisableSyncEvent met Exception: " + e.getMessage());
            throw e;
        }
        return true;
    }


    /**
     * Validates, then overwrites the Apache LDAP config file. The version attribute of
     * ApacheLDAPConfigFilePath must be "2.2" or "2.4", and the path must be non-empty and point to
     * an existing file.
     */
    protected void updateApacheWebServerLdapConf(Element eDirectoryServiceConfig) throws Exception {

        String version = eDirectoryServiceConfig.getChild(ELEMENT_APACHE_FILE).getAttributeValue("version", "");
        if (!version.equals("2.2") && !version.equals("2.4")) {
            throw new Exception("Unsupported Apache Web Server Version");
        }

        String filePath = eDirectoryServiceConfig.getChildTextTrim(ELEMENT_APACHE_FILE);
        if ((filePath == null) || (filePath.length() == 0)) {
            throw new Exception("Empty file path");
        }
        File f = new File(filePath);
        if (!f.exists()) {
            throw new Exception("File not exist");
        }

        // The new content is produced before the output stream is opened, because generation reads
        // the same file and opening a FileOutputStream truncates it.
        String content = generateConfFileContent(eDirectoryServiceConfig, version, filePath);

        // An empty result marks a read failure in generateConfFileContent, since a successful run
        // always starts with the header text.
        if (content.length() == 0) {
            throw new Exception("content is empty");
        }

        // the content holds the LDAP bind password, so only the target file is logged
        System.out.println("ShadowLdapUtil.updateApacheWebServerLdapConf() file:" + filePath);
        
        // getBytes uses the platform default charset for the file content.
        byte[] contentByte = content.getBytes();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            out.write(contentByte);
        } catch (Exception e) {
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return;
    }

    /**
     * Returns the full new file text: a timestamped header, one AuthnProviderAlias block per
     * server, then the old file with its comment lines and alias blocks removed and its provider
     * lines rewritten. An IOException or FileNotFoundException while reading clears the text to
     * signal failure; other exceptions only print and keep the partial text.
     */
    private String generateConfFileContent(Element eDirectoryServiceConfig, String version, String filePath) {
        StringBuilder content = new StringBuilder();
        content.append("#");
        content.append("\n#  ldap additions for Falcon");
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss yyyy/MM/dd");
        Date date = new Date();
        content.append("\n#  Modified by Falcon at " + dateFormat.format(date));
        content.append("\n#");

        String providers = "";
        //<DirConfigLDAP>
        List<Element> servers = eDirectoryServiceConfig.getChild("DirConfigLDAPServers").getChildren();
        for (Element eServer : servers) {

            // Whitespace runs in the server name become underscores, so "Corp LDAP" becomes the
            // provider name "Corp_LDAP".
            String provider = JDOMUtil.selectElement(eServer, "Config/BasicConfig/ServerName").getTextTrim().replaceAll("\\s+", "_");
            //AuthnProviderAlias
            content.append("\n<AuthnProviderAlias ldap \"" + provider + "\">");

            // AuthLDAPBindDN
            if (JDOMUtil.selectElement(eServer, "Config/BasicConfig/AgentDN").getTextTrim().length() > 0) {
                //AuthLDAPBindDN
                content.append("\n    AuthLDAPBindDN \"" + JDOMUtil.selectElement(eServer, "Config/BasicConfig/AgentDN").getTextTrim() + "\"");
                //AuthLDAPBindPassword
                content.append("\n    AuthLDAPBindPassword \"" + JDOMUtil.selectElement(eServer, "Config/BasicConfig/AgentPassword").getTextTrim() + "\"");
            }

            //AuthLDAPUrl
            String url = "";
            //protocol
            if (JDOMUtil.selectElement(eServer, "Config/BasicConfig/EnableSSL").getTextTrim().equalsIgnoreCase("true")) {
                // EnableSSL equal to "true", in any case, selects the ldaps scheme; any other text
                // falls back to plain ldap.
                url += "ldaps://";
            } else {
                url += "ldap://";
            }
            //Host
            url += JDOMUtil.selectElement(eServer, "Config/BasicConfig/Hosts").getTextTrim();
            //port
            if (JDOMUtil.selectElement(eServer, "Config/BasicConfig/Port").getTextTrim().length() > 0) {
                url += ":" + JDOMUtil.selectElement(eServer, "Config/BasicConfig/Port").getTextTrim();
            }
            //NamespaceRoot
            url += "/"
                    + JDOMUtil.selectElement(eServer, "Config/BasicConfig/NamespaceRoot").getTextTrim()
                    + "?"
                    + JDOMUtil.selectElement(eServer, "Config/GlobalPropertyMapUsers/GlobalPropertyMap/GlobalPropertyMapRow[DSProperty='com.cymelia.xcm.elf.User/username']/LDAPAttribute").getTextTrim()
                    + "?sub?(objectClass=*)";

            content.append("\n    AuthLDAPUrl \"" + url + "\"");

            if (version.equals("2.4")) {
                // Only the 2.4 format gets the LDAPReferrals directive.
                content.append("\n    LDAPReferrals Off");
            }
            content.append("\n</AuthnProviderAlias>");
            content.append("\n");
            // Each provider adds a leading space and its quoted name, so two servers give the list
            // ` "A" "B"`, reused for both provider directives.
            providers += " \"" + provider + "\"";
        }

        // read from origin files

        try {
            // The old file is read back so that directives outside the generated blocks survive
            // each rewrite.
            BufferedReader inf = new BufferedReader(new FileReader(filePath));
            String str;
            Boolean onSkip = false;
            try {
                str = inf.readLine();
                while (str != null) {
                    // Any line containing "#" anywhere is dropped, including the header of the
                    // previous run, so headers do not pile up across rewrites.
                    if (str.contains("#")) {
                        str = inf.readLine();
                        continue;
                    } else if (str.contains("<AuthnProviderAlias")) {
                        // Lines from an opening AuthnProviderAlias tag through its closing tag are
                        // skipped, so old server blocks are replaced rather than duplicated.
                        onSkip = true;
                        str = inf.readLine();
                        continue;
                    } else if (str.contains("</AuthnProviderAlias")) {
                        onSkip = false;
                        str = inf.readLine();
                        continue;
                    }

                    if (!onSkip) {
                        if (str.contains("AuthBasicProvider")) {
                            // Every AuthBasicProvider or AuthFormProvider line outside the skipped
                            // blocks is replaced with the current provider list.
                            str = "AuthBasicProvider " + providers;
                        } else if (str.contains("AuthFormProvider")) {
                            str = "AuthFormProvider " + providers;
                        }
                        // Copied lines are appended with a newline and one leading space.
                        content.append("\n " + str);
                    }
                    str = inf.readLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the text makes the caller raise "content is empty" instead of writing a
                // partial file.
                content.setLength(0);
            }
            inf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            content.setLength(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content.toString();
    }
}
