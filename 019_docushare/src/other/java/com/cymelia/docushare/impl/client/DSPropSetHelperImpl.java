package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.property.DSPropSetHelper;
import com.cymelia.docushare.property.DSPropertyFactory;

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

public class DSPropSetHelperImpl implements DSPropSetHelper
	{
	private DSObject forThisObject = null;	// the object to operate on

	private String ds_rm_PropSetDescsName = "ds_ps_PropSetDesc_";
	private String ds_ps_DefaultPropSet = "ds_ps_DefaultPropSet";
 
	public DSPropSetHelperImpl(DSSessionImpl dssession, DSHandle forThisObjectHandle) throws DSException
		{
		forThisObject = dssession.getObject(forThisObjectHandle, DSSelectSet.NO_PROPERTIES);
		((DSObjectImpl) forThisObject).classificationOnly();
		}
 
	public DSPropSetHelperImpl(DSSessionImpl dssession, DSHandle forThisObjectHandle, boolean doingClassifications) throws DSException
		{
		forThisObject = dssession.getObject(forThisObjectHandle, DSSelectSet.NO_PROPERTIES);

		if (doingClassifications==true)
			{
			ds_rm_PropSetDescsName = "ds_ps_ClassificationDesc_";
			ds_ps_DefaultPropSet = "ds_ps_DefaultClassification";
			}

		((DSObjectImpl) forThisObject).classificationOnly();
		}

	public String[] getPropSetClassNames() throws DSException
		{
		String[] propSetDescs = getAllPropDescStrings();

		if ((propSetDescs==null) || (propSetDescs.length==0))
			{
			return new String[0];
			}

		HashSet classNames = new HashSet();

		for (int i=0; i<propSetDescs.length; i++)
			{
			try
				{
				Properties p = propSetDescToProperty(propSetDescs[i]);

				if (p.getProperty("className")!=null)
					{
					classNames.add(p.getProperty("className"));
					}
				}
			catch (IOException ioe)
				{
				throw new DSException(41, "Cannot de-serialize Property data from this ds_rm_PropSetDescs: " + propSetDescs[i], ioe);
				}
			}

		return (String[]) (String[]) classNames.toArray(new String[classNames.size()]);
		}

	private String[] getAllPropDescStrings() throws DSException
		{
		DSSelectSet ss = new DSSelectSet();

		DSPropDesc[] propDescs = forThisObject.getPropDescs();

		for (int i=0; i<propDescs.length; i++)
			{
			String nextName = propDescs[i].getName();

			if (nextName.startsWith(ds_rm_PropSetDescsName)==true)
				{
				ss.add(nextName);
				}
			}

		forThisObject.load(ss);

		String[] finalValues = new String[ss.size()];

		int next = 0;

		Iterator iter = ss.iterator();

		while (iter.hasNext())
			{
			finalValues[next++] = (String) forThisObject.get((String) iter.next());
			}

		return finalValues;
		}

	private Properties propSetDescToProperty(String serializedProperty) throws IOException
		{
		ByteArrayInputStream bis = new ByteArrayInputStream(serializedProperty.getBytes());

		Properties p = new Properties();

		p.load(bis);

		return p;
		}

	private String propertiesToString(Properties p) throws IOException
		{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		p.store(bos, "Internal DocuShare data - do not edit");

		return bos.toString();
		}

	private Properties[] propSetsToProperties(String[] serializedProperties) throws IOException
		{
		Properties[] properties = new Properties[serializedProperties.length];

		for (int i=0; i<serializedProperties.length; i++)
			{
			properties[i] = propSetDescToProperty(serializedProperties[i]);
			}

		return properties;
		}

	public String[] getPropSetNames(String className) throws DSException
		{
		String[] propSetDescs = getAllPropDescStrings();

		if ((propSetDescs==null) || (propSetDescs.length==0))
			{
			return new String[0];
			}

		HashSet propSetNames = new HashSet();

		for (int i=0; i<propSetDescs.length; i++)
			{
			try
				{
				Properties p = propSetDescToProperty(propSetDescs[i]);

				if ((p.getProperty("className")!=null) && (p.getProperty("propSetName")!=null))
					{
					if (p.getProperty("className").equals(className)==true)
						{
						propSetNames.add(p.getProperty("propSetName"));
						}
					}
				}
			catch (IOException ioe)
				{
				throw new DSException(41, "Cannot de-serialize Property data from this ds_rm_PropSetDescs: " + propSetDescs[i], ioe);
				}
			}

		return (String[]) (String[]) propSetNames.toArray(new String[propSetNames.size()]);
		}

	public String[] getPropSetNames() throws DSException
		{
		String[] propSetDescs = getAllPropDescStrings();

		if ((propSetDescs==null) || (propSetDescs.length==0))
			{
			return new String[0];
			}

		HashSet propSetNames = new HashSet();

		for (int i=0; i<propSetDescs.length; i++)
			{
			try
				{
				Properties p = propSetDescToProperty(propSetDescs[i]);

				if ((p.getProperty("className")==null) || (p.getProperty("className").length()==0))
					{
					if (p.getProperty("propSetName")!=null)
						{
						propSetNames.add(p.getProperty("propSetName"));
						}
					}
				}
			catch (IOException ioe)
				{
				throw new DSException(41, "Cannot de-serialize Property data from this ds_rm_PropSetDescs: " + propSetDescs[i], ioe);
				}
			}

		return (String[]) (String[]) propSetNames.toArray(new String[propSetNames.size()]);
		}

	public DSPropSet getPropSet(String name) throws DSException
		{
		return getPropSet(null, name);
		}

	public DSPropSet getPropSet(String className, String name) throws DSException
		{
		String[] propSetDescs = getAllPropDescStrings();

		Properties[] propSetData = null;

		try
			{
			propSetData = propSetsToProperties(propSetDescs);
			}
		catch (IOException ioe)
			{
			throw new DSException(41, "Cannot de-serialize Property data from this class-name: " + className + "-" + name, ioe);
			}

		if ((propSetData==null) || (propSetData.length==0))
			{
			throw new DSException(42, "DSPropSet not found under this class name: " + className + " and/or this propset name: " + name);
			}

		DSSelectSet ss = new DSSelectSet();

		ArrayList fetchIDs = new ArrayList();

		for (int i=0; i<propSetData.length; i++)
			{
			boolean useThisOne = false;

			String classNameFromPropSet = propSetData[i].getProperty("className");
			String propSetNameFromPropSet = propSetData[i].getProperty("propSetName");

			if (className==null)
				{
				if ((classNameFromPropSet==null) || (classNameFromPropSet.length()==0))
					{
					if (propSetNameFromPropSet.equals(name)==true)
						{
						useThisOne = true;
						}
					}
				}
			else
				{
				if (classNameFromPropSet.equals(className)==true)
					{
					if (propSetNameFromPropSet.equals(name)==true)
						{
						useThisOne = true;
						}
					}
				}

			if (useThisOne==true)
				{
				String fetchID = propSetData[i].getProperty("fetchID");

				ss.add(fetchID);
				fetchIDs.add(fetchID);
				}
			}

		if (fetchIDs.size()==0)
			{
			return null;
			}

		forThisObject.load(ss);	// to load in values for the values (we did load in desc's above to give us the FetchIDs)

		DSPropDesc[] realPropDescs = forThisObject.getPropDescs();

		DSPropSet finalPropSet = new DSPropSet();

		for (int i=0; i<fetchIDs.size(); i++)
			{
			String fetchID = (String) fetchIDs.get(i);

			DSPropDesc fetchedPropDesc = null;

			for (int j=0; j<realPropDescs.length; j++)
				{
				if (realPropDescs[j].getName().equals(fetchID)==true)
					{
					fetchedPropDesc = realPropDescs[j];

					break;
					}
				}

			if (fetchedPropDesc!=null)
				{
				String realPropertyName = null;

				for (int j=0; j<propSetData.length; j++)
					{
					if (propSetData[j].getProperty("fetchID").equals(fetchID)==true)
						{
						realPropertyName = propSetData[j].getProperty("propName");
						}
					}

				DSPropertyFactory f = new DSPropertyFactory(realPropertyName, forThisObject.getDSClass().getName(), fetchedPropDesc.getType());

				Locale[] locales = fetchedPropDesc.getLabelLanguages();

				if (locales!=null)
					{
					for (int j=0; j<locales.length; j++)
						{
						f.setPropLabel(fetchedPropDesc.getPropLabel(locales[j]), locales[j]);
						}

					for (int j=0; j<locales.length; j++)
						{
						f.setPropHelpText(fetchedPropDesc.getPropHelpText(locales[j]), locales[j]);
						}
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

		return finalPropSet;
		}

	public DSPropSet[] getPropSets() throws DSException
		{
		String[] propSetDescs = getAllPropDescStrings();

		Properties[] propSetData = null;

		try
			{
			propSetData = propSetsToProperties(propSetDescs);
			}
		catch (IOException ioe)
			{
			throw new DSException(41, "Cannot de-serialize Property data (getting all)", ioe);
			}

		if ((propSetData==null) || (propSetData.length==0))
			{
			return new DSPropSet[0];
			}

		DSSelectSet ss = new DSSelectSet();

		Map allFetchIDs = new HashMap();

		for (int i=0; i<propSetData.length; i++)
			{
			ArrayList fetchIDs = new ArrayList();

			String classNameFromPropSet = propSetData[i].getProperty("className");
			String propSetNameFromPropSet = propSetData[i].getProperty("propSetName");

			String mapKey = ((classNameFromPropSet!=null) && (classNameFromPropSet.length()>0) ? classNameFromPropSet : "") + "." + propSetNameFromPropSet;

			allFetchIDs.put(mapKey, fetchIDs);
			}

		for (int i=0; i<propSetData.length; i++)
			{
			String fetchID = propSetData[i].getProperty("fetchID");

			String classNameFromPropSet = propSetData[i].getProperty("className");
			String propSetNameFromPropSet = propSetData[i].getProperty("propSetName");

			String mapKey = ((classNameFromPropSet!=null) && (classNameFromPropSet.length()>0) ? classNameFromPropSet : "") + "." + propSetNameFromPropSet;

			ArrayList fetchIDs = (ArrayList) allFetchIDs.get(mapKey);

			fetchIDs.add(fetchID);

			ss.add(fetchID);
			}

		forThisObject.load(ss);	// to load in values for the values (we did load in desc's above to give us the FetchIDs)

		DSPropDesc[] realPropDescs = forThisObject.getPropDescs();

		ArrayList finalPropSets = new ArrayList();

		Iterator iter = allFetchIDs.keySet().iterator();

		while (iter.hasNext())
			{
			ArrayList fetchIDs = (ArrayList) allFetchIDs.get(iter.next());

			DSPropSet finalPropSet = new DSPropSet();

			for (int i=0; i<fetchIDs.size(); i++)
				{
				String fetchID = (String) fetchIDs.get(i);

				DSPropDesc fetchedPropDesc = null;

				for (int j=0; j<realPropDescs.length; j++)
					{
					if (realPropDescs[j].getName().equals(fetchID)==true)
						{
						fetchedPropDesc = realPropDescs[j];

						break;
						}
					}

				if (fetchedPropDesc!=null)
					{
					String realPropertyName = null;

					for (int j=0; j<propSetData.length; j++)
						{
						if (propSetData[j].getProperty("fetchID").equals(fetchID)==true)
							{
							realPropertyName = propSetData[j].getProperty("propName");
							}
						}

					DSPropertyFactory f = new DSPropertyFactory(realPropertyName, forThisObject.getDSClass().getName(), fetchedPropDesc.getType());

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

		return (DSPropSet[]) (DSPropSet[]) finalPropSets.toArray(new DSPropSet[finalPropSets.size()]);
		}

	private String getDefaultPropSetValue() throws DSException
		{
		DSPropDesc[] descs = forThisObject.getPropDescs();

		for (int i=0; i<descs.length; i++)
			{
			String nextPropName = descs[i].getName();

			if (nextPropName.equals(ds_ps_DefaultPropSet)==true)
				{
				return (String) forThisObject.get(ds_ps_DefaultPropSet);
				}
			}

		return null;
		}

	public DSPropSet getDefaultPropSet() throws DSException
		{
		String defaultPropSetValue = getDefaultPropSetValue();

		if (defaultPropSetValue==null)
			{
			return null;
			}

		String className = null;
		String propSetName = null;

		if (defaultPropSetValue.substring(0, 1).equals(".")==true)
			{
			propSetName = defaultPropSetValue.substring(1);
			}
		else
			{
			className = defaultPropSetValue.substring(0, defaultPropSetValue.indexOf("."));
			propSetName = defaultPropSetValue.substring(defaultPropSetValue.indexOf(".") + 1);
			}

		return getPropSet(className, propSetName);
		}

	public void setDefaultPropSet(String name) throws DSException
		{
		setDefaultPropSet(null, name);
		}

	public void setDefaultPropSet(String className, String name) throws DSException
		{
		String defaultPropSetValue = getDefaultPropSetValue();

		String newDefaultPropSetValue = (className==null ? "" : className) + "." + name;

		if (defaultPropSetValue==null)
			{
			forThisObject.addInstanceProperty(ds_ps_DefaultPropSet, 10, newDefaultPropSetValue, null, null);
			}
		else
			{
			forThisObject.set(ds_ps_DefaultPropSet, newDefaultPropSetValue);
			}
	
		forThisObject.save();
		}

	public void changePropSetName(String oldName, String newName) throws DSException
		{
		}

	public void changePropSetName(String oldClassName, String oldName, String newClassName, String newName) throws DSException
		{
		}

	public void savePropSet(DSPropSet propSet, String propSetName, boolean isPrivate) throws DSException
		{
		savePropSet(propSet, null, propSetName, isPrivate);
		}

	public void savePropSet(DSPropSet propSet, String className, String propSetName, boolean isPrivate) throws DSException
		{
		DSSelectSet ss = new DSSelectSet();

		boolean hasPropSetDescs = false;
		boolean hasFetchID = false;

		DSPropDesc[] propDescs = forThisObject.getPropDescs();

		for (int i=0; i<propDescs.length; i++)
			{
			String nextName = propDescs[i].getName();

			if (nextName.startsWith(ds_rm_PropSetDescsName)==true)
				{
				hasPropSetDescs = true;

				ss.add(nextName);
				}

			if (nextName.equals("ds_ps_highestFetchID")==true)
				{
				hasFetchID = true;

				ss.add("ds_ps_highestFetchID");
				}
			}

		forThisObject.load(ss);

		int nextFetchID = 1;

		if (hasFetchID==true)
			{
			nextFetchID = ((Integer) forThisObject.get("ds_ps_highestFetchID")).intValue() + 10;
			}

		if (hasPropSetDescs==true)
			{
			Iterator iter = ss.iterator();

			while (iter.hasNext())
				{
				String nextPropDescPropName = (String) iter.next();

				if (nextPropDescPropName.equals("ds_ps_highestFetchID")==true)
					{
					continue;
					}

				String nextPropSetDescString = (String) forThisObject.get(nextPropDescPropName);

				Properties p = null;

				try
					{
					p = propSetDescToProperty(nextPropSetDescString);
					}
				catch (IOException ioe)
					{
					throw new DSException(41, "Cannot de-serialize Property data for this property: " + nextPropSetDescString, ioe);
					}

				String classNameFromPropSet = p.getProperty("className");
				String propSetNameFromPropSet = p.getProperty("propSetName");

				boolean oldPropToRemove = false;

				if (className==null)
					{
					if ((classNameFromPropSet==null) || (classNameFromPropSet.length()==0))
						{
						if (propSetNameFromPropSet.equals(propSetName)==true)
							{
							oldPropToRemove = true;
							}
						}
					}
				else
					{
					if (classNameFromPropSet.equals(className)==true)
						{
						if (propSetNameFromPropSet.equals(propSetName)==true)
							{
							oldPropToRemove = true;
							}
						}
					}

				if (oldPropToRemove==true)
					{
					forThisObject.removeInstanceProperty(p.getProperty("fetchID"));

					forThisObject.removeInstanceProperty(nextPropDescPropName);
					}
				}
			}

		DSPropDesc[] descs = propSet.getPropDescs();

		for (int i=0; i<descs.length; i++)
			{
			int newFetchID = nextFetchID++;

			DSPropDesc nextDesc = descs[i];

			Properties p = new Properties();

			p.setProperty("className", (className==null ? "" : className));
			p.setProperty("propSetName", propSetName);
			p.setProperty("propName", nextDesc.getName());

			String fetchIDString = "ds_rm_FetchID_" + Integer.toString(newFetchID);

			p.setProperty("fetchID", fetchIDString);

			String serializedPropDesc = null;

			try
				{
				serializedPropDesc = propertiesToString(p);
				}
			catch (IOException ioe)
				{
				throw new DSException(41, "Cannot serialize Property data for this property: " + nextDesc.getName(), ioe);
				}

			String propSetDescPropName = ds_rm_PropSetDescsName + Integer.toString(newFetchID);

			// type 20 values are stored as type 10
			int type = (nextDesc.getType()==20 ? 10 : nextDesc.getType());

			if (isPrivate==true)
				{
				forThisObject.addInstancePropertyPrivate(propSetDescPropName, 10, serializedPropDesc);

				forThisObject.addInstancePropertyPrivate(fetchIDString, type, propSet.getPropValue(nextDesc.getName()));
				}
			else
				{
				forThisObject.addInstanceProperty(propSetDescPropName, 10, serializedPropDesc, null, null);

				forThisObject.addInstanceProperty(fetchIDString, type, propSet.getPropValue(nextDesc.getName()), null, null);
				}
			}

		if (hasFetchID==true)
			{
			forThisObject.set("ds_ps_highestFetchID", new Integer(nextFetchID));
			}
		else
			{
			forThisObject.addInstanceProperty("ds_ps_highestFetchID", 1, new Integer(nextFetchID), null, null);
			}

		forThisObject.save();
		}

	public void destroyPropSet(String propSetName) throws DSException
		{
		destroyPropSet(null, propSetName);
		}

	public void destroyPropSet(String className, String propSetName) throws DSException
		{
		DSSelectSet ss = new DSSelectSet();

		boolean hasPropSetDescs = false;

		DSPropDesc[] propDescs = forThisObject.getPropDescs();

		for (int i=0; i<propDescs.length; i++)
			{
			String nextName = propDescs[i].getName();

			if (nextName.startsWith(ds_rm_PropSetDescsName)==true)
				{
				hasPropSetDescs = true;

				ss.add(nextName);
				}
			}

		if (hasPropSetDescs==false)
			{
			throw new DSException(42, "Cannot destroy this prop set with this class name: " + className + " and this name: " + propSetName);
			}

		forThisObject.load(ss);

		Iterator iter = ss.iterator();

		while (iter.hasNext())
			{
			String nextPropDescPropName = (String) iter.next();

			String nextPropSetDescString = (String) forThisObject.get(nextPropDescPropName);

			Properties p = null;

			try
				{
				p = propSetDescToProperty(nextPropSetDescString);
				}
			catch (IOException ioe)
				{
				throw new DSException(41, "Cannot de-serialize Property data for this property: " + nextPropSetDescString, ioe);
				}

			String classNameFromPropSet = p.getProperty("className");
			String propSetNameFromPropSet = p.getProperty("propSetName");

			boolean oldPropToRemove = false;

			if (className==null)
				{
				if ((classNameFromPropSet==null) || (classNameFromPropSet.length()==0))
					{
					if (propSetNameFromPropSet.equals(propSetName)==true)
						{
						oldPropToRemove = true;
						}
					}
				}
			else
				{
				if (classNameFromPropSet.equals(className)==true)
					{
					if (propSetNameFromPropSet.equals(propSetName)==true)
						{
						oldPropToRemove = true;
						}
					}
				}

			if (oldPropToRemove==true)
				{
				forThisObject.removeInstanceProperty(p.getProperty("fetchID"));

				forThisObject.removeInstanceProperty(nextPropDescPropName);
				}
			}
		
		forThisObject.save();
		}
	}
