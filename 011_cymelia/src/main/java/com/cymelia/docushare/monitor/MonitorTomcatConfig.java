package com.cymelia.docushare.monitor;

/**
 * The MonitorTomcatConfig holds the Tomcat configuration settings
 * reported by the Monitor.
 *
 */
public class MonitorTomcatConfig implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

    /**
     * Ports are kept as strings exactly as reported; nothing here parses or checks their range.
     */
    private String _sHTTPPort = null;
    private String _sSubScriptPort = null;
    private String _sApachePort = null;
    private String _sBridgePort = null;
    private boolean _bBridge = false;
    private boolean _bHTTP = false;
    private boolean _bHTTPChunk = false;
    private boolean _bBridgeChunk = false;
    private boolean _bApache = false;
    private String _sCurrentRoot = null;
    private String _sNewRoot = null;
    private String _sServerShutdownPort = null;
    private String _sSecurityPolicyFile = null;
    private String _sTrustStoreFile = null;
    /**
     * Memory size and percentage are also raw strings, with no units or range checks here.
     */
    private String _sTomcatMaxMemory = null;
    private String _sTomcatMemPercent = null;
    private String _sFullHostDNSName = null;
    private String _sHostDNSName = null;
    private String _sVersion = null;
    private String _sDir = null;
    /**
     * No setter exists for the current and new roots, so getCurrentRoot and getNewRoot always
     * return null unless set by deserialization.
     */
    private String _sJVMRoute  = null;

    /**
    * Specifies that Tomcat 4.x is used.
    */
    public static final String TC_VERSION_4_X = "4.x";
    /**
    * Specifies that Tomcat 5.x is used.
    */
    public static final String TC_VERSION_5_X = "5.x";
    /**
    * Specifies that Tomcat 6.x is used.
    */
    public static final String TC_VERSION_6_X = "6.x";

    /**
     * Default constructor.
     */
    public MonitorTomcatConfig() { }

    /**
     * set the Tomcat JVMRoute.
     * @param sJVMRoute JVMRoute
     */
     public void setJVMRoute(String sJVMRoute) {
        _sJVMRoute = sJVMRoute;
    }

    /**
     * get the Tomcat JVMRoute.
     * @return The Tomcat JVMRoute.
     */
    public String getJVMRoute() {
        return _sJVMRoute;
    }

    /**
     * set the version of Tomcat.
     */
     public void setVersion(String sVersion) {
        _sVersion = sVersion;
    }

    /**
     * get the version of Tomcat.
     * @return The Tomcat Version.
     */
    public String getVersion() {
        return _sVersion;
    }
    /**
     * set the directory where the Tomcat is installed.
     * @param	sDir	Tomcat directory.
     */
    public void setDir(String sDir) {
        _sDir = sDir;
    }


    /**
     * get the directory where the Tomcat is installed.
     * @return The Tomcat directory.
     */
    public String getDir() {
        return _sDir ;
    }


    /**
     * set the security.policy full path file information.
     * @param	sSecurityPolicyFile	security.policy value.
     */
    public void setSecurityPolicyFile(String sSecurityPolicyFile) {
        _sSecurityPolicyFile = sSecurityPolicyFile;
    }


    /**
     * get the security.policy full path file information.
     * @return	The security.policy informaiotn.
     */
    public String getSecurityPolicyFile() {
        return _sSecurityPolicyFile ;
    }

    /**
     * set the TrustStore full path file information.
     * @param	sTrustStoreFile	TrustStore value.
     */
    public void setTrustStoreFile(String sTrustStoreFile) {
        _sTrustStoreFile = sTrustStoreFile;
    }


    /**
     * get the TrustStore full path file information.
     * @return	The TrustStore information.
     */
    public String getTrustStoreFile() {
        return _sTrustStoreFile ;
    }

    /**
     * set the max memory size.
     * @param	sTomcatMaxMemory	The memory size.
     */
    public void setTomcatMaxMemory( String sTomcatMaxMemory ) {
        _sTomcatMaxMemory = sTomcatMaxMemory;
    }

    /**
     * get the max memory size.
     * @return	The memory size of max possible memory size.
     */
    public String getTomcatMaxMemory( ) {
        return _sTomcatMaxMemory ;
    }

    /**
     * set the Tomcat use memory percent.
     * @param	sTomcatMemPercent	Memory percentage value.
     */
    public void setTomcatMemPercent( String sTomcatMemPercent ) {
        _sTomcatMemPercent = sTomcatMemPercent;
    }

    /**
     * get the Tomcat use memory percent.
     * @return	The memory percentage value.
     */
    public String getTomcatMemPercent( ) {
        return _sTomcatMemPercent ;
    }

    /**
     * set the use Apache Connector.
     * @param	bApache	if we use Apache Connector.
     */
    public void setApache( boolean bApache ) {
        // There is no getter named after the subscript port flag; getApache reads this value.
        _bApache = bApache;
    }

    /**
     * set the JServ Port (for Apache Connector) .
     * @param	sSubScriptPort	The JServ Port number (if exist).
     */
    public void setSubScriptPort( String sSubScriptPort ) {
        _sSubScriptPort = sSubScriptPort;
    }

    /**
     * get the JServ Port (for Apache Connector).
     * @return	The JServ Port.
     */
    public String getSubScriptPort( ) {
        return _sSubScriptPort ;
    }

    /**
     * get if it use Apache Connector.
     * @return	If use APache Connector, return true.
     */
    public boolean getApache( ) {
        return _bApache ;
    }

    /**
     * get the current root.
     * @return	Current root.
     */
    public String getCurrentRoot() {
        return _sCurrentRoot ;
    }

    /**
     * set the Server shutdown port .
     * @param	sServerShutdownPort	The Server shutdown port.
     */
    public void setServerShutdownPort( String sServerShutdownPort ) {
        _sServerShutdownPort = sServerShutdownPort;
    }

    /**
     * get the Server shutdown port.
     * @return	The Server Shutdown Port.
     */
    public String getServerShutdownPort( ) {
        return _sServerShutdownPort ;
    }

    /**
     * get the new root.
     * @return	New root.
     */
    public String getNewRoot() {
        return _sNewRoot ;
    }

    /**
     * set the HTTP port .
     * @param	sHTTPPort	The HTTP port.
     */
    public void setHTTPPort( String sHTTPPort ) {
        _sHTTPPort = sHTTPPort;
    }

    /**
     * get the HTTP port.
     * @return	The HTTP Port.
     */
    public String getHTTPPort( ) {
        return _sHTTPPort;
    }

    /**
     * set the bridge Port .
     * @param	sBridgePort	The bridge port.
     */
    public void setBridgePort( String sBridgePort ) {
        _sBridgePort = sBridgePort;
    }

    /**
     * get the bridge Port.
     * @return	The bridge Port.
     */
    public String getBridgePort( ) {
        return _sBridgePort;
    }

    /**
     * set the Apache Port .
     * @param	sApachePort	The Apache Port.
     */
    public void setApachePort( String sApachePort ) {
        _sApachePort = sApachePort;
    }

    /**
     * get the Apache Port.
     * @return	The Apache Port.
     */
    public String getApachePort( ) {
        return _sApachePort;
    }

    /**
     * Set if it use HTTP (for both Bridge or Apache Connector).
     * @param	bHTTP	If use HTTP.
     */
    public void setHTTP( boolean bHTTP )
    {
        _bHTTP = bHTTP;
    }

    /**
     * Get if it use HTTP (for both Bridge or Apache Connector).
     * @return	If use HTTP.
     */
    public boolean getHTTP( ) {
        return _bHTTP ;
    }

    /**
     * Set if it use HTTP Chunk encoding (for both Bridge or Apache Connector).
     * @param	bHTTPChunk	If use HTTP Chunk encoding.
     */
    public void setHTTPChunck( boolean bHTTPChunk )
    {
        // The setter name is spelled setHTTPChunck while the getter is getHTTPChunk; callers have
        // to use both spellings as they stand.
        _bHTTPChunk = bHTTPChunk;
    }

    /**
     * Get if use HTTP Chunk encoding (for both Bridge or Apache Connector).
     * @return	If use HTTP Chunk encoding.
     */
    public boolean getHTTPChunk( ) {
        return _bHTTPChunk ;
    }

    /**
     * Set if it use bridge connector (for either Bridge or Apache Connector*).
     * @param	bBridge	If use bridge connector.
     */
    public void setBridge( boolean bBridge )
    {
        _bBridge = bBridge ;
    }

    /**
     * Get if use bridge connector (for either Bridge or Apache Connector*).
     * @return	If use bridge connector.
     */
    public boolean getBridge( ) {
        return _bBridge ;
    }

    /**
     * Set if it use HTTP Chunk encoding (only for bridge connector).
     * @param	bBridgeChunk	If use HTTP Chunk encoding.
     */
    public void setBridgeChunk( boolean bBridgeChunk )
    {
        _bBridgeChunk = bBridgeChunk;
    }

    /**
     * Get if use HTTP Chunk encoding (only for bridge connector).
     * @return	If use HTTP Chunk encoding.
     */
    public boolean getBridgeChunk( ) {
        return _bBridgeChunk ;
    }

    /**
     * Set the host DNS name; the short name is the part before the first dot.
     * @param  sHostDNSName  The host DNS name.
     */
    public void setHostDNSName( String sHostDNSName )
    {
        // Null clears both names together, so the full and short forms never get out of step.
        if (sHostDNSName == null)
        {
            _sFullHostDNSName = null;
            _sHostDNSName = null;
        }
        else if (sHostDNSName.indexOf(".") != -1)
        {
            _sFullHostDNSName = sHostDNSName;
            // Only the part before the first dot is kept, e.g. "host.example.com" gives "host". A
            // leading dot gives an empty short name.
            _sHostDNSName = _sFullHostDNSName.substring(0, sHostDNSName.indexOf("."));
        }
        else
        {
            // A name with no dot is stored unchanged as both the full and the short name.
            _sFullHostDNSName = sHostDNSName;
            _sHostDNSName = sHostDNSName;
        }

    }

    /**
     * Get the host DNS name.
     * @return	The host DNS name.
     */
    public String getHostDNSName( ) {
        return _sHostDNSName ;
    }

    /**
     * Get the full host DNS name.
     * @return  The full host DNS name.
     */
    public String getFullHostDNSName( ) {
        return _sFullHostDNSName ;
    }

}
