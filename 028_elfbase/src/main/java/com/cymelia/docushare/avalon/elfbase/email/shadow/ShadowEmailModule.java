/*
 * Registers the email and print shadow resources with the module by calling bindResource once per
 * class when configure runs. These cover sending, connection tests, size-based splitting, restart
 * and config info.
 */
package com.cymelia.docushare.avalon.elfbase.email.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowEmailModule extends AbstractShadowModule implements Module {

	@Override
	public void configure() {
		
		bindResource(SendEmailService.class);
		bindResource(SendEmailToPrintService.class);
		bindResource(TestReadConnectionService.class);
		bindResource(TestSendConnectionService.class);
		bindResource(SplitDocumentsToSendBasedOnMaxSize.class);
		bindResource(SplitDocumentsForPrint.class);
		bindResource(RestartEmailService.class);
		bindResource(EmailServiceConfigInfo.class);
	}
}
