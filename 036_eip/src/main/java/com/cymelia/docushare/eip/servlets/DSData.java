/*
 * Reads class schemas, property metadata and object data from a remote content server over HTTP
 * and hands them to callers as plain maps and lists. The three-argument constructor loads the
 * class schema and the add-object order preference into FalconSchemaParser, so the schema getters
 * below work only after such a constructor has run. Searches and folder browsing send SPARQL text
 * through doPost; single-object lookups go through doGet. Both helpers log in with the instance's
 * user and password on every call, parse the reply with parse, and wrap failures in EIPException.
 * Most results are maps keyed "label" and "value", where "value" holds an object handle.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.FalconSchemaParser;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/** this class  get the Property Information from DocuShare*/

public class DSData {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
	public String user =null;
	public String password =null;
	
	/**
	 * Field initializers run in source order, so protocol, server, port and falconRoot are set
	 * before sparqlPOSTURL is built from them. They are read from configuration once per instance;
	 * a later configuration change does not alter the URLs of an existing object.
	 */
	public String protocol = EIPConfig.getDSProtocol();
	public String server = EIPConfig.getDSHost();

	public String port = EIPConfig.getDSPort();
	public String falconRoot = EIPConfigParser.getOauthClientValue ("falconRoot");
	public String sparqlPOSTURL = protocol + "://" + server + ":" + port + falconRoot + "/v1/shadow/elf/search/noPrefixes";
	public Locale locale = null;
	

	

	/**
	 * Loads the schema and then the add-object order preference into FalconSchemaParser, each with
	 * its own authenticated GET. Any failure, including a non-200 status, surfaces as
	 * EIPException, so a constructed instance always has both loaded.
	 */
	public DSData(String user, String password, Locale locale) {
		
		 try {
			  // The credentials and locale are set before the first doGet because doGet logs in
			  // with user and password and sends locale on the request.
			  this.user = user;
			  this.password = password;
			  this.locale = locale;

				String url = protocol + "://" + server + ":" + port + falconRoot + "/v1/shadow/falcon/schema/classes";
				
				Document doc = doGet(url);
				FalconSchemaParser.setSchema(doc);
				
			  // read the site preference for the add-object order
			   url = protocol + "://" + server + ":" + port + falconRoot +  "/v1/shadow/elf/preferences/zapdos.actions.addObject/addObjectOrder/site";
			   doc = doGet(url);
			  FalconSchemaParser.setPref(doc);
			  
		 } catch (Exception e) {
				throw new EIPException(e);
			}
	}
	   
	/**
	 * Same as the three-argument form with no locale.
	 */
	public DSData(String user, String password) {
		this(user, password, null);
	}

	/**
	 * Leaves user, password and locale null and fetches no schema; the schema getters then depend
	 * on whatever FalconSchemaParser already holds, and requests log in with null credentials.
	 */
	public DSData () {
	}
	
		
	
	 
	public ArrayList<Map<String,String>> getDocumentObjectList() {
		
		ArrayList<Map<String,String>> list = null;
	
		try {
				list = FalconSchemaParser.getDocumentObjectList();	
		} catch (Exception e) {
					throw new EIPException(e);
		}
		return list;
		
	}
	
	/**
	 * The false flag asks FalconSchemaParser for the general property list;
	 * getDocumentRequiredProperties passes true for the required ones.
	 */
	public ArrayList<Map<String,String>> getDocumentProperties(String docName) {
		
		try {
			return FalconSchemaParser.getDocumentProperties(docName, false);
		} catch (Exception e) {
					throw new EIPException(e);
		}
		
	}
	
	
	public ArrayList<Map<String,String>> getDocumentRequiredProperties(String docName) {
		
		try {
			return FalconSchemaParser.getDocumentProperties(docName, true);
		} catch (Exception e) {
					throw new EIPException(e);
		}
		
	}
	
	
	public boolean isRequiredProperties(String docName, String property) { 
		boolean result = false;

		try {
			result = FalconSchemaParser.isRequiredProperties(docName, property);	
		} catch (Exception e) {
					throw new EIPException(e);
		}
		return result;
	}
	
	
	/**
	 * Maps each property name of docName to its menu agents joined by "||"; agents ["a","b"] give
	 * "a||b", one agent gives "a" and none gives "". The general list is handled first, then the
	 * required list, so a name present in both keeps the value from the second pass.
	 */
	public Map<String,String> getDocumentPropertiesMenuAgents(String docName) { 
		
		Map<String,String> docProp = new HashMap<String,String>();
		
		try {
			ArrayList<Map<String,String>> list = FalconSchemaParser.getDocumentProperties(docName, false);
			
			for (int i=0; i< list.size(); i++) {
				// The "value" entry of each property map is the property name used as the map key
				// and as the lookup key for getMenuAgents.
				String propName = list.get(i).get("value") ;
				 ArrayList<String> menuAgents = EIPConfigParser.getMenuAgents(docName, propName);
					
				 String agent = "";
				 for ( int jj=0; jj < menuAgents.size() ; jj++ ) {
					// The separator goes before every agent but the first, so the joined text has
					// no leading or trailing "||".
					if (jj != 0) { agent += "||";}
					 agent += menuAgents.get(jj);
						
				  }
									
				 docProp.put(propName, agent );
				 
			}
			
           list = FalconSchemaParser.getDocumentProperties(docName, true);
			
			for (int i=0; i< list.size(); i++) {
				String propName = list.get(i).get("value") ;
				
				 ArrayList<String> menuAgents = EIPConfigParser.getMenuAgents(docName, propName);
					
				 String agent = "";
				 for ( int jj=0; jj < menuAgents.size() ; jj++ ) {
					if (jj != 0) { agent += "||";}
						 agent += menuAgents.get(jj);
							
				  }									
				 docProp.put(propName, agent );	 
			}
			return docProp;
			
		} catch (Exception e) {
					throw new EIPException(e);
		}
		
	}
	
	
	public String getDocumentPropertyDefaultValue(String docName, String name) { 
		
		String defaultValue = null;
		try {
			defaultValue = FalconSchemaParser.getDocumentPropertyDefaultValue(docName, name);
			return defaultValue;
		} catch (Exception e) {
					throw new EIPException(e);
		
		}
		

	}
	


	public ArrayList<String> getMetaLabel(String docName, ArrayList<String> metaName) {
		ArrayList<String> label = null;
		
		try {
			label = FalconSchemaParser.getMetaLabel(docName, metaName);
			
		} catch (Exception e) {
					throw new EIPException(e);
		
		}
		return label;
	}
	
	
	public String getPropertyType(String docName, String property) {
		String type = null;
		try {
			type = FalconSchemaParser.getMetaType(docName, property);
			
		} catch (Exception e) {
					throw new EIPException(e);
		
		}
		return type;
	}

	/** escapes a value for use inside a quoted SPARQL string literal */
	private static String escapeLiteral(String value) {
		if (value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/** checks that a handle only holds characters usable in a SPARQL prefixed name */
	private static String checkHandle(String handle) {
		for (int i = 0; i < handle.length(); i++) {
			char c = handle.charAt(i);
			if (!Character.isLetterOrDigit(c) && "-_.:".indexOf(c) < 0) {
				throw new IllegalArgumentException("Invalid handle: " + handle);
			}
		}
		return handle;
	}


	/**
	 * Builds one of three SPARQL queries by searchType, compared case-insensitively, posts it, and
	 * turns each matching object into a map of label and handle. Any other searchType returns an
	 * empty list without contacting the server. Every query asks for at most 1000 hits sorted by
	 * the matched text.
	 */
	public ArrayList<Map< String,String>> searchObject(String searchType, String stringSearch) throws Exception {

		ArrayList<Map< String,String>> list = new ArrayList<Map<String, String>>();

 		StringBuilder sb = new StringBuilder();

		String value ="";
 		logger.debug("Searching for: "+searchType+ " "+ stringSearch);
        
 		if (searchType.equalsIgnoreCase("user")) {

 			sb.append("BASE <http://localhost:8080/schema/> \n\n");
 			sb.append("PREFIX BaseClassType: <com.cymelia.xcm.elf.BaseClassType/> \n");
 			sb.append("PREFIX Displayable: <com.cymelia.xcm.elf.Displayable/> \n");
 			sb.append("PREFIX User: <com.cymelia.xcm.elf.User/> \n");
 			sb.append("SELECT ?classType ?givenName ?familyName ?username {\n");
 			sb.append("?hit    BaseClassType:classType ?classType.\n");
 			sb.append("?hit    User:givenName ?givenName .\n");
 			sb.append("?hit    User:familyName ?familyName  .\n"); 			
 			sb.append("?hit    User:username ?username .\n");
 			sb.append("?hit    a 'com.cymelia.xcm.elf.User' .\n");
 			// The user text is escaped before going into the single-quoted literal; unlike
 			// getUserInfo, a '*' follows it, so this is not the exact-match form described there.
 			sb.append("FILTER (regex(?username, '"+ escapeLiteral(stringSearch)+"*', 'i'))");
 			sb.append("\n}");
 			sb.append("order by ?username \n ");
 			sb.append("limit 1000 \n ");

 			Document responseDoc = doPost(sparqlPOSTURL, sb.toString(), ContentType.TEXT_PLAIN);

 			String xpath = "//object[@class='com.cymelia.xcm.elf.User']";
 			XPath x = XPath.newInstance(xpath);
 			List root = x.selectNodes(responseDoc);
 			
 			Iterator iter = root.iterator();
 			while(iter.hasNext()) {
 				Element elem = (Element)iter.next();
 				value = elem.getAttributeValue("handle");//Handle
 				Element c = elem.getChild("com.cymelia.xcm.elf.User");
 				// Labels read "username (givenName familyName)", for example "u7 (G F)"; a missing
 				// child yields the text "null" in its place.
 				String label = c.getChildText("username")+ " ("+
 						c.getChildText("givenName")+" "+c.getChildText("familyName") +")";
 				
 				Map<String,String> searchMap = new HashMap<String,String>();
 				searchMap.put("label", label);
 				searchMap.put("value", value);
 				list.add(searchMap);
 			}

 			return list;

 		// search for group by title
 		} else if (searchType.equalsIgnoreCase("group")) {

 			sb.append("BASE <http://localhost:8080/schema/> \n\n");
 			sb.append("PREFIX BaseClassType: <com.cymelia.xcm.elf.BaseClassType/> \n");
 			sb.append("PREFIX Displayable: <com.cymelia.xcm.elf.Displayable/> \n");
 			sb.append("PREFIX Group: <com.cymelia.xcm.elf.Group/> \n");
 			sb.append("SELECT ?classType ?title {\n");
 			sb.append("?hit    BaseClassType:classType ?classType.\n");
 			sb.append("?hit    Displayable:title  ?title .\n");
 			sb.append("?hit    a 'com.cymelia.xcm.elf.Group' .\n"); 
 			sb.append("FILTER (regex(?title, '"+ escapeLiteral(stringSearch)+"*', 'i'))");
 			sb.append("\n}");
 			sb.append("order by ?title \n ");
 			sb.append("limit 1000 \n ");

 			Document responseDoc = doPost(sparqlPOSTURL, sb.toString(), ContentType.TEXT_PLAIN);

 			String xpath = "//object[@class='com.cymelia.xcm.elf.Group']";
 			XPath x = XPath.newInstance(xpath);
 			List root = x.selectNodes(responseDoc);
 			
 			Iterator iter = root.iterator();
 			while(iter.hasNext()) {
 				Element elem = (Element)iter.next();
 				value = elem.getAttributeValue("handle");//Handle
 				Element c = elem.getChild("com.cymelia.xcm.elf.Displayable");
 				String label = c.getChildText("title");
 			
 				Map<String,String> searchMap = new HashMap<String,String>();
 				searchMap.put("label", label);
 				searchMap.put("value", value);
 				list.add(searchMap);
 			}

 			return list;
 			
 			
 			
 		// search for collection by title
 		} else if (searchType.equalsIgnoreCase("collection")) {
 			sb.append("BASE <http://localhost:8080/schema/> \n\n");
 			sb.append("PREFIX AclInternal: <com.cymelia.xcm.elf.AclInternal/> \n");
 			sb.append("PREFIX BaseClassType: <com.cymelia.xcm.elf.BaseClassType/> \n");
 			sb.append("PREFIX Displayable: <com.cymelia.xcm.elf.Displayable/> \n");
 			sb.append("PREFIX Owned: <com.cymelia.xcm.elf.Owned/> \n");
 			sb.append("SELECT ?classType ?title ?owner WHERE {\n");
 			sb.append("?hit    BaseClassType:classType ?classType.\n");
 			sb.append("?hit    Displayable:title  ?title .\n");
 			sb.append("?hit    Owned:owner  ?owner .\n");
 			sb.append("?hit    AclInternal:effectiveACL ?effectiveACL .\n");
 			sb.append("?hit    AclInternal:addFolderContent ?addFolderContent .\n");
 			sb.append("?hit    a \"com.cymelia.xcm.falcon.Folder\" .\n"); 
 			// Besides the title match, the filter keeps only folders whose effective ACL is among
 			// the ACLs that allow adding folder content, so only collections the caller can add to
 			// are listed.
 			sb.append("FILTER (regex(?title, '"+ escapeLiteral(stringSearch)+"*', 'i') && ?effectiveACL IN (?addFolderContent))");
 			sb.append("\n}");
 			sb.append("ORDER BY ?title \n");
 			sb.append("limit 1000 \n ");

 			Document responseDoc = doPost(sparqlPOSTURL, sb.toString(), ContentType.TEXT_PLAIN);

 			// Unlike the other branches, this XPath takes every object element in the reply
 			// regardless of its class attribute.
 			String xpath = "//object";
 			XPath x = XPath.newInstance(xpath);
 			List root = x.selectNodes(responseDoc);

 			Iterator iter = root.iterator();
 			while(iter.hasNext()) {
 				Element elem = (Element)iter.next();
 				value = elem.getAttributeValue("handle");//Handle
 				Element c = elem.getChild("com.cymelia.xcm.elf.Displayable");
 				String label = c.getChildText("title");
 				 
 				Map<String,String> searchMap = new HashMap<String,String>();
 				searchMap.put("label", label);
 				searchMap.put("value", value);
 				list.add(searchMap);
 			}

 			return list;

 		}
	
		return list;

	}
	
	/**
	 * Returns the text of the first owner element in the reply for the given collection handle and
	 * throws Exception when the reply has none.
	 */
	public String getFolderOwnerHandle(String collHandle) throws Exception {

		ArrayList<Map< String,String>> list = new ArrayList<Map<String, String>>();

 		StringBuilder sb = new StringBuilder();

 		sb.append("BASE <http://localhost:8080/schema/> \n\n");
 		sb.append("PREFIX Handle: <com.cymelia.xcm.elf.handle/> \n");
 		sb.append("PREFIX Owned: <com.cymelia.xcm.elf.Owned/> \n");
 		sb.append("SELECT ?ownerHandle WHERE {\n");
 		// The handle is written unquoted as a prefixed name, so checkHandle rejects characters
 		// that could change the query before it is embedded.
 		sb.append("Handle:"+checkHandle(collHandle)+" Owned:owner     ?ownerHandle .\n"); 
 		sb.append("\n}");
 		
 		Document responseDoc = doPost(sparqlPOSTURL, sb.toString(), ContentType.TEXT_PLAIN);

 		String xpath = "//owner";
 		XPath x = XPath.newInstance(xpath);
 		List root = x.selectNodes(responseDoc);

 		Iterator iter = root.iterator();
 		if(iter.hasNext()) {
 			Element elem = (Element)iter.next();
 			return elem.getValue();
 			
 			
		}
 		throw new Exception("Could not find collection owner handle");
	}
	
	/**
	 * Returns a map with keys handle, email, givenName and familyName for the user named, all read
	 * from the first matching object; the map stays empty when there is no match.
	 */
	public Map<String,String> getUserInfo(String username) throws Exception {

 		Map<String,String> searchMap = new HashMap<String,String>();

 		StringBuilder sb = new StringBuilder();

 		sb.append("BASE <http://localhost:8080/schema/> \n\n");
		sb.append("PREFIX BaseClassType: <com.cymelia.xcm.elf.BaseClassType/> \n");
		sb.append("PREFIX Displayable: <com.cymelia.xcm.elf.Displayable/> \n");
		sb.append("PREFIX User: <com.cymelia.xcm.elf.User/> \n");
		sb.append("SELECT ?username ?givenName ?familyName ?emailAddress {\n");
		sb.append("?hit    User:givenName ?givenName .\n");
		sb.append("?hit    User:familyName ?familyName  .\n"); 			
		sb.append("?hit    User:username ?username .\n");
		sb.append("?hit    User:emailAddress ?emailAddress .\n");
		sb.append("?hit    a 'com.cymelia.xcm.elf.User' .\n");
		// The search service turns a regex without '*' into a case-insensitive equality, so only a
		// username equal to the text matches. Only the first hit in username order is used, and an
		// empty map comes back when nothing matches.
		sb.append("FILTER regex(?username, '"+escapeLiteral(username)+"', 'i')");
		sb.append("\n}");
		sb.append("order by ?username \n ");

 		Document responseDoc = doPost(sparqlPOSTURL, sb.toString(), ContentType.TEXT_PLAIN);

 		XMLOutputter xmlOut = new XMLOutputter();
 		
 		XPath xpath =  XPath.newInstance("//object[@class='com.cymelia.xcm.elf.User']");
	
		List root = xpath.selectNodes(responseDoc);
  		Iterator iter = root.iterator();
		if(iter.hasNext()) {
			Element e =(Element)iter.next();
			searchMap.put("handle", e.getAttributeValue("handle"));
			searchMap.put("email", e.getChild("com.cymelia.xcm.elf.User").getChildText("emailAddress"));
			searchMap.put("givenName", e.getChild("com.cymelia.xcm.elf.User").getChildText("givenName"));
			searchMap.put("familyName", e.getChild("com.cymelia.xcm.elf.User").getChildText("familyName"));
		
		}
		return searchMap;
	}
	
	
	/**
	 * Lists the direct sub-folders of the folder with the given handle, each tagged "write" or
	 * "read". Two queries run: the first keeps only folders the user may add content to, the
	 * second returns all visible ones. A folder from the second reply is "write" when its handle
	 * also appears in the first; with visible folders A and B and writable A, A gets "write" and B
	 * "read". Any failure is logged and rethrown as EIPException.
	 */
	public ArrayList<Map<String,String>> browseCollection(String  handle) {
		ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
 		try {
			StringBuilder sb = new StringBuilder();
		
			sb.append("BASE <http://localhost:8080/schema/> \n\n");
			sb.append("PREFIX AclInternal: <com.cymelia.xcm.elf.AclInternal/> \n");
			sb.append("PREFIX BaseClassType: <com.cymelia.xcm.elf.BaseClassType/> \n");
			sb.append("PREFIX Displayable: <com.cymelia.xcm.elf.Displayable/> \n");
			sb.append("PREFIX Containable: <com.cymelia.xcm.falcon.Containable/> \n");
			sb.append("SELECT ?classType ?title WHERE {\n");
			sb.append("?hit    BaseClassType:classType ?classType.\n");
			sb.append("?hit    Displayable:title  ?title.\n");
			sb.append("?hit    AclInternal:effectiveACL ?effectiveACL.\n");
			sb.append("?hit    AclInternal:addFolderContent ?addFolderContent.\n");
			// Here the parent handle is a double-quoted literal, so escapeLiteral is enough and
			// checkHandle is not needed.
			sb.append("?hit    Containable:parent \""+ escapeLiteral(handle)+"\" .\n");
			sb.append("?hit    a \"com.cymelia.xcm.falcon.Folder\" .\n");
			sb.append("FILTER (?effectiveACL IN (?addFolderContent))");
			sb.append("\n}");
			sb.append("ORDER BY ?title \n");
			sb.append("limit 1000");
	 		// sub-folders the user may add content to
	 		Document writeDoc = doPost(sparqlPOSTURL, sb.toString(), ContentType.TEXT_PLAIN);
			
			
	 		sb = new StringBuilder();
			sb.append("BASE <http://localhost:8080/schema/> \n\n");
			sb.append("PREFIX BaseClassType: <com.cymelia.xcm.elf.BaseClassType/> \n");
			sb.append("PREFIX Displayable: <com.cymelia.xcm.elf.Displayable/> \n");
			sb.append("PREFIX Containable: <com.cymelia.xcm.falcon.Containable/> \n");
			
			sb.append("SELECT ?classType ?title WHERE {\n");
			sb.append("?hit    BaseClassType:classType ?classType.\n");
			sb.append("?hit    Displayable:title  ?title.\n");
			sb.append("?hit    Containable:parent \""+ escapeLiteral(handle)+"\" .\n");
			sb.append("?hit    a \"com.cymelia.xcm.falcon.Folder\" .\n");
			sb.append("\n}");
			sb.append("ORDER BY ?title \n");
			sb.append("limit 1000");
	 		// all visible sub-folders
	 		Document readDoc = doPost(sparqlPOSTURL, sb.toString(), ContentType.TEXT_PLAIN);
	 		String xpath = "//object[@class='com.cymelia.xcm.falcon.Folder']";
			XPath x =  XPath.newInstance(xpath);
			List root = x.selectNodes(readDoc);
		    Iterator iter =root.iterator();
		   
		    while(iter.hasNext()) {
		    	Map<String,String> searchMap = new HashMap<String,String>();
				Element e =(Element)iter.next();
				String folder_handle = e.getAttributeValue("handle");
				 searchMap.put("value", folder_handle);
				 searchMap.put("label", e.getChild("com.cymelia.xcm.elf.Displayable").getChildText("title"));
				 
				 // The handle is passed as an XPath variable rather than spliced into the
				 // expression, so quote characters in a handle cannot break the XPath.
				 x =  XPath.newInstance("//object[@handle=$handle]");
				 x.setVariable("handle", folder_handle);
		 		 root = x.selectNodes(writeDoc);
		 		
		 		 Iterator iter1 = root.iterator();
				 if(iter1.hasNext()) {
					 searchMap.put("access", "write");
				 }
				 else {
					 searchMap.put("access", "read");
				 }
				 list.add(searchMap);
		    }
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
		return list;
	}
	
	/**
	 * Decides whether the caller may add content to the collection by querying for it with its
	 * handle, its title and the same ACL condition browseCollection uses; a returned object with
	 * that handle means true.
	 */
	public boolean isWriteAccessToCollection (String handle) {
		boolean result = false;
		
 		try {
			// The handle is later written unquoted into the FILTER expression, so it is checked
			// before any request is made.
			checkHandle(handle);
			// The title comes from searchObjectHandle; when that returns an empty list, for an
			// empty handle or an object that is not a Folder, Group or User, get(0) throws and the
			// caller receives EIPException.
			ArrayList<Map< String,String>> labelList = searchObjectHandle("",handle);
			StringBuilder sb = new StringBuilder();
			sb.append("BASE <http://localhost:8080/schema/> \n\n");
			sb.append("PREFIX AclInternal: <com.cymelia.xcm.elf.AclInternal/> \n");
			sb.append("PREFIX Displayable: <com.cymelia.xcm.elf.Displayable/> \n");
			sb.append("PREFIX Handle: <com.cymelia.xcm.elf.handle/> \n");
			sb.append("SELECT ?title WHERE {\n");
			sb.append("?hit AclInternal:addFolderContent ?addFolderContent .\n");
			sb.append("?hit AclInternal:effectiveACL ?effectiveACL .\n");
			sb.append("?hit Displayable:title ?title .\n");
			sb.append("FILTER(?hit=Handle:"+handle+" && ?title='"+escapeLiteral(labelList.get(0).get("label"))+"' && ?effectiveACL IN(?addFolderContent))");
			sb.append("\n}");
			Document doc = doPost(sparqlPOSTURL, sb.toString(), ContentType.TEXT_PLAIN);
			XMLOutputter xmlOut = new XMLOutputter();
	 		// a returned object means the collection is writable
	 		String xpath = "//object[@handle=$handle]";
	 		XPath x =  XPath.newInstance(xpath);
	 		x.setVariable("handle", handle);
	 		List root = x.selectNodes(doc);
	 		
	 		Iterator iter = root.iterator();
			if(iter.hasNext()) {
				result = true;
			}

			return result;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
	
	/**
	 * Same parent-folder query as the read query in browseCollection, but without a row limit and
	 * without the access tag; each map holds the folder handle as value and its title as label.
	 */
	public ArrayList<Map<String,String>> getCollections(String handle) {
 		
 		ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
 		try {
 			 StringBuilder sb = new StringBuilder();
 			 sb.append("BASE <http://localhost:8080/schema/> \n\n");
 	 		sb.append("PREFIX BaseClassType: <com.cymelia.xcm.elf.BaseClassType/> \n");
 	 		sb.append("PREFIX Displayable: <com.cymelia.xcm.elf.Displayable/> \n");
 	 		sb.append("PREFIX Containable: <com.cymelia.xcm.falcon.Containable/> \n");
 	 		sb.append("SELECT ?classType ?title WHERE {\n");
 	 		sb.append("?hit    BaseClassType:classType ?classType.\n");
 	 		sb.append("?hit    Displayable:title  ?title.\n");
 	 		sb.append("?hit    Containable:parent \""+ escapeLiteral(handle)+"\" .\n");
 	 		sb.append("?hit    a \"com.cymelia.xcm.falcon.Folder\" .\n");
 	 		sb.append("\n}");
 	 		sb.append("ORDER BY ?title");
			Document doc = doPost(sparqlPOSTURL, sb.toString(), ContentType.TEXT_PLAIN);
	 		
	 		String xpath = "//object[@class='com.cymelia.xcm.falcon.Folder']";
			XPath x =  XPath.newInstance(xpath);
			List root = x.selectNodes(doc);
			Iterator iter = root.iterator();
			 while(iter.hasNext()) {
				 Map<String,String> searchMap = new HashMap<String,String>();
				 Element e =(Element)iter.next();
				 searchMap.put("value", e.getAttributeValue("handle"));
				 searchMap.put("label", e.getChild("com.cymelia.xcm.elf.Displayable").getChildText("title"));
				 list.add(searchMap);
			 }
 	  
 		} catch (Exception e) {
 			throw new EIPException(e);
 		}
 			return list;
	}
	
	/**
	 * Fetches the object's properties by handle with a GET and labels it by its class: Folder and
	 * Group use their title, User uses "username (givenName familyName)". The searchObject
	 * argument is ignored and replaced by the class read from the reply. An empty handle returns
	 * an empty list with no request, and any other class also yields an empty list.
	 */
	public ArrayList<Map< String,String>> searchObjectHandle(String searchObject, String handleSearch) throws Exception {

		ArrayList<Map< String,String>> list = new ArrayList<Map<String, String>>();
		
		if(handleSearch.isEmpty()) return list;
		
 		logger.debug("Searching for: "+ handleSearch);
			
			String url = protocol + "://" + server + ":" + port + falconRoot + "/v1/shadow/object/"+handleSearch+"/falcon/properties?usePrefixes=false";
			
			Document responseDoc = doGet(url);
			
			 Map<String,String> searchMap = new HashMap<String,String>();
			 
			 searchObject = JDOMUtil.selectAttribute(responseDoc, "/found/objects/object/@class").getValue();
			 if(searchObject.equalsIgnoreCase("com.cymelia.xcm.falcon.Folder") || searchObject.equalsIgnoreCase("com.cymelia.xcm.elf.Group")) {
				 XPath xpath =  XPath.newInstance("/found/objects/object/com.cymelia.xcm.elf.Displayable/title");
				 Iterator iter = xpath.selectNodes(responseDoc).iterator();//only need one element
				 // Only the first title is used; if the reply has none, next() throws
				 // NoSuchElementException to the caller.
				 String label = ((Element)iter.next()).getValue();
				 searchMap.put("label", label);
				   
				 searchMap.put("value", handleSearch);
				   
				 list.add(searchMap);
			 }
			 else if(searchObject.equalsIgnoreCase("com.cymelia.xcm.elf.User")) {
				 XPath xpath =  XPath.newInstance("/found/objects/object/com.cymelia.xcm.elf.User");
				 Iterator iter = xpath.selectNodes(responseDoc).iterator();//only need one element
				 Element e = (Element)iter.next();
				 String label = e.getChildText("username")+ " ("+
   						e.getChildText("givenName")+" "+e.getChildText("familyName") +")";
				 searchMap.put("label", label);   
				 searchMap.put("value", handleSearch);
				   
				 list.add(searchMap);
			 }
			
		return list;
	}
	
	/**
	 * Returns "" for an empty handle without a request; otherwise reads the username of the first
	 * User element in the object's properties, and next() throws NoSuchElementException when the
	 * object is not a user.
	 */
	public String getUserName(String handle) throws Exception {
		String username = "";
 		if(handle.isEmpty()) return username;
		
 		logger.debug("Searching for: "+ handle);
		
		String url = protocol + "://" + server + ":" + port + falconRoot + "/v1/shadow/object/"+handle+"/falcon/properties?usePrefixes=false";
		
		Document responseDoc = doGet(url);
		
		XPath xpath =  XPath.newInstance("/found/objects/object/com.cymelia.xcm.elf.User");
		Iterator iter = xpath.selectNodes(responseDoc).iterator();//only need one element
		Element e = (Element)iter.next();
		username = e.getChildText("username");
		 
		return username;
	}


	
	
	
	
	/**
	 * Posts a query listing every principal the user belongs to and reports whether groupHandle is
	 * among the returned objects. The memberOf* path follows membership through nested groups as
	 * well as direct ones.
	 */
	public boolean isMember(String userHandle, String groupHandle) {
		boolean isMember = false;
		try {
			 String membershipQuery = "#sparqlGenQueryName \"membership\"\n"+
		 			"BASE <http://localhost:8080/schema/>\n"+
		 			"PREFIX Handle: <com.cymelia.xcm.elf.handle/>\n"+
		 			"PREFIX Principals: <com.cymelia.xcm.elf.Principals/>\n"+
		 			"SELECT DISTINCT ?s ?membership WHERE {\n"+
		 			"BIND( Handle:"+checkHandle(userHandle)+" as ?s )\n"+
		 			"?s Principals:memberOf* ?membership.\n"+
		 			"}\n";
		 	
		 	Document doc = doPost(sparqlPOSTURL, membershipQuery, ContentType.TEXT_PLAIN);
		 	String xpath = "//object[@handle=$handle]";
			XPath x =  XPath.newInstance(xpath);
			x.setVariable("handle", groupHandle);
			List root = x.selectNodes(doc);
		 	Iterator iter = root.iterator();
		 	isMember = iter.hasNext();
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
 		return isMember;
		
	}


	/**
	 * Opens a fresh HttpClientLogin for each request with host settings re-read from configuration
	 * and closes it with the response in finally. The body is read before the status check so a
	 * non-200 reply body can be logged; the status error and any other Throwable, including parse
	 * errors, leave as EIPException.
	 */
	public Document doPost(String url, String docString, ContentType contentType) throws Exception {
		Document doc = new Document();
		HttpClientLogin httpClientLogin = null;
		CloseableHttpResponse response = null;
		try {
			httpClientLogin = new HttpClientLogin (EIPConfig.getDSProtocol(), EIPConfig.getDSHost(), Integer.parseInt(EIPConfig.getDSPort()), 
					 user, password);
			response = httpClientLogin.doPost(url, docString, contentType);
			String xmlEntity = EntityUtils.toString(response.getEntity());
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				logger.error(xmlEntity);
				throw new EIPException ("Status response = " + status);
			}
			doc= DSData.parse(xmlEntity);
		} catch (Throwable e) {
			 logger.error(e.getMessage());
				throw new EIPException(e);
			}
		finally {
			if (response != null) response.close();
			if (httpClientLogin != null) httpClientLogin.close();
		}
		return doc;
	}
	
	
	/**
	 * Same flow as doPost but sends a GET with the instance's locale; IOException is declared
	 * because closing the response or client in finally can throw.
	 */
	public Document doGet(String url) throws IOException {
		Document doc = new Document();
		HttpClientLogin httpClientLogin = null;
		CloseableHttpResponse response = null;
		try {
			httpClientLogin = new HttpClientLogin (EIPConfig.getDSProtocol(), EIPConfig.getDSHost(), Integer.parseInt(EIPConfig.getDSPort()), 
					 user, password);
			response = httpClientLogin.doGet(url, locale);
			String xmlEntity = EntityUtils.toString(response.getEntity());
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				logger.error(xmlEntity);
				throw new EIPException ("Status response = " + status);
			}
			 doc= DSData.parse(xmlEntity);
		}  catch (Throwable e) {
			 logger.error(e.getMessage());
				throw new EIPException(e);
			}
		finally {
			if (response != null) response.close();
			if (httpClientLogin != null) httpClientLogin.close();
		}
		return doc;
	}
	
	 /**
	  * Returns the integer in the first maxMFP element of the license reply, so "25" gives 25; any
	  * failure, including a missing element or non-numeric text, is logged and 0 is returned.
	  */
	 public int getLicense() {
		  int result = 0;
	   try {
		   String url = protocol + "://" + server + ":" + port + falconRoot + "/v1/shadow/elf/license/falcon";
		    Document doc = doGet(url);
		     XPath xpath = XPath.newInstance("/license/scanService/maxMFP");
		    /*getting the first element of the found list whatever it is.*/
		      Element e = (Element)xpath.selectNodes(doc).iterator().next();
		     
		      result = Integer.parseInt (e.getValue());
	    } catch (Exception e) {
				logger.error ("License Error: "+e.getMessage());
		}
	    return result;
		  
	 }
	
	/**
	 * Parses the reply text as UTF-8 with a fixed SAX parser class, with external general and
	 * parameter entities and external DTD loading turned off. Any parse error is logged and thrown
	 * as EIPException.
	 */
	public static Document parse(String xml) {
		SAXBuilder builder = null;
		try {
			builder = new SAXBuilder("com.sun.org.apache.xerces.internal.parsers.SAXParser");
			// do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return builder.build(IOUtils.toInputStream(xml, "UTF-8"));
						
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
	
	/**
	 * Returns true only when the GET succeeds with status 200 and the reply parses as XML, because
	 * doGet parses every body; otherwise the error is logged and false is returned.
	 */
	public boolean canConnect() {
		boolean result = false;
		try {

			String url = protocol + "://" + server + ":" + port + falconRoot + "/spyglass/falcon/HomePage";

			doGet(url);
			result = true;
		} catch (Exception e) {
			logger.error ("License Error: "+e.getMessage());
		}	
		return result;
	}
	
	

}
