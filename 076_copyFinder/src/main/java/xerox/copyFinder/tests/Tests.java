/*
 * JUnit 3 tests for the keyword pipeline. They cover keyword extraction from a Document or a
 * Reader, language-aware filtering, dictionary merging of adjacent words, TF-IDF similarity, and
 * two Keyword string helpers. setUp initializes the shared engine before every test method, and
 * the tests then take language objects from the shared ObjectInitialization instance. The two
 * RunTest overloads hold the common path: extract and filter keywords from both inputs with the
 * same language and options, then score the second list against the first. Several tests only
 * print results or catch exceptions, so they fail only on a broken assertion or an error that is
 * not caught.
 */
package xerox.copyFinder.tests;

import java.io.Reader;
import java.io.StringReader;

import junit.framework.Assert;
import junit.framework.TestCase;

import xerox.copyFinder.engine.managers.EngineManager;
import xerox.copyFinder.engine.managers.InitializationManager;
import xerox.copyFinder.engine.objects.DistanceAlgorithmsTFIDF;
import xerox.copyFinder.engine.objects.Document;
import xerox.copyFinder.engine.objects.DocumentASCII;
import xerox.copyFinder.engine.objects.Keyword;
import xerox.copyFinder.engine.objects.KeywordList;
import xerox.copyFinder.engine.objects.KeywordsFilter;
import xerox.copyFinder.engine.objects.ObjectInitialization;
import xerox.copyFinder.engine.objects.StandardKeywordsExtractor;
import xerox.copyFinder.engine.objects.StreamKeywordsExtractor;
import xerox.copyFinder.exceptions.ObjectException;

public class Tests extends TestCase
{
    /**
     * JUnit calls this before each test method, so init runs once per test on the process-wide
     * manager from EngineManager.sharedInstance().
     */
    public void setUp () throws Exception
    {
        InitializationManager intializationManager = EngineManager.sharedInstance().getInitializationManager ();
        intializationManager.init ();
    }

    /**
     * Identical texts must score exactly 1, with a tolerance of 0. The text that differs only in
     * the day number is printed but not asserted, so its score cannot fail the test. The Float
     * that RunTest returns is unboxed into f1 and f2.
     */
    public void testNumberDocument ()
    {
        DocumentASCII doc1 = new DocumentASCII ("Jean Dupont est n\u00e9 le 7 mai 1980.");
        DocumentASCII doc2 = new DocumentASCII ("Jean Dupont est n\u00e9 le 7 mai 1980.");
        DocumentASCII doc3 = new DocumentASCII ("Jean Dupont est n\u00e9 le 15 mai 1980.");

        float f1 = RunTest (doc1, doc2, "fr");
        float f2 = RunTest (doc1, doc3, "fr");
        Assert.assertEquals (1f, f1, 0f);
        System.out.println ("F1 : " + f1);
        System.out.println ("F2 : " + f2);
    }

    /**
     * Same check as testNumberDocument, through the Reader overload of RunTest. Note that the same
     * StringReader, doc1, is passed as the original to both calls.
     */
    public void testNumberDocument2 ()
    {
        StringReader doc1 = new StringReader ("Jean Dupont est n\u00e9 le 7 mai 1980.");
        StringReader doc2 = new StringReader ("Jean Dupont est n\u00e9 le 7 mai 1980.");
        StringReader doc3 = new StringReader ("Jean Dupont est n\u00e9 le 15 mai 1980.");

        float f1 = RunTest (doc1, doc2, "fr");
        float f2 = RunTest (doc1, doc3, "fr");
        Assert.assertEquals (1f, f1, 0f);
        System.out.println ("F1 : " + f1);
        System.out.println ("F2 : " + f2);
    }

    /**
     * Checks only that extraction and French filtering run on text with hyphens, apostrophes, a
     * sharp s and accented letters. There is no assertion, and an ObjectException is printed
     * instead of failing the test.
     */
    public void testQuote ()
    {
        String str = "Jean Dupont az-rt -fdsq l'avion test l' quote accent \u00e7a aa\u00dfet manu\u00e9lin \u00e9dfs m\u00eame \u00f6dfs.";
        StringReader doc1 = new StringReader (str);


        try
        {
            // Uses the static Reader extractor. Like RunTest, it sets the language after
            // extraction and before building the filter.
            KeywordList keywordListOriginal = StreamKeywordsExtractor.extractKeywords (doc1);
            keywordListOriginal.setLanguage (ObjectInitialization.sharedInstance ().getlanguage ("fr"));

            boolean includeThings = false;
            boolean filtering = true;

            KeywordsFilter keywordsFilterOriginal = new KeywordsFilter (keywordListOriginal, includeThings, filtering);
            keywordListOriginal = keywordsFilterOriginal.filter (true);
        }
        catch (ObjectException e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * Runs two comparisons at once, and both threads share doc1 as their original. There are no
     * assertions, and this method does not pass exceptions thrown inside the started threads on to
     * JUnit.
     */
    public void testThread ()
    {
        DocumentASCII doc1 = new DocumentASCII ("Jean Dupont est n\u00e9 le 7 mai 1980.");
        DocumentASCII doc2 = new DocumentASCII ("Jean Dupont est n\u00e9 le 7 mai 1980.");
        DocumentASCII doc3 = new DocumentASCII ("Jean Dupont est n\u00e9 le 15 mai 1980.");

        int NBTHREAD = 2;
        RunTestThread[] tests = new RunTestThread[NBTHREAD];
        tests[0] = new RunTestThread (doc1, doc2, "fr");
        tests[1] = new RunTestThread (doc1, doc3, "fr");

        for (int i = 0; i < NBTHREAD; i++)
        {
            tests[i].start ();
            System.out.println ("Starting thread : " + i);
        }

        // An interrupted join is ignored, so that thread is not waited for.
        for (int i = 0; i < NBTHREAD; i++)
        {
            try
            {
                tests[i].join ();
                System.out.println ("Finish thread : " + i);
            }
            catch (InterruptedException e)
            {
            }
        }

    }


    /**
     * With includeThings true, the filter is expected to merge the first two adjacent words into
     * one keyword joined by a space, keep the third word, and mark both results as dictionary
     * keywords. The assertions pass the actual value first and the expected value second. JUnit
     * assertion failures are Errors, so this catch of Exception does not hide them; any other
     * exception is only printed.
     */
    public void testDictionary ()
    {
        try
        {
            KeywordList keywordList = new KeywordList ();
            keywordList.setLanguage (ObjectInitialization.sharedInstance ().getlanguage ("en"));

            keywordList.addKeyword (new Keyword ("Martin"));
            keywordList.addKeyword (new Keyword ("Kane"));

            keywordList.addKeyword (new Keyword ("Quintilian"));
            KeywordsFilter keywordsFilter = new KeywordsFilter (keywordList, true, true);
            KeywordList result = keywordsFilter.filter (true);

            Assert.assertEquals (result.getKeyword (0).getText (), "Martin Kane");
            Assert.assertEquals (result.getKeyword (1).getText (), "Quintilian");
            Assert.assertEquals (result.getKeyword (0).isFromDictionary (), true);
            Assert.assertEquals (result.getKeyword (1).isFromDictionary (), true);

        }
        catch (Exception e)
        {
            System.out.println ("Error : " + e);
        }
    }

    /**
     * Feeds in "is", the two-word name, the third word, "is" twice, then the name and the third
     * word again. The assertions expect indexes 0 to 3 to hold the merged name, the third word,
     * the merged name, the third word. So every "is" is dropped, repeats stay as separate entries,
     * and input order is kept.
     */
    public void testDictionaryOccurence ()
    {
        try
        {
            KeywordList keywordList = new KeywordList ();
            keywordList.setLanguage (ObjectInitialization.sharedInstance ().getlanguage ("en"));

            keywordList.addKeyword (new Keyword ("is"));

            keywordList.addKeyword (new Keyword ("Martin"));
            keywordList.addKeyword (new Keyword ("Kane"));

            keywordList.addKeyword (new Keyword ("Quintilian"));

            keywordList.addKeyword (new Keyword ("is"));

            keywordList.addKeyword (new Keyword ("is"));

            keywordList.addKeyword (new Keyword ("Martin"));
            keywordList.addKeyword (new Keyword ("Kane"));

            keywordList.addKeyword (new Keyword ("Quintilian"));
            KeywordsFilter keywordsFilter = new KeywordsFilter (keywordList, true, true);
            KeywordList result = keywordsFilter.filter (true);

            Assert.assertEquals (result.getKeyword (0).getText (), "Martin Kane");
            Assert.assertEquals (result.getKeyword (1).getText (), "Quintilian");


            Assert.assertEquals (result.getKeyword (2).getText (), "Martin Kane");
            Assert.assertEquals (result.getKeyword (3).getText (), "Quintilian");

            Assert.assertEquals (result.getKeyword (0).isFromDictionary (), true);
            Assert.assertEquals (result.getKeyword (1).isFromDictionary (), true);
            Assert.assertEquals (result.getKeyword (2).isFromDictionary (), true);
            Assert.assertEquals (result.getKeyword (3).isFromDictionary (), true);
        }
        catch (Exception e)
        {
            System.out.println ("Error : " + e);
        }

    }

    public void testTrim ()
    {
        Keyword k1 = new Keyword (";Test;");
        k1.trim (";");
        Assert.assertEquals ("Test", k1.getText ());

        Keyword k2 = new Keyword (";;Test;;;");
        k2.trim (";");
        Assert.assertEquals ("Test", k2.getText ());

        Keyword k3 = new Keyword ("!;Test;!");
        k3.trim (";!");
        Assert.assertEquals ("Test", k3.getText ());

        Keyword k4 = new Keyword ("!!;!Test;!!;");
        k4.trim (";!");
        Assert.assertEquals ("Test", k4.getText ());

        Keyword k5 = new Keyword ("Test");
        k5.trim (";!");
        Assert.assertEquals ("Test", k5.getText ());

        Keyword k6 = new Keyword ("Test;");
        k6.trim (";!");
        Assert.assertEquals ("Test", k6.getText ());

        Keyword k7 = new Keyword ("!Test");
        k7.trim (";!");
        Assert.assertEquals ("Test", k7.getText ());

        Keyword k8 = new Keyword ("");
        k8.trim (";!");
        Assert.assertEquals ("", k8.getText ());

        Keyword k9 = new Keyword ("Test\u0010!");
        k9.trim ("!\u0010");
        Assert.assertEquals ("Test", k9.getText ());
    }


    /**
     * removeSpecialStringEnd takes the given string off as one whole suffix. "Test;!" with ";!"
     * and "Test's" with "'s" both give "Test", and an empty text stays empty.
     */
    public void testRemoveSpecialStringEnd ()
    {
        Keyword k1 = new Keyword ("Test;!");
        k1.removeSpecialStringEnd (";!");
        Assert.assertEquals ("Test", k1.getText ());

        Keyword k2 = new Keyword ("Test's");
        k2.removeSpecialStringEnd ("'s");
        Assert.assertEquals ("Test", k2.getText ());

        Keyword k3 = new Keyword ("");
        k3.removeSpecialStringEnd ("'s");
        Assert.assertEquals ("", k3.getText ());
    }


    /**
     * Returns the TF-IDF distance of duDocToTest's keywords, measured against the original
     * document's keywords. Both lists go through the same steps: extract, set the language named
     * by the code, then filter with includeThings false and filtering on, so the two sides are
     * comparable. Returns 0 when duDocToTest is null or when any step throws, which looks the same
     * to a caller as a real score of 0.
     */
    public Float RunTest (Document originalDocument, Document duDocToTest, String language)
    {
        StandardKeywordsExtractor standardKeywordsExtractorOriginal;
        KeywordList keywordListOriginal, currentKeywordList;
        KeywordsFilter keywordsFilterOriginal;
        int numberOfException;

        try
        {
            standardKeywordsExtractorOriginal = new StandardKeywordsExtractor (originalDocument);
            keywordListOriginal = standardKeywordsExtractorOriginal.extractKeywords ();
            keywordListOriginal.setLanguage (ObjectInitialization.sharedInstance ().getlanguage (language));

            boolean includeThings = false;
            boolean filtering = true;


            keywordsFilterOriginal = new KeywordsFilter (keywordListOriginal, includeThings, filtering);
            // filter(true) returns the filtered list, which replaces the unfiltered reference list
            // from here on.
            keywordListOriginal = keywordsFilterOriginal.filter (true);

            if (duDocToTest != null)
            {
                numberOfException = 0;
                StandardKeywordsExtractor standardKeywordsExtractor = new StandardKeywordsExtractor (duDocToTest);
                currentKeywordList = standardKeywordsExtractor.extractKeywords ();
                currentKeywordList.setLanguage (ObjectInitialization.sharedInstance ().getlanguage (language));

                KeywordsFilter keywordsFilter = new KeywordsFilter (currentKeywordList, includeThings, filtering);
                currentKeywordList = keywordsFilter.filter (true);

                // The original list is fixed as the reference when the object is built, and
                // calculateDistance scores the current list against it.
                DistanceAlgorithmsTFIDF tfidf = new DistanceAlgorithmsTFIDF (keywordListOriginal);
                Float distanceFloat = tfidf.calculateDistance (currentKeywordList);
                return distanceFloat;
            }
        }
        catch (Exception e)
        {
            return new Float (0.0);
        }

        return new Float (0.0);
    }

    /**
     * Reader version of the method above. The keywords come from StreamKeywordsExtractor reading
     * each Reader instead of from a Document. Everything else is the same, including the 0 result
     * for a null second input or any exception.
     */
    public Float RunTest (Reader inputReader, Reader duDocToTest, String language)
    {
        KeywordList keywordListOriginal, currentKeywordList;
        KeywordsFilter keywordsFilterOriginal;
        int numberOfException;

        try
        {
            keywordListOriginal = StreamKeywordsExtractor.extractKeywords (inputReader);
            keywordListOriginal.setLanguage (ObjectInitialization.sharedInstance ().getlanguage (language));

            boolean includeThings = false;
            boolean filtering = true;

            keywordsFilterOriginal = new KeywordsFilter (keywordListOriginal, includeThings, filtering);
            keywordListOriginal = keywordsFilterOriginal.filter (true);

            if (duDocToTest != null)
            {
                numberOfException = 0;
                // The second Reader goes through exactly the same extraction, language and filter
                // settings as the first, so the TF-IDF comparison sees both lists processed alike.
                currentKeywordList = StreamKeywordsExtractor.extractKeywords (duDocToTest);
                currentKeywordList.setLanguage (ObjectInitialization.sharedInstance ().getlanguage (language));

                KeywordsFilter keywordsFilter = new KeywordsFilter (currentKeywordList, includeThings, filtering);
                currentKeywordList = keywordsFilter.filter (true);


                DistanceAlgorithmsTFIDF tfidf = new DistanceAlgorithmsTFIDF (keywordListOriginal);
                Float distanceFloat = tfidf.calculateDistance (currentKeywordList);
                return distanceFloat;
            }
        }
        catch (Exception e)
        {
            return new Float (0.0);
        }

        return new Float (0.0);
    }

}
