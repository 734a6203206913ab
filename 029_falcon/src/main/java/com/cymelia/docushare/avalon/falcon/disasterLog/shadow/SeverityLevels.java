/*
 * Lists the name of every DisasterRecording.SeverityLevel constant as a <severity> element under
 * <severityLevels>. These names are the exact strings DisasterLog's severity parameter passes to
 * valueOf.
 */
package com.cymelia.docushare.avalon.falcon.disasterLog.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.DisasterRecording;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/severityLevels")
public class SeverityLevels extends ShadowResource {

    private final Provider<DisasterRecording> disasterRecording;

    @Inject
    public SeverityLevels(Provider<DisasterRecording> disasterRecording) {
        this.disasterRecording = disasterRecording;
    }

    @Get("xml")
    @Override
    public Representation represent() throws ResourceException {
        Element levels = new Element("severityLevels");
        // values() yields constants in declaration order, so the list keeps that order.
        for (DisasterRecording.SeverityLevel severity : DisasterRecording.SeverityLevel.values()) {
            levels.addContent(new Element("severity").addContent(severity.name()));
        }
        return new JDomRepresentation(MediaType.APPLICATION_XML, new Document(levels));
    }

}
