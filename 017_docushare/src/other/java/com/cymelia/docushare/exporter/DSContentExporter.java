/*
 * Publishes itself for remote calls and exports DocuShare content to configured targets. Settings
 * are parsed from DSContentExporter.xml into a config bean, and extra docushare/falcon targets
 * that DSExportManager reads from the same file are appended to it. setConfig rewrites that file
 * only when detectTargetBeansChanges reports a change or force is set. exportContent looks up a
 * target by name. It hands docushare and falcon targets to DSExportManager; for ftp, sftp, smb and
 * http targets it writes each content element and its metadata into TMPDIR, optionally zips them,
 * uploads them through a Transferable helper and deletes the temporary files. One shared instance
 * lives in the static exporter field.
 */
package com.cymelia.docushare.exporter;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.exporter.ds.DSExportConfigBean;
import com.cymelia.docushare.exporter.ds.DSExportManager;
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
 * Extending UnicastRemoteObject exports the object for RMI as soon as it is constructed, which is
 * why the constructor declares RemoteException. The IConfigurable methods getConfig, setConfig,
 * testConfig and canTestConfig each reject a call unless the credential matches a fixed literal.
 */
public class DSContentExporter extends UnicastRemoteObject implements IConfigurable{

    /**
     * Shared instance. It is set by getExporter and by a successful initialize, and every
     * constructor call sets it back to null.
     */
    private static DSContentExporter exporter = null;
	/**
	 * Stays null until a config load succeeds or setConfig installs a new bean. While it is null,
	 * assureConfigPresent tries to load again.
	 */
	private DSContentExporterConfigBean configBean = null;

    private DSLogger logger = null;
	/**
	 * Helpers created once in the constructor and reused by every export and connection test; only
	 * smbTransfer is replaced, on each smb export.
	 */
	private SftpTransfer sftpTransfer = null;
	private FtpTransfer ftpTransfer = null;
	private SmbTransfer smbTransfer = null;
	private HttpTransfer httpTransfer = null;
	
	/**
	 * Prefix for every temporary file path. It stays empty unless initialize finds a DocuShare
	 * directory, in which case files land relative to the working directory; otherwise it ends
	 * with a separator so file names can be appended directly.
	 */
	private String TMPDIR = "";
	/**
	 * Chunk size for copying content elements into temporary files in createNewLocalFile.
	 */
	private static final int FILEBYTEBUFFERSIZE = 1024 * 1024; // 1 megabyte
	
	private static final String eol = System.getProperty("line.separator");
	/**
	 * Reset to the current milliseconds for each document in exportContent and read by
	 * createNewLocalFile as the file name prefix, so it must be set before that document's files
	 * are created.
	 */
	private String timeStamp = "";
	
	/**
	 * Resets the shared references and creates the transfer helpers.
	 *
	 * @throws RemoteException
	 *
	 */
	public DSContentExporter() throws RemoteException {
	    // Any new instance clears the shared exporter until initialize or getExporter publishes
	    // one again.
	    exporter = null;
	    logger = null;
		configBean = null;
		sftpTransfer = new SftpTransfer();
		ftpTransfer = new FtpTransfer();
		smbTransfer = new SmbTransfer();
		httpTransfer = new HttpTransfer();
	}

    /**
     * Creates the shared instance lazily. Construction failures are wrapped as DSException 21,
     * while a failure in initialize propagates unchanged and leaves exporter null, so a later call
     * tries again.
     */
    public static DSContentExporter getExporter(DSLogger logger) throws DSException {
        if (exporter == null) {
            DSContentExporter newExporter = null;
            try {
                newExporter = new DSContentExporter();
            } catch (Exception e) {
                throw new DSException(21, e);
            }
            // Initialize runs before the local instance is stored, so the static field never
            // refers to an unbound exporter through this path.
            newExporter.initialize(logger);
            exporter = newExporter;
        }

        return exporter;
    }

    /**
     * A config load failure is tolerated: configBean is left null so later calls retry the load
     * through assureConfigPresent. A failure to bind is fatal and becomes DSException 21.
     */
    public void initialize(DSLogger logger) throws DSException {

	    try {
		    loadConfig();
	    } catch (Exception e) {

		    //exception loading the export config bean, continue anyway
		    logger.error("DSContentExporter: Could not load config file, continuing " +
				    "without it.  This was the exception: " + e.getClass().getName() + " with message: " + e.getMessage());
		    configBean = null;
	    }

	    //log that we can't publish and fail
	    try{
            logger.debug("Binding DSContentExporter under this names: DSContentExporter2");

            // Binding must succeed before the instance is stored as the shared exporter and given
            // its logger; if it throws, neither assignment happens.
            DSConnect.export("DSContentExporter", 2, this);

            exporter = this;

            this.logger = logger;

            //init some variables here...
            String dsdir = DSMainConstants.DOCUSHARE_DIR;
            if (dsdir != null) {
                // For example, a DocuShare directory of /opt/ds on Unix gives TMPDIR
                // "/opt/ds/tmp/".
                TMPDIR = dsdir + File.separator + "tmp" + File.separator;
                logger.info("DSContentExporter.initialize: TMPDIR=\"" + TMPDIR + "\"");
            }
	    } catch (Exception e) {
			logger.error("DSContentExporter failed to bind to RMI registry");
			e.printStackTrace();
		    throw new DSException(21, "DSContentExporter failed to initialize", e);
	    }

		logger.debug("DSContentExporter bound in registry");
    }

	/**
 	 * call Xerces to load config and set the config bean
	 *
	 * @throws DSException
	 */
	private void loadConfig() throws DSException {

        loadConfig(DSUtil.getConfigLocation("DSContentExporter.xml"));
    }



    /**
     * Reads the same file twice. The SAX pass with TargetContentHandler builds configBean, then
     * DSExportManager reads its own target beans, which are appended. Any failure, including a
     * missing file, becomes DSException 19; configBean may already hold the newly parsed bean when
     * the second step fails.
     */
    private void loadConfig(String configFileName) throws DSException {
		try {
			XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// External general and parameter entities are switched off, so entity references in
			// the config cannot pull in outside files.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			TargetContentHandler contentHandler = new TargetContentHandler();
			reader.setContentHandler(contentHandler);


            InputSource inputSource = new InputSource(new FileInputStream(new File(configFileName)));
            reader.parse(inputSource);

            configBean = contentHandler.getConfigBean();

            DSExportManager dsExportManager = DSExportManager.getInstance();
            ArrayList dsExportConfigBeans = dsExportManager.loadConfig(configFileName);

            // Manager beans are appended only when there are some, so a file with only
            // ftp/sftp/smb/http targets keeps the parsed list unchanged.
            if (dsExportConfigBeans != null && dsExportConfigBeans.size() > 0) {
                ArrayList beans = configBean.getExportTargetBeans();
                beans.addAll(dsExportConfigBeans);
                configBean.setExportTargetBeans(beans);
            }

		} catch (Exception e) {
			System.out.println("Caught this exception loading the config bean from this file name: "
              +
				configFileName + ": " + e.getClass().getName() + " with message: " + e.getMessage());
			throw new DSException(19,
				"Caught this exception loading the config bean from this file name: " + configFileName, e);
		}
	}

	/**
	 * If necessary (configBean is null); loads the config file
	 */
	private void assureConfigPresent() throws DSException {
		// Retries the load on every call while configBean is null, for example after a failed load
		// in initialize; a new failure propagates to the caller.
		if (configBean == null)
			loadConfig();
	}

	/**
	 * returns the config bean for this config
	 *
	 * @param credential String credential to make sure this is valid
	 * @return Object the DSContentExporterConfig to be serialized by RMI
	 * @throws Exception
	 */
	@Override
	public Object getConfig(Object credential) throws Exception {
		// The literal is on the left of equals, so a null credential is rejected rather than
		// throwing NullPointerException.
		if (!"123".equals(credential)) {
			throw new Exception("Invalid credential");
		}

		assureConfigPresent();
		return configBean;
	}

	/**
	 * Returns the bean as it stands, without loading, so it may be null.
	 */
	protected DSContentExporterConfigBean getConfig() {
		return configBean;
	}

	/**
	 * Set the configBean in tree. If a target has been changed or deleted,
	 * has not been overridden and has not been imported, a exception will throw
	 *
	 * @param credential String required credential (not much protection here)
	 * @throws Exception
	 */
	@Override
	public void setConfig(Object configData, Object credential) throws Exception {
		// Passes force=false, so an unchanged target list leaves the file and the bean as they
		// are.
		setConfig(configData, credential, false);
	}

	/**
	 * Validates the credential, compares the new target list with the current one, and only then
	 * rewrites DSContentExporter.xml and replaces configBean. The force flag writes the file even
	 * when nothing changed.
	 */
	public void setConfig(Object configData, Object credential, boolean force) throws Exception {
		if (!"123".equals(credential)) {
			throw new Exception("Invalid credential");
		}


		try {
			// A failed load is only logged. configBean then stays null, and the check below treats
			// a null bean as changed.
			assureConfigPresent();
		} catch (Exception e) {
			logger.error( "DSContentExporter.setConfig: " +
			  "Cannot load current config, but continuing to set the new one anyway.");
		}

		// A configData that is not a DSContentExporterConfigBean throws ClassCastException. A bean
		// with a null target list returns silently, leaving file and bean untouched.
		DSContentExporterConfigBean newB = (DSContentExporterConfigBean) configData;
        ArrayList newBeans = newB.getExportTargetBeans();
        if (newBeans == null)
            return;

        try {
	        // The null check short-circuits, so detectTargetBeansChanges is never called with a
	        // missing current list.
	        boolean isTargetBeansChanged = configBean == null
	          || this.detectTargetBeansChanges(configBean.getExportTargetBeans(), newBeans);
	        System.out.println("return value of detectTargetBeansChanges : " + isTargetBeansChanged);
	        //force writes the config even if no target has changed
	        if (!force && configBean != null && !isTargetBeansChanged) {
	        	return;
	        }
        } catch (Exception ex) {
            logger.error("DSContentExporter.setConfig() detectTargetBeansChanges: " + ex);
            throw ex;
		}


		String configFileName = DSUtil.getConfigLocation("DSContentExporter.xml");
		File xmlFile = new File(configFileName);
		// Opening the FileOutputStream truncates the file at once. The autoflush PrintWriter
		// pushes each println to disk.
		PrintWriter xmlOut = new PrintWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF8"), true);
		StringBuffer msgBuffer = new StringBuffer();
		writeXMLBuffer(xmlOut, msgBuffer, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		writeXMLBuffer(xmlOut, msgBuffer, "<DSContentExporterTargets>");
		Iterator itr = newBeans.iterator();

		while (itr.hasNext()) {
			// Each target's toString supplies its XML element between the root tags, in list
			// order.
			writeXMLBuffer(xmlOut, msgBuffer, ((ExportConfigBean) itr.next()).toString());
        }
		writeXMLBuffer(xmlOut, msgBuffer, "</DSContentExporterTargets>");
		logger.info(configFileName + " is updated:" + eol + msgBuffer);

		// The new bean is installed only after the whole file has been written; a write failure
		// leaves the previous bean in place.
		configBean = newB;
	}

	/**
	 * Writes one line to the file and mirrors it into the log buffer with the platform line
	 * separator.
	 */
	private void writeXMLBuffer(PrintWriter xmlOut, StringBuffer msgBuffer, String msg) {
		xmlOut.println(msg);
		msgBuffer.append(msg).append(eol);
	}

    /**
     * Migrates a config from an older directory. loadConfig replaces configBean with the old
     * file's contents, and setConfig is then called with force=true. Because the old and new lists
     * are the same object, no change would be detected without force.
     */
    public boolean updateConfig(String previousConfigDir) throws Exception {

        String oldConfigFile = previousConfigDir + File.separator + "DSContentExporter.xml";

        System.out.println("DSContentExporter.updateConfig() Loading the bean from the old file: " + oldConfigFile);
        loadConfig(oldConfigFile);

        System.out.println("Saving the bean to normal DSContentExporter.xml");
        setConfig(configBean, "123", true);
        return true;
    }

	/**
	 * detect export target beans change
	 * 1. bean added
	 * 2. bean updated
	 * 3. bean updated, has not been overriden and tested by remove and add
	 * 4. bean removed
	 *
	 */
	public boolean detectTargetBeansChanges(ArrayList exportTargetBeans, ArrayList newTargetBeans) throws Exception {
		// Returns true, returns false, or throws for an unsupported mix of edits. With fewer
		// targets, each remaining target must equal some current one, or it throws. With the same
		// count, it compares position by position. With more targets, each current target must
		// still be present unchanged, or it throws. Examples: current [A,B] and new [A] gives
		// true; new [A'] with A modified throws; [A] to [A,B] gives true; [A] to [A',B] throws.
		int curSize = exportTargetBeans.size();
		int newSize = newTargetBeans.size();

		// Diagnostic dumps of both lists go to standard output, not the logger.
		System.out.println("detectTargetBeansChanges: curSize = " + curSize + ", newSize = " + newSize);

		for (int i = 0; i < curSize; i ++) {
			ExportConfigBean curBean = (ExportConfigBean)exportTargetBeans.get(i);
			System.out.println("curBean[" + i + "]: " + curBean.getTargetName() + ", " + curBean.getLocation());
		}

		for (int i = 0; i < newSize; i ++) {
			ExportConfigBean newBean = (ExportConfigBean)newTargetBeans.get(i);
			System.out.println("newBean[" + i + "]: " + newBean.getTargetName() + ", " + newBean.getLocation());
		}

		// after target beans removed, size of newTargetBeans
		// is less than curSize
		if (newSize < curSize) {
			// Non supported updates: every remaining target must match
			// an existing one unchanged
			for (int i = 0; i < newSize; i ++) {
				ExportConfigBean newBean = (ExportConfigBean)newTargetBeans.get(i);
				boolean foundMatch = false;
				for (int j = 0; j < curSize; j ++) {
					ExportConfigBean curBean = (ExportConfigBean)exportTargetBeans.get(j);
					// Equality is decided by compareConfigBean: the protocol must match, then the
					// full bean must be equal.
					if (compareConfigBean(curBean, newBean)) {
						foundMatch = true;
						break;
					}
                }
				if (foundMatch == false)
					throw new Exception("Removing targets found added or updated target: " + newBean.getTargetName());
			}
			return true;
		}

		// size of newTargetBeans is equal to curSize
		if (newSize == curSize) {
		    boolean foundChange = false;
		    boolean validChange = true;
			// compare the targets position by position
			for (int i = 0; i < newSize; i ++) {
			    ExportConfigBean newBean = (ExportConfigBean)newTargetBeans.get(i);
			    ExportConfigBean curBean = (ExportConfigBean)exportTargetBeans.get(i);
			    // Positional comparison means that reordering, such as [A,B] to [B,A], counts as a
			    // change even though no target was edited.
			    if (!compareConfigBean(curBean, newBean)) {
			            foundChange = true;
			    }
			}

			return (foundChange && validChange);
		}

		// after some of target added
		// size of newTargetBeans is greater than curSize
		if (newSize > curSize) {
			// Non supported updates: every existing target must still be
			// present unchanged
			for (int i = 0; i < curSize; i ++) {
				ExportConfigBean curBean = (ExportConfigBean)exportTargetBeans.get(i);
				boolean foundMatch = false;
				for (int j = 0; j < newSize; j ++) {
					ExportConfigBean newBean = (ExportConfigBean)newTargetBeans.get(j);
					if (compareConfigBean(curBean, newBean)) {
						foundMatch = true;
						break;
					}
				}
				if (foundMatch == false)
					throw new Exception("Adding targets found deleted or updated target: " + curBean.getTargetName());
			}

			boolean validChange = true;
			for (int i = 0; i < newSize; i ++) {
				ExportConfigBean newBean = (ExportConfigBean)newTargetBeans.get(i);
				boolean foundMatch = false;
				for (int j = 0; j < curSize; j ++) {
					ExportConfigBean curBean = (ExportConfigBean)exportTargetBeans.get(j);
					if (compareConfigBean(curBean, newBean)) {
						foundMatch = true;
						break;
					}
				}
			}
			// Reached only after every current target was found unchanged, so adding targets
			// always reports a change.
			return validChange;
	     }


		return false;
	}

	/**
	 * Beans with different protocols, compared case-insensitively, are never equal. Docushare and
	 * falcon beans compare through DSExportConfigBean.equals; all others compare through
	 * ExportTargetBean.equals.
	 */
	private boolean compareConfigBean(ExportConfigBean curBean, ExportConfigBean newBean) {
		if (!curBean.getTransferProtocol().equalsIgnoreCase(newBean.getTransferProtocol()))
			return false;

		if (curBean.getTransferProtocol().equalsIgnoreCase("docushare") ||
		    curBean.getTransferProtocol().equalsIgnoreCase("falcon"))
			return ((DSExportConfigBean)curBean).equals((DSExportConfigBean)newBean);

		return ((ExportTargetBean)curBean).equals((ExportTargetBean)newBean);
	}

	/**
	 * test updated target bean, only if its connection settings changed
	 *
	 * @param currentTargetBean
	 * @param updatedTargetBean
	 * @return true if the connection is unchanged or the updated bean has a valid connection
	 * @throws Exception
	 */
	public boolean validateUpdatedTargetBean(ExportTargetBean currentTargetBean, ExportTargetBean updatedTargetBean) throws Exception {
		// Contacts the target only when isConnectionChanged reports a difference; otherwise it
		// returns true without any network call.
		if (currentTargetBean.isConnectionChanged(updatedTargetBean))
			return validateTargetBean(updatedTargetBean);
		else
			return true;
	}

	/**
	 * Internally used by the testConfig() method to test if a targetBean works or not
	 * @param ecb ExportTargetBean bean to test
	 * @return true if the bean has a valid connection, false if not
	 * @throws Exception
	 */
	public boolean validateTargetBean(ExportConfigBean ecb) throws Exception {
	    // Protocol names are matched case-sensitively here, so "FTP" falls through to false, while
	    // exportContent lowercases before matching file protocols.
	    String protocol = ecb.getTransferProtocol();

	    //branch here on the core protocols
	    if (protocol.equals("docushare") || protocol.equals("falcon")) {
            DSExportManager exportMgr = DSExportManager.getInstance();
            return exportMgr.validate((DSExportConfigBean)ecb);
        } else {
            ExportTargetBean tb = (ExportTargetBean) ecb;

    		if (protocol.equals("ftp")) {
    			// Only ftp passes a port and control encoding. sftp and smb get host, user,
    			// password and start folder, and http is tested against its URI.
    			return ftpTransfer.testConnection(tb.getTargetHost(), tb.getTargetPort(), tb.getControlEncoding(),
    			  tb.getLoginUser(), tb.getPassword(), tb.getStartFolder());
    		} else if (protocol.equals("sftp")) {
    			return sftpTransfer.testConnection(tb.getTargetHost(),
    			  tb.getLoginUser(), tb.getPassword(), tb.getStartFolder());
    		} else if (protocol.equals("smb")) {
                return smbTransfer.testConnection(tb.getTargetHost(), tb.getLoginUser(), tb.getPassword(),
                  tb.getStartFolder());
    		} else if (protocol.equals("http")) {
                return httpTransfer.testConnection(tb.getURI(), tb.getLoginUser(), tb.getPassword());
            } else {
                // An unrecognised protocol fails validation instead of throwing.
                return false;
            }
        }
	}

	/**
	 * Tests every target of a DSContentExporterConfigBean
	 * see com.cymelia.docushare.config.IConfigurable for more details
	 */
	@Override
	public boolean testConfig(Object configData, Object credential)
	  throws Exception {
		if (!"123".equals(credential)) {
			throw new Exception("Invalid credential");
		}

		// A null or empty target list counts as a successful test.
		ArrayList testBeans = ((DSContentExporterConfigBean) configData).getExportTargetBeans();

		if (testBeans == null)
			return true;

		boolean result = true;
		for (int i = 0; i < testBeans.size(); i++) {
			ExportConfigBean tb = (ExportConfigBean) testBeans.get(i);
			// The && short-circuits, so once a target fails, the remaining targets are not
			// contacted.
			result = result && validateTargetBean(tb);
		}

		return result;
	}
	@Override
	public boolean canTestConfig(Object credential)
	throws Exception {
		// After the credential check, the answer is always yes.
		if (!"123".equals(credential)) {
			throw new Exception("Invalid credential");
		}
		//yes, we can test
		return true;
	}


	/**
	 * This method exports the DSContent
	 * @param targetName String probably you will use the target name asked by getTargetNames();
	 * @param docContent Map key=Handle, value=DSContentElement[] of the document
	 * @param docMetadata Map key=Handle, value=Document in XML
	 * @throws com.cymelia.docushare.DSException
	 */
    public synchronized void exportContent(String targetName, Map docContent, Map docMetadata) throws DSException {

	    // Declared outside the try so the catch block can disconnect whatever was connected.
	    Transferable transfer = null;

	    // Outside the try, so a config load failure reaches the caller as the loader's DSException
	    // 19 rather than being wrapped as code 30.
	    assureConfigPresent();

        try {
		    // An unknown target name is ignored silently.
		    ExportConfigBean ecb = configBean.getExportTargetBean(targetName);
		    if (ecb == null)
			    return;

            if (ecb.getTransferProtocol().equals("docushare") ||
                ecb.getTransferProtocol().equals("falcon")) {

                //branch to the export manager
                DSExportManager exportMgr = DSExportManager.getInstance();
                // Docushare and falcon exports are delegated even when docContent is empty; the
                // empty check below applies only to file protocols.
                exportMgr.export((DSExportConfigBean)ecb, docContent, docMetadata);

                return;
            } else {
		        // Nothing to send: returns before connecting.
		        if (docContent.size() < 1)
			        return;

		        ExportTargetBean tb = (ExportTargetBean) ecb;
		        // Lowercased here, so "FTP" selects ftp. The docushare/falcon test above uses
		        // exact, case-sensitive equals.
		        String protocol = tb.getTransferProtocol().toLowerCase();
		        if (protocol.equals("ftp")) {
			        transfer = ftpTransfer;
			        // ftp needs port and control encoding, so it connects here; the other
			        // protocols use the generic connect below.
			        ftpTransfer.connect(tb.getTargetHost(), tb.getTargetPort(), tb.getControlEncoding(),
			          tb.getLoginUser(), tb.getPassword());
		        } else if (protocol.equals("sftp")) {
			        transfer = sftpTransfer;
		        } else if (protocol.equals("smb")) {
                    // a fresh instance for every export
                    smbTransfer = new SmbTransfer();
			        transfer = smbTransfer;
		        } else if (protocol.equals("http")) {
		            transfer = httpTransfer;
		        } else {
                    // Unknown protocol: returns without connecting or writing temporary files.
                    return;
                }

		        if (!protocol.equals("ftp"))
    			    transfer.connect(tb.getTargetHost(), tb.getLoginUser(), tb.getPassword());

		        String startFolder = tb.getStartFolder();

                if (protocol.equals("http")) {
                    // For http, the value passed to cd is the URI and file part name joined by a
                    // comma, and the configured start folder is not used.
                    startFolder = tb.getURI() + "," + tb.getFilePartName();
                }

		        // A null or empty folder skips cd, so uploads go to the connection's default
		        // location.
		        if (startFolder != null && startFolder.length() > 0)
				        transfer.cd(startFolder);


                boolean zipFiles = tb.getZipMultipleFiles();
                boolean zipDocuments = tb.getZipMultipleDocuments();

                String datetime = "";

                // Computed once per call, so every per-document zip and the outer archive share
                // the same date-time suffix.
                datetime = new SimpleDateFormat("yyMMdd-HHmmss").format(new Date());

                ArrayList docsFiles = new ArrayList();
                String zipDocHandles = "";

                // Collects every temporary file written in this call so all of them can be deleted
                // after the uploads; a set avoids deleting the same path twice.
                Set tempFileNameSet = new HashSet();
                Iterator itr = docContent.keySet().iterator();
                while (itr.hasNext()) {
                    DSHandle handle = (DSHandle) itr.next();
                    // Appends each handle's text from its first '-' onward until the string
                    // reaches 60 characters. The check happens before appending, so the final
                    // length can exceed 60. For example, handles "X-5" and "X-7" give "-5-7".
                    if (zipDocuments && zipDocHandles.length() < 60) {
                        String tmp = handle.toString();
                        zipDocHandles += tmp.substring(tmp.indexOf('-'));
                    }
                    DSContentElement[] contentElements = (DSContentElement[])docContent.get(handle);
                    Document doc = (Document)docMetadata.get(handle);

                    // A fresh prefix per document gives that document's content and metadata files
                    // a common name stem; createNewLocalFile reads this field.
                    timeStamp = System.currentTimeMillis() + "";

                    // For example, a timeStamp of "1234" gives "1234_metadata.xml" inside TMPDIR.
                    String metaFilename = timeStamp + "_metadata.xml";

                    // Per-file zip mode: all elements of one document, plus its metadata, go into
                    // one archive. That archive is either kept for the outer archive or uploaded,
                    // and continue skips the single-file path.
                    if (zipFiles) {
                        ArrayList files = new ArrayList();
                        for (int i = 0; i < contentElements.length; i++) {
                            try {
                                String localFile = createNewLocalFile(contentElements[i], i, tempFileNameSet);
                                files.add(localFile);
                                // Metadata is written once per document, next to the first
                                // element. A null document or a serialisation failure simply
                                // leaves it out.
                                if (i == 0) {
                                    if (createLocalXMLFile(doc, TMPDIR + metaFilename, tempFileNameSet))
                                        files.add(TMPDIR + metaFilename);
                                }
                            } catch (Exception ece) {
                                throw ece;
                            }
                        }
                        try {

                            // For a handle string H and datetime D, this gives TMPDIR +
                            // "H_(D).zip".
                            String filesZip = TMPDIR + handle + "_" + "(" + datetime + ").zip";

                            zipFiles((String [])files.toArray(new String[files.size()]), filesZip);
                            tempFileNameSet.add(filesZip);
                            // With both zip options on, per-document archives end up nested inside
                            // the outer Docs archive.
                            if (zipDocuments)
                                docsFiles.add(filesZip);
                            else
                                transfer.put(filesZip);
                        } catch (Exception eio) {
                            String msg = "DSContentExporter.exportContent: zip files and upload";
							logger.error(msg + ": " + eio);
                            throw new DSException(30, msg, eio);
                        }

                        continue;
                    }
                    // Single-file path: each element is uploaded under its base name, and after
                    // the first element the metadata file follows under metaFilename.
                    for (int i = 0; i < contentElements.length; i++) {
                        try {
                                String localFile = createNewLocalFile(contentElements[i], i, tempFileNameSet);
                                boolean hasMetadata = false;
                                if (i == 0) {
                                    hasMetadata = createLocalXMLFile(doc, TMPDIR + metaFilename, tempFileNameSet);
                                }

                                String remoteFile = localFile;
                                // Strips the directory part. For example, "/x/tmp/1234_a.pdf"
                                // becomes remote name "1234_a.pdf".
                                int idx = remoteFile.lastIndexOf(File.separator);
                                if (idx > -1)
                                    remoteFile =  remoteFile.substring(idx + 1);

                                logger.trace("DSContentExporter.exportContent: localFile=[" +
                                  localFile + "] remoteFile=[" + remoteFile + "]");

                                if (zipDocuments) {
                                    docsFiles.add(localFile);

                                    if (hasMetadata)
                                        docsFiles.add(TMPDIR + metaFilename);
                                } else {
                                    transfer.put(localFile, remoteFile);
                                    if (hasMetadata) {
                                        transfer.put(TMPDIR + metaFilename, metaFilename);
                            		}
                                }
                        } catch (Exception ece) {
                            String msg = "DSContentExporter.exportContent: upload single file: gets exception";
							logger.error(msg + " e: " + ece);
                            // The inner DSException 30 is caught by the outer catch and wrapped
                            // again, so callers see a chain of two.
                            throw new DSException(30, msg, ece);
                        }
                    }

                }

                if (zipDocuments) {
                    try {
                        // Outer archive name: "Docs", then the collected handle suffixes, then
                        // "_(datetime).Zip". For example, suffixes "-5-7" give "Docs-5-7_(D).Zip".
                        String docsFilesZip = TMPDIR + "Docs" + zipDocHandles + "_" + "(" + datetime + ").Zip";
                        logger.info("DSContentExporter.exportContent: zipDocuments=true docsFilesZip = \""
                          + docsFilesZip + "\"");
                        zipFiles((String [])docsFiles.toArray(new String[docsFiles.size()]), docsFilesZip);
                        tempFileNameSet.add(docsFilesZip);
                        transfer.put(docsFilesZip);
                    } catch (Exception eio) {
                        String msg = "DSContentExporter.exportContent: zip and upload zipDocuments DocsFiles.Zip";
						logger.error( msg + ": " + eio);
                        throw new DSException(30, msg, eio);
                    }
                }


                // Runs only after every upload and zip step has succeeded.
                if (tempFileNameSet.size() > 0) {
                    Iterator iter = tempFileNameSet.iterator();
                    while (iter.hasNext()) {
                        String filename = (String) iter.next();
                        File file = new File(filename);
                        boolean isDeleted = file.delete();
                        logger.info("DSContentExporter.exportContent: isDeleted = " + isDeleted + " for temporary file " + file.getAbsolutePath());

                        if (!isDeleted) {
                            logger.info("DSContentExporter.exportContent: going to clean-up temporary files " + file.getAbsolutePath() + " OnExit()");
                            // Files that cannot be deleted now are scheduled for removal when the
                            // JVM exits.
                            file.deleteOnExit();
                        }
                    }
                }

                transfer.disconnect();
		        logger.info("DSContentExporter.exportContent: exporting " +
		          docContent.size() + " objects to target \"" + targetName + "\"");
            }
		} catch (Exception e) {
            // Every failure, including DSExceptions raised above, is rewrapped as DSException 30
            // after the connection is closed; transfer is still null if the failure came before a
            // protocol was chosen.
            if (transfer != null)
                transfer.disconnect();
            String msg = "DSContentExporter.exportContent: exporting " + docContent.size() + " objects to target " + targetName;
			logger.error( msg + ": " + e);
			throw new DSException(30, msg, e);
        }
    }

    /**
     * Builds the name as timeStamp, then the element index when it is above 0, then "_" and the
     * preferred name. For example, with timeStamp "1234" and preferred name "a.pdf", index 0 gives
     * "1234_a.pdf" and index 2 gives "12342_a.pdf". It then copies the element's bytes into that
     * file and registers it for cleanup.
     */
    private String createNewLocalFile(DSContentElement contentElement, int i, Set tempFiles) throws DSException {
        String localFile = contentElement.getLocalFileName();
        try
        {
            String filename = timeStamp;
            if (i > 0)
                filename += i;
            filename += "_" + contentElement.getPreferredFileName();
            // Sanitised before TMPDIR is prepended, so the directory separators in TMPDIR are
            // kept.
            filename = removePoisonChar(filename);
            filename = TMPDIR + filename;
            logger.trace("DSContentExporter.createNewLocalFile: filename=\"" + filename + "\"");
            File deFile = new File(filename);
            FileOutputStream deFileOS = new FileOutputStream(deFile);

            byte[] buffer = new byte[FILEBYTEBUFFERSIZE];
            int thisRead;
            long sizeRead;
            long contentLength;

            String contentClassName = contentElement.getClass().getName();
            logger.info("DSContentExporter.createNewLocalFile: contentClassName = " + contentClassName);

            // The element is opened before its length is read; the copy then relies on that
            // reported length.
            contentElement.open();
            contentLength = contentElement.getContentLength();

            sizeRead = 0;
            // Reads until the byte count reaches the reported length. A zero-length element yields
            // an empty file without any read call.
            while (sizeRead < contentLength) {
                thisRead = contentElement.read(buffer);
                sizeRead += thisRead;
                deFileOS.write(buffer, 0, thisRead);
            }

            deFileOS.close();
            // Registered for cleanup only after the file has been fully written and closed.
            tempFiles.add(filename);
            logger.info("DSContentExporter.createNewLocalFile: temporary New Local File = \"" + deFile.getAbsolutePath() + "\"");
            localFile = filename;

        } catch (Exception e) {
        	logger.error( "DSContentExporter.createNewLocalFile: " + e);
            e.printStackTrace();
            throw new DSException(e);
        }

        return localFile;
    }

    /**
     * Returns false for a null document or any serialisation or write failure; the error is
     * logged, not thrown, so the export continues without metadata. The document is serialised to
     * a string first, then written as UTF-8 bytes.
     */
    private boolean createLocalXMLFile(Document doc, String filename, Set tempFiles) throws DSException {

        try {
            if (doc == null)
                return false;

            OutputFormat format = new OutputFormat(doc);
            StringWriter write = new StringWriter();
            XMLSerializer ser = new XMLSerializer(write, format);
            ser.serialize(doc);
            String xmlString = write.toString();
            FileOutputStream fout = new FileOutputStream(filename);
            DataOutputStream dout = new DataOutputStream(fout);
            byte[] tempBytes = xmlString.getBytes("UTF-8");
            dout.write(tempBytes);
            dout.close();
            fout.close();
            tempFiles.add(filename);
            return true;
        } catch (Exception e) {
        	logger.error( "DSContentExporter.createLocalXMLFile: " + e);
        }

        return false;
    }

    /**
     * Replaces each of the nine characters \ / : * ? " < > | with an underscore. For example,
     * "a/b:c?.txt" becomes "a_b_c_.txt".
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

    /**
     * Copies each file in 512-byte chunks into its own entry. Entries are named by base name only,
     * so two inputs with the same base name make ZipOutputStream reject the second entry as a
     * duplicate.
     */
    public void zipFiles(String[] files, String zipOutputFile) throws IOException {
        byte[] buffer = new byte[512];

        ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zipOutputFile));

        for (int i=0; i < files.length; i++) {
            InputStream in = new FileInputStream(files[i]);

            // entries are stored flat, by file name only
            String filename = files[i];
            int idx = filename.lastIndexOf(File.separatorChar);
            if (idx > -1)
                filename =  filename.substring(idx + 1);

            ZipEntry e = new ZipEntry(filename);
            zout.putNextEntry(e);
            int len = 0;
            while((len = in.read(buffer)) != -1) {
                zout.write(buffer, 0, len);
            }
            in.close();
            zout.closeEntry();
        }
        zout.close();
    }

    /**
     * Prints the entry name and its saving as an integer percentage. For example, size 200 and
     * compressed size 50 give (200-50)*100/200 = 75. Entries with size 0 or an unknown size print
     * 0% rather than dividing.
     */
    public void printZipEntry(ZipEntry e)
    {
        PrintStream err = System.out;
        err.print("added " + e.getName());
        if (e.getMethod() == ZipEntry.DEFLATED) {
            long size = e.getSize();
            if (size > 0)  {
                long csize = e.getCompressedSize();
                long ratio = ((size - csize) * 100) / size;
                err.println(" (deflated " + ratio + "%)");
            } else {
                err.println(" (deflated 0%)");
            }
        } else {
            err.println(" (stored 0%)");
        }
    }

    /**
     * Loads the config first if needed, so it can be the first call after a failed load in
     * initialize.
     */
    public String[] getTargetNames() throws DSException {
        assureConfigPresent();
        return configBean.getTargetNames();
    }


    /**
     * Reads configBean directly without loading, so it relies on an earlier successful load;
     * docushare and falcon targets never zip.
     */
    public boolean zipMultipleDocuments(String targetName) {
        ExportConfigBean ecb = configBean.getExportTargetBean(targetName);
        if (ecb == null)
            return false;

        if (ecb.getTransferProtocol().equals("docushare") ||
            ecb.getTransferProtocol().equals("falcon")) {

            return false;
        } else {
            ExportTargetBean targetBean = (ExportTargetBean) ecb;
            return targetBean.getZipMultipleDocuments();
        }
    }

    public boolean zipMultipleFiles(String targetName) {
        ExportConfigBean ecb = configBean.getExportTargetBean(targetName);
        if (ecb == null)
            return false;

        if (ecb.getTransferProtocol().equals("docushare") ||
            ecb.getTransferProtocol().equals("falcon")) {

            return false;
        } else {
            ExportTargetBean targetBean = (ExportTargetBean) ecb;
            return targetBean.getZipMultipleFiles();
        }
    }

    /**
     * Null means either an unknown target or a docushare/falcon target; callers cannot tell which.
     */
    public String getRenditionType(String targetName) {
        ExportConfigBean ecb = configBean.getExportTargetBean(targetName);
        if (ecb == null)
            return null;

        if (ecb.getTransferProtocol().equals("docushare") ||
            ecb.getTransferProtocol().equals("falcon")) {

            return null;
        } else {
            ExportTargetBean targetBean = (ExportTargetBean) ecb;
            return targetBean.getRenditionType();
        }
    }

    /**
     * Like the other per-target lookups, this reads configBean without assureConfigPresent; an
     * unknown target gives false.
     */
    public boolean exportMetadata(String targetName) {
        ExportConfigBean ecb = configBean.getExportTargetBean(targetName);
        if (ecb == null)
            return false;

        if (ecb.getTransferProtocol().equals("docushare") ||
            ecb.getTransferProtocol().equals("falcon")) {

            //metadata is always exported for docushare and falcon targets
            return true;
        } else {
            ExportTargetBean targetBean = (ExportTargetBean) ecb;
            return targetBean.getSendMetadata();
        }
    }

    /**
     * this is FTP/HTTP etc exporters only feature
     * @param targetName String
     * @return boolean - send comments or not (never for docushare and falcon targets)
     */
    public boolean exportComments(String targetName) {
        // An unknown target name gives false, the same as a target that does not send comments.
        ExportConfigBean ecb = configBean.getExportTargetBean(targetName);
        if (ecb == null)
            return false;

        if (ecb.getTransferProtocol().equals("docushare") ||
            ecb.getTransferProtocol().equals("falcon")) {

            return false;
        } else {
            ExportTargetBean targetBean = (ExportTargetBean) ecb;
            return targetBean.getSendComments();
        }
    }
}
