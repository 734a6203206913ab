/*
 * Serves a GET that zips the log files chosen by the logTypes query value, handing the work to
 * ZipLogs along with the shared shadow access. An output representation from ZipLogs is the zip
 * itself and is returned directly. An empty one means another zip run is under way, which is
 * reported as an error. Any exception raised while starting is rethrown wrapped in
 * WebSystemException.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/zippedLogs")
public class DownloadZippedLogs extends ShadowResource {

	private final ShadowAccess shadowAccess;
	private final ZipLogs zipLogs;

	@Inject
	public DownloadZippedLogs(ZipLogs zipLogs, ShadowAccess shadowAccess) {
		this.zipLogs = zipLogs;
		this.shadowAccess = shadowAccess;
	}

	@Get("xml")
	public Representation acceptRepresentation(Representation entity)
			throws ResourceException, Exception {

		String logTypes = getQueryValue("logTypes");
		try {
			Representation rep = zipLogs.start(logTypes, shadowAccess);
			if (rep instanceof OutputRepresentation)
				return rep;
			else if (rep instanceof EmptyRepresentation) {
				throw new WebSystemException(
						"Request to for zipped logs aborted.  Zipping logs in progress for other user.");
			}
		} catch (Exception e) {
			throw new WebSystemException(e);
		}
		// Reached only when ZipLogs returns neither an output nor an empty representation.
		return new EmptyRepresentation();
	}
}
