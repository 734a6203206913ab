package com.cymelia.docushare.cli.impl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains one stream of a child process started by ProcessRunner, line by line,
 * until the stream ends or stopMe is called. With a log file name the lines are
 * copied into that file; with none they are read and discarded, so the child
 * never blocks on a full pipe.
 */
class ServiceStreamReader implements Runnable {
   private String _sServer = null;
   private String _sLogFile = null;
   private String _sType = null;
   private InputStream _isStream = null;
   private boolean _bDebug = false;
   /**
    * This is volatile so that stopMe, called from another thread, is seen by the loop in run.
    */
   private volatile boolean _bThreadActive = true;

   ServiceStreamReader(boolean bDebug, String sServer, String sLogFile, String sType,
      InputStream isStream) {
      _bDebug = bDebug;
      _sServer = sServer;
      _sLogFile = sLogFile;
      _sType = sType;
      _isStream = isStream;
      logMessage("ServiceStreamReader.constructor: " + sServer + " " + sType + " -> " + sLogFile);
   }

   /**
    * Log a message.
    */
   private void logMessage(String sMessage) {
      if (_bDebug) {
         System.out.println(sMessage);
      }
   }

   public void run() {
      BufferedWriter bwOutput = null;
      try {
         // The child's output is decoded with the platform default charset.
         BufferedReader brInput = new BufferedReader(new InputStreamReader(_isStream));
         if (_sLogFile != null) {
            // FileWriter truncates an existing log file, so each run starts that file afresh.
            bwOutput = new BufferedWriter(new FileWriter(_sLogFile));
         }
         String sLine;
         // once stopped, only what is already waiting in the pipe is still read
         while ((_bThreadActive || brInput.ready()) && (sLine = brInput.readLine()) != null) {
            if (bwOutput != null) {
               bwOutput.write(sLine);
               bwOutput.newLine();
               // Flushing after every line keeps the log file current while the child is still
               // running.
               bwOutput.flush();
            }
         }
      } catch (IOException e) {
         logMessage("ServiceStreamReader.run: caught IOException on " + _sServer + " " + _sType
            + ": " + e.getMessage());
      } finally {
         try {
            if (bwOutput != null) {
               bwOutput.close();
            }
            // The child's stream is closed on every exit from run, including when the log file
            // could not be opened.
            _isStream.close();
         } catch (IOException e) {
            logMessage("ServiceStreamReader.run: close failed: " + e.getMessage());
         }
      }
   }

   /**
    * Ends the loop once the lines already waiting have been read.
    */
   public void stopMe() {
      // This takes effect only at the next loop test. A readLine already blocked keeps waiting for
      // a line or for the end of the stream.
      _bThreadActive = false;
   }
}
