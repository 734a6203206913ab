package com.cymelia.docushare.spyglass.page;

import java.util.Objects;

public class ClickHistoryItem {
	private final String handle;
	private final String description;
	private final String resource;
	private final String property;
	private final String applicationName;

	/**
	 * Holds data about a service's click history
	 * 
	 * @param handle
	 *            The handle of the item in the service. Can be null
	 * @param description
	 *            The description of the item. Can be null
	 * @param resource
	 *            The remote or local resource to go to for the item
	 * @param property
	 *            The property used when there is no description. Can be null
	 * @param applicationName
	 *            The name of the application of the service
	 */
	public ClickHistoryItem(String handle, String description, String resource,
			String property, String applicationName) {

		this.handle = handle;
		this.description = description;
		this.resource = resource;
		this.property = property;
		this.applicationName = applicationName;
	}

	public String getHandle() {
		return handle;
	}

	public String getDescription() {
		return description;
	}

	public String getResource() {
		return resource;
	}

	public String getProperty() {
		return property;
	}

	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Combines handle, description and resource; property and application
	 * name are not part of the hash.
	 */
	@Override
	public int hashCode() {
		// Null fields are skipped rather than hashed, so items that differ only by which of
		// handle, description or resource is null can collide.
		int code = 1;
		if (handle != null) {
			code = code * 31 + handle.hashCode();
		}
		if (description != null) {
			code = code * 31 + description.hashCode();
		}
		if (resource != null) {
			code = code * 31 + resource.hashCode();
		}
		return code;
	}

	@Override
	public boolean equals(Object obj) {
		// A null argument fails the instanceof test and returns false.
		if (!(obj instanceof ClickHistoryItem)) {
			return false;
		}
		ClickHistoryItem otherItem = (ClickHistoryItem) obj;
		String otherDescription = otherItem.getDescription();
		String otherProperty = otherItem.getProperty();

		// The property stands in for a missing description, so two items with the same property
		// key compare equal even when their descriptions are null.
		String thisCompare = description == null ? property : description;
		String otherCompare = otherDescription == null ? otherProperty
				: otherDescription;

		// Without both handles: compare description (or property) and resource
		if (otherItem.getHandle() == null || handle == null) {
			// When either handle is null the handles are ignored, which lets a handle-less item
			// match one with a handle. Resource must not be null on the argument side, or this
			// throws NullPointerException.
			return Objects.equals(otherCompare, thisCompare)
					&& otherItem.getResource().equals(resource);
		}

		// With both handles: also compare the handles
		return otherItem.getHandle().equals(handle)
				&& Objects.equals(otherCompare, thisCompare)
				&& otherItem.getResource().equals(resource);
	}
}
