/*
 * Runs one external command line on its own thread and records how it ended. A caller builds the
 * runner and calls start. run launches the process with the given environment and an optional
 * working directory, starts one reader thread each for standard output and standard error, and
 * then blocks in waitFor. Whether the process exits or something throws, run stores a return code
 * before it sets the volatile done flag, so a poller that sees isDone true also sees the final
 * returnCode. The output buffers exist only once run has created the readers.
 */
package com.cymelia.docushare.monitor.impl;

import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ExecRunnerImpl
	extends Thread
{

	private String _sCommandLine			= null;
	private String _sWorkingDir				= null;
	/**
	 * Volatile because run writes it on the runner thread while other threads poll isDone; it is
	 * set once, as the last step of run.
	 */
	private volatile boolean _bProcessIsDone	= false;
	/**
	 * Holds the exit value from waitFor, or -10000 when run ended through an exception.
	 */
	private volatile int	_iProcessReturnCode		= 0;
	private Process _pProcess				= null;
	private String[] _sEnv					= null;
	private static Logger _dslLogger		= Logger.getLogger(ExecRunnerImpl.class);
	private Thread _tStdOut					= null;
	private Thread _tStdError				= null;
	private String _sServerName				= null;
	private ExecStreamReaderImpl _esriStdOut		= null;
	private ExecStreamReaderImpl _esriStdError	= null;
	/**
	 * When true, the reader threads are also interrupted after the process exits; when false they
	 * are only flagged to stop.
	 */
	private boolean _bShutdownLogThreads	= false;

	/**
	 * Constructor
	 *
	 */
	ExecRunnerImpl(String sCommandLine,
				   String[] sEnv,
				   String sServerName,
				   String sWorkingDir,
				   boolean bVerbose,
				   boolean bShutdownLogThreads) {
		_dslLogger.debug("ExecRunnerImpl.contructor 1: start");

		_sWorkingDir			= sWorkingDir;

		// The logger is static, and getLogger returns the one logger named for this class, so this
		// level applies to every runner and not only to this instance.
		if (bVerbose) {
			_dslLogger.setLevel(Level.DEBUG);
		} else {
			_dslLogger.setLevel(Level.INFO);
		}

		_sCommandLine			= sCommandLine;
		_sServerName			= sServerName;
		_sEnv					= sEnv;
		_bShutdownLogThreads	= bShutdownLogThreads;

		// Write out the variables for debug purposes
		_dslLogger.debug("ExecRunnerImpl.contructor 1: _sCommandLine        >" +  _sCommandLine			 + "<");
		_dslLogger.debug("ExecRunnerImpl.contructor 1: _sServerName         >" +  _sServerName			 + "<");
		_dslLogger.debug("ExecRunnerImpl.contructor 1: _sWorkingDir         >" +  _sWorkingDir			 + "<");
		_dslLogger.debug("ExecRunnerImpl.contructor 1: bVerbose             >" + new Boolean(bVerbose).toString()			 + "<");
		_dslLogger.debug("ExecRunnerImpl.contructor 1: _bShutdownLogThreads >" + new Boolean(_bShutdownLogThreads).toString()			 + "<");
	}

	public boolean isDone() {
		return _bProcessIsDone;
	}

	public int returnCode() {
		return _iProcessReturnCode;
	}

	public Process getProcess() {
		return _pProcess;
	}

	/**
	 * The reader fields start out null and are assigned only inside run, so call this only after
	 * run has created the readers.
	 */
	public CircularObjectBuffer getStdOutBuffer() {
		return _esriStdOut.getBuffer();
	}

	public CircularObjectBuffer getStdErrorBuffer() {
		return _esriStdError.getBuffer();
	}

	@Override
	public void run() {
		_dslLogger.debug("ExecRunnerImpl.run: start");

		try {
			_dslLogger.debug("ExecRunnerImpl.run: _sCommandLine = >" + _sCommandLine + "<");
			// A null environment passed to Runtime.exec makes the child inherit this process's
			// environment.
			if (_sEnv == null) {
				_dslLogger.debug("ExecRunnerImpl.run: _sEnv = null");
			} else {
				for (int i = 0; i < _sEnv.length; i++) {
					_dslLogger.debug("_sEnv[" + String.valueOf(i) + "] = >" + _sEnv[i] + "<");
				}
			}

			// ***** KICK THE PROCESS ******

			// If the working directory is not null then pass it, otherwise
			// don't pass it so that the system uses the current working directory.
			if (_sWorkingDir != null) {
				_dslLogger.debug("ExecRunnerImpl.run: _sWorkingDir != null");

				_pProcess = Runtime.getRuntime().exec(_sCommandLine, _sEnv, new File(_sWorkingDir));
			} else {
				_dslLogger.debug("ExecRunnerImpl.run: _sWorkingDir == null");

				_pProcess = Runtime.getRuntime().exec(_sCommandLine, _sEnv);
	    	}

			// ***** GET THE STANDARD OUT ******
			_dslLogger.debug("ExecRunnerImpl.run: creating standard out");
			_dslLogger.debug("ExecRunnerImpl.run: creating standard out");

			// The readers are started before waitFor so that both pipes are drained while the
			// process runs; a child that fills an undrained pipe can block and never exit.
			InputStream isStdOut = _pProcess.getInputStream();
			_dslLogger.debug("ExecRunnerImpl.run: creating standard out isStdOut >" + isStdOut + "<");
			_esriStdOut = new ExecStreamReaderImpl(_sServerName, "stdOut", isStdOut);
			_dslLogger.debug("ExecRunnerImpl.run: created standard out >" + _esriStdOut + "<");


			_tStdOut = new Thread(_esriStdOut);
			_dslLogger.debug("ExecRunnerImpl.run: calling standard out thread start");
			_tStdOut.start();


			// ***** GET THE ERROR FROM THE PROCESS
			_dslLogger.debug("ExecRunnerImpl.run: creating standard error");
			InputStream isStdError = _pProcess.getErrorStream();
			_dslLogger.debug("ExecRunnerImpl.run: creating standard out isStdError >" + isStdError + "<");
			_esriStdError = new ExecStreamReaderImpl(_sServerName, "stdError", isStdError);
			_dslLogger.debug("ExecRunnerImpl.run: created standard error >" + _esriStdError + "<");

			_tStdError = new Thread(_esriStdError);
			_dslLogger.debug("ExecRunnerImpl.run: calling standard error thread start");
			_tStdError.start();

			_dslLogger.debug("ExecRunnerImpl.run: ***** kick >" + _sServerName + "< off *****");

	    	// ***** the thread should block here until the process is complete *****
	    	_iProcessReturnCode = _pProcess.waitFor();

	    	// the above line will block here - we should only drop out once the process is complete

			if (_bShutdownLogThreads) {
		    	_dslLogger.debug("ExecRunnerImpl.run: ***** >" + _sServerName +
				 		   		 "< is finished - now to shutdown the logging threads *****");

				// stopMe clears the reader's loop flag, and the interrupt also breaks a reader out
				// of its one-second sleep, so it ends now instead of at its next check.
				_esriStdOut.stopMe();
				_tStdOut.interrupt();

				_esriStdError.stopMe();
				_tStdError.interrupt();
			} else {
		    	_dslLogger.debug("ExecRunnerImpl.run: ***** >" + _sServerName +
				 		   		 "< is finished - stop the logging threads from reading *****");

				// Here the readers are only flagged, so each one ends at its next loop check,
				// after its current read or sleep, and then writes its end marker.
				_esriStdOut.stopMe();
				_esriStdError.stopMe();
			}

		} catch (InterruptedException e) {
			_dslLogger.error("ExecRunnerImpl: Got the 'InterruptedException': " + e.getMessage());

			try {
				_pProcess.destroy();
			} catch (Exception e1) {}

			_iProcessReturnCode	= -10000;
		} catch (Exception e) {
			_dslLogger.error("ExecRunnerImpl: Got a generic exception: " + e.getClass().getName() + ", Details: " + e.getMessage());
			e.printStackTrace();

			try {
				_pProcess.destroy();
			} catch (Exception e1) {}

			_iProcessReturnCode	= -10000;
		}

		// ***** now that the processing is complete set the completed flag
		_dslLogger.debug("ExecRunnerImpl.run: >" + _sServerName +
						 "< end of line");
	    // Reached on every path, after the return code has been stored.
	    _bProcessIsDone = true;
	}


	private static void mySleep(int iTime) {
		try {
			Thread.sleep(iTime);
		} catch (Exception e) {}
	}
}
