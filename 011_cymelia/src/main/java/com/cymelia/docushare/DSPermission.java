package com.cymelia.docushare;

/**
 * Class encapsulating static constants used when accessing various <code>docushare</code> permissions on objects.
 * These constants can be ORed together.
 * <p>
 * Permissions and their descriptions:<br/>
 *
 *	Manage			read / write document-links and delete.<br/>
 *
 *	ReadObject		read object properties.<br/>
 *	ReadHistory		read object history<br/>
 *	Search			read summary or search.<br/>
 *
 *	WriteObject		change properties such as title, summary.<br/>
 *	WriteLinked		allows a linked object to be modified<br/>
 *	ReadLinked		allows a linked object to be read<br/>
 *</P>
 *
 */
public final class DSPermission {

	/**
	 * The combined values are sums of the single bits. Read is 100 = 0x64 = ReadObject 0x04 +
	 * ReadLinked 0x20 + ReadHistory 0x40. Write is 18 = 0x12 = WriteObject 0x02 + WriteLinked
	 * 0x10. AllPermissions is 127 = 0x7F, all seven bits set. If a bit is added or moved, these
	 * sums must be updated by hand.
	 */
	private DSPermission() {}

	/** Permission to "Manage" an object */
	public static final int Manage = 0x01;

	/** Permission to write an object */
	public static final int WriteObject = 0x02;

	/** Permission to write a linked object */
	public static final int WriteLinked  = 0x10;

	/** Permission to read an object */
	public static final int ReadObject = 0x04;

	/** Permission to read a linked object */
	public static final int ReadLinked  = 0x20;

	/** Permission to read an object's history */
	public static final int ReadHistory = 0x40;

	/** Permission to search for an object */
	public static final int Search = 0x08;

	/** Permissions to "Read" an object: ReadObject, ReadLinked and ReadHistory */
	public static final int Read = 100;

	/** Permissions to "Write" an object: WriteObject and WriteLinked */
	public static final int Write = 18;

	/** Same value as {@link #Read} */
	public static final int AllRead  = 100;

	/** Same value as {@link #Write} */
	public static final int AllWrite = 18;

	/** All permissions */
	public static final int AllPermissions = 127;
}
