/*
 * Assisted-inject factory for ZipOutputRepresentation; the named @Assisted values keep the
 * size-limit and name-length longs from being confused.
 */
package com.cymelia.docushare.shadow.restlet;

import com.google.inject.assistedinject.Assisted;

import java.util.Set;

public interface ZipOutputRepresentationFactory {
	public ZipOutputRepresentation create(@Assisted("maxCompressedSize") long maxCompressedSize, @Assisted("fileNameLength") long fileNameLength, @Assisted Set<String> handles);
}
