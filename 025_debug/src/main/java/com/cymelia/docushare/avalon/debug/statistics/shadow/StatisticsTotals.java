/*
 * Reports per-page aggregate counts and average durations from the shared StatisticsAggregateMap,
 * and resets them. One class serves both routes. With a pageName path segment, GET and DELETE act
 * on the single aggregate keyed by that name with a leading slash. Without it, they act on every
 * aggregate. Each aggregate becomes a statistics element carrying its resource URI, its count and
 * an integer average.
 */
package com.cymelia.docushare.avalon.debug.statistics.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.spyglass.restlet.StatisticsAggregate;
import com.cymelia.docushare.spyglass.restlet.StatisticsAggregateMap;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.routing.Variable;

@BaseRoute("/shadow")
@Paths(
  paths = {
    @Path("/statisticsTotals"),
    @Path("/statisticsTotals/{pageName}")
  }
)
@Documentation("StatisticsTotals.xml")
@PathParameters(
  parameters =
    @PathParameter(name = "pageName", type = Variable.TYPE_URI_PATH)
)
public class StatisticsTotals extends ShadowResource {

  private static final String STATISTICS_TOTALS = "statisticsTotals";

  private final StatisticsAggregateMap statisticsMap;

  @Inject
  public StatisticsTotals(final StatisticsAggregateMap statisticsMap) {
    this.statisticsMap = statisticsMap;
  }

  @SuppressWarnings("unused")
  @Get("xml")
  public Representation represent() throws ResourceException {
    return new JDomRepresentation(MediaType.APPLICATION_XML, getTotals());
  }

  @SuppressWarnings("unused")
  @Delete("xml")
  public Representation removeRepresentations() throws ResourceException {
    // pageName is a URI-path variable, so it may span several segments; the map keys are that path
    // prefixed with a slash.
    String pageName = (String) getRequest().getAttributes().get("pageName");
    if(pageName != null) {
      statisticsMap.clear("/" + pageName);
    } else {
      statisticsMap.clearAll();
    }
    // The 204 status and empty body are returned without checking what the map held.
    setStatus(Status.SUCCESS_NO_CONTENT);
    return new EmptyRepresentation();
  }

  private Document getTotals() throws ResourceException {
    final Element root = new Element(STATISTICS_TOTALS);
    final String pageName = (String) getRequest().getAttributes().get("pageName");
    if(pageName != null) {
      final StatisticsAggregate totals = statisticsMap.get("/" + pageName);
      // An unknown page name yields an empty statisticsTotals root rather than a 404.
      if(totals != null) {
        root.addContent(getElement(totals));
      }
    } else {
      for(StatisticsAggregate a: statisticsMap.getAll()) {
        root.addContent(getElement(a));
      }
    }
    return new Document(root);
  }
  
  // Average uses integer division, which truncates: a total of 1000 over count 3 gives 333. A
  // count of 0 yields 0 instead of dividing by zero.
  private Element getElement(StatisticsAggregate totals) {
    int count = totals.getCount();
    long totalDuration = totals.getTotal();
    return new Element("statistics").setAttribute("resource", totals.getResourceURI())
        .setAttribute("count", String.valueOf(count))
        .setAttribute("average", String.valueOf(((count == 0) ? 0 : totalDuration/count)));
  }
}
