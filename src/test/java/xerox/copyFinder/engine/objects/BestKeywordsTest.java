/*
 * Builds three keywords: alpha (weight 1, from the dictionary), beta (2, not from the dictionary)
 * and gamma (5, from the dictionary). It asks BestKeywords for the best two and expects "[beta]
 * [gamma] ", so the lightest keyword, alpha, is left out. The expected string follows
 * KeywordList.toString, with each text in brackets and a space after it.
 */
package xerox.copyFinder.engine.objects;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The best keywords of a filtered list, as the copy finder picks them for a fingerprint.
 */
public class BestKeywordsTest {

    private static Keyword keyword(String text, float weight, boolean fromDictionary) {
        Keyword keyword = new Keyword(text, weight);
        keyword.setFromDictionary(fromDictionary);
        return keyword;
    }

    @Test
    public void aHeavierDictionaryKeywordReplacesALighterOneInAFullList() throws Exception {
        KeywordList list = new KeywordList();
        list.addKeyword(keyword("alpha", 1f, true));
        list.addKeyword(keyword("beta", 2f, false));
        list.addKeyword(keyword("gamma", 5f, true));

        KeywordList best = new BestKeywords(list, new Weight(100f)).get(BestKeywords.BEST, 2);

        assertEquals("[beta] [gamma] ", best.toString());
    }
}
