package com.cymelia.docushare.exporter;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Remote-callable exporter for content and metadata, configured from DSContentExporter.xml. Obtain
 * it through getExporter so that one instance is bound in the registry; exportContent is
 * synchronized because the transfer objects and the timeStamp field are shared between calls.
 */
public class DSContentExporter extends UnicastRemoteObject implements IConfigurable {
	
	// Here's our private member variables
	private static DSContentExporter exporter = null;
	private DSContentExporterConfigBean config = null;
	private DSLogger logger = null;
	private SftpTransfer sftpTransfer = null;
	private FtpTransfer ftpTransfer = null;
	private SmbTransfer smbTransfer = null;
	private HttpTransfer httpTransfer = null;
	private String TMPDIR = "";	// temp directory to build transfer files prior to the upload 
	private static final int FILEBYTEBUFFERSIZE = 1*1024*1024; // prefer to be a multiple of 1MB.
    private final static String eol = System.getProperty("line.separator");
    private String timeStamp = "";
	

	/**
	 * Default constructor - don't instance this class - use the static getExporter() instead.
	 * 
	 * @exception RemoteException
	 */
	public DSContentExporter() throws RemoteException {
		super();
		// Any new instance clears the shared reference. It is published again only by initialize
		// or by getExporter after initialize returns.
		exporter = null;
		logger = null;
		config = null;
		sftpTransfer = new SftpTransfer();
		ftpTransfer = new FtpTransfer();
		smbTransfer = new SmbTransfer();
		httpTransfer = new HttpTransfer();
	}
	
	
	/**
	 * Static method to get a reference to the Exporter; the Exporter is created
	 * and initialized on the first call only.
	 * 
	 * @param log Instance of a DSLogger implementation.
	 * @exception com.cymelia.docushare.DSException
	 */
	public static DSContentExporter getExporter(DSLogger log) throws DSException {
		if (exporter == null) {
			DSContentExporter created = null;
			try {
				created = new DSContentExporter();
			} catch (Exception e) {
				throw new DSException(DSException.INIT_FAILED, e);
			}
			// If initialize throws, the exception propagates and exporter is not assigned here.
			created.initialize(log);
			exporter = created;
		}
		return exporter;
	}

	/**
	 * Loads the config file and binds this object into the RMI registry.
	 * 
	 * @param logger Instance of a DSLogger implementation.
	 * @exception DSException
	 */
	public void initialize(DSLogger logger) throws DSException {
		// first load the config file, if any
		try {
			// A missing or broken config file is not fatal. config stays null, and later calls
			// reload it through assureConfigPresent.
			loadConfig();
		} catch (Exception e) {
			// This uses the parameter, because the logger field is only assigned after the
			// registry export succeeds.
			logger.error("DSContentExporter: Could not load config file, continuing without it.  This was the exception: " 
					+ e.getClass().getName() + " with message: " + e.getMessage());
			config = null;
		}
		// now bind to the RMI registry
		try {
			logger.debug("Binding DSContentExporter under this names: DSContentExporter2");
			DSConnect.export("DSContentExporter", ServiceLocator.CONFIG, this);
			exporter = this;
			this.logger = logger;
			String dsdir = DSMainConstants.DOCUSHARE_DIR;
			if (dsdir != null) {
				// TMPDIR ends with a separator so file names can be appended directly. If
				// DOCUSHARE_DIR is null, TMPDIR stays empty and temporary files are created
				// relative to the working directory.
				TMPDIR = dsdir + File.separator + "tmp" + File.separator;
				logger.info("DSContentExporter.initialize: TMPDIR=\"" + TMPDIR + "\"");
			}
		} catch (Exception e) {
			logger.error("DSContentExporter failed to bind to RMI registry");
			e.printStackTrace();
			throw new DSException(DSException.INIT_FAILED, 
					"DSContentExporter failed to initialize", e);
		}
		logger.debug("DSContentExporter bound in registry");
	}

	/**
	 * Loads the XML config file from the default config location.
	 * 
	 * @exception DSException
	 */
	private void loadConfig() throws DSException {
		loadConfig(DSUtil.getConfigLocation("DSContentExporter.xml"));
	}

	/**
	 * Loads the XML config file with the given name.
	 * 
	 * @param configFileName
	 * @exception DSException
	 */
	private void loadConfig(String configFileName) throws DSException {
		try {
			XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// don't resolve external entities or DTDs
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			TargetContentHandler contentHandler = new TargetContentHandler();
		    reader.setContentHandler(contentHandler);
		    InputSource inputSource = new InputSource(new FileInputStream(new File(configFileName)));
		    reader.parse(inputSource);
		    // config is replaced only after a complete parse. On any failure the previous value is
		    // kept and a DSException is thrown.
		    config = contentHandler.getConfigBean();
		} catch (Exception e) {
System.out.println("Caught this exception loading the config bean from this file name: " + configFileName + ": " + e.getClass().getName() + " with message: " + e.getMessage());
			throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, "Caught this exception loading the config bean from this file name: " + configFileName, e);
		}
	}
	
	/**
	 * Guaranteed return with non-null config variable or an exception.
	 */
	private void assureConfigPresent() throws DSException {
		// This reloads from disk only while config is null. A failed load propagates as
		// DSException, so callers never continue with a null config.
		if (config == null) {
			loadConfig();
		}
	}

	/** 
	 * Returns an instance of DSContentExporterConfigBean upon successful authentication.
	 * 
	 * @param credential The string "123" is required as a credential.
	 * @return java.lang.Object which is an instance of DSContentExporterConfigBean.
	 * @exception Exception
	 */
	@Override
	public Object getConfig(Object credential) throws Exception {
		// Calling equals on the literal keeps a null credential from throwing
		// NullPointerException; it is rejected like any other mismatch.
		if (!"123".equals(credential)) {
			throw new Exception("Invalid credential");
		}
		assureConfigPresent();
		return config;
	}

	/**
	 * Doesn't require authentication, nor does it throw an Exception.  You might
	 * get a null DSContentExporterConfigBean if something went wrong.
	 * 
	 * @return com.cymelia.docushare.exporter.DSContentExporterConfigBean
	 */
	protected DSContentExporterConfigBean getConfig() {
		return config;
	}
	
	/**
	 * Save new config bean to the storage, requires "123" credential.
	 * Does best effort to detect if the exporter targets change; if so, it writes the new
	 * configuration out and logs it to the log file.
	 * 
	 * @param configData Must be an instance of DSContentExporterConfigBean.
	 * @param credential Always "123".
	 */
	@Override
	public void setConfig(Object configData, Object credential) throws Exception {
		this.setConfig(configData, credential, false);
	}
	
	/**
	 * Save new config bean to the storage, requires "123" credential.
	 * Does best effort to detect if the exporter targets change; if so, it writes the new
	 * configuration out and logs it to the log file.
	 * 
	 * @param configData Must be an instance of DSContentExporterConfigBean.
	 * @param credential Always "123".
	 * @param forceSave true to save the configuration even if no target change is detected
	 */
	public void setConfig(Object configData, Object credential, boolean forceSave) throws Exception {

		// Verify credential
		if (!"123".equals(credential))
			throw new Exception("Invalid credential");
		
		try {
			// first need the current/old config from the same file we are going to overwrite,
			// so that we have it to compare with
			assureConfigPresent();
		} catch (Exception e) {
			logger.error("DSContentExporter.setConfig: Cannot load current config, but continuing to set the new one anyway.");
		}
		
		DSContentExporterConfigBean newConfig = (DSContentExporterConfigBean) configData;
		ArrayList newBeans = newConfig.getExportTargetBeans();
		
		// A null target list leaves both the file and the in-memory config untouched.
		if (newBeans == null) {
			return;
		} else {
			// continue only if there's something to write out
			try {
				// With no current config, the new one always counts as changed. An exception from
				// the comparison propagates before the file is touched.
				boolean isTargetBeansChanged = config == null
						|| detectTargetBeansChanges( config.getExportTargetBeans(), newBeans );
System.out.println("return value of detectTargetBeansChanges : " + isTargetBeansChanged);
				// An unchanged target list is not rewritten unless forceSave is set.
				if (!forceSave && config != null && !isTargetBeansChanged) {
					return;
				}
			} catch (Exception ex) {
				logger.error("DSContentExporter.setConfig() detectTargetBeansChanges: " + ex);
				throw ex;
			}					
		}
		// now write the new one out to disk
		String configFileName = DSUtil.getConfigLocation("DSContentExporter.xml");
		File xmlFile = new File(configFileName);
		// Opening the stream truncates the existing file before any line is written. Autoflush
		// pushes each println through to the file.
		PrintWriter xmlOut = new PrintWriter(
				new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF8"), true);
		StringBuffer msgBuffer = new StringBuffer();	// keep track of info to store in the log file
		writeXMLBuffer(xmlOut, msgBuffer, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		writeXMLBuffer(xmlOut, msgBuffer, "<DSContentExporterTargets>");
		Iterator itr = newBeans.iterator();
		while (itr.hasNext()) {
			// The file body is whatever each bean's toString returns, and loadConfig later parses
			// it with TargetContentHandler. The two must stay compatible.
			writeXMLBuffer(xmlOut, msgBuffer, ((ExportTargetBean)itr.next()).toString());
		}
		writeXMLBuffer(xmlOut, msgBuffer, "</DSContentExporterTargets>");
		logger.info(configFileName + " is updated:" + eol + msgBuffer);
		// The in-memory config switches to the new bean only after every line has been written.
		config = newConfig;	// commit new config bean to storage
	}
	
	/**
	 * Writes a line to the config file and records it for the log message.
	 */
	private void writeXMLBuffer(PrintWriter xmlOut, StringBuffer msgBuffer, String msg) {
		xmlOut.println(msg);
		msgBuffer.append(msg).append(eol);
	}
	
	/**
	 * Update DSContentExporter.xml in the config directory from the one in a previous config directory,
	 * so that the former exporter configuration is kept.
	 * 
	 * @return boolean true if upgraded successfully, false otherwise
	 */
	public boolean updateConfig(String previousConfigDir) throws Exception {
		
		String oldConfigFile = previousConfigDir + File.separator + "DSContentExporter.xml";
		System.out.println("DSContentExporter.updateConfig() "
				+ "Loading the bean from the old file: " + oldConfigFile);
		loadConfig(oldConfigFile);
		System.out.println("Saving the bean to normal DSContentExporter.xml");
		// loadConfig has already made config the old file's bean. Comparing it with itself would
		// find no change, so forceSave is needed to write it out.
		setConfig(config, "123", true);
		return true;	
	}
	
	/**
	 * Given two lists of ExportTargetBean, determine whether the targets changed.
	 * Throws if targets were removed while others were added or updated,
	 * or added while others were removed or updated.
	 */
	public boolean detectTargetBeansChanges(ArrayList exportTargetBeans, ArrayList newTargetBeans) throws Exception{
		// Rules, with beans compared by equals: if the list shrinks, every new bean must exist in
		// the current list. If it grows, every current bean must exist in the new list. If the
		// size is unchanged, beans are compared position by position. Examples: [A,B,C] to [A,C]
		// returns true; [A,B] to [A,D] throws on D; [A,B] to [B,A] returns true, because
		// reordering counts as a change. Both lists must be non-null.
		ExportTargetBean curBean = null;
		ExportTargetBean newBean = null;
		boolean validChange = true;
		boolean foundChange = false;
		int curSize = exportTargetBeans.size();
		int newSize = newTargetBeans.size();
System.out.println("detectTargetBeansChanges: curSize = " + curSize + ", newSize = " + newSize);
for (int i=0; i<curSize; i++) {
 curBean = (ExportTargetBean) exportTargetBeans.get(i);
System.out.println("curBean["+i+"]: " + curBean.getTargetName() + ", " + curBean.getLocation());
}
for (int i=0; i<newSize; i++) {
 newBean = (ExportTargetBean) newTargetBeans.get(i);
System.out.println("newBean["+i+"]: " + newBean.getTargetName() + ", " + newBean.getLocation());
}
		if (newSize < curSize) {
			//we have deleted target[s]
			for (int i=0; i<newSize; i++) {
				newBean = (ExportTargetBean) newTargetBeans.get(i);
				boolean foundMatch = false;
				for (int j=0; j<curSize; j++) {
					curBean = (ExportTargetBean) exportTargetBeans.get(j);
					if (curBean.equals(newBean)) {
						foundMatch = true ;
						break;
					}
				}
				if(!foundMatch) {
					throw new Exception("Removing targets found added or updated target: "
							+ newBean.getTargetName());
				}
			}
			return true;
		} else if (newSize == curSize) {
			foundChange = false;
			validChange = true;
			for (int i=0; i<newSize; i++) {
				newBean = (ExportTargetBean) newTargetBeans.get(i);
				curBean = (ExportTargetBean) exportTargetBeans.get(i);
				if (!curBean.equals(newBean)) {
					foundChange = true;
					//TODO: what can we do to validate the change connection? if invalid, then throw an exception?
				}
			}
			return (foundChange && validChange);
		} else if (newSize>curSize) {
			for (int i=0; i<curSize; i++) {
				curBean = (ExportTargetBean) exportTargetBeans.get(i);
				boolean foundMatch = false;
				for (int j=0; j<newSize; j++) {
					newBean = (ExportTargetBean) newTargetBeans.get(j);
					if (curBean.equals(newBean)) {
						foundMatch = true ;
						break;
					}
				}
				if(!foundMatch) {
					throw new Exception("Adding targets found deleted or updated target: "
							+ curBean.getTargetName());
				}
			}
			
			validChange = true;
			foundChange = true;
			return (foundChange && validChange);
			
		}else {
			return false;
		}		
	}

	/**
	 * Before we save the modified targetbean to config file, do best effort here
	 * to detect if the modified new one is connectable
	 * 
	 * false is returned if the updated connection is considered as invalid,
	 * than do not save the new config to config file
	 */
	public boolean validateUpdatedTargetBean(ExportTargetBean currentTargetBean, ExportTargetBean updatedTargetBean) throws Exception {
		// A connection test runs only when the connection settings differ; other edits are
		// accepted as they are.
		if (currentTargetBean.isConnectionChanged(updatedTargetBean)) {
			return validateTargetBean(updatedTargetBean);
		} else {
			return true;
		}
	}
	
	/**
	 * Before we save the modified targetbean to config file, do 
	 * to detect if the new one is connectable
	 * 
	 * false is returned if the modified new connection is considered as invalid,
	 * than do not save the new config to config file
	 */
	public boolean validateTargetBean(ExportTargetBean tb) throws Exception {

		String protocol = tb.getTransferProtocol();
		// Protocol names are matched exactly here. An unknown protocol returns false instead of
		// throwing.
		if(protocol.equals("ftp")) {
			return ftpTransfer.testConnection(tb.getTargetHost(), tb.getTargetPort(), tb.getControlEncoding(),
					tb.getLoginUser(), tb.getPassword(), tb.getStartFolder());
		} else if(protocol.equals("sftp")) {
			return sftpTransfer.testConnection(tb.getTargetHost(), tb.getLoginUser(), tb.getPassword(), tb.getStartFolder());
		} else if(protocol.equals("smb")) {
			return smbTransfer.testConnection(tb.getTargetHost(), tb.getLoginUser(), tb.getPassword(), tb.getStartFolder());
		} else if(protocol.equals("http")) {
			return httpTransfer.testConnection(tb.getURI(),  tb.getLoginUser(), tb.getPassword());
		} else {
			return false;
		}	
	}
	
	/**
	 * Test all the port(targets) in the configuration as to whether they work
	 * as configured. Requires "123" credential.
	 * @param configData Must be an instance of DSContentExporterConfigBean.
	 * @param credential Always "123".
	 * @exception Exception
	 */
	@Override
	public boolean testConfig(Object configData, Object credential)
		throws java.lang.Exception {
			
		// Verify credential
		if (!"123".equals(credential))
			throw new Exception("Invalid credential");

		ArrayList testBeans = ((DSContentExporterConfigBean)configData).getExportTargetBeans();
		if (testBeans == null) {
			return true;	// nothing to test, should we return false instead?
		} else {
			boolean result = true;
			for (int i = 0; i < testBeans.size(); i++) {
				ExportTargetBean tb = (ExportTargetBean) testBeans.get(i);	
				// The && short-circuits, so targets after the first failing one are not tested.
				result = result && validateTargetBean(tb);					
			}
			return result;
		}
	}
	
	/**
	 * Is the caller allowed to test the configuration?
	 * Requires "123" credential.
	 * @param credential Always "123".
	 * @exception Exception
	 */
	@Override
	public boolean canTestConfig(Object credential) throws Exception {
		// Verify credential
		if (!"123".equals(credential))
			throw new Exception("Invalid credential");
	
		// for now -- return true always
		return true;
	}


	public synchronized void exportContent(String targetName, Map docContent, Map docMetadata) throws DSException {
		Transferable transfer = null;
		assureConfigPresent();	// guarantee we have info to look up the targetName
		try {
			ExportTargetBean tb = config.getExportTargetBean(targetName);
			if (tb == null) {
				return;	// should throw?
			} else {
				// first initialize the SFTP/FTP/SMB/HTTP RMI object we're going to use
				String protocol = tb.getTransferProtocol().toLowerCase();
				if (protocol.equals("ftp")) {
					transfer = ftpTransfer;
					// FTP connects here because it also needs port and control encoding. The other
					// protocols share the generic connect below.
					ftpTransfer.connect(tb.getTargetHost(), tb.getTargetPort(), tb.getControlEncoding(), tb.getLoginUser(), tb.getPassword());
				} else if (protocol.equals("sftp")) {
					transfer = sftpTransfer;
				} else if (protocol.equals("smb")) {
					// SMB gets a fresh transfer object for every export. The other protocols reuse
					// the instances created in the constructor.
					smbTransfer = new SmbTransfer();
					transfer = smbTransfer;
				} else if (protocol.equals("http")) {
					transfer = httpTransfer;
				} else {
					return; // should throw
				}
				// now do the connect if not ftp
				if (!protocol.equals("ftp")) {
					transfer.connect(tb.getTargetHost(), tb.getLoginUser(), tb.getPassword());
				}
				// if a StartFolder was specified then cd to it.
				String startFolder = tb.getStartFolder();
				if(protocol.equals("http")) {
					//parse http URI
					startFolder = tb.getURI()+","+tb.getFilePartName();
				}
				if (startFolder != null && startFolder.length() > 0) {
					transfer.cd(startFolder);
				}
				
				boolean zipFiles = tb.getZipMultipleFiles();
				boolean zipDocuments = tb.getZipMultipleDocuments();
        String datetime = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyMMdd-HHmmss");
        // The pattern gives a two-digit year and a 13-character stamp shared by every zip name in
        // this call.
        datetime = simpleDateFormat.format(new Date());

				ArrayList docsFiles = new ArrayList();
				String zipDocHandles = "";
				Set tempFileNameSet = new HashSet();	// process each record only once at Ending.
				Iterator itr = docContent.keySet().iterator();	// all the source Content Elements
				while (itr.hasNext()) {
					DSHandle handle = (DSHandle)itr.next();
					// Handle suffixes are appended only while the string is shorter than 60, so
					// the last suffix can push it past 60. Each suffix starts at the first '-'. A
					// handle string without '-' makes substring throw, which aborts the export.
					if(zipDocuments && zipDocHandles.length() <60) {
						String tmp = handle.toString();
						zipDocHandles += tmp.substring(tmp.indexOf('-'));
					}
					DSContentElement [] contentElements = (DSContentElement [])docContent.get(handle);
					Document doc = (Document)docMetadata.get(handle);
					// This value is read by createNewLocalFile, so all temporary files of one
					// document share this millisecond prefix.
					timeStamp = System.currentTimeMillis() + "";
					String metaFilename = timeStamp + "_metadata.xml";
					String localFile;
					// Now walk through and fetch all the content for this document, put it on the remote site
					if (zipFiles) {
						// all these downloaded files get zipped up, not each one put separately
						ArrayList files = new ArrayList();
						for (int i = 0; i < contentElements.length; i++) {
							try {
								localFile = createNewLocalFile(contentElements[i], i, tempFileNameSet);
								files.add(localFile);
								// we'll only package up the metadata if we bothered getting the files
								// AND it wasn't a problem to make the metadata file locally
								if (i == 0 && createLocalXMLFile(doc, TMPDIR + metaFilename, tempFileNameSet)) {
									files.add(TMPDIR + metaFilename);
								}
							} catch (Exception ece) {
								throw ece;
							}
						} // else if NOT zipFiles below
						// Zip files here and upload, delete when done
						try {
							String filesZip = TMPDIR + handle + "_(" + datetime + ")"+".zip";
							zipFiles((String[])files.toArray(new String[files.size()]), filesZip);
							tempFileNameSet.add(filesZip);	// later to delete
								
							// With zipDocuments set, each per-document zip becomes an entry of the
							// combined zip instead of being uploaded.
							if(zipDocuments) {
								docsFiles.add(filesZip);
							} else {
								transfer.put(filesZip);	// upload that single zip file, then delete it
							}
						} catch (Exception eio) {
							String msg = "DSContentExporter.exportContent: zip files and upload";
							logger.error(msg + ": " + eio);
							throw new DSException(DSException.FILE_IO_FAILED, msg, eio);
						}
					} else {
						// Just upload the single files and then delete when done
						for (int i = 0; i < contentElements.length; i++) {
							try {
								localFile = createNewLocalFile(contentElements[i], i, tempFileNameSet);
								// we'll only put up the metadata if we bothered with the file AND it wasn't a problem
								// to make the metadata file locally
								boolean hasMetadata = false;
								if (i == 0) {
									hasMetadata = createLocalXMLFile(doc, TMPDIR + metaFilename, tempFileNameSet);
								}
								// The remote name is the local base name, timestamp prefix
								// included.
								String remoteFile = localFile;
								int idx = remoteFile.lastIndexOf(File.separator);
								if (idx > -1) {
									remoteFile = remoteFile.substring(idx + 1);
								}
								logger.trace("DSContentExporter.exportContent: localFile=[" + localFile + "] remoteFile=[" + remoteFile + "]");
								if(zipDocuments) {
									docsFiles.add(localFile);
									if (hasMetadata) {
										docsFiles.add(TMPDIR + metaFilename); // temporary file added to zip and later deleted
									}
									// The files are uploaded later inside the combined zip, not
									// one by one.
									continue;
								} else {
									transfer.put(localFile, remoteFile);
									if (hasMetadata) {
										transfer.put(TMPDIR + metaFilename, metaFilename); // put metadata file on server
									}
								}
							} catch (Exception ece) {
								String msg = "DSContentExporter.exportContent: upload single file: gets exception";
								logger.error(msg + " e: " + ece);
								throw new DSException(DSException.FILE_IO_FAILED, msg, ece);
							}
						}
					}
				}
				if(zipDocuments) {
					try {
						// The name is "Docs", the collected handle suffixes, then the stamp, with
						// a ".Zip" extension.
						String docsFilesZip = TMPDIR + "Docs" + zipDocHandles + "_(" + datetime + ")"+".Zip";
						logger.info("DSContentExporter.exportContent: zipDocuments=true"
								+ " docsFilesZip = \"" + docsFilesZip + "\"");
						zipFiles((String[])docsFiles.toArray(new String[docsFiles.size()]), docsFilesZip);
						tempFileNameSet.add(docsFilesZip);	// later to delete
						transfer.put(docsFilesZip);	// upload that single zip file, then delete it
					} catch (Exception eio) {
						String msg = "DSContentExporter.exportContent: zip and upload zipDocuments DocsFiles.Zip";
						logger.error(msg + ": " + eio);
						throw new DSException(DSException.FILE_IO_FAILED, msg, eio);
					}					
				}
				// all done putting up files onto the remote server, so delete temporary local files and disconnect now
				if (tempFileNameSet.size() > 0) {
					Iterator iter = tempFileNameSet.iterator();
					while (iter.hasNext()) {
						String filename = (String)iter.next();
						File file = new File(filename);
						boolean isDeleted = file.delete();
						logger.info("DSContentExporter.exportContent: isDeleted = "
								+ isDeleted + " for temporary file " + file.getAbsolutePath());
						if(!isDeleted) {
							//don't bomb the whole thing if file being still in use, let's hope the file get deletedOnExit
							logger.info("DSContentExporter.exportContent: going to clean-up temporary files "
									+ file.getAbsolutePath() + " OnExit()");
							file.deleteOnExit();
						}
					}
				}
				transfer.disconnect();
				logger.info("DSContentExporter.exportContent: exporting " + docContent.size()
						+ " objects to target \"" + targetName + "\"");
			}
		} catch (Exception e) {
			transfer.disconnect();
			String msg = "DSContentExporter.exportContent: exporting " + docContent.size()
					+ " objects to target " + targetName;
			logger.error(msg + ": " + e);
			throw new DSException(DSException.FILE_IO_FAILED, msg, e);
		}
	}

	/**
	 * Local name = timeStamp, then the index (omitted for 0), then "_" and the preferred name with
	 * reserved characters replaced. For example, stamp 1700000000000, i=2 and "a/b.pdf" give
	 * TMPDIR + "17000000000002_a_b.pdf". Returns the element's own local file name only if the
	 * path through the try block changes nothing, which it always does on success.
	 */
	private String createNewLocalFile(DSContentElement contentElement, int i, Set tempFiles) throws DSException {
		
		String localFile = contentElement.getLocalFileName();
		try {
			String filename = timeStamp;
			if (i > 0) {
				filename += i;
			}
			filename += "_" + contentElement.getPreferredFileName();
			filename = removePoisonChar(filename);
			filename = TMPDIR + filename;

			logger.trace("DSContentExporter.createNewLocalFile: filename=\"" + filename + "\"");
			File deFile = new File(filename);
			FileOutputStream deFileOS = new FileOutputStream(deFile);
			byte [] buffer = new byte[FILEBYTEBUFFERSIZE];
			
			String contentClassName = contentElement.getClass().getName();
			logger.info("DSContentExporter.createNewLocalFile: contentClassName = " + contentClassName);
			contentElement.open();
			// read the content bytes and write them to the local temporary file
			long contentLength = contentElement.getContentLength();
			long sizeRead = 0;
			// The loop stops on the declared content length, so the element must deliver exactly
			// that many bytes.
			while (sizeRead < contentLength) {
				int thisRead = contentElement.read(buffer);
				sizeRead += thisRead;
				deFileOS.write(buffer, 0, thisRead);
			}
			deFileOS.close();
			// The file is registered for later deletion only after it was fully written and
			// closed.
			tempFiles.add(filename);
			logger.info("DSContentExporter.createNewLocalFile: temporary New Local File = \""
					+ deFile.getAbsolutePath() + "\"");
			localFile = filename;
		} catch (Exception e) {
			logger.error("DSContentExporter.createNewLocalFile: " + e);
			e.printStackTrace();
			throw new DSException(e);
		}
		return localFile;
	}
	
	/**
	 * Returns false for a null document or any failure, so the caller omits the metadata instead
	 * of failing the export.
	 */
	private boolean createLocalXMLFile(Document doc, String filename, Set tempFiles) throws DSException {
		// make a stream containing the XML metadata
		try {
			if (doc == null) {
				return false;
			}
        	// create an instance of XMLSerializer, which can serialize document to a XML output stream
        	OutputFormat format = new OutputFormat(doc);
        	StringWriter writer = new StringWriter();
        	XMLSerializer serializer = new XMLSerializer(writer, format);
        	serializer.serialize(doc);
        	String xmlString = writer.toString();
        
        	// put XML output stream to a local file
        	FileOutputStream         fout = new FileOutputStream(filename);
			DataOutputStream dout   = new DataOutputStream (fout);
			// The XML is written as UTF-8 bytes.
			byte [] tempBytes = xmlString.getBytes("UTF-8");
			dout.write(tempBytes);
			dout.close();
			fout.close();
			tempFiles.add(filename);
		} catch (Exception e) {
			logger.error("DSContentExporter.createLocalXMLFile: " + e);
			return false;
		}
		return true;
	}

	/**
	 * Replaces path separators and characters Windows forbids in file names, so the preferred name
	 * cannot leave TMPDIR. For example, "a:b?.txt" becomes "a_b_.txt".
	 */
	private String removePoisonChar(String in) {
		in = in.replace('\\', '_');
		in = in.replace('/', '_');
		in = in.replace(':', '_');
		in = in.replace('*', '_');
		in = in.replace('?', '_');
		in = in.replace('"', '_');
		in = in.replace('<', '_');
		in = in.replace('>', '_');
		in = in.replace('|', '_');
		return in;
	}
	
	// Zips a set of files to a target zip file
	public void zipFiles(String[] files, String zipOutputFile) throws IOException {

		// The buffer size only sets the copy chunk; it does not limit file size.
		byte[] buffer = new byte[512];

		// Create the ZIP file
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zipOutputFile));
		
		// Compress the files
		for (int i=0; i<files.length; i++) {
			InputStream in = new FileInputStream(files[i]);
			
			// Add ZIP entry to output stream.
			String filename = files[i];
			// Entries are flattened to base names. Two inputs with the same base name make
			// putNextEntry throw a ZipException for a duplicate entry.
			int idx = filename.lastIndexOf(File.separatorChar);
			if (idx > -1) {
				filename = filename.substring(idx + 1);
			}
			ZipEntry e = new ZipEntry(filename);
			zout.putNextEntry(e);  // put filename into zip output stream.... 
			// Transfer bytes from the file to the ZIP file
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				zout.write(buffer, 0, len); // put filebytes into output stream
			}
			// Complete the entry
			in.close();
			zout.closeEntry();
		}
		
		//Complete the ZIP file
		zout.close();
	}
	

	
	public void printZipEntry(ZipEntry e) {
		
		PrintStream err = System.out;
		err.print("added " + e.getName());
		if (e.getMethod() == ZipEntry.DEFLATED) {
			long size = e.getSize();
			// The size check avoids division by zero. Before the entry is complete, getSize
			// returns -1.
			if (size > 0) {
				long csize = e.getCompressedSize();
				// For example, size 1000 and compressed size 250 give (750*100)/1000 = 75%.
				long ratio = ((size - csize) * 100) / size;
				err.println(" (deflated " + ratio + "%)");
			} else {
				err.println(" (deflated 0%)");
			}
		}else {
			err.println(" (stored 0%)");
		}
	}
	
	
	public String [] getTargetNames() throws DSException {
		assureConfigPresent();
		return config.getTargetNames();
	}

	// Return this property based off targetName
	public boolean zipMultipleDocuments(String targetName) {
		// These per-target helpers do not load the config. They return false or null while it is
		// missing or the target is unknown.
		ExportTargetBean targetBean = config == null ? null : config.getExportTargetBean(targetName);
		if (targetBean == null) {
			return false;
		} else {
			return targetBean.getZipMultipleDocuments();
		}
	}

	// Return this property based off targetName
	public boolean zipMultipleFiles(String targetName) {
		ExportTargetBean targetBean = config == null ? null : config.getExportTargetBean(targetName);
		if (targetBean == null) {
			return false;
		} else {
			return targetBean.getZipMultipleFiles();
		}
	}

	// Return this property based off targetName
	public String getRenditionType(String targetName) {
		ExportTargetBean targetBean = config == null ? null : config.getExportTargetBean(targetName);
		if (targetBean == null) {
			return null;
		} else {
			return targetBean.getRenditionType();
		}
	}

	// Return this property based off targetName
	public boolean exportMetadata(String targetName) {
		ExportTargetBean targetBean = config == null ? null : config.getExportTargetBean(targetName);
		if (targetBean == null) {
			return false;
		} else {
			return targetBean.getSendMetadata();
		}
	}
	
	// Return this property based off targetName
	public boolean exportComments(String targetName) {
		ExportTargetBean targetBean = config == null ? null : config.getExportTargetBean(targetName);
		if (targetBean == null) {
			return false;
		} else {
			return targetBean.getSendComments();
		}
	}
}
