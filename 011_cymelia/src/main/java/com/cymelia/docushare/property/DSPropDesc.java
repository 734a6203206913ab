package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbClass;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Abstract base class for various property descriptors.
 *
*/
public abstract class DSPropDesc implements Serializable {

    static final long serialVersionUID = 2708988458975990639L;

    public static int LEGAL_PROPNAME_LENGTH = 32;

    protected int      type;
    protected String   name;
    protected String   className;
    protected boolean  system;
    protected boolean  readOnly;
    protected boolean  multiValued;
    protected boolean  required;
    protected boolean  searchable;
    protected boolean  basic;
    protected boolean  visible;
    protected boolean  isExternal;
    protected boolean  isExternalReadonly;
    protected boolean  copyOnChangeClass;
    protected boolean  isInstance = false;
    protected boolean  isPrivate = false;
    protected Object   defaultValue;
    protected boolean   useDefinedOrder = true;
    /** The mixin property set that declares this property, or null for a property of a class. */
    protected String   mixinName = null;

    protected Map   propLabel = new HashMap();
    protected Map   propHelpText = new HashMap();

    protected DSPropDesc(
               int type,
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
               boolean isExternalReadonly )
    {
        this( type, name, className, system, readOnly,
                multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, null );
    }

    protected DSPropDesc(
               int type,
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
               Object defaultValue)
    {
        this( type, name, className, system, readOnly,
                multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly,
                defaultValue, false, false );
    }

    protected DSPropDesc(
               int type,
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
               Object defaultValue,
               boolean copyOnChangeClass,
               boolean useDefinedOrder)
    {
        // Null is checked first so that the isLegalName and length checks can rely on non-null
        // strings.
        if( name == null || className == null ) throw new IllegalArgumentException();

        //check the name
        if( !DbClass.isLegalName( name ) ) {
            throw new IllegalArgumentException("Property names must start with a letter, and contain only letters, numbers, or underscore: " + name );
        }

        // check that name.length() != 0 && name.length() <= LEGAL_PROPNAME_LENGTH
        if(name.length() == 0 || name.length() > LEGAL_PROPNAME_LENGTH)
        {
            throw new IllegalArgumentException("Property name is either zero length or exceeds the " +
                    "maximum length of " + LEGAL_PROPNAME_LENGTH + " characters.  " +
                    "The bad property name is " + name);
        }

        if( !DSPropTypes.isValidType( type ) ) {
            throw new IllegalArgumentException("invalid type");
        }

        this.type          = type;
        this.name          = name;
        this.className     = className;
        this.system        = system;
        this.readOnly      = readOnly;
        this.multiValued   = multiValued;
        this.required      = required;
        this.searchable    = searchable;
        this.basic         = basic;
        this.visible       = visible;
        this.isExternal    = isExternal;
        this.isExternalReadonly    = isExternalReadonly;
        this.copyOnChangeClass  = copyOnChangeClass;
        this.useDefinedOrder    = useDefinedOrder;
        // Runs the subclass isValidDefaultValue before the subclass constructor body, so
        // subclasses pass null here and set their default afterwards.
        setDefaultValue( defaultValue );
    }

    public abstract boolean isValidValue( Object obj );

    public abstract boolean isValidDefaultValue( Object obj );

    /**
      * Returns the type of this property, one of the
      * <code>DSPropTypes</code> constants.
      */
    public int getType() { return type; }

    /**
      * Returns the short name of this property.
      */
    public String getName() { return name; }

    /**
      * Returns the name of the class that declares this property.
      */
    public String getDeclaredClassName() { return className; }

    /**
      * Returns the long name of this property, sometimes
      * also called the <em>qualified</em> name.
      */
    public String getFullName() {
        return className + "." + name;
    }

    /**
      * Returns <code>true</code> if the property described by this
      * <code>DSPropDesc</code> is intended to be maintained by the
      * system, <code>false</code> otherwise.
      */
    public boolean isSystem() { return system; }

    /**
      * Returns <code>true</code> if the property described by this
      * <code>DSPropDesc</code> is <em>read-only</em>, <code>false</code> otherwise.
      */
    public boolean isReadOnly() { return readOnly; }

    /**
      * Returns <code>true</code> if the property described by this
      * <code>DSPropDesc</code> takes more than one value, <code>false</code> otherwise.
      */
    public boolean isMultiValued() { return multiValued; }

    /**
      * Returns <code>true</code> if the property described by this
      * <code>DSPropDesc</code> is required, <code>false</code> otherwise.
      */
    public boolean isRequired() { return required; }

    /**
      * Returns <code>true</code> if the property described by this
      * <code>DSPropDesc</code> is searchable, <code>false</code> otherwise.
      */
    public boolean isSearchable() { return searchable; }

    /**
      * Returns <code>true</code> if the property described by this
      * <code>DSPropDesc</code> is a basic identifier, <code>false</code> otherwise.
      */
    public boolean isBasicIdentifier() { return basic; }

    /**
      * Returns <code>true</code> if the property described by this
      * <code>DSPropDesc</code> should be visible, <code>false</code> otherwise.
      */
    public boolean isVisible() { return visible; }

    /**
     * Returns <code>true</code> if the property described by this
     * <code>DSPropDesc</code> is extern, <code>false</code> otherwise.
     */
    public boolean isExternal() { return isExternal; }

    /**
     * Returns <code>true</code> if the property described by this
     * <code>DSPropDesc</code> is readonly extern, <code>false</code> otherwise.
     */
    public boolean isExternalReadonly() { return isExternalReadonly; }

    /**
     * Returns <code>true</code> if the property whether to copy the value when changing class, <code>false</code> otherwise.
     */
    public boolean isCopyOnChangeClass() { return copyOnChangeClass; }

    /** Whether the property belongs to a mixin property set rather than to a class. */
    public boolean isMixinProp() { return mixinName != null; }

    /** The name of the mixin property set that declares this property, or null. */
    public String getMixinName() { return mixinName; }

    public void setMixinName(String mixinName) { this.mixinName = mixinName; }

    /**
     * Returns <code>true</code> if the defined order is used, <code>false</code> otherwise.
     */
    public boolean useDefinedOrder() { return useDefinedOrder; }

    /**
      * For server internal use. Returns <code>true</code> if the property described by this
     * <code>DSPropDesc</code> is a instance property, <code>false</code> otherwise.
     */
    public boolean isInstanceProperty() { return isInstance; }

    /**
      * For server internal use. Returns <code>true</code> if the property described by this
      * <code>DSPropDesc</code> is private, <code>false</code> otherwise.
      */
    public boolean isPrivate() { return isPrivate; }


    /**
     * Returns the label of the property for a given locale.
     *
     * @return Locale information to get for language specific file the label for a property.
     */
    public String getPropLabel(Locale locale) throws DSException {
        // A null label counts as absent, the same as a locale that was never set.
        if (propLabel.get(locale) == null) throw new DSException( DSException.LABEL_NOT_DEFINED,  "The label for a given locale isn't in the database" );
        return (String)propLabel.get(locale);
    }

    /**
     * Returns the help text of the property for a given locale.
     *
     * @return Locale information to get for language specific file the help text for a property.
     */
    public String getPropHelpText(Locale locale) throws DSException {
        if (propHelpText.get(locale) == null) throw new DSException( DSException.LABEL_NOT_DEFINED,  "The help text for a given locale isn't in the database" );
        return (String)propHelpText.get(locale);
    }

    /**
     * Returns an array of the language labels for a property are available.
     *
     * @return Array of available language label information to get the label for a property.
     */
    public Locale[] getLabelLanguages() {
        // Merges the locales from labels and from help text, so a locale with only help text is
        // still listed.
        HashSet totalLocales = new HashSet();
        Iterator iter = propLabel.keySet().iterator();
        while (iter.hasNext()) {
            totalLocales.add(iter.next());
        }
        iter = propHelpText.keySet().iterator();
        while (iter.hasNext()) {
            totalLocales.add(iter.next());
        }
        return (Locale[])totalLocales.toArray(new Locale[totalLocales.size()]);
    }

    /**
     * Set the label of the property for a given locale.
     *
     * @param Locale information to set for language specific file the label for a property.
     */
    public void setPropLabel(String label, Locale locale) {
        propLabel.put(locale,label);
    }

    /**
     * Set the help text of the property for a given locale.
     *
     * @param Locale information to set for language specific file the help text for a property.
     */
    public void setPropHelpText(String label, Locale locale) {
        propHelpText.put(locale,label);
    }

    /**
     * Set whether property is read-only; ignored for system properties
     *
     */
    public void setReadOnly( boolean readOnly ) {
        // System properties keep the readOnly value they were built with.
        if( system ) return;
        this.readOnly = readOnly;
    }

    /**
     * Set whether property is required; ignored for system properties
     *
     */
    public void setRequired( boolean required ) {
        if( system ) return;
        this.required = required;
    }

    /**
     * Set whether property is searchable
     *
     */
    public void setSearchable( boolean searchable ) {
        this.searchable = searchable;
    }

    /**
     * Set whether property is a basic attribute
     *
     */
    public void setBasicIdentifier( boolean basic ) {
        this.basic = basic;
    }

    /**
     * For server internal use. setIsInstance is used when creating a property
      * in the server's class system to specify whether or not the property is
     * an instance property. An instance property is one which each
     * instance of a class will differ with various values or valuations.
     *
     */
    public void setIsInstance( boolean instance ) {
        this.isInstance = instance;
    }

    /**
      * For server internal use. setIsPrivate is used when creating a property
      * in the server's class system to specify whether or not the property is
     * private. A private property is one that is not visible to a client.
     *
     */
    public void setIsPrivate( boolean isprivate ) {
        this.isPrivate = isprivate;
    }

    /**
      * For server internal use. setisMultiValued is used when creating a property
      * in the server's class system to specify whether or not the property is
      * multi-valued. A multi-valued property is one which can take more than one
      * value
      *
      */
    public void setIsMultiValued( boolean multiValued ) {
        // This setter has no check on the current default value, so a default valid for the old
        // setting may be invalid under the new one.
        this.multiValued = multiValued;
    }

    /**
     * Returns the default value of this property
     *
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * Set the default value of this property
     *
     */
    public Object setDefaultValue( Object defaultValue ) {
        // A null default always passes, whatever the required flag says.
        if( defaultValue != null && isValidDefaultValue( defaultValue ) == false ) {
            throw new IllegalArgumentException("invalid default value for " + (name==null?"(null)":name) );
        }
        Object oldValue = this.defaultValue;
        this.defaultValue = defaultValue;
        return oldValue;
    }

    public String toString() { return getFullName(); }

    // subclasses may override to convert a value for indexing
    public Object getIndexableValue(  Object valueFromInstance ) {
        return valueFromInstance;
    }

    /**
     * Uses the same fields as equals, so equal descriptors hash alike. The 1231 and 1237 constants
     * are the values Boolean.hashCode uses. copyOnChangeClass, useDefinedOrder and the labels are
     * left out of both methods.
     */
    public int hashCode() {
        int hashValue = type;
        hashValue ^= name.hashCode();
        if( className != null ) hashValue ^= className.hashCode();
        hashValue ^= (system?1231:1237);
        hashValue ^= (readOnly?1231:1237);
        hashValue ^= (multiValued?1231:1237);
        hashValue ^= (required?1231:1237);
        hashValue ^= (searchable?1231:1237);
        hashValue ^= (basic?1231:1237);
        hashValue ^= (visible?1231:1237);
        hashValue ^= (isExternal?1231:1237);
        hashValue ^= (isExternalReadonly?1231:1237);
        if( defaultValue != null ) hashValue ^= defaultValue.hashCode();
        return hashValue;
    }

    public boolean equals( Object o ) {
        if( o == this ) return true;
        if( o instanceof DSPropDesc ) {
            DSPropDesc d = (DSPropDesc)o;
            // The defaults are compared with equals, so array defaults match only when they are
            // the same array object.
            return  type == d.type &&
                    name.equals( d.name ) &&
                    (className == null? d.className == null : className.equals( d.className )) &&
                    system == d.system &&
                    readOnly == d.readOnly &&
                    multiValued == d.multiValued &&
                    required == d.required &&
                    searchable == d.searchable &&
                    basic == d.basic &&
                    visible == d.visible &&
                    isExternal == d.isExternal &&
                    isExternalReadonly == d.isExternalReadonly &&
                    (defaultValue == null? d.defaultValue == null : defaultValue.equals(d.defaultValue));
        }
        return false;
    }

    public static String getClassNameFromPropName(String longPropName) {
        // Splits at the first dot; a name without a dot has no class part and gives the empty
        // string.
        if (longPropName.indexOf(".") == -1) return "";
        return longPropName.substring(0,longPropName.indexOf(".") );
    }

    public static String getShortName(String longOrShortPropName) {
        if (longOrShortPropName.indexOf(".") == -1) return longOrShortPropName;
        // Everything after the first dot, so "A.b.c" gives "b.c".
        return longOrShortPropName.substring(longOrShortPropName.indexOf(".")+1);
    }
}
