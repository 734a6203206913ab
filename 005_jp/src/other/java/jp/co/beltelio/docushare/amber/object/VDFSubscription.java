package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

/**
 * Read-only view of a subscription: its publisher, its recipients and the labels used when showing
 * its events.
 */
public interface VDFSubscription extends VDFObject {

  /**
   * Accessor for the capability of the current user to view the publisher of
   * this subscription. This is a convenince Accessor that allows the caller to
   * be certain that the subscription can be queried as to it's publisher. The
   * result of this method is not guaranteed to be accurate between calls.
   */
  public boolean canViewPublisher() throws DSWebException, DSException;

  /**
   * Accessor for the publisher of the subscription.
   */
  public VDFObject publisher() throws DSWebException, DSException;

  /**
   * alternative to recipients().size(); may save query
   */
  public int num_recipients() throws DSException;

  /**
   * Returns the audience of this subscription.
   * 
   *@return     List of recipients.
   * 
   *@throws DSWebException
   *@throws DSException
   */
  public VDFArrayList recipients() throws DSWebException, DSException;

  /**
   * Accessor
   */
  public VDFArrayList modified_recipients() throws DSWebException, DSException;

  /**
   * Accessor
   */
  public VDFArrayList possible_recipients(Map args) throws DSWebException, DSException;

  /**
   * Accessor
   */
  public String recipient_search_string() throws DSWebException, DSException;

  /**
   * Accessor
   */
  public String get_notification_action() throws DSWebException, DSException;

  /**
   * Many subscriptions don't come with the publisher and recipients. This is a
   * way to pre set the publisher after the object has been instantiated
   * 
   */
  public void setCachedPublisher(DSObject pub) throws DSWebException, DSException;

  /**
   * Many subscriptions don't come with the publisher and recipients. This is a
   * way to pre set the recipient after the object has been instantiated
   */
  public void addCachedRecipient(DSObject recip) throws DSWebException, DSException;

  /**
   * Count of this object as an item, not a count of its recipients.
   */
  public long size();

  /**
   * Number of parent containers of this subscription.
   */
  public int num_parents() throws DSException;

  /**
   * Maps the workflowID argument to a display name for a routing template.
   */
  public String getRoutingJobName(Map argmap) throws VDFInvalidArgumentException, DSWebSystemException, DSException;

  /**
   * Locale-specific label for the application named by the appName argument.
   */
  public String getEventApplicationLabel(Map argmap) throws DSException;

  public String getApplicationEventTypeLabel(Map argmap) throws DSException, VDFInvalidArgumentException;

  public String getApplicationEventPropertyLabel(Map argmap) throws DSException, VDFInvalidArgumentException;

  /**
   * Maps the property and class arguments to the property's full name.
   */
  public String getLabelFullName(Map argmap) throws VDFInvalidArgumentException, DSException;

}
