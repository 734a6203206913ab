/*
 * Configures log4j once, when the class loads, from an XML file whose path comes from
 * DSUtil.getConfigLocation. Before configuring, it replaces the install-directory placeholder in
 * that file with the install path, using forward slashes. It then publishes one shared named
 * logger in a static field that the other classes log through, plus two helpers that look up other
 * loggers.
 */
package com.cymelia.docushare.lifecyclemanager.logs;

import com.cymelia.docushare.impl.util.DSUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.xml.DOMConfigurator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LifecycleManagerLogs {

	public static Logger logger;
	static{
		String resource = "LifecycleManager_Log4j.xml";
		String logXMLFile = "";
		String dshome =System.getProperty("com.cymelia.docushare.install");
		String newDSHome = dshome.replace("\\", "/");
		try {
			logXMLFile = DSUtil.getConfigLocation("com.cymelia.docushare.dsps.config", resource);
			Path path = Paths.get(logXMLFile);
			Charset charset = StandardCharsets.UTF_8;

			String content = new String(Files.readAllBytes(path), charset);
			String content2 = content.replace("${com.cymelia.docushare.install}", newDSHome);
			// The file is rewritten only when a placeholder was replaced, so later loads find
			// nothing to change and leave it untouched.
			if(!(content.equals(content2))){
				Files.write(path, content2.getBytes(charset));		
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
			// This runs whether or not the read or rewrite above failed, so log4j is configured
			// from the file as it stands on disk.
			DOMConfigurator.configure(logXMLFile);
			logger = LogManager.getLogger("LifecycleManagerLog");
	}
	
	public static Logger getLogger(String loggerName){
		return LogManager.getLogger(loggerName);
	}
	
	public static Logger getLogger(@SuppressWarnings("rawtypes") Class clazz){
		return LogManager.getLogger(clazz);
	}
}
