/*
 * Reads and writes the mime-type entries kept under the category element whose name is mimetypes
 * in an XML configuration file. Loading turns each child element into a MimeType built from its
 * boolean flags, icon attributes and child extension texts. Saving parses the same file again and
 * matches existing children to the bean's attributes by type. It updates matched children, appends
 * new ones and removes children the bean no longer names, then writes the document and stamps the
 * bean with the file's new modification time.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.XMLBaseDatastore;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Reads / writes mimetypes.xml
 */
public class XMLMimeTypesPropertyDatastoreImpl extends XMLBaseDatastore {
	
	/**
	 * Load MimeTypesBean from the mimetypes.xml configuration file.
	 */
	public MimeTypesBean getMimeTypesBean(Object args) throws Exception {
		// The argument must be a String path; any other object fails this cast with a
		// ClassCastException.
		final String filename = (String)args;
		final File file = new File(filename);
		final Document document = JDOMUtil.jdomParse(file);
	    final Element category = JDOMUtil.selectElement(document, "/config/category[@name='mimetypes']");
	    
	    final List<MimeType> mimes = new ArrayList<MimeType>();
	    
	    for (final Element mimeType: JDOMUtil.getElementChildren(category)) {
	    	final String type= mimeType.getAttributeValue("type");
	    	// Boolean.valueOf is true only for the text true in any case, so a missing attribute
	    	// or a value such as yes loads as false.
	    	final boolean index = Boolean.valueOf(mimeType.getAttributeValue("index"));
	    	final boolean abstracted = Boolean.valueOf(mimeType.getAttributeValue("abstract"));
	    	final boolean html = Boolean.valueOf(mimeType.getAttributeValue("html"));
	    	final boolean canHTML= Boolean.valueOf(mimeType.getAttributeValue("canHtml"));
	    	final boolean system = Boolean.valueOf(mimeType.getAttributeValue("system"));
	    	final String icon = mimeType.getAttributeValue("icon");
	    	final String bigicon = mimeType.getAttributeValue("bigicon");
	    	final List<String> extensions = new ArrayList<String>();
	    	
	    	// Every child element's trimmed text counts as an extension, whatever the element's
	    	// name; children " doc " and "dot" give doc and dot.
	    	for (final Element fileExt : JDOMUtil.getElementChildren(mimeType)) {
	    		extensions.add(fileExt.getTextTrim());
	    	}
	    	// A type with no children gets null rather than an empty array, which is why the save
	    	// path checks getExtensions() for null.
	    	final String[] extensionsArray = extensions.isEmpty() ? null : extensions.toArray(new String[0]);
	    	
	    	mimes.add(new MimeType(type, index, abstracted, html, canHTML, system,
                    			   icon, bigicon, extensionsArray));
	    }

    	return new MimeTypesBean(mimes.toArray(new MimeType[0]), new Date(file.lastModified()));
	}
	
	/**
	 * Save MimeTypesBean into the mimetypes.xml configuration file.
	 */
	public void setMimeTypesBean(String filename, MimeTypesBean instance) throws Exception {
	    File file = new File(filename);
	    Document document = JDOMUtil.jdomParse(file);
	    final Element category = JDOMUtil.selectElement(document, "/config"
				+ "/category[@name='mimetypes']");
	    // Keyed by the type attribute, so with duplicate types the later element replaces the
	    // earlier in the map; the earlier one is then neither updated nor removed.
	    HashMap<String, Element> mimeMap = new HashMap<String, Element>();
	    for (final Element mimeType: JDOMUtil.getElementChildren(category)) {
		    final String type = mimeType.getAttributeValue("type");
		    mimeMap.put(type, mimeType);
	    }
	    Set<String> attrsSet = new HashSet<String>();
	    Attribute[] attrs = instance.getAttributes();
	    for (Attribute attr : attrs) {
	    	// The attribute name is the match key, while the written type comes from
	    	// mime.getType(); if the two differ, the element's type changes and later saves match
	    	// on the new value.
	    	String type = attr.getName();
	    	attrsSet.add(type);
	    	MimeType mime = (MimeType)attr.getValue();
	    	if (mimeMap.containsKey(type)) {
	    		Element param = mimeMap.get(type);
	    		param.setAttribute("type", mime.getType());
	    		param.setAttribute("index", mime.isIndex() + "");
	    		param.setAttribute("abstract", mime.isAbstract() + "");
	    		param.setAttribute("html", mime.isHtmlEnabled() + "");
	    		param.setAttribute("canHtml", mime.isHtmlConvertable() + "");
	    		param.setAttribute("system", mime.isSystem() + "");
	    		// A null image drops the attribute instead of leaving the old icon in place.
	    		if (mime.getImage() != null) param.setAttribute("icon", mime.getImage()); else param.removeAttribute("icon");
	    		if (mime.getBigImage() != null) param.setAttribute("bigicon", mime.getBigImage()); else param.removeAttribute("bigicon");
	    		if (param.getChildren() != null) {
		    		// Only file-extension children are replaced; any other child elements stay as
		    		// they were.
		    		param.removeChildren("file-extension");
		    		if (mime.getExtensions() != null) {
		    			for (String extension : mime.getExtensions()) {
		    				Element fileExtension = new Element("file-extension");
		    				fileExtension.setText(extension);
		    				param.addContent(fileExtension);
		    			}
		    		}
	    		}
	    	} else {
	    		Element newParam = new Element("mime-type");
		    	newParam.setAttribute("type", mime.getType());
	    		newParam.setAttribute("index", mime.isIndex() + "");
	    		newParam.setAttribute("abstract", mime.isAbstract() + "");
	    		newParam.setAttribute("html", mime.isHtmlEnabled() + "");
	    		newParam.setAttribute("canHtml", mime.isHtmlConvertable() + "");
	    		newParam.setAttribute("system", mime.isSystem() + "");
	    		newParam.setAttribute("icon", mime.getImage());
	    		newParam.setAttribute("bigicon", mime.getBigImage());
	    		if (mime.getExtensions() != null) {
	    			for (String extension : mime.getExtensions()) {
	    				Element fileExtension = new Element("file-extension");
	    				fileExtension.addContent(extension);
	    				newParam.addContent(fileExtension);
	    			}
	    		}
	    		category.addContent(newParam);
	    	}
	    }
	    // Runs after all updates and additions, so only elements whose type no attribute named are
	    // removed.
	    for (Map.Entry<String, Element> entry : mimeMap.entrySet()) {
	    	if (!attrsSet.contains(entry.getKey())) {
	    		Element removeElement = entry.getValue();
	    		category.removeContent(removeElement);
	    	}
	    }
	    
	    JDOMUtil.jdomToFile(document, filename, true);
    	// The date is read after writing so the bean carries the timestamp of the file as just
    	// saved.
    	instance.setModificationDate(new Date(file.lastModified()));
	}

}
