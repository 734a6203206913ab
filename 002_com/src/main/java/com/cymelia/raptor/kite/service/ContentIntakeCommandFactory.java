package com.cymelia.raptor.kite.service;

import com.google.inject.assistedinject.Assisted;

/**
 * Makes the ContentIntakeCommand that runs a runCommand request under the service token.
 */
public interface ContentIntakeCommandFactory {

    ContentIntakeCommand create(@Assisted("token") String token);
}
