package com.cymelia.docushare.index.server;

import com.cymelia.docushare.impl.util.DSLogger;

/**
 * This class performs cleanup for the index service server: it waits
 * briefly and then exits the process.
 */

public class IndexSvcCleanup
implements Runnable {

  private static DSLogger _cCategory = DSLogger.getInstance(IndexSvcCleanup.class);

  /**
   * Constructor for the IndexSvcCleanup object
   */
  public IndexSvcCleanup() {
    _cCategory.debug("IndexSvcCleanup.constructor: new IndexSvcCleanup");
  }

  /**
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    _cCategory.debug("IndexSvcCleanup.run: calling mySleep");

    // Sleep for 3 seconds
    mySleep(3000);

    _cCategory.debug("IndexSvcCleanup.run: calling System.exit");

    // Do system exit
    System.exit(0);

  }

  /**
   * Helper method to sleep
   *
   * @param iTime sleep time
   */
  private void mySleep(int iTime) {
    try {
      // An interrupt only cuts the wait short. The exception is swallowed and exit still follows.
      Thread.currentThread().sleep(iTime);
    } catch (Exception e) { }
  }

}
