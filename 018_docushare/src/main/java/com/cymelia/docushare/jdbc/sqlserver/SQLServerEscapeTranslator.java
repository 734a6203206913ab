package com.cymelia.docushare.jdbc.sqlserver;

import com.cymelia.docushare.jdbc.sqlserver.tds.TDSConnection;
import com.cymelia.docushare.jdbc.db2base.BaseCallEscape;
import com.cymelia.docushare.jdbc.db2base.BaseConnection;
import com.cymelia.docushare.jdbc.db2base.BaseEscapeTranslator;
import com.cymelia.docushare.jdbc.db2base.BaseFunctionEscape;
import com.cymelia.docushare.jdbc.db2base.BaseTimestampEscape;
import com.cymelia.docushare.db2util.UtilDebug;

import java.sql.Date;

// JDBC driver for SQL Server
// 
// Translates escape sequences from generic JDBC format to the
// SQL Server specific counterpart.

public final class SQLServerEscapeTranslator extends BaseEscapeTranslator
{
    static private String footprint = "$Revision:   3.6.1.2  $";

    // Store the current connection parameters
    // Allows driver specific understanding of ODBC escape sequences
    // to be assessed in context of the connection
    BaseConnection conn = null;

    SQLServerEscapeTranslator(BaseConnection connectionIn)
    {
        conn = connectionIn;
    }    

    // Reports which kind of translation the given escape type needs
    // on this connection
    public int getTranslationNeeded(int escapeType)
    {
        int result;

        // Returns 2, 1 or 0 per escape type. Type 8194 depends on the server: major version 10 or
        // later returns 1, older returns 0. Unknown types trigger an assertion and return 0.
        switch (escapeType)
        {
        case 8193:
        case 8196:
        case 8200:
        case 8209:
        case 8210:
            result = 2;
            break;
        case 8194:
    		int dbversion = 
				((SQLServerImplConnection)conn.implConnection).conn.getDatabaseMajorVersion();
            TDSConnection conn =
                ((SQLServerImplConnection)(this.conn.implConnection)).conn;
            if (dbversion < 10)
            	result = 0;
            else
            	result = 1;
            break;
        case 8208:
            result = 0;
            break;
        case 8212:
            result = 1;
            break;
        default:
            UtilDebug.ElleFen_assert("Unknown escape type.", false);
            result = 0;
            break;
        }
        return result;
    }

    // actual translation routine for call escapes
    public String translateCallEscape(BaseCallEscape call)
    {
        String result = new String("EXEC ");
        
        // We have to modify the output result here because
        // we need to put the output variable before the
        // execute token.

        if (call.getEscapeType() == 8210)
            result += "? = ";

        result += call.getProcedureName() + " " +  call.getAllParameters();
        return result;
    }
        
    // actual translation routine for function escape
    public String translateFunctionEscape(BaseFunctionEscape func)
    {
        String result = null;
        
        String source = null; 
        
        switch(func.getFunctionType())
        {
        case 12:
            source = "{fn CONVERT(" + func.getParameter(1);
            
            // check if second "parameter" is a type and add SQL_ to front of it
            
            String stype = func.getParameter(2).toString();
            // Normalizes the CONVERT target to an ODBC SQL_ type name: "date" becomes
            // "SQL_TYPE_date", "SQL_TIME" becomes "SQL_TYPE_TIME", and "int" becomes "SQL_int".
            if(stype.regionMatches(true, 0, "SQL_", 0, 4))
            {
                // Date and time types are mapped to their SQL_TYPE_ names
                if(stype.regionMatches(true, 4, "TIME", 0, 4) ||
                   stype.regionMatches(true, 4, "DATE", 0, 4) ||
                   stype.regionMatches(true, 4, "TIMESTAMP", 0, 9))
                    result = source + ", SQL_TYPE_" + stype.substring(4) + ")}";
                else
                    result = source + ", " + stype + ")}";
            }
            else
            {
                if(stype.regionMatches(true, 0, "TIME", 0, 4) ||
                   stype.regionMatches(true, 0, "DATE", 0, 4) ||
                   stype.regionMatches(true, 0, "TIMESTAMP", 0, 9))
                    result = source + ", SQL_TYPE_" + stype + ")}";
                else
                    result = source + ", SQL_" + stype + ")}"; 
            }
            break;
        default:
        }
        
        // Null for functions that need no translation
        return result;
    }
    
    // actual translation routine for timestamp escape
    public String translateTimestampEscape(BaseTimestampEscape ts)
    {
        String result = null;
        
        String text = null;
        int dbVersion;
        
        SQLServerImplConnection implConnection =(SQLServerImplConnection)(conn.implConnection);
		dbVersion = implConnection.conn.getDatabaseMajorVersion();
		
        switch (ts.getEscapeType())
        {
        case 8194:
            TDSConnection conn = implConnection.conn;
            // For 8194 on servers before version 10, text stays null, so null is returned.
            if(dbVersion >= 10)
            {
                text = new String("'");
                text += ts.getDate();
                text += "'";
            }
            break;
        case 8193:
        case 8196:

            // Surround with the timestamp syntax
			conn = implConnection.conn;         
            // Servers before version 10 receive the ODBC {ts '...'} form; newer servers receive a
            // plain quoted literal.
            if(dbVersion < 10)
                text = new String("{ts '");
            else 
                text = new String("'");

            if(ts.getEscapeType() == 8196)
            {
                text += ts.getYear() + "-" + ts.getMonth() + "-" + ts.getDay(); 
            }
            else
            {
                // A time-only escape gets a date prefix: behaviors 0 and 2 use today's date, for
                // example "2024-03-07" with zero padding, while 1 uses 1970-01-01. Any other value
                // adds no date.
                switch(this.conn.getDateTimeBehavior())
				{
				case 0:
				case 2:
					Date today = new Date(System.currentTimeMillis());
					String year = String.valueOf(today.getYear() + 1900);
					text += year;
					text += "-";
					int month = today.getMonth() + 1;
					if(month < 10)
						text += "0";
					text += month;
					text += "-";
					int day = today.getDate();
					if(day < 10)
						text += "0";
					text += day;
					break;
				case 1:
					text += "1970-01-01";
				}
            }
            text += " ";
            text += ts.getHour() + ":" + ts.getMinutes() + ":" + ts.getSeconds();
            String s = ts.getSecondsFraction();
            if(s != null)
            {
                // Fractions longer than four characters, such as ".12345" becoming ".123", are cut
                // down when the server is older than 10, or when it reports datetime types with
                // truncation enabled; warning 7008 is then added.
                if(s.length() > 4)
                {
					if(dbVersion < 10
					|| (dbVersion >= 10 && implConnection.getReportDateTimeTypes() 
						&& implConnection.truncateFractionalSeconds))
					{
						s = s.substring(0, 4);
						text += s;
						// issue conversion warning of truncated fractional seconds
						// data
						this.warnings.add(7008); 
					} 
					else 
                  	text += s;
                }
                else
                    text += s;
            }
            
			conn = implConnection.conn;         
            if(dbVersion < 10)
                text += "'}";
            else
                text += "'";
            
            break;
        default:
            return result;
        }

        return text;
    }

}
