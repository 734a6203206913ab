/*
 * Keeps one in-memory flag for capturing detailed statistics, off until set; bound as a Guice
 * singleton, so every class it is injected into in one injector shares it.
 */
package com.cymelia.docushare.spyglass.resources;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class CaptureDetailedStatisticsImpl implements CaptureDetailedStatistics {

  private boolean detailedStatistics = false;

  /**
   * The CaptureDetailedStatistics setting.
   */
  @Inject
  CaptureDetailedStatisticsImpl() {

  }

  @Override
  public boolean getCaptureDetailedStatistics() {
    return this.detailedStatistics;
  }

  @Override
  public void setCaptureDetailedStatistics(final boolean detailedStatistics) {
    this.detailedStatistics = detailedStatistics;
  }

}
