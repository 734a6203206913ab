/*
 * Command-line front end to IdolToolImpl that either runs one command given on the command line or
 * prompts on standard input and runs each entered line until the user quits. main parses the
 * arguments, sets the static singlecommand flag and builds the tool with the IDOL install
 * directory, which defaults to the IDOLServer folder beside the current directory. The constructor
 * creates the stdin reader, hands it to IdolToolImpl and configures logging into a logs folder
 * beside the install directory. run then passes each command line to processCommand and logs its
 * first word with Done. or with the caught exception.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.common.impl.IdolToolImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * IdolTool command.
 * 
 * <p>
 * Usage: IdolTool {&lt;IDOLInstallDir&gt;} or IdolTool -s &lt;command&gt; ... <br>
 * Without an install directory, the IDOLServer directory beside the
 * current directory is used.
 * </p>
 */
public class IdolTool {

    /**
     * Set by the constructor and read by setupLogging to place the logs folder.
     */
    private static String dirname = null;
    
    private static IdolToolImpl tool = null;

    /**
     * One reader over System.in, used by the prompt loop and also handed to IdolToolImpl.
     */
    private BufferedReader in = null;
    
    /**
     * Always false here, so logit only indents messages with two spaces.
     */
    private static boolean timing = false;
    
    /**
     * Set by main before construction; chooses between the prompt loop and a single dispatch in
     * run.
     */
    private static boolean singlecommand = false;
    
    protected static Logger log = Logger.getLogger(IdolTool.class);
    
    /**
     * The constructor.
     */
    public IdolTool(String arg) throws Exception {
        String dirstr = arg;
        if (arg == null) {
            String currdir = new File(".").getAbsolutePath();
            // Same path trick as the setup command: /opt/ds/bin becomes /opt/ds/bin/, whose parent
            // /opt/ds gives /opt/ds/IDOLServer.
            currdir = currdir.substring(0, currdir.length() - 1);
            String pdir = new File(currdir).getParent();
            dirstr = pdir + File.separator + "IDOLServer";
        }
        
        // Created before the tool so that the same reader instance can be passed to IdolToolImpl.
        in= new BufferedReader(new InputStreamReader(System.in));
        
        dirname = dirstr;
        tool = new IdolToolImpl(dirstr, in);
        
        setupLogging();
    }
    
    /**
     * Run the tool in single command mode or in interactive mode
     * @param commandstr
     */
    public void run(String commandstr) throws Exception {

        if (!singlecommand) {        
	        while (true) {
	            // The console layout is a bare %m, so the prompt text supplies its own leading
	            // newline.
	            log.info("\n >");        
	            String line = in.readLine();
	            // End of input, an empty line, exit or q ends the session. These compare the
	            // untrimmed line, so " exit" is sent to the tool as a command.
	            if (line == null || line.length() == 0 || line.equals("exit") || line.equals("q"))                    
	                break;  
	            
	            try {
					String cmd = getCommand(line);
					// Each command's exception is caught inside the loop, so a failing command is
					// logged and the prompt comes back.
					tool.processCommand(line);
					logit(cmd + ": Done.");
				} catch (Exception e) {
					logit("Caught Exception: " + e.toString());
		        } 
	        }
        } else {            
            try {
				// commandstr is the arguments after -s joined by single spaces; e.g. -s export
				// /tmp/idx gives "export /tmp/idx" and logs export: Done.
				String cmd = getCommand(commandstr);
				tool.processCommand(commandstr);
				logit(cmd + ": Done.");
			} catch (Exception e) {
				logit("Caught Exception: " + e.toString());
	        }
        }
       
        return;
    }
    
    /**
     * Returns the first space-separated word of the trimmed line, the whole line when it has no
     * space, or null for null or empty input; a line of only spaces yields an empty string.
     */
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
   
    /**
     * Log the message.
     * @param message
     */
    public static void logit(String message) {
        if (timing) {
            SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd HH:mm:ss:SSS");  
            log.info(sdf.format(new Date()) + ":  " + message + "\n");
        } else        
            log.info("  " + message + "\n");
    }
  
    /**
     * Print the usage information.
     */
    private static void printHelp() {
        // Called from main before any IdolTool exists, so help goes only to the basic console
        // appender and not to idoltool.log.
        logit("Usage: IdolTool {<IDOLInstallDir>} -- interactive");
        logit("  or : IdolTool -s <command> <param1> <param2>...- single command mode");
        logit(" Available commands:");
        logit("   getstatus <server, all>     - displays the status of the specified server(s). Run when servers are running.");
        logit("   info                        - displays the configuration information of all servers.");
        logit("   addinstance                 - adds another instance of IDOL content engine. Run when servers are stopped.");
        logit("   initdb                      - resets the index db content. Run when servers are running.");
        logit("   export <dir>                - exports the index db content into compressed files saved under the specified dir. Run when servers are running.");
        logit("   import <dir>                - imports the contents of the compressed files from the specified dir. Run when servers are running.");
        logit("   setcontentdir <server> <root dir> - sets the content components directory to the specified root dir; valid only for idol and contentx servers. Run when servers are stopped.");
        logit("   resetserver <server, all>   - initializes the server(s); this removes files in the specified server(s). Run when servers are stopped.");
        logit("   resetlicense                - reset the dish server and the license data for the idol and all content servers. Run when servers are stopped.");
        logit("   setinstalldir               - sets the current IDOLInstallDir into all the servers' cfg files; for uninitialized cfg files. Run when servers are stopped.");
        logit("   setlanguage <langtype> <encoding> - sets the DefaultLanguageType and DefaultEncoding into the servers' cfg files. Run when servers are stopped.");
        logit("   stop <server, all>          - stops the specified server(s). Run when servers are running.");
        logit("   resizeindexcache {<sizeInKB>} - sets the index cache size in memory to the specified size, or to the default value if size is not specified; takes effect without restarting the servers. Run when servers are running.");
        logit(" Server names: {dish, idol, filesystemfetch, content0, content1, etc.}");        
    }
    
    private void setupLogging() {        
        // Logs go to a logs folder beside the install directory, e.g. /opt/ds/IDOLServer gives
        // /opt/ds/logs/idoltool.log; mkdir creates only that last folder.
        String logpath = new File(dirname).getParent() + File.separator + "logs"; 
        File f = new File(logpath);
        if (!f.exists())
            f.mkdir();
        
        String logfile = logpath + File.separator + "idoltool.log";
        Properties props = new Properties();
        props.setProperty("log4j.rootCategory","info, R, stdout");    
        props.setProperty("log4j.appender.stdout","org.apache.log4j.ConsoleAppender");
        props.setProperty("log4j.appender.stdout.layout","org.apache.log4j.PatternLayout");
        props.setProperty("log4j.appender.stdout.layout.ConversionPattern","%m");
        
        props.setProperty("log4j.appender.R","org.apache.log4j.RollingFileAppender");
        props.setProperty("log4j.appender.R.File",logfile);
        // The file rolls over once it reaches 1 MB.
        props.setProperty("log4j.appender.R.MaxFileSize", "1MB");
        // Keep 5 backup files
        props.setProperty("log4j.appender.R.MaxBackupIndex", "5");
        
        props.setProperty("log4j.appender.R.layout","org.apache.log4j.PatternLayout");
        props.setProperty("log4j.appender.R.layout.ConversionPattern","%d{yyyyMMdd HH:mm:ss} - %m");
        PropertyConfigurator.configure(props);
        
        // Route commons-logging to SimpleLog with timestamps and
        // only report errors from httpclient.
        System.setProperty("org.apache.commons.logging.Log",
        		"org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime",
        		"true");
        // The per-log key ends in the httpclient package name, so only loggers under that package
        // are limited to error level.
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient",
        		"error");
    }
   
    public static void main(String args[]) {
        
        try {          
               
            BasicConfigurator.configure(new ConsoleAppender(new PatternLayout("%m")));
                
            // Help words are checked only in the first argument and only when it is present; no
            // arguments means interactive mode on the default directory.
            if (args.length > 0 && (args[0].equals("help") || args[0].equals("h") || args[0].equals("-h") || args[0].equals("-help") || args[0].equals("?"))) {
                printHelp();                
                System.exit(0);
            }
                       
            String param = null;
            String cmdprm = "";
            // With one argument it is the install directory. With more, -s starts single-command
            // mode on the default directory, and otherwise the first argument is the directory and
            // the rest are ignored. A lone -s is therefore read as a directory.
            if (args.length == 1) 
            	param = args[0];
            else if (args.length > 1) {
            	if (args[0].equals("-s")) {
            		// single command
            		singlecommand = true;
            		for (int i = 1; i < args.length; i++)
            			cmdprm += args[i] + " ";
            		// Trim drops the space added after the last argument, e.g. getstatus and all
            		// become "getstatus all".
            		cmdprm = cmdprm.trim();
            	} else
            		// IDOL server base directory
            		param = args[0];
            }
            IdolTool itool = new IdolTool(param);  
            // cmdprm stays empty in interactive mode, where run ignores it.
            itool.run(cmdprm);
            
        } catch (Exception e) {
           System.out.println("Exception: " + e);
           e.printStackTrace();
        }
        
        // Exit status is 0 on every path, including after a caught exception.
        System.exit(0);
    }
}
