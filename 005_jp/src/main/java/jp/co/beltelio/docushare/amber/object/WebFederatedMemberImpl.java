/*
 * Copies a federated site's display name, server ID, site type and, for MOSS sites, its URL from a
 * DSSiteInfo once at construction; the getters then return those stored values.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.federated.DSSiteConnectionInfoMOSS;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.federated.DSSiteType;

import jp.co.beltelio.docushare.amber.DSWebException;

public class WebFederatedMemberImpl extends VDFProxyObjectImpl
	implements WebFederatedMember
{
	private String siteName;
	private String siteUrl = "";
	private String siteIdString;
	private DSSiteType siteType = null;

	public WebFederatedMemberImpl( DSSiteInfo siteInfo )
	{
		siteName = siteInfo.getFriendlyName();
		// A null or empty friendly name falls back to the server ID, so the name and the ID can be
		// the same.
		if ((siteName == null) || (siteName.length() == 0)) {
			siteName = siteInfo.getServerIDString();
		}
		siteIdString = siteInfo.getServerIDString();
		siteType = siteInfo.getSiteType();
		// Only MOSS sites get a URL, read through a cast to the MOSS connection info; other site
		// types keep the empty default.
		if( siteType.equals( DSSiteType.MOSS))
			siteUrl = ((DSSiteConnectionInfoMOSS)siteInfo.getConnectionInfo()).getURL();
  }

	public String getSiteId()
	{
		return siteIdString;
	}

	public String getSiteName()
	{
		return siteName;
	}      

	public String getSiteUrl()
	{
		return siteUrl;
	}

	public String getSiteType()
	{
		return siteType.toString();
	}

	public String toExternalForm() throws DSWebException
	{
		return null;
	}

}
