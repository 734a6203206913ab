package xerox.copyFinder.engine.objects;

import java.util.Collections;

import xerox.copyFinder.exceptions.ObjectException;
import xerox.copyFinder.utils.Traces;

/**
 * represent the TFIDF distance algorithms
 */
public class DistanceAlgorithmsTFIDF extends DistanceAlgorithms {

    /** number of neighbors to consider when doing ordered search */
    private static final int NUMBER_OF_NEIGHBORS = 5;

    /** OCR factor */
    private static final float OCR_FACTOR = 10f;

    /** OCR factor for the neighbors */
    private static final float NEIGHBORS_OCR_FACTOR = 5f;

    /** in a search about 2 word in order how much word same neighbors */
    private static final Float NEIGHBORS_PERCENTAGE = new Float(0.8f);

    /** in a search when the similarity is ok but not ordered what is the limit */
    private static final float CRITICAL_PERCENTAGE_WORD = 0.2f;

    /** above that ratio the similarity is not ordered */
    private static final float INCLUDED_ORDERED = 0.5f;

    /**
     * keyword list original sorted, built the first time it is needed
     */
    KeywordList keywordListOriginalSorted = null;

    /** just the 0 value for the float */
    private static Float emptyFloat = new Float(0.0f);

    /** mutex object for the threads */
    private static Object mutex = new Object();

    /**
     * Constructs a new DistanceAlgorithmsTFIDF
     * 
     * @param list
     *            the original keyword list
     */
    public DistanceAlgorithmsTFIDF(KeywordList list) {
        super(list);
    }

    /**
     * Calculate the distance TFIDF between the keyword list original (the current object) and another one
     * 
     * @param keywordListToEvaluate
     *            the sorted KeywordListSorted to evaluate distance to
     * @return the distance between 0 und 1
     * @throws ObjectException
     */
    public Float calculateDistance(KeywordList keywordListToEvaluate) throws ObjectException {

        /** variable use to compute the ordered similarity */
        float sharedSumOrdered = 0.0f;

        /** the number of elements of the original list */
        int numberOfElementOriginal;

        /** number of elements to evaluate */
        int numberOfElementToEvaluate;

        /** the keyword we are actually looking to */
        Keyword keyword;

        /** result of the binary search */
        int find;

        /** number of countable original keywords not found */
        int notFoundCounter = 0;

        /**
         * keyword list to evaluated sorted, it's done every time ( it's not the case of the original)
         */
        KeywordList keywordListToEvaluateSorted;

        // the initialisations
        numberOfElementOriginal = keywordListOriginal.size();
        numberOfElementToEvaluate = keywordListToEvaluate.size();
        keywordListToEvaluateSorted = new KeywordList(numberOfElementToEvaluate);
        // The clone replaces the list allocated just above; sorting the clone leaves the caller's
        // list in its original order for the ordered checks.
        keywordListToEvaluateSorted = (KeywordList) keywordListToEvaluate.clone();
        Collections.sort(keywordListToEvaluateSorted);

        // ordered similarity
        float S_quality_Inclusion;

        // resulting similarity
        float S_quality_NotInclusion;

        // value added to the inclusion ratio
        float subScoreKW2FI = 0.0f;

        // weight of the original keywords not found
        float total1 = 0.0f;

        float totalSumOriginal = 0.0f;
        float totalFound = 0.0f;

        // The binary search relies on the sorted copy and on Keyword's natural ordering. Only
        // countable keywords add weight, but every keyword counts toward numberOfElementOriginal.
        for (int i = 0; i < numberOfElementOriginal; i++) {
            keyword = keywordListOriginal.getKeyword(i);
            find = Collections.binarySearch(keywordListToEvaluateSorted, keyword);
            if (find < 0) {
                if (keyword.isCountable()) {
                    total1 += keyword.getWeight();
                    notFoundCounter++;
                }

            } else {
                if (keyword.isCountable()) {
                    totalFound += keyword.getWeight();
                }
            }

            if (keyword.isCountable()) {
                totalSumOriginal += keyword.getWeight();
            }
        }
        Traces.traceln3("not found " + notFoundCounter + " on " + numberOfElementOriginal);

        float ratioFound = 0f;

        if (numberOfElementOriginal > 0) {
            // The ratio is of keywords not found, despite its name. For example, 3 missing out of
            // 10 gives 0.3, which is above CRITICAL_PERCENTAGE_WORD.
            ratioFound = (float) notFoundCounter / (float) numberOfElementOriginal;

            Traces.traceln3("ratio " + ratioFound);
        }

        float ocrError = ObjectInitialization.sharedInstance().getOcrError();
        // If no original keyword is countable, totalSumOriginal is 0 and this becomes NaN or
        // infinity. Float.compareTo ranks NaN above 0.9, but the totalFound check then rejects it.
        Float Inclusion = new Float((totalFound / totalSumOriginal) + subScoreKW2FI);
        Traces.traceln3("inclusion is:" + Inclusion);

        // Inclusion above 0.9 means the original is nearly contained in the evaluated list, so
        // only word order is checked next.
        if (Inclusion.compareTo(new Float(0.9f)) > 0 && (new Float(totalFound).compareTo(emptyFloat) > 0)) {
            /**
             * the token are good, we need to check if the distance is ordered
             */
            S_quality_NotInclusion = Inclusion.floatValue();
            float totalFoundOrdered = 0f;
            totalFoundOrdered = calculateOrdered(keywordListOriginal, keywordListToEvaluate, keywordListToEvaluateSorted);
            Float NewInclusion = new Float(totalFoundOrdered / totalSumOriginal);
            Traces.traceln3("new similarity inclusion : " + NewInclusion.floatValue());

            if (NewInclusion.compareTo(Inclusion) >= 0) {
                S_quality_NotInclusion = Inclusion.floatValue();
            } else if (new Float(ocrError).compareTo(emptyFloat) > 0 && NewInclusion.compareTo(new Float(INCLUDED_ORDERED)) > 0) {
                if (new Float(ratioFound).compareTo(new Float(CRITICAL_PERCENTAGE_WORD)) < 0) {
                    S_quality_NotInclusion = Inclusion.floatValue();
                } else {
                    S_quality_NotInclusion = NewInclusion.floatValue();
                }

            } else {
                S_quality_NotInclusion = NewInclusion.floatValue();
            }
        } else {
            /** inclusion not good enougth we check normal distance */
            if (keywordListOriginalSorted == null) {
                // The mutex is static, so it serializes this lazy setup across all instances, not
                // just this one.
                synchronized (mutex) {
                    if (keywordListOriginalSorted == null) {
                        KeywordList keywordListOriginalSortedTemp = new KeywordList(numberOfElementOriginal);
                        keywordListOriginalSortedTemp = (KeywordList) keywordListOriginal.clone();
                        Collections.sort(keywordListOriginalSortedTemp);

                        // The field is published only after the copy is sorted, so the
                        // unsynchronized null check above never sees a half-built list.
                        keywordListOriginalSorted = keywordListOriginalSortedTemp;
                    }
                }
            }

            float total2 = 0.0f;
            float sharedSum = 0.0f;
            for (int i = 0; i < numberOfElementToEvaluate; i++) {
                keyword = keywordListToEvaluate.getKeyword(i);
                find = Collections.binarySearch(keywordListOriginalSorted, keyword);
                if (find < 0) {
                    if (keyword.isCountable()) {
                        total2 += keyword.getWeight();
                    }

                } else { /* the word exist in the keyword list */
                    if (keyword.isCountable()) {
                        sharedSum += keyword.getWeight();
                    }
                }
            }

            /** total is calculated */
            float total = (total1 + total2 + sharedSum);

            S_quality_NotInclusion = 0.0f;
            // When every weight is 0 the score stays 0 and no division happens.
            if (!new Float(total).equals(emptyFloat)) S_quality_NotInclusion = (sharedSum) / total;

            Traces.traceln2("similarity not inclusion " + S_quality_NotInclusion);

            /** if the similarity found without any order test is quite good we check for ordered similarity */
            if (new Float(S_quality_NotInclusion).compareTo(new Float(0.9f)) > 0) {
                // The arguments are reversed from the inclusion branch: evaluated keywords are
                // looked up inside the sorted original.
                sharedSumOrdered = calculateOrdered(keywordListToEvaluate, keywordListOriginal, keywordListOriginalSorted);

                float total2a = (total1 + total2 + sharedSumOrdered);

                S_quality_Inclusion = 0f;
                if (!new Float(total2a).equals(emptyFloat)) S_quality_Inclusion = sharedSumOrdered / total2a;

                Traces.traceln2("similarity ordered not included is " + S_quality_Inclusion);
                // A lower ordered score replaces the unordered one unless there is an OCR error,
                // the ordered score is above 0.5, and fewer than 20% of the words are missing.
                if (new Float(S_quality_Inclusion).compareTo(new Float(S_quality_NotInclusion)) < 0) {
                    if (new Float(ocrError).compareTo(emptyFloat) > 0) {
                        if (new Float(S_quality_Inclusion).compareTo(new Float(INCLUDED_ORDERED)) > 0) {
                            if (new Float(ratioFound).compareTo(new Float(CRITICAL_PERCENTAGE_WORD)) >= 0) {
                                S_quality_NotInclusion = S_quality_Inclusion;
                            }
                        } else {
                            S_quality_NotInclusion = S_quality_Inclusion;
                        }
                    } else {
                        S_quality_NotInclusion = S_quality_Inclusion;
                    }
                } else {
                    S_quality_NotInclusion = S_quality_Inclusion;
                }
            }
        }

        Traces.traceln2("similarity is : " + S_quality_NotInclusion);

        return new Float(S_quality_NotInclusion);
    }

    /**
     * Function calculating the ordered share so the distance, same token should be in same order.
     * 
     * @param list1
     *            the first liste of keyword to look the match is
     * @param list2
     *            the second liste of keyword to look inside the first list of keyword
     * @param list2Ordered
     *            same as list 2 but sorted
     * @return the found ordered share
     */
    private float calculateOrdered(KeywordList list1, KeywordList list2, KeywordList list2Ordered) {
        float foundOrdered = 0.0f;
        int size = list1.size();
        for (int i = 0; i < size; i++) {
            Keyword keyword = list1.getKeyword(i);
            // Returns the half-open range [start, end) of equal texts, or {-1, -1} when the text
            // is absent.
            int[] originalPosition = dichotomicMilesSearch(list2Ordered, keyword);
            // The neighbors are sorted because haveSameNeighbors binary searches this list.
            KeywordList neibourgOriginal = list1.getNeighbors(i, NUMBER_OF_NEIGHBORS);
            Collections.sort(neibourgOriginal);
            int j = originalPosition[0];
            // A keyword missing from the other list still adds its weight here.
            if (j == -1) {
                if (keyword.isCountable()) {
                    foundOrdered += keyword.getWeight();
                }
            }
            while (j < originalPosition[1]) {
                // Keywords within NUMBER_OF_NEIGHBORS of either end lack a full neighborhood, so
                // they are counted as ordered without a check.
                if ((list1.size() > NUMBER_OF_NEIGHBORS && i > list1.size() - NUMBER_OF_NEIGHBORS) || i < NUMBER_OF_NEIGHBORS) {
                    if (keyword.isCountable()) {
                        foundOrdered += keyword.getWeight();
                    }
                    break;
                }

                // getPosition must index into list2's unsorted order for the neighborhood to line
                // up.
                KeywordList neibourgEvaluate = list2.getNeighbors(list2Ordered.getKeyword(j).getPosition(), NUMBER_OF_NEIGHBORS);

                if (haveSameNeighbors(neibourgEvaluate, neibourgOriginal)) {
                    if (keyword.isCountable()) {
                        foundOrdered += keyword.getWeight();
                    }
                    break;
                }
                j++;
            }
        }
        return foundOrdered;
    }

    /**
     * Binary search of a keyword text in a sorted keyword list, giving the range of positions holding that text
     * 
     * @param abstractKeywordList
     *            the sorted keyword list to search in
     * @param element
     *            the keyword to look for
     * @return the positions where the keyword exist, or -1 and -1 when it is not found
     */
    private int[] dichotomicMilesSearch(KeywordList abstractKeywordList, Keyword element) {
        int size = abstractKeywordList.size();
        int[] position = new int[2];
        int d;
        int g;
        int k;
        String word;

        g = 0;
        d = size - 1;

        int moyenne = 0;
        String elementToSearchText = element.getText();

        while (g <= d) {
            // The integer division already truncates, so the round call changes nothing.
            moyenne = java.lang.Math.round((g + d) / 2);

            // On récupère l'élément courant
            word = abstractKeywordList.getKeyword(moyenne).getText();

            // On compare l'élément courant à l'élément
            // cherché
            if (word.equalsIgnoreCase(elementToSearchText)) {
                // The scan widens left and right over equal texts because the bisection can land
                // anywhere inside a run of duplicates.
                for (k = moyenne; k > 0; k--) {
                    if (abstractKeywordList.getKeyword(k - 1).getText().equalsIgnoreCase(elementToSearchText)) {
                        continue;
                    } else {
                        break;
                    }
                }
                position[0] = k;
                for (k = moyenne; k < size - 1; k++) {
                    if (abstractKeywordList.getKeyword(k + 1).getText().equalsIgnoreCase(elementToSearchText)) {
                        continue;
                    } else {
                        k++;
                        break;
                    }
                }
                // When the run reaches the last element the loop ends without its k++, so one is
                // added here to keep the end exclusive.
                if (k == size - 1) {
                    position[1] = k + 1;
                } else {
                    position[1] = k;
                }
                return position;
            } else if (word.compareToIgnoreCase(elementToSearchText) > 0) {
                d = moyenne - 1;
            } else {
                g = moyenne + 1;
            }
        }

        position[0] = -1;
        position[1] = -1;
        return position;
    }

    /**
     * Binary search telling if a keyword text is present in a sorted keyword list
     * 
     * @param abstractKeywordList
     *            the sorted keyword list
     * @param element
     *            the keyword
     * @return true if seems to by present
     */
    private boolean dichotomicSearch(KeywordList abstractKeywordList, Keyword element) {
        int size = abstractKeywordList.size();
        int d;
        int g;
        String word;

        g = 0;
        d = size - 1;

        int moyenne = 0;
        String elementToSearchText = element.getText();

        while (g <= d) {
            moyenne = java.lang.Math.round((g + d) / 2);

            // On récupère l'élément courant
            word = abstractKeywordList.getKeyword(moyenne).getText();

            // On compare l'élément courant à l'élément
            // cherché
            if (word.equalsIgnoreCase(elementToSearchText)) {
                return true;
            } else if (word.compareToIgnoreCase(elementToSearchText) > 0) {
                d = moyenne - 1;
            } else {
                g = moyenne + 1;
            }
        }
        return false;
    }

    /**
     * Function calculating if the two keyword lists have enough 'same' neighbors around the keyword lists in arguments
     * 
     * @param list1
     *            the first keywords list used to search the similarity
     * @param list2
     *            the second keywords list used to search the similarity
     * @return false when there is not enough same neighbour around else true
     */
    private boolean haveSameNeighbors(KeywordList list1, KeywordList list2) {
        int size = list1.size();
        int sharedNeighbors = 0;

        for (int i = 0; i < size; i++) {
            Keyword keyword = list1.getKeyword(i);
            int find = Collections.binarySearch(list2, keyword);

            if (find >= 0) sharedNeighbors++;
        }

        // An empty neighbor list gives 0/0, which is NaN. Float.compareTo ranks NaN above 0.8, so
        // the result is true.
        float neigborsRatio = (float) sharedNeighbors / (float) size;
        if (new Float(neigborsRatio).compareTo(NEIGHBORS_PERCENTAGE) > 0) {
            return true;
        } else {
            return false;
        }
    }
}
