package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;

import org.jdom.Document;

/**
 * SetPropertiesObserver for governance groups that invalidates the cache whenever a governance
 * group is modified.
 */
public class SetPropertiesCacheObserver implements BeforeSetPropertiesObserver {

  private final GovernanceGroupCache cache;

  @Inject
  SetPropertiesCacheObserver(GovernanceGroupCache cache) {
    this.cache = cache;
  }

  @Override
  public ObserverResults notify(Document doc) {
    // invalidate the cache
    cache.invalidate();
    // Invalidation runs before the properties are set; the next GET rebuilds the cache from the
    // changed data.
    return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
  }

  /**
   * The filter matches only requests that touch one of the cached governance group handles, so
   * other setProperties calls skip the invalidation.
   */
  @Override
  public String getXPathFilter() {
    String handles = cache.getHandlesAttributeXPath();
    if (handles == null) {
      // rule will never be fired since there are no handles to add to the predicate
      return "false()";
    }
    // Builds e.g. "count(/request/objects/object[<handles predicate>]) > 0" from the predicate
    // fragment supplied by the cache.
    StringBuilder sb = new StringBuilder("count(/request/objects/object[");
    sb.append(handles);
    sb.append("]) > 0");
    return sb.toString();
  }
}
