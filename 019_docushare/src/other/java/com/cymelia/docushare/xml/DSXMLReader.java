package com.cymelia.docushare.xml;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.client.DSCompoundCreateListImpl;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.Map;

import org.xml.sax.XMLFilter;

/**
 * A DocuShare extension of an XMLFilter.
 */
 public interface DSXMLReader extends XMLFilter
{
     /**
      * Elements read by the reader are matched under this namespace URI, so changing it breaks
      * reading of XML written with the old value.
      */
     static public final String NAMESPACE = "http://www.docushare.cymelia.com/dsobjects/";

     /**
      * Tag names below are the element names that identify each DocuShare object type in the XML.
      */
     static public final String PROPDESC_TAG = "DSPropDesc";
     /**
      * The plural tags wrap a sequence of the matching singular elements.
      */
     static public final String PROPDESCS_TAG = "DSPropDescs";

     static public final String ACL_ENTRIES_TAG = "DSAclEntries";
     static public final String ACL_ENTRY_TAG = "DSAclEntry";
     static public final String PROPERTY_MAP_TAG = "property_map";
     static public final String HANDLE_TAG = "DSHandle";
     static public final String HANDLES_TAG = "DSHandles";
     static public final String PROTOTYPE_TAG = "DSProperties";
     static public final String COMPOUND_CREATE_TAG = "compound_create";
     static public final String ACCESS_DATA_TAG = "access_data";

     /**
      * ACL change tuples use their own tag pair, outside the DS-prefixed naming of the other tags.
      */
     static public final String ACL_TUPLES_TAG = "ACLChangeTuples";
     static public final String ACL_TUPLE_TAG = "ACLChangeTuple";

     /**
      * Every version number here is "2"; a writer and reader must agree on the version written for
      * each tag.
      */
     static public final String PROPDESC_VERSION_NUMBER = "2";
     static public final String PROPDESCS_VERSION_NUMBER = "2";
     static public final String ACL_ENTRIES_VERSION_NUMBER = "2";
     static public final String PROPERTY_MAP_VERSION_NUMBER = "2";
     static public final String HANDLE_VERSION_NUMBER = "2";
     static public final String HANDLES_VERSION_NUMBER = "2";
     static public final String PROTOTYPE_VERSION_NUMBER = "2";
     static public final String COMPOUND_CREATE_VERSION_NUMBER = "2";
     static public final String ACCESS_DATA_VERSION_NUMBER = "2";

     /**
      * Tuple versions are kept separately so they can change apart from the other tags.
      */
     static public final String ACL_TUPLE_VERSION_NUMBER = "2";
     static public final String ACL_TUPLES_VERSION_NUMBER = "2";

    /**
     * Get the DSProperties object.
     * 
     * @return DSProperties that contains one or multiple DSProperty
     */
     DSProperties getDSProperties();

    /**
     * Get the PropDesc object.
     *
     * @return DSPropDesc that contains the propdesc attributed from the xml
     */
     DSPropDesc getPropDesc();

    /**
     * Get the PropDesc objects.
     *
     * @return a list of DSPropDesc that contains the propdesc attributed from the xml
     */
     DSPropDesc[] getPropDescs();

    /**
     * Get the DSAclEntry objects.
     *
     * @return a list of DSAclEntry that contains the acl entries attributed from the xml
     */
     DSAclEntry[] getAclEntries();

    /**
     * Get the DSHandle object.
     *
     * @return DSHandle that contains the information attributed from the xml
     */
     DSHandle getHandle();

    /**
     * Get the property map.
     *
     * @return A map that contains the properties and their values
     */
     Map getPropertyMap();

    /**
     * Get the Compound Create List.
     *
     * @return DSCompoundCreateListImpl that contains the information attributed from the xml
     */
     DSCompoundCreateListImpl getCompoundCreateList();

    /**
     * Get the exception thrown during the process.
     *
     * @return The Exception that was thrown last by the reader
     */
     Exception getLastException();
}
