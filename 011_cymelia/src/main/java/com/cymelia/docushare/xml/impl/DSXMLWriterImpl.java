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
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.property.DSXMLPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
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
 * Utility methods to output DocuShare protocol objects as XML strings, or to append their representations to existing DOM structures.
 */

public
class DSXMLWriterImpl
implements DSXMLWriter
{

/**
 * Return XML representation of given property description.
 *
 * @param d the property description to write.
 * @return a string version of the XML.
 */
public String
propDescToXML(final DSPropDesc d)
throws DSException
{
	// Every public String method follows the same pattern: build a fresh document, attach a
	// namespaced root tagged with version 2, fill it through the private worker, then serialize it
	// with namespaces enabled. Any failure is rethrown as DSException.
	try {
		final Document doc = DOMUtil.newDocument();

		//  Create a RootElement node and set attributes
        final Element mainElement = doc.createElementNS("http://www.docushare.cymelia.com/dsobjects/", "DSPropDesc");
        mainElement.setAttribute("dsXMLVersion", "2");
        doc.appendChild(mainElement);

        propDescToXML(d, mainElement, false);

		//  Serialize DOM
        OutputFormat format  = new OutputFormat( doc );           //Serialize DOM
        StringWriter write  = new StringWriter();               //Writer will be a String
        XMLSerializer ser =  new XMLSerializer( write, format );  //Serialize DOM

		//  set the format
		ser.setNamespaces(true);

		//  serialize the output
        ser.serialize(doc);

		//  return the string
        return write.toString();
	} catch (Exception e) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for PropDesc: ", e);
    }
}

/**
 * Add XML representation of given property description to an existing DOM structure.
 *
 * @param d the property description.
 */
public void
propDescToXML(final DSPropDesc d, final Element e)
throws DSException
{
	// The Element variants build inside the caller's document and append only after the worker
	// succeeds. A worker failure therefore leaves e unchanged.
	final Element entriesElement = e.getOwnerDocument().createElementNS("http://www.docushare.cymelia.com/dsobjects/", "DSPropDesc");
	// The namespace is also set as a plain attribute, so it appears in the output even when the
	// caller's serializer does not write namespaces.
	entriesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
    entriesElement.setAttribute("dsXMLVersion", "2");
	// The boolean argument only selects the private overload. Its value is never read.
	propDescToXML(d, entriesElement, true);
	e.appendChild(entriesElement);
}

/**
 * private method for the real work of making XML for a property description.
 *
 * @param d the property description.
 * @param justForSignature a convenience parameter so methods with exact-matching signatures are called.
 */
private void
propDescToXML(final DSPropDesc d, final Element e, final boolean justForSignature)
throws DSException
{
	try {
		//  write the value of each field in the property description
        e.setAttribute("name", 						d.getName());
        e.setAttribute("classname", 				d.getDeclaredClassName());
        // The type is written as a decimal string, for example type 10 becomes "10". Readers rely
        // on these codes to pick the typed attributes below.
        e.setAttribute("type", 						(new Integer(d.getType())).toString());

		//  write all of the boolean flags, regardless of data type
        e.setAttribute("isBasicIdentifier", 		(new Boolean(d.isBasicIdentifier())).toString());
        e.setAttribute("isCopyOnChangeClass", 		(new Boolean(d.isCopyOnChangeClass())).toString());
        e.setAttribute("isExternal", 				(new Boolean(d.isExternal())).toString());
        e.setAttribute("isExternalReadonly", 		(new Boolean(d.isExternalReadonly())).toString());
        e.setAttribute("isInstanceProperty", 		(new Boolean(d.isInstanceProperty())).toString());
        e.setAttribute("isPrivate", 				(new Boolean(d.isPrivate())).toString());
        e.setAttribute("isMultiValued",				(new Boolean(d.isMultiValued())).toString());
        e.setAttribute("isReadOnly", 				(new Boolean(d.isReadOnly())).toString());
        e.setAttribute("isRequired", 				(new Boolean(d.isRequired())).toString());
        e.setAttribute("isSearchable", 				(new Boolean(d.isSearchable())).toString());
        e.setAttribute("isSystem", 					(new Boolean(d.isSystem())).toString());
        e.setAttribute("useDefinedOrder", 			(new Boolean(d.useDefinedOrder())).toString());

		//  write special fields for specific data types
		if (d.getType() == DSPropTypes.FLOAT) {
			e.setAttribute("float_maxValue",			(new Float(((DSFloatPropDesc)d).getMaxValue())).toString());
			e.setAttribute("float_minValue",			(new Float(((DSFloatPropDesc)d).getMinValue())).toString());
		}

		// Types 22, 23 and 1 are exclusive, but 2, 10, 21 and 20 are tested independently. Each
		// still matches only its own code, so at most one block of typed attributes is written.
		if (d.getType() == DSPropTypes.BIGDECIMAL) {
			e.setAttribute("bigDecimal_precision",		(new Integer(((DSBigDecimalPropDesc)d).getPrecision())).toString());
			e.setAttribute("bigDecimal_scale",			(new Integer(((DSBigDecimalPropDesc)d).getScale())).toString());
		} else if(d.getType() == DSPropTypes.LONG) {
			e.setAttribute("long_integer_maxValue",		(new Long(((DSLongIntegerPropDesc)d).getMaxValue())).toString());
			e.setAttribute("long_integer_minValue",		(new Long(((DSLongIntegerPropDesc)d).getMinValue())).toString());
		} else
		if (d.getType() == DSPropTypes.INTEGER) {
			e.setAttribute("integer_maxValue",			(new Integer(((DSIntegerPropDesc)d).getMaxValue())).toString());
			e.setAttribute("integer_minValue",			(new Integer(((DSIntegerPropDesc)d).getMinValue())).toString());
		}

		if (d.getType() == DSPropTypes.STRING)
			e.setAttribute("string_size",				(new Integer(((DSStringPropDesc)d).size())).toString());

		if (d.getType() == DSPropTypes.XML)
			e.setAttribute("xml_isAlwaysWellFormed",	(new Boolean(((DSXMLPropDesc)d).isAlwaysWellFormed())).toString());

		// Menu items keep their array order as menu_item children. An empty menu still writes an
		// empty menu_items element, and a null item throws.
		if (d.getType() == DSPropTypes.MENU) {
			//  add all of the items in the menu to the document
			final String[] menuItems   = ((DSMenuPropDesc)d).getMenuItems();
			final Element menuItemsElement  = e.getOwnerDocument().createElement("menu_items");
			for (int i = 0; i < menuItems.length; i++) {
				final Element menuItemElement  = e.getOwnerDocument().createElement("menu_item");
				final Text value = e.getOwnerDocument().createTextNode(menuItems[i].toString());
				menuItemElement.appendChild(value);
				menuItemsElement.appendChild(menuItemElement);
			}
			e.appendChild(menuItemsElement);
		}

		//  handle writing the default value.  NB  We must unwrap it if it is a (Date) or an array of them!
		if (d.getDefaultValue() != null) {
			final Element defaultValueElement   = e.getOwnerDocument().createElement("defaultValue");

			// The multi-valued branch casts the default to Object[]; a descriptor whose default is
			// a single object would fail here.
			if (d.isMultiValued()) {
				Object[] values = null;
				// For type 4 the raw default is read instead of getDefaultValue(). This keeps the
				// Date objects that dumpPropertyValue expects to unwrap.
				if (d.getType() == DSPropTypes.DATE) values = (Object[]) ((DSDatePropDesc)d).getRawDefaultValue();
				else values = (Object[]) d.getDefaultValue();
				dumpPropertyValue(values, d, defaultValueElement);
			} else {
				Object value = null;
				if (d.getType() == DSPropTypes.DATE) value = ((DSDatePropDesc)d).getRawDefaultValue();
				else value = d.getDefaultValue();
				dumpPropertyValue(value, d, defaultValueElement);
			}

			e.appendChild(defaultValueElement);
		}

	} catch (Exception exception) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error 2 generating XML for propdesc: " + d.getName(), exception);
    }
}

/**
 * dump the passed in property value as <value> elements in the document.
 */
private void
dumpPropertyValue(final Object value, final DSPropDesc d, final Element e)
{
	// A multi-valued property must hold an Object[]; any other type makes the cast throw
	// ClassCastException, which callers wrap in DSException. An empty array produces no value
	// elements at all.
	if (value != null && d.isMultiValued()) {
		final Object[] values = (Object[])value;
		for (int i = 0; i < values.length; i++) {
			String saveThis = null;
			// Type 4 values are cast to Date and written as epoch milliseconds, for example 1000
			// ms after the epoch becomes "1000". A null entry inside the array throws instead of
			// producing an empty value.
			if (d.getType() == DSPropTypes.DATE) {
				//  serialize dates as epoch milliseconds
				saveThis = (new Long(((Date)values[i]).getTime())).toString();
			} else {
				saveThis = (values[i]).toString();
			}
		   	final Element valueElement   = e.getOwnerDocument().createElement("value");
		   	final Text textValue = e.getOwnerDocument().createTextNode(saveThis);
			valueElement.appendChild(textValue);
			e.appendChild(valueElement);
		}
	} else {
		String saveThis = null;

		// A single-valued null always produces one empty value element, so readers can tell
		// "present but null" from "absent".
		if (value == null) {
			saveThis = "";
		} else if (d.getType() == DSPropTypes.DATE) {
			//  serialize dates as epoch milliseconds
			saveThis = (new Long(((Date)value).getTime())).toString();
		} else {
			saveThis = value.toString();
		}

		final Element valueElement   = e.getOwnerDocument().createElement("value");
		final Text textField = e.getOwnerDocument().createTextNode(saveThis);
		valueElement.appendChild(textField);
		e.appendChild(valueElement);
	}
}

/**
 * Return XML representation of given property description array.
 *
 * @param d the property description array.
 * @return string version of the XML data structure.
 */
public String
propDescsToXML(final DSPropDesc[] d)
throws DSException
{
	try {
		final Document doc = DOMUtil.newDocument();

		//  Create a RootElement node and set attributes
        final Element mainElement = doc.createElementNS("http://www.docushare.cymelia.com/dsobjects/", "DSPropDescs");
        mainElement.setAttribute("dsXMLVersion", "2");
        doc.appendChild(mainElement);

        propDescsToXML(d, mainElement, false);

		//  Serialize DOM
        OutputFormat format  = new OutputFormat( doc );           //Serialize DOM
        StringWriter write  = new StringWriter();               //Writer will be a String
        XMLSerializer ser =  new XMLSerializer( write, format );  //Serialize DOM

		//  set the format
		ser.setNamespaces(true);

		//  serialize the output
        ser.serialize(doc);

		//  return the string
        return write.toString();
	} catch (Exception e) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for PropDescs: ", e);
    }
}

/**
 * Add XML representation of given property description array to an existing DOM structure.
 *
 * @param d the property description array.
 */
public void
propDescsToXML(final DSPropDesc[] d, final Element e)
throws DSException
{
	final Element entriesElement = e.getOwnerDocument().createElementNS("http://www.docushare.cymelia.com/dsobjects/", "DSPropDescs");
	entriesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
    entriesElement.setAttribute("dsXMLVersion", "2");
	propDescsToXML(d, entriesElement, true);
	e.appendChild(entriesElement);
}

/**
 * private method for the real work of making XML for a property description array.
 *
 * @param d the property description array.
 * @param justForSignature a convenience parameter so methods with exact-matching signatures are called.
 */
private void
propDescsToXML(final DSPropDesc[] d, final Element e, final boolean justForSignature)
throws DSException
{
	// Each descriptor becomes its own DSPropDesc child carrying namespace and version attributes.
	// A null array throws NullPointerException, which is not wrapped in DSException.
	for (int i = 0; i < d.length; i++) {
		propDescToXML(d[i], e);
	}
}

/**
 * Return XML representation of given ACL entry array.
 *
 * @param acl the entries in the ACL.
 * @return string version of the XML data structure.
 * @exception DSException trouble generating the XML.
 */
public String
aclEntriesToXML(final DSAclEntry[] acl)
throws DSException
{
	try {
		final Document doc = DOMUtil.newDocument();

		//  Create a RootElement node and set attributes
        final Element mainElement = doc.createElementNS("http://www.docushare.cymelia.com/dsobjects/", "DSAclEntries");
        mainElement.setAttribute("dsXMLVersion", "2");
        doc.appendChild(mainElement);

        aclEntriesToXML(acl, mainElement, false);

		//  Serialize DOM
        OutputFormat format  = new OutputFormat( doc );           //Serialize DOM
        StringWriter write  = new StringWriter();               //Writer will be a String
        XMLSerializer ser =  new XMLSerializer( write, format );  //Serialize DOM

		//  set the format
		ser.setNamespaces(true);

		//  serialize the output
        ser.serialize(doc);

		//  return the string
        return write.toString();
	} catch (Exception e) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for ACL: ", e);
    }
}

/**
 * Add XML representation of given ACL entry array to an existing DOM structure.
 *
 * @param acl the entries in the ACL.
 */
public void
aclEntriesToXML(final DSAclEntry[] acl, final Element e)
throws DSException
{
	final Element entriesElement = e.getOwnerDocument().createElementNS("http://www.docushare.cymelia.com/dsobjects/", "DSAclEntries");
	entriesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
    entriesElement.setAttribute("dsXMLVersion", "2");
	aclEntriesToXML(acl, entriesElement, true);
	e.appendChild(entriesElement);
}

/**
 * private method for the real work of making XML for an ACL entry array.
 *
 * @param acl the entries in the ACL.
 * @param justForSignature a convenience parameter so methods with exact-matching signatures are called.
 */
private void
aclEntriesToXML(final DSAclEntry[] acl, final Element e, final boolean justForSignature)
throws DSException
{
	try {
		//  create a DSAclEntry element for each entry in the ACL
		for (int i = 0; i < acl.length; i++) {
			final Element aclEntryElement  = e.getOwnerDocument().createElement("DSAclEntry");

			//  write the principal into the document
			handleToXML(acl[i].principal, aclEntryElement);

			//  write the value of the permissions field
			final Element permissionsElement  = e.getOwnerDocument().createElement("permissions");
			// Permissions are written as a decimal integer string.
			final Text value = e.getOwnerDocument().createTextNode((new Integer(acl[i].permissions)).toString());
			permissionsElement.appendChild(value);
			aclEntryElement.appendChild(permissionsElement);

			e.appendChild(aclEntryElement);
		}
	} catch (Exception exception) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error 2 generating XML for ACL: ", exception);
    }
}

/**
 * Return XML representation of given set of ACL changes.
 *
 * @param tuples the set of tuples describing the changes.
 * @return string version of the XML data structure.
 * @exception DSException trouble generating the XML.
 */
public String
aclTuplesToXML(final ACLChangeTuple[] tuples)
throws DSException
{
	try {
		final Document doc = DOMUtil.newDocument();

		//  Create a RootElement node and set attributes
        final Element mainElement = doc.createElementNS("http://www.docushare.cymelia.com/dsobjects/", "ACLChangeTuples");
        mainElement.setAttribute("dsXMLVersion", "2");
        doc.appendChild(mainElement);

        aclTuplesToXML(tuples, mainElement, false);

		//  Serialize DOM
        OutputFormat format  = new OutputFormat( doc );           //Serialize DOM
        StringWriter write  = new StringWriter();               //Writer will be a String
        XMLSerializer ser =  new XMLSerializer( write, format );  //Serialize DOM

		//  set the format
		ser.setNamespaces(true);

		//  serialize the output
        ser.serialize(doc);

		//  return the string
        return write.toString();
	} catch (Exception e) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for ACL tuples: ", e);
    }
}

/**
 * Add XML representation of given set of ACL changes to an existing DOM structure.
 *
 * @param tuples the set of tuples describing the changes.
 */
public void
aclTuplesToXML(final ACLChangeTuple[] tuples, final Element e)
throws DSException
{
	final Element entriesElement = e.getOwnerDocument().createElementNS("http://www.docushare.cymelia.com/dsobjects/", "ACLChangeTuples");
	entriesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
    entriesElement.setAttribute("dsXMLVersion", "2");
	aclTuplesToXML(tuples, entriesElement, true);
	e.appendChild(entriesElement);
}

/**
 * private method for the real work of making XML for a set of ACL changes.
 *
 * @param tuples the set of tuples describing the changes.
 * @param justForSignature a convenience parameter so methods with exact-matching signatures are called.
 */
private void
aclTuplesToXML(final ACLChangeTuple[] tuples, final Element e, final boolean justForSignature)
throws DSException
{
	try {
		for (int i = 0; i < tuples.length; i++) {
			final Element tupleElement  = e.getOwnerDocument().createElement("ACLChangeTuple");

			//  write the action field
			final Element actionElement  = e.getOwnerDocument().createElement("tupleAction");
			// The action is written as a decimal string, for example action 4 becomes "4".
			final Text value = e.getOwnerDocument().createTextNode((new Integer(tuples[i].action)).toString());
			actionElement.appendChild(value);
			tupleElement.appendChild(actionElement);

			//  write the list of either removes or changes
			if (tuples[i].action == 4) {
				handlesToXML(tuples[i].removes, tupleElement);
			} else {
				aclEntriesToXML(tuples[i].changes, tupleElement);
			}

			e.appendChild(tupleElement);
		}
	} catch (Exception exception) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error 2 generating XML for ACL tuples: ", exception);
    }
}

/**
 * Return XML representation of DSProperties.
 *
 * @param p the properties.
 * @return string version of the XML data structure.
 * @exception DSException trouble generating the XML.
 */
public String
DSPropertiesToXML(final DSProperties p)
throws DSException
{
	try {
		final Document doc = DOMUtil.newDocument();

		//  Create a RootElement node and set attributes
        final Element mainElement = doc.createElementNS("http://www.docushare.cymelia.com/dsobjects/", "DSProperties");
        mainElement.setAttribute("dsXMLVersion", "2");
        // The DS class name is written on the root as well as on the nested form, so both forms
        // carry the same attributes.
        mainElement.setAttribute("classname", p.getDSClassName());
        doc.appendChild(mainElement);

        DSPropertiesToXML(p, mainElement, false);

		//  Serialize DOM
        OutputFormat format  = new OutputFormat( doc );           //Serialize DOM
        StringWriter write  = new StringWriter();               //Writer will be a String
        XMLSerializer ser =  new XMLSerializer( write, format );  //Serialize DOM

		//  set the format
		ser.setNamespaces(true);

		//  serialize the output
        ser.serialize(doc);

		//  return the string
        return write.toString();
	} catch (Exception e) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for DSProperties: ", e);
    }
}

/**
 * Add XML representation of DSProperties to an existing DOM structure.
 *
 * @param p the properties.
 */
public void
DSPropertiesToXML(final DSProperties p, final Element e)
throws DSException
{
	final Element entriesElement = e.getOwnerDocument().createElementNS("http://www.docushare.cymelia.com/dsobjects/", "DSProperties");
	entriesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
    entriesElement.setAttribute("dsXMLVersion", "2");
    entriesElement.setAttribute("classname", p.getDSClassName());
	DSPropertiesToXML(p, entriesElement, true);
	e.appendChild(entriesElement);
}

/**
 * private method for the real work of making XML for an DSProperties set.
 *
 * @param p the properties.
 * @param justForSignature a convenience parameter so methods with exact-matching signatures are called.
 */
private void
DSPropertiesToXML(final DSProperties p, final Element e, final boolean justForSignature)
throws DSException
{
	try {
		//  create a RootElement for property map and set attributes
		propertyMapToXML(p.toMap(), p.getPropDescs(), e);
	} catch (Exception exception) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error 2 generating XML for DSProperties: ", exception);
    }
}

/**
 * Return XML representation of a property map.
 *
 * @return a string version of the XML.
 * @exception DSException trouble generating the XML.
 */
public String
propertyMapToXML(final Map propertyMap, final DSPropDesc[] descs)
throws DSException
{
	try {
		final Document doc = DOMUtil.newDocument();

		//  Create a RootElement node and set attributes
        final Element mainElement = doc.createElementNS("http://www.docushare.cymelia.com/dsobjects/", "property_map");
        mainElement.setAttribute("dsXMLVersion", "2");
        doc.appendChild(mainElement);

        propertyMapToXML(propertyMap, descs, mainElement, false);

		//  Serialize DOM
        OutputFormat format  = new OutputFormat( doc );           //Serialize DOM
        StringWriter write  = new StringWriter();               //Writer will be a String
        XMLSerializer ser =  new XMLSerializer( write, format );  //Serialize DOM

		//  set the format
		ser.setNamespaces(true);

		//  serialize the output
        ser.serialize(doc);

		//  return the string
        return write.toString();
	} catch (Exception e) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for a property map: ", e);
    }
}

/**
 * Add XML representation of a property map to an existing DOM structure.
 *
 * @param propertyMap the map being marshalled.
 * @param descs propDesc list for the properties in the map.
 */
public void
propertyMapToXML(final Map propertyMap, final DSPropDesc[] descs, final Element e)
throws DSException
{
	final Element propertyMapElement = e.getOwnerDocument().createElementNS("http://www.docushare.cymelia.com/dsobjects/", "property_map");
	propertyMapElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
    propertyMapElement.setAttribute("dsXMLVersion", "2");
	propertyMapToXML(propertyMap, descs, propertyMapElement, true);
	e.appendChild(propertyMapElement);
}

/**
 * private method for the real work of making XML for an property map set.
 *
 * @param propertyMap the map being marshalled.
 * @param descs propDesc list for the properties in the map.
 * @param justForSignature a convenience parameter so methods with exact-matching signatures are called.
 */
private void
propertyMapToXML(final Map propertyMap, final DSPropDesc[] descs, final Element e, final boolean justForSignature)
throws DSException
{
	// Both arguments are checked before the try block, so this exception reaches the caller
	// directly and is not wrapped in the "Error 2" message.
	if (propertyMap == null || descs == null)
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for a property map - missing map or propDescs");
	try {
 		final Iterator iter = propertyMap.keySet().iterator();
		while (iter.hasNext()) {
			//  we will use the property name as the XML element name
			final Object propertyKey = iter.next();
			final String propertyName = DSPropDesc.getShortName((String)propertyKey);

			//  find the corresponding propDesc - required for the data type and multiValued flag
			DSPropDesc propDesc = null;
			for (int i = 0; i < descs.length; i++) {
				// Matching is exact and case-sensitive, and the first matching descriptor wins.
				// Duplicate names later in descs are never consulted.
				if (descs[i].getName().equals(propertyName)) {
					propDesc = descs[i];
					break;
				}
			}
			// A key with no descriptor aborts the whole map, not just that entry. Elements already
			// appended to the working element are not removed.
			if (propDesc == null)
    			throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for a property map - no propDesc for " + propertyName);

			//  Normally, we will not transmit null property values.  However, a null DATE is not a null value!
			if (propertyMap.get(propertyKey) == null && propDesc.getType() != DSPropTypes.DATE)
				continue;

			final Element propertyElement   = e.getOwnerDocument().createElement(propertyName);
			propertyElement.setAttribute("type", (new Integer(propDesc.getType())).toString());
			propertyElement.setAttribute("isMultiValued", new Boolean(propDesc.isMultiValued()).toString());
			propertyElement.setAttribute("isVisible", new Boolean(propDesc.isVisible()).toString());
			propertyElement.setAttribute("isInstanceProperty", new Boolean(propDesc.isInstanceProperty()).toString());

			// The value is looked up by the original key, so maps keyed by long or short names
			// both yield their stored value here.
			dumpPropertyValue(propertyMap.get(propertyKey), propDesc, propertyElement);
			e.appendChild(propertyElement);
		}
	} catch (Exception exception) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error 2 generating XML for a property map: ", exception);
    }
}

/**
 * Return XML representation of given handle.
 *
 * @param h the handle.
 * @return String containing XML of the handle.
 * @exception DSException trouble generating the XML.
 */
public String
handleToXML(final DSHandle h)
throws DSException
{
	try {
		final Document doc = DOMUtil.newDocument();

		//  Create a RootElement node and set attributes
        final Element mainElement = doc.createElementNS("http://www.docushare.cymelia.com/dsobjects/", "DSHandle");
        mainElement.setAttribute("dsXMLVersion", "2");
        doc.appendChild(mainElement);

        handleToXML(h, mainElement, false);

		//  Serialize DOM
        OutputFormat format  = new OutputFormat( doc );           //Serialize DOM
        StringWriter write  = new StringWriter();               //Writer will be a String
        XMLSerializer ser =  new XMLSerializer( write, format );  //Serialize DOM

		//  set the format
		ser.setNamespaces(true);

		//  serialize the output
        ser.serialize(doc);

		//  return the string
        return write.toString();
	} catch (Exception e) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for this handle: " + h, e);
    }
}

/**
 * Add XML representation of given handle to an existing DOM structure.
 *
 * @param h the handle.
 */
public void
handleToXML(final DSHandle h, final Element e)
throws DSException
{
	final Element handleElement = e.getOwnerDocument().createElementNS("http://www.docushare.cymelia.com/dsobjects/", "DSHandle");
	handleElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
    handleElement.setAttribute("dsXMLVersion", "2");
	handleToXML(h, handleElement, true);
	e.appendChild(handleElement);
}

/**
 * private method for the real work of making XML for a handle.
 *
 * @param h the handle to be transmitted.
 * @param justForSignature a convenience parameter so methods with exact-matching signatures are called.
 */
private void
handleToXML(final DSHandle h, final Element e, final boolean justForSignature)
throws DSException
{
	try {
		//  insert the elements, associated with the fields and the values of the handle into the document
		final Element classnameElement  = e.getOwnerDocument().createElement("classname");
		Text value = e.getOwnerDocument().createTextNode(h.getClassName());
		classnameElement.appendChild(value);

		final Element indexElement  = e.getOwnerDocument().createElement("index");
		// The index is written as a decimal long string.
		value = e.getOwnerDocument().createTextNode((new Long(h.getIndex())).toString());
		indexElement.appendChild(value);

		final Element serveridElement  = e.getOwnerDocument().createElement("serverid");
		// The serverid element is always written, but it stays empty when the handle has no server
		// ID. Readers must treat an empty serverid as "none".
		if (h.getServerID() != null) {
			Text serverValue = e.getOwnerDocument().createTextNode(h.getServerID().toString());
			serveridElement.appendChild(serverValue);
		}

		// Children are appended in the order classname, index, serverid, and only after all three
		// have been built. A failure before this point therefore adds nothing to e.
		e.appendChild(classnameElement);
		e.appendChild(indexElement);
		e.appendChild(serveridElement);
	} catch (Exception exception) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error 2 generating XML for this handle: " + h, exception);
    }
}

/**
 * Return XML representation of given array of handles.
 *
 * @param handles the handles.
 * @return String containing XML of the handles.
 * @exception DSException trouble generating the XML.
 */
public String
handlesToXML(final DSHandle[] handles)
throws DSException
{
	try {
		final Document doc = DOMUtil.newDocument();

		//  Create a RootElement node and set attributes
        final Element mainElement = doc.createElementNS("http://www.docushare.cymelia.com/dsobjects/", "DSHandles");
        mainElement.setAttribute("dsXMLVersion", "2");
        doc.appendChild(mainElement);

        handlesToXML(handles, mainElement, false);

		//  Serialize DOM
        OutputFormat format  = new OutputFormat( doc );           //Serialize DOM
        StringWriter write  = new StringWriter();               //Writer will be a String
        XMLSerializer ser =  new XMLSerializer( write, format );  //Serialize DOM

		//  set the format
		ser.setNamespaces(true);

		//  serialize the output
        ser.serialize(doc);

		//  return the string
        return write.toString();
	} catch (Exception e) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for handle array ", e);
    }
}

/**
 * Add XML representation of given array of handles to an existing DOM structure.
 *
 * @param handles array of handles.
 */
public void
handlesToXML(final DSHandle[] handles, final Element e)
throws DSException
{
	final Element handlesElement = e.getOwnerDocument().createElementNS("http://www.docushare.cymelia.com/dsobjects/", "DSHandles");
	handlesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
    handlesElement.setAttribute("dsXMLVersion", "2");
	handlesToXML(handles, handlesElement, true);
	e.appendChild(handlesElement);
}

/**
 * private method for the real work of making XML for a handle array entry.
 *
 * @param handles the handles to be transmitted.
 * @param justForSignature a convenience parameter so methods with exact-matching signatures are called.
 */
private void
handlesToXML(final DSHandle[] handles, final Element e, final boolean justForSignature)
throws DSException
{
	try {
		// Each handle is written as a separate DSHandle child, in array order.
		for (int i = 0; i < handles.length; i++)
			handleToXML(handles[i], e);
	} catch (Exception exception) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error 2 generating XML for handle array", exception);
    }
}

/**
 * Return XML representation of given compound create list.
 *
 * @param ccl the compound create list.
 * @return String containing XML of the list.
 * @exception DSException trouble generating the XML.
 */
public String
compoundCreateListToXML(final DSCompoundCreateList ccl)
throws DSException
{
	try {
		final Document doc = DOMUtil.newDocument();

		//  Create a RootElement node and set attributes
        final Element mainElement = doc.createElementNS("http://www.docushare.cymelia.com/dsobjects/", "compound_create");
        mainElement.setAttribute("dsXMLVersion", "2");
        // The cast requires the client implementation class, and the list's sequence number must
        // be non-null or toString() throws.
        mainElement.setAttribute("sequenceNumber",  ((DSCompoundCreateListImpl)ccl).getSequenceNumber().toString());
        doc.appendChild(mainElement);

        compoundCreateListToXML(ccl, mainElement, false);

		//  Serialize DOM
        OutputFormat format  = new OutputFormat( doc );           //Serialize DOM
        StringWriter write  = new StringWriter();               //Writer will be a String
        XMLSerializer ser =  new XMLSerializer( write, format );  //Serialize DOM

		//  set the format
		ser.setNamespaces(true);

		//  serialize the output
        ser.serialize(doc);

		//  return the string
        return write.toString();
	} catch (Exception e) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for Compound Create List", e);
    }
}

/**
 * Add XML representation of given compound create list to an existing DOM structure.
 *
 * @param ccl the compound create list.
 */
public void
compoundCreateListToXML(final DSCompoundCreateList ccl, final Element e)
throws DSException
{
	final Element cclElement = e.getOwnerDocument().createElementNS("http://www.docushare.cymelia.com/dsobjects/", "compound_create");
	cclElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
    cclElement.setAttribute("dsXMLVersion", "2");
    cclElement.setAttribute("sequenceNumber",  ((DSCompoundCreateListImpl)ccl).getSequenceNumber().toString());
	compoundCreateListToXML(ccl, cclElement, true);
	e.appendChild(cclElement);
}

/**
 * private method for the real work of making XML for a compound entry.
 *
 * @param ccl the compound create list entry to be transmitted.
 * @param justForSignature a convenience parameter so methods with exact-matching signatures are called.
 */
private void
compoundCreateListToXML(final DSCompoundCreateList ccl, final Element e, final boolean justForSignature)
throws DSException
{
	//  ensure that all of the content elements are file based
	final DSCreateCommandDesc[] commands = ((DSCompoundCreateListImpl)ccl).getCommands();
	// Validation of every command runs before any element is built. An invalid batch therefore
	// leaves the supplied element untouched.
	for (int i = 0; i < commands.length; i++) {
		final DSCreateCommandDesc cc = commands[i];
		if (cc.getContentElements() != null) {
			DSContentElement[] ces = cc.getContentElements();
			for (int j = 0; j < ces.length; j++) {
				// Only file-based content elements with a local file name can be sent. Anything
				// else fails before any XML is produced.
				if (!(ces[j] instanceof FileContentElement))
					throw new DSException(DSException.CANNOT_GENERATE_XML_FILE_IS_REMOTE);
				if (((FileContentElement)ces[j]).getLocalFileName() == null)
					throw new DSException(DSException.CANNOT_GENERATE_XML_FILE_IS_REMOTE);
			}
		}

		//  ensure that each DSHandleProxy has a sequence number, which is how other objects
		//  in the batch are referenced.
		if (cc.getProxyParent() != null)
			if (((DSHandleProxyImpl)cc.getProxyParent()).getSequenceNumber() == null) throw new DSException(DSException.ILLEGAL_VALUE, "Can't make parent proxy with no sequenceNumber");
		if (cc.getProxyOwner() != null)
			if (((DSHandleProxyImpl)cc.getProxyOwner()).getSequenceNumber() == null) throw new DSException(DSException.ILLEGAL_VALUE, "Can't make owner proxy with no sequenceNumber");
		if (cc.getProxyMembershipGroup() != null)
			if (((DSHandleProxyImpl)cc.getProxyMembershipGroup()).getSequenceNumber() == null) throw new DSException(DSException.ILLEGAL_VALUE, "Can't make membership group proxy with no sequenceNumber");

		final DSAclEntryProxy[] proxyACL = cc.getProxyACL();
		if (proxyACL != null) {
			for (int j = 0; j < proxyACL.length; j++) {
				final DSAclEntryProxyImpl proxyEntry = (DSAclEntryProxyImpl)proxyACL[j];
				final DSHandleProxyImpl principal = (DSHandleProxyImpl)proxyEntry.principal;
				// Each proxy ACL principal is checked here so the serialization loop can
				// dereference it without a null test.
				if (principal == null || (principal).getSequenceNumber() == null) throw new DSException(DSException.ILLEGAL_VALUE, "Invalid DSAclEntry proxy: empty principal or no sequence number");
			}
		}
	}

	// The commands element is appended to e only after every command has been built. A failure
	// part-way leaves e unchanged.
	try {
		//  create top level element for the list of commands
		final Element commandsElement  = e.getOwnerDocument().createElement("commands");

		//  create a "command" element for each entry in the list
		for (int i = 0; i < commands.length; i++) {
			final DSCreateCommandDesc cc = commands[i];
			final Element commandElement  = e.getOwnerDocument().createElement("command");

			//  write the value of each required field in the command
			commandElement.setAttribute("commandType",	(new Integer(cc.getCommandType())).toString());

			//  handle the optional string fields
			if (cc.getLinkType() != null)
				commandElement.setAttribute("linkType",	cc.getLinkType());
			if (cc.getDomain() != null)
				commandElement.setAttribute("domain",	cc.getDomain());
			// Each optional string attribute is written only when non-null. An empty string is
			// still written as an empty attribute.
			if (cc.getUsername() != null)
				commandElement.setAttribute("username",	cc.getUsername());
			if (cc.getPassword() != null)
				commandElement.setAttribute("password",	cc.getPassword());
			if (cc.getContentType() != null)
				commandElement.setAttribute("contentType",	cc.getContentType());

			//  optionally include the parent
			DSHandleProxyImpl parentProxy = (DSHandleProxyImpl)cc.getProxyParent();
			if (parentProxy != null) {
				// The sequence number is always written, and the handle only when the proxy refers
				// to an existing object. Readers must therefore resolve by sequence first.
				commandElement.setAttribute("proxy_parent_sequence",	parentProxy.getSequenceNumber().toString());

				//  the actual handle may be present if this is an existing object.
				if (parentProxy.getHandle() != null)
					commandElement.setAttribute("proxy_parent_handle",	parentProxy.getHandle().toString());

			}

			//  optionally include the ownerHandleProxy
			DSHandleProxyImpl ownerProxy = (DSHandleProxyImpl)cc.getProxyOwner();
			if (ownerProxy != null) {
				commandElement.setAttribute("proxy_owner_sequence",	ownerProxy.getSequenceNumber().toString());
				//  the actual handle may be present if this is an existing object.
				if (ownerProxy.getHandle() != null)
					commandElement.setAttribute("proxy_owner_handle",	ownerProxy.getHandle().toString());

			}

			//  optionally include membership group proxy
			DSHandleProxyImpl membershipGroupProxy = (DSHandleProxyImpl)cc.getProxyMembershipGroup();
			if (membershipGroupProxy != null) {
				commandElement.setAttribute("proxy_membership_group_sequence",	membershipGroupProxy.getSequenceNumber().toString());
				//  the actual handle may be present if this is an existing object.
				if (membershipGroupProxy.getHandle() != null)
					commandElement.setAttribute("proxy_membership_group_handle",	membershipGroupProxy.getHandle().toString());

			}

			//  add in all of the prototypes
			final Element prototypesElement  = e.getOwnerDocument().createElement("prototypes");
			final DSProperties[] protos = cc.getPrototypes();
			// A null prototype array and an empty one both produce an empty prototypes element.
			// Each prototype is nested as its own DSProperties element.
			if (protos != null)
				for (int j = 0; j < protos.length; j++)
					DSPropertiesToXML(protos[j], prototypesElement);
			commandElement.appendChild(prototypesElement);

			//  add in all of the proxy ACL entries
			final Element aclEntriesElement  = e.getOwnerDocument().createElement("proxy_acl_entries");
			final DSAclEntryProxy[] proxyACL = cc.getProxyACL();
			if (proxyACL != null) {
				for (int j = 0; j < proxyACL.length; j++) {
					final Element aclEntryElement  = e.getOwnerDocument().createElement("proxy_acl_entry");
					final DSAclEntryProxyImpl proxyEntry = (DSAclEntryProxyImpl)proxyACL[j];
					final DSHandleProxyImpl principal = (DSHandleProxyImpl)proxyEntry.principal;
					aclEntryElement.setAttribute("proxy_handle_sequence",	principal.getSequenceNumber().toString());
					//  include the actual handle if it exists
					if (principal.getHandle() != null)
						aclEntryElement.setAttribute("proxy_handle_handle",	principal.getHandle().toString());
					aclEntryElement.setAttribute("permissions",	(new Integer(proxyEntry.permissions)).toString());
					aclEntriesElement.appendChild(aclEntryElement);
				}
			}
			commandElement.appendChild(aclEntriesElement);

			//  add in the content elements.  NB that in addition to the element itself, the element specifies
			//  how many such actual elements are included.
			final Element contentElementsElement  = e.getOwnerDocument().createElement("proxy_content_elements");
			final DSContentElement[] ces = cc.getContentElements();
			// The count is written as "0" for a null array and as the array length otherwise, for
			// example 3 elements give count="3" with order values 0, 1 and 2.
			contentElementsElement.setAttribute("count", ces == null ? "0" : (new Integer(ces.length)).toString());
			if (ces != null)
				for (int j = 0; j < ces.length; j++) {
					final Element contentElementElement  = e.getOwnerDocument().createElement("proxy_content_element");
					//  store the positional index of each entry in the list
					contentElementElement.setAttribute("order", (new Integer(j)).toString());
					// These casts rely on the validation pass above, which already rejected any
					// element that is not a FileContentElement or has no local file name.
					contentElementElement.setAttribute("filename",	((FileContentElement)ces[j]).getLocalFileName());
					contentElementElement.setAttribute("fileIsTemporary",	(new Boolean(((FileContentElement)ces[j]).getFileIsTemporary())).toString());
					contentElementElement.setAttribute("preferredFileName",	((FileContentElement)ces[j]).getPreferredFileName());
					contentElementsElement.appendChild(contentElementElement);
				}
			commandElement.appendChild(contentElementsElement);

			//  add in the list for what the client wants returned
			final Element returnedProxyHandles  = e.getOwnerDocument().createElement("returned_proxy_handles");
			final DSHandleProxy[] phReturn  = cc.getReturnedProxyHandles();
			if (phReturn != null) {
				for (int j = 0; j < phReturn.length; j++) {
					final Element returnedProxyHandle  = e.getOwnerDocument().createElement("returned_proxy_handle");
					// Returned and destination proxies are not checked in the validation pass. A
					// proxy without a sequence number fails here and is reported as an "Error 2"
					// exception.
					returnedProxyHandle.setAttribute("proxy_handle_sequence",	((DSHandleProxyImpl)phReturn[j]).getSequenceNumber().toString());
					returnedProxyHandles.appendChild(returnedProxyHandle);
				}
			}
			commandElement.appendChild(returnedProxyHandles);

			//  add in the list of destinations
			final Element destinationProxyHandles  = e.getOwnerDocument().createElement("destination_proxy_handles");
			final DSHandleProxy[] dests  = cc.getDestinations();
			if (dests != null) {
				for (int j = 0; j < dests.length; j++) {
					final Element destinationProxyHandle  = e.getOwnerDocument().createElement("destination_proxy_sequence");
					destinationProxyHandle.setAttribute("destination_handle_sequence",	((DSHandleProxyImpl)dests[j]).getSequenceNumber().toString());
					destinationProxyHandles.appendChild(destinationProxyHandle);
				}
			}
			commandElement.appendChild(destinationProxyHandles);

			commandsElement.appendChild(commandElement);
		}

		//  now add in the commands element to the supplied one
		e.appendChild(commandsElement);

	} catch (Exception exception) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error 2 generating XML for Compound Create List", exception);
    }
}

/**
 * helper method to marshall a combination of DSProperties and ACL changes in one call.
 */
public String
accessDataToXML(final Map propertyMap, final DSPropDesc[] descs, final ACLChangeTuple[] acl)
throws DSException
{
	try {
		final Document doc = DOMUtil.newDocument();

		//  Create a RootElement node and set attributes
        final Element mainElement = doc.createElementNS("http://www.docushare.cymelia.com/dsobjects/", "access_data");
        mainElement.setAttribute("dsXMLVersion", "2");
        doc.appendChild(mainElement);

        accessDataToXML(propertyMap, descs, acl, mainElement, false);

		//  Serialize DOM
        OutputFormat format  = new OutputFormat( doc );           //Serialize DOM
        StringWriter write  = new StringWriter();               //Writer will be a String
        XMLSerializer ser =  new XMLSerializer( write, format );  //Serialize DOM

		//  set the format
		ser.setNamespaces(true);

		//  serialize the output
        ser.serialize(doc);

		//  return the string
        return write.toString();
	} catch (Exception e) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for DSProperties: ", e);
    }
}

/**
 * helper method to marshall a combination of DSProperties and ACL changes in one call.
 */
public void
accessDataToXML(final Map propertyMap, final DSPropDesc[] descs, final ACLChangeTuple[] acl, final Element e)
throws DSException
{
	// Unlike the other wrappers, no xmlns attribute is set here, so this element only carries the
	// namespace given to createElementNS.
	final Element entriesElement = e.getOwnerDocument().createElementNS("http://www.docushare.cymelia.com/dsobjects/", "access_data");
    entriesElement.setAttribute("dsXMLVersion", "2");
	accessDataToXML(propertyMap, descs, acl, entriesElement, true);
	e.appendChild(entriesElement);
}

/**
 * method for the real work of making XML for an access data entry.
 *
 * @param propertyMap the property map, or null.
 * @param descs propDesc list for the properties in the map.
 * @param acl the ACL changes, or null.
 * @param justForSignature a convenience parameter so methods with exact-matching signatures are called.
 */
public void
accessDataToXML(final Map propertyMap, final DSPropDesc[] descs, final ACLChangeTuple[] acl, final Element e, final boolean justForSignature)
throws DSException
{
	try {
		//  put in one or both elements according to what is present
		if (propertyMap != null)
			propertyMapToXML(propertyMap, descs, e);
		if (acl != null)
			aclTuplesToXML(acl, e);
	} catch (Exception exception) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error 2 generating XML for access data: ", exception);
    }
}

/**
 * Return XML representation of given array of link types.
 *
 * @param linkTypes the potential subtype names.
 * @return String containing XML of the types.
 * @exception DSException trouble generating the XML.
 */
public String
linkTypesToXML(final String[] linkTypes)
throws DSException
{
	try {
		final Document doc = DOMUtil.newDocument();

		//  Create a RootElement node and set attributes
        final Element mainElement = doc.createElementNS("http://www.docushare.cymelia.com/dsobjects/", "LinkTypes");
        mainElement.setAttribute("dsXMLVersion", "2");
        doc.appendChild(mainElement);

        linkTypesToXML(linkTypes, mainElement, false);

		//  Serialize DOM
        OutputFormat format  = new OutputFormat( doc );           //Serialize DOM
        StringWriter write  = new StringWriter();               //Writer will be a String
        XMLSerializer ser =  new XMLSerializer( write, format );  //Serialize DOM

		//  set the format
		ser.setNamespaces(true);

		//  serialize the output
        ser.serialize(doc);

		//  return the string
        return write.toString();
	} catch (Exception e) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for link types: ", e);
    }
}

/**
 * Add XML representation of given array of link types to an existing DOM structure.
 *
 * @param linkTypes the potential subtype names.
 */
public void
linkTypesToXML(final String[] linkTypes, final Element e)
throws DSException
{
	final Element linkTypesElement = e.getOwnerDocument().createElementNS("http://www.docushare.cymelia.com/dsobjects/", "LinkTypes");
	linkTypesElement.setAttribute("xmlns", "http://www.docushare.cymelia.com/dsobjects/");
    linkTypesElement.setAttribute("dsXMLVersion", "2");
	linkTypesToXML(linkTypes, linkTypesElement, true);
	e.appendChild(linkTypesElement);
}

/**
 * private method for the real work of making XML for a list of link type entries.
 *
 * @param linkTypes the type names to be transmitted.
 * @param justForSignature a convenience parameter so methods with exact-matching signatures are called.
 */
private void
linkTypesToXML(final String[] linkTypes, final Element e, final boolean justForSignature)
throws DSException
{
	try {
		for (int i = 0; i < linkTypes.length; i++) {
			final Element linkTypeElement  = e.getOwnerDocument().createElement("LinkType");
			// Each link type becomes one LinkType text element in array order, and a null entry
			// throws.
			final Text value = e.getOwnerDocument().createTextNode(linkTypes[i].toString());
			linkTypeElement.appendChild(value);
			e.appendChild(linkTypeElement);
		}
	} catch (Exception exception) {
    	throw new DSException(DSException.ERROR_GENERATING_XML, "Error 2 generating XML for link types: ", exception);
    }
}

}
