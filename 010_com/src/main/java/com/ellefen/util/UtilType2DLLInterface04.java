/*
 * Loads a native authentication library once per JVM and declares the native methods it provides.
 * The constructor picks a library name from os.arch and loads it from a given directory or through
 * the library path. nativeCreate returns a long that the other native methods take first.
 */
package com.ellefen.util;

import com.cymelia.docushare.db2util.UtilException;

import java.io.File;

public class UtilType2DLLInterface04
{
    private static String footprint = "$Revision:   1.3.3.0  $";
    /**
     * Static and set only after a successful load, so a failed load is tried again by the next
     * constructor.
     */
    static boolean loaded = false;
    private static final String  type2DLLName = "DDJDBCAuth04";
    private static final String  type2DLL64Name = "DDJDBC64Auth04";
    private static final String  type2DLLx64Name = "DDJDBCx64Auth04";

    public UtilType2DLLInterface04 (String DriverName) throws UtilException
    {
	if ( !loaded ) {
	    try 
	    {
                if ( (DriverName != null) && (DriverName.length() != 0) )
                {
                	// Adds a separator only when the directory lacks one; .dll is appended here,
                	// but loadLibrary applies the platform's own naming.
                	if ( (DriverName.endsWith(File.separator)) )
                	{
                		System.load (DriverName + getLibraryName() + ".dll");
                	}
                	else
                	{
                		System.load (DriverName + File.separatorChar + getLibraryName() + ".dll");
                	}
                }
                else
                {
                	System.loadLibrary (getLibraryName ());
                }
				
		loaded = true;
	    }
	    catch (Error e) 
	    {
                // Any Error thrown while loading becomes UtilException 1037 naming the library
                // file.
                throw new UtilException(1037, getLibraryName () + ".dll");
	    }
	}

    }
    
    public String getLibraryName()
    {
    	if ( System.getProperty("os.arch").equals("ia64") )
    	{
    		return type2DLL64Name;
    	}
    	else if ( System.getProperty("os.arch").equals("amd64") )
    	{
    		return type2DLLx64Name;
    	}
    	else
    	{
    		return type2DLLName;
    	}
    }
    
    public native long   nativeCreate();
    public native void   nativeInitialize2( long pTypeTwoObj, String password, int version) throws Exception;
    public native void   nativeInitialize( long pTypeTwoObj, String password ) throws Exception;
    public native byte[] nativeGetSecurityToken( long pTypeTwoObj, byte [] challenge ) throws Exception;
    public native byte[] nativeGetSecurityToken2( long pTypeTwoObj, byte [] challenge, int ChallengeLength ) throws Exception;
    public native void   nativeCleanup ( long pTypeTwoObj ) throws Exception;
}
