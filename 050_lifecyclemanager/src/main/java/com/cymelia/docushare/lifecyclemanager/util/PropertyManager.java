package com.cymelia.docushare.lifecyclemanager.util;

import com.cymelia.docushare.impl.util.DSUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

public class PropertyManager {

	/**
	 * The file is loaded once when the class is first used; later changes to the file are seen
	 * only after reLoadProperties.
	 */
	static Properties appProps = new Properties();
	static {
		loadProperties();
	}

	private PropertyManager() {
	}

	public static String getProperty(String key) {
		String value = null;
		value = appProps.getProperty(key);
		return value;
	}

	public static String getProperty(String key, String defaultValue) {
		String value = null;
		value = appProps.getProperty(key);
		if (value == null)
			return defaultValue;
		else
			return value;
	}

	public static int getPropertyAsInt(String key) {
		int value = 0;
		// Throws NullPointerException when the key is missing and NumberFormatException when the
		// value is not an integer.
		value = Integer.parseInt(appProps.getProperty(key).trim());
		return value;
	}

	public static int getPropertyAsInt(String key, String defaultValue) {
		int value = 0;
		// The value is trimmed, as in the one-argument form. The default is used when the key is
		// missing or when the stored value parses to 0.
		String raw = appProps.getProperty(key);
		int defValue = Integer.parseInt(defaultValue);
		if (raw == null) {
			return defValue;
		}
		value = Integer.parseInt(raw.trim());
		if (value == 0) {
			return defValue;
		} else {
			return value;
		}
	}

	/**
	 * This method will reload the properties
	 */

	public static void reLoadProperties() {
		// Clearing first means keys removed from the file disappear; if loading then fails, the
		// cache stays empty.
		appProps.clear();
		loadProperties();
	}

	public static void loadProperties() {
		try {
			String propsFile = DSUtil.getConfigLocation("com.cymelia.docushare.lifecyclemanager.config", "LifecycleManager.properties");
			appProps.load(new FileInputStream(propsFile));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Appends the given value to the LCMUsersGroup line of the properties file.
	 */
	public static void storeLCMUsersGroup(String value) {
		try {
			String input = "";
			String propsFile = DSUtil.getConfigLocation("com.cymelia.docushare.lifecyclemanager.config", "LifecycleManager.properties");
			FileInputStream fis = new FileInputStream(propsFile);
			
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.trim().startsWith("LCMUsersGroup")) {
					// The value is appended with no separator, and this happens for every line
					// whose trimmed text starts with "LCMUsersGroup", including other keys with
					// that prefix.
					line += value;
				}
				input += line + System.getProperty("line.separator");
			}
			// The whole file is rebuilt in memory before the output stream truncates it.
			FileOutputStream out = new FileOutputStream(propsFile);
			
			out.write(input.getBytes(Charset.forName("UTF-8")));
			
			out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 *Function to get the value from lifecycle properties file.
	 *@param param String parameter for which the value in properties file has to be searched.
	 *@return String value of the parameter Passed 
	 */
	
	public static String getParameter(String param) {
		
		// This reads the file fresh on every call, unlike getProperty, which uses the cached copy.
		Properties dbProps = null;
			
		try {
		String propsFile = 	DSUtil.getConfigLocation("com.cymelia.docushare.lifecyclemanager.config", "LifecycleManager.properties");		
        InputStream is     = new FileInputStream( propsFile );
        dbProps         = new Properties ();
        dbProps.load( is );
        is.close();
		}catch(Exception e){
			System.err.println("Can't read the properties file: " + "LifecycleManager.properties"  +". ");
			return null;
		}
		
		try{
		return dbProps.getProperty(param);
		}
		catch(Exception e){
			return null;
		}
		
	}
	/**
	 * Function to get value of Source collection in LifeCycle manager properties file 
	 * @return String , value of Source Collection 
	 */
	public static String getSourceCollection(){
		String sourceCollection = null;
		sourceCollection = getProperty("sourceCollection");
		return sourceCollection;
	}
}
