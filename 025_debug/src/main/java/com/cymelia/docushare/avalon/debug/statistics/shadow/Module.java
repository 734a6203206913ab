/*
 * Registers the three statistics REST resources with the shadow application: the history listing,
 * single-record lookup and per-page aggregate totals.
 */
package com.cymelia.docushare.avalon.debug.statistics.shadow;

import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class Module extends AbstractShadowModule implements com.cymelia.docushare.shadow.Module {

  @Override
  public void configure() {
    bindResource(StatisticsResource.class);
    bindResource(StatisticsHistoryResource.class);
    bindResource(StatisticsTotals.class);
  }
}
