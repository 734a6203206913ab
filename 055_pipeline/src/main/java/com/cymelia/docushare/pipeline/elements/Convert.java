/*
 * Converts the current stuple's representation to the media type named by the element, defaulting
 * to application/xml. It uses the first injected converter that reports it can handle the source
 * and target pair. The converted representation replaces the current stuple with status, cache
 * control and max age kept, and the converter's cache status is added to the pipeline's.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.Converter;
import com.cymelia.docushare.pipeline.PipelineCacheStatus;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.util.guice.MutableProvider;

import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class Convert implements PipelineElement {

    /**
     * Fully qualified because this package has its own Set element class.
     */
    private final java.util.Set<Converter> converters;
    private final MutableProvider<Stuple> stupleProvider;
    private final CacheStatus cacheStatus;

    @Inject
    protected Convert(MutableProvider<Stuple> stupleProvider, java.util.Set<Converter> converters,
            PipelineCacheStatus cacheStatus) {
        this.converters = converters;
        this.stupleProvider = stupleProvider;
        this.cacheStatus = cacheStatus;
    }

    @Override
    public void handle(Element convertElement, PipelineOps pipeline) throws ResourceException {
        Stuple stuple = stupleProvider.get();
        for (Converter converter: converters) {
            // The iteration order of the injected set decides which converter wins when several
            // accept; a current stuple with a representation is required.
            if (converter.canConvert(stuple.representation.getMediaType(), getConvertMediaType(convertElement))) {
                stupleProvider.set(new Stuple(converter.handle(stuple.representation, getConvertMediaType(convertElement)),
                                          stuple.status,
                                          stuple.cacheControl,
                                          stuple.maxAge));

                cacheStatus.addStatus(converter.getCacheStatus());
                // Stops after the first accepting converter, so only one conversion is applied.
                return;
            }
        }
        // Reached when no converter accepts, including when the set is empty.
        throw new RuntimeException(String.format("Unable to convert mediatype: %s to %s.",
                                                 stuple.representation.getMediaType().getName(),
                                                 getConvertMediaType(convertElement)));
    }

    private MediaType getConvertMediaType(Element convertElement) {
        String mediaType = convertElement.getAttributeValue(PipelineConstants.MEDIATYPE);
        // A missing or empty mediatype attribute means application/xml.
        return (mediaType == null || mediaType.isEmpty()) ? MediaType.APPLICATION_XML : new MediaType(mediaType);
    }
}
