/*
 * Describes a menu property whose values must come from a fixed list of item names, checked
 * case-sensitively. Item names come either parsed from one comma- or whitespace-separated string
 * or given as an array, and every name is validated when the object is built. The private
 * constructor also settles a default value by normalising the caller's value or falling back to
 * the first item or an empty value. isValidValue and isValidDefaultValue both look items up
 * through indexOf, and setDefaultValue in the base class calls the latter. Per-locale labels for
 * each item are kept in a separate two-level map that is filled by setMenuDescLabel and read by
 * getMenuDescLabel.
 */
package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class represents the definition of a menu property.
 * Similar to an enumerated type in C++ or Java.
 *
 * 	<li>If <em>available</em> than menu definitions of all locales
 * 		of the field <code>labelMap</code>
 * 		<code>Map</code> is a hash map, which assoziates the
 * 		corresponding <code>Locale</code> value with
 * 		another <code>HashMap.</code> This <code>HashMap</code> that is assoziated
 * 		with every available locale contains key-value tuple for every
 * 		menu item. So we are able to return the menu
 * 		label in the actual <code>Locale</code> set.
 *
 * 	<li>If <em>not available</em> than no labels were set. In this case the
 * 		localized labels are just empty.
 */
public class DSMenuPropDesc extends DSPropDesc {

    /**
     * Fixes the serialized form so that instances written earlier can still be read while this
     * value stays unchanged.
     */
    static final long serialVersionUID = -4415701022737852035L;
    
    /**
     * Set once in the constructor after validation: never null, never empty, with no null or empty
     * entries.
     */
    private String[] menuItems;
    /**
     * The inner map for each locale maps a menu item value to its label string; inner maps are
     * created lazily by setMenuDescLabel.
     */
    private Map labelMap = new HashMap();        // of type <Locale,Map>
    /**
     * Used only when composing; parsing accepts this and whitespace as separators.
     */
    private static final String delimiter = ",";

    /**
     * Splits on commas and whitespace and drops empty tokens, so "red, green\tblue" gives
     * {"red","green","blue"} and ",," gives an empty array, which the constructor later rejects. A
     * null string makes the StringTokenizer throw NullPointerException.
     */
    public static String[] parseMenuItemsString(String string) {
        StringTokenizer st = new StringTokenizer(string, ", \t\n\r\f", false);
        List list = new ArrayList();
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return (String [])list.toArray( new String[list.size()] );
    }

    /**
     * Joins with a single comma, so {"a","b"} becomes "a,b"; legal item names hold no separators,
     * so parseMenuItemsString turns the result back into the same array. Null or empty input gives
     * "".
     */
    public static String composeMenuItemsString(String[] menuItems) {
        if (menuItems == null || menuItems.length == 0) return "";
        String menuItemsString = menuItems[0];
        for (int i = 1; i < menuItems.length; ++i) {
            menuItemsString += delimiter + menuItems[i];
        }
        return menuItemsString;
    }

    public DSMenuPropDesc(String name,
                          String className,
                          String menuItemsString,
                          boolean system,
                          boolean readOnly,
                          boolean multiValued,
                          boolean required,
                          boolean searchable,
                          boolean basic,
                          boolean visible,
                          boolean isExternal,
                          boolean isExternalReadonly)
    {
        // The string is parsed before delegation, so separator rules apply here but not in the
        // array constructors.
        this(name, className, parseMenuItemsString(menuItemsString), system, readOnly,
                multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, null,
                true, true);
    }

    public DSMenuPropDesc(String name,
                          String className,
                          String menuItemsString,
                          boolean system,
                          boolean readOnly,
                          boolean multiValued,
                          boolean required,
                          boolean searchable,
                          boolean basic,
                          boolean visible,
                          boolean isExternal,
                          boolean isExternalReadonly,
                          Object defaultValue)
    {
        this(name, className, parseMenuItemsString(menuItemsString), system, readOnly,
                multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly,
                defaultValue, true, true);
    }

    public DSMenuPropDesc(String name,
                          String className,
                          String[] menuItems,
                          boolean system,
                          boolean readOnly,
                          boolean multiValued,
                          boolean required,
                          boolean searchable,
                          boolean basic,
                          boolean visible,
                          boolean isExternal,
                          boolean isExternalReadonly)
    {
        this(name, className, menuItems, system, readOnly,
                multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, null,
                true, true);
    }
    public DSMenuPropDesc(String name,
                          String className,
                          String[] menuItems,
                          boolean system,
                          boolean readOnly,
                          boolean multiValued,
                          boolean required,
                          boolean searchable,
                          boolean basic,
                          boolean visible,
                          boolean isExternal,
                          boolean isExternalReadonly,
                          Object defaultValue)
    {
        this(name, className, menuItems, system, readOnly,
                multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly,
                defaultValue, true, true);
    }

    /**
     * All public constructors end here, which passes ignoreDefault as false so the given default
     * is always considered.
     */
    public DSMenuPropDesc(String name,
                          String className,
                          String[] menuItems,
                          boolean system,
                          boolean readOnly,
                          boolean multiValued,
                          boolean required,
                          boolean searchable,
                          boolean basic,
                          boolean visible,
                          boolean isExternal,
                          boolean isExternalReadonly,
                          Object defaultValue,
                          boolean copyOnChangeClass,
                          boolean useDefinedOrder)
    {
        this( name, className, menuItems, system, readOnly,
            multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly,
            defaultValue, false, copyOnChangeClass, useDefinedOrder );
    }

    private DSMenuPropDesc(String name,
                          String className,
                          String[] menuItems,
                          boolean system,
                          boolean readOnly,
                          boolean multiValued,
                          boolean required,
                          boolean searchable,
                          boolean basic,
                          boolean visible,
                          boolean isExternal,
                          boolean isExternalReadonly,
                          Object defaultValue,
                          boolean ignoreDefault,
                          boolean copyOnChangeClass,
                          boolean useDefinedOrder)
    {
        // The base class gets a null default because its setDefaultValue would call
        // isValidDefaultValue, and indexOf there would fail while menuItems is still unset; the
        // real default is set below.
        super(20, name, className, system, readOnly,
                multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, null,
                copyOnChangeClass, useDefinedOrder);
        if( menuItems == null ) throw new NullPointerException();
        if( menuItems.length == 0 ) throw new IllegalArgumentException();
        for( int i=0; i<menuItems.length; ++i ) {
            if( menuItems[i] == null || menuItems[i].length() == 0 ) {
                throw new IllegalArgumentException();
            }
        }
        // Stores the caller's array itself, so later changes to that array change the allowed
        // items.
        this.menuItems = menuItems;

        // check menu items for legal values
        if( menuItems != null )
            for( int i=0; i<menuItems.length; ++i )
                if( isLegalMenuValueName( menuItems[ i ] ) == false ) {
                    // Every item must pass isLegalMenuValueName; the first bad item aborts
                    // construction with its text and the property name in the message.
                    throw new IllegalArgumentException("Menu item names must start with a letter, and contain only letters, numbers, or underscore: '"
                        + menuItems[ i ] + "', (menu property " + name + ")" );
                }

        // A String or String[] default is reduced to at most one value shaped for the multi-valued
        // flag: for a multi-valued menu "red" becomes {"red"} and {"red","blue"} becomes {"red"}.
        if( ignoreDefault == false && defaultValue != null ) {
            // setDefaultValue throws IllegalArgumentException when the reduced value is not a menu
            // item; the catch then uses the same fallback as when no default is given.
            try {
                if( multiValued ) {
                    if( defaultValue instanceof String ) {
                        setDefaultValue( new String[]{ (String)defaultValue } );
                    } else if( defaultValue instanceof String[] && defaultValue != null && ((String[])defaultValue).length > 0 ) {
                        setDefaultValue( new String[]{((String[])defaultValue)[0]} );
                    } else {
                        // Any other object type becomes an empty array, the multi-valued form of
                        // "no default".
                        setDefaultValue( new String[0] );
                    }
                } else {
                    if( defaultValue instanceof String ) {
                        setDefaultValue( defaultValue );
                    } else if( defaultValue instanceof String[] && ((String[])defaultValue).length > 0 ) {
                        setDefaultValue( ((String[])defaultValue)[0] );
                    } else {
                        // Any other object type becomes an empty string, the single-valued form of
                        // "no default".
                        setDefaultValue( new String() );
                    }
                }
            } catch(IllegalArgumentException e) {
                if( required ) {
                    if( multiValued ) {
                        setDefaultValue( new String[]{ menuItems[ 0 ] } );
                    } else {
                        setDefaultValue( menuItems[ 0 ] );
                    }
                } else {
                    if( multiValued ) {
                        setDefaultValue( new String[0] );
                    } else {
                        setDefaultValue( new String() );
                    }
                }
            }
        } else {
            // With no default, a required menu gets its first item, so {"low","high"} yields "low"
            // or {"low"}; an optional menu gets an empty value.
            if( required ) {
                if( multiValued ) {
                    setDefaultValue( new String[]{ menuItems[ 0 ] } );
                } else {
                    setDefaultValue( menuItems[ 0 ] );
                }
            } else {
                if( multiValued ) {
                    setDefaultValue( new String[0] );
                } else {
                    setDefaultValue( new String() );
                }
            }
        }
    }

	/** checks a string for being a legal menu value name */
	public static boolean isLegalMenuValueName( String name )
	{
		// cannot be null
		if( name == null || name.length() == 0 ) return false;
		// Names longer than 124 characters are rejected.
		if( name.length() > 124 ) return false;

		// must be all letters or digits or underscore
		for( int i=0; i<name.length(); ++i )
		{
			name.charAt( i );
			name.substring( i, i+1 );
			// Character.isLetter and isDigit accept Unicode letters and digits as well as ASCII
			// ones.
			if( Character.isDigit( name.charAt( i ) ) == false &&
				Character.isLetter( name.charAt( i ) ) == false &&
				name.substring( i, i+1 ).equals( "_" ) == false )
			{
				return false;
			}
		}

		// is ok
		return true;
	}


    /**
     *      Returns all the menu items defined for this property.
     */
    public String[] getMenuItems() {
        // Returns the stored array itself, so a caller that changes it changes the allowed items.
        return menuItems;
    }

    /**
     *      Returns the label of the menu item value for a given locale.
     *      The processing is as following:
     *
     *      If a menu item label was already set by the method 'setMenuDescLabel'
     *      without any Exception, than the requested label for the given locale
     *      is returned.
     *
     *      Otherwise a DSException is thrown.
     *
     *      @param menuValue The value of a menu item for which the label should be returned.
     *      @param locale Locale information to get for language specific file the label for a menu item.
     *      @throws DSException If the label for a given locale isn't in the database.
     */
    public String getMenuDescLabel(String menuValue,
                                   Locale locale) throws DSException {
        Map localeMap;
        localeMap = (Map)labelMap.get(locale);
        // A locale with no labels, an unknown value or a stored null label all lead to the same
        // exception.
        if (localeMap == null || (localeMap.get(menuValue) == null) ) {
            throw new DSException( DSException.LABEL_NOT_DEFINED,  "The label for a given locale isn't in the database" );
        }
        return (String)localeMap.get(menuValue);
    }

    /**
     * Overwrites any label already stored for the same value and locale; the value is not checked
     * against menuItems.
     */
    public void setMenuDescLabel(String menuValue,
                                 String label,
                                 Locale locale) {
        Map localeMap;
        localeMap = (Map)labelMap.get(locale);
        if (localeMap == null) {
            localeMap = new HashMap();
            labelMap.put(locale,localeMap);
        }
        localeMap.put(menuValue,label);
    }

    /**
     * Null is accepted only for an optional property. The object's type must match the
     * multi-valued flag: a String for single-valued and a String[] for multi-valued. Every element
     * must be a menu item, and a required multi-valued property needs at least one element.
     */
    public boolean isValidValue( Object obj ) {
        if( obj == null ) {
            if( isRequired() ) return false;
            return true;
        }
        if( obj instanceof String ) {
            if( multiValued ) return false;
            String value = (String)obj;
            if( indexOf( value ) < 0 ) return false;
            if( required ) { if( value.length() == 0 ) return false; };
            return true;
        } else if( obj instanceof String[] ) {
            if( multiValued == false ) return false;
            String[] values = (String[])obj;
            for( int i=0; i<values.length; ++i ) {
                // A null element makes indexOf return -1, so the array is rejected.
                if( indexOf( values[i] ) < 0 ) return false;
            }
            if( required ) {
                if( values.length == 0 ) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Differs from isValidValue: an empty string passes when not required and stands for "no
     * default", and an array may hold at most one element. Null gives false, but setDefaultValue
     * skips this check for null.
     */
    public boolean isValidDefaultValue( Object obj ) {
        if( obj instanceof String ) {
            String value = (String)obj;
            if( required ) { if( value.length() == 0 ) return false; };
            if( value.length() != 0 && indexOf( value ) < 0 ) return false;
            return true;
        } else if( obj instanceof String[] ) {
            if( multiValued == false ) return false;
            String[] values = (String[])obj;
            if( values.length > 1 ) return false;
            for( int i=0; i<values.length; ++i ) {
                if( indexOf( values[i] ) < 0 ) return false;
            }
            if( required ) {
                if( values.length == 0 ) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Linear search with case-sensitive equals; returns the first matching position, or -1 for no
     * match or null.
     */
    private int indexOf( String value ) {
        for( int i=0; i<menuItems.length; ++i ) {
            if( menuItems[i].equals( value ) ) return i;
        }
        return -1;
    }

    /** override so that a multi-valued menu gives back a String[1] <br>
      * or an empty string array. */
    public Object getDefaultValue() {
        // Builds a fresh array on each call, so a caller changing the result does not change the
        // stored default; only the first element is returned, e.g. a stored {"a"} gives a new
        // {"a"}.
        if( super.isMultiValued() ) {
            Object[] valArray = (Object[])super.defaultValue;
            // The null test runs first, so a null stored default gives an empty array without
            // reading the array.
            if( super.defaultValue == null || valArray.length == 0 )
            {
                return new String[0];
            }
            return new String[]{ (String)valArray[0] };
        } else {
            return super.defaultValue;
        }
    }
}
