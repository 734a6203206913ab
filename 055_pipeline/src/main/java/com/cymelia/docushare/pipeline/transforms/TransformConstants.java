/*
 * Media types used as keys for choosing a transform engine; the two built with register are added
 * to Restlet's media type registry when this class loads.
 */
package com.cymelia.docushare.pipeline.transforms;

import org.restlet.data.MediaType;

public abstract class TransformConstants {
	public static final MediaType APPLICATION_XSLT_XML = MediaType.APPLICATION_W3C_XSLT;
	public static final MediaType APPLICATION_XQUERY_XML = MediaType.register("application/xquery+xml", "W3C XQuery Document");
	public static final MediaType APPLICATION_XSLT_L34T_XML = MediaType.register("application/x.vnd-xerox-xslt+l34t+xml", "W3C XSLT literal-result-element-as-stylesheet Document");

}
