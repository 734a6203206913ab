/*
 * Wires the shrink-wrap feature into Guice. The resource is bound as a route, and the deploy,
 * pre-deploy, export and static state classes and the token helper are bound. A set multibinder
 * collects the access-token implementations.
 */
package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow;

import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow.accessToken.ShadowShrinkWrappedAccessToken;
import com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow.accessToken.ShadowShrinkWrappedContentIntakeToken;
import com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow.accessToken.ShadowShrinkWrappedContentRuleToken;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowShrinkWrapModule extends AbstractShadowModule implements Module {

	@Override
	public void configure() {
		bindResource(ShadowShrinkWrappedResource.class);
		bind(ShadowShrinkWrappedDeploy.class);
		bind(ShadowShrinkWrappedPreDeploy.class);
		bind(ShadowShrinkWrappedExport.class);

		bind(ShadowShrinkWrappedDeployStatic.class);
		bind(ShadowShrinkWrappedExportStatic.class);
		bind(ShadowShrinkWrappedAccessTokenHelper.class);
		
		// Each addBinding adds one member to the Set<ShadowShrinkWrappedAccessToken> injected into
		// ShadowShrinkWrappedAccessTokenHelper, so a new token type needs only another line here.
		Multibinder<ShadowShrinkWrappedAccessToken> c = Multibinder.newSetBinder(binder(),
				ShadowShrinkWrappedAccessToken.class);
		c.addBinding().to(ShadowShrinkWrappedContentRuleToken.class);
		c.addBinding().to(ShadowShrinkWrappedContentIntakeToken.class);
		
	}

}
