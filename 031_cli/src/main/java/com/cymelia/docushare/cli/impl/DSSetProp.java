package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.cli.Utils;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * This class is a command to set property values on an object.<br>
 * 
 */
public class DSSetProp extends DSCommand {
	static final String 	msgChange 				= "dssetprop.change";
	static final String 	msgNoChange 			= "dssetprop.nochange";
	
	static final String 	replaceOption 			= "-replace";
	static final String 	appendOption 			= "-append";

	
	// usage: dssetprop <objhandle> <propname> <propvalue> [<propname> <propvalue>...]
	// register options here
	static {
		registerCommandName("dssetprop");
		registerOption("-u", getMessage("help.user"), 4);
		registerOption(replaceOption, "Used for parent property, replace existing parent(s).", 0);
		registerOption(appendOption, "\tUsed for parent property, append to current parent\n\t\t\tlist. If both replace and append option are enabled,\n\t\t\ttreat as append. If -q enabled, append option will\n\t\t\tbe enabled by default unless replace is enabled.", 0);

	}

	static boolean replace = false;
	static boolean append = false;

	
	/** 
	 * Constructor.
	 */
	public DSSetProp() {
		logFile = "dssetprop.log";
		_dscLog = DSLogger.getInstance(DSSetProp.class);
		
		try {
			com.cymelia.docushare.cli.Utils.initProps();
		} catch (Exception e) {
			printErrorMessage(e.toString());
		}
	}

	
	/** 
	 * Run this command.
	 * 
	 * @exception CommandException General exception.
	 * @exception DSException DocuShare API exception.
	 */
	@Override
	public void run() throws CommandException, DSException {
		createLocalSession();
		
		// -u <handle> option
		if(hasOption("-u")) {			
			DSHandle userHandle = (DSHandle)getOption("-u");
			// check that this is a user object
			if(!userHandle.getClassName().equals("User"))
				throw new CommandException(3403, "-u " + userHandle.toString());
			// this gets the login principal object for the handle
			DSLoginPrincipal dsUser = (DSLoginPrincipal)dssession.getObject(userHandle, DSSelectSet.NO_PROPERTIES);
			
			if(dsUser == null)
				throw new CommandException(3402, userHandle.toString());
			setLoginPrincipal(dsUser.getHandle());
		}
		
		if(hasOption(replaceOption))
			replace = true;
				
		if(hasOption(appendOption))
			append = true;
		
		if(replace && append) {
			append = true;
			replace = false;
		}
		
		if(quietMode && !replace)
			append = true;

		// get the target handle
		_dscLog.debug("run(): " + "handle=" + args[0] + ",args.length=" + args.length);
		Map propMap = new HashMap();
		propMap.put("handle", args[0]);
		
		String[] tuple = new String[2];
		// using the args, create a set of name/value pairs
		for(int i = 1; i < args.length; i+=2) {
			tuple = Utils.parsePropArg(args, i);
			_dscLog.debug("args[0]="+args[0]+"\ttuple[0]=" + tuple[0]);
			
			if(args[0].equalsIgnoreCase("server") && tuple[0].equals("logLevel")){	// for  Server logLevel  propetry. 
			        StringBuffer buf = new StringBuffer();
				buf.append("Please input the service name for (logLevel) property: DSServer (S), or Database_JDBC (D) ");
				consoleOut(buf.toString());  
				System.out.print(">");			        
				String compname = consoleIn("DSServer");	// default is DSServer
				if (compname.equalsIgnoreCase("DSServer") || compname.equalsIgnoreCase("S") )
					tuple[0] = "DSServer.logLevel";
				else if (compname.equalsIgnoreCase("Database_JDBC") || compname.equalsIgnoreCase("D") )
					tuple[0] = "Database_JDBC.logLevel";					
				_dscLog.debug("(logLevel) is set to "+ tuple[0]);
			}
			propMap.put(tuple[0], tuple[1]);
		}
				
		// determine if this is for server or object
		if(args[0].equalsIgnoreCase("server")) {
			setServerProps(propMap);
		}
		else {
			// parse handle
			Utils.parseHandle(args[0], dssession);

			// set the object properties
			setObjectProperties(args[0], propMap);
		}
		
		_dscLog.info("Done.");
	}
	
	// set the server props, must test if prop writable
	private boolean setServerProps(Map pMap) throws CommandException, DSException {
		boolean changed = false;
		// first arg is target handle
		Iterator iter = pMap.entrySet().iterator();
		Properties dswsProps = null;
		AmberSettingsBean amberProps = null;
		IConfigurable amberClient = null;
		DSCommonPropsBean dsCommon = null;
		JDBCPropertyBean jdbcProps = null;
		IConfigurable jdbcClient = null;
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			String pname = (String)entry.getKey();
			
			// handle is already used
			if(pname.equals("handle"))
				continue;
				
			// can't set on password prop
			if(pname.indexOf("password") != -1)
				continue;
			
			Object pvalue = entry.getValue();
			
			// determine property of targetHandle
			String className = Utils.parseServerProps(pname, dssession);
			if(className.equals("")) {
				printMessage(DSPriority.TRACE, "\t" + Utils.padString(pname) + ": ***not a valid Server Property. ");
			}
			else {
				// check to see that this is a writable prop			
				if(!Utils.isWritableProps(pname)) {
					printMessage(DSPriority.TRACE, "\t" + Utils.padString(pname) + ": ***read-only Server Property, cannot be set. ");
					continue;
				}
				
				// if logLevel,  entry is either Database_JDBC.logLevel or DSServer.logLevel. Reassign it as logLevel.
				if (pname.equals("DSServer.logLevel") || pname.equals("Database_JDBC.logLevel"))
					pname = "logLevel";
				
				_dscLog.debug("setServerProps(), pname =" +pname + "    comp =" +className );
 				
				try{					
					if(className.equals("Server"))
						changed |= setServerProperty(pname, pvalue);
					else if(className.equals("amber.properties")){
						amberClient = (IConfigurable)DSConnect.connect("Amber", ServiceLocator.CONFIG);	// create the  client
						if (amberClient != null)
							amberProps = (AmberSettingsBean) amberClient.getConfig("123");					
						setAmberEntries(amberProps,  pname, (String)pvalue, pMap);					
						if (amberClient != null)
							amberClient.setConfig(amberProps, "123");
						dssession.getAdminSession().configChanged("Amber");
					}
					else if(className.equals("DSWebServlet.properties")) {
						if(dswsProps == null)
							dswsProps = createBean("DSWebServlet.properties");
						
						if(setCompProperty(dswsProps, pname, pvalue)) {
							dswsProps.setProperty(pname,(String)pvalue);
							changed = true;
						}
					}
					else if(className.equals("DSCommon.properties")) {													
						IConfigurable commonClient = (IConfigurable)DSConnect.connect("Common", ServiceLocator.CONFIG);
						if (commonClient != null)
							dsCommon = (DSCommonPropsBean) commonClient.getConfig("123");
						else {
							String configFile = DSUtil.getConfigLocation("DSCommon.properties");
							dsCommon = new DSCommonPropsBean();
							dsCommon.load(configFile);
						}
						setCommonEntries(dsCommon, pname, (String)pvalue);						
						// store the config here if not client
						if (commonClient != null)
							commonClient.setConfig(dsCommon, "123");
						else
							dsCommon.store(DSUtil.getConfigLocation("DSCommon.properties"));
					}
					else if(className.equals("Notification.properties")) {
					// nothing to set here
						
					}
					else if(className.equals("JDBCPropertyBean.properties")) {
						jdbcClient = (IConfigurable)DSConnect.connect("Database_JDBC", ServiceLocator.CONFIG);
						if (jdbcClient != null)
							jdbcProps = (JDBCPropertyBean) jdbcClient.getConfig("123");	
						else {
							String configFile = DSUtil.getConfigLocation("JDBCPropertyBean.properties");
							jdbcProps = new JDBCPropertyBean();
							jdbcProps.load(configFile);
						}
						setJdbcEntries(jdbcProps, pname, (String)pvalue);						
						// store the config here if not client
						if (jdbcClient != null)
							jdbcClient.setConfig(jdbcProps, "123");
						else
							jdbcProps.store(DSUtil.getConfigLocation("JDBCPropertyBean.properties"));
					}
					else
						printMessage(DSPriority.WARN, "*** "+pname+" is not an valid server property.");
													
				}catch(Exception e){
					// cannot set this server properties, throw exception.
					throw new CommandException(3400, "Set property (" +  pname + ") to (" +pvalue + ") failed!");
				}
				
			}
		}
		
		// if no changes then quit
		if(!changed)
			return false;

		if(dswsProps != null)
			storeBean("DSWebServlet.properties", dswsProps);	
		
		return true;
	}
	
	private Properties createBean(String compName) throws CommandException {
		Properties compBean = null;
		try {
			// create file url string
			String configFile = DSUtil.getConfigLocation(compName);
			// create Properties object from the file
			compBean = new Properties();
			FileInputStream instream = new FileInputStream(new File(configFile) );
			compBean.load(instream);
			instream.close();			
		}
		catch(Exception e) {
			throw new CommandException(19, "couldn't find config file '" + compName + "'", e);
		}
		
		return compBean;
	}

	private void storeBean(String compName, Properties compBean) throws CommandException {
		try {
			// create file url string
			String configFile = DSUtil.getConfigLocation(compName);
			File outFile = new File(configFile);
			printMessage(DSPriority.DEBUG,"outfile ("+outFile.toString()+") path="+outFile.getPath() +", url="+outFile.toURL().toString() );
			// write out the properties
			FileOutputStream outstream = new FileOutputStream(outFile);
			compBean.store(outstream, compName+" Properties - DO NOT EDIT ");
			outstream.close();
			printMessage(DSPriority.TRACE, "Server config (" + configFile + ") was stored.");			
		}
		catch(Exception e) {
			throw new CommandException(19, "couldn't create config file '" + compName + "'", e);
		}
	}

	// the bean is stored by the configFile compName
	private boolean setCompProperty(Properties compMap, String pname, Object pvalue) {
		
		if(!compMap.getProperty(pname).equalsIgnoreCase((String)pvalue)) {
			printMessage(DSPriority.DEBUG, "Server property (" + pname + ") value was changed to (" + pvalue.toString() + ").");
			return true;
		}
		else
			printMessage(DSPriority.DEBUG, "Server property (" + pname + ") value was not changed.");
		
		return false;
	}

	
	// using the property bean, set the properties
	private boolean setObjectProperties(String target, Map pMap) throws CommandException, DSException {
		boolean changed = false;
		
		_dscLog.debug("setObjectProperties(): " + "handle="+target + " propMap.size="+pMap.size());
		
		DSObject dsObject = dssession.getObject(new DSHandle(target), DSSelectSet.NO_PROPERTIES);
		if(dsObject == null)
			throw new CommandException(3402, target);
			
		DSClass dsClass = dsObject.getDSClass();
				
		DSProperties dsProps = new DSProperties(dsClass);
		if(dsProps == null)
			throw new CommandException(1100, "Unable to get dsproperties");
					
		// first, we must check the class of target to determine allowable property values
		String className = dsClass.getOriginalClassName();

		// check title property
		String rawTitle = (String)pMap.get("title");
		
		// if no title given then get the title
		if(rawTitle == null) {
			if(className.equals("User")) {
				pMap = changeUserProp(dsObject, pMap);
			}
		}
		else if(rawTitle.equals("")) {
			// if not the right size to fill Map then find out what value to use
			
			// first check for Version and get Document's title in that case
			if(className.equals("Version")) 
				pMap = changeVersionProp(dsObject, pMap);					
		}
			
		// similar checks for Event
		if(className.equals("Event")) {
			pMap = changeEventProp(dsObject, pMap);
		}
						
		// iterate through name/value pairs
		Iterator iter = pMap.entrySet().iterator();
		String pname = "";
		Object pvalue = null;


		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			pname = (String)entry.getKey();
			pvalue = (String)entry.getValue();
			_dscLog.debug("setObjectProperties(): " + "pname("+pname+"), pvalue("+pvalue+")");
			
			// get the property value from the DSProperty
			
			// handle is already used
			if(pname.equals("handle"))
				continue;

			// pick up the parent property
			if((pname.equalsIgnoreCase("parents") || pname.equalsIgnoreCase("parent")) && dsProps.containsProperty(pname) == false) {
				boolean parentChanged = setParents(dsObject, (String)pvalue);
				// a parent change also counts as a change
				if(!changed && parentChanged)
					changed = true;

				continue;
			}
				
			// can't set on password prop
			if(pname.indexOf("password") != -1)
				continue;
				
			if(dsProps.containsProperty(pname) == false) {
				continue;
			}
			
			DSPropDesc dsPropDesc = dsProps.getPropDesc(pname);
			_dscLog.debug("setObjectProperties(): " + "readOnly="+Boolean.valueOf(dsPropDesc.isReadOnly()).toString().toUpperCase() + ", isRequired="+Boolean.valueOf(dsPropDesc.isRequired()).toString().toUpperCase());
			
			// you can't set a prop if it's not writeable
			if(dsPropDesc.isReadOnly())
				continue;
			
			boolean isMultiValued = dsPropDesc.isMultiValued();
			int propType = dsPropDesc.getType();
			
			if(((String)pvalue).equals("") && dsPropDesc.isRequired()) {
				throw new CommandException(3400, pname + " is required");
			}
				
			// set the value
			try {
				
				Object newVal = Utils.convertValue((String)pvalue, propType, isMultiValued);
				
				if(!compareProps(dsObject.get(pname), newVal, propType, isMultiValued)) {
					_dscLog.trace("setObjectProperties(): " + "property=("+pname+") will be changed to (" + (String)pvalue + ")");
					changed = true;
					dsObject.set(pname, newVal);
				}
				else {
					_dscLog.trace("setObjectProperties(): " + "property=("+pname+") was not changed (" + (String)pvalue + ")");
				}
			}
			catch(NumberFormatException e) {
				throw new CommandException(3408, "property("+pname+") value("+(String)pvalue+"), " + e.getMessage());
			}
			catch(IllegalArgumentException e) {
				throw new CommandException(3408, "property("+pname+") value("+(String)pvalue+"), " + e.getMessage());
			}
		}
	
		// we only need save if any changes were made
		if(changed) {	
			// save the target
			dsObject.save();
			_dscLog.info(getMessage(msgChange, dsObject.getHandle().toString()));
		} else { // no change was made
			_dscLog.info(getMessage(msgNoChange, dsObject.getHandle().toString()));
		}

		return changed;
	}
	
	// compare the current and the new value of a property by type
	private boolean compareProps(Object oldVal, Object newVal, int propType, boolean isMulti) {
		if(oldVal == null)
		    return (newVal == null);
		boolean equal = true;
		switch(propType) {
			case DSPropTypes.MENU:
				String menuOldVal = null;
				String menuNewVal = null;
				if(isMulti) {
					menuOldVal = DSMenuPropDesc.composeMenuItemsString((String[])oldVal);
					menuNewVal = DSMenuPropDesc.composeMenuItemsString((String[])newVal);
				}
				else {
					menuOldVal = (String)oldVal;
					menuNewVal = (String)newVal;
				}
				equal = menuNewVal.equals(menuOldVal);
				break;
			case DSPropTypes.DATE:
				equal = oldVal.toString().equals(newVal.toString());
				break;
			default:
				_dscLog.debug("newval=" + newVal.toString() + ", oldval=" + oldVal.toString() + ", type=" + propType);				
				equal = newVal.toString().equals(oldVal.toString());
				break;
		}
		
		return equal;
	}
	
	// edit the event props as necessary
	private Map changeEventProp(DSObject dsObj, Map pMap) throws CommandException, DSException {
		// check the year, revert to today if not set
		String yearVal = null;
		
		String monthVal = null;
		
		
		String dayVal = null;
		
		
		String repeat = null;
		
		
		String numRepeat = null;
		
		if(pMap.containsKey("year"))
			yearVal = (String)pMap.get("year");
		else {
			yearVal = dsObj.get("year").toString();
		}

		if(pMap.containsKey("month"))
			monthVal = (String)pMap.get("month");
		else
			monthVal = dsObj.get("month").toString();

		if(pMap.containsKey("day"))
			dayVal = (String)pMap.get("day");
		else
			dayVal = dsObj.get("day").toString();
		
		if(yearVal.equals("")) {
			Calendar cal = Calendar.getInstance(determineLocale());
			pMap.put("year", String.valueOf(cal.get(Calendar.YEAR)));
			// did the user enter a month?
			if(monthVal.equals("")) {
				// today's month
				pMap.put("month", String.valueOf(cal.get(Calendar.MONTH)+1));
				
				// did the user enter a day?
				if(dayVal.equals("")) {
					pMap.put("day", String.valueOf(cal.get(Calendar.DATE)));
				}
			}
		}
		else 
		{
			// validate the year, must >= 1970
			int year = 0;
			try {
				year = Integer.parseInt(yearVal);
				if(year < 1970) {
					throw new CommandException(8, "year property is less than 1970.");
				}
			}catch(NumberFormatException e) {
				throw new CommandException(8, e.getMessage());
			}
		}
		
		
		// now, check repeat and num_repeat properties
		if(pMap.containsKey("repeat"))
			repeat = (String)pMap.get("repeat");
		else
			repeat = DSMenuPropDesc.composeMenuItemsString((String[])dsObj.get("repeat"));

		if(pMap.containsKey("num_repeat"))
			numRepeat = (String)pMap.get("num_repeat");
		else
			numRepeat = dsObj.get("num_repeat").toString();

		if(repeat == "")
			throw new CommandException(3400, "repeat property is required.");
		
		if(repeat.equals("None")) {
			pMap.put("num_repeat", "1");
		}
		if(numRepeat.equals("1") || numRepeat.equals("0") || numRepeat.equals("")) {
			pMap.put("repeat", "None");
		}
		
		return pMap;
	}

	// edit the user props as necessary
	private Map changeUserProp(DSObject dsObj, Map pMap) throws DSException {
		// check the firstName, lastName and title
		String title = null;
		String first_name = null;
		String last_name = null;
		
		if(pMap.containsKey("first_name"))
			first_name = (String)pMap.get("first_name");
		else
			first_name = dsObj.get("first_name").toString();
		
		if(pMap.containsKey("last_name"))
			last_name = (String)pMap.get("last_name");
		else
			last_name = dsObj.get("last_name").toString();


		// check title
		if(first_name.equals("")) {
			title = last_name;
		}
		else {
			title = last_name + " " + first_name;
		}
		pMap.put("title", title);
		
		return pMap;
	}
	
	// get the version properties as necessary
	private Map changeVersionProp(DSObject dsObj, Map pMap) throws DSException {
		DSVersion verObj = (DSVersion) dsObj;
		String title = verObj.getDocument(null).getTitle();

		pMap.put("title", title);
		return pMap;
	}
	
	//set the source parent
	private boolean setParents(DSObject dsObj, String parent) throws DSException {
		// check for other parents, remove then first
		if(dsObj == null || parent == null || parent.length() == 0)
			return false;
		
		String dsClass = dsObj.getDSClass().getName();

		// check that this is not a version or rendition
		if(dsClass.equals("Version") || dsClass.equals("Rendition")) {
			_dscLog.info("DSSetProp: " + dsObj.getDSClass().getName() + " not supported for changing parent.");
			return false;
		}
		else 
			_dscLog.info("DSSetProp: " + dsObj.getDSClass().getName() + " supported for changing parent.");

		// Make sure the parent(s) are of correct Class
		DSObject[] parentObjects = filterSuitableParents(dsObj, parseCommaSeparatedString(parent));
		if (parentObjects.length < 1)
			return false;
		// check for Event
		String relation = "containment||workspace";
		if(dsObj.getDSClass().getOriginalClassName().equals("Event"))
			relation = "event";
		else if(dsObj.getDSClass().getOriginalClassName().equals("Bulletin"))
			relation = "bulletin";
		else if(dsObj.getDSClass().getName().equals("User") ||
		 dsObj.getDSClass().getName().equals("Group"))
			relation = "membership";
		else if(dsObj.getDSClass().getOriginalClassName().equals("WeblogEntry"))
			relation = "weblog";
		else if(dsObj.getDSClass().getOriginalClassName().equals("WikiPage"))
			relation = "wikiPage";


		Set oldParents = new HashSet();
		Set newParents = new HashSet();
		// get the old parents
		DSObjectIterator parentIter = null;
		if(relation.equals("containment||workspace")) {
			String[] relArr = {"containment", "workspace"};
			parentIter = dsObj.getSources(relArr, false, DSSelectSet.NO_PROPERTIES);
		}
		else {
			parentIter = dsObj.getSources(relation, false, DSSelectSet.NO_PROPERTIES);
		}
		// put all the handles into the set
		while(parentIter.hasNext()) {
			oldParents.add(parentIter.nextObject());
		}
		// put any new parents into a set
		for(int i = 0; i < parentObjects.length; i++) {
			newParents.add(parentObjects[i]);
		}
		// check to see that the new set does not contain 'this' object
		if(newParents.contains(dsObj)) {
			throw new CommandException(14, "Cannot be parent to self.");
		}
		else {
			if(oldParents.size() > 0) {
				// remove the existing parents
				if(relation.equals("containment||workspace")) {					
					Iterator iter = oldParents.iterator();
					DSObject curParent = null;
					String myRelation = null;
					while(iter.hasNext()) {
						curParent = (DSObject) iter.next();
						myRelation = null;
						if(curParent.getDSClass().getOriginalClassName().equals("Collection"))
							myRelation = "containment";
						else if(curParent.getDSClass().getOriginalClassName().equals("Workspace"))
							myRelation = "workspace";
						dsObj.removeSource(myRelation, curParent);
					}
				}
				else {
					dsObj.removeSources(relation, (DSObject[])oldParents.toArray(new DSObject[oldParents.size()]));
				}
										
				// then check the replace/append options, asking if necessary
				if(hasOption("-q")) {
					// default is append, replace option used with -q takes precedence
					if(replace) {
						oldParents.clear();
						_dscLog.info("DSSetProp: existing parent(s) removed.");
					}
				}
				else {
					if(replace) { // -replace option takes precedence
						oldParents.clear();
						_dscLog.info("DSSetProp: existing parent(s) removed.");
					}
					else if(hasOption(appendOption)) { // -append option is next
						;
					}
					else {
						// ask the user to append or replace
						if(confirm("Replace existing parents or append to parent list?" + "(y to replace,n to append): ")) {
							oldParents.clear();
							_dscLog.info("DSSetProp: existing parent(s) removed.");
						}
					}
				}
			}

			// now add the new ones			
			oldParents.addAll(newParents);
			DSObject curParent = null;
			if(relation.equals("containment||workspace")) {
				String myRelation = relation;
				Iterator iter = oldParents.iterator();
				while(iter.hasNext()) {
					curParent = (DSObject) iter.next();
					if(curParent.getDSClass().getOriginalClassName().equals("Collection")) {
						if(dsObj.getDSClass().getOriginalClassName().equals("Workspace")) {
							_dscLog.warn("Workspace cannot appear in Collection! Skipped " + curParent.getHandle());
							continue;	// Workspace can not in Collection
						}
						myRelation  = "containment";
					}
					else if(curParent.getDSClass().getOriginalClassName().equals("Workspace"))
						myRelation = "workspace";
					dsObj.addSource(myRelation, curParent);
				}
			}
			else {
				dsObj.addSources(relation, (DSObject[])oldParents.toArray(new DSObject[oldParents.size()]));
			}
		}
		
		return true;
	}
	
	/**
	 * Parse a string of the format <p>
	 *     6133,6138,6136...<br>
	 *     
	 * @param s The string to parse.
	 * @return The list of handle strings.
	 */
	protected static List<String> parseCommaSeparatedString(String s) {
		StringTokenizer st = new StringTokenizer(s, ",", false);
		List<String> list = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			String hstr = st.nextToken();
			list.add(hstr);
		}
		
		return list;
	}
	
	private DSObject[] filterSuitableParents(DSObject dsObj, List parentList) {
		List parentObjects = new ArrayList();
		Iterator itor = parentList.iterator();
		while (itor.hasNext()) {
			String handle = (String)itor.next();
			try {
				DSObject myParent = dssession.getObject(new DSHandle(handle), DSSelectSet.NO_PROPERTIES);
				if (myParent == null) {
					_dscLog.info("DSSetProp: Discarded bad handle " + handle);
					continue;	// bad handle
				}
				if (dsObj.getDSClass().getName().equals("Version") ||
				dsObj.getDSClass().getName().equals("Rendition")) {
					_dscLog.error("DSSetProp: Not supported " + dsObj.getHandle());
					break;	// Version and Rendition have no parents
				} else if (dsObj.getDSClass().getName().equals("User") ||
				dsObj.getDSClass().getName().equals("Group")) {
					if (myParent.getDSClass().getName().equals("Group"))
						parentObjects.add(myParent);	// User/Group goes in Group
					else
						_dscLog.warn("DSSetProp: User/Group can only go under Group, not " + myParent.getHandle());
					continue;
				} else if (dsObj.getDSClass().getOriginalClassName().equals("Event")) {
					if (myParent.getDSClass().getOriginalClassName().equals("Calendar"))
						parentObjects.add(myParent);	// Event under Calendar
					else
						_dscLog.warn("DSSetProp: Event can only go under Calendar, not " + myParent.getHandle());
					continue;
				} else if(dsObj.getDSClass().getOriginalClassName().equals("Bulletin")) {
					if (myParent.getDSClass().getOriginalClassName().equals("BulletinBoard") ||
					  myParent.getDSClass().getOriginalClassName().equals("Bulletin"))
						parentObjects.add(myParent);	// Bulletin under BulletinBoard or Bulletin
					else
						_dscLog.warn("DSSetProp: Bulletin can only go under BulletinBoard/Bulletin, not " + myParent.getHandle());
					continue;
				}
				else if (dsObj.getDSClass().getOriginalClassName().equals("WeblogEntry")) {
					if (myParent.getDSClass().getOriginalClassName().equals("Weblog") ||
						myParent.getDSClass().getOriginalClassName().equals("WeblogEntry"))
						parentObjects.add(myParent);
					else
						_dscLog.warn("DSSetProp: WeblogEntry can only go under Weblog/WeblogEntry, " +
						 "not " + myParent.getHandle());
					continue;
				} else if (dsObj.getDSClass().getOriginalClassName().equals("WikiPage")) {
					if (myParent.getDSClass().getOriginalClassName().equals("Wiki"))
						parentObjects.add(myParent);	// WikiPage under Wiki
					else
						_dscLog.warn("DSSetProp: WikiPage can only go under Wiki, not " + myParent.getHandle());
					continue;
				}
				if (myParent.getDSClass().getOriginalClassName().equals("Collection") ||
				myParent.getDSClass().getOriginalClassName().equals("Workspace"))
					parentObjects.add(myParent);	// Collection or Workspace
				else
					_dscLog.warn("DSSetProp: Invalid parent " + myParent.getHandle());
			} catch (DSException de) {
				_dscLog.info("DSSetProp: Discarded bad handle " + handle);
				continue;	// bad handle
			}
		}	// end while
		return (DSObject[])parentObjects.toArray(new DSObject[parentObjects.size()]);
	}

	private boolean setServerProperty(String pname, Object pvalue) throws CommandException, DSException {
		// can't set on password prop
		if(pname.indexOf("password") != -1)
			return false;
		
		// these are kept in the DSServer config
		if (pname.equals("guessFileType") ||pname.equals("defaultMimeType")||pname.equals("logLevel")){	
			IConfigurable DSServerClient = null;
			DSServerPropertyBean DSServerProps = null ;
			try{				
				DSServerClient = (IConfigurable)DSConnect.connect("DSServer", ServiceLocator.CONFIG);	// create the  client
				if (DSServerClient != null)
					DSServerProps = (DSServerPropertyBean) DSServerClient.getConfig("123");					
				else {							
					String configFile = DSUtil.getConfigLocation("DSServer");
					DSServerProps = new DSServerPropertyBean();
					DSServerProps.load(configFile);
				}
				setDSServerEntries(DSServerProps, pname , (String)pvalue);
				// store the config here if not client
				if (DSServerClient != null)
					DSServerClient.setConfig(DSServerProps, "123");
				else	
					DSServerProps.store(DSUtil.getConfigLocation("DSServer"));
				
			}catch(Exception e){
				throw new CommandException(3400, "Set property (" +  pname + ") to (" +pvalue + ") failed!");
			}
						
		}
		else {
		// check the server property type and enabled 
			Object curVal = dssession.getServerProperty(pname);

			if(pname.equals("enableUndelete") || pname.equals("enableSubscriptions")) {
				pvalue =  processBoolean(pname, (String)pvalue);
				if(((Boolean)pvalue).booleanValue() == ((Boolean)curVal).booleanValue() )
					return false;						
			}
			else {
			if(pvalue.equals(curVal))
				return false;
			}
			dssession.setServerProperty(pname, pvalue);
		}
		
		printMessage(DSPriority.DEBUG, "Server property (" + pname + ") will be changed to (" + pvalue.toString() + ").");
		
		return true;
	}

	private void setDSServerEntries(DSServerPropertyBean DSServerProps, String pname, String pvalue) throws CommandException,
	DSException {
		_dscLog.debug("called setDSServerEntries");
		boolean isDiff = false;
		
		if ( pname.equalsIgnoreCase("logLevel") ){
			if (!DSServerProps.getLogLevel().equals(pvalue) ){
				DSServerProps.setLogLevel(pvalue);
				isDiff = true;
			}			
		}
		else if ( pname.equalsIgnoreCase("defaultMimeType") ){
			if (!DSServerProps.getDefaultMimeType().equals(pvalue) ){
				DSServerProps.setDefaultMimeType(pvalue);
				isDiff = true;
			}			
		}
		else if ( pname.equalsIgnoreCase("guessFileType")){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (DSServerProps.getGuessFileType() != pvBool.booleanValue()){
				DSServerProps.setGuessFileType(pvBool);
				isDiff = true;
			}				
		}
		
		if (isDiff)
		    printMessage(DSPriority.DEBUG, "Server property (" + pname + ") will be changed to (" + pvalue.toString() + ").");
		
	}
	
		
	private void setJdbcEntries(JDBCPropertyBean jdbcProps, String pname, String pvalue) throws CommandException,
	DSException {
		_dscLog.debug("called setJdbcEntries");
		boolean isDiff =false;
		
		if ( pname.equalsIgnoreCase("logLevel")){
			if (!jdbcProps.getLogLevel().equals(pvalue) ){
				jdbcProps.setLogLevel(pvalue);
				isDiff = true;
			}		
		}
		else if ( pname.equalsIgnoreCase("aclChunkSize") ){
			if (jdbcProps.getACLChunkSize()!= Integer.parseInt(pvalue) ){
				jdbcProps.setACLChunkSize(Integer.parseInt(pvalue));
				isDiff = true;
			}			
		}
		else if( pname.equalsIgnoreCase("bulkLoadChunkSize") ){
			if (jdbcProps.getBulkLoadChunkSize() != Integer.parseInt(pvalue) ){
				jdbcProps.setBulkLoadChunkSize(Integer.parseInt(pvalue));
				isDiff = true;
			}			
		}
		else if( pname.equalsIgnoreCase("linkChunkSize") ){
			if (jdbcProps.getLinkChunkSize()!=Integer.parseInt(pvalue)){
				jdbcProps.setLinkChunkSize(Integer.parseInt(pvalue));
				isDiff = true;
			}				
		}	
		else if( pname.equalsIgnoreCase("searchResultChunkSize") ){
			if (jdbcProps.getSearchResultChunkSize() != Integer.parseInt(pvalue) ){
				jdbcProps.setSearchResultChunkSize(Integer.parseInt(pvalue));
				isDiff = true;
			}			
		}	
		else if( pname.equalsIgnoreCase("sleepTime") ){
			if (jdbcProps.getSleepTime() != Integer.parseInt(pvalue) ){
				jdbcProps.setSleepTime(Integer.parseInt(pvalue));
				isDiff = true;
			}			
		}
		else if( pname.equalsIgnoreCase("termsChunkSize") ){
			if (jdbcProps.getTermsChunkSize()!=Integer.parseInt(pvalue)){
				jdbcProps.setTermsChunkSize(Integer.parseInt(pvalue));
				isDiff = true;
			}		
		}	
		else if( pname.equalsIgnoreCase("instancesChunkSize") ){
			if (jdbcProps.getInstancesChunkSize()!=Integer.parseInt(pvalue)){
				jdbcProps.setInstancesChunkSize(Integer.parseInt(pvalue));
				isDiff = true;
			}			
		}	
		else if( pname.equalsIgnoreCase("poolSize") ){
			if (jdbcProps.getPoolSize()!=Integer.parseInt(pvalue)){
				jdbcProps.setPoolSize(Integer.parseInt(pvalue));
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("waitMS") ){
			if (jdbcProps.getWaitMS() != Integer.parseInt(pvalue) ){
				jdbcProps.setWaitMS(Integer.parseInt(pvalue));
				isDiff = true;
			}			
		}
		else if( pname.equalsIgnoreCase("connectionPingTrace") ){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (jdbcProps.getConnectionPingTrace()!=pvBool.booleanValue()){
				jdbcProps.setConnectionPingTrace(pvBool);
				isDiff = true;
			}			
		}	

		if (isDiff)
		    printMessage(DSPriority.DEBUG, "Server property (" + pname + ") will be changed to (" + pvalue.toString() + ").");			
	}
	

	private void setCommonEntries(DSCommonPropsBean dsCommon, String pname, String pvalue) throws CommandException,
	DSException {
		_dscLog.debug("called setCommonEntries");
		boolean isDiff =false;
		
		if ((pname.equalsIgnoreCase("accountAuthority"))){			
			if (!dsCommon.getAccountAuthority().equals(pvalue)){
				dsCommon.setAccountAuthority(pvalue);
				isDiff = true;
			}
		}
		else if( pname.equalsIgnoreCase("groupAuthority")){
			if (!dsCommon.getGroupAuthority().equals(pvalue) ){
				dsCommon.setGroupAuthority(pvalue);
				isDiff = true;
			}			
		}
		else if( pname.equalsIgnoreCase("buildLinux")){
			if (!dsCommon.getBuildNumberLinux().equals(pvalue) ){
				dsCommon.setBuildNumberLinux(pvalue);
				isDiff = true;
			}				
		}	
		else if( pname.equalsIgnoreCase("buildSolaris")){
			if (!dsCommon.getBuildNumberSolaris().equals(pvalue)){
				dsCommon.setBuildNumberSolaris(pvalue);
				isDiff = true;
			}			
		}	
		else if( pname.equalsIgnoreCase("buildWin32")){
			if (!dsCommon.getBuildNumberWin32().equals(pvalue)){
				dsCommon.setBuildNumberWin32(pvalue);
				isDiff = true;
			}					
		}	
		else if( pname.equalsIgnoreCase("trashExpiration")){
			if (dsCommon.getTrashExpiration()!=Integer.parseInt(pvalue)){
				dsCommon.setTrashExpiration(Integer.parseInt(pvalue));
				isDiff = true;
			}				
		}	
		else if( pname.equalsIgnoreCase("enableUndelete")){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (dsCommon.getEnableUndelete() != pvBool.booleanValue()){
				dsCommon.setEnableUndelete(pvBool);
				isDiff = true;
			}					
		}	
		else if( pname.equalsIgnoreCase("dsFileOwnerGroup")){
			if (!dsCommon.getDSFileOwnerGroup().equals(pvalue)){
				dsCommon.setDSFileOwnerGroup(pvalue);
				isDiff = true;
			}				
		}	
		else if( pname.equalsIgnoreCase("dsFileOwnerUser")){
			if (!dsCommon.getDSFileOwnerUser().equals(pvalue) ){
				dsCommon.setDSFileOwnerUser(pvalue);
				isDiff = true;
			}			
		}	
		else if( pname.equalsIgnoreCase("patchesInstalled")){
			if (!dsCommon.getPatchesInstalled().equals(pvalue) ){
				dsCommon.setPatchesInstalled(pvalue);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("adminEmail")){
			if (!dsCommon.getAdminEmail().equals(pvalue)){
				dsCommon.setAdminEmail(pvalue);
				isDiff = true;
			}				
		}	
		else if( pname.equalsIgnoreCase("SMTP_HOST")){
			if (!dsCommon.getSMTP_HOST().equals(pvalue)){
				dsCommon.setSMTP_HOST(pvalue);
				isDiff = true;
			}				
		}	
		else if( pname.equalsIgnoreCase("SMTP_PORT")){
			if (!dsCommon.getSMTP_PORT().equals(pvalue) ) {
				dsCommon.setSMTP_PORT(pvalue);
				isDiff = true;
			}				
		}	
		else if( pname.equalsIgnoreCase("siteAccess")){
			if (!dsCommon.getSiteAccess().equals(pvalue)){
				dsCommon.setSiteAccess(pvalue);
				isDiff = true;
			}				
		}	
		else if( pname.equalsIgnoreCase("siteName")){
			if (!dsCommon.getSiteName().equals(pvalue)){
				dsCommon.setSiteName(pvalue);
				isDiff = true;
			}				
		}	
		else if( pname.equalsIgnoreCase("enableSubscriptions")){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (dsCommon.getEnableSubscriptions()!= pvBool.booleanValue()) {
				dsCommon.setEnableSubscriptions(pvBool.booleanValue());
				isDiff = true;
			}					
		}
		else if( pname.equalsIgnoreCase("version")){
			if (!dsCommon.getVersion().equals(pvalue) ){
				dsCommon.setVersion(pvalue);
				isDiff = true;
			}				
		}	
		else if( pname.equalsIgnoreCase("edition")){
			if (!dsCommon.getEdition().equals(pvalue)){
				dsCommon.setEdition(pvalue);
				isDiff = true;
			}				
		}	
		else if( pname.equalsIgnoreCase("propsThreshold")) {
			if (dsCommon.getPropsThreshold() != Integer.parseInt(pvalue)){
				dsCommon.setPropsThreshold(Integer.parseInt(pvalue));
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("ds22Cookies")) {
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (dsCommon.getDs22Cookies() != pvBool.booleanValue()){
				dsCommon.setDs22Cookies(pvBool);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("defaultLocale")){
			if (!dsCommon.getDefaultLocale().equals(pvalue) ){
				dsCommon.setDefaultLocale(pvalue);
				isDiff = true;
			}				
		}	
		
		if (isDiff)
		    printMessage(DSPriority.DEBUG, "Server property (" + pname + ") will be changed to (" + pvalue.toString() + ").");
	}
	
	
	private void setAmberEntries(AmberSettingsBean amberProps, String pname, String pvalue, Map pMap) throws CommandException,
	DSException {
		_dscLog.debug("called setAmberEntries");
		boolean isDiff = false;
		
		if ((pname.equalsIgnoreCase("enable_javascript"))){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			boolean errFlg = false;
			if (!pvBool){	// disable javascript
				if (pMap.containsKey("enable_routing")){
					Boolean tempBool = (Boolean)processBoolean("enable_routing", (String)pMap.get("enable_routing"));
					if (tempBool)	// enable routing
						errFlg = true;		
				}
				else if (pMap.containsKey("enable_wysiwyg")){
					Boolean tempBool = (Boolean)processBoolean("enable_wysiwyg", (String)pMap.get("enable_wysiwyg"));
					if (tempBool)	// enable wysiwyg
						errFlg = true;		
				}
				else if (amberProps.getEnableRouting() || amberProps.getEnableWYSIWYG())
					errFlg = true;
				
				if (errFlg) {
					_dscLog.error("Javascript must first be enabled in order for routing/wysiwyg to be enabled!");			
					throw new CommandException(3400, "Set property (" +  pname + ") to (" +pvalue + ") failed!");
				}
			}
			if (amberProps.getEnableJavaScript() != pvBool.booleanValue()){
				amberProps.setEnableJavaScript(pvBool);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("enable_routing") || pname.equalsIgnoreCase("enable_wysiwyg")){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			boolean errFlg = false;
			if (pvBool){	// enable routing or wysiwg
				if (pMap.containsKey("enable_javascript")){
					Boolean tempBool = (Boolean)processBoolean("enable_javascript", (String)pMap.get("enable_javascript"));
					if (!tempBool)	// javascript is not enabled.
						errFlg = true;		
				}
				else if (!amberProps.getEnableJavaScript())
					errFlg = true;
				
				if (errFlg) {
					_dscLog.error("Javascript must first be enabled in order for routing/wysiwyg to be enabled!");			
					throw new CommandException(3400, "Set property (" +  pname + ") to (" +pvalue + ") failed!");
				}
			}
			if (pname.equalsIgnoreCase("enable_routing") )
				if (amberProps.getEnableRouting() != pvBool.booleanValue()){
					amberProps.setEnableRouting(pvBool);
					isDiff = true;
				}				
			if (pname.equalsIgnoreCase("enable_wysiwyg") )
				if (amberProps.getEnableWYSIWYG() != pvBool.booleanValue()){
					amberProps.setEnableWYSIWYG(pvBool);
					isDiff = true;
				}				
		}
		else if( pname.equalsIgnoreCase("bgcolor")){
			if (!amberProps.getDefaultBGColor().equals( pvalue )){
				amberProps.setDefaultBGColor(pvalue);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("background")){
			if (!amberProps.getDefaultBackground().equals( pvalue )){
				amberProps.setDefaultBackground(pvalue);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("show_msg")){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (amberProps.getShowAdminMessage() != pvBool.booleanValue()){
				amberProps.setShowAdminMessage(pvBool);
				isDiff = true;
			}			
		}
		else if( pname.equalsIgnoreCase("admin_msg")){
			if (!amberProps.getAdminMessage().equals( pvalue )){
				amberProps.setAdminMessage(pvalue);
				isDiff = true;	
			}			
		}
		else if( pname.equalsIgnoreCase("enable_persistent_login") ){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (amberProps.getEnablePersistentLogin() != pvBool.booleanValue() ){
				amberProps.setEnablePersistentLogin(pvBool);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("mail_list_delimiter") ){
			if (!amberProps.getMailListDelimiter().equals(pvalue)) {
				amberProps.setMailListDelimiter(pvalue);
				isDiff = true;
			}			
		}
		else if( pname.equalsIgnoreCase("dynamic_update_of_modified_vdf") ){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (amberProps.getDynamicVdfUpdate() != pvBool.booleanValue() ) {				 
				amberProps.setDynamicVdfUpdate(pvBool);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("new_cache") ){
			if (amberProps.getNewCache() != Integer.parseInt(pvalue)) {
				amberProps.setNewCache(Integer.parseInt(pvalue) );
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("temp_directory") ){
			if (!amberProps.getTempDirectory().equals(pvalue)) {
				amberProps.setTempDirectory(pvalue);
				isDiff = true;
			}							
		}
		else if( pname.equalsIgnoreCase("error_log_max_size") ){
			if (!amberProps.getErrorLogMaxSize().equals(pvalue)) {
				amberProps.setErrorLogMaxSize(pvalue);
				isDiff = true;
			}			
		}
		else if( pname.equalsIgnoreCase("access_log_max_size") ){
			if (!amberProps.getAccessLogMaxSize().equals(pvalue)) {
				amberProps.setAccessLogMaxSize(pvalue);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("enable_log") ){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (amberProps.getEnableLog() != pvBool.booleanValue() ){
				amberProps.setEnableLog(pvBool);
				isDiff = true;
			}			
		}
		else if( pname.equalsIgnoreCase("enable_remote_user") ){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (amberProps.getEnableRemoteUser() != pvBool.booleanValue() ){
				amberProps.setEnableRemoteUser(pvBool);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("enable_htmlview") ){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (amberProps.getEnableHTMLView() != pvBool.booleanValue() ){
				amberProps.setEnableHTMLView(pvBool);
				isDiff = true;
			}			
		}
		else if( pname.equalsIgnoreCase("file_escape_chars") ){
			if (!amberProps.getFileEscapeCharacters().equals(pvalue)) {
				amberProps.setFileEscapeCharacters(pvalue);
				isDiff = true;
			}				
		}
		
		else if( pname.equalsIgnoreCase("error_log") ){
			if (!amberProps.getErrorLog().equals(pvalue)) {
				amberProps.setErrorLog(pvalue);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("access_log") ){
			if (!amberProps.getAccessLog().equals(pvalue)) {
				amberProps.setAccessLog(pvalue);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("registry_access") ){
			if (!amberProps.getRegistryAccess().equals(pvalue)) {
				amberProps.setRegistryAccess(pvalue);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("site_name" )){
			if (!amberProps.getSiteName().equals(pvalue)) {
				amberProps.setSiteName(pvalue);
				isDiff = true;
			}				
		}
		
		else if( pname.equalsIgnoreCase("logging_level") ){
			if (!amberProps.getLoggingLevel().equals(pvalue)) {
				amberProps.setLoggingLevel(pvalue);
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("parseIllegalCharacters")){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (amberProps.getParseIllegalCharacters() != pvBool.booleanValue()) {
				amberProps.setParseIllegalCharacters(pvBool);
				isDiff = true;
			}			
		}
		else if( pname.equalsIgnoreCase("access_log_rolling_index")){
			if (amberProps.getAccessLogRollingIndex() != Integer.parseInt(pvalue)) {
				amberProps.setAccessLogRollingIndex(Integer.parseInt(pvalue));
				isDiff = true;
			}				 
		}
		else if( pname.equalsIgnoreCase("error_log_rolling_index" )){
			if (amberProps.getErrorLogRollingIndex() != Integer.parseInt(pvalue)) {
				amberProps.setErrorLogRollingIndex(Integer.parseInt(pvalue));
				isDiff = true;
			}				
		}
		else if(pname.equalsIgnoreCase("trashcan_page_size")){
			if (amberProps.getTrashcanPageSize() != Integer.parseInt(pvalue)) {							
				amberProps.setTrashcanPageSize(Integer.parseInt(pvalue));
				isDiff = true;
			}				
		}
		else if(pname.equalsIgnoreCase("enable_trashcan_paging")){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (amberProps.getEnableTrashcanPaging() != pvBool.booleanValue()) {
				amberProps.setEnableTrashcanPaging(pvBool);				
				isDiff = true;
			}				
		}
		else if( pname.equalsIgnoreCase("clipboard_queue_size")){
			if (amberProps.getClipboardQueueSize() != Integer.parseInt(pvalue)) {
				amberProps.setClipboardQueueSize(Integer.parseInt(pvalue));
				isDiff = true;
			}				
		}
		else if(pname.equalsIgnoreCase("history_queue_size")){
			if (amberProps.getHistoryQueueSize() != Integer.parseInt(pvalue)) {
				amberProps.setHistoryQueueSize(Integer.parseInt(pvalue));
				isDiff = true;
			}				
		}
		else if(pname.equalsIgnoreCase("my_home_page_increment")){
			if (amberProps.getMyHomePageIncrement() != Integer.parseInt(pvalue)) {								
				amberProps.setMyHomePageIncrement(Integer.parseInt(pvalue));
				isDiff = true;
			}				
		}
		
		else if(pname.equalsIgnoreCase("strip_remote_user_domain")){
			Boolean pvBool = (Boolean)processBoolean(pname, pvalue);
			if (amberProps.getStripDomain() != pvBool.booleanValue()) {				
				amberProps.setStripDomain(pvBool);				
				isDiff = true;
			}				
		}
		else if(pname.equalsIgnoreCase("license_generator_URL")){
			String licenseURL = System.getProperty("license.URL");
			_dscLog.debug("System.getProperty(\"license.URL\") = " + licenseURL);
			String configFile = DSUtil.getConfigLocation("amber.properties");
			Properties props = new Properties();
			FileOutputStream fos;

			try {
				props.load(new FileInputStream(configFile));	
				if (licenseURL == null)
					licenseURL = props.getProperty("license_generator_URL");
				_dscLog.debug("get amber.properties file, licenseURL = " + licenseURL);
				 
				 if (licenseURL.equals((String)pvalue) == false){
					System.setProperty("license.URL", (String)pvalue);
					_dscLog.debug("System.getProperty(\"license.URL\") = " + licenseURL);
		
					props.setProperty("license_generator_URL", (String)pvalue);
					fos = new FileOutputStream(configFile)	;
					props.store(fos, null);
					isDiff = true;
				 }
			} catch (FileNotFoundException e) {
				_dscLog.debug("FileNotFoundException in setAmberEntries(), cannot store license_generator_URL to amber.properties file");			
				throw new CommandException(3400, "Set property (" +  pname + ") to (" +pvalue + ") failed!");
			} catch (IOException e) {				
				_dscLog.debug("IOException in setAmberEntries(), cannot store license_generator_URL to amber.properties file");
				throw new CommandException(3400, "Set property (" +  pname + ") to (" +pvalue + ") failed!");
			}					
		}
		 
		if (isDiff)			
		    printMessage(DSPriority.DEBUG, "Server property (" + pname + ") will be changed to (" + pvalue.toString() + ").");
	}
	

	private Object processBoolean(String pname, String pvalue) throws CommandException  {
		
		Object bool = null;		
		if(pvalue.equalsIgnoreCase("true"))
			bool = Boolean.TRUE;
		else if(pvalue.equalsIgnoreCase("false"))
			bool = Boolean.FALSE;
		else if(pvalue.equalsIgnoreCase("1"))
			bool = Boolean.TRUE;
		else if( (pvalue).equalsIgnoreCase("0"))
			bool = Boolean.FALSE;
		else
			throw new CommandException(3406, "*** Invalid vlaue (" + pvalue + ") for property (" + pname + ")");
		
		return bool;
	}


}
