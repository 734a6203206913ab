package jp.co.beltelio.docushare.amber.object;

/**
 * A site taking part in federated access, as exposed to the web layer.
 */
public interface WebFederatedMember extends VDFProxyObject
{
  /** 
      Get the site name of the federated member
      @return Site name
  */
	public String getSiteName();

  /** 
      Get the site URL of the federated member. returns empty string for DocuShare sites. 
      @return Site URL
  */
	public String getSiteUrl();

  /**
      Get the internal identifier of the federated member
      @return site internal ID
  */
	public String getSiteId();
}
