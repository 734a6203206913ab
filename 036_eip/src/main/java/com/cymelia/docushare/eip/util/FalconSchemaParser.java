/*
 * Answers questions about document classes and their properties by running XPath queries over two
 * JDOM documents held in static fields: a schema document and a preferences document. setSchema
 * and setPref must be called before any query, and every query reads the documents that were set
 * last, shared by all callers. Preference lookups select the properties elements under a document
 * class type. Each child of such an element names a domain, and its children name properties.
 * Schema lookups then find the property element with that name whose parent has that domain name.
 * Any failure is rethrown as EIPException.
 */
package com.cymelia.docushare.eip.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.xpath.XPath;

public class FalconSchemaParser {

	private static Document schemaDoc = null;
	private static Document prefDoc = null;
	
	public static void setSchema(Document shecma) {
		FalconSchemaParser.schemaDoc = shecma;
	}
	
	public static void setPref(Document pref) {
		FalconSchemaParser.prefDoc = pref;
	}
	 
	/**
	 * Builds one single-entry map for each class type of the Document class, keyed by the label of
	 * the BaseClassType menu item whose value is that class type. For example, class type Invoice
	 * with a menu item valued Invoice and labelled Invoices yields {Invoices=Invoice}. A class
	 * type with no matching menu item makes next() throw NoSuchElementException, which ends the
	 * whole call as EIPException.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Map<String,String>> getDocumentObjectList() 
	{	
		ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
		try {
			
			String xpath = "/classes/class[@name='com.cymelia.xcm.falcon.Document']/classType";
			XPath x = XPath.newInstance(xpath);

			List root = x.selectNodes(FalconSchemaParser.schemaDoc);

			for (Iterator iter = root.iterator(); iter.hasNext();) {
				Element elem = (Element) iter.next();

				String classType = elem.getAttributeValue("name");
				String xpathLabel = "//mixin[@name='com.cymelia.xcm.elf.BaseClassType']"
						+ "/property/type/menuItems/item[value='" + classType
						+ "']/label";

				// only the first matching label is used
				Element e = (Element) XPath.newInstance(xpathLabel)
						.selectNodes(FalconSchemaParser.schemaDoc).iterator().next();
				String label = e.getValue();
				Map<String,String> docObject = new HashMap<String,String> ();
				docObject.put(label, classType);
				list.add(docObject);
			}
		}catch (Exception e) {
			throw new EIPException (e);
		}
		return list;
	}
	
	
	
	/**
	 * Returns one map per preference-listed property of docName whose schema entry in the same
	 * domain has a required capability equal to the flag. Each map has the keys menu, label and
	 * value. Passing false returns only properties marked not required, not all of them. The value
	 * key holds domain.property, so property title under domain Doc gives Doc.title.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Map<String,String>> getDocumentProperties(String docName, boolean required) 
	{
		ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
		try {
			String name = "";
            String label ="";
            String menu ="";
            String xpath = "//type[@classType='"+docName+"']/group/properties";
            XPath pref = XPath.newInstance(xpath);
            List prefList = pref.selectNodes(FalconSchemaParser.prefDoc);
            for (Iterator itr = prefList.iterator(); itr.hasNext();) {
                    Element e = (Element) itr.next();
                    List children = e.getChildren();
                    for (int i = 0; i < children.size(); i++) {
                            Element child = (Element) children.get(i);
                            String domain = child.getName();
                            List propList = child.getChildren();
                            for (int j = 0; j < propList.size(); j++) {
                                    String propName = ((Element) propList.get(j)).getName();
                                    // The flag is compared as the text true or false, so a schema
                                    // property with no capabilities/required child matches neither
                                    // call.
                                    String schemaPath ="//property[@name ='"+propName+"' and capabilities[required='"+String.valueOf(required)+"'] and ../@name='" + domain + "']";
                                    XPath xschema = XPath.newInstance(schemaPath);
                                    if( xschema.selectNodes(FalconSchemaParser.schemaDoc).iterator().hasNext() )
                                    {
                                         // The query is run again to fetch its first match, so a
                                         // property defined more than once in one domain
                                         // contributes only its first definition.
                                         Element p = (Element) xschema.selectNodes(FalconSchemaParser.schemaDoc).iterator().next();
                                         if( p != null)
                                         {
                                        	 label =  p.getChildText("label");
                                        	 name =  domain+"."+propName;
                                        	 // menu entries are joined as value:label separated by ||
                                        	 ElementFilter filter = new ElementFilter("item");
                                        	 Iterator<Element> items = p.getDescendants(filter);
							                 // menu is reset for each property. Items (A,Alpha)
							                 // and (B,Beta) give A:Alpha||B:Beta, and a property
							                 // with no item descendants keeps an empty menu.
							                 menu = "";
							                 while ( items.hasNext()) {
							                	    if (!menu.equalsIgnoreCase("")) {
							                	    	menu= menu +"||";
							                	    }
							                	    Element ee = items.next();
							                		menu= menu +ee.getChildText("value")+":"+ee.getChildText("label");
						                     }
		                                	 Map<String,String> prop = new HashMap<String,String> ();
		                                	 prop.put("menu", menu);
		                                	 prop.put("label", label);
		                                	 prop.put("value",name);
		                                	 list.add(prop);
										}
                                	}
                             }
                     }
			}

		}catch (Exception e) {
			throw new EIPException (e);
		}
		return list;
	}
	
	
	/**
	 * Puts value into metadata under domain.propName for the first domain, in document order,
	 * whose preference list for docName contains propName, then stops. If no domain lists it,
	 * metadata is left unchanged.
	 */
	@SuppressWarnings("unchecked")
	public static void setMFPProperty( Map<Object,Object> metadata, String docName, String propName,String value) 
	{
		try {
			String xpath = "//type[@classType='"+docName+"']/group/properties";
            XPath pref = XPath.newInstance(xpath);
            List prefList = pref.selectNodes(FalconSchemaParser.prefDoc);
            for (Iterator itr = prefList.iterator(); itr.hasNext();) {
                    Element e = (Element) itr.next();
                    List children = e.getChildren();
                    for (int i = 0; i < children.size(); i++) {
                            Element child = (Element) children.get(i);
                            String domain = child.getName();
                            List propList = child.getChildren();
                            for (int j = 0; j < propList.size(); j++) {
                                    if( propName.equals(((Element) propList.get(j)).getName()))
                                    {
                                    	metadata.put(domain+"."+propName, value);
                                    	return;
                                    }
                            }
                     }
			}

		}catch (Exception e) {
			throw new EIPException (e);
		}
		return;
	}
	
	/**
	 * Returns Boolean.parseBoolean of the required capability for the first preference entry named
	 * property that has a schema property in the same domain. A missing required value, or any
	 * text other than true (ignoring case), gives false. The result is also false when no entry
	 * matches. A matched schema property without a capabilities child throws NullPointerException,
	 * which is rethrown as EIPException.
	 */
	@SuppressWarnings("unchecked")
	public static boolean isRequiredProperties( String docName, String property) 
	{
		try {
            String xpath = "//type[@classType='"+docName+"']/group/properties";
            XPath pref = XPath.newInstance(xpath);
            List prefList = pref.selectNodes(FalconSchemaParser.prefDoc);
            for (Iterator itr = prefList.iterator(); itr.hasNext();) {
                    Element e = (Element) itr.next();
                    List children = e.getChildren();
                    for (int i = 0; i < children.size(); i++) {
                            Element child = (Element) children.get(i);
                            String domain = child.getName();
                            List propList = child.getChildren();
                            for (int j = 0; j < propList.size(); j++) {
                                    String propName = ((Element) propList.get(j)).getName();
                                    if( propName.equals(property))
                            		{
	                                    String schemaPath ="//property[@name ='"+propName+"' and ../@name='" + domain + "']";
	                                    XPath xschema = XPath.newInstance(schemaPath);
	                                    if( xschema.selectNodes(FalconSchemaParser.schemaDoc).iterator().hasNext() )
	                                    {
	                                         Element p = (Element) xschema.selectNodes(FalconSchemaParser.schemaDoc).iterator().next();
	                                         if( p != null)
	                                         {
	                                        	String req = p.getChild("capabilities").getChildText("required");
	                                        	
	                                        	return Boolean.parseBoolean(req);
	                                         }
	                                    
	                                	}
                                }
                     		}
                     }
			}

		}catch (Exception e) {
			throw new EIPException (e);
		}
		return false;
	}
	
	/**
	 * Splits each metaName at its last dot (a.b.c gives domain a.b and property c) and collects
	 * the label of the first schema match. Names with no match add nothing, so the result can be
	 * shorter than metaName and its positions need not line up with it. A name with no dot makes
	 * substring(0, -1) throw, which surfaces as EIPException.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<String> getMetaLabel(String docName, ArrayList<String> metaName) 
	{
		ArrayList<String> label= new ArrayList<String> ();
		try {
			for( int i =0 ; i < metaName.size(); i ++)
			{
				String s = metaName.get(i);
				int dot = s.lastIndexOf(".");
				String propName = s.substring(dot+1);
				String domain = s.substring(0,dot);
			
				XPath x1 = XPath.newInstance("//property[@name ='"+propName+"' and ../@name='" + domain + "']");
				List list = x1.selectNodes(FalconSchemaParser.schemaDoc);
				if( list.iterator().hasNext() )
				{
                   Element p = (Element) list.iterator().next();
				   label.add( p.getChildText("label") );
				}
			 }

		}catch (Exception e) {
			throw new EIPException (e);
		}
		return label;
	}
	
	/**
	 * Uses the same split and schema lookup as getMetaLabel and returns the dstype attribute of
	 * the first match's type child, or null when nothing matches. A match without a type child
	 * throws NullPointerException, which is rethrown as EIPException.
	 */
	@SuppressWarnings("unchecked")
	public static String getMetaType(String docName, String metaName) 
	{
		String type= null;
		try {
				int dot = metaName.lastIndexOf(".");
				String propName = metaName.substring(dot+1);
				String domain = metaName.substring(0,dot);
			    
				XPath x1 = XPath.newInstance("//property[@name ='"+propName+"' and ../@name='" + domain + "']");
				List list = x1.selectNodes(FalconSchemaParser.schemaDoc);
				
				if( list.iterator().hasNext() )
				{
                   Element p = (Element) list.iterator().next();
                   type = p.getChild("type").getAttributeValue("dstype");				   
				}

		}catch (Exception e) {
			throw new EIPException (e);
		}
		return type;
	}
	
	
	/**
	 * Returns the text of the first matching schema property's default child. The result is null
	 * when no property matches, or when the property has no default child, because JDOM
	 * getChildText returns null for a missing child.
	 */
	@SuppressWarnings("unchecked")
	public static String getDocumentPropertyDefaultValue(String docName, String metaName) 
	{
		String value = null;
		try {
				int dot = metaName.lastIndexOf(".");
				String propName = metaName.substring(dot+1);
				String domain = metaName.substring(0,dot);
			
				XPath x1 = XPath.newInstance("//property[@name ='"+propName+"' and ../@name='" + domain + "']");
				List list = x1.selectNodes(FalconSchemaParser.schemaDoc);
				if( list.iterator().hasNext() )
				{
                   Element p = (Element) list.iterator().next();
				   value = p.getChildText("default");
				}

		}catch (Exception e) {
			throw new EIPException (e);
		}
		return value;
	}
	
}
