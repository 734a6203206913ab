/*
 * Records every call made on a bulk-load object to a SpyLogger, then forwards the call to a
 * BaseDDBulkLoad built over the given BaseConnection. Each forwarding method follows one sequence.
 * It prints the instance label and method name, prints each argument as "name = value", and calls
 * spyLogger.enter(). It then delegates to realBulkLoad, calls spyLogger.leave(), and prints "OK"
 * with any result. When the delegate throws, the method calls leave() and throws whatever
 * spyLogger.sqlException returns for the caught Throwable. The two-argument constructor fixes the
 * delegate and the logger, and every method of that instance shares them.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BaseConnection;
import com.cymelia.docushare.jdbc.db2base.BaseDDBulkLoad;
import com.cymelia.docushare.jdbc.extensions.DDBulkLoad;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 * $Revision:   1.0.1.0  $
 */

public class SpyBulkLoad implements DDBulkLoad {
    private static String footprint = "$Revision:   1.0.1.0  $";

    /**
     * Receives every forwarded call; the two-argument constructor always sets it to a new
     * BaseDDBulkLoad, while the no-arg constructor leaves it null.
     */
    protected DDBulkLoad realBulkLoad;
    /**
     * Sink for the call trace; it is passed in rather than created here, so spy objects handed the
     * same logger write into one trace.
     */
    protected SpyLogger spyLogger;
    /**
     * Sequence number of this instance, shown by toString so that lines from different bulk-load
     * objects in one trace can be told apart.
     */
    private int id;
    /**
     * Class-wide counter read and advanced by the two-argument constructor; instances made with
     * the no-arg constructor keep id 0 and do not advance it.
     */
    private static int Id = 0;



    //No-arg constructor
    public SpyBulkLoad() {
    }


    //Supply this object with literal BulkLoad implementation
    public SpyBulkLoad(BaseConnection realConnection,  SpyLogger spyLogger){
        // The delegate is built here from the connection rather than passed in, so this wrapper
        // holds the only reference to it that it knows of.
        this.realBulkLoad = new BaseDDBulkLoad(realConnection);
	this.spyLogger = spyLogger;
	// Pre-increment means numbering starts at 1: the first instance built this way gets id 1, the
	// next id 2, and so on.
	this.id = ++Id;
    }


    /**
     * Used as the prefix of every trace line through string concatenation with this, e.g. instance
     * 3 logs "SpyBulkLoad[3].getTimeout()". Final so subclasses cannot change the label.
     */
    public final String toString(){
	return "SpyBulkLoad[" + id + "]";
    }

	

    public final void close(){
	// The leading newline separates each call's entry from whatever was logged before it.
	spyLogger.println("\n" + this + ".close()");
        spyLogger.enter();
	try {
	    realBulkLoad.close();
	}catch(Throwable e){
	    spyLogger.leave();
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final long getTimeout()
	throws SQLException{
	// The header line is written before enter(), so it precedes anything logged while the delegate
	// runs.
	spyLogger.println("\n" + this + ".getTimeout()");
        spyLogger.enter();
	// The initial 0 is only there for definite assignment: the catch block always throws, so when
	// control reaches the return the value came from the delegate.
	long result = 0;
	try {
	    // Delegation is the only step inside the try, so a failure in the logging calls around it
	    // is not passed through sqlException.
	    result = realBulkLoad.getTimeout();
	}catch(Throwable e){
	    // leave() runs before the throw so the failed call still pairs its enter() with a leave(),
	    // just as the successful path below does.
	    spyLogger.leave();
	    // The caught Throwable, whether a SQLException, a runtime exception or an Error, is passed
	    // to spyLogger.sqlException and the returned exception is thrown, so callers see only what
	    // that method produces from it.
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	// The result is logged after leave(); e.g. a delegate timeout of 30 gives the line "OK (30)".
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setTimeout(long timeout)
	throws SQLException{
	spyLogger.println("\n" + this + ".setTimeout(long timeout)");
        // Argument lines come after the header and before enter(), one per parameter;
        // setTimeout(30) logs "timeout = 30".
        spyLogger.println("timeout = " + timeout);
        spyLogger.enter();
	try {
	    realBulkLoad.setTimeout(timeout);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final String getTableName()
	throws SQLException{
	spyLogger.println("\n" + this + ".getTableName()");
        spyLogger.enter();
	// A null from the delegate is logged as "OK (null)" by string concatenation and returned
	// unchanged.
	String result = null;
	try {
	    result = realBulkLoad.getTableName();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setTableName(String tableName)
	throws SQLException{
	spyLogger.println("\n" + this + ".setTableName(String tableName)");
        // The name is logged verbatim, so a null name appears as "tableName = null" before the
        // delegate sees it.
        spyLogger.println("tableName = " + tableName);
        spyLogger.enter();
	try {
	    realBulkLoad.setTableName(tableName);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final long getCharacterThreshold()
	throws SQLException{
	spyLogger.println("\n" + this + ".getCharacterThreshold()");
        spyLogger.enter();
	long result = 0;
	try {
	    result = realBulkLoad.getCharacterThreshold();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    /**
     * Same setter sequence as setTimeout: header, one argument line, then delegation bracketed by
     * enter() and leave(), with a bare "OK" on success.
     */
    public final void setCharacterThreshold(long bulkCharThreshold)
	throws SQLException{
	spyLogger.println("\n" + this + ".setCharacterThreshold(long bulkCharThreshold)");
        spyLogger.println("bulkCharThreshold = " + bulkCharThreshold);
        spyLogger.enter();
	try {
	    realBulkLoad.setCharacterThreshold(bulkCharThreshold);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final long getBinaryThreshold()
	throws SQLException{
	spyLogger.println("\n" + this + ".getBinaryThreshold()");
        spyLogger.enter();
	long result = 0;
	try {
	    result = realBulkLoad.getBinaryThreshold();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setBinaryThreshold(long bulkBinaryThreshold)
	throws SQLException{
	spyLogger.println("\n" + this + ".setBinaryThreshold(long bulkBinaryThreshold)");
        spyLogger.println("bulkBinaryThreshold = " + bulkBinaryThreshold);
        spyLogger.enter();
	try {
	    realBulkLoad.setBinaryThreshold(bulkBinaryThreshold);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final long getErrorTolerance()
	throws SQLException{
	spyLogger.println("\n" + this + ".getErrorTolerance()");
        spyLogger.enter();
	long result = 0;
	try {
	    result = realBulkLoad.getErrorTolerance();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setErrorTolerance(long errorTolerance)
	throws SQLException{
	spyLogger.println("\n" + this + ".setErrorTolerance(long errorTolerance)");
        spyLogger.println("errorTolerance = " + errorTolerance);
        spyLogger.enter();
	try {
	    realBulkLoad.setErrorTolerance(errorTolerance);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final long getWarningTolerance()
	throws SQLException{
	spyLogger.println("\n" + this + ".getWarningTolerance()");
        spyLogger.enter();
	long result = 0;
	try {
	    result = realBulkLoad.getWarningTolerance();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setWarningTolerance(long warningTolerance)
	throws SQLException{
	spyLogger.println("\n" + this + ".setWarningTolerance(long warningTolerance)");
        spyLogger.println("warningTolerance = " + warningTolerance);
        spyLogger.enter();
	try {
	    realBulkLoad.setWarningTolerance(warningTolerance);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final String getCodePage()
	throws SQLException{
	spyLogger.println("\n" + this + ".getCodePage()");
        spyLogger.enter();
	String result = null;
	try {
	    result = realBulkLoad.getCodePage();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setCodePage(String codePage)
	throws SQLException{
	spyLogger.println("\n" + this + ".setCodePage(String codePage)");
        spyLogger.println("codePage = " + codePage);
        spyLogger.enter();
	try {
	    realBulkLoad.setCodePage(codePage);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final long getReadBufferSize()
	throws SQLException{
	spyLogger.println("\n" + this + ".getReadBufferSize()");
        spyLogger.enter();
	long result = 0;
	try {
	    result = realBulkLoad.getReadBufferSize();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setReadBufferSize(long readBufferSize)
	throws SQLException{
	spyLogger.println("\n" + this + ".setReadBufferSize(long readBufferSize)");
        spyLogger.println("readBufferSize = " + readBufferSize);
        spyLogger.enter();
	try {
	    realBulkLoad.setReadBufferSize(readBufferSize);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final long getBatchSize()
	throws SQLException{
	spyLogger.println("\n" + this + ".getBatchSize()");
        spyLogger.enter();
	long result = 0;
	try {
	    result = realBulkLoad.getBatchSize();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setBatchSize(long batchSize)
	throws SQLException{
	spyLogger.println("\n" + this + ".setBatchSize(long batchSize)");
        spyLogger.println("batchSize = " + batchSize);
        spyLogger.enter();
	try {
	    realBulkLoad.setBatchSize(batchSize);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final long getStartPosition()
	throws SQLException{
	spyLogger.println("\n" + this + ".getStartPosition()");
        spyLogger.enter();
	long result = 0;
	try {
	    result = realBulkLoad.getStartPosition();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setStartPosition(long startPosition)
	throws SQLException{
	spyLogger.println("\n" + this + ".setStartPosition(long startPosition)");
        spyLogger.println("startPosition = " + startPosition);
        spyLogger.enter();
	try {
	    realBulkLoad.setStartPosition(startPosition);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final long getNumRows()
	throws SQLException{
	spyLogger.println("\n" + this + ".getNumRows()");
        spyLogger.enter();
	long result = 0;
	try {
	    result = realBulkLoad.getNumRows();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setNumRows(long numRows)
	throws SQLException{
	spyLogger.println("\n" + this + ".setNumRows(long numRows)");
        spyLogger.println("numRows = " + numRows);
        spyLogger.enter();
	try {
	    realBulkLoad.setNumRows(numRows);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final String getLogFile()
	throws SQLException{
	spyLogger.println("\n" + this + ".getLogFile()");
        spyLogger.enter();
	String result = null;
	try {
	    result = realBulkLoad.getLogFile();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setLogFile(String logFileName)
	throws SQLException{
	spyLogger.println("\n" + this + ".setLogFile(String logFileName)");
        spyLogger.println("logFileName = " + logFileName);
        spyLogger.enter();
	try {
	    realBulkLoad.setLogFile(logFileName);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final String getDiscardFile()
	throws SQLException{
	spyLogger.println("\n" + this + ".getDiscardFile()");
        spyLogger.enter();
	String result = null;
	try {
	    result = realBulkLoad.getDiscardFile();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setDiscardFile(String discardFileName)
	throws SQLException{
	spyLogger.println("\n" + this + ".setDiscardFile(String discardFileName)");
        spyLogger.println("discardFileName = " + discardFileName);
        spyLogger.enter();
	try {
	    realBulkLoad.setDiscardFile(discardFileName);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final String getConfigFile()
	throws SQLException{
	spyLogger.println("\n" + this + ".getConfigFile()");
        spyLogger.enter();
	String result = null;
	try {
	    result = realBulkLoad.getConfigFile();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    /**
     * The only forwarding method not declared final, so a subclass may override setConfigFile; all
     * the other methods here are final.
     */
    public void setConfigFile(String configFileName)
	throws SQLException{
	spyLogger.println("\n" + this + ".setConfigFile(String configFileName)");
        spyLogger.println("configFileName = " + configFileName);
        spyLogger.enter();
	try {
	    realBulkLoad.setConfigFile(configFileName);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    public final Properties getProperties()
	throws SQLException{
	spyLogger.println("\n" + this + ".getProperties()");
        spyLogger.enter();
	Properties result = null;
	try {
	    result = realBulkLoad.getProperties();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	// Concatenation calls Properties.toString, so the whole property map appears in one "OK
	// ({key=value, ...})" line.
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final void setProperties(Properties props)
	throws SQLException{
	spyLogger.println("\n" + this + ".setProperties(Properties props)");
        // The entire Properties object is written to the trace, every entry on one line, before it
        // is passed to the delegate.
        spyLogger.println("props = " + props);
        spyLogger.enter();
	try {
	    realBulkLoad.setProperties(props);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }

    /**
     * Returns the delegate's long result unchanged after logging it as "OK (n)"; what the number
     * means is left to BaseDDBulkLoad.
     */
    public final long load(File csvFile)
	throws SQLException{
	spyLogger.println("\n" + this + ".load(File csvFile)");
        spyLogger.println("csvFile = " + csvFile);
        spyLogger.enter();
	long result = 0;
	try {
	    result = realBulkLoad.load(csvFile);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    /**
     * Overload taking rows from a ResultSet instead of a file; the ResultSet is logged by its
     * toString and the same reference is handed to the delegate.
     */
    public final long load(ResultSet sourceRS)
	throws SQLException{
	spyLogger.println("\n" + this + ".load(ResultSet sourceRS)");
        spyLogger.println("sourceRS = " + sourceRS);
        spyLogger.enter();
	long result = 0;
	try {
	    result = realBulkLoad.load(sourceRS);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    public final long export(ResultSet sourceRS, File csvFile)
	throws SQLException{
	spyLogger.println("\n" + this + ".export(ResultSet sourceRS, File csvFile)");
        spyLogger.println("sourceRS = " + sourceRS);
    // Both arguments are logged, ResultSet first and file second, matching the parameter order in
    // the header line.
    spyLogger.println("csvFile = " + csvFile);
        spyLogger.enter();
	long result = 0;
	try {
	    result = realBulkLoad.export(sourceRS, csvFile);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    /**
     * Unlike the two-argument form, no ResultSet is supplied here, so the delegate receives only
     * the file.
     */
    public final long export(File csvFile)
	throws SQLException{
	spyLogger.println("\n" + this + ".export(File csvFile)");
        spyLogger.println("csvFile = " + csvFile);
        spyLogger.enter();
	long result = 0;
	try {
	    result = realBulkLoad.export(csvFile);
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    /**
     * Takes no argument; the Properties returned by the delegate, null included, is logged in full
     * through concatenation and returned.
     */
    public final Properties validateTableFromFile()
	throws SQLException{
	spyLogger.println("\n" + this + ".validateTableFromFile()");
        spyLogger.enter();
	Properties result = null;
	try {
	    result = realBulkLoad.validateTableFromFile();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK (" + result + ")");
	return result;
    }

    /**
     * Warnings are printed with spyLogger.printSqlWarning after leave() instead of being folded
     * into the OK line, so the final line here is a bare "OK".
     */
    public final SQLWarning getWarnings()
	throws SQLException{
	spyLogger.println("\n" + this + ".getWarnings()");
        spyLogger.enter();
	SQLWarning result = null;
	try {
	    result = realBulkLoad.getWarnings();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	// Called with whatever the delegate returned, including null; any handling of a null chain is
	// left to printSqlWarning.
	spyLogger.printSqlWarning(result);
	spyLogger.println("OK");
	return result;
    }

    /**
     * Same no-result sequence as the setters, but with no argument line between the header and
     * enter().
     */
    public final void clearWarnings()
	throws SQLException{
	spyLogger.println("\n" + this + ".clearWarnings()");
        spyLogger.enter();
	try {
	    realBulkLoad.clearWarnings();
	}catch(Throwable e){
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	spyLogger.leave();
	spyLogger.println("OK");
    }
}
