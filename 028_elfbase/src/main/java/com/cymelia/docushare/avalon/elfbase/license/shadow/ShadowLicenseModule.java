/*
 * Registers the single license resource with the shadow application through the inherited
 * bindResource call.
 */
package com.cymelia.docushare.avalon.elfbase.license.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowLicenseModule extends AbstractShadowModule implements Module {

	@Override
	public void configure() {
		bindResource(LicenseResource.class);
	}

}
