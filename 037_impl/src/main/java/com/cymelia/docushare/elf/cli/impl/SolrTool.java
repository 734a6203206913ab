package com.cymelia.docushare.elf.cli.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.request.LukeRequest;
import org.apache.solr.client.solrj.response.LukeResponse;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SolrPingResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Main class that implements the command line version of the Solr management
 * tool.
 * 
 */
public class SolrTool {
	private static String dsdir = null; // docushare root dir
	private SortedMap shardsmap = null; // shards info from the config file
	private static boolean timing = false;
	private static boolean displaythread = false;

	/**
	 * Resolves every external entity, including a DTD reference, to empty input, so parsing never
	 * tries to fetch it. Only parsers that call setEntityResolver(resolver) get this behaviour.
	 */
	private static EntityResolver resolver = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	protected static Logger log = Logger.getLogger(SolrTool.class);

	/**
	 * constructor
	 */
	public SolrTool() throws Exception {
		// Every path the tool uses is built under this system property, so the constructor fails
		// without it.
		dsdir = System.getProperty("com.cymelia.docushare.install");
		if (dsdir == null || dsdir.length() == 0) {
			throw new Exception("Docushare installdir is not defined.");
		}

		// map with key as shard name and value a map whose entries are the shard
		// info. The shardsmap's key-value pairs are sorted according to
		// the natural ordering of its keys ("key1", "key2", "key3", ...), even
		// though the key1, key2, ... parts are integers
		shardsmap = new TreeMap();
	}

	/**
	 * (re)loads the shard information from the config files and shard directories
	 */
	public void init() throws Exception {
		shardsmap.clear();

		// get info from IndexServerConfig file
		getConfigInfo();

		// get some of the shard info from the shards directories
		getShardsInfoFromDir();
	}

	/**
	 * releases the shard information
	 */
	public void close() {
		try {
			if (shardsmap != null) {
				Set keys = shardsmap.keySet();
				Iterator it = keys.iterator();
				while (it.hasNext()) {
					SortedMap map = (SortedMap)shardsmap.get(it.next());
					map.clear();
					map = null;
				}
				shardsmap.clear();
				shardsmap = null;
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * main processing entry function
	 * 
	 * @param input -
	 *            input string. e.g., "getstatus solr2". The first word is the
	 *            command and the second word, if any, is the parameter
	 */
	public void processCommand(String input) throws Exception {
		String command = getCommand(input);
		String[] args = getArgs(input);

		if (command == null || command.length() == 0) {
			logit("Error: Invalid command.");
			printHelp();
			return;
		}

		try {
			if (command.equals("help") || command.equals("-help") || command.equals("-h") || command.equals("?")) {
				// display the help information
				logit("help: start");
				printHelp();
				logit("help: Done.");
			} else if (command.equals("info")) {
				// print general info about the shards
				logit("info: start");

				logit("Number of shards = " + shardsmap.size());

				Set keys = shardsmap.keySet();
				Iterator it = keys.iterator();
				while (it.hasNext()) {
					String key = (String)it.next();
					SortedMap map = (SortedMap)shardsmap.get(key);

					logit((String)map.get("name") + ":");
					logit("  installdir = " + (String)map.get("installdir"));
					logit("  schema = " + (String)map.get("schema"));
					logit("  solrconfig = " + (String)map.get("solrconfig"));
					logit("  host = " + (String)map.get("host"));
					logit("  port = " + (String)map.get("port"));
					logit("  url = " + (String)map.get("url"));
					logit("  datadir = " + (String)map.get("datadir"));

					long datasize = FileUtils.sizeOfDirectory(new File((String)map.get("datadir")));
					logit("  datadir size = " + NumberFormat.getInstance().format(datasize) + " bytes");
				}

				logit("info: Done.");
			} else if (command.equals("getstatus")) {
				// get information about solr servers status
				logit("getstatus: start");

				if (args == null) {
					// no shard name specified. show the status of all shards

					Set keys = shardsmap.keySet();
					Iterator it = keys.iterator();
					while (it.hasNext()) {
						String key = (String)it.next();
						SortedMap map = (SortedMap)shardsmap.get(key);
						logit((String)map.get("name") + ":");

						String url = (String)map.get("url");
						String status = null;
						boolean hasexcp = false;

						// get the server status through a ping call
						try {
							status = pingShard(url);
						} catch (Exception pe) {
							status = pe.getMessage(); // ok; that means it's down
							hasexcp = true;
						}
						logit("  status = " + status);

						// get the total indexed count
						long totalindexed = 0;
						// After a failed ping the count query is skipped, because it would only
						// wait on the dead server before failing.
						if (!hasexcp) {
							// if no exception from the ping call, do the following
							// call; otherwise it won't return anything and will
							// just take a long time
							totalindexed = getTotalIndexedCount(url);
							logit("  number of documents = " + totalindexed);
						}
					}
				} else {
					// get status for only the specified shard
					String servername = args[0];

					logit(servername + ":");

					Map map = (Map)shardsmap.get(servername);
					if (map == null) {
						logit("  Error: Invalid shard name.");
						return;
					}

					String url = (String)map.get("url");
					String status = null;
					boolean hasexcp = false;

					// get the server status through a ping call
					try {
						status = pingShard(url);
					} catch (Exception pe) {
						status = pe.getMessage(); // ok; that means it's down
						hasexcp = true;
					}
					logit("  status = " + status);

					// get the total indexed count
					long totalindexed = 0;
					if (!hasexcp) {
						// if no exception from the ping call, do the following
						// call; otherwise it won't return anything and will
						// just take a long time
						totalindexed = getTotalIndexedCount(url);
						logit("  number of documents = " + totalindexed);
					}
				}

				logit("getstatus: Done.");
			} else if (command.equals("addshard") || command.equals("addinstance")) {
				// add shard(s) to the configuration
				logit("addshard: start");

				logit("NOTE: It is required that all Solr shards are STOPPED before running this command.");
				log.info("  Press ENTER to continue: ");
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				in.readLine();
				in.close();

				// addshard doubles the shard count. Shard i is copied to shard i + count, so with
				// 2 shards solr0 -> solr2 and solr1 -> solr3. This assumes the existing shards are
				// named solr0..solr(count-1).
				int shardscount = shardsmap.size();
				logit(" shardscount = " + shardscount);

				logit(" checking if any shard is running...");
				// Aborts if any shard answers a ping, because copying the directories of a live
				// shard could copy index files that are still being written.
				for (int i = 0; i < shardscount; i++) {
					if (isRunning("solr" + i)) {
						logit(" solr" + i + " server is running. Aborting operation.");
						return;
					}
				}

				try {
					for (int i = 0; i < shardscount; i++) {
						int destid = i + shardscount;
						logit("  Copying solr" + i + " to solr" + destid + "...");

						// copy shard content to newly created shard directory
						Map map = (Map)shardsmap.get("solr" + i);
						String srcdir = (String)map.get("installdir");
						String destdir = dsdir + "/solr" + destid;

						// create destination directory solr<id>
						File destdirfile = new File(destdir);
						// mkdir fails if the directory already exists, so a second addshard run
						// stops here before anything is overwritten.
						if (!destdirfile.mkdir()) {
							logit("  Error: failed to create directory: " + destdir);
							return;
						}

						File srcdirfile = new File(srcdir);
						File[] files = srcdirfile.listFiles();
						for (int j = 0; j < files.length; j++) {
							if (files[j].isDirectory()) {
								FileUtils.copyDirectoryToDirectory(files[j], destdirfile);
							} else {
								FileUtils.copyFileToDirectory(files[j], destdirfile);
							}
						}

						// update solr config files to add the new shard info
						String ixcfg = dsdir + "/config/" + "IndexServerConfig.xml";
						String scfg = dsdir + "/config/" + "SearchServerConfig.xml";

						// update IndexServerConfig.xml file to add the new shard
						addShardToConfig(ixcfg, destid);

						// update SearchServerConfig.xml file to add the new shard
						addShardToConfig(scfg, destid);

						// set the default port for the new shard
						setDefaultPort(dsdir + "/solr" + destid, getDefaultHttpPort(destid));

						// add the shard to monitor
						addShardToMonitor(destid);

						// copy java.exe to solr<id>.exe for the shard, to be used in monitor
						String exe = dsdir + "/jdk1.6.0/bin/" + "solr" + destid + ".exe";
						File fexe = new File(exe);
						if (!fexe.exists())
							FileUtils.copyFile(new File(dsdir + "/jdk1.6.0/bin/java.exe"), fexe);
					}

					// re-initialize the new structure information
					init();

					logit("addshard: Done.");
				} catch (Exception e) {
					logit("addshard: caught exception: " + e + ": " + e.getMessage());
					throw e;
				}
			} else if (command.equals("pruneshard")) {
				logit("pruneshard: start");

				// make sure all shards are running
				for (int i = 0; i < shardsmap.size(); i++) {
					if (!isRunning("solr" + i)) {
						logit(" solr" + i + " server is not running.");
						return;
					}
				}

				// prune the shards
				for (int j = 0; j < shardsmap.size(); j++) {
					logit(" Pruning solr" + j + "...");
					pruneShard(j);
					logit(" Done pruning solr" + j + ".");
				}

				logit("pruneshard: Done.");
			} else if (command.equals("resetindex")) {
				logit("resetindex: start");

				if (args == null || args.length == 0 || args[0] == null) {
					logit("  Error: Invalid server parameter.");
					logit("  Usage: resetindex <server>|all");
					return;
				}

				logit("WARNING: This will delete all index data. Do you want to continue?[y|n]");

				// get the y, n answer from user
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				// readLine returns null at end of input, and equals then throws. Anything other
				// than exactly "y" cancels.
				String s = in.readLine();
				if (!s.equals("y")) {
					logit("  Exiting...");
					return;
				}

				try {
					// if the server param is "all", reset all shards; otherwise
					// reset only for the specified shard name
					if (args[0].equals("all")) {
						Set keys = shardsmap.keySet();
						Iterator it = keys.iterator();
						while (it.hasNext()) {
							String name = (String)it.next();
							SortedMap map = (SortedMap)shardsmap.get(name);

							logit("  Resetting index of " + name + "...");

							// A running shard is emptied through a delete-all query. A stopped
							// shard has its data directory files deleted directly on disk.
							if (isRunning(name)) {
								// server is running -> reset its index data
								String url = (String)map.get("url");

								try {
									resetIndex(url);
								} catch (Exception re) {
									logit("  resetindex: caught exception: " + re + ": " + re.getMessage());
								}
							} else {
								// server is not running, physically delete the
								// data files on disk
								String datadir = (String)map.get("datadir");
								File fdir = new File(datadir);
								// listFiles returns null when datadir is missing or is not a
								// directory, and the loop then throws a NullPointerException. In
								// the "all" branch this reaches the outer catch and stops the
								// remaining shards.
								File[] files = fdir.listFiles();
								for (int i = 0; i < files.length; i++) {
									if (files[i].isDirectory()) {
										FileUtils.deleteDirectory(files[i]);
									} else {
										files[i].delete();
									}
								}
							}
						}
					} else {
						// server name is specified as param instead of "all"

						String servername = args[0];

						Map map = (Map)shardsmap.get(servername);
						if (map == null) {
							logit("  Error: Invalid shard name.");
							return;
						}

						logit("  Resetting index of " + servername + "...");

						if (isRunning(servername)) {
							// server is running -> reset its index data
							String url = (String)map.get("url");

							try {
								resetIndex(url);
							} catch (Exception re) {
								logit("  resetindex: caught exception: " + re + ": " + re.getMessage());
							}
						} else {
							// server is not running, physically delete the
							// data files on disk
							try {
								// get the data folder and remove all files
								// from it
								String datadir = (String)map.get("datadir");
								File fdir = new File(datadir);
								File[] files = fdir.listFiles();
								for (int i = 0; i < files.length; i++) {
									if (files[i].isDirectory()) {
										FileUtils.deleteDirectory(files[i]);
									} else {
										files[i].delete();
									}
								}
							} catch (Exception re) {
								logit("  resetindex: caught exception: " + re + ": " + re.getMessage());
							}
						}
					}

					logit("resetindex: Done.");
				} catch (Exception e) {
					logit("resetindex: caught exception: " + e + ": " + e.getMessage());
					throw e;
				}
			} else if (command.equals("backup")) {
				logit("backup: start");

				if (args == null || args.length < 2) {
					logit("  Error: Invalid parameter.");
					logit("  Usage: backup <shard> <backup_dir>");
					return;
				}

				try {
					String shard = args[0]; // shard name to backup
					Map map = (Map)shardsmap.get(shard);
					if (map == null) {
						logit("  Error: Invalid shard name.");
						return;
					}

					String bkdir = args[1];
					File fbk = new File(bkdir);
					if (!fbk.exists()) {
						if (!fbk.mkdir()) {
							logit("  Error: Unable to create backup directory.");
							return;
						}
					} else if (!fbk.isDirectory()) {
						logit("  Error: Invalid backup directory.");
						return;
					}

					// The backup reads the shard's "datadir" entry, so a dataDir changed with
					// setdatadir is backed up from its configured location.
					String srcdir = (String)map.get("datadir");
					File fsrc = new File(srcdir);

					// create destination dirctory
					String destshdir = bkdir + "/" + shard;
					File fdestsh = new File(destshdir);
					if (!fdestsh.exists()) {
						if (!fdestsh.mkdir()) {
							logit("  Error: Unable to create backup shard directory.");
							return;
						}
					}

					File fdestdata = new File(destshdir + "/data");
					if (!fdestdata.exists()) {
						if (!fdestdata.mkdir()) {
							logit("  Error: Unable to create backup data directory.");
							return;
						}
					} else {
						// destination directory exists - check if it is empty
						File[] files = fdestdata.listFiles();
						if (files != null && files.length > 0) {
							logit("  The backup directory has data in it. It will be overwritten with this backup operation.");
							logit("  Do you want to continue?[y|n]");

							// get the y, n answer from user
							BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
							String s = in.readLine();
							if (!s.equals("y")) {
								logit("  Exiting...");
								return;
							}

							// delete all files in destination directory
							FileUtils.cleanDirectory(fdestdata);
						}
					}

					// copy the data files, gzip-compressed
					gzipCopyDirectory(fsrc, fdestdata);

					logit("backup: Done.");
				} catch (Exception e) {
					logit("  backup: caught exception: " + e + ": " + e.getMessage());
					throw e;
				}
			} else if (command.equals("restore")) {
				logit("restore: start");

				if (args == null || args.length < 2) {
					logit("  Error: Invalid parameter.");
					logit("  Usage: restore <shard> <backup_dir>");
					return;
				}

				try {
					String shard = args[0]; // shard name to restore
					Map map = (Map)shardsmap.get(shard);
					if (map == null) {
						logit("  Error: Invalid shard name.");
						return;
					}

					String bkdir = args[1];
					File fbkshdata = new File(bkdir + "/" + shard + "/data");
					if (!fbkshdata.exists() || !fbkshdata.isDirectory()) {
						logit("  Error: Invalid backup directory.");
						return;
					} else {
						// backup directory exists - check if it is empty
						File[] files = fbkshdata.listFiles();
						if (files == null || files.length == 0) {
							logit("  Error: No backup data found.");
							return;
						}
					}

					// check if server is running now
					String url = (String)map.get("url");
					// A successful ping means the server is up, so the restore aborts. Only an
					// exception from the ping lets the restore go on.
					try {
						pingShard(url);
						logit("  Error: " + shard + " is running. It needs to be stopped before running the restore operation. Exiting...");
						return;
					} catch (Exception pe) {
						// ok server is down - continue processing
					}

					// get destination directory
					File fshdata = new File((String)map.get("datadir"));

					// empty out the destination directory
					FileUtils.cleanDirectory(fshdata);

					// copy the backup files back, uncompressing them
					gunzipCopyDirectory(fbkshdata, fshdata);

					logit("restore: Done.");
				} catch (Exception e) {
					logit("restore: caught exception: " + e + ": " + e.getMessage());
					throw e;
				}
			} else if (command.equals("setport")) {
				logit("setport: start");

				String shard = (args != null && args.length > 0) ? args[0] : null;
				String sport = (args != null && args.length > 1) ? args[1] : null;

				if (shard == null || sport == null) {
					logit("Invalid parameter.");
					return;
				}

				Map map = (Map)shardsmap.get(shard);
				if (map == null) {
					logit("  Error: Invalid shard name.");
					return;
				}

				int port = 0;
				try {
					port = Integer.parseInt(sport);
				} catch (Exception ie) {
					logit("  Invalid port number.");
					return;
				}

				// first, check if the shard is started, then return with an error, asking
				// the user to stop it before continuing

				try {
					// The jetty and config ports are changed only while the shard is stopped.
					// getShardsInfoFromDir refuses to load the tool when the two ports differ.
					pingShard((String)map.get("url"));
					logit(" Stop " + shard + " before doing this operation.");
					return;
				} catch (Exception pe) {
					// ok server is down - continue processing
				}

				// change the shard port in jetty.xml
				setJettyPort((String)map.get("installdir"), port);

				// change the shard's port in IndexServerConfig.xml
				String ixcfg = dsdir + "/config/" + "IndexServerConfig.xml";
				// The port string is written as given, while jetty.xml gets the parsed int. A
				// value such as "08983" would be stored as "8983" in jetty.xml, and the two would
				// then be seen as different on the next load.
				setConfigShardPort(ixcfg, shard, sport);
				// change the shard's port in SearchServerConfig.xml
				String scfg = dsdir + "/config/" + "SearchServerConfig.xml";
				setConfigShardPort(scfg, shard, sport);

				logit("setport: Done.");
			} else if (command.equals("setconfigparam")) {
				logit("setconfigparam: start");

				if (args == null || args.length < 4) {
					logit("  Error: Invalid parameter.");
					logit("  Usage: setconfigparam <shard> <config_name> <param_xpath> <value>");
					logit("    config names: solrconfig, jetty");
					return;
				}

				try {
					// get parameter values from args array
					String shard = args[0];
					String cfg = args[1];
					String xpath = args[2];
					String value = args[3];
					// The literal argument "null" stands for an empty value, since an empty word
					// cannot be passed through getArgs.
					if (value.equals("null")) {
						value = "";
					}

					logit("  setconfigparam: shard = " + shard + "; config = " + cfg + "; param_xpath = " + xpath + "; value = " + value);

					Map map = (Map)shardsmap.get(shard);
					if (map == null) {
						logit("  Error: Invalid shard name.");
						return;
					}

					// The config name selects an entry of the shard map such as "solrconfig" or
					// "schema". A name that holds no file path fails when the file is parsed.
					String config = (String)map.get(cfg);
					if (config != null) {
						setConfigElementValue(config, xpath, value);
					} else {
						logit("  Error: Invalid config parameter.");
					}

					logit("setconfigparam: Done.");
				} catch (Exception e) {
					logit("setconfigparam: caught exception: " + e + ": " + e.getMessage());
					throw e;
				}
			} else if (command.equals("setconfigparamattr")) {
				logit("setconfigparamattr: start");

				if (args == null || args.length < 5) {
					logit("  Error: Invalid parameter.");
					logit("  Usage: setconfigparamattr <shard> <config_name> <param_xpath> <attribute_name> <value>");
					logit("    config names: solrconfig, serverconfig");
					return;
				}

				try {
					// get parameter values from args array
					String shard = args[0];
					String cfg = args[1];
					String xpath = args[2];
					String attr = args[3];
					String value = args[4];
					if (value.equals("null")) {
						value = "";
					}

					logit("  setconfigparamattr: shard = " + shard + "; config = " + cfg + "; param_xpath = " + xpath + "; attribute = " + attr
							+ "; value = " + value);

					Map map = (Map)shardsmap.get(shard);
					if (map == null) {
						logit("  Error: Invalid shard name.");
						return;
					}

					String config = (String)map.get(cfg);
					if (config != null) {
						setConfigElementAttributeValue(config, xpath, attr, value);
					} else {
						logit("  Error: Invalid config parameter.");
					}

					logit("setconfigparamattr: Done.");
				} catch (Exception e) {
					logit("setconfigparamattr: caught exception: " + e + ": " + e.getMessage());
					throw e;
				}
			} else if (command.equals("addconfigparam")) {
				logit("addconfigparam: start");

				if (args == null || args.length < 5) {
					logit("  Error: Invalid parameter.");
					logit("  Usage: addconfigparam <shard> <config_name> <parent_xpath> <param_name> <value>");
					logit("    config names: solrconfig, serverconfig");
					return;
				}

				try {
					// get parameter values from args array
					String shard = args[0];
					String cfg = args[1];
					String xpath = args[2];
					String param = args[3];
					String value = args[4];
					if (value.equals("null")) {
						value = "";
					}

					logit("  addconfigparam: shard = " + shard + "; config = " + cfg + "; parent_xpath = " + xpath + "; param = " + param + "; value = "
							+ value);

					Map map = (Map)shardsmap.get(shard);
					if (map == null) {
						logit("  Invalid shard name.");
						return;
					}

					String config = (String)map.get(cfg);
					if (config != null) {
						addConfigContent(config, xpath, param, value);
					} else {
						logit("  Error: Invalid config parameter.");
					}

					logit("addconfigparam: Done.");
				} catch (Exception e) {
					logit("addconfigparam: caught exception: " + e + ": " + e.getMessage());
					throw e;
				}
			} else if (command.equals("delete")) {
				// delete a specific handle
				logit("delete: start");

				if (args == null || args.length < 2) {
					logit("  Error: Invalid parameter.");
					logit("  Usage: delete <shard> <handle>");
					return;
				}

				try {
					String shard = args[0];
					String handle = args[1];

					Map map = (Map)shardsmap.get(shard);
					if (map != null) {
						String url = (String)map.get("url");
						HttpSolrServer server = new HttpSolrServer(url);
						// The handle goes into the query unescaped, so query syntax in it changes
						// which documents are deleted.
						server.deleteByQuery("id:" + handle);
						server.commit();
					} else {
						logit("  Error: Invalid shard name.");
					}

					logit("delete: Done.");
				} catch (Exception e) {
					logit("delete: caught exception: " + e + ": " + e.getMessage());
					throw e;
				}
			} else if (command.equals("setdatadir")) {
				logit("setdatadir: start");

				if (args == null || args.length < 2) {
					logit("  Error: Invalid parameter.");
					logit("  Usage: setdatadir <shard> <datadirfullpath>");
					return;
				}

				try {
					String shard = args[0];
					String datdir = args[1]; // full dir path
					File datfile = new File(datdir);
					// The data directory is created only one level deep, because mkdir creates no
					// parent directories.
					if (!datfile.exists()) {
						logit("  The directory " + datdir + " does not exist.");
						logit("  Do you want it created?[y|n]");

						BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
						String s = in.readLine();
						if (!s.equals("y")) {
							logit("  Exiting...");
							return;
						}

						if (!datfile.mkdir()) {
							logit("  Error: Unable to create directory.");
							return;
						}
					}

					Map map = (Map)shardsmap.get(shard);
					if (map != null) {
						logit("  Setting dataDir to " + datdir + " ...");

						String cfg = (String)map.get("solrconfig");
						// Only solrconfig.xml is changed. The map's "datadir" keeps its old value
						// until init runs again.
						setConfigElementValue(cfg, "/config/dataDir", datdir);
					} else {
						logit("  Error: Invalid shard name.");
					}

					logit("setdatadir: Done.");
				} catch (Exception e) {
					logit("setdatadir: caught exception: " + e + ": " + e.getMessage());
					throw e;
				}
			} else if (command.equals("optimize")) {
				// optimize the index
				logit("optimize: start");

				if (args == null || args.length != 1) {
					logit("Error: Invalid parameter.");
					logit("Usage: optimize <server>|all");
					return;
				}

				// if the server param is "all", optimize all shards; otherwise
				// optimize only the specified server name
				if (args[0].equals("all")) {
					Set keys = shardsmap.keySet();
					Iterator it = keys.iterator();
					while (it.hasNext()) {
						String key = (String)it.next();
						SortedMap map = (SortedMap)shardsmap.get(key);
						String name = (String)map.get("name");
						String url = (String)map.get("url");

						if (isRunning(name)) {
							HttpSolrServer server = new HttpSolrServer(url);
							try {
								logit("  Optimizing " + name + " ...");
								server.optimize();
								logit("  " + name + ": done");
							} catch (Exception e) {
								logit("optimize: caught exception: " + e + ": " + e.getMessage());
							}
						} else {
							logit("  " + name + " is not running. Skipping ...");
						}
					}
				} else {
					try {
						String shard = args[0]; // shard name to optimize

						Map map = (Map)shardsmap.get(shard);
						if (map != null) {
							if (isRunning(shard)) {
								logit("  Optimizing " + shard + " ...");

								String url = (String)map.get("url");
								HttpSolrServer server = new HttpSolrServer(url);

								server.optimize();
							} else {
								logit("  " + shard + " is not running. Skipping ...");
							}
						} else {
							logit("  Error: Invalid shard name.");
						}
					} catch (Exception e) {
						logit("optimize: caught exception: " + e + ": " + e.getMessage());
						throw e;
					}
				}

				logit("optimize: Done.");
			} else {
				logit("  Error: Unsupported command.");
			}
		} catch (Exception e) {
			logit("run: Caught exception: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * gets the command (first word) from the command string
	 * 
	 * @return command string, if any, null if no command
	 */
	private String getCommand(String str) {
		if (str == null || str.length() == 0)
			return null;
		str = str.trim();
		int x = str.indexOf(" ");
		if (x == -1)
			return str;
		else
			return str.substring(0, x);
	}

	/**
	 * gets the parameters (2nd word and ahead) from the command string
	 * 
	 * @return String array with elements being the arguments, if any. The
	 *         returned string array could be of value null, if no command
	 *         param(s) were specified in the command string.
	 */
	private String[] getArgs(String str) {
		if (str == null || str.length() == 0)
			return null;
		str = str.trim();
		// Splits on single spaces and skips empty words, so "backup  solr0   d:/bk" gives
		// ["solr0", "d:/bk"]. Arguments containing spaces cannot be passed.
		Vector vstr = new Vector(1);

		int x = str.indexOf(" ");
		if (x == -1) {
			return null; // no args
		}

		String mystr = str.substring(x).trim();
		if (mystr.length() == 0)
			return null;

		x = mystr.indexOf(" ");
		while (x != -1) {
			String front = mystr.substring(0, x);
			if (front != null && front.length() != 0)
				vstr.addElement(front);

			mystr = mystr.substring(x).trim();

			x = mystr.indexOf(" ");
		}

		if (mystr != null && mystr.length() != 0) {
			vstr.addElement(mystr); // last remaining portion
		}

		if (vstr.size() == 0) {
			return null;
		} else {
			return (String[])vstr.toArray(new String[0]);
		}
	}

	/**
	 * converts system time in milliseconds to time string in the format h:m:s:ms
	 * (e.g., 1h:23m:34s:456ms)
	 */
	public String msToTime(long tm) {
		// Splits the milliseconds into units: 5025456 gives 1h:23m:45s:456ms.
		long h = tm / (1000 * 60 * 60);
		long m = (tm % (1000 * 60 * 60)) / (1000 * 60);
		long s = ((tm % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
		long ms = ((tm % (1000 * 60 * 60)) % (1000 * 60)) % 1000;

		return h + "h:" + m + "m:" + s + "s:" + ms + "ms";
	}

	/**
	 * returns the map object associated with the specified shard name
	 * 
	 * @param name -
	 *            Shard name, like "solr0"
	 */
	public Map getServerMap(String name) {
		if (name == null || name.length() == 0)
			return null;
		return (Map)shardsmap.get(name);
	}

	/**
	 * Reads shard configuration from IndexServerConfig.xml config file. Not all
	 * shard info is obtained in this method. The rest of the information is
	 * obtained in the getShardsInfoFromDir() method.
	 * 
	 * @see #getShardsInfoFromDir
	 * 
	 * @throws Exception
	 */
	private void getConfigInfo() throws Exception {
		String config = dsdir + "/config/IndexServerConfig.xml";
		File file = new File(config);
		if (!file.exists()) {
			throw new Exception("Cannot find config file.");
		}

		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder();
		Document doc = builder.build(new FileInputStream(config));

		// get the number of shards from the IndexServerConfig file
		Element eshs = (Element)XPath.selectSingleNode(doc, "/IndexServer/Indexer/shards");
		// If the shards element is missing, eshs is null and this throws. numshards is then parsed
		// but never used, because the map is built from the shard elements that are actually
		// present.
		String snumsh = eshs.getAttributeValue("count");
		int numshards = 1;
		if (snumsh != null && snumsh.length() != 0) {
			try {
				numshards = Integer.parseInt(snumsh);
			} catch (Exception ignore) {
			}
		}

		// Select all the shard elements as a List.
		List shlist = XPath.selectNodes(doc, "/IndexServer/Indexer/shards/shard");
		Iterator sit = shlist.iterator();
		while (sit.hasNext()) {
			Element esh = (Element)sit.next(); // solr elem
			String id = esh.getChild("id").getText();
			String name = esh.getChild("name").getText();
			String host = esh.getChild("host").getText();
			String port = esh.getChild("port").getText();
			String online = esh.getChild("online").getText();
			Element eidir = esh.getChild("installdir");
			// Without an installdir element, the shard is expected under dsdir/<name>.
			String installdir = eidir == null ? dsdir + "/" + name : eidir.getText();

			Map map = new TreeMap();
			map.put("id", id);
			map.put("name", name);
			map.put("host", host);
			map.put("port", port);
			map.put("online", online);
			map.put("installdir", installdir);

			// Keyed by name. A TreeMap sorts "solr10" before "solr2", so any loop over the keys
			// sees that order, not numeric order.
			shardsmap.put(name, map);
		}
	}

	/**
	 * Retrieves info about the Solr shards from their respective directories
	 * and existing config values
	 */
	private void getShardsInfoFromDir() throws Exception {
		Set keys = shardsmap.keySet();
		Iterator sit = keys.iterator();
		while (sit.hasNext()) {
			String shname = (String)sit.next(); // solr name

			Map map = (Map)shardsmap.get(shname);
			String installdir = (String)map.get("installdir");

			File file = new File(installdir);
			if (!file.exists()) {
				throw new Exception("Invalid installdir: " + installdir);
			}

			map.put("schema", installdir + "/solr/collection1/conf/schema.xml");

			String solrconfig = installdir + "/solr/collection1/conf/solrconfig.xml";
			map.put("solrconfig", solrconfig);

			// get data dir from config file
			String datadir = getConfigElementValue(solrconfig, "/config/dataDir");
			// These two placeholder values mean the default location. Any other value is used as a
			// literal path. A missing dataDir element gives null and throws here.
			if (datadir.equals("${solr.data.dir:}") || datadir.equals("${solr.solr.home}/data")) {
				// default placeholder values map to the shard's own data folder
				datadir = installdir + "/solr/collection1/data";
			}
			map.put("datadir", datadir);

			String defport = getJettyPort(installdir);
			// The jetty default port must match the configured port, or init fails. A jetty.xml
			// without an addConnector call gives null and skips the check.
			if (defport != null && !defport.equals((String)map.get("port"))) {
				// ensure that the jetty port number is the same as the one specified in the 
				// IndexServerConfig
				logit("*** getShardsInfoFromDir: Port number from config is not the same as the default port set in jetty.xml.");
				throw new Exception("Port number from config is not the same as the default port set in jetty.xml.");
			}

			// The url is built from the host and port in the config file. isRunning and all server
			// calls go through it.
			map.put("url", "http://" + (String)map.get("host") + ":" + (String)map.get("port") + "/solr");
		}
	}

	/**
	 * Adds a new shard to the specified config file
	 * 
	 * @param cfg -
	 *            the shard's config file, either IndexServerConfig.xml or
	 *            SearchServerConfig.xml file
	 * @param id -
	 *            shard id
	 */
	private void addShardToConfig(String cfg, int id) throws Exception {
		logit("addShardToConfig called: cfg = " + cfg + "; id = " + id);

		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder();
		Document doc = builder.build(new FileInputStream(cfg));

		Element eshards = null;
		// The file is identified by name: any path containing "Index" is treated as
		// IndexServerConfig. This would mislead if a directory name contained "Index".
		if (cfg.indexOf("Index") != -1) {
			// IndexServerConfig
			eshards = (Element)XPath.selectSingleNode(doc, "/IndexServer/Indexer/shards");
		} else {
			// SearchServerConfig
			eshards = (Element)XPath.selectSingleNode(doc, "/SearchServer/Searcher/shards");
		}

		// get the current shard count 
		String scount = eshards.getAttributeValue("count");
		// A missing or non-numeric count attribute throws here, before anything is written.
		int count = Integer.parseInt(scount);

		// first, check if the shard already is in the config
		List list = eshards.getChildren();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Element eshard = (Element)it.next();
			String ssid = eshard.getChild("id").getText();
			int sid = -1;
			try {
				sid = Integer.parseInt(ssid);
			} catch (Exception ignore) {
			}

			if (sid == -1) {
				throw new Exception("Error getting shard id from config.");
			}
			if (sid == id) {
				logit("solr" + id + " is already in the config; no need to add.");
				return;
			}
		}

		// create new element containing the shard info
		Element selem = new Element("shard");
		selem.addContent(new Element("id").setText("" + id));
		selem.addContent(new Element("name").setText("solr" + id));
		selem.addContent(new Element("host").setText("localhost"));
		selem.addContent(new Element("port").setText("" + getDefaultHttpPort(id)));
		selem.addContent(new Element("online").setText("true"));

		// add the new shard element to the config
		eshards.addContent(selem);

		// update the count attribute
		eshards.setAttribute("count", "" + (count + 1));

		save(doc, cfg);
	}

	/**
	 * Add a shard to the specified Monitor file
	 * 
	 * @param id
	 *            Shard's id
	 */
	private void addShardToMonitor(int id) throws Exception {
		logit("addShardToMonitor called: id = " + id);

		String monitorconfig = dsdir + "/config/Monitor.xml";

		// check if the new shard is already in Monitor.xml; if so, don't add 
		// the shard to Monitor.xml again
		Element solrelem = getConfigElement(monitorconfig, "/Servers/Server[Name='solr" + id + "']");
		if (solrelem == null) {
			// add the new shard to Monitor.xml

			logit("  Adding solr" + id + " server to Monitor.xml...");

			// get an existing shard element to use for the cloning process
			Element solr0elem = getConfigElement(monitorconfig, "/Servers/Server[Name='solr0']");

			// clone the existing solr element, and replace appropriate elements 
			// to build the
			// xml for the new shard
			Element newelem = (Element)solr0elem.clone();

			// update the Name value with the new name
			Element ename = newelem.getChild("Name");
			ename.setText("solr" + id);

			// find appropriate elements and update them with the correct values

			Element ejparam = newelem.getChild("JavaServer").getChild("JavaServerParam");
			Element exe = ejparam.getChild("StartJVMExe");
			exe.setText("solr" + id);

			Element ecp = ejparam.getChild("StartJVMClassPath");
			String ecpval = ecp.getText();
			ecpval = ecpval.replace("solr0", "solr" + id);
			ecp.setText(ecpval);

			Element eparams = ejparam.getChild("StartJVMParams");
			String epval = eparams.getText();
			epval = epval.replace("solr0", "solr" + id);
			eparams.setText(epval);

			Element esdir = ejparam.getChild("StartDir");
			String sdir = esdir.getText();
			sdir = sdir.replace("solr0", "solr" + id);
			esdir.setText(sdir);

			// add the new server element to Monitor.xml
			addConfigContent(monitorconfig, "/Servers", newelem, 0);
		}

		// check if the new shard element is in the StartSequence section of 
		// Monitor.xml; if not, add an
		// element for the new shard
		Element estart = getConfigElement(monitorconfig, "/Servers/StartSequence[ServerName='solr" + id + "']");
		if (estart == null) {
			// find the last index of solr element
			List<Element> list = getConfigElements(monitorconfig, "/Servers/StartSequence/ServerName");
			// Finds the last ServerName starting with "solr", so the new shard is inserted right
			// after the existing shards. With no such entry, index stays 0 and the insert goes at
			// position 1.
			int count = 0;
			int index = 0;
			Iterator it = list.iterator();
			while (it.hasNext()) {
				Element servelem = (Element)it.next();
				if (servelem.getText().startsWith("solr"))
					index = count;
				count++;
			}

			// add element to config
			addConfigContent(monitorconfig, "/Servers/StartSequence", "ServerName", "solr" + id, index + 1);
		}

		// check if the new shard element is in the StopSequence section of 
		// Monitor.xml; if not, add an
		// element for the new shard
		Element estop = getConfigElement(monitorconfig, "/Servers/StopSequence[ServerName='solr" + id + "']");
		if (estop == null) {
			// find the last index of solr element
			List<Element> list = getConfigElements(monitorconfig, "/Servers/StopSequence/ServerName");
			int count = 0;
			int index = 0;
			Iterator it = list.iterator();
			while (it.hasNext()) {
				Element servelem = (Element)it.next();
				if (servelem.getText().startsWith("solr"))
					index = count;
				count++;
			}

			// add element to config
			addConfigContent(monitorconfig, "/Servers/StopSequence", "ServerName", "solr" + id, index + 1);
		}
	}

	/**
	 * Sets the default port number for the shard.
	 * 
	 * @param installdir
	 *            Shard's installation root directory
	 */
	private void setDefaultPort(String installdir, int port) throws Exception {
		// get the current default port number set in jetty.xml
		String currentsport = getJettyPort(installdir);

		// if the given default port number matches the current set port number, then
		// no need to set the port number again
		if (currentsport.equals("" + port)) {
			logit("setDefaultPort: current default port is correct - no need to change.");
			return;
		}

		// set the jetty port
		setJettyPort(installdir, port);
	}

	/**
	 * Returns the port number associated with the jetty server
	 * 
	 * @param installdir
	 *            Shard's installation root directory
	 */
	private String getJettyPort(String installdir) throws Exception {
		// note: this function accesses file jetty.xml, which uses unknown dtd, so 
		// set the EntityResolver to handle that

		String jettycfg = installdir + "/etc/jetty.xml";

		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder(false);
		builder.setEntityResolver(resolver);
		Document doc = builder.build(new FileInputStream(jettycfg));

		// find the Call element with the attribute name="addConnector"
		List<Element> list = XPath.selectNodes(doc, "/Configure/Call");
		Element ecall = null;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Element elem = (Element)it.next();
			String atv = elem.getAttributeValue("name");
			if (atv != null && atv.equals("addConnector")) {
				ecall = elem;
				break;
			}
		}

		if (ecall != null) {
			// clone the element from the main document
			Document dclone = new Document((Element)ecall.clone());

			// find the "port" Set element
			Element eset = getElementWithAttr(dclone, "/Call/Arg/New/Set", "name", "port");

			// read the default port value
			String defport = eset.getChild("SystemProperty").getAttributeValue("default");

			return defport;
		}

		return null;
	}

	/**
	 * 
	 * Sets the port number of the jetty server to the specified port number
	 * 
	 * @param installdir
	 *            Shard's installation root directory
	 * @param port
	 *            Port number to set the shard to
	 */
	private void setJettyPort(String installdir, int port) throws Exception {
		// note: this function accesses file jetty.xml, which uses unknown dtd, so 
		// set the EntityResolver to handle that

		String jettycfg = installdir + "/etc/jetty.xml";

		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder(false);
		builder.setEntityResolver(resolver);
		Document doc = builder.build(new FileInputStream(jettycfg));

		// find the Call element with the attribute name="addConnector"
		List<Element> list = XPath.selectNodes(doc, "/Configure/Call");
		Element ecall = null;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Element elem = (Element)it.next();
			String name = elem.getAttributeValue("name");
			if(name != null && name.equals("addConnector")){
				// get the port set in here 
				Element enew = elem.getChild("Arg").getChild("New");
				
				List sets = enew.getChildren();
				Iterator sit = sets.iterator();
				while(sit.hasNext()){
					Element eset = (Element)sit.next();
					// A Set child without a name attribute throws a NullPointerException here.
					if(eset.getAttributeValue("name").equals("port")){
						Element esys = eset.getChild("SystemProperty");
						esys.setAttribute("default", "" + port);
						break;
					}
				}
				
				break;
			}
		}
		
		// Written without pretty formatting, which keeps jetty.xml's whitespace layout as it was.
		save2(doc, jettycfg);
	}

	/**
	 * Sets the port number for the specified shard in the config
	 * 
	 * @param config -
	 *            file name of the config file, either IndexServerConfig or
	 *            SearchServerConfig
	 * @param shard
	 *            shard name
	 * @param sport
	 *            port number, as string
	 */
	private void setConfigShardPort(String config, String shard, String sport) throws Exception {
		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder(false);
		Document doc = builder.build(new FileInputStream(config));

		String path = config.indexOf("Index") != -1 ? "/IndexServer/Indexer/shards/shard" : "/SearchServer/Searcher/shards/shard";
		List<Element> list = XPath.selectNodes(doc, path);
		boolean updated = false;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Element eshard = (Element)it.next();
			String name = eshard.getChildText("name");
			// getChildText gives null for a shard element without a name, and equals then throws.
			if (name.equals(shard)) {
				Element eport = eshard.getChild("port");
				eport.setText(sport);
				updated = true;
				break;
			}
		}

		if (updated) {
			save(doc, config);
		}
	}

	/**
	 * checks if string is numeric
	 */
	private boolean isNumeric(String str) {
		if (str == null || str.length() == 0)
			return false;

		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (!Character.isDigit(chars[i]))
				return false;
		}

		return true;
	}

	/**
	 * Get the term count
	 */
	private int getTermsCount(String url) throws Exception {
		try {
			HttpSolrServer server = new HttpSolrServer(url);

			LukeRequest lreq = new LukeRequest();
			logit("LukeRequest = " + lreq);

			LukeResponse lresp = lreq.process(server);
			logit("lresp = " + lresp);

			// Any failure, including a missing term count, is logged and reported as 0.
			int termscount = (lresp == null) ? 0 : lresp.getNumTerms().intValue();
			return termscount;
		} catch (Exception e) {
			logit("getTermsCount: caught exception: " + e + ": " + e.getMessage());
			return 0;
		}
	}

	/**
	 * Return the total indexed count
	 */
	private long getTotalIndexedCount(String url) throws Exception {
		long numhits = 0;
		try {
			HttpSolrServer server = new HttpSolrServer(url);

			SolrQuery squery = new SolrQuery();
			squery.setQuery("*:*");

			// issue the query
			QueryResponse resp = server.query(squery);

			SolrDocumentList docs = resp.getResults();
			numhits = docs.getNumFound();
		} catch (Exception e) {
			logit("getTotalIndexedCount: caught exception: " + e.getMessage());
		}

		return numhits;
	}

	/**
	 * retrieves the element node in the given document by specifying a path and
	 * attribute whose value must match a specific value
	 */
	public Element getElementWithAttr(Document doc, String path, String attr, String attrval) throws Exception {
		Element elem = null;

		// find the element with the specified attribute/value
		List<Element> list = XPath.selectNodes(doc, path);
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Element myelem = (Element)it.next();
			String atv = myelem.getAttributeValue(attr);
			if (atv != null && atv.equals(attrval)) {
				elem = myelem;
				break;
			}
		}

		return elem;
	}

	/**
	 * retrieves the element node in the given config file by specifying a path
	 * and attribute whose value must match a specific value
	 */
	public Element getConfigElementWithAttr(String config, String path, String attr, String attrval) throws Exception {
		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder(false);
		builder.setEntityResolver(resolver);
		Document doc = builder.build(new FileInputStream(config));

		Element elem = null;

		// find the element with the specified attribute/value
		List<Element> list = XPath.selectNodes(doc, path);
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Element myelem = (Element)it.next();
			String atv = myelem.getAttributeValue(attr);
			if (atv != null && atv.equals(attrval)) {
				elem = myelem;
				break;
			}
		}

		return elem;
	}

	/**
	 * retrieves all elements from the given config file matching the xpath
	 */
	public List<Element> getConfigElements(String config, String path) throws Exception {
		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(resolver);
		Document doc = builder.build(new FileInputStream(config));

		// Select the nodes with XPath.selectNodes
		return XPath.selectNodes(doc, path);
	}

	/**
	 * retrieves the Element from the given config file by specifying the full
	 * xpath
	 */
	public Element getConfigElement(String config, String path) throws Exception {
		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(resolver);
		Document doc = builder.build(new FileInputStream(config));

		// Select a node with XPath.selectSingleNode
		return (Element)XPath.selectSingleNode(doc, path);
	}

	/**
	 * retrieves the element value from the given config file by specifying the
	 * full xpath
	 */
	public String getConfigElementValue(String config, String path) throws Exception {
		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(resolver);
		Document doc = builder.build(new FileInputStream(config));

		// Select a node with XPath.selectSingleNode
		Element elem = (Element)XPath.selectSingleNode(doc, path);
		if (elem == null)
			return null;

		return elem.getText();
	}

	/**
	 * retrieves the element attribute from the given config file by specifying
	 * the full xpath
	 */
	public String getConfigElementAttributeValue(String config, String path, String attribute) throws Exception {
		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(resolver);
		Document doc = builder.build(new FileInputStream(config));

		// Select a node with XPath.selectSingleNode
		Element elem = (Element)XPath.selectSingleNode(doc, path);
		if (elem == null)
			return null;

		return elem.getAttributeValue(attribute);
	}

	/**
	 * sets the element value from the given config file by specifying the full
	 * xpath
	 */
	public void setConfigElementValue(String config, String path, String value) throws Exception {
		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(resolver);
		Document doc = builder.build(new FileInputStream(config));

		// Select a node with XPath.selectSingleNode
		Element elem = (Element)XPath.selectSingleNode(doc, path);
		if (elem != null) {
			elem.setText(value);

			// save to file
			save(doc, config);
		}
	}

	/**
	 * sets the element's attribute value from the given config file by
	 * specifying the full xpath
	 */
	public void setConfigElementAttributeValue(String config, String path, String attribute, String value) throws Exception {
		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(resolver);
		Document doc = builder.build(new FileInputStream(config));

		// Select a node with XPath.selectSingleNode
		Element elem = (Element)XPath.selectSingleNode(doc, path);
		if (elem != null) {
			elem.setAttribute(attribute, value);

			// save to file
			save(doc, config);
		}
	}

	/**
	 * adds a new element to the config file
	 */
	public void addConfigContent(String config, String parentpath, String name, String value) throws Exception {
		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(resolver);
		Document doc = builder.build(new FileInputStream(config));

		// Select a node with XPath.selectSingleNode
		Element elem = (Element)XPath.selectSingleNode(doc, parentpath);
		if (elem != null) {
			// add the required content
			Element content = new Element(name);
			content.setText(value);
			elem.addContent(content);

			// save to file
			save(doc, config);
		}
	}

	/**
	 * adds a new element in the specified list position to the config file
	 */
	public void addConfigContent(String config, String parentpath, String name, String value, int index) throws Exception {
		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(resolver);
		Document doc = builder.build(new FileInputStream(config));

		// Select a node with XPath.selectSingleNode
		Element elem = (Element)XPath.selectSingleNode(doc, parentpath);
		if (elem != null) {
			List list = elem.getChildren();

			// add the required content
			Element content = new Element(name);
			content.setText(value);

			// insert the new element
			if (list != null)
				list.add(index, content);
			else
				elem.addContent(content);

			// save to file
			save(doc, config);
		}
	}

	/**
	 * adds a new element in the specified list position to the config file
	 */
	public void addConfigContent(String config, String parentpath, Element element, int index) throws Exception {
		// Create a JDOM SAX Builder
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(resolver);
		Document doc = builder.build(new FileInputStream(config));

		// Select a node with XPath.selectSingleNode
		Element parentelem = (Element)XPath.selectSingleNode(doc, parentpath);
		if (parentelem != null) {
			List children = parentelem.getChildren();

			// insert the new element
			if (index != -1 && children != null) {
				try {
					children.add(index, element);
				} catch (Exception ee) {
					parentelem.addContent(element);
				}
			} else {
				parentelem.addContent(element);
			}

			// save to file
			save(doc, config);
		}
	}

	/**
	 * saves a document config to file
	 */
	public void save(Document doc, String filename) throws Exception {
		if (doc == null || filename == null) {
			// nothing to do
			return;
		}

		// Any file whose path contains "jetty" is saved unformatted.
		if (filename.indexOf("jetty") != -1) {
			save2(doc, filename);
		} else {
			try {
				XMLOutputter outp = new XMLOutputter(Format.getPrettyFormat());
				// The stream is never closed, and write errors are only logged, so a caller cannot
				// tell that a save failed.
				outp.output(doc, new FileOutputStream(filename));
			} catch (Exception e) {
				logit("  save: caught exception: " + e + ": " + e.getMessage());
			}
		}
	}

	/**
	 * saves a document config to file, without pretty formatting
	 */
	public void save2(Document doc, String filename) throws Exception {
		if (doc == null || filename == null) {
			// nothing to do
			return;
		}

		try {
			XMLOutputter outp = new XMLOutputter();
			outp.output(doc, new FileOutputStream(filename));
		} catch (Exception e) {
			logit("  save2: caught exception: " + e + ": " + e.getMessage());
		}
	}

	/**
	 * pings the Solr server to check its status
	 * 
	 * @return the status, as a string.
	 */
	private String pingShard(String url) throws Exception {
		// ping the server to get its status
		HttpSolrServer server = new HttpSolrServer(url);
		SolrPingResponse resp = server.ping();
		// Only the ping's status string is returned. Callers treat any exception as "server down".
		return (String)resp.getResponse().get("status");
	}

	/**
	 * returns true if shard is running; false otherwise. Determines this by
	 * calling the ping method
	 * 
	 * @param shard -
	 *            shard name
	 */
	private boolean isRunning(String shard) {
		try {
			Map map = (Map)shardsmap.get(shard);
			if (map == null) {
				return false;
			}
			String url = (String)map.get("url");
			pingShard(url);
			return true;
		} catch (Exception se) {
			return false;
		}
	}

	/**
	 * removes from the shard all documents that do not belong to it
	 */
	private void pruneShard(int id) throws Exception {
		int start = 0;

		// call searchIds to find the handles seen for this shard
		Vector result = searchIds(id, start);
		while (result != null && result.size() != 0) {
			// get the unwanted ids
			Vector unwanted = getUnwantedHandles(id, result);

			// delete the handles in the unwanted list
			deleteHandles(id, unwanted);

			// move on the next set - here start is adjusted depending where the
			// unwanted result ends in the total results set for the current internal
			// method's search. Here we subtract the size of unwanted so next time we'll
			// use the search results set from there
			start += result.size() - (unwanted == null ? 0 : unwanted.size());

			// find the handles in this range and delete the ones that are unwanted
			result = searchIds(id, start);
		}
	}

	/**
	 * returns the handles in 'result' that do not belong to the given shard,
	 * or null if there are none
	 */
	private Vector getUnwantedHandles(int id, Vector result) {
		if (result == null || result.size() == 0)
			return null;

		Vector unhs = new Vector();

		for (int i = 0; i < result.size(); i++) {
			String handle = (String)result.elementAt(i);

			// handle is in the format [8charscdparton]-[ds_obj_id]. Example: 
			// c981698a-106138 -> separate handle into parts separated by '-'
			int x = handle.indexOf("-");
			// If there is no '-', indexOf gives -1 and the whole handle is parsed as the id.
			String sid = handle.substring(x + 1); // ds_obj_id

			int oid = -1;
			try {
				oid = Integer.parseInt(sid);
			} catch (Exception ignore) {
			}

			// modulus the ds_obj_id with number of shards. Compare this to the specified shard id;
			// if equal, it is here intentionally; otherwise, it's not, so delete it
			if (oid > 0 && (oid % shardsmap.size()) != id)
				unhs.addElement(handle);
		}
		if (unhs.size() == 0) {
			return null;
		} else {
			return unhs;
		}
	}

	/**
	 * gets the expected default http port for the given shard number
	 * @param id
	 *            Shard id
	 * @return expected http port
	 */
	private int getDefaultHttpPort(int id) throws Exception{
		int base = 8983; // default base http port
		
		// Each shard gets a port 100 above the previous one: solr0 -> 8983, solr1 -> 9083, solr3
		// -> 9283. addShardToConfig and setDefaultPort both use this, so jetty.xml and the shard
		// configs end up with the same port.
		return base + (id * 100);
	}

	/**
	 * resets all index data of the specified url
	 */
	private void resetIndex(String url) throws Exception {
		HttpSolrServer server = new HttpSolrServer(url);

		server.deleteByQuery("*:*");
		server.commit();
	}

	/**
	 * recursively copies a directory, gzip-compressing each file (".gz" is
	 * appended to file names)
	 */
	public void gzipCopyDirectory(File srcDir, File dstDir) throws IOException {
		if (srcDir.isDirectory()) {
			if (!dstDir.exists()) {
				if (!dstDir.mkdir()) {
					logit("copyDirectory: Unable to create directory.");
					return;
				}
			}

			String[] children = srcDir.list();
			// list returns null if srcDir cannot be read, and the loop then throws.
			for (int i = 0; i < children.length; i++) {
				File fsrc = new File(srcDir, children[i]);
				File fdest = null;
				if (!fsrc.isDirectory()) {
					fdest = new File(dstDir, children[i] + ".gz");
				} else {
					fdest = new File(dstDir, children[i]);
				}

				// recursive call
				gzipCopyDirectory(fsrc, fdest);
			}
		} else {
			// File
			gzipCopyFile(srcDir, dstDir);
		}
	}

	/**
	 * copies a file, gzip-compressing it
	 */
	public void gzipCopyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(dst));

		byte[] buf = new byte[1024 * 2];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}

		in.close();
		out.finish();
		out.close();
	}

	/**
	 * recursively copies a directory, uncompressing each gzip file (a ".gz"
	 * suffix is removed from file names)
	 */
	public void gunzipCopyDirectory(File srcDir, File dstDir) throws IOException {
		if (srcDir.isDirectory()) {
			if (!dstDir.exists()) {
				if (!dstDir.mkdir()) {
					logit("copyDirectory: Unable to create directory.");
					return;
				}
			}

			String[] children = srcDir.list();
			for (int i = 0; i < children.length; i++) {
				File fsrc = new File(srcDir, children[i]);
				File fdest = null;
				if (!fsrc.isDirectory()) {
					// The ".gz" suffix added by gzipCopyDirectory is stripped. Files without it
					// keep their names, but are still gunzipped.
					String chname = children[i].endsWith(".gz") ? children[i].substring(0, children[i].length() - 3) : children[i];
					fdest = new File(dstDir, chname);
				} else {
					fdest = new File(dstDir, children[i]);
				}

				// recursive call
				gunzipCopyDirectory(fsrc, fdest);
			}
		} else {
			// File
			gunzipCopyFile(srcDir, dstDir);
		}
	}

	/**
	 * copies a gzip file, uncompressing it
	 */
	public void gunzipCopyFile(File src, File dst) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new FileInputStream(src));
		OutputStream out = new FileOutputStream(dst);

		byte[] buf = new byte[1024 * 2];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}

		in.close();
		out.close();
	}

	/**
	 * returns the ids of up to 1000 documents of the given shard, starting at
	 * 'start'
	 */
	private Vector searchIds(int id, int start) throws Exception {
		Vector result = null;

		Map smap = (Map)shardsmap.get("solr" + id);
		if (smap == null) {
			logit("searchIds: Invalid solr id.");
			return null;
		}

		try {
			String url = (String)smap.get("url");
			HttpSolrServer server = new HttpSolrServer(url);

			// create query
			String qstr = "*:*";
			SolrQuery squery = new SolrQuery();
			squery.setQuery(qstr);
			squery.setStart(new Integer(start));
			// Rows are capped at 1000 per page. numFound counts all matches, not just this page.
			squery.setRows(new Integer(1000)); // retrieve 1000 at a time

			// issue the query
			QueryResponse resp = null;
			try {
				resp = server.query(squery);
			} catch (SolrServerException se) {
				logit("  searchIds: Caught query exception: " + se + ": " + se.getMessage());
				throw se;
			}

			SolrDocumentList docs = resp.getResults();
			if (docs == null) {
				return null;
			}

			// get number of hits
			int numhits = (int)docs.getNumFound();
			if (numhits == 0) {
				return null;
			}

			// retrieve the handles (ids)
			result = new Vector();
			for (int i = 0; i < docs.size(); i++) {
				SolrDocument doc = docs.get(i);
				if (doc != null) {
					// get id
					String h = (String)doc.getFieldValue("id");
					result.addElement(h);
				}
			}

			// free up resources
			if (docs != null) {
				docs.clear();
				docs = null;
			}
		} catch (Exception ee) {
			logit("  searchIds: caught exception: " + ee + ": " + ee.getMessage());
			throw ee;
		}

		return result;
	}

	/**
	 * Delete a shard's unwanted handles
	 */
	private void deleteHandles(int id, Vector handles) throws Exception {
		if (handles == null || handles.size() == 0)
			return;

		Map smap = (Map)shardsmap.get("solr" + id);
		if (smap == null) {
			logit("deleteHandles: Invalid solr id.");
			throw new Exception("deleteHandles: Invalid solr id.");
		}

		try {
			String url = (String)smap.get("url");
			HttpSolrServer server = new HttpSolrServer(url);

			server.deleteById(handles);
			server.commit();
		} catch (Exception e) {
			logit(" deleteHandles: Caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Find duplicate handles in the 'fromserver' server that are in the other
	 * shards/servers.
	 * 
	 * @param fromserver -
	 *            Search for duplicates in this server
	 * @param othershards -
	 *            Other shards to search for duplicates in
	 * @param duplist -
	 *            The duplicates list to update with detected duplicates
	 * @return The total number of duplicates found
	 */
	private int findDuplicates(String fromserver, Vector othershards, Vector duplist) throws Exception {
		int start = 0;
		int chunksize = 500;
		int dupcount = 0;

		// get the first shard's url (any shard from othershards here)
		String searchshard = (String)othershards.firstElement();
		Map map = (Map)shardsmap.get(searchshard);
		String url = (String)map.get("url");
		HttpSolrServer sserver = new HttpSolrServer(url);

		// build shards url (host:port/solr,host:port/solr, ...) from 
		// the remaining othershards for the shard server to search in
		String otherShardsUrl = null;
		if (othershards.size() > 1) {
			Vector othershards2 = (Vector)othershards.clone();
			othershards2.remove(0); // remove the first element
			otherShardsUrl = getShardsUrl(othershards2);
		}

		// get current server

		Map fmap = (Map)shardsmap.get(fromserver);
		String furl = (String)fmap.get("url");
		HttpSolrServer fserver = new HttpSolrServer(furl);

		// get the next chunk of data (start is updated with each iteration of 
		// the while loop below)
		Vector chunk = getNextChunk(fserver, start, chunksize);

		// loop to find duplicates for each chunk to analyze
		while (chunk != null && chunk.size() != 0) {
			// find duplicates for this data chunk
			int found = findDuplicatesInChunk(chunk, sserver, otherShardsUrl, duplist);
			dupcount += found;

			// A short chunk means the end of the data. A chunk that exactly fills chunksize
			// triggers one more query, which returns an empty result.
			if (chunk.size() < chunksize) {
				// last chunk to process - done
				break;
			} else {
				// set the next start value
				start += chunksize;

				// retrieve the next chunk
				chunk = getNextChunk(fserver, start, chunksize);
			}
		}

		return dupcount;
	}

	/**
	 * finds duplicates for the passed chunk of data. Adds duplicates found to
	 * 'duplist'
	 * 
	 * @server - The Solr server instance
	 * @return number of duplicates detected
	 */
	private int findDuplicatesInChunk(Vector chunk, HttpSolrServer server, String shardsUrl, Vector duplist) throws Exception {
		if (chunk == null || chunk.size() == 0)
			return 0;

		// search solr for the handles of the chunk and collect the duplicates found
		int found = searchdup(server, chunk, shardsUrl, duplist);
		return found;
	}

	/**
	 * searches the given handles on the server (and on the shards in
	 * 'shardsUrl', if any) and adds the ones found to 'duplist'
	 * 
	 * @return number of handles found
	 */
	public int searchdup(HttpSolrServer server, Vector handles, String shardsUrl, Vector duplist) throws Exception {
		if (handles == null || handles.size() == 0)
			return 0;

		// create query
		String qstr = "*:*";

		try {
			// create query
			SolrQuery squery = new SolrQuery();
			squery.setQuery(qstr);

			String filterquery = filterQueryFromHandles(handles);

			squery.addFilterQuery(filterquery);
			squery.setStart(new Integer(0));
			// Rows equal the number of handles, so one page can hold every match as long as each
			// handle matches at most one document.
			squery.setRows(new Integer(handles.size()));

			if (shardsUrl != null && shardsUrl.length() != 0) {
				squery.add("shards", shardsUrl);
			}

			// issue the query
			QueryResponse resp = null;
			try {
				resp = server.query(squery);
			} catch (SolrServerException se) {
				logit("  searchdup: Caught query exception: " + se + ": " + se.getMessage());
				throw se;
			}

			SolrDocumentList docs = resp.getResults();
			if (docs == null) {
				return 0;
			}

			// get number of hits
			int numhits = (int)docs.getNumFound();
			if (numhits == 0) {
				return 0;
			}

			// retrieve the handles (ids)
			for (int i = 0; i < numhits; i++) {
				SolrDocument doc = docs.get(i);
				if (doc != null) {
					// get id
					String h = (String)doc.getFieldValue("id");

					// add handle to duplicates list
					duplist.addElement(h);

					logit("    * found duplicate handle = " + h);
				}
			}

			// free up resources
			if (docs != null) {
				docs.clear();
				docs = null;
			}

			return numhits; // found duplicates
		} catch (Exception ee) {
			logit("  searchdup: caught exception: " + ee + ": " + ee.getMessage());
			throw ee;
		}
	}

	/**
	 * returns the next set of data for the specified server
	 */
	public Vector getNextChunk(HttpSolrServer server, int start, int count) throws Exception {
		Vector result = null;

		// create query
		String qstr = "*:*";

		try {
			// create query
			SolrQuery squery = new SolrQuery();
			squery.setQuery(qstr);
			squery.setStart(new Integer(start));
			squery.setRows(new Integer(count)); // retrieve 'count' records

			// issue the query
			QueryResponse resp = null;
			try {
				resp = server.query(squery);
			} catch (SolrServerException se) {
				logit("  getNextChunk: Caught query exception: " + se + ": " + se.getMessage());
				throw se;
			}

			SolrDocumentList docs = resp.getResults();
			if (docs == null) {
				return null;
			}

			// get number of hits
			int numhits = (int)docs.getNumFound();
			if (numhits == 0) {
				return null;
			}

			// retrieve the handles (ids) of the returned page
			result = new Vector();
			for (int i = 0; i < docs.size(); i++) {
				SolrDocument doc = docs.get(i);
				if (doc != null) {
					// get id
					String h = (String)doc.getFieldValue("id");
					result.addElement(h);
				}
			}

			// free up resources
			if (docs != null) {
				docs.clear();
				docs = null;
			}

			return result;
		} catch (Exception ee) {
			logit("  getNextChunk: caught exception: " + ee + ": " + ee.getMessage());
			throw ee;
		}
	}

	/**
	 * converts vector 'shards' to string of format "url1,url2,url3" where each
	 * urlX value is <host>:<port>/solr
	 */
	private String getShardsUrl(Vector shards) {
		if (shards == null || shards.size() == 0)
			return null;

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < shards.size(); i++) {
			String shard = (String)shards.elementAt(i);
			Map map = (Map)shardsmap.get(shard);
			String host = (String)map.get("host");
			String port = (String)map.get("port");
			String url = host + ":" + port + "/solr";

			sb.append(url);

			if (i + 1 < shards.size()) {
				sb.append(",");
			}
		}

		return sb.toString();
	}

	/**
	 * converts the handles vector to string representation
	 */
	private String vectorToString(Vector handles) {
		if (handles == null || handles.size() == 0)
			return null;

		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < handles.size(); i++) {
			buf.append((String)handles.elementAt(i));
			if (i + 1 < handles.size()) {
				buf.append(", ");
			}
		}

		return buf.toString();
	}

	/**
	 * builds a filter query matching any of the given handles
	 * ("id:h1 OR id:h2 ...")
	 */
	private String filterQueryFromHandles(Vector handles) {
		if (handles == null || handles.size() == 0)
			return null;

		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < handles.size(); i++) {
			buf.append("id:" + (String)handles.elementAt(i));
			if (i + 1 < handles.size()) {
				buf.append(" OR ");
			}
		}

		return buf.toString();
	}

	/**
	 * writes the duplicate handles to a file and runs dsindex to reindex them
	 */
	private void reindexHandles(Vector duplist) throws Exception {
		if (duplist == null || duplist.size() == 0)
			return;

		String filename = dsdir + "/logs/" + "solrduplicates.txt";

		// save the duplicates to file
		PrintWriter out = null;
		try {
			// The autoflush writer is never closed, so the file handle stays open while dsindex
			// runs.
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"), true);

			for (int i = 0; i < duplist.size(); i++) {
				out.println((String)duplist.elementAt(i));
			}
		} catch (Exception ie) {
			logit("  reindexHandles: caught exception: " + ie + ": " + ie.getMessage());
			return;
		}

		// got the duplicates saved to file --> run dsindex to index the duplicates

		String command = null;
		String osname = System.getProperty("os.name").toLowerCase();
		if (osname.indexOf("win") != -1)
			command = "dsindex.bat";
		else
			command = "./dsindex.sh";

		logit("  Calling dsindex to index the duplicate handles ...");

		// call dsindex to reindex the handles
		String[] commandparam = { command, "-fhandles", filename, "index" };

		// execute the command and wait for it to finish
		try {
			Process proc = Runtime.getRuntime().exec(commandparam);
			// Waits for dsindex but never drains its output. A process that writes a lot of output
			// can block.
			proc.waitFor();

			logit("  Indexing is finished.");
		} catch (Exception pe) {
			logit("  reindexHandles: caught exception running dsindex: " + pe + ": " + pe.getMessage());
		}
	}

	/**
	 * prints info...
	 */
	public static void logit(String msg) {
		logit(msg, false);
	}

	/**
	 * prints info... If mytiming is true, timing info and message is displayed
	 * 
	 * @param msg -
	 *            Message to log
	 * @param mytiming -
	 *            If true, display log message with timing info
	 */
	public static void logit(String msg, boolean mytiming) {
		// The timestamp is added when the call asks for it or when the static timing flag is set.
		if (mytiming || timing) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss:SSS");
			if (displaythread) {
				log.info(sdf.format(new Date()) + ":(" + Thread.currentThread().getName() + "):  " + msg + "\n");
			} else {
				log.info(sdf.format(new Date()) + ":  " + msg + "\n");
			}
		} else {
			if (displaythread) {
				log.info("  (" + Thread.currentThread().getName() + "): " + msg + "\n");
			} else {
				log.info("  " + msg + "\n");
			}
		}
	}

	/**
	 * prints the usage to the console
	 */
	public static void printHelp() {
		logit("Usage: SolrTool <command> {<param1> <param2> ...");
		logit(" Available commands:");
		logit("   info\t\t\t\t\t\t\t- displays information about all shards.");
		logit("   getstatus\t\t\t\t\t\t- displays the status of all shards.");
		logit("   addshard\t\t\t\t\t\t- adds shard(s) to make 2x the number of shards(e.g., 1->2, 2->4); makes all the needed config changes for the added shard(s); uses default ports.");
		logit("   setdatadir <shard> <datadir>\t- sets the index data directory for the specified shard; use full path name for the directory. Note: It does NOT copy data from existing data directory to the new location.");
		logit("   backup <shard> <backup_dir>\t\t- creates a backup of the shard's index data to the specified directory (full path required)");
		logit("   restore <shard> <backup_dir>\t- restores the shard's index data from a backup in the specified directory (full path required)");
		logit("   optimize <shard|all>\t\t\t- optimizes the index data of the specified shard or all shards.");
		logit("   resetindex <shard|all>\t\t\t- resets the index data of the specified shard or all shards.");
		logit("   delete <shard> <handle>\t\t\t- deletes the specified handle in the shard's index data.");
		logit("   setport <shard> <portnumber>\t- sets the shard's port number to the specified value.");
		logit(" shard names: {solr0, solr1,...}");
	}

	/**
	 * command line entry point; the arguments form the command string
	 */
	public static void main(String[] args) {
		try {
			// set logging parameters
			BasicConfigurator.configure(new ConsoleAppender(new PatternLayout("%m")));

			String argstr = "";
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					// The arguments are joined with spaces and split again by getArgs, so quoting
					// on the command line is lost.
					argstr += args[i] + " ";
				}
			}
			argstr = argstr.trim();

			SolrTool tool = new SolrTool();

			// The help text is printed without returning. The empty command string then prints the
			// help a second time, after an "Invalid command" error.
			if (args.length == 0) {
				printHelp();
			}

			// initialize Solr info
			tool.init();

			// process the command
			tool.processCommand(argstr);
		} catch (Exception e) {
			System.out.println("Exception: " + e);
			e.printStackTrace();
		}

		// Always exits with status 0, even after an exception, so scripts cannot detect a failure
		// from the exit code.
		System.exit(0);
	}
}
