/*
 * Records each sent mail by appending a serialized copy of this object to the audit file, and
 * reads a range of those records back. write and read are synchronized on the instance. When
 * EMAIL_SERVICE_AUDIT is null, write stores nothing and read returns an empty list.
 */
package com.cymelia.docushare.emailservice;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import javax.activation.DataSource;

import org.apache.log4j.Logger;

public class EmailServiceAudit implements Serializable {
    private static final long serialVersionUID = 1L;
	private static Logger logger = LogFactory.getLogger(EmailService.class);
	
	/**
	 * These public fields make up each serialized record; the static logger is not part of it.
	 */
	public String msgId;
	public String from;
	public ArrayList<String> to, cc, bcc;
	public ArrayList<String> attachments = new ArrayList<String>();
	public String subject;
	public Date sent;
	
	/**
	 * The fields are overwritten and attachment names replace those of any earlier call on the
	 * same instance.
	 */
	public synchronized void write(Date sent, String msgId, String from,
			ArrayList<String> to, ArrayList<String> cc,
			ArrayList<String> bcc, String subject, ArrayList<DataSource> attachments) {
		
		this.msgId = msgId;
		this.from = from;
		this.to = to;
		this.cc = cc;
		this.bcc = bcc;
		this.subject = subject;
		this.sent = sent;
		
		ObjectOutput output = null;

		// The fields above are already overwritten even when auditing is off, but the attachment
		// names keep their earlier values.
		if (EmailServiceConstants.EMAIL_SERVICE_AUDIT == null) {
			return;
		}

		try {
			
			// Only the name of each DataSource is kept in the record.
			this.attachments.clear();
			for (int i = 0; i < attachments.size(); i++) {
				this.attachments.add(attachments.get(i).getName());
			}

			// The file is opened in append mode, so each call adds one record after the earlier
			// ones.
			OutputStream file = new FileOutputStream(
					EmailServiceConstants.EMAIL_SERVICE_AUDIT, true);
			OutputStream buffer = new BufferedOutputStream(file);
			output = new AppendableObjectOutputStream(buffer);
			try {
				output.writeObject(this);
			} finally {
				output.close();
			}
		} catch (Exception e) {
			throw new EmailServiceException(e.getMessage(), e);
		}
	}

	public synchronized ArrayList<EmailServiceAudit> read(int start, int count) {

		try {
			if (EmailServiceConstants.EMAIL_SERVICE_AUDIT == null) {
				return new ArrayList<EmailServiceAudit>();
			}

			InputStream file = new FileInputStream(
					EmailServiceConstants.EMAIL_SERVICE_AUDIT);
			InputStream buffer = new BufferedInputStream(file);
			ObjectInput input = new AppendableObjectInputStream(buffer);
			Object object = null;
			// deserialize the List

			ArrayList<EmailServiceAudit> emailAgentAudit = new ArrayList<EmailServiceAudit>(
					count);
			try {

				// start counts from 1: start=1 skips nothing, and start=3 discards the first two
				// records; a start of 0 or less also skips nothing.
				while (--start > 0) {
					object = input.readObject();
				}

				// Reads at most count records; a count of 0 or less returns an empty list.
				while (count-- > 0) {
					object = input.readObject();
					emailAgentAudit.add((EmailServiceAudit) object);
				}

			} catch (EOFException ex) {
				return emailAgentAudit;
			} finally {
				input.close();
			}

			return emailAgentAudit;
		} catch (ClassNotFoundException ex) {
			logger.error("Cannot perform input. Class not found.", ex);
			throw new EmailServiceException(ex.getMessage(), ex);
		} catch (IOException ex) {
			logger.error("Cannot perform input.", ex);
			throw new EmailServiceException(ex.getMessage(), ex);
		}
	}
}
