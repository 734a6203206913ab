package com.cymelia.docushare.spyglass.resources;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.elf.ElfObject;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.pathway.AbstractPathwayResource;
import com.cymelia.docushare.shadow.pathway.PathwayManager;
import com.cymelia.docushare.shadow.restlet.Statistics;
import com.cymelia.docushare.spyglass.page.ClickHistoryFeature;
import com.cymelia.docushare.spyglass.page.ClickHistoryItem;
import com.cymelia.docushare.spyglass.page.PageManager;
import com.cymelia.docushare.spyglass.page.PageWithHistory;

import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * Base for pathway resources that set statistics flags on each request and record GET visits in
 * the user's click history.
 */
public abstract class ResourceWithHistory extends AbstractPathwayResource {

  private final PathwayManager pathwayManager;

  @Inject
  private ElfObject elfObject;

  @Inject
  private ClickHistoryFeature clickHistoryFeature;

  @Inject
  private Statistics statistics;

  @Inject
  private UserHandleProvider userHandleProvider;

  @Inject
  private CaptureDetailedStatistics captureDetailedStatistics;

  /**
   * Creates a ResourceWithHistory.
   *
   * @param pathwayManager
   *          the handling path way manager
   */
  public ResourceWithHistory(final PathwayManager pathwayManager) {
    super(pathwayManager);
    this.pathwayManager = pathwayManager;
  }

  /**
   * Override doMethod, this is a central entry point to for all requests.
   */
  @Override
  protected Representation doMethod(final Method method, final Representation entity) throws ResourceException {

    // The shared flag is copied into the statistics for every request, so a change made through
    // captureStatistics takes effect on the next request.
    this.statistics.setCollectDetailedStatistics(this.captureDetailedStatistics.getCaptureDetailedStatistics());

    return super.doMethod(method, entity);
  }

  /**
   * Override doMethod without an entity, this is a central entry point for all requests.
   */
  @Override
  protected Representation doMethod(final Method method) throws ResourceException {

    this.statistics.setCollectDetailedStatistics(this.captureDetailedStatistics.getCaptureDetailedStatistics());

    // Only GETs, meaning page views, turn on aggregate statistics and add history entries; other
    // methods just pass through.
    if (Method.GET.equals(method)) {
      if (includedInHistory()) {
        // Aggregate collection is only ever switched on here, never off.
        this.statistics.setCollectAggregateStatistics(true);
      }

      updateHistoryQueue();
    }
    return super.doMethod(method);
  }

  /**
   * Get the page manager associated with this features pathway manager.
   *
   * @return page manager or null
   */
  protected PageWithHistory getPageWithHistoryManager() {
    // Returns null when the pathway manager does not keep history, which turns history tracking
    // off for this resource.
    if (this.pathwayManager instanceof PageWithHistory) {
      return (PageWithHistory) this.pathwayManager;
    }

    return null;
  }

  /**
   * Get the page manager associated with this features pathway manager.
   *
   * @return page manager or null
   */
  protected PageManager getPageManager() {
    if (this.pathwayManager instanceof PageManager) {
      return (PageManager) this.pathwayManager;
    }

    return null;
  }

  /**
   * Indicates whether the page associated with this resource should be included in history for this resource.
   *
   * @return true, if the resource's associated page should be included in history
   */
  private boolean includedInHistory() {
    PageWithHistory pageManager = getPageWithHistoryManager();
    return pageManager != null && pageManager.includeInHistory();
  }

  /**
   * Details of the current page are added to the history.
   *
   * @throws ResourceException
   *           exception thrown by the resource
   */
  private void updateHistoryQueue() throws ResourceException {

    PageWithHistory pageManager = getPageWithHistoryManager();

    if (pageManager != null && pageManager.includeInHistory()) {

      // The resource path lets pages served by several resources tell them apart
      String handleString = (String) getRequest().getAttributes().get("handle");
      String resourcePath = getRequest().getResourceRef().getPath();

      ClickHistoryItem clickHistoryItem = pageManager.getHistoryData(handleString, resourcePath);

      // Items with neither a description nor a property are not recorded, and neither are null
      // items.
      if (clickHistoryItem != null && (clickHistoryItem.getDescription() != null || clickHistoryItem.getProperty() != null)) {
        // History is kept per user, under the handle of the current user.
        this.clickHistoryFeature.add(this.userHandleProvider.get(), clickHistoryItem);
      }
    }

  }
}
