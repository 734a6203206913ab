/*
 * A Runnable that, once run, waits about three seconds and then stops the whole JVM with
 * System.exit(0).
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.subscription.SubscriptionConstants;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SubscriptionSVCCleanup implements Runnable {
  private static Logger logger =
                        Logger.getLogger("docushare.subscription");
  private static final String _pfix = "SubscriptionSVCCleanup-";

  public static void setLogger(Level level) {
    // The logger is looked up by name, so this level also applies to any other code using the
    // "docushare.subscription" logger.
    logger.setLevel(level);
    logger.log(Level.TRACE, _pfix+"loglevel set to " + level.toString() + ".");
  }

  public SubscriptionSVCCleanup() {
    setLogger(SubscriptionConstants.LogPriority);
    logger.debug("SubscriptionSVCCleanup-SubscriptionSVCCleanup.constructor: " +
		 "new ConversionCleanup");
  } 


  public void run() {
    logger.debug("SubscriptionSVCCleanup-SubscriptionSVCCleanup.run: " +
		 "calling mySleep");
    
    // An interrupt cuts the wait short and is ignored, so the exit happens sooner but still
    // happens.
    mySleep(3000);

    logger.debug("SubscriptionSVCCleanup-SubscriptionSVCCleanup.run: " +
		 "calling System.exit");
   
    System.exit(0);
    //terminate docushare
  }

  private void mySleep(int iTime) {
    try {
      Thread.currentThread().sleep(iTime);
    } catch (InterruptedException e) {
      //no-op
    }

  }
    
}
