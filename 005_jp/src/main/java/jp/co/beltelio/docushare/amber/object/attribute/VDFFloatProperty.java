/*
 * Wraps a float property, turning a string value into a Float at construction and reading its
 * bounds from the float descriptor.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.property.DSFloatPropDesc;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFFloatProperty
    extends VDFPropertyImpl
    implements VDFFloatAttribute
{
    public VDFFloatProperty(DSFloatPropDesc propDesc, Object value, VDFSession session)
        throws DSWebException
    {
        super(propDesc, value, session);
        if (value != null) {
            // check for String value

            Float fValue = null;
            try {
                // The cast serves only as a type test: a Float is kept, anything else goes to the
                // string branch.
                fValue = (Float)value;

            } catch (Exception e) {

                try {
                    if (((String)value).trim().length() > 0) {
                        // "1.5" becomes 1.5f; a blank string, an unparseable one such as "abc", or
                        // a non-String value stays as given, since the failures are swallowed.
                        fValue =  new Float((String)value);
                        this.value = fValue;
                    }
                } catch (Exception e1) {
                  // ignore
                }
            }


        }
    }

// VDFFloatAttributeInterface Methods

    public float min_value() { return ((DSFloatPropDesc) propDesc).getMinValue();     }
    public float max_value() { return ((DSFloatPropDesc) propDesc).getMaxValue();     }

}
