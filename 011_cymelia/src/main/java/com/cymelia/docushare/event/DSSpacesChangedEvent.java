/*
 * Represents a change to a named space as an event, adding an optional space name to the server,
 * type, principal and batch data held by DSEventObj. toXML writes every field as an attribute of
 * one DSSpacesChangedEvent element, and fromXML rebuilds an event from such an element, so the
 * attribute names in the two methods must stay in step. Object-valued fields travel as strings
 * made by getStringFromObject and read back by getObjectFromString.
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

public class DSSpacesChangedEvent extends DSEventObj {
	static final long serialVersionUID = 2786088478086672610L;
	/**
	 * Stays null when no space name is given; toXML then leaves out the spaceName attribute and
	 * fromXML reads null back, so the null survives a round trip.
	 */
	String spaceName = null;

	public DSSpacesChangedEvent(DSServerID serverID, int type, DSHandle principal, String spaceName){
		super(serverID, type, principal);
		this.spaceName = spaceName;
	}
	
	public String getSpaceName() {
		return this.spaceName;
	}
	
	// Convert to/from XML
	@Override
	public String toXML() throws DSException {
		try {
			Document doc = new Document();
			Element mainElement = new Element ("DSSpacesChangedEvent");
			mainElement.setAttribute("dsXMLVersion", XMLVERSION);
			mainElement.setAttribute("timestamp", Long.toString(timestamp));
			mainElement.setAttribute("batchID", batchID);
			mainElement.setAttribute("seqNo", Integer.toString(seqNo)); 
			mainElement.setAttribute("eventCount", Integer.toString(eventCount)); 
			mainElement.setAttribute("dataSet", getStringFromObject(dataSet));
			if(null != contentRuleClientData){
				// Set attribute only when it is not null; fromXML treats a present
				// attribute as a serialized Serializable
				mainElement.setAttribute("contentRuleClientData", getStringFromObject(contentRuleClientData));
			}
			// triggerCommand, serverID and principal are dereferenced without a check, so a null
			// in any of them lands in the catch below and surfaces as ERROR_GENERATING_XML.
			mainElement.setAttribute("triggerCommand", triggerCommand.toString());
			mainElement.setAttribute("serverID", serverID.toString());
			mainElement.setAttribute("type", Integer.toString(type));
			mainElement.setAttribute("principal", principal.toString());
			if (null != spaceName) {
					mainElement.setAttribute("spaceName", spaceName);
			}
			doc.addContent(mainElement);
			return JDOMUtil.jdomToString(doc);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSException(DSException.ERROR_GENERATING_XML, "Error happened when generating XML for DSSpacesChangedEvent: ", e);
		}
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	static public DSEventObj fromXML(Element root) throws DSException {
		try{
			DSServerID serverID = new DSServerID(root.getAttributeValue("serverID"));
			// Integer.parseInt and Long.parseLong fail on a missing attribute, so type, timestamp,
			// seqNo and eventCount are required; any such failure is rethrown as
			// ERROR_INTERPRETING_XML.
			int type =  Integer.parseInt(root.getAttributeValue("type"));
			DSHandle principal = new DSHandle(root.getAttributeValue("principal"));
			String spaceName = root.getAttributeValue("spaceName"); // Space Name
			long timestamp = Long.parseLong(root.getAttributeValue("timestamp"));
			String batchID = root.getAttributeValue("batchID");
			int seqNo = Integer.parseInt(root.getAttributeValue("seqNo"));
			int eventCount = Integer.parseInt(root.getAttributeValue("eventCount"));
			Map dataSet = (Map)getObjectFromString(root.getAttributeValue("dataSet"));
			Serializable contentRuleClientData = null;
			String crc = root.getAttributeValue("contentRuleClientData");
			if(crc != null){
				contentRuleClientData = (Serializable)getObjectFromString(root.getAttributeValue("contentRuleClientData"));
			}
			DSSpacesChangedEvent event = new DSSpacesChangedEvent(serverID, type, principal, spaceName);
			event.setBatchIDInfo(batchID, seqNo, eventCount);
			event.dataSet = dataSet;
			event.setContentRuleClientData(contentRuleClientData);
			// These fields are assigned after construction, so the event ends up with the values
			// read from XML whatever the constructor chain set.
			event.timestamp = timestamp;
			// The command is looked up by the name toXML wrote with toString; a name missing from
			// eventTriggerCommandMap yields null.
			event.triggerCommand = eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));							
			return event;
		}catch ( Exception e ) {
			e.printStackTrace();
			throw new DSException(DSException.ERROR_INTERPRETING_XML, "Error happened when parse XML for DSSpacesChangedEvent: ", e );
		}
	}
}
