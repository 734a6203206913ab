package jp.co.beltelio.docushare.amber.object.attribute;

import jp.co.beltelio.docushare.amber.object.VDFArrayList;

/**
 * Attribute whose value holds one or more email addresses.
 */
public interface VDFEmailAttribute
    extends VDFAttribute
{
    // return VDFArrayList of VDFSimple Objects with "value" and "get_url" keys
    public VDFArrayList addresses();
}
