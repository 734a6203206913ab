/*
 * Returns the format string that dateLocalizer.getDateTimeStringFormat gives for the argument;
 * unlike the sibling date functions it builds no Calendar and applies no time zone.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.DateLocalizer;

import net.sf.saxon.trans.XPathException;

public class DateFormatString extends BaseDateLocalizerFunction implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;
	
	@Inject
	DateFormatString() {
		super("getFormatString");
	}


	@Override
	public String call(String arg, DateLocalizer dateLocalizer) throws XPathException {
		return dateLocalizer.getDateTimeStringFormat(arg);
	}
	
}
