package xerox.languageIdentifier;

import java.nio.charset.Charset;

/**
 * Outcome of a language identification: the ISO 639-1 code of the best language ("" when none
 * could be chosen), its score, the confidence of the guess and the charset the text was read with.
 */
public class LanguageIdentifierResult {

    private String _languageName;
    private float _result;
    private float _confidence;
    private Charset _charset;

    /**
     * Leaves the charset null, so getCharset returns null for results built this way.
     */
    public LanguageIdentifierResult(String languageName, float result, float confidence) {
        this(languageName, result, confidence, null);
    }

    public LanguageIdentifierResult(String languageName, float result, float confidence, Charset charset) {
        _languageName = languageName;
        _result = result;
        _confidence = confidence;
        _charset = charset;
    }

    public String getLanguageName() {
        return _languageName;
    }

    public float getResult() {
        return _result;
    }

    public float getConfidence() {
        return _confidence;
    }

    /**
     * Confidence is the only field that can change after construction.
     */
    public void setConfidence(float confidence) {
        _confidence = confidence;
    }

    public Charset getCharset() {
        return _charset;
    }

    /**
     * For example "en (0.8, 0.5)": the name, then the score and the confidence.
     */
    public String toString() {
        return _languageName + " (" + _result + ", " + _confidence + ")";
    }
}
