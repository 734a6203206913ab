/*
 * Deletes disaster log entries picked in a posted list. The id of each disaster entry marked
 * selected="true" is collected. The ids are passed in one batch to DisasterRecording.delete, and
 * the response is 204 with no body.
 */
package com.cymelia.docushare.avalon.falcon.disasterLog.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.DisasterRecording;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/disasterLog/delete")
@Documentation("documentation.xml")
public class DisasterDelete extends ShadowResource {

	private final Provider<DisasterRecording> disasterRecording;

	@Inject
	public DisasterDelete(Provider<DisasterRecording> disasterRecording) {
		this.disasterRecording = disasterRecording;
	}

	@SuppressWarnings("boxing")
	@Post("xml")
	public Representation acceptRepresentation(Representation entity) throws ResourceException {
		try {
			Document document = getValidatedEntityAsDocument(entity);
			List<String> deleteList = new ArrayList<String>();
			// Only entries whose selected attribute is exactly 'true' are taken.
			for (Element entry : JDOMUtil.selectElements(document.getRootElement(), "/disasterLogs/disaster[@selected = 'true']")) {
				String id = JDOMUtil.ref(entry, "@id", "");
				// Entries with a missing or empty id are skipped rather than sent to delete.
				if (!id.isEmpty()) {
					deleteList.add(id);
				}
			}
			// When nothing is selected, delete is not called at all.
			if (!deleteList.isEmpty()) {
				disasterRecording.get().delete(deleteList);
			}
			// The response is 204 whether zero or many entries were deleted.
			setStatus(Status.SUCCESS_NO_CONTENT);
			return new EmptyRepresentation();
		} catch (Exception e) {
			// Validation errors and delete failures are both wrapped here.
			throw new ResourceException(e);
		}
	}
}
