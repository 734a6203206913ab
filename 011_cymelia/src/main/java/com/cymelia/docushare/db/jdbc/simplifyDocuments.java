/*
 * Converts eligible documents into simple documents by deleting their one version and one
 * rendition directly in the repository database over JDBC, then re-keying the rendition's content
 * entries to the document's handle. simplify runs one long, strictly ordered sequence on a single
 * Statement. It refuses to start if a server answers, then builds scratch tables that narrow
 * document handles down to document-version and document-rendition pairs. It then either reports
 * the counts those pairs imply or deletes the paired objects from each related table. Each scratch
 * table feeds the next, so the steps must keep their order, and the pair tables must outlive every
 * delete that reads them.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.DSFactorySpiImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

// This code is empowered to throw and change the database.
public class simplifyDocuments
{
    /**
     * Runs the whole conversion. With reportMode true it stops once the pair tables are filled and
     * prints what would be removed; with false it changes the database. Any SQL failure propagates
     * to main after the finally block closes the result set, statement and connection. Nothing in
     * this method undoes the steps that already ran before the failure.
     */
    private void simplify( boolean reportMode )
        throws Exception
    {
        // make sure DS is not running
        try
        {
            // If createServer returns normally, a server answered at the configured DSServer
            // address, so the method prints an error and returns before opening the database. Any
            // exception from these three steps is taken to mean the server is down, including a
            // failure to build the locator or to read the address.
            DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
            ServiceLocator sl =
                ConfigLocatorFactory.createServiceLocator(System.getProperties());
            String serverUrl =
                sl.getAddress("DSServer", 0);

            factorySPI.createServer( serverUrl );
            System.out.println( "simplifyDocuments: Error: "+
                                "DocuShare is currently running.  This app "+
                                "cannot run at the same "+
                                "time.  Please stop DocuShare and retry." );
            return;
        }
        catch ( Exception allowed )
        {
            System.out.println( "simplifyDocuments: "+
                                "Verified that DocuShare is not running." );
        }

        // Declared outside the try so the finally block can close whichever of them were actually
        // opened before a failure.
        DatabaseJDBC         db = null;
        JDBCPropertyBean      b = null;
        Connection            c = null;
        Statement             s = null;
        ResultSet            rs = null;
        int dbMajorVersion      = 0;
        boolean ssFullTextIsInstalled = false;

        try
        {
            // The drivers are started before the connection is requested; that connection and its
            // one Statement then carry every query and update below.
            db = new DatabaseJDBC( true );

            // Start the JDBC driver(s).
            db.startDrivers();

            c = db.getRealConnection();
            s = c.createStatement();

            // The provider name from this bean picks the column types of each scratch table. It is
            // compared by exact, case-sensitive string equality against the six names below.
            b = (JDBCPropertyBean) db.getConfig( "123" );

            System.out.println();
            // The same counts are printed again at the end, so the operator can compare the object
            // and draft-link totals from before and after the run.
            dumpQuantities( s, "Starting quantities:" );
            System.out.println();

            // Clean up from a failed run.
            try
            {
                // Each drop has its own try because dropping a missing table throws; catching it
                // only prints a note, and the next drop still runs. Report mode returns while
                // DocVer_table and DocRend_table still exist, so these drops also clear those
                // tables before the next run.
                s.executeUpdate( "DROP TABLE DocParentTemp_table" );
            }
            catch ( Exception ignoreErrors )
            {
                System.out.println( "Assured that we do not have a "+
                                    "leftover "+
                                    "'DocParentTemp_table' from a previous run" );
            }

            try
            {
                s.executeUpdate( "DROP TABLE SingleChildDocsTemp_table" );
            }
            catch ( Exception ignoreErrors )
            {
                System.out.println( "Assured that we do not have a "+
                                    "leftover "+
                                    "'SingleChildDocsTemp_table' from a previous run" );
            }

            try
            {
                s.executeUpdate( "DROP TABLE DocVer_table" );
            }
            catch ( Exception ignoreErrors )
            {
                System.out.println( "Assured that we do not have a "+
                                    "leftover "+
                                    "'DocVer_table' from a previous run" );
            }

            // Do the Rendition temp table...
            try
            {
                s.executeUpdate( "DROP TABLE DocRend_table" );
            }
            catch ( Exception ignoreErrors )
            {
                System.out.println( "Assured that we do not have a "+
                                    "leftover "+
                                    "'DocRend_table' from a previous run" );
            }

            // And the content engine temp table...
            try
            {
                s.executeUpdate( "DROP TABLE CE_TEMP_table" );
            }
            catch ( Exception ignoreErrors )
            {
                System.out.println( "Assured that we do not have a "+
                                    "leftover "+
                                    "'CE_TEMP_table' from a previous run" );
            }

            // Build the table, based on db-specific types
            String docParentTempCreateStatement = "";

            // Oracle gets INTEGER handle columns, while the five other listed providers get
            // BIGINT. Any other provider returns here, before any scratch table is created. That
            // is why the later provider chains need no else branch: their create strings can never
            // be left empty.
            if ( b.getProviderName().equals( "Oracle" ))
            {
                docParentTempCreateStatement = "CREATE TABLE DocParentTemp_table( "+
                      "handle_id INTEGER PRIMARY KEY )";
            }
            else if (( b.getProviderName().equals( "postgresql" )) ||
                     ( b.getProviderName().equals( "DB2" )) ||
                     ( b.getProviderName().equals( "SQLServer" )) ||
                     ( b.getProviderName().equals( "MSDE" )) ||
                     ( b.getProviderName().equals( "MySQL" )) )
            {
                docParentTempCreateStatement = "CREATE TABLE DocParentTemp_table( "+
                      "handle_id BIGINT PRIMARY KEY )";
            }
            else
            {
                System.out.println( "Failure: Unrecognized provider: "+
                                    b.getProviderName() );
                return;
            }

            System.out.println( "Creating the table to hold all doc and clone "+
                                "handles: " );
            System.out.println( docParentTempCreateStatement + "\n" );
            s.executeUpdate( docParentTempCreateStatement );

            // Populate the table for all handle IDs based on Documents and clones
            String docParentPopulate =
                "INSERT INTO DocParentTemp_table( handle_id ) "+
                "SELECT handle_id FROM DSObject_table WHERE handle_class IN "+
                "( SELECT class_id FROM class_def_table WHERE originalName = 'Document' )";

            System.out.println(  "Success.  Populating the DocParentTemp_table: " );
            System.out.println( docParentPopulate + "\n" );
            // Collects every object whose class row has the originalName Document. Because the
            // class is matched by name, not by a fixed class id, the set follows whatever class_id
            // the database assigned to that class.
            s.executeUpdate( docParentPopulate );


            // Build the 'single child docs' table, based on db-specific types
            String singleChildTempCreate = "";

            if ( b.getProviderName().equals( "Oracle" ))
            {
                singleChildTempCreate = "CREATE TABLE SingleChildDocsTemp_table( "+
                      "handle_id INTEGER PRIMARY KEY )";
            }
            else if (( b.getProviderName().equals( "postgresql" )) ||
                     ( b.getProviderName().equals( "DB2" )) ||
                     ( b.getProviderName().equals( "SQLServer" )) ||
                     ( b.getProviderName().equals( "MSDE" )) ||
                     ( b.getProviderName().equals( "MySQL" )) )
            {
                singleChildTempCreate = "CREATE TABLE SingleChildDocsTemp_table( "+
                      "handle_id BIGINT PRIMARY KEY )";
            }

            System.out.println( "Success.  Creating the table to get all documents "+
                                "with one version, including drafts: " );
            System.out.println( singleChildTempCreate + "\n" );
            s.executeUpdate( singleChildTempCreate );


            // Populate the 'single child docs' table.  These are cool guys
            // to get rid of.  Their single version will be the simplified
            // doc's only version.
            String singleDocPopulate =
                "INSERT INTO SingleChildDocsTemp_table( handle_id ) "+
                "SELECT source_id FROM link_table WHERE source_id IN "+
                "( SELECT * from DocParentTemp_table )  "+
                " AND linkType IN ( 8, 9 ) GROUP BY source_id HAVING count(*) = 1 ";

            System.out.println(  "Success.  Populating the singleChildTempCreate table: " );
            System.out.println( singleDocPopulate + "\n" );
            // Counts each document's links of types 8 and 9 together and keeps only documents with
            // exactly one such link. Example: a single type-8 link gives a count of 1, so the
            // document enters. One type-8 plus one type-9 link gives 2, so it is excluded. A lone
            // type-9 link gives 1 and enters, to be removed by the next step.
            s.executeUpdate( singleDocPopulate );


            // remove any drafts from that guy
            String removeDrafts =
                "DELETE FROM SingleChildDocsTemp_table WHERE handle_id IN ( \t "+
                " SELECT d.handle_id FROM DocParentTemp_table d, link_table l WHERE "+
                "d.handle_id = l.source_id AND linkType = 9)";

            System.out.println(  "Success.  Now removing drafts from that table: " );
            System.out.println( removeDrafts + "\n" );
            // Removes any handle that is the source of a type-9 link, so only documents whose
            // single counted link is type 8 remain. The subquery joins through
            // DocParentTemp_table, so that table has to exist until this statement has run.
            s.executeUpdate( removeDrafts );


            // The parent table is no longer needed.
            System.out.println(  "Success.  Now dropping the DocParentTemp_table:" );
            System.out.println( "DROP TABLE DocParentTemp_table" + "\n" );
            // Nothing after this point reads the parent table, so it can go now; the pair tables
            // built next take over from it.
            s.executeUpdate( "DROP TABLE DocParentTemp_table" );


            // Build the DocVer table, based on db-specific types
            String docVerCreate = "";

            // Unlike the handle tables, this one has no key. Each document still appears once,
            // because the insert below adds one row per remaining document.
            if ( b.getProviderName().equals( "Oracle" ))
            {
                docVerCreate = "CREATE TABLE DocVer_table( "+
                      "doc_id INTEGER, "+
                      "version_id INTEGER ) ";
            }
            else if (( b.getProviderName().equals( "postgresql" )) ||
                     ( b.getProviderName().equals( "DB2" )) ||
                     ( b.getProviderName().equals( "SQLServer" )) ||
                     ( b.getProviderName().equals( "MSDE" )) ||
                     ( b.getProviderName().equals( "MySQL" )) )
            {
                docVerCreate = "CREATE TABLE DocVer_table( "+
                      "doc_id BIGINT, "+
                      "version_id BIGINT ) ";
            }

            System.out.println(  "Success.  Creating the table to hold doc-version pairs: " );
            System.out.println( docVerCreate + "\n" );
            s.executeUpdate( docVerCreate );

            // insert doc - version pairs into the table
            final String docVerInsert =
                "INSERT INTO DocVer_table( doc_id, version_id ) "+
                "SELECT s.handle_id, l.destination_id "+
                "  FROM SingleChildDocsTemp_table s, link_table l WHERE "+
                "s.handle_id = l.source_id    AND l.linkType = 8 ";

            System.out.println( "Success.  Now populating that table: " );
            System.out.println( docVerInsert + "\n" );
            // Pairs each remaining document with the destination of its one type-8 link. Since
            // each document kept by the steps above has exactly one such link, each document
            // contributes exactly one row.
            s.executeUpdate( docVerInsert );


            // The SingleChildDocs table is no longer needed.
            System.out.println( "Success.  Now dropping the "+
                                "SingleChildDocsTemp_table: " );
            System.out.println( "DROP TABLE SingleChildDocsTemp_table" + "\n" );
            s.executeUpdate( "DROP TABLE SingleChildDocsTemp_table" );

            // remove any versions from that guy that have multiple renditions
            String deleteFromDocVer =
                "DELETE FROM DocVer_table "+
                " WHERE version_id NOT IN "+
                "( \tSELECT source_id \tFROM link_table l \tWHERE source_id IN "+
                    "( SELECT version_id from DocVer_table ) \t"+
                    "  AND linkType = 10 \tGROUP BY source_id \tHAVING count(*) = 1 )";

            System.out.println(  "Success.  Now cleaning the multiple-rendition "+
                                 "versions from the DocVer_table: " );
            System.out.println( deleteFromDocVer + "\n" );
            // Keeps only versions that are the source of exactly one type-10 link. A version with
            // two type-10 links gives a count of 2, and a version with none forms no group; both
            // fall outside the subquery and are deleted. Only a count of 1 survives.
            s.executeUpdate( deleteFromDocVer );


            // FIND OUT WHETHER THE VERSION STORES THE VERSION NUMBER
            // IN THE PROP TABLE OR DOCUMENT TABLE
            final String     getVNumColumn =
                "SELECT columnName FROM propColumnMap WHERE className = 'Version' "+
                "AND propDescName = 'version_number'";

            String columnName = null;

            System.out.println(  "Success.  Now determining where 'version_number' is "+
                                 "stored: " );
            System.out.println( getVNumColumn + "\n" );
            rs = s.executeQuery( getVNumColumn );

            // If several propColumnMap rows match, the loop keeps the last one read. With no
            // matching row, columnName stays null, which selects the DSProp_table form of the
            // delete below.
            while( rs.next())
            {
                columnName = rs.getString( "columnName" );
            }
            rs.close();
            rs = null;

            if ( columnName != null )
            {
                System.out.println(  "Success.  Determined that the "+
                                     "'version_number' property is stored in the "+
                                     "DSObject_table in column "+ columnName );
            }
            else
            {
                System.out.println(  "Success.  Determined that the "+
                                     "'version_number' property is stored in the "+
                                     "DSProp_table" );
            }


            // Remove all versions from the docVer table only if they
            // don't have a number of 1, so they can be used as
            // Doc / rendition tuples
            String docVerDeleteQuery = "";

            // With a mapped column, the number is read from that DSObject_table column, whose name
            // is spliced into the SQL text as returned. Otherwise it comes from DSProp_table rows
            // named version_number, through intBoolVal. Either way only handle_class 5 rows are
            // checked, and a pair is removed only when a number other than 1 is found. A version
            // with no number row at all stays in DocVer_table.
            if ( columnName != null )
            {
                docVerDeleteQuery =
                    "DELETE FROM DocVer_table WHERE "+
                    "version_id IN ( \tSELECT handle_id  \t  FROM DSObject_table \t "+
                    "WHERE handle_class = 5 \t   AND "+ columnName +" != 1 ) ";
            }
            else
            {
                docVerDeleteQuery =
                    "DELETE FROM DocVer_table "+
                    " WHERE version_id IN ( \tSELECT handle_id \t  FROM DSProp_table \t   "+
                    "WHERE handle_class = 5 \t   AND propName = 'version_number' \t   "+
                    "AND intBoolVal != 1 )";
            }

            System.out.println(  "Removing versions from DocVer_table that don't "+
                                 "have a version_number of 1: " );
            System.out.println( docVerDeleteQuery + "\n" );
            s.executeUpdate( docVerDeleteQuery );

            // Build the DocRend table, based on db-specific types
            String docRendCreate = "";

            if ( b.getProviderName().equals( "Oracle" ))
            {
                docRendCreate = "CREATE TABLE DocRend_table( "+
                      "doc_id INTEGER, "+
                      "rendition_id INTEGER )  ";
            }
            else if (( b.getProviderName().equals( "postgresql" )) ||
                     ( b.getProviderName().equals( "DB2" )) ||
                     ( b.getProviderName().equals( "SQLServer" )) ||
                     ( b.getProviderName().equals( "MSDE" )) ||
                     ( b.getProviderName().equals( "MySQL" )) )
            {
                docRendCreate = "CREATE TABLE DocRend_table( "+
                      "doc_id BIGINT, "+
                      "rendition_id BIGINT )  ";
            }

            System.out.println(  "Success.  Now the DocVer_table has doc-version "+
                                 "pairs for all of the cool single-rendition versions.  "+
                                 "Making the "+
                                 "table to hold doc-rendition pairs: " );
            System.out.println( docRendCreate + "\n" );
            // rendition_id is the column the content-entry steps below match against ce_key, and
            // doc_id becomes the new ce_key.
            s.executeUpdate( docRendCreate );


            // insert doc - rendition pairs into the table
            final String docRendPopulate =
                "INSERT INTO DocRend_table( doc_id, rendition_id ) "+
                "SELECT d.doc_id, l.destination_id "+
                "  FROM DocVer_table d, link_table l "+
                " WHERE d.version_id = l.source_id "+
                "   AND l.linkType = 10";

            System.out.println( "Success: Now populating the DocRend_table: " );
            System.out.println( docRendPopulate + "\n" );
            // Each surviving version has exactly one type-10 link, so this adds exactly one
            // doc-rendition row for each row left in DocVer_table.
            s.executeUpdate( docRendPopulate );


            // -report:   just report how much stuff is in the system, and quit
            // short of this, we are changing the database.
            if ( reportMode )
            {
                // Report on how much stuff DS has, to judge how many of these
                // we will delete.
                rs = s.executeQuery( "SELECT class_name, COUNT(handle_class) FROM "+
                                     "DSObject_table d, class_def_table c WHERE "+
                                     "d.handle_class = c.class_id AND c.originalName "+
                                     "IN ( 'Document', 'Version', 'Rendition' ) "+
                                     "GROUP BY class_name" );

                // Column 2 is the unlabelled COUNT, so it is read by position. One line is printed
                // for each class among Document, Version and Rendition that has at least one
                // object.
                while ( rs.next() )
                {
                    String class_name = rs.getString( "class_name" );
                    int count = rs.getInt( 2 );
                    System.out.println( "Report:  The system currently has "+
                                        count +" "+ class_name +"s" );
                }
                rs.close();

                // report how much bad stuff we'll remove
                int doomedVersionCount = 0;
                // Each DocVer_table row is one version the change mode would delete, so the
                // table's row count is the reported version total. DocRend_table is counted the
                // same way for renditions.
                rs = s.executeQuery( "SELECT count(*) FROM DocVer_table" );
                while ( rs.next() )
                {
                    doomedVersionCount = rs.getInt( 1 );
                }

                int doomedRenditionCount = 0;
                // Executing a new query on the same Statement closes the previous ResultSet under
                // JDBC rules; the finally block closes this last one.
                rs = s.executeQuery( "SELECT count(*) FROM DocRend_table" );
                while ( rs.next() )
                {
                    doomedRenditionCount = rs.getInt( 1 );
                }

                System.out.println();
                System.out.println( "    When run to change the database, "+
                                    "this will remove "+ doomedVersionCount +" Versions" );
                System.out.println( "    When run to change the database, "+
                                    "this will remove "+ doomedRenditionCount +" Renditions" );

                // Returns with both pair tables still in place and no object, link or content
                // table changed; the opening drops of the next run remove the pair tables.
                return;
            }


            // We are about to start removing versions and renditions.
            // So we have to fix up the content engine.
            // Make the replacement content engine table.
            String ce_temp_create = "CREATE TABLE CE_TEMP_table ( "+
                             "ce_key             BIGINT NOT NULL, "+
                            "\t\t\t\t\t\tce_order                INTEGER NOT NULL, "+
                            "\t\t\t\t\t\toriginalName            VARCHAR( 512 ), "+
                            "\t\t\t\t\t\tcontentRepoHandle       VARCHAR( 128 ), "+
                            "\t\t\t\t\t\tbucketID                VARCHAR( 128 ), "+
                            "\t\t\t\t\t\tcontent_size            INTEGER, "+
                            "\t\t\t\t\t\trepoID                  INTEGER, "+
                            "\t\t\t\t\t\tce_owner_index          INTEGER, "+
                    "\t\t\tPRIMARY KEY ( ce_key, ce_order ) ) ";

            System.out.println(  "Success.  Now making a temporary ce_table, "+
                                 "with document handles for renditions, for simpleDocs: " );
            System.out.println( ce_temp_create + "\n" );
            // The replacement table has the same columns that the two inserts below copy, with a
            // composite key on ce_key and ce_order. Unlike the scratch tables, its column types do
            // not depend on the provider.
            s.executeUpdate( ce_temp_create );


            // If a content entry is for a non-simplified doc, keep it
            String populateNonSimpleDocs =
                    "INSERT INTO CE_TEMP_table( ce_key, ce_order, originalName, "+
                    "contentRepoHandle, bucketID, content_size, repoID, ce_owner_index ) "+
                    "SELECT ce_key, ce_order, originalName, contentRepoHandle, "+
                    "bucketID, content_size, repoID, ce_owner_index  "+
                    " FROM ce_table "+
                    " WHERE ce_key NOT IN ( SELECT rendition_id FROM DocRend_table )";

            System.out.println(  "Success.  Now copying the non-simpleDoc entries "+
                                 "from the real ce_table to the temp one: " );
            System.out.println( populateNonSimpleDocs + "\n" );
            // Copies every content entry whose key is not a rendition about to be removed, so the
            // entries of all other objects keep their key unchanged.
            s.executeUpdate( populateNonSimpleDocs );


            // Populate the 'simpleDocs' to the content engine table.
            // The conversion from rendition to doc is occurring here.
            String populateSimpleDocs =
                    "INSERT INTO CE_TEMP_table( ce_key, ce_order, originalName, "+
                    "contentRepoHandle, bucketID, content_size, repoID, ce_owner_index ) "+
                    "SELECT d.doc_id, c.ce_order, c.originalName, c.contentRepoHandle, "+
                    "c.bucketID, c.content_size, c.repoID, c.ce_owner_index  "+
                    " FROM ce_table c, DocRend_table d "+
                    " WHERE c.ce_key = d.rendition_id ";

            System.out.println(  "Success.  Now adding entries for simpleDocs, "+
                                 "keyed here by doc handle: " );
            System.out.println( populateSimpleDocs + "\n" );
            // Copies each removed rendition's entries under the owning document's handle, keeping
            // ce_order and the other columns. Because of the composite key, this insert throws if
            // the document already has a ce_table entry with the same ce_order.
            s.executeUpdate( populateSimpleDocs );


            // instance-bean'ed versions
            String instanceBeGoneVersion =
                "UPDATE Propdesc_table "+
                "SET propdesc_ID_refCount = propdesc_ID_refCount - 1 "+
                " WHERE propdesc_ID IN ( SELECT d.propdesc_ID \t\t\t\t\t\t"+
                "FROM DSProp_table d, DocVer_table v \t\t\t\t\t\t"+
                "WHERE d.handle_id = v.version_id \t\t\t\t\t\t"+
                "AND d.propdesc_ID != 0  )";

            System.out.println(  "Success.  Now decrement the reference count for "+
                                 "instance properties for to-be-removed versions: " );
            System.out.println( instanceBeGoneVersion + "\n" );
            // Both decrements must run before the DSProp_table deletes below, because they find
            // descriptors through DSProp_table rows. Each matched Propdesc_table row other than
            // propdesc_ID 0 is decremented once, since IN matches a row once no matter how many
            // versions reference it. Example: a descriptor at 3 shared by two doomed versions ends
            // at 2, not 1.
            s.executeUpdate( instanceBeGoneVersion );


            // instance-bean'ed renditions
            String instanceBeGoneRendition =
                "UPDATE Propdesc_table "+
                "SET propdesc_ID_refCount = propdesc_ID_refCount - 1 "+
                " WHERE propdesc_ID IN ( SELECT d.propdesc_ID \t\t\t\t\t\t"+
                "FROM DSProp_table d, DocRend_table r \t\t\t\t\t\t"+
                "WHERE d.handle_id = r.rendition_id \t\t\t\t\t\t"+
                "AND d.propdesc_ID != 0  )";

            System.out.println(  "Success.  Now decrement the reference count for "+
                                 "instance properties for to-be-removed renditions: " );
            System.out.println( instanceBeGoneRendition + "\n" );
            // Applies the same single decrement for renditions. A descriptor referenced by both a
            // doomed version and a doomed rendition is lowered once by each statement.
            s.executeUpdate( instanceBeGoneRendition );


            // Get rid of any version- or rendition-specific instance
            // properties that no one is using any more
            final String deleteUnusedInstanceDescs =
               "DELETE FROM Propdesc_table WHERE propdesc_ID_refCount < 0";

            System.out.println(  "Success.  Now remove any unused version or rendition "+
                                 "instance properties:" );
            System.out.println( deleteUnusedInstanceDescs + "\n" );
            // Only counts pushed below zero are deleted. A descriptor at 0 before the decrements
            // ends at -1 and is removed; one at 1 ends at 0 and stays.
            s.executeUpdate( deleteUnusedInstanceDescs );


            // Time to start removing versions and renditions that we know and love.
            // First from the main table
            System.out.println(  "Success.  Now removing versions from the "+
                                 "DSObject_table: "+
                                 "DELETE FROM DSObject_table "+
                                 "WHERE handle_id IN ( SELECT version_id FROM "+
                                 "DocVer_table )" );

            // Every delete from here on picks its targets from DocVer_table or DocRend_table, so
            // neither table may be dropped until the last of these deletes has run.
            s.executeUpdate( "DELETE FROM DSObject_table WHERE handle_id "+
                             "IN ( SELECT version_id FROM DocVer_table )" );

            System.out.println(  "Success.  Now removing versions from the "+
                                 "DSObject_table: "+
                                 "DELETE FROM DSObject_table "+
                                 "WHERE handle_id IN ( SELECT rendition_id FROM "+
                                 "DocRend_table )" );

            s.executeUpdate( "DELETE FROM DSObject_table WHERE handle_id "+
                             "IN ( SELECT rendition_id FROM DocRend_table )" );


            // Remove versions from the DSProp_table
            System.out.println(  "Success.  Now removing versions from DSProp_table: "+
                                 "DELETE FROM DSProp_table "+
                                 "WHERE handle_id IN ( SELECT version_id FROM "+
                                 "DocVer_table )" );

            s.executeUpdate( "DELETE FROM DSProp_table WHERE handle_id "+
                             "IN ( SELECT version_id FROM DocVer_table )" );


            // Also remove renditions
            System.out.println(  "Success.  Now removing renditions from DSProp_table: "+
                                 "DELETE FROM DSProp_table "+
                                 "WHERE handle_id IN ( SELECT rendition_id FROM "+
                                 "DocRend_table )" );

            s.executeUpdate( "DELETE FROM DSProp_table WHERE handle_id "+
                             "IN ( SELECT rendition_id FROM DocRend_table )" );


            // Remove versions and renditions from the instanceStringTable, too
            System.out.println(  "Success.  Now removing versions from the "+
                                 "instanceStringTable: "+
                                 "DELETE FROM InstanceStringTable "+
                                 "WHERE handle_id IN ( SELECT version_id FROM "+
                                 "DocVer_table )" );

            s.executeUpdate( "DELETE FROM InstanceStringTable WHERE handle_id "+
                             "IN ( SELECT version_id FROM DocVer_table )" );


            System.out.println(  "Success.  Now removing renditions from the "+
                                 "instanceStringTable: "+
                                 "DELETE FROM InstanceStringTable "+
                                 "WHERE handle_id IN ( SELECT rendition_id FROM "+
                                 "DocRend_table )" );

            s.executeUpdate( "DELETE FROM InstanceStringTable WHERE handle_id "+
                             "IN ( SELECT rendition_id FROM DocRend_table )" );

            // Get rid of the versions and renditions from ACL table, too
            System.out.println(  "Success.  How removing versions from the "+
                                 "ACL table: "+
                                 "DELETE FROM ACL_table "+
                                 "WHERE handle_id IN ( SELECT version_id FROM "+
                                 "DocVer_table ) " );

            s.executeUpdate( "DELETE FROM ACL_table WHERE handle_id IN "+
                             "( SELECT version_id FROM DocVer_table ) " );


            System.out.println(  "Success.  How removing renditions from the "+
                                 "ACL table: "+
                                 "DELETE FROM ACL_table "+
                                 "WHERE handle_id IN ( SELECT "+
                                 "rendition_id FROM DocRend_table )" );

            s.executeUpdate( "DELETE FROM ACL_table WHERE handle_id IN "+
                             "( SELECT rendition_id FROM DocRend_table )" );


            // Get rid of the versions and renditions from link table, too
            System.out.println(  "Success.  Now removing version sources from the "+
                                 "link table: "+
                                 "DELETE FROM Link_table "+
                                 "WHERE source_id IN ( SELECT version_id FROM "+
                                 "DocVer_table )" );

            // Deleting first by source and then by destination removes every link that touches a
            // doomed version or rendition in either direction, including the document's type-8
            // link to its version.
            s.executeUpdate( "DELETE FROM Link_table WHERE source_id IN "+
                             "( SELECT version_id FROM DocVer_table )" );


            System.out.println(  "Success.  Now removing rendition sources from the "+
                                 "link table: "+
                                 "DELETE FROM Link_table "+
                                 "WHERE source_id IN ( SELECT rendition_id FROM "+
                                 "DocRend_table )" );

            s.executeUpdate( "DELETE FROM Link_table WHERE source_id IN "+
                             "( SELECT rendition_id FROM DocRend_table )" );


            System.out.println(  "Success.  Now removing version destinations from the "+
                                 "link table: "+
                                 "DELETE FROM Link_table "+
                                 "WHERE destination_id IN ( SELECT version_id FROM "+
                                 "DocVer_table" );

            s.executeUpdate( "DELETE FROM Link_table WHERE destination_id IN "+
                             "( SELECT version_id FROM DocVer_table )" );


            System.out.println(  "Success.  Now removing rendition destinations from the "+
                                 "link table: "+
                                 "DELETE FROM Link_table "+
                                 "WHERE destination_id IN ( SELECT "+
                                 "rendition_id FROM DocRend_table" );

            s.executeUpdate( "DELETE FROM Link_table WHERE destination_id IN "+
                             "( SELECT rendition_id FROM DocRend_table )" );


            // Remove from the isDeleted table, also
            System.out.println(  "Success.  Now removing versions from the "+
                                 "isDeleted table: "+
                                 "DELETE FROM isDeleted_table "+
                                 "WHERE handle_id IN ( SELECT version_id FROM "+
                                 "DocVer_table" );

            s.executeUpdate( "DELETE FROM isDeleted_table WHERE handle_id "+
                             "IN ( SELECT version_id FROM DocVer_table )" );


            System.out.println(  "Success.  Now removing renditions from the "+
                                 "isDeleted table: "+
                                 "DELETE FROM isDeleted_table "+
                                 "WHERE handle_id IN ( SELECT rendition_id FROM "+
                                 "DocRend_table" );

            s.executeUpdate( "DELETE FROM isDeleted_table WHERE handle_id "+
                             "IN ( SELECT rendition_id FROM DocRend_table )" );


            // Also from the cameFromTable
            System.out.println(  "Success.  Now removing versions from the "+
                                 "cameFromTable: "+
                                 "DELETE FROM cameFromTable "+
                                 "WHERE localHandleID IN ( SELECT version_id FROM "+
                                 "DocVer_table" );

            // cameFromTable identifies objects by localHandleID rather than handle_id, so its two
            // deletes match on that column.
            s.executeUpdate( "DELETE FROM cameFromTable WHERE localHandleID "+
                             "IN ( SELECT version_id FROM DocVer_table )" );


            System.out.println(  "Success.  Now removing renditions from the "+
                                 "cameFromTable: "+
                                 "DELETE FROM cameFromTable "+
                                 "WHERE localHandleID IN ( SELECT rendition_id FROM "+
                                 "DocRend_table" );

            s.executeUpdate( "DELETE FROM cameFromTable WHERE localHandleID "+
                             "IN ( SELECT rendition_id FROM DocRend_table )" );


            // Finally, from the rootObjectTable
            System.out.println(  "Success.  Now removing versions from the "+
                                 "rootObjectTable: "+
                                 "DELETE FROM rootObjectTable "+
                                 "WHERE handle_id IN ( SELECT version_id FROM "+
                                 "DocVer_table" );

            s.executeUpdate( "DELETE FROM rootObjectTable WHERE handle_id "+
                             "IN ( SELECT version_id FROM DocVer_table )" );


            System.out.println(  "Success.  Now removing renditions from the "+
                                 "rootObjectTable: "+
                                 "DELETE FROM rootObjectTable "+
                                 "WHERE handle_id IN ( SELECT rendition_id FROM "+
                                 "DocRend_table" );

            s.executeUpdate( "DELETE FROM rootObjectTable WHERE handle_id "+
                             "IN ( SELECT rendition_id FROM DocRend_table )" );


            // Done.
            System.out.println(  "Success.  Now removing temporary table: "+
                                 "DROP TABLE DocVer_table" );

            // The pair tables are dropped only now, after the last statement that reads them.
            s.executeUpdate( "DROP TABLE DocVer_table" );


            System.out.println(  "Success.  Now removing temporary table: "+
                                 "DROP TABLE DocRend_table" );

            s.executeUpdate( "DROP TABLE DocRend_table" );

            // Swap them out.  Rename stuff to effect the swap.
            setupDatabase.renameDatabase( s, "ce_table", "ce_table_to_be_dropped",
                                          System.out, b.getProviderName() );

            // The old table is renamed aside first to free the name ce_table, and it is dropped
            // only after the temp table takes that name. A failure between these steps leaves the
            // original content rows under ce_table_to_be_dropped.
            setupDatabase.renameDatabase( s, "CE_TEMP_table", "ce_table",
                                          System.out, b.getProviderName() );

            // Drop the leftover ce table
            System.out.println(  "Dropping old ce_table: "+
                                 "DROP TABLE ce_table_to_be_dropped" );

            s.executeUpdate( "DROP TABLE ce_table_to_be_dropped" );

            System.out.println();
            // The version and rendition counts here should fall by the totals that report mode
            // would print for the same database.
            dumpQuantities( s, "Final quantities:" );
            System.out.println();

            System.out.println( "Success.  SimpleDoc conversion is complete" );
        }
        finally
        {
            // Closes in reverse order of opening. Any SQLException while closing is swallowed, so
            // it cannot replace an exception already thrown from the try block. Because all three
            // closes share one try, a failure closing rs or s skips the closes after it.
            try
            {
                if ( rs != null )
                {
                    rs.close();
                }
                if ( s != null )
                {
                    s.close();
                }
                if ( c != null )
                {
                    c.close();
                }
            }
            catch ( SQLException e )
            {
            }
        }
    }


    /**
     * Prints four counts through the caller's Statement: objects whose class is named Document,
     * objects with handle_class 5 and 6 labelled versions and renditions, and type-9 links
     * labelled drafts. Each count(*) query returns one row, so the if reads it once. Any
     * SQLException propagates, which in simplify aborts the run.
     */
    private void dumpQuantities( Statement s, String msg )
        throws SQLException
    {
        System.out.println( msg );
        ResultSet rs =
            s.executeQuery( "select count(*) from DSObject_table where handle_class IN "+
                            "( SELECT class_id FROM class_def_table WHERE originalName = "+
                            "'Document' )" );
        if ( rs.next() )
        {
            System.out.println( "    Document / clone count: "+ rs.getInt( 1 ));
        }
        rs.close();

        rs = s.executeQuery( "select count(*) from DSObject_table where handle_class = 5" );
        if ( rs.next() )
        {
            System.out.println( "    Version count: "+ rs.getInt( 1 ));
        }
        rs.close();

        rs = s.executeQuery( "select count(*) from DSObject_table where handle_class = 6" );
        if ( rs.next() )
        {
            System.out.println( "    Rendition count: "+ rs.getInt( 1 ));
        }
        rs.close();

        rs = s.executeQuery( "select count(*) from Link_table WHERE linkType = 9" );
        if ( rs.next() )
        {
            System.out.println( "    Draft link count: "+ rs.getInt( 1 ));
        }

    }

    /**
     * Accepts exactly one argument, -report or -simplify, in any letter case; anything else prints
     * both usage lines and exits with -1. Exit status is 0 whenever simplify returns, including
     * its early returns when a server answers or the provider is unknown. After printing any
     * exception's class, message and stack trace, it exits with -1.
     */
    public static void main( String[]  args )
    {
        if (( args.length != 1 )          ||
            (( args.length == 1 ) && ( !(  args[ 0 ].equalsIgnoreCase( "-report" )) &&
                                       ( !args[ 0 ].equalsIgnoreCase( "-simplify" )))))
        {
            System.out.println( "Usage:  simplifyDocuments -report    to find out "+
                                "how many objects would be removed by the -simplify "+
                                "option, without actually removing anything" );

            System.out.println( "Usage:  simplifyDocuments -simplify  to simplify, "+
                                "changing your database, making simple documents "+
                                "from eligible 'fat' documents" );

            System.exit( -1 );
        }

        final simplifyDocuments s = new simplifyDocuments();
        try
        {
            // Comparing only against -report is enough to pick the mode, because the check above
            // admits just the two flags; -simplify therefore means change mode.
            s.simplify( args[ 0 ].equalsIgnoreCase( "-report" ));

            System.exit( 0 );
        }
        catch( Exception  e )
        {

            System.out.println(
                "simplifyDocuments:  got the following exception simplifying documents "+
                "on this site: "+
                e.getClass().getName() +", with the following message: "+ e.getMessage());
            e.printStackTrace();

            System.exit( -1 );
        }


    }
}
