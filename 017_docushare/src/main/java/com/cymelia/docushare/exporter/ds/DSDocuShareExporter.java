/*
 * Exports files, versions, renditions and mail messages to a remote repository server over HTTP,
 * and reads the server's class schema back in a simpler XML form. Most public operations first log
 * in through getCookie, which returns the session cookie and also stores the login user handle and
 * server version that postXML, getParent, setAcl and validateRootParent read later, so a login
 * must precede those helpers. XML requests go through postXML, file uploads through createDocument
 * as multipart posts, and target collections are resolved by getParent. Most failures are printed
 * to standard error and end in a null or false result rather than an exception.
 */
package com.cymelia.docushare.exporter.ds;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class DSDocuShareExporter implements DSExporter {
    /**
     * host, port and root are joined by generateURL into every request address; port may be null
     * or empty there, but generateReturnURL parses it as an integer.
     */
    private String host;
    private String port;
    private String root;
    /**
     * account, pw and domain are used only to fill the login body in getCookie.
     */
    private String   account;
    private String   pw;
    private String domain;
    private boolean isSSL;
    
    /**
     * Both are overwritten by each successful getCookie from response headers and stay null until
     * the first login; setAcl compares entry handles with loginUser, while dsVersion is sent as a
     * request header and parsed as a number in setAcl.
     */
    private String loginUser;
    private String dsVersion;

	/**
	 * These three values are offered as ACL choices in the schema built by convertSchema, and
	 * exportDocument and setAcl compare caller settings against them ignoring case.
	 */
	private final String ACL_INHERT = "inherit";
	private final String ACL_WRITE_RESTRICTION = "writeRestriction";
	private final String ACL_OWNER = "owner";
	
	/**
	 * setAcl keeps the entry for this principal handle with all its grants, just as it keeps the
	 * login user's entry.
	 */
	private final String HANDLE_CONTENT_ADMINS = "Group-2";
	
	/**
	 * Filled by String.format in the order account, password, domain; each value sits in a CDATA
	 * section, so markup characters in it need no escaping.
	 */
	private final String XML_LOGIN_POST ="<authorization><username><![CDATA[%s]]></username><password><![CDATA[%s]]></password><domain><![CDATA[%s]]></domain></authorization>";
	/**
	 * In these three templates the first placeholder is the parent handle and the second the class
	 * of the object to create; they have no leading slash, so generateURL adds one.
	 */
	private final String URL_UPLOAD = "dscgi/ds.py/APPLYUPLOAD/%s/%s";
	private final String URL_MKCOL = "dscgi/ds.py/MKCOL/%s/%s";
	private final String URL_MKRES = "dscgi/ds.py/MKRES/%s/%s";
	private final String URL_LOGIN = "/dscgi/ds.py/LOGIN";
	/**
	 * The single placeholder is the handle of the object whose properties are read (PROPFIND) or
	 * written (PROPPATCH).
	 */
	private final String URL_PROPFIND = "/dscgi/ds.py/PROPFIND/%s";
	private final String URL_PROPPATCH = "/dscgi/ds.py/PROPPATCH/%s";
	/**
	 * Takes no placeholder; getParent posts form fields to it to turn a dynamic export path into a
	 * collection handle.
	 */
	private final String URL_DYNAMICPATH = "/jsp/extension/ExportDSCreateDynamicPath.jsp";
	private final String URL_VIEW_DOC   = "dsweb/Services/%s";
    /**
     * Marks an export path as dynamic; getParent treats any path without it as a ready handle.
     */
    private final String DYNAMIC_PATH_SEPARATOR = "|||";
    
    public DSDocuShareExporter(String host, String port, String root, Boolean isSSL, String account, String pw, String domain){
        this.host = host;
        this.port = port;
        this.root = root;
        // The Boolean argument is unboxed here, so passing null throws a NullPointerException from
        // the constructor.
        this.isSSL = isSSL;
        this.account = account;
        this.pw = pw;
        this.domain = domain;
    }
    /**
     * Logs in, asks the object with handle Server for its schemata property, and converts the
     * multistatus reply with convertSchema. Returns null when login fails or any step throws; the
     * converted document is printed before it is returned.
     */
    @Override 
    public Document getSchema(){
        Document newSchemaXML = null;
        try{
            String cookie = getCookie();
            if(cookie == null){
                System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.getSchema:cookie is null");    
                return null;        
            }
            String getSchemaURL = generateURL(String.format(URL_PROPFIND, "Server"));
            String postSchemaXML = "<propfind><prop><schemata/></prop></propfind>";
            String responseXML = postXML(getSchemaURL, postSchemaXML, cookie);
            Document oldSchemaXML = JDOMUtil.jdomParse(responseXML);
            newSchemaXML = convertSchema(oldSchemaXML);
        }
        catch(Exception e){
            System.err.println(" DSEXPORTDEBUG: - Exception while getting schema " + e);
        }  
        System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.getSchema Return Document --> " + (newSchemaXML == null ? null : JDOMUtil.jdomToString(newSchemaXML.getRootElement())));
         return newSchemaXML;
       
    }
    @Override 
    public boolean testConnection(){
        String cookie = getCookie();
        if (cookie == null){
            return false;
        }
        return true;
    }

    /**
     * Resolves the target collection from the export path, uploads the file into it, then applies
     * the ACL setting. Returns the new handle, or null when login, path resolution or upload fails
     * or an exception is thrown; a null file skips the upload and therefore also yields null.
     */
    @Override 
    public String exportDocument(File localFile, String docClass, Map<String, ArrayList<String>> properties, String aclSetting, String exportPath){
        try{
            String cookie = getCookie();
            if(cookie == null){
                System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.exportDocument :cookie is null");    
                return null;
            }
            String parentHandle = getParent(cookie, exportPath);
            if(parentHandle == null) return null;
            String objectHandle = null;
            if(localFile != null){
                objectHandle = createDocument(localFile, docClass, properties, parentHandle, cookie);
            }
            System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.exportDocument Return Handle --> " + objectHandle);
            if(objectHandle == null) return null;
            // Only settings other than inherit touch the ACL; setAcl's boolean result is ignored,
            // so the handle is returned even if the ACL update did not take place.
            if(aclSetting.equalsIgnoreCase(ACL_INHERT)==false){
                setAcl(objectHandle, aclSetting, cookie);
            }
            return objectHandle;
        }
        catch(Exception e){
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.exportDocument :exception" + e);
            return null;
        }
    }
    @Override 
    public String exportVersion(File localFile, Map<String, ArrayList<String>> properties, String documentHandle){
    	// The document handle is passed as the parent, so the upload address names the document
    	// and the class Version; createDocument then returns the preferred-version handle from the
    	// reply, or null.
    	String cookie = getCookie();
    	if(cookie == null){
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.exportVersion :cookie is null");    
            return null;
                    }
        return createDocument(localFile, "Version", properties, documentHandle, cookie);
    }
    @Override 
    public String exportRendition(File localFile, Map<String, ArrayList<String>> properties, String versionHandle){
        // Here the parent is a version handle; createDocument takes the file part's content type
        // from the first rendition_type value when one is given.
        String cookie = getCookie();
        if(cookie == null){
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.exportRendition :cookie is null");    
            return null;
        }
        return createDocument(localFile, "Rendition", properties, versionHandle, cookie);
    }

    /**
     * Writes the title property through PROPPATCH with the title in a CDATA section. The reply is
     * only printed, so the caller gets no sign of success or failure.
     */
    @Override 
    public void updateDestinationVersionOrRenditionTitle(String versionOrRenditionHandle, String title){
        try{
            String cookie = getCookie();
            if(cookie == null){
                System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.updateDestinationVersionOrRenditionTitle :cookie is null");    
                return;
            }

            String setURL = generateURL(String.format(URL_PROPPATCH, versionOrRenditionHandle));
            String setPreferredVerPostXML = "<propertyupdate><set><prop><title><![CDATA["+ title +"]]></title></prop></set></propertyupdate>";
            String respBody = postXML(setURL, setPreferredVerPostXML, cookie);
            System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.updateDestinationVersionOrRenditionTitle :response " + respBody);
          
        }
        catch(Exception e){	
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.updateDestinationVersionOrRenditionTitle : met exception" + e);        
        }
    }

    /**
     * Reads the versions property of the document and selects the handle of a version element that
     * has an ispreferred child; only the child's presence is tested, not its text. Returns null on
     * failed login or exception, and null is passed as the third argument of selectAttributeValue.
     */
    @Override 
    public String getPreferredVersion(String documentHandle){
        try{
            String cookie = getCookie();
            if (cookie == null){
                System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.getPreferredVersion :cookie is null");    
                return null;
            }
            String getURL = generateURL(String.format(URL_PROPFIND,documentHandle));
            String getVersionXML = "<propfind><prop><versions/></prop></propfind>";
            String versionsBody = postXML(getURL,getVersionXML,cookie);
            Document versionsDoc = JDOMUtil.jdomParse(versionsBody);
            String xpathVersion = "/*[local-name()='multistatus']/*[local-name()='response']/*[local-name()='propstat']/*[local-name()='prop']/*[local-name()='versions']/*[local-name()='version' and *[local-name()='ispreferred']]/*[local-name()='dsref']/@*[local-name()='handle']";         
            return JDOMUtil.selectAttributeValue(versionsDoc,xpathVersion, null);
        }
        catch(Exception e){
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.getPreferredVersion : met exception" + e);        
            return null;
        }
    }
    
    /**
     * Handles that do not start with v_ are returned untouched. Otherwise the two-character prefix
     * is stripped and the rest is queried, e.g. v_Document-7 queries Document-7, for the handle of
     * the version whose videntifier text equals 1. The input handle is passed as the third
     * argument of selectAttributeValue and is also returned on exception, while a failed login
     * returns null.
     */
    @Override 
    public String verifyFirstVersion(String verisonHandle){
        try{
            if(!verisonHandle.startsWith("v_")){
                return verisonHandle;
            }
            String cookie = getCookie();
            if (cookie == null){
                System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.getPreferredVersion :cookie is null");    
                return null;
            }
            String getURL = generateURL(String.format(URL_PROPFIND,verisonHandle.substring(2)));
            String getVersionXML = "<propfind><prop><versions/></prop></propfind>";
            String versionsBody = postXML(getURL,getVersionXML,cookie);
            Document versionsDoc = JDOMUtil.jdomParse(versionsBody);
            String xpathVersion = "/*[local-name()='multistatus']/*[local-name()='response']/*[local-name()='propstat']/*[local-name()='prop']/*[local-name()='versions']/*[local-name()='version' and *[local-name()='videntifier' and .='1']]/*[local-name()='dsref']/@*[local-name()='handle']";         
            return JDOMUtil.selectAttributeValue(versionsDoc,xpathVersion, verisonHandle);
        }
        catch(Exception e){
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.verifyFirstVersion : met exception" + e);        
            return verisonHandle;            
        }        
    }
    

    /**
     * Sets preferred_version_id through PROPPATCH; unlike the title update, the handle is inserted
     * as plain text, not CDATA. Returns versionHandle when postXML gave any non-null result (a 207
     * body or a 201 handle), otherwise null.
     */
    @Override 
    public String setPreferredVersion(String documentHandle, String versionHandle){
        try{
            String cookie = getCookie();
            if (cookie==null){
                System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.setPreferredVersion :cookie is null");    
                return null;
            }
            String setURL = generateURL(String.format(URL_PROPPATCH,documentHandle));
            String setPreferredVerPostXML = "<propertyupdate><set><prop><preferred_version_id>"+ versionHandle +"</preferred_version_id></prop></set></propertyupdate>";
            String respBody = postXML(setURL, setPreferredVerPostXML, cookie);
            if(respBody == null) return null;
            return versionHandle;
        }
        catch(Exception e){
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.setPreferredVersion : met exception" + e);        
            return null;            
        }
    }
    
    /**
     * Resolves the parent, creates the mail message resource through MKRES, applies the ACL
     * setting, then uploads each attachment file as a Document inside the new message. Each
     * attachment goes through exportDocument with the message handle as its export path; as long
     * as that handle has no separator, getParent returns it unchanged. Attachments use inherit, so
     * no ACL call is made for them, and each one performs its own login.
     */
    @Override 
    public String exportMailMessage(String docClass, Map<String, ArrayList<String>> properties, String aclSetting, String exportPath,  Map<File, Map<String, ArrayList<String>>> attachments){
    	try{
            String cookie = getCookie();
            if(cookie == null){
                System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.exportMailMessage :cookie is null");    
                return null;
            }
            String parentHandle = getParent(cookie, exportPath);
            if(parentHandle == null) return null;
            String mailMessageHandle = null;
            mailMessageHandle = createMailMessage(docClass, properties, parentHandle, cookie);
            if(mailMessageHandle == null) return null;
            if(aclSetting.equalsIgnoreCase(ACL_INHERT)==false){
                setAcl(mailMessageHandle, aclSetting, cookie);
            }
            for(File f:  attachments.keySet()){
                // A failed attachment is printed and skipped, so the message handle is still
                // returned when some attachments did not upload.
                try{
                    System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.exportMailMessage :uploading attachment" + f.getName());
                    exportDocument(f, "Document", attachments.get(f), ACL_INHERT, mailMessageHandle);
                }   
                catch(Exception e){          
                    System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.exportMailMessage : failed to upload attachment" + e);        
                }
            }
            return mailMessageHandle;
            }
        catch(Exception e){
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.exportMailMessage :exception" + e);        
            return null;
        }
    }
   
    /**
     * Same flow as exportMailMessage but with the parent handle used directly and no ACL step; a
     * null parent handle returns null after the login. Its log lines carry the exportMailMessage
     * name.
     */
    @Override 
    public String exportMailMessageAsAttachment(String docClass, Map<String, ArrayList<String>> properties, String parentHandle, Map<File, Map<String, ArrayList<String>>> attachments){
        try{
            String cookie = getCookie();
            if(cookie == null){
                System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.exportMailMessage :cookie is null");    
                return null;
            }
            if(parentHandle == null) return null;
            String mailMessageHandle = null;
            mailMessageHandle = createMailMessage(docClass, properties, parentHandle, cookie);
            if(mailMessageHandle == null) return null;
            for(File f:  attachments.keySet()){
                try{
                    System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.exportMailMessage :uploading attachment" + f.getName());
                    exportDocument(f, "Document", attachments.get(f), ACL_INHERT, mailMessageHandle);
                }   
                catch(Exception e){          
                    System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.exportMailMessage : failed to upload attachment" + e);        
                }
            }
            return mailMessageHandle;
            }
        catch(Exception e){
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.exportMailMessage :exception" + e);        
            return null;
        }
 }
    
    /**
     * Builds a browser address for the object from URL_VIEW_DOC, then passes the scheme and
     * numeric port to removeStandardPort and the result to encodingURL. No login is done. The port
     * goes through Integer.valueOf, so a null, empty or non-numeric port throws
     * NumberFormatException and the method returns null.
     */
    @Override 
    public String generateReturnURL(String objectClass, String objectHandle) {
        try {
            String url    = generateURL(String.format(URL_VIEW_DOC, objectHandle));
            url    = DSExportUtil.removeStandardPort(url,isSSL?"https":"http",Integer.valueOf(port));
            return DSExportUtil.encodingURL(url);
        } catch (Exception e) {
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.generateReturnURL:exception" + e);
            return null;
        }
    }
    
    /**
     * Rebuilds the object's ACL from its current entries and writes it back with PROPPATCH.
     * Requires dsVersion from an earlier getCookie; a null version throws inside the try and
     * returns false.
     */
    private  boolean setAcl(String objectHandle, String aclSetting, String cookie){
        try{
        	// getCookie trims the version to at most two parts, so 6.5 passes and 6.0 is refused
        	// with false. A version that still holds two dots after trimming cannot be parsed as a
        	// float and ends in the catch with false.
        	if (Float.parseFloat(dsVersion)<6.2){
        		System.out.println("SetAcl is not support for DocuShare Version " + dsVersion);
                return false;
            }
        	
	        	//Get acl		
	            String getAClURL = generateURL(String.format(URL_PROPFIND,objectHandle));
                String getACLPostXML = "<propfind><prop><acl/></prop></propfind>";
	            // The current ACL is read first because the new one is built only from the
	            // principals already listed.
	            String aclBody = postXML(getAClURL,getACLPostXML,cookie);	
	            if(aclBody == null) return false;
	            Document aclDoc = JDOMUtil.jdomParse(aclBody);
	            Element acl = JDOMUtil.selectElement(aclDoc,"/*[local-name()='multistatus']/*[local-name()='response']/*[local-name()='propstat']/*[local-name()='prop']/*[local-name()='acl']");
	            Namespace ns = acl.getNamespace();
	            List<Element> aces = acl.getChildren("ace",ns);
	            Element aclNew = new Element("acl");
	            for(Element ace: aces){
	            	// The principal handle of each entry decides whether and how the entry is
	            	// carried into the new ACL.
	            	String handle =  JDOMUtil.selectAttribute(ace, "*[local-name()='principal']/*[local-name()='dsref']/@handle").getValue();
	            	// Entries of the login user and of the fixed group handle are always kept with
	            	// all grants, whatever the setting.
	            	if(handle.equalsIgnoreCase(loginUser)||handle.equalsIgnoreCase(HANDLE_CONTENT_ADMINS)){
						Element dsref = ace.getChild("principal",ns).getChild("dsref",ns);
	            		// removeContent drops only the child content of dsref; its attributes,
	            		// including handle, stay, so the principal is still identified by handle
	            		// in the update.
	            		dsref.removeContent();
	            		// The entry is cloned because it is still attached to the parsed reply,
	            		// and JDOM refuses to add an element that already has a parent.
	            		aclNew.addContent((Element)ace.clone());
	            	}
	            	else{
	            		// With writeRestriction other principals keep their entries minus the
	            		// manage, writelinked and writeobject grants. With any other setting, such
	            		// as owner, their entries are left out entirely; e.g. entries for the
	            		// login user, the fixed group and one other group become an ACL of just
	            		// the first two.
	            		if(aclSetting.equalsIgnoreCase(ACL_WRITE_RESTRICTION)){
		            		Element dsref = ace.getChild("principal",ns).getChild("dsref",ns);
		            		dsref.removeContent();
		            		Element grant = ace.getChild("grant",ns);
		            		grant.removeChild("manage",ns);
		            		grant.removeChild("writelinked",ns);
		            		grant.removeChild("writeobject",ns);
		            		aclNew.addContent((Element)ace.clone());	        	
	            		}
	            	}
	            }
	            // The new ACL and the wrapper elements are built in no namespace, while cloned
	            // entries keep the namespace of the server's reply.
	            Element propertyupdate = new Element("propertyupdate");
	            Element set = new Element("set");
	            Element prop = new Element("prop").addContent(aclNew);
	            set.addContent(prop);
	            propertyupdate.addContent(set);
	            
	            String setAClURL = generateURL(String.format(URL_PROPPATCH,objectHandle));
                String setACLPostXML = JDOMUtil.jdomToString(propertyupdate);
	            // The result of this post is not kept, so the returned value depends only on the
	            // earlier ACL read having produced a body.
	            postXML(setAClURL, setACLPostXML, cookie);	
	            if(aclBody == null) return false;
	            return true;
        	}
            catch(Exception e){
                System.err.println(e);
                return false;
            }
    }
    
    
    /**
     * Posts an XML body with the session cookie and the version header on a new HttpClient. The
     * meaning of the result depends on the status: 207 returns the reply body, 201 returns the
     * value of the handle response header, anything else is printed and gives null, as does any
     * exception.
     */
    private  String postXML(String postUrl, String postXML, String cookie){
        try {
            PostMethod xmlPost = new PostMethod(postUrl);
            xmlPost.addRequestHeader(new Header("User-Agent", "DsAxess/4.0"));
            xmlPost.addRequestHeader(new Header("Cookie", cookie));
            xmlPost.addRequestHeader(new Header("DocuShare-Version", dsVersion));
            xmlPost.setRequestEntity(new StringRequestEntity(postXML, "text/xml", "utf-8"));
            HttpClient  client = new HttpClient();
            int status = client.executeMethod(xmlPost);
            // The body is read before the status check so that it can be printed when the status
            // is not accepted.
            String responseBody = new String(xmlPost.getResponseBody(), "UTF-8");
            if(status == HttpStatus.SC_MULTI_STATUS){
                return responseBody;
            }
            else 
            if(status ==HttpStatus.SC_CREATED){
                // A 201 reply without the handle header makes getValue throw on null, which the
                // catch turns into null.
                return xmlPost.getResponseHeader("DocuShare-handle").getValue();
            }
            else{
                System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.postXML: status - " + status);
                System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.postXML: responseBody: " + responseBody);
            }    
            return null;
        }
        catch(Exception e) {
            System.err.println(e);
            return null;
        }
    }
    
    
    /**
     * Builds a propertyupdate with one element per property named after its key and holding only
     * the first value in CDATA, then posts it to MKCOL under the parent. An empty value list
     * throws IndexOutOfBoundsException and a key that is not a legal XML name makes the Element
     * constructor throw, both caught as null. The result is postXML's, so a 201 reply yields the
     * new collection handle.
     */
    private String createColletion(String docClass,  Map<String, ArrayList<String>>  properties, String parentHandle, String cookie){
    	try{
            Element propertyupdate = new Element("propertyupdate");
            Element  set = new Element("set");
            Element prop = new Element("prop");
            for(String property: properties.keySet()){
                Element eproperty = new Element(property).addContent(new CDATA(properties.get(property).get(0)));
                prop.addContent(eproperty);
            }
            set.addContent(prop);
            propertyupdate.addContent(set);
            
            String mkColURL = generateURL(String.format(URL_MKCOL,parentHandle,docClass));
            String mkColPostXML = JDOMUtil.jdomToString(propertyupdate);
            
            String colHandle = postXML(mkColURL,mkColPostXML,cookie);                
            return colHandle;
            }
    	catch(Exception e){
            System.err.println(e);
            return null;
        }
    }


    /**
     * Turns an export path into a parent handle. A path without the separator is returned as it
     * is, with no request; a dynamic path is sent as form fields to the server page, whose 200 or
     * 201 reply carries the handle in a response header. Any other status, a missing header or an
     * exception yields null.
     */
    private  String getParent(String cookie, String exportPath){
        try {
        	if( exportPath.indexOf(DYNAMIC_PATH_SEPARATOR) == -1){
        		//static path
        		return exportPath;
        	}
            String getDynamicPath = this.generateURL(URL_DYNAMICPATH);
            PostMethod xmlPost = new PostMethod(getDynamicPath);
            xmlPost.addRequestHeader(new Header("User-Agent", "DsAxess/4.0"));
            xmlPost.addRequestHeader(new Header("Cookie", cookie));
            xmlPost.addRequestHeader(new Header("DocuShare-Version", dsVersion));
            xmlPost.setRequestHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Worked example: for |||Projects|||Collection-5|||false the last separator sits
            // before false and the one before it precedes Collection-5, so dynamicPath is
            // |||Projects, defaultTargetCollection is Collection-5 and the flag is false. With two
            // separators, as in |||a|||b, dynamicPath becomes empty; with only the leading one,
            // substring receives -1 and throws, which ends in null.
            if (exportPath.startsWith(DYNAMIC_PATH_SEPARATOR) == true){
            	//personalized collection or workspace: the last two segments are the default target collection and the flag
            	int lastIndex = exportPath.lastIndexOf(DYNAMIC_PATH_SEPARATOR);
            	int secondLastIndex = (exportPath.substring(0,lastIndex)).lastIndexOf(DYNAMIC_PATH_SEPARATOR);
            	xmlPost.addParameter("dynamicPath", exportPath.substring(0,secondLastIndex));
            	xmlPost.addParameter("defaultTargetCollection", exportPath.substring(secondLastIndex+DYNAMIC_PATH_SEPARATOR.length(),lastIndex));
            	xmlPost.addParameter("isPersonalCollectionOrWS", exportPath.substring(lastIndex+DYNAMIC_PATH_SEPARATOR.length(),exportPath.length()));
            } else {
            	//the part before the first separator is the default target collection
            	xmlPost.addParameter("dynamicPath", exportPath);
            	// Example: Collection-5|||Reports|||Q1 is sent whole as dynamicPath, with
            	// Collection-5 as the default target collection.
            	xmlPost.addParameter("defaultTargetCollection", exportPath.substring(0,exportPath.indexOf(DYNAMIC_PATH_SEPARATOR)));
            }
            // The separator itself is sent as a field so the server page can split the path the
            // same way.
            xmlPost.addParameter("seperator", DYNAMIC_PATH_SEPARATOR);
            HttpClient  client = new HttpClient();
            int status = client.executeMethod(xmlPost);
            String responseBody = new String(xmlPost.getResponseBody(), "UTF-8");
            if (status == HttpStatus.SC_CREATED || status == HttpStatus.SC_OK){
                return xmlPost.getResponseHeader("DocuShare-handle").getValue();
            }else{
                System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.getParent: status - " + status);
                System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.getParent: responseBody: " + responseBody);
            }    
        }
        catch (Exception e){
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.getParent: exception :" + e);
        } 
        return null;

    }
    
    /**
     * Uploads a file as a multipart post to APPLYUPLOAD under the parent handle and class, sending
     * every property value as a form part. The reply is parsed as XML and the new handle is read
     * from a path that depends on the class: Version, Rendition or any other class. Returns null
     * on an unaccepted status or any exception; unlike postXML, no version header is sent.
     */
    private  String createDocument(File localFile, String docClass, Map<String, ArrayList<String>>  properties, String parentHandle, String cookie){
        try {
            System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.createDocument: Property Map: " + properties);
            String postURL = generateURL(String.format(URL_UPLOAD, parentHandle, docClass));
            PostMethod filePost = new PostMethod(postURL);
            filePost.addRequestHeader(new Header("Cookie", cookie));
            filePost.addRequestHeader(new Header("User-Agent", "DsAxess/4.0"));
            ArrayList<Part> parts = new ArrayList<Part>();
            // Each value becomes its own part named after the property, so a property with two
            // values sends two parts of the same name; an empty list adds nothing.
            for(String property: properties.keySet()){
                if(properties.get(property).isEmpty()==false){
                    for(String propValue: properties.get(property)){
                        StringPart propPart = new StringPart(property, propValue, "UTF-8");
                        // Clearing the content type makes the part go out without a Content-Type
                        // header.
                        propPart.setContentType(null);
                        parts.add(propPart);
                    }
                }
            }
            
            // The file name serves as both the form field name and the uploaded file name.
            FilePart filePart=new FilePart(localFile.getName(), localFile.getName(), localFile);
            if(docClass.equals("Rendition")){
                if(properties.get("rendition_type") != null && properties.get("rendition_type").isEmpty() == false){
                    System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.createDocument: Setting rendition type for file as " + properties.get("rendition_type"));
                    filePart.setContentType(properties.get("rendition_type").get(0));
                }
                else{
                   System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.createDocument: Didn\'t get rendition type.");
                }
            }
            parts.add(filePart);
            filePost.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[parts.size()]), 
                                                                   filePost.getParams()));     
            HttpClient  client = new HttpClient();
            int status = client.executeMethod(filePost);
            System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.createDocument: status: " + status);
            // A plain document is accepted only with 201 Created, while a Version or Rendition
            // upload is accepted with either 201 or 200 OK.
            if((status == HttpStatus.SC_CREATED && docClass.equals("Version")==false && docClass.equals("Rendition")==false)||((docClass.equals("Version")|| docClass.equals("Rendition"))&&(status ==HttpStatus.SC_CREATED || status==HttpStatus.SC_OK))){
                String responseBody = new String(filePost.getResponseBody(), "UTF-8");
                System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.createDocument: response: " + responseBody);
                Document responseDoc = JDOMUtil.jdomParse(responseBody);
                if(docClass.equals("Version")){
                    return JDOMUtil.selectAttribute(responseDoc, "/preferred_version/handle/dsref/@handle").getValue();
                }
                else if(docClass.equals("Rendition")){
                        return JDOMUtil.selectAttribute(responseDoc, "/renditions/rendition/handle/dsref/@handle").getValue();
                }
                else{
                        String handle = JDOMUtil.selectAttribute(responseDoc, "/document/handle/dsref/@handle").getValue();
                        // The handle is rewritten from the File class to the Document class, e.g.
                        // File-42 becomes Document-42; replace changes every occurrence of File in
                        // the string.
                        handle = handle.replace("File", "Document");
                        return handle;
                }
            }
        }
        catch (Exception e){
        System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.createDocument:exception" + e);
        }
        return null;

    }
     
    /**
     * Builds a propertyupdate in which each property is an element named after its key that wraps
     * every value in its own value element holding CDATA, then posts it to MKRES under the parent
     * with the given class. postXML returns the handle only for a 201 reply; an illegal XML name
     * as key throws and gives null.
     */
    private String createMailMessage(String docClass, Map<String, ArrayList<String>>  properties, String parentHandle, String cookie){
        try {
            System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.createMailMessage: Property Map: " + properties);
            Element propertyupdate = new Element("propertyupdate");
            Element  set = new Element("set");
            Element prop = new Element("prop");
            for(String property: properties.keySet()){
                Element eproperty = new Element(property);
                for(String value : properties.get(property)){
                    eproperty.addContent(new Element("value").addContent(new CDATA(value)));
                }
                prop.addContent(eproperty);
            }
            set.addContent(prop);
            propertyupdate.addContent(set);
            String mailMessagePostURL = generateURL(String.format(URL_MKRES,parentHandle, docClass));
            String mailMessagePostXML = JDOMUtil.jdomToString(propertyupdate);
            String colHandle = postXML(mailMessagePostURL,mailMessagePostXML,cookie); 
            System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.createMailMessage: Return Handle for Mail Message --> " + colHandle);
            return colHandle;
        } 	
    	catch(Exception e){
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.createMailMessage" + e);
            return null;
        }
	}
    
    
    /**
     * Logs in with the account, password and domain and returns the session cookie, or null on a
     * non-200 status or any exception. As side effects it stores the login user handle and the
     * server version, which the later requests of the same operation read. Each call builds its
     * own connection manager with a 30-second socket timeout and TCP no-delay.
     */
    private  String getCookie(){
        try {
            String loginURL = generateURL(URL_LOGIN);
            PostMethod loginPost = new PostMethod(loginURL);
            loginPost.addRequestHeader(new Header("User-Agent", "DsAxess/4.0"));            
            String LoginXML = String.format(XML_LOGIN_POST, account, pw, domain);
            loginPost.setRequestEntity(new StringRequestEntity(LoginXML, "text/xml", "utf-8"));
            HttpConnectionManagerParams cmparams = new HttpConnectionManagerParams();
            cmparams.setSoTimeout(30000);
            cmparams.setTcpNoDelay(true);
            HttpConnectionManager manager = new SimpleHttpConnectionManager();
            manager.setParams(cmparams);
            HttpClient client = new HttpClient(manager);
            int status = client.executeMethod(loginPost);
            if(status != HttpStatus.SC_OK){
                return null;
            }
            // A missing handle, version or cookie header makes getValue throw on null, which the
            // catch turns into a null cookie.
            loginUser = loginPost.getResponseHeader("DocuShare-handle").getValue();
            dsVersion = loginPost.getResponseHeader("DocuShare-Version").getValue();
            // Only the last part is dropped when there are more than two, e.g. 6.5.1 becomes 6.5
            // while 7.0 is kept as it is, so that setAcl can parse it as a float.
            if(dsVersion.split("\\.").length > 2){
            	dsVersion = dsVersion.substring(0, dsVersion.lastIndexOf("."));
            }
            // The whole header value, attributes included, is returned and sent back verbatim as
            // the Cookie header of later requests.
            return loginPost.getResponseHeader("Set-Cookie").getValue();
        } 
        catch(Exception e) {
            System.err.println(e);
            return null;
        }
    }

    /**
     * Joins the scheme chosen by isSSL, the host, a colon and the port, a slash and the root, and
     * then the sub-path.
     */
    private  String generateURL(String subURL){
        StringBuilder sb = new StringBuilder();
        if (isSSL) sb.append("https://");
        else sb.append("http://");
        sb.append(host);
        // A null or empty port or root is left out with its separator, so the server's default
        // port for the scheme applies.
        if(port != null && port.length() >0){
            sb.append(":" + port);
        }
        if(root != null && root.length() >0){
            sb.append("/" + root);
        }
        // A slash is added only when the sub-path lacks one, so templates with and without a
        // leading slash both end up with exactly one.
        if(subURL.startsWith("/") == false){
            sb.append("/");
        }
        sb.append(subURL);
        return sb.toString();
    }

    

	/**
	 * Turns the server's schemata reply into a schema with a classes list and a fixed acls list.
	 * For each selected class it copies the name, base class and label, and for each propschema
	 * the name, label, type, length, required flag and, for Menu types, the item labels and ids.
	 * The result document exists before the try, so on an exception the part built so far is
	 * returned.
	 */
	private Document convertSchema(Document oldSchemaXML){
        Document newSchemaXML = new Document();
        try{
            Namespace nameSpace = oldSchemaXML.getRootElement().getNamespace();
            Element rootElement  = new Element("schema");
            newSchemaXML.setRootElement(rootElement);
            
            Element classesElement = new Element("classes");
            rootElement.addContent(classesElement);
            
            Element aclsElement = new Element("acls");
            rootElement.addContent(aclsElement);            
            
            
            // Selects schemata children whose base_class is File or MailMessage; the element's
            // namespace is matched by local-name, while child lookups below use the root's
            // namespace.
            List<Element> classSchemaList = JDOMUtil.selectElements(oldSchemaXML, "/*[local-name()='multistatus']/*[local-name()='response']/*[local-name()='propstat']/*[local-name()='prop']/*[local-name()='schemata']/*[local-name()='classschema' and *[local-name()='base_class']='File' or *[local-name()='base_class']='MailMessage']");
            for(Element classSchemaElement: classSchemaList){
                Element classElement = new Element("class");
                // The class name File and the base class File are both presented as Document,
                // matching the handle rewrite in createDocument.
                if(classSchemaElement.getAttributeValue("name").equalsIgnoreCase("File")==true){
                    classElement.setAttribute("name","Document");
                }
                else{
                     classElement.setAttribute("name",classSchemaElement.getAttributeValue("name"));
                }
                Element baseclassElement = new Element("base_class");
                Element labelElement = new Element("label");
                Element propsElement = new Element("props");
                
                if (classSchemaElement.getChildText("base_class", nameSpace).equalsIgnoreCase("File")==true){
                    baseclassElement.setText("Document"); 
                }
                else{
                	baseclassElement.setText(classSchemaElement.getChildText("base_class", nameSpace));
                }
                labelElement.addContent(new CDATA(classSchemaElement.getChildText("label", nameSpace)));
                
                //set props
                List<Element> propElementList = classSchemaElement.getChildren("propschema", nameSpace);
                for (Element propSchemaElement : propElementList){
                    boolean itemsPresent = false;
                    boolean required = false;
                    Element propElement = new Element("prop");
                    Element propNameElement = new Element("name");
                    Element propLabelElement = new Element("label");
                    Element propRequiredElement = new Element("required");
                    Element propDataTypeElement = new Element("dataType");
                    Element propLengthElement = new Element("length");
                    Element propItemsElement = new Element("items");
                    
                    // A property named displayname is presented as title, the name
                    // updateDestinationVersionOrRenditionTitle writes.
                    if(propSchemaElement.getChildText("name", nameSpace).equalsIgnoreCase("displayname")==true){
                        propNameElement.addContent(new CDATA("title"));
                    }
                    else{
                    	propNameElement.addContent(new CDATA(propSchemaElement.getChildText("name", nameSpace)));
                    }
                    
                    propLabelElement.addContent(new CDATA(propSchemaElement.getChildText("label", nameSpace)));
                    propDataTypeElement.addContent(new CDATA(propSchemaElement.getChildText("type", nameSpace)));
                    // The length element is added to every prop, left empty when the source has no
                    // length.
                    if(propSchemaElement.getChild("length", nameSpace)!=null){
                        propLengthElement.addContent(new CDATA(propSchemaElement.getChild("length", nameSpace).getValue()));
                    }
                    
                    //prop menu_item values
                    if(propSchemaElement.getChildText("type", nameSpace).equalsIgnoreCase("Menu")){
                        List<Element> itemsElementList = propSchemaElement.getChild("items", nameSpace).getChildren("item", nameSpace);
                        for(Element itemOldElement: itemsElementList){
                            Element itemElement = new Element("item");
                            Element itemLabelElement = new Element("label");
                            itemLabelElement.addContent(new CDATA(itemOldElement.getValue()));
                            Element itemValueElement = new Element("value");
                            // The item id is prefixed with an equals sign, so an item with id 3
                            // gets the value =3 while its text becomes the label.
                            itemValueElement.addContent(new CDATA("="+itemOldElement.getAttributeValue("id")));
                            itemElement.addContent(itemLabelElement);
                            itemElement.addContent(itemValueElement);
                            propItemsElement.addContent(itemElement);
                        }
                        itemsPresent = true;
                    }
                    // Required is decided by the presence of a required child, not by its text.
                    if(propSchemaElement.getChild("required", nameSpace)!=null){
                        propRequiredElement.addContent("true");
                    }
                    else{
                    	propRequiredElement.addContent("false");
                    }
                    propElement.addContent(propNameElement);
                    propElement.addContent(propLabelElement);
                    propElement.addContent(propRequiredElement);
                    propElement.addContent(propDataTypeElement);
                    propElement.addContent(propLengthElement);
                    if(itemsPresent){
                        propElement.addContent(propItemsElement);
                    }
                    propsElement.addContent(propElement);
                }
                classElement.addContent(baseclassElement);
                classElement.addContent(labelElement);
                classElement.addContent(propsElement);
                classesElement.addContent(classElement);
            }
            
            //set up acl types
            Element aclInheritParent = new Element("acl");
            Element aclInheritParentLabel = new Element("label");
            aclInheritParentLabel.setText("Inherit from Parent");
            
            Element aclInheritParentValue = new Element("value");
            aclInheritParentValue.setText(ACL_INHERT);
            aclInheritParent.addContent(aclInheritParentLabel);
            aclInheritParent.addContent(aclInheritParentValue);
            
    
            Element aclInheritParentWriteRestrictOwner = new Element("acl");
            Element aclInheritParentWriteRestrictOwnerLabel = new Element("label");
            aclInheritParentWriteRestrictOwnerLabel.setText("Inherit from Parent Except write restricted to owner");
            
            Element aclInheritParentWriteRestrictOwnerValue = new Element("value");
            aclInheritParentWriteRestrictOwnerValue.setText(ACL_WRITE_RESTRICTION);
            aclInheritParentWriteRestrictOwner.addContent(aclInheritParentWriteRestrictOwnerLabel);
            aclInheritParentWriteRestrictOwner.addContent(aclInheritParentWriteRestrictOwnerValue);
            
            Element aclWriteRestrictOwner = new Element("acl");
            Element aclWriteRestrictOwnerLabel = new Element("label");
            aclWriteRestrictOwnerLabel.setText("Restrict to Owner");
            
            Element aclWriteRestrictOwnerValue = new Element("value");
            aclWriteRestrictOwnerValue.setText(ACL_OWNER);
            aclWriteRestrictOwner.addContent(aclWriteRestrictOwnerLabel);
            aclWriteRestrictOwner.addContent(aclWriteRestrictOwnerValue);
                  
            
            aclsElement.addContent(aclInheritParent);
            aclsElement.addContent(aclInheritParentWriteRestrictOwner);
            aclsElement.addContent(aclWriteRestrictOwner);
        }
        catch(Exception e){
            System.err.println("DSEXPORTDEBUG: DSDocuShareExporter.convertSchema " + e);
        }

        return newSchemaXML;
     }

	/**
	 * Checks that the handle names a collection the account can reach, using a PROPFIND limited to
	 * collections at depth 0. Returns true only for a 207 reply whose propstat status exists and
	 * does not contain Not Found; 404, 403 and other statuses are printed and give false, as do a
	 * failed login and exceptions.
	 */
	@Override
	public boolean validateRootParent(String handle) {
		try{
            String cookie = getCookie();
            if(cookie == null){
                return false;				
            }
            PostMethod xmlPost = new PostMethod(generateURL(String.format(URL_PROPFIND, handle)));
            xmlPost.addRequestHeader(new Header("User-Agent", "DsAxess/4.0"));
            xmlPost.addRequestHeader(new Header("Cookie", cookie));
            xmlPost.addRequestHeader(new Header("DocuShare-Version", dsVersion));
            // The class-scope header limits the query to collections, which is why a reply
            // reporting Not Found is read as the handle existing but not being a collection.
            xmlPost.addRequestHeader(new Header("DS-Class-Scope", "Collection;"));
            xmlPost.addRequestHeader(new Header("Depth", "0"));
            String postXML = "<propfind><prop><iscollection/></prop></propfind>";
            xmlPost.setRequestEntity(new StringRequestEntity(postXML, "text/xml", "utf-8"));
            HttpClient  client = new HttpClient();
            int status = client.executeMethod(xmlPost);
            String responseBody = new String(xmlPost.getResponseBody(), "UTF-8");
            if(status == HttpStatus.SC_MULTI_STATUS){
            	Document doc = JDOMUtil.jdomParse(responseBody);
            	// The path has no leading slash, so it is evaluated relative to the parsed
            	// document.
            	Element eStatus = JDOMUtil.selectElement(doc, "*[local-name()='multistatus']/*[local-name()='response']/*[local-name()='propstat']/*[local-name()='status']");
            	if(eStatus!=null && eStatus.getText().indexOf("Not Found")<0){
                    // handle found and it is a collection
            		return true;
            	}else{
            		System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.validateRootParent: " + handle + " exists but it is not a collection");
            	}
            } else if(status == HttpStatus.SC_NOT_FOUND){
            	System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.validateRootParent: " + handle + " cannot be found from " + host);
            } else if(status == HttpStatus.SC_FORBIDDEN){
            	System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.validateRootParent: " + handle + " exists at " + host + ", but is out of the persmission scope of user " + account);
            } else {
            	System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.validateRootParent: unknown status " + status);
            	System.out.println("DSEXPORTDEBUG: DSDocuShareExporter.validateRootParent: responseBody " + responseBody);
            }
        }
        catch(Exception e){
            System.err.println(e);
        }
		return false;
	}
	

	@Override
	public String getDynamicPathSeparator() {
	    return DYNAMIC_PATH_SEPARATOR;
	
	}

}
