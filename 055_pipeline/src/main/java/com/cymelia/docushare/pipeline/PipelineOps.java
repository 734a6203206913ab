/*
 * Operations given to each step handler: stop the remaining steps, read and set variables, and
 * read the pipeline directory, accepted media type and name.
 */
package com.cymelia.docushare.pipeline;

import java.net.URL;
import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.util.Resolver;

public interface PipelineOps {
	public void exit();
	public URL getPipelineDir();
	public void addVariable(String name, Object value, String type);
	public void setVariable(String name, Object value, String type);
	public Variables getVariables();
	public Resolver<String> getVariableResolver();
	public Map<String, ?> getVariableMap();
	public String getVariableType(String varName); //returns the type of the named variable
	public MediaType getAcceptMediaType();
	public String getName();	
}
