/*
 * Runs the copy-finding engine by hand against a live document server and prints what it finds; it
 * makes no assertions. All the work happens in the constructor, so creating the object in main
 * runs it. The constructor sets up the language identifier and the finder, opens one server
 * session, and then runs each section whose flag is set. At the end it closes the session and the
 * server. Each section fetches documents by handle, turns them into plain-text renditions through
 * getTextRendition, and tags each rendition with a charset instance property. It then passes them
 * to the finder for keyword extraction or matching, and PrintDate reports the timings.
 */
package xerox.copyFinder.tests;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import xerox.copyFinder.DocushareFinder;
import xerox.copyFinder.MatchedObject;
import xerox.languageIdentifier.LanguageIdentifierProcessor;

public class TestDocushareFinder {

    /**
     * Section switches read by the constructor, which checks them in this order: extract, match,
     * file content element, thread. With these values only the match section runs.
     */
    private boolean testExtract = false;
    private boolean testMatch = true;
    private boolean testFind = false;
    private boolean testThread = false;
    private boolean testFileContentElement = false;

    /**
     * The constructor catches failures inside each section itself, so this handler only sees
     * exceptions raised outside those per-section handlers.
     */
    public static void main(String[] args) {
        try {
            TestDocushareFinder tdf = new TestDocushareFinder();
            String Stop = "";
        } catch (Exception ex) {
            System.out.println("Error TestDocushareFinder :" + ex);
        }
    }

    // Returns null when the plain-text rendition cannot be obtained.
    private static DSRendition getTextRendition(DSDocument docu) {
        try {
            DSVersion version = docu.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
            // The code takes the preferred version without its properties, copies the full
            // property set of the original rendition and changes only rendition_type. The text
            // rendition it asks for therefore carries all of the original's other properties.
            DSProperties props = version.getOriginalRendition(DSSelectSet.ALL_PROPERTIES).toProperties();
            props.setPropValue("rendition_type", "text/plain");
            return version.getRendition("text/plain",
                    DSSelectSet.NO_PROPERTIES, true, props);
        } catch (DSAuthorizationException dsae) {
            // Authorization failures are caught apart from other server errors, but both lead to
            // the same null result.
            return null;
        } catch (DSException dse) {
            return null;
        }
    }

    /**
     * Prints an elapsed time by treating Fin - Deb as an instant after the epoch and formatting it
     * as minutes, seconds and milliseconds after the label. For example, Deb 1000 and Fin 84250
     * give 83250 ms, which prints as "01 23,250". The pattern has no hour field, so a run of an
     * hour or more shows only the part past whole hours.
     */
    public static void PrintDate(long Deb, long Fin, String Libelle)
            {
                        Date D = new Date ((long) ((Fin-Deb)));

             SimpleDateFormat S = new SimpleDateFormat ("mm ss,SSS");

             Calendar C = new GregorianCalendar ();

             C.setTime (D);

                        System.out.println (Libelle+S.format (C.getTime ()).toString ());
    }

    /**
     * Setup order matters here. The language identifier is built and given its charset property
     * name, then DF is initialized with a language list and a default language, then the default
     * charset is set. All of this happens before any section uses DF. If setup or session creation
     * fails, the constructor returns early and never reaches the close calls at the end.
     */
    public TestDocushareFinder() {
        DocushareFinder DF = new DocushareFinder();
        DF.PROFIL_TRACE = false;
        // BeginTime is taken before init, so it also counts the setup time.
        DF.BeginTime = System.currentTimeMillis();
        DSServer server = null;
        DSSession session = null;

        try {
            long  Deb = System.currentTimeMillis ();
            // Built from a jar directory and the full list of available languages; the new
            // instance is not stored.
            new LanguageIdentifierProcessor("C:\\Xerox\\LanguageGuesser\\Java\\jar\\",
                    LanguageIdentifierProcessor.listOfAvailableLanguage());
            // This same property name, VerityCharSet, is the one each rendition gets as an
            // instance property in the sections below.
            LanguageIdentifierProcessor.setVerityCharsetPropertyName("VerityCharSet");

            DF.init("en fr pt", "en");

            // This is a static setting, so it holds for every later use of DocushareFinder in this
            // run, until the file content section replaces it with UTF-8.
            DocushareFinder.setDefaultCharSet(Charset.forName("cp1252"));
            PrintDate (Deb, System.currentTimeMillis (), "Init Time :");

        } catch (Exception e0) {
            System.out.println("DocushareFinder init Error :" + e0.toString());
            e0.printStackTrace();
            return;
        }

        try {
            // Host and account are fixed here. The one session is shared by every section,
            // including all the threads in the thread section.
            server = DSFactory.createServer("dms.example");
            session = server.createSession("DocuShare", "testuser", "PASSWORD_PLACEHOLDER");
        } catch (Exception ex) {
            System.out.println("Docushare creation Error :" + ex);
            return;
        }

        if (testExtract)
        {
            try {
                DSHandle handle = new DSHandle("Document-26021");
                DSDocument docu = (DSDocument) session.getObject(handle);
                DSRendition rend = getTextRendition(docu);
                // Gives the rendition its charset under the property name registered above. If
                // getTextRendition returned null, this call throws and the catch below prints the
                // error.
                rend.addInstanceProperty("VerityCharSet", 10, "KVCS_8859-1", new HashMap(), new HashMap());
                long Deb = System.currentTimeMillis();
                // The keywords come back as an array and are printed one per line below.
                String[] str = DF.extractCFKeywords(rend, 10, true, "en");
                PrintDate ( Deb, System.currentTimeMillis (), "Extract CFKeyword Time :");

                for (int i = 0; i < str.length; i++) {
                    System.out.println("Mot " + i + " : " + str[i]);
                }
            } catch (Exception ex) {
                System.out.println("Extract error :" + ex);
                ex.printStackTrace();
            }
        }

        if (testMatch)
        {
            try {
                DSHandle handle = new DSHandle("Document-20056");
                // The reference document is fetched with all of its properties. Its text
                // rendition, rend, is the left side of the match.
                DSDocument docu2 = (DSDocument) session.getObject(handle, DSSelectSet.ALL_PROPERTIES);
                docu2.get("url");

                DSRendition rend = getTextRendition(docu2);
                rend.addInstanceProperty("VerityCharSet", 10, "KVCS_8859-1", new HashMap(), new HashMap());

                // The candidates are fetched again without properties. This includes a fresh copy
                // of Document-20056, so one candidate is the reference document itself.
                handle = new DSHandle("Document-20056");
                DSDocument docu1 = (DSDocument) session.getObject(handle);
                handle = new DSHandle("Document-16318");
                DSDocument docu2b = (DSDocument) session.getObject(handle);
                handle = new DSHandle("Document-26021");
                DSDocument docu3 = (DSDocument) session.getObject(handle);

                // Six candidates: the same three documents twice, at indexes 0-2 and again at 3-5.
                // Each slot gets its own rendition and its own charset property.
                DSRendition[] docs = new DSRendition[6];
                docs[0] = getTextRendition(docu1);
                docs[0].addInstanceProperty("VerityCharSet", 10, "KVCS_8859-1", new HashMap(), new HashMap());
                docs[1] = getTextRendition(docu2b);
                docs[1].addInstanceProperty("VerityCharSet", 10, "KVCS_8859-1", new HashMap(), new HashMap());
                docs[2] = getTextRendition(docu3);
                docs[2].addInstanceProperty("VerityCharSet", 10, "KVCS_8859-1", new HashMap(), new HashMap());
                docs[3] = getTextRendition(docu1);
                docs[3].addInstanceProperty("VerityCharSet", 10, "KVCS_8859-1", new HashMap(), new HashMap());
                docs[4] = getTextRendition(docu2b);
                docs[4].addInstanceProperty("VerityCharSet", 10, "KVCS_8859-1", new HashMap(), new HashMap());
                docs[5] = getTextRendition(docu3);
                docs[5].addInstanceProperty("VerityCharSet", 10, "KVCS_8859-1", new HashMap(), new HashMap());
                MatchedObject[] resp;
                long Deb;
                long End;
                // Starts at Integer.MAX_VALUE so the first timing always replaces it. The loop
                // runs only once (aa < 1), so the printed minimum is that single match time.
                long MinMatchTime = Integer.MAX_VALUE;
                for (int aa = 0; aa < 1; aa++) {
                    long Deb0 = System.currentTimeMillis();
                    Deb = System.currentTimeMillis();
                    // Matches the reference rendition against the whole candidate array in one
                    // call. Each entry of resp is then printed by its index, and a null entry is
                    // reported as an error.
                    resp = DF.match(rend, docs, 4, true);
                    End = System.currentTimeMillis();
                    PrintDate(Deb, End, "Match Time :");
                    if ((End - Deb)<MinMatchTime)
                        MinMatchTime = End - Deb;

                    for (int i = 0; i < resp.length; i++) {
                        if (resp[i] != null) {
                            float sim = resp[i].getSimilarity();
                            float rel = resp[i].getReliability();
                            int type = resp[i].getMatchType();

                            String typeString = "";
                            // Match types 1 to 3 get a label. Any other value prints an empty
                            // label, followed by the similarity and the reliability in brackets.
                            switch (type) {
                                case 1:
                                    typeString = "Exact Match";
                                    break;
                                case 2:
                                    typeString = "Revision";
                                    break;
                                case 3:
                                    typeString = "Similar";
                                    break;
                            }
                            System.out.println("Result " + i + ": " + typeString + " " + sim + "[" + rel + "]");
                        } else {
                            System.out.println("Result " + i + ": Error");
                        }
                    }
                }
                System.out.println("minMatchTime = " + MinMatchTime);
                // Waits five seconds, then prints free heap memory before and after System.gc.
                // This gives a rough view of memory after matching; System.gc is only a request to
                // the JVM.
                Thread.sleep(5000);
                long mem = Runtime.getRuntime().freeMemory();
                System.out.println("freeMemory = " + mem);
                System.gc();
                mem = Runtime.getRuntime().freeMemory();
                System.out.println("freeMemory = " + mem);
            } catch (Exception ex) {
                System.out.println("Match error :" + ex);
                ex.printStackTrace();
            }
        }

        if (testFileContentElement)
        {
            try {
                // Changes the static default charset to UTF-8. The change stays in force for the
                // thread section after it.
                DocushareFinder.setDefaultCharSet(Charset.forName("UTF-8"));
                DSContentElement ele = new FileContentElement("C:\\Xerox\\Docushare Finder\\CopyFinder\\ds_7_1161024963538.txt", "text.text", false);
                // Reads a local text file as a content element. The charset name is passed
                // directly to the call, not attached to a rendition as an instance property.
                String[] str = DF.extractCFKeywords(ele, "KVCS_UNICODE", 10, true, "en");

                for (int i = 0; i < str.length; i++) {
                    System.out.println("Mot " + i + " : " + str[i]);
                }
            } catch (DSException dse) {
                System.out.println("Match error :" + dse);
                dse.printStackTrace();
            } catch (Exception ex) {
                System.out.println("Match error :" + ex);
                ex.printStackTrace();
            }
        }

        if (testThread) {
            // All eight threads get the same session and the same handles, so they compare
            // Document-20056 with the same three documents at the same time. Every thread is
            // started before any is joined.
            String OriginalHandles = "Document-20056";
            String[] ComparedHandles = new String[]{"Document-20056", "Document-16318", "Document-26021"};

            int NBTHREAD = 8;
            RunTestThread2[] tests = new RunTestThread2[NBTHREAD];
            tests[0] = new RunTestThread2(session, OriginalHandles, ComparedHandles);
            tests[1] = new RunTestThread2(session, OriginalHandles, ComparedHandles);
            tests[2] = new RunTestThread2(session, OriginalHandles, ComparedHandles);
            tests[3] = new RunTestThread2(session, OriginalHandles, ComparedHandles);
            tests[4] = new RunTestThread2(session, OriginalHandles, ComparedHandles);
            tests[5] = new RunTestThread2(session, OriginalHandles, ComparedHandles);
            tests[6] = new RunTestThread2(session, OriginalHandles, ComparedHandles);
            tests[7] = new RunTestThread2(session, OriginalHandles, ComparedHandles);
            for (int i = 0; i < NBTHREAD; i++) {
                tests[i].start();
                System.out.println("Starting thread : " + i);
            }
            // Joins the threads in the order they were started. If a join is interrupted, that
            // thread is not waited for and "Finish thread" is not printed for it.
            for (int i = 0; i < NBTHREAD; i++) {
                try {
                    tests[i].join();
                    System.out.println("Finish thread : " + i);
                } catch (InterruptedException e) {
                }
            }

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long mem = Runtime.getRuntime().freeMemory();
            System.out.println("freeMemory = " + mem);
            System.gc();
            mem = Runtime.getRuntime().freeMemory();
            System.out.println("freeMemory = " + mem);
        }

        // Closes the session before the server that created it. This is reached only when both
        // setup and session creation succeeded.
        try {
            session.close();
            server.close();
        } catch (DSException e) {
            e.printStackTrace();
        }
        System.out.println("Ended");
    }
}
