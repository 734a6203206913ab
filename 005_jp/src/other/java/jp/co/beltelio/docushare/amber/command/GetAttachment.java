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
 * Gets the attachment of the object, if possible.
 *
 * <p>
 * This GetAttachment command is intended for getting the attachment of
 * a DSMailMessage. It gets just the attachment based on which mailmessage
 * or an instance of the mailmessage's cloned classes and the attachment's
 * original file name specified.
 * </p>
 *
 */

public class GetAttachment implements WebCommand {

    private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    public void run(WebRequest req) throws DSWebException, DSException{
        DSHandle handle = req.getHandle();

        if (handle == null)
            throw new DSWebIncompleteException("handle");

       DSSession      dssession = null;
	   String         externalSessionName = req.getExternalServerName();

       //if an external session name is specified, then use the external session
       if (externalSessionName != null)
	       dssession = req.getExternalSession(externalSessionName);
	   // If the external session is unavailable the request falls back to the primary session.
	   if (dssession == null)
	       dssession = req.getDSSession();

       // Check if is really of class MailMessage
        String classname = handle.getClassName();
        // Classes cloned from MailMessage are accepted as well as MailMessage itself.
        if (!classname.equals("MailMessage")){
	        DSClass dsclass = dssession.getDSClass(classname);
	        DSClass mailclass = dssession.getDSClass("MailMessage");
	        if (!dsclass.isClonedFrom(mailclass))
	            throw new DSWebInfoException("not_proper_object");
        }

        DSMailMessage dsMailMessage = (DSMailMessage) dssession.makeEmptyObject(handle);

        String[] args = req.getArguments();
        // Args[1] must hold the attachment's original file name.
        if(args.length < 2){
            throw new DSWebIncompleteException("attachment file name");
        }

        String attachmentFileName = args[1];

        DSObjectIterator attachments = dsMailMessage.getAttachments(new DSSelectSet("original_file_name,content_type"));
        while(attachments.hasNext()){
            DSObject nextAttachment = attachments.nextObject();

            // Attachments that are not documents carry no original file name and are skipped.
            if(!nextAttachment.isTypeOf("Document")) continue;
            String            original_file_name = (String) ((DSDocument) nextAttachment).get("original_file_name");
            // The first attachment with an exactly equal original file name is sent; a null name
            // here throws.
            if(original_file_name.equals(attachmentFileName)){
                // Only the first content element of the attachment is sent.
                DSContentElement ce                 = ((DSDocument) nextAttachment).getContentElements()[0];
                DSConfig config = ConfigManager.getInstance().getDSConfig();
                config.getFileEscapeChars();
                req.sendBinary(ce, ((DSDocument)nextAttachment).getContentType());
                return;
            }
        }
        // No attachment matched the requested name.
        throw new DSWebInfoException("no_content");
    }
}
