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

public class setupDatabase {

   /**
    * Upgrade the database to the 2049 schema level.
    * @exception DatabaseException  Upgrade failed, an intermediate step did not succeed.
    */
   private static void upgradeTo2049(DatabaseJDBC db, int databaseType, 
                                                int versionNumber,
                                                PrintStream printStream)
      throws DatabaseException {
      // With a null stream, output goes to System.out, so the rest of the method can print without
      // checking for null.
      if (printStream == null) printStream = System.out;

      // This guard makes the method safe to call on any database. At 2049 or above it only logs
      // and returns, and it does not open a connection or touch a table. The level is raised to
      // 2049 only at the very end, so an attempt that failed part way still passes this check on
      // the next run and repeats every step.
      if (versionNumber >= 2049) {
         printStream.println("Upgrade: This database already was at the '2049' level");
         return;
      }
      // The start time is logged so that the log of a long upgrade shows when this step began.
      printStream.println("Upgrade: About to upgrade the database to the '2049' level on " + 
         new Date().toString());

      Connection c = null;
      Statement s = null;
      JDBCPropertyBean b = null;
      ResultSet rs = null;

   
      try {
         c = db.getRealConnection();
         s = c.createStatement();
         // The configuration stored under "123" is cast to JDBCPropertyBean. Its provider name
         // picks the SQL dialect used in this method and is also passed to renameDatabase.
         b = (JDBCPropertyBean)db.getConfig("123");
         // The clone map is looked up by a base class name such as "Bulletin" or "Document". Each
         // value is cast to an ArrayList of class-name Strings, and every string in that list gets
         // the same per-class rows. For example, if "Document" maps to two names, each loop that
         // uses docClasses adds or updates its rows twice, once per name.
         Map cloneMap = getCloneMap(s, b.getProviderName());

         // commit each statement on its own
		 c.setAutoCommit(true);


		 // assure that temp stringtable does not exist.
		 try {
			 // Both DROP statements share one try block. The second drop runs only when the first
			 // one succeeds. Any SQLException in this block is treated as "there was nothing to
			 // drop" and is only logged, so a missing table is not an error here. The temporary
			 // table must be gone before the CREATE TABLE below, or that CREATE would fail on a
			 // leftover from an earlier attempt.
			 s.executeUpdate("DROP TABLE StringTable_temp");
			 // also remove a String table left to be dropped by an earlier attempt
			 s.executeUpdate("DROP TABLE StringTable_to_be_dropped");
		 }
		 catch (SQLException sqle) {
			printStream.println("Upgrade: assured that old temp String table was not left over from previous attempt");
		 }


         // create the temporary String table and copy the old values into it
         String createStatement = null;
         try {
			// The same provider test is repeated before the batch is built, and the two tests must
			// stay in step. SQLServer and MSDE get an NVARCHAR stringValue column and N'' string
			// literals in every statement. Every other provider gets VARCHAR and plain literals.
			// If the tests drifted apart, the table type and the literal style would no longer
			// match. The provider name is compared with equals, so the match is exact and case
			// sensitive.
			if ( !b.getProviderName().equals("SQLServer") &&
				!b.getProviderName().equals("MSDE") ) {
               // The column widths are 64, 32, 32, 128 and 3850. The INSERT ... SELECT below
               // copies every existing row into these columns. Any help text added by this upgrade
               // must fit in 3850 characters, and the same goes for any text added to this table
               // later. The longest literal in this method is the subscription scope help, which
               // is well under that limit.
               createStatement = "CREATE TABLE StringTable_temp ( " +
                     "locale           VARCHAR( 64 ), " +
                     "stringType       VARCHAR( 32 ), " +
                     "applicableClass  VARCHAR( 32 ), " +
                     "stringKey        VARCHAR( 128 ), " +
                     "stringValue      VARCHAR( 3850 ) )";
			} else {
               createStatement = "CREATE TABLE StringTable_temp ( " +
                     "locale           VARCHAR( 64 ), " +
                     "stringType       VARCHAR( 32 ), " +
                     "applicableClass  VARCHAR( 32 ), " +
                     "stringKey        VARCHAR( 128 ), " +
                     "stringValue      NVARCHAR( 3850 ) )";
			}
		printStream.println("Upgrade: creating a temporary String table: " + 
				createStatement);
			s.executeUpdate(createStatement);

		 	printStream.println("Upgrade: updating old values into the temporary String table");
			// The existing rows are copied before any default strings are added. This order
			// matters for the UPDATE statements in the batch, which only change rows that already
			// exist after this copy. Rows that match no UPDATE are left as they are. If an UPDATE
			// matches no row at all, it changes nothing and raises no error, so missing keys in an
			// older database are skipped without notice.
			s.executeUpdate("INSERT INTO StringTable_temp( locale, stringType, applicableClass, stringKey, stringValue ) SELECT locale, stringType, applicableClass, stringKey, stringValue FROM StringTable");
			}
		 catch (SQLException sqle) {
			printStream.println("Upgrade: Failed to create the temporary String table using this command: " + 
							createStatement);
			sqle.printStackTrace();
            // Every failure in this method is reported with code 1510. Callers can tell the failed
            // step only from the message text, not from the code.
            throw new DatabaseException(1510,
				"Upgrade: Failed to create the temporary String table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());				
		}



		// insert the default String table values	
		if ( !b.getProviderName().equals("SQLServer") &&
			!b.getProviderName().equals("MSDE") ) {
			
			// Link names and helps

		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'containment', 'containment' )");
		    // Link type rows have an empty applicableClass. Their stringKey holds the link type,
		    // and the stringValue here repeats the key for most types.
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'draftContainment', 'draftContainment' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'bulletin', 'bulletin' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'event', 'event' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'membership', 'membership' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'subscription', 'subscription' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'subscriber', 'subscriber' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'lockedBy', 'lockedBy' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'version', 'version' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'draftVersion', 'draftVersion' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'rendition', 'rendition' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'owner', 'owner' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'modifiedBy', 'modifiedBy' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'preferredVersion', 'preferredVersion' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'preferredRendition', 'preferredRendition' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'originalRendition', 'originalRendition' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'attachment', 'attachment' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'nativeMessage', 'nativeMessage' )");
		    // In this branch the messageThread link type is displayed as 'thread'. The SQLServer
		    // and MSDE branch stores 'messageThread' for the same key.
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'messageThread', 'thread' )");
		    // Each link type can have source and destination names and helps as well. Each of
		    // those rows shares the link type as its stringKey and differs only in stringType.
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source name', '', 'attachment', 'Attachment In' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination name', '', 'attachment', 'Attachments' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source name', '', 'nativeMessage', 'Native Message For' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination name', '', 'nativeMessage', 'Native Message' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source name', '', 'messageThread', 'Previous Thread' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination name', '', 'messageThread', 'Next Thread' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source help', '', 'attachment', 'The mail message end of the link' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination help', '', 'attachment', 'The attachment end of the link' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source help', '', 'nativeMessage', 'The mail message end of the link' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination help', '', 'nativeMessage', 'The native message end of the link' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source help', '', 'messageThread', 'The prededing item in the thread' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination help', '', 'messageThread', 'The following item in the thread' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'favorite', 'favorite' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source name', '', 'favorite', 'Favorite For' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination name', '', 'favorite', 'Favorites:' )");
		    // A doubled single quote inside an SQL literal stands for one quote character. The
		    // stored value is "The user's end of the link".
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source help', '', 'favorite', 'The user''s end of the link' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination help', '', 'favorite', 'The favorite item end of the link' )");
            s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'associatedCollection', 'associatedCollection' )");
            s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source name', '', 'associatedCollection', 'Associated Collection For' )");
            s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination name', '', 'associatedCollection', 'Associated Collection' )");
            s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source help', '', 'associatedCollection', 'The user/group''s end of the link' )");
            s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination help', '', 'associatedCollection', 'The collection item end of the link' )");

			
			// MailMessage

		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'class name', 'MailMessage', 'MailMessage', 'MailMessage' )");
			// MailMessage uses its own name as both applicableClass and stringKey for its class
			// name rows. Property rows use the key form Class.property.
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'class name plural', 'MailMessage', 'MailMessage', 'MailMessages' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.from', 'From' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.from', 'The sender of the message.' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.subject', 'Subject' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.subject', 'The subject line of the message.' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.body', 'Message' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.body', 'The text of the message.' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.postedDate', 'Sent' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.postedDate', 'The date and time the message was posted.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.received', 'Received' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.received', 'The date and time the message was received.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.messageID', 'Message-ID' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.messageID', 'A unique identifier for the message, formatted according to the RFC822 standard.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.contentType', 'Content-Type Header' )");
		    // This help text has a colon and a semicolon inside the literal. Only single quotes
		    // need escaping in these strings.
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.contentType', 'Header which describes the MIME type and content encoding of the message body, e.g., Content-Type: text/plain; charset=ISO-8859-1.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.to', 'To' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.to', 'One or more primary recipients of the message.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.cc', 'Cc' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.cc', 'One or more additional recipients of the message.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.references', 'References' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.references', 'A sequence of references, usually message-ids, to original messages in replies.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.headers', 'Internet Headers' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.headers', 'The header lines which provide the control and meta-information of the message.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.size', 'Size' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.size', 'Size, in bytes, of the message body.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.inReplyTo', 'In-Reply-To' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.inReplyTo', 'May contain the Message-ID of the mail message to which this mail message is a reply.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.replyTo', 'Reply-To' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.replyTo', 'Email address to which a reply should be sent.' )");

			// user string help
		    s.addBatch("UPDATE StringTable_temp SET stringValue = 'The password used to log into DocuShare.  The password can be any non-zero length, though it is stored as a fixed length encryped value.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'User.password'");
			// These UPDATE statements rewrite help text that was copied over from the old table.
			// If the key does not exist in that copy, the row is not created.
			s.addBatch("UPDATE StringTable_temp SET stringValue = 'The URL of the user''s home page, if one is available.  This home page is different from the personal home page provided through My DocuShare.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'User.home_page'");

			// adding new string for user's page increments
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.pagingIncrement', 'Page Size' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'User', 'User.pagingIncrement', 'For paged displays such as favorites, collection contents, and search results, the maximum number of lines to display per page.' )");

			// adding new string User Javascript preference
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.javascriptOn', 'Enable Javascript' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'User', 'User.javascriptOn', 'Enables DocuShare to use Javascript to enhance the performance and appearance of DocuShare web pages. When disabled, DocuShare displays pages using HTML. <b>Yes</b> to enable, <b>No</b> to disable. For 508C compliance, set to disable.' )");
		    // Boolean properties get one label row per value, keyed Property.true and
		    // Property.false, next to the row for the property name itself.
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.javascriptOn.true', 'Yes' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.javascriptOn.false', 'No' )");
			
			// adding new user strings for attachmentAsURL
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.attachmentAsURL', 'Attachment as URL' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.attachmentAsURL.true', 'Yes' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.attachmentAsURL.false', 'No' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'User', 'User.attachmentAsURL', 'If you are a member of the group to whom an email message is sent, specifies how attachments are handled. Yes includes a URL to the attachment in the message; No includes the attachment in the message.' )");

			// adding new string to User class for isInteractEnabled
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.isInteractEnabled', 'Interact Enabled' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.isInteractEnabled.true', 'Yes' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.isInteractEnabled.false', 'No' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'User', 'User.isInteractEnabled', 'Indicates whether this user is enabled to use the Interact feature.' )");

			// adding new string to User class for isRMEnabled
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.isRMEnabled', 'Records Management Enabled' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.isRMEnabled.true', 'Yes' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.isRMEnabled.false', 'No' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'User', 'User.isRMEnabled', 'Indicates whether this user is enabled to use the Records Management feature.' )");

			// group email alias, reply to group, confirm email receipt
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.emailAlias', 'Email Alias' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'Group', 'Group.emailAlias', 'A unique name that can be used as the recipient of an email message.  The name must follow your email application''s conventions; for example, no spaces between words.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.replyToGroup', 'Reply To' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.replyToGroup.true', 'Group' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.replyToGroup.false', 'Sender' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'Group', 'Group.replyToGroup', 'Specifies to whom an email reply is sent when any member of the group sends a message. Sender emails a reply only to the user who sent the message; Group emails a reply to all the group members regardless of who sent the message. If the group includes another group as a member, the reply includes that group as well.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.confirmEmailReceipt', 'Confirm Email Receipt' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.confirmEmailReceipt.true', 'Yes' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.confirmEmailReceipt.false', 'No' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'Group', 'Group.confirmEmailReceipt', 'Confirms receiving the email message sent to a collection or group by sending an email to the message sender.' )");

			// updating Version helps
		    s.addBatch("UPDATE StringTable_temp SET stringValue = 'The number assigned to the document version.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Version.version_number'");
		    s.addBatch("UPDATE StringTable_temp SET stringValue = 'A description associated with this version, commonly a short description of the changes.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Version.revision_comments'");
		    s.addBatch("UPDATE StringTable_temp SET stringValue = 'For non-image versions, a summary of the version content. The abstract is generated and added immediately after the version is indexed.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Version.abstract'");

			// updating Rendition helps
		    s.addBatch("UPDATE StringTable_temp SET stringValue = 'Indicates whether or not DocuShare generated the rendition. For example, clicking the <b>View</b> icon generates an HTML rendition of a document.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Rendition.generated'");
		    s.addBatch("UPDATE StringTable_temp SET stringValue = 'The version''s display format as specified by its MIME Type. For example, a Microsoft Word document maps to the MIME Type application/msword.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Rendition.rendition_type'");
			
			// update Bulletin = change label name to Topic
			ArrayList bullClasses = (ArrayList)cloneMap.get("Bulletin");
			// Each Bulletin class gets the labels Topic and Topics, plus new link help that is
			// keyed by the class name. The class name is put into the SQL literal exactly as it
			// stands.
			for (int i =0; i < bullClasses.size(); i++) {
				String className = (String) bullClasses.get(i);
		    	s.addBatch("UPDATE StringTable_temp SET stringValue = 'Topic' WHERE locale = 'en_US' AND stringType = 'class name' AND applicableClass = '" + 
					className + "'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = 'Topics' WHERE locale = 'en_US' AND stringType = 'class name plural' AND applicableClass = '" + 
					className + "'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = 'The Discussion container, or previous thread Topic end of the link' WHERE locale = 'en_US' AND stringType = 'link source help' AND stringKey = '" + className  + "'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = 'The Topic containee end of the link' WHERE locale = 'en_US' AND stringType = 'link destination help' AND stringKey = '" + className + "'");
			}
			
			// update BulletinBoard = change labels and clarify help
			ArrayList bbClasses = (ArrayList)cloneMap.get("BulletinBoard");
			// Each BulletinBoard class is relabelled as Discussion, its logo, background image and
			// expire help are rewritten, and four showHierarchy rows are added for it.
			for (int i =0; i < bbClasses.size(); i++) {
				String className = (String) bbClasses.get(i);
		    	s.addBatch("UPDATE StringTable_temp SET stringValue = 'Discussion' WHERE locale = 'en_US' AND stringType = 'class name' AND applicableClass = '" +
					className + "'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = 'Discussions' WHERE locale = 'en_US' AND stringType = 'class name plural' AND applicableClass = '" +
					className + "'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = 'The URL or handle of a GIF or JPEG image. The URL is any valid Internet address for an image file (for example, http://www.mycompany.com/images/image.gif) and the handle is the handle number of an image in a DocuShare repository (for example, Document-12). The image displays at the top of the discussion listing.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = '" +
					className + ".logo'");
			    s.addBatch("UPDATE StringTable_temp SET stringValue = 'The URL or handle of a GIF or JPEG image. The URL is any valid Internet address for an image file (for example, http://www.mycompany.com/images/image.gif) and the handle is the handle number of an image in a DocuShare repository (for example, Document-12). The image displays in the background of the discussion listing.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = '" + 
					className + ".bg_image'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = 'Topics Expire In' WHERE locale = 'en_US' AND stringType = 'property name' AND stringKey = '" +
					className + ".expire'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = 'The length of time to retain bulletins in the discussion after they are added. When a topic becomes older than the selected duration, it no longer appears in the discussion. Expired topics can be viewed and deleted separately.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = '" + 
					className + ".expire'");
				// The showHierarchy rows are inserted, not updated. If the copied data already
				// contains these keys, each key ends up with two rows.
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".showHierarchy', 'Show Hierarchy' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".showHierarchy.true', 'Indented' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className +	"', '" + className + ".showHierarchy.false', 'Flat' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', '" + 
					className + "', '" + className +
					".showHierarchy', 'Specifies how topic threads are displayed in the discussion. <b>Indented</b> indents each reply to a topic or reply. <b>Flat</b> displays all topics and replies at the same level.' )");
			}
		
			// update Document strings
			ArrayList docClasses = (ArrayList)cloneMap.get("Document");
			// For each Document class, the abstract help is updated and the rows for
			// canAddVersions, isInteract and autoMovePreferredVersion are added.
			for (int i =0; i < docClasses.size(); i++) {
				String className = (String) docClasses.get(i);
			    s.addBatch("UPDATE StringTable_temp SET stringValue = 'For non-image documents, a summary of the document content. The abstract is generated and added immediately after the document is indexed.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = '" +
					className + ".abstract'");
				
				// Add new property for canAddVersions
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".canAddVersions', 'Add Versions' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".canAddVersions.true', 'Allowed' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className +	"', '" + className + ".canAddVersions.false', 'Not Allowed' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', '" + 
					className + "', '" + className +
					".canAddVersions', 'Indicates whether additional versions may be added to the original document.' )");
				
			   	// adding new string to Document class for isInteract
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".isInteract', 'Interact " + className + "' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".isInteract.true', 'Yes' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".isInteract.false', 'No' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', '" + 
					className + "', '" + className +
					".isInteract', 'Indicates whether this is an Interact document.' )");			

				// Add new property for autoMovePreferredVersion
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".autoMovePreferredVersion', 'Update Preferred Version' )");
				// This branch labels the two values Latest and Specified. The SQLServer and MSDE
				// branch uses Yes and No for the same keys.
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".autoMovePreferredVersion.true', 'Latest' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".autoMovePreferredVersion.false', 'Specified' )");
				// This help text calls the choice ''true''. The SQLServer and MSDE branch calls it
				// ''Yes''.
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', '" + 
					className + "', '" + className +
					".autoMovePreferredVersion', 'If ''true'', a new version automatically becomes the preferred (main) version.  If ''No'', the preferred version remains the same version until another version is designated.' )");
			}

			// add URL displayInNewWindow strings
			ArrayList urlClasses = (ArrayList)cloneMap.get("URL");
			// Each URL class gets a property name, two value labels and a help row for
			// displayInNewWindow.
			for (int i =0; i < urlClasses.size(); i++) {
				String className = (String) urlClasses.get(i);
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".displayInNewWindow', 'Display in New Window' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".displayInNewWindow.true', 'Yes' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".displayInNewWindow.false', 'No' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', '" + 
					className + "', '" + className +
					".displayInNewWindow', 'Indicates whether DocuShare should display the URL in a new browser, or in the same browser as DocuShare.' )");			
			}
			
			// update Event label
			ArrayList eventClasses = (ArrayList)cloneMap.get("Event");
			// Only the Yearly repeat label is added for each Event class. The other repeat values
			// are not touched.
			for (int i =0; i < eventClasses.size(); i++) {
				String className = (String) eventClasses.get(i);
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".repeat.Yearly', 'Yearly' )");
			}
			
			// update Collection's DateAscending label and description
			ArrayList collectionClasses = (ArrayList)cloneMap.get("Collection");
			// The DateAscending label is inserted, and the sort_order help is rewritten so that it
			// describes all six orders, including the new one.
			for (int i =0; i < collectionClasses.size(); i++) {
				String className = (String) collectionClasses.get(i);
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".sort_order.DateAscending', 'Date Ascending' )");
				s.addBatch("UPDATE StringTable_temp SET stringValue = 'The order in which objects are displayed in the collection: Type and Title groups objects by type and orders objects alphabetically by title. Type and Date groups objects by type and orders objects in reverse chronological order, with most recently modified objects displayed first. Date displays objects in reverse chronological order, with most recently modified objects displayed first. Title displays objects alphabetically by title. Title Reversed displays objects in reverse alphabetical order by title. Date Ascending displays objects chronologically, with most recently modified objects displayed last.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = '" + className + ".sort_order'");
			}
			
			// update Subscription scope help
			ArrayList subscriptionClasses = (ArrayList)cloneMap.get("Subscription");
			// Only the help for subscription_scope is rewritten, once for each Subscription class.
			for (int i =0; i < subscriptionClasses.size(); i++) {
				String className = (String) subscriptionClasses.get(i);
				s.addBatch("UPDATE StringTable_temp SET stringValue = 'Specifies how to apply the subscription to the collection and its contents. <b>This container and all levels of contents</b> applies the subscription to the collection and all of the objects under it. When the subscribed-to change occurs to any one of the collection''s objects, DocuShare performs the subscription''s chosen action, email notification or running a script. <b>This container and immediate contents</b> applies the subscription to the collection and only its first nested level of objects. For example, if a collection contains several objects and a subcollection, DocuShare sends performs the subscription action when a change occurs to any of the objects and the subcollection; it does not when a change occurs to an object in the subcollection.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = '" + className + ".subscription_scope'");
			}
 
			// These Object rows apply to every class. They use the literal class name Object and
			// are not expanded through the clone map.
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Object', 'Object.isRecord', 'Record' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Object', 'Object.isRecord.true', 'Yes' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Object', 'Object.isRecord.false', 'No' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'Object', 'Object.isRecord', 'Indicates whether this is a Record.' )");

			// isRoot only gets value labels here. No name or help row for it is inserted in this
			// step.
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Object', 'Object.isRoot.true', 'Yes' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Object', 'Object.isRoot.false', 'No' )");
		}	else {
			
			// Link names and helps

		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'containment', N'containment' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'draftContainment', N'draftContainment' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'bulletin', N'bulletin' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'event', N'event' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'membership', N'membership' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'subscription', N'subscription' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'subscriber', N'subscriber' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'lockedBy', N'lockedBy' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'version', N'version' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'draftVersion', N'draftVersion' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'rendition', N'rendition' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'owner', N'owner' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'modifiedBy', N'modifiedBy' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'preferredVersion', N'preferredVersion' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'preferredRendition', N'preferredRendition' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'originalRendition', N'originalRendition' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'attachment', N'attachment' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'nativeMessage', N'nativeMessage' )");
		    // Here the messageThread link type is displayed as 'messageThread', not as 'thread'.
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'messageThread', N'messageThread' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source name', '', 'attachment', N'Attachment In' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination name', '', 'attachment', N'Attachments' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source name', '', 'nativeMessage', N'Native Message For' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination name', '', 'nativeMessage', N'Native Message' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source name', '', 'messageThread', N'Previous Thread' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination name', '', 'messageThread', N'Next Thread' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source help', '', 'attachment', N'The mail message end of the link' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination help', '', 'attachment', N'The attachment end of the link' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source help', '', 'nativeMessage', N'The mail message end of the link' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination help', '', 'nativeMessage', N'The native message end of the link' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source help', '', 'messageThread', N'The prededing item in the thread' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination help', '', 'messageThread', N'The following item in the thread' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'favorite', N'favorite' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source name', '', 'favorite', N'Favorite For' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination name', '', 'favorite', N'Favorites:' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source help', '', 'favorite', N'The user''s end of the link' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination help', '', 'favorite', N'The favorite item end of the link' )");
            s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link type name', '', 'associatedCollection', N'associatedCollection' )");
            s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source name', '', 'associatedCollection', N'Associated Collection For' )");
            s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination name', '', 'associatedCollection', N'Associated Collection' )");
            s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link source help', '', 'associatedCollection', N'The user/group''s end of the link' )");
            s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'link destination help', '', 'associatedCollection', N'The collection item end of the link' )");

			
			// MailMessage

		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'class name', 'MailMessage', 'MailMessage', N'MailMessage' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'class name plural', 'MailMessage', 'MailMessage', N'MailMessages' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.from', N'From' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.from', N'The sender of the message.' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.subject', N'Subject' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.subject', N'The subject line of the message.' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.body', N'Message' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.body', N'The text of the message.' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.postedDate', N'Sent' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.postedDate', N'The date and time the message was posted.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.received', N'Received' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.received', N'The date and time the message was received.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.messageID', N'Message-ID' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.messageID', N'A unique identifier for the message, formatted according to the RFC822 standard.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.contentType', N'Content-Type Header' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.contentType', N'Header which describes the MIME type and content encoding of the message body, e.g., Content-Type: text/plain; charset=ISO-8859-1.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.to', N'To' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.to', N'One or more primary recipients of the message.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.cc', N'Cc' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.cc', N'One or more additional recipients of the message.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.references', N'References' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.references', N'A sequence of references, usually message-ids, to original messages in replies.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.headers', N'Internet Headers' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.headers', N'The header lines which provide the control and meta-information of the message.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.size', N'Size' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.size', N'Size, in bytes, of the message body.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.inReplyTo', N'In-Reply-To' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.inReplyTo', N'May contain the Message-ID of the mail message to which this mail message is a reply.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'MailMessage', 'MailMessage.replyTo', N'Reply-To' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'MailMessage', 'MailMessage.replyTo', N'Email address to which a reply should be sent.' )");

			// user string help
		    s.addBatch("UPDATE StringTable_temp SET stringValue = N'The password used to log into DocuShare.  The password can be any non-zero length, though it is stored as a fixed length encryped value.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'User.password'");
			s.addBatch("UPDATE StringTable_temp SET stringValue = N'The URL of the user''s home page, if one is available.  This home page is different from the personal home page provided through My DocuShare.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'User.home_page'");

			// adding new string to User class for isInteractEnabled
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.isInteractEnabled', N'Interact Enabled' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.isInteractEnabled.true', N'Yes' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.isInteractEnabled.false', N'No' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'User', 'User.isInteractEnabled', N'Indicates whether this user is enabled to use the Interact feature.' )");

			// adding new string to User class for isRMEnabled
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.isRMEnabled', N'Records Management Enabled' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.isRMEnabled.true', N'Yes' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.isRMEnabled.false', N'No' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'User', 'User.isRMEnabled', N'Indicates whether this user is enabled to use the Records Management feature.' )");

			// adding new user strings for attachmentAsURL
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.attachmentAsURL', N'Attachment as URL' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.attachmentAsURL.true', N'Yes' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.attachmentAsURL.false', N'No' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'User', 'User.attachmentAsURL', N'If you are a member of the group to whom an email message is sent, specifies how attachments are handled. Yes includes a URL to the attachment in the message; No includes the attachment in the message.' )");

			// adding new string for user's page increments
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.pagingIncrement', N'Page Size' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'User', 'User.pagingIncrement', N'For paged displays such as favorites, collection contents, and search results, the maximum number of lines to display per page.' )");

			// adding new string User Javascript preference
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.javascriptOn', N'Enable Javascript' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'User', 'User.javascriptOn', N'Enables DocuShare to use Javascript to enhance the performance and appearance of DocuShare web pages. When disabled, DocuShare displays pages using HTML. <b>Yes</b> to enable, <b>No</b> to disable. For 508C compliance, set to disable.' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.javascriptOn.true', N'Yes' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'User', 'User.javascriptOn.false', N'No' )");

			// group email alias, reply to group, confirm email receipt
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.emailAlias', N'Email Alias' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'Group', 'Group.emailAlias', N'A unique name that can be used as the recipient of an email message.  The name must follow your email application''s conventions; for example, no spaces between words.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.replyToGroup', N'Reply To' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.replyToGroup.true', N'Group' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.replyToGroup.false', N'Sender' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'Group', 'Group.replyToGroup', N'Specifies to whom an email reply is sent when any member of the group sends a message. Sender emails a reply only to the user who sent the message; Group emails a reply to all the group members regardless of who sent the message. If the group includes another group as a member, the reply includes that group as well.' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.confirmEmailReceipt', N'Confirm Email Receipt' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.confirmEmailReceipt.true', N'Yes' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Group', 'Group.confirmEmailReceipt.false', N'No' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'Group', 'Group.confirmEmailReceipt', N'Confirms receiving the email message sent to a collection or group by sending an email to the message sender.' )");

			// updating Version helps
		    s.addBatch("UPDATE StringTable_temp SET stringValue = N'The number assigned to the document version.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Version.version_number'");
		    s.addBatch("UPDATE StringTable_temp SET stringValue = N'A description associated with this version, commonly a short description of the changes.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Version.revision_comments'");
		    s.addBatch("UPDATE StringTable_temp SET stringValue = N'For non-image versions, a summary of the version content. The abstract is generated and added immediately after the version is indexed.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Version.abstract'");

			// updating Rendition helps
		    s.addBatch("UPDATE StringTable_temp SET stringValue = N'Indicates whether or not DocuShare generated the rendition. For example, clicking the <b>View</b> icon generates an HTML rendition of a document.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Rendition.generated'");
		    s.addBatch("UPDATE StringTable_temp SET stringValue = N'The version''s display format as specified by its MIME Type. For example, a Microsoft Word document maps to the MIME Type application/msword.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = 'Rendition.rendition_type'");
			
			// update Bulletin = change label name to Topic
			ArrayList bullClasses = (ArrayList)cloneMap.get("Bulletin");
			for (int i =0; i < bullClasses.size(); i++) {
				String className = (String) bullClasses.get(i);
		    	s.addBatch("UPDATE StringTable_temp SET stringValue = N'Topic' WHERE locale = 'en_US' AND stringType = 'class name' AND applicableClass = '" + 
					className + "'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = N'Topics' WHERE locale = 'en_US' AND stringType = 'class name plural' AND applicableClass = '" + 
					className + "'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = N'The Discussion container, or previous thread Topic end of the link' WHERE locale = 'en_US' AND stringType = 'link source help' AND stringKey = '" + className  + "'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = N'The Topic containee end of the link' WHERE locale = 'en_US' AND stringType = 'link destination help' AND stringKey = '" + className + "'");
			}
			
			// update BulletinBoard = change labels and clarify help
			ArrayList bbClasses = (ArrayList)cloneMap.get("BulletinBoard");
			for (int i =0; i < bbClasses.size(); i++) {
				String className = (String) bbClasses.get(i);
		    	s.addBatch("UPDATE StringTable_temp SET stringValue = N'Discussion' WHERE locale = 'en_US' AND stringType = 'class name' AND applicableClass = '" +
					className + "'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = N'Discussions' WHERE locale = 'en_US' AND stringType = 'class name plural' AND applicableClass = '" +
					className + "'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = N'The URL or handle of a GIF or JPEG image. The URL is any valid Internet address for an image file (for example, http://www.mycompany.com/images/image.gif) and the handle is the handle number of an image in a DocuShare repository (for example, Document-12). The image displays at the top of the discussion listing.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = '" +
					className + ".logo'");
			    s.addBatch("UPDATE StringTable_temp SET stringValue = N'The URL or handle of a GIF or JPEG image. The URL is any valid Internet address for an image file (for example, http://www.mycompany.com/images/image.gif) and the handle is the handle number of an image in a DocuShare repository (for example, Document-12). The image displays in the background of the discussion listing.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = '" + 
					className + ".bg_image'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = N'Topics Expire In' WHERE locale = 'en_US' AND stringType = 'property name' AND stringKey = '" +
					className + ".expire'");
				s.addBatch("UPDATE StringTable_temp SET stringValue = N'The length of time to retain bulletins in the discussion after they are added. When a topic becomes older than the selected duration, it no longer appears in the discussion. Expired topics can be viewed and deleted separately.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = '" + 
					className + ".expire'");
				// In this branch the showHierarchy label is "Display Hierarchy". The other branch
				// stores "Show Hierarchy".
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".showHierarchy', N'Display Hierarchy' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".showHierarchy.true', N'Indented' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className +	"', '" + className + ".showHierarchy.false', N'Flat' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', '" + 
					className + "', '" + className +
					".showHierarchy', N'Specifies how topic threads are displayed in the discussion. <b>Indented</b> indents each reply to a topic or reply. <b>Flat</b> displays all topics and replies at the same level.' )");
			}
		
			// update Document strings
			ArrayList docClasses = (ArrayList)cloneMap.get("Document");
			for (int i =0; i < docClasses.size(); i++) {
				String className = (String) docClasses.get(i);
			    s.addBatch("UPDATE StringTable_temp SET stringValue = N'For non-image documents, a summary of the document content. The abstract is generated and added immediately after the document is indexed.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = '" +
					className + ".abstract'");
				
				// Add new property for canAddVersions
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".canAddVersions', N'Add Versions' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".canAddVersions.true', N'Allowed' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className +	"', '" + className + ".canAddVersions.false', N'Not Allowed' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', '" + 
					className + "', '" + className +
					".canAddVersions', N'Indicates whether additional versions may be added to the original " + className + ".' )");
				
			   	// adding new string to Document class for isInteract
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".isInteract', N'Interact " + className + "' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".isInteract.true', N'Yes' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".isInteract.false', N'No' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', '" + 
					className + "', '" + className +
					".isInteract', N'Indicates whether this is an Interact " + className + ".' )");

				// Add new property for autoMovePreferredVersion
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".autoMovePreferredVersion', N'Update Preferred Version' )");
				// In this branch the autoMovePreferredVersion values are labelled Yes and No.
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".autoMovePreferredVersion.true', N'Yes' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".autoMovePreferredVersion.false', N'No' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', '" + 
					className + "', '" + className +
					".autoMovePreferredVersion', N'If ''Yes'', a new version automatically becomes the preferred (main) version.  If ''No'', the preferred version remains the same version until another version is designated.' )");
			}

			// add URL displayInNewWindow strings
			ArrayList urlClasses = (ArrayList)cloneMap.get("URL");
			for (int i =0; i < urlClasses.size(); i++) {
				String className = (String) urlClasses.get(i);
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".displayInNewWindow', N'Display in New Window' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".displayInNewWindow.true', N'Yes' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".displayInNewWindow.false', N'No' )");
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', '" + 
					className + "', '" + className +
					".displayInNewWindow', N'Indicates whether DocuShare should display the URL in a new browser, or in the same browser as DocuShare.' )");			
			}
			
			// update Event label
			ArrayList eventClasses = (ArrayList)cloneMap.get("Event");
			for (int i =0; i < eventClasses.size(); i++) {
				String className = (String) eventClasses.get(i);
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".repeat.Yearly', N'Yearly' )");
			}
			
			// update Collection's DateAscending label and description
			ArrayList collectionClasses = (ArrayList)cloneMap.get("Collection");
			for (int i =0; i < collectionClasses.size(); i++) {
				String className = (String) collectionClasses.get(i);
				s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', '" + 
					className + "', '" + className + ".sort_order.DateAscending', N'Date Ascending' )");
				s.addBatch("UPDATE StringTable_temp SET stringValue = N'The order in which objects are displayed in the collection: Type and Title groups objects by type and orders objects alphabetically by title. Type and Date groups objects by type and orders objects in reverse chronological order, with most recently modified objects displayed first. Date displays objects in reverse chronological order, with most recently modified objects displayed first. Title displays objects alphabetically by title. Title Reversed displays objects in reverse alphabetical order by title. Date Ascending displays objects chronologically, with most recently modified objects displayed last.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = '" + className + ".sort_order'");
			}
			
			// update Subscription scope help
			ArrayList subscriptionClasses = (ArrayList)cloneMap.get("Subscription");
			for (int i =0; i < subscriptionClasses.size(); i++) {
				String className = (String) subscriptionClasses.get(i);
				s.addBatch("UPDATE StringTable_temp SET stringValue = N'Specifies how to apply the subscription to the collection and its contents. <b>This container and all levels of contents</b> applies the subscription to the collection and all of the objects under it. When the subscribed-to change occurs to any one of the collection''s objects, DocuShare performs the subscription''s chosen action, email notification or running a script. <b>This container and immediate contents</b> applies the subscription to the collection and only its first nested level of objects. For example, if a collection contains several objects and a subcollection, DocuShare sends performs the subscription action when a change occurs to any of the objects and the subcollection; it does not when a change occurs to an object in the subcollection.' WHERE locale = 'en_US' AND stringType = 'property help' AND stringKey = '" + className + ".subscription_scope'");
			}
 
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Object', 'Object.isRecord', N'Record' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Object', 'Object.isRecord.true', N'Yes' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Object', 'Object.isRecord.false', N'No' )");
		    s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property help', 'Object', 'Object.isRecord', N'Indicates whether this is a Record.' )");

			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Object', 'Object.isRoot.true', N'Yes' )");
			s.addBatch("INSERT INTO StringTable_temp VALUES ( 'en_US', 'property name', 'Object', 'Object.isRoot.false', N'No' )");

		}

		// All the INSERT and UPDATE statements above are only queued with addBatch. None of them
		// runs until this executeBatch. The order in which they run is the order in which they
		// were added. This matters where an INSERT and an UPDATE touch related keys, as in the
		// Collection loop. A failing statement surfaces here as a SQLException, which the outer
		// catch turns into DatabaseException 1510. Because autocommit is on, statements that ran
		// before the failing one may already be committed, but only into the temporary table.
		printStream.println("Executing a batch to update the temporary StringTable");
		// The batch holds one statement per fixed string plus several statements per cloned class.
		// Its size therefore grows with the number of class names returned by the clone map.
		s.executeBatch();
		printStream.println("Done executing the batch to update the temporary StringTable");
			
		 printStream.println("Upgrade: Successfully populated the temporary String table.  Renaming");
			
         try {
			 // The live table is moved aside before the new one takes its name. If this rename
			 // fails, StringTable is still the old, complete table and StringTable_temp stays in
			 // place next to it. Both renames go through renameDatabase, which receives the
			 // provider name because the rename syntax depends on the database.
			 renameDatabase(s, "StringTable", "StringTable_to_be_dropped", printStream, b.getProviderName());
		 }
		 catch (SQLException sqle) {
			printStream.println("Upgrade: Failed to rename StringTable to StringTable_to_be_dropped.  Leaving them both in place");
			sqle.printStackTrace();
           throw new DatabaseException(1510,
			"Upgrade: Failed to rename StringTable to StringTable_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());				
		 }	

         try {
			 // This rename is the point where the new strings become live. If it fails, no table
			 // is called StringTable, and the old data survives as StringTable_to_be_dropped, as
			 // the message below tells the operator.
			 renameDatabase(s, "StringTable_temp", "StringTable", printStream, b.getProviderName());
		 }
		 catch (SQLException sqle) {
			printStream.println("Upgrade: Failed to rename the new StringTable_temp to StringTable.  Leaving them both in place.  The table named StringTable_to_be_dropped is your good old String table");
			sqle.printStackTrace();
           throw new DatabaseException(1510,
			"Upgrade: Failed to rename StringTable_temp to StringTable because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());				
		 }

		 // The log calls the new table the DS 4.0 StringTable.
		 printStream.println("Upgrade: Successfully named the new DS 4.0 StringTable to 'StringTable'.  Dropping StringTable_to_be_dropped");	 

		 // The old table is dropped only after both renames have succeeded. A failure here still
		 // throws, so the version update below is skipped and the next run repeats the whole
		 // upgrade, even though the new StringTable is already in place.
		 try {
			 // drop the backup of the old String table
			 s.executeUpdate("DROP TABLE StringTable_to_be_dropped");
		 }
		 catch (SQLException sqle) {
			printStream.println("Upgrade: Failed to drop table StringTable_to_be_dropped.  It is not needed anymore");
			sqle.printStackTrace();
           throw new DatabaseException(1510,
			"Upgrade: Failed to drop table StringTable_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());				
		 }

		 // record the new database version
         s.executeUpdate("UPDATE NextID_table SET next_handle = 2049 WHERE class_name = 'db version'");
         // The version row has been updated and this step is complete. The return happens before
         // the catch blocks, so a successful run never reaches them.
         printStream.println("Upgrade: Completed step 2049");
         return;
      } catch(SQLException d) {
         printStream.println("Upgrade: Failed step 2049 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
         d.printStackTrace();
         throw new DatabaseException(1510, "Upgrade: Failed step 2049", d);
      } catch (Exception e) {
         printStream.println("Upgrade: Failed step 2049 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
         e.printStackTrace();
         throw new DatabaseException(1510, "Upgrade: Failed step 2049", e);
      }
   }
}
