package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class Utils {
    private static DSLogger logger = null;
    
    private static String providerName = null;
    private static Map                  classes = null;
	private static boolean              systemHasRecords = false;

    /** Add property values to a list of iterator items.
     * @param bulkLoadChunkSize number of handles fetched per property table query
     */
    public static void addPropertiesToResult(DbResultIterator iterator, DSSelectSet ss, Statement s, 
            DSHandle userHandle, Map classes, Map instancePropDescs, String tableName, int bulkLoadChunkSize) 
            throws DatabaseException {
        // no point in doing all this work if we don't have any properties
        if (ss == null) { return; }
        boolean                         haveInstanceProperties = false;
        boolean                         haveMultiValuedProperties = false;
        HashSet<String>                 propertyNames = new HashSet<String>();
        HashSet<String>                 classNameHints = new HashSet<String>();
        
        //loop over iterator to set up up the class name hint set
        while (iterator.hasNext()) {
            DbResultItem nextItem = (DbResultItem) iterator.next();
            classNameHints.add(nextItem.getHandle().getClassName());
        }
        
        //reset the iterator
        iterator.reset();
        
        // collect the properties that have no column in the class table
        Iterator iter = ss.iterator();
        while (iter.hasNext()) {
            String nextPropName = (String) iter.next();
            // test each class name hint
            Iterator classNameIter = classNameHints.iterator();
            while (classNameIter.hasNext()) {
                String nextClassName = (String) classNameIter.next();
            
	            // properties with a column in the class table are fetched with the class table;
	            // the others come from the property table below
	            if (! hasColumnMapping(nextPropName, nextClassName, tableName, classes)) {
                    haveInstanceProperties = true;
    	            // now strip off the package name and add
        	        String shortPropName = DSPropDesc.getShortName(nextPropName);
        
                    // The hint class must be present in classes. Its own descriptor is preferred
                    // over an instance descriptor of the same name.
                    DSPropDesc propDesc = (DSPropDesc) ((DbClass)classes.get(nextClassName)).getPropDesc(shortPropName);
        
                    if (propDesc == null)
                    {
                        propDesc = getInstancePropDesc(nextClassName, shortPropName, instancePropDescs);
                    }
                    
                    // skip properties that have no known descriptor
                    if (propDesc != null) {
                        propertyNames.add(shortPropName);
                        if (propDesc.isMultiValued()) {
                        	// rm_instance_handle only forces ordering when systemHasRecords is
                        	// set. That flag is a static that this method reads but never sets.
                        	if (shortPropName.equals("rm_instance_handle")) {
                        		// only care about rm_instance_handle properties if they exist in system
                        		if (systemHasRecords) {
                        			haveMultiValuedProperties = true;
                        		}
                        	}
                        	else {
                        		haveMultiValuedProperties = true;
                        	}
                        }
                    }
	            }
			}
        }
        
        // Single-valued properties of these types get an empty value when an item has none.
        if (haveInstanceProperties && propertyNames.size() != 0) {
        	Iterator nameIter = propertyNames.iterator();
        	while (nameIter.hasNext()) {
        		String nextName = (String) nameIter.next();
        		Iterator classIter = classes.values().iterator();
        		while (classIter.hasNext()) {
        			DbClass thisClass = (DbClass) classIter.next();
        			for (int i=0; i<thisClass.propDescs.length; i++) {
        				// The break only ends the scan of this class. Other classes that declare
        				// the same name are still checked and may run the fill pass again, which
        				// has no further effect.
        				if (thisClass.propDescs[i].getName().equals(nextName)
        					&& ! thisClass.propDescs[i].isMultiValued()
        					&& (thisClass.propDescs[i].getType() == 10
        					 || thisClass.propDescs[i].getType() == 20
        					 || thisClass.propDescs[i].getType() == 14
        					 || thisClass.propDescs[i].getType() == 16
        					 || thisClass.propDescs[i].getType() == 13
        					 || thisClass.propDescs[i].getType() == 12
        					 || thisClass.propDescs[i].getType() == 11
        					 || thisClass.propDescs[i].getType() == 21)) {
	        				// Every item lacking this property gets "" now. The query rows below
	        				// then overwrite or extend that value.
	        				while (iterator.hasNext()) {
	        					DbResultItem nextItem = (DbResultItem) iterator.next();
	        					if (nextItem.getProperties().get(nextName) == null) {
	        						// if the property wasn't present in the property table,
	        						// add it to the collection and be done.
	        						nextItem.getProperties().put(nextName, "");
	        					}
	        				}
        			        // The reset comes after filling the values for this property, so the
        			        // next matching property and the chunk loop both start again from the
        			        // first item.
        			        iterator.reset();
	    					break;
        				}
                	}
        		}
        	}
	        // query the property table one chunk of handles at a time
	        for ( int nextChunk = 0; nextChunk < iterator.size(); nextChunk += bulkLoadChunkSize ) {
	            StringBuilder query = new StringBuilder("SELECT handle_class, handle_index, propName, type, propdesc_ID, intBoolVal, textVal, floatVal, dateVal, stringVal, bigDecimalVal FROM DSProp_table WHERE ( "); //$NON-NLS$
	
	            // take just the handles appropriate to this chunk out of the incoming result iterator
	            HashMap hits = new HashMap();
	            for ( int i = 0; i < bulkLoadChunkSize && iterator.hasNext(); i++ ) {
	                DbResultItem nextItem = (DbResultItem) iterator.next();
	                hits.put(nextItem.getHandle(), nextItem);
	            }
	            
	            // if zero results were found, then get out of here
	            if ( hits.size() == 0 )
	                break;
	            
	            // The IN clause covers only this chunk's handles, so each query is bounded by
	            // bulkLoadChunkSize handles.
	            appendHandleIDList( query, (DSHandle []) hits.keySet().toArray(new DSHandle[hits.size()]), 0, hits.size(), "handle_id" );
	            
	            query.append(") AND ");
	            // restrict to this user's private values and the public ones only when some class
	            // lacks a property of the select set
	            if (reallyHasInstanceProperties(hits, ss)) {
		            query.append("( ( isPrivate = 1 AND user_handle_class = ");
		            query.append(ClassIDMapper.fromClassName(userHandle.getClassName()));
		            query.append(" AND user_handle_index = ");
		            query.append(userHandle.getIndex());
		            query.append(") OR ( isPrivate = 0 ) ) AND ");
	            }
	            query.append(" ( propName IN ( ");
	
	            boolean didOne = false;
	            
	            // on Oracle, split the IN list into lists of at most 1000 names
	            int startIdx = 0;
	            int propCount = 0;
	            int propSize = propertyNames.size();
	            int iChunk = 1000;
                // providerName is compared as is, so it must be set before this method runs. The
                // Oracle split depends on the exact text "Oracle".
                boolean isOracleDB = providerName.equals("Oracle");
	            
	            Iterator propNameIter = propertyNames.iterator();
	            while (propNameIter.hasNext()) {
	                String nextName = (String) propNameIter.next();
	                if (didOne) { query.append(","); }
	                query.append("'");
	                query.append(nextName);
	                query.append("'");
	                didOne = true;
	                propCount++;
	                
	                // On Oracle, after every 1000 names a new "OR propName IN (" list is opened,
	                // but only if names remain. For example, 2500 names give lists of 1000, 1000
	                // and 500. Exactly 1000 names give a single list, because propSize - startIdx
	                // - iChunk is then 0.
	                if (isOracleDB && (propCount - startIdx) >= iChunk && (propSize - startIdx - iChunk) > 0) {
	                    query.append(" ) OR propName IN ( ");
	                    didOne = false;
	                    startIdx += iChunk;
	                }
	            }
	            // only sort by record entry (ordering column) if there are multi valued properties
	            query.append(" ) ) ");
				// Rows sorted by ordering make the arrays built below keep the stored order of the
				// values of multi-valued properties.
				if (haveMultiValuedProperties) {
					query.append(" ORDER BY ordering");
				}
	            
	            ResultSet rs = null;
	            try {
	                if (logger.isDebugEnabled())
	                    logger.debug("Utils.addPropertiesToResult: running this next query in the chunk: "+query.toString());
	                
	                rs = s.executeQuery(query.toString());
	                int                 handle_class;
	                long                handle_index;
	                String              propName;
	                int                 type;
	                DSHandle            targetHandle;
	                DbResultItem        nextItem;
	                Map                 currentValues;
	                Object              currentValue;
	                Integer            	propdesc_ID;
	
	                // names of the properties already found per handle; a property found again
	                // has its values collected into an array
	                HashMap foundOneAlready = new HashMap();
	                
	                while (rs.next()) {
	                    // results look like this
	                    // "SELECT handle_class, handle_index, propName, type, propdesc_ID, intBoolVal, textVal, floatVal, dateVal, stringVal, bigDecimalVal "
	                    handle_class = rs.getInt("handle_class");
	                    handle_index = rs.getLong("handle_index");
	                    propName = rs.getString("propName");
	                    type = rs.getInt("type");
	                    // The propdesc_ID is used as the key into
	                    // DbConnectionJDBC.instancePropDescs when the class itself does not
	                    // declare the property.
	                    propdesc_ID = new Integer(rs.getInt("propdesc_ID"));
	
	                    targetHandle = makeHandle(ClassIDMapper.toClassName(handle_class), handle_index);
	                    // The handle rebuilt from the row must be equal, as a map key, to the
	                    // handle in hits. Otherwise nextItem is null for that row.
	                    nextItem = (DbResultItem) hits.get(targetHandle);
	                    currentValues = nextItem.getProperties();
	                    
	                    // set the property container on the item if it has none yet
	                    if (currentValues == null) {
	                        currentValues = new HashMap();
	                        nextItem.setProperties(currentValues);
	                    }
	                    
	                    currentValue = currentValues.get(propName);
	
	                    boolean isMultiValued = false;
	
                        boolean foundPropDesc = false;
	                    DbClass thisClass = (DbClass)classes.get(ClassIDMapper.toClassName(handle_class));
	                    DSPropDesc propDesc = null;
	                    
	                    for (int i=0; i<thisClass.propDescs.length; i++) {
	                        if (thisClass.propDescs[i].getName().equals(propName)) {
	                            propDesc = thisClass.propDescs[i];
	                            isMultiValued = propDesc.isMultiValued();
                                foundPropDesc = true;
	                            break;
	                        }
	                    }
                        
                        // A property that the class does not declare takes its multi-valued flag
                        // from the instance descriptor. Without either descriptor it is treated as
                        // single-valued.
                        if (!foundPropDesc)
                        {
                            propDesc = (DSPropDesc) DbConnectionJDBC.instancePropDescs.get(propdesc_ID);
                            if (propDesc != null)
                                isMultiValued = propDesc.isMultiValued();
                        }
	
	                    switch (type) {
	                    case 1 :
	                        try {
	                	        Object columnValue = rs.getObject("intBoolVal");
	                                
	                            Integer value = null;
	                            // A NULL intBoolVal falls through to toString and throws. The
	                            // catch below then skips the row, but the row is still recorded as
	                            // found.
	                            if ( columnValue instanceof Integer )
	                                value = (Integer) columnValue;
	                            else if ( columnValue instanceof BigDecimal )
	                                value = new Integer(((BigDecimal)columnValue).intValue());
	                            else {
	                                logger.warn("Utils.addPropertiesToResult: we're falling through to 'String' for Integer fetching");
	                                value = new Integer(columnValue.toString());
	                            }
	                            
	                            // This pattern is shared by the typed cases. The first value is
	                            // stored as a scalar, or as a one-element array when the property
	                            // is multi-valued. A second value turns a scalar into a
	                            // two-element array, and later values grow the array by one. For a
	                            // single-valued property, a later row leaves the first value in
	                            // place.
	                            if (currentValue == null) {
	                                if (isMultiValued) {
	                                    currentValues.put(propName, (Integer []) new Integer[] {
	                                        value } );
	                                } else {
	                                    currentValues.put(propName, value);
	                                }
	                            } else {
	                                if (isMultiValued) {
	                                    if (currentValue instanceof Integer) {
	                                      currentValues.put(propName, (Integer []) new Integer[] {
	                                        (Integer) currentValue, value } );
	                                    } else {
	                                      Integer [] currentArray = (Integer []) currentValue;
	                                      Integer [] valueArray = new Integer[currentArray.length + 1];
	                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
	                                      valueArray[currentArray.length] = value;
	                                      currentValues.put(propName, valueArray);
	                                    }
	                                }
	                            }
	                        } catch (Exception e) {
	                        }
	                        break;
	                        
	                    case 2 :
	                        try {
	                	        Object columnValue = null;
	                            if (providerName.equals("postgresql")) {
	                                // On postgresql the value is read with getFloat. A SQL NULL
	                                // therefore arrives as 0.0 instead of null, as JDBC defines
	                                // for primitive getters.
	                                columnValue = new Float(rs.getFloat("floatVal"));
	                            }
	                            else {
	                                columnValue = rs.getObject("floatVal");
	                            }
	                            
	                	        Float value = null;
	                	        // On the other providers a NULL column leaves value null, and the
	                	        // null is stored or appended as is.
	                	        if ( columnValue != null ) {
	                	            if ( columnValue instanceof Double ) {
	                	                value = new Float(((Double)columnValue).doubleValue());
	                	            } else if (columnValue instanceof BigDecimal) {
	                	                value = new Float(((BigDecimal)columnValue).doubleValue());
	                	            } else if ( columnValue instanceof Float ) {
	                	                value = (Float) columnValue;
	                	            } else {
	                	                logger.warn("Utils.addPropertiesToResult: we're falling through to 'String' for float fetching");
	                	                value = new Float(columnValue.toString());
            	                    }
	                	        }
	                            	                	        
	                            if (currentValue == null) {
	                                if (isMultiValued) {
	                                    currentValues.put(propName, (Float []) new Float[] { value } );
	                                } else {
	                                    currentValues.put(propName, value);
	                                }
	                            } else {                                     
	                                if (isMultiValued) {
	                                    if (currentValue instanceof Float) {
	                                        currentValues.put(propName, (Float []) new Float[] { 
	                                            (Float) currentValue, value 
	                                        } 
	                                    );
	                                    } else {
	                                        Float [] currentArray = (Float []) currentValue;
	                                        Float [] valueArray = new Float[currentArray.length + 1];
	                                        System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
	                                        valueArray[currentArray.length] = value;
	                                        currentValues.put(propName, valueArray);
	                                    }
	                                }
	                            }
	                        } catch (Exception e) {
	                        }
	                        break;
	                        
	                    case 3 :                                       
	                        try {
	                	        Object columnValue = rs.getObject("intBoolVal");
	                            
	                            Boolean value = null;
	                            if (columnValue != null) {
	                                // The flag is true only when the column's text is exactly "1".
	                                // Any other non-null value gives false, and NULL gives null.
	                                value = new Boolean(columnValue.toString().equals("1"));
	                    	    }
	                            
	                            if (currentValue == null) {
	                                if (isMultiValued) {
	                                    currentValues.put(propName, (Boolean []) new Boolean[] {
	                                        value } );
	                                } else {
	                                    currentValues.put(propName, value);
	                                }
	                            } else {
	                                if (isMultiValued) {
	                                    if (currentValue instanceof Boolean) {
	                                      currentValues.put(propName, (Boolean []) new Boolean[] {
	                                        (Boolean) currentValue, value } );
	                                    } else {
	                                      Boolean [] currentArray = (Boolean []) currentValue;
	                                      Boolean [] valueArray = new Boolean[currentArray.length + 1];
	                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
	                                      valueArray[currentArray.length] = value;
	                                      currentValues.put(propName, valueArray);
	                                    }
	                                }
	                            }
                        } catch (Exception e) {
                        }
                        break;
                        
	                    case 4 :                                         
	                        try {
	                            Timestamp timeStamp = rs.getTimestamp("dateVal");
                                
                                Date value = null;
	                	        if ( timeStamp != null ) {
                                    long timeval = timeStamp.getTime();
	                    	        value = new Date(timeval);
	                            }
                                    
	                            if (currentValue == null) {
	                                if (isMultiValued) {
	                                    currentValues.put(propName, (Date []) new Date[] {
	                                        value } );
	                                } else {
	                                    currentValues.put(propName, value);
	                                }
	                            } else {
	                                if (isMultiValued) {
	                                    if (currentValue instanceof Date) {
	                                      currentValues.put(propName, (Date []) new Date[] {
	                                        ((Date) currentValue), value } );
	                                    } else {
	                                      Date [] currentArray = (Date []) currentValue;
	                                      Date [] valueArray = new Date[currentArray.length + 1];
	                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
	                                      valueArray[currentArray.length] = value;
	                                      currentValues.put(propName, valueArray);
	                                    }
	                                }
	                            }
                        } catch (Exception e) {
                        }
                        break;
                        
                    case 10 :
                    case 12 :
                    case 13 :
                    case 14 :
                    case 15 :
                    case 16 :
                    case 20 :
                        try {
                            String stringVal = rs.getString("stringVal");
                           	// A NULL stringVal is stored as "", so string properties are never
                           	// null after this step.
                           	if (stringVal == null) {
                           		stringVal = "";
                           	}
                            
                            String value = stringVal;
                                            
                            // The first row for a handle and property replaces whatever is already
                            // there, including the "" placed by the empty-value pass above. Later
                            // rows append to the value. foundOneAlready is what tells these cases
                            // apart, because currentValue is never null once that pass has run.
                            if (currentValue == null || foundOneAlready.get(targetHandle)==null || ! ((ArrayList)foundOneAlready.get(targetHandle)).contains(propName)) {
                                if (isMultiValued) {
                                    currentValues.put(propName, new String[] { value } );
                                } else {
                                    currentValues.put(propName, value);
                                }
                            } else {
                                if (isMultiValued) {
                                    if (currentValue instanceof String) {
                                      currentValues.put(propName, new String[] { 
                                        (String) currentValue, value } );
                                    } else {
                                      String [] currentArray = (String []) currentValue;
                                      String [] valueArray = new String[currentArray.length + 1];
                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                      valueArray[currentArray.length] = value;
                                      currentValues.put(propName, valueArray);
                                    }
                                }
                            }
                            
                        } catch (Exception e) {
                        }
                        break;
                        
                    case 11 :
                    case 21 :
                        try {
                        	String value = null;
                        	// Only these two providers read textVal as a CLOB. All others read it
                        	// as a plain string, with NULL mapped to "".
                        	if (providerName.equals("Oracle") || providerName.equals("DB2")) {
                        		value = new String("");
                                // these providers return the text as a CLOB
                                Clob                blobVal = rs.getClob("textVal");
                                char[]              buf = new char[0];
                                if (blobVal == null || blobVal.length() <= 0)
                                {
                                    // This break leaves the switch, not the loop. An empty or NULL
                                    // CLOB leaves the property's value unchanged, and it is still
                                    // recorded as found below.
                                    break;
                                }
                                // The CLOB length is cast to int and read in a single read call
                                // into a buffer of that size.
                                buf = new char[(int)blobVal.length()];
        	                    Reader reader = blobVal.getCharacterStream();
        	                    if (reader != null) {
        	                        reader.read(buf);
        	                        reader.close();
        	                        value = new String(buf);
        	                    }
                        	}
                        	else {
                                String stringVal = rs.getString("textVal");
                               	if (stringVal == null) {
                               		stringVal = "";
                               	}
                               	value = stringVal;
                        	}
                            
                            // Same rule as the string case. The first row found in this query for
                            // the handle and property overwrites any earlier placeholder, and only
                            // later rows are appended.
                            if ((currentValue == null) || foundOneAlready.get(targetHandle)==null || ! ((ArrayList)foundOneAlready.get(targetHandle)).contains(propName)) {
                                if (isMultiValued) {
                                    currentValues.put(propName, new String[] { value } );
                                } else {
                                    currentValues.put(propName, value);
                                }
                            } else {
                                if (isMultiValued) {
                                    if (currentValue instanceof String) {
                                      currentValues.put(propName, new String[] { 
                                        (String) currentValue, value } );
                                    } else {
                                      String [] currentArray = (String []) currentValue;
                                      String [] valueArray = new String[currentArray.length + 1];
                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                      valueArray[currentArray.length] = value;
                                      currentValues.put(propName, valueArray);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 22:
                        try
                        {
                            DSBigDecimalPropDesc                bdPropDesc = (DSBigDecimalPropDesc)propDesc;
                            // setScale without a rounding mode throws when digits would be lost.
                            // For example, 12.345 with scale 2 throws, and the catch skips the
                            // row.
                            BigDecimal                          fromDatabase = rs.getBigDecimal("bigDecimalVal").setScale(
                                bdPropDesc.getScale());
                            
                            // now setScale and precision here
                            BigDecimal                          value = new BigDecimal(fromDatabase.toString(), 
                                new MathContext(bdPropDesc.getPrecision()));
                            value = value.setScale(bdPropDesc.getScale(), RoundingMode.HALF_DOWN);
                            
                            if (currentValue == null) {
                                if (isMultiValued) {
                                    currentValues.put(propName, (BigDecimal []) new BigDecimal[] {
                                        value } );
                                } else {
                                    currentValues.put(propName, value);
                                }
                            } else {
                                if (isMultiValued) {
                                    if (currentValue instanceof BigDecimal) {
                                      currentValues.put(propName, (BigDecimal []) new BigDecimal[] {
                                        (BigDecimal) currentValue, value } );
                                    } else {
                                      BigDecimal [] currentArray = (BigDecimal []) currentValue;
                                      BigDecimal [] valueArray = new BigDecimal[currentArray.length + 1];
                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                      valueArray[currentArray.length] = value;
                                      currentValues.put(propName, valueArray);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    break;
                    
                    case 23:
                        try
                        {
                    	    BigDecimal bdValue = rs.getBigDecimal("bigDecimalVal");
                            // longValue drops any fraction, so 7.9 becomes 7. A NULL column throws
                            // here, and the row is skipped by the catch.
                            Long value = new Long(bdValue.longValue());
                            
                            if (currentValue == null) {
                                if (isMultiValued) {
                                    currentValues.put(propName, (Long []) new Long[] {
                                        value } );
                                } else {
                                    currentValues.put(propName, value);
                                }
                            } else {
                                if (isMultiValued) {
                                    if (currentValue instanceof Long) {
                                      currentValues.put(propName, (Long []) new Long[] {
                                        (Long) currentValue, value } );
                                    } else {
                                      Long [] currentArray = (Long []) currentValue;
                                      Long [] valueArray = new Long[currentArray.length + 1];
                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                      valueArray[currentArray.length] = value;
                                      currentValues.put(propName, valueArray);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    break;
                    default :					                        
                        break;
                    }
                    // remember which properties were found for this handle
                    ArrayList propNamesFound = (ArrayList)foundOneAlready.get(targetHandle);
                    if (propNamesFound==null) {
                    	propNamesFound = new ArrayList();
                    	foundOneAlready.put(targetHandle, propNamesFound);
                    }
                    propNamesFound.add(propName);
                }
            } catch (SQLException sqle) {
                // SQL failures while running or reading the query become DatabaseException 1502
                // with the cause attached.
                throw new DatabaseException( 1502, "Error enumerating SQL result", sqle );
            } catch (DSException e) {
                throw new DatabaseException(e);
            }
            finally {
                // Close errors are ignored, so an exception already raised in the try is the one
                // that propagates.
                if ( rs != null ) { try { rs.close(); } catch (SQLException sqle) { } }
            }
        }
        // reset the iterator
        iterator.reset();
        }
    }
    
    /**
     * Returns the first descriptor in map iteration order that has this short name and is declared
     * either on the given class or on "Object". When both exist, the iteration order decides which
     * one wins. Returns null when none matches.
     */
    private static DSPropDesc getInstancePropDesc(String nextClassName, String shortPropName, 
        Map instancePropDescs)
    {
        Iterator                        iter = instancePropDescs.values().iterator();
        
        while (iter.hasNext())
        {
            DSPropDesc                      desc = (DSPropDesc) iter.next();
            
            if (desc.getName().equals(shortPropName) && desc.getDeclaredClassName().equals(nextClassName))
                return desc;
            if (desc.getName().equals(shortPropName) && desc.getDeclaredClassName().equals("Object"))
                return desc;
        }
        
        return null;
    }
    
    /**
     * Returns true as soon as one class among the chunk's handles lacks a descriptor for some name
     * in the select set. Returns false when every class has them all. It reads the static classes
     * map, not the map passed to addPropertiesToResult.
     */
    private static boolean reallyHasInstanceProperties(HashMap hits, DSSelectSet ss)
    {
        boolean                         foundThemAll;
        HashSet                         classNames = new HashSet();
        Iterator                        iter = hits.keySet().iterator();
        
        while (iter.hasNext())
        {
            classNames.add(((DSHandle) iter.next()).getClassName());
        }
        
        iter = classNames.iterator();
        while (iter.hasNext())
        {
            DbClass                         dbClass = (DbClass) classes.get(iter.next());
            foundThemAll = true;
            
            Iterator                        ssIter = ss.iterator();
            while (ssIter.hasNext())
            {
                String                          propName = (String) ssIter.next();
                if (dbClass.getPropDesc(propName) == null)
                {
                    foundThemAll = false;
                    break;
                }
            }
            
            if (! foundThemAll)
                return true;
        }
            
        return false;
    }
    
}
