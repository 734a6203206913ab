/*
 * Runs a document-indexing service that takes XML service commands in process and answers each
 * with an XML document. The commands cover start, stop, mode changes, configuration, diagnostics,
 * and reindex or delete jobs. Almost all state is held in static fields, so every instance shares
 * one indexer, one BlockMgr, one ChangeReceiver, one config object, and one mode and state. Most
 * commands rely on start having run first: init loads the indexer class named in the config, takes
 * its config, and gets the block manager and change receiver. The token that start records is sent
 * on each later shadow-session call that fetches objects, events, schema, locale or content files.
 */
package com.cymelia.docushare.elf.index.server;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.servlet.LoggingUtil;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.KVService;
import com.cymelia.elf.kolvir.KVServiceUntracked;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Implements both KVService and KVServiceUntracked. The constructor registers the newest instance
 * as the static server that getServer returns.
 */
public class IndexServerImpl implements KVService, KVServiceUntracked
{
	/**
	 * The last instance built. It is null until the constructor has run, so getServer and main see
	 * null before then.
	 */
	private static IndexServerImpl server = null;

	/**
	 * Guards init. It is set true only at the end of a full start and is cleared by stop.
	 */
	private static boolean initialized = false;

	/**
	 * Holds one of the mode constants or UNKNOWN. setMode calls equals on it, so it must be
	 * non-null before setMode runs; the constructor ensures this.
	 */
	private static String mode = null;

	/**
	 * Holds UNKNOWN, RUNNING or STOPPING. process calls init for start or changeMode only while
	 * this is not RUNNING.
	 */
	private static String state = null;

	/**
	 * Block manager obtained in init. setMode polls it until all work is done before switching to
	 * read-only.
	 */
	private static BlockMgr qmgr = null;

	private static boolean indexContent = true;

	/**
	 * Assigned only through setException.
	 */
	private static Exception exp = null;

	/**
	 * Created by reflection in init from the configured class name. Most service calls delegate to
	 * it, so they need a completed start.
	 */
	private static Indexer indexer = null;

	/**
	 * Taken from the indexer after its init, so it is replaced whenever a new indexer is built.
	 */
	private static IndexServerConfig ixcfg = null;

	private static ChangeReceiver chrcvr = null;

	/**
	 * State values. Only UNKNOWN, RUNNING and STOPPING are assigned in this class.
	 */
	public static final String UNKNOWN = "unknown";

	public static final String INITIALIZED = "initialized";

	public static final String STARTING = "starting";

	public static final String RUNNING = "running";

	public static final String STOPPING = "stopping";

	/**
	 * Mode values, as passed in the mode attribute of service commands and compared in setMode.
	 */
	public static final String READ_WRITE = "readWrite";

	public static final String READ_ONLY = "readOnly";

	public static final String MODIFY_SCHEMA = "modifySchema";

	public static final String INSTALL = "install";

	public static final String UPGRADE = "upgrade";

	private static Date startDate = null;

	/**
	 * Running totals that updateStatistics maintains under statLock.
	 */
	private static long totalIndexedObjCountInEngine = 0;

	private static long totalNotIndexedObjCount = 0;

	private static long totalIndexedObjCountSinceStarted = 0;

	private static long totalIndexingTimeSinceStarted = 0;

	private static long totalIndexedBlocksCount = 0;

	private static long totalBlockGetDataTime = 0;

	private static long totalFailedIndexObjCount = 0;

	private static long lastBlockIndexedObjCount = 0;

	private static long lastBlockIndexingTime = 0;

	private static long lastBlockGetDataTime = 0;

	private static long lastBlockWaitingTime = 0;

	private static long lastBlockFailedIndexObjCount = 0;

	private static Date lastBlockAvailDate = null;

	private static Date lastBlockStartDate = null;

	private static Date lastBlockEndDate = null;

	private static int lastBlockStatus = 0;

	private static Exception lastBlockException = null;

	/**
	 * Shared monitor for the statistics. updateStatistics is static synchronized and
	 * getCurrentStatisticsData is instance synchronized, which lock different objects, so this
	 * lock is what orders the two against each other.
	 */
	private static Boolean statLock = new Boolean(true);

	/**
	 * Ensures init sets up the separate log file only once across repeated start calls.
	 */
	private static boolean startedLogging = false;

	/**
	 * Config element from the last init call that received one. changeMode passes null clientData,
	 * so init then keeps using this stored element.
	 */
	public static Element econfig = null;

	/**
	 * Factory for the shadow-session objects that every data call below goes through; filled in by
	 * injection.
	 */
	@Inject
	private ShadowSessionIndexUtilFactory shadowSessionIndexUtilFactory;

	/**
	 * Text of /service/start/token from the last start command, or empty if absent. It is passed
	 * with every shadow-session call.
	 */
	public static String token = null;

	/**
	 * Language part of the default locale, refreshed on each start.
	 */
	public static String defaultLocale = null;

	public static boolean verbose = false;

	/**
	 * Mirrors the separateLog property of the current config. setConfig compares against it to
	 * decide whether to switch loggers.
	 */
	private static boolean separatelog = false;

	/**
	 * Replaced by the "indexServer" logger when separate logging starts, and reset to the class
	 * logger when setConfig turns it off.
	 */
	public static Logger cat = Logger.getLogger(IndexServerImpl.class);

	/**
	 * Each new instance resets the shared state and mode to UNKNOWN, replaces server, and restarts
	 * startDate, which diagnostics reports as serverStartDate.
	 */
	public IndexServerImpl() throws Exception

	{
		System.out.println("*** IndexServerImpl: creating new instance...");
		state = UNKNOWN;
		mode = UNKNOWN;
		server = this;
		startDate = new Date();
	}

	public static IndexServerImpl getServer() throws Exception
	{
		return server;
	}

	/**
	 * Runs at most once until stop; after a full start, later calls return at once. INSTALL and
	 * UPGRADE modes load only the logging settings. They leave initialized false and state
	 * unchanged, so a later start call can still run the full initialization.
	 */
	public void init(String smode, Object clientData) throws Exception
	{
		cat.info("IndexServerImpl.init is called...");

		if (initialized)
		{
			cat.info("IndexServerImpl.init: already initialized; skip.");
			return;
		}

		// clientData must be a JDOM Element, or the cast throws. When it is null, the earlier
		// econfig and flags stay as they were.
		if (clientData != null)
		{
			econfig = (Element) clientData;
			separatelog = separateLog(econfig);
			verbose = isVerbose(econfig);
		}

		// start logging if not already started and if we are using separate
		// log and separateLog config is true and indexserver config is not null
		if (separatelog && !startedLogging && econfig != null)
		{
			startupLogging(econfig);
			startedLogging = true;
		}

		if (INSTALL.equals(smode) || UPGRADE.equals(smode))
		{ // server is not started
		}
		else
		// server is starting or changing mode
		{
			// With econfig null, the class name is read from IndexServerConfig.xml under the
			// install directory instead.
			String ixclass = getIndexerClassname(econfig);
			cat.info("IndexServerImpl.init: indexer classname = " + ixclass);
			if (ixclass == null || ixclass.length() == 0)
			{
				throw new Exception("IndexServerImpl: Indexer class not defined.");
			}
			try
			{
				// The class needs a public no-argument constructor. Any failure here, including in
				// indexer.init, is rethrown as a plain Exception carrying only the message text,
				// and initialized stays false.
				indexer = (Indexer) (Class.forName(ixclass)).newInstance();
				if (indexer == null)
				{
					throw new Exception("IndexServerImpl: Indexer class is null.");
				}
				indexer.init(econfig);
			}
			catch (Exception e)
			{
				throw new Exception("IndexServerImpl: Exception instantiating indexer class: " + e);
			}

			// The config comes from the new indexer, so this step must follow indexer creation.
			ixcfg = indexer.getConfig(null);

			// A manager left from an earlier start is closed before a new one is fetched.
			if (qmgr != null)
			{
				qmgr.close();
				qmgr = null;
			}

			cat.info("IndexServerImpl.init: getting BlockMgr...");
			qmgr = BlockMgr.getBlockMgr();
			if (cat.isDebugEnabled())
			{
				cat.debug("IndexServerImpl.init: block mgr = " + qmgr);
			}

			cat.info("IndexServerImpl.init: getting ChageReceiver...");
			chrcvr = ChangeReceiver.getChangeReceiver();

			// setMode runs only after qmgr and indexer are set, because its read-only and schema
			// branches call both.
			setMode(smode);
			state = RUNNING;
			cat.info("IndexServerImpl.init: state = " + state + ", mode = "
					+ mode);

			initialized = true;
		}

	}

	/**
	 * Copies one finished block's figures into the last-block fields and adds them to the running
	 * totals. With a null block, only the engine-wide counts are refreshed. Exceptions are logged,
	 * not thrown.
	 */
	public static synchronized void updateStatistics(ChangeBlock block)
	{
		try
		{
			synchronized (statLock)
			{
				totalIndexedObjCountInEngine = IndexUtil.getTotalIndexedCount();
				totalNotIndexedObjCount = IndexUtil.getIndexingNeededCount();
				if (block != null)
				{
					lastBlockIndexedObjCount = block.blockStats.totalIndexedCount;
					lastBlockIndexingTime = block.blockStats.blockIndexingTime;
					lastBlockGetDataTime = block.blockStats.getDataTime;

					// Objects in the block that were not indexed. For example, 50 objects with 47
					// indexed gives 3, which is also added to totalFailedIndexObjCount.
					lastBlockFailedIndexObjCount = block.blockStats.totalObjectCount
							- block.blockStats.totalIndexedCount;
					lastBlockAvailDate = block.blockStats.availDate;
					lastBlockStartDate = block.blockStats.startDate;
					lastBlockEndDate = block.blockStats.endDate;
					lastBlockStatus = block.blockStats.status;
					lastBlockException = block.blockStats.excp;

					// Protect from overflow
					if (!(totalIndexedObjCountSinceStarted
							+ lastBlockIndexedObjCount < Long.MAX_VALUE)
							|| !(totalIndexingTimeSinceStarted
									+ lastBlockIndexingTime < Long.MAX_VALUE)
							|| !(totalBlockGetDataTime + lastBlockGetDataTime < Long.MAX_VALUE))
					{
						// When the check fires, the three totals restart from this block's values
						// instead of adding to them.
						totalIndexedObjCountSinceStarted = lastBlockIndexedObjCount;
						totalIndexingTimeSinceStarted = lastBlockIndexingTime;
						totalBlockGetDataTime = lastBlockGetDataTime;
					}
					else
					{
						totalIndexedObjCountSinceStarted += lastBlockIndexedObjCount;
						totalIndexingTimeSinceStarted += lastBlockIndexingTime;
						totalBlockGetDataTime += lastBlockGetDataTime;
					}
					// Counted only when a block is given.
					totalIndexedBlocksCount++;

					totalFailedIndexObjCount += lastBlockFailedIndexObjCount;
				}
			}
		}
		catch (Exception e)
		{
			cat.error("updateStatistics: caught Exception: " + e + ": "
					+ e.getMessage());
		}
	}

	/**
	 * Builds a <status> document of <property name type> elements, then error samples and an
	 * <executor> section with one child per worker thread. Dates are written as UTC text. Most
	 * totals come from BlockMgr's counters, read inside statLock.
	 */
	public synchronized Document getCurrentStatisticsData()
	{
		Document sdoc = null;
		// A new formatter is made on each call, since SimpleDateFormat instances are not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		synchronized (statLock)
		{
			Element estat = new Element("status");
			sdoc = new Document(estat);

			Element eprop = new Element("property");
			estat.addContent(eprop);
			eprop.setAttribute("name", "currentDate");
			eprop.setAttribute("type", "date");
			eprop.setText(sdf.format(new Date()));

			Element epropa = new Element("property");
			estat.addContent(epropa);
			epropa.setAttribute("name", "serverStartDate");
			epropa.setAttribute("type", "date");
			epropa.setText(sdf.format(startDate));

			Element epropb = new Element("property");
			estat.addContent(epropb);
			epropb.setAttribute("name", "totalIndexedObjCount");
			epropb.setAttribute("type", "long");
			// Asks the indexer directly, so this needs a completed start. process turns any
			// exception into a failed diagnostics reply.
			epropb.setText(String.valueOf(indexer.getTotalIndexedCount()));

			Element epropc = new Element("property");
			estat.addContent(epropc);
			epropc.setAttribute("name", "totalNotIndexedObjCount");
			epropc.setAttribute("type", "long");
			// Also stores the fresh count into the static field.
			totalNotIndexedObjCount = BlockMgr.getIndexingNeededCount();
			epropc.setText("" + totalNotIndexedObjCount);

			Element epropd = new Element("property");
			estat.addContent(epropd);
			epropd.setAttribute("name", "totalIndexedObjCountSinceStarted");
			epropd.setAttribute("type", "long");
			epropd.setText(String.valueOf(BlockMgr.totalIndexedObjCountSinceStarted.get()));
			Element eprop1 = new Element("property");
			estat.addContent(eprop1);
			eprop1.setAttribute("name", "aveIndexingSpeedObjPerSec");
			eprop1.setAttribute("type", "double");
			// Objects per second over indexing time plus fetch time. For example, 500 objects with
			// 2000 ms indexing and 500 ms get-data gives 500*1000/2500 = 200.0. It is 0.0 when the
			// object count or indexing time is zero.
			double dixspeed = 0.0;
			if (((BlockMgr.totalIndexedObjCountSinceStarted.get() == 0) || (BlockMgr.totalIndexingTimeSinceStarted.get() == 0)))
			{
				dixspeed = 0.0;
			}
			else
			{
				dixspeed = (BlockMgr.totalIndexedObjCountSinceStarted.get() * 1000.0)
						/ (BlockMgr.totalIndexingTimeSinceStarted.get() + BlockMgr.totalBlockGetDataTime.get());
			}
			String sixspeed = Double.toString(dixspeed);
			eprop1.setText(sixspeed);

			Element eprop2 = new Element("property");
			estat.addContent(eprop2);
			eprop2.setAttribute("name", "aveBlockGetDataTimeMs");
			// Integer mean fetch time per block; for example, 900 ms over 4 blocks gives 225. It
			// is 0 when either value is zero. This element carries no type attribute.
			long aveblkgetdata = 0;
			if (((BlockMgr.totalBlockGetDataTime.get() == 0) || (BlockMgr.totalIndexedBlocksCount.get() == 0)))
			{
				aveblkgetdata = 0;
			}
			else
			{
				aveblkgetdata = (BlockMgr.totalBlockGetDataTime.get() / BlockMgr.totalIndexedBlocksCount.get());
			}
			eprop2.setText(String.valueOf(aveblkgetdata));

			Element eprop3 = new Element("property");
			estat.addContent(eprop3);
			eprop3.setAttribute("name", "aveIndexingTimeMsPerDoc");
			// Integer division truncates; for example, 2000 ms over 600 objects gives 3.
			long aveJobIndexingTime = 0;
			if ((BlockMgr.totalIndexingTimeSinceStarted.get() == 0)
					|| (BlockMgr.totalIndexedObjCountSinceStarted.get() == 0))
			{
				aveJobIndexingTime = 0;
			}
			else
			{
				aveJobIndexingTime = (BlockMgr.totalIndexingTimeSinceStarted.get() / BlockMgr.totalIndexedObjCountSinceStarted.get());
			}
			eprop3.setText(String.valueOf(aveJobIndexingTime));

			Element eprop5 = new Element("property");
			estat.addContent(eprop5);
			eprop5.setAttribute("name", "totalFailedIndexObjectCount");
			eprop5.setAttribute("type", "long");
			eprop5.setText(String.valueOf(BlockMgr.totalFailedIndexObjCount.get()));

			Element epropIndexStatusFailureCount = new Element("property");
			estat.addContent(epropIndexStatusFailureCount);
			epropIndexStatusFailureCount.setAttribute("name", "indexingStatusFailureCount");
			epropIndexStatusFailureCount.setAttribute("type", "long");
			epropIndexStatusFailureCount.setText(String
					.valueOf(BlockMgr.getIndexStatusFailureCount()));

			Element eIndexErrorSamples = new Element("ErrorMessageSamples");
			estat.addContent(eIndexErrorSamples);
			// Requests error samples with a limit argument of 25.
			List<String> errorSamples = BlockMgr.getIndexErrorSamples(25);
			for (String errorSample : errorSamples)
			{
				Element eIndexErrorSample = new Element("ErrorMessageSample");
				eIndexErrorSamples.addContent(eIndexErrorSample);
				eIndexErrorSample.setText(errorSample);
			}

			Element executorElem = new Element("executor");
			executorElem.addContent(new Element("maxPoolSize")
					.addContent(String.valueOf(BlockMgr.getMaxPoolSize())));
			executorElem.addContent(new Element("poolSize")
					.addContent(String.valueOf(BlockMgr.getPoolSize())));
			executorElem.addContent(new Element("numActiveThreads")
					.addContent(String.valueOf(BlockMgr.getActiveCount())));

			ConcurrentHashMap<String, BlockStats> statsMap = BlockMgr.getStatsMap();
			// This local shadows the static lastBlockEndDate. It collects the latest end date
			// across all threads.
			Date lastBlockEndDate = null;
			for (String threadName : statsMap.keySet())
			{
				// Each thread name becomes an XML element name under <executor>.
				Element threadElem = new Element(threadName);
				executorElem.addContent(threadElem);

				BlockStats stats = statsMap.get(threadName);
				Element eprop6 = new Element("property");
				threadElem.addContent(eprop6);
				eprop6.setAttribute("name", "lastBlockIndexedObjectsCount");
				eprop6.setAttribute("type", "long");
				eprop6.setText("" + stats.totalIndexedCount);

				Element eprop7 = new Element("property");
				threadElem.addContent(eprop7);
				eprop7.setAttribute("name", "lastBlockIndexingTime");
				eprop7.setAttribute("type", "long");
				eprop7.setText("" + stats.blockIndexingTime);

				Element eprop8 = new Element("property");
				threadElem.addContent(eprop8);
				eprop8.setAttribute("name", "lastBlockGetDataTime");
				eprop8.setAttribute("type", "long");
				eprop8.setText("" + stats.getDataTime);

				Element eprop9 = new Element("property");
				threadElem.addContent(eprop9);
				eprop9.setAttribute("name", "lastJobIndexingTime");
				eprop9.setAttribute("type", "long");
				eprop9.setText("" + stats.jobIndexingTime);

				Element eprop10 = new Element("property");
				threadElem.addContent(eprop10);
				eprop10.setAttribute("name", "lastBlockFailedIndexObjCount");
				eprop10.setAttribute("type", "long");
				eprop10
						.setText("" + (stats.totalObjectCount - stats.totalIndexedCount));

				Element eprop11 = new Element("property");
				threadElem.addContent(eprop11);
				eprop11.setAttribute("name", "lastBlockStartDate");
				eprop11.setAttribute("type", "date");
				eprop11
						.setText(stats.startDate == null ? "" : sdf
								.format(stats.startDate));

				Element eprop12 = new Element("property");
				threadElem.addContent(eprop12);
				eprop12.setAttribute("name", "lastBlockEndDate");
				eprop12.setAttribute("type", "date");
				eprop12.setText(stats.endDate == null ? "" : sdf
						.format(stats.endDate));

				// Keeps the latest non-null end date seen. For example, threads ending at 10:00,
				// null and 10:05 leave 10:05.
				if (lastBlockEndDate == null)
				{
					lastBlockEndDate = stats.endDate;
				}
				else if (stats.endDate != null)
				{
					if (lastBlockEndDate.compareTo(stats.endDate) < 0)
					{
						lastBlockEndDate = stats.endDate;
					}
				}

				Element eprop13 = new Element("property");
				threadElem.addContent(eprop13);
				eprop13.setAttribute("name", "lastBlockStatus");
				eprop13.setAttribute("type", "string");
				eprop13.setText(JobData.statusToString(stats.status));

				Element eprop14 = new Element("property");
				threadElem.addContent(eprop14);
				eprop14.setAttribute("name", "lastBlockException");
				eprop14.setAttribute("type", "string");
				eprop14.setText(stats.excp == null ? "" : stats.excp
						.getMessage());
			}

			// Added before the executor section, so the overall last end date comes ahead of the
			// per-thread detail.
			Element lastBlockEndDateEle = new Element("property");
			lastBlockEndDateEle.setAttribute("name", "lastBlockEndDate");
			lastBlockEndDateEle.setAttribute("type", "date");
			lastBlockEndDateEle.setText(lastBlockEndDate == null ? ""
					: sdf.format(lastBlockEndDate));
			estat.addContent(lastBlockEndDateEle);

			estat.addContent(executorElem);
		}

		return (sdoc);
	}

	/**
	 * Plain pass-throughs to the shared indexer; none of them checks that a start has run.
	 */
	public boolean canIndex(String mimetype, Object clientdata)
			throws Exception
	{
		return (indexer.canIndex(mimetype, clientdata));
	}

	public void createIndex(Object clientdata) throws Exception
	{
		indexer.createIndex(clientdata);
	}

	/**
	 * Calls resetIndex on the indexer, the same call that resetIndex below makes.
	 */
	public void deleteIndex(Object clientdata) throws Exception
	{
		indexer.resetIndex(clientdata);
	}

	public void resetIndex(Object clientdata) throws Exception
	{
		indexer.resetIndex(clientdata);
	}

	public void optimizeIndex(Object clientdata) throws Exception
	{
		indexer.optimizeIndex(clientdata);
	}

	/**
	 * "setConfig" is handled here by copying each property into ixcfg; any other command goes to
	 * the indexer. Every failure is logged and rethrown as a new Exception holding only the text
	 * of the original.
	 */
	public void execute(String command, Object param, Object clientdata)
			throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("IndexServerImpl.execute called: command = " + command);
		}
		try
		{
			if (command == null || command.length() == 0)
			{
				throw new Exception("Invalid command.");
			}
			if (command.equals("setConfig"))
			{
				// param must be a Properties object. Entries whose value is null are skipped.
				Properties props = (Properties) param;
				Enumeration penum = props.propertyNames();
				while (penum.hasMoreElements())
				{
					String key = (String) penum.nextElement();
					String val = props.getProperty(key);
					if (key != null && val != null)
					{
						ixcfg.setProperty(key, val);
					}
				}
			}
			else
			{
				if (cat.isDebugEnabled())
				{
					cat
							.debug("IndexServerImpl.execute: calling indexer.execute...");
				}
				indexer.execute(command, param, clientdata);
			}
		}
		catch (Exception e)
		{
			cat.error("IndexServerImpl.execute: Caught exception: " + e + "; "
					+ e.getMessage());
			throw new Exception("IndexServerImpl.execute: Caught exception: "
					+ e + "; " + e.getMessage());
		}
	}

	public Properties getConfig(Object clientdata) throws Exception
	{
		return ixcfg.getProperties();
	}

	public void setConfig(Properties props, Object clientdata) throws Exception
	{
		ixcfg.setProperties(props);
	}

	/**
	 * clientdata must be a String, or the cast throws.
	 */
	public boolean updateConfig(Object clientdata) throws Exception
	{
		return ixcfg.updateConfig((String) clientdata);
	}

	public static Indexer getIndexer()
	{
		return indexer;
	}

	/**
	 * Replaces the indexer shared by all instances.
	 */
	public static void setIndexer(Indexer ixr)
	{
		indexer = ixr;
	}

	public static IndexServerConfig getConfig()
	{
		return ixcfg;
	}

	public String getState()
	{
		return state;
	}

	public String getMode()
	{
		return mode;
	}

	/**
	 * Switches the mode, with side effects that depend on both the current and the target mode. A
	 * null or unchanged mode returns with nothing done.
	 */
	public void setMode(String smode)
	{
		if (smode == null)
		{
			return;
		}
		if (mode.equals(smode))
		{
			cat.info("IndexServerImpl.setMode: no change in mode.");
			return;
		}
		cat.info("IndexServerImpl.setMode: setting mode to " + smode);

		// Entering READ_ONLY or UPGRADE: the mode is set at once, then the thread sleeps in 500 ms
		// steps until the block manager reports all work done. After that, the indexer resyncs and
		// makes its database read-only. The call blocks for as long as work is in progress. Any
		// exception is logged at debug level only, and the mode stays changed.
		if (smode.equals(READ_ONLY) || smode.equals(UPGRADE))
		{
			mode = smode;
			cat.debug("IndexServerImpl.setMode: checking for active transactions..");
			try
			{
				while (!qmgr.isAllDone())
				{
					try
					{
						cat
								.debug("IndexServerImpl.setMode: going to sleep, waiting for BlockMgr to finish...");
						Thread.sleep(500);
					}
					catch (Exception ex)
					{
					}
				}
				indexer.execute("DRESYNC", null, null);
				indexer.execute("setDbReadOnly", true, null);
			}
			catch (Exception e)
			{
				cat.debug("IndexServerImpl.setMode:caught exception: " + e
						+ ": " + e.getMessage());
			}
		}
		else if (mode.equals(MODIFY_SCHEMA))
		{
			if (smode.equals(READ_WRITE))
			{
				cat
						.info("IndexServerImpl.setMode: mode changed from modifySchema to readWrite: updating schema...");
				try
				{
					// The first call makes sure the instance exists before its flag is cleared.
					IndexUtil.getIndexUtil();
					IndexUtil.initialized = false;
					IndexUtil.getIndexUtil().init();
					cat.info("IndexServerImpl.setMode: initializing indexer...");
					indexer.init(econfig);
				}
				catch (Exception e)
				{
					cat.error("IndexServerImpl.setMode: caught exception: "
							+ e + ": " + e.getMessage());
				}
			}
		}
		else if (mode.equals(READ_ONLY) || mode.equals(UPGRADE))
		{
			try
			{
				if (indexer != null)
				{
					indexer.execute("setDbReadOnly", false, null);
				}
			}
			catch (Exception e)
			{
				cat.error("IndexServerImpl.setMode: caught exception: " + e
						+ ": " + e.getMessage());
			}
		}
		// Reached on every path past the early returns, so the mode changes even when a step above
		// failed.
		mode = smode;
		cat.info("IndexServerImpl.setMode: done.");
	}

	public static boolean canIndexContent()
	{
		return (indexContent);
	}

	public static void setException(Exception e)
	{
		exp = e;
	}

	/**
	 * Closes the block manager, then the indexer, then the change receiver, and nulls each one. If
	 * one close throws, the closes after it are skipped and the error is swallowed. The server is
	 * left uninitialized, so a later start (the web app restarts a service whose license comes
	 * back) builds them again; the mode is left as it was.
	 */
	public void stop()
	{
		initialized = false;
		state = STOPPING;
		try
		{
			if (qmgr != null)
			{
				qmgr.close();
				qmgr = null;
			}
			if (indexer != null)
			{
				indexer.close(null);
				indexer = null;
			}
			if (chrcvr != null)
			{
				chrcvr.close();
				chrcvr = null;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Reads Indexer/Properties/classname from the given element. When the element is null, it
	 * reads the same path under the IndexServer root of the config file. It returns null when the
	 * path is missing. Parse and file errors are logged and rethrown with the message text only.
	 */
	private String getIndexerClassname(Element ecfg) throws Exception
	{
		String cls = null;
		try
		{

			if (ecfg != null)
			{
				Element eix = ecfg.getChild("Indexer");
				Element exp = eix != null ? eix.getChild("Properties") : null;
				cls = exp != null ? exp.getChildText("classname") : null;
			}
			else
			{
				String filename = System.getProperty("com.cymelia.docushare.install")
						+ "/config/IndexServerConfig.xml";
				SAXBuilder builder = JDOMUtil.newSAXBuilder();

				FileInputStream fis = new FileInputStream(filename);
				Document doc = builder.build(fis);

				Element ecls = JDOMUtil.selectElement(doc,
						"/IndexServer/Indexer/Properties/classname");

				if (ecls != null)
				{
					cls = ecls.getText();
				}

				fis.close();
			}
			return (cls);
		}
		catch (Exception e)
		{
			cat.error("IndexServerImpl.getIndexerClassname: caught exception: "
					+ e + ": " + e.getMessage());
			throw new Exception(
					"IndexServerImpl.getIndexerClassname: caught exception: "
							+ e + ": " + e.getMessage());
		}
	}

	/**
	 * Reads the port from Properties/port under the config file's root. An empty or non-numeric
	 * value keeps IndexHttpServer.indexport. Other failures are logged and rethrown.
	 */
	public int getIndexServerPort() throws Exception
	{
		int port = IndexHttpServer.indexport;// default
		try
		{
			String filename = System.getProperty("com.cymelia.docushare.install")
					+ "/config/IndexServerConfig.xml";
			SAXBuilder builder = JDOMUtil.newSAXBuilder();

			FileInputStream fis = new FileInputStream(filename);
			Document doc = builder.build(fis);

			Element root = doc.getRootElement();
			if (root == null)
			{
				throw new Exception("Bad config.");
			}
			Element seprops = root.getChild("Properties");

			Element eport = seprops.getChild("port");

			if (eport != null)
			{
				String sport = eport.getText();

				if (sport != null && sport.length() != 0)
				{
					try
					{
						port = Integer.parseInt(sport);
					}
					catch (Exception e)
					{
					}
				}
			}
			fis.close();

			return (port);
		}
		catch (Exception e)
		{
			cat.error("IndexServerImpl.getIndexServerPort: caught exception: "
					+ e + ": " + e.getMessage());
			throw new Exception(
					"IndexServerImpl.getIndexServerPort: caught exception: " + e
							+ ": " + e.getMessage());
		}
	}

	/**
	 * Parses the config file, returning null on any failure.
	 */
	private Document getConfigDoc()
	{
		Document doc = null;
		try
		{
			String filename = System.getProperty("com.cymelia.docushare.install")
					+ "/config/IndexServerConfig.xml";
			SAXBuilder builder = JDOMUtil.newSAXBuilder();

			FileInputStream fis = new FileInputStream(filename);
			doc = builder.build(fis);
			fis.close();
		}
		catch (Exception e)
		{
			doc = null;
			cat.error("IndexServerImpl.getConfigDoc: caught exception: " + e
					+ ": " + e.getMessage());
		}
		return (doc);
	}

	/**
	 * Dispatches on the name of the first child of <service>, with an optional mode attribute.
	 * Most branches catch their exceptions and answer with a composeResponseDoc reply whose status
	 * is false. A null document returns null.
	 */
	public Document process(Document doc) throws KVException
	{
		if (doc == null)
		{
			return null;
		}

		if (cat.isDebugEnabled())
		{
			cat.debug("IndexServerImpl.process: service command xml = "
					+ IndexUtil.docToString(doc));
		}
		// For example, <service><start mode="readWrite">…</start></service> gives command "start"
		// and mode "readWrite".
		Element ecmd = JDOMUtil.selectElement(doc, "/service/*");
		String command = ecmd.getName();
		String smode = ecmd.getAttributeValue("mode");
		cat.info("IndexServerImpl.process: command = " + command + "; mode = "
				+ smode);

		if (command.equals("start"))
		{
			Element ecfg = JDOMUtil.selectElement(doc,
					"/service/start/config/IndexServer");
			String config = ecfg == null ? null : IndexUtil
					.elementToString(ecfg);

			// The token is stored before init so that getLocale below, and later data calls, can
			// use it.
			token = JDOMUtil.ref(doc, "/service/start/token", "");
			try
			{
				// A start on a running server skips init but still applies the mode and reloads
				// the locale.
				if (!getState().equals(RUNNING))
				{
					init(smode, ecfg);
				}
				else
				{
					cat
							.info("IndexServerImpl.process: start: received start command but the server is already running.");
				}
				if (smode != null)
				{
					cat
							.info("IndexServerImpl.process: start: setting mode to "
									+ smode);
					// After a full init the mode is already set, so this second call only logs
					// that nothing changed. For INSTALL and UPGRADE, init leaves the mode alone
					// and this call sets it.
					setMode(smode);
				}
				// A failure here makes the start reply false, even when init succeeded.
				defaultLocale = getLocale();
				cat
						.debug("IndexServerImpl.process: start: defaultLocale="
								+ defaultLocale);
				return (composeResponseDoc(command, true, null, null));
			}
			catch (Exception se)
			{
				cat.error("IndexServerImpl.process:(start): caught exception: "
						+ se + ": " + se.getMessage(), se);
				return (composeResponseDoc(command, false,
						"start: caught exception", se));
			}
		}
		else if (command.equals("stop"))
		{
			try
			{
				// stop swallows its own errors, so this branch reports success.
				stop();
				try
				{
					Thread.sleep(100);
				}
				catch (Exception e)
				{
				}

				return (composeResponseDoc(command, true, null, null));
			}
			catch (Exception se)
			{
				cat.error("IndexServerImpl.process:(stop): caught exception: "
						+ se + ": " + se.getMessage(), se);
				return (composeResponseDoc(command, false,
						"stop: caught exception", se));
			}
		}
		else if (command.equals("setConfig"))
		{
			try
			{
				cat.info("IndexServerImpl.process:(setConfig): called; mode = "
						+ smode + " with command document "
						+ JDOMUtil.jdomToString(doc, true));

				Element ecfg = JDOMUtil.selectElement(doc,
						"/service/setConfig/config/IndexServer");
				cat
						.info("IndexServerImpl.process:(setConfig): config element is "
								+ JDOMUtil.jdomToString(ecfg, true));

				if (ecfg != null)
				{
					cat.info("IndexServerImpl.process: command = " + command
							+ "; config = " + IndexUtil.elementToString(ecfg));
					// Applies the new config element to the running server; this needs ixcfg and
					// indexer from a prior start.
					setConfig(ecfg, null);
				}
				return (composeResponseDoc(command, true, null, null));
			}
			catch (Exception ce)
			{
				cat
						.error(
								"IndexServerImpl.process:(setconfig): caught exception: "
										+ ce + ": " + ce.getMessage(), ce);
				return (composeResponseDoc(command, false,
						"setconfig: caught exception", ce));
			}
		}
		else if (command.equals("diagnostics"))
		{
			try
			{
				// Returns the <status> document itself, not a <service> wrapper.
				Document statsdoc = getCurrentStatisticsData();
				return (statsdoc);
			}
			catch (Exception se)
			{
				cat.error("IndexServerImpl.process:(diagnostics): caught exception: "
						+ se + ": " + se.getMessage(), se);
				return (composeResponseDoc(command, false,
						"diagnostics: caught exception", se));
			}
		}
		else if (command.equals("changeMode"))
		{
			cat.info("IndexServerImpl.process:(changeMode): called; mode = "
					+ smode);

			try
			{
				// An empty or missing mode is accepted with no change. When the server is not
				// running, init runs with no config element, so it reuses the stored econfig or
				// falls back to the config file.
				if (smode != null && smode.length() != 0)
				{
					if (!getState().equals(RUNNING))
					{
						init(smode, null);
					}
					else
					{
						setMode(smode);
					}
				}
				return (composeResponseDoc(command, true, null, null));
			}
			catch (Exception se)
			{
				cat.error(
						"IndexServerImpl.process:(changeMode): caught exception: "
								+ se + ": " + se.getMessage(), se);
				return (composeResponseDoc(command, false,
						"changeMode: caught exception", se));
			}
		}
		else if (command.equals("checkConfig"))
		{
			// Only checks that an indexer class name is present; the class is not loaded or
			// verified.
			Element ecfg = JDOMUtil
					.selectElement(doc,
							"/service/checkConfig/config/IndexServer/Indexer/Properties/classname");
			if (ecfg != null)
			{
				return (composeResponseDoc(command, true, null, null));
			}
			return (composeResponseDoc(command, false, "Invalid config",
					null));
		}
		else if (command.equals("runCommand"))
		{
			try
			{
				// The current reindex job is held by the change receiver, so it persists across
				// calls.
				ReindexJob reindex = ChangeReceiver.getChangeReceiver()
						.getReindex();

				if (cat.isDebugEnabled())
				{
					cat
							.debug("IndexServerImpl.process: runCommand: reindex = "
									+ reindex);
				}
				Element ecommand = ecmd.getChild("command");
				List elist = ecommand == null ? null : ecommand.getChildren();
				// Only the first child of <command> is read, and its element name is the
				// subcommand. A <command> with no children makes get(0) throw, which ends in the
				// runCommand failure reply.
				Element eparam = elist == null ? null : (Element) elist.get(0);
				if (eparam == null)
				{
					return (composeResponseDoc(command, false, "No command.",
							null));
				}

				String cmd = eparam.getName();
				if (cat.isDebugEnabled())
				{
					cat.debug("IndexServerImpl.process: runCommand: cmd = "
							+ cmd);
				}

				// Subcommands that start a job require READ_WRITE mode.
				if (cmd.equals("index_all") || cmd.equals("index")
						|| cmd.equals("recover") || cmd.equals("reindexSince"))
				{
					if (!mode.equals(READ_WRITE))
					{
						cat
								.info("IndexServerImpl.process: Invalid command. IndexServer is NOT in R/W mode. Exiting.");
						return (composeResponseDoc(command, false,
								"Invalid command. IndexServer is NOT in R/W mode.",
								null));
					}

					if (reindex != null)
					{
						// Status 2 is treated as a running job and blocks a new start. Any other
						// existing job is stopped and closed before it is replaced.
						if (reindex.status == 2)
						{
							cat
									.info("IndexServerImpl.process: reindex job is running. Exiting.");
							return (composeResponseDoc(command, false,
									"Re-index job is running. Stop running job first.",
									null));
						}
						cat
								.info("IndexServerImpl.process: closing current reindex job...");
						reindex.stopJob();
						reindex.close();
						reindex = null;
					}
					// Parameters come from the <params> child of the subcommand element, and are
					// null when it has none.
					Map params = eparam == null ? null : getParams(eparam);
					cat.info("IndexServerImpl.process: instantiating ReindexJob...");
					reindex = new ReindexJob(cmd, params);

					// The new job is registered before it starts, so getReindexStatus and stop can
					// see it at once.
					ChangeReceiver.getChangeReceiver().setReindex(reindex);

					cat.info("IndexServerImpl.process: starting ReindexJob...");
					reindex.start();

					cat.info("IndexServerImpl.process: " + cmd + ": Started.");
					// wait until the job is done or has reached the running state
					while (!reindex.isDone())
					{
						if (reindex.status == 2)
						{
							break;
						}
						try
						{
							Thread.sleep(1000);
						}
						catch (Exception e)
						{
						}
					}
					cat.info("IndexServerImpl.process: returning to client.");
					return (composeClientResponseDoc("OK", null));
				}
				else if (cmd.equals("stop"))
				{
					cat.info("IndexServerImpl.process: " + cmd + ": Started.");
					// With no job present, stop just replies OK.
					if (reindex != null)
					{
						reindex.stopJob();
					}
					cat.info("IndexServerImpl.process: " + cmd + ": Done.");

					return (composeClientResponseDoc("OK", null));
				}
				else if (cmd.equals("getReindexStatus"))
				{
					if (cat.isDebugEnabled())
					{
						cat
								.debug("IndexServerImpl.process: " + cmd
										+ ": called; reindex = " + reindex);
					}
					// Without a job, the reply uses the <service> format rather than the
					// <response> format.
					if (reindex == null)
					{
						return (composeResponseDoc(command, false,
								"Not initialized.", null));
					}
					Element estat = reindex.getReindexStatus();
					return (composeClientResponseDoc(null, estat));
				}
				else if (cmd.equals("validateHandles"))
				{
					if (cat.isDebugEnabled())
					{
						cat.debug("IndexServerImpl.process: " + cmd
								+ " called...");
					}
					try
					{
						indexer.execute("validateHandles", null, null);
						return (composeClientResponseDoc("OK", null));
					}
					catch (Exception se)
					{
						cat
								.error(
										"IndexServerImpl.process:(validateHandles): caught exception: "
												+ se + ": " + se.getMessage());
						return (composeResponseDoc(command, false,
								"validateHandles: caught exception", se));
					}
				}
				else if (cmd.equals("execute"))
				{
					if (cat.isDebugEnabled())
					{
						cat.debug("IndexServerImpl.process: " + cmd
								+ " called...");
					}
					Map params = eparam == null ? null : getParams(eparam);
					if (params == null)
					{
						return (composeResponseDoc(command, false,
								"No execute command found.", null));
					}
					// The "command" parameter names the operation: getmimetypes, getclasses or
					// delete. Any other value gets a "Not supported" reply.
					String scmd = (String) params.get("command");
					if (cat.isDebugEnabled())
					{
						cat
								.debug("IndexServerImpl.process: execute command = "
										+ scmd);
					}

					if (scmd.equals("getmimetypes") == true)
					{
						Map map = ixcfg.getMimetypes();

						Document mimedoc = mapToDocument(map);
						if (mimedoc == null)
						{
							return (composeResponseDoc(command, false,
									"No mimetypes found.", null));
						}
						return (mimedoc);
					}
					else if (scmd.equals("getclasses"))
					{
						Vector vcls = IndexUtil.getIndexUtil()
								.getSearchableClassnames();
						Document clsdoc = vectorToDocument(vcls);
						if (clsdoc == null)
						{
							return (composeResponseDoc(command, false,
									"No searchable classes found.", null));
						}
						return (clsdoc);
					}
					else if (scmd.equals("delete"))
					{
						// Handles arrive as comma-separated text, which is turned into a vector
						// and then one delete job.
						String handlescsv = (String) params.get("handles");
						Vector vhs = IndexUtil.csvToVector(handlescsv);

						JobData job = createDeleteJob(vhs);

						// Resubmits every 200 ms until the indexer accepts the job, then polls
						// every 500 ms until it finishes, so the request thread blocks the whole
						// time. The job's stored exception decides the reply.
						while (indexer.submit(job, null) == false)
						{
							try
							{
								Thread.sleep(200);
							}
							catch (Exception e)
							{
							}
						}
						Exception je = null;
						while (true)
						{
							try
							{
								Thread.sleep(500);
							}
							catch (Exception e)
							{
							}
							if (job.isDone())
							{
								break;
							}
						}
						je = job.getException();

						if (je == null)
						{
							return (composeClientResponseDoc("OK", null));
						}
						return (composeResponseDoc(command, false, scmd
								+ ":caught exception", je));
					}

					return (composeResponseDoc(command, false, scmd
							+ ":Not supported.", null));
				}
				else
				{
					if (cat.isDebugEnabled())
					{
						cat.debug("IndexServerImpl.process: invalid command = "
								+ cmd);
					}

					return (composeResponseDoc(command, false, cmd
							+ ":Invalid Command.", null));
				}
			}
			catch (Exception ce)
			{
				cat
						.error(
								"IndexServerImpl.process: runCommand: caught exception: "
										+ ce + ": " + ce.getMessage());
				return (composeResponseDoc(command, false,
						"runCommand: caught exception", ce));
			}
		}
		else if (command.equals("getConfigSchema"))
		{
			// A fixed reply pointing at the config schema asset in RNC form; it needs no server
			// state.
			Element eService = new Element("service");
			Element eCmd = new Element("getConfigSchema");
			eCmd.addContent(new Element("status").addContent("true"));
			Element eSchema = new Element("schema");
			eSchema.setAttribute("type", "rnc");
			eSchema
					.setAttribute("src",
							"shadow:/asset/elfbase.index/rnc/KVIndexConfig.rnc");
			eCmd.addContent(eSchema);
			eService.addContent(eCmd);

			return new Document(eService);
		}
		else
		{
			cat.info("IndexServerImpl.process: not implemented.");
			return (composeResponseDoc(command, false, "Not implemented.",
					null));
		}
	}

	/**
	 * Builds
	 * <service><command><status>true|false</status><errorMessage/>[<exception>…]</command></service>.
	 * errorMessage is always present and is empty when no message is given. The stacktrace element
	 * is added with no text.
	 */
	private Document composeResponseDoc(String command, boolean success,
			String errorMessage, Exception e)
	{
		Element esvc = new Element("service");
		Document respdoc = new Document(esvc);

		// The command name becomes the element name.
		Element ecmd = new Element(command);
		esvc.addContent(ecmd);

		Element estat = new Element("status");
		estat.setText(success ? "true" : "false");
		ecmd.addContent(estat);

		Element erm = new Element("errorMessage");
		if (errorMessage != null)
		{
			erm.setText(errorMessage);
		}
		ecmd.addContent(erm);

		if (e != null)
		{
			Element exc = new Element("exception");
			ecmd.addContent(exc);
			Element exm = new Element("exceptionMessage");
			exm.setText(e.toString());
			exc.addContent(exm);
			Element est = new Element("stacktrace");
			exc.addContent(est);
		}
		return (respdoc);
	}

	/**
	 * Builds <response> with optional <status> text and an optional result element. When both are
	 * null, the reply is an empty <response>.
	 */
	private Document composeClientResponseDoc(String status, Element result)
	{
		Element eresp = new Element("response");
		Document respdoc = new Document(eresp);

		if (status != null)
		{
			Element estat = new Element("status");
			eresp.addContent(estat);
			estat.setText(status);
		}
		if (result != null)
		{
			// JDOM rejects an element that already has a parent, so result must be detached.
			eresp.addContent(result);
		}

		return (respdoc);
	}

	/**
	 * Turns each child of <params> into a name-to-text entry. For example,
	 * <params><command>delete</command><handles>a,b</handles></params> gives {command=delete,
	 * handles=a,b}. It returns null when the element, <params> or its children are missing. A
	 * repeated name keeps the last value.
	 */
	private Map getParams(Element elem) throws Exception
	{
		Map pmap = null;
		if (elem == null)
		{
			return (null);
		}

		Element eparams = elem.getChild("params");
		if (eparams == null)
		{
			return (null);
		}

		List plist = eparams.getChildren();
		if (plist == null || plist.size() == 0)
		{
			return (null);
		}
		pmap = new HashMap();
		for (Iterator pit = plist.iterator(); pit.hasNext();)
		{
			Element eparam = (Element) pit.next();
			String pname = eparam.getName();
			String pval = eparam.getText();
			cat.info("getParams: pname = " + pname + "; pval = " + pval);
			if (pname != null && pname.length() != 0)
			{
				pmap.put(pname, pval);
			}
		}
		if (pmap.size() == 0)
		{
			pmap = null;
			return (null);
		}
		return (pmap);
	}

	/**
	 * Re-applies the config in order: config object, indexer, block manager, a rebuilt IndexUtil,
	 * then logging and verbose. A null element does nothing. It needs a prior start, since ixcfg
	 * and indexer are used directly.
	 */
	public void setConfig(Element ecfg, Object clientdata) throws Exception
	{
		if (ecfg == null)
		{
			return;
		}
		ixcfg.init(ecfg);
		indexer.refreshConfigData(ecfg);
		BlockMgr.getBlockMgr().updateConfigData();

		IndexUtil.getIndexUtil();
		IndexUtil.initialized = false;
		IndexUtil.getIndexUtil().init();

		boolean newseplog = separateLog(ecfg);
		// Turning separate logging on routes cat to the "indexServer" file logger through
		// startupLogging; turning it off points cat back at the class logger. The flag is stored
		// first because startupLogging returns early when it is false.
		if (newseplog != separatelog)
		{
			separatelog = newseplog;
			cat = Logger.getLogger(IndexServerImpl.class);
			// now initialize new log
			if (separatelog)
			{
				startupLogging(ecfg);
			}
		}

		verbose = isVerbose(ecfg);
	}

	/**
	 * True only for a Properties/separateLog child whose text is exactly "true". Text such as "
	 * true" or "TRUE" gives false, as does a null config.
	 */
	private boolean separateLog(Element econfig)
	{

		if (econfig == null)
		{
			return false;
		}

		Element eprops = econfig.getChild("Properties");
		Element esl = (eprops == null ? null : eprops
				.getChild("separateLog"));

		if (esl == null)
		{
			return false;
		}

		String val = esl.getText();
		if (val != null && val.equals("true"))
		{
			return true;
		}

		return false;
	}

	/**
	 * Same rule, for the Properties/verbose child.
	 */
	private boolean isVerbose(Element econfig)
	{
		if (econfig == null)
		{
			return false;
		}

		Element eprops = econfig.getChild("Properties");
		Element esl = (eprops == null ? null : eprops.getChild("verbose"));

		if (esl == null)
		{
			return false;
		}

		String val = esl.getText();
		if (val != null && val.equals("true"))
		{
			return true;
		}

		return false;
	}

	/**
	 * Sets up a log4j rolling file appender at logs/IndexServer.log under the install directory
	 * and binds the "indexServer" logger to it. It returns at once unless separatelog is already
	 * true.
	 */
	private void startupLogging(Element ecfg) throws Exception
	{
		String logfile = null;
		if (!separatelog)
		{
			return;
		}
		// Logged before cat is switched, so this line goes to the previous logger.
		cat.info("IndexServerImpl.startupLogging: start...");

		cat = LogManager.getLogger("indexServer");

		logfile = System.getProperty("com.cymelia.docushare.install")
				+ "/logs/IndexServer.log";

		File logf = new File(logfile);
		// A missing file is created here. Failures in this step are thrown directly, outside the
		// wrapping catch below.
		if (!logf.exists())
		{
			logf.createNewFile();
		}

		try
		{
			LoggingUtil logu = LoggingUtil.getInstance();

			// Size limits come from LoggingUtil; for example, maxSize 10 becomes "10MB".
			int maxSize = logu.getMaxSize();
			int maxIndex = logu.getMaxIndex();
			// The level configured for this class name is applied to the indexServer logger after
			// configuration.
			Level logLevel = logu.getLogLevel("com.cymelia.docushare.elf.index.server.IndexServerImpl");
			Properties log4jprops = new Properties();
			log4jprops.setProperty("log4j.logger.indexServer", "info, index");
			log4jprops.setProperty("log4j.appender.index",
					"org.apache.log4j.RollingFileAppender");
			log4jprops.setProperty("log4j.appender.index.File", logfile);
			log4jprops.setProperty("log4j.appender.index.MaxFileSize", ""
					+ maxSize + "MB");
			log4jprops.setProperty("log4j.appender.index.MaxBackupIndex", ""
					+ maxIndex);
			log4jprops.setProperty("log4j.appender.index.layout",
					"org.apache.log4j.PatternLayout");
			log4jprops.setProperty(
					"log4j.appender.index.layout.ConversionPattern",
					"%d{yyyy-MM-dd HH:mm:ss} [%t] %-5p - %m%n");
			log4jprops
					.setProperty(
							"log4j.additivity.com.xerox.docushare.elf.index.server",
							"false");

			PropertyConfigurator.configure(log4jprops);

			cat.setLevel(logLevel);
			cat.info("IndexServerImpl.startupLogging: separateLog = "
					+ separatelog);
			cat.info("IndexServerImpl.startupLogging: verbose = " + verbose);
		}
		catch (Exception e3)
		{
			cat.error("IndexServerImpl.startupLogging: Caught Exception: "
					+ e3);
			throw new Exception(
					"IndexServerImpl.startupLogging: Caught Exception: ", e3);
		}
	}

	/**
	 * Asks the shadow session for events with the getEvents command, passing count as
	 * numberOfEvents. Elapsed time is logged when debug or BlockMgr.timing is on. Errors are
	 * logged and rethrown.
	 */
	public Document getExpungedObjects(int count) throws Exception
	{
		try
		{
			long t0 = System.currentTimeMillis();

			Map map = new HashMap();
			map.put("command", "getEvents");
			map.put("numberOfEvents", count);
			Document doc = (Document) shadowSessionIndexUtilFactory.create(token, map)
					.execute();


			long t1 = System.currentTimeMillis();
			if (cat.isDebugEnabled() || BlockMgr.timing)
			{
				cat
						.info("IndexServerImpl.getExpungedObjects: elapsed time = "
								+ (t1 - t0) + " ms.");
			}

			if (cat.isDebugEnabled() && BlockMgr.verbose)
			{
				cat.debug("IndexServerImpl.getExpungedObjects: returned doc = "
						+ IndexUtil.docToString(doc));
			}

			return doc;
		}
		catch (Exception e)
		{
			cat.error("IndexServerImpl.getExpungedObjects: caught exception: "
					+ e + ": " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Sends the events document back with commitEvents and returns the count the session reports,
	 * unboxed from an Integer.
	 */
	public int commitExpungedEvents(Document doc) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("IndexServerImpl.commitExpungedEvents called...");
		}
		long t0 = System.currentTimeMillis();
		int committed = 0;

		Map map = new HashMap();
		map.put("command", "commitEvents");
		map.put("eventsDoc", doc);
		committed = (Integer) shadowSessionIndexUtilFactory.create(token, map).execute();

		long t1 = System.currentTimeMillis();
		if (cat.isDebugEnabled() || BlockMgr.timing)
		{
			cat.debug("IndexServerImpl.commitExpungedEvents: committed = "
					+ committed + "; elapsed time = " + (t1 - t0) + " ms.");
		}
		return committed;
	}

	/**
	 * Starts at offset 0 with no change-time filter.
	 */
	public Document getObjectsToIndex(int size) throws Exception
	{
		return getObjectsToIndex(0, size, null);
	}

	public Document getObjectsToIndex(int offset, int size, String changeTime)
			throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("IndexServerImpl.getObjectsToIndex called. Size=" + size);
		}

		// build the sparql query to execute
		String spql = IndexUtil.getIndexUtil().getObjectsToIndexSparql(offset,
				size, changeTime);

		return searchDb(spql);
	}

	/**
	 * Runs a SPARQL query through the shadow session as a UTF-8 stream and returns the result
	 * document. A null or empty query returns null.
	 */
	public Document searchDb(String query) throws Exception
	{
		Document doc = null;
		if (cat.isDebugEnabled() && BlockMgr.verbose)
		{
			cat
					.debug("IndexServerImpl.searchDb called...sparql query = "
							+ query);
		}
		if (query == null || query.length() == 0)
		{
			return null;
		}
		// try to extract sparqlGenQueryName for performance monitoring
		String tag = null;
		// For a query that begins with #sparqlGenQueryName, the first quoted text becomes the
		// timing tag. For example, #sparqlGenQueryName "objectsToIndex" gives the tag
		// objectsToIndex.
		if (query.startsWith("#sparqlGenQueryName") == true)
		{
			int x, y;
			x = query.indexOf("\"");
			y = query.indexOf("\"", x + 1);
			if (x != -1)
			{
				tag = query.substring(x + 1, y);
			}
		}
		try
		{
			long t0 = System.currentTimeMillis();
			InputStream spqlStream = IOUtils.toInputStream(query, "UTF-8");

			Map map = new HashMap();
			map.put("command", "searchdb");
			map.put("query", spqlStream);
			doc = (Document) shadowSessionIndexUtilFactory.create(token, map).execute();

			if (cat.isDebugEnabled() && BlockMgr.verbose)
			{
				cat.debug("IndexServerImpl.getObjectsToIndex: return doc = "
						+ IndexUtil.docToString(doc));
			}

			long t1 = System.currentTimeMillis();
			if (BlockMgr.timing || cat.isDebugEnabled())
			{
				cat.info("IndexServerImpl.searchDb[" + tag
						+ "]: elapsed time = " + (t1 - t0) + " ms.");
			}
			spqlStream.close();
			spqlStream = null;
		}
		catch (Exception e)
		{
			cat.error("IndexServerImpl.searchDb: caught exception: " + e
					+ ": " + e.getMessage());
			throw e;
		}
		return doc;
	}

	/**
	 * Fetches the class schema resource through the shadow session.
	 */
	public Document getSchema() throws Exception
	{
		Map map = new HashMap();
		map.put("command", "get");
		map.put("uri", "shadow:/falcon/schema/classes");
		return (Document) shadowSessionIndexUtilFactory.create(token, map).execute();
	}

	/**
	 * Reads the default language-pack locale and keeps the part before the first hyphen, so
	 * "en-US" gives "en". It falls back to "en" when no locale is marked default.
	 */
	public String getLocale() throws Exception
	{
		Map map = new HashMap();
		map.put("command", "get");
		map.put("uri", "shadow:/elf/languagePacks");
		Document doc = (Document) shadowSessionIndexUtilFactory.create(token, map).execute();

		cat.debug("IndexServerImpl.getLocale: "
				+ JDOMUtil.jdomToString(doc, true));

		String locale = JDOMUtil.ref(doc,
				"languagePackLocales/locale[@default='true']", "en");

		// strip off the country information
		int i = locale.indexOf('-');
		if (i != -1)
		{
			locale = locale.substring(0, i);
		}

		return locale;
	}

	public void setProperties(Document doc) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("IndexServerImpl.setProperties called...");
		}

		Map map = new HashMap();
		map.put("command", "setProperties");
		map.put("propsDoc", doc);
		shadowSessionIndexUtilFactory.create(token, map).execute();

		if (cat.isDebugEnabled())
		{
			cat.debug("IndexServerImpl.setProperties: done.");
		}
	}

	/**
	 * The session result must be a File; its absolute path is returned.
	 */
	public String getContentFilePath(URI uri) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("IndexServerImpl.getFilePathFromURI called...");
		}

		Map map = new HashMap();
		map.put("command", "getContentFile");
		map.put("uri", uri);

		File file = (File) shadowSessionIndexUtilFactory.create(token, map).execute();

		String filepath = file.getAbsolutePath();

		if (cat.isDebugEnabled())
		{
			cat.debug("IndexServerImpl.getFilePathFromURI: done.");
		}
		return filepath;
	}

	/**
	 * Posts the XML text to the given URI and returns the session's reply document.
	 */
	public Document post(String uri, String xml) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("IndexServerImpl.post called...");
		}

		Map map = new HashMap();
		map.put("command", "post");
		map.put("uri", uri);
		map.put("xml", xml);
		Document doc = (Document) shadowSessionIndexUtilFactory.create(token, map).execute();

		if (cat.isDebugEnabled())
		{
			cat.debug("IndexServerImpl.post: done.");
		}
		return doc;
	}

	/**
	 * Builds <mimetypes> with one <mimetype name indexable> per entry, and every value must be a
	 * String. It returns null for a null or empty map, so the caller can reply "No mimetypes
	 * found."
	 */
	private Document mapToDocument(Map map)
	{
		if (map == null || map.size() == 0)
		{
			return null;
		}
		Element emimes = new Element("mimetypes");
		Document doc = new Document(emimes);

		Set keys = map.keySet();
		for (Iterator it = keys.iterator(); it.hasNext();)
		{
			String mtype = (String) it.next();
			String val = (String) map.get(mtype);
			Element emime = new Element("mimetype");
			emime.setAttribute("name", mtype);
			emime.setAttribute("indexable", val);
			emimes.addContent(emime);
		}

		return doc;
	}

	/**
	 * Same shape for class names, as <classes> with <class name> children; null for an empty or
	 * null vector.
	 */
	private Document vectorToDocument(Vector classes)
	{
		if (classes == null || classes.size() == 0)
		{
			return null;
		}
		Element ecls = new Element("classes");
		Document doc = new Document(ecls);
		for (int i = 0; i < classes.size(); ++i)
		{
			String cls = (String) classes.elementAt(i);
			Element ecl = new Element("class");
			ecl.setAttribute("name", cls);
			ecls.addContent(ecl);
		}

		return doc;
	}

	/**
	 * Makes one JobEntry per handle in a type 2 job; returns null when there are no handles.
	 */
	private JobData createDeleteJob(Vector handles) throws Exception
	{
		if (handles == null || handles.size() == 0)
		{
			return null;
		}

		Vector vje = new Vector();
		for (int i = 0; i < handles.size(); ++i)
		{
			String handle = (String) handles.elementAt(i);
			JobEntry je = new JobEntry(handle);
			vje.addElement(je);
		}

		// job type 2: delete
		return (new JobData(vje, 2));

	}

	/**
	 * Prints the static server, which is null unless an instance has been built in this process,
	 * then starts the HTTP server.
	 */
	public static void main(String[] args)
	{
		System.out.println("IndexServerImpl.main called...\n");
		try
		{
			IndexServerImpl server = getServer();
			System.out.println("IndexServerImpl.main: server = " + server);

			IndexHttpServer.getServer().startHttpServer();
		}
		catch (Exception e)
		{
			cat.error("IndexServerImpl.main: Caught Exception: " + e + ": "
					+ e.getMessage());
		}
	}

}
