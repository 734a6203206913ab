/*
 * Remote callback interface that receives reindex progress and the final outcome. Its close codes
 * reuse the XStatus state values.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface XStatusUpdate extends Remote {
        /** close codes: the job ended (XStatus.DONE) or was stopped by an error (XStatus.STOPPED) */
        public static final int INDEX_COMPLETE = XStatus.DONE;
        public static final int INDEX_ABORTED = XStatus.STOPPED;
        public void init(Object data) throws DSException, RemoteException;
        public void start() throws DSException, RemoteException;
        /**
         * vs is null when only a text message is sent, as for pause and resume notices.
         */
        public void update(XStatus vs, String info) throws DSException, RemoteException;
        public void close(int code, Exception e) throws DSException, RemoteException;
	public boolean isDone() throws DSException, RemoteException;
}
