/*
 * Serves ProcessRunner, which creates one instance for a child's standard output and one for its
 * standard error and runs each on its own thread. The constructor captures the stream, an optional
 * target file name and the InstallConfig debug and logging switches. run picks its branch once,
 * from whether a file name was given. stopMe, called by the owning runner after the process exits,
 * ends the read loop at its next check.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.service.log.LogService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains one child stream line by line, either discarding it or copying it to a file, until stopMe
 * is called, the stream ends or reading fails.
 */
class ServiceStreamReader implements Runnable
{
  private String           _sServer      = null;
  private String           _sLogFile     = null;
  /**
   * Loop condition for run, cleared only by stopMe. It is checked once per line, so a blocked read
   * keeps blocking until a line arrives or the stream ends.
   */
  private boolean          _bThreadActive= true;
  private boolean          _bDebug       = false;
  /**
   * True unless InstallConfig forces standard out. The first failure writing to the log service
   * turns it off for the rest of this reader's life.
   */
  private boolean          _bFileLog     = false;
  private InputStream      _isStream     = null;
  /**
   * A label such as stdOut or stdError, used only in trace messages.
   */
  private String           _sType        = null;
  private LogService       _lsLogService = null;

  /**
   * Does no I/O. A null sLogFile selects the discarding branch of run.
   */
  ServiceStreamReader(LogService lsLogService,
                    String sServer,
                    String sLogFile,
                    String sType,
                    InputStream isStream)
  {
    InstallConfig ic = InstallConfig.getConfig();
    _bFileLog = ! ic.getForceStdOut();
    _bDebug = ic.getDebug();

    _lsLogService = lsLogService;

    _sServer  = sServer;
    _sLogFile = sLogFile;
    _isStream = isStream;
    _sType    = sType;

    if (_bDebug) logMessage("ServiceStreamReader.constructor: sServer  = " + sServer);
    if (_bDebug) logMessage("ServiceStreamReader.constructor: sLogFile = " + sLogFile);
    if (_bDebug) logMessage("ServiceStreamReader.constructor: sType    = " + sType);
    if (_bDebug) logMessage("ServiceStreamReader.constructor: isStream = " + isStream);
  }

    public String getLogFile()
    {
        return _sLogFile;
    }
    
  /**
   * There is no null check on the service here. A missing service raises an exception inside the
   * try, which turns file logging off and sends this and all later messages to System.out.
   */
  private void logMessage(String sMessage)
  {
    if (_bFileLog)
    {
      try
      {
        _lsLogService.writeToOutput(sMessage);
      }
      catch (Exception e)
      {
        _bFileLog = false;
        logMessage("ServiceStreamReader.logMessage: error writing to log file");
        logMessage("ServiceStreamReader.logMessage: " + e.getMessage());
      }
    }
    else
    {
      System.out.println(sMessage);
    }
  }

  public void run()
  {
    // Stays null in the discarding branch. In the copying branch it is set only after the file has
    // been opened, and both finally blocks use it to decide whether to close anything.
    BufferedWriter bwOutput = null;

    if (_sLogFile == null)
    {
      try
      {
        if (_bDebug) logMessage("ServiceStreamReader.run: start for " + _sServer + " with _sLogFile == null");
        InputStreamReader     inputStreamReader     = new InputStreamReader(_isStream);
        BufferedReader        bufferedReader        = new BufferedReader(inputStreamReader);

        try
        {
          // No log file: read and discard the output
          while (_bThreadActive)
          {
            // A null from readLine means end of stream, so the loop ends even while the flag is
            // still set.
            if (bufferedReader.readLine() == null) break;
          } // while
        }
        catch (IOException ie)
        {
          if (_bDebug) logMessage("ServiceStreamReader.run: caught IOException on " + _sServer + " " +  _sType);
          if (_bDebug) logMessage("ServiceStreamReader.run: " +  ie.getMessage());
        }
        finally
        {
          if (_bDebug) logMessage("ServiceStreamReader.run: inside close for " + _sServer + " " + _sType);

          if (bwOutput == null)
          {
            if (_bDebug) logMessage("ServiceStreamReader.run: inside close bwOutput == null");
          }
          else
          {
            if (_bDebug) logMessage("ServiceStreamReader.run: inside close bwOutput != null");

            _isStream.close();

            if (_bDebug) logMessage("ServiceStreamReader.run: inside close after close");
          }
        }
      } // try (1)
      catch (Exception e)
      {
        if (_bDebug) logMessage("ServiceStreamReader.run: Got a generic exception on : " + _sServer + " " +  _sType);
        if (_bDebug) logMessage("ServiceStreamReader.run: " + e.getMessage());
      }
      finally
      {
        if (_bDebug) logMessage("ServiceStreamReader.run: outside close for " + _sServer + " " + _sType);

          if (bwOutput == null)
          {
            if (_bDebug) logMessage("ServiceStreamReader.run: outside close bwOutput == null");
          }
          else
          {
            if (_bDebug) logMessage("ServiceStreamReader.run: outside close bwOutput != null");

            try
            {
              _isStream.close();
            }
            catch (Exception e)
            {
              if (_bDebug) logMessage("ServiceStreamReader.run: caught exception >" + e.getMessage() + "<");
            }

            if (_bDebug) logMessage("ServiceStreamReader.run: outside close after close");
          }
      }
    } // if
    else
    {
      try
      {
        if (_bDebug) logMessage("ServiceStreamReader.run: start for " + _sServer);
        InputStreamReader     inputStreamReader     = new InputStreamReader(_isStream);
        BufferedReader        bufferedReader        = new BufferedReader(inputStreamReader);
        File                  logFile               = new File(_sLogFile);
        // FileWriter without append truncates any earlier file of the same name, so each run
        // starts a fresh copy of the output.
        FileWriter            fileWriter            = new FileWriter(logFile);
        bwOutput                                    = new BufferedWriter(fileWriter);

        try
        {
          while (_bThreadActive)
          {
            String sLine = bufferedReader.readLine();
            bwOutput.write(sLine);
            bwOutput.newLine();
            // Flushing after every line keeps the file current while the child is still running,
            // at the cost of one write per line.
            bwOutput.flush();
          } // while
        }
        catch (IOException ie)
        {
          if (_bDebug) logMessage("ServiceStreamReader.run: caught IOException on " + _sServer + " " +  _sType);
          if (_bDebug) logMessage("ServiceStreamReader.run: " +  ie.getMessage());
        }
        finally
        {
          if (_bDebug) logMessage("ServiceStreamReader.run: inside close for " + _sServer + " " + _sType);

          if (bwOutput == null)
          {
            if (_bDebug) logMessage("ServiceStreamReader.run: inside close bwOutput == null");
          }
          else
          {
            if (_bDebug) logMessage("ServiceStreamReader.run: inside close bwOutput != null");

            // The outer finally repeats both closes inside a try that absorbs any exception from
            // the second attempt.
            bwOutput.close();
            _isStream.close();

            if (_bDebug) logMessage("ServiceStreamReader.run: inside close after close");
          }
        }
      } // try (1)
      catch (Exception e)
      {
        // Catches exceptions from opening the file and from the closes in the inner finally. With
        // debug off, these end the thread without any message.
        if (_bDebug) logMessage("ServiceStreamReader.run: Got a generic exception on : " + _sServer + " " +  _sType);
        if (_bDebug) logMessage("ServiceStreamReader.run: " + e.getMessage());
      }
      finally
      {
        if (_bDebug) logMessage("ServiceStreamReader.run: outside close for " + _sServer + " " + _sType);

          if (bwOutput == null)
          {
            if (_bDebug) logMessage("ServiceStreamReader.run: outside close bwOutput == null");
          }
          else
          {
            if (_bDebug) logMessage("ServiceStreamReader.run: outside close bwOutput != null");

            try
            {
              bwOutput.close();
              _isStream.close();
            }
            catch (Exception e)
            {
              if (_bDebug) logMessage("ServiceStreamReader.run: caught exception >" + e.getMessage() + "<");
            }

            if (_bDebug) logMessage("ServiceStreamReader.run: outside close after close");
          }
      }
    }
  } // run

  public void stopMe()
  {
    // Only clears the flag; the stream is neither closed nor interrupted here.
    _bThreadActive = false;
  }
}
