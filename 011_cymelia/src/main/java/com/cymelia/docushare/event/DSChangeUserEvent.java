/*
 * Event that records a change from one user handle to another, on top of the common event data
 * held by DSEventObj. An instance is either built directly or rebuilt by fromXML from the single
 * element that toXML writes, and both sides use the same attribute names. The two user handles are
 * optional: toXML writes each only when it is non-null, and fromXML reads a missing one back as
 * null. Any failure in either direction is printed and rethrown as a DSException carrying a
 * generation or interpretation error code.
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

public class DSChangeUserEvent extends DSEventObj {
    
    /**
     * Keeping this value fixed lets instances serialized by other builds deserialize, as long as
     * the fields stay compatible.
     */
    static final long serialVersionUID = -4335687342076162183L;

    /**
     * Either handle may be null; toXML and fromXML both treat null as an absent attribute.
     */
    private DSHandle fromUser;
    private DSHandle toUser;

    public DSChangeUserEvent(DSServerID serverID, int type, DSHandle principal,
            DSHandle _fromUser, DSHandle _toUser) {
        super(serverID, type, principal);
        // A failed check throws before the user fields are set, so no event object is returned;
        // fromXML relies on this throw being caught and wrapped.
        if (!isValidType(67108864)) {
            throw new IllegalArgumentException("invalid type: " + type);
        }

        fromUser = _fromUser;
        toUser = _toUser;
    }

    public DSHandle getFromUser() {
        return fromUser;
    }

    public DSHandle getToUser() {
        return toUser;
    }

    /**
     * Shows the timestamp twice, once formatted by parseTime and once as the raw number after a
     * dot, followed by the batch position as sequence number out of event count.
     */
    public String toString() {
        return this.getClass().getName() + 
            "[type=" + parseType(type) + 
            ", fromUser=" + fromUser + 
            ", toUser=" + toUser + 
            ",timestamp=" + parseTime(timestamp) + "."+ timestamp+
            " in " + getSequenceNumber() + "th out of "+ getEventsCount()+ 
            " of batch="+ getBatchID() +
            ",principal=" + getPrincipal() + "]";
    }


    /**
     * Fixed at two, one per user field, even when one or both handles are null.
     */
    public int getHandleCount() {
        return 2;
    }

    /**
     * Common event attributes are written first, then the type-specific ones, all on one root
     * element that JDOMUtil turns into the returned string.
     */
    public String toXML() throws com.cymelia.docushare.DSException {

        try {
            Document doc = new Document();
            Element mainElement = new Element("DSChangeUserEvent");
            mainElement.setAttribute("dsXMLVersion", XMLVERSION);
            mainElement.setAttribute("timestamp", Long.toString(timestamp)); 
            mainElement.setAttribute("batchID", batchID);
            mainElement.setAttribute("seqNo", Integer.toString(seqNo));
            mainElement.setAttribute("eventCount", Integer.toString(eventCount));
            // dataSet is converted unconditionally, while contentRuleClientData is written only
            // when non-null, so fromXML can tell that it was absent.
            mainElement.setAttribute("dataSet", DSEventObj.getStringFromObject(dataSet));
            if (null != contentRuleClientData){
                mainElement.setAttribute("contentRuleClientData", DSEventObj.getStringFromObject(contentRuleClientData));
            }
            // triggerCommand, serverID and principal are dereferenced without a null check; a null
            // here throws inside the try and is reported as ERROR_GENERATING_XML.
            mainElement.setAttribute("triggerCommand", triggerCommand.toString());

            mainElement.setAttribute("serverID", serverID.toString());
            mainElement.setAttribute("type", Integer.toString(type));
            mainElement.setAttribute("principal", principal.toString());
            
            if (null != fromUser) {
                mainElement.setAttribute("fromUser", fromUser.toString());
            }
            
            if (null != toUser){
                mainElement.setAttribute("toUser", toUser.toString());
            }

            doc.addContent(mainElement);
            return JDOMUtil.jdomToString(doc);
        } catch (Exception e) {
            // The stack trace is printed, and the original exception is then kept as the cause of
            // the DSException.
            e.printStackTrace();
            throw new DSException(DSException.ERROR_GENERATING_XML, "Error " +
                    " happened in generating XML for DSChangeUserEvent: ", e);
        }
    }

    /**
     * Expects root to be an element in the form that toXML produces. A missing required numeric
     * attribute makes parseInt or parseLong throw NumberFormatException, and the whole call then
     * fails with ERROR_INTERPRETING_XML.
     */
    public static DSEventObj fromXML(Element root)throws DSException {
        try{
            DSServerID serverID = new DSServerID(root.getAttributeValue("serverID"));
            int type = Integer.parseInt(root.getAttributeValue("type"));
            DSHandle principal = new DSHandle(root.getAttributeValue("principal")); 
            
            DSHandle fromUser = null;
            // A missing attribute leaves the handle null, which mirrors toXML omitting it when
            // null.
            if (null != root.getAttributeValue("fromUser")){
                fromUser = new DSHandle(root.getAttributeValue("fromUser"));
            }

            DSHandle toUser = null;
            if (null != root.getAttributeValue("toUser")){
                toUser = new DSHandle(root.getAttributeValue("toUser"));
            }
        
            long timestamp = Long.parseLong(root.getAttributeValue("timestamp"));
            String batchID = root.getAttributeValue("batchID");
            int seqNo = Integer.parseInt(root.getAttributeValue("seqNo"));
            int eventCount = Integer.parseInt(root.getAttributeValue("eventCount"));
            Map dataSet = (Map)DSEventObj.getObjectFromString(root.getAttributeValue("dataSet"));
        
            Serializable contentRuleClientData = null;
            String crc = root.getAttributeValue("contentRuleClientData");
            // crc already holds the attribute value; the lookup is simply repeated for the
            // conversion.
            if (crc != null){
                contentRuleClientData = (Serializable)DSEventObj.getObjectFromString(root.getAttributeValue("contentRuleClientData"));
            }
           
           // The type is validated here; an invalid value makes the constructor throw
           // IllegalArgumentException, which the catch below wraps.
           DSChangeUserEvent event = new DSChangeUserEvent(serverID, type, principal,
           fromUser, toUser);
        
           // Batch info, dataSet, client data, timestamp and trigger command are applied after
           // construction, so the values read from the XML replace whatever the constructor set.
           event.setBatchIDInfo(batchID, seqNo, eventCount);
           event.dataSet = dataSet;
           event.setContentRuleClientData(contentRuleClientData);
           event.timestamp = timestamp;
           // The command is found by looking up the same string that toXML wrote through
           // triggerCommand.toString().
           event.triggerCommand = eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));
        
           return event;
        } catch (Exception e){
            e.printStackTrace();
            throw new DSException(DSException.ERROR_INTERPRETING_XML, "Error " +
            " happened in parsing XML for DSChangeUserEvent: ", e);
        }
        
    }
}
