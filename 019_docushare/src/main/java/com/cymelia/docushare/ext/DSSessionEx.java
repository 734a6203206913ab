/*
 * Extends the session interface with administrative operations: reading and changing server
 * configuration, starting and stopping named services, handling queued notification mail,
 * streaming the access and error logs, and inspecting or replacing the license. Most of these
 * calls declare DSAdminPrivilegeException, so callers without admin rights should expect them to
 * fail. ServiceInfo is a serializable, immutable record returned by getServiceInfos, and the
 * LICENSE_ constants are status codes for getLicenseStatus.
 */
package com.cymelia.docushare.ext;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

public interface DSSessionEx extends DSSession
{
	public DSHandle[] _sources(String link, DSHandle handle) throws DSException;

	public DSHandle[] _destinations(String link, DSHandle handle) throws DSException;

	public Map getConfig() throws DSException;

	public String[] getConfigNames() throws DSException;

	public Object setConfigValue(String name, Object value) throws DSException, DSAdminPrivilegeException;

	public void setLoginPrincipal(DSLoginPrincipal user) throws DSException, DSAdminPrivilegeException;

	/**
	 * Immutable once built: all three fields are final, and the constructor rejects bad input
	 * before assigning any of them.
	 */
	public static class ServiceInfo implements Serializable
	{
		public static final int SERVICE_RUNNING = 1;
		public static final int SERVICE_STOPPED = 2;

		public final String name;
		public final boolean controllable;
		public final int status;

		/**
		 * Throws NullPointerException for a null name and IllegalArgumentException for any status
		 * other than SERVICE_RUNNING or SERVICE_STOPPED; for example, status 3 yields "invalid
		 * status: 3".
		 */
		public ServiceInfo(String svcName, boolean isControlable, int svcStatus)
		{
			if (svcName == null)
			{
				throw new NullPointerException();
			}
			switch (svcStatus)
			{
				// The two valid statuses share one branch by falling through, and the throwing
				// default lets the compiler accept that every final field is assigned whenever the
				// constructor completes.
				case SERVICE_RUNNING:
				case SERVICE_STOPPED:
					name = svcName;
					controllable = isControlable;
					status = svcStatus;
					break;
				default:
					throw new IllegalArgumentException("invalid status: " + svcStatus);
			}
		}
	}

	public ServiceInfo[] getServiceInfos() throws DSException, DSAdminPrivilegeException;

	public boolean startService(String serviceName) throws DSException, DSAuthorizationException,
			DSAdminPrivilegeException;

	public boolean stopService(String serviceName) throws DSException, DSAuthorizationException,
			DSAdminPrivilegeException;

	public DSObjectIterator ancestorSubscriptions(DSHandle handle, DSSelectSet selectSet) throws DSException,
			DSAdminPrivilegeException;

	public int getUnsentNotificationMailCount() throws DSException, DSAdminPrivilegeException;

	public boolean resendUnsentNotificationMails() throws DSException, DSAdminPrivilegeException;

	public boolean deleteUnsentNotificationMails() throws DSException, DSAdminPrivilegeException;

	public InputStream getAccessLogStream() throws DSException, DSAdminPrivilegeException;

	public InputStream getErrorLogStream() throws DSException, DSAdminPrivilegeException;

	public boolean isDocushareReadOnly() throws DSException;

	/**
	 * Status codes for getLicenseStatus: LICENSE_VALID is 0, and each failure reason has its own
	 * nonzero code.
	 */
	public static final int LICENSE_VALID = 0;
	public static final int LICENSE_NONE = 1;
	public static final int LICENSE_VERSION_MISMATCH = 2;
	public static final int LICENSE_SERVERID_MISMATCH = 3;
	public static final int LICENSE_EXPIRED = 4;
	public static final int LICENSE_HOST_MISMATCH = 5;
	public static final int LICENSE_HOST_LOOPBACK = 6;

	public int getLicenseStatus() throws DSException;

	public boolean licenseHasModules(long moduleFlag) throws DSException;

	public String getServerLicenseID() throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException;

	public String getLicenseKey() throws DSException, DSAdminPrivilegeException;

	public void setLicenseKey(String licenseKey) throws DSException, DSAdminPrivilegeException,
			DSInvalidLicenseException;

	public DSLicense getLicense() throws DSException, DSAdminPrivilegeException;
}
