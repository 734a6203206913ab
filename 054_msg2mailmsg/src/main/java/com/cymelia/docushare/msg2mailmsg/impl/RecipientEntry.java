package com.cymelia.docushare.msg2mailmsg.impl;

/*
 * One recipient of a message: its display name, its address and whether it is a to, cc or bcc
 * recipient (the MAPI recipient type).
 */
public class RecipientEntry {

	/** MAPI recipient types; UNKNOWN when the type was not given. */
	public static final int UNKNOWN = 0;
	public static final int TO = 1;
	public static final int CC = 2;
	public static final int BCC = 3;

	private String toName = null;
	private String toEmail = null;
	/**
	 * Stays UNKNOWN unless a type is set; any int is kept, and one outside 1 to 3 matches none of
	 * the typed lists in Message.
	 */
	private int recipientType = UNKNOWN;

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getToEmail() {
		return toEmail;
	}

	public void setToEmail(String toEmail) {
		this.toEmail = toEmail;
	}

	public int getRecipientType() {
		return recipientType;
	}

	public void setRecipientType(int recipientType) {
		this.recipientType = recipientType;
	}

	/**
	 * "name <address>", or only the part that is known.
	 */
	public String toString() {
		// Empty strings count as missing: name "Ann" with address "" gives "Ann", and neither part
		// gives "".
		boolean hasName = toName != null && toName.length() > 0;
		boolean hasEmail = toEmail != null && toEmail.length() > 0;
		if (hasName && hasEmail) {
			return toName + " <" + toEmail + ">";
		}
		return hasName ? toName : (hasEmail ? toEmail : "");
	}
}
