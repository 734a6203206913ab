package com.cymelia.docushare.eip.util;

import com.cymelia.docushare.eip.servlets.EIPConfig;
import com.cymelia.docushare.eip.servlets.MFDRegister;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Parser for the DeviceConfig.xml file. This file contains MFP configuration parameters.
 * 
 */

public class DeviceConfigParser
{
    /**
     * Same shared state as in ButtonLocaleParser; init must be called before any other method.
     */
    private static String xmlPath = null;
    private static Document doc = null;
    /**
     * The logger used by this class.
     */
    private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
    
    /**
	 * Initializes the parser with the specified file path.
	 * @param path - path of the file to initialize
	 */
	public static void init(String path)
	{
		xmlPath = path;
		// try to build the document
		try {
			File file= new File(xmlPath);
			FileInputStream in = new FileInputStream(file);
			SAXBuilder parser = new SAXBuilder();
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = parser.build(in);
			in.close();
		}			
		catch (Exception e) {
			throw new EIPException(e);
		}
	}
	
	/**
	 * Writes any changes made to the XML document to the file.
	 */
    private static synchronized void writeFile()
	{
		try {
			FileOutputStream fos = new FileOutputStream(xmlPath);
		    XMLOutputter outp = new XMLOutputter();
  		    outp.setFormat(Format.getPrettyFormat());
		    outp.output(doc, fos);
		    fos.close();
		    // re-initialize the document
		    init(xmlPath);
		}			
		catch (Exception e) {
			throw new EIPException(e);
		}
	}
	
	/**
	 * Adds device to the file.
	 * @param deviceName - name of the device
	 * @param deviceHost - IP address/host name of the device
	 * @param deviceUsername - user name used when accessing device
	 * @param devicePassword - password used when accessing device
	 * @param mfd_firewall - "true/false" if firewall mode is on/off
	 * @param buttonId - ID reference(s) for the button(s) to add
	 * @param realPath - real path to the webapps folder (for register application).
	 * @return "true" if all button IDs were added successfully, "false" otherwise
	 */
	public synchronized static boolean addDevice(String deviceName, 
			String deviceHost, String deviceUsername, String devicePassword, String mfd_firewall,
			String[] buttonId, String realPath)
	{		
		// Goes false if any button fails to register on the device; the device entry is written
		// either way.
		boolean result = true;
		
		try {
			// get next available device id
			int deviceId = getNextDeviceId();

			// get root node
			String xpath = "/DeviceConfig";
			XPath root = XPath.newInstance(xpath);
			Element config = (Element)root.selectNodes(doc).iterator().next();

			// create device element
			Element device = new Element("device");
			device.setAttribute("deviceId", Integer.toString(deviceId));
            
			// create name element
			Element name = new Element("name");
			name.setText(deviceName);
			device.addContent(name);

			// create host element
			Element host = new Element("host");
			host.setText(deviceHost);
			device.addContent(host);
			
			// create user name element
			Element username = new Element("username");
			username.setText(deviceUsername);
			device.addContent(username);
			    		
    		// create password element
			Element password = new Element("password");
			// encode password
			password.setText(SimpleCrypto.getEncodedPassword(devicePassword));
			device.addContent(password);
			
			//create mfd_firewall element
			Element mfdFirewall = new Element("mfd_firewall");
			mfdFirewall.setText(mfd_firewall);
			device.addContent(mfdFirewall);
			
			// An empty or null flag is read as false.
			boolean firewall = Boolean.parseBoolean(StringUtil.notNullOrEmpty(mfd_firewall, "false"));
			
			// create buttons element
			Element buttons = new Element("buttons");
            String dshost = EIPConfig.getDSHost();
            
			// all buttons added successfully?
			boolean error = true;
            
			// loop through each button ID
			for (int i=0; buttonId != null && i < buttonId.length; i++) {
				// register modules on MFP for this buttonId
				MFDRegister mfdRegister = new MFDRegister(deviceHost, deviceUsername, devicePassword,
						EIPConfig.getDSProtocol(), dshost, EIPConfig.getDSPort(),buttonId[i],Integer.toString(deviceId),
						realPath, EIPConfig.getRegisterApp(), EIPConfig.getHostID(), EIPConfig.getTmpDir(),firewall);
				// A false return means the button was not registered on the MFP, so it is left out
				// of the buttons list.
				error = mfdRegister.add();
				if (error == false) {
					logger.error("addDevice: device "+deviceHost+" failed to addDevice");
					result = error;
				}
				else if (!buttonId[i].isEmpty()) {
					// create button id element and a child of device
					Element id = new Element("buttonId");
					id.setText(buttonId[i]);
					buttons.addContent(id);
				}
			}
			// add buttons element to device element
			device.addContent(buttons);
						
			// add device element to root node
			config.addContent(device);
	        
			// write to file
			writeFile();
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return result;
	}

	/**
	 * Edits a device in the file.
	 * @param deviceId - ID reference for the device to edit
	 * @param deviceName - name of the device
	 * @param deviceHost - IP address/host name of the device
	 * @param deviceUsername - user name used when accessing device
	 * @param devicePassword - password used when accessing device
	 * @param mfd_firewall - "true/false" if firewall mode is on/off
	 * @param buttonId - ID reference(s) for the button(s) to edit
	 * @param realPath- real path to the webapps folder (for register application).
	 * @return "true" if all button IDs were edited successfully, "false" otherwise
	 */
	public synchronized static boolean editDevice(String deviceId, 
			String deviceName, String deviceHost, String deviceUsername, 
			String devicePassword,String mfd_firewall,
			String[] buttonId, String realPath)
	{		
		boolean result = true;
		// mfd_firewall element added for compatibility to older versions
		boolean mfd_firewall_exist = false;
		
		try {
			String xpath = "//*[@deviceId=$deviceId]";
			XPath root = XPath.newInstance(xpath);
			root.setVariable("deviceId", deviceId);
			
			// get device element
			Element device = (Element)root.selectNodes(doc).iterator().next();
			
			List children = device.getChildren();
			Iterator iter = children.iterator();
			while (iter.hasNext()) 
			{
			    Element elem = (Element) iter.next();
			    String e = elem.getName();
			    String v = elem.getValue();

			    if (e.equals("name")) {
			    	// keep original name if new name not specified
			    	if (deviceName.isEmpty() == false) {
			    		// set device name
			    		elem.setText(deviceName);
			    	}
			    	else
			    		deviceName = v;
			    }
			    else if (e.equals("host")) {
			    	// keep original host if new host not specified
			    	if (deviceHost.isEmpty() == false) {
			    		// set device host
			    		elem.setText(deviceHost);
			    	}
			    	else
			    		deviceHost = v;
			    }
			    else if (e.equals("username")) {
			    	// keep original user name if new user name not specified
			    	if (deviceUsername.isEmpty() == false) {
			    		// set device user name
			    		elem.setText(deviceUsername);
			    	}
			    	else
			    		deviceUsername = v;
			    }
			    else if (e.equals("password")) {
			    	// keep original password if new password not specified
			    	if (devicePassword.isEmpty() == false) {
			    		// set encoded device password
			    		elem.setText(SimpleCrypto.getEncodedPassword(devicePassword));
			    	}
			    	else
			    		devicePassword = v;
			    }
			    else if(e.equals("mfd_firewall")){
			    	mfd_firewall_exist = true;
			    	// keep original firewall mfd_firewall if new mfd_firewall is not specified
			    	if (mfd_firewall.isEmpty() == false) {
			    		// set device firewall
			    		elem.setText(mfd_firewall);
			    	}
			    	else
			    		mfd_firewall = v;
			    }
			    else if (e.equals("buttons")) {
			    	// Runs in child order, so only fields that come before buttons in the file
			    	// have been resolved by this point.
			    	result = updateButtons(elem, buttonId, deviceId, 
			    			deviceHost, deviceUsername, devicePassword, realPath);
			    }
			}
			
			// Older entries with no mfd_firewall element get one holding the given or default
			// value.
			if(!mfd_firewall_exist){
				Element mfdFirewall = new Element("mfd_firewall");
				mfdFirewall.setText(mfd_firewall);
				device.addContent(mfdFirewall);
			}
			
			// buttons were not registered successfully
			if (!result)
			{
				logger.error("editDevice: device "+deviceHost+" failed to update one or more buttons");
			}
			// write to file
			writeFile();
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return result;
	}
	
	/**
	 * Returns the deviceId of a duplicate device if an MFP with the same hostname
	 * exists.
	 * @param deviceHost - IP address/host name of the device
	 * @return duplicate device ID on success, null otherwise
	 */
	public static String duplicateDevice(String deviceHost)
	{
		String deviceId = null;
		
		try {
			// The match is exact and case-sensitive, unlike the two-argument overload, which
			// ignores case.
			String xpath = "//device/host[text()=$host]/..";
			XPath root = XPath.newInstance(xpath);
			root.setVariable("host", deviceHost);

			// get device element
            List listroot = root.selectNodes(doc);
            // see if there are any deviceId's returned
            if (!listroot.isEmpty()) {
				// get device element for deviceId
				Element elem = (Element)listroot.iterator().next();
				// get device id
				deviceId = elem.getAttributeValue("deviceId");
            }
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return deviceId;
	}
	
	/**
	 * Returns the deviceId of another device (other than id[0]) with the same host.
	 * @param mfp_ip - IP address/host name of the device
	 * @param id - ID reference of the device to skip, in the first element
	 * @return duplicate device ID on success, null otherwise
	 */
	public static String duplicateDevice(String mfp_ip, String[] id){
		String deviceId = null;
		
		try{
			String xpath = "//device";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
		    Iterator iter = listroot.iterator();
		    while (iter.hasNext()) 
		    {
		    	Element elem = (Element) iter.next();
		    	String currentDeviceId = elem.getAttributeValue("deviceId");
		    	
		    	// Only id[0] is used. A device with no deviceId attribute makes this throw.
		    	if(currentDeviceId.equalsIgnoreCase(id[0])){
		    		continue;
		    	}
		    	// A device with no host child throws NullPointerException.
		    	String host = elem.getChild("host").getValue();
		    	if(host.equalsIgnoreCase(mfp_ip)){
		    		deviceId = currentDeviceId; 
		    		break;
		    	}
		    }
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return deviceId;
	}
	
	/**
	 * Erases the device id entries from the DeviceConfig for the device with the specified hostname.
	 * @param hostname - hostname of the device to erase
	 */
	public synchronized static void resetDevice(String hostname)
	{		
		try {
			if (hostname != null) {
				String xpath = "//device[host=$host]";
				XPath root = XPath.newInstance(xpath);
				root.setVariable("host", hostname);
	            List<Object> listroot = root.selectNodes(doc);
	            Iterator iter = listroot.iterator();
	            if (iter.hasNext()) {
	                Element elem = (Element) iter.next();
	                // Removes every buttonId under buttons.
	                elem.getChild("buttons").removeChildren("buttonId");
	                elem.removeChild("info");
	    			writeFile();
	            }
			}
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Deletes an existing device from the file along with all associated button IDs.
	 * @param deviceId - ID reference for the device to be deleted
	 * @param realPath- real path to the webapps folder (for register application).
	 * @return "true" if all button IDs were removed successfully, "false" otherwise
	 */
	public synchronized static boolean deleteDevice(String deviceId, String realPath)
	{		
		boolean result = true;
		
		try {
			String xpath = "//*[@deviceId=$deviceId]";
			XPath root = XPath.newInstance(xpath);
			root.setVariable("deviceId", deviceId);
			
			// get device element
			Element device = (Element)root.selectNodes(doc).iterator().next();
			
			// get string array list of buttonIds
			ArrayList<String> buttons = getButtonIds(deviceId);

			// get host information
			String host = getValue(deviceId,"host");
			String username = getValue(deviceId,"username");
			String password = getValue(deviceId,"password");
			String dshost = EIPConfig.getDSHost();
			// The stored password is passed on as saved, in encoded form.
			boolean firewall = Boolean.parseBoolean(StringUtil.notNullOrEmpty(getValue(deviceId,"mfd_firewall"), "false"));
			
			boolean error = true;
			for (int i=0; i < buttons.size(); i++) {
				// remove modules on MFP for this buttonId
				MFDRegister mfdRegister = new MFDRegister(host, username, password,
						EIPConfig.getDSProtocol(), dshost, EIPConfig.getDSPort(), buttons.get(i),
						deviceId, realPath, EIPConfig.getRegisterApp(), EIPConfig.getHostID(), EIPConfig.getTmpDir(),firewall);
				error = mfdRegister.delete();
				if (error == false) {
					logger.error("deleteDevice: device "+host+" failed to delete buttonId="+buttons.get(i));
					result = error;
				}
			}
			
			// The device entry is kept when any button fails to deregister, but the file is still
			// written.
			if (result == true) {
				// remove device element
				device.getParent().removeContent(device);
			}
			
			// write to file
			writeFile();
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return result;
	}
   
	/**
	 * Updates the list of button IDs for an existing device.
	 * @param buttons - current list of button IDs
	 * @param buttonId - new list of button IDs to be updated
	 * @param deviceId - ID reference for the device
	 * @param deviceHost - IP address/host name of the device
	 * @param deviceUsername - user name used when accessing device
	 * @param devicePassword - password used when accessing device
	 * @param realPath - real path to the "webapps" folder
	 * @return "true" if button IDs were updated successfully, "false" otherwise
	 */
	private static boolean updateButtons(Element buttons, String[] buttonId, 
			String deviceId, String deviceHost, 
			String deviceUsername, String devicePassword, String realPath)
	{
		boolean result = true;
		boolean error = true;
		String dshost = EIPConfig.getDSHost();
		// Read from the saved document, not from the new value set in editDevice.
		boolean firewall = Boolean.parseBoolean(StringUtil.notNullOrEmpty(getValue(deviceId,"mfd_firewall"), "false"));
		
		// create arraylists for buttons to be removed and added
		ArrayList<Element> removeList = new ArrayList<Element>();
		ArrayList<String> addList = new ArrayList<String>();
		// Holds every id already stored so that only new ids are registered.
		ArrayList<String> registeredButtons = new ArrayList<String>();
	    
		try {
			// loop thru each existing button
			List buttonList = buttons.getChildren();
			Iterator iter = buttonList.iterator();
			while (iter.hasNext()) 
			{
			    boolean removeButton = true;
			    Element elem = (Element) iter.next();
			    String v = elem.getValue();
			    registeredButtons.add(v);
			    for (int i=0; buttonId != null && i < buttonId.length; i++) {
			    	// if match found, no need to remove this one
			    	if (v.equals(buttonId[i])) {
			    		removeButton = false;
			    		break;
			    	}
			    }
			    // add this button to remove list
			    if (removeButton) {
			    	// Stored buttons missing from the new list are deregistered; a null list
			    	// removes them all.
			    	removeList.add(elem);
			    }
			}
			
			// now process button id(s) to see if they need to be added
			for (int i=0; buttonId != null && i < buttonId.length; i++) {
				boolean addButton = true;
				for (int j=0; j<registeredButtons.size(); j++){
					if(buttonId[i].equals(registeredButtons.get(j))){
						addButton = false;
					}
				}
				if (addButton) {
					addList.add(buttonId[i]);
				}
			}
			
			// process remove list
			for (int i=0; i<removeList.size(); i++) {
				String id = removeList.get(i).getValue();
				// remove modules on MFP
				MFDRegister mfdRegister = new MFDRegister(deviceHost, deviceUsername, devicePassword, 
						EIPConfig.getDSProtocol(), dshost, EIPConfig.getDSPort(), id, deviceId, realPath,
						EIPConfig.getRegisterApp(), EIPConfig.getHostID(), EIPConfig.getTmpDir(),firewall);
				error = mfdRegister.delete();
				if (error == false) {
					logger.error("device "+deviceHost+" failed to delete buttonId="+id);
					result = error;
				}
				else {
					// remove button element
					buttons.removeContent(removeList.get(i));
				}
			}
			
			// process add list
			for (int i=0; i<addList.size(); i++) {
				// add modules on MFP
				MFDRegister mfdRegister = new MFDRegister(deviceHost, deviceUsername, devicePassword, 
						EIPConfig.getDSProtocol(), dshost, EIPConfig.getDSPort()
						, addList.get(i), deviceId, realPath,
						EIPConfig.getRegisterApp(), EIPConfig.getHostID(), EIPConfig.getTmpDir(),firewall);
				error = mfdRegister.add();
				if (error == false) {
					logger.error("updateButtons: device "+deviceHost+" failed to update buttonId="+addList.get(i));
					result = error;
				}
				else {
					// create button id element and a child of device
					Element id = new Element("buttonId");
					id.setText(addList.get(i));
					buttons.addContent(id);
				}
			}
			
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return result;
	}
  	
	/**
	 * Returns the value of the specified configuration property.
	 * @param deviceId - ID reference for the device
	 * @param element - configuration property name
	 * @return configuration property value
	 */
	public static String getValue (String deviceId, String element)
	{
		String value = null;
		
		try {
			// The element name is concatenated into the expression unescaped; only deviceId is
			// bound as a variable.
			String xpath = "//device[@deviceId=$deviceId]/" + 
				element;
			XPath root = XPath.newInstance(xpath);
			root.setVariable("deviceId", deviceId);
			
			// get name elements
            List listroot = root.selectNodes(doc);
            Iterator iter = listroot.iterator();
            while (iter.hasNext()) 
            {
                Element elem = (Element) iter.next();
			    String e = elem.getName();
                // Guards against the expression matching nodes with a different name.
                if (element.equals(e)) {
                	value = elem.getValue();
                	break;                	
                }
            }
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return value;
	}
	
	/**
	 * Returns a list of existing button IDs for a device.
	 * @param deviceId - ID reference for the device
	 * @return list of device button IDs
	 */
	public static ArrayList<String> getButtonIds (String deviceId)
	{
		ArrayList<String> list = new ArrayList<String>();
		
		try {
			String xpath = "//device[@deviceId=$deviceId]/buttons/buttonId";
			XPath root = XPath.newInstance(xpath);
			root.setVariable("deviceId", deviceId);
			
            List listroot = root.selectNodes(doc);
            Iterator iter = listroot.iterator();
            while (iter.hasNext()) 
            {
                Element elem = (Element) iter.next();
			    list.add(elem.getValue());
            }
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return list;
	}
	
	/**
	 * Updates older device configurations: adds a missing mfd_firewall field (set to "false")
	 * and removes the obsolete server_ip field.
	 */
	public synchronized static void setCompatibility()
	{
		// keep track if a change to DeviceConfig occurs
		boolean success = false;
		
		try {
			String xpath = "//device";
			XPath root = XPath.newInstance(xpath);
			
			// get device elements
            List listroot = root.selectNodes(doc);
            Iterator iter = listroot.iterator();
            while (iter.hasNext()) {
                Element elem = (Element)iter.next();
                
                // Adds a false mfd_firewall where it is missing and drops server_ip; the file is
                // written only when something changed.
                Element child = elem.getChild("mfd_firewall");
            	if(child == null){
            		Element mfd_firewall = new Element("mfd_firewall");
            		mfd_firewall.setText("false");
            		elem.addContent(mfd_firewall);
            		success = true;
            	}
            	
                // get device node - server_ip
                Element server_ip = elem.getChild("server_ip");
                if (server_ip != null) {
                    // remove server_ip value
                    server_ip.detach();
                    
                    // some change occurred, write new changes to file
                    success = true;
                }
            }
            
            // write to file if any changes occurred
            if (success == true) {
                // write to device config
                writeFile();
            }
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
	}
	
    /**
	 * Returns total number of devices that are currently registered.
	 * @return count of registered devices
	 */
	public static int getTotalRegDevices()
	{
		int count = 0;

		try {
			// [1] picks each device's first buttonId, so the count is the number of devices with
			// at least one button.
			String xpath = "//device/buttons/buttonId[1]";
			XPath root = XPath.newInstance(xpath);
 
            List listroot = root.selectNodes(doc);
            count = listroot.size();
		}
		catch (Exception e) {
			throw new EIPException(e);
		}

		return count;
	}

	/**
	 * Determines if the specified device is currently registered.
	 * @return true if device is registered, false if device is not registered
	 */
	public static boolean isRegisteredDevice(String host)
	{
		int count = 0;

		try {
			String xpath = "//device[host=$host]/buttons/buttonId";
			XPath root = XPath.newInstance(xpath);
			root.setVariable("host", host);

            List listroot = root.selectNodes(doc);
            count = listroot.size();
		}
		catch (Exception e) {
			throw new EIPException(e);
		}

		if (count > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns the number of new devices that have been registered in the instance.
	 * @param deviceIds - list of devices currently active with the instance
	 * @return count of new devices that have been registered with this instance
	 */
	public static int getNewRegDevices(String[] deviceIds)
	{
		int count = 0;
		
		try {
			// Counts the given ids that have no registered buttons, including ids not in the file
			// at all; a null array throws.
			for (int i = 0; i < deviceIds.length; i++) {
				String xpath = "//device[@deviceId=$deviceId]/buttons/buttonId";
				XPath root = XPath.newInstance(xpath);
				root.setVariable("deviceId", deviceIds[i]);
	 
				List listroot = root.selectNodes(doc);
				if (listroot.size() == 0) {
					count++;
				}
			}
		}
	   catch (Exception e) {
           throw new EIPException(e);
	   }

	   return count;
	}

	/**
	 * Returns a list of device ids registered with a given button id
	 * @param buttonId - ID reference for the button.
	 * @return list of devices registered with specified button ID
	 */
	public static ArrayList<String> getDeviceIds(String buttonId)
	{
		ArrayList<String> list = new ArrayList<String>();
		
		try {
			String xpath = "//device[buttons/buttonId[text()=$buttonId]]";
			XPath root = XPath.newInstance(xpath);
			root.setVariable("buttonId", buttonId);
			
            List listroot = root.selectNodes(doc);
            Iterator iter = listroot.iterator();
            while (iter.hasNext()) 
            {
                Element elem = (Element) iter.next();
			    list.add(elem.getAttributeValue("deviceId"));
            }
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return list;
	}
	
    /**
		 * Find the next available device id.
         * 
		 * @return next available device id
		 */
	public static int getNextDeviceId()
	{
        int max = 0;
		try {
			// find next available deviceId
			String xpath = "//device";
			XPath root = XPath.newInstance(xpath);
 
            List<Object> listroot = root.selectNodes(doc);
            Iterator iter = listroot.iterator();
            while (
                (iter.hasNext())
                )
            {
                Element elem = (Element) iter.next();
			    // A missing or non-numeric deviceId attribute throws. With no devices the first id
			    // is 1.
			    int id = Integer.parseInt(elem.getAttributeValue("deviceId"));
			    if (id > max) max = id;
            }
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return ++max;
	}
	
	/**
	 * Checks to see if the specified device exists in the file.
	 * @param deviceId - ID reference for the device
	 * @return "true" if device exists, "false" otherwise
	 */
	public static boolean checkDevice(String deviceId)
	{		
		boolean result = false;
		
		try {
			String xpath = "//device[@deviceId=$deviceId]";
			XPath root = XPath.newInstance(xpath);
			root.setVariable("deviceId", deviceId);
			
            List listroot = root.selectNodes(doc);
            Iterator iter = listroot.iterator();
            if (iter.hasNext()) {
            	result = true;                	
            }
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return result;
	}

	/**
	 * Returns specified MFP information from EIP.
	 * @param deviceId - ID reference for the device
	 * @param name - name of the information to query
	 * @return MFP information value
	 */
	public static String getDeviceInfo(String deviceId, String name)
	{		
		String result = null;
		
		try {
			// The name is concatenated into the expression; only the first matching element is
			// read.
			String xpath = "//device[@deviceId=$deviceId]/info/"+name;
			XPath root = XPath.newInstance(xpath);
			root.setVariable("deviceId", deviceId);
			
			List<Object> list = root.selectNodes(doc);
			Iterator iter = list.iterator();
			if (iter.hasNext()) {
				Element elem = (Element)iter.next();
				result = elem.getValue();
			}
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return result;
	}

	/**
	 * Checks to see if EIP has stored MFP information.
	 * @param deviceId - ID reference for the device
	 * @return "true" if device info exists, "false" otherwise
	 */
	public static boolean checkDeviceInfo(String deviceId)
	{		
		boolean result = false;
		
		try {
			String xpath = "//device[@deviceId=$deviceId]/info";
			XPath root = XPath.newInstance(xpath);
			root.setVariable("deviceId", deviceId);
			
            List listroot = root.selectNodes(doc);
            Iterator iter = listroot.iterator();
            if (iter.hasNext()) {
            	result = true;                	
            }
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return result;
	}

	/**
	 * Sets MFP information in EIP.
	 * @param deviceId - ID reference for the device
	 * @param model - name of the MFP model
	 * @param serial - serial number of the MFP
	 * @param displayWidth - width of the MFP touch display
	 * @param displayHeight - height of the MFP touch display
	 */
	public synchronized static void setDeviceInfo(String deviceId, String model, String serial,
			String displayWidth, String displayHeight)
	{		
		try {
			String xpath = "//*[@deviceId=$deviceId]";
			XPath root = XPath.newInstance(xpath);
			root.setVariable("deviceId", deviceId);
			
			// get device element
			Element device = (Element)root.selectNodes(doc).iterator().next();
			
			Element infoElem = new Element("info");

			Element modelElem = new Element("model");
			modelElem.setText(model);
			Element serialElem = new Element("serial");
			serialElem.setText(serial);
			Element displayWidthElem = new Element("displayWidth");
			displayWidthElem.setText(displayWidth);
			Element displayHeightElem = new Element("displayHeight");
			displayHeightElem.setText(displayHeight);
			
			infoElem.addContent(modelElem);
			infoElem.addContent(serialElem);
			infoElem.addContent(displayWidthElem);
			infoElem.addContent(displayHeightElem);
			
			// Adds a new info element each time; earlier ones are not replaced, and getDeviceInfo
			// reads only the first.
			device.addContent(infoElem);
			
			// write to file
			writeFile();
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
	}
}
