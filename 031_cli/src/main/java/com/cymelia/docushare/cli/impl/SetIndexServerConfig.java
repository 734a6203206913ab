/*
 * Command-line command that writes one property into the Index Server configuration, under the
 * server or indexer section, and then pushes the same property to the running Index Server. run
 * takes the property name and value from the first two arguments and stores them through
 * IndexServerConfig. It then retries the connection until the server answers, and calls setConfig
 * followed by testConfig on it.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.index.server.IndexServerConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * DSCommand for setting a configuration of a Index Server from the commandline.
 * <p>
 * Example, to enable Scavenger:
 * <code>java -jar ds.jar setindexconfig indexer.scavenger.disabled false (-section indexer)</code>
 * Sections can be indexer or server (server is default).
 */
public class SetIndexServerConfig extends DSCommand {

	private IConfigurable iserver = null;
	private String command = null;
	/**
	 * Stays server unless the -section option supplies another value.
	 */
	private String section = SERVER;
	private String propname = null;
	private String value = null;

	private static Logger cat = Logger.getLogger(
		SetIndexServerConfig.class);

	private static final String SERVER = "server";
	private static final String INDEXER = "indexer";

	private static final String sectionOption = "-section";

	static {
		registerCommandName("setindexconfig");
		registerOption(sectionOption,getMessage("help.setindexconfig.section"),1);
	}
	
	public SetIndexServerConfig() {
		logFile="setindexconfig.log";
	}

	public void run() throws CommandException, DSException {
		if (cat.isDebugEnabled()) {
			cat.debug("SetIndexServerConfig.run called...");
		}
		
		try {
			if (hasOption(sectionOption)) {
				section = (String)getOption(sectionOption);
			}
	
			// Missing arguments raise an index exception, which the outer catch turns into a
			// DSException.
			String prop = args[0];
			String val = args[1];
	
			if (cat.isDebugEnabled()) {
				cat.debug("prop = " + prop + "; value = " + val + "; section = " + section);
			}
	
			// Called before either setter; its return value is not used.
			IndexServerConfig.getConfig();
	
			if (section != null && section.equals(SERVER)) {
				IndexServerConfig.setServerProperty(prop, val, true);
			} else if (section != null && section.equals(INDEXER)) {
				IndexServerConfig.setIndexerProperty(prop, val, true);
			} else {
				cat.error("Invalid section specified.");
			}
	
			// check if server is up
			int attempts = 0;
			while (true) {
				try {
					iserver = (IConfigurable)DSConnect.connect("IndexServer", ServiceLocator.CONFIG);	
				} catch (Exception exp) {
					// wait
					try {
						Thread.sleep(100);
					} catch (Exception e1) {}
					cat.info("retrying ...");
					// after x tries, throw exception
					if (attempts++ > 10) {
						throw new Exception("Cannot connect.");
					} else { // try again
						continue;
					}
				}
	
				// found it, get out of loop
				break;	
			}
	
			if (iserver == null) {
				cat.error(DSCommand.getMessage("dsindex.error.noserver"));
				throw new DSException(DSException.ERROR_GETTING_SERVER, DSCommand.getMessage("dsindex.error.noserver"));
			}
	
			// The server receives only this one property, wrapped in a Properties under the key
			// properties, with init set to true.
			Map config = new HashMap();
	
			Properties props = new Properties();
			props.setProperty(prop, val);
			config.put("properties", props);
			config.put("init", "true");
			iserver.setConfig(config,"123");
			iserver.testConfig(null,"123");
		} catch(Exception excp) {
			// Every failure in the body, including the no-server DSException above, is rethrown as
			// a CAUGHT_EXCEPTION DSException that carries the original message.
			cat.error(DSCommand.getMessage("dsindex.error.caughtexcp",
				excp.getMessage()));
			throw new DSException(DSException.CAUGHT_EXCEPTION, DSCommand.getMessage("dsindex.error.caughtexcp",
				excp.getMessage()));
		}
	}

}
