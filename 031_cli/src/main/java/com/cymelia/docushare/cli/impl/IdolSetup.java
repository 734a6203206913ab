/*
 * Command-line entry that reads a command file from the DocuShare config directory and feeds each
 * non-comment line to an IdolToolImpl bound to the IDOLServer directory. main requires exactly one
 * argument. The constructor derives the DocuShare home from the current directory, builds the tool
 * and configures logging. run then streams the file line by line. The home path, the tool and the
 * logger sit in static fields that the constructor fills, so run must follow construction.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.common.impl.IdolToolImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * IdolSetup command.
 * 
 * <p>
 * Usage: idolsetup &lt;configname&gt;. <br>
 * Runs the IDOL tool commands listed in the named file of the DocuShare
 * config directory. The DocuShare home is the parent of the current directory.
 * </p>
 */
public class IdolSetup {

    private static String idolhome = null;
    
    private static String dshome = null;
    
    private static IdolToolImpl idoltool = null;
    
    /**
     * Always true here, so every logit message carries a millisecond timestamp ahead of its text.
     */
    private static boolean timing = true;
    
    protected static Logger log = Logger.getLogger(IdolSetup.class);
        
    public IdolSetup() throws Exception {
        
        String currdir = new File(".").getAbsolutePath();
        // The absolute path of "." ends in "."; dropping that character leaves a trailing
        // separator, which File ignores, so getParent yields the parent of the current directory.
        // For example /opt/ds/bin becomes /opt/ds/bin/, giving dshome /opt/ds and idolhome
        // /opt/ds/IDOLServer.
        currdir = currdir.substring(0, currdir.length() - 1);
        dshome = new File(currdir).getParent(); 
        idolhome = dshome + File.separator + "IDOLServer";
        
        // No input reader is given here; commands reach the tool only through run.
        idoltool = new IdolToolImpl(idolhome, null);
        
        setupLogging();
    }    
    
    public void run(String file) throws Exception {

        if (file == null || file.length() == 0) {
            log.error("Invalid parameter.");
            return;
        }
        // The name is resolved only against the home's config folder, e.g. idolsetup foo.cfg reads
        // /opt/ds/config/foo.cfg; a missing file is logged and nothing runs.
        String cmdfile = dshome + File.separator + "config" + File.separator + file;
                
        File f = new File(cmdfile);
        if (!f.exists()) {
            log.error("Config file does not exist.");
            return;
        }
        
        BufferedReader ib = null;
        try {
            ib = new BufferedReader(new FileReader(cmdfile));
	        String line = null;    	        
	        // The // test runs on the untrimmed line, so only comments starting in column one are
	        // skipped; an indented // line is passed to the tool as a command.
	        while((line = ib.readLine()) != null) {             
	            // skip comment lines and blank lines
	            if (line.startsWith("//"))
	                continue;
	            if (line.trim().length() == 0)
	                continue;
	                    	    
				// Commands run in file order. The first one that throws ends the loop, the catch
				// logs the error and later lines are not run, so Done. appears only when every
				// line succeeded.
				idoltool.processCommand(line.trim());				
	        }
	        
            logit("Done.");
            
        } catch (Exception e) {
            logit("Error: " + e + ": " + e.getMessage());
        }
        
    }
    
    private String getCommand(String line) {
        if (line == null || line.length() == 0) {
            return null;
        }
        
        line = line.trim();
        
        int sp = line.indexOf(" ");
        if (sp == -1) {
            return line;
        }
        
        return line.substring(0, sp);
    }

    public static void logit(String message) {
        // Messages end in an explicit newline because the console pattern is a bare %m.
        if (timing) {
            SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd HH:mm:ss:SSS");  
            log.info(sdf.format(new Date()) + ":  " + message + "\n");
        } else        
            log.info("  " + message + "\n");
    }
    
    private void setupLogging() {        
        String logpath = dshome + File.separator + "logs"; 
        File f = new File(logpath);
        if (!f.exists())
            f.mkdir();
        
        String logfile = logpath + File.separator + "idolsetup.log";
        Properties props = new Properties();
        // The root logger writes at info level to both the rolling file and the console; the file
        // layout adds its own timestamp, so logit lines in the file carry two.
        props.setProperty("log4j.rootCategory","info, R, stdout");    
        props.setProperty("log4j.appender.stdout","org.apache.log4j.ConsoleAppender");
        props.setProperty("log4j.appender.stdout.layout","org.apache.log4j.PatternLayout");
        props.setProperty("log4j.appender.stdout.layout.ConversionPattern","%m");
        
        props.setProperty("log4j.appender.R","org.apache.log4j.RollingFileAppender");
        props.setProperty("log4j.appender.R.File",logfile);
        props.setProperty("log4j.appender.R.MaxFileSize", "1MB");
        // Keep one backup file
        props.setProperty("log4j.appender.R.MaxBackupIndex", "1");
        
        props.setProperty("log4j.appender.R.layout","org.apache.log4j.PatternLayout");
        props.setProperty("log4j.appender.R.layout.ConversionPattern","%d{yyyyMMdd HH:mm:ss} - %m");
        PropertyConfigurator.configure(props);
    }
    
    public static void main(String args[]) {
        
        try {          
               
            // A bare console appender lets the usage message print before setupLogging installs
            // the file logger.
            BasicConfigurator.configure(new ConsoleAppender(new PatternLayout("%m")));
                
            if (args.length != 1 || (args[0].equals("help") || args[0].equals("h") || args[0].equals("-h") || args[0].equals("-help") || args[0].equals("?"))) {
                logit("Usage: idolsetup <configname>");                 
                System.exit(0);
            }
                       
            String param = args[0];
            
            IdolSetup tool = new IdolSetup();
            tool.run(param);
            
        } catch (Exception e) {
           System.out.println("Exception: " + e);
           e.printStackTrace();
        }
        
        
        // Exit status is 0 on every path, including after a caught exception.
        System.exit(0);
    }
}
