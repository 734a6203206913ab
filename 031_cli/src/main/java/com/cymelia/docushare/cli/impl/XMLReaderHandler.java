/*
 * Filters a SAX stream for dsobject elements whose classname, or baseClassname when the flag is
 * set, equals one given name. Each matching element and everything inside it is copied into a
 * detached DOM tree. When the element closes, the tree goes to the callback directly, or to the
 * job manager if one was given. Elements outside a matching dsobject are ignored. Matching, depth,
 * the current parent and pending text are instance state, so one handler follows one parse at a
 * time.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.util.DOMUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLReaderHandler extends DefaultHandler {

  final String    NODETAG = "dsobject";
  private final String  BASECLASSNAMEATTRIBUTE = "baseClassname";
  private final String  CLASSNAMEATTRIBUTE = "classname";

  private StringBuffer  charBuffer;
  private int       objectImportedCount;

  private Document    document;
  private Node      dsobjectNode, parentNode;
  private Element     currentNode;

  public XMLReaderCallback  objectNodeCallback = null;
  private String      matchingClassName = null;
  private boolean       isBaseClassName = false;  // true=baseClassname matching, false=classname matching
  /**
   * Set by the start tag of a matching dsobject and cleared at its end tag; while it is true,
   * every element and piece of text is copied.
   */
  private boolean       isMatchingClass = false;
  /**
   * Counts the open elements inside the current matching dsobject: 1 is the dsobject itself, and 0
   * means it has just closed.
   */
  private int     nodeDepth = 0;

  private ImportJobManager  jobMgr = null;

  private XMLReaderHandler()
  {
    super();
  }

  public XMLReaderHandler( XMLReaderCallback callback, String className, boolean isBaseClass )
  {
    super();
    objectNodeCallback = callback;
    matchingClassName = className;
    isBaseClassName = isBaseClass;
  }

  public XMLReaderHandler( XMLReaderCallback callback, String className, ImportJobManager jobMgr, boolean isBaseClass )
  {
    super();
    objectNodeCallback = callback;
    matchingClassName = className;
    isBaseClassName = isBaseClass;
    this.jobMgr = jobMgr;
  }

  public void startDocument() throws SAXException
  {
    // Serves only as the factory for new nodes; the built elements are never appended to it, so
    // each dsobject tree stands on its own.
    document = DOMUtil.newDocument();
  }

  public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
  {
    String eName = localName; // element name
    if ("".equals(eName))
        eName = qName; // namespaceAware = false

    if ( eName.equals( NODETAG ) )
    {
      String baseClassName = null;
      String className = null;
      if(attrs != null)
      {
        for(int i = 0; i < attrs.getLength(); i++)
        {
          String attrName = attrs.getLocalName(i); // Attr name
          if ("".equals(attrName))
            attrName = attrs.getQName(i);
          if(BASECLASSNAMEATTRIBUTE.equals(attrName))
            baseClassName = attrs.getValue(i);
          if(CLASSNAMEATTRIBUTE.equals(attrName))
            className = attrs.getValue(i);
        }
      }
      // Both attributes are required even though only one is compared, and a missing one aborts
      // the whole parse.
      if(baseClassName == null || className == null)
        throw new SAXException("[Base] Class name not found in " + NODETAG);

      // For example, with isBaseClass false and "Document" as the class, a dsobject with
      // classname="Document" matches whatever its baseClassname is.
      if(isBaseClassName)
      {
        if(baseClassName.equals(matchingClassName))
          isMatchingClass = true;
      }
      else
      {
        if(className.equals(matchingClassName))
          isMatchingClass = true;
      }
    }

    if(isMatchingClass == true)
    {
      nodeDepth++;   // works at start of level 1
      currentNode = document.createElement(eName);
      if(attrs != null)
      {
        for(int i = 0; i < attrs.getLength(); i++)
        {
          String attrName = attrs.getLocalName(i); // Attr name
          if ("".equals(attrName))
            attrName = attrs.getQName(i);

          currentNode.setAttribute(attrName, attrs.getValue(i));
        }
      }
      // Depth 1 starts a fresh tree rooted at the dsobject; deeper elements hang under the current
      // parent and then become the parent themselves.
      if(nodeDepth == 1)
      {
        dsobjectNode = currentNode;
        parentNode = currentNode;
      }
      else if(nodeDepth > 1)
      {
        parentNode.appendChild(currentNode);
        parentNode = currentNode;
      }
      else
        throw new SAXException("More number of closing tags than opening tags.");
    }
  }

  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    if(isMatchingClass == true)
    {
      nodeDepth--;
      String eName = localName; // element name
      if ("".equals(eName))
        eName = qName;

      // Text collected since the previous end tag is trimmed and attached to the element now
      // closing, and whitespace-only text is dropped; for example, "<prop> a </prop>" gives the
      // text "a".
      if(charBuffer != null)
      {
        if(charBuffer.toString().trim().length() > 0)
        {
          Text text = document.createTextNode(charBuffer.toString().trim());
          parentNode.appendChild(text);
        }
        charBuffer.setLength(0);
      }
      currentNode = null;
      // Climbing stops at the root, so parentNode never leaves the tree being built.
      if(parentNode != dsobjectNode)
        parentNode = parentNode.getParentNode();
      if(nodeDepth == 0)  // nodeDepth == 0 means one dsobject element is closed.
      {
        // Call the call-back method
        boolean done = true;
        // Without a job manager, the callback's return value decides whether the object is
        // counted; with one, any exception from add leaves it uncounted.
        if ( jobMgr == null)
        {
          done = objectNodeCallback.processObjectNode( dsobjectNode );
        }
        else
        {
          try
          {
            // With a job manager the object is counted only when adding succeeds.
            jobMgr.add( objectNodeCallback, dsobjectNode );
          }
          catch (Exception e) { done = false; }
        }

        if ( done )
        {
          objectImportedCount ++;
        }
        // Clearing the match makes the handler ignore everything until the next matching dsobject
        // start tag.
        parentNode = null;
        isMatchingClass = false;
      }
    }
  }


  public void characters(char[] ch, int start, int length) throws SAXException
  {
    if(isMatchingClass == true)
    {
      if(charBuffer == null)
        charBuffer = new StringBuffer();
      String newValue = new String(ch, start, length);
      charBuffer.append(newValue);
    }
  }

  /**
   * Returns the number of dsobject elements handed off successfully since this handler was built.
   */
  public int getCount()
  {
    return objectImportedCount;
  }
}
