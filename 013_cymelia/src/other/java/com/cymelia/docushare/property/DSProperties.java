package com.cymelia.docushare.property;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents a collection of DocuShare properties and their values.
 * Each property is defined by a DSPropDesc object.
 *
 * <p>This class is not synchronized.  If multiple threads access
 * an instance concurrently, and at least one of the threads modifies
 * a property value, then it <i>must</i> be synchronized externally.
 */
public final class DSProperties implements Serializable {

    static final long serialVersionUID = 2942467388138864106L;

    private final String className;

    private final Map propMap;

    private static class Property implements Serializable {

        /**
         * The descriptor of this property; it is serialized with the value.
         */
        DSPropDesc desc;

        Object value;

        Property(DSPropDesc desc) {
            this.desc = desc;
            this.value = null;
        }

        Property(DSPropDesc desc, Object value) {
            this.desc = desc;
            this.value = value;
        }
        
        public String toString() {
            return String.valueOf(value);
        }

        public int hashCode() {
            int hash = desc.hashCode();
            if (value != null) hash ^= value.hashCode();
            return hash;
        }

        public boolean equals(Object o) {
            if (o == this) return true;
            if (o instanceof Property) {
                Property p = (Property)o;
                return 
                    this.desc.equals(p.desc) &&
                    (this.value == null ? p.value == null : this.value.equals(p.value));
            }
            else {
                return false;
            }
        }

    }

    /**
     * Creates an instance of a specific DSClass type.  In addition to
     * storing a reference to the DSClass, this sets property values to
     * their default values.
     *
     * <p>Until a DSProperties instance contains all the properties
     * of its class type, it does not conform to that class type.  Adding
     * a new DSClass version that contains new properties will cause the
     * DSProperties instance to no longer conform to the new DSClass.
     *
     * @param dsclass    the DSClass that declares the properties
     *
     * @see #conformsTo(DSClass)
     * @see #getDSClassName()
     */
    public DSProperties(DSClass dsclass) throws DSException {
        this( dsclass.getName(), dsclass.getPropDescs() );
    }

    /**
     * @param dsclass       the class
     * @param excludeCreateUnsettable  not consulted; the create-unsettable properties are always removed
     */
    public DSProperties(DSClass dsclass, boolean excludeCreateUnsettable ) throws DSException {
        this( dsclass.getName(), dsclass.getPropDescs());
        // The flag is never read; the listed properties are removed in every case.
        removeCreateUnsettable();
    }


    /**
     * Creates a DSProperties instance containing the given property
     * descriptors, set to their default values, for the given class name.
     */
    private DSProperties(String className, DSPropDesc[] descs) {

        if (descs == null) throw new NullPointerException();
        // Every descriptor is checked before any state is assigned, so a null entry leaves no
        // partially built instance.
        for (int i = 0; i < descs.length; i++) if (descs[i] == null) throw new NullPointerException();

        this.className = className;
        propMap = new HashMap();
        // The map is keyed by short property name; if two descriptors share a name, the later one
        // replaces the earlier.
        for (int i = 0; i < descs.length; i++) propMap.put(
            descs[i].getName(),
            new Property(descs[i], descs[i].getDefaultValue())
        );
    }


    /**
     * Returns the name of the DSClass used to create the DSProperties instance.
     * It's important to know that this DSClass describes all the properties
     * that can be stored in this DSProperties instance.
     *
     * <p>A DSProperties instance might not contain ALL the properties described
     * by its DSClass.  So when using a DSProperties instance obtained from an
     * DSObject, be aware of whether that DSProperties instance is a full
     * or partial set of the object's properties.
     *
     * @see #conformsTo(DSClass)
     */
    public String getDSClassName() {
        return className;
    }


    /**
     * Tells whether this DSProperties instance conforms to the given
     * DSClass type.  A property set conforms to a class if it contains
     * exactly the same property descriptors as defined by the class.
     *
     * @param dsclass    the DSClass type to be tested against
     */
    public boolean conformsTo(DSClass dsclass) throws DSException {
        // A null className skips the name test and compares descriptors only.
        if (className != null) { //must always test this
            if (!className.equals(dsclass.getName())) return false;
        }

        DSPropDesc[] descs = dsclass.getPropDescs();

        // Comparing sizes first means a subset, or a set with extra entries, fails before any
        // lookups are made.
        if (descs.length != propMap.size()) return false;

        for (int i = 0; i < descs.length; i++) {
            Property prop = (Property)propMap.get(descs[i].getName());

            if (prop == null) return false;
            // Descriptor equality covers flags and the default value, so changing a default in the
            // class breaks conformance.
            if (!prop.desc.equals(descs[i])) return false;
        }

        return true;
    }


    /**
     * Indicates how many properties are in this DSProperties instance.
     */
    public int size() {
        return propMap.size();
    }


    /**
     * Returns the names of the properties currently in this DSProperties instance.
     */
    public String[] getPropNames() {
        return (String[])propMap.keySet().toArray(new String[propMap.size()]);
    }


    /**
     * Returns the descriptors of the properties currently in this DSProperties
     * instance.
     */
    public DSPropDesc[] getPropDescs() {
        List list = new ArrayList();
        Iterator i = propMap.values().iterator();
        while (i.hasNext()) list.add(((Property)i.next()).desc);
        return (DSPropDesc[])list.toArray(new DSPropDesc[list.size()]);
    }


    /**
     * Tests whether this DSProperties instance contains the given property.
     *
     * @param propName    the property name
     */
    public boolean containsProperty(String propName) {
        return propMap.containsKey(propName);
    }


    /**
     * Removes the property with the given property name, if it exists.
     *
     * @param propName    the property name
     *
     * @return the removed property entry
     *      or <tt>null</tt> if there was no mapping for <tt>propName</tt>.
     */
    public Object removeProperty(String propName) {
        return propMap.remove(propName);
    }

    /*
     * Easier for remove properties by hand in this class then to
     * have it be returned in the class description.
     */
    public void removeCreateUnsettable() {
        // Removing a key that is absent does nothing, so the repeated "domain" and "remote_DN"
        // entries have no further effect.
        propMap.remove("domain");
        propMap.remove("username");
        propMap.remove("password");
        propMap.remove("last_whats_new");
        propMap.remove("remote_DN");

        propMap.remove("isInteractEnabled");
        propMap.remove("isRMEnabled");
        propMap.remove("domain");
        propMap.remove("remote_DN");

        propMap.remove("isRoot");
        propMap.remove("isRecord");
    }

    /**
     * Returns the a property's declaration.
     *
     * @param propName    the property name
     *
     * @return the descriptor or <tt>null</tt> if there is no such property
     */
    public DSPropDesc getPropDesc(String propName) {
        Property prop = (Property)propMap.get(propName);
        return prop != null ? prop.desc : null;
    }


    /**
     * Returns the a property's value.
     *
     * @param propName    the property name
     *
     * @return the value or <tt>null</tt> if the property is unset or
     *      if there is no such property
     */
    public Object getPropValue(String propName) {
        Property prop = (Property)propMap.get(propName);
        return prop != null ? prop.value : null;
    }


    /**
     * Assigns a value to a property.
     * <p> You cannot create a property with this; unknown property names are ignored.
     *
     * @param propName    the property name
     * @param value       the property value; <tt>null</tt> unsets the property
     *
     * @return the previous value associated with <tt>propName</tt>
     *      or <tt>null</tt> if the property was unset or there was no
     *      mapping for <tt>propName</tt>.
     * @throws IllegalArgumentException if the type of <tt>value</tt> does
     *      not conform to the property type of the given property.
     */
    public Object setPropValue(String propName, Object value) {
        Property prop = (Property)propMap.get(propName);
        if (prop != null) {
            // Null always passes; any other value has to match the property's rules, so for a menu
            // property an unknown single String is still accepted.
            if (value != null && !prop.desc.isValidValue(value)) throw new IllegalArgumentException(
                "invalid property value" + ", given the property named "
                    + propName + " and this value: >" + value + "<" + ", of type " + prop.desc.getType()
            );
            Object old = prop.value;
            prop.value = value;
            return old;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the property names and values as a new Map.
     */
    public Map toMap() {
        Map map = new HashMap();
        Iterator it = propMap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry e = (Map.Entry)it.next();
            // This is a shallow copy: array values are shared with this instance.
            map.put(e.getKey(), ((Property)e.getValue()).value);
        }
        return map;
    }

    public String toString() {
        return "DSProperties[" + className + "," + propMap.toString() + "]";
    }

    public int hashCode() {
        int hashValue = propMap.hashCode();
        if (className != null) hashValue ^= className.hashCode();
        return hashValue;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof DSProperties) {
            DSProperties p = (DSProperties)o;
            return
                (className == null ? p.className == null : this.className.equals(p.className)) &&
                this.propMap.equals(p.propMap);
        }
        else {
            return false;
        }
    }

}
