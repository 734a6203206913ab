package xerox.copyFinder.engine.objects;

import xerox.copyFinder.exceptions.ObjectException;

/**
 * represent the distance algorithms
 */
public abstract class DistanceAlgorithms {

    /** The original keyword list */
    protected KeywordList keywordListOriginal;

    /**
     * Constructs a new DistanceAlgorithms
     * 
     * @param list
     *            the list of kewprds to compare to
     */
    public DistanceAlgorithms(KeywordList list) {
        // The list is kept by reference, so later changes to it affect every following distance
        // calculation.
        keywordListOriginal = list;
    }

    /**
     * Gets the keywordListOriginal.
     * 
     * @return The keywordListOriginal
     */
    public KeywordList getKeywordListOriginal() {
        return keywordListOriginal;
    }

    /**
     * calculate the distance between two document
     * 
     * @param keywordListToEvaluate
     *            The sorted keyword list to evaluate distance to
     * @return the calculated distance between 0(no similarity) and 1(same
     *         document)
     * @throws ObjectException
     */
    protected abstract Float calculateDistance(KeywordList keywordListToEvaluate) throws ObjectException;

}
