/*
 * Edits an XML image-store document that FileFactory loads for the session's locale. It removes
 * either class entries or single property entries, then writes the edited document back and
 * returns it. Every read and write goes through getFileName() with no arguments, so the file name
 * comes from the session check alone, even when the Map overloads are used. The Map overloads only
 * unpack the "class" and "property" entries and delegate to the String versions. removeClass edits
 * the loaded document directly, while removeProperty works on a clone of it.
 */
package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.FileFactory;

import org.jdom.Document;
import org.jdom.Element;

public class QuickSearchUtility {
    /**
     * Session that supplies the locale used for loading and the feature check that picks the
     * default file name.
     */
    private DSSession dssession;

    public QuickSearchUtility(DSSession session)
    {
        dssession = session;
    }

    public Document getImageStoreDocument(String filename) throws DSException
    {
        FileFactory factory = FileFactory.getInstance();
        return factory.getXmlDocument(filename, dssession.getLocale());
    }

    public String getFileName() throws DSException
    {
        return getFileName(null);
    }

    public String getFileName(Map<String, ?> args) throws DSException
    {
        // A missing map, a missing key and an empty string all fall through to the default name;
        // any other given name is returned unchanged.
        String filename = args == null ? null : (String) args.get("filename");
        if (filename == null || filename.length() == 0)
            if (dssession.isEnabled(74L))
                filename = "FCRUI";
            else
                filename = "ImageStore";
        return filename;
    }

    public void saveAsIs(Document content) throws DSWebException, DSException
    {
        // The target name always comes from getFileName() with no arguments, never from a
        // caller-supplied name.
        FileFactory.getInstance().saveXmlDocument(content, getFileName(), true);
    }

    public Document removeClass(Map<String, ?> args) throws DSWebException, DSException
    {
        String className = (String) args.get("class");
        return removeClass(className);
    }

    public Document removeClass(String removeClassName) throws DSWebException, DSException
    {
        Document imageStoreDocument = getImageStoreDocument(getFileName());
        // The name is compared against each class element's name attribute below rather than
        // being placed in the XPath.
        String path = "/image_store/pages/page/classes/class";
        for (Iterator elementIterator = JDOMUtil.selectElements(imageStoreDocument, path).iterator(); elementIterator.hasNext();)
        {
            Element element = (Element)elementIterator.next();
            // String.valueOf turns a null name into the text "null", so a null request matches
            // only a class whose name attribute is literally "null"; a class without a name
            // attribute never matches.
            if (String.valueOf(removeClassName).equals(element.getAttributeValue("name")))
                element.detach();
        }

        saveAsIs(imageStoreDocument);
        return imageStoreDocument;
    }

    public Document removeProperty(Map<String, ?> args) throws DSWebException, DSException
    {
        String className = (String) args.get("class");
        String propName = (String) args.get("property");
        return removeProperty(className, propName);
    }

    public Document removeProperty(String requestedClass, String requestedProperty)
        throws DSException, DSWebException
    {
        // Here the loaded document is cloned before editing, unlike in removeClass, so the
        // removals touch only the copy that is then saved and returned.
        Document imageStoreDocument = (Document) getImageStoreDocument(getFileName()).clone();
        String pageXPathString = "/image_store/pages/page";
        // Filled in with the page, class and property names in that order; for page "p1", class
        // "Doc" and property "title" it yields
        // /image_store/pages/page[@name='p1']/classes/class[@name='Doc']/properties/property[@name='title'].
        String propertyNavigationPath = "/image_store/pages/page[@name='%s']/classes/class[@name='%s']/properties/property[@name='%s']";
        String classesXPathString = "classes/class";
        Iterator pageIterator = JDOMUtil.selectElements(imageStoreDocument, pageXPathString).iterator();
        Element pageElement;
        String pageName;
        for (; pageIterator.hasNext(); pageElement = null)
        {
            pageElement = (Element)pageIterator.next();
            pageName = pageElement.getAttributeValue("name");
            Iterator classIterator = JDOMUtil.selectElements(pageElement, classesXPathString).iterator();
            do
            {
                if (!classIterator.hasNext())
                    break;
                Element currClass = (Element)classIterator.next();
                String classname = currClass.getAttributeValue("name");
                // Only classes whose name equals the requested class have their properties
                // searched.
                if (classname.equals(requestedClass))
                {
                    Iterator propertyIterator = JDOMUtil.selectElements(currClass, "properties/property").iterator();
                    do
                    {
                        if (!propertyIterator.hasNext())
                            break;
                        Element property = (Element)propertyIterator.next();
                        String propertyName = property.getAttributeValue("name");
                        if (propertyName.equals(requestedProperty))
                        {
                            // The match is looked up again from the document root by page, class
                            // and property name, and the element that this path selects is
                            // detached, not the one just iterated.
                            Element propertyElement = JDOMUtil.selectElement(imageStoreDocument, String.format(propertyNavigationPath, new Object[] {
                                pageName, classname, propertyName
                            }));
                            if (propertyElement != null)
                                propertyElement.detach();
                        }
                    } while(true);
                }
            } while(true);
        }

        saveAsIs(imageStoreDocument);
        return imageStoreDocument;
    }

}
