/*
 * Wraps a long-integer property, turning a string value into a Long at construction and taking its
 * bounds from the long descriptor.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.property.DSLongIntegerPropDesc;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFLongIntegerProperty
    extends VDFPropertyImpl
    implements VDFLongIntegerAttribute
{
    public VDFLongIntegerProperty(DSLongIntegerPropDesc propDesc, Object value, VDFSession session)
        throws DSWebException
    {
        super(propDesc, value, session);
        if (value != null) {
            // check for String value

            Long iValue = null;
            try {
                // The cast serves only as a type test: a Long is kept, any other value goes to the
                // string branch.
                iValue = (Long)value;

            } catch (Exception e) {

                try {
                    if (((String)value).trim().length() > 0) {
                        // "42" becomes 42L, but " 42" fails because only the length check trims;
                        // that string, blank strings and non-String values stay unchanged.
                        iValue =  new Long((String)value);
                        this.value = iValue;
                    }
                } catch (Exception e1) {
                  // ignore
                }
            }


        }
    }

// VDFLongIntegerAttributeInterface Methods

    public long min_value() { return ((DSLongIntegerPropDesc) propDesc).getMinValue();     }
    public long max_value() { return ((DSLongIntegerPropDesc) propDesc).getMaxValue();     }

}
