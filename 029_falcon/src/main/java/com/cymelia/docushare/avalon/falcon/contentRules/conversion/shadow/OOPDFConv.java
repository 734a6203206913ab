/*
 * Converts one document to PDF through an OpenOffice instance reached over a UNO socket. The
 * constructor connects and gets a component loader from the desktop service, so it fails unless an
 * office is listening. convert then loads the source hidden, stores it with the PDF export filter,
 * closes the document and calls shutdown. run wraps convert so the work can happen on its own
 * thread, and isDone reports when it ends; errors inside convert are kept in excp rather than
 * thrown.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.conversion.shadow;

import com.sun.star.beans.PropertyValue;
import com.sun.star.bridge.UnoUrlResolver;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.comp.helper.BootstrapException;
import com.sun.star.connection.ConnectionSetupException;
import com.sun.star.connection.NoConnectException;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;

import org.apache.log4j.Logger;

public class OOPDFConv extends Thread {
	/**
	 * Starts false and is copied from done, which stays true, so it becomes true once run ends or
	 * convert catches an error.
	 */
	private boolean status = false;
	private boolean done = true;
	/**
	 * Keeps only the message of an exception caught in convert, not its type, cause or stack
	 * trace.
	 */
	public Exception excp = null;

    private XComponentLoader xCompLoader = null;
    private XComponentContext xLocalContext = null;
    /**
     * Static, so every instance shares it, and each constructor call replaces the value left by
     * the previous one.
     */
    private static Object oDesktop = null;
	private String src = null;
	private String dst = null;
	private boolean firstPage = false;
	
	private String host = "localhost";
	private int port = 8100;

	private static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.falcon.contentRule.conversion.shadow.OOPDFConv");

	@Override
	public void run() {
		try {
			convert();
		} catch (Exception e) {
			e.printStackTrace();
		}
		status = done;
	}
	public boolean isDone() {
		return status;
	}

	public OOPDFConv() {}
	/**
	 * host and port are stored before connectOOO runs because getRemoteContext builds the
	 * connection string from them. Any failure is rethrown as a plain Exception carrying only the
	 * message.
	 */
	public OOPDFConv (String src, String dst, boolean firstPage, String host, int port) throws Exception{
		try {
			logger.info("Initializing OpenOffice...");
	 		this.src = src;
	 		this.dst = dst;
	 		this.firstPage = firstPage;
	 		this.host = host;
	 		this.port = port;
	        XComponentContext xContext = connectOOO();
	    	logger.info("xContext: " + xContext);
	        XMultiComponentFactory xMCF = xContext.getServiceManager();
	        oDesktop  = xMCF.createInstanceWithContext("com.sun.star.frame.Desktop", xContext);
	        xCompLoader = UnoRuntime.queryInterface(XComponentLoader.class, oDesktop);
	        logger.info("Initialized OpenOffice...");
		} catch (Exception e){
			logger.error("Count not initialize OpenOffice");
			throw new Exception (e.getMessage());//Don't retry
		}
	}
	public void convert() throws Exception {

        XComponent xComp = null;
        try {
    	    String	sUrl   = "file:///" + src.replace('\\', '/');
    	    String	storeUrl   = "file:///" + dst.replace('\\', '/');
    	    logger.info("src file: " + sUrl);
    	    logger.info("dst file: " + storeUrl);

    	    PropertyValue[] myProperties = new PropertyValue[1];
    	    myProperties[0] = new PropertyValue();
    	    myProperties[0].Name 	= "Hidden";//Define if we wanna show up softwate
    	    // Hidden true loads the document without showing a window in the office.
    	    myProperties[0].Value 	= new Boolean(true);//Set hide

    	    xComp = xCompLoader.loadComponentFromURL(sUrl, "_blank", 0, myProperties);//Load the doc specified by the url

    	    XStorable xStorable = UnoRuntime.queryInterface(XStorable.class, xComp);//Store the loaded doc
    	    PropertyValue[] storeProps = new PropertyValue[3];
    	    storeProps[0] = new PropertyValue();
    	    storeProps[0].Name = "Overwrite";//Define if we wanna override an previous saved one
    	    storeProps[0].Value = new Boolean(true);//Set it to true
    	    storeProps[1] = new PropertyValue();
    	    storeProps[1].Name = "FilterName";
    	    storeProps[1].Value = "writer_pdf_Export";
    	    // When firstPage is set, a PageRange of "1" is passed as FilterData, so the export
    	    // holds only the first page.
    	    if (firstPage) {
    		    PropertyValue[] pageProperties = new PropertyValue[1];
   	    	    pageProperties[0] = new PropertyValue();
       	    	pageProperties[0].Name = "PageRange";
       	    	pageProperties[0].Value = "1";
       	    	storeProps[2] = new PropertyValue();
       	    	storeProps[2].Name = "FilterData";
       	    	storeProps[2].Value = pageProperties;
    		}
    	    logger.info("xStorable.storeToURL()" + storeUrl);
    	    xStorable.storeToURL(storeUrl,storeProps);

    	    // Closing through XCloseable with false is tried first; dispose is the fallback for
    	    // components that do not offer it.
    	    XCloseable xCloseable = UnoRuntime.queryInterface(XCloseable.class,xStorable);
    	    if( xCloseable !=  null ) {
    	        xCloseable.close(false);
    	    } else {
    	        XComponent xComps = UnoRuntime.queryInterface(XComponent.class,xStorable);
    	        xComps.dispose();
    	    }
        } catch (Exception e) {
    	    // The error is not rethrown: status is set, the message stored in excp, and the loaded
    	    // document closed where possible, with any failure while closing only logged.
    	    status = done;
    	    e.printStackTrace();
    	    logger.error(e.getMessage());
    	    excp = new Exception (e.getMessage());
    	    if (xComp != null) {
    	        try {
    	            XCloseable xCl = UnoRuntime.queryInterface(XCloseable.class, xComp);
    	            if (xCl != null) {
    	                xCl.close(false);
    	            } else {
    	                xComp.dispose();
    	            }
    	        } catch (Exception ce) {
    	            logger.error(ce.getMessage());
    	        }
    	    }
        } finally {
    	    // Runs on success and failure alike, clearing the loader, so a later convert on the
    	    // same instance has no loader to use.
    	    shutdown();
        }

    	return;
	}

	public void shutdown() throws Exception {
		try {
			// The loader reference is cleared and the local context disposed; the remote office
			// process and the static desktop are left running.
			if (xCompLoader != null ) {
				xCompLoader = null;
			}
			if (xLocalContext != null) {
				XComponent xLocalComp = UnoRuntime.queryInterface(XComponent.class, xLocalContext);
				xLocalContext = null;
				if (xLocalComp != null) {
					xLocalComp.dispose();
				}
			}
		}
		catch(Exception e) {
			logger.error(e.getMessage());
			throw new Exception (e);
		}
	}

	/**
	 * Connect to the OpenOffice instance used to generate the rendition for this doc.
	 * The instance is reached through the configured host and port.
	 */
	    private XComponentContext connectOOO() throws BootstrapException {
	        // The result is assigned to the xLocalContext field here, which shutdown later
	        // disposes.
	        XComponentContext xContext = null;
	        try {
		        // get the local component context used to reach the remote office
		        xLocalContext  = getLocalContext();
		        XMultiComponentFactory xLocalServiceManager = xLocalContext.getServiceManager();
		        if( xLocalServiceManager == null )
		            throw new BootstrapException("no initial service manager!");
		        //-connect with a URL----------------------------------------------------------------
		        XUnoUrlResolver xUrlResolver = UnoUrlResolver.create(xLocalContext);
	    	    logger.info("Trying to connect to OpenOffice...");
		        // Only NoConnectException is retried: attempts run for i = 0 to 100, with 600 ms
		        // sleeps between them, so about 101 tries over roughly a minute before giving up.
		        // Other checked errors are wrapped in BootstrapException at once, and runtime
		        // errors pass through unchanged.
		        int i = 0;
		        while(true) {
		            try {
			            xContext = getRemoteContext(xUrlResolver);
			            break;
		            }
		            catch (NoConnectException ex) {
		                if (i == 100) {
		            	    logger.info("Connection to OpenOffice time out.");
		                    throw new BootstrapException (ex.toString());
		                }
		            }
		            Thread.sleep(600);
		            i++;
		        }
	        } catch(RuntimeException e) {
	            throw e;
	        } catch (Exception e) {
			    throw new BootstrapException(e);
	        }
	        return xContext;
	    }

	    private XComponentContext getRemoteContext(XUnoUrlResolver xUrlResolver) throws NoConnectException, ConnectionSetupException, com.sun.star.lang.IllegalArgumentException, BootstrapException {
	        // For the default host and port the string is
	        // uno:socket,host=localhost,port=8100;urp;StarOffice.ComponentContext.
	        Object context = xUrlResolver.resolve("uno:socket,host=" + host + ",port=" + port + ";urp;StarOffice.ComponentContext");
	        XComponentContext xContext = UnoRuntime.queryInterface(XComponentContext.class,context);
	        if( xContext != null )
	        	return xContext;
	        else
	        	throw new BootstrapException("no component context!");
	    }

	    private XComponentContext getLocalContext() throws Exception{
	        // The local variable shadows the field; the caller is responsible for storing the
	        // returned context.
	        XComponentContext xLocalContext  = Bootstrap.createInitialComponentContext(null);
	        if( xLocalContext != null )
	        	return xLocalContext;
	        else
	        	throw new BootstrapException("no local component context!");
	    }
}
