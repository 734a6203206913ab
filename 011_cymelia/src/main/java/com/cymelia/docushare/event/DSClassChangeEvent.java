/*
 * Event describing a class change, which keeps the old handle, the old title and the new handle
 * alongside the common DSEventObj data. The constructor admits exactly one type value, and all
 * three specific fields are final, so they are fixed once the constructor returns. toXML flattens
 * the event into attributes of a single element, and the static fromXML rebuilds it, restoring the
 * base fields after construction. Each of the three specific values is optional in the XML and
 * comes back as null when its attribute is missing. Errors in either direction are wrapped in
 * DSException.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class DSClassChangeEvent extends DSEventObj {
    
    static final long serialVersionUID = 8637750473400918810L;

    /**
     * Any of these may be null; the XML methods write only the non-null ones.
     */
    private final DSHandle oldHandle;
    private final String oldTitle;
    private final DSHandle newHandle;

    public DSClassChangeEvent(DSServerID serverID, int type,
            DSHandle principal,  DSHandle oldHandle, String oldTitle, 
            DSHandle newHandle) {
        super(serverID, type, principal);
        // The comparison is exact equality, so any other int, including one that merely contains
        // this value's bits, is rejected before the fields are assigned.
        if (type != 524288){
            throw new IllegalArgumentException("invalid type: " + type);
        }
        this.oldHandle = oldHandle;
        this.oldTitle = oldTitle;
        this.newHandle = newHandle;
    }

    public DSHandle getOldHandle(){
        return oldHandle;
    }

    public String getOldTitle(){
        return oldTitle;
    }
    
    public DSHandle getNewHandle(){
        return newHandle;
    }

    /**
     * Specific fields are appended after the common ones, and the raw timestamp follows the
     * formatted one after a dot.
     */
    public String toString() {
        return this.getClass().getName() + 
            "[type=" + parseType(type) + 
            ",timestamp=" + parseTime(timestamp) + "."+ timestamp+
            " in " + getSequenceNumber() + "th out of "+ getEventsCount()+ 
            " of batch="+ getBatchID() +
            ",principal=" + getPrincipal() +
            ",oldHandle=" + oldHandle+
            ",oldTitle=" + oldTitle+
            ",newHandle=" + newHandle+ "]";
    }

    /**
     * Builds the element in the same common-then-specific attribute order as the other event
     * classes, so fromXML can read it by name regardless of order.
     */
    public String toXML() throws com.cymelia.docushare.DSException {

        try {
            Document doc = new Document();
            Element mainElement = new Element("DSClassChangeEvent");
            mainElement.setAttribute("dsXMLVersion", XMLVERSION);
            mainElement.setAttribute("timestamp", Long.toString(timestamp)); 
            mainElement.setAttribute("batchID", batchID);
            mainElement.setAttribute("seqNo", Integer.toString(seqNo));
            mainElement.setAttribute("eventCount", Integer.toString(eventCount));
            mainElement.setAttribute("dataSet", DSEventObj.getStringFromObject(dataSet));
            if (null != contentRuleClientData){ 
                mainElement.setAttribute("contentRuleClientData", DSEventObj.getStringFromObject(contentRuleClientData));
            }
            // A null triggerCommand, serverID or principal throws here and surfaces as
            // ERROR_GENERATING_XML.
            mainElement.setAttribute("triggerCommand", triggerCommand.toString());

            mainElement.setAttribute("serverID", serverID.toString());
            mainElement.setAttribute("type", Integer.toString(type));
            mainElement.setAttribute("principal", principal.toString());
            
            if (oldHandle != null) {
                mainElement.setAttribute("oldHandle", oldHandle.toString());
            }
            // The title goes in verbatim; JDOM rejects characters that are not legal in XML
            // attribute values, and that exception is also wrapped below.
            if (null != oldTitle) {
                mainElement.setAttribute("oldTitle", oldTitle);
            }
            if (null != newHandle) {
                mainElement.setAttribute("newHandle", newHandle.toString());
            }

            doc.addContent(mainElement);
            return JDOMUtil.jdomToString(doc);
        } catch (Exception e) {
            // The trace is printed first, and the cause is then preserved in the DSException.
            e.printStackTrace();
            throw new DSException(DSException.ERROR_GENERATING_XML, "Error " +
                    "happened in generating XML for DSClassChangeEvent: ", e);
        }
    }

    /**
     * Reverses toXML. Required attributes that are missing or non-numeric make the parse calls
     * throw, and an invalid type makes the constructor throw; both end up as
     * ERROR_INTERPRETING_XML.
     */
    public static DSEventObj fromXML(Element root)throws DSException {
        try{
            DSServerID serverID = new DSServerID(root.getAttributeValue("serverID"));
            int type = Integer.parseInt(root.getAttributeValue("type"));
            DSHandle principal = new DSHandle(root.getAttributeValue("principal"));

            DSHandle oldHandle = null;
            if (null != root.getAttributeValue("oldHandle")){
                oldHandle = new DSHandle(root.getAttributeValue("oldHandle"));
            }
            DSHandle newHandle = null;
            if (null != root.getAttributeValue("newHandle")){
                newHandle = new DSHandle(root.getAttributeValue("newHandle"));
            }
            // A missing oldTitle gives null, which matches toXML skipping a null title.
            String title = root.getAttributeValue("oldTitle");
            
            long timestamp = Long.parseLong(root.getAttributeValue("timestamp"));
            String batchID = root.getAttributeValue("batchID");
            int seqNo = Integer.parseInt(root.getAttributeValue("seqNo"));
            int eventCount = Integer.parseInt(root.getAttributeValue("eventCount"));
            Map dataSet = (Map)DSEventObj.getObjectFromString(root.getAttributeValue("dataSet"));
            Serializable contentRuleClientData = null;
            String crc = root.getAttributeValue("contentRuleClientData");
            if (crc != null){
                // The value fetched into crc is read again here for the conversion and then cast
                // to Serializable.
                contentRuleClientData = (Serializable)DSEventObj.getObjectFromString(root.getAttributeValue("contentRuleClientData"));
            }
            // The constructor must run first because the specific fields are final; the mutable
            // base fields are set afterwards.
            DSClassChangeEvent event = new DSClassChangeEvent(serverID, type, principal, 
                    oldHandle, title, newHandle);
            event.setBatchIDInfo(batchID, seqNo, eventCount);
            event.dataSet = dataSet;
            event.setContentRuleClientData(contentRuleClientData);
            // Setting the timestamp directly after construction overrides any value the
            // constructor assigned, so the serialized time is kept.
            event.timestamp = timestamp;
            event.triggerCommand = eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));
            return event;
        
        }catch (Exception e){
            e.printStackTrace();
            throw new DSException(DSException.ERROR_INTERPRETING_XML, "Error " +
            "happened in parsing XML for DSClassChangeEvent: ", e);
        }
    }



}
