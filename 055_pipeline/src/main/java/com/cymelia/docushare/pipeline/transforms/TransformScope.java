package com.cymelia.docushare.pipeline.transforms;

import com.google.inject.name.Named;
import com.google.inject.name.Names;

/**
 * Scope for a single Transform
 * Named instances:
 * <ul>
 * <li>Transform uri </li>
 * </ul>
 * 
 */
public class TransformScope extends SimpleStackScope {
	/**
	 * Binding name under which the current transform's URI is published inside a transform scope.
	 */
	public static final String TRANSFORM_URI_NAME = "com.cymelia.docushare.pipeline.transforms.transformURI";
	public static final Named TRANSFORM_URI_NAMED = Names.named(TRANSFORM_URI_NAME);
}
