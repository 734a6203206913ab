package com.cymelia.docushare.db;
import com.cymelia.docushare.DSException;

/**
 * A factory for DB specific classes such as a class that represents
 * a database.
 */
public final class DbFactory
{

// Cached Database object.
    private static Database theDatabase = null;

    // Loads the driver class on first use and caches the resulting instance.
    public static synchronized Database getDatabase( String driver )
		throws DatabaseException
    {
        // The driver argument only matters on the first successful call; later calls return the
        // cached instance whatever class name they pass.
        if ( theDatabase == null ) {
            try {
                // A failed load leaves theDatabase null, so the next call tries to load again.
                theDatabase = (Database) Class.forName( driver ).newInstance();
            } catch (Exception e) {
                // Any reflection failure, such as a missing class, a failing constructor or a
                // class that is not a Database, is wrapped with DATABASE_INIT_FAILURE and the driver name.
                throw new DatabaseException( DSException.DATABASE_INIT_FAILURE,
					"Loading " + driver + " class", e);
            }
        }
        return theDatabase;
    }

}
