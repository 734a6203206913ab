package com.cymelia.docushare.xml.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.client.DSAclEntryProxyImpl;
import com.cymelia.docushare.impl.client.DSCompoundCreateListImpl;
import com.cymelia.docushare.impl.client.DSCreateCommandDescImpl;
import com.cymelia.docushare.impl.client.DSHandleProxyImpl;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.xml.ACLChangeTuple;
import com.cymelia.docushare.xml.DSXMLReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * This class is used to parse DocuShare XML (elements in the dsobjects namespace)
 * into the data structures that the DocuShare client classes expect.
 * Elements outside that namespace are passed through unchanged.
 *
 */
public class DSXMLReaderImpl extends XMLFilterImpl implements DSXMLReader {

    /**
     * Text from every characters() call is appended here until a text-bearing end tag (classname,
     * index, serverid, permissions, tupleAction, value, menu_item or LinkType) reads it and resets
     * it to null. Whitespace between other tags therefore stays in the buffer and ends up in the
     * next such value, which is why each read is trimmed.
     */
    private StringBuffer currentText = null;
    private String classnameString = null;
    private String indexString = null;
    private String serveridString = null;
    private String permissionsString = null;
    private String menu_itemString = null;
    private String valueString = null;
    private boolean doingProperty_map = false;
    private String propertyName = null;
    private int propertyType;
    private boolean propertyIsMultiValued = false;
    private boolean propertyIsInstance = false;
    private boolean propertyIsVisible = true;
    private boolean doingPropDescs = false;
    private DSPropertyFactory f = null;
    private ArrayList menu_items = null;
    private boolean doingPrototype = false;
    private boolean doingCompoundCreateList = false;
    private ArrayList commands = null;
    private ArrayList proxyACL = null;
    private ArrayList ccProtos = null;
    private ArrayList ces = null;
    private ArrayList dests = null;
    private ArrayList phReturn = null;
    private DSCreateCommandDescImpl nextCommand = null;
    private boolean doingAccessData = false;
    private ArrayList nextAclTuples = null;
    private String tupleActionString = null;
    private boolean doingHandlesArray = false;
    private ArrayList nextHandlesArray = null;
    private DSPropDesc nextPropDesc = null;
    private ArrayList nextPropDescs = null;
    private ArrayList nextAclEntries = null;
    private DSProperties nextPrototype = null;
    private Map nextPropertyMap = null;
    private Map nextPropertyTypeMap = null;
    private Map nextPropertyMultivaluedMap = null;
    private Map nextPropertyIsInstancePropertyMap = null;
    private Map nextPropertyIsVisibleMap = null;
    private DSHandle nextHandle = null;
    private DSCompoundCreateListImpl nextCompoundCreateList = null;
    private Exception lastException = null;
    private ArrayList linkTypes = null;
    private DSSession dssession = null;


    /**
     * Create a new DSXMLReaderImpl from the XMLReader which will be used as the parent.
     *
     * This class extends {@link XMLFilterImpl org.xml.sax.helpers.XMLFilterImpl}.
     * The DSXMLReaderImpl can be chained onto other XMLFilterImpls, passing the parent reader
     * to the constructor of the most ancestral filter.
     *
     * @param parentReader XMLReader which will be the parent of the object being constructed.
     * @param dssession session used to create prototypes and compound create lists
     */
    public DSXMLReaderImpl(XMLReader parentReader, DSSession dssession) {
        // The session is used to create prototypes from DSProperties and to build compound create
        // lists.
        super(parentReader);
        this.dssession = dssession;
    }

    /**
     * Without a session, DSProperties elements create no prototype. A compound_create element
     * makes no list, because a session is needed to make the list.
     */
    public DSXMLReaderImpl(XMLReader parentReader) {
        super(parentReader);
        // No DSSession supplied
        this.dssession = null;
    }

    /**
     * Overrides {@link XMLFilterImpl#startElement org.xml.sax.helpers.XMLFilterImpl.startElement}.
     * This is an event handler which is called by the parent class whenever an XML tag is seen by the SAX parser.
     *
     * @param uri URI of the element
     * @param localName localName of the element
     * @param qName qName of the element
     * @param atts XML attributes of the element
     */
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes atts) {
        try {
            // Only handle tags in the DSObjects namespace
            if (!uri.equals("http://www.docushare.cymelia.com/dsobjects/")) {
                // Foreign elements are forwarded once, here, and the return keeps them from being
                // forwarded a second time at the end.
                super.startElement(uri, localName, qName, atts);
                // We don't know about any non-Ds-Objects XML
                return;
            }
            if (localName.equals("DSPropDesc")) {
                // dsXMLVersion is required on this element. A missing attribute makes getValue
                // return null, and equals then throws. Any other version is ignored silently.
                if (atts.getValue("dsXMLVersion").equals("2")) {
                    // A non-numeric type attribute throws NumberFormatException. Only DSException
                    // is caught below, so this failure leaves the method.
                    int type = new Integer(atts.getValue("type")).intValue();
                    // These fields are also what the <value> handler uses. A defaultValue nested
                    // in this DSPropDesc is therefore parsed with this descriptor's type and
                    // multi-valued flag.
                    propertyType = type;
                    propertyIsMultiValued = new Boolean(atts.getValue("isMultiValued")==null ? "false" : atts.getValue("isMultiValued")).booleanValue();
                    try {
                        f = new DSPropertyFactory(atts.getValue("name"), atts.getValue("classname"), type);
                        // Optional flags are only applied when the attribute is present, so an
                        // absent attribute keeps the factory's own default.
                        if (atts.getValue("isBasicIdentifier") != null) {
                            f.setIsBasicIdentifier(new Boolean(atts.getValue("isBasicIdentifier")).booleanValue());
                        }
                        if (atts.getValue("isCopyOnChangeClass") != null) {
                            f.setCopyOnChangeClass(new Boolean(atts.getValue("isCopyOnChangeClass")).booleanValue());
                        }
                        if (atts.getValue("isExternal") != null) {
                            f.setExternal(new Boolean(atts.getValue("isExternal")).booleanValue());
                        }
                        if (atts.getValue("isExternalReadonly") != null) {
                            f.setExternalReadonly(new Boolean(atts.getValue("isExternalReadonly")).booleanValue());
                        }
                        if (atts.getValue("isInstanceProperty") != null) {
                            f.setIsInstanceProperty(new Boolean(atts.getValue("isInstanceProperty")).booleanValue());
                        }
                        if (atts.getValue("isPrivate") != null) {
                            f.setIsPrivate(new Boolean(atts.getValue("isPrivate")).booleanValue());
                        }
                        if (atts.getValue("isMultiValued") != null) {
                            f.setIsMultiValued(new Boolean(atts.getValue("isMultiValued")).booleanValue());
                        }
                        if (atts.getValue("isReadOnly") != null) {
                            f.setIsReadonly(new Boolean(atts.getValue("isReadOnly")).booleanValue());
                        }
                        if (atts.getValue("isRequired") != null) {
                            f.setIsRequired(new Boolean(atts.getValue("isRequired")).booleanValue());
                        }
                        if (atts.getValue("isSearchable") != null) {
                            f.setIsSearchable(new Boolean(atts.getValue("isSearchable")).booleanValue());
                        }
                        if (atts.getValue("isSystem") != null) {
                            f.setIsSystem(new Boolean(atts.getValue("isSystem")).booleanValue());
                        }
                        if (atts.getValue("useDefinedOrder") != null) {
                            f.setUseDefinedOrder(new Boolean(atts.getValue("useDefinedOrder")).booleanValue());
                        }
                        // float
                        if (type == 2) {
                            if (atts.getValue("float_maxValue") != null) {
                                f.setFloatMax(new Float(atts.getValue("float_maxValue")).floatValue());
                            }
                            if (atts.getValue("float_minValue") != null) {
                                f.setFloatMin(new Float(atts.getValue("float_minValue")).floatValue());
                            }
                        }
                        // big decimal
                        if (type == 22) {
                            if (atts.getValue("bigDecimal_precision") != null) {
                                f.setBigDecimalPrecision(new Integer(atts.getValue("bigDecimal_precision")).intValue());
                            }
                            if (atts.getValue("bigDecimal_scale") != null) {
                                f.setBigDecimalScale(new Integer(atts.getValue("bigDecimal_scale")).intValue());
                            }
                        }
                        // long integer
                        else if (type == 23) {
                            if (atts.getValue("long_integer_maxValue") != null) {
                                f.setLongIntegerMax(new Long(atts.getValue("long_integer_maxValue")).longValue());
                            }
                            if (atts.getValue("long_integer_minValue") != null) {
                                f.setLongIntegerMin(new Long(atts.getValue("long_integer_minValue")).longValue());
                            }
                        }
                        // integer
                        else if (type == 1) {
                            if (atts.getValue("integer_maxValue") != null) {
                                f.setIntegerMax(new Integer(atts.getValue("integer_maxValue")).intValue());
                            }
                            if (atts.getValue("integer_minValue") != null) {
                                f.setIntegerMin(new Integer(atts.getValue("integer_minValue")).intValue());
                            }
                        }
                        // string
                        else if (type == 10) {
                            if (atts.getValue("string_size") != null) {
                                    f.setStringSize(new Integer(atts.getValue("string_size")).intValue());
                            }
                        }
                        // xml
                        else if (type == 21) {
                            if (atts.getValue("xml_isAlwaysWellFormed") != null) {
                                f.setAlwaysWellFormed(new Boolean(atts.getValue("xml_isAlwaysWellFormed")).booleanValue());
                            }
                        }
                        // WE don't care about atts.getValue("cannotLocalize")
                    }
                    catch (DSException dse) {
                        // Only the last failure is kept. Parsing continues, and callers have to
                        // check getLastException to notice a failure.
                        lastException = dse;
                    }
                }
            }
            else if (localName.equals("DSPropDescs")) {
                if (atts.getValue("dsXMLVersion").equals("2")) {
                    doingPropDescs = true;
                    nextPropDescs = new ArrayList();
                }
            }
            else if (localName.equals("DSHandle")) {
                if (atts.getValue("dsXMLVersion").equals("2")) {
                    nextHandle = null;
                }
            }
            else if (localName.equals("DSHandles")) {
                if (atts.getValue("dsXMLVersion").equals("2")) {
                    nextHandlesArray = new ArrayList();
                    doingHandlesArray = true;
                }
            }
            else if (localName.equals("DSAclEntries")) {
                if (atts.getValue("dsXMLVersion").equals("2")) {
                    nextAclEntries = new ArrayList();
                }
            }

            else if (localName.equals("ACLChangeTuples")) {
                if (atts.getValue("dsXMLVersion").equals("2")) {
                    nextAclTuples = new ArrayList();
                }
            }

            else if (localName.equals("property_map")) {
                if (atts.getValue("dsXMLVersion").equals("2")) {
                    doingProperty_map = true;
                    nextPropertyMap = new HashMap();
                    nextPropertyTypeMap = new HashMap();
                    nextPropertyMultivaluedMap = new HashMap();
                    nextPropertyIsInstancePropertyMap = new HashMap();
                    nextPropertyIsVisibleMap = new HashMap();
                }
            }
            else if (localName.equals("DSProperties")) {
                if (atts.getValue("dsXMLVersion").equals("2")) {
                    // A prototype can only be created with a session
                    if (this.dssession!=null) {
                        try {
                            nextPrototype = this.dssession.getDSClass(atts.getValue("classname")).createPrototype();
                            doingPrototype = true;
                        } catch (DSException dse) {
                            lastException = dse;
                        }
                    }
                }
            }
            else if (localName.equals("compound_create")) {
                // This flag is set even when the version check below fails. It is what routes
                // later prototypes into ccProtos.
                doingCompoundCreateList = true;
                if (atts.getValue("dsXMLVersion").equals("2")) {
                    nextCompoundCreateList = null;
                    // A compound create list can only be created with a session
                    if (this.dssession!=null) {
                        try {
                            nextCompoundCreateList = (DSCompoundCreateListImpl) this.dssession.makeCompoundCreateList();
                            // This needs a sequenceNumber attribute.
                            nextCompoundCreateList.setSequenceNumber(new Integer(atts.getValue("sequenceNumber")));
                        } catch (DSException dse) {
                            lastException = dse;
                        }
                    }
                }
            }
            else if (localName.equals("commands")) {
                commands = new ArrayList();
            }
            else if (localName.equals("command")) {
                nextCommand = new DSCreateCommandDescImpl();
                nextCommand.setCommandType(new Integer(atts.getValue("commandType")).intValue());
                nextCommand.setLinkType(atts.getValue("linkType"));
                nextCommand.setDomain(atts.getValue("domain"));
                nextCommand.setUsername(atts.getValue("username"));
                nextCommand.setPassword(atts.getValue("password"));
                nextCommand.setContentType(atts.getValue("contentType"));
                if (atts.getValue("proxy_parent_sequence")!=null) {
                    // The real handle is optional. Without it, the proxy carries only the sequence
                    // number, which presumably refers to an object created earlier in the same
                    // compound create.
                    nextCommand.setProxyParent(
                      new DSHandleProxyImpl(
                        new Integer(atts.getValue("proxy_parent_sequence")).intValue(),
                        atts.getValue("proxy_parent_handle")==null ? null : new DSHandle(atts.getValue("proxy_parent_handle"))
                      )
                    );
                }
                if (atts.getValue("proxy_owner_sequence")!=null) {
                    nextCommand.setOwner(
                      new DSHandleProxyImpl(
                        new Integer(atts.getValue("proxy_owner_sequence")).intValue(),
                        atts.getValue("proxy_owner_handle")==null ? null : new DSHandle(atts.getValue("proxy_owner_handle"))
                      )
                    );
                }
                if (atts.getValue("proxy_membership_group_sequence")!=null) {
                    nextCommand.setProxyMembershipGroup(
                      new DSHandleProxyImpl(
                        new Integer(atts.getValue("proxy_membership_group_sequence")).intValue(),
                        atts.getValue("proxy_membership_group_handle")==null ? null : new DSHandle(atts.getValue("proxy_membership_group_handle"))
                      )
                    );
                }
            }

            else if (localName.equals("prototypes")) {
                ccProtos = new ArrayList();
            }
            else if (localName.equals("proxy_acl_entries")) {
                proxyACL = new ArrayList();
            }
            else if (localName.equals("proxy_acl_entry")) {
                // Each entry needs proxy_handle_sequence and permissions. The proxy_acl_entries
                // element must come first to create the list.
                proxyACL.add(
                    new DSAclEntryProxyImpl(
                        new DSHandleProxyImpl(
                            new Integer(atts.getValue("proxy_handle_sequence")).intValue(),
                            atts.getValue("proxy_handle_handle")==null ? null : new DSHandle(atts.getValue("proxy_handle_handle"))
                        ), new Integer(atts.getValue("permissions")).intValue()
                    )
                );
            }
            else if (localName.equals("proxy_content_elements")) {
                // A count of "0" leaves ces untouched. The count only sets initial capacity, not
                // size.
                if (!atts.getValue("count").equals("0")) {
                    ces = new ArrayList(new Integer(atts.getValue("count")).intValue());
                }
            }
            else if (localName.equals("proxy_content_element")) {
                try {
                    // add(index, element) only accepts an index from 0 to the current size.
                    // Content elements must therefore arrive with order values 0, 1, 2… (or
                    // otherwise never above the count added so far), or an
                    // IndexOutOfBoundsException is thrown.
                    ces.add(
                        new Integer(atts.getValue("order")).intValue(),
                        new FileContentElement(
                            atts.getValue("filename"),
                            atts.getValue("preferredFileName"),
                            new Boolean(atts.getValue("fileIsTemporary")).booleanValue()
                        )
                    );
                }
                catch (DSException dse) {
                    lastException = dse;
                }
            }
            else if (localName.equals("destination_proxy_handles")) {
                dests = new ArrayList();
            }
            else if (localName.equals("destination_proxy_sequence")) {
                dests.add(
                    new DSHandleProxyImpl(
                        new Integer(atts.getValue("destination_handle_sequence")).intValue()
                    )
                );
            }
            else if (localName.equals("returned_proxy_handles")) {
                phReturn = new ArrayList();
            }
            else if (localName.equals("returned_proxy_handle")) {
                phReturn.add(
                    new DSHandleProxyImpl(
                        new Integer(atts.getValue("proxy_handle_sequence")).intValue()
                    )
                );
            }
            else if (localName.equals("menu_items")) {
                menu_items = new ArrayList();
            }
            else if (localName.equals("defaultValue")) {
                // A defaultValue element replaces the whole property map with a fresh one and uses
                // "defaultValue" as the key. Any property map gathered earlier is no longer
                // reachable through getPropertyMap after this.
                nextPropertyMap = new HashMap();
                propertyName = "defaultValue";
            }
            else if (doingProperty_map && !localName.equals("value")) {
                // All the types we're looking at also have the attributes we're looking at
                propertyName = localName;
                // Inside a property_map, every element other than <value> is treated as a property
                // named by its local name. type is required here; a missing type throws.
                // isMultiValued defaults to false when absent.
                propertyType = new Integer(atts.getValue("type")).intValue();
                propertyIsMultiValued = new Boolean(atts.getValue("isMultiValued")).booleanValue();
                propertyIsInstance = new Boolean(atts.getValue("isInstanceProperty")!=null ? atts.getValue("isInstanceProperty") : "false").booleanValue();
                propertyIsVisible = new Boolean(atts.getValue("isVisible")!=null ? atts.getValue("isVisible") : "true").booleanValue();
                // The four maps are kept in step and keyed by the same element name. A repeated
                // property name overwrites its earlier entries.
                nextPropertyTypeMap.put(localName, new Integer(atts.getValue("type")));
                nextPropertyMultivaluedMap.put(localName, new Boolean(atts.getValue("isMultiValued")));
                nextPropertyIsInstancePropertyMap.put(localName, new Boolean(propertyIsInstance));
                nextPropertyIsVisibleMap.put(localName, new Boolean(propertyIsVisible));
            }
            else if (localName.equals("access_data")) {
                if (atts.getValue("dsXMLVersion").equals("2")) {
                    doingAccessData = true;
                }
            }
            else if (localName.equals("LinkTypes")) {
                linkTypes = new ArrayList();
            }
            // Nothing else for us to do; now act like a filter and pass the event through
            super.startElement(uri, localName, qName, atts);
        }
        catch (SAXException saxe) {
            // A SAXException from the downstream handler is printed and recorded, not rethrown, so
            // the parse goes on.
            System.out.println("DSXMLReaderImpl.startElement caught this calling super: "+saxe.getClass().getName()+" with this message: "+saxe.getMessage());
            lastException = saxe;
        }
    }

    /**
     * Overrides {@link XMLFilterImpl#characters org.xml.sax.helpers.XMLFilterImpl.characters}.
     * This is an event handler which is called by the parent class whenever XML character data is seen by the SAX parser.
     * This can happen many times for the content of a single tag; the pieces are accumulated in {@link #currentText currentText}.
     * The {@link #endElement endElement} method reads and clears {@link #currentText currentText} when it processes
     * text-bearing tags such as classname, index, serverid, permissions, tupleAction, value, menu_item or LinkType.
     *
     * @param ch XML characters
     * @param start Index of start
     * @param length Number of characters
     */
    public void characters(char[] ch, int start, int length) {
        if (currentText == null) {
            currentText = new StringBuffer();
        }
        currentText.append(new String(ch, start, length));
        try {
            super.characters(ch, start, length);
        }
        catch (SAXException saxe) {
            lastException = saxe;
        }
    }

    /**
     * Overrides {@link XMLFilterImpl#endElement org.xml.sax.helpers.XMLFilterImpl.endElement}.
     * This is an event handler which is called by the parent class whenever an XML end tag is seen by the SAX parser.
     * Interesting data from the DocuShare XML is extracted at this point.
     *
     * @param uri URI of the element
     * @param localName localName of the element
     * @param qName qName of the element
     */
    public void endElement(String uri, String localName, String qName) {
        try
        {
            // Only handle tags in the DSObjects namespace
            if (!uri.equals("http://www.docushare.cymelia.com/dsobjects/")) {
                // We don't know about any non-Ds-Objects XML
                super.endElement(uri, localName, qName);
                return;
            }
            if (localName.equals("DSPropDesc")) {
                // Now we have all the attributes needed to create a DSPropDesc to hand back
                try {
                    // f is the factory built by the most recent DSPropDesc start tag. Any
                    // menu_items and defaultValue inside it must already have been applied to f
                    // before this end tag.
                    nextPropDesc = f.getPropDesc();
                    if (doingPropDescs) {
                        // There may be several properties to return
                        nextPropDescs.add(nextPropDesc);
                    }
                }
                catch (DSException dse) {
                    lastException = dse;
                }
            }
            else if (localName.equals("DSPropDescs")) {
                doingPropDescs = false;
            }
            else if (localName.equals("DSHandle")) {
                // Now we have all the attributes needed to create a DSHandle to hand back
                Long l = new Long(indexString.trim());
                if (serveridString == null || serveridString.length()==0) {
                    nextHandle = new DSHandle(classnameString.trim(), l.longValue());
                } else {
                    nextHandle = new DSHandle(classnameString.trim(), l.longValue(), new DSServerID(serveridString.trim()));
                }
                // serverid is cleared after every handle, so a handle without a serverid never
                // inherits the previous handle's server.
                serveridString = null;
                // Inside DSHandles, every completed handle is also collected. getHandle still
                // returns only the last one.
                if (doingHandlesArray) {
                    nextHandlesArray.add(nextHandle);
                }
            }
            else if (localName.equals("DSHandles")) {
                doingHandlesArray = false;
            }
            else if (localName.equals("DSAclEntry")) {
                // Now we have the handle and permissions to create a DSAclEntry with
                nextAclEntries.add(new DSAclEntry(this.getHandle(), new Integer(permissionsString).intValue()));
            }
            else if (localName.equals("DSAclEntries")) {
                // This is a glue tag
            }
            else if (localName.equals("tupleAction")) {
                if (currentText != null) {
                    tupleActionString = currentText.toString().trim();
                }
                currentText = null;
            }
            else if (localName.equals("ACLChangeTuple")) {
                // tupleAction must have been seen before this end tag. Its value is not reset, so
                // a tuple without one reuses the previous action.
                int action = new Integer(tupleActionString.trim()).intValue();
                // Action 4 carries handles instead of ACL entries
                if (action == 4) {
                    nextAclTuples.add(
                        new ACLChangeTuple(action, null, this.getHandles())
                    );
                }
                else {
                    nextAclTuples.add(
                        new ACLChangeTuple(action, this.getAclEntries(), null)
                    );
                }
            }
            else if (localName.equals("ACLChangeTuples")) {
                // This is a glue tag
            }

            else if (localName.equals("property_map")) {
                doingProperty_map = false;
            }
            else if (localName.equals("DSProperties")) {
                // Only names the prototype class already defines are copied into it. Other parsed
                // properties are dropped, but they stay in getPropertyMap.
                if (doingPrototype && this.nextPropertyMap!=null) {
                    Iterator iter = this.nextPropertyMap.keySet().iterator();
                    while (iter.hasNext()) {
                        String propName = (String)iter.next();
                        if (nextPrototype.containsProperty(propName)) {
                            nextPrototype.setPropValue(propName,nextPropertyMap.get(propName));
                        }
                    }
                }
                doingPrototype = false;
                // Inside a compound create, every finished prototype is queued for the command
                // whose end tag comes next. ccProtos must therefore have been created by a
                // prototypes element first.
                if (doingCompoundCreateList) {
                    ccProtos.add(nextPrototype);
                }
            }
            else if (localName.equals("compound_create")) {
                // Commands are attached in the order their end tags were seen.
                if (nextCompoundCreateList!=null) nextCompoundCreateList.setCommands(commands);
                doingCompoundCreateList = false;
            }
            else if (localName.equals("command")) {
                // prototypes and returned_proxy_handles must both have appeared within this
                // command, because those lists are used without a null check. The ACL, content and
                // destination lists are optional.
                nextCommand.setPrototypes((DSProperties[])ccProtos.toArray(new DSProperties[ccProtos.size()]));
                if (proxyACL!=null) nextCommand.setProxyACL((DSAclEntryProxyImpl[])proxyACL.toArray(new DSAclEntryProxyImpl[proxyACL.size()]));
                // The optional lists are cleared after a command, so a later command that omits
                // one of them gets none.
                if (ces!=null) nextCommand.setContentElements((DSContentElement[])ces.toArray(new DSContentElement[ces.size()]));
                nextCommand.setReturnedProxyHandles((DSHandleProxyImpl[])phReturn.toArray(new DSHandleProxyImpl[phReturn.size()]));
                if (dests!=null) nextCommand.setDestinations((DSHandleProxyImpl[])dests.toArray(new DSHandleProxyImpl[dests.size()]));
                commands.add(nextCommand);
                proxyACL = null; ces = null; dests = null;
            }
            else if (localName.equals("access_data")) {
                doingAccessData = false;
            }
            else if (localName.equals("classname")) {
                if (currentText != null) {
                    classnameString = currentText.toString().trim();
                }
                currentText = null;
            }
            else if (localName.equals("index")) {
                if (currentText != null) {
                    indexString = currentText.toString().trim();
                }
                currentText = null;
            }
            else if (localName.equals("serverid")) {
                if (currentText != null) {
                    serveridString = currentText.toString().trim();
                }
                currentText = null;
            }
            else if (localName.equals("permissions")) {
                if (currentText != null) {
                    permissionsString = currentText.toString().trim();
                }
                currentText = null;
            }
            else if (localName.equals("defaultValue")) {
                // The value stored by the nested <value> elements is read back under the
                // "defaultValue" key. It is typed by the propertyType and propertyIsMultiValued
                // values set at the enclosing DSPropDesc.
                f.setDefaultValue(nextPropertyMap.get("defaultValue"));
            }
            else if (localName.equals("value")) {
                // Each <value> ends here. propertyName, propertyType and propertyIsMultiValued
                // must already have been set by the enclosing property element (or by DSPropDesc
                // and defaultValue). Only then is the text parsed as the right type and stored
                // under the right key.
                String valueAsString = null;
                Object actualValue = null;
                // We know the property value is one of these types and is accessible with this method
                if (currentText != null) {
                    String text = currentText.toString().trim();
                    if (text.length() > 0) {
                        valueAsString = text;
                    }
                }
                // For multi-valued properties, each <value> grows the stored array by one element.
                // For example, three integer values 1, 2 and 3 store Integer[]{1}, then {1,2},
                // then {1,2,3}. Each step copies the previous array, so n values cost n(n-1)/2
                // element copies in total.
                switch (propertyType) {
                    case 1:
                        // An empty numeric value is skipped, so any value already stored under
                        // this name is kept. A non-numeric value throws NumberFormatException,
                        // which is not caught in this method.
                        if (valueAsString == null) break;
                        actualValue = new Integer(valueAsString);
                        // Make the previous value collection larger and add this value to the collection
                        if (propertyIsMultiValued) {
                            Integer[] integerValues = (Integer[])nextPropertyMap.get(propertyName);
                            if (integerValues == null) {
                                nextPropertyMap.put(propertyName, new Integer[]{(Integer)actualValue});
                            } else {
                                Integer[] newIntegers = new Integer[integerValues.length + 1];
                                System.arraycopy(integerValues, 0, newIntegers, 0, integerValues.length);
                                newIntegers[integerValues.length] = (Integer)actualValue;
                                nextPropertyMap.put(propertyName, newIntegers);
                            }
                            break;
                        }
                        nextPropertyMap.put(propertyName, actualValue);
                        break;
                    case 23:
                        if (valueAsString == null) break;
                        actualValue = new Long(valueAsString);
                        // Make the previous value collection larger and add this value to the collection
                        if (propertyIsMultiValued) {
                            Long[] integerValues = (Long[])nextPropertyMap.get(propertyName);
                            if (integerValues == null) {
                                nextPropertyMap.put(propertyName, new Long[]{(Long)actualValue});
                            } else {
                                Long[] newIntegers = new Long[integerValues.length + 1];
                                System.arraycopy(integerValues, 0, newIntegers, 0, integerValues.length);
                                newIntegers[integerValues.length] = (Long)actualValue;
                                nextPropertyMap.put(propertyName, newIntegers);
                            }
                            break;
                        }
                        nextPropertyMap.put(propertyName, actualValue);
                        break;
                    case 2:
                        if (valueAsString == null) break;
                        actualValue = new Float(valueAsString);
                        // Make the previous value collection larger and add this value to the collection
                        if (propertyIsMultiValued) {
                            Float[] floatValues = (Float[])nextPropertyMap.get(propertyName);
                            if (floatValues == null) {
                                nextPropertyMap.put(propertyName, new Float[]{(Float)actualValue});
                            } else {
                                Float[] newFloats = new Float[floatValues.length + 1];
                                System.arraycopy(floatValues, 0, newFloats, 0, floatValues.length);
                                newFloats[floatValues.length] = (Float)actualValue;
                                nextPropertyMap.put(propertyName, newFloats);
                            }
                            break;
                        }
                        nextPropertyMap.put(propertyName, actualValue);
                        break;
                    case 22:
                        if (valueAsString == null) break;
                        actualValue = new java.math.BigDecimal(valueAsString);
                        // Make the previous value collection larger and add this value to the collection
                        if (propertyIsMultiValued) {
                            java.math.BigDecimal[] bigDecimalValues = (java.math.BigDecimal[])nextPropertyMap.get(propertyName);
                            if (bigDecimalValues == null) {
                                nextPropertyMap.put(propertyName, new java.math.BigDecimal[]{(java.math.BigDecimal)actualValue});
                            } else {
                                java.math.BigDecimal[] newBigDecimals = new java.math.BigDecimal[bigDecimalValues.length + 1];
                                System.arraycopy(bigDecimalValues, 0, newBigDecimals, 0, bigDecimalValues.length);
                                newBigDecimals[bigDecimalValues.length] = (java.math.BigDecimal)actualValue;
                                nextPropertyMap.put(propertyName, newBigDecimals);
                            }
                            break;
                        }
                        nextPropertyMap.put(propertyName, actualValue);
                        break;
                    case 3:
                        if (valueAsString == null) break;
                        actualValue = new Boolean(valueAsString);
                        // Make the previous value collection larger and add this value to the collection
                        if (propertyIsMultiValued) {
                            Boolean[] booleanValues = (Boolean[])nextPropertyMap.get(propertyName);
                            if (booleanValues == null) {
                                nextPropertyMap.put(propertyName, new Boolean[]{(Boolean)actualValue});
                            } else {
                                Boolean[] newBooleans = new Boolean[booleanValues.length + 1];
                                System.arraycopy(booleanValues, 0, newBooleans, 0, booleanValues.length);
                                newBooleans[booleanValues.length] = (Boolean)actualValue;
                                nextPropertyMap.put(propertyName, newBooleans);
                            }
                            break;
                        }
                        nextPropertyMap.put(propertyName, actualValue);
                        break;
                    case 4:
                        if (valueAsString != null) {
                            // Date text is read as a long and passed to java.util.Date, so "0"
                            // becomes the Date for the epoch start.
                            actualValue = new Date(new Long(valueAsString).longValue());
                        }
                        // The value could be null
                        // Make the previous value collection larger and add this value to the collection
                        if (propertyIsMultiValued) {
                            Date[] dates = (Date[])nextPropertyMap.get(propertyName);
                            if (dates == null) {
                                // An empty date value never starts a new array, so no entry is
                                // created for a multi-valued date until a non-empty value arrives.
                                if (actualValue != null) {
                                    nextPropertyMap.put(propertyName, new Date[]{(Date)actualValue});
                                }
                            } else {
                                Date[] newDates = null;
                                if (actualValue!=null) {
                                    newDates = new Date[dates.length + 1];
                                    System.arraycopy(dates, 0, newDates, 0, dates.length);
                                    newDates[dates.length] = (Date)actualValue;
                                    nextPropertyMap.put(propertyName, newDates);
                                }
                            }
                            break;
                        }
                        nextPropertyMap.put(propertyName, actualValue);
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 20:
                    case 21:
                        // A missing value is treated as the empty string
                        if (valueAsString == null) {
                            // String-like types never skip a value, so an empty <value/> still
                            // adds an element, "" for example, to a multi-valued array.
                            valueAsString = "";
                        }
                        actualValue = valueAsString;
                        // Make the previous value collection larger and add this value to the collection
                        if (propertyIsMultiValued) {
                            String[] stringValues = (String[])nextPropertyMap.get(propertyName);
                            if (stringValues == null) {
                                nextPropertyMap.put(propertyName, new String[]{(String)actualValue});
                            } else {
                                String[] newStrings = new String[stringValues.length + 1];
                                System.arraycopy(stringValues, 0, newStrings, 0, stringValues.length);
                                newStrings[stringValues.length] = (String)actualValue;
                                nextPropertyMap.put(propertyName, newStrings);
                            }
                            break;
                        }
                        nextPropertyMap.put(propertyName, actualValue);
                        break;
                    // Unknown types store nothing. currentText is still cleared below, so the text
                    // does not leak into the next value.
                    default:
                        // Ignore any type we don't know about
                }
                currentText = null;
            }
            else if (localName.equals("menu_items")) {
                // Now we have all the menu item labels
                f.setPossibleValues((String[])menu_items.toArray(new String[menu_items.size()]));
                menu_items = null;
            }
            else if (localName.equals("menu_item")) {
                if (currentText != null) {
                    // An empty menu_item adds no label, so the possible-values array can be
                    // shorter than the number of menu_item tags.
                    menu_items.add(currentText.toString().trim());
                }
                currentText = null;
            }
            else if (localName.equals("LinkTypes")) {
                // This is a glue tag
            }
            else if (localName.equals("LinkType")) {
                if (currentText != null) {
                    linkTypes.add(currentText.toString().trim());
                }
                currentText = null;
            }
            // End tags are forwarded after processing, matching startElement.
            super.endElement(uri, localName, qName);
        }
        catch (SAXException saxe) {
            System.out.println("DSXMLReaderImpl.endElement caught this exception: "+saxe.getClass().getName()+" with this message: "+saxe.getMessage());
            lastException = saxe;
        }
    }

    /**
     * getPropDesc returns the last DSPropDesc extracted from this document.
     * 
     * @return DSPropDesc extracted from this document.  It returns null if none was found.
     */
    public DSPropDesc getPropDesc() {
        return this.nextPropDesc;
    }
    
    /**
     * getPropDescs returns a DSPropDesc[] array extracted from this document. 
     * 
     * @return DSPropDesc[] array extracted from this document.  If none was found, the array will be zero-length, not null.
     */
    public DSPropDesc[] getPropDescs() {
        // The collection getters return zero-length arrays rather than null when their element
        // never appeared.
        if (this.nextPropDescs == null) {
            return new DSPropDesc[0];
        }
        return (DSPropDesc[]) nextPropDescs.toArray(new DSPropDesc[nextPropDescs.size()]);
    }
      
    /**
     * getAclEntries returns an array of DSAclEntry objects parsed out of the reply document.
     * @return An array of DSAclEntry objects parsed out of the reply document, zero-length if none.
     */
    public DSAclEntry[] getAclEntries() {
        if (this.nextAclEntries == null) {
            return new DSAclEntry[0];
        }
        return (DSAclEntry[]) nextAclEntries.toArray(new DSAclEntry[nextAclEntries.size()]);
    }
    
    /**
     * getACLChangeTuples returns an array of ACLChangeTuple objects parsed out of the reply document.
     * @return An array of ACLChangeTuple objects parsed out of the reply document, zero-length if none.
     */
    public ACLChangeTuple[] getACLChangeTuples() {
        if (this.nextAclTuples == null) {
            return new ACLChangeTuple[0];
        }
        return (ACLChangeTuple[]) nextAclTuples.toArray(new ACLChangeTuple[nextAclTuples.size()]);
    }
    
    /**
     * Returns the DSProperties prototype extracted from the document.
     * 
     * @return DSProperties prototype extracted from the document.  It returns null if one was not found.
     */
    public DSProperties getDSProperties() {
        return nextPrototype;
    }
    
    /**
     * getHandle returns a Handle extracted from this document. 
     * 
     * @return Handle object extracted from this document. 
     *  It returns null if no handle was found.
     */
    public DSHandle getHandle() {
        return this.nextHandle;
    }
    
    /**
     * getHandles returns a Handle[] extracted from this document. 
     * 
     * @return Handle[] array extracted from this document. 
     *  If no handles were found, the array will be zero-length, not null.
     */
    public DSHandle[] getHandles() {
        if (this.nextHandlesArray == null) {
            return new DSHandle[0];
        }
        return (DSHandle[]) nextHandlesArray.toArray(new DSHandle[nextHandlesArray.size()]);
    }

    /**
     * Returns the Map containing DocuShare properties extracted from the document, keyed by property name.  Multi-valued properties are stored as arrays.
     * 
     * @return Map containing DocuShare properties extracted from the document.  It may be null if no property map was parsed.
     */
    public Map getPropertyMap() {
        // The map can be null, or the one replaced by a defaultValue element. Multi-valued entries
        // are typed arrays such as Integer[] or String[].
        return this.nextPropertyMap;
    }
    
    /** 
     * getPropertyTypeMap will return the types established from the last document parsed
     */
    public Map getPropertyTypeMap() {
        return this.nextPropertyTypeMap;
    }
    
    /** 
     * getPropertyMultivaluedMap will return the multi-valued flags established from the last document parsed
     */
    public Map getPropertyMultivaluedMap() {
        return this.nextPropertyMultivaluedMap;
    }
    
    /** 
     * getPropertyIsInstancePropertyMap will return the isInstanceProperty flags established from the last document parsed
     */
    public Map getPropertyIsInstancePropertyMap() {
        return this.nextPropertyIsInstancePropertyMap;
    }
    
    /** 
     * getPropertyIsVisibleMap will return the isVisible flags established from the last document parsed
     */
    public Map getPropertyIsVisibleMap() {
        return this.nextPropertyIsVisibleMap;
    }

    /**
     * Returns the CompoundCreateListImpl extracted from the compound document.
     * 
     * @return DSCompoundCreateListImpl object extracted from the document.  It returns null if one was not found.
     */
    public DSCompoundCreateListImpl getCompoundCreateList() {
        return this.nextCompoundCreateList;
    }

    /**
     * Returns any exception encountered when parsing this document.  If successful, it will be null.
     * Note that not all Exceptions will be re-thrown; if you are concerned, you can call this to make sure the parsing succeeded.
     *
     * @return Last exception, null if none occurred during this parsing.
     */
    public Exception getLastException() {
        return this.lastException;
    }
    
    /**
     * Returns the array of link type strings obtained from the document.
     * @return Array of link types strings, possibly empty.
     */
    public String[] getLinkTypes() {
        if (this.linkTypes==null) {
            return new String[0];
        }
        return (String[]) this.linkTypes.toArray(new String[this.linkTypes.size()]);
    }
}
