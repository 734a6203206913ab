package com.cymelia.docushare.config;

import java.net.URL;
import java.util.Date;

import org.jdom.Element;

/**
* The configuration beans will have two ways of getting and setting their
* data, one for local use (not part of their serialization) and one to build
* XML elements as part of their serialization.  This is the interface 
* for the serialization.
*/
public interface XMLConfigBean {

    /**
    * Translate this bean to an XML element.
    * <br>Everything is returned (including information not needed to be
    * sent between the client and server).
    * <br>Used by the server when generating a GET response, and by the client 
    * to generate a POST request.
    * @return a JDOM element with all data defined.
    */
    public Element toElement();

    /**
    * Take the data from an XML element and build a bean from it.
    * @param e The Element to be used to build the bean.
    * @exception Exception if there is an error in building the bean.
    */
    public void fromElement(Element e) throws Exception;

    /**
    * Get the schema for the GET response
    */
    public URL getGetResponseSchema();

    /**
    * Get the schema for the POST request
    */
    public URL getPostRequestSchema();

    /**
    * Get the schema for the POST response
    */
    public URL getPostResponseSchema();

    /**
    * @return The modification date of the bean or null if the bean is not 
    * persistent or does not have a modification date.
    */
    public Date getModificationDate();

}
