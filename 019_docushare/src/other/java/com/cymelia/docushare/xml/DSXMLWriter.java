package com.cymelia.docushare.xml;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSCompoundCreateList;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * An interface that represent a XML Writer for DocuShare.
 */
public interface DSXMLWriter
{
    /**
     * Writes a DSPropDesc into a XML document.
     *
     * @param propDesc PropDesc to be written into XML
     */
    public String propDescToXML( DSPropDesc propDesc ) throws DSException;

    /**
     * Writes a DSPropDesc into a XML document element.
     *
     * @param propDesc PropDesc to be written into XML
     * @param root the element where to write the PropDesc into.
     */
    public void propDescToXML( DSPropDesc propDesc, Element root ) throws DSException;

    /**
     * Writes multiple PropDesc into a XML document.
     *
     * @param propDescs PropDescs to be written into XML
     */
    public String propDescsToXML( DSPropDesc[] propDescs ) throws DSException;

    /**
     * Writes multiple PropDesc objects into a XML document element.
     *
     * @param propDescs PropDescs to be written into XML
     * @param root the element where to write the PropDesc into.
     */
    public void propDescsToXML( DSPropDesc[] propDescs, Element root ) throws DSException;

    /**
     * Writes the ACL entries into a XML document.
     *
     * @param aclEntries List of ACL entries to be written into XML
     */
    public String aclEntriesToXML( DSAclEntry[] aclEntries ) throws DSException;

    /**
     * Writes ACL entries into a XML document element.
     *
     * @param aclEntries List of ACL entries to be written into XML
     * @param root the element where to write the ACL Entries into.
     */
    public void aclEntriesToXML( DSAclEntry[] aclEntries, Element root ) throws DSException;

    /**
     * Writes DSProperties into a XML document.
     *
     * @param prototype DSProperties to be written into XML
     */
    public String DSPropertiesToXML( DSProperties prototype ) throws DSException;

    /**
     * Writes DSProperties into a XML document element.
     *
     * @param prototype DSProperties to be written into XML
     * @param root the element where to write the DSProperties into.
     */
    public void DSPropertiesToXML( DSProperties prototype, Element root ) throws DSException;

    /**
     * Writes a property map into a XML document.
     *
     * @param propertyMap The property map itself
     * @param propDescs The propdesc of the property as an attribute of the xml
     */
    public String propertyMapToXML( Map propertyMap, DSPropDesc[] propDescs )
        throws DSException;

    /**
     * Writes a property map into a XML document element.
     *
     * @param propertyMap The property map itself
     * @param propDescs The propdesc of the property as an attribute of the xml
     * @param root the element where to write the property map into.
     */
    public void propertyMapToXML( Map propertyMap, DSPropDesc[] propDescs, Element root )
        throws DSException;
        
    /**
     * Writes a handle into a XML document.
     *
     * @param handle the DSHandle
     */
    public String handleToXML( DSHandle handle )
        throws DSException;

    /**
     * Writes a handle into a XML document element.
     *
     * @param handle the DSHandle
     * @param root the element where to write the handle into.
     */
    public void handleToXML( DSHandle handle, Element root ) throws DSException;

    /**
     * Writes the CompoundCreateList into a XML document.
     *
     * @param ccl the DSCompoundCreateList
     */
    public String compoundCreateListToXML( DSCompoundCreateList ccl ) throws DSException;
    
    /**
     * Writes the CompoundCreateList into a XML document element.
     *
     * @param ccl the DSCompoundCreateList
     * @param root the element where to write the CompoundCreateList into.
     */
    public void compoundCreateListToXML( DSCompoundCreateList ccl, Element root )
        throws DSException;
}
