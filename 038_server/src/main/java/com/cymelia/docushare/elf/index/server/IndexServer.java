/*
 * Defines the operations an index back end provides: indexing and deleting documents by a vector
 * of handles, checking one handle, creating, resetting, deleting and optimizing the index, running
 * a full reindex with status and stop control, and reporting stats. An untyped options object is
 * passed through to each implementation.
 */
package com.cymelia.docushare.elf.index.server;

public interface IndexServer {

	public void index(java.util.Vector handles, Object options) throws Exception ;
	public void delete(java.util.Vector handles, Object options) throws Exception ;
	public boolean canIndex(String handle, Object options) throws Exception ;
	public void resetIndex(Object options) throws Exception ;
	public void createIndex(Object options) throws Exception ;
	public void deleteIndex(Object options) throws Exception ;
	public void optimizeIndex(Object options) throws Exception ;
	public void reindexAll(Object options) throws Exception ;
	public String getReindexAllStatus(Object options) throws Exception ;
	public void stopReindexAll(Object options) throws Exception ;
	public void init(Object options) throws Exception ;
	public Object getIndexStats() throws Exception ;
	public long getTotalIndexedCount() ;
	/**
	 * Runs a named command; IndexHttpServer sends "validateHandles" through an indexer with null
	 * data and options.
	 */
	public void execute(java.lang.String command, Object data, Object options) throws Exception ;

}
