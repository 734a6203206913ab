package com.cymelia.docushare.impl.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A JavaBean implementation of the DSServer.properties config file.
 *
 */
public class DSServerPropertyBean implements Serializable {

static final long serialVersionUID = -1444094719828841854L;

/* Property map */
private Properties valueMap = new Properties();

/* Keys of search/query configuration data */
public static final String FILTER_SEARCH_RESULT =
    "filterSearchResult";
public static final String STRICT_CLASS_MATCH =
    "strictClassMatch";
public static final String ZONE_SEARCH =
    "zoneSearch";
public static final String SEARCH_WITH_THESAURUS =
    "searchWithThesaurus";
public static final String CLASS_WEIGHTS =
    "classWeights";

/**
 * Default constructor.
 */
public DSServerPropertyBean(){}

/**
 * Get the database classname.
 */
public String getDBClassname() { return valueMap.getProperty("dbClassname"); }

/**
 * Set the database classname.
 */
public void setDBClassname(String dbClassnameString) {
    valueMap.setProperty("dbClassname", dbClassnameString);
}

/**
 * Get whether file type guessing is enabled
 */
public boolean getGuessFileType() {
    return Boolean.valueOf(valueMap.getProperty("guessFileType")).booleanValue();
}

/**
 * Set whether file type guessing is enabled
 */
public void setGuessFileType(boolean guessFileTypeBool) {
    valueMap.setProperty("guessFileType", new Boolean( guessFileTypeBool ).toString());
}

/**
 * Get the default mime type;
 */
public String getDefaultMimeType() { return valueMap.getProperty("defaultMimeType"); }

/**
 * Set the default mimetype.
 */
public void setDefaultMimeType(String defaultMimeTypeString) {
    valueMap.setProperty("defaultMimeType", defaultMimeTypeString);
}

/**
 * Get the log level.
 */
public String getLogLevel() { return valueMap.getProperty("logLevel"); }

/**
 * Set the log level.
 */
public void setLogLevel(String logLevelString) {
    valueMap.setProperty("logLevel", logLevelString);
}

/**
 * Get the access operations that are enabled
 *
 *@return array of access operation codes.
 */
public int[] getEnabledAccessOps(){
    String opString = valueMap.getProperty("enabledAccessOps");
    if (opString == null){
	return new int[0];
     }
    StringTokenizer st = new StringTokenizer(opString, ", ", false);
    ArrayList list = new ArrayList();
    while (st.hasMoreTokens())
	list.add(new Integer(st.nextToken()));
    int[] returnThis = new int[list.size()];
    for (int i = 0; i < list.size(); i++)
	returnThis[i] = ((Integer)list.get(i)).intValue();
    return returnThis;
}

/**
 * Set the access operations that are enabled
 *
 *@param ops an array of int access operation codes.
 */
public void setEnabledAccessOps(int[] ops){
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < ops.length; i++){
	if (i > 0)
	    sb.append(",");
	sb.append(Integer.toString(ops[i]));
    }
    valueMap.setProperty("enabledAccessOps", sb.toString());
}

/**
 * Get the number Of days worth of access data to keep.
 *
 *@return integer number of days
 */
public int getNumberOfAccessDaysToKeep(){

    if (valueMap.getProperty("numberOfAccessDaysToKeep") == null)
	return 365;

    return Integer.parseInt(valueMap.getProperty("numberOfAccessDaysToKeep").trim());
}

/**
 * Set the number Of days worth of access data to keep.
 *
 *@param numberOfAccessDaysToKeep Number of days.
 */
public void setNumberOfAccessDaysToKeep(int numberOfAccessDaysToKeep){
    valueMap.setProperty("numberOfAccessDaysToKeep", Integer.toString(numberOfAccessDaysToKeep));
}

/**
 * Get number of milliseconds between flushes of access data.
 *
 *@return integer number of milliseconds
 */
public int getAccessFlushEveryMS(){
    if (valueMap.getProperty("accessFlushEveryMS") == null)
	return 60000;  // 1 minute
    return Integer.parseInt(valueMap.getProperty("accessFlushEveryMS").trim());
}

/**
 * Set number of milliseconds between flushes of access data.
 *
 *@param accessFlushEveryMS Number of milliseconds.
 */
public void setAccessFlushEveryMS(int accessFlushEveryMS){
    valueMap.setProperty("accessFlushEveryMS", Integer.toString(accessFlushEveryMS));
}

/**
 * Get enableAccessDataCapture. Defaults to false when not set.
 *
 *@return true or false
 */
public boolean getEnableAccessDataCapture(){
    if (valueMap.getProperty("enableAccessDataCapture") == null)
	return false;
    return Boolean.valueOf(valueMap.getProperty("enableAccessDataCapture")).booleanValue();
}

/**
 * Set enableAccessDataCapture.
 *
 *@param enableAccessDataCapture true or false
 */
public void setEnableAccessDataCapture(boolean enableAccessDataCapture){
    valueMap.setProperty("enableAccessDataCapture", new Boolean (enableAccessDataCapture).toString());
}

public String getProperty (String key){
    return valueMap.getProperty(key);
}
public void setProperty (String key, String value){
    valueMap.setProperty(key, value);
}

/**
 * Output to a file
 */
public void store (String fileName)
    throws IOException, FileNotFoundException {

    FileOutputStream os = new FileOutputStream(new File (fileName));
    try {
	valueMap.store(os, "DSServer Properties - DO NOT EDIT");
    }
    finally {
	os.close();
    }
}

/**
 * Load into memory from a file
 */
public void load (String fileName)
    throws IOException, FileNotFoundException {

    FileInputStream is = new FileInputStream(new File (fileName));
    try {
	valueMap.load(is);
    }
    finally {
	is.close();
    }
}

    public static void main (String [] args){

	DSServerPropertyBean b = new DSServerPropertyBean();

	try {


	b.load("C:\\temp\\DSServer.properties");
	System.out.println("Here's the dbClassname: " + b.getDBClassname());
	b.setDBClassname("Bozo");
	System.out.println("Here's NEW dbClassname: " + b.getDBClassname());

        System.out.println("Here's guessFileType: " + b.getGuessFileType());
        b.setGuessFileType( true );
        System.out.println("Here's NEW getGuessFileType: " + b.getGuessFileType());

        System.out.println("Here's the defaultMimeType: " + b.getDefaultMimeType());
        b.setDefaultMimeType( "nuthin" );
        System.out.println("Here's NEW defaultMimeType: " + b.getDefaultMimeType());

	System.out.println("Here's the logLevel: " + b.getLogLevel());
	b.setLogLevel("blowout");
	System.out.println("Here's NEW logLevel: " + b.getLogLevel());

	b.store("C:\\temp\\junk.properties");

	}
	catch (FileNotFoundException e){
	    System.out.println("Couldn't find file");
	}
	catch (IOException e){
	    System.out.println("Got an IOException");
	}

    }


}
