package com.cymelia.docushare.notification;

import com.cymelia.docushare.impl.util.DSPriority;

/**
 * Docushare NotificationLoggingConstants
 * This defines DSLOGGING state of the Notification Client JavaBean API.
 */
public class NotificationLoggingConstants  {

  /**
   * Shared mutable setting read by isLoggable and applied to the SubscriptionListener logger when
   * that logger's constructor runs.
   */
  static public DSPriority LogPriority = DSPriority.INFO;		// INFO, TRACE, DEBUG
}
