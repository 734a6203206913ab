/*
 * Checks on Windows whether an installed .NET Framework version meets a required dotted version
 * string. A caller sets the required version, then calls hasRequiredDOTNETVersion. That call scans
 * the subdirectories of the Framework folder under WINDIR. For each one it reads the version from
 * the registry through a reg query subprocess, falling back to the directory name, and compares it
 * part by part with the required version. The first accepted version is kept as foundVersion, and
 * an empty string means no match.
 */
package com.cymelia.docushare.cli.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class DOTNETControl{

    private String requiredVersion = "";
    private String foundVersion = "";

    /**
     * A null entry leaves the previous value unchanged; the stored, trimmed value is returned.
     */
    public String setRequiredVersion(String entry){
	System.out.println("DOTNETControl.setRequiredVersion: >" + entry + "<");
	if (entry != null)
	    requiredVersion = entry.trim();
	return requiredVersion;
    }

    public String getRequiredVersion(){
	return requiredVersion;
    }

    public String getFoundVersion(){
	return foundVersion;
    }

    public boolean requireDOTNETChecking(){
	// The default empty required version means no check is wanted.
	return ! getRequiredVersion().isEmpty();
    }

    public boolean hasRequiredDOTNETVersion(){
	// Each call overwrites foundVersion, so getFoundVersion reflects only the latest check.
	foundVersion = hasDOTNETVersion( getRequiredVersion() );
	System.out.println(String.format("hasRequiredDOTNETVersion foundVersion [%s]", foundVersion));
	return ! foundVersion.isEmpty();
    }

    public String hasDOTNETVersion(String required){
	String fPath = System.getenv("WINDIR") + "\\Microsoft.NET\\Framework";
        // For example, "4.5" splits into ["4","5"].
        String[] requiredArray = required.split("\\.");
        System.out.println(String.format("---> [%s] [%d]", required, requiredArray.length));

        File fDir = new File(fPath);
        // With no Framework folder there is nothing to scan, so no version is reported.
        if (!fDir.exists() || !fDir.isDirectory()) {
            return "";
        }

        File[] childDirs = fDir.listFiles();
	for(File child : childDirs){

            if (!child.isDirectory()) {
                continue;
            }

	    String value = readRegistry(
                "HKLM\\SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\" +
                child.getName(), "Version");
            if (value == null) {
                value = "";
		String name = child.getName();
		if (name.startsWith("v")) {
                    // For example, directory "v4.0.30319" gives "4.0.30319".
                    value = name.substring(1);  // drop first character
                }
		System.out.println(String.format(
                    "* Failed to get registry value, get from directory name [%s] [%s].",
                    name, value));
	    }

            String[] valueArray = value.split("\\.");
            System.out.println(String.format("---> [%s] [%d]", value, valueArray.length));
	    // Parts are compared left to right: the first greater part accepts, the first smaller part
	    // rejects this directory, and equal parts continue. With required 4.5, value 4.8 returns
	    // at 8>5, while 4.0.30319 breaks at 0<5.
	    for (int partVersion=0; partVersion < requiredArray.length; partVersion++) {
                try {
                    // A non-numeric part, or a value with fewer parts than required, throws; the
                    // exception is printed and the next part is tried.
                    int iData=Integer.parseInt(valueArray[partVersion]);
                    int iRequired=Integer.parseInt(requiredArray[partVersion]);
                    System.out.println(String.format("--> [%d] [%d]", iData, iRequired));
                    if (iData > iRequired) {
                        return value;
                    }
                    if (iData < iRequired) {
			break;
                    }
                    if (requiredArray.length == partVersion+1) {
                        return value;
                    }
                }catch(Exception e){
                    System.out.println("Exception " + e.getMessage());
                }
            }
        }

        return "";
    }

    /*
     * Read a value from registry
     */
    public final String readRegistry(String location, String key) {
        try {
            // Run reg query, then read output with StreamReader (internal class)
            String command = "reg query \"" + location + "\" /v " + key;
            Process p =  Runtime.getRuntime().exec(command);

            // Output is read on another thread while waitFor blocks, and join makes sure all of it
            // is collected before parsing.
            StreamReader reader = new StreamReader(p.getInputStream());
            reader.start();
            p.waitFor();
            reader.join();

            // Parse out the value
            String result = reader.getResult();
            // The value is the last whitespace-separated token; fewer than two tokens, or any
            // exception, yields null.
            String[] parsed = result.split("\\s+");
            if (parsed.length > 1) {
                return parsed[parsed.length-1];
            }
            // Fall through
        } catch (Exception e) {
            // Fall through
        }
        return null;
    }

    /**
     * Copies the stream into a StringWriter one byte per char until end of stream, and a read
     * error silently ends the copy.
     */
    static class StreamReader extends Thread {
        private InputStream is;
        private StringWriter sw= new StringWriter();

        public StreamReader(InputStream is) {
            this.is = is;
        }

        public void run() {
            try {
                int c;
                while ((c = is.read()) != -1)
                    sw.write(c);
            }
            catch (IOException e) {
                // Fall through
            }
        }

        /**
         * Complete only after the thread has been joined.
         */
        public String getResult() {
            return sw.toString();
        }
    }

}
