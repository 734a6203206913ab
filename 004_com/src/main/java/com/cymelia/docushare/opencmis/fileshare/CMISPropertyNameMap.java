/*
 * A singleton that maps standard CMIS property names to DS property ids in both directions, with
 * one pair of maps per repository model. The constructor fills the DOCUSHARE maps and the FALCON
 * (_F) maps once. Lookups then pick the pair by a model parameter, or by the model carried by the
 * DS name. Any other model throws DSException, and a name with no entry yields null.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.HashMap;

public enum CMISPropertyNameMap
{
	INSTANCE;

    private HashMap<CMISPropertyName, DSPropertyID> _mapKeyCMIS = new HashMap<CMISPropertyName, DSPropertyID>();
	private HashMap<DSPropertyName, CMISPropertyName> _mapKeyDS = new HashMap<DSPropertyName, CMISPropertyName>();
	/**
	 * The FALCON counterparts of the two maps above. They have no initialiser here and are created
	 * in the constructor.
	 */
	private HashMap<CMISPropertyName, DSPropertyID> _mapKeyCMIS_F;
	private HashMap<DSPropertyName, CMISPropertyName> _mapKeyDS_F;

	private CMISPropertyNameMap()
	{
		// Add entries for standard CMIS properties.
		add("cmis:name", DSPropertyID.DISPLAY_NAME);
		add("cmis:lastModificationDate", DSPropertyID.GET_LAST_MODIFIED);
		add("cmis:creationDate", DSPropertyID.CREATION_DATE);
		add("cmis:parentId", DSPropertyID.PARENTS);
		add("cmis:lastModifiedBy", DSPropertyID.MODIFIED_BY);
		add("cmis:contentStreamLength", DSPropertyID.GET_CONTENT_LENGTH);
		add("cmis:contentStreamMimeType", DSPropertyID.GET_CONTENT_TYPE);
		add("cmis:contentStreamFileName", DSPropertyID.DOCUMENT);
		add("cmis:checkinComment", DSPropertyID.REVISION_COMMENTS);
		add("cmis:versionLabel", DSPropertyID.VERSION_NUMBER);
		add("cmis:createdBy", DSPropertyID.OWNER);

		// Add entries for standard CMIS properties for "Falcon" object model.
		_mapKeyCMIS_F = new HashMap<CMISPropertyName, DSPropertyID>();
		_mapKeyDS_F = new HashMap<DSPropertyName, CMISPropertyName>();

		// Both _F maps must already exist at this point, or add_F would throw
		// NullPointerException.
		add_F("cmis:name", DSPropertyID.F_TITLE);
		add_F("cmis:lastModificationDate", DSPropertyID.F_MODIFIED_DATE);
		add_F("cmis:creationDate", DSPropertyID.F_CREATE_DATE);
		add_F("cmis:parentId", DSPropertyID.F_PARENT);
		add_F("cmis:contentStreamLength", DSPropertyID.F_SIZE_IN_BYTES);
		add_F("cmis:contentStreamMimeType", DSPropertyID.F_MIMETYPE);
		add_F("cmis:contentStreamFileName", DSPropertyID.F_FILENAME);
		add_F("cmis:checkinComment", DSPropertyID.F_REVISION_COMMENTS);
		add_F("cmis:versionLabel", DSPropertyID.F_VERSION_NUMBER);
		add_F("cmis:createdBy", DSPropertyID.F_OWNER);
	}

    /**
     * Fills both directions. The reverse map is keyed by the DS property name rather than the id,
     * so two ids with the same name would overwrite each other there, with the later entry kept.
     */
    private void add(String propertyId, DSPropertyID dsPropID)
	{
		CMISPropertyName cmisPropName = CMISPropertyName.create(propertyId);
		_mapKeyCMIS.put(cmisPropName, dsPropID);
		_mapKeyDS.put(dsPropID.getPropertyName(), cmisPropName);
	}

	private void add_F(String propertyId, DSPropertyID dsPropID)
	{
		CMISPropertyName cmisPropName = CMISPropertyName.create(propertyId);
		_mapKeyCMIS_F.put(cmisPropName, dsPropID);
		_mapKeyDS_F.put(dsPropID.getPropertyName(), cmisPropName);
	}

	/**
	 * A reverse lookup that returns null when the DS name has no CMIS equivalent in the given
	 * model. For example, the name of DISPLAY_NAME under DOCUSHARE gives cmis:name.
	 */
	public CMISPropertyName getCMISPropName(DSPropertyName dsPropName, RepositoryModel repositoryModel) throws DSException
	{
		if (repositoryModel == RepositoryModel.FALCON)
			return _mapKeyDS_F.get(dsPropName);
		else if (repositoryModel == RepositoryModel.DOCUSHARE)
			return _mapKeyDS.get(dsPropName);
		else throw new DSException("Unknown repository model");
	}

	/**
	 * For example, cmis:name gives F_TITLE under FALCON and DISPLAY_NAME under DOCUSHARE, while
	 * cmis:path has no entry and gives null.
	 */
	public DSPropertyID getDSPropertyID(CMISPropertyName cmisPropName, RepositoryModel repositoryModel) throws DSException
	{
		if (repositoryModel == RepositoryModel.FALCON)
			return _mapKeyCMIS_F.get(cmisPropName);
		else if (repositoryModel == RepositoryModel.DOCUSHARE)
			return _mapKeyCMIS.get(cmisPropName);
		else throw new DSException("Unknown repository model");
	}

	public boolean isCMISProperty(DSPropertyName dsPropName) throws DSException
	{
		// The model comes from the name itself rather than from a parameter.
		RepositoryModel repositoryModel = dsPropName.getRepositoryModel();
		if (repositoryModel == RepositoryModel.FALCON)
			return _mapKeyDS_F.containsKey(dsPropName);
		else if (repositoryModel == RepositoryModel.DOCUSHARE)
			return _mapKeyDS.containsKey(dsPropName);
		else throw new DSException("Unknown repository model");
	}
}
