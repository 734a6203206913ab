/*
 * Takes the monitor down on a separate thread. run logs its start, pauses for one second, then
 * calls killMonitor on the MonitorServerImpl given at construction and logs its finish. The
 * constructor only records the creation time, sets the shared logger's level from the verbose flag
 * and stores the monitor reference.
 */
package com.cymelia.docushare.monitor.impl;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class ServiceShutdown
extends Thread
{
    private MonitorServerImpl _msi = null;
    /**
     * log4j returns the same logger for a given name, so the level set in the constructor applies
     * to every instance.
     */
    private Logger _dslLogger = Logger.getLogger(ServiceShutdown.class);
    private DateFormat _df;
    private Date _dStart;
    
    ServiceShutdown( MonitorServerImpl msi, boolean bVerbose )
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
        _dslLogger.debug( "ServiceShutdown created at "+_df.format(_dStart) );
        
        _msi = msi;
    }

    public void run()
    {
        _dslLogger.debug( "ServiceShutdown started at "+_df.format(new Date()) );
        
        // first thing to do is sleep for just a sec, then take down the server
        _dslLogger.debug( "ServiceShutdown first sleep just a sec" );
        // The one-second pause always comes before killMonitor, on the thread running this object.
        mySleep(1000);
        
        _dslLogger.debug( "ServiceShutdown now shutdown the system" );
        // Runs on this thread, not the caller's; if killMonitor does not return, the two finishing
        // lines are never logged.
        _msi.killMonitor();

        _dslLogger.debug( "ServiceShutdown finished at "+_df.format(new Date()) );
        
        _dslLogger.error( "ServiceShutdown: end of line at "+_df.format(new Date()) );
    }
    
    /**
     * Exceptions from sleep are swallowed, so an interrupt only shortens the pause before
     * killMonitor.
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
