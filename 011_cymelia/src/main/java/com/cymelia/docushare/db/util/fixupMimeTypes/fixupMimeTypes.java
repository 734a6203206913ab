package com.cymelia.docushare.db.util.fixupMimeTypes;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.db.jdbc.ClassIDMapper;
import com.cymelia.docushare.db.jdbc.DatabaseJDBC;
import com.cymelia.docushare.db.jdbc.HandleHelper;
import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;
import com.cymelia.docushare.db.jdbc.Utils;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

/**
* This JDBC utility goes through all content elements (documents and renditions)
* and compares the MIME type of each object with the MIME table entry for its
* file extension (taken from originalName in ce_table).  For example, the
* MIME type might be "application/msword" and the file name might be
* "Blue Screen of Death.tiff".  These should align... in other words, ".tiff"
* should align with the object's MIME type.
*
* With -r it only reports the inconsistencies, with -f it changes the MIME
* types in the database.
*/
public class fixupMimeTypes {

	DSServer server             = null;
	DSSession dssession  = null;
	DSCredential credential     = null;
	DatabaseJDBC db             = null;
	JDBCPropertyBean jdbcProperty     = null;
	
	public fixupMimeTypes() {
		try {
			ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(new Properties());
			String rmiName = serviceLocator.getAddress("DSServer", 1);
			server = new DSFactorySpiImpl().createServer(rmiName);
			DSService dssvc = (DSService)DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
			credential = dssvc.getCredential("123");
			dssession = server.createSession(credential);
		}
		catch(Exception e) {
			System.out.println("Caught this Exception trying to create the server: " + e.getClass().getName() +
                               " with this message: " + e.getMessage() );
			e.printStackTrace();
			// Without a server session nothing can be checked, so the process ends with status -1.
			System.exit( -1 );
		}
		
		try {
			// A failure here only prints a message and returns. Unlike a server failure, it does
			// not exit.
			db = new DatabaseJDBC(true);
			db.startDrivers();
		}
		catch( Exception e ) {
			System.out.println("Caught this Exception starting up the DB: " + e.getClass().getName() +
			                   " with this message: " + e.getMessage() );
			return;
		}
	}
	
	/**
	 * Checks the MIME types of all content elements against their file extensions.
	 *
	 * @param justDoReport true to only report, false to update the database
	 * @param longestFileExtensionDelta how many characters a file extension may exceed
	 *        the longest extension in the MIME table
	 */
	public void fixup(boolean justDoReport, int longestFileExtensionDelta) {
		
		Connection c                  = null;
		Statement s                   = null;
		ResultSet rs                  = null;
		boolean thisSiteIs63OrAbove   = true;

        // Verbose output is turned on with the system property verbose=true. Any other value, or
        // no value, leaves it off.
        boolean verbose = (new Boolean(System.getProperty("verbose"))).booleanValue();

		try {
			c = db.getRealConnection();
			s = c.createStatement();
			rs = s.executeQuery("SELECT class_name, class_id FROM Class_Def_Table");

			while( rs.next() ) {

				String class_name = rs.getString( "class_name" );
				int class_id      = rs.getInt( "class_id" );

                if( verbose ) { System.out.println("fixupMimeTypes:  adding this next class mapping:  class = " + class_name + " and id = " + class_id); }

				// Class mappings are loaded before any handle is built from an id, because
				// HandleHelper turns ids into handles through these mappings.
				ClassIDMapper.addClassMapping( class_name, class_id );
			}

			// The server id is set before the loop that builds handles from ids.
			Utils.setServerID( new DSServerID("localhost") );
			
			rs.close();
			rs = null;			
			rs = s.executeQuery("select next_handle from nextID_table where class_name = 'db version'");			

			while( rs.next() ) {			
				int databaseVersion = rs.getInt("next_handle");

                if( verbose ) { System.out.println("fixupMimeTypes: database version number is " + databaseVersion); }
				
				// The version comes from the next_handle column of the 'db version' row. If that
				// row is missing, the flag keeps its initial value of true.
				thisSiteIs63OrAbove = databaseVersion >= 7616;
			}

			rs.close();
			rs = null;

			// Determine the number of content elements (files) for this database
			int totalCeCount = 0;
			
			rs = s.executeQuery("SELECT count(*) FROM CE_table");
			
			if( rs.next() ) {
				totalCeCount = rs.getInt(1);
			}

			rs.close();
			rs = null;			
							
			// Count the documents in the trashcan so that the number can be reported at the end
			int totalTrashCount = 0;		
			
			// The trash count is only reported. The CE_table query below does not filter on
			// Object_isDeleted.
			rs = s.executeQuery("select count(*) from dsobject_table where handle_class IN ( select class_id from class_def_table where originalName = 'Document' ) AND Object_isDeleted = 1");			
					
			if( rs.next() ) {
				totalTrashCount = rs.getInt(1);
			}
						
			System.out.println("There are " + totalCeCount + " content elements total");
			
			DSSelectSet ss = new DSSelectSet( new String[] { "content_type", "size", "rendition_type", "size" } );
			
			// The MIME table is read once from the server and used for every object.
			DSMimeType mimeTypes[] = (DSMimeType[]) dssession.getServerProperty("mimeTypes");
					
			// Need to keep track of the classes that change.  If a document of that 
			// class changed, then those documents need to be re-indexed
			HashSet<String> classesThatChanged = new HashSet<String>();
			
			// These two maps share their keys, the lowercased extensions, so a count and a size
			// sum always exist together.
			HashMap< String, Integer > fileExtensionsWithNoMimeEntry = new HashMap< String, Integer >(); 
			HashMap< String, Long > fileSizeFileExtensionsWithNoMimeEntry = new HashMap< String, Long >();
			
			int docsWithNoFileExtension = 0;
						
			// Dump out the MIME table and find the longest file extension in it
			int longestFileExtension = 0;

                 System.out.println("\nMime Table Dump");			
                 System.out.println( "Type, want index?, extensions");	
			
			for( DSMimeType nextMimeType : mimeTypes ) {
                 System.out.print( nextMimeType.getType() + ", " + nextMimeType.wantIndex() );	
				
				if( nextMimeType.getExtensions() != null ) {
					for( String nextExtension : nextMimeType.getExtensions() ) {
                        System.out.print(", " + nextExtension);
						
						// The longest extension length sets the base of the suffix length cap.
						if( nextExtension.length() > longestFileExtension ) {
							longestFileExtension = nextExtension.length();
						}
					}
					
					System.out.println();
				}
			}

			int sizeDiscreptancyCount = 0;
			int totalObjectCount      = 0;
			
			long t1 = System.currentTimeMillis();
			
			long t,
			     totalFetchMime       = 0,
			     mimeMatchCheck       = 0,
				 totalWantIndex       = 0,
				 otherWantIndex       = 0,
				 totalCEStuff         = 0;
			
			if( justDoReport ) {
				// In report mode nothing is written to the database. Only objects that would
				// change under -f are listed.
				System.out.println( "\nReport:  document/rendition objects whose MIME type implies they are to be indexed, ");
				System.out.println( "but whose file extension has a MIME table entry that says Don't Index" );
				System.out.println( "These are the files whose MIME type will change when you run this utility with the -f option" );
				System.out.println( "\nHandle,FileName,MIME type,file extension,File Size, correct MIME type\n" );
			}
			
			long startTime = System.currentTimeMillis();
			
			// Handles are fetched from the server in batches of this size, not one at a time.
			int chunkSize = 200;
			
			ArrayList<DSHandle> chunkOfHandles           = new ArrayList< DSHandle >();
			HashMap<DSHandle, String > chunkOfOriginalNames = new HashMap< DSHandle, String >();
			HashMap<DSHandle, Long > chunkOfContentSize = new HashMap< DSHandle, Long >();
			
			DSHandle handle;
			
			String query = "SELECT ce_key, originalName, content_size FROM ce_table";
			
            if( verbose ) { System.out.println("fixupMimeTypes:  running this query: " + query); }

			rs = s.executeQuery(query);			
		
			while( rs.next() ) {

				t = System.currentTimeMillis();
				
				totalObjectCount++;
				
				long ce_key = rs.getLong("ce_key");
				
                if( verbose ) { System.out.println("fixupMimeTypes:  got this handle_id: " + ce_key); }
								
				if( thisSiteIs63OrAbove ) {
					// From the version threshold on, ce_key is used directly as the handle id.
					handle = HandleHelper.handleFromID( ce_key );
				}
				else {
					// Databases below the version threshold build the handle id as ce_key * 10000
					// + 6. For example, ce_key 42 becomes id 420006.
					handle = HandleHelper.handleFromID( (ce_key * 10000) + 6 );
				}
				
				String originalName = rs.getString("originalName");				
				long content_size = rs.getLong( "content_size" );
				
				chunkOfHandles.add( handle );
				chunkOfOriginalNames.put( handle, originalName );
				chunkOfContentSize.put( handle, Long.valueOf(content_size) );

				totalCEStuff += System.currentTimeMillis() - t;
			
                if( verbose ) { System.out.println("fixupMimeTypes:  got this handle: " + handle + " with this originalName " + originalName + " with this content_size " + content_size ); }
			
				
				// A chunk is fetched only when it holds chunkSize handles or when the row count
				// taken from CE_table has been reached. For example, 450 rows give chunks of 200,
				// 200 and 50. The last partial chunk is flushed only because totalObjectCount
				// reaches totalCeCount.
				if( (chunkOfHandles.size() < chunkSize) && (totalObjectCount < totalCeCount) ) {
					continue;		
				}					
										
				DSObjectIterator iter = dssession.getObjects( chunkOfHandles.toArray( new DSHandle[ chunkOfHandles.size() ] ), ss );
			
				while( iter.hasNext() ) {
					DSObject theObject = iter.nextObject();
					
                    String fileExtension     = "";
					
					// Lookups into the chunk maps use this handle. An object returned by
					// getObjects must map back to one of the requested handles, or get() yields
					// null.
					handle       = new DSHandle( theObject.getHandle().toString() );
					originalName = chunkOfOriginalNames.get( handle );
					content_size = chunkOfContentSize.get( handle ).longValue();
					
					// A name without a point leaves fileExtension empty. Such an object is counted
					// under docsWithNoFileExtension and is never matched or changed.
					if( originalName.indexOf( "." ) != -1 ) {
						String suffix = originalName.trim();
						
						// The platform separator is used, so on Windows "C:\dir\Report.DOC" is cut
						// to "Report.DOC", then to "DOC", then lowercased to "doc". A separator at
						// index 0 does not cut the name.
						int separatorLastIndex = suffix.lastIndexOf( File.separator );
						
						// A name ending in the file separator is taken as it is
						if( !suffix.endsWith( File.separator ) ) {
							if( separatorLastIndex > 0 ) {
								suffix = suffix.substring( separatorLastIndex + 1 );
							}

							// A point at index 0, as in ".profile", does not cut the name. The
							// whole ".profile" is then kept as the candidate suffix.
							int pointLastIndex = suffix.lastIndexOf(".");

							// Only cut at the last point when something follows it
							if( !suffix.endsWith( "." ) ) {
								if( (pointLastIndex > 0) ) {
									suffix = suffix.substring( pointLastIndex + 1 );
								}
							}
						}
												
						// The longest extension in the MIME table plus the delta caps the suffix
						// length. With a longest extension of 4 and the default delta of 5,
						// suffixes of up to 9 characters are accepted. Longer ones are treated as
						// no extension.
						if( suffix.length() <= (longestFileExtension + longestFileExtensionDelta) ) {
							fileExtension = suffix.toLowerCase();
						}
						
					}					
					
                    if( verbose ) { System.out.println("fixupMimeTypes:  file extension is " + fileExtension); }
					
					t = System.currentTimeMillis();
					
					// Any object that is not a Document is cast to a rendition.
					String mimeType = (theObject.isTypeOf( "Document" ) ) ?
						((DSDocument)theObject).getContentType() : ((DSRendition)theObject).getRenditionType();

					long dsObjectFileSize = ( theObject.isTypeOf( "Document" ) ) ?
						((DSDocument)theObject).getSize() : ((DSRendition)theObject).getSize();
					
					// Only a zero in ce_table is replaced by the object's own size. Any other
					// mismatch keeps the ce_table value.
					if( (dsObjectFileSize != content_size) && (content_size == 0) ) {
                        if( verbose ) { System.out.println("Size discrepancy: DSObject entry for " + handle + " says " + dsObjectFileSize + " and ce_table says 0"); }
						sizeDiscreptancyCount++;
						content_size = dsObjectFileSize;
					}
					
					totalFetchMime += System.currentTimeMillis() - t;
					
					// Is the object's MIME type consistent with its file extension?
					// Look for the mime type records that list this extension, and
					// see if such a mime type is the mime type listed on the object
					boolean mimeMatchesFileExtension       = false;
					boolean fileExtensionWantsIndex        = false;
					boolean fileExtensionHasMimeEntry      = false;
					
					String correctMimeType = null;
					
					t = System.currentTimeMillis();
					
					if( fileExtension.length() > 0 ) {
						
						// Several MIME records may list the same extension. A record whose type
						// equals the object's MIME type ends the search. Otherwise, the type of
						// the last listing record becomes correctMimeType, and that record's
						// wantIndex decides fileExtensionWantsIndex.
						mimetypeLoop:
						for( DSMimeType nextMimeType : mimeTypes ) {
							
							boolean mimeTypeFound = false;
							
							if( nextMimeType.getExtensions() != null ) {
								
								for( String nextExtension : nextMimeType.getExtensions() ) {
									
									if( nextExtension.equalsIgnoreCase( fileExtension ) ) {
										fileExtensionWantsIndex   = nextMimeType.wantIndex();
										fileExtensionHasMimeEntry = true;
										
										if( mimeType.equalsIgnoreCase( nextMimeType.getType() ) ) {
											mimeMatchesFileExtension = true;
											mimeTypeFound            = true;
										}
										else {
											correctMimeType = nextMimeType.getType();
										}
										// Only the first listing of the extension within one
										// record is considered.
										break;
									}
								}								
							}
							
							// Stop once a record for this extension has the object's MIME type
							if( mimeTypeFound ) {
								break mimetypeLoop;
							}
						}
					}
					else {
						docsWithNoFileExtension++;
					}
					
					mimeMatchCheck += System.currentTimeMillis() - t;
					
					t = System.currentTimeMillis();
					
					boolean objectsMimeTypeWantsIndex = false;
					
					// The first record whose type equals the object's MIME type, ignoring case,
					// decides. A MIME type missing from the table counts as not wanting index.
					for( DSMimeType nextMimeType : mimeTypes ) {
						
						if( mimeType.equalsIgnoreCase( nextMimeType.getType() ) ) {
							objectsMimeTypeWantsIndex = nextMimeType.wantIndex();
							break;
						}
					}
					
					totalWantIndex += System.currentTimeMillis() - t;
					t = System.currentTimeMillis();
					
					// Want index flag of the mime type record matching the object's MIME type
					boolean wantIndexOnThisDocument = false;
					
					for( DSMimeType nextMimeType : mimeTypes ) {
						
						if( nextMimeType.getType().equalsIgnoreCase( mimeType ) ) {
							wantIndexOnThisDocument = nextMimeType.wantIndex();
							break;
						}
					}

					otherWantIndex += System.currentTimeMillis() - t;
					t = System.currentTimeMillis();
										
					if( justDoReport && fileExtension.length() > 0 ) {						
						
						// The document has an inconsistent mime type that needs to be fixed, but it isn't
						// in the MIME table, so make note of it 
						if( objectsMimeTypeWantsIndex && !fileExtensionHasMimeEntry ) {															
							// Counts are kept per lowercased extension. Every entry starts at 1,
							// so the later average never divides by zero.
							Integer count = fileExtensionsWithNoMimeEntry.get( fileExtension );
							
							if( count == null ) {
								fileExtensionsWithNoMimeEntry.put( fileExtension, new Integer(1) );
							}
							else {
								fileExtensionsWithNoMimeEntry.put( fileExtension, new Integer(count.intValue() + 1) );									
							}
							
							Long size = fileSizeFileExtensionsWithNoMimeEntry.get( fileExtension );
							
							// Sum up the sizes so that an average size per file extension can be reported
							if( size == null ) {
								// Sizes are summed here, and possibly replaced by the object's
								// size when ce_table held zero. The report divides the sum by the
								// count. For example, three files of 10, 20 and 30 bytes give an
								// average of 20.
								fileSizeFileExtensionsWithNoMimeEntry.put( fileExtension, new Long(content_size) );								
							}
							else {
								fileSizeFileExtensionsWithNoMimeEntry.put( fileExtension, new Long( size.longValue() + content_size ) );
							}							
						}
						
						/*
						0 - skip "docushare/thumbnail" objects and objects without a file extension.
						1 - skip "text/html" objects.
						2 - skip when the mime type record of the file extension wants index.
						3 - the object's MIME type must want index.
						4 - the mime type record matching the object's MIME type must want index.
						5 - skip when the object's MIME type already agrees with the file extension.
						*/
						// Also, it's possible for one object to have this combination of issues: the mime type
						// wants index, but the file extension is not in the MIME table.  In this case, the
						// report only lists the "not in the MIME table" issue, and not the other one
						else if( !mimeType.equals( "docushare/thumbnail" ) && // 0
							!mimeType.equals( "text/html" ) &&           // 1
							!fileExtensionWantsIndex &&					 // 2 
							objectsMimeTypeWantsIndex && 			     // 3
							wantIndexOnThisDocument &&                   // 4 
							!mimeMatchesFileExtension &&                 // 5
							!fileExtensionWantsIndex ) {                 // 2

							// add to the report: the handle, the file name, the file extension, the MIME type,
							// the size and the MIME type suggested by the file extension
							System.out.println( handle + "," + originalName + "," + fileExtension + "," + mimeType + "," + content_size + "," + correctMimeType );
						}					
					}
					else if( !mimeType.equals( "docushare/thumbnail" ) &&  //0
						     (fileExtension.length() != 0) &&                        //0
						     (!objectsMimeTypeWantsIndex ||                          //3
						       fileExtensionHasMimeEntry) &&		                   //2
						     !mimeType.equals( "text/html" ) &&                      //1
						     !fileExtensionWantsIndex &&                             //2
						     objectsMimeTypeWantsIndex ) {                           //3

						// The object's MIME type wants index, while the mime type record of its
						// file extension says do not index
						
						// Now, update the mime type of the object, in order to make it
						// match the file extension
						if( theObject.isTypeOf( "Document" ) ) {
							
							((DSSessionSpecial) dssession).updatePropertyInternal( handle, "content_type", correctMimeType );
                            System.out.println(handle + " content_type changed from " + mimeType + " to " + correctMimeType );
							
							// Changed classes are listed at the end because these updates do not
							// trigger indexing.
							classesThatChanged.add( handle.getClassName() );
						}
						else {
							
							// If this rendition is the preferred rendition of the preferred version
							// of the document, then the document is changed as well
							DSVersion version      = ((DSRendition)theObject).getVersion( DSSelectSet.NO_PROPERTIES );
							// The version and document are loaded only to decide whether this
							// rendition is the preferred one of the preferred version.
							DSDocument document    = version.getDocument( new DSSelectSet( "content_type" ) );
							String docOldMimeType = document.getContentType();
							
							if( version.getPreferredRendition( DSSelectSet.NO_PROPERTIES ).getHandle().equals( theObject.getHandle() ) &&
								document.getPreferredVersion( DSSelectSet.NO_PROPERTIES ).getHandle().equals( version.getHandle() ) ) {
								
								// Change content type on the document.  Note that originalName
								// and originalFileName don't change.  Only the content type
								((DSSessionSpecial) dssession).updatePropertyInternal( document.getHandle(), "content_type", correctMimeType );								
                                // Both the document's content_type and the rendition's
                                // rendition_type are set to the same value here, so the two stay
                                // in agreement.
                                System.out.println( document.getHandle() + " content_type changed from " + docOldMimeType + " to " + correctMimeType + " AND... " );								
								classesThatChanged.add( document.getHandle().getClassName() );
								
								((DSSessionSpecial) dssession).updatePropertyInternal( handle, "rendition_type", correctMimeType );

                                System.out.println( "...  " + handle + " rendition_type changed from " + mimeType + " to " + correctMimeType );
							}
							else {
								
								((DSSessionSpecial) dssession).updatePropertyInternal( handle, "rendition_type", correctMimeType );

                                // A rendition outside the preferred chain changes alone, and its
                                // document's class is not recorded for re-indexing.
                                System.out.println(handle + " rendition_type changed from " + mimeType + " to " + correctMimeType );
							}
						}
					}
				}
				
				// Start collecting the next chunk of objects
				chunkOfHandles.clear();
				// All three chunk collections are cleared together so the maps only hold handles
				// of the next batch.
				chunkOfOriginalNames.clear();
				chunkOfContentSize.clear();
			}
			
			if( justDoReport ) {
				System.out.println( "\nReport:  The set of file extensions found on documents where the document's MIME type indicates that it should be indexed, ");
				System.out.println( "but the file extension doesn't have a MIME type entry in the MIME table. ");
				System.out.println( "The middle column of data below ('total number of documents') indicates how many documents will be fixed if you add this  ");
				System.out.println( "file extension to the MIME table, and indicate not to index, and then run this utility with the -f option." );
				System.out.println( "\nFile Extension, total number of documents, average file size" );
				
				int    totalCount;
				long averageSize;;
				
				for( String fileExtension : fileExtensionsWithNoMimeEntry.keySet() ) {
					totalCount = fileExtensionsWithNoMimeEntry.get(fileExtension).intValue();					
					// The integer division truncates. For example, a total of 7 bytes over 2 files
					// reports 3.
					averageSize = fileSizeFileExtensionsWithNoMimeEntry.get( fileExtension ).longValue() / totalCount;
					
                    System.out.println( fileExtension + "," + totalCount + "," + averageSize );
				}
				
				System.out.println( "\n\nNumber of documents with no file extension (i.e., were not processed): " + docsWithNoFileExtension );
			}
			else {
                System.out.println( "\nDocument classes that had at least one instance change (and need to be re-indexed):" );
				for( String className : classesThatChanged ) {
					System.out.println( "    " + className );
				}
				
				if( sizeDiscreptancyCount > 0 ) {
					System.out.println( "\n" + sizeDiscreptancyCount + 
                                         " objects had a mismatch between size entries in two database tables.  Zero was overridden" );
				}
			}
			
			if( totalTrashCount > 0 ) {
				System.out.println( "\n" + totalTrashCount + " Document or rendition objects were skipped because they're in the trashcan" );
			}
			
			System.out.println( "Total time to process " + totalCeCount + " objects is " + (System.currentTimeMillis() - t1) );
			// The process exits here with status 0 after the reports are printed.
			System.exit( 0 );
		}
		catch( Exception e ) {			
			System.out.println("Caught this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
			e.printStackTrace();
			// Any failure during the run ends the process with status -1.
			System.exit( -1 );
		}
		finally {
			if( rs != null ) {
				try { rs.close(); } catch( Exception e ) {}
			}
			if( s != null ) {
				try { s.close(); } catch( Exception e ) {}
			}
			if( c != null ) {
				try { c.close(); } catch( Exception e ) {}
			}
				
		}
	}
				
	/**
	 * Entry point: option -r reports, -f fixes, an optional second argument sets the file extension delta.
	 */
	public static void main( String []args ) {

		// This default of 5 matches the value described in the usage text.
		int longestFileExtensionDelta = 5;
		
		// Exactly one or two arguments are accepted, and the first must be "-f" or "-r" in exact
		// case. Anything else prints usage and exits with status 0.
		if( (args.length != 1 && args.length != 2) ||
			 args[0].equalsIgnoreCase( "-h" ) ||
			 args[0].equalsIgnoreCase( "-?" ) ||
			 args[0].equalsIgnoreCase( "?" ) ||
			 (((args.length == 1) || (args.length == 2)) && !args[0].equals("-f") && !args[0].equals("-r")) ) {

			System.out.println("Usage: fixupMimeTypes option [file_extension_delta]");
			System.out.println(" option -f means update the database to change the MIME types of those documents whose current MIME type is inconsistent ");
            System.out.println("\t\t   with its file extension, as defined in the MIME table.  Changes to documents do not trigger indexing.");
			System.out.println("\t\t   Outputs a report of all Document classes that were changed as a consequence of this app.");
            System.out.println(" option -r dump a report of all documents to stdout, showing Document Handle, File Name, MIME type, and size");
			System.out.println("\t\t   This report will mark any documents with '****' if the document's MIME type is inconsistent with its file");
			System.out.println("\t\t   extension, as defined in the MIME table");
            System.out.println(" option -h this help text");
            System.out.println(" file_extension_delta - optional parameter.  To determine what the file extension is on a document, this utility");
			System.out.println("                        looks at the characters to the right of the rightmost '.' in the file name.  If the number of characters");
			System.out.println("                        is 5 characters longer than the longest file extension in this site's MIME configuration, then this utility");
			System.out.println("                        assumes that the file has no file extension.  To make the number longer or shorter than 5, supply an integer");
			System.out.println("                        value on the command line");
			System.exit(0);
		}
					
		if( args.length == 2 ) {
			// A second argument that is not an integer makes parseInt throw NumberFormatException
			// before any connection is made.
			longestFileExtensionDelta = Integer.parseInt( args[1] );
		}
			
		fixupMimeTypes t = new fixupMimeTypes();		
		// "-r" only reports. "-f" updates the database.
		t.fixup( args[0].equals("-r"), longestFileExtensionDelta );
	}
}
