/*
 * Declares the int minimum and maximum an attribute accepts.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

public interface VDFIntegerAttribute
    extends VDFAttribute
{
    public int min_value();
    public int max_value();
}
