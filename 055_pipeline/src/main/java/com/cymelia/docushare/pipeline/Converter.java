package com.cymelia.docushare.pipeline;

import com.cymelia.docushare.pipeline.restlet.CacheStatus;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/** SPI for customizing the pipeline. This interface provides a way
 *  to convert between media types.
 */
public interface Converter  {
	/**
	 * Converts in to the target media type; callers should check canConvert first.
	 */
	Representation handle(Representation in, MediaType target) throws ResourceException;
	/**
	 * Reports whether a conversion from in to out is supported.
	 */
	boolean canConvert(MediaType in, MediaType out);
    /**
     * Cache status of the converted output.
     */
    CacheStatus getCacheStatus();
}
