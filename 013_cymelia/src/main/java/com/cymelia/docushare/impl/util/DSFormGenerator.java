package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Utility class that is used to generate XForms pre-filled with information such
 * as display information and DSObject metadata.
 * 
 */

public class DSFormGenerator {
 
  public static   final String  headTag        = "head";
  public static   final String  bodyTag        = "body";
  public static   final String  frameTag       = "frame";
  public static   final String  widthTag       = "width";
  public static   final String  heightTag      = "height";
  
  public static final String CLASSNAME = "classname";
  public static final String ORIGINAL_CLASSNAME = "original_classname";

  public static final String HANDLE  = "handle";
  public static final String INPUTINFO    = "/page/head/instance/inputInfo";    
  
  public static final String TITLE        = "title";
  public static final String SUBTITLE     = "subTitle";
  public static final String LANGUAGE     = "language";
  public static final String USERID       = "userID";
  public static final String USERNAME     = "username";
  public static final String ASFIRSTPAGE  = "asFirstPage";
  public static final String INSTRUCTIONS = "instruction";
  public static final String DATEFORMAT   = "dateFormat";
  public static final String PROPERTIES   = "properties";
  public static final String FORMURL      = "formURL";
  public static final String FormSize     = "formSize";
  public static final String OBJECTPATH   = "/page/head/instance/inputInfo/object";
  
  /**
   * Make a form given an already retrieved DSObject
   * @param o the corresponding DSObject to the handle.
   * @param u  the current DSUser object.
   * @return the prefilled form document.
   */
  
  public static Document makeForm(DSSession s, DSObject o, DSUser u) throws DSException {
    // Uses the object's own handle as the form handle; the four-argument overload lets a caller
    // supply a different one.
    return makeForm (s, o.getHandle().toString(), o, u);
  }    
  
  /**
   * Make a form given an already retrieved DSObject
   * @param handle the handle for the matching form template
   * @param o the corresponding DSObject to the handle.
   * @param u  the current DSUser object.
   * @return the prefilled form document.
   */
  public static Document makeForm (DSSession s, String handle, DSObject o, DSUser u) throws DSException {
      // XPath and template parse or read errors are both wrapped in DSException code 26. The
      // RuntimeException from setValue is not wrapped.
      try {
        // First load the template from a known location.
       
  	String template = DSUtil.getConfigLocation("paperuitemplate.xml"); 

        // Now get the DSObject's metadata.
        Element mdata = genProperties(o);

        // load in the requested form ....
        Document formDoc =   JDOMUtil.jdomParse(new File(template));

        // setup the object metadata.
        Element objelm = (Element) XPath.selectSingleNode(formDoc.getRootElement(), OBJECTPATH);
        // The metadata is appended under the object element, next to the classname and handle
        // children that are set below.
        objelm.addContent(mdata);    

        // Identify the object being submitted
        setValue(objelm, CLASSNAME, o.getDSClass().getName());
        // The template must already hold classname, original_classname and handle children here.
        // setValue only fills existing elements and throws if one is missing.
        setValue(objelm, ORIGINAL_CLASSNAME, o.getDSClass().getOriginalClassName());        
        setValue(objelm, HANDLE, handle);            
        
        // Get the information used to prefill a form.
        Element info = (Element) XPath.selectSingleNode(formDoc, INPUTINFO); 
        setValue(info, "title",       s.getServer().getSiteName());
        // User objects get the formatted full name as the subtitle; everything else gets the title
        // plus handle message. The cast relies on isTypeOf("User").
        setValue(info, "subTitle",    o.isTypeOf("User") ? getUserName(s, (DSUser) o) : getTitle(s, o));
        Locale locale = s.getLocale();        
        setValue(info, "language",    locale.toString());
        setValue(info, "userID",      u.getHandle().toString());
        setValue(info, "username",    u.getUserName());
        // Always written as the literal "false"; nothing in this class sets it to true.
        setValue(info, "asFirstPage", "false");  // default for now.         
        
       
        // Get help and instruction info.
        setValue(info, "instruction", GlyphScanUtil.getMessage(s, "instructions"));
        setValue(info, "dateFormat",  GlyphScanUtil.getDateFormat(s.getLocale(), "formdateformat"));

        // Finally set the form size and update the html as needed
        setValue(info, "formURL", GlyphScanUtil.getGlyphScanURL());
        // Runs last because it changes the finished document in place according to the user and
        // locale.
        GlyphScanUtil.setFormPaperSize(u, formDoc, locale);        
        return formDoc;      
      } catch (JDOMException jde) {
        throw new DSException(DSException.CAUGHT_EXCEPTION, jde);
      } catch (IOException ioe) { 
        throw new DSException(DSException.CAUGHT_EXCEPTION, ioe);
      }
  }
    
  /** Update the form handle from the given input document to be the string <code>handle</code>. We
   *  also need to make sure that the path to it is correct.   */
  public static void updateFormHandle (Document form, String handle, DSObject o) throws JDOMException, DSException {
    // Updates an already generated form without touching inputInfo or the properties block. The
    // object element must exist and hold the three children, or setValue throws.
    Element objelm = (Element) XPath.selectSingleNode(form.getRootElement(), OBJECTPATH);
    setValue(objelm, CLASSNAME, o.getDSClass().getName());
    setValue(objelm, ORIGINAL_CLASSNAME, o.getDSClass().getOriginalClassName());    
    setValue(objelm, HANDLE, handle);
  }    

  
  /* The title is a mix of server name and object title (handle) */
  static String getTitle(DSSession s, DSObject o) throws DSException {
    // The title is cast to String. A null title is passed through as an argument to the "subtitle"
    // message.
    String[] args = { (String) o.get("title"), o.getHandle().toString() };
    return GlyphScanUtil.getMessage(s, "subtitle", args);
  }

  /* username is a mix of user id, user first name, last name, ... */
  static String getUserName(DSSession s, DSUser u) throws DSException {
        
   String NoFirstName = "NoFirstNameFormat";
   String FirstName = "FirstNameFormat";         
   String firstName =  u.getFirstName(); // Can be null
   String lastName  =  u.getLastName();   
   String userName  =  u.getUserName();

   String fullName;
   // An empty first name is treated like a missing one and uses the format with one fewer
   // argument. The argument order differs between the two formats: last, first, handle, user name
   // when the first name is present.
   if (firstName == null || firstName.length() == 0) {
        
        Object[] list = {lastName,
                         u.getHandle().toString(),
                         userName}; 
        fullName = GlyphScanUtil.getMessage(s, NoFirstName, list);
   } else {
      Object[] list = {lastName,
                       firstName,
                       u.getHandle().toString(),
                       userName}; 
      fullName = GlyphScanUtil.getMessage(s, FirstName, list);
   }
   return fullName;
  }
  
  
  /**
   * Fills only an existing child element, so the template decides which fields exist. A missing
   * child throws an unchecked RuntimeException rather than adding the element.
   */
  static void setValue(Element e, String name, String v) {
    Element elem = e.getChild(name);
    if (elem != null) {
      elem.setText( v );
    } else {
      throw new RuntimeException("Did not find an expected element "+name);
    }
  }
  /**
   * This code is an attempt to do well what GlyphScan needs. It is obviously
   * very fine-line. Bacially it needs to set in names on fields. However, in
   * our infinite wisdom, we need to support multi-value attributes. How does
   * XML handle multiple values for one field? By repeating the field.
   * 
   */
  
  static Element genProperties (DSObject obj) {
    Element element = new Element(PROPERTIES);
    // Newline text nodes keep each property on its own line in the serialized form.
    element.addContent("\n");
    String key = "";
    String val = ""; 
    try {
      // Any DSException is caught below, so the caller may receive a partially filled or empty
      // properties element instead of an error.
      DSPropDesc[] prop = obj.getPropDescs();
      obj.getDSClass().getPropNames();       

      for (int i = 0; i <  prop.length; i++) {
        DSPropDesc desc = prop[i];
        // Hidden properties are never written.
        if (desc.isVisible())  { // form does not have visibilty lookup for glyphscan messages
          String name = desc.getName();
          Object x = obj.get(name);          
		  // Null means the property is unset, and no element is emitted for it.
		  if (x != null) { // if unset, null is returned.
	          if (desc.isMultiValued() == false) {
				addProp(element, desc, x); // Not multi-valued
		  	  } else {
	        	// A multi-valued property emits one element per non-null entry, each with the same
	        	// name. XML has no other way to represent repeated values for one field.
	        	Object[] list = (Object[]) x;
				// A resturn array of any sort is a multiValued value, even if it only has one element. 
				// Use the null check above to handle unassigned values. 
				for (int j = 0; j < list.length;j++) {
	           	   if (list[j] != null) {
	           	     addProp(element, desc, list[j]);
	           	   }
				}
			  }
		   }
         }
      } 
    } catch (DSException exp) { 
      // Ouch ... crashing out here gives a completely empty properties syntax, and a mess
      exp.printStackTrace();
      System.err.println("Unexpected DSException being ignored? "+exp); 
    }
    return element;
  }
 
  static void addProp(Element element, DSPropDesc desc, Object x) {
    String xStr = ToString(x);
    // Values that render as the empty string produce no element at all.
    if (xStr.length() == 0) { return; }    
    element.addContent(new Element(desc.getName()).addContent(xStr));
    element.addContent("\n"); 
  }
  
  /**
   * String arrays are joined with commas, strings are returned as is, and anything else uses
   * toString(). A null x would throw here, although callers never pass null.
   */
  public static String ToString(Object x) {
    String xout = "";
    if (x instanceof String[]) {
      String[] xo = (String[]) x;
      xout = array2String(xo);
      return xout;
    }
    if (x instanceof String) { return (String) x; }
    return x.toString();    // we just do our best job (ignore DateTime / Int properties).
  }


  /**
   * For example, {"a","b"} gives "a,b" and an empty array gives "". Null entries become the text
   * "null".
   */
  public static String array2String(String vals[]) {
    String s = "";
    for (int i = 0; i < vals.length; i++) {
      if (s.length() > 0) s += ",";
      s +=  vals[i];
    }
    return s;
  }
 
}
