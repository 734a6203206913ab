/*
 * Holds one log entry: a type code, a syslog-style severity, a message and its creation time as
 * text. Every constructor stamps the date when the entry is built, not when it is written.
 * writeToFile formats the entry and appends it to the path returned by
 * ObjectInitialization.sharedInstance().getLogFile(), through FileModifier.storeFile.
 */
package xerox.copyFinder.utils;

import java.util.Date;

import xerox.copyFinder.engine.objects.ObjectInitialization;

public class Log{
		

	//log type
	public static final int MANAGER_LOG = 0;
	public static final int OBJECT_LOG = 1;
	public static final int EVENT_LOG = 2;
	public static final int WRAPPER_LOG = 3;
	public static final int WEBDAV_LOG_FILE=4;
	
	
	// message severities from the syslog
	public static final int LOG_EMERG = 0;
	/**
	 * Severities run from 0 (LOG_EMERG, most severe) to 7 (LOG_DEBUG).
	 */
	public static final int LOG_ALERT = 1;
	public static final int LOG_CRIT = 2;
	public static final int LOG_ERR = 3;
	public static final int LOG_WARNING = 4;
	public static final int LOG_NOTICE = 5;
	public static final int LOG_INFO = 6;
	public static final int LOG_DEBUG = 7;

	
	private String message; // message to record
	/**
	 * Both start at -1, so an entry built with the two-argument constructor reports severity -1.
	 */
	private int type = -1; // log type
	private String date; // date of the recording
	private int severity = -1; // severity message
	
	private String arg1=null;
	private String arg2=null;
	private String arg3=null;
	private String arg4=null;

	private final String ARG1="%1";
	private final String ARG2="%2";
	private final String ARG3="%3";
	private final String ARG4="%4";

	private static String SEPARATOR_CHAR;

	
	
	
	public Log(int type, int severity, String message){
		this.message = message;
		this.type = type;
		date = new Date().toString();
		this.severity = severity;
		}



	public Log(int type, int severity, String className, String message){
		// The stored message becomes "className: message". A null className shows as "null"
		// through String.valueOf.
		this.message = new StringBuffer(String.valueOf(className)).append(": ").append(message).toString();
		this.type = type;
		date = new Date().toString();
		this.severity = severity;
		}
		
	/**
	 * Severity is not set here and stays -1.
	 */
	public Log(int type, String message){
		
		this.type = type;
		date = new Date().toString();
		this.message = message;
		}

	
	public void setMessage(String message){this.message = message;}



	public void setSeverity(int severity){this.severity = severity;}


	public void setType(int type){this.type = type;}

	
	public String getMessage(){return message;}

	
	public int getSeverity(){return severity;}


	public int getType(){ return type;}


	public String getDate(){return date;}
	

	public void writeToFile(){	
	// For severity 3 and message "Disk full" this gives "[<date>]  [3]  [Disk full]" followed by a
	// blank line. The double spaces come from "] " followed by " [".
	String finalMessage=new StringBuffer("[").append(date).append("] ").append(" [").append(severity).append("] ").append(" [").append(message).append("]").append("\n\n").toString();
	FileModifier fileModifier=new FileModifier();	
	// storeFile reports failure through its boolean result instead of throwing, and that result is
	// not read, so writeToFile never fails visibly.
	fileModifier.storeFile(ObjectInitialization.sharedInstance().getLogFile(),finalMessage,true);
	}

}
