/*
 * Picks a TemplateHandler for a template element and delegates the element to it. An explicit type
 * attribute is the lookup key into the injected handler map. Without one, the extension of the
 * template name is the key. An unknown key, or a name without a dot, throws
 * IllegalArgumentException.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;

import java.util.Map;

import org.jdom.Element;
import org.restlet.resource.ResourceException;

/**
 * Select template handler based on given template
 */
@PipelineScoped
public class Template implements PipelineElement {

    /**
     * Type names and file extensions are looked up in this one map, so a key serves both as an
     * explicit type and as an extension.
     */
    private final Map<String, Provider<TemplateHandler>> templateHandlerProviders;

    @Inject
    protected Template(final Map<String, Provider<TemplateHandler>> templateHandlerProviders) {
        this.templateHandlerProviders = templateHandlerProviders;
    }

    @Override
    public void handle(final Element templateElement, final PipelineOps pipeline)
            throws ResourceException {
        final String type = templateElement.getAttributeValue(PipelineConstants.TYPE);
        Provider<TemplateHandler> templateHandlerProvider = null;
        // With no type attribute, the template's file extension picks the handler instead.
        if (type == null) {
            final String templateName =
                    templateElement.getChild(PipelineConstants.TEMPLATE_NAME).getTextTrim();
            // "page.html" is looked up under the key "html".
            templateHandlerProvider =
                    templateHandlerProviders.get(this.getFilenameExtension(templateName));
            if (templateHandlerProvider == null) {
                throw new IllegalArgumentException(
                        "pipline: element 'template' with empty attribute 'type'");
            }
        } else {
            templateHandlerProvider = templateHandlerProviders.get(type);
            if (templateHandlerProvider == null) {
                throw new IllegalArgumentException(
                        "pipline: element 'template' with unknown attribute 'type' value=" + type);
            }
        }
        // A handler is fetched from its Provider on every call, so handler lifetime follows the
        // binding's scope.
        templateHandlerProvider.get().handle(templateElement, pipeline);
    }
    
    /**
     * Returns the text after the last dot: "a.b.txt" gives "txt".
     */
    private String getFilenameExtension(final String filename) {
        String extension;
        final int idx = filename.lastIndexOf('.');
        if (idx == -1) {
        	throw new IllegalArgumentException("Unable to determine file type of " + filename);
        }
        extension = filename.substring(idx + 1);
        return extension;
    }
}
