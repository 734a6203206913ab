/*
 * Names shared by the queue resources and managers. The first group holds element and attribute
 * names used when building queue XML. The XPATH group holds paths evaluated relative to a
 * manager's configuration element, so "label" means a label child of that element, not a document
 * root. Paths ending in @preferenceName, @applicationName or @src select attribute values.
 * SOCKET_FORMAT_XPATH is a String.format pattern filled with a socket name. Every value passes
 * through the identity method k, so each constant equals its literal.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

public abstract class QueueConstants {
  public static final String QUEUES = k("queues");
  public static final String QUEUE = k("queue");
  public static final String NAME = k("name");
  public static final String LABEL = k("label");
  public static final String LISTING = k("listing");
  public static final String CLASSTYPE = k("classType");
  public static final String LISTING_PREFERENCE = k("listingPreference");
  public static final String ADVANCE_QUERY = k("advanceQuery");
  public static final String COUNT_QUERY = k("countQuery");
  public static final String DEPENDENCY = k("dependency");
  public static final String SRC = k("src");
  public static final String APPLICATION_NAME = k("applicationName");
  public static final String PREFERENCE_NAME = k("preferenceName");
  public static final String TYPE = k("type");
  public static final String MANAGER = k("manager");
  public static final String PERFORMER = k("performer");
  public static final String SOCKET = k("socket");
  public static final String QUEUE_ENTRY = k("queueEntry");
  public static final String TASK_COMPLETION = k("taskCompletion");
  public static final String ON_VIEW = k("onView");
  public static final String HREF = k("href");

  /**
   * CLASS_TYPE_XPATH and CLASSTYPE_XPATH both hold "classType"; QueueEntryManagerImpl reads the
   * latter.
   */
  public static final String CLASS_TYPE_XPATH = k("classType");
  public static final String NAME_XPATH = k("name");
  public static final String LABEL_XPATH = k("label");
  public static final String LISTING_XPATH = k("listing");
  public static final String ROLE_XPATH = k("role");
  public static final String CLASSTYPE_XPATH = k("classType");
  public static final String TASK_COMPLETION_XPATH = k("taskCompletion");
  public static final String ON_VIEW_XPATH = k("onView");
  /**
   * Both listingPreference attributes must be configured before fromConfig emits a
   * listingPreference element.
   */
  public static final String LISTING_PREFERENCE_NAME_XPATH = k("listingPreference/@preferenceName");
  public static final String LISTING_PREFERENCE_APPLICATION_XPATH = k("listingPreference/@applicationName");
  public static final String ADVANCE_QUERY_XPATH = k("advanceQuery");
  public static final String COUNT_QUERY_XPATH = k("countQuery");
  public static final String DEPENDENCY_SRC_XPATH = k("dependency/@src");
  public static final String SOCKETS_XPATH = k("sockets");
  /**
   * With "desk" the pattern becomes sockets/socket[.='desk'], matching a socket child whose whole
   * text is desk.
   */
  public static final String SOCKET_FORMAT_XPATH = k("sockets/socket[.='%s']");
  /**
   * The text of this element is the path of the resource whose /allowable/permit answer validate
   * checks.
   */
  public static final String VALIDATION_RESOURCE_XPATH = k("validation/resource");

  /**
   * Returns its argument unchanged; it is public here, unlike the private copy in CanDoConstants.
   */
  public static String k(String x) {
    return x;
  }

}
