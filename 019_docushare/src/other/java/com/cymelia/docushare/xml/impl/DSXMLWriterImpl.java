/*
 * Converts the client's property descriptors, ACL entries and change tuples, property maps,
 * handles, compound create lists and access data into XML in one shared namespace. Every kind of
 * object has three methods: one builds a fresh DOM document with a root element, fills it and
 * serializes it to a string with the Xerces XMLSerializer; another appends the same root element
 * to a caller's element in an existing document; and a worker overload with an extra boolean fills
 * that root. Composite writers reuse the element-appending methods of simpler ones, so handles
 * nest inside ACL entries, ACL entries and handles inside tuples, property maps inside
 * DSProperties and access data, and DSProperties inside compound create commands. Most failures
 * surface as DSException code 54, while the compound create checks throw codes 53 and 9.
 */
package com.cymelia.docushare.xml.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAclEntryProxy;
import com.cymelia.docushare.DSCompoundCreateList;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.client.DSAclEntryProxyImpl;
import com.cymelia.docushare.impl.client.DSCompoundCreateListImpl;
import com.cymelia.docushare.impl.client.DSHandleProxyImpl;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.property.DSXMLPropDesc;
import com.cymelia.docushare.util.DOMUtil;
import com.cymelia.docushare.xml.ACLChangeTuple;
import com.cymelia.docushare.xml.DSXMLWriter;

import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Has no fields, and each call builds its own DOM nodes, so no state carries from one call to the
 * next.
 */
public class DSXMLWriterImpl implements DSXMLWriter {

    /**
     * Builds a new document whose root is DSPropDesc, fills it through the worker with
     * nested=false, and serializes it. Any exception, including a DSException already thrown by
     * the worker, is wrapped again as DSException 54 with the original as its cause.
     */
    public String propDescToXML(DSPropDesc d) throws DSException {
        try {
            Document doc = DOMUtil.newDocument();
            Element mainElement = doc.createElementNS(
                "http://www.docushare.cymelia.com/dsobjects/",
                "DSPropDesc");
            // The namespace is given both through createElementNS and as an explicit xmlns
            // attribute; every root this class creates has the same pair, except access_data.
            mainElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
            // Every root element in this class, access_data included, carries the literal version
            // "2".
            mainElement.setAttribute("dsXMLVersion",
                "2");
            doc.appendChild(mainElement);
            propDescToXML(d, mainElement, false);
            // The serializer writes into an in-memory StringWriter, so the whole document comes
            // back as one string and no stream needs closing.
            OutputFormat format = new OutputFormat(doc);
            StringWriter write = new StringWriter();
            XMLSerializer ser = new XMLSerializer(write, format);
            // Makes the serializer namespace-aware for the elements that were created with
            // createElementNS.
            ser.setNamespaces(true);
            ser.serialize(doc);
            return write.toString();
        } catch(Exception e) {
            throw new DSException(54, 
                "Error generating XML for PropDesc: ", e);
        } 
    }

    /**
     * Adds a DSPropDesc element to e's owner document instead of building a new one. The element
     * is attached to e only after the worker returns, so if the worker throws, e is left unchanged
     * and the worker's DSException 54 reaches the caller as it is.
     */
    public void propDescToXML(DSPropDesc d, Element e) throws DSException {
        Element entriesElement = e.getOwnerDocument().createElementNS(
            "http://www.docushare.cymelia.com/dsobjects/",
            "DSPropDesc");
        entriesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
        entriesElement.setAttribute("dsXMLVersion",
            "2");
        propDescToXML(d, entriesElement, true);
        e.appendChild(entriesElement);
    }

    /**
     * Writes the common attributes, then extras chosen by type, then an optional defaultValue
     * child. The casts in the type branches assume that the descriptor's runtime class matches
     * getType(); a mismatch raises ClassCastException, which the catch reports as DSException 54
     * naming the descriptor.
     */
    private void propDescToXML(DSPropDesc d, Element e, boolean nested) throws DSException {
        try {

            // Opening tag -- write out all the attributes of the propDesc
            e.setAttribute("name", d.getName());
            // Attribute order has no meaning in XML; the set of attributes written here is the
            // same for every descriptor.
            e.setAttribute("classname", d.getDeclaredClassName());
            // The type is written as a decimal string, so a float descriptor gets type="2" and a
            // menu descriptor gets type="20".
            e.setAttribute("type", new Integer(d.getType()).toString());
            // Each flag is written as the string "true" or "false".
            e.setAttribute("isBasicIdentifier", 
                new Boolean(d.isBasicIdentifier()).toString());
            e.setAttribute("isCopyOnChangeClass",
                new Boolean(d.isCopyOnChangeClass()).toString());
            e.setAttribute("isExternal", 
                new Boolean(d.isExternal()).toString());
            e.setAttribute("isExternalReadonly", 
                new Boolean(d.isExternalReadonly()).toString());
            e.setAttribute("isInstanceProperty", 
                new Boolean(d.isInstanceProperty()).toString());
            e.setAttribute("isPrivate", 
                new Boolean(d.isPrivate()).toString());
            e.setAttribute("isMultiValued", 
                new Boolean(d.isMultiValued()).toString());
            e.setAttribute("isReadOnly", 
                new Boolean(d.isReadOnly()).toString());
            e.setAttribute("isRequired", 
                new Boolean(d.isRequired()).toString());
            e.setAttribute("isSearchable", 
                new Boolean(d.isSearchable()).toString());
            e.setAttribute("isSystem", 
                new Boolean(d.isSystem()).toString());
            e.setAttribute("useDefinedOrder", 
                new Boolean(d.useDefinedOrder()).toString());
            // At most one branch matches. Any other type, such as date type 4, gets no extra
            // attributes or children here.
            if (d.getType() == 2) { // float
                // Float.toString is used, so a maximum of 100f is written as "100.0".
                e.setAttribute("float_maxValue",
                    new Float(((DSFloatPropDesc)d).getMaxValue()).toString());   
                e.setAttribute("float_minValue",
                    new Float(((DSFloatPropDesc)d).getMinValue()).toString());   
            } else if (d.getType() == 1) { // integer
                // Integer bounds are written in decimal, for example -5 becomes "-5".
                e.setAttribute("integer_maxValue",
                    new Integer(((DSIntegerPropDesc)d).getMaxValue()).toString());   
                e.setAttribute("integer_minValue",
                    new Integer(((DSIntegerPropDesc)d).getMinValue()).toString());   
            } else if (d.getType() == 10) { // string
                // The size is written as a decimal attribute, for example "255".
                e.setAttribute("string_size",
                    new Integer(((DSStringPropDesc)d).size()).toString());   
            } else if (d.getType() == 21) { // xml
                e.setAttribute("xml_isAlwaysWellFormed",
                    new Boolean(((DSXMLPropDesc)d).isAlwaysWellFormed()).toString());   
            } else if (d.getType() == 20) { // menu
                // Menu items become child elements rather than attributes: one menu_item per array
                // entry, in array order. An empty array still adds an empty menu_items element,
                // while a null array fails with a NullPointerException that is reported as
                // DSException 54.
                String[] menuItems = ((DSMenuPropDesc)d).getMenuItems();
                Element menuItemsElement = e.getOwnerDocument().createElement(
                    "menu_items");
                for (int i=0; i<menuItems.length; ++i){
                    Element menuItemElement = e.getOwnerDocument().createElement(
                        "menu_item");
                    // A null menu entry fails here and is reported as DSException 54.
                    Text value = e.getOwnerDocument().createTextNode(menuItems[i].toString()); 
                    menuItemElement.appendChild(value);
                    menuItemsElement.appendChild(menuItemElement);
                }
                // Because menu_items is appended before the default value is handled, it comes
                // before defaultValue in the output.
                e.appendChild(menuItemsElement);
            } 

            // Now write out default value, if it exists.
            // Dates (type 4) use the raw default value and are written
            // as milliseconds since the epoch.
            if (d.getDefaultValue() != null) {
                Element defaultValueElement = e.getOwnerDocument().createElement(
                    "defaultValue");
                // A multi-valued descriptor must hold an Object[] default and gets one value child
                // per element; a single-valued descriptor gets exactly one value child.
                if (d.isMultiValued()) {
                    Object[] values = null;
                    if (d.getType() == 4) {
                        values = (Object[])(((DSDatePropDesc)d).getRawDefaultValue());
                    } else {
                        values = (Object[])(d.getDefaultValue());
                    }
                    // An empty default array produces an empty defaultValue element.
                    dumpPropertyValue(values, d, defaultValueElement); 
                } else {
                    Object value = null;
                    if (d.getType() == 4) {
                        value = ((DSDatePropDesc)d).getRawDefaultValue();
                    } else {
                        value = d.getDefaultValue();
                    }
                    // For a single-valued date whose raw default is null while getDefaultValue()
                    // is not, dumpPropertyValue writes an empty value element.
                    dumpPropertyValue(value, d, defaultValueElement); 
                }
                // defaultValue is always the last child, after any menu_items.
                e.appendChild(defaultValueElement);
            }

        } catch(Exception exception) {
            // The catch also wraps DSExceptions thrown from inside the try, so callers see code 54
            // with the descriptor name and the original exception as the cause.
            throw new DSException(54,
                "Error 2 generating XML for propdesc: " + d.getName(), exception);
        }
    }

    /**
     * Writes value child elements under e, choosing single or multiple values from
     * d.isMultiValued() and the text format from d.getType(). Dates become epoch milliseconds;
     * every other value uses its own toString. Both default values and property-map entries go
     * through here, so their value encoding is identical.
     */
    private void dumpPropertyValue(Object value, DSPropDesc d, Element e) {
        if (d.isMultiValued()) {
            // Expects an Object[]; an empty array adds no value elements, and the order of the
            // value elements follows the array.
            Object[] values = (Object[])value;
            for (int i=0; i<values.length; ++i) {
                String saveThis = null;
                if (d.getType() == 4) {
                    // Date elements must be java.util.Date. For example, a Date with getTime()
                    // 1500 is written as "1500".
                    saveThis = (new Long(((Date)values[i]).getTime())).toString();
                } else {
                    saveThis = values[i].toString();
                }
                Element valueElement = e.getOwnerDocument().createElement(
                    "value");
                Text textValue = e.getOwnerDocument().createTextNode(saveThis);
                valueElement.appendChild(textValue);
                e.appendChild(valueElement);
            }
        } else {
            String saveThis = null;
            if (d.getType() == 4) {
                // Only a single-valued date accepts null, which is written as an empty value
                // element; propertyMapToXML relies on this when it passes null dates through.
                if (value == null) {
                    saveThis = "";
                } else {
                    saveThis = (new Long(((Date)value).getTime())).toString();
                }
            } else { 
                // Both callers reach this branch only with a non-null value for non-date types, so
                // toString is not called on null here.
                saveThis = value.toString();
            }
            Element valueElement = e.getOwnerDocument().createElement(
                "value");
            Text textField = e.getOwnerDocument().createTextNode(saveThis);
            valueElement.appendChild(textField);
            e.appendChild(valueElement);
        }
    }

    /**
     * Same as the single-descriptor string form, but the root is DSPropDescs and it holds one
     * DSPropDesc child per array element.
     */
    public String propDescsToXML(DSPropDesc[] d) throws DSException {
        try {
            Document doc = DOMUtil.newDocument();
            Element mainElement = doc.createElementNS(
                "http://www.docushare.cymelia.com/dsobjects/",
                "DSPropDescs");
            mainElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
            mainElement.setAttribute("dsXMLVersion",
                "2");
            doc.appendChild(mainElement);
            propDescsToXML(d, mainElement, false);
            OutputFormat format = new OutputFormat(doc);
            StringWriter write = new StringWriter();
            XMLSerializer ser = new XMLSerializer(write, format);
            ser.setNamespaces(true);
            ser.serialize(doc);
            return write.toString();
        } catch(Exception e) {
            throw new DSException(54, 
                "Error generating XML for PropDescs: ", e);
        } 
    }

    /**
     * The DSPropDescs element is appended to e only after all descriptors are written, so a
     * failure partway leaves e unchanged.
     */
    public void propDescsToXML(DSPropDesc[] d, Element e) throws DSException {
        Element entriesElement = e.getOwnerDocument().createElementNS(
            "http://www.docushare.cymelia.com/dsobjects/",
            "DSPropDescs");
        entriesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
        entriesElement.setAttribute("dsXMLVersion",
            "2");
        propDescsToXML(d, entriesElement, true);
        e.appendChild(entriesElement);
    }

    /**
     * Each descriptor becomes its own DSPropDesc child, with its own xmlns and version attributes,
     * through the element-appending overload, in array order; an empty array gives an empty root.
     * The first failing descriptor stops the loop and its DSException propagates as it is.
     */
    private void propDescsToXML(DSPropDesc[] d, Element e, boolean nested) throws DSException {
        for (int i=0; i<d.length; ++i) {
            propDescToXML(d[i], e);
        }
    }

    /**
     * Builds a standalone DSAclEntries document with one DSAclEntry child for each array element.
     */
    public String aclEntriesToXML(DSAclEntry[] acl) throws DSException {
        try {
            Document doc = DOMUtil.newDocument();
            Element mainElement = doc.createElementNS(
                "http://www.docushare.cymelia.com/dsobjects/",
                "DSAclEntries");
            mainElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
            mainElement.setAttribute("dsXMLVersion",
                "2");
            doc.appendChild(mainElement);
            aclEntriesToXML(acl, mainElement, false);
            OutputFormat format = new OutputFormat(doc);
            StringWriter write = new StringWriter();
            XMLSerializer ser = new XMLSerializer(write, format);
            ser.setNamespaces(true);
            ser.serialize(doc);
            return write.toString();
        } catch(Exception e) {
            throw new DSException(54, 
                "Error generating XML for ACL: ", e);
        } 
    }

    /**
     * Attaches DSAclEntries to e only once every entry has been written; aclTuplesToXML uses this
     * overload to nest the changes of a tuple.
     */
    public void aclEntriesToXML(DSAclEntry[] acl, Element e) throws DSException{ 
        Element entriesElement = e.getOwnerDocument().createElementNS(
            "http://www.docushare.cymelia.com/dsobjects/",
            "DSAclEntries");
        entriesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
        entriesElement.setAttribute("dsXMLVersion",
            "2");
        aclEntriesToXML(acl, entriesElement, true);
        e.appendChild(entriesElement);
   }

   /**
    * Each DSAclEntry holds a nested DSHandle for the principal and then a permissions child with
    * the permission integer in decimal, for example permissions 3 gives "3". The handle comes
    * first because it is appended before the permissions element is created. A null principal
    * makes the handle writer throw, and the catch wraps that again as code 54.
    */
   private void aclEntriesToXML(DSAclEntry[] acl, Element e, boolean nested) throws DSException{
        try {
            for (int i=0; i<acl.length; ++i) {     
                Element aclEntryElement = e.getOwnerDocument().createElement(
                    "DSAclEntry");
                handleToXML(acl[i].principal, aclEntryElement);       
                Element permissionsElement = e.getOwnerDocument().createElement(
                    "permissions");
                Text value = e.getOwnerDocument().createTextNode(
                    new Integer(acl[i].permissions).toString());
                permissionsElement.appendChild(value);
                aclEntryElement.appendChild(permissionsElement);
                e.appendChild(aclEntryElement);           
            } 
        } catch(Exception exception) {
            throw new DSException(54, 
                "Error 2 generating XML for ACL: ", exception);
        } 
    }

    /**
     * Builds a standalone ACLChangeTuples document with one ACLChangeTuple child for each array
     * element.
     */
    public String aclTuplesToXML(ACLChangeTuple[] tuples) throws DSException {
        try {
            Document doc = DOMUtil.newDocument();
            Element mainElement = doc.createElementNS(
                "http://www.docushare.cymelia.com/dsobjects/",
                "ACLChangeTuples");
            mainElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
            mainElement.setAttribute("dsXMLVersion",
                "2");
            doc.appendChild(mainElement);
            aclTuplesToXML(tuples, mainElement, false);
            OutputFormat format = new OutputFormat(doc);
            StringWriter write = new StringWriter();
            XMLSerializer ser = new XMLSerializer(write, format);
            ser.setNamespaces(true);
            ser.serialize(doc);
            return write.toString();
        } catch(Exception e) {
            throw new DSException(54, 
                "Error generating XML for ACL tuples: ", e);
        } 
    }

    /**
     * Attaches ACLChangeTuples to e only after all tuples are written; accessDataToXML uses this
     * overload.
     */
    public void aclTuplesToXML(ACLChangeTuple[] tuples, Element e) throws DSException {
        Element entriesElement = e.getOwnerDocument().createElementNS( 
            "http://www.docushare.cymelia.com/dsobjects/", 
            "ACLChangeTuples");   
        entriesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
        entriesElement.setAttribute("dsXMLVersion",
            "2");
        aclTuplesToXML(tuples, entriesElement, true);
        e.appendChild(entriesElement);
    }

    /**
     * Each ACLChangeTuple gets a tupleAction child with the action in decimal, followed by exactly
     * one nested list: DSHandles or DSAclEntries. For example, a tuple with action 4 and two
     * removes gives tupleAction "4" and then a DSHandles element with two DSHandle children.
     */
    private void aclTuplesToXML(ACLChangeTuple[] tuples, Element e, boolean nested) 
        throws DSException {
        try {
            for (int i=0; i<tuples.length; ++i) {
                Element tupleElement = e.getOwnerDocument().createElement(
                    "ACLChangeTuple");
                Element actionElement = e.getOwnerDocument().createElement(
                    "tupleAction");
                Text value = e.getOwnerDocument().createTextNode(
                    new Integer(tuples[i].action).toString());
                actionElement.appendChild(value);
                tupleElement.appendChild(actionElement);
                // Action 4 removes principals; others carry ACL entries
                if(tuples[i].action == 4) {
                    // For this action the changes array is not written at all, and a null removes
                    // array fails here as code 54.
                    handlesToXML(tuples[i].removes, tupleElement);
                } else {
                    // For any other action the removes array is ignored, and changes becomes a
                    // nested DSAclEntries element.
                    aclEntriesToXML(tuples[i].changes, tupleElement);
                }
                e.appendChild(tupleElement);               
            }
        } catch (Exception exception) {
            throw new DSException(54,
                "Error 2 generating XML for ACL tuples: ", exception);
        }
    }

    /**
     * Same string form as the others, but the root also carries a classname attribute taken from
     * the properties object before its values are written.
     */
    public String DSPropertiesToXML(DSProperties p) throws DSException {
        try {
            Document doc = DOMUtil.newDocument();
            Element mainElement = doc.createElementNS(
                "http://www.docushare.cymelia.com/dsobjects/",
                "DSProperties");
            mainElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
            mainElement.setAttribute("dsXMLVersion",
                "2");
            // Only DSProperties roots carry classname; the property_map nested inside them does
            // not.
            mainElement.setAttribute("classname",
                p.getDSClassName());
            doc.appendChild(mainElement);
            DSPropertiesToXML(p, mainElement, false);
            OutputFormat format = new OutputFormat(doc);
            StringWriter write = new StringWriter();
            XMLSerializer ser = new XMLSerializer(write, format);
            ser.setNamespaces(true);
            ser.serialize(doc);
            return write.toString();
        } catch(Exception e) {
            throw new DSException(54, 
                "Error generating XML for DSProperties: ", e);
        } 
    }

    /**
     * Compound create commands use this overload to nest each prototype, so every prototype
     * carries its own classname attribute.
     */
    public void DSPropertiesToXML(DSProperties p, Element e) throws DSException {
        Element entriesElement = e.getOwnerDocument().createElementNS( 
            "http://www.docushare.cymelia.com/dsobjects/", 
            "DSProperties");   
        entriesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
        entriesElement.setAttribute("dsXMLVersion",
            "2");
        entriesElement.setAttribute("classname",
            p.getDSClassName());
        DSPropertiesToXML(p, entriesElement, true);
        e.appendChild(entriesElement);
    }

    /**
     * Delegates to the element overload of propertyMapToXML, so the values appear as a nested
     * property_map element inside DSProperties. The map and descriptors both come from p, so every
     * key in p's map needs a matching descriptor in p.getPropDescs().
     */
    private void DSPropertiesToXML(DSProperties p, Element e, boolean nested) 
        throws DSException {
        try {
            propertyMapToXML(
                p.toMap(), 
                p.getPropDescs(), 
                e);           
        } catch (Exception exception) {
            throw new DSException(54,
                "Error 2 generating XML for DSProperties: ", exception);
        }
    }

    /**
     * Builds a standalone property_map document from a map of property values and the descriptors
     * that describe them.
     */
    public String propertyMapToXML(Map propertyMap, DSPropDesc[] descs) 
        throws DSException {
        try {
            Document doc = DOMUtil.newDocument();
            Element mainElement = doc.createElementNS(
                "http://www.docushare.cymelia.com/dsobjects/",
                "property_map");
            mainElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
            mainElement.setAttribute("dsXMLVersion",
                "2");
            doc.appendChild(mainElement);
            propertyMapToXML(propertyMap, descs, mainElement, false);
            OutputFormat format = new OutputFormat(doc);
            StringWriter write = new StringWriter();
            XMLSerializer ser = new XMLSerializer(write, format);
            ser.setNamespaces(true);
            ser.serialize(doc);
            return write.toString();
        } catch(Exception e) {
            throw new DSException(54, 
                "Error generating XML for a property map: ", e);
        } 
    }

    /**
     * The property_map element is attached to e only after every entry succeeds, so a missing
     * descriptor leaves e unchanged.
     */
    public void propertyMapToXML(Map propertyMap, DSPropDesc[] descs, Element e) 
        throws DSException {
        Element propertyMapElement = e.getOwnerDocument().createElementNS( 
            "http://www.docushare.cymelia.com/dsobjects/", 
            "property_map");   
        propertyMapElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
        propertyMapElement.setAttribute("dsXMLVersion",
            "2");
        propertyMapToXML(propertyMap, descs, propertyMapElement, true);
        e.appendChild(propertyMapElement);
    }

    /**
     * Writes one child element per map entry, named after the short property name, with type and
     * flag attributes from the matching descriptor and the value encoded by dumpPropertyValue.
     */
    private void propertyMapToXML(Map propertyMap, DSPropDesc[] descs, Element e, 
        boolean nested) 
        throws DSException {
        // This check runs outside the try, so its message reaches the caller without the "Error 2"
        // wrapping.
        if ((propertyMap == null) || (descs == null)) {
            throw new DSException(54,
                "Error generating XML for a property map - missing map or propDescs");
        }
        try {
            // The output order follows the map's key set, so it is insertion order for a
            // LinkedHashMap and unspecified for a HashMap.
            Iterator iter = propertyMap.keySet().iterator();
            while (iter.hasNext()) {
                // The key is shortened for the propDesc match, while the value is fetched with
                // the original key, so maps keyed by long or short names both work.
                Object propertyKey = iter.next();
                // Keys must be Strings; any other key type fails the cast and is reported as code
                // 54.
                String propertyName = DSPropDesc.getShortName(((String)propertyKey));
                DSPropDesc propDesc = null;
                // Linear search for each key; if several descriptors share a name, the first one
                // in the array is used.
                for (int i=0; i<descs.length; ++i) {
                    if (descs[i].getName().equals(propertyName)) {
                        propDesc = descs[i];
                        break;
                    }
                }
                // One unmatched key aborts the whole map. This DSException is caught below and
                // wrapped again under the generic message.
                if (propDesc == null) {
                    throw new DSException(54,
                        "Error generating XML for a property map - no propDesc for " 
                        + propertyName);
                }
                // Null values are skipped entirely, except for dates, which still get an element
                // holding an empty value child, so a date cleared to null stays visible in the
                // output.
                if ((propertyMap.get(propertyKey) != null) || 
                    (propDesc.getType() == 4)) {
                    // The short name becomes the element name, so it must be a legal XML name; if
                    // not, createElement throws a DOMException that is reported as code 54.
                    Element propertyElement = e.getOwnerDocument().createElement(
                        propertyName);
                    // These attributes come from the descriptor, not from the value, so two maps
                    // with the same keys get identical attributes.
                    propertyElement.setAttribute("type",
                        new Integer(propDesc.getType()).toString());
                    propertyElement.setAttribute("isMultiValued",
                        new Boolean(propDesc.isMultiValued()).toString());
                    propertyElement.setAttribute("isVisible",
                        new Boolean(propDesc.isVisible()).toString());
                    propertyElement.setAttribute("isInstanceProperty",
                        new Boolean(propDesc.isInstanceProperty()).toString());
                    // The value is fetched again with the original, possibly long, key, not with
                    // the shortened name.
                    dumpPropertyValue(propertyMap.get(propertyKey), propDesc, 
                        propertyElement);
                    e.appendChild(propertyElement);
                }
            }
        } catch(Exception exception) {
            throw new DSException(54,
                "Error 2 generating XML for a property map: ", exception);
        }
    }

    /**
     * Builds a standalone DSHandle document. The error message concatenates h, so a null handle
     * shows as "null" in the message.
     */
    public String handleToXML(DSHandle h) throws DSException {
        try {
            Document doc = DOMUtil.newDocument();
            Element mainElement = doc.createElementNS(
                "http://www.docushare.cymelia.com/dsobjects/",
                "DSHandle");
            mainElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
            mainElement.setAttribute("dsXMLVersion",
                "2");
            doc.appendChild(mainElement);
            handleToXML(h, mainElement, false);
            OutputFormat format = new OutputFormat(doc);
            StringWriter write = new StringWriter();
            XMLSerializer ser = new XMLSerializer(write, format);
            ser.setNamespaces(true);
            ser.serialize(doc);
            return write.toString();
        } catch(Exception e) {
            throw new DSException(54, 
                "Error generating XML for this handle: " + h, e);
        } 
    }

    /**
     * ACL entries and handle arrays use this overload to nest each handle.
     */
    public void handleToXML(DSHandle h, Element e) throws DSException {
        Element handleElement = e.getOwnerDocument().createElementNS( 
            "http://www.docushare.cymelia.com/dsobjects/", 
            "DSHandle");   
        handleElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
        handleElement.setAttribute("dsXMLVersion",
            "2");
        handleToXML(h, handleElement, true);
        e.appendChild(handleElement);
    }

    /**
     * Writes the children classname, index and serverid in that order, with the index as a decimal
     * long. All three are built before any is appended, so a failure while reading the handle
     * leaves e without partial children.
     */
    private void handleToXML(DSHandle h, Element e, boolean nested) throws DSException {
        try {
            Element classnameElement = e.getOwnerDocument().createElement(
                "classname");
            Text value = e.getOwnerDocument().createTextNode(h.getClassName());
            classnameElement.appendChild(value);
            Element indexElement = e.getOwnerDocument().createElement(
                "index");
            value = e.getOwnerDocument().createTextNode(new Long(h.getIndex()).toString());
            indexElement.appendChild(value);
            Element serveridElement = e.getOwnerDocument().createElement(
                "serverid");
            // The serverid element is always added; only its text depends on the server ID, so a
            // handle without one gets an empty serverid element.
            if (h.getServerID() != null) {
                Text serverValue = e.getOwnerDocument().createTextNode(
                    h.getServerID().toString());
                serveridElement.appendChild(serverValue);
            }
            e.appendChild(classnameElement);                   
            e.appendChild(indexElement); 
            e.appendChild(serveridElement);  
        } catch (Exception exception) {
            throw new DSException(54,
                "Error 2 generating XML for this handle: " + h, exception);
        }
    }

    /**
     * Builds a standalone DSHandles document with one nested DSHandle for each array element.
     */
    public String handlesToXML(DSHandle[] handles) throws DSException {
        try {
            Document doc = DOMUtil.newDocument();
            Element mainElement = doc.createElementNS(
                "http://www.docushare.cymelia.com/dsobjects/",
                "DSHandles");
            mainElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
            mainElement.setAttribute("dsXMLVersion",
                "2");
            doc.appendChild(mainElement);
            handlesToXML(handles, mainElement, false);
            OutputFormat format = new OutputFormat(doc);
            StringWriter write = new StringWriter();
            XMLSerializer ser = new XMLSerializer(write, format);
            ser.setNamespaces(true);
            ser.serialize(doc);
            return write.toString();
        } catch(Exception e) {
            throw new DSException(54, 
                "Error generating XML for handle array ", e);
        } 
    }

    /**
     * ACL change tuples with action 4 use this overload to nest their removed principals.
     */
    public void handlesToXML(DSHandle[] handles, Element e) 
        throws DSException {
        Element handlesElement = e.getOwnerDocument().createElementNS( 
            "http://www.docushare.cymelia.com/dsobjects/", 
            "DSHandles");   
        handlesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
        handlesElement.setAttribute("dsXMLVersion",
            "2");
        handlesToXML(handles, handlesElement, true);
        e.appendChild(handlesElement);
    }

    /**
     * Each handle becomes a nested DSHandle, with its own xmlns and version attributes, in array
     * order; an empty array gives an empty DSHandles element.
     */
    private void handlesToXML(DSHandle[] handles, Element e, boolean nested) 
        throws DSException {
        try {
            for (int i=0; i<handles.length; ++i) {                
                handleToXML(handles[i], e);            
            } 
        } catch (Exception exception) {
            throw new DSException(54,
                "Error 2 generating XML for handle array", exception);
        }
    }

    /**
     * Writes a compound_create root with the list's sequence number, then the commands. The list
     * must be a DSCompoundCreateListImpl with a non-null sequence number. Because the catch wraps
     * everything, even the validation failures with codes 53 and 9 reach callers of this form as
     * code 54, with the original as the cause.
     */
    public String compoundCreateListToXML(DSCompoundCreateList ccl) 
        throws DSException{
        try {
            Document doc = DOMUtil.newDocument();
            Element mainElement = doc.createElementNS(
                "http://www.docushare.cymelia.com/dsobjects/",
                "compound_create");
            mainElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
            mainElement.setAttribute("dsXMLVersion", 
                "2");
            mainElement.setAttribute("sequenceNumber", 
                ((DSCompoundCreateListImpl)ccl).getSequenceNumber().toString());
            doc.appendChild(mainElement);
            compoundCreateListToXML(ccl, mainElement, false);
            OutputFormat format = new OutputFormat(doc);
            StringWriter write = new StringWriter();
            XMLSerializer ser = new XMLSerializer(write, format);
            ser.setNamespaces(true);
            ser.serialize(doc);
            return write.toString();
        } catch(Exception e) {
            throw new DSException(54, 
                "Error generating XML for Compound Create List", e);
        } 
    }
    
    /**
     * Unlike the string form, this overload lets the validation DSExceptions with codes 53 and 9
     * propagate unchanged. The sequenceNumber attribute is set before the commands are checked.
     */
    public void compoundCreateListToXML(DSCompoundCreateList ccl, Element e) 
        throws DSException {
        Element cclElement = e.getOwnerDocument().createElementNS( 
            "http://www.docushare.cymelia.com/dsobjects/", 
            "compound_create");   
        cclElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
        cclElement.setAttribute("dsXMLVersion",
            "2"); 
        cclElement.setAttribute("sequenceNumber", 
            ((DSCompoundCreateListImpl)ccl).getSequenceNumber().toString());
        compoundCreateListToXML(ccl, cclElement, true);
        e.appendChild(cclElement);
    }
    
    /**
     * Works in two passes: the first checks every command and throws before any element is
     * created, and the second writes them all. An invalid list therefore leaves e untouched.
     */
    private void compoundCreateListToXML(DSCompoundCreateList ccl, Element e, 
        boolean nested)
        throws DSException {

        // Check the commands first: content elements must be files with a
        // local file name, and every proxy handle must have a sequence number.

        DSCreateCommandDesc[] commands = ((DSCompoundCreateListImpl)ccl).getCommands();

        // One bad command anywhere in the array rejects the whole list before any writing begins.
        for (int i=0; i<commands.length; ++i) {
            DSCreateCommandDesc cc = commands[i];
            // A null content-element array passes, and so does an empty one.
            if (cc.getContentElements() != null) {
                DSContentElement[] ces = cc.getContentElements();
                for (int j=0; j<ces.length; ++j) {
                    // Both a non-file element and a file without a local name give code 53 with no
                    // message.
                    if (!(ces[j] instanceof FileContentElement) || 
                        ((FileContentElement)ces[j]).getLocalFileName() == null) {
                        throw new DSException(53);
                    }
                }
            }
            // Parent, owner and membership-group proxies are optional, but each one present must
            // be a DSHandleProxyImpl with a sequence number; each case throws code 9 with its own
            // message.
            if (cc.getProxyParent() != null &&
                ((DSHandleProxyImpl)(cc.getProxyParent())).getSequenceNumber() == null) {
                throw new DSException(9, 
                    "Can't make parent proxy with no sequenceNumber");
            }
            if (cc.getProxyOwner() != null &&
                ((DSHandleProxyImpl)(cc.getProxyOwner())).getSequenceNumber() == null) {
                throw new DSException(9,
                    "Can't make owner proxy with no sequenceNumber");
            }
            if (cc.getProxyMembershipGroup() != null &&
                ((DSHandleProxyImpl)(cc.getProxyMembershipGroup())).getSequenceNumber() == null) {
                throw new DSException(9,
                    "Can't make membership group proxy with no sequenceNumber");
            }
            // A null proxy ACL is accepted; each entry present needs a non-null principal with a
            // sequence number.
            DSAclEntryProxy[] proxyACL = cc.getProxyACL();
            if (proxyACL != null) {
                for (int j=0; j<proxyACL.length; ++j) {
                    DSAclEntryProxyImpl proxyEntry 
                        = (DSAclEntryProxyImpl)(proxyACL[j]);
                    DSHandleProxyImpl principal
                        = (DSHandleProxyImpl)(proxyEntry.principal);
                    if (principal == null || principal.getSequenceNumber() == null) {
                        throw new DSException(
                            9,
                            "Invalid DSAclEntry proxy: empty principal or no sequence number");
                    }
                } 
            }
        }

        // Write every command with its proxy handles and content elements.

        try {
            // The commands element is appended to e only after every command has been written.
            Element commandsElement = e.getOwnerDocument().createElement(
                "commands");
            for (int i=0; i<commands.length; ++i)  {
                DSCreateCommandDesc cc = commands[i];
                Element commandElement = e.getOwnerDocument().createElement(
                    "command");
                // commandType is always written in decimal. linkType, domain, username, password
                // and contentType are added only when non-null, so an absent value leaves no
                // attribute rather than an empty one.
                commandElement.setAttribute("commandType", new Integer(cc.getCommandType()).toString());
                if (cc.getLinkType() != null) {
                    commandElement.setAttribute("linkType",
                        cc.getLinkType());
                }
                if (cc.getDomain() != null) {
                    commandElement.setAttribute("domain",
                        cc.getDomain());
                }
                if (cc.getUsername() != null) {
                    commandElement.setAttribute("username",
                        cc.getUsername());
                }
                if (cc.getPassword() != null) {
                    commandElement.setAttribute("password",
                        cc.getPassword());
                }
                if (cc.getContentType() != null) {
                    commandElement.setAttribute("contentType",
                        cc.getContentType());
                } 
                // Each proxy writes its sequence number, which the first pass guaranteed is
                // non-null, and adds its handle string only when the proxy already has a handle.
                DSHandleProxyImpl parentProxy = (DSHandleProxyImpl)(cc.getProxyParent());
                if (parentProxy != null) {
                    commandElement.setAttribute(
                        "proxy_parent_sequence",
                        parentProxy.getSequenceNumber().toString()); 
                    if (parentProxy.getHandle() != null) {
                        commandElement.setAttribute(
                            "proxy_parent_handle",
                            parentProxy.getHandle().toString());              
                    }
                }
                DSHandleProxyImpl ownerProxy = (DSHandleProxyImpl)(cc.getProxyOwner());
                if (ownerProxy != null) {
                    commandElement.setAttribute("proxy_owner_sequence",
                        ownerProxy.getSequenceNumber().toString());
                    if (ownerProxy.getHandle() != null) {
                        commandElement.setAttribute("proxy_owner_handle",
                            ownerProxy.getHandle().toString());
                    }
                }
                DSHandleProxyImpl membershipGroupProxy 
                    = (DSHandleProxyImpl)(cc.getProxyMembershipGroup());
                if (membershipGroupProxy != null) {
                    commandElement.setAttribute(
                        "proxy_membership_group_sequence",
                        membershipGroupProxy.getSequenceNumber().toString());
                    if (membershipGroupProxy.getHandle() != null) {
                        commandElement.setAttribute(
                            "proxy_membership_group_handle",
                            membershipGroupProxy.getHandle().toString());
                    }
                }

                // Each prototype becomes a nested DSProperties element in array order.
                // getPrototypes() must not be null; a null array fails as code 54.
                Element prototypesElement = e.getOwnerDocument().createElement(
                    "prototypes");
                DSProperties[] protos = cc.getPrototypes();
                for (int j=0; j<protos.length; ++j) {
                    DSPropertiesToXML(protos[j], prototypesElement);
                }
                commandElement.appendChild(prototypesElement);
                // proxy_acl_entries is always present and stays empty when the command has no
                // proxy ACL.
                Element aclEntriesElement = e.getOwnerDocument().createElement(
                    "proxy_acl_entries");
                DSAclEntryProxy[] proxyACL = cc.getProxyACL();
                if (proxyACL != null) {                
                    for (int j=0; j<proxyACL.length; ++j) {
                        Element aclEntryElement = e.getOwnerDocument().createElement(
                            "proxy_acl_entry");
                        DSAclEntryProxyImpl proxyEntry = (DSAclEntryProxyImpl)(proxyACL[j]);
                        DSHandleProxyImpl principal = 
                            (DSHandleProxyImpl)(proxyEntry.principal);
                        // The principal was validated in the first pass, so its sequence number is
                        // present; its handle is optional, and permissions is written in decimal.
                        aclEntryElement.setAttribute(
                            "proxy_handle_sequence",
                            principal.getSequenceNumber().toString());
                        if (principal.getHandle() != null) {
                            aclEntryElement.setAttribute(
                                "proxy_handle_handle",
                                principal.getHandle().toString());
                        }
                        aclEntryElement.setAttribute(
                            "permissions",
                            new Integer(proxyEntry.permissions).toString());
                        aclEntriesElement.appendChild(aclEntryElement);
                    }
                }
                commandElement.appendChild(aclEntriesElement);
                Element contentElementsElement = e.getOwnerDocument().createElement(
                    "proxy_content_elements");
                DSContentElement[] ces = cc.getContentElements();
                // count matches the number of children and is "0" when the array is null. For
                // example, two files give count="2" with children whose order values are "0" and
                // "1".
                contentElementsElement.setAttribute("count",
                    ces == null ? "0" : (new Integer(ces.length).toString()));
                if (ces != null) {
                    for (int j=0; j<ces.length; ++j) {
                        Element contentElementElement 
                            = e.getOwnerDocument().createElement(
                            "proxy_content_element");
                        contentElementElement.setAttribute("order",
                            (new Integer(j)).toString()); 
                        // The first pass ensured that each element is a FileContentElement with a
                        // local file name, so these casts hold.
                        contentElementElement.setAttribute("filename",
                            ((FileContentElement)(ces[j])).getLocalFileName());    
                        contentElementElement.setAttribute("fileIsTemporary",
                            (new Boolean(((FileContentElement)(ces[j])).getFileIsTemporary())).toString());
                        contentElementElement.setAttribute("preferredFileName",
                            ((FileContentElement)(ces[j])).getPreferredFileName());
                        contentElementsElement.appendChild(contentElementElement);
                    }
                }
                commandElement.appendChild(contentElementsElement);
                // Unlike the other proxies, these returned handles are not checked in the first
                // pass, so a missing sequence number or a null array surfaces here through the
                // catch as code 54.
                Element returnedProxyHandles = e.getOwnerDocument().createElement(
                    "returned_proxy_handles");
                DSHandleProxy[] phReturn = cc.getReturnedProxyHandles();
                for (int j=0; j<phReturn.length; ++j) {
                    Element returnedProxyHandle = e.getOwnerDocument().createElement(
                        "returned_proxy_handle");
                    returnedProxyHandle.setAttribute(
                        "proxy_handle_sequence",
                        ((DSHandleProxyImpl)(phReturn[j])).getSequenceNumber().toString());
                    returnedProxyHandles.appendChild(returnedProxyHandle);
                }
                commandElement.appendChild(returnedProxyHandles);
                commandsElement.appendChild(commandElement);
            }
            // Because commands is appended last, a failure in any command leaves e without a
            // commands element.
            e.appendChild(commandsElement); 
        } catch(Exception exception) {
                throw new DSException(54,
                "Error 2 generating XML for Compound Create List", exception);
        }
    }

    /**
     * Builds an access_data document that holds an optional property map followed by optional ACL
     * change tuples; any failure is wrapped as code 54.
     */
    public String accessDataToXML(Map propertyMap, DSPropDesc[] descs, 
        ACLChangeTuple[] acl) throws DSException {
        try {
            Document doc = DOMUtil.newDocument();
            Element mainElement = doc.createElementNS(
                "http://www.docushare.cymelia.com/dsobjects/",
                "access_data");
            // Unlike the other top-level elements, no xmlns attribute is set here
            mainElement.setAttribute("dsXMLVersion",
                "2");
            doc.appendChild(mainElement);
            accessDataToXML(propertyMap, descs, acl, mainElement, false);
            OutputFormat format = new OutputFormat(doc);
            StringWriter write = new StringWriter();
            XMLSerializer ser = new XMLSerializer(write, format);
            ser.setNamespaces(true);
            ser.serialize(doc);
            return write.toString();
        } catch(Exception e) {
            throw new DSException(54, 
                "Error generating XML for DSProperties: ", e);
        } 
    }

    /**
     * Appends access_data to e only after its contents have been written successfully.
     */
    public void accessDataToXML(Map propertyMap, DSPropDesc[] descs, 
        ACLChangeTuple[] acl, Element e) throws DSException { 
        Element entriesElement = e.getOwnerDocument().createElementNS( 
            "http://www.docushare.cymelia.com/dsobjects/", 
            "access_data");   
        // Unlike the other top-level elements, no xmlns attribute is set here
        entriesElement.setAttribute("dsXMLVersion",
            "2");
        accessDataToXML(propertyMap, descs, acl, entriesElement, true);
        e.appendChild(entriesElement);
    }    

    /**
     * Appends a nested property_map and then ACLChangeTuples, skipping each one whose argument is
     * null; if both are null, the result is an empty element. When a map is given, descs must be
     * non-null, or propertyMapToXML rejects it as code 54.
     */
    public void accessDataToXML(Map propertyMap, DSPropDesc[] descs, 
        ACLChangeTuple[] acl, Element e, boolean justForSignature) throws DSException {
        
        try {
            if (propertyMap != null) {
                propertyMapToXML(propertyMap, descs, e);
            }
            if (acl != null) {
                aclTuplesToXML(acl, e); 
            }
        } catch(Exception exception) {
            throw new DSException(54,
                "Error 2 generating XML for DSProperties: ", exception);
        }
    }
}
