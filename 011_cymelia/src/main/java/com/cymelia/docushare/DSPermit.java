package com.cymelia.docushare;

import java.util.Set;

/**
 * Provides an interface for testing security access to {@link DSObject}s
 * given a user's security privileges.
 * <p>
 * A <code>DSPermit</code> object is used to test access rights on {@link DSObject}s.
 * There are methods for testing read, write, search, create permissions, etc... of the
 * current user and specified {@link DSObject}s.
 * </P>
 * @see DSObject
 */
public interface DSPermit
{
	//protocol

	/** Response if user is permitted to do the action */
	String YES = "yes";
	/** Response if user is denied */
	String NO = "no";
	/** Response if user is permanently denied */
	String NEVER = "never";

	/** Checks search read permission on specified objects */
	boolean canSearch(DSObject[] objects) throws DSException;

	/** Checks search only permission on specified objects */
	boolean canSearchOnly(DSObject[] objects) throws DSException;

	/** Checks object, linked and history read permission on specified objects */
	boolean canRead(DSObject[] objects) throws DSException;

	/** Checks object read permission on specified objects */
	boolean canReadObject(DSObject[] objects) throws DSException;

	/** Checks linked read permission on specified objects */
	boolean canReadLinked(DSObject[] objects) throws DSException;

	/** Checks history read permission on specified objects */
	boolean canReadHistory(DSObject[] objects) throws DSException;

	/** Checks object and linked write permission on specified objects */
	boolean canWrite(DSObject[] objects) throws DSException;

	/** Checks object write permission on specified objects */
	boolean canWriteObject(DSObject[] objects) throws DSException;

	/** Checks linked write permission on specified objects */
	boolean canWriteLinked(DSObject[] objects) throws DSException;

	/** Checks manage permission on specified objects */
	boolean canManage(DSObject[] objects) throws DSException;

	/**
	 * Checks if a user is authorized to create objects of the specified class and
	 * at the required user level.
	 * @param parent The parent object where the created object will be linked
	 * @param newClass The name of the new object's class
	 * @param uLevel The minimum user level required.  Pass null for all levels
	 */
	boolean canCreate(DSObject parent, String newClass, String uLevel) throws DSException;

	/**
	 * Checks if a user has the authorization to edit the properties of the specified objects.
	 */
	boolean canEditProperties(DSObject[] objects) throws DSException;

	/**
	 * Checks if users of userLevel can perform an operation.
	 * @return {@link #YES}, {@link #NO} or {@link #NEVER}
	 */
	String canDo(String userLevel) throws DSException;

	/**
	 * Checks if users of userLevel can perform an operation on the specified object.
	 * @return {@link #YES}, {@link #NO} or {@link #NEVER}
	 */
	String canDo(String userLevel, DSObject obj) throws DSException;

	/**
	 * Finds all userIDs associated with a userLevel that can perform an operation.
	 */
	String[] whoCanDo(String userLevel) throws DSException;

	/**
	 * Finds all userIDs that have the <b>permission</b> on the subObjectType classes.
	 */
	String[] whoCanDo( final int permission, final Set<DSClass> subObjectType) throws DSException;

	/**
	 * Returns an array of user levels associated with the permissions.
	 * @return The user levels.
	 */
	String[] getUserLevels() throws DSException;

	/**
	 * Returns an array of user levels associated with the permissions
	 * except guest.
	 * @return The user levels except guest.
	 */
	String[] getUserLevelsExceptGuest() throws DSException;

	/**
	 * Returns an array of server-supported user levels for creating new users.
	 * @return The server-supported user levels.
	 */
	String[] getCreateUserLevels() throws DSException;

}
