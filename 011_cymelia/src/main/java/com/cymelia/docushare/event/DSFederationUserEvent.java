/*
 * Carries a user mapping between servers: the handle mapped from, the handle mapped to, and a list
 * of further mapped-to handles. The federation ID it reports is simply the base server ID. toXML
 * and fromXML turn the event into a single DSFederationUserEvent element and back, keeping the
 * list as attributes of a MapToList child. The list can grow one entry at a time through
 * addMapToEntry, as fromXML does. setMapToList instead replaces it with the result of a database
 * query made through a connection borrowed from BackendServerImpl.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.DSAPICommand;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
	<code>DSFederationUserEvent</code> is used to track the event of
	user has been mapped or unmapped to/from another server
*/
public class DSFederationUserEvent extends DSEventObj {

	// serialVersionUID
	static final long serialVersionUID = -1453120174185294537l;

    private final DSHandle _mapfrom;
    private final DSHandle _mapto;
    /**
     * Starts empty; toXML writes the MapToList child only when this list is non-null and holds
     * entries.
     */
    private List<DSHandle> mapToList = new ArrayList<DSHandle>();

    public DSFederationUserEvent( DSServerID serverID, int type, DSHandle principal, DSHandle _from, DSHandle _to) {
        super(serverID, type, principal);
        this._mapfrom = _from;
        this._mapto = _to;
	    // Unless the inherited isValidType accepts both fixed codes, the constructor throws
	    // IllegalArgumentException quoting the type argument.
	    if( isValidType(8388608) &&
            isValidType(16777216) );
        else throw new IllegalArgumentException("invalid type: " + type);
    }
    /**
        Return the DSServerID of the federation
    */
    public DSServerID getFederationID() {
        // No separate field is kept; the ID comes from the server ID passed to the base
        // constructor.
        return getServerID();
    }
    /**
        Return the DSHandle of the user mapped from the federation
    */
    public DSHandle getUserMappedFrom() {
        return _mapfrom;
    }
    /**
        Return the DSHandle of the user mapped to the federation
    */
    public DSHandle getUserMappedTo() {
        return _mapto;
    }
    @Override
    public String toString() {
        // Unlike the XML form, this text leaves out mapToList.
        return getClass().getName()
            + "[type=" + parseType(type)
            + ",mapFrom=" + _mapfrom
            + ",mapto=" + _mapto
            + ",timestamp=" + parseTime(timestamp) + "." + timestamp
            + " in " + getSequenceNumber() + "th out of " + getEventsCount() + " of batch=" + getBatchID()
            + ",principal=" + getPrincipal() + ",server=" + getServerID() + "]";
    }

    @Override
    public String toXML() throws DSException {
        try{
            Document doc = new Document();
            Element mainElement = new Element("DSFederationUserEvent");
            mainElement.setAttribute("dsXMLVersion", DSEventObj.XMLVERSION);

            mainElement.setAttribute("timestamp", Long.toString(this.timestamp));
            mainElement.setAttribute("batchID", this.batchID);
            mainElement.setAttribute("seqNo", Integer.toString(this.seqNo));
            mainElement.setAttribute("eventCount", Integer.toString(this.eventCount));
            mainElement.setAttribute("dataSet", DSEventObj.getStringFromObject(this.dataSet));
            if (null != this.contentRuleClientData)
                mainElement.setAttribute("contentRuleClientData", DSEventObj.getStringFromObject(this.contentRuleClientData));
            mainElement.setAttribute("triggerCommand", this.triggerCommand.toString());

            mainElement.setAttribute("serverID", this.serverID.toString());
            mainElement.setAttribute("type", Integer.toString(this.type));
            mainElement.setAttribute("principal", this.principal.toString());

            if (null != this._mapfrom)
                mainElement.setAttribute("mapfrom", this._mapfrom.toString());
            if (null != this._mapto)
                mainElement.setAttribute("mapto", this._mapto.toString());

            // An empty list adds no child, so fromXML later sees no MapToList and leaves the
            // rebuilt list empty.
            if (null != mapToList && mapToList.size() != 0)
            {
                Element mapListElement = new Element("MapToList");
                for (int i = 0; i < mapToList.size(); i ++)
                {
                    // Each handle's string is both the attribute name and the value, and JDOM's
                    // setAttribute replaces an attribute of the same name, so equal handles
                    // collapse: handles A, B, A give two attributes.
                    mapListElement.setAttribute(mapToList.get(i).toString(), mapToList.get(i).toString());
                }
                mainElement.addContent(mapListElement);
            }

            doc.addContent(mainElement);
            return JDOMUtil.jdomToString(doc);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DSException(DSException.ERROR_GENERATING_XML, "Error happend when generating XML for DSFederationUserEvent: ", e);
        }

    }
    /**
     * Reverses toXML; type, timestamp, seqNo and eventCount must be present and numeric. A failure
     * is reported as a DSException with ERROR_INTERPRETING_XML.
     */
    public static DSEventObj fromXML(Element root) throws DSException{
    	try{
        	DSServerID serverID = new DSServerID(root.getAttributeValue("serverID"));
            int type = Integer.parseInt(root.getAttributeValue("type"));
            // Here principal, mapfrom and mapto are all optional and become null when absent,
            // whereas DSFederationMemberEvent.fromXML always builds a principal.
            DSHandle principal = null;
            if (null != root.getAttributeValue("principal"))
                principal = new DSHandle(root.getAttributeValue("principal"));

            DSHandle _from = null;
            if (null != root.getAttributeValue("mapfrom"))
                _from = new DSHandle(root.getAttributeValue("mapfrom"));
            DSHandle _to = null;
            if (null != root.getAttributeValue("mapto"))
                _to = new DSHandle(root.getAttributeValue("mapto"));

            long timestamp = Long.parseLong(root.getAttributeValue("timestamp"));
            String batchID = root.getAttributeValue("batchID");
            int seqNo = Integer.parseInt(root.getAttributeValue("seqNo"));
            int eventCount = Integer.parseInt(root.getAttributeValue("eventCount"));
            Map dataSet = (Map)DSEventObj.getObjectFromString(root.getAttributeValue("dataSet"));
            Serializable contentRuleClientData = null;
            String crc = root.getAttributeValue("contentRuleClientData");
            if (crc != null)
                contentRuleClientData = (Serializable)DSEventObj.getObjectFromString(root.getAttributeValue("contentRuleClientData"));

            DSFederationUserEvent newEvent = new DSFederationUserEvent(serverID, type, principal, _from, _to);
            newEvent.setBatchIDInfo(batchID, seqNo, eventCount);
            newEvent.dataSet = dataSet;
            newEvent.setContentRuleClientData(contentRuleClientData);
            newEvent.timestamp = timestamp;

            // Defaults to COMMAND_UNKNOWN, so a missing or empty triggerCommand attribute still
            // leaves a command set; otherwise the stored name is looked up.
            newEvent.triggerCommand = DSEventTriggerCommand.COMMAND_UNKNOWN;
            if (null != root.getAttributeValue("triggerCommand") && 
                    !root.getAttributeValue("triggerCommand").equals(""))
                newEvent.triggerCommand = eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));

            // Every attribute of MapToList is read back by its value and appended through
            // addMapToEntry; attributes whose value is null are skipped.
            if (null != root.getChild("MapToList"))
            {
                List mt = root.getChild("MapToList").getAttributes();
                for (int i = 0; i < mt.size(); i ++)
                {
                    if (null != ((Attribute)mt.get(i)).getValue())
                        newEvent.addMapToEntry(new DSHandle(((Attribute)mt.get(i)).getValue()));
                }
            }

            return newEvent;
        }catch (Exception e) {
            e.printStackTrace();
            throw new DSException(DSException.ERROR_INTERPRETING_XML, "Error happened when parse XML for DSFederationUserEvent: ", e);
        }
    }

    /**
     * Fills mapToList from the database for the given handle, using a connection requested for
     * GET_FED_REMOTE_MAPPING_USER_LIST.
     */
    public void setMapToList(DSHandle from) throws DSException {
		DbConnection connection = null;
		BackendServerImpl server = BackendServerImpl.getInstance();

		try{
            connection = server.getConnection(DSAPICommand.GET_FED_REMOTE_MAPPING_USER_LIST);
            // Assigns a new list rather than appending, so entries added earlier with
            // addMapToEntry are dropped.
            mapToList = connection.getRemoteUserMappingList(from);
		}
		catch(DSException e) {
			server.logger.error("DSFederationUserEvent.setMapTo: caught exception " + e.getClass().getName() +
							    " with message: " + e.getMessage());
		    // Only DSException is caught, logged and rethrown unchanged; other exceptions pass
		    // through without the log line.
		    throw e;
		}
		finally {
			// Runs on success and failure; if getConnection itself threw, connection is still null
			// and nothing is released.
			if (connection != null) server.releaseConnection(connection);
		}
	}

    /**
     * Appends without a duplicate check, so the list may hold equal handles that toXML later
     * merges into one attribute.
     */
    public void addMapToEntry(DSHandle hd){
        mapToList.add(hd);
    }

    /**
     * Returns the field itself, so a caller's changes to the list show up in this event and in its
     * XML.
     */
    public List<DSHandle> getMapToList(){
        return mapToList;
    }
}
