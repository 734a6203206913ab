/*
 * Carries a federation server ID and a member server ID alongside the base event data inherited
 * from DSEventObj. The event is turned into XML and back: toXML writes every base field and both
 * IDs as attributes of a single DSFederationMemberEvent element. fromXML reads those attributes,
 * rebuilds the event through the constructor, then restores batch info, data set, client data,
 * timestamp and trigger command in that order. Both IDs are final, so only the constructor can set
 * them.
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

/**
	<code>DSFederationMemberEvent</code> is used to track the event of
	federation member has been added or removed from this server
*/
public class DSFederationMemberEvent extends DSEventObj {

	// serialVersionUID
	static final long serialVersionUID = -7586375008691061474l;

    /**
     * Federation ID; may be null, in which case toXML leaves out the fedId attribute and fromXML
     * passes null back.
     */
    private final DSServerID _fedId;
    /**
     * Member ID; may be null, handled the same way through the memberId attribute.
     */
    private final DSServerID _memberId;

    public DSFederationMemberEvent( DSServerID serverID, int type, DSHandle principal,DSServerID fedID, DSServerID mbrID) {
        super(serverID, type, principal);
        this._fedId = fedID;
        this._memberId = mbrID;
	    // The two fixed codes are passed to the inherited isValidType; unless both are accepted,
	    // the constructor throws IllegalArgumentException quoting the type argument.
	    if( isValidType(2097152) &&
            isValidType(4194304) );
        else throw new IllegalArgumentException("invalid type: " + type);
    }
    /**
        Return the DSServerID of the federation
    */
    public DSServerID getFederationID() {
        return _fedId;
    }
    /**
        Return the DSServerID of the federation member
    */
    public DSServerID getMemberID() {
        return _memberId;
    }

    @Override
    public String toString() {
        // Shows the type through parseType and the timestamp both formatted by parseTime and raw
        // after a dot. With sequence number 3 and event count 10, the batch part reads "in 3th out
        // of 10 of batch=...".
        return getClass().getName()
            + "[type=" + parseType(type)
            + ",timestamp=" + parseTime(timestamp) + "." + timestamp
            + ",FederationId=" + _fedId.toString()
            + ",memberId=" + _memberId.toString()
            + " in " + getSequenceNumber() + "th out of " + getEventsCount() + " of batch=" + getBatchID()
            + ",principal=" + getPrincipal() + ",server=" + getServerID().toString() + "]";
    }

    @Override
    public String toXML() throws DSException{

        try{
            // Builds a document with one element and no child content; every value goes into an
            // attribute.
            Document doc = new Document();
            Element mainElement = new Element("DSFederationMemberEvent");
            mainElement.setAttribute("dsXMLVersion", DSEventObj.XMLVERSION);

            mainElement.setAttribute("timestamp", Long.toString(this.timestamp));
            mainElement.setAttribute("batchID", this.batchID);
            mainElement.setAttribute("seqNo", Integer.toString(this.seqNo));
            mainElement.setAttribute("eventCount", Integer.toString(this.eventCount));
            mainElement.setAttribute("dataSet", DSEventObj.getStringFromObject(this.dataSet));
            // contentRuleClientData is optional and written only when set, while dataSet is
            // written unconditionally through getStringFromObject.
            if (null != this.contentRuleClientData)
                mainElement.setAttribute("contentRuleClientData", DSEventObj.getStringFromObject(this.contentRuleClientData));
            // The trigger command is stored by its enum constant name, for example FEDERATION,
            // which fromXML looks up again.
            mainElement.setAttribute("triggerCommand", this.triggerCommand.toString());

            mainElement.setAttribute("serverID", this.serverID.toString());
            mainElement.setAttribute("type", Integer.toString(this.type));
            mainElement.setAttribute("principal", this.principal.toString());

            // Optional ID attributes; their absence is what fromXML reads as null.
            if (null != this._fedId)
                mainElement.setAttribute("fedId", this._fedId.toString());
            if (null != this._memberId)
                mainElement.setAttribute("memberId", this._memberId.toString());

            doc.addContent(mainElement);
            return JDOMUtil.jdomToString(doc);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is printed and rethrown as a DSException with ERROR_GENERATING_XML, so
            // callers handle one checked exception type.
            throw new DSException(DSException.ERROR_GENERATING_XML, "Error happend when generating XML for DSFederationMemberEvent: ", e);
        }

    }

    /**
     * Reverses toXML from an already parsed element. type, timestamp, seqNo and eventCount must be
     * present and numeric, because Integer.parseInt and Long.parseLong throw on null or bad text.
     * Any such failure is reported as a DSException with ERROR_INTERPRETING_XML.
     */
    public static DSEventObj fromXML(Element root) throws DSException{
    	try{
        	DSServerID serverID = new DSServerID(root.getAttributeValue("serverID"));
            int type = Integer.parseInt(root.getAttributeValue("type"));
            DSHandle principal = new DSHandle(root.getAttributeValue("principal"));

            DSServerID fedID = null;
            if (null != root.getAttributeValue("fedId"))
                fedID = new DSServerID(root.getAttributeValue("fedId"));
            DSServerID mbrID = null;
            if (null != root.getAttributeValue("memberId"))
                mbrID = new DSServerID(root.getAttributeValue("memberId"));

            long timestamp = Long.parseLong(root.getAttributeValue("timestamp"));
            String batchID = root.getAttributeValue("batchID");
            int seqNo = Integer.parseInt(root.getAttributeValue("seqNo"));
            int eventCount = Integer.parseInt(root.getAttributeValue("eventCount"));
            // dataSet is read back unconditionally and cast to Map; contentRuleClientData is read
            // only when its attribute exists.
            Map dataSet = (Map)DSEventObj.getObjectFromString(root.getAttributeValue("dataSet"));
            Serializable contentRuleClientData = null;
            String crc = root.getAttributeValue("contentRuleClientData");
            if (crc != null)
                contentRuleClientData = (Serializable)DSEventObj.getObjectFromString(root.getAttributeValue("contentRuleClientData"));

            // The constructor runs before the restored fields are set, so its type check sees only
            // the parsed arguments.
            DSFederationMemberEvent newEvent = new DSFederationMemberEvent(serverID, type, principal, fedID, mbrID);
            newEvent.setBatchIDInfo(batchID, seqNo, eventCount);
            newEvent.dataSet = dataSet;
            newEvent.setContentRuleClientData(contentRuleClientData);
            // This assignment overwrites whatever timestamp the base constructor set, keeping the
            // one that was serialized.
            newEvent.timestamp = timestamp;
            // The stored command name is mapped back to a constant through eventTriggerCommandMap.
            newEvent.triggerCommand = eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));

            return newEvent;
        }catch (Exception e) {
            e.printStackTrace();
            throw new DSException(DSException.ERROR_INTERPRETING_XML, "Error happened when parse XML for DSFederationMemberEvent: ", e);
        }
    }

}
