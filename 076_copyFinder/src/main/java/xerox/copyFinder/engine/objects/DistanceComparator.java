package xerox.copyFinder.engine.objects;

import java.util.Comparator;

/**
 * Defines a <code>Comparator</code> used for every <code>FoundDocument</code> linked with one <code>SearchingProfile</code>.
 */
public class DistanceComparator implements Comparator {

    /**
     * compares two found documents by distance, the greatest distance first
     * 
     * @param document1
     *            a found document
     * @param document2
     *            another found document to compare
     * @return a positive integer if the distance of document2 is greater than the one of document1, a negative one if it is smaller, else 0
     */
    public final int compare(Object document1, Object document2) {
        FoundDocument fd1, fd2;
        fd1 = (FoundDocument) document1;
        fd2 = (FoundDocument) document2;
        // The arguments are reversed so that sorting puts the largest distance first.
        return new Float(fd2.getDistance()).compareTo(new Float(fd1.getDistance()));
    }

    /**
     * Verify is two found document are equals
     * 
     * @param document1
     *            the first document to compare to an other
     * @param document2
     *            the second document to be compared
     * @return if the two documents are equals
     */
    public final boolean equals(Object document1, Object document2) {
        FoundDocument fd1, fd2;
        fd1 = (FoundDocument) document1;
        fd2 = (FoundDocument) document2;
        return new Float(fd1.getDistance()).equals(new Float(fd2.getDistance()));
    }

}
