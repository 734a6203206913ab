package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class setupDatabase 
{
  /**
	* Upgrade the database to the '7056' level.
    */
	private static void upgradeTo7056(DatabaseJDBC db, int dbType, int dbCurrent,
                                    PrintStream out) throws DatabaseException
	{
		// When no stream is given, progress goes to System.out, so out is never null in the rest
		// of the method.
		if (out == null) { out = System.out; }
			
		// An upgrade that has already been applied is only reported. The database is not opened
		// and nothing is changed, so running this step again is harmless.
		if (dbCurrent >= 7056) {
			out.println( "Upgrade: This database already was at the '7056' level" );
		} else {
			final int VERSION_NUMBER = 7056;

			out.println( "Upgrade: About to upgrade the database to the '" +
					VERSION_NUMBER + "' level on " + (new Date()).toString() );
			
			 // Add classes Workspace, Weblog, WeblogEntry
			// Add link types: workspace, associatedGroup, weblog, annotation
			// Add property Document.isPlaceholder
			if (out!=null) {
				out.println("Upgrade: Adding classes Workspace, Weblog, and "+
						    "WeblogEntry, links workspace, associatedGroup, "+
						    "weblog, and annotation, and property "+
						    "Document.isPlaceholder and User.layoutDefaults");
			}
			Connection conn = null;
			Statement stm = null;
			JDBCPropertyBean config = null;
			ResultSet rs = null;
			try {
				conn = db.getRealConnection();
				stm = conn.createStatement();
				// The provider name in this config chooses the dialect used below, and it is
				// passed to every mapper and lookup helper.
				config = (JDBCPropertyBean) db.getConfig("123");
				// Autocommit is off so the whole batch and the version bump at the end are
				// committed together by the single commit below. The version level is written only
				// after the batch has run without an exception.
				conn.setAutoCommit( false );
				
				// The clone map and both ID mappers are loaded on the same statement before any
				// insert is queued. LinkIDMapper.fromLinkName and ClassIDMapper.fromClassName are
				// called further down and rely on this setup.
				Map cloneMap = getCloneMap(stm, config.getProviderName());
				setupClassIDMapper(stm, config.getProviderName());
				setupLinkIDMapper(stm, config.getProviderName());
				
				int maxClass = getHighestClassID(stm, config.getProviderName());
				int maxLink = getHighestLinkID(stm, config.getProviderName());
				// The new class and link IDs come from the highest IDs found before anything is
				// inserted. For example, a highest class ID of 40 and a highest link ID of 20 give
				// Workspace 41, Weblog 42 and WeblogEntry 43, and links workspace 21,
				// associatedGroup 22, weblog 23 and annotation 24. All inserts are only queued
				// here and run later as one batch, so these maxima still describe the database
				// before the upgrade.
				int workspaceClassID = maxClass + 1;
				int weblogClassID = maxClass + 2;
				int weblogEntryClassID = maxClass + 3;
				int workspaceID = maxLink + 1;
				int associatedGroupID = maxLink + 2;
				int weblogID = maxLink + 3;
				int annotationID = maxLink + 4;
				// Update the Class and Link tables
				ArrayList updates = new ArrayList();
				// Link Def Table
				updates.add("INSERT INTO Linkdesc_table VALUES( 'workspace', "+
						workspaceID+", 1, 0, 0, 1, 1, '', 0, 0, 0, 1, 1, 0, 2, 4, 0 )");
				updates.add("INSERT INTO Linkdesc_table VALUES( 'associatedGroup', "+
						associatedGroupID+", 1, 0, 0, 1, 1, '', 0, 0, 0, 0, 1, 0, 2, 4, 0 )");
				updates.add("INSERT INTO Linkdesc_table VALUES( 'weblog', "+
						weblogID+", 1, 1, 0, 0, 1, '', 1, 1, 0, 1, 1, 1, 2, 4, 0 )");
				updates.add("INSERT INTO Linkdesc_table VALUES( 'annotation',  "+
						annotationID+", 1, 0, 0, 1, 1, '', 1, 1, 0, 1, 1, 1, 2, 4, 0 )");
				// Update the Class Table
				rs = stm.executeQuery("SELECT class_name, originalName, "+
					"sourceLinkTypes, destinationLinkTypes, containerLinkTypes "+
					"FROM Class_Def_Table");
				while (rs.next()) {
					String class_name = rs.getString("class_name");
					String originalClassName = rs.getString("originalName");
					String sourceLinkTypes = rs.getString("sourceLinkTypes");
					String destinationLinkTypes = rs.getString("destinationLinkTypes");
					String containerLinkTypes = rs.getString("containerLinkTypes");
					// The Object row is skipped, so it never gets an UPDATE statement, even when
					// its lists are not empty.
					if (class_name.equals("Object")) { continue; }
					// Classes are matched on originalName, not class_name, so every class whose
					// originalName is one of the listed ones receives the same new link IDs. Each
					// append adds a comma and the new ID, so "3,5" becomes "3,5,24". An empty list
					// becomes ",24".
					if (originalClassName.equals("Document")) {
						sourceLinkTypes = sourceLinkTypes + "," + annotationID;
						destinationLinkTypes = destinationLinkTypes + "," + workspaceID;
						containerLinkTypes = containerLinkTypes + "," + workspaceID;
					} else if (originalClassName.equals("Calendar")) {
						sourceLinkTypes = sourceLinkTypes + "," + annotationID;
						destinationLinkTypes = destinationLinkTypes + "," + workspaceID;
						containerLinkTypes = containerLinkTypes + "," + workspaceID;
					} else if (originalClassName.equals("Group")) {
						destinationLinkTypes = destinationLinkTypes + "," + associatedGroupID;
					} else if (originalClassName.equals("Collection")) {
						destinationLinkTypes = destinationLinkTypes + "," + workspaceID;
						containerLinkTypes = containerLinkTypes + "," + workspaceID;
					} else if (originalClassName.equals("BulletinBoard")) {
						destinationLinkTypes = destinationLinkTypes + "," + workspaceID;
						containerLinkTypes = containerLinkTypes + "," + workspaceID;
					} else if (originalClassName.equals("MailMessage")) {
						destinationLinkTypes = destinationLinkTypes + "," + workspaceID;
						containerLinkTypes = containerLinkTypes + "," + workspaceID;
					} else if (originalClassName.equals("SavedQuery")) {
						destinationLinkTypes = destinationLinkTypes + "," + workspaceID;
						containerLinkTypes = containerLinkTypes + "," + workspaceID;
					} else if (originalClassName.equals("URL")) {
						destinationLinkTypes = destinationLinkTypes + "," + workspaceID;
						containerLinkTypes = containerLinkTypes + "," + workspaceID;
					}
					// didOne decides whether a comma is needed before the next SET clause. A row
					// with all three lists empty gets no UPDATE. Any other row is rewritten, even
					// when no ID was appended for its class.
					StringBuilder thisString = new StringBuilder("UPDATE Class_Def_Table SET ");
					boolean didOne = false;
					// sourceLinkTypes and destinationLinkTypes are dereferenced here without a
					// null check, so these two columns must be non-null in every row other than
					// Object. containerLinkTypes may be null, because it is checked at the third
					// clause.
					if (sourceLinkTypes.length() > 0) {
						thisString.append("sourceLinkTypes = '");
						thisString.append(sourceLinkTypes);
						thisString.append("'");
						didOne = true;
					}
					if (destinationLinkTypes.length() > 0) {
						if (didOne) { thisString.append(","); }
						thisString.append("destinationLinkTypes = '");
						thisString.append(destinationLinkTypes);
						thisString.append("'");
						didOne = true;
					}
					if (containerLinkTypes != null && containerLinkTypes.length() > 0) {
						if (didOne) { thisString.append(","); }
						thisString.append("containerLinkTypes = '");
						thisString.append(containerLinkTypes);
						thisString.append("'");
						didOne = true;
					}
					if (didOne) {
						thisString.append(" WHERE class_name = '");
						thisString.append(class_name);
						thisString.append("'");
						updates.add(thisString.toString());
					}
				}
				// The result set is closed and set to null before the statement is used for the
				// batch, so the finally block does not close it a second time.
				rs.close();
				rs = null;
				String sourceTypes = null;
				String destTypes = null;
				String containerTypes = null;
				// Workspace class
				sourceTypes = "'6,11,12,"+workspaceID+","+associatedGroupID+","+annotationID+"'";
				destTypes = "'"+LinkIDMapper.fromLinkName("favorite")+","+workspaceID+"'";
				containerTypes = "'"+workspaceID+"'";
				updates.add("INSERT INTO Class_Def_Table VALUES( 'Workspace', "+
					workspaceClassID+", 'Workspace', 'Workspace', "+
					"1, 1, 1, "+sourceTypes+", "+destTypes+", "+
					containerTypes+", 0 )");
				// Weblog class
				sourceTypes = "'6,11,12,"+weblogID+","+annotationID+"'";
				destTypes = "'1,"+LinkIDMapper.fromLinkName("favorite")+","+annotationID+"'";
				containerTypes = "'1'";
				updates.add("INSERT INTO Class_Def_Table VALUES( 'Weblog', "+
					weblogClassID+", 'Weblog', 'Weblog', "+
					"1, 1, 1, "+sourceTypes+", "+destTypes+", "+
					containerTypes+", 0 )");
				// WeblogEntry class
				sourceTypes = "'6,11,12,"+weblogID+","+annotationID+"'";
				destTypes = "'"+LinkIDMapper.fromLinkName("favorite")+","+weblogID+"'";
				containerTypes = "'"+weblogID+"'";
				updates.add("INSERT INTO Class_Def_Table VALUES( 'WeblogEntry', "+
					weblogEntryClassID+", 'WeblogEntry', 'WeblogEntry', "+
					"1, 1, 1, "+sourceTypes+", "+destTypes+", "+
					containerTypes+", 0 )");
				// Now add the nextIDs for the new classes
				updates.add("INSERT INTO NextID_table VALUES( 'Workspace', "+(10)+" )");
				updates.add("INSERT INTO NextID_table VALUES( 'Weblog', "+(10)+" )");
				updates.add("INSERT INTO NextID_table VALUES( 'WeblogEntry', "+(10)+" )");
				// Now add the Properties
				updates.add("INSERT INTO Propdesc_table VALUES( 'layout',             21, 'Workspace',    1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,   '', '', '', '', 1 )");
				updates.add("INSERT INTO Propdesc_table VALUES( 'emailAlias',         10, 'Workspace',    1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 128, '', '', '', '', 0 )");
				
				updates.add("INSERT INTO Propdesc_table VALUES( 'xmlFields',          21, 'Weblog',       1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,   '', '', '', '', 1 )");
				updates.add("INSERT INTO Propdesc_table VALUES( 'xmlTemplates',       21, 'Weblog',       1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,   '', '', '', '', 1 )");		
				updates.add("INSERT INTO Propdesc_table VALUES( 'emailAlias',         10, 'Weblog',       1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 128, '', '', '', '', 0 )");				
				updates.add("INSERT INTO Propdesc_table VALUES( 'xmlFields',          21, 'WeblogEntry',  1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,   '', '', '', '', 1 )");		
				
				updates.add("INSERT INTO Propdesc_table VALUES( 'layoutDefaults',     21, 'User',         1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,   '', '', '', '', 1 )");
				// Add the property to column mapping
				updates.add("INSERT INTO PropColumnMap VALUES( 'Workspace', 'layout', 'SavedQuery_query_string' )");
				updates.add("INSERT INTO PropColumnMap VALUES( 'Workspace', 'emailAlias', 'Collection_emailAlias' )");				
				
				updates.add("INSERT INTO PropColumnMap VALUES( 'Weblog', 'xmlFields', 'SavedQuery_query_string' )");
				updates.add("INSERT INTO PropColumnMap VALUES( 'Weblog', 'xmlTemplates', 'User_routingIDs' )");
				updates.add("INSERT INTO PropColumnMap VALUES( 'Weblog', 'emailAlias', 'Collection_emailAlias' )");		
					
				updates.add("INSERT INTO PropColumnMap VALUES( 'WeblogEntry', 'xmlFields', 'SavedQuery_query_string' )");				
				
				updates.add("INSERT INTO PropColumnMap VALUES( 'User', 'layoutDefaults', 'SavedQuery_query_string' )");
				// Now add the localized strings
				if (config.getProviderName().equals("SQLServer") 
					|| config.getProviderName().equals("MSDE")) {
							// Using SQL Server: unicode string literals
					
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'class name', 'Workspace', 'Workspace', N'Workspace' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'class name plural', 'Workspace', 'Workspace', N'Workspaces' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'class name', 'Weblog', 'Weblog', N'Weblog' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'class name plural', 'Weblog', 'Weblog', N'Weblogs' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'class name', 'WeblogEntry', 'WeblogEntry', N'WeblogEntry' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'class name plural', 'WeblogEntry', 'WeblogEntry', N'WeblogEntries' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'workspace', N'workspace' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'associatedGroup', N'associatedGroup' )");	
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'weblog', N'weblog' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'annotation', N'annotation' )");		
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'workspace', N'Appears In' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'workspace', N'Contains' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'associatedGroup', N'Associated With' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'associatedGroup', N'Associated With' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'weblog', N'Appears In' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'weblog', N'Contains' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'annotation', N'Appears On' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'annotation', N'Annotations' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'workspace', N'The containing object' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'workspace', N'The object which is contained' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'associatedGroup', N'The object which holds an associated group' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'associatedGroup', N'The group which is associated with a particular object' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'weblog', N'The blog or previous blog entry in a thread' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'weblog', N'The entry in a blog or a blog thread' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'annotation', N'The object to which the annotation has been made' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'annotation', N'The annotation end of the link' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Workspace', 'Workspace.layout', N'Layout Specification' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Workspace', 'Workspace.layout', N'A specification of the layout of the workspace display, in XML format' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Workspace', 'Workspace.emailAlias', N'Email Alias' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Workspace', 'Workspace.emailAlias', N'A unique name that can be used as the recipient of an email message.  The name must follow your email application''s conventions; for example, no spaces between words.' )");					
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Weblog', 'Weblog.xmlFields', N'XML Fields' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Weblog', 'Weblog.xmlFields', N'A specification of the fields of the weblog display, in XML format' )");	
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Weblog', 'Weblog.xmlTemplates', N'XML Templates' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Weblog', 'Weblog.xmlTemplates', N'Initial start templates' )");							
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Weblog', 'Weblog.emailAlias', N'Email Alias' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Weblog', 'Weblog.emailAlias', N'A unique name that can be used as the recipient of an email message.  The name must follow your email application''s conventions; for example, no spaces between words.' )");										
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.xmlFields', N'XML Fields' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'WeblogEntry', 'WeblogEntry.xmlFields', N'A specification of the fields of the weblog entry display, in XML format' )");	
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.layoutDefaults', N'Layout Defaults' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.layoutDefaults', N'The user''s choices for display layout defaults, in XML format' )");		
					// Now add the isPlaceholder property to all
					// of the different document classes
					ArrayList docClasses = (ArrayList)cloneMap.get("Document");
					for (int i=0; i<docClasses.size(); i++) {
						String className = (String)docClasses.get(i);
						// isPlaceholder is a type-3 property, mapped onto the existing
						// User_isActive column, with a default of false. Each document class gets
						// one PropColumnMap row, one Propdesc_table row and four StringTable rows:
						// the name, the help text, and the labels for true and false.
						updates.add("INSERT INTO PropColumnMap VALUES( '"+className+
								"', 'isPlaceholder', 'User_isActive' )");
						updates.add("INSERT INTO Propdesc_table VALUES( 'isPlaceholder',       3, '"+className+
								"',     1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1, 0,   N'false', '', '', '', 0 )");
						updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', '"+
								className+"', '"+className+".isPlaceholder', N'Is Placeholder' )");
						updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', '"+
								className+"', '"+className+".isPlaceholder', N'Indicates whether this object is a placeholder for something else' )");
						updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', '"+
								className+"', '"+className+".isPlaceholder.true', N'Yes' )");
						updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', '"+
								className+"', '"+className+".isPlaceholder.false', N'No' )");
					}
					
				} else {	// Other providers
				
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'class name', 'Workspace', 'Workspace', 'Workspace' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'class name plural', 'Workspace', 'Workspace', 'Workspaces' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'class name', 'Weblog', 'Weblog', 'Weblog' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'class name plural', 'Weblog', 'Weblog', 'Weblogs' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'class name', 'WeblogEntry', 'WeblogEntry', 'WeblogEntry' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'class name plural', 'WeblogEntry', 'WeblogEntry', 'WeblogEntries' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'workspace', 'workspace' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'associatedGroup', 'associatedGroup' )");	
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'weblog', 'weblog' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'annotation', 'annotation' )");		
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'workspace', 'Appears In' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'workspace', 'Contains' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'associatedGroup', 'Associated With' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'associatedGroup', 'Associated With' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'weblog', 'Appears In' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'weblog', 'Contains' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'annotation', 'Appears On' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'annotation', 'Annotations' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'workspace', 'The containing object' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'workspace', 'The object which is contained' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'associatedGroup', 'The object which holds an associated group' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'associatedGroup', 'The group which is associated with a particular object' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'weblog', 'The blog or previous blog entry in a thread' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'weblog', 'The entry in a blog or a blog thread' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'annotation', 'The object to which the annotation has been made' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'annotation', 'The annotation end of the link' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Workspace', 'Workspace.layout', 'Layout specification' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Workspace', 'Workspace.layout', 'A specification of the layout of the workspace display, in XML format' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Workspace', 'Workspace.emailAlias', 'Email Alias' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Workspace', 'Workspace.emailAlias', 'A unique name that can be used as the recipient of an email message.  The name must follow your email application''s conventions; for example, no spaces between words.' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Weblog', 'Weblog.xmlFields', 'XML Fields' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Weblog', 'Weblog.xmlFields', 'A specification of the fields of the weblog display, in XML format' )");	
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Weblog', 'Weblog.xmlTemplates', 'XML Templates' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Weblog', 'Weblog.xmlTemplates', 'Initial start templates' )");							
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Weblog', 'Weblog.emailAlias', 'Email Alias' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Weblog', 'Weblog.emailAlias', 'A unique name that can be used as the recipient of an email message.  The name must follow your email application''s conventions; for example, no spaces between words.' )");							
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.xmlFields', 'XML Fields' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'WeblogEntry', 'WeblogEntry.xmlFields', 'A specification of the fields of the weblog entry display, in XML format' )");	
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.layoutDefaults', 'Layout Defaults' )");
					updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.layoutDefaults', 'The user''s choices for display layout defaults, in XML format' )");	
					// Now add the isPlaceholder property to all
					// of the different document classes
					ArrayList docClasses = (ArrayList)cloneMap.get("Document");
					for (int i=0; i<docClasses.size(); i++) {
						String className = (String)docClasses.get(i);
						updates.add("INSERT INTO PropColumnMap VALUES( '"+className+
								"', 'isPlaceholder', 'User_isActive' )");
						updates.add("INSERT INTO Propdesc_table VALUES( 'isPlaceholder',       3, '"+className+
								"',     1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1, 0,   'false', '', '', '', 0 )");
						updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', '"+
								className+"', '"+className+".isPlaceholder', 'Is Placeholder' )");
						updates.add("INSERT INTO StringTable VALUES ( 'en', 'property help', '"+
								className+"', '"+className+".isPlaceholder', 'Indicates whether this object is a placeholder for something else' )");
						updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', '"+
								className+"', '"+className+".isPlaceholder.true', 'Yes' )");
						updates.add("INSERT INTO StringTable VALUES ( 'en', 'property name', '"+
								className+"', '"+className+".isPlaceholder.false', 'No' )");
						// Because isPlaceholder shares the User_isActive column, existing rows of
						// each document class are set to 0 so that they read as not placeholders.
						// ClassIDMapper must already be set up for the class names taken from the
						// clone map.
						updates.add("UPDATE DSObject_table SET User_isActive = 0 WHERE handle_class = "+
							ClassIDMapper.fromClassName(className));
					}
				}
				
				// Now actually execute the updates against the database
				String update;
				// Every statement is printed before it is added, so the log shows the full batch
				// even if executeBatch fails partway through.
				for (int i=0; i<updates.size(); i++) {
					update = (String)updates.get(i);
					out.println("Upgrade: adding this batch: "+update);
					stm.addBatch(update);	
				}
				stm.executeBatch();
				out.println("Upgrade: Successfully executed the batch.");
				
				// update database version number
				stm.executeUpdate("UPDATE NextID_table SET next_handle = "+
					VERSION_NUMBER+" WHERE class_name = 'db version'" );
				conn.commit();
				// Autocommit is restored only on the success path, before the connection is closed
				// in the finally block.
				conn.setAutoCommit( true );
				
				out.println( "Upgrade: Completed step " + VERSION_NUMBER );
				
			} catch (SQLException e) {
				// SQL errors and all other exceptions are handled the same way. Each is logged
				// with its class and message, its stack trace is printed, and it is rethrown as
				// DatabaseException 1510 with the original exception kept as the cause.
				out.println("Upgrade: Failed step "+VERSION_NUMBER+" because of this exception: "+
						e.getClass().getName()+" with this message: "+ e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1510,
                                "Upgrade: Failed step "+VERSION_NUMBER, e );
				
			} catch (Exception e) {
				out.println("Upgrade: Failed step "+VERSION_NUMBER+" because of this exception: "+
						e.getClass().getName()+" with this message: "+ e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1510,
                                "Upgrade: Failed step "+VERSION_NUMBER, e );
				
			} finally {
				// Resources are closed in reverse order of opening, whether or not the upgrade
				// succeeded. Errors from close are ignored, so they cannot hide an exception
				// already being thrown.
				if (rs != null) { 
					try { rs.close(); } catch( SQLException sqle ) {}
				}
		      if (stm != null) { 
					try { stm.close(); } catch( SQLException sqle ) {}
                }
		      if (conn != null) { 
					try { conn.close(); } catch( SQLException sqle ) {}
                }
			}
		}
	}
	
}
