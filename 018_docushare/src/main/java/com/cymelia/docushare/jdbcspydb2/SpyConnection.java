/*
 * Wraps a JDBC connection so that each call on it is written to a SpyLogger before being passed to
 * the wrapped connection. Statements and metadata it creates are wrapped in turn by
 * SpyClassUtility.classCreator, which receives the same logger and this connection as parent. init
 * sets everything up: it stores the wrapped connection, numbers the wrapper and starts with a
 * logger that writes nowhere. It switches to the caller's logger only when a handshake call
 * through the wrapped connection returns the expected reply. Most methods then follow one
 * sequence: print the call and its arguments, enter, call the wrapped object, leave, then print OK
 * or throw what the logger's sqlException makes of the failure.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;
import com.ellefen.jdbc.extensions.ExtEmbeddedConnection;
import com.ellefen.jdbc.extensions.SlExtensionInterface;
import com.cymelia.docushare.jdbc.db2base.BaseConnection;
import com.cymelia.docushare.jdbc.db2base.BaseConnectionInternal;
import com.cymelia.docushare.jdbc.extensions.ExtConnection;
import com.cymelia.docushare.jdbc.extensions.ExtLogControl;
import com.cymelia.docushare.jdbc.extensions.ExtStatementPoolMonitor;
import com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.NClob;
import java.sql.SQLXML;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

/**
* A wrapper for a {@link Connection Connection}.
*
*/
public class SpyConnection
  implements Connection, ExtConnection, BaseConnectionInternal,
	ExtEmbeddedConnection,
	ExtLogControl,
	SlExtensionInterface,
	com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection,
	com.merant.SlExtensionInterface
{
    private static String footprint = "$Revision:   1.7.1.0  $";
    /**
     * The connection every call is forwarded to. Only init sets it, so on an instance made with
     * the no-argument constructor it stays null until init runs.
     */
    protected Connection realConnection;
    /**
     * Logger handed to every statement and metadata wrapper this connection creates. init first
     * sets it to a discarding logger and replaces it with the caller's logger only after a
     * successful handshake.
     */
    protected SpyLogger spyLogger;
    /**
     * Number shown by toString at the start of every log line. It is assigned in init, so it stays
     * 0 on an instance whose init was never called.
     */
    private int id;
    /**
     * Class-wide counter behind id. Each init call increments it before reading it, so the first
     * wrapper initialised gets 1, the next gets 2, and so on.
     */
    private static int Id;


    /**
     * Leaves realConnection and spyLogger null. init must be called before any other method,
     * because nearly every method dereferences one or both of them.
     */
    public SpyConnection() {}


    /**
     * Builds and initialises in one step. Whether spyLogger ends up as the logger passed here
     * depends on the handshake in init.
     */
    public SpyConnection(Connection realConnection, SpyLogger spyLogger) {
        init(realConnection, spyLogger);
    }

    /**
     * Not logged. It returns the wrapped connection's own base connection when that connection
     * implements BaseConnectionInternal, and null otherwise, so callers must handle a null result.
     */
    public BaseConnection getBaseConnection () throws SQLException {
	if (realConnection instanceof BaseConnectionInternal) {
	    return ((BaseConnectionInternal) realConnection).getBaseConnection();
	} else {
	    return null;
	}
    }


    /**
     * Order matters here. realConnection must be set before the handshake uses it, and the
     * discarding logger goes in first so that nothing reaches the caller's logger unless the
     * handshake passes.
     */
    public void init(Connection realConnection, SpyLogger spyLogger) {
        this.realConnection = realConnection;
        // Starts from the discarding logger. The spyLogger parameter is ignored at this point and
        // adopted only inside the handshake branch below.
        this.spyLogger = getSpyLogger();
        // Pre-increments the shared counter, so calling init again on the same object gives it a
        // new, higher number.
        id = ++Id;
        // Only SQLException is caught. A failure before the switch keeps the discarding logger,
        // while a failure while reading metadata keeps the caller's logger that was already
        // installed.
        try {
	    // The given logger is only used if the driver answers the handshake call correctly
	    CallableStatement cs = 
	        realConnection.prepareCall("--!ddtc!\n{call ddtc(?)}");
	    // The expected reply depends on this random value, so it differs from one init call to the
	    // next and cannot be a fixed number.
	    long setValue = new Random().nextLong();
	    // The value goes in as parameter 1 and the driver's reply is read back from the same
	    // parameter after execute. The call goes straight to realConnection, so this wrapper's
	    // prepareCall is never involved.
	    cs.setLong(1,setValue);
	    cs.execute();
	    long getValue = cs.getLong(1);
	    cs.close();
	    // The reply must equal the sent value XORed with the fixed constant and then divided by 3
	    // with long division, which truncates toward zero. Any other reply keeps the discarding
	    // logger and skips the connection summary below.
	    boolean useQSLogger = 
		getValue == (setValue ^ 0x1b69b4be052fab1L) / 3L;
	    if (useQSLogger) {
		// From here on this.spyLogger is the caller's logger, so the getMetaData call just below
		// is itself logged through it.
		this.spyLogger = spyLogger;
		// The cast holds because getMetaData assigns classCreator.createDatabaseMetaData's result
		// to a SpyDatabaseMetaData before returning it.
		SpyDatabaseMetaData metaData =
                    (SpyDatabaseMetaData)getMetaData();
                String url                 = metaData.getURL();
                String driverName          = metaData.getDriverName();
                String driverVersion       = metaData.getDriverVersion();
                String databaseProductName = metaData.getDatabaseProductName();
                String databaseProductVersion = 
		    metaData.getDatabaseProductVersion();
		// Prints a summary once per connection: the options taken from the URL, then the driver
		// and database names and versions read through the metadata wrapper.
		spyLogger.println("\nConnection Options : ");
		StringTokenizer sT = new StringTokenizer(url,";");
		sT.nextToken();
		while (sT.hasMoreTokens()) {
		    String option = sT.nextToken().toString();
		    spyLogger.println("\t\t" + option);
		}
		
		// Printed after the option list, each value as returned by the metadata wrapper and shown
		// as null by concatenation if the driver gave none.
		spyLogger.println("Driver Name = " + driverName); 
		spyLogger.println("Driver Version = " + driverVersion);
		spyLogger.println("Database Name = " + databaseProductName);
		spyLogger.println("Database Version = " +
				  databaseProductVersion);
	    }

        } catch (SQLException e) {
        }
    }


   /* ----------------------- ExtLogControl methods --------------------- */

    public void setEnableLogging(boolean flag) {
        // Changes the enabled field on the current logger object. That is the same object passed
        // to statements created from this connection, so they see the change too.
        spyLogger.enabled = flag;
    }

    public boolean getEnableLogging() {
        // Reads that same field, so it reports the state of whichever logger init settled on, not
        // a value kept by this wrapper.
        return spyLogger.enabled;
    }


    /* ----------------------- logger access ----------------------------- */
    public SpyLogger getLogger() {
	// Returns the logger chosen by init, which is the discarding one unless the handshake reply
	// matched.
	return spyLogger;
    }

    /** Returns a logger that discards all output. */
    private SpyLogger getSpyLogger() {
	// Each call builds a new instance, so init and the handshake branch of prepareCall never share
	// one. Its getLog also makes a new PrintWriter on every call.
	return new SpyLogger() {
       void enter() {}
       void leave() {}
       // Overridden to do nothing, so no configuration is read for the discarding logger.
       protected void readConfig(SpyConfigInterface spyConfigInterface) {}
       protected PrintWriter getLog () {
	   Writer w = new Writer () {
	       public void write(char[] cbuf, int off, int len) 
		   throws IOException {};
	       public void flush() throws IOException {};
	       public void close() throws IOException {};
	       };
	   return new PrintWriter(w);
       }
	    };
    }

    /* ----------------------- ExtConnection ----------------------------- */

    /**
     * Requires implementation of the ExtConnection extensions.
     * @see ExtConnection
     */
    public void abortConnection() throws SQLException {
        // Prints the connection label and method, for example Connection[2].abortConnection(),
        // before anything is forwarded.
        spyLogger.println("\n" + this + ".abortConnection()");
        spyLogger.enter();
        // The cast sits inside the try, so a wrapped connection that does not implement
        // ExtConnection fails with a ClassCastException that sqlException converts like any driver
        // error.
        try {
            ((ExtConnection) realConnection).abortConnection();
        } catch (Throwable e) {
            // leave is called on the failure path as well, so every enter is matched by one leave
            // whichever way the call ends.
            spyLogger.leave();
            // sqlException receives any Throwable, including runtime errors from the driver, and
            // its result is thrown so that callers see it through the SQLException signature.
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        // OK is printed only after leave and only when the forwarded call returned normally.
        spyLogger.println("OK");
    }



    /* ------------------------ java.sql.Connection methods -------------- */


    /* create factory methods */


    public final Statement createStatement() throws SQLException
    {
        // Nothing but the method name is printed, since the no-argument form has no parameters to
        // record.
        spyLogger.println("\n" + this + ".createStatement()");
        spyLogger.enter();
        java.sql.Statement realStatement;
        try {
            realStatement = realConnection.createStatement();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        // The real statement is created first and only then wrapped, with this connection as
        // parent and the same logger. The wrapping is outside the try, so a failure inside
        // classCreator is neither converted nor logged here.
        SpyStatement statement = SpyClassUtility.classCreator.createStatement(realStatement, spyLogger, this);
        spyLogger.println("OK (" + statement + ")");
        return statement;
    }



    public final PreparedStatement prepareStatement(String sql) throws SQLException
    {
        // The SQL text is logged in full before preparation, so a statement the driver rejects
        // still appears in the log.
        spyLogger.println("\n" + this + ".prepareStatement(String sql)");
        spyLogger.println("sql = " + sql);
        spyLogger.enter();
        java.sql.PreparedStatement realStatement;
        try {
            realStatement = realConnection.prepareStatement(sql);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        // Callers receive the wrapper, never realStatement directly, so calls on the statement are
        // logged as well.
        SpyPreparedStatement statement
            = SpyClassUtility.classCreator.createPreparedStatement(realStatement, spyLogger, this);
        spyLogger.println("OK (" + statement + ")");
        return statement;
    }



    public final CallableStatement prepareCall(String sql) throws SQLException
    {
	SpyLogger thisLogger;
	// An exact match of the handshake text selects a fresh discarding logger. That call and the
	// statement it returns then write nothing to the connection's log.
	if ("--!ddtc!\n{call ddtc(?)}".equals(sql)) {
	    thisLogger = getSpyLogger();
	} else {
	    // Any other SQL, including the same call written with different spacing or letter case,
	    // uses the connection's logger, because equals compares exactly.
	    thisLogger = this.spyLogger;
	}
        // Everything in this method from here on prints through thisLogger, so the label and SQL
        // are dropped for the handshake text.
        thisLogger.println("\n" + this + ".prepareCall(String sql)");
        thisLogger.println("sql = " + sql);
        thisLogger.enter();
        java.sql.CallableStatement realStatement;
        try {
            realStatement = realConnection.prepareCall(sql);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        thisLogger.leave();
        SpyCallableStatement statement
            = SpyClassUtility.classCreator.createCallableStatement(realStatement, thisLogger, this);
        thisLogger.println("OK (" + statement + ")");
        return statement;
    }



    public final String nativeSQL(String sql) throws SQLException
    {
        // Logs both the input SQL and the driver's native form, which is returned unchanged.
        spyLogger.println("\n" + this + ".nativeSQL(String sql)");
        spyLogger.println("sql = " + sql);
        spyLogger.enter();
        String result;
        try {
            result = realConnection.nativeSQL(sql);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }



    public final void setAutoCommit(boolean autoCommit) throws SQLException
    {
        // This wrapper keeps no copy of the setting. getAutoCommit asks the driver again on each
        // call.
        spyLogger.println("\n" + this + ".setAutoCommit(boolean autoCommit)");
        spyLogger.println("autoCommit = " + autoCommit);
        spyLogger.enter();
        try {
            realConnection.setAutoCommit(autoCommit);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }



    public final boolean getAutoCommit() throws SQLException
    {
        // The result comes from the driver every time and is printed in the OK line, for example
        // OK (true).
        spyLogger.println("\n" + this + ".getAutoCommit()");
        spyLogger.enter();
        boolean result;
        try {
            result = realConnection.getAutoCommit();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }



    public final void commit() throws SQLException
    {
        // No arguments to record. OK appears only when the driver's commit returned normally.
        spyLogger.println("\n" + this + ".commit()");
        spyLogger.enter();
        try {
            realConnection.commit();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }



    public final void rollback() throws SQLException
    {
        // Rolls back the whole current transaction. The savepoint form further down is a separate
        // overload with its own log line.
        spyLogger.println("\n" + this + ".rollback()");
        spyLogger.enter();
        try {
            realConnection.rollback();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }



    public final void close() throws SQLException
    {
        // Logs the close request before forwarding it, so the log shows the attempt even when it
        // fails.
        spyLogger.println("\n" + this + ".close()");
        spyLogger.enter();
        try {
            realConnection.close();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        // Runs only after the wrapped connection closed without error. If realConnection.close
        // throws, the writer from getLog is left open, and a null writer is skipped.
        PrintWriter out = spyLogger.getLog();
        if (out != null)
            out.close();
    }



    public final boolean isClosed() throws SQLException
    {
        // The driver's answer is printed and returned. The wrapper keeps no closed flag of its
        // own.
        spyLogger.println("\n" + this + ".isClosed()");
        spyLogger.enter();
        boolean result;
        try {
            result = realConnection.isClosed();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }



    public final DatabaseMetaData getMetaData() throws SQLException
    {
        // Also called from init right after the logger switch. On success the result is a wrapper
        // made by classCreator with this connection as owner and the same logger.
        spyLogger.println("\n" + this + ".getMetaData()");
        spyLogger.enter();
        java.sql.DatabaseMetaData realMetaData;
        try {
            realMetaData = realConnection.getMetaData();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        SpyDatabaseMetaData metaData
            = SpyClassUtility.classCreator.createDatabaseMetaData(realMetaData, spyLogger, this);
        spyLogger.println("OK (" + metaData + ")");
        return metaData;
    }



    public final void setReadOnly(boolean readOnly) throws SQLException
    {
        // The flag is printed and forwarded unchanged. Whether the driver honours it is up to the
        // driver.
        spyLogger.println("\n" + this + ".setReadOnly(boolean readOnly)");
        spyLogger.println("readOnly = " + readOnly);
        spyLogger.enter();
        try {
            realConnection.setReadOnly(readOnly);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }



    public final boolean isReadOnly() throws SQLException
    {
        // Answer comes from the driver on each call and is echoed in the OK line.
        spyLogger.println("\n" + this + ".isReadOnly()");
        spyLogger.enter();
        boolean result;
        try {
            result = realConnection.isReadOnly();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }



    public final void setCatalog(String catalog) throws SQLException
    {
        // A null catalog is forwarded as is and logged as the text null by string concatenation.
        spyLogger.println("\n" + this + ".setCatalog(String catalog)");
        spyLogger.println("catalog = " + catalog);
        spyLogger.enter();
        try {
            realConnection.setCatalog(catalog);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }



    public final String getCatalog() throws SQLException
    {
        spyLogger.println("\n" + this + ".getCatalog()");
        spyLogger.enter();
        String result;
        try {
            result = realConnection.getCatalog();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }



    public final void setTransactionIsolation(int level) throws SQLException
    {
        // The level is logged as the raw int passed in, not as a constant name.
        spyLogger.println("\n" + this + ".setTransactionIsolation(int level)");
        spyLogger.println("level = " + level);
        spyLogger.enter();
        try {
            realConnection.setTransactionIsolation(level);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }



    public final int getTransactionIsolation() throws SQLException
    {
        // Printed as the driver's raw int, the same form setTransactionIsolation logs.
        spyLogger.println("\n" + this + ".getTransactionIsolation()");
        spyLogger.enter();
        int result;
        try {
            result = realConnection.getTransactionIsolation();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }



    public final SQLWarning getWarnings() throws SQLException
    {
        // The driver's warning chain, which JDBC lets be null when there are none, is handed to
        // printSqlWarning, and the OK line carries no result.
        spyLogger.println("\n" + this + ".getWarnings()");
        spyLogger.enter();
        SQLWarning result;
        try {
            result = realConnection.getWarnings();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.printSqlWarning(result);
        spyLogger.println("OK");
        return result;
    }



    public final void clearWarnings() throws SQLException
    {
        // Forwarded with nothing to record except the call itself.
        spyLogger.println("\n" + this + ".clearWarnings()");
        spyLogger.enter();
        try {
            realConnection.clearWarnings();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
	}
        spyLogger.leave();
        spyLogger.println("OK");
    }



    public final Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        // Unlike the no-argument form, each parameter line here starts with a line break and the
        // connection label, giving lines such as Connection[1]resultSetType = followed by the
        // value.
        spyLogger.println("\n" + this + ".createStatement(int resultSetType, int resultSetConcurrency)");
        spyLogger.println("\n" + this + "resultSetType = " + resultSetType);
        spyLogger.println("\n" + this + "resultSetConcurrency = " + resultSetConcurrency);
        spyLogger.enter();
        java.sql.Statement realStatement;
        try {
            realStatement = realConnection.createStatement(resultSetType, resultSetConcurrency);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        SpyStatement statement = SpyClassUtility.classCreator.createStatement(realStatement, spyLogger, this);
        spyLogger.println("OK (" + statement + ")");
        return statement;
    }



    public final PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        // Same line layout as the two-argument createStatement, with the SQL text added before the
        // result-set settings.
        spyLogger.println("\n" + this + ".prepareStatement(String sql, int resultSetType, int resultSetConcurrency)");
        spyLogger.println("\n" + this + "sql = " + sql);
        spyLogger.println("\n" + this + "resultSetType = " + resultSetType);
        spyLogger.println("\n" + this + "resultSetConcurrency = " + resultSetConcurrency);
        spyLogger.enter();
        java.sql.PreparedStatement realStatement;
        try {
            realStatement = realConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        SpyPreparedStatement statement
            = SpyClassUtility.classCreator.createPreparedStatement(realStatement, spyLogger, this);
        spyLogger.println("OK (" + statement + ")");
        return statement;
    }



    public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        // This overload always uses spyLogger, so the handshake check in the one-argument
        // prepareCall does not apply here even for the same SQL text.
        spyLogger.println("\n" + this + ".prepareCall(String sql, int resultSetType, int resultSetConcurrency)");
        spyLogger.println("\n" + this + "sql = " + sql);
        spyLogger.println("\n" + this + "resultSetType = " + resultSetType);
        spyLogger.println("\n" + this + "resultSetConcurrency = " + resultSetConcurrency);
        spyLogger.enter();
        java.sql.CallableStatement realStatement;
        try {
            realStatement = realConnection.prepareCall(sql, resultSetType, resultSetConcurrency);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        SpyCallableStatement statement
            = SpyClassUtility.classCreator.createCallableStatement(realStatement, spyLogger, this);
        spyLogger.println("OK (" + statement + ")");
        return statement;
    }



    public final Map getTypeMap() throws SQLException
    {
        // The map is logged with its own toString, so its entries appear in the log.
        spyLogger.println("\n" + this + ".getTypeMap()");
        spyLogger.enter();
        Map result;
        try {
            result = realConnection.getTypeMap();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }



    public final void setTypeMap(Map map) throws SQLException
    {
        // Uses the raw Map type; the map is printed, then forwarded unchanged.
        spyLogger.println("\n" + this + ".setTypeMap(java.util.Map map)");
        spyLogger.println("map = " + map);
        spyLogger.enter();
        try {
            realConnection.setTypeMap(map);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }



    public final void setHoldability(int holdability) throws SQLException
    {
        // The holdability is logged as the int passed in and forwarded untouched.
        spyLogger.println("\n" + this + ".setHoldability(int holdability)");
        spyLogger.println("holdability = " + holdability);
        spyLogger.enter();
        try {
            realConnection.setHoldability(holdability);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }



    public final int getHoldability() throws SQLException
    {
        // The driver's value is printed and returned without any mapping.
        spyLogger.println("\n" + this + ".getHoldability()");
        spyLogger.enter();
        int result;
        try {
            result = realConnection.getHoldability();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }



    public final Savepoint setSavepoint() throws SQLException
    {
        // The driver's Savepoint is returned as is, not wrapped, so the rollback and
        // releaseSavepoint overloads below receive driver objects and forward them unchanged.
        spyLogger.println("\n" + this + ".setSavepoint()");
        spyLogger.enter();
        Savepoint result;
        try {
            result = realConnection.setSavepoint();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }



    public final Savepoint setSavepoint(String name) throws SQLException
    {
        // The name is printed first; a null name is forwarded to the driver and logged as null.
        spyLogger.println("\n" + this + ".setSavepoint(String name)");
        spyLogger.println("name = " + name);
        spyLogger.enter();
        Savepoint result;
        try {
            result = realConnection.setSavepoint(name);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }



    public final void rollback(Savepoint savepoint) throws SQLException
    {
        // The savepoint is logged with its own toString before the driver rolls back to it.
        spyLogger.println("\n" + this + ".rollback(Savepoint savepoint)");
        spyLogger.println("savepoint = " + savepoint);
        spyLogger.enter();
        try {
            realConnection.rollback(savepoint);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }



    public final void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        // Logs the savepoint, then asks the driver to release it.
        spyLogger.println("\n" + this + ".releaseSavepoint(Savepoint savepoint)");
        spyLogger.println("savepoint = " + savepoint);
        spyLogger.enter();
        try {
            realConnection.releaseSavepoint(savepoint);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        // Three-setting form with the same per-line label layout as the two-setting overload, plus
        // the holdability line.
        spyLogger.println("\n" + this + ".createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
        spyLogger.println("\n" + this + "resultSetType = " + resultSetType);
        spyLogger.println("\n" + this + "resultSetConcurrency = " + resultSetConcurrency);
        spyLogger.println("\n" + this + "resultSetHoldability = " + resultSetHoldability);
        spyLogger.enter();
        java.sql.Statement realStatement;
        try {
            realStatement = realConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        SpyStatement statement = SpyClassUtility.classCreator.createStatement(realStatement, spyLogger, this);
        spyLogger.println("OK (" + statement + ")");
        return statement;
    }

    public final PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        // Logs all four arguments, each on its own labelled line, before the driver prepares the
        // statement.
        spyLogger.println("\n" + this + ".prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
        spyLogger.println("\n" + this + "sql = " + sql);
        spyLogger.println("\n" + this + "resultSetType = " + resultSetType);
        spyLogger.println("\n" + this + "resultSetConcurrency = " + resultSetConcurrency);
        spyLogger.println("\n" + this + "resultSetHoldability = " + resultSetHoldability);
        spyLogger.enter();
        java.sql.PreparedStatement realStatement;
        try {
            realStatement = realConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        SpyPreparedStatement statement
            = SpyClassUtility.classCreator.createPreparedStatement(realStatement, spyLogger, this);
        spyLogger.println("OK (" + statement + ")");
        return statement;
    }

    public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        // Like the three-argument form, this overload always uses spyLogger and never the
        // discarding logger.
        spyLogger.println("\n" + this + ".prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
        spyLogger.println("\n" + this + "sql = " + sql);
        spyLogger.println("\n" + this + "resultSetType = " + resultSetType);
        spyLogger.println("\n" + this + "resultSetConcurrency = " + resultSetConcurrency);
        spyLogger.println("\n" + this + "resultSetHoldability = " + resultSetHoldability);
        spyLogger.enter();
        java.sql.CallableStatement realStatement;
        try {
            realStatement = realConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        SpyCallableStatement statement
            = SpyClassUtility.classCreator.createCallableStatement(realStatement, spyLogger, this);
        spyLogger.println("OK (" + statement + ")");
        return statement;
    }

    public final PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    	spyLogger.println("\n" + this + ".prepareStatement(String sql, int autoGeneratedKeys)");
    	spyLogger.println("sql = " + sql);
    	spyLogger.println("autoGeneratedKeys = " + autoGeneratedKeys);
    	spyLogger.enter();
    	PreparedStatement realStatement;
    	try {
    	    realStatement = realConnection.prepareStatement(sql, autoGeneratedKeys);
    	} catch (Throwable e) {
    	    spyLogger.leave();
    	    throw spyLogger.sqlException(e);
    	}
    	spyLogger.leave();
    	SpyPreparedStatement statement
    		= SpyClassUtility.classCreator.createPreparedStatement(realStatement, spyLogger, this);
    		spyLogger.println("OK (" + statement + ")");
    	return statement;
    }

    public final PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
            spyLogger.println("\n" + this + ".prepareStatement(String sql, int[] columnIndexes)");
            spyLogger.println("sql = " + sql);
            // The array is logged through intArrayToString, because plain concatenation of an int
            // array would show only its type and hash code.
            spyLogger.println("columnIndexes = " + spyLogger.intArrayToString(columnIndexes));
            spyLogger.enter();
            PreparedStatement realStatement;
            try {
                realStatement = realConnection.prepareStatement(sql, columnIndexes);
            } catch (Throwable e) {
                spyLogger.leave();
                throw spyLogger.sqlException(e);
            }
            spyLogger.leave();
            SpyPreparedStatement statement
                = SpyClassUtility.classCreator.createPreparedStatement(realStatement, spyLogger, this);
            spyLogger.println("OK (" + statement + ")");
            return statement;
    }
    public final PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
            spyLogger.println("\n" + this + ".prepareStatement(String sql, String[] columnNames)");
            spyLogger.println("sql = " + sql);
            // Same approach for the column names via stringArrayToString.
            spyLogger.println("columnNames = " + spyLogger.stringArrayToString(columnNames));
            spyLogger.enter();
            PreparedStatement realStatement;
            try {
                realStatement = realConnection.prepareStatement(sql, columnNames);
            } catch (Throwable e) {
                spyLogger.leave();
                throw spyLogger.sqlException(e);
            }
            spyLogger.leave();
            SpyPreparedStatement statement
                = SpyClassUtility.classCreator.createPreparedStatement(realStatement, spyLogger, this);
            spyLogger.println("OK (" + statement + ")");
            return statement;
    }


    public boolean unlock(String unlockKey) throws SQLException {
	// The ellefen extension is tried before the merant one. A connection implementing neither gets
	// an SQLException instead of a result.
	if (realConnection instanceof com.ellefen.jdbc.extensions.ExtEmbeddedConnection) {
	      // Neither branch is logged or surrounded by enter and leave, and any exception from the
	      // driver's unlock reaches the caller unconverted.
	      return ((com.ellefen.jdbc.extensions.ExtEmbeddedConnection)
		realConnection).unlock(unlockKey);
	} else if (realConnection instanceof com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection) {
	      return ((com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection)
		realConnection).unlock(unlockKey);
	} else {
	    // Every instanceof test failed, so the method reports that the driver offers no unlock
	    // extension.
	    throw new SQLException("This method cannot be called on this driver");
	}
    }


    /**
     * Same lookup order as unlock: ellefen first, then merant. Anything else throws.
     */
    public void setApplicationId(String id) throws SQLException {
	// Not logged. The instanceof checks mean no ClassCastException can arise, and driver
	// exceptions propagate unconverted.
	if (realConnection instanceof com.ellefen.jdbc.extensions.SlExtensionInterface) {
	    ((com.ellefen.jdbc.extensions.SlExtensionInterface)realConnection).
		setApplicationId(id);
	} else if (realConnection instanceof com.merant.SlExtensionInterface) {
	    ((com.merant.SlExtensionInterface)realConnection).
		setApplicationId(id);
	} else {
	    // Reached when the wrapped connection implements neither SlExtensionInterface.
	    throw new SQLException("This method cannot be called on this driver");
	}
    }


    /**
     * Only the merant interface is consulted here. A connection offering only the ellefen interface
     * throws.
     */
    public void setOemId(String id) throws SQLException {
	// Not logged, and exceptions from the driver's setOemId propagate unconverted.
	if (realConnection instanceof com.merant.SlExtensionInterface) {
	    ((com.merant.SlExtensionInterface)realConnection).setOemId(id);
	} else {
	    throw new SQLException("This method cannot be called on this driver");
	}
    }


    public final String toString()
    {
        // Every log line names the connection this way, for example Connection[3], so wrappers
        // from different init calls can be told apart.
        return "Connection[" + id + "]";
    }





    public void setClientApplicationName(String value) throws SQLException {
        // The value is printed under the label name, matching the parameter name shown in the call
        // line.
        spyLogger.println("\n" + this + ".setClientApplicationName(String name)");
        spyLogger.println("name = " + value);
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).setClientApplicationName(value);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }


    /**
     * Like every ExtConnection method here, the cast is inside the try, so a driver lacking the
     * interface is reported through sqlException.
     */
    public String getClientApplicationName() throws SQLException {
        spyLogger.println("\n" + this + ".getClientApplicationName()");
        spyLogger.enter();
        String result;
        try {
            result = ((ExtConnection) realConnection).getClientApplicationName();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     * Forwards to setApplicationName, a method distinct from setClientApplicationName above; each
     * is logged under its own name.
     */
    public void setApplicationName(String value) throws SQLException {
        spyLogger.println("\n" + this + ".setApplicationName(String name)");
        spyLogger.println("name = " + value);
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).setApplicationName(value);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }


    /**
     * Reads the value set by setApplicationName from the driver and prints it in the OK line.
     */
    public String getApplicationName() throws SQLException {
        spyLogger.println("\n" + this + ".getApplicationName()");
        spyLogger.enter();
        String result;
        try {
            result = ((ExtConnection) realConnection).getApplicationName();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     * The host name is logged under the label name and forwarded as is.
     */
    public void setClientHostName(String value) throws SQLException {
        spyLogger.println("\n" + this + ".setClientHostName(String name)");
        spyLogger.println("name = " + value);
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).setClientHostName(value);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }


    /**
     * Result comes straight from the driver, with nothing cached in this wrapper.
     */
    public String getClientHostName() throws SQLException {
        spyLogger.println("\n" + this + ".getClientHostName()");
        spyLogger.enter();
        String result;
        try {
            result = ((ExtConnection) realConnection).getClientHostName();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     * The call line says setClientUser(String user), but the value is printed under the label
     * name.
     */
    public void setClientUser(String value) throws SQLException {
        spyLogger.println("\n" + this + ".setClientUser(String user)");
        spyLogger.println("name = " + value);
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).setClientUser(value);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }


    /**
     * Returns the driver's client user and logs it, null included.
     */
    public String getClientUser() throws SQLException {
        spyLogger.println("\n" + this + ".getClientUser()");
        spyLogger.enter();
        String result;
        try {
            result = ((ExtConnection) realConnection).getClientUser();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     * Logged under the label name like the other client-information setters.
     */
    public void setClientAccountingInfo(String value) throws SQLException {
        spyLogger.println("\n" + this + ".setClientAccountingInfo(String name)");
        spyLogger.println("name = " + value);
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).setClientAccountingInfo(value);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }


    /**
     * The driver's value is echoed in the OK line and returned.
     */
    public String getClientAccountingInfo() throws SQLException {
        spyLogger.println("\n" + this + ".getClientAccountingInfo()");
        spyLogger.enter();
        String result;
        try {
            result = ((ExtConnection) realConnection).getClientAccountingInfo();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     * Forwards to setAccountingInfo, a method distinct from setClientAccountingInfo above.
     */
    public void setAccountingInfo(String value) throws SQLException {
        spyLogger.println("\n" + this + ".setAccountingInfo(String name)");
        spyLogger.println("name = " + value);
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).setAccountingInfo(value);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }


    /**
     * Reads the value set by setAccountingInfo from the driver.
     */
    public String getAccountingInfo() throws SQLException {
        spyLogger.println("\n" + this + ".getAccountingInfo()");
        spyLogger.enter();
        String result;
        try {
            result = ((ExtConnection) realConnection).getAccountingInfo();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     * Forwards to setClientProgramID; setProgramID below goes to a separate ExtConnection method.
     */
    public void setClientProgramID(String value) throws SQLException {
        spyLogger.println("\n" + this + ".setClientProgramID(String name)");
        spyLogger.println("name = " + value);
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).setClientProgramID(value);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }


    /**
     * Result is printed and returned unchanged.
     */
    public String getClientProgramID() throws SQLException {
        spyLogger.println("\n" + this + ".getClientProgramID()");
        spyLogger.enter();
        String result;
        try {
            result = ((ExtConnection) realConnection).getClientProgramID();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Same pattern as setClientProgramID but aimed at the driver's setProgramID.
     */
    public void setProgramID(String value) throws SQLException {
        spyLogger.println("\n" + this + ".setProgramID(String name)");
        spyLogger.println("name = " + value);
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).setProgramID(value);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Returns what the driver reports for getProgramID.
     */
    public String getProgramID() throws SQLException {
        spyLogger.println("\n" + this + ".getProgramID()");
        spyLogger.enter();
        String result;
        try {
            result = ((ExtConnection) realConnection).getProgramID();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     * Requires implementation of the ExtConnection extensions.
     * @see ExtConnection
     */
    public synchronized String getCurrentUser() throws SQLException
    {
        // synchronized on this wrapper, so at most one of the current-user methods, resetUser or
        // supportsReauthentication runs at a time per wrapper. Other methods here do not take that
        // lock.
        spyLogger.println("\n" + this + ".getCurrentUser()");
        spyLogger.enter();
        String result;
        try {
            result = ((ExtConnection) realConnection).getCurrentUser();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     * Requires implementation of the ExtConnection extensions.
     * @see ExtConnection
     */
    public synchronized void setCurrentUser(String username) throws SQLException
    {
        // Only the user name is printed; the change of user itself is carried out by the wrapped
        // driver.
        spyLogger.println("\n" + this + ".setCurrentUser(String username)");
        spyLogger.println("username = " + username);
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).setCurrentUser(username);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }


    /**
     * Requires implementation of the ExtConnection extensions.
     * @see ExtConnection
     */
    public synchronized void setCurrentUser(String username, Properties options) throws SQLException
    {
        spyLogger.println("\n" + this + ".setCurrentUser(String username,Properties options)");
        spyLogger.println("username = " + username);
        // The Properties are printed with their toString, so every option key and value is written
        // to the log.
        spyLogger.println("options = " + options);
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).setCurrentUser(username,options);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }


    /**
     * Requires implementation of the ExtConnection extensions.
     * @see ExtConnection
     */
    public synchronized void setCurrentUser(Subject subject) throws SQLException
    {
        spyLogger.println("\n" + this + ".setCurrentUser(Subject subject)");
        // The Subject is printed with its own toString before it is forwarded.
        spyLogger.println("subject = " + subject);
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).setCurrentUser(subject);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }


    /**
     * Requires implementation of the ExtConnection extensions.
     * @see ExtConnection
     */
    public synchronized void setCurrentUser(Subject subject, Properties options) throws SQLException
    {
        spyLogger.println("\n" + this + ".setCurrentUser(Subject subject,Properties options)");
        spyLogger.println("subject = " + subject);
        // Logs both the subject and the full set of options, then forwards them together.
        spyLogger.println("options = " + options);
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).setCurrentUser(subject,options);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }


    /**
     * Requires implementation of the ExtConnection extensions.
     * @see ExtConnection
     */
    public synchronized void resetUser() throws SQLException
    {
        // Takes the same lock as the setCurrentUser overloads, so a reset cannot interleave with a
        // change of user through this wrapper.
        spyLogger.println("\n" + this + ".resetUser()");
        spyLogger.enter();
        try {
            ((ExtConnection) realConnection).resetUser();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }


    /**
     * Requires implementation of the ExtConnection extensions.
     * @see ExtConnection
     */
    public synchronized boolean supportsReauthentication() throws SQLException
    {
        // Answer comes from the driver and is printed in the OK line.
        spyLogger.println("\n" + this + ".supportsReauthentication()");
        spyLogger.enter();
        boolean result;
        try {
            result = ((ExtConnection) realConnection).supportsReauthentication();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     * @see ExtConnection#getStatementPoolMonitor
     */
    public ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException
    {
        // Not logged, and the cast is outside any try, so a wrapped connection without
        // ExtConnection raises ClassCastException directly instead of a converted exception. The
        // monitor is returned unwrapped.
        return ((ExtConnection) realConnection).getStatementPoolMonitor();
    }

    public String getClientInfo(String name) throws SQLException {
        spyLogger.println("\n" + this + ".getClientInfo(String name)");
        spyLogger.println("name = " + name);
        spyLogger.enter();
        String result;
        try {
            // BaseConnectionWrapper is tested first. Anything else is cast to BaseConnection
            // inside the try, so a connection of neither type fails through sqlException.
            if (realConnection instanceof BaseConnectionWrapper) {
                result = ((BaseConnectionWrapper) realConnection).getClientInfo(name);
            } else {
                result = ((BaseConnection) realConnection).getClientInfo(name);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    public Properties getClientInfo() throws SQLException {
        spyLogger.println("\n" + this + ".getClientInfo()");
        spyLogger.enter();
        Properties result;
        try {
            // Same type dispatch as the single-name form; the returned Properties are printed in
            // full.
            if (realConnection instanceof BaseConnectionWrapper) {
                result = ((BaseConnectionWrapper) realConnection).getClientInfo();
            } else {
                result = ((BaseConnection) realConnection).getClientInfo();
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    public void setClientInfo(String name, String value)
            throws SQLClientInfoException {
        spyLogger.println("\n" + this + ".setClientInfo(String name, String value)");
        spyLogger.println("name = " + name);
        spyLogger.println("value = " + value);
        spyLogger.enter();
        try {
            // Same dispatch as getClientInfo, applied to setting one name and value pair.
            if (realConnection instanceof BaseConnectionWrapper) {
                ((BaseConnectionWrapper) realConnection).setClientInfo(name, value);
            } else {
                ((BaseConnection) realConnection).setClientInfo(name, value);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            // The Connection interface lets setClientInfo throw only SQLClientInfoException, so
            // the converted exception becomes its cause, with null for the map of failed
            // properties.
            throw new SQLClientInfoException(null, spyLogger.sqlException(e));
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setClientInfo(Properties properties)
            throws SQLClientInfoException {
        spyLogger.println("\n" + this + ".setClientInfo(Properties properties)");
        spyLogger.println("properties = " + properties);
        spyLogger.enter();
        try {
            // Same dispatch and wrapping as the single-pair form, but the whole Properties object
            // is forwarded at once.
            if (realConnection instanceof BaseConnectionWrapper) {
                ((BaseConnectionWrapper) realConnection).setClientInfo(properties);
            } else {
                ((BaseConnection) realConnection).setClientInfo(properties);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw new SQLClientInfoException(null, spyLogger.sqlException(e));
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final boolean isValid(int timeout) throws SQLException
    {
        spyLogger.println("\n" + this + ".isValid(int timeout)");
        spyLogger.println("timeout = " + timeout);
        spyLogger.enter();
        boolean result;
        try {
            // The timeout is forwarded untouched. JDBC counts it in seconds and treats 0 as no
            // limit.
            if (realConnection instanceof BaseConnectionWrapper) {
                result = ((BaseConnectionWrapper) realConnection).isValid(timeout);
            } else {
                result = ((BaseConnection) realConnection).isValid(timeout);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    	spyLogger.println("\n" + this + ".createArrayOf(String typeName, Object[] elements)");
    	spyLogger.println("typeName = " + typeName);
    	// elements is concatenated directly, so the log shows the array's type and hash code, not
    	// its contents.
    	spyLogger.println("elements = " + elements);
    	spyLogger.enter();
        // The null start is always overwritten on success; on failure the method throws instead of
        // returning it.
        Array result = null;
        try {
            if (realConnection instanceof BaseConnectionWrapper) {
                result = ((BaseConnectionWrapper) realConnection).createArrayOf(typeName,elements);
            } else {
                result = ((BaseConnection) realConnection).createArrayOf(typeName,elements);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        return result;
    }

    public Blob createBlob() throws SQLException {
    	// OK is printed without the Blob, while createClob below prints its result.
    	spyLogger.println("\n" + this + ".createBlob() ");
    	spyLogger.enter();
        Blob result = null;
        try {
            if (realConnection instanceof BaseConnectionWrapper) {
                result = ((BaseConnectionWrapper) realConnection).createBlob();
            } else {
                result = ((BaseConnection) realConnection).createBlob();
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        return result;
    }
    public Clob createClob() throws SQLException {
    	// The Clob from the driver is returned unwrapped and printed in the OK line.
    	spyLogger.println("\n" + this + ".createClob()");
    	spyLogger.enter();
        Clob result = null;
        try {
            if (realConnection instanceof BaseConnectionWrapper) {
                result = ((BaseConnectionWrapper) realConnection).createClob();
            } else {
                result = ((BaseConnection) realConnection).createClob();
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    	spyLogger.println("\n" + this + ".createStruct(String typeName, Object[] attributes)");
    	spyLogger.println("typeName = " + typeName);
    	// Like elements in createArrayOf, the attributes array is logged as its type and hash
    	// code, not its contents.
    	spyLogger.println("attributes = " + attributes);
    	spyLogger.enter();
        Struct result = null;
        try {
            if (realConnection instanceof BaseConnectionWrapper) {
                result = ((BaseConnectionWrapper) realConnection).createStruct(typeName,attributes);
            } else {
                result = ((BaseConnection) realConnection).createStruct(typeName,attributes);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        return result;
    }

    // The JDBC 4.0 and 4.1 methods of the interface, passed on to the wrapped object.
    public void abort(java.util.concurrent.Executor p1) throws SQLException { realConnection.abort(p1); }
    /**
     * These methods skip the logger entirely: nothing is printed, enter and leave are not called,
     * and exceptions reach the caller exactly as the wrapped connection throws them.
     */
    public NClob createNClob() throws SQLException { return realConnection.createNClob(); }
    public SQLXML createSQLXML() throws SQLException { return realConnection.createSQLXML(); }
    public int getNetworkTimeout() throws SQLException { return realConnection.getNetworkTimeout(); }
    public String getSchema() throws SQLException { return realConnection.getSchema(); }
    public void setNetworkTimeout(java.util.concurrent.Executor p1, int p2) throws SQLException { realConnection.setNetworkTimeout(p1, p2); }
    public void setSchema(String p1) throws SQLException { realConnection.setSchema(p1); }

    public boolean isWrapperFor(Class<?> iface) {
        // Delegates the check to BaseWrapperImpl with this wrapper as the object examined; not
        // logged.
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object obj = BaseWrapperImpl.unwrap(iface, this);
        // A null from BaseWrapperImpl.unwrap becomes an SQLException naming the requested class.
        // Otherwise Class.cast is applied, which throws ClassCastException if the object is not an
        // instance.
        if (obj == null) {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        return iface.cast(obj);
    }
}
