/*
 * Wraps JDOM parsing, XPath lookups, element creation and serialization so that callers deal only
 * with DSWebException or unchecked errors. Each lookup compiles its path through xPathInstance,
 * runs it against a document or element, and uses only the first match. Parse failures print a
 * stack trace and become RuntimeException, while XPath failures become
 * VDFInvalidArgumentException. The class holds no state, so callers create a fresh instance for
 * each use.
 */
package com.cymelia.docushare.amber.portlet;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class XmlUtil {

  /**
   * Parse errors are rethrown unchecked with a message starting "lost", so callers have no checked
   * exception to catch.
   */
  public  Document parseXML( String xmlString )
  {
    try
    {
      return JDOMUtil.jdomParse( xmlString );
    }
    catch ( IOException ex )
    {
        ex.printStackTrace();
        throw new RuntimeException( "lost" + ex );
    }
    catch ( JDOMException jdome )
    {
        jdome.printStackTrace();
        throw new RuntimeException( "lost" + jdome );
    }
  }

  public Document parseXML( File theFile )
  {
    try
    {
      return JDOMUtil.jdomParse( theFile );
    }
    catch ( IOException ex )
    {
        ex.printStackTrace();
        throw new RuntimeException( "lost" + ex );
    }
    catch ( JDOMException jdome )
    {
        jdome.printStackTrace();
        throw new RuntimeException( "lost" + jdome );
    }
  }

  /**
   * Returns the first match, or null when nothing matches; a first match that is not an element
   * fails the cast and is reported as an invalid path.
   */
  public Element selectSingleNode( Object document, String path ) throws DSWebException {
    XPath  x = xPathInstance( path );
    try {
      List      list = x.selectNodes( document );
      Iterator  i = list.iterator( );
      if ( i.hasNext() ) {
         return ( Element )( i.next() );
      } else {
         return (  null );
      }
    } catch ( Exception e ) {
      System.out.println( "+++Error in x.selectNodes(" + path + ")" );
      e.printStackTrace();
      throw new VDFInvalidArgumentException( "path", e.getMessage() );
    }
  }

  public String getAttributeValue( Object document, String path ) throws DSWebException {
    XPath		x = xPathInstance( path );
    try {
     	Object  node = XPath.selectSingleNode( document, path );

	    // Both a missing node and a null value give an empty string, so callers never receive
	    // null.
	    if ( node == null )
		  return "";

	    String value = x.valueOf( document );
	    if ( value == null )
	      return "";
	    else
	      return value;
	  } catch ( Exception e ) {
      System.out.println( "+++Error in x.getAttributeValue(" + path + ")" );
      e.printStackTrace();
      throw new VDFInvalidArgumentException( "path", e.getMessage() );
	  }
  }

  /**
   * The path is relative to the element, e.g. "color" returns the text of the element's first
   * color child, or an empty string if it has none.
   */
  public String getTextContent( Element element, String path ) throws DSWebException {
    XPath  x = xPathInstance( path );
    try {
      List       list = x.selectNodes( element );
      Iterator   i = list.iterator( );
      if ( i.hasNext() ) {
        Element   e = ( Element )( i.next() );
        return e.getText();
      } else
        return "";
    } catch ( Exception e ) {
      e.printStackTrace();
      throw new VDFInvalidArgumentException( "path", e.getMessage() );
    }
  }

  /**
   * The new element is appended as the parent's last child and returned so callers can keep using
   * it.
   */
  public Element addElementWithAttribute( Element parent, String elementName, String attrName, String attrValue ) throws DSWebException  {
	  try {
        Element  e = new org.jdom.Element( elementName );
		e.setAttribute( attrName, attrValue );
		parent.addContent( e );

		return e;
      } catch ( Exception e ) {
        e.printStackTrace();
        throw new DSWebSystemException( e.getMessage(), e );
      }
  }

  /**
   * When nothing matches, one child named after the path's last segment is added directly under
   * the element, e.g. "a/b" adds "b", not "a/b"; a path with no slash uses the whole path as the
   * name.
   */
  public Element setTextContent( Element element, String path, String value ) throws DSWebException{
    XPath   x = xPathInstance( path );
    try {
      List        list = x.selectNodes( element );
      Iterator    i;
      Element     e;
      if (list.isEmpty() ) {
        // need to create node
        int pos = path.lastIndexOf( "/" );
        String      name = path.substring( pos+1 );
        e = new Element( name );
        e.addContent( value );
        element.addContent( e );
        return e;
      } else {
        i = list.iterator( );
      }
      if ( i.hasNext() ) {
        e = ( Element )( i.next() );
        // setText returns the same element, so the caller gets the updated node.
        return e.setText( value );
      } else
        return null;
    } catch ( Exception e ) {
      e.printStackTrace();
      throw new VDFInvalidArgumentException( "path", e.getMessage() );
    }
  }

  public List selectNodes( Object document, String path ) throws DSWebException {
    XPath  x = xPathInstance( path );
    List    list = null;
    try {
      list = x.selectNodes( document );
      return list;
    } catch ( Exception e ) {
      System.out.println( "+++Error in x.selectNodes(" + path + ")" );
      e.printStackTrace();
      throw new VDFInvalidArgumentException( "selectNodes", e.getMessage() );
    }
  }

  // simple output routine for XML Document
    public String toString( Document element ) throws DSWebException {
      // Uses the default XMLOutputter format; only write errors are caught, and they are rethrown
      // as DSWebSystemException.
      XMLOutputter outputter = new XMLOutputter();
      StringWriter writer = new StringWriter( );
      try {
        outputter.output( element, writer );
      } catch ( IOException e) {
        throw new DSWebSystemException( e.getMessage(), e );
      }
      return writer.toString( );
    }

    /**
     * A path that does not compile is printed and reported as an invalid "path" argument, and
     * every path-taking method here fails this way.
     */
    private XPath xPathInstance( String path ) throws DSWebException {
      try {
        return XPath.newInstance( path );
      } catch ( Exception e ) {
        System.out.println( "+++Error in XPath.newInstance(" + path + ")" );
        e.printStackTrace();
        throw new VDFInvalidArgumentException( "path", e.getMessage() );
      }
    }
}
