/*
 * Guesses the natural language of a text by scoring its words against per-language frequent-word
 * tables and character n-gram tables, all held in one static map that every instance shares.
 * Static init fills that map and has to run before any findLanguage call. The repository entry
 * points read a charset name from a rendition property, turn it into a Java Charset through
 * findCharset, then stream the first content element through a decoder into the reader-based
 * findLanguage. That method tokenizes the text, accumulates a score per language, turns the scores
 * into 0 to 100 levels against a worst-case floor and takes a confidence from the gap between the
 * two best levels. Most failure paths return an empty language name with zero scores instead of
 * throwing.
 */
package xerox.languageIdentifier;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.object.DSRendition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;

public class LanguageIdentifierProcessor {

    /**
     * Token delimiters: space, comma, hyphen, tab, line and form feeds, the Unicode space
     * characters from U+2000 to U+200A, the zero-width space, the ideographic space and the
     * byte-order mark, so text from many scripts splits into words the same way.
     */
    private static String Separator = " ,-\t\n\f\r\u2000\u2001\u2002\u2003\u2004\u2005\u2006\u2007\u2008\u2009\u200a\u200b\u3000\ufeff";
    /**
     * Maps a lowercased language code to its loaded Language, and is static, so every instance
     * sees the same set. findLanguage reads it without a null check, so init has to have run
     * first.
     */
    private static HashMap _listOfLanguagesLoaded;

    /**
     * Name of the rendition property that holds the charset name. It is static and stays null
     * until setVerityCharsetPropertyName is called, so that call has to come before any
     * rendition-based lookup.
     */
    private static String _verityPropertyName;

    /**
     * Penalty added for each unmatched word, each unmatched n-gram and each n-gram length step; it
     * also sets the worst possible score per unit used to scale confidence levels.
     */
    private final float MINPROB = -20;
    /**
     * Word and line limits on how much text is scored; the setters turn 0 into Integer.MAX_VALUE,
     * meaning no limit.
     */
    private int _maxWords;
    private int _maxLines = 100;

    /**
     * @return the _maxLines
     */
    public int getMaxLines() {
        return _maxLines;
    }

    /**
     * @param maxLines the _maxLines to set
     */
    private void setMaxLines(int maxLines) {
        // 0 means unlimited; a negative value is stored as is, and then the read loop's nbLine <=
        // _maxLines test fails on the first line, so nothing is scored.
        if (maxLines == 0) {
            this._maxLines = Integer.MAX_VALUE;
        } else {
            this._maxLines = maxLines;
        }
    }

    /**
     * @return the _maxWords
     */
    public int getMaxWords() {
        return this._maxWords;
    }

    /**
     * @param maxWords the _maxWords to set
     */
    private void setMaxWords(int maxWords) {
        // 0 means unlimited, in the same way as setMaxLines.
        if (maxWords == 0) {
            this._maxWords = Integer.MAX_VALUE;
        } else {
            this._maxWords = maxWords;
        }
    }

    /**
     * Sets the resource path on the Configuration singleton after the limits, so the change
     * reaches every other user of that singleton as well as this instance.
     */
    public LanguageIdentifierProcessor(int maxLines, int maxWords, String resourcePath) {
        this(maxLines, maxWords);
        Configuration.getInstance().setResourcePath(resourcePath);
    }

    public LanguageIdentifierProcessor(int maxLines, int maxWords) {
        setMaxLines(maxLines);
        setMaxWords(maxWords);
    }

    /**
     * Takes both limits from Configuration, and each passes through the setters, so a configured 0
     * becomes unlimited.
     */
    public LanguageIdentifierProcessor() {
        setMaxLines(Configuration.getInstance().getMaxLines());
        setMaxWords(Configuration.getInstance().getMaxWords());
    }

    /**
     * Sets the home directory as a system property before loading the languages, and init here
     * replaces the shared language map for all instances, not only this one.
     */
    public LanguageIdentifierProcessor(String homeDiretory, String[] languages) {
        System.setProperty("languageIdentifier.home", homeDiretory);
        init(languages);
        setMaxLines(Configuration.getInstance().getMaxLines());
        setMaxWords(Configuration.getInstance().getMaxWords());
    }

    /**
     * Returns null for a null rendition, for a missing property, or when reading the property
     * throws, because both repository exceptions are swallowed; otherwise it delegates to the
     * string overload.
     */
    public static Charset findCharset(DSRendition document) {

        //get content VERITYCHARSET
        String verityCharSetName = null;

        if (document == null) {
            return null;
        }
        try {
            verityCharSetName = (String) document.get(_verityPropertyName);
        } catch (DSAuthorizationException ex) {
        } catch (DSException ex) {
        }

        if (verityCharSetName == null) {
            return null;
        }

        return findCharset(verityCharSetName);
    }

    /**
     * Turns a five-character-prefixed charset name into a Java Charset through an ordered chain of
     * exact and prefix tests, where exact names come first so that a longer name is not captured
     * by a shorter prefix. For example KVCS_8859_15 is caught by its own equality test before the
     * KVCS_8859 prefix test is reached. Names of five characters or fewer, names with no Java
     * equivalent and names Java rejects all give null.
     */
    public static Charset findCharset(String verityCharsetName) {
        String javaVersion = System.getProperty("java.version");
        // Several branches depend on the runtime version string; on a runtime whose version starts
        // with neither prefix, those branches leave the result null.
        boolean isJava142 = javaVersion.startsWith("1.4.2");
        boolean isJava15 = javaVersion.startsWith("1.5");

        Charset charSet = null;
        try {
            if (verityCharsetName.length() > 5) {
                // The part after the first five characters, used only by the branches that build a
                // name from it, e.g. KVCS_1252 gives "1252" and so "cp1252".
                String charsetName = verityCharsetName.substring(5);
                if (verityCharsetName.equals("KVCS_GB")) {
                    charSet = Charset.forName("ms936");
                } else if (verityCharsetName.equals("KVCS_KSC")) {
                    charSet = Charset.forName("ms949");
                } else if (verityCharsetName.equals("KVCS_UTF16") || verityCharsetName.equals("KVCS_UNICODE")) {
                    charSet = Charset.forName("utf-16");
                } else if (verityCharsetName.equals("KVCS_2022_JP")) {
                    charSet = Charset.forName("ISO-2022-JP");
                } else if (verityCharsetName.equals("KVCS_2022_KR")) {
                    charSet = Charset.forName("ISO-2022-KR");
                } else if (verityCharsetName.equals("KVCS_8859_15")) {
                    charSet = Charset.forName("ISO-8859-15");
                } else if (verityCharsetName.equals("KVCS_EUC_BIG5")) {
                    charSet = Charset.forName("big5");
                } else if (verityCharsetName.equals("KVCS_EUC_KSC")) {
                    charSet = Charset.forName("EUC-KR");
                } else if (verityCharsetName.equals("KVCS_KOI8R")) {
                    charSet = Charset.forName("KOI8-R");
                } else if (verityCharsetName.equals("KVCS_GB12345")) {
                    charSet = Charset.forName("GB2312");
                } else if (verityCharsetName.equals("KVCS_874")) {
                    if (isJava142) {
                        charSet = Charset.forName("TIS-620");
                    } else if (isJava15) {
                        charSet = Charset.forName("ISO-8859-11");
                    } else {
                        // no charset available
                    }
                } else if (verityCharsetName.equals("KVCS_437")
                        || verityCharsetName.equals("KVCS_737")
                        || verityCharsetName.equals("KVCS_775")
                        || verityCharsetName.startsWith("KVCS_85")
                        || verityCharsetName.startsWith("KVCS_86")
                        || verityCharsetName.startsWith("KVCS_87")) {
                    if (isJava15) {
                        charSet = Charset.forName("cp" + charsetName);
                    } else {
                        // no charset available
                    }
                } else if (verityCharsetName.equals("KVCS_037")
                        || verityCharsetName.equals("KVCS_1026")
                        || verityCharsetName.equals("KVCS_500")
                        || verityCharsetName.equals("KVCS_875")
                        || verityCharsetName.equals("KVCS_424")
                        || verityCharsetName.equals("KVCS_856")
                        || verityCharsetName.equals("KVCS_1006")) {
                    if (isJava15) {
                        charSet = Charset.forName("cp" + charsetName);
                    } else {
                        // no charset available
                    }
                } else if (verityCharsetName.equals("KVCS_2022_CN")) {
                    if (isJava15) {
                        charSet = Charset.forName("ISO-2022-CN");
                    } else {
                        // no charset available
                    }
                } else if (verityCharsetName.equals("KVCS_EUC_GB")) {
                    charSet = Charset.forName("GBK");
                } else if (verityCharsetName.equals("KVCS_VISCII")) {
                    charSet = Charset.forName("ISCII91");
                } else if (verityCharsetName.equals("KVCS_2022_JP_8")) {
                    charSet = null;
                } else if (verityCharsetName.equals("KVCS_8859_10")
                        || verityCharsetName.equals("KVCS_8859_14")) {
                    charSet = null;
                } else if (verityCharsetName.equals("KVCS_PDFMACDOC")
                        || verityCharsetName.equals("KVCS_PDFWINDOC")
                        || verityCharsetName.equals("KVCS_STDENC")
                        || verityCharsetName.equals("KVCS_PDFDOC")) {
                    // no charset available
                } else if (verityCharsetName.equals("KVCS_LMBCS")) {
                    // no IBM-Lotus charset available
                    charSet = null;
                } else if (verityCharsetName.equals("KVCS_UTF7")) {
                    // no UTF7 charset available
                    charSet = null;
                } else if (verityCharsetName.equals("KVCS_WP6X")
                        || verityCharsetName.equals("KVCS_10000")) {
                    charSet = null;
                } else if (verityCharsetName.equals("KVCS_PDF_JAPAN1")
                        || verityCharsetName.equals("KVCS_PDF_KOREA1")
                        || verityCharsetName.equals("KVCS_PDF_GB1")
                        || verityCharsetName.equals("KVCS_PDF_CNS1")) {
                    charSet = null;
                } else if (verityCharsetName.equals("KVCS_720")) {
                    charSet = null;
                } else if (verityCharsetName.startsWith("KVCS_GB18030b2")) {
                    // Specific Chinese charset: must be managed by specific decoder
                    charSet = null;
                } else if (verityCharsetName.startsWith("KVCS_125")) {
                    // Prefix branch for the 125x family, e.g. KVCS_1251 gives
                    // Charset.forName("cp1251").
                    charSet = Charset.forName("cp" + charsetName);
                } else if (verityCharsetName.startsWith("KVCS_8859")) {
                    // Any 8859 name not matched exactly above, e.g. KVCS_8859_1 gives "iso8859_1".
                    charSet = Charset.forName("iso" + charsetName);
                } else if (verityCharsetName.startsWith("KVCS_570")) {
                    charSet = Charset.forName("ISCII91");
                } else {
                    // Fallback passes the stripped name straight to Java, e.g. KVCS_UTF8 gives
                    // "UTF8"; a name Java does not know lands in the catches below and yields
                    // null.
                    charSet = Charset.forName(charsetName);
                }
            }
        } catch (IllegalCharsetNameException icne) {
            charSet = null;
        } catch (UnsupportedCharsetException uce) {
            charSet = null;
        }

        return charSet;
    }

    public LanguageIdentifierResult findLanguage(DSContentElement document, String verityCharSetName, int type) {
        return findLanguage(document, verityCharSetName, type, null);
    }

    /**
     * possibleLanguages is an optional space-separated list of codes that narrows the candidates;
     * null means every loaded language. The charset it chose is copied into the returned result
     * even when detection fails after the charset was found.
     */
    public LanguageIdentifierResult findLanguage(DSContentElement document, String verityCharSetName, int type, String possibleLanguages) {

        if (verityCharSetName == null || document == null) {
            return new LanguageIdentifierResult("", 0f, 0f, null);
        }

        Charset charSet = findCharset(verityCharSetName);
        if (charSet == null) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);
        }

        try {

            // Malformed input is reported, so readLine throws at the first bad byte sequence and
            // the reader loop catches it, which means only the text before that point is scored.
            // Unmappable characters are dropped silently.
            CharsetDecoder charsetDecoder = charSet.newDecoder();
            charsetDecoder.onMalformedInput(CodingErrorAction.REPORT);
            charsetDecoder.onUnmappableCharacter(CodingErrorAction.IGNORE);

            // The element has to be opened before it is read as a stream; the finally block closes
            // it again on every path, and errors from closing are ignored.
            document.open();
            BufferedReader sr = new BufferedReader(new InputStreamReader(document, charsetDecoder));

            LanguageIdentifierResult bestlang = findLanguage(sr, type, possibleLanguages);
            // The reader-based result carries no charset, so it is rebuilt here with the charset
            // that decoded the text.
            return new LanguageIdentifierResult(bestlang.getLanguageName(), bestlang.getResult(), bestlang.getConfidence(), charSet);
        } catch (DSContentElementException ex) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);

        } catch (Exception ex) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);

        } finally {
            if (document != null) {
                try {
                    document.close(false);
                } catch (Exception ex) {
                }

            }
        }
    }

    public LanguageIdentifierResult findLanguage(DSRendition document, int type) {
        return findLanguage(document, type, null);
    }

    /**
     * Uses only the first content element of the rendition. A missing charset property and an
     * element count of zero both return a null charset, while later failures return the charset
     * that was found.
     */
    public LanguageIdentifierResult findLanguage(DSRendition document, int type, String possibleLanguages) {

        if (document == null) {
            return new LanguageIdentifierResult("", 0f, 0f, null);
        }
        //get content VERITYCHARSET
        String verityCharSetName = null;

        try {
            verityCharSetName = (String) document.get(_verityPropertyName);
        } catch (DSAuthorizationException ex) {
        } catch (DSException ex) {
        }

        if (verityCharSetName == null) {
            return new LanguageIdentifierResult("", 0f, 0f, null);
        }

        Charset charSet = findCharset(verityCharSetName);
        if (charSet == null) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);
        }

        DSContentElement dsContentElement = null;
        try {
            if (document.getContentElementCount() == 0) {
                return new LanguageIdentifierResult("", 0f, 0f, null);
            }

            // All three repository exceptions end the same way: an empty result that still carries
            // the charset.
            dsContentElement = document.getContentElements()[0];
        } catch (DSAuthorizationException dsce) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);

        } catch (DSContentElementException dsae) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);

        } catch (DSException dse) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);

        }
        if (dsContentElement == null) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);

        }

        // Same decoder setup as the content-element overload: malformed bytes end reading early,
        // unmappable ones are dropped.
        CharsetDecoder charsetDecoder;
        charsetDecoder = charSet.newDecoder();
        charsetDecoder.onMalformedInput(CodingErrorAction.REPORT);
        charsetDecoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
        try {
            dsContentElement.open();

            BufferedReader sr = new BufferedReader(new InputStreamReader(dsContentElement, charsetDecoder));
            LanguageIdentifierResult bestlang = findLanguage(sr, type, possibleLanguages);
            return new LanguageIdentifierResult(bestlang.getLanguageName(), bestlang.getResult(), bestlang.getConfidence(), charSet);
        } catch (DSContentElementException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                if (dsContentElement != null) {
                    dsContentElement.close(false);
                }
            } catch (IOException io) {
            }
        }
        // Reached only when opening or reading threw, because the try block returns in every other
        // case.
        return new LanguageIdentifierResult("", 0f, 0f, charSet);
    }

    /**
     * Decodes the whole byte array in one go through Utils.decode with the decoder's default error
     * actions; a null from the decode gives the empty result, which keeps the charset.
     */
    private LanguageIdentifierResult findLanguageThread(byte[] data, Charset charSet, int type) {
        if (data == null) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);
        }

        if (charSet == null) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);
        }
        CharsetDecoder charsetDecoder = charSet.newDecoder();
        String documentDecoded = Utils.decode(data, charsetDecoder);
        if (documentDecoded == null) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);
        }
        LanguageIdentifierResult bestlang = findLanguage(documentDecoded, type);
        return new LanguageIdentifierResult(bestlang.getLanguageName(), bestlang.getResult(), bestlang.getConfidence(), charSet);
    }

    /**
     * Public form of the byte-array path: any null input or a failed decode gives an empty result
     * carrying the given charset, and otherwise the charset is attached to the detected language.
     */
    public LanguageIdentifierResult findLanguage(byte[] data, Charset charSet, int type) {
        if (data == null) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);
        }

        if (charSet == null) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);
        }
        CharsetDecoder charsetDecoder = charSet.newDecoder();
        String documentDecoded = Utils.decode(data, charsetDecoder);
        if (documentDecoded == null) {
            return new LanguageIdentifierResult("", 0f, 0f, charSet);
        }
        LanguageIdentifierResult bestlang = findLanguage(documentDecoded, type);
        return new LanguageIdentifierResult(bestlang.getLanguageName(), bestlang.getResult(), bestlang.getConfidence(), charSet);
    }

    /**
     * Gives only the name, which is the empty string when detection fails or is rejected.
     */
    public String findLanguageAsString(String document, int type) {
        return findLanguage(document, type).getLanguageName();
    }

    public LanguageIdentifierResult findLanguage(String document, int type) {
        BufferedReader sr = new BufferedReader(new StringReader(document));
        return findLanguage(sr, type);
    }

    public LanguageIdentifierResult findLanguage(BufferedReader sr, int type) {
        return findLanguage(sr, type, null);
    }

    /**
     * Core scorer. type 1 scores words against each language's frequent-word table, type 2 scores
     * character n-grams, and type 3 adds the two. Results returned from here never carry a
     * charset.
     */
    public LanguageIdentifierResult findLanguage(BufferedReader sr, int type, String possibleLanguages) {
        float minProb = MINPROB;

        if (sr == null) {
            return new LanguageIdentifierResult("", 0f, 0f, null);
        }

        String line = "";
        int nbLine = 0;
        int nbWord = 0;
        // Hashtable keys : String language
        // Hashtable values : Float probability.
        Hashtable shortWordProbs = new Hashtable();
        Hashtable trigramProbs = new Hashtable();

        // Hashtable keys : String language
        // Hashtable values : Integer number of trigram found
        Hashtable ngramFound = new Hashtable();

        int nbTrigram = 0;


        int nbLetters = 0;
        int totalWordsLength = 0;

        // Each candidate starts at 0 in all three tables; these tables decide which languages get
        // scored at all.
        if (possibleLanguages == null) {
            Set keys = _listOfLanguagesLoaded.entrySet();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                String language = (String) entry.getKey();
                shortWordProbs.put(language, new Float(0));
                trigramProbs.put(language, new Float(0));
                ngramFound.put(language, new Integer(0));
            }
        } else {
            // Codes are matched exactly against the lowercased map keys, and unknown codes are
            // skipped. If none match, the tables stay empty, the confidence works out to 100 and
            // getBestProb returns an empty name.
            String[] possible = possibleLanguages.split(" ");
            for (int i = 0; i < possible.length; i++) {
                if (_listOfLanguagesLoaded.containsKey(possible[i])) {
                    shortWordProbs.put(possible[i], new Float(0));
                    trigramProbs.put(possible[i], new Float(0));
                    ngramFound.put(possible[i], new Integer(0));
                }

            }

        }
        // penalty for the characters removed from the words
        float adjustCleanWord = 0;
        try {
            // Lines are lowercased before splitting so that they match the lowercase tables; the
            // limits are checked after each readLine.
            while ((line = sr.readLine()) != null && nbLine <= _maxLines && nbWord <= _maxWords) {
                line = line.toLowerCase();
                StringTokenizer st = new StringTokenizer(line, Separator);
                while (st.hasMoreTokens()) {
                    String word = st.nextToken();
                    // Utils.cleanWord strips characters from the token; the raw and cleaned
                    // lengths feed the letter-ratio check further down.
                    String cleanWord = Utils.cleanWord(word);
                    totalWordsLength += word.length();
                    nbLetters += cleanWord.length();
                    adjustCleanWord += MINPROB * (word.length() - cleanWord.length());
                    // Tokens that clean down to one character or none are not scored and not
                    // counted as words.
                    if (cleanWord.length() > 1) {
                        if (type == 1) {
                            proceedWordShortWordProb(cleanWord, shortWordProbs);
                        } else {
                            if (type == 2) {
                                proceedWordTrigram(cleanWord, trigramProbs, ngramFound);
                                // Adds the cleaned length plus two for the padding underscores,
                                // e.g. "the" adds 5, which feeds the worst-case floor below.
                                nbTrigram += cleanWord.length() + 2;
                            } else {
                                if (type == 3) {
                                    proceedWordShortWordProb(cleanWord, shortWordProbs);
                                    proceedWordTrigram(cleanWord, trigramProbs, ngramFound);

                                    // nbtri = nbletters + nb word * 2 (begin/end)

                                    nbTrigram += cleanWord.length() + 2;
                                }
                            }
                        }
                        nbWord++;
                    }
                    // Ends the current line once the word limit is reached; the outer condition
                    // then decides whether another line is read.
                    if (nbWord >= _maxWords) {
                        break;
                    }
                }
                nbLine++;
            }
        } catch (IOException ex) {
        }

        Configuration.getInstance().WriteLine("Nb Trigram : " + nbTrigram);
        Configuration.getInstance().WriteLine("Nb Words : " + nbWord);

        // Worst total reachable if every counted n-gram and word took the penalty, e.g. 10 counted
        // n-grams and 2 words give 12 times -20, which is -240. It is the floor the confidence
        // levels are scaled against.
        float maxMinProb = nbTrigram * minProb + nbWord * minProb;

        Configuration.getInstance().WriteLine("Prob Min : " + maxMinProb);

        Configuration.getInstance().WriteLine("Nb Letter : " + nbLetters);
        Configuration.getInstance().WriteLine("Total Words length : " + totalWordsLength);
        Configuration.getInstance().WriteLine("NbLetter / Total Words length : " + (float) nbLetters / (float) totalWordsLength);

        // Too little text is rejected before any ranking is done.
        if (nbLetters < Configuration.getInstance().getMinNumberLetters()) {
            return new LanguageIdentifierResult("", 0f, 0f);
        }
        // Ratio of cleaned letters to raw token length, e.g. 80 letters out of 100 characters
        // gives 0.8; texts with mostly stripped characters are rejected.
        if (((float) nbLetters / (float) totalWordsLength) < Configuration.getInstance().getMinRatioNbLetterTotalWordslength()) {
            return new LanguageIdentifierResult("", 0f, 0f);
        }

        Hashtable combineProbs = null;
        /*
         * shortWordProbs : Hashtable keys - language name values - float
         * probability: higher the best trigramProbs : Hashtable keys -
         * language name values - float probability: higher the best
         *
         * Compute the prediction.
         */
        if (type == 3) {
            // Equal weights of 1 make the combined score the plain sum of the two scores.
            combineProbs = combineProbs(shortWordProbs, trigramProbs, 1, 1);
        } else if (type == 1) {
            combineProbs = shortWordProbs;
        } else if (type == 2) {
            combineProbs = trigramProbs;
        }
        // Logs how many n-grams each language matched.
        displayProb(ngramFound);
        // Calculate the confidence level
        Hashtable confidences = calculateConfidencesLevel(combineProbs, maxMinProb);
        float confidence = calculateConfidence(confidences);

        Configuration.getInstance().WriteLine("Confidence : " + confidence);

        if (confidence < Configuration.getInstance().getMinConfidenceLevel()) {
            return new LanguageIdentifierResult("", 0f, 0f);
        }

        // getBestProb sets the confidence to 0, so it is overwritten with the computed value.
        LanguageIdentifierResult result = getBestProb(combineProbs);
        result.setConfidence(confidence);
        return result;
    }

    /**
     * For each candidate in the table, adds the word's value from that language's frequent-word
     * map, or the penalty when the word is missing. Overwriting an existing key while iterating is
     * not a structural change, so the iteration is not disturbed. The table is read and written
     * under language.getName(), which has to equal the key the table was built with.
     */
    private void proceedWordShortWordProb(String word, Hashtable shortWordProb) {
        // we must compute the probabilities
        Set keys = shortWordProb.entrySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            Language language = (Language) _listOfLanguagesLoaded.get(entry.getKey());
            float f = (Float) shortWordProb.get(language.getName());
            Object obj = null;
            if ((obj = language.getMostFrequentWords().get(word)) != null) {
                f += ((Float) obj).floatValue();
            } else {
                //No word found, apply penalty.
                f += MINPROB;
            }
            shortWordProb.put(language.getName(), new Float(f));
        }
    }  // end proceedWordShortWordProb

    private void proceedWordTrigram(String word, Hashtable trigramProb, Hashtable ngramFound) {
        Object obj = null;

        // Underscores mark the word boundaries, so n-grams at the start and end of a word are
        // distinct from those inside it.
        String token = "_" + word + "_";

        int nb_l = _listOfLanguagesLoaded.size();
        Set keys = trigramProb.entrySet();

        Iterator it = keys.iterator();
        // For each language
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            Language language = (Language) _listOfLanguagesLoaded.get(entry.getKey());
            String languageName = language.getName();
            Hashtable trigramFrequency = language.getTrigramFrequency();
            int trigramLength = language.getTrigramlength();
            float triF = (Float) trigramProb.get(languageName);

            // initial penalty grows with the n-gram length
            if (trigramLength != 1) {
                if (trigramLength == 2) {
                    trigramProb.put(languageName, new Float(triF + MINPROB));
                } else {
                    if (trigramLength == 3) {
                        trigramProb.put(languageName, new Float(triF + MINPROB + MINPROB));
                    }
                }
            }

            if (word.length() >= 1) {
                // Number of windows is maxidx + 1. Example with n = 3 and "the": token "_the_",
                // maxidx 2, windows "_th", "the" and "he_", and each one found adds its frequency
                // and one hit, while each one missing adds -20.
                int maxidx = word.length() - trigramLength + 2;
                // Read again after the length penalty was written, so the window scores build on
                // the penalized value instead of on triF.
                float p = (Float) trigramProb.get(languageName);
                for (int i = 0; i <= maxidx; i++) {
                    obj = null;
                    String currentToken = token.substring(i, i + trigramLength);

                    if ((obj = trigramFrequency.get(currentToken)) != null) {
                        p += ((Float) obj).floatValue();
                        int nbgram = ((Integer) ngramFound.get(languageName)).intValue();
                        ngramFound.put(languageName, new Integer(nbgram + 1));
                    } else {
                        //No n-gram found, apply penalty.
                        p += MINPROB;
                    }
                }
                trigramProb.put(languageName, new Float(p));
            } else {
                // empty word : apply penalty.
                float p = (Float) trigramProb.get(languageName);
                trigramProb.put(languageName, new Float(p + MINPROB));
            }
        }

    }  // end proceedWordTrigram

    /**
     * Weighted sum per language. It iterates the short-word table's keys and reads the n-gram
     * table under the same keys, so both tables have to hold the same candidates, as findLanguage
     * sets them up.
     */
    private Hashtable combineProbs(Hashtable shortWordProb, Hashtable trigramProb, float weight1, float weight2) {
        Hashtable combineProbs = new Hashtable();
        Set keys = shortWordProb.entrySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            String language = (String) entry.getKey();
            float combProb = ((Float) shortWordProb.get(language)).floatValue() * weight1 + ((Float) trigramProb.get(language)).floatValue() * weight2;
            combineProbs.put(language, new Float(combProb));
        }
        return combineProbs;
    }   //end combineProbs

    // returns the language with the highest probability
    private LanguageIdentifierResult getBestProb(Hashtable probs) {
        LanguageIdentifierResult bestlanguage = new LanguageIdentifierResult("", Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        Enumeration names = probs.keys();
        while (names.hasMoreElements()) {
            String language = (String) names.nextElement();
            float f = ((Float) probs.get(language)).floatValue();
            if (f > bestlanguage.getResult()) {
                bestlanguage = new LanguageIdentifierResult(language, f, 0f);
            }
        }
        return bestlanguage;
    }  // end getBestProb

    /**
     * Turns log-like scores into percentages that add up to 100, by computing exp of each score
     * minus the best score and dividing by their sum. Subtracting the best score keeps every
     * exponent at zero or below. Example: scores 0 and -1 give 1 and 0.368, which come to about
     * 73.1% and 26.9%.
     */
    private Hashtable getPercentageProb(Hashtable probs) {
        Hashtable hash = new Hashtable();
        double val = 0;

        double probSum = 0;

        float best = getBestProb(probs).getResult();

        Set keys = probs.entrySet();
        Iterator it = keys.iterator();


        // get the sum of probability.
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            String language = (String) entry.getKey();
            float f = ((Float) probs.get(language)).floatValue();

            probSum = probSum + Math.exp(f - best);
        }

        keys = probs.entrySet();
        it = keys.iterator();

        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            String language = (String) entry.getKey();
            float f = ((Float) probs.get(language)).floatValue();

            val = 100 * Math.exp(f - best) / probSum;
            hash.put(language, new Float(val));

        }

        return hash;
    }  // end getPercentageProb

    /**
     * Takes the levels from calculateConfidencesLevel, so the best language is at 100. Only values
     * above 0 can be picked, and each pass needs a value strictly below the one before it, so a
     * language tied with the best is not taken as runner-up.
     */
    private float calculateConfidence(Hashtable probs) {
        String bestlanguage = "";
        String best2language = "";
        String best3language = "";


        float best = 0;
        float best2 = 0;
        float best3 = 0;

        Set keys = probs.entrySet();
        Iterator it = keys.iterator();

        // Find the best language.
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            String language = (String) entry.getKey();
            float f = ((Float) probs.get(language)).floatValue();

            if (f > best) {
                best = f;
                bestlanguage = language;
            }

        }

        // Find the second best language.
        keys = probs.entrySet();
        it = keys.iterator();

        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            String language = (String) entry.getKey();
            float f = ((Float) probs.get(language)).floatValue();

            if (f > best2 && f < best) {
                best2 = f;
                best2language = language;
            }

        }

        // Find the third best language.
        keys = probs.entrySet();
        it = keys.iterator();

        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            String language = (String) entry.getKey();
            float f = ((Float) probs.get(language)).floatValue();

            if (f > best3 && f < best2) {
                best3 = f;
                best3language = language;
            }

        }

        //some languages like id and ms are very close,
        //we have to take the 3 best languages.

        if ((bestlanguage.equals("id") && best2language.equals("ms")) || (bestlanguage.equals("ms") && best2language.equals("id"))) {
            best2 = best3;
        } else if (((bestlanguage.equals("es") && best2language.equals("ca")) || (bestlanguage.equals("ca") && best2language.equals("es")))) {
            best2 = best3;
        } else if ((bestlanguage.equals("no") && best2language.equals("da")) || (bestlanguage.equals("da") && best2language.equals("no"))) {
            best2 = best3;

        }


        // A runner-up below 90 means a clear winner and full confidence. Otherwise the gap is
        // scaled, e.g. best 100 and runner-up 95 give 50, and a runner-up tied near 100 gives
        // close to 0.
        if (best2 < 90) {
            return 100;
        }

        return 10 * (best - best2);
    }

    /**
     * Scales each score linearly between the best score, which maps to 100, and the worst-case
     * floor, which maps to 0. Example: best -300 and floor -1000 give an interval of 700, so a
     * language at -370 is 70 below the best and gets 100 - 10 = 90.
     */
    private Hashtable calculateConfidencesLevel(Hashtable probs, float maxMinProb) {
        Hashtable hash = new Hashtable();
        float f = 0;

        float best = getBestProb(probs).getResult();
        float interval = -(maxMinProb - best);

        Set keys = probs.entrySet();
        Iterator it = keys.iterator();

        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            String language = (String) entry.getKey();
            f = ((Float) probs.get(language)).floatValue();

            f = -(f - best);

            hash.put(language, new Float(100f - (100f * f) / interval));
        }

        return hash;
    }  // end calculateConfidencesLevel

    // Langue is the code in ISO 639-1
    public static void init(String[] languagesToLoad) {
        Language lang = null;
        String languageToLoad;
        if (_listOfLanguagesLoaded == null) {
            _listOfLanguagesLoaded = new HashMap();
            for (int i = 0; i < languagesToLoad.length; i++) {
                languageToLoad = languagesToLoad[i].toLowerCase();
                lang = new Language(languageToLoad);
                if (lang.init()) {
                    _listOfLanguagesLoaded.put(languageToLoad, lang);
                }
            }
        } else {
            for (int i = 0; i < languagesToLoad.length; i++) {
                languageToLoad = languagesToLoad[i].toLowerCase();
                if (!_listOfLanguagesLoaded.containsKey(languageToLoad)) {
                    lang = new Language(languageToLoad);
                    if (lang.init()) {
                        _listOfLanguagesLoaded.put(languageToLoad, lang);
                    }
                }
            }

            Set keys = _listOfLanguagesLoaded.entrySet();
            Iterator it = keys.iterator();

            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                Language language = (Language) entry.getValue();
                boolean keepLanguage = false;
                for (int i = 0; i < languagesToLoad.length; i++) {
                    languageToLoad = languagesToLoad[i].toLowerCase();
                    if (languageToLoad.equals(language.getName())) {
                        keepLanguage = true;
                        break;
                    }
                }
                if (!keepLanguage) {
                    // Removal through the iterator is what allows entries to be dropped during the
                    // walk.
                    it.remove();
                }
            }
        }
    }

    // Langue is the code in ISO 639-1
    public static void init() {
        // Loads the full 46-code list.
        init(listOfAvailableLanguage());
    }

    /**
     * Copies the keys into a new list so callers cannot change the shared map through it; the map
     * has to exist, so init must have run.
     */
    public static ArrayList listOfLoadedLanguage() {
        ArrayList langsLoaded = new ArrayList();
        Set keys = _listOfLanguagesLoaded.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            Object key = it.next();
            langsLoaded.add(key);
        }

        return langsLoaded;
    }

    /**
     * Prints section headers to standard output, while the per-language lines go through
     * Configuration's writer.
     */
    private void displayProbs(Hashtable shortWordProbs, Hashtable trigramProbs, Hashtable combineProbs) {
        if (shortWordProbs != null) {
            System.out.println("ShortWordProbs : ");
            displayProb(shortWordProbs);
        }
        if (trigramProbs != null) {
            System.out.println("TrigramProbs : ");
            displayProb(trigramProbs);
        }
        if (combineProbs != null) {
            System.out.println("CombineProbs : ");
            displayProb(combineProbs);
        }


    }

    /**
     * Writes one line per language through Configuration, in the table's enumeration order.
     */
    private void displayProb(Hashtable probs) {
        Enumeration names = probs.keys();
        while (names.hasMoreElements()) {
            String language = (String) names.nextElement();
            Configuration.getInstance().WriteLine("Language " + language + " : " + probs.get(language));
        }
    }

    public static String[] listOfAvailableLanguage() {
        // Builds a new array on each call, so callers may change it without affecting later calls.
        String[] languages = new String[46];
        languages[0] = "ar";
        languages[1] = "bg";
        languages[2] = "br";
        languages[3] = "ca";
        languages[4] = "zh";
        languages[5] = "hr";
        languages[6] = "cs";
        languages[7] = "da";
        languages[8] = "nl";
        languages[9] = "en";
        languages[10] = "eo";
        languages[11] = "et";
        languages[12] = "eu";
        languages[13] = "fi";
        languages[14] = "fr";
        languages[15] = "ka";
        languages[16] = "de";
        languages[17] = "el";
        languages[18] = "he";
        languages[19] = "hu";
        languages[20] = "is";
        languages[21] = "id";
        languages[22] = "it";
        languages[23] = "ga";
        languages[24] = "ja";
        languages[25] = "ko";
        languages[26] = "la";
        languages[27] = "lt";
        languages[28] = "lv";
        languages[29] = "ms";
        languages[30] = "mt";
        languages[31] = "no";
        languages[32] = "pl";
        languages[33] = "pt";
        languages[34] = "ro";
        languages[35] = "ru";
        languages[36] = "sk";
        languages[37] = "sl";
        languages[38] = "es";
        languages[39] = "sq";
        languages[40] = "sw";
        languages[41] = "sv";
        languages[42] = "tr";
        languages[43] = "uk";
        languages[44] = "cy";
        languages[45] = "vi";

        return languages;
    }

    public static String[] listOfCopyFinderLanguage() {
        // A fixed seven-code list; every code in it is also in listOfAvailableLanguage.
        String[] languages = new String[7];
        languages[0] = "en";
        languages[1] = "fr";
        languages[2] = "es";
        languages[3] = "pt";
        languages[4] = "it";
        languages[5] = "nl";
        languages[6] = "de";

        return languages;
    }

    /**
     * Static setter: it changes the property name used by the rendition-based methods of every
     * instance.
     */
    public static void setVerityCharsetPropertyName(String name) {
        _verityPropertyName = name;
    }

}
