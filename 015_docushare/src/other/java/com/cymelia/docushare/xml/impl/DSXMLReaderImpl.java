/*
 * Converts a SAX event stream into DS client objects: property descriptors, handles, ACL entries,
 * ACL change tuples, property maps and prototypes, compound-create lists and link-type names. As a
 * filter, it forwards each event to the next handler after acting on it. startElement sets mode
 * flags and opens fresh collections, characters gathers text into a shared buffer, and endElement
 * uses that text to build objects. Leaf elements such as classname, index, serverid, permissions
 * and tupleAction stash strings that a later closing element (DSHandle, DSAclEntry,
 * ACLChangeTuple) combines, so children must close before their parent does. Callers read the
 * results through the getters once parsing ends; caught SAXException and DSException instances are
 * kept for getLastException instead of being thrown.
 */
package com.cymelia.docushare.xml.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.client.DSAclEntryProxyImpl;
import com.cymelia.docushare.impl.client.DSCompoundCreateListImpl;
import com.cymelia.docushare.impl.client.DSCreateCommandDescImpl;
import com.cymelia.docushare.impl.client.DSHandleProxyImpl;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.xml.ACLChangeTuple;
import com.cymelia.docushare.xml.DSXMLReader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Only opening elements reset the result fields. A reader reused for a second parse keeps the
 * values from the first until the matching opening element replaces them.
 */
public class DSXMLReaderImpl extends XMLFilterImpl implements DSXMLReader {

  /**
   * Holds the character data gathered since a consuming end handler last set it to null. Only
   * those handlers clear it, so whitespace between elements is appended as well, which is why
   * every consumer trims the text.
   */
  private StringBuffer currentText = null;
  /**
   * classnameString and indexString are set when their elements close and are combined when
   * DSHandle closes. Neither is cleared afterwards, so an empty classname or index element keeps
   * the previous handle's value.
   */
  private String classnameString = null;
  private String indexString = null;
  /**
   * Cleared after each DSHandle is built, so a later handle without a serverid child is created
   * without a server ID instead of inheriting one.
   */
  private String serveridString = null;
  /**
   * Text of the last permissions element, parsed as an int when the enclosing DSAclEntry closes.
   */
  private String permissionsString = null;
  private String menu_itemString = null;  // not currently used
  private String valueString = null;      // not currently used
  /**
   * True between the opening and closing of property_map. Meanwhile any namespaced element not
   * matched earlier in startElement, other than value, is read as a property whose local name is
   * the property name.
   */
  private boolean doingProperty_map = false;
  /**
   * propertyName through propertyIsVisible describe the property whose value elements come next.
   * The value handler in endElement uses the type and multi-valued flag to choose how to parse and
   * store each value.
   */
  private String propertyName = null;
  private int propertyType;
  private boolean propertyIsMultiValued = false;
  private boolean propertyIsInstance = false;
  private boolean propertyIsVisible = true;
  /**
   * While true, each closed DSPropDesc is also appended to nextPropDescs.
   */
  private boolean doingPropDescs = false;
  /**
   * Factory for the DSPropDesc being read. The defaultValue and menu_items end handlers also feed
   * it, so those children must close before their DSPropDesc does.
   */
  private DSPropertyFactory f = null;
  private ArrayList menu_items = null;
  private boolean doingPrototype = false;
  
  /**
   * While true, each closed DSProperties prototype is appended to ccProtos for the commands of the
   * compound create.
   */
  private boolean doingCompoundCreateList = false;
  /**
   * commands, proxyACL, ccProtos, ces, dests and phReturn are each started by their container's
   * opening element. They are copied into nextCommand when a command element closes.
   */
  private ArrayList commands = null;
  private ArrayList proxyACL = null;
  private ArrayList ccProtos = null;
  private ArrayList ces = null;
  private ArrayList dests = null;
  private ArrayList phReturn = null;
  private DSCreateCommandDescImpl nextCommand = null;
  
  private boolean doingAccessData = false;
  
  /**
   * Gathers one ACLChangeTuple per closed ACLChangeTuple element. A new list is started only by
   * ACLChangeTuples.
   */
  private ArrayList  nextAclTuples = null;
  /**
   * Trimmed text of the last tupleAction element, parsed as the action code when ACLChangeTuple
   * closes.
   */
  private String tupleActionString = null;
  
  /**
   * While true, each closed DSHandle is also appended to nextHandlesArray.
   */
  private boolean doingHandlesArray = false;
  private ArrayList  nextHandlesArray = null;
  
  
  /**
   * nextPropDesc through nextCompoundCreateList hold the most recent result of each kind, returned
   * by the matching getters.
   */
  private DSPropDesc nextPropDesc = null;
  private ArrayList  nextPropDescs = null;
  private ArrayList  nextAclEntries = null;
  private DSProperties nextPrototype = null;
  private Map nextPropertyMap = null;
  private Map nextPropertyTypeMap = null;
  private Map  nextPropertyMultivaluedMap = null;
  private Map nextPropertyIsInstancePropertyMap = null;
  private Map nextPropertyIsVisibleMap = null;
  private DSHandle nextHandle = null;
  private DSCompoundCreateListImpl nextCompoundCreateList = null;
  /**
   * Only the last caught exception is kept, so a later one overwrites an earlier one.
   */
  private Exception lastException = null;
  private ArrayList linkTypes = null;

  /**
   * Used to look up a DSClass for prototypes and to create compound-create lists. When it is null,
   * both steps are skipped and the matching results stay null.
   */
  private DSSession dssession;


  /**
  * The DSSession is needed because we need to create DSProperties objects (such as,to 
  * hold the results of a compoundCreate or a getprops), which require an
  * actual DSClass.
  */
  public DSXMLReaderImpl( XMLReader r, DSSession dssession ){
    // XMLFilterImpl makes r the parent reader. Parsing through this filter runs r with this object
    // as its handler, so every event passes through the overrides below.
    super(r);
    this.dssession = dssession;
  }
  
  /**
  * Creates a reader without a DSSession; DSProperties elements then
  * produce no prototype.
  */
  public DSXMLReaderImpl(XMLReader r){
    super(r);
    this.dssession = null;
  }
  
  /**
   * Dispatches on the element's local name; the order of the else-if chain decides precedence. For
   * example, a DSHandle element inside property_map is still treated as a handle, not as a
   * property name.
   */
  public void startElement(String uri, String localName, String qName,
                            Attributes atts) {
    try{
      // Elements outside the dsobjects namespace are forwarded unchanged and return early, leaving
      // all parser state untouched.
      if(!uri.equals("http://www.docushare.cymelia.com/dsobjects/")){
        super.startElement(uri, localName, qName, atts);
        return;
      }
      if(localName.equals("DSPropDesc")){
        // Each versioned element is handled only when dsXMLVersion is "2"; other versions are
        // still forwarded but build nothing.
        if(atts.getValue("dsXMLVersion").equals("2")){
          int type = (new Integer(atts.getValue("type"))).intValue();
          this.propertyType = type;
          // Kept in the fields as well, so a defaultValue value inside this descriptor is parsed
          // with the descriptor's own type and multi-valued flag. A missing attribute counts as
          // false.
          this.propertyIsMultiValued = (new Boolean((atts.getValue("isMultiValued") == null ? "false" : atts.getValue("isMultiValued")))).booleanValue();
          try{
            // Each optional flag is applied only when its attribute is present, so the factory's
            // own defaults stand for the rest. Boolean(String) is true only for "true", ignoring
            // case, so any other text sets the flag to false.
            f = new DSPropertyFactory(atts.getValue("name"), atts.getValue("classname"), type);
            if(atts.getValue("isBasicIdentifier") != null){
             f.setIsBasicIdentifier((new Boolean(atts.getValue("isBasicIdentifier"))).booleanValue());
            }
            if(atts.getValue("isCopyOnChangeClass") != null){
             f.setCopyOnChangeClass((new Boolean(atts.getValue("isCopyOnChangeClass"))).booleanValue());
            }
            if(atts.getValue("isExternal") != null){
              f.setExternal((new Boolean(atts.getValue("isExternal"))).booleanValue());
            }
            if(atts.getValue("isExternalReadonly") != null){
              f.setExternalReadonly((new Boolean(atts.getValue("isExternalReadonly"))).booleanValue());
            }
            if(atts.getValue("isInstanceProperty") != null){
              f.setIsInstanceProperty((new Boolean(atts.getValue("isInstanceProperty"))).booleanValue());
            }
            if(atts.getValue("isPrivate") != null){
              f.setIsPrivate((new Boolean(atts.getValue("isPrivate"))).booleanValue());
            }
            if(atts.getValue("isMultiValued") != null){
              f.setIsMultiValued((new Boolean(atts.getValue("isMultiValued"))).booleanValue());
            }
            if(atts.getValue("isReadOnly") != null){
              f.setIsReadonly((new Boolean(atts.getValue("isReadOnly"))).booleanValue());
            }
            if(atts.getValue("isRequired") != null){
              f.setIsRequired((new Boolean(atts.getValue("isRequired"))).booleanValue());
            }
            if(atts.getValue("isSearchable") != null){
              f.setIsSearchable((new Boolean(atts.getValue("isSearchable"))).booleanValue());
            }
            if(atts.getValue("isSystem") != null){
              f.setIsSystem((new Boolean(atts.getValue("isSystem"))).booleanValue());
            }
            if(atts.getValue("useDefinedOrder") != null){
              f.setUseDefinedOrder((new Boolean(atts.getValue("useDefinedOrder"))).booleanValue());
            }
            // type 2: float
            if(type == 2){
              if(atts.getValue("float_maxValue") != null){
                f.setFloatMax( new Float(atts.getValue("float_maxValue")).floatValue());
              }
              if(atts.getValue("float_minValue") != null){
                f.setFloatMin( new Float(atts.getValue("float_minValue")).floatValue());
              }
            }
            // type 22: big decimal
            if(type == 22){
              if(atts.getValue("bigDecimal_precision") != null){
                f.setBigDecimalPrecision( new Integer(atts.getValue("bigDecimal_precision")).intValue());
              }
              if(atts.getValue("bigDecimal_scale") != null){
                f.setBigDecimalScale( new Integer(atts.getValue("bigDecimal_scale")).intValue());
              }
            }
            // type 23: long integer
            else if(type == 23){
              if(atts.getValue("long_integer_maxValue") != null){
                f.setLongIntegerMax( (new Long(atts.getValue("long_integer_maxValue"))).longValue());
              }
              if(atts.getValue("long_integer_minValue") != null){
                f.setLongIntegerMin( (new Long(atts.getValue("long_integer_minValue"))).longValue());
              }
            }
            // type 1: integer
            else if(type == 1){
              if(atts.getValue("integer_maxValue") != null){
                f.setIntegerMax( new Integer(atts.getValue("integer_maxValue")).intValue());
              }
              if(atts.getValue("integer_minValue") != null){
                f.setIntegerMin( new Integer(atts.getValue("integer_minValue")).intValue());
              }
            }
            else if(type == 10){
              if(atts.getValue("string_size") != null){
                f.setStringSize(new Integer(atts.getValue("string_size")));
                }
            }
            // type 21: xml
            else if(type == 21){
              if(atts.getValue("xml_isAlwaysWellFormed") != null){
                f.setAlwaysWellFormed(new Boolean(atts.getValue("xml_isAlwaysWellFormed")).booleanValue());
              }
            }
          }catch (DSException e){
            this.lastException = e;
          }
        }
      }
      else if( localName.equals("DSPropDescs")){
        if(atts.getValue("dsXMLVersion").equals("2")){
          this.doingPropDescs = true;
          // A new list drops descriptors from any earlier DSPropDescs block.
          nextPropDescs = new ArrayList();
        }
      }
      else if(localName.equals("DSHandle")){
        if(atts.getValue("dsXMLVersion").equals("2")){
          // Cleared on open so that getHandle returns nothing stale while this handle's children
          // are still being read.
          this.nextHandle = null;
          }
      }
      else if(localName.equals("DSHandles")){
        if(atts.getValue("dsXMLVersion").equals("2")){
          // Starts a new list and turns on collection, so each DSHandle that closes before
          // DSHandles does is added.
          nextHandlesArray = new ArrayList();
          this.doingHandlesArray = true;
          }
      }
      else if(localName.equals("DSAclEntries")){
        if(atts.getValue("dsXMLVersion").equals("2")){
          // Starts a new list; each DSAclEntry that closes afterwards is added to it.
          nextAclEntries = new ArrayList();
        }
      }
      else if(localName.equals("ACLChangeTuples")){
        if(atts.getValue("dsXMLVersion").equals("2")){
          nextAclTuples = new ArrayList();
        }
      }
      else if(localName.equals("property_map")){
        if(atts.getValue("dsXMLVersion").equals("2")){
          this.doingProperty_map = true;
          // Five new maps replace any results of an earlier property_map: the values plus four
          // maps of per-property metadata keyed by property name.
          nextPropertyMap = new HashMap();
          nextPropertyTypeMap = new HashMap();
          nextPropertyMultivaluedMap = new HashMap();
          nextPropertyIsInstancePropertyMap = new HashMap();
          nextPropertyIsVisibleMap = new HashMap();
        }
      }
      else if(localName.equals("DSProperties")){
        if(atts.getValue("dsXMLVersion").equals("2")){
          // Without a session no prototype is created, and nextPrototype is left null.
          nextPrototype = null;
          if(dssession != null){
            try{
            // The classname attribute selects the DSClass whose empty prototype receives the
            // parsed values when DSProperties closes.
            nextPrototype = dssession.getDSClass(atts.getValue("classname")).createPrototype();
              this.doingPrototype = true;
            }catch(DSException e){
              this.lastException = e;
            }
          }
        }
      }
      else if(localName.equals("compound_create")){
        // Set before the version check, so prototypes are routed into ccProtos even when the list
        // itself is not created.
        this.doingCompoundCreateList = true;
        if(atts.getValue("dsXMLVersion").equals("2")){
          nextCompoundCreateList = null;
          if(dssession != null){
            try{
              nextCompoundCreateList = (DSCompoundCreateListImpl) dssession.makeCompoundCreateList();
              // The sequenceNumber attribute is required here; it is parsed into an Integer and
              // stored on the list.
              nextCompoundCreateList.setSequenceNumber(new Integer(atts.getValue("sequenceNumber")));
            }catch (DSException e){
              this.lastException = e;
            }
          }
        }
      }
      else if(localName.equals("commands")){
        commands = new ArrayList();
      }
      else if(localName.equals("command")){
        // Plain attributes are copied as given, so an absent one becomes null. commandType,
        // however, must hold an integer.
        nextCommand = new DSCreateCommandDescImpl();
        nextCommand.setCommandType((new Integer(atts.getValue("commandType"))).intValue());
        nextCommand.setLinkType(atts.getValue("linkType"));
        nextCommand.setDomain(atts.getValue("domain"));
        nextCommand.setUsername(atts.getValue("username"));
        nextCommand.setPassword(atts.getValue("password"));
        nextCommand.setContentType(atts.getValue("contentType"));
        // Each proxy reference pairs a required sequence number with an optional concrete handle.
        // It is created only when the sequence attribute is present; otherwise that setter is
        // never called.
        if(atts.getValue("proxy_parent_sequence") != null){
          nextCommand.setProxyParent(new DSHandleProxyImpl((new Integer(atts.getValue("proxy_parent_sequence"))), (atts.getValue("proxy_parent_handle") == null ? null :new DSHandle(atts.getValue("proxy_parent_handle")))));
        }
        if(atts.getValue("proxy_owner_sequence") != null){
          nextCommand.setOwner(new DSHandleProxyImpl((new Integer(atts.getValue("proxy_owner_sequence"))), (atts.getValue("proxy_owner_handle") == null ? null :new DSHandle(atts.getValue("proxy_owner_handle")))));
        }
        if(atts.getValue("proxy_membership_group_sequence") != null){
          nextCommand.setProxyMembershipGroup(new DSHandleProxyImpl((new Integer(atts.getValue("proxy_membership_group_sequence"))), (atts.getValue("proxy_membership_group_handle") == null ? null :new DSHandle(atts.getValue("proxy_membership_group_handle")))));
        }
      }
      else if( localName.equals("prototypes")){
        ccProtos = new ArrayList();
      }
      else if( localName.equals("proxy_acl_entries")){
        proxyACL= new ArrayList();
      }
      else if( localName.equals("proxy_acl_entry")){
        // Appends to the list opened by proxy_acl_entries, pairing a proxy handle with the integer
        // permissions attribute.
        proxyACL.add(new DSAclEntryProxyImpl(new DSHandleProxyImpl(new Integer(atts.getValue("proxy_handle_sequence")), (atts.getValue("proxy_handle_handle") == null ? null :new DSHandle(atts.getValue("proxy_handle_handle")))), (new Integer(atts.getValue("permissions"))).intValue()));
      }
      else if( localName.equals("proxy_content_elements")){
        // A count of "0" leaves ces null, so the next command closes without setting any content
        // elements.
        if(!atts.getValue("count").equals("0")){
          ces = new ArrayList();
        }
      }
      else if( localName.equals("proxy_content_element")){
        try{
          // Out-of-range orders are clamped to append. With two elements already held, order 5 or
          // -1 becomes 2 and goes at the end, while order 0 inserts at the front and shifts the
          // others along.
          int order = (new Integer(atts.getValue("order"))).intValue();
          if(order < 0 || order > ces.size()){
            order = ces.size();
          }
          ces.add(order, new FileContentElement(atts.getValue("filename"), atts.getValue("preferredFileName"),(new Boolean(atts.getValue("fileIsTemporary"))).booleanValue()));
        }catch (DSException e){
          this.lastException = e;
        }
      }
      else if( localName.equals("destination_proxy_handles")){
        dests = new ArrayList();
      }
      else if( localName.equals("destination_proxy_sequence")){
        // Destination and returned proxies carry only a sequence number, with no concrete handle.
        dests.add(new DSHandleProxyImpl((new Integer(atts.getValue("destination_handle_sequence")))));
      }
      else if( localName.equals("returned_proxy_handles")){
        phReturn = new ArrayList();
      }
      else if( localName.equals("returned_proxy_handle")){
        phReturn.add(new DSHandleProxyImpl((new Integer(atts.getValue("proxy_handle_sequence")))));
      }
      else if( localName.equals("menu_items")){
        menu_items = new ArrayList();
      }
      else if( localName.equals("defaultValue")){
        // Replaces the value map with a new one and names the pending property "defaultValue". The
        // following value element then stores under that key, where the defaultValue end handler
        // finds it for the factory.
        nextPropertyMap = new HashMap();
        this.propertyName = "defaultValue";
      }
      else if( this.doingProperty_map && !(localName.equals("value")) ){
        this.propertyName = localName;
        this.propertyType = (new Integer(atts.getValue("type"))).intValue();
        this.propertyIsMultiValued = (new Boolean(atts.getValue("isMultiValued"))).booleanValue();
        this.propertyIsInstance = (new Boolean((atts.getValue("isInstanceProperty") == null ? "false" : atts.getValue("isInstanceProperty") ))).booleanValue();
        this.propertyIsVisible = (new Boolean((atts.getValue("isVisible") == null ? "true" : atts.getValue("isVisible") ))).booleanValue();
        // Metadata is recorded on the property's opening element, so a property with no value
        // elements still appears in these maps but not in the value map.
        nextPropertyTypeMap.put(localName, new Integer(atts.getValue("type")));
        nextPropertyMultivaluedMap.put(localName, new Boolean(atts.getValue("isMultiValued")));
        nextPropertyIsInstancePropertyMap.put(localName, new Boolean(this.propertyIsInstance));
        nextPropertyIsVisibleMap.put(localName, new Boolean(this.propertyIsVisible));
      }
      else if(localName.equals("access_data")){
        if(atts.getValue("dsXMLVersion").equals("2")){
          this.doingAccessData = true;
        }
      }
      else if( localName.equals("LinkTypes")){
        this.linkTypes = new ArrayList();
      }
      // Every namespaced start event is forwarded after handling, whichever branch ran.
      super.startElement(uri, localName, qName, atts);
    }catch(SAXException e){
      // A SAXException from the downstream handler is printed and stored; parsing goes on.
      System.out.println("DSXMLReaderImpl.startElement caught this calling super: " + e.getClass().getName() + " with this message: " + e.getMessage());
      this.lastException = e;
    }
  }
  
  public void characters(char[] ch, int start, int length) {
    if(this.currentText == null){
      this.currentText = new StringBuffer();
    }
    // Text is appended before being forwarded, so downstream handlers and this filter's buffer
    // both see every chunk, even when the parser splits one text node into several calls.
    this.currentText.append(new String(ch, start, length));
    try{
      super.characters(ch, start, length);
    }catch(SAXException e){
      this.lastException = e;
    }
  }
  
  public void endElement(String uri, String localName, String qName) {
    try{
      if(!uri.equals("http://www.docushare.cymelia.com/dsobjects/")){
        super.endElement(uri, localName, qName);
        return;
      }
      if( localName.equals("DSPropDesc")){
        try{
          // The descriptor is built at close time, so the defaultValue and possible values set by
          // child elements are included.
          this.nextPropDesc = f.getPropDesc();
          if(this.doingPropDescs){
            this.nextPropDescs.add(this.nextPropDesc);
          }
        }catch (DSException e){
          this.lastException = e;
        }
      }
      else if( localName.equals("DSPropDescs")){
        this.doingPropDescs = false;
      }
      else if(localName.equals("DSHandle")){
        // Uses the classname and index stored by the child elements. For example, classname
        // "Document", index "12" and no serverid build a handle without a DSServerID; an empty
        // serverid is treated the same way.
        Long index = new Long(indexString.trim());
        if( !(this.serveridString == null) && !(this.serveridString.length() == 0) ){
          this.nextHandle = new DSHandle(this.classnameString.trim(), index.longValue(), new DSServerID(this.serveridString.trim()));
        }
        else{
          this.nextHandle = new DSHandle(this.classnameString.trim(), index.longValue());
        }
        this.serveridString = null;
        if( this.doingHandlesArray ){
          this.nextHandlesArray.add(this.nextHandle);
        }
      }
      else if(localName.equals("DSHandles")){
        this.doingHandlesArray = false;
      }
      else if( localName.equals("DSAclEntry")){
        // Pairs the handle closed most recently with the stored permissions. Within a DSAclEntry,
        // the DSHandle and permissions children must therefore close first.
        nextAclEntries.add(new DSAclEntry(this.getHandle(), (new Integer(permissionsString)).intValue()));
      }
      else if( localName.equals("DSAclEntries")){
      }
      else if( localName.equals("tupleAction")){
        if(this.currentText != null){
          this.tupleActionString = this.currentText.toString().trim();
        }
        this.currentText = null;
      }
      else if(localName.equals("ACLChangeTuple")){
        // Action 4 takes every handle gathered since the last DSHandles opened; any other action
        // takes every ACL entry since the last DSAclEntries opened. These lists are not reset per
        // tuple, so consecutive tuples share them unless each has its own container element.
        int action = (new Integer(tupleActionString.trim())).intValue();
        // action 4 carries handles instead of ACL entries
        if(action == 4){
          nextAclTuples.add(new ACLChangeTuple(action, null, getHandles()));
        }
        else{
          nextAclTuples.add(new ACLChangeTuple(action, getAclEntries(), null));
        }
      }
      else if(localName.equals("ACLChangeTuples")){
      }
      else if( localName.equals("property_map")){
        this.doingProperty_map = false;
      }
      else if( localName.equals("DSProperties")){
        // Copies only those parsed names that the prototype's class contains; other names are
        // dropped silently. Nothing is copied when there is no prototype.
        if (nextPropertyMap != null && nextPrototype != null){
          Iterator iter = nextPropertyMap.keySet().iterator();
          while(iter.hasNext()){
            String propName = (String) iter.next();
            if (nextPrototype.containsProperty(propName)) {
              nextPrototype.setPropValue(propName, nextPropertyMap.get(propName));
            }
          }
        }
        this.doingPrototype = false;
        if (this.doingCompoundCreateList){
          // Runs even when prototype creation failed, in which case a null entry is appended.
          ccProtos.add(nextPrototype);
        }
        }
      else if( localName.equals("compound_create")){
        // Attaches every command closed since commands opened; nothing is attached when no list
        // was created.
        if (nextCompoundCreateList != null) nextCompoundCreateList.setCommands(commands);
        this.doingCompoundCreateList = false;
      }
      else if( localName.equals("commands")){
      }
      else if( localName.equals("command")){
        // The command gets every list collected since that list's opening element. proxyACL, ces
        // and dests are cleared afterwards, so a later command that lacks those elements gets
        // none of them.
        nextCommand.setPrototypes((DSProperties[]) this.ccProtos.toArray(new DSProperties[this.ccProtos.size()]));
        if(this.proxyACL != null){
          nextCommand.setProxyACL((DSAclEntryProxyImpl[]) this.proxyACL.toArray(new DSAclEntryProxyImpl[this.proxyACL.size()]));
        }
        if(this.ces != null){
          nextCommand.setContentElements((DSContentElement[]) this.ces.toArray(new DSContentElement[this.ces.size()]));
        }
        nextCommand.setReturnedProxyHandles((DSHandleProxyImpl[]) this.phReturn.toArray(new DSHandleProxyImpl[this.phReturn.size()]));
        if(this.dests != null){
          nextCommand.setDestinations((DSHandleProxyImpl[]) this.dests.toArray(new DSHandleProxyImpl[this.dests.size()]));
        }
        // The command is added before the per-command lists are cleared; ccProtos and phReturn are
        // kept and reused by later commands.
        commands.add(nextCommand);
        this.proxyACL = null;
        this.ces = null;
        this.dests = null;
      }
      else if( localName.equals("access_data")){
        this.doingAccessData = false;
      }
      else if( localName.equals("classname")){
        // Leaf elements store their trimmed text. When no characters arrived, currentText is null
        // and the earlier value is kept.
        if(this.currentText != null){
          this.classnameString = this.currentText.toString().trim();
        }
        this.currentText = null;
      }
      else if( localName.equals("index")){
        if(this.currentText != null){
          this.indexString = this.currentText.toString().trim();
        }
        this.currentText = null;
      }
      else if( localName.equals("serverid")){
        if(this.currentText != null){
          this.serveridString = this.currentText.toString().trim();
        }
        this.currentText = null;
      }
      else if( localName.equals("permissions")){
        if(this.currentText != null){
          this.permissionsString = this.currentText.toString().trim();
        }
        this.currentText = null;
      }
      else if( localName.equals("defaultValue")){
        // Hands the value stored under "defaultValue" by the value handler to the factory; it is
        // null when the value element was empty and non-string.
        f.setDefaultValue(nextPropertyMap.get("defaultValue"));
      }
      else if( localName.equals("value")){
        String valueAsString = null;
        Object actualValue = null;
        
        // Whitespace-only or missing text is treated as no value at all.
        if(this.currentText != null){
          String trimmedText = this.currentText.toString().trim();
          if(trimmedText.length() > 0){
            valueAsString = trimmedText;
          }
        }
        // Types not listed here store nothing for this value, but the text buffer is still cleared
        // below.
        switch(this.propertyType){
          // string-valued types
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 20:
          case 21:
            // String-valued types never store null: empty text becomes "".
            if (valueAsString == null){
              valueAsString = "";
            }
              actualValue = valueAsString;
              // Each value element for a multi-valued property grows the array by one through a
              // copy. Values "a", "b", "c" produce ["a"], then ["a","b"], then ["a","b","c"] under
              // the same name.
              if(this.propertyIsMultiValued){
                //look for an existing array of this type under this name, and append value
                String [] stringValues = (String [])  nextPropertyMap.get(this.propertyName);
                if (stringValues == null ) {
                  nextPropertyMap.put(this.propertyName, new String [] {(String) actualValue});
                } else {
                  String [] newStrings = new String [stringValues.length+1];
                  System.arraycopy(stringValues, 0, newStrings, 0, stringValues.length);
                  newStrings[stringValues.length] = (String) actualValue;
                  nextPropertyMap.put(this.propertyName, newStrings);
                }
              } else {
              nextPropertyMap.put(this.propertyName, actualValue);
              }
            break;
          case 1:
            // For numeric and boolean types, empty text stores null under the name. For a
            // multi-valued property this replaces any array built so far, and the next value
            // starts a new one-element array.
            if (valueAsString == null){
              nextPropertyMap.put(this.propertyName, null);
              }
              else{
              // Integer, Long, Float and BigDecimal parsing each throw NumberFormatException on
              // malformed text; SAXException is the only exception caught around this switch.
              actualValue = new Integer(valueAsString);
              if(this.propertyIsMultiValued){
                Integer [] integerValues = (Integer []) nextPropertyMap.get(this.propertyName);
                if (integerValues == null ) {
                 nextPropertyMap.put(this.propertyName, new Integer [] {(Integer) actualValue});
                } else {
                 Integer [] newIntegers = new Integer [integerValues.length+1];
                 System.arraycopy(integerValues, 0, newIntegers, 0, integerValues.length);
                 newIntegers[integerValues.length] = (Integer) actualValue;
                 nextPropertyMap.put(this.propertyName, newIntegers);
                }
              }
              else{
                nextPropertyMap.put(this.propertyName, actualValue);
              }
            }
            break;
          case 23:
            if (valueAsString == null){
              nextPropertyMap.put(this.propertyName, null);
              }
              else{
              actualValue = new Long(valueAsString);
              if(this.propertyIsMultiValued){
                Long [] integerValues = (Long []) nextPropertyMap.get(this.propertyName);
                if (integerValues == null ) {
                 nextPropertyMap.put(this.propertyName, new Long [] {(Long) actualValue});
                } else {
                 Long [] newIntegers = new Long [integerValues.length+1];
                 System.arraycopy(integerValues, 0, newIntegers, 0, integerValues.length);
                 newIntegers[integerValues.length] = (Long) actualValue;
                 nextPropertyMap.put(this.propertyName, newIntegers);
                }
              }
              else{
                nextPropertyMap.put(this.propertyName, actualValue);
              }
            }
            break;
          case 2:
            if (valueAsString == null){
              nextPropertyMap.put(this.propertyName, null);
            }
            else{
              actualValue = new Float(valueAsString);
              if(this.propertyIsMultiValued){
                Float [] floatValues = (Float []) nextPropertyMap.get(this.propertyName);
                if (floatValues == null){
                  nextPropertyMap.put(this.propertyName, new Float [] {(Float) actualValue});
                }
                else {
                  Float [] newFloats = new Float [floatValues.length+1];
                  System.arraycopy(floatValues, 0, newFloats, 0, floatValues.length);
                  newFloats[floatValues.length] = (Float) actualValue;
                  nextPropertyMap.put(this.propertyName, newFloats);
                }
              }
              else{
                nextPropertyMap.put(this.propertyName, actualValue);
              }
            }
            break;
          case 3:
            if (valueAsString == null){
              nextPropertyMap.put(this.propertyName, null);
            }
            else{
              // Boolean(String) gives true only for "true", ignoring case, so text such as "yes"
              // or "1" becomes false.
              actualValue = new Boolean(valueAsString);
              if(this.propertyIsMultiValued){
                Boolean [] booleanValues = (Boolean []) nextPropertyMap.get(this.propertyName);
                if (booleanValues == null){
                  nextPropertyMap.put(this.propertyName, new Boolean [] {(Boolean) actualValue});
                }
                else {
                  Boolean [] newBooleans = new Boolean [booleanValues.length+1];
                  System.arraycopy(booleanValues, 0, newBooleans, 0, booleanValues.length);
                  newBooleans[booleanValues.length] = (Boolean) actualValue;
                  nextPropertyMap.put(this.propertyName, newBooleans);
                }
              }
              else{
                nextPropertyMap.put(this.propertyName, actualValue);
              }
            }
            break;
          case 22:
            if (valueAsString == null){
              nextPropertyMap.put(this.propertyName, null);
            }
            else{
              // BigDecimal keeps the decimal text exactly, so "1.50" keeps its scale of 2.
              actualValue = new BigDecimal(valueAsString);
              if(this.propertyIsMultiValued){
                BigDecimal [] bigDecimalValues = (BigDecimal []) nextPropertyMap.get(this.propertyName);
                if (bigDecimalValues == null){
                  nextPropertyMap.put(this.propertyName, new BigDecimal [] {(BigDecimal) actualValue});
                }
                else {
                  BigDecimal [] newBigDecimals = new BigDecimal [bigDecimalValues.length+1];
                  System.arraycopy(bigDecimalValues, 0, newBigDecimals, 0, bigDecimalValues.length);
                  newBigDecimals[bigDecimalValues.length] = (BigDecimal) actualValue;
                  nextPropertyMap.put(this.propertyName, newBigDecimals);
                }
              }
              else{
                nextPropertyMap.put(this.propertyName, actualValue);
              }
            }
            break;
          case 4:
            // dates arrive as milliseconds since the epoch
            if(valueAsString != null){
              // For example, "0" gives the start of the epoch and "86400000" one day after it.
              actualValue = new Date(((new Long(valueAsString)).longValue()));
            }
            // Unlike the other types, an empty date value adds nothing to a multi-valued array. A
            // single-valued date still stores null.
            if(this.propertyIsMultiValued){
              Date [] dates = (Date []) nextPropertyMap.get(this.propertyName);
              if (dates == null ) {
                if(actualValue != null){
                  nextPropertyMap.put(this.propertyName, new Date [] {(Date) actualValue});
                }
              } else {
                if(actualValue != null){
                  Date [] newDates = new Date [dates.length+1];
                  System.arraycopy(dates, 0, newDates, 0, dates.length);
                  newDates[dates.length] = (Date) actualValue;
                  nextPropertyMap.put(this.propertyName, newDates);
                }
               }
            }
            else{
              nextPropertyMap.put(this.propertyName, actualValue);
            }
            break;
        }
        // Cleared after every value, so the next value of a multi-valued property starts from an
        // empty buffer.
        this.currentText = null;
      }
      else if( localName.equals("menu_items")){
        // Collected menu items become the factory's possible values, in document order. The list
        // is then cleared.
        f.setPossibleValues((String [])menu_items.toArray(new String[menu_items.size()]));
        menu_items = null;
      }
      else if( localName.equals("menu_item")){
        if(this.currentText != null){
          // Each item is trimmed, and an empty menu_item adds nothing.
          menu_items.add(this.currentText.toString().trim());
        }
        this.currentText = null;
      }
      else if( localName.equals("LinkTypes")){
      }
      else if( localName.equals("LinkType")){
        if(this.currentText != null){
          // Appends to the list that LinkTypes opened; an empty LinkType element adds nothing.
          linkTypes.add(this.currentText.toString().trim());
        }
        this.currentText = null;
      }
      // Namespaced end events are forwarded after handling, so downstream handlers see them after
      // this filter's state is updated.
      super.endElement(uri, localName, qName);
    }
    catch(SAXException e){
        System.out.println("DSXMLReaderImpl.endElement caught this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
      this.lastException = e;
    }
  }
  
  public DSPropDesc getPropDesc(){
    // Returns the last descriptor built, whether or not it was inside a DSPropDescs block.
    return this.nextPropDesc;
  }
  
  public DSPropDesc [] getPropDescs(){
    // The array getters return an empty array, never null, when the matching container element
    // never appeared.
    if (this.nextPropDescs == null){
      return new DSPropDesc [] {};
    }
    return (DSPropDesc []) this.nextPropDescs.toArray(new DSPropDesc [this.nextPropDescs.size()]);
  }
  
  public DSAclEntry [] getAclEntries(){
    // Also called while parsing, when an ACLChangeTuple with an action other than 4 closes.
    if (nextAclEntries == null){
      return new DSAclEntry [] {};
    }
    return (DSAclEntry []) nextAclEntries.toArray(new DSAclEntry[nextAclEntries.size()]);
  }
  
   public ACLChangeTuple [] getACLChangeTuples(){
    if(nextAclTuples == null){
      return new ACLChangeTuple [] {};
    }
    return (ACLChangeTuple []) nextAclTuples.toArray(new ACLChangeTuple [nextAclTuples.size()]);
  }
  
  public DSProperties getDSProperties(){
    // Null when there is no session, when the class lookup or prototype creation failed, or when
    // no DSProperties element was read.
    return this.nextPrototype;
  }

  public DSHandle getHandle(){
    // The handle from the most recently closed DSHandle element, including one nested inside an
    // ACL entry.
    return this.nextHandle;
  }

  public DSHandle [] getHandles(){
    // Also called while parsing, to supply the handles of an action-4 ACLChangeTuple.
    if (nextHandlesArray == null){
      return new DSHandle [] {};
    }
    return (DSHandle []) nextHandlesArray.toArray(new DSHandle[nextHandlesArray.size()]);
  }

  public Map getPropertyMap(){
    // Returns the field itself, so later parsing with this reader changes the map the caller
    // holds. After a defaultValue element, it is the map that holds only "defaultValue".
    return nextPropertyMap;
  }
  
  /**
   * These metadata maps are null until a property_map element opens. Each is keyed by property
   * local name.
   */
  public Map getPropertyTypeMap(){
    return nextPropertyTypeMap;
  }
  public Map getPropertyMultivaluedMap(){
    return nextPropertyMultivaluedMap;
  }
  public Map getPropertyIsInstancePropertyMap(){
    return nextPropertyIsInstancePropertyMap;
  }
  public Map getPropertyIsVisibleMap(){
    return nextPropertyIsVisibleMap;
  }
  
  public DSCompoundCreateListImpl getCompoundCreateList(){
    // Null when there is no session, when creation failed, or when no compound_create element was
    // read.
    return this.nextCompoundCreateList;
  }
  
  public Exception getLastException(){
    // Null when nothing was caught. Otherwise it is the most recent SAXException or DSException,
    // whose type tells which stage failed.
    return this.lastException;
  }
  
  public String [] getLinkTypes(){
    if (linkTypes == null){
      return new String[] {};
    }
    // Holds the trimmed link-type names in document order.
    return (String []) linkTypes.toArray(new String[linkTypes.size()]);
  }
  
}
