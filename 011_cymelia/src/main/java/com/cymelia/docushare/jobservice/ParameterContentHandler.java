package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.xml.DSXMLReader;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * Class used for parsing the contents of the <taskParameters>tag, extracting
 * parameters needed for the various background tasks. Uses a DSXMLReader for
 * parsing these parameters, rather than extracting them directly in the
 * startElement and endElement methods.
 */
class ParameterContentHandler implements ContentHandler
{
  /**
   * Supplies the parsed values on each element end; this handler only decides which field receives
   * which reader result.
   */
  DSXMLReader dsReader;
  DSHandle targetObject = null;
  DSHandle newOwner = null;
  DSAclEntry[] entriesToAdd = null;
  DSAclEntry[] entriesToRemove = null;
  /**
   * Unlike the other fields, this list is never cleared, so every principalToRemove element seen
   * by this instance is added to it.
   */
  ArrayList principalsToRemove = new ArrayList();
  DSHandle[] handles = null;
  DSAclEntry[] replacementEntries = null;
  boolean cascade = false;
  boolean strictHierarchy = false;
  boolean alsoDeleteChildren = false;
  boolean sameOwnerOnly = false;
  String[] linkTypes = null;
  boolean fullTree = false;
  String xmlFilePath = null;

  /**
   * Constructs a ParameterContentHandler with a DSXMLReader.
   */
  public ParameterContentHandler(DSXMLReader dsReader)
  {
    this.dsReader = dsReader;
  }

  public void characters(char[] ch,
                         int start,
                         int length)
  {
  }

  public void endDocument()
  {
  }

  public void startElement(String uri,
                           String localName,
                           String qName,
                           Attributes atts)
  {

    // Both ACL tasks share the cascade and strictHierarchy attributes. A missing attribute, or any
    // value other than "true" in any case, reads as false.
    if (localName.equals("modifyAclEntriesBackground_parameters")
        || localName.equals("replaceAclEntriesBackground_parameters")) {
      // Boolean(String) is true only for "true" ignoring case, so null or "yes" gives false.
      cascade = (new Boolean(atts.getValue("cascade"))).booleanValue();
      strictHierarchy = (new Boolean(atts.getValue("strictHierarchy")))
          .booleanValue();
    } else if (localName.equals("deleteExpungeObjects_parameters")) {
      alsoDeleteChildren = (new Boolean(atts.getValue("alsoDeleteChildren")))
          .booleanValue();
    } else if (localName.equals("importRemote_parameters")
        || localName.equals("refreshRemote_parameters")) {
      fullTree = (new Boolean(atts.getValue("fullTree"))).booleanValue();
      xmlFilePath = atts.getValue("xmlFilePath");
    } else if (localName.equals("replaceOwner_parameters")) {
      sameOwnerOnly = (new Boolean(atts.getValue("sameOwnerOnly")))
          .booleanValue();
    } else if (localName.equals("targetObject"))
      targetObject = null;
    else if (localName.equals("entriesToAdd"))
      entriesToAdd = null;
    else if (localName.equals("entriesToRemove"))
      entriesToRemove = null;
    else if (localName.equals("replacementEntries"))
      replacementEntries = null;
    else if (localName.equals("newOwner"))
      newOwner = null;
    else if (localName.equals("handles"))
      handles = null;
    else if (localName.equals("linkTypes"))
      linkTypes = null;
  }

  public void endElement(String uri,
                         String localName,
                         String qName)
  {
    // The value is read when the element closes, because only then has the reader consumed the
    // element's content.
    if (localName.equals("targetObject"))
      targetObject = dsReader.getHandle();
    else if (localName.equals("entriesToAdd"))
      entriesToAdd = dsReader.getAclEntries();
    else if (localName.equals("entriesToRemove"))
      entriesToRemove = dsReader.getAclEntries();
    else if (localName.equals("principalToRemove"))
      principalsToRemove.add(dsReader.getHandle());
    else if (localName.equals("replacementEntries"))
      replacementEntries = dsReader.getAclEntries();
    else if (localName.equals("newOwner"))
      newOwner = dsReader.getHandle();
    else if (localName.equals("handles"))
      handles = dsReader.getHandles();
    else if (localName.equals("linkTypes"))
      linkTypes = dsReader.getLinkTypes();
  }

  public void endPrefixMapping(String prefix)
  {

  }

  public void ignorableWhitespace(char[] ch,
                                  int start,
                                  int length)
  {

  }

  public void processingInstruction(String target,
                                    String data)
  {

  }

  public void setDocumentLocator(Locator locator)
  {

  }

  public void skippedEntity(String name)
  {

  }

  public void startDocument()
  {

  }

  public void startPrefixMapping(String prefix,
                                 String uri)
  {

  }

  /**
   * Retrieves the fullTree flag of an import or refresh of remote objects.
   */
  public boolean getFullTree()
  {
    return fullTree;
  }

  /**
   * Retrieves the path of the XML file of an import or refresh of remote objects.
   */
  public String getXMLFilePath()
  {
    return xmlFilePath;
  }

  /**
   * Retrieves the target object.
   */
  public DSHandle getTargetObject()
  {
    return targetObject;
  }

  /**
   * Retrieves the ACL entries to add, specified with the <abbr
   * title="Extensible Markup Language">XML</abbr> <code>&lt;entriesToAdd></code>
   * tag.
   */
  public DSAclEntry[] getEntriesToAdd()
  {
    return entriesToAdd;
  }

  /**
   * Retrieves the ACL entries to remove, specified with the <abbr
   * title="Extensible Markup Language">XML</abbr> <code>&lt;entriesToRemove></code>
   * tag.
   */
  public DSAclEntry[] getEntriesToRemove()
  {
    return entriesToRemove;
  }

  /**
   * Retrieves the replacement ACL entries, specified with the <abbr
   * title="Extensible Markup Language">XML</abbr>
   * <code>&lt;replacementEntries></code> tag.
   */
  public DSAclEntry[] getReplacementEntries()
  {
    return replacementEntries;
  }

  /**
   * Retrieves the cascade flag.
   */
  public boolean getCascade()
  {
    return cascade;
  }

  /**
   * Retrieves the strictHierarchy flag.
   */
  public boolean getStrictHierarchy()
  {
    return strictHierarchy;
  }

  /**
   * Retrieves the alsoDeleteChildren flag.
   */
  public boolean getAlsoDeleteChildren()
  {
    return alsoDeleteChildren;
  }

  /**
   * Retrieves the sameOwnerOnly flag.
   */
  public boolean getSameOwnerOnly()
  {
    return sameOwnerOnly;
  }

  /**
   * Retrieves the new owner, specified with the <abbr
   * title="Extensible Markup Language">XML</abbr> <code>&lt;newOwner></code>
   * tag.
   */
  public DSHandle getNewOwner()
  {
    return newOwner;
  }

  /**
   * Retrieves the handles, specified with the <abbr
   * title="Extensible Markup Language">XML</abbr> <code>&lt;handles></code> tag.
   */
  public DSHandle[] getHandles()
  {
    return handles;
  }

  /**
   * Retrieves the link types, specified with the <abbr
   * title="Extensible Markup Language">XML</abbr> <code>&lt;linkTypes></code>
   * tag.
   */
  public String[] getLinkTypes()
  {
    return linkTypes;
  }

  /**
   * Retrieves the principals to remove, specified with the <abbr
   * title="Extensible Markup Language">XML</abbr>
   * <code>&lt;principalToRemove></code> tags, or null if there are none.
   */
  public DSHandle[] getPrincipalsToRemove()
  {
    // An empty list is reported as null rather than as a zero-length array, matching the other
    // getters, which stay null when their element is absent.
    if (principalsToRemove.size() == 0)
      return null;
    return (DSHandle[]) principalsToRemove
        .toArray(new DSHandle[principalsToRemove.size()]);
  }
}
