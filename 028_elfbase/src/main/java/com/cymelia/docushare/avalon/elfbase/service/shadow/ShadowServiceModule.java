/*
 * Hands each of the six resource classes of this package to the inherited bindResource when
 * configure runs, so a resource class left out here is not bound by this module.
 */
package com.cymelia.docushare.avalon.elfbase.service.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowServiceModule extends AbstractShadowModule implements Module
{

	@Override
	public void configure ()
	{
		bindResource( ServiceConfigResource.class );

		bindResource( ServicesModeResource.class );

		bindResource( ServiceStartResource.class );

		bindResource( ServiceDiagnosticsResource.class );
		
		bindResource( InitialConfigResource.class );
		
		bindResource( ListServicesResource.class );
	}
}
