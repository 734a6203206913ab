/*
 * Presents a repository collection as a WebDAV/XML collection resource. It adds a computed
 * "memberlength" property and lists children, either whole or one sorted page at a time,
 * optionally limited to given classes. Constructors wrap the collection in a CollectionResource
 * for the superclass and record the base URL and manager. get answers "memberlength" from shared
 * bulk data when bulk handles exist, otherwise from a destination count, and delegates every other
 * name upward. The children methods fetch raw members and pass them, with the configured bulk-data
 * flag, to WebdavUtils.getChildrenBulkData.
 */
package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.CollectionResource;
import jp.co.beltelio.docushare.webdav.resource.ObjectResource;
import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.servlet.ConfigChangeEvent;
import jp.co.beltelio.docushare.webdav.servlet.ConfigChangeListener;
import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HttpXmlCollectionResource extends HttpXmlObjectResource implements ConfigChangeListener {
    
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlCollectionResource.";
    
    /**
     * Stays null if loading fails in the public constructor, and the protected constructor never
     * sets it; the children methods then treat bulk data as disabled until configChanged reloads
     * it.
     */
    private DSWebdavConfig config;
    
    public HttpXmlCollectionResource(DSCollection dscollection, String baseUrl, ResourceManager resourceManager) {
        super(new CollectionResource(dscollection, baseUrl, resourceManager));
        
        final String LOG_HEADER = LOG_CLASS_NAME+"HttpXmlCollectionResource: ";
        
        this.baseUrl = baseUrl;
        manager = resourceManager;
        
        // A failure here is only logged at debug level, so construction still succeeds with a null
        // config.
        try {
            config = DSWebdavConfig.getConfig();
        } catch (DSWebdavException dswe) {
            _dscLog.debug(LOG_HEADER+"ERROR: exception while getting config");
        }
        
        return;
    }
    
    /**
     * Unlike the public constructor, this one loads no config, so bulk data stays off for the
     * listing methods unless a "webdav" config change arrives later.
     */
    protected HttpXmlCollectionResource(DSObject dummyObject, String baseUrl, ResourceManager resourceManager) {
        super(new CollectionResource(dummyObject, baseUrl, resourceManager), false, true);
        
        final String LOG_HEADER = LOG_CLASS_NAME+"CollectionResource(dummy): ";
        
        this.baseUrl = baseUrl;
        manager = resourceManager;
        
        return;
    }
    
    public void configChanged(ConfigChangeEvent cceEvent) 
        throws DSWebdavException {
            
        String sConfigType = cceEvent.getConfigType();
        
        // Other config types are ignored. If the reload fails, the previous config is kept and the
        // error is rethrown wrapped with code 3130.
        if (sConfigType.equals("webdav")) {
            try {
                config = DSWebdavConfig.getConfig();
                
            } catch (DSWebdavException dswe) {
                throw new DSWebdavException(3130, dswe);
            }
        }
    }

    public String getBaseClassname() {
        return "Collection";
    }
    
    public Element get(String name, Document doc)
        throws DSAuthorizationException, DSException {
            
        final String LOG_HEADER = LOG_CLASS_NAME+"get: ";
        
        // Debug-only dump that expects each property entry to be a map from attribute name to
        // value.
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"Getting COLLECTION Element ["+name+"]");
            Map props = getPropertyAttributes();
            if (props != null) {
                Iterator iter = props.keySet().iterator();
                while (iter.hasNext()) {
                    Object obj = props.get((String)iter.next());
                    if (obj != null) {
                        Map attrs = (Map) obj;
                        Iterator iter2 = attrs.keySet().iterator();
                        while (iter2.hasNext()) {
                            String an = (String) iter2.next();
                            _dscLog.debug(LOG_HEADER+"COLLECTION Attribute ["+an+"]; Value: "+attrs.get(an));
                        }
                    }
                }
            }
        }
        
        DSObject dsobject = ((ObjectResource)webdavResource).getInnerObject(); 
        Element element = null;
        
        // Only "memberlength" is computed here; every other property name goes to the superclass.
        if(name.equals("memberlength")) {
            long startTime = System.currentTimeMillis();
            
            int length = 0;
            element = doc.createElement(name);
            
            // When bulk handles are present, member counts for all of them are computed in one
            // pass. They are cached in the bulk data under "memberlength" as a map from handle to
            // Integer, so later requests for sibling resources reuse it.
            DSHandle[] dshaBulkHandles = getBulkHandles();
            if (dshaBulkHandles != null) {
                HashMap hmBulkData = getBulkData();
                // processMemberLengthBulkData returns the whole bulk map, which then replaces the
                // current one through setBulkData.
                if (!hmBulkData.containsKey("memberlength")) {
                    hmBulkData = processMemberLengthBulkData(dshaBulkHandles, dsobject);
                    setBulkData(hmBulkData);
                }
                
                HashMap hmCountItems = (HashMap) hmBulkData.get("memberlength");
                
                if (_dscLog.isDebugEnabled()) {
                    Set sKeys = hmCountItems.keySet();
                    Iterator iKeys = sKeys.iterator();
                    while (iKeys.hasNext()) {
                        DSHandle dsh = (DSHandle)iKeys.next();
                        ((Integer)hmCountItems.get(dsh)).intValue();
                    }
                }
                                    
                // Depends on the cached map holding an entry for this collection's own handle.
                length = ((Integer)hmCountItems.get(dsobject.getHandle())).intValue();
                
            } else {
                // Without bulk handles, only the first container-source link type of the object's
                // class is counted. A class with no such types reports 0.
                String linkType = null;
                String[] linkTypes = dsobject.getDSClass().getContainerSourceFor();
                if (linkTypes != null) {
                    linkType = linkTypes[0];
                    length = dsobject.getDestinationCount(linkType, 1);
                }
            }
            
            // The count is wrapped in a child element of the same name. For example, a collection
            // with 5 members yields a memberlength element containing an encoded memberlength
            // child with "5".
            element.appendChild(createEncodedElement(doc, name, (String.valueOf(length))));
            
            if (_dscLog.isTraceEnabled()) {
                long elapsedTime = System.currentTimeMillis()-startTime;
                // Timing is logged only when at least one millisecond elapsed, so trivial lookups
                // leave no trace entry.
                if (elapsedTime > 0) {
                    _dscLog.trace(LOG_HEADER+"Total time to PROCESS this property [" + name + "] is " + (elapsedTime));
                }
            }
            
        } else {
            element = super.get(name, doc);
        }
        
        return element;
        
    }

    public boolean isCollection() {
        return true;
    }
    
    /**
     * Guarantees "memberlength" is always advertised, even when the superclass returns no names.
     */
    public Set makePropNames(boolean excludeInstanceProperties) {
        Set propNameSet = super.makePropNames(excludeInstanceProperties);
        if (propNameSet == null) {
            propNameSet = new HashSet();
        }
        propNameSet.add("memberlength");
        return propNameSet;
    }

    public DSObjectIterator getChildren(DSSelectSet selectList) throws DSException {
        DSObject dsobject = ((ObjectResource) webdavResource).getInnerObject();
        DSCollection dsc = (DSCollection) dsobject;
        return getChildren(dsc, selectList);
    }
    
    /**
     * Single point where the unfiltered child listing is fetched; both the public getChildren and
     * the unpaged children path go through it.
     */
    private DSObjectIterator getChildren(DSCollection dsc, DSSelectSet selectList) throws DSException {
        return dsc.children(selectList);
    }
	
	public ObjectResourceIterator children(DSSelectSet selectList) throws DSException {
		String LOG_HEADER = LOG_CLASS_NAME+"children: ";
		
		// A null class scope means no class filtering is applied.
		return children(selectList, null);
	}
	
	public ObjectResourceIterator children(DSSelectSet selectList, String[] classScope) throws DSException {
		String LOG_HEADER = LOG_CLASS_NAME+"children(classScope): ";
		
		// Both null and an empty array count as no scope, so every child is listed.
		boolean doClassScope = (classScope != null) && (classScope.length > 0);
		if (_dscLog.isDebugEnabled()) {
			if (doClassScope) {
				_dscLog.debug(LOG_HEADER+"Getting the children of this collection with classScope");
			} else {
				_dscLog.debug(LOG_HEADER+"Getting the children of this collection without classScope");
			}
		}
		
		DSObject dsobject = ((ObjectResource) webdavResource).getInnerObject();
		DSCollection dsc = (DSCollection) dsobject;
		
		// A missing config means bulk data is disabled.
		boolean enableBulkData = config != null ? config.getEnableBulkData() : false;
		
		// Children are fetched unfiltered, so the class scope and its flag are handed to the
		// helper, which is left to apply them.
		ObjectResourceIterator iter =
			WebdavUtils.getChildrenBulkData(
											this,
											dsobject,
											getChildren(dsc, selectList),
											null,
											selectList,
											classScope,
											doClassScope,
											enableBulkData,
											manager,
											getBaseUrl());
		return iter;
	}
	
    /**
     * Returns one page of contained members sorted by title. Class filtering happens in the query
     * itself, so the helper gets false for doClassScope.
     */
    public ObjectResourceIterator children(DSSelectSet selectList, String classScope[], int pageOffset, int pageResults) throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME+"children(classScope,pageOffset,pageResults): ";
        
        boolean doClassScope = (classScope != null) && (classScope.length > 0);
        if (_dscLog.isDebugEnabled()) {
            if (doClassScope) {
                _dscLog.debug(LOG_HEADER+"Getting the children of this collection with classScope");
            } else {
                _dscLog.debug(LOG_HEADER+"Getting the children of this collection without classScope");
            }
        }
        
        DSObject dsobject = ((ObjectResource) webdavResource).getInnerObject();
        DSCollection dsc = (DSCollection) dsobject;
        
        boolean enableBulkData = config != null ? config.getEnableBulkData() : false;
		
		// Only containment links are followed, unlike memberlength, which uses the class's
		// container-source types.
		String[] linkTypes = {"containment"};
		// Ascending title sort keeps page boundaries stable between successive page requests.
		DSSortSpec[] sortByTitleAscending = { new DSSortSpec("Object.title") };
		
        // pageOffset is zero-based here and shifted by one for getDestinationsPaged. For example,
        // pageOffset 0 with pageResults 20 asks for up to 20 members starting at position 1.
        ObjectResourceIterator iter = WebdavUtils.getChildrenBulkData(
            this, 
            dsobject, 
            dsc.getDestinationsPaged(linkTypes, (pageOffset + 1), pageResults, sortByTitleAscending, 
                                     ((doClassScope)?classScope:null),
                                     new DSCompoundSelectSet(selectList, false, false, false, null, null)
                                     ),
            null,
            selectList, 
            classScope, 
            false, 
            enableBulkData, 
            manager, 
            getBaseUrl());
		
        return iter;
    }

}
