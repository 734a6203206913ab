/*
 * Guice module that binds ShadowAccess to ShadowAccessImpl and wraps that class's
 * Document-returning methods with a RestAccessLogInterceptor.
 */
package com.cymelia.docushare.shadow.resource.localclient;

import com.google.inject.AbstractModule;
import com.google.inject.matcher.Matchers;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.resource.RestAccessLogInterceptor;
import com.cymelia.docushare.shadow.resource.ShadowAccess;

import org.aopalliance.intercept.MethodInterceptor;
import org.jdom.Document;

public class LocalClientModule extends AbstractModule implements Module {
	@Override
	public void configure() {
		this.bind(ShadowAccess.class).to(ShadowAccessImpl.class);

		RestAccessLogInterceptor shadowAccessInterceptor = new RestAccessLogInterceptor("shadowAccess");
		// The interceptor is created with new rather than by Guice, so requestInjection is needed
		// to fill its injected members.
		binder().requestInjection(shadowAccessInterceptor);
		// Matches methods of ShadowAccessImpl and its subclasses that return Document or a
		// subtype, such as get, post, put and delete; methods returning Representation are not
		// intercepted.
		bindInterceptor(
				  Matchers.subclassesOf(ShadowAccessImpl.class),
				  Matchers.returns(Matchers.subclassesOf(Document.class)),
				  new MethodInterceptor[]{shadowAccessInterceptor});
	}
}
