package com.cymelia.docushare.shadow.features;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.jdom.Document;

/**
 * Specific operations on objects that are (or appear to be) tasklets
 *
 *
 */
public interface ObjectOperations {

    /**
     * Returns the ids of the objects it creates from hiddenDom.
     */
    public List<String> createObjects(Document hiddenDom);

    public URI getURIForContent();

    /**
     * Give Shadow the information about the URI for the file that holds the content.
     * Shadow can use this info to decide how to read and use the content.
     * @param contentUri
     * @return the actual file
     */
    public File getContentFile(URI contentUri);

    /**
     * Pairs with getContentFile to clean up the file held at the given content URI.
     */
    public void removeContentFile(URI contentUri);

    /**
     * Destroy the objects in the list provided without checking for links.
     * @param objectList
     */
    public void directExpunge(List<String> objectList);

    /**
     * Set data from the doc
     * @param dbDomData
     */
    public void set(Document dbDomData);

    /**
     * Change the class type from the dom
     */
    public void changeClassType(Document  dbDomData);

    /**
     * Returns the ACLs that apply to permittee on the given object.
     */
    public List<String> getACLs(String permittee, String objectId);
}
