package com.cymelia.docushare.common;

/**
 * WatcherScanConfigInterface model object Interface
 */
public interface WatcherScanConfigInterface extends ScanConfigInterface {

  /* Place holder: adds nothing to ScanConfigInterface. */

}
