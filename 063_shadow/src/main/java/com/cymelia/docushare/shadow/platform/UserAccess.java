package com.cymelia.docushare.shadow.platform;

/**
 * Interface to access information about the current user
 */
public interface UserAccess {

	/**
	 * Returns true if the calling user is a system user.
	 */
	boolean isSystemUser();

	/**
	 * Returns true if the calling user is a member of the specified
	 * governance group.
	 * 
	 * @param governanceGroupName
	 */
	boolean governanceGroupMember(String governanceGroupName);

  /**
   * Reports whether guest access is enabled.
   */
  boolean isGuestEnabled();

}
