package com.cymelia.docushare.jdbc.extensions;

import com.cymelia.docushare.jdbc.db2base.BaseConnection;
import com.cymelia.docushare.jdbc.db2base.BaseConnectionInternal;
import com.cymelia.docushare.jdbc.db2base.BaseDDBulkLoad;
import com.cymelia.docushare.jdbc.db2base.BaseMessages;
import com.cymelia.docushare.jdbcspydb2.SpyBulkLoad;
import com.cymelia.docushare.jdbcspydb2.SpyConnection;
import com.cymelia.docushare.jdbcspydb2.SpyLogger;

import java.sql.Connection;
import java.sql.SQLException;

public final class DDBulkLoadFactory {
   static final String footprint = "$Revision:   1.4.1.0  $";

   /** Create a <code>DDBulkLoad</code> object that can be used
    *  for copying data from a <code>DDBulkReader</code> into a table.
    *
    *  @param  con The <code>Connection</code> object to the
    *              database where copy operations are to take place.
    *
    *  @return     a <code>DDBulkLoad</code> object
    */
   public static final DDBulkLoad getInstance(Connection con) throws SQLException {
      // Stays null unless every check passes, so it is non-null whenever msgId is 0.
      BaseConnection baseCon = null;
      // Zero means no error, and any other value is the message id used for the SQLException.
      int            msgId = 0;

      // Verify that the Connection object is one of ours and is usable.
      // Right now that means one for Oracle databases.
      if (con == null)
         msgId = 6164;
      else if (con.isClosed())
         msgId = 6166;
      else if (!(con instanceof BaseConnectionInternal))
         msgId = 6165;
      else if (!con.getMetaData().getDatabaseProductName().equalsIgnoreCase("Oracle"))
         msgId = 6165;
      else {
         // A wrapper can still lack a base connection; that case is reported with the same 6165
         // message.
         baseCon = ((BaseConnectionInternal) con).getBaseConnection();
         if (baseCon == null)
            msgId = 6165;
      }

      if (msgId == 0) { // no errors
         // Spy connections get a logging wrapper around the bulk load, and the creation is traced
         // to the connection's logger.
         if (con instanceof SpyConnection) {
            SpyLogger logger = ((SpyConnection) con).getLogger();
            logger.println("\nDDBulkLoadFactory.getInstance(Connection con)");
            logger.println("con = " + con);
            SpyBulkLoad sb = new SpyBulkLoad(baseCon, logger);
            logger.println("OK (" + sb + ")");
            return sb;
         }
         else
            return new BaseDDBulkLoad(baseCon);
      }
      else {
         // Log and throw the exception
         BaseMessages msgs = new BaseMessages();
         if (con instanceof SpyConnection) {
            SpyLogger logger = ((SpyConnection) con).getLogger();
            logger.println("\nDDBulkLoadFactory.getInstance(Connection con)");
            logger.println("con = " + con);
            // The exception goes through the spy logger so it is logged before being thrown;
            // SQLState HY000 is used for every failure.
            throw logger.sqlException(new SQLException(msgs.getMessage(msgId, null, false), "HY000"));
         }
         else
            throw new SQLException(msgs.getMessage(msgId, null, false), "HY000");
      }
   }
}
