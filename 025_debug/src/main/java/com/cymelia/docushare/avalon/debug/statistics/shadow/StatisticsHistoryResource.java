/*
 * Serves the collected statistics documents as one XML list and lets a client reset the
 * collection. A GET groups every Statistics entry in the shared StatisticsMap by start time in a
 * TreeMap and orders the groups by the sort parameter. It then pages through the groups with start
 * and count and copies each group's root elements under a statisticsHistory root. A DELETE empties
 * the shared map but puts back the statistics of the current session.
 */
package com.cymelia.docushare.avalon.debug.statistics.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.shadow.restlet.Statistics;
import com.cymelia.docushare.spyglass.restlet.StatisticsMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/statistics")
@Documentation("StatisticsHistoryResource.xml")
public class StatisticsHistoryResource extends ShadowResource {

  private static final String STATISTICS_HISTORY = "statisticsHistory";

  private static final String ASCENDING = "ascending";

  private static final String DESCENDING = "descending";

  /**
   * Statistics of the current session, which is the one entry kept in the map after a reset.
   */
  private final Statistics statistics;

  private final StatisticsMap statisticsMap;

  @Inject
  public StatisticsHistoryResource(
      final Statistics statistics,
      final StatisticsMap statisticsMap) {
    this.statistics = statistics;
    this.statisticsMap = statisticsMap;
  }

  @SuppressWarnings("unused")
  @Get("xml")
  public Representation represent() throws ResourceException {
    final Document result = listStatistics();
    return new JDomRepresentation(MediaType.APPLICATION_XML, result);
  }

  @SuppressWarnings("unused")
  @Delete("xml")
  public void removeRepresentations() throws ResourceException {
    removeStatistics();
  }

  /**
   * Maps sort to a TreeMap comparator: ascending yields null, so the map uses natural Long order,
   * descending reverses it, and any other value throws IllegalArgumentException.
   */
  private final Comparator<Object> parseComparator(String sort) {
    if(sort.equals(ASCENDING)) {
      return null;
    } else if(sort.equals(DESCENDING)) {
      return Collections.reverseOrder();
    } else {
      throw new IllegalArgumentException(String.format("%s not %s or %s", "sort",
          ASCENDING, DESCENDING));
    }
  }

  private Document listStatistics() throws ResourceException {
    final Element root = new Element(STATISTICS_HISTORY);

    // Whether the parameter is present, not its value, picks the paging branch below, because
    // start and count also get defaults on the next lines.
    final boolean useStart = getQueryParameter(ShadowConstants.START, null) != null;
    final boolean useCount = getQueryParameter(ShadowConstants.COUNT, null) != null;

    int start = getIntegerParameter(ShadowConstants.START, 0);
    int count = getIntegerParameter(ShadowConstants.COUNT, Integer.MAX_VALUE);
    // The default ordering puts the largest start time first.
    String sort = getQueryParameter(ShadowConstants.SORT, DESCENDING);

    TreeMap<Long, List<Element>> treeMap = new TreeMap<Long, List<Element>>(parseComparator(sort));

    // Records with the same start time share one list, so paging counts groups rather than
    // records, and a group can hold more than count records.
    for(Statistics statistics: statisticsMap.values()) {
      long startTime = statistics.getStartTime();
      List<Element> existing = treeMap.get(startTime);
      if(existing == null) {
	existing = new LinkedList<Element>();
	treeMap.put(startTime, existing);
      }
      existing.add(statistics.get().getRootElement());
    }

    // This branch runs when a start parameter is sent. Groups are emitted from position start of
    // the sorted order, at most count of them.
    if(useStart) {
      int i = 0;
      for(List<Element> elements: treeMap.values()) {
	if(i++ >= start) {
	  // count is decremented for each emitted group: with start 2 and count 1 over four groups,
	  // only the third group is added and the loop breaks on the fourth.
	  if(count-- > 0) {
	    addElements(root, elements);
	  } else {
	    break;
	  }
	}
      }
    } else {
      // This branch runs when no start is sent, so groups are taken from the end. With count,
      // only the last count groups are kept. For example, 10 groups and count 3 give nstart 7, and
      // a count larger than the size clamps to 0.
      int nstart = useCount ? Math.max(treeMap.size() - count, 0) : 0;
      int i = 0;
      for(List<Element> elements: treeMap.values()) {
	if(i++ >= nstart) {
	  addElements(root, elements);
	}	
      }
    }
    return new Document(root);
  }
  
  private void addElements(final Element root, final Iterable<Element> elements) {
    for(final Element element: elements) {
      // JDOM lets an element have only one parent, so a clone is added and the stored statistics
      // document keeps its root; a newline follows each entry.
      root.addContent((Element) element.clone()).addContent("\n");
    }
  }

  private void removeStatistics() {
    // Clearing alone would drop the current session, so its statistics are put back under its
    // session UID.
    statisticsMap.clear();
    statisticsMap.put(statistics.getSessionUID(), statistics);
  }
}
