package com.cymelia.docushare.amber.portlet;

import java.util.Locale;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

/**
 * This interface provides portlets with a way to get
 * init meta-parameters, form meta-data and portlet
 * identification meta-data. This sort of metadata about
 * a given portlet might be displayed when listing
 * portlets inside a given application.
 */

public interface PortletConfig {

    /**
     * Name the portlet was created under; getPortletNameLabel() uses it as its message key.
     */
    public String getPortletName();

    /**
     * Localized name, looked up with the portlet name as key; gives "Error " plus the name when no
     * message exists.
     */
    public String getPortletNameLabel();

    /**
     * This is for selecting the overall locale
     * for a given user. It gets used for determining
     * which properties files to use for localization.
     * It should be generally used when things like
     * date values are formatted. It might be
     * possible that a given portlet want to override
     * this and always format Chinese number formats
     * even if the default locale was something else.
     * It would be inconsistent but it might be done
     * from time to time.
     */
    public Locale getDefaultLocale();

    /**
     * This is for getting localized messages
     * for a given locale set in the properties file
     * with the given arguments passed in.
     */
    public String getMessage(
        String key,
        Object[] args
        );

    /**
     * This is for getting localized message
     * for a given locale set in the properties file
     * with no arguments.
     */
    public String getMessage(
        String key
        );

    /**
     * This method retrieves the meta-data for the given
     * field provided by the portlet.xml for the given field
     */
    VDFSimpleObject field(
        String field,
        String newVal
        ) throws DSWebException;

    /**
     * This method retrieves the meta-data for the given
     * fields provided by the portlet.xml
     */
    VDFArrayList fields() throws DSWebException;

     /**
     * This method retrieves the initParams for the given
     * portlet.xml
     */
    public VDFArrayList initParams();

}
