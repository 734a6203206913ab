/*
 * Guice module that binds the mutable-provider key for KVService.ServiceMode to
 * ServiceModeProvider, so the singleton below handles mode reads and changes.
 */
package com.cymelia.docushare.shadow.platform;

import com.google.inject.AbstractModule;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.util.guice.MutableProviders;
import com.cymelia.elf.kolvir.KVService;

public class PlatformModule extends AbstractModule implements Module {
	@Override
	public void configure() {
		bind(MutableProviders.of(KVService.ServiceMode.class)).to(ServiceModeProvider.class);
	}

}
