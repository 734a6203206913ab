/*
 * Registers SubmissionStoreResource with the Shadow application so its session-store routes under
 * /shadow/elf/sessionStore are served.
 */
package com.cymelia.docushare.avalon.elfbase.submissionStore.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowSubmissionStoreModule extends AbstractShadowModule implements Module {

	@Override
	public void configure() {
    bindResource( SubmissionStoreResource.class );
	}

}
