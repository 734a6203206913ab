/*
 * Turns an Outlook .msg file or stream into a Message through the POI MAPIMessage reader.
 * toMessage fills the main fields first, then falls back to raw MAPI properties for the sender
 * address and message id, then adds recipients and attachments. It recurses for embedded messages,
 * so a nested item becomes a MsgAttachment holding its own parsed Message. The converter held here
 * is handed to every Message built, nested ones included, so getConvertedBodyHTML uses it later.
 */
package com.cymelia.docushare.msg2mailmsg.impl;

import com.cymelia.docushare.msg2mailmsg.attachment.FileAttachment;
import com.cymelia.docushare.msg2mailmsg.attachment.MsgAttachment;
import com.cymelia.docushare.msg2mailmsg.rtf.RTF2HTMLConverter;
import com.cymelia.docushare.msg2mailmsg.rtf.SimpleRTF2HTMLConverter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.poi.hsmf.MAPIMessage;
import org.apache.poi.hsmf.datatypes.AttachmentChunks;
import org.apache.poi.hsmf.datatypes.ByteChunk;
import org.apache.poi.hsmf.datatypes.MAPIProperty;
import org.apache.poi.hsmf.datatypes.PropertyValue;
import org.apache.poi.hsmf.datatypes.RecipientChunks;
import org.apache.poi.hsmf.datatypes.StringChunk;
import org.apache.poi.hsmf.exceptions.ChunkNotFoundException;

/*
 * Reads an Outlook .msg file into a Message, through the MAPI message reader of Apache POI.
 * Attached files become FileAttachments, attached messages MsgAttachments.  The RTF body is turned
 * into HTML by the converter set here, by default SimpleRTF2HTMLConverter.
 */
public class MsgParser {

	private RTF2HTMLConverter rtf2htmlConverter = new SimpleRTF2HTMLConverter();

	public void setRtf2htmlConverter(RTF2HTMLConverter rtf2htmlConverter) {
		this.rtf2htmlConverter = rtf2htmlConverter;
	}

	public RTF2HTMLConverter getRtf2htmlConverter() {
		return rtf2htmlConverter;
	}

	public Message parseMsg(String fileName) throws IOException {
		// The stream is closed in finally, whether parsing returns or throws.
		InputStream in = new FileInputStream(fileName);
		try {
			return parseMsg(in);
		} finally {
			in.close();
		}
	}

	public Message parseMsg(InputStream in) throws IOException {
		// The MAPIMessage reads the stream here and is closed after toMessage, even when toMessage
		// throws.
		MAPIMessage mapi = new MAPIMessage(in);
		try {
			return toMessage(mapi);
		} finally {
			mapi.close();
		}
	}

	private Message toMessage(MAPIMessage mapi) throws IOException {
		// Missing chunks then give null instead of throwing, so absent fields are simply left
		// null.
		mapi.setReturnNullOnMissingChunk(true);
		// Lets POI pick a code page for strings stored in 7-bit form; this must run before the
		// getters below decode them.
		if (mapi.has7BitEncodingStrings()) {
			mapi.guess7BitEncoding();
		}
		Message msg = new Message();
		msg.setRtf2htmlConverter(rtf2htmlConverter);
		// If a getter still throws ChunkNotFoundException, the catch skips every field after it in
		// this block.
		try {
			msg.setSubject(mapi.getSubject());
			msg.setFromName(mapi.getDisplayFrom());
			msg.setFromEmail(text(mapi.getMainChunks().getEmailFromChunk()));
			msg.setMessageId(text(mapi.getMainChunks().getMessageId()));
			msg.setDisplayTo(mapi.getDisplayTo());
			msg.setDisplayCc(mapi.getDisplayCC());
			msg.setDisplayBcc(mapi.getDisplayBCC());
			msg.setBodyText(mapi.getTextBody());
			msg.setBodyHTML(mapi.getHtmlBody());
			msg.setBodyRTF(mapi.getRtfBody());
			String[] headerLines = mapi.getHeaders();
			if (headerLines != null) {
				// Lines are joined with the platform separator and one more is appended, e.g. ["A:
				// 1","B: 2"] on Unix gives "A: 1\nB: 2\n".
				msg.setHeaders(String.join(System.getProperty("line.separator"), headerLines)
						+ System.getProperty("line.separator"));
			}
			Calendar date = mapi.getMessageDate();
			if (date != null) {
				msg.setDate(date.getTime());
			}
		} catch (ChunkNotFoundException e) {
			// missing chunks give null values, see setReturnNullOnMissingChunk
		}
		// Uses the raw property only when the dedicated chunk was absent; the field stays null if
		// the property is missing too.
		if (msg.getFromEmail() == null) {
			msg.setFromEmail(property(mapi.getMainChunks().getProperties(), MAPIProperty.SENDER_EMAIL_ADDRESS));
		}
		if (msg.getMessageId() == null) {
			msg.setMessageId(property(mapi.getMainChunks().getProperties(), MAPIProperty.INTERNET_MESSAGE_ID));
		}

		RecipientChunks[] recipients = mapi.getRecipientDetailsChunks();
		if (recipients != null) {
			for (RecipientChunks rc : recipients) {
				RecipientEntry entry = new RecipientEntry();
				entry.setToName(rc.getRecipientName());
				entry.setToEmail(rc.getRecipientEmailAddress());
				// The type is parsed from the property's text, e.g. "2" becomes CC; absent or
				// unparsable text leaves UNKNOWN, which Message later resolves from the cc and bcc
				// display lists.
				String type = property(rc.getProperties(), MAPIProperty.RECIPIENT_TYPE);
				if (type != null) {
					try {
						entry.setRecipientType(Integer.parseInt(type.trim()));
					} catch (NumberFormatException e) {
						// left as an unknown type
					}
				}
				msg.addRecipient(entry);
			}
		}

		AttachmentChunks[] attachments = mapi.getAttachmentFiles();
		if (attachments != null) {
			for (AttachmentChunks ac : attachments) {
				if (ac.isEmbeddedMessage()) {
					// Recursion goes as deep as the nesting of embedded messages, each level
					// sharing this parser's converter.
					msg.addAttachment(new MsgAttachment(toMessage(ac.getEmbeddedMessage())));
					continue;
				}
				FileAttachment file = new FileAttachment();
				file.setFilename(text(ac.getAttachFileName()));
				file.setLongFilename(text(ac.getAttachLongFileName()));
				file.setExtension(text(ac.getAttachExtension()));
				file.setMimeTag(text(ac.getAttachMimeTag()));
				ByteChunk data = ac.getAttachData();
				// Without a data chunk, the bytes of the embedded attachment object are taken
				// instead.
				file.setData(data == null ? ac.getEmbeddedAttachmentObject() : data.getValue());
				msg.addAttachment(file);
			}
		}
		return msg;
	}

	/**
	 * Null chunks, possible once setReturnNullOnMissingChunk is on, give null rather than an
	 * exception.
	 */
	private static String text(StringChunk chunk) {
		return chunk == null ? null : chunk.getValue();
	}

	/** The first value of a MAPI property as text, or null. */
	private static String property(Map<MAPIProperty, List<PropertyValue>> properties, MAPIProperty property) {
		if (properties == null) {
			return null;
		}
		List<PropertyValue> values = properties.get(property);
		// Only the first value counts; an absent key, an empty list or a null first value all give
		// null.
		if (values == null || values.isEmpty() || values.get(0).getValue() == null) {
			return null;
		}
		// A numeric value such as the recipient type becomes its decimal text, which the recipient
		// loop parses back.
		return values.get(0).getValue().toString();
	}
}
