package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.Reader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Utils
{
    /**
     * The logger is not assigned in this class, so reaching the fallback warnings in the numeric
     * cases throws; that exception is caught there and the key stays null.
     */
    static private DSLogger logger = null;
    
    /**
     * Map the result values from the result set into actual java objects indexed
     * by the property names, converting each column according to the type of
     * its property description.
     *
     * @param handle Handle of the item the result set is from
     * @param rs the result set to get the values from
     * @param selectList the properties to read, optionally qualified by class name
     * @param classes the map of class names to DbClass objects
     * @param providerName name of the database provider
     * @return a hash map of property names to objects for the given result set
     * @exception SQLException any database exception
     */
    public static Map retrieveOneResult (DSHandle handle, ResultSet rs,
                                DSSelectSet selectList, Map classes,
                                String providerName) throws DatabaseException, SQLException
    {
        String[] selectNames = selectList.toArray();
        
        Map properties = new HashMap();
        
        /* Pre-initialize all properties to null */
        
        for (int i = 0; i < selectNames.length; i++)
        {
						// Unqualified names are always kept. Qualified names are kept only when
						// they name the handle's own class or "Object", using the short name as
						// the key, so every property that may be read below starts with a null
						// entry.
						if (selectNames[i].indexOf(".") == -1)
						{
            	properties.put(selectNames[i], null);
						}
						else
						{
		            String className = selectNames[i].substring(0,selectNames[i].indexOf("."));
		            if (className.equals(handle.getClassName()) || className.equals("Object"))
		            {
		            		String shortPropName = selectNames[i].substring(selectNames[i].indexOf(".")+1);
		                properties.put(shortPropName, null);
		            }
		            // else skip qualified class name and move on
						}
        }
        
        // A second pass is needed because a failed or skipped conversion must leave the key
        // present with a null value rather than absent.
        for (int i = 0; i < selectNames.length; i++)
        {
            String shortPropName; // propName in class that owns this property
            String className;
            if (selectNames[i].indexOf(".") == -1)
            {
							shortPropName = selectNames[i];
            		className = handle.getClassName();
						}
						else
						{
		            shortPropName = selectNames[i].substring(selectNames[i].indexOf(".")+1);
		            className = selectNames[i].substring(0,selectNames[i].indexOf("."));
						}
            
            DbClass theClass = (DbClass) classes.get(className);
            if (theClass == null)
	            	continue;
            DSPropDesc propDesc = getPropDesc(theClass, shortPropName);
            // getPropDesc returns null when the property is not defined for this class, and the
            // name is then skipped.
            if (propDesc == null) // theClass is not handle's class or superclass
            	continue;
            
            // Properties qualified by any class other than the handle's class or "Object" are
            // never read, matching the filter in the first loop.
            if (className.equals(handle.getClassName()) || className.equals("Object"))
            {
                switch (propDesc.getType())
                {
                case 1:
                    try {
                        // Numeric columns may come back as Integer or BigDecimal depending on the
                        // driver. intValue on a BigDecimal truncates the fraction, so 3.9 becomes
                        // 3.
                        Object columnValue = rs.getObject(columnName(selectNames[i], className, classes));   
                        if (columnValue != null) 
                        {
                            if (columnValue instanceof java.lang.Integer)
                                properties.put(shortPropName, (java.lang.Integer)columnValue);
                            else if (columnValue instanceof BigDecimal)
                                properties.put(shortPropName, new Integer(((BigDecimal)columnValue).intValue()));
                            else
                            {
                            		logger.warn("Utils.retrieveOneResult: we're falling through to 'String' for Integer fetching");
                                // Any other type is parsed from its text. A non-numeric string
                                // throws, and the catch leaves the key null.
                                properties.put(shortPropName, new java.lang.Integer(columnValue.toString()));
                            }
                        }
                    }
                    catch (Exception e) {
										// this is a failure to return a value - no disaster or anything, so we do nothing
                        // will result in property being undefined
                    }
                    break;
                case 2:
                    try {
                        Object columnValue = rs.getObject(columnName(selectNames[i], className, classes));
                        if (columnValue != null) 
                        {
                            if (columnValue instanceof java.lang.Double)
                                properties.put(shortPropName, new java.lang.Float(((java.lang.Double)columnValue).doubleValue()));   
                            else if (columnValue instanceof BigDecimal)
                                properties.put(shortPropName, new java.lang.Float(((BigDecimal)columnValue).doubleValue()));
                            else
                            {
                            		logger.warn("Utils.retrieveOneResult: we're falling through to 'String' for float fetching");
                                properties.put(shortPropName, new java.lang.Float(columnValue.toString()));
                            }
                        }
                    }
                    catch (Exception e) {
						// nothing - nonExistent value
                    }
                    break;
                case 3:
                    try {
                        Object columnValue = rs.getObject(columnName(selectNames[i], className, classes));
                        if (columnValue != null) 
                        {                        	
	                        // Only "1" or "true", matched exactly and case-sensitively, gives
	                        // true; "TRUE" or "Y" give false.
	                        boolean value = (columnValue.toString().equals("1") || columnValue.toString().equals("true"));
	                        properties.put(shortPropName, new Boolean(value));
                        }
                    }
                    catch (Exception e) {
				        // nothing
                    }
                    break;
                case 4:
                    try {
                        // The Timestamp is converted to a plain java.util.Date holding the same
                        // millisecond value.
                        Timestamp s = (Timestamp) rs.getTimestamp(columnName(selectNames[i], className, classes));
                        if (s != null) {
                            long timeval = s.getTime();
                            Object objval = new Date(timeval);
                            properties.put(shortPropName, objval);
                        } 
                    }
                    catch (Exception e) {
				// nothing
                    }
                    break;
                case 10:
                case 20:
                    try {
						String theValue = rs.getString(columnName(selectNames[i], className, classes));
						// An empty menu value is stored as an empty array or empty string rather
						// than null, so callers can tell that a column was read but held nothing.
						if (propDesc.isMultiValued())
						{	//Indicate that we have seen this property by setting it to an empty state
							if(theValue == null) properties.put(shortPropName, new Object[0]);
							else properties.put(shortPropName, DSMenuPropDesc.parseMenuItemsString(theValue));
						}
						else
						{	//Indicate that we have seen this property by setting it to an empty state
							if(theValue == null) properties.put(shortPropName, "");
							else properties.put(shortPropName, theValue);
						}
                    }
                    catch (Exception e) {
							// nothing
                    }
                    break;
                case 11:
                case 21:
                    try {
                		if (propDesc.isMultiValued())
                		{ //Indicate that we have seen this property by setting it to an empty state
                			properties.put(shortPropName, new Object[0]);
                		}
                		else {//Indicate that we have seen this property by setting it to an empty state
               			properties.put(shortPropName, "");
                		}
               		// For Oracle and DB2 the value is read as a Clob and copied out; other
               		// providers return the text directly from getString. The provider name must
               		// match these spellings exactly, case included.
               		if(providerName.equals("Oracle") || providerName.equals("DB2"))
               		{
               			// Single-valued and multi-valued properties alike are reset to an empty
               			// string here, overwriting the empty array put above.
               			properties.put(shortPropName, "");
               			Clob blobVal = rs.getClob(columnName(selectNames[i], className, classes));
               			//Only get the value out if the length of the clob is greater than 0
               			char buf[] = new char[0];
               			// A zero-length or null Clob keeps the empty string, and no reader is
               			// opened.
               			if(blobVal != null && blobVal.length()>0)
               			{
               				// The buffer size is cast to int, so the code assumes the Clob holds
               				// at most Integer.MAX_VALUE characters.
               				buf = new char[(int)blobVal.length()];
               				Reader reader = blobVal.getCharacterStream();
               				if(reader != null) 
               				{
               					// A single read call is relied on to fill the buffer; if it
               					// returns fewer characters, the rest of the string stays as '\0'.
               					reader.read(buf);
               					reader.close();                     					
               					properties.put(shortPropName, new String(buf));
               				}
               			}
               		}
               		else
               		{
               			String stringVal = rs.getString(columnName(selectNames[i], className, classes));                     	
               			if (stringVal != null){
               				properties.put(shortPropName, stringVal);
               			}	           				
               		}
                    }
                    catch (Exception e) {
					// nothing
				}
                break;
                case 12:
                case 13:
                case 14:
				case 15:
						case 16:        
                    try {
                		// The empty value is placed before the read, so a NULL column leaves "" or
                		// an empty array, while an exception thrown by getString still leaves that
                		// empty value rather than null.
                		if (propDesc.isMultiValued())
                		{	//Indicate that we have seen this property by setting it to an empty state
                			properties.put(shortPropName, new Object[0]);
                		}
                		else
                		{	//Indicate that we have seen this property by setting it to an empty state
                			properties.put(shortPropName, "");
                		}
                		String stringVal = rs.getString(columnName(selectNames[i], className, classes));                     	
                		if (stringVal != null)
                		{
                			properties.put(shortPropName, stringVal);
                		}	           				
                    }
                    catch (Exception e) {
				// nothing
                    }
                    break;
                case 22:
                    try {
                    		DSBigDecimalPropDesc bdPropDesc = (DSBigDecimalPropDesc) propDesc;
                		 // rs.getBigDecimal returns null for SQL NULL, so the chained setScale
                		 // throws and the catch leaves the property at its pre-set null. setScale
                		 // with no rounding mode also throws if the stored value has more
                		 // fractional digits than the descriptor's scale.
                		 BigDecimal fromDatabase = rs.getBigDecimal(columnName(selectNames[i], className, classes)).setScale(bdPropDesc.getScale());
                		 // Re-parsing through a MathContext rounds to the descriptor's precision
                		 // in significant digits. With precision 4 and scale 2, 123.456 is first
                		 // forced to scale 2 (throws, see above), while 12.34 stays 12.34.
                		 BigDecimal theValue = new BigDecimal(fromDatabase.toString(), new MathContext(bdPropDesc.getPrecision()));
                		 // HALF_DOWN rounds a trailing 5 toward zero, so 1.125 at scale 2 becomes
                		 // 1.12, not 1.13.
                		 theValue = theValue.setScale(bdPropDesc.getScale(), RoundingMode.HALF_DOWN);
                       properties.put(shortPropName, theValue);
                    }
                    catch (Exception e) {
					// nothing
                    }
					break;
                case 23:
				try {
                   // A SQL NULL makes getBigDecimal return null and the call throws, which leaves
                   // the property null. longValue drops any fraction and, when the value is out of
                   // range, keeps only the low 64 bits.
                   Long theValue = new Long(rs.getBigDecimal(columnName(selectNames[i], className, classes)).longValue());
                   properties.put(shortPropName, theValue);
				}
				catch (Exception e) {
                   // nothing
				}
				break;
				default:
				break;
				}
			}   	
        }		
        return properties;
	}
	
	/**
	 * Add the requested properties to a single result item.
	 *
	 * @param item Item to get properties for
	 * @param ss set of properties to get
	 * @param s JDBC statement
	 * @param userHandle the user this request is for
	 * @param classes the map of class names to DbClass objects
	 *
	 * @exception DatabaseException any other problem getting results
	 */
	public void addPropertiesToResult (DbResultItem item, DSSelectSet ss, Statement s, DSHandle userHandle, Map classes, Map instancePropDescs, int bulkLoadChunkSize)
	throws DatabaseException
	{
		// The single item is wrapped in an iterator so the same bulk path handles it.
		DbResultIterator iter = new DbResultIterator();
		iter.add(item);
		
		addPropertiesToResult (iter, ss, s, userHandle, classes, instancePropDescs, bulkLoadChunkSize); 
	}
        /**
         * Add properties to the list of results.  For each result in the iterator
         * merge the resultset with the values specified by the selectSet.
         *
         * @param iterator A DbResultIterator containing items to get properties for
         * @param ss set of properties to get, with classes qualifying them if needed
         * @param s JDBC statement
         * @param userHandle the user this request is for
         * @param classes the map of class names to DbClass objects
         * @param instancePropDescs map of property descriptions
         * @param bulkLoadChunkSize chunk size used for bulk loading
         * @exception DatabaseException any other problem getting results
         */

				// Delegates with a null tableName
				public static void addPropertiesToResult(DbResultIterator iterator, DSSelectSet ss, Statement s, DSHandle userHandle, Map classes, Map instancePropDescs, int bulkLoadChunkSize)
						throws DatabaseException
				{
						// The null fills the tableName argument of the longer overload.
						addPropertiesToResult(iterator, ss, s, userHandle, classes, instancePropDescs, null, bulkLoadChunkSize);
				}
}
