/*
 * Turns Restlet error statuses into responses for the Spyglass application. toStatus wraps every
 * throwable as a 500, and toRepresentation then does one of two things. It builds a small HTML
 * page from the status, or, when a throwable is present outside install mode, it logs the
 * throwable once, records its error document in the statistics, resolves the application from the
 * request path and posts the document to an error page chosen by the root cause's class. A
 * thread-local flag detects failures raised while that branch is running, and any exception in the
 * handler falls back to plain text.
 */
package com.cymelia.docushare.spyglass.restlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.error.ExceptionUtility;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.restlet.ExceptionLogged;
import com.cymelia.docushare.shadow.restlet.Statistics;
import com.cymelia.docushare.spyglass.SpyglassAccess;
import com.cymelia.docushare.spyglass.error.ErrorPageManager;
import com.cymelia.docushare.spyglass.platform.ApplicationInfo;
import com.cymelia.docushare.spyglass.platform.ApplicationName;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ResourceException;
import org.restlet.service.StatusService;

@Singleton
public class SpyglassStatusService extends StatusService {

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");

	private final Provider<HttpSession> httpSessionProvider;
	/**
	 * Non-null only while the current thread is inside the throwable branch of toRepresentation;
	 * it is cleared in a finally block so a pooled thread starts its next request clean.
	 */
	private final ThreadLocal<Object> executing = new ThreadLocal<Object>();
	private final Provider<SpyglassAccess> spyglassAccessProvider;
	private final Provider<ExceptionUtility> exceptionUtilityProvider;
	private final Provider<Statistics> statisticsProvider;
	private final MutableProvider<KVService.ServiceMode> modeProvider;
	private final Provider<ExceptionLogged> exceptionLoggedProvider;
	private final ConfigMaster configMaster;
	private final Provider<ApplicationName> applicationNameProvider;
	private final Provider<ApplicationInfo> applicationInfoProvider;
	private final Provider<Paths> pathsProvider;


	@Inject
	public SpyglassStatusService(
			Provider<SpyglassAccess> spyglassAccessProvider,
			Provider<ExceptionUtility> exceptionUtilityProvider,
			Provider<HttpSession> httpSessionProvider,
			Provider<Statistics> statisticsProvider,
			MutableProvider<KVService.ServiceMode> modeProvider,
			ConfigMaster configMaster,
			Provider<ExceptionLogged> exceptionLoggedProvider,
			Provider<Paths> pathsProvider,
			Provider<ApplicationName> applicationNameProvider,
			Provider<ApplicationInfo> applicationInfoProvider
	) {
		// true enables the status service.
		super(true);
		this.statisticsProvider = statisticsProvider;
		this.httpSessionProvider = httpSessionProvider;
		this.spyglassAccessProvider = spyglassAccessProvider;
		this.exceptionUtilityProvider = exceptionUtilityProvider;
		this.modeProvider = modeProvider;
		this.configMaster = configMaster;
		this.exceptionLoggedProvider = exceptionLoggedProvider;
		this.pathsProvider = pathsProvider;
		this.applicationNameProvider = applicationNameProvider;
		this.applicationInfoProvider = applicationInfoProvider;
	}

	@Override
	public Representation toRepresentation(Status status, Request request, Response response) {
		Representation pageRepresentation = null;
		try {
			// Successful statuses keep the default Restlet handling.
			if (status.isSuccess()) {
				return super.toRepresentation(status, request, response);
			}

			Throwable t = status.getThrowable();
			// Without a throwable, or while the service mode is install, only the code and
			// description are logged and a plain HTML page is built, skipping the error-page
			// lookup.
			if (t == null || KVService.ServiceMode.install.equals(modeProvider.get())) {
				String msg = String.format("SpyglassStatusService: Status: %s Description: %s", status.getCode(), status.getDescription());
				logger.error(msg);
				return getStringRepresentation(status);
			} else  {
				// A second entry on the same thread means the error handling itself failed; the
				// ResourceException thrown here is caught by the outer catch and becomes a
				// plain-text stack trace, and the flag stays set for the outer call's finally to
				// clear.
				if (executing.get() != null) {
					logger.error("SpyglassStatusService: Error in error handler", t);
					throw new ResourceException(t);
				}
				executing.set(Boolean.TRUE);
				try {
					if (!exceptionLoggedProvider.get().getExceptionHasBeenLogged(t)) {  // log each exception only once
						logger.error("Unable to process request", t);
						exceptionLoggedProvider.get().setExceptionHasBeenLogged(t);
					}
					Document errorDoc = exceptionUtilityProvider.get().getDocument(t);
					// Must run before getErrorPage, which reads the application name this sets.
					setApplicationFromRequest(request.getResourceRef().getPath());
					statisticsProvider.get().addError(errorDoc);  // add the errorDoc to the errors statistics for the page
					String errorPage = getErrorPage(exceptionUtilityProvider.get().getRootCause(t));  // get the error page associated with this exception's class, or, failing that, the first superclass to have an error page
					if (errorPage != null) {
						return spyglassAccessProvider.get().postRepresentation(errorPage, errorDoc);
					} else {  // we can't find an errorPage, so let's return the errorDoc as an error representation
						String errorDocAsString = JDOMUtil.jdomToString(errorDoc);
						logger.error("SpyglassStatusService: cannot get errorPage. errorDoc is " + errorDocAsString);
						return new StringRepresentation(errorDocAsString, MediaType.TEXT_PLAIN);
					}
				} finally {
					executing.set(null);
				}
			}
		} catch (Exception e) {
			try {
				logger.error("Exception in exception handler", e);
			} catch (Exception e1) {
				// ignore
			}
			pageRepresentation = getStringRepresentation(e);
			return pageRepresentation;
		}
	}

	/**
	 * Every throwable becomes a 500 carrying it, which sends toRepresentation into its throwable
	 * branch unless the service is in install mode.
	 */
	@Override
	public Status toStatus(Throwable throwable, Request request, Response response) {
		// Wrap the throwable in a 500 Server Error status.
		return new Status(Status.SERVER_ERROR_INTERNAL, throwable);
	}

	@SuppressWarnings("unused")
	private String getErrorResource(Document errorDoc) {
		final String ref = JDOMUtil.ref(errorDoc, "/error/@href", null);
		if (ref == null) return null;
		return convertToSpyglassAccessRef(ref);
	}

	private String convertToSpyglassAccessRef(String ref) {
		String spyglassPrefixCrock = "/spyglass";
		int i = ref.indexOf(spyglassPrefixCrock);
		if (i == -1) return null;
		return ref.substring(i + spyglassPrefixCrock.length());
	}

	/**
	 * Builds the page piece by piece; for a 404 with no description this gives
	 * "<html><title>Error</title><body><h1>404 </h1><p>Not Found</p>". If building fails, the
	 * partial buffer is still returned after an attempt to log.
	 */
	private Representation getStringRepresentation(Status status) {

		StringBuilder sb = new StringBuilder();
		try {
			sb.append("<html><title>Error</title><body>");
			sb.append("<h1>"); sb.append(String.valueOf(status.getCode())); sb.append(" "); String message = status.getReasonPhrase(); sb.append("</h1>");
			if (message != null) {
				sb.append("<p>"); sb.append(message); sb.append("</p>");
			}
			String description = status.getDescription();
			if (description != null) {
				sb.append("<p>"); sb.append(description); sb.append("</p>");
			}
		} catch (Exception e2) {
			try {
				logger.error("SpyglassStatusService.getStringRepresentation(" +e2.getClass().getName()+ "): error in error handler: " + e2.getClass().getName());
			} catch (Exception e) {
				// ignore
			}
		}
		return new StringRepresentation(sb, MediaType.TEXT_HTML);
	}

	/**
	 * Output is the message, if any, followed by "<br />" and the full stack trace, served as
	 * plain text.
	 */
	private Representation getStringRepresentation(Exception e) {

		StringBuilder sb = new StringBuilder();
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String message = e.getMessage();
			if (message != null) {
				sb.append(message); sb.append("<br />");
			}
			sb.append(sw.toString());
		} catch (Exception e2) {
			try {
				logger.error("SpyglassStatusService.getStringRepresentation(" +e2.getClass().getName()+ "): error in error handler: " + e2.getClass().getName());
			} catch (Exception e1) {
				// ignore
			}
		}
		return new StringRepresentation(sb, MediaType.TEXT_PLAIN);
	}

	/**
	 * Takes the path segment right after the command base and maps it to an application name: with
	 * a base of "/c/", both "/c/app/page" and "/c/app" yield "app". Paths outside the base leave
	 * the current name unchanged.
	 */
	private void setApplicationFromRequest(String requestPath) {
		String spyglassCommandBase = pathsProvider.get().getSpyglassCommandBase();
		if (requestPath.startsWith(spyglassCommandBase)) {
			int slashIndex = requestPath.indexOf("/", spyglassCommandBase.length());
			if (slashIndex == -1) {
				applicationNameProvider.get().set(applicationInfoProvider.get().getNameFromURLBase(requestPath.substring(spyglassCommandBase.length())));
			} else {
				applicationNameProvider.get().set(applicationInfoProvider.get().getNameFromURLBase(requestPath.substring(spyglassCommandBase.length(), slashIndex)));
			}
		}
	}

	/**
	 * Tries the exception's own class, then each superclass up to Object; for a
	 * FileNotFoundException that is FileNotFoundException, IOException, Exception, Throwable, then
	 * Object. Null means no manager matched any of them.
	 */
	private String getErrorPage(Throwable e) {
		Collection<ErrorPageManager> errorPageMgrs = configMaster.getManagers(ErrorPageManager.class);
		String applicationName = applicationNameProvider.get().get();
		String errorPage = findPageFromManager(errorPageMgrs, e.getClass().getName(), applicationName);
		if (errorPage != null) return errorPage;

		for (Class superclass = e.getClass().getSuperclass(); superclass != null;  superclass = superclass.getSuperclass()) {
			errorPage = findPageFromManager(errorPageMgrs, superclass.getName(), applicationName);
			if (errorPage != null) return errorPage;
		}
		return null;
	}

	/**
	 * Returns the first URI pattern of the first manager, in collection order, that names this
	 * exception class and is either unrestricted (empty forApplication) or bound to the current
	 * application, so an unrestricted manager listed earlier wins over an application-specific
	 * one.
	 */
	private String findPageFromManager(Collection<ErrorPageManager> errorPageMgrs, String exceptionClassName, String applicationName) {
		for (ErrorPageManager e : errorPageMgrs) {
			final String forApplication = e.forApplication();
			if ((forApplication.isEmpty() && exceptionClassName.equals(e.getExceptionClass())) ||
				(forApplication.equals(applicationName) && exceptionClassName.equals(e.getExceptionClass()))) {
				return e.getURIPatterns().get(0);
			}
		}
		return null;
	}

}
