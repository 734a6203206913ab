package com.cymelia.docushare.avalon.falcon.search.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.License;
import com.cymelia.docushare.shadow.features.Observer;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.Schema;
import com.cymelia.docushare.shadow.iso8601.DateParser;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * An observer for determining which objects should be indexed, based on the given document and an XPath filter from
 * the implementing class. Then it sets the objects as needing indexing.
 * 
 */
public abstract class NeedsIndexingObserver implements Observer {
    
    @Inject
    private Provider<UserAccess> userAccessProvider;
    
    @Inject
    private Provider<License> licenseProvider;
        
    @Inject
    private Schema schema;
    
    private static final String NEEDS_INDEXING = "indexingNeeded";
    private static final String CHANGE_TIME = "changeTime";    
    private static final String NEEDS_INDEXING_MIXIN =
            "com.cymelia.xcm.elf.NeedsIndexing";
    protected static final String REQUEST_CLASS_XPATH = "/request/objects/object";
    
    // xpath for a property that needs indexing
    private static final String PROPERTY_XPATH =
            "/classes/*[@name = '%s']/property[@name = '%s']/capabilities/searchable";
    
    // xpath for if property is type content indexing
    private static final String TYPE_XPATH =
            "/classes/*[@name = '%s']/property[@name = '%s']/type/@dstype";
    
    private static final String CONTENT = "content";
    
    // xpath for prefixes filtered by the given classname.
    private static final String PREFIX_XPATH_FROM_PREFIX =
            "/request/prefixes/prefix[@name = '%s']";
    
    // or by a mixin
    private static final String PREFIX_XPATH_FROM_MIXIN =
            "/request/prefixes/prefix[. = '%s/']";
    
    private static final String NAME = "name";
    
    private static final String INDEX_CONTENT = "indexContent";
    
    private static final String ENABLED = "enabled";
    
    // xpath for mixins that need indexing
    private static final String MIXIN_XPATH =
            "/classes/*[@name = '%s']/capabilities/searchable";
    
    // xpath for properties for class that need indexing
    private static final String SCHEMA_PROPERTY_XPATH =
            "/classes/*[@name = '%s']/property";
    
    // xpath for does schema define NeedsIndexing mixin
    private static final String NEEDS_INDEXING_SCHEMA =
            "/classes/mixin[@name = 'com.cymelia.xcm.elf.NeedsIndexing']";
    
    /**
     * Sets needs indexing on the objects in the document. 
     */
    @Override
    public ObserverResults notify(Document doc) {
    	// The schema is fetched once per notification and reused for every property lookup below;
    	// when it defines no NeedsIndexing mixin, nothing in the request is touched and the result
    	// is still COMPLETED.
    	Document schema = getSchema();

        if (JDOMUtil.selectElement(schema, NEEDS_INDEXING_SCHEMA) != null) {
            List<Element> allObjects =
                    JDOMUtil.selectElements(doc, REQUEST_CLASS_XPATH);
            
            for (Element currObj : allObjects) {
                List<Element> children = JDOMUtil.getElementChildren(currObj);
                
                // Subclasses decide which objects are considered at all; objects they reject are
                // left exactly as they arrived.
                if (!shouldBeIndexed(doc, currObj)) {
                    continue;
                }
                
                boolean needsIndexing = false, indexContent = false;
                
                // if already needsIndexing and the user is a system user, continue 
                if (hasNeedsIndexing(doc, currObj) && isAllowedNeedsIndexing()) {
                    continue;
                }                
                
                for (Element currClassOrMixin : children) {
                    // Child element names may be short prefix names; they are expanded to full
                    // class or mixin names so the schema XPaths match.
                    String fullName = getFullName(doc, currClassOrMixin.getName());
                    
                    // for all properties on this class, mixin, or extended
                    // class, if needsIndexing return at least one property that
                    // needs indexing
                    List<Element> allProps = JDOMUtil.getElementChildren(currClassOrMixin);
                    
                    for (Element currProp : allProps) {                        
                        // Once one searchable property is found, the searchable lookup is skipped,
                        // but the content type check still runs so indexContent can be detected.
                        if (!needsIndexing) {
                        	String searchable = JDOMUtil.ref(schema, String.format(PROPERTY_XPATH, fullName, currProp.getName()), "false");
                            if (Boolean.valueOf(searchable)) {
                                needsIndexing = true;
                            }
                        }
                        
                        String content = JDOMUtil.ref(schema, String.format(TYPE_XPATH, fullName, currProp.getName()), "false");
                        
                        // A content-typed property forces indexing and content indexing; after it
                        // the remaining properties of this class or mixin are not inspected.
                        if (CONTENT.equalsIgnoreCase(content)) {
                            needsIndexing = true;
                            indexContent = true;
                            break;
                        }
                    }

                    // Disabled mixins are only examined when nothing searchable has been found yet
                    // and the subclass opts in.
                    if (!needsIndexing && checkForDisabledMixins()) {
                    	// A missing enabled attribute reads as false, so such a mixin is treated
                    	// as disabled.
                    	boolean enabled = Boolean.valueOf(currClassOrMixin.getAttributeValue(ENABLED));
                    	if (!enabled) {
                            // check for results even if mixin is disabled 
                            String searchable = JDOMUtil.ref(schema, String.format(MIXIN_XPATH, fullName), "false");
                            
                            // if the mixin itself is searchable, the object needs indexing.
                            if (Boolean.valueOf(searchable)) {
                                needsIndexing = true;
                                // searchable is false for mixin, so check its properties.
                            } else {
                                String searchableSchemaPropsPath = String.format(SCHEMA_PROPERTY_XPATH, fullName);
                                // These property paths are selected from the schema, so every
                                // property the schema defines under this name is checked.
                                List<Element> searchableSchemaProps = JDOMUtil.selectElements(schema, searchableSchemaPropsPath);
                                for (Element currSchemaProp : searchableSchemaProps) {
                                	if (!needsIndexing) {
                                		searchable = JDOMUtil.ref(schema, String.format(PROPERTY_XPATH, fullName, currSchemaProp.getAttributeValue(NAME)), "false");
                                         if (Boolean.valueOf(searchable)) {
                                            needsIndexing = true;
                                         }	
                                	}

                                    String content = JDOMUtil.ref(schema, String.format(TYPE_XPATH, fullName, currSchemaProp.getAttributeValue(NAME)), "false");
                                    if (CONTENT.equalsIgnoreCase(content)) {
                                    	needsIndexing = true;
                                    	indexContent = true;
                                    	break;
                                    }
                                }
                            }
                    	}
                    }
                }
                
                // if an object needs indexing
                // then set a NeedsIndexing mixin
                // onto the object for the changeset request.
                if (needsIndexing) {
                    // clean up if there is already a needsIndexing
                    Element needsIndexingElement = getNeedsIndexing(doc, currObj);
                    
                    // An existing NeedsIndexing element is emptied and reused rather than
                    // duplicated, so the object keeps a single mixin element.
                    if (needsIndexingElement != null) {
                        needsIndexingElement.removeContent();
                    } else {
                        needsIndexingElement = new Element(NEEDS_INDEXING_MIXIN);
                        currObj.addContent(needsIndexingElement);
                    }

                    // needsindexing boolean
                    Element indexingNeededProp = new Element(NEEDS_INDEXING).addContent("true");

                    // changeTime for when the transaction is approved.
                    Element changeTime =
                            new Element(CHANGE_TIME)
                                    .addContent(DateParser
                                            .getIsoDate(System.currentTimeMillis()));

                    needsIndexingElement.addContent(indexingNeededProp)
                            .addContent(changeTime);

                    if (indexContent) {
                        Element indexContentElement = needsIndexingElement.getChild(INDEX_CONTENT);
                        if (indexContentElement == null) {
                            indexContentElement = new Element(INDEX_CONTENT);
                            needsIndexingElement.addContent(indexContentElement);
                        }
                        indexContentElement.setText("true");
                        // Objects after this one are still checked for indexing.
                    }

                }
            }            
        }

        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }
    
    @Override
    public abstract String getXPathFilter();
    
    /**
     * For if an object iterated over from the XML request should be checked for indexing.
     */
    protected abstract boolean shouldBeIndexed(Document doc, Element curr);
    
    protected Document getSchema() {
    	return schema.getSchema();
    }
    
    /*
     * Whether disabled classes or mixins on an object are checked for searchable properties too.
     */
    protected abstract boolean checkForDisabledMixins();
    
    /**
     * Maps a prefix name to its full name via the request's prefix table; a name with no prefix
     * entry is returned unchanged.
     */
    private String getFullName(Document doc, String classOrMixin) {
    	Element prefix = null;
    	prefix = JDOMUtil.selectElement(doc,
    			String.format(PREFIX_XPATH_FROM_PREFIX, classOrMixin));

    	if (prefix == null) {
    		return classOrMixin;
    	}

    	String fullName = prefix.getTextTrim();
    	// The prefix text ends in a separator that is dropped, e.g. "com.x.Foo/" becomes
    	// "com.x.Foo"; a prefix with empty text would make substring throw.
    	return fullName.substring(0, fullName.length() - 1);
    }

    private Element getNeedsIndexing(Document doc, Element currObj) {
    	Element currNeedsIndexing = currObj.getChild(NEEDS_INDEXING_MIXIN);
    			
    	if (currNeedsIndexing != null) {
    		return currNeedsIndexing;
    	}

    	// The mixin may appear under a prefix name instead of its full name, so the prefix whose
    	// text is the mixin name followed by "/" is used to find the child.
    	Element prefix = JDOMUtil.selectElement(doc, String.format(PREFIX_XPATH_FROM_MIXIN, NEEDS_INDEXING_MIXIN));
    	if (prefix != null) {
    		currNeedsIndexing = currObj.getChild(prefix.getAttributeValue(NAME)); 
    	}

    	return currNeedsIndexing;
    }

    private boolean hasNeedsIndexing(Document doc, Element currObj) {
    	Element currNeedsIndexing = getNeedsIndexing(doc, currObj);
		
    	if (currNeedsIndexing == null) {
    		return false;
    	}
    	
        Element needsIndexingBoolean = currNeedsIndexing.getChild(NEEDS_INDEXING);
        
        // Only the presence of the indexingNeeded child counts; its value is not read.
        return needsIndexingBoolean != null;
    }
    
    private boolean isAllowedNeedsIndexing() {
    	return userAccessProvider.get().isSystemUser();
    }
    
}
