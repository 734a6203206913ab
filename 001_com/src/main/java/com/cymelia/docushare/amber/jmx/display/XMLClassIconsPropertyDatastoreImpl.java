/*
 * Loads and saves a name-to-icon mapping kept in an XML configuration file. Both methods take a
 * HashMap argument and look up the file name under its CLASSICONS_CONFIG key, falling back to
 * ClassIcons.xml. They resolve that name through DSUtil.getConfigLocation and parse the file with
 * JDOM over the Xerces SAX parser. Reading collects the param children of the first root child
 * whose name attribute is classicons. Writing merges a ClassIconsBean into that same element and
 * rewrites the whole file.
 */
package com.cymelia.docushare.amber.jmx.display;

import com.cymelia.docushare.amber.util.XMLBaseDatastore;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLClassIconsPropertyDatastoreImpl extends XMLBaseDatastore implements IClassIconsPropertyDatastore
{


  /**
   * param must be a HashMap. If no classicons category exists, the returned bean is empty.
   */
  public ClassIconsBean getClassIconsBean(Object param) throws Exception
  {
    HashMap in = (HashMap)param;
    String c = (String)in.get("CLASSICONS_CONFIG");
    String configFile = (c == null)?"ClassIcons.xml":c;
    String filename  = DSUtil.getConfigLocation(configFile);

    HashMap map = new HashMap();
    SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
    // do not resolve external entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document document =  builder.build(new FileInputStream(filename));
    Element root = document.getRootElement();
    List list = root.getChildren();
    Iterator iter = list.iterator();
    while (iter.hasNext())
    {
      Element category = (Element)iter.next();
      String catName = category.getAttributeValue("name");
      // Each root child must carry a name attribute, since equals is called on its value. Other
      // categories are skipped.
      if(!catName.equals("classicons")) continue;
      List list2 = category.getChildren();
      Iterator iter2 = list2.iterator();
      while (iter2.hasNext())
      {
        // Each param needs param-name and param-value children. Both texts are trimmed, and a
        // repeated name keeps the last value read.
        Element param2 = (Element)iter2.next();
        map.put(param2.getChild("param-name").getTextTrim(),
                   param2.getChild("param-value").getTextTrim());
      }
      // Only the first classicons category is read, and later ones are ignored.
      break;
    }
    return new ClassIconsBean( map);
  }

  /**
   * Expects a HashMap holding the bean under classIconBean and, optionally, the file name under
   * CLASSICONS_CONFIG. For example, a file with a→x and b→y merged with a bean of b→z and c→w ends
   * with b→z and c→w: b is rewritten in place, c is appended and a is removed.
   */
  public void setClassIconsBean(Object args) throws Exception
  {
    HashMap map = (HashMap)args;
    ClassIconsBean instance =(ClassIconsBean)map.get("classIconBean");
    String c = (String)map.get("CLASSICONS_CONFIG");
    String configFile = (c == null)?"ClassIcons.xml":c;
    String filename  = DSUtil.getConfigLocation(configFile);
     /* INPUT file */
    SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
    // do not resolve external entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document document =  builder.build(new FileInputStream(filename));

    Element root = document.getRootElement();
    Iterator iter = root.getChildren().iterator();
    while (iter.hasNext()) {

      Element category = (Element)iter.next();
      String catName = category.getAttributeValue("name");
      if(!catName.equals("classicons")) continue;
      HashMap attributeMap = new HashMap();
      // getAttributes returns the names sorted, so new params are appended in sorted name order.
      Attribute attrs[] = instance.getAttributes();
      for(int x=0; x<attrs.length; x++)
        attributeMap.put(attrs[x].getName(), attrs[x].getValue());
      HashMap iconMap = new HashMap();
      // Indexes the existing param elements by their param-name text, taken without trimming. For
      // a repeated name only the last element is kept, so earlier copies are neither updated nor
      // removed.
      Iterator iter2 = category.getChildren().iterator();
      while (iter2.hasNext()) {

          Element param = (Element)iter2.next();
          String name = param.getChild("param-name").getText();
          iconMap.put(name, param);
      }
      for( int x = 0; x < attrs.length; x++) {
        String name = attrs[x].getName();

        // Updating in place keeps the element's position in the category.
        if( iconMap.containsKey( name)) {
          Element param = (Element)iconMap.get( name);
          param.getChild("param-value").setText( (String)attributeMap.get(name));
        } else {
          // add a new item under the category
          Element newParam = new Element( "param");
          Element paramName = new Element( "param-name");
          newParam.addContent( paramName);
          Element paramValue = new Element( "param-value");
          newParam.addContent( paramValue);

          paramName.setText( name);
          paramValue.setText( (String)attributeMap.get(name));

          category.addContent(newParam);
        }
      }
      // find and delete extra icon name/value pairs
	 Iterator keySetIterator = iconMap.keySet().iterator();
	 // Removal changes the category's content, not iconMap, so this key iteration stays valid.
	 while( keySetIterator.hasNext()){
	   String key = (String)keySetIterator.next();
	   if( !attributeMap.containsKey( key))
	   {
	     Element removeElement = (Element)iconMap.get( key);
	     category.removeContent( removeElement);
	   }
	 }
	 // Only the first classicons category is merged. If there is none, the file is still rewritten
	 // with its elements unchanged.
	 break;
    }

    // write the document out now

    /* OUTPUT file */

    File originalFile = new File(filename);
    XMLOutputter fmt = new XMLOutputter();

  // Compact format normalizes whitespace, uses the platform line separator and writes each empty
  // element as a start and end tag pair.
  fmt.setFormat(Format.getCompactFormat().setLineSeparator(System.getProperty( "line.separator"))
    .setExpandEmptyElements(true));

    // The writer uses UTF-8, as the XML declaration says, and the file is truncated before output. A
    // failure while writing leaves the file partial, and the writer is not closed.
    OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(originalFile), "UTF-8");
    fmt.output(document, writer);
    writer.flush();
    writer.close();
  }

}
