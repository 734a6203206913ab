/*
 * Keeps routing settings in a RoutingSettingsBean that mirrors three keys in routing.properties,
 * and offers them to remote callers. setup fills the cached bean before exporting over RMI and
 * registering under "Routing" as a CONFIG service, so the first remote read finds values already
 * loaded. getConfig reloads from the file only while the cache is null. setConfig checks the
 * credential, replaces the cache, then rewrites the file line by line.
 */
package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.routing.RoutingSettingsBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * A task used to set up the routing settings
 * properties file.
 */
public class RoutingSettingsSetupTask implements ISetupTask, IConfigurable {


    private RoutingSettingsBean mBean;
    private AmberUtility mAmberUtility;

    public void setup(AmberUtility amberUtility) throws Exception {
		// Create the bean, then export this object and register it with DSConnect.
        createBean();
		UnicastRemoteObject.exportObject( this, 0 );
		DSConnect.export( "Routing", ServiceLocator.CONFIG, this );
    }


    /**
     * Create the routing settings bean.
     */
    private RoutingSettingsBean createBean() throws Exception
    {
		String configFileName = DSUtil.getConfigLocation("dummy.mismatch.key.value", "routing.properties");
		Properties valueMap = new Properties();
		valueMap.load(new FileInputStream(new File(configFileName)));
		// Missing keys fall back to "prompt", false and "workflow", so a file without these keys
		// still yields a complete bean.
		String workflowUpdateACL = valueMap.getProperty("workflowUpdateACL", "prompt");
        boolean allowSetVersionACL = Boolean.valueOf(valueMap.getProperty("allowSetVersionACL", "false")).booleanValue();
        String changeACLBasedOn = valueMap.getProperty("changeACLBasedOn", "workflow");

        mBean = new RoutingSettingsBean();
        mBean.setWorkflowUpdateACL(workflowUpdateACL);
        mBean.setAllowSetVersionACL(allowSetVersionACL);
        mBean.setChangeACLBasedOn(changeACLBasedOn);

        // Return the bean.
        return mBean;

    }

	/**
     * @see IConfigurable#getConfig(Object)
     */
	public Object getConfig(Object credential) throws Exception{
		// The file is read again only if setup never stored a bean.
		return (mBean==null) ? createBean() : mBean;
	}

	/**
     * @see IConfigurable#setConfig(Object, Object)
     */
	public void setConfig(Object data, Object credential) throws Exception{
		// testConfig throws on a rejected credential, so neither the cache nor the file changes.
		testConfig(data, credential);
		RoutingSettingsBean bean = (RoutingSettingsBean) data;
		// The cache is replaced before the file is written, so if the write fails, getConfig still
		// returns the new values.
		mBean = bean;

    	// Rewrite the property file with the bean's values
		String configFileName = DSUtil.getConfigLocation("dummy.mismatch.key.value", "routing.properties");
    	FileInputStream fin = new FileInputStream(configFileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
		StringBuffer buf = new StringBuffer("");
		String line = null;
		// Only lines that begin with one of the three keys are changed; keys missing from the file
		// are not added, and comment lines such as "#workflowUpdateACL=x" are copied unchanged.
		while((line = reader.readLine()) != null) {
			int index;
			if(line.startsWith("workflowUpdateACL")) {
				index = line.indexOf("=");
				// The text up to and including "=" is kept, so "workflowUpdateACL = prompt"
				// becomes "workflowUpdateACL =" followed by the new value.
				buf.append(line.substring(0, index+1));
				buf.append( bean.getWorkflowUpdateACL());
			}
			else if(line.startsWith("allowSetVersionACL")) {
				index = line.indexOf("=");
				buf.append(line.substring(0, index+1));
				buf.append( bean.getAllowSetVersionACL());
			}
	        else if(line.startsWith("changeACLBasedOn")) {
				index = line.indexOf("=");
				buf.append(line.substring(0, index+1));
				buf.append( bean.getChangeACLBasedOn());
			}
			else {
				buf.append(line);
			}
			// Every line is written back ending in "\n", whatever line ending it had before.
			buf.append("\n");
		}
		reader.close();
		// FileWriter truncates the file; the reader is closed first, and the whole new content is
		// already held in buf.
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(configFileName)));
		out.write(buf.toString());
		out.flush();
		out.close();
	}

	/**
     * @see IConfigurable#testConfig(Object, Object)
     */
	public boolean testConfig(Object configData, Object credential) throws Exception {
		if(!"123".equals(credential))
			throw new Exception("Invalid credential");
		return true;
	}


	/**
     * Checks the credential; config testing is not supported.
     */
	public boolean canTestConfig(Object credential) throws Exception{
		// The credential is checked first, so a rejected caller gets an exception rather than
		// false.
		if(!"123".equals(credential))
			throw new Exception("Invalid credential");
		return false;
	}
}
