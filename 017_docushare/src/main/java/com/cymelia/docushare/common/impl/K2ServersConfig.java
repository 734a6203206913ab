/*
 * Generates the search engine's k2.cfg from a k2.cfg.tmpl template and reads ports back from an
 * existing k2.cfg. The seven-argument constructor checks the required settings, derives paths
 * under dsHome/lib/verity and reads the collection directory from config/SearchServer.properties.
 * update() then copies the template line by line and replaces each %NAME% placeholder through
 * parseString and getValue. The one-argument constructor instead parses the admin, index and
 * search ports out of the current k2.cfg for the getters. Every field is static, so all instances
 * share the values stored by the last constructor run.
 */
package com.cymelia.docushare.common.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.StringTokenizer;

public class K2ServersConfig {

	private static String dsHome = null;

	private static String hostAddress = null;

	private static String adminPort = null;

	private static String searchPort = null;

	private static String indexPort = null;

	private static String adminEmail = null;

	private static String smtpHost = null;

	private static String config = null;

	private static String host = null;

	private static String k2DataDir = null;

	private static String vdkHome = null;

	private static String k2Bin = null;

	private static String docucolldir = null;

	private static final String HOST = "HOST";

	private static final String HOST_ADDRESS = "HOST_ADDRESS";

	private static final String K2_DATA_DIR = "K2_DATA_DIR";

	private static final String SEARCH_SERVER_PORT = "SEARCH_SERVER_PORT";

	private static final String ADMIN_EMAIL = "ADMIN_EMAIL";

	private static final String SMTP_HOST = "SMTP_HOST";

	private static final String ADMIN_PORT = "ADMIN_PORT";

	private static final String VDK_HOME = "VDK_HOME";

	private static final String INDEX_SERVER_PORT = "INDEX_SERVER_PORT";

	private static final String K2_BIN = "K2_BIN";

	private static final String LOCALHOST = "localhost";

	private static final String DOCUCOLL_DIR = "DOCUCOLL_DIR";

	public K2ServersConfig(String dsHome, String hostAddress, String adminPort,
			String searchPort, String indexPort, String adminEmail,
			String smtpHost) throws Exception {
		// dsHome, the host address and the three ports must be non-empty; email and SMTP host may
		// be null, and their placeholders then expand to nothing.
		if ((dsHome == null) || (dsHome.length() == 0)
				|| (hostAddress == null) || (hostAddress.length() == 0)
				|| (adminPort == null) || (adminPort.length() == 0)
				|| (searchPort == null) || (searchPort.length() == 0)
				|| (indexPort == null) || (indexPort.length() == 0))
			throw new Exception("Invalid Parameter.");
		// Drops one trailing separator so later concatenations do not double it, e.g. "/opt/ds/"
		// becomes "/opt/ds".
		this.dsHome = (dsHome.endsWith(File.separator))
				|| (dsHome.endsWith("/")) ? dsHome.substring(0,
				dsHome.length() - 1) : dsHome;
		// Both the HOST and HOST_ADDRESS placeholders resolve to localhost.
		this.hostAddress = "localhost";
		this.host = "localhost";

		this.adminPort = adminPort;
		this.searchPort = searchPort;
		this.indexPort = indexPort;
		this.adminEmail = adminEmail;
		this.smtpHost = smtpHost;
		String platform = null;
		// The os.name prefix selects the platform subdirectory that goes into the K2_BIN path.
		String osname = System.getProperty("os.name");
		if (osname.startsWith("Windows"))
			platform = "_nti40";
		else if (osname.startsWith("Sun"))
			platform = "_ssol26";
		else if (osname.startsWith("Linux")) {
			platform = "_ilnx21";
		}
		// All engine paths use forward slashes under lib/verity, e.g. k2Bin becomes
		// dsHome/lib/verity/k2/<platform>/bin.
		String vdir = dsHome + "/lib/verity/";
		this.config = (vdir + "k2.cfg");
		this.k2DataDir = (vdir + "data");
		this.k2Bin = (vdir + "k2/" + platform + "/bin");
		this.vdkHome = (vdir + "k2/common");
		String searchcfg = dsHome + "/config/SearchServer.properties";
		Properties sprops = new Properties();
		// The properties file must exist; FileInputStream throws if it is missing, and the
		// exception propagates out of the constructor.
		sprops.load(new FileInputStream(searchcfg));

		docucolldir = sprops.getProperty("verityCollectionDir");
		// A +DSH+ token is replaced with the install directory from the
		// com.cymelia.docushare.install system property, e.g. "+DSH+/collections" with "/opt/ds"
		// gives "/opt/ds/collections".
		if (docucolldir.indexOf("+DSH+") != -1) {
			String dshome = System.getProperty("com.cymelia.docushare.install");
			docucolldir = replaceString(docucolldir, "+DSH+", dshome);
		}
	}

	/**
	 * Reads the ports of an already generated k2.cfg; if that file is absent, no field is assigned
	 * here.
	 */
	public K2ServersConfig(String dsHome) throws Exception {
		String sFile = dsHome + File.separator + "lib" + File.separator
				+ "verity" + File.separator + "k2.cfg";
		File fFile = new File(sFile);
		if (fFile.exists()) {
			this.dsHome = dsHome;
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load(sFile);
			String sTemp = pfw.getValue("Port");
			this.adminPort = sTemp;

			// The index port is the first space-separated token after "indexserver1" plus one more
			// character, e.g. cmdline4 "... indexserver1 9921 -x" yields "9921".
			sTemp = pfw.getValue("cmdline4");
			int iTemp = sTemp.indexOf("indexserver1");
			String sTemp2 = sTemp.substring(iTemp + 13);
			StringTokenizer st = new StringTokenizer(sTemp2, " ");
			this.indexPort = st.nextToken();

			// The search port is found the same way; the offset 14 skips "searchserver1" and one
			// separator.
			sTemp = pfw.getValue("cmdline2");
			iTemp = sTemp.indexOf("searchserver1");
			sTemp2 = sTemp.substring(iTemp + 14);
			st = new StringTokenizer(sTemp2, " ");
			this.searchPort = st.nextToken();
		}
	}

	/**
	 * Looks for k2.cfg under the dsHome last stored by either constructor, using platform
	 * separators.
	 */
	public boolean configExists() {
		String sFile = this.dsHome + File.separator + "lib" + File.separator
				+ "verity" + File.separator + "k2.cfg";
		File fFile = new File(sFile);
		return fFile.exists();
	}

	public String getAdminPort() {
		return this.adminPort;
	}

	public String getIndexPort() {
		return this.indexPort;
	}

	public String getSearchPort() {
		return this.searchPort;
	}

	/**
	 * Overwrites k2.cfg from the template. Each line is trimmed: blank lines stay empty, lines
	 * starting with ";" are copied unchanged, and other lines are substituted, with a line that
	 * substitutes to nothing dropped. Returns false and prints a message if the template is
	 * missing or any read or write fails.
	 */
	public boolean update() {
		boolean result = false;
		BufferedReader in = null;
		PrintWriter out = null;
		String cfgTmpl = this.config + ".tmpl";
		try {
			File tmpl = new File(cfgTmpl);
			if (!tmpl.exists()) {
				System.out
						.println("update: Error loading template config file, "
								+ cfgTmpl);
				return false;
			}
			in = new BufferedReader(new FileReader(cfgTmpl));
			out = new PrintWriter(new FileOutputStream(this.config), true);

			String line = null;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					out.println();
					continue;
				}
				if (line.startsWith(";")) {
					out.println(line);
					continue;
				}
				String parsed = parseString(line);
				if (parsed != null) {
					out.println(parsed);
				}
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
			result = true;
		} catch (Exception e) {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ie) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception oe) {
				}
			}
			System.out.println("update: Caught Exception: " + e.getMessage());

			return false;
		}
		return result;
	}

	/**
	 * Expands placeholders from left to right, e.g. "Port=%ADMIN_PORT%" with admin port 1725 gives
	 * "Port=1725". Unknown or null-valued names and "%%" expand to nothing. A % with no closing
	 * partner is kept along with the rest of the line, so "50%" stays "50%".
	 */
	private String parseString(String str) {
		int p = str.indexOf("%");
		if (p == -1) {
			return str;
		}
		StringBuffer buf = new StringBuffer();
		String sstr = new String(str);
		int pass = 0;
		try {
			while (sstr.length() > 0) {
				int x = sstr.indexOf("%");
				if ((x == -1) || (x == sstr.length())) {
					buf.append(sstr);
					break;
				}
				if (x > 0) {
					String sub = sstr.substring(0, x);
					buf.append(sub);
				}
				int y = sstr.indexOf("%", x + 1);
				if (y == -1) {
					String sub = sstr.substring(x);
					buf.append(sub);
					break;
				}
				String key = sstr.substring(x + 1, y);
				if ((key != null) && (key.length() != 0)) {
					String val = getValue(key);
					if (val != null) {
						buf.append(val);
					}
				}
				if (y >= sstr.length()) {
					break;
				}
				sstr = sstr.substring(y + 1);
				pass++;
			}
			// An empty result, as from a line holding only "%UNKNOWN%", returns null so update
			// omits the line.
			if (buf.length() == 0) {
				return null;
			}
			return buf.toString();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Maps placeholder names to the current field values; any other name gives null.
	 */
	private String getValue(String key) {
		if (key.equals("HOST")) {
			return this.host;
		}
		if (key.equals("HOST_ADDRESS")) {
			return this.hostAddress;
		}
		if (key.equals("K2_DATA_DIR")) {
			return this.k2DataDir;
		}
		if (key.equals("VDK_HOME")) {
			return this.vdkHome;
		}
		if (key.equals("K2_BIN")) {
			return this.k2Bin;
		}
		if (key.equals("ADMIN_PORT")) {
			return this.adminPort;
		}
		if (key.equals("SEARCH_SERVER_PORT")) {
			return this.searchPort;
		}
		if (key.equals("INDEX_SERVER_PORT")) {
			return this.indexPort;
		}
		if (key.equals("ADMIN_EMAIL")) {
			return this.adminEmail;
		}
		if (key.equals("SMTP_HOST")) {
			return this.smtpHost;
		}
		if (key.equals("DOCUCOLL_DIR")) {
			return this.docucolldir;
		}
		return null;
	}

	/**
	 * Replaces every occurrence by rebuilding the string around the first match and then searching
	 * again from the start.
	 */
	private String replaceString(String sString, String sCurrentString,
			String sReplaceString) {
		String sReturn = sString;
		String sLeft = null;
		String sRight = null;
		int iIndex = sReturn.indexOf(sCurrentString);
		int iLength = sCurrentString.length();
		while (iIndex != -1) {
			sLeft = sReturn.substring(0, iIndex);
			sRight = sReturn.substring(iIndex + iLength);
			sReturn = sLeft + sReplaceString + sRight;
			iIndex = sReturn.indexOf(sCurrentString);
		}

		return sReturn;
	}
}
