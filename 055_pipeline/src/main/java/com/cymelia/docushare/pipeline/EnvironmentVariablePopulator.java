/*
 * Adds environment data into a variable map; the second form also takes a prefix and an object.
 */
package com.cymelia.docushare.pipeline;

import java.util.Map;

public interface EnvironmentVariablePopulator {
	public abstract void addEnvironmentData(Map<String, Object> varMap)
			throws IllegalArgumentException;

	public abstract void addEnvironmentData(Map<String, Object> varMap,
			String prefix, Object obj) throws IllegalArgumentException;

}
