/*
 * Builds one TF-IDF calculator from the original list alpha/beta and scores two evaluated lists
 * with it. Each list must get its own score rather than one carried over from the earlier call.
 * Both expected figures equal 1 over the summed weights of alpha, beta and the other keyword:
 * 1/(1+1+1) for gamma and 1/(1+1+5) for delta.
 */
package xerox.copyFinder.engine.objects;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The TF-IDF similarity of one original keyword list against several evaluated lists.
 */
public class DistanceAlgorithmsTFIDFTest {

    private static KeywordList list(String text1, float weight1, String text2, float weight2) {
        KeywordList list = new KeywordList();
        list.addKeyword(new Keyword(text1, weight1));
        list.addKeyword(new Keyword(text2, weight2));
        return list;
    }

    @Test
    public void eachEvaluatedListGetsItsOwnSimilarity() throws Exception {
        DistanceAlgorithmsTFIDF tfidf = new DistanceAlgorithmsTFIDF(list("alpha", 1f, "beta", 1f));

        assertEquals(1f / 3f, tfidf.calculateDistance(list("alpha", 1f, "gamma", 1f)).floatValue(), 1e-6f);
        assertEquals(1f / 7f, tfidf.calculateDistance(list("alpha", 1f, "delta", 5f)).floatValue(), 1e-6f);
    }
}
