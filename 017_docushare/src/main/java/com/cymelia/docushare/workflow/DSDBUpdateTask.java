package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * Asynchronous task that writes one DocuShare object's properties to an external database. Each
 * constant names a parameter read by one getter, and getDBDrive pairs with DB_DRIVER despite the
 * differing name.
 */
public interface DSDBUpdateTask
    extends DSAsynchronousTask
{
	/**
	 * Shares the "docHnd" key with the auto-file task, not the "dsHandle" key of the permission
	 * tasks.
	 */
	public static final String DSOBJECT_HANDLE = "docHnd";
	public static final String DB_DRIVER = "DB_Driver";
	public static final String DB_HOST = "DB_Host";
	/**
	 * The port is exposed as a String by getDBPort, so any numeric check falls to the caller.
	 */
	public static final String DB_PORT = "DB_Port";
	public static final String DB_NAME = "DB_Name";
	public static final String DB_USERNAME = "DB_Username";
	/**
	 * The password is held as a plain String parameter and returned unchanged in form by
	 * getDBPassword.
	 */
	public static final String DB_PASSWORD = "DB_Password";
	public static final String DB_OPERATION = "DB_Operation";
	public static final String TABLE_NAME = "Table_Name";
	public static final String DB_KEY_COLUMN = "DB_Key_Column";
	/**
	 * The property map comes back from getDSDBPropsMap as a single String, so callers must parse
	 * the pairing between database columns and DocuShare properties.
	 */
	public static final String DS_DB_PROPS_MAP = "DS_DB_Props_Map";
	/**
	 * This path is returned as a String by getErrorLogPath; its existence or writability is not
	 * checked by this interface.
	 */
	public static final String ERROR_LOG_PATH = "Error_Log_Path";
	
    /**
     * Set the DocuShare DocumentHandle of this document.
     * 
     * @param goid The DocuShare DocumentHandle in the form "Document-###".
     * @throws DSException 
	 */
    public void setDSObjectHandle(String goid) throws DSException;
    
    /**
     * Get the DocuShare DBDrive associated with the DB.
     * 
     * @return The DocuShare DBDrive.
     * @throws DSException 
	 */
    public String getDBDrive() throws DSException;
    
    /**
     * Get the DocuShare DBHost associated with the DB.
     * 
     * @return The DocuShare DBHost.
     * @throws DSException 
	 */
    public String getDBHost() throws DSException;
    
    /**
     * Get the DocuShare DBPort associated with the DB.
     * 
     * @return The DocuShare DBPort.
     * @throws DSException 
	 */
    public String getDBPort() throws DSException;
    
    /**
     * Get the DocuShare DBName associated with the DB.
     * 
     * @return The DocuShare DBName.
     * @throws DSException 
	 */
    public String getDBName() throws DSException;
    
    /**
     * Get the DocuShare DB username credential.
     * 
     * @return The DocuShare DB username credential.
     * @throws DSException 
	 */
    public String getDBUsername() throws DSException;
    
    /**
     * Get the DocuShare DB password credential.
     * 
     * @return The DocuShare DB password credential.
     * @throws DSException 
	 */
    public String getDBPassword() throws DSException;
    
    /**
     * Get the DocuShare DB Operation to execute.
     * 
     * @return The DocuShare DB Operation to execute.
     * @throws DSException 
	 */
    public String getDBOperation() throws DSException;
    
    /**
     * Get the DocuShare Database Table Name.
     * 
     * @return The DocuShare Database Table Name.
     * @throws DSException 
	 */
    public String getTableName() throws DSException;
    
    /**
     * Get the DocuShare Database Row Key Column Name.
     * 
     * @return The DocuShare Database Row Key Column Name.
     * @throws DSException 
	 */
    public String getDBKeyColumn() throws DSException;
    
    /**
     * Get the DocuShare Database Table Mapping between DB and DS Props.
     * 
     * @return The DocuShare Database Table Mapping between DB and DS Props.
     * @throws DSException 
	 */
    public String getDSDBPropsMap() throws DSException;
    
    /**
     * Get the DocuShare Database Table Error Log Path.
     * 
     * @return The DocuShare Database Table Error Log Path.
     * @throws DSException 
	 */
    public String getErrorLogPath() throws DSException;
}
