/*
 * Exposes a DSTemplateRepresentation's media type as a plain string, with one instance per
 * template created through RepresentationMediaTypeFactory.
 */
package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import org.restlet.data.MediaType;

/**
 * Set or get the MediaType on a (Template)Representation.
 *
 * @see org.restlet.data.MediaType
 *
 */

public class RepresentationMediaType {
    private final DSTemplateRepresentation template;

    @Inject
    public RepresentationMediaType(@Assisted DSTemplateRepresentation template) {
	this.template = template;
    }

    public void set(String mediaType) {
	template.setMediaType(new MediaType(mediaType));
    }

    public String get() {
	// The name comes from the template's current MediaType, so a template with no media type set
	// fails here.
	return template.getMediaType().getName();
    }
}
