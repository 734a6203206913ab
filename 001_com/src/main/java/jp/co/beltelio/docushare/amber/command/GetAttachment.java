/*
 * Streams one attachment of a mail message object. The request handle picks the message and the
 * second request argument gives the file name. The first attachment that is a Document with an
 * equal original_file_name has its first content element sent, with that document's content type.
 * An external session is used when the request names an external server and that session exists;
 * otherwise the request's own session is used. Objects whose class is neither MailMessage nor
 * cloned from it are refused, and when nothing matches the result is no_content.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Sends the attachment of a mail message whose original file name
 * matches the second request argument.
 */
public class GetAttachment implements WebCommand{
    private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    @Override
    public void run(WebRequest request) throws DSWebException, DSException {
        DSHandle handle = request.getHandle();
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }
        DSSession dssession = null;
        String externalSessionName = request.getExternalServerName();
        if (externalSessionName != null) {
        	dssession = request.getExternalSession(externalSessionName);
        }
        // The request session is the fallback when no external server is named or no external
        // session is returned for it.
        if (dssession == null) {
        	dssession = request.getDSSession();
        }
        String classname = handle.getClassName();
        // The object must be a MailMessage or cloned from one
        if (!(classname.equals("MailMessage"))) {
		    DSClass dsclass = dssession.getDSClass(classname);
		    DSClass mailclass = dssession.getDSClass("MailMessage");
		    if (!dsclass.isClonedFrom(mailclass)) {
			    throw new DSWebInfoException("not_proper_object");
		    }
		}

		DSMailMessage dsMailMessage = (DSMailMessage)dssession.makeEmptyObject(handle);
        String[] args = request.getArguments();
        // The file name is the second argument, so fewer than two arguments means no name was
        // given.
        if (args.length < 2)
        	throw new DSWebIncompleteException("attachmentFileName");

        String attachmentFileName = args[1];
                // Only original_file_name and content_type are selected for each attachment, and
                // they are the properties read below.
                DSObjectIterator attachments = dsMailMessage.getAttachments(new DSSelectSet("original_file_name,content_type"));
                while (attachments.hasNext()) {
                    DSObject nextAttachment = attachments.nextObject();
                    // Attachments that are not Documents are skipped, because the name and content
                    // are read as Document properties.
                    if (!nextAttachment.isTypeOf("Document")) {
                        continue;
                    }
                    String original_file_name = (String)((DSDocument)nextAttachment).get("original_file_name");
                    // The match is an exact, case-sensitive string comparison. The first match is
                    // sent and ends the request.
                    if (original_file_name.equals(attachmentFileName)) {
                        // Only the first content element of the matching attachment is sent.
                        DSContentElement ce = ((DSDocument)nextAttachment).getContentElements()[0];

                        DSConfig config = ConfigManager.getInstance().getDSConfig();
                        config.getFileEscapeChars();

            request.sendBinary(ce, ((DSDocument)nextAttachment).getContentType());
                        return;
                    }
                }
                throw new DSWebInfoException("no_content");
    }
}
