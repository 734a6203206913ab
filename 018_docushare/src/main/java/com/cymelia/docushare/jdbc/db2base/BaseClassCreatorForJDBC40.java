/*
 * Builds each driver and wrapper object by loading a class from a fixed name with Class.forName
 * and creating it through its no-argument constructor. The result is then cast to the base type
 * the interface returns. Every method except createConnection then passes the caller's arguments
 * to the object's init method. Any exception from loading, creating or casting is caught and
 * discarded, so a failed creation gives null instead of an error. Whether init runs inside that
 * try decides if an init failure is thrown or absorbed. Statements, prepared statements and result
 * sets switch to a failover class when the connection's failoverMode is not zero.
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

/**
 * Holds no instance state; its only fields are static, so any two instances behave the same.
 */
public class BaseClassCreatorForJDBC40 implements BaseClassCreator
{
	/***************************************************************************
	* Private Variables
	***************************************************************************/
	private static String footprint = "$Revision:   1.8.2.0  $";

	/***************************************************************************
	* Static Variables
	***************************************************************************/

	static String baseStatementWrapper40ClassName = "com.cymelia.docushare.jdbcx.db2base.BaseStatementWrapper40";
	/**
	 * These names are read by Class.forName, so the classes are resolved only when a create method
	 * runs, not when this class loads. Each name must denote a class with an accessible
	 * no-argument constructor that is a subtype of the type it is cast to. Otherwise the matching
	 * create method returns null.
	 */
	static String baseCallableStatement40ClassName = "com.cymelia.docushare.jdbc.db2base.BaseCallableStatement40";
	static String baseCallableStatementPoolable40ClassName = "com.cymelia.docushare.jdbc.db2base.BaseCallableStatementPoolable40";
	static String baseCallbleStatement40ClassName = "com.cymelia.docushare.jdbc.db2base.BaseCallbleStatement40";
	static String baseConnection40ClassName = "com.cymelia.docushare.jdbc.db2base.BaseConnection40";
	static String baseDatabaseMetaData40ClassName = "com.cymelia.docushare.jdbc.db2base.BaseDatabaseMetaData40";
	static String baseParameterMetaData40ClassName = "com.cymelia.docushare.jdbc.db2base.BaseParameterMetaData40";
	static String basePreparedStatement40ClassName = "com.cymelia.docushare.jdbc.db2base.BasePreparedStatement40";
	static String baseXaConnection40ClassName = "com.cymelia.docushare.jdbcx.db2base.BaseXAConnection40";
	static String basePreparedStatementWrapper40ClassName = "com.cymelia.docushare.jdbcx.db2base.BasePreparedStatementWrapper40";
	static String baseResultSetWrapper40ClassName = "com.cymelia.docushare.jdbcx.db2base.BaseResultSetWrapper40";
	static String basePooledConnection40ClassName = "com.cymelia.docushare.jdbcx.db2base.BasePooledConnection40";
	static String baseDatabaseMetaDataWrapper40ClassName = "com.cymelia.docushare.jdbcx.db2base.BaseDatabaseMetaDataWrapper40";
	static String baseConnectionWrapper40ClassName = "com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper40";
	static String baseCallableStatementWrapper40ClassName = "com.cymelia.docushare.jdbcx.db2base.BaseCallableStatementWrapper40";
	static String baseStatement40ClassName = "com.cymelia.docushare.jdbc.db2base.BaseStatement40";
	static String baseResultSetMetaData40ClassName = "com.cymelia.docushare.jdbc.db2base.BaseResultSetMetaData40";
	static String baseResultSet40ClassName = "com.cymelia.docushare.jdbc.db2base.BaseResultSet40";
	static String basePreparedStatementPoolable40ClassName = "com.cymelia.docushare.jdbc.db2base.BasePreparedStatementPoolable40";
	static String baseExceptions40ClassName = "com.cymelia.docushare.jdbc.db2base.BaseExceptions40";

	/**
	 * These replace the matching plain names above when failoverMode is non-zero. Only statements,
	 * prepared statements and result sets have a failover name here.
	 */
	static String baseStatement40ForFailoverClassName = "com.cymelia.docushare.jdbc.db2base.BaseStatement40ForFailover";
	static String basePreparedStatement40ForFailoverClassName = "com.cymelia.docushare.jdbc.db2base.BasePreparedStatement40ForFailover";
	static String baseResultSet40ForFailoverClassName = "com.cymelia.docushare.jdbc.db2base.BaseResultSet40ForFailover";

	/**
	* Creates a new BaseClassCreatorForJDBC40
	*/
	public BaseClassCreatorForJDBC40()
	{
	}

	/******************************
	* Implementation of createConnection() Method
	******************************/
	public BaseConnection createConnection()
	{
		// If loading fails this stays null, because the empty catch leaves it untouched.
		BaseConnection baseConnection = null;

		try
		{
			// No init call follows, so the connection is returned exactly as its no-argument
			// constructor left it.
			baseConnection = 
				((BaseConnection)Class.forName(baseConnection40ClassName).newInstance());
		}
		catch (Exception es) {}

		return baseConnection;		
	}

	/******************************
	* Implementation of createXaConnection() Method
	******************************/
	public BaseXAConnection createXaConnection(BaseXADataSource bxds, BaseConnection bCon) throws SQLException
	{
		BaseXAConnection baseXAConnection = null;

		try
		{
			baseXAConnection = 
				((BaseXAConnection)Class.forName(baseXaConnection40ClassName).newInstance());
		}
		catch (Exception es) {}

		// init runs outside the try, so an SQLException it throws reaches the caller. A load
		// failure instead gives null, and the guard skips init.
		if (baseXAConnection != null) baseXAConnection.init(bxds,bCon);

		return baseXAConnection;		
	}

	/******************************
	* Implementation of createCallableStatement() Method
	******************************/
	public BaseCallableStatement createCallableStatement(BaseConnection bConn, String sql, int type, int resultSetConcurrency) throws SQLException
	{
		BaseCallableStatement baseCallableStatement = null;

		try
		{
			baseCallableStatement = 
				((BaseCallableStatement)Class.forName(baseCallableStatement40ClassName).newInstance());
		}
		catch (Exception es) {}

		// The guard matters: without it, a failed load would leave null here and this call would
		// throw NullPointerException instead of returning null.
		if (baseCallableStatement != null) baseCallableStatement.init(bConn, sql, type, resultSetConcurrency);

		return baseCallableStatement;		
	}

	/******************************
	* Implementation of createCallableStatementPoolable() Method
	******************************/
	public BaseCallableStatementPoolable createCallableStatementPoolable(BaseCallableStatement baseCallableStatement, BaseStatementPool statementPool) 
	{
		BaseCallableStatementPoolable baseCallableStatementPoolable = null;

		try
		{
			baseCallableStatementPoolable = 
				((BaseCallableStatementPoolable)Class.forName(baseCallableStatementPoolable40ClassName).newInstance());
		}
		catch (Exception es) {}

		// This method declares no SQLException, so this init, although outside the try, cannot
		// throw a checked exception. A runtime exception from it still propagates.
		if (baseCallableStatementPoolable != null) baseCallableStatementPoolable.init(baseCallableStatement, statementPool);

		return baseCallableStatementPoolable;
	}

	/******************************
	* Implementation of createCallbleStatement() Method
	******************************/
	public BaseCallbleStatement createCallbleStatement(java.sql.Connection conn) 
	{
		BaseCallbleStatement baseCallbleStatement = null;

		try
		{
			baseCallbleStatement = 
				((BaseCallbleStatement)Class.forName(baseCallbleStatement40ClassName).newInstance());

			// init runs inside the try. If it throws, the exception is discarded and the instance
			// created above is still returned. If newInstance itself fails, control jumps to the
			// catch before this line and null is returned.
			baseCallbleStatement.init(conn);
		}
		catch (Exception es) {}

		return baseCallbleStatement;				
	}

	/******************************
	* Implementation of createDatabaseMetaData() Method
	******************************/
	public BaseDatabaseMetaData createDatabaseMetaData(BaseConnection bCon,  BaseImplDatabaseMetaData bidmd)
	{
		BaseDatabaseMetaData baseDatabaseMetaData = null;

		try
		{
			baseDatabaseMetaData = 
				((BaseDatabaseMetaData)Class.forName(baseDatabaseMetaData40ClassName).newInstance());
		
			// Unlike the interface, this method has no throws clause. An SQLException from init is
			// therefore absorbed here, and the created instance is returned regardless.
			baseDatabaseMetaData.init(bCon, bidmd);
		}
		catch (Exception es) {}

		return baseDatabaseMetaData;				
	}

	/******************************
	* Implementation of createParameterMetaData() Method
	******************************/
	public BaseParameterMetaData createParameterMetaData(BaseParameters defaultParameters)
	{
		BaseParameterMetaData baseParameterMetaData = null;

		try
		{
			baseParameterMetaData = 
				((BaseParameterMetaData)Class.forName(baseParameterMetaData40ClassName).newInstance());
		
			// As with the other in-try inits, a failure here leaves a created but possibly
			// uninitialized object as the result.
			baseParameterMetaData.init(defaultParameters);
		}
		catch (Exception es) {}

		return baseParameterMetaData;				
	}

	/******************************
	* Implementation of createPreparedStatement() Method
	******************************/
	public BasePreparedStatement createPreparedStatement(BaseConnection bConn, String sql, int resultSetType, int resultSetConcurrency, boolean scrollSensitive, BaseColumns genColumns, String[] genColumnsWO) throws SQLException
	{
		BasePreparedStatement basePreparedStatement = null;

		try
		{
			// A failoverMode of 0 selects the plain class, and any other value, for example 1 or
			// -1, selects the failover class. The field is read inside the try, so a null bConn
			// raises a NullPointerException that is caught; the result stays null and init is
			// skipped.
			if (bConn.failoverMode == 0)
			{
				basePreparedStatement = 
					((BasePreparedStatement)Class.forName(basePreparedStatement40ClassName).newInstance());
			}
			else
			{
				basePreparedStatement = 
					((BasePreparedStatement)Class.forName(basePreparedStatement40ForFailoverClassName).newInstance());
			}
		}
		catch (Exception es) {}

		if (basePreparedStatement != null) 
		{
			// The call goes through the BasePreparedStatement type, so whichever class was loaded
			// gets the same seven arguments. Because it sits outside the try, an SQLException from
			// it propagates.
			basePreparedStatement.init(bConn, sql, resultSetType, resultSetConcurrency, scrollSensitive, genColumns, genColumnsWO);
		}

		return basePreparedStatement;				
	}

	/******************************
	* Implementation of createPreparedStatementPoolable() Method
	******************************/
	public BasePreparedStatementPoolable createPreparedStatementPoolable(BasePreparedStatement bpStatement, BaseStatementPool statementPool)
	{
		BasePreparedStatementPoolable basePreparedStatementPoolable = null;

		try
		{
			basePreparedStatementPoolable = 
				((BasePreparedStatementPoolable)Class.forName(basePreparedStatementPoolable40ClassName).newInstance());

			// init sits inside the try here, so a failure in it is swallowed and the instance is
			// returned anyway.
			basePreparedStatementPoolable.init(bpStatement, statementPool);
		}
		catch (Exception es) {}

		return basePreparedStatementPoolable;				
	}

	/******************************
	* Implementation of createResultSet() Method
	******************************/
	public BaseResultSet createResultSet(BaseStatement baseStmt, BaseColumns odbcColumns, BaseImplResultSet birs) throws SQLException
	{
		BaseResultSet baseResultSet = null;
	
		try
		{
			// The mode is read through the statement's connection field, not from a parameter. A
			// null baseStmt or connection throws inside the try and yields null.
			if (baseStmt.connection.failoverMode == 0)
			{
				baseResultSet = 
					((BaseResultSet)Class.forName(baseResultSet40ClassName).newInstance());
			}
			else
			{
				baseResultSet = 
						((BaseResultSet)Class.forName(baseResultSet40ForFailoverClassName).newInstance());
			}
		}
		catch (Exception es) {}

		// This runs only when a class was loaded; an SQLException from init propagates to the
		// caller.
		if (baseResultSet != null) baseResultSet.init(baseStmt, odbcColumns, birs);

		return baseResultSet;				
	}

	/******************************
	* Implementation of createResultSetMetaData() Method
	******************************/
	public BaseResultSetMetaData createResultSetMetaData(Object bestRowSpecification, BaseExceptions bExceptions)
	{
		BaseResultSetMetaData baseResultSetMetaData = null;

		try
		{
			baseResultSetMetaData = 
				((BaseResultSetMetaData)Class.forName(baseResultSetMetaData40ClassName).newInstance());

			// bestRowSpecification is typed Object and is handed to init unchanged; this method
			// does not inspect it.
			baseResultSetMetaData.init(bestRowSpecification, bExceptions);
		}
		catch (Exception es) {}

		return baseResultSetMetaData;				
	}

	/******************************
	* Implementation of createStatement() Method
	******************************/
	public BaseStatement createStatement(BaseConnection bConn, int type, int concurrency) throws SQLException
	{
		BaseStatement baseStatement = null;
	
		try
		{
			// This is the same rule as for prepared statements: 0 gives the plain class and any
			// other value gives the failover class.
			if (bConn.failoverMode == 0)
			{
				baseStatement = 
					((BaseStatement)Class.forName(baseStatement40ClassName).newInstance());
			}
			else
			{
				baseStatement = 
						((BaseStatement)Class.forName(baseStatement40ForFailoverClassName).newInstance());
			}
		}
		catch (Exception es) {}

		// init runs outside the try, so its SQLException reaches the caller, as in
		// createResultSet.
		if (baseStatement != null) baseStatement.init(bConn, type, concurrency);

		return baseStatement;				
	}

	/******************************
	* Implementation of createCallableStatementWrapper() Method
	******************************/
	public BaseCallableStatementWrapper createCallableStatementWrapper(BaseConnectionWrapper baseConnectionWrapper, CallableStatement callableStatement)
	{
		BaseCallableStatementWrapper baseCallableStatementWrapper = null;

		try
		{
			baseCallableStatementWrapper = 
				((BaseCallableStatementWrapper)Class.forName(baseCallableStatementWrapper40ClassName).newInstance());

			// Each wrapper factory from here on calls init inside its try, so a failure in init
			// never reaches the caller.
			baseCallableStatementWrapper.init(baseConnectionWrapper, callableStatement);
		}
		catch (Exception es) {}

		return baseCallableStatementWrapper;				
	}

	/******************************
	* Implementation of createConnectionWrapper() Method
	******************************/
	public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions bExceptions)
	{
		BaseConnectionWrapper baseConnectionWrapper = null;

		try
		{
			baseConnectionWrapper = 
				((BaseConnectionWrapper)Class.forName(baseConnectionWrapper40ClassName).newInstance());

			// A failure here returns either null or a wrapper whose init did not complete. Which
			// one depends on whether creation or init threw.
			baseConnectionWrapper.init(pooledConnection, bExceptions);
		}
		catch (Exception es) {}

		return baseConnectionWrapper;				
	}

	/******************************
	* Implementation of createDatabaseMetaDataWrapper() Method
	******************************/
	public BaseDatabaseMetaDataWrapper createDatabaseMetaDataWrapper(DatabaseMetaData databaseMetaData, BaseConnectionWrapper bConnWrapper)
	{
		BaseDatabaseMetaDataWrapper baseDatabaseMetaDataWrapper = null;

		try
		{
			baseDatabaseMetaDataWrapper = 
				((BaseDatabaseMetaDataWrapper)Class.forName(baseDatabaseMetaDataWrapper40ClassName).newInstance());

			// The metadata object and the connection wrapper go to init in the same order as the
			// method's parameters.
			baseDatabaseMetaDataWrapper.init(databaseMetaData, bConnWrapper);
		}
		catch (Exception es) {}

		return baseDatabaseMetaDataWrapper;				
	}

	/******************************
	* Implementation of createPooledConnection() Method
	******************************/
	public BasePooledConnection createPooledConnection(BaseConnection bConn)
	{
		BasePooledConnection basePooledConnection = null;

		try
		{

			basePooledConnection = 
				((BasePooledConnection)Class.forName(basePooledConnection40ClassName).newInstance());

			// The pooled connection is initialized with the raw connection only; wrapping happens
			// separately through createConnectionWrapper.
			basePooledConnection.init(bConn);
		}
		catch (Exception es) {}

		return basePooledConnection;				
	}

	/******************************
	* Implementation of createPreparedStatementWrapper() Method
	******************************/
	public BasePreparedStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper baseConnectionWrapper, PreparedStatement preparedStatement)
	{
		BasePreparedStatementWrapper basePreparedStatementWrapper = null;

		try
		{
			basePreparedStatementWrapper = 
				((BasePreparedStatementWrapper)Class.forName(basePreparedStatementWrapper40ClassName).newInstance());

			// This is the same load-then-init pattern as createCallableStatementWrapper, with the
			// prepared-statement wrapper class.
			basePreparedStatementWrapper.init(baseConnectionWrapper, preparedStatement);
		}
		catch (Exception es) {}

		return basePreparedStatementWrapper;				
	}

	/******************************
	* Implementation of createResultSetWrapper() Method
	******************************/
	public BaseResultSetWrapper createResultSetWrapper(BaseStatementWrapper baseStatementWrapper, ResultSet resultSet, BaseConnectionWrapper baseConnectionWrapper) throws SQLException
	{
		BaseResultSetWrapper baseResultSetWrapper = null;

		try
		{
			baseResultSetWrapper = 
				((BaseResultSetWrapper)Class.forName(baseResultSetWrapper40ClassName).newInstance());

			// The method declares SQLException, but init runs inside the try. An SQLException from
			// init is caught here and never leaves the method.
			baseResultSetWrapper.init(baseStatementWrapper, resultSet, baseConnectionWrapper);
		}
		catch (Exception es) {}

		return baseResultSetWrapper;				
	}

	/******************************
	* Implementation of createResultSetWrapper() Method
	******************************/
	public BaseResultSetWrapper createResultSetWrapper(ResultSet resultSet, BaseConnectionWrapper baseConnectionWrapper) throws SQLException
	{
		BaseResultSetWrapper baseResultSetWrapper = null;

		try
		{
			baseResultSetWrapper = 
				((BaseResultSetWrapper)Class.forName(baseResultSetWrapper40ClassName).newInstance());

			// This overload loads the same class as the three-argument one and differs only in the
			// init it calls, which has no statement wrapper.
			baseResultSetWrapper.init(resultSet, baseConnectionWrapper);
		}
		catch (Exception es) {}

		return baseResultSetWrapper;				
	}

	/******************************
	* Implementation of createStatementWrapper() Method
	******************************/
	public BaseStatementWrapper createStatementWrapper(BaseConnectionWrapper baseConnectionWrapper, Statement statement)
	{
		BaseStatementWrapper baseStatementWrapper = null;

		try
		{
			baseStatementWrapper = 
				((BaseStatementWrapper)Class.forName(baseStatementWrapper40ClassName).newInstance());

			// The statement wrapper class name is the first entry in the static list above.
			baseStatementWrapper.init(baseConnectionWrapper, statement);
		}
		catch (Exception es) {}

		return baseStatementWrapper;				
	}

	/******************************
	* Implementation of createExceptionsGenerator() Method
	******************************/
	public BaseExceptions createExceptionsGenerator(String string) throws SQLException
	{
		BaseExceptions baseExceptions = null;

		try
		{
			baseExceptions = 
				((BaseExceptions)Class.forName(baseExceptions40ClassName).newInstance());
		}
		catch (Exception es) {}

		// Unlike the other overload, this init runs outside the try, so its SQLException reaches
		// the caller.
		if (baseExceptions != null) baseExceptions.init(string);

		return baseExceptions;				
	}

	/******************************
	* Implementation of createExceptionsGenerator() Method
	******************************/
	public BaseExceptions createExceptionsGenerator(BaseMessages baseMessages, boolean fail)
	{
		BaseExceptions baseExceptions = null;

		try
		{
			// Both exception-generator overloads load the same class name.
			baseExceptions = 
				((BaseExceptions)Class.forName(baseExceptions40ClassName).newInstance());

			// This overload omits the interface's throws clause, so any exception from init is
			// absorbed and the created instance is returned.
			baseExceptions.init(baseMessages, fail);
		}
		catch (Exception es) {}

		return baseExceptions;				
	}
}
