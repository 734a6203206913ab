/*
 * Writes tiny English and French word and n-gram models into a temporary folder named by the
 * languageIdentifier.home system property. It then checks three things. The command-line main,
 * given a file and "UTF-8", must print that it found English and UTF-8. The processor, initialised
 * with every available language, must identify the sample as English with confidence 100. The
 * charset name KVCS_EUC_KSC must map to EUC-KR. Standard output and the home property are restored
 * after each test.
 */
package xerox.languageIdentifier.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xerox.languageIdentifier.LanguageIdentifierProcessor;
import xerox.languageIdentifier.LanguageIdentifierResult;

/**
 * The language identifier's command-line harness, run on a text file with a given charset,
 * against small English and French models in the identifier's home folder.
 */
public class TestLanguageIdentifierTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The real standard output, kept so restore can put it back even when a test fails before
     * resetting it.
     */
    private final PrintStream stdout = System.out;

    @After
    public void restore() {
        System.setOut(stdout);
        System.clearProperty("languageIdentifier.home");
    }

    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    private static final String SAMPLE = "The report of the committee is sent to the board and to the staff,\n"
            + "and the members of the board read the report of the committee.\n";

    private void writeModels() throws Exception {
        write("en.words", "the 100\nand 80\nof 70\nto 60\nis 40\n");
        // SAMPLE is full of the English model words the, and, of, to and is, while none of the
        // French model words occur in it.
        write("en.ngrams", "_th 60\nthe 60\nhe_ 50\n_an 30\nand 30\nnd_ 30\n_of 25\nof_ 25\n_to 20\nto_ 20\n");
        write("fr.words", "le 100\nla 90\nde 100\net 80\nles 70\n");
        write("fr.ngrams", "_le 50\nles 40\nes_ 40\n_de 40\nde_ 40\n_la 30\nla_ 30\n_et 20\net_ 20\n");
        System.setProperty("languageIdentifier.home", folder.getRoot().getPath());
    }

    @Test
    public void identifiesTheLanguageOfATextFile() throws Exception {
        writeModels();
        File text = write("sample.txt", SAMPLE);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An autoflushing stream in UTF-8, so the text decoded below with the same charset matches
        // what main printed.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        TestLanguageIdentifier.main(new String[] { text.getPath(), "UTF-8" });
        // Reset before the assertion so a failure is reported on the real console; restore would
        // reset it anyway.
        System.setOut(stdout);

        String printed = out.toString("UTF-8");
        assertTrue(printed, printed.contains("Found language en and charset UTF-8"));
    }

    @Test
    public void identifiesTheLanguageFromNgramsOnly() throws Exception {
        writeModels();
        // writeModels runs first, so the home property and the model files exist when the
        // available languages are listed and loaded.
        LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());

        LanguageIdentifierResult result = new LanguageIdentifierProcessor().findLanguage(SAMPLE, 2);

        assertEquals("en", result.getLanguageName());
        // The tolerance is zero, so the confidence must be exactly 100.
        assertEquals(100f, result.getConfidence(), 0f);
    }

    @Test
    public void findsTheCharsetOfKoreanEucText() {
        assertEquals(Charset.forName("EUC-KR"), LanguageIdentifierProcessor.findCharset("KVCS_EUC_KSC"));
    }
}
