/*
 * Parses a versions property from an XML node into a list of version handles, a map from handle to
 * content length, the handle with the latest date, and the handle and optional number of the
 * version marked preferred. All parsing happens once in the constructor; the getters only read its
 * results. appendPropertyValue writes nothing to the element.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.DatatypeConverter;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * 
 *   Represents versions property
 */
public class DSVersionsPropertyValue extends DSPropertyValue
{
	private static final Logger log = LoggerFactory.getLogger(DSVersionsPropertyValue.class);

	/**
	 * Chosen by strictly later dates starting from the epoch, so a version dated at or before the
	 * epoch never wins and, among equal dates, the first one listed stays latest; null if no
	 * version qualifies.
	 */
	private String _handleOfLatestVersion = null;
	private String _handleOfPreferredVersion = null;
	/**
	 * Null unless the preferred version has a non-empty videntifier.
	 */
	private Integer _preferredVersionNumber = null;
	private ArrayList<String> _propValues = new ArrayList<String>();
	/**
	 * Keyed by handle; a duplicate handle overwrites the earlier length while the handle list
	 * keeps both entries.
	 */
	private HashMap<String,Long> _contentLengths = new HashMap<String,Long>();

	/**
	 * Constructs an DSVersionsPropertyValue object from the DS property and/or XML body
	 * 
	 * @param name   the name of the property
	 * @param node   the node to parse for the property value
	 * @param xpath  for XML queries
	 * @throws DSException 
	 */
	public DSVersionsPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath) throws DSException
	{
		super(name, DSPropertyType.VERSIONS);
		parse(node, xpath);
	}

	@Override
	public void appendPropertyValue(Element element)
	{
	}

	@Override
	public int count()
	{
		// The list is created at construction, so this is its size, zero when no version elements
		// were found.
		return _propValues == null ? 0 : _propValues.size();
	}

	public Long getContentLength(String versionHandle)
	{
		return _contentLengths.get(versionHandle);
	}

	public DSHandle getHandleOfLatestVersion()
	{
		return DSHandle.create(_handleOfLatestVersion, null);
	}

	public DSHandle getHandleOfPreferredVersion()
	{
		return DSHandle.create(_handleOfPreferredVersion, null);
	}

	public Integer getPreferredVersionNumber()
	{
		return _preferredVersionNumber;
	}

	@Override
	public Object getPropertyValue()
	{
		return _propValues;
	}

	@Override
	public String getPropertyValueAsString()
	{
		// Uses List.toString, giving a bracketed, comma-separated form such as "[a, b]".
		return _propValues.toString();
	}

	@Override
	public List<Object> getPropertyValues()
	{
		// A new list is returned, so callers changing it do not alter the parsed handles.
		ArrayList<Object> values = new ArrayList<Object>(_propValues.size());
		for (String versionHandle : _propValues)
		{
			values.add(versionHandle);
		}
		return values;
	}

	/**
	 * Parse the property from the DS property and/or XML body
	 * 
	 * @param node  the node to parse for the property value
	 * @param xpath  for XML queries
	 * @throws DSException 
	 */
	private void parse(NodeInfo node, XPath xpath) throws DSException
	{
		try
		{
			@SuppressWarnings("unchecked")
			List<NodeInfo> versionList = (List<NodeInfo>) xpath.evaluate("version", node,
					XPathConstants.NODESET);
			Date latestDate = new Date(0);
			for (NodeInfo versionNode : versionList)
			{
				String versionHandle = xpath.evaluate("dsref/@handle",versionNode);
				_propValues.add(versionHandle);

				String contentLength = xpath.evaluate("getcontentlength/text()",versionNode);
				// Long.valueOf throws NumberFormatException on empty or non-numeric text; that is
				// not caught below and leaves the constructor unchecked.
				_contentLengths.put(versionHandle, Long.valueOf(contentLength));

				String versionDate = xpath.evaluate("date/text()",versionNode);
				// The text must be in XML Schema dateTime form; otherwise parseDateTime throws
				// IllegalArgumentException.
				Calendar cal = DatatypeConverter.parseDateTime(versionDate);
				Date dateOfThisVersion = cal.getTime();
				if (dateOfThisVersion.after(latestDate))
				{
					_handleOfLatestVersion = versionHandle;
					latestDate = dateOfThisVersion;
				}

				// Only the presence of an ispreferred element counts; if several versions carry
				// one, the last listed wins.
				NodeInfo isPreferred = (NodeInfo)xpath.evaluate("ispreferred",versionNode,XPathConstants.NODE);
				if (isPreferred != null)
				{
					_handleOfPreferredVersion = versionHandle;
					String videntifier = xpath.evaluate("videntifier",versionNode);
					if (videntifier != null && videntifier.length() > 0)
					{
						_preferredVersionNumber = Integer.valueOf(videntifier);
					}
				}
			}
		}
		catch (XPathExpressionException e)
		{
			// XPath evaluation failures are reported as a DSException with a fixed message.
			throw new DSException("exception parsing versions");
		}
	}
}
