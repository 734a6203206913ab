/*
 * Represents an event on one or more objects, together with the names of the properties that
 * changed and a locale. Each object is described by a DSEventObjectInfo holding its handle,
 * parent, owner, last modifier, related document, ACL entries and property values. The handle
 * accessors and counts skip infos whose handle is null. toXML writes the base-class fields as
 * attributes of a DSObjectEvent element, one DSEventObjectInfo child per info through
 * eventObjectInfoToXML and propertyMapToXML, and the property names as attributes. The static
 * fromXML and eventObjectInfoFromXML read the same names back and rebuild the event through the
 * array constructor.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/** This object represents an event that occurs on a list of object handles.  This class
  * implements the DSEventObject interface and returns a list of all handles affected 
  * by the event.
  */
public class DSObjectEvent
    extends DSEventObj
    implements DSEventObject
{

    static final long serialVersionUID = -4873426905776791951L;

    /**
     * Never null after construction: the single-info constructor wraps its argument in a
     * one-element array and the array constructor rejects null.
     */
    private DSEventObjectInfo[] info = null;

    private Locale locale;

    /**
     * Held by reference and may be null, in which case toXML writes no PropertyNames child.
     */
    private String[] propertyNames; // contains a list of properties that changed

    /**
     * Initalizes the type of this event and sets the parameter list with the
     * array containing the one object that caused the event.
     * 
     * @param serverID The server ID of the server that caused this event.
     * @param type The type of the event.
     * @param info The DSEventObjectInfo struct describing the object.
     * @param principal The user responsible for creating the change.
     * @param locale The locale of the user.
     */
    public DSObjectEvent(DSServerID serverID, int type,
                         DSEventObjectInfo info, DSHandle principal,
                         Locale locale, String[] propertyNames)
    {
        super(serverID, type, principal);

        // Rejects construction with IllegalArgumentException when the base-class type check fails.
        if (!isValidType(786940)) {
            throw new IllegalArgumentException("invalid type: " + type);
        }

        // Wraps the single info so that every method can treat info as an array; a null argument
        // becomes a one-element array holding null.
        this.info = new DSEventObjectInfo[] { info };
        this.locale = locale;
        this.propertyNames = propertyNames;
    }

    /**
     * Initalizes the type of this event and sets the parameter list with the
     * array containing the objects that caused the event.
     * 
     * @param serverID The server ID of the server that caused this event.
     * @param type The type of the event.
     * @param info The array of DSEventObjectInfo structs, each describing an
     *        object.
     * @param principal The user responsible for creating the change.
     * @param locale The locale of the user.
     */
    public DSObjectEvent(DSServerID serverID, int type,
                         DSEventObjectInfo[] info, DSHandle principal,
                         Locale locale, String[] propertyNames)
    {
        super(serverID, type, principal);

        if (!isValidType(786940)) {
            throw new IllegalArgumentException("invalid type: " + type);
        }

        // Checked here so that getObjectHandle, getObjectHandles and getHandleCount can read
        // info.length without a null test. fromXML relies on this check to fail when the
        // DSEventObjectInfos element is missing.
        if (info == null) {
            throw new NullPointerException();
        }

        this.info = info;
        this.locale = locale;
        this.propertyNames = propertyNames;

    }

    /**
     * Get the Handle of the first object affected by this event.
     * 
     * @return The object affected by the event.
     */
    @Override
    public DSHandle getObjectHandle()
    {
        // Looks only at the first entry, so this returns null when that entry has no handle even
        // if a later entry does, and also null for an empty array.
        if (info.length > 0) {
            return (info[0].getHandle());
        }
        return null;
    }

    /**
     * Get the locale object that was used when this event was generated.
     */
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Get a list of handles affected by this event.
     * 
     * @return The array of DSHandles affected by this event.
     */
    public DSHandle[] getObjectHandles()
    {
        // skip entries that carry no handle
        int validHandles = 0;
        // Works in two passes: the first counts non-null handles so the result array is sized
        // exactly, and the second copies them in order. For handles [h1, null, h2] the count is 2
        // and the result is [h1, h2].
        for (int i = 0; i < info.length; i++) {
            if (info[i].getHandle() != null) {
                validHandles++;
            }
        }

        DSHandle[] handles = new DSHandle[validHandles];

        int next = 0;
        for (int i = 0; i < info.length; i++) {
            if (info[i].getHandle() != null) {
                handles[next++] = info[i].getHandle();
            }
        }

        return handles;
    }

    /**
     * This method retrieves the list of changed properties of objects for this event.
     * 
     * @return the list of properties of these object that changed.
     */
    public String[] getPropertyNames()
    {
        return propertyNames;
    }

    /**
     * Returns the internal array itself, so changes to it change this event.
     */
    public DSEventObjectInfo[] getEventObjectInfo()
    {
        return this.info;
    }

    /**
     * get a string representation of this object.
     */
    @Override
    public String toString()
    {
        // Objects are listed from getObjectHandles, so infos without a handle do not appear.
        return (getClass().getName() + "[type=" + parseType(type)
                + ",timestamp=" + parseTime(timestamp) + "<" + timestamp
                + ">, objects=<" + listHandles(getObjectHandles()) + "> in "
                + getSequenceNumber() + "th out of " + getEventsCount()
                + " of batch=" + getBatchID() + ",principal="
                + getPrincipal() + "]");
    }

    /**
     * Returns the number of objects in this event.
     */
    @Override
    public int getHandleCount()
    {
        // Counts the same entries getObjectHandles copies, so the result equals the length of the
        // array that method builds from the same infos.
        int validHandleCount = 0;
        for (int i = 0; i < info.length; i++) {
            if (info[i].getHandle() != null) {
                validHandleCount++;
            }
        }
        return validHandleCount;
    }


    @Override
    public String toXML()
        throws DSException
    {
        Document doc = null;
        try {
            doc = new Document();
            Element mainElement = new Element("DSObjectEvent");
            
            // Attribute names here must match those read in fromXML; of these attributes, only
            // locale and contentRuleClientData are written conditionally, when non-null.
            mainElement.setAttribute("dsXMLVersion", XMLVERSION);
            
            mainElement.setAttribute("serverID", serverID.toString());
            mainElement.setAttribute("type", Integer.toString(type));
            mainElement.setAttribute("principal", principal.toString());
            
            if (null != locale) {
                mainElement.setAttribute("locale", locale.toString());
            }
            
            mainElement.setAttribute("timestamp", Long.toString(timestamp));
            mainElement.setAttribute("batchID", batchID);
            mainElement.setAttribute("seqNo", Integer.toString(seqNo));
            mainElement.setAttribute("eventCount",
                                     Integer.toString(eventCount));
            
            mainElement.setAttribute("dataSet",
                                     getStringFromObject(dataSet));
            if (null != contentRuleClientData)
                mainElement.setAttribute("contentRuleClientData",
                                         getStringFromObject(contentRuleClientData));
            
            mainElement.setAttribute("triggerCommand",
                                     triggerCommand.toString());
            
            // DSEventObjectInfo[] info is required
                        
            if (null != info) {
                // Writes one DSEventObjectInfo child per entry, in array order; fromXML decodes
                // the children by position, so the order is kept.
                Element infoElements = new Element("DSEventObjectInfos");
                for (int i = 0; i < info.length; i++) {
                    Element infoElement = new Element("DSEventObjectInfo");
                    eventObjectInfoToXML(info[i], infoElement);
                    infoElements.addContent(infoElement);
                }
                mainElement.addContent(infoElements);
            }            
            
            if (null != propertyNames) {
                // Property names use the name-equals-value attribute encoding, so a repeated name
                // is kept once, and a name that is not a legal XML name makes JDOM throw, which
                // surfaces as a DSException.
                Element propertyElement = new Element("PropertyNames");
                for (int i = 0; i < propertyNames.length; i++) {
                    propertyElement.setAttribute(propertyNames[i],
                                                 propertyNames[i]);
                }
                mainElement.addContent(propertyElement);
            }

            doc.addContent(mainElement);
            // Any failure while building or rendering is printed and wrapped in a DSException with
            // ERROR_GENERATING_XML.
            return JDOMUtil.jdomToString(doc);
        }
        catch (Exception e) {
                e.printStackTrace();
            throw new DSException(DSException.ERROR_GENERATING_XML,
                                  "Error happened when generating XML for DSObjectEvent: ",
                                  e);
        }
    }

    /**
     * Rebuilds the event written by toXML. The principal is optional here and numeric attributes
     * must parse. Any failure, including the NullPointerException the array constructor throws
     * when DSEventObjectInfos is absent, is printed and rethrown as a DSException with
     * ERROR_INTERPRETING_XML.
     */
    public static DSEventObj fromXML(Element e)
        throws DSException
    {
        try {
            DSServerID serverID = new DSServerID(e.getAttributeValue("serverID"));
            int type = Integer.parseInt(e.getAttributeValue("type"));
            DSHandle principal = null;
            if (null != e.getAttributeValue("principal")) {
                principal = new DSHandle(e.getAttributeValue("principal"));
            }
            
            Locale locale = null;
            if (null != e.getAttributeValue("locale")) {
                String l = e.getAttributeValue("locale");
                String countryCode = null;
                // Uses the same parsing as the link event: "de_DE" gives language "de" and country
                // "DE", while shorter strings, or ones without an underscore at index 2, become a
                // language-only Locale.
                if (l.length() > 4 && l.substring(2, 3).equalsIgnoreCase("_")) {
                    countryCode = l.substring(3, 5);
                    locale = new Locale(l.substring(0, 2), countryCode);
                }
                else
                    locale = new Locale(l);
            }
            
            DSEventObjectInfo[] info = null;
            if (null != e.getChild("DSEventObjectInfos")) {
                // getChildren returns every child element whatever its name, and each one is
                // decoded as one info.
                List infos = e.getChild("DSEventObjectInfos").getChildren();
                info = new DSEventObjectInfo[infos.size()];
                for (int i = 0;i < info.length; i++) {
                    info[i] = eventObjectInfoFromXML((Element) infos.get(i));
                }
            }

            String[] propertyNames = null;
            if (null != e.getChild("PropertyNames")) {
                // Attribute values, not names, supply the property names; toXML writes both the
                // same.
                List propertyNamesList = e.getChild("PropertyNames").getAttributes();
                propertyNames = new String[propertyNamesList.size()];
                for (int i = 0; i < propertyNames.length; i++)
                    propertyNames[i] = ((Attribute) (propertyNamesList.get(i))).getValue();
            }
            
            //set from base-class
            long timestamp = Long.parseLong(e.getAttributeValue("timestamp"));
            String batchID = e.getAttributeValue("batchID");
            int seqNo = Integer.parseInt(e.getAttributeValue("seqNo"));
            int eventCount = Integer.parseInt(e.getAttributeValue("eventCount"));
            Map dataSet =
                (Map) getObjectFromString(e.getAttributeValue("dataSet"));
            Serializable contentRuleClientData = null;
            String crc = e.getAttributeValue("contentRuleClientData");
            if (crc != null)
                contentRuleClientData =
                    (Serializable) getObjectFromString(e.getAttributeValue("contentRuleClientData"));
            //construct object
            DSObjectEvent event = new DSObjectEvent(serverID, type, info, principal, locale, propertyNames);
            //set from base-class
            event.setBatchIDInfo(batchID, seqNo, eventCount);
            // These base-class fields are assigned after construction because the constructor has
            // no parameters for them.
            event.dataSet = dataSet;
            event.setContentRuleClientData(contentRuleClientData);
            event.timestamp = timestamp;
            // The trigger command is recovered by looking up the string that toXML wrote with
            // triggerCommand.toString().
            event.triggerCommand = eventTriggerCommandMap.get(e.getAttributeValue("triggerCommand"));
            
            return event;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new DSException(DSException.ERROR_INTERPRETING_XML,
                    "Error happens when parsing XML for DSObjectEvent: ", ex);
        }
    }
    
    /**
     * Decodes one info element. Each handle attribute is optional and becomes null when absent,
     * the acl child goes through aclEntriesFromXML, and each attribute of the properties child
     * becomes a map entry whose value comes from getObjectFromString. Failures are wrapped in a
     * DSException with ERROR_INTERPRETING_XML.
     */
    public static DSEventObjectInfo eventObjectInfoFromXML(Element e)
        throws DSException
    {
        try {
            DSHandle handle = null;
            if (null != e.getAttributeValue("handle")) {
                handle = new DSHandle(e.getAttributeValue("handle"));
            }
            DSHandle parent = null;
            if (null != e.getAttributeValue("parent")) {
                parent = new DSHandle(e.getAttributeValue("parent"));
            }
            DSHandle owner = null;
            if (null != e.getAttributeValue("owner")) {
                owner = new DSHandle(e.getAttributeValue("owner"));
            }
            DSHandle modifiedBy = null;
            if (null != e.getAttributeValue("modifiedBy")) {
                modifiedBy = new DSHandle(e.getAttributeValue("modifiedBy"));
            }
            DSHandle relatedDocument = null;
            if (null != e.getAttributeValue("relatedDocument")) {
                relatedDocument = new DSHandle(e.getAttributeValue("relatedDocument"));
            }

            DSAclEntry acl[] = null;
            if (null != e.getChild("acl")) {
                acl = aclEntriesFromXML(e.getChild("acl"));
            }

            // Stays null when there is no properties child, which differs from the empty map
            // produced when that element exists but has no attributes.
            HashMap propertyMap = null;
            if (null != e.getChild("properties")) {
                List properties = e.getChild("properties").getAttributes();
                propertyMap = new HashMap();
                for (int i = 0; i < properties.size(); i++) {
                    Attribute prop = (Attribute) properties.get(i);
                    propertyMap.put(prop.getName(), getObjectFromString(prop.getValue()));
                }
            }
            
            // The sixth constructor argument is always null here.
            DSEventObjectInfo eventObjectInfo =
                new DSEventObjectInfo(handle, parent, owner, modifiedBy, acl,
                                      null, propertyMap, relatedDocument);
            
            return eventObjectInfo;
            
        }
        catch (Exception ex) {
            throw new DSException(DSException.ERROR_INTERPRETING_XML,
                    "Error happens when parsing XML for DSObjectEvent: ", ex);
        }
    }
    
    /**
     * Writes one info into the given element, adding each handle only when it is non-null so that
     * eventObjectInfoFromXML can tell absence from a value. ACL entries and properties become
     * child elements named acl and properties, the names that decoder looks for. Failures are
     * wrapped in a DSException with ERROR_GENERATING_XML.
     */
    public void eventObjectInfoToXML(DSEventObjectInfo info, Element e)
        throws DSException
    {
        try {
            if (null != info.getHandle()) {
                e.setAttribute("handle", info.getHandle().toString());
            }
            if (null != info.getParent()) {
                e.setAttribute("parent", info.getParent().toString());
            }
            if (null != info.getOwner()) {
                e.setAttribute("owner", info.getOwner().toString());
            }
            if (null != info.getModifiedBy()) {
                e.setAttribute("modifiedBy", info.getModifiedBy().toString());
            }
            if (null != info.getRelatedDocument()) {
                e.setAttribute("relatedDocument", info.getRelatedDocument().toString());
            }
            if (info.getAclEntries() != null) {
                Element aclEntryElement = new Element("acl");
                aclEntriesToXML(info.getAclEntries(), aclEntryElement);
                e.addContent(aclEntryElement);
            }
            
            if (info.getPropertyMap() != null) {
                Element propertyElements = new Element("properties");
                propertyMapToXML(info, propertyElements);
                e.addContent(propertyElements);
            }
            
        }
        catch (Exception ex) {
            throw new DSException(DSException.ERROR_GENERATING_XML,
                                  "Error happened when  generating XML for EventObjectInfoToXML: ",
                                  ex);
        }
    }
    
    /**
     * Writes each property as an attribute named after the property and valued by
     * getStringFromObject. Entries with a null name or a null value are skipped, so they come back
     * absent rather than null, and failures are wrapped in a DSException with
     * ERROR_GENERATING_XML.
     */
    public void propertyMapToXML(DSEventObjectInfo info, Element e)
        throws DSException
    {
        try {
            // Keys come from the info's getPropertyNames and values from getPropertyValue, rather
            // than from iterating the map directly.
            String[] keys = info.getPropertyNames();
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] != null && info.getPropertyValue(keys[i]) != null)
                    e.setAttribute(keys[i], getStringFromObject(info.getPropertyValue(keys[i])));
            }
        }
        catch (Exception ex) {
            throw new DSException(DSException.ERROR_GENERATING_XML,
                    "Error happened when  generating XML for EventObjectInfoToXML: ",
                    ex);
        }
    }
}
