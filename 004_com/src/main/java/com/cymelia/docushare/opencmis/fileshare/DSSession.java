/*
 * Holds one user's state for talking to the document server and hands each repository operation to
 * a DSAccess, passing itself so the access layer can read the cookie, user handle, language and
 * flags. The cookie is tracked with a changed flag: the constructor and setCookie raise it, and
 * getDSCookie hands out a DSCookie once per change. setContext reads the User-Agent of the HTTP
 * request inside an OpenCMIS CallContext to decide whether abstract properties are exposed.
 * isReadOnlyUser reports false until checkUserLevel has asked the server.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.InputStream;
import java.math.BigInteger;

import javax.servlet.http.HttpServletRequest;

import org.antlr.runtime.tree.Tree;
import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSSession
{
	private final Logger log = LoggerFactory.getLogger(getClass().getName());

	private String _acceptRanges = null;
	private String _cacheControl = null;
	private String _contentRange = null;
	private String _cookie = null;
	/**
	 * True while the current cookie has not yet been handed out through getDSCookie.
	 */
	private boolean _cookieChanged = false;
	private DSAccess _dsAccess = null;
	private DSServer _dsServer = null;
	private boolean _isCMISCompliantObjectIdRequired =  false;
	/**
	 * Stays false until checkUserLevel succeeds, so callers that skip that call treat every user
	 * as writable.
	 */
	private boolean _isReadOnlyUser = false;
	/**
	 * Defaults to "en" until setAcceptLanguage replaces it.
	 */
	private String _language = "en";
	private Long _requestID = null;
	private boolean _usePreferredVersion = true;
	private String _userHandle = null;
	private boolean _exposeAbstractProperty = false;

	public DSSession(DSAccess dsAccess, String userHandle, String cookie)
	{
		_dsAccess = dsAccess;
		_userHandle = userHandle;
		_cookie = cookie;
		// Raising the flag here makes the first getDSCookie call after construction return a
		// cookie.
		_cookieChanged = true;
	}

	public boolean canGetThumbnail(String mimeType)
	{
		return _dsAccess.canGetThumbnail(this, mimeType);
	}

	public void checkUserLevel() throws DSAuthenticationException, DSException
	{
		// If the access layer throws, the exception propagates and the previous flag value is
		// kept.
		_isReadOnlyUser = _dsAccess.isReadOnlyUser(this);
	}

	public ObjectId createDraftVersion(ObjectId documentId, InputStream is)
			throws DSException, DSAuthorizationException
	{
		return _dsAccess.createDraftVersion(this, documentId, is);
	}

	public ObjectId createNewCollection(ObjectId folderId,
			DSClassName targetClass, DSProperties dsProps)
			throws DSException, DSAuthorizationException
	{
		return _dsAccess.createNewCollection(this, folderId, targetClass, dsProps);
	}

	public ObjectId createNewDocument(ObjectId folderId,
			DSClassName targetClass, InputStream is, DSProperties dsProps)
			throws DSException, DSAuthorizationException
	{
		return _dsAccess.createNewDocument(this, folderId, targetClass, is, dsProps);
	}

	public ObjectId createNewVersion(ObjectId documentId, InputStream is,
			String checkinComment, DSProperties dsProps)
			throws DSException, DSAuthorizationException
	{
		return _dsAccess.createNewVersion(this, documentId, is, checkinComment, dsProps);
	}

	public void deleteObject(ObjectId objectId, DSHandle deleteFrom)
			throws DSException, DSAuthorizationException
	{
		_dsAccess.deleteObject(this, objectId, deleteFrom);
	}

	public String getAcceptLanguage()
	{
		return _language;
	}

	public String getAcceptRanges()
	{
		return _acceptRanges;
	}

	public String getCacheControl()
	{
		return _cacheControl;
	}

	public int getChildrenCount(ObjectId objectId) throws DSException, DSAuthorizationException
	{
		return _dsAccess.getChildrenCount(this,objectId);
	}

	public String getContentRange()
	{
		return _contentRange;
	}

	public String getCookie()
	{
		return _cookie;
	}

	public DSAccess getDSAccess()
	{
		return _dsAccess;
	}

	public DSCookie getDSCookie()
	{
		DSCookie dsCookie = null;
		// Returns a DSCookie only on the first call after a change: construct, call → cookie; call
		// again → null; setCookie, call → the new cookie.
		if (_cookieChanged)
		{
			dsCookie = new DSCookie(_cookie, _userHandle);
			_cookieChanged = false;
		}
		return dsCookie;
	}

	public String getDSUser()
	{
		return _userHandle;
	}

	public DSServer getServer()
	{
		return _dsServer;
	}

	public InputStream getContentStream(ObjectId objectId, BigInteger offset,
			BigInteger length) throws DSException, DSAuthorizationException
	{
		return _dsAccess.getContentStream(this, objectId, offset, length);
	}

	public boolean getExposeAbstractProperty()
	{
		return _exposeAbstractProperty;
	}

	public DSObject getObject(ObjectId objectId)
			throws DSException, DSAuthorizationException
	{
		// Asks only for the display name and passes the id straight to getObject; the root check
		// is made only in the two-argument overload.
		DSSelectSet selectSet = new DSSelectSet();
		selectSet.add(DSPropertyID.DISPLAY_NAME);
		return _dsAccess.getObject(this, objectId, selectSet);
	}

	public DSObject getObject(ObjectId objectId, DSSelectSet selectSet)
			throws DSException, DSAuthorizationException
	{
		// The root id is served by getRootObject rather than a lookup by id.
		if (objectId.isRoot())
		{
			return _dsAccess.getRootObject(this, selectSet);
		}
		return _dsAccess.getObject(this, objectId, selectSet);
	}

	public ObjectId getObjectIdOfLatestVersion(ObjectId objectId)
			throws DSException, DSAuthorizationException
	{
		return _dsAccess.getObjectIdOfLatestVersion(this, objectId);
	}

	public InputStream getRenditionStream(ObjectId objectId, String streamId,
			BigInteger offset, BigInteger length)
			throws DSException, DSAuthorizationException
	{
		return _dsAccess.getRenditionStream(this, objectId, streamId, offset, length);
	}

	public Long getRequestID()
	{
		return _requestID;
	}

	public boolean isCMISCompliantObjectIdRequired()
	{
		return _isCMISCompliantObjectIdRequired;
	}

	public boolean isReadOnlyUser()
	{
		return _isReadOnlyUser;
	}

	public DSObjectIterator query(DSSelectSet selectSet, DSClassScope classScope,
			Tree predicateTree, BigInteger maxItems, BigInteger skipCount)
					throws DSException, DSAuthorizationException
	{
		return _dsAccess.query(this, selectSet, classScope, predicateTree, maxItems, skipCount);
	}

	public DSObjectIterator rootObjects(DSClassScope classScope, DSSelectSet selectSet,
			DSOrderBy orderBy, Integer skipCount, Integer maxCount)
					throws DSException, DSAuthorizationException
	{
		return _dsAccess.rootObjects(this, classScope, selectSet, skipCount, maxCount);
	}

	public void setAcceptLanguage(String language)
	{
		_language = language;
	}

	public void setAcceptRanges(String acceptRanges)
	{
		_acceptRanges = acceptRanges;
	}

	public void setCacheControl(String cacheControl)
	{
		_cacheControl = cacheControl;
	}

	public void setContentRange(String contentRange)
	{
		_contentRange = contentRange;
	}

	public void setContext(CallContext context)
	{
		HttpServletRequest httpReq = null;
		// Each step is guarded, so a null context, a missing request or a missing User-Agent
		// header leaves the current flag unchanged.
		if (context != null)
		{
			httpReq = (HttpServletRequest) context.get("httpServletRequest");
		}

		String userAgent = null;
		if (httpReq != null)
		{
			userAgent = httpReq.getHeader("User-Agent");
		}

		if (userAgent != null)
		{
			// The flag is derived from the User-Agent string by ApplicationIdentityKey.
			_exposeAbstractProperty = new ApplicationIdentityKey(userAgent).getExposeAbstractProperty();
		}
	}

	public void setCookie(String cookie)
	{
		_cookie = cookie;
		// Marks the cookie as changed so the next getDSCookie returns it.
		_cookieChanged = true;
	}

	public void setIsCMISCompliantObjectIdRequired(boolean value)
	{
		_isCMISCompliantObjectIdRequired = value;
	}

	public void setServer(DSServer server)
	{
		_dsServer = server;
	}

	public void setRequestID(Long requestID)
	{
	}

	public void setUsePreferredVersion(boolean usePreferredVersion)
	{
		_usePreferredVersion = usePreferredVersion;
	}

	public void updateProperties(ObjectId objectId, DSProperties dsProps)
			throws DSException, DSAuthorizationException
	{
		_dsAccess.updateProperties(this, objectId, dsProps);
	}

	public boolean usePreferredVersion()
	{
		return _usePreferredVersion;
	}
}
