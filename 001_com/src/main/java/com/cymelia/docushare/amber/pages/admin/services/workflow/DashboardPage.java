/*
 * Shows workflow engine status by fetching the engine bean through the admin workflow manager and
 * passing it to generateXML. It also passes a label prefix and a set of read-only getters. process
 * builds the argument map, goes from the admin session to the bean, and keeps the bean in
 * mEngineBean until cleanup clears it. Any failure becomes a redirect.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.workflow.DSAdminWorkflowManager;
import com.cymelia.docushare.workflow.DSWorkflowEngineBean;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class DashboardPage extends ServicePage implements LicenseCheckPage {
	
    protected DSWorkflowEngineBean mEngineBean = null;
    
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
    throws ServletException {

        HashMap args = new HashMap(); 
        args.put("prependLabel", "service.workflow");

        // Only the keys matter here: each names a bean getter, and every value is null.
        HashMap readOnlyMap = new HashMap();
        readOnlyMap.put("getEngineStatus", null);
        readOnlyMap.put("getDatabaseStatus", null);
        readOnlyMap.put("getTotalWorkflowCount", null);
        readOnlyMap.put("getActiveWorkflowCount", null);
        readOnlyMap.put("getCachedWorkflowCount", null);
        readOnlyMap.put("getTaskCount", null);
        readOnlyMap.put("getVMFreeMemory", null);
        readOnlyMap.put("getVMTotalMemory", null);
        readOnlyMap.put("getThreadCount", null);
        args.put("readonly", readOnlyMap);
        
        try {
            // the admin session gives access to the DSWorkflowManager and
            // its AdminWorkflowManager.
            DSAdminSession adminSession = mDSSession.getAdminSession();
            // The cast is needed because getDSWorkflowManager is called on DSSessionImpl, not on
            // DSAdminSession.
            DSWorkflowManager wfmgr = ((DSSessionImpl)adminSession).getDSWorkflowManager(
                    "123");
            DSAdminWorkflowManager adminWorkflowManager = wfmgr.getAdminWorkflowManager();
        	// The bean is kept in a field so subclasses can read it after process returns.
        	mEngineBean = adminWorkflowManager.getDSWorkflowEngineBean();
            generateXML(mEngineBean, args);
        } catch (Exception ex) {
            throw redirect(ex);
        }
    }

    public long getDSLicenseCode() {
	return 28L;
    }
    
    protected void cleanup()
    {
        super.cleanup();
        // Drops the bean reference once the request is done.
        mEngineBean = null;
    }
}
