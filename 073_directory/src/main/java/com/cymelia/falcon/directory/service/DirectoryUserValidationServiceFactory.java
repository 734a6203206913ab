/*
 * Guice assisted-inject factory that builds a validation service bound to a given token.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.assistedinject.Assisted;

public interface DirectoryUserValidationServiceFactory
{
     DirectoryUserValidationService create(@Assisted String token);
     
}
