/*
 * Declares one factory method for each driver object: connections, XA and pooled connections,
 * statements, result sets, metadata, the jdbcx wrappers and exception generators. Code that holds
 * a BaseClassCreator can create any of them without naming a concrete class.
 * BaseClassCreatorForPreJDBC40 implements it with direct constructor calls on the base types, and
 * BaseClassCreatorForJDBC40 loads subclasses whose names end in 40. Both pick a ForFailover
 * variant for statements, prepared statements and result sets when the connection's failoverMode
 * is not 0, so the implementation chosen decides which class family the rest of the driver
 * receives.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

import com.cymelia.docushare.jdbcx.sqlserverbase.BaseCallableStatementWrapper;
import com.cymelia.docushare.jdbcx.sqlserverbase.BaseConnectionWrapper;
import com.cymelia.docushare.jdbcx.sqlserverbase.BaseDatabaseMetaDataWrapper;
import com.cymelia.docushare.jdbcx.sqlserverbase.BasePooledConnection;
import com.cymelia.docushare.jdbcx.sqlserverbase.BasePreparedStatementWrapper;
import com.cymelia.docushare.jdbcx.sqlserverbase.BaseResultSetWrapper;
import com.cymelia.docushare.jdbcx.sqlserverbase.BaseStatementWrapper;
import com.cymelia.docushare.jdbcx.sqlserverbase.BaseXAConnection;
import com.cymelia.docushare.jdbcx.sqlserverbase.BaseXADataSource;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public interface BaseClassCreator {
    /**
     * Interface fields are implicitly public, static and final, so this string is a constant
     * shared by every implementer and caller.
     */
    static String footprint = "$Revision:   1.4.1.0  $";
    public BaseConnection createConnection() ;        
    public BaseXAConnection createXaConnection(BaseXADataSource xaDataSource, BaseConnection connection)  throws SQLException;
    /**
     * Declared to throw SQLException so an implementation may pass on a failure from building the
     * statement; both implementations hand identity and ccyType to the statement unchanged.
     */
    public BaseCallableStatement createCallableStatement(BaseConnection c, String sql, int identity, int ccyType ) throws SQLException ;    
    public BaseCallableStatementPoolable createCallableStatementPoolable(BaseCallableStatement baseCallableStatement, BaseStatementPool pool);
    public BaseCallbleStatement createCallbleStatement(Connection connection);
    public BaseDatabaseMetaData createDatabaseMetaData(BaseConnection c, BaseImplDatabaseMetaData imdm) throws SQLException ;
    public BaseParameterMetaData createParameterMetaData(BaseParameters parameters) ;
    /**
     * In both implementations, this method, createStatement and createResultSet are the only ones
     * that branch on the connection's failoverMode.
     */
    public BasePreparedStatement createPreparedStatement(BaseConnection c, String sql, int type, int concur, boolean b1, BaseColumns resultSetColumns,String[] keys) throws SQLException ;
    public BasePreparedStatementPoolable createPreparedStatementPoolable(BasePreparedStatement bps, BaseStatementPool sp);
    public BaseResultSet createResultSet(BaseStatement s, BaseColumns c, BaseImplResultSet irs) throws SQLException;
    public BaseResultSetMetaData createResultSetMetaData(Object obj,BaseExceptions exceptionsGen) ; 
    public BaseStatement createStatement(BaseConnection c, int x, int y) throws SQLException ; 
    public BaseCallableStatementWrapper createCallableStatementWrapper(BaseConnectionWrapper connectionWrapper, CallableStatement cs);
    public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions exceptionsGen);
    public BaseDatabaseMetaDataWrapper createDatabaseMetaDataWrapper(DatabaseMetaData dmd, BaseConnectionWrapper connectionWrapper);
    public BasePooledConnection createPooledConnection(BaseConnection realPooledConnection);
    public BasePreparedStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper connectionWrapper, PreparedStatement bps);
    /**
     * The two overloads differ only in whether the statement wrapper that produced the result set
     * is passed along with the result set and connection wrapper.
     */
    public BaseResultSetWrapper createResultSetWrapper( BaseStatementWrapper baseStatementWrapper, ResultSet rs, BaseConnectionWrapper connectionWrapper)  throws SQLException ; 
    public BaseResultSetWrapper createResultSetWrapper( ResultSet resultSet, BaseConnectionWrapper connectionWrapper )  throws SQLException ; 
    public BaseStatementWrapper createStatementWrapper( BaseConnectionWrapper connectionWrapper, Statement statement) ;
    /**
     * There are two overloads: one starts from a default problem description, and the other starts
     * from a BaseMessages source plus a reset flag whose meaning belongs to BaseExceptions.
     */
    public BaseExceptions createExceptionsGenerator(String deafultProblemDescription ) throws SQLException ;
    public BaseExceptions createExceptionsGenerator(BaseMessages baseMessages, boolean resetFlag ) throws SQLException ;
}
