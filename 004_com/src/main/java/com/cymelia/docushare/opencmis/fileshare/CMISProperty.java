package com.cymelia.docushare.opencmis.fileshare;

// Each instance of this class represents a CMIS (local) property together with
// its DS equivalent property (DSPropertyID) and an optional position indicator.

public final class CMISProperty
{
	private DSPropertyName _localName;
	private DSPropertyID _dsPropID;
	private QueriedProperty _queriedPropName;
	private String _position = null;

	// Properties arrive either as "cmis:" names or as DS property ids;
	// see the "create(String ...)" static method below.
	public CMISProperty(CMISPropertyName name, String position, RepositoryModel repositoryModel) throws DSException
	{
		// This is null when the name has no DS mapping in this repository model. getLocalName then
		// yields only the position part.
		_dsPropID = CMISPropertyNameMap.INSTANCE.getDSPropertyID(name,repositoryModel);
		_localName = (_dsPropID==null)? null : _dsPropID.getPropertyName();
		_position = position;
		_queriedPropName = QueriedProperty.create(name);
	}

	public CMISProperty(DSPropertyID dsPropID, String position) throws DSException
	{
		_dsPropID = dsPropID;
		// dsPropID must not be null here.
		_localName = _dsPropID.getPropertyName();
		_position = position;
		_queriedPropName = QueriedProperty.create(dsPropID.getDecoratedName());
	}

	/**
	 * Ids starting with "cmis:" go through the per-model map, even when unmapped. Other ids are
	 * parsed as DS property ids, and null is returned when that fails.
	 */
	public static CMISProperty create(String id, String position, RepositoryModel repositoryModel) throws DSException
	{
		CMISPropertyName cmisPropName = CMISPropertyName.create(id);
		if (cmisPropName != null)
			return new CMISProperty(cmisPropName,position, repositoryModel);
		DSPropertyID dsPropID = DSPropertyID.create(id);
		if(dsPropID==null)
			return null;
		return new CMISProperty(dsPropID,position);
	}

	/**
	 * Returns null when the schema's name and type give no DS property id.
	 */
	public static CMISProperty create(DSPropSchema propSchema) throws DSException
	{
		DSPropertyID dsPropID = DSPropertyID.create(propSchema.getPropertyName(), propSchema.getType());
		if (dsPropID == null)
			return null;
		return new CMISProperty(dsPropID, propSchema.getPosition());
	}

	public DSPropertyID getDSPropertyID()
	{
		return _dsPropID;
	}

	public String getId()
	{
		return _queriedPropName.getId();
	}

	public String getLocalName()
	{
		// This returns the local property name with its position indicator, if any.
		String ret = (_localName==null) ? "" : _localName.toString();
		if (_position != null)
		{
			// Example: local name "title" with position "2" gives "title;2".
			ret = ret + ";" + _position;
		}
		return ret;
	}

	public String getQueryName(RepositoryModel repositoryModel) throws DSException
	{
		return _queriedPropName.getQueryName(repositoryModel);
	}
}
