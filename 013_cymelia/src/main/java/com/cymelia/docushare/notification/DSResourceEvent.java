/*
 * Builds an administrator-owned event reporting that a resource (database space, hard disk, memory
 * or swap) has reached a severity level, with subject and message text for an emailed
 * notification. Severity and type are integer codes. getSeverity and parseType turn them into
 * labels, which feed the default texts and toString. toXML writes the inherited event fields plus
 * severity, html, subject and message as attributes of one element. fromXML rebuilds an event from
 * such an element through the six-argument constructor, then restores the remaining inherited
 * fields.
 */
package com.cymelia.docushare.notification;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Emailable notification of a Monitor SVC's detection of system-wide resource levels.
 *
 * @see DSEvent
 * @see NotifServiceListener 
 */
public class DSResourceEvent extends DSEventObj
{

    public static final String classname = "DSResourceEvent";
	/**
	 * Severity codes are single bits, but getSeverity matches only exact values, so a combined
	 * value such as YELLOW|ORANGE (0x06) is reported as UNKNOWN_SEV(6).
	 */
	public static final int GREEN = 0x01;
	public static final int YELLOW = 0x02;
	public static final int ORANGE = 0x04;
	public static final int RED = 0x08;
	
	/**
	 * Each resource type adds a small bit to RESOURCE_BIT, so HARD_DISK is 0x01000002 and
	 * SWAP_SPACE is 0x01000008; parseType recognises only these four exact sums.
	 */
	public static final int RESOURCE_BIT          = 0x01000000;
	public static final int DB_SPACE              = RESOURCE_BIT + 0x0001;
	public static final int HARD_DISK             = RESOURCE_BIT + 0x0002;
	public static final int MEMORY                = RESOURCE_BIT + 0x0004;
	public static final int SWAP_SPACE            = RESOURCE_BIT + 0x0008;
	
	public static final boolean HTML = true;
	public static final boolean TEXT = false;


	/**
	 * Starts at RED, and the default texts below are built before the constructor assigns the real
	 * severity, so new DSResourceEvent(sid, MEMORY, YELLOW, TEXT, null, null) still gets a subject
	 * beginning "RED : Low in".
	 */
	private int _severity = RED;
    private boolean _html = false;
    // Defaults are built from the initial severity, before the constructor body runs
    private String  _fmtSubj = getSeverity()+" : Low in "+parseType();
    private String  _fmtMsg = getSeverity()+" : Low in "+parseType();
    
    /**
     * A null fmtsubj or fmtmsg keeps the default text; the principal passed to the superclass is
     * always the administrator handle.
     */
    public DSResourceEvent(DSServerID sid, int type, int sev, boolean htm, 
                            String fmtsubj, String fmtmsg) {
        super(sid, type, DSUser.admin_handle);
		_severity = sev;
		if (fmtmsg != null) _fmtMsg = fmtmsg;
		if (fmtsubj != null) _fmtSubj = fmtsubj;
		_html = htm;
        }

    /**
     * Defaults to a RED hard-disk event in plain text.
     */
    public DSResourceEvent(DSServerID sid, String fmtsubj, String fmtmsg) {
        this(sid, HARD_DISK, RED, TEXT, fmtsubj, fmtmsg);
        }
    
    /**
     * Any code other than the four resource types is shown in hex, e.g. 0x01000010 gives
     * UNKNOWN_TYPE<1000010>.
     */
    protected String parseType() {
    	if (type == HARD_DISK) {
    		return "HARD_DISK";
         } else if (type == DB_SPACE) {
            return "DATABASE_SPACE";
         } else if (type == MEMORY) {
            return "MEMORY";
         } else if (type == SWAP_SPACE) {
            return "SWAP_SPACE";
         } else {
    		return "UNKNOWN_TYPE<"+Integer.toHexString(type)+">";
    		}
        }
        
    /**
     * Changes only the code; subject and message text already built from the earlier severity are
     * not rewritten.
     */
    public void setSeverity( int sev ) {
        _severity = sev;
        }
        
    public void setHtml( boolean h ) {
        _html = h;
        }
        
    public boolean getHtml( ) {
        return _html;
        }
        
    public String getSeverity () {
        if (_severity == RED) {
            return "RED";
        	} else if (_severity == GREEN) {
	       	return "GREEN";
        	} else if (_severity == YELLOW) {
	       	return "YELLOW";
        	} else if (_severity == ORANGE) {
	       	return "ORANGE";
    	   	}
        return "UNKNOWN_SEV("+Integer.toHexString(_severity)+")";
        }
        
    public String getMessage ()     { return _fmtMsg;    }
    public String getSubject ()     { return _fmtSubj;   }

	/**
	 * @see com.cymelia.docushare.event.DSEvent#toString()
	 */
	public String toString( ) {
		// Uses the same labels as the default texts, plus the inherited timestamp formatted by
		// parseTime.
		return getClass( ).getName( )
			+ "[severity=" + getSeverity() 
            + ": type=" + parseType()
            + ", subj=" + _fmtSubj
			+ ", msg=" + _fmtMsg
			+ ", in " + (_html?"HTML":"TEXT")
			+ ", timestamp=" + parseTime( timestamp )
			+ ", server=" + getServerID( )
			+ "]";
		}

    /**
     * Written in the form that DSEventObj.fromXML reads back as a resource event.
     */
    public String toXML() throws DSException {
        try {
            Document doc = new Document();
            Element mainElement = new Element("DSResourceEvent");
            mainElement.setAttribute("dsXMLVersion", XMLVERSION);
            mainElement.setAttribute("timestamp", Long.toString(timestamp));
            mainElement.setAttribute("batchID", batchID);
            mainElement.setAttribute("seqNo", Integer.toString(seqNo));
            mainElement.setAttribute("eventCount", Integer.toString(eventCount));
            mainElement.setAttribute("dataSet", DSEventObj.getStringFromObject(dataSet));
            // Written only when present; fromXML likewise restores it only when the attribute
            // exists.
            if (null != contentRuleClientData) {
                mainElement.setAttribute("contentRuleClientData", DSEventObj.getStringFromObject(contentRuleClientData));
            }
            mainElement.setAttribute("triggerCommand", getTriggerCommand().toString());
            mainElement.setAttribute("serverID", serverID.toString());
            mainElement.setAttribute("type", Integer.toString(type));
            mainElement.setAttribute("principal", principal.toString());
            // Severity and type are written as decimal integers, so fromXML can read them back
            // with Integer.parseInt.
            mainElement.setAttribute("severity", Integer.toString(_severity));
            mainElement.setAttribute("html", Boolean.toString(_html));
            mainElement.setAttribute("subject", _fmtSubj);
            mainElement.setAttribute("message", _fmtMsg);
            doc.addContent(mainElement);
            return JDOMUtil.jdomToString(doc);
        } catch (Exception e) {
            throw new DSException(DSException.ERROR_GENERATING_XML, "Error happened in generating XML for DSResourceEvent: ", e);
        }
    }

    public static DSEventObj fromXML(Element root) throws DSException {
        try {
            // A missing html attribute reads as false (TEXT) through Boolean.valueOf, while a
            // missing numeric attribute makes parseInt throw, which is reported as
            // ERROR_INTERPRETING_XML. Because toXML always writes subject and message, the stored
            // texts replace the defaults.
            DSResourceEvent event = new DSResourceEvent(new DSServerID(root.getAttributeValue("serverID")),
                Integer.parseInt(root.getAttributeValue("type")),
                Integer.parseInt(root.getAttributeValue("severity")),
                Boolean.valueOf(root.getAttributeValue("html")).booleanValue(),
                root.getAttributeValue("subject"), root.getAttributeValue("message"));
            event.setBatchIDInfo(root.getAttributeValue("batchID"), Integer.parseInt(root.getAttributeValue("seqNo")),
                Integer.parseInt(root.getAttributeValue("eventCount")));
            event.dataSet = (Map) DSEventObj.getObjectFromString(root.getAttributeValue("dataSet"));
            String crc = root.getAttributeValue("contentRuleClientData");
            if (crc != null) {
                event.setContentRuleClientData((Serializable) DSEventObj.getObjectFromString(crc));
            }
            // Set after construction so the rebuilt event carries the stored time.
            event.timestamp = Long.parseLong(root.getAttributeValue("timestamp"));
            // Looked up by the same string toXML wrote from getTriggerCommand().toString().
            event.triggerCommand = eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));
            return event;
        } catch (Exception e) {
            throw new DSException(DSException.ERROR_INTERPRETING_XML, "Error happened in parse XML for DSResourceEvent: ", e);
        }
    }
}
