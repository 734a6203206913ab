/*
 * Describes a local class and its properties as a JDOM document, pairing each with the name it
 * maps to on remote servers through a federated session. getPropertyMappings builds a class
 * element from getClass and appends the properties element from getProperties. Both read the class
 * through the session's local session and the mapping from getPropertyMappings for the given
 * server IDs. getProperties walks the properties chosen by getLocalProperties in label order. A
 * value element is always written and is left empty when there is no remote mapping.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.federated.DSPropertyMappings;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;

import java.text.Collator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.portlet.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;

public class FederatedPropertyMappings {
    XmlUtil	xmlUtil		= new XmlUtil();
    /**
     * Set by the constructor; supplies the local session and the property mappings.
     */
    DSMSession mSession = null;

    public FederatedPropertyMappings(DSMSession aDsmSession) {
        this.mSession = aDsmSession;
    }

    public Document getPropertyMappings( String aClassname,
                                         String aServerIDs,
                                         boolean aVisible,
                                         boolean aWritable,
                                         Set aExclude )
        throws DSException, DSWebException {
        Element classElement = getClass(aClassname, aServerIDs);
        Element propertiesElement = getProperties( aClassname, aServerIDs,
                                                   aVisible, aWritable, aExclude
                                                 );
        // The class element becomes the document root, and the properties element is nested inside
        // it.
        Document document = new Document( classElement );
        classElement.addContent( propertiesElement );
        classElement.addContent("\n");
        return document;
    }


    public Element getClass(String aClassname, String aServerIDs)
        throws DSException, DSWebException {

        DSSession dssession = mSession.getLocalSession();
        Element classElement = this.getClassElement(dssession, aClassname);
        DSPropertyMappings dsMappings = mSession.getPropertyMappings(aServerIDs);
        Element valueElement = new Element("value");
        String valueString = dsMappings.getRemoteClassName(aClassname);
        // An empty remote name is treated like a missing one and gives an empty value element.
        if( valueString != null && valueString.length() > 0){
            valueElement.addContent(valueString);
        }
        classElement.addContent( valueElement );
        return classElement;
    }


    public Element getProperties(String aClassname, String aServerIDs,
                                 boolean aVisible, boolean aWritable,
                                 Set aExclude)
        throws DSException, DSWebException {

        DSSession dssession = mSession.getLocalSession();
        // Keys are labels ordered by the locale's collator, so properties come out sorted by their
        // display label.
        TreeMap labelMap = this.getLocalProperties(dssession, aClassname,
                                               aVisible, aWritable, aExclude);
        DSPropertyMappings dsMappings = mSession.getPropertyMappings(aServerIDs);
        Element propertiesElement = new Element("properties");
        Iterator iter = labelMap.keySet().iterator();

        while( iter.hasNext() ){
            String label = (String) iter.next();
            DSPropDesc dsPropDesc = (DSPropDesc) labelMap.get(label);
            Element propertyElement = new Element("property");
            propertyElement.setAttribute("name", dsPropDesc.getName());
            int type = dsPropDesc.getType();
            propertyElement.setAttribute("type", DSPropTypes.propTypesToString(type));
            Element labelElement = new Element("label").addContent(label);
            propertyElement.addContent( labelElement );
            Element valueElement = new Element("value");
            String valueString = dsMappings.getRemotePropertyName(aClassname, dsPropDesc.getName());
            if( valueString != null && valueString.length() > 0){
                valueElement.addContent(valueString);
            }
            propertyElement.addContent( valueElement );
            propertiesElement.addContent( propertyElement );
            // The newline text nodes only separate elements in the serialized output.
            propertiesElement.addContent("\n");
        }
        return propertiesElement;
    }


    // requests class info
    private Element getClassElement(DSSession aDSSession, String aClassname)
        throws DSException {
       	// Resulting shape: a class element with a name attribute and a localized label child;
       	// getClass then adds the value element.
       	Element classElement = new Element("class");
        DSClass dsClass = aDSSession.getDSClass(aClassname);
        String label = dsClass.getLabel(aDSSession.getLocale());
        classElement.setAttribute("name", dsClass.getName());
        Element labelElement = new Element("label");
        labelElement.addContent(label);
       	classElement.addContent(labelElement);
        return classElement;
    }

    // requests Property info
    private TreeMap getLocalProperties(DSSession aDSSession, String aClassname,
        boolean aVisible, boolean aWritable, Set aExclude)
        throws DSWebException, DSException {

       	// The session locale both localizes the labels and orders them.
       	Locale locale = aDSSession.getLocale();
        DSClass dsClass = aDSSession.getDSClass(aClassname);
        DSPropDesc[] propDesc = dsClass.getPropDescs();
        TreeMap labelMap = new TreeMap( Collator.getInstance(locale) );

        for( int j = 0; j < propDesc.length; j++){
            // A true flag lifts its filter: aWritable true keeps read-only properties too, and
            // aVisible true keeps hidden ones. With both false, only visible, writable properties
            // pass.
            if((aWritable || !(propDesc[j].isReadOnly() )) &&
                (aVisible || propDesc[j].isVisible())){
                // The property named password is always left out, and so is any name in aExclude,
                // which therefore must not be null.
                if(propDesc[j].getName().equals("password")){
                    continue;
                }
                else if(aExclude.contains(propDesc[j].getName())){
                    continue;
                } else {
                   	String label = null;

                   	// A failing label lookup is ignored; like a null or empty label, it falls back
                   	// to the property name.
                   	try {
                   		label = propDesc[j].getPropLabel(locale);
                   	} catch (Exception e) {
                   	}
                   	if (label == null || label.length() == 0) {
                   	    label = propDesc[j].getName();
                   	}
                   	// Labels are map keys, so of two properties whose labels compare equal under
                   	// the collator only the later is kept: two properties both labelled "Title"
                   	// give one entry.
                   	labelMap.put(label, propDesc[j]);
                }
            }
        }
        return labelMap;
    }


}
