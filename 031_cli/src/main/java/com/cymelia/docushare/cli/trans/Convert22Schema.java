package com.cymelia.docushare.cli.trans;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;
import org.w3c.dom.Document;

public class Convert22Schema {
    
    public final static String SCHEMAXML = "classes.xml";
    public final static String MESSAGEXML = "propmsg.xml";
    public final static String DS31SCHEMAXML = "schema31.xml";
    public final static String LINESEPARATOR = System.getProperty("line.separator");

    Hashtable classes = null;
    Element schema_root;
    Element message_root;
    PrintWriter ds31schemaOut;
        
    private void startDocument() {
	ds31schemaOut.write("<?xml version='1.0' encoding='utf-8'?>"+ LINESEPARATOR);
    ds31schemaOut.write("<dsobjects>"+LINESEPARATOR);
	ds31schemaOut.write("  <schema_root>" + LINESEPARATOR);

    }
    // The end of the schema xml string.
	private void endDocument() {
        ds31schemaOut.write("  </schema_root>" + LINESEPARATOR);
        ds31schemaOut.write("</dsobjects>"+LINESEPARATOR);
        ds31schemaOut.flush();
        ds31schemaOut.close();
	}
	
	// Provides a type converter between DS2.2 Schema data types
	// and DS3.1 Schema data types.
	// Returns an integer, which represents its corresponding DS3.1 data type.
	// Returns -1 if the input type does not match any known type.
    private int convertType(String data_type) {
    	// The numbers are the DS3.1 type codes written into the type attribute of schema_prop; an
    	// unknown type gives -1, which is written as it stands.
    	if (data_type.equals("Boolean"))  { 
    		return 3; 
    	} else if (data_type.equals("Date")) { 
    		return 4; 
    	} else if (data_type.equals("Float")) {  
    		return 2; 
    	} else if (data_type.equals("Integer")) {  
    		return 1; 
    	} else if (data_type.equals("Menu")) { 
    		return 20; 
    	} else if (data_type.equals("String")) {
    		return 10; 
    	} else if (data_type.equals("Text")) {
    		return 11; 
    	} else if (data_type.equals("URL")) {    	   
    		return 15; 
    	} else {
    		return -1; 
    	}
    }

    /*
     * Collects the non-system metadata items of a class and stores them in classes.
     */
    private void getPropertiesToConvert(String className, Iterator itr) {
    	Element item;
    	Element _data;
    	Vector vector = new Vector();
    	ArrayList menu = null;
    	ArrayList data = null;
    	String multivalued = null;
   
    	
    	// data and menu are not reset per item, so a later item of another type can inherit the
    	// previous numeric or menu list.
    	while(itr.hasNext()) {
	    	item = (Element) itr.next();

	    	String system = item.getChildText("system");
	    	String name = item.getChildText("name");

			// skips system attributes and default properties
			if (system.equals("1") || nonSystemIsDefaultProperty(className, name)) { 
	    		continue; 
	    	}
				
			String type = item.getChildText("type");
			if (type.equals("Integer") || type.equals("Float")) {
				_data = item.getChild("data");
				List list = _data.getChildren();
				Iterator itr1 = list.iterator();
				data = new ArrayList();
				while (itr1.hasNext()) {
					String bbb = ((Element)itr1.next()).getText();
					// Empty data entries are dropped, so get(0) and get(1) below are the first two
					// non-empty values.
					if(bbb.length() > 0) {
						data.add(bbb);
					}
				}
			}
			
			
			if (type.equals("Menu")) {			
				multivalued = item.getChildText("multivalued");
				menu = new ArrayList();
				// The data child of a Menu holds the item count, e.g. "3" yields menu0, menu1 and
				// menu2 labels; non-numeric text throws NumberFormatException.
				int data_value = Integer.parseInt(item.getChildText("data"));
				for(int m = 0; m < data_value; m++) {  
					menu.add(getMenuItemName(className, name, m));
				}
			}
			
			if (system.equals("0")) {			
				DSItem m_item = new DSItem();
				
				m_item.setType(type);
				m_item.setName(name);
				
				if (data != null && !data.isEmpty()) {
					m_item.setItemList(data);
					m_item.setDefaultValue(findMinimum(data, type));
					// A list with a single value uses it as both minimum and maximum.
					m_item.setMinValue((String)data.get(0));
					m_item.setMaxValue((String)data.get(data.size() > 1 ? 1 : 0));
				}

				if (type.equals("Menu")) {
					// Any multivalued value other than "0", including a missing one that throws,
					// is treated as true.
					m_item.setMultiValued(multivalued.equals("0")?"false":"true");
				}

				if (type.equals("Boolean")) {
					
					String l1 = getTrueLabel(className, name);
					String l2 = getFalseLabel(className, name);
							
					if (l1 != null) {
						m_item.setTrueLabel(l1);
					}
						
    				if (l2 != null) {
    					m_item.setFalseLabel(l2);
   					}	
				}
				
				if (menu != null && !menu.isEmpty()) {
					m_item.setMenuList(menu);					
				}
				
				// Get the text values for helpText and helpLabel
				String help_text = getHelpText(className, name);
				String help_label = getLabel(className, name);
				
				if (help_text != null) {					
					m_item.setHelpText(help_text);
				}
				
				if (help_label != null) {					
					m_item.setHelpLabel(help_label);
				}										
				vector.add(m_item);
			}
    	}
    	// Classes left with no convertible properties are never added, so write31Schema emits no
    	// schema_class for them.
    	if (!vector.isEmpty()) {
    		classes.put(className, vector);
    	}
   	}
    
     // This method removes properties which are defined as a proerty but they don't have 'system'
    // attribute set as '1', and need to be skipped
      private boolean nonSystemIsDefaultProperty(String className, String property) {    	
    	if ("File".equals(className) && "author".equals(property)) return true; // file class property
    	
    	// collection class properties
    	if ("Collection".equals(className)) {
    		if ("search_option".equals(property)) return true;
    		if ("view_format".equals(property)) return true;
    	}
    	
    	// user class properties
    	if ("User".equals(className)) {
    		if ("mailstop".equals(property)) return true;
    		if ("phone".equals(property)) return true;
    		if ("homepage".equals(property)) return true;
    	}
        	    return false;
      }

    // Method: getLabel
    // Returns the <_label> text of the property from propmsg.xml
    private String getLabel(String className, String item) {
		return replaceSpecialChars(message_root.getChildText(item + "." + className + "_label"));
    }
   
    // Method: getHelpText
    // Returns the <_help> text of the property from propmsg.xml
    private String getHelpText(String className, String item) {
    	return replaceSpecialChars(message_root.getChildText(item+ "." + className + "_help")); 
    }

    // Looks up the menu item name; spaces are replaced by underscores
    private String getMenuItemName(String className, String property, int index) {
    	String v = message_root.getChildText(property + "." + className + "_menu" + index);
        // Spaces become underscores because the same value is written as both name and label of
        // schema_menu.
        if (v != null && v.indexOf(" ") != -1) v = v.replace(' ', '_');
        return v;
    }    	
       
    // Method: getTrueLabel
    // Returns a string between the <_true> tag for the tag value "item"
    private String getTrueLabel(String className, String item) {
    	String tag = item + "." + className + "_true";
    	String trueLabel = message_root.getChildText(tag);
    	return trueLabel;
    }
   
    // Method: getFalseLabel
    // Returns a string between the <_false> tag for the tag value "item"
    private String getFalseLabel(String className, String item) 	{
    	return message_root.getChildText(item + "." + className + "_false");
    }

	// Escapes '&', '<' and '>' and replaces '"' by '\'' so the string can be written into an xml attribute.
	private String replaceSpecialChars(String str) {
		// '&' must be replaced first so the entities added for '<' and '>' are not escaped again;
		// e.g. a<b&c becomes a&lt;b&amp;c.
		if (str != null) {
    		if (str.indexOf("&") >= 0) {
    			str = str.replaceAll("&", "&amp;");
    		}
			if (str.indexOf("<") >= 0) {
    			str = str.replaceAll("<", "&lt;");
    		}
			if (str.indexOf(">") >= 0) {
    			str = str.replaceAll(">", "&gt;");
    		}
    		if (str.indexOf("\"") >= 0) {
    			str = str.replaceAll("\"", "'");
    		}
    		return str;
		}
		return null;
	}

	// Returns the minimum value of a list of numbers.
	// The numbers are parsed according to the type, Integer or Float; other types give "0".
	private String findMinimum (ArrayList data_list, String type) {
		if (!data_list.isEmpty()) {
    		if (type.equals("Integer")) {
    			// Starting at MAX_VALUE means a list of only null entries returns "2147483647";
    			// parseInt throws on non-integer text.
    			int min = Integer.MAX_VALUE;
    			for (int i=0; i<data_list.size(); i++){
    				if ((String) data_list.get(i) != null) {
    					int item = Integer.parseInt((String) data_list.get(i));
    					if (item < min) { 
    						min = item; 
    					}
    				}
    			}
    			return Integer.toString(min);
    		} else if (type.equals("Float")) {
    			float min = Float.MAX_VALUE;
    			for (int i=0; i<data_list.size(); i++){
    				if ((String) data_list.get(i) != null) {
	    				float item = Float.parseFloat((String) data_list.get(i));
	    				if (item < min) { 
	    					min = item; 
	    				}
    				}
    			}
    			return Float.toString(min);
    		} else {
    			return "0";
    		}
    	} else {
    		return "0";
    	}
	}
	
	// Method: writeStringAttributes
	// Writes the attributes for a string type metadata property to xml file
	// (size = 256, multiValued = "false").
	private void writeStringAttributes() {
		ds31schemaOut.write(" size=\"256\" ");
		ds31schemaOut.write(" multiValued=\"false\" ");
	}

	// Method: writeStaticAttributes
	private void writeStaticAttributes() {
		ds31schemaOut.write("system=\"false\" ");
		ds31schemaOut.write("readOnly=\"false\" ");
		ds31schemaOut.write("required=\"false\" ");
		ds31schemaOut.write("searchable=\"true\" ");
		ds31schemaOut.write("basic=\"false\" ");
		ds31schemaOut.write("visible=\"true\" ");
		ds31schemaOut.write("isExternal=\"false\" ");
		ds31schemaOut.write("isExternalReadOnly=\"false\" ");
	}

	// Method: writeNumberAttributes
	/* This method writes the attributes for an int or a float type metadata property to
	 * the xml file. The "static" attributes are already printed by the write31Schema method.
	 * The parameters are added only if the string parameter is not empty.
	 */
	private void writeNumberAttributes(String default_val, String min_val, String max_val) {
		if (default_val != null && default_val.length() > 0) {
			ds31schemaOut.write("defaultValue=\"" + default_val + "\" ");
		}
		if (min_val != null && min_val.length() > 0) {
			ds31schemaOut.write("minimum=\"" + min_val + "\" ");
		}
		if (max_val != null && max_val.length() > 0) {
		    ds31schemaOut.write("maximum=\"" + max_val + "\" ");
		}
	}

	// Method: write31Schema
	private void write31Schema() {
		DSItem metadata_item = null;
		// Hashtable enumeration order is unspecified, so classes appear in no fixed order in the
		// output.
		Enumeration keys = classes.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// The DS2.2 File class is written as the DS3.1 Document class.
			if (key.equals("File")) {
				ds31schemaOut.write("    <schema_class classname=\"Document\" baseclassname=\"Document\" label=\"Document\">" + LINESEPARATOR);
			}
			else {
				ds31schemaOut.write("    <schema_class classname=\"" + key + "\" baseclassname=\""
						+key+"\" label=\""+key+"\">"+LINESEPARATOR);
			}
			Enumeration een = ((Vector) classes.get(key)).elements();
			while (een.hasMoreElements()) {
				metadata_item = (DSItem) een.nextElement();
				String type = metadata_item.getType(); 
				ds31schemaOut.write("      <schema_prop type=\"" + convertType(metadata_item.getType()) + "\" ");
				ds31schemaOut.write("name=\"" + metadata_item.getName() + "\" ");
				if (key.equals("File")) {
					ds31schemaOut.write("className=\"Document\" ");
				}
				else {
					ds31schemaOut.write("className=\"" + key + "\" ");
				}
				writeStaticAttributes();
							
				if (type.equals("String")) {
					writeStringAttributes();
				}				
				
				if (type.equals("Boolean")) 
				{
					ds31schemaOut.write(" trueLabel=\"" + replaceSpecialChars(metadata_item.getTrueLabel()) + "\" ");
					ds31schemaOut.write(" falseLabel=\"" + replaceSpecialChars(metadata_item.getFalseLabel()) + "\" ");
				}

				if (type.equals("Integer") || type.equals("Float")) {
					writeNumberAttributes(metadata_item.getDefaultValue(), metadata_item.getMinValue(), metadata_item.getMaxValue());
				}

				// A null help label is written literally as label="null".
				ds31schemaOut.write("label=\"" + metadata_item.getHelpLabel() + "\" ");

				String text = metadata_item.getHelpText();
				// Menu properties need an open element so schema_menu children can follow; every
				// other type is self-closed.
				if (type.equals("Menu")) {
					ds31schemaOut.write("multiValued=\"" + metadata_item.getMultiValued() + "\" ");
				
					if (text != null) {
						ds31schemaOut.write("helpText=\"" + metadata_item.getHelpText() + "\" >" + LINESEPARATOR);
					}
					else {
						ds31schemaOut.write(" >" + LINESEPARATOR);
					}
					
					ArrayList list = metadata_item.getMenuList();					
					if (list != null && ! list.isEmpty()) {
						for(int j=0; j<list.size(); j++) {
							String menu_item = replaceSpecialChars((String)list.get(j)); 
							ds31schemaOut.write("                <schema_menu name=\"" + menu_item + "\" label=\"" + menu_item + "\"/>" + LINESEPARATOR);
						}
					}
					ds31schemaOut.write("</schema_prop>" + LINESEPARATOR);
				} 
				else {
					if (text != null) {
						ds31schemaOut.write("helpText=\"" + metadata_item.getHelpText() + "\" />" + LINESEPARATOR);
					}
					else {
						ds31schemaOut.write(" />" + LINESEPARATOR);
					}
				}
			}
			ds31schemaOut.write("    </schema_class>"+LINESEPARATOR);
		}
	}

	// Method: Convert22Schema
	// Reads the default schema and message files, writes to the default output file.
	public Convert22Schema()throws JDOMException, UnsupportedEncodingException,
	FileNotFoundException, IOException {        
		DOMBuilder d_classes = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
		XercesDOMAdapter domAdapter = new XercesDOMAdapter();
		
		Document doc1 = domAdapter.getDocument(new FileInputStream(SCHEMAXML), false);       		
       	Document doc2 = domAdapter.getDocument(new FileInputStream(MESSAGEXML), false);       		
      	
       	schema_root =  d_classes.build(doc1).getRootElement();
    	message_root =  d_classes.build(doc2).getRootElement();
    
    	// The file is written in UTF-8 to match the encoding declared by startDocument.
    	ds31schemaOut = new PrintWriter((new OutputStreamWriter(new FileOutputStream(DS31SCHEMAXML), "UTF8")));
  		classes = new Hashtable();
	}

	// Using JDOM tree parser
	public Convert22Schema(String file1, String file2, String file3) throws JDOMException, UnsupportedEncodingException, FileNotFoundException, IOException {   		
		DOMBuilder d_classes = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
		XercesDOMAdapter domAdapter = new XercesDOMAdapter();
		
		Document doc1 = domAdapter.getDocument(new FileInputStream(file1), false);       		
    	Document doc2 = domAdapter.getDocument(new FileInputStream(file2), false);       		
      	
    	schema_root =  d_classes.build(doc1).getRootElement();
    	message_root =  d_classes.build(doc2).getRootElement();
    
    	// the writer is given the encoding explicitly so the output is UTF-8
    	ds31schemaOut = new PrintWriter((new OutputStreamWriter(new FileOutputStream(file3), "UTF8")));
  		classes = new Hashtable();
	}

	// Converts the DS2.2 schema tree and writes the schema to an 
	// xml file in the DS3.1 format.
	// startDocument() writes the beginning of the xml file; every class 
	// (except AmberWebObj) has its properties collected by
	// getPropertiesToConvert(), write31Schema() writes them, and
	// endDocument() writes the end of the file.
	public void convertIt() {
		// Order matters: all classes are collected before write31Schema, and endDocument closes
		// the writer, so convertIt can run only once per instance.
		startDocument();
		
		List root_classes = schema_root.getChildren();
    	Iterator iterator = root_classes.iterator();
      	
    	Element element;
    	Element attributes;
		while (iterator.hasNext()) { 
    		element = (Element) iterator.next();
    		String root_class_name = element.getName();
    		
    		if ("AmberWebObj".equals(root_class_name)) {
    			continue;
    		}
    		
			attributes = element.getChild("__attributes__");
			// A class without an __attributes__ child throws NullPointerException here.
			List props = attributes.getChildren();
			
			Iterator itr = props.iterator();
			getPropertiesToConvert(root_class_name, itr);
    	}
		write31Schema();
		endDocument();	
	}

}
