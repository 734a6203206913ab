package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSURLInfo;

import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFObject;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * This class implements the DSURLInfo interface.
 * 
 */
public class DSURLInfoImpl extends Object implements DSURLInfo
{       
    private String http_protocol=null;
    private String hostName=null;
    /**
     * The default 8080 is replaced in the constructor by the configured port, which becomes 443
     * when it is 80 and the protocol is https.
     */
    private int    http_port=8080;
    private String servletPath;
    /**
     * Holds the base URL path followed by the command path; getHomePage and getAddUserURL append a
     * command name to it.
     */
    private String commandBase=null;
    
    /**
     * Every object looked up by handle is opened through this session, and getEncoding takes its
     * locale from it.
     */
    private DSSession adminSession=null;
    
    public DSURLInfoImpl(DSSession adminSession) throws Exception
    {
        this.adminSession = adminSession;

        DSConfig dsConfig 	= ConfigManager.getInstance().getDSConfig();
        hostName 			= dsConfig.getHttpHost();
        http_port 			= dsConfig.getHttpPort();
        http_protocol 		= dsConfig.getHttpProtocol();
        // Port 80 with https is treated as the default https port, so https on 80 becomes 443
        // here, in setPort and in getPort.
        if ((http_port == 80) && http_protocol.equalsIgnoreCase("https")) 
            http_port = 443;
        servletPath			= dsConfig.getUrlAmberBase();
        commandBase			= dsConfig.getUrlAmberBase() + dsConfig.getUrlAmberCommand();

        Remote dsurl = null;
        String sFirewall = System.getProperty("com.cymelia.docushare.rmi.firewall");
        // In firewall mode the object listens on a fixed port read from a system property; a
        // missing or non-numeric value makes Integer.parseInt throw, and construction fails.
        if (sFirewall != null && sFirewall.equalsIgnoreCase("true")) {
            String sPort = System.getProperty("com.cymelia.docushare.rmi.proxyport.dsurlinfo");
            int iPort = Integer.parseInt(sPort);
            System.out.println("**** starting in firewall mode with port " + iPort + " ****");
            dsurl = UnicastRemoteObject.exportObject(this, iPort);
        } else {
            // Without firewall mode, RMI picks an anonymous port.
            dsurl = UnicastRemoteObject.exportObject(this);
        }
        // Registration comes after export, so DSConnect receives the stub returned by exportObject
        // rather than this object.
        DSConnect.export("DSWebServlet", ServiceLocator.OPS, dsurl);
    }
    
    public void setPort(int port) throws java.rmi.RemoteException
    {
        http_port=port;
        // The https check uses the protocol current at this call, so when changing both values,
        // call setProtocol first.
        if( (http_port==80) && http_protocol.equalsIgnoreCase("https") ) http_port=443;
    }
    
    public void setProtocol(String protocol) throws java.rmi.RemoteException
    {
        http_protocol=protocol;
    }
    
    public void setServerName(String hostName) throws java.rmi.RemoteException
    {
        this.hostName=hostName;
    }
    
    public void setServletPath(String servletPath) throws java.rmi.RemoteException
    {
        this.servletPath=servletPath;
    }    
    
    public int getPort() throws java.rmi.RemoteException
    {
        // Checked again on read because setProtocol may switch to https after port 80 was stored.
        if( (http_port==80) && http_protocol.equalsIgnoreCase("https") ) return 443;
        return http_port;
    }
    
    public String getProtocol() throws java.rmi.RemoteException
    {
        return http_protocol;
    }
       
    public String getServletPath() throws java.rmi.RemoteException
    {
        return servletPath;
    }
    
    public String getServerName() throws java.rmi.RemoteException
    {
        return hostName;
    }
    
    
    public String getURL(DSHandle handle) throws java.rmi.RemoteException, DSException
    {
        try{
            // A new VDFSession wraps the admin session on every call, so nothing is kept between
            // calls.
            VDFSession vdfSession = new VDFSession(adminSession, null);
            DSObject object = adminSession.makeEmptyObject(handle);
            VDFObject vdfObject = vdfSession.getVDFObject(object);
            return vdfObject.get_url();
        }catch (DSWebException e) {
            // A DSWebException from the lookup is wrapped, so callers see only DSException.
            throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM,e);
        }        
    }
    
    public String[] getURLInfo(DSHandle handle) throws java.rmi.RemoteException, DSException
    {
       return getURLInfo(handle, null); 
    }
    
    
    public String[] getURLInfo(DSHandle handle, Map commands) throws java.rmi.RemoteException, DSException
    {
        // Every URL here is built from the protocol and host, so the call fails with code CONFIG_CANNOT_BE_SET until
        // they and the session are set.
        if(adminSession==null || http_protocol==null || hostName==null )
            throw new DSException(DSException.CONFIG_CANNOT_BE_SET,"Not ready yet");
        try{
            VDFSession vdfSession = new VDFSession(adminSession, null);
            DSObject object = adminSession.makeEmptyObject(handle);
            VDFObject vdfObject = vdfSession.getVDFObject(object);
            // Slot 0 holds the icon URL, slot 1 the object's own URL, and slot 2 the viewer icon
            // URL or null.
            String[] returnThis=new String[3];
            
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            String docbase = config.getUrlAmberBase();
            
            String prefix=http_protocol + "://" + hostName + ":" + http_port;
            returnThis[0]=prefix + docbase + "images/" + vdfObject.icon();

            String url;
            // A null map selects the no-argument get_url; otherwise the map is passed to get_url
            // unchanged.
            if (commands == null){
            	url = vdfObject.get_url();
            } else {
            	url = vdfObject.get_url(commands);
            }
            
	        // A URL-type object whose stored address already contains "://" is absolute and is
	        // returned unchanged; any other result is treated as a path and gets the prefix.
	        if (object.isTypeOf("URL") && url.indexOf("://") != -1){
	        	returnThis[1] = url;
	        }else{
	        	returnThis[1]=prefix + url;
	        }
	        
            // Only viewable objects get a viewer icon, so callers must handle null in slot 2.
            if(vdfObject.is_viewable()){
            	returnThis[2]=prefix + docbase + "images/small/url.png";
            }else{
            	returnThis[2]=null;
            }
                      
            return returnThis;
        }catch (DSWebException e) {
            throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM,e);
        }
        
    }
    
    public String getPrefix()  throws java.rmi.RemoteException, DSException
    {
        if(adminSession==null ||http_protocol==null || hostName==null )
            throw new DSException(DSException.CONFIG_CANNOT_BE_SET,"Not ready yet");
        String prefix=http_protocol + "://" + hostName + ":" + http_port;
        return prefix;      
    }
    
    public String getCommandBase() throws java.rmi.RemoteException, DSException
    {
        return commandBase;
    }
    
    public String getHomePage() throws java.rmi.RemoteException, DSException
    {
        // commandBase already includes the base path, so the result is prefix, base path, command
        // path and then HomePage.
        return http_protocol + "://" + hostName + ":" + http_port + commandBase + "HomePage";
    }

    public String getAddUserURL() throws java.rmi.RemoteException, DSException
    {
        return http_protocol + "://" + hostName + ":" + http_port + commandBase + "AddUser";
    }

    /**
     * Does nothing; a completed call only shows that the remote object is reachable.
     */
    public void ping() throws java.rmi.RemoteException {}
  
    public boolean is_viewable(DSHandle handle) throws java.rmi.RemoteException,DSException
    {
        if(adminSession==null ||http_protocol==null || hostName==null )
            throw new DSException(DSException.CONFIG_CANNOT_BE_SET,"Not ready yet");
        try{
            VDFSession vdfSession = new VDFSession(adminSession, null);
            DSObject object = adminSession.makeEmptyObject(handle);
            // Only Document and Version objects can be viewable; any other type returns false
            // before the VDF object is fetched.
            if(!object.isTypeOf("Document") && ! object.isTypeOf("Version") )
                return false;
            VDFObject vdfObject = vdfSession.getVDFObject(object);
            return vdfObject.is_viewable();
        }catch (DSWebException e) {
            // Lookup failures are reported with code CONFIG_CANNOT_BE_SET here, not
            // UNSPECIFIED_CONTENT_PROBLEM as in getURLInfo.
            throw new DSException(DSException.CONFIG_CANNOT_BE_SET,e);
        }
    }
    
    
    public String getEncoding(int type) throws java.rmi.RemoteException
    {
        // UTF-8 is the result for types 2 and 4, for any unlisted type, and whenever reading the
        // locale or config raises DSException.
        String encoding = "UTF-8";
        
        try {
            Locale locale = adminSession.getLocale();
            DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
            // 0: mail, 1: web default, 2: java client, 3: WebDAV, 4: custom
            switch(type)
            {        
                // Types 0, 1 and 3 read the mail, default and WebDAV encodings from the config
                // entry for the admin session's locale.
                case 0 :  encoding = (dsconfig.getLocale(locale)).encoding_mail;
                                break;
                case 1  :  encoding = (dsconfig.getLocale(locale)).encoding_default;
                                break;
                case 2: encoding = "UTF-8";
                                break;                    
                case 3: encoding = (dsconfig.getLocale(locale)).encoding_webdav;
                                break;
                case 4: encoding = "UTF-8";
                                break;
                default :       encoding = "UTF-8";
            }
        }catch (DSException dse)
        {
            encoding = "UTF-8";
        }
        
        return encoding;
    }
    
    
    public String getDateFormatLocale(String mf_locale) throws java.rmi.RemoteException
    
    {
        String language = null;
        String country  = null;
        
        try {
              
            // Splits on underscore or hyphen. Both "ja_JP" and "ja-JP" give language ja and
            // country JP, and "ja" alone gives an empty country. Any tokens after the second are
            // ignored.
            StringTokenizer token = new StringTokenizer(mf_locale,"_-");
            language = token.nextToken();
            if (token.hasMoreTokens() )
            {
                country = token.nextToken();
            } else
                country = "";
            
        } catch (Exception e ){}
            
        Locale locale = new Locale(language,country);
        DSConfig config = ConfigManager.getInstance().getDSConfig();
        return config.getDateFormatLocale(locale);
    }
}
