/*
 * Handles pipeline errors and warnings by recording each in Statistics and logging it, once per
 * distinct root cause. The handledExceptions set persists across calls on one scoped instance, so
 * a root cause already seen is not recorded or logged again.
 */
package com.cymelia.docushare.shadow.pathway;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.ErrorHandler;
import com.cymelia.docushare.shadow.error.ExceptionUtility;
import com.cymelia.docushare.shadow.restlet.Statistics;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.restlet.resource.ResourceException;

@ShadowSessionScoped
public class PipelineErrorHandler implements ErrorHandler {

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	private final Statistics statistics;
	/**
	 * Throwable does not override equals, so membership is by object identity: two separate
	 * exceptions with equal messages count as different.
	 */
	private final Set<Throwable> handledExceptions = new HashSet<Throwable>();
	private final ExceptionUtility exceptionUtility;
	
	@Inject
	public PipelineErrorHandler(Statistics statistics, ExceptionUtility exceptionUtility){
		this.statistics = statistics;
		this.exceptionUtility = exceptionUtility;
	}


	/**
	 * Logs a severe or general server exception. Only logs the first time
	 * since repeated logging of the same exception will not provide
	 * any useful information.
	 */
	@Override
	public void exception(ResourceException exception, Element pipelineStackTrace) {
		// Keying on the root cause makes two different ResourceExceptions wrapping the same
		// underlying throwable count as one failure.
		Throwable rootCause = exceptionUtility.getRootCause(exception);
		if (handledExceptions.contains(rootCause)) {
			throw exception;
		}
		handledExceptions.add(rootCause);

		statistics.addPipelineError(pipelineStackTrace);
		logger.error(JDOMUtil.jdomToString(pipelineStackTrace), exception);

		// Both paths through this method end by rethrowing the exception to the caller.
		throw exception;
	}

	/**
	 * Logs only in debug mode.
	 */
	@Override
	public void warning(ResourceException exception, Element pipelineStackTrace) {
		Throwable rootCause =  exceptionUtility.getRootCause(exception);
		// A warning whose root cause was already handled is rethrown, whereas a first-seen warning
		// returns normally after being recorded.
		if (handledExceptions.contains(rootCause)) {
			throw exception;
		}
		handledExceptions.add(rootCause);

		statistics.addPipelineError(pipelineStackTrace);
		if (logger.isDebugEnabled()) {
			logger.debug(JDOMUtil.jdomToString(pipelineStackTrace), exception);
		}
	}

}
