/*
 * Declares conversions of DocuShare values to XML, each offered in two forms: one returns a
 * complete XML string, and the other writes the same content into a DOM Element that the caller
 * supplies. This lets output go either to text or into an existing DOM tree. Every method reports
 * failure through DSException.
 */
package com.cymelia.docushare.xml;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSCompoundCreateList;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.Map;

import org.w3c.dom.Element;

public interface DSXMLWriter
{
    public String propDescToXML(DSPropDesc propDesc) throws DSException;
    public void propDescToXML(DSPropDesc propDesc, Element element) throws DSException;
	public String propDescsToXML(DSPropDesc[] propDescs) throws DSException;
	public void propDescsToXML(DSPropDesc[] propDescs, Element element) throws DSException;
    public String aclEntriesToXML(DSAclEntry[] aclEntries) throws DSException;
    public void aclEntriesToXML(DSAclEntry[] aclEntries, Element element) throws DSException;
    public String DSPropertiesToXML(DSProperties propsForCreate) throws DSException;
    public void DSPropertiesToXML(DSProperties propsForCreate, Element element) throws DSException;
    /**
     * Unlike the other conversions, this one takes a second input, the property descriptors,
     * together with the map being written.
     */
    public String propertyMapToXML(Map proppatchMap, DSPropDesc[] propDescs) throws DSException;
    public void propertyMapToXML(Map proppatchMap, DSPropDesc[] propDescs, Element element) throws DSException;
    public String handleToXML(DSHandle handle) throws DSException;
    public void handleToXML(DSHandle handle, Element element) throws DSException;
    public String handlesToXML(DSHandle[] handles) throws DSException;
    public void handlesToXML(DSHandle[] handles, Element element) throws DSException;
    /**
     * This takes the DSCompoundCreateList interface, whereas the reader's matching getter returns
     * the DSCompoundCreateListImpl class.
     */
    public String compoundCreateListToXML(DSCompoundCreateList compoundCreateList) throws DSException;
    public void compoundCreateListToXML(DSCompoundCreateList compoundCreateList, Element element) throws DSException;
    /**
     * Link types are plain strings, which makes this the only conversion that takes no DocuShare
     * type.
     */
    public String linkTypesToXML(String[] linkTypes) throws DSException;
    public void linkTypesToXML(String[] linkTypes, Element element) throws DSException;
    
}
