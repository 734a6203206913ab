/*
 * SAX filter step that drops an attribute whose local name equals the configured name when any
 * stored pattern is found anywhere in its value. add() compiles patterns with the flags given at
 * construction, which are 0 unless the three-argument constructor is used; the list constructor
 * takes patterns already compiled. startElement removes each match through Utils.removeAttribute,
 * reports it to the change listener and hands the remaining attributes to the superclass.
 */
package com.cymelia.docushare.spyglass.dexss.filters;

import com.cymelia.docushare.spyglass.dexss.DeXSSChangeListener;
import com.cymelia.docushare.spyglass.dexss.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AttributeValueRegexpFilter extends DeXSSFilterImpl {
  private final String name;
  private final List<Pattern> regexps;
  /**
   * Applied to every add() call only; patterns passed to the list constructor keep whatever flags
   * they were compiled with.
   */
  private final int flags;

  public AttributeValueRegexpFilter(DeXSSChangeListener xssChangeListener, List<Pattern> regexps) {
    super(xssChangeListener);
    this.regexps = regexps;
    this.name = null;
    this.flags = 0;
  }
  
  public AttributeValueRegexpFilter(DeXSSChangeListener xssChangeListener, String attrName) {
    super(xssChangeListener);
    this.regexps = new ArrayList<Pattern>();
    this.name = attrName;
    this.flags = 0;
  }

  public AttributeValueRegexpFilter(DeXSSChangeListener xssChangeListener, String attrName, int flags) {
    super(xssChangeListener);
    this.regexps = new ArrayList<Pattern>();
    this.name = attrName;
    this.flags = flags;
  }

  public void add(String regexp) {
    regexps.add(Pattern.compile(regexp, flags));
  }
  
  @Override
  public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    int nAttrs = atts.getLength();
    
    attr_loop:
    for (int attNum=0; attNum<nAttrs; attNum++) {
      String attName = atts.getLocalName(attNum);
      String attValue = atts.getValue(attNum);
      if (attName.equals(name)) {
        for (Pattern regexp : regexps) {
          Matcher m = regexp.matcher(attValue);
          // find() looks for the pattern anywhere in the value, so an unanchored pattern "b"
          // matches the value "abc".
          if (m.find()) {
            atts = Utils.removeAttribute(atts, attNum);
            logXSSChange("Removing attribute", localName, attName);
            // Stepping back re-examines this index, which the loop treats as now holding the next
            // attribute, and shrinking nAttrs keeps the bound in step.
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
