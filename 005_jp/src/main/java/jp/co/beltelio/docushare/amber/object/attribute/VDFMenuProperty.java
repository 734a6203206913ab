/*
 * Presents a menu property, whose value is one choice name or, when multi-valued, a String array
 * of names, as localized labels. Labels come from the menu descriptor for the session locale; a
 * lookup failure or missing label falls back to the raw name. gets() joins the current labels,
 * menu_items() lists every defined choice with its selection state, and _addToJDOM writes labels
 * as XML elements.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

import org.jdom.Element;

public class VDFMenuProperty
    extends VDFPropertyImpl
    implements VDFMenuAttribute
{
    public VDFMenuProperty(DSMenuPropDesc propDesc, Object value, VDFSession session)
        throws DSWebException
    {
        super(propDesc, value, session);
    }

    public String gets() throws DSException
    {
        DSMenuPropDesc menuPropDesc = (DSMenuPropDesc)propDesc;
        StringBuffer buffer = new StringBuffer();
        if (value == null) return buffer.toString();

        // get values array
        String[] values;
        // A multi-valued property must hold a String array and a single-valued one a String; the
        // single value is wrapped so both share the loop.
        if (propDesc.isMultiValued()) values = (String[])value;
        else values = new String[]{(String)value};

        // build output string, convert names to labels
        Locale locale = dssession.getLocale();
        for (int i = 0; i < values.length; i++)
        {
            // Null entries are skipped; for values {"a","b"} labelled "A" and "B" the result is
            // "A, B".
            if (values[i] != null)
            {
                String label = null;
                try
                {
                    label = ( (DSMenuPropDesc) propDesc).getMenuDescLabel(values[i], locale);
                }
                catch (Exception e) { label = values[i]; }
                if (label == null) label = values[i];
                buffer.append(label);
                if (i+1 < values.length) buffer.append(", ");
            }
        }
        return buffer.toString();
    }

// Helper for the above
private String gets(String value) throws DSException
{
    // Labels one name the same way gets() does, for the per-element output of multi-valued
    // properties; a null name yields an empty string.
    DSMenuPropDesc menuPropDesc = (DSMenuPropDesc)propDesc;
    Locale locale = dssession.getLocale();
    StringBuffer buffer = new StringBuffer();
    if (value == null) return buffer.toString();

    // build output string, convert names to labels
        String label = null;
        try
        {
            label = ( (DSMenuPropDesc) propDesc).getMenuDescLabel(value, locale);
        }
        catch (Exception e) { label = value; }
        if (label == null) label = value;
        buffer.append(label);
        return buffer.toString();
}

/**
 * Choices come from the descriptor's menu items, not from the value, so a stored name that is not
 * a defined item never appears in the list.
 */
public VDFArrayList menu_items() throws DSException
{
    VDFArrayList menuItems = new VDFArrayList();
    DSMenuPropDesc menuPropDesc = (DSMenuPropDesc)propDesc;
    String[] menuItemStrings = menuPropDesc.getMenuItems();
    String[] values;

    // single valued menus are wrapped into a string array of 1 element
    if (menuPropDesc.isMultiValued()) values = (String[])value;
    else values = new String[]{(String)value};

    // Build a Set of the selected values, used to determine 'selected'
    Set valueSet = new HashSet();
    // A multi-valued null value gives no selections; a single-valued null becomes a one-element
    // array holding null, which matches no item name.
    if (values != null)
	for (int i = 0; i < values.length; i++)
    		valueSet.add(values[i]);

    // build list of items with label and selected keys
    for (int i = 0; i < menuItemStrings.length; i++)
    {
        VDFSimpleObject result = new VDFSimpleObject();

        String label = null;
        String name = menuItemStrings[i];

        // get localized label
        try { label = menuPropDesc.getMenuDescLabel(name, dssession.getLocale()); }
        catch (Exception e) { label = name; }

        // store menu item information
        result.put("name", name);
        if (label == null) result.put("label", name);
        else result.put("label", label);
        // Selection is membership in the value set, so each item is marked once even if the value
        // repeats its name.
        result.put("selected", valueSet.contains(name) ? Boolean.TRUE : Boolean.FALSE );

        menuItems.add(result);
    }
    return menuItems;
}

    // Writes the localized menu labels of the current value(s) as elements named after the property

    public Element _addToJDOM(Element parent) throws DSWebInvalidPropertyException
    {
        Object value    = null;

        try
        {
            value = this.value;
            if ( value != null)
            {
                if (is_multi_valued())
                {
                    Object[] values = (Object[])value;
                    for (int i = 0; i < values.length; i++)
                    {
                        value = values[i];
                        // A non-String element raises a RuntimeException, which the DSException
                        // handler below does not catch.
                        if (!(value instanceof String))
                            throw new RuntimeException("VDFPropertyImpl: can't understand multi-valued property of type other than String: "+value.getClass());
                    	  parent.addContent(new Element(name()).addContent(gets((String)value)));
                    }
                }
                else
                {
                	  // The single value passes through JDOMUtil.addContentXML10, while
                	  // multi-valued labels are added as plain content.
                	  parent.addContent(JDOMUtil.addContentXML10(new Element(name()), gets()));
                }
                parent.addContent("\n");
            }
        }
        catch (DSException e)
        {
        	   // On DSException one element with the raw value is written instead, without a
        	   // newline; elements already added for earlier array entries stay in place.
        	   parent.addContent(JDOMUtil.addContentXML10(new Element(name()), gets_raw()));
        }
        return parent;
    }
}
