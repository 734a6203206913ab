/*
 * Runs a command line in a separate thread through Runtime.exec, with an optional environment and
 * working directory. It starts two ServiceStreamReader threads that drain stdout and stderr, then
 * waits for the process and records its exit code. Callers poll isDone and returnCode from another
 * thread, which is why those fields are volatile. The process, thread and reader getters return
 * null until run has reached the matching step. Any exception destroys the process and reports
 * -10000.
 */
package com.cymelia.docushare.cli.impl;

import java.io.File;

/**
 * This class executes a process.
 */
class ProcessRunner extends Thread  {
   private String _sCommandLine = null;
   private String _sWorkingDir = null;
   private volatile boolean _bProcessIsDone = false;
   private volatile int _iProcessReturnCode = 0;
   private Process _pProcess = null;
   private String[] _sEnv = null;
   private Thread _tStdOut = null;
   private Thread _tStdError = null;
   private String _sServerName = null;
   private String _sInstallDir = null;
   private ServiceStreamReader _ssrStdOut = null;	
   private ServiceStreamReader _ssrStdError = null;	
   private boolean _bDebug = false;
   private boolean _bFileLog = false;
   private boolean _bOutputFiles = false;

   ProcessRunner(boolean bDebug, String sCommandLine, String[] sEnv, 
      String sServerName, String sInstallDir, String sWorkingDir,
      boolean bOutputFiles) {
      _sCommandLine = sCommandLine;
      _sEnv = sEnv;
      _sWorkingDir = sWorkingDir;
      _sServerName = sServerName;
      _sInstallDir = sInstallDir;
      _bDebug = bDebug;
      _bOutputFiles = bOutputFiles;
   }

   /**
    * Becomes true once run ends, whether the process exited normally or an exception occurred.
    */
   public boolean isDone() {
      return _bProcessIsDone;
   }

   public int returnCode() {
      return _iProcessReturnCode;
   }

   public Process getProcess() {
      return _pProcess;
   }

   public Thread getStdOut() {
      return _tStdOut;
   }

   public Thread getStdError() {
      return _tStdError;
   }

   public ServiceStreamReader getSSRStdOut() {
      return _ssrStdOut;
   }

   public ServiceStreamReader getSSRStdError() {
      return _ssrStdError;
   }

   /**
    * Log a message.
    */
   private void logMessage(String sMessage) {
      if (_bDebug) {
         System.out.println(sMessage);
      }
   }

   /**
    * run.
    */
   @Override
   public void run() {
      try {
         // For example, install dir /ds and server name web give /ds/web.stdOut and
         // /ds/web.stdError.
         String sStandardOut = _sInstallDir + File.separator + _sServerName + ".stdOut";
         String sStandardError = _sInstallDir + File.separator + _sServerName + ".stdError";

         // Without output files, both readers receive null file names instead of these paths.
         if (_bOutputFiles == false) {
            sStandardOut = null;
            sStandardError = null;
         }

         if (_bDebug) {
            logMessage("ProcessRunner.run: _sCommandLine = >" + _sCommandLine + "<");
         }
         if (_sEnv == null) {
            if (_bDebug) {
               logMessage("_sEnv = null");
            }
         } else {
            for (int i = 0; i < _sEnv.length; i++) {
               if (_bDebug) {
                  logMessage("_sEnv[" + String.valueOf(i) + "] = >" + _sEnv[i] + "<");
               }
            }
         }
         // With a null working directory, Runtime.exec starts the child in the current process's
         // working directory.
         if (_sWorkingDir != null) {
            if (_bDebug) {
               logMessage("ProcessRunner.run: _sWorkingDir != null");
            }
            _pProcess = Runtime.getRuntime().exec(_sCommandLine, _sEnv, 
               new File(_sWorkingDir));
         } else {
            if (_bDebug) {
               logMessage("ProcessRunner.run: _sWorkingDir == null");
            }
            _pProcess = Runtime.getRuntime().exec(_sCommandLine, _sEnv);
         }

         if (_bDebug) {
            logMessage("ProcessRunner.run: creating standard out");
         }
         // Both readers are started before waitFor because a child process can block when its
         // output pipes are not read promptly.
         _ssrStdOut = new ServiceStreamReader(_bDebug, _sServerName, sStandardOut, "stdOut",
            _pProcess.getInputStream());
         if (_bDebug) {
            logMessage("ProcessRunner.run: created standard out >" + _ssrStdOut + "<");
         }
         _tStdOut = new Thread( _ssrStdOut);
         if (_bDebug) {
            logMessage("ProcessRunner.run: calling standard out thread start");
         }
         _tStdOut.start();

         if (_bDebug) {
            logMessage("ProcessRunner.run: creating standard error");
         }
         _ssrStdError = new ServiceStreamReader(_bDebug, _sServerName, sStandardError, "stdError",
            _pProcess.getErrorStream());
         if (_bDebug) {
            logMessage("ProcessRunner.run: created standard error >" + _ssrStdError + "<");
         }
         _tStdError = new Thread( _ssrStdError);
         if (_bDebug) {
            logMessage("ProcessRunner.run: calling standard error thread start");
         }
         _tStdError.start();

         if (_bDebug) {
            logMessage("ProcessRunner.run: kick process off");
         }
         // Blocks this thread until the child exits; the readers are stopped only after that.
         _iProcessReturnCode = _pProcess.waitFor();
         _ssrStdOut.stopMe();
         _ssrStdError.stopMe();
         if (_bDebug) {
            logMessage("ProcessRunner.run: after process finished");
         }
      } catch (InterruptedException e) {
         if (_bDebug) {
            logMessage("ProcessRunner.run: Got the 'InterruptedException': " + e.getMessage());
         }
         try {
            // _pProcess is still null if exec itself threw; the empty catch absorbs whatever
            // destroy or the null reference throws.
            _pProcess.destroy();
         } catch (Exception e2) {};
         // -10000 is the code reported when waiting was interrupted or the launch failed.
         _iProcessReturnCode = -10000;
      } catch (Exception e) {
         if (_bDebug) {
            logMessage("ProcessRunner.run: Got a generic exception: " 
               + e.getClass().getName() + ", Details: " + e.getMessage());
         }
         if (_bFileLog == false) {
            e.printStackTrace();
         }
         try {
            _pProcess.destroy();
         } catch (Exception e2) {};
         _iProcessReturnCode = -10000;
      }

      // Set after the return code is stored, so a caller that sees isDone true also sees the final
      // code.
      _bProcessIsDone = true;
   }
}
