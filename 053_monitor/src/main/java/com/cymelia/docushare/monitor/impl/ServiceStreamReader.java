/*
 * Copies one child-process output stream, line by line, into a log4j logger named after the server
 * and stream type, and pulls process IDs out of it. run is meant to run on its own thread. It
 * reads until end of stream, until stopMe clears the active flag or until the thread is
 * interrupted, and after an exception it starts another pass over the same stream, up to the
 * configured retry count. Lines naming searchserver1 or indexserver1 with a parenthesised Pid
 * update two static fields, so all readers in the JVM share the last IDs seen. checkPoint and
 * getRootLogger depend on run having built the output logger first.
 */
package com.cymelia.docushare.monitor.impl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.ClosedByInterruptException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

class ServiceStreamReader

extends Thread
{
    private String _sServer = null;
    /**
     * Kept only for getLogFile; the lines read go to _dslOutput, whose destination comes from the
     * log4j configuration.
     */
    private String _sLogFile = null;
    /**
     * Set from stopMe's caller and read by the reading thread; also cleared at end of stream.
     */
    private boolean _bThreadActive = true;
    private InputStream _isStream = null;
    private String _sType = null;
    /**
     * Upper bound on passes through run; 5 unless MonitorConfig supplies another value.
     */
    private int _iRetryNumber = 5;
    
    /**
     * Static, so each constructor resets the level for every reader.
     */
    private static Logger _dslLogger = Logger.getLogger(ServiceStreamReader.class);
    /**
     * Created on the first pass of run and reused on retries; null before that.
     */
    private Logger _dslOutput = null;
    
    private static PatternLayout _plLayout = new PatternLayout("%d{dd MMM yyyy HH:mm:ss} - %m%n");
    
    private static String _sSearchServer = "searchserver1";
    private static String _sPID = "Pid";
    private static String _sIndexServer = "indexserver1";
    
    /**
     * Static and shared by all readers, so a matching line from any server's stdOut or stdError
     * overwrites the value every instance returns.
     */
    private static String _sSearchServerPID = null;
    private static String _sIndexServerPID = null;
    
    ServiceStreamReader(    String sServer,
                            String sLogFile,
                            String sType,
                            boolean bVerbose,
                            InputStream isStream
                            )
    {
        // set up verbose debugging
        if( bVerbose == true )
            _dslLogger.setLevel( Level.DEBUG );
        else
            _dslLogger.setLevel( Level.INFO );
        
        _dslLogger.debug( "MonitorServerImpl$ServiceStreamReader.constructor: sServer  = "+sServer );
        _dslLogger.debug( "MonitorServerImpl$ServiceStreamReader.constructor: sLogFile = "+sLogFile );
        _dslLogger.debug( "MonitorServerImpl$ServiceStreamReader.constructor: sType    = "+sType );
        _dslLogger.debug( "MonitorServerImpl$ServiceStreamReader.constructor: isStream = "+isStream );

        _sServer = sServer;
        _sLogFile = sLogFile;
        _isStream = isStream;
        _sType = sType;
        
        try {
            // If reading the configuration throws IOException, the default of 5 stays.
            _iRetryNumber = MonitorConfig.getConfig().getRetryNumber();
        } catch( java.io.IOException ie ) {
            _dslLogger.info( "MonitorServerImpl$ServiceStreamReader.run: caught IOException on "+_sServer+" "+_sType );
            _dslLogger.info( "MonitorServerImpl$ServiceStreamReader.run: "+ie.getMessage() );
        }
    }

    public String getLogFile() {
        return( _sLogFile );
    }
    
    public String getSearchServerPID() {
        return( _sSearchServerPID );
    }
    
    public String getIndexServerPID() {
        return( _sIndexServerPID );
    }
    
    public boolean checkPoint(String sCheckPointText)
    {
        // Tags the markers with the calling thread, which is not the thread running run.
        String sThreadID = Thread.currentThread().toString();
        
        _dslOutput.info( "["+sThreadID+"]" );
        _dslOutput.info( "["+sThreadID+"] - checkpoint "+sCheckPointText );
        _dslOutput.info( "["+sThreadID+"]" );
        
        // Always true, so ProcessRunner.checkPoint succeeds whenever both calls return.
        return( true );
    }
    
    public void run()
    {
        String sThreadID = Thread.currentThread().toString();
        // _bRetry ends the outer loop; _bBeenAnError is set by any caught exception.
        boolean _bRetry = true;
        boolean _bBeenAnError = false;
        int iRetryCount = 0;
        
        while( _bRetry == true )
        {
            // wrap everything in a try block
            try
            {
        
                _dslLogger.info(
                    "MonitorServerImpl$ServiceStreamReader.run: start for "+_sServer
                    );
        
                // get the output logger named after this server and stream type
                if( _dslOutput == null )
                {
                    // The logger name is server plus type, e.g. alpha.stdOut; turning additivity
                    // off keeps its lines out of parent loggers' appenders.
                    _dslOutput = Logger.getLogger( _sServer+"."+_sType );
                    _dslOutput.setAdditivity(false);
                
                    // hello
                    _dslOutput.info(
                        "**** Starting log due to full system start (subsystem start) ****"
                        );
                }
                else
                {
                    // Taken on retry passes, because the logger already exists.
                    _dslOutput.info(
                        "**** Continuing log due to subsystem start ****"
                        );
                }
        
                _dslLogger.debug(
                    "MonitorServerImpl$ServiceStreamReader.run: built output logger "+_sServer
                    );
        
                // Each pass wraps the same stream in a new reader that uses the platform default
                // charset.
                InputStreamReader isr = new InputStreamReader( _isStream );
                BufferedReader br = new BufferedReader( isr );
        
                String sLine = null;
    
                // hello
                _dslOutput.info(
                    "**** Continuing log due to subsystem start ****"
                    );
            
                try
                {
                    // Thread.interrupted checks and clears the interrupt flag of the thread
                    // running run.
                    while( (_bThreadActive == true ) && (Thread.interrupted()==false) )
                    {
                
                        if( br == null )
                        {
                            // this is no big deal since when this is null the thread should go away.
                            _dslOutput.info(
                                "["+sThreadID+"] - br == null - ending the thread"
                                );
                        
                            _bThreadActive = false;
                    
                            continue;
                        }
            
                        // Blocks until a full line, end of stream or an I/O error arrives.
                        sLine = br.readLine();
            
                        // end the thread at end of stream
                        if( sLine==null )
                        {
                            // End of stream ends this pass without setting the error flag.
                            _bThreadActive = false;
                            continue;
                        }
                        
                        // skip EmitEvents.log lines
                        if( sLine.contains("EmitEvents.log") )
                            continue;
                
                        _dslOutput.info(
                            "["+sThreadID+"] - "+sLine
                            );
                        
                        // Example: 'started searchserver1 Pid(1234)' has Pid at index 22, sWork is
                        // 'Pid(1234)' with parentheses at 3 and 8, so the PID is '1234'; a Pid at
                        // index 0 is ignored, and a missing closing parenthesis makes substring
                        // throw, which the catch below counts as an error.
                        if( sLine.indexOf(_sSearchServer) != -1 ) {
                            int iPID = sLine.indexOf(_sPID);
                            if( (iPID != -1) && (iPID > 0) ) {
                                String sWork = sLine.substring(iPID);
                                int iLeft = sWork.indexOf("(");
                                int iRight = sWork.indexOf(")");
                                _sSearchServerPID = sWork.substring(iLeft+1,iRight);
                                _dslOutput.info(
                                    "["+sThreadID+"] - for search server grabbed pid >"+_sSearchServerPID+"<"
                                    );
                            }
                        }
                        
                        // Same extraction for indexserver1; a line naming both servers sets both
                        // fields from the same first Pid.
                        if( sLine.indexOf(_sIndexServer) != -1 ) {
                            int iPID = sLine.indexOf(_sPID);
                            if( (iPID != -1) && (iPID > 0) ) {
                                String sWork = sLine.substring(iPID);
                                int iLeft = sWork.indexOf("(");
                                int iRight = sWork.indexOf(")");
                                _sIndexServerPID = sWork.substring(iLeft+1,iRight);
                                _dslOutput.info(
                                    "["+sThreadID+"] - for index server grabbed pid >"+_sIndexServerPID+"<"
                                    );
                            }
                        }
                    }
                }
                catch( ClosedByInterruptException cbie )
                {
                    // ClosedByInterruptException is an IOException, so it has to be caught before
                    // the IOException clause to get its own messages.
                    _dslLogger.error( "MonitorServerImpl$ServiceStreamReader.run (in): caught ClosedByInterruptException on "+_sServer+" "+_sType );
                    _dslLogger.error( "MonitorServerImpl$ServiceStreamReader.run (in): caught ClosedByInterruptException "+cbie.getMessage() );
                    String sStack = stack2string( cbie );
                    _dslLogger.error( "MonitorServerImpl$ServiceStreamReader.run (in): caught ClosedByInterruptException "+sStack );
                    _bBeenAnError = true;
                }
                catch( java.io.IOException ie )
                {
                    _dslLogger.debug( "MonitorServerImpl$ServiceStreamReader.run (in): caught IOException on "+_sServer+" "+_sType );
                    _dslLogger.debug( "MonitorServerImpl$ServiceStreamReader.run (in): "+ie.getMessage() );
                    String sStack = stack2string( ie );
                    _dslLogger.error( "MonitorServerImpl$ServiceStreamReader.run (in): caught IOException "+sStack );
                    _bBeenAnError = true;
                }
                catch( Exception e )
                {
                    _dslLogger.error( "MonitorServerImpl$ServiceStreamReader.run (in): caught Exception "+" on "+_sServer+" "+_sType );
                    _dslLogger.error( "MonitorServerImpl$ServiceStreamReader.run (in): caught Exception "+e.getMessage() );
                    String sStack = stack2string( e );
                    _dslLogger.error( "MonitorServerImpl$ServiceStreamReader.run (in): caught Exception "+sStack );
                    _bBeenAnError = true;
                }
          
            }
            catch( Exception e )
            {
                // Catches failures outside the read loop, such as building the logger or the
                // reader.
                _dslLogger.info( "MonitorServerImpl$ServiceStreamReader.run: Got a generic exception on : "+_sServer+" "+_sType );
                _dslLogger.info( "MonitorServerImpl$ServiceStreamReader.run: "+e.getMessage() );
                String sStack = stack2string( e );
                _dslLogger.error( "MonitorServerImpl$ServiceStreamReader.run: caught Exception "+sStack );
                _bBeenAnError = true;
            }
        
            // retry the loop if there's been an error and the count is less than the max
            if( _bBeenAnError == true )
            {
                // bump the count
                iRetryCount++;
            
                // Counts after each error-flagged pass: with the default 5, passes one to four
                // start another pass and the fifth stops, so run makes at most five passes.
                if( iRetryCount < _iRetryNumber )
                {
                    _dslLogger.info(
                        "MonitorServerImpl$ServiceStreamReader.run: There has been an error and retry count is "+iRetryCount+" so let's try again"
                        );
                }
                else
                {
                    // stop it all
                    _bRetry = false;
                }
            }
            else
            {
                // stop it all
                _bRetry = false;
            }
            
        } // end the retry loop
        
        // Logged once when run ends, after the last pass.
        _dslOutput.info("**** End of Line ****");
    }
    
    public Logger getRootLogger()
    {
        return( _dslOutput );
    }
    
    public void stopMe()
    {
        // Does not interrupt a blocked read; the loop sees the flag only after readLine returns.
        _bThreadActive = false;
    }
    
    /**
     * Renders the full stack trace between '------' lines with CRLF endings for multi-line log
     * messages; returns a fixed text if printing fails.
     */
    public String stack2string(Exception e)
    {
        try
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return( "------\r\n" + sw.toString() + "------\r\n");
        }
        catch(Exception e2)
        {
            return("bad stack2string");
        }
    }
}
