/*
 * Singleton whose getInstance calls load on every call, so a new setResourcePath value or system
 * property is picked up on the next access. load compares the path with the last one tried and
 * reads the file at most once per path. Keys missing from the file keep their current values.
 * Values read for one path stay in force when the path changes to one without a properties file,
 * because load returns early without resetting them.
 */
package xerox.languageIdentifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the language identifier. The language files are read from the resource path, which
 * is the one set through setResourcePath or else the system property "languageIdentifier.home".
 * The optional file languageIdentifier.properties in that directory overrides the limits below.
 */
public class Configuration {

    public static final String HOME_PROPERTY = "languageIdentifier.home";
    public static final String PROPERTIES_FILE = "languageIdentifier.properties";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static Configuration _instance;

    private String _resourcePath;
    /**
     * The path last tried, recorded even when its file is missing or unreadable, so the file is
     * not retried until the path changes.
     */
    private String _loadedFrom;
    /**
     * Defaults that stay in force until a properties file overrides them.
     */
    private int _maxLines = 100;
    private int _maxWords = 500;
    private int _minNumberLetters = 40;
    private float _minRatioNbLetterTotalWordslength = 0.5f;
    private float _minConfidenceLevel = 10f;
    private boolean _debug = false;

    private Configuration() {
    }

    public static synchronized Configuration getInstance() {
        if (_instance == null) {
            _instance = new Configuration();
        }
        _instance.load();
        return _instance;
    }

    public synchronized void setResourcePath(String resourcePath) {
        _resourcePath = resourcePath;
        // Reloads at once; a null or empty path falls back to the system property.
        load();
    }

    public synchronized String getResourcePath() {
        if (_resourcePath != null && _resourcePath.length() > 0) {
            return _resourcePath;
        }
        // The system property gives "" when unset, and load treats that as having no directory.
        return System.getProperty(HOME_PROPERTY, "");
    }

    /** Reads languageIdentifier.properties once for each resource path. */
    private synchronized void load() {
        String path = getResourcePath();
        if (path.equals(_loadedFrom)) {
            return;
        }
        // Set before the read, so a failed read counts as done for this path.
        _loadedFrom = path;
        File file = new File(path, PROPERTIES_FILE);
        if (path.length() == 0 || !file.isFile()) {
            return;
        }
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            props.load(in);
        } catch (IOException e) {
            // On a read error the current values stay.
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // Each default is the current value, turned into a string and parsed back. A malformed
        // number throws NumberFormatException out of load, to getInstance or setResourcePath, and
        // leaves the fields before it already updated.
        _maxLines = Integer.parseInt(props.getProperty("maxLines", String.valueOf(_maxLines)).trim());
        _maxWords = Integer.parseInt(props.getProperty("maxWords", String.valueOf(_maxWords)).trim());
        _minNumberLetters = Integer.parseInt(props.getProperty("minNumberLetters", String.valueOf(_minNumberLetters)).trim());
        _minRatioNbLetterTotalWordslength = Float.parseFloat(props.getProperty("minRatioNbLetterTotalWordslength",
                String.valueOf(_minRatioNbLetterTotalWordslength)).trim());
        _minConfidenceLevel = Float.parseFloat(props.getProperty("minConfidenceLevel", String.valueOf(_minConfidenceLevel)).trim());
        // Boolean.valueOf gives true only for "true" in any letter case; any other text turns
        // debug off.
        _debug = Boolean.valueOf(props.getProperty("debug", String.valueOf(_debug)).trim()).booleanValue();
    }

    public int getMaxLines() {
        return _maxLines;
    }

    public int getMaxWords() {
        return _maxWords;
    }

    public int getMinNumberLetters() {
        return _minNumberLetters;
    }

    public float getMinRatioNbLetterTotalWordslength() {
        return _minRatioNbLetterTotalWordslength;
    }

    public float getMinConfidenceLevel() {
        return _minConfidenceLevel;
    }

    /** Debug trace, printed only when debug=true in languageIdentifier.properties. */
    public void WriteLine(String line) {
        if (_debug) {
            System.out.println(line);
        }
    }
}
