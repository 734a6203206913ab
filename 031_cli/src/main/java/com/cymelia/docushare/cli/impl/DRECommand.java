package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.common.impl.IdolAdmin;
import com.cymelia.docushare.common.impl.IdolToolImpl;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;

/**
 * This class is a command to issue a DRE command (DRESYNC, DRECOMPACT,
 * DREREMOVEDBASE ...) to the IDOL index server and wait for its job to end.<br>
 * usage: drecommand [-d &lt;IDOLInstallDir&gt;] &lt;DRECOMMAND&gt; [&lt;param&gt;]<br>
 * Without -d, the IDOLServer directory beside the current directory is used,
 * as for IdolTool.
 */
public class DRECommand extends DSCommand {
	static final String dirOption = "-d";

	static {
		registerCommandName("drecommand");
		// Runs when the class is loaded. After that, -d is read as a string option for this
		// command.
		registerOption(dirOption, "IDOL install directory", STRING_OPTION);
	}

	public DRECommand() {
		logFile = "drecommand.log";
		_dscLog = DSLogger.getInstance(DRECommand.class);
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
			// No DRE command was given, so the command fails with the usage text.
			throw new CommandException(3403, "drecommand [-d <IDOLInstallDir>] <DRECOMMAND> [<param>]");
		}
		String dir = (String) getOption(dirOption);
		if (dir == null) {
			// Two parents of the absolute ".". Run from /opt/ds/bin, the default is
			// /opt/ds/IDOLServer.
			File parent = new File(".").getAbsoluteFile().getParentFile().getParentFile();
			dir = new File(parent, "IDOLServer").getPath();
		}
		// The command is upper-cased, so "drecompact" works. The parameter is passed unchanged.
		String command = args[0].toUpperCase();
		// Only one parameter is used. Any further arguments are ignored.
		String param = (args.length > 1) ? args[1] : null;

		IdolToolImpl tool = null;
		try {
			tool = new IdolToolImpl(dir);
			IdolAdmin admin = new IdolAdmin(tool);
			String jobid = admin.doDRECommand(command, param);
			consoleOut("Submitted " + command + ", job id = " + jobid);
			// Blocks until the IDOL job ends. "Done" is printed only after that.
			admin.waitForJobCompletion(jobid);
			consoleOut(command + ": Done.");
		} catch (Exception e) {
			// Any failure, whether in submitting or in waiting, becomes a CommandException naming
			// the command.
			throw new CommandException(3400, command + " failed: " + e.getMessage(), e);
		} finally {
			// tool is still null if the IdolToolImpl constructor failed, and then there is nothing
			// to close.
			if (tool != null) {
				tool.close();
			}
		}
	}
}
