/*
 * Configures log4j once, in a static block, from a config file found through DSUtil. It then
 * exposes a shared logger named DSWFAutomationLog that the DB classes use directly; the two
 * getLogger methods just delegate to log4j.
 */
package com.cymelia.docushare.wfAutomation.logs;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSUtil;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * It is used to get logger which will be used for logging
 * 			 
 */
public class WFAutomationLog {
	public static Logger logger;

	static {
		String fileName = "ds_wf_automation_log4j.xml";
		String preferencesConfigPath = "com.cymelia.docushare.docushare.config";
		String dsconfigPath = "";

		try {
			// On a DSException the stack trace is printed, and configuration still runs with the
			// path as initialised.
			dsconfigPath = DSUtil.getConfigLocation(preferencesConfigPath,
					fileName);
		} catch (DSException e) {
			e.printStackTrace();
		}
		DOMConfigurator.configure(dsconfigPath);
		logger = Logger.getLogger("DSWFAutomationLog");
	}

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}

	public static Logger getLogger(Class c1) {
		return Logger.getLogger(c1);
	}
}
