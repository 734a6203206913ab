/*
 * Wraps an int property, turning a string value into an Integer at construction and taking its
 * bounds from the integer descriptor.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.property.DSIntegerPropDesc;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFIntegerProperty
    extends VDFPropertyImpl
    implements VDFIntegerAttribute
{
    public VDFIntegerProperty(DSIntegerPropDesc propDesc, Object value, VDFSession session)
        throws DSWebException
    {
        super(propDesc, value, session);
        if (value != null) {
            // check for String value

            Integer iValue = null;
            try {
                // The cast serves only as a type test: an Integer is kept, any other value goes to
                // the string branch.
                iValue = (Integer)value;

            } catch (Exception e) {

                try {
                    if (((String)value).trim().length() > 0) {
                        // "42" becomes 42, but " 42" fails to parse because only the length check
                        // trims; that string, blank strings and non-String values stay unchanged.
                        iValue =  new Integer((String)value);
                        this.value = iValue;
                    }
                } catch (Exception e1) {
                    // ignore
                }
            }


        }
    }

// VDFIntegerAttributeInterface Methods

    public int min_value() { return ((DSIntegerPropDesc) propDesc).getMinValue();     }
    public int max_value() { return ((DSIntegerPropDesc) propDesc).getMaxValue();     }

}
