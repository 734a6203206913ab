/*
 * Builds and caches the WADL description for the shadow service. getShadowDoc walks the resource
 * documentation map and keeps only applications whose key starts with /shadow. For each resource
 * it fetches the documentation through WADLDocumentationCache, copies the matching resource
 * element with a prefixed path and an added implementation child, and gathers the copies under one
 * resources root. getWADL runs that document through ShadowDocToWADL.xsl once and keeps the result
 * until reset clears it, and reset also moves the last-modified time forward.
 */
package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.pipeline.transforms.TransformUtil;
import com.cymelia.docushare.shadow.application.config.ConfigReset;
import com.cymelia.docushare.shadow.application.doc.ResourceDocumentationMap;
import com.cymelia.docushare.shadow.application.doc.ResourceDocumentationMapTuple;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URL;
import java.util.Date;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.restlet.data.MediaType;
import org.restlet.resource.ResourceException;

/**
 * Generates the wadl document for the shadow service.
 */
@Singleton
public class WADLAccess  implements ConfigReset {
	/** logger */
    private final static Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
	
	/**
	 * Namespace of the implementation element added to each copied resource.
	 */
	private final static Namespace DSWADL_NAMESPACE
			= Namespace.getNamespace("dswadl", "http://docushare.cymelia.com/2010/04/wadl");
	
	/**
	 * Value of the base attribute on the generated resources root.
	 */
	private final static String BASE = "v1/shadow";
	
    private final TransformUtil transformUtil;
	private final WADLDocumentationCache wadlDocumentationCache;
    private final ResourceDocumentationMap resourceDocumentationMap;

    /**
     * Time of construction or of the latest reset; getLastModified reports it in epoch
     * milliseconds.
     */
    private Date lastModifiedDate = new Date();
        
	/**
	 * Volatile so the unlocked null check in getWADL sees a document fully built by another
	 * thread.
	 */
	private volatile Document cache = null;

	@Inject
	public WADLAccess(
			final ResourceDocumentationMap resourceDocumentationMap,
			final WADLDocumentationCache wadlDocumentationCache,
			TransformUtil transformUtil) {
		super();
		this.transformUtil = transformUtil;
		this.wadlDocumentationCache = wadlDocumentationCache;
        this.resourceDocumentationMap = resourceDocumentationMap;
	}

	@Override
	public void reset() {
		this.lastModifiedDate = new Date();
		// Taking the same lock as getWADL makes reset wait for any build in progress and then
		// discard its result.
		synchronized(this) {
			this.cache = null;
		}
	}
	
	public long getLastModified() {
		return lastModifiedDate.getTime();
	}

	/**
	 * Finds the resource element whose path attribute equals path in the documentation fetched
	 * from url, and throws IllegalArgumentException when it is absent, which also ends
	 * getShadowDoc. The clone is edited so the cached documentation document stays unchanged.
	 * Example: prefix "admin/" and path "users" give the path "admin/users".
	 */
	private Element processWADLDoc(String prefix, String path, Element resourcesElement, URL url, String implementation) {
        Document shadowDoc = wadlDocumentationCache.getWADLDocumentation(url);
        Element resourceElement
        		= JDOMUtil.selectElement(shadowDoc, String.format("/wadldoc/resource[@path='%s']",path));
        if (resourceElement == null) {
            throw new IllegalArgumentException(String.format("Cannot find wadldoc for %s in %s", path, url));
        }

        // Fix up the resource element returned from the docushare service.
        Element clonedResource = (Element)resourceElement.clone();
        clonedResource.setAttribute("path", prefix + resourceElement.getAttributeValue("path"));
        clonedResource.addContent(new Element("implementation", DSWADL_NAMESPACE).addContent(implementation)); 

		return clonedResource;
	}
	
	/**
	 * The shadow wadl document showing all of the specialized resources in the shadow domain. 
	 * @return shadow wadl document
	 * @throws ResourceException can fail transforming to WADL doc
	 */
	public Document getWADL() throws ResourceException {
		// Double-checked build: only the first caller after construction or reset runs the
		// transform, and later callers return the cached document without locking. A
		// TransformerException leaves cache null, so the next call tries again.
		if (cache == null) {
			synchronized(this) {
				if (cache == null) {
					Document pre = getShadowDoc();
					try {
						cache = transformUtil.applyTransform(pre, this.getClass().getResource("ShadowDocToWADL.xsl"), MediaType.APPLICATION_W3C_XSLT);
					} catch (TransformerException ex) {
						throw new ResourceException(ex);
					}
				}
			}
		}
		return cache;
	}
	
	private Document getShadowDoc() {
		Element resourcesElement
				= new Element("resources")
				.setAttribute("base", WADLAccess.BASE)
				.addContent("\n");

		// Outer keys are application prefixes; inner keys are resource paths, each mapped to its
		// documentation URL and implementation name.
		for (Map.Entry<String, Map<String, ResourceDocumentationMapTuple>> baseApplicationEntry : this.resourceDocumentationMap.entrySet()) {
			String prefix = processPrefix(baseApplicationEntry.getKey());
			// Applications outside /shadow give a null prefix and are skipped.
			if (prefix != null) {
				for (Map.Entry<String, ResourceDocumentationMapTuple> entry : baseApplicationEntry.getValue().entrySet()) {
					ResourceDocumentationMapTuple tuple = entry.getValue(); 
					URL url = tuple.getURL();
					// A resource without a documentation URL is logged and left out rather than
					// failing the whole document.
					if (url == null) {
						String implementation = tuple.getImplementation();
						String path = (entry.getKey() == null) ? "null" : removeLeadingSlash(entry.getKey());
						logger.error(String.format("Unable to process ShadowDoc for prefix=%s path=%s implementation=%s", prefix, path, implementation));
					} else {
						String implementation = tuple.getImplementation();
						String path = removeLeadingSlash(entry.getKey());
						Element resourceEntry = processWADLDoc(prefix, path, resourcesElement, url, implementation);
						if (resourceEntry == null) {
							logger.error(String.format("Unable to process ShadowDoc for prefix=%s path=%s url=%s implemenation=%s", prefix, path, url, implementation));
						} else {
							// The newline text nodes put each resource on its own line in the
							// serialized output.
							resourcesElement.addContent(resourceEntry).addContent("\n");
						}
					}
				}
			}
		}

		return new Document(resourcesElement);
	}
	
	/**
	 * Maps an application key to the path prefix for its resources: "/shadow" gives "",
	 * "/shadow/admin" gives "admin/", and keys not starting with /shadow give null.
	 */
	private String processPrefix(String prefix) {
		if (prefix.startsWith("/shadow")) {
			if (prefix.equals("/shadow")) {
				return "";
			} else {
				return endsWithSlash(prefix.substring("/shadow/".length()));
			}
		}
		return null;
	}

	private String endsWithSlash(String x) {
		return (x.endsWith("/")) ? x : x + "/";
	}
	
	/**
	 * Only one leading slash is removed, so "/users" becomes "users" and "//users" becomes
	 * "/users".
	 */
	private String removeLeadingSlash(String x) {
		return (x.startsWith("/")) ? x.substring(1) : x;
	}

}
