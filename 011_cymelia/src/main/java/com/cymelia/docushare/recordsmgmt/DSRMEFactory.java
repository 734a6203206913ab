package com.cymelia.docushare.recordsmgmt;

import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.util.DSLogger;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * Creates services necessary for RM.
 */
public final class DSRMEFactory {
	
	/** DocuShare logger */
	private static DSLogger _dscLog =
	DSLogger.getInstance("com.cymelia.docushare.recordsmgmt");
	
	/**
	 * Creates the DSRMEServer remote object to provide access to DSRME Sessions
	 * 
	 * @return the DSRMEServer remote object
	 * @throws DSRMEException if an error occurs
	 */
	public static DSRMEServer createServer() throws DSRMEException {
		// Stays null only until the lookup succeeds, because every failure path below throws
		// rather than falling through.
		DSRMEServer svc = null;
		
		try {
			// A bound object that is not a DSRMEServer fails this cast with ClassCastException,
			// which the general catch below reports as 3703.
			svc = (DSRMEServer)DSConnect.connect("DSServer", ServiceLocator.OPS);
		} catch (RemoteException re) {
			_dscLog.error("DSRMEFactory.createServer: RemoteException thrown while looking up DSRME Server OPS interface");
			// Every failure maps to code 3703, so callers cannot tell the causes apart by code;
			// only the logged text differs.
			throw new DSRMEException(
					3703,
			"RemoteException occurred while creating DSRME Server");
		} catch (NotBoundException re) {
			_dscLog.error("DSRMEFactory.createServer: DSRME Server OPS interface is not bound in RMI");
			throw new DSRMEException(3703,
			"DSRME Server OPS interface is not bound in RMI");
		} catch (Exception e) {
			// getMessage() may be null, in which case the log line ends with "null".
			_dscLog.error("DSRMEFactory.createServer: General Exception thrown while creating DSRME Server. Reason: " + e.getMessage());
			throw new DSRMEException(
					3703,
			"Exception occurred while creating DSRME Server");
		}
		return svc;
	}

}
