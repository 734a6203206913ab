/*
 * Contract for reading, writing and removing named preference values for one application, and for
 * producing their external text form.
 */
package jp.co.beltelio.docushare.amber.object;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface Preferences {
     String getPref(String field) throws DSWebException;

     Integer getIntegerPref(String field) throws DSWebException;

     void setContent(String field, String value) throws DSWebException;

     void removeContent(String field) throws DSWebException;

     String  toExternalForm() throws DSWebException;
}
