/*
 * Binds and tracks the fixed set of DB2 packages that a connection uses for dynamic SQL over DRDA,
 * and hands out numbered sections inside them. initialize copies settings from the connection. It
 * then either binds the packages itself through createPackageSet and grants execute on them, or
 * checks the server catalog with getMaxSections and rebinds only when the packages are absent or
 * look incomplete; setupLocalPackageSet then builds one state array per package. Callers pick a
 * package with getPackageName and a section with getAvailableSectionNumber, both keyed on the
 * isolation level and the hold-cursor setting. They later change section state through
 * markThisSectionNumber, freeThisSectionNumber and updatePackageSections, which, like the query
 * methods, do nothing, return 1 or return false before initialize.
 */
package com.cymelia.docushare.jdbc.db2;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2.drda.DRDABindRequest;
import com.cymelia.docushare.jdbc.db2.drda.DRDACommunication;
import com.cymelia.docushare.jdbc.db2.drda.DRDAExecuteStatementRequest;
import com.cymelia.docushare.jdbc.db2.drda.DRDALoginRequest;
import com.cymelia.docushare.jdbc.db2.drda.DRDAPkgNamCsn;
import com.cymelia.docushare.jdbc.db2base.BaseImplResultSet;
import com.cymelia.docushare.jdbc.db2base.BaseParameter;
import com.cymelia.docushare.jdbc.db2base.BaseParameters;
import com.cymelia.docushare.jdbc.db2base.BaseSQL;

import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * Section state lives in fifteen int arrays, one per package name. They are reached either by name
 * through the long if/else chains below or by position through secs, so both paths must stay in
 * step when a package is added.
 */
public class DB2PackageManager {

	// Build footprint of this class.
	private static String footprint = "$Revision:   3.25.2.0  $"; //$NON-NLS-1$

	/**
	 * Source of the settings copied in initialize and of the isolation level read on every section
	 * request; its transactionRequest commits each bound package.
	 */
	DB2ImplConnection con;
	/**
	 * Carries the server flags (serverOS, serverType), protocol switches and the exception factory
	 * used for every thrown error.
	 */
	DRDACommunication comm;
	/**
	 * Kept from initialize so createPackageSet can resend the login with workAroundv8Bug switched
	 * on and off around the binds.
	 */
	DRDALoginRequest loginRequest;
	/**
	 * Set only when createPackageSet finishes; initialize then adds warning 7095 to the
	 * connection.
	 */
	boolean packagesCreated;
	/**
	 * Set by getMaxSections when the serverOS 8 catalog lacks the hold-cursor N package;
	 * createPackageSet then starts binding with replace on, whatever replacePackage says.
	 */
	boolean replaceForProblem;
	private String databaseName;
	/**
	 * Copied from the connection in initialize; collectionId names the collection used in binds
	 * and grants and, upper-cased, in the catalog queries.
	 */
	private String collectionId;
	private String grantee;
	private String replacePackage;
	private String packageOwner;
	private String defaultQualifier;
	/**
	 * Chooses B over A packages in getPackageName and getAvailableSectionNumber; it is copied once
	 * in initialize, so a later change on the connection is not seen here.
	 */
	private boolean withHoldCursors;
	/**
	 * Starts as the configured count from dynSectionsString, then is replaced in initialize by the
	 * count the server reports or the count just bound; it sizes every A and B state array and
	 * bounds every search.
	 */
	private int dynamicSections;
	/**
	 * False until setupLocalPackageSet runs; the section methods test it so that a call before
	 * initialize never touches the still-null arrays.
	 */
	private boolean isInitialized;
	
	/**
	 * Prefix of every package name: createPackageSet and grantPackagePrivileges build names as
	 * baseName + isolation letter + vrm + suffix, the same strings as the constants below.
	 */
	public final String baseName = "DDJ"; //$NON-NLS-1$
	/**
	 * The order sets the bind order within each suffix; the loops skip the N entry unless serverOS
	 * is 8.
	 */
	public final String [] isoLvl = {"C","S","R","U","N"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ 
	/**
	 * The loops run over suffix outermost, so all A packages are bound first, then all B, then all
	 * C.
	 */
	public final String [] suffix = {"A","B","C"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public String currentPackage; // a package is determined by isolation level, vrm and suffix
	
	/**
	 * With this value the names come out as, for example, DDJC360A, DDJS360B or DDJN360C, fifteen
	 * in all; changing it renames every package the driver binds, grants and looks up in the
	 * catalog queries.
	 */
	public static final String vrm = "360"; //$NON-NLS-1$
	
	//////
	// Package names: "DDJ" + isolation level letter + vrm + suffix.
	// Suffix A: cursors without hold, B: cursors with hold, C: stored procedure calls.
	//////////
	public static final String SDDJCVRMA = "DDJC" + vrm + "A"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJSVRMA = "DDJS" + vrm + "A"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJRVRMA = "DDJR" + vrm + "A"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJUVRMA = "DDJU" + vrm + "A"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJNVRMA = "DDJN" + vrm + "A"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJCVRMB = "DDJC" + vrm + "B"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJSVRMB = "DDJS" + vrm + "B"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJRVRMB = "DDJR" + vrm + "B"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJUVRMB = "DDJU" + vrm + "B"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJNVRMB = "DDJN" + vrm + "B"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJCVRMC = "DDJC" + vrm + "C"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJSVRMC = "DDJS" + vrm + "C"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJRVRMC = "DDJR" + vrm + "C"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJUVRMC = "DDJU" + vrm + "C"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String SDDJNVRMC = "DDJN" + vrm + "C"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    //////////
    // Local state of the sections of each package. The A and B arrays have
    // dynamicSections elements, the C arrays (stored procedures) have 2.
    // Element n holds the state of section n+1:
    //   -1 = free
    //    1 = in use
    //    2 = reset to free by updatePackageSections()
    //    3 = marked for prepare (set by updatePackageSections() on sections in use)
    //////////
    int [] DDJCVRMA, DDJCVRMB, DDJCVRMC,
		   DDJSVRMA, DDJSVRMB, DDJSVRMC,
		   DDJRVRMA, DDJRVRMB, DDJRVRMC,
		   DDJUVRMA, DDJUVRMB, DDJUVRMC,
		   DDJNVRMA, DDJNVRMB, DDJNVRMC;

	// The section number last handed out for a package; the next search
	// for a free section starts from there.
    int DDJCVRMA_last, DDJCVRMB_last,
    	DDJSVRMA_last, DDJSVRMB_last,
    	DDJRVRMA_last, DDJRVRMB_last,
    	DDJUVRMA_last, DDJUVRMB_last,
    	DDJNVRMA_last, DDJNVRMB_last;

	// All 15 section arrays, so they can be walked in a loop.
	Object [] secs = new Object[15];

	/**
	 * Raised by getMaxSections when the existing packages look missing or incomplete, and cleared
	 * at the start of each initialize, which then rebinds.
	 */
	boolean detectedProblem = false;

	/**
	 * Only stores the two collaborators; nothing here is usable until initialize has run.
	 */
	public DB2PackageManager(DRDACommunication comm, DB2ImplConnection con) {
		this.con = con;
		this.comm = comm;

	}

	/**
	 * Runs over the live connection after login, because it may bind packages and run catalog
	 * queries. The section count ends up as whatever the path below returns, and only then are the
	 * local state arrays sized from it.
	 */
	public void initialize(DRDALoginRequest loginRequest) throws SQLException {
		this.loginRequest = loginRequest;
		databaseName = con.databaseName;
		collectionId = con.collectionId;
		packageOwner = con.packageOwner;
		grantee = con.grantee;
		replacePackage = con.replacePackage;
		defaultQualifier = con.defaultQualifier;
		withHoldCursors = con.holdCursorsOverCommit;
		// Throws NumberFormatException if the setting is not a plain integer; this value is the
		// count used when binding, and the count returned when connection checks are skipped.
		dynamicSections = Integer.parseInt(con.dynSectionsString);
		detectedProblem = false;

		try {
			int sectionsAvailable;
			// Any value other than "false", in any case, makes the driver bind its own packages on
			// every initialize; grantExecute works the same way for the grant step.
			if (!con.connectProps.get("createDefaultPackage").equalsIgnoreCase("false")) { //$NON-NLS-1$ //$NON-NLS-2$
				sectionsAvailable = createPackageSet();
				if (!con.grantExecute.equalsIgnoreCase("false")) { //$NON-NLS-1$
					grantPackagePrivileges();
				}
					
			} else {
				// use the packages that already exist on the server
				try {
					// An SQLException here other than -805 propagates; -805 goes to the catch
					// below and takes the same bind-and-grant path as the default case.
					sectionsAvailable = getMaxSections();
					// getMaxSections sets detectedProblem when the existing packages
					// look incomplete; rebind them then.
					if (detectedProblem) {
						System.out.println(((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(
								7117, null));
						// After a rebind the configured section count is used, not the count the
						// catalog gave.
						sectionsAvailable = createPackageSet();
						if (!con.grantExecute.equalsIgnoreCase("false")) { //$NON-NLS-1$
							grantPackagePrivileges();
						}
						System.out.println(((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(
								7118, null));
					}
				} catch (SQLException e) {
					// -805: the packages don't exist yet, so create them
					if (e.getErrorCode() != -805) {
						throw e;
					}
					sectionsAvailable = createPackageSet();
					if (!con.grantExecute.equalsIgnoreCase("false")) { //$NON-NLS-1$
						grantPackagePrivileges();
					}
				}
			}
			// The arrays are sized from this value, so a count of 0 leaves the A and B packages
			// with no sections and every search then fails with 7070.
			dynamicSections = sectionsAvailable;
		}
		catch (SQLException e) {
			throw e;
		}
		
		// Runs only once dynamicSections is final, and resets every section to free even when
		// initialize is called again on the same manager.
		setupLocalPackageSet();
		if (packagesCreated) con.warnings.add(7095);
	}
	
	// returns the number of sections supported
	public int getNumberOfSections() {
		// Before initialize this is still 0, the field's default.
		return dynamicSections;
	}

	/**
	 * Allocates fresh arrays, so any earlier section state is dropped. The A and B arrays get one
	 * element per section; each C array has exactly two, for the plain CALL and the CALL with
	 * descriptor that createPackageSet binds as sections 1 and 2.
	 */
	private void setupLocalPackageSet() {

		DDJCVRMA = new int[dynamicSections];
		DDJCVRMB = new int[dynamicSections];
		DDJCVRMC = new int[2]; // SPs

		DDJSVRMA = new int[dynamicSections];
		DDJSVRMB = new int[dynamicSections];
		DDJSVRMC = new int[2]; // SPs

		DDJRVRMA = new int[dynamicSections];
		DDJRVRMB = new int[dynamicSections];
		DDJRVRMC = new int[2]; // SPs

		DDJUVRMA = new int[dynamicSections];
		DDJUVRMB = new int[dynamicSections];
		DDJUVRMC = new int[2]; // SPs

		DDJNVRMA = new int[dynamicSections];
		DDJNVRMB = new int[dynamicSections];
		DDJNVRMC = new int[2]; // SPs

		// updatePackageSections and the reset loop below reach the arrays only through these 15
		// slots, so every array must be placed here.
		secs[0] = DDJCVRMA;
		secs[1] = DDJCVRMB;
		secs[2] = DDJCVRMC;

		secs[3] = DDJSVRMA;
		secs[4] = DDJSVRMB;
		secs[5] = DDJSVRMC;

		secs[6] = DDJRVRMA;
		secs[7] = DDJRVRMB;
		secs[8] = DDJRVRMC;

		secs[9] = DDJUVRMA;
		secs[10] = DDJUVRMB;
		secs[11] = DDJUVRMC;

		secs[12] = DDJNVRMA;
		secs[13] = DDJNVRMB;
		secs[14] = DDJNVRMC;

		// Marks every section of every package free (-1), since new int arrays start at 0, which
		// no state check treats as free.
		for (int ctr=0;ctr<secs.length;ctr++) {
			int [] test = (int []) secs[ctr];
			for (int innerctr=0;innerctr<test.length;innerctr++) {
				test[innerctr] = -1;
			}
		}
		isInitialized = true;
	}
	
	//////
	// Reads the number of sections of the existing packages from the server's
	// catalog and sets detectedProblem when the packages look incomplete.
	//////
	private int getMaxSections() throws SQLException {

		// connection checks are skipped: trust the configured number of sections
		if (con.skipConnectionChecks) {
        	return dynamicSections;
	    }
		// Each server family below builds one catalog query from the upper-cased collection id,
		// runs it through an internal statement and reads rows by absolute position; the result
		// set and statement are closed before each return.
		BaseImplResultSet limitadsection = null;
		{
			DB2ImplStatement limitedst = null;
			// On serverOS 8 only the existence of the hold-cursor N package is checked; no section
			// count is read from the catalog.
			if (comm.serverOS == 8) {
				String internalST = new StringBuffer("SELECT ISOLATION FROM QSYS2.SYSPACKAGE WHERE PACKAGE_NAME = 'DDJN" + DB2PackageManager.vrm + "B' and PACKAGE_SCHEMA = '").append(con.collectionId.toUpperCase()).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				limitedst = (DB2ImplStatement)con.createImplStatement(1000,1003);
				limitedst.setup(con,con.warnings);

				limitedst.setSQL(new BaseSQL(internalST,0,con.quotingChar,con.intoIsOptional,
										  new DB2EscapeTranslator(con),con.exceptions));
				limitedst.execute();
				// Moves to the first result before taking its result set, which then gets its
				// statement and the connection warnings before any fetch.
				limitedst.getNextResultType();
				limitadsection = limitedst.getNextResultSet();
				limitadsection.setImplStatement(limitedst);
				limitadsection.setWarnings(con.warnings);

				if (limitadsection.fetchAtPosition(0)) {
					// The ISOLATION value is read but not kept; only whether a row exists matters
					// here.
					limitadsection.getData(1, 1).getString(10, con.exceptions);
				}
				else {
					// the package is missing: it has to be created again
					detectedProblem = true;
					replaceForProblem = true; // we must modify packages
				}
				limitadsection.close();
				limitedst.close();
				// Fixed count returned whether or not the package was found; when it was not,
				// initialize rebinds and uses the configured count instead.
				return 200;
			} else if (comm.serverOS == 3) {
				// Two rows come back in union order: row 0 for the DDJU stored procedure package
				// and row 1 for the DDJU hold-cursor package, each holding its statement count
				// minus one.
				String internalST = new StringBuffer("SELECT COUNT(*)-1 FROM SYSIBM.SYSPACKSTMT WHERE NAME ='DDJU")
										   			 .append(DB2PackageManager.vrm)
										   			 .append("C' and COLLID = '")
										   			 .append(con.collectionId.toUpperCase())
										   			 .append("' AND LOCATION = ''")
										   			 .append(" union all SELECT COUNT(*)-1 FROM SYSIBM.SYSPACKSTMT WHERE NAME ='DDJU") //$NON-NLS-1$
										   			 .append(DB2PackageManager.vrm)
										   			 .append("B' and COLLID = '") 
										   			 .append(con.collectionId.toUpperCase())
										   			 .append("' AND LOCATION = ''")
										   			 .toString();
				
				limitedst = (DB2ImplStatement)con.createImplStatement(1000,1003);
				limitedst.setup(con,con.warnings);
				
				limitedst.setSQL(new BaseSQL(internalST,0,con.quotingChar,con.intoIsOptional,
				                           new DB2EscapeTranslator(con),con.exceptions));
				limitedst.execute();
				limitedst.getNextResultType();
				limitadsection = limitedst.getNextResultSet();
				limitadsection.setImplStatement(limitedst);
				limitadsection.setWarnings(con.warnings);
				
				int count_packstmt = 0;
				// A first-row value other than 2, that is a raw statement count other than 3,
				// counts as incomplete, and so does a missing row.
				if (limitadsection.fetchAtPosition(0)) {
					// the stored procedure package must have 2 sections
					if (limitadsection.getData(1, 4).getInteger(con.exceptions) != 2) {
						detectedProblem = true;
					}
				} else {
					detectedProblem = true;
				}

				// Row 1 gives the section count used from then on; for example 201 catalog rows
				// give 200. Without this row the count stays 0 and a rebind is forced.
				if (limitadsection.fetchAtPosition(1)) {
					count_packstmt = limitadsection.getData(1, 4).getInteger(con.exceptions);
				} else {
					detectedProblem = true;
				}
				limitadsection.close();
				limitedst.close();
				return count_packstmt;
			} else {
				// LIKE with the single-character wildcard _ matches every DDJ?360? name under that
				// creator; grouping by TOTALSECT and sorting descending puts the packages sharing
				// the largest section total in the first row.
				String internalST = new StringBuffer("SELECT count(*), TOTALSECT FROM SYSIBM.SYSPLAN WHERE NAME like 'DDJ_") //$NON-NLS-1$
										   				 .append(DB2PackageManager.vrm)
										   				 .append("_' AND CREATOR = '")
										   				 .append(con.collectionId.toUpperCase())
										   				 .append("' GROUP BY TOTALSECT") //$NON-NLS-1$
										   				 .append(" order by TOTALSECT desc")
								   						 .toString();
				limitedst = (DB2ImplStatement)con.createImplStatement(1000,1003);
				limitedst.setup(con,con.warnings);
				
				limitedst.setSQL(new BaseSQL(internalST,0,con.quotingChar,con.intoIsOptional,
	                                       new DB2EscapeTranslator(con),con.exceptions));				 
				limitedst.execute();
				limitedst.getNextResultType();
				limitadsection = limitedst.getNextResultSet();
				limitadsection.setImplStatement(limitedst);
				limitadsection.setWarnings(con.warnings);
				int nrpkg = 0;
				int NEWdynamicSection = 0;
				int OLDdynamicSection = 0;
				
				// first row: the packages with the most sections
				if (limitadsection.fetchAtPosition(0)) {
				
					// Column 1 is how many packages share that total and column 2 the total
					// itself, which becomes the returned section count.
					nrpkg = limitadsection.getData(1, 4).getInteger(con.exceptions);

					// Fewer than 8 packages with the top total still counts as a problem, though
					// the total is kept.
					NEWdynamicSection = limitadsection.getData(2, 4).getInteger(con.exceptions);

					// fewer packages than expected
					if (nrpkg < 8) {
							detectedProblem = true;
					}
				
				} else {
					detectedProblem = true;
				}

				// This test uses serverType, not serverOS; there the second row, the next lower
				// section total, must also show at least 4 packages.
				if (comm.serverType == 8) {

						// second row: the stored procedure packages
						if (limitadsection.fetchAtPosition(1)) {
				
							nrpkg = limitadsection.getData(1, 4).getInteger(con.exceptions);

							if (nrpkg < 4) {
									detectedProblem = true;
								}
							}
						
						else {
							detectedProblem = true;
						}
					}
				
				limitadsection.close();
				limitedst.close();
				
				// Is 0 when no row came back; detectedProblem is set then, so initialize rebinds
				// rather than use it.
				return NEWdynamicSection;
			}
		}

	}
	//////
	// Binds all packages on the server and returns the number of sections created.
	//////
	private int createPackageSet() throws SQLException {
		// Each package is bound as a DRDA sequence: begin-bind, one statement per section,
		// end-bind, then a commit; a UtilException from the protocol layer is turned into an
		// SQLException at the end.
		try {
			String identifier = baseName;
			// {0} is the section number, so section 7 gives DECLARE C07 CURSOR FOR S07 and each
			// cursor and statement name carries its section number.
			MessageFormat formatSQLCall = new MessageFormat("DECLARE C0{0} CURSOR FOR S0{0}"); //$NON-NLS-1$
			MessageFormat formatSQLCallWithHold = new MessageFormat("DECLARE C0{0} CURSOR WITH HOLD FOR S0{0}"); //$NON-NLS-1$
            // The two stored procedure statements use host variable :H; they become sections 1 and
            // 2 of each C package.
            String formatSQLStoredProcCall = "CALL :H"; //$NON-NLS-1$
			String formatSQLStoredProcCallDescriptor = "CALL :H USING DESCRIPTOR :H"; //$NON-NLS-1$
			int run;
			int sects = dynamicSections;
			Object[] msgprms = new Object[] { new Integer(1) };
			// Boolean.valueOf is true only for "true" in any case, so any other or a null
			// replacePackage starts with replace off.
			boolean replacePackagePrivately = Boolean.valueOf(replacePackage).booleanValue();

			if (replaceForProblem) {
				replacePackagePrivately = true;
			}

			// bind the packages at SQLAM level 6 when the server needs it
			if (comm.bindsPackagesAsSQLAMv6) {
				// Resends the login with the flag on, then refreshes the server info and SQLAM
				// levels before any bind is written.
				loginRequest.workAroundv8Bug = true;
				loginRequest.submitRequest(); // write
				loginRequest.processReply(con.warnings); // read
				comm.setServerInfo();
				comm.fixSQLAMLevels();

			}

			// Servers other than serverOS 3 and 8 start binding with replace on.
			if (comm.serverOS != 3 && comm.serverOS != 8) {
				replacePackagePrivately = true;
			}

			// One bind request object serves every package; only the name, isolation letter and
			// replace flag change between packages.
			DRDABindRequest drdaBind = new DRDABindRequest(con,comm,
															  con.dataReader,con.dataWriter,
															  databaseName,
															  collectionId,"",defaultQualifier,packageOwner,"1",
															  replacePackagePrivately);

			// With neither skip rule active on N this binds 3 suffixes × 4 levels = 12 packages;
			// serverOS 8 adds the N level for 15, and enableRealStoredProcPrepare drops the C
			// suffix, leaving 8 or 10.
			for (int somectr=0;somectr<suffix.length;somectr++) {
				for (int someoctr=0;someoctr<isoLvl.length;someoctr++) {

					if ((isoLvl[someoctr] == "N") && (comm.serverOS != 8)) { //$NON-NLS-1$
						// the "N" packages exist only on serverOS 8
						continue;
					}

					if ((suffix[somectr] == "C") && comm.enableRealStoredProcPrepare) { //$NON-NLS-1$
						// no stored procedure packages needed then
						continue;
				    }

					// For example suffix B at level S gives DDJS360B; the isolation letter is also
					// sent on its own through setIsoLvl.
					drdaBind.setPackageName(new StringBuffer(identifier).append(isoLvl[someoctr])
																		.append(vrm)
																		.append(suffix[somectr]).toString());
					drdaBind.setIsoLvl(isoLvl[someoctr]);
					drdaBind.writeBGNBND();
					drdaBind.submitRequest();
					// On failure the begin-bind is resent once with replace flipped; the flipped
					// value then stays for every later package, and a second failure propagates.
					try {
						drdaBind.processReply(con.warnings);
					} catch (SQLException e) {
						// the bind failed: retry with the replace option flipped
						drdaBind.clearExceptions();
						replacePackagePrivately = (replacePackagePrivately)?false:true;
						drdaBind.setReplace(replacePackagePrivately);
						drdaBind.writeBGNBND();
						drdaBind.submitRequest();
						drdaBind.processReply(con.warnings);
					}

					if ((suffix[somectr] == "A")) { //$NON-NLS-1$
							// Binds one DECLARE CURSOR per section, numbered 1 to sects.
							for (run=1;run<=sects;run++) {
								msgprms[0] = new Integer(run);
								// MessageFormat formats the Integer with the default locale's
								// grouping, so section 1000 can come out as 1,000, 1.000 or with a
								// no-break space; the loop below strips those separators so the
								// name reads C01000.
								StringBuffer sqlstt = new StringBuffer(formatSQLCall.format(msgprms));
								// drop the grouping separators of the formatted number
								for (int index=0;index<sqlstt.length();index++) {
									if ((sqlstt.charAt(index) == ',') ||
										(sqlstt.charAt(index) == '.') ||
										(sqlstt.charAt(index) == '\u00A0')) {
										sqlstt.deleteCharAt(index);
									}
								}
								// The section number sent is run itself, matching the number in
								// the cursor name.
								drdaBind.writeBNDSQLSTT(sqlstt.toString(),run,null);
								drdaBind.submitRequest();
								drdaBind.processReply(con.warnings);
							}
						// The end-bind is given dynamicSections, equal to the number of statements
						// just bound.
						drdaBind.writeENDBND(dynamicSections);
					}

					else if ((suffix[somectr] == "B")) { // hold //$NON-NLS-1$
						// Same as the A loop, but every cursor is declared WITH HOLD.
						for (run=1;run<=sects;run++) {
								msgprms[0] = new Integer(run);
								StringBuffer sqlstt = new StringBuffer(formatSQLCallWithHold.format(msgprms));
								// drop the grouping separators of the formatted number
								for (int index=0;index<sqlstt.length();index++) {
									if ((sqlstt.charAt(index) == ',') ||
										(sqlstt.charAt(index) == '.') ||
										(sqlstt.charAt(index) == '\u00A0')) {
										sqlstt.deleteCharAt(index);
									}
								}
								drdaBind.writeBNDSQLSTT(sqlstt.toString(),run,null);
								drdaBind.submitRequest();
								drdaBind.processReply(con.warnings);
								}
						drdaBind.writeENDBND(dynamicSections);
					} else if ((suffix[somectr] == "C")) { // stp //$NON-NLS-1$
							// section 1: CALL :H, section 2: CALL :H USING DESCRIPTOR :H
							BaseParameters someStringParam = new BaseParameters(1, con.exceptions, con.connection);
							someStringParam.set(1, 1, new BaseParameter(1, 10, "spName", con.connection)); //$NON-NLS-1$
							drdaBind.writeBNDSQLSTT(formatSQLStoredProcCall,1,someStringParam);
							drdaBind.submitRequest();
							drdaBind.processReply(con.warnings);

							someStringParam = new BaseParameters(2, con.exceptions, con.connection);
							someStringParam.set(1, 1, new BaseParameter(1, 10, "spName", con.connection)); //$NON-NLS-1$
							someStringParam.set(2, 1, new BaseParameter(1111, 10, "spSqlDa", con.connection)); //$NON-NLS-1$
							drdaBind.writeBNDSQLSTT(formatSQLStoredProcCallDescriptor,2,someStringParam);
							drdaBind.submitRequest();
							drdaBind.processReply(con.warnings);

							// Two sections, matching the two-element C arrays built in
							// setupLocalPackageSet.
							drdaBind.writeENDBND(2);						
					}

					// Sends the end-bind written above and reads its reply, then commits through
					// transactionRequest before the next package's begin-bind.
					drdaBind.submitRequest();
					drdaBind.processReply(con.warnings);
					
					// commit the bound package
					con.transactionRequest.submitRequest(1);
					con.transactionRequest.processReply(con.warnings);
				}
			}

			// Switches the flag off again with the same login, server-info and SQLAM steps used to
			// switch it on.
			if (comm.bindsPackagesAsSQLAMv6) {
				loginRequest.workAroundv8Bug = false;
				// back to the normal SQLAM level
				loginRequest.submitRequest(); // write
				loginRequest.processReply(con.warnings); // read
				comm.setServerInfo();
				comm.fixSQLAMLevels();
			}
			packagesCreated = true;
			// Returns the configured count, not a count read back from the server.
			return dynamicSections;
		}
		catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}
	
	//// 
	// grant execute on all packages to the grantee
	//////
    private void grantPackagePrivileges() throws SQLException {
		DRDAExecuteStatementRequest drdaEx;
		// The grants run in the context of section 1 of DDJC360A, which is bound whenever the
		// packages are, since the A suffix at level C is never skipped.
		DRDAPkgNamCsn csn = new DRDAPkgNamCsn(databaseName,collectionId,DB2PackageManager.SDDJCVRMA,1,null);
        drdaEx = new DRDAExecuteStatementRequest(con,comm,con.dataReader,con.dataWriter,null,csn);

		String identifier = baseName;
		// Walks the same suffix and level lists with the same skip rules as createPackageSet, so
		// each bound package gets one grant.
		for (int somectr=0;somectr<suffix.length;somectr++) {
			for (int someoctr=0;someoctr<isoLvl.length;someoctr++) {

				if ((isoLvl[someoctr] == "N") && (comm.serverOS != 8)) { //$NON-NLS-1$
					// the "N" packages exist only on serverOS 8
					continue;
				}

				if ((suffix[somectr] == "C") && comm.enableRealStoredProcPrepare) { //$NON-NLS-1$
					// no stored procedure packages were created
					continue;
			    }

				String thispackage = new StringBuffer(identifier).append(isoLvl[someoctr])
																		.append(vrm)
																		.append(suffix[somectr]).toString();
				
				// For example collection COLL1 and grantee user1 give GRANT EXECUTE ON PACKAGE
				// COLL1.DDJC360A TO USER1; only the grantee is upper-cased.
				drdaEx.writeEXCSQLIMM(new StringBuffer("GRANT EXECUTE ON PACKAGE ").append(collectionId).append(".").append(thispackage).append(" TO ").append(grantee.toUpperCase()).toString(),0);	 //$NON-NLS-1$
				
				drdaEx.submitRequest();
				
				drdaEx.processMode = 2;
				drdaEx.processReply(con.warnings);
			}
		}

    }
	//////
	// Finds a free section in the package for the connection's isolation level.
	// If none is free an exception is thrown; the caller has to handle it.
	//////

	public int getAvailableSectionNumber(boolean forStoredProc,boolean auxPkg) throws SQLException {

		// The isolation level picks the package letter: 0 gives N, 1 U, 2 C, 4 R and 8 S. Any
		// other value matches no case and returns 0 without marking anything.
		int probableSection=0;
		// packages not set up yet
		if (isInitialized != true) {
			// Before initialize the arrays are null, so section 1 is returned and no state is
			// recorded.
			probableSection = 1;
			return probableSection;
		}
		
		switch(con.transactionIsolationLevel)
		{
			case  0: //NO COMMIT
				// Stored procedure calls take a fixed section of the C package, 2 when auxPkg is
				// set and otherwise 1, and mark it in use even if it already is.
				if (forStoredProc) {
					if (auxPkg) {
						probableSection = 2;
						DDJNVRMC[1] = 1;
					} else {
					probableSection = 1;
					DDJNVRMC[0] = 1;
					}
				}
				else if (withHoldCursors) {
					// Hold cursors draw from the B package and others from the A package; the
					// search throws 7070 when none is free.
					probableSection = searchForFreeSection(DDJNVRMB,DDJNVRMB_last);
					// The returned 1-based section number is stored and passed next time as a
					// 0-based start index, so the search begins just after it: handing out section
					// 3 makes the next search start at element 3, which is section 4.
					DDJNVRMB_last = probableSection;
				}
				else {
					probableSection = searchForFreeSection(DDJNVRMA,DDJNVRMA_last);
					DDJNVRMA_last = probableSection;
				}
				break;
			case  1:
				if (forStoredProc) {
					if (auxPkg) {
						probableSection = 2;
						DDJUVRMC[1] = 1;
					} else {
					probableSection = 1;
					DDJUVRMC[0] = 1;
					}
				}
				else if (withHoldCursors) {
					probableSection = searchForFreeSection(DDJUVRMB,DDJUVRMB_last);
					DDJUVRMB_last = probableSection;
				}
				else {
					probableSection = searchForFreeSection(DDJUVRMA,DDJUVRMA_last);
					DDJUVRMA_last = probableSection;
				}
				break;
			case  2:
				if (forStoredProc) {
					if (auxPkg) {
						probableSection = 2;
						DDJCVRMC[1] = 1;
					} else {
					probableSection = 1;
					DDJCVRMC[0] = 1;
					}
				}
				else if (withHoldCursors) {
					probableSection = searchForFreeSection(DDJCVRMB,DDJCVRMB_last);
					DDJCVRMB_last = probableSection;
				}
				else {
					probableSection = searchForFreeSection(DDJCVRMA,DDJCVRMA_last);
					DDJCVRMA_last = probableSection;
				}
				break;
			case  4:
				if (forStoredProc) {
					if (auxPkg) {
						probableSection = 2;
						DDJRVRMC[1] = 1;
					} else {
					probableSection = 1;
					DDJRVRMC[0] = 1;
					}
				}
				else if (withHoldCursors) {
					probableSection = searchForFreeSection(DDJRVRMB,DDJRVRMB_last);
					DDJRVRMB_last = probableSection;
				}
				else {
					probableSection = searchForFreeSection(DDJRVRMA,DDJRVRMA_last);
					DDJRVRMA_last = probableSection;
				}
				break;
			case  8:
				if (forStoredProc) {
					if (auxPkg) {
						probableSection = 2;
						DDJSVRMC[1] = 1;
					} else {
					probableSection = 1;
					DDJSVRMC[0] = 1;
					}
				}
				else if (withHoldCursors) {
					probableSection = searchForFreeSection(DDJSVRMB,DDJSVRMB_last);
					DDJSVRMB_last = probableSection;
				}
				else {
					probableSection = searchForFreeSection(DDJSVRMA,DDJSVRMA_last);
					DDJSVRMA_last = probableSection;
				}
				break;
		}
		return probableSection;
	}

	/**
	 * Uses the same isolation-level and hold-cursor rules as getAvailableSectionNumber, so a name
	 * and a section from the two calls refer to the same package; it does not need initialize, and
	 * an unlisted level returns null.
	 */
	public String getPackageName(boolean forStoredProc) throws SQLException {
		String currentPackage=null;

			switch(con.transactionIsolationLevel)
			{
				case  0: //NO COMMIT
					if (forStoredProc) {
						currentPackage=SDDJNVRMC;
					}
					else if (withHoldCursors) {
						currentPackage=SDDJNVRMB;
					}
					else {
						currentPackage=SDDJNVRMA;
					}
					break;

				case  1:
					if (forStoredProc) {
						currentPackage=SDDJUVRMC;
					}
					else if (withHoldCursors) {
						currentPackage=SDDJUVRMB;
					}
					else {
						currentPackage=SDDJUVRMA;
					}
					break;

				case  2:
					if (forStoredProc) {
						currentPackage=SDDJCVRMC;
					}
					else if (withHoldCursors) {
						currentPackage=SDDJCVRMB;
					}
					else {
						currentPackage=SDDJCVRMA;
					}
					break;

				case  4:
					if (forStoredProc) {
						currentPackage=SDDJRVRMC;
					}
					else if (withHoldCursors) {
						currentPackage=SDDJRVRMB;
					}
					else {
						currentPackage=SDDJRVRMA;
					}
					break;

				case  8:
					if (forStoredProc) {
						currentPackage=SDDJSVRMC;
					}
					else if (withHoldCursors) {
						currentPackage=SDDJSVRMB;
					}
					else {
						currentPackage=SDDJSVRMA;
					}
					break;
			}
		
		return currentPackage;
	}

	//////
	// Searches the first free element starting at lastFreeIndex (wrapping around
	// to 0 if needed), marks it in use and returns its section number.
	// Element n holds section number n+1.
	//////

	private int searchForFreeSection(int[] DDJxxx_alias, int lastFreeIndex) throws SQLException {
		// Scans from lastFreeIndex to the end, then, only if nothing was found and the scan did
		// not start at 0, scans again from 0. With 5 sections and lastFreeIndex 5 the first scan
		// is empty and the second starts at element 0.
		int ctr=-1;
		
		int probableSectionNumber=-1;
		
		// On serverType 8 the scan always starts at 0, so the lowest free section is reused first.
		if (comm.serverType == 8) {
			lastFreeIndex = 0;
		}
		
		// Only -1 counts as free; sections at 2 or 3 stay taken until updatePackageSections,
		// freeThisSectionNumber or markThisSectionNumber changes them.
		for (ctr=lastFreeIndex;ctr<dynamicSections;ctr++) {
			if (DDJxxx_alias[ctr] == -1) {
				probableSectionNumber = ctr;
				DDJxxx_alias[ctr] = 1;	// in use
				break;
			}
		}
		
		if ((probableSectionNumber == -1) && (lastFreeIndex > 0)) {
			// nothing free after lastFreeIndex: search from the start
			for (ctr=0;ctr<dynamicSections;ctr++) {
				if (DDJxxx_alias[ctr] == -1) {
					probableSectionNumber = ctr;
					DDJxxx_alias[ctr] = 1;
					break;
				}
			}
		}

		// Section numbers are 1-based, so element 0 is section 1. With no sections at all, or
		// every one taken, 7070 is thrown and nothing is marked.
		if (!(dynamicSections == 0) && (probableSectionNumber != -1)) {
			return probableSectionNumber+1; // section numbering starts @ 1 not 0
		} else {
			// no free section left
			throw comm.exceptions.getException(7070);
		}
	}

	// Frees the sections marked 2; on serverOS 3 and 8 sections in use get marked for prepare.

	public void updatePackageSections() {
		
		// Walks all 15 arrays through secs, the two-element C arrays included.
		if(isInitialized == false) return;
		
		for (int ctr=0;ctr<secs.length;ctr++) {
			
			int [] test = (int []) secs[ctr];
			
				for (int somectr=0;somectr<test.length;somectr++) {
				// A section at 3 stays at 3, and one in use stays at 1 on servers other than
				// serverOS 3 and 8.
				if (test[somectr] == 2)
					test[somectr] = -1;
				else
					if ((test[somectr] == 1)) {
						if ((comm.serverOS == 3) || (comm.serverOS == 8)) {
							test[somectr] = 3;
						}
					}
				}
			
		}

	}
	
	/**
	 * True only when the named package's section is at 3. Names match the fifteen constants
	 * case-insensitively; an unknown name, section 0, a null package name or a call before
	 * initialize gives false. sectionNumber indexes the array directly, so it must lie between 1
	 * and the array size.
	 */
	public boolean isSectionMarkedForPrepare(DRDAPkgNamCsn csn) {
		
		// unknown or unset sections report false
		boolean yes = false;
		
		if (csn == null) {
			return yes;
		}

		if (csn.sectionNumber == 0 || csn.packageName == null || isInitialized != true) {
			return yes;
		} else {
			if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJCVRMB)) yes = (DDJCVRMB[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJCVRMA)) yes = (DDJCVRMA[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJCVRMC)) yes = (DDJCVRMC[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJRVRMB)) yes = (DDJRVRMB[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJRVRMA)) yes = (DDJRVRMA[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJRVRMC)) yes = (DDJRVRMC[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJSVRMB)) yes = (DDJSVRMB[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJSVRMA)) yes = (DDJSVRMA[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJSVRMC)) yes = (DDJSVRMC[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJUVRMB)) yes = (DDJUVRMB[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJUVRMA)) yes = (DDJUVRMA[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJUVRMC)) yes = (DDJUVRMC[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJNVRMB)) yes = (DDJNVRMB[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJNVRMA)) yes = (DDJNVRMA[csn.sectionNumber-1] == 3);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJNVRMC)) yes = (DDJNVRMC[csn.sectionNumber-1] == 3);
		}
		
		return yes;

	}

	
	/**
	 * Same lookup as isSectionMarkedForPrepare but tests for 1, so a section that
	 * updatePackageSections moved to 3 no longer reports as in use.
	 */
	public boolean isSectionMarkedInUse(DRDAPkgNamCsn csn) {
		
		// unknown or unset sections report false
		boolean yes = false;
		
		if (csn == null) {
			return yes;
		}

		if (csn.sectionNumber == 0 || csn.packageName == null || isInitialized != true) {
			return yes;
		} else {
			if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJCVRMB)) yes = (DDJCVRMB[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJCVRMA)) yes = (DDJCVRMA[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJCVRMC)) yes = (DDJCVRMC[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJRVRMB)) yes = (DDJRVRMB[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJRVRMA)) yes = (DDJRVRMA[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJRVRMC)) yes = (DDJRVRMC[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJSVRMB)) yes = (DDJSVRMB[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJSVRMA)) yes = (DDJSVRMA[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJSVRMC)) yes = (DDJSVRMC[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJUVRMB)) yes = (DDJUVRMB[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJUVRMA)) yes = (DDJUVRMA[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJUVRMC)) yes = (DDJUVRMC[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJNVRMB)) yes = (DDJNVRMB[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJNVRMA)) yes = (DDJNVRMA[csn.sectionNumber-1] == 1);
			else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJNVRMC)) yes = (DDJNVRMC[csn.sectionNumber-1] == 1);
		}
		
		return yes;

	}

	
	/**
	 * Sets the named section straight back to -1 whatever its state, so the next search can hand
	 * it out again. Does nothing before initialize, for a null csn or for section 0, and an
	 * unknown package name changes nothing.
	 */
	public void freeThisSectionNumber(DRDAPkgNamCsn csn) throws SQLException {
		
		if(isInitialized != true || csn == null) return;
			
			if (csn.sectionNumber == 0) {
				return;
			} else {
				if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJCVRMB)) DDJCVRMB[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJCVRMA)) DDJCVRMA[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJCVRMC)) DDJCVRMC[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJRVRMB)) DDJRVRMB[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJRVRMA)) DDJRVRMA[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJRVRMC)) DDJRVRMC[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJSVRMB)) DDJSVRMB[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJSVRMA)) DDJSVRMA[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJSVRMC)) DDJSVRMC[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJUVRMB)) DDJUVRMB[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJUVRMA)) DDJUVRMA[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJUVRMC)) DDJUVRMC[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJNVRMB)) DDJNVRMB[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJNVRMA)) DDJNVRMA[csn.sectionNumber-1] = -1;
				else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJNVRMC)) DDJNVRMC[csn.sectionNumber-1] = -1;
			}
	}

	
	/**
	 * Writes newValue into the named section, with the same name match and 1-based indexing as the
	 * lookups above. Marking a free (-1) section with 2 is ignored, so a free section stays
	 * available to searches instead of being blocked until the next updatePackageSections.
	 */
	public void markThisSectionNumber(DRDAPkgNamCsn csn, int newValue) throws SQLException {
		
		if (csn == null) {
			return;
		}

		if (csn.sectionNumber == 0 || isInitialized != true) {
			return;
		} else {
			// a free section is not marked with 2
			if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJCVRMB)) {
				if (DDJCVRMB[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJCVRMB[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJCVRMA)) {
				if (DDJCVRMA[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJCVRMA[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJCVRMC)) {
				if (DDJCVRMC[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJCVRMC[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJRVRMB)) {
				if (DDJRVRMB[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJRVRMB[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJRVRMA)) {
				if (DDJRVRMA[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJRVRMA[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJRVRMC)) {
				if (DDJRVRMC[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJRVRMC[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJSVRMB)) {
				if (DDJSVRMB[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJSVRMB[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJSVRMA)) {
				if (DDJSVRMA[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJSVRMA[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJSVRMC)) {
				if (DDJSVRMC[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJSVRMC[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJUVRMB)) {
				if (DDJUVRMB[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJUVRMB[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJUVRMA)) {
				if (DDJUVRMA[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJUVRMA[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJUVRMC)) {
				if (DDJUVRMC[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJUVRMC[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJNVRMB)) {
				if (DDJNVRMB[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJNVRMB[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJNVRMA)) {
				if (DDJNVRMA[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJNVRMA[csn.sectionNumber-1] = newValue;
			} else if (csn.packageName.equalsIgnoreCase(DB2PackageManager.SDDJNVRMC)) {
				if (DDJNVRMC[csn.sectionNumber-1] == -1 && newValue == 2) return;
				DDJNVRMC[csn.sectionNumber-1] = newValue;
			}
		}
	}

}
