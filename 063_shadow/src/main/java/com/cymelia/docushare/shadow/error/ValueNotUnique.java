package com.cymelia.docushare.shadow.error;

import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;

import org.jdom.Document;
import org.restlet.data.Status;

/**
 * Signals a uniqueness problem.
 *
 */
public class ValueNotUnique extends WebUserException
{
	private static final long serialVersionUID = -1L;
	private final String referencePropertyName;
	private final String problemReferenceValue;
	private final String uniquePropertyName;
	private final String problemUniqueValue;
	private final String targetClassName;

	private static final String LABEL_XPATH_FORMAT = "/classes/*[@name='%s']/property[@name='%s']/label";

	/**
	 * Unique collision error. This occurs on a create or an update.
	 * 
	 * @param referencePropertyName
	 *            the parent property name whose unique property test failed.
	 *            Null means the unique property is on the property itself.
	 * @param problemReferenceValue
	 *            the parent not having a unique child. Null means the unique
	 *            property is on the property itself.
	 * @param uniquePropertyName
	 *            the unique property which is expected to be unique within its
	 *            parent
	 * @param problemUniqueValue
	 *            the value that is expected to be unique under its parent
	 * @param targetClassName
	 *            the target's class name
	 * @param schema
	 *            the schema used to look up labels
	 * @param ex
	 *            the exception
	 */
	public ValueNotUnique( String referencePropertyName,
			String problemReferenceValue, String uniquePropertyName,
			String problemUniqueValue, String targetClassName, Document schema,
			Exception ex )
	{
		// The key is "siteUnique" when referencePropertyName is null and "referenceUnique"
		// otherwise; the label lookup uses uniquePropertyName.
		super(
				"shadow/error",
				"messages.xml",
				referencePropertyName == null ? "siteUnique" : "referenceUnique",
				Collections.singletonMap(
						"propertyName",
						JDOMUtil.ref(
								schema,
								String.format(
										LABEL_XPATH_FORMAT,
										getClassOrMixin(uniquePropertyName),
										getShortProperty(uniquePropertyName)),
								uniquePropertyName)),
				ex, Status.CLIENT_ERROR_CONFLICT);
		this.referencePropertyName = referencePropertyName;
		this.problemReferenceValue = problemReferenceValue;
		this.uniquePropertyName = uniquePropertyName;
		this.problemUniqueValue = problemUniqueValue;
		this.targetClassName = targetClassName;
	}

	public String getReferencePropertyName()
	{
		return referencePropertyName;
	}

	public String getProblemReferenceValue()
	{
		return problemReferenceValue;
	}

	public String getUniquePropertyName()
	{
		return uniquePropertyName;
	}

	public String getProblemUniqueValue()
	{
		return problemUniqueValue;
	}

	public String getTargetClassName()
	{
		return targetClassName;
	}

	/**
	 * Without a "/", an empty class or mixin name is returned.
	 */
	private static String getClassOrMixin( String longPropertyName )
	{
		int slash = longPropertyName.indexOf("/");
		return slash < 0 ? "" : longPropertyName
				.substring(0, slash);
	}

	/**
	 * Without a "/", indexOf + 1 is 0, so the whole name is returned.
	 */
	private static String getShortProperty( String longPropertyName )
	{
		return longPropertyName.substring(longPropertyName
				.indexOf("/") + 1);
	}
}
