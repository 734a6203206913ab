package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/*
 * A command-line utility to help initialize and upgrade the underlying SQL
 * database.
 */
public class setupDatabase
{
    private static PrintStream pstream = null;
    private static String runfilename = null;
    private static boolean doCreateTables = false;
    private static boolean doSetupArchive = false;
    private static String encoding = null;
    private static boolean do5048Normalization = false;
    private static boolean doEnableXDBSearching = false;
    private static String toVersion = "<the latest version>";
    private static boolean doMoveToPropsTable = false;
    private static ArrayList longPropsToMove = new ArrayList();
    private static boolean doDropTable = false;
    private static boolean doSiteUserLevelsInit = false;
    private static boolean do3bitInit = false;
    private static boolean doActivityHistoryFixup = false;
    private static boolean doIndexes = false;
    private static boolean doDralaIndexes = false;
    private static boolean doAddStartupCmds = false;

    public static void main(String[] args)
    {
        // process any command-line args
        processCommandArgs(args);

        // Output defaults to the console when no usable -l logfile was set up.
        if (pstream == null)
            pstream = System.out;

        try {
            // Only the first matching branch runs, so giving several action flags performs just
            // one; -r/-i wins over every other flag, and with no action flag the run falls through
            // to upgrade.
            if ((runfilename != null) && (doCreateTables))
                createTables(runfilename, pstream);
            else if (runfilename != null)
                updateLabels(runfilename, encoding, pstream);
            else if (doSetupArchive)
                setupArchive(pstream);
            else if (do5048Normalization)
                bumpBy1000Hack(pstream);
            else if (doEnableXDBSearching)
                enableXDBSearching(pstream);
            else if (doMoveToPropsTable)
                moveToPropsTable((String[])longPropsToMove.toArray(new String[longPropsToMove.size()]), pstream);
            else if (doDropTable) {
                pstream.println("dropping tables..");
                dropTables(pstream);
                pstream.println("done dropping tables.");
            }
            else if (doSiteUserLevelsInit)
                siteUserLevelsInit(pstream);
            else if (do3bitInit)
                initToThreeBitPermissions(pstream);
            else if (doActivityHistoryFixup)
                fixupActivityHistory(pstream);
            else if (doIndexes)
                resetIndexes(pstream);
            else if (doDralaIndexes)
                setupDralaIndexes(pstream);
            else if (doAddStartupCmds)
                addDBStartupCommands23107(pstream);
            else
                upgrade(toVersion, 0, pstream);
        } catch (Exception e) {
            // Failures go to the console, not the logfile, so a logged run still shows the error
            // on screen.
            System.out.println("Failed because of this exception: ");
            e.printStackTrace();
        } finally {
            // close the stream
            if (pstream != null && (pstream != System.out)) {
                // Close only a stream opened for -l; System.out must stay open.
                try {
                    pstream.flush();
                    pstream.close();
                } catch (Exception e2) { }
            }
        }
    
        // force exit
        System.exit(0);
    }

    /**
     * Parses flags into the static fields read by main. Flag order does not set precedence; main's
     * if/else chain does. Bare words are only accepted after -m has been seen, so "-m a b"
     * collects a and b, while "a -m" is rejected.
     */
    private static void processCommandArgs(String[] args)
    {
        // remember the logfile we're given
        String logfilename = null;

        // process all the args
        for (int i = 0; i < args.length; i++) {
            
            // command options
            if (args[i].startsWith("-")) {

                // process the command
                if (args[i].equalsIgnoreCase("-h")) {
                    usage();
                } else if (args[i].equalsIgnoreCase("-a")) {
                    doSetupArchive = true;
                } else if (args[i].equalsIgnoreCase("-n")) {
                    do5048Normalization = true;
                } else if (args[i].equalsIgnoreCase("-x")) {
                    doEnableXDBSearching = true;
                } else if (args[i].equalsIgnoreCase("-m")) {
                    doMoveToPropsTable = true;
                } else if (args[i].equalsIgnoreCase("-d")) {
                    doDropTable = true;
                } else if (args[i].equalsIgnoreCase("-b")) {
                    doSiteUserLevelsInit = true;
                } else if (args[i].equalsIgnoreCase("-3")) {
                    do3bitInit = true;
                } else if (args[i].equalsIgnoreCase("-user_history")) {
                    doActivityHistoryFixup = true;
                } else if (args[i].equalsIgnoreCase("-indexes")) {
                    doIndexes = true;
                } else if (args[i].equalsIgnoreCase("-dralaIndexes")) {
                    doDralaIndexes = true;
                } else if (args[i].equalsIgnoreCase("-f")) {
                    doAddStartupCmds = true;
                } else {
                    // all options below expect an accompanying arg, so check for that first
                    if ((i+1 >= args.length) || (args[i+1].startsWith("-"))) {
                        System.out.println("Unrecognized command option: " + args[i] + " (empty)");
                        usage();
                    }

                    if (args[i].equalsIgnoreCase("-l")) {
                        // The ++i consumes the value so the loop does not treat it as a separate
                        // arg.
                        logfilename = args[++i];
                    } else if (args[i].equalsIgnoreCase("-r")) {
                        // -r and -i share runfilename; whichever appears last decides both the
                        // file and whether tables are created.
                        runfilename = args[++i];
                        doCreateTables = true;
                    } else if (args[i].equalsIgnoreCase("-i")) {
                        runfilename = args[++i];
                        doCreateTables = false;
                    } else if (args[i].equalsIgnoreCase("-e")) {
                        encoding = args[++i];
                    } else if (args[i].equalsIgnoreCase("-t")) {
                        // Replaces the "<the latest version>" default passed to upgrade.
                        toVersion = args[++i];
                    } else if (args[i].equalsIgnoreCase("-s")) {
                        try {
                            setSiteType(args[++i]);
                        } catch (DSException dse) {
                            System.out.println("ERROR: " + dse.getMessage());
                            usage();
                        }
                    } else if (args[i].equalsIgnoreCase("-u")) {
                        try {
                            setUserLevelDefault(args[++i]);
                        } catch (DSException dse) {
                            System.out.println("ERROR: " + dse.getMessage());
                            usage();
                        }
                    } else {
                        System.out.println("Unrecognized command option: " + args[i]);
                        usage();
                    }
                }
                
            }

            // no preceding command, so this must be a string
            else if (doMoveToPropsTable) {
                // Names gathered here are passed in command-line order to moveToPropsTable;
                // duplicates are kept.
                longPropsToMove.add(args[i]);
            }

            else {
                System.out.println("Unrecognized command option: " + args[i]);
                usage();
            }
        }


        // Opened only after all args are parsed, so messages printed while parsing always go to
        // the console.
        if (logfilename != null) {
            try {
                // Passing false truncates an existing logfile instead of appending.
                FileOutputStream log = new FileOutputStream(logfilename, false);
                System.out.println("Sending message output to " + logfilename);
                // Autoflush is on so output reaches the file as it is printed, even if the run
                // stops early.
                pstream = new PrintStream(log, true);
            } catch (Exception e) {
                // On failure pstream stays null and main falls back to System.out.
                System.out.println("Can't setup logfile " + logfilename + " because of this exception: " + e.getMessage());
            }
        }
    }

}
