/*
 * Describes a string-typed property. It stores a maximum length, normalizes a default value to a
 * single String or a one-element String array depending on multiValued, and checks candidate
 * values and defaults against that length and the required flag. Most public constructors pass
 * through the 15-argument form into a private constructor that checks the type code with
 * DSPropTypes.isValidStringType. The constructors that take multiValued call the superclass
 * directly instead. isValidValue, isValidDefaultValue and getDefaultValue all branch first on
 * isMultiValued, so they depend on that flag being set.
 */
package com.cymelia.docushare.property;

/**
 * DSStringPropDesc implements a string property. The class is used for the
 * different string property types.
 *
 */
public final class DSStringPropDesc extends DSPropDesc {
    public final static int MAX_STRING_LENGTH = 4000;
    /**
     * Per-instance length limit read by size(), isValidValue and isValidDefaultValue, stored
     * exactly as passed in.
     */
    private int maxSize;

    public DSStringPropDesc( int type,
                             String name,
                             String className,
                             boolean system,
                             boolean readOnly,
                             boolean required,
                             boolean searchable,
                             boolean basic,
                             boolean visible,
                             boolean isExternal,
                             boolean isExternalReadonly){
        // Uses a 256-character limit, no default value, copyOnChangeClass false and
        // useDefinedOrder true, and reaches the private constructor through the 15-argument public
        // form.
        this( type, name, className, system, readOnly, required,
              searchable, basic, visible, isExternal, isExternalReadonly,
              256, // default to 256 characters
              (Object)null,
              false, true );
    }

    public DSStringPropDesc( int type,
                             String name,
                             String className,
                             boolean system,
                             boolean readOnly,
                             boolean required,
                             boolean searchable,
                             boolean basic,
                             boolean visible,
                             boolean isExternal,
                             boolean isExternalReadonly,
                             int size
        )
    {
        this( type, name, className,system, readOnly, required,
              searchable, basic,  visible, isExternal, isExternalReadonly,
              size, (Object)null, false, true );
    }

    public DSStringPropDesc( int type,
                              String name,
                              String className,
                              boolean system,
                              boolean readOnly,
                              boolean multiValued,
                              boolean required,
                              boolean searchable,
                              boolean basic,
                              boolean visible,
                              boolean isExternal,
                              boolean isExternalReadonly,
                              int size
        )
    {
        // Unlike the single-valued forms, this calls super directly, so no string-type check runs
        // and no default is set.
        super(type, name, className, system, readOnly, multiValued, required, searchable,basic,  visible, isExternal, isExternalReadonly );
        this.maxSize = size;
    }


    public DSStringPropDesc( int type,
                              String name,
                              String className,
                              boolean system,
                              boolean readOnly,
                              boolean multiValued,
                              boolean required,
                              boolean searchable,
                              boolean basic,
                              boolean visible,
                              boolean isExternal,
                              boolean isExternalReadonly,
                              int size,
                              Object defaultVal,
                              boolean copyOnChangeClass,
                              boolean useDefinedOrder
        )
    {
        // The default goes to super as null and is normalized below, once multiValued is known.
        super(type, name, className, system, readOnly, multiValued, required, searchable,basic,  visible, isExternal, isExternalReadonly, null, copyOnChangeClass, useDefinedOrder );
        this.maxSize = size;

	// The branches below test the parameter, but the inherited field is written first so it
	// already holds the final value whenever a default is stored.
	this.multiValued = multiValued;

        // need to set this after we set multiValued
        if (defaultVal != null) {
            // For a multi-valued desc, a String becomes a one-element array and a non-empty array
            // is cut to its first element, so {"a","b"} becomes {"a"}; any other object, or an
            // empty array, leaves no default set.
            if (multiValued) {
              if (defaultVal instanceof String) {
                setDefaultValue(new String[] {(String) defaultVal});
              } else if ((defaultVal instanceof String[])
                         && (((String[])defaultVal).length > 0)) {
                setDefaultValue(new String[] {((String[]) defaultVal)[0]});
              }
            }
            else { // !multiValued
                // For a single-valued desc, a String is kept and a non-empty array yields its
                // first element ({"a","b"} gives "a"); anything else, including an empty array,
                // becomes the empty string.
                if (defaultVal instanceof String) {
                    setDefaultValue(defaultVal);
                } else if (defaultVal instanceof String[] && ((String[])defaultVal).length > 0) {
                    setDefaultValue (((String []) defaultVal)[0]);
                } else {
                    setDefaultValue (new String());
                }
            }
        }
    }



    public DSStringPropDesc( int type,
                             String name,
                             String className,
                             boolean system,
                             boolean readOnly,
                             boolean required,
                             boolean searchable,
                             boolean basic,
                             boolean visible,
                             boolean isExternal,
                             boolean isExternalReadonly,
                             int size,
                             Object defaultVal
        )
    {
        this(type, name, className, system, readOnly, required, searchable,
             basic, visible, isExternal, isExternalReadonly, size,
             defaultVal, false, true
            );
    }

    public DSStringPropDesc( int type,
                             String name,
                             String className,
                             boolean system,
                             boolean readOnly,
                             boolean required,
                             boolean searchable,
                             boolean basic,
                             boolean visible,
                             boolean isExternal,
                             boolean isExternalReadonly,
                             int size,
                             Object defaultVal,
                             boolean copyOnChangeClass,
                             boolean useDefinedOrder
        )
    {
        // Passes ignoreDefaultCheck as false, so a default given here is normalized rather than
        // stored raw.
        this( type, name, className, system, readOnly, required,
              searchable, basic, visible, isExternal, isExternalReadonly,
              size, defaultVal, false, copyOnChangeClass, useDefinedOrder
            );
    }
    private DSStringPropDesc( int type,
                             String name,
                             String className,
                             boolean system,
                             boolean readOnly,
                             boolean required,
                             boolean searchable,
                             boolean basic,
                             boolean visible,
                             boolean isExternal,
                             boolean isExternalReadonly,
                             int size,
                             Object defaultVal,
                             boolean ignoreDefaultCheck,
                             boolean copyOnChangeClass,
                             boolean useDefinedOrder
        )
    {
        // super receives false for multiValued and a null default; maxSize is set before the type
        // check runs.
        super(type, name, className, system,
              readOnly, false, required, searchable, basic,
              visible, isExternal, isExternalReadonly, null,
              copyOnChangeClass, useDefinedOrder);

        this.maxSize = size;

        if ( !DSPropTypes.isValidStringType(type) ){
            throw new IllegalArgumentException("invalid string type");
        }

        // No parameter here is named multiValued, so the check below reads the inherited field,
        // holding whatever super set from the false passed above.
        if (defaultVal != null) {
            // With ignoreDefaultCheck set, the value goes straight into the field, bypassing
            // setDefaultValue and the normalization below.
            if (ignoreDefaultCheck) {
                this.defaultValue = defaultVal;
            } else if (multiValued) {
                if (defaultVal instanceof String) {
                    setDefaultValue(new String[] {(String)defaultVal});
                } else if (defaultVal instanceof String[]) {
                    // only the first of several defaults is kept
                    setDefaultValue(new String[]
                        {((String []) defaultVal)[0]});
                } else {
                    // A default that is neither String nor String[] becomes an empty array here,
                    // whereas the public constructor taking multiValued leaves such a default
                    // unset.
                    setDefaultValue(new String [] {});
                }
            } else if (defaultVal instanceof String) {
                setDefaultValue(defaultVal);
            } else if (defaultVal instanceof String[] && ((String[])defaultVal).length > 0) {
                setDefaultValue(((String []) defaultVal)[0]);
            } else {
                setDefaultValue (new String());
            }
        }
    }

    /**
     * Returns the limit given at construction, which is 256 for the shortest constructor.
     */
    public int size(){
        return this.maxSize;
    }

    /**
     * A multi-valued desc accepts only a String[] and a single-valued desc only a String; any
     * other object, including null, gives false. For a required multi-valued desc, an empty array
     * or an empty first element fails, and every element must be at most size() characters, so
     * with size 5 the array {"abc","toolong"} fails on its second element.
     */
    public boolean isValidValue(Object obj){
        if ( this.isMultiValued() ){
            if ( obj instanceof String[] ){
                // first, make sure, it is not required with 0 strings, or 1
                // string with 0 length.
                if ( this.isRequired() &&
                     (  (((String[])obj).length == 0 ) ||  ((String[])obj)[0].length() == 0)
                      ){
                    return false;  // this is required and it is of length 0
                }

                // okay, now check the string themselves...
                String[] newValue = (String[]) obj;
                if (newValue == null) {
                    return false;
                }
                for (int i = 0; i < newValue.length; i++) {
                    if (newValue[i].length() > this.size()) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        } else {
            // In the single-valued case, type 11 returns true before the required and length
            // checks, so even an empty or overlong string passes; for other types, any length from
            // 0 up to and including maxSize passes.
            if ( obj instanceof String) {
                // values of type 11 are not checked at all
                if (this.type == 11) return true;
                // first, make sure, it is not required with an empty string...
                if ( this.isRequired() && ((String)obj).length() == 0 ){
                    return false;
                }

                // okay, now check the string itself...
                return ( (((String)obj).length() >= 0) &&
                         (((String)obj).length() <= this.maxSize )
                       );
            }
        }
        return false;
    }





    /**
     * Ensure that this is valid, assume we check for multiValued before
     * calling this...
     */
    public boolean isValidDefaultValue(Object obj){
        // Follows the same shape as isValidValue, but a multi-valued default may hold at most one
        // string and its length is not compared with maxSize, so {"a","b"} fails even when not
        // required. Single-valued defaults follow exactly the isValidValue rules.
        if ( this.isMultiValued() ){
            if ( obj instanceof String[] ){
                // first, make sure, it is not required with 0 strings, or 1
                // string with 0 length.
                if ( this.isRequired() &&
                     (  (((String[])obj).length == 0 ) ||  ((String[])obj)[0].length() == 0)
                      ){
                    return false;  // this is required and it is of length 0
                }
                if ( ((String [])obj).length > 1 ){
                    return false;
                }
                return true;
            }
            return false;
        } else {
            if ( obj instanceof String) {
                if (this.type == 11) return true;
                // first, make sure, it is not required with an empty string...
                if ( this.isRequired() && ((String)obj).length() == 0 ){
                    return false;
                }

                // okay, now check the string itself...
                return ( (((String)obj).length() >= 0) &&
                         (((String)obj).length() <= this.maxSize )
                       );
            }
        }
        return false;
    }

    /**
     * Returns the default value associated with this DSPropDesc. For
     * single-valued properties this is null if no default is set. For
     * multiValued properties only the first String of the stored array is
     * returned, or an empty array if there is none.
     */
    public Object getDefaultValue(){
        Object returnThis;
        // Builds a new array on each call, so changes a caller makes to the returned array do not
        // reach the stored default.
        if ( this.isMultiValued() ){
            Object[] valArray = (Object[])this.defaultValue;
            if ( this.defaultValue != null && valArray.length != 0 ) {
                returnThis = new String[] {(String) valArray[0]};
            } else {
                returnThis = new String[] {};
            }
        } else {
            // A single-valued desc returns the stored object itself, which the normalizing
            // constructors leave as a String or unset.
            returnThis = this.defaultValue;
        }
        return returnThis;
    }
}
