package com.cymelia.docushare.pipeline;

/**
 * One pipeline variable: its name, its value and the media type of the value (null when the
 * value has none, e.g. a plain string).
 */
public class VariableEntry {

	private final String name;
	private final Object value;
	private final String type;

	public VariableEntry(String name, Object value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * @return the media type of the value, or null
	 */
	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		// A value without a media type prints as "name=value (null)", since String.format writes a
		// null argument as the word null.
		return String.format("%s=%s (%s)", name, value, type);
	}
}
