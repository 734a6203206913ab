package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.util.Locale;

/**
 * Describes a link type; the constants below are common link-type names.
 */
public interface DSLinkDesc
{
	/*
	 * Common link-types.
	 */
	public static final String containment = "containment";
	/**
	 * These are plain string constants; comparing link types means comparing strings with equals.
	 */
	public static final String draftContainment = "draftContainment";
	public static final String bulletin = "bulletin";
	public static final String event = "event";
	public static final String membership = "membership";
	public static final String subscription = "subscription";
	public static final String subscriber = "subscriber";
	public static final String version = "version";
	public static final String draftVersion = "draftVersion";
	public static final String rendition = "rendition";
	public static final String owner = "owner";
	public static final String modifiedBy = "modifiedBy";
	public static final String lockedBy = "lockedBy";
	public static final String preferredVersion = "preferredVersion";
	public static final String preferredRendition = "preferredRendition";
	public static final String originalRendition = "originalRendition";
	public static final String attachment = "attachment";
	public static final String nativeMessage = "nativeMessage";
	public static final String messageThread = "messageThread";
	public static final String favorite = "favorite";
	public static final String associatedCollection =
		"associatedCollection";
	public static final String recordSuccessor = "recordSuccessor";

	//-----------------------------------------------------------------

	/**
	 * Returns the link type of this link description.
	 */
	public String getLinkType();

	/**
	 * Returns the type of this link.
	 */
	public String getType();

	/**
	 * Returns true if the link is a system link
	 */
	public boolean isSystem();

	/**
	 * Returns true if the link is read-only
	 */
	public boolean isReadOnly();

	/**
	 * Returns true if this link is required by the source
	 */
	public boolean isRequiredBySource();

	/**
	 * Returns true if the link has multiple sources
	 */
	public boolean hasMultiSources();

	/**
	 * Returns true if the link has multiple destinations
	 */
	public boolean hasMultiDestinations();

	/**
	 * Returns the names of the indexable properties of this link.
	 */
	public String[] getIndexablePropNames();

	/**
	 * Returns true if destinations are deleted automatically.
	 */
	public boolean isAutoDeleteDestinations();

	/**
	 * Returns the permissions automatically inherited over this link.
	 */
	public int getAutoInheritPermissions();

	/**
	 * Returns the permissions added to the source's ACL by this link.
	 */
	public int getAddToSourceACL();

	/**
	 * Returns true if link traversal cascades over this link
	 */
	public boolean isCascadeTraverse();

	/**
	 * Returns true if the link is to be exported
	 */
	public boolean isExported();

	/**
	 * Returns true if the link updates the modified state of the source
	 */
	public boolean setsModified();

	/**
	 * Returns the permissions required on the source(s) of this link.
	 */
	public int getSourcePermissions();

	/**
	 * Returns the permissions required on the destination(s) of this link.
	 */
	public int getDestinationPermissions();

	/**
	 * Returns true if the link should be included in a record.
	 */
	public boolean getIncludeInRecord();


	/**
	 * Returns the label of this link type.
	 */
	public String getLinkTypeLabel(
		DSSession session)
		throws DSException;


	/**
	 * Returns the label of this link type for the given locale.
	 */
	public String getLinkTypeLabel(
		DSSession session,
		Locale locale)
		throws DSException;


	/**
	 * Returns the label of this link type, displayed from the source's
	 * perspective.
	 */
	public String getSourceLabel(
		DSSession session)
		throws DSException;


	/**
	 * Returns the label of this link type, displayed from the source's
	 * perspective, for the given locale.
	 */
	public String getSourceLabel(
		DSSession session,
		Locale locale)
		throws DSException;


	/**
	 * Returns the label of this link type, displayed from the
	 * destination's perspective.
	 */
	public String getDestinationLabel(
		DSSession session)
		throws DSException;


	/**
	 * Returns the label of this link type, displayed from the
	 * destination's perspective, for the given locale.
	 */
	public String getDestinationLabel(
		DSSession session,
		Locale locale)
		throws DSException;


	/**
	 * Return a string representation of this link description
	 */
	public String toString();

	/**
	 * Redeclared so that implementations state their own equality; hashCode must agree with
	 * equals.
	 */
	public int hashCode();

	/**
	 * Implementations must keep this consistent with hashCode.
	 */
	public boolean equals(Object obj);
}
