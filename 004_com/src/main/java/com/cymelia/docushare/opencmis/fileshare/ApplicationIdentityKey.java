/*
 * Classifies a client by substrings of its User-Agent and derives flags from that: whether
 * licensing applies, whether CMIS compliance is required, and whether an abstract property is
 * exposed. The substring checks run in order, so the first match wins.
 */
package com.cymelia.docushare.opencmis.fileshare;

public class ApplicationIdentityKey
{
    private APP_ID _appId;
    private boolean _exposeAbstractProperty = false;

    /**
     * userAgent must not be null. For example, "ZiaConsulting rv:1.5.2 x" gives revision "1.5.2",
     * so the flag stays false. A trailing "rv:2.0" runs to the end of the string and sets the flag
     * true. With no "rv:", the flag stays false.
     */
    ApplicationIdentityKey(String userAgent)
	{
		if (userAgent.contains("ZiaConsulting"))
		{
			_appId = APP_ID.ZIA_CONSULTING;
			// The revision follows "rv:" and runs up to the next space.
			int revisionIndexStart = userAgent.indexOf("rv:");
			if (revisionIndexStart != -1) {
				revisionIndexStart += 3;
				int revisionIndexEnd = userAgent.indexOf(' ', revisionIndexStart);
				if (revisionIndexEnd == -1)
					revisionIndexEnd = userAgent.length();
				String revision = userAgent.substring(revisionIndexStart, revisionIndexEnd);
				_exposeAbstractProperty = !(revision.startsWith("1.0.") || revision.startsWith("1.5."));
			}
		} else if (userAgent.contains("Cogniance")) {
			_appId = APP_ID.COGNIANCE;
			_exposeAbstractProperty = true;
		} else if (userAgent.contains("Fresh Docs")) {
			_appId = APP_ID.FRESH_DOCS;
		} else if (userAgent.contains("BelteLio")) {
			_appId = APP_ID.FUJI_XEROX;
		} else {
			_appId = APP_ID.OTHER;
		}
	}

    public boolean isLicensingRequired()
	{
		if ((_appId == APP_ID.ZIA_CONSULTING) || (_appId == APP_ID.COGNIANCE) || (_appId == APP_ID.FRESH_DOCS) || (_appId == APP_ID.FUJI_XEROX))
			return false;
		else
			return true;
	}

    public boolean isCMISComplianceRequired()
	{
		if (_appId == APP_ID.OTHER)
			return true;
		else
			return false;
	}

    public boolean getExposeAbstractProperty()
	{
		return _exposeAbstractProperty;
	}

    private static enum APP_ID
	{
		ZIA_CONSULTING, COGNIANCE, FRESH_DOCS, FUJI_XEROX, OTHER;
	}
}
