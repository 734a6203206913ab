/*
 * Copies the field layout and accessors of ProcessRunner but never launches anything. run only
 * sets the done flag, so returnCode stays 0 and the process, thread and stream-reader getters
 * return null. The only state that is both written and read is a test string, set through a
 * constructor or setTest and read back with getTest.
 */
package com.cymelia.docushare.installer.is.impl;

public class SampleObject extends Thread
{
  private String         _sCommandLine   = null;
  private String         _sWorkingDir    = null;
  private boolean        _bProcessIsDone = false;
  private int            _iProcessReturnCode = 0;
  private Process        _pProcess       = null;
  private String[]       _sEnv           = null;
  private Thread         _tStdOut        = null;
  private Thread         _tStdError      = null;
  private String         _sServerName    = null;
  private String         _sInstallDir    = null;
  private ServiceStreamReader _ssrStdOut = null;
  private ServiceStreamReader _ssrStdError = null;

  private boolean        _bDebug         = false;
  private boolean        _bFileLog       = false;
  private boolean        _bOutputFiles = false;
  private boolean        _bOutputCommandLine = false;

  private String         _sTest = null;

  SampleObject(String sTest)
  {
    _sTest = sTest;
  }

  SampleObject()
  {
  }

  public void setTest(String sTest)
  {
    _sTest = sTest;
  }

  public String getTest()
  {
    return _sTest;
  }

  /**
   * Stores the same command settings as ProcessRunner's constructor and reads InstallConfig, but
   * takes no log service. run does not consult any of these values.
   */
  SampleObject(String     sCommandLine,
                String     sEnv[],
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
   * Finishes at once, so a caller polling isDone after start sees true even though no process has
   * run.
   */
  public void run()
  {
    _bProcessIsDone = true;
  }
}
