/*
 * Command-line tool that drops the dsLCM_Search_Results table through the JDBC connection helper.
 * Each outcome is logged both to a log4j file under the logs folder of DOCUSHARE_HOME and to
 * standard output. main configures logging, runs the drop once, then logs completion and exits
 * with status 0 whether or not the drop succeeded.
 */
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.jdbc.setupDatabase;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.PatternLayout;

public class LCMSearchResultsTableDrop {

	public static String dsHome;
	public DSLogger _dscLog = DSLogger.getInstance(LCMSearchResultsTableDrop.class);
	public  static final String logFileName = "LCMSearchResultsTableDrop.log";

	private final String	DROP_LCM_SEARCH_RESULTS_TABLE = "DROP TABLE dsLCM_Search_Results";
	/**
	 * Shared across calls and reassigned by getConnecttion; doDropTable closes it at the end of
	 * every run.
	 */
	private static Connection c = null;

	public LCMSearchResultsTableDrop() {
		try {
			String logPattern = "%d{dd MMM yyyy HH:mm:ss} %-5p [%t]: %m%n";

			dsHome = System.getenv("DOCUSHARE_HOME");
			// If DOCUSHARE_HOME is unset, dsHome is null and the file path starts with the text
			// null.
			FileAppender _dscLogFA = new FileAppender(new PatternLayout(logPattern),(dsHome + File.separator + "logs" + File.separator + logFileName));

			_dscLog.addAppender( _dscLogFA );
		}catch (Exception e) {
			this._dscLog.error("Failed to append log4j file");
		}

	}

	public void log(String msg){

		this._dscLog.info(msg);
		System.out.println(msg);

	}

	public static void main(String[] args) {

		LCMSearchResultsTableDrop lcmTBL = new LCMSearchResultsTableDrop();

		try {
			lcmTBL.doDropTable();
		}
		catch (Exception e) {
			System.out.println("Exception in LCMSearchResultsTableDrop:" + e);
		}
		lcmTBL.log("\n\tDone!");
		System.exit(0);

	}

	/**
	 * Obtains the shared JDBC connection
	 */
	private static Connection getConnecttion() throws DatabaseException, SQLException
	{
		c = setupDatabase.getJDBCConnection();
		// The product name is discarded; a failure here reaches the caller as an SQLException.
		c.getMetaData().getDatabaseProductName();
		return (c);
	}

	public boolean doDropTable() {

		Connection				con = null;
		PreparedStatement	pstmt = null;
		String					sql = null;
		boolean					retVal = false;

		try {


			// A closed connection is replaced, since each earlier run closed it in the finally
			// block.
			if (c==null || c.isClosed())
				c = getConnecttion();

			con = c;
			sql= DROP_LCM_SEARCH_RESULTS_TABLE;
					pstmt = con.prepareStatement(sql);
					// Any SQL error, such as a missing table, skips the success log and leaves
					// retVal false.
					pstmt.executeUpdate();
					this.log("\n [doDropTable] Table droped. Returning true. ");
					return true;
		} catch (SQLException se){
			this.log("\n [doDropTable] SQLException in doDropTable() " + se);
		} catch (Exception e){
			this.log("\n [doDropTable] Exception in doDropTable() " + e);
		} finally {
			// Runs after return true as well, so both the statement and the shared connection are
			// closed on every path.
			try {
				if (pstmt != null ) pstmt.close();
				if (con != null ) con.close();
			}catch (Exception se){
				this.log("\n [doDropTable] ERROR: catched exception in finally section: " + se);
			}
		}
		return retVal;
	}


}
