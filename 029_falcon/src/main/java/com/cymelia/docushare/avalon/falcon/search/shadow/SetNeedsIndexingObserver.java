/*
 * Decides which objects in a request get a NeedsIndexing mixin by looking up each object's stored
 * class through the search service and checking that class in the schema. The parent's notify loop
 * calls shouldBeIndexed once per request object, and each call rebuilds the handle list from the
 * same request and runs one search. Because checkForDisabledMixins returns true, the parent also
 * checks disabled classes and mixins against the schema.
 */
package com.cymelia.docushare.avalon.falcon.search.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * For when an object is added and needsIndexing should be applied.
 *  
 *  
 */
public class SetNeedsIndexingObserver extends NeedsIndexingObserver implements BeforeSetPropertiesObserver { 
	
    /**
     * Matches a schema class only if its definition carries the NeedsIndexing mixin; the class
     * name is filled in for each object.
     */
    private static final String THIS_CLASS_NEEDS_INDEXING_XPATH =
    		"/classes/class[@name = '%s' and mixin/@name = 'com.cymelia.xcm.elf.NeedsIndexing']";
    
    private final Provider<ShadowAccess> shadowAccessProvider;
    
    @Inject
    SetNeedsIndexingObserver(Provider<ShadowAccess> shadowAccessProvider) {        
        this.shadowAccessProvider = shadowAccessProvider;
    }

    @Override
    public String getXPathFilter() {
        // The XPath true() matches every request, so objects are filtered one at a time in
        // shouldBeIndexed.
        return "true()";
    }
    
    /**
     * Picks the class attribute of the found object whose handle matches the current one.
     */
    private final String CLASS_XPATH_FORMAT = "/found/objects/object[@handle='%s']/@class";
    
    @Override
    protected boolean shouldBeIndexed(Document doc, Element curr) {
    	String thisHandle = curr.getAttributeValue(ShadowConstants.HANDLE);
    	// With handles A and B this gives "A,B"; an empty result means the request has no objects,
    	// so no search runs.
    	String allHandles = handlesFromDoc(doc);
    	if (allHandles != null && !allHandles.isEmpty()) {
        	ShadowAccess shadowAccess = shadowAccessProvider.get();
    		// All request handles go into one query path, and the response is then scanned for
    		// this object's handle only.
    		String searchUrl = String.format("/elf/search?query=/objects/%s/elf/query;usePrefixes=false", allHandles);
	    	Document searchResults = shadowAccess.get(searchUrl);
	    	String thisClass = JDOMUtil.ref(searchResults, String.format(CLASS_XPATH_FORMAT, thisHandle),
	    			"");
	    	return JDOMUtil.selectElement(this.getSchema(), String.format(THIS_CLASS_NEEDS_INDEXING_XPATH, thisClass)) != null;
    	} else {
    		return false;
    	}
    }
    
    @Override
    protected boolean checkForDisabledMixins() {
    	return true;
    }
    
    /**
     * Joins the handle attribute of each request object with commas, in document order, with no
     * trailing separator.
     */
    private String handlesFromDoc(Document doc) {
    	List<Element> allObjects =
                JDOMUtil.selectElements(doc, REQUEST_CLASS_XPATH);
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	for (Element currObj : allObjects) {
    		if (first) {
    			first = false;
    		} else {
    			sb.append(",");
    		}
    		sb.append(currObj.getAttributeValue(ShadowConstants.HANDLE));
    	}
    	return sb.toString();
    }
    
}
