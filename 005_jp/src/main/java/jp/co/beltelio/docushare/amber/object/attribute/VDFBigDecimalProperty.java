package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.property.DSBigDecimalPropDesc;

import java.math.BigDecimal;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * Defines the BigDecimal propertys implementation.
 */
public class VDFBigDecimalProperty 
	extends VDFPropertyImpl 
	implements VDFBigDecimalAttribute 
{
	/**
	 * Constructs a Big Decimal property, converting a non-empty String value to a BigDecimal. 
	 * @param propDesc PopDesc type.
	 * @param value value representation.
	 * @param session VDFSession
	 * @throws DSWebException propagated from the base property.
	 */
	public VDFBigDecimalProperty (DSBigDecimalPropDesc propDesc,Object value,VDFSession session)
        throws DSWebException
	{
		super(propDesc,value,session);
		// A BigDecimal is kept as is. A non-empty String is parsed and replaces the stored value.
		// Blank or unparsable strings and other types stay as the base class stored them.
		if (value != null) {
            BigDecimal dValue = null;
            try {
            	dValue = (BigDecimal)value;
            } catch (Exception e) {
                try {
                	if (((String)value).trim().length() > 0) {
                		dValue = new BigDecimal( (String)value );
                		this.value = dValue;
                	}
                } catch (Exception x) {} // give up
            }
        }
	}
	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.attribute.VDFBigDecimalAttribute#get_precision()
	 */
	public int get_precision() 
	{
		// Throws ClassCastException if propDesc is not a DSBigDecimalPropDesc.
		return ((DSBigDecimalPropDesc)this.propDesc).getPrecision();
	}
	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.attribute.VDFBigDecimalAttribute#get_scale()
	 */
	public int get_scale() 
	{
		return ((DSBigDecimalPropDesc)this.propDesc).getScale();
	}
}
