package com.cymelia.docushare.reportgenerator.util;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.reportgenerator.noweight.Graph;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * DSObjectPropertyManager to manage the properties of docushare object
 */
public class DSObjectPropertyManager {

	private static DSURLInfo urlInfo = null;
	
	/** Method to get the value of a property of a docushare object as a string.
	 * If the property is of type menu and multivalued, it returns semicolon separated labels.
	 * If the property is of type menu, it returns the corresponding label based on the locale of the requester.
	 * If the property is of type date, it returns the date in format based on the locale of the requester.
	 * For the description property, HTML tags are stripped and HTML entities unescaped.
	 * Otherwise it returns the default string value. 
	 *
	 * @param childObject A DocuShare object, can be a collection or a document.
	 * @param propertyName A property name of a collection or a document.
	 * @param mDSSession A DocuShare session (can be a session of administrator, regular, or non-logged in user).
	 * @param request used to decide on the requester's locale
	 * @param logger The verbose logger.
	 * @return the property value of the property name specified, in String.
	 */
	public static String getPropertyValue(DSObject childObject, String propertyName, DSSession mDSSession, HttpServletRequest request, LogWriter logger)
	{
		try
		{
			DSClass childObjectClass = childObject.getDSClass();
			 
			// The request locale, when there is a request, takes precedence over the session
			// locale.
			Locale locale = Localized.getDSSessionLocale(mDSSession);
			if (request!=null) {
				locale = Localized.getRequestLocale(request);
			}
			
			
			String[] allPropertiesOfThisObject = childObjectClass.getPropNames();
		
			boolean bIsItObjectsProperty = false;
			
			// The name is matched case-insensitively against the class's own properties; a
			// property the class does not define gives "" and is never passed to getPropDesc.
			for(int j=0;j<allPropertiesOfThisObject.length;j++)
			{
				if(allPropertiesOfThisObject[j].equalsIgnoreCase(propertyName))
				{
					bIsItObjectsProperty = true;
					break;
				}
			}
			
			if(bIsItObjectsProperty)
			{
				DSPropDesc propDescObject = childObjectClass.getPropDesc(propertyName);
				
				// 20: menu property
				if(propDescObject.getType()==20)
				{
					if(propDescObject.isMultiValued())
					{
						if(childObject.get(propertyName)!=null)
						{
							DSMenuPropDesc menuPropDescObject = (DSMenuPropDesc) propDescObject;
							
							String[] multiValuedPropValue = (String[]) childObject.get(propertyName);
							
							StringBuffer strBuff = new StringBuffer();
							
							for (int k=0;k<multiValuedPropValue.length;k++)
							{
								String str="";
								// A value with no menu label for this locale is shown as its
								// stored value rather than dropping the entry.
								try
								{
									str = menuPropDescObject.getMenuDescLabel(multiValuedPropValue[k], locale);
								}
								catch(Exception ex)
								{
									str = multiValuedPropValue[k];
								}
								strBuff.append(str + ";");
							}
							// The trailing ";" is trimmed only when there is at least one value;
							// an empty array falls through and returns "".
							if(multiValuedPropValue.length >0)
							{
								String multiValuedString = strBuff.toString();
								return multiValuedString.substring(0, multiValuedString.length()-1);
							}
						}
						
						return "";
					}
					else
					{
						Object javaObj = childObject.get(propertyName);
						
						if(javaObj!=null)
						{
							DSMenuPropDesc menuPropDescObject = (DSMenuPropDesc) propDescObject;
							String str="";
							try
							{
								str = menuPropDescObject.getMenuDescLabel(javaObj.toString(), locale);
								return str;
							}
							catch(Exception ex)
							{
								str = javaObj.toString();
								return str;
							}
							
						}
						
						return "";
					}
					
				}
				// 4: date property
				else if(propDescObject.getType()==4)
				{
					
					Date objDate = (Date)childObject.get(propertyName);
					
					
					if(objDate!=null)
					{
						return DateUtils.getStringFromDate(objDate, request, locale, logger);
					}
					
					return "";
				}
				else if(propDescObject.getType()==1)
				{
					
					Object javaObj = childObject.get(propertyName);
					
					if(javaObj!=null)
					{
						return javaObj.toString();
					}
					
					return "";
				}
				else
				{
					String description = "";
					if(propertyName.equalsIgnoreCase("description"))
					{
						// This branch has no null check, unlike the others; a null description
						// throws and falls through to the outer catch, which logs the error and
						// returns "".
						Object javaObj = childObject.get(propertyName);
						description = StringEscapeUtils.unescapeHtml(getStringWithoutHTMLTags(javaObj.toString()));
						return description;
					}					

					Object javaObj = childObject.get(propertyName);
					
					if(javaObj!=null)
					{
						return javaObj.toString();
					}
					
					
				}
			}
			
			return "";
		}
		catch (Exception e)
		{
			logger.write("Exception 3 in getPropertyValue()", 1, e);
			return "";
		}
	}
	 
	/** Method to remove the HTML tags from the input string and returns the converted string.
	 * 
	 * @param strToConvert String which has been used to remove the HTML tags.
	 * @return converted string which does not have HTML tags.
	 */
	private static String getStringWithoutHTMLTags(String strToConvert)
	{
		StringBuffer strBufObj = new StringBuffer();
		
		// Non-breaking space entities are removed before tag stripping and before the caller
		// unescapes entities, so they never become spaces in the output.
		strToConvert = strToConvert.replaceAll("&nbsp;", "");
		
		int lengthOfString = strToConvert.length();
		
		// The loop ends by forcing lengthOfString to 0 once no '<' is left or no '>' follows it; a
		// string that ends right after a tag also ends the loop because its length becomes 0.
		while(lengthOfString > 0)
		{
			int indexOfLessThanHTMLTag = strToConvert.indexOf("<");
			
			if(indexOfLessThanHTMLTag != -1)
			{
				
				strBufObj.append(strToConvert.substring(0,indexOfLessThanHTMLTag));
				
				strToConvert = strToConvert.substring(indexOfLessThanHTMLTag+1);
				
				int indexOfGreaterThanHTMLTag = strToConvert.indexOf(">");
				
				if(indexOfGreaterThanHTMLTag != -1)
				{
					// A '<' before the closing '>' means the first '<' was literal text, so it is
					// kept and the scan restarts after the inner '<'; only the innermost "<...>"
					// span is dropped. Example: "a<b<i>c" gives "a<bc".
					int indexOfAnotherLessThanBeforeGreaterThan = strToConvert.indexOf("<");
					
					while((indexOfAnotherLessThanBeforeGreaterThan != -1) && (indexOfAnotherLessThanBeforeGreaterThan < indexOfGreaterThanHTMLTag))
					{
						
						strBufObj.append("<");
						strBufObj.append(strToConvert.substring(0, indexOfAnotherLessThanBeforeGreaterThan));
						
						strToConvert = strToConvert.substring(indexOfAnotherLessThanBeforeGreaterThan+1);
						
						indexOfGreaterThanHTMLTag = strToConvert.indexOf(">");
						
						indexOfAnotherLessThanBeforeGreaterThan = strToConvert.indexOf("<");
					}
					
					strToConvert = strToConvert.substring(indexOfGreaterThanHTMLTag+1);
					
					lengthOfString = strToConvert.length();
				}
				else
				{
					// No closing '>' remains, so the '<' was literal text and the rest of the
					// string is kept unchanged.
					strBufObj.append("<");
					strBufObj.append(strToConvert);
					lengthOfString = 0;
				}
				
			}
			else
			{
				strBufObj.append(strToConvert);
				lengthOfString = 0;
			}
		}
		return strBufObj.toString();
	}

	
	/**
	 * Method to return a List of property description strings for each visible,
	 * non-private property, in the format "property label in locale Value:full property name".
	 *
	 * @param className A DocuShare class name.
	 * @param dssession A DocuShare session.
	 * @param propList List of properties this method will add to; this 
	 * list is created if not specified.
	 * @param propertyNameList List of property names this method will not add to
	 * @param request used to decide on the requester's locale
	 * @param logger the verbose logger.
	 * @return the list of property description strings.
	 */
	public static List<String> getAllPropertyNames(String className, DSSession dssession, List<String> propList, List<String> propertyNameList, HttpServletRequest request, LogWriter logger)
	{
		List<String> list = null;
		if (propList == null) {
			list = new LinkedList<String>();
		} else {
			// add to the caller's list
			list = propList;
		}

		try {
			DSClass classObject = dssession.getDSClass(className);
			
			// use the locale from the requester
			Locale locale = Localized.getRequestLocale(request);

			DSPropDesc[] property = classObject.getPropDescs();
			
			for (int i=0;i<property.length;i++)
			{
				if (property[i].isVisible() && !property[i].isPrivate())
				{
					try
					{
						String propLabel = "";

						String propertyName = property[i].getName();

						// Names already in propertyNameList are skipped, so the caller can exclude
						// properties that are shown elsewhere. A null propertyNameList throws
						// here, and the inner catch logs it and skips that property.
						if(!propertyNameList.contains(propertyName)) {
							try {
								logger.write("PropertyName for either collection or document: "+propertyName, 9);
								propLabel = propLabel + property[i].getPropLabel(locale);
							} catch (Exception e) {
								// The label falls back from the requester's locale to English and
								// then to the bare property name, so each visible property still
								// gets an entry.
								logger.write("getAllPropertyNames(): get label failed for locale:" + locale.getDisplayLanguage() + " " + property[i].getName()+ ". Try ENGLISH instead. ", 6);
								try {
									propLabel = propLabel + property[i].getPropLabel(Locale.ENGLISH);
								} catch (Exception ex) {
									logger.write("getAllPropertyNames(): ENGLISH locale fail for " + property[i].getName() + ". will display classname. ", 4);
									propLabel = property[i].getName();
								}
							}
	
							logger.write("Property Label is : " +propLabel, 9);
							String propName = property[i].getFullName();	
							// Entries have the form "<label> Value:<full name>"; the handle and
							// owner checks below rely on the same format to avoid adding
							// duplicates.
							list.add(propLabel+" Value:"+propName);
						}
					}
					catch (Exception ex)
					{
						logger.write("Exception 2 in getAllPropertyNames() while getting class passed props: ", 1, ex);
					}
				}
			}
			
			// the class-generic handle and owner entries are always added at the end,
			// unless already present
			if(!list.contains(MessageDB.get("reportgenerator.handle", locale) + " Value:handle")) {
				list.add(MessageDB.get("reportgenerator.handle", locale) + " Value:handle");
			}
			if(!list.contains(MessageDB.get("reportgenerator.owner", locale) + " Value:owner")) {
				list.add(MessageDB.get("reportgenerator.owner", locale) + " Value:owner");
			}

		} catch (Exception ex) {
			logger.write("Main Exception in getAllPropertyNames(): ", 1, ex);
		}
		return list;

	}
	 
	 /**
	  *Method to return the property label based on the locale of the user
	  *
	  * @param dssession A DocuShare session.
	  * @param propertyName User selected property name.
	  * @param request used to decide on the requester's locale
	 * @param logger The verbose logger.
	  * @return label of the property name.
	  */
	public static String getPropertyLabel(DSSession dssession, String propertyName, HttpServletRequest request, LogWriter logger)
	{
		String propLabel="";
		
		try
		{
			// Names of the form "class.property" are looked up on that class. Names without a dot
			// are the report's own columns, which get message-catalog labels or are shown as they
			// stand.
			String[] class_property = propertyName.split("\\.");
			
			Locale locale = Localized.getDSSessionLocale(dssession);
			if (request!=null) {
				locale = Localized.getRequestLocale(request);
			}
			
			if(class_property.length > 1)
			{
				DSClass classObj = dssession.getDSClass(class_property[0]);
				DSPropDesc propDescObject = classObj.getPropDesc(class_property[1]);
				try {
					propLabel = propDescObject.getPropLabel(locale);
				} catch (Exception e1) {
					logger.write("getPropertyLabel(): get label failed for locale:" + locale.getDisplayLanguage()+ " property name:"+propertyName+ ". Try ENGLISH instead. ", 4);
					try {
						propLabel = propDescObject.getPropLabel(Locale.ENGLISH);
					} catch (Exception e2) {
						logger.write("getPropertyLabel(): ENGLISH locale fail for " + propertyName + ". will display classname. ", 4);
						// This falls back to the text after the first dot; for a name without a
						// dot, indexOf returns -1 and the whole name is kept.
						propLabel = propertyName.substring(propertyName.indexOf(".") + 1, propertyName.length());
					}
				}

			} else if(propertyName.equalsIgnoreCase("latestVersionDate")){
				propLabel = MessageDB.get("reportgenerator.create_date_latest_version", locale);
			} else if(propertyName.equalsIgnoreCase("handle")){
				propLabel = MessageDB.get("reportgenerator.handle", locale);
			} else if(propertyName.equalsIgnoreCase("owner")){
				propLabel = MessageDB.get("reportgenerator.owner", locale);
			} else if(propertyName.equalsIgnoreCase("pathtohome")) { 
				propLabel = MessageDB.get("reportgenerator.path_to_home", locale);
			} else if(propertyName.equalsIgnoreCase("objectURL")) { 
				propLabel = MessageDB.get("reportgenerator.object_URL", locale);
			} else { 
				propLabel = propertyName;
			}
		} 
		catch (Exception ex) {
			logger.write("Exception in getPropertyLabel(): ", 1, ex);
			propLabel = propertyName.substring(propertyName.indexOf(".") + 1, propertyName.length());
		}
 
		return propLabel;
	}
	 
	/**
	  * Method to return the class label based on the locale of the user
	  *
	  * @param dssession A DocuShare session.
	  * @param currentLocale Locale of the logged in user
	  * @param className class name.
	 * @param logger The verbose logger.
	  * @return label of the class, or the class name if no label is found.
	  */
	public static String getClasslabel(DSSession dssession, Locale currentLocale, String className, LogWriter logger)
	{
		String classLabel = className;
		
		try {
			classLabel = dssession.getDSClass(className).getLabel(currentLocale);
		} catch (Exception ex) {
			logger.write("getClasslabel(): get label failed for locale:" + currentLocale.getDisplayLanguage()+ " classname:"+className+ ". Try ENGLISH instead. ", 4);
			try {
				classLabel = dssession.getDSClass(className).getLabel(Locale.ENGLISH);
			} catch (Exception e) {
				logger.write("getClasslabel(): ENGLISH locale fail for " + className + ". will display classname. ", 4);
			}
		}
		
		return classLabel;
	}

	/**
	  * Method to return the path to root of the specified docushare object
	  *
	  * @param handle A DocuShare handle, can be a handle of a collection or a document.
	  * @param session A DocuShare session.
	  * @param logger The verbose logger.
	  * @return pathToRoot The path to root of the specified docushare object.
	  */
	public static String getPathToRoot(DSHandle handle, DSSession session, LogWriter logger) {

		try {
			Graph graph = new Graph();
			ArrayList<DSObject> rootList = new ArrayList<DSObject>();
			DSSelectSet selectSet = new DSSelectSet("title");
			DSObject dsobject = session.getObject(handle);

			// only links defined as parents for this object's class are included
			HashSet<String> linkTypeList = new HashSet<String>();
			// If the class declares no container link types, the set stays empty and "containment"
			// is not added, so the link query is run with no types.
			String[] immediateParentTypes = dsobject.getDSClass().getContainerDestinationFor();
			if(immediateParentTypes!=null) {
				for(int i=0; i<immediateParentTypes.length; i++) {
					linkTypeList.add(immediateParentTypes[i]);
				}
				linkTypeList.add("containment");
			}

			DSHandle[] handles = (new DSHandle[] { dsobject.getHandle() });
			String[] linkTypes = linkTypeList.toArray(new String[linkTypeList.size()]);
			DSLinkIterator linkList = session.getSourcesLinkPairs(handles, linkTypes, true, null, selectSet);
			DSLinkItem itemArray[] = new DSLinkItem[linkList.size()]; 
			int next = 0;
			while(linkList.hasNext()){
				// Each pair adds an edge from the object at the handle to the linked object. Any
				// linked object that is a root is collected as a possible path end.
				itemArray[next++] = linkList.nextObject(); 
				DSHandle key_handle = itemArray[next-1].getHandle();
				DSObject value_obj = itemArray[next-1].getLinkedObject(); 
				DSObject key_obj = session.getObject(key_handle); 
				graph.addEdge(key_obj, value_obj);
				if (value_obj.getIsRoot())
					rootList.add(value_obj);
				logger.write("getPathToRoot: next original link pair: handle: " + key_obj.getHandle() + ", linked object: " + value_obj.getHandle(), 6);
			}
			// Shortest paths are computed from the starting object, and the path is reported only
			// to the first root found. When there are several roots, which one is used depends on
			// the order the links come back in.
			graph.unweighted(dsobject);
			logger.write("getPathToRoot: The shortest path from :" + dsobject.getTitle(), 7);    
			if (rootList.size() != 0) {
				logger.write("Getting path to :" + rootList.get(0).getTitle(), 6);
				return graph.getPathString(rootList.get(0));
			} else {
				// Having no root is reported in the returned text rather than as an exception, so
				// the report row is still written.
				return "Warning: couldn't find path to root for " + (handle==null? "(null)" : handle);
			}
		} 
		catch (NullPointerException e) {
			logger.write("CSV Reporting: getPathToRoot: couldn't find path to root for " + (handle==null? "(null)" : handle) + " because of this exception:", 1,  e);
			return "(no PathToRoot for " + (handle==null? "(null)" : handle) + ")";
		}
		catch (Exception e) {
			logger.write("CSV Reporting: getPathToRoot: couldn't find path to root for " + (handle==null? "(null)" : handle) + " because of this exception:", 1,  e);
			return "(no PathToRoot for " + (handle==null? "(null)" : handle) + ")";
		}
	}


	 	
	/**
	 * Method used to implement CSV reporting.
	 * Encodes the string according to the CSV spec.
	 * Also removes line breaks.
	 * @param str the string to encode
	 * @return the encoded string.
	 */
	public static String encode(String str){
		// Null and empty strings are returned as they are. The order of the steps matters: quotes
		// are doubled before wrapping, so the added outer quotes are not doubled themselves.
		if(str!=null && str.length()!=0){
			String dqencoded = encodeDoubleQuotes(str);
			String delimited = applyDelimiter(dqencoded);
			String noLineBreak = removeLineBreaks(delimited);
			return noLineBreak;
		} else {
			return str;
		}
	}
	
	/**
	 * Encode the double quotes contained in the string according to the CSV spec.
	 * @param str the string to encode.
	 * @return the encoded string.
	 */
	public static String encodeDoubleQuotes(String str){
		//no double quote, just return
		if(str.indexOf("\"")<0){
			return str;
		}
		
		//if there is 1 or 1+ double quotes, convert 1 quote to 2
		StringBuffer sb = new StringBuffer();
		// Each '"' is doubled as CSV requires. Example: say "hi" becomes say ""hi"".
		for(int i = 0; i<str.length(); i++){
			char aChar = str.charAt(i);
			if(aChar=='"'){
				sb.append(aChar);
			}
			sb.append(aChar);
		}
		
		return sb.toString();
	}
	
	/**
	 * Apply delimiters around the string when required. According to CSV spec, delimiters
	 * are applied when there are a double quote or comma in the string.  
	 * @param str the string to check.
	 * @return the string wrapped in double quotes, or as is if no delimiter is required.
	 */
	public static String applyDelimiter(String str){
		// Only quotes and commas cause wrapping. Line breaks are removed afterwards, so they never
		// need quoting.
		if(str.indexOf("\"") < 0 && str.indexOf(",") < 0){
			return str;
		} else {
			return "\"" + str + "\"";
		}
	}
	
	/**
	 * Removes line breaks from the string, so that a value stays on a single
	 * row of the CSV report.
	 * @param str the string to process
	 * @return str with \n and \r stripped out
	 */
	public static String removeLineBreaks(String str) { 
		StringBuffer sb = new StringBuffer();
	    // readLine splits on \n, \r or \r\n, so joining the lines drops every break without adding
	    // a separator. Example: "a\r\nb" becomes "ab".
	    BufferedReader reader = new BufferedReader(new StringReader(str));
	    String line = null;
	    while (true) {
	    	try {
        		line = null;
				line = reader.readLine();
			} catch (IOException e) {}
	    	if(line==null) {
	    		break;
	    	} else {
	        	sb.append(line);
	    	}
	    }
	    return sb.toString();
	}

	

	/**
	 * Build the URL of the given handle on the server.
	 * @param handle the handle to build the URL for
	 * @param logger The verbose logger
	 * @return the URL of the handle
	 * @throws DSException
	 */
	public static String getPropURL(DSHandle handle, LogWriter logger) throws DSException {
		try {
			// The guest handle's URL is used as a template: everything before the handle text is
			// kept, and the requested handle is appended.
			String pUrl = getURLInfo().getURLInfo(DSUser.guest_handle)[1];
			// remove standard port from pUrl
			pUrl = removeStandardPort(pUrl, getURLInfo().getProtocol(),
							getURLInfo().getPort());
			return pUrl.substring(0,pUrl.lastIndexOf(DSUser.guest_handle.toString()))+handle.toString();
		} catch (NullPointerException ne) {
			logger.write("Exception in CSV Reporting: getPropURL: couldn't make getURLInfo for " + (handle==null? "(null)" : handle) + " because of this exception:", 1,  ne);
			// On a null-pointer failure the URL is rebuilt from the servlet prefix instead. This
			// call can itself throw if getURLInfo still returns null.
			return getHttpURL()+handle;
		} catch (RemoteException e) {
			logger.write("Exception in CSV Reportin: getPropURL: couldn't make getURLInfo for " + (handle==null? "(null)" : handle) + " because of this exception:", 1,  e);
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "getPropURL() got this exception: " + e.getClass().getName() + " with message: "
					+ e.getMessage());
		}
	}



	// urlInfo is cached once it has been obtained
	public static DSURLInfo getURLInfo() throws DSException {
		try {
			// The connection is retried on every call until it succeeds; after that the cached
			// value is shared by all callers.
			if (urlInfo == null) {
				urlInfo = (DSURLInfo) DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
			}
			// This exception is caught just below, so callers never see it and must handle a null
			// return.
			if (urlInfo == null) {
				throw new DSException(DSException.INTERNAL_ERROR, "Can't get urlInfo");
			}
		} catch (Exception e) {
			// failures leave urlInfo null
		}
		return urlInfo;
	}
	

	/**
	 * Strip the standard port number from the URL
	 * @param s the URL
	 * @param protocol the protocol
	 * @param portNum the port number
	 * @return the URL String without the port number
	 */
	private static String removeStandardPort(String s, String protocol, int portNum) {
		String pn;

		// 80 for http or https
		// 443 for https
		// 8080 for https
		if (portNum == 80 && (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https"))) {
			pn = ":80";
		} else if (portNum == 443 && protocol.equalsIgnoreCase("https")) {
			pn = ":443";
		} else if (portNum == 8080 && protocol.equalsIgnoreCase("https")) {
			pn = ":8080";
		} else {
			return s;
		}
		// Only the first occurrence of the port text is removed.
		int idx = s.indexOf(pn);
		if (idx < 0) {
			// portNum does not exist in url prefix
			return s;
		}
		return s.substring(0, idx) + s.substring(idx + pn.length(), s.length());
	}

	
	public static String getHttpURL() throws DSException {
		try { 
			DSURLInfo urlInfo = getURLInfo();
			String origUrl = urlInfo.getPrefix() + urlInfo.getServletPath();
			String protocol = urlInfo.getProtocol();
			int port = urlInfo.getPort();
			return removeStandardPort(origUrl, protocol, port);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "getHttpURL got this exception : " + e.getClass().getName() + " with message: "
					+ e.getMessage());
		}
	}


}
