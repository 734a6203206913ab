/*
 * Read and write access to a single application name string.
 */
package com.cymelia.docushare.spyglass.platform;

public interface ApplicationName {
	String get();
	void set(String name);
}
