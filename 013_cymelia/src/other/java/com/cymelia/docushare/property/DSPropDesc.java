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
 * Describes a DocuShare property.  Use a subclass to describe each
 * kind of property.
 */
public abstract class DSPropDesc implements Serializable {

    /**
     * This must stay fixed while the fields keep a serialized form compatible with instances
     * already written.
     */
    static final long serialVersionUID = 2708988458975990639L;

    /**
     * The property type.
     * @see DSPropTypes
     */
    protected int type;

    /**
     * The property name.
     */
    protected String name;

    /**
     * The name of the class that declares this property.
     */
    protected String className;

    /**
     * Whether this is a system property.
     */
    protected boolean system;

    /**
     * Whether this is a read-only property.
     */
    protected boolean readOnly;

    /**
     * Whether this is a multi-valued property.
     */
    protected boolean multiValued;

    /**
     * Whether this is a required property.
     */
    protected boolean required;

    /**
     * Whether this is a searchable property.
     */
    protected boolean searchable;

    /**
     * Whether this is a basic identifier.
     */
    protected boolean basic;

    /**
     *  Whether this is a visible property.
     */
    protected boolean visible;

    /**
     * Whether this property is an external property.
     */
    protected boolean isExternal;

    /**
      * Whether this property is an external read-only property.
      */

    protected boolean isExternalReadonly;
    /**
     * Whether this DSObject needs to carry over values of this property from its
     * previous class, assuming that the new class declares the same property.
     */
    protected boolean copyOnChangeClass;

    /**
     * Whether this DSObject has values of this property on a per instance basis
     */
    protected boolean isInstance = false;

    /**
     * Private Property 
     */  
    protected boolean isPrivate = false;

    /**
     * The default value.  Can be <tt>null</tt>.
     */
    protected Object defaultValue;

    /**
     * Each property belongs to a group.  This boolean dictates if the
     * properties are to be sorted according to the defined order.
     */
    protected boolean useDefinedOrder = true;

    /**
     * Holds the displayed names for this property.
     * The key is a Locale and value is a String.
     */
     protected Map propLabel = new HashMap();

    /**
     * Holds the description of this property that appears as hovering text.
     */
    protected Map propHelpText = new HashMap(); 
   /**
     * Creates an instance.
     *
     * @param type                 the property type
     * @param name                 the property name
     * @param className            the class name
     * @param system               whether the property is a system property
     * @param readOnly             whether the property is read-only
     * @param multiValued          whether the property is multi-valued
     * @param required             whether the property is required
     * @param searchable           whether the property is searchable
     * @param basic                whether the property is a basic identifier
     * @param visible              whether the property is visible
     * @param isExternal           whether the property is external
     * @param isExternalReadonly   whether the external property is read-only
     *
     * @throws NullPointerException if <tt>name</tt>
     *      or <tt>className</tt> is <tt>null</tt>.
     * @throws IllegalArgumentException if the property name is illegal
     * @throws IllegalArgumentException if <tt>type</tt> is not a valid type
     */
    protected DSPropDesc(   int type, String name, String className, boolean system,
                            boolean readOnly, boolean multiValued, boolean required, boolean searchable,
                            boolean basic, boolean visible, boolean isExternal, boolean isExternalReadonly)
    {
        this( type, name, className, system, readOnly, multiValued,
                    required, searchable, basic, visible, isExternal, isExternalReadonly,
                    null);
    }

    protected DSPropDesc(   int type, String name, String className, boolean system,
                            boolean readOnly, boolean multiValued, boolean required, boolean searchable,
                            boolean basic, boolean visible, boolean isExternal, boolean isExternalReadonly,
                            Object defaultValue)
    {
        this( type, name, className, system, readOnly, multiValued, required, searchable,
        basic, visible, isExternal, isExternalReadonly, defaultValue, false, false );
    }

    protected DSPropDesc(   int type, String name, String className, boolean system,
                            boolean readOnly, boolean multiValued, boolean required, boolean searchable,
                            boolean basic, boolean visible, boolean isExternal, boolean isExternalReadonly,
                            Object defaultValue, boolean copyOnChangeClass, boolean useDefinedOrder ) {
        if (name == null || className == null) throw new NullPointerException();
        // The null check has to come first, because isLegalName and getFullName both depend on a
        // non-null name.
        if( !DbClass.isLegalName(name) ) 
            throw new IllegalArgumentException("Property names must start with a letter, "+
                    "and contain only letters, numbers, or underscore");
        if (!DSPropTypes.isValidType(type)) throw new IllegalArgumentException("invalid type");

        this.type = type;
        this.name = name;
        this.className = className;
        this.system = system;
        this.readOnly = readOnly;
        this.multiValued = multiValued;
        this.required = required;
        this.searchable = searchable;
        this.basic = basic;
        this.visible = visible;
        this.isExternal = isExternal;
        this.isExternalReadonly = isExternalReadonly;
        this.copyOnChangeClass = copyOnChangeClass;
        this.useDefinedOrder = useDefinedOrder;

        // This runs last, after every flag has been assigned, because subclass validators read
        // multiValued and required. Subclass fields are still unset at this point, so subclasses
        // that validate against their own state pass null here and set the default afterwards.
        setDefaultValue(defaultValue);
    }

    /**
     * Tells whether the given value is a valid value for a
     * DSProperty based on this DSPropDesc.
     *
     * @param value    the value
     */
    public abstract boolean isValidValue(Object value);
    
    /**
     * Tells whether the given value is a valid defaultValue for a
     * DSProperty based on this DSPropDesc.
     *
     * @param value    the default value
     */
  public abstract boolean isValidDefaultValue(Object value);

    /**
     * Returns the property type.
     *
     * @see DSPropTypes
     */
    public int getType() { 
        return type;
    }

    /**
     * Returns the property name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the name of the class in which this property is declared.
     */
    public String getDeclaredClassName() {
        return className;
    }

    /**
     * Returns the fully qualified property name: the class name, a dot and the property name.
     */
    public String getFullName() {
        return className + "." + name;
    }

    /**
     * Returns whether this is a system property.
     */
    public boolean isSystem() {
        return system;
    }

    /**
     * Returns whether this is a read-only property.
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Returns whether this is a multi-valued property.
     */
    public boolean isMultiValued() {
        return multiValued;
    }

    /**
     * Returns whether this is a required property.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns whether this is a searchable property.
     */
    public boolean isSearchable() {
        return searchable;
    }

    /**
     * Returns whether this is a basic identifier.
     */
    public boolean isBasicIdentifier() {
        return basic;
    }

    /**
     *  Returns whether this is a visible property.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Is this property External
     * @return true if an external property
     */

    public boolean isExternal() {
        return isExternal;
    }

    /**
     * Is this external property Read-Only ?
     */

    public boolean isExternalReadonly() {
        return isExternalReadonly;
    }

    /**
     * Does this DSObject need to carry over values of this property from its
     * previous class, assuming that the new class declares the same property.
     */
    public boolean isCopyOnChangeClass() {
        return copyOnChangeClass;
    }

    /**
     * Returns whether this property should be sorted according to the admin's
     * defined order.
     */ 
    public boolean useDefinedOrder() {
        return this.useDefinedOrder;
    }

    /**
     * Returns whether this is a property of the object instance
     */
    public boolean isInstanceProperty() {
        return isInstance;
    }

    /**
     * Returns whether this is a private property.
     */
    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * Retrieves the label of this property for the passed in locale.
     *
     * @param toLocale the locale of the label
     *
     * @see Locale
     *
     * @throws DSException    if no label is set for the locale
     */
    public String getPropLabel(Locale toLocale) throws DSException
    { 

        if ( propLabel.get(toLocale) == null )
        {
            throw new DSException(27,
                                                    "The label for a given locale isn't in the database");
        }
        else {
            return (String) propLabel.get(toLocale);
        }

    }

    /**
     * Retrieves the Help Description of this property for the passed in locale.
     *
     * @param toLocale the locale of the help text
     *
     * @see Locale
     *
     * @throws DSException    if no help text is set for the locale
     */
    public String getPropHelpText(Locale toLocale) throws DSException
    { 

        if ( propHelpText.get(toLocale) == null )
        {
            throw new DSException(27,
                                                    "The label for a given locale isn't in the database");
        }

        return (String) propHelpText.get(toLocale);

    }
    
    /**
     * Get the locales that have a label or a help text set.
     */
    public Locale[] getLabelLanguages()
    {
        HashSet totalLocales = new HashSet();

        Iterator iter = propLabel.keySet().iterator();
        while(iter.hasNext())
            totalLocales.add(iter.next());

        iter = propHelpText.keySet().iterator();
        while(iter.hasNext())
            totalLocales.add(iter.next()); 

        return (Locale[])totalLocales.toArray(new Locale[totalLocales.size()]);

    }

    /**
     * set the label of this property for the passed in locale.
     *
     * @param strVal the String value representing the label of this property in a
     * given locale.
     *
     * @param forLocale the locale of the label
     *
     * @see Locale
     *
    */
    public void setPropLabel(String strVal, Locale forLocale)
    {
        propLabel.put(forLocale, strVal);
     }

    /**
     * set the Help Description of this property for the passed in locale. 
     *
     * @param strVal the String value representing the description of this property in a
     * given locale.
     *
     * @param forLocale the locale of the help text
     *
     * @see Locale
     *
     */
    public void setPropHelpText(String strVal, Locale forLocale)
    {
        propHelpText.put( forLocale, strVal);
    }   

    /**
     *  Set a new readOnly; ignored for system properties
     */
    public void setReadOnly( boolean newReadOnly ) {
        // System properties keep the readOnly value they were given at construction; the change is
        // silently ignored rather than reported.
        if( system )
            return;
        readOnly = newReadOnly;
    }

    /**
     *  Set a new required; ignored for system properties
     */
    public void setRequired( boolean newRequired ) {
        // As with readOnly, a system property's required flag cannot change after construction.
        // Changing required on other properties does not re-check a default that was already
        // stored.
        if( system )
            return;
        required = newRequired;
    }


    /**
     *  Set a new searchable
     */
    public void setSearchable( boolean newSearchable ) {
        searchable = newSearchable;
    }

    /**
     * Set a new Basic Identifier
     */
    public void setBasicIdentifier( boolean newBasic) {
        basic = newBasic;
    }
    /**
     * Set new isInstance
     */
    public void setIsInstance( boolean newIsInstance) {
        isInstance = newIsInstance;
    }

    /**
     * Set new isPrivate
     */
    public void setIsPrivate( boolean newIsPrivate) {
        isPrivate = newIsPrivate;
    }

    /**
        * Sets a new value for a property's multi-valueness.
        *
        * @param newMulti   true if property is multi-valued; false if not.
        *
        */
    public void setIsMultiValued( boolean newMulti ) {
        // The stored default is not re-checked, so after this flip it may be a String where an
        // array is expected, or the reverse.
        multiValued = newMulti;
    }

    /**
     * Returns the default value.  The type of the default value
     * depends on the property type and whether the property is multi-valued:
     *
     * <ul>
     * <li><tt>null</tt> or <tt>DSLink</tt> - link
     * <li><tt>null</tt>, <tt>Date</tt>, or <tt>Date[]</tt> - date
     * <li><tt>null</tt> or <tt>Double</tt> - float
     * <li><tt>null</tt> or <tt>Integer</tt> - integer
     * <li><tt>null</tt>, <tt>String</tt>, or <tt>String[]</tt> - menu
     * <li><tt>null</tt>, <tt>String</tt>, or <tt>String[]</tt> - string
     * <li><tt>null</tt> or <tt>ZonedDate</tt> - zoned date
     * <li><tt>null</tt> or <tt>BigDecimal[]</tt> - geo
     * </ul>
     */
    public Object getDefaultValue() {
        return defaultValue;
    }
    /**
     * Sets a new default value.  The type of the default value
     * depends on the property type and whether the property is multi-valued:
     *
     * <p>Altering the default values of a property should be done carefully.
     * Be careful of the fact that altering default values of an object
     * will not cause any changes to values of those properties for pre-existing 
     * objects.</p>
     *
     * <ul>
     * <li><tt>null</tt> or <tt>DSLink</tt> - link
     * <li><tt>null</tt>, <tt>Date</tt>, or <tt>Date[]</tt> - date
     * <li><tt>null</tt> or <tt>Double</tt> - float
     * <li><tt>null</tt> or <tt>Integer</tt> - integer
     * <li><tt>null</tt>, <tt>String</tt>, or <tt>String[]</tt> - menu
     * <li><tt>null</tt>, <tt>String</tt>, or <tt>String[]</tt> - string
     * <li><tt>null</tt> or <tt>ZonedDate</tt> - ZonedDate
     * <li><tt>null</tt> or <tt>BigDecimal[]</tt> - geo
     * </ul>
     *
     * @param defaultValue    the new default values
     *
     * @return the previous default value
     *
     * @throws IllegalArgumentException if defaultValue is non-<tt>null</tt>
     *      and is not a valid value.
     */
    public Object setDefaultValue( Object defaultValue) {

        // Null always passes and clears the default; any other value has to satisfy the subclass's
        // isValidDefaultValue.
        if ( defaultValue != null && !isValidDefaultValue( defaultValue ) )
            throw new IllegalArgumentException( "invalid default value" );
        
        Object old = this.defaultValue;
        this.defaultValue = defaultValue;
        return old;

    }

    public String toString() {
        return getFullName();
    }

    /**
     * Booleans use the same 1231/1237 constants as Boolean.hashCode. Because XOR of equal values
     * cancels, matching pairs of flags leave no trace in the hash, and collisions are common.
     */
    public int hashCode() {
        int hashValue = type;
        hashValue ^= name.hashCode();
        hashValue ^= className.hashCode();
        hashValue ^= (system ? 1231 : 1237);
        hashValue ^= (readOnly ? 1231 : 1237);
        hashValue ^= (multiValued ? 1231 : 1237);
        hashValue ^= (required ? 1231 : 1237);
        hashValue ^= (searchable ? 1231 : 1237);
        hashValue ^= (basic ? 1231 : 1237);
        hashValue ^= (visible ? 1231 : 1237);
        hashValue ^= (isExternal ? 1231 : 1237);
        hashValue ^= (isExternalReadonly? 1231 : 1237);
        // The fields this hash reads match the fields equals compares. Labels, help text,
        // copyOnChangeClass, useDefinedOrder, isInstance and isPrivate are left out of both.
        if (defaultValue != null) hashValue ^= defaultValue.hashCode();
        return hashValue;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof DSPropDesc) {
            DSPropDesc d = (DSPropDesc)o;
            return
                this.type == d.type &&
                this.name.equals(d.name) &&
                this.className.equals(d.className) &&
                this.system == d.system &&
                this.readOnly == d.readOnly &&
                this.multiValued == d.multiValued &&
                this.required == d.required &&
                this.searchable == d.searchable &&
                this.basic == d.basic &&
                this.visible == d.visible &&
                this.isExternal == d.isExternal &&
                this.isExternalReadonly == d.isExternalReadonly &&
                (this.defaultValue == null ? d.defaultValue == null : this.defaultValue.equals(d.defaultValue));
        }
        else return false;
    }
    /**
     * Useful functions for getting just the property name or class name from a
     * string that may be a fullName.
     */
    public static String getClassNameFromPropName(String longPropName) {
        // The split is at the first dot: "Doc.title" gives "Doc", and a name with no dot gives "".
        if (longPropName.indexOf(".") == -1) return "";
        return longPropName.substring(0, longPropName.indexOf("."));
    }
    public static String getShortName(String longOrShortPropName) {
        // Everything after the first dot is returned, so "a.b.c" gives "b.c".
        if (longOrShortPropName.indexOf(".") == -1) return longOrShortPropName;
        return longOrShortPropName.substring(longOrShortPropName.indexOf(".") + 1 );
    }
}
