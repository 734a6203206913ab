/*
 * Holds process-wide static settings for subscription messages: the DocuShare web URL, SMTP host
 * and port, sender address, message templates and flags. setConstants accepts either a DSURLInfo
 * or a SubscriptionBean. A DSURLInfo fixes the base URL and marks the class initialized. A
 * SubscriptionBean supplies templates, object property names, the fake-send flag and the sender
 * address. The URL getters call initWeb lazily while no DSURLInfo is held, strip default ports,
 * and may insert a domain label into the host when setDSonDemand(true) was called.
 */
package com.cymelia.docushare.subscription;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.subscription.impl.SubscriptionSVC;

import java.rmi.RemoteException;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import com.cymelia.docushare.config.ServiceLocator;

public class SubscriptionConstants
{



        /**
         * Base URL used while urlInfo is absent; replaced by setConstants or by the fallback in
         * initWeb.
         */
        private static String ds_http_url = "http://localhost:8080";
        /**
         * Host label; initWeb lower-cases it to form the path segment of the fallback URL.
         */
        private static String ds_host = "DocuShare";


        public static String ds_pkg = "ds4.subConst";
        /**
         * Set true only by a successful DSURLInfo pass through setConstants; nothing in this class
         * resets it.
         */
        public static boolean initialized = false;



        /**
         * Written only by setLogLevel and not read within this class.
         */
        public static Level LogPriority = Level.INFO;

        /**
         * Set only by setConstants; while null, the URL getters first try initWeb and otherwise
         * fall back to ds_http_url.
         */
        private static DSURLInfo urlInfo = null;
        /**
         * Starts as an empty bean, so the template getters have an object to call before any
         * configuration.
         */
        private static SubscriptionBean sbean = new  SubscriptionBean();
        /**
         * Tokenized from the bean's object property list; null when that list is empty.
         */
        private static String[] objProps = null;

        /**
         * Start from the NotifConstants values; setSmtpHost, setSmtpPort and a SubscriptionBean
         * pass of setConstants can replace these.
         */
        public static String ds_smtp_host = NotifConstants.SMTP_HOST;
        public static String ds_smtp_port =	NotifConstants.SMTP_PORT;
        public static String fromEmail = NotifConstants.EM_FROM;

        private static Logger _dscLog   = SubscriptionSVC._dscLog;
        /**
         * When true, genDSoDUrl inserts a domain label into URLs; set only through setDSonDemand.
         */
        private static boolean b_DSOD = false;
        /**
         * Derived from the bean's fake-send text in setConstants and returned by getFakeSend.
         */
        private static boolean b_fakesend = false;

        public static final String PROPERTYDEFINEDWORKFLOWNAME = "_DSPropertyDefinedWorkflow";
        public static final String TRANSFORM = "DSWorkflow_Transform_";
        public static final String TEMPLATE  = "DSWorkflow_Template_";
        public static final String FILTER = "DSSubscription_Filter_";
        public static final String APP_EVENT_TYPE = "DSSubscription_Appl_EventType_";

        /**
         * Looks up the web servlet's DSURLInfo through DSConnect and hands it to setConstants,
         * which stores it and builds ds_http_url.
         */
        public static void initWeb()  throws DSException
        {
                try{
                        // This local variable shadows the field; the field itself is set inside
                        // setConstants.
                        DSURLInfo urlInfo =
                                (DSURLInfo)DSConnect.connect("DSWebServlet", ServiceLocator.OPS);

                        setConstants(urlInfo);

                }

                catch(DSException de){
                        if (_dscLog.isDebugEnabled()) de.printStackTrace();
                        if(_dscLog.isTraceEnabled()) _dscLog.trace("initWeb(): " +
                                                                   "****failed to get DSWEBSERVLET, construct it anyway."+de.toString());

                        ds_http_url = "http://" + NotifConstants.HTTP_HOST + ":8080/" + ds_host.toLowerCase() + "/";
                }

                catch(Exception exp){
                        // Any non-DSException failure is rethrown as CONFIG_NOT_ACCESSIBLE, unlike the
                        // DSException path, which recovers.
                        if(_dscLog.isTraceEnabled()) exp.printStackTrace();
                        throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, "*** initWeb().getURLInfo() caught "+exp.toString()) ;
                }

        }

        /**
         * Swallows every exception from initWeb, so the getters carry on with whatever urlInfo and
         * ds_http_url currently hold.
         */
        private static void innerWeb()
        {
            try{	initWeb();	}
            catch(Exception e) { }
        }


        public static void setLogLevel(Level level){
                LogPriority = level;

        }


        /**
         * An argument of any other type is ignored without error.
         */
        public static void setConstants(Object config)
                throws DSException
        {
                if (config instanceof DSURLInfo) {

                        urlInfo = (DSURLInfo)config;
                        try {
                                ds_http_url = urlInfo.getPrefix() + urlInfo.getServletPath();

                                ds_http_url = removeStandardPort(ds_http_url, urlInfo.getProtocol(), urlInfo.getPort());
                                initialized = true;
                        } catch (RemoteException re) {
                                throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "***setConstants.getURLInfo() : " + re.getMessage());
                        } catch (Exception e) {
                                throw new DSException(DSException.UNKNOWN, "setConstants(): set urlinfo=" +
                                                      ds_http_url + ", received "+e.toString());
                        }
                }else if (config instanceof SubscriptionBean )	{

                        // The bean is stored before any checks, so it replaces the old one even
                        // when the steps below throw.
                        sbean = ( SubscriptionBean)config;
                        try{

                                String props = sbean.getTplObjProps();
                                // A null property list makes this call throw NullPointerException,
                                // which the outer handler reports as NULL_PARAMETER.
                                if (props.length() == 0) {

                                        objProps = null;
                                }
                                else {

                                        try{
                                                // Commas and whitespace both split, so "title,
                                                // author  size" yields three entries; runs of
                                                // delimiters produce no empty tokens.
                                                StringTokenizer st = new StringTokenizer(props, ", \t\n\r\f");
                                                // countTokens is taken before any token is read, so
                                                // the array is sized exactly.
                                                objProps = new String[st.countTokens()];
                                                int i=0;
                                                while (st.hasMoreTokens()){
                                                        objProps[i++]= st.nextToken();
                                                }
                                        } catch (Exception ae){
                                                System.out.println("setConstants() , caught " + ae.toString());
                                        }
                                }

                                try{
                                        String t = sbean.getFakeSend();
                                        // Only "yes" or "true", case ignored, turn fake sending
                                        // on; any other text turns it off.
                                        if (t.equalsIgnoreCase("yes") ||
                                            t.equalsIgnoreCase("true"))
                                                b_fakesend = true;
                                        else
                                                b_fakesend = false;

                                        // Skipped when the fake-send value is null, because the
                                        // NullPointerException jumps to the handler that only
                                        // clears the flag, so fromEmail keeps its old value.
                                        fromEmail = sbean.getSubscriptionAdminEmail();

                                }catch(NullPointerException ne1){	b_fakesend = false; }
                        }
                        catch(NullPointerException ne)
                        {     throw new DSException(DSException.NULL_PARAMETER, "*** SubscriptionBean is null."+ne.toString()) ;     }
                        catch(Exception e) {
                                throw new DSException(DSException.UNKNOWN, "setConstants(): set sbean received "+e.toString());
                        }
                }
        }


        private static String removePort80X(String s)
        {
                String tmp;
                int idx = s.indexOf(":80");
                if (idx < 0) return s;
                tmp = s.substring(0, idx)+s.substring(idx+3,s.length());
                return tmp;
        }

        private static String removeStandardPort(String s, String protocol, int portNum)
        {
                String tmp, pn="";
                if (portNum == 80 &&
                    (protocol.equalsIgnoreCase("http") ||
                     protocol.equalsIgnoreCase("https")))
                        pn = ":80";
                else if (portNum == 443  && protocol.equalsIgnoreCase("https"))
                        pn = ":443";
                else
                        return s;
                // Only the first occurrence of the port text is removed.
                int idx = s.indexOf(pn);
                if (idx < 0) return s;
                tmp = s.substring(0, idx)+s.substring(idx+pn.length(),s.length());
                return tmp;
        }


        /**
         * Same as the three-argument form with url false, so a domain label may be inserted.
         */
        public static String getRefURL(DSHandle handle, String domain)
                throws DSException
        {
                return getRefURL( handle, domain, false);
        }

        public static String getRefURL(DSHandle handle,
                                       String domain,
                                       boolean url)
                throws DSException
        {
                try{
                        // innerWeb can still leave urlInfo null.
                        if (urlInfo == null) innerWeb();
                        String ref = "";
                        // With urlInfo null, the urlInfo calls below throw NullPointerException,
                        // and the handler returns ds_http_url+handle. Otherwise element 1 of the
                        // handle's URL info is the link, while getImageName uses element 0.
                        if (urlInfo == null)
                                ref=ds_http_url+handle;
                        else
                                ref = urlInfo.getURLInfo(handle)[1] ;
                        ref = removeStandardPort(ref, urlInfo.getProtocol(), urlInfo.getPort());
                        if (url) {
                                // Returns the text from the last place the protocol name appears,
                                // first searched as given and then lower-cased, dropping anything
                                // before it; this branch adds no domain label.
                                int idx = ref.lastIndexOf(urlInfo.getProtocol());
                                idx = (idx<0)?ref.lastIndexOf(urlInfo.getProtocol().toLowerCase()):idx;
                                return ref.substring(idx);
                        } else {
                                ref = genDSoDUrl(ref,domain);
                        }
                        return ref;
                }
                catch(NullPointerException ne){  return ds_http_url+handle;   }
                catch(RemoteException e){
                        throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "getRefURL() : "+e.toString());
                }
        }
        private static String genDSoDUrl(String url, String domain)
        {
                if (b_DSOD && domain.length() > 0)
                        url = url.substring(0,url.indexOf("://")+3) +
                                domain+"."+
                                url.substring(url.indexOf("://")+3) ;

                return url;
        }

        public static String getPropURL(DSHandle handle, String domain)
                throws DSException
        {
                try{
                        if (urlInfo == null) innerWeb();
                        // The guest user's link serves as a template for building the property URL
                        // of any handle.
                        String pUrl = urlInfo.getURLInfo(DSUser.guest_handle) [1];

                        pUrl = genDSoDUrl(removeStandardPort(pUrl, urlInfo.getProtocol(), urlInfo.getPort()),
                                          domain);
                        // Cuts the guest URL at the last occurrence of the guest handle text and
                        // appends the requested handle, reusing the guest URL's path prefix.
                        return pUrl.substring(0, pUrl.lastIndexOf(DSUser.guest_handle.toString()))+handle.toString();
                }
                catch(NullPointerException ne ){ return ds_http_url+handle; }
                catch(RemoteException e){
                        throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "getPropURL() : "+e.toString());
                }
                //get its handle.
                //replace handle of guest.
        }

        public static String getContentRuleURL(DSHandle handle, String domain)
                 throws DSException
        {
                try{
                        if (urlInfo == null) innerWeb();
                        // Uses the handle's own link, unlike getPropURL, then applies port
                        // stripping and the domain label before the suffix.
                        String pUrl = urlInfo.getURLInfo(handle)[1];
                        pUrl = genDSoDUrl(removeStandardPort(pUrl, urlInfo.getProtocol(), urlInfo.getPort()),
                                          domain);
                        return pUrl+"/ContentRules";
                }
                catch(NullPointerException ne ){ return ds_http_url+handle; }
                catch(RemoteException e){
                        throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "getPropURL() : "+e.toString());
                }

        }

        /**
         * Calls initWeb directly rather than innerWeb, so a lookup failure other than DSException
         * reaches the caller as a DSException.
         */
        public static String getImageName(DSHandle handle)
                throws DSException
        {
                try{


                        if (urlInfo == null) initWeb();
                        if (urlInfo == null) return genDSoDUrl(ds_http_url+"image/unknown.gif", "www");
                        String imgStr = urlInfo.getURLInfo(handle)[0];
                        return genDSoDUrl(removeStandardPort(imgStr, urlInfo.getProtocol(), urlInfo.getPort()),
                                          "www");
                }
                catch(NullPointerException ne ){ return genDSoDUrl(ds_http_url+"image/unknown.gif", "www"); }
                catch(RemoteException e){
                        throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "getImageName() : "+e.toString());
                }
        }

        /**
         * Returns the base URL, with the domain label added only when the domain flag is on.
         */
        public static String getHttpURL(String domain) {

                if (urlInfo == null) innerWeb();
                return genDSoDUrl(ds_http_url, domain);
        }

        public static String getHttpHost() {
                // Triggers the lookup as a side effect, though ds_host itself changes only through
                // setHttpHost.
                if (urlInfo == null) innerWeb();
                return ds_host;
        }

        public static void setHttpHost(String host) {
                ds_host = host;
        }


        /**
         * Replaces the bean without re-deriving objProps, the fake-send flag or the sender, unlike
         * setConstants.
         */
        public static void setTemplates(SubscriptionBean config)
        {
                sbean = config;
        }

        /**
         * Each template getter turns a null template into an empty string via getNonNull.
         */
        public static String getBodyTemplate()  {
                return getNonNull(sbean.getTplBody());
        }
        public static String getBasicTemplate()  {
                return getNonNull(sbean.getTplBasic());
        }

        public static String getHtmlBodyTemplate()  {
                return getNonNull(sbean.getTplHtmlBody());
        }
        public static String getHtmlBasicTemplate()  {
                   return getNonNull(sbean.getTplHtmlBasic()) ;
        }

        public static String getObjectProps()  {
                return getNonNull(sbean.getTplObjProps());
        }
        /**
         * Returns the internal array itself, so changes made by a caller alter the shared value;
         * null when no properties are configured.
         */
        public static String[] getObjProps()  {
                return objProps;
        }

        public static String getSmtpHost()    {
                return ds_smtp_host;
        }
        public static String getSmtpPort()    {
                return     ds_smtp_port;
        }

        public static void setSmtpHost(String h) {
                ds_smtp_host =h ;
        }

        public static void setSmtpPort(String p) {
                ds_smtp_port =p;
        }

        private static String getNonNull(String s)
        {
                return (s != null)?s:"";
        }

        public static boolean getBoolean(String k)
        {
                return getBoolean(k,"no");
        }

        /**
         * True only when the bean yields "yes" or "true", case ignored; a null result counts as
         * false.
         */
        private static boolean getBoolean(String k, String b)
        {
                String s = getNonNull(sbean.get(k,b));
                return (s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true"));
        }

        public static void setDSonDemand (boolean dsod)
        {
                b_DSOD = dsod;
        }

        public static boolean getFakeSend()
        {
                return b_fakesend;
        }
}
