package com.cymelia.docushare.event;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A <code>DSTimeEvent</code> is a scheduled subscription event.
 * Its type is SUBSCRIBE_DAILY or SUBSCRIBE_WEEKLY.
 *<p>
 * The string descriptions of these events are
 * <code>DSTimeEvent.DAILY</code> and <code>DSTimeEvent.WEEKLY</code>.
 *
 */
public class DSTimeEvent extends DSEventObj {

    /**
     * Descriptions of the daily and weekly events.
     *
     */
    public static final String DAILY = "Daily";
    /**
     * These strings are not checked against the description argument.
     */
    public static final String WEEKLY = "Weekly";

    private final String description;
    


    /**
     * @param serverID      the source of this event notification.
     * @param type          the event that occured.
     * @param principal     the handle for the user whose actions caused this event.
     * @param description   description of subscribed objects check event.
     * @throws IllegalArgumentException thrown if event type is invalid.
     */
    public DSTimeEvent (DSServerID serverID, int type, DSHandle principal, String description) {
        super (serverID, type, principal);
        this.description = description;
        // The description is assigned before the check, which tests the SUBSCRIBE_EVENTS mask, not
        // the type argument. With the base isValidType this never throws.
        if ( !this.isValidType( SUBSCRIBE_EVENTS ) ) {
            throw new IllegalArgumentException ("invalid type: "+type);
        }
    }

    /**
     * returns the description of the subscribe event.
	 * @return description of the subscribed objects event.
     */
    public String getDescription () {
        return this.description;
    }

   /**
    * The string representation of the event includes the event type,
    * the user who caused the event, the server ID,
    * the timestamp of the event, the required event information,
    * and any other event specific information.
    */
    public String toString () {
        // Uses toExternalForm for the server, unlike the other events; a null server ID throws
        // here.
        return this.getClass ().getName ()+
            "[type="+this.parseType (this.type)+
            ",timestamp="+this.parseTime (this.timestamp)+"."+this.timestamp+
            ",description="+this.description+
            " in "+this.getSequenceNumber ()+"th out of "+this.getEventsCount ()+" of batch="+this.getBatchID ()+
            ",principal="+this.getPrincipal ()+
            ",server="+this.getServerID ().toExternalForm ()+"]";
    }

    public String toXML() throws DSException {
        try {
            Document doc = new Document();
            Element mainElement = new Element("DSTimeEvent");
            mainElement.setAttribute("dsXMLVersion", XMLVERSION);
            mainElement.setAttribute("timestamp", Long.toString(timestamp));
            mainElement.setAttribute("batchID", batchID);
            mainElement.setAttribute("seqNo", Integer.toString(seqNo));
            mainElement.setAttribute("eventCount", Integer.toString(eventCount));
            mainElement.setAttribute("dataSet", DSEventObj.getStringFromObject(dataSet));
            if (null != contentRuleClientData) {
                mainElement.setAttribute("contentRuleClientData", DSEventObj.getStringFromObject(contentRuleClientData));
            }
            mainElement.setAttribute("triggerCommand", triggerCommand.toString());
            mainElement.setAttribute("serverID", serverID.toString());
            mainElement.setAttribute("type", Integer.toString(type));
            mainElement.setAttribute("principal", principal.toString());
            if (null != description) {
                mainElement.setAttribute("description", description);
            }
            doc.addContent(mainElement);
            return JDOMUtil.jdomToString(doc);
        } catch (Exception e) {
            throw new DSException(DSException.ERROR_GENERATING_XML, "Error happened in generating XML for DSTimeEvent: ", e);
        }
    }

    public static DSEventObj fromXML(Element root) throws DSException {
        try {
            DSServerID serverID = new DSServerID(root.getAttributeValue("serverID"));
            int type = Integer.parseInt(root.getAttributeValue("type"));
            DSHandle principal = new DSHandle(root.getAttributeValue("principal"));
            String description = root.getAttributeValue("description");
            long timestamp = Long.parseLong(root.getAttributeValue("timestamp"));
            String batchID = root.getAttributeValue("batchID");
            int seqNo = Integer.parseInt(root.getAttributeValue("seqNo"));
            int eventCount = Integer.parseInt(root.getAttributeValue("eventCount"));
            Map dataSet = (Map) DSEventObj.getObjectFromString(root.getAttributeValue("dataSet"));
            Serializable contentRuleClientData = null;
            if (root.getAttributeValue("contentRuleClientData") != null) {
                contentRuleClientData = (Serializable) DSEventObj.getObjectFromString(root.getAttributeValue("contentRuleClientData"));
            }
            DSTimeEvent event = new DSTimeEvent(serverID, type, principal, description);
            event.setBatchIDInfo(batchID, seqNo, eventCount);
            event.dataSet = dataSet;
            event.setContentRuleClientData(contentRuleClientData);
            event.timestamp = timestamp;
            event.triggerCommand = eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));
            return event;
        } catch (Exception e) {
            throw new DSException(DSException.ERROR_INTERPRETING_XML, "Error happened in parsing XML for DSTimeEvent: ", e);
        }
    }
}
