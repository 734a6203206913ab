package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/** <code>setupDatabase</code> contains the code that sets up a DocuShare
  * database schema.  The <code>upgradeToXXXX</code> methods perform 
  * the schema upgrade steps.
  */
public class setupDatabase {

    
    
    private static void upgradeTo3041(DatabaseJDBC db, int databaseType,
                                int versionNumber, PrintStream upgradeLog)
        throws DatabaseException {

        if (upgradeLog == null) 
            upgradeLog = System.out;

        if (versionNumber >= 3041) {
            upgradeLog.println("Upgrade: This database already was at the '"
                    + 3041 +  "' level");
            return;
        }
        upgradeLog.println("Upgrade: About to upgrade the database to the '"
                + 3041 +  "' level on " + (new Date()).toString());
        upgradeLog
            .println("Upgrade: help text, Version source linktypes, and en_US->en replacement.  "
                     + "This may take awhile.");

        Connection c=null;
        Statement s=null;
        JDBCPropertyBean b=null;
        ResultSet rs = null;
        
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean) db.getConfig("123");
            Utils.setProviderName(b.getProviderName());
            
            c.setAutoCommit(false);
            
            // first, make sure that Version source links has modifiedBy
            upgradeLog
                .println("Upgrade: ensuring Version source links has modifiedBy");
            rs = s
                .executeQuery("SELECT sourceLinkTypes FROM Class_Def_Table WHERE class_name = 'Version'");
            String sll = null;
            String replacement = null;
            while (rs.next()) {
                sll = rs.getString("sourceLinkTypes");
                if (!(sll.indexOf("12,") > 0)
                    && !(sll.indexOf("12") == (sll.length() - 2))) {
                    replacement = sll + ",12";
                }
            }
            rs.close();
            rs = null;
            if (replacement != null) {
                PreparedStatement ps = c.prepareStatement(
                        "UPDATE Class_Def_Table SET sourceLinkTypes = ? WHERE class_name = 'Version'");
                try {
                    ps.setString(1, replacement);
                    ps.executeUpdate();
                } finally {
                    ps.close();
                }
            }
            
            // Next, remove any duplicate strings
            upgradeLog
                .println("Upgrade: remove any duplicate strings");
            
            // get the items that are duplicated
            // query1 returns all locale,stringType,applicableClass,stringKey
            // that are duplicated
            StringBuilder query1 = new StringBuilder(
                    "SELECT locale, stringType, applicableClass, stringKey, count (*) AS how_many_duplicates")
                .append(" FROM StringTable")
                   .append(" GROUP BY locale, stringType, applicableClass, stringKey")
                   .append(" HAVING count (*) > 1");
            rs = s.executeQuery(query1.toString());
            // here we make a bunch of queries, one for each locale,stringType,applicableClass,stringKey
            // taken out of query1
            ArrayList rereadStrings = new ArrayList();
            while (rs.next()) {                
                String locale = rs.getString("locale");
                String stringType = rs.getString("stringType");
                String applicableClass = rs.getString("applicableClass");
                String stringKey = rs.getString("stringKey");
                rereadStrings.add(new StringTableEntryPart(locale,stringType,applicableClass,stringKey));
            }
            rs.close();
            rs = null;
            upgradeLog
                .println("Upgrade: Found " + rereadStrings.size() + " duplicate strings.");
            // if we had 0 rows, then we have nothing to do
            // for each duplicated set:
            // 1) keep the string that is the same; delete all others
            // 2) if they are different, keep the last one.  delete all others, and
            // print a warning
            if(rereadStrings.size() > 0) {
                // map from StringTableEntryParts to string values.
                HashMap hash = new HashMap();
                
                // query 2
                for(int i = 0; i < rereadStrings.size(); i++) {
                    StringTableEntryPart dup = (StringTableEntryPart) rereadStrings.get(i);
                    StringBuilder buf = new StringBuilder("SELECT locale, stringType, applicableClass, stringKey, stringValue FROM StringTable WHERE ");
                    buf.append("locale = ? AND stringType = ? ");
                    if(dup.applicableClass != null) {
                        buf.append("AND applicableClass = ? ");
                    }
                    buf.append("AND stringKey = ?");
                    PreparedStatement ps = c.prepareStatement(buf.toString());
                    try {
                    int p = 1;
                    ps.setString(p++, dup.locale);
                    ps.setString(p++, dup.stringType);
                    if(dup.applicableClass != null) {
                        ps.setString(p++, dup.applicableClass);
                    }
                    ps.setString(p++, dup.stringKey);
                    rs = ps.executeQuery();
                    while(rs.next()) {
                        String locale = rs.getString("locale");
                        String stringType = rs.getString("stringType");
                        String applicableClass = rs.getString("applicableClass");
                        String stringKey = rs.getString("stringKey");
                        String stringValue = rs.getString("stringValue");
                        
                        StringTableEntryPart entry = new StringTableEntryPart(locale,stringType,applicableClass,stringKey);
                        // if this is about to become a collision, then
                        if(hash.containsKey(entry)) {
                            // print a warning on an intra-collion, by comparing the values.
                            if(stringValue != null && !stringValue.equals((String)hash.get(entry))) {
                                upgradeLog.println("Found duplicate strings with differing text.  "
                                    + "Keeping this one: " + entry.locale + ", " + entry.stringKey + ", " + stringValue);
                                upgradeLog.println("Not keeping this one: " + entry.locale + ", " + entry.stringKey + ", " + (String)hash.get(entry));
                                // put in the hash again, thereby keeping the last one.
                                hash.put(entry,stringValue);
                            }
                            // otherwise do nothing and take the first of two equal values
                        } else {
                            hash.put(entry,stringValue);
                        }
                    }
                    rs.close();
                    rs = null;
                    } finally {
                        ps.close();
                    }
                }
                // here the hash contains a map that is stringTable entry parts to 
                // string values.

                PreparedStatement del = c.prepareStatement(
                        "DELETE FROM StringTable WHERE locale = ? AND stringType = ? AND stringKey = ?");
                try {
                Iterator iter = hash.keySet().iterator();
                while(iter.hasNext()) {
                    StringTableEntryPart entry = (StringTableEntryPart) iter.next();
                    String stringValue = (String)hash.get(entry);
                    if(stringValue != null) {
                        // escape the value before building the statement
                        stringValue = Utils.escapePropValue(stringValue);
                    }
                    del.setString(1, entry.locale);
                    del.setString(2, entry.stringType);
                    del.setString(3, entry.stringKey);
                    del.executeUpdate();
                    String insert;
                    String applicableClass;
                    // Use the correct DB's indicator for Unicode
                    if(b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE")) {                        
                        insert = "INSERT INTO StringTable VALUES( ?,?,?,?," + "N" + "'" + stringValue
                                 + "' )";
                        applicableClass = String.valueOf(entry.applicableClass);
                    } else if(b.getProviderName().equals("Oracle") && entry.applicableClass == null) {
                        insert = "INSERT INTO StringTable VALUES( ?,?,?,?,'" + stringValue
                                 + "' )";
                        applicableClass = "";
                    } else {
                        insert = "INSERT INTO StringTable VALUES( ?,?,?,?,'" + stringValue
                                 + "' )";
                        applicableClass = String.valueOf(entry.applicableClass);
                    }
                    PreparedStatement ins = c.prepareStatement(insert);
                    try {
                        ins.setString(1, entry.locale);
                        ins.setString(2, entry.stringType);
                        ins.setString(3, applicableClass);
                        ins.setString(4, entry.stringKey);
                        ins.executeUpdate();
                    } finally {
                        ins.close();
                    }
                }
                } finally {
                    del.close();
                }
            }
            // end remove duplicates
            
            // update help text for modifiedby
            upgradeLog.println("Upgrade: updating help text for modifiedBy");
            // Use the correct DB's indicator for Unicode
            if(b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE")) {
                s.executeUpdate("UPDATE StringTable SET stringValue = " 
                    + "N" 
                    + "'The user who last changed the object' "
                    + "WHERE (locale = 'en_US' OR locale = 'en') AND stringType = 'link destination help' "
                    + "AND stringKey = 'modifiedBy'");
            } else {
                s.executeUpdate("UPDATE StringTable SET stringValue = 'The user who last changed the object' WHERE (locale = 'en_US' OR locale = 'en') AND stringType = 'link destination help' AND stringKey = 'modifiedBy'");
            }
            
            // update the locale name
            upgradeLog.println("Upgrade: changing en_US to en");
            ArrayList batchStrings = new ArrayList();
            
            // iterate through all "string type" "class" "key" sets
            // if count(*) == 1, update the en_US to en
            query1 = new StringBuilder(
                    "SELECT stringType, applicableClass, stringKey, count (*) AS how_many_duplicates")
                .append(" FROM StringTable")
                   .append(" GROUP BY stringType, applicableClass, stringKey")
                   .append(" HAVING count (*) = 1");
            rs = s.executeQuery(query1.toString());
            // here we make a bunch of updates, one for each stringType,applicableClass,stringKey
            // taken out of query1
            while (rs.next()) {
                String stringType = rs.getString("stringType");
                String applicableClass = rs.getString("applicableClass");
                String stringKey = rs.getString("stringKey");
                batchStrings.add(new StringTableEntryPart(stringType,applicableClass,stringKey));
            }
            rs.close();
            rs = null;
            
            // do the more difficult part: sets that have en_US alongside other
            // locales, but no en row, get their en_US row changed to en.
            
            // query for all sets that have en_US and another locale
            StringBuilder query = new StringBuilder("SELECT distinct s1.stringType, s1.applicableClass, s1.stringKey FROM StringTable s1, StringTable s2 ");
            query.append("WHERE s1.stringType = s2.stringType AND s1.applicableClass = s2.applicableClass AND s1.stringKey = s2.stringKey ");
            query.append("AND s1.locale = 'en_US' AND s2.locale NOT IN ('en', 'en_US')");
            HashSet q2hash = new HashSet();
            rs = s.executeQuery(query.toString());
            while (rs.next()) {
                String stringType = rs.getString("stringType");
                String applicableClass = rs.getString("applicableClass");
                String stringKey = rs.getString("stringKey");
                q2hash.add(new StringTableEntryPart(stringType,applicableClass,stringKey));
            }
            rs.close();
            rs = null;
            
            // drop the sets that already have an en row
            query = new StringBuilder();
            query.append("SELECT distinct s1.stringType, s1.applicableClass, s1.stringKey FROM StringTable s1, StringTable s2 ");
            query.append("WHERE s1.stringType = s2.stringType AND s1.applicableClass = s2.applicableClass AND s1.stringKey = s2.stringKey ");
            query.append("AND s1.locale = 'en' AND s2.locale NOT IN ('en', 'en_US')");
            rs = s.executeQuery(query.toString());
            while (rs.next()) {
                String stringType = rs.getString("stringType");
                String applicableClass = rs.getString("applicableClass");
                String stringKey = rs.getString("stringKey");
                StringTableEntryPart q3entry = new StringTableEntryPart(stringType,applicableClass,stringKey);
                if(q2hash.contains(q3entry)) {
                    q2hash.remove(q3entry);
                }
            }   
            rs.close();
            rs = null;
            
            // change the remaining sets to en from en_US
            Iterator iter = q2hash.iterator();
            while(iter.hasNext()) {
                StringTableEntryPart entry = (StringTableEntryPart) iter.next();
                batchStrings.add(entry);
            }
            
            upgradeLog.println("Upgrade: updating " + batchStrings.size() + " strings.");
            for(int i = 0; i < batchStrings.size(); i++) {
                StringTableEntryPart entry = (StringTableEntryPart) batchStrings.get(i);
                StringBuilder batch = new StringBuilder("UPDATE StringTable SET locale = 'en' WHERE locale = 'en_US' AND stringType = ? ");
                if(entry.applicableClass != null) {
                    batch.append("AND applicableClass = ? ");
                }
                batch.append("AND stringKey = ?");
                PreparedStatement ps = c.prepareStatement(batch.toString());
                try {
                    int p = 1;
                    ps.setString(p++, entry.stringType);
                    if(entry.applicableClass != null) {
                        ps.setString(p++, entry.applicableClass);
                    }
                    ps.setString(p++, entry.stringKey);
                    ps.executeUpdate();
                } finally {
                    ps.close();
                }
            }
            s.executeUpdate("UPDATE DSObject_table SET Object_Locale = 'en' WHERE Object_Locale = 'en_US'");

            // record the new version of the database
            s.executeUpdate("UPDATE NextID_table SET next_handle = "
                            + 3041 + " WHERE class_name = 'db version'");
            c.commit();
            c.setAutoCommit(true);
            
            upgradeLog.println("Upgrade: Completed step " + 3041);
        } catch (SQLException d) {
                try {
                    c.rollback();
                    c.setAutoCommit(true);
                }
                catch (SQLException sqle) {
                    upgradeLog.println("Failed to roll back step " + 3041 + " because of exception");
                }
            upgradeLog.println("Upgrade: Failed step "
                    + 3041 + " because of this exception: "
                    + d.getClass().getName() + " with this message: "
                    + d.getMessage());
            d.printStackTrace();
            throw new DatabaseException(1510,"Upgrade: Failed step "+ 3041, d);
        } catch (Exception e) {
            upgradeLog.println("Upgrade: Failed step "
                    +  3041  + " because of this exception: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1510,"Upgrade: Failed step "+ 3041, e);
        } finally {
            // make sure to close your resources
            try {
                if(rs != null)  rs.close();
                if(s != null) s.close();
            }
            catch (Exception e2) {
            }
        }        
    }

}
