/*
 * Carries one link change, made of arrays of link type names, source handles and destination
 * handles plus a change code and a locale, and converts it to and from a JDOM XML string. The
 * constructor takes every field at once. toXML writes the base-class batch, timestamp, data and
 * trigger fields as attributes of a DSLinkEvent element, with one child element per array. The
 * static fromXML reads the same names back, builds the event through the constructor, then
 * restores the base-class fields the constructor does not take, so the two methods must agree on
 * every attribute and child name.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/** The event is generated when a link between objects is added, replaced or removed.
  *<p>
  * The event sources and destinations in this event are DSHandles of the objects
  * being linked.
  */
public class DSLinkEvent
    extends DSEventObj
{
    static final long serialVersionUID = -5414367125276387164L;

    /**
     * Change codes 0 to 5 for the changeType field; neither the constructor nor fromXML checks a
     * stored value against them.
     */
    public static final int LINK_DESTINATION_WAS_ADDED = 0;

    public static final int LINK_DESTINATION_WAS_REMOVED = 1;

    public static final int LINK_DESTINATION_WAS_REPLACED = 2;

    public static final int LINK_SOURCE_WAS_ADDED = 3;

    public static final int LINK_SOURCE_WAS_REMOVED = 4;

    public static final int LINK_SOURCE_WAS_REPLACED = 5;

    /**
     * Held by reference: the constructor keeps the caller's arrays and the getters return those
     * same arrays, so a change made through either side shows in this event.
     */
    private final String[] linkTypes;

    private final DSHandle[] sources;

    private final DSHandle[] destinations;

    /**
     * Set only by the constructor; toXML writes it as a decimal attribute and fromXML reads it
     * back with Integer.parseInt.
     */
    private int changeType;

    /**
     * May be null, in which case toXML omits the locale attribute and fromXML leaves the locale
     * null.
     */
    private Locale locale;

    /**
     * 
     * @param linkTypes The link types of the link.
     * @param locale The user's locale.
     */
    public DSLinkEvent(DSServerID serverID, int type, String[] linkTypes,
                       DSHandle[] sources, DSHandle[] destinations,
                       DSHandle principal, Locale locale, int changeType)
    {
        super(serverID, type, principal);

        // Rejects construction with IllegalArgumentException when the base-class type check fails;
        // the message reports the type argument.
        if (!isValidType(2048)) {
            throw new IllegalArgumentException("invalid type: " + type);
        }

        this.linkTypes = linkTypes;
        this.sources = sources;
        this.destinations = destinations;
        this.locale = locale;
        this.changeType = changeType;
    }

    /**
     * Get the type of change.
     */
    public int getChangeType()
    {
        return this.changeType;
    }

    /**
     * Get the locale object that was used to generate the link type
     * for this object.
     */
    public Locale getLocale()
    {
        return this.locale;
    }

    /**
     * Get the link_type for this object.
     */
    public String[] getLinkTypes()
    {
        return this.linkTypes;
    }

    /**
     * Get the Handles for the sources that were changed.
     */
    public DSHandle[] getSourceHandles()
    {
        return this.sources;
    }

    /**
     * Get the Handles for the destinations that were changed.
     */
    public DSHandle[] getDestinationHandles()
    {
        return this.destinations;
    }

    /**
     * get a string representation of this object.
     */
    @Override
    public String toString()
    {
        // Lists sources, link types and destinations through the base-class listHandles, and shows
        // the timestamp both as formatted by parseTime and as the raw number.
        return (getClass().getName() + "[type=" + parseType(type)
                + ", timestamp=" + parseTime(timestamp) + "." + timestamp
                + ", source=<" + listHandles(sources) + ">, linkType=<"
                + listHandles(linkTypes) + ">, destination=<"
                + listHandles(destinations) + ">, in " + getSequenceNumber()
                + "th out of " + getEventsCount() + " of batch="
                + getBatchID() + "," + "principal=" + getPrincipal() + "]");
    }

    /**
     * Returns the number of objects, including the source/destination in this event.
     */
    @Override
    public int getHandleCount()
    {
        // Counts array slots, not distinct or non-null handles: a null destination slot still adds
        // one, so 2 sources and 3 destinations give 5.
        return this.sources.length + this.destinations.length;
    }

    @Override
    public String toXML()
        throws DSException
    {
        Document doc = null;
        try {
            doc = new Document();
            Element mainElement = new Element("DSLinkEvent");

            // Base-class attributes come first; fromXML reads each one back by name, so renaming
            // an attribute here needs the same change there.
            mainElement.setAttribute("dsXMLVersion", XMLVERSION);
            mainElement.setAttribute("timestamp", Long.toString(timestamp));
            mainElement.setAttribute("batchID", batchID);
            mainElement.setAttribute("seqNo", Integer.toString(seqNo));
            mainElement.setAttribute("eventCount",
                                     Integer.toString(eventCount));

            // dataSet is always written, while contentRuleClientData is written only when present;
            // fromXML treats its absence as null.
            mainElement.setAttribute("dataSet",
                                     getStringFromObject(dataSet));
            if (null != contentRuleClientData)
                mainElement.setAttribute("contentRuleClientData",
                                         getStringFromObject(contentRuleClientData));

            mainElement.setAttribute("triggerCommand",
                                     triggerCommand.toString());

            mainElement.setAttribute("serverID", serverID.toString());
            mainElement.setAttribute("type", Integer.toString(type));
            mainElement.setAttribute("principal", principal.toString());
            mainElement.setAttribute("changeType",
                                     Integer.toString(changeType));

            if (null != locale) {
                mainElement.setAttribute("locale", locale.toString());
            }

            // set up the linkType
            if (linkTypes != null) {
                // Each link type becomes an attribute whose name and value are both the type
                // string. JDOM replaces an attribute of the same name, so duplicate types collapse
                // into one, and a type that is not a legal XML name makes JDOM throw, which
                // surfaces as a DSException.
                Element le = new Element("linkTypes");
                for (int i = 0; i < this.linkTypes.length; i++) {
                    le.setAttribute(this.linkTypes[i], this.linkTypes[i]);
                }
                mainElement.addContent(le);
            }

            // set up source handles
            if (sources != null) {
                // Sources use the same name-equals-value encoding with each handle's toString(),
                // and fromXML rebuilds each DSHandle from the attribute value.
                Element se = new Element("sources");
                for (int i = 0; i < this.sources.length; i++) {
                    se.setAttribute(this.sources[i].toString(),
                                    this.sources[i].toString());
                }
                mainElement.addContent(se);
            }

            // set up destinations
            if (destinations != null) {
                Element de = new Element("destinations");
                for (int i = 0; i < this.destinations.length; i++) {
                    // A null destination is written as an attribute named and valued "null", which
                    // fromXML turns back into a null slot; several null destinations share that
                    // one attribute and so come back as a single null.
                    if (this.destinations[i] == null) {
                        de.setAttribute("null", "null");
                    }
                    else {
                        de.setAttribute(this.destinations[i].toString(),
                                        this.destinations[i].toString());
                    }
                }
                mainElement.addContent(de);
            }

            doc.addContent(mainElement);
            // JDOMUtil.jdomToString renders the finished document; any exception on the way,
            // including a JDOM naming error, is printed and wrapped in a DSException with
            // ERROR_GENERATING_XML.
            return JDOMUtil.jdomToString(doc);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new DSException(DSException.ERROR_GENERATING_XML,
                                  "Error happend when generating XML for DSLinkEvent: ",
                                  e);
        }
    }

    /**
     * Rebuilds a DSLinkEvent from the element toXML produced. The type, changeType, timestamp,
     * seqNo and eventCount attributes must parse as numbers, and any failure is printed and
     * rethrown as a DSException with ERROR_INTERPRETING_XML.
     */
    public static DSEventObj fromXML(Element e)
        throws DSException
    {
        try {
            DSServerID serverID = new DSServerID(e.getAttributeValue("serverID"));
            int type = Integer.parseInt(e.getAttributeValue("type"));
            DSHandle principal = new DSHandle(e.getAttributeValue("principal"));
            int changeType = Integer.parseInt(e.getAttributeValue("changeType"));

            Locale locale = null;
            if (null != e.getAttributeValue("locale")) {
                String l = e.getAttributeValue("locale");
                String countryCode = null;
                // A string such as "en_US" (length 5, underscore at index 2) is split into
                // language "en" and country "US". Any other string, such as "fr", becomes a
                // language-only Locale, and characters after index 5 are not read.
                if (l.length() > 4 && l.substring(2, 3).equalsIgnoreCase("_")) {
                    countryCode = l.substring(3, 5);
                    locale = new Locale(l.substring(0, 2), countryCode);
                }
                else
                    locale = new Locale(l);
            }

            String[] linkTypes = null;
            if (null != e.getChild("linkTypes")) {
                // JDOM returns attributes in the order they were added, so link types come back in
                // the order toXML wrote them.
                List linkTypesList = e.getChild("linkTypes").getAttributes();
                linkTypes = new String[linkTypesList.size()];
                for (int i = 0; i < linkTypes.length; i++)
                    linkTypes[i] = ((Attribute) (linkTypesList.get(i))).getValue();
            }

            DSHandle[] sources = null;
            if (null != e.getChild("sources")) {
                List sourcesList = e.getChild("sources").getAttributes();
                sources = new DSHandle[sourcesList.size()];
                for (int i = 0; i < sources.length; i++)
                    sources[i] = new DSHandle(((Attribute) (sourcesList.get(i))).getValue());
            }

            DSHandle[] destinations = null;
            if (null != e.getChild("destinations")) {
                List destinationsList = e.getChild("destinations").getAttributes();
                destinations = new DSHandle[destinationsList.size()];
                for (int i = 0; i < destinations.length; i++) {
                    // Only the literal value "null" maps back to a null slot; every other value is
                    // parsed as a handle.
                    if (((Attribute) (destinationsList.get(i))).getValue().equals("null")) {
                        destinations[i] = null;
                    }
                    else {
                        destinations[i] = new DSHandle(((Attribute) (destinationsList.get(i))).getValue());
                    }
                }
            }
            //set from base-class
            long timestamp = Long.parseLong(e.getAttributeValue("timestamp"));
            String batchID = e.getAttributeValue("batchID");
            int seqNo = Integer.parseInt(e.getAttributeValue("seqNo"));
            int eventCount = Integer.parseInt(e.getAttributeValue("eventCount"));
            // The cast assumes getObjectFromString yields a Map for the dataSet string written by
            // toXML.
            Map dataSet = (Map) getObjectFromString(e.getAttributeValue("dataSet"));
            Serializable contentRuleClientData = null;
            String crc = e.getAttributeValue("contentRuleClientData");
            if (crc != null)
                contentRuleClientData = (Serializable) getObjectFromString(e.getAttributeValue("contentRuleClientData"));
            //construct object
            DSLinkEvent event = new DSLinkEvent(serverID, type, linkTypes,
                                                sources, destinations,
                                                principal, locale, changeType);
            //set from base-class
            event.setBatchIDInfo(batchID, seqNo, eventCount);
            // These base-class fields are assigned after construction because the constructor has
            // no parameters for them.
            event.dataSet = dataSet;
            event.setContentRuleClientData(contentRuleClientData);
            event.timestamp = timestamp;
            // The trigger command is recovered by looking up the string that toXML wrote with
            // triggerCommand.toString().
            event.triggerCommand =
                    eventTriggerCommandMap.get(e.getAttributeValue("triggerCommand"));

            return event;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new DSException(DSException.ERROR_INTERPRETING_XML,
                                  "Error happended when parse XML for DSLinkEvent: ",
                                  ex);
        }
    }
}
