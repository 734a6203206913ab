/*
 * Builds each driver object in the same way. It loads a class named in one of its static string
 * fields with Class.forName, creates it through newInstance, and then passes the constructor-like
 * arguments to that object's init method. Every target class therefore needs a no-argument
 * constructor reachable by reflection, and gets its state only through init, which must follow
 * creation. Any exception while loading, instantiating or casting is caught and the method returns
 * null, so callers must allow for a null result. For statements, prepared statements and result
 * sets, the connection's failoverMode chooses between a plain 40 class and its ForFailover
 * counterpart.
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

public class BaseClassCreatorForJDBC40 implements BaseClassCreator {
    private static String footprint = "$Revision:   1.8.1.0  $";
    
    /**
     * These names are non-final, package-visible statics read on every call. Changing one
     * redirects the matching factory method to another class, which must still cast to the
     * declared return type, or the method returns null.
     */
    static String baseStatementWrapper40ClassName = "com.cymelia.docushare.jdbcx.sqlserverbase.BaseStatementWrapper40";
    static String baseCallableStatement40ClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BaseCallableStatement40";
    static String baseCallableStatementPoolable40ClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BaseCallableStatementPoolable40";
    static String baseCallbleStatement40ClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BaseCallbleStatement40";
    static String baseConnection40ClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BaseConnection40";
    static String baseDatabaseMetaData40ClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BaseDatabaseMetaData40";
    static String baseParameterMetaData40ClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BaseParameterMetaData40";
    static String basePreparedStatement40ClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BasePreparedStatement40";
    static String baseXaConnection40ClassName = "com.cymelia.docushare.jdbcx.sqlserverbase.BaseXAConnection40";
    static String basePreparedStatementWrapper40ClassName = "com.cymelia.docushare.jdbcx.sqlserverbase.BasePreparedStatementWrapper40";
    static String baseResultSetWrapper40ClassName = "com.cymelia.docushare.jdbcx.sqlserverbase.BaseResultSetWrapper40";
    static String basePooledConnection40ClassName = "com.cymelia.docushare.jdbcx.sqlserverbase.BasePooledConnection40";
    static String baseDatabaseMetaDataWrapper40ClassName = "com.cymelia.docushare.jdbcx.sqlserverbase.BaseDatabaseMetaDataWrapper40";
    static String baseConnectionWrapper40ClassName = "com.cymelia.docushare.jdbcx.sqlserverbase.BaseConnectionWrapper40";
    static String baseCallableStatementWrapper40ClassName = "com.cymelia.docushare.jdbcx.sqlserverbase.BaseCallableStatementWrapper40";
    static String baseStatement40ClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BaseStatement40";
    static String baseResultSetMetaData40ClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BaseResultSetMetaData40";
    static String baseResultSet40ClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BaseResultSet40";
    static String basePreparedStatementPoolable40ClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BasePreparedStatementPoolable40";
    static String baseExceptions40ClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BaseExceptions40";
    /**
     * The three ForFailover names are used only when the connection's failoverMode is non-zero;
     * every other name is used whatever the failover setting.
     */
    static String baseStatement40ForFailoverClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BaseStatement40ForFailover";
    static String basePreparedStatement40ForFailoverClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BasePreparedStatement40ForFailover";
    static String baseResultSet40ForFailoverClassName = "com.cymelia.docushare.jdbc.sqlserverbase.BaseResultSet40ForFailover";    

    
    /**
     * No init call follows, so the connection is returned in its default state, or as null if
     * BaseConnection40 cannot be loaded or created.
     */
    public BaseConnection createConnection() {
        BaseConnection baseConnection = null;        
        try{
            baseConnection = (BaseConnection) Class.forName(baseConnection40ClassName).newInstance();
        }catch(Exception e){            
        }
        return baseConnection;
    }  
    public BaseXAConnection createXaConnection(BaseXADataSource xaDataSource, BaseConnection connection)  throws SQLException{
        BaseXAConnection baseXAConnection = null;
        try{
            baseXAConnection = (BaseXAConnection)  Class.forName(baseXaConnection40ClassName).newInstance();
        }catch(Exception e){            
        }
        // A null from a failed load is returned as is. Because init runs outside the try, an
        // exception thrown by init is not swallowed and reaches the caller.
        if(baseXAConnection != null){
            baseXAConnection.init(xaDataSource, connection);
        }
        return baseXAConnection;
    }
    public BaseCallableStatement createCallableStatement(BaseConnection c, String sql, int identity, int ccyType ) throws SQLException {
        BaseCallableStatement baseCallableStatement = null;
        try{
            baseCallableStatement = (BaseCallableStatement)  Class.forName(baseCallableStatement40ClassName).newInstance();
        }catch(Exception e){            
        }
        if(baseCallableStatement != null){
            // Same split as createXaConnection: a load failure gives null, but a failure inside
            // init propagates to the caller.
            baseCallableStatement.init(c, sql, identity, ccyType );
        }
        return baseCallableStatement;
    }
    public BaseCallableStatementPoolable createCallableStatementPoolable(BaseCallableStatement baseCallableStatement, BaseStatementPool pool){
        BaseCallableStatementPoolable baseCallableStatementPoolable = null;
        try{
            baseCallableStatementPoolable = (BaseCallableStatementPoolable)  Class.forName(baseCallableStatementPoolable40ClassName).newInstance();
        }catch(Exception e){            
        }
        if(baseCallableStatementPoolable != null){
            // Unlike createCallableStatement, init is guarded only by the null check and sits
            // outside the try.
            baseCallableStatementPoolable.init(baseCallableStatement, pool);
        }
        return baseCallableStatementPoolable;
   }
    public BaseCallbleStatement createCallbleStatement(Connection connection){        
        BaseCallbleStatement baseCallbleStatement = null;
        try{
            baseCallbleStatement = (BaseCallbleStatement)  Class.forName(baseCallbleStatement40ClassName).newInstance();
            // Here init runs inside the try, so an exception from init is also caught. The
            // instance, already assigned, is then returned even though init did not complete; only
            // a failure to load or create it gives null.
            baseCallbleStatement.init(connection);
        }catch(Exception e){            
        }
        return baseCallbleStatement;
    }   
    /**
     * Drops the interface's throws SQLException, which an override may do, since every exception
     * is caught inside.
     */
    public BaseDatabaseMetaData createDatabaseMetaData(BaseConnection c, BaseImplDatabaseMetaData imdm){        
        BaseDatabaseMetaData baseDatabaseMetaData = null; 
        try {
            baseDatabaseMetaData = (BaseDatabaseMetaData)  Class.forName(baseDatabaseMetaData40ClassName).newInstance();
            // As in createCallbleStatement, a failure in init is caught and the created object is
            // still returned.
            baseDatabaseMetaData.init(c, imdm);
        }catch(Exception e){           
        }
        return baseDatabaseMetaData;        
    }
    public BaseParameterMetaData createParameterMetaData(BaseParameters parameters) {        
        BaseParameterMetaData baseParameterMetaData = null; 
        try {
            baseParameterMetaData = (BaseParameterMetaData)  Class.forName(baseParameterMetaData40ClassName).newInstance();
            baseParameterMetaData.init(parameters);
        }catch(Exception e){           
        }
        return baseParameterMetaData;        
    }
    public BasePreparedStatement createPreparedStatement(BaseConnection c, String sql, int type, int concur, boolean b1, BaseColumns resultSetColumns,String[] keys) throws SQLException {        
        BasePreparedStatement baseCallableStatement = null;
        try{
            // For example, failoverMode 0 loads BasePreparedStatement40, while any other value,
            // such as 1, loads BasePreparedStatement40ForFailover. The field is read inside the
            // try, so a null c causes a NullPointerException that is caught, and the method
            // returns null.
            if (c.failoverMode==0){
                baseCallableStatement = (BasePreparedStatement)  Class.forName(basePreparedStatement40ClassName).newInstance();
            } else {
                baseCallableStatement = (BasePreparedStatement)  Class.forName(basePreparedStatement40ForFailoverClassName).newInstance();
            }
        }catch(Exception e){            
        }
        if(baseCallableStatement != null){
            // The same init arguments go to both variants, so the class choice affects only
            // behaviour, not setup.
            baseCallableStatement.init(c, sql, type, concur, b1, resultSetColumns, keys) ;
        }
        return baseCallableStatement;
    }
    public BasePreparedStatementPoolable createPreparedStatementPoolable(BasePreparedStatement bps, BaseStatementPool sp){
        BasePreparedStatementPoolable basePreparedStatementPoolable = null;
        try{
            basePreparedStatementPoolable = (BasePreparedStatementPoolable)  Class.forName(basePreparedStatementPoolable40ClassName).newInstance();
            basePreparedStatementPoolable.init(bps, sp) ;
        }catch(Exception e){           
        }
        return basePreparedStatementPoolable;
    }    
    public BaseResultSet createResultSet(BaseStatement s, BaseColumns c, BaseImplResultSet irs) throws SQLException {        
        BaseResultSet baseResultSet = null;
        try{
            // The mode is read through s.connection, so the result set follows that connection's
            // failover setting. A null s or s.connection is caught here and yields null.
            if (s.connection.failoverMode==0){
                baseResultSet = (BaseResultSet)  Class.forName(baseResultSet40ClassName).newInstance();
            } else {
                baseResultSet = (BaseResultSet)  Class.forName(baseResultSet40ForFailoverClassName).newInstance();
            }
        }catch(Exception e){           
        }
        if(baseResultSet != null){
            // init runs after the class choice and outside the try, so its exceptions reach the
            // caller for either variant.
            baseResultSet.init(s, c, irs);
        }
        return baseResultSet;
    }
    public BaseResultSetMetaData createResultSetMetaData(Object obj,BaseExceptions exceptionsGen){    
        BaseResultSetMetaData baseResultSetMetaData = null;
        try{
            baseResultSetMetaData = (BaseResultSetMetaData) Class.forName(baseResultSetMetaData40ClassName).newInstance();
            baseResultSetMetaData.init(obj,exceptionsGen);
        }catch(Exception e){            
        }
        return baseResultSetMetaData;
    }
    public BaseStatement createStatement(BaseConnection c, int x, int y)throws SQLException {        
        BaseStatement baseStatement = null;
        try{
            // This is the same mode test as in createPreparedStatement: 0 gives BaseStatement40
            // and anything else gives BaseStatement40ForFailover. x and y go to init unchanged.
            if (c.failoverMode==0){
                baseStatement = (BaseStatement) Class.forName(baseStatement40ClassName).newInstance();
            } else {
                baseStatement = (BaseStatement) Class.forName(baseStatement40ForFailoverClassName).newInstance();
            }
        }catch(Exception e){            
        }
        if(baseStatement != null){
            baseStatement.init(c,x,y);
        }
        return baseStatement;
    }
    public BaseCallableStatementWrapper createCallableStatementWrapper(BaseConnectionWrapper connectionWrapper, CallableStatement cs){         
        BaseCallableStatementWrapper baseCallableStatementWrapper = null;
        try{
            baseCallableStatementWrapper = (BaseCallableStatementWrapper) Class.forName(baseCallableStatementWrapper40ClassName).newInstance();
            baseCallableStatementWrapper.init( connectionWrapper, cs);
        }catch(Exception e){            
        }
        return baseCallableStatementWrapper;
    }    
    public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions exceptionsGen){         
        BaseConnectionWrapper baseConnectionWrapper = null;
        try{
            baseConnectionWrapper = (BaseConnectionWrapper) Class.forName( baseConnectionWrapper40ClassName).newInstance();
            // A failure in init is caught, so a wrapper may come back without its pooled
            // connection or exceptions generator set.
            baseConnectionWrapper.init(pooledConnection, exceptionsGen);
        }catch(Exception e){            
        } 
        return baseConnectionWrapper;
    }
    public BaseDatabaseMetaDataWrapper createDatabaseMetaDataWrapper(DatabaseMetaData dmd, BaseConnectionWrapper connectionWrapper){
        BaseDatabaseMetaDataWrapper baseDatabaseMetaDataWrapper = null;
        try{
            baseDatabaseMetaDataWrapper = (BaseDatabaseMetaDataWrapper)  Class.forName(baseDatabaseMetaDataWrapper40ClassName).newInstance();            
            baseDatabaseMetaDataWrapper.init(dmd, connectionWrapper);
        }catch(Exception e){            
        }
        return baseDatabaseMetaDataWrapper;        
    }
    public BasePooledConnection createPooledConnection(BaseConnection realPooledConnection){
        BasePooledConnection basePooledConnection = null;
        try{
            basePooledConnection = (BasePooledConnection)  Class.forName(basePooledConnection40ClassName).newInstance();
            // The pooled connection receives the real connection only through init; an exception
            // there is caught and the object is still returned.
            basePooledConnection.init(realPooledConnection);
        }catch(Exception e){            
        }
        return basePooledConnection;        
    }
    public BasePreparedStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper connectionWrapper, PreparedStatement bps){
        BasePreparedStatementWrapper basePreparedStatementWrapper = null;
        try{
            basePreparedStatementWrapper = (BasePreparedStatementWrapper)  Class.forName(basePreparedStatementWrapper40ClassName).newInstance();
            basePreparedStatementWrapper.init(connectionWrapper, bps);
        }catch(Exception e){            
        }
        return basePreparedStatementWrapper;        
    }
    public BaseResultSetWrapper createResultSetWrapper( BaseStatementWrapper baseStatementWrapper, ResultSet rs, BaseConnectionWrapper connectionWrapper ) throws SQLException {
        BaseResultSetWrapper baseResultSetWrapper = null;
        try{
            // Both createResultSetWrapper overloads load BaseResultSetWrapper40 and differ only in
            // the init overload they call. No SQLException can leave either one, because every
            // exception is caught.
            baseResultSetWrapper = (BaseResultSetWrapper)  Class.forName(baseResultSetWrapper40ClassName).newInstance();
            baseResultSetWrapper.init(baseStatementWrapper, rs,connectionWrapper);
        }catch(Exception e){            
        }
        return baseResultSetWrapper;        
    }
    public BaseResultSetWrapper createResultSetWrapper( ResultSet resultSet, BaseConnectionWrapper connectionWrapper ) throws SQLException {
        BaseResultSetWrapper baseResultSetWrapper = null;
        try{
            baseResultSetWrapper = (BaseResultSetWrapper)  Class.forName(baseResultSetWrapper40ClassName).newInstance();
            baseResultSetWrapper.init(resultSet, connectionWrapper );
        }catch(Exception e){            
        }
        return baseResultSetWrapper;                
    }    
    public BaseStatementWrapper createStatementWrapper( BaseConnectionWrapper connectionWrapper, Statement statement) {
        BaseStatementWrapper baseStatementWrapper = null;
        try{
            baseStatementWrapper = (BaseStatementWrapper)  Class.forName( baseStatementWrapper40ClassName ).newInstance();
            // As with the other wrappers, init runs inside the try, so only a failure to load or
            // create the class yields null.
            baseStatementWrapper.init(connectionWrapper, statement);
        }catch(Exception e){            
        }
        return baseStatementWrapper;                
    }     
     public BaseExceptions createExceptionsGenerator(String deafultProblemDescription ) throws SQLException {
        BaseExceptions baseExceptions = null;
         try{
             baseExceptions = (BaseExceptions)  Class.forName( baseExceptions40ClassName ).newInstance();
         }catch(Exception e){             
         }
         // Unlike the BaseMessages overload, init here is outside the try: a failure to load
         // BaseExceptions40 gives null, but an exception from init reaches the caller.
         if(baseExceptions != null){
             baseExceptions.init(deafultProblemDescription);             
         }
         return baseExceptions;                         
    }
     /**
      * Omits the interface's throws SQLException because the try catches every exception,
      * including any from init.
      */
     public BaseExceptions createExceptionsGenerator(BaseMessages baseMessages, boolean resetFlag ) {
        BaseExceptions baseExceptions = null;
         try{
             baseExceptions = (BaseExceptions)  Class.forName( baseExceptions40ClassName ).newInstance();
             baseExceptions.init(baseMessages, resetFlag);
         }catch(Exception e){  
             
         }
         return baseExceptions;                
    }

}
