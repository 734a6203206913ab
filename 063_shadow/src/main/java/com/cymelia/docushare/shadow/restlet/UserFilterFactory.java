/*
 * Assisted-inject factory that builds a UserFilter for a given prefix and context.
 */
package com.cymelia.docushare.shadow.restlet;

import com.google.inject.assistedinject.Assisted;

import org.restlet.Context;

public interface UserFilterFactory {
	public UserFilter create(@Assisted String prefix, @Assisted Context context);
}
