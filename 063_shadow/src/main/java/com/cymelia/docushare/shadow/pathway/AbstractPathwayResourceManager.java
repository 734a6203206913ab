/*
 * Reads a pathway's configuration element and answers routing questions from it: which URI
 * patterns it serves, which HTTP methods its pipelines declare, which pipeline element handles a
 * request, where its documentation lives, and its access and transaction flags. Each answer is an
 * XPath or child lookup against getElement(), recomputed on every call. Both getPipeline overloads
 * narrow the candidate pipelines by method, and optionally by request media type, then pass the
 * list to findMatchingResponse, which picks one using the Accept preferences.
 */
package com.cymelia.docushare.shadow.pathway;

import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.pipeline.elements.PipelineConstants;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Preference;

public abstract class AbstractPathwayResourceManager extends BaseConfigManager implements PathwayManager {
	
	/**
	 * Collects the trimmed text of each uriPattern child in document order; an element with none
	 * gives an empty list.
	 */
	public List<String> getURIPatterns() {
		List<String> patterns = new ArrayList<String>();
		for (Element uriPattern : JDOMUtil.getElementChildren(getElement(), PathwayConstants.URI_PATTERN)) {
			patterns.add(uriPattern.getTextTrim());
		}
		return patterns;
	}	
	
	public Set<Method> getAllowedMethods() {
		List<Attribute> possible = JDOMUtil.selectAttributes(getElement(), PathwayConstants.PIPELINE_METHODS_XPATH);
		Set<Method> allowedMethods = new HashSet<Method>();
		for (Attribute attribute : possible) {
			// Splitting on runs of whitespace lets one methods attribute list several methods; a
			// leading space yields an empty first token, which the isEmpty check skips.
			String[] allMethods = attribute.getValue().split("\\s+");
			for(int i = 0; i < allMethods.length; i++){
				if(!allMethods[i].isEmpty()){
					Method m = Method.valueOf(allMethods[i]);
					if(m != null){
						allowedMethods.add(m); //Allow the methods supported for the pathway
					}
				}
			}
		}
		return allowedMethods;
	}

	@Override
	public Element getPipeline(String method, List<Preference<MediaType>> acceptHeader) {
		List<Element> possible = JDOMUtil.selectElements(getElement(), String.format(PathwayConstants.PIPELINE_XPATH_FORMAT, method.toLowerCase()));
		return findMatchingResponse(possible, acceptHeader);
	}

	@Override
	public Element getPipeline(String method, MediaType requestMediaType, List<Preference<MediaType>> acceptHeader) {
		
		// Parameters are dropped, so "application/json; charset=UTF-8" is matched against
		// pipelines whose @accept is "application/json". If none has that exact value, only
		// pipelines with no @accept are considered; a pipeline declaring a different accept value
		// is never chosen.
		String onlyTheMediaType = requestMediaType.getMainType() + "/" + requestMediaType.getSubType();
		List<Element> mediaTypePipelines = JDOMUtil.selectElements(getElement(), String.format(PathwayConstants.PIPELINE_MEDIATYPE_XPATH_FORMAT, method.toLowerCase(), onlyTheMediaType));
		return (mediaTypePipelines != null && !mediaTypePipelines.isEmpty())
				? findMatchingResponse(mediaTypePipelines, acceptHeader)
				: findMatchingResponse(JDOMUtil.selectElements(getElement(),String.format(PathwayConstants.PIPELINE_NO_MEDIATYPE_XPATH_FORMAT, method.toLowerCase())),acceptHeader);
	}

	private Element findMatchingResponse(List<Element> possiblePipelines, List<Preference<MediaType>> accepts) {

		if(possiblePipelines == null || possiblePipelines.isEmpty()) {
			return null;
		}
		if(accepts == null || accepts.isEmpty()) {
			return possiblePipelines.get(0);
		}
		
		String responseValue = possiblePipelines.get(0).getAttributeValue(PipelineConstants.RESPONSE);
		if(responseValue == null) {
			return possiblePipelines.get(0);
		} 
		else {
			Element emptyResponseType = null;
			for (Preference<MediaType> preference : accepts) {
				MediaType currAccept = preference.getMetadata(); 
				if (currAccept.equals(MediaType.ALL, true)) {
					return possiblePipelines.get(0);
				}
				String currAcceptName = currAccept.getMainType() + "/" + currAccept.getSubType();
				for (Element pipeline : possiblePipelines) {
					String pipelineAccept = pipeline.getAttributeValue(PipelineConstants.RESPONSE);
					if(pipelineAccept == null) {
						emptyResponseType = pipeline;
					}
					if(currAcceptName.equals(pipelineAccept)) {
						return pipeline;
					} 
				}
			}
			return emptyResponseType; // might be null
		}
	}

	@Override
	public URL getPathwayDocumentationURL() {
		String src = JDOMUtil.ref(getElement(), "wadldoc/@src", null);
		if (src == null)
			return null;
		try {
			return new URL(getBaseDir(), src);
		} catch (MalformedURLException e) {
			throw new WebSystemException(e);
		}
	}

	@Override
	public boolean allowPreloginAccess(Method method) {
		// The answer comes from the pathway element's @access attribute, so it is the same for
		// every method.
		return "prelogin".equals(JDOMUtil.ref(getElement(), "@access", "")); 
	}
	
	@Override
	public boolean useTransaction(String method){
		// A missing transaction attribute defaults to "false", and Boolean.valueOf treats anything
		// but a case-insensitive "true" as false.
		return Boolean.valueOf(JDOMUtil.ref(getElement(),String.format(PathwayConstants.PIPELINE_TRANSACTION_XPATH_FORMAT, method.toLowerCase()),"false"));
	}	
	
}
