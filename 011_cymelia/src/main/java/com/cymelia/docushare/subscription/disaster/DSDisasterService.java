package com.cymelia.docushare.subscription.disaster;

import com.cymelia.docushare.DSException;

/**
 * Provides DocuShare with an intervention capability.
 */
public interface DSDisasterService {
  /**
   * Reports an intervention need.
   * <BR>Parameters:
   * @param reporterCode Identifier of the reporter
   * @param problemType Kind of problem being reported
   * @param message Explanation of the problem encountered
   */
    public void report (String reporterCode, String problemType, String message) throws DSException;
}
