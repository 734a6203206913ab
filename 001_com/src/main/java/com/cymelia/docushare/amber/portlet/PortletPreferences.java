/*
 * Declares per-user preference storage by field name: text and integer reads, text writes, and a
 * serialized external form of the stored values.
 */
package com.cymelia.docushare.amber.portlet;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface PortletPreferences {
    String getPref ( String field ) throws DSWebException;
    Integer getIntegerPref ( String field ) throws DSWebException;
    void setContent (    String field,
                         String value
                         ) throws DSWebException;

    // returns an external form like XML of the preferences
    String toExternalForm ( ) throws DSWebException;
}
