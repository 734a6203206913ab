package com.cymelia.docushare.jdbc.sqlserver;

import com.cymelia.docushare.jdbc.db2base.BaseDriver;

// JDBC driver for SQL Server
public class SQLServerDriver extends BaseDriver 
{
    static private String footprint = "$Revision:   3.2.3.0  $";

    /**
     * Loading the class registers one driver instance with BaseDriver, so a Class.forName on this
     * class is enough to make it available.
     */
    static
    {
        registerDriver(new SQLServerDriver());
    }

    //------------------------------
    // Entry point for testing driver

    static public void main(String[] args) 
    {
        try 
        {
            // Prints driver information; failures report only the message to stderr.
            dumpDriverInfo(new SQLServerDriver());
        } 
        catch (Exception e) 
        {
            System.err.println(e.getMessage());
        }
    }

} // end class SQLServerDriver
