package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.property.DSPropSetHelper;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.property.DSPropTypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/*
 * Stores PropSets as instance properties on a DocuShare object.
 */

public class DSPropSetHelperImpl implements DSPropSetHelper {
	/*
	 * PropSets are stored as an additional set of properties on the
	 * object that provides the scoping for which they are available.
	 */
	/*
	 * Each property of a PropSet has a description property named
	 * <prefix><n>, where n is the fetch ID number of that property.
	 */
	/*
	 * The description property contains a serialized java.util.Properties
	 * string.
	 */
	/*
	 * The properties in the Properties object contain:
	 * 1.) The name of the PropSet ("propSetName").
	 * 2.) The class name the PropSet belongs to ("className"). If empty,
	 * then this PropSet is not class-specific.
	 * 3.) The name of the property (i.e. "propName") within the PropSet.
	 * 4.) The "fetchID" of the property, which is the ds_rm_FetchID_<n>
	 * name under which the value is stored on the ForThisObject.
	 * NOT the same as the name of the property in the PropSet.
	 * Each ForThisObject has a ds_ps_highestFetchID Integer property
	 * holding the next fetch ID base used for that ForThisObject.
	 */
	/*
	 * The DefaultPropSet is a String property on the ForThisObject
	 * containing "<className>.<propSetName>" (className may be empty).
	 */

    private DSObject forThisObject = null;
    
    // by default, use the non-classification property names
    private String ds_rm_PropSetDescsName = "ds_ps_PropSetDesc_";
    private String ds_ps_DefaultPropSet = "ds_ps_DefaultPropSet";

    public DSPropSetHelperImpl(DSSessionImpl dssession, DSHandle forThisObjectHandle) throws DSException {
        forThisObject = dssession.getObject(forThisObjectHandle, DSSelectSet.NO_PROPERTIES);
        //Set this object to only contain ds_rm classification properties, not all properties.
        ((DSObjectImpl)forThisObject).classificationOnly();
    }
    
    public DSPropSetHelperImpl(DSSessionImpl dssession, DSHandle forThisObjectHandle, boolean doingClassifications) throws DSException {
        forThisObject = dssession.getObject(forThisObjectHandle, DSSelectSet.NO_PROPERTIES);
        if (doingClassifications) {
        	ds_rm_PropSetDescsName = "ds_ps_ClassificationDesc_";
        	ds_ps_DefaultPropSet = "ds_ps_DefaultClassification";
        }
        //Set this object to only contain ds_rm classification properties, not all properties.
        ((DSObjectImpl)forThisObject).classificationOnly();
    }

	/*
	 * Returns all of the classNames that are used
	 * for the PropSets on this object.
	 * The list is a unique set of Strings; duplicates and
	 * null values are thrown out.
	 * If no PropSets are defined, a zero-length String array is 
	 * returned. Never returns null.
	 */
	@Override
	public String[] getPropSetClassNames() throws DSException {
		String[] propSetDescs = getAllPropDescStrings();
		if (propSetDescs == null || propSetDescs.length == 0) {
			return (new String[0]);
		} else {
			HashSet classNames = new HashSet();
			for (int i=0; i<propSetDescs.length; i++) {
				try {
					Properties p = propSetDescToProperty(propSetDescs[i]);
					if (p.getProperty("className") != null) {
						classNames.add(p.getProperty("className"));
					}
				} catch (IOException ioe) {
					throw new DSException(DSException.INTERNAL_ERROR_PROPSET_DESERIALIZATION,
				   					  "Cannot de-serialize Property data from this ds_rm_PropSetDescs: " +
									  propSetDescs[i], ioe);
				}
			}
			return ((String[])classNames.toArray(new String[classNames.size()]));
		}
	}

	private String[] getAllPropDescStrings() throws DSException {
		DSSelectSet ss = new DSSelectSet();
		DSPropDesc[] propDescs = forThisObject.getPropDescs();
		for (int i=0; i<propDescs.length; i++) {
			String nextName = propDescs[i].getName();
			if (nextName.startsWith(ds_rm_PropSetDescsName)) {
				ss.add(nextName);
			}
		}
		forThisObject.load(ss);
		String[] finalValues = new String[ss.size()];
		int next = 0;
		for (Iterator iter = ss.iterator(); iter.hasNext();) {
			finalValues[next++] = (String)forThisObject.get((String)iter.next());
		}
		return (finalValues);
	}

	private Properties propSetDescToProperty(String serializedProperty) 
		throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(serializedProperty.getBytes("UTF-8"));
		Properties p = new Properties();
		p.load(bis);
		return (p);
    }
	
	private String propertiesToString(Properties p)
		throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		p.store(bos, "Internal DocuShare data - do not edit");
		return (bos.toString());
	}

	private Properties[] propSetsToProperties(String[] serializedProperties)
		throws IOException {
		Properties[] properties = new Properties[serializedProperties.length];
		for (int i=0; i<serializedProperties.length; i++) {
			properties[i] = propSetDescToProperty(serializedProperties[i]);
		}
		return (properties);
	}
	/*
	 * Returns all of the PropSet names that have been defined with
	 * the specified className.
	 * If no PropSets are defined for that className, a zero-length
	 * String array is return. Never returns null.
	 */
	@Override
	public String[] getPropSetNames(String className)
		throws DSException {
		String[] propSetDescs = getAllPropDescStrings();
		if (propSetDescs == null || propSetDescs.length == 0) {
			return (new String[0]);
		} else {
			HashSet propSetNames = new HashSet();
			for (int i=0; i<propSetDescs.length; i++) {
				try {
					Properties p = propSetDescToProperty(propSetDescs[i]);
					if (p.getProperty("className") != null &&
					    p.getProperty("propSetName") != null) {
						if (p.getProperty("className").equals(className)) {
							propSetNames.add(p.getProperty("propSetName"));
						}
					}
				} catch (IOException ioe) {
					throw new DSException(DSException.INTERNAL_ERROR_PROPSET_DESERIALIZATION,
				   					  "Cannot de-serialize Property data from this ds_rm_PropSetDescs: " +
									  propSetDescs[i], ioe);
				}
			}
			return ((String[])propSetNames.toArray(new String[propSetNames.size()]));
		}
	}

	/**
	 * Gets a list of class-neutral PropSet names.
	 */
	@Override
	public String[] getPropSetNames()
	throws DSException {
		String[] propSetDescs = getAllPropDescStrings();
		if (propSetDescs == null || propSetDescs.length == 0) {
			return (new String[0]);
		} else {
			HashSet propSetNames = new HashSet();
			for (int i=0; i<propSetDescs.length; i++) {
				try {
					Properties p = propSetDescToProperty(propSetDescs[i]);
					if ((p.getProperty("className") == null || p.getProperty("className").length() == 0) &&
					    p.getProperty("propSetName") != null) {
						propSetNames.add(p.getProperty("propSetName"));
					}
				} catch (IOException ioe) {
					throw new DSException(DSException.INTERNAL_ERROR_PROPSET_DESERIALIZATION,
				   					  "Cannot de-serialize Property data from this ds_rm_PropSetDescs: " +
									  propSetDescs[i], ioe);
				}
			}
			return ((String[])propSetNames.toArray(new String[propSetNames.size()]));
		}
	}
	/*
	 * Get the class-neutral PropSet with the given propSet name.
	 * Returns null if no such PropSet exists; throws an exception
	 * if no PropSets are stored at all.
	 */
	@Override
	public DSPropSet getPropSet(String name)
		throws DSException {
		return (getPropSet(null, name));
	}

	@Override
	public DSPropSet getPropSet(String className, String name)
		throws DSException {
		String[] propSetDescs = getAllPropDescStrings();
		Properties[] propSetData = null;
		try {
			propSetData = propSetsToProperties(propSetDescs);
		} catch (IOException ioe) {
			throw new DSException(DSException.INTERNAL_ERROR_PROPSET_DESERIALIZATION,
				   				  "Cannot de-serialize Property data from this class-name: " +
							      className + "-" + name, ioe);
		}
		if (propSetData == null || propSetData.length == 0) {
			throw new DSException(DSException.NO_SUCH_PROPERTY_SET,
							      "DSPropSet not found under this class name: " + className + " and/or this propset name: " + name);
		} else {
			DSSelectSet ss = new DSSelectSet();
			ArrayList fetchIDs = new ArrayList();
			for (int i=0; i<propSetData.length; i++) {
				boolean useThisOne = false;
				String classNameFromPropSet = propSetData[i].getProperty("className");
				String propSetNameFromPropSet = propSetData[i].getProperty("propSetName");
				if (className == null) {
					if ((classNameFromPropSet == null || classNameFromPropSet.length() == 0) &&
					    propSetNameFromPropSet.equals(name)) {
						useThisOne = true;
					}
				} else {
					if (classNameFromPropSet.equals(className) && 
					    propSetNameFromPropSet.equals(name)) {
						useThisOne = true;
					}
				}
				if (useThisOne) {
					String fetchID = propSetData[i].getProperty("fetchID");
    				ss.add(fetchID);
					fetchIDs.add(fetchID);
				}
			}
			if (fetchIDs.size() == 0) {
				return (null);
			}
			forThisObject.load(ss);
			DSPropDesc[] realPropDescs = forThisObject.getPropDescs();
			DSPropSet finalPropSet = new DSPropSet();
			for (int i=0; i<fetchIDs.size(); i++) {
				String fetchID = (String)fetchIDs.get(i);
				DSPropDesc fetchedPropDesc = null;
				// match this up with the embedded names
				for (int j=0; j<realPropDescs.length; j++) {
					if (realPropDescs[j].getName().equals(fetchID)) {
						fetchedPropDesc = realPropDescs[j];
						break;
					}
				}
				if (fetchedPropDesc != null) {
					String realPropertyName = null;
					for (int j=0; j<propSetData.length; j++) {
						if (propSetData[j].getProperty("fetchID").
						    equals(fetchID)) {
							realPropertyName = propSetData[j].getProperty("propName");
						}
					}
					DSPropertyFactory f = new DSPropertyFactory(realPropertyName,
								   forThisObject.getDSClass().getName(),
						           fetchedPropDesc.getType());
		            Locale[] locales = fetchedPropDesc.getLabelLanguages();
		            if (locales != null) {
		                for(int j = 0; j < locales.length; j++)
		                    f.setPropLabel(fetchedPropDesc.getPropLabel(locales[j]), locales[j]);
		                for(int j = 0; j < locales.length; j++)
		                    f.setPropHelpText(fetchedPropDesc.getPropHelpText(locales[j]), locales[j]);
		            } 
		            f.setCopyOnChangeClass(fetchedPropDesc.isCopyOnChangeClass());
		            f.setIsInstanceProperty(fetchedPropDesc.isInstanceProperty());
		            f.setIsMultiValued(fetchedPropDesc.isMultiValued());
		            f.setIsPrivate(fetchedPropDesc.isPrivate());
		            f.setIsReadonly(fetchedPropDesc.isReadOnly());
		            f.setIsRequired(fetchedPropDesc.isRequired());
		            f.setIsVisible(fetchedPropDesc.isVisible());
		            finalPropSet.addPropVal(f.getPropDesc(), forThisObject.get(fetchID));
				}
			}
			return (finalPropSet);
		}  // end of if statement where propSetData array nonzero
	}

	/*
	 * Returns all of the PropSets on this object.
	 * If no PropSets are defined, a zero-length DSPropSet array is 
	 * returned. Never returns null.
	 * Loads all needed values with a single fetch.
	 */
	public DSPropSet[] getPropSets()
		throws DSException {
		String[] propSetDescs = getAllPropDescStrings();
		Properties[] propSetData = null;
		try {
			propSetData = propSetsToProperties(propSetDescs);
		} catch (IOException ioe) {
			throw new DSException(DSException.INTERNAL_ERROR_PROPSET_DESERIALIZATION,
				   				  "Cannot de-serialize Property data (getting all)", ioe);
		}
		if (propSetData == null || propSetData.length == 0) {
			return (new DSPropSet[0]);
		} else {
			// Now, the fetch:
			// create the distinct PropSets
			DSSelectSet ss = new DSSelectSet();
			// this is the key list of the 
			// fetch IDs for separate PropSets
			Map allFetchIDs = new HashMap();
			for (int i=0; i<propSetData.length; i++) {
                ArrayList fetchIDs = new ArrayList();
				String classNameFromPropSet = propSetData[i].getProperty("className");
				String propSetNameFromPropSet = propSetData[i].getProperty("propSetName");
				String mapKey = ((classNameFromPropSet == null || classNameFromPropSet.length()<=0) ? "" : classNameFromPropSet) +
				         "." +
				         propSetNameFromPropSet;
                allFetchIDs.put(mapKey, fetchIDs);
			}
            for (int i=0; i<propSetData.length; i++) {
				String fetchID = propSetData[i].getProperty("fetchID");
				String classNameFromPropSet = propSetData[i].getProperty("className");
				String propSetNameFromPropSet = propSetData[i].getProperty("propSetName");
				String mapKey = ((classNameFromPropSet == null || classNameFromPropSet.length()<=0) ? "" : classNameFromPropSet) +
				         "." +
				         propSetNameFromPropSet;
				ArrayList fetchIDs = (ArrayList)allFetchIDs.get(mapKey);
				fetchIDs.add(fetchID);
				ss.add(fetchID);
	        }
	        
			forThisObject.load(ss);
			DSPropDesc[] realPropDescs = forThisObject.getPropDescs();
			ArrayList finalPropSets = new ArrayList();
			for (Iterator iter = allFetchIDs.keySet().iterator();iter.hasNext();) {
                ArrayList fetchIDs = (ArrayList)allFetchIDs.get(iter.next());
                DSPropSet finalPropSet = new DSPropSet();
    			for (int i=0; i<fetchIDs.size(); i++) {
    				String fetchID = (String)fetchIDs.get(i);
    				DSPropDesc fetchedPropDesc = null;
    				// match this up with the embedded names
    				for (int j=0; j<realPropDescs.length; j++) {
    					if (realPropDescs[j].getName().equals(fetchID)) {
    						fetchedPropDesc = realPropDescs[j];
    						break;
    					}
    				}
    				if (fetchedPropDesc != null) {
    					String realPropertyName = null;
    					for (int j=0; j<propSetData.length; j++) {
    						if (propSetData[j].getProperty("fetchID").
    						    equals(fetchID)) {
    							realPropertyName = propSetData[j].getProperty("propName");
    						}
    					}
    					DSPropertyFactory f = new DSPropertyFactory(realPropertyName,
    								   forThisObject.getDSClass().getName(),
    						           fetchedPropDesc.getType());
    		            f.setCopyOnChangeClass(fetchedPropDesc.isCopyOnChangeClass());
    		            f.setIsInstanceProperty(fetchedPropDesc.isInstanceProperty());
    		            f.setIsMultiValued(fetchedPropDesc.isMultiValued());
    		            f.setIsPrivate(fetchedPropDesc.isPrivate());
    		            f.setIsReadonly(fetchedPropDesc.isReadOnly());
    		            f.setIsRequired(fetchedPropDesc.isRequired());
    		            f.setIsVisible(fetchedPropDesc.isVisible());
    		            finalPropSet.addPropVal(f.getPropDesc(), forThisObject.get(fetchID));
    				}
    			}
                finalPropSets.add(finalPropSet);
			}
			return ((DSPropSet[])finalPropSets.toArray(new DSPropSet[finalPropSets.size()]));
		}
	}

	/*
	 * Returns the currently-set DefaultPropSet value for this
	 * object. If there is none set, returns null.
	 */
	private String getDefaultPropSetValue()
		throws DSException {
		DSPropDesc[] descs = forThisObject.getPropDescs();
		for (int i=0; i<descs.length; i++) {
			String nextPropName = descs[i].getName();
			if (nextPropName.equals(ds_ps_DefaultPropSet)) {
				return ((String)forThisObject.get(ds_ps_DefaultPropSet));
			}
		}
		return (null);
	}

	// value is "<className>.<propSetName>", or ".<propSetName>" without a class name
	@Override
	public DSPropSet getDefaultPropSet()
		throws DSException {
		String defaultPropSetValue = getDefaultPropSetValue();
		if (defaultPropSetValue == null) {
			return (null);
		}
		String className = null;
		String propSetName = null;
		// parse the value
		if (defaultPropSetValue.substring(0,1).equals(".")) {
			// no class name; leave
			// classname null
			propSetName = defaultPropSetValue.substring(1);
		} else {
			className = defaultPropSetValue.substring(0, defaultPropSetValue.indexOf("."));
			propSetName = defaultPropSetValue.substring(defaultPropSetValue.indexOf(".") + 1);
		}
		return (getPropSet(className, propSetName));
	}

	/*
	 * Sets the DefaultPropSet
	 */
	@Override
	public void setDefaultPropSet(String name)
		throws DSException {
		setDefaultPropSet(null, name);
	}

	@Override
	public void setDefaultPropSet(String className, String name)
		throws DSException {
		String defaultPropSetValue = getDefaultPropSetValue();
		String newDefaultPropSetValue = (className == null ? "" : className) + 
		                                "." +
		                                name;
		if (defaultPropSetValue == null) {
			// add
			forThisObject.addInstanceProperty(ds_ps_DefaultPropSet,
				DSPropTypes.STRING, newDefaultPropSetValue,null,null);
		} else {
			// set
			forThisObject.set(ds_ps_DefaultPropSet,
				newDefaultPropSetValue);
		}
		forThisObject.save();
	}

	/*
	 * Renaming a PropSet is not supported; these do nothing.
	 */
	@Override
	public void changePropSetName(String oldName, String newName)
		throws DSException {
	}

	@Override
	public void changePropSetName(String oldClassName, String oldName, String newClassName, String newName)
		throws DSException {
	}
	/*
	 * Saves a PropSet.
	 * If a PropSet with the same class name and name exists, it is replaced.
	 * Can optionally make all the properties in this set
	 * "private", so end-users can't muck with them.
	 */
	@Override
	public void savePropSet(DSPropSet propSet, String propSetName, boolean isPrivate)
		throws DSException {
		savePropSet(propSet, null, propSetName, isPrivate);
	}

	@Override
	public void savePropSet(DSPropSet propSet, String className, String propSetName, boolean isPrivate)
		throws DSException {
		/*
		 * The values are not stored under the property names of the
		 * DSPropSet but under generated fetch ID names, so that
		 * properties with the same name in different PropSets
		 * do not collide on this object.
		 */
		// load the PropSet description properties and the highest fetch ID into the ForThisObject
		DSSelectSet ss = new DSSelectSet();
		boolean hasPropSetDescs = false;
		boolean hasFetchID = false;
		DSPropDesc[] propDescs = forThisObject.getPropDescs();
		for (int i=0; i<propDescs.length; i++) {
			String nextName = propDescs[i].getName();
			if (nextName.startsWith(ds_rm_PropSetDescsName)) {
				hasPropSetDescs = true;
				ss.add(nextName);
			}
			if (nextName.equals("ds_ps_highestFetchID")) {
				hasFetchID = true;
				ss.add("ds_ps_highestFetchID");
			}
		}
		forThisObject.load(ss);
		int nextFetchID = 1;
		if (hasFetchID) {
			nextFetchID = ((Integer)forThisObject.get("ds_ps_highestFetchID")).intValue();
			nextFetchID += 10;
		}
		if (hasPropSetDescs) {
			for (Iterator iter = ss.iterator(); iter.hasNext();) {
				String nextPropDescPropName = (String)iter.next();
				if (nextPropDescPropName.equals("ds_ps_highestFetchID")) {
					continue;
				}
				String nextPropSetDescString = (String)forThisObject.get(nextPropDescPropName);
				Properties p = null;
				try {
					p = propSetDescToProperty(nextPropSetDescString);
				} catch (IOException ioe) {
					throw new DSException(DSException.INTERNAL_ERROR_PROPSET_DESERIALIZATION,
				   					  "Cannot de-serialize Property data for this property: " +
									  nextPropSetDescString, ioe);
				}
				String classNameFromPropSet = p.getProperty("className");
				String propSetNameFromPropSet = p.getProperty("propSetName");
				boolean oldPropToRemove = false;
				if (className == null) {
					if ((classNameFromPropSet == null || classNameFromPropSet.length() == 0) &&
					    propSetNameFromPropSet.equals(propSetName)) {
						oldPropToRemove = true;
					}
				} else {
					if (classNameFromPropSet.equals(className) &&
					    propSetNameFromPropSet.equals(propSetName)) {
						oldPropToRemove = true;
					}
				}
				if (oldPropToRemove) {
					forThisObject.removeInstanceProperty(p.getProperty("fetchID"));
					forThisObject.removeInstanceProperty(nextPropDescPropName);
				}
			}
		} // end iterating the PropSet descriptions for possible match with new name
		// store each property of the PropSet under a new fetch ID
		DSPropDesc[] descs = propSet.getPropDescs();
		for (int i=0; i<descs.length; i++) {
			// this is the current PropDesc for which we will make a PropSetDesc
			int newFetchID = nextFetchID++;
			DSPropDesc nextDesc = descs[i];
			Properties p = new Properties();
			p.setProperty("className", (className == null ? "" : className));
			p.setProperty("propSetName", propSetName);
			p.setProperty("propName", nextDesc.getName());
			p.setProperty("fetchID", "ds_rm_FetchID_" + Integer.toString(newFetchID));
			String serializedPropDesc = null;
			try {
				serializedPropDesc = propertiesToString(p);
			} catch (IOException ioe) {
				throw new DSException(DSException.INTERNAL_ERROR_PROPSET_DESERIALIZATION,
				   					  "Cannot serialize Property data for this property: " +
									  nextDesc.getName(), ioe);
			}
			// add the serialized prop desc as a <prefix><n> property
			String propSetDescPropName = ds_rm_PropSetDescsName + Integer.toString(newFetchID);
			int type = (nextDesc.getType() == DSPropTypes.MENU ? DSPropTypes.STRING : nextDesc.getType());
			if (isPrivate) {
				forThisObject.addInstancePropertyPrivate(propSetDescPropName,
						DSPropTypes.STRING, serializedPropDesc);
				forThisObject.addInstancePropertyPrivate("ds_rm_FetchID_" + Integer.toString(newFetchID),
						type, propSet.getPropValue(nextDesc.getName())); // do a new set with the value
			} else {
				forThisObject.addInstanceProperty(propSetDescPropName,
						DSPropTypes.STRING, serializedPropDesc, null, null);
				forThisObject.addInstanceProperty("ds_rm_FetchID_" + Integer.toString(newFetchID),
						type, propSet.getPropValue(nextDesc.getName()), null, null); // do a new set with the value
			}
		}
		// note that the highest fetch id never goes back down, even if a PropSet is destroyed.
		// And so the last value of the nextFetchId will be correct
		if (hasFetchID) {
			forThisObject.set("ds_ps_highestFetchID", new Integer(nextFetchID));
		} else {
			forThisObject.addInstanceProperty("ds_ps_highestFetchID",
				DSPropTypes.INTEGER, new Integer(nextFetchID),null,null);
		}
		forThisObject.save();
	}

	/*
	 * Destroys the PropSet.
	 */
	@Override
	public void destroyPropSet(String propSetName)
		throws DSException {
		destroyPropSet(null, propSetName);
	}

	@Override
	public void destroyPropSet(String className, String propSetName)
		throws DSException {
		DSSelectSet ss = new DSSelectSet();
		boolean hasPropSetDescs = false;
		DSPropDesc[] propDescs = forThisObject.getPropDescs();
		for (int i=0; i<propDescs.length; i++) {
			String nextName = propDescs[i].getName();
			if (nextName.startsWith(ds_rm_PropSetDescsName)) {
				hasPropSetDescs = true;
				ss.add(nextName);
			}
		}
		if (! hasPropSetDescs) {
			throw new DSException(DSException.NO_SUCH_PROPERTY_SET,
					"Cannot destroy this prop set with this class name: " + className +
					" and this name: " + propSetName);
		}
		forThisObject.load(ss);
		for (Iterator iter = ss.iterator(); iter.hasNext();) {
			String nextPropDescPropName = (String)iter.next();
			String nextPropSetDescString = (String)forThisObject.get(nextPropDescPropName);
			Properties p = null;
			try {
				p = propSetDescToProperty(nextPropSetDescString);
			} catch (IOException ioe) {
				throw new DSException(DSException.INTERNAL_ERROR_PROPSET_DESERIALIZATION,
			   					  "Cannot de-serialize Property data for this property: " +
								  nextPropSetDescString, ioe);
			}
			String classNameFromPropSet = p.getProperty("className");
			String propSetNameFromPropSet = p.getProperty("propSetName");
			boolean oldPropToRemove = false;
			if (className == null) {
				if ((classNameFromPropSet == null || classNameFromPropSet.length() == 0) &&
				    propSetNameFromPropSet.equals(propSetName)) {
					oldPropToRemove = true;
				}
			} else {
				if (classNameFromPropSet.equals(className) &&
				    propSetNameFromPropSet.equals(propSetName)) {
					oldPropToRemove = true;
				}
			}
			if (oldPropToRemove) {
				forThisObject.removeInstanceProperty(p.getProperty("fetchID"));
				forThisObject.removeInstanceProperty(nextPropDescPropName);
			}
				
		}
		forThisObject.save();
	}
}
