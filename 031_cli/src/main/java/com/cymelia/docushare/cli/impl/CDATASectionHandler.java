package com.cymelia.docushare.cli.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.input.SAXHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class extends SAXHandler with the goal of converting the
 * CDATA section of the JSP or other XML document (XMLDef) into
 * a valid XML/JSP format.
 */
class CDATASectionHandler extends SAXHandler {

  private boolean isCDATASection = false;
  private boolean beginScript = false;
  private boolean endScript = false;

  /**
   * Rewrites DocuShare insert references (javascript sections, new object
   * forms) and transaction token inputs into their HTML counterparts.
   */
  public void startElement(String namespaceURI, String localName,
			   String qName, Attributes atts) throws SAXException {
    AttributesImpl attrs = new AttributesImpl(atts);
    if (localName.equalsIgnoreCase("insert")) {
      String insertValue = attrs.getValue("ref");

    // Pattern should be request:new_object:begin_form(insert here between ()).

      Pattern beginFormPattern = Pattern.compile("(request:new_object:begin_form\\()(.+)(\\))");
      Matcher beginFormMatcher = beginFormPattern.matcher(insertValue);

      if (insertValue.equalsIgnoreCase("viewdef:javascript:begin_js")) { 
        namespaceURI = "";
        localName = "script";
        qName = "script";
        attrs.clear();
        attrs.addAttribute("", "type", "type", "CDATA", "text/javascript");
        beginScript = true;
      } else if(insertValue.equalsIgnoreCase("viewdef:javascript:end_js")) {
      	//end script section
        beginScript = false;
      	endScript = true;
        // No start element is emitted here; the matching endElement emits the closing script tag
        // instead.
        return;
      }else if( beginFormMatcher.matches()){
      	// find(0) re-runs the search so that group(2) holds the text between the parentheses, e.g.
      	// begin_form(abc) yields "abc".
      	beginFormMatcher.find(0);
      	// Index 0 is assumed to be the ref attribute, so the insert element must carry ref as its
      	// first attribute.
      	attrs.setValue(0, "request:html:begin_form(" + beginFormMatcher.group(2)
      			+ ",classname='${request:new_object:classname}',handle='${request:handle}')");
      } else if( insertValue.equals("request:new_object:end_form") ) {
      	attrs.setValue(0, "request:html:end_form");
      } else {
      	beginScript = false;
      	endScript = false;
      }
    } else if (localName.equalsIgnoreCase("input")) {
      String value = null;
      int valueAttrIndex = 0;
      // The lowercase name is checked before the uppercase one; if both are present, only "value"
      // is rewritten.
      if(attrs.getValue("value") != null) {
        value = attrs.getValue("value");
        valueAttrIndex = attrs.getIndex("value");
      } else if(attrs.getValue("VALUE") != null) {
        value = attrs.getValue("VALUE");
        valueAttrIndex = attrs.getIndex("VALUE");
      }
      if((value != null) && (value.equalsIgnoreCase("$request:object:tran_token"))) {
          attrs.setValue(valueAttrIndex,"$request:html:tran_token");
      }
    } else {
    	// Any other element resets both script flags, so an end_js insert only closes a script if
    	// no other element started in between.
    	beginScript = false;
    	endScript = false;
    }
    super.startElement(namespaceURI, localName, qName, attrs);
  }

  public void endElement(String namespaceURI, String localName,
			   String qName) throws SAXException {
    // Only the closing tag of an end_js insert is renamed to script; startElement returned early
    // for it, so this end tag closes the script element opened at begin_js.
    if (localName.equalsIgnoreCase("insert") && endScript) { 
      namespaceURI = "";
      localName = "script";
      qName = "script";
    } else if (localName.equalsIgnoreCase("insert") && beginScript){
      return;
    }
    super.endElement(namespaceURI, localName, qName);
  }

  /**
   * Passes character data on to SAXHandler, rewriting it first when it
   * belongs to a CDATA section.
   */
  public void characters(char[] ch, int start, int length)
	throws org.xml.sax.SAXException {
    // The flag is set only between startCDATA and endCDATA, so text outside a CDATA section passes
    // through unchanged.
    if (isCDATASection) {
      String cdata = parseCDATA(ch, start, length);
      super.characters(cdata.toCharArray(), 0, cdata.length());
    } else {
      super.characters(ch, start, length);
    }
  }

  public void startCDATA() throws org.xml.sax.SAXException {
    isCDATASection=true;
  }

  public void endCDATA() throws org.xml.sax.SAXException {
    isCDATASection=false;
  }


  /**
   * Rewrites the content of a CDATA section into valid XML/JSP text.
   * @exception  org.xml.sax.SAXException
   */
  public String parseCDATA(char[] ch, int start, int length)
	throws org.xml.sax.SAXException {
    String someCDATA = new String(ch, start, length);

    // Declare the search pattern here:
    Pattern dsInsert = Pattern.compile("(.+)\\s+(.+)\\s+\\$\\{(.+)\\}\\s+(.+)");

    // looking for an arbitrary XML-type elements and whitespaces before and/or after
    Pattern xmlElementPattern = Pattern.compile("(\\s*</?.*>\\s*)+");
    Pattern tablePattern = Pattern.compile("<table>|</table>", Pattern.CASE_INSENSITIVE);
    
    // looking for an entity reference and return without changes
    Pattern entityRefPattern = Pattern.compile("&.+;");
    //find the <br> tag, and change it to <br/>
    Pattern brTagPattern = Pattern.compile("(.*)<br>(.*)", Pattern.CASE_INSENSITIVE);
    
    

    //Search for patterns:
    Matcher dsInsertMatcher = dsInsert.matcher(someCDATA);
    Matcher xmlElementMatcher = xmlElementPattern.matcher(someCDATA);
    Matcher tableMatcher = tablePattern.matcher(someCDATA);
    Matcher entityRefMatcher = entityRefPattern.matcher(someCDATA);
    Matcher brTagMatcher = brTagPattern.matcher(someCDATA);
    
    // The patterns are tried in order and only the first full match applies, e.g. "Published Date
    // ${x} now" becomes "Published Date <insert ref="x" /> now".
    if (dsInsertMatcher.matches()) {

	  // this if-branch is for docuShare own datastore (DS) references.
      // which is a combination of document properties that appears in one
      // paragraph of CDATA. 
      // example: Published Date ${...}, the docushare token is replaced with an <insert> tag

      dsInsertMatcher.find(0); //look for all groups

      // The capacity is only a starting size; the buffer grows if the rewritten text is longer
      // than the input.
      StringBuffer parsedCDATA = new StringBuffer(length);
      parsedCDATA.append(dsInsertMatcher.group(1)+" " + dsInsertMatcher.group(2));
      parsedCDATA.append(" <insert ref=\"" + dsInsertMatcher.group(3)+ "\" />" + " "); // replace the docushare token with <insert> tag and return.
      parsedCDATA.append(dsInsertMatcher.group(4));

      return parsedCDATA.toString();

    } else if (tableMatcher.matches()){
    	// if the CDATA section contains only table tag, return empty string
    	return "";
    } else if (xmlElementMatcher.matches()) {
	  // this if-branch is to parse out the attributes of the XML element
      return parseAttributeQuote(ch, start, length);
    } else if (entityRefMatcher.matches()){
    	return someCDATA;
    } else if (brTagMatcher.matches()){
    	// The first group is greedy, so only the last <br> in the text is rewritten.
    	brTagMatcher.find(0);
    	return brTagMatcher.group(1) + "<br/>" + brTagMatcher.group(2);
    }
    else { // all other CDATA sections will be returned without any changes.
      return someCDATA;
    }
  }

  /**
   * Helper method to put quote around attributes and convert
   * attribute names to lower case in a string.
   * @param inChar array of characters
   * @param offset offset of the area to be processed in inChar
   * @param length length of the area to be processed in inChar
   * @return String
   */
  protected String parseAttributeQuote(char[] inChar, int offset, int length) {
	// The input length is used as the starting capacity because the output is the input plus a few
	// inserted quotes.
	StringBuffer attrValues=new StringBuffer(length); // allocate StringBuffer to constructor. or Java might do auto re-allocation upon maximum capacity is reached.
	boolean openAngleMukhata=false;  // '<'
	boolean equalSign=false;
	boolean openQuote=false; // a quote was inserted and still has to be closed
	boolean quote=false; // inside a quoted attribute value

	// The copy or rewrite of a character happens before the state updates below, so the '<', '='
	// and quote characters are copied unchanged before the flags change.
	for (int i=offset; i<offset+length; i++) {
	     
	    if (!openAngleMukhata)
	      attrValues.append(inChar[i]);
 	   else if (!equalSign) //convert attribute name to LOWERCASE
		 attrValues.append(Character.toLowerCase(inChar[i]));
	   else { // openAngleMukhata = true, equalSign = true

	    if (Character.isWhitespace(inChar[i])) {
	    /* surround quote around attribute value */
	      if (openQuote) {
	    	  // Whitespace ends an unquoted value, so the quote inserted after '=' is closed here.
	    	  attrValues.append('"'); // close the inserted quote.
		  	  equalSign=false;
		  	  quote=false;
		  	  openQuote=false;
	      }
	      attrValues.append(inChar[i]); //copy whitespace		
	    } else {

	    	
	    	if (quote) {
	    		// In a quoted value, '>' gets a closing quote first, so the tag still closes; e.g.
	    		// <a b=c> becomes <a b="c">.
	    		if (inChar[i]=='>') { // ">" ends the attribute value.
	    			attrValues.append('"');
	    	  		equalSign=false;
	    	  		quote=false;
	    	  		openQuote=false;
	    	  	}
	    		attrValues.append(inChar[i]);
	    	}
	    	else {
		    	if (Character.isWhitespace(inChar[i])) {
		    		attrValues.append(inChar[i]);
		    	}

	    		else if (inChar[i]!='"'){ // Initialize open quote to true
		    		openQuote = true;
		    		quote=true;
		    		attrValues.append('"'); // open quote after the equal sign.
		    		attrValues.append(inChar[i]);
	    		} else { // if (inChar[i]=='"')
	    			attrValues.append(inChar[i]);
	    		}

	    	}
	    }
	    
	  }

	  // The '<' itself is copied before this flag is set, so the tag name and attribute names
	  // after it are lowercased.
	  if (inChar[i]=='<') { // start of a tag
	  	openAngleMukhata=true;
	  }
	  else if (inChar[i]=='>') { //	// encounter '>'
	  	openAngleMukhata=false;
	  }
	  else if (inChar[i]=='=' && openAngleMukhata) { // encounter equal sign
	  	equalSign=true;
	  } // encounter first quote sign(open)

	else if (inChar[i]=='"' && quote==false) {
		quote=true;
	  } // encounter second quote sign(close)
	
	else if (inChar[i]=='"' && quote==true) {
		quote=false;
		equalSign=false;		
	  }
	  
	}
	return attrValues.toString();
  }
}
