/*
 * Declares the long minimum and maximum an attribute accepts.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

public interface VDFLongIntegerAttribute
    extends VDFAttribute
{
    public long min_value();
    public long max_value();
}
