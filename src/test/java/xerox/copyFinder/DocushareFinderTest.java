/*
 * Builds a minimal copy finder home in a temporary folder and asks the finder for the keywords of
 * a text file. The home holds a properties file, a phrase dictionary, English stop words and a
 * word frequency list. The copyFinder.home and copyFinder.configuration system properties point at
 * that home and file. One test expects rare words to beat common words and stop words; the other
 * expects a dictionary phrase ending the text to come back whole. Both properties are cleared in
 * finally so they do not leak into other tests.
 */
package xerox.copyFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.FileContentElement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The copy finder's fingerprint, as the finder service takes it from a document's text: the
 * engine is set up from its configuration file and dictionaries in the copy finder home, and the
 * best keywords of a text are its rarest known words, without the stop words.
 */
public class DocushareFinderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Creates the dict and dict/en folders needed by the nested file names written below.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    private String[] keywords(String text, int number) throws Exception {
        // DICTIONARY_PATH and DICTIONARIES name dict/ and its dictionary file, which are written
        // next. LANGUAGES lists only en, the one language folder provided.
        File config = write("copyFinder.properties", "TRACES=\nTIMEOUT=10\nUSE_PROXY=false\nPROXY_HOST=\n"
                + "PROXY_PORT=0\nDICTIONARY_PATH=/dict/\nDICTIONARIES=dictionary\nOCR_ERROR=0\n"
                + "USE_SYSTEM_SIMILAR=false\nTEMP_DIR=/tmp/\nLOG_FILE=/copyFinder.log\n"
                + "DEFAULT_NUMBER_BEST_KEYWORDS=5\nNBTHREADGET=1\nNBTHREADMATCH=1\nDEFAULT_LANGUAGE=en\n"
                + "NB_MAXIMUM_KEYWORDS=100\nLANGUAGES=en\nSTARTUP_LANGUAGE=en\nLANGUAGE_CLEANER_TIMER=60\n"
                + "LANGUAGE_DICTIONARY_OLDTIME=60\n");
        write("dict/dictionary", "annual report\n");
        write("dict/en/stopwords", "the\nof\nand\nis\nto\n");
        // turbine (200) and hydroelectric (100) are far rarer than board (90000), members (80000)
        // and report (50000). So when two keywords are asked for, these two are the ones expected.
        write("dict/en/frequency", "the 50000000\nboard 90000\nreport 50000\nmembers 80000\n"
                + "turbine 200\nhydroelectric 100\n");
        File file = write("doc.txt", text);
        System.setProperty("copyFinder.home", folder.getRoot().getPath());
        System.setProperty("copyFinder.configuration", config.getPath());
        try {
            // The document file was written as UTF-8, matching the "KVCS_UTF8" charset name;
            // number is how many keywords are requested.
            return new DocushareFinder().extractCFKeywords(
                    new FileContentElement(file.getPath(), false), "KVCS_UTF8", number, true, "en");
        } finally {
            System.clearProperty("copyFinder.home");
            System.clearProperty("copyFinder.configuration");
        }
    }

    @Test
    public void keywordsOfATextLeaveOutStopWordsAndCommonWords() throws Exception {
        String[] keywords = keywords("The turbine of the hydroelectric dam is inspected, and the turbine "
                + "report of the hydroelectric board goes to the members. The turbine is sound.\n", 2);

        List<String> words = Arrays.asList(keywords);
        // The result must hold exactly the requested count, not more.
        assertEquals(words.toString(), 2, keywords.length);
        assertTrue(words.toString(), words.contains("turbine"));
        assertTrue(words.toString(), words.contains("hydroelectric"));
        assertFalse(words.toString(), words.contains("the"));
    }

    @Test
    public void aDictionaryPhraseEndingTheTextIsKeptWhole() throws Exception {
        // "annual report" is the dictionary's one phrase, and here it stands last in the text with
        // only a newline after it.
        List<String> words = Arrays.asList(keywords("The turbine goes into the annual report\n", 5));

        assertTrue(words.toString(), words.contains("annual report"));
    }
}
