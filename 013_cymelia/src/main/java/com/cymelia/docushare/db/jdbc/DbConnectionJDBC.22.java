package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkLabels;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class DbConnectionJDBC implements DbConnection {
	
    private static String providerName = "";
    
    private static DSLogger logger = null;
	
    /**
     * The last query handed to the database.
     */
    public String currentQuery = null;

    /**
     * Collects the labels of the given class, followed by those of "Object".
     * @throws DSException 
     * @throws DatabaseException  
     */
    public DbClassLabels getLabels(String className, Locale locale) throws DatabaseException,
            DSException {
        // Class labels are read first and "Object" labels second into one DbClassLabels, so what
        // the class defines is collected ahead of the inherited base labels.
        DbClassLabels labelObject = new DbClassLabels();
        getLabels(className, locale, labelObject);
        getLabels("Object", locale, labelObject);
        return labelObject;
    }

    /**
     * @throws DSException 
     * @throws DatabaseException 
     */
    public Map getLinkLabels(Locale locale) throws DatabaseException, DSException {
        Map linkLabels;
        ResultSet rs = null;
        try {
            linkLabels = new HashMap();
            // Every known link type gets an empty DbLinkLabels first, so string-table rows whose
            // key is a known link find an object to fill.
            Iterator linksIter = getLinks().keySet().iterator();
            while (linksIter.hasNext()) {
                linkLabels.put(linksIter.next(), new DbLinkLabels());
            }
            //query the string table for the links
            if (logger.isDebugEnabled()) {
                logger.debug("Doing the string table query string for links as a prepared statement");
            }
            rs = executeGetLinkLabelsPS(locale);
            while (rs.next()) {
                String stringType = rs.getString("stringType");
                String stringKey = rs.getString("stringKey");
                String stringValue = rs.getString("stringValue");
                // A stringKey that is not among getLinks() gives null here, and the setter below
                // then throws, which ends up as DatabaseException 1524.
                DbLinkLabels labelObj = (DbLinkLabels) linkLabels.get(stringKey);
                if (stringType.equals("link type name")) {
                    labelObj.setLinkName(stringValue);
                } else if (stringType.equals("link source name")) {
                    labelObj.addLinkSourceLabel(stringValue);
                } else if (stringType.equals("link source help")) {
                    labelObj.addLinkSourceHelp(stringValue);
                } else if (stringType.equals("link destination name")) {
                    labelObj.addLinkDestinationLabel(stringValue);
                } else if (stringType.equals("link destination help")) {
                    labelObj.addLinkDestinationHelp(stringValue);
                } else {
                    logger.info("WARNING: got something else while looking for link labels: " + stringType);
                }
                // Re-putting the same object under the same key leaves the map unchanged; it only
                // keeps the entry in place.
                linkLabels.put(stringKey, labelObj);
            }
            return linkLabels;
        } catch (Exception e) {
            logger.error("DbConnection.getLinkLabels: caught exception "
                    + e.getClass().getName() + " with message: " + e.getMessage());
            throw new DatabaseException(1524, "getLinkLabels ", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {}
        }
    }

    /**
     * @throws DatabaseException 
     */
    private String getStringTableString(String stringType, String stringKey,
            String applicableClass, Locale locale) throws DatabaseException {
        //Note:  StringKeys can only be 64 characters, so shorten it if necessary
        if (stringKey.length() > 64) {
            stringKey = Integer.toString(stringKey.hashCode());
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Doing the getStringTableString query string as a prepared statement");
        }
        ResultSet rs = null;
        try {
            rs = executeGetStringTableStringPS(stringKey,stringType,locale);
            if (rs.next()) {
                return rs.getString("stringValue");
            } else // no match
            {
                return null;
            }
        } catch (Exception e) {
            logger.error("DbConnection.getStringTableString: caught exception "
                    + e.getClass().getName() + " with message: " + e.getMessage());
            throw new DatabaseException(1500, "getStringTableString ", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {}
        }
    }

    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    private void setStringTableString(String stringType, String stringKey,
            String applicableClass, Locale locale, String value, DbMembership caller) throws DatabaseException, DSAuthorizationException {
		//Note:  StringKeys can only be 64 characters, so shorten it if necessary
		if( stringKey.length() > 64 ) {
			stringKey = Integer.toString( stringKey.hashCode() );
		}
        Statement st = getStatement();
		ArrayList batchStrings = new ArrayList();
        try {
            // first, does the string exist?
            boolean stringExists = false;
            // The existence check only decides whether a DELETE is queued ahead of the INSERT; a
            // lookup failure is swallowed and treated as "not there", so only the INSERT runs.
            try {
                stringExists = getStringTableString( stringType, stringKey,
                                                     applicableClass, locale ) != null;
            } catch( Exception e ) {
                // a failed lookup counts as not existing
            }
            if( logger.isDebugEnabled() ) {
                logger.debug( "does the string exist? " + stringExists );
            }

            // The DELETE is queued before the INSERT in the same batch, so the old row is gone
            // before the new one is added; reversing the order would remove the value just
            // written.
            if( stringExists ) {
                //if so, delete that string entry
                StringBuffer delete = new StringBuffer();
                delete.append( "DELETE FROM StringTable " );
                delete.append( "WHERE ( locale = '" );
                delete.append( Utils.escapePropValue( String.valueOf( locale ) ) );
                delete.append( "' AND stringType = '" );
                delete.append( Utils.escapePropValue( stringType ) );
                delete.append( "' AND stringKey = '" );
                delete.append( Utils.escapePropValue( stringKey ) );
                delete.append( "' AND applicableClass = '" );
                delete.append( Utils.escapePropValue( applicableClass ) );
                delete.append( "' )" );
                if( logger.isDebugEnabled() ) {
                    logger.debug( "Here's the setStringTableString DELETE statement: " + delete.toString() );
                }
                try {
                    batchStrings.add( delete.toString() );
                } catch( Exception e ) {
                    logger.error( "double rats.  Got an exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
                    throw new DatabaseException( 1510, "unable to remove - setStringTableString/insert",
                                                 e );
                }
            }

            //now to make an insert statement
            StringBuffer update = new StringBuffer();

            // Insert the label into the String table
            update.append( "INSERT INTO StringTable VALUES ( '" );
            update.append( Utils.escapePropValue( String.valueOf( locale ) ) );
            update.append( "', '" );
            update.append( Utils.escapePropValue( stringType ) );
            update.append( "', '" );
            update.append( Utils.escapePropValue( applicableClass ) );
            update.append( "', '" );
            update.append( Utils.escapePropValue( stringKey ) );
            // SQLServer and MSDE get an N'' literal so the value is sent as Unicode, matching the
            // NVARCHAR columns typeMapper produces for those providers.
            if( providerName.equals( "SQLServer" ) || providerName.equals( "MSDE" ) ) {
                update.append( "', N'" );
            } else {
                update.append( "', '" );
            }
            update.append( Utils.escapePropValue( value ) );
            update.append( "' )" );
            if( logger.isDebugEnabled() ) {
                logger.debug( "Here's the setStringTableString UPDATE string: " + update.toString() );
            }
            try {
                batchStrings.add( update.toString() );
				// Both statements go through one retryable batch call; any failure is reported as
				// DatabaseException 1510 and the statement is closed in the finally block.
				retryableExecuteBatch( st, batchStrings );
            } catch( Exception e ) {
                logger.error( "rats.  Got an exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
                throw new DatabaseException( 1510, "unable to insert - setStringTableString/update", e );
            }
        } finally {
            try {
                st.close();
            } catch (SQLException sqle) {}
        }
    }

    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setClassLabel(String className, String label, Locale locale, DbMembership caller) throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("class name", className, className, locale, label, caller);
    }

    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setClassLabelPlural(String className, String label, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("class name plural", className, className, locale, label, caller);
    }

    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setLinkTypeLabel(String linkType, String label, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("link type name", linkType, "", locale, label, caller);
    }

    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setLinkSourceLabel(String linkType, String label, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("link source name", linkType, "", locale, label, caller);
    }

    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setLinkSourceHelp(String linkType, String help, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("link source help", linkType, "", locale, help, caller);
    }

    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setLinkDestinationLabel(String linkType, String label, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("link destination name", linkType, "", locale, label, caller);
    }

    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     */
    public void setLinkDestinationHelp(String linkType, String help, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        setStringTableString("link destination help", linkType, "", locale, help, caller);
    }

    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     * note:  propDescFullName will be something like RichTextContent.richTextVersion
     */
    public void setPropDescLabel(String propDescFullName, String label, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        String className = propDescFullName.substring( 0,
                propDescFullName.indexOf( "." ) );
        setStringTableString( "property name", propDescFullName, className,
                locale, label, caller );
    }

    /**
     * @throws DSAuthorizationException 
     * @throws DatabaseException 
     * note:  propDescFullName will be something like RichTextContent.richTextVersion
     */
    public void setPropDescHelp(String propDescFullName, String help, Locale locale, DbMembership caller)  throws DatabaseException, DSAuthorizationException {
        //if it already exists in the string table, replace it
        //otherwise, insert a new label into the string table
        String className = propDescFullName.substring( 0,
                propDescFullName.indexOf( "." ) );
        setStringTableString( "property help", propDescFullName, className,
                locale, help, caller );
    }

    /**
     * @throws DSException 
     */
    public String[] getLabelLanguages() throws DSException {
        String[] languages;
        ResultSet rs = null;
        try {
            rs = executeGetLabelLanguagesPS();
            ArrayList labels = new ArrayList();
            while (rs.next()) {
                labels.add(rs.getString("locale"));
            }
            languages = (String[]) labels.toArray(new String[labels.size()]);
            return languages;
        } catch (SQLException e) {
            logger.error("DbConnection.ownedContentSize: caught exception "
                    + e.getClass().getName() + " with message: " + e.getMessage());
            throw new DatabaseException(1502, "Error enumerating SQL result",
                    e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {}
        }
    }
    
    /**
     * Variables for getUniqueColumnName
     */
    private static int LEGAL_COLUMN_NAME_LENGTH = 30;

    /**
     * private helper method for getUniqueColumnName.
     * It receives a class name and a property name to mash
     * together to make a column name.  That combo, separated
     * by an underbar, may be longer than 30 characters though,
     * which is illegal in many relational DBMS's.
     *
     * This method shrinks things so that the full mashup
     * still fits within those limits.
     */

    private String makeColumnNameLegalLength( String className,
                                             String propName ) {
        String theClass = className;
        String theProp = propName;
        int truncateClassHere = theClass.length();
        int truncatePropHere = theProp.length();

        // The class part is cut one character at a time until it is a single character; only then
        // is the property part cut. With the limit of 30, "VeryLongClassNameForTesting" + "_" +
        // "title" (33 chars) becomes "VeryLongClassNameForTest_title" (30 chars).
        while( (theClass + "_" + theProp).length() > LEGAL_COLUMN_NAME_LENGTH ) {
            if( theClass.length() > 1 ) {
                truncateClassHere--;
                theClass = theClass.substring( 0, truncateClassHere );
            } else {
                truncatePropHere--;
                theProp = theProp.substring( 0, truncatePropHere );
            }
        }
        return (theClass + "_" + theProp);
    }

    /**
     * @param finalColumns - Class/Propdesc name pairs against final database col names.
     * @param className - Class whose final database column this is.
     * @param propName - Property whose final database column this is.
     * @param currentColumnName - This is the current column name, if any.
     *                            if this isn't null, then check to see that it is still
     *                            valid.  If this is the right column name, just return it.
     * @return - something which ends up with a value which you can plug as a database
     *           column name and which is derived from a combo of the classname and property
     *           name.  These are sensitive to collisions, case, and length.
     */
    private String getUniqueColumnName( Map finalColumns, String className,
                                        String propName, String currentColumnName ) {
        // An existing column name is kept when it has no underbar, or when the text before its
        // first underbar is not a prefix of the class name, i.e. it was not built from this class.
        if( currentColumnName != null ) {
            //if the current column name is unprefixed or does not have the className in it
            //send back the current column name
            int underbarIndex = currentColumnName.indexOf( "_" );
            if( underbarIndex == -1 ) {
                return currentColumnName;
            } else {
                String couldBeClassName = currentColumnName.substring( 0, underbarIndex );
                // startsWith is used because makeColumnNameLegalLength may have shortened the
                // class part, e.g. column "Doc_title" still belongs to class "Document".
                if( !className.startsWith( couldBeClassName ) ) {
                    return currentColumnName;
                }
            }
        }

          //otherwise, find a new, unique one.
          String longPropName = className + "." + propName;
          boolean keepTrying;

          // Builds first candidate column name:
          String columnName = makeColumnNameLegalLength( className, propName );

          // When a column name collision occurs, I'll try making new column names
          // by prefixing some other character combination to make things unique.
          // First, I'll prefix the property name with the number 2
          int tries = 2;

          while( true ) {
              keepTrying = false;
              Iterator iter = finalColumns.entrySet().iterator();
              while( iter.hasNext() ) {
                  Map.Entry nextEntry = (Map.Entry) iter.next();
                  // A match counts as a collision only when it belongs to a different
                  // Class.Property key, so a property that already owns this column name gets it
                  // back.
                  if( nextEntry.getValue().equals( columnName ) &&
                          !nextEntry.getKey().equals( longPropName ) ) {
                      keepTrying = true;
                      break;
                  }
              }
              if( !keepTrying ) {
                  return columnName;
              }

              //concatenate number "tries" with the label and truncate it to 30 characters
              columnName = makeColumnNameLegalLength( className,
                      Integer.toString( tries++ ) + propName );
          }
    }
    
    /**
     * This method is a wrapper for the other typeMapper
     * method.  It breaks a PropDesc up into its two relevant
     * fields, type and size.
     *
     * Returns the SQL data type that this PropDesc's .class
     * would map to with the given vendor.  This value should
     * be something like "VARCHAR( 1000 )".
     */
     private String typeMapper( DSPropDesc propDesc ) {
        int size = 0;

         // These six types are the string-like ones (see isStringLike) and are cast to
         // DSStringPropDesc to read their size; the other types pass size 0, which typeMapper
         // ignores.
         if( ( ( propDesc.getType() == 10 ) ||
                 ( propDesc.getType() == 12 ) ||
                 ( propDesc.getType() == 13 ) ||
                 ( propDesc.getType() == 16 ) ||
                 ( propDesc.getType() == 15 ) ||
                 ( propDesc.getType() == 14 ) ) ) {
             size = ((DSStringPropDesc) propDesc).size();
         }
         return typeMapper(propDesc.getType(), size, providerName);
     }

    /**
     * Returns the SQL data type that this PropDesc type
     * would map to with the given vendor.  This value should
     * be something like "VARCHAR( 1000 )".
     *
     * If the type is string-like then size is used
     * to size the containing column, and it is ignored otherwise.
     */
     public static String typeMapper( int type, int size, String theProviderName ) {
         // Unknown types return the text "BAD DATA TYPE" rather than throwing, so callers get a
         // string that the database will reject in DDL.
         switch( type ) {

             case 10:
             case 12:
             case 13:
             case 16:
             case 14:
             case 15:
                 // SQLServer and MSDE use NVARCHAR for Unicode storage; all other providers get
                 // VARCHAR of the same size.
                 if( theProviderName.equals( "SQLServer" ) ||
                         theProviderName.equals( "MSDE" ) ) {
                     return "NVARCHAR( " + Integer.toString(size) + " )";
                 } else {
                     return "VARCHAR( " + Integer.toString(size) + " )";
                 }

             case 11:
                 if( theProviderName.equals( "SQLServer" ) ||
                         theProviderName.equals( "MSDE" ) ) {
                     return "ntext";
                 } else if( theProviderName.equals( "Oracle" ) ) {
                     return "CLOB";
                 } else
                     return "text";

             case 1:
                 return "INTEGER";

             // Type 20 is the menu type (cast to DSMenuPropDesc in getRemovedPropStrings) and is
             // always stored as a 2000-character string column.
             case 20:
                 if( theProviderName.equals( "SQLServer" ) ||
                         theProviderName.equals( "MSDE" ) ) {
                     return "NVARCHAR( 2000 )";
                 } else {
                     return "VARCHAR( 2000 )";
                 }

             case 2:
                 return "FLOAT";

             case 3:
                 return "NUMERIC(1)";

             case 4:
                 if( theProviderName.equals( "Oracle" ) ) {
                     return "DATE";
                 } else if( theProviderName.equals( "SQLServer" ) ||
                     theProviderName.equals( "MSDE" ) ) {
                     return "DATETIME";
                 } else {
                     return "TIMESTAMP";
                 }

             default:
                 return "BAD DATA TYPE";
         }
     }
     
     
    /**
     * The object removedDesc is about to be lost, so prepare to
     * remove its corresponding string table entries.
     * Adds a {class name, string key} pair to losingStrings for the
     * property itself and for its second-level entries, such as
     * boolean words or menu items.
     */

    private void getRemovedPropStrings( ArrayList losingStrings,
                                        DbClass removedClass,
                                        DSPropDesc removedDesc ) {
        //get the ones concerned with just the property
        losingStrings.add( new String[]{ removedClass.name,
                                         removedDesc.getFullName() } );
        //get any bools if it is a bool
        if( removedDesc.getType() == 3 ) {
            losingStrings.add( new String[]{ removedClass.name,
                                             removedDesc.getFullName() + ".true" } );
            losingStrings.add( new String[]{ removedClass.name,
                                             removedDesc.getFullName() + ".false" } );
        } else if( removedDesc.getType() == 20 ) {
            //if it is a menu type, remove stringtable entries like
            //     GeneralParam.paramType.Text - paramType is a menu with Text as one of its values
            String[] menuItems = ((DSMenuPropDesc)removedDesc).getMenuItems();
            for( int i = 0; i < menuItems.length; i++ ) {
                losingStrings.add( new String[]{ removedClass.name,
                                                 removedDesc.getFullName() + "." + menuItems[ i ] } );
            }
        }

    }
    
	/**
	 * Repairs data after a schema change: values of removed menu items are replaced
	 * with the default value (or deleted for multi-valued properties without a default),
	 * and values outside new min and max bounds are set to those bounds.
	 */
	 private boolean fixupErrantMenus( Statement st, ArrayList missingMenuPropValues,
											ArrayList minChanges,
											ArrayList maxChanges, String tableName ) throws DatabaseException {
		boolean somethingChanged = false;
		 for (int i = 0; i < missingMenuPropValues.size(); i++) {
			String missingMenuValue = (String)missingMenuPropValues.get( i );

			// Each entry is "Class.prop.menuValue.default", split at the first three dots; the
			// default is everything after the third dot, so it may itself contain dots, but the
			// menu value may not.
			int dot1At = missingMenuValue.indexOf( "." );
			String className = missingMenuValue.substring( 0, dot1At );
			int dot2At = missingMenuValue.indexOf( ".", dot1At + 1 );
			String propName = missingMenuValue.substring( dot1At + 1, dot2At );
			int dot3At = missingMenuValue.indexOf( ".", dot2At + 1 );
			String menuValue = missingMenuValue.substring( dot2At + 1, dot3At );
			String defaultValue = missingMenuValue.substring( dot3At + 1 );
 			// An empty default becomes the SQL literal null; otherwise it is quoted and escaped.
 			if( defaultValue.equals( "" ) ) {
				defaultValue = "null";
			} else {
				defaultValue = "'" + Utils.escapePropValue( defaultValue ) + "'";
			}

			// Properties with their own column are updated in the class table; the rest live as
			// rows in DSProp_table, where a missing default deletes the rows instead of setting
			// them to null.
			if( Utils.hasColumnMapping( className + "." + propName, className, getClasses() ) ) {
				String columnName = Utils.columnName( className + "." + propName, className, getClasses() );
				String query = "UPDATE " + tableName + " SET " + columnName + " = " + defaultValue +
							   " WHERE " + columnName + " = '" + Utils.escapePropValue( menuValue ) + "'";
				if( logger.isDebugEnabled() ) {
					logger.debug( "Here's a modifySchema SV missing menu update: " + query );
				}
				try {
					currentQuery = query;
					st.executeUpdate( query );
					somethingChanged = true;
				} catch (SQLException e) {
					logger.error("DbConnection.modifySchema: caught exception " +
								  e.getClass().getName() + " with message: " + e.getMessage() +
								  ", on this update: " + query );
					throw new DatabaseException( 1501, "Error updating for missing SV menus", e);
				}
			} else {
				StringBuffer update = new StringBuffer();
				if( defaultValue.equals( "null" ) ) {
					//It's a delete.
					update.append( "DELETE FROM DSProp_table WHERE handle_class = " );
					update.append( ClassIDMapper.fromClassName( className ) );
					update.append( " AND propName = '" );
					update.append( Utils.escapePropValue( propName ) );
					update.append( "' AND stringVal = '" );
					update.append( Utils.escapePropValue( menuValue ) );
					update.append( "'" );
				} else {
					// update
					update.append( "UPDATE DSProp_table SET stringVal = " );
					update.append( defaultValue );
					update.append( " WHERE handle_class = " );
					update.append( ClassIDMapper.fromClassName( className ) );
					update.append( " AND propName = '" );
					update.append( Utils.escapePropValue( propName ) );
					update.append( "' AND stringVal = '" );
					update.append( Utils.escapePropValue( menuValue ) );
					update.append( "'" );
				}
				if( logger.isDebugEnabled() ) {
					logger.debug( "Here's a modifySchema MV missing menu update: " + update.toString() );
				}
				try {
					currentQuery = update.toString();
					st.executeUpdate( update.toString() );
					somethingChanged = true;
				} catch (SQLException e) {
					logger.error("DbConnection.modifySchema: caught exception " +
								  e.getClass().getName() + " with message: " + e.getMessage() +
								  ", on this update: " + update.toString() );
					throw new DatabaseException( 1501, "Error updating for missing MV menus", e);
				}
			}
		 }
		 //clamp values to the new Min and Max Values
		 for (int i = 0; i < minChanges.size(); i++) {
			String minChange = (String)minChanges.get( i );

			// Min and max entries are comma separated: "Class,prop,oldValue,newValue"; oldValue is
			// parsed but not used in the update.
			int dot1At = minChange.indexOf( "," );
			String className = minChange.substring( 0, dot1At );
			int dot2At = minChange.indexOf( ",", dot1At + 1 );
			String propName = minChange.substring( dot1At + 1, dot2At );
			int dot3At = minChange.indexOf( ",", dot2At + 1 );
			String oldValue = minChange.substring( dot2At + 1, dot3At );
			String newValue = minChange.substring( dot3At + 1 );

			String columnName = Utils.columnName( className + "." + propName, className, getClasses() );
			// The bound is compared as a quoted literal, so the database applies its own
			// comparison and conversion for the column type.
			String query = "UPDATE " + tableName + " SET " + columnName +
					" = '" + Utils.escapePropValue( newValue ) + "' WHERE " + columnName + " < '" + Utils.escapePropValue( newValue ) + "'";
			if( logger.isDebugEnabled() ) {
				logger.debug( "Here's a modifySchema busted MIN value update: " + query );
			}

			try {
				currentQuery = query;
				st.executeUpdate( query );
				somethingChanged = true;
			} catch (SQLException e) {
				logger.error("DbConnection.modifySchema: caught exception " +
							  e.getClass().getName() + " with message: " + e.getMessage() +
							  " on this update: " + query );
				throw new DatabaseException( 1501, "Error querying for bad min values", e);
			}
		 }

		 for (int i = 0; i < maxChanges.size(); i++) {
			String maxChange = (String)maxChanges.get( i );

			int dot1At = maxChange.indexOf( "," );
			String className = maxChange.substring( 0, dot1At );
			int dot2At = maxChange.indexOf( ",", dot1At + 1 );
			String propName = maxChange.substring( dot1At + 1, dot2At );
			int dot3At = maxChange.indexOf( ",", dot2At + 1 );
			String oldValue = maxChange.substring( dot2At + 1, dot3At );
			String newValue = maxChange.substring( dot3At + 1 );
			String columnName = Utils.columnName( className + "." + propName, className, getClasses() );
			String query = "UPDATE " + tableName + " SET " + columnName +
					" = '" + Utils.escapePropValue( newValue ) + "' WHERE " + columnName + " > '" + Utils.escapePropValue( newValue ) + "'";

			if( logger.isDebugEnabled() ) {
				logger.debug( "Here's a modifySchema busted MAX value query: " + query );
			}
			try {
				currentQuery = query;
				st.executeUpdate( query );
				somethingChanged = true;
			} catch (SQLException e) {
				logger.error("DbConnection.modifySchema: caught exception " +
							  e.getClass().getName() + " with message: " + e.getMessage() +
							  ", on this update: " + query );
				throw new DatabaseException( 1501, "Error querying for bad max values", e);
			}
		 }
		// True when at least one statement ran, even if it matched no rows.
		return somethingChanged;
    }
	
	/**
	 * Whether the given property type is stored like a sized string.
	 */
	 private boolean isStringLike( int propDescType ) {
		return ( ( propDescType == 16 ) ||
				 ( propDescType == 12  ) ||
				 ( propDescType == 13 ) ||
				 ( propDescType == 14 ) ||
				 ( propDescType == 10 ) ||              
				 ( propDescType == 15 ) );
    }
	
	/**
	 * helper method.  Checks the given columnMap to see if any of its values matches the given
	 * columnName.
	 */
	 private static boolean haveColumn( Map columnMap, final String columnName ) {
		// Only the map's values are compared, so this checks whether any property already uses
		// columnName, whatever its key.
		Iterator iter = columnMap.values().iterator();
		while ( iter.hasNext() ) {
			String nextValue = (String) iter.next();
			if( nextValue.equals( columnName ) ) {
				return true;
			}
		}
		return false;
    }


}
