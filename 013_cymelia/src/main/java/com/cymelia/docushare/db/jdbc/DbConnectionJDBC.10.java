package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbInstancePropertyInfo;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class DbConnectionJDBC implements DbConnection {

  private static Map classes = null;
  private static String providerName = "";
  private static JDBCPropertyBean b;
  private static DSLogger logger = null;

  private Connection c;
  private int threshold = -1;
  public String currentQuery = null;



  /**
   * Loads the properties of one chunk of handles, restricted to the objects
   * the caller has read access to (or right 8 when not readableOnly).
   */
  private Map loadPropertiesFilteredChunk( ArrayList handles,
                                           DSSelectSet selectList,
                                           DbMembership caller,
                                           boolean readableOnly ) throws DatabaseException, DSException {

    // An empty chunk returns early and runs no query, because an empty handle list would leave the
    // OR group empty and the SQL invalid.
    if ( handles.size() == 0 ) {
        return new HashMap();
    }

    StringBuffer query = new StringBuffer();
    query.append("SELECT /* loadPropertiesFilteredChunk */ ");

    query.append(b.sqlHint("loadPropertiesFilteredChunk")+" ");

    query.append( Utils.generateSelect( selectList, getClasses(), true ));

    query.append(" FROM ");

      query.append(" DSObject_table, ACL_table ");

    query.append(" WHERE DSObject_table.handle_index = ACL_table.handle_index AND ");
    query.append(" DSObject_table.handle_class = ACL_table.handle_class AND (");

      Utils.appendHandleList( query, handles, 0, handles.size(), "DSObject_table.handle_class", "DSObject_table.handle_index" );

    query.append(" ) AND ( ");

    // readableOnly checks right 4 with the flag true, and otherwise right 8 with the flag false.
    if ( readableOnly )
      query.append( Utils.appendMembership( caller, 4, true ));
    else
      query.append( Utils.appendMembership( caller, 8, false ));

    // Deleted objects are left out of the result even when the ACL would allow them.
    query.append(") AND DSObject_table.Object_isDeleted = 0");

    if ( logger.isDebugEnabled() )
      logger.debug("Here's the loadPropertiesFilteredChunk query string: "+query.toString());


    Statement s = getStatement();
    ResultSet rs = null;

    try {

      try {
        rs = retryableExecuteQuery( s, query.toString() );
      } catch ( Exception e ) {
        logger.error("Got this exception doing the loadPropertiesFilteredChunk query: "+e.getClass().getName()+" with this message: "+e.getMessage());
        e.printStackTrace();
        throw new DatabaseException( 1501, "Error doing the loadPropertiesFilteredChunk query", e );
      }

      try {
        // Rows are read before the ResultSet is closed; setting rs to null afterwards keeps the
        // finally block from closing it a second time.
        Map results = Utils.retrieveResults( rs, selectList, getClasses(), providerName, 0, threshold );
        rs.close();
        rs = null;
        return results;
      } catch ( SQLException e ) {
        logger.error("DbConnection.loadProperties: caught exception " + e.getClass().getName() + " with message: " + e.getMessage() + ", while retrieving from this query: " + query.toString());
        throw new DatabaseException( 1502, "Error enumerating SQL result", e);
      }
    } finally {
        try {
            if (rs != null) rs.close();
        } catch (SQLException sqle) { }
        closeStatement(s);
    }
  }







  /**
   * Loads properties for a deleted dsObject.
   */
  public DbResultItem loadPropertiesDeleted( DSHandle theObject, DSSelectSet selectList, DbMembership caller ) throws DatabaseException, DSException, DSAuthorizationException {
    if (theObject == null) return null;

    // The final true and 1 are passed in the same way by the array overload above; only the first
    // item of the result is returned.
    return (loadProperties(new DSHandle[]{theObject}, selectList, caller, true, 1)).next();
  }

  /**
   * Load properties for a collection of deleted dsObjects
   */
  public DbResultIterator loadPropertiesDeleted( DSHandle[] handles,
                                                 DSSelectSet selectList,
                                                 DbMembership caller )
    throws DatabaseException, DSException, DSAuthorizationException {

    return loadProperties( handles, selectList, caller, true, 1 );
  }

  /**
   * Load properties for a collection of deleted dsObjects, without an
   * exception on ACL failure
   */
  public DbResultIterator loadPropertiesDeletedReadableObjects( DSHandle[] handles,
                                                 DSSelectSet selectList,
                                                 DbMembership caller )
    throws DatabaseException, DSException, DSAuthorizationException {

    return loadProperties( handles, selectList, caller, false, 1 );
  }



  /**
   * Saves the given properties of an object.
   */
  public void saveProperties( DSHandle thisObject, Map theseProperties, DbMembership caller, boolean setModifiedBy )
      throws DSException, DatabaseException, DSAuthorizationException {
      saveProperties(thisObject, theseProperties, null, null, caller, setModifiedBy);
  }


  /**
   * Saves the given properties of an object, together with its instance properties.
   *
   * @param setModifiedBy <code>true</code> when this is a modification to
   * content or properties (we'll set the modified date and by user info for
   * this object), otherwise the modifiedby and modifieddate info for this
   * specific object is left alone.
   */
  public void saveProperties(DSHandle thisObject,
                             Map theseProperties,
                             DbInstancePropertyInfo[] newInstanceProperties,
                             String[] toBeRemovedInstanceProperties,
                             DbMembership caller,
                             boolean setModifiedBy)
            throws DSException, DatabaseException, DSAuthorizationException {
    if ( logger.isDebugEnabled())
      logger.debug("getting this for 'summary': "+Utils.columnName("summary", thisObject.getClassName(), getClasses()));

    long startTime = System.currentTimeMillis();

    if (setModifiedBy) {

      // Set modified date to now
      Date now = new Date();
      // This changes the map the caller passed in, so the caller sees the added modified_date
      // entry.
      theseProperties.put("modified_date", now);
    }

    Map nonTextProps = new HashMap();
    Map textProps = new HashMap();
    Map maybeInstanceProperties = new HashMap();
    boolean savedSomeProperties = false;
    boolean careAboutRecords = Utils.careAboutRecords(new DSHandle[]{thisObject}, getClasses());

    // figure out which of the given properties are actually standard
    // properties and which ones we need to treat as instance properties
    String classname = thisObject.getClassName();
    // The class has to be registered in classes; otherwise thisClass is null and the loop below
    // fails.
    DbClass thisClass = (DbClass)classes.get(classname);
    Iterator propNameIter = theseProperties.keySet().iterator();
    while (propNameIter.hasNext()) {
        String nextPropName =(String)propNameIter.next();
        boolean foundPropDesc = false;
        for (int i = 0; i < thisClass.propDescs.length; i++) {
            DSPropDesc nextPropDesc = thisClass.propDescs[i];

            // The property can be given by its short name or its full name
            if (nextPropDesc.getName().equals(nextPropName)
                || nextPropDesc.getFullName().equals(nextPropName)) {

                foundPropDesc = true;

                // If this is a multi-valued property, we have to treat it
                // as an instance property.
                if (nextPropDesc.isMultiValued())
                    maybeInstanceProperties.put(nextPropName, theseProperties.get(nextPropName));

                // Text property, keyed by its full name
                else if (nextPropDesc.getType() == 11)
                    textProps.put(nextPropDesc.getFullName(), theseProperties.get(nextPropName));

                // Other standard property
                else
                    nonTextProps.put(nextPropName, theseProperties.get(nextPropName));

                // break out of this inner loop (over property descriptors)
                break;
            }
        }

        // A property that is not a standard one is treated as an instance property
        if (!foundPropDesc)
            maybeInstanceProperties.put(nextPropName, theseProperties.get(nextPropName));
    }


    Statement s = getStatement();
    ArrayList batchStrings = new ArrayList();

    try {

      StringBuffer update = null;
      // Only update DSObject_table when non-text properties are saved,
      // except on Oracle, where the update is always run.
      if (!nonTextProps.isEmpty() || (providerName.equals("Oracle"))) {
          update = new StringBuffer("UPDATE DSObject_table SET ");

          Iterator iter = nonTextProps.keySet().iterator();
          String appendThis = "";
          while ( iter.hasNext() ) {
            String propName = (String)iter.next();
            Object propValue = nonTextProps.get(propName);

            update.append(appendThis);
            update.append(getPropEqualsSQL(propName, propValue, thisClass, classname, providerName, false));

            appendThis = ", ";
          }

          // On Oracle, the text properties are also set to a blank in this update
          if (providerName.equals("Oracle")) {
          iter = textProps.keySet().iterator();
          while ( iter.hasNext() ) {
            String propName = (String)iter.next();
            String propValue = " ";

            update.append(appendThis);
            update.append(getPropEqualsSQL(propName, propValue, thisClass, classname, providerName, false));

            appendThis = ", ";
          }

          }

          update.append( " WHERE handle_class = " );
          update.append( ClassIDMapper.fromClassName(thisObject.getClassName()) );
          update.append( " AND DSObject_table.handle_index = " );
          update.append( thisObject.getIndex() );

            // Rows flagged as records match neither branch of the condition and are left
            // unchanged; a NULL flag counts as a non-record.
            if ( careAboutRecords ) {// records are not updated
                update.append(" AND ( ");
                update.append(Utils.columnName("isRecord", null, getClasses()));
                update.append(" <> 1 OR ");
                update.append(Utils.columnName("isRecord", null, getClasses()));
                update.append(" IS NULL ) ");
            }

          if ( logger.isDebugEnabled())
            logger.debug("Here's the saveProperty string: "+update.toString());

        batchStrings.add(update.toString());
        savedSomeProperties = true;
      }


      // Batch up the modified_by property update, if required.
      int[] updateCounts = null;
      if (setModifiedBy) {
        Utils.getModifiedByOnlySQL(thisObject, caller.getPrincipalHandle(), providerName, batchStrings);
      }

      updateCounts = retryableExecuteBatch( s, batchStrings );


      // An empty result is only an error when the DSObject_table update was part of the batch; a
      // batch that holds only the modified-by statement is not checked this way.
      if (updateCounts == null || updateCounts.length == 0) {
          if ( update != null ) {// we tried to do the update
              logger.error("Trouble doing update.  saveProperty string was: "+update.toString());
              throw new DatabaseException( 1510, "update failed" );
          }
      }
      else {
          if ( logger.isDebugEnabled())
              logger.debug("Update count is "+updateCounts[0]);

          // Only the first count is checked, and that is the DSObject_table update when one was
          // built. Zero rows can mean no access, a record, or a missing object, so decideProblem
          // is asked to tell these apart.
          if (updateCounts[0] == 0) {// no updates.  Let's grill the user.
              // check for no access or a record...
              int result = Utils.decideProblem( new DSHandle[]{thisObject}, 0, -1, s, getClasses(), careAboutRecords );
              if ((result != -1) && (result != 2)) {
                  if (result == 4) {
                      throw new DatabaseException( 1533, thisObject.toString());
                  }
                  throw new DSAuthorizationException( 5, "no access or illegal");
              }

              // now it's some kind of object non-existence really.  Throw an
              // accurate exception.
              throw new DatabaseException( 3, thisObject.toString());
          }
      }


      // When the main update did not run, its record guard did not apply either, so records are
      // checked for separately before any text or instance values get written.
      if ( !savedSomeProperties && careAboutRecords)
        assureNoRecords( new DSHandle[]{thisObject}, s );

        // Process any text properties that we need to save
        Iterator textIter = textProps.keySet().iterator();
        while ( textIter.hasNext() ) {
            // NOTE - use full names for consistency
            String fullPropName = (String)textIter.next();
            String textValue = (String)textProps.get( fullPropName );
            updateTextField( thisObject, fullPropName, textValue, s );
        }

        // Now process the instance properties
        storeInstanceProperties(thisObject,
                                thisClass,
                                maybeInstanceProperties,
                                newInstanceProperties,
                                toBeRemovedInstanceProperties,
                                caller,
                                s);
    } catch ( SQLException e ) {
      logger.error("Got this exception doing the saveProperties update: "+e.getClass().getName()+" with this message: "+e.getMessage());
      throw new DatabaseException( 1501, "saveProperties", e );
    } finally {
      closeStatement(s);
    }
    if ( logger.isDebugEnabled())
      logger.debug("Total time to do saveProperties is "+(System.currentTimeMillis()-startTime)+" ms");
  }

    // Store the instance properties for an object when its properties
    // are being saved
    private void storeInstanceProperties(DSHandle thisObject,
                                         DbClass thisClass,
                                         Map maybeInstanceProperties,
                                         DbInstancePropertyInfo[] newInstanceProperties,
                                         String[] toBeRemovedInstanceProperties,
                                         DbMembership caller,
                                         Statement s)
                throws SQLException, DatabaseException, DSException {

        // Descriptors of the instance property values that will be inserted
        ArrayList instanceUpdateInfo = new ArrayList();

        // The caller might be trying to update the values of existing
        // private/non-private instance properties. So we retrieve the
        // instance property descriptors to find out which ones they are.

        // These are the instance property descriptors that could possibly
        // match what the caller has passed in
        DSPropDesc[] instancePropDescs = null;

        // Every given property must be a standard property, an existing
        // instance property or a newly created one; otherwise this is an error
        if (maybeInstanceProperties.size() > 0) {
            instancePropDescs = getInstancePropDescs(thisObject, caller.getPrincipalHandle(), false, caller);

            Iterator iter = maybeInstanceProperties.keySet().iterator();

            while (iter.hasNext()) {
                String nextInstancePropName = (String)iter.next();

                // Try to figure out if this property belongs to the standard class property set.
                boolean foundIt = false;
                for (int i = 0; i < thisClass.propDescs.length; i++) {
                    DSPropDesc nextPropDesc = thisClass.propDescs[i];
                    if (nextPropDesc.getName().equals(nextInstancePropName)
                            || nextPropDesc.getFullName().equals(nextInstancePropName)) {
                        // Multi-valued standard properties reach this point too, because
                        // saveProperties routes them here; they are then stored as instance rows.
                        foundIt = true;
                        instanceUpdateInfo.add(new DbInstancePropertyInfo(nextPropDesc, false, null));
                        break;
                    }
                }


                // Perhaps this WAS an instance property
                if (!foundIt) {
                    // instancePropDescs is only filled when maybeInstanceProperties is not empty,
                    // and this loop only runs in that case.
                    for (int i = 0; i < instancePropDescs.length; i++) {
                        if (instancePropDescs[i].getName().equals(nextInstancePropName)) {
                            foundIt = true;
                            // An existing private instance property is stored with the caller as
                            // its owner; a shared one gets no owner.
                            instanceUpdateInfo.add(new DbInstancePropertyInfo(instancePropDescs[i], instancePropDescs[i].isPrivate(), instancePropDescs[i].isPrivate() ? caller.getPrincipalHandle() : null));
                            break;
                        }
                    }
                }

                // Perhaps it should be in the list of new instances
                if (!foundIt) {
                    if (newInstanceProperties != null) {
                        for (int i = 0; i < newInstanceProperties.length; i++) {
                            if (newInstanceProperties[i].getPropDesc().getName().equals(nextInstancePropName)) {
                                foundIt = true;
                                break;
                            }
                        }
                    }

                    if (!foundIt)
                        throw new DSException(1106, "This property: " + nextInstancePropName + " is neither a built-in nor an instance property on this object: " + thisObject + ".  Cannot save properties");

                }
            }
        }

        ArrayList nukeBatch = new ArrayList();
        if (toBeRemovedInstanceProperties != null) {
            for (int i = 0; i < toBeRemovedInstanceProperties.length; i++) {
                nukeBatch.add(
                        "DELETE FROM DSProp_table" +
                        " WHERE handle_class = " + ClassIDMapper.fromClassName(thisObject.getClassName())
                        + " AND handle_index = " + thisObject.getIndex()
                        + " AND propName = '" + String.valueOf(toBeRemovedInstanceProperties[i]).replace("'", "''") + "'"
                        + " AND ( ( isPrivate = 1 AND user_handle_class = " + ClassIDMapper.fromClassName(caller.getPrincipalHandle().getClassName()) + " AND user_handle_index = " + caller.getPrincipalHandle().getIndex() + " ) OR ( isPrivate = 0 ) )");

                // Also remove the rows from the InstanceStringTable corresponding to this stuff
                nukeBatch.add(
                        "DELETE FROM InstanceStringTable" +
                        " WHERE handle_id = " + HandleHelper.idFromHandle(thisObject)
                        + " AND stringKey = '" + String.valueOf(toBeRemovedInstanceProperties[i]).replace("'", "''") + "'"
                        + " AND ( ( isPrivate = 1 AND user_handle_id = " + HandleHelper.idFromHandle(caller.getPrincipalHandle()) + " ) OR ( isPrivate = 0 ) )");
            }
        }

        Iterator iter = maybeInstanceProperties.keySet().iterator();
        while (iter.hasNext()) {
            String nextPropName =(String)iter.next();

            // The old values of the given properties are removed,
            // because the new values will be inserted a bit later.
            nukeBatch.add (
                    "DELETE FROM DSProp_table" +
                    " WHERE handle_class = " + ClassIDMapper.fromClassName(thisObject.getClassName())
                    + " AND handle_index = " + thisObject.getIndex()
                    + " AND propName = '" + String.valueOf(nextPropName).replace("'", "''") + "'"
                    + " AND ( ( isPrivate = 1 AND user_handle_class = " + ClassIDMapper.fromClassName(caller.getPrincipalHandle().getClassName()) + "  AND user_handle_index = " + caller.getPrincipalHandle().getIndex() + " ) OR ( isPrivate = 0 ) )")
                 ;

        }

        // do the remove batch
        if ( logger.isDebugEnabled()) {
            if (nukeBatch.size() == 0)
                logger.debug("Saveproperties:  no instance properties to remove");
       else
                for (int i =0; i < nukeBatch.size(); i++)
                    logger.debug("SaveProperties: Next instance delete batch: "+nukeBatch.get(i));
        }

        // The deletes have to run before the inserts below, or a property that is being rewritten
        // would end up with both its old and its new value rows.
        if (nukeBatch.size() > 0)
            retryableExecuteBatch(s, nukeBatch);

        // Inserts run after the deletions
        ArrayList insertBatch = new ArrayList();

        // Text property instances are not batched; they are inserted
        // one by one with a prepared statement
        ArrayList textInstances = new ArrayList();

        // Label and help text rows for the InstanceStringTable, inserted
        // with a prepared statement
        ArrayList stringRows = new ArrayList();

        // We have to store labels and help values
        if (newInstanceProperties != null) {
            for (int i = 0; i < newInstanceProperties.length; i++) {

                // Add to the instance property info list, whose values are inserted below
                instanceUpdateInfo.add(newInstanceProperties[i]);

                // Store the label and help text for this property in the
                // InstanceStringTable, one row for each locale
                DSPropDesc nextDesc = newInstanceProperties[i].getPropDesc();
                Locale[] locales = nextDesc.getLabelLanguages();
                // One row is written per locale and per kind of text; for example, two label
                // languages that both have a label and help text give four rows for one new
                // property.
                for (int j = 0; j < locales.length; j++) {
                    // Property labels
                    String label = nextDesc.getPropLabel(locales[j]);
                    if (label != null) {
                        stringRows.add(new String[] {
                                locales[j].toString(),
                                "property name",
                                (nextDesc.isPrivate() ? "1" : "0"),
                                String.valueOf(nextDesc.getName()),
                                label });
                    }


                    // Property help text
                    String helpText = nextDesc.getPropHelpText(locales[j]);
                    if (helpText != null) {
                        stringRows.add(new String[] {
                                locales[j].toString(),
                                "property help",
                                (nextDesc.isPrivate() ? "1" : "0"),
                                String.valueOf(nextDesc.getName()),
                                helpText });
                    }
                }
            }
        }

        // Insert the label and help text rows
        if (stringRows.size() > 0) {
            // Labels and help text are bound as parameters and not pasted into the SQL, so quotes
            // in free text need no escaping.
            String stringInsert = "INSERT INTO InstanceStringTable ( locale, stringType, handle_id, isPrivate, user_handle_id, stringKey, stringValue ) VALUES ( ?, ?, ?, ?, ?, ?, ? )";
            PreparedStatement sp = c.prepareStatement( stringInsert );
            currentQuery = stringInsert;
            try {
                for (int i = 0; i < stringRows.size(); i++) {
                    String[] row = (String[])stringRows.get(i);
                    sp.setString(1, row[0]);
                    sp.setString(2, row[1]);
                    // handle_id is bound as a string, while user_handle_id is bound as a long just
                    // below.
                    sp.setString(3, Long.toString(HandleHelper.idFromHandle(thisObject)));
                    sp.setString(4, row[2]);
                    // Only private rows name an owner; for shared rows user_handle_id is set to
                    // SQL NULL, so the removal statements that match on isPrivate = 0 still reach
                    // them.
                    if ("1".equals(row[2]))
                        sp.setLong(5, HandleHelper.idFromHandle(caller.getPrincipalHandle()));
                    else
                        sp.setNull(5, Types.BIGINT);
                    sp.setString(6, row[3]);
                    sp.setString(7, row[4]);
                    sp.executeUpdate();
                }
            } finally {
                sp.close();
            }
        }

        // Now process each property and see where it should go
        for (int i = 0; i < instanceUpdateInfo.size(); i++) {
            DbInstancePropertyInfo propInfo = (DbInstancePropertyInfo)instanceUpdateInfo.get(i);

            // Text properties are kept aside; the others are added to the insert batch
            if (propInfo.getPropDesc().getType() == 11)
                textInstances.add(propInfo);
            else {
                generateInstancesInsert(insertBatch, thisObject, propInfo, maybeInstanceProperties, caller);
            }
        }

        // do the insert batch
        if ( logger.isDebugEnabled()) {
            if (insertBatch.size() == 0)
                logger.debug("Saveproperties:  no instance properties to insert");
            else
                for (int i =0; i < insertBatch.size(); i++)
                    logger.debug("SaveProperties: Next instance insert batch: "+insertBatch.get(i));
        }

        if (insertBatch.size() > 0)
            retryableExecuteBatch(s, insertBatch);

        // Insert the text property instances
        for (int i = 0; i < textInstances.size(); i++) {
            DbInstancePropertyInfo nextInfo = (DbInstancePropertyInfo)textInstances.get(i);

            // Take the value from the property list we were given.  See if it's an array.
            //If it is not an array, stick it in one.
            Object maybeValue = maybeInstanceProperties.get(nextInfo.getPropDesc().getName());
            String[] values = null;
            // A value of any type other than String or String[] fails this cast with a
            // ClassCastException.
            if (maybeValue instanceof String[])
                values = (String[])maybeValue;
            else
                values = new String[] {(String)maybeValue};

            // set up the prepared statement here
            String insertString = null;
            PreparedStatement p = null;
            // The ordering field is always set to 0
            if (nextInfo.getPropDesc().isPrivate())
                insertString = "INSERT INTO DSProp_table( handle_class, handle_index, isPrivate, user_handle_class, user_handle_index, propName, type, ordering, textVal ) VALUES( ?, ?, 1, ?, ?, ?, 11, ?, ? )";
            else
                insertString = "INSERT INTO DSProp_table( handle_class, handle_index, isPrivate, propName, type, ordering, textVal ) VALUES( ?, ?, 0, ?, 11, ?, ? )";
            p = c.prepareStatement( insertString );
            currentQuery = insertString;

            // Just insert each one
            for (int j = 0; j < values.length; j++) {
                // Bound on every pass because the same prepared statement is reused for each
                // value; for private properties the user handle fills slots 3 and 4, which shifts
                // name, ordering and text to 5, 6 and 7.
                p.setInt(1, ClassIDMapper.fromClassName(thisObject.getClassName()));
                p.setLong(2, thisObject.getIndex());

                if (nextInfo.getPropDesc().isPrivate()) {
                    p.setInt( 3, ClassIDMapper.fromClassName( caller.getPrincipalHandle().getClassName() ) );
                    p.setLong( 4, caller.getPrincipalHandle().getIndex() );
                    p.setString( 5, nextInfo.getPropDesc().getName() );
                    p.setInt( 6, 0 );
                    StringReader valueWriter = new StringReader(values[j]);
                    // The declared stream length is the character count of the value, so the
                    // driver reads exactly the whole string.
                    p.setCharacterStream(7, valueWriter, values[j].length());
                } else {
                    p.setString(3, nextInfo.getPropDesc().getName());
                    p.setInt( 4, 0 );
                    StringReader valueWriter = new StringReader(values[j]);
                    p.setCharacterStream(5, valueWriter, values[j].length());
                }

                p.executeUpdate();
            }

            p.close();
        }

    }

}
