/*
 * Exposes an e-mail property whose string value may hold several comma-separated addresses,
 * turning each into a map with the address and a mailto link, and reporting the length limit of
 * the underlying string descriptor.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.property.DSStringPropDesc;

import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class VDFEmailProperty
    extends VDFPropertyImpl
    implements VDFEmailAttribute
{
    /**
     * Protected, so instances come from this package or subclasses; the descriptor must be a
     * DSStringPropDesc because the length methods cast propDesc to it.
     */
    protected VDFEmailProperty(DSStringPropDesc propDesc, Object value, VDFSession session)
        throws DSWebException
    {
        super(propDesc, value, session);
    }

// VDFEmailAttributeInterface Methods

    public boolean has_max_length() { return ((DSStringPropDesc) propDesc).has_size(); }
    public int max_length()         { return ((DSStringPropDesc) propDesc).size();     }

    public VDFArrayList addresses()
    {
        VDFArrayList addresses = new VDFArrayList();
        // The value is split on commas and each address trimmed; empty tokens are skipped by
        // StringTokenizer, and a null value yields an empty list.
        if (value == null) return addresses;
        StringTokenizer tokenizer = new StringTokenizer((String)value, ",");
        while (tokenizer.hasMoreTokens())
        {
            VDFSimpleObject result = new VDFSimpleObject();
            String address = tokenizer.nextToken().trim();
            result.put("value", address);
            // For the value "a, b" the list gets two entries, the second with value "b" and
            // get_url "mailto:b".
            result.put("get_url", "mailto:"+address);
            addresses.add(result);
        }
        return addresses;
    }
}
