/*
 * Represents one access-tracking record. The handle, user, operation code, date, comment and
 * deleted flag are returned as given. The change-data XML string is parsed lazily, at most once,
 * on the first call to any property or ACL getter. That parse fills per-property maps and four ACL
 * change arrays, which the getters then read. The session used for parsing must be attached
 * through setDSSession before that first getter call; DSAccessIteratorImpl does this for every
 * item it holds.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAccessItem;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.xml.ACLChangeTuple;
import com.cymelia.docushare.xml.DSXMLFactory;
import com.cymelia.docushare.xml.DSXMLReader;
import com.cymelia.docushare.xml.impl.DSXMLReaderImpl;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class DSAccessItemImpl implements DSAccessItem, Serializable
{
  private DSHandle handle;
  private DSHandle userHandle;
  private int op;
  private Date date;
  private String comment;
  private String changeData;
  private boolean isDeleted;

  // set by extractChangeData()
  private boolean changeDataParsed = false;
  /**
   * Keyed by property name. The type, multivalued, instance and visible maps are looked up with
   * the same names, and all five are assigned together only when a parse succeeds.
   */
  private Map propertyMap = null;
  private Map propertyTypeMap = null;
  private Map propertyMultivaluedMap = null;
  private Map propertyIsInstancePropertyMap = null;
  private Map propertyIsVisibleMap = null;
  private ACLChangeTuple[] aclTuples = null;
  /**
   * Each of these four holds the array from the last parsed tuple with the matching action; each
   * stays null when no such tuple was parsed or parsing failed.
   */
  private DSAclEntry[] permissionsAdded = null;
  private DSAclEntry[] permissionsRemoved = null;
  private DSAclEntry[] permissionsReplaced = null;
  private DSHandle[] principalsRemoved = null;

  /**
   * Set only by setConfiguredLimitReached and never cleared.
   */
  private boolean configuredLimitWasReached = false;

  /**
   * Handed to DSXMLFactory during parsing; null until setDSSession is called.
   */
  private DSSession session = null;

  public DSAccessItemImpl(DSHandle handle,
                          DSHandle userHandle,
                          int op,
                          Date date,
                          String comment,
                          String changeData,
                          boolean isDeleted)
  {
    this.handle = handle;
    this.userHandle = userHandle;
    this.op = op;
    this.date = date;
    this.comment = comment;
    this.changeData = changeData;
    this.isDeleted = isDeleted;

    // Starts unparsed so that the first property or ACL getter triggers extractChangeData.
    this.changeDataParsed = false;
    this.propertyMap = null;
    this.propertyTypeMap = null;
    this.propertyMultivaluedMap = null;
    this.propertyIsInstancePropertyMap = null;
    this.propertyIsVisibleMap = null;
    this.permissionsAdded = null;
    this.permissionsRemoved = null;
    this.permissionsReplaced = null;
    this.principalsRemoved = null;
  }

  /**
   * An access item without change data, as the access records that hold none give it.
   */
  public DSAccessItemImpl(DSHandle handle,
                          DSHandle userHandle,
                          int op,
                          Date date,
                          String comment,
                          boolean isDeleted)
  {
    // With null change data, extractChangeData returns at once and every parsed field stays null.
    this(handle, userHandle, op, date, comment, null, isDeleted);
  }

  public DSHandle getHandle()
  {
    return handle;
  }

  public DSHandle getUserHandle()
  {
    return userHandle;
  }

  public int getOp()
  {
    return op;
  }

  public Date getDate()
  {
    return date;
  }

  public String getComment()
  {
    return comment;
  }

  public boolean isDeleted()
  {
    return isDeleted;
  }

  /**
   * Like the other three ACL getters, this parses change data on first use and returns null, not
   * an empty array, when nothing matching was recorded.
   */
  public DSAclEntry[] getACLPermissionsAdded() throws DSException
  {
    extractChangeData();
    return permissionsAdded;
  }

  public DSAclEntry[] getACLPermissionsRemoved() throws DSException
  {
    extractChangeData();
    return permissionsRemoved;
  }

  public DSAclEntry[] getACLReplacement() throws DSException
  {
    extractChangeData();
    return permissionsReplaced;
  }

  public DSHandle[] getACLPrincipalsRemoved() throws DSException
  {
    extractChangeData();
    return principalsRemoved;
  }

  public String[] getPropNames() throws DSException
  {
    extractChangeData();
    // No change data, or a failed earlier parse, yields an empty array instead of null.
    if (propertyMap == null)
      return new String [0];
    else
      return (String[])propertyMap.keySet().
             toArray(new String[propertyMap.size()]);
  }

  public Object getPropValue(String propName) throws DSException
  {
    extractChangeData();

    // Presence is judged by propertyMap alone, so a name stored with a null value returns null
    // rather than throwing NOT_FOUND.
    if ((propertyMap != null) && (propertyMap.containsKey(propName)))
    {
      return propertyMap.get(propName);
    }
    else
    {
      throw new DSException(DSException.NOT_FOUND, "Property '" +
          propName + "' is not present.");
    }
  }

  public int getPropType(String propName) throws DSException
  {
    extractChangeData();

    if ((propertyMap != null) && (propertyMap.containsKey(propName)))
    {
      // Relies on the type map holding an Integer under every name present in propertyMap.
      return ((Integer)(propertyTypeMap.get(propName))).intValue();
    }
    else
    {
      throw new DSException(DSException.NOT_FOUND, "Property '" +
          propName + "' is not present.");
    }
  }

  public boolean isMultivalued(String propName) throws DSException
  {
    extractChangeData();

    if ((propertyMap != null) && (propertyMap.containsKey(propName)))
    {
      return ((Boolean)(propertyMultivaluedMap.get(propName))).booleanValue();
    }
    else
    {
      throw new DSException(DSException.NOT_FOUND, "Property '" +
          propName + "' is not present.");
    }
  }

  public boolean isInstanceProperty(String propName) throws DSException 
  {
    extractChangeData();

    if ((propertyMap != null) && (propertyMap.containsKey(propName)))
    {
      return ((Boolean)(propertyIsInstancePropertyMap.get(propName))).booleanValue();
    }
    else
    {
      // A missing property is not treated as an error here.
      return false;
    }
  }

  public boolean isVisible(String propName) throws DSException 
  {
    extractChangeData();

    if ((propertyMap != null) && (propertyMap.containsKey(propName)))
    {
      return ((Boolean)(propertyIsVisibleMap.get(propName))).booleanValue();
    }
    else
    {
      // A missing property is not treated as an error here.
      return true;
    }
  }

  public void setIsDeleted(boolean isDeleted)
  {
    this.isDeleted = isDeleted;
  }

  public void setDSSession(DSSession session)
  {
    this.session = session;
  }

  /**
   * Runs at most once per item because the flag is set before parsing. After a failure, later
   * calls return silently and the getters see null maps; for example, getPropValue then throws
   * NOT_FOUND rather than the XML error again.
   */
  private void extractChangeData() throws DSException
  {
    if (changeDataParsed) return;
      changeDataParsed = true;
    if ((changeData == null) || (changeData.length() == 0)) return;
      
    try {
      // Creates the Xerces SAX parser by class name, then turns off external general and parameter
      // entities so that entity references in the change data are not loaded from outside.
      XMLReader r = XMLReaderFactory.createXMLReader(
          "org.apache.xerces.parsers.SAXParser");
      r.setFeature("http://xml.org/sax/features/external-general-entities", false);
      r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // The wrapping reader collects properties and ACL tuples while parsing, and the casts to
      // DSXMLReaderImpl below read them back.
      DSXMLReader dsReader = DSXMLFactory.createXMLReader(r, session);
      InputSource inputSource = new InputSource(new StringReader(changeData));
      dsReader.parse(inputSource);

      // Save data from dsReader
      Map properties = ((DSXMLReaderImpl)dsReader).getPropertyMap();
      java.util.Map types = ((DSXMLReaderImpl)dsReader).getPropertyTypeMap();
      java.util.Map multivals = ((DSXMLReaderImpl)dsReader).getPropertyMultivaluedMap();
      java.util.Map visibles = ((DSXMLReaderImpl)dsReader).getPropertyIsVisibleMap();
      java.util.Map instances = ((DSXMLReaderImpl)dsReader).getPropertyIsInstancePropertyMap();
      ACLChangeTuple[] tuples = ((DSXMLReaderImpl)dsReader).getACLChangeTuples();

      // Throw exception now if necessary
      if (dsReader.getLastException() != null)
        throw dsReader.getLastException();

      // If we made it here, we have parsed the change data without
      // exception, so save the data in this
      this.propertyMap = properties;
      // These fields are assigned only after getLastException has been checked, so a reader error
      // leaves every parsed field null.
      this.propertyTypeMap = types;
      this.propertyMultivaluedMap = multivals;
      this.propertyIsInstancePropertyMap = instances;
      this.propertyIsVisibleMap = visibles;

      // A later tuple with the same action replaces an earlier tuple's array, and actions outside
      // 1 to 4 are ignored.
      if (tuples != null)
      {
        for (int i = 0; i < tuples.length; i++)
        {
          // 1 = add, 2 = remove, 3 = replace, 4 = remove principals
          switch (tuples[i].action)
          {
          case 1:
            this.permissionsAdded = tuples[i].changes;
            break;
          case 2:
            this.permissionsRemoved = tuples[i].changes;
            break;
          case 3:
            this.permissionsReplaced = tuples[i].changes;
            break;
          case 4:
            this.principalsRemoved = tuples[i].removes;
            break;
          default:
            break;
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, including a DSException thrown by the reader, is printed and then replaced by
      // ERROR_INTERPRETING_XML, so callers see the original message only in the printed stack
      // trace.
      e.printStackTrace();
      throw new DSException(DSException.ERROR_INTERPRETING_XML,
                            "Trouble interpreting access tracking change data.");
    }
  }

  public boolean configuredLimitReached()
  {
    return configuredLimitWasReached;
  }

  public void setConfiguredLimitReached()
  {
    configuredLimitWasReached = true;
  }

  public int[] getEnabledAccessOps()
  {
    // Only operation code 26 carries an op list. In that case the comment is split by
    // DSMenuPropDesc and each piece is parsed as a decimal integer, and a non-numeric piece throws
    // NumberFormatException. Every other code gets an empty array.
    if (this.op != 26)
      return new int[0];
    String[] stringOps = DSMenuPropDesc.parseMenuItemsString(this.comment);
    int[] ops = new int[stringOps.length];
    for (int i = 0 ; i < stringOps.length ; i++)
    {
      ops[i] = (new Integer(stringOps[i])).intValue();
    }
    return ops;
  }
}
