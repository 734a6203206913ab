/*
 * Represents a login, identified either by a principal handle or, when no principal is known, by a
 * domain and user name, and converts it to and from a JDOM XML string. Each constructor fixes
 * which identity is used. toXML writes the principal attribute when one is set and the domain and
 * username attributes otherwise. The static fromXML picks the constructor by whether the principal
 * attribute is present, then restores the base-class batch, timestamp, data and trigger fields.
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

/** This event is generated when a user logs in.
  */
public class DSLoginEvent
    extends DSEventObj
{
    static final long serialVersionUID = -6844168828806081384L;

    //domain name
    private String domain = "";

    //user name in that domain
    private String username = "";

    /**
     * Creates a login event for a known principal.
     * 
     * @param type the event type.
     * @param principal the user that is being logged in.
     */
    public DSLoginEvent(DSServerID serverID, int type, DSHandle principal)
    {
        super(serverID, type, principal);
        // Rejects construction with IllegalArgumentException when the base-class type check fails.
        if (!isValidType(1)) {
            throw new IllegalArgumentException("invalid type: " + type);
        }
    }

    /**
     * Creates a login event identified by domain and user name, without a principal.
     * 
     * @param type the event type.
     */
    public DSLoginEvent(DSServerID serverID, int type, String domain,
                        String username)
    {
        // Passes a null principal, which toXML later uses to decide to write the domain and
        // username instead.
        super(serverID, type, (DSHandle) null);
        if (!isValidType(2)) {
            throw new IllegalArgumentException("invalid type: " + type);
        }
        this.domain = domain;
        this.username = username;
    }

    /**
     * Returns an empty string, not null, for an event built with a principal, because only the
     * other constructor assigns the domain.
     */
    public String getDomainName()
    {
        return this.domain;
    }

    /**
     * the user name within the domain
     */
    public String getUserName()
    {
        return this.username;
    }

    @Override
    public String toString()
    {
        // Shows domain and username even when they are the empty defaults of a principal-based
        // event.
        return (getClass().getName() + "[type=" + parseType(type)
                + ",timestamp=" + parseTime(timestamp) + "." + timestamp
                + ",domain=" + domain + ", username=" + username + " in "
                + getSequenceNumber() + "th out of " + getEventsCount()
                + " of batch=" + getBatchID() + ",principal="
                + getPrincipal() + ",server=" + getServerID() + "]");
    }


    @Override
    public String toXML()
        throws DSException
    {
        Document doc = null;
        try {
            doc = new Document();
            Element mainElement = new Element("DSLoginEvent");
            
            mainElement.setAttribute("dsXMLVersion", XMLVERSION);
            // These are the same base-class attributes the other event types write, and fromXML
            // reads them back by name; contentRuleClientData is the optional one.
            mainElement.setAttribute("timestamp", Long.toString(timestamp));
            mainElement.setAttribute("batchID", batchID);
            mainElement.setAttribute("seqNo", Integer.toString(seqNo));
            mainElement.setAttribute("eventCount",
                                     Integer.toString(eventCount));
            
            mainElement.setAttribute("dataSet", getStringFromObject(dataSet));
            if (null != contentRuleClientData)
                mainElement.setAttribute("contentRuleClientData",
                                         getStringFromObject(contentRuleClientData));
            
            mainElement.setAttribute("triggerCommand",
                                     triggerCommand.toString());
            
            mainElement.setAttribute("serverID", serverID.toString());
            mainElement.setAttribute("type", Integer.toString(type));
            // The principal decides which identity is written: without one, the domain and
            // username; with one, only the principal, since a principal-based event holds just the
            // empty defaults for the other two.
            if (this.principal == null) {
                mainElement.setAttribute("domain", this.domain);
                mainElement.setAttribute("username", this.username);
            }
            else {
                mainElement.setAttribute("principal", principal.toString());
            }
            
            doc.addContent(mainElement);
            // Rendering errors and any earlier failure are printed and wrapped in a DSException
            // with ERROR_GENERATING_XML.
            return JDOMUtil.jdomToString(doc);
        }
        catch (Exception e) {
                e.printStackTrace();
            throw new DSException(DSException.ERROR_GENERATING_XML,
                                  "Error happened generating XML for DSLoginEvent: ",
                                  e);
        }
    }

    /**
     * Rebuilds the event written by toXML; numeric attributes must parse, and every failure is
     * printed and rethrown as a DSException with ERROR_INTERPRETING_XML.
     */
    public static DSEventObj fromXML(Element root)
        throws DSException
    {
        try {
            DSServerID serverID =
                new DSServerID(root.getAttributeValue("serverID"));
            
            int type = Integer.parseInt(root.getAttributeValue("type"));
            String ps = root.getAttributeValue("principal");
            //set from base-class
            long timestamp = Long.parseLong(root.getAttributeValue("timestamp"));
            String batchID = root.getAttributeValue("batchID");
            int seqNo = Integer.parseInt(root.getAttributeValue("seqNo"));
            int eventCount =
                Integer.parseInt(root.getAttributeValue("eventCount"));
            Map dataSet =
                (Map) getObjectFromString(root.getAttributeValue("dataSet"));
            Serializable contentRuleClientData = null;
            String crc = root.getAttributeValue("contentRuleClientData");
            if (crc != null)
                contentRuleClientData =
                    (Serializable) getObjectFromString(root.getAttributeValue("contentRuleClientData"));
            
            DSLoginEvent event = null;
            // A missing principal attribute selects the domain constructor; a missing domain or
            // username attribute then arrives as null rather than the empty default.
            if (ps == null) {
                String domain = root.getAttributeValue("domain");
                String username =
                    root.getAttributeValue("username");
                event = new DSLoginEvent(serverID, type, domain, username);
            }
            else {
                event =
                        new DSLoginEvent(serverID, type, new DSHandle(ps));
            }
            //set from base-class
            event.setBatchIDInfo(batchID, seqNo, eventCount);
            // These base-class fields are assigned after construction because neither constructor
            // takes them; the trigger command is looked up by the string toXML wrote.
            event.dataSet = dataSet;
            event.setContentRuleClientData(contentRuleClientData);
            event.timestamp = timestamp;
            event.triggerCommand =
                    eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));
            
            return event;
        }
        catch (Exception ex) {
                        ex.printStackTrace();
            throw new DSException(DSException.ERROR_INTERPRETING_XML,
                                  "Error happened when parse XML for DSLoginEvent: ",
                                  ex);
        }
    }
    }
