/*
 * Runs one external command line on its own thread and records its exit code and a done flag,
 * which other threads poll through isDone and returnCode. run starts the process, with an optional
 * environment and working directory. It hands the child's standard output and standard error to
 * two ServiceStreamReader threads, which either discard each stream or copy it to a per-server
 * file. It then waits for the process to exit and asks both readers to stop. An interrupted wait
 * or any other failure gives a return code of -10000.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.service.log.LogService;

import java.io.File;

public class ProcessRunner extends Thread
{
  private String         _sCommandLine   = null;
  private String         _sWorkingDir    = null;
  /**
   * Volatile because run writes it on the runner thread while isDone is read from another. It is
   * written after the return code, so a caller that sees true also sees the final code.
   */
  private volatile boolean _bProcessIsDone = false;
  /**
   * Holds 0 until run finishes. It then holds the exit value from waitFor, or -10000 on an
   * interrupt or any other failure.
   */
  private volatile int   _iProcessReturnCode = 0;
  private Process        _pProcess       = null;
  private String[]       _sEnv           = null;
  private Thread         _tStdOut        = null;
  private Thread         _tStdError      = null;
  private String         _sServerName    = null;
  private String         _sInstallDir    = null;
  private ServiceStreamReader _ssrStdOut = null;
  private ServiceStreamReader _ssrStdError = null;
  private LogService     _lsLogService   = null;

  private boolean        _bDebug         = false;
  private boolean        _bFileLog       = false;
  private boolean        _bOutputFiles = false;
  private boolean        _bOutputCommandLine = false;

  ProcessRunner()
  {
  }

  /**
   * Only stores its arguments and reads the shared InstallConfig. Forcing standard out turns off
   * log-service output, and the debug flag gates the trace messages in run. Nothing is launched
   * until the thread runs.
   */
  ProcessRunner(LogService lsLogService,
                String     sCommandLine,
                String[]   sEnv,
                String     sServerName,
                String     sInstallDir,
                String     sWorkingDir,
                boolean    bOutputFiles,
                boolean    bOutputCommandLine)
  {
    _sCommandLine   = sCommandLine;
    _sEnv           = sEnv;
    _sWorkingDir    = sWorkingDir;
    _sServerName    = sServerName;
    _sInstallDir    = sInstallDir;

    InstallConfig ic = InstallConfig.getConfig();
    _bFileLog = ! ic.getForceStdOut();
    _bDebug = ic.getDebug();

    _lsLogService   = lsLogService;

    _bOutputFiles   = bOutputFiles;

    _bOutputCommandLine = bOutputCommandLine;
  }

  public boolean isDone()
  {
    return _bProcessIsDone;
  }

  public int returnCode()
  {
    return _iProcessReturnCode;
  }

  /**
   * Set by run once exec succeeds. This getter and the thread and stream-reader getters below
   * return null if called before run reaches those steps.
   */
  public Process getProcess()
  {
    return _pProcess;
  }

  public Thread getStdOut()
  {
    return _tStdOut;
  }

  public Thread getStdError()
  {
    return _tStdError;
  }

  public ServiceStreamReader getSSRStdOut()
  {
    return _ssrStdOut;
  }

  public ServiceStreamReader getSSRStdError()
  {
    return _ssrStdError;
  }

  /**
   * Writes to the log service only when file logging is on and a service was given; otherwise it
   * prints to System.out.
   */
  private void logMessage(String sMessage)
  {
    if (_bFileLog && (_lsLogService != null))
    {
      try
      {
        _lsLogService.writeToOutput(sMessage);
      }
      catch (Exception e)
      {
        // Clearing the flag before recursing sends the two follow-up messages, and all later ones,
        // to System.out, so a failing log service cannot make this recurse again.
        _bFileLog = false;
        logMessage("ProcessRunner.logMessage: error writing to log file");
        logMessage("ProcessRunner.logMessage: " + e.getMessage());
      }
    }
    else
    {
      System.out.println(sMessage);
    }
  }

  public void run()
  {
    try
    {
      // With install dir /opt/ds, server ds1 and a slash separator, output goes to
      // /opt/ds/ds1.stdOut and errors go to /opt/ds/ds1.stdError.
      String sStdOutFile  = _sInstallDir + File.separator + _sServerName + ".stdOut";
      String sStdErrorFile = _sInstallDir + File.separator + _sServerName + ".stdError";

      if (! _bOutputFiles)
      {
        // A null file name makes each ServiceStreamReader read and discard its stream instead of
        // writing a file.
        sStdOutFile  = null;
        sStdErrorFile = null;
      }

      if (_bOutputCommandLine)
      {
        logMessage("ProcessRunner.run: _sCommandLine = >" + _sCommandLine + "<");
      }

      if (_sEnv == null)
      {
        if (_bDebug) logMessage("_sEnv = null");
      }
      else
      {
        for (int i = 0; i < _sEnv.length; i++)
        {
          if (_bDebug) logMessage("_sEnv[" + String.valueOf(i) + "] = >" + _sEnv[i] + "<");
        }
      }

      // exec with a null environment makes the child inherit this JVM's environment. Without a
      // working directory the child runs in the current one.
      if (_sWorkingDir != null)
      {
        if (_bDebug) logMessage("ProcessRunner.run: _sWorkingDir != null");

        _pProcess = Runtime.getRuntime().exec(_sCommandLine,
                                              _sEnv,
                                              new File(_sWorkingDir));

      }
      else
      {
        if (_bDebug) logMessage("ProcessRunner.run: _sWorkingDir == null");

        _pProcess = Runtime.getRuntime().exec(_sCommandLine,
                                              _sEnv);
      }

      if (_bDebug) logMessage("ProcessRunner.run: creating standard out");

      // Both pipes are drained on their own threads before waitFor, because a child that fills an
      // unread output buffer can block and never exit.
      _ssrStdOut = new ServiceStreamReader(_lsLogService,
                                                 _sServerName,
                                                 sStdOutFile,
                                                 "stdOut",
                                                 _pProcess.getInputStream());

      if (_bDebug) logMessage("ProcessRunner.run: created standard out >" + _ssrStdOut + "<");

      _tStdOut = new Thread(_ssrStdOut);

      if (_bDebug) logMessage("ProcessRunner.run: calling standard out thread start");

      _tStdOut.start();

      if (_bDebug) logMessage("ProcessRunner.run: creating standard error");

      _ssrStdError = new ServiceStreamReader(_lsLogService,
                                                   _sServerName,
                                                   sStdErrorFile,
                                                   "stdError",
                                                   _pProcess.getErrorStream());

      if (_bDebug) logMessage("ProcessRunner.run: created standard error >" + _ssrStdError + "<");

      _tStdError = new Thread(_ssrStdError);

      if (_bDebug) logMessage("ProcessRunner.run: calling standard error thread start");

      _tStdError.start();

      if (_bDebug) logMessage("ProcessRunner.run: kick process off");

      // Blocks until the child exits. The return code is stored before the readers are told to
      // stop.
      _iProcessReturnCode = _pProcess.waitFor();

      // stopMe only clears each reader's loop flag. A reader blocked in readLine notices it only
      // after that read returns.
      _ssrStdOut.stopMe();
      _ssrStdError.stopMe();

    } // try (1)
    catch (InterruptedException ie)
    {
      if (_bDebug) logMessage("ProcessRunner.run: Got the 'InterruptedException': " + ie.getMessage());

      try
      {
        // An interrupt during waitFor kills the child and reports -10000.
        _pProcess.destroy();
      }
      catch (Exception e)
      {
        // swallow exception.  We are shutting down since the InterruptException
        // has occured.
      }

      _iProcessReturnCode = -10000;
    }
    catch (Exception e)
    {
      // Unexpected exception occured
      if (_bDebug) logMessage("ProcessRunner.run: Got a generic exception: " + e.getClass().getName() + ", Details: " + e.getMessage());

      // The stack trace is printed only when messages already go to System.out.
      if (! _bFileLog)
      {
        e.printStackTrace();
      } // if

      try
      {
        // If exec itself failed, _pProcess is still null and destroy throws; this empty catch
        // absorbs that.
        _pProcess.destroy();
      }
      catch (Exception ex)
      {
      }

      _iProcessReturnCode = -10000;

    } // try

    // Set on every path, so a poller never waits forever.
    _bProcessIsDone = true;
  }
}
