package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

/*
 * The interface for subscription.
 */
public interface VDFSubscription extends VDFObject
{
    /**
     * Determines whether the publisher can be viewed.
     *
     * @return boolean True if the publisher can be viewed, otherwise false.
     * @throws DSWebException wrapper exception.
     * @throws DSException ds application exceptions.
     */
    public boolean canViewPublisher() throws DSWebException, DSException;

    /**
     * @return Returns the publisher.
     * @throws DSWebException wrapper exception,
     * @throws DSException    ds application exceptions.
     */
    public VDFObject publisher() throws DSWebException, DSException;

    /**
     * @return Returns the num_recipients.
     * @throws DSException ds application exceptions.
     */
    public int num_recipients() throws DSException;

    /**
     * @return Returns array list of recipients.
     * @throws DSException ds application exceptions.
     */
    public VDFArrayList recipients()
        throws DSWebException, DSException;

    /**
     * @return Returns modified array list of recipients.
     * @throws DSException ds application exceptions.
     */
    public VDFArrayList modified_recipients()
        throws DSWebException, DSException;

    /**
     * Takes the same kind of argument map as the other Map-taking methods of this interface. The
     * keys it reads and the list it returns depend on the implementing class, since the interface
     * fixes only the signature and the exceptions.
     */
    public VDFArrayList possible_recipients(Map args)
        throws DSWebException, DSException;

    /**
     * Returns recipient search string.
     *
     * @throws DSException ds application exceptions.
     */
    public String recipient_search_string() throws DSWebException, DSException;

    /**
     * Returns notification action with translation.
     *
     * @throws DSException ds application exceptions.
     */
    public String get_notification_action() throws DSWebException, DSException;

    /**
     * setup cached publisher.
     * @param pub DSObject
     * @throws DSWebException WebExceptions
     * @throws DSException Application Exceptions
     */
    public void setCachedPublisher(DSObject pub) throws DSWebException, DSException;

    /**
     * add cached recipient.
     * @param rec DSObject
     * @throws DSWebException WebExceptions
     * @throws DSException Application Exceptions
     */
    public void addCachedRecipient(DSObject rec)
        throws DSWebException, DSException;

    /** 
     * @return size
     */
    public long size();

    /**
     * @return Returns the num_parents.
     * @throws DSException    ds application exceptions.
     */
    public int num_parents() throws DSException;

    /**
     * @param args check validation for arguments
     * @return string of RoutingJobName
     * @throws VDFInvalidArgumentException illegals argument exceptions
     * @throws DSWebSystemException web system exceptions inherited from DSWebException
     * @throws DSException ds application exceptions
     */
    public String getRoutingJobName(Map args)
        throws VDFInvalidArgumentException, DSWebSystemException, DSException;
    /**
     * get EventApplicationLabel.
     * @param args arguments
     * @return string
     * @throws DSException ds application exceptions
     */
    public String getEventApplicationLabel(Map args)
        throws DSException;

    /**
     * get application event type label.
     * @param args arguments
     * @return string
     * @throws DSException ds application exceptions
     * @throws VDFInvalidArgumentException illegals argument exceptions
     */
    public String getApplicationEventTypeLabel(Map args)
        throws DSException, VDFInvalidArgumentException;
    /**
     * getApplicationEventPropertyLabel.
     * @param args arguments
     * @return string
     * @throws DSException ds application exceptions
     * @throws VDFInvalidArgumentException illegals argument exceptions
     */
    public String getApplicationEventPropertyLabel(Map args)
        throws DSException, VDFInvalidArgumentException;

    /**
     * get Full class name of labels directory.
     * @param args arguments
     * @return String
     * @throws VDFInvalidArgumentException illegals argument exceptions
     * @throws DSException                 ds application exceptions
     */
    public String getLabelFullName(Map args)
        throws VDFInvalidArgumentException, DSException;
    /**
     * getAllPublisher.
     * @return VDFArrayList
     */
    public VDFArrayList getAllPublisher();

    /**
     * get subscription html edit value.
     * @param args arguments
     * @return String
     * @throws DSException    ds application exceptions
     * @throws DSWebException web exceptions in ds base
     */
    public String sub_html_edit_value(Map args)
        throws DSException, DSWebException;

    /**
     * get subscription menu value.
     * @param args arguments
     * @return String
     * @throws DSException    ds application exceptions
     * @throws DSWebException web exceptions in ds base
     */
    public String sub_menu_value(Map args)
        throws DSException, DSWebException;

    /**
     * Get subscription radio button.
     *
     * @param args arguments
     * @return String
     * @throws DSWebException WebExceptions
     * @throws DSException Application Exceptions
     */
    public String sub_radio_button(Map args)
        throws DSWebException, DSException;

    /**
     * check For Setting Email Template Instance Property.
     *
     * @return boolean
     * @throws DSWebException WebExceptions
     * @throws DSException Application Exceptions
     */
    public boolean settingEmailTemplateInstanceProperty()
        throws DSWebException, DSException;

    /**
     * check For Setting Email Template Instance Property With Key.
     * 
     * @param key ex. "Notify_ROUTING_ASSIGN"
     * @return boolean
     * @throws DSWebException WebExceptions
     * @throws DSException Application Exceptions
     */
    public boolean settingEmailTemplateInstanceProperty(String key)
        throws DSWebException, DSException;

    /**
     * check For Setting Email Template Instance Property With Key.
     *
     * @param args arguments
     * @return boolean
     * @throws DSWebException WebExceptions
     * @throws DSException Application Exceptions
     */
    public boolean settingEmailTemplateBooleanValue(Map args)
        throws DSWebException, DSException;
}
