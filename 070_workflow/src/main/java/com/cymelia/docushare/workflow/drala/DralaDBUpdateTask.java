/*
 * Runs an asynchronous workflow step that looks up one repository object and passes it, with
 * eleven connection and mapping settings, to WFADBUpdateCR.updateDatabase. perform reads twelve
 * string attributes from the task, opens a session through the workflow, fetches the object by
 * handle and then calls the update. Each way out of perform marks the task done through the
 * DSTaskWrapper view of this task, so the task closes whether or not the update succeeded.
 * initialized only seeds the Task_Initialized flag.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.AsynchronousTask;
import com.zalbetra.workflow.Key;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.wfa.WFADBUpdateCR;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

public class DralaDBUpdateTask extends AsynchronousTask {

    public DralaDBUpdateTask(Key key) {
        super(key);
    }

    /**
     * Adds Task_Initialized with the string "false" only when it is absent, so repeated calls
     * leave one attribute and never reset an existing value.
     */
    public void initialized() {
        if (!attributeExists("Task_Initialized", false)) {
            System.out.println("Added Initialized flag.");
            addAttribute("Task_Initialized", "false", "java.lang.String", false);
        }
    }
    
    /**
     * Attributes are read in a fixed order and the first missing one ends the run, so a task
     * lacking several settings reports only the first; for example, a null DB_Host is logged even
     * if DB_Name is also absent.
     */
    public final void perform() {
        System.out.println("DralaDBUpdateTask.perform()");
        // Every required attribute is checked before any work is done; a missing one logs, marks
        // the task done and returns.
        try {
			String objectHandle = null;
			objectHandle = (String) getAttribute("docHnd", false);
			if (objectHandle == null) {
					System.out.println("Missing target dsobject handle");
					DSTaskWrapper.wrapTask(this).setDone();
					return;
				}
				
			String dbDriver = null;
			dbDriver = (String) getAttribute("DB_Driver", false);
			if (dbDriver == null) {
				System.out.println("Missing target dbDriver!");
				DSTaskWrapper.wrapTask(this).setDone();
				return;
			}
			
			String dbHost = null;
			dbHost = (String) getAttribute("DB_Host", false);
			if (dbHost == null) {
				System.out.println("Missing target dbHost!");
				DSTaskWrapper.wrapTask(this).setDone();
				return;
			}

            String dbPort = null;
            dbPort = (String) getAttribute("DB_Port", false);
            if (dbPort == null) {
                    System.out.println("Missing target dbPort!");
                    DSTaskWrapper.wrapTask(this).setDone();
                    return;
            }
			
			String dbName = null;
			dbName = (String) getAttribute("DB_Name", false);
			if (dbName == null) {
				System.out.println("Missing target dbName!");
				DSTaskWrapper.wrapTask(this).setDone();
				return;
			}
			
			String dbUsername = null;
			dbUsername = (String) getAttribute("DB_Username", false);
			if (dbUsername == null) {
				System.out.println("Missing target dbUsername!");
				DSTaskWrapper.wrapTask(this).setDone();
				return;
			}
			
			String dbPassword = null;
			dbPassword = (String) getAttribute("DB_Password", false);
			if (dbPassword == null) {
				System.out.println("Missing target dbPassword!");
				DSTaskWrapper.wrapTask(this).setDone();
				return;
			}
			
			String propertiesMap = null;
			propertiesMap = (String) getAttribute("DS_DB_Props_Map", false);
			if (propertiesMap == null) {
				System.out.println("Missing target propertiesMap!");
				DSTaskWrapper.wrapTask(this).setDone();
				return;
			}
			
			String tableName = null;
			tableName = (String) getAttribute("Table_Name", false);
			if (tableName == null) {
				System.out.println("Missing target tableName!");
				DSTaskWrapper.wrapTask(this).setDone();
				return;
			}
			
			String dbOperation = null;
			dbOperation = (String) getAttribute("DB_Operation", false);
			if (dbOperation == null) {
				System.out.println("Missing target dbOperation!");
				DSTaskWrapper.wrapTask(this).setDone();
				return;
			}
			
            String dbKeyColumn = null;
            dbKeyColumn = (String) getAttribute("DB_Key_Column", false);
            if (dbKeyColumn == null) {
                    System.out.println("Missing target dbKeyColumn!");
                    DSTaskWrapper.wrapTask(this).setDone();
                    return;
            }

            String errorLogPath = null;
            errorLogPath = (String) getAttribute("Error_Log_Path", false);
            if (errorLogPath == null) {
                    System.out.println("Missing target errorLogPath!");
                    DSTaskWrapper.wrapTask(this).setDone();
                    return;
            }

            
			// The wrapper obtained here is reused for every later setDone call, and the session
			// comes from the owning workflow rather than from the task attributes.
			DSTask dsTask = DSTaskWrapper.wrapTask(this);
			DSWorkflow workflow = dsTask.getWorkflow();
			DSSession dssession = WorkflowUtility.getDSSession(workflow);
			System.out.println("DralaDBUpdateTask.perform(): DEBUG: DBUpdate Start.");		

			System.out.println("dbDriver: " + dbDriver + ", dbHost: " + dbHost + ", dbPort: " + dbPort + ", dbName: " + dbName + ", dbUsername: " + dbUsername + ",propertiesMap: " + propertiesMap + ", tableName: " + tableName + ", dbOperation: " + dbOperation + ", dbKeyColumn: " + dbKeyColumn + ", errorLogPath: " + errorLogPath);	
			
			// get target DSObject
			System.out.println("docHnd: " + objectHandle);
			// The stored docHnd string is turned into a handle; if fetching the object throws, the
			// failure is printed and the task is closed without touching the database.
			DSHandle docHandle = new DSHandle(objectHandle);
			DSObject doc = null;
			try {
				doc = dssession.getObject(docHandle);
			} catch (Exception e) {
				System.out.println("exception occurs, error msg=" + e.getMessage());
				e.printStackTrace();
				dsTask.setDone();
				return;
			}
			
        	try {
	        	// Update Database
				boolean rslt = WFADBUpdateCR.updateDatabase(dbDriver, dbHost, dbPort, dbName, dbUsername, dbPassword, doc, propertiesMap, dbOperation, tableName, dbKeyColumn, errorLogPath);
				// A false result only skips the success message and is not treated as an error;
				// the finally block below closes the task in both cases.
				if (rslt) {
					System.out.println("Successfully " + dbOperation + " a row in the database table " + tableName);
				}
        	} catch (Exception e) {
    			System.out.println("docHnd: 007");
        		e.printStackTrace();
        	} finally {
        		// Runs whether updateDatabase returns or throws, so an exception from the update
        		// never leaves the task open.
        		dsTask.setDone();
        	}
			
        } catch (Exception e) {
            // Catches anything thrown outside the inner blocks, such as a non-string attribute
            // failing its cast, and calls setDone on the task directly.
            System.out.println("DralaDBUpdateTask.perform(): " + e);
            setDone();
        }
    }

}
