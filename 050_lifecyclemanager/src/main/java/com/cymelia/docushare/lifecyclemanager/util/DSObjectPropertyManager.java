/*
 * Turns object properties and class metadata into display strings and labels. getPropertyValue
 * first confirms that the property belongs to the object's class, then formats the value by type.
 * Menu values become localized menu labels, dates go through DateUtils, integers use toString,
 * descriptions are stripped of HTML tags, and other multi-valued strings are joined with
 * semicolons. getAllPropertyNames builds "label Value:fullName" entries for a class and adds
 * handle and owner entries. getPropertyLabel maps such names back to labels. The locale comes from
 * the request when one is given and from the session otherwise. Errors are logged and fall back to
 * empty strings, raw names or partial lists.
 */
package com.cymelia.docushare.lifecyclemanager.util;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class DSObjectPropertyManager {
	
	
	/**
	 * This method fetches value of property name passed in argument for
	 * child object passed as first argument
	 * @param childObject
	 * @param propertyName
	 * @param mDSSession
	 * @param request 
	 * @return String value of the property name passed as argument
	 */
	    public static String getPropertyValue(DSObject childObject, String propertyName, DSSession mDSSession, HttpServletRequest request)
	    {
	    	try
	    	{
	    		
			   DSClass childObjectClass = childObject.getDSClass();	
		       // The session locale is the default, and a non-null request overrides it.
		       Locale locale = Localized.getDSSessionLocale(mDSSession);
			   if(request!=null)
			   {
				   locale = Localized.getRequestLocale(request);
			   }
			   String allPropertiesOfThisObject[]=childObjectClass.getPropNames();
					
			   boolean bIsItObjectsProperty=false;   
				   // The name is matched without regard to case. getPropDesc is later called with
				   // the name exactly as the caller passed it.
				   for(int j=0;j<allPropertiesOfThisObject.length;j++){
                       
					   if(allPropertiesOfThisObject[j].equalsIgnoreCase(propertyName))
					   {
						   bIsItObjectsProperty=true;
						   
						   break;
					   }
					  
				   }
				
	               
				   if(bIsItObjectsProperty){
				   DSPropDesc propDescObject=childObjectClass.getPropDesc(propertyName);
				   
				   // Types are checked in this order: MENU, then DATE, then INTEGER, then
				   // everything else.
				   if(propDescObject.getType()==DSPropTypes.MENU)
					{
						if(propDescObject.isMultiValued())
						{
							if(childObject.get(propertyName) != null)
							{
								DSMenuPropDesc menuPropDescObject=(DSMenuPropDesc) propDescObject;
								// A multi-valued menu property is read as a String array of stored
								// menu values.
								String multiValuedPropValue[]=(String []) childObject.get(propertyName); 
								StringBuffer  strBuff=new StringBuffer();
								for(int k=0;k<multiValuedPropValue.length;k++)
								{
									String str ="";
									
									try
									{
										
										// Each stored value is turned into its menu label for the
										// locale. If one lookup fails, that raw value is used and
										// logged, and the remaining values are still processed.
										str = menuPropDescObject.getMenuDescLabel(multiValuedPropValue[k], locale);
										
									}
									catch(Exception ex)
									{
										LifecycleManagerLogs.logger.error("Exception 1  in getPropertyValue()",ex);
										str=multiValuedPropValue[k];
									}
									
									strBuff.append(str+";");
								}
								if(multiValuedPropValue.length>0)
								{
									String multiValuedString=strBuff.toString();
									// Every piece is followed by ";" and the last separator is cut
									// off. For example, values {"r","b"} with labels "Red" and
									// "Blue" build "Red;Blue;" and return "Red;Blue".
									return multiValuedString.substring(0,multiValuedString.length()-1);
								}
							}
							
							// This is reached when the value is null or the array is empty.
							return "";
						}
					     
						else
						{
							Object javaObj = childObject.get(propertyName);
							if(javaObj  != null)
							{
								
								DSMenuPropDesc menuPropDescObject=(DSMenuPropDesc) propDescObject;
	                           String str = "";
	                           try
	                           {
	                              
	                        	   // A single value's string form is used as the menu key. If the
	                        	   // lookup fails, that string is returned as it is.
	                        	   str = menuPropDescObject.getMenuDescLabel(javaObj.toString(), locale);
	                               return str;
	                               
	                           }
	                           catch(Exception ex)
	                           {
	                               LifecycleManagerLogs.logger.error("Exception 2 in getPropertyValue()",ex);
	                               str=javaObj.toString();
	                               return str;
	                           }
								
							}
							
							return "";
						}	
					
				   }
				   else if(propDescObject.getType()== DSPropTypes.DATE)
				   {
					 
					   Date objDate = (Date)childObject.get(propertyName);
					   if(objDate != null)
					   {
						// Formatting is handed to DateUtils with both the request and the locale.
						// The request may be null here.
						return DateUtils.getStringFromDate(objDate,request,locale);
					   }
					   return "";
				   }
				   else if(propDescObject.getType() == DSPropTypes.INTEGER)
				   {
					   Object javaObj = childObject.get(propertyName); 
					   if( javaObj != null )
					   {
						   return javaObj.toString() ;
					   }
					   return "";
				   }
				   else
				   {
					   String description="";
					   // The description property is checked before the multi-valued test, so it
					   // always goes through the tag stripper as one string.
					   if(propertyName.equalsIgnoreCase("description")){
						   Object javaObj = childObject.get(propertyName); 
						   description=getStringWithoutHTMLTags(javaObj.toString());
						   return description;
					   }
					   Object javaObj = childObject.get(propertyName); 
					   if(propDescObject.isMultiValued())
					   {
						  // Other multi-valued properties are joined with semicolons in the same
						  // way as menu values, but without any label lookup.
						  String multiValuedPropValue[]=(String [])javaObj;
						  StringBuffer  strBuff=new StringBuffer();
							for(int k=0;k<multiValuedPropValue.length;k++)
							{
								String str ="";
								{
									str = multiValuedPropValue[k];
									strBuff.append(str+";");}
								
								
							}
						  if(multiValuedPropValue.length>0)
						  {
								String multiValuedString=strBuff.toString();
								return multiValuedString.substring(0,multiValuedString.length()-1);
						  }
					   }
					   if(javaObj != null)
					   {
						   // Single values of any other type use toString. A null value falls
						   // through and returns the empty string below.
						   return javaObj.toString();
					   }
					   
				   }   
				   }
				   // This is also the result for a name that is not a property of the object's
				   // class.
				   return "";
	    	}
			catch(Exception e){
				// Any exception from any branch, including a failed cast, gives an empty string.
				LifecycleManagerLogs.logger.error("Exception 3 in getPropertyValue()",e);
				return "";	
			}
	    }
	    
	    
	    /**
	     * Method to remove html tags and &nbsp; entities from a string
	     * @param strToConvert
	     * @return String without html tags
	     */
	    private static String getStringWithoutHTMLTags(String strToConvert)
	    {
	    	StringBuffer strBufObj = new StringBuffer();
	    	// Each &nbsp; is deleted outright, not replaced with a space.
	    	strToConvert = strToConvert.replaceAll("&nbsp;","");
	    	int lengthOfString = strToConvert.length();
	    	// lengthOfString serves only as the loop flag. Branches set it to 0 once no tag is
	    	// left to scan.
	    	while( lengthOfString > 0 )
	    	{
	    	    int indexOfLessThanHTMLTag = strToConvert.indexOf("<");
	    	    if( indexOfLessThanHTMLTag != -1 )
	    	    {
	    	    	// Text before the "<" is kept, and the "<" is dropped.
	    	    	strBufObj.append(strToConvert.substring(0,indexOfLessThanHTMLTag));
	    	    	strToConvert = strToConvert.substring(indexOfLessThanHTMLTag + 1 );
	    	    	int indexOfGreaterThanHTMLTag = strToConvert.indexOf(">");
	    	    	if( indexOfGreaterThanHTMLTag != -1 )
	    	    	{
	    	    	    /**e.g. <a href="aabc"<b></b>>
	    	    	     * we will not consider <a href="aabc" as html tag
	    	    	     **/
	    	    		int indexOfAnotherLessThanBeforeGreaterThan = strToConvert.indexOf("<");
	    	    		// When another "<" comes before the ">", the earlier "<" is kept as
	    	    		// literal text and scanning restarts at the later one. For example,
	    	    		// "x<a<b>y" becomes "x<ay".
	    	    		while(( indexOfAnotherLessThanBeforeGreaterThan != -1 )&&( indexOfAnotherLessThanBeforeGreaterThan <indexOfGreaterThanHTMLTag ))
	    	    		{
	    	    			strBufObj.append("<");
	    	    			strBufObj.append( strToConvert.substring(0,indexOfAnotherLessThanBeforeGreaterThan));
	    	    			strToConvert = strToConvert.substring(indexOfAnotherLessThanBeforeGreaterThan + 1 );
	    	    			indexOfGreaterThanHTMLTag = strToConvert.indexOf(">");
	    	    			indexOfAnotherLessThanBeforeGreaterThan = strToConvert.indexOf("<");
	    	    		}
	    	    	    // Everything up to and including the ">" is discarded.
	    	    	    strToConvert = strToConvert.substring(indexOfGreaterThanHTMLTag + 1 );
	    	    	    lengthOfString = strToConvert.length();
	    	    	}
	    	    	else
	    	    	{
	    	    		// A "<" with no later ">" is not treated as a tag. It and the rest of the
	    	    		// text are kept unchanged.
	    	    		strBufObj.append("<");
	    	    		strBufObj.append( strToConvert );
	    	    		lengthOfString = 0;
	    	    	}
	    	    }
	    	    else
	    	    {
	    	    	strBufObj.append( strToConvert );
	    	    	lengthOfString = 0;
	    	    }
	    	}
	    	return strBufObj.toString();
	    }
	    
	    /**
	     * Method to get labels and names of all visible, non-private properties of a class
	     */
	    public static List<String> getAllPropertyNames(String className,DSSession dssession, List<String> propList, List<String> propertyNameList, HttpServletRequest request) {
	    	List<String> list = null;
			// A caller-supplied list is appended to in place and returned. Otherwise a new list is
			// used.
			if(propList == null)
			{
				list = new LinkedList<String>();
			}
			else
			{
				list = propList;
			}
	        try
	        {
	        	DSClass classObject=dssession.getDSClass(className);
	        	Locale locale = Localized.getRequestLocale(request);
	            DSPropDesc []property=classObject.getPropDescs();
	            for(int i=0;i<property.length;i++)
	            {
	            	if(property[i].isVisible() && !property[i].isPrivate())
	            	{
	            		try
	            		{
	            		    String propLabel = "";
	            			String propertyName=property[i].getName();
	            			// propertyNameList excludes properties by their short name, so
	            			// excluded properties get no entry.
	            			if(!propertyNameList.contains(propertyName))
	            			{
	            						try{
	            		    				
	            						    LifecycleManagerLogs.logger.debug("PropertyName for either collection or document: "+propertyName);
	            		    				// The label is tried in the request locale first, then
	            		    				// in English, and finally falls back to the property's
	            		    				// plain name.
	            		    				propLabel =propLabel+property[i].getPropLabel(locale);
	            			        	} catch(Exception e){
	            		    				LifecycleManagerLogs.logger.info("getAllPropertyNames(): get label failed for locale:"+locale.getDisplayLanguage()+" "+property[i].getName()+". Try ENGLISH instead. "  );
	            		    				try{
	            		    					propLabel =propLabel+property[i].getPropLabel(Locale.ENGLISH);
	            			    			} catch(Exception ex){
	            		    				LifecycleManagerLogs.logger.info("getAllPropertyNames(): ENGLISH locale fail for "+property[i].getName()+". will display classname. "  );
	            		    			    propLabel = property[i].getName();
	            		    				}
	            			    		}
	            					LifecycleManagerLogs.logger.debug("Property Label is : " + propLabel);
	            					String propName = property[i].getFullName(); // propName contains the whole string as classname.propname
	                				
	                				// Each entry has the form "label Value:Class.prop", for
	                				// example "Title Value:Collection.title".
	                				list.add(propLabel+" Value:"+propName);		
	            			}
	            		}
	                    catch(Exception ex)
	                    {
	                       LifecycleManagerLogs.logger.error("Exception 2 in getAllPropertyNames() while getting class passed props: ",ex);
	                    }
	            	}
	            }
	               // The message source comes from the session and is replaced by the request's
	               // when a request is given.
	               ThirdPartyMessageDB lifeCycleMessageObj =ProjectUtils.getLCMMessagesObjectFromDSSession(dssession);
	               
	               if(request!=null)
	   			   {
	            	   lifeCycleMessageObj =ProjectUtils.getLCMMessagesObjectFromRequest(request);
	        		   locale = Localized.getRequestLocale(request);
	   			   }
	               // The handle and owner entries are added only if an identical string is not
	               // already present, so repeated calls on one list do not duplicate them. Class
	               // properties are filtered only by propertyNameList.
	               if(!list.contains(AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.handle", locale))+" Value:"+"handle"))
	               list.add(AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.handle", locale))+" Value:"+"handle");
	               if(!list.contains(AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.owner", locale))+" Value:"+"owner"))
	               list.add(AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.owner", locale))+" Value:"+"owner");
	        }
	        catch(Exception ex)
	        {
	         // On a failure, the list is returned as it was built up to that point.
	         LifecycleManagerLogs.logger.error("Main Exception in getAllPropertyNames(): ",ex);
	        }
	        return list;
	    }
	    
	    /**
	     * Method to Get Property Label from Property name
	     */
	         public static String getPropertyLabel(DSSession dssession,String propertyName, HttpServletRequest request) 
		     {
			        String propLabel="";
			        try{
			        	// The name is split on a literal dot. "Collection.title" resolves the
			        	// title property of class Collection to its localized label.
			        	String class_property[]=propertyName.split("\\.");
			        	Locale locale = Localized.getDSSessionLocale(dssession);
			        	ThirdPartyMessageDB lifeCycleMessageObj =ProjectUtils.getLCMMessagesObjectFromDSSession(dssession);
			               if(request!=null)
							{
			            	   locale = Localized.getRequestLocale(request);
			            	   lifeCycleMessageObj =ProjectUtils.getLCMMessagesObjectFromRequest(request);
							}
			        	if(class_property.length>1)
			        	{
			        		DSClass classObj=dssession.getDSClass(class_property[0]);
			        		DSPropDesc propDescObject=classObj.getPropDesc(class_property[1]);
			        		propLabel=propDescObject.getPropLabel(locale);
			        	
			        	}
			        	else if(propertyName.equalsIgnoreCase("latestVersionDate"))
			        	{
			        	    propLabel=AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.create_date_latest_version", locale));
			        		
			        	}
			        	else if(propertyName.equalsIgnoreCase("handle"))
			        	{
			        	    propLabel=AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.handle", locale));
			        	}
			        	else if(propertyName.equalsIgnoreCase("owner"))
			        	{
			        	 propLabel=AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.owner", locale));	
			        	}
			        	else
			        	{
			        		propLabel=propertyName;
			        	}
			        	
			        }
			    	catch(Exception ex)
			    	{
			    	   // On failure, the text after the first dot is returned. "Collection.title"
			    	   // gives "title", and a name with no dot gives the whole name, because
			    	   // indexOf returns -1 and the substring starts at 0.
			    	   propLabel=propertyName.substring(propertyName.indexOf(".")+1,propertyName.length());
			    	}
			    return propLabel;	
	         }
	         
	         public static String getClasslabel(DSSession dssession,Locale currentLocale,String className)
	         {
	        	 String classLabel = "";
	        	 try
	        	 {
	        		 DSClass classObj=dssession.getDSClass(className);
	 	        	 classLabel=classObj.getLabel(currentLocale);
	        	 }
	        	 catch(Exception ex)
	        	 {
	        		 // An unknown class or a failed label lookup returns the class name unchanged.
	        		 classLabel = className;
	        	 }
	        	 return classLabel;
	        	 
	        	 
	         }
	         
	         public static void main(String args[])
	         {
	        	 // The returned session is discarded, and the JVM then exits with status 0.
	        	 DSUtils.getAdminSession();
	             System.exit(0);
	         }
}
