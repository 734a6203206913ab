/*
 * Builds web addresses for repository objects from the connection details that DSConnect.connect
 * returns for "DSWebServlet". getURLLink supplies the scheme, host and port, getDSWeb the command
 * base path, and the view helpers join these with a section name and an object handle. Each helper
 * logs a connection failure to standard error and returns an empty string instead of throwing.
 */
package com.cymelia.docushare.msg2mailmsg;

import com.cymelia.docushare.DSException;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import com.cymelia.docushare.config.ServiceLocator;

class DSUtils{
	
    public static String getURLLink()
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            com.cymelia.docushare.impl.util.DSURLInfo i = (com.cymelia.docushare.impl.util.DSURLInfo)com.cymelia.docushare.connect.DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
            if(i == null)
            {
                System.out.println("URLInfo object is null from DSConnect");
                return "";
            }
            sb.append(i.getProtocol());
            sb.append("://");
            sb.append(i.getServerName());
            sb.append(":");
            sb.append(i.getPort());
        } catch(RemoteException re)
        {
            System.err.println("Exception 1 in getURLLink():" + re);
            return "";
        } catch(NotBoundException nbe)
        {
            System.err.println("Exception 2 in getURLLink():" + nbe);
            return "";
        } catch(DSException de)
        {
            System.err.println("Exception 3 in getURLLink():" + de);
            return "";
        }
        return sb.toString();
    }

    public static String getViewURL(String h)
    {
        return getURLLink() + getDSWeb() + "View/" + h;
    }

    public static String getViewURLForDoc(String h)
    {
        return getURLLink() + getDSWeb() + "Services/" + h;
    }
    
    /**
     * Unlike the two methods above, this skips getURLLink, so the anchor's href is a host-relative
     * path, and the handle doubles as the link text.
     */
    public static String getViewShortURLForDoc(String h)
    {
        
    	String urkStr = "";
        urkStr = "<a href=\"" + getDSWeb() + "Services/" + h + "\">" + h + "</a>";
        return urkStr;
    }

    public static String getDSWeb()
    {
    	String dsWeb = "/docushare/dsweb/";
        try
        {
            com.cymelia.docushare.impl.util.DSURLInfo i = (com.cymelia.docushare.impl.util.DSURLInfo)com.cymelia.docushare.connect.DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
            dsWeb = i.getCommandBase();
            return dsWeb;
        } catch(RemoteException re)
        {
            System.err.println("Exception 1 in getDSWeb():" + re);
            return "";
        } catch(NotBoundException nbe)
        {
            System.err.println("Exception 2 in getDSWeb():" + nbe);
            return "";
        } catch(DSException de)
        {
            System.err.println("Exception 3 in getDSWeb():" + de);
            return "";
        }
    }

}
