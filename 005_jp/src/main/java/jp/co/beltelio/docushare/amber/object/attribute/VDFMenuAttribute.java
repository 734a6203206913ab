/*
 * Declares an attribute whose menu_items() returns its choices and may throw DSWebException or
 * DSException.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;

public interface VDFMenuAttribute
    extends VDFAttribute
{
    public VDFArrayList menu_items()
        throws DSWebException, DSException;
}
