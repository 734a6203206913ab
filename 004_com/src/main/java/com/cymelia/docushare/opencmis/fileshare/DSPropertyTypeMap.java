/*
 * Translates a DSPropertyType into the OpenCMIS PropertyType used to expose it. The lookup goes
 * through a single enum instance whose table is filled once in its constructor.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.HashMap;

import org.apache.chemistry.opencmis.commons.enums.PropertyType;

public
enum DSPropertyTypeMap
{
	INSTANCE;

	private HashMap<DSPropertyType,PropertyType> _typesMap = new HashMap<DSPropertyType,PropertyType>();

	private DSPropertyTypeMap()
	{
		_typesMap.put(DSPropertyType.BIGDECIMAL, PropertyType.DECIMAL);
		_typesMap.put(DSPropertyType.BOOLEAN, PropertyType.BOOLEAN);
		_typesMap.put(DSPropertyType.DATE, PropertyType.DATETIME);
		_typesMap.put(DSPropertyType.EMAIL, PropertyType.STRING);
		_typesMap.put(DSPropertyType.FLOAT, PropertyType.DECIMAL);
		_typesMap.put(DSPropertyType.HANDLE_LIST, PropertyType.STRING);
		_typesMap.put(DSPropertyType.HANDLE_REFERENCE, PropertyType.STRING);
		_typesMap.put(DSPropertyType.INTEGER, PropertyType.INTEGER);
		// LONG shares INTEGER with INTEGER, and FLOAT shares DECIMAL with BIGDECIMAL, so the
		// mapping is many-to-one and cannot be inverted.
		_typesMap.put(DSPropertyType.LONG, PropertyType.INTEGER);
		_typesMap.put(DSPropertyType.MENU, PropertyType.STRING);
		_typesMap.put(DSPropertyType.STRING, PropertyType.STRING);
		_typesMap.put(DSPropertyType.TEXT, PropertyType.STRING);
		_typesMap.put(DSPropertyType.URL, PropertyType.URI);

		//
		// Unsupported property types map to String property type
		//
		_typesMap.put(DSPropertyType.UNSUPPORTED, PropertyType.STRING);
	}

	public
	PropertyType get(DSPropertyType dsPropType)
	{
		// Types with no entry yield null, as does a null argument. These are SCHEMATA, VERSIONS,
		// PATHS_TO_ROOT, DOCUMENT_TREE, LICENSE and F_REFERENCE. UNSUPPORTED yields STRING.
		return _typesMap.get(dsPropType);
	}
}
