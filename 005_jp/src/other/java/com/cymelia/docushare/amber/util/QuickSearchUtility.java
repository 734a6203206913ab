package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.FileFactory;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is a collection of methods providing utility to the Quick Search
 * feature in DocuShare.
 */
public class QuickSearchUtility
{
    private DSSession dssession;

    public QuickSearchUtility(DSSession s)
    {
        this.dssession = s;
    }

    /**
     * Returns an XML document representing the contents of the image store file.
     *
     * @return full XML Document representation of the structure file
     */
    public Document getImageStoreDocument(String filename) throws DSException
    {
        FileFactory factory = FileFactory.getInstance();
        return factory.getXmlDocument(filename, dssession.getLocale());
    }

    /**
     * @return the name of the image store file to use
     * @throws DSException
     */
    public String getFileName() throws DSException
    {
        return getFileName(null);
    }

    public String getFileName(Map<String, ?> args) throws DSException
    {    	
        String filename 
            = args == null 
            ? null 
            : (String) args.get("filename");
        if (null == filename || 0 == filename.length()) {
            // Feature 74 decides which image store file is used when no filename is supplied.
            if (this.dssession.isEnabled(74)) {
                filename = "FCRUI";
            }
            else {
                filename = "ImageStore";
            }            
        }
        return filename;
    }

    /**
     * Given the provided XML document for the contents of the image store file,
     * save the file to the suitably defined filename.
     */
    public void saveAsIs(Document content) throws DSWebException, DSException
    {
        // Always saves under the default filename, whatever file the document was loaded from.
        FileFactory.getInstance().saveXmlDocument(content, this.getFileName(), true);
    }

    @SuppressWarnings("unchecked")
    public Document removeClass(Map<String, ?> args)
            throws DSWebException, DSException
    {
        String className = (String) args.get("class");
        return this.removeClass(className);
    }

    public Document removeClass(String removeClassName)
            throws DSWebException, DSException
    {
        Document imageStore = this.getImageStoreDocument(this.getFileName());
        String path = "/image_store/pages/page/classes/class";
        List<Element> elements = JDOMUtil.selectElements(imageStore, path);
        for (Element k : elements) {
            // String.valueOf turns a null class name into "null", so only a class named "null"
            // would be removed.
            if (String.valueOf(removeClassName).equals(k.getAttributeValue("name"))) {
                // Every class with that name is removed, on every page, before one save.
                k.detach();
            }
        }
        this.saveAsIs(imageStore);
        return imageStore;
    }

    /**
     * Removes the property named by the "property" entry from the class
     * named by the "class" entry of the given map.
     */
    @SuppressWarnings("unchecked")
    public Document removeProperty(Map<String, ?> args) 
            throws DSWebException, DSException
    {
        String className = (String) args.get("class");
        String propName = (String) args.get("property");        
        return this.removeProperty(className, propName);
    }

    public Document removeProperty(String requestedClass, String requestedProperty)
            throws DSException, DSWebException
    {
        Document imageStore; {
            // The loaded document is cloned and the copy is changed and saved, so the loaded
            // document itself is never changed.
            Document origImageStore = this.getImageStoreDocument(this.getFileName());
            // work on a copy of the loaded document
            imageStore = (Document) origImageStore.clone();
        }

        final String pageXPathString = "/image_store/pages/page";
        final String classesXPathString = "classes/class";
        List<Element> pageNodes = JDOMUtil.selectElements(imageStore, pageXPathString);
        for (Element pageElement : pageNodes) {
            List<Element> classNodes = JDOMUtil.selectElements(pageElement, classesXPathString);
            for (Element currClass : classNodes) {
                String classname = currClass.getAttributeValue("name");
                // A class element without a name attribute throws a NullPointerException here.
                if (!classname.equals(requestedClass)) {
                    // not the class we care about
                    continue;
                }
                String propertyXPathString = "properties/property"; 
                List<Element> propertiesChildren = JDOMUtil.selectElements(currClass,                                                                                                
                                                                                                    propertyXPathString);
                for (Element property : propertiesChildren) {
                    String propertyName = property.getAttributeValue("name");
                    // Every property with this name in every matching class on every page is
                    // removed, and a property element without a name throws here.
                    if (!propertyName.equals(requestedProperty)) {
                        // not the property we care about
                        continue;
                    }                    
                    // remove the matching property from its class
                    property.detach();
                }
            }
        }
        // The file is saved even when nothing matched.
        this.saveAsIs(imageStore);
        return imageStore;
    }

}
