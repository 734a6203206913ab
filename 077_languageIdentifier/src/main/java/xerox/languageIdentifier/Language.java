package xerox.languageIdentifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Model of one language, named by its ISO 639-1 code. It is read from two UTF-8 files in the
 * resource path of the Configuration:
 * <ul>
 * <li>&lt;code&gt;.words : the most frequent words, one "word count" per line;</li>
 * <li>&lt;code&gt;.ngrams : the n-grams of the words, '_' marking the start and end of a word,
 * one "ngram count" per line; all n-grams have the same length.</li>
 * </ul>
 * Counts are turned into log probabilities, the scores the processor adds up.
 */
public class Language {

    public static final String WORDS_EXTENSION = ".words";
    public static final String NGRAMS_EXTENSION = ".ngrams";

    private String _name;
    private Hashtable _mostFrequentWords = new Hashtable();
    private Hashtable _trigramFrequency = new Hashtable();
    /**
     * Stays 3 until init succeeds.
     */
    private int _trigramLength = 3;

    public Language(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /** word (String) to log probability (Float) */
    public Hashtable getMostFrequentWords() {
        return _mostFrequentWords;
    }

    /** n-gram (String) to log probability (Float) */
    public Hashtable getTrigramFrequency() {
        return _trigramFrequency;
    }

    public int getTrigramlength() {
        return _trigramLength;
    }

    /**
     * Loads the model files; returns false when they are missing, unreadable or empty.
     */
    public boolean init() {
        // getInstance reads the properties file again if the resource path has changed.
        File dir = new File(Configuration.getInstance().getResourcePath());
        try {
            // A missing file throws FileNotFoundException, an IOException, so init returns false.
            Hashtable words = load(new File(dir, _name + WORDS_EXTENSION));
            Hashtable ngrams = load(new File(dir, _name + NGRAMS_EXTENSION));
            if (words.isEmpty() || ngrams.isEmpty()) {
                return false;
            }
            // Takes the length of any one key; a single n-gram of another length rejects the whole
            // model.
            int length = ((String) ngrams.keys().nextElement()).length();
            Enumeration keys = ngrams.keys();
            while (keys.hasMoreElements()) {
                if (((String) keys.nextElement()).length() != length) {
                    return false;
                }
            }
            // Replaced only after both files pass, so a failed init keeps the earlier model.
            _mostFrequentWords = words;
            _trigramFrequency = ngrams;
            _trigramLength = length;
            return true;
        } catch (IOException e) {
            Configuration.getInstance().WriteLine("Language " + _name + " not loaded : " + e);
            return false;
        } catch (NumberFormatException e) {
            Configuration.getInstance().WriteLine("Language " + _name + " not loaded : " + e);
            return false;
        }
    }

    private static Hashtable load(File file) throws IOException {
        Hashtable counts = new Hashtable();
        double total = 0;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // The last space or tab splits the token from its count, so a token may hold
                // spaces: "de la 12" gives "de la" with 12.
                int sep = line.lastIndexOf(' ');
                int tab = line.lastIndexOf('\t');
                if (tab > sep) {
                    sep = tab;
                }
                // A line without a separator is skipped.
                if (sep < 1) {
                    continue;
                }
                // Lowercased with the default locale.
                String token = line.substring(0, sep).trim().toLowerCase();
                // A count that is not a number throws NumberFormatException, which init catches.
                double count = Double.parseDouble(line.substring(sep + 1).trim());
                // Counts of zero or less and repeated tokens are skipped and add nothing to the
                // total; the first entry of a token wins.
                if (count <= 0 || counts.containsKey(token)) {
                    continue;
                }
                counts.put(token, new Double(count));
                total += count;
            }
        } finally {
            reader.close();
        }
        Hashtable probs = new Hashtable();
        Enumeration keys = counts.keys();
        while (keys.hasMoreElements()) {
            String token = (String) keys.nextElement();
            double count = ((Double) counts.get(token)).doubleValue();
            // Natural log of the token's share, always 0 or less: counts 30 and 10 give log(0.75)
            // ≈ -0.288 and log(0.25) ≈ -1.386.
            probs.put(token, new Float(Math.log(count / total)));
        }
        return probs;
    }

    public String toString() {
        return _name;
    }
}
