/*
 * Creates each driver object by calling a base-class constructor directly, without reflection. Any
 * exception a constructor throws therefore propagates to the caller, and no method returns null,
 * since a new expression never does. Statements, prepared statements and result sets switch to
 * their ForFailover subclass when the connection's failoverMode is non-zero, while every other
 * method always builds one fixed class. The declared return types match those of
 * BaseClassCreatorForJDBC40, so callers can use either implementation through BaseClassCreator.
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

public class BaseClassCreatorForPreJDBC40 implements BaseClassCreator {
    private static String footprint = "$Revision:   1.5.1.0  $";
    
    public BaseConnection createConnection() {
        // Each call yields a fresh connection with no arguments, matching the reflective variant,
        // which also skips initialization here.
        return new BaseConnection();
    }  
    public BaseXAConnection createXaConnection(BaseXADataSource xaDataSource, BaseConnection connection)  throws SQLException{
        return new BaseXAConnection(xaDataSource, connection);
    }
    public BaseCallableStatement createCallableStatement(BaseConnection c, String sql, int identity, int ccyType ) throws SQLException {
        return new BaseCallableStatement(c, sql, identity, ccyType );
    }
    public BaseCallableStatementPoolable createCallableStatementPoolable(BaseCallableStatement baseCallableStatement, BaseStatementPool pool){
        return new BaseCallableStatementPoolable(baseCallableStatement, pool);
    }
    public BaseCallbleStatement createCallbleStatement(Connection connection){
        return new BaseCallbleStatement(connection);
    }
    public BaseDatabaseMetaData createDatabaseMetaData(BaseConnection c, BaseImplDatabaseMetaData imdm) throws SQLException{
        return new BaseDatabaseMetaData(c,imdm);
    }
    public BaseParameterMetaData createParameterMetaData(BaseParameters parameters) {
        return new BaseParameterMetaData(parameters);
    }
    public BasePreparedStatement createPreparedStatement(BaseConnection c, String sql, int type, int concur, boolean b1, BaseColumns resultSetColumns,String[] keys) throws SQLException {
        // For example, failoverMode 0 returns a BasePreparedStatement and 2 returns a
        // BasePreparedStatementForFailover. c must be non-null, because reading failoverMode on
        // null throws a NullPointerException to the caller, whereas the reflective implementation
        // catches it.
        if (c.failoverMode==0){
            return new BasePreparedStatement(c,sql, type, concur, b1, resultSetColumns, keys)  ;
        } else {
            return new BasePreparedStatementForFailover(c,sql, type, concur, b1, resultSetColumns, keys)  ;
        }
    }
    public BasePreparedStatementPoolable createPreparedStatementPoolable(BasePreparedStatement bps, BaseStatementPool sp){
        return new BasePreparedStatementPoolable(bps, sp);
    }    
    public BaseResultSet createResultSet(BaseStatement s, BaseColumns c, BaseImplResultSet irs) throws SQLException{
        // The mode is read through s.connection, so both s and its connection must be non-null;
        // the branch then picks the plain or failover result set.
        if (s.connection.failoverMode==0){
            return new BaseResultSet(s, c, irs);
        } else {
            return new BaseResultSetForFailover(s, c, irs);
        }
    }
    public BaseResultSetMetaData createResultSetMetaData(Object obj,BaseExceptions exceptionsGen){
        return new BaseResultSetMetaData(obj,exceptionsGen);    
    }
    public BaseStatement createStatement(BaseConnection c, int x, int y) throws SQLException{
        // This is the same test as createPreparedStatement: 0 gives BaseStatement, any other value
        // gives BaseStatementForFailover.
        if (c.failoverMode==0){
            return new BaseStatement(c, x, y)  ;
        } else {
            return new BaseStatementForFailover(c, x, y)  ;
        }
    }
    public BaseCallableStatementWrapper createCallableStatementWrapper(BaseConnectionWrapper connectionWrapper, CallableStatement cs){
        // The jdbcx wrapper classes sit in another package, so their constructors used here must
        // be public.
        return new BaseCallableStatementWrapper(connectionWrapper, cs);   
    }    
    public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions exceptionsGen){
        return new BaseConnectionWrapper(pooledConnection, exceptionsGen);    
    }
    public BaseDatabaseMetaDataWrapper createDatabaseMetaDataWrapper(DatabaseMetaData dmd, BaseConnectionWrapper connectionWrapper){    
        return new BaseDatabaseMetaDataWrapper(dmd, connectionWrapper);    
    }
    public BasePooledConnection createPooledConnection(BaseConnection realPooledConnection){
        return new BasePooledConnection(realPooledConnection);    
    }
    public BasePreparedStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper connectionWrapper, PreparedStatement bps){
        return new BasePreparedStatementWrapper(connectionWrapper, bps);    
    }
    public BaseResultSetWrapper createResultSetWrapper( BaseStatementWrapper baseStatementWrapper, ResultSet rs, BaseConnectionWrapper connectionWrapper ) throws SQLException{
        return new BaseResultSetWrapper(baseStatementWrapper, rs,connectionWrapper);    
    }
    public BaseResultSetWrapper createResultSetWrapper( ResultSet resultSet, BaseConnectionWrapper connectionWrapper ) throws SQLException{
        return new BaseResultSetWrapper( resultSet, connectionWrapper );        
    }
    public BaseStatementWrapper createStatementWrapper( BaseConnectionWrapper connectionWrapper, Statement statement){
        return new BaseStatementWrapper( connectionWrapper, statement);    
    }
    public BaseExceptions createExceptionsGenerator(String deafultProblemDescription ) throws SQLException{
        // Each exceptions-generator overload maps one-to-one onto a BaseExceptions constructor,
        // and constructor failures are thrown, not turned into null.
        return new BaseExceptions(deafultProblemDescription);
    }
    public BaseExceptions createExceptionsGenerator(BaseMessages baseMessages, boolean resetFlag ) throws SQLException{
        return new BaseExceptions(baseMessages, resetFlag);    
    }
    

}
