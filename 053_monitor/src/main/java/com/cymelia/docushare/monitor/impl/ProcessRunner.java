/*
 * Launches one external command on its own thread and watches it until it exits. run works out the
 * stdOut and stdError log file names and starts the process through Runtime.exec. It hands each
 * output pipe to a ServiceStreamReader running on a separate thread, then blocks in waitFor. When
 * the child exits, or when any step throws an exception, run records a return code and sets the
 * volatile done flag, which other threads poll through isDone and returnCode. The getters for the
 * process, reader threads and readers return null until run reaches the matching step, and
 * checkPoint needs both readers in place.
 */
package com.cymelia.docushare.monitor.impl;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class ProcessRunner

extends Thread
{
    
    /**
     * The whole command as one string; Runtime.exec splits it on whitespace in run, so a single
     * argument cannot contain a space.
     */
    private String _sCommandLine = null;
    private String _sWorkingDir = null;
    
    // have the process runner manage the process.
    private volatile boolean _bProcessIsDone = false;
    /**
     * Written by run as the child's exit value, or as -10000 when run was interrupted or failed;
     * volatile so polling threads see the final value.
     */
    private volatile int _iProcessReturnCode = 0;
    /**
     * Set by run from Runtime.exec; stays null if exec throws.
     */
    private Process _pProcess = null;
    
    private String[] _sEnv = null;
    
    /**
     * Static, so the level each constructor sets applies to every ProcessRunner, and the most
     * recently built instance decides whether debug lines appear.
     */
    private static Logger _dslLogger = Logger.getLogger(ProcessRunner.class);
    
    private Thread _tStdOut = null;
    private Thread _tStdError = null;
    private String _sServerName = null;
    private String _sInstallDir = null;
    
    /**
     * Created inside run, so both stay null until the child has been started.
     */
    private ServiceStreamReader _ssrStdOut = null;
    private ServiceStreamReader _ssrStdError = null;
    
    private boolean _bVerbose = false;
    
    private String _maxFileSize = null;
    private int _maxBackupIndex = 0;
    
    /**
     * Optional override from setLogDir; when non-null it takes precedence over the system property
     * and the install directory in run.
     */
    private String _sLogDir = null;
    
    ProcessRunner(    String sCommandLine,
                    String[] sEnv,
                    String sServerName,
                    String sInstallDir,
                    String sWorkingDir,
                    boolean bVerbose,
                    String maxFileSize,
                    int maxBackupIndex
                    )
    {
        this(sCommandLine,sEnv,sServerName,sInstallDir,sWorkingDir,bVerbose,-1, maxFileSize, maxBackupIndex);
    }
    
    ProcessRunner(    String sCommandLine,
                    String[] sEnv,
                    String sServerName,
                    String sInstallDir,
                    String sWorkingDir,
                    boolean bVerbose,
                    int dPort,
                    String maxFileSize,
                    int maxBackupIndex
                    )
    {
        // set up verbose debugging
        _bVerbose = bVerbose;
        if( bVerbose == true )
            _dslLogger.setLevel( Level.DEBUG );
        else
            _dslLogger.setLevel( Level.INFO );

        _sCommandLine = sCommandLine;
        _sEnv = sEnv;
        _sWorkingDir = sWorkingDir;
        
        _sServerName = sServerName;
        _sInstallDir = sInstallDir;
        
        _maxFileSize = maxFileSize;
        _maxBackupIndex = maxBackupIndex;
    }
    
    public boolean isDone()
    {
        // True once run has finished, whether the child exited normally or run caught an
        // exception.
        return( _bProcessIsDone );
    }
    
    /**
     * Writes the checkpoint text into both stream logs and returns true only if both readers
     * report true; call it only after run has created the readers, because before that the fields
     * are null.
     */
    public boolean checkPoint(String sCheckPointText)
    {
        boolean bResultStdOut = _ssrStdOut.checkPoint( sCheckPointText );
        boolean bResultStdError = _ssrStdError.checkPoint( sCheckPointText );
        
        if( (bResultStdOut==true) && (bResultStdError==true) )
            return( true );
        else
            return( false );
    }
    
    /**
     * Must be set before the thread starts to have any effect, since run reads the field once when
     * it picks the file names.
     */
    public void setLogDir( String sLogDir ) {
        _sLogDir = sLogDir;
    }
    
    public int returnCode()
    {
        // Meaningful only once isDone returns true; it reads 0 before then.
        return( _iProcessReturnCode );
    }
    
    public Process getProcess()
    {
        // Null until run has called exec, and stays null if exec failed.
        return( _pProcess );
    }
    
    public Thread getStdOut()
    {
        // Null until run has started the stdOut reader thread.
        return( _tStdOut );
    }
    
    public Thread getStdError()
    {
        return( _tStdError );
    }
    
    public ServiceStreamReader getSSRStdOut()
    {
        return( _ssrStdOut );
    }
    
    public ServiceStreamReader getSSRStdError()
    {
        return( _ssrStdError );
    }
    
    public void run()
    {
        try
        {
            // get the log dir from the system properties
            String sLogDir = System.getProperty("com.cymelia.docushare.log");

            // get the file name
            String sStandardOut = null;
            String sStandardError = null;
            
            // Picks the log directory in this order: the setLogDir value, then the
            // com.cymelia.docushare.log property, then <install>/logs; e.g. server alpha under
            // install /opt/ds with neither set gives /opt/ds/logs/alpha.stdOut and
            // /opt/ds/logs/alpha.stdError with a '/' separator.
            if( _sLogDir != null ) {
                sStandardOut = _sLogDir+File.separator+_sServerName+".stdOut";
                sStandardError = _sLogDir+File.separator+_sServerName+".stdError";
            } else if( sLogDir == null )
            {
                sStandardOut = _sInstallDir+File.separator+"logs"+File.separator+_sServerName+".stdOut";
                sStandardError = _sInstallDir+File.separator+"logs"+File.separator+_sServerName+".stdError";
            }
            else
            {
                sStandardOut = sLogDir+File.separator+_sServerName+".stdOut";
                sStandardError = sLogDir+File.separator+_sServerName+".stdError";
            }
        
            _dslLogger.debug(
                "MonitorServerImpl$ProcessRunner.run: _sCommandLine = >"+_sCommandLine+"<"
                );
        
            // A null environment is passed straight to exec, which then lets the child inherit
            // this JVM's environment.
            if( _sEnv == null )
            {
                _dslLogger.debug(
                    "_sEnv = null"
                    );
            }
            else
            {
                for(int i = 0; i < _sEnv.length; i++)
                    _dslLogger.debug(
                        "_sEnv["+String.valueOf(i)+"] = >"+_sEnv[i]+"<"
                        );
            }
                         
            // actually kick off the process
            if( _sWorkingDir != null )
            {
                _dslLogger.debug( "MonitorServerImpl$ProcessRunner.run: _sWorkingDir != null" );
                _pProcess = Runtime.getRuntime().exec( _sCommandLine, _sEnv, new File(_sWorkingDir) );
            }
            else
            {
                _dslLogger.debug( "MonitorServerImpl$ProcessRunner.run: _sWorkingDir == null" );
                // Without a working directory the child starts in this JVM's current directory.
                _pProcess = Runtime.getRuntime().exec( _sCommandLine, _sEnv );
            }
            
            // spin off the streams so they stay running
            _dslLogger.debug(
                "MonitorServerImpl$ProcessRunner.run: creating standard out"
                );
            
            // Both pipes are drained on their own threads before waitFor, so the child is not left
            // blocked on a full output buffer while this thread waits.
            _ssrStdOut = new ServiceStreamReader( _sServerName, sStandardOut, "stdOut", _bVerbose, _pProcess.getInputStream() );
            
            _dslLogger.debug(
                "MonitorServerImpl$ProcessRunner.run: created standard out >"+_ssrStdOut+"<"
                );
            
            _tStdOut = new Thread( _ssrStdOut );
            
            _dslLogger.debug(
                "MonitorServerImpl$ProcessRunner.run: calling standard out thread start"
                );
            
            _tStdOut.start();
            
            // spin off the streams so they stay running
            _dslLogger.debug(
                "MonitorServerImpl$ProcessRunner.run: creating standard error"
                );
                
            _ssrStdError = new ServiceStreamReader( _sServerName, sStandardError, "stdError", _bVerbose, _pProcess.getErrorStream() );
                
            _dslLogger.debug(
                "MonitorServerImpl$ProcessRunner.run: created standard error >"+_ssrStdError+"<"
                );
            
            _tStdError = new Thread( _ssrStdError );
                
            _dslLogger.debug(
                "MonitorServerImpl$ProcessRunner.run: calling standard error thread start"
                );
                
            _tStdError.start();
            
            // this is the call that waits
            _dslLogger.debug(
                "MonitorServerImpl$ProcessRunner.run: kick process off"
                );
            
            // Blocks this thread until the child exits; interrupting this thread makes waitFor
            // throw InterruptedException, which the first catch handles.
            _iProcessReturnCode = _pProcess.waitFor();
            
            _dslLogger.debug(
                "MonitorServerImpl$ProcessRunner.run: >"+_sServerName+"< is finished with >"+_iProcessReturnCode+
                "< - now to shutdown the logging threads"
                );
            
            // stopMe clears each reader's active flag, so its read loop ends at the next check
            // once its current readLine returns.
            _ssrStdOut.stopMe();
            _ssrStdOut.interrupt();

            _ssrStdError.stopMe();
            _ssrStdError.interrupt();
        }
        catch( InterruptedException e )
        {
            _dslLogger.info(
                "Got the 'InterruptedException': "+e.getMessage()
                );
            
            // kill the process
            try
            {
                // Destroys the child; any exception from destroy is swallowed, so the return code
                // and the done flag are still set.
                _pProcess.destroy();
            }
            catch( Exception eMonitorIsPissedOff )
            {
            }
            
            // flip flop the return code so we know we got interrupted..
            _iProcessReturnCode = -10000;
        }
        catch( Exception e )
        {
            _dslLogger.info(
                "Got a generic exception: "+e.getClass().getName()+", Details: "+e.getMessage()
                );
            e.printStackTrace();
            
            // kill the process
            try
            {
                // If exec itself threw, _pProcess is still null, and the resulting exception from
                // destroy is swallowed here.
                _pProcess.destroy();
            }
            catch( Exception eMonitorIsPissedOff )
            {
            }
            
            // flip flop the return code so we know we got interrupted..
            _iProcessReturnCode = -10000;
        }
        
        _dslLogger.debug(
            "MonitorServerImpl$ProcessRunner.run: >"+_sServerName+"< end of line"
            );
        
        // Reached after the normal path and after both catch blocks, so isDone turns true only
        // after the return code is final.
        _bProcessIsDone = true;
    }
}
