/*
 * Export helpers: open a server session from the monitor configuration, find an object's ancestor
 * path, build encoded public object URLs, make names usable as file names, and render an object's
 * access-tracking history as a JDOM document. getObjURL chains getURLInfo, removeStandardPort and
 * encodingURL. getAccessTracking reads the access records twice. The first pass gathers every
 * handle they mention, so all objects come back in one getObjects call. The second pass builds one
 * item element per record through createObjectElement, aclEntriesToXML and
 * getPropertyElementForAccessTracking. The class holds no state, and most public helpers print
 * errors and return null or an empty result rather than throwing.
 */
package com.cymelia.docushare.exporter.ds;

import com.cymelia.docushare.DSAccessItem;
import com.cymelia.docushare.DSAccessIterator;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * DSExportUtil is the util class for the whole of DS export involves external application
 * 
 */
public class DSExportUtil {
	
	/**
	 * Builds a session in three steps: read the RMI port from Monitor.xml into a system property,
	 * resolve the server's address through a service locator, then obtain a credential from a
	 * separate service connection. Returns null if the config file or its RMI element is missing,
	 * or if any step throws.
	 */
	public static DSSession getDSSession(){
	    try {
	        //server
	        String monitorConfigPath = DSUtil.getConfigLocation("Monitor.xml");
	        File f = new File(monitorConfigPath);
            if (!f.exists()) {
                return null;
            }
	        Document doc = JDOMUtil.jdomParse(f);
	        // Get the RMI port. It needs to be set before calling ConfigLocatorFactory.createServiceLocator
            Element rmi = JDOMUtil.selectElement(doc, "Servers/Config/RMI");
            if (rmi == null) {
                return null;
            }
            // The element text is stored unchanged, with no check that it is numeric.
            String sRMIPort = rmi.getValue();
            System.setProperty("com.cymelia.docushare.rmi.port", sRMIPort);
            
	        ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(new Properties());
	        String rmiName = serviceLocator.getAddress("DSServer", 1);
	        DSServer dsserver = new DSFactorySpiImpl().createServer(rmiName);
	        
	        //credential
	        DSService dssvc = (DSService) com.cymelia.docushare.connect.DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
	        // A failure to connect or to get the credential falls into the catch below, so callers
	        // only ever see null, never an exception.
	        DSCredential cred = dssvc.getCredential("123");
	        
	        //session
	        return dsserver.createSession(cred);
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        return null;
	    }    
	}
	/**
	 * Returns the handles of obj's ancestors, ordered from the top down and excluding obj itself.
	 * For root R above folder F above document D, the result is [R, F]. A root object gives an
	 * empty list, as does an exception, which is printed and swallowed.
	 */
	public static ArrayList<DSHandle> getPath(DSObject obj){
        try{	
	        ArrayList<DSHandle> path = new ArrayList<DSHandle>();
            // Handle strings already entered, so a cycle in the parent graph cannot recurse
            // forever.
            ArrayList<String> visited = new ArrayList<String>();
	        getPathElements( obj, path, visited );
	        return path;
        }catch(Exception ex){
            System.err.println("DSEXPORTDEBUG: DSExportManager.getPath -- exception: " + ex);
            return new ArrayList<DSHandle>();
	    }
	}

    /**
     * Depth-first search up the parent graph that returns true once a root or a parentless object
     * is reached. Handles are appended only while the successful recursion unwinds, so the topmost
     * ancestor is added first. Only the first parent chain that succeeds is recorded. The visited
     * list is never pruned, so an ancestor touched by a failed branch is not tried again through
     * another parent.
     */
    private static boolean getPathElements(DSObject obj, ArrayList<DSHandle> alPath, ArrayList<String> alVisited )
        throws DSAuthorizationException, DSException
    {
        alVisited.add( obj.getHandle().toString() );
		if ( obj.getIsRoot() )
		{
			return true;
		}
		else
		{
            // An object with no parents ends the path just like a root, so the path then starts at
            // that object's child rather than at a real root.
            if (obj.getParents(DSSelectSet.NO_PROPERTIES).size() <= 0)
            {
                return true;
            }
		    DSObjectIterator iterator = obj.getParents(DSSelectSet.NO_PROPERTIES);
    		while (iterator.hasNext())
            {
    			DSObject parent = (DSObject) iterator.next();
    			
                if (!alVisited.contains( parent.getHandle().toString() )) {
    			if (getPathElements( parent, alPath, alVisited )) 
    			{
    				// Appended after the recursive call returns, so every ancestor above this
    				// parent is already in the list.
    				alPath.add(parent.getHandle());
    				return true;
    			}
                }
    		}
    		// No unvisited parent led to a root or a parentless object, so this branch adds
    		// nothing to the path.
    		return false;
		}
	}	
	
    /**
     * Retreive DocuShare URLInfo object used to generate urls 
     * @return  DSURLInfo object or null
     * @throws DSException
     */
    public static DSURLInfo getURLInfo() throws DSException{
        // Stays null when the connect call throws. The exception is printed rather than
        // propagated, so callers must check for null.
        DSURLInfo urlInfo =null;
        try {
            urlInfo = (DSURLInfo) com.cymelia.docushare.connect.DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
        } catch (Exception e) {
            System.err.println("DSEXPORTDEBUG: DSExportUtil.getURLInfo -- exception: " + e);
        }
        return urlInfo;
    }
    
    /**
     * Generate public url for an object
     * @param handle  DSHandle of an object
     * @return        URL of the object, or null
     * @throws DSException
     */
	public static String getObjURL(DSHandle handle) throws DSException {
        try{
            DSURLInfo urlInfo = getURLInfo();
            if(urlInfo ==null) return null;
    
            String ref = urlInfo.getPrefix() + urlInfo.getCommandBase() + "Services/" + handle.toString();
            ref= removeStandardPort(ref,urlInfo.getProtocol(),urlInfo.getPort());
            return encodingURL(ref);
        }catch(Exception ex){
            System.err.println("DSEXPORTDEBUG: DSExportManager.getObjURL -- exception: " + ex);
            return null;
        }
	}
	
    
    /*
     * This API will remove port if it is protocol's standard port number
     */
    public static String removeStandardPort(String s, String protocol, int portNum) {
        
        String pn;
        if(portNum == 80 && (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https"))){
            pn =":80"; 
        }else if(portNum==443 && protocol.equalsIgnoreCase("https")){
            pn=":443";
        }else{
            return s;
        }
       int idx = s.indexOf(pn);
        if(idx < 0) return s;
       
        return s.substring(0,idx) + s.substring(idx+pn.length(), s.length());        
    }

	/**
	 * This method will only encoding the title part
	 * @param input
	 * @return A encoding URL
	 */
    public static String encodingURL(String input) {
        // With no slash, index is -1, so firstPart is empty and the whole input is encoded.
        int index = input.lastIndexOf("/");
        String firstPart = input.substring(0,index+1);
        String secondPart = input.substring(index+1);
        String encodedSecondPart = secondPart;
        try {
            // The pattern detects a last part ending with -digits?init=true; such a part is
            // left as it is so that it is not encoded twice.
            if(secondPart.matches("^(.*)-([0-9]+)\\?init=true$")) {
                encodedSecondPart = secondPart;
            } else {
                // URLEncoder turns a space into '+', and this replace turns those into %20. A
                // literal '+' in the input was already encoded as %2B, so it is unaffected. For
                // example, "My File.doc" becomes "My%20File.doc".
                encodedSecondPart = URLEncoder.encode(secondPart, "UTF8").replaceAll("\\+", "%20");
            }
        } catch (Exception e) {
            // On an encoding failure the segment is kept raw, so the method always returns a
            // string.
            encodedSecondPart = secondPart;
            System.err.println("DSEXPORTDEBUG: DSExportManager.DSExportUtil.encode(" + secondPart + ",UTF8) met exception:" + e.getMessage());
        }
        return firstPart+encodedSecondPart;
    }

    /**
     * Replaces spaces and the characters \ / : * ? " < > | with underscores. For example, "a/b:
     * c?" becomes "a_b__c_". in must not be null.
     */
    public static String removePoisonChar(String in){
        in=in.replace(' ', '_');
        in=in.replace('\\', '_');
        in=in.replace('/', '_');
        in=in.replace(':', '_');       
        in=in.replace('*', '_');
        in=in.replace('?', '_');
        in=in.replace('"', '_');
        in=in.replace('<', '_');
        in=in.replace('>', '_');
        in=in.replace('|', '_');
        return in;
    }
    
    /**
     * get the access tracking history
     * @param docHandle
     * @param dssession
     * @return the access tracking history
     * @throws DSException 
     */
	public static Document getAccessTracking(String docHandle, DSSession dssession) throws DSException {
				
	    Element root = new Element("access_tracking"); 
		Document document = new Document(root);
		DSAccessIterator accessIter = dssession.getAccessData(new DSHandle[]{new DSHandle(docHandle)} , null, null);
		
		if (accessIter == null || accessIter.size() == 0)
			return document;

		// Every handle referenced by any record: the target, the user and all ACL principals. They
		// are fetched together below, and the set drops duplicates.
		Set targets = new HashSet();
		while (accessIter.hasNext())
		{
			DSAccessItem item = accessIter.nextItem();
			DSHandle targetHandle = item.getHandle();
			targets.add(targetHandle);
			targets.add(item.getUserHandle());
			
			DSAclEntry[] aclAdded = item.getACLPermissionsAdded();
			if( aclAdded != null )
			{
				for (int i	= 0; i < aclAdded.length; i++ )
				{
					targets.add( aclAdded[i].principal  );
				}
			}
			
			DSAclEntry[] aclRemoved = item.getACLPermissionsRemoved();
			if( aclRemoved != null )
			{
				for (int i	= 0; i < aclRemoved.length; i++ )
				{
					targets.add( aclRemoved[i].principal  );
				}
			}		
			
			DSAclEntry[] aclReplaced = item.getACLReplacement();
			if( aclReplaced != null )
			{
				for (int i	= 0; i < aclReplaced.length; i++ )
				{
					targets.add( aclReplaced[i].principal  );
				}
			}	
			
			DSHandle[] aclRemovePrincipals = item.getACLPrincipalsRemoved();
			if( aclRemovePrincipals != null )
			{
				for (int i	= 0; i < aclRemovePrincipals.length; i++ )
				{
					targets.add( aclRemovePrincipals[i]  );
				}
			}			
		}
		
		// Rewinds the iterator so the second loop can walk the same records again.
		accessIter.reset();
		
		DSHandle[] handles = (DSHandle[])targets.toArray(new DSHandle[targets.size()]);		
		new DSSelectSet(new String[] {
			  "username", 
			  "title", 
			  "isInteract", 
			  "isRecord", 
			  "url" });
		// Handles that come back without an object are simply missing from targetMap.
		// createObjectElement then marks them as deleted.
		DSObjectIterator iter = dssession.getObjects(handles, new DSSelectSet());
		Map targetMap = new HashMap();
		while(iter.hasNext() ) {
			DSObject	o = iter.nextObject();
			// Keyed by handle string because every lookup below uses toString().
			targetMap.put(o.getHandle().toString(), o );
		}

		Locale locale = dssession.getLocale();
		while (accessIter.hasNext())
			{
					DSAccessItem item = accessIter.nextItem();
					
					Element itemRoot = new Element("item");
					Element properties = null;
					int op = item.getOp();
	
					
					// For op 1, a record whose properties element comes out null is skipped
					// entirely; this covers the case of no property names and the case where every
					// property is filtered out. For other ops the item is written with or without
					// properties.
					if ( op == 1 )
	                {
						String[] propNames = item.getPropNames();
	                    if ( propNames != null && propNames.length > 0) {
	                        properties =  getPropertyElementForAccessTracking(item,dssession);
	                    }
						if(properties == null) continue;
					}
					else
					{
						String[] propNames = item.getPropNames();
						if ( propNames != null && propNames.length > 0) {
						    properties =  getPropertyElementForAccessTracking(item, dssession);
						}
					}

					//create operation element
					Element operation = new Element("operation");
					operation.addContent(new Element("id").addContent(Integer.toString( op ) ));
					
					String opLabel = null;
					// For op 29 the record's comment holds a custom event id, used to look up a
					// localized event label. Any failure leaves opLabel null so the generic lookup
					// below still runs.
					try {
						// custom application event
						if ( op == 29 ) {
							String customEventId = item.getComment();
							DSApplicationEventDataDescription eventDesc = dssession.getServer().getApplicationEventDataDescription( customEventId );
							opLabel = eventDesc.getEventTypeLabel( locale );
							operation.addContent(new Element("custom_event_id").addContent( customEventId ));
						}
					}
					catch (Exception e) {} // no need to report

					
					// If the generic label lookup throws, the numeric op is used as the label
					// instead, for example "7".
					try {
						if ( opLabel == null )
							opLabel = dssession.getAccessOpLabel( op, locale );
					}
					catch (Exception e) { opLabel =  Integer.toString( op ); }
					
					operation.addContent(new Element("label").addContent( opLabel ));
					itemRoot.addContent(operation);
	
					item.getHandle();
					root.addContent(itemRoot);
					
					//create target element
					Element target = new Element("target" );
					itemRoot.addContent(target);
					// Looked up in the prefetched map, so no extra server call is made per record.
					DSObject targetObj = (DSObject)targetMap.get(item.getHandle().toString());
					createObjectElement( target, item.getHandle(), targetObj, dssession);	
					
					
					//create user element
					Element user = new Element("user" );
					itemRoot.addContent(user);
					DSObject userObj = (DSObject)targetMap.get(item.getUserHandle().toString());
					createObjectElement( user, item.getUserHandle(), userObj, dssession);
	
					
					//create date element
					Date dateOfOp = item.getDate();
					// Date.toString() output, in the JVM's default time zone and fixed English
					// format.
					itemRoot.addContent(new Element("date").addContent( dateOfOp.toString() ));
					
					if(properties!=null)
					    itemRoot.addContent(properties);
					
	
					if ( item.getComment() != null )
						itemRoot.addContent(new Element("comment").addContent( item.getComment() ));
					
	
					// aclEntriesToXML writes nothing when the array is null, so permission
					// elements appear only for records that carry them.
					DSAclEntry[] aclAdded = item.getACLPermissionsAdded();
					aclEntriesToXML(aclAdded, itemRoot , "permissions_added", targetMap, dssession);			

					DSAclEntry[] aclRemoved = item.getACLPermissionsRemoved();
					aclEntriesToXML(aclRemoved, itemRoot, "permissions_removed", targetMap, dssession);
					
					DSAclEntry[] aclReplaced = item.getACLReplacement();
					aclEntriesToXML(aclReplaced, itemRoot, "permission_replacement", targetMap, dssession);
					
					DSHandle[] aclRemovePrincipals = item.getACLPrincipalsRemoved();
					// An empty, non-null array still produces an empty remove_principals element.
					if( aclRemovePrincipals != null )
					{
	
						Element remove = new Element("remove_principals");
						itemRoot.addContent(remove);
						for (int i	= 0; i < aclRemovePrincipals.length; i++ )
						{
							Element user_group = new Element("user_group" );
							remove.addContent(user_group);
							
							DSObject o = (DSObject)targetMap.get(aclRemovePrincipals[i].toString());
							createObjectElement( user_group, aclRemovePrincipals[i], o, dssession);	
						}
					}
	
		
		}

		return document;
		
	}

    /**
     * Returns null when no property survives the filters. Otherwise it returns a properties
     * element with one child per kept property, named after the descriptor and holding
     * String.valueOf of the value. modified_date, instance properties and invisible properties are
     * skipped.
     */
    private static Element getPropertyElementForAccessTracking(DSAccessItem item, DSSession dssession) throws DSException {
        Element properties = null; 
        String[] propNames = item.getPropNames();
        if ( propNames != null && propNames.length > 0) {
            String className = item.getHandle().getClassName();
            DSClass dsclass = dssession.getDSClass(className);
            for (int i  = 0; i < propNames.length; i++ )
            {
                if (propNames[i].equals("modified_date") || item.isInstanceProperty(propNames[i])) {
                    continue;
                }
                //make sure the property is not hidden
                if (!item.isVisible(propNames[i]))
                    continue;
                
                int type  = item.getPropType(propNames[i]);
                // A fresh descriptor is built from the record's own type information. Labels from
                // the class's descriptor are then copied onto it.
                DSPropertyFactory factory = new DSPropertyFactory( propNames[i], className, type);
                factory.setIsMultiValued(item.isMultivalued(propNames[i]));

                Object propObj = item.getPropValue(propNames[i]);
                DSPropDesc propDesc = null;
                // menu property
                if (type == 20) {
                        Locale locale = dssession.getLocale();
                        String menuLabel = null;
                        // multi-valued menu
                        if(propObj instanceof String[]) {
                            // Each menu value's localized label is copied from the class's menu
                            // descriptor. If that descriptor is missing or of another kind, the
                            // exception is printed and the rest of the values stay unlabeled.
                            if(propObj !=null && ((String[])propObj).length >0) {
                                factory.setPossibleValues((String[])propObj); 
                                propDesc = factory.getPropDesc(); 
                                try {
                                    for(int j=0;j < ((String[])propObj).length; j++) {
                                        DSMenuPropDesc pd = (DSMenuPropDesc)dsclass.getPropDesc(propNames[i]);
                                        menuLabel = pd.getMenuDescLabel(((String[])propObj)[j],locale);
                                        if (menuLabel != null) {
                                            ((DSMenuPropDesc)propDesc).setMenuDescLabel(((String[])propObj)[j],menuLabel,locale); 
                                            }
                                    }
                                }catch(Exception e) {
                                    System.err.println("MENU multi-value Property not found in class " + className + " for property: " + propNames[i]);
                                }
                            }
                        } else if(propObj instanceof String && propObj!=null && ((String)propObj).length()>0) { 
                            // single valued menu
                            factory.setPossibleValues(new String[] {(String)propObj}); 
                            propDesc = factory.getPropDesc(); 
                            try {
                                DSMenuPropDesc pd = (DSMenuPropDesc)dsclass.getPropDesc(propNames[i]);
                                menuLabel = pd.getMenuDescLabel((String)propObj,locale);
                                if (menuLabel != null) {
                                    ((DSMenuPropDesc)propDesc).setMenuDescLabel((String)propObj,menuLabel,locale); 
                                }
                            }catch(Exception e) {
                                System.err.println("MENU Property not found in class " + className + " for property: " + propNames[i]);
                            }
                        }
                    // A menu value that is empty, or is neither String nor String[], leaves
                    // propDesc null, and the property is omitted.
                    if (propDesc != null) {
                        if(properties == null) 
                            properties = new Element("properties");
                        properties.addContent(
                                    new Element(propDesc.getName()).addContent(
                                            String.valueOf(item.getPropValue(propNames[i]))));
                    }
                // boolean property
                }else if(type == 3){ 
                    Locale locale = dssession.getLocale();
                    propDesc = factory.getPropDesc(); 
                    try {
                        DSBooleanPropDesc pd = (DSBooleanPropDesc)dsclass.getPropDesc(propNames[i]);
                        String trueLabel = pd.getTrueLabel(locale);
                        String falseLabel = pd.getFalseLabel(locale);
                        if (trueLabel != null) {
                            ((DSBooleanPropDesc)propDesc).setTrueLabel(trueLabel, locale); 
                        }
                        if (falseLabel != null) {
                            ((DSBooleanPropDesc)propDesc).setFalseLabel(falseLabel, locale); 
                        }
                    }catch(Exception e) {
                        System.err.println("BOOLEAN Property not found in class " + className + " for property: " + propNames[i]);
                    }
                    // Boolean properties are always written, even when the value is null; the text
                    // is then "null".
                    if(properties == null) 
                        properties = new Element("properties");
                    properties.addContent(
                            new Element(propDesc.getName()).addContent(
                                    String.valueOf(item.getPropValue(propNames[i]))));
                }                        
                else {
                    propDesc = factory.getPropDesc(); 
                    if(properties == null) 
                        properties = new Element("properties");
                    // A null value becomes an empty element instead of the text "null". A real
                    // string value equal to "null" in any case is treated the same way.
                    if(!String.valueOf(item.getPropValue(propNames[i])).equalsIgnoreCase("null")) {
                        properties.addContent(
                            new Element(propDesc.getName()).addContent(
                                    String.valueOf(item.getPropValue(propNames[i]))));
                    } else {
                        properties.addContent(
                            new Element(propDesc.getName()));
                    }
                }
             }    
        }    
        return properties;
    }

	/**
	 * Always writes classname and handle, so h must not be null. When o was fetched, it adds
	 * resource, holding the object URL (possibly null), and title. Otherwise it adds deleted with
	 * the value true.
	 */
	private static void createObjectElement(Element root, DSHandle h, DSObject o, DSSession dssession)
		throws DSException
	{
		boolean has_registry_access = true;
		root.addContent(new Element("classname").addContent(h.getClassName()));
		root.addContent(new Element("handle").addContent(h.toString()));
		if ( o != null)
		{
		    String url = getObjURL(h);
            if ( h != null )
            {    
                root.addContent(new Element("resource").addContent(url));
            }
            
            root.addContent(new Element("title").addContent(o.getTitle()));
		}
		else
		        root.addContent(new Element("deleted").addContent(Boolean.TRUE.toString()));	
	}
	
	/**
	 * Does nothing for a null array. Otherwise it adds one topLevelName element holding a
	 * user_group per entry: the principal as written by createObjectElement, followed by seven
	 * true/false permission flags.
	 */
	private static void aclEntriesToXML( DSAclEntry[] acl, Element root, String topLevelName, Map handles, DSSession dssession)
		throws DSException
	{
		if ( acl == null )
			return;
	
		Element permissions = new Element(topLevelName);
		root.addContent(permissions);
		
		for (int i	= 0; i < acl.length; i++ )
		{
			Element user_group = new Element("user_group" );
			permissions.addContent(user_group);
			
			// Principals missing from the prefetched map are written as deleted.
			DSObject o = (DSObject)handles.get(acl[i].principal.toString());
			createObjectElement( user_group, acl[i].principal, o, dssession);			

			user_group.addContent(new Element("can_manage").addContent(Boolean.toString(acl[i].hasManagePermission())));				
			user_group.addContent(new Element("can_read_properties").addContent(Boolean.toString(acl[i].hasReadObjectPermission())));				
			user_group.addContent(new Element("can_write_properties").addContent(Boolean.toString(acl[i].hasWriteObjectPermission())));				
			user_group.addContent(new Element("can_read_content").addContent(Boolean.toString(acl[i].hasReadLinkedPermission())));				
			user_group.addContent(new Element("can_write_content").addContent(Boolean.toString(acl[i].hasWriteLinkedPermission())));				
			user_group.addContent(new Element("can_read_history").addContent(Boolean.toString(acl[i].hasReadHistoryPermission())));
			user_group.addContent(new Element("can_search").addContent(Boolean.toString(acl[i].hasSearchPermission())));
			
		}
	}	
}
