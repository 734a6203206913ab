package xerox.copyFinder.engine.objects;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import xerox.copyFinder.exceptions.ObjectException;

/**
 * This object defines all default behavior needed to filter the keywords extracted from a source text.
 */
public class KeywordsFilter
{
    // Leading and trailing junks
    private static String CHARSTOTRIM = "()<>[]{}.,!?:;|/\\\u0010"; //\u0010 is the control DLE character (data link escape).
    public static final int NOT_FOUND = -1;
    private KeywordList keywordList;
    private boolean includeThingsFinder = false;
    // filtering mode: indicate if engine is in precision (true) or recall (false) mode
    private boolean filtering = true;

    /** Class initialization. 
     * @param keywordList the list of keywords
     * @param includeThings boolean to include the Things mode
     * @param filtering boolean to use the filtering mode
     */
    public KeywordsFilter(KeywordList keywordList, boolean includeThings, boolean filtering)
    {
        this.keywordList = keywordList;
        this.includeThingsFinder = includeThings;
		this.filtering = filtering;
    }

    /**
     * Clears the list of keywords:
     * - From the leading and trailing junks (see CHARSTOTRIM)
     * - From stopwords
     * - By merging consecutive words found in the dictionary
     * - From the frequency list
     * @return The filtered KeywordList object.
     */
    public KeywordList filter(boolean original)
        throws ObjectException
    {
        // Is there something to do...
        if (keywordList.size() == 0)
            return keywordList;

        // Removes the junks first from the keywordlist
        newremoveJunks();

        // Removes STOP words... the word lowcased should be in the dictionary as it is.
        filterStopwords();

        // Remove 2+ words inside one dictionary...
        newfilterDictionaries();

        // Filter on web frequencies
        filterWebFrequency();

        // Positions are renumbered only after every removal and merge, so each keyword's position
        // equals its final index in the returned list.
        for (int i = 0; i < keywordList.size(); i++)
        {
            keywordList.getKeyword(i).setPosition(i);
        }
        return keywordList;
    }
	
    private void FilterPortuguese()
    {
    }
    
    private void FilterItalian()
    {
    }
    
    private void FilterDutch()
    {
    }
    
    private void FilterGerman()
    {
    }
    
    private void FilterSpanish()
    {
    }
    
    private void FilterFrench()
    {
    }
    
    private void FilterEnglish()
    {
    }

    /**
     * Removes the keywords that are common HTML tag names
     * (head, title, meta, link, body, table).
     */
    private void filterHTMLTags()
    {
        int i = 0;

        while (i < keywordList.size())
        {
            if (keywordList.getKeyword(i).getText().equalsIgnoreCase("head") || keywordList.getKeyword(i).getText().equalsIgnoreCase("title") || keywordList.getKeyword(i).getText().equalsIgnoreCase("meta") || keywordList.getKeyword(i).getText().equalsIgnoreCase("link") || keywordList.getKeyword(i).getText().equalsIgnoreCase("body")
                 || keywordList.getKeyword(i).getText().equalsIgnoreCase("table"))
                keywordList.remove(i);
            else
                i++;
        }

    }

    private void newfilterDictionaries()
        throws ObjectException
    {
        Hashtable dictionary = ObjectInitialization.sharedInstance().getDictionary();

        // Greedy longest match: starting at i, following words are appended while the growing
        // phrase is still a dictionary key; lastQueryExist keeps the longest phrase that matched
        // before the one that failed.
        for (int i = 0; i < keywordList.size(); i++)
        {
            Keyword keyword = keywordList.getKeyword(i);

            StringBuffer sb = new StringBuffer();
            String lastQueryExist = keyword.getText();
            sb.append(lastQueryExist);
            boolean contain = dictionary.containsKey(keyword.getText().toLowerCase());
            // After the loop, j is one past the last word tried, so words i+1..j-1 are the ones
            // folded into the merged phrase.
            int j = i; // we use j for the replacement part...

            while (contain)
            {
                lastQueryExist = sb.toString();
                if ((j + 1) < keywordList.size())
                {
                    sb.append(" ").append(keywordList.getKeyword(j + 1).getText());
                    contain = dictionary.containsKey(sb.toString().toLowerCase());
                }
                else
                    contain = false;
                j++;
            //j > i
            }
            // Rechecked so that only a phrase present in the dictionary replaces the keyword; when
            // the list runs out, the matched sb has already been copied into lastQueryExist.
            contain = dictionary.containsKey(lastQueryExist.toLowerCase());
            if (contain)
            {
                Keyword newKeyword = new Keyword(lastQueryExist);
                newKeyword.setFromDictionary(true);
                keywordList.replaceKeyword(newKeyword, i);
                // remove the merged words (i+1)..(j-1)
                    if ((i + 1) < j) {
                        for (int k = i + 1; k < j; k++) {
                            // Removing at i+1 repeatedly works because each removal shifts the
                            // next merged word into that slot; for example merging words 3, 4 and
                            // 5 (j = 6) removes index 4 twice.
                            keywordList.remove(i + 1); // the following words move down
                        }
                    }
            }
        }

    }

    private void filterDictionaries(KeywordList dictionaryKeyword)
        throws ObjectException
    {
        Hashtable keywordsOccurence = new Hashtable();

        for (int i = 0; i < keywordList.size();
        )
        {
            Keyword kwd = keywordList.getKeyword(i);

            // With inclusion true the probe matches any dictionary entry containing the text, so a
            // phrase keeps growing while some longer entry could still complete it.
            long frequency = dichotomicSearch(dictionaryKeyword, keywordList.getKeyword(i).getText(), true);
            String queryToSearch = keywordList.getKeyword(i).getText();
            String lastQueryExist = queryToSearch;
            int j = i; // we use j for the replacement part...

            while (frequency != NOT_FOUND)
            {
                if ((j + 1) < keywordList.size())
                {
                    lastQueryExist = queryToSearch;
                    queryToSearch = new StringBuffer(queryToSearch).append(" ").append(keywordList.getKeyword(j + 1).getText()).toString();
                    frequency = dichotomicSearch(dictionaryKeyword, queryToSearch, true);
                }
                else
                    frequency = NOT_FOUND;
                j++;
            //j > i
            }
            // The final check uses exact equality, so only a phrase really present in the
            // dictionary replaces the keyword.
            frequency = dichotomicSearch(dictionaryKeyword, lastQueryExist, false);
            if (frequency != NOT_FOUND)
            {
                int occurence = updateOccurence(keywordsOccurence, keywordList, lastQueryExist, i, true);
                Keyword keywordDict = new Keyword(lastQueryExist, 1L);
                keywordDict.setOccurence(occurence);
                kwd = keywordDict;
                kwd.getText();
                kwd.setFromDictionary(true);
                keywordList.replaceKeyword(kwd, i);
                if ((i + 1) < j)
                {
                    for (int k = i + 1; k < j; k++) {
                        if (k < keywordList.size()) {
                            // Here removal is at k, not i+1, so after the first removal the
                            // indices shift and alternate words are skipped.
                            keywordList.remove(k); // they move...
                        }
                    }
                }
                i++;//for the good keyword position...
            }
            else
            {
                i++;
            }
        }
    }

    private void filterStopwords()
    {
        HashSet stopWordsKeyword = keywordList.getLanguage().getStopWords();
        int index = 0;
        while(index < keywordList.size()) {
            Keyword kwd = keywordList.getKeyword(index);
            // Single characters are dropped unless they are digits, so a lone "7" survives but a
            // lone "a" does not.
            if (kwd.getTextLength() <= 1 && !kwd.isFirstLetterADigit()) {
            	keywordList.remove(index);
            }
	        else if (stopWordsKeyword.contains(kwd.getText().toLowerCase())) {
                keywordList.remove(index);
            }
            else {
                index++;
            }
        }
    }

    private void filterWebFrequency()
    {
        HashMap webFrequencyKeywords = keywordList.getLanguage().getWebFrequency();
        // The size is read once; this first pass only tags frequencies and occurrences and removes
        // nothing, so the count stays valid.
        int numberOfKeyword = keywordList.size();
        long frequencySum = 0;
        Hashtable keywordsOccurence = new Hashtable(); // Hashtable of index in source keywords...

        for (int i = 0; i < numberOfKeyword; i++)
        {
            long frequency = NOT_FOUND;

            // Keywords used by the WebFrequency are lower case
            String text = (keywordList.getKeyword(i).getText()).toLowerCase();
            if (webFrequencyKeywords.containsKey(text))
                frequency = ((Integer)webFrequencyKeywords.get(text)).intValue();

            if (frequency != NOT_FOUND)
            {
                frequencySum += frequency;
                // Repeated texts get occurrence 2 here, however many times they appear, because
                // increase is false.
                updateOccurence(keywordsOccurence, keywordList, keywordList.getKeyword(i).getText(), i, false);
                keywordList.getKeyword(i).setFrequency(frequency);
            }
        }


        int i = 0;
        while (i < keywordList.size())
        {
            Keyword kwd = keywordList.getKeyword(i);
            float frequency = kwd.getFrequency();
            if (frequency > 0)
            {
                // Weight is occurrence times ln(1e8 / frequency); for example occurrence 2 and
                // frequency 1e6 give 2 * ln(100), about 9.2. A frequency above 1e8 makes the
                // weight negative.
                float weight = (float)kwd.getOccurence() * (float)Math.log(100000000 / (float)frequency);
                if (weight < 0) {
                    if (kwd.getText().length() > 0) {
                        // Words too common to weigh are still kept at weight 1 when upper case and
                        // the Things mode is on; otherwise precision mode drops them and recall
                        // mode keeps them at 0.9.
                        if (kwd.isUpperCase() && includeThingsFinder) {
                        	kwd.setWeight(1f);
    	                    i++;
                        }
                        else if (filtering) {
                            keywordList.remove(i);
                        }
    					else {
    						// When in recall mode, the word is kept with not a very
    						// strong weight
    						kwd.setWeight(0.9f);
    	                    i++;
    					}
    				}
                    else
                        keywordList.remove(i);
                }
                else
                {
                    kwd.setWeight(weight);
                    i++;
                }
            }
            else
            {
                // No frequency found: dictionary merges weigh by occurrence and numbers by 1;
                // anything else is dropped in precision mode or kept at 0.9 in recall mode.
                if (kwd.isFromDictionary())
                {
                    kwd.setWeight(kwd.getOccurence());
                    i++;
                }
                else if (kwd.isANumber())
                {
                    // Numbers are kept
                    kwd.setWeight(1f);
                    i++;
                }
                else if (kwd.getText().length() > 0)
				{
                    if (filtering) {
                        keywordList.remove(i); //ne se trouve pas la frequence !!!
                    }
                    else {
						// When in recall mode, a word which is wrong or not found in a dictionary
						// is kept with not a very strong weight
						kwd.setWeight(0.9f);
						i++;
					}
                }
                else
                    keywordList.remove(i); //ne se trouve pas la frequence !!!
            }
        }
    }


    /**
     * Dichotomical search
     */
    private long dichotomicSearch(KeywordList abstractKeywordList, String elementToSearch, boolean inclusion)
    {
        int position = NOT_FOUND;
        int size = abstractKeywordList.size();
        int g = 0;
        int d = size - 1;
        int moyenne = 0;
        elementToSearch = elementToSearch.toLowerCase();
        boolean condition;
        // Binary search over a list that must be sorted by lower-cased text; the result is the
        // matching entry's frequency, or NOT_FOUND.
        while (g <= d)
        {
            moyenne = Math.round((g + d) / 2);
            String element = ((Keyword)abstractKeywordList.get(moyenne)).getText().toLowerCase();
            if (inclusion)
                condition = element.indexOf(elementToSearch) != NOT_FOUND;
            else
                condition = element.equals(elementToSearch);

            if (condition)
            {
                position = moyenne;
                long frequency = abstractKeywordList.getKeyword(position).getFrequency();
                return frequency;
            }
            else if (element.compareTo(elementToSearch) > 0)
            {
                d = moyenne - 1;
            }
            else
            {
                g = moyenne + 1;
            }
        }
        return NOT_FOUND;
    }


    private void newremoveJunks()
        throws ObjectException
    {
        Enumeration keywordSetFilter = keywordList.elements();

        while (keywordSetFilter.hasMoreElements())
        {
            Keyword keyword = (Keyword)keywordSetFilter.nextElement();
            keyword.trim(CHARSTOTRIM);
        }
    }

    /**
     * Remove the leading or trailing junkers characters.
     * Remove : any leading '(' or '[' or '{', '<', ',', ' '
     *          any trailing ')' or ']' or '}', '>','"' , '.', ':' , '!' , ' ' ...
     *
     * Remove :
     * - all trailing 's
     * - all rejected string as URL html tags <HI>, </HI> , <BR>, etc... => warning : aaa tag remove the tag in aaa...
     *
     */
    private void removeJunks()
        throws ObjectException
    {
        KeywordList tempList = new KeywordList();
        Enumeration keywordSetFilter = keywordList.elements();

        int j = 0;
        while (keywordSetFilter.hasMoreElements())
        {
            Keyword keyword = (Keyword)keywordSetFilter.nextElement();
            String word = keyword.getText();
            String wordInit = word;
            boolean replaceWord = false;

            while (word.startsWith(" ") || word.startsWith("(") || word.startsWith("<") || word.startsWith("[") || word.startsWith("{") || word.startsWith(","))
            {
                word = word.substring(1);
                replaceWord = true;
            }
            // The trailing "'s" is stripped only after the junk characters, so "John's." becomes
            // "John".
            while (word.endsWith(")") || word.endsWith(">") || word.endsWith("]") || word.endsWith(".") || word.endsWith(":") || word.endsWith("}") || word.endsWith(",") || word.endsWith("!") || word.endsWith("-") || word.endsWith("\"") || word.endsWith("'") || word.endsWith("|") || word.endsWith(" "))
            {
                word = word.substring(0, word.length() - 1);
                replaceWord = true;
            }
            while (word.endsWith("'s"))
            {
                word = word.substring(0, word.length() - 2);
                replaceWord = true;
            }
            int index = 0;

            // Everything from the first '>' onward is cut; the loop ends because the cut leaves no
            // '>' past the index.
            while ((index = word.indexOf(">", index)) != -1)
            {
                word = word.substring(0, index);
                index++;
                replaceWord = true;
            }

            index = 0;

            while ((index = word.indexOf("<", index)) != -1)
            {
                // The text is cut to begin at '<', and index is never advanced, so any text still
                // holding '<' keeps this loop running.
                word = word.substring(index, word.length());
                replaceWord = true;
            }

            if (replaceWord)
            {
                Keyword newKeyword = new Keyword(word, keyword.getFrequency(), keyword.getWeight());
                keywordList.replaceKeyword(newKeyword, j);
            }
            j++;
        }
    }

    /**
     * Update the occurence map
     * @param keywordsOccurence Table of occurences
     * @param keywordList the list of source keywords (the keywords updated are the ones of this filter's list)
     * @param key the key to lookup/or insert in the table
     * @param index the position (index) of this keyword in the keyword list
     * @param increase when the key is already present in the keywordsOccurence table: true if the
     * occurence must be increased, false if the occurence is set to 2.
     *
     * @returns  the new occurence for this keyword
     */
    private int updateOccurence(Hashtable keywordsOccurence, KeywordList keywordList, String key, int index, boolean increase)
    {
        if (keywordsOccurence.containsKey(key))
        {
            Vector positions = (Vector)keywordsOccurence.get(key);
            int numberOfElement = positions.size();

            int occurence = 0;
            if (increase)
            {
                // With increase, the new count is the first recorded position's occurrence plus
                // one, and every earlier position is updated to match.
                occurence = this.keywordList.getKeyword(((Integer)((Vector)keywordsOccurence.get(key)).elementAt(0)).intValue()).getOccurence();
                occurence++;
            }
            else
                occurence = 2;

            this.keywordList.getKeyword(index).setOccurence(occurence);
            for (int j = 0; j < numberOfElement; j++)
            {
                int position = ((Integer)positions.elementAt(j)).intValue();
                this.keywordList.getKeyword(position).setOccurence(occurence);
            }

            positions.addElement(new Integer(index));
            keywordsOccurence.put(key, positions);

            // Only the first instance of a repeated key stays countable; later duplicates are
            // flagged false.
            this.keywordList.getKeyword(index).setCountable(false);
        }
        else
        {
            Vector vector = new Vector();
            vector.addElement(new Integer(index));
            keywordsOccurence.put(key, vector);
        }
        return this.keywordList.getKeyword(index).getOccurence();
    }
}
