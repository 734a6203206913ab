package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.amber.util.AmberUtility;

/**
 * A one-time setup task for the Amber web application.  
 * This is typically used to add MBeans to the DSConnect mbean server.
 */
public interface ISetupTask {

        /**
         * Perform the task.  
         * The AmberUtility is a JavaBean holding all data used by the tasks.  To 
         * obtain information from it, call e.g. amberUtility.getAdminProperties(); 
         * to change the information in it, call e.g. amberUtility.setAdminProperties(...);
         * @param amberUtility A utility which aggregates information and shares it among the tasks.
         */
	public void setup( AmberUtility amberUtility ) throws java.lang.Exception;
	
}
