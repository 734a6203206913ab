package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.cli.Utils;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;

/**
 * This class is a command to print property values of an object, or of the
 * server, the counterpart of dssetprop.<br>
 * usage: dsgetprop &lt;objhandle&gt;|server [&lt;propname&gt; ...]<br>
 * With no property names, every property of the object's class (or every
 * server property) is printed.
 */
public class DSGetProp extends DSCommand {

	static {
		// Runs once when the class is loaded, so the command name is known before any instance is
		// made.
		registerCommandName("dsgetprop");
	}

	public DSGetProp() {
		logFile = "dsgetprop.log";
		_dscLog = DSLogger.getInstance(DSGetProp.class);
	}

	/**
	 * Run this command.
	 *
	 * @exception CommandException General exception.
	 * @exception DSException DocuShare API exception.
	 */
	@Override
	public void run() throws CommandException, DSException {
		if (args.length == 0) {
			throw new CommandException(3403, "dsgetprop <objhandle>|server [<propname> ...]");
		}
		createLocalSession();

		// Null means no property names were given, and every property is printed. Otherwise each
		// argument after the first is one name, in the order given.
		String[] names = null;
		if (args.length > 1) {
			names = new String[args.length - 1];
			System.arraycopy(args, 1, names, 0, names.length);
		}

		// "server" is matched regardless of case, and this branch returns before the argument is
		// ever parsed as a handle.
		if (args[0].equalsIgnoreCase("server")) {
			if (names == null) {
				names = dssession.getServerPropertyNames();
			}
			consoleOut("\nServer properties >>>\n");
			for (int i = 0; i < names.length; i++) {
				consoleOut(Utils.padString(names[i]) + " " + dssession.getServerProperty(names[i]));
			}
			return;
		}

		// An unparsable handle and a handle with no object behind it both end in code 3402 with
		// the argument as given.
		if (Utils.parseHandle(args[0], dssession) == null) {
			throw new CommandException(3402, args[0]);
		}
		DSObject dsObject = dssession.getObject(new DSHandle(args[0]), DSSelectSet.ALL_PROPERTIES);
		if (dsObject == null) {
			throw new CommandException(3402, args[0]);
		}
		if (names == null) {
			DSPropDesc[] desc = dsObject.getDSClass().getPropDescs();
			names = new String[desc.length];
			for (int i = 0; i < desc.length; i++) {
				names[i] = desc[i].getName();
			}
		}
		consoleOut("\nProperties of " + args[0] + " >>>\n");
		for (int i = 0; i < names.length; i++) {
			consoleOut(Utils.padString(names[i]) + " " + dsObject.get(names[i]));
		}
	}
}
