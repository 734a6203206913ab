package jp.co.beltelio.docushare.amber.object.attribute;

/**
 * Precision and scale come from the property descriptor, not from the value itself.
 */
public interface VDFBigDecimalAttribute 
	extends VDFAttribute
{
	/**
	 * Return the defined precision of this attribute.
	 * @return the precision.
	 */
	public int get_precision();
	
	/**
	 * Return the defined scale of the attribute.
	 * @return the scale.
	 */
	public int get_scale();
}
