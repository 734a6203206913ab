/*
 * Supplies FreeMarker templates whose names begin with "pipeline/" by fetching a Restlet
 * representation through the injected SpyglassAccess provider and wrapping it in a private source
 * object. FreeMarker calls findTemplateSource first, then getReader, getLastModified and
 * closeTemplateSource on the object it returned, and each of these expects a
 * PipelineTemplateSource. Each successful lookup also adds the access object's cache status to the
 * CacheStatus obtained from the second provider. A source holds at most one open reader, and
 * closeTemplateSource releases it.
 */
package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.spyglass.SpyglassAccess;

import freemarker.cache.TemplateLoader;

import java.io.IOException;
import java.io.Reader;
import java.util.Date;

import org.apache.log4j.Logger;
import org.restlet.representation.Representation;
import org.restlet.representation.StreamRepresentation;
import org.restlet.resource.ResourceException;

class PipelineTemplateLoader implements TemplateLoader {
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
    private final Provider<SpyglassAccess> spyglassAccessProvider;
    private final Provider<CacheStatus> cacheStatusProvider;
	
    private static final String PIPELINE = "pipeline";
    private static final String PIPELINE_SLASH = PIPELINE + "/";
	
    @Inject
    PipelineTemplateLoader(@Named("templateSpyglassAccess") Provider<SpyglassAccess> spyglassAccessProvider,
			   @Named("templateCacheStatus") Provider<CacheStatus> cacheStatusProvider) {
        this.spyglassAccessProvider = spyglassAccessProvider;
	this.cacheStatusProvider = cacheStatusProvider;
    }
	
    public Object findTemplateSource(String name) throws IOException {
        // Names outside "pipeline/" return null so the MultiTemplateLoader moves on to its next
        // loader.
        if (! name.startsWith(PIPELINE_SLASH))
            return null;
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("PipelineTemplateLoader.findTemplateSource() Looking for %s as pipeline", name));
        }
        try {
            // Only "pipeline" is stripped and the leading slash is kept, so "pipeline/a/b.ftl" is
            // requested as "/a/b.ftl".
            String resource = name.substring(PIPELINE.length());
            // One access object is obtained per lookup, and that same instance supplies both the
            // representation and the cache status below.
            SpyglassAccess spyglassAccess = spyglassAccessProvider.get();
            Representation rep = spyglassAccess.getRepresentation(resource);
            // A null representation means not found here, and returning null lets later loaders
            // try the name.
            if (null == rep)
		return null;
	    // The status is recorded only after a representation is found, so misses add nothing to
	    // the cache status.
	    cacheStatusProvider.get().addStatus(spyglassAccess.getCacheStatus());
            return new PipelineTemplateSource(rep);
        } catch (ResourceException re) {
            // ResourceException is wrapped in an unchecked exception because this method declares
            // only IOException.
            throw new RuntimeException(re);
        }
    }
	
    public Reader getReader(Object templateSource, String encoding) throws IOException {
        if (templateSource instanceof PipelineTemplateSource) {
            return ((PipelineTemplateSource)templateSource).getReader(encoding);
	}
        // Any source not built by findTemplateSource in this class is rejected with a
        // RuntimeException.
        throw new RuntimeException(String.format("Can't getReader from %s", templateSource));
    }
	
    public void closeTemplateSource(Object templateSource) throws IOException {
        if (templateSource instanceof PipelineTemplateSource) {
            ((PipelineTemplateSource)templateSource).closeTemplateSource();
	    return;
        }
        throw new RuntimeException(String.format("Can't closeTemplateSource: %s", templateSource));
    }

    /*
     * @see freemarker.cache.TemplateLoader#getLastModified(java.lang.Object)
     */
    public long getLastModified(Object templateSource) {
	// The cast is unchecked, so a source from another loader raises ClassCastException here.
	return ((PipelineTemplateSource)templateSource).getLastModified();
    }
	

    private static class PipelineTemplateSource {
        private final Object templateSource;
        private Reader reader = null;
		
        PipelineTemplateSource(Object templateSource) {
            this.templateSource = templateSource;
	}
				
        Reader getReader(String encoding) throws IOException {
            // The representation must be a StreamRepresentation, or this cast throws
            // ClassCastException.
            StreamRepresentation template = StreamRepresentation.class.cast(templateSource);
            // A second getReader before closeTemplateSource throws, so the two calls must
            // alternate.
            if (reader != null) {
                throw new RuntimeException(String.format("Reader %s already open for PipelineTemplateSource %s templateSource %s", reader, this, templateSource));
            }
            reader = template.getReader();
            return reader;
	}

	// Used by freemarker to decide whether to expire cache entry
	public long getLastModified() {
	    Date modDate = Representation.class.cast(templateSource).getModificationDate();
	    // A missing modification date yields the current time, so each check sees a different
	    // value, which FreeMarker treats as a change.
	    return (modDate == null) ? (new Date()).getTime() : modDate.getTime();
	}
		
        void closeTemplateSource() {
            if (reader != null) {
                try {
		    // Errors on close are swallowed, and clearing the reader afterwards lets a later
		    // getReader open a fresh one.
		    reader.close();
		} catch (IOException e) {
		    // ignore
                }
                reader = null;
	    }
	}
    }
}
