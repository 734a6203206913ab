/*
 * Implements an XSLT extension function that turns a duration string made of optional year, month,
 * week and day parts into readable text. The argument must match PATTERN as a whole. For each unit
 * present, a message template is looked up through MessageFileUtil with that unit's number as its
 * argument, and the texts are joined. Input that does not match gives an empty string, for example
 * a duration with a time part such as "PT1H"; so does a bare "P".
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class PeriodToString extends TransformFunctionCall implements
		ExtensionFunctionDefinition {
	private static final long serialVersionUID = -1;

	/**
	 * Units must come in the order Y, M, W, D; each is optional, each has its own optional sign,
	 * and letters match in either case. For "-P1Y3D", group 1 is "-", group 2 is "1" and group 5
	 * is "3", while groups 3 and 4 are null.
	 */
	private final static Pattern PATTERN = Pattern.compile(
			"([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?"
			+ "(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?",
			Pattern.CASE_INSENSITIVE);

	/**
	 * A Provider rather than an instance, so get() is asked for the util on every unit message
	 * built, not once at construction.
	 */
	private final Provider<MessageFileUtil> messageFileUtil;

	@Inject
	public PeriodToString(Provider<MessageFileUtil> messageFileUtil) {
		// The empty prefix, namespace and local name together form the qualified name that
		// stylesheets must use to call this function.
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources",
				"PeriodToString");
		this.messageFileUtil = messageFileUtil;
	}

	@Override
	public int getMinimumNumberOfArguments() {
		return 1;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 1;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(
			SequenceIterator<? extends Item>[] arguments,
			XPathContext xPathContext) throws XPathException {
		// Only the first item of the single declared string argument is read.
		String duration = StringValue.class
				.cast(arguments[0].next()).getStringValue();
		return Value.asIterator(new StringValue(call(duration)));
	}

	private String call(String duration) throws WebSystemException {
		String result = "";
		Matcher matcher = PATTERN.matcher(duration);

		if (matcher.matches()) {
			String yearMatch = matcher.group(2);
			String monthMatch = matcher.group(3);
			String weekMatch = matcher.group(4);
			String dayMatch = matcher.group(5);

			// Each present unit's message is appended to result, separated by a space: "P1Y2D"
			// gives the year message followed by the day message. The overall sign in group 1 is
			// never passed on.
			if (yearMatch != null && !yearMatch.isEmpty()) {
				HashMap<String, String> argMap = new HashMap<String, String>();
				// The key must match the placeholder name in the durationYear message. The number
				// is passed as matched, sign included, so "P-2Y" supplies "-2".
				argMap.put("yearNum", yearMatch);
				result += (result.isEmpty() ? "" : " ") + messageFileUtil.get().getXMLMessage(
						"falcon/contentRules/changeProperties", "messages.xml",
						"durationYear", argMap);
			}
			if (monthMatch != null && !monthMatch.isEmpty()) {
				HashMap<String, String> argMap = new HashMap<String, String>();
				argMap.put("monthNum", monthMatch);
				result += (result.isEmpty() ? "" : " ") + messageFileUtil.get().getXMLMessage(
						"falcon/contentRules/changeProperties", "messages.xml",
						"durationMonth", argMap);
			}
			if (weekMatch != null && !weekMatch.isEmpty()) {
				HashMap<String, String> argMap = new HashMap<String, String>();
				argMap.put("weekNum", weekMatch);
				result += (result.isEmpty() ? "" : " ") + messageFileUtil.get().getXMLMessage(
						"falcon/contentRules/changeProperties", "messages.xml",
						"durationWeek", argMap);
			}
			if (dayMatch != null && !dayMatch.isEmpty()) {
				HashMap<String, String> argMap = new HashMap<String, String>();
				argMap.put("dayNum", dayMatch);
				result += (result.isEmpty() ? "" : " ") + messageFileUtil.get().getXMLMessage(
						"falcon/contentRules/changeProperties", "messages.xml",
						"durationDay", argMap);
			}
		}

		return result;
	}
}
