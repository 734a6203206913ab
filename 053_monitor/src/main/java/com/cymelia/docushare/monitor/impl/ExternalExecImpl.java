/*
 * Holds a command line, a server name and a working directory, and runs that command synchronously
 * through ExecRunnerImpl. The fields are set by the first constructor or by the setters.
 * execCommand requires a command, starts a runner thread with the inherited environment, and polls
 * every two seconds until the runner reports done or its thread has died. It then returns the
 * runner, so the caller can read the return code and the captured output.
 */
package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.monitor.MonitorException;

import org.apache.log4j.Logger;

public class ExternalExecImpl
{
	private static Logger _dslLogger	= Logger.getLogger(ExternalExecImpl.class);

	private String _sCommand			= null;
	private String _sServerName			= null;
	private String _sWorkingDir			= null;

	/**
	 * Constructor
	 *
	 * @param sCommand
	 * @param sServerName
	 * @param sWorkingDir
	 */
	public ExternalExecImpl(String sCommand, String sServerName, String sWorkingDir)
	{
		_dslLogger.debug("ExternalExecImpl.constructer: start");

		_sCommand		= sCommand;
		_sServerName	= sServerName;
		_sWorkingDir	= sWorkingDir;

		_dslLogger.debug("ExternalExecImpl.constructer: _sCommand     = >" +  _sCommand			 + "<");
		_dslLogger.debug("ExternalExecImpl.constructer: _sServerName  = >" +  _sServerName		 + "<");
		_dslLogger.debug("ExternalExecImpl.constructer: _sWorkingDir  = >" +  _sWorkingDir		 + "<");

		_dslLogger.debug("ExternalExecImpl.constructer: end of line");
	}

	/**
	 * Constructor
	 */
	public ExternalExecImpl() {
		_dslLogger.debug("ExternalExecImpl.constructer: start");

		_dslLogger.debug("ExternalExecImpl.constructer: end of line");
	}

	public String getCommand() {
		return _sCommand;
	}

	public void setCommand(String sCommand) {
		_sCommand = sCommand;
	}

	public String getServerName() {
	  return _sServerName;
	}

	public void setServerName(String sServerName) {
	  _sServerName = sServerName;
	}

	public String getWorkingDir() {
		return _sWorkingDir;
	}

	public void setWorkingDir(String sWorkingDir) {
		_sWorkingDir = sWorkingDir;
	}

	public ExecRunnerImpl execCommand() throws MonitorException {

		// Do not allow it to exec
		if (_sCommand == null) {
			throw new MonitorException("command line not defined");
		}

		_dslLogger.debug("ExternalExecImpl.execCommand: _sCommand = >" + _sCommand + "<");

		// This should not be verbose and it should not shutdown the logging threads.
		ExecRunnerImpl erl = new ExecRunnerImpl(_sCommand, null, _sServerName, _sWorkingDir, false, false);

		// Start up the execution command
		 _dslLogger.debug("ExternalExecImpl.execCommand: ready to call start for >" + _sServerName + "<");
		 erl.start();
		 _dslLogger.debug("ExternalExecImpl.execCommand: started polling >" + _sServerName + "<");

		 // check and see if it is done
		 while ( erl.isDone() != true && erl.isAlive() ) {
			 _dslLogger.debug("ExternalExecImpl.execCommand: ***** still polling before sleep >" + _sServerName  + "< *****");
			 mySleep(2 * 1000);
			 _dslLogger.debug("ExternalExecImpl.execCommand: ***** still polling after sleep >" + _sServerName  + "< *****");
		 }

		 _dslLogger.debug("ExternalExecImpl.execCommand: finished polling >" + _sServerName + "<");

		 _dslLogger.debug("ExternalExecImpl.execCommand: end of line");

		 return erl;
	}

	private static void mySleep(int iTime) {
		try {
			Thread.sleep(iTime);
		} catch (Exception e) {}
	}
}
