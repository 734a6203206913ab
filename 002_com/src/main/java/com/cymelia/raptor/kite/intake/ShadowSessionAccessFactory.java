/*
 * Guice assisted-inject factory producing a ShadowSessionAccess for a given token and command map.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.assistedinject.Assisted;

import java.util.Map;

public interface ShadowSessionAccessFactory {

	ShadowSessionAccess create(@Assisted String token, @Assisted Map map);
}
