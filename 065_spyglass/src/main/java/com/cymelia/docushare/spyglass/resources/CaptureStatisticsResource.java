package com.cymelia.docushare.spyglass.resources;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * Reads and sets the shared detailed-statistics flag; the change applies to later requests, not
 * ones already running.
 */
@BaseRoute("/shadow")
@Path("/captureStatistics")
@Documentation("CaptureStatisticsResource.xml")
public class CaptureStatisticsResource extends ShadowResource {

  /**
   * Flag used to enable detailed statistics available in the statistics resource.
   */
  private final CaptureDetailedStatistics captureDetailedStatistics;

  @Inject
  public CaptureStatisticsResource(final CaptureDetailedStatistics captureDetailedStatistics) {
    this.captureDetailedStatistics = captureDetailedStatistics;
  }

  @Get("xml")
  public Representation represent() throws ResourceException {

    return createJDOMRepresentation(MediaType.APPLICATION_XML,
        new Document().addContent(new Element("captureStatistics").addContent(getCachingElement())));
  }

  /**
   * Current statistics flag value.
   */
  private Element getCachingElement() {
    // Always writes the literal text true or false, matching what acceptRepresentation parses.
    return new Element("detail")
        .addContent(this.captureDetailedStatistics.getCaptureDetailedStatistics() ? "true" : "false");
  }

  /**
   * User POST'd to this resource.
   *
   * @param entity representation containing the detail flag
   * @return the current statistics setting
   * @throws ResourceException if the entity cannot be read or validated
   */
  @Post("xml")
  public Representation acceptRepresentation(final Representation entity) throws ResourceException {
    // The entity is validated before use, so a malformed body fails here and the flag is left
    // unchanged.
    final Document inDoc = getValidatedEntityAsDocument(entity);
    // If the detail element is missing, the default "true" turns capturing on; any text other than
    // true, in any case, turns it off.
    this.captureDetailedStatistics
        .setCaptureDetailedStatistics(Boolean.valueOf(JDOMUtil.ref(inDoc, "/captureStatistics/detail", "true")));
    // Echoes the stored value, so the caller sees the setting that took effect.
    return represent();
  }

}
