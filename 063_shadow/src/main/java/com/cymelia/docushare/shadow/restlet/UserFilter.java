/*
 * Rewrites an incoming request onto a user-specific path and hands it to the application. The
 * target is the prefix, plus the current user handle, plus the remaining path and fragment,
 * expanded as a Restlet URI template. The caller's original reference is put back after the
 * application returns.
 */
package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Reference;
import org.restlet.routing.Template;

public class UserFilter extends Restlet {
	
	private final Provider<UserHandleProvider> userHandleProvider;
	private final String prefix;
	private final ShadowRestletApplication application;
	
	@Inject
	public UserFilter(ShadowRestletApplication application, Provider<UserHandleProvider> userHandleProvider, @Assisted String prefix, @Assisted Context context) {
		super(context);
		this.application = application;
		this.userHandleProvider = userHandleProvider;
		this.prefix = prefix;
	}
	
	private Reference getTargetRef(Request request, Response response) {
		StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		sb.append(userHandleProvider.get().get());
		String remainingPart = request.getResourceRef().getRemainingPart();
		// A slash is added only when there is a remaining part. For example, prefix "/u/", handle
		// "h1" and remaining part "docs" give "/u/h1/docs"; with an empty remaining part the
		// result is "/u/h1".
		if (!remainingPart.isEmpty()) {
			sb.append("/");
			sb.append(remainingPart);
		}
		if (request.getResourceRef().getFragment() != null) {
			sb.append("#");
			sb.append(request.getResourceRef().getFragment());
		}
		// Formatting against the request and response fills any template variables that appear in
		// the built string.
		Template rt = new Template(sb.toString());
		rt.setLogger(getLogger());
		return(new Reference(rt.format(request, response)));
	}
	
	@Override
	public void handle(Request request, Response response) {
		Reference targetRef = getTargetRef(request, response);
		Reference resourceRef = request.getResourceRef();
		request.setResourceRef(targetRef);
		application.handle(request, response);
		response.setEntity(response.getEntity());
		// Restores the original reference so code that handles the request after this filter sees
		// it unchanged.
		request.setResourceRef(resourceRef);
	}
	
}
