/*
 * Exposes one statistics document by session id, with optional duration totals. The id current
 * returns the injected session Statistics after stamping its end time with the current clock. Any
 * other id is looked up in the shared StatisticsMap and gives 404 when absent. With totals=true,
 * each element of the returned tree gets a childDuration attribute summed from its children.
 */
package com.cymelia.docushare.avalon.debug.statistics.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.shadow.restlet.Statistics;
import com.cymelia.docushare.spyglass.restlet.StatisticsMap;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/statistics/{uuid}")
@Documentation("StatisticsResource.xml")
public class StatisticsResource extends ShadowResource {

  private final Statistics statistics;

  private final StatisticsMap statisticsMap;

  @Inject
  public StatisticsResource(
      final Statistics statistics,
      final StatisticsMap statisticsMap) {
    this.statistics = statistics;
    this.statisticsMap = statisticsMap;
  }

  @SuppressWarnings("unused")
  @Get("xml")
  public Representation represent() throws ResourceException {
    final String uuid = (String) getRequest().getAttributes().get("uuid");
    // Boolean.valueOf is true only for the text true in any letter case, so a missing or different
    // value skips the totals.
    final boolean wantTotals = (Boolean.valueOf(getQueryParameter("totals")));
    final Document result = "current".equals(uuid) ? getStatistics() : getStatistics(uuid);
    if (wantTotals) {
      addTotals(result.getRootElement());
    }
    return new JDomRepresentation(MediaType.APPLICATION_XML, result);
  }

  @SuppressWarnings("unused")
  @Delete("xml")
  public void removeRepresentations() throws ResourceException {
    final String uuid = (String) getRequest().getAttributes().get("uuid");
    if (uuid == null) {
      removeStatistics();
    }
    throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN);
  }

  private Document getStatistics() throws ResourceException {
    // The end time is set on every read, so the current session's record carries the time of this
    // request as its end.
    statistics.setEndTime(System.currentTimeMillis());
    return statistics.get();
  }

  private Document getStatistics(String uid) throws ResourceException {
    final Statistics statistics = statisticsMap.get(uid);
    if (statistics != null) {
      return statistics.get();
    }
    throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND);
  }

  /**
   * Sums the integer duration attributes of direct children into childDuration and recurses only
   * into children that have a duration. For example, children with 5 and 7 give childDuration 12,
   * and an element with no such children gets 0.
   */
  private void addTotals(final Element e) {
    long total = 0;
    final List<Element> children = JDOMUtil.getElementChildren(e);
    for (final Element c : children) {
      final String duration = c.getAttributeValue("duration");
      if (duration != null && !duration.isEmpty()) {
        total += Integer.valueOf(duration);
        addTotals(c);
      }
    }
    e.setAttribute("childDuration", String.valueOf(total));
  }

  private void removeStatistics() {
    statisticsMap.clear();
    // Keeps the current session after clearing by putting it back under its own UID.
    statisticsMap.put(statistics.getSessionUID(), statistics);
  }
}
