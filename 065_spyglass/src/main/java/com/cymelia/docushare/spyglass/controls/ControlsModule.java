/*
 * Binds ControlCheck to ControlCheckImpl, whose @Singleton scope gives every
 * ControlConvertResource the same flag, and registers ControlConvertResource as a resource.
 */
package com.cymelia.docushare.spyglass.controls;

import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.spyglass.Module;

/**
 * Guice bindings for the Spyglass.
 * 
 */
public class ControlsModule extends AbstractShadowModule implements Module {

    public void configure() {
        bind(ControlCheck.class).to(ControlCheckImpl.class);
        bindResource(ControlConvertResource.class);
    }

}
