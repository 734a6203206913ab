package com.cymelia.docushare.finder.service;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Remote API of the Finder service, exported as "finder" (type 0): keyword extraction, copy
 * detection and language identification for DocuShare documents. FinderServer is its client.
 */
public interface FinderService extends Remote {

	/**
	 * Returns the keywords of the document, extracting them (and saving them when asked) if the
	 * document has none yet.
	 */
	public String getCopyfinderKeywords(DSHandle handle, boolean save)
			throws DSException, RemoteException;

	/** Handles of the documents that share the copy ID of the document. */
	public ArrayList getDuplicateDocumentsAdmin(DSHandle handle)
			throws RemoteException;

	/** Runs the copy finder for the document and returns the handles of its matches. */
	public ArrayList getMatchedDocuments(DSHandle handle, float threshold,
			float simiThred, boolean save) throws RemoteException;

	/** Copy ID of the documents matching the given content, null if none matches. */
	public String getMatchedDocumentID(DSContentElement[] eles, String cname,
			float simiThred) throws RemoteException;

	/** Identifies the language of the document, saving it when asked. */
	public String findLanguage(DSHandle handle, boolean save)
			throws RemoteException;

	/** Extracts the keywords of all documents again. */
	public void extractAll(int keyLength, boolean save) throws DSException,
			RemoteException;

	/** Finds the duplicates of all documents again. */
	public void findAll(float thred, float simiThred, boolean save)
			throws DSException, RemoteException;

	/** Identifies the language of all documents. */
	public void findAllLanguage(boolean save) throws RemoteException;
}
