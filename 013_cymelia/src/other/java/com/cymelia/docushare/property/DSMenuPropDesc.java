package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A DSPropDesc for a property of type menu.
 */
public final class DSMenuPropDesc extends DSPropDesc {
    
    /**
     * Set once in the constructor and never copied, so a caller that keeps the array it passed in
     * can still change the items this descriptor validates against.
     */
    private String[] menuItems;
    
    // keys are Locales, and map to a Map.  the second-level Map maps keys (from menuItems)
    // to Strings in some locale
    private Map labelMap = new HashMap();
    
    private static final String delimiter = ",";
    
    /**
     * Takes a String of menu items delimited by commas or whitespace and parses it into
     * an array.
     */
    public static String[] parseMenuItemsString(String itemStr) {
        // Commas and whitespace both split items, and runs of separators yield no empty tokens, so
        // "a, b,,c" parses to three items and an empty or blank string gives an empty array.
        StringTokenizer st = new StringTokenizer(itemStr, delimiter + " \t\n\r\f", false);
        List list = new ArrayList();
        while (st.hasMoreTokens()) list.add(st.nextToken());
        return (String[]) list.toArray(new String[list.size()]);
    }
    /**
     * Takes a String[] of menu items and composes a comma-delimited String.
     */
    public static String composeMenuItemsString(String[] menuItems) {
        // A null or empty array composes to "", which parses back to an empty array; the
        // constructors reject that empty array, so an empty menu string cannot round-trip into a
        // descriptor.
        if (menuItems == null || menuItems.length == 0) return "";
        String s = menuItems[0];
        for (int i = 1; i < menuItems.length; ++i)
            s+= delimiter + menuItems[i];        
        return s;
    }    


    /**
     * Creates a instance of this class.
     *
     * @param name           the property name
     * @param className      the class name
     * @param menuItemsStr   a comma-delimited string containing Strings for menu items
     * @param system         whether the property is a system property
     * @param readOnly       whether the property is read-only
     * @param multiValued    whether the property is multi-valued
     * @param required       whether the property is required
     * @param searchable     whether the property is searchable
     * @param basic          whether the property is a basic identifier
     * @param visible        whether the property is visible
     * @param isExternal     whether the property is external
     * @param isExternalReadonly  whether the external property is read-only     
     *
     * @throws NullPointerException if <tt>name</tt>
     *      or <tt>className</tt> is <tt>null</tt>.
     * @throws IllegalArgumentException if the property name is illegal
     * @throws IllegalArgumentException if <tt>defaultValue</tt> is non-<tt>null</tt>
     *      and is not a valid value for the property type.
     */
    public DSMenuPropDesc(String name, String className, String menuItemsStr, boolean system, boolean readOnly,
            boolean multiValued, boolean required, boolean searchable, boolean basic, boolean visible,
            boolean isExternal, boolean isExternalReadonly) {
        // A null menuItemsStr fails here inside StringTokenizer before any other constructor check
        // runs.
        this( name, className, parseMenuItemsString(menuItemsStr), system, readOnly, multiValued, required, searchable,
                basic, visible, isExternal, isExternalReadonly, null, true, true);
    }
    
    public DSMenuPropDesc(String name, String className, String menuItemsStr, boolean system, boolean readOnly,
            boolean multiValued, boolean required, boolean searchable, boolean basic, boolean visible,
            boolean isExternal, boolean isExternalReadonly, Object defaultValue ) {
        this( name, className, parseMenuItemsString(menuItemsStr), system, readOnly, multiValued, required, searchable,
                basic, visible, isExternal, isExternalReadonly, defaultValue, true, true );
    }
    

    /**
     * Creates a instance of this class.
     *
     * @param name           the property name
     * @param className      the class name
     * @param menuItems      the menu items
     * @param system         whether the property is a system property
     * @param readOnly       whether the property is read-only
     * @param multiValued    whether the property is multi-valued
     * @param required       whether the property is required
     * @param searchable     whether the property is searchable
     * @param basic          whether the property is a basic identifier
     * @param visible        whether the property is visible
     * @param isExternal     whether the property is external
     * @param isExternalReadonly  whether the external property is read-only     
     *
     * @throws NullPointerException if <tt>name</tt>
     *      or <tt>className</tt> is <tt>null</tt>.
     * @throws IllegalArgumentException if the property name is illegal
     * @throws IllegalArgumentException if <tt>defaultValue</tt> is non-<tt>null</tt>
     *      and is not a valid value for the property type.
     */
    public DSMenuPropDesc(String name, String className, String[] menuItems, boolean system, boolean readOnly,
            boolean multiValued, boolean required, boolean searchable, boolean basic, boolean visible,
            boolean isExternal, boolean isExternalReadonly) {
        this(   name, className, menuItems, system, readOnly, multiValued, required, searchable,
                basic, visible, isExternal, isExternalReadonly, null, true, true);
    }
    
    public DSMenuPropDesc(String name, String className, String[] menuItems, boolean system, boolean readOnly,
            boolean multiValued, boolean required, boolean searchable, boolean basic, boolean visible,
            boolean isExternal, boolean isExternalReadonly, Object defaultValue ) {
        this( name, className, menuItems, system, readOnly, multiValued, required, searchable,
                basic, visible, isExternal, isExternalReadonly, defaultValue, true, true );
    }
    
    /**
     * Creates a instance of this class.
     *
     * @param name           the property name
     * @param className      the class name
     * @param menuItems      the menu items
     * @param system         whether the property is a system property
     * @param readOnly       whether the property is read-only
     * @param multiValued    whether the property is multi-valued
     * @param required       whether the property is required
     * @param searchable     whether the property is searchable
     * @param basic          whether the property is a basic identifier
     * @param visible        whether the property is visible
     * @param isExternal     whether the property is external
     * @param isExternalReadonly  whether the external property is read-only     
     * @param defaultValue   the default value
     * @param copyOnChangeClass   whether to copy property if object changes class
     * @param useDefinedOrder     whether this prop should be sorted according to admin's choice
     *
     * @throws NullPointerException if <tt>name</tt>
     *      or <tt>className</tt> is <tt>null</tt>.
     * @throws IllegalArgumentException if the property name is illegal
     * @throws IllegalArgumentException if <tt>defaultValue</tt> is non-<tt>null</tt>
     *      and is not a valid value for the property type.
     */
    public DSMenuPropDesc(String name, String className, String[] menuItems, boolean system, boolean readOnly,
            boolean multiValued, boolean required, boolean searchable, boolean basic, boolean visible,
            boolean isExternal, boolean isExternalReadonly, Object defaultValue, boolean copyOnChangeClass,
            boolean useDefinedOrder) {
        // Passing ignoreDefault=false means the given default is honoured; the private constructor
        // falls back to a computed default only when that default is null.
        this( name, className, menuItems, system, readOnly, multiValued, required, searchable, basic, 
                visible, isExternal, isExternalReadonly, defaultValue, false, copyOnChangeClass, useDefinedOrder);
    }
    
    private DSMenuPropDesc(String name, String className, String[] menuItems, boolean system, boolean readOnly,
            boolean multiValued, boolean required, boolean searchable, boolean basic, boolean visible,
            boolean isExternal, boolean isExternalReadonly, Object defaultValue, boolean ignoreDefault,
            boolean copyOnChangeClass, boolean useDefinedOrder) {
        // The default goes to the superclass as null because isValidDefaultValue reads menuItems,
        // which is not assigned until after super returns.
        super( 20, name, className, system, readOnly, multiValued, required, searchable, basic,
                visible, isExternal, isExternalReadonly, null, copyOnChangeClass, useDefinedOrder );
        
        // Empty or null items are rejected here with no message, ahead of the more descriptive
        // name check below.
        if (menuItems == null) throw new NullPointerException();
        if (menuItems.length == 0) throw new IllegalArgumentException();
        for (int i = 0; i < menuItems.length; i++)
            if (menuItems[i] == null || menuItems[i].length() == 0)
                throw new IllegalArgumentException();
        this.menuItems = menuItems;
        
        // Check names of menuItems (may contain only letters, numbers, or underscore)
        if (menuItems != null)
            for (int i=0; i<menuItems.length; ++i)
                if (!isLegalMenuValueName(menuItems[i]))
                    throw new IllegalArgumentException( "Menu item names must start with a letter, and contain only letters, " +
                                    "numbers, or underscore: '" + menuItems[i] + "', (menu property " + name + ")" );
        
        // A multi-valued default keeps only its first element; a String[] default that is empty
        // throws ArrayIndexOutOfBoundsException in either branch.
        if (!ignoreDefault && defaultValue != null) {  // Set default to given value
            if (multiValued) {
                if (defaultValue instanceof String) {
                    setDefaultValue (new String[]{(String)defaultValue});
                }
                else if (defaultValue instanceof String[]) 
                    setDefaultValue (new String[]{((String[])defaultValue)[0]});
                else {  // Default value is an illegal type... set it to empty (same as below)
                    // A default of any other type becomes an empty value rather than an error; for
                    // a required property setDefaultValue then rejects it as invalid.
                    setDefaultValue (new String[0]);
                }
            }
            else { // single valued
                if (defaultValue instanceof String) 
                    setDefaultValue ((String)defaultValue);
                else if ((defaultValue instanceof String[])) 
                    setDefaultValue (((String[])defaultValue)[0]);
                else {  // Default value is an illegal type... set it to empty (same as below)
                    setDefaultValue (new String());
                }
            }
        }
        else { // No usable given value... set default to first item if required, empty otherwise
            // A required property gets the first item as its default, so the item order matters:
            // with items {"low","high"} the default is "low" or {"low"}.
            if (required) {
                if (multiValued)
                    setDefaultValue(new String[]{menuItems[0]});
                else
                    setDefaultValue(menuItems[0]);
            }
            else {  // default to empty value if not a required property
                // A non-required property defaults to an empty value; isValidDefaultValue accepts
                // "" and an empty array only when the property is not required.
                if (multiValued) {
                    setDefaultValue (new String[0]);
                }
                else {
                    setDefaultValue (new String());
                }
            }
        }
    }

    /** Check Menu value names to make sure that they are valid strings -- they must be
      * non-empty and can only contain letters, numbers, or underscore.
      */
    public static boolean isLegalMenuValueName (String value) {
        // A name is legal only if every character is a digit, a letter or an underscore; the
        // constructor's message also asks for a leading letter, which this check does not test, so
        // "9a" passes.
        if ( value == null || value.length() == 0 ) return false;
        for (int j=0; j<value.length(); j++) {
            // These two calls discard their results and have no effect on the outcome.
            value.charAt(j);
            value.substring(j,j+1);
            if (!Character.isDigit(value.charAt(j)) && !Character.isLetter(value.charAt(j)) && !value.substring(j,j+1).equals("_") )
                return false;
        }
        return true;
    }
    
    /**
     * Returns the menu items.
     */
    public String[] getMenuItems() {
        return menuItems;
    }
    
    /**
     * Returns the Menu value description label  for the given locale.
     * 
     * @throws DSException    if no label is set for the value and locale
     */
    public String getMenuDescLabel(String menuValue, Locale toLocale) throws DSException { 
        // Labels are looked up by exact Locale key with no fallback, so a label set for en_US is
        // not found for en.
        Map localeMap = (Map)labelMap.get(toLocale);
        if (localeMap == null || localeMap.get(menuValue) == null)
            throw new DSException(27, "The label for a given locale isn't in the database");
        return (String)localeMap.get(menuValue);      
    }


	//Similar to above, set the label for the particular menuitem and locale
	public void setMenuDescLabel(String menuValue, String label, Locale forLocale) {
	    Map localeMap = (Map)labelMap.get(forLocale);
	    // The inner map for a locale is created on first use, so a label can be set for any value
	    // string, including one that is not a menu item.
	    if (localeMap == null) { // first description label
	        localeMap = new HashMap();
	        labelMap.put(forLocale,localeMap);
	    }
	    localeMap.put(menuValue, label);
	}



    
    /**
     * Tells whether the given value is a valid value for a
     * DSProperty based on this DSPropDesc.
     *
     * @param value    the value
     */
    public boolean isValidValue(Object value) {
        // A String that is not a menu item is rejected, except that "" is valid for optional
        // properties.
        if (value instanceof String) {
            String s = (String)value;
            if (indexOf(s) >= 0) return true;
            if (required || s.length() != 0) return false; //hack for empty value?
            return true;
        }
        else if (value instanceof String[]) {
            // An array is accepted only on a multi-valued property, and every element has to be a
            // menu item.
            if (!multiValued) return false;
            String[] a = (String[])value;
            for (int i = 0; i < a.length; i++)
                if (indexOf(a[i]) < 0) return false;
            if (required && a.length == 0) return false; //hack for empty value?
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * This matches isValidValue except that an array may hold at most one element, because a
     * multi-valued default is kept as a single item.
     */
    public boolean isValidDefaultValue(Object value) {
        if (value instanceof String) {
            String s = (String)value;
            if (indexOf(s) >= 0) return true;
            if (required || s.length() != 0) return false; //hack for empty value?
            return true;
        }
        else if (value instanceof String[]) {
            if (!multiValued) return false;
            String[] a = (String[])value;
            if (a.length > 1) return false;
            for (int i = 0; i < a.length; i++)
                if (indexOf(a[i]) < 0) return false;
            if (required && a.length == 0) return false; //hack for empty value?
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * This is a linear, case-sensitive search; it returns the first matching position, or -1 when
     * there is none.
     */
    private int indexOf(String value) {
        for (int i = 0; i < menuItems.length; i++)
            if (menuItems[i].equals(value)) return i;
        return -1;
    }
    
    
    /**
     * For multi-valued properties a new array is returned on every call, holding at most the first
     * default item, so callers cannot mutate the stored default; the single-valued default is
     * returned as stored.
     */
    public Object getDefaultValue() {
        if (isMultiValued()) {
            // The cast is applied before the null test; a null reference casts without error, so
            // this step does not throw.
            Object[] valArray = (Object[])defaultValue;
            if (defaultValue == null || valArray.length == 0) {
                return new String[0];
            }
            else {
                return new String[] { (String)valArray[0] };
            }
        }
        else {
            return defaultValue;
        }
    }
    
}
