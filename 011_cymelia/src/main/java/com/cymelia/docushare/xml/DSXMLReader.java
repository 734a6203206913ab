/*
 * Declares a SAX filter that also exposes the DocuShare values read from the XML passing through
 * it: property descriptors, ACL entries, handles, property maps, link types and compound-create
 * lists. The element names and per-element version strings are interface constants, so code that
 * produces or consumes this markup can share the same names. getLastException gives access to an
 * exception recorded by the implementation.
 */
package com.cymelia.docushare.xml;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.client.DSCompoundCreateListImpl;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.Map;

import org.xml.sax.XMLFilter;

/** 
 * DSXMLReader extends org.xml.sax.XMLFilter with constants identifying well formed DocuShare objects.
 */
public interface DSXMLReader extends XMLFilter
{
    /**
     * Namespace that the element-name constants below belong to.
     */
    String NAMESPACE = "http://www.docushare.cymelia.com/dsobjects/";
    String PROPDESC_TAG = "DSPropDesc";
    String PROPDESCS_TAG = "DSPropDescs";
    String ACL_ENTRIES_TAG = "DSAclEntries";
    String ACL_ENTRY_TAG = "DSAclEntry";
    /**
     * The property map, compound-create and access-data tags are lowercase, unlike the DS-prefixed
     * ones, so any match against them must use these exact strings.
     */
    String PROPERTY_MAP_TAG = "property_map";
    String HANDLE_TAG = "DSHandle";
    String HANDLES_TAG = "DSHandles";
    String PROTOTYPE_TAG = "DSProperties";
    String COMPOUND_CREATE_TAG = "compound_create";
    String ACCESS_DATA_TAG = "access_data";
    String ACL_TUPLES_TAG = "ACLChangeTuples";
    String ACL_TUPLE_TAG = "ACLChangeTuple";
    String LINK_TYPES_TAG = "LinkTypes";
    String LINK_TYPE_TAG = "LinkType";

	/**
	 * Each element kind has its own version string, all set to "2", so one kind's format number
	 * can change independently of the others.
	 */
	String PROPDESC_VERSION_NUMBER = "2";
	String PROPDESCS_VERSION_NUMBER = "2";
	String ACL_ENTRIES_VERSION_NUMBER = "2";
	String PROPERTY_MAP_VERSION_NUMBER = "2";
	String HANDLE_VERSION_NUMBER = "2";
	String HANDLES_VERSION_NUMBER = "2";
	String PROTOTYPE_VERSION_NUMBER = "2";
	String COMPOUND_CREATE_VERSION_NUMBER = "2";
	String ACCESS_DATA_VERSION_NUMBER = "2";
	String ACL_TUPLE_VERSION_NUMBER = "2";
	String ACL_TUPLES_VERSION_NUMBER = "2";
	String LINK_TYPES_VERSION_NUMBER = "2";

    public DSPropDesc getPropDesc();
    public DSPropDesc[] getPropDescs();
    public DSAclEntry[] getAclEntries();
    public DSProperties getDSProperties(); 
    public DSHandle getHandle();
    public DSHandle[] getHandles();
    public Map getPropertyMap();
    public DSCompoundCreateListImpl getCompoundCreateList();
    public Exception getLastException();
    public String[] getLinkTypes();
}
