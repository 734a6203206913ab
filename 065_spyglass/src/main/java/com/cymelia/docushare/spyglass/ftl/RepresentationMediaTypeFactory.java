/*
 * Assisted-injection factory whose create binds a RepresentationMediaType to the given template.
 */
package com.cymelia.docushare.spyglass.ftl;

public interface RepresentationMediaTypeFactory {
    public RepresentationMediaType create(DSTemplateRepresentation template);
}
