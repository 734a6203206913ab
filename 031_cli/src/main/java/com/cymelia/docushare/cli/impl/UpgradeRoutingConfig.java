package com.cymelia.docushare.cli.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Merge the old routing.properties file with the new one.
 * Lines of the new file whose key also appears in the old file
 * are replaced by the old line.
 */
public class UpgradeRoutingConfig {

	public static void main(String[] args) {

		// The paths are relative to the working directory: old values are read from old and merged
		// into new.
		String oldConfigPath = "old/routing.properties";
		String tmpConfigPath = "new/routing.properties";

		mergeRoutingProperties(oldConfigPath,tmpConfigPath);
	}

    public static void mergeRoutingProperties(String oldConfigPath, String newConfigPath) {

    	try {
			// Load previous (old) config file
			// Map each trimmed key name to its full line
			Map properties = new HashMap();
    		BufferedReader reader = new BufferedReader(new FileReader(oldConfigPath));
    		String line = null;

    		while ((line = reader.readLine()) != null) {
    			// skip commented lines
    			if (line.startsWith("#")) continue;
    			// split on '='
    			int idx = line.indexOf('=');
    			if (idx == -1) continue;
    			String key = line.substring(0, idx).trim();
    			if (key.equals("")) continue;
    			String value = line;
    			properties.put(key, value);
    		}
    		reader.close();

    		// Merge in with the new config file
    		File newConfig = new File(newConfigPath);
    		File tmpConfig = new File(newConfig.getParentFile(),"routing.tmp");
    		PrintWriter tmpWriter = new PrintWriter(tmpConfig);
    		BufferedReader newReader = new BufferedReader(new FileReader(newConfig));
    		// Lines without "=" are copied unchanged, so comments and blank lines in the new file
    		// are kept in their order.
    		while ((line = newReader.readLine()) != null) {
    			int idx = line.indexOf('=');
    			if (idx == -1) {
    				tmpWriter.println(line);
    				continue;
    			}
    			String key = line.substring(0, idx).trim();
    			String value = (String)properties.get(key);
    			if (value != null) tmpWriter.println(value);
    			else tmpWriter.println(line);
    		}
    		newReader.close();
    		tmpWriter.flush();
    		tmpWriter.close();

    		System.out.println("newConfig.length() = " + newConfig.length() + ", tmpConfig.length() = " + tmpConfig.length());
    		// The new file is replaced only if it can be deleted; otherwise routing.tmp is left
    		// beside it and the new file stays as it was.
    		if (newConfig.delete()) {
    			// The result of renameTo is not checked, so the "merged" message prints even if
    			// the rename fails.
    			tmpConfig.renameTo(new File(newConfigPath));
    			System.out.println("UpgradeRoutingConfig.mergeRoutingProperties (" + oldConfigPath + ", " + newConfigPath + "): merged.");
    		}

    	} catch (Exception e) {
    		System.out.println("UpgradeRoutingConfig.mergeRoutingProperties (" + oldConfigPath + ", " + newConfigPath + "): " + e);
    	}
    }
}
