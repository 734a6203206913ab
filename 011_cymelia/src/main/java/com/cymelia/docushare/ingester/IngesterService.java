/*
 * Declares the remote calls of the ingester service, which mostly exchange configuration as
 * strings. Templates, bindings and UI forms are fetched by implementation name, some also by
 * locale. Sockets are fetched by key and stored or removed as whole documents.
 */
package com.cymelia.docushare.ingester;

import com.cymelia.docushare.DSException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The remote interface of the ingester service: its plugin categories, templates, sockets
 * (configured intake points) and their add/edit forms, as exported under "IngesterService".
 */
public interface IngesterService extends Remote {

    public String getCategories(String locale) throws DSException, RemoteException;

    public String getTemplate(String implementationName) throws DSException, RemoteException;

    public String getSocket(String socketKey) throws DSException, RemoteException;

    public void putSocket(String socket, boolean replaceIfAlreadyThere) throws DSException, RemoteException;

    public void removeSocket(String socketDocument) throws DSException, RemoteException;

    public String getAddBindings(String implementationName) throws DSException, RemoteException;

    public String getEditBindings(String implementationName) throws DSException, RemoteException;

    public String getAddUI(String implementationName, String locale) throws DSException, RemoteException;

    public String getEditUI(String implementationName, String locale) throws DSException, RemoteException;

    public String[] getEnabledSockets() throws DSException, RemoteException;

    /**
     * This call declares only Exception, so callers must catch the general type rather than
     * DSException and RemoteException.
     */
    public String getConfigDocument() throws Exception;

    /**
     * The list is raw, so callers cast its elements.
     */
    public List getIngesterRootHandles(String category) throws DSException, RemoteException;
}
