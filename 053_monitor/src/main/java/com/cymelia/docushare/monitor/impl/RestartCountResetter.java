/*
 * Runs a background loop that calls resetRestartCount on the given MonitorServerImpl every fifteen
 * minutes and logs each reset with a full date-time stamp. The loop checks the thread's interrupt
 * status before each sleep and writes an error-level end line when it leaves.
 */
package com.cymelia.docushare.monitor.impl;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class RestartCountResetter

extends Thread
{
    private MonitorServerImpl _msi = null;
    /**
     * log4j hands back the same logger for a given name, so the level set in the constructor
     * affects every instance.
     */
    private Logger _dslLogger = Logger.getLogger(RestartCountResetter.class);
    private DateFormat _df;
    private Date _dStart;
    
    RestartCountResetter( MonitorServerImpl msi, boolean bVerbose )
    {
        _df = DateFormat.getDateTimeInstance( DateFormat.FULL, DateFormat.FULL );
        
        _dStart = new Date();

        // set up verbose debugging
        if( bVerbose == true )
        {
            _dslLogger.setLevel( Level.DEBUG );
        }
        else
        {
            _dslLogger.setLevel( Level.INFO );
        }

        // say hello
        _dslLogger.debug( "RestartCountResetter started at "+_df.format(_dStart) );
        
        _msi = msi;
    }

    public void run()
    {
        while( Thread.interrupted() == false )
        {
            // 900000 ms is 15 minutes; the reset follows the sleep, so the first reset comes a
            // full interval after start.
            mySleep(900000);
            _msi.resetRestartCount();
            
            _dslLogger.debug( "RestartCountResetter reset counter at "+_df.format(new Date()) );
        }
        
        _dslLogger.error( "RestartCountResetter: end of line at "+_df.format(new Date()) );
    }
    
    /**
     * Any exception from sleep is swallowed, so an early wake-up goes straight on to the reset.
     */
    private static void mySleep( int iTime )
    {
        try
        {
            Thread.sleep( iTime );
        }
        catch( Exception e ) {}
        
        return;
    }

}
