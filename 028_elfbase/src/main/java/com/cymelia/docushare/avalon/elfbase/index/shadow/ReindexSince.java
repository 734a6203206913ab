/*
 * Exposes a POST endpoint at /shadow/elf/index/reindexSince that passes an XML request to the
 * index server through the inherited run-command handling. The request is refused with 403
 * Forbidden when the service mode is install or readOnly, or when the caller is not in the
 * administrators governance group. Otherwise the validated body goes to doPost together with the
 * IndexServerImpl class name. handleFailure turns a failed response document into a
 * ResourceException that carries the reported message.
 */
package com.cymelia.docushare.avalon.elfbase.index.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.service.BaseRunCommand;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/index/reindexSince")
@Documentation("documentation.xml")
public class ReindexSince extends BaseRunCommand {

	/**
	 * The mode is read through get on every request rather than cached, so a changed mode applies
	 * to the next call.
	 */
	private final MutableProvider<KVService.ServiceMode> modeProvider;
	private final UserAccess userAccess;
	
	@Inject
	public ReindexSince(MutableProvider<KVService.ServiceMode> modeProvider, UserAccess userAccess) {
		this.modeProvider = modeProvider;
		this.userAccess = userAccess;
	}
	
	@Post("xml")
	public Representation acceptRepresentation(Representation entity) throws ResourceException {
		// Either restricted mode, or a caller outside the administrators group, blocks the
		// command.
		if (KVService.ServiceMode.install.equals(modeProvider.get()) || KVService.ServiceMode.readOnly.equals(modeProvider.get())
				|| !userAccess.governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS)) {
			setStatus(Status.CLIENT_ERROR_FORBIDDEN);
			return new EmptyRepresentation();
		} else {	
			// Validation runs only after the access check, so a forbidden caller gets 403 and
			// never a body validation error.
			Document doc = getValidatedEntityAsDocument(entity);
			return doPost("com.cymelia.docushare.elf.index.server.IndexServerImpl", doc); //$NON-NLS-1$
		}
	}

	/**
	 * Builds an error from the service reply. A null reply gives a generic message, an exception
	 * element takes precedence over an errorMessage element, and every path throws instead of
	 * returning a representation.
	 */
	@Override
	protected Representation handleFailure(Document responseDoc) {
		if (responseDoc == null) {
			// Unknown error occurred!
			throw new ResourceException(new Exception("Unknown error.")); //$NON-NLS-1$
		} else {
			// runCommand.name() is the enum constant's name, so the path is
			// /service/runCommand/exception.
			Element excp = JDOMUtil.selectElement(responseDoc,
					"/service/" + KVService.Commands.runCommand.name() + "/exception"); //$NON-NLS-1$ //$NON-NLS-2$
			if (excp != null) {
				// The service reported an exception
				String exmsg = excp.getChildText("exceptionMessage"); //$NON-NLS-1$
				throw new ResourceException(new Exception(exmsg));
			} else {
				// A regular error occurred
				Element err = JDOMUtil.selectElement(responseDoc,
						"/service/" + KVService.Commands.runCommand.name() + "/errorMessage"); //$NON-NLS-1$ //$NON-NLS-2$
				// This is reached only when there is no exception element, and the errorMessage
				// text becomes the thrown message.
				String ermsg = err.getText();
				throw new ResourceException(new Exception(ermsg));
			}
		}
	}

}
