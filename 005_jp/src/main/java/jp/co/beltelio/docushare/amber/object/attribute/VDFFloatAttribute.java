/*
 * Declares the float minimum and maximum an attribute accepts.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

public interface VDFFloatAttribute
    extends VDFAttribute
{
    public float min_value();
    public float max_value();
}
