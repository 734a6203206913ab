/*
 * SAX filter step that drops an attribute when its local name equals the configured name and its
 * value contains any listed substring. startElement scans the attributes, removes each match
 * through Utils.removeAttribute, reports it to the change listener, then passes the reduced
 * attributes on to the superclass. Substrings come either from the list given to the constructor
 * or from add() calls after the name constructor.
 */
package com.cymelia.docushare.spyglass.dexss.filters;

import com.cymelia.docushare.spyglass.dexss.DeXSSChangeListener;
import com.cymelia.docushare.spyglass.dexss.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AttributeValueFilter extends DeXSSFilterImpl {
  private final String name;
  private final List<String> contents; 
  
  public AttributeValueFilter(DeXSSChangeListener xssChangeListener, List<String> things) {
    super(xssChangeListener);
    this.contents = things;
    this.name = null;
  }
  
  public AttributeValueFilter(DeXSSChangeListener xssChangeListener, String attrName) {
    super(xssChangeListener);
    this.contents = new ArrayList<String>();
    this.name = attrName;
  }

  public void add(String contains) {
    contents.add(contains);
  }
  
  @Override
  public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    int nAttrs = atts.getLength();
    
    attr_loop:
    for (int attNum=0; attNum<nAttrs; attNum++) {
      String attName = atts.getLocalName(attNum);
      String attValue = atts.getValue(attNum);
      if (attName.equals(name)) {
        for (String contains : contents) {
          // One matching substring is enough; continue attr_loop skips the remaining substrings
          // for this attribute.
          if (attValue.indexOf(contains) != -1) {
            // found
            atts = Utils.removeAttribute(atts, attNum);
            logXSSChange("Removing attribute", localName, attName);
            // The loop treats the removed slot as refilled by the next attribute: attNum steps
            // back and nAttrs shrinks, so with 3 attributes and a match at index 1 the scan
            // resumes at index 1 over 2 attributes.
            attNum--;
            nAttrs--;
            continue attr_loop;
          }
        }
      }
    }    
    super.startElement(namespaceURI, localName, qName, atts);
  }
}
