/*
 * Provides the shared base for the command-line tools. A static table maps tool names to
 * implementing class names, static registries record which dash options a tool accepts and their
 * help text, and each instance holds its parsed options, leftover arguments and its server,
 * service and session connections. main sets up basic logging and creates the command for the
 * registered name by reflection. It then parses the arguments after the first, applies the
 * log-level, quiet and help options, calls the subclass's run, and calls cleanup before exiting
 * with 0 or 1. Sessions are created lazily and reused through dssession, and user-facing text
 * comes from a resource bundle that falls back to the key itself.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.object.DSUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * The DSCommand implements the commands to be entered at the command line The
 * specific commands derive from this base class It holds the common arguments,
 * methods, constructor and the main method to run each subcommand
 */
public abstract class DSCommand {

    protected static final String VERSION = "6.5";

    protected static final String COPYRIGHT =
          "Copyright (C) 2011 Sample Imaging Co., Ltd. All Rights Reserved.\n"
        + "Copyright (C) 2011 Sample Document Corporation. All Rights Reserved.";

    /**
     * Empty selection set, passed to getObject where only the existence of an object matters.
     */
    protected static final DSSelectSet nullsel = DSSelectSet.NO_PROPERTIES;

    protected static final String helpOption     = "-h"; // Print help message
    protected static final String quietOption    = "-q"; // Run in quiet mode
    protected static final String userOption     = "-u";
    protected static final String targetOption   = "-d";
    protected static final String propertyOption = "-p";
    protected static final String metadataOption = "-m";
    protected static final String logOption      = "-l"; // for specifying a log level
    protected static final String encodingOption = "-e";

    /**
     * Option kinds kept in optionSpec; parseArgs uses them to decide whether an option takes a
     * value and how to convert it: none, raw string, Integer, absolute File, or a handle that is
     * checked against the server.
     */
    protected static final int NULL_OPTION   = 0;
    protected static final int STRING_OPTION = 1;
    protected static final int NUMBER_OPTION = 2;
    protected static final int FILE_OPTION   = 3;
    protected static final int HANDLE_OPTION = 4;

    protected static final String clicmdpackage   = "com.cymelia.docushare.cli.impl.";
    protected static final String transcmdpackage = "com.cymelia.docushare.cli.trans.";

    /**
     * Shared by every command; startupLogging later resets its level and priority from the -l
     * value.
     */
    protected static DSLogger _dscLog = DSLogger.getInstance(DSCommand.class);

    // maps each command name to the class implementing it
    private static final String[][] commandClassNames = {
        { "dsimport"     , clicmdpackage   + "DSImport" },
        { "dsexport"     , clicmdpackage   + "DSExport" },
        { "dsschema"     , clicmdpackage   + "DSSchema" },
        { "dsorphan"     , clicmdpackage   + "DSOrphan" },
        { "dstrashcan"   , clicmdpackage   + "DSTrashcan" },
        { "dslistprop"   , clicmdpackage   + "DSListProp" },
        { "dssetprop"    , clicmdpackage   + "DSSetProp" },
        { "dsgetprop"    , clicmdpackage   + "DSGetProp" },
        { "dsdelete"     , clicmdpackage   + "DSDelete" },
        { "dslock"       , clicmdpackage   + "DSLock" },
        { "dsunlock"     , clicmdpackage   + "DSUnlock" },
        { "dsmimport"    , clicmdpackage   + "DSMImport" },
        { "dsmexport"    , clicmdpackage   + "DSMExport" },
        { "dstrans"      , transcmdpackage + "DSTrans" },
        { "dsimport2"    , transcmdpackage + "DSImport2" },
        { "dsupload"     , clicmdpackage   + "DSUpload" },
        { "dsstats"      , clicmdpackage   + "DSStats" },
        { "dsindex"      , clicmdpackage   + "DSIndex" },
        { "xdb_index"    , clicmdpackage   + "XDBIndex" },
        { "dsconvert"    , clicmdpackage   + "DSConvert" },
        { "dsbucket"     , clicmdpackage   + "DSBucket" },
        { "setindexconfig", clicmdpackage  + "SetIndexServerConfig" },
        { "drecommand"   , clicmdpackage   + "DRECommand" },
        { "dshost"       , clicmdpackage   + "DSHost" }
    };

    static final String messageBase       = "com.cymelia.docushare.cli.CLIMessages";
    static final String msgConfirm        = "dscommand.confirm";
    static final String msgSucceed        = "dscommand.succeed";
    static final String msgFailed         = "dscommand.failed";
    static final String msgLoadFile       = "dscommand.loadfile";
    static final String errCreateSession  = "err.create.session";

    /**
     * main creates the command named here, not the one named by args[0]; it also builds the usage
     * key in getHelp and the text in getVersion.
     */
    static String commandName = null;
    /**
     * Filled once by the static block from commandClassNames; getCommand looks names up here.
     */
    static Map commandMap = new HashMap();
    /**
     * optionSpec maps option to Integer kind, helpMessages maps option or operation to help text,
     * and the two lists fix help order. All are static, so every command in the JVM shares them
     * until clearRegisterOption replaces them.
     */
    static Map optionSpec = new HashMap();
    static Map helpMessages = new HashMap();
    static List helpOrder = new ArrayList();
    static List oprOrder = new ArrayList();

    /**
     * Per-instance parsed options: a flag maps to "", and a value option maps to its converted
     * value.
     */
    protected Map options;
    protected String[] args;
    /**
     * Static, so each constructor call resets it to false for the whole process.
     */
    protected static boolean quietMode;

	protected DSServer dsserver = null;
	protected DSService dssvc = null;
    protected DSSession dssession = null;

    /**
     * Stays "info" unless a valid -l value replaces it through setLogLevel.
     */
    private static String logLevel = "info";
    protected static String logFile = "dscommand.log";

    public DSCommand() {
        options = new HashMap();
        quietMode = false;
    }

    protected static void registerCommandName (String name) {
        commandName = name;
    }

    /**
     * Replaces all four registries with new ones and registers the three common options again, so
     * a subclass can start a clean option set; it must run before that subclass's own
     * registerOption calls, or they are discarded.
     */
    protected static void clearRegisterOption() {
    	helpOrder = new ArrayList();
    	oprOrder = new ArrayList();
    	helpMessages = new HashMap();
    	optionSpec = new HashMap();

    	registerOption(helpOption,  getMessage("help.help"),    NULL_OPTION);
    	registerOption(quietOption, getMessage("help.quiet"),   NULL_OPTION);
        registerOption(logOption,  getMessage("help.logging"), STRING_OPTION);
    }

    /**
     * Registering the same option again overwrites its text and kind but adds it to helpOrder a
     * second time, so getHelp lists it twice.
     */
    protected static void registerOption(String option, String helpMsg, int optSpec) {
    	helpOrder.add(option);
    	helpMessages.put(option, helpMsg);
    	optionSpec.put(option, new Integer(optSpec));
    }

    /**
     * With inHelp false the option is still accepted by parseArgs but does not appear in getHelp.
     */
    protected static void registerOption(String option, String helpMsg, int optSpec, boolean inHelp) {
        if (inHelp) {
            helpOrder.add(option);
            helpMessages.put(option, helpMsg);
        }
        optionSpec.put(option, new Integer(optSpec));
    }

    /**
     * Operations get help text and order only, with no optionSpec entry, so an operation written
     * with a leading "-" is rejected by parseArgs with 3404 unless it is also registered as an
     * option.
     */
    protected static void registerOperation(String option, String helpMsg, int optSpec) {
    	oprOrder.add(option);
    	helpMessages.put(option, helpMsg);
    }

    /**
     * For example getMessage(3404, "x") returns "3404 x".
     */
    protected static String getMessage(int num, String string) {
    	return String.valueOf(num) + " " + string;
    }

    protected static String getMessage(String key) {
        // getBundle sits outside the try, so a missing bundle still throws; only a missing key
        // falls back to returning the key.
        ResourceBundle rBundle = ResourceBundle.getBundle(messageBase);
        String str;
        try {
            str =  rBundle.getString(key);
        } catch (MissingResourceException e) {
            str = key;
        }
        return str;
    }

    protected static String getMessage(String key, Object[] args) {
        ResourceBundle rBundle = ResourceBundle.getBundle(messageBase);
        String str;
        try {
            // Placeholders such as {0} are filled from args in order; a missing key is returned
            // unformatted.
            MessageFormat msgFormat = new MessageFormat(rBundle.getString(key));
            str = msgFormat.format(args);
        } catch (MissingResourceException e) {
            str = key;
        }
        return str;
    }

    protected static String getMessage(String key, String arg) {
    	return getMessage(key, new Object[] {arg });
    }

    protected static MessageFormat getMessageFormat(String key) {
        ResourceBundle rBundle = ResourceBundle.getBundle(messageBase);
        MessageFormat msgFormat;
        try {
            msgFormat = new MessageFormat(rBundle.getString(key));

        } catch (MissingResourceException e) {
        	// A missing key becomes the pattern itself, so callers always get a usable format.
        	msgFormat = new MessageFormat(key);
        }
        return msgFormat;
    }

    public static String getVersion() {
    	return commandName + " " + VERSION + "\n\n" + COPYRIGHT;
    }

    public static String getHelp() {
    	MessageFormat format = getMessageFormat("dscommand.helpFormat");
    	MessageFormat formatOpr = getMessageFormat("dscommand.helpOprFormat");
    	MessageFormat formatOption = getMessageFormat("dscommand.optionFormat");
    	MessageFormat formatOperation = getMessageFormat("dscommand.operationFormat");
    	String usage = getMessage("usage." + commandName);
        StringBuffer options = new StringBuffer();
        StringBuffer operations = new StringBuffer();
        String key;
        String message;
        for (Iterator i = helpOrder.iterator(); i.hasNext();) {
        	key = (String)i.next();
        	message = (String)helpMessages.get(key);
        	options.append(formatOption.format(new Object[] { key, message }));
        	options.append("\n");
        }
        if (oprOrder.isEmpty() == false) {
        	for (Iterator i = oprOrder.iterator(); i.hasNext();) {
        		key = (String)i.next();
        		message = (String)helpMessages.get(key);
        		operations.append(formatOperation.format(new Object[] { key, message }));
        		operations.append("\n");
        	}
        	return formatOpr.format(new Object[] { usage, options.toString(), operations.toString(), COPYRIGHT });
        } else {
        	return format.format(new Object[] { usage, options.toString(), COPYRIGHT });
        }
    }

    static {
    	// Runs once at class load; every entry in the table has a non-empty class name.
    	for (int i = 0;i < commandClassNames.length; i++) {
    		commandMap.put(commandClassNames[i][0], commandClassNames[i][1]);
    	}
    	// Default name; a later registerCommandName call replaces it before main reads it.
    	registerCommandName("dscommand");
    	registerOption(helpOption,  getMessage("help.help"),    NULL_OPTION);
    	registerOption(quietOption, getMessage("help.quiet"),   NULL_OPTION);
        registerOption(logOption,  getMessage("help.logging"), STRING_OPTION);
    }

    /**
     * Consumes leading tokens that start with "-" and stops at the first one that does not; the
     * rest are copied into this.args. For example "-q -l debug a b" gives options {-q="",
     * -l="debug"} and args {"a","b"}. A repeated option keeps its last value.
     */
    protected void parseArgs(String[] args) throws CommandException {
        int i = 0;
        // Options must come first: in "a -q" parsing stops at "a", so "-q" stays positional.
        while (i < args.length && args[i].startsWith("-")) {
            String key = args[i];
            Integer spec = (Integer)optionSpec.get(key);
            if (spec == null) {
            	// it's not defined in the option
            	throw new CommandException(3404, key);
            }
            // A spec value outside the five kinds matches no case, so the option is skipped
            // without being stored.
            switch (spec.intValue()) {
                case NULL_OPTION:
                    options.put(key, "");
                    break;
                case STRING_OPTION:
                    // The value must exist and must not start with "-", so for instance a negative
                    // number cannot be given to a NUMBER_OPTION.
                    if ((i+1 < args.length) && !args[i+1].startsWith("-")) {
                        options.put(key, args[++i]);
                    } else {
                        _dscLog.fatal("Please specify option value for " + key);
                        throw new CommandException(3403, "key=" + key);
                    }
                    break;
                case NUMBER_OPTION:
                    if ((i+1 < args.length) && !args[i+1].startsWith("-")) {
                        try {
                        	// i is advanced before parsing, so the error text reports the index
                        	// and text of the bad value itself.
                        	options.put(key, new Integer(args[++i]));
                        } catch (NumberFormatException e) {
                        	throw new CommandException(3403, "key=" + key + ",args[" + i + "]=" + args[i] + ". " + e.getMessage());
                        }
                    } else {
                        _dscLog.fatal("Please specify option value for " + key);
                        throw new CommandException(3403, "key=" + key);
                    }
                    break;
                case FILE_OPTION:
                    if ((i+1 < args.length) && !args[i+1].startsWith("-")) {
                        // Relative paths are resolved against the working directory at parse time.
                        options.put(key, new File(args[++i]).getAbsoluteFile());
                    } else {
                        _dscLog.fatal("Please specify option value for " + key);
                        throw new CommandException(3403, "key=" + key);
                    }
                    break;
                case HANDLE_OPTION:
                	if ((i+1 < args.length) && !args[i+1].startsWith("-")) {
                		// Validating a handle opens the local session during parsing, so this kind
                		// needs a reachable server. A missing object gives 3402, an authorization
                		// failure 3403, and other server errors 3401.
                		DSHandle handle = new DSHandle(args[++i]);
                		try {
	                		if (createLocalSession().getObject(handle, nullsel) == null) {
	                			throw new CommandException(3402, handle.toExternalForm());
	                		}
                		} catch (DSAuthorizationException e) {
                			throw new CommandException(3403, "key=" + key + ",args[" + i + "]=" + args[i] + ". " + e.getMessage());
                		} catch (DSException e) {
                			throw new CommandException(3401, e.getMessage());
                		}
                		options.put(key, handle);
                	} else {
                        _dscLog.fatal("Please specify option value for " + key);
                        throw new CommandException(3403, "key=" + key);
                	}
                	break;
            }
            // Moves past the option; the value-taking cases have already stepped over their value
            // with ++i.
            i++;
        }
        // Whatever is left after the options becomes the positional arguments; it is empty when
        // every token was an option.
        this.args = new String[args.length - i];
        System.arraycopy(args, i, this.args, 0, this.args.length);
    }

    protected boolean hasOption(String key) {
        return options.containsKey(key);
    }

    protected Object getOption(String key) {
        return options.get(key);
    }

    /**
     * Prints the prompt without a newline and reads one byte, then drains input up to newline or
     * end of stream so the next read starts fresh. It returns true only for a first character of y
     * or Y; a bare Enter, end of stream or an IO error gives false.
     */
    public static boolean confirm(String message) {
        System.out.print(message);
        try {
            int c = System.in.read();
            // read newline char
            for (int nl = c; nl != '\n' && nl != -1; nl = System.in.read());
            return (c == 'y' || c == 'Y');
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the cached session when one exists. Otherwise it sets the RMI port property,
     * resolves the server address, creates the server, connects to the service, obtains a
     * credential and opens a session. Any exception in these steps is only reported, so failure
     * surfaces as CommandException 3401. A server created before a later step failed stays in
     * dsserver for cleanup to close.
     */
    protected DSSession createLocalSession() throws CommandException, DSException {
        if (dssession != null) {
        	return dssession;
        }
        try {
        	// The port must be set as a system property before the address lookup and connections
        	// below; the path is relative to the working directory.
        	System.setProperty("com.cymelia.docushare.rmi.port", MonitorConfig.getConfig(".." + File.separator + "config" + File.separator + "Monitor.xml").getRMIPortNumber());
	        String serverURL = ConfigLocatorFactory.createServiceLocator(new Properties()).getAddress("DSServer", ServiceLocator.DSSERVICE);
		    dsserver = new DSFactorySpiImpl().createServer(serverURL);
		    dssvc = (DSService)DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
		    DSCredential smcredential = dssvc.getCredential("123");
	        DSSession localSession = dsserver.createSession(smcredential);
		    dssession = localSession;
	    } catch (Exception e) {
        	printMessage(DSPriority.ERROR, "Failed to createSession via IConfigurable/ServiceLocator. try DSFactorySpi instead");
        }
	    if (dssession == null) {
        	printMessage(DSPriority.ERROR, "Failed to createSession via IConfigurable/ServiceLocator and DSFactorySpi.");
            throw new CommandException(3401, "cannot create session");
        }
        return dssession;
    }

    /**
     * The boolean parameter is not read; the result is the admin session of the shared local
     * session.
     */
    protected DSAdminSession createMaintenanceSession(boolean dummy) throws CommandException, DSException {
    	return createLocalSession().getAdminSession();
    }

    /**
     * Only handles of class User are accepted, otherwise 3403. The user is loaded through the
     * current session, which also ensures dsserver and dssvc exist before they are used below; a
     * missing user gives 3402.
     */
    protected void setLoginPrincipal(DSHandle uhandle) throws CommandException, DSException {
    	if (uhandle.getClassName().equals("User") == false) {
    		throw new CommandException(3403, "Illegal option - " + userOption + "=" + uhandle.toExternalForm());
    	}
    	printMessage("setLoginPrincipal.getObject(" + uhandle + ")");
    	DSUser caller = (DSUser)createLocalSession().getObject(uhandle, DSSelectSet.ALL_PROPERTIES);
    	if (caller == null) {
    		throw new CommandException(3402, "Object not found - " + uhandle.toExternalForm());
    	}
    	try {
    		printMessage("setLoginPrincipal.getCredential()");
    		DSCredential smcredential = dssvc.getCredential("123");
	    	printMessage("setLoginPrincipal.createSession()");
	    	// A session opened with the service credential is needed first, because its admin
	    	// session issues the credential for the chosen user, and a second session is then
	    	// opened with that credential.
	    	DSSession llocalSession = dsserver.createSession(smcredential);
	        DSCredential destCredential = llocalSession.getAdminSession().getCredential(caller.getHandle());
	        llocalSession = dsserver.createSession(destCredential);
	        // From here on, every method that uses dssession acts as the chosen user.
	        dssession = llocalSession;
    		printMessage("after setLoginPrincipal.createSession()");
    	} catch (MonitorException e) {
    		throw new CommandException(3400, e.getMessage());
    	} catch (RemoteException e) {
    		throw new CommandException(3400, "failed to access DSServer via RMI. " + e.getMessage());
    	}
    }

    /**
     * Implemented by each tool; main calls it only after arguments are parsed and logging is set
     * up.
     */
    public abstract void run() throws CommandException, DSException;

    /**
     * Closes the session before the server and ignores close errors. The fields are set to null so
     * that a second call, from main's finally and then the shutdown hook, does nothing.
     */
    protected void cleanup() {
    	if (dssession != null) {
    		printMessage("Calling DSCommand version of cleanup()");
    		try {
    			dssession.close();
    		} catch (DSException e) {
    			// do not perform exception handling
    		}
    		dssession = null;
    	}

    	if (dsserver != null) {
    		printMessage("Calling DSCommand version of cleanup() for server");
    		try {
    			dsserver.close();
    		} catch (DSException e) {
    			// do not perform exception handling
    		}
    		dsserver = null;
    	}

    }

    /**
     * An unknown name gives 3405 and an empty class name 3400. The class is created through its
     * no-argument constructor, and reflection failures map to 1105, 3400 and 5. A class that is
     * not a DSCommand fails the cast and reaches main's general Exception handler.
     */
    private static DSCommand getCommand(String name) throws CommandException {
        DSCommand instance = null;
        if (commandMap.containsKey(name) == false) {
            throw new CommandException(3405, name + " is not supported");
        } else if (((String)commandMap.get(name)).length() == 0) {
            throw new CommandException(3400, name + " is not implemented yet");
        }
        try {
            instance = (DSCommand)Class.forName((String)commandMap.get(name)).newInstance();
        } catch (ClassNotFoundException e) {
            throw new CommandException(1105, e.getMessage());
        } catch (InstantiationException e) {
            throw new CommandException(3400, e.getMessage());
        } catch (IllegalAccessException e) {
            throw new CommandException(5, e.getMessage());
        }
        return instance;
    }

    private void runHelp() {
        System.out.println(getHelp());
        return;
    }

    public static void main(String args[]) {
        StringBuffer commandargs = new StringBuffer("Command issued: ");
        for (int i = 0; i < args.length; i++) {
            commandargs.append(args[i] + " ");
        }
        DSCommand command = null;
    	int rc = 0;
        try {

        	// setup log4j before calling getCommand
        	BasicConfigurator.configure();

            // The command comes from commandName; args[0] is only dropped further down.
            command = getCommand(commandName);
            // should not occur
            if (command == null) {
            	throw new CommandException(3405, args[0] + " is not supported");
            }
            // A single argument shows help and returns before the shutdown hook is added; the
            // finally block still runs, but System.exit is not called.
            if (args.length == 1) {
                command.runHelp();
                return;
            }

            // shutdown hook for server and session cleanup
            Runtime.getRuntime().addShutdownHook(new ShutdownThread(command));

            // Drops args[0] and parses the rest.
            String[] holder = new String[args.length - 1];
            System.arraycopy(args, 1, holder, 0, holder.length);
            command.parseArgs(holder);

            // -l alone with no positional arguments, for example "x -l debug", shows help.
            // Otherwise the level is validated and stored before startupLogging so that it takes
            // effect.
            if (command.hasOption(logOption)) {
	            if (command.options.size() == 1 && command.args.length == 0) {
	    	    	command.runHelp();
	    	    	return;
	        	} else {
	    	    	setLogLevel((String)command.getOption(logOption));
	    	    }
	        }
	        // Runs even without -l, using the default "info" level.
	        startupLogging();
	        _dscLog.trace(commandargs.toString());
	        // As with -l, -q alone with no positional arguments shows help instead of running.
	        if (command.hasOption(quietOption)) {
	        	if (command.options.size() == 1 && command.args.length == 0) {
	    	    	command.runHelp();
	    	    	return;
	        	} else {
	        		command.setQuietMode();
	    	    }
	        }

	        // -h anywhere among the options shows help instead of running the command.
	        if (command.hasOption(helpOption)) {
	        	command.runHelp();
	        	return;
	        }
            command.run();
        } catch (CommandException e) {
            printErrorMessage(e.getLocalizedMessage());
            rc = 1;
        } catch (DSAuthorizationException e) {
        	_dscLog.error(getMessage("err.dsauthexception"));
            rc = 1;
        } catch (DSException e) {
        	_dscLog.error(getMessage("err.dsexception", e.getMessage()));
            rc = 1;
        } catch (Exception e) {
            _dscLog.fatal("From " + commandName + ", DSCommand gets Exception: " + e.getClass().getName() + " " + e.getMessage());
            rc = 1;
        } finally {
            // Cleanup runs after success or failure, and its exceptions are ignored so the exit
            // code stands.
            if (command != null) {
                try {
                    command.cleanup();
                } catch (Exception e) {
                    // no handling
                }
            }
        }
        // Reached with 0 only when run returned normally.
        System.exit(rc);
    }

    public void setQuietMode() {
    	quietMode = true;
    }

    /**
     * Goes to the log at debug only, never to the console.
     */
    protected static void printMessage(String message) {
    	_dscLog.debug(message);
    }

    protected static void printErrorMessage(String message) {
    	_dscLog.error(message);
    }

    protected static void printMessage(DSPriority level, String message) {
        // Prints unless quiet mode is on and the level is below the logger's priority. For
        // example, in quiet mode with priority INFO, an ERROR message is printed and a DEBUG one
        // is not; either way it is passed to the log.
        if (level.isGreaterOrEqual(_dscLog.getPriority()) || !quietMode) {
    		consoleOut(true, message);
        }
    	_dscLog.log(level, message);
    }

    /**
     * With verbose false nothing is printed.
     */
    protected static void consoleOut(boolean verbose, String message) {
    	if (verbose == true) {
	    	System.out.println(message);
    	}
    }

	protected static void consoleOut(String message) {
    	System.out.println(message);
    }

    /**
     * Makes a single read of up to 1024 bytes and decodes them with the platform charset. trim
     * also strips the unused zero bytes, so an empty line or end of stream yields default_return.
     */
    protected static String consoleIn(String default_return) throws CommandException {
    	byte[]  mesg = new byte[1024];
		String messg = null;
        try {
		        System.in.read(mesg);
		         messg = new String(mesg).trim();
		        if (messg.length() == 0) {
			        messg = default_return;
				}
        } catch ( java.io.IOException e) {
			throw new CommandException(3400, "IO Input Error.");
		}
        return messg;
    }

    /**
    Shutdown thread that cleans up the command on VM shutdown.
    */
    static class ShutdownThread extends Thread {

        private DSCommand command;

        ShutdownThread(DSCommand command) {
            this.command = command;
        }

        public void run() {
            // Runs on JVM shutdown, including an interrupt; after main's finally has already run
            // cleanup, this call finds both fields null.
            command.cleanup();
        }
    }

    /**
     * Sets the log directory property from the monitor config, ignoring failures. It then applies
     * the level and resolves the log file, retrying the lookup once. Next it loads the log4j
     * properties file, points appender R at the resolved file, forces the root category and
     * applies the properties. Finally it sets priority and level on the cli logger and on _dscLog.
     */
    public static void startupLogging() throws DSException {
        String log4jconfig;

        try {
            MonitorConfig mcfg = MonitorConfig.getConfig(DSUtil.getConfigLocation("com.cymelia.docushare.monitor.config", "Monitor.xml"));
            String loggingDir = mcfg.getLogDir();
            if (loggingDir != null) {
                System.setProperty("com.cymelia.docushare.log", loggingDir);
            }
        } catch (Exception e) {
            // no processing if exception occurs
        }

        // logFile is protected and static, so a null value set elsewhere is rejected here with
        // INVALID_PARAMETER.
        if (logFile == null) {
            throw new DSException(DSException.INVALID_PARAMETER, "No log filename specified.");
        }
        String logfile = null;

        // setup the logger - configure it the log level and log to logFile
        _dscLog.setLevel(DSPriority.toDSPriority(getLogLevel()));
        try {
            logfile = DSUtil.checkLogLocation(logFile);
        } catch (DSException e) {
            printMessage("startupLogging: Cannot find " + logFile);
            printMessage("startupLogging: Attempting to create a new log file.");
            try {
                logfile = DSUtil.checkLogLocation(logFile);
            } catch (DSException e2) {
                printErrorMessage("startupLogging: Caught Exception: " + e2);
                throw new DSException(DSException.CAUGHT_EXCEPTION, "startupLogging: Caught Exception: ", e2);
            }
        }

        try {
            log4jconfig = DSUtil.getConfigLocation("log4j.config");
            printMessage("startupLogging: log4jconfig = " + log4jconfig);
            Properties props = new Properties();
            props.load(new FileInputStream(log4jconfig));
            // Overrides whatever file the properties name, so output goes to the resolved log
            // file.
            props.setProperty("log4j.appender.R.File", logfile);
            // The root category is forced to debug with the stdout and R appenders regardless of
            // the file; the levels set below then narrow the cli loggers.
            props.setProperty("log4j.rootCategory", "debug, stdout, R");
            PropertyConfigurator.configure(props);

            DSLogger dslog = DSLogger.getInstance("com.cymelia.docushare.cli");
            printMessage("Log Level = " + getLogLevel());
            dslog.setPriority(DSPriority.toDSPriority(getLogLevel()));
            _dscLog.setPriority(DSPriority.toDSPriority(getLogLevel()));
            _dscLog.setLevel(DSPriority.toDSPriority(getLogLevel()));
            printMessage("startupLogging: set level(" + getLogLevel() + ") is done.");
        } catch (Exception e) {
            printErrorMessage("startupLogging: Caught Exception: " + e);
            throw new DSException(DSException.CAUGHT_EXCEPTION, "startupLogging: Caught Exception: ",  e);
        }
    }

    /**
     * Anything not accepted by isLogLevelValid gives 2700, and the previous level stays.
     */
    private static void setLogLevel(String level) throws CommandException {
        if (isLogLevelValid(level)) {
            logLevel = level;
        } else {
            throw new CommandException(2700, "Invalid log level: " + level);
        }
    }

    private static String getLogLevel() {
        return logLevel;
    }

    /**
     * Null or empty gives false. The check ignores case: "debug" is upper-cased to "DEBUG" and
     * compared against the names of seven DSPriority levels.
     */
    private static boolean isLogLevelValid(String level) {
        if (level == null || level.length() == 0) {
            return false;
        }
        String uplevel = level.toUpperCase();
        if (uplevel.equals(DSPriority.DEBUG.toString())) {
            return true;
        } else if (uplevel.equals(DSPriority.INFO.toString())) {
            return true;
        } else if (uplevel.equals(DSPriority.WARN.toString())) {
            return true;
        } else if (uplevel.equals(DSPriority.FATAL.toString())) {
            return true;
        } else if (uplevel.equals(DSPriority.ERROR.toString())) {
            return true;
        } else if (uplevel.equals(DSPriority.LETHAL.toString())) {
            return true;
        } else if (uplevel.equals(DSPriority.TRACE.toString())) {
            return true;
        }
        return false;
    }


    /**
     * Determine what locale will be used for this command.
     * Currently, it's set to English.
     */
    protected Locale determineLocale() {
        // The system default locale is not consulted.
        Locale locale = new Locale("en");
        _dscLog.trace("Locale to be used " + locale.toString() + " " + locale.getDisplayName(locale));
        return locale;
    }

}
