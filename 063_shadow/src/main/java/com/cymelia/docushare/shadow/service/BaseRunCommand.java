package com.cymelia.docushare.shadow.service;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVService;

import org.jdom.Document;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * Base of the resources that hand a request on to a Kolvir service as its runCommand command
 * (through KVServiceProcessor) and answer with the service's reply. The subclass declares the
 * methods it serves (with Restlet annotations) and calls {@link #doPost(String, Document)};
 * it may change how a successful or a failed reply is answered (by default both are given
 * back as XML).
 */
public abstract class BaseRunCommand extends ShadowResource {

    /**
     * The path of the status in the reply, e.g. "/service/runCommand/status".
     */
    private static final String STATUS_XPATH = "/service/" + KVService.Commands.runCommand.name() + "/status";

    @Inject
    private KVServiceProcessor kvServiceProcessor;

    /**
     * POST is not served unless the subclass declares it (with @Post).
     */
    public Representation acceptRepresentation(Representation entity) throws Exception {
        // Answers 405 Method Not Allowed for POST unless a subclass overrides this.
        throw new ResourceException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
    }

    /**
     * Runs the document as a runCommand command of the named service.
     *
     * @param serviceName class name of the Kolvir service, as listed in the start order
     * @param command the command document
     * @return the answer made by handleSuccess or handleFailure from the service's reply
     */
    protected Representation doPost(String serviceName, Document command) throws ResourceException {
        // The processor's reply may be null. The check below then fails, and handleFailure decides
        // the answer. parseBoolean counts only "true", in any letter case, as success; any other
        // status text is a failure.
        Document responseDoc = kvServiceProcessor.runCommand(serviceName, command);
        // A reply without a status counts as success, as for every other service command.
        if (responseDoc != null && Boolean.parseBoolean(JDOMUtil.ref(responseDoc, STATUS_XPATH, "true"))) {
            return handleSuccess(responseDoc);
        }
        return handleFailure(responseDoc);
    }

    /**
     * @return the service's reply, as XML
     */
    protected Representation handleSuccess(Document responseDoc) {
        return createJDOMRepresentation(MediaType.APPLICATION_XML, responseDoc);
    }

    /**
     * A failed reply is answered as it is, as XML, for the caller to read its error; a missing
     * reply is an internal server error.
     */
    protected Representation handleFailure(Document responseDoc) throws ResourceException {
        if (responseDoc == null) {
            // Only a missing reply becomes an error status. A reply reporting failure is returned
            // as a normal representation.
            throw new ResourceException(Status.SERVER_ERROR_INTERNAL, "No response from the service");
        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, responseDoc);
    }
}
