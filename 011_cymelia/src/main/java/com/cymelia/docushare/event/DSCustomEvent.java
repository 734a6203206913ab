/*
 * Event of a caller-defined kind that carries a custom type string, an optional Serializable
 * payload and an optional array of handles, besides the common DSEventObj data. Two constructors
 * differ only in whether a handle array is supplied; without one the handles stay null. toXML
 * writes the scalar values as attributes of one element and the handles as attributes of a child
 * "handles" element. fromXML reverses this, rebuilding the handle array from that child's
 * attribute values and then restoring the base fields on the new event. Errors in either direction
 * become DSException.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class DSCustomEvent extends DSEventObj {

    static final long serialVersionUID = 7576449568620927241L;

    /**
     * The custom type string is free-form and may be null; it is written to XML only when
     * non-null.
     */
    private final String customEventType;
    /**
     * The payload is converted to a string by getStringFromObject for XML and restored by
     * getObjectFromString.
     */
    private Serializable customData;
    /**
     * Null means no handles. The constructor stores the caller's array reference as it is, and
     * getHandles returns the same reference, so later changes to the array are visible through the
     * event.
     */
    private DSHandle[] handles;

    public DSCustomEvent(DSServerID serverID, int type, 
            DSHandle principal, String _customEvtType, 
            Serializable _customData) {
        // The type is validated before any field is set; on failure no event is returned.
        super(serverID, type, principal);
        if (!isValidType(33554432)) {
            throw new IllegalArgumentException("invalid type: " + type);
        }
        this.customEventType = _customEvtType;
        this.customData = _customData;
        // Setting handles to null explicitly makes getHandleCount return 0 and makes toXML skip
        // the handles child.
        handles = null;
    }

    public DSCustomEvent(DSServerID serverID, int type, 
            DSHandle principal, String _customEvtType,
            DSHandle[] handles, Serializable _customData) {
        super(serverID, type, principal);
        if (!isValidType(33554432)) {
            throw new IllegalArgumentException("invalid type: " + type);
        }
        this.customEventType = _customEvtType;
        this.handles = handles;
        this.customData = _customData;
    }

    public String getCustomEventType() {
        return customEventType;
    }

    public DSHandle[] getHandles() {
        return handles;
    }

    public Serializable getCustomData() {
        return customData;
    }

    public String toString() {
        return this.getClass().getName() + 
            "["+
            "type=" + parseType(type) +
            ", cust_event_type=" + customEventType + 
            ",timestamp=" + parseTime(timestamp) + "."+ timestamp+
            " in " + getSequenceNumber() + "th out of "+ getEventsCount()+ 
            " of batch="+ getBatchID() +
            ",principal=" + getPrincipal() + "]";
    }

    /**
     * Counts array slots, so null entries inside the array are counted as well.
     */
    public int getHandleCount() {
        if (handles == null) {
            return 0;
        }
        return handles.length;
    }

    /**
     * Scalar attributes come first, then the optional handles child, all under one root element.
     */
    public String toXML() throws com.cymelia.docushare.DSException {
    
        try{
            Document doc = new Document();
            Element mainElement = new Element("DSCustomEvent");
            mainElement.setAttribute("dsXMLVersion", XMLVERSION);
            mainElement.setAttribute("timestamp", Long.toString(timestamp)); 
            
            mainElement.setAttribute("batchID", batchID);
            mainElement.setAttribute("seqNo", Integer.toString(seqNo));
            mainElement.setAttribute("eventCount", Integer.toString(eventCount));
            mainElement.setAttribute("dataSet", DSEventObj.getStringFromObject(dataSet));
            if (null != contentRuleClientData) {
                mainElement.setAttribute("contentRuleClientData", DSEventObj.getStringFromObject(contentRuleClientData));
            }
            // A null triggerCommand, serverID or principal throws here and is reported as
            // ERROR_GENERATING_XML.
            mainElement.setAttribute("triggerCommand", triggerCommand.toString());

            mainElement.setAttribute("serverID", serverID.toString());
            mainElement.setAttribute("type", Integer.toString(type));
            mainElement.setAttribute("principal", principal.toString());
            
            if (null != customEventType) {
                mainElement.setAttribute("customEventType", customEventType);
            }
            
            if (null != customData){
                mainElement.setAttribute("customData", DSEventObj.getStringFromObject(customData));
            }
            
            // Each handle string becomes both the name and the value of an attribute on the child.
            // JDOM replaces an attribute that has the same name, so duplicates collapse: [h1, h2,
            // h1] is written as two attributes. An empty array still produces an empty child,
            // which is read back as a zero-length array. A null entry throws and is wrapped below.
            if (handles != null) {
                Element le = new Element("handles");
                for (int i = 0; i < handles.length; i++) {
                    le.setAttribute(handles[i].toString(), handles[i].toString());
                }
                mainElement.addContent(le);
            }

            doc.addContent(mainElement);
            return JDOMUtil.jdomToString(doc);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for DSCustomEvent: ", e);
        }
    }

    /**
     * Required numeric attributes that are missing make the parse calls throw, and a rejected type
     * makes the constructor throw; both surface as ERROR_INTERPRETING_XML.
     */
    public static DSEventObj fromXML(Element root)throws DSException {
        try{
            DSServerID serverID = new DSServerID(root.getAttributeValue("serverID"));
            int type = Integer.parseInt(root.getAttributeValue("type"));
            DSHandle principal = new DSHandle(root.getAttributeValue("principal"));
        
            String customEventType = root.getAttributeValue("customEventType");
        
            Serializable customData = null;
            // A payload is restored only when the attribute exists; otherwise it stays null, as
            // toXML left it out.
            if (null != root.getAttributeValue("customData")){
                customData = (Serializable)DSEventObj.getObjectFromString(root.getAttributeValue("customData"));
            }

            DSHandle[] handles = null;
            if (null != root.getChild("handles")) {
                // Only the attribute values are used, in the order that getAttributes returns
                // them, and the names are ignored.
                List handlesList = root.getChild("handles").getAttributes();
                handles = new DSHandle[handlesList.size()];
                for (int i =0; i< handles.length; i++){
                    handles[i] = new DSHandle(((Attribute)handlesList.get(i)).getValue());   
                } 
            }

            long timestamp = Long.parseLong(root.getAttributeValue("timestamp"));
            String batchID = root.getAttributeValue("batchID");
            int seqNo = Integer.parseInt(root.getAttributeValue("seqNo"));
            int eventCount = Integer.parseInt(root.getAttributeValue("eventCount"));
            Map dataSet = (Map)DSEventObj.getObjectFromString(root.getAttributeValue("dataSet"));
            
            Serializable contentRuleClientData = null;
            String crc = root.getAttributeValue("contentRuleClientData");
           
            if (crc != null){
                contentRuleClientData = (Serializable)DSEventObj.getObjectFromString(root.getAttributeValue("contentRuleClientData"));
            }
          
            // The handle-taking constructor is always used, so a missing child gives null handles,
            // the same result as the two-argument form.
            DSCustomEvent event = new DSCustomEvent(serverID, type, principal,
            customEventType, handles, customData);
            event.setBatchIDInfo(batchID, seqNo, eventCount);
            event.dataSet = dataSet;
            event.setContentRuleClientData(contentRuleClientData);
            // The timestamp read from the XML replaces any value set during construction.
            event.timestamp = timestamp;
            event.triggerCommand = eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));
        
            return event;
        } catch (Exception e){
           e.printStackTrace();
           throw new DSException(DSException.ERROR_INTERPRETING_XML, 
               "Error parse XML for DSCustomEvent: ", e);
        }
    }

}
