package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Upgrades a DocuShare database in place by running numbered steps in ascending order. Each step
 * number is a database version, and a step runs only when the stored version is below it.
 */
public class setupDatabase {

    /**
     * Upgrade an existing DocuShare database to the given target version.
     * <p>
     * This upgrader only goes from 4.0(.1) to something later; older databases
     * are rejected.
     *
     * @param toVersion The target to which we're upgrading DocuShare.  Unexpected values
     *                  are reported but still processed.
     * @param databaseType The type of database we're using
     * @param printStream Where output about what we are upgrading goes (System.out if
     *                    null)
     */
    public static void upgrade(String toVersion, int databaseType, PrintStream printStream) throws DatabaseException {

        // A null stream falls back to System.out, so every later println can assume a non-null
        // stream.
        if (printStream == null)
            printStream = System.out;

        printStream.println("Database upgrade begun at " + new Date());

        // we start out assuming when we're done that we haven't done a big
        // enough change to require full index resets
        boolean resetIndexes = false;

        // This alone is worth a 'latest version' specifier.  Version getting too big!
        if (!toVersion.equals("04.00.01.U1") && !toVersion.equals("04.00.01.U2") && !toVersion.equals("04.00.01.U3")
                && !toVersion.startsWith("04.00.01.U") && !toVersion.equals("04.00.02")
                && !toVersion.startsWith("04.00.02.U") && !toVersion.equals("04.01.00")
                && !toVersion.equals("05.00.00") && !toVersion.equals("05.00.01") && !toVersion.equals("05.00.02")
                && !toVersion.equals("05.00.03") && !toVersion.equals("05.01.00") && !toVersion.equals("06.00.00")
                && !toVersion.equals("06.00.01") && !toVersion.equals("06.00.02") && !toVersion.equals("06.01.00")
                && !toVersion.equals("06.01.01") && !toVersion.equals("06.01.02") && !toVersion.equals("06.03.00")
                && !toVersion.equals("06.05.00") && !toVersion.equals("06.05.01") && !toVersion.equals("06.05.02")
                && !toVersion.equals("06.05.03") && !toVersion.equals("06.06.00") && !toVersion.equals("06.06.01")
                && !toVersion.equals("<the latest version>")) {
            // The run continues after this message. An unlisted target such as "07.00.00" matches
            // none of the branch prefixes below, so it gets only the steps up to 4042 plus the
            // index work.
            printStream.println("Upgrade: Unexpected 'to' version: "
                    + toVersion);
        }

        // to verify against current version at end
        String fromVersion = "03.00.00";
        // The db is opened once here and handed to every step, index reset and config lookup
        // below.
        DatabaseJDBC db = null;
        Connection c = null;

        // dbVersion is read once and never changed afterwards. Every guard compares against the
        // starting version, so each step above it runs exactly once per upgrade. atDbVersion
        // records the highest step level the chosen target reaches.
        int dbVersion = 0, atDbVersion = 0;

        // Indexes recorded by upgrade steps for a final update
        List<String> finalIndexUpdates = new ArrayList<String>();

        Statement s;
        try {
            // Any failure while building the db or starting drivers becomes DatabaseException
            // 1512, so callers see one error type.
            db = new DatabaseJDBC(true);
            // Optionally switch to the DataDirect driver
            if (System.getProperty("com.cymelia.docushare.db.jdbc.setupDatabase.useDataDirect") != null
                    && System.getProperty("com.cymelia.docushare.db.jdbc.setupDatabase.useDataDirect").equalsIgnoreCase("true")) {
                // Only the exact value "true", in any letter case, turns on the DataDirect driver.
                // Any other value or an unset property leaves the default.
                setDataDirectDriver(db, printStream);
            }
            db.startDrivers();
            s = null;
        } catch (Exception e) {
            throw new DatabaseException(1512, "Can't load and init the Database", e);
        }
        try {
            // This connection serves only the version query. It is closed in the finally block
            // before any step runs.
            c = db.getRealConnection();
            s = c.createStatement();
            // Get the old version of the DB.  No row means an original 3.0 database.
            ResultSet rs = s.executeQuery("select next_handle from NextID_table where class_name = 'db version'");

            // The 'db version' row of NextID_table holds the schema level in next_handle. With no
            // row, dbVersion stays 0, which the check below rejects as a 3.0 database.
            if (rs.next()) {
                dbVersion = rs.getInt("next_handle");
                // fromVersion is a label for messages only. No step guard reads it; they all test
                // dbVersion.
                if (dbVersion == 1031)
                    fromVersion = "03.00.01";
                else if (dbVersion == 1032)
                    fromVersion = "03.01.00";
                else if (dbVersion > 2000 && dbVersion <= 2061)
                    fromVersion = "04.00.00 " + dbVersion;
                else if (dbVersion > 2061 && dbVersion <= 3047)
                    fromVersion = "04.00.01";
                else if (dbVersion > 3047 && dbVersion <= 4042)
                    fromVersion = "04.00.01.U1";
                else if (dbVersion > 4042 && dbVersion <= 4043)
                    fromVersion = "04.00.01.U2orLater";
                else if (dbVersion > 4043 && dbVersion <= 5051)
                    fromVersion = "04.00.02 " + dbVersion;
                else if (dbVersion > 5051 && dbVersion <= 6054)
                    fromVersion = "04.01.00";
                else if (dbVersion > 6054 && dbVersion <= 7077)
                    fromVersion = "05.00.00";
                else if (dbVersion > 7077 && dbVersion <= 7171)
                    fromVersion = "05.00.01";
                else if (dbVersion > 7171 && dbVersion <= 7173)
                    fromVersion = "05.00.02";
                else if (dbVersion > 7173 && dbVersion <= 7202)
                    fromVersion = "05.01.00 " + dbVersion;
                else if (dbVersion > 7202 && dbVersion <= 7311)
                    fromVersion = "06.00.00 " + dbVersion;
                else if (dbVersion > 7311 && dbVersion <= 7404)
                    fromVersion = "06.00.01 " + dbVersion;
                else if (dbVersion > 7404 && dbVersion <= 7450)
                    fromVersion = "06.00.01 " + dbVersion;
                else if (dbVersion > 7450 && dbVersion <= 7593)
                    fromVersion = "06.01.00 ";
                else if (dbVersion > 7593 && dbVersion <= 7595)
                    fromVersion = "06.01.01 ";
                else if (dbVersion > 7594 && dbVersion <= 7621)
                    fromVersion = "06.03.00 ";
                else if (dbVersion > 7621 && dbVersion <= 7623)
                    fromVersion = "06.05.00 ";
                else if (dbVersion > 7623 && dbVersion <= 7625)
                    fromVersion = "06.05.01 ";
                else if (dbVersion > 7625 && dbVersion <= 7706)
                    fromVersion = "06.05.02 ";
                else if (dbVersion > 7706 && dbVersion <= 7718)
                    fromVersion = "06.05.03";
                else if (dbVersion > 7718 && dbVersion <= 7811)
                    fromVersion = "06.06.00";
                else if (dbVersion > 7811)
                    fromVersion = "06.06.01 " + dbVersion;
                else
                    fromVersion = "?? unknown, " + dbVersion;
            } else
                fromVersion = "03.00.00";

        } catch (Exception e) {
            // The trace is printed before wrapping so the driver's own details reach the console
            // too.
            e.printStackTrace();
            throw new DatabaseException(1510, "Failed to get db version", e);
        } finally {
            // Closing the Statement also closes its ResultSet under JDBC. A close failure is
            // ignored so that it cannot hide the real result.
            try {
                if (s != null)
                    s.close();
                if (c != null)
                    c.close();
            } catch (SQLException sqle) {
                // Don't care
            }
        }

        // The version must be at least 2061. For example, 2061 passes this check and the next one,
        // 3000 passes this check but is stopped by the next one, and 3041 or higher passes both.
        if (dbVersion < 2061) {
            throw new DatabaseException(1512, "Can't upgrade from version " + fromVersion
                    + ".  Please use an earlier upgrader to get to 4.0, then continue to this one.");
        }

        printStream.println("Upgrading from version " + fromVersion + " to version " + toVersion + ", db type "
                + databaseType);

        // Development databases between 2061 and 3041 need manual upgrade steps
        if (dbVersion > 2061 && dbVersion < 3041) {
            throw new DatabaseException(1510,
                    "UPGRADE FAILURE: You die, sukkah!  "
                            + "Call tech support for special upgrade steps on this development database");
        }

        // From here on, each guarded step depends on the schema the earlier steps leave behind, so
        // the order must stay strictly ascending. Every step also receives the original dbVersion,
        // not the level reached so far.
        if (dbVersion < 3041) {
            upgradeTo3041(db, databaseType, dbVersion, printStream);
        }

        if (dbVersion < 3042) {
            upgradeTo3042(db, databaseType, dbVersion, printStream);
            // Setting resetIndexes marks a step whose change needs the full index reset near the
            // end. Steps that don't set it rely on the interim reset, the changed-index list, or
            // the PostgreSQL rule.
            resetIndexes = true;
        }
        if (dbVersion < 3043) {
            upgradeTo3043(db, databaseType, dbVersion, printStream);
        }
        if (dbVersion < 3044) {
            upgradeTo3044(db, databaseType, dbVersion, printStream);
        }
        if (dbVersion < 3045) {
            upgradeTo3045(db, databaseType, dbVersion, printStream);
        }
        if (dbVersion < 3046) {
            upgradeTo3046(db, databaseType, dbVersion, printStream);
        }
        if (dbVersion < 3047) {
            upgradeTo3047(db, databaseType, dbVersion, printStream);
        }
        if (dbVersion < 4041) {
            upgradeTo4041(db, databaseType, dbVersion, printStream);
        }
        if (dbVersion < 4042) {
            upgradeTo4042(db, databaseType, dbVersion, printStream);
        }
        // Every target reaches 4042. The branches below raise atDbVersion only when their prefix
        // matches.
        atDbVersion = 4042;

        // Upgrade on the 4.0.1 updates branch
        if (toVersion.startsWith("04.00.01.U")) {

            printStream.println("Upgrade: this is an upgrade on the 4.0.1 updates branch: " + toVersion);

            // The character after ".U" picks the update level. "04.00.01.U1" skips 4043, while
            // "04.00.01.U2" or later runs it. A target ending exactly in ".U" has no such
            // character and throws StringIndexOutOfBoundsException.
            char updateNum = toVersion.charAt(toVersion.indexOf(".U") + 2);
            if (updateNum != '1') {
                if (dbVersion < 4043)
                    upgradeTo4043(db, databaseType, dbVersion, printStream);
            }
            // atDbVersion becomes 4043 even for U1, whose 4043 step was skipped.
            atDbVersion = 4043;

        }

        // Targets on 4.0.0 and 4.0.1 (including its updates branch) stop before the 5xxx steps.
        // 04.00.02 and later continue.
        if (!toVersion.startsWith("04.00.00") && !toVersion.startsWith("04.00.01")) {
            if (dbVersion< 5043) {
                upgradeTo5043(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 5044) {
                upgradeTo5044(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 5045) {
                upgradeTo5045(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 5046) {
                upgradeTo5046(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 5047) {
                upgradeTo5047(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 5048) {
                upgradeTo5048(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 5049) {
                upgradeTo5049(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 5050) {
                upgradeTo5050(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 5051) {
                upgradeTo5051(db, databaseType, dbVersion, printStream);
            }
            atDbVersion = 5051;

        }
        // Each later branch lists its own target prefixes. A target that starts a branch must also
        // match every earlier branch, or the steps in between would be skipped.
        if (toVersion.startsWith("04.01") || toVersion.startsWith("05.") || toVersion.startsWith("06.") || toVersion.equals("<the latest version>")) {
            if (dbVersion< 6051) {
                upgradeTo6051(db, databaseType, dbVersion, printStream);
            }

            if (dbVersion< 6052) {
                upgradeTo6052(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 6053) {
                upgradeTo6053(db, databaseType, dbVersion, printStream);
            }

            if (dbVersion< 6054) {
                upgradeTo6054(db, databaseType, dbVersion, printStream);
            }
            atDbVersion = 6054;

        }
        if (toVersion.startsWith("05.") || toVersion.startsWith("06.") || toVersion.equals("<the latest version>")) {
            if (dbVersion < 7054) {
                upgradeTo7054(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7055) {
                upgradeTo7055(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7056) {
                upgradeTo7056(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7057) {
                upgradeTo7057(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7058) {
                upgradeTo7058(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7059) {
                upgradeTo7059(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion < 7060) {
                upgradeTo7060(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7061) {
                upgradeTo7061(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7062) {
                upgradeTo7062(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7063) {
                upgradeTo7063(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion < 7064) {
                upgradeTo7064(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7065) {
                upgradeTo7065(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7066) {
                upgradeTo7066(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7067) {
                upgradeTo7067(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7068) {
                upgradeTo7068(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7069) {
                upgradeTo7069(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7070) {
                upgradeTo7070(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7071) {
                upgradeTo7071(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7072) {
                upgradeTo7072(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7073) {
                upgradeTo7073(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion < 7074) {
                upgradeTo7074(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7075) {
                upgradeTo7075(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7076) {
                upgradeTo7076(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7077) {
                upgradeTo7077(db, databaseType, dbVersion, printStream);
            }
            atDbVersion = 7077;
        }

        // 05.00.00 is excluded, so that target ends at 7077.
        if ((toVersion.startsWith("05.") && !toVersion.equals("05.00.00")) || toVersion.startsWith("06.") || toVersion.equals("<the latest version>")) {
            if (dbVersion< 7170) {
                upgradeTo7170(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 7171) {
                upgradeTo7171(db, databaseType, dbVersion, printStream);
            }
            atDbVersion = 7171;
        }
        // This block also excludes 05.00.01, which ends at 7171.
        if ((toVersion.startsWith("05.") && !toVersion.equals("05.00.00") && !toVersion.equals("05.00.01")) || toVersion.startsWith("06.") || toVersion.equals("<the latest version>")) {
            if (dbVersion< 7172) {
                upgradeTo7172(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7173) {
                upgradeTo7173(db, databaseType, dbVersion, printStream);
            }
            atDbVersion = 7173;
        }
        if (toVersion.startsWith("05.01") || toVersion.startsWith("06.") || toVersion.equals("<the latest version>")) {
            if (dbVersion< 7200) {
                upgradeTo7200(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7201) {
                upgradeTo7201(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 7202) {
                upgradeTo7202(db, databaseType, dbVersion, printStream);
            }
            atDbVersion = 7202;
        }
        if (toVersion.startsWith("06.") || toVersion.equals("<the latest version>")) {
            if (dbVersion< 7300) {
                upgradeTo7300(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7301) {
                upgradeTo7301(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7302) {
                upgradeTo7302(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7303) {
                upgradeTo7303(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7304) {
                upgradeTo7304(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7305) {
                upgradeTo7305(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 7306) {
                upgradeTo7306(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7307) {
                upgradeTo7307(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7308) {
                upgradeTo7308(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7309) {
                upgradeTo7309(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7310) {
                upgradeTo7310(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7311) {
                upgradeTo7311(db, databaseType, dbVersion, printStream);
            }
            atDbVersion = 7311;
        }

        // Each 6.x block excludes the 6.x targets released before its steps. 06.00.00 ends at
        // 7311, and 06.00.01 ends at 7404.
        if ((toVersion.startsWith("06.") && !toVersion.equals("06.00.00")) || toVersion.equals("<the latest version>")) {
            if (dbVersion < 7400) {
                upgradeTo7400(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion < 7401) {
                upgradeTo7401(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7402) {
                upgradeTo7402(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7403) {
                upgradeTo7403(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion < 7404) {
                upgradeTo7404(db, databaseType, dbVersion, printStream);
            }
            atDbVersion = 7404;
        }

        if ((toVersion.startsWith("06.") && !toVersion.equals("06.00.00") && !toVersion.equals("06.00.01")) || toVersion.equals("<the latest version>")) {
            if (dbVersion < 7450) {
                upgradeTo7450(db, databaseType, dbVersion, printStream);
            }
            atDbVersion = 7450;
        }

        // The 7575..7595 steps run for 6.x targets from 06.01 on and for the latest version.
        if ((toVersion.startsWith("06.") && !toVersion.startsWith("06.00.")) || toVersion.equals("<the latest version>")) {
            if (dbVersion< 7575) {
                upgradeTo7575(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7576) {
                upgradeTo7576(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7577) {
                upgradeTo7577(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7578) {
                upgradeTo7578(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7579) {
                upgradeTo7579(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 7580) {
                upgradeTo7580(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7581) {
                upgradeTo7581(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7582) {
                upgradeTo7582(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7583) {
                upgradeTo7583(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7584) {
                upgradeTo7584(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 7585) {
                upgradeTo7585(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7586) {
                upgradeTo7586(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7587) {
                upgradeTo7587(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7588) {
                upgradeTo7588(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7589) {
                upgradeTo7589(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 7590) {
                upgradeTo7590(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7591) {
                upgradeTo7591(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7592) {
                upgradeTo7592(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7593) {
                upgradeTo7593(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 7595) {
                upgradeTo7595(db, databaseType, dbVersion, printStream);
            }
            atDbVersion = 7595;
        }

        // Interim index reset at the version reached so far. This will always run.
        printStream.println("Interim post-7595 resetIndexes beginning at " + new Date());
        // Runs for every target, with start and end both set to atDbVersion. It rebuilds indexes
        // for the level reached so far before the 7613+ steps, which expect them.
        resetIndexes(db, null, printStream, atDbVersion, atDbVersion);
        printStream.println("Interim post-7595 resetIndexes complete at " + new Date());

        // 06.00 and 06.01 targets stop at 7595. Later 6.x targets and the latest version continue
        // to 7812.
        if ((toVersion.startsWith("06.") && !toVersion.startsWith("06.00") && !toVersion.startsWith("06.01"))
                || toVersion.equals("<the latest version>")) {

            if (dbVersion< 7613) {
                upgradeTo7613(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7614) {
                upgradeTo7614(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7615) {
                upgradeTo7615(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7616) {
                upgradeTo7616(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7617) {
                // The steps that take finalIndexUpdates add index names to it instead of resetting
                // them now. resetChangedIndexes applies them once at the end.
                upgradeTo7617(db, databaseType, dbVersion, printStream, finalIndexUpdates);
            }
            if (dbVersion< 7618) {
                upgradeTo7618(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7619) {
                upgradeTo7619(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7620) {
                upgradeTo7620(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7621) {
                upgradeTo7621(db, databaseType, dbVersion, printStream);
            }

            if (dbVersion< 7622) {
                upgradeTo7622(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7623) {
                upgradeTo7623(db, databaseType, dbVersion, printStream);
            }
            // Archive label update, applied without a version change
            upgradeArchiveLabelsNoVersionChange(db, databaseType, dbVersion, printStream);
            if (dbVersion< 7624) {
                upgradeTo7624(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7625) {
                upgradeTo7625(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7700) {
                upgradeTo7700(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7701) {
                upgradeTo7701(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7702) {
                upgradeTo7702(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7703) {
                upgradeTo7703(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7704) {
                upgradeTo7704(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7705) {
                upgradeTo7705(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7706) {
                upgradeTo7706(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7707) {
                upgradeTo7707(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7708) {
                upgradeTo7708(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7709) {
                upgradeTo7709(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7710) {
                upgradeTo7710(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7711) {
                upgradeTo7711(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7712) {
                upgradeTo7712(db, databaseType, dbVersion, printStream);
            }

            if (dbVersion< 7713) {
                upgradeTo7713(db, databaseType, dbVersion, printStream, finalIndexUpdates);
            }
            if (dbVersion< 7714) {
                upgradeTo7714(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7715) {
                upgradeTo7715(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7716) {
                upgradeTo7716(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7717) {
                upgradeTo7717(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7718) {
                upgradeTo7718(db, databaseType, dbVersion, printStream);
            }

            if (dbVersion< 7800) {
                upgradeTo7800(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7801) {
                upgradeTo7801(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 7802) {
                upgradeTo7802(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7803) {
                upgradeTo7803(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7804) {
                upgradeTo7804(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7805) {
                upgradeTo7805(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7806) {
                upgradeTo7806(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7807) {
                upgradeTo7807(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7808) {
                upgradeTo7808(db, databaseType, dbVersion, printStream, finalIndexUpdates);
            }
            if (dbVersion< 7809) {
                upgradeTo7809(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7810) {
                upgradeTo7810(db, databaseType, dbVersion, printStream);
            }
            if (dbVersion< 7811) {
                upgradeTo7811(db, databaseType, dbVersion, printStream);
                resetIndexes = true;
            }
            if (dbVersion< 7812) {
                upgradeTo7812(db, databaseType, dbVersion, printStream, finalIndexUpdates);
            }

            // 7812 is the highest level this upgrader reaches.
            atDbVersion = 7812;
        }

        // Full index reset when a step asked for it or on PostgreSQL. If the dbVersion is lower
        // than 7060, start from 7060; if it's lower than 6054, start from 6054.
        String dbProvider = "";
        try {
            // A failed lookup or cast leaves dbProvider as "". A full reset then happens only if a
            // step set resetIndexes.
            JDBCPropertyBean b = (JDBCPropertyBean) db.getConfig("123");
            dbProvider = b.getProviderName();
        } catch (Exception e) {
            // Provider unknown; leave it empty
        }
        // PostgreSQL always gets the full reset, even when no step asked for it.
        if (resetIndexes
                || dbProvider.equals("postgresql")) {

            // The reset covers indexesAt through atDbVersion. The 7060 test comes first, so a
            // start of 5000 upgraded to 7812 gives 7060. The 6054 start is used only when
            // atDbVersion is above 6054 but not above 7060. A start at or above 7060 is used as it
            // is.
            int indexesAt = dbVersion;
            if (dbVersion< 7060 && atDbVersion > 7060)
                indexesAt = 7060;
            else if (dbVersion< 6054 && atDbVersion > 6054)
                indexesAt = 6054;
            // This reset happens before resetChangedIndexes, so the recorded updates are applied
            // to the rebuilt indexes.
            resetIndexes(db, null, printStream, indexesAt, atDbVersion);

        }

        // Apply the index updates recorded by the upgrade steps.
        resetChangedIndexes(db, printStream, finalIndexUpdates);

        printStream.println("Upgrade: All done.  Successful upgrade complete at " + new Date());
        // This is only advice printed to the user. No statistics update is run here.
        printStream.println("Upgrade: It would be a good idea to update database statistics.");
    }


}
