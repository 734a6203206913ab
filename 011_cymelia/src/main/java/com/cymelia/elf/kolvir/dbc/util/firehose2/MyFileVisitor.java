package com.cymelia.elf.kolvir.dbc.util.firehose2;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Stack;

////////////////////////////////////////////////////////
//              MyFileVisitor
////////////////////////////////////////////////////////

/*
 * A SimpleFileVisitor that can be passed to Files.walkFileTree
 * This visitor will handle each visited file by:
 * 1) computing the title for the document from the file name
 * 2) copying the file into the content store
 * 3) creating the corresponding Falcon Document row with its ContentBearing columns
 * Some of this is done using the calling threads (this thread's) data:
 * 1) Thread name is used for Folder title
 * 2) We check with our parent to see if we should keep going so the other threads know
 */

class MyFileVisitor extends SimpleFileVisitor<Path> implements Runnable 
{
	private Firehose parent;
	
	private Stack<Long> parentFolder = new Stack<Long>();
	private Path  sourceDir = null;
	private int rootID = 0;
	private String contentStoreDir = null;
	
	private String providerName = null;
	private ConnectDB connectDB = null;
	private Connection c = null;
	private boolean keepGoing = true;
	private boolean visitedFile = false;
	
	private int i = 0;
	
	public MyFileVisitor(Firehose firehose, String dbProviderName, String dbServer, int port, String instanceName, String dbName, String username, String password,
						 String parenthandle, String sourceDirPath, String contentStorePath, int csRootID)
	{
		parent = firehose;
		// The bottom of the stack is the parent handle given by the caller. getParentInfo reads
		// it, and the folder named after the thread is created under it.
		parentFolder.push(new Long (parenthandle));
		sourceDir = Paths.get(sourceDirPath);
		rootID = csRootID;
		contentStoreDir = contentStorePath;
		
		this.providerName = dbProviderName;
		
		connectDB = new ConnectDB(dbProviderName, dbServer, instanceName, port, dbName, username, password);
		c = connectDB.getConnection();
	}
	
	/**
	 * These defaults are used only if getParentInfo is never called; run ends without creating
	 * anything when getParentInfo fails.
	 */
	private long effective_acl = 102;
	private long acl_parent = 13;
	private long owned_owner = 811;
	
	// get some things from the parent
	public boolean getParentInfo()
	{
		Statement s = null;
		ResultSet rs = null;
		
		try
		{
			s = c.createStatement();
			// The parent handle is put straight into the SQL text; it is a Long, so only digits
			// and a possible minus sign can appear.
			rs = s.executeQuery( "SELECT effective_acl, acl_parent, owned_owner FROM Object_table WHERE handle = " + parentFolder.peek());
			if ( rs.next() )
			{
				effective_acl = rs.getLong(1);
				acl_parent = rs.getLong(2);
				owned_owner = rs.getLong(3);
				 
				rs.close();
			}
			else
			{
				System.out.println(Thread.currentThread().getName() +" getParentInfo returned nothing." );
				return false;
			}
		}
		catch ( Exception e )
		{
			System.out.println(Thread.currentThread().getName() +" Exception in getParentInfo " );
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (rs != null)
			{
				try {rs.close();} catch (Exception e) {}
			}
			if (s != null)
			{
				try {s.close();} catch (Exception e) {}
			}
		}
		return true;

	}
	
	// use an agreed upon sequence to get unique values 
	public long getNextSequence(String sequenceName)
	{
		Statement s = null;
		ResultSet rs = null;
		long nextVal = 0;
		
		try
		{
			s = c.createStatement();
			// the select string depends on which rdbms is in use
			if ( providerName.equalsIgnoreCase("Oracle") )
			{
				rs = s.executeQuery( "SELECT " +sequenceName +".nextval FROM dual" );
             }
			else if ( providerName.equalsIgnoreCase("Postgres") )
			{
				rs = s.executeQuery("SELECT * FROM nextval( '" + sequenceName + "' )");
            }
			else if ( providerName.equalsIgnoreCase("SQLServer") )
			{
				rs = s.executeQuery("SELECT next value for " + sequenceName );
			}
			else
			{
				System.out.println(Thread.currentThread().getName() +" unknown provider." );
				return 0;
			}
			
			if ( rs.next() )
			{
				nextVal = rs.getLong(1);
				rs.close();
			}
			else
			{
				System.out.println(Thread.currentThread().getName() +" select allocateHandleSequence returned nothing." );
				return 0;
			}
		}
		catch ( Exception e )
		{
			System.out.println(Thread.currentThread().getName() +" Exception getting allocateHandleSequence " );
			e.printStackTrace();
			return 0;
		}
		finally
		{
			if (rs != null)
			{
				try {rs.close();} catch (Exception e) {}
			}
			if (s != null)
			{
				try {s.close();} catch (Exception e) {}
			}
		}
		return nextVal;
	}
	
	// create the folder in the DocuShare (RDBMS) by inserting the appropriate Object_table row (only)
	public boolean createFolder(String folderTitle)
	{
		PreparedStatement ps = null;
		
		long handle = 0;
		try
		{
			handle = getNextSequence("allocateHandleSequence");
			if ( handle == 0 )
			{
				return false;
			}
			
			// this code does not allow for variations in what is inserted
			String sql = "INSERT INTO Object_table(handle, handle_class, effective_acl, acl_parent, " +
								"BaseProps_, BaseProps_create_date, BaseProps_modified_date, " +
								"BaseClassType_, Displayable_, Displayable_title, AccessControlled_, " + 
								"Owned_, Owned_owner, NeedsIndexing_, NeedsIndexing_indexingNeeded, " + 
								"NeedsIndexing_changeTime, ExpungePending_, Recyclable_, Containable_, " + 
								"Containable_parent, Trash_, CanBeBookmarked_, MailReceivable_) " +
						"VALUES(?,15,?,?,1,?,?,0,1,?,1,1,?,1,1,?,0,1,1,?,0,1,0)";
		
			ps = c.prepareStatement( sql );
			ps.setLong( 1, handle );
			ps.setLong( 2, effective_acl );
			ps.setLong( 3, acl_parent );
			ps.setDate( 4, new java.sql.Date(System.currentTimeMillis()) );
			ps.setDate( 5, new java.sql.Date(System.currentTimeMillis()) );
			// The pass counter i is added to the title so each repeat walk of the source tree
			// creates folders with new names.
			ps.setString( 6, folderTitle +"_" +i );
			ps.setLong( 7, owned_owner );
			ps.setDate( 8, new java.sql.Date(System.currentTimeMillis()) );
			ps.setLong( 9, parentFolder.peek().longValue() );
			ps.executeUpdate();
			
			// The new folder handle is pushed only after the insert succeeds, so later files and
			// subfolders are placed under it; postVisitDirectory pops it again.
			parentFolder.push( new Long (handle) );
		}
		catch ( Exception e )
		{
			System.out.println(Thread.currentThread().getName() +" Exception creating folder " + folderTitle + " for handle=" + handle );
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (ps != null)
			{
				try {ps.close();} catch (Exception e) {}
			}
		}
		return true;
	}

////////////
// CONTENT ROUTINES
/////////////
	
	private String makeDirectoryNameFromNumber( String directory, long nextPathNumber )
	{
		// The slot number is split into fixed bit fields: bits 21-30 pick the top directory, bits
		// 11-20 the one below it, and bits 0-10 the file name. For example 0x00300C05 gives top
		// bucket 0x001, lower bucket 0x201 and file 0x405, so the path is 001/201/405.elf.
		long currentTopBucket  = ( nextPathNumber >> 21 ) & 0x3ff;
		// Both directory fields are masked to 10 bits, so each level holds at most 1024
		// directories, named 000 to 3ff; bits above 30 are dropped from the path but still appear
		// in the URI.
		long currentBucketBelow = ( nextPathNumber >> 11 ) & 0x3ff;
		return java.nio.file.Paths.get(directory, makeDirName(currentTopBucket), makeDirName(currentBucketBelow) ).toString(); 
	}
	private String makeDirName( long num )
	{
		return String.format("%03x", num); 
	}
	private String makeFileNameFromNumber( long nextPathNumber, String ext )
	{
		// The file field is 11 bits wide (0x7ff), so up to 2048 files share one lower directory;
		// numbers that differ only above bit 30 land on the same path and replace each other.
		return String.format("%03x",   nextPathNumber & 0x7ff ) + "." + ext;
	}
	private String makePaddedURIName( long nextPathNumber )
	{
		// The URI keeps the whole slot number padded to at least eight hex digits, so 0x00300C05
		// becomes "00300c05"; the directory path is taken from bits of this same number.
		return String.format("%08x",   nextPathNumber ); 
	}
	
	// copy the file into the next slot in the content store
	// we return the content store uri (to go in the RDBMS)
	private String copyContentFile(Path filePath) throws Exception
	{
		String newUri = null;
		// A return of 0 means the sequence lookup failed, so slot 0 can never be used as a real
		// content slot.
		long nextPathNumber = getNextSequence("nextContentSlotSequence"+rootID);
		if ( nextPathNumber != 0 )
		{
			// With no content store directory nothing is copied, but a URI is still built and
			// stored, so the row points at a slot whose file was never written.
			if ( contentStoreDir != null )
			{
				String finalDirectoryName = makeDirectoryNameFromNumber( contentStoreDir, nextPathNumber);
            
				// let's make the directory if necessary
				Files.createDirectories(Paths.get(finalDirectoryName));
            
				Path newFileName = Paths.get( finalDirectoryName, makeFileNameFromNumber(nextPathNumber, "elf"));
            
				// finally we are ready to copy the bytes out of the source file and into the contentstore directory
				Files.copy(filePath, newFileName, StandardCopyOption.REPLACE_EXISTING );
			}
         
			// build the content store URI of the file blob
			newUri = new String( "content://" + makePaddedURIName(nextPathNumber) + "/" + rootID + "/elf" );
		}
		else
		{
			throw( new Exception ("Error getting nextContentSlotSequence") );
		}
		return newUri;
	}
	
	private final HashMap<String, String> extMap = new HashMap<String, String>() 
	{
		{
			put("js",   "text/javascript"); 
			put("css",  "text/css");
			put("xml",  "application/xml");
			put("jpg",  "image/jpeg");
			put("gif",  "image/gif");
			put("rnc",  "application/relax-ng-compact-syntax");
			put("xsl",  "application/xml");
			put("xsd",  "application/xml");
			put("xhtml","application/xhtml+xml");
			put("rq",   "text/plain");
			put("txt",  "text/plain");
			put("htm",  "text/html");
			put("html", "text/html");
			put("pdf",  "application/pdf");
			put("doc",  "application/msword");
			put("xls",  "application/vnd.ms-excel");
			put("ppt",  "application/vnd.ms-powerpoint");
			put("pps",  "application/vnd.ms-powerpoint"); 
		} 
	};

	// create a document in the DocuShare (RDBMS) by copying the file to content store and 
	// inserting an Object_table row (with its ContentBearing columns) into the database
	private boolean createDoc( Path filePath )
	{
		PreparedStatement ps = null;
		
		long handle = 0;
		String fileName = filePath.getName( filePath.getNameCount()-1 ).toString();
		try
		{
			handle = getNextSequence("allocateHandleSequence");
			if ( handle == 0 )
			{
				return false;
			}
			
			// The content is copied before the row is inserted, so if the insert fails the copied
			// file stays behind in the content store with no row pointing to it.
			String uri = copyContentFile( filePath );
			
			// this code does not allow for variations in what is inserted
			
			// the mime type is looked up from the extension after the last dot
			int index = fileName.lastIndexOf('.');
			// The lookup is case sensitive, so "PDF" finds no entry and the mime type is null.
			String mimeType = extMap.get(fileName.substring(index+1));
			
			String	sql = 	"INSERT INTO Object_table(handle, " +
																"handle_class, " + 
																"effective_acl, " +
																"acl_parent, " +
																"BaseProps_, " +
																"BaseProps_create_date, " +
																"BaseProps_modified_date, " + 
																"BaseClassType_, " + 
																"BaseClassType_classType, " +
																"Displayable_, " +
																"Displayable_title, " + 
																"AccessControlled_, " +
																"Owned_, " +
																"Owned_owner, " + 
																"NeedsIndexing_, " +
																"NeedsIndexing_indexContent, " +
																"NeedsIndexing_indexingNeeded, " + 
																"NeedsIndexing_changeTime, " + 
																"Locked_, " +
																"ExpungePending_, " +
																"ContentBearing_, " +
																"ContentBearing_mimetype, " +
																"ContentBearing_filename, " +
																"ContentBearing_sizeInBytes, " + 
																"ContentBearing_uri, " +
																"Recyclable_, " +
																"Containable_, " + 
																"Containable_parent, " +
																"Trash_, " +
																"VersionSeries_, " +
																"RelatedTo_, " +
																"CanBeBookmarked_, " +
																"EmailMessage_) " +
							"VALUES(?," +
								"10," + 
								"?," +
								"?," +
								"1," +
								"?," +
								"?," +
								"1," +
								"'com.cymelia.xcm.falcon.Document'," + 
								"1," +
								"?," +
								"1," +
								"1," +
								"?," +
								"1," +
								"1," +
								"1," +							// indexingNeeded
								"?," + 	 						// changetime
								"0," +							// locked
								"0," +							// ExpungePending
								"1," +							// ContentBearing
								"?," + 							// mimetype
								"?," + 							// filename
								"?," + 							// sizeinbytes
								"?," + 							// uri
								"1," + 							// Recyclable
								"1," + 							// Containable
								"?," + 							// Containable_parent
								"0," +							// Trash
								"0," + 							// VersionSeries
								"0," + 							// RelatedTo
								"1," + 							// CanBeBookM
								"0" +							// Email
								")";
		
			ps = c.prepareStatement( sql );
		
			ps.setLong( 1, handle );
			ps.setLong( 2, effective_acl );
			ps.setLong( 3, acl_parent );
			ps.setDate( 4, new java.sql.Date(System.currentTimeMillis()) );
			ps.setDate( 5, new java.sql.Date(System.currentTimeMillis()) );
			ps.setString( 6, fileName );
			ps.setLong( 7, owned_owner );
			ps.setDate( 8, new java.sql.Date(System.currentTimeMillis()) );
		
			// content bearing info
			ps.setString( 9, mimeType );
			ps.setString( 10, fileName );
			// Files.size is read when the row is inserted, which is after the copy; if the source
			// file changes in between, the stored size may not match the copied bytes.
			ps.setLong( 	11, Files.size(filePath) ); 
			ps.setString( 12, uri );
		
			// Documents are always attached to the folder on top of the stack, which
			// preVisitDirectory pushed through createFolder.
			ps.setLong( 13, parentFolder.peek().longValue() );
			ps.executeUpdate();
		}
		catch ( Exception e )
		{
			System.out.println(Thread.currentThread().getName() +" Exception creating document " + fileName + " for handle=" + handle );
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (ps != null)
			{
				try {ps.close();} catch (Exception e) {}
			}
		}
		return true;
	}
	
// implementations of super calls ////////////////
	
	// Files.walkFileTree will call this routine whenever it climbs into a new directory
	// We compute the title for the new (docushare) folder from the directory name the path
	@Override
	public FileVisitResult preVisitDirectory(Path directoryPath, BasicFileAttributes attrs) 
	{
		// get the last path element (the directory name itself)
		// this is the title we will give the docushare folder
		
		String folderTitle = directoryPath.getName( directoryPath.getNameCount()-1 ).toString();
		if ( createFolder( folderTitle ) )
		{
			return FileVisitResult.CONTINUE;
		}
		
		// Setting keepGoing to false also ends the repeat loop in run, not just this walk.
		keepGoing = false;
		return FileVisitResult.TERMINATE;
	}
	
	// Files.walkFileTree will call this as it leaves a directory (after visiting all of it's children)
	@Override
	public FileVisitResult postVisitDirectory(Path dir, IOException exc) 
	{
		try
		{
			// Each pop must match a push made by a successful createFolder; the folder named after
			// the thread stays at the bottom of the stack during every walk.
			parentFolder.pop();
		}
		catch ( Exception e )	// empty stack
		{
			keepGoing = false;
			e.printStackTrace();
			return FileVisitResult.TERMINATE;
	   	}
	    return FileVisitResult.CONTINUE;
	}
	
	// Files.walkFileTree will call this for each visited file
	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) 
	{
		visitedFile = true;
		if ( createDoc( file ) )
		{
			// The parent decides when the whole run stops, for example after a total count; if it
			// returns false, this thread finishes its current walk and then leaves its loop.
			keepGoing = parent.didAnother();
			if ( keepGoing ) return FileVisitResult.CONTINUE;
			
			return FileVisitResult.TERMINATE;
		}
		
		keepGoing = false;
		return FileVisitResult.TERMINATE;
	}
	   
// Runnable implementation ///////////////////
	@Override
	public void run()
	{
		System.out.println(Thread.currentThread().getName() +" started." ); 
		// create a folder named after this thread under the given parent folder
		// the source tree is then walked into this new folder
		if ( getParentInfo() )
		{
			String folderTitle = Thread.currentThread().getName();
			if ( !createFolder( folderTitle ) )
			{
				keepGoing = false;
			}
		}
		else
		{
			keepGoing = false;
		}
		
		// let's loop on the source directory tree forever (or until we get out of space or something like that)
		while ( keepGoing )
		{ 
			try
			{
				// An IOException ends the loop; a pass that visits no file also ends it, otherwise
				// the loop starts the next pass unless a visitor callback has set keepGoing to false.
				visitedFile = false;
				Files.walkFileTree( sourceDir, this );
				if ( !visitedFile ) keepGoing = false;
			}
			catch ( IOException e )
			{
				keepGoing = false;
				e.printStackTrace();
			}
			// lets do it again
			i++;
		}
		
		// done is called once per thread whether the run ended normally or failed during setup.
		parent.done();
		
		System.out.println(Thread.currentThread().getName() + " Done. i=" + i );
	}
}
