package com.cymelia.docushare.elf.index.server.solr;

import com.cymelia.docushare.elf.index.server.IndexServerConfig;
import com.cymelia.docushare.elf.index.server.IndexServerImpl;
import com.cymelia.docushare.elf.index.server.Indexer;
import com.cymelia.docushare.elf.index.server.JobData;

import java.util.HashMap;
import java.util.Properties;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;

/**
 * getSolrIndexer() shares one instance. The constructor is public, so separate instances are still
 * possible.
 */
public class SolrIndexer implements Indexer {   
	private static SolrIndexer indexer = null;
	private int numberOfThreads = 1;                        // number of indexing threads; each thread gets its own SolrClient
	private static int timeout = 30;
	private boolean useTika = true;
	private long maxTextBytesPerJob = 100000000;
	private int summaryDelayMs = 5000;
	private int maxSummaryLength = 700;
	private String language = "english";
	private String defaultCharSet = "UTF-8";
	private HttpSolrClient solr = null;
	private String solrURL = null;
	private HashMap<String, HttpSolrClient>solrClients = null;

	
	private static Logger cat = IndexServerImpl.cat;

	public SolrIndexer() {
		cat.info("SolrIndexer: creating new instance...");
		
	}
	
	public static SolrIndexer getSolrIndexer() {
		if (indexer == null) {
			indexer = new SolrIndexer();
		}
		
		return indexer;
	}
	
	
	//***************************************************************************
	// Methods of Index interface
	//***************************************************************************

	
	/**
	 * Initialize the instance with the config data
	 * @param clientdata
	 * @throws Exception
	 */
	public void init (Object clientdata) throws Exception {
		try {
			SolrIndexerConfig sic = SolrIndexerConfig.getConfig();  
			sic.initConfig(clientdata);
			refreshConfigData(clientdata);
			
			// The map is created once and kept across later init calls. Load factor 1.0 lets it
			// hold numberOfThreads clients before it resizes.
			if (solrClients == null) {
				cat.debug("SolrIndexer.initConfig creating solrHttpClients. numberOfThreads=" + numberOfThreads);
				solrClients = new HashMap<String, HttpSolrClient>(numberOfThreads, 1.0F);
			}
			
			cat.info("SolrIndexer.init: done.");
		} catch (Exception e) {
			cat.error("SolrIndexer: Caught exception: " + e.getMessage());
			throw new Exception("SolrIndexer: Caught exception: " + e.getMessage());
		}
	}

	/**
	 * Submit the job request for indexing
	 * @param job the JobData object
	 * @return true if successful
	 * @throws Exception
	 */
	public boolean submit (JobData job, Object clientdata) throws Exception {
		// A null job counts as success, so the caller does not treat it as a failure.
		if (job == null) {
			cat.error("SolrIndexer.submit: Job is null. No job to process. Skipping.");
			return true; // job is null. No job to process...
		}
		
		try {
			// The job runs synchronously in the caller's thread, using the client cached for that
			// thread's name.
			SolrIndexJob ijob = new SolrIndexJob(job, clientdata, getSolrClient(Thread.currentThread().getName()));  
			ijob.run();

			return true;
		} catch (Exception e) {
			cat.error("SolrIndexer.submit: caught exception: " + e.getMessage(), e);
			throw new Exception("SolrIndexer: Caught exception: " + e.getMessage());
		}
	}

	/**
	 * Reset the index by deleting ALL index entries
	 * @param clientdata
	 * @throws Exception
	 */
	public void resetIndex (Object clientdata) throws Exception {
		try {
			cat.info("SolrIndexServer.resetIndex: resetting ");
			// Deletes every document and commits at once. deleteIndex relies on this same call.
			solr.deleteByQuery("*:*");
			solr.commit();
	
			cat.info("SolrIndexServer.resetIndex: done.");
		} catch (Exception e) {
			cat.error("SolrIndexer.resetIndex: Caught exception: " + e.getMessage());
			throw new Exception("SolrIndexer.resetIndex: Caught exception: " + e.getMessage());
		}
	}
	
	/**
	 * Create the index
	 * @param clientdata
	 * @throws Exception
	 */
	public void createIndex (Object clientdata) throws Exception {
		
	}
	
	/**
	 * Delete the index
	 * @param clientdata
	 * @throws Exception
	 */
	public void deleteIndex (Object clientdata) throws Exception {
		try {
			resetIndex(null);
		} catch (Exception e) {
			cat.error("SolrIndexer.deleteIndex: Caught exception: " + e.getMessage());
			throw new Exception("SolrIndexer.deleteIndex: Caught exception: " + e.getMessage());
		}
	}
	
	/**
	 * Optimize the index
	 * @param clientdata
	 * @throws Exception
	 */
	public void optimizeIndex (Object clientdata) throws Exception {
		try {
			solr.optimize();
		} catch (Exception e) {
			cat.error("SolrIndexer.optimizeIndex: Caught exception: " + e.getMessage());
			throw new Exception("SolrIndexer.optimizeIndex: Caught exception: " + e.getMessage());
		}
	}
	
	/**
	 * Check if a mimetype can be indexed.
	 * 
	 * @param mimetype the mime type
	 * @param clientdata
	 * @return true if can be indexed, else false
	 * @throws Exception
	 */
	public boolean canIndex (String mimetype, Object clientdata) throws Exception {
		return SolrIndexerConfig.getConfig().canIndex(mimetype);
	}

	
	/** 
	 * Close the underlying resources for this instance
	 * @param clientdata
	 */
	public void close (Object clientdata) {
		// Stops the summary thread and drops its queued jobs.
		UpdateSummary.close();
	}

	/**
	 * Refresh the configuration data
	 * 
	 * @param clientdata
	 * @throws Exception
	 */
	public void refreshConfigData (Object clientdata) throws Exception {
		try {
			cat.info("SolrIndexer.refreshConfigData called.  Updating config data...");
	
			// A missing or unparseable value keeps the current setting. This applies to every
			// numeric property below.
			String value = SolrIndexerConfig.getConfig().getProperty("numberOfIndexingThreads");
			cat.info("SolrIndexer.refreshConfigData: number of indexing threads from config = " + value);
			if (value != null && value.length() != 0) {
				try {
					numberOfThreads = Integer.parseInt(value);
				} catch (Exception e) {
				}
			}
			
			value = SolrIndexerConfig.getConfig().getProperty("timeout");
			cat.info("SolrIndexer.refreshConfigData: timeout from config = " + value);
			if (value != null && value.length() != 0) {
				try {
					timeout = Integer.parseInt(value);
				} catch (Exception e) {
				}
			}
			
			value = SolrIndexerConfig.getConfig().getProperty("useTika");
			if (value != null && value.length() != 0) {
				useTika = Boolean.parseBoolean(value);
				cat.info("SolrIndexer.refreshConfigData: useTika from config = " + value);
			}

			// A null value makes parseLong throw, which is caught, so the default of 100000000
			// stays.
			value = SolrIndexerConfig.getConfig().getProperty("maxTextBytesPerJob");
			try {
				maxTextBytesPerJob = Long.parseLong(value);
			} catch (Exception e) {}
	
			value = SolrIndexerConfig.getConfig().getProperty("summaryDelayMs");
			if (value != null && value.length() != 0) {
				cat.info("SolrIndexer.refreshConfigData: summaryDelayMs from config = " + value);
				try {
					summaryDelayMs = Integer.parseInt(value);
				} catch (Exception e) {}
			}
	
			value = SolrIndexerConfig.getConfig().getProperty("maxSummaryLength");
			if (value != null && value.length() != 0) {
				cat.info("SolrIndexer.refreshConfigData: maxSummaryLength from config = " + value);
				try {
					maxSummaryLength = Integer.parseInt(value);
				} catch (Exception e) {}
			}
	
			value = SolrIndexerConfig.getConfig().getProperty("language");
			if (value != null && value.length() != 0) {
				language = value;
				cat.info("SolrIndexer.refreshConfigData: language from config = " + value);
			}

			value = SolrIndexerConfig.getConfig().getProperty("defaultCharSet");
			if (value != null && value.length() != 0) {
				defaultCharSet = value;
				cat.info("SolrIndexer.refreshConfigData: defaultCharSet from config = " + value);
			}
			
			// Built from host, port and collectionName. A missing property appears as the text
			// "null" in the URL.
			solrURL = "http://" + SolrIndexerConfig.getConfig().getProperty("host") + ":" + SolrIndexerConfig.getConfig().getProperty("port") + "/solr/" + SolrIndexerConfig.getConfig().getProperty("collectionName");
			
			cat.info("SolrIndexer.refreshConfigData: solrURL = " + solrURL);
			
			// check that the server answers; a failure is only logged
			try {
				// The shared client is created only once. A later refresh with a different URL
				// keeps the old client, and so do the per-thread clients already cached.
				if (solr == null) {
					CloseableHttpClient httpClient = HttpClientBuilder.create().build();
					solr = new HttpSolrClient(solrURL, httpClient);
				}

				// ping() is sent twice. A non-zero status or any error is only logged, so init
				// still succeeds when the server is down.
				cat.info(solr.ping());
				if (solr.ping().getStatus() != 0) {
					throw new Exception("SOLR server unavailable.");
				}
				
			} catch (Exception se) {
				cat.error("SolrIndexer.refreshConfigData: caught exception: " + se.getMessage(), se);
			}
			
			cat.info("SolrIndexer.refreshConfigData: solr = " + solr);
			cat.info("SolrIndexer.refreshConfigData done.");
		} catch (Exception e) {
			cat.error("SolrIndexer.refreshConfigData: Caught exception: " + e.getMessage());
			throw new Exception("SolrIndexer.refreshConfigData: Caught exception: " + e.getMessage());
		}
	}
	
	/**
	 * Execute the command against the specified param
	 * 
	 * @param command the command to execute
	 * @param param the parameter to pass over
	 * @param clientdata
	 * @return the result of the command
	 * @throws Exception
	 */
	public Object execute (String command, Object param, Object clientdata) throws Exception {
		return null;
	}

	/**
	 * Get the total count of indexed items
	 * 
	 * @return the total count of indexed items, or -1 on error
	 */
	public long getTotalIndexedCount () {
		try {
			SolrQuery squery = new SolrQuery();
			squery.setQuery("*:*");
			// numFound is the total match count from the server, not the number of rows returned
			// in this response.
			QueryResponse  resp = solr.query(squery);
			SolrDocumentList docs = resp.getResults();
			long totalhits = docs.getNumFound();
			if (cat.isDebugEnabled()) {
				cat.debug("SolrIndexer.getTotalIndexedCount: totalhits = " + totalhits);
			}


			return totalhits;

		} catch (Exception e) {
			cat.error("SolrIndexer.getTotalIndexedCount: caught exception: " + e.getMessage(), e);
			return -1;
		}
	}

	/**
	 * Get the index server configuration object
	 * 
	 * @return the index server configuration object
	 * @throws Exception
	 */
	public IndexServerConfig getConfig (Object clientdata) throws Exception {
		return SolrIndexerConfig.getConfig();
	}

	/**
	 * Set the properties for the index server
	 * 
	 * @param props a Properties object containing the properties to set
	 * @param clientdata
	 * @throws Exception
	 */
	public void setConfig (Properties props, Object clientdata) throws Exception {
		SolrIndexerConfig.getConfig().setProperties(props);
	}
	
	/**
	 * Update the configuration
	 * 
	 * @param clientdata
	 * @return true if successful
	 * @throws Exception
	 */
	public boolean updateConfig (Object clientdata) throws Exception {
		// clientdata must be a String, or the cast throws ClassCastException.
		return SolrIndexerConfig.getConfig().updateConfig((String)clientdata);
	}
	
	
	//***************************************************************************
	// Accessors
	//***************************************************************************

	public int getTimeout () { return timeout; }

	public long getMaxTextBytesPerJob() {return maxTextBytesPerJob;}

	public int getSummaryDelayMs() {return summaryDelayMs;}

	public int getMaxSummaryLength() {return maxSummaryLength;}
	
	public String getLanguage() {return language;}
	
	public String getDefaultCharSet() {return defaultCharSet;}

	public String getSolrURL() {return solrURL;}
	
	/**
	 * Needs init() to have created solrClients. Threads with the same name share one client, which
	 * is created on first use with the current solrURL.
	 */
	public synchronized HttpSolrClient getSolrClient(String threadName) throws Exception {
		HttpSolrClient solrClient = solrClients.get(threadName);
		if (solrClient == null) {
			CloseableHttpClient httpClient = HttpClientBuilder.create().build();
			solrClient = new HttpSolrClient(solrURL, httpClient);
			solrClients.put(threadName, solrClient);
		}
		return solrClient;
		
	}

}
