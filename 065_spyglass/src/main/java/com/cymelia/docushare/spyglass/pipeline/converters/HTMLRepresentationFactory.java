/*
 * Guice assisted-injection factory wrapping a Document in an HTMLRepresentation.
 */
package com.cymelia.docushare.spyglass.pipeline.converters;

import com.google.inject.assistedinject.Assisted;

import org.jdom.Document;

public interface HTMLRepresentationFactory {
    HTMLRepresentation create(@Assisted Document document);
}
