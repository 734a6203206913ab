/*
 * Declares the factory through which the driver gets its objects: connections, XA and pooled
 * connections, statements, result sets, metadata, the jdbcx wrapper objects and exception
 * generators. Callers never name a concrete class. The two implementations in this package build
 * them in different ways. One calls constructors directly. The other loads classes by name and
 * then calls init on them.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.jdbcx.db2base.BaseCallableStatementWrapper;
import com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper;
import com.cymelia.docushare.jdbcx.db2base.BaseDatabaseMetaDataWrapper;
import com.cymelia.docushare.jdbcx.db2base.BasePooledConnection;
import com.cymelia.docushare.jdbcx.db2base.BasePreparedStatementWrapper;
import com.cymelia.docushare.jdbcx.db2base.BaseResultSetWrapper;
import com.cymelia.docushare.jdbcx.db2base.BaseStatementWrapper;
import com.cymelia.docushare.jdbcx.db2base.BaseXAConnection;
import com.cymelia.docushare.jdbcx.db2base.BaseXADataSource;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public interface BaseClassCreator
{
	/**
	 * A field declared in an interface is implicitly public, static and final. Each implementation
	 * declares its own private footprint, which hides this one inside that class.
	 */
	static String footprint = "$Revision:   1.4.2.0  $";

	/**
	 * Callers cannot rely on a non-null result. The reflective implementation returns null when
	 * its class cannot be loaded or created, and this method gives it no arguments to initialize
	 * with.
	 */
	BaseConnection createConnection();
	/**
	 * The SQLException lets a failure while setting up the XA connection reach the caller. The
	 * reflective implementation keeps that path by calling init outside its try.
	 */
	BaseXAConnection createXaConnection(BaseXADataSource bxds, BaseConnection bCon) throws java.sql.SQLException;
	BaseCallableStatement createCallableStatement(BaseConnection bConn, String sql, int type, int concurrency) throws SQLException;
	BaseCallableStatementPoolable createCallableStatementPoolable(BaseCallableStatement baseCallableStatement, BaseStatementPool statementPool);
	BaseCallbleStatement createCallbleStatement(java.sql.Connection conn);
	BaseDatabaseMetaData createDatabaseMetaData(BaseConnection bCon,  BaseImplDatabaseMetaData bidmd) throws SQLException;
	BaseParameterMetaData createParameterMetaData(BaseParameters defaultParameters);
	/**
	 * Both implementations choose between a plain and a failover statement from
	 * bConn.failoverMode. They pass genColumns and genColumnsWO on unchanged.
	 */
	BasePreparedStatement createPreparedStatement(BaseConnection bConn, String sql, int resultSetType, int resultSetConcurrency, boolean scrollSensitive, BaseColumns genColumns, String[] genColumnsWO) throws SQLException;
	BasePreparedStatementPoolable createPreparedStatementPoolable(BasePreparedStatement bpStmt, BaseStatementPool statementPool);
	BaseResultSet createResultSet(BaseStatement baseStmt, BaseColumns odbcColumns, BaseImplResultSet birs) throws SQLException;
	BaseResultSetMetaData createResultSetMetaData(Object bestRowSpecification, BaseExceptions bExceptions);
	BaseStatement createStatement(BaseConnection bConn, int type, int concurrency) throws SQLException;
	/**
	 * The wrapper factories from here down pair a java.sql object with a connection wrapper from
	 * the jdbcx package.
	 */
	BaseCallableStatementWrapper createCallableStatementWrapper(BaseConnectionWrapper baseConnectionWrapper, CallableStatement callableStatement);
	BaseConnectionWrapper createConnectionWrapper(BasePooledConnection bPCon, BaseExceptions bExceptions);
	BaseDatabaseMetaDataWrapper createDatabaseMetaDataWrapper(DatabaseMetaData databaseMetaData, BaseConnectionWrapper bConnWrapper);
	BasePooledConnection createPooledConnection(BaseConnection bConn);
	BasePreparedStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper baseConnectionWrapper, PreparedStatement preparedStatement);
	/**
	 * The two overloads differ only in whether a statement wrapper is supplied along with the
	 * result set and the connection wrapper.
	 */
	BaseResultSetWrapper createResultSetWrapper(BaseStatementWrapper baseStatementWrapper, ResultSet resultSet, BaseConnectionWrapper baseConnectionWrapper2) throws SQLException;
	BaseResultSetWrapper createResultSetWrapper(ResultSet resultSet, BaseConnectionWrapper baseConnectionWrapper) throws SQLException;
	BaseStatementWrapper createStatementWrapper(BaseConnectionWrapper baseConnectionWrapper, Statement statement);
	/**
	 * The two overloads build an exceptions generator, one from a string and one from a message
	 * source plus a boolean flag.
	 */
	BaseExceptions createExceptionsGenerator(String string) throws SQLException;
	BaseExceptions createExceptionsGenerator(BaseMessages baseMessages, boolean fail) throws SQLException;
}
