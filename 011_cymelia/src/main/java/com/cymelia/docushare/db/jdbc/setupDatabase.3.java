package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

// Holds the site type and default user level settings, plus helpers that inspect
// the MSDE database version, size and connection.
public class setupDatabase
{
    private static String siteType = null;
    private static String userLevelDefault = null;
    
    public static final String SITE_TYPE_CPX = "CPX";
    public static final String SITE_TYPE_DOCUSHARE = "DocuShare";
    public static final String SITE_TYPE_IMAGE_MANAGER = "ImageManager";

    /**
     * Set type of site we saw during upgrade, one of:
     * CPX, DocuShare, ImageManager
     * @param   type the site type
     */
    public static void           setSiteType( String type ) throws DSException{
        // Accepts only the three SITE_TYPE constants; the comparison is exact and case-sensitive.
        // Anything else leaves siteType unchanged and throws error 8.
        if ((type.equals(SITE_TYPE_CPX) == false) &&
            (type.equals(SITE_TYPE_DOCUSHARE) == false) &&
            (type.equals(SITE_TYPE_IMAGE_MANAGER) == false))
            throw new DSException(8,
                                  "Invalid site type: " +
                                  ((type == null) ? "(null)" : type));
        siteType = type;
    }
    
    /**
     * Set the default user level
     * @param   defaultValue user level as a String one of: cpx, dsFull, imageManager, minimum;
     * null means minimum
     */
    public static void  setUserLevelDefault( String defaultValue ) throws DSException{
        // A null argument is treated as "minimum" before validation, so null never reaches
        // userLevelDefault.
        if (defaultValue == null) defaultValue = "minimum";
        // The comparison is case-sensitive; only these four exact strings are accepted. Anything
        // else throws error 9 and keeps the previous value.
        if ((defaultValue.equals("cpx") == false) &&
            (defaultValue.equals("dsFull") == false) &&
            (defaultValue.equals("imageManager") == false) &&
            (defaultValue.equals("minimum") == false))
          throw new DSException( 9,
                                    "Invalid userLevel default: " + defaultValue);
        userLevelDefault = defaultValue;
    }
    
    /**
     * Check if the database is ready for upgrade to 3.1
     * This only applies to MSDE.
     *
     */
    public static boolean isDatabaseGoodToGo(String toVersion, PrintStream out)
        throws SQLException, DatabaseException
    {
        // Substitutes standard output so callers may pass null; the stream is not written to
        // below.
        if (out == null) out = System.out;

        // Currently we only need to care if we are upgrading to 3.1
        if (toVersion.equals("03.01.00") != true)
        {
            return true;
        }
        
        Connection c = null;
        DatabaseJDBC db = null;
        JDBCPropertyBean props = null;

        try
        {
            db = new DatabaseJDBC(true);
            props = (JDBCPropertyBean)db.getConfig("123");
            
            // Only MSDE has this issue we need to worry about
            if (props.getProviderName().equals("MSDE") != true)
            {
                return true;
            }

            // Start the drivers
            db.startDrivers();
            
            c = db.getRealConnection();

        } catch (Exception ex)
        {
            // Every setup failure, including an unknown provider name or a missing driver, is
            // reported as error 1512, with the original exception as the cause.
            throw new DatabaseException(1512,
                    "Can't load and init the Database", ex);
        }


        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            // First find out which version the database is at
            String dbVersion = "03.00.00";
            stmt = c.createStatement();
            rs = stmt.executeQuery("select next_handle from NextID_table " +
                    "where class_name = 'db version'");
            if ( rs.next() )
            {
                // Maps the stored next_handle to a version string: 1031 means 03.00.01 and 1032
                // means 03.01.00. Any other value aborts with error 1527 rather than guessing.
                int number = rs.getInt("next_handle");
                if (number == 1031) {
                    dbVersion = "03.00.01";
                } else if (number == 1032) {
                    dbVersion = "03.01.00";
                } else {
                    // We should *NEVER* get to this point.
                    throw new DatabaseException( 1527,
                            "Unknown internal database version: " + number );
                }
            }
            else
            {
                // No version row means a 3.0 database
                dbVersion = "03.00.00";
            }
            // The result set is closed and nulled before the statement is reused for sp_helpfile,
            // so the finally block never closes it twice.
            rs.close(); rs = null;
            
            if (dbVersion.equals("03.01.00") == true)
            {
                // Already at 3.1
                return true;            
            }
            
            // sp_helpfile is MSDE/SQL Server specific, which is why this check only runs after the
            // provider was confirmed as MSDE.
            rs = stmt.executeQuery("sp_helpfile");
            
            while( rs.next())
            {
                String name = rs.getString("name");
                // Matches the data file by the configured database name, with or without the
                // "_Data" suffix, ignoring case and surrounding blanks. Log files and other rows
                // are skipped.
                if (name.trim().equalsIgnoreCase(props.getDatabase() + "_Data")
                    ||
                    name.trim().equalsIgnoreCase(props.getDatabase() ))
                {
                    String maxsize = rs.getString("maxsize");
                    String size = rs.getString("size");
                    
                    // Fallback limit used when maxsize is not a number, so the 95% check still has
                    // a ceiling to compare against.
                    double maxval = 2000000000.0D;
                    boolean maxIsNumber = true;
                    try
                    {
                        maxval = Double.parseDouble(maxsize);
                    } catch (NumberFormatException ex)
                    {
                        maxIsNumber = false;
                    }
                    
                    // Only a numeric maxsize is a real limit
                    if (maxIsNumber)
                    {
                        // The earlier parseDouble only tests whether maxsize is numeric; the value
                        // actually compared comes from parseMSDEValue, so both sizes are in the
                        // same units.
                        maxval = DbConnectionJDBC.parseMSDEValue(maxsize);
                    }
                        
                    double sizeval = DbConnectionJDBC.parseMSDEValue(size);
                    
                    // Check to see if we are within 5% of max allowed size
                    return sizeval <= (maxval * 0.95D);
                }
            }
            // No matching data file row means there is nothing to measure, so the upgrade is
            // allowed.
            return true;
        }
        finally
        {
            // Closes in reverse order of opening. A failure closing one resource skips the rest
            // and is swallowed, so it never hides the original exception.
            try
            {
            if ( rs != null ) { rs.close(); }
            if ( stmt != null) { stmt.close(); }
            if ( c != null ) { c.close(); }
            } catch (SQLException ignore) { }
        }
    }
    
    public static double getMSDEMaxSize(PrintStream out)
        throws SQLException, DatabaseException
    {
        if (out == null) out = System.out;

        Connection c = null;
        DatabaseJDBC db = null;
        JDBCPropertyBean props = null;

        try
        {
            db = new DatabaseJDBC(true);
            props = (JDBCPropertyBean)db.getConfig("123");
            
            // Start the drivers
            db.startDrivers();
            
            c = db.getRealConnection();

        } catch (Exception ex)
        {
            throw new DatabaseException(1512,
                    "Can't load and init the Database", ex);
        }


        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = c.createStatement();
            rs = stmt.executeQuery("sp_helpfile");
            
            while( rs.next())
            {
                String name = rs.getString("name");
                if (name.trim().equalsIgnoreCase(props.getDatabase() + "_Data")
                    ||
                    name.trim().equalsIgnoreCase(props.getDatabase() ))
                {
                    String maxsize = rs.getString("maxsize");
                    try
                    {
                        // Only tests whether maxsize is numeric; a non-numeric value returns the
                        // fallback limit instead of being parsed.
                        Double.parseDouble(maxsize);
                        return DbConnectionJDBC.parseMSDEValue(maxsize);
                    } catch (NumberFormatException ex)
                    {
                        // A non-numeric maxsize means no real limit
                        return 2000000000.0D;
                    }
                }
            }
            // Reaching here means no file row matched the database name; unlike
            // isDatabaseGoodToGo, this is an error rather than a default.
            throw new DatabaseException(1512,
                                        "Cannot read MSDE max allowable size value");
        }
        finally
        {
            try
            {
            if ( rs != null ) { rs.close(); }
            if ( stmt != null) { stmt.close(); }
            if ( c != null ) { c.close(); }
            } catch (SQLException ignore) { }
        }
    }
    
    public static double getMSDECurrentSize(PrintStream out)
        throws SQLException, DatabaseException
    {
        if (out == null) out = System.out;

        Connection c = null;
        DatabaseJDBC db = null;
        JDBCPropertyBean props = null;

        try
        {
            db = new DatabaseJDBC(true);
            props = (JDBCPropertyBean)db.getConfig("123");
            
            // Start the drivers
            db.startDrivers();
            
            c = db.getRealConnection();

        } catch (Exception ex)
        {
            throw new DatabaseException(1512,
                    "Can't load and init the Database", ex);
        }


        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = c.createStatement();
            rs = stmt.executeQuery("sp_helpfile");
            
            while( rs.next())
            {
                String name = rs.getString("name");
                if (name.trim().equalsIgnoreCase(props.getDatabase() + "_Data")
                    ||
                    name.trim().equalsIgnoreCase(props.getDatabase()) )
                {
                    String size = rs.getString("size");
                    return DbConnectionJDBC.parseMSDEValue(size);
                }
            }
            throw new DatabaseException(1512,
                                        "Cannot read MSDE current size value");
        }
        finally
        {
            try
            {
            if ( rs != null ) { rs.close(); }
            if ( stmt != null) { stmt.close(); }
            if ( c != null ) { c.close(); }
            } catch (SQLException ignore) { }
        }
    }
    
    /**
     * The estimate depends only on the provider name; toVersion is not consulted. Oracle gives 5,
     * postgresql gives 180, and every other provider gives 60.
     */
    public static int getEstimatedUpgradeMinutes(String toVersion)
        throws DatabaseException
    {
        Connection c = null;
        DatabaseJDBC db = null;
        JDBCPropertyBean props = null;
        int dbVersion = 0;

        try
        {
            db = new DatabaseJDBC(true);
            // Drivers start before the config is read, so a driver failure here also becomes error
            // 1512.
            db.startDrivers();
            props = (JDBCPropertyBean)db.getConfig("123");
            
            if (props.getProviderName().equals("Oracle"))
                return 5;
            if (props.getProviderName().equals("postgresql"))
                return 180;
            
            // Other providers get the largest estimate
            return 60;
            
        } catch (Exception ex)
        {
            throw new DatabaseException(1512,
                    "Can't load and init the Database", ex);
        }
        
    }
    
    /**
     * Loads and initializes the database and returns a JDBC connection to it.
     */
     public static Connection getJDBCConnection() throws DatabaseException
    {
        DatabaseJDBC db = null;

        // First load and init the database.
        try
        {
            db = new DatabaseJDBC(true);
            db.startDrivers();

        } catch (Exception ex)
        {
            // Init and connection failures share code 1512 but carry different messages, so the
            // message tells which step failed.
            throw new DatabaseException(
                                        1512,
                                        "Can't load and init the Database", ex);
        }
        
        // Then try to get a connection to it
        try
        {
            // The caller owns the returned connection and must close it; this method keeps no
            // reference to it.
            return  db.getRealConnection();
        }
        catch (Exception ex)
        {
            throw new DatabaseException(
                    1512,
                    "Can't get a connection to the Database after successful init", ex);
        }
    }

}
