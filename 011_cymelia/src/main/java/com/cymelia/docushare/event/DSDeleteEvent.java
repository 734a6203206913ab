/*
 * Carries a delete event that holds one info record per deleted object, and converts it to and
 * from an XML string built with JDOM. toXML writes the shared event fields as attributes of a
 * DSDeleteEvent element. It then passes the records to deletedObjectEventInfoToXML, which nests
 * each record's handle, flag, properties, parents and ACL. fromXML reads the same attributes back
 * and calls deletedObjectEventInfoFromXML to rebuild the records, so element and attribute names
 * must be changed on both sides together.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This provides event information for those objects that have been deleted.
 * 
 * @see com.cymelia.docushare.event.DSEvent
 */
public class DSDeleteEvent extends DSEventObj {
  static final long serialVersionUID=3318453485941291396L;
  /**
   * Null means there are no records; toXML then leaves out the deletedObjectEventInfos element,
   * and fromXML turns that absence back into null.
   */
  private DSDeletedObjectEventInfo[] deletedInfo = null;
  private Locale locale;

  public DSDeleteEvent(
    DSServerID _serverID, 
    int _type, 
    DSHandle _principal, 
    DSDeletedObjectEventInfo[] deletedInfo, 
    Locale locale)
  {
    super(_serverID,_type,_principal);
    // validate type
    if (!isValidType(448)) {
      throw new IllegalArgumentException("invalid type: " + type);
    }
    this.deletedInfo = deletedInfo;
    this.locale = locale;
  }
  
  /**
   * Returns the deleted object information array.  The entries are not
   * in any specified order.
   */
  public DSDeletedObjectEventInfo[] getDeleteObjectInfo() {
    return deletedInfo;
  }
  
  public Locale getLocale() {
    return this.locale;
  }

  /**
   * Returns all handles that are affected by the event.
   * 
   * @see com.cymelia.docushare.event.DSEvent#getHandleCount
   */
  public DSHandle[] getObjectHandles() {
    // Holds one handle per record, in record order; a record without a handle leaves a null slot.
    DSHandle[] hdls = new DSHandle[deletedInfo.length];
    for (int i=0;i<hdls.length;i++) {
      hdls[i] = deletedInfo[i].getHandle();
    }
    return hdls;
  }
  
  @Override
  public String toString() {
    // The timestamp appears twice: first formatted by parseTime, then as the raw long after a dot.
    return getClass().getName()+"[type="+parseType(type)+
      ", timestamp="+parseTime(timestamp)+"."+timestamp+
      " in "+getSequenceNumber()+"th out of "+getEventsCount()+" of batch="+getBatchID()+
      ",principal="+getPrincipal()+
      ", deletedInfo=["+listHandles(getObjectHandles())+"]";
  }
  
  /**
   * For number of objects in this event.
   * 
   * @see com.cymelia.docushare.event.DSEvent#getHandleCount
   */
  @Override
  public int getHandleCount() {
    // Counts records, including those whose handle is null, so it can exceed the number of
    // non-null entries from getObjectHandles.
    return deletedInfo.length;
  }
 
  
  /**
   * Overrode for the difference between the super class and this class
   */
  @Override
  public String toXML() throws DSException
  {
    try{
         Document doc = new Document();
         Element mainElement = new Element("DSDeleteEvent");
         mainElement.setAttribute("dsXMLVersion", XMLVERSION);
         mainElement.setAttribute("serverID", serverID.toString()); 
         mainElement.setAttribute("type", Integer.toString(type));
         mainElement.setAttribute("principal", principal.toString());
         // The locale is optional; fromXML reads a missing attribute as a null locale.
         if (null != locale)
             mainElement.setAttribute("locale", locale.toString());
         mainElement.setAttribute("timestamp", Long.toString(timestamp));
         mainElement.setAttribute("batchID", batchID);
         mainElement.setAttribute("seqNo", Integer.toString(seqNo));
         mainElement.setAttribute("eventCount", Integer.toString(eventCount));
         mainElement.setAttribute("dataSet", getStringFromObject(dataSet));
         if (null != contentRuleClientData) {
          mainElement.setAttribute("contentRuleClientData", getStringFromObject(contentRuleClientData));
         }
         // Written as text so that fromXML can look the command up again in eventTriggerCommandMap
         // using this same string.
         mainElement.setAttribute("triggerCommand", triggerCommand.toString());

         if ( null != deletedInfo) {
            Element di = new Element("deletedObjectEventInfos");
            deletedObjectEventInfoToXML(deletedInfo, di);
            mainElement.addContent(di);
         }
      
         doc.addContent(mainElement);
         return JDOMUtil.jdomToString(doc);
     } catch(Exception e){
        // Any failure, including a DSException from the nested info writer, is wrapped again with
        // ERROR_GENERATING_XML.
        throw new DSException(DSException.ERROR_GENERATING_XML,"Error happended when generating XML for DSDeleteEven: ",e);
     }
  }

  public void deletedObjectEventInfoToXML(DSDeletedObjectEventInfo[] di, Element e) throws DSException {
    try{
      for (int i=0;i<di.length;i++) {
       Element de = new Element("deletedObjectEventInfo");
       // Skipped when the handle is null, which the reader turns back into a null handle.
       if (null != di[i].getHandle()) de.setAttribute("handle",di[i].getHandle().toString());
       de.setAttribute("expungedOnlyDeleted",Boolean.toString(di[i].getExpungedOnlyDeleted()));
       Element ps = new Element("props");
       String[] names = di[i].getPropNames();
       for (int j=0; j<names.length; j++ ) {
         // Null property values are dropped, so after a round trip the name is missing from the
         // map rather than mapped to null.
         if (null != di[i].getPropValue(names[j]))
         ps.setAttribute(names[j],getStringFromObject(di[i].getPropValue(names[j])));
       }
       // props is always added, even when it is empty, because deletedObjectEventInfoFromXML
       // requires it.
       de.addContent(ps);
     
       if (null != di[i].getParents()) {
         Element pts = new Element("parents");
         DSHandle[] parents = di[i].getParents();
         for (int j = 0; j<parents.length; j++) {
           String parent = parents[j].toString();
           // Each parent becomes an attribute whose name and value are both the handle text;
           // setting a JDOM attribute with the same name replaces the earlier one, so a repeated
           // parent is written once.
           pts.setAttribute(parent,parent);
         }
         de.addContent(pts);
         }
       if (null != di[i].getACL()) {
        Element ae = new Element("acl");
        aclEntriesToXML(di[i].getACL(), ae);
        de.addContent(ae);
       }
       e.addContent(de);
      }
    } catch(Exception ex){
        throw new DSException(DSException.ERROR_GENERATING_XML,"Error happended when generating XML for DSDeleteEven: ",ex);
    }
  }
  
  public static DSDeletedObjectEventInfo[] deletedObjectEventInfoFromXML(Element root) throws DSException {
    try{
      // A missing container means the event had no records, and the result is null rather than an
      // empty array.
      if (null == root.getChild("deletedObjectEventInfos")) return null;
      List objectEvents = root.getChild("deletedObjectEventInfos").getChildren();
      DSDeletedObjectEventInfo[] infos = new DSDeletedObjectEventInfo[objectEvents.size()];
      for (int j=0; j<infos.length;j++) {
       Element e = (Element)objectEvents.get(j);
       DSHandle handle = null;
       if (null != (e.getAttributeValue("handle"))) {
         handle =  new DSHandle(e.getAttributeValue("handle"));
       }
       // Boolean.parseBoolean gives false when the attribute is missing or is anything but "true"
       // (in any case).
       boolean expungedOnlyDeleted = Boolean.parseBoolean(e.getAttributeValue("expungedOnlyDeleted"));
       DSHandle[] parents = null;
       if(null !=e.getChild("parents")) {
         List parentAttributes = e.getChild("parents").getAttributes();
         parents = new  DSHandle[parentAttributes.size()];
         for (int i=0; i<parents.length; i++) {
           // Only the attribute values are read, so the attribute names chosen by the writer play
           // no part here.
           parents[i] = new DSHandle(((Attribute)parentAttributes.get(i)).getValue());
         }
       }
       // props must be present; without it getChild returns null, and the exception that follows
       // is wrapped below with ERROR_INTERPRETING_XML.
       List properties = e.getChild("props").getAttributes();
       Map propertyMap = new HashMap();
       for (int i = 0;i<properties.size();i++) {
         Attribute prop = (Attribute)properties.get(i);
         propertyMap.put(prop.getName(),getObjectFromString(prop.getValue()));
       }
       DSAclEntry[] acl = null;
       Element ae = e.getChild("acl");
       if (ae != null) {
        acl = aclEntriesFromXML(ae);
       }
       // Records are rebuilt in document order, which is the order toXML wrote them.
       infos[j] = new DSDeletedObjectEventInfo(handle, propertyMap, parents, acl, expungedOnlyDeleted);
      }
      return infos;
     } catch(Exception ex){
        ex.printStackTrace();
        throw new DSException(DSException.ERROR_INTERPRETING_XML,"Error happended when recreate object from XML for DSDeleteEven: ",ex);
     }
  }
  
  public static DSEventObj fromXML(Element root) throws DSException
  {
     try{
         DSServerID serverID = new DSServerID(root.getAttributeValue("serverID"));
         int type = Integer.parseInt(root.getAttributeValue("type"));
         DSHandle principal = new DSHandle(root.getAttributeValue("principal"));
         Locale locale = null;
         if (null != root.getAttributeValue("locale")) {
            String l = root.getAttributeValue("locale");
            String countryCode=null; 
            // Splits the language_country form: for "en_US" the length is 5 and position 2 holds
            // '_', which gives language "en" and country "US". A plain "en" takes the else branch,
            // and only two country characters are ever read.
            if (l.length()>4 && l.substring(2,3).equalsIgnoreCase("_")) {
               countryCode = l.substring(3,5);
               locale = new Locale(l.substring(0,2),countryCode);
            }
            else
             locale = new Locale(l);
         }
        
        // Parsed before the event exists because the constructor needs the records.
        DSDeletedObjectEventInfo[] deletedInfo = deletedObjectEventInfoFromXML(root);
        
        long timestamp = Long.parseLong(root.getAttributeValue("timestamp"));
        String batchID = root.getAttributeValue("batchID");
        int seqNo = Integer.parseInt(root.getAttributeValue("seqNo"));
        int eventCount =Integer.parseInt(root.getAttributeValue("eventCount"));
        Map dataSet = (Map)getObjectFromString(root.getAttributeValue("dataSet"));
        Serializable contentRuleClientData = null;
        String crc = root.getAttributeValue("contentRuleClientData");
        if ( crc != null) {
          contentRuleClientData = (Serializable)getObjectFromString(root.getAttributeValue("contentRuleClientData"));
        }
        DSDeleteEvent event = new DSDeleteEvent(serverID,type,principal,deletedInfo,locale);
        // Batch info, data set, client data, timestamp and trigger command are restored after
        // construction because the constructor takes none of them.
        event.setBatchIDInfo(batchID,seqNo,eventCount);
        event.dataSet = dataSet;
        event.setContentRuleClientData(contentRuleClientData);
        // Assigned after construction so that the event carries the serialized time rather than
        // any time set while it was being built.
        event.timestamp = timestamp;
        event.triggerCommand = eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));
        return event;

     } catch(Exception e){
         e.printStackTrace();
        throw new DSException(DSException.ERROR_INTERPRETING_XML,"Error happended when parse XML for DSDeleteEven: ",e);
     }
  }
  
  
}
