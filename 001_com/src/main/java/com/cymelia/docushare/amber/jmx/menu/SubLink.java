package com.cymelia.docushare.amber.jmx.menu;

import java.io.Serializable;

/**
 * Defines a sublink for a leaf MenuNode.
 */
public class SubLink implements Serializable {
	private String mLabel;
	private String mLink;
	private String mDescription;

	/**
	 * Label, link and description are stored as given; null values are not checked.
	 */
	public SubLink(String aLabel, String aLink, String aDescription) {
		mLabel = aLabel;
		mLink = aLink;
		mDescription = aDescription;
	}

	public String getLabel() {
		return mLabel;
	}
	
	public String getLink() {
		return mLink;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * @return formatted subLinkParams string to pass to applet
	 * 
	 * subLinkParamsList is a concatenated list of 3 subLinkParams:
	 * 	(1) The static label for the sublink.
	 * 	(2) The link.
	 * 	(3) The descripion that is used as a tooltip.
	 */
	public String getAppletParamString() {
		// Fields are joined with "|"; a "|" or "#" inside any field would break the applet's
		// splitting.
		StringBuffer buf = new StringBuffer();
		buf.append(mLabel);
		buf.append("|");
		buf.append(mLink);
		buf.append("|");
		buf.append(mDescription);

		return buf.toString();
	}
}
