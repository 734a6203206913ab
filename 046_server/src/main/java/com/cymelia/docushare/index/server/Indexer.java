package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSException;

import java.util.Vector;

/**
 * This is an interface to a generic indexer.
 */
public interface Indexer {

  /**
   * This method is used to initialize the indexer. The configuration data to
   * initialize the indexer is passed in.
   *
   * @param config Configuration object (implementation-dependant).
   */
  public void init( Object config ) throws DSException;

  /**
   * This method is used to submit data to the indexer to be indexed.
   *
   * @param job job to be indexed.
   * @param session session object
   * @return a boolean indicating the success or failure of indexing
   */
  public boolean submit( JobData job, Object session ) throws DSException;

  /**
   * This method is used to check if a document can be indexed
   * by the indexer.
   *
   * @param handle handle to be indexed.
   * @param session session object
   * @return a boolean indicating if the document can be indexed or not
   */
  public boolean canIndex( String handle, Object session ) throws DSException;

  /**
   * This method is used to close this indexer.
   *
   * @param session session object
   */
  public void close( Object session );

  /**
   * This method is used to delete the index and then create a new (empty)
   * index.
   *
   * @param session session object
   */
  public void resetIndex( Object session ) throws DSException;

  /**
   * This method is used to create a new index.
   *
   * @param session session object
   */
  public void createIndex( Object session ) throws DSException;

  /**
   * This method is used to delete an existing index.
   *
   * @param session session object
   */
  public void deleteIndex( Object session ) throws DSException;

  /**
   * This method is used to optimize an existing index.
   *
   * @param session session object
   */
  public void optimizeIndex( Object session ) throws DSException;

  /**
   * This method is used to update the configuration.
   *
   * @param config configuration data
   */
  public void updateConfig( Object config ) throws DSException;

  /**
   * This method is used to execute a specific command.
   *
   * @param command command to be executed
   * @param options the options specific to the command
   * @param session session object
   */
  public void execute( String command, Object options, Object session ) throws DSException;

  /**
   * Redo the summary update for the given entries.
   *
   * @param entries entries to process
   * @return a count reported by the implementation
   */
  public int redoUpdateSummary( Vector entries ) throws DSException;

}
