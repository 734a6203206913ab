package jp.co.beltelio.docushare.webdav.amber;

import jp.co.beltelio.docushare.webdav.amber.resource.HttpXmlResourceManager;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.util.URLResolver;

/**
 * HttpXmlMethodManager
 * 
 * MethodManager used by WebdavServer for the HTTP XML protocol.
 * 
 */
public class HttpXmlMethodManager extends WebdavMethodManager
{
	/**
	 * Stored but not read anywhere in this class.
	 */
	private double _clientVersion = 0.0; // future reference to client rev level

	// { <method-name>, <implementing-class-name> }
	private static final String[][] classNames = {
		{ "PROPFIND","jp.co.beltelio.docushare.webdav.amber.method.HttpXmlPropfindMethod" },
		{ "PROPPATCH", "jp.co.beltelio.docushare.webdav.amber.method.HttpXmlProppatchMethod" },
		{ "COPY", "jp.co.beltelio.docushare.webdav.amber.method.HttpXmlCopyMethod" },
		{ "MOVE", "jp.co.beltelio.docushare.webdav.amber.method.HttpXmlMoveMethod" },
		{ "DELETE", "jp.co.beltelio.docushare.webdav.amber.method.HttpXmlDeleteMethod" },
		{ "LOCK", "jp.co.beltelio.docushare.webdav.amber.method.HttpXmlLockMethod" },
		{ "UNLOCK","jp.co.beltelio.docushare.webdav.amber.method.HttpXmlUnlockMethod" },
		{ "GET", "jp.co.beltelio.docushare.webdav.amber.method.HttpXmlGetMethod" },
		{ "MKCOL", "jp.co.beltelio.docushare.webdav.amber.method.HttpXmlMkcolMethod" },
		{ "MKRES", "jp.co.beltelio.docushare.webdav.amber.method.HttpXmlMkresMethod" },
		{ "MKUSR", "jp.co.beltelio.docushare.webdav.amber.method.MkusrMethod" },
		{ "MKGRP", "jp.co.beltelio.docushare.webdav.amber.method.MkgrpMethod" },
		{ "APPLYUPLOAD", "jp.co.beltelio.docushare.webdav.amber.method.ApplyUploadMethod" },
		{ "SEARCH", "jp.co.beltelio.docushare.webdav.amber.method.SearchMethod" },
		{ "CHECKOUT", "jp.co.beltelio.docushare.webdav.amber.method.CheckoutMethod" },
		{ "GETVERSION", "jp.co.beltelio.docushare.webdav.amber.method.GetVersionMethod" },
		{ "APPLYUNIFY", "jp.co.beltelio.docushare.webdav.amber.method.ApplyUnifyMethod" },
		{ "GETREPR", "jp.co.beltelio.docushare.webdav.amber.method.GetReprMethod" },
		{ "APPLYUPLOADBULK", "jp.co.beltelio.docushare.webdav.amber.method.ApplyUploadBulkMethod" },
		{ "DECLARE", "jp.co.beltelio.docushare.webdav.amber.method.DeclareMethod" },
		{ "EXPUNGE", "jp.co.beltelio.docushare.webdav.amber.method.HttpXmlExpungeMethod" }
	};		
	
	/** return the list of Webdav methods supported */
	@Override
	protected String[][] getMethodNames()
	{
		return classNames;
	}

	/** HTTP XML url resolver */
	@Override
	protected URLResolver createResolver()
	{
		// Resolver that treats uri[1] as an object handle.
		return new HttpXmlURLResolver();
	}

	// DocuShare entity manager is used by ALL methods
	@Override
	protected ResourceManager createResourceManager(URLResolver resolver)
	{
		// The resource manager is built with the resolver and the servlet base, so all methods
		// share one handle mapping.
		return new HttpXmlResourceManager(resolver, getServletBase());
	}

	/** returns implementation version string */
	@Override
	public String getVersion()
	{
		// Fixed string reported as the implementation version. It is not read from configuration.
		return "6.5.1";
	}

	/**
	 * Tells whether this manager serves the HTTP XML protocol.
	 * 
	 */
	@Override
	public boolean isHttpXml()
	{ return true; }

	/**
	 * if method supports variable behavior based on client revision level, call
	 * this with the version of the client
	 */
	public void setClientVersion(float version)
	{
		_clientVersion = version;
	}
}
