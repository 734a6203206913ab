/*
 * Carries an event about a single document, identified by an optional handle, and converts it to
 * and from an XML string. toXML writes every field as an attribute of one DSDocumentEvent element
 * with no child elements, and leaves out document, locale and content rule client data when they
 * are null. fromXML reads the same attribute names back and builds the event through the
 * constructor. It then restores batch info, data set, client data, timestamp and trigger command
 * on the new object.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The document based event.
 */
public class DSDocumentEvent extends DSEventObj implements DSEventObject{
  static final long serialVersionUID=-8157251574544651151L;
  
  // the handle of the document affected; may be null
  private final DSHandle document;
  
  private Locale locale;

  public DSDocumentEvent(
    DSServerID _serverID,  // the server the event originated from
    int _type,             // the event type
    DSHandle _document,    // affected document, null if unspecified
    DSHandle _principal,    // the (client) user causing this event
    Locale _locale)
  {
    super(_serverID,_type,_principal);
    // validate type
    if (!isValidType(1536)) {
      throw new IllegalArgumentException("invalid type: " + type);
    }
    this.document = _document;
    this.locale = _locale;
  }
  
  /**
   * Returns the handle of the affected document.  May be null.
   */
  public DSHandle getDocumentHandle() {
    return document;
  }
  
  public Locale getLocale() {
    return this.locale;
  }

  
  @Override
  public String toString() {
    return getClass().getName()+"[type="+parseType(type)+
      ", document="+document+
      ",timestamp="+parseTime(timestamp)+"."+timestamp+
      " in "+getSequenceNumber()+"th out of "+getEventsCount()+" of batch="+getBatchID()+
      ",principal="+getPrincipal()+"]";
  }

  @Override
  public DSHandle getObjectHandle() {
    // Returns the same handle as getDocumentHandle, for the DSEventObject contract, and may be
    // null.
    return document;
  }

  /**
   * For number of objects in this event.
   * 
   * @see com.cymelia.docushare.event.DSEvent#getHandleCount
   */
  @Override
  public int getHandleCount() {
    // Always 1, even when the document handle is null.
    return 1;
  }
 
  
  /**
   * Overrode for the difference between the super class and this class
   */
  @Override
  public String toXML() throws DSException
  {
    try{
         Document doc = new Document();
         Element mainElement = new Element("DSDocumentEvent");
         mainElement.setAttribute("dsXMLVersion", XMLVERSION);
         mainElement.setAttribute("timestamp", Long.toString(timestamp));
         mainElement.setAttribute("batchID", batchID);
         mainElement.setAttribute("seqNo", Integer.toString(seqNo));
         mainElement.setAttribute("eventCount", Integer.toString(eventCount));
         mainElement.setAttribute("dataSet", getStringFromObject(dataSet));
         if (null != contentRuleClientData) {
          mainElement.setAttribute("contentRuleClientData", getStringFromObject(contentRuleClientData));
         }
         // Written as text so that fromXML can map it back through eventTriggerCommandMap.
         mainElement.setAttribute("triggerCommand", triggerCommand.toString());
         mainElement.setAttribute("serverID", serverID.toString()); 
         mainElement.setAttribute("type", Integer.toString(type));
         mainElement.setAttribute("principal", principal.toString());
         // Left out when null, and fromXML then keeps document null.
         if (null != this.document)
             mainElement.setAttribute("document", this.document.toString());
         if (null != locale)
             mainElement.setAttribute("locale", locale.toString());
      
         doc.addContent(mainElement);
         
         return JDOMUtil.jdomToString(doc);
     } catch(Exception e){
        e.printStackTrace();
        throw new DSException(DSException.ERROR_GENERATING_XML,"Error happended when generating XML for DSDocumentEvent: ",e);
     }
  }
  
  public static DSEventObj fromXML(Element root) throws DSException
  {
     try{
         DSServerID serverID = new DSServerID(root.getAttributeValue("serverID"));
         int type = Integer.parseInt(root.getAttributeValue("type"));
         DSHandle principal = new DSHandle(root.getAttributeValue("principal"));
         DSHandle document = null;
         if (null != root.getAttributeValue("document")) {
                document = new DSHandle(root.getAttributeValue("document"));
         }
         Locale locale = null;
         if (null != root.getAttributeValue("locale")) {
            String l = root.getAttributeValue("locale");
            String countryCode=null; 
            // Uses the same locale split as the delete event: "fr_CA" becomes language "fr" and
            // country "CA", while "fr", or any string of four characters or fewer, goes to the
            // one-argument constructor.
            if (l.length()>4 && l.substring(2,3).equalsIgnoreCase("_")) {
               countryCode = l.substring(3,5);
               locale = new Locale(l.substring(0,2),countryCode);
            }
            else
             locale = new Locale(l);
         }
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
        // The constructor takes document before principal, which differs from the order of the
        // parsed values above.
        DSDocumentEvent event = new DSDocumentEvent(serverID,type,document,principal,locale);
        event.setBatchIDInfo(batchID,seqNo,eventCount);
        event.dataSet = dataSet;
        event.setContentRuleClientData(contentRuleClientData);
        // Assigned after construction so that the serialized time replaces any time set while the
        // event was being built.
        event.timestamp = timestamp;
        event.triggerCommand = eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));
        return event;

     } catch(Exception e){
        e.printStackTrace();
        throw new DSException(DSException.ERROR_INTERPRETING_XML,"Error happended when parse XML for DSDocumentEvent: ",e);
     }
  }
  
}
