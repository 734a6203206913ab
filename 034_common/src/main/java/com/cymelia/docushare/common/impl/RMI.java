/*
 * Holds an RMI host and port for a home directory and can refresh both by scanning the home's
 * config/ServicesConfig.xml for the first line holding an address attribute. The update methods
 * read a debug system property, print trace lines when it is set, and return the result of a step
 * that always reports success. getHost and getPort re-read the file on every call before returning
 * the shared static values.
 */
package com.cymelia.docushare.common.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class RMI
{
    /**
     * Static fields written through this, so every instance shares one host, port, home and debug
     * flag.
     */
    private static String _sRMIPort         = null;
    private static String _sHostName        = null;
    private static String _sHome            = null;
    private static boolean _bDebug  = false;

    /**
     * Leaves _sHome as any earlier instance set it; if none did, getInfo builds a path that begins
     * with the text "null".
     */
    public RMI( String sRMIPort, String sHostName )
    {
        this._sRMIPort = sRMIPort;
        this._sHostName = sHostName;
    }

    public RMI (String sHome, String sRMIPort, String sHostName )
    {
        this._sHome = sHome;
        this._sRMIPort = sRMIPort;
        this._sHostName = sHostName;
    }

    public boolean update()
    {
        boolean bResult;

        // The property is true only when its value equals "true" ignoring case; any other value
        // turns debugging off, and an unset property leaves the current flag.
        String sDebug = System.getProperty("com.cymelia.docushare.install.debug");;
        if ( sDebug != null ){
            this._bDebug = (new Boolean(sDebug)).booleanValue();
        }

        if ( this._bDebug )
            System.out.println("RMI.update: start");

        if ( this._bDebug )
            System.out.println("RMI.update: about to call " +
                                 "updateServicesConfigXML");
            // The result is always true because updateServicesConfigXML returns true
            // unconditionally.
            bResult = this.updateServicesConfigXML();
        if ( this._bDebug )
            System.out.println("RMI.update: back from " +
                                 "updateServicesConfigXML result = >" +
                                 (new Boolean(bResult)).toString() + "<");

        if ( this._bDebug )
            System.out.println("RMI.update: end");

        return bResult;
    }

    /**
     * Same sequence as update() with different trace labels, so it also always returns true.
     */
    public boolean updateRMIOnly() {

        boolean bResult = false;
        String sDebug = System.getProperty("com.cymelia.docushare.install.debug");;
        if ( sDebug != null ){
            this._bDebug = (new Boolean(sDebug)).booleanValue();
        }

        if ( this._bDebug )
            System.out.println("RMI.updateRMIOnly: start");

        if ( this._bDebug )
            System.out.println("RMI.updateRMIOnly: about to call " +
                                 "updateServicesConfigXML");
            bResult = this.updateServicesConfigXML();
        if ( this._bDebug )
            System.out.println("RMI.updateRMIOnly: back from " +
                                 "updateServicesConfigXML result = >" +
                                 (new Boolean(bResult)).toString() + "<");
        if ( this._bDebug )
            System.out.println("RMI.updateRMIOnly: end");

        return bResult;
    }

    private boolean updateServicesConfigXML()
    {
        return true;
    }

    public String getHost()
    {
        this.getInfo();
        return _sHostName;
    }

    public String getPort()
    {
        this.getInfo();
        return _sRMIPort;
    }

    /**
     * If the file cannot be opened, it returns at once and the host and port keep their earlier
     * values.
     */
    private void getInfo()
    {
        FileInputStream         ios     = null;
        InputStreamReader       isr     = null;
        BufferedReader          br      = null;
        String                  sInputFileName =
            this._sHome + File.separator + "config" +
            File.separator + "ServicesConfig.xml";
        String                  sInputLine  = null;
        boolean                 bDone   = false;
        StringTokenizer         st      = null;

        try {
            ios     = new FileInputStream(sInputFileName);
            isr     = new InputStreamReader(ios);
            br      = new BufferedReader(isr);
        } catch ( Exception e ) {
            return;
        }

        // For now, just grab the address and port!
        try {
            sInputLine      = br.readLine();
            if ( sInputLine == null ) { bDone = true; }
        } catch ( IOException e ) {
            bDone = true;
        }

        // Reads line by line until a line contains "address=" or the stream ends or fails; only
        // the first match is used.
        while ( bDone != true ){
            if ( this._bDebug ) { System.out.println(sInputLine); }
            if ( sInputLine.indexOf("address=") == -1 ){
                try {
                    sInputLine = br.readLine();
                    if ( sInputLine == null ) { bDone = true; }
                } catch ( IOException e ) { bDone = true; }
            } else {
                // The slice starts 11 characters after the start of "address=", three past the
                // equals sign; for a line with address="//host1:1099/x" the slice is
                // host1:1099/x", giving host host1 and port 1099.
                String sFirstSlice =
                    sInputLine.substring(sInputLine.indexOf("address=")+11);
                int iColon = sFirstSlice.indexOf(":");
                int iSlash = sFirstSlice.indexOf("/");
                // A matching line with no colon, or no slash after the colon, makes substring
                // throw an unchecked exception that escapes getInfo.
                this._sHostName = sFirstSlice.substring(0,iColon);
                this._sRMIPort =
                    sFirstSlice.substring(iColon+1,iSlash);
                break;
            }
        }
        // Closing the underlying stream is enough to release the file; failures during close are
        // ignored.
        try { ios.close(); } catch (Exception e) { }
    }
}
