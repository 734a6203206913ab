package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.Serializable;

/**
 *  Wraps the data of a DSPropDesc in a form that can be modified.
 *
 */
abstract public class PropDesc implements Serializable
{

    /**
     *  Returns true if the property name is valid, otherwise false.
     *
     * @param  name  The string to check.
     * @return       always true
     */
    public static boolean isValidName(String name)
    {
        /*
           We return true because there is no way we can
           discern this at this level since there are
           no rules (i.e.,constraints) for property
           descriptions.
         */
        return true;
    }

    // Fields:
    protected int type;
    /**
     * name and className must be non-null for hashCode, equals and getFullName; the short
     * constructor sets name to "".
     */
    protected String name;
    protected String className;
    protected boolean system;
    protected boolean readOnly;
    protected boolean multiValued;
    protected boolean required;
    protected boolean searchable;
    protected boolean basic;
    protected boolean visible;
    protected Object defaultValue;
    protected String label;
    protected String help;



    protected  PropDesc(int type, 
                        String className)
    {
        // Defaults: empty name, all flags false except visible, empty label and help, no default
        // value.
        this(type, 
             "", 
             className, 
             false, 
             false, 
             false, 
             false, 
             false, 
             false, 
             true, 
             "", 
             "");
    }


    /**
     *  <code> PropDesc </code> constructor copying the attributes of an
     * existing property description; label and help are placeholders.
     *
     * @param  propDesc  property description to copy.
     * @param  session   session of the caller.
     */
    protected PropDesc(DSPropDesc propDesc,
                       DSSession session)
        throws DSException
    {
        // Label and help are filled with placeholder text derived from the name, not read from the
        // source description.
        this(propDesc.getType(), 
             propDesc.getName(), 
             propDesc.getDeclaredClassName(), 
             propDesc.isSystem(), 
             propDesc.isReadOnly(), 
             propDesc.isMultiValued(), 
             propDesc.isRequired(), 
             propDesc.isSearchable(), 
             propDesc.isBasicIdentifier(), 
             propDesc.isVisible(), 
             propDesc.getName() + "FAKE label!!!", 
             propDesc.getName() + "FAKE help!!!");
    }


    protected PropDesc(int type, 
                       String name, 
                       String className, 
                       boolean system, 
                       boolean readOnly, 
                       boolean multiValued, 
                       boolean required, 
                       boolean searchable, 
                       boolean basic, 
                       boolean visible, 
                       String label, 
                       String help)
    {
        this(type, 
             name, 
             className, 
             system, 
             readOnly, 
             multiValued, 
             required, 
             searchable, 
             basic, 
             visible, 
             label, 
             help, 
             null);
    }


    protected PropDesc(int type, 
                       String name, 
                       String className, 
                       boolean system, 
                       boolean readOnly, 
                       boolean multiValued, 
                       boolean required, 
                       boolean searchable, 
                       boolean basic, 
                       boolean visible, 
                       String label, 
                       String help, 
                       Object defaultValue)
    {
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
        this.label = label;
        this.help = help;

        // Goes through the setter so subclasses overriding it see the initial value too.
        setDefaultValue(defaultValue);
    }


    /**
     *  Returns true if value is valid, otherwise false.
     *
     * @param  value  The value to check.
     * @return        true if the value is valid, otherwise false.
     */
    abstract public boolean isValidValue(Object value);


    /**
     *  Gets the type of the property:
     *  <ul><li>STRING</li>
     *  <li>TEXT</li>
     *  <li>DATE</li>
     *  <li>BOOLEAN</li>
     *  <li>INTEGER</li>
     *  <li>REAL</li>
     *  <li>ENUM</li>
     *  <li>POINTER</li>
     *  <li>REFERENCE</li>
     *  <li>VOID</li></ul>
     * @return    the property's type
     */
    public int getType()
    {
        return type;
    }


    /**
     *  Gets the name of this property. WARNING: this name is
     * not qualified and therefore is not necessarily unique.
     *
     * @see    #getFullName
     * @return    the name of this property
     */
    public String getName()
    {
        return name;
    }


    /**
     *  Gets the name of the class in which this property is defined.
     *
     * @return    the class name
     */
    public String getDeclaredClassName()
    {
        return className;
    }


    /**
     *  Gets the fully qualified name of this property, made of the
     * declaring class name and the property name.
     *
     * @return    the full name
     */
    public String getFullName()
    {
        return className + "." + name;
    }


    /**
     *  Returns <code> true </code> if the property is a system property,
     * otherwise it returns <code> false </code>.
     */
    public boolean isSystem()
    {
        return system;
    }


    /**
     *  Returns the status of the <i>readonly</i> attribute.
     *
     * @return    true if readonly, otherwise false.
     */
    public boolean isReadOnly()
    {
        return readOnly;
    }


    /**
     *  Returns the status of the <i>multivalued</i> attribute.
     *
     * @return    true if multivalued, otherwise false.
     */
    public boolean isMultiValued()
    {
        return multiValued;
    }


    /**
     *  Returns the status of the <i>required</i> attribute.
     *
     * @return    true if required, otherwise false.
     */
    public boolean isRequired()
    {
        return required;
    }


    /**
     *  Returns the status of the <i>searchable</i> attribute.
     *
     * @return    true if searchable, otherwise false.
     */
    public boolean isSearchable()
    {
        return searchable;
    }


    /**
     *  Returns the status of the <i>isBasic</i> attribute.
     *
     * @return    true if basic, otherwise false.
     */
    public boolean isBasicIdentifier()
    {
        return basic;
    }


    /**
     *  Returns the status of the <i>visible</i> attribute.
     *
     * @return    true if visible, otherwise false.
     */
    public boolean isVisible()
    {
        return visible;
    }


    /**
     *  Sets the status of the <i>readonly</i> attribute to the value of
     * <code> flag </code>. Ignored for system properties.
     *
     * @param  flag  the new readonly status
     */
    public void setReadOnly(boolean flag)
    {
        // System properties keep their readOnly flag; setRequired below follows the same rule.
        if(system == true)
            return;
        readOnly = flag;
    }


    /**
     *  Sets the status of the <i>required</i> attribute to the value of <code>
     * flag </code>. Ignored for system properties.
     *
     * @param  flag  the new required status
     */
    public void setRequired(boolean flag)
    {
        if(system == true)
            return;
        required = flag;
    }


    /**
     *  Sets the status of the <i>searchable</i> attribute to the value of
     * <code> flag </code>.
     *
     * @param  flag  the new searchable status
     */
    public void setSearchable(boolean flag)
    {
        searchable = flag;
    }


    /**
     *  Sets the status of the <i>isBasicIdentifier</i> attribute to the value of
     * <code> flag </code>.
     *
     * @param  flag  the new basic identifier status
     */
    public void setBasicIdentifier(boolean flag)
    {
        basic = flag;
    }


    /**
     *  Gets the default value for this property.
     *
     * @return    the default value
     */
    public Object getDefaultValue()
    {
        return defaultValue;
    }


    /**
     *  Sets the default value. A null value means the property has no
     * default value.
     *
     * @param  val  new default value
     * @return      the previous default value
     * @see         #getDefaultValue
     */
    public Object setDefaultValue(Object val)
    {
        Object oldval = defaultValue;
        defaultValue = val;
        return oldval;
    }


    /**
     *  Gets the label of this property.
     */
    public String getLabel()
    {
        return label;
    }


    /**
     *  Gets the help text of this property.
     */
    public String getHelp()
    {
        return help;
    }


    /**
     *  Returns the full name of this property.
     *
     * @return    the full name
     * @see       #getFullName()
     */
    public String toString()
    {
        return getFullName();
    }


    /**
     *  Computes a hash code from the attributes and the default value.
     *
     * @return    the hash code
     * @see       #equals
     */
    public int hashCode()
    {
        int hash = type;
        hash ^= name.hashCode();
        hash ^= className.hashCode();

        // Boolean mixing uses the same 1231/1237 values as Boolean.hashCode. Because XOR is used,
        // two equal flags cancel each other, so collisions are common.
        hash ^= system ? 1231 : 1237;
        hash ^= readOnly ? 1231 : 1237;
        hash ^= multiValued ? 1231 : 1237;
        hash ^= required ? 1231 : 1237;
        hash ^= searchable ? 1231 : 1237;
        hash ^= basic ? 1231 : 1237;
        hash ^= visible ? 1231 : 1237;
        if(defaultValue != null)
        {
            hash ^= defaultValue.hashCode();
        }

        return hash;
    }


    /**
     *  Compares the attributes and the default value with another PropDesc.
     *
     * @param  o  the object to compare with
     * @return    true if both describe the same property
     * @see       #hashCode
     */
    public boolean equals(Object o)
    {
        if(o == this)
        {
            return true;
        }
        if(o instanceof PropDesc)
        {
            PropDesc d = (PropDesc) o;
            // Label and help are not compared, so descriptions differing only in text are equal;
            // this matches hashCode, which also ignores them.
            return type == d.type && name.equals(d.name) && className.equals(d.className) && system == d.system && readOnly == d.readOnly && multiValued == d.multiValued && required == d.required && searchable == d.searchable && basic == d.basic && visible == d.visible && (defaultValue == null ? d.defaultValue == null : defaultValue.equals(d.defaultValue));
        }
        return false;
    }


    /**
     *  Returns <code> true </code> if the default value is valid and the
     * name is not empty.
     *
     * @return    true if this object is valid
     */
    public boolean isValid()
    {
        // A null default value counts as valid; an empty name makes the whole description invalid.
        if(defaultValue != null && isValidValue(defaultValue) != true)
            return false;
        if(name == null || name.equals(""))
            return false;
        return true;
    }

    /**
     * Create a DSPropDesc based on the information stored in this
     * object.
     */
    public abstract DSPropDesc createDSPropDesc();
}
