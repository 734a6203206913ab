/*
 * Event carrying a single configuration description string alongside the common DSEventObj data.
 * The constructor stores the description and then checks the type, throwing
 * IllegalArgumentException when the check fails. toXML writes the common attributes plus an
 * optional "description" attribute on one element, and the static fromXML reads that element back,
 * builds a new event and then restores batch info, data set, client data, timestamp and trigger
 * command. Failures in either direction are wrapped in DSException.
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

public class DSConfigEvent extends DSEventObj {

    static final long serialVersionUID = -1626759447433648210L;

    /**
     * Holds the constructor's description argument; both getDescription and the XML "description"
     * attribute expose it.
     */
    private final String configName;

    public DSConfigEvent(DSServerID serverID, int type, 
                    DSHandle principal, String description) 
    {
        super(serverID, type, principal);
        this.configName = description;
        // The check runs after configName is assigned, but a failure throws, so the partly filled
        // object never reaches the caller.
        if (!isValidType(32768)) {
            throw new IllegalArgumentException("invalid type: " + type);
        }
    }

    public String getDescription(){
        return configName;
    }

    /**
     * Unlike the other event types, this form also appends the server ID at the end.
     */
    public String toString() {
        return this.getClass().getName() + 
            "[type=" + parseType(type) + 
            ",timestamp=" + parseTime(timestamp) + "."+ timestamp+
            ",decscription=" + configName + 
            " in " + getSequenceNumber() + "th out of "+ getEventsCount()+ 
            " of batch="+ getBatchID() +
            ",principal=" + getPrincipal() + 
            ", server=" + getServerID() + "]";
    }

    /**
     * Attributes are written in the common-then-specific order, and a null configName simply
     * leaves out "description".
     */
    public String toXML() throws com.cymelia.docushare.DSException {
    
        try {
            Document doc = new Document();
            Element mainElement = new Element("DSConfigEvent");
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
            
            if (null != configName){
                mainElement.setAttribute("description", configName);
            }

            doc.addContent(mainElement);
            return JDOMUtil.jdomToString(doc);
        } catch (Exception e) {
            // The trace is printed before wrapping, and the original exception stays attached as
            // the cause.
            e.printStackTrace();
            throw new DSException(DSException.ERROR_GENERATING_XML, "Error " +
                    "happened in generating XML for DSConfigEvent: ", e);
        }
   } 

    /**
     * Reads the element produced by toXML. Missing numeric attributes make parseInt or parseLong
     * throw, and a rejected type makes the constructor throw; the catch turns either into
     * ERROR_INTERPRETING_XML.
     */
    public static DSEventObj fromXML(Element root)throws DSException {
        try{
            DSServerID serverID = new DSServerID(root.getAttributeValue("serverID"));
            int type = Integer.parseInt(root.getAttributeValue("type"));
            DSHandle principal = new DSHandle(root.getAttributeValue("principal"));
        
            // This is null when the attribute is absent, which round-trips a null description.
            String description = root.getAttributeValue("description");
        
            
            long timestamp = Long.parseLong(root.getAttributeValue("timestamp"));
            String batchID = root.getAttributeValue("batchID");
            int seqNo = Integer.parseInt(root.getAttributeValue("seqNo"));
            int eventCount = Integer.parseInt(root.getAttributeValue("eventCount"));
            Map dataSet = (Map)DSEventObj.getObjectFromString(root.getAttributeValue("dataSet"));
            Serializable contentRuleClientData = null;
            String crc = root.getAttributeValue("contentRuleClientData");
           
           // Client data is converted only when the attribute is present, mirroring toXML's null
           // check.
           if (crc != null){
               contentRuleClientData = (Serializable)DSEventObj.getObjectFromString(root.getAttributeValue("contentRuleClientData"));
           }
           
           // The base fields are restored only after construction, so the XML values replace any
           // defaults the constructor set.
           DSConfigEvent event = new DSConfigEvent(serverID, type, principal, description);
           event.setBatchIDInfo(batchID, seqNo, eventCount);
           event.dataSet = dataSet;
           event.setContentRuleClientData(contentRuleClientData);
           event.timestamp = timestamp;
           event.triggerCommand = eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));
        
           return event;
        } catch (Exception e){
            e.printStackTrace();
            throw new DSException(DSException.ERROR_INTERPRETING_XML, "Error "+ 
                    " happened in parse XML for DSConfigEvent: ", e);
        }
        
    }

}
