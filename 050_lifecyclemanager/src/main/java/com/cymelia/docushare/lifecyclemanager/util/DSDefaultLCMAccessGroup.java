/*
 * Creates a group through an admin session and adds one principal to it as a member. The public
 * entry points pick the member handle (Group-7 when none is given) and look up a localized group
 * title, falling back to a fixed title. They then pass both to the private creator, which builds a
 * Group prototype, creates the group, adds the member and saves it. The admin session is built
 * from the local install's Monitor.xml and an RMI service lookup. Every failure is logged, and a
 * failed creation returns a null handle.
 */
package com.cymelia.docushare.lifecyclemanager.util;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.lifecyclemanager.constants.LifecycleManagerConstants;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;
import java.util.Locale;
import java.util.Properties;

/**
 * Create Default Group of LCM Users
 */

public class DSDefaultLCMAccessGroup {

	
	public DSHandle createDefaultLCMAccessGroup( ) {
	       /** create the access group with Group-7 as member
	        */
	    	
             return this.createDefaultLCMAccessGroupWithMember("Group-7");
	}
	
	public DSHandle createDefaultLCMAccessGroupWithMember(String dshandle){
        
        // This fixed title is kept whenever the locale or the message lookup throws.
        String LCMDefaultAccessGroup="LCMDefaultAccessGroupBySystem";
        // A null admin session is not checked here. It is passed on, and the private creator's
        // catch block turns the resulting failure into a null handle.
        DSSession adminSession=getAdminSession();
		try{
			Locale currentLocale = Localized.getDSSessionLocale(adminSession);
			ThirdPartyMessageDB lifeCycleMessageObj =ProjectUtils.getLCMMessagesObjectFromDSSession(adminSession);		
		    LCMDefaultAccessGroup= AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.LCMDefaultAccessGroupTitle", currentLocale));
		}
		catch(Exception e)
		{
			LifecycleManagerLogs.logger.error("createDefaultLCMAccessGroupWithMember(): catch Exception, fail to get LCMDefaultAccessGroupTitle by locale, will use LCMDefaultAccessGroupBySystem", e);
		}
		return createDefaultLCMAccessGroup(adminSession,LCMDefaultAccessGroup,dshandle);
	}
	
	private DSHandle createDefaultLCMAccessGroup(DSSession dsSession, String groupTitle, String dshandle){
		try{
			// The prototype carries the title and the admin session's domain. The new group is
			// owned by the session's login principal.
			DSProperties groupProto = dsSession.getDSClass("Group").createPrototype();
			groupProto.setPropValue("title",groupTitle); 
			groupProto.setPropValue("domain",dsSession.getDomain());
			DSHandle groupHandle=dsSession.createGroup(groupProto, dsSession.getLoginPrincipal());	
			// The group is fetched again after it is created, so that the member can be added to
			// the object and then saved.
			DSGroup gobj =(DSGroup) dsSession.getObject(groupHandle);
			// The handle must resolve to a principal. If it does not, the cast or lookup throws,
			// null is returned, and the group that was already created is left without this
			// member.
			gobj.addMember((DSPrincipal)dsSession.getObject(new DSHandle(dshandle)));
			gobj.save();
			return groupHandle;
		}
		catch(Exception e)
		{
			LifecycleManagerLogs.logger.error("createDefaultLCMAccessGroup(): catch Exception, fail to create default LCMUsersGroup", e);
			return null;
		}
		
	}
	
	private DSSession getAdminSession()
	{
        DSSession adminSession=null;
        try{
    		// The install directory comes from a system property. Monitor.xml is read from its
    		// config subfolder to get the RMI port.
    		String dshome=System.getProperty("com.cymelia.docushare.install");
    		/** get the RMI port number from config/Monitor.xml **/
    		MonitorConfig mc = MonitorConfig.getConfig(dshome+File.separator+"config"+File.separator+"Monitor.xml");
    		String sRMIPort = mc.getRMIPortNumber();
    		/** get the admin session from DSFactorySpi **/
    		System.setProperty("com.cymelia.docushare.rmi.port",sRMIPort);
            ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(new Properties());
            String rmiName = serviceLocator.getAddress("DSServer", ServiceLocator.DSSERVICE);
            DSServer dsserver = (new DSFactorySpiImpl()).createServer(rmiName);
 
    		// The server object and the service are obtained separately. The credential comes from
    		// the service and is then used to open the session on the server.
    		DSService dssvc =(DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);		    
    		DSCredential cred = dssvc.getCredential("123");   
    		adminSession = dsserver.createSession(cred);
        }catch(Exception e) {
			LifecycleManagerLogs.logger.error("getAdminSession(): Caught Exception: Failed to createSession via IConfigurable/ServiceLocator. try DSFactorySpi instead", e);
        }
        // This is logged a second time when no session resulted, including after the exception
        // above.
        if(adminSession==null){
        	LifecycleManagerLogs.logger.error("getAdminSession(): Failed to createSession via IConfigurable/ServiceLocator and DSFactorySpi.");
        }
		return adminSession;
	}
	
	
 	/**
 	 * Prints the LCM_USERS_GROUP constant before and after DSUtils.checkDefaultLCMGroup, prints
 	 * the check's result, then exits the JVM with status 0.
 	 */
 	public static void main(String args[])
	{
		System.out.println("before:"+LifecycleManagerConstants.LCM_USERS_GROUP);
		boolean b =DSUtils.checkDefaultLCMGroup();
		System.out.println("boolean:"+b);
		System.out.println("after:"+LifecycleManagerConstants.LCM_USERS_GROUP);
		System.exit(0);
	}

    

   
    
}
