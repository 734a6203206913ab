/*
 * Builds a RELAX NG compact-syntax schema for one preference and returns it as plain text.
 * ValidatorFeature's element supplies the main schema URI in src, optional include children
 * carrying href, and an optional start pattern. The generated text includes every href first, then
 * src, and then sets start. A missing validator element or missing src yields 404 with no body.
 * The resource is cacheable through its base class and may be read before login.
 */
package com.cymelia.docushare.avalon.elfbase.preferences.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.preferences.validator.ValidatorFeature;
import com.cymelia.docushare.shadow.resource.ShadowGenerationCacheableResource;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/schema/rnc/preferences/{applicationName}/{preferenceName}")
@Documentation("ShadowPreferencesRNCSchema.xml")
public class ShadowPreferencesRNCSchema extends ShadowGenerationCacheableResource {

    private final ValidatorFeature validatorFeature;

    @Inject
    public ShadowPreferencesRNCSchema(ValidatorFeature validatorFeature) {
        this.validatorFeature = validatorFeature;
    }

    @Override
    @Get
    public Representation represent() throws ResourceException {
        // Delegates to the base class; the override only attaches the GET annotation.
        return super.represent();
    }

    @Override
    public Representation getCacheableRepresentation() throws ResourceException {
        String rnc = createRNC();
        // A null result means no schema is defined for this preference.
        if (rnc == null) {
            getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
            return null;
        }
        return new StringRepresentation(rnc, MediaType.TEXT_PLAIN);
    }

    private String createRNC() throws ResourceException {
        final String applicationName = (String) getRequest().getAttributes().get("applicationName");
        final String preferenceName = (String) getRequest().getAttributes().get("preferenceName");
        Element schemaElement = validatorFeature.getValidatorElement(applicationName, preferenceName);
        if (schemaElement == null) {
            return null;
        }

        String schemaURI = schemaElement.getAttributeValue("src");
        if (schemaURI == null) {
            return null;
        }

        StringBuilder schemaSource = new StringBuilder();

        // Must put these includes at the beginning of the source
        for (Element ele : JDOMUtil.selectElements(schemaElement, "include")) {
            String includeURI = ele.getAttributeValue("href");
            if (includeURI == null) {
                continue;
            }
            // Include children without href are skipped. Example: an include of common.rnc, src
            // p.rnc and start root give the lines include "common.rnc", include "p.rnc" and start
            // = root.
            schemaSource.append(String.format("include \"%s\"\n", includeURI));
        }

        // and finally this one.
        schemaSource.append(String.format("include \"%s\"\n", schemaURI));

        String start = schemaElement.getAttributeValue("start");
        if (start != null) {
            schemaSource.append(String.format("start = %s\n", start));
        }
        return schemaSource.toString();
    }

    @Override
    protected boolean allowPreloginAccess() { return true; }
}
