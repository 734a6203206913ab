package com.cymelia.docushare.opencmis.fileshare;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Base for a single property's value; subclasses decide how values are read and written to XML.
 */
public abstract
class DSPropertyValue 
{
	protected DSPropertyName _propName;
	protected DSPropertyType _propType;
	/**
	 * Stays null unless setDSPropertyID() is called; the factory's two-argument method sets it,
	 * the node-based one does not.
	 */
	protected DSPropertyID _dsPropID = null;

	
	DSPropertyValue(DSPropertyName name, DSPropertyType type)
	{
		_propName = name;
		_propType = type;
	}
	
	public
    abstract
	void appendPropertyValue(Element propElem);

	public abstract int count();
    
    public
    DSPropertyID getDSPropertyID()
    {
    	return _dsPropID;
    }
	
	public
    DSPropertyName getPropertyName()
    {
        return(_propName);
    }
	
	public
    DSPropertyType getPropertyType()
    {
	    return _propType;
    }

    /**
     * may provide optimization, or semantic benefit, over creating a
     * List for a single value when the List is not expected. For
     * example, for a string property type, this method may return
     * multiple values, separated by a new line character, whereas the
     * List return type value returns the strings in separate list
     * elements.
     *
     * thus getPropertyValue() && getPropertyValues() may return
     * different values for the same property.
     *
     * @return value of the object accessed
     */
	public abstract Object getPropertyValue();
	
	public abstract String getPropertyValueAsString();

    /**
     * returns the value associated with an OpenCMIS property.
     *
     * @return list of the values of the object accessed.
     */
    public
    abstract
    List<Object> getPropertyValues();
    
    /**
     * Builds a fresh DSPropertyID from name and type instead of using _dsPropID, so it works even
     * when that field is null.
     */
    public
    QueriedProperty getQueriedProperty() throws DSException
    {
	    DSPropertyID propID = DSPropertyID.create(_propName,_propType);
	    return propID.getQueriedProperty();
    }
    
    public
    void setDSPropertyID(DSPropertyID dsPropID)
    {
    	_dsPropID = dsPropID;
    }

}
