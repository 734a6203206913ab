package com.cymelia.docushare.spyglass.resources;

/**
 * A process-wide switch telling request handling whether to collect detailed statistics.
 */
public interface CaptureDetailedStatistics {

  /**
   * Should we capture detailed statistics.
   */
  boolean getCaptureDetailedStatistics();

  /**
   * Enable or disable capturing detailed statistics.
   */
  void setCaptureDetailedStatistics(boolean enabled);

}
