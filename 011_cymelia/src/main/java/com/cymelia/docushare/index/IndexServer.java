package com.cymelia.docushare.index;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSReindexAllStatus;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Vector;

/**
 * This Interface definition allows the implementation of a server that can to
 * unpack, filter and index digital information.
 * This server should be secure and prevent any data from being served back to a
 * client.
 * <P>
 * <b>Filtering/Parsing</b><br>
 * Filters are used to parse, tokenize, normalize, and extract meaningful
 * entities (phrases, persons names, etc). from a particular content element
 * type (doc, html, ppt, etc).
 * <P>
 * Filters are available on site from various sources/makers of these filters.
 * An index server should have a way of determining which filter to use for a
 * particular content element that needs to be indexed.
 * The programming api is up to the index server implementor. It has no
 * standard in the docushare indexing world.
 * <P>
 * <b>Get Data</b><br>
 * There is a simple API in docushare to get data from a docushare session.
 * The indexer uses this api when gathering data for the indexer.
 * <p>
 * These two can be shared in certain situations. The implementor can decide
 * how these are shared, if at all and how to make the implementation perform
 * well
 * <strong>Queueing jobs</strong>
 * <p>
 * There is a queue that sits inside of the implementation of Index Server.
 * Index and Delete calls put something on that queue which is serviced by
 * threads.
 * <p>
 * <strong>Searching</strong>
 * <p>
 * Clients can do searching of an index by using a subclass of indexSearch.
 * IDOLSearch is one such class. The name search method returns an index result.
 * The Index Result can be updated by a subclass of the index result for that
 * particular search such as IDOLIndexResult.
 *
 */
public interface IndexServer extends Remote {

	/**
	 * This method does an index operation
	 * (the DSIndexResult for this object is an IndexRequestResult object)
	 *
	 * WARNING: If a session is sent which is not the IndexerSession of the
	 * object, which is masked as the indexer session.
	 * <P>
	 * Depending on the implementation of the index server there may be a limit
	 * to number of sources sent on the Vector. There is not a way to query for
	 * this limit.
	 * <P>
	 * The object passed to the server can be whatever the client programmer wishes,
	 * a handle, a collection of handles, a vector of handles?
	 * The clients should define this objects so that they can be persistent,
	 * serializable and passed by value, and used in the context of a server.
	 *
	 * @param content is the array of objects holding the data to be indexed
	 *
	 * @exception DSIndexException is a type of DSException for Index
	 *
	 */
	public void index(String dataSourceName, Vector content, Locale locale, Object sourceObject)
		throws DSException, RemoteException ;
		
		
	/**
	 * Same as above except that the transferByValue can be specified
	 *
	 * @param content is the array of objects holding the data to be indexed
	 *
	 * @exception DSIndexException is a type of DSException for Index
	 *
	 */
	public void index(String dataSourceName, Vector content, Locale locale, 
	  					Object sourceObject, Boolean transferByValue) 
		throws DSException, RemoteException ;
		
		
	/**
	 * This method does a delete operation
	 * (the DSIndexResult for this object is an DeleteRequestResult class)
	 * 
	 * WARNING: If a session is sent which is not the IndexerSession of the object,
	 * which is masked as the indexer session.
	 * <P>
	 * Depending on the implementation of the index server there may be a limit
	 * to number of sources sent on the Vector. There is not a way to query for
	 * this limit.
	 *
	 * @param content is the array of objects holding the data to be deleted
	 *
	 * should throw a DSIndexException...
	 */
	public void delete(String dataSourceName, Vector content, Locale locale, Object sourceObject) 
		throws DSException, RemoteException ;




	/**
	 * This method is an indication if this doctype can be indexed is index server
	 * supports only certain types of doctypes.
	 */
	public boolean canIndex(String dataSourceName, String  	docType, Object  sourceObject)
		throws DSException, RemoteException ;
	
	

	/**
	 * This call must be made before anything can be done to the index server.
	 * It is assumed that clients will handle their locks themselves. However,
	 * after an init has been made a further init will only clobber what was
	 * already initialized.
	 * <P>
	 * The index server is starting processing again after a sibling
	 * method has been stop'd. The index server will not be started at a later
	 * date by some other, on its own.
	 * <P>
	 * If you send in your own dataSourceName it will be your responsiblity
	 * to make sure that this will be unique and that a recovery of index status
	 * can be made through a startup, init and a resetIndex command.
	 */
	public void init(String dataSourceName, Object sourceObject) 
		throws DSException, RemoteException ;
	
	
	
	

	/**
	 * This method will reset the underlying service to 'zero' state. There is no defined
	 * protocol to what 'zero' state.
	 */
	public void resetIndex(String dataSourceName, Object sourceObject) 
		throws DSException, RemoteException ;
	
	

	
	/**
	 * Because IndexServer extends Remote, every method here, this one included, must declare
	 * RemoteException. A caller has to handle a network or server failure apart from a DSException
	 * raised by the index work itself. dataSourceName picks the index, as in init. By the init
	 * contract, init for that name must come before this call. Under RMI, a sourceObject that is
	 * not itself remote must be serializable to be passed.
	 */
	public void createIndex(String dataSourceName, Object sourceObject) 
		throws DSException, RemoteException ;
	
	
	

	/**
	 * Takes the same name and sourceObject pair as createIndex. It acts on the index of that data
	 * source as a whole. delete, by contrast, removes the content items carried in a Vector. The
	 * same init-first rule and the same split between RemoteException and DSException apply.
	 */
	public void deleteIndex(String dataSourceName, Object sourceObject) 
		throws DSException, RemoteException ;
	
	
	

	/**
	 * Same arguments and failure split as createIndex and deleteIndex. Nothing in the signature
	 * says whether the call waits for the work to finish, so a caller cannot rely on it either
	 * way.
	 */
	public void optimizeIndex(String dataSourceName, Object sourceObject) 
		throws DSException, RemoteException ;


	
	/*****************************************************************************
	// Re-Indexing Methods
	*****************************************************************************/

	/**
	 * Re-index all content with default number of items per batch
	 *
	 * @param   dataSourceName	The data source name
	 * @exception DSIndexException
	 * @exception java.rmi.RemoteException RMI exception
	 */
	public void reindexAll( String dataSourceName ) 
		throws DSException, RemoteException ;
		
		

	/**
	 * Re-index all content
	 *
	 * @param dataSourceName The data source name
	 * @param batchSize the number of items in a batch to process
	 *
	 * @exception DSIndexException
	 * @exception java.rmi.RemoteException RMI exception
	 */

	public void reindexAll( String dataSourceName, int batchSize ) 
		throws DSException, RemoteException ;
	
	
	

	/**
	 * Re-index all content
	 *
	 * @param dataSourceName The data source name
	 * @param batchSize the number of items in a batch to process
	 * @param sourceObject 	may provide overriding settings
	 *
	 * @exception DSIndexException
	 * @exception java.rmi.RemoteException RMI exception
	 */

	public void reindexAll( String dataSourceName, int batchSize, Object sourceObject ) 
		throws DSException, RemoteException ;
	
	
	

	/**
	 * @param dataSourceName The data source name
	 *
	 * @exception DSIndexException
	 * @exception java.rmi.RemoteException RMI exception
	 */

	public DSReindexAllStatus getReindexAllStatus(String dataSourceName) 
		throws DSException, RemoteException ;
	
	
	
	

	/**
	 * @param dataSourceName The data source name
	 *
	 * @exception DSIndexException
	 * @exception java.rmi.RemoteException RMI exception
	 */

	public void stopReindexAll( String dataSourceName ) 
		throws DSException, RemoteException ;




	/**
	 * cancel the reindexAll process
	 *
	 * @param dataSourceName The data source name
	 *
	 * @exception DSIndexException
	 * @exception java.rmi.RemoteException RMI exception
	 */

	public void closeReindexAll( String dataSourceName ) 
		throws DSException, RemoteException ;
	
	
	
	

	/**
	 * This method is used for any administrative task that is not yet known.
	 * It allows the calls to be made to installed filters.
	 *
	 * This method is more of a last resort command to accomplish a given task
	 * than a feature of the indexer itself.
	 * Features of the index itself can be done by many other means such as
	 * direct client access. Don't use this method to do feature work.
	 *
	 * @param dataSourceName This is the unique identifier of the datasource being dealt with
	 * @param command This is the instuction
	 * @param arguments is a set of possible arrguments to the command being processed
	 *
	 * @exception DSException
	 * @exception java.rmi.RemoteException RMI exception
	 *
	 */
	public void execute(String dataSourceName, String command, Object arguments, Object sourceObject) 
		throws DSException, RemoteException ;
	
	
	

	/**
	 * This object allows the client to get the stats for a given datasource.
	 * It is recommended that the object be small and a value type.
	 * Take the current internal data store and build an IndexStats object to
	 * return to the client.
	 */
	public IndexStats getIndexStats( String dataSourceName) 
		throws DSException, RemoteException ;
	
	
	

	/**
	 * This method causes a resubmit to the indexing engine of the given handles
	 * fetchData should be marked true so the indexing server fetches new data
	 */
	public int redoUpdateSummary(String datasourceInstanceName, Vector handles) 
		throws DSException, RemoteException ;

}
